package com.garrefen.interpret.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.fragments.FrequentlyUsedLanguagesFragment;
import com.garrefen.interpret.fragments.PrivacyTermsFragment;
import com.garrefen.interpret.fragments.SignupFragment;
import com.garrefen.interpret.fragments.VerifyCodeFragment;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

public class SignupActivity extends DIActivity
implements
        PrivacyTermsFragment.OnPrivacyTermsInteractionListener,
        SignupFragment.OnSignupInteractionListener,
        FrequentlyUsedLanguagesFragment.OnFrequentUsedLanguagesInteractionListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCurrentAppVersion();
    }

    @Override
    public void finish() {
        // The slide animation is applied only when finishing follows a back press; other finishes
        // use the default transition.
        super.finish();
        // mBackPressed is a field of the parent class, and it controls which exit animation is
        // used.
        if (mBackPressed) {
            overridePendingTransition(R.anim.slide_in_left_50, R.anim.slide_out_right_100);
        }
    }

    /**
     * Setup UI components
     */
    @Override
    protected void initComponents() {
        super.initComponents();

        //Show first fragment, unless one was restored with the activity
        if (getSupportFragmentManager().findFragmentById(R.id.flFragmentContainer) == null) {
            showSignupFragment();
        }
    }

    /**
     * Display signup fragment in container
     */
    private void showSignupFragment() {
        //Signup Fragment
        FragmentManager fm = getSupportFragmentManager();
        SignupFragment signupFragment = SignupFragment.newInstance();
        // The signup and verify screens replace each other without using the back stack, so back
        // from verify does not return to the signup form.
        fm.beginTransaction()
                .replace(R.id.flFragmentContainer, signupFragment, "tagFragSignup")
                .commit();
    }

    /**
     * Display the verification code fragment
     */
    private void showVerifyFragment() {
        FragmentManager fm = getSupportFragmentManager();
        VerifyCodeFragment verifyCodeFragment = VerifyCodeFragment.newInstance();
        fm.beginTransaction()
                .replace(R.id.flFragmentContainer, verifyCodeFragment, "tagFragVerify")
                .commit();
    }

    /**
     * Show terms of use
     */
    private void showTermsOfUse() {
        FragmentManager fm = getSupportFragmentManager();
        PrivacyTermsFragment termsOfUseFragment =
                PrivacyTermsFragment.newInstance(true, "terms_of_service");

        // Terms and privacy screens reuse the same fragment type and differ only in the key
        // string; each is added to the back stack so back returns to signup.
        fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_100, // enter
                        R.anim.slide_out_left_100,  // exit
                        R.anim.slide_in_left_100,   // popEnter,
                        R.anim.slide_out_right_100  // popExit
                )
                .replace(R.id.flFragmentContainer, termsOfUseFragment, "tagFragTermsOfUse")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Show privacy policy
     */
    private void showPrivacyPolicy() {
        FragmentManager fm = getSupportFragmentManager();
        PrivacyTermsFragment privacyPolicyFragment =
                PrivacyTermsFragment.newInstance(true, "privacy_policy");

        fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_100, // enter
                        R.anim.slide_out_left_100,  // exit
                        R.anim.slide_in_left_100,   // popEnter,
                        R.anim.slide_out_right_100  // popExit
                )
                .replace(R.id.flFragmentContainer, privacyPolicyFragment, "tagFragPrivacyPolicy")
                .addToBackStack(null)
                .commit();
    }
    /**
     * Show Frequently used languages
     */
    private void showFrequentlyUsedLanguages(ArrayList<String> selectedLanguages) {
        FragmentManager fm = getSupportFragmentManager();
        FrequentlyUsedLanguagesFragment fragment =
              FrequentlyUsedLanguagesFragment.newInstance(selectedLanguages);

        fm.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right_100, // enter
                        R.anim.slide_out_left_100,  // exit
                        R.anim.slide_in_left_100,   // popEnter,
                        R.anim.slide_out_right_100  // popExit
                )
                .replace(R.id.flFragmentContainer, fragment, "tagFragFrequentlyUsedLanguages")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Handling toolbar back button press
     */
    @Override
    public void onToolbarBackButtonPressed() {
        onBackPressed();
    }
    /**
     * Done button pressed in frequently used languages page, pass the selection to the signup fragment
     */
    @Override
    public void onToolbarDoneButtonPressed(ArrayList<String> selectedLanguages) {
        // Popping first restores the signup fragment from the back stack; the lookup below then
        // finds it by tag and passes it the selection.
        onBackPressed();
        // Null if the signup fragment is not attached; in that case the selection is dropped.
        SignupFragment signupFragment = (SignupFragment) getSupportFragmentManager().findFragmentByTag("tagFragSignup");
        if (signupFragment != null) {
            signupFragment.setFrequentlyUsedLanguages(selectedLanguages);
        }

    }

    /**
     * Display verify code input fragment
     */
    @Override
    public void onShowVerifyScreen() {
        showVerifyFragment();
    }

    /**
     * User requested to return to login page
     */
    @Override
    public void onLoginRequested() {
        // Both outcomes go back to the landing activity through result codes: the login request
        // here, and signup success below.
        returnWithResult(LandingActivity.RESULT_CODE_LOGIN_REQUESTED);
    }

    /**
     * User has requested to visit the privacy policy
     */
    @Override
    public void onPrivacyPolicyRequested() {
        showPrivacyPolicy();
    }

    /**
     * User has requested to visit the terms of use page
     */
    @Override
    public void onTermsOfUseRequested() {
        showTermsOfUse();
    }


    /**
     * Signup is complete, indicate to landing activity
     */
    @Override
    public void onSignupCompleted() {
        returnWithResult(LandingActivity.RESULT_CODE_SIGNUP_SUCCESS);
    }

    /**
     * Show the language options to choose user frequently used languages in signup.
     * @param selectedLanguages languages already selected
     */
    @Override
    public void onFrequentlyUsedLanguagesRequested(ArrayList<String> selectedLanguages) {
        showFrequentlyUsedLanguages(selectedLanguages);
    }

}
