/*
 * Exercises buying credits, auto-recharge, payment method management and the call rate list
 * through the app's screens. setUp creates the server account through PaymentScreens; each test
 * then sets state on that record or the test switches of StubBilling and BraintreeFragment before
 * the app is launched. The flows move between tabs and activities through AppRunner, which settles
 * pending screen changes and server answers. Assertions compare what the views show with what the
 * server stored, such as balances, payments and saved methods. The rule resets the billing and
 * Braintree switches after each test.
 */
package com.garrefen.interpret.activities;

import static com.garrefen.interpret.activities.PaymentScreens.clickRow;
import static com.garrefen.interpret.activities.PaymentScreens.dialogText;
import static com.garrefen.interpret.activities.PaymentScreens.fillCard;
import static com.garrefen.interpret.activities.PaymentScreens.ok;
import static com.garrefen.interpret.activities.PaymentScreens.row;
import static com.garrefen.interpret.activities.PaymentScreens.shown;
import static com.garrefen.interpret.activities.PaymentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.BraintreeFragment;
import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubBilling;
import stubserver.StubStore;

/** The credits and payment jobs, each through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CreditsTest {

    /**
     * Each test gets a new server and app; after it the rule sets billing back to unpaid and
     * clears the Braintree nonce and cancel switch.
     */
    @Rule
    public final AppRunner app = new AppRunner();
    /**
     * The server's record of the logged-in account, read by the tests to check what the app's
     * requests changed.
     */
    private StubStore.Account account;

    @Before
    public void setUp() {
        account = PaymentScreens.account(app);
    }

    @Test
    public void buysCreditsWithSavedCardAndHomeAndDrawerShowNewBalance() {
        // Saved card, a 4.99 balance and paid billing are all set before the home tab loads the
        // account.
        PaymentScreens.savedCard(account);
        account.balance = 4.99;
        StubBilling.setPaid(true);
        TabHomeActivity home = PaymentScreens.home(app);
        // The no-balance notice is shown while the balance is 4.99.
        assertTrue(home.findViewById(R.id.noBalance).isShown());

        TabCreditsActivity credits = PaymentScreens.credits(app, home);
        PaymentScreens.payNow(app, credits, "1230");
        // The typed amount 1230 is shown as $1230.00 on the payment screen.
        assertEquals("$1230.00", text(credits, R.id.tvPaymentAmount));
        clickRow(app, credits.findViewById(R.id.lvPaymentMethodsList), "Card Ending *4242");
        AppRunner.click(credits, R.id.buttonPayNow);
        shown(app, credits, R.id.btnClose);
        // 4.99 plus 1230 gives 1234.99, which the success view shows with a thousands separator.
        assertEquals("$1,234.99", text(credits, R.id.tvCreditBalance));
        assertTrue(PaymentScreens.uncovered(credits.findViewById(R.id.tvCreditBalance)));
        AppRunner.click(credits, R.id.btnClose);
        app.settle();
        // The prepaid balance field shows the same amount without the separator.
        assertEquals("$1234.99", text(credits, R.id.tvPrepaidBalance));

        AppRunner.click(credits, R.id.tab_bar_home);
        home = app.top(TabHomeActivity.class);
        // The home tab and its drawer both take the new balance, and the no-balance notice is
        // gone.
        assertEquals("$1,234.99", text(home, R.id.tvPrepaidCreditsAmount_h));
        assertEquals("$1,234.99", PaymentScreens.drawerBalance(home));
        assertEquals(View.GONE, home.findViewById(R.id.noBalance).getVisibility());
        assertEquals(1234.99, account.balance, 0.001);
        // The server recorded the charge as one successful payment.
        assertEquals("Success", account.payments.get(0).status);
    }

    @Test
    public void buysFirstCreditsWithSavedCardInSetup() {
        PaymentScreens.savedCard(account);
        // An empty passcode makes the launch open SetupActivity instead of the home tab.
        account.passcode = "";
        StubBilling.setPaid(true);
        PaymentScreens.login();
        app.launch();
        SetupActivity setup = app.top(SetupActivity.class);
        AppRunner.type(setup, R.id.etOldPasscode, "4321");
        AppRunner.click(setup, R.id.buttonSubmitPasscode);
        // The credits step is a fragment swapped in after the passcode is saved; both its tag and
        // its $20 button are waited for.
        app.waitFor("the credits step", () -> setup.getSupportFragmentManager().findFragmentByTag("tagFragSetupCredits") != null
                && setup.findViewById(R.id.tvTwentyDollar) != null);
        AppRunner.click(setup, R.id.tvTwentyDollar);
        AppRunner.click(setup, R.id.buttonPayNow);
        // Choosing the saved card replaces the method list, and Pay Now is pressed again to pay
        // with it.
        clickRow(app, setup.findViewById(R.id.lvPaymentMethodsList), "Card Ending *4242");
        AppRunner.click(setup, R.id.buttonPayNow);
        shown(app, setup, R.id.buttonGoBackTo);
        assertEquals("$20.00", text(setup, R.id.tvCreditBalance));
        AppRunner.click(setup, R.id.buttonGoBackTo);
        TabHomeActivity home = app.top(TabHomeActivity.class);
        assertEquals("$20.00", text(home, R.id.tvPrepaidCreditsAmount_h));
        assertEquals("4321", account.passcode);
        // The passcode typed in setup reached the server along with the $20 balance.
        assertEquals(20.0, account.balance, 0.001);
    }

    @Test
    public void setupListsThePaymentMethodsAgainAfterTheCardFormIsLeft() {
        account.passcode = "";
        PaymentScreens.login();
        app.launch();
        SetupActivity setup = app.top(SetupActivity.class);
        AppRunner.type(setup, R.id.etOldPasscode, "4321");
        AppRunner.click(setup, R.id.buttonSubmitPasscode);
        app.waitFor("the credits step", () -> setup.findViewById(R.id.tvTwentyDollar) != null);
        AppRunner.click(setup, R.id.tvTwentyDollar);
        AppRunner.click(setup, R.id.buttonPayNow);
        // The Credit card row opens the new-card form in place of the list.
        clickRow(app, setup.findViewById(R.id.lvPaymentMethodsList), "Credit card");
        app.waitFor("the card form", () -> setup.findViewById(R.id.etCardNumber) != null);
        // Going back from the form has to rebuild the method list.
        setup.onBackPressed();
        // Coming back, the list is fetched and built again.
        app.waitFor("the payment methods", () -> setup.findViewById(R.id.lvPaymentMethodsList) != null);
        // row fails unless the rebuilt list has a PayPal row.
        row(app, setup.findViewById(R.id.lvPaymentMethodsList), "PayPal");
    }

    @Test
    public void buysCreditsWithNewCardAndSavesIt() {
        // The Braintree test nonce is set before any screen opens; the rule clears it after the
        // test.
        BraintreeFragment.setTestNonce("fake-valid-nonce");
        StubBilling.setPaid(true);
        TabCreditsActivity credits = PaymentScreens.credits(app, PaymentScreens.home(app));
        PaymentScreens.payNow(app, credits, "25");
        clickRow(app, credits.findViewById(R.id.lvPaymentMethodsList), "Credit card");
        // The cardholder field starts with the account's full name.
        assertEquals("Ana Lima", text(credits, R.id.etCardholder));
        // The expiry 0930 is stored by the server as 09/2030, as the last check shows.
        fillCard(credits, "5555555555554444", "0930", "123");
        ((CheckBox) credits.findViewById(R.id.cbSaveCardCheckbox)).setChecked(true);
        AppRunner.click(credits, R.id.buttonPayNow);
        shown(app, credits, R.id.btnClose);
        assertEquals("$25.00", text(credits, R.id.tvCreditBalance));
        assertEquals(25.0, account.balance, 0.001);
        assertEquals(1, account.methods.size());
        // The server keeps only the last four digits of the new card, and records its type as
        // MasterCard.
        assertEquals("************4444", account.methods.get(0).maskedNumber);
        assertEquals("MasterCard", account.methods.get(0).cardType);
        assertEquals("09/2030", account.methods.get(0).expirationDate);
    }

    @Test
    public void buysCreditsWithPayPalAndSavesTheAccount() {
        BraintreeFragment.setTestNonce("fake-paypal-nonce");
        StubBilling.setPaid(true);
        TabCreditsActivity credits = PaymentScreens.credits(app, PaymentScreens.home(app));
        AppRunner.click(credits, R.id.tvFiftyDollar);
        AppRunner.click(credits, R.id.buttonPayNow);
        // Settling lets the method list come up after the $50 preset is chosen.
        app.settle();
        clickRow(app, credits.findViewById(R.id.lvPaymentMethodsList), "PayPal");
        assertEquals("$50.00", text(credits, R.id.tvPaymentAmount));
        ((CheckBox) credits.findViewById(R.id.cbSavePaypalCheckbox)).setChecked(true);
        // With the save box checked, the PayPal login button both pays and links the account.
        AppRunner.click(credits, R.id.ibPaypalLogin);
        shown(app, credits, R.id.btnClose);
        assertEquals("$50.00", text(credits, R.id.tvCreditBalance));
        assertEquals(50.0, account.balance, 0.001);
        assertEquals("paypal", account.methods.get(0).type);
        // The linked PayPal account carries the account's email.
        assertEquals(PaymentScreens.EMAIL, account.methods.get(0).email);
    }

    @Test
    public void setsUpAutoRechargeWithNewCardThenReadsAndTurnsItOff() {
        StubBilling.setPaid(true);
        TabCreditsActivity credits = PaymentScreens.credits(app, PaymentScreens.home(app));
        // Auto-recharge starts off on a new account.
        assertEquals(credits.getString(R.string.OFF), text(credits, R.id.tvAutoRechargeStatus));
        AppRunner.click(credits, R.id.switcherAutoRecharge);
        app.settle();
        // Turning the switch on opens a dialog sheet whose own status already reads On.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(credits.getString(R.string.On), text(sheet.findViewById(R.id.mainConstraint), R.id.tvAutoRechargeStatus));
        ((Spinner) sheet.findViewById(R.id.spinner_balance_below)).setSelection(2);
        app.settle();
        ((Spinner) sheet.findViewById(R.id.spinner_rechange_the_balance)).setSelection(3);
        app.settle();

        // Adding a payment method starts SaveWithCardActivity on top of the credits tab.
        sheet.findViewById(R.id.add_paymentTV).performClick();
        SaveWithCardActivity save = app.top(SaveWithCardActivity.class);
        fillCard(save, "4111111111111111", "1230", "123");
        AppRunner.click(save, R.id.buttonPayNow);
        // Saving the card finishes that activity and brings the credits tab back, with the sheet
        // still open.
        app.waitFor("the credits tab", () -> app.top() instanceof TabCreditsActivity);
        RecyclerView cards = sheet.findViewById(R.id.recyclerPayment);
        // The sheet's recycler lists the card once the method list has been fetched again.
        app.waitFor("the saved card in the sheet", () -> cards.getChildCount() == 1);
        assertEquals("************1111", text(cards.getChildAt(0), R.id.tv_card_number_mask));
        cards.getChildAt(0).findViewById(R.id.rlCard).performClick();
        app.settle();
        // Selecting a card shows its CVV field, which must be filled before the settings can be
        // saved.
        cards.getChildAt(0).<EditText>findViewById(R.id.etCvv).setText("123");
        sheet.findViewById(R.id.btn_save).performClick();
        app.settle();
        // The result dialog text is the title and message joined by a colon and a space.
        assertEquals(credits.getString(R.string.title_autorecharge) + ": " + credits.getString(R.string.auto_stetting_saved), dialogText(app));
        ok(app);
        assertEquals(credits.getString(R.string.On), text(credits, R.id.tvAutoRechargeStatus));
        assertEquals("yes", account.autoRecharge);
        assertEquals(30.0, account.triggerBalance, 0.001);
        assertEquals(50.0, account.rechargeAmount, 0.001);
        // Auto-recharge is tied to the token of the card saved through the sheet.
        assertEquals(account.methods.get(0).token, account.autoRechargeToken);

        // Opening the settings again reads them back; switching off in the sheet saves "no".
        AppRunner.click(credits, R.id.llAutoRecharge);
        Dialog again = ShadowDialog.getLatestDialog();
        RecyclerView listed = again.findViewById(R.id.recyclerPayment);
        app.waitFor("the card in the sheet", () -> listed.getChildCount() == 1);
        // Reopening reads the saved settings back: a $30 trigger, the card selected, and no CVV
        // asked for.
        assertEquals("$30", text(again.findViewById(R.id.mainConstraint), R.id.etBalanceBelow));
        assertTrue(((RadioButton) listed.getChildAt(0).findViewById(R.id.radioCard)).isChecked());
        assertEquals(View.GONE, listed.getChildAt(0).findViewById(R.id.etCvv).getVisibility());
        ((Switch) again.findViewById(R.id.checkboxAutoRecharge)).setChecked(false);
        again.findViewById(R.id.btn_save).performClick();
        app.settle();
        ok(app);
        assertEquals("no", account.autoRecharge);
        assertEquals(credits.getString(R.string.OFF), text(credits, R.id.tvAutoRechargeStatus));
    }

    @Test
    public void managesPaymentMethodsFromTheDrawer() {
        BraintreeFragment.setTestNonce("fake-paypal-nonce");
        TabHomeActivity home = PaymentScreens.home(app);
        AppRunner.click(home, R.id.llPaymentMethod);
        app.settle();
        clickRow(app, home.findViewById(R.id.lvPaymentMethodsList), "Credit card");
        // The card form opens inside the home tab, so its fields are found on the home activity.
        fillCard(home, "4111111111111111", "1230", "123");
        AppRunner.click(home, R.id.buttonPayNow);
        app.settle();
        // Saving a card without paying shows the save-success dialog.
        assertEquals(home.getString(R.string.title_save_payment_method_success) + ": "
                + home.getString(R.string.message_save_payment_method_success), dialogText(app));
        ok(app);
        ListView list = home.findViewById(R.id.lvPaymentMethodsList);
        row(app, list, "Card Ending *1111");

        // The PayPal row of the list links an account.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.paypal_l).getVisibility() == View.VISIBLE) {
                list.getChildAt(i).findViewById(R.id.ibPaypalLogin).performClick();
            }
        }
        app.settle();
        ok(app);
        assertEquals(2, account.methods.size());
        // The PayPal account is stored after the card, as the second method.
        assertEquals("paypal", account.methods.get(1).type);

        // The list is looked up again, since the screen may have rebuilt it after the save.
        list = home.findViewById(R.id.lvPaymentMethodsList);
        row(app, list, "Card Ending *1111").findViewById(R.id.imOptions).performClick();
        // Remove is reached through the row's options popup, the latest popup the application
        // showed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tvRemove).performClick();
        app.settle();
        assertEquals(home.getString(R.string.title_remove_payment_method_success) + ": "
                + home.getString(R.string.message_remove_payment_method_success), dialogText(app));
        ok(app);
        ListView after = home.findViewById(R.id.lvPaymentMethodsList);
        // Done once rows are shown again and none of them is a card, so an empty list in between
        // does not count.
        app.waitFor("the list without the card", () -> {
            for (int i = 0; i < after.getChildCount(); i++) {
                if (text(after.getChildAt(i), R.id.tvPaymentTypeTitle).startsWith("Card Ending")) return false;
            }
            return after.getChildCount() > 0;
        });
        assertEquals(1, account.methods.size());
        // Only the PayPal account is left on the server.
        assertEquals("paypal", account.methods.get(0).type);
    }

    @Test
    public void showsCallChargesPerLanguage() {
        TabCreditsActivity credits = PaymentScreens.credits(app, PaymentScreens.home(app));
        AppRunner.click(credits, R.id.tvKnowAbout);
        // Tapping the rates link shows the per-language list, whose rows load from the server.
        ListView rates = shown(app, credits, R.id.lvCallRatesPerLanguageList);
        app.waitFor("the rates", () -> rates.getChildCount() > 1);
        View spanish = null, german = null;
        for (int i = 0; i < rates.getChildCount(); i++) {
            String language = text(rates.getChildAt(i), R.id.tvLanguage);
            if (language.equals("Spanish")) spanish = rates.getChildAt(i);
            if (language.equals("German")) german = rates.getChildAt(i);
        }
        // Spanish has voice and video rates, each with a third-party rate.
        assertEquals("$1.50 $0.25 $2.50 $0.50", text(spanish, R.id.tvCallRate) + " " + text(spanish, R.id.tvThirdPartyRate)
                + " " + text(spanish, R.id.tvCallRateVideo) + " " + text(spanish, R.id.tvThirdPartyRateVideo));
        assertEquals("$1.75 $0.25", text(german, R.id.tvCallRate) + " " + text(german, R.id.tvThirdPartyRate));
        // German has only voice rates, so its video block is hidden.
        assertEquals(View.GONE, german.findViewById(R.id.llVideoC).getVisibility());
    }
}
