/*
 * Outcome of a web service call: success or one of four failure kinds.
 */
package com.garrefen.interpret.data_types;

public enum DIWebserviceResponseType {
    FAILED_CONNECTION,
    FAILED_INVALID_RESPONSE,
    FAILED_STATUS,
    FAILED_JSON,
    SUCCESS
}
