package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * Change-passcode form: the current passcode must match the user's and the new one must be four
 * digits. Like the other screens of this package it sends nothing; a valid form closes the
 * screen.
 */
public class NewChangePassCodeActivity extends DIActivity {
    private EditText etCurrentPasscode, etNewPasscode;
    private TextView tvValidationPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_change_passcode);
        initToolbar(getString(R.string.title_change_passcode));

        etCurrentPasscode = findViewById(R.id.et_current_passcode);
        etNewPasscode = findViewById(R.id.et_new_passcode);
        tvValidationPasscode = findViewById(R.id.tv_validation_passcode);
        Button btnSave = findViewById(R.id.btn_save);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String current = etCurrentPasscode.getText().toString();
                String newPasscode = etNewPasscode.getText().toString();
                if (!current.equals(DIUser.get().getPasscode())) {
                    showError("The current passcode is not correct.");
                } else if (!newPasscode.matches("[0-9]{4}")) {
                    showError("The new passcode must be 4 digits.");
                } else {
                    finish();
                }
            }
        });
    }

    private void showError(String message) {
        tvValidationPasscode.setVisibility(View.VISIBLE);
        tvValidationPasscode.setText(message);
    }
}
