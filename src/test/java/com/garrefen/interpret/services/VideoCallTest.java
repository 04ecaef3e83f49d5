package com.garrefen.interpret.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.CallActivity;
import com.garrefen.interpret.activities.TabHomeActivity;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.fragments.VideoCallInProgressFragment;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.regex.Pattern;

import stubserver.StubStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoCallTest {

    private AppRunner app;

    @Before
    public void setUp() {
        app = new AppRunner();
        app.server.setCallTick(Duration.ofMillis(100));
        // Robolectric binds no service by itself: the call screen gets this one.
        Application context = RuntimeEnvironment.getApplication();
        DICallServiceVideo service = Robolectric.buildService(DICallServiceVideo.class).create().get();
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DICallServiceVideo.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A user with a passcode and credits whom the app has cached through its own login call. */
    private StubStore.Account loggedIn(String email, double balance) throws IOException {
        app.registerVerified(email, "secret1");
        StubStore.Account account = app.server.getStore().findByEmail(email);
        account.passcode = "1234";
        account.balance = balance;
        WsBasicResponse reply = DIServiceGenerator.createService(DIServiceInterface.class).doLogin(email, "secret1").execute().body();
        Gson gson = new Gson();
        Application context = RuntimeEnvironment.getApplication();
        DIUser.get().extractUserFromWebserviceResponse(context, gson.fromJson(gson.toJson(reply.response), WsLoginUserData.class),
                "secret1", null, DILoginType.NORMAL, null);
        DIUser.get().setLastSelectedLanguage(context, new DILanguage("Spanish", true, false, false, true, true));
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        return account;
    }

    private VideoCallInProgressFragment videoScreen(CallActivity call) {
        app.waitFor("the video call screen", () -> {
            VideoCallInProgressFragment f = (VideoCallInProgressFragment) call.getSupportFragmentManager().findFragmentByTag("tagFragVideoCall");
            return f != null && f.getView() != null;
        });
        return (VideoCallInProgressFragment) call.getSupportFragmentManager().findFragmentByTag("tagFragVideoCall");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void videoCallFromHome() throws IOException {
        StubStore.Account account = loggedIn("ana@example.com", 40.0);
        app.launch();
        TabHomeActivity home = app.top(TabHomeActivity.class);
        AppRunner.click(home, R.id.btnCallVideo);
        CallActivity call = app.top(CallActivity.class);
        VideoCallInProgressFragment screen = videoScreen(call);
        app.waitFor("the interpreter", () -> text(screen.getView(), R.id.tvInterpreterNameOff).equals("Interpreter (Spanish)"));
        assertEquals("Spanish Interpreter join call.", text(screen.getView(), R.id.tvNetwork));
        // The caller invites a guest: the link and password of the call are shown to share.
        AppRunner.click(call, R.id.flAddPerson);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.llShare)).performClick();
        app.waitFor("the invite link", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvLink) != null);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(text(invite.getWindow().getDecorView(), R.id.tvLink).matches(Pattern.quote(app.server.getUrl()) + "/meeting/\\d{9}"));
        assertEquals(6, text(invite.getWindow().getDecorView(), R.id.tvPassword).length());
        invite.dismiss();
        app.waitFor("ten seconds of call", () -> account.calls.get(0).seconds >= 10);
        AppRunner.click(call, R.id.flHangup);
        app.waitFor("home", () -> app.top() instanceof TabHomeActivity);
        StubStore.CallRecord record = account.calls.get(0);
        assertEquals("video", record.mode);
        assertEquals("Completed", record.status);
        assertEquals(Math.round(record.seconds * 2.50 / 60 * 100) / 100.0, record.charged, 0.001);
        assertEquals(40.0 - record.charged, account.balance, 0.001);
    }
}
