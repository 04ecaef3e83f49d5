// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: the
// one-time reference to a tokenized payment method that the app's server charges.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
