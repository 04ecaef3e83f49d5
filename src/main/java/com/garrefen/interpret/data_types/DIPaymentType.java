/*
 * Payment choices: card, PayPal, Google Pay, or an entry for adding a new method.
 */
package com.garrefen.interpret.data_types;

public enum DIPaymentType {
    CARD, PAYPAL, ADD_NEW_PAYMENT_METHODS, GOOGLE_PAY
}
