/*
 * Collects either a phone number or an email address for requesting a verification code. The mode
 * comes from the "OTP_via" intent extra, which NewLoginEmail sets. onCreate hides the container of
 * the mode not in use and sets matching titles. It then adds a watcher that recolours the phone
 * field's border as the user types, and a send button that validates whichever field is active.
 * When that field passes, the screen starts NewVerificationCodeEntry and finishes itself, so
 * pressing back does not return here.
 */
package com.garrefen.interpret.unusedActivity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_types.DIOtpType;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.hbb20.CountryCodePicker;

public class NewGetVerificationCode extends DIActivity {
    private static final String TAG = "NewLoginPhone";
    /**
     * Once bound by registerCarrierNumberEditText, the picker's isValidFullNumber and
     * getFullNumberWithPlus combine its selected country with the phone field's text.
     */
    CountryCodePicker ccp;
    EditText etEmail;
    private AppCompatEditText edtPhoneNumber;
    private RelativeLayout rlPhoneContainer, rlEmailContainer;
    private TextView tvValidationPhoneNumber, tvTitlePhoneNumber, tvTitleLoginWithFollowingInfo;
    private Button btnSendOTP;
    /**
     * Mode string, compared case-insensitively against the text of DIOtpType.PHONE. Any other
     * value, including the email constant, selects the email layout and the email checks on
     * submit.
     */
    private String mOTPVia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_verification_code);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        edtPhoneNumber = (AppCompatEditText) findViewById(R.id.et_phone_number);
        tvValidationPhoneNumber = (TextView) findViewById(R.id.tv_validation_phone_number);
        btnSendOTP = (Button) findViewById(R.id.btn_next);
        rlPhoneContainer = (RelativeLayout) findViewById(R.id.rl_counutry_container);
        rlEmailContainer = (RelativeLayout) findViewById(R.id.rl_email_container);
        tvTitlePhoneNumber = (TextView) findViewById(R.id.tv_title_phone_number_text);
        etEmail = (EditText) findViewById(R.id.et_email);
        tvTitleLoginWithFollowingInfo = (TextView) findViewById(R.id.tv_title_login_with_following_info);

        // Any exception while reading the extra or setting the titles is printed, and onCreate
        // goes on to bind the picker and install the listeners.
        try {

            // With no extras getExtras() returns null; the phone mode is used in that case.
            Bundle extras = getIntent().getExtras();
            mOTPVia = extras != null ? extras.getString("OTP_via", "" + DIOtpType.PHONE) : "" + DIOtpType.PHONE;
            if (mOTPVia.equalsIgnoreCase("" + DIOtpType.PHONE)) {

                // INVISIBLE rather than GONE keeps the hidden container's space in the layout, so
                // the visible one does not shift position.
                rlEmailContainer.setVisibility(View.INVISIBLE);
                tvTitlePhoneNumber.setText(getString(R.string.title_phone_number_text));
                tvTitleLoginWithFollowingInfo.setText(getString(R.string.title_to_change_pasword_phone));

            } else {
                rlPhoneContainer.setVisibility(View.INVISIBLE);
                tvTitlePhoneNumber.setText(getString(R.string.title_email_address));
                tvTitleLoginWithFollowingInfo.setText(getString(R.string.title_to_change_pasword_email));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding ties the picker to the phone field, so the validity checks and
        // getFullNumberWithPlus below read the typed digits.
        ccp.registerCarrierNumberEditText(edtPhoneNumber);

        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // There are three border states. Empty text hides the message and gives a grey
                // border. A number the picker accepts gives a blue border. Anything else shows the
                // invalid-number message with a red border. Clearing the field after an error
                // therefore returns it to the neutral grey state.
                if (s.length() == 0) {
                    tvValidationPhoneNumber.setVisibility(View.GONE);
                    rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                } else {
                    if (ccp.isValidFullNumber() && s.length() != 0) {
                        tvValidationPhoneNumber.setVisibility(View.GONE);
                        rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                    } else {
                        tvValidationPhoneNumber.setVisibility(View.VISIBLE);
                        tvValidationPhoneNumber.setText(R.string.title_invalid_phone_number);
                        rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    }
                }
                getFormattedFullNumber(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btnSendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mOTPVia is set in onCreate, defaulting to the phone mode when the extra is missing.
                if (mOTPVia.equalsIgnoreCase("" + DIOtpType.PHONE)) {
                    // In phone mode, submit checks only that the field is non-empty; the watcher
                    // above is where the picker's validity test shows its result.
                    if (TextUtils.isEmpty(edtPhoneNumber.getText().toString())) {
                        tvValidationPhoneNumber.setVisibility(View.VISIBLE);
                        tvValidationPhoneNumber.setText(R.string.title_invalid_phone_number);
                        rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);

                    } else {

                        startActivity(new Intent(NewGetVerificationCode.this, NewVerificationCodeEntry.class));
                        finish();
                    }
                } else {

                    // In email mode, empty input and a failed Patterns.EMAIL_ADDRESS match each
                    // show their own message in the shared validation text view and turn the email
                    // border red. Only a matching address moves on to the code entry screen.
                    if (TextUtils.isEmpty(etEmail.getText().toString())) {
                        tvValidationPhoneNumber.setVisibility(View.VISIBLE);
                        tvValidationPhoneNumber.setText(R.string.title_email_required);
                        rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
                        tvValidationPhoneNumber.setVisibility(View.VISIBLE);
                        tvValidationPhoneNumber.setText(R.string.title_invalid_email);
                        rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    } else {

                        startActivity(new Intent(NewGetVerificationCode.this, NewVerificationCodeEntry.class));
                        finish();
                    }

                }
            }
        });


    }


    /**
     * Takes the picker's full number with a leading plus and formats it with PhoneNumberUtils. On
     * Lollipop and later it uses the two-argument form, with the picker's default country code as
     * the second argument; earlier versions use the one-argument form. The two-argument call can
     * return null for a number it cannot format. When the phone field is null it logs a warning
     * and returns an empty string.
     */
    public String getFormattedFullNumber(CharSequence formattedSoFar) {

        String fullNumber = "";
        if (edtPhoneNumber != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fullNumber = PhoneNumberUtils.formatNumber(ccp.getFullNumberWithPlus(), ccp.getDefaultCountryCode());

            } else {
                fullNumber = PhoneNumberUtils.formatNumber(ccp.getFullNumberWithPlus());

            }

        } else {
            Log.w(TAG, "EditText for carrier number is not registered. Register it using registerCarrierNumberEditText() before getFullNumber() or setFullNumber().");
        }
        return fullNumber;
    }
}
