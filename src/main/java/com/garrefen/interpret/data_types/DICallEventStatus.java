/*
 * Named call stages, declared in order from fetching a token to the call ending.
 */
package com.garrefen.interpret.data_types;

public enum DICallEventStatus {
    NONE,
    FETCHING_TOKEN,
    STARTING_WEBSOCKET,
    CONNECTING_TO_TWILIO,
    CONNECTED_TO_TWILIO,
    CALL_IN_PROGRESS,
    CALL_ENDED
}
