/*
 * Kinds of call failure, with NONE alongside five distinct error cases.
 */
package com.garrefen.interpret.data_types;

public enum DICallEventError {
    NONE,
    ERROR_TOKEN,
    ERROR_WEBSOCKET_TIMEOUT,
    ERROR_CALL_CONNECTION_FAILURE,
    ERROR_CALL_GENERAL,
    ERROR_CALL_DISCONNECTED
}
