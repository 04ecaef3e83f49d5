/*
 * Checks the app against a remote version document and asks the user to update. It is one shared
 * instance that holds the listener, the activity to show dialogs over and one alert type per
 * update kind, all set before checkVersion. checkVersion gates on SirenHelper.isCheckDue and
 * queues an OkHttp call. It reads the body off the main thread, then posts the outcome to the main
 * handler. There handleVerificationResults parses the document, records the verification date,
 * tries the version name and then the version code. showAlert either calls the listener or builds
 * the dialog, and every failure reaches the listener's onError.
 */
package com.garrefen.interpret.siren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.garrefen.interpret.http_client.DIServiceGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Checks the installed version against a JSON document and asks the user to update from Google
 * Play. The document is the app's appversion.json, keyed by package name:
 * <pre>
 * { "com.garrefen.interpret": { "minVersionName": "1.2.0", "minVersionCode": 12, "force": false } }
 * </pre>
 * "minVersionName" (major.minor.revision) is compared first; "minVersionCode" only when the name
 * gives no update. Either may be absent. "force" is read by DIActivity, not here.
 * The alert shown depends on the part that is newer: major, minor, revision (third and later
 * parts) or version code, each with its own SirenAlertType.
 */
public class Siren {

    /**
     * Keys inside the object found under the app's package name in the fetched document.
     */
    static final String JSON_MIN_VERSION_NAME = "minVersionName";
    static final String JSON_MIN_VERSION_CODE = "minVersionCode";

    /**
     * Created once from the application context; the context passed to later getInstance calls is
     * ignored.
     */
    private static Siren sInstance;

    /**
     * Application context, so the long-lived singleton keeps no activity alive.
     */
    private final Context mAppContext;
    private final SirenHelper mSirenHelper = new SirenHelper();
    /**
     * Network callbacks arrive on OkHttp's threads; results are posted here so dialogs and
     * listener callbacks run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only one listener is kept and it may be null; every callback checks it first.
     */
    private ISirenListener mSirenListener;
    /**
     * Weak so that a pending request does not keep a closed activity in memory; showAlert gives up
     * when it has been cleared.
     */
    private WeakReference<Activity> mActivityRef = new WeakReference<>(null);

    private SirenAlertType mMajorUpdateAlertType = SirenAlertType.OPTION;
    private SirenAlertType mMinorUpdateAlertType = SirenAlertType.OPTION;
    private SirenAlertType mRevisionUpdateAlertType = SirenAlertType.OPTION;
    private SirenAlertType mVersionCodeUpdateAlertType = SirenAlertType.OPTION;

    private Siren(Context appContext) {
        mAppContext = appContext;
    }

