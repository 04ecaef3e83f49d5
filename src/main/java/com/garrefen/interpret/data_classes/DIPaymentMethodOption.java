package com.garrefen.interpret.data_classes;

import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.data_types.DIPaymentType;

import java.io.Serializable;

/**
 * Serializable, so every field type must stay serializable too.
 */
public class DIPaymentMethodOption implements Serializable {
    public String cardType, title, existingToken;
    /**
     * Only isSelect has a default; isMaximised takes whatever the constructor is given.
     */
    public Boolean isMaximised, isSelect = false;
    public DIPaymentType paymentType;
    public DIPaymentFunctionType functionType;

    /**
     * DIPaymentMethodOption Constructor.
     * @param _cardType Card type.
     * @param _paymentType Payment type.
     * @param _functionType For adding, removing or selecting a payment method.
     * @param _title Main title.
     * @param _existingToken Existing card token.
     * @param _isMaximised Card is opened.
     */
    public DIPaymentMethodOption(String _cardType, DIPaymentType _paymentType, DIPaymentFunctionType _functionType,
                                 String _title, String _existingToken, Boolean _isMaximised) {
        this.cardType=_cardType;
        this.paymentType=_paymentType;
        this.functionType=_functionType;
        this.title=_title;
        this.existingToken = _existingToken;
        this.isMaximised = _isMaximised;
    }
}
