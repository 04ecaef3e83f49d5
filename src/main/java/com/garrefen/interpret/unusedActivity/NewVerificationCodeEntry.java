package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * Verification code entry, opened from NewGetVerificationCode, NewSignUpActivity and NewLoginPhone, which nothing reachable from the app's start opens. It holds what its callers need: the
 * screen and its title.
 */
public class NewVerificationCodeEntry extends DIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_verification_code_entry);
        // The title is a literal, not a string resource, so it reads the same in every locale.
        initToolbar("Verification code");
    }
}
