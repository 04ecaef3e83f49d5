// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: told
// when a request fails.
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener {
    void onError(Exception error);
}
