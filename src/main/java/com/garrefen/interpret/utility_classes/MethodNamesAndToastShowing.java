/*
 * Holds string constants in one final class: short camelCase keys such as "deviceId" and
 * "callHangup", upper-case labels, digits stored as text, and whole sentences such as "Invitation
 * has been successfully sent.". Every member is a public static final String set from a literal,
 * so each is a compile-time constant that Java copies into every class that reads it. Editing a
 * value therefore takes effect in those classes only after they are recompiled. The class has no
 * methods and no mutable state, so there is no call order to keep.
 */
package com.garrefen.interpret.utility_classes;

public final class MethodNamesAndToastShowing {

    /**
     * From here down to CALL_FAILED the values are full sentences with capitals and spaces, unlike
     * key-style values such as DEVICE_ID.
     */
    public static final String CONNECTING_TO_CUSTOMER_CARE = "Connecting to customer care";
    public static final String CUSTOMER_CALL_FAILED = "Customer care call failed.";
    public static final String CUSTOMER_CALL_HANGED = "Customer care call Hangup.";
    public static final String CALL_FAILED = "Call failed";
    public static final String DEVICE_ID = "deviceId";
    public static final String GENERATE_INVITE_LINK = "generateInviteLink";
    public static final String EMAIL = "email";
    public static final String SEND_EMAIL_INVITE = "sendEmailInvite";
    public static final String PASSWORD = "password";
    public static final String INVITATION_SENT = "Invitation has been successfully sent.";
    public static final String INITIATE_VIDEO_CALL = "initiateVideoCall";
    /**
     * ENABLE and ENABLE_C differ only in the case of the first letter. String.equals is
     * case-sensitive, so "enable" never equals "Enable" and one cannot replace the other.
     */
    public static final String ENABLE = "enable";
    public static final String ENABLE_C = "Enable";
    public static final String DISABLE = "Disable";
    /**
     * ROOM_S_ID holds "roomSid" while ROOM_SID further down holds "room_sid". They are distinct
     * strings, so using one in place of the other changes the exact text produced or matched.
     */
    public static final String ROOM_S_ID = "roomSid";
    public static final String CHECK_CONNECTED_PARTICIPANTSIP = "checkConnectedParticipant";
    public static final String CALL_CHECK_THREE_MINUTES = "callCheckThreeMinuteWarning";
    public static final String WARNING = "warning";
    public static final String CALL_HANGUP = "callHangup";
    public static final String CALL_HANGED_PLEASE_WAIT = "Call is being disconnected, please wait!";
    public static final String CALL_ID = "callId";
    public static final String THIRD_PARTY_CALL_ID = "thirdPartyCallId";
    public static final String OK = "ok";
    public static final String NAME = "name";
    public static final String LANGUAGE = "language";
    public static final String CALL_MODE = "callMode";
    public static final String ID = "id";
    public static final String LINK = "link";
    public static final String CANCEL = "cancel";
    public static final String REMOVE_THIRD_PARTY = "removeThirdParty";
    public static final String REMOVE = "Remove";
    public static final String SUCCESS = "Success";
    public static final String TYPE = "type";
    public static final String STATUS = "status";
    public static final String INTERPRETER_FULL_NAME = "interpreter_full_name";
    /**
     * This value starts with a space, like JOIN_CALL, DROPPED_FROM_CALL, DISCONNECTED_FROM_CALL,
     * BAD_NETWORK and CALL_HANGING, so it reads as a suffix after a name: "Guest" +
     * DROPPED_FROM_CALL gives "Guest has been dropped from the call.".
     */
    public static final String INTERPRETER_JOIN_CALL = " Interpreter join call.";
    public static final String GUEST_JOIN_AGAIN = " guest join again.";
    public static final String ROOM_NAME = "room_name";
    public static final String JOIN_CALL = " join call.";
    public static final String DROPPED_FROM_CALL = " has been dropped from the call.";
    public static final String DISCONNECTED_FROM_CALL = " has been disconnected from the call.";
    public static final String TRYING_RECONNECT = "We are trying to reconnect the interpreter.";
    public static final String INTERPRETER_CALL_HANGING = "Interpreter Call Hanging.";
    public static final String INTERPRETER_CALL_HANGED = "Interpreter Call Hanged.";
    public static final String THIRD_PARTY_VIDEO_CALL_DATA = "thirdPartyVideoCallData";
    public static final String THIRDPARTY = "thirdParty";
    /**
     * This is the snake_case counterpart of ROOM_S_ID's "roomSid"; keep both, since they are not
     * equal strings.
     */
    public static final String ROOM_SID = "room_sid";
    public static final String CHECK_CALL_IN_PROGRESS = "checkCallProgress";
    public static final String PARTICIPANTSIP = "participantSip";
    public static final String PARTICIPANT_TYPE = "participantType";
    public static final String CALL_AUTO_HANGING = "Call Hanging progress auto.";
    public static final String CALL_HANG_AUTO_DONE = "Call Hanging progress auto done.";
    public static final String JOIN = "join";
    public static final String BAD_NETWORK = " is experiencing bad network conditions";
    public static final String RECONNECTING = "Reconnecting";
    public static final String RECONNECTED = "Reconnected";
    public static final String INTERPRETER_JOIN_BACK = "interpreterJoinedBack";
    public static final String THIRD_PARTY_JOIN_BACK = "thirdPartyJoinedBack";
    public static final String CLIENT_JOIN_BACK = "clientJoinedBack";
    public static final String HIDE = "hide";
    public static final String DROPPED = "dropped";
    public static final String INTERPRETER_DROPPED = "interpreterDropped";
    public static final String THIRD_PARTY_DROPPED = "thirdPartyDropped";
    public static final String CLIENT_DROPPED = "clientDropped";
    public static final String SIP = "sip";
    /**
     * TRUE and FALSE are text, not booleans. Boolean.parseBoolean(TRUE) yields true, but equals is
     * case-sensitive, so "True" does not match TRUE.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";
    public static final String CLIENT = "client";
    public static final String CLIENT_MSG = "clientMsg";
    public static final String CRM_CREATED = "crmOpiCallEntryCreated";
    public static final String VIDEO_CALL_DATA = "videoCallData";
    public static final String CALL_HANGING = " Call Hanging.";
    public static final String CLIENT_HANG_INIT = "clientHangupInitiated";
    public static final String CLIENT_HANG_COMPLETED = "clientHangupComplete";
    public static final String INTERPRETER_HANG_INIT = "interpreterHangupInitiated";
    public static final String INTERPRETER_HANG_COMPLETE = "interpreterHangupComplete";
    public static final String THIRD_PARTY_HANG_INIT = "thirdPartyHangupInitiated";
    public static final String THIRD_PARTY_HANG_COMPLETED = "thirdPartyHangupComplete";
    public static final String CALL_HANG_PROCESSING = "callAutoHangupProcessing";
    public static final String CALL_HANG_DONE = "callAutoHangupDone";
    public static final String CARE = "Care";
    public static final String INTERPRETER = "interpreter";
    /**
     * THREE, ONE, TWO, FOUR and FIVE hold digits as strings, so they equal String values such as
     * "3" and never an int. Integer.parseInt(THREE) gives 3.
     */
    public static final String THREE = "3";
    public static final String DATA = "data";
    public static final String ERROR = "error";
    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String FOUR = "4";
    public static final String FIVE = "5";
    public static final String FAILED = "failed";
    /**
     * NO and YES are upper case, unlike TRUE and FALSE. "yes".equals(YES) is false, while
     * equalsIgnoreCase would match.
     */
    public static final String NO = "NO";
    public static final String YES = "YES";


