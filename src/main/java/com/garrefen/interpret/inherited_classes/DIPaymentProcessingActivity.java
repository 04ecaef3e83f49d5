/*
 * Runs credit purchases and saves of card or PayPal payment methods for an abstract activity,
 * using Braintree for card and PayPal nonces and the app's web service for charging and storing.
 * Each entry point stores the amount, the payment option and the listener in fields and shows the
 * activity indicator. Most then fetch a client token, create a new BraintreeFragment, and ask
 * Braintree for a nonce. The Braintree callbacks route that nonce to a charge or to a PayPal save
 * based on two shared flags. Results reach the caller through the stored listener, and failures
 * also show a dialog. All state lives in shared fields, so starting a second flow before the first
 * ends overwrites the first flow's amount, option, listener and flags.
 */
package com.garrefen.interpret.inherited_classes;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.http_client.BTClientTokenResponseListener;
import com.garrefen.interpret.http_client.DIPaymentProcessingListener;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsAddCreditsData;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsBraintreeClientToken;
import com.garrefen.interpret.http_client.WsSavePaymentMethodResponse;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsData;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class DIPaymentProcessingActivity extends DIDashboardActivity implements BraintreeCancelListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener {
    /**
     * Replaced by a new instance each time a client token is obtained; Braintree delivers its
     * results for that instance through the listener methods this class implements.
     */
    BraintreeFragment mBraintreeFragment;
    /**
     * Filled only when a new card purchase is asked to save its details, and set to empty strings
     * otherwise.
     */
    String mCardNumber, mExpiryMM, mExpiryYY, mCvv;
    DIPaymentProcessingListener mPaymentFinishedListener;
    DIPaymentMethodOption mPaymentMethodOption;
    /**
     * Set by the purchase entry points only; the save-only flows leave whatever value an earlier
     * flow stored, which may be null.
     */
    Double mPurchaseAmount;
    /**
     * True for purchase flows and false for a PayPal save; it picks both where a nonce goes and
     * which title onError shows.
     */
    Boolean mProcessingForPurchase = true;
    /**
     * Assigned only in processNewCardPayment; when true, a successful charge is followed by a card
     * save before the listener hears of success.
     */
    Boolean mSaveCardDetailsAfterPurchase = false;
    /**
     * When true, a PayPal purchase first vaults the account through a billing agreement and then
     * charges the saved token instead of charging the nonce directly.
     */
    Boolean mProcessPaypalPurchaseThroughExisting = false;

    //<editor-fold desc = "Utility Methods">
    private void onPaymentError(String title, String message, Boolean notifyListener) {
        // Shows a dialog with the given title and message. The listener is reported a failure only
        // when notifyListener is true, and only after the user taps OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title);
        builder.setPositiveButton(getString(R.string.dialog_button_ok), (dialog, which) -> {
            // Callers that pass false either notify the listener themselves straight away or leave
            // it un-notified.
            if (notifyListener)
                if (mPaymentFinishedListener != null)
                    mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, false);
        });
        builder.create().show();
    }

    /**
     * Asks the web service for a Braintree client token. The listener gets (true, token) only when
     * a body arrives with status true. In every other case it gets (false, null) and a failure
     * dialog appears without notifying the payment listener, so each caller hides the indicator
     * itself.
     */
    private void fetchBraintreeClientTokenFromWebservice(String failTitle, String failMessage, BTClientTokenResponseListener listener){
        Call<WsBraintreeClientToken> call = DIServiceGenerator.createService(DIServiceInterface.class)
                .doBraintreeAccessToken();

        call.enqueue(new Callback<WsBraintreeClientToken>() {
            @Override
            public void onResponse(@NonNull Call<WsBraintreeClientToken> call, @NonNull Response<WsBraintreeClientToken> response) {
                WsBraintreeClientToken braintreeClientToken = response.body();
                if (braintreeClientToken != null && braintreeClientToken.status) {
                    listener.onClientTokenReponse(true, braintreeClientToken.token);
                }
                else {
                    listener.onClientTokenReponse(false, null);
                    onPaymentError(failTitle, failMessage, false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBraintreeClientToken> call, @NonNull Throwable t) {
                // The call has already failed; cancelling here only marks it as done.
                call.cancel();
                listener.onClientTokenReponse(false, null);
                onPaymentError(failTitle, failMessage, false);
            }
        });
    }

    /**
     * Tokenizes the entered card through Braintree. The nonce arrives asynchronously in
     * onPaymentMethodNonceCreated, or an error arrives in onError.
     */
    private void fetchCardNonceFromBraintree_Purchase(String token, String cardholderName, String cardNum, String expiryMM, String expiryYY, String cvv) {
        try {
            mBraintreeFragment = BraintreeFragment.newInstance(this, token);
            // Routing in onPaymentMethodNonceCreated also reads
            // mProcessPaypalPurchaseThroughExisting, which this method leaves unchanged.
            mProcessingForPurchase = true;
            CardBuilder cardBuilder = new CardBuilder()
                    .cardholderName(cardholderName)
                    .cardNumber(cardNum)
                    .expirationMonth(expiryMM)
                    .expirationYear(expiryYY)
                    .cvv(cvv);

            // Returns at once; nothing after this point waits for the card result.
            Card.tokenize(mBraintreeFragment, cardBuilder);
        } catch (InvalidArgumentException e) {
            super.hideActivityIndicator();
            onPaymentError(getString(R.string.title_payment_failed), e.getLocalizedMessage(), false);
        }
    }

    /**
     * Starts a PayPal purchase. With processThroughExisting set, it requests a billing agreement
     * with no amount, so the account can be saved and then charged as a stored token. Otherwise it
     * requests a one-time payment for mPurchaseAmount.
     */
    private void fetchPaypalNonceFromBraintree_Purchase(String token, Boolean processThroughExisting) {
        try {
            // Raised before control leaves for PayPal and cleared again in each Braintree callback
            // or in the catch below.
            mInAppSwitch = true;
            mBraintreeFragment = BraintreeFragment.newInstance(this, token);
            mProcessingForPurchase = true;
            // Stored so that the nonce callback and savePaypalDetailWithWebservice can tell the
            // vault-then-charge path from a plain save.
            mProcessPaypalPurchaseThroughExisting = processThroughExisting;

            if (processThroughExisting) {
                PayPalRequest request = new PayPalRequest()
                        .currencyCode("USD")
                        .intent(PayPalRequest.INTENT_AUTHORIZE);

                PayPal.requestBillingAgreement(mBraintreeFragment, request);
            } else {
                // The amount is formatted as a string through DIUtils.roundedDoubleString with two
                // as the precision argument, because this PayPalRequest constructor takes a
                // string.
                String amount = DIUtils.roundedDoubleString(mPurchaseAmount, 2);
                PayPalRequest request = new PayPalRequest(amount)
                        .currencyCode("USD")
                        .intent(PayPalRequest.INTENT_AUTHORIZE);

                PayPal.requestOneTimePayment(mBraintreeFragment, request);
            }
        } catch (InvalidArgumentException e) {
            super.hideActivityIndicator();
            onPaymentError(getString(R.string.title_payment_failed), e.getLocalizedMessage(), false);
            // No Braintree callback will arrive after this exception, so the flag is reset here
            // instead of in a listener method.
            mInAppSwitch = false;
        }
    }

    /**
     * Vaults a PayPal account without charging it. Setting mProcessingForPurchase to false sends
     * the nonce to savePaypalDetailWithWebservice, and onError then uses the save-failure title.
     */
    private void fetchPaypalNonceFromBraintree_Save(String token) {
        try {
            mInAppSwitch = true;
            mBraintreeFragment = BraintreeFragment.newInstance(this, token);
            mProcessingForPurchase = false;
            PayPalRequest request = new PayPalRequest()
                    .currencyCode("USD")
                    .intent(PayPalRequest.INTENT_AUTHORIZE);

            PayPal.requestBillingAgreement(mBraintreeFragment, request);
        } catch (InvalidArgumentException e) {
            super.hideActivityIndicator();
            onPaymentError(getString(R.string.title_save_payment_method_failed), e.getLocalizedMessage(), false);
            mInAppSwitch = false;
        }
    }

    /**
     * Charges a fresh nonce for mPurchaseAmount on behalf of the current user. On success it logs
     * analytics and updates the stored balance. When a card save is pending, the indicator stays
     * visible for saveCardWithWebservice, which hides it and reports the final success.
     */
    private void processNonceWithWebservice(String nonce) {
        Call<WsBasicResponse> call = DIServiceGenerator.createService(DIServiceInterface.class)
                .doProcessNewPayment(DIUser.get().getUserId(), mPurchaseAmount, nonce);
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                // Keeps the indicator up when a card save will follow this charge.
                if (!mSaveCardDetailsAfterPurchase)
                    DIPaymentProcessingActivity.super.hideActivityIndicator();
                WsBasicResponse pResult = response.body();
                if (pResult == null) {
                    // A failure dialog is shown with notifyListener false, and the listener is
                    // told at once below, without waiting for the user to tap OK.
                    onPaymentError(getString(R.string.title_payment_failed), getString(R.string.message_payment_failed_response), false);
                    if (mPaymentFinishedListener != null)
                        mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, false);
                } else if (pResult.status == false) {
                    onPaymentError(getString(R.string.title_payment_failed), pResult.message, false);
                    if (mPaymentFinishedListener != null)
                        mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, false);
                } else {
                    analyticsCreditsPurchased();
                    Gson gson = new Gson();
                    // pResult.response is serialised back to JSON and parsed again so it can be
                    // read as WsAddCreditsData, whatever object type Gson first produced for it.
                    WsAddCreditsData addCreditsData = gson.fromJson(gson.toJson(pResult.response), WsAddCreditsData.class);
                    DIUser.get().updateBalance(getApplicationContext(), addCreditsData.balance);

                    // The card fields were stored by processNewCardPayment only when saving was
                    // requested.
                    if (mSaveCardDetailsAfterPurchase) {
                        saveCardWithWebservice(mCardNumber, mExpiryMM, mExpiryYY, mCvv, true);
                    } else
                    {
                        if (mPaymentFinishedListener != null)
                            mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, true);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                DIPaymentProcessingActivity.super.hideActivityIndicator();
                onPaymentError(getString(R.string.title_payment_failed), getString(R.string.message_payment_failed_response), false);
                if (mPaymentFinishedListener != null)
                    mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, false);
                // Marks the failed call as finished; it has no further effect on the flow.
                call.cancel();
            }
        });
    }

    /**
     * Charges a token already saved on the server, so no Braintree step is involved. The indicator
     * is hidden as soon as any response arrives.
     */
    private void processExistingTokenWithWebservice(String token) {
        Call<WsBasicResponse> call = DIServiceGenerator.createService(DIServiceInterface.class)
                .doProcessExistingPayment(DIUser.get().getUserId(), mPurchaseAmount, token);
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                DIPaymentProcessingActivity.super.hideActivityIndicator();
                WsBasicResponse pResult = response.body();
                if (pResult == null) {
                    // Errors here pass true, so the listener learns of the failure only after the
                    // user dismisses the dialog.
                    onPaymentError(getString(R.string.title_payment_failed), getString(R.string.message_payment_failed_response), true);
                } else if (pResult.status == false) {
                    onPaymentError(getString(R.string.title_payment_failed), pResult.message, true);
                } else {
                    analyticsCreditsPurchased();
                    Gson gson = new Gson();
                    // The same JSON round trip as in processNonceWithWebservice, giving a typed
                    // view of the generic response.
                    WsAddCreditsData addCreditsData = gson.fromJson(gson.toJson(pResult.response), WsAddCreditsData.class);
                    DIUser.get().updateBalance(getApplicationContext(), addCreditsData.balance);

                    if (mPaymentFinishedListener != null)
                        mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, true);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                DIPaymentProcessingActivity.super.hideActivityIndicator();
                onPaymentError(getString(R.string.title_payment_failed), getString(R.string.message_payment_failed_response), true);
                call.cancel();
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc = "Purchase Existing Payment Method">
    public void processExistingPaymentMethod(Double purchaseAmount, DIPaymentMethodOption paymentMethodOption, DIPaymentProcessingListener listener) {
        // Needs no client token, because the option already carries a saved token. This method is
        // also the second step of the PayPal vault-then-charge path.
        mPurchaseAmount = purchaseAmount;
        mPaymentMethodOption = paymentMethodOption;
        mPaymentFinishedListener = listener;
        super.showActivityIndicator(getString(R.string.activity_processing_payment));

        processExistingTokenWithWebservice(paymentMethodOption.existingToken);
    }
    //</editor-fold>

    //<editor-fold desc = "Purchase Credit Card">
    protected void processNewCardPayment(Double purchaseAmount, DIPaymentMethodOption paymentMethodOption, String cardholderName, String cardNum, String expiryMM, String expiryYY, String cvv, Boolean saveDetails, DIPaymentProcessingListener listener) {
        // Card details are kept only for the save that follows a successful charge; otherwise they
        // are blanked.
        mSaveCardDetailsAfterPurchase = saveDetails;
        if (saveDetails){
            mCardNumber = cardNum;
            mExpiryYY = expiryYY;
            mExpiryMM = expiryMM;
            mCvv = cvv;
        }
        else {
            mCardNumber = mExpiryYY = mExpiryMM = mCvv = "";
        }
        mPurchaseAmount = purchaseAmount;
        mPaymentMethodOption = paymentMethodOption;
        mPaymentFinishedListener = listener;
        super.showActivityIndicator(getString(R.string.activity_processing_payment));

        // A token failure has already shown its dialog, so the callback only hides the indicator
        // and reports failure. On success, the card is tokenized and the rest continues through
        // the Braintree callbacks.
        fetchBraintreeClientTokenFromWebservice(getString(R.string.title_payment_failed),
                getString(R.string.message_payment_failed_token),
                (success, token) -> {
                    if (success){
                        fetchCardNonceFromBraintree_Purchase(token, cardholderName, cardNum, expiryMM, expiryYY, cvv);
                    }
                    else {
                        super.hideActivityIndicator();
                        if (mPaymentFinishedListener != null)
                            mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, paymentMethodOption, false);
                    }
                });
    }

    /**
     * Saves a card without any purchase. Passing false makes saveCardWithWebservice show its own
     * indicator and report save errors in a dialog.
     */
    protected void processSaveCardRequest(String cardholderName, String cardNum, String expiryMM, String expiryYY, DIPaymentProcessingListener listener){
        mPaymentFinishedListener = listener;
        saveCardWithWebservice(cardholderName, cardNum, expiryMM, expiryYY, false);
    }

    /**
     * Sends the card details to the web service to save them. After a successful purchase, every
     * save outcome still reports success to the listener with an empty method string, because the
     * credits were already bought. A standalone save reports "card" on success and shows a dialog
     * on failure.
     */
    private void saveCardWithWebservice(String cardholderName, String cardNum, String expiryMM, String expiryYY, Boolean successfulPurchase){
        // After a purchase, the indicator from the charge is still visible, so a new one is shown
        // only for a standalone save.
        if (!successfulPurchase)
            super.showActivityIndicator(getString(R.string.activity_adding_card));
        Call<WsBasicResponse> call = DIServiceGenerator.createService(DIServiceInterface.class)
                .doSaveCreditCard(cardholderName, cardNum, expiryMM, expiryYY, DIUser.get().getUserId());
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                DIPaymentProcessingActivity.super.hideActivityIndicator();
                WsBasicResponse pResult = response.body();
                if (pResult == null) {
                    if (successfulPurchase) {
                        if (mPaymentFinishedListener != null)
                            mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, true);
                    }
                    else {
                        onPaymentError(getString(R.string.title_save_payment_method_failed), getString(R.string.message_save_payment_method_failed), false);
                    }
                } else if (!pResult.status) {
                    if (successfulPurchase) {
                        if (mPaymentFinishedListener != null)
                            mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, true);
                    }
                    else {
                        onPaymentError(getString(R.string.title_save_payment_method_failed), pResult.message, false);
                    }
                } else {
                    // Any parse or add failure is only printed. The listener below is still told
                    // the save succeeded.
                    try{
                        Gson gson = new Gson();
                        WsSavedPaymentMethodsData methodsData = gson.fromJson(gson.toJson(pResult.response), WsSavedPaymentMethodsData.class);
                        DIUser.get().getSavedPaymentMethods().addMethod(methodsData);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    if (mPaymentFinishedListener != null)
                        mPaymentFinishedListener.onPaymentFinishedProcessing("card", mPurchaseAmount, mPaymentMethodOption, true);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                DIPaymentProcessingActivity.super.hideActivityIndicator();
                if (successfulPurchase) {
                    if (mPaymentFinishedListener != null)
                        mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, true);
                }
                else {
                    onPaymentError(getString(R.string.title_save_payment_method_failed), getString(R.string.message_save_payment_method_failed), false);
                }
                // Marks the failed call as finished.
                call.cancel();
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc = "Purchase Paypal">
    protected void processPaypalPayment(Double purchaseAmount, DIPaymentMethodOption paymentMethodOption, Boolean processThroughExisting, DIPaymentProcessingListener listener) {
        // Same setup as a card purchase, but after the token it requests a PayPal nonce, either as
        // a one-time payment or through a billing agreement.
        mPurchaseAmount = purchaseAmount;
        mPaymentMethodOption = paymentMethodOption;
        mPaymentFinishedListener = listener;
        super.showActivityIndicator(getString(R.string.activity_processing_payment));

        fetchBraintreeClientTokenFromWebservice(getString(R.string.title_payment_failed),
                getString(R.string.message_payment_failed_token),
                (success, token) -> {
                    if (success){
                        fetchPaypalNonceFromBraintree_Purchase(token, processThroughExisting);
                    }
                    else {
                        super.hideActivityIndicator();
                        if (mPaymentFinishedListener != null)
                            mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, false);
                    }
                });
    }

    /**
     * Resets the vault-then-charge flag so that the saved account is not charged afterwards. A
     * token failure only hides the indicator; the listener is not called.
     */
    protected void processSavePaypalRequest(DIPaymentProcessingListener listener){
        mPaymentFinishedListener = listener;
        mProcessPaypalPurchaseThroughExisting = false;
        super.showActivityIndicator(getString(R.string.activity_adding_paypal));

        fetchBraintreeClientTokenFromWebservice(getString(R.string.title_save_payment_method_failed),
                getString(R.string.message_save_payment_method_failed),
                (success, token) -> {
                    if (success){
                        fetchPaypalNonceFromBraintree_Save(token);
                    }
                    else {
                        super.hideActivityIndicator();
                    }
                });
    }

    /**
     * Stores a PayPal nonce as a saved method and adds the returned method to the user's saved
     * list. With mProcessPaypalPurchaseThroughExisting set, the flow continues: nonce, then save
     * here, then the saved token is copied into the option, then processExistingPaymentMethod
     * charges it.
     */
    private void savePaypalDetailWithWebservice(String nonce){
        Call<WsSavePaymentMethodResponse> call = DIServiceGenerator.createService(DIServiceInterface.class)
                .doSavePaypal(nonce, DIUser.get().getUserId());

        call.enqueue(new Callback<WsSavePaymentMethodResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsSavePaymentMethodResponse> call, @NonNull Response<WsSavePaymentMethodResponse> response) {
                WsSavePaymentMethodResponse pResult = response.body();
                if (pResult == null) {
                    DIPaymentProcessingActivity.super.hideActivityIndicator();
                    onPaymentError(getString(R.string.title_save_payment_method_failed), getString(R.string.message_save_payment_method_failed), false);
                } else if (!pResult.status) {
                    DIPaymentProcessingActivity.super.hideActivityIndicator();
                    onPaymentError(getString(R.string.title_save_payment_method_failed), pResult.message, false);
                } else {
                    Gson gson = new Gson();
                    // This response exposes the saved method as methodSaved, read by the same JSON
                    // round trip used elsewhere.
                    WsSavedPaymentMethodsData methodsData = gson.fromJson(gson.toJson(pResult.methodSaved), WsSavedPaymentMethodsData.class);
                    DIUser.get().getSavedPaymentMethods().addMethod(methodsData);

                    // The indicator stays visible when a charge will follow;
                    // processExistingPaymentMethod shows it again and hides it when done.
                    if (!mProcessPaypalPurchaseThroughExisting) {
                        DIPaymentProcessingActivity.super.hideActivityIndicator();
                        if (mPaymentFinishedListener != null)
                            mPaymentFinishedListener.onPaymentFinishedProcessing("paypal", mPurchaseAmount, mPaymentMethodOption, true);
                    }
                    else
                    {
                        // Writes into the option object the caller passed in, so the caller sees
                        // the new token as well.
                        mPaymentMethodOption.existingToken = methodsData.token;
                        // Passes the stored fields back in, so amount, option and listener stay
                        // the same for the charge.
                        processExistingPaymentMethod(mPurchaseAmount, mPaymentMethodOption, mPaymentFinishedListener);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsSavePaymentMethodResponse> call, @NonNull Throwable t) {
                DIPaymentProcessingActivity.super.hideActivityIndicator();
                onPaymentError(getString(R.string.title_save_payment_method_failed), getString(R.string.message_save_payment_method_failed), false);
                call.cancel();
            }
        });
    }
    //</editor-fold>

    //<editor-fold desc = "Braintree Listeners">
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Three cases reach this point. A purchase that does not go through an existing method
        // charges the nonce directly. A PayPal purchase through an existing method saves first and
        // then charges. A save-only request (mProcessingForPurchase false) just saves.
        if (mProcessingForPurchase && (!mProcessPaypalPurchaseThroughExisting)) {
            processNonceWithWebservice(paymentMethodNonce.getNonce());
        } else {
            savePaypalDetailWithWebservice(paymentMethodNonce.getNonce());
        }
        // Braintree has returned, so the flag raised before the request is cleared.
        mInAppSwitch = false;
    }

    @Override
    public void onCancel(int requestCode) {
        // A user cancel shows no dialog; the listener, if any, gets a plain failure.
        super.hideActivityIndicator();
        mInAppSwitch = false;
        diLogD("****** PayPal payment cancelled **********");
        if (mPaymentFinishedListener != null){
            diLogD("****** Payment Listener is valid **********");
            mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, false);
        }
        else{
            diLogD("****** Payment Listener is null **********");
        }
    }

    @Override
    public void onError(Exception error) {
        // The title depends on the flow. For example, a PayPal save has mProcessingForPurchase
        // false, so it shows the save-failure title.
        String title = getString((mProcessingForPurchase) ? R.string.title_payment_failed: R.string.title_save_payment_method_failed);
        // An ErrorWithResponse is read through getMessage; any other exception uses its localized
        // message.
        String errorMessage = error instanceof ErrorWithResponse ? ((ErrorWithResponse) error).getMessage() : error.getLocalizedMessage();
        super.hideActivityIndicator();
        onPaymentError(title, errorMessage, false);
        // The listener is told at once, even in save flows, while the dialog passes false to avoid
        // a second notification.
        if (mPaymentFinishedListener != null)
            mPaymentFinishedListener.onPaymentFinishedProcessing("", mPurchaseAmount, mPaymentMethodOption, false);
        mInAppSwitch = false;
    }
    //</editor-fold>

    //<editor-fold desc = "Analytics">
    private void analyticsCreditsPurchased() {
        // Logs a Firebase ecommerce purchase event with the amount in USD after each successful
        // charge.
        Bundle params = new Bundle();
        // mPurchaseAmount is unboxed here, so it must be non-null whenever a charge succeeds.
        params.putDouble(FirebaseAnalytics.Param.VALUE, mPurchaseAmount);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
    }
    //</editor-fold>
}
