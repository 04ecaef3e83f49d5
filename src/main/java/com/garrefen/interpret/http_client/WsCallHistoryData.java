package com.garrefen.interpret.http_client;

import com.garrefen.interpret.data_types.DICallType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 This class is used to store information from WS pertaining to a certain call in the call history
 */
public class WsCallHistoryData {
    /**
     * Always VOICE, whatever the callType or opi_type fields hold.
     */
    public DICallType getCallType() {
        return DICallType.VOICE;
    }

    @SerializedName("thirdparty_call_rate_permin_c")
    @Expose
    public String thirdpartyCallRatePerminC = "";

    @SerializedName("call_rate_permin_c")
    @Expose
    public String callRatePerminC = "";

    /**
     * A primitive int, so it is 0 when the key is absent.
     */
    @SerializedName("reference_number")
    @Expose
    public int referenceNumber;


    public int getCallReference() {
        return referenceNumber;
    }

    @SerializedName("opi_type")
    @Expose
    public String opi_type;


    /**
     * Returns an empty string when dateEntered is null and the raw value when it cannot be parsed.
     * Example: "2020-03-05" becomes "Thu, Mar 05, 2020".
     */
    public String getCallDateString() {
        SimpleDateFormat dateFormatIn;
        SimpleDateFormat dateFormatOut;

        String fin = "";
        try {
            dateFormatIn = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormatOut = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);
            // parse reads only the leading date, so a value with a trailing time still succeeds.
            Date d = dateFormatIn.parse(dateEntered);
            fin = dateFormatOut.format(d);
        } catch (ParseException e) { // Parse Exception -> Just return the raw string
            fin = dateEntered;
        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return EmptyString

        }
        // Return the formatted string
        return fin;
    }

    /**
     * Falls back to the current time when the date is missing or unparseable, so callers cannot
     * tell a bad value from a call made now.
     */
    public Date getCallDate() {
        SimpleDateFormat dateFormatIn;
        Date date;
        try {
            dateFormatIn = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            date = dateFormatIn.parse(dateEntered);
        } catch (ParseException pe) {
            date = new Date();
        } catch (NullPointerException npe) {
            date = new Date();
        }
        return date;
    }

    /**
     * Interprets dateEntered as UTC and formats it in New York time, which follows daylight saving
     * as getCallTimeHHMMString does. It returns "00:00:00" when the input is null or has no time
     * part.
     */
    public String getCallTimeString() {
        String fin = "00:00:00";
        SimpleDateFormat dateFormatIn;
        SimpleDateFormat dateFormatOut;
        try {
            dateFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormatIn.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date d = dateFormatIn.parse(dateEntered);

            // Eastern time
            TimeZone tz = TimeZone.getTimeZone("America/New_York");
            dateFormatOut = new SimpleDateFormat("HH:mm:ss", Locale.US);
            dateFormatOut.setTimeZone(tz);
            fin = dateFormatOut.format(d);

        } catch (ParseException pe) { // Parse Exception ->  return "00:00:00"

        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return "00:00:00"

        }
        return fin;
    }

    /**
     * Method to get the time at which call was made,
     * as a string of the form HH:MM <AM/PM> followed by the EST/EDT suffix
     *
     * @return Time of call scheduling
     */
    public String getCallTimeHHMMString() {
        // Without this default, a parse failure would make the result "00:00 " followed by an
        // empty suffix.
        String fin = "00:00", suffix = "";
        SimpleDateFormat dateFormatIn;
        SimpleDateFormat dateFormatOut;
        Date d = new Date();
        boolean inDaylightTime;

        try {
            dateFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateFormatIn.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The input is read as UTC, so "2020-07-01 16:30:00" becomes 12:30 PM in New York.
            d = dateFormatIn.parse(dateEntered);

            // Eastern time
            TimeZone tz = TimeZone.getTimeZone("America/New_York");
            // The suffix follows daylight saving in America/New_York on the call date itself, not
            // on the current date.
            if (tz.inDaylightTime(d)) {
                inDaylightTime = true;
            } else {
                inDaylightTime = false;
            }
            suffix = inDaylightTime ? " EDT" : " EST";
            // hh is the 12-hour field, so an afternoon time shows as "12:30 PM" or "04:30 PM".
            dateFormatOut = new SimpleDateFormat("hh:mm aaa", Locale.US);
            dateFormatOut.setTimeZone(tz);

            fin = dateFormatOut.format(d);

        } catch (ParseException pe) { // Parse Exception ->  return old 00:00
        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return old 00:00

        }
        // Two spaces end up before the zone, for example "12:30 PM  EDT", because the suffix
        // already starts with a space.
        return fin + " " + suffix;
    }

    /**
     * Get the ending time of this call
     *
     * @return Time of final call
     */
    public String getCallEndedTiming() {
        // The fallback when the start string cannot be parsed.
        String endingTiming = "00:00 am";
        String startingTimeStr = getCallTimeHHMMString();
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm aaa", Locale.US);
        try {
            // The pattern has no zone field; SimpleDateFormat's lenient parse stops after the
            // AM/PM marker, so the trailing zone text is ignored.
            Date d = formatter.parse(startingTimeStr);
            Calendar calendar = Calendar.getInstance();
            // The parsed Date sits on the epoch day in the device's zone, so only the time of day
            // matters.
            calendar.setTime(d);

            // Total minutes already include the hours
            int minutes = getCallDurationMinutes();

            // Example: a start of "10:50 AM" plus 75 minutes gives "12:05 PM"; the date can roll
            // over without showing.
            calendar.add(Calendar.MINUTE, minutes);
            endingTiming = formatter.format(calendar.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endingTiming;
    }

    public int getCallDurationHours() {
        int dur = 0;
        try {
            dur = Integer.parseInt(durationHours);
        } catch (NumberFormatException nfe) { // Parse Exception ->  return 0

        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return 0

        }
        return dur;
    }

    /**
     * Folds the hours into the minutes, for example 1 h 15 min gives 75. Returns 0 if either field
     * is null or not an integer.
     */
    public int getCallDurationMinutes() {
        int dur = 0;
        try {
            dur = Integer.parseInt(durationMinutes) + Integer.parseInt(durationHours) * 60;
        } catch (NumberFormatException nfe) { // Parse Exception ->  return 0

        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return 0

        }
        return dur;
    }

    public int getCallDurationSeconds() {
        int dur = 0;
        try {
            dur = Integer.parseInt(durationSeconds);
        } catch (NumberFormatException nfe) { // Parse Exception ->  return 0

        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return 0

        }
        return dur;
    }    @SerializedName("status")
    @Expose
    public String status;

    public String getLanguage() {
        return language;
    }    @SerializedName("duration_seconds")
    @Expose
    public String durationSeconds;

    public Double getRatePerMinute() {
        // Falls back to 1.5 when callRatePerminC is empty, null or not numeric; the default is an
        // empty string, so the fallback applies when the key is absent.
        Double rate = 1.5;
        try {
            rate = Double.parseDouble(callRatePerminC);
        } catch (NumberFormatException nfe) {
        } catch (NullPointerException npe) {
        }
        return rate;
    }    @SerializedName("duration_minutes")
    @Expose
    public String durationMinutes;

    public Double getCallCharge() {
        // Parses the raw "rate" field as the charge, giving 0.0 when it is missing or non-numeric.
        Double fin = 0.00;
        try {
            fin = Double.parseDouble(rate);
        } catch (NumberFormatException nfe) {
        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return 0.0

        }
        return fin;
    }    @SerializedName("duration_hours")
    @Expose
    public String durationHours;

    /**
     * Only the exact string "1" counts as a third-party call; null and any other value give false.
     */
    public Boolean isThirdPartyCall() {
        Boolean isThirdPartyCall = false;
        if (thirdPartyCall != null) {
            if (thirdPartyCall.equals("1")) {
                isThirdPartyCall = true;
            }
        }
        return isThirdPartyCall;
    }    @SerializedName("rate")
    @Expose
    public String rate;

    /**
     * Third-party minutes, with hours folded in; returns 0 if either part fails to parse.
     */
    public int getThirdPartyCallDurationMinutes() {
        int dur = 0;

        try {
            dur = Integer.parseInt(thirdPartyDurationMinutes) + Integer.parseInt(thirdPartyDurationHours) * 60;
        } catch (NumberFormatException nfe) { // Parse Exception ->  return 0

        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return 0

        }
        return dur;
    }    @SerializedName("interpreter_number")
    @Expose
    public String interpreterNumber;

    public int getThirdPartyCallDurationSeconds() {
        int dur = 0;
        try {
            dur = Integer.parseInt(thirdPartyDurationSeconds);
        } catch (NumberFormatException nfe) { // Parse Exception ->  return 0

        } catch (NullPointerException npe) { // NullPointerExceptions (any of param is null) -> Return 0

        }
        return dur;
    }     @SerializedName("client_no")
    @Expose
    public String clientNo;

    public Double getThirdPartyRatePerMinute() {
        // Falls back to 0.25 when the third-party rate is empty, null or non-numeric.
        Double rate = 0.25;
        try {
            rate = Double.parseDouble(thirdpartyCallRatePerminC);
        } catch (NumberFormatException nfe) {
        } catch (NullPointerException npe) {
        }
        return rate;
    }     @SerializedName("language")
    @Expose
    public String language;    @SerializedName("assigned_user_id")
    @Expose
    public String assignedUserId;    @SerializedName("third_party_call")
    @Expose
    public String thirdPartyCall;
    @SerializedName("calluuid")
    @Expose
    public String calluuid;
    @SerializedName("date_entered")
    @Expose
    public String dateEntered;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("third_party_number")
    @Expose
    public String thirdPartyNumber;
    @SerializedName("opi_calls_contactscontacts_ida")
    @Expose
    public String opiCallsContactscontactsIda;
    @SerializedName("opi_calls_contactsopi_calls_idb")
    @Expose
    public String opiCallsContactsopiCallsIdb;
    @SerializedName("call_type")
    @Expose
    public String callType;
    @SerializedName("third_party_duration_hours")
    @Expose
    public String thirdPartyDurationHours;
    @SerializedName("third_party_duration_minutes")
    @Expose
    public String thirdPartyDurationMinutes;
    @SerializedName("third_party_duration_seconds")
    @Expose
    public String thirdPartyDurationSeconds;
}
