package com.garrefen.interpret.http_client;

import com.garrefen.interpret.data_types.DIWebserviceResponseType;

/**
 * Interface for passing API Calls results.
 */

public interface DIServiceResponseListener {
    /**
     * Called once per finished request with its response type.
     */
    void onServiceResponse(
            DIWebserviceResponseType responseType
    );
}
