/*
 * Checks the support screens reached from the signed-in home drawer: the support form and the mail
 * it makes the stub server send, the FAQ list that opens answers beneath their questions, and the
 * phone and mail links on the Help, toll-free and credit-history screens. Drawer screens are
 * fragments in one shared container, awaited with shown until the wanted fragment and one wired
 * view exist. Outgoing dial and mail requests are read through external, which drains
 * Robolectric's record of started activities, so each call also discards whatever earlier steps
 * started. One test switches to a large landscape screen to reach the two-panel credits layout.
 */
package com.garrefen.interpret.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.TabCreditsActivity;
import com.garrefen.interpret.activities.TabHomeActivity;
import com.garrefen.interpret.activities.TollFreeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubStore;

/** Customer support form, FAQ, and calling or mailing support (drawer, Help, toll-free screens). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpTest {

    @Rule
    public final AppRunner app = new AppRunner();

    /** Signed in, at Home, then the given drawer entry. */
    private TabHomeActivity openFromDrawer(int entry) {
        // signIn is shared from HistoryTest and runs before launch, so the launched app opens
        // straight at Home.
        HistoryTest.signIn(app, "ana@example.com");
        app.launch();
        TabHomeActivity home = app.top(TabHomeActivity.class);
        AppRunner.click(home, entry);
        return home;
    }

    /** Waits until the fragment is in the drawer screens' container and its given view is wired. */
    private <T extends Fragment> T shown(FragmentActivity activity, Class<T> type, int clickableId) {
        // The condition is rechecked on each poll, and hasOnClickListeners makes it wait until the
        // fragment has wired its view, not just inflated it; a clickableId of 0 skips that check,
        // as for the FAQ screen whose rows are tapped through its list.
        app.waitFor(type.getSimpleName(), () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.flActivityContainer);
            return type.isInstance(f) && f.getView() != null && (clickableId == 0
                    || f.getView().findViewById(clickableId).hasOnClickListeners());
        });
        // The fragment is looked up again after the wait instead of being carried out of the
        // lambda.
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.flActivityContainer));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The intents the app started since the last call, for apps outside it (dialer, mail). */
    private static List<Intent> external() {
        // Intents are popped in start order until none remain, so the queue is empty after every
        // call.
        List<Intent> out = new ArrayList<>();
        Intent next;
        // Intents naming a component open the app's own screens and are dropped, leaving only
        // implicit ones such as dial and chooser intents.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) out.add(next);
        }
        return out;
    }

    private static void assertDials(String number) {
        // Exactly one outside start may have happened since the last drain.
        List<Intent> started = external();
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_DIAL, started.get(0).getAction());
        // The number is compared exactly as it appears in the tel: URI, e.g. Help's 1-800-555-0100
        // dials tel:18005550100 while the toll-free screen dials tel:1-800-555-0199 with its
        // dashes.
        assertEquals("tel:" + number, started.get(0).getData().toString());
    }

    /** The support contacts of a screen (the configured phone number and address) show, dial and mail. */
    private static void assertContacts(View screen) {
        // Both contacts must show as text first; the phone is tapped, then the address, and each
        // tap must start exactly one outside app.
        assertEquals("1-800-555-0100", text(screen, R.id.tvPhoneNumber));
        assertEquals("support@interpret.example", text(screen, R.id.tvEmail));
        // Called only to discard starts left over from signing in and opening the screen.
        external();
        screen.findViewById(R.id.tvPhoneNumber).performClick();
        assertDials("18005550100");
        screen.findViewById(R.id.tvEmail).performClick();
        assertMails("support@interpret.example");
    }

    private static void assertMails(String address) {
        List<Intent> started = external();
        assertEquals(1, started.size());
        // The mail intent travels inside a chooser: the started intent is ACTION_CHOOSER, and the
        // SENDTO intent with its mailto: URI is its EXTRA_INTENT.
        Intent mail = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + address, mail.getData().toString());
    }

    @Test
    public void supportQuestionIsMailedToSupportAndLeadsBackToHelp() {
        // The form view is kept so the test can later check it was detached once Help took its
        // place.
        TabHomeActivity home = openFromDrawer(R.id.llCustomerSupport);
        View form = shown(home, CustomerSupportFragment.class, R.id.buttonSubmitQuery).getView();
        AppRunner.type(home, R.id.etSubject, "Invoice");
        AppRunner.type(home, R.id.etQuery, "Please send me an invoice for May.");
        AppRunner.click(home, R.id.buttonSubmitQuery);

        // Polls until some mail to the support address exists; the newest stored mail is then read
        // whole.
        app.waitFor("the support mail", () -> !app.lastMailTo(StubStore.SUPPORT_EMAIL).isEmpty());
        // The subject gets a "Support: " prefix, and the body starts with a From line naming the
        // signed-in user before the typed question.
        StubStore.Mail mail = app.server.getStore().mails().get(app.server.getStore().mails().size() - 1);
        assertEquals("Support: Invoice", mail.subject);
        assertEquals("From: Ana Lima <ana@example.com>\nPlease send me an invoice for May.", mail.body);

        // The confirmation is a dialog, awaited until it is showing before its close button is
        // pressed.
        app.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // Closing it must lead to Help, and the earlier form view must no longer be attached to
        // the window.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
        shown(home, HelpFragment.class, R.id.tvPhoneNumber);
        assertFalse(form.isAttachedToWindow());
    }

    @Test
    public void emptyOrBlankFieldsAreMarkedAndNothingIsSent() {
        // Submit stays disabled while either field is empty; a query alone does not enable it.
        TabHomeActivity home = openFromDrawer(R.id.llCustomerSupport);
        shown(home, CustomerSupportFragment.class, R.id.buttonSubmitQuery);
        View submit = home.findViewById(R.id.buttonSubmitQuery);
        assertFalse(submit.isEnabled());
        AppRunner.type(home, R.id.etQuery, "Where is my receipt?");
        assertFalse(submit.isEnabled());

        // Spaces count as text for enabling, so a blank subject turns submit on.
        AppRunner.type(home, R.id.etSubject, "   ");
        assertTrue(submit.isEnabled());
        // The blank subject is refused on submit: only its field gets the red-border background,
        // and the filled query keeps the normal selector.
        AppRunner.click(home, R.id.buttonSubmitQuery);
        AppRunner.idle(300);
        assertEquals(R.drawable.di_rounded_bg_white_red_border, background(home, R.id.etSubject));
        assertEquals(R.drawable.di_rounded_bg_selector, background(home, R.id.etQuery));

        // Swapping which field is blank moves the red border from the subject to the query.
        AppRunner.type(home, R.id.etSubject, "Receipt");
        AppRunner.type(home, R.id.etQuery, " ");
        AppRunner.click(home, R.id.buttonSubmitQuery);
        AppRunner.idle(300);
        assertEquals(R.drawable.di_rounded_bg_selector, background(home, R.id.etSubject));
        assertEquals(R.drawable.di_rounded_bg_white_red_border, background(home, R.id.etQuery));
        // An empty lastMailTo result shows that neither refused attempt sent a support mail.
        assertEquals("", app.lastMailTo(StubStore.SUPPORT_EMAIL));
    }

    /**
     * Returns the resource id the view's background drawable was inflated from, read through its
     * Robolectric shadow.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void faqListsTheServersQuestionsAndOpensEachAnswerUnderItsQuestion() {
        // Help's account entry opens the FAQ list, whose rows fill in only after the server's
        // questions arrive.
        TabHomeActivity home = openFromDrawer(R.id.llHelp);
        shown(home, HelpFragment.class, R.id.tvAccount);
        AppRunner.click(home, R.id.tvAccount);
        AccountFAQFragment faq = shown(home, AccountFAQFragment.class, 0);
        ListView list = faq.getView().findViewById(R.id.lvFaq);
        app.waitFor("the questions", () -> list.getAdapter() != null);
        // Each server entry is a question and answer pair, and with nothing open the list has one
        // row per question, e.g. row 0 is the first question.
        List<String[]> qa = app.server.getStore().faq();
        assertEquals(qa.size(), list.getAdapter().getCount());
        assertEquals(qa.get(0)[0], row(list, 0));

        tap(list, 0);                 // answer 0 opens below question 0
        tap(list, 3);                 // question 2 now sits at 3; its answer opens below it
        // With answers 0 and 2 open the rows run Q0, A0, Q1, Q2, A2, one row more than the asserts
        // below need once A0 closes.
        assertEquals(qa.get(0)[1], row(list, 1));
        assertEquals(qa.get(2)[0], row(list, 3));
        assertEquals(qa.get(2)[1], row(list, 4));
        tap(list, 0);                 // closing answer 0 moves the rest up
        assertEquals(qa.get(1)[0], row(list, 1));
        assertEquals(qa.get(2)[1], row(list, 3));
        // After A0 closes the rows are Q0, Q1, Q2, A2, which is the question count plus the one
        // open answer.
        assertEquals(qa.size() + 1, list.getAdapter().getCount());

        home.onBackPressed();         // back from the FAQ returns to Help
        shown(home, HelpFragment.class, R.id.tvAccount);

        // Back again before the questions arrive: Help stays, and their answer shows nothing.
        home.findViewById(R.id.tvAccount).performClick();
        // Running the pending transactions makes the FAQ open and the back press happen at once,
        // before the server's questions arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        // The late answer is delivered to a FAQ screen that is already gone, and Help must still
        // be the fragment shown.
        app.waitForAnswers();
        shown(home, HelpFragment.class, R.id.tvAccount);
    }

    /**
     * Builds the row through the adapter and reads its text, so any position can be read whether
     * or not it is on screen.
     */
    private static String row(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.tvText);
    }

    /**
     * Sends the click through the list's item-click listener with a freshly built row, passing the
     * position as the id too.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void helpAndTollFreeScreensDialAndMailTheConfiguredContacts() {
        TabHomeActivity home = openFromDrawer(R.id.llHelp);
        View help = shown(home, HelpFragment.class, R.id.tvPhoneNumber).getView();
        assertContacts(help);

        // The toll-free entry replaces Help in the same container.
        AppRunner.click(home, R.id.llTollFreeNumber);
        View tollFree = shown(home, TollFreeFragment.class, R.id.buttonCallTollFreeNow).getView();
        // The toll-free button and the number label both dial the number with its dashes, one
        // start each.
        assertEquals("Call 1-800-555-0199 from any phone to reach an interpreter.", text(tollFree, R.id.tvTollFreeTitle1));
        tollFree.findViewById(R.id.buttonCallTollFreeNow).performClick();
        assertDials("1-800-555-0199");
        tollFree.findViewById(R.id.tvTollFreeNumber).performClick();
        assertDials("1-800-555-0199");
    }

    @Test
    public void homeLearnMoreOpensTheTollFreeScreen() {
        // Home's own toll-free box shows the support number and dials it as digits only.
        HistoryTest.signIn(app, "ana@example.com");
        app.launch();
        TabHomeActivity home = app.top(TabHomeActivity.class);
        assertEquals("1-800-555-0100", ((TextView) home.findViewById(R.id.tv_toll_free_number)).getText().toString());
        // Clears starts left over from signing in and launching, so the following click is checked
        // alone.
        external();
        AppRunner.click(home, R.id.fl_toll_free_number);
        assertDials("18005550100");

        // Learn more opens a separate toll-free activity, whose button and number label dial the
        // same way as the drawer fragment's.
        AppRunner.click(home, R.id.tv_title_learn_more);
        TollFreeActivity tollFree = app.top(TollFreeActivity.class);
        assertEquals("1-800-555-0199", ((TextView) tollFree.findViewById(R.id.tvTollFreeNumber)).getText().toString());
        external();
        AppRunner.click(tollFree, R.id.buttonCallTollFreeNow);
        assertDials("1-800-555-0199");
        AppRunner.click(tollFree, R.id.tvTollFreeNumber);
        assertDials("1-800-555-0199");
        // The OPI line label opens a dialog that its tvClose view dismisses.
        AppRunner.click(tollFree, R.id.tvOurTollFreeOPILine);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull(sheet.findViewById(R.id.tvClose));
        sheet.findViewById(R.id.tvClose).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void twoPanelCreditHistoryShowsTheSupportContactsUntilAPurchaseIsChosen() {
        // The extra-large landscape qualifier set on this test gives the credits screen a detail
        // container beside its list.
        openFromDrawer(R.id.llCredits);
        TabCreditsActivity credits = app.top(TabCreditsActivity.class);
        // Waits until the credit-history button exists before clicking it.
        app.waitFor("the credits screen", () -> credits.findViewById(R.id.buttonViewCreditHistory) != null);
        AppRunner.click(credits, R.id.buttonViewCreditHistory);
        AppRunner.idle(200);
        // Before any purchase is picked, the detail container holds a screen with the support
        // phone and mail contacts.
        View detail = credits.getSupportFragmentManager().findFragmentById(R.id.detailContainer).getView();
        assertContacts(detail);
    }
}
