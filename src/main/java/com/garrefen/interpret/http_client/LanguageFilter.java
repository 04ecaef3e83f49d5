/*
 * Serializable holder for a list of language strings, kept in a public field set by the
 * constructor.
 */
package com.garrefen.interpret.http_client;

import java.io.Serializable;
import java.util.ArrayList;

public class LanguageFilter implements Serializable {
    public ArrayList<String> languages;

    public LanguageFilter(ArrayList<String> languages) {
        this.languages = languages;
    }
}
