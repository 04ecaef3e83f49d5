/*
 * Callbacks from a third-party list to remove or act on an entry, keyed by phone number.
 */
package com.garrefen.interpret.data_classes;

public interface DIThirdPartyAdapterListener {
    void onThirdPartyRequestRemove(String phoneNumber);
    void onThirdPartyRequestAction(String phoneNumber);
}
