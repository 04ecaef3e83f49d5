/*
 * Login method, with getString and fromString converting between each constant and its lowercase
 * name.
 */
package com.garrefen.interpret.data_types;

public enum DILoginType {
    NORMAL, FACEBOOK, GOOGLE;

    public String getString() {
        String retVal = "normal";
        switch (this) {
            case FACEBOOK:
                retVal = "facebook";
                break;
            case GOOGLE:
                retVal = "google";
                break;
            default:
                retVal = "normal";
                break;
        }
        return retVal;
    }

    /**
     * Matching ignores case, and any unmatched text gives NORMAL; a null text throws
     * NullPointerException at toLowerCase.
     */
    public static DILoginType fromString(String text)
    {
        DILoginType retVal = DILoginType.NORMAL;
        if (text.toLowerCase().equals("facebook"))
            retVal = DILoginType.FACEBOOK;
        else if (text.toLowerCase().equals("google"))
            retVal = DILoginType.GOOGLE;

        return retVal;
    }
}
