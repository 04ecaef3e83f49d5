/*
 * Two kinds of call a user can place: voice or video.
 */
package com.garrefen.interpret.data_types;

public enum DICallType {
    VOICE, VIDEO
}
