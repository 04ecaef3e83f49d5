/*
 * Marks an FAQ list entry as either a question title or its answer content.
 */
package com.garrefen.interpret.data_types;

public enum DIFaqType {
    TITLE, CONTENT
}
