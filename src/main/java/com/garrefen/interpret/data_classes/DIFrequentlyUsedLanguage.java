/*
 * Pairs a language name with a selection flag; the constructor sets the name and always starts the
 * item unselected.
 */
package com.garrefen.interpret.data_classes;

//=============================================================

public class DIFrequentlyUsedLanguage {

    public String languageName = "";
    public Boolean isSelected = false;

    //===========
    public DIFrequentlyUsedLanguage(String _languageName) {
        languageName = _languageName;
        isSelected = false;
    } //===========

} //=============================================================
