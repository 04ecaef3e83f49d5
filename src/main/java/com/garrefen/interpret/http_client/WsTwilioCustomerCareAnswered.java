/*
 * Maps five JSON keys onto String fields through Gson; the keys mix camel case (taskSid, callSid)
 * and underscores (call_action), and each must match the JSON spelling exactly.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsTwilioCustomerCareAnswered {

    @SerializedName("taskSid")
    @Expose
    public String taskSid;
    @SerializedName("callSid")
    @Expose
    public String callSid;
    @SerializedName("call_action")
    @Expose
    public String callAction;
    @SerializedName("crm_client_id")
    @Expose
    public String crmClientId;
    @SerializedName("status")
    @Expose
    public String status;

}
