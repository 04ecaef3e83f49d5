/*
 * Signs a user in, either with the email and password typed into the form or through Facebook or
 * Google sign-in, and on success returns to the calling screen with a result code. Typed input is
 * checked live by text watchers and again on submit, then sent by loginUserWithWebservice. The
 * social flows collect profile data from a Graph request or a Google sign-in result and pass it to
 * loginSocialUserWithWebservice. Both web calls end in webserviceLoginResponseHandler, which
 * stores the user, logs an analytics event and returns, or else shows an error or a dialog
 * offering to resend the verification email. Activity results come back through onActivityResult,
 * which forwards to the Facebook callback manager only after a Facebook login has been started.
 */
package com.garrefen.interpret.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.data_types.DISocialUserInfo;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.jgabrielfreitas.core.BlurImageView;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on inherited helpers that are not defined here, such as initToolbar, dismissKeyboard,
 * showActivityIndicator, singleActionAlertDialog, returnWithResult and checkCurrentAppVersion,
 * plus the mBackPressed flag.
 */
public class LoginActivity extends DIActivity
{
    // ---------- Request Codes -----------
    static int REQUEST_CODE_RESET_PASSWORD = 1;
    /**
     * onActivityResult uses these codes to tell results apart: 333 marks a Google sign-in result
     * and 1 marks a return from the forgot-password screen. Both fields are static but not final.
     */
    static int REQUEST_CODE_GOOGLE_SIGN_IN = 333;
    // ---------- Facebook -----------
    CallbackManager mFbCallbackManager;
    /**
     * Set to true just before the Facebook login screen is launched, and it stays true afterwards.
     * Until then, onActivityResult does not forward results to mFbCallbackManager.
     */
    Boolean mFbAwaitingResponse = false;
    // ---------- Elements ----------
    private EditText mEtEmail;
    private EditText mEtPassword;
    /**
     * These labels sit under the email and password fields and show the current validation
     * message. They are set both by the text watchers and by the isValid overrides.
     */
    private TextView tvValidationEmail;
    private TextView tvValidationPassword;
    private RelativeLayout rlEmailContainer;
    private RelativeLayout rlPasswordContainer;
    private ImageView imPasswordEye;
    private Button btnLogin;
    // ---------- Show Password ----------
    private Boolean mShowingPassword = false;
    // ------------- Signup Window -------------
    private Bitmap mBitmap;
    /**
     * A blurred snapshot of cl_login_container is shown here behind the sign-up bottom sheet, and
     * mBitmap holds the last snapshot taken by saveScreenBlur.
     */
    private BlurImageView imgBgBlur;
    private ConstraintLayout cl_login_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initComponents runs, because every findViewById there
        // depends on it. The Facebook callback manager is created here so it exists before any
        // Facebook login can start.
        setContentView(R.layout.activity_email_login);
        // Init FB Login Callback Manager
        mFbCallbackManager = CallbackManager.Factory.create();
        // Init Components
        initComponents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first start, so the version check also repeats when
        // the user comes back from the reset-password, Google sign-in or Facebook screens.
        checkCurrentAppVersion();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();

        // The reverse slide animation plays only when the close came from a back press. A close
        // triggered by returnWithResult after login or a sign-up request keeps the default
        // transition.
        if ( mBackPressed ) {
            overridePendingTransition(R.anim.slide_in_left_50, R.anim.slide_out_right_100);
        }
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        // Set up the toolbar
        initToolbar(getString(R.string.title_login));

