package com.garrefen.interpret.utility_classes;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Small formatting and screen helpers shared by the screens.
 */
public final class DIUtils {

    /**
     * Screens less than this many dp tall get the compact ("_short") layouts. The regular layouts
     * are laid out for the common 640dp-tall phone; 320x480, 320x533 and 360x592dp screens are
     * below the limit.
     */
    private static final float SHORT_SCREEN_MAX_HEIGHT_DP = 600f;

    private DIUtils() {
    }

    /**
     * Dollar amount rounded half-up to the given number of decimals, e.g. 1.5 with 2 gives "$1.50"
     * and -3 with 2 gives "-$3.00". No grouping separators. An unknown (null) amount gives "$?",
     * as the Ws* classes show for missing amounts.
     */
    public static String roundedCurrencyString(Double value, int decimals) {
        if (value == null) {
            return "$?";
        }
        // Rounds the magnitude so the minus sign can go before the '$'. Halves round away from
        // zero on either side, e.g. -2.5 with 0 gives "-$3".
        String digits = roundedDoubleString(Math.abs(value), decimals);
        return (value < 0 ? "-$" : "$") + digits;
    }

    /**
     * Number rounded half-up to the given number of decimals, with a '.' separator whatever the
     * locale, e.g. 12.5 with 2 gives "12.50" and 25.0 with 0 gives "25".
     */
    public static String roundedDoubleString(Double value, int decimals) {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 1.005 with 2
        // gives "1.01". toPlainString never uses exponent notation.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Keeps only the digits of a phone number, e.g. "+1 (800) 555-0100" gives "18005550100".
     */
    public static String stripPhoneNumber(String phoneNumber) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < phoneNumber.length(); i++) {
            char c = phoneNumber.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    /**
     * True when the display is less than SHORT_SCREEN_MAX_HEIGHT_DP tall in its current
     * orientation.
     */
    public static boolean isShortScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Whole-display metrics, so the height swaps with orientation. A 1280px-tall display at
        // density 2 is 640dp, which is not short.
        return metrics.heightPixels / metrics.density < SHORT_SCREEN_MAX_HEIGHT_DP;
    }
}
