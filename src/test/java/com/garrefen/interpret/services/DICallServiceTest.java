/*
 * Drives DICallService directly under Robolectric, with no call screen: each test signs a user in
 * through the app's login webservice, saves a language, starts a call and then waits on the
 * service's call status or on the events its listener logged. Events stores each listener callback
 * together with the call status at that moment, so an assertion checks both what was reported and
 * in which state. The tests cover routing to customer care, per-language charging with low-credit
 * warnings and a declined auto-recharge, refused and silent websockets, a call refused for lack of
 * credit, and the ongoing-call notification with phone-call holds. setUp registers the listener
 * before any call starts, so the first events of a call are logged too.
 */
package com.garrefen.interpret.services;

import static com.garrefen.interpret.services.VoiceCallTest.EMAIL;
import static com.garrefen.interpret.services.VoiceCallTest.PASSWORD;
import static com.garrefen.interpret.services.VoiceCallTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.activities.CallActivity;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.data_classes.DIThirdParty;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallEventStatus;
import com.garrefen.interpret.data_types.DICreditsWarningType;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stubserver.StubStore;

/** The rules of DICallService the voice call rests on, driven through the service itself. */
@RunWith(RobolectricTestRunner.class)
public class DICallServiceTest {

    /**
     * Gives each test the server (app.server) whose accounts and call records the assertions read,
     * and the waitFor polling used after every asynchronous step.
     */
    @Rule
    public final AppRunner app = new AppRunner();
    private Application context;
    private DICallService service;
    /**
     * JUnit 4 makes a new test instance for each test, so every test starts with an empty log.
     */
    private final Events events = new Events();

    /** What the service reported, each with the call's status at that moment. */
    private class Events implements DICallService.DICallServiceListener {
        /**
         * Entries read like "answered@CALL_IN_PROGRESS" or "error
         * ERROR_CALL_GENERAL@CONNECTED_TO_TWILIO", and some tests compare the whole list, so both
         * order and exact text matter.
         */
        final List<String> log = new ArrayList<>();

        private void add(String event) {
            // Reads the status when the callback runs, which needs service to be set; setUp
            // assigns it before it registers this listener.
            log.add(event + "@" + service.getCallParameters().callStatus);
        }

        boolean has(String event) {
            // Matches a plain event by "name@" and an event with details by "name ", so
            // has("error") finds "error ERROR_WEBSOCKET_TIMEOUT@STARTING_WEBSOCKET", while
            // has("end") matches neither "ended@CALL_ENDED" nor anything else.
            return log.stream().anyMatch(e -> e.startsWith(event + "@") || e.startsWith(event + " "));
        }

        @Override public void onConnectedToInterpreterOrCustomerCare() { add("answered"); }
        @Override public void onCallSummaryAvailable() { add("summary"); }
        @Override public void onCallTimeAndCreditsStatusUpdated() { }
        @Override public void onConnectedToTwilio() { add("connected"); }
        @Override public void onCallEnded() { add("ended"); }
        @Override public void onCallCancelled() { add("cancelled"); }
        /**
         * Takes the error code from the call parameters, so the entry names which failure the
         * service recorded.
         */
        @Override public void onCallError() { add("error " + service.getCallParameters().callError); }
        @Override public void onThirdPartyAlreadyExists() { add("exists"); }
        @Override public void onThirdPartyAddedToCall(DIThirdParty party) { add("added " + party.phoneNumber); }
        @Override public void onThirdPartyRemovedFromCall(DIThirdParty party) { add("removed " + party.phoneNumber); }
        @Override public void onThirdPartyStatusUpdated(DIThirdParty party) { add("party " + party.status); }
        @Override public void onMicrophoneStateUpdated(Boolean on) { }
        @Override public void onSpeakerStateUpdated(Boolean on) { }
        @Override public void onForcedDevelopmentSocketStateUpdated(Boolean on) { }

