/*
 * Callback receiving a Boolean success flag and a client token string.
 */
package com.garrefen.interpret.http_client;

public interface BTClientTokenResponseListener {
    void onClientTokenReponse(Boolean success, String clientToken);
}
