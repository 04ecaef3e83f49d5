/*
 * Kinds of credits warning or result notice, with NONE for no warning.
 */
package com.garrefen.interpret.data_types;

public enum DICreditsWarningType {
    NONE, LOW, MINUTES3, GENERAL, SUCCESS, FAILED
}
