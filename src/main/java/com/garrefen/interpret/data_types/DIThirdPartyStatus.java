/*
 * Call statuses for a third party, each paired with the lowercase status string it is parsed from
 * and printed as. fromString maps a received string back to its constant, and getDisplayString
 * turns a constant into localized text for the screen.
 */
package com.garrefen.interpret.data_types;

import android.content.Context;

import com.garrefen.interpret.R;

public enum DIThirdPartyStatus {
    NONE("none"),
    CONNECTING_A("queued"),
    CONNECTING_B("initiated"),
    CONNECTING_C("ringing"),
    CONNECTED("in-progress"),
    DISCONNECTING("disconnecting"),
    DISCONNECTED("completed"),
    FAILED_BUSY("busy"),
    FAILED_FAILED("failed"),
    FAILED_CANCELED("canceled"),
    FAILED_NO_ANSWER("no-answer"),
    FAILED_ERROR("error");

    /**
     * Status string matched by fromString and returned by getValue and toString.
     */
    private String value;

    DIThirdPartyStatus(String value) {

        this.value = value;
    }

    public String getValue() {

        return this.value;
    }

    /**
     * Returns the status string instead of the constant name, so concatenation and logging show
     * in-progress rather than CONNECTED.
     */
    public String toString(){

        return this.getValue();
    }

    /**
     * Linear scan over all constants ignoring case, so In-Progress gives CONNECTED. Unknown text
     * throws IllegalArgumentException, and a null text matches nothing, so it throws as well.
     */
    public static DIThirdPartyStatus fromString(String text) {
        for (DIThirdPartyStatus b : DIThirdPartyStatus.values()) {
            if (b.value.equalsIgnoreCase(text)) {
                return b;
            }
        }
        throw new IllegalArgumentException("No constant with value " + text + " found");
    }

    public String getDisplayString(Context context)
    {
        // NONE has no case below and keeps this fixed, unlocalized Error text.
        String retVal = "Error";
        switch (this) {
            // All three connecting stages share one connecting label.
            case CONNECTING_A:
            case CONNECTING_B:
            case CONNECTING_C:
                retVal = context.getString(R.string.call_status_connecting);
                break;
            case CONNECTED:
                retVal = context.getString(R.string.call_status_connected);
                break;
            case DISCONNECTING:
                retVal = context.getString(R.string.call_status_disconnecting);
                break;
            case DISCONNECTED:
                retVal = context.getString(R.string.call_status_disconnected);
                break;
            case FAILED_BUSY:
                retVal = context.getString(R.string.call_status_failed_busy);
                break;
            case FAILED_CANCELED:
                retVal = context.getString(R.string.call_status_failed_canceled);
                break;
            case FAILED_NO_ANSWER:
                retVal = context.getString(R.string.call_status_failed_no_answer);
                break;
            case FAILED_FAILED:
                retVal = context.getString(R.string.call_status_failed_failed);
                break;
            // FAILED_ERROR is shown with the invalid-number message.
            case FAILED_ERROR:
                retVal = context.getString(R.string.call_status_failed_invalid_number);
                break;
        }
        return retVal;
    }
}
