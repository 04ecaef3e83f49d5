/*
 * Collects card details on the shared pay-with-card layout and saves them as a card for the
 * current user. initComponents hides the parts used only for paying, turns the pay button into a
 * save button and wires live border feedback onto the card, expiry and CVV fields. Pressing the
 * button passes the field values through isValidPaymentInfo, wraps them in a NewPaymentOrOld and
 * sends them with Retrofit. On a successful response the card is stored on DIUser and the screen
 * closes; any failure shows a dialog and keeps the screen open for another try.
 */
package com.garrefen.interpret.activities;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_classes.NewPaymentOrOld;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.DIActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveWithCardActivity extends DIActivity {

    /**
     * The three card-form fields are read both by the text and focus listeners and by
     * validateDataEntryAndProceed when the button is pressed.
     */
    private ExpirationDateEditText etExpirationDate;
    private CvvEditText etCvv;
    private CardEditText etCardNumber;

    AppCompatEditText mCardholderName;

    /**
     * The expiry and CVV fields share this one bordered container, so whichever of their watchers
     * fired last decides whether it shows red or blue.
     */
    private ConstraintLayout clExpirationDateCVV;
    Toolbar toolbar;
    private LinearLayout ditoolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout is shared with the paying flow, which is why initComponents hides its amount,
        // connection and save-card views.
        setContentView(R.layout.fragment_pay_with_card);
        initComponents();
        updateStatusBarColor();
    }

    public void updateStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// Lollipop
            Window window = getWindow();

            // Without this flag the window does not draw the system bar background, and the colour
            // set below would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(R.color.tootlbar));
        }
    }

    @Override
    protected void initComponents() {
        // The base setup runs first, then the toolbar, then the views are hidden, so every
        // findViewById here needs the ids to exist in this layout.
        super.initComponents();
        initToolbar();
        //-. Hide the amount to pay header:
        final LinearLayout llPurchaseAmountContainer = findViewById(R.id.llPurchaseAmountContainer);
        llPurchaseAmountContainer.setVisibility(View.GONE);
        //-. Hide the no connection warning view
        final FrameLayout noInternetWarningContainer = findViewById(R.id.noInternetWarningContainer);
        noInternetWarningContainer.setVisibility(View.GONE);
        //-. Hide the amount to pay info
        final LinearLayout totalLayout = findViewById(R.id.total_ll);
        totalLayout.setVisibility(View.GONE);
        //-. Hide the save card option - because this is a save card activity!
        final CheckBox cbSaveCardCheckbox = findViewById(R.id.cbSaveCardCheckbox);
        cbSaveCardCheckbox.setVisibility(View.GONE);
        initDataEntryFields();
        final Button payButton = findViewById(R.id.buttonPayNow);
        payButton.setText("" + getString(R.string.title_save_card));
        // Nothing is sent unless validateDataEntryAndProceed finds the entered data valid; the
        // keyboard is closed first.
        payButton.setOnClickListener(view -> {
            dismissKeyboard();
            validateDataEntryAndProceed();
        });
    }

    private void initDataEntryFields() {
        mCardholderName = findViewById(R.id.etCardholder);
        // The cardholder name is filled in from the signed-in user but can still be edited.
        mCardholderName.setText(DIUser.get().getName());

        etCardNumber = findViewById(R.id.etCardNumber);
        etCardNumber.setMask(true);
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field counts as not wrong here, so clearing the number puts the border
                // back to blue; only a non-empty invalid number turns it red.
                if (!etCardNumber.isValid() && s.length() > 0) {
                    etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Unlike the text watcher, this also marks an empty field red, but only when focus
                // leaves an invalid number; gaining focus changes nothing.
                if (!etCardNumber.isValid()) {

                    if (!hasFocus) {
                        etCardNumber.validate();
                        etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    }
                }
            }
        });
        clExpirationDateCVV = findViewById(R.id.clExpirationDateCVV);

        etExpirationDate = findViewById(R.id.etExpirationDate);
        etExpirationDate.useDialogForExpirationDateEntry(this, true);
        etExpirationDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The CVV field is told the current card type on each expiry change; etCvv is
                // assigned further down in this method, which runs before the user can type.
                etCvv.setCardType(etCardNumber.getCardType());
                if (!etExpirationDate.isValid() && s.length() > 0) {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {

                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etCvv = findViewById(R.id.etCVV);
        etCvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This writes to the same container as the expiry watcher, so a valid CVV can turn
                // the border blue even while the expiry date is invalid.
                if (!etCvv.isValid() && s.length() > 0) {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void validateDataEntryAndProceed() {
        // The same values are read again from the fields for the save request, and the card type
        // from the number field is passed on as the brand string.
        if (isValidPaymentInfo(
                mCardholderName.getText().toString(),
                etCardNumber.getText().toString(),
                etExpirationDate.getMonth(),
                etExpirationDate.getYear(),
                etCvv.getText().toString())) {

            //-. proceed
            onSaveCardRequested(
                    mCardholderName.getText().toString(),
                    etCardNumber.getText().toString(),
                    etExpirationDate.getMonth(),
                    etExpirationDate.getYear(),
                    etCvv.getText().toString(),
                    etCardNumber.getCardType().toString());
        }
    }

    private void initToolbar() {
        ditoolbar = findViewById(R.id.ditoolbar);
        ditoolbar.setVisibility(View.VISIBLE);
        //-. toolbar on custom view
        toolbar = findViewById(R.id.toolbar);
        // The toolbar uses the same colour resource as the status bar so the two match.
        toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setTextColor(getResources().getColor(R.color.diBlack));
        title.setText(getString(R.string.title_credit_card));
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Going back only finishes the activity; nothing entered is kept.
        toolbar.setNavigationOnClickListener((view) -> {
            finish();
        });
    }

    /**
     * Builds the card object that is both sent to the server and, on success, stored on the user;
     * cardholderName is accepted but not put on it.
     */
    public void onSaveCardRequested(String cardholderName, String number, String expirationMonth, String expirationYear, String CVV, String brand) {

        NewPaymentOrOld newCard = new NewPaymentOrOld();
        newCard.cardNumber = number;
        newCard.expiryMM = expirationMonth;
        newCard.expiryYY = expirationYear;
        newCard.cvv = CVV;
        newCard.cardType = brand;
        newCard.isTokenOrNewCard = true;
        saveCardInfo(newCard);
    }

    private void saveCardInfo(NewPaymentOrOld cardToken) {

        // The indicator is shown before the call, and both onResponse and onFailure hide it first,
        // so it never stays up after the request ends.
        showActivityIndicator(getString(R.string.saving_card));
        // The request carries number, expiry month and year, CVV and the user id; the card type
        // stays only on the local object.
        Call<WsBasicResponse> saveCardCall = DIServiceGenerator.createService(DIServiceInterface.class).doSaveCreditCard(
                cardToken.cardNumber,
                cardToken.expiryMM,
                cardToken.expiryYY,
                cardToken.cvv,
                DIUser.get().getUserId());
        saveCardCall.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {

                hideActivityIndicator();
                WsBasicResponse basicResponse = response.body();
                // A missing body, as Retrofit gives for an unsuccessful HTTP response, is shown
                // with the generic failure text.
                if (basicResponse == null) {
                    singleActionAlertDialog(
                            getString(R.string.title_save_payment_method_failed),
                            getString(R.string.message_save_payment_method_failed),
                            getString(R.string.dialog_button_ok));
                } else if (!basicResponse.status) {
                    // The server answered but reported failure, so its own message is shown
                    // instead of the generic one.
                    singleActionAlertDialog(
                            getString(R.string.title_save_payment_method_failed),
                            basicResponse.message,
                            getString(R.string.dialog_button_ok));
                } else {

                    // Only this success path stores the card and closes the screen; every other
                    // outcome leaves the user here to retry.
                    DIUser.get().setToken(SaveWithCardActivity.this, cardToken);
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {

                hideActivityIndicator();
                singleActionAlertDialog(
                        getString(R.string.title_save_payment_method_failed),
                        getString(R.string.message_save_payment_method_failed),
                        getString(R.string.dialog_button_ok));
                // After the failure dialog the call is cancelled as well.
                call.cancel();
            }
        });
    }
}
