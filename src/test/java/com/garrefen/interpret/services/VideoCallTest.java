/*
 * Drives video calls end to end through the app's screens: Home's video button, the CallActivity
 * with its VideoCallInProgressFragment, the invite and guest-limit dialogs, and Landing's join
 * sheet, checked against the server's account and call records. Other people in a call are played
 * by Party, which speaks the socket protocol directly, emitting with an acknowledgement and
 * publishing on its own channel, so the app sees guests join, leave and hang up as they would in a
 * real call. setUp binds one DICallServiceVideo for the whole test and sets a fast call tick,
 * which some tests override. The tests cover inviting by link and by e-mail, joining as a guest,
 * the guest limit and removing a guest, refused joins, credits running out, cancelling before an
 * answer, and customer care.
 */
package com.garrefen.interpret.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.CallActivity;
import com.garrefen.interpret.activities.LandingActivity;
import com.garrefen.interpret.activities.TabHomeActivity;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.fragments.HistoryTest;
import com.garrefen.interpret.fragments.VideoCallInProgressFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import io.github.sac.Socket;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubStore;

/**
 * Fixes the screen configuration that the call layouts and tiles are inflated for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoCallTest {

    @Rule
    public final AppRunner app = new AppRunner();

    @Before
    public void setUp() {
        app.server.setCallTick(Duration.ofMillis(100));
        // Robolectric binds no service by itself: the call screen gets this one.
        Application context = RuntimeEnvironment.getApplication();
        DICallServiceVideo service = Robolectric.buildService(DICallServiceVideo.class).create().get();
        // onBind(null) yields the binder that every bindService for that component receives, so
        // all call screens in a test share this one service instance.
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DICallServiceVideo.class), service.onBind(null));
    }

    /** A user with a passcode and credits whom the app has cached through its own login call. */
    private StubStore.Account loggedIn(String email, double balance) {
        // The Spanish choice saved after sign-in is the language the video calls use unless a test
        // saves another one.
        StubStore.Account account = HistoryTest.signIn(app, email, balance);
        Application context = RuntimeEnvironment.getApplication();
        DIUser.get().setLastSelectedLanguage(context, new DILanguage("Spanish", true, false, false, true, true));
        // Grants the microphone, camera and phone-state permissions up front, so the call screen
        // can go ahead without asking.
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        return account;
    }

    private VideoCallInProgressFragment videoScreen(CallActivity call) {
        // The fragment can exist before its view does, so the wait needs both, since callers read
        // views from it at once.
        app.waitFor("the video call screen", () -> {
            VideoCallInProgressFragment f = (VideoCallInProgressFragment) call.getSupportFragmentManager().findFragmentByTag("tagFragVideoCall");
            return f != null && f.getView() != null;
        });
        return (VideoCallInProgressFragment) call.getSupportFragmentManager().findFragmentByTag("tagFragVideoCall");
    }

    /** Someone else in a video call, talking to the stand-in server over its socket as the app does. */
    private static final class Party {
        final Socket socket = new Socket("wss://voice-portal.example/socketcluster/");
        /**
         * Messages arrive on the socket's thread while the test thread reads them, hence a list
         * that is safe to read during writes.
         */
        final List<String> heard = new CopyOnWriteArrayList<>();
        JSONObject room;
        Socket.Channel channel;

        Party() {
            // Connects in the constructor; the first emit then waits up to ten seconds for its
            // answer.
            socket.connect();
        }

        /** The caller: gets a room as the app's initiateVideoCall does, and takes part. */
        Party call(String serverUrl, StubStore.Account account, String language) throws Exception {
            // Posts the same form fields as the app's initiateVideoCall; the JSON reply describes
            // the room, which enter keeps.
            FormBody form = new FormBody.Builder().add("clientId", account.id).add("language", language).build();
            try (Response reply = new OkHttpClient().newCall(new Request.Builder().url(serverUrl + "/api/webservices/initiateVideoCall").post(form).build()).execute()) {
                // try-with-resources closes the HTTP response after its body has been read.
                return enter(new JSONObject(reply.body().string()));
            }
        }

        Party join(String meetingId, String password, String name) throws Exception {
            // The server answers join with the room; a wrong id or password comes back as an
            // error, which emit throws.
            return enter((JSONObject) emit("join", new JSONObject().put("id", meetingId).put("password", password).put("name", name)));
        }

        private Party enter(JSONObject room) throws Exception {
            this.room = room;
            // Each participant listens on a channel named by its client_sip, and everything
            // published there is stored as text in heard.
            channel = socket.createChannel(room.getString("client_sip"));
            channel.onMessage((name, data) -> heard.add(String.valueOf(data)));
            channel.subscribe();
            // Announces the participant in room_sid, after subscribing, so that messages sent in
            // reply are not missed.
            emit("checkConnectedParticipant", new JSONObject().put("room_sid", room.getString("room_sid")).put("participantSip", room.getString("client_sip")));
            return this;
        }

        /** @return the server's answer; throws with the server's error */
        Object emit(String event, JSONObject data) throws Exception {
            CompletableFuture<Object[]> answer = new CompletableFuture<>();
            // The acknowledgement completes the future with {error, reply}; get throws a
            // TimeoutException when no answer comes within ten seconds.
            socket.emit(event, data, (name, error, reply) -> answer.complete(new Object[]{error, reply}));
            Object[] reply = answer.get(10, TimeUnit.SECONDS);
            if (reply[0] != null) {
                throw new IllegalStateException(String.valueOf(reply[0]));
            }
            return reply[1];
        }

        void hangUp() throws Exception {
            CompletableFuture<Object> done = new CompletableFuture<>();
            // Publishes callHangup for this room and participant on its own channel, then blocks
            // for up to ten seconds until the publish is acknowledged.
            channel.publish(new JSONObject().put("type", "callHangup").put("room_sid", room.getString("room_sid"))
                    .put("participantSip", room.getString("client_sip")), (name, error, data) -> done.complete(error));
            done.get(10, TimeUnit.SECONDS);
        }

        boolean heard(String text) {
            // Matches substrings, so a test can look for a fragment of a JSON message such as a
            // name field.
            return heard.stream().anyMatch(message -> message.contains(text));
        }
    }

    /** The names on the participants' tiles of the video screen. */
    private static List<String> tileNames(VideoCallInProgressFragment screen) {
        List<String> names = new ArrayList<>();
        // Tiles live under f_layer; walking it depth first gives the names in layout order, so
        // lists can be compared in order.
        collectNames(screen.getView().findViewById(R.id.f_layer), names);
        return names;
    }

    private static void collectNames(View view, List<String> names) {
        if (view.getId() == R.id.tvName) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Presses Home's video call button. */
    private CallActivity callFromHome() {
        // Pressing the button opens CallActivity, which is returned as the top activity.
        AppRunner.click(app.top(TabHomeActivity.class), R.id.btnCallVideo);
        return app.top(CallActivity.class);
    }

    /** The caller shares the call: @return the link and password the call screen shows. */
    private String[] invite(CallActivity call) {
        // Add Person opens a chooser, and llShare replaces it with the dialog that shows the link
        // and password.
        AppRunner.click(call, R.id.flAddPerson);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.llShare)).performClick();
        app.waitFor("the invite link", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tvLink) != null);
        Dialog shown = ShadowDialog.getLatestDialog();
        String[] invite = {text(shown.getWindow().getDecorView(), R.id.tvLink), text(shown.getWindow().getDecorView(), R.id.tvPassword)};
        // Dismissing the dialog keeps it from being taken for the next latest dialog.
        shown.dismiss();
        return invite;
    }

    @Test
    public void videoCallFromHome() {
        // Forty credits are far more than the call uses, so no low-credit warning gets in the way.
        StubStore.Account account = loggedIn("ana@example.com", 40.0);
        app.launch();
        CallActivity call = callFromHome();
        VideoCallInProgressFragment screen = videoScreen(call);
        app.waitFor("the interpreter", () -> text(screen.getView(), R.id.tvInterpreterNameOff).equals("Interpreter (Spanish)"));
        assertEquals("Spanish Interpreter join call.", text(screen.getView(), R.id.tvNetwork));
        // The caller invites a guest: the link and password of the call are shown to share ...
        String[] invite = invite(call);
        // The link is the server URL followed by /meeting/ and nine digits, and the password has
        // six characters.
        assertTrue(invite[0].matches(Pattern.quote(app.server.getUrl()) + "/meeting/\\d{9}"));
        assertEquals(6, invite[1].length());
        // ... or has the server e-mail them.
        AppRunner.click(call, R.id.flAddPerson);
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.llInvite)).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.edEmailAddress)).setText("guest@example.com");
        email.findViewById(R.id.btnAddGuest).performClick();
        app.waitFor("the invitation", () -> text(screen.getView(), R.id.tvNetwork).equals("Invitation has been successfully sent."));
        // The server's e-mail to the guest carries both the same link and the same password.
        assertTrue(app.lastMailTo("guest@example.com").contains(invite[0]));
        assertTrue(app.lastMailTo("guest@example.com").contains("Password: " + invite[1]));
        // Away from the call screen, the notification leads back to the video call.
        app.background();
        // In the background the ongoing notification is posted, and its intent reopens
        // CallActivity with call type "video".
        Notification ongoing = shadowOf((NotificationManager) call.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("video", shadowOf(ongoing.contentIntent).getSavedIntent().getStringExtra(CallActivity.PARAM_CALL_TYPE));
        app.foreground();
        StubStore.CallRecord record = account.calls.get(0);
        // The server's record counts charged seconds; ten of them means the call has been running
        // for some time.
        app.waitFor("ten seconds of call", () -> record.seconds >= 10);
        // The server charges a second that the app has not heard of yet when the user hangs up.
        int heard = record.seconds;
        // Spins for up to ten seconds until the server charges one more second, so the hang-up
        // comes just after a second the app has not yet been told of.
        for (long end = System.currentTimeMillis() + 10000; record.seconds == heard && System.currentTimeMillis() < end; ) {
            Thread.onSpinWait();
        }
        AppRunner.click(call, R.id.flHangup);
        TabHomeActivity home = app.top(TabHomeActivity.class);
        assertEquals("video", record.mode);
        assertEquals("Completed", record.status);
        // The balance is 40 minus whatever the server charged, so the second charged at the end
        // counts too.
        assertEquals(40.0 - record.charged, account.balance, 0.001);
        // Home must show the server's final balance in the same format VoiceCallTest.money uses.
        app.waitFor("the server's final balance on Home", () -> text(home.getWindow().getDecorView(), R.id.tvPrepaidCreditsAmount_h)
                .equals(VoiceCallTest.money(account.balance)));
    }

    @Test
    public void joinByInviteLink() throws Exception {
        // The host exists only on the server and calls through a Party, so the app on this device
        // plays only the guest.
        app.registerVerified("olga@example.com", "secret1");
        StubStore.Account host = app.server.getStore().findByEmail("olga@example.com");
        host.balance = 40.0;
        Party caller = new Party().call(app.server.getUrl(), host, "Spanish");
        app.waitFor("the interpreter", () -> caller.heard("Interpreter (Spanish)"));
        // generateInviteLink returns the room's link and password, just as the share dialog shows
        // them.
        JSONObject invite = (JSONObject) caller.emit("generateInviteLink", new JSONObject().put("room_sid", caller.room.getString("room_sid")));

        // The invite link opens the app: the join sheet shows the meeting's id; the guest adds a
        // name and the password.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(invite.getString("link"))));
        app.top(LandingActivity.class);
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText meetingId = sheet.findViewById(R.id.edMeetingId);
        // The sheet fills the meeting id from the link's last segment and locks the field.
        assertEquals(invite.getString("link"), app.server.getUrl() + "/meeting/" + meetingId.getText());
        assertFalse(meetingId.isEnabled());
        ((EditText) sheet.findViewById(R.id.edName)).setText("Bob");
        ((EditText) sheet.findViewById(R.id.edPassword)).setText(invite.getString("password"));
        sheet.findViewById(R.id.btnJoinMeeting).performClick();

        CallActivity call = app.top(CallActivity.class);
        VideoCallInProgressFragment screen = videoScreen(call);
        // The guest's screen shows tiles for the interpreter, the host by full name and itself as
        // "You".
        app.waitFor("the guest's tiles", () -> tileNames(screen).containsAll(List.of("Interpreter (Spanish)", host.fname + " " + host.lname, "You")));
        assertTrue(caller.heard("\"name\":\"Bob\""));

        // The caller hangs up once the guest's first second is charged: the call ends for the guest too.
        app.waitFor("the guest's first charged second", () -> host.calls.get(0).thirdPartySeconds > 0);
        caller.hangUp();
        // Ending the call takes the guest back to Landing, not to Home, since the guest is not
        // signed in.
        app.waitFor("the landing screen", () -> app.top() instanceof LandingActivity);
        assertEquals("Completed", host.calls.get(0).status);
    }

    /** The tile of the one whose name it shows. */
    private static View tile(VideoCallInProgressFragment screen, String name) {
        // getTouchables returns the touchable views inside tiles; each is walked up to its tile
        // root, firstItem, to read that tile's name.
        for (View tile : screen.getView().findViewById(R.id.f_layer).getTouchables()) {
            while (tile.getId() != R.id.firstItem) {
                tile = (View) tile.getParent();
            }
            if (text(tile, R.id.tvName).equals(name)) {
                return tile;
            }
        }
        // Fails the test when no tile shows the name.
        throw new AssertionError("No tile of " + name);
    }

    @Test
    public void guestsJoinAndLeaveTheCallersCall() throws Exception {
        StubStore.Account account = loggedIn("ana@example.com", 40.0);
        // A guest limit of two lets exactly two guests join in this test.
        account.guestLimit = 2;
        app.launch();
        CallActivity call = callFromHome();
        VideoCallInProgressFragment screen = videoScreen(call);
        app.waitFor("the interpreter", () -> text(screen.getView(), R.id.tvInterpreterNameOff).equals("Interpreter (Spanish)"));
        String[] invite = invite(call);
        // The meeting id is whatever follows the last slash of the link.
        String meetingId = invite[0].substring(invite[0].lastIndexOf('/') + 1);

        // A second party makes a group: everyone, this device too, gets a tile.
        Party ann = new Party().join(meetingId, invite[1], "Ann");
        // With one guest the screen turns into a group: the interpreter, the guest and this
        // device's own "You" tile, in that order.
        app.waitFor("Ann's tile", () -> tileNames(screen).equals(List.of("Interpreter (Spanish)", "Ann", "You")));
        assertEquals("Ann join call.", text(screen.getView(), R.id.tvNetwork));
        new Party().join(meetingId, invite[1], "Bo");
        app.waitFor("Bo's tile", () -> tileNames(screen).contains("Bo"));

        // Two guests reach the limit: the screen offers no more invites and the server admits no one.
        AppRunner.click(call, R.id.flAddPerson);
        View limit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With two guests the dialog shows the limit, and the e-mail invite is disabled.
        assertEquals("The guest limit of 2 has been reached. No more guests can join this call.", text(limit, R.id.tvWarning));
        assertFalse(limit.findViewById(R.id.llInvite).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        // The caller takes Bo off the call.
        tile(screen, "Bo").findViewById(R.id.llHangup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        app.waitFor("Bo dropped", () -> text(screen.getView(), R.id.tvNetwork).equals("Bo has been dropped from the call."));
        assertEquals(List.of("Interpreter (Spanish)", "Ann", "You"), tileNames(screen));

        // Ann hangs up: with the interpreter alone, the call shows one party again.
        ann.hangUp();
        app.waitFor("Ann gone", () -> text(screen.getView(), R.id.tvNetwork).equals("Ann has been disconnected from the call."));
        // With only the interpreter left the screen drops the "You" tile and shows the local video
        // view again.
        assertFalse(tileNames(screen).contains("You"));
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.localView).getVisibility());

        AppRunner.click(call, R.id.flHangup);
        app.waitFor("home", () -> app.top() instanceof TabHomeActivity);
        StubStore.CallRecord record = account.calls.get(0);
        // Guest time is billed on the caller's call record.
        assertTrue(record.thirdPartySeconds > 0);
    }

    /** Joins from Landing's sheet; @return the error the call screen shows, back on Landing after OK. */
    private String joinFromLanding(String meetingId, String password) {
        AppRunner.click(app.top(LandingActivity.class), R.id.tvJoinMeeting);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edName)).setText("Bob");
        ((EditText) sheet.findViewById(R.id.edMeetingId)).setText(meetingId);
        ((EditText) sheet.findViewById(R.id.edPassword)).setText(password);
        sheet.findViewById(R.id.btnJoinMeeting).performClick();
        app.top(CallActivity.class);
        // The join fails only after the call screen opens, so the wait is for the error dialog
        // shown over it.
        app.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) error.findViewById(android.R.id.message)).getText().toString();
        // OK on the error closes the call screen and returns to Landing.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.top(LandingActivity.class);
        return message;
    }

    @Test
    public void joinsTheServerRefuses() throws Exception {
        app.registerVerified("olga@example.com", "secret1");
        StubStore.Account host = app.server.getStore().findByEmail("olga@example.com");
        host.balance = 40.0;
        Party caller = new Party().call(app.server.getUrl(), host, "Spanish");
        JSONObject invite = (JSONObject) caller.emit("generateInviteLink", new JSONObject().put("room_sid", caller.room.getString("room_sid")));
        String meetingId = Uri.parse(invite.getString("link")).getLastPathSegment();
        app.launch();
        AppRunner.click(app.top(LandingActivity.class), R.id.tvJoinMeeting);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Joining with an empty sheet is stopped before any request, and the name check is shown
        // first.
        sheet.findViewById(R.id.btnJoinMeeting).performClick();
        TextView nameCheck = sheet.findViewById(R.id.tv_validation_name);
        assertTrue(nameCheck.isShown());
        assertEquals("Please enter your name", nameCheck.getText().toString());
        sheet.dismiss();
        // The right meeting id with a wrong password gets the server's refusal message.
        assertEquals("The meeting id or password is incorrect.", joinFromLanding(meetingId, "wrong1"));
    }

    @Test
    public void creditsRunOutDuringTheCall() {
        app.server.setCallTick(Duration.ofMillis(50));
        StubStore.Account account = loggedIn("ana@example.com", 5.0);
        // Auto-recharge is already due once the balance falls below 4.90, just under the starting
        // 5.00, and the server declines it.
        account.autoRecharge = "yes";
        account.triggerBalance = 4.9;
        account.rechargeAmount = 10.0;
        account.autoRechargeToken = "card-token";
        app.launch();
        CallActivity call = callFromHome();
        VideoCallInProgressFragment screen = videoScreen(call);
        // Less than three minutes of credit from the start; the recharge below 4.90 is declined.
        app.waitFor("the failed recharge", () -> text(screen.getView(), R.id.tvTitleDefault).equals("Auto Recharge Failed!"));
        assertEquals("Your credit is running out!", text(screen.getView(), R.id.tvMainWarning));
        // The warning leads to the credits screen over the call ...
        AppRunner.click(call, R.id.tvRecharge);
        app.waitFor("the credits screen", () -> call.getSupportFragmentManager().findFragmentByTag("tagFragCreditsHome") != null);
        assertFalse(screen.isVisible());
        // ... where the end of the credits, and so of the call, finds the user.
        app.waitFor("home", () -> app.top() instanceof TabHomeActivity);
        StubStore.CallRecord record = account.calls.get(0);
        assertEquals("Completed", record.status);
        // Taken together, the record shows that $5.00 paid for 120 seconds, which is $2.50 a
        // minute and under three minutes from the start, hence the warning.
        assertEquals(120, record.seconds);
        assertEquals(0.0, account.balance, 0.001);
        // The declined recharge is kept as a failed payment.
        assertEquals("Failed", account.payments.get(0).status);
    }

    @Test
    public void hangingUpBeforeAnyoneAnswersAndCustomerCare() {
        StubStore.Account account = loggedIn("ana@example.com", 40.0);
        // Video is not offered in German, which this user's saved choice does not know yet.
        DIUser.get().setLastSelectedLanguage(RuntimeEnvironment.getApplication(), new DILanguage("German", true, false, false, true, true));
        // A 30-second tick means nobody answers before the hang-up, so the call is cancelled and
        // costs nothing.
        app.server.setCallTick(Duration.ofSeconds(30));
        app.launch();
        CallActivity call = callFromHome();
        videoScreen(call);
        AppRunner.click(call, R.id.flHangup);
        app.waitFor("home", () -> app.top() instanceof TabHomeActivity);
        assertEquals("Cancelled", account.calls.get(0).status);
        assertEquals(0.0, account.calls.get(0).charged, 0.001);
        assertEquals(40.0, account.balance, 0.001);

        // No interpreter takes the call: customer care is dialled in instead.
        app.server.setCallTick(Duration.ofMillis(100));
        call = callFromHome();
        VideoCallInProgressFragment screen = videoScreen(call);
        app.waitFor("customer care", () -> text(screen.getView(), R.id.tvInterpreterNameOff).equals("Customer care"));
        assertEquals("Connecting to customer care", text(screen.getView(), R.id.tvMessage));
        AppRunner.click(call, R.id.flHangup);
        app.waitFor("home", () -> app.top() instanceof TabHomeActivity);
        // The second call record names customer care as the interpreter and is completed, not
        // cancelled.
        assertEquals("Customer care", account.calls.get(1).interpreter);
        assertEquals("Completed", account.calls.get(1).status);
    }
}
