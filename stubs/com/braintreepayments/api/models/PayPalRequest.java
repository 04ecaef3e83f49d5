// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: a
// PayPal request, a one-time payment of an amount or (without one) a billing agreement.
package com.braintreepayments.api.models;

public class PayPalRequest {
    public static final String INTENT_AUTHORIZE = "authorize";

    private final String amount;
    private String currencyCode;
    private String intent = INTENT_AUTHORIZE;

    public PayPalRequest() {
        this(null);
    }

    public PayPalRequest(String amount) {
        this.amount = amount;
    }

    public PayPalRequest currencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    public PayPalRequest intent(String intent) {
        this.intent = intent;
        return this;
    }
}
