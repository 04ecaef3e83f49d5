/*
 * Base dialog fragment holding shared screen helpers: an activity indicator with a rotating logo,
 * a no-internet banner set from DIReachability, and validators for payment, password, email, name,
 * phone and language input. Each validator returns whether the input passes and, on failure, shows
 * a one-button alert through singleActionAlertDialog, which shows nothing when the fragment has no
 * context. initComponents must run first, since the indicator and banner helpers only act on views
 * it found. It also launches dial and email intents, showing a toast when no app can handle them.
 */
package com.garrefen.interpret.inherited_classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DIDialogBaseFragment extends DialogFragment {

    /**
     * Null when the layout has no activityIndicator view; showing and hiding then do nothing.
     */
    FrameLayout mActivityIndicator;
    /**
     * Stays null if the layout lacks noInternetWarning, which turns the show and hide methods into
     * no-ops.
     */
    protected LinearLayout mNoInternetWarning;

    protected Boolean mIsTaskRoot = false;
    // Tab View Items
    protected static int DASHBOARD_TAB_HOME_ID = 0;
    protected static int DASHBOARD_TAB_HISTORY = 1;
    protected static int DASHBOARD_TAB_CREDITS = 2;
    protected static int DASHBOARD_TAB_PASSCODE = 3;
    protected static int DASHBOARD_TAB_NAVIGATION = 4;

    Animation rotateAnimation;
    ImageView mLogoRotate;

    /**
     * rootView must contain activityIndicator and logo_rotate together, because
     * showActivityIndicator uses logo_rotate whenever the indicator was found. Must be called
     * while attached, since getActivity() is passed to DIReachability.
     */
    protected void initComponents(View rootView) {
        mActivityIndicator = (FrameLayout) rootView.findViewById(R.id.activityIndicator);

        mNoInternetWarning = (LinearLayout) rootView.findViewById(R.id.noInternetWarning);
        mLogoRotate = (ImageView) rootView.findViewById(R.id.logo_rotate);

        // The banner reflects connectivity only at this moment; later changes need a caller to
        // invoke show or hide again.
        if(DIReachability.get(getActivity()).networkConnected()){
            hideNoInternetWarning();
        } else {
            showNoInternetWarning();
        }
    }

    public void showNoInternetWarning() {
        if (mNoInternetWarning!=null){
            mNoInternetWarning.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoInternetWarning() {
        if (mNoInternetWarning!=null){
            mNoInternetWarning.setVisibility(View.GONE);
        }
    }

    protected void showActivityIndicator(String title) {
        if (mActivityIndicator != null) {
            // Inflate animation to rotate Logo image
            rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_image);
            mLogoRotate.startAnimation(rotateAnimation);
            mActivityIndicator.setVisibility(View.VISIBLE);
            // The message view is looked up inside the indicator layout, so that layout must
            // contain activityIndicatorMessage.
            TextView txt = mActivityIndicator.findViewById(R.id.activityIndicatorMessage);
            txt.setText(title);
        }
    }

    protected void hideActivityIndicator() {
        if (mActivityIndicator != null) {
            mActivityIndicator.setVisibility(View.GONE);
        }
    }

    protected void singleActionAlertDialog(String title, String msg, String buttonLabel) {
        Context context = getContext();
        // When detached, no dialog appears, so a validator called then still returns its result
        // but shows nothing.
        if (context != null) {
            // 1. Instantiate an AlertDialog.Builder with its constructor
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // 2. Chain together various setter methods to set the dialog characteristics
            builder.setMessage(msg)
                    .setTitle(title);
            //Add Ok button
            builder.setPositiveButton(buttonLabel, new DialogInterface.OnClickListener() {
                // The button only closes the dialog, which AlertDialog does by default for a
                // positive button.
                public void onClick(DialogInterface dialog, int id) {
                    // User taps OK button.
                    //Do nothing
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Runs every check in the order CVV, expiry, card number, name, and each failure overwrites
     * title and msg, so the alert names the last failing field: a bad CVV plus an empty name
     * reports only the name. Lengths count characters without checking for digits, so the CVV must
     * be 3 or 4 characters and the card number 12 to 20. All five arguments must be non-null,
     * since their lengths or contents are read directly.
     */
    protected Boolean isValidPaymentInfo(String name, String cardNumber, String expiryMonth, String expiryYear, String cvv) {
        Boolean valid = true;

        String title = "";
        String msg = "";

        // CVV
        if (cvv.length() < 3 || cvv.length() > 4) {
            valid = false;
            title = getString(R.string.title_invalid_cvv);
            msg = getString(R.string.message_invalid_cvv);
        }

        // Exp Date
        try {
            // Check month
            int month = Integer.valueOf(expiryMonth);
            // Check year
            int year = Integer.valueOf(expiryYear);
            // convert 14 -> 2014
            year += 2000;
            // get current month and year
            Calendar today = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1 to compare with a 1–12 entry.
            int currentMonth = today.get(Calendar.MONTH) + 1;
            int currentYear = today.get(Calendar.YEAR);
            // A bad month is reported before expiry is tested; a card expiring in the current
            // month still passes, because only month < currentMonth in the current year counts as
            // expired.
            if (month < 1 || month > 12) {
                //Invalid month entry
                valid = false;
                title = getString(R.string.title_invalid_expiry);
                msg = getString(R.string.message_invalid_expiry_month);
            } else if (year < today.get(Calendar.YEAR) || year == currentYear && month < currentMonth) {
                //Invalid - card expired
                valid = false;
                title = getString(R.string.title_invalid_expiry);
                msg = getString(R.string.message_invalid_expiry_past);
            }
        } catch (NumberFormatException nfe) {
            //No numerical expiry data provided
            valid = false;
            // Empty or non-numeric month or year text makes Integer.valueOf throw, so it lands
            // here with the general expiry message.
            title = getString(R.string.title_invalid_expiry);
            msg = getString(R.string.message_invalid_expiry_general);
        }

        // Card Number
        if (cardNumber.length() < 12 || cardNumber.length() > 20) {
            valid = false;
            title = getString(R.string.title_invalid_card_number);
            msg = getString(R.string.message_invalid_card_number);
        }

        // Name
        if (name.isEmpty()) {
            valid = false;
            title = getString(R.string.title_invalid_card_holder);
            msg = getString(R.string.message_invalid_card_holder);
        }

        if (!valid) {
            singleActionAlertDialog(title, msg, getString(R.string.dialog_button_ok));
        }

        return valid;
    }

    protected Boolean isValidPassword(String password, Boolean newPassword) {
        // The whole password must match, so it needs at least six characters, each from the
        // bracketed set; a space, for instance, makes it fail. The newPassword flag only picks
        // which message the alert shows.
        String longerRegex = "^"                                            // Start of the line
                + "[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`’]"               // password characters (only these are allowed)
                + "{6,}"                                                    // At least 6 characters
                + "$";                                                      // End of the line

        Pattern mPattern = Pattern.compile(longerRegex);

        Matcher matcher = mPattern.matcher(password);
        Boolean valid = matcher.matches();

        if (!valid) {
            String msg;
            if (newPassword) {
                msg = getString(R.string.message_invalid_new_password);
            } else {
                msg = getString(R.string.message_invalid_password);
            }
            singleActionAlertDialog(getString(R.string.title_invalid_password), msg, getString(R.string.dialog_button_ok));
        }

        return valid;
    }

    protected Boolean isValidEmail(CharSequence target) {
        // Null or empty input fails before Android's EMAIL_ADDRESS pattern is applied, and the
        // pattern must match the whole text.
        Boolean valid = (target != null && !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches());

        if (!valid) {
            singleActionAlertDialog(getString(R.string.title_invalid_email), getString(R.string.message_invalid_email), getString(R.string.dialog_button_ok));
        }

        return valid;
    }

    protected Boolean isValidName(String fName, String lName) {
        // Both first and last names must be non-empty, and TextUtils.isEmpty treats null as empty;
        // text of only spaces is accepted.
        Boolean valid = !TextUtils.isEmpty(fName) && !TextUtils.isEmpty(lName);

        if (!valid) {
            singleActionAlertDialog(getString(R.string.title_invalid_name), getString(R.string.message_invalid_name), getString(R.string.dialog_button_ok));
        }

        return valid;
    }

    protected Boolean isValidPhoneNumber(String phone) {
        // Only emptiness is checked; any non-empty text passes, digits or not.
        Boolean valid = !TextUtils.isEmpty(phone);

        if (!valid) {
            singleActionAlertDialog(getString(R.string.title_invalid_phone_number), getString(R.string.message_invalid_phone_number), getString(R.string.dialog_button_ok));
        }

        return valid;
    }

    protected Boolean isValidFrequentlyUsedLanguages(ArrayList<String> frequentLanguages) {
        // A null or empty list fails; the list's contents are not inspected.
        Boolean valid = frequentLanguages != null && frequentLanguages.size() > 0;

        if (!valid) {
            singleActionAlertDialog(getString(R.string.title_invalid_frequently_used_languages), getString(R.string.message_invalid_frequently_used_languages), getString(R.string.dialog_button_ok));
        }

        return valid;
    }

    protected void dismissKeyboard() {
        // Returns silently when the fragment is detached.
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            // if nothing is currently focused, then create a new View
            if (view == null) {
                // With nothing focused, a new View is used so that the clearFocus and hide calls
                // below run in both cases.
                view = new View(activity);
            }
            // otherwise, return the View that has focus
            else {
                view.findFocus();
            }

            view.clearFocus();
            // The keyboard is hidden through the window token of the chosen view, with no flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void placeCall(String phoneNumber){
        // use SDK intent.
        Uri uri = Uri.parse("tel:" + phoneNumber);
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // Without a dialer the launch fails, so a toast is shown instead, as in sendEmail.
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No dialer application installed.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void sendEmail(String email){
        // ACTION_SENDTO with a mailto URI limits the choices to apps that handle email addresses,
        // and the chooser lets the user pick one each time.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // Set the data for the intent as the URI
        emailIntent.setData(Uri.parse("mailto:" + email));

        // Create intent to show the chooser dialog
        Intent chooser = Intent.createChooser(emailIntent, "Send email using...");

        try {
            startActivity(chooser);
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
}
