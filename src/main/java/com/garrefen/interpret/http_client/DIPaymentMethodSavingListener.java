package com.garrefen.interpret.http_client;

/**
 * Interface used for callback after service completed
 */
public interface DIPaymentMethodSavingListener {
    /**
     * Receives the saved payment methods together with a flag for whether saving succeeded.
     */
    void onPaymentFinishedProcessing(WsSavedPaymentMethodsData paymentMethodsData, Boolean success);
}
