/*
 * Pairs one main-call record with a list of third-party records, both filled by Gson; an absent
 * list stays null, not empty.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WsTwilioEventHistory {

    @SerializedName("mainCall")
    @Expose
    public WsTwilioEventHistory_MainCall mainCall;
    @SerializedName("thirdPartyCall")
    @Expose
    public List<WsTwilioEventHistory_ThirdPartyData> thirdPartyCall = null;

}
