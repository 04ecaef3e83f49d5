/*
 * Exercises the checks and failure paths around buying credits and saving cards, against the stub
 * server and stub payment classes. It covers the minimum amount and the typed-amount filter, card
 * checks on both the pay form and the save-card screen, declined and unpaid charges, a card the
 * server cannot save, a cancelled PayPal sign-in, the auto-recharge sheet, and hiding credits from
 * enterprise users. Each test gets a server account in setUp and opens screens through
 * PaymentScreens helpers. Static switches on BraintreeFragment and StubBilling pick the nonce,
 * cancel and paid outcomes before the screen acts. Afterwards the account's payments, methods and
 * balance show what was or was not charged or saved.
 */
package com.garrefen.interpret.fragments;

import static com.garrefen.interpret.activities.PaymentScreens.clickRow;
import static com.garrefen.interpret.activities.PaymentScreens.dialogText;
import static com.garrefen.interpret.activities.PaymentScreens.fillCard;
import static com.garrefen.interpret.activities.PaymentScreens.ok;
import static com.garrefen.interpret.activities.PaymentScreens.shown;
import static com.garrefen.interpret.activities.PaymentScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.braintreepayments.api.BraintreeFragment;
import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.PaymentScreens;
import com.garrefen.interpret.activities.SaveWithCardActivity;
import com.garrefen.interpret.activities.TabCreditsActivity;
import com.garrefen.interpret.activities.TabHomeActivity;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_classes.NewPaymentOrOld;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubBilling;
import stubserver.StubStore;

