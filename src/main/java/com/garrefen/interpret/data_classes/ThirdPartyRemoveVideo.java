/*
 * Callback asking to remove a third party, given its participant data.
 */
package com.garrefen.interpret.data_classes;

import com.garrefen.interpret.http_client.ParticipantData;

public interface ThirdPartyRemoveVideo {
    void onThirdPartyRequestRemove(ParticipantData data);
}
