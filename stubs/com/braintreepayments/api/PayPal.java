// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: PayPal
// one-time payments and billing agreements; see BraintreeFragment for how this stand-in answers.
package com.braintreepayments.api;

import com.braintreepayments.api.models.PayPalRequest;

public class PayPal {
    static final int PAYPAL_REQUEST_CODE = 13591;

    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        // The request argument is never read.
        fragment.postResultOrCancel(PAYPAL_REQUEST_CODE, "PayPal payment declined: the payment was not made.");
    }

    public static void requestBillingAgreement(BraintreeFragment fragment, PayPalRequest request) {
        fragment.postResultOrCancel(PAYPAL_REQUEST_CODE, "PayPal billing agreement declined.");
    }
}