/** The rules the credits and payment jobs rest on: amount and card checks, declines, enterprise users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaymentRulesTest {

    @Rule
    public final AppRunner app = new AppRunner();
    private StubStore.Account account;

    /**
     * JUnit runs the rule before setUp, so the account already exists on the server when any
     * screen opens.
     */
    @Before
    public void setUp() {
        account = PaymentScreens.account(app);
    }

    /**
     * Opens Home and then the Credits screen on every call.
     */
    private TabCreditsActivity credits() {
        return PaymentScreens.credits(app, PaymentScreens.home(app));
    }

    /** The new-card form for the given amount. */
    private TabCreditsActivity cardForm(String amount) {
        TabCreditsActivity credits = credits();
        PaymentScreens.payNow(app, credits, amount);
        // Picks the plain credit-card row from the list of methods shown after Pay now.
        clickRow(app, credits.findViewById(R.id.lvPaymentMethodsList), "Credit card");
        return credits;
    }

    @Test
    public void amountMustBeAtLeastTheMinimum() {
        TabCreditsActivity credits = credits();
        assertEquals("Minimum purchase: $10.00", text(credits, R.id.tvMinimumAmountDollars));
        assertEquals("", text(credits, R.id.etCreditsAmount));
        // An empty amount raises the invalid-amount message; ok closes each dialog so the next
        // click reaches the screen.
        AppRunner.click(credits, R.id.buttonPayNow);
        assertEquals("Invalid amount: Please enter a valid amount.", dialogText(app));
        ok(app);

        // The $5 shortcut fills in 5, below the $10.00 minimum, and leaves the button unclickable,
        // yet the click still arrives and shows the too-low message.
        AppRunner.click(credits, R.id.tvFiveDollar);
        assertEquals("5", text(credits, R.id.etCreditsAmount));
        assertFalse(credits.findViewById(R.id.buttonPayNow).isClickable());
        AppRunner.click(credits, R.id.buttonPayNow);
        assertEquals("Amount too low: The minimum amount you can buy is $10.00.", dialogText(app));
        ok(app);

        // Typed keys: at most four whole-dollar digits and two decimals, no leading zero.
        EditText amount = credits.findViewById(R.id.etCreditsAmount);
        amount.setText("");
        // Keys are appended one at a time so the field's filter sees each one: the leading 0 is
        // refused, 1 to 4 fill the four whole digits, 5 is refused, then ".", 6 and 7 are kept and
        // 8 would be a third decimal, giving 1234.67.
        for (char key : "012345.678".toCharArray()) {
            amount.getText().append(key);
        }
        assertEquals("1234.67", amount.getText().toString());

        // $10 meets the minimum, so the button is clickable and Pay now moves on to the payment
        // step, which shows the amount with two decimals.
        AppRunner.click(credits, R.id.tvTenDollar);
        assertTrue(credits.findViewById(R.id.buttonPayNow).isClickable());
        AppRunner.click(credits, R.id.buttonPayNow);
        app.settle();
        assertEquals("$10.00", text(credits, R.id.tvPaymentAmount));
    }

    /** Card checks of DIFragment (the pay-with-card form) and DIActivity (the save-card screen). */
    @Test
    public void cardDetailsAreCheckedBeforeAnyChargeOrSave() {
        // The auto-recharge switch opens a sheet, and its add-payment entry leads to the save-card
        // screen that is checked first.
        TabCreditsActivity credits = credits();
        AppRunner.click(credits, R.id.switcherAutoRecharge);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.add_paymentTV).performClick();
        SaveWithCardActivity save = app.top(SaveWithCardActivity.class);
        checkCards(save);
        // The save screen is finished and the sheet cancelled before the pay-with-card form gets
        // the same cases.
        save.finish();
        app.settle();
        sheet.findViewById(R.id.btn_cancel).performClick();

        // The pay form is reached with the $10 minimum, so the amount itself raises no message.
        PaymentScreens.payNow(app, credits, "10");
        clickRow(app, credits.findViewById(R.id.lvPaymentMethodsList), "Credit card");
        checkCards(credits);
        // The form still showing and an account with no payments or methods show that no case got
        // past the checks.
        assertTrue(credits.findViewById(R.id.etCardNumber).isShown());
        assertTrue(account.payments.isEmpty());
        assertTrue(account.methods.isEmpty());
    }

    private void checkCards(Activity screen) {
        // Every case but the last has exactly one bad field; the columns are holder, number,
        // expiry, CVV and the expected message.
        String[][] cases = {
                // holder, number, expiry, cvv, expected dialog
                {"Ana Lima", "4111111111111111", "1230", "12", "Invalid CVV: The CVV is the 3 or 4 digit code on your card."},
                {"Ana Lima", "41111111", "1230", "123", "Invalid card number: Please enter a valid card number."},
                {"Ana Lima", "4111111111111111", "0120", "123", "Invalid expiry date: This card has expired. Please use another card."},
                {"Ana Lima", "4111111111111111", "", "123", "Invalid expiry date: Please enter a valid expiry date."},
                {"", "4111111111111111", "1230", "123", "Invalid card holder: Please enter the name on the card."},
                // several faults: the holder is checked last and its message wins
                {"", "4111", "", "1", "Invalid card holder: Please enter the name on the card."},
        };
        // Every field is typed again each round, so a case does not lean on values left from the
        // one before.
        for (String[] c : cases) {
            AppRunner.type(screen, R.id.etCardholder, c[0]);
            fillCard(screen, c[1], c[2], c[3]);
            AppRunner.click(screen, R.id.buttonPayNow);
            // The assertion message lists the case's number, expiry and CVV, so a failure shows
            // which case broke.
            assertEquals(c[1] + "/" + c[2] + "/" + c[3], c[4], dialogText(app));
            ok(app);
        }
    }

    @Test
    public void unpaidPurchasesShowTheFailureAndAddNoCredits() {
        // With a saved card on the account, the methods list also offers adding a new method, and
        // this path shows the total before the card form.
        PaymentScreens.savedCard(account);
        TabCreditsActivity credits = credits();
        PaymentScreens.payNow(app, credits, "20");
        // This route reaches the card form only after the credit-card entry is tapped and the
        // screen settles.
        clickRow(app, credits.findViewById(R.id.lvPaymentMethodsList), "Add a new payment method");
        assertEquals("$20.00", text(credits, R.id.tvTotalAmount));
        AppRunner.click(credits, R.id.rlCreditCard);
        app.settle();
        fillCard(credits, "4111111111111111", "1230", "123");
        AppRunner.click(credits, R.id.buttonPayNow);
        // This first attempt fails at the card step and stores no payment, so no charge reached
        // the server.
        assertEquals("Payment failed: Card declined: the payment was not made.", dialogText(app));
        ok(app);
        assertTrue(credits.findViewById(R.id.etCardNumber).isShown());
        assertTrue(account.payments.isEmpty());

        // The card is accepted but the server's charge is declined.
        BraintreeFragment.setTestNonce("fake-valid-nonce");
        AppRunner.click(credits, R.id.buttonPayNow);
        assertEquals("Payment failed: Your payment was declined. Please try another payment method.", dialogText(app));
        ok(app);
        // With the accepted nonce a payment record is made and its status is Failed.
        assertEquals("Failed", account.payments.get(0).status);

        // A saved card's declined charge leads back to the list of methods.
        credits.onBackPressed();
        // Two back presses return from the card form to the list of methods, where the saved card
        // is named by its last four digits.
        credits.onBackPressed();
        app.settle();
        // The saved card's charge is also declined, and the methods list stays shown instead of
        // the card form.
        clickRow(app, credits.findViewById(R.id.lvPaymentMethodsList), "Card Ending *4242");
        AppRunner.click(credits, R.id.buttonPayNow);
        assertEquals("Payment failed: Your payment was declined. Please try another payment method.", dialogText(app));
        ok(app);
        assertTrue(credits.findViewById(R.id.lvPaymentMethodsList).isShown());
        // Two failed payments are stored, the balance stays 0 on the server, and after going back
        // the credits screen also shows $0.00.
        assertEquals(2, account.payments.size());
        assertEquals(0.0, account.balance, 0.001);
        credits.onBackPressed();
        app.settle();
        assertEquals("$0.00", text(credits, R.id.tvPrepaidBalance));
    }

    @Test
    public void paidPurchaseKeepsItsCreditsWhenSavingTheCardFails() {
        // Both stubs are set to succeed before the form is opened.
        BraintreeFragment.setTestNonce("fake-valid-nonce");
        StubBilling.setPaid(true);
        TabCreditsActivity credits = cardForm("10");
        // Long enough for the app's check, but no valid card number for the server to save.
        fillCard(credits, "4111111111111112", "1230", "123");
        ((CheckBox) credits.findViewById(R.id.cbSaveCardCheckbox)).setChecked(true);
        // With the save box checked, the charge goes through and the close button of the success
        // screen appears.
        AppRunner.click(credits, R.id.buttonPayNow);
        shown(app, credits, R.id.btnClose);
        // The $10 credit is on screen and on the server even though saving the card failed.
        assertEquals("$10.00", text(credits, R.id.tvCreditBalance));
        assertEquals(10.0, account.balance, 0.001);
        // No method was saved, so the save failure stands apart from the paid purchase.
        assertTrue(account.methods.isEmpty());
    }

    @Test
    public void aCardTheServerCannotSaveLeavesTheStoredCardInPlace() {
        TabCreditsActivity credits = credits();
        // A stored card is set up before the save attempt, so the test can show it survives the
        // refusal.
        NewPaymentOrOld stored = new NewPaymentOrOld();
        stored.cardNumber = "5555555555554444";
        // The shared DIUser holds the stored card that the save screen must leave in place.
        DIUser.get().setToken(credits, stored);
        AppRunner.click(credits, R.id.switcherAutoRecharge);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_paymentTV).performClick();
        SaveWithCardActivity save = app.top(SaveWithCardActivity.class);
        fillCard(save, "4111111111111112", "1230", "123");
        AppRunner.click(save, R.id.buttonPayNow);
        // The failure title comes from a string resource and is followed by the server's reason.
        assertEquals(save.getString(R.string.title_save_payment_method_failed)
                + ": The card number or expiry date is not valid.", dialogText(app));
        assertEquals("5555555555554444", DIUser.get().getToken(save).cardNumber);
    }

    /** An American Express code has four digits; both card-saving forms take all four. */
    @Test
    public void aFourDigitSecurityCodeIsKeptWhole() {
        TabHomeActivity home = PaymentScreens.home(app);
        // The first form is reached from Home's payment-method entry and the second through the
        // auto-recharge sheet; both read the CVV field back after typing all four digits.
        AppRunner.click(home, R.id.llPaymentMethod);
        app.settle();
        clickRow(app, home.findViewById(R.id.lvPaymentMethodsList), "Credit card");
        fillCard(home, "378282246310005", "1230", "1234");
        assertEquals("1234", text(home, R.id.etCVV));

        // The credits screen is opened from the same Home activity used for the first form.
        TabCreditsActivity credits = PaymentScreens.credits(app, home);
        AppRunner.click(credits, R.id.switcherAutoRecharge);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_paymentTV).performClick();
        SaveWithCardActivity save = app.top(SaveWithCardActivity.class);
        fillCard(save, "378282246310005", "1230", "1234");
        assertEquals("1234", text(save, R.id.etCVV));
    }

    @Test
    public void payPalCancelledChargesNothingAndUnsavedPayPalSavesNoMethod() {
        // The stubs hand back a PayPal nonce but report a cancel, with billing set to pay.
        BraintreeFragment.setTestNonce("fake-paypal-nonce");
        BraintreeFragment.setTestCancel(true);
        StubBilling.setPaid(true);
        TabCreditsActivity credits = credits();
        PaymentScreens.payNow(app, credits, "15");
        clickRow(app, credits.findViewById(R.id.lvPaymentMethodsList), "PayPal");
        AppRunner.click(credits, R.id.ibPaypalLogin);
        app.settle();
        // After the cancel the login button is still shown and no payment is stored.
        assertTrue(credits.findViewById(R.id.ibPaypalLogin).isShown());
        assertTrue(account.payments.isEmpty());

        // Only the cancel switch changes for the second tap; the nonce and paid settings stay as
        // they were.
        BraintreeFragment.setTestCancel(false);
        AppRunner.click(credits, R.id.ibPaypalLogin);
        shown(app, credits, R.id.btnClose);
        assertEquals("$15.00", text(credits, R.id.tvCreditBalance));
        assertEquals(15.0, account.balance, 0.001);
        // $15 is credited, and no method is stored because nothing asked for the PayPal account to
        // be saved.
        assertTrue(account.methods.isEmpty());
    }

    @Test
    public void autoRechargeSheetNeedsACardAndItsCvv() {
        PaymentScreens.savedCard(account);
        TabCreditsActivity credits = credits();
        AppRunner.click(credits, R.id.switcherAutoRecharge);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView cards = sheet.findViewById(R.id.recyclerPayment);
        // Waits until the sheet's list shows its single saved card before pressing save.
        app.waitFor("the saved card in the sheet", () -> cards.getChildCount() == 1);
        // Save with no card chosen asks for a payment method.
        sheet.findViewById(R.id.btn_save).performClick();
        assertEquals("Payment method: Choose how you would like to pay.", dialogText(app));
        ok(app);

        // Choosing the card row and saving with an empty CVV asks for the CVV.
        cards.getChildAt(0).findViewById(R.id.rlCard).performClick();
        app.settle();
        sheet.findViewById(R.id.btn_save).performClick();
        assertEquals("Payment method: Please enter Cvv", dialogText(app));
        ok(app);
        // A two-digit CVV gets the same message as on the card forms.
        cards.getChildAt(0).<EditText>findViewById(R.id.etCvv).setText("12");
        sheet.findViewById(R.id.btn_save).performClick();
        assertEquals("Invalid CVV: The CVV is the 3 or 4 digit code on your card.", dialogText(app));
        ok(app);

        // Cancelling the sheet leaves the switch off and the server's autoRecharge as "no", so
        // none of the refused saves turned it on.
        sheet.findViewById(R.id.btn_cancel).performClick();
        app.settle();
        assertFalse(((Switch) credits.findViewById(R.id.switcherAutoRecharge)).isChecked());
        assertEquals("no", account.autoRecharge);
    }

    @Test
    public void enterpriseUsersSeeNoCredits() {
        // The enterprise flag is set on the server before Home opens.
        app.server.getStore().setEnterprise(account.id, true);
        TabHomeActivity home = PaymentScreens.home(app);
        // Credits disappear from the bottom tab bar, and both the credits and payment-method
        // entries are gone from the drawer.
        MenuItem creditsTab = ((BottomNavigationView) home.findViewById(R.id.tabbar)).getMenu().findItem(R.id.tab_bar_credits);
        assertFalse(creditsTab.isVisible());
        assertEquals(View.GONE, home.navigationView.findViewById(R.id.llCredits).getVisibility());
        assertEquals(View.GONE, home.navigationView.findViewById(R.id.llPaymentMethod).getVisibility());
        // The recharge button and the no-balance view are not shown, while the client id still
        // appears.
        assertFalse(home.findViewById(R.id.buttonRecharge_h).isShown());
        assertFalse(home.findViewById(R.id.noBalance).isShown());
        assertEquals("100001", text(home, R.id.tv_client_id));
    }
}
