/*
 * Single callback that reports a clicked item by its string code.
 */
package com.garrefen.interpret.data_classes;

public interface ItemClicked {
    void onItemClicked(String code);
}
