package com.garrefen.interpret.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.garrefen.interpret.AppRunner;
import com.garrefen.interpret.R;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubStore;

/** Steps the account tests share: logging in from Landing, reading and answering dialogs, the drawer. */
public final class AccountFlows {

    private AccountFlows() {
    }

    /** A verified account on the server, with the given passcode ("" for none). */
    static StubStore.Account account(AppRunner app, String email, String password, String passcode) {
        app.registerVerified(email, password);
        StubStore.Account account = app.server.getStore().findByEmail(email);
        // Set directly on the server's stored account; no request is sent.
        account.passcode = passcode;
        return account;
    }

    /** Starts the app and logs in from Landing with the given e-mail and password. */
    static LoginActivity logIn(AppRunner app, String email, String password) {
        app.launch();
        // top(...) settles first, so Landing must be where the launch ends up.
        AppRunner.click(app.top(LandingActivity.class), R.id.buttonLogin);
        LoginActivity login = app.top(LoginActivity.class);
        AppRunner.type(login, R.id.et_email, email);
        AppRunner.type(login, R.id.et_password, password);
        // Returns without waiting for the answer; callers wait for Home or a dialog.
        AppRunner.click(login, R.id.btn_login);
        return login;
    }

    /** Logs in a user who has a passcode and waits for Home. */
    public static TabHomeActivity home(AppRunner app, String email, String password) {
        logIn(app, email, password);
        // Polls instead of settling once, as the login answer may take longer than a settle round.
        app.waitFor("the Home screen", () -> app.top() instanceof TabHomeActivity);
        return app.top(TabHomeActivity.class);
    }

    /** Waits for a shown dialog whose texts contain text, and returns it. */
    static Dialog dialog(AppRunner app, String text) {
        app.waitFor("a dialog saying \"" + text + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked; an older dialog with the same text does not
            // count.
            return d != null && d.isShowing() && text(d).contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** All texts of a dialog, one per line. */
    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view is skipped with all its children, so texts of hidden parts never match.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Presses a dialog button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL). */
    static void press(Dialog dialog, int which) {
        // Covers both the AndroidX and the platform AlertDialog; any other dialog type throws
        // ClassCastException.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        assertNotNull("no such button", button);
        button.performClick();
        // Lets the click's posted work, such as dismissing the dialog, run.
        AppRunner.idle(20);
    }

    static void ok(AppRunner app, String text) {
        press(dialog(app, text), DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens the side menu of a drawer screen and taps one of its entries. */
    static void drawer(Activity activity, int entry) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The entries live inside the drawer, so it is opened first, as a user would open it.
        drawer.openDrawer(GravityCompat.START);
        AppRunner.idle(20);
        AppRunner.click(activity, entry);
    }

    /** Taps a button only if a user could: shown, enabled and clickable. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Stricter than AppRunner.click, which clicks hidden or disabled views too.
        if (view == null || !view.isShown() || !view.isEnabled() || !view.isClickable()) {
            fail(activity.getResources().getResourceEntryName(id) + " cannot be tapped on " + activity.getClass().getSimpleName());
        }
        AppRunner.click(activity, id);
    }
}
