/*
 * Holds one third-party call entry from an event history and turns its timestamp text into epoch
 * milliseconds, falling back to the current time when the text cannot be parsed.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WsTwilioEventHistory_ThirdPartyData {

    @SerializedName("third_party_tbl_id")
    @Expose
    public String thirdPartyTblId;
    @SerializedName("third_party_callSid")
    @Expose
    public String thirdPartyCallSid;
    @SerializedName("third_party_number")
    @Expose
    public String thirdPartyNumber;
    @SerializedName("timestamp")
    @Expose
    public String timestamp;
    @SerializedName("third_party_callStatus")
    @Expose
    public String thirdPartyCallStatus;
    @SerializedName("call_start_time")
    @Expose
    public String callStartTime;
    @SerializedName("call_end_time")
    @Expose
    public Object callEndTime;
    @SerializedName("call_duration")
    @Expose
    public Object callDuration;
    @SerializedName("call_failed")
    @Expose
    public String callFailed;
    @SerializedName("call_complete")
    @Expose
    public String callComplete;

    /**
     * Parses in the JVM's default time zone, since the formatter sets none, so the same text gives
     * different millisecond values under different zone settings.
     */
    public long getTimestampInMillis() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Preset to now so that a ParseException, for text not shaped like the pattern, still
        // yields a value; a null timestamp is not covered, since only ParseException is caught.
        long milliseconds = System.currentTimeMillis();
        try {
            Date date = formatter.parse(timestamp);
            milliseconds = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

}
