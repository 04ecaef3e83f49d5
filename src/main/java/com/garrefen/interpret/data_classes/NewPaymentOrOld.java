/*
 * Carries new card details or a saved card token, together with the chosen payment option.
 */
package com.garrefen.interpret.data_classes;

public class NewPaymentOrOld {
    public String cardType, cardToken, cardNumber, cvv, expiryMM, expiryYY;
    public Boolean isTokenOrNewCard=false;
    public DIPaymentMethodOption diPaymentMethodOption;
}
