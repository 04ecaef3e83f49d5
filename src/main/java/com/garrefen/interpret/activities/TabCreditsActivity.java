/*
 * Runs the credits tab, which has a buy-credits flow and a credit-history view, by swapping
 * fragments in three sibling containers. Callbacks from the home fragment push the payment method,
 * card, PayPal, add-payment, call charges and auto-recharge screens onto flCreditViewsContainer
 * with back-stack entries. Payment requests go to inherited processing methods, and their results
 * come back through mPaymentProcessingFinishedListener, which opens the success screen. Credit
 * history is shown either in a single panel or as master/detail, and flags that are saved across
 * recreation track which parts are open. Fragments are found again by string tags for refreshes
 * and connectivity warnings, so each tag must match between the transaction that creates the
 * fragment and the lookups.
 */
package com.garrefen.interpret.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.data_types.DIPaymentType;
import com.garrefen.interpret.data_types.DIReloadUserType;
import com.garrefen.interpret.fragments.AddPaymentTypeFragment;
import com.garrefen.interpret.fragments.AutoRechargeWebviewFragment;
import com.garrefen.interpret.fragments.CallChargesFragment;
import com.garrefen.interpret.fragments.CreditHistoryDetailFragment;
import com.garrefen.interpret.fragments.CreditHistoryMasterFragment;
import com.garrefen.interpret.fragments.CreditsHomeFragment;
import com.garrefen.interpret.fragments.HistoryMasterFragment;
import com.garrefen.interpret.fragments.PayWithCardFragment;
import com.garrefen.interpret.fragments.PayWithPaypalFragment;
import com.garrefen.interpret.fragments.PaymentMethodFragment;
import com.garrefen.interpret.fragments.PaymentSuccessFragment;
import com.garrefen.interpret.http_client.DIPaymentProcessingListener;
import com.garrefen.interpret.http_client.WsCallHistoryData;
import com.garrefen.interpret.http_client.WsCreditHistoryData;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_interfaces.CalenderDialogListener;
import com.google.gson.Gson;

import java.util.Date;

