// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: told
// when the user backs out of a flow started with the given request code.
package com.braintreepayments.api.interfaces;

public interface BraintreeCancelListener {
    void onCancel(int requestCode);
}
