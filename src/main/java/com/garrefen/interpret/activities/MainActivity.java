package com.garrefen.interpret.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.services.NoificationService;

/**
 * The launcher. It shows no screen of its own: it opens Landing while no user is cached, Setup
 * until the user has a valid passcode, and the Home tab otherwise, and acts on the result code
 * every top-level screen returns (tabs forward their results here). Opened by the invite link of a
 * video call (.../meeting/<meeting id>), it has Landing or Home open the join sheet with that id.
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

    /**
     * onActivityResult looks only at the result code, never at which of these requests it answers.
     */
    private static final int REQUEST_CODE_LANDING = 1;
    private static final int REQUEST_CODE_SETUP = 2;
    private static final int REQUEST_CODE_DASHBOARD = 3;
    private static final int REQUEST_CODE_CALL = 4;

    private String mInviteMeetingId;

    /** The result with which a screen hands over a meeting to join (RESULT_CODE_DASHBOARD_VIDEO_CALL). */
    public static Intent meetingToJoin(String meetingId, String password, String guestName) {
        return new Intent().putExtra(CallActivity.PARAM_MEETING_ID, meetingId)
                .putExtra(CallActivity.PARAM_MEETING_PASSWORD, password)
                .putExtra(CallActivity.PARAM_GUEST_NAME, guestName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, NoificationService.class));
        DIUser.get().setFirebaseRemoteConfigDefaults(this);
        Uri link = getIntent().getData();
        if (link != null && link.getPath() != null && link.getPath().startsWith("/meeting/")) {
            // For ".../meeting/abc123" the id is "abc123".
            mInviteMeetingId = link.getLastPathSegment();
        }
        // After a recreation the screen that was open is still on top and reports back here.
        if (savedInstanceState == null) {
            showNextScreen(false);
        }
    }

    /**
     * Each screen is started for a result so that its result code comes back to onActivityResult.
     * Only Home reads comingFromSuccessfulCall.
     */
    private void showNextScreen(boolean comingFromSuccessfulCall) {
        if (!DIUser.get().haveCachedUser(this)) {
            startActivityForResult(withInvite(new Intent(this, LandingActivity.class)), REQUEST_CODE_LANDING);
        } else if (!DIUser.get().hasValidPasscode()) {
            startActivityForResult(new Intent(this, SetupActivity.class), REQUEST_CODE_SETUP);
        } else {
            Intent intent = new Intent(this, TabHomeActivity.class);
            intent.putExtra(TabHomeActivity.PARAM_COMING_FROM_SUCCESSFUL_CALL, comingFromSuccessfulCall);
            startActivityForResult(withInvite(intent), REQUEST_CODE_DASHBOARD);
        }
        // No transition animation, because this activity shows nothing of its own to animate from.
        overridePendingTransition(0, 0);
    }

    // Hands the meeting id of an invite link on once (Landing and Home read the same extras).
    private Intent withInvite(Intent intent) {
        if (mInviteMeetingId != null) {
            intent.putExtra(TabHomeActivity.PARAM_COMING_FROM_SUCCESSFUL_CALL_JOIN, true);
            intent.putExtra(TabHomeActivity.PARAM_TOKEN, mInviteMeetingId);
            // Cleared after the first hand-over, so a screen opened later (after a call or a
            // sign-out) does not join the same meeting again.
            mInviteMeetingId = null;
        }
        return intent;
    }

    /**
     * Copies every extra of the dashboard's result, then sets the type and language on top of
     * them.
     */
    private void startCall(Intent dashboardResult, DICallType callType) {
        // A video call joined from an invite carries the meeting's id and password and the name.
        Intent intent = new Intent(this, CallActivity.class).putExtras(dashboardResult);
        // CallActivity takes the type as the string "voice" or "video".
        intent.putExtra(CallActivity.PARAM_CALL_TYPE, callType == DICallType.VOICE ? "voice" : "video");
        intent.putExtra(CallActivity.PARAM_CALL_LANGUAGE, dashboardResult.getStringExtra(CallActivity.PARAM_CALL_LANGUAGE));
        startActivityForResult(intent, REQUEST_CODE_CALL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A call result without data matches no branch and falls through to finish().
        if (resultCode == RESULT_CODE_DASHBOARD_CALL && data != null) {
            startCall(data, DICallType.VOICE);
        } else if (resultCode == RESULT_CODE_DASHBOARD_VIDEO_CALL && data != null) {
            startCall(data, DICallType.VIDEO);
        } else if (resultCode == RESULT_CODE_DASHBOARD_SIGNOUT) {
            // The sign-out runs first, so showNextScreen decides on the state after it.
            DIUser.get().signOut(this);
            showNextScreen(false);
        } else if (resultCode == RESULT_CODE_CALL_ENDED) {
            // Only a call that ended normally marks Home as coming from a successful call.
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
