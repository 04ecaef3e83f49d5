package com.garrefen.interpret.data_classes;

/**
 * One entry of assets/LanguageCountry.xml: a language and the country whose flag stands for it.
 * country_code is also the name of the flag drawable (lower case).
 */
public class DICountry {

    public String country_code;
    public String country_name;
    public String language_name;
    public String language_code;

    /**
     * Returns the raw field, which is null when the entry has no language name.
     */
    public String getLanguageName() {
        return language_name;
    }
}
