// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: the
// gateway refused the request; the message says why.
package com.braintreepayments.api.exceptions;

public class ErrorWithResponse extends Exception {
    public ErrorWithResponse(String message) {
        super(message);
    }
}
