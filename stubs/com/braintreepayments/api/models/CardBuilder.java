// Stand-in for the Braintree Android SDK (com.braintreepayments.api), which is not served here: the
// card details to tokenize.
package com.braintreepayments.api.models;

/**
 * Stores the card details without reading them; Card.tokenize here ignores them, whereas the SDK
 * sends them to be tokenized.
 */
public class CardBuilder {
    private String cardholderName;
    private String cardNumber;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;

    public CardBuilder cardholderName(String cardholderName) {
        this.cardholderName = cardholderName;
        return this;
    }

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder expirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    public CardBuilder expirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }
}
