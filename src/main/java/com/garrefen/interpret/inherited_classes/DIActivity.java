package com.garrefen.interpret.inherited_classes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.DIApp;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DICountry;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.siren.ISirenListener;
import com.garrefen.interpret.siren.Siren;
import com.garrefen.interpret.siren.SirenAlertType;
import com.garrefen.interpret.siren.SirenVersionCheckType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Abstract base activity that gives subclasses shared behaviour: an orientation lock and a remote
 * config fetch on creation, an app-version check through Siren, a double-press exit on the task
 * root, a blocking progress overlay, one-button dialogs, and validation of email, password and
 * payment input. Back handling depends on shared flags: showActivityIndicator sets
 * mDIActivityBlocksBackButton, and onBackPressed ignores presses until hideActivityIndicator
 * clears it. ParseCountryFlagListFromAssets must run before getCountryFlag, which reads the list
 * it fills. onResume asks the application object about foreground moves and then calls the
 * appEnteredForeground or refreshUserInfo hook for subclasses.
 */
public abstract class DIActivity extends AppCompatActivity {

    /**
     * Bundle key for mIsTaskRoot, written in onSaveInstanceState and read back in
     * onRestoreInstanceState so the exit rule survives recreation.
     */
    private static final String SAVE_STATE_KEY_TASKROOT = "save_state_taskroot";
    private static final String TAG = DIActivity.class.getSimpleName();

    FrameLayout mActivityIndicator;
    ImageView mLogoRotate;
    Animation rotateAnimation;
    /**
     * True while the activity indicator is shown; onBackPressed ignores every press until
     * hideActivityIndicator sets it back to false.
     */
    Boolean mDIActivityBlocksBackButton = false;
    /**
     * Set by the first back press on a task root and cleared 2000 ms later by
     * ClearBackPressedOnceToExit; a second press within that window leaves the activity.
     */
    Boolean mBackPressedOnceToExit = false;
    /**
     * Set on every unblocked back press and on a toolbar back click, for subclasses to read.
     */
    protected Boolean mBackPressed = false;
    /**
     * Defaults to false and is only restored from saved state here; while it is false, every
     * unblocked back press goes straight to the superclass.
     */
    protected Boolean mIsTaskRoot = false;
    /**
     * Starts true; appIsInForeground sets it to false and the foreground branch of onResume sets
     * it to true again.
     */
    private Boolean mAppIsInForeground = true;
    /**
     * Null until ParseCountryFlagListFromAssets succeeds; getCountryFlag iterates it, so that
     * parse must run first.
     */
    private ArrayList<DICountry> alCountries;

    /**
     * Assigned only in checkCurrentAppVersion; sirenListener.onCancel dereferences it.
     */
    private Siren siren;

    public static boolean useTwoPanelMasterDetail(Context context) {
        return isTablet(context);
    }