        // Add touch listener to dismiss keyboard when we click somewhere other than on the keyboard
        LinearLayout mllLoginScrollContainer = (LinearLayout) findViewById(R.id.llLoginScrollContainer);
        ScrollView mScroll = (ScrollView) findViewById(R.id.scroll);
        // Both touch listeners return false, so the touch is not consumed. Scrolling and taps on
        // child views still work, and the keyboard is dismissed on any touch.
        mScroll.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboard();
                return false;
            }
        });
        mllLoginScrollContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismissKeyboard();
                return false;
            }
        });

        // Input Fields
        mEtEmail = findViewById(R.id.et_email);
        mEtPassword = findViewById(R.id.et_password);
        // Validation Text Views
        tvValidationEmail =  findViewById(R.id.tv_validation_email);
        tvValidationPassword =  findViewById(R.id.tv_validation_password);
        // Input Containers
        rlEmailContainer =  findViewById(R.id.rl_email_container);
        rlPasswordContainer =  findViewById(R.id.rl_password_container);
        // Show Password
        imPasswordEye = findViewById(R.id.im_password_eye);
        // Signup Window
        imgBgBlur = findViewById(R.id.imgBgBlur);
        cl_login_container = findViewById(R.id.cl_login_container);

        // Shows one of three states on every edit: empty text gives the "required" message and a
        // red border, text that fails Patterns.EMAIL_ADDRESS (for example a word with no @ part)
        // gives the "invalid" message and a red border, and anything else gives a blue border and
        // hides the label.
        mEtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ( TextUtils.isEmpty(s.toString()) ) {
                    tvValidationEmail.setVisibility(View.VISIBLE);
                    tvValidationEmail.setText(R.string.title_email_required);
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else if ( !Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches() ) {
                    tvValidationEmail.setVisibility(View.VISIBLE);
                    tvValidationEmail.setText(R.string.title_invalid_email);
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                    tvValidationEmail.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // ----------- PASSWORD -----------
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty password turns the border red. Its label text is set, but the label
                // stays GONE, so only the border signals the empty field. Any non-empty text
                // restores the blue border.
                if ( TextUtils.isEmpty(s.toString()) ) {
                    tvValidationPassword.setVisibility(View.GONE);
                    tvValidationPassword.setText(R.string.title_password_required);
                    rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    tvValidationPassword.setVisibility(View.GONE);
                    rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key only hides the keyboard and does not submit the form. Returning
                // true consumes that action, and returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dismissKeyboard();
                    return true;
                }
                return false;
            }
        });

        imPasswordEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null transformation shows the password as plain text, and a new
                // PasswordTransformationMethod masks it again. The eye icon switches to match.
                // Resetting the selection keeps the cursor at the end of the text after the
                // display changes.
                mShowingPassword = !mShowingPassword;
                if (mShowingPassword) {
                    mEtPassword.setTransformationMethod(null);
                    imPasswordEye.setImageResource(R.drawable.ic_eye_closed);
                } else {
                    mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
                    imPasswordEye.setImageResource(R.drawable.ic_eye);
                }
                mEtPassword.setSelection(mEtPassword.length());
            }
        });
        // ----------- TOUCH LISTENERS -----------
        // Login Button
        btnLogin =  findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting runs the same validation as the field watchers before any network
                // call is made.
                onLoginRequested();
            }
        });
        // Forgot password
        TextView tvForgotPwd = (TextView) findViewById(R.id.tvForgotPassword);
        tvForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetPasswordRequested();
            }
        });
        // Signup link
        TextView tvSignupHere = (TextView) findViewById(R.id.tvSignupHere);
        tvSignupHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not open a sign-up screen here. It hands the sign-up result code back to
                // the caller and lets that screen decide what to show.
                returnWithResult(LandingActivity.RESULT_CODE_SIGNUP_REQUESTED);
            }
        });
    }

    //--------------------------------- ALL ON ACTIVITY RESULTS ---------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook Callback
        if ( mFbAwaitingResponse ){
            // Facebook's SDK gets the result before the normal handling, but only once a Facebook
            // login has set the flag. Any request code is passed through, because the callback
            // manager recognises its own.
            mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Super
        super.onActivityResult(requestCode, resultCode, data);
        // --------- GOOGLE SIGN IN ON ACTIVITY RESULT ---------
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            // The returned task is already complete, so handleGoogleSignInResult can read it at
            // once without adding a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
        else if ( requestCode == REQUEST_CODE_RESET_PASSWORD ) {
            // Nothing to do here
        } else {
            // Any other request code, including a Facebook login result, is only logged here.
            diLogE("Coming back to login activity from something other than Reset Password Activity?");
        }
    }

    @Override
    protected Boolean isValidEmail(CharSequence target) {
        Boolean valid = true;
        // Null or empty text is invalid, and so is text that fails the platform email pattern. A
        // failure also marks the field red with the "invalid" message. A success leaves the
        // field's look unchanged, so the text watcher is what clears an earlier error.
        if (target != null && !TextUtils.isEmpty(target)
                && Patterns.EMAIL_ADDRESS.matcher(target).matches()) {
            valid = true;
        } else {
            valid = false;
            tvValidationEmail.setVisibility(View.VISIBLE);
            tvValidationEmail.setText(R.string.title_invalid_email);
            rlEmailContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }
        return valid;
    }

    /**
     * Captures a blurred backdrop and then opens a bottom sheet with two sign-up choices. The
     * customer choice returns the sign-up result code to the caller, and the interpreter choice
     * opens SignupInterpreterWebviewActivity. Closing the sheet in any way hides the blur overlay.
     */
    private void showSignupActionSheet() {
        saveScreenBlur(cl_login_container);
        View view = getLayoutInflater().inflate(R.layout.action_sheet_signup, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);

        dialog.setContentView(view);
        dialog.show();

        // design_bottom_sheet is the Material dialog's own container, found once the dialog is
        // shown. Clearing its background lets the inflated layout's background show through.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackground(null);

        TextView tv_title_customer = dialog.findViewById(R.id.tv_title_customer);
        TextView tv_title_interpreter = dialog.findViewById(R.id.tv_title_interpreter);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                imgBgBlur.setVisibility(View.GONE);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The snapshot is taken again once the sheet is visible, so the backdrop reflects
                // the screen at that moment.
                saveScreenBlur(cl_login_container);
            }
        });
        tv_title_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnWithResult(LandingActivity.RESULT_CODE_SIGNUP_REQUESTED);
                dialog.dismiss();
            }
        });
        tv_title_interpreter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, SignupInterpreterWebviewActivity.class));
                dialog.dismiss();
            }
        });
    }

    //blur
    public void saveScreenBlur(View v) {
        v.setDrawingCacheEnabled(true);
        if (mBitmap == null) {
            mBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        }
        mBitmap = v.getDrawingCache();
        // The drawing-cache bitmap of the captured view becomes the overlay's image. setBlur(3)
        // sets the blur strength from the blur library, and the overlay is then made visible over
        // the login form.
        imgBgBlur.setImageBitmap(mBitmap);
        imgBgBlur.setBlur(3);//change blur
        imgBgBlur.setVisibility(View.VISIBLE);
    }

    private void onResetPasswordRequested() {
        Intent forgot_password = new Intent(this, ForgotPasswordActivity.class);
        // Uses request code 1 so that onActivityResult recognises the return from this screen and
        // ignores it. The forward slide animation mirrors the one played in finish.
        startActivityForResult(forgot_password, REQUEST_CODE_RESET_PASSWORD);
        overridePendingTransition(R.anim.slide_in_right_100, R.anim.slide_out_left_50);
    }

    private void onLoginRequested() {
        // The && stops at the first failure. With an invalid email, the password is not checked
        // and its field is not marked. Only when both checks pass is the web service called.
        dismissKeyboard();
        // Check for input Errors
        if (
            isValidEmail(mEtEmail.getText().toString())
            &&
            isValidPassword(mEtPassword.getText().toString(), false)
        ) {
            loginUserWithWebservice();
        }
    }

    @Override
    protected Boolean isValidPassword(String target, Boolean showErrorMsgForShortPassword) {
        Boolean valid = true;
        if (TextUtils.isEmpty(target.toString())) {
            valid = false;
            tvValidationPassword.setVisibility(View.GONE);
            tvValidationPassword.setText(R.string.title_password_required);
            rlPasswordContainer.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }
        return valid;
    }

    private void onLoginSuccess() {
        // Returns the login-success code to the caller and closes this screen, which also removes
        // the still-visible activity indicator from view.
        returnWithResult(LandingActivity.RESULT_CODE_LOGIN_SUCCESS);
    }

    // Login User with webservice
    private void loginUserWithWebservice() {

        // Show activity indicator
        showActivityIndicator(getString(R.string.activity_logging_in));

        // Call webservice
        DIServiceInterface web_service;
        // A new service proxy is created for each request. The call sends the raw text of both
        // fields, and the indicator shown above stays up until a callback hides it or the screen
        // returns.
        web_service = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsBasicResponse> call;
        call = web_service.doLogin(mEtEmail.getText().toString(), mEtPassword.getText().toString());

        // Enqueue
        call.enqueue(new Callback<WsBasicResponse>() {

            // Every HTTP response goes to the shared handler, including error status codes. In
            // those cases the body is null, so the handler shows the generic failure message.
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call,
                                   @NonNull Response<WsBasicResponse> response) {
                // Got response
                webserviceLoginResponseHandler(response, null, DILoginType.NORMAL);
            }

            // Runs when no response arrived at all. The reachability check picks between a "login
            // failed" message while the device is online and a "no internet" message while it is
            // offline.
            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call,
                                  @NonNull Throwable t) {
                // Hide Activity Indicators
                hideActivityIndicator();
                // Failed to contact webservice
                String error_message = "";
                Boolean connected = DIReachability.get(LoginActivity.this).networkConnected();
                if (connected) {
                    // Failed connecting to webservice
                    error_message = getString(R.string.message_login_failed);
                } else {
                    error_message = getString(R.string.message_no_internet_webservice_error);
                }
                showUserGenericMessage(getString(R.string.title_login_failed), error_message);
                // Call cancel
                call.cancel();
            }
        });
    }

    // Login Social User with Webservice
    private void loginSocialUserWithWebservice(String email,
                                               String display_name,
                                               String fb_id,
                                               String google_id_token,
                                               String profile_image_url,
                                               DILoginType login_type ) {

        // Show activity indicator
        showActivityIndicator(getString(R.string.activity_logging_in));

        // Call webservice
        DIServiceInterface web_service;
        web_service = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsBasicResponse> call;
        // The same endpoint serves both providers. For Google fb_id is null, and for Facebook
        // google_id_token is null. The profile image URL is not sent; it is kept locally in
        // DISocialUserInfo instead. The string "android" identifies the client platform.
        call = web_service.doSocialLogin(
                email, display_name, fb_id, google_id_token, "android"
        );

        // Enqueue
        call.enqueue(new Callback<WsBasicResponse>() {
            // The social info is built only after a response arrives, from the parameters the
            // callback captured. A failed call never builds it.
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                // Prepare Social User Info
                DISocialUserInfo social_info = new DISocialUserInfo(fb_id, google_id_token, profile_image_url);
                //Process response
                webserviceLoginResponseHandler(response, social_info, login_type);
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                // Hide Activity Indicators
                hideActivityIndicator();
                // Failed to contact webservice
                String error_message = "";
                Boolean connected = DIReachability.get(LoginActivity.this).networkConnected();
                if (connected) {
                    // Failed connecting to webservice
                    error_message = getString(R.string.message_login_failed);
                } else {
                    error_message = getString(R.string.message_no_internet_webservice_error);
                }
                showUserGenericMessage(getString(R.string.title_login_failed), error_message);
                // Call cancel
                call.cancel();
            }
        });
    }

    /**
     * Treats a response as a success only when the body is non-null and its status is true. On
     * success the user is saved and the screen returns. Otherwise the indicator is hidden and
     * either the verification dialog or an error message is shown.
     */
    private void webserviceLoginResponseHandler(
            @NonNull Response<WsBasicResponse> response,
            DISocialUserInfo social_info,
            DILoginType loginType
    ) {
        // Extract response body
        WsBasicResponse webservice_response = response.body();
        // Check Response
        if (
            webservice_response != null
            && webservice_response.status
        ) {
            // The analytics login event is recorded before the user data is parsed and saved.
            analyticsLoginMethod(loginType);

            // To Json and then WsLoginUserData
            Gson gson = new Gson();
            // The response payload is serialised back to JSON and parsed again into
            // WsLoginUserData, because Gson's first parse did not produce that type for this
            // field.
            String response_item = gson.toJson(webservice_response.response);
            // For social logins the password field may still be empty, and that empty text is
            // passed as the password here.
            WsLoginUserData login_user_data = gson.fromJson(response_item, WsLoginUserData.class);
            // Save User
            DIUser.get().extractUserFromWebserviceResponse(
                    getApplicationContext(),
                    login_user_data,
                    mEtPassword.getText().toString(),
                    social_info,
                    loginType,
                    null
            );
            // Finish & goto main
            onLoginSuccess();
        }
        else {
            // Hide Indicator
            hideActivityIndicator();

            // A failed login whose isVerified flag is exactly "0" means the account exists but the
            // email is unconfirmed. That case gets the dialog with the resend option instead of a
            // plain error.
            if (webservice_response != null
            && webservice_response.isVerified != null
            && webservice_response.isVerified.equals("0")) {
                showUserEmailVerificationErrorMessage();
            } else {
                // Show error message
                String error_message = "";
                if (webservice_response != null) {
                    // A non-null body supplies the server's own message text. Only a missing body
                    // falls back to the local "login failed" string.
                    error_message = webservice_response.message;
                } else {
                    error_message = getString(R.string.message_login_failed);
                }
                showUserGenericMessage(getString(R.string.title_login_failed), error_message);
            }
        }
    }

    // ---------------------------------- FACEBOOK STUFF -------------------------------------
    private void onLoginWithFacebookRequested() {
        // Initialize
        LoginManager fb_login_manager = LoginManager.getInstance();
        // The callback is registered on the shared LoginManager each time this method runs. A
        // success with denied permissions stops before any Graph request: a denied email
        // permission gets the email message, and any other denial gets the profile message.
        fb_login_manager.registerCallback(mFbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (loginResult.getRecentlyDeniedPermissions().size() != 0) {
                   if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                       // User denied email permission
                       showUserGenericMessage(getString(R.string.title_fb_email_permission), getString(R.string.message_fb_email_permission));
                   }
                   else {
                       // User denied public profile permission
                       showUserGenericMessage(getString(R.string.title_fb_profile_permission), getString(R.string.message_fb_profile_permission));
                   }
                } else {
                    // With no permission denied, the profile is fetched with the current access
                    // token.
                    getFBUserData();
                }
            }
            @Override
            public void onCancel() {
                // Facebook login cancelled.
                showUserGenericMessage(getString(R.string.title_fb_login_cancelled), getString(R.string.message_fb_login_cancelled));
            }
            @Override
            public void onError(FacebookException e) {
                // Facebook login error
                showUserGenericMessage(getString(R.string.title_fb_login_error), getString(R.string.message_fb_login_error));
            }
        });
        // The flag has to be set before the login screen is launched, or its result would reach
        // onActivityResult without being forwarded to the callback manager.
        mFbAwaitingResponse = true;
        // Request email & public profile
        fb_login_manager.logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    // Get user profile data
    private void getFBUserData() {
        // Asks the Graph API for the signed-in user's profile and reads id, name, email and
        // picture.data.url from the reply. A missing key, such as email on an account without one,
        // throws JSONException and shows the retrieve-error message instead of logging in.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // Facebook unique id
                            String fb_id = object.getString("id");
                            // Users's full name
                            String display_name = object.getString("name");
                            // User's email
                            String email = object.getString("email");
                            // Profile picture URL
                            String photo_url = object.getJSONObject("picture").getJSONObject("data").getString("url");
                            // Login with webservice
                            loginSocialUserWithWebservice(
                                    email,
                                    display_name,
                                    fb_id,
                                    null,
                                    photo_url,
                                    DILoginType.FACEBOOK
                            );
                        } catch (JSONException ex) {
                            showUserGenericMessage(getString(R.string.title_fb_login_error), getString(R.string.message_fb_retrieve_error));
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The fields parameter limits the reply to these keys. first_name and last_name are
        // requested but not read in the callback above.
        parameters.putString("fields", "id, first_name, last_name, name, email, picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    // ---------------------------------- GOOGLE STUFF ----------------------------------------

    private void onLoginWithGmailRequested() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        //Login
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result arrives in onActivityResult under request code 333, where the completed task
        // is handed to handleGoogleSignInResult.
        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
    }


    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed. A cancellation status gets its
            // own message, and every other status gets the generic Google error.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Facebook unique id
            String fb_id = null;
            // Users's full name
            String display_name = account.getDisplayName();
            // User's email
            String email = account.getEmail();
            // Google Account Sent Token
            String google_id_token = account.getIdToken();
            // Google account photo URL
            String photo_url = null;
            // A Google account may have no photo, in which case photo_url stays null and is passed
            // on as null.
            Uri photo = account.getPhotoUrl();
            if ( photo != null ) {
                photo_url = photo.toString();
            }
            // Login with webservice
            loginSocialUserWithWebservice(
                    email,
                    display_name,
                    fb_id,
                    google_id_token,
                    photo_url,
                    DILoginType.GOOGLE
            );
        } catch (ApiException e) {
            if ( e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED ) {
                showUserGenericMessage(getString(R.string.title_google_login_cancelled), getString(R.string.message_google_login_cancelled));
            } else {
                showUserGenericMessage(getString(R.string.title_google_login_error), getString(R.string.message_google_login_error));
            }
        }
    }

    // ------------------------------- UTILITY FOR EMAIL NOT VERIFIED STUFF ---------------------------------
    private void onResendVerificationEmailRequested() {
        // Call webservice to resend email!
        resendVerificationEmailWithWebservice();
    }

    /**
     * Sends whatever is currently in the email field. A success shows the success title with the
     * server's message. A failure shows the failure title with the server's message, or a generic
     * message when there is no body.
     */
    private void resendVerificationEmailWithWebservice() {
        // Show activity indicator
        showActivityIndicator(getString(R.string.activity_resending_email));

        // Call webservice
        DIServiceInterface web_service;
        web_service = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsBasicResponse> call;
        call = web_service.doResendVerificationEmail(mEtEmail.getText().toString());

        // Enqueue
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                // Hide Indicator
                hideActivityIndicator();
                // Extract response and show user message
                WsBasicResponse resend_email_response = response.body();
                String title = "";
                String message = "";
                if (
                    resend_email_response != null
                    && resend_email_response.status
                ) {
                    title = getString(R.string.title_resend_verify_email_success);
                    message = resend_email_response.message;
                }
                else {
                    title = getString(R.string.title_resend_verify_email_failure);
                    if ( resend_email_response != null ) {
                        message = resend_email_response.message;
                    } else {
                        message = getString(R.string.message_generic_webservice_error);
                    }
                }
                showUserGenericMessage(title, message);
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                // Hide Activity Indicators
                hideActivityIndicator();

                // Failed to contact webservice
                String error_message = "";
                // As in the login calls, the reachability check separates an offline device from a
                // server that could not be reached.
                Boolean connected = DIReachability.get(LoginActivity.this).networkConnected();
                if (connected) {
                    // Failed connecting to webservice
                    error_message = getString(R.string.message_generic_webservice_error);
                } else {
                    error_message = getString(R.string.message_no_internet_webservice_error);
                }
                showUserGenericMessage(getString(R.string.title_resend_verify_email_failure), error_message);

                // Call cancel
                call.cancel();
            }
        });
    }


    // -------------------------------------- UTILITY ------------------------------------------

    private void showUserGenericMessage(String title, String message) {
        // Every message in this screen goes through this one-button dialog with an OK label.
        singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
    }

    private void showUserEmailVerificationErrorMessage() {
        // The positive OK button only closes the dialog. The negative button starts the resend
        // request for the email currently typed in the field.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.message_email_not_verified)).setTitle(getString(R.string.title_verify_email));

        // Set the action buttons
        alertDialogBuilder.setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.dialog_button_resend_email), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onResendVerificationEmailRequested();
            }
        });

        // Show alert
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**********************************************
     *      -----  ANALYTICS  -----
     ***********************************************/
    private void analyticsLoginMethod(DILoginType loginType) {
        // Logs a Firebase "login" event whose "method" parameter is the provider name returned by
        // the login type's getString.
        Bundle params = new Bundle();
        params.putString("method", loginType.getString());
        FirebaseAnalytics mAnalytics = FirebaseAnalytics.getInstance(this);
        mAnalytics.logEvent("login", params);
    }
}
