/*
 * Drives the account settings screens as a user would and checks what reaches the server. Each
 * test creates an account through AccountFlows, logs in to the home tab, opens a drawer entry and
 * works that screen's form. Assertions read both the views and the server's own record of the
 * account, so a test fails if the app shows a change it never sent. Server answers arrive on other
 * threads and are handled on the main looper, so the tests call waitFor, idle or ok before
 * asserting. The AppRunner rule gives each test its own server and a freshly started app.
 */
package com.garrefen.interpret.activities;

import static com.garrefen.interpret.activities.AccountFlows.account;
import static com.garrefen.interpret.activities.AccountFlows.dialog;
import static com.garrefen.interpret.activities.AccountFlows.drawer;
import static com.garrefen.interpret.activities.AccountFlows.home;
import static com.garrefen.interpret.activities.AccountFlows.logIn;
import static com.garrefen.interpret.activities.AccountFlows.ok;
import static com.garrefen.interpret.activities.AccountFlows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.DialogFragment;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubStore;

/**
 * Fixed screen qualifiers give every test the same resources, 360 by 640 dp at xhdpi, so the same
 * views exist on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountSettingsTest {

    /**
     * Around each test the rule starts a new server with an empty store, drops the app's cached
     * user and, afterwards, closes every screen.
     */
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void passcodeTabShowsPasscodeAndClientIdAndChangesThePasscode() {
        // The returned account is the server's live record: its passcode and password fields
        // change when the app's requests are handled.
        StubStore.Account account = account(app, "ana@example.com", "secret1", "1234");
        drawer(home(app, "ana@example.com", "secret1"), R.id.llPasscode);
        TabPasscodeActivity tab = app.top(TabPasscodeActivity.class);
        // digits joins the texts of tvClientIdDigit1 to tvClientIdDigit6, so the id spread over
        // the boxes must equal the whole client id string.
        assertEquals(account.clientId, digits(tab, "tvClientIdDigit"));
        // Until shown, each of the four passcode boxes holds a star.
        assertEquals("****", digits(tab, "tvPasscodeDigit"));
        AppRunner.click(tab, R.id.buttonShowHidePasscode);
        assertEquals("1234", digits(tab, "tvPasscodeDigit"));

        // The new passcode goes into etOldPasscode, the field the change form shows.
        AppRunner.click(tab, R.id.buttonChangePasscode);
        AppRunner.type(tab, R.id.etOldPasscode, "5678");
        tap(tab, R.id.buttonSubmitPasscode);
        // The tab rebuilds its passcode view only after the server answers, so the button
        // reappearing marks that the answer was handled.
        app.waitFor("the passcode screen again", () -> tab.findViewById(R.id.buttonChangePasscode) != null);
        // The server stored the new passcode, and the rebuilt tab shows the new digits.
        assertEquals("5678", account.passcode);
        assertEquals("5678", digits(tab, "tvPasscodeDigit"));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLogInTakes() {
        StubStore.Account account = account(app, "ana@example.com", "secret1", "1234");
        TabHomeActivity home = home(app, "ana@example.com", "secret1");
        drawer(home, R.id.llChangePassword);
        // A short idle lets the password form appear before its fields are typed into.
        AppRunner.idle(50);
        AppRunner.type(home, R.id.etNewPassword, "better2");
        // The confirmation differs from the new password, so the update must be refused.
        AppRunner.type(home, R.id.etConfirmPassword, "better3");
        AppRunner.click(home, R.id.buttonUpdatePassword);
        AppRunner.idle(300);
        // No dialog of any kind was shown, and the server still holds the old password.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("secret1", account.password);
        // With a matching confirmation the update goes through; ok waits for the success message.
        AppRunner.type(home, R.id.etConfirmPassword, "better2");
        AppRunner.click(home, R.id.buttonUpdatePassword);
        ok(app, "Your password has been updated.");
        assertEquals("better2", account.password);

        drawer(home, R.id.llLogout);
        // Confirming the log-out dialog leads back to LandingActivity.
        dialog(app, "Do you want to log out?").findViewById(R.id.btn_yes).performClick();
        app.top(LandingActivity.class);
        // closeAll also drops the cached user, so the next log-in starts as a new process of the
        // app would.
        app.closeAll();
        logIn(app, "ana@example.com", "secret1");
        // The old password is now refused by the server.
        ok(app, "The e-mail address or password is incorrect.");
        app.closeAll();
        home(app, "ana@example.com", "better2");
    }

    /**
     * Each screen's request is on its way when the user opens the next drawer entry, so its answer
     * arrives after the screen has gone: what the server saved is still kept, and nothing shows.
     */
    @Test
    public void screensLeftBeforeTheServerAnswersKeepWhatItSaved() {
        StubStore.Account account = account(app, "ana@example.com", "secret1", "1234");
        // Gives the account the saved card whose row, Card Ending *4242, is removed at the end of
        // the test.
        PaymentScreens.savedCard(account);
        TabHomeActivity home = home(app, "ana@example.com", "secret1");
        drawer(home, R.id.llChangePassword);
        app.waitFor("the password form", () -> home.findViewById(R.id.etNewPassword) != null);
        AppRunner.type(home, R.id.etNewPassword, "better2");
        AppRunner.type(home, R.id.etConfirmPassword, "better2");
        // The password request is still on its way when the profile screen replaces the form.
        leave(home, home.findViewById(R.id.buttonUpdatePassword), R.id.llAccountProfile);
        // The cached user takes the new password even though the screen that asked for it is gone.
        app.waitFor("the new password to be kept", () -> "better2".equals(DIUser.get().getPassword()));
        assertEquals("better2", account.password);

        app.waitFor("the profile form", () -> home.findViewById(R.id.etPhoneNumber) != null);
        AppRunner.type(home, R.id.etFirstName, "Ana Maria");
        AppRunner.type(home, R.id.etPhoneNumber, "2015550123");
        // The payment methods screen starts fetching the saved methods as it opens.
        leave(home, home.findViewById(R.id.buttonUpdateProfile), R.id.llPaymentMethod);
        leave(home, null, R.id.llChangePassword);
        // The profile request, sent before leaving, still updates the cached user's first name.
        app.waitFor("the new name to be kept", () -> "Ana Maria".equals(DIUser.get().getFirstName()));

        drawer(home, R.id.llPaymentMethod);
        PaymentScreens.row(app, home.findViewById(R.id.lvPaymentMethodsList), "Card Ending *4242")
                .findViewById(R.id.imOptions).performClick();
        // The removal is started from the row's options popup, and the screen is left before the
        // answer comes back.
        leave(home, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvRemove), R.id.llChangePassword);
        // waitForAnswers waits until OkHttp has no running calls and then idles the looper, so
        // every late answer is handled against screens that are gone.
        app.waitForAnswers();
        // The removal was kept by the server, and none of the late answers put up a dialog.
        assertTrue(account.methods.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Taps submit (if any), then another drawer entry, whose screen replaces this one at once. */
    private static void leave(TabHomeActivity home, View submit, int nextEntry) {
        // Without a submit view only the drawer entry is tapped.
        if (submit != null) submit.performClick();
        home.findViewById(nextEntry).performClick();
        // Fragment commits run later on the looper; executing them now removes the old screen
        // before any pending answer can be handled.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void editedProfileAndPhotoReachTheServer() throws Exception {
        StubStore.Account account = account(app, "ana@example.com", "secret1", "1234");
        TabHomeActivity home = home(app, "ana@example.com", "secret1");
        drawer(home, R.id.llAccountProfile);
        AppRunner.idle(50);
        // The profile form is filled in from the logged-in account.
        assertEquals("ana@example.com", ((TextView) home.findViewById(R.id.etEmail)).getText().toString());
        AppRunner.type(home, R.id.etFirstName, "Ana Maria");
        AppRunner.type(home, R.id.etCity, "Lisbon");

        AppRunner.click(home, R.id.buttonChangePicture);
        // The picker is a DialogFragment found by its tag; pressButton then finds its Gallery
        // button by label.
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        pressButton(picker.getDialog(), "Gallery");
        // peek leaves the started intent in place and gives the request the result is later
        // delivered for.
        Intent gallery = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 40 by 30 PNG is written to the cache directory and returned as if the gallery had
        // picked it.
        File photo = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult hands the picked file's URI to the screen as the gallery's answer.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Picasso hands its finished images over in batches, on a timer of the app's clock.
        app.waitFor("the picked photo", () -> {
            // Idling alone runs only tasks that are already due; moving the looper clock 100 ms
            // per check lets Picasso's timed batches fire.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !(((ImageView) home.findViewById(R.id.ivProfilePicture)).getDrawable() instanceof RoundedBitmapDrawable);
        });

        AppRunner.click(home, R.id.buttonUpdateProfile);
        // Without a phone number the update is refused with a validation message.
        ok(app, "Please enter a valid phone number.");
        AppRunner.type(home, R.id.etPhoneNumber, "2015550123");
        AppRunner.click(home, R.id.buttonUpdateProfile);
        ok(app, "Your profile has been updated.");
        // The edited first name, city and phone all reached the server.
        assertEquals("Ana Maria Lisbon 2015550123", account.fname + " " + account.city + " " + account.phone);
        assertNotNull(account.photo);
        // The upload is typed image/jpeg although the picked file was a PNG.
        assertEquals("image/jpeg", account.photoType);

        drawer(home, R.id.llHome);
        TabHomeActivity next = app.top(TabHomeActivity.class);
        // The Home entry brings up a new home tab whose header shows the edited first name with
        // the unchanged last name.
        assertEquals("Ana Maria Lima", ((TextView) next.findViewById(R.id.tvName)).getText().toString());
        app.waitFor("the photo in the menu", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !(((ImageView) next.findViewById(R.id.ivProfilePic)).getDrawable() instanceof RoundedBitmapDrawable);
        });
    }

    @Test
    public void enterpriseUpgradeRequestIsSentWithCompanyVolumeAndLanguages() {
        StubStore.Account account = account(app, "ana@example.com", "secret1", "1234");
        account.company = "Lima Travel";
        // The company is set on the server's record before log-in, so the upgrade form opens with
        // it filled in.
        drawer(home(app, "ana@example.com", "secret1"), R.id.llUpgradeAccount);
        UpgradeAccountActivity upgrade = app.top(UpgradeAccountActivity.class);
        assertEquals("Lima Travel", ((TextView) upgrade.findViewById(R.id.etCompanyName)).getText().toString());

        AppRunner.click(upgrade, R.id.btnSubmit);
        AppRunner.idle(100);
        // Submitting with nothing picked sends no request.
        assertNull(account.enterpriseRequest);

        requestUpgrade(upgrade);
        // The request joins the four fields as labelled lines, in this order.
        assertEquals("Company: Lima Travel\nMonthly call volume: 100-200\nLanguages: French\nNotes: Weekly calls",
                account.enterpriseRequest);
        // The server also mails the request to the support address.
        assertTrue(app.lastMailTo(StubStore.SUPPORT_EMAIL).contains("Languages: French"));
    }

    @Test
    public void aTypedCompanyNameIsSentWhenTheProfileHasNone() {
        StubStore.Account account = account(app, "ana@example.com", "secret1", "1234");
        drawer(home(app, "ana@example.com", "secret1"), R.id.llUpgradeAccount);
        UpgradeAccountActivity upgrade = app.top(UpgradeAccountActivity.class);
        AppRunner.type(upgrade, R.id.etCompanyName, "Lima Travel");
        requestUpgrade(upgrade);
        // With no company on the profile, the typed name is sent; the failure message is the
        // request text itself.
        assertTrue(account.enterpriseRequest, account.enterpriseRequest.startsWith("Company: Lima Travel\n"));
    }

    /** Picks French and 100-200 calls a month, notes "Weekly calls", submits and closes the thanks. */
    private void requestUpgrade(UpgradeAccountActivity upgrade) {
        AppRunner.click(upgrade, R.id.llFrequentlyUsedLanguages);
        ListView list = upgrade.findViewById(R.id.lvLanguageList);
        // The languages load from the server, so the list is waited for until it has more than one
        // item.
        app.waitFor("the language list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Item 1 is French, as the following check shows; the click needs a real row view from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The toolbar's right option confirms the picked languages and writes them into the form.
        AppRunner.click(upgrade, R.id.toolbar_right_option);
        assertEquals("French", ((TextView) upgrade.findViewById(R.id.tvFrequentlyUsedLanguages)).getText().toString());
        ((Spinner) upgrade.findViewById(R.id.spVolumeOfCalls)).setSelection(2);
        // Idling lets the spinner's selection reach the form before submitting.
        AppRunner.idle(50);
        AppRunner.type(upgrade, R.id.noteRemarks, "Weekly calls");
        AppRunner.click(upgrade, R.id.btnSubmit);
        ok(app, "We have received your upgrade request");
    }

    /**
     * Looks up the ids prefix1 to prefix6 by name; boxes that are not found add nothing, so a
     * four-digit passcode reads as four characters.
     */
    private static String digits(Activity activity, String prefix) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            int id = activity.getResources().getIdentifier(prefix + i, "id", activity.getPackageName());
            View view = activity.findViewById(id);
            if (view != null) {
                out.append(((TextView) view).getText());
            }
        }
        return out.toString();
    }

    private static void pressButton(Dialog dialog, String label) {
        // Searches the dialog's whole view tree, since its buttons have no ids to find them by.
        View button = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
        // A short idle lets the click's posted work run before the caller goes on.
        AppRunner.idle(20);
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose text equals the
     * label exactly, or null.
     */
    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
