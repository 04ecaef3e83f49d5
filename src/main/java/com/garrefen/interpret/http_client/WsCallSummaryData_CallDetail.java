/*
 * Holds one call record decoded by Gson from JSON, keeping each value as the raw string or object
 * the service sent, and adds helpers that turn those values into display text or numbers for a
 * call summary. The helpers treat bad input in two ways. The int and rate getters catch parse
 * failures and fall back to 0 or a default rate. The duration-string and currency-string helpers
 * guard only against null and let non-numeric text throw. Each helper reads the fields afresh, so
 * results follow whatever the fields hold at call time.
 */
package com.garrefen.interpret.http_client;

import com.garrefen.interpret.utility_classes.DIUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WsCallSummaryData_CallDetail implements Serializable
{
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("date_entered")
    @Expose
    public String dateEntered;
    @SerializedName("date_modified")
    @Expose
    public String dateModified;
    @SerializedName("modified_user_id")
    @Expose
    public String modifiedUserId;
    @SerializedName("created_by")
    @Expose
    public String createdBy;
    /**
     * Typed as Object, so Gson keeps whatever JSON value arrives here (string, number or nested
     * structure) without forcing a type.
     */
    @SerializedName("description")
    @Expose
    public Object description;
    @SerializedName("deleted")
    @Expose
    public String deleted;
    @SerializedName("assigned_user_id")
    @Expose
    public String assignedUserId;
    /**
     * Expected as a date and a time separated by whitespace; getDateString and getTimeString split
     * on that whitespace.
     */
    @SerializedName("start_date_time")
    @Expose
    public String startDateTime;
    @SerializedName("duration_hours")
    @Expose
    public String durationHours;
    @SerializedName("duration_minutes")
    @Expose
    public String durationMinutes;
    @SerializedName("duration_seconds")
    @Expose
    public String durationSeconds;
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("reference_number")
    @Expose
    public String referenceNumber;
    @SerializedName("third_party_call")
    @Expose
    public String thirdPartyCall;
    @SerializedName("third_party_number")
    @Expose
    public String thirdPartyNumber;
    @SerializedName("third_party_duration_hours")
    @Expose
    public String thirdPartyDurationHours;
    @SerializedName("third_party_duration_minutes")
    @Expose
    public String thirdPartyDurationMinutes;
    @SerializedName("third_party_duration_seconds")
    @Expose
    public String thirdPartyDurationSeconds;
    @SerializedName("language")
    @Expose
    public String language;
    @SerializedName("call_rate_permin_c")
    @Expose
    public String callRatePerminC;
    @SerializedName("currency_id")
    @Expose
    public String currencyId;
    @SerializedName("call_type")
    @Expose
    public String callType;
    @SerializedName("rate")
    @Expose
    public String rate;
    @SerializedName("rating_c")
    @Expose
    public Object ratingC;
    @SerializedName("client_no")
    @Expose
    public String clientNo;
    @SerializedName("interpreter_number")
    @Expose
    public String interpreterNumber;
    @SerializedName("thirdparty_call_rate_permin_c")
    @Expose
    public String thirdpartyCallRatePerminC;
    @SerializedName("calluuid")
    @Expose
    public String calluuid;
    @SerializedName("id_c")
    @Expose
    public String idC;
    @SerializedName("agent_declining_reason_c")
    @Expose
    public String agentDecliningReasonC;
    @SerializedName("interpreter_rating_c")
    @Expose
    public Object interpreterRatingC;
    @SerializedName("rating_comment_c")
    @Expose
    public String ratingCommentC;
    @SerializedName("opi_calls_contactscontacts_ida")
    @Expose
    public String opiCallsContactscontactsIda;
    @SerializedName("opi_calls_contactsopi_calls_idb")
    @Expose
    public String opiCallsContactsopiCallsIdb;
    @SerializedName("opi_type_c")
    @Expose
    public String opi_type_c;

    /**
     * Returns the date portion of the call as a string
     * @return date string
     */
    public String getDateString()
    {
        if (startDateTime == null || startDateTime.isEmpty()) return "?";
        // Takes the first whitespace-separated token, so "yyyy-MM-dd HH:mm:ss" yields the date
        // part; a value with leading whitespace yields an empty first token and so returns an
        // empty string.
        return startDateTime.split("\\s+")[0];
    }

    /**
     * Returns the time portion of the call as a string
     * @return time string
     */
    public String getTimeString()
    {
        if (startDateTime == null || startDateTime.isEmpty()) return "?";
        String timeStr = "?";
        String[] dateTime = startDateTime.split("\\s+");
        // A value with no time part, such as a bare date, keeps the "?" placeholder.
        if (dateTime.length > 1) timeStr = dateTime[1];
        return timeStr;
    }

    /**
     * Returns the duration of the call as a string
     * @return string "00h 00m 00s"
     */
    public String getCallDurationString()
    {
        // Only null is guarded; an empty or non-numeric part makes Integer.parseInt throw
        // NumberFormatException out of this method.
        if (durationHours == null || durationMinutes == null || durationSeconds == null) return "--h --m --s";

        int hours = Integer.parseInt(durationHours);
        int minutes = Integer.parseInt(durationMinutes);
        int seconds = Integer.parseInt(durationSeconds);

        // Pads each part to at least two digits, e.g. "1", "5", "9" give "01h 05m 09s"; 100 hours
        // or more print every digit.
        return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
    }

    /**
     * Returns the rate per minute of the call as a formatted string
     * @return formatted rate, or "$?" if unknown
     */
    public String getRatePerMinuteString()
    {
        if (callRatePerminC == null) return "$?";

        // Only null is checked, so a non-numeric rate throws NumberFormatException here.
        return DIUtils.roundedCurrencyString(Double.valueOf(callRatePerminC), 2);
    }

    /**
     * Creates an array of the third party numbers that were used during this call. Numbers are divided by commas.
     * @return list of third party numbers as strings
     */
    public ArrayList<String> getThirdPartyNumbers()
    {
        ArrayList<String> thirdPartyNumbers = new ArrayList<>();
        if (thirdPartyNumber == null || thirdPartyNumber.isEmpty()) return thirdPartyNumbers;

        // Splits on commas and strips all whitespace inside each entry, so "12 3, 45" becomes
        // ["123", "45"]; an empty entry between two commas stays as an empty string, while
        // trailing commas add nothing because String.split drops trailing empty strings.
        String[] numbers = thirdPartyNumber.split(",");
        for (int i = 0; i < numbers.length; ++i)
        {
            thirdPartyNumbers.add(numbers[i].replaceAll("\\s+",""));
        }
        return thirdPartyNumbers;
    }

    /**
     * Returns the duration of the third party portion of the call in minutes including any hours (rounded down)
     * @return duration of third party portion of call in minutes rounded down
     */
    public int getThirdPartyCallDurationMinutes()
    {
        int durationMinutes = 0;
        try
        {
            // Folds hours into minutes and ignores seconds, e.g. hours "1" and minutes "15" give
            // 75; if either part is null or not an integer, the whole result stays 0.
            durationMinutes = Integer.parseInt(thirdPartyDurationMinutes)
                    + (Integer.parseInt(thirdPartyDurationHours) * 60);	// add minutes in the hour
        }
        catch (NumberFormatException | NullPointerException e)
        {
            // do nothing- return 0
        }

        return durationMinutes;
    }

    /**
     * Returns the third party rate per minute for this call.
     * Returns a default value of 0.25 if the data cannot be parsed.
     * @return third party rate per minute
     */
    public Double getThirdPartyRatePerMinute()
    {
        // Returned whenever thirdpartyCallRatePerminC is null or not a number.
        Double ratePerMinute = 0.25; // default value
        try
        {
            ratePerMinute = Double.parseDouble(thirdpartyCallRatePerminC);
        }
        catch (NumberFormatException | NullPointerException e)
        {
            // do nothing
        }

        return ratePerMinute;
    }

    /**
     * Returns the duration of the third party portion of the call in seconds
     * @return duration of third party portion of call in seconds
     */
    public int getThirdPartyCallDurationSeconds()
    {
        int durationSeconds = 0;
        try
        {
            durationSeconds = Integer.parseInt(thirdPartyDurationSeconds);
        }
        catch(NumberFormatException | NullPointerException e)
        {
            // do nothing
        }

        return durationSeconds;
    }

    public String getOpi_type_c() {
        return opi_type_c;
    }

    public void setOpi_type_c(String opi_type_c) {
        this.opi_type_c = opi_type_c;
    }

    /**
     * Same format and same null-only guard as getCallDurationString, applied to the third-party
     * duration fields.
     */
    public String getThirdPartyCallDurationString()
    {
        if (thirdPartyDurationHours == null || thirdPartyDurationMinutes == null || thirdPartyDurationSeconds == null) return "--h --m --s";

        int hours = Integer.parseInt(thirdPartyDurationHours);
        int minutes = Integer.parseInt(thirdPartyDurationMinutes);
        int seconds = Integer.parseInt(thirdPartyDurationSeconds);

        return String.format("%02dh %02dm %02ds", hours, minutes, seconds);
    }

    public String getThirdPartyRatePerMinuteString()
    {
        if (thirdpartyCallRatePerminC == null) return "$?";

        return DIUtils.roundedCurrencyString(Double.valueOf(thirdpartyCallRatePerminC), 2);
    }

    /**
     * Formats the rate field as the amount charged; like the other currency helpers it guards only
     * against null.
     */
    public String getAmountChargedString()
    {
        if (rate == null) return "$?";
        return DIUtils.roundedCurrencyString(Double.valueOf(rate), 2);
    }

    public String getCallTimeHHMMString()
    {
        String timezone = "";
        String timeStr = "00:00";

        try
        {
            // Reads dateEntered as a UTC timestamp; a value lacking the time part fails with
            // ParseException, and a null value is caught as NullPointerException.
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            inputDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = inputDateFormat.parse(dateEntered);

            TimeZone tz = TimeZone.getTimeZone("America/New_York");
            SimpleDateFormat easternTime = new SimpleDateFormat("hh:mm aaa", Locale.US);
            easternTime.setTimeZone(tz);
            // The label follows whether that instant falls in New York daylight time, e.g. a UTC
            // 18:30:00 in July formats as "02:30 PM" with " EDT", and in January as "01:30 PM"
            // with " EST".
            timezone = tz.inDaylightTime(date) ? " EDT" : " EST";
            timeStr = easternTime.format(date);
        }
        catch (ParseException | NullPointerException e)
        {
            // do nothing
        }

        // timezone already starts with a space, so a success has two spaces before the label, e.g.
        // "02:30 PM  EDT", and a failure returns "00:00 " with a trailing space.
        return timeStr + " " + timezone;
    }

    public String getCallDateString()
    {

        String date = "";

        try
        {
            // Both formats use the device default time zone, so the calendar date is not shifted;
            // parsing stops after the date, so a full "yyyy-MM-dd HH:mm:ss" value is accepted and
            // its time ignored.
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US);
            date = outputDateFormat.format(inputDateFormat.parse(dateEntered));
        }
        catch (ParseException e)
        {
            // Unparseable text is returned as it came; a null dateEntered instead leaves the empty
            // string.
            date = dateEntered;
        }
        catch (NullPointerException e)
        {
            // do nothing
        }

        return date;
    }

    public int getCallDurationHours()
    {
        int hours = 0;
        try
        {
            hours = Integer.parseInt(durationHours);
        }
        catch(NumberFormatException | NullPointerException e)
        {
            // do nothing
        }
        return hours;
    }

    public int getCallDurationMinutes()
    {
        int minutes = 0;
        try
        {
            // Unlike getCallDurationHours, this total already includes the hours, e.g. 2 h 10 m
            // gives 130; a bad or null part in either field gives 0.
            minutes = Integer.parseInt(durationMinutes)
                    + (Integer.parseInt(durationHours) * 60);
        }
        catch (NumberFormatException | NullPointerException e)
        {
            // do nothing
        }
        return minutes;
    }

    public int getCallDurationSeconds()
    {
        int seconds = 0;
        try
        {
            seconds = Integer.parseInt(durationSeconds);
        }
        catch (NumberFormatException | NullPointerException e)
        {
            // do nothing
        }
        return seconds;
    }
}