    public static boolean isTablet(Context ctx) {
        // Masks the size bits and compares them: SCREENLAYOUT_SIZE_LARGE is 3 and
        // SCREENLAYOUT_SIZE_XLARGE is 4, so only xlarge screens count as tablets.
        return (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    // --------------------------------------------------------------------------------------------
    // Overrides
    // --------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked only below API 26, to landscape on tablets and portrait otherwise;
        // from API 26 on, no orientation is requested here.
        if (isTablet(this.getApplicationContext())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Reloads the app-version JSON on each creation; checkCurrentAppVersion parses what
        // getAppVersionJson returns from the same singleton.
        DIUser.get().loadAppVersionJson(this.getApplicationContext());

        // On every Activity creation, we update the Remote config data
        DIUser.get().fetchFirebaseRemoteConfig(DIActivity.this);
    }

    /**
     * Compares the installed versionName with the minVersionName stored under this package's key,
     * then configures Siren and starts its check whether or not the JSON step succeeded.
     */
    public void checkCurrentAppVersion(){

        try {
            JSONObject jObj = new JSONObject(DIUser.get().getAppVersionJson(this));
            // A missing or null entry for the package becomes a JSONException, so the catch below
            // skips the local comparison.
            if (jObj.isNull(this.getPackageName())) {
                throw new JSONException("field not found");
            }
            jObj = jObj.getJSONObject(this.getPackageName());
            try {
                // getting the local version name
                String currentVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

                // getting the minimum required version
                String minVersionName = jObj.getString("minVersionName");

                // force defaults to false when the key is absent.
                Boolean force = false;
                if (jObj.has("force")) {
                    force = jObj.getBoolean("force");
                }

                // Verify the string version (x.y.w)

                String[] version_minVersionName_array = minVersionName.split("\\.");
                // split takes a regex, hence the escaped dot: "1.10.2" gives ["1", "10", "2"].
                String[] version_currentVersionName_array = currentVersionName.split("\\.");

                // Components are compared only when both versions have the same count, so "2.0"
                // against "2.0.1" skips the comparison.
                if (version_minVersionName_array != null && version_currentVersionName_array != null && version_minVersionName_array.length == version_currentVersionName_array.length) {

                    Boolean doesTheAppNeedUpgrade = false;
                    Integer iCheckDigitValue;
                    for (Integer iii=0; iii<Math.min(version_minVersionName_array.length, version_currentVersionName_array.length); iii++) {
                        iCheckDigitValue = DIUser.get().checkVersionDigit(version_minVersionName_array, version_currentVersionName_array, iii);
                        if (iCheckDigitValue == 1) {
                            doesTheAppNeedUpgrade = true;
                            // last_check_date is reset only when the first component triggers and
                            // force is false; for example, with min "3.0.0", installed "2.4.1" and
                            // force false, a 1 at index 0 stores 0.
                            if (force==false && iii==0) {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                                // commit() writes synchronously, so the reset is stored before
                                // siren.checkVersion below runs.
                                prefs.edit().putLong("last_check_date", 0).commit();
                            }
                            break;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached whether or not the JSON parsing above succeeded.
        siren = Siren.getInstance(this);
        siren.setSirenListener(sirenListener);

        // To force update
        siren.setMajorUpdateAlertType(SirenAlertType.FORCE);
        // To give an option to update
        siren.setMinorUpdateAlertType(SirenAlertType.OPTION);
        siren.setRevisionUpdateAlertType(SirenAlertType.NONE);
        siren.setVersionCodeUpdateAlertType(SirenAlertType.SKIP);
        // Runs the DAILY check type against SIREN_JSON_URL and reports results through
        // sirenListener.
        siren.checkVersion(DIActivity.this, SirenVersionCheckType.DAILY, SIREN_JSON_URL);
    }

    public static final String SIREN_JSON_URL = "https://app-config.example/assets/config/appversion.json";

    /**
     * Siren callbacks: showing an update dialog flags the application, cancelling records the
     * verification date through the Siren helper, and the rest only log.
     */
    ISirenListener sirenListener = new ISirenListener() {
        @Override
        public void onShowUpdateDialog() {
            Log.d(TAG, "onShowUpdateDialog");
            ((DIApp)getApplication()).setShowAppUpdaterValue(true);
        }

        @Override
        public void onLaunchGooglePlay() {
            Log.d(TAG, "onLaunchGooglePlay");
       }

        @Override
        public void onSkipVersion() {
            Log.d(TAG, "onSkipVersion");
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel");
            siren.getSirenHelper().setLastVerificationDate(DIActivity.this);
        }

        @Override
        public void onDetectNewVersionWithoutAlert(String message) {
            Log.d(TAG, "onDetectNewVersionWithoutAlert: " + message);
        }

        @Override
        public void onError(Exception e) {
            Log.d(TAG, "onError");
            e.printStackTrace();
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVE_STATE_KEY_TASKROOT, mIsTaskRoot);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only with a non-null bundle, so no null check is needed; a missing
        // key reads as false.
        mIsTaskRoot = savedInstanceState.getBoolean(SAVE_STATE_KEY_TASKROOT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume runs exactly one of appEnteredForeground or refreshUserInfo, depending on
        // what the application object reports; both are empty hooks here.
        if (((DIApp) getApplication()).applicationDidMoveIntoForeground()) {
            ((DIApp) getApplication()).applicationDidMoveIntoBackground();
            mAppIsInForeground = true;
            appEnteredForeground();
        } else {
            refreshUserInfo();
        }
    }

    @Override
    public void onBackPressed() {

        // While the indicator is shown, the press is swallowed completely and mBackPressed is left
        // unchanged.
        if (!mDIActivityBlocksBackButton) {

            mBackPressed = true;

            // On the task root, the first press only arms the flag and a second press within 2000
            // ms calls super; off the task root, every press calls super at once.
            if (!mBackPressedOnceToExit && mIsTaskRoot) {

                mBackPressedOnceToExit = true;

                // new Handler() binds to this thread's Looper, so the reset runs on the UI thread;
                // no hint is shown to the user here.
                new Handler().postDelayed(new ClearBackPressedOnceToExit(), 2000);

            } else {

                super.onBackPressed();
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // Implementations
    // --------------------------------------------------------------------------------------------

    protected Boolean appIsInForeground() {

        // Once the application reports a move into the background, the flag stays false until the
        // foreground branch of onResume sets it again.
        if (((DIApp) getApplication()).applicationDidMoveIntoBackground()) {
            mAppIsInForeground = false;
        }

        return mAppIsInForeground;
    }

    /**
     * Hook run by onResume when the app returns to the foreground; empty by default.
     */
    protected void appEnteredForeground() {
    }

    /**
     * Logging hooks; the base versions discard the message.
     */
    protected void diLogD(String aLogMessage) {
    }

    protected void diLogE(String aLogMessage) {
    }

    /**
     * Layouts without R.id.toolbar are skipped; when the toolbar exists, it must contain
     * R.id.toolbar_title.
     */
    protected void initToolbar(String aTitle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(aTitle);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The navigation click finishes with RESULT_CANCELED directly, so neither the
                    // indicator block nor the double-press rule applies to it.
                    mBackPressed = true;
                    returnWithResult(RESULT_CANCELED);
                }
            });
        }
    }

    /**
     * Call after setContentView; otherwise mActivityIndicator stays null and both indicator
     * methods do nothing.
     */
    protected void initComponents() {

        mActivityIndicator = findViewById(R.id.activityIndicator);
        if (mActivityIndicator != null) {
            mLogoRotate = mActivityIndicator.findViewById(R.id.logo_rotate);
        }
    }

    /**
     * Hook run by onResume when the app was not just foregrounded; empty by default.
     */
    protected void refreshUserInfo() {
    }

    protected void returnWithResult(int aResultCode) {
        setResult(aResultCode, new Intent());
        finish();
    }

    public void showActivityIndicator(String aMessage) {
        Log.e("TAG", "show indicater 11");
        if (mActivityIndicator != null) {
            Log.e("TAG", "show indicater 22");
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_image);
            // mLogoRotate is assumed non-null whenever mActivityIndicator is, since initComponents
            // sets both.
            mLogoRotate.startAnimation(rotateAnimation);

            mDIActivityBlocksBackButton = true;
            mActivityIndicator.setVisibility(View.VISIBLE);
            // setElevation takes pixels; 8 lifts the overlay above siblings with lower elevation,
            // and hideActivityIndicator sets it back to 0.
            mActivityIndicator.setElevation(8);
            TextView aTV = mActivityIndicator.findViewById(R.id.activityIndicatorMessage);
            aTV.setText(aMessage);
        }
    }

    public void hideActivityIndicator() {
        if (mActivityIndicator != null) {
            mDIActivityBlocksBackButton = false;
            mActivityIndicator.setElevation(0f);
            mActivityIndicator.setVisibility(View.GONE);
        }
    }

    protected void singleActionAlertDialog(String aTitle, String aMessage, String aPositiveButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(aMessage)
                .setTitle(aTitle);

        // The listener is empty; the dialog closes by itself when its button is pressed.
        builder.setPositiveButton(aPositiveButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Dismiss the keyboard
     */
    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        view.findFocus();
        view.clearFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected Boolean isValidEmail(CharSequence target) {
        // Null and empty input fail before the pattern is tried; otherwise the whole text must
        // match Android's EMAIL_ADDRESS pattern.
        return target != null && !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    protected Boolean isValidPassword(String aPassword, Boolean aForNewPassword) {

      	// ^                  # Start of the line.
      	// [...]              # Allowed characters.
      	// {6,}              # At least 6 characters.
      	// $                  # End of the line.

        Pattern pattern = null;
        pattern = Pattern.compile("^[0-9a-zA-Z!@#$%^&*()-_=+{}|?>.<,:;~`\u2019]{6,}$");

        // aPassword must be non-null, because Pattern.matcher throws NullPointerException on null.
        Matcher matcher = pattern.matcher(aPassword);

        Boolean retValue = matcher.matches();

        // On failure the method shows its own dialog, worded for a new or an existing password, so
        // callers need only check the result.
        if (!retValue) {
            String aMessage = aForNewPassword ? getString(R.string.message_invalid_new_password) : getString(R.string.message_invalid_password);
            singleActionAlertDialog(
                    getString(R.string.title_invalid_password),
                    aMessage,
                    getString(R.string.dialog_button_ok));
        }

        return retValue;
    }

    /**
     * Inner rather than static, because it clears the enclosing activity's flag.
     */
    class ClearBackPressedOnceToExit implements Runnable {
        @Override
        public void run() {
            mBackPressedOnceToExit = false;
        }
    }

    protected void placeCall(String aPhone) {

        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed; with no dialer app, the toast is shown instead.
        Uri phoneUri = Uri.parse("tel:" + aPhone);
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, phoneUri);

        try {
            startActivity(dialIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(DIActivity.this, "No dialer application installed.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void sendEmail(String aReceipient) {

        // ACTION_SENDTO with a mailto: URI narrows the choice to email apps, offered through a
        // chooser.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + aReceipient));

        try {
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(DIActivity.this, "No email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Fills alCountries from assets/LanguageCountry.xml; on a parse or read error the exception is
     * printed and alCountries keeps its previous value, which is null on the first call.
     */
    public void ParseCountryFlagListFromAssets() {

        //Instantiate the parser
        XmlPullParserFactory pullParserFactory;
        XmlPullParser parser;
        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            parser = pullParserFactory.newPullParser();

            InputStream in_s = getAssets().open("LanguageCountry.xml");
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in_s, null);
            alCountries = parseXML(parser);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public DICountry getCountryFlag(String languageName) {
        for (DICountry country : alCountries) {
            // Matching ignores case, so "spanish" finds an entry named "Spanish"; with no match
            // the first entry is returned, which throws IndexOutOfBoundsException on an empty
            // list.
            if (country.getLanguageName().toLowerCase().equalsIgnoreCase(languageName)) {
                return country;
            }
        }
        return alCountries.get(0);
    }

    /**
     * Walks the pull events once: a list is created at START_DOCUMENT, each country start tag
     * creates an entry, known child tags fill its fields, and the country end tag appends it;
     * other tags are ignored.
     */
    protected ArrayList<DICountry> parseXML(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<DICountry> countries = null;
        int eventType = parser.getEventType();
        DICountry country = null;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    countries = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();

                    if (name.equals("country")) {
                        country = new DICountry();
                    } else if (country != null) {
                        if (name.equals("country_code")) {
                            // nextText reads the element text and leaves the parser on that
                            // child's END_TAG, so the next() below moves past it.
                            country.country_code = parser.nextText();
                        } else if (name.equals("country_name")) {
                            country.country_name = parser.nextText();
                        } else if (name.equals("language_name")) {
                            country.language_name = parser.nextText();
                        } else if (name.equals("language_code")) {
                            country.language_code = parser.nextText();
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equalsIgnoreCase("country") && country != null) {
                        countries.add(country);
                    }
            }
            eventType = parser.next();
        }
        return countries;
    }

    /**
     * Runs four checks in a fixed order: CVV, expiry, card number, holder. Each failure overwrites
     * the title and message, so the one dialog shows the last failing check; a short CVV plus an
     * empty holder reports only the holder. A null CVV, card number or holder throws
     * NullPointerException.
     */
    protected Boolean isValidPaymentInfo
            (
                    String aCardHolder,
                    String aCardNumber,
                    String aExpiryMonth,
                    String aExpiryYear,
                    String aCVV) {

        String aTitle = "";
        String aMessage = "";

        Boolean retValue = true;

        // Only the length is checked, 3 or 4 characters; digits are not required.
        if (aCVV.length() < 3 || aCVV.length() > 4) {
            aTitle = getString(R.string.title_invalid_cvv);
            aMessage = getString(R.string.message_invalid_cvv);
            retValue = false;
        }

        try {

            int aMonth = Integer.parseInt(aExpiryMonth);
            // The year is taken as two digits, so n becomes 2000 + n; a four-digit year therefore
            // lands far in the future and passes.
            int aYear = Integer.parseInt(aExpiryYear) + 2000;

            Calendar currentCalendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so 1 is added to compare it with a 1-to-12 month.
            int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
            int currentYear = currentCalendar.get(Calendar.YEAR);

            if (aMonth < 1 || aMonth > 12) {
                aTitle = getString(R.string.title_invalid_expiry);
                aMessage = getString(R.string.message_invalid_expiry_month);
                retValue = false;
            } else if (aYear < currentCalendar.get(Calendar.YEAR) || aYear == currentYear && aMonth < currentMonth) {
                aTitle = getString(R.string.title_invalid_expiry);
                aMessage = getString(R.string.message_invalid_expiry_past);
                retValue = false;
            }
        } catch (NumberFormatException e) {
            aTitle = getString(R.string.title_invalid_expiry);
            aMessage = getString(R.string.message_invalid_expiry_general);
            retValue = false;
        }

        // Only the length is checked, 12 to 20 characters, and separators such as spaces count
        // toward it.
        if (aCardNumber.length() < 12 || aCardNumber.length() > 20) {
            aTitle = getString(R.string.title_invalid_card_number);
            aMessage = getString(R.string.message_invalid_card_number);
            retValue = false;
        }

        if (aCardHolder.isEmpty()) {
            aTitle = getString(R.string.title_invalid_card_holder);
            aMessage = getString(R.string.message_invalid_card_holder);
            retValue = false;
        }

        if (!retValue) {
            singleActionAlertDialog(
                    aTitle,
                    aMessage,
                    getString(R.string.dialog_button_ok));
        }

        return retValue;
    }
}
