/*
 * Callback receiving saved payment methods data together with a token string.
 */
package com.garrefen.interpret.http_client;

public interface DIPaymentToken {
    void onServiceResponse(WsSavedPaymentMethodsData paymentMethodsData, String token);
}
