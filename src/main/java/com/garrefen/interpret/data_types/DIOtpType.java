/*
 * Two targets for a one-time code: phone or email.
 */
package com.garrefen.interpret.data_types;

public enum DIOtpType {
    PHONE, EMAIL
}
