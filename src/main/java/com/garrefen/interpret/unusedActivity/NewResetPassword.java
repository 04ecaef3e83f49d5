/*
 * Lets the user enter two passwords and confirm a reset. onCreate binds the fields, masks both and
 * wires three click handlers. The reset button calls isValid, which checks the new-password field
 * before the other field. If a check fails, isValid shows a message under that field and returns
 * false. Only when every check passes does the button open a success dialog; its close button
 * dismisses the dialog and starts NewSignUpActivity. Each eye icon toggles masking for its own
 * field.
 */
package com.garrefen.interpret.unusedActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewResetPassword extends DIActivity {
    private EditText etNewPassword, etPassword;
    private Button btnResetPassword;
    private TextView tvValidationNewPassword, tvValidationPassword;
    private RelativeLayout rlNewPasswordContainer, rlPasswordContainer;
    private ImageView imPasswordEye, imNewPasswordEye;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reset_password);

        etNewPassword = findViewById(R.id.et_new_password);
        etPassword = findViewById(R.id.et_password);

        tvValidationNewPassword = findViewById(R.id.tv_validation_new_password);
        tvValidationPassword = findViewById(R.id.tv_validation_password);

        rlNewPasswordContainer = findViewById(R.id.rl_new_password_container);
        rlPasswordContainer = findViewById(R.id.rl_password_container);

        imPasswordEye = findViewById(R.id.im_password_eye);
        imNewPasswordEye = findViewById(R.id.im_new_password_eye);

        btnResetPassword = findViewById(R.id.btn_reset_password);

        // Both fields start masked. The eye handlers treat a null transformation method as the
        // unmasked state, so these calls set the state those handlers test against.
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etNewPassword.setTransformationMethod(new PasswordTransformationMethod());

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValid stops at the first failure, so at most one field shows an error per tap.
                if (isValid()) {
                    final Dialog dialog = new Dialog(NewResetPassword.this);
                    dialog.setContentView(R.layout.dialog_verified);
                    // The transparent window background lets the dialog layout's own shape replace
                    // the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    TextView titleCongraulations = dialog.findViewById(R.id.title_congraulations);
                    TextView tvTitleCodeSuccessfullyVerified;
                    tvTitleCodeSuccessfullyVerified = dialog.findViewById(R.id.tv_title_code_successfully_verified);
                    // The shared success layout's message is replaced with the password-changed
                    // text.
                    tvTitleCodeSuccessfullyVerified.setText(getString(R.string.title_password_has_changed_sucessfully));

                    dialog.show();
                    Button btnClose = dialog.findViewById(R.id.btn_close);
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // The dialog is dismissed before the next activity starts. This
                            // activity is not finished, so going back returns here.
                            startActivity(new Intent(NewResetPassword.this, NewSignUpActivity.class));

                        }
                    });

                    dialog.show();
                }
            }
        });
        imPasswordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null transformation method means the text is shown plain. A tap then masks
                    // it and sets the open-eye icon; otherwise the tap unmasks it and sets the
                    // closed-eye icon.
                    if (etPassword.getTransformationMethod() == null) {
                        etPassword.setTransformationMethod(new PasswordTransformationMethod());
                        imPasswordEye.setImageResource(R.drawable.ic_eye);
                    } else {
                        etPassword.setTransformationMethod(null);
                        imPasswordEye.setImageResource(R.drawable.ic_eye_closed);
                    }
                    // Changing the transformation method can move the cursor, so the cursor is put
                    // back at the end of the text.
                    etPassword.setSelection(etPassword.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        imNewPasswordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Same toggle as the other eye icon, applied to the new-password field and its
                    // own icon.
                    if (etNewPassword.getTransformationMethod() == null) {
                        etNewPassword.setTransformationMethod(new PasswordTransformationMethod());
                        imNewPasswordEye.setImageResource(R.drawable.ic_eye);
                    } else {
                        etNewPassword.setTransformationMethod(null);
                        imNewPasswordEye.setImageResource(R.drawable.ic_eye_closed);
                    }
                    etNewPassword.setSelection(etNewPassword.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private boolean isValid() {
        // Both messages are hidden first, so an error left from an earlier tap disappears once
        // that field passes.
        tvValidationNewPassword.setVisibility(View.GONE);
        tvValidationPassword.setVisibility(View.GONE);

        // Checks run in order: empty new password, invalid new password, empty other password,
        // invalid other password. The first check that fails shows its message, gives that field's
        // container a red border and returns false.
        if (TextUtils.isEmpty(etNewPassword.getText().toString())) {
            tvValidationNewPassword.setVisibility(View.VISIBLE);
            tvValidationNewPassword.setText(R.string.title_password_required);
            rlNewPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
            return false;
        } else if (!checkValidPassword(etNewPassword.getText().toString())) {
            tvValidationNewPassword.setVisibility(View.VISIBLE);
            tvValidationNewPassword.setText(R.string.title_wrong_password);
            rlNewPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
            return false;
        }
        else if (TextUtils.isEmpty(etPassword.getText().toString())) {
            tvValidationPassword.setVisibility(View.VISIBLE);
            tvValidationPassword.setText(R.string.title_password_required);
            rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
            return false;
        } else if (!checkValidPassword(etPassword.getText().toString())) {
            tvValidationPassword.setVisibility(View.VISIBLE);
            tvValidationPassword.setText(R.string.title_wrong_password);
            rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
            return false;
        }


        return true;
    }

    /**
     * Returns true only if the whole string is at least six characters long and every character is
     * in the pattern's character class. matches() tests the entire input, so "abc123" passes and
     * the five-character "abc12" fails. The pattern is compiled anew on each call.
     */
    private boolean checkValidPassword(final String fPassword) {
        String PASSWORD_PATTERN =
                "^[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`’]{6,}$";

        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);

        Matcher matcher = pattern.matcher(fPassword);

        return matcher.matches();
    }
}
