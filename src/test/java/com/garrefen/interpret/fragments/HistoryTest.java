/*
 * Drives the call and credit history screens end to end. Each test signs a user into the app's
 * user cache through the login web service and seeds calls or payments into the server's store,
 * with its clock fixed to chosen days. It then launches the app and opens History from Home or the
 * Credits tab. Filters are applied through the period and type sheets. The helpers read the front
 * list by rendering every adapter row and wait for exact row counts, because pages and filters
 * load asynchronously. The sameDay rule wraps the per-test AppRunner and reruns a failed test once
 * if the local date has changed.
 */
package com.garrefen.interpret.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.TabCreditsActivity;
import com.garrefen.interpret.activities.TabHistoryActivity;
import com.garrefen.interpret.activities.TabHomeActivity;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.model.Statement;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubBilling;
import stubserver.StubStore;

/** Call and credit history (TabHistoryActivity, the Credits tab's history) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HistoryTest {

    /** Inside sameDay, so that a run again starts a new app and server. */
    @Rule(order = 1)
    public final AppRunner app = new AppRunner();
    /**
     * Set in setUp from the current test's AppRunner, because each test gets a new server.
     */
    private StubStore store;

    /**
     * The app dates its periods by the device's clock and the test dates its calls by the same
     * clock: a run that crosses midnight sees the two on different days, and is run again.
     */
    @Rule
    public final TestRule sameDay = (test, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            // The date is taken before the run. A failure is rethrown unless midnight passed.
            // After midnight the test runs once more, and a second failure propagates.
            LocalDate day = LocalDate.now();
            try {
                test.evaluate();
            } catch (Throwable failure) {
                if (LocalDate.now().equals(day)) {
                    throw failure;
                }
                test.evaluate();
            }
        }
    };

    @Before
    public void setUp() {
        store = app.server.getStore();
    }

    /**
     * Puts a verified user with passcode 1234 into the app's own user cache the way the login
     * screen does: the app's login web service, then DIUser.extractUserFromWebserviceResponse.
     */
    public static StubStore.Account signIn(AppRunner app, String email) {
        return signIn(app, email, 0);
    }

    /** The same, for a user whose account holds the given credits. */
    public static StubStore.Account signIn(AppRunner app, String email, double balance) {
        try {
            // Clears DIUser's static sUser by reflection, so each sign-in starts without a user
            // left over from an earlier test.
            Field user = DIUser.class.getDeclaredField("sUser");
            user.setAccessible(true);
            user.set(null, null); // a fresh process has no user object yet
            app.registerVerified(email, "secret1");
            StubStore.Account account = app.server.getStore().findByEmail(email);
            // The balance is set before login so that the login reply carries it.
            account.balance = balance;
            DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
            // The passcode is stored before login, so the reply includes it and launching the app
            // goes to Home rather than to setup.
            service.doUpdatePasscode(account.id, "1234").execute();
            WsBasicResponse login = service.doLogin(email, "secret1").execute().body();
            Gson gson = new Gson();
            // Writing the response to JSON and reading it back turns it into WsLoginUserData, the
            // type DIUser expects.
            WsLoginUserData data = gson.fromJson(gson.toJson(login.response), WsLoginUserData.class);
            DIUser.get().extractUserFromWebserviceResponse(RuntimeEnvironment.getApplication(), data, "secret1",
                    null, DILoginType.NORMAL, null);
            return account;
        } catch (IOException | ReflectiveOperationException e) {
            // Wraps the checked exceptions so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app (signed in) and opens History from the drawer. */
    private TabHistoryActivity openHistory() {
        app.launch();
        AppRunner.click(app.top(TabHomeActivity.class), R.id.llHistory);
        return app.top(TabHistoryActivity.class);
    }

    private void at(int daysAgo) {
        at(LocalDate.now().minusDays(daysAgo));
    }

    private void at(LocalDate day) {
        // Fixes the store's clock to noon of that day in the system zone, so every record it
        // creates is dated on that local day.
        store.setClock(Clock.fixed(day.atTime(12, 0)
                .atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    private void call(StubStore.Account a, int daysAgo, String language, String mode, int seconds) {
        call(a, LocalDate.now().minusDays(daysAgo), language, mode, seconds);
    }

    private void call(StubStore.Account a, LocalDate day, String language, String mode, int seconds) {
        at(day);
        // Creates a call, charges it for the given seconds and ends it, which leaves one finished
        // call of that length on the chosen day.
        StubStore.CallRecord c = store.addCall(a.id, language, mode);
        store.charge(c.taskSid, seconds, 0, null);
        store.endCall(c.taskSid);
    }

    private void payment(StubStore.Account a, int daysAgo, double amount, String type) {
        at(daysAgo);
        // Fixes the clock to that day first, so the purchase is dated there.
        store.purchase(a, amount, "fake-valid-nonce", type);
    }

    /** The view of the history list in front (the credit list is added over the call list). */
    private static View front(Activity activity) {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // Searches from the last fragment backwards, so the credit list added over the call list
        // wins while it is visible. When no history fragment is visible, the whole window is
        // searched.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof HistoryMasterFragment && fragments.get(i).isVisible()) {
                return fragments.get(i).getView();
            }
        }
        return activity.getWindow().getDecorView();
    }

    /** The given text view of every row of the history list, rendered as the list renders it. */
    private static List<String> rows(Activity activity, int id) {
        ListView list = front(activity).findViewById(R.id.lvHistoryList);
        List<String> out = new ArrayList<>();
        // A missing, unfilled or hidden list yields an empty list, which lets empty-state checks
        // compare against nothing.
        if (list == null || list.getAdapter() == null || !list.isShown()) return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Uses getView with a null convertView, so every row counts, not only the children
            // currently laid out.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private void waitRows(Activity activity, int count) {
        app.waitFor(count + " history rows", () -> {
            ListView list = front(activity).findViewById(R.id.lvHistoryList);
            // Requires an exact count, so a wait for 50 rows is satisfied only once the first page
            // has loaded and before the next page is added.
            return list != null && list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
    }

    private static void click(Activity activity, int id) {
        front(activity).findViewById(id).performClick();
        AppRunner.idle(50);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) front(activity).findViewById(id)).getText().toString();
    }

    private static Dialog sheet() {
        return ShadowDialog.getLatestDialog();
    }

    private static void clickIn(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        AppRunner.idle(50);
    }

    private static String day(int daysAgo) {
        // Formats as two-digit day, short English month and four-digit year, as the screens show
        // dates.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US));
    }

    @Test
    public void callHistoryFiltersByPeriodAndTypeAndShowsADetail() {
        StubStore.Account a = signIn(app, "ana@example.com");
        // Two calls two days ago, one 20 days ago and one 400 days ago. All four appear before any
        // filter is applied.
        call(a, 2, "Spanish", "audio", 90);
        call(a, 2, "French", "video", 60);
        call(a, 20, "German", "audio", 60);
        call(a, 400, "Spanish", "video", 60);
        TabHistoryActivity history = openHistory();
        waitRows(history, 4);

        period(history, R.id.tv_week);
        waitRows(history, 2);
        assertEquals(List.of("Language: French", "Language: Spanish"), sorted(rows(history, R.id.tvLanguage)));
        assertTrue(front(history).findViewById(R.id.cardviewDateFilter).isShown());
        // The week period runs from six days ago through today, so only the two calls from two
        // days ago remain.
        assertEquals(day(6) + " - " + day(0), text(history, R.id.tvFilterDateRange));

        click(history, R.id.fabLanguageFilter);
        // Ticking audio and applying keeps only the 90-second Spanish audio call.
        clickIn(sheet(), R.id.cbAudioCall);
        clickIn(sheet(), R.id.btnApplyFliter);
        waitRows(history, 1);
        assertEquals(List.of("Language: Spanish"), rows(history, R.id.tvLanguage));

        ListView list = front(history).findViewById(R.id.lvHistoryList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        app.waitFor("the call detail", () -> history.findViewById(R.id.tvTargetLanguage) != null);
        assertEquals("Spanish", ((TextView) history.findViewById(R.id.tvTargetLanguage)).getText().toString());
        // 90 seconds is shown as 01 minute and 30 seconds. $2.25 for 1.5 minutes amounts to $1.50
        // a minute.
        assertEquals("$2.25", ((TextView) history.findViewById(R.id.tvTotalAmount)).getText().toString());
        assertEquals("01", ((TextView) history.findViewById(R.id.tvMintues)).getText().toString());
        assertEquals("30", ((TextView) history.findViewById(R.id.tvSeconds)).getText().toString());
        history.onBackPressed();                         // back to the filtered list
        waitRows(history, 1);
    }

    @Test
    public void aCallShowsItsStartInNewYorkTimeOnTheTwelveHourClock() {
        StubStore.Account a = signIn(app, "ana@example.com");
        // The instant 20:30 UTC in July is 16:30 in New York under daylight time (UTC-4), hence
        // "04:30 PM  EDT" with its double space.
        store.setClock(Clock.fixed(Instant.parse("2020-07-01T20:30:00Z"), ZoneOffset.UTC));
        StubStore.CallRecord c = store.addCall(a.id, "Spanish", "audio");
        store.endCall(c.taskSid);
        TabHistoryActivity history = openHistory();
        waitRows(history, 1);
        assertEquals(List.of("04:30 PM  EDT"), rows(history, R.id.tvCallDate));
    }

    private static List<String> sorted(List<String> in) {
        List<String> out = new ArrayList<>(in);
        // A null comparator sorts by natural string order, so the assertions do not depend on the
        // order the app lists rows in.
        out.sort(null);
        return out;
    }

    @Test
    public void callHistoryLanguageFilterAndEmptyResults() {
        StubStore.Account a = signIn(app, "ben@example.com");
        // Korean is saved as the Home language before History opens. The last check shows that the
        // history filter leaves it unchanged.
        DIUser.get().setLastSelectedLanguage(RuntimeEnvironment.getApplication(),
                new DILanguage("Korean", false, false, false, true, false)); // chosen on Home before
        call(a, 1, "Spanish", "audio", 60);
        call(a, 1, "French", "audio", 60);
        call(a, 1, "Spanish", "video", 60);
        TabHistoryActivity history = openHistory();
        waitRows(history, 3);

        // Languages and call types combine: Spanish video calls only.
        app.waitFor("the languages of the filter", () -> {
            // The sheet can open before its languages have loaded. When the recycler has no
            // adapter yet, the sheet is dismissed and reopened on the next poll.
            click(history, R.id.fabLanguageFilter); // they are listed once loaded
            if (((RecyclerView) sheet().findViewById(R.id.recyclerLanguages)).getAdapter() != null) return true;
            sheet().dismiss();
            return false;
        });
        pickLanguage(sheet().findViewById(R.id.recyclerLanguages), "Spanish");
        clickIn(sheet(), R.id.cbVideoCall);
        clickIn(sheet(), R.id.btnApplyFliter);
        waitRows(history, 1);
        assertEquals(List.of("Language: Spanish"), rows(history, R.id.tvLanguage));
        assertEquals(List.of("Video"), rows(history, R.id.tvCallType));

        // A period without calls shows the empty state and its message.
        period(history, R.id.tv_today);
        // All the calls are from yesterday, so the today period shows the empty state.
        app.waitFor("the empty state", () -> front(history).findViewById(R.id.llNoResultsMessageView).isShown());
        assertEquals("No calls found for this period.", text(history, R.id.tvNoResults));
        assertTrue(rows(history, R.id.tvAmount).isEmpty());

        // The languages of the filter are kept apart from the language chosen on Home.
        AppRunner.click(history, R.id.llHome);
        TabHomeActivity home = app.top(TabHomeActivity.class);
        assertEquals("Korean", ((TextView) home.findViewById(R.id.tvDestinationLanguageValue)).getText().toString());
    }

    private static void pickLanguage(RecyclerView recycler, String language) {
        // The recycler is measured and laid out at a fixed 2000 by 200 size so that it creates
        // child rows that can be searched.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 2000, 200);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView name = recycler.getChildAt(i).findViewById(R.id.tvLanguageName);
            if (name.getText().toString().equals(language)) {
                name.performClick();
                return;
            }
        }
        throw new AssertionError("No language " + language + " in the filter");
    }

    @Test
    public void callHistoryPagesInFiftiesWithAndWithoutAFilter() {
        StubStore.Account a = signIn(app, "cy@example.com");
        // 58 Spanish audio and 5 French video calls make 63 in total. The first page holds 50, and
        // the rest load after scrolling. With the audio filter the counts are 50 and then 58.
        for (int i = 0; i < 58; i++) call(a, 1, "Spanish", "audio", 60);
        for (int i = 0; i < 5; i++) call(a, 1, "French", "video", 60);
        TabHistoryActivity history = openHistory();
        waitRows(history, 50);
        scrollToEnd(history);
        waitRows(history, 63);

        click(history, R.id.fabLanguageFilter);
        clickIn(sheet(), R.id.cbAudioCall);
        clickIn(sheet(), R.id.btnApplyFliter);
        waitRows(history, 50);
        scrollToEnd(history);
        waitRows(history, 58);
        assertTrue(rows(history, R.id.tvCallType).stream().allMatch("Audio"::equals));
    }

    private static void scrollToEnd(Activity activity) {
        ListView list = front(activity).findViewById(R.id.lvHistoryList);
        // Selecting the last row brings the end of the list into view, which makes the screen load
        // the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppRunner.idle(100);
    }

    @Test
    public void periodsRunFromTheirFirstDayThroughToday() {
        StubStore.Account a = signIn(app, "dee@example.com");
        // The month period's first day is one month back plus one day. The call on the day before
        // it (Korean) must be left out, so month shows 4 of the 5 calls.
        LocalDate monthStart = LocalDate.now().minusMonths(1).plusDays(1);
        call(a, 7, "Spanish", "audio", 60);
        call(a, 6, "French", "audio", 60);
        call(a, 0, "German", "audio", 60);
        call(a, monthStart, "Russian", "audio", 60);
        call(a, monthStart.minusDays(1), "Korean", "audio", 60);
        TabHistoryActivity history = openHistory();
        waitRows(history, 5);

        period(history, R.id.tv_today);
        waitRows(history, 1);
        assertEquals(List.of("Language: German"), rows(history, R.id.tvLanguage));

        period(history, R.id.tv_month);
        waitRows(history, 4);
        assertTrue(!rows(history, R.id.tvLanguage).contains("Language: Korean"));

        period(history, R.id.tv_all);
        waitRows(history, 5);
        // The all period shows every call and hides the date range card.
        assertTrue(!front(history).findViewById(R.id.cardviewDateFilter).isShown());
    }

    @Test
    public void customFromDatePickedInTheCalendarLimitsTheCallHistory() {
        StubStore.Account a = signIn(app, "cal@example.com");
        call(a, 0, "French", "audio", 60);
        call(a, 5, "German", "audio", 60);
        call(a, 20, "Russian", "audio", 60);
        TabHistoryActivity history = openHistory();
        waitRows(history, 3);

        click(history, R.id.fabCalender);
        Dialog filters = sheet();
        clickIn(filters, R.id.tv_month);
        clickIn(filters, R.id.llFromDate);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker = (com.wdullaer.materialdatetimepicker.date.DatePickerDialog)
                history.getFragmentManager().findFragmentByTag("Datepickerdialog");
        LocalDate from = LocalDate.now().minusDays(7);
        picker.getOnDateSetListener().onDateSet(picker, from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        // With the from date seven days back, the calls from today and five days ago remain, and
        // the call from 20 days ago is dropped.
        clickIn(filters, R.id.btnApplyFliter);
        waitRows(history, 2);
        assertEquals(List.of("Language: French", "Language: German"), sorted(rows(history, R.id.tvLanguage)));
    }

    private static void period(Activity activity, int option) {
        click(activity, R.id.fabCalender);
        clickIn(sheet(), option);
        clickIn(sheet(), R.id.btnApplyFliter);
    }

    @Test
    public void creditHistoryFiltersByTypeAndPeriodAndShowsADetail() {
        StubBilling.setPaid(true);
        StubStore.Account a = signIn(app, "eve@example.com");
        payment(a, 2, 25, StubStore.CREDIT_PURCHASE);
        payment(a, 2, 10, StubStore.AUTO_RECHARGE);
        payment(a, 40, 50, StubStore.CREDIT_PURCHASE);
        TabHistoryActivity history = openHistory();
        history.findViewById(R.id.llCreditHistory).performClick();
        waitRows(history, 3);
        // The summary adds up all three payments: 25 + 10 + 50 = $85.00.
        assertEquals("$85.00", text(history, R.id.tvFilterSummaryValue));

        period(history, R.id.tv_week);
        // The week period drops the payment from 40 days ago and keeps the two from two days ago.
        waitRows(history, 2);

        click(history, R.id.fabLanguageFilter);
        clickIn(sheet(), R.id.cbAutoRecharge);
        clickIn(sheet(), R.id.btnApplyFliter);
        waitRows(history, 1);
        assertEquals(List.of("Amount: $10.00"), rows(history, R.id.tvAmountRecharged));
        assertEquals("$10.00", text(history, R.id.tvFilterSummaryValue));

        ListView list = front(history).findViewById(R.id.lvHistoryList);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppRunner.idle(100);
        Dialog detail = sheet();
        assertEquals("$10.00", ((TextView) detail.findViewById(R.id.tvTotalAmountValue)).getText().toString());
        assertEquals("Auto Recharge", ((TextView) detail.findViewById(R.id.tvOrderTypeValue)).getText().toString());
        assertEquals(day(2), ((TextView) detail.findViewById(R.id.tvTransactionDateValue)).getText().toString());
        detail.findViewById(R.id.btnClose).performClick();

        click(history, R.id.fabLanguageFilter);        // credit purchases instead, same period
        // Unticking auto recharge and ticking credit purchases, in the same week, leaves only the
        // $25 purchase.
        clickIn(sheet(), R.id.cbAutoRecharge);
        clickIn(sheet(), R.id.cbCreditRecharge);
        clickIn(sheet(), R.id.btnApplyFliter);
        // The list refreshes asynchronously, so its rows are polled until they match.
        app.waitFor("the credit purchase", () -> rows(history, R.id.tvAmountRecharged).equals(List.of("Amount: $25.00")));
    }

    @Test
    public void creditsTabOpensItsHistoryAndAPurchaseDetail() {
        StubBilling.setPaid(true);
        StubStore.Account a = signIn(app, "fay@example.com");
        payment(a, 3, 25, StubStore.CREDIT_PURCHASE);
        // One purchase three days ago and 52 auto recharges yesterday make 53 rows. The first page
        // shows 50.
        for (int i = 0; i < 52; i++) payment(a, 1, 10, StubStore.AUTO_RECHARGE);
        app.launch();
        AppRunner.click(app.top(TabHomeActivity.class), R.id.llCredits);
        TabCreditsActivity credits = app.top(TabCreditsActivity.class);
        app.waitFor("the credits screen", () -> credits.findViewById(R.id.buttonViewCreditHistory) != null);
        credits.findViewById(R.id.buttonViewCreditHistory).performClick();
        waitRows(credits, 50);
        scrollToEnd(credits);
        waitRows(credits, 53);
        // Row 52 is the last and oldest row, the $25 purchase, so the list runs newest first.
        assertEquals("Amount: $25.00", rows(credits, R.id.tvAmountRecharged).get(52));

        ListView list = front(credits).findViewById(R.id.lvHistoryList);
        // Clicking the last row opens its detail sheet, which must show the purchase's amount and
        // date.
        list.performItemClick(list.getAdapter().getView(52, null, list), 52, 52);
        app.waitFor("the purchase detail", () -> sheet() != null && sheet().isShowing()
                && sheet().findViewById(R.id.tvTotalAmountValue) != null);
        assertEquals("$25.00", ((TextView) sheet().findViewById(R.id.tvTotalAmountValue)).getText().toString());
        assertEquals(day(3), ((TextView) sheet().findViewById(R.id.tvTransactionDateValue)).getText().toString());
    }
}
