package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.regex.Pattern;

/**
 * Change-password form with the checks of NewResetPassword (required, six or more allowed
 * characters). Like the other screens of this package it sends nothing; a valid form closes the
 * screen.
 */
public class NewChangePassword extends DIActivity {
    private static final Pattern PASSWORD_PATTERN =
            Pattern.compile("^[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`’]{6,}$");

    private EditText etPassword, etNewPassword;
    private TextView tvValidationPassword, tvValidationNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_change_password);
        initToolbar(getString(R.string.title_settings_password));

        etPassword = findViewById(R.id.et_password);
        etNewPassword = findViewById(R.id.et_new_password);
        tvValidationPassword = findViewById(R.id.tv_validation_password);
        tvValidationNewPassword = findViewById(R.id.tv_validation_new_password);
        Button btnChangePassword = findViewById(R.id.btn_change_password);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvValidationPassword.setVisibility(View.GONE);
                tvValidationNewPassword.setVisibility(View.GONE);
                // Stops at the first failing field, so one error shows at a time.
                if (isValid(etPassword, tvValidationPassword) && isValid(etNewPassword, tvValidationNewPassword)) {
                    finish();
                }
            }
        });
    }

    /** Shows the field's error and returns false when it is empty or not a valid password. */
    private boolean isValid(EditText field, TextView validation) {
        String password = field.getText().toString();
        if (TextUtils.isEmpty(password)) {
            validation.setVisibility(View.VISIBLE);
            validation.setText(R.string.title_password_required);
            return false;
        } else if (!PASSWORD_PATTERN.matcher(password).matches()) {
            validation.setVisibility(View.VISIBLE);
            validation.setText(R.string.title_wrong_password);
            return false;
        }
        return true;
    }
}