        @Override
        public void updateUIonMessageChange(DICreditsWarningType type, String message, boolean lowBalance) {
            // Gives entries such as "warning MINUTES3 Your credit is running out!
            // true@CALL_IN_PROGRESS", which the charging test looks for verbatim.
            add("warning " + type + " " + message + " " + lowBalance);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Robolectric runs only onCreate here; the tests call the service's methods directly, with
        // no binding and no start command.
        service = Robolectric.buildService(DICallService.class).create().get();
        service.registerListener(events);
    }

    /** A user with credits, signed in through the app's own login and calling in the language. */
    private StubStore.Account signIn(double credits, String language) throws Exception {
        // The returned account is the server-side record, which tests later read for calls and
        // saved payment methods.
        StubStore.Account account = VoiceCallTest.user(app, credits);
        WsBasicResponse login = api().doLogin(EMAIL, PASSWORD).execute().body();
        Gson gson = new Gson();
        // login.response comes back untyped, so it is written to JSON and read again as
        // WsLoginUserData, the form extractUserFromWebserviceResponse takes.
        WsLoginUserData user = gson.fromJson(gson.toJson(login.response), WsLoginUserData.class);
        DIUser.get().extractUserFromWebserviceResponse(context, user, PASSWORD, null, DILoginType.NORMAL, null);
        // The service takes the call's language from this saved choice; the customer-care test
        // checks it arrived in the server's call record.
        DIUser.get().setLastSelectedLanguage(context, new DILanguage(language, false, false, false, true, true));
        return account;
    }

    private void waitForStatus(DICallEventStatus status) {
        // Polls until the status matches; the status name labels the wait if it times out.
        app.waitFor(status.toString(), () -> service.getCallParameters().callStatus == status);
    }

    @Test
    public void aLanguageWithoutInterpretersGoesToCustomerCare() throws Exception {
        StubStore.Account account = signIn(20, "Italian");
        app.server.setCallTick(Duration.ofMillis(200));
        service.initiateCall();
        waitForStatus(DICallEventStatus.CALL_IN_PROGRESS);
        assertTrue(service.getCallParameters().callRoutedToCustomerCare);
        // The first call record still carries the language that was asked for, even though the
        // call went to customer care.
        assertEquals("Italian", account.calls.get(0).language);
        // Hanging up ends the call, and the test waits for the listener's "ended" event before it
        // finishes.
        service.disconnectVoiceCall();
        app.waitFor("the end", () -> events.has("ended"));
    }

