package com.garrefen.interpret.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;

import stubserver.StubStore;

/** Shared steps of the credits and payment tests, done on the app's own screens. */
public final class PaymentScreens {

    /**
     * Shared by every helper here; account() registers with these, and login() sends them to the
     * login web service.
     */
    public static final String EMAIL = "ana@example.com", PASSWORD = "secret1";

    private PaymentScreens() {
    }

    /** A verified account with a passcode on the server (not yet logged in). */
    public static StubStore.Account account(AppRunner app) {
        app.registerVerified(EMAIL, PASSWORD);
        StubStore.Account account = app.server.getStore().findByEmail(EMAIL);
        // Set straight on the stub server's record, so the passcode comes back in the login reply
        // without a set-up screen.
        account.passcode = "1234";
        return account;
    }

    /** A Visa card ending 4242 that the server has saved for the account. */
    public static void savedCard(StubStore.Account account) {
        StubStore.PaymentMethod card = new StubStore.PaymentMethod();
        card.token = "saved-visa";
        card.type = "credit_card";
        card.cardType = "Visa";
        card.maskedNumber = "************4242";
        card.expirationDate = "12/2030";
        account.methods.add(card);
    }

    /**
     * Logs the account in the way LoginActivity does (the app's login web service, then
     * DIUser.extractUserFromWebserviceResponse), so the launcher goes straight to Home.
     */
    public static TabHomeActivity home(AppRunner app) {
        // Must run before launch(): the launcher checks the cached user when it starts, and only a
        // cached user skips Landing and goes to Home.
        login();
        app.launch();
        return app.top(TabHomeActivity.class);
    }

    public static void login() {
        try {
            WsBasicResponse reply = DIServiceGenerator.createService(DIServiceInterface.class)
                    .doLogin(EMAIL, PASSWORD).execute().body();
            Gson gson = new Gson();
            // reply.response comes in whatever shape WsBasicResponse gives it. Writing it back to
            // JSON and reading it as WsLoginUserData gives the typed object that the app's own
            // login step takes.
            WsLoginUserData user = gson.fromJson(gson.toJson(reply.response), WsLoginUserData.class);
            DIUser.get().extractUserFromWebserviceResponse(RuntimeEnvironment.getApplication(), user, PASSWORD,
                    null, DILoginType.NORMAL, null);
        } catch (IOException e) {
            // Wrapped so that callers and the test methods need no throws clause. A network
            // failure still fails the test.
            throw new UncheckedIOException(e);
        }
    }

    /** Home's recharge button opens the Credits tab. */
    public static TabCreditsActivity credits(AppRunner app, TabHomeActivity home) {
        AppRunner.click(home, R.id.buttonRecharge_h);
        return app.top(TabCreditsActivity.class);
    }

    /** Enters an amount on the Credits tab and presses Pay Now. */
    public static void payNow(AppRunner app, TabCreditsActivity credits, String amount) {
        AppRunner.type(credits, R.id.etCreditsAmount, amount);
        AppRunner.click(credits, R.id.buttonPayNow);
        // Lets the app finish reacting to Pay Now (requests, next screen or dialog) before the
        // caller checks anything.
        app.settle();
    }

    public static void fillCard(Activity activity, String number, String expiry, String cvv) {
        AppRunner.type(activity, R.id.etCardNumber, number);
        AppRunner.type(activity, R.id.etExpirationDate, expiry);
        AppRunner.type(activity, R.id.etCVV, cvv);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawer header's balance. */
    public static String drawerBalance(TabHomeActivity home) {
        return text(home.navigationView, R.id.tvPrepaidCreditsAmount);
    }

    /** The row of a payment-method list whose title reads title (waits for it to be listed). */
    public static View row(AppRunner app, ListView list, String title) {
        // A one-slot array, because a lambda can only capture effectively final locals and the
        // match must get out of it.
        View[] found = new View[1];
        app.waitFor("a row " + title, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (title.equals(text(list.getChildAt(i), R.id.tvPaymentTypeTitle))) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static void clickRow(AppRunner app, ListView list, String title) {
        View row = row(app, list, title);
        // performItemClick wants the adapter position, not the child index. Example: with the list
        // scrolled so position 2 is first visible, child 1 is position 3.
        int position = list.getFirstVisiblePosition() + list.indexOfChild(row);
        list.performItemClick(row, position, position);
        app.settle();
    }

    /** Waits until the view is on screen. */
    public static <T extends View> T shown(AppRunner app, Activity activity, int id) {
        app.waitFor(activity.getResources().getResourceEntryName(id), () -> {
            View view = activity.findViewById(id);
            return view != null && view.isShown();
        });
        return activity.findViewById(id);
    }

    /** True when no view drawn after this one overlaps it, so the user sees it. */
    public static boolean uncovered(View view) {
        Rect own = new Rect();
        view.getGlobalVisibleRect(own);
        // Walks up from the view to the root. At each level only siblings after it are checked,
        // since those are drawn on top; earlier siblings lie underneath.
        for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = parent.indexOfChild(child) + 1; i < parent.getChildCount(); i++) {
                Rect above = new Rect();
                View later = parent.getChildAt(i);
                // getGlobalVisibleRect returns false when nothing of the later view is on screen,
                // so a fully clipped sibling does not count as covering.
                if (later.isShown() && later.getGlobalVisibleRect(above) && Rect.intersects(own, above)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Waits for an alert dialog to show and returns it. */
    public static AlertDialog dialog(AppRunner app) {
        // The latest dialog may be a plain Dialog or one already dismissed. Both checks make this
        // wait for a new, showing alert.
        app.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Title and message of the showing dialog, as "title: message". */
    public static String dialogText(AppRunner app) {
        AlertDialog dialog = dialog(app);
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        return title.getText() + ": " + message.getText();
    }

    /** Presses the positive button of the showing dialog. */
    public static void ok(AppRunner app) {
        dialog(app).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }
}
