// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: told
// the nonce of a tokenized payment method.
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

public interface PaymentMethodNonceCreatedListener {
    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