    /**
     * The names CUSTOMER_CARE_FAILED and CUSTOMER_CARE_HANGED sit close to CUSTOMER_CALL_FAILED
     * and CUSTOMER_CALL_HANGED, but these hold camelCase keys and those hold sentences, so the
     * pairs are not interchangeable.
     */
    public static final String VIDEO_TASK_TIME_OUT = "videoTaskTimeout";
    public static final String CUSTOMER_CARE_FAILED = "videoCustomerCareFailed";
    public static final String CUSTOMER_CARE_HANGED = "videoCustomerCareHungup";
    public static final String GUEST_LIMIT = "guestLimit";

    public static final String LOCAL = "local";
    /**
     * GUEST, INTERPRETER_C and APP are upper case. INTERPRETER_C ("INTERPRETER") and INTERPRETER
     * ("interpreter") differ only in case, so equals treats them as different.
     */
    public static final String GUEST = "GUEST";
    public static final String INTERPRETER_C = "INTERPRETER";
    public static final String APP = "DIAPP";
    public static final String VIDEO = "Video";
    public static final String AUDIO = "Audio";
    public static final String TASK_SID = "taskSid";
    public static final String DIAL_CUSTOMER_CARE = "dialCustomerCare";
    /**
     * TASK_ID holds "task_sid", the snake_case form of TASK_SID's "taskSid". Go by the value, not
     * the constant name.
     */
    public static final String TASK_ID = "task_sid";


    //Network Quality Handler
    public static final String GOOD_CONNECTION = "Good";
    public static final String POOR_CONNECTION = "Poor Internet Connection";

    //Credit Handler.
    public static final String HANG_UP = "Hangup";
    /**
     * HANG_UP ("Hangup") shares no value with CALL_HANGUP ("callHangup") or CALL_HANG_DONE, so
     * each must be matched by its own exact text.
     */
    public static final String CREDIT_OUT = "Your credit is running out!";
    public static final String AUDIO_TRACK_FAILED = "Audio Track Subscription Failed";
    public static final String VIDEO_TRACK_FAILED = "Video Track Subscription Failed";

    //Auto recharge
    public static final String RECHARGE_ENABLED = "Auto Recharge is Enabled";
    /**
     * These three sentences correspond by name to the keys AUTO_RECHARGE_ENABLE,
     * AUTO_RECHARGE_FAILED and AUTO_RECHARGE_SUCCESS below. The class does not link them, so any
     * pairing lives in the code that reads them.
     */
    public static final String RECHARGE_FAILED = "Auto Recharge Failed!";
    public static final String RECHARGE_SUCCESS = "Auto Recharge Success";
    public static final String ACTION = "action";
    public static final String AUTO_RECHARGE_ENABLE = "autoRechargeEnabledMessage";
    public static final String AUTO_RECHARGE_FAILED = "autoRechargeFailedMessage";
    public static final String AUTO_RECHARGE_SUCCESS = "autoRechargeSuccessMessage";

    public static final String CLIENT_ID = "clientId";
    public static final String ACCESS_TOKEN = "accessToken";
}