    @Test
    public void chargesAtTheLanguageRateWarnsAndEndsWhenTheCreditsRunOut() throws Exception {
        // Worked number: $1.00 at $1.75 a minute lasts about 34 seconds, which is under three
        // minutes, so the MINUTES3 warning is due as soon as the call runs.
        StubStore.Account account = signIn(1.00, "German"); // $1.75 a minute
        assertTrue(api().doSaveCreditCard("4111111111111111", "12", "2040", "123", account.id).execute().body().status);
        String card = account.methods.get(0).token;
        // Auto-recharge of $10 below a $0.50 balance, paid with the card token just saved on the
        // server.
        assertTrue(api().doAutoRechargeEnableDisableWithExistingCard(account.id, "yes", "0.50", "10", card).execute().body().status);
        app.server.setCallTick(Duration.ofMillis(50));
        service.initiateCall();
        waitForStatus(DICallEventStatus.CALL_IN_PROGRESS);
        // callDuration above zero marks the first time report; by then the warning must already be
        // in the log.
        app.waitFor("the first report", () -> service.getCallParameters().callDuration > 0);
        assertTrue(events.log.contains("warning MINUTES3 Your credit is running out! true@CALL_IN_PROGRESS"));
        assertTrue(DIUser.get().getBalanceDouble() < 1.00);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The low-credit state posts exactly one notification, and removeRechargeNotification
        // clears it.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        service.removeRechargeNotification();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        app.waitFor("the end of the credits", () -> events.has("ended"));
        // the auto-recharge below $0.50 was declined: said once, and the warning came back
        assertEquals(1, events.log.stream().filter(e -> e.startsWith("warning FAILED Auto Recharge Failed! true")).count());
        // reduce((a, b) -> b) keeps the last warning logged, so the check below sees the state the
        // call ended in.
        String last = events.log.stream().filter(e -> e.startsWith("warning")).reduce((a, b) -> b).get();
        assertTrue(last.startsWith("warning MINUTES3"));
        // The call only ends once the balance has run down to exactly zero.
        assertEquals(0, DIUser.get().getBalanceDouble(), 0);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void socketRefusedSocketSilentAndCallRefusedEndTheCallWithAnError() throws Exception {
        signIn(0, "French");
        // A one-element array lets the dispatcher read a flag that the test flips later, since the
        // anonymous class can only capture effectively final locals.
        boolean[] silent = {false};
        MockWebServer voiceServer = new MockWebServer();
        voiceServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The token request succeeds, so each call gets as far as opening the websocket.
                if (request.getPath().startsWith("/mobileapp/getTwilioToken")) {
                    return new MockResponse().setBody("{\"error\":false,\"message\":\"Token generated.\",\"result\":\"token1\"}");
                }
                // Any other path is refused with 404 in the first round; once silent is set, it
                // upgrades to a websocket that never sends anything.
                return !silent[0] ? new MockResponse().setResponseCode(404) : new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onClosing(WebSocket socket, int code, String reason) {
                        // Answers only the closing handshake, so the socket opens but no call
                        // message ever arrives.
                        socket.close(1000, null); // it answers nothing but the close
                    }
                });
            }
        });
        voiceServer.start();
        String server = System.getProperty("interpret.server.url");
        // Points the service at this server for the two websocket cases; the finally block puts
        // the old URL back so the last case reaches app.server again.
        System.setProperty("interpret.server.url", voiceServer.url("/").toString());
        try {
            service.initiateCall();
            app.waitFor("the error", () -> events.has("error"));
            // A refused websocket yields a single timeout error while the status is
            // STARTING_WEBSOCKET, and the status then becomes CALL_ENDED.
            assertEquals(List.of("error ERROR_WEBSOCKET_TIMEOUT@STARTING_WEBSOCKET"), events.log);
            assertEquals(DICallEventStatus.CALL_ENDED, service.getCallParameters().callStatus);

            events.log.clear();
            silent[0] = true;
            service.initiateCall();
            waitForStatus(DICallEventStatus.STARTING_WEBSOCKET);
            AppRunner.idle(300);
            // Nineteen seconds of main-looper time pass with no event, and two more seconds bring
            // the timeout, so the limit lies between 19 and 21 seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
            assertTrue(events.log.isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(List.of("error ERROR_WEBSOCKET_TIMEOUT@STARTING_WEBSOCKET"), events.log);
        } finally {
            System.setProperty("interpret.server.url", server);
            voiceServer.shutdown();
        }

        // the server refuses a call without credits once the voice connection is up
        events.log.clear();
        // Back on app.server with the account signed in at zero credits.
        service.initiateCall();
        app.waitFor("the error", () -> events.has("error"));
        // The voice connection comes up first, and the refusal then arrives as a general error
        // while the status is still the connected one.
        assertEquals(List.of("connected@CONNECTED_TO_TWILIO", "error ERROR_CALL_GENERAL@CONNECTED_TO_TWILIO"), events.log);
        // A refused call leaves no record in the server's store.
        assertTrue(app.server.getStore().findByEmail(EMAIL).calls.isEmpty());
    }

    @Test
    public void notificationsAndAPhoneCallDuringTheCall() throws Exception {
        signIn(20, "Spanish");
        app.server.setCallTick(Duration.ofMillis(200));
        service.initiateCall();
        waitForStatus(DICallEventStatus.CALL_IN_PROGRESS);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // the call screen goes into the background and comes back
        service.notifyDataStop();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Spanish", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("voice", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra(CallActivity.PARAM_CALL_TYPE));
        service.notifyDataResume();
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // a phone call taken during the call holds it until the phone call ends
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(service.mHeldByPhoneCall);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(service.mHeldByPhoneCall);

        // The notification posted here is gone once the call has ended.
        service.notifyDataStop();
        service.disconnectVoiceCall();
        app.waitFor("the end", () -> events.has("ended"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private void phoneState(String state) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // The short idle lets the broadcast reach the service's receiver before the flag is
        // checked.
        AppRunner.idle(20);
    }
}
