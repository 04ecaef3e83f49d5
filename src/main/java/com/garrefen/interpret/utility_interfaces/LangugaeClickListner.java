/*
 * Callback that passes a list of selected language strings in one call.
 */
package com.garrefen.interpret.utility_interfaces;

import java.util.ArrayList;

public interface LangugaeClickListner {
    void languageSearch(ArrayList<String> selectedLangaues);
}
