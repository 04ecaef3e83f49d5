// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: a bad
// argument, such as a missing client token.
package com.braintreepayments.api.exceptions;

public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
