/*
 * Drives the sign-up path under Robolectric on one fixed phone screen, checking both what the
 * screens show and what reached the stub server's store and mail. Each test starts the app through
 * the AppRunner rule and moves from the landing screen to the sign-up form. The private helpers
 * open the form, pick languages from its list, type every field and read which containers carry
 * the red-border background, so the tests spell out only the values that differ between cases.
 */
package com.garrefen.interpret.activities;

import static com.garrefen.interpret.activities.AccountFlows.dialog;
import static com.garrefen.interpret.activities.AccountFlows.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.hbb20.CountryCodePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import stubserver.StubStore;

/**
 * The qualifiers pin a 360 by 640 dp screen at xhdpi, so every test inflates the same layout
 * variant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignupTest {

    /**
     * JUnit builds a new test instance, and so a new AppRunner, for each test method; the stub
     * server behind it is reached through app.server.
     */
    @Rule
    public final AppRunner app = new AppRunner();

    @Test
    public void landingShowsTheThreeOnboardingPages() {
        app.launch();
        LandingActivity landing = app.top(LandingActivity.class);
        ViewPager pager = landing.findViewById(R.id.vpOnboarding);
        // The adapter count is read before any page change, and item 2 is the last of the three
        // pages.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(AccountFlows.texts(landing).contains("An interpreter in your pocket"));
        // A short idle after switching pages lets the pager settle before the texts are read
        // again.
        pager.setCurrentItem(2);
        AppRunner.idle(50);
        assertTrue(AccountFlows.texts(landing).contains("Prepaid credits, no surprises"));
    }

    @Test
    public void newUserSignsUpReadsTermsAndIsSentToLogin() {
        SignupActivity signup = openSignup();
        // Both legal links open their text in the same content view; onBackPressed closes it so
        // the next link and the form underneath can be clicked.
        AppRunner.click(signup, R.id.tvTermsOfUse);
        assertTrue(shownText(signup).contains("By creating an account you agree"));
        signup.onBackPressed();
        AppRunner.click(signup, R.id.tvPrivacyPolicy);
        assertTrue(shownText(signup).contains("We do not sell your personal data."));
        signup.onBackPressed();

        // The picked names come back as one comma-separated label, so French and German show as
        // "French, German".
        pickLanguages(signup, "French", "German");
        assertEquals("French, German", ((TextView) signup.findViewById(R.id.tvFrequentlyUsedLanguages)).getText().toString());
        fill(signup, "ana@example.com", "secret1", "secret1");
        AppRunner.click(signup, R.id.btnContinue);
        // The verification dialog is checked and acknowledged before asserting that the login
        // screen is on top.
        ok(app, "We sent a verification e-mail to ana@example.com");
        app.top(LoginActivity.class);

        // The stored account is joined into one line so a single assertion covers every form
        // field: the phone typed as 2015550123 is stored as 201-555-0123, and choosing US gives
        // country code 1.
        StubStore.Account account = app.server.getStore().findByEmail("ana@example.com");
        assertEquals("Ana Lima, Lima Travel, 201-555-0123, United States (1)", account.fname + " " + account.lname + ", "
                + account.company + ", " + account.phone + ", " + account.countryName + " (" + account.countryCode + ")");
        assertEquals(Arrays.asList("French", "German"), account.languages);
        // The verification link is checked only by its path and parameter name, not by the token
        // value.
        assertTrue(app.lastMailTo("ana@example.com").contains("/verify?token="));
    }

    @Test
    public void badOrEmptyFieldsAreMarkedAndTheServersRefusalIsShown() {
        SignupActivity signup = openSignup();
        // Submitting the untouched form must mark each container listed here; last name, company,
        // phone and confirm password are not asserted.
        AppRunner.click(signup, R.id.btnContinue);
        for (int id : new int[]{R.id.rl_first_name_container, R.id.rl_email_container, R.id.rl_password_container,
                R.id.rl_counutry_container, R.id.llFrequentlyUsedLanguages}) {
            assertRed(signup, id);
        }

        pickLanguages(signup, "Spanish");
        // An address with no domain suffix and two different passwords are marked together on one
        // submit.
        fill(signup, "ana@example", "secret1", "secret2");
        AppRunner.click(signup, R.id.btnContinue);
        assertRed(signup, R.id.rl_email_container);
        assertRed(signup, R.id.rl_confirm_password_container);
        // The idle gives any request time to go out, and the null lookup shows no account was
        // created for the bad address.
        AppRunner.idle(200);
        assertNull(app.server.getStore().findByEmail("ana@example"));

        // Registering the address first makes the server refuse the sign-up, and after that
        // refusal the form stays on top.
        app.registerVerified("ana@example.com", "other1");
        fill(signup, "ana@example.com", "secret1", "secret1");
        AppRunner.click(signup, R.id.btnContinue);
        ok(app, "An account with this e-mail address already exists.");
        app.top(SignupActivity.class);

        // Sent again and left at once: the refusal arrives after the screen has gone.
        signup.findViewById(R.id.btnContinue).performClick();
        // Back leaves sign-up before the answer comes, and waitForAnswers delivers it late; the
        // landing screen must still be on top afterwards.
        app.back();
        app.waitForAnswers();
        app.top(LandingActivity.class);
    }

    /**
     * Every test here starts from this freshly launched form, reached through the landing sign-up
     * button.
     */
    private SignupActivity openSignup() {
        app.launch();
        AppRunner.click(app.top(LandingActivity.class), R.id.buttonSignup);
        return app.top(SignupActivity.class);
    }

    /**
     * Rows are built through the adapter's getView rather than taken from the screen, so a
     * matching row is found even when it is off-screen.
     */
    private void pickLanguages(SignupActivity signup, String... names) {
        AppRunner.click(signup, R.id.llFrequentlyUsedLanguages);
        ListView list = signup.findViewById(R.id.lvLanguageList);
        // The list fills in after the picker opens, so clicks wait until the adapter exists and
        // has at least one row.
        app.waitFor("the language list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (String name : names) {
            // A name with no matching row is passed over without any failure; a name that matches
            // is clicked once.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (((TextView) row.findViewById(R.id.tvLanguageName)).getText().toString().equals(name)) {
                    list.performItemClick(row, i, i);
                }
            }
        }
        // The toolbar's right option confirms the picked languages and returns to the form.
        AppRunner.click(signup, R.id.toolbar_right_option);
    }

    /**
     * Name, company, country and phone always get the same values; only the e-mail and the two
     * passwords vary between calls.
     */
    private static void fill(SignupActivity signup, String email, String password, String confirm) {
        AppRunner.type(signup, R.id.etFirstName, "Ana");
        AppRunner.type(signup, R.id.etLastName, "Lima");
        AppRunner.type(signup, R.id.etCompanyName, "Lima Travel");
        // The main looper is idled before the country is set on the picker by its ISO code, "US".
        ShadowLooper.idleMainLooper();
        ((CountryCodePicker) signup.findViewById(R.id.ccp)).setCountryForNameCode("US");
        AppRunner.type(signup, R.id.etPhoneNumber, "2015550123");
        AppRunner.type(signup, R.id.etEmail, email);
        AppRunner.type(signup, R.id.etPassword, password);
        AppRunner.type(signup, R.id.etCPassword, confirm);
    }

    /**
     * Idles briefly so the opened legal text is in place before its content view is read.
     */
    private static String shownText(SignupActivity signup) {
        AppRunner.idle(50);
        return ((TextView) signup.findViewById(R.id.tvMainContent)).getText().toString();
    }

    /**
     * Robolectric's shadow reports the resource id the background was inflated from, and the
     * failure message names the view's resource entry, so a failure says which field was left
     * unmarked.
     */
    private static void assertRed(SignupActivity signup, int id) {
        View view = signup.findViewById(id);
        assertEquals(signup.getResources().getResourceEntryName(id) + " is not marked",
                R.drawable.di_rounded_bg_white_red_border, shadowOf(view.getBackground()).getCreatedFromResId());
    }
}
