/*
 * Three payment function modes: add, existing or data entry.
 */
package com.garrefen.interpret.data_types;

public enum DIPaymentFunctionType {
    ADD, EXISTING, DATA_ENTRY
}
