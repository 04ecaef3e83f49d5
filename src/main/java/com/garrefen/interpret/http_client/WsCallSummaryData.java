package com.garrefen.interpret.http_client;

import com.garrefen.interpret.utility_classes.DIUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WsCallSummaryData implements Serializable {

    @SerializedName("call_detail")
    @Expose
    public WsCallSummaryData_CallDetail callDetail;
    @SerializedName("dayinterpreting_balance_c")
    @Expose
    public String dayinterpretingBalanceC;

    /**
     * Returns "$?" when no balance was sent. A non-numeric balance throws NumberFormatException
     * instead of falling back.
     */
    public String getCreditsRemainingString() {
        if (dayinterpretingBalanceC != null) {
            Double balanceDouble = Double.parseDouble(dayinterpretingBalanceC);
            return DIUtils.roundedCurrencyString(balanceDouble, 2);
        } else return "$?";
    }

    /**
     * Return true if the balance and all the important fields in callDetail are non-null
     *
     * @return True if all required fields are present
     * False otherwise
     */
    public boolean isValid() {
        // Returns false when callDetail itself is null, since it is checked before
        // its fields are read.
        return (dayinterpretingBalanceC != null) &&
                (callDetail != null) &&
                (callDetail.startDateTime != null) &&
                (callDetail.startDateTime != null) &&
                (callDetail.durationSeconds != null) &&
                (callDetail.durationMinutes != null) &&
                (callDetail.durationHours != null) &&
                (callDetail.callRatePerminC != null);
    }



}
