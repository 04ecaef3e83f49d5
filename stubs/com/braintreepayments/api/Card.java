// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here:
// tokenizes a card; see BraintreeFragment for how this stand-in answers.
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;

public class Card {
    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        // cardBuilder is never read.
        fragment.postResult("Card declined: the payment was not made.");
    }
}
