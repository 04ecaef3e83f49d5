/*
 * Callback contract for payment-method entry: one method receives six card fields as strings, one
 * signals PayPal entry, and one reports removal with a position.
 */
package com.garrefen.interpret.utility_interfaces;

import com.garrefen.interpret.data_classes.DIPaymentMethodOption;

public interface DISettingsPaymentMethodsDataEntryListener {
    void onCardDetailsEntered(String cardNo,String expiryMonth,
                              String expiryYear,String cvv,String cardHolderName,String zipCode);

    void onPayPalDetailsEntered();

    void onRemovePaymentMethod(DIPaymentMethodOption paymentMethodOption,int position);
}
