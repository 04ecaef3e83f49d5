/*
 * Drives a sign-up form. The form collects first and last name, company, email, a phone number
 * entered through a country-code picker, a password with its confirmation, and a list of
 * frequently used languages supplied by the host, then posts them to a sign-up web service. Text
 * watchers and focus listeners recolour each field's container border as the user types: grey when
 * idle, blue when active or valid, red when invalid. A full validation pass runs only when
 * Continue is pressed. Navigation and language selection are handed to the host activity through
 * OnSignupInteractionListener. After a successful sign-up, a dialog offers to finish or to resend
 * the verification email, and a successful resend reuses the same dialog in its resent mode.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the shared OnFocusChangeListener for most text fields, dispatching on the view id
 * in onFocusChange.
 */
public class SignupFragment extends DIFragment implements View.OnFocusChangeListener {
    private static final String TAG = "SignupFragment";

    private AppCompatEditText mEtFirstName;
    private AppCompatEditText mEtLastName;
    private AppCompatEditText mEtEmail;
    private AppCompatEditText mEtPhoneNumber;
    private AppCompatEditText mEtPassword;
    private AppCompatEditText mEtConfirmPassword;
    private AppCompatEditText mEtCompanyName;
    private CountryCodePicker ccp;

    private TextView tvValidationPassword;
    private TextView tvValidationConfirmPassword;
    private TextView tvValidationEmail;

    private RelativeLayout rlPhoneContainer;
    private RelativeLayout rlFirstnameContainer;
    private RelativeLayout rlLastnameContainer;
    private RelativeLayout rlCompanyContainer;
    private RelativeLayout rlEmailContainer;
    private RelativeLayout rlPasswordContainer;
    private RelativeLayout rlConfirmPasswordContainer;

    private ImageView imPasswordEye;
    private ImageView imPasswordEyeConfirm;

    private Button btnContinue;

    /**
     * Set in onAttach and cleared in onDetach; the network callbacks test it for null to tell
     * whether the fragment is still attached before showing anything.
     */
    private OnSignupInteractionListener mListener;
    private TextView mShowHidePassword;
    /**
     * Visibility flags for the two password fields, where false means masked; each eye-icon tap
     * flips the matching flag.
     */
    private Boolean mShowingPassword = false;
    private Boolean mShowingPasswordC = false;
    private TextView mLanguageList;
    private LinearLayout mLanguageListContainer;

    /**
     * Starts empty, so the language label shows its prompt until setFrequentlyUsedLanguages
     * supplies a list; the same list is validated and sent with the sign-up request.
     */
    private ArrayList<String> mFrequentlyUsedLanguages = new ArrayList<>();
    boolean isPasswordOrConfirmPass = false;

    public SignupFragment() {
    }

