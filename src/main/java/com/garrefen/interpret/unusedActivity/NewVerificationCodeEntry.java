package com.garrefen.interpret.unusedActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * Code entry after a code was requested by phone or e-mail. A five-digit code leads on to
 * NewResetPassword, as the code entry of VerifyCodeFragment does; the code is not checked
 * against a server.
 */
public class NewVerificationCodeEntry extends DIActivity {
    private static final int CODE_LENGTH = 5;

    private EditText etVerificationCode;
    private TextView tvValidationCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_verification_code_entry);
        initToolbar("Verification code");

        etVerificationCode = findViewById(R.id.et_verification_code);
        tvValidationCode = findViewById(R.id.tv_validation_code);
        Button btnVerify = findViewById(R.id.btn_verify);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etVerificationCode.getText().toString();
                if (code.length() != CODE_LENGTH || !code.matches("[0-9]+")) {
                    tvValidationCode.setVisibility(View.VISIBLE);
                    tvValidationCode.setText("Please enter the 5-digit code.");
                } else {
                    tvValidationCode.setVisibility(View.GONE);
                    startActivity(new Intent(NewVerificationCodeEntry.this, NewResetPassword.class));
                    finish();
                }
            }
        });
    }
}
