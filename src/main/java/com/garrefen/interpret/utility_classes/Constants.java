package com.garrefen.interpret.utility_classes;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Values the business can change without a release. Each getter reads the active Firebase Remote
 * Config value, which falls back to R.xml.remote_config_defaults (set by DIUser) until a fetch has
 * been activated.
 */
public final class Constants {

    /**
     * Keys must match the entries of R.xml.remote_config_defaults and the console parameters; a
     * key found in neither gives the library's static default (0 for the doubles).
     */
    private static final String KEY_MIN_BALANCE_FOR_CALL = "min_balance_for_call";
    private static final String KEY_MIN_CREDITS_TO_PURCHASE = "min_credits_to_purchase";
    private static final String KEY_DEFAULT_CREDITS_TO_PURCHASE = "default_credits_to_purchase";
    private static final String KEY_CUSTOMER_SUPPORT_NUMBER_TO_DIAL = "customer_support_number_to_dial";
    private static final String KEY_CUSTOMER_SUPPORT_NUMBER_TO_DISPLAY = "customer_support_number_to_display";
    private static final String KEY_TOLL_FREE_NUMBER_TO_DISPLAY = "toll_free_number_to_display";
    private static final String KEY_CUSTOMER_SUPPORT_EMAIL = "customer_support_email";

    private Constants() {
    }

    /** Balance a non-enterprise user needs before a call can be placed. */
    public static double getMinBalanceForCall() {
        // Read on every call rather than cached, so a fetch activated while the app runs takes
        // effect at the next call.
        return FirebaseRemoteConfig.getInstance().getDouble(KEY_MIN_BALANCE_FOR_CALL);
    }

    /** Smallest amount accepted when buying credits. */
    public static double getMinCreditsToPurchase() {
        return FirebaseRemoteConfig.getInstance().getDouble(KEY_MIN_CREDITS_TO_PURCHASE);
    }

    /** Amount the buy-credits field starts with. */
    public static double getDefaultCreditsToPurchase() {
        return FirebaseRemoteConfig.getInstance().getDouble(KEY_DEFAULT_CREDITS_TO_PURCHASE);
    }

    /** Number handed to the dialer ("tel:"), digits only. */
    public static String getCustomerSupportNumberToDial() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_CUSTOMER_SUPPORT_NUMBER_TO_DIAL);
    }

    /** Support number as shown to the user. */
    public static String getCustomerSupportNumberToDisplay() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_CUSTOMER_SUPPORT_NUMBER_TO_DISPLAY);
    }

    /** Toll-free number as shown to the user. */
    public static String getTollFreeNumberToDisplay() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_TOLL_FREE_NUMBER_TO_DISPLAY);
    }

    /**
     * Support address; read afresh each call like the other getters.
     */
    public static String getCustomerSupportEmail() {
        return FirebaseRemoteConfig.getInstance().getString(KEY_CUSTOMER_SUPPORT_EMAIL);
    }
}
