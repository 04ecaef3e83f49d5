package com.garrefen.interpret.siren;

/**
 * How often Siren fetches the version document: at most once per the given number of days,
 * counted from the last verification date kept by SirenHelper.
 */
public enum SirenVersionCheckType {
    /**
     * Due again 86,400,000 ms after the last recorded verification.
     */
    DAILY(1);

    private final int mDays;

    SirenVersionCheckType(int days) {
        mDays = days;
    }

    public int getDays() {
        return mDays;
    }
}
