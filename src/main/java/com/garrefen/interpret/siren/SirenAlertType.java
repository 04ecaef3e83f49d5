package com.garrefen.interpret.siren;

/**
 * How Siren tells the user about a newer version.
 */
public enum SirenAlertType {
    /** Dialog with only "Update": the user cannot dismiss it. */
    FORCE,
    /** Dialog with "Update" and "Next time". */
    OPTION,
    /** Dialog with "Update", "Next time" and "Skip this version". */
    SKIP,
    /** No dialog: ISirenListener.onDetectNewVersionWithoutAlert is called instead. */
    NONE
}
