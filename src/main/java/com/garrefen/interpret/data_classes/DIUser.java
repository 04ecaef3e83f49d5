/*
 * Holds the signed-in user's account record for the whole app and keeps it in step with device
 * storage. A single instance, reached through get(), keeps a WsLoginUserData in memory. It is
 * filled either from JSON stored in a private preferences file (haveCachedUser) or from a login
 * response (extractUserFromWebserviceResponse), and each setter changes that object and then
 * rewrites the whole JSON. Getters return empty text, "Unknown", zero or false until a user is
 * loaded. The same instance also fetches the last call's summary through Retrofit after a delay
 * measured from when the call ended, runs Firebase Remote Config fetches, compares app version
 * parts, and keeps the last chosen language, the language filter and a payment choice in the
 * default preferences.
 */
package com.garrefen.interpret.data_classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_types.DILoginType;
import com.garrefen.interpret.data_types.DISocialUserInfo;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.LanguageFilter;
import com.garrefen.interpret.http_client.WsAppVersionResponse;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsCallSummaryData;
import com.garrefen.interpret.http_client.WsConfigData;
import com.garrefen.interpret.http_client.WsLanguageCallRate;
import com.garrefen.interpret.http_client.WsLoginUserData;
import com.garrefen.interpret.utility_classes.CircleTransform;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DIUser {

    private static final String TAG = "DIUser";

    /**
     * The user, app version and first-time keys live in the named private preferences file. The
     * language, filter-language and payment keys live in the app's default shared preferences, so
     * signOut never touches those three.
     */
    private static final String USER_DATA_KEY = "userData";
    private static final String APP_VERSION_JSON = "appVersionJSON";
    private static final String FIRST_TIME = "firstTime";
    private static final String LANGUAGE_DATA_KEY = "language";
    private static final String FILTER_LANGUAGE_DATA_KEY = "filterLanguage";
    private static final String PAYMENT_OPTION_AUTORECHARGE = "payment";



    /**
     * Lazily created by get(); never reset, so the same instance and its cached managers outlive
     * sign-out.
     */
    private static DIUser sUser;

    /**
     * Synchronized so two threads calling this at the same moment cannot create two instances. The
     * first call also builds the Handler field below, which binds to that thread's Looper, so the
     * first call must come from a thread that has one, normally the main thread.
     */
    public static synchronized DIUser get() { //only one user available during the app lifetime
        if (sUser == null) {
            sUser = new DIUser();
        }
        return sUser;
    }

    /**
     * Null until haveCachedUser finds stored JSON or a login response is taken in; each getter
     * checks it and returns a fallback while it is null.
     */
    private WsLoginUserData mUserData;

    /**
     * Holds the call type passed to the delayed summary request, so the Runnable can read it when
     * it fires.
     */
    private String callType;

    private DIUser() {
        mUserData = null;
    }

    public String getFirstName() {
        return mUserData != null ? mUserData.fname : "";
    }

    public String getLastName() {
        return mUserData != null ? mUserData.lname : "";
    }


    /**
     * With no user this gives "Unknown" rather than the empty text that getFirstName and
     * getLastName return.
     */
    public String getName() {
        return mUserData != null ? mUserData.fname + " " + mUserData.lname : "Unknown";
    }

    public String getEmail() {
        return mUserData != null ? mUserData.email : "Unknown";
    }

    /**
     * Reads the bernie field, which setPassword and extractUserFromWebserviceResponse fill with
     * the password text.
     */
    public String getPassword() {
        return mUserData != null ? mUserData.bernie : "";
    }

    /**
     * Like every setter here, this does nothing without a loaded user and otherwise writes the
     * whole record back to preferences at once.
     */
    public void setPassword(Context context, String password) {
        if (mUserData != null) {
            mUserData.bernie = password;
            saveUser(context, mUserData);
        }
    }

    public String getPhoneNumber() {
        return mUserData != null ? mUserData.phoneMobile : "";
    }

    public String getCompanyName() {
        return mUserData != null ? mUserData.companyNameC : "";
    }

    public String getAutoRecharge() {
        return mUserData != null ? mUserData.autoRecharge : "";

    }

    public String getAutoRechargeAmount() {
        return mUserData != null ? mUserData.autoRechargeAmount : "";

    }

    public String getAutoRechargeAmountTrigger() {
        return mUserData != null ? mUserData.autoRechargeTriggerBal : "";
    }

    /**
     * Builds a new empty WsConfigData on every call, used only when no user is loaded, so callers
     * never get null here from a missing user.
     */
    public WsConfigData getConfig() {
        WsConfigData configData = new WsConfigData();
        return mUserData !=null ? mUserData.config: configData;
    }

    public String getAddress1() {
        return mUserData != null ? mUserData.primaryAddressStreet : "";
    }

    public String getAddress2() {
        return mUserData != null ? mUserData.altAddressStreet : "";
    }

    public String getCity() {
        return mUserData != null ? mUserData.primaryAddressCity : "";
    }

    public String getState() {
        return mUserData != null ? mUserData.primaryAddressState : "";
    }

    public String getCountry() {
        return mUserData != null ? mUserData.primaryAddressCountry : "";
    }

    public String getZip() {
        return mUserData != null ? mUserData.primaryAddressPostalcode : "";
    }

    public String getUserId() {
        return mUserData != null ? mUserData.id : "Unknown";
    }

    public void setPasscode(Context context, String passcode) {
        if (mUserData != null) {
            mUserData.passcodeC = passcode;
            saveUser(context, mUserData);
        }
    }

    public String getPasscode() {
        return mUserData != null ? mUserData.passcodeC : "";
    }

    public String getClientId() {
        return mUserData != null ? mUserData.cstmAccountIdC : "";
    }

    public boolean getType() {
        return mUserData != null ? mUserData.di_enterprise_account_c : false;
    }

    @SuppressLint("DefaultLocale")
    public String getBalanceString() {
        // Fallback when there is no user or the stored balance does not parse as a number.
        String balance = "$0.00";

        if (mUserData != null) {
            try {
                Double bal = Double.parseDouble(mUserData.balance);
                // The pattern has no required integer digit, so values below one lose their
                // leading zero (0.5 formats as ".50"); the branches below put it back. Grouping
                // and decimal symbols follow the device locale.
                DecimalFormat df = new DecimalFormat("#,##,###.00");

                String payAmount = df.format(bal);
                balance = "$" + payAmount;
                // A zero balance formats as ".00", giving "$.00" here, which is replaced with
                // "$0.00".
                if (balance.equals("$.00")) {
                    balance = "$0.00";
                } else if (balance.contains("-")) {
                    balance = "$" + payAmount;
                } else if (bal < 1) {
                    if (payAmount.equals(".00")) {
                        balance = "$0.00";

                    } else {
                        balance = "$0" + payAmount;

                    }

                } else {
                    balance = "$" + payAmount;
                }

            } catch (NumberFormatException e) {
            }
        }

        return balance;
    }

    /**
     * Returns 0 when no user is loaded or the balance text does not parse.
     */
    public double getBalanceDouble() {
        double balance = 0;

        if (mUserData != null) {
            try {
               balance = Double.parseDouble(mUserData.balance);
            } catch (NumberFormatException e) {
            }
        }

        return balance;
    }

    public String getSipUsername() {
        return mUserData != null ? mUserData.sipUsernameC : "unknown";
    }

    public double getPerMinuteCharge_Call() {
        return mUserData != null ? Double.parseDouble(mUserData.opiRateC) : 0;
    }

    public double getPerMinuteCharge_ThirdParty() {
        return mUserData != null ? Double.parseDouble(mUserData.opiThirdPartyRateC) : 0;
    }

    /**
     * Stamping the last call time moves getLastCallDate forward, so shouldReloadCallHistory turns
     * true until the call history is updated again.
     */
    public void setLastCallDateToNow(Context context) {
        if (mUserData != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            mUserData.lastCallMade = sdf.format(date);
            saveUser(context, mUserData);
        }
    }

    /**
     * Likewise moves getLastOrderDate forward, so shouldReloadCreditsHistory turns true after an
     * order.
     */
    public void setLastOrderDateToNow(Context context) {
        if (mUserData != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            mUserData.lastOrderMade = sdf.format(date);
            saveUser(context, mUserData);
        }
    }

    public String getLoginUserType() {
        return mUserData != null ? mUserData.userType : "";
    }

    /**
     * NORMAL is the result whenever no user is loaded; otherwise the stored text is mapped by
     * DILoginType.fromString.
     */
    public DILoginType getLoginType() {
        DILoginType loginType = DILoginType.NORMAL;

        if (mUserData != null) {
            loginType = DILoginType.fromString(mUserData.loginType);
        }

        return loginType;
    }

    public String getFacebookID() {
        return mUserData != null ? mUserData.facebookId : "";
    }

    public String getGoogleID() {
        return mUserData != null ? mUserData.googleTokenId : "";
    }

    public String getProfilePicURL() {
        String url = "";
        if (mUserData != null) {
            url = getLoginType() == DILoginType.NORMAL ?
                    mUserData.photoPathC : mUserData.socialPicUrl; //<--just use the d.i. uploaded pic if normal login credentials
        }
        return url;
    }

    public void setGuestLimit(Context context, int limit) {
        if (mUserData != null) {
            mUserData.guestLimit = limit;
            saveUser(context, mUserData);
        }
    }

    public int getGuestLimit() {
        return mUserData != null ? mUserData.guestLimit : 0;
    }

    /**
     * The stored task id is what loadLastCallSummaryData sends when it asks for the last call's
     * summary.
     */
    public void setTaskSidOfLastCallMade(Context context, String taskSid) {
        if (mUserData != null) {
            mUserData.taskSidOfLastCall = taskSid;
            saveUser(context, mUserData);
        }
    }

    public String getTaskSidOfLastCallMade() {
        return mUserData != null ? mUserData.taskSidOfLastCall : "";
    }

    public void setRoomSidOfLastCallMade(Context context, String roomSid) {
        if (mUserData != null) {
            mUserData.videoRoomId = roomSid;
            saveUser(context, mUserData);
        }
    }

    public String getRoomSidOfLastCallMade() {
        return mUserData != null ? mUserData.videoRoomId : "";
    }

    /**
     * This end time drives two later checks: the 10-second window in which a fresh login keeps the
     * local balance, and the 8-second wait before the backup summary request.
     */
    public void recordLastCallEndedTime(Context context) {
        if (mUserData != null) {
            mUserData.milliTimeLastCallEnded = System.currentTimeMillis();
            saveUser(context, mUserData);
        }
    }

    public int getSuccessfulCallCount() {
        return mUserData != null ? mUserData.successfulCallCount : 0;
    }
    /**
     * This count and the review count below are carried from the old record into a new one on each
     * login, so they persist across logins.
     */
    public void setSuccessfulCallCount(Context context, int count) {
        if (mUserData != null) {
            mUserData.successfulCallCount = count;
            saveUser(context, mUserData);
        }
    }

    public int getAskedForRatingTimes() {
        return mUserData != null ? mUserData.askedForReviewCount : 0;
    }

    public void setAskedForRatingTimes(Context context, int count) {
        if (mUserData != null) {
            mUserData.askedForReviewCount = count;
            saveUser(context, mUserData);
        }
    }

    /**
     * Builds one DILanguageCallCharges per rate in the server's order; each rate's normal and
     * third-party charges are rounded to two places.
     */
    public ArrayList<DILanguageCallCharges> getCallRates() {
        ArrayList<DILanguageCallCharges> list = new ArrayList<>();
        if (mUserData != null) {
            // these values carry over to the next rate when it has no OPI/VRI data
            String opiCallCharge = "";
            String opiThirdPartyCharge = "";
            String vriCallCharge = "";
            String vriThirdPartyCharge = "";
            Boolean opiEnabled = false;
            Boolean vriEnabled = false;
            for (WsLanguageCallRate rate : mUserData.languageCallRate) {
                String normalCallCharge = DIUtils.roundedCurrencyString(rate.normalCallRate, 2);
                String normalThirdPartyCharge = DIUtils.roundedCurrencyString(rate.thirdPartyCallRate, 2);

                // A non-null opi_enabled marks a rate that carries OPI/VRI data. Example: if rate
                // one has it and rate two does not, rate two reuses rate one's four OPI/VRI
                // strings and both flags. Rates before the first such rate get empty strings and
                // false.
                if (rate.opi_enabled != null) {
                    opiCallCharge = DIUtils.roundedCurrencyString(rate.opi_call_rate, 2);
                    opiThirdPartyCharge = DIUtils.roundedCurrencyString(rate.opi_tp_call_rate, 2);
                    vriCallCharge = DIUtils.roundedCurrencyString(rate.vri_call_rate, 2);
                    vriThirdPartyCharge = DIUtils.roundedCurrencyString(rate.vri_tp_call_rate, 2);
                    opiEnabled = rate.opi_enabled;
                    vriEnabled = rate.vri_enabled;
                }
                DILanguageCallCharges callRate = new DILanguageCallCharges(rate.name, normalCallCharge, normalThirdPartyCharge, opiCallCharge, opiThirdPartyCharge, vriCallCharge, vriThirdPartyCharge, opiEnabled, vriEnabled);
                list.add(callRate);
            }
        }
        return list;
    }

    /**
     * Takes the first rate's normal and third-party values as a baseline and stops at the first
     * later rate that differs in either one. An empty or null list, or having no user, gives true.
     */
    public Boolean languageCallRatesAreAllTheSame() {
        Boolean allTheSame = true;
        Boolean firstIteration = false;
        Double normalRate = 0.0;
        Double tpRate = 0.0;

        if (mUserData != null && mUserData.languageCallRate != null) {
            for (WsLanguageCallRate rate : mUserData.languageCallRate) {
                if (!firstIteration) {
                    normalRate = rate.normalCallRate;
                    tpRate = rate.thirdPartyCallRate;
                    firstIteration = true;
                } else if (!normalRate.equals(rate.normalCallRate) || !tpRate.equals(rate.thirdPartyCallRate)) {
                    allTheSame = false;
                    break;
                }
            }
        }

        return allTheSame;
    }

    /**
     * Falls back to the current time when there is no user or the stored text does not parse. With
     * that fallback, shouldReloadCallHistory depends only on when the history was last updated.
     * The stored dates are read in the device's time zone, the zone they were written in.
     */
    private Date getLastCallDate() {
        Date someDate = new Date();
        if (mUserData != null) {
            String dbDate = mUserData.lastCallMade;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                someDate = sdf.parse(dbDate);
            } catch (ParseException e) {
                someDate = new Date();
            }
        }
        return someDate;
    }

    /**
     * Same fallback rule as getLastCallDate, applied to the last order time;
     * shouldReloadCreditsHistory uses it.
     */
    private Date getLastOrderDate() {
        Date someDate = new Date();
        if (mUserData != null) {
            String dbDate = mUserData.lastOrderMade;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                someDate = sdf.parse(dbDate);
            } catch (ParseException e) {
                someDate = new Date();
            }
        }
        return someDate;
    }

    /**
     * Besides reporting whether a user is stored, this loads that user into memory, so call it
     * before reading any getter at start-up. If no user is stored, it leaves any user already in
     * memory as it is.
     */
    public Boolean haveCachedUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DAYINTERPRETING_APP", Context.MODE_PRIVATE);

        if (prefs.contains(USER_DATA_KEY)) {
            String userJson = prefs.getString(USER_DATA_KEY, null);
            // Whatever JSON is stored replaces the in-memory record completely.
            mUserData = new Gson().fromJson(userJson, WsLoginUserData.class);
            return true;
        }

        return false;
    }

    /**
     * Valid means exactly four characters, for example "1234"; the content is not checked.
     */
    public Boolean hasValidPasscode() {
        return mUserData != null ? mUserData.passcodeC.length() == 4 : false;
    }

    /**
     * Merges a fresh login response with data that exists only on this device, saves it, and makes
     * it the current user. The listener finally gets the result of the saved-payment-methods
     * fetch, not of the login itself.
     */
    public void extractUserFromWebserviceResponse(Context context,
                                                  WsLoginUserData userData, String pw,
                                                  DISocialUserInfo info, DILoginType type,
                                                  DIServiceResponseListener callbackListener) {
        // Both dates are set to now, so right after login shouldReloadCallHistory and
        // shouldReloadCreditsHistory report true unless their histories were updated later still.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        Date orderDate = new Date();
        userData.lastCallMade = sdf.format(date);
        userData.lastOrderMade = sdf.format(orderDate);

        userData.bernie = pw;
        userData.loginType = type.toString();

        // Local-only fields come from the previous record when there is one; a first login starts
        // them at zero or empty.
        if (mUserData != null) {
            userData.milliTimeLastCallEnded = mUserData.milliTimeLastCallEnded;
            userData.taskSidOfLastCall = mUserData.taskSidOfLastCall;
            userData.successfulCallCount = mUserData.successfulCallCount;
            userData.askedForReviewCount = mUserData.askedForReviewCount;

            // Example: a call that ended 4 seconds ago gives 4000 < 10000, so the local balance
            // wins over the server's value.
            if (System.currentTimeMillis() - userData.milliTimeLastCallEnded < 1000 * 10) {
                //keep the existing balance if the last call ended less than 10 seconds ago
                userData.balance = mUserData.balance;
            }
        } else {
            userData.milliTimeLastCallEnded = 0;
            userData.taskSidOfLastCall = "";
            userData.successfulCallCount = 0;
            userData.askedForReviewCount = 0;

        }

        // Social ids and the picture URL are only set for social logins; with no info these fields
        // keep whatever the response held.
        if (info != null) {
            userData.facebookId = info.fbid;
            userData.googleTokenId = info.googleIdToken;
            userData.socialPicUrl = info.profilePicUrl;
        }

        // The new record is written to preferences before it becomes the in-memory user.
        saveUser(context, userData);

        mUserData = userData;

        // The payment-methods fetch starts only after the new user is in place, so it sees that
        // user's data.
        DIUser.get().getSavedPaymentMethods().fetchSavedPaymentMethods(response -> {
            if (callbackListener != null) {
                callbackListener.onServiceResponse(response);
            }
        });
    }

    /**
     * Does nothing with no user or an empty URL. Otherwise Picasso loads the image into the view,
     * cropped to a circle, and keeps the view's current drawable as the placeholder until it
     * arrives.
     */
    public void loadProfilePic(ImageView imagView) {
        if (mUserData != null) {
            String url = getProfilePicURL();

            if (url != null && !url.isEmpty()) {
                Picasso.get().load(url)
                        .placeholder(imagView.getDrawable())
                        .transform(new CircleTransform())
                        .into(imagView);
            }
        }
    }

    /**
     * Only the stored user JSON is removed. The in-memory record, the cached managers and all
     * other stored keys are left as they are.
     */
    public void signOut(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DAYINTERPRETING_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(USER_DATA_KEY);
        edit.apply();
    }

    /**
     * Needs a loaded user, because the record is changed without a null check.
     */
    public void updateBalance(Context context, String amount) {
        mUserData.balance = amount;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        // Stamping the order time makes shouldReloadCreditsHistory report true after the top-up.
        mUserData.lastOrderMade = sdf.format(date);

        saveUser(context, mUserData);
    }

    /**
     * Also needs a loaded user. The balance is stored as text with two decimals and no grouping,
     * for example 7.5 becomes "7.50" and 0.2 becomes "0.20".
     */
    public void updateBalanceDuringCall(Context context, double newBalance) {
        DecimalFormat df = new DecimalFormat("####0.00");
        mUserData.balance = df.format(newBalance);
        saveUser(context, mUserData);
    }

    public void saveAppVersionJson(Context context, String jsonStuff) {
        SharedPreferences prefs = context.getSharedPreferences("DAYINTERPRETING_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(APP_VERSION_JSON, jsonStuff);
        edit.apply();
    }

    /**
     * Returns empty text, not null, when nothing has been saved yet.
     */
    public String getAppVersionJson(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DAYINTERPRETING_APP", Context.MODE_PRIVATE);
        if (prefs.contains(APP_VERSION_JSON)) {
            return prefs.getString(APP_VERSION_JSON, null);
        }else {
            return "";
        }

    }

    public void saveFirstTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DAYINTERPRETING_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(FIRST_TIME,false);
        edit.apply();
    }

    /**
     * Reports true until saveFirstTime has stored false.
     */
    public boolean isFirstTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("DAYINTERPRETING_APP", Context.MODE_PRIVATE);
        if (prefs.contains(FIRST_TIME)) {
            return prefs.getBoolean(FIRST_TIME,true);
        }else {
            return true;
        }

    }

    /**
     * The whole record is serialized again on every change; apply() writes to disk in the
     * background. This method does not change mUserData, so callers update it themselves.
     */
    private void saveUser(Context context, WsLoginUserData userData) {
        final Gson gson = new Gson();
        String userJson = gson.toJson(userData);

        SharedPreferences prefs = context.getSharedPreferences("DAYINTERPRETING_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(USER_DATA_KEY, userJson);
        edit.apply();
    }

    private DICallHistoryManager mCallHistory = null;

    /**
     * Created on first use and kept for the life of the singleton, so its last-updated time
     * survives between screens.
     */
    public DICallHistoryManager getCallHistory() {
        if (mCallHistory == null) {
            mCallHistory = new DICallHistoryManager();
        }
        return mCallHistory;
    }

    private DICreditHistoryManager mCreditHistory = null;

    public DICreditHistoryManager getCreditHistory() {
        if (mCreditHistory == null) {
            mCreditHistory = new DICreditHistoryManager();
        }
        return mCreditHistory;
    }

    /**
     * True when the last call (or the current time, if no usable date is stored) is later than the
     * call history's last update.
     */
    public Boolean shouldReloadCallHistory() {
        Date lastCallDate = getLastCallDate();
        return lastCallDate.after(getCallHistory().getLastUpdated());
    }

    /**
     * Same check as for calls, using the last order date and the credit history's last update.
     */
    public Boolean shouldReloadCreditsHistory() {
        Date lastOrderDate = getLastOrderDate();
        return lastOrderDate.after(getCreditHistory().getLastUpdated());
    }

    private DIPaymentMethodsManager mPaymentMethodsManager = null;

    /**
     * Created on first use; extractUserFromWebserviceResponse uses it to refresh payment methods
     * after each login.
     */
    public DIPaymentMethodsManager getSavedPaymentMethods() {
        if (mPaymentMethodsManager == null) {
            mPaymentMethodsManager = new DIPaymentMethodsManager();
        }
        return mPaymentMethodsManager;
    }



    /** Stuff related to summary */

    private Boolean mLoadingCallSummary = false;
    /**
     * Set only from a successful summary response and cleared to null on each failure path.
     */
    private WsCallSummaryData mLastCallSummaryData = null;

    public WsCallSummaryData getLastCallSummaryData() {
        return mLastCallSummaryData;
    }

    public Boolean isLoadingLastCallSummary() {
        return mLoadingCallSummary;
    }

    /**
     * Posts the delayed summary request to the Looper of the thread that first created this
     * singleton.
     */
    private Handler mLoadCallSummaryHandler = new Handler();
    /**
     * Reads the listener and call type stored in fields at request time, because a Runnable takes
     * no arguments.
     */
    private Runnable mLoadCallSummaryDataWithDelay = new Runnable() {
        @Override
        public void run() {
            loadLastCallSummaryData(mCallSummaryDataListener, callType); //load the call summary once the delay has passed
        }
    };

    /**
     * Kept only while a delayed request is pending, and cleared once a response or failure
     * arrives.
     */
    private DIServiceResponseListener mCallSummaryDataListener = null;

    //to call api 8 sec after the last call ended
    public void requestLoadLastCallSummaryData_Backup(DIServiceResponseListener listener, String callType) {
        mLoadingCallSummary = true;
        // Example: a call that ended 3 seconds ago leaves 8000 - 3000 = 5000 ms to wait; one that
        // ended 10 seconds ago gives -2000, which is raised to 0.
        long remainingDelay = mUserData.milliTimeLastCallEnded + (1000 * 8) - System.currentTimeMillis();

        if (remainingDelay < 0) {
            remainingDelay = 0; //the delay has already passed
        }

        mCallSummaryDataListener = listener;
        this.callType= callType;

        // Posting the same Runnable again does not cancel an earlier post; only
        // requestLoadLastCallSummaryData removes pending ones.
        mLoadCallSummaryHandler.postDelayed(mLoadCallSummaryDataWithDelay, remainingDelay);
    }

    //api calls without delay
    public void requestLoadLastCallSummaryData(DIServiceResponseListener listener, String callType) {
        mLoadingCallSummary = true;
        // Removes any pending delayed request first, so the summary is not also fetched again when
        // the delay ends.
        mLoadCallSummaryHandler.removeCallbacks(mLoadCallSummaryDataWithDelay);
        loadLastCallSummaryData(listener,callType); //immediate release api call and get call summary data
    }

    private void loadLastCallSummaryData(DIServiceResponseListener listener, String callType) {

        // The summary is keyed by the stored task id and user id of the last call, so
        // setTaskSidOfLastCallMade must have run for that call first.
        DIServiceInterface webservice = DIServiceGenerator.createService(DIServiceInterface.class);
        Log.e("app", " Notification call finsished api calling" );
        webservice.doFetchCallSummary(DIUser.get().getTaskSidOfLastCallMade(), DIUser.get().getUserId(), callType).enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                Log.e("app", " Notification getting response" );
                WsBasicResponse result = response.body();
                // Three results are possible: no body gives FAILED_INVALID_RESPONSE, a false
                // status gives FAILED_STATUS, and anything else is treated as success.
                if (result == null) {
                    if (listener != null) {
                        listener.onServiceResponse(DIWebserviceResponseType.FAILED_INVALID_RESPONSE);
                    }
                    mLastCallSummaryData = null;
                } else if (!result.status) {
                    if (listener != null) {
                        listener.onServiceResponse(DIWebserviceResponseType.FAILED_STATUS);
                    }
                    mLastCallSummaryData = null;
                } else {
                    // The response body is generic, so it is turned back into JSON and parsed
                    // again to get a typed WsCallSummaryData.
                    final Gson gson = new Gson();
                    String summaryJson = gson.toJson(result.response);
                    mLastCallSummaryData = gson.fromJson(summaryJson, WsCallSummaryData.class);
                    // The new balance goes only into memory here; it reaches preferences the next
                    // time any setter calls saveUser.
                    if (mUserData != null) {
                        mUserData.balance = mLastCallSummaryData.dayinterpretingBalanceC;
                    }
                    if (listener != null) {
                        listener.onServiceResponse(DIWebserviceResponseType.SUCCESS);
                    }
                }

                // Both fields are reset on every path, so isLoadingLastCallSummary reports false
                // once an answer or error has come back.
                mLoadingCallSummary = false;
                mCallSummaryDataListener = null;
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                if (listener != null) {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_CONNECTION);
                }
                mLastCallSummaryData = null;
                mLoadingCallSummary = false;
                mCallSummaryDataListener = null;

                call.cancel();
            }
        });
    }


    /** Stuff Related to Firebase Config */

    public void setFirebaseRemoteConfigDefaults(Activity activity) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Defaults from the XML resource apply to any key until a fetched value has been
        // activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchFirebaseRemoteConfig(activity);
    }

    public void fetchFirebaseRemoteConfig(Activity activity) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // 3600 * 12 = 43200 seconds, so a value fetched within the last 12 hours is reused instead
        // of asking the server again.
        long cacheExpiration = 3600*12; // 12 hours, in seconds.
        // If developer mode is enabled reduce cacheExpiration to 0 so that each fetch goes to the server
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(activity, task -> {
                if (task.isSuccessful()) {
                    // Fetched values take effect only after they are activated, and only when the
                    // fetch succeeded.
                    mFirebaseRemoteConfig.activateFetched();
                }
            });
    }

    /**
     *This method is used to load the global app version code from the API and save as sharedpreference.
     */
    public void loadAppVersionJson(Context context) {

        try {

            // Any exception raised while building the request is caught and printed, so this
            // method never throws.
            Retrofit retrofit = DIServiceGenerator.getClient();
            DIServiceInterface service = retrofit.create(DIServiceInterface.class);
            Call<WsAppVersionResponse> call = service.doFetchAppVersion();
            call.enqueue(new Callback<WsAppVersionResponse>() {
                @Override
                public void onResponse(Call<WsAppVersionResponse> call, Response<WsAppVersionResponse> response) {
                    try {
                        // A null body becomes the text "null", which JSONObject rejects, so
                        // nothing is saved in that case.
                        String json = new Gson().toJson(response.body());
                        new JSONObject(json); // only saved if it parses as a JSON object
                        DIUser.get().saveAppVersionJson(context, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<WsAppVersionResponse> call, Throwable t) {
                    Log.e("WsAppVersion_onFailure==", t.getMessage() + "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *This method is used to compare the old version code and new vesion code
     */
    public int checkVersionDigit(String[] oldVersionDigit, String[] newVerionDigit, int index) {

        // Compares one dotted part at the given index: 1 if the old part is larger, 0 if equal,
        // and -1 otherwise, including when the old version has no part at that index or a part is
        // not all digits. Example: old {"2","10"} and new {"2","9"} give 0 at index 0 and 1 at
        // index 1.
        if (oldVersionDigit.length > index) {
            if (isGreater(oldVersionDigit[index], newVerionDigit[index])) {
                return 1;

            } else if (isEquals(oldVersionDigit[index], newVerionDigit[index])) {
                return 0;
            }

        }

        return -1;
    }

    /**
     * Compares parts as numbers, so "10" is greater than "9" even though text order would say the
     * opposite.
     */
    boolean isGreater(String oldDigit, String newDigit) {
        return TextUtils.isDigitsOnly(oldDigit) && TextUtils.isDigitsOnly(newDigit) &&
                Integer.parseInt(oldDigit) > Integer.parseInt(newDigit);
    }

    boolean isEquals(String oldDigit, String newDigit) {
        return TextUtils.isDigitsOnly(oldDigit) && TextUtils.isDigitsOnly(newDigit) &&
                Integer.parseInt(oldDigit) == Integer.parseInt(newDigit);
    }


    /** Stuff Related to Last Selected Language */


    public void setLastSelectedLanguage(Context context, DILanguage lang) {
        // Uses the default shared preferences rather than the named user file, so this choice
        // stays after sign-out.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(lang);

        editor.putString(LANGUAGE_DATA_KEY, json);
        // commit() writes at once and blocks until the write is done, unlike the apply() calls
        // used for the user record.
        editor.commit();
    }


    public void setAmountBelow(Context context, String amountBelow) {
        if (mUserData != null) {
            mUserData.autoRechargeTriggerBal = amountBelow;
            saveUser(context, mUserData);
        }
    }

    public void setAmountRecharge(Context context, String amount) {
        if (mUserData != null) {
            mUserData.autoRechargeAmount = amount;
            saveUser(context, mUserData);
        }
    }

    public void setAutoRecharge(Context context, String autoRecharge) {
        if (mUserData != null) {
            mUserData.autoRecharge = autoRecharge;
            saveUser(context, mUserData);
        }
    }
    public DILanguage getLastSelectedLanguage(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();

        // When nothing is stored the empty default parses to null, so callers must handle a null
        // language.
        String json = prefs.getString(LANGUAGE_DATA_KEY, "");
        return gson.fromJson(json, DILanguage.class);
    }


    /** Stuff Related to Filter Language */


    public void setFilterLanguage(Context context, LanguageFilter lang) {
        // Stored next to the last selected language in the default preferences, with the same
        // commit-at-once write.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(lang);

        editor.putString(FILTER_LANGUAGE_DATA_KEY, json);
        editor.commit();
    }

    public LanguageFilter getFilterLanguage(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();

        // As with the language, an empty stored value gives null.
        String json = prefs.getString(FILTER_LANGUAGE_DATA_KEY, "");
        return gson.fromJson(json, LanguageFilter.class);
    }


    /** Payment Option */


    public void setToken(Context context, NewPaymentOrOld payment) {
        // The payment choice is kept as JSON in the default preferences, apart from the user
        // record, so signOut leaves it in place.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(payment);

        editor.putString(PAYMENT_OPTION_AUTORECHARGE, json);
        editor.commit();
    }

    public NewPaymentOrOld getToken(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();

        // Gives null when no payment choice has been stored.
        String json = prefs.getString(PAYMENT_OPTION_AUTORECHARGE, "");
        NewPaymentOrOld payment = gson.fromJson(json, NewPaymentOrOld.class);

        return payment;
    }
}