    public static SignupFragment newInstance() {

        return new SignupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedState) {

        // Views are looked up and wired in initComponents right after inflation, so the view
        // fields are set before onResume calls fieldsReset on them.
        View view = inflater.inflate(R.layout.activity_new_signup, container, false);

        initComponents(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here at attach time means later mListener calls can rely on a host that
        // implements the interface, as long as the fragment stays attached.
        if (context instanceof OnSignupInteractionListener) {

            mListener = (OnSignupInteractionListener)context;
        } else {

            throw new RuntimeException(context.toString()+" must implement OnSignupInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that asynchronous web-service callbacks arriving after detachment see null
        // and skip their dialogs.
        mListener = null;
    }

    @Override
    protected void initComponents(View container) {
        super.initComponents(container);

        // The toolbar's back button, like every other navigation control here, is routed through
        // mListener.
        initToolbar(container);

        // get views
        ccp = container.findViewById(R.id.ccp);
        mEtFirstName = container.findViewById(R.id.etFirstName);
        mEtLastName = container.findViewById(R.id.etLastName);
        mEtPhoneNumber = container.findViewById(R.id.etPhoneNumber);
        mEtCompanyName = container.findViewById(R.id.etCompanyName);
        mEtEmail = container.findViewById(R.id.etEmail);
        mEtPassword = container.findViewById(R.id.etPassword);
        mEtConfirmPassword = container.findViewById(R.id.etCPassword);
        btnContinue = container.findViewById(R.id.btnContinue);

        //containers
        rlPhoneContainer = container.findViewById(R.id.rl_counutry_container);
        rlFirstnameContainer = container.findViewById(R.id.rl_first_name_container);
        rlLastnameContainer = container.findViewById(R.id.rl_last_name_container);
        rlCompanyContainer = container.findViewById(R.id.rl_company_container);
        rlEmailContainer = container.findViewById(R.id.rl_email_container);
        rlPasswordContainer = container.findViewById(R.id.rl_password_container);
        rlConfirmPasswordContainer = container.findViewById(R.id.rl_confirm_password_container);

        //validation
        tvValidationEmail = container.findViewById(R.id.tv_validation_email);
        tvValidationConfirmPassword = container.findViewById(R.id.tv_validation_confirm_password);
        tvValidationPassword = container.findViewById(R.id.tv_validation_password);


        // Binding the phone field to the picker is what lets ccp.isValidFullNumber and
        // getFullNumberWithPlus read the typed digits; the phone watcher and isValidPhone both
        // depend on it.
        ccp.registerCarrierNumberEditText(mEtPhoneNumber);
        // A view holds a single focus listener, so the later setOnFocusChangeListener calls for
        // the password and confirm-password fields replace these two registrations.
        mEtFirstName.setOnFocusChangeListener(this::onFocusChange);
        mEtLastName.setOnFocusChangeListener(this::onFocusChange);
        mEtCompanyName.setOnFocusChangeListener(this::onFocusChange);
        mEtEmail.setOnFocusChangeListener(this::onFocusChange);
        mEtPassword.setOnFocusChangeListener(this::onFocusChange);
        mEtConfirmPassword.setOnFocusChangeListener(this::onFocusChange);


        mEtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Three states: empty shows the neutral grey border, a number the picker accepts
                // as complete for the selected country shows blue, and anything else shows red.
                // For example, a half-typed number stays red until enough digits are entered.
                if(s.length() == 0){
                    rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                } else if(ccp.isValidFullNumber() && s.length() != 0){
                    rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                } else {
                    rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                }

                getFormattedFullNumber(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        mEtFirstName.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any non-empty text, even a single space, turns the border blue; clearing the
                // field turns it red.
                if(!TextUtils.isEmpty(s.toString()) )
                    rlFirstnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                else
                    rlFirstnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
            }

            public void afterTextChanged(Editable s)
            {     }
        });

        mEtLastName.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same rule as the first-name watcher, applied to the last-name container.
                if(!TextUtils.isEmpty(s.toString()) )
                    rlLastnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                else
                    rlLastnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
            }

            public void afterTextChanged(Editable s)
            {     }
        });



        // Replaces the shared listener for this field, so losing focus re-validates the password
        // instead of only turning the border grey.
        mEtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // code to execute when EditText loses focus

                    if(TextUtils.isEmpty(mEtPassword.getText().toString())) {
                        rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                        return;
                    } else if(!isValidPassword(mEtPassword.getText().toString(), false)) {
                        rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);

                    } else {

                        rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                    }
                } else {
                    // code to execute when EditText receives focus

                    rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);

                }
            }
        });

        // On focus loss the checks run in order: empty, pattern, then equality with the password
        // field, and the first failing step paints red. For example, password "abc123" with
        // confirmation "abc12" fails the six-character pattern before equality is checked.
        mEtConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String password = mEtPassword.getText().toString();

                    if(TextUtils.isEmpty(mEtConfirmPassword.getText().toString())) {
                        rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);

                        return;
                    } else if(!isValidPasswordConfirm(mEtConfirmPassword.getText().toString(), false)) {
                        rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);

                    } else
                    if(!password.equals(mEtConfirmPassword.getText().toString())) {
                        rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                    } else {

                        rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);

                    }

                } else {
                    // code to execute when EditText receives focus
                    tvValidationConfirmPassword.setVisibility(View.GONE);
                    rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);

                }
            }
        });


        // Unlike the other watchers, this one never paints blue: a matching address only hides the
        // validation message and leaves whatever border the focus listener set.
        mEtEmail.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count)  {
                if(TextUtils.isEmpty(s.toString()))
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches())
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                else{
                    tvValidationEmail.setVisibility(View.GONE);
                }
            }

            public void afterTextChanged(Editable s)
            {     }
        });


        // Company watcher: non-empty text shows blue and empty text shows red, the reverse order
        // of tests from the email watcher but the same idea.
        mEtCompanyName.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if(TextUtils.isEmpty(s.toString()))
                    rlCompanyContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                else
                    rlCompanyContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
            }

            public void afterTextChanged(Editable s)
            {     }
        });

        // Continue runs the full validation pass; nothing is sent unless every field passes.
        btnContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSignupRequested();
            }
        });

        // Returning true consumes the Done action so only the keyboard is dismissed; any other
        // action returns false and keeps its default handling.
        mEtPassword.setOnEditorActionListener((v, actionId, event) -> {

            boolean didIntercept = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {

                didIntercept = true;
                dismissKeyboard();
            }

            return didIntercept;
        });


        imPasswordEye = container.findViewById(R.id.im_password_eye);
        imPasswordEyeConfirm = container.findViewById(R.id.im_password_eye_confirm);

        // A null transformation method shows the password as plain text, and a new
        // PasswordTransformationMethod masks it again; the icon is swapped to match the new state.
        imPasswordEye.setOnClickListener((View v) -> {

            mShowingPassword = !mShowingPassword;

            if (mShowingPassword) {

                mEtPassword.setTransformationMethod(null);
                imPasswordEye.setImageResource(R.drawable.ic_eye_closed);
            } else {

                mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
                imPasswordEye.setImageResource(R.drawable.ic_eye);
            }

            // keep the cursor at the end of the string
            mEtPassword.setSelection(mEtPassword.length());
        });


        // Same toggle as the password eye, but with its own flag, so the two fields are shown or
        // masked independently.
        imPasswordEyeConfirm.setOnClickListener((View v) -> {

            mShowingPasswordC = !mShowingPasswordC;

            if (mShowingPasswordC) {

                mEtConfirmPassword.setTransformationMethod(null);
                imPasswordEyeConfirm.setImageResource(R.drawable.ic_eye_closed);
            } else {

                mEtConfirmPassword.setTransformationMethod(new PasswordTransformationMethod());
                imPasswordEyeConfirm.setImageResource(R.drawable.ic_eye);
            }

            // keep the cursor at the end of the string
            mEtConfirmPassword.setSelection(mEtConfirmPassword.length());
        });

        mLanguageList = container.findViewById(R.id.tvFrequentlyUsedLanguages);

        // Must run after mLanguageList is assigned on the line above, because it writes the label
        // text into that view.
        updateLanguageListText();

        mLanguageListContainer = container.findViewById(R.id.llFrequentlyUsedLanguages);
        // Hands the fragment's current list to the host, which runs the language selection.
        mLanguageListContainer.setOnClickListener((v) -> {

            mListener.onFrequentlyUsedLanguagesRequested(mFrequentlyUsedLanguages);
        });

        TextView termsOfUse = container.findViewById(R.id.tvTermsOfUse);
        termsOfUse.setOnClickListener((v) -> {

            mListener.onTermsOfUseRequested();
        });

        TextView privacyPolicy = container.findViewById(R.id.tvPrivacyPolicy);
        privacyPolicy.setOnClickListener((v) -> {

            mListener.onPrivacyPolicyRequested();
        });

        FrameLayout footerLoginNow = container.findViewById(R.id.footerLoginNow);
        footerLoginNow.setOnClickListener((v) -> {

            mListener.onLoginRequested();
        });

        ScrollView scroll = container.findViewById(R.id.scroll);
        // Any touch on the scroll view hides the keyboard; returning false leaves the event
        // unconsumed, so scrolling still works.
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                dismissKeyboard();
                return false;
            }
        });

    }

    private void initToolbar(View container) {

        // A layout without this toolbar is tolerated; the title and back navigation are then
        // simply not set up.
        Toolbar toolbar = (Toolbar)container.findViewById(R.id.toolbar);

        if (toolbar != null) {
            TextView title = toolbar.findViewById(R.id.toolbar_title);

            title.setText(getString(R.string.title_signup));

            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener((v) -> {

                mListener.onToolbarBackButtonPressed();
            });
        }
    }


    /**
     * Precondition: the view must already exist, because updateLanguageListText writes to
     * mLanguageList. The caller's list object itself is kept, so later changes to it show up in
     * validation and in the request.
     */
    public void setFrequentlyUsedLanguages(ArrayList<String> languagesList) {

        mFrequentlyUsedLanguages = languagesList;

        updateLanguageListText();
    }

    /**
     * Takes the picker's full international number, with a leading plus, and formats it with
     * PhoneNumberUtils. On API 21 and above it uses the overload that also takes the picker's
     * default country code. It returns an empty string, with a warning logged, when the phone
     * field is not set.
     */
    public String getFormattedFullNumber(CharSequence s){
        String phone="";

        if(mEtPhoneNumber != null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                phone = PhoneNumberUtils.formatNumber(ccp.getFullNumberWithPlus(), ccp.getDefaultCountryCode());
            } else {
                phone = PhoneNumberUtils.formatNumber(ccp.getFullNumberWithPlus());
            }
        }else{
            Log.w(TAG, "EditText for carrier number is not registered. Register it using registerCarrierNumberEditText() before getFullNumber() or setFullNumber().");
        }
        return phone;
    }


    /**
     * Each time the screen resumes, all seven field borders are reset to grey, which drops any red
     * marks left by an earlier validation pass.
     */
    @Override public void onResume()
    {
        super.onResume();
        fieldsReset();


    }

    /**
     * An empty list shows the prompt string; otherwise the names are joined with a comma and a
     * space, so ["English", "French"] becomes "English, French".
     */
    private void updateLanguageListText() {

        String text = getString(R.string.title_select_languages);

        if (mFrequentlyUsedLanguages.size() > 0) {

            text = TextUtils.join(", ", mFrequentlyUsedLanguages);
        }

        mLanguageList.setText(text);
    }

    private void onSignupRequested() {

        // The keyboard is dismissed whether or not validation passes.
        dismissKeyboard();

        if (isValidFields()) {

            registerUserWithWebservice();
        }
    }

    /**
     * Shows a progress indicator, builds the request from the current field text and enqueues it;
     * Retrofit later calls either onResponse or onFailure, and both paths hide the indicator.
     */
    private void registerUserWithWebservice() {

        showFragmentIndicator(getActivity(), getString(R.string.activity_registering_user));
        Log.e("TAG","name country "+ccp.getSelectedCountryName()+" code "+ccp.getSelectedCountryCode());
        // Sizing the array to the list lets toArray fill it in place, so two languages give a
        // String[2] in list order.
        String[] items = new String[mFrequentlyUsedLanguages.size()];
        items = mFrequentlyUsedLanguages.toArray(items);

        Call<WsBasicResponse> doSignup;
        DIServiceInterface serviceInterface = DIServiceGenerator.createService(DIServiceInterface.class);
        // The email text is passed as both the first and the second argument. The phone field's
        // raw text is sent alongside the picker's selected country name and code as separate
        // values.
        doSignup = serviceInterface.doSignup(
                mEtEmail.getText().toString(),
                mEtEmail.getText().toString(),
                mEtFirstName.getText().toString(),
                mEtLastName.getText().toString(),
                mEtCompanyName.getText().toString(),
                mEtPhoneNumber.getText().toString(),
                items,
                mEtPassword.getText().toString(),
                ccp.getSelectedCountryName(),
                ccp.getSelectedCountryCode()
        );

        doSignup.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {

                // The indicator is hidden before the attachment check, so it goes away even when
                // no dialog follows.
                hideActivityIndicator();
                // No listener: the screen has gone, so nothing is shown.
                if (mListener == null) return;

                WsBasicResponse respObj = response.body();

                // A body with status true counts as success. A null body, which Retrofit returns
                // for non-2xx responses, or a status of false counts as failure.
                if (respObj != null && respObj.status) {
                    // request was successful
                    showRegistrationSuccessMessage(false);
                } else {

                    String message;

                    // With no body, a fixed failure string is shown; otherwise the server's own
                    // message text is shown as it is.
                    if (respObj == null) {

                        message = getString(R.string.message_login_failed);
                    } else {

                        // returns the relevant message from the server
                        message = respObj.message;
                    }

                    singleActionAlertDialog(getString(R.string.title_signup_failed), message, getString(R.string.dialog_button_ok));
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {

                if (mListener == null) return;
                String message;

                // The message depends on connectivity at the moment of failure: a connected device
                // gets a generic service error, otherwise a no-internet message is shown.
                if (DIReachability.get(getActivity()).networkConnected()) {

                    message = getString(R.string.message_generic_webservice_error);
                } else {

                    message = getString(R.string.message_no_internet_webservice_error);
                }

                hideActivityIndicator();

                singleActionAlertDialog(getString(R.string.title_signup_failed), message, getString(R.string.dialog_button_ok));

                call.cancel();
            }
        });
    }

    /**
     * Resends the verification email to the address currently in the email field, so editing that
     * field after sign-up changes the target. Success reopens the success dialog in its resent
     * mode.
     */
    private void resendRegistrationEmailWithWebservice() {

        showFragmentIndicator(getActivity(), getString(R.string.activity_resending_email));

        Call<WsBasicResponse> doResendEmail;
        DIServiceInterface serviceInterface = DIServiceGenerator.createService(DIServiceInterface.class);
        doResendEmail = serviceInterface.doResendVerificationEmail(
                mEtEmail.getText().toString()
        );

        doResendEmail.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {

                hideActivityIndicator();
                // No listener: the screen has gone, so nothing is shown.
                if (mListener == null) return;

                WsBasicResponse respObj = response.body();

                if (respObj != null && respObj.status) {
                    // request was successful
                    showRegistrationSuccessMessage(true);
                } else {

                    String title = getString(R.string.title_resend_verify_email_failure);
                    // This is the default message; it is replaced by the server's text whenever a
                    // body is present.
                    String message = getString(R.string.message_generic_webservice_error);

                    if (respObj != null) {

                        // returns the relevant message from the server
                        message = respObj.message;
                    }

                    singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {

                hideActivityIndicator();
                if (mListener == null) return;

                String message;

                if (DIReachability.get(getActivity()).networkConnected()) {

                    message = getString(R.string.message_generic_webservice_error);
                } else {

                    message = getString(R.string.message_no_internet_webservice_error);
                }

                singleActionAlertDialog(getString(R.string.title_resend_verify_email_failure), message, getString(R.string.dialog_button_ok));

                call.cancel();
            }
        });
    }

    /**
     * With resent true, the dialog's only button leads to login. With resent false, OK completes
     * sign-up through the host, and a second button calls resendRegistrationEmailWithWebservice,
     * whose success brings this dialog back with resent true. Nothing is shown if the fragment has
     * no activity.
     */
    private void showRegistrationSuccessMessage(Boolean resent) {

        FragmentActivity activity = getActivity();

        if (activity != null) {

            String title, message;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            if (resent) {

                title = getString(R.string.title_resent_registration_email);
                // The current email address is formatted into the message string as its argument.
                message = getString(R.string.message_signup_resend_success, mEtEmail.getText().toString());

                alertDialogBuilder.setPositiveButton(getString(R.string.dialog_button_ok), (dialog, which) -> {

                    mListener.onLoginRequested();
                });
            } else {

                title = getString(R.string.title_signup_success);
                message = getString(R.string.message_signup_success, mEtEmail.getText().toString());

                alertDialogBuilder.setPositiveButton(getString(R.string.dialog_button_ok), (dialog, which) -> {

                    mListener.onSignupCompleted();
                });

                alertDialogBuilder.setNegativeButton(getString(R.string.dialog_button_resend_email), (dialog, which) -> {

                    resendRegistrationEmailWithWebservice();
                });
            }

            alertDialogBuilder.setMessage(message).setTitle(title);
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }
    }

    /***************************************************************************************************
     * Validation
     ***************************************************************************************************/

    @Override
    protected Boolean isValidEmail(CharSequence email) {

        // The null and empty checks run before the matcher. A failure paints the email border red
        // and leaves it red until fieldsReset or a focus change repaints it.
        Boolean isValid = (email != null && !TextUtils.isEmpty(email) &&
                Patterns.EMAIL_ADDRESS.matcher(email).matches());

        if(!isValid){
            rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }

        return isValid;
    }

    @Override
    protected Boolean isValidPassword(String password, Boolean shouldReportError) {

        // Requires the whole string to be at least six characters long, each taken from the
        // pattern's character class, so "abc12" fails on length and "abc123" passes. The pattern
        // is compiled anew on every call.
        Boolean isValid = Pattern.compile("^[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`\u2019]{6,}$").matcher(password).matches();

        if(!isValid){
            rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }

        return isValid;
    }

    protected Boolean isValidPasswordConfirm(String confirmPassword, Boolean shouldReportError) {

        // Same rule as isValidPassword, but the red border goes on the confirm-password container.
        Boolean isValid = Pattern.compile("^[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`\u2019]{6,}$").matcher(confirmPassword).matches();

        if(!isValid){
            rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }

        return isValid;
    }

    @Override
    protected Boolean isValidFrequentlyUsedLanguages(ArrayList<String> languages) {

        // A null list and an empty list both fail, and either marks the language row red.
        Boolean isValid = (languages != null && languages.size() > 0);

        if (!isValid) {

            mLanguageListContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }

        return isValid;
    }

    protected Boolean isValidFirstName(String firstName) {

        // Only emptiness is tested, so a name made of spaces passes.
        Boolean isValid = (!TextUtils.isEmpty(firstName));
        if(!isValid){
            rlFirstnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }

        return isValid;
    }

    protected Boolean isValidLastName(String lastName) {

        Boolean isValid = (!TextUtils.isEmpty(lastName));
        if(!isValid){
            rlLastnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }

        return isValid;
    }

    protected Boolean isValidCompany(String company) {

        Boolean isValid = (!TextUtils.isEmpty(company));
        if(!isValid){
            rlCompanyContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }


        return isValid;

    }

    /**
     * Requires both the picker's verdict that the full number is valid and a non-empty field; a
     * failure paints the phone container red.
     */
    private Boolean isValidPhone(String phone) {

        Boolean isValid = (ccp.isValidFullNumber() && phone.length() != 0);
        if(!isValid){
            rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }

        return isValid;
    }

    /**
     * Resets only the seven text-field containers, not the language row.
     */
    private void fieldsReset() {
        rlFirstnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
        rlLastnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
        rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
        rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
        rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
        rlCompanyContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
        rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
    }

    private boolean isValidFields() {

        // initialize to true as logical AND is performed on each value
        boolean isValid = true;

        // Every check runs even after one fails, so every invalid field is marked red in a single
        // pass rather than only the first; the order of the checks does not change the result.
        if (!isValidFirstName(mEtFirstName.getText().toString())) {

            isValid = false;
        }
        if (!isValidLastName(mEtLastName.getText().toString())) {

            isValid = false;
        }
        if (!isValidEmail(mEtEmail.getText().toString())) {

            isValid = false;
        }
        if (!isValidPhone(mEtPhoneNumber.getText().toString())) {

            isValid = false;
        }
        if (!isValidPassword(mEtPassword.getText().toString(), false)) {

            isValid = false;
        }
        if (!isValidFrequentlyUsedLanguages(mFrequentlyUsedLanguages)) {

            isValid = false;
        }
        // Arguments go in confirmation-then-password order, matching isValidConfirmPassword's
        // parameters.
        if (!isValidConfirmPassword(mEtConfirmPassword.getText().toString(),
                                    mEtPassword.getText().toString())) {

            isValid = false;
        }

        return isValid;
    }

    /**
     * Requires a non-empty confirmation that equals the password exactly, case included, so
     * "abc123" against "abc124" fails. The character rules are left to isValidPassword on the
     * other field.
     */
    private boolean isValidConfirmPassword(String confirmPassword, String password) {

        Boolean isValid = ((!TextUtils.isEmpty(confirmPassword)) && (confirmPassword.equals(password)));
        if(!isValid) {
            rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }
        return isValid;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {


        // Each listed field turns blue when it gains focus and grey when it loses it, with no
        // validation; ids not listed change nothing.
        switch(v.getId()) {
            case R.id.etFirstName:
                if(hasFocus){
                    rlFirstnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }else{
                    rlFirstnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                }

                break;
            case R.id.etLastName:
                if(hasFocus){
                    rlLastnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }else{
                    rlLastnameContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                }
                break;
            case R.id.etCompanyName:
                if(hasFocus){
                    rlCompanyContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }else{
                    rlCompanyContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                }
                break;
            case R.id.etPhoneNumber:
                if(hasFocus){
                    rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }else{
                    rlPhoneContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                }
                break;
            case R.id.etEmail:
                if(hasFocus){
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }else{
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                }
                break;
            case R.id.etPassword:
                if(hasFocus){
                    rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }else{
                    rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                }
                break;
            case R.id.etConfirmPassword:
                if(hasFocus){
                    rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }else{
                    rlConfirmPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_grey_border);
                }
                break;
        }

    }


    /**
     * Interface for the host activity, to communicate between Fragment and Activity
     */
    public interface OnSignupInteractionListener {

        /**
         * Called when the user accepts the sign-up success dialog.
         */
        void onSignupCompleted();
        void onShowVerifyScreen();
        void onToolbarBackButtonPressed();
        void onLoginRequested();
        void onTermsOfUseRequested();
        void onPrivacyPolicyRequested();
        /**
         * Receives the fragment's current list when the language row is tapped.
         */
        void onFrequentlyUsedLanguagesRequested(ArrayList<String> languagesList);
    }


}
