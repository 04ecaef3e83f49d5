/*
 * Callback that reports a removal with a position string and a string list.
 */
package com.garrefen.interpret.inherited_classes;

import java.util.ArrayList;

public interface LangugaeClickHeaderListner {

    public void languageRemove(String position, ArrayList<String> contacts);
}
