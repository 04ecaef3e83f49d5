/*
 * Declares the app's backend HTTP endpoints as a Retrofit service interface. Each method maps to
 * one request, and Retrofit generates the code that builds that request and parses the reply into
 * the named response type. Endpoint paths are kept as constants so several methods can share one
 * path. That lets the call-history, credit-history and auto-recharge variants differ only in which
 * form fields they send. Each method returns an unexecuted Call, so nothing is sent until the
 * caller runs execute or enqueue on it, and a Call can run only once unless it is cloned.
 */
package com.garrefen.interpret.http_client;

import java.util.HashMap;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface DIServiceInterface {

    /**
     * Absolute URL; because TWILIO_TOKEN_URL is built from it, doTwilioAccessToken posts here and
     * the service's Retrofit base URL is ignored for that request.
     */
    public static final String TWILIO_BASE_URL = "https://voice-portal.example/mobileapp";
    public static final String TWILIO_TOKEN_URL = TWILIO_BASE_URL + "/getTwilioToken";

    /**
     * Paths without a leading slash resolve relative to the Retrofit base URL, which Retrofit
     * requires to end in a slash; with a base ending in /api/, login becomes /api/login.
     */
    public static final String WEBSERVICE_SERVICE_QUALITY_FEEDBACK = "feedback";
    /**
     * The leading slash makes this path resolve from the host root and drop any path in the base
     * URL: with a base ending in /api/, the request goes to /assets/config/appversion.json, not
     * under /api/.
     */
    public static final String WEBSERVICE_APP_VERSION_ENDPOINT = "/assets/config/appversion.json";
    public static final String WEBSERVICE_LOGIN_ENDPOINT = "login";
    public static final String WEBSERVICE_SIGNUP_ENDPOINT = "register";
    public static final String WEBSERVICE_RECOVER_PASSWORD_ENDPOINT = "forgotpassword";
    public static final String WEBSERVICE_CHANGE_ACCOUNT = "enterpriseAccountRequest";
    public static final String WEBSERVICE_RESEND_VERIFICATION_EMAIL_ENDPOINT = "re_send_verify";
    public static final String WEBSERVICE_SAVE_CARD_PAYMENT_METHOD = "saveCreditCardMethod";
    public static final String WEBSERVICE_SAVE_PAYPAL_PAYMENT_METHOD = "savePaypalMethod";
    public static final String WEBSERVICE_CREDITS_HISTORY_ENDPOINT = "getUserPaymentHistoryNew";
    public static final String WEBSERVICE_CALL_HISORY_ENDPOINT = "getUserCallHistoryNew";
    public static final String WEBSERVICE_CUSTOMER_SUPPORT = "customer_support";
    public static final String WEBSERVICE_FAQ = "faq";
    public static final String WEBSERVICE_BT_CLIENT_TOKEN_ENDPOINT = "generateToken";
    public static final String WEBSERVICE_BT_PAYMENT_NONCE_ENDPOINT = "addCreditByUser";
    public static final String WEBSERVICE_SOCIAL_LOGIN_ENDPOINT = "social_login_registration";
    public static final String WEBSERVICE_UPDATE_PROFILE = "updateProfile";
    public static final String WEBSERVICE_AVAILABLE_LANGUAGES_ENDPOINT = "getAvailableLanguages";
    public static final String WEBSERVICE_FREQUENTLY_USED_LANGUAGES_ENDPOINT = "getLanguageList";
    public static final String WEBSERVICE_SAVED_PAYMENT_METHODS = "payments_methods";
    public static final String WEBSERVICE_PAY_USING_EXISTING_METHOD = "paywithexisiting";
    public static final String WEBSERVICE_REMOVE_PAYMENT_METHOD = "payment_delete";
    public static final String WEBSERVICE_CALL_DETAILS_ENDPOINT = "getCallDetailByTaskSid";
    public static final String WEBSERVICE_CALL_QUALITY_FEEDBACK = "callQualityFeedback";
    public static final String WEBSERVICE_TWILLO_ACCESSTOKEN_VIDEOROME = "initiateVideoCall";
    public static final String WEBSERVICE_UPDATE_PASSWORD = "reset_password";
    public static final String WEBSERVICE_UPDATE_PASSCODE_ENDPOINT = "updatePasscode";
    public static final String WEBSERVICE_GET_AUTO_RECHARGE = "getAutoRechargeOption";
    public static final String WEBSERVICE_CHANGE_AUTO_RECHARGE_OPTION = "changeAutoRechargeOption";


    /**
     * Takes no arguments, so this POST carries no form fields.
     */
    @POST(WEBSERVICE_AVAILABLE_LANGUAGES_ENDPOINT)
    Call<WsBasicResponse> doFetchLanguages();

    @POST(WEBSERVICE_FREQUENTLY_USED_LANGUAGES_ENDPOINT)
    Call<WsFrequentlyUsedLanguagesResponse> doFetchFrequentlyUsedLanguages();

    /**
     * A GET of a JSON file; see the path constant above for how its URL resolves.
     */
    @GET(WEBSERVICE_APP_VERSION_ENDPOINT)
    Call<WsAppVersionResponse> doFetchAppVersion();

    @FormUrlEncoded
    @POST(WEBSERVICE_LOGIN_ENDPOINT)
    Call<WsBasicResponse> doLogin(@Field("username") String username, @Field("password") String password);

    /**
     * The language array is sent as one required_languages_c[] pair per element, in array order;
     * for {"en","fr"} the body has the name twice, once with en and once with fr, with the
     * brackets percent-encoded.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_SIGNUP_ENDPOINT)
    Call<WsBasicResponse> doSignup(
            @Field("email") String email,
            @Field("username") String username,
            @Field("fname") String firstName,
            @Field("lname") String lastName,
            @Field("company") String company,
            @Field("phone_mobile") String phoneMobile,
            @Field("required_languages_c[]") String[] requiredLanguagesArray,
            @Field("password") String password,
            @Field("country_name") String countryName,
            @Field("country_code") String countryCode
            );

    /**
     * Passing null for fbid or googleid leaves that field out, since null fields are omitted from
     * the form body.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_SOCIAL_LOGIN_ENDPOINT)
    Call<WsBasicResponse> doSocialLogin(
            @Field("email") String email,
            @Field("name") String name,
            @Field("fbid") String facebookId,
            @Field("googleid") String googleId,
            @Field("device_type_c") String deviceType
            );

    /**
     * Multipart: each argument is a prebuilt MultipartBody.Part carrying its own name and body, so
     * the part names come from how the caller builds the parts, not from this signature; a null
     * part is left out of the request.
     */
    @Multipart
    @POST(WEBSERVICE_UPDATE_PROFILE)
    Call<WsBasicResponse> doUpdateProfile(
            @Part MultipartBody.Part accept,
            @Part MultipartBody.Part imagePart,
            @Part MultipartBody.Part userId,
            @Part MultipartBody.Part fName,
            @Part MultipartBody.Part lName,
            @Part MultipartBody.Part company,
            @Part MultipartBody.Part company_id,
            @Part MultipartBody.Part selected_country__c,
            @Part MultipartBody.Part selected_company__c,
            @Part MultipartBody.Part phone_mobile,
            @Part MultipartBody.Part language_id,
            @Part MultipartBody.Part top_frequest_languages_name
            );


    @FormUrlEncoded
    @POST(WEBSERVICE_RECOVER_PASSWORD_ENDPOINT)
    Call<WsBasicResponse> doRecoverPassword(@Field("email") String email);

    @FormUrlEncoded
    @POST(WEBSERVICE_RESEND_VERIFICATION_EMAIL_ENDPOINT)
    Call<WsBasicResponse> doResendVerificationEmail(@Field("email") String email);

    /**
     * Paging comes from page_no and per_page; doFetchCallHistory("42", 1, 20) sends user_id=42,
     * page_no=1 and per_page=20. The next three methods post to the same path and only add date or
     * map fields.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CALL_HISORY_ENDPOINT)
    Call<WsCallHistoryResponse> doFetchCallHistory(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage);

    @FormUrlEncoded
    @POST(WEBSERVICE_CALL_HISORY_ENDPOINT)
    Call<WsCallHistoryResponse> doFetchCallHistoryStart(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("start_date") String startDate);

    /**
     * Each map entry is added as its own form field beside the three fixed ones; Retrofit throws
     * IllegalArgumentException for a null map, key or value when the request is built.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CALL_HISORY_ENDPOINT)
    Call<WsCallHistoryResponse> doFetchCallHistoryFilterd(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @FieldMap HashMap<String, String> extraParameters);

    @FormUrlEncoded
    @POST(WEBSERVICE_CALL_HISORY_ENDPOINT)
    Call<WsCallHistoryResponse> doFetchCallHistoryStartEnd(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("start_date") String startDate, @Field("end_date") String endDate);

    /**
     * The credit-history methods all post to one path and differ only in whether start_date,
     * end_date and recharge_types[0] or [1] are included, so picking a method picks the filter.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistory(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage);

    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryStart(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("start_date") String startDate);

    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryStartEnd(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("start_date") String startDate, @Field("end_date") String endDate);

    /**
     * Sends its type string as recharge_types[0], with the same field layout as
     * doFetchCreditHistoryCreditFilter below; which type value goes in is up to the caller.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryAutoRechargeFilter(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("start_date") String startDate, @Field("end_date") String endDate, @Field("recharge_types[0]") String charge_type1);

    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryCreditFilter(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("start_date") String startDate, @Field("end_date") String endDate, @Field("recharge_types[0]") String charge_type2);


    /**
     * The two types are sent under the distinct indexed names recharge_types[0] and
     * recharge_types[1], along with both dates.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryBothFilter(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("start_date") String startDate, @Field("end_date") String endDate, @Field("recharge_types[0]") String charge_type1,@Field("recharge_types[1]") String charge_type2);

    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryCreditWithoutDate(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage,@Field("recharge_types[0]") String charge_type1,@Field("recharge_types[1]") String charge_type2);

    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryCreditFilterNoDate(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("recharge_types[0]") String charge_type1);

    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryCreditFilterSingleDate(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage, @Field("start_date") String startDate, @Field("recharge_types[0]") String charge_type1);

    @FormUrlEncoded
    @POST(WEBSERVICE_CREDITS_HISTORY_ENDPOINT)
    Call<WsCreditHistoryResponse> doFetchCreditHistoryCreditWithStartDate(@Field("user_id") String userId, @Field("page_no") Integer pageNo, @Field("per_page") Integer perPage,@Field("start_date") String startDate, @Field("recharge_types[0]") String charge_type1,@Field("recharge_types[1]") String charge_type2);


    /**
     * The taskId argument is sent under the field name task_sid.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CALL_DETAILS_ENDPOINT)
    Call<WsBasicResponse> doFetchCallSummary(@Field("task_sid") String taskId, @Field("user_id") String userId, @Field("call_type") String callType);

    @FormUrlEncoded
    @POST(WEBSERVICE_SAVED_PAYMENT_METHODS)
    Call<WsSavedPaymentMethodsResponse> doFetchPaymentMethods(@Field("user_id") String userId);

    @POST(WEBSERVICE_BT_CLIENT_TOKEN_ENDPOINT)
    Call<WsBraintreeClientToken> doBraintreeAccessToken();

    /**
     * Posts to initiateVideoCall under the base URL, unlike doTwilioAccessToken, which targets an
     * absolute URL.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_TWILLO_ACCESSTOKEN_VIDEOROME)
    Call<WsTwilioAccessTokenVideoRomInfo> getTwilioAccessToken(@Field("action") String action,@Field("deviceId") String deviceId,@Field("callMode") String callMode, @Field("language") String language,@Field("clientId") String clientId);

    @FormUrlEncoded
    @POST(TWILIO_TOKEN_URL)
    Call<WsTwilioAccessToken> doTwilioAccessToken(@Field("clientname") String clientName,@Field("mobiletype") String mobiletype);

    /**
     * amount is sent as its toString value, so 25.0 goes out as amount=25.0, and a null amount
     * leaves the field out.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_BT_PAYMENT_NONCE_ENDPOINT)
    Call<WsBasicResponse> doProcessNewPayment(@Field("user_id") String userId, @Field("amount") Double amount, @Field("payment_method_nonce") String paymentNonce);

    @FormUrlEncoded
    @POST(WEBSERVICE_SAVE_CARD_PAYMENT_METHOD)
    Call<WsBasicResponse> doSaveCreditCard(@Field("ccno") String ccNo, @Field("expMo") String expMonth, @Field("expYr") String expYear, @Field("ccvv") String CCVV, @Field("user_id") String userId);

    /**
     * Charges a saved method identified by customer_token rather than a new payment nonce.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_PAY_USING_EXISTING_METHOD)
    Call<WsBasicResponse> doProcessExistingPayment(@Field("user_id") String userId, @Field("amount") Double amount, @Field("customer_token") String customerToken);

    @FormUrlEncoded
    @POST(WEBSERVICE_SAVE_PAYPAL_PAYMENT_METHOD)
    Call<WsSavePaymentMethodResponse> doSavePaypal(@Field("nonce") String nonce, @Field("user_id") String userId);

    @FormUrlEncoded
    @POST(WEBSERVICE_CUSTOMER_SUPPORT)
    Call<WsBasicResponse> doCustomerSupportQuery(@Field("fname") String fName, @Field("lname") String lName, @Field("email") String email, @Field("subject") String subject, @Field("questions") String questions);

    @FormUrlEncoded
    @POST(WEBSERVICE_FAQ)
    Call<WsFaqResponse> doGetFaq(@Field("user_id") String userID);

    /**
     * The argument named nonce is sent as customer_token, the same token field that
     * doProcessExistingPayment uses.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_REMOVE_PAYMENT_METHOD)
    Call<WsBasicResponse> doRemoveExistingPaymentMethod(@Field("customer_token") String nonce, @Field("type") String type);

    @FormUrlEncoded
    @POST(WEBSERVICE_UPDATE_PASSWORD)
    Call<WsBasicResponse> doUpdatePassword(@Field("user_id") String userId,@Field("password") String password, @Field("confirm_password") String confirmPassword);

    /**
     * The user id goes out under the field name id here, not user_id.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_UPDATE_PASSCODE_ENDPOINT)
    Call<WsBasicResponse> doUpdatePasscode(@Field("id") String userId,@Field("passcode") String passcode);

    /**
     * contact_id carries the user id; extraParameters adds further fields and must not hold null
     * keys or values.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CHANGE_ACCOUNT)
    Call<WsBasicResponse> doUpgradeAccount(
            @Field("contact_id") String userId,
            @Field("company") String company,
            @Field("notes") String notes,
            @Field("monthly_call_volume") String monthlyCallVolume,
            @FieldMap HashMap<String, String> extraParameters
    );

    /**
     * Every field comes from the map, so an empty map posts an empty form body.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_SERVICE_QUALITY_FEEDBACK)
    Call<WsBasicResponse> doPostFeedbackFull(
            @FieldMap HashMap<String, String> extraParameters
    );

    @FormUrlEncoded
    @POST(WEBSERVICE_GET_AUTO_RECHARGE)
    Call<WsAutoRechargeMethodsResponse> doFetchAutoRechargeMethods(@Field("user_id") String userId);


    /**
     * Four auto-recharge methods share this path. Each adds fields to the previous one's set
     * (card_token, then cvv), and the last one sends new card details instead of a token.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CHANGE_AUTO_RECHARGE_OPTION)
    Call<WsBasicResponse> doAutoRechargeEnableDisable(@Field("contact_id") String userId, @Field("auto_recharge_option") String stuts, @Field("balance_fall_below") String amnt,
                                                      @Field("recharge_amount") String add_amnt);

    @FormUrlEncoded
    @POST(WEBSERVICE_CHANGE_AUTO_RECHARGE_OPTION)
    Call<WsBasicResponse> doAutoRechargeEnableDisableWithExistingCard(@Field("contact_id") String userId, @Field("auto_recharge_option") String stuts, @Field("balance_fall_below") String amnt,
                                                      @Field("recharge_amount") String add_amnt, @Field("card_token") String card_token);

    @FormUrlEncoded
    @POST(WEBSERVICE_CHANGE_AUTO_RECHARGE_OPTION)
    Call<WsBasicResponse> doAutoRechargeEnableDisableWithExistingCardAndCvv(@Field("contact_id") String userId, @Field("auto_recharge_option") String stuts, @Field("balance_fall_below") String amnt,
                                                      @Field("recharge_amount") String add_amnt, @Field("card_token") String card_token, @Field("cvv") String cvv);

    /**
     * Arguments map by annotation, not by parameter name: card_token is sent as card_no, carid as
     * exp_year and cartype as exp_month.
     */
    @FormUrlEncoded
    @POST(WEBSERVICE_CHANGE_AUTO_RECHARGE_OPTION)
    Call<WsBasicResponse> doAutoRechargeEnableDisableWithNewCard(@Field("contact_id") String userId, @Field("auto_recharge_option") String stuts, @Field("balance_fall_below") String amnt,
                                                      @Field("recharge_amount") String add_amnt, @Field("card_no") String card_token, @Field("exp_year") String carid, @Field("exp_month") String cartype, @Field("cvv") String cvv);
}
