/*
 * Holds the user profile returned at login, decoded by Gson, together with nested config,
 * per-language call rates and balance and auto-recharge settings. Most values stay strings exactly
 * as sent. The primitive fields read as 0 or false when their key is absent. The initialised
 * string fields keep "" because Gson runs the implicit no-argument constructor before filling
 * fields. The last two fields carry no Gson annotations, so whether JSON sets them depends on how
 * the Gson instance is configured.
 */
package com.garrefen.interpret.http_client;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WsLoginUserData
{
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("fname")
    @Expose
    public String fname;
    @SerializedName("lname")
    @Expose
    public String lname;
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("user_type")
    @Expose
    public String userType;
    @SerializedName("vault")
    @Expose
    public String vault;
    @SerializedName("auto_recharge")
    @Expose
    public String autoRecharge;
    @SerializedName("bernie")
    @Expose
    public String bernie;
    @SerializedName("login_type")
    @Expose
    public String loginType;
    @SerializedName("google_token_id")
    @Expose
    public String googleTokenId;
    @SerializedName("account")
    @Expose
    public String account;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("photo")
    @Expose
    public String photo;
    @SerializedName("social_pic_url")
    @Expose
    public String socialPicUrl;
    @SerializedName("primary_address_street")
    @Expose
    public String primaryAddressStreet;
    @SerializedName("alt_address_street")
    @Expose
    public String altAddressStreet;
    @SerializedName("primary_address_city")
    @Expose
    public String primaryAddressCity;
    @SerializedName("primary_address_state")
    @Expose
    public String primaryAddressState;
    @SerializedName("primary_address_postalcode")
    @Expose
    public String primaryAddressPostalcode;
    @SerializedName("primary_address_country")
    @Expose
    public String primaryAddressCountry;
    @SerializedName("phone_mobile")
    @Expose
    public String phoneMobile;
    @SerializedName("phone_other")
    @Expose
    public String phoneOther;
    /**
     * Primitive int and long cannot be null, so a missing key reads as 0 and cannot be told apart
     * from a real zero.
     */
    @SerializedName("successful_call_count")
    @Expose
    public int successfulCallCount;
    @SerializedName("milli_time_last_call_ended")
    @Expose
    public long milliTimeLastCallEnded;
    @SerializedName("photo_path_c")
    @Expose
    public String photoPathC;
    @SerializedName("cstm_account_id_c")
    @Expose
    public String cstmAccountIdC;
    @SerializedName("passcode_c")
    @Expose
    public String passcodeC;
    @SerializedName("sip_uri_c")
    @Expose
    public String sipUriC;
    @SerializedName("sip_username_c")
    @Expose
    public String sipUsernameC;
    @SerializedName("sip_password_c")
    @Expose
    public String sipPasswordC;
    @SerializedName("last_call_made")
    @Expose
    public String lastCallMade;
    @SerializedName("last_order_made")
    @Expose
    public String lastOrderMade;
    @SerializedName("company_name_c")
    @Expose
    public String companyNameC;
    @SerializedName("facebook_id")
    @Expose
    public String facebookId;
    @SerializedName("is_verified")
    @Expose
    public String isVerified;
    @SerializedName("task_sid_of_last_call")
    @Expose
    public String taskSidOfLastCall;
    @SerializedName("opi_rate_c")
    @Expose
    public String opiRateC;
    @SerializedName("opi_third_party_rate_c")
    @Expose
    public String opiThirdPartyRateC;
    @SerializedName("client_steps")
    @Expose
    public String clientSteps;
    /**
     * A primitive boolean, so an absent key leaves this false rather than null.
     */
    @SerializedName("di_enterprise_account_c")
    @Expose
    public boolean di_enterprise_account_c;

    @SerializedName("config")
    @Expose
    public WsConfigData config;
    /**
     * Like the two auto-recharge fields below, this reads as "" when its key is missing, though an
     * explicit JSON null still overwrites it with null.
     */
    @SerializedName("balance")
    @Expose
    public String balance = "";
    @SerializedName("language_call_rate")
    @Expose
    public List<WsLanguageCallRate> languageCallRate = null;
    @SerializedName("auto_recharge_amount")
    @Expose
    public String autoRechargeAmount = "";
    @SerializedName("auto_recharge_trigger_bal")
    @Expose
    public String autoRechargeTriggerBal = "";

    // locally used
    @SerializedName("asked_for_review_count")
    @Expose
    public int askedForReviewCount;

    public String videoRoomId;

    public int guestLimit;
}
