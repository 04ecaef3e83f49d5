/*
 * Drives the login, password reset, first-run setup, resume, forced-update and logout flows on the
 * real screens against a local test server. Each test creates server-side accounts through
 * AccountFlows and reads mails and stored fields back through app.server. It then steps through
 * activities and dialogs with AppRunner helpers, waiting where the app works asynchronously.
 * Several tests end with closeAll and launch, so they check what the app persisted and not only
 * what is on screen.
 */
package com.garrefen.interpret.activities;

import static com.garrefen.interpret.activities.AccountFlows.account;
import static com.garrefen.interpret.activities.AccountFlows.dialog;
import static com.garrefen.interpret.activities.AccountFlows.home;
import static com.garrefen.interpret.activities.AccountFlows.logIn;
import static com.garrefen.interpret.activities.AccountFlows.ok;
import static com.garrefen.interpret.activities.AccountFlows.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {

    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void unverifiedAccountIsOfferedTheVerificationMailAgain() {
        // The empty passcode and the cleared verified flag are set before logging in. firstMail
        // holds the verification mail sent when the account was created, so it can be compared
        // with the resent one.
        StubStore.Account account = account(app, "ana@example.com", "secret1", "");
        account.verified = false;
        String firstMail = app.lastMailTo("ana@example.com");

        logIn(app, "ana@example.com", "secret1");
        // In the dialog about the unverified address, the negative button asks the server to send
        // the verification mail again.
        press(dialog(app, "has not been verified yet"), DialogInterface.BUTTON_NEGATIVE);
        ok(app, "We have sent a new verification link to ana@example.com");
        String mail = app.lastMailTo("ana@example.com");
        // A different mail containing a verify link proves that a new mail was sent, not that the
        // old one was re-read.
        assertTrue(mail.contains("/verify?token=") && !mail.equals(firstMail));
        app.top(LoginActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        account(app, "ana@example.com", "secret1", "1234");
        LoginActivity login = logIn(app, "ana@example.com", "wrong-one");
        // The text comes from the server's error reply, shown in a dialog. After dismissing it,
        // the same login instance must still be on top.
        ok(app, "The e-mail address or password is incorrect.");
        assertTrue(app.top() == login);
    }

    @Test
    public void badFieldsAreRefusedOnTheScreenAndUnknownAddressesByTheServer() {
        account(app, "ana@example.com", "secret1", "1234");
        // An address without a dot-separated domain is rejected by the screen's own validation,
        // before any request is sent.
        LoginActivity login = logIn(app, "ana@example", "secret1");
        assertShown(login, R.id.tv_validation_email, "Invalid e-mail");
        AppRunner.type(login, R.id.et_email, "ana@example.com");
        AppRunner.type(login, R.id.et_password, "");
        AppRunner.click(login, R.id.btn_login);
        AppRunner.idle(300);
        // An empty password must not lead to any dialog, not even a server error, within the 300
        // ms idle.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(app.top() == login);

        AppRunner.click(login, R.id.tvForgotPassword);
        ForgotPasswordActivity forgot = app.top(ForgotPasswordActivity.class);
        AppRunner.type(forgot, R.id.etEmail, "ana@");
        AppRunner.click(forgot, R.id.buttonRecover);
        assertShown(forgot, R.id.tv_validation_email, "Invalid e-mail");
        AppRunner.type(forgot, R.id.etEmail, "bob@example.com");
        AppRunner.click(forgot, R.id.buttonRecover);
        ok(app, "No account was found for this e-mail address.");
        // The only mail in the store is the verification mail from account(). The unknown address
        // produced an error and no reset mail.
        assertTrue(app.top() == forgot && app.server.getStore().mails().size() == 1);
    }

    @Test
    public void userWithPasscodeLogsInToHome() {
        // A balance of 12.5 is shown with two decimals and a dollar sign, as "$12.50".
        account(app, "ana@example.com", "secret1", "1234").balance = 12.5;
        TabHomeActivity home = home(app, "ana@example.com", "secret1");
        assertEquals("$12.50", ((TextView) home.findViewById(R.id.tvPrepaidCreditsAmount_h)).getText().toString());
        assertEquals(app.server.getStore().findByEmail("ana@example.com").clientId,
                ((TextView) home.findViewById(R.id.tv_client_id)).getText().toString());
    }

    @Test
    public void forgottenPasswordIsResetByTheMailedLink() throws Exception {
        account(app, "ana@example.com", "secret1", "1234");
        app.launch();
        AppRunner.click(app.top(LandingActivity.class), R.id.buttonLogin);
        AppRunner.click(app.top(LoginActivity.class), R.id.tvForgotPassword);
        ForgotPasswordActivity forgot = app.top(ForgotPasswordActivity.class);
        AppRunner.type(forgot, R.id.etEmail, "ana@example.com");
        AppRunner.click(forgot, R.id.buttonRecover);
        ok(app, "We have e-mailed you a link to reset your password.");
        app.top(LoginActivity.class);

        // (?s) lets . span line breaks, so the whole mail body is replaced by the first http URL
        // that contains /reset?token=.
        String link = app.lastMailTo("ana@example.com").replaceAll("(?s).*(http\\S+/reset\\?token=\\S+).*", "$1");
        // Requesting the link directly plays the part of the user opening it. The server then
        // mails a new password, which the next line extracts.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(link).build()).execute().close();
        String password = app.lastMailTo("ana@example.com").replaceAll("(?s).*your new password is: (\\S+).*", "$1");
        app.closeAll();
        // Logging in with the mailed password must reach Home, which shows the reset took effect.
        home(app, "ana@example.com", password);
    }

    @Test
    public void firstRunCreatesThePasscodeSkipsCreditsAndReachesHome() {
        account(app, "ana@example.com", "secret1", "");
        logIn(app, "ana@example.com", "secret1");
        // An account without a passcode is sent to the setup screen instead of Home.
        app.waitFor("the setup screen", () -> app.top() instanceof SetupActivity);
        SetupActivity setup = app.top(SetupActivity.class);
        // Three digits show the four-digit message and leave the submit button unclickable. The
        // fourth digit below enables it.
        AppRunner.type(setup, R.id.etOldPasscode, "482");
        TextView passcodeCheck = setup.findViewById(R.id.tv_validation_old_passcode);
        assertTrue(passcodeCheck.isShown());
        assertEquals("The passcode has 4 digits", passcodeCheck.getText().toString());
        assertFalse(setup.findViewById(R.id.buttonSubmitPasscode).isClickable());
        AppRunner.type(setup, R.id.etOldPasscode, "4821");
        AccountFlows.tap(setup, R.id.buttonSubmitPasscode);
        // The credits step only appears once the passcode has been saved, so the server must hold
        // "4821" at this point.
        app.waitFor("the credits step", () -> setup.getSupportFragmentManager().findFragmentByTag("tagFragSetupCredits") != null);
        assertEquals("4821", app.server.getStore().findByEmail("ana@example.com").passcode);
        AppRunner.idle(100);
        AccountFlows.tap(setup, R.id.buttonSkipContinue);
        app.top(TabHomeActivity.class);

        // After setup is done, a restart must go straight to Home without repeating setup.
        app.closeAll();
        app.launch();
        app.top(TabHomeActivity.class);
    }

    @Test
    public void comingBackToTheAppReloadsUserAndBalance() {
        StubStore.Account account = account(app, "ana@example.com", "secret1", "1234");
        home(app, "ana@example.com", "secret1");
        // The server values change only after login, so the new balance and name can reach the
        // screen only through the reload done on return.
        account.balance = 42.5;
        account.fname = "Ana Maria";
        TabHomeActivity home = (TabHomeActivity) app.backgroundAndReturn();
        app.waitFor("the new balance", () -> ((TextView) home.findViewById(R.id.tvPrepaidCreditsAmount_h)).getText().toString().equals("$42.50"));
        // The displayed name joins the updated first name with the last name kept on the server.
        assertEquals("Ana Maria Lima", ((TextView) home.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void forcedUpdateShowsItsAlert() {
        // The server advertises version 2.0 as a forced update, which is checked on launch.
        app.server.setAppVersion("2.0", true);
        app.launch();
        Dialog alert = dialog(app, "Please update to version 2.0");
        app.top(LandingActivity.class);
        // A forced alert offers no "Next time" option, and back must not dismiss it.
        assertFalse(AccountFlows.text(alert).contains("Next time"));
        alert.onBackPressed();
        assertTrue(alert.isShowing());
    }

    @Test
    public void logOutFromTheDrawerReturnsToLandingAlsoOnTheNextStart() {
        account(app, "ana@example.com", "secret1", "1234");
        TabHomeActivity home = home(app, "ana@example.com", "secret1");
        // AccountFlows.drawer opens the navigation drawer and clicks its logout entry, which asks
        // for confirmation in a sheet.
        AccountFlows.drawer(home, R.id.llLogout);
        Dialog sheet = dialog(app, "Do you want to log out?");
        sheet.findViewById(R.id.btn_yes).performClick();
        app.top(LandingActivity.class);

        // Landing on the next start shows that logging out also cleared the cached user.
        app.closeAll();
        app.launch();
        app.top(LandingActivity.class);
    }

    /**
     * Checks that a validation label is both visible and shows exactly the given text.
     */
    private static void assertShown(android.app.Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        assertTrue(view.isShown());
        assertEquals(text, view.getText().toString());
    }
}
