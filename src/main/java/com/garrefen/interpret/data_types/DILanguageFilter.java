/*
 * Two language list filters, TOP or ALL, for choosing which languages appear.
 */
package com.garrefen.interpret.data_types;

public enum DILanguageFilter {
    TOP, ALL
}
