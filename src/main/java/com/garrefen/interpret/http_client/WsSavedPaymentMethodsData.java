/*
 * Holds one saved payment method as sent by the service and derives its payment type and a short
 * display title from the type string.
 */
package com.garrefen.interpret.http_client;

import com.garrefen.interpret.data_types.DIPaymentType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WsSavedPaymentMethodsData
{
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("cardType")
    @Expose
    public String cardType;
    @SerializedName("imageUrl")
    @Expose
    public String imageUrl;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("maskedNumber")
    @Expose
    public String maskedNumber;
    @SerializedName("expirationDate")
    @Expose
    public String expirationDate;

    /**
     * Has no Gson annotations and starts false.
     */
    public boolean isPaymentMethodAlreadyAdded = false;

    public DIPaymentType getPaymentType()
    {
        // Any type other than exactly "paypal" maps to CARD; a null type throws
        // NullPointerException here and in getTitle.
        if(type.equals("paypal"))
        {
            return DIPaymentType.PAYPAL;
        }
        else
        {
            return DIPaymentType.CARD; // may be card
        }
    }

    public String getTitle()
    {
        if(type.equals("paypal"))
        {
            return email;
        }
        else
        {
            if(maskedNumber.length() >= 5) {
                // Keeps the last five characters, e.g. "**1234" gives "*1234"; shorter values are
                // returned whole, and a null maskedNumber throws.
                return maskedNumber.substring(maskedNumber.length() - 5);
            } else {
                return maskedNumber;
            }
        }
    }
}
