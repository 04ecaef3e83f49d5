/*
 * Three categories a saved address can belong to: home, work or other.
 */
package com.garrefen.interpret.data_types;

public enum DIAddressType {
    HOME, WORK, OTHER
}
