/*
 * Re-authenticates the cached user with the webservice behind a loading indicator, then reports a
 * result code through returnWithResult. onCreate reads the two reload-type extras and calls
 * reloadUserFromWebservice, which picks a message and issues either a normal or a social login
 * call based on the stored login type. The asynchronous callback hands the response to
 * webserviceLoginResponseHandler, which maps the body into login data and passes it to DIUser.
 * Success is reported only after DIUser's listener fires; a missing cached user, a connection
 * failure or a negative status reports failure.
 */
package com.garrefen.interpret.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.data_types.DIReloadUserType;
import com.garrefen.interpret.data_types.DISocialUserInfo;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReloadUserActivity extends DIActivity {

    /**
     * Intent extra keys; both values are read back as serializable DIReloadUserType values.
     */
    public static String PARAM_RELOAD_TYPE = "reload_type";
    public static String PARAM_REFRESH_TYPE = "refresh_type";

    public static int REQUEST_CODE_RELOAD_USER = 9999;
    public static int RESULT_CODE_RELOAD_USER_FAILURE = 2222;
    public static int RESULT_CODE_RELOAD_USER_SUCCESS = 1111;

    ConstraintLayout mainConstraint;
    String loadingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getSerializableExtra yields null when the extra is absent, and a null type falls through
        // to the reconnecting message branch below.
        DIReloadUserType type = (DIReloadUserType) intent.getSerializableExtra(PARAM_RELOAD_TYPE);
        DIReloadUserType refreshType = (DIReloadUserType) intent.getSerializableExtra(PARAM_REFRESH_TYPE);
        // The layout must be set before findViewById, otherwise the lookup returns null.
        setContentView(R.layout.activity_reload_user);
        mainConstraint = (ConstraintLayout) findViewById(R.id.mainConstraint);
        initComponents();
        reloadUserFromWebservice(type, refreshType);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
    }

    /**
     * super is deliberately not called, so a back press does nothing and the user cannot leave
     * while the login request is pending.
     */
    @Override
    public void onBackPressed() {

        /**
         * Disable the back button
         */
    }

    /**
     * Reload the user from the webservice
     * (verify the user credentials and get the users information)
     */
    private void reloadUserFromWebservice(DIReloadUserType type, DIReloadUserType refreshType) {

        diLogD("********************************* RELOADING USER *************************************");
        final DIUser user = DIUser.get();
        // Example: UPDATE with PROCESSING shows the payment-loading text, UPDATE with any other
        // refresh type (including null) shows the generic please-wait text, and FEEDBACK ignores
        // refreshType entirely.
        if (type == DIReloadUserType.UPDATE) {
            if (refreshType == DIReloadUserType.REFRESH) {
                loadingMessage = "" + getString(R.string.activity_updating_user);
            } else if (refreshType == DIReloadUserType.PROCESSING) {
                loadingMessage = "" + getString(R.string.activity_loading_payment);
            } else {
                loadingMessage = "" + getString(R.string.activity_please_wait);
            }
        } else if (type == DIReloadUserType.FEEDBACK) {
            loadingMessage = "" + getString(R.string.activity_feedback_user);
        } else {
            loadingMessage = "" + getString(R.string.activity_reconnecting);
        }
        // getString with the empty-string prefix never gives null, so the indicator is skipped
        // only if the chosen resource text is empty.
        if (!loadingMessage.equals("")) {
            showActivityIndicator(loadingMessage);
        }
        //-. check if we have a cached user...
        if (user.haveCachedUser(ReloadUserActivity.this)) {
            DIServiceInterface userService = DIServiceGenerator.createService(DIServiceInterface.class);
            // Both values are final because the anonymous callback captures them and forwards them
            // to the response handler.
            final DILoginType loginType = user.getLoginType();
            final DISocialUserInfo socialUserInfo;
            Call<WsBasicResponse> call;
            if (loginType == DILoginType.NORMAL) {
                // Null marks a normal login for the handler and for
                // DIUser.extractUserFromWebserviceResponse.
                socialUserInfo = null;
                call = userService.doLogin(
                        user.getEmail(),
                        user.getPassword());
            } else {
                socialUserInfo = new DISocialUserInfo(
                        user.getFacebookID(),
                        user.getGoogleID(),
                        user.getProfilePicURL());
                // The social login sends no password; it identifies the user by email, name and
                // both social IDs, with the platform fixed to "android".
                call = userService.doSocialLogin(
                        user.getEmail(),
                        user.getName(),
                        user.getFacebookID(),
                        user.getGoogleID(),
                        "android");
            }
            // enqueue returns at once and the request runs asynchronously, so the activity stays
            // on screen with its indicator until one of these callbacks runs.
            call.enqueue(new Callback<WsBasicResponse>() {
                @Override
                public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {

                    webserviceLoginResponseHandler(response, socialUserInfo, loginType);

                }

                @Override
                public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {

                    diLogD("********************************* RELOADING FAILED - CONNECTION ISSUE! *************************************");
                    // The failed call is cancelled before reporting failure to the caller.
                    call.cancel();
                    returnWithResult(RESULT_CODE_RELOAD_USER_FAILURE);

                }
            });
        } else {
            diLogD("********************************* RELOADING FAILED - NO CACHED USER! *************************************");
            returnWithResult(RESULT_CODE_RELOAD_USER_FAILURE);
        }
    }

    /**
     * Handle the user login web service response
     *
     * @param response       - the response data
     * @param socialUserInfo - the social user info, null for a normal login
     * @param loginType      - the type of login
     */
    private void webserviceLoginResponseHandler(@NonNull Response<WsBasicResponse> response, final DISocialUserInfo socialUserInfo, final DILoginType loginType) {

        WsBasicResponse basicResponse = response.body();
        // Retrofit gives a null body for non-2xx responses, so both HTTP errors and a false status
        // flag end in the failure result.
        if (basicResponse != null && basicResponse.status) {
            diLogD("********************************* RELOADING SUCCESS *************************************");
            Gson gson = new Gson();
            // The response field is serialised back to JSON and parsed again so its generic
            // content is mapped onto the WsLoginUserData fields.
            WsLoginUserData loginData = gson.fromJson(gson.toJson(basicResponse.response), WsLoginUserData.class);
            // The success result is deferred until DIUser finishes extracting the user and invokes
            // this listener; the responseType argument is ignored.
            DIServiceResponseListener responseListener = responseType -> returnWithResult(RESULT_CODE_RELOAD_USER_SUCCESS);
            DIUser.get().extractUserFromWebserviceResponse(
                    getApplicationContext(),
                    loginData,
                    DIUser.get().getPassword(),
                    socialUserInfo,
                    loginType,
                    responseListener);
        } else {
            diLogD("********************************* RELOADING FAILED *************************************");
            returnWithResult(RESULT_CODE_RELOAD_USER_FAILURE);
        }
    }
}
