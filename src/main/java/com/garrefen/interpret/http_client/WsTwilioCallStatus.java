/*
 * Carries a call-status message parsed by Gson: the balance, duration and warning keys map
 * straight onto public fields, and nothing here reads or changes them. The class has only the
 * implicit no-argument constructor, which Gson calls, so the field initializers run first. A key
 * the message omits keeps its default: type and msg stay "", the balances 0.0 and
 * callRemainderBalance 0. A key sent as JSON null overwrites that default with null.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WsTwilioCallStatus {

    @SerializedName("type")
    @Expose
    public String type = "";
    @SerializedName("assignmentStatus")
    @Expose
    public String assignmentStatus;
    @SerializedName("client_applicable_rate")
    @Expose
    public String clientApplicableRate;
    @SerializedName("TaskAge")
    @Expose
    public Integer taskAge;
    @SerializedName("normal_call_rate")
    @Expose
    public String normalCallRate;
    @SerializedName("third_party_call_rate")
    @Expose
    public String thirdPartyCallRate;
    @SerializedName("normal_call_duration")
    @Expose
    public Integer normalCallDuration;
    @SerializedName("total_call_duration")
    @Expose
    public Integer totalCallDuration;
    @SerializedName("normal_call_start_time")
    @Expose
    public Integer normalCallStartTime;
    @SerializedName("normal_current_time")
    @Expose
    public Integer normalCurrentTime;
    /**
     * Lists of Object, so numeric elements arrive as Double: [30, 45] reads as 30.0 and 45.0 and
     * must be cast through Number, not Integer.
     */
    @SerializedName("third_party_call_start_time")
    @Expose
    public List<Object> thirdPartyCallStartTime = null;
    @SerializedName("third_party_current_time")
    @Expose
    public List<Object> thirdPartyCurrentTime = null;
    @SerializedName("third_party_call_duration")
    @Expose
    public List<Object> thirdPartyCallDuration = null;
    /**
     * Primitive, so a missing or null key leaves false; the same holds for lowBalanceWarning.
     */
    @SerializedName("call_show_warning")
    @Expose
    public boolean callShowWarning;
    @SerializedName("call_three_minute_req_bal")
    @Expose
    public Double callThreeMinuteReqBal;
    @SerializedName("call_show_message_client")
    @Expose
    public String callShowMessageClient;
    @SerializedName("total_call_deduct_amount")
    @Expose
    public Double totalCallDeductAmount;
    @SerializedName("call_usable_balance")
    @Expose
    public Double callUsableBalance = 0.0;
    /**
     * Integer, unlike the Double balances around it; a fractional value such as 2.5 makes Gson
     * reject the whole message.
     */
    @SerializedName("call_remainder_balance")
    @Expose
    public Integer callRemainderBalance = 0;
    @SerializedName("low_balance_warning")
    @Expose
    public boolean lowBalanceWarning;
    @SerializedName("remaining_balance")
    @Expose
    public Double remainingBalance = 0.0;
    @SerializedName("call_3min_balance_warn")
    @Expose
    public Double call3minBalanceWarn = 0.0;
    @SerializedName("msg")
    @Expose
    public String msg = "";


}