    /**
     * Synchronized so that two first calls from different threads still create a single instance.
     */
    public static synchronized Siren getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Siren(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setSirenListener(ISirenListener listener) {
        mSirenListener = listener;
    }

    public SirenHelper getSirenHelper() {
        return mSirenHelper;
    }

    public void setMajorUpdateAlertType(SirenAlertType alertType) {
        mMajorUpdateAlertType = alertType;
    }

    public void setMinorUpdateAlertType(SirenAlertType alertType) {
        mMinorUpdateAlertType = alertType;
    }

    public void setRevisionUpdateAlertType(SirenAlertType alertType) {
        mRevisionUpdateAlertType = alertType;
    }

    public void setVersionCodeUpdateAlertType(SirenAlertType alertType) {
        mVersionCodeUpdateAlertType = alertType;
    }

    /**
     * Fetches the document at url in the background (through the app-version OkHttp client) when
     * the check type allows it, and shows the resulting alert over activity. A successful check
     * records today as the last verification date. Must be called on the main thread.
     */
    public void checkVersion(Activity activity, SirenVersionCheckType checkType, String url) {
        // Stored before the due check, so even a check that is not due replaces the activity used
        // by later dialogs.
        mActivityRef = new WeakReference<>(activity);

        // With DAILY, a last check 23 hours ago returns here without any callback, while 25 hours
        // ago goes on to fetch.
        if (!mSirenHelper.isCheckDue(mAppContext, checkType)) {
            return;
        }

        Request request;
        // A URL the builder rejects throws a RuntimeException, which is reported through onError
        // rather than crashing the caller.
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            notifyError(e);
            return;
        }

        Call.Factory callFactory = DIServiceGenerator.getClient().callFactory();
        callFactory.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network failures such as no connection or a timeout are posted to the main
                // thread before onError is called.
                mMainHandler.post(() -> notifyError(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String json = null;
                Exception error = null;
                // The try-with-resources closes the body on every path, and body.string() is read
                // here because it blocks.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        // For example, a 404 reaches onError as "Version check failed: HTTP 404".
                        error = new IOException("Version check failed: HTTP " + response.code());
                    } else {
                        json = body.string();
                    }
                } catch (IOException e) {
                    error = e;
                }
                // Final copies so the posted lambda can capture the outcome.
                final String fJson = json;
                final Exception fError = error;
                mMainHandler.post(() -> {
                    if (fError != null) {
                        notifyError(fError);
                    } else {
                        handleVerificationResults(fJson);
                    }
                });
            }
        });
    }

    private void handleVerificationResults(String json) {
        try {
            // Malformed JSON throws JSONException and is reported through onError.
            JSONObject rootJson = new JSONObject(json);
            String packageName = mSirenHelper.getPackageName(mAppContext);
            // isNull is true both for a missing key and for an explicit JSON null.
            if (rootJson.isNull(packageName)) {
                throw new JSONException("field not found: " + packageName);
            }
            JSONObject appJson = rootJson.getJSONObject(packageName);

            // Recorded only once the package entry is found, so a failed fetch or parse leaves the
            // check due on the next call.
            mSirenHelper.setLastVerificationDate(mAppContext);

            // checkVersionName returns true even when showAlert raised nothing, so a skipped name
            // update also stops the version-code check.
            if (!checkVersionName(appJson)) {
                checkVersionCode(appJson);
            }
        } catch (JSONException e) {
            notifyError(e);
        }
    }

    /**
     * Returns true when minVersionName is newer than the installed versionName, after trying to
     * raise its alert. Parts are compared as numbers from the left; a missing part counts as 0.
     */
    private boolean checkVersionName(JSONObject appJson) throws JSONException {
        if (appJson.isNull(JSON_MIN_VERSION_NAME)) {
            return false;
        }
        String minVersionName = appJson.getString(JSON_MIN_VERSION_NAME);
        String currentVersionName = mSirenHelper.getVersionName(mAppContext);
        // An empty minimum or an unreadable installed name counts as no update.
        if (minVersionName.isEmpty() || currentVersionName == null || currentVersionName.isEmpty()) {
            return false;
        }

        String[] minParts = minVersionName.split("\\.");
        String[] currentParts = currentVersionName.split("\\.");
        int parts = Math.max(minParts.length, currentParts.length);
        for (int index = 0; index < parts; index++) {
            int minPart = versionPart(minParts, index);
            int currentPart = versionPart(currentParts, index);
            if (minPart > currentPart) {
                SirenAlertType alertType;
                if (index == 0) {
                    alertType = mMajorUpdateAlertType;
                } else if (index == 1) {
                    alertType = mMinorUpdateAlertType;
                } else {
                    // Index 2 and every later index use the revision alert type.
                    alertType = mRevisionUpdateAlertType;
                }
                showAlert(minVersionName, alertType);
                return true;
            } else if (minPart < currentPart) {
                return false;
            }
        }
        return false;
    }

    /**
     * Raises the version-code alert when minVersionCode is above the installed versionCode.
     */
    private void checkVersionCode(JSONObject appJson) throws JSONException {
        if (appJson.isNull(JSON_MIN_VERSION_CODE)) {
            return;
        }
        // A value that is not a number makes getLong throw JSONException.
        long minVersionCode = appJson.getLong(JSON_MIN_VERSION_CODE);
        long currentVersionCode = mSirenHelper.getVersionCode(mAppContext);
        // getVersionCode returns -1 when the package info cannot be read, and then no comparison
        // is made.
        if (currentVersionCode >= 0 && minVersionCode > currentVersionCode) {
            // The skip key is the code as text, such as "13", and it shares the single
            // skipped-version preference with version names.
            showAlert(String.valueOf(minVersionCode), mVersionCodeUpdateAlertType);
        }
    }

    /** The leading digits of parts[index] as a number; 0 when absent or not numeric. */
    private static int versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String part = parts[index].trim();
        int end = 0;
        // At most nine digits are read, so parseInt cannot overflow. "10-beta" gives 10 and "rc1"
        // gives 0.
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /**
     * Shows the alert for version. Returns false when nothing was raised (the user skipped this
     * version, or the activity is gone).
     */
    private boolean showAlert(String version, SirenAlertType alertType) {
        // FORCE ignores a recorded skip. The match is exact text, so a skipped "1.2.0" does not
        // cover "1.2".
        if (alertType != SirenAlertType.FORCE && mSirenHelper.isVersionSkippedByUser(mAppContext, version)) {
            return false;
        }

        String appName = mSirenHelper.getAppName(mAppContext);

        // NONE returns before the activity lookup, so it works even when no activity is available.
        if (alertType == SirenAlertType.NONE) {
            if (mSirenListener != null) {
                mSirenListener.onDetectNewVersionWithoutAlert(
                        "A new version of " + appName + " is available: " + version);
            }
            return true;
        }

        final Activity activity = mActivityRef.get();
        // A dialog cannot be attached to a finishing or destroyed activity's window, so nothing is
        // shown in that case.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of " + appName + " is available. Please update to version "
                        + version + " now.")
                .setPositiveButton("Update", (dialog, which) -> launchGooglePlay(activity));

        if (alertType == SirenAlertType.FORCE) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton("Next time", (dialog, which) -> {
                if (mSirenListener != null) {
                    mSirenListener.onCancel();
                }
            });
            // Back press and touches outside the dialog cancel it, and these report onCancel just
            // like "Next time".
            builder.setOnCancelListener(dialog -> {
                if (mSirenListener != null) {
                    mSirenListener.onCancel();
                }
            });
            if (alertType == SirenAlertType.SKIP) {
                builder.setNeutralButton("Skip this version", (dialog, which) -> {
                    // Overwrites any earlier skip, so only the most recently skipped version is
                    // remembered.
                    mSirenHelper.setVersionSkipped(mAppContext, version);
                    if (mSirenListener != null) {
                        mSirenListener.onSkipVersion();
                    }
                });
            }
        }

        builder.show();
        if (mSirenListener != null) {
            mSirenListener.onShowUpdateDialog();
        }
        return true;
    }

    private void launchGooglePlay(Activity activity) {
        // The listener is told before the launch, so when no app handles market links,
        // onLaunchGooglePlay is followed by onError.
        if (mSirenListener != null) {
            mSirenListener.onLaunchGooglePlay();
        }
        String packageName = mSirenHelper.getPackageName(mAppContext);
        try {
            // The market scheme is handled by the Play Store app; without a handler,
            // ActivityNotFoundException is thrown.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            notifyError(e);
        }
    }

    private void notifyError(Exception e) {
        if (mSirenListener != null) {
            mSirenListener.onError(e);
        }
    }
}
