package com.garrefen.interpret.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallType;

/**
 * The launcher. It shows no screen of its own: it opens Landing while no user is cached, Setup
 * until the user has a valid passcode, and the Home tab otherwise, and acts on the result code
 * every top-level screen returns (tabs forward their results here).
 */
public class MainActivity extends AppCompatActivity {

    public static final int RESULT_CODE_SETUP_FINISHED = 20;
    public static final int RESULT_CODE_DASHBOARD_SIGNOUT = 21;
    public static final int RESULT_CODE_DASHBOARD_CALL = 22;
    // TabHomeActivity.RESULT_CODE_DASHBOARD_VIDEO_CALL mirrors this value.
    public static final int RESULT_CODE_DASHBOARD_VIDEO_CALL = 10;
    public static final int RESULT_CODE_CALL_ENDED = 30;
    public static final int RESULT_CODE_CALL_CANCELLED = 31;
    public static final int RESULT_CODE_CALL_CUSTOMER_CARE_ANSWERED = 32;
    public static final int RESULT_CODE_CALL_CONNECTION_ERROR = 33;

    private static final int REQUEST_CODE_LANDING = 1;
    private static final int REQUEST_CODE_SETUP = 2;
    private static final int REQUEST_CODE_DASHBOARD = 3;
    private static final int REQUEST_CODE_CALL = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DIUser.get().setFirebaseRemoteConfigDefaults(this);
        // After a recreation the screen that was open is still on top and reports back here.
        if (savedInstanceState == null) {
            showNextScreen(false);
        }
    }

    private void showNextScreen(boolean comingFromSuccessfulCall) {
        if (!DIUser.get().haveCachedUser(this)) {
            startActivityForResult(new Intent(this, LandingActivity.class), REQUEST_CODE_LANDING);
        } else if (!DIUser.get().hasValidPasscode()) {
            startActivityForResult(new Intent(this, SetupActivity.class), REQUEST_CODE_SETUP);
        } else {
            Intent intent = new Intent(this, TabHomeActivity.class);
            intent.putExtra(TabHomeActivity.PARAM_COMING_FROM_SUCCESSFUL_CALL, comingFromSuccessfulCall);
            startActivityForResult(intent, REQUEST_CODE_DASHBOARD);
        }
        overridePendingTransition(0, 0);
    }

    private void startCall(Intent dashboardResult, DICallType callType) {
        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra(CallActivity.PARAM_CALL_TYPE, callType == DICallType.VOICE ? "voice" : "video");
        intent.putExtra(CallActivity.PARAM_CALL_LANGUAGE, dashboardResult.getStringExtra(CallActivity.PARAM_CALL_LANGUAGE));
        startActivityForResult(intent, REQUEST_CODE_CALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE_DASHBOARD_CALL && data != null) {
            startCall(data, DICallType.VOICE);
        } else if (resultCode == RESULT_CODE_DASHBOARD_SIGNOUT) {
            DIUser.get().signOut(this);
            showNextScreen(false);
        } else if (resultCode == RESULT_CODE_CALL_ENDED) {
            showNextScreen(true);
        } else if (resultCode == RESULT_CODE_CALL_CANCELLED
                || resultCode == RESULT_CODE_CALL_CUSTOMER_CARE_ANSWERED
                || resultCode == RESULT_CODE_CALL_CONNECTION_ERROR
                || resultCode == RESULT_CODE_SETUP_FINISHED
                || resultCode == LandingActivity.RESULT_CODE_LOGIN_SUCCESS) {
            showNextScreen(false);
        } else {
            // Back out of the top screen (or any other result) leaves the app.
            finish();
        }
    }
}
