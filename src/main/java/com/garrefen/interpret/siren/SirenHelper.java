package com.garrefen.interpret.siren;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.util.concurrent.TimeUnit;

/**
 * Siren's state and app facts: the last verification date and the version the user skipped (both
 * in the default SharedPreferences), and the app's package, name and version from PackageManager.
 */
public class SirenHelper {

    /** DIActivity.checkCurrentAppVersion resets this key to 0 to let the next check run. */
    static final String PREFERENCES_LAST_CHECK_DATE = "last_check_date";
    /**
     * Holds a single version, so a new skip replaces the previous one.
     */
    static final String PREFERENCES_SKIPPED_VERSION = "skipped_version";

    /** Records now as the time of the last verification. */
    public void setLastVerificationDate(Context context) {
        // apply() writes in the background, so a value read back right away in the same process is
        // already current.
        prefs(context).edit().putLong(PREFERENCES_LAST_CHECK_DATE, System.currentTimeMillis()).apply();
    }

    /** Time of the last verification in ms, 0 if none. */
    long getLastVerificationDate(Context context) {
        return prefs(context).getLong(PREFERENCES_LAST_CHECK_DATE, 0);
    }

    /** True when no verification is recorded, or the check type's number of days has passed since it. */
    boolean isCheckDue(Context context, SirenVersionCheckType checkType) {
        long last = getLastVerificationDate(context);
        // A reset to 0 makes the check due. DAILY waits 86,400,000 ms. A clock set back gives a
        // negative difference, so the check is not due.
        return last <= 0 || System.currentTimeMillis() - last >= TimeUnit.DAYS.toMillis(checkType.getDays());
    }

    void setVersionSkipped(Context context, String version) {
        prefs(context).edit().putString(PREFERENCES_SKIPPED_VERSION, version).apply();
    }

    boolean isVersionSkippedByUser(Context context, String version) {
        // Only exact string equality counts. A null version never matches.
        return version != null && version.equals(prefs(context).getString(PREFERENCES_SKIPPED_VERSION, null));
    }

    String getPackageName(Context context) {
        return context.getPackageName();
    }

    String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The installed versionName, or null if it cannot be read. */
    String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : null;
    }

    /** The installed versionCode, or -1 if it cannot be read. */
    long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // PackageInfoCompat also folds in versionCodeMajor where the platform has one, so the
        // value can exceed int range.
        return info != null ? PackageInfoCompat.getLongVersionCode(info) : -1;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
