/*
 * Drives the app through AppRunner to check three dashboard behaviours: the drawer's rate entry
 * opens the store listing, the rating prompt appears after successful calls 3, 6 and 9 out of
 * twelve, and the offline warning and user reload follow the network. Before each test the cached
 * network watcher is rebuilt so it listens on this test's application. The rating test skips
 * AppRunner's stack and hands MainActivity its results by hand, building each Home screen itself.
 * The offline test changes connectivity through network(), which sets the active network and then
 * calls every registered callback.
 */
package com.garrefen.interpret.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.fragments.CallHistoryMasterFragment;
import com.garrefen.interpret.fragments.HistoryTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubStore;

/** Rating the app, and the dashboard screens going offline and back online. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DashboardTest {

    @Rule
    public final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // The network watcher is made once per process; this test's application gets its own.
        Field watcher = DIReachability.class.getDeclaredField("sReachability");
        // The field is private and static, so it must be made accessible before it can be cleared.
        watcher.setAccessible(true);
        // With the cached instance cleared, DIReachability.get on the next line builds a new
        // watcher instead of returning one made in an earlier test.
        watcher.set(null, null);
        DIReachability.get(RuntimeEnvironment.getApplication()).startListeningForNetworkChanges(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerRateEntryOpensTheStorePage() {
        HistoryTest.signIn(app, "ana@example.com");
        app.launch();
        TabHomeActivity home = app.top(TabHomeActivity.class);
        AppRunner.click(home, R.id.rl_rate_container);
        Intent store = shadowOf(home).getNextStartedActivity();
        while (store != null && store.getComponent() != null) store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garrefen.interpret", store.getData().toString());
    }

    @Test
    public void ratingIsAskedAfterEveryThirdSuccessfulCallAtMostThreeTimes() {
        HistoryTest.signIn(app, "ana@example.com");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garrefen.interpret", MainActivity.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // MainActivity starts Home as soon as it is set up; the default of true makes a missing
        // extra fail the check, so a fresh launch must carry false explicitly.
        Intent home = shadowOf(main).getNextStartedActivity();
        assertFalse(home.getBooleanExtra(TabHomeActivity.PARAM_COMING_FROM_SUCCESSFUL_CALL, true));
        List<Integer> askedAfter = new ArrayList<>();
        // Twelve calls give four multiples of three, so a prompt after call 12 would show that the
        // three-prompt limit is not kept.
        for (int call = 1; call <= 12; call++) {
            // Home asks for a call; the call screen ends it as a successful call.
            shadowOf(main).receiveResult(home, MainActivity.RESULT_CODE_DASHBOARD_CALL, new Intent().putExtra("language", "Spanish"));
            // MainActivity answers the dashboard call result by starting CallActivity.
            Intent callScreen = shadowOf(main).getNextStartedActivity();
            assertEquals(CallActivity.class.getName(), callScreen.getComponent().getClassName());
            // Ending the call with RESULT_CODE_CALL_ENDED makes MainActivity start Home again,
            // this time flagged as coming from a successful call.
            shadowOf(main).receiveResult(callScreen, MainActivity.RESULT_CODE_CALL_ENDED, new Intent());
            home = shadowOf(main).getNextStartedActivity();
            assertTrue(home.getBooleanExtra(TabHomeActivity.PARAM_COMING_FROM_SUCCESSFUL_CALL, false));

            // Counting the dialogs first limits the check to dialogs shown by this Home screen.
            int shownBefore = ShadowDialog.getShownDialogs().size();
            ActivityController<TabHomeActivity> screen = Robolectric.buildActivity(TabHomeActivity.class, home).setup();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog dialog : shown.subList(shownBefore, shown.size())) {
                // The prompt is recognised by the RatingBar it contains; dialogs that are already
                // closed are skipped.
                if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), RatingBar.class) != null) {
                    askedAfter.add(call);
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Not Now"
                }
            }
            // Lets the dismissal and any posted work run before the screen is torn down.
            AppRunner.idle(200);
            screen.pause().stop().destroy();
        }
        // Calls 3, 6 and 9 each show the prompt once; call 12 would be a fourth prompt and must
        // not appear.
        assertEquals(List.of(3, 6, 9), askedAfter);
    }

    /**
     * Depth-first search that returns the first view of the given type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Changes the active network and tells the registered network callbacks, as the system does. */
    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means the device has no connection.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The callbacks are copied first so the loop does not depend on the live list if a
        // callback changes it.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (up) {
                callback.onAvailable(ShadowNetwork.newInstance(1));
            } else {
                callback.onLost(ShadowNetwork.newInstance(1));
            }
        }
        // Lets the UI updates the callbacks posted reach the main thread.
        AppRunner.idle(50);
    }

    @Test
    public void offlineScreensShowTheWarningAndTheReturnReloadsTheUser() {
        StubStore.Account account = HistoryTest.signIn(app, "ana@example.com");
        app.launch();
        TabHomeActivity home = app.top(TabHomeActivity.class);
        assertFalse(home.findViewById(R.id.noInternetWarning).isShown());
        // The account made by HistoryTest.signIn starts with a zero balance, which is shown as
        // "$0.00".
        assertEquals("$0.00", balance(home));

        network(false);
        assertTrue(home.findViewById(R.id.noInternetWarning).isShown());
        AppRunner.click(home, R.id.llHistory);
        TabHistoryActivity history = app.top(TabHistoryActivity.class);
        // Waits until the master fragment has its view, has finished loading (tvNoResults exists)
        // and shows the warning.
        app.waitFor("the call history", () -> master(history) != null && master(history).getView().findViewById(R.id.tvNoResults) != null
                && master(history).getView().findViewById(R.id.noInternetWarning).isShown());
        network(true);
        assertFalse(master(history).getView().findViewById(R.id.noInternetWarning).isShown());
        network(false);
        assertTrue(master(history).getView().findViewById(R.id.noInternetWarning).isShown());
        AppRunner.click(history, R.id.llHome);
        home = app.top(TabHomeActivity.class);
        assertTrue(home.findViewById(R.id.noInternetWarning).isShown());

        // Back from the background while offline, the user is not reloaded yet ...
        app.background();
        // The balance changes on the server while the app is away; because the device is still
        // offline on return, Home keeps showing "$0.00".
        account.balance = 42;
        app.foreground();
        assertEquals("$0.00", balance(home));
        // ... but as soon as the network returns.
        network(true);
        // The lambda needs a variable that is effectively final, and home was reassigned when Home
        // came back.
        TabHomeActivity shown = home;
        // The reloaded balance of 42 is formatted to two decimals as "$42.00".
        app.waitFor("the reloaded balance", () -> "$42.00".equals(balance(shown)));
        assertFalse(home.findViewById(R.id.noInternetWarning).isShown());
    }

    private static String balance(TabHomeActivity home) {
        return ((TextView) home.findViewById(R.id.tvPrepaidCreditsAmount_h)).getText().toString();
    }

    private static Fragment master(TabHistoryActivity history) {
        Fragment f = history.getSupportFragmentManager().findFragmentByTag("tagFragHistoryMaster");
        // A fragment counts only once it is the history master and has a view, so callers can use
        // getView() straight away.
        return f instanceof CallHistoryMasterFragment && f.getView() != null ? f : null;
    }
}
