package com.garrefen.interpret.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.data_types.DIPaymentType;
import com.garrefen.interpret.fragments.AddPaymentTypeFragment;
import com.garrefen.interpret.fragments.AutoRechargeWebviewFragment;
import com.garrefen.interpret.fragments.CreditsHomeFragment;
import com.garrefen.interpret.fragments.PasscodeEntryFragment;
import com.garrefen.interpret.fragments.PayWithCardFragment;
import com.garrefen.interpret.fragments.PayWithPaypalFragment;
import com.garrefen.interpret.fragments.PaymentMethodFragment;
import com.garrefen.interpret.fragments.PaymentSuccessFragment;
import com.garrefen.interpret.http_client.DIPaymentProcessingListener;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
    Components:
    - PasscodeEntryFragment (tagFragSetupPasscode): first screen that user need to setup their passcode
    - CreditsHomeFragment (tagFragSetupCredits): allow user to view their owned credits and add more credit.
    - PaymentMethodFragment (tagFragPaymentMethods): Allow user to choose how will they pay for adding credits
    - PayWithCardFragment (tagFragAddCard): allow user to add a card to their payment methods
    - PayWithPaypalFragment (tagFragAddPaypal): allow user to add paypal account to their payment methods

 */


public class SetupActivity extends MainNavigationActivity
        implements
        //Fragment listeners
        PasscodeEntryFragment.OnPasscodeEntryInteractionListener,
        CreditsHomeFragment.OnCreditsHomeInteractionListener,
        PaymentMethodFragment.OnPaymentMethodInteractionListener,
        PayWithCardFragment.OnAddCardInteractionListener,
        PayWithPaypalFragment.OnAddPaypalInteractionListener,
        PaymentSuccessFragment.OnPaymentSuccessInteractionListener,
        AddPaymentTypeFragment.OnAddPaymentTypeInteractionListener
    {

    /**
     * Identifier passed to the fragments this activity creates (passcode, credits and payment
     * success screens), so they can tell they are running inside the setup flow.
     */
    public static final String ACTIVITY_ID = "SetupActivity";

    //Indicates the situation of request Setup fragment
    private static final int FRAGMENT_REQUESTED_NONE = 0; //No Setup Screen requested yet
    /**
     * Set by showSetupCredits before it checks the foreground state; if the app is in background,
     * appEnteredForeground reads this value and shows the credits screen then.
     */
    private static final int FRAGMENT_REQUESTED_SETUP_CREDITS = 1; //Requested to show Setup Credit on application foreground receive
    private int mFragmentRequested = FRAGMENT_REQUESTED_NONE;

    /**
     * Last amount handed in by any payment screen or payment callback. showPaymentSuccess reads
     * it, so every entry point overwrites it before the success screen can be built.
     */
    Double purchesAmount;

    // Payment completion listener
    DIPaymentProcessingListener mPaymentProcessingFinishedListener = (transactionId, purchesAmount1, paymentMethodOption, success) -> {
        // The amount reported by the payment result replaces the stored one, so the success screen
        // shows what was actually processed rather than what was last selected.
        purchesAmount = purchesAmount1;
        if (success) {
            //Payment succeeded, switch to Payment Success screen
            showPaymentSuccess();
        } else {
            //Payment failed
            //For existing payment method, return to payment methods screen
            if (paymentMethodOption.functionType == DIPaymentFunctionType.EXISTING) {
                // Only an existing payment method goes back on failure. For a new card or PayPal
                // entry the user stays on the entry form so the details can be corrected and
                // retried.
                onBackPressed();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_setup, null, false);
        mActivityContainer.addView(activityView, 0);

        //Is task root indicates that it is the first screen of the application
        mIsTaskRoot = true;

        // Setup UI Components
        initComponents();

        // The passcode fragment is added only on a fresh create, with no back stack
        // entry, so it stays the base of the container and back from it leaves the activity.
        if (savedInstanceState == null) {
            showSetupPasscode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only on create, so returning to the app from background
        // also triggers the version check.
        checkCurrentAppVersion();
    }

    @Override
    public void onBackPressed() {
        // Runs the parent's back handling first; the check below inspects whichever fragment is
        // visible once that has finished.
        super.onBackPressed();

        // If screen is showing setup credit and it is not the first screen in cycle (request from app foreground)
        // Set it as the root of the cycle. clicking back again, will close it.
        CreditsHomeFragment creditsHomeFragment = (CreditsHomeFragment) getSupportFragmentManager().findFragmentByTag("tagFragSetupCredits");
        // Once the user has backed out of the payment screens to the credits screen, the credits
        // screen becomes the root again, so the next back press is handled as leaving the flow.
        if (!mIsTaskRoot && creditsHomeFragment != null && creditsHomeFragment.isVisible()) {
           mIsTaskRoot = true;
        }
    }

     /**
     * Setup UI components
     */
    @Override
    protected void initComponents() {
        super.initComponents();
    }

    /**
     * Override implementation of parent.
     * Called when application has entered foreground and is ready to show content.
     * Any pending fragment switching requested while in background is done in this method
     */
    @Override
    protected void appEnteredForeground() {
        //Check if there was any requests for fragment switching while application was in background.
        if (mFragmentRequested != FRAGMENT_REQUESTED_NONE) {
            // Only the credits request is replayed; any other non-NONE value falls through and is
            // cleared without effect.
            if (mFragmentRequested == FRAGMENT_REQUESTED_SETUP_CREDITS) showSetupCredits();
        }

        //Clear requests
        mFragmentRequested = FRAGMENT_REQUESTED_NONE;
    }

    /**
     * Override parent implementation.
     * Called when state of internet connection changed from unavailable to having mobile/wifi data, and vice versa.
     * This method can be used to show/hide notice relating to internet availability.
     */
    @Override
    protected void onInternetConnectionStateChanged() {
        // The parent runs first. Each lookup below is null when that screen is not currently
        // attached, and such screens are skipped.
        super.onInternetConnectionStateChanged();

        //Update UI components related to internet availability

        //Network connection state
        Boolean networkConnected = DIReachability.get(this).networkConnected();

        FragmentManager fragmentManager = getSupportFragmentManager();

        //PasscodeEntryFragment (tagFragSetupPasscode)
        PasscodeEntryFragment passcodeEntryFragment = (PasscodeEntryFragment) fragmentManager.findFragmentByTag("tagFragSetupPasscode");
        if (passcodeEntryFragment != null) {
            // Unboxes the Boolean from DIReachability; a null result would throw here.
            if (networkConnected) {
                passcodeEntryFragment.hideNoInternetWarning();
            } else {
                passcodeEntryFragment.showNoInternetWarning();
            }
        }

        //CreditsHomeFragment (tagFragSetupCredits)
        CreditsHomeFragment creditsHomeFragment = (CreditsHomeFragment) fragmentManager.findFragmentByTag("tagFragSetupCredits");
        if (creditsHomeFragment != null) {
            if (networkConnected) {
                creditsHomeFragment.hideNoInternetWarning();
            } else {
                creditsHomeFragment.showNoInternetWarning();
            }
        }

        //PaymentMethodFragment (tagFragPaymentMethods)
        PaymentMethodFragment paymentMethodFragment = (PaymentMethodFragment) fragmentManager.findFragmentByTag("tagFragPaymentMethods");
        if (paymentMethodFragment != null) {
            if (networkConnected) {
                paymentMethodFragment.hideNoInternetWarning();
            } else {
                paymentMethodFragment.showNoInternetWarning();
            }
        }

        //PayWithCardFragment (tagFragAddCard)
        PayWithCardFragment payWithCardFragment = (PayWithCardFragment) fragmentManager.findFragmentByTag("tagFragAddCard");
        if (payWithCardFragment != null) {
            if (networkConnected) {
                payWithCardFragment.hideNoInternetWarning();
            } else {
                payWithCardFragment.showNoInternetWarning();
            }
        }

        //PayWithPaypalFragment (tagFragAddPaypal)
        PayWithPaypalFragment payWithPaypalFragment = (PayWithPaypalFragment) fragmentManager.findFragmentByTag("tagFragAddPaypal");
        if (payWithPaypalFragment != null) {
            if (networkConnected) {
                payWithPaypalFragment.hideNoInternetWarning();
            } else {
                payWithPaypalFragment.showNoInternetWarning();
            }
        }
    }

    /**
     * Switch to Setup Passcode screen
     */
    private void showSetupPasscode() {
        // Display first fragment
        FragmentManager fm = getSupportFragmentManager();
        // Added rather than replaced because this is the first fragment in an empty container.
        PasscodeEntryFragment firstFragment = PasscodeEntryFragment.newInstance(SetupActivity.ACTIVITY_ID);
        fm.beginTransaction()
                .add(R.id.setupViewsContainer, firstFragment, "tagFragSetupPasscode")
                .commit();
    }

    /**
     * Switch to Setup Credits screen, or finish setup right away when the user type flag is set.
     */
    private void showSetupCredits() {

        // When the user type flag is true the credits screen is skipped and setup finishes at
        // once, with the same result code as pressing skip.
        if (DIUser.get().getType()) {
           onSkipAndContinueButtonPressed();
        } else {
            // Cache fragment request in order to show the requested when application enter Foreground
            mFragmentRequested = FRAGMENT_REQUESTED_SETUP_CREDITS;
            // If the app is in background the request stays cached and the transaction is not
            // committed now; appEnteredForeground replays it. When shown now, the flag is cleared
            // at once.
            if (appIsInForeground()) {
                mFragmentRequested = FRAGMENT_REQUESTED_NONE;
                // Display fragment
                FragmentManager fm = getSupportFragmentManager();
                // Replaces the passcode screen without adding to the back stack, so back from
                // credits does not return to passcode entry.
                CreditsHomeFragment creditsHomeFragment = CreditsHomeFragment.newInstance(SetupActivity.ACTIVITY_ID, true);
                fm.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100)
                        .replace(R.id.setupViewsContainer, creditsHomeFragment, "tagFragSetupCredits")
                        .commit();
            }
        }
    }

    /**
     * Update the passcode to a new value through the web service.
     * @param passcode New passcode
     */
    private void updatePasscodeWithWebservice(String passcode) {
        showActivityIndicator(getString(R.string.activity_setting_passcode));

        DIServiceInterface serviceInterface = DIServiceGenerator.createService(DIServiceInterface.class);
        // The passcode is sent for the current user id; the local DIUser record is updated only
        // after the server confirms success.
        Call<WsBasicResponse> call = serviceInterface.doUpdatePasscode(DIUser.get().getUserId(), passcode);
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {

                hideActivityIndicator();
                WsBasicResponse wsResult = response.body();
                //Check result of operation
                if (wsResult == null) {
                    // A response with no body is reported as a generic passcode failure, using the
                    // same text as a network failure.
                    singleActionAlertDialog(getString(R.string.title_passcode_failed), getString(R.string.message_passcode_failed), getString(R.string.dialog_button_ok));
                } else if (!wsResult.status) {
                    // A body with status false shows the server's own message instead of the
                    // generic text.
                    singleActionAlertDialog(getString(R.string.title_passcode_failed), wsResult.message, getString(R.string.dialog_button_ok));
                } else {
                    //Passcode changed successfully
                    //Update DIUser
                    DIUser.get().setPasscode(getApplicationContext(), passcode); //Update user record

                    //Next Screen
                    showSetupCredits();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                hideActivityIndicator();
                singleActionAlertDialog(getString(R.string.title_passcode_failed), getString(R.string.message_passcode_failed), getString(R.string.dialog_button_ok));
                // Cancelling after a failure has no further effect on this call; the user can
                // submit the passcode again from the same screen.
                call.cancel();
            }
        });
    }

    @Override
    public void onSubmitPasscodeRequested(String passcode) {
        updatePasscodeWithWebservice(passcode);
    }

    @Override
    public void showSetupCredit() {
        //Next Screen
        showSetupCredits();
    }

    /**
     * Clears the root flag so back presses walk the payment back stack; onBackPressed restores it
     * when the credits screen is visible again.
     */
    @Override
    public void onPayNowButtonPressed(Double purchesAmount) {
        //Not the first screen after this
        mIsTaskRoot = false;

        this.purchesAmount = purchesAmount;

        //Switch to Payment Methods screen
        FragmentManager fm = getSupportFragmentManager();
        PaymentMethodFragment paymentMethodFragment =
                PaymentMethodFragment.newInstance(purchesAmount);

        // Added to the back stack, so back returns to the credits screen with the reverse slide
        // animations.
        fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_100, // enter
                        R.anim.slide_out_left_100,  // exit
                        R.anim.slide_in_left_100,   // popEnter
                        R.anim.slide_out_right_100  // popExit
                )
                .replace(R.id.setupViewsContainer, paymentMethodFragment, "tagFragPaymentMethods")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSkipAndContinueButtonPressed() {
        //Finish setup and return user to main screen
        returnWithResult(MainActivity.RESULT_CODE_SETUP_FINISHED);
    }

    /**
     * The string is passed through to the webview fragment as given.
     */
    @Override
    public void OnAutoRechargeMessagePressed(String s) {
        FragmentManager fm = getSupportFragmentManager();
        AutoRechargeWebviewFragment autoRechargeWebviewFragment =
                AutoRechargeWebviewFragment.newInstance(s);

        fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_100, // enter
                        R.anim.slide_out_left_100,  // exit
                        R.anim.slide_in_left_100,   // popEnter
                        R.anim.slide_out_right_100  // popExit
                )
                .replace(R.id.setupViewsContainer, autoRechargeWebviewFragment, "tagAutoRechargeWebview")
                .addToBackStack(null)
                .commit();
    }


    @Override
    public void onCreditsHomeBackButtonPressed() {

    }

    @Override
    public void onViewCreditHistoryButtonPressed() {


    }

    @Override
    public void onShowCallChargesPressed() {

    }

    @Override
    public void onToolbarBackButtonPressed() {
        onBackPressed();
    }

    /*********************************END OF APP FRAGMENT CHANGES MADE IN SETUP ACTIVITY**********************************/


    /*********************************BEGINNING OF PAYMENT SCREENS EVENT LISTENERS**********************************/

    @Override
    public void onShowPayWithCard(DIPaymentMethodOption method, Double amount) {
        purchesAmount=amount;
        showPayWithCardFragment(method, amount);
    }

    @Override
    public void onShowPayWithPaypal(DIPaymentMethodOption method, Double amount) {
        purchesAmount=amount;
        showPayWithPayPalFragment(method, amount);

    }
    /**
     * Handling any payment method selection from list of payment method
     * Parameter method provides the information of the selected method and functionType to indicate if it is for existing methods
     * or add new method.
     * For an existing payment method, the payment is processed right away.
     */
    @Override
    public void onPaymentMethodSelected(DIPaymentMethodOption method, Double amount) {

        purchesAmount=amount;

        // Stays true for card, PayPal and add-new selections; any other payment type neither
        // switches screen nor starts a payment.
        boolean requestPayment = true;

        //If payment type is card, switch to add card screen
        FragmentManager fm = getSupportFragmentManager();
        // Card and PayPal selections always open their entry screen, even when the option is an
        // existing method that is also charged below.
        if (method.paymentType == DIPaymentType.CARD) {
            PayWithCardFragment payWithCardFragment =
                    PayWithCardFragment.newInstance(SetupActivity.this, method, amount);
            fm.beginTransaction()
              .setCustomAnimations(
                    R.anim.slide_in_right_100, // enter
                    R.anim.slide_out_left_100,  // exit
                    R.anim.slide_in_left_100,   // popEnter
                    R.anim.slide_out_right_100  // popExit
                    )
               .replace(R.id.setupViewsContainer, payWithCardFragment, "tagFragAddCard")
               .addToBackStack(null)
               .commit();
        }

        //If payment type is paypal, switch to add paypal screen
        else if (method.paymentType == DIPaymentType.PAYPAL) {
            PayWithPaypalFragment payWithPaypalFragment = PayWithPaypalFragment.newInstance(method, amount);

            fm.beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right_100, // enter
                            R.anim.slide_out_left_100,  // exit
                            R.anim.slide_in_left_100,   // popEnter
                            R.anim.slide_out_right_100  // popExit
                    )
                    .replace(R.id.setupViewsContainer, payWithPaypalFragment, "tagFragAddPaypal")
                    .addToBackStack(null)
                    .commit();
        }

        else if (method.paymentType == DIPaymentType.ADD_NEW_PAYMENT_METHODS ){
            //Switch to Add New Payment Type Fragment
            AddPaymentTypeFragment addPaymentTypeFragment =
                    AddPaymentTypeFragment.newInstance(SetupActivity.this, method, amount);
            fm.beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_right_100, // enter
                            R.anim.slide_out_left_100,  // exit
                            R.anim.slide_in_left_100,   // popEnter
                            R.anim.slide_out_right_100  // popExit
                    )
                    .replace(R.id.setupViewsContainer, addPaymentTypeFragment, "tagFragAddPayment")
                    .addToBackStack(null)
                    .commit();

        }

        else {
            requestPayment = false;
        }

        //Make payment using existing payment method
        if (requestPayment && method.functionType == DIPaymentFunctionType.EXISTING) {
            // An existing method is charged right away, while its screen transition is committed;
            // the result comes back through mPaymentProcessingFinishedListener.
            processExistingPaymentMethod(amount,method,mPaymentProcessingFinishedListener);
        }
    }


    /**
     * Receive call from PayWithCardFragment that user has asked to complete payment and the payment request of entered detail
     * should be processed.
     *
     * @param amount      amount of payment to be processed
     * @param method      selected method for the payment
     * @param cardNumber  card number
     * @param expiryDate  expiry date of card
     * @param cvv         cvv of the card
     * @param cardholder  name of the card holder
     * @param postcode    postcode linked to the card details
     * @param saveAsNewPaymentMethod  whether the new method should be saved in list of payment method
     */
    @Override
    public void onPurchaseWithNewCardRequested(Double amount, DIPaymentMethodOption method, String cardNumber, String expiryDate, String cvv, String cardholder, String postcode, Boolean saveAsNewPaymentMethod) {
        // Stored before processing so that it is in place if the result callback arrives, although
        // the callback overwrites it with its own amount.
        purchesAmount=amount;
        //Pass to other process for handling
        processNewCardPayment(amount, method, cardNumber, expiryDate, cvv, cardholder, postcode, saveAsNewPaymentMethod, mPaymentProcessingFinishedListener);
    }

    /**
     * Receive call from PayWithPaypalFragment that user has asked to complete payment with the entered detail
     * and the paypal request should be processed
     *
     * @param amount           amount of payment to be processed
     * @param method           selected method for the payment
     * @param newPaymentMethod flag passed on to the paypal payment processing
     */
    @Override
    public void onPurchaseWithNewPaypalRequested(Double amount, DIPaymentMethodOption method, Boolean newPaymentMethod) {
        purchesAmount=amount;
        //Pass to other process for handling
        processPaypalPayment(amount, method, newPaymentMethod, mPaymentProcessingFinishedListener);
    }

    /*********************************END OF PAYMENT SCREENS LISTENERS**********************************/

    /*********************************HELPER METHODS FOR PAYMENT FRAGMENTS**********************************/

    /**
     * Display the fragment for adding a new card when user has decide to add card instead of selecting a previous card or paypal account
     */

    private void showPayWithCardFragment(DIPaymentMethodOption paymentOption, Double amount) {
        purchesAmount=amount;
         FragmentManager fm = getSupportFragmentManager();
        PayWithCardFragment payWithCardFragment =
                PayWithCardFragment.newInstance(this,paymentOption, amount);
        fm.beginTransaction()
          .setCustomAnimations(
              R.anim.slide_in_right_100,
              R.anim.slide_out_left_100,
              R.anim.slide_in_left_100,
              R.anim.slide_out_right_100
           )
          .replace(R.id.setupViewsContainer, payWithCardFragment, "tagFragAddCard")
          .addToBackStack(null)
          .commit();

    }

    /**
     * Display the fragment for adding a new paypal account when user has decide to add paypal instead of previous card or paypal account
     */
    private void showPayWithPayPalFragment(DIPaymentMethodOption paymentOption, Double amount) {

        purchesAmount=amount;
        FragmentManager fm = getSupportFragmentManager();
        PayWithPaypalFragment payWithPaypalFragment =
                PayWithPaypalFragment.newInstance(paymentOption, amount);
        fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_100,
                        R.anim.slide_out_left_100,
                        R.anim.slide_in_left_100,
                        R.anim.slide_out_right_100
                )
                .replace(R.id.setupViewsContainer, payWithPaypalFragment, "tagFragAddPaypal")
                .addToBackStack(null)
                .commit();

    }

    /**
     * Display the payment success screen when a purchase has completed.
     */
    protected void showPaymentSuccess() {
        FragmentManager fm = getSupportFragmentManager();
        // Reads purchesAmount, which must already hold the processed amount; it is null if no
        // amount was ever stored.
        PaymentSuccessFragment successFragment = PaymentSuccessFragment.newInstance(SetupActivity.ACTIVITY_ID, purchesAmount);

        // Added to the back stack, so back from the success screen returns to the previous payment
        // screen; the continue button finishes setup instead.
        fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_100,
                        R.anim.slide_out_left_100,
                        R.anim.slide_in_left_100,
                        R.anim.slide_out_right_100
                )
                .replace(R.id.setupViewsContainer, successFragment, "tagFragPaymentSuccess")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPaymentSuccessContinueButtonPressed() {
        //After success payment for setup, return to Main Activity again
        returnWithResult(MainActivity.RESULT_CODE_SETUP_FINISHED);
    }

    /*********************************END OF HELPER METHODS FOR PAYMENT FRAGMENTS**********************************/



}
