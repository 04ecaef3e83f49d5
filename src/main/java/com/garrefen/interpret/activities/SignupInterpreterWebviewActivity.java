package com.garrefen.interpret.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * Interpreter sign-up page in a WebView, opened from the sign-up choice sheet of Landing and Login.
 * The toolbar's back arrow closes the screen; the back key first steps back inside the page.
 */
public class SignupInterpreterWebviewActivity extends DIActivity {

    /**
     * The code names no address for the interpreter sign-up page, so a blank page is loaded until
     * one is given.
     */
    private static final String SIGNUP_INTERPRETER_URL = "about:blank";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_interpreter_webview);

        initToolbar("Sign up as an interpreter");
        initComponents();

        mWebView = findViewById(R.id.webview);
        // The sign-up form is a web form that may need script.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside this screen instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(SIGNUP_INTERPRETER_URL);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
