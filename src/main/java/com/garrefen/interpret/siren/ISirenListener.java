package com.garrefen.interpret.siren;

/**
 * Callbacks of a Siren version check, all made on the main thread.
 */
public interface ISirenListener {

    /** An update dialog has been shown. */
    void onShowUpdateDialog();

    /** The user chose "Update"; Google Play is opened next. */
    void onLaunchGooglePlay();

    /** The user chose "Skip this version". */
    void onSkipVersion();

    /** The user chose "Next time" or dismissed the dialog. */
    void onCancel();

    /** A newer version was found for an update kind whose alert type is NONE. */
    void onDetectNewVersionWithoutAlert(String message);

    /** The version document could not be fetched or read. */
    void onError(Exception e);
}
