package com.garrefen.interpret.http_client;

import com.garrefen.interpret.data_classes.DIPaymentMethodOption;

/**
 * Interface used for callback after service completed
 */
public interface DIPaymentProcessingListener {
    /**
     * Reports the transaction id, the user's remaining balance and the chosen payment method, with
     * a success flag.
     */
    void onPaymentFinishedProcessing(String transactionId, Double remainingBalanceUser, DIPaymentMethodOption paymentMethodSelected, Boolean success);
}
