package com.garrefen.interpret.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.fragments.HelpFragment;
import com.garrefen.interpret.fragments.HistoryTest;
import com.garrefen.interpret.fragments.SettingsDetailFragment;
import com.garrefen.interpret.fragments.SettingsMasterFragment;
import com.garrefen.interpret.unusedActivity.NewAccountFAQScreen;
import com.garrefen.interpret.unusedActivity.NewAccountProfile;
import com.garrefen.interpret.unusedActivity.NewBuyCredits;
import com.garrefen.interpret.unusedActivity.NewChangePassCodeActivity;
import com.garrefen.interpret.unusedActivity.NewChangePassword;
import com.garrefen.interpret.unusedActivity.NewHelpCenterScreen;
import com.garrefen.interpret.unusedActivity.NewLoginPhone;
import com.garrefen.interpret.unusedActivity.NewNotificationSetting;
import com.garrefen.interpret.unusedActivity.NewPaymentMethod;
import com.garrefen.interpret.unusedActivity.NewPrivacyControl;
import com.garrefen.interpret.unusedActivity.NewResetPassword;
import com.garrefen.interpret.unusedActivity.NewSettingsScreen;
import com.garrefen.interpret.unusedActivity.NewSignUpActivity;
import com.garrefen.interpret.unusedActivity.NewVerificationCodeEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * TabNavigationActivity's settings and the unusedActivity screens. No screen of the app starts
 * TabNavigationActivity, and the only starters of NewLoginPhone (Landing's login sheet) and of
 * VerifyCodeFragment (Signup's onShowVerifyScreen) are never called, so those screens are opened
 * directly; every screen after them is reached through the one that starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    private AppRunner app;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = new AppRunner();
        HistoryTest.signIn(app, "ana@example.com");
        app.launch(); // the app runs (MainActivity sets up its remote config), then the screens are opened
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
        app.stop();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent intent, Class<T> expected) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(expected, intent).setup();
        opened.add(screen);
        AppRunner.idle(100);
        return screen.get();
    }

    private static Intent next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        while (started != null && started.getComponent() == null) started = shadowOf(from).getNextStartedActivity();
        return started;
    }

    private static <T extends Activity> Intent tap(Activity activity, int id) {
        AppRunner.click(activity, id);
        return next(activity);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.tvSettingTitle);
            if (t != null && title.equals(t.getText().toString())) return i;
        }
        throw new AssertionError("No setting " + title);
    }

    private static void tapRow(ListView list, String title) {
        int i = row(list, title);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        AppRunner.idle(100);
    }

    @Test
    public void settingsOpenTheirScreensAndTheSettingsEntryLeadsToEachOldSettingsScreen() {
        TabNavigationActivity nav = open(new Intent(RuntimeEnvironment.getApplication(), TabNavigationActivity.class),
                TabNavigationActivity.class);
        assertEquals("Ana Lima", text(nav, R.id.tvUserName));
        assertEquals("ana@example.com", text(nav, R.id.tvUserEmail));
        AppRunner.click(nav, R.id.tvHelp);
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.singlePanelContainer) instanceof HelpFragment);
        nav.onBackPressed();
        AppRunner.idle(100);
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.singlePanelContainer) instanceof SettingsMasterFragment);

        ListView settings = nav.findViewById(R.id.lvSettingsList);
        int rows = settings.getAdapter().getCount();
        tapRow(settings, "Account");                   // the account group opens its three entries
        assertEquals(rows + 3, settings.getAdapter().getCount());
        tapRow(settings, "Settings");
        NewSettingsScreen screen = open(next(nav), NewSettingsScreen.class);
        assertEquals("Settings", text(screen, R.id.tvTitle));

        Map<Integer, Class<? extends Activity>> entries = new LinkedHashMap<>();
        entries.put(R.id.tvAccountProfile, NewAccountProfile.class);
        entries.put(R.id.tvPaymentMethod, NewPaymentMethod.class);
        entries.put(R.id.tvChangePasscode, NewChangePassCodeActivity.class);
        entries.put(R.id.tvChangePassword, NewChangePassword.class);
        entries.put(R.id.tvSavedAddress, NewHelpCenterScreen.class);
        entries.put(R.id.tvNotificationSettings, NewNotificationSetting.class);
        entries.put(R.id.tvPrivateControl, NewPrivacyControl.class);
        Map<Class<?>, Activity> shown = new LinkedHashMap<>();
        for (Map.Entry<Integer, Class<? extends Activity>> entry : entries.entrySet()) {
            shown.put(entry.getValue(), open(tap(screen, entry.getKey()), entry.getValue()));
        }
        assertEquals("ana@example.com", text(shown.get(NewAccountProfile.class), R.id.tv_email));
        assertTrue(shown.get(NewChangePassCodeActivity.class).findViewById(R.id.et_new_passcode).isShown());
        assertTrue(shown.get(NewChangePassword.class).findViewById(R.id.et_new_password).isShown());
        assertTrue(shown.get(NewPaymentMethod.class).findViewById(R.id.recyclerPaymentMethod).isShown());
        assertTrue(shown.get(NewNotificationSetting.class).findViewById(R.id.tvTitle).isShown());
        assertTrue(shown.get(NewPrivacyControl.class).findViewById(R.id.tvTitle).isShown());

        Activity helpCenter = shown.get(NewHelpCenterScreen.class);
        assertTrue(open(tap(helpCenter, R.id.tvAccount), NewAccountFAQScreen.class).findViewById(R.id.lvFaq).isShown());
        NewBuyCredits buy = open(tap(helpCenter, R.id.tvBilling), NewBuyCredits.class);
        assertEquals("$0.00", text(buy, R.id.tv_balance));
        AppRunner.type(buy, R.id.et_amount, "5");
        AppRunner.click(buy, R.id.btn_next);
        assertTrue(text(buy, R.id.tv_validation_amount).endsWith("$10.00."));
        AppRunner.type(buy, R.id.et_amount, "25");
        open(tap(buy, R.id.btn_next), NewPaymentMethod.class);
    }

    @Test
    public void phoneLoginLeadsThroughCodeAndNewPasswordToSignUp() {
        NewLoginPhone phone = open(new Intent(RuntimeEnvironment.getApplication(), NewLoginPhone.class), NewLoginPhone.class);
        AppRunner.click(phone, R.id.btn_next);
        assertEquals("Invalid phone number", text(phone, R.id.tv_validation_phone_number));
        AppRunner.type(phone, R.id.et_phone_number, "2015550123");
        NewVerificationCodeEntry code = open(tap(phone, R.id.btn_next), NewVerificationCodeEntry.class);

        AppRunner.type(code, R.id.et_verification_code, "123");
        AppRunner.click(code, R.id.btn_verify);
        assertEquals("Please enter the 5-digit code.", text(code, R.id.tv_validation_code));
        AppRunner.type(code, R.id.et_verification_code, "12345");
        NewResetPassword reset = open(tap(code, R.id.btn_verify), NewResetPassword.class);

        AppRunner.click(reset, R.id.btn_reset_password);
        assertEquals("Password is required", text(reset, R.id.tv_validation_new_password));
        AppRunner.type(reset, R.id.et_new_password, "secret12");
        AppRunner.type(reset, R.id.et_password, "secret12");
        AppRunner.click(reset, R.id.btn_reset_password);
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_close).performClick();
        NewSignUpActivity signUp = open(next(reset), NewSignUpActivity.class);

        AppRunner.type(signUp, R.id.et_phone_number, "2015550123");
        open(tap(signUp, R.id.btn_next), NewVerificationCodeEntry.class);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
    public void twoPanelSettingsShowTheSupportContactsBesideTheList() {
        TabNavigationActivity nav = open(new Intent(RuntimeEnvironment.getApplication(), TabNavigationActivity.class),
                TabNavigationActivity.class);
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.detailContainer) instanceof SettingsDetailFragment);
        assertEquals("1-800-555-0100", text(nav, R.id.tvPhoneNumber));
        assertEquals("support@interpret.example", text(nav, R.id.tvEmailAddress));
        AppRunner.click(nav, R.id.tvPhoneNumber);
        Intent dial = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005550100", dial.getData().toString());
        AppRunner.click(nav, R.id.tvEmailAddress);
        Intent mail = ((Intent) shadowOf(nav).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals("mailto:support@interpret.example", mail.getData().toString());

        AppRunner.click(nav, R.id.tvHelp);             // a chosen setting replaces the contacts
        assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.detailContainer) instanceof HelpFragment);
    }
}