public class TabCreditsActivity
        extends MainNavigationActivity
        implements CreditsHomeFragment.OnCreditsHomeInteractionListener,
        PaymentMethodFragment.OnPaymentMethodInteractionListener,
        PayWithCardFragment.OnAddCardInteractionListener,
        PayWithPaypalFragment.OnAddPaypalInteractionListener,
        PaymentSuccessFragment.OnPaymentSuccessInteractionListener,
        HistoryMasterFragment.OnHistoryMasterInteractionListener,
        CreditHistoryDetailFragment.OnCreditHistoryDetailsInteractionListener,
        CallChargesFragment.OnCallChargesInteractionListener,
        AutoRechargeWebviewFragment.OnAutoRechargeWebviewInteractionListener,
        AddPaymentTypeFragment.OnAddPaymentTypeInteractionListener,
        CalenderDialogListener {

    public static final String ACTIVITY_ID = "TabCreditsActivity";      // Identifies this activity to the fragments it creates

    /**
     * Values for mFragmentRequested. When the success screen is requested while the app is in the
     * background, the request is remembered here and replayed in appEnteredForeground.
     */
    private static final int FRAGMENT_REQUESTED_NONE = 0;
    private static final int FRAGMENT_REQUESTED_PAYMENT_SUCCESS = 1;

    /**
     * Bundle keys for the three flags written in onSaveInstanceState and read back in
     * onRestoreInstanceState. mSingleViewMode is not saved because onCreate recomputes it on every
     * creation.
     */
    private static final String SAVE_STATE_KEY_IGNOREBACKBUTTON = "save_state_ignoreback";
    private static final String SAVE_STATE_KEY_SHOWINGHISTORYMASTER = "save_state_showinghistorymaster";
    private static final String SAVE_STATE_KEY_SHOWINGHISTORYDETAIL = "save_state_showinghistorydetail";

    private int mFragmentRequested = FRAGMENT_REQUESTED_NONE;
    /**
     * Last amount handed to a payment step. Each payment callback overwrites it, and the
     * processing listener replaces it with the updated balance. showPaymentSuccess passes it to
     * the success fragment, and it stays null until the first payment callback.
     */
    Double purchesAmount;

    /**
     * The buy-credits container and the two history layouts. showCreditsHome,
     * updateCreditHistoryPanelVisibility and onBackPressed each leave only one of them visible.
     */
    FrameLayout mBuyCreditsContainer;
    FrameLayout mCreditsHistorySingleView;
    LinearLayout mCreditsHistoryDoubleView;

    /**
     * Set each time the master fragment is shown, and fetched again by tag on restore because the
     * reference to the previous instance is lost on recreation.
     */
    CreditHistoryMasterFragment mCreditsHistoryMasterFragment;
    /**
     * Set by updateCreditHistoryPanelVisibility and 0 until history is first opened. The detail id
     * is only assigned in two-panel mode.
     */
    int mCreditsHistoryMasterContainerId;
    int mCreditsHistoryDetailContainerId;

    /**
     * True while the payment success screen is showing. While it is true, onBackPressed skips its
     * whole normal handling, including the pop, until the continue button clears it.
     */
    private Boolean mIgnoreBackButton = false;
    /**
     * True when useTwoPanelMasterDetail returns false, so history shows master and detail stacked
     * in one container.
     */
    private Boolean mSingleViewMode = false;
    /**
     * Track whether the history master or detail is open. They decide how onBackPressed restores
     * the containers and whether a restore must re-show the history panels.
     */
    private Boolean mShowingHistoryMasterFragment = false;
    private Boolean mShowingHistoryDetailFragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the tab layout into the inherited mActivityContainer at index 0. This has to
        // happen before initComponents, whose findViewById calls need these views to be attached.
        View contentView = inflater.inflate(R.layout.activity_tab_credits, null, false);
        mActivityContainer.addView(contentView, 0);
        mSingleViewMode = !useTwoPanelMasterDetail(this);

        initComponents();

        // Fragments are added only on first creation. On recreation the FragmentManager restores
        // the existing fragments itself, so adding home again would stack a second copy.
        // mIsTaskRoot is set true while home is the top screen, and each navigation callback below
        // sets it false.
        if (savedInstanceState == null) {
            mIsTaskRoot = true;
            showCreditsHome();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so the version check repeats each time the
        // screen comes back.
        checkCurrentAppVersion();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Preserve flags and data we might need to restore on returning to this screen
        savedInstanceState.putBoolean(SAVE_STATE_KEY_IGNOREBACKBUTTON, mIgnoreBackButton);
        savedInstanceState.putBoolean(SAVE_STATE_KEY_SHOWINGHISTORYMASTER, mShowingHistoryMasterFragment);
        savedInstanceState.putBoolean(SAVE_STATE_KEY_SHOWINGHISTORYDETAIL, mShowingHistoryDetailFragment);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        diLogD("********************** onRestoreInstanceState - CALL ACTIVITY **************************");
        // getBoolean returns false for a missing key, so a bundle without these entries restores
        // all three flags as false.
        mIgnoreBackButton = savedInstanceState.getBoolean(SAVE_STATE_KEY_IGNOREBACKBUTTON);
        mShowingHistoryMasterFragment = savedInstanceState.getBoolean(SAVE_STATE_KEY_SHOWINGHISTORYMASTER);
        mShowingHistoryDetailFragment = savedInstanceState.getBoolean(SAVE_STATE_KEY_SHOWINGHISTORYDETAIL);

        // Fragment views may be destroyed as well when the activity is recreated.
        // We need to get hold of references and set visibility of them correctly on recreation
        mCreditsHistoryMasterFragment = (CreditHistoryMasterFragment)getSupportFragmentManager().findFragmentByTag("tagFragHistoryMaster");
        // Only an open history view needs its containers re-shown. Otherwise the containers keep
        // the visibility from the inflated layout, because onCreate does not call showCreditsHome
        // on recreation.
        if(mShowingHistoryMasterFragment || mShowingHistoryDetailFragment) {
            updateCreditHistoryPanelVisibility();
        }
    }

    @Override
    public void onBackPressed() {

        //Reload the user when leaving the auto-recharge page
        if (getSupportFragmentManager().findFragmentById(R.id.flCreditViewsContainer) instanceof AutoRechargeWebviewFragment) {
            // Starts ReloadUserActivity with UPDATE and NORMAL and no transition animation.
            // Execution then continues into the normal back handling below, so the webview
            // fragment is also popped unless back is being ignored.
            Intent intent = new Intent(TabCreditsActivity.this, ReloadUserActivity.class);
            intent.putExtra(ReloadUserActivity.PARAM_RELOAD_TYPE, DIReloadUserType.UPDATE);
            intent.putExtra(ReloadUserActivity.PARAM_REFRESH_TYPE, DIReloadUserType.NORMAL);
            startActivityForResult(intent, ReloadUserActivity.REQUEST_CODE_RELOAD_USER);
            TabCreditsActivity.this.overridePendingTransition(0,0);
        }

        // While the success screen is showing, this block is skipped entirely, so back neither
        // pops nor finishes the activity.
        if (!mIgnoreBackButton) {

            // Restore the toolbar when leaving call charges
            if (getSupportFragmentManager().findFragmentById(R.id.flCreditViewsContainer) instanceof CallChargesFragment) {
                setActionBar();
                tvToolbarTitle.setText(getString(R.string.title_buy_credits));
            }

            //Update Toolbar text when back button pressed
            else if (getSupportFragmentManager().findFragmentById(mCreditsHistoryMasterContainerId) instanceof  CreditHistoryMasterFragment) {
                setActionBar();
                tvToolbarTitle.setText(getString(R.string.title_buy_credits));
            }

            else if (getSupportFragmentManager().findFragmentById(mCreditsHistoryMasterContainerId) instanceof  CreditHistoryDetailFragment) {
                // In single-panel mode the detail fragment sits in the master container, so
                // leaving it returns to the list. The toolbar arrow is rebound here so that it
                // acts as back again.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                tvToolbarTitle.setText(getString(R.string.title_credit_history));
            }

            else if (getSupportFragmentManager().findFragmentById(R.id.flCreditViewsContainer) instanceof  CreditsHomeFragment) {
                tvToolbarTitle.setText(getString(R.string.title_buy_credits));
            }

            //Restore the toolbar when leaving the payment methods
            else if (getSupportFragmentManager().findFragmentById(R.id.flCreditViewsContainer) instanceof  PaymentMethodFragment) {
                setActionBar();
                tvToolbarTitle.setText(getString(R.string.title_buy_credits));
            }

            // Pops the top back-stack entry. If the back stack is empty, this finishes the
            // activity.
            super.onBackPressed();

            // Example, single-panel mode: with master then detail open, the pop removes the detail
            // and reverses the master's hide, so only the detail flag clears. In two-panel mode
            // the detail fragment has no back-stack entry, so any back press in history pops the
            // master. The history containers are then hidden and the buy container is shown again.
            if (mShowingHistoryDetailFragment && mSingleViewMode) {
                mShowingHistoryDetailFragment = false;
            }
            else if (mShowingHistoryMasterFragment) {
                    mCreditsHistorySingleView.setVisibility(View.GONE);
                    mCreditsHistoryDoubleView.setVisibility(View.GONE);
                    mBuyCreditsContainer.setVisibility(View.VISIBLE);
                    mShowingHistoryDetailFragment = false;
                    mShowingHistoryMasterFragment = false;
            }

            CreditsHomeFragment creditsHomeFragment;
            creditsHomeFragment = (CreditsHomeFragment)getSupportFragmentManager().findFragmentByTag("tagFragCreditsHome");

            CreditHistoryMasterFragment creditHistoryMasterFragment;
            creditHistoryMasterFragment = (CreditHistoryMasterFragment)getSupportFragmentManager().findFragmentByTag("tagFragHistoryMaster");

            // The root flag is restored once no master fragment is found by tag and the home
            // fragment is visible again.
            if (creditHistoryMasterFragment == null && ( (creditsHomeFragment != null ) && (creditsHomeFragment.isVisible()) )) {
                mIsTaskRoot = true;
            }
        }
    }

    @Override
    protected void refreshUserInfo() {
        super.refreshUserInfo();
        setUserRelatedContent();    // Propagate refresh to child fragments
    }

    @Override
    protected void appEnteredForeground() {
        // Only a pending success request has an action. showPaymentSuccess records the request
        // again, and the next line clears it, so it is not replayed on the following foreground.
        switch(mFragmentRequested){
            case FRAGMENT_REQUESTED_PAYMENT_SUCCESS:
                showPaymentSuccess();
                break;
        }
        mFragmentRequested = FRAGMENT_REQUESTED_NONE;
    }

    @Override
    protected void onInternetConnectionStateChanged() {
        super.onInternetConnectionStateChanged();

        // Update any child fragment warnings
        Boolean networkConnected = DIReachability.get(this).networkConnected();
        FragmentManager fm = getSupportFragmentManager();

        CreditsHomeFragment creditsHomeFragment = (CreditsHomeFragment)fm.findFragmentByTag("tagFragCreditsHome");
        if (creditsHomeFragment != null) {
            if (networkConnected) {
                creditsHomeFragment.hideNoInternetWarning();
            } else {
                creditsHomeFragment.showNoInternetWarning();
            }
        }

        PaymentMethodFragment paymentMethodFragment = (PaymentMethodFragment)fm.findFragmentByTag("tagFragPaymentMethods");
        if (paymentMethodFragment != null) {
            if (networkConnected) {
                paymentMethodFragment.hideNoInternetWarning();
            } else {
                paymentMethodFragment.showNoInternetWarning();
            }
        }

        PayWithCardFragment payWithCardFragment = (PayWithCardFragment)fm.findFragmentByTag("tagFragAddCard");
        if (payWithCardFragment != null) {
            if (networkConnected) {
                payWithCardFragment.hideNoInternetWarning();
            } else {
                payWithCardFragment.showNoInternetWarning();
            }
        }

        PayWithPaypalFragment payWithPaypalFragment = (PayWithPaypalFragment)fm.findFragmentByTag("tagFragAddPaypal");
        if (payWithPaypalFragment != null) {
            if (networkConnected) {
                payWithPaypalFragment.hideNoInternetWarning();
            } else {
                payWithPaypalFragment.showNoInternetWarning();
            }
        }

        if (mCreditsHistoryMasterFragment != null) {
            if (networkConnected) {
                mCreditsHistoryMasterFragment.hideNoInternetWarning();
            } else {
                mCreditsHistoryMasterFragment.showNoInternetWarning();
            }
        }
        CreditHistoryDetailFragment creditHistoryDetailFragment = (CreditHistoryDetailFragment)fm.findFragmentByTag("tagFragCreditsDetail");
        if (creditHistoryDetailFragment != null) {
            // The detail warning is shown only when the device is offline and in single-panel
            // mode. In two-panel mode it is always hidden, next to the master, which shows its own
            // warning.
            if (!networkConnected && mSingleViewMode) {
                creditHistoryDetailFragment.showNoInternetWarning();
            } else {
                creditHistoryDetailFragment.hideNoInternetWarning();
            }
        }
        AutoRechargeWebviewFragment autoRechargeWebviewFragment = (AutoRechargeWebviewFragment)fm.findFragmentByTag("tagAutoRechargeWebview");
        if (autoRechargeWebviewFragment != null) {
            if (networkConnected) {
                autoRechargeWebviewFragment.hideNoInternetWarning();
            } else {
                autoRechargeWebviewFragment.showNoInternetWarning();
            }
        }
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // Runs after super.initComponents, then looks up the three containers. The lookups depend
        // on onCreate having already inserted the content view.
        setActionBar();
        initTabBar(DASHBOARD_TAB_CREDITS);
        tvToolbarTitle.setText(getString(R.string.title_tab_credits));
        tvToolbarTitle.setTextColor(getResources().getColor(R.color.diBlack));
        toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
        mBuyCreditsContainer = findViewById(R.id.flCreditViewsContainer);
        mCreditsHistorySingleView = findViewById(R.id.singlePanelContainer);
        mCreditsHistoryDoubleView = findViewById(R.id.twoPanelContainer);
    }

    /**
     * Called from refreshUserInfo. It refreshes whichever of the home, success and payment method
     * fragments currently exist, found by tag, and skips the missing ones.
     */
    private void setUserRelatedContent() {
        FragmentManager fm = getSupportFragmentManager();

        CreditsHomeFragment creditsHomeFragment;
        creditsHomeFragment = (CreditsHomeFragment)fm.findFragmentByTag("tagFragCreditsHome");
        if (creditsHomeFragment != null) {
            creditsHomeFragment.refreshUserInfo();
        }

        PaymentSuccessFragment paymentSuccessFragment;
        paymentSuccessFragment = (PaymentSuccessFragment)fm.findFragmentByTag("tagFragPaymentSuccess");
        if (paymentSuccessFragment != null) {
            paymentSuccessFragment.refreshUserInfo();
        }

        PaymentMethodFragment paymentMethodFragment;
        paymentMethodFragment = (PaymentMethodFragment)fm.findFragmentByTag("tagFragPaymentMethods");
        if (paymentMethodFragment != null) {
            paymentMethodFragment.refreshUserInfo();
        }
    }

    /* CreditsHome fragment management */
    protected void showCreditsHome() {
        // Uses add without a back-stack entry, so home is the base of the buy-credits container
        // and a back press on it goes to super, which finishes the activity. Called from onCreate
        // and after the success continue button.
        mCreditsHistorySingleView.setVisibility(View.GONE);
        mCreditsHistoryDoubleView.setVisibility(View.GONE);
        mBuyCreditsContainer.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        CreditsHomeFragment fragment = CreditsHomeFragment.newInstance(ACTIVITY_ID, true);
        fm.beginTransaction()
                .add(R.id.flCreditViewsContainer, fragment, "tagFragCreditsHome")
                .commit();
    }

    /* CreditsHome interaction events */
    @Override
    public void onPayNowButtonPressed(Double purchesMountValue) {
        mIsTaskRoot = false;
        // The amount is kept for the success screen and also passed to the method fragment. The
        // four animations are enter, exit, pop-enter and pop-exit, so going back slides the other
        // way.
        this.purchesAmount = purchesMountValue;
        FragmentManager fm = getSupportFragmentManager();
        PaymentMethodFragment fragment = PaymentMethodFragment.newInstance(purchesMountValue);
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                .replace(R.id.flCreditViewsContainer, fragment, "tagFragPaymentMethods")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onViewCreditHistoryButtonPressed() {
        mIsTaskRoot = false;
        // showCreditHistory switches the visible container before adding fragments, so the master
        // lands in a visible panel.
        showCreditHistory();
    }

    @Override
    public void onShowCallChargesPressed() {
        mIsTaskRoot = false;
        FragmentManager fm = getSupportFragmentManager();
        CallChargesFragment fragment = CallChargesFragment.newInstance();
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                .replace(R.id.flCreditViewsContainer, fragment, "tagFragCallCharges")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void OnAutoRechargeMessagePressed(String message) {
        mIsTaskRoot = false;
        FragmentManager fm = getSupportFragmentManager();
        AutoRechargeWebviewFragment fragment = AutoRechargeWebviewFragment.newInstance(message);
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                .replace(R.id.flCreditViewsContainer, fragment, "tagAutoRechargeWebview")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onToolbarBackButtonPressed() {
        // The fragment's toolbar button follows the same path as the system back button, including
        // the ignore-back lock.
        onBackPressed();
    }

    /* PaymentMethod interaction events */
    @Override
    public void onShowPayWithCard(DIPaymentMethodOption option, Double svCreditsValue) {
        purchesAmount = svCreditsValue;
        showPayWithCardFragment(option, svCreditsValue);
    }

    @Override
    public void onShowPayWithPaypal(DIPaymentMethodOption option, Double svCreditsValue) {
        purchesAmount = svCreditsValue;
        showPayWithPayPalFragment(option, svCreditsValue);
    }

    @Override
    public void onPaymentMethodSelected(DIPaymentMethodOption option, Double svCreditsValue) {
        purchesAmount = svCreditsValue;
        Boolean paymentFunctionStarted = true;

        FragmentManager fm = getSupportFragmentManager();
        if (option.paymentType == DIPaymentType.CARD) {
            showPayWithCardFragment(option, svCreditsValue);
        }
        else if (option.paymentType == DIPaymentType.PAYPAL) {
            showPayWithPayPalFragment(option, svCreditsValue);
        }
        else if (option.paymentType == DIPaymentType.ADD_NEW_PAYMENT_METHODS) {
            // Unlike the card and PayPal branches, this one does not go through a helper. The
            // fragment gets this activity, the option and the amount.
            AddPaymentTypeFragment fragment = AddPaymentTypeFragment.newInstance(TabCreditsActivity.this, option, svCreditsValue);
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(R.id.flCreditViewsContainer, fragment, "tagFragAddPayment")
                    .addToBackStack(null)
                    .commit();
        }
        else {
            paymentFunctionStarted = false;
        }
        //Pay with existing method
        if (paymentFunctionStarted && option.functionType == DIPaymentFunctionType.EXISTING) {
            processExistingPaymentMethod(svCreditsValue, option, mPaymentProcessingFinishedListener);
        }
    }

    /**
     * Each call pushes a new fragment with a back-stack entry. A later back press, including the
     * one the processing listener makes for an EXISTING payment, pops it.
     */
    private void showPayWithPayPalFragment(DIPaymentMethodOption option, Double svCreditsValue) {
        purchesAmount = svCreditsValue;
        FragmentManager fm = getSupportFragmentManager();
        PayWithPaypalFragment fragment = PayWithPaypalFragment.newInstance(option, svCreditsValue);
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                .replace(R.id.flCreditViewsContainer, fragment, "tagFragAddPaypal")
                .addToBackStack(null)
                .commit();
    }

    private void showPayWithCardFragment(DIPaymentMethodOption option, Double svCreditsValue) {
        purchesAmount = svCreditsValue;
        FragmentManager fm = getSupportFragmentManager();
        PayWithCardFragment fragment = PayWithCardFragment.newInstance(TabCreditsActivity.this, option, svCreditsValue);
        fm.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                .replace(R.id.flCreditViewsContainer, fragment, "tagFragAddCard")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSkipAndContinueButtonPressed() {
    }

    @Override
    public void showSetupCredit() { }

    @Override
    public void onPurchaseWithNewCardRequested(Double sv_creditsValue,
                                               DIPaymentMethodOption option,
                                               String cardNumber, String expiry, String cv, String name, String postalCode,
                                               Boolean savePaymentMethod) {
        // The card fields go straight to the inherited processNewCardPayment. The outcome arrives
        // asynchronously in mPaymentProcessingFinishedListener, not as a return value.
        purchesAmount = sv_creditsValue;
        processNewCardPayment(sv_creditsValue, option, cardNumber, expiry, cv, name, postalCode, savePaymentMethod, mPaymentProcessingFinishedListener);
    }

    @Override
    public void onPurchaseWithNewPaypalRequested(Double sv_creditsValue,
                                                 DIPaymentMethodOption option,
                                                 Boolean savePaymentMethod) {
        purchesAmount = sv_creditsValue;
        // Same flow as a new card payment, with only the option and the save choice passed on.
        processPaypalPayment(sv_creditsValue, option, savePaymentMethod, mPaymentProcessingFinishedListener);
    }

    protected void showPaymentSuccess() {
        // The request is recorded before the foreground check. In the background nothing is shown,
        // the flag stays set, and appEnteredForeground calls this method again later. In the
        // foreground, back is locked and the success fragment is pushed with the current
        // purchesAmount.
        mFragmentRequested = FRAGMENT_REQUESTED_PAYMENT_SUCCESS;
        if (appIsInForeground()) {
            mIgnoreBackButton = true;
            FragmentManager fm = getSupportFragmentManager();
            PaymentSuccessFragment fragment = PaymentSuccessFragment.newInstance(ACTIVITY_ID, purchesAmount);
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .replace(R.id.flCreditViewsContainer, fragment, "tagFragPaymentSuccess")
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Handles processing results for all payment paths. With requiredRefresh true, it stores the
     * updated balance and shows success. With requiredRefresh false and an EXISTING option, it
     * goes back, popping the screen pushed in onPaymentMethodSelected. With requiredRefresh false
     * and any other option, the current screen stays.
     */
    DIPaymentProcessingListener mPaymentProcessingFinishedListener = new DIPaymentProcessingListener() {
        @Override
        public void onPaymentFinishedProcessing(String message, Double userUpdatedBalance,
                                                DIPaymentMethodOption paymentMethodOption, Boolean requiredRefresh) {

            purchesAmount = userUpdatedBalance;
            if(requiredRefresh) {
                showPaymentSuccess();
            } else {
                if (paymentMethodOption.functionType == DIPaymentFunctionType.EXISTING) {
                    onBackPressed();
                }
            }
        }
    };

    /* PaymentsSuccess interaction events */
    @Override
    public void onPaymentSuccessContinueButtonPressed() {
        // Pops every back-stack entry, adds home again, restores the action bar and clears the
        // back lock set by showPaymentSuccess. Without that last step, back would stay disabled.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showCreditsHome();
        setActionBar();
        mIgnoreBackButton = false;
    }

    /* Credit history management */
    private void updateCreditHistoryPanelVisibility() {
        // All three containers are hidden first, then one history layout is shown. The container
        // ids chosen here are used by later history transactions and by onBackPressed, so this
        // must run before them.
        mCreditsHistorySingleView.setVisibility(View.GONE);
        mCreditsHistoryDoubleView.setVisibility(View.GONE);
        mBuyCreditsContainer.setVisibility(View.GONE);

        if (mSingleViewMode) {
            mCreditsHistorySingleView.setVisibility(View.VISIBLE);
            mCreditsHistoryDoubleView.setVisibility(View.GONE);
            mCreditsHistoryMasterContainerId = R.id.singlePanelContainer;
        } else {
            mCreditsHistorySingleView.setVisibility(View.GONE);
            mCreditsHistoryDoubleView.setVisibility(View.VISIBLE);
            mCreditsHistoryMasterContainerId = R.id.masterContainer;
            mCreditsHistoryDetailContainerId = R.id.detailContainer;
        }
    }

    protected void showCreditHistory() {
        updateCreditHistoryPanelVisibility();

        // In two-panel mode, an empty detail, with null JSON, fills the detail panel first,
        // without a back-stack entry. As a result, back from history pops only the master.
        if (!mSingleViewMode) {
            showCreditsHistoryDetailFragment(null);
        }
        showCreditsHistoryMasterFragment();
    }

    private void showCreditsHistoryMasterFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A new instance is created each time and kept in the field. The connectivity warning, the
        // date dialog and the single-panel detail hide all rely on this field.
        mCreditsHistoryMasterFragment = CreditHistoryMasterFragment.newInstance();
        fm.beginTransaction()
                .add(mCreditsHistoryMasterContainerId, mCreditsHistoryMasterFragment, "tagFragHistoryMaster")
                .addToBackStack(null)
                .commit();
        mShowingHistoryMasterFragment = true;
    }

    private void showCreditsHistoryDetailFragment(WsCreditHistoryData creditHistoryData) {

        // Pass the selected entry to the detail fragment as JSON
        String creditHistoryJson = null;
        // With null data the JSON stays null. This is the empty-detail case used when two-panel
        // history first opens.
        if (creditHistoryData != null) {
            Gson creditHistoryGson = new Gson();
            creditHistoryJson = creditHistoryGson.toJson(creditHistoryData);
        }

        FragmentManager fm = getSupportFragmentManager();
        CreditHistoryDetailFragment fragment = CreditHistoryDetailFragment.newInstance(mSingleViewMode, creditHistoryJson);
        // Single-panel mode hides the master and adds the detail over it in the same container
        // with a back-stack entry, so back reveals the master. The pop animations are 0, so there
        // is none. Two-panel mode replaces the detail without a back-stack entry, so selecting
        // another item swaps the detail in place and back does not step through earlier details.
        if (mSingleViewMode) {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_top_100, R.anim.slide_out_bottom_100, 0, 0)
                    .hide(mCreditsHistoryMasterFragment)
                    .add(mCreditsHistoryMasterContainerId, fragment, "tagFragCreditsDetail")
                    .addToBackStack(null)
                    .commit();
        } else {
            fm.beginTransaction()
                    .replace(mCreditsHistoryDetailContainerId, fragment, "tagFragCreditsDetail")
                    .commit();
        }
        mShowingHistoryDetailFragment = true;
    }

    @Override
    public void onDateSelectionFromDialog(Date date, boolean dateTypeSelection) {
        // Forwards the date picked in the dialog to the master fragment held in the field, which
        // is set once history has been shown.
        mCreditsHistoryMasterFragment.displayDataToFiters(date, dateTypeSelection);
    }

    @Override
    public void onCreditHistoryItemSelected(WsCreditHistoryData data) {
        //Show the particular credit history detail fragment
        showCreditsHistoryDetailFragment(data);
    }

    @Override
    public void onCallHistoryItemSelected(WsCallHistoryData data) {
    }

    @Override
    public void onCreditsHomeBackButtonPressed() {

    }

    @Override
    public void tabLayoutVisibity(boolean visible) {
    }
}
