/*
 * Runs the email login form. A watcher re-checks the email as it is typed, and the eye icon
 * switches the password between masked and plain text. The login button validates both fields.
 * When they pass, a bottom sheet offers to receive the code by SMS or by email. Either choice
 * opens NewGetVerificationCode with the matching "OTP_via" extra and finishes this screen. Each
 * failed check shows a message in its field's text view and turns that field's container border
 * red.
 */
package com.garrefen.interpret.unusedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_types.DIOtpType;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewLoginEmail extends DIActivity {
    private static final String TAG = "NewLoginEmail";
    private EditText etEmail, etPassword;
    private TextView tvValidationEmail, tvValidationPassword;
    private RelativeLayout rlEmailContainer, rlPasswordContainer;
    private ImageView imPasswordEye;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvValidationEmail = (TextView) findViewById(R.id.tv_validation_email);
        tvValidationPassword = (TextView) findViewById(R.id.tv_validation_password);
        rlEmailContainer = (RelativeLayout) findViewById(R.id.rl_email_container);
        rlPasswordContainer = (RelativeLayout) findViewById(R.id.rl_password_container);
        imPasswordEye = (ImageView) findViewById(R.id.im_password_eye);
        btnLogin = (Button) findViewById(R.id.btn_login);

        // The password starts masked; the eye handler below treats a null transformation as the
        // plain-text state.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the required message and an unmatched address shows the invalid
                // message, both with a red border. A valid address only hides the message and
                // leaves the border as it was.
                if (TextUtils.isEmpty(s.toString())) {
                    tvValidationEmail.setVisibility(View.VISIBLE);
                    tvValidationEmail.setText(R.string.title_email_required);
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else if (!Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    tvValidationEmail.setVisibility(View.VISIBLE);
                    tvValidationEmail.setText(R.string.title_invalid_email);
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    tvValidationEmail.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    showActionSheet();
                }
            }
        });


        imPasswordEye.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                try {
                    // A null transformation means the password is currently shown, so this branch
                    // masks it and shows the open eye. Otherwise it unmasks the password and shows
                    // the closed eye. Starting from the masked state set in onCreate, the first
                    // tap reveals the password.
                    if (etPassword.getTransformationMethod() == null) {
                        etPassword.setTransformationMethod(new PasswordTransformationMethod());
                        imPasswordEye.setImageResource(R.drawable.ic_eye);
                    } else {
                        etPassword.setTransformationMethod(null);
                        imPasswordEye.setImageResource(R.drawable.ic_eye_closed);
                    }
                    // keep the cursor at the end of the password
                    etPassword.setSelection(etPassword.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }


    private boolean isValid() {

        tvValidationEmail.setVisibility(View.GONE);
        tvValidationPassword.setVisibility(View.GONE);

        if (TextUtils.isEmpty(etEmail.getText().toString())) {
            tvValidationEmail.setVisibility(View.VISIBLE);
            tvValidationEmail.setText(R.string.title_email_required);
            rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
            tvValidationEmail.setVisibility(View.VISIBLE);
            tvValidationEmail.setText(R.string.title_invalid_email);
            rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
            return false;
        } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            tvValidationPassword.setVisibility(View.VISIBLE);
            tvValidationPassword.setText(R.string.title_password_required);
            rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        } else if (!checkValidPassword(etPassword.getText().toString())) {
            tvValidationPassword.setVisibility(View.VISIBLE);
            tvValidationPassword.setText(R.string.title_wrong_password);
            rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        } else {
            return true;
        }


        return false;
    }

    /**
     * Matches only when the whole string has at least six characters, each taken from the
     * character class. The pattern is compiled again on every call. Example: "abc12!" matches,
     * while "abc" fails on length.
     */
    private boolean checkValidPassword(String password) {
        Pattern pattern;
        Matcher matcher;
        String PASSWORD_PATTERN = "^[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`’]{6,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();

    }

    /**
     * Inflates the action sheet into a BottomSheetDialog and shows it. The view ids are looked up
     * on the dialog, so they resolve inside the sheet. Clearing the background of the dialog's
     * design_bottom_sheet container lets the inflated layout's own background show through.
     */
    private void showActionSheet() {

        View view = getLayoutInflater().inflate(R.layout.action_sheet_login_with, null);
        BottomSheetDialog bottomDialog = new BottomSheetDialog(this);
        bottomDialog.setContentView(view);
        bottomDialog.show();
        FrameLayout bottomSheet = bottomDialog.findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackground(null);


        TextView tvTitlePhoneNumber = (TextView) bottomDialog.findViewById(R.id.tv_title_phone_number_text);
        TextView tvTitleEmail = (TextView) bottomDialog.findViewById(R.id.tv_title_email);
        TextView tvTitleMakeIt = (TextView) bottomDialog.findViewById(R.id.tv_title_make_it);

        tvTitleEmail.setText(getString(R.string.title_via_email));
        tvTitlePhoneNumber.setText(getString(R.string.title_via_sms));
        tvTitleMakeIt.setText(getString(R.string.title_receive_otp));

        tvTitlePhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                // Each choice passes the mode as the text of a DIOtpType constant, which the next
                // screen compares case-insensitively. Finishing removes this screen from the back
                // stack.
                startActivity(new Intent(NewLoginEmail.this, NewGetVerificationCode.class).putExtra("OTP_via", "" + DIOtpType.PHONE));
                finish();
            }
        });


        tvTitleEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewLoginEmail.this, NewGetVerificationCode.class).putExtra("OTP_via", "" + DIOtpType.EMAIL));
                finish();
                bottomDialog.dismiss();
            }
        });
    }

}
