/*
 * Base fragment with shared screen helpers for subclasses. initComponents binds a loading overlay,
 * a spinning logo and a no-connectivity banner from the inflated layout, then sets the banner from
 * current connectivity; the show and hide helpers read those fields and do nothing while their
 * view field is null. The validators each return true or false, and on failure show a one-button
 * alert built by singleActionAlertDialog from string resources. The rest are standalone helpers
 * for hiding the keyboard, opening the dialer or an email app, showing a blurred snapshot and
 * tinting the status bar.
 */
package com.garrefen.interpret.inherited_classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DICountry;
import com.garrefen.interpret.data_classes.DIReachability;
import com.jgabrielfreitas.core.BlurImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DIFragment extends Fragment {
    protected static int DASHBOARD_TAB_HOME_ID = 0;
    protected static int DASHBOARD_TAB_HISTORY = 1;
    protected static int DASHBOARD_TAB_CREDITS = 2;
    protected static int DASHBOARD_TAB_PASSCODE = 3;
    protected static int DASHBOARD_TAB_NAVIGATION = 4;
    protected ArrayList<DICountry> alCountries;
    ImageView mLogoRotate;
    Animation rotateAnimation;
    FrameLayout mActivityIndicator;
    protected LinearLayout mNoInternetWarning;
    protected Boolean mIsTaskRoot = false;

    /**
     * Call this with the fragment's inflated root before using the overlay or banner helpers; an
     * id missing from the layout leaves its field null, which turns the matching show and hide
     * calls into no-ops.
     */
    protected void initComponents(View view) {
        mActivityIndicator = view.findViewById(R.id.activityIndicator);
        mNoInternetWarning = view.findViewById(R.id.noInternetWarning);
        mLogoRotate = view.findViewById(R.id.logo_rotate);
        if (DIReachability.get(getActivity()).networkConnected())
            hideNoInternetWarning();
        else
            showNoInternetWarning();

    }

    public void showNoInternetWarning() {
        if (mNoInternetWarning != null) {

            mNoInternetWarning.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoInternetWarning() {
        if (mNoInternetWarning != null) {
            mNoInternetWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Only mActivityIndicator is null-checked, so a layout with the overlay must also contain
     * logo_rotate and activityIndicatorMessage. The rotation is reloaded and restarted on every
     * call, so repeated calls restart the spin from the beginning.
     */
    protected void showFragmentIndicator(Context context, String message) {
        if (mActivityIndicator != null) {
                rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_image);
                mLogoRotate.startAnimation(rotateAnimation);
            mActivityIndicator.setVisibility(View.VISIBLE);
            TextView tvMessage = (TextView) mActivityIndicator.findViewById(R.id.activityIndicatorMessage);
            tvMessage.setText(message);
        }
    }

    protected void hideActivityIndicator() {
        if (mActivityIndicator != null) {
            mActivityIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * If the fragment is detached, getContext() is null and the method returns without showing
     * anything. The button's empty listener is enough because a dialog button closes the dialog by
     * default.
     */
    protected void singleActionAlertDialog(String title, String message, String buttonText) {
        Context context = getContext();

        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message)
                    .setTitle(title);

            // Add the button
            builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Nothing to do; the dialog just closes

                }
            });


            // Create the AlertDialog
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Every check runs, and each failure overwrites the title and message, so only one alert
     * appears and it names the last failing check in code order. That makes the card holder win
     * over the card number, then the expiry, then the CVV: for example, an empty holder together
     * with a two-digit CVV shows only the holder message.
     */
    protected Boolean isValidPaymentInfo(String cardHolder, String cardNumber, String expiryMonth, String expiryYear, String cvv) {
        Boolean proceed = true;
        String dialogTitle = "";
        String dialogMessage = "";
        // Only the length is checked here, so any three or four characters pass.
        if (cvv.length() < 3 || cvv.length() > 4) {
            proceed = false;
            dialogTitle = getString(R.string.title_invalid_cvv);
            dialogMessage = getString(R.string.message_invalid_cvv);
        }

        try {
            int month = Integer.parseInt(expiryMonth);
            int year = Integer.parseInt(expiryYear);
            // The year is read as two digits: "27" becomes 2027.
            year += 2000;

            Calendar cal = Calendar.getInstance();
            int currentMonth = cal.get(Calendar.MONTH) + 1;
            int currentYear = cal.get(Calendar.YEAR);

            if (month < 1 || month > 12) {
                proceed = false;
                dialogTitle = getString(R.string.title_invalid_expiry);
                dialogMessage = getString(R.string.message_invalid_expiry_month);
            } else if (year < cal.get(Calendar.YEAR) || (year == currentYear && month < currentMonth)) {
                proceed = false;
                dialogTitle = getString(R.string.title_invalid_expiry);
                dialogMessage = getString(R.string.message_invalid_expiry_past);
            }
        } catch (NumberFormatException e) {
            proceed = false;
            dialogTitle = getString(R.string.title_invalid_expiry);
            dialogMessage = getString(R.string.message_invalid_expiry_general);
        }

        // The limits are 12 to 20 characters inclusive, and the characters themselves are not
        // checked, so spaces or dashes count toward the length.
        if (cardNumber.length() < 12 || cardNumber.length() > 20) {
            proceed = false;
            dialogTitle = getString(R.string.title_invalid_card_number);
            dialogMessage = getString(R.string.message_invalid_card_number);
        }

        // isEmpty rejects only "", so a holder made only of spaces passes.
        if (cardHolder.isEmpty()) {
            proceed = false;
            dialogTitle = getString(R.string.title_invalid_card_holder);
            dialogMessage = getString(R.string.message_invalid_card_holder);
        }

        if (!proceed) {
            singleActionAlertDialog(dialogTitle, dialogMessage, getString(R.string.dialog_button_ok));
        }


        return proceed;
    }

    /**
     * matches() needs the whole string to fit, so the password must be at least six characters
     * long and every character must come from the bracketed set. isNewPassword only chooses which
     * message the alert shows.
     */
    protected Boolean isValidPassword(String password, Boolean isNewPassword) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`\u2019]{6,}$");
// Test whether the pattern satisfies the given password
        Matcher m = pattern.matcher(password);
        boolean b = m.matches();


        if (!b) {
            String dialogTitle = getString(R.string.title_invalid_password);
            String dialogMessage;
            if (isNewPassword)
                dialogMessage = getString(R.string.message_invalid_new_password);
            else
                dialogMessage = getString(R.string.message_invalid_password);
            singleActionAlertDialog(dialogTitle, dialogMessage, getString(R.string.dialog_button_ok));
        }

        return b;

    }

    protected Boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty treats both null and "" as empty, and the format check uses Android's
        // built-in email pattern.
        Boolean b = (target != null) && !TextUtils.isEmpty(target) && (Patterns.EMAIL_ADDRESS.matcher(target).matches());
        if (!b) {
            String dialogTitle = getString(R.string.title_invalid_email);
            String dialogMessage = getString(R.string.message_invalid_email);

            singleActionAlertDialog(dialogTitle, dialogMessage, getString(R.string.dialog_button_ok));
        }

        return b;
    }

    protected Boolean isValidName(String firstName, String lastName) {
        // Both names must be non-null and non-empty; whitespace-only names pass.
        Boolean b = (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName));
        if (!b) {
            String dialogTitle = getString(R.string.title_invalid_name);
            String dialogMessage = getString(R.string.message_invalid_name);

            singleActionAlertDialog(dialogTitle, dialogMessage, getString(R.string.dialog_button_ok));
        }

        return b;
    }

    protected Boolean isValidPhoneNumber(String number) {
        // Only emptiness is checked; the digits and format are not.
        Boolean b = (!TextUtils.isEmpty(number));
        if (!b) {
            String dialogTitle = getString(R.string.title_invalid_phone_number);
            String dialogMessage = getString(R.string.message_invalid_phone_number);

            singleActionAlertDialog(dialogTitle, dialogMessage, getString(R.string.dialog_button_ok));
        }

        return b;
    }


    protected Boolean isValidFrequentlyUsedLanguages(ArrayList<String> languages) {
        // A null list and an empty list both fail.
        Boolean b = (languages != null && languages.size() > 0);

        if (!b) {
            String dialogTitle = getString(R.string.title_invalid_frequently_used_languages);
            String dialogMessage = getString(R.string.message_invalid_frequently_used_languages);

            singleActionAlertDialog(dialogTitle, dialogMessage, getString(R.string.dialog_button_ok));
        }

        return b;
    }

    /**
     * This does nothing when the fragment has no activity. Clearing focus before hiding the
     * keyboard stops the focused field from keeping focus.
     */
    protected void dismissKeyboard() {
        Activity activity = getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            // If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }

            view.findFocus();
            view.clearFocus();

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The number is put into the tel: URI as given, with no cleanup or validation.
     */
    protected void placeCall(String phoneNumber) {

        // ACTION_DIAL opens the dialer with the number filled in, so no call permission is needed.
        // As in sendEmail, ActivityNotFoundException is caught here.
        Uri number = Uri.parse("tel:" + phoneNumber);
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);

        try {
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No dialer application installed.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void sendEmail(String email) {
        // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle email, and the
        // chooser is shown even when only one such app exists.
        Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
        selectorIntent.setData(Uri.parse("mailto:" + email));

        try {
            startActivity(Intent.createChooser(selectorIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * This enables the view's drawing cache and puts that cached image into img, blurred by
     * radius, then makes img visible over the screen.
     */
    public void saveScreenBlur(View view, BlurImageView img, int radius) {
        view.setDrawingCacheEnabled(true);

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);

        img.setImageBitmap(view.getDrawingCache());
        img.setBlur(radius);
        img.setVisibility(View.VISIBLE);
    }

    /**
     * This needs an attached activity, because getActivity() is used without a null check; below
     * API 21 nothing changes. Setting FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
     * setStatusBarColor take effect.
     */
    public void updateStatusBarColor() {
        // Update Status Bar Color to match toolbar color
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.tootlbar));
        }
    }
}
