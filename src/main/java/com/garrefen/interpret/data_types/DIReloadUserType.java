/*
 * Modes for reloading the user, such as background, update, refresh or processing.
 */
package com.garrefen.interpret.data_types;

public enum DIReloadUserType {
    BACKGROUND, RECONNECTING, UPDATE, FEEDBACK, REFRESH, NORMAL, PROCESSING
}
