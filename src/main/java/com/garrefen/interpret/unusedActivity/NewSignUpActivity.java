/*
 * Phone-number sign-up screen. A CountryCodePicker is tied to the number field, a TextWatcher
 * checks the full number again on every edit and changes the colour of the country container's
 * border, and the Next button moves on to NewVerificationCodeEntry. The validation state lives
 * only in the views' visibility and backgrounds, and no number is stored on the activity.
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
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.hbb20.CountryCodePicker;

/**
 * Sign Up Activity
 */
public class NewSignUpActivity extends DIActivity {

    /**
     * Log tag for the warning in getFormattedFullNumber.
     */
    private static final String TAG = "NewSignUpActivity";

    CountryCodePicker ccp;
    private AppCompatEditText edtPhoneNumber;
    private TextView tvValidationPhoneNumber;
    private Button btnNext;
    private RelativeLayout rlCounutryContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_signup);

        ccp = findViewById(R.id.ccp);
        edtPhoneNumber = findViewById(R.id.et_phone_number);
        tvValidationPhoneNumber = findViewById(R.id.tv_validation_phone_number);
        btnNext = findViewById(R.id.btn_next);
        rlCounutryContainer = findViewById(R.id.rl_counutry_container);

        // Registering the field lets the picker read its digits, so isValidFullNumber and
        // getFullNumberWithPlus below reflect what was typed. It is done before the watcher is
        // added.
        ccp.registerCarrierNumberEditText(edtPhoneNumber);

        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // There are three states. An empty field shows the neutral grey border with no
                // message. A number the picker accepts as a valid full number gets a blue border.
                // Anything else shows the invalid-number message with a red border.
                if (s.length() == 0) {
                    tvValidationPhoneNumber.setVisibility(View.GONE);
                    rlCounutryContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                } else if (ccp.isValidFullNumber() && s.length() != 0) {
                    tvValidationPhoneNumber.setVisibility(View.GONE);
                    rlCounutryContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                } else {
                    tvValidationPhoneNumber.setVisibility(View.VISIBLE);
                    tvValidationPhoneNumber.setText(R.string.title_invalid_phone_number);
                    rlCounutryContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                }
                getFormattedFullNumber(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click checks only whether the field is empty. An empty field gets the same
                // message and red border that the watcher uses for an invalid entry.
                if(TextUtils.isEmpty(edtPhoneNumber.getText().toString())){
                    tvValidationPhoneNumber.setVisibility(View.VISIBLE);
                    tvValidationPhoneNumber.setText(R.string.title_invalid_phone_number);
                    rlCounutryContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                }else {
                    startActivity(new Intent(NewSignUpActivity.this, NewVerificationCodeEntry.class));
                    // finish removes sign-up from the back stack, so Back from the verification
                    // screen does not return here.
                    finish();
                }
            }
        });

    }

    /**
     * Formats the picker's full number with its leading plus. On Lollipop and later the picker's
     * default country code is passed as the region argument, and older versions use the
     * one-argument formatNumber. If the field reference is not yet bound, it logs a warning and
     * returns an empty string.
     */
    public String getFormattedFullNumber(CharSequence s) {
        if (edtPhoneNumber != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return PhoneNumberUtils.formatNumber(ccp.getFullNumberWithPlus(), ccp.getDefaultCountryCode());
            } else {
                return PhoneNumberUtils.formatNumber(ccp.getFullNumberWithPlus());
            }
        } else {
            Log.w(TAG, "EditText for carrier number is not registered. Register it using registerCarrierNumberEditText() before getFullNumber() or setFullNumber().");
            return "";
        }
    }
}
