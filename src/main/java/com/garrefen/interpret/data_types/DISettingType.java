/*
 * Entries of the settings menu, from account sub-screens to support, terms and sign out.
 */
package com.garrefen.interpret.data_types;

public enum DISettingType {
    ACCOUNT,
    ACCOUNT_PROFILE,
    ACCOUNT_PAYMENT,
    ACCOUNT_PASSWORD,
    ACCOUNT_PASSCODE,
    TOLL_FREE,
    SUPPORT,
    HELP,
    TERMS,
    RATE_ME,
    SETTING,
    SIGN_OUT,
    ACCOUNT_FAQ
}
