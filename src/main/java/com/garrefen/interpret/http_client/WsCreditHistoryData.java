/*
 * Maps one credit-history entry from JSON and converts its date and amount strings into a Date, a
 * display string or a Double.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WsCreditHistoryData
{
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("transaction_status_c")
    @Expose
    public String order_status;
    @SerializedName("date_entered")
    @Expose
    public String dateEntered;
    @SerializedName("recharge_type_c")
    @Expose
    public String recharge_type_c;
    @SerializedName("braintree_transaction_id")
    @Expose
    public String braintreeTransactionId;
    @SerializedName("amount")
    @Expose
    public String amount;

    public String getOrderReference()
    {
        return braintreeTransactionId;
    }

    public String gettransctionAction()
    {
        return order_status;
    }

    public Date getOrderDate()
    {
        Date orderDate;
        try
        {
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Only the leading yyyy-MM-dd is read, in the device default time zone; unparseable
            // text falls back to the current moment, while a null dateEntered is not caught and
            // throws.
            orderDate = inputDateFormat.parse(dateEntered);
        }
        catch (ParseException e)
        {
            orderDate = new Date();
        }
        return orderDate;
    }

    public String getOrderDateString()
    {
        String orderDate;
        try
        {
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.US);
            // Rewrites "yyyy-MM-dd" input in the "dd MMM yyyy" form; on ParseException the raw
            // string is returned as is.
            orderDate = outputDateFormat.format(inputDateFormat.parse(dateEntered));
        }
        catch (ParseException e)
        {
            orderDate = dateEntered;
        }
        return orderDate;
    }

    public Double getOrderAmount()
    {
        Double amountVal;
        try
        {
            // Non-numeric text gives 0.0; only NumberFormatException is caught, so a null amount
            // throws NullPointerException from Double.parseDouble.
            amountVal = Double.parseDouble(amount);
        }
        catch (NumberFormatException e)
        {
            amountVal = 0.0;
        }
        return amountVal;
    }
}
