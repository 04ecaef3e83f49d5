/*
 * Holds one FAQ entry: its type, its text and whether it is maximised. All three are set from the
 * constructor arguments, which replace the empty-string and false defaults, even with null.
 */
package com.garrefen.interpret.data_classes;

import com.garrefen.interpret.data_types.DIFaqType;

//=============================================================
public class DIFaqItem {

    public DIFaqType faqType;
    public String text = "";
    public Boolean isMaximised = false;

    //===========
    public DIFaqItem(DIFaqType _faqType, String _text, Boolean _isMaximised) {
        faqType = _faqType;
        text = _text;
        isMaximised = _isMaximised;
    } //===========

} //=============================================================
