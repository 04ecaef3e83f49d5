/*
 * Drives a voice-calling Android app under Robolectric through whole user journeys. The journeys
 * are a paid call from the home screen to the call history, the checks home makes before dialling,
 * a failed connection, and adding third parties from contacts or by number. Each test first
 * creates an account with user(), which registers it, sets a passcode and buys credit through
 * direct web service calls. It then logs in and works the screens by clicking views, polling with
 * app.waitFor until the UI or the server's StubStore records catch up. The DICallService bound in
 * setUp is the same instance CallActivity uses, so tests read call state straight from it, and
 * setCallTick between steps sets how fast the server advances a call.
 */
package com.garrefen.interpret.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.AccountFlows;
import com.garrefen.interpret.activities.CallActivity;
import com.garrefen.interpret.activities.TabHistoryActivity;
import com.garrefen.interpret.activities.TabHomeActivity;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

import stubserver.StubBilling;
import stubserver.StubStore;

/**
 * The voice call from Home through the app's screens against the stand-in server.
 * The starting credits are bought in setup through the app's own web service call
 * (addCreditByUser with a test nonce, StubBilling paying); the recharge during the call goes
 * through the app's credit screens with a saved card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VoiceCallTest {

    /**
     * Credentials of the account every test registers; user() and logIn() both read them.
     */
    static final String EMAIL = "ana@example.com", PASSWORD = "secret1";
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * Bound before each test and handed to CallActivity through the shadow bind, so tests read
     * call parameters and microphone state from the same instance the screen drives.
     */
    private DICallService service;

    @Before
    public void setUp() {
        // Done before any screen opens so that CallActivity's bindService is answered with this
        // service's binder.
        service = bindCallService();
        // Starts Picasso's content provider by hand so Picasso has a context when screens load
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The real DICallService for CallActivity's bindService; unbinding reports no disconnect, as on a device. */
    static DICallService bindCallService() {
        Application application = RuntimeEnvironment.getApplication();
        // The service is created but never bound by the system; onBind(null) supplies the binder
        // that any bind to this component name receives.
        DICallService service = Robolectric.buildService(DICallService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, DICallService.class), service.onBind(null));
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        // Recording is granted up front so calls can start; the pre-call checks test revokes it to
        // exercise the permission request.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return service;
    }

    /** A verified user with a passcode and the given credits, bought through the app's web service. */
    static StubStore.Account user(AppRunner app, double credits) throws Exception {
        app.registerVerified(EMAIL, PASSWORD);
        StubStore.Account account = app.server.getStore().findByEmail(EMAIL);
        // execute() runs synchronously, so the passcode is set before any login, and a false
        // status fails setup at once.
        assertTrue(api().doUpdatePasscode(account.id, "1234").execute().body().status);
        // With zero or negative credits no payment is made, leaving the balance as registration
        // set it.
        if (credits > 0) {
            // Billing is switched on only around this payment and off after it, so any later
            // payment fails unless a test turns billing on again, as the recharge does.
            StubBilling.setPaid(true);
            assertTrue(api().doProcessNewPayment(account.id, credits, "fake-valid-nonce").execute().body().status);
            StubBilling.setPaid(false);
        }
        return account;
    }

    static DIServiceInterface api() {
        // Builds a fresh proxy on each call; tests use it only for setup calls made outside the
        // screens.
        return DIServiceGenerator.createService(DIServiceInterface.class);
    }

    private TabHomeActivity logIn() {
        return AccountFlows.home(app, EMAIL, PASSWORD);
    }

    private void pickLanguage(TabHomeActivity home, String name) {
        AppRunner.click(home, R.id.llDestinationLanguageContainer);
        // The language list sits in a dialog fragment that loads asynchronously; languages()
        // returns null until its view exists, so the wait polls until the list has rows.
        app.waitFor("the languages", () -> languages(home) != null && languages(home).getCount() > 0);
        ListView list = languages(home);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches languageName exactly; the row view is built from the adapter so
            // performItemClick receives a real view, with position and id both set to the index.
            if (name.equals(((DILanguage) list.getAdapter().getItem(i)).languageName)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Lets the dialog close and home show the choice before the caller asserts on it.
                AppRunner.idle(50);
                return;
            }
        }
        // Reached only when no row matched, so a misspelt or absent language fails with its name.
        fail("No language " + name);
    }

    private static ListView languages(FragmentActivity activity) {
        // Null whenever the fragment tagged "tag" is absent or not yet inflated, which keeps it
        // usable inside waitFor predicates.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("tag");
        return dialog == null || dialog.getView() == null ? null : dialog.getView().findViewById(R.id.lvLanguageList);
    }

    /** Home to a call in progress with an interpreter for the language. */
    private CallActivity callInterpreter(TabHomeActivity home, String language) {
        pickLanguage(home, language);
        AppRunner.click(home, R.id.btnCallAudio);
        // The hangup button appears only once an interpreter answers, which is what the wait
        // detects.
        CallActivity call = app.top(CallActivity.class);
        app.waitFor("the interpreter", () -> shown(call, R.id.flHangup));
        return call;
    }

    static String text(Activity activity, int id) {
        // Assumes the id is present and is a TextView; a missing view ends in a
        // NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        // A view not in the current layout counts as hidden, and isShown also needs every ancestor
        // to be visible.
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static int icon(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Gives the resource id the drawable was created from, so tests compare it with R.drawable
        // ids or with an earlier reading.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** The tile of a party on the call, as drawn in the next frames. */
    private static View tile(RecyclerView tiles, int position) {
        // Runs the main looper for 50 ms so the RecyclerView lays out pending changes;
        // findViewByPosition returns null for a position that is not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return tiles.getLayoutManager().findViewByPosition(position);
    }

    private static String tileStatus(RecyclerView tiles, int position) {
        View tile = tile(tiles, position);
        // An undrawn tile gives an empty status, so polling for a status simply keeps waiting.
        return tile == null ? "" : ((TextView) tile.findViewById(R.id.tvStatus)).getText().toString();
    }

    static String money(double value) {
        // Locale.US keeps a dot as the decimal point; money(5) gives "$5.00" and money(4.99) gives
        // "$4.99".
        return String.format(Locale.US, "$%.2f", value);
    }

    @Test
    public void voiceCallFromHomeToHistory() throws Exception {
        // Only $5 of credit, so the low-credit warning comes soon after the interpreter answers.
        StubStore.Account account = user(app, 5);
        // A saved card lets the recharge choose a payment method from a list instead of entering
        // card details.
        assertTrue(api().doSaveCreditCard("4111111111111111", "12", "2040", "123", account.id).execute().body().status);
        TabHomeActivity home = logIn();
        pickLanguage(home, "Spanish");
        assertEquals("Spanish", text(home, R.id.tvDestinationLanguageValue));

        app.server.setCallTick(Duration.ofSeconds(3)); // the interpreter answers after 3 s
        AppRunner.click(home, R.id.btnCallAudio);
        CallActivity call = app.top(CallActivity.class);
        assertEquals("English to Spanish", text(call, R.id.tvLanguages));
        app.server.setCallTick(Duration.ofMillis(150)); // from the answer on, a second of call in 0.15 s
        app.waitFor("the interpreter", () -> shown(call, R.id.flHangup));
        assertEquals("Interpreter (Spanish)", text(call, R.id.tvInterpreterName));
        assertEquals("English to Spanish", text(call, R.id.tvLanguagesInterpreting));

        // $5 at $1.50 a minute: under three minutes left, the screen warns and offers a recharge
        app.waitFor("the credit warning", () -> shown(call, R.id.llMainWarning));
        assertEquals("Your credit is running out!", text(call, R.id.tvMainWarning));
        // The record is read again after hangup and polled during the call, as the server updates
        // its fields while the call runs.
        StubStore.CallRecord record = account.calls.get(0);
        // the call timer runs from the call duration the server reported, within the 3 s it may drift
        long timer = SystemClock.elapsedRealtime() - ((Chronometer) call.findViewById(R.id.callTimer)).getBase();
        // callDuration is in seconds while the Chronometer base is elapsed-realtime milliseconds,
        // hence the division by 1000 and the 3 s delta.
        assertEquals(service.getCallParameters().callDuration, timer / 1000.0, 3);
        // Recharge opens the credit screens inside the call; the first Pay Now leads to the list
        // of payment methods.
        AppRunner.click(call, R.id.tvRecharge);
        AppRunner.type(call, R.id.etCreditsAmount, "10");
        AppRunner.click(call, R.id.buttonPayNow);
        app.waitFor("the saved card", () -> {
            ListView methods = call.findViewById(R.id.lvPaymentMethodsList);
            return methods != null && methods.getCount() > 0 && methods.isShown();
        });
        ListView methods = call.findViewById(R.id.lvPaymentMethodsList);
        // Chooses the saved card at row 0; billing is turned on next so the second Pay Now
        // succeeds.
        methods.performItemClick(methods.getAdapter().getView(0, null, methods), 0, 0);
        StubBilling.setPaid(true);
        AppRunner.click(call, R.id.buttonPayNow);
        app.waitFor("the payment", () -> shown(call, R.id.buttonGoBackTo));
        // Two payments carry a transaction id: the one bought in setup and this recharge.
        assertEquals(2, account.payments.stream().filter(p -> p.transactionId != null).count());
        AppRunner.click(call, R.id.buttonGoBackTo);
        // Going back must land on the same CallActivity instance, so the running call is not
        // replaced.
        assertTrue(call == app.top(CallActivity.class));
        // The added credit should take the call out of the low-credit state, so the test waits for
        // the banner to hide.
        app.waitFor("the warning to go", () -> !shown(call, R.id.llMainWarning));

        AppRunner.click(call, R.id.flSpeaker);
        // The speaker is checked both in AudioManager and by its icon, covering the audio route
        // and the button image.
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        assertEquals(R.drawable.ic_speaker_on, icon(call, R.id.imSpeaker));
        // The microphone icon is read before the toggle because only a change is asserted, not a
        // particular drawable.
        int micIcon = icon(call, R.id.imMicrophone);
        AppRunner.click(call, R.id.flMicrophone);
        assertFalse(service.microphoneOn());
        assertTrue(icon(call, R.id.imMicrophone) != micIcon);

        // a third party by number: dialled, connected, then hung up and taken off the call
        AppRunner.click(call, R.id.flAddPerson);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.etNumberToCall)).setText("+1 415 555 2671");
        sheet.findViewById(R.id.buttonCall).performClick();
        // Tile 1 is the party being added; the item count dropping back to 2 later shows it left.
        RecyclerView tiles = call.findViewById(R.id.vpThirdParties);
        app.waitFor("the third party to answer", () -> tileStatus(tiles, 1).equals("Connected"));
        View tile = tile(tiles, 1);
        assertEquals("14155552671", ((TextView) tile.findViewById(R.id.tvNumber)).getText().toString());
        // the server charges a leg from the tick after it connects: wait for that tick before hanging up
        app.waitFor("the third party's first charged second", () -> record.thirdPartySeconds > 0);
        // Removal asks for confirmation in a dialog; the short idle lets it appear before Yes is
        // clicked.
        tile.findViewById(R.id.ivRemoveButton).performClick();
        AppRunner.idle(20);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        app.waitFor("the third party to leave", () -> tiles.getAdapter().getItemCount() == 2);
        assertFalse(shown(call, R.id.flThirdPartyContainer));
        // The server keeps the number as digits only, without the plus sign or spaces.
        assertEquals("14155552671", record.thirdPartyNumbers);
        assertTrue(record.thirdPartySeconds > 0);

        AppRunner.click(call, R.id.flHangup);
        // The summary replaces the call controls in the same activity once the server has closed
        // the call.
        app.waitFor("the summary", () -> shown(call, R.id.tvAmountChargedValue));
        assertEquals("Completed", record.status);
        assertEquals(1, account.calls.size());
        assertEquals("Interpreter (Spanish)", text(call, R.id.tv_interpreter_name));
        // Formats seconds as hours, minutes and seconds: 3725 s gives "01h 02m 05s", since 3725 /
        // 3600 = 1, 3725 % 3600 / 60 = 2 and 3725 % 60 = 5.
        assertEquals(String.format(Locale.US, "%02dh %02dm %02ds", record.seconds / 3600, record.seconds % 3600 / 60, record.seconds % 60),
                text(call, R.id.tvDurationValue));
        assertEquals(money(record.charged), text(call, R.id.tvAmountChargedValue));
        // The call detail shows the language, the reference and the third party; back returns to
        // the rating form.
        AppRunner.click(call, R.id.tvCallDetail);
        assertEquals("Spanish", text(call, R.id.tvTargetLanguage));
        assertEquals("Ref: " + record.reference, text(call, R.id.tvCallId));
        assertEquals("14155552671", text(call, R.id.tvThirdPartyNumber));
        call.onBackPressed();
        // Idles so the rating form is shown before its bars are set; the ratings reach the server
        // as float text, hence "5.0" and "4.0" later.
        AppRunner.idle(50);
        ((RatingBar) call.findViewById(R.id.rbService)).setRating(5);
        ((RatingBar) call.findViewById(R.id.rbQuality)).setRating(4);
        AppRunner.type(call, R.id.tv_write_a_short_note, "Very clear");
        AppRunner.click(call, R.id.buttonSubmitAndReturn);

        TabHomeActivity after = app.top(TabHomeActivity.class);
        // The feedback is sent after the screen has moved home, so the record is polled for the
        // comment.
        app.waitFor("the feedback", () -> record.ratingComment != null);
        assertEquals("5.0", record.serviceRating);
        assertEquals("4.0", record.qualityRating);
        assertEquals("Very clear", record.ratingComment);
        // The balance is the 5 from setup plus the 10 recharge, minus this call's charge, e.g. 15
        // - 2.25 = 12.75; the delta absorbs floating-point error.
        assertEquals(15 - record.charged, account.balance, 0.001);
        // Home shows the balance formatted by money once the user reloads.
        app.waitFor("the new balance", () -> text(after, R.id.tvPrepaidCreditsAmount_h).equals(money(account.balance)));

        AppRunner.click(after, R.id.llHistory);
        TabHistoryActivity history = app.top(TabHistoryActivity.class);
        app.waitFor("the call history", () -> {
            ListView rows = history.findViewById(R.id.lvHistoryList);
            return rows != null && rows.getCount() > 0;
        });
        ListView rows = history.findViewById(R.id.lvHistoryList);
        // The newest call is expected at row 0; its view is built straight from the adapter.
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.tvLanguage)).getText().toString().contains("Spanish"));
        assertEquals(money(record.charged), ((TextView) row.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("Ref: " + record.reference, ((TextView) row.findViewById(R.id.tvCallId)).getText().toString());
    }

    @Test
    public void homeChecksLanguageNetworkBalanceAndMicrophoneBeforeACall() throws Exception {
        // Just under the $5.00 the credit refusal quotes below, so a call with a language chosen
        // is refused.
        StubStore.Account account = user(app, 4.99);
        TabHomeActivity home = logIn();
        // With no language chosen, the language check is the one that fails first.
        AppRunner.click(home, R.id.btnCallAudio);
        assertDialog(R.string.title_select_language);

        pickLanguage(home, "German");
        AppRunner.click(home, R.id.btnCallAudio);
        AlertDialog refusal = assertDialog(R.string.title_insufficient_credit);
        assertTrue(((TextView) refusal.findViewById(android.R.id.message)).getText().toString().contains("$5.00"));
        refusal.dismiss();

        // no network: the warning shows and the call button does nothing
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored after the offline check.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The registered callbacks are fired by hand as well, so the app is told of the loss, not
        // only shown it when it asks.
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onLost(null));
        AppRunner.idle(20);
        assertTrue(shown(home, R.id.noInternetWarning));
        AppRunner.click(home, R.id.btnCallAudio);
        // app.settle() returns the top activity once pending work has run, which stays home
        // because no call started.
        assertTrue(app.settle() instanceof TabHomeActivity);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(null));
        AppRunner.idle(20);

        // an enterprise user calls whatever the balance, once the microphone is allowed
        app.server.getStore().setEnterprise(account.id, true);
        // The refresh reloads the user so the enterprise flag reaches the app and the no-balance
        // notice hides.
        AppRunner.click(home, R.id.im_refresh_h);
        app.waitFor("the user reloaded", () -> !shown(home, R.id.noBalance));
        // Revokes the permission granted in bindCallService, so the call button has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        AppRunner.click(home, R.id.btnCallAudio);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // While the request is pending, no call screen opens.
        assertTrue(app.settle() instanceof TabHomeActivity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant code 0 is PackageManager.PERMISSION_GRANTED; delivering this result is what
        // starts the call.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        // A long tick keeps the interpreter from answering before the cancel.
        app.server.setCallTick(Duration.ofSeconds(30));
        CallActivity call = app.top(CallActivity.class);
        assertEquals("English to German", text(call, R.id.tvLanguages));

        // cancelled before anyone answered: back Home, nothing charged
        AppRunner.click(call, R.id.flCancelCall);
        app.top(TabHomeActivity.class);
        StubStore.CallRecord record = account.calls.get(0);
        assertEquals("Cancelled", record.status);
        assertEquals(0, record.charged, 0);
    }

    /**
     * Checks that the latest dialog is a showing AppCompat AlertDialog whose title matches the
     * string resource, and returns it for further checks.
     */
    private static AlertDialog assertDialog(int title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        TextView titleView = dialog.findViewById(R.id.alertTitle);
        assertEquals(dialog.getContext().getString(title), titleView.getText().toString());
        return (AlertDialog) dialog;
    }

    @Test
    public void callWithoutAVoiceTokenEndsWithTheCallFailedDialogAndReturnsHome() throws Exception {
        StubStore.Account account = user(app, 20);
        account.sipUsername = ""; // the server has no voice client for this account
        TabHomeActivity home = logIn();
        pickLanguage(home, "Spanish");
        AppRunner.click(home, R.id.btnCallAudio);
        CallActivity call = app.top(CallActivity.class);
        // The failure arrives asynchronously, so the test waits until an AlertDialog is the latest
        // dialog.
        app.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = assertDialog(R.string.title_call_connect_failure);
        assertEquals(call.getString(R.string.message_call_connect_failure),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // Confirming the error returns home; the account has no call record because the call never
        // connected.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.top(TabHomeActivity.class);
        assertTrue(account.calls.isEmpty());
    }

    /** The phone's contacts, one row: the picked contact's number and photo. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with the same single row, whatever the uri, projection or
            // selection: a number, a display name and a null photo uri.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI});
            cursor.addRow(new Object[]{"+44 20 7946 0958", "Bea", null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes do nothing; the app only queries this provider.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void thirdPartiesFromContactsTwiceAndAnUndialableNumber() throws Exception {
        user(app, 20);
        // Registered under the contacts authority so the app's contact queries reach Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        TabHomeActivity home = logIn();
        // A 100 ms tick makes the interpreter answer and third parties connect quickly.
        app.server.setCallTick(Duration.ofMillis(100));
        CallActivity call = callInterpreter(home, "French");
        RecyclerView tiles = call.findViewById(R.id.vpThirdParties);

        // from contacts: the contacts permission is asked first, then the picker opens
        AppRunner.click(call, R.id.flAddPerson);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonContacts).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(call).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Delivering the grant with the stored request code resumes the flow, which starts the
        // picker intent.
        call.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        Intent pick = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The chosen URI names contact 7, but Contacts answers any query with its one row, so the
        // number comes from there.
        shadowOf(call).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        AppRunner.idle(20);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Only digits are compared, by suffix, so formatting or a prefix added by the sheet does
        // not matter.
        assertTrue(((TextView) sheet.findViewById(R.id.etNumberToCall)).getText().toString().replaceAll("\\D", "").endsWith("2079460958"));
        sheet.findViewById(R.id.buttonCall).performClick();
        app.waitFor("the contact to answer", () -> tileStatus(tiles, 1).equals("Connected"));

        // the same number again is refused on the phone
        AppRunner.click(call, R.id.flAddPerson);
        sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.etNumberToCall)).setText("+44 20 7946 0958");
        sheet.findViewById(R.id.buttonCall).performClick();
        AppRunner.idle(20);
        assertEquals(call.getString(R.string.title_phone_number_already_exists), ShadowToast.getTextOfLatestToast());
        // Still three tiles, as before this attempt: the duplicate added none.
        assertEquals(3, tiles.getAdapter().getItemCount());

        // a number that is no phone number: the app asks, "Dial It!" sends it, the server refuses
        AppRunner.click(call, R.id.flAddPerson);
        sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.etNumberToCall)).setText("123");
        sheet.findViewById(R.id.buttonCall).performClick();
        AppRunner.idle(20);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Possible Invalid Number", ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refused number's tile is inserted at position 1 and moves the contact's tile to
        // position 2.
        app.waitFor("the refusal", () -> tiles.getAdapter().getItemCount() == 4 && tileStatus(tiles, 1).equals("Invalid number"));
        // The error text is read from the shared service's parameters, where the refused party is
        // at index 1.
        assertTrue(service.getCallParameters().thirdParties.get(1).errorMsg.contains("is not a valid phone number"));
        assertEquals("Connected", tileStatus(tiles, 2));
        StubStore.CallRecord record = app.server.getStore().findByEmail(EMAIL).calls.get(0);
        // Only the contact's number is recorded; the refused number is not.
        assertEquals("442079460958", record.thirdPartyNumbers);
        AppRunner.click(call, R.id.flHangup);
        // Waits for the server to close the call, so nothing is left running when the test ends.
        app.waitFor("the end of the call", () -> "Completed".equals(record.status));
    }
}
