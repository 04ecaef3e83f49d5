package com.garrefen.interpret.activities;

import android.os.Bundle;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * Interpreter sign-up, opened from the sign-up choice sheets of Landing and Login, which nothing reachable from the app's start opens. It holds what its callers need: the
 * screen and its title.
 */
public class SignupInterpreterWebviewActivity extends DIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_interpreter_webview);
        // The title is a literal rather than a string resource, so it is not translated.
        initToolbar("Sign up as an interpreter");
    }
}
