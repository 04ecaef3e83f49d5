/*
 * Runs one interpreter call screen from connecting to finished. A voice call goes through a bound
 * DICallService and a video call through a bound DICallServiceVideo; the call-type extra picks
 * which one. onStart binds the matching service and onStop unbinds it. The service's call status
 * at connection decides whether to start a call, rebuild the in-progress screen or show the end.
 * Service events are posted to the UI thread and routed to whichever call fragment is held. A
 * mid-call recharge runs as a back-stack sub-flow of credits and payment fragments over the hidden
 * call screen. Fragment swaps asked for while the app is in the background are recorded and
 * replayed when it comes back to the foreground.
 */
package com.garrefen.interpret.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIActiveCallData;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIThirdParty;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallEventError;
import com.garrefen.interpret.data_types.DICallEventStatus;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DICreditsWarningType;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.data_types.DIPaymentType;
import com.garrefen.interpret.fragments.AddPaymentTypeFragment;
import com.garrefen.interpret.fragments.AutoRechargeWebviewFragment;
import com.garrefen.interpret.fragments.CallChargesFragment;
import com.garrefen.interpret.fragments.CallFinishedDetailFragment;
import com.garrefen.interpret.fragments.CallFinishedFragment;
import com.garrefen.interpret.fragments.ConnectCallFragment;
import com.garrefen.interpret.fragments.CreditsHomeFragment;
import com.garrefen.interpret.fragments.PayWithCardFragment;
import com.garrefen.interpret.fragments.PayWithPaypalFragment;
import com.garrefen.interpret.fragments.PaymentMethodFragment;
import com.garrefen.interpret.fragments.PaymentSuccessFragment;
import com.garrefen.interpret.fragments.VideoCallInProgressFragment;
import com.garrefen.interpret.fragments.VoiceCallInProgressFragment;
import com.garrefen.interpret.http_client.DIPaymentProcessingListener;
import com.garrefen.interpret.http_client.GenerateLinkData;
import com.garrefen.interpret.http_client.ParticipantData;
import com.garrefen.interpret.http_client.WsCallSummaryData_CallDetail;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.services.DICallService;
import com.garrefen.interpret.services.DICallServiceVideo;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.garrefen.interpret.utility_classes.MethodNamesAndToastShowing;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twilio.video.LocalVideoTrack;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the one listener for its call, credits and payment fragments and for both call services.
 * Each request from a fragment goes through here, either to a service call or to another fragment
 * transaction in callViewsContainer.
 */
public class CallActivity extends MainNavigationActivity implements ConnectCallFragment.OnConnectCallListener, VoiceCallInProgressFragment.OnVoiceCallInProgressInteractionListener,

                                                                                                    CallFinishedFragment.OnCallFinishedInteractionListener,

                                                                                                    CallFinishedDetailFragment.OnCallFinishedDetailInteractionListener,

                                                                                                    CreditsHomeFragment.OnCreditsHomeInteractionListener,

                                                                                                    PaymentMethodFragment.OnPaymentMethodInteractionListener,

                                                                                                    PayWithCardFragment.OnAddCardInteractionListener,

                                                                                                    PayWithPaypalFragment.OnAddPaypalInteractionListener,

                                                                                                    PaymentSuccessFragment.OnPaymentSuccessInteractionListener,

                                                                                                    CallChargesFragment.OnCallChargesInteractionListener,

                                                                                                    DICallService.DICallServiceListener,

                                                                                                    AddPaymentTypeFragment.OnAddPaymentTypeInteractionListener,

                                                                                                    VideoCallInProgressFragment.OnVideoCallInProgressInteractionListener,

                                                                                                    DICallServiceVideo.DICallServiceVideoListener {

    //*******************
    //** Public properties
    //*******************

    static public final String PARAM_CALL_TYPE = "call_type";
    // Read in onCreate into requiredLanguage. It is passed to the connecting screen and, for
    // video, to initiateVideoCall; a missing extra passes null.
    static public final String PARAM_CALL_LANGUAGE = "language";
    // A video call joined from an invite: the meeting's id and password and the guest's name.
    static public final String PARAM_MEETING_ID = "meeting_id";
    static public final String PARAM_MEETING_PASSWORD = "meeting_password";
    static public final String PARAM_GUEST_NAME = "guest_name";
    // Passed as the first argument when the credits and payment-success fragments are created by
    // this activity.
    static public final String ACTIVITY_ID = "CallActivity";



    //***************************
    //** Private property members
    //***************************

    private FirebaseAnalytics mFirebaseAnalytics;
    // Codes for a fragment swap that was asked for while the app was not in the foreground.
    // appEnteredForeground maps each non-zero code back to its show method; NONE (0) means nothing
    // is pending.
    private static final int FRAGMENT_REQUESTED_NONE = 0;
    private static final int FRAGMENT_REQUESTED_VOICE_CALL_IN_PROGRESS = 1;
    private static final int FRAGMENT_REQUESTED_CALL_FINISHED = 2;
    private static final int FRAGMENT_REQUESTED_PAYMENT_SUCCESS = 3;
    private static final int FRAGMENT_REQUESTED_VIDEO_CALL_IN_PROGRESS = 4;

    // Holds at most one pending swap, so a later background request overwrites an earlier one.
    // appEnteredForeground resets it to NONE after acting on it.
    private int mFragmentRequested = FRAGMENT_REQUESTED_NONE;
    // Only ever set to CALL_FINISHED, when the call ends during a recharge sub-flow.
    // appReturnedFromSubFlow shows the finished screen at that point and clears the code.
    private int mNextFragmentRequested = FRAGMENT_REQUESTED_NONE;
    // Last amount reported by the payment listener, read by showPaymentSuccess. It stays null
    // until a payment flow has finished once.
    Double purchaseAmount;
    Boolean mSingleViewMode = false;
    // References to the live call fragments. Each is set when its screen is shown and found again
    // by tag in onRestoreInstanceState. It is null while that screen has not been built, and most
    // callbacks check for null before routing to it.
    VoiceCallInProgressFragment mCallInProgressFragment = null;
    ConnectCallFragment mConnectCallFragment = null;
    CallFinishedFragment mCallFinishedFragment = null;
    // True while the payment-success screen is on top, so onBackPressed does nothing until that
    // screen's continue button pops the whole back stack. It is saved and restored across
    // recreation.
    private Boolean mIgnoreBackButton = false;
    // True from showAddCredits until back returns to a visible call screen or payment success is
    // continued. While it is true, showCallFinished parks its request instead of replacing the
    // recharge screens.
    private Boolean mCallInProgressInSubFlow = false;

    // Bundle keys for the only two flags carried across recreation.
    private static final String SAVE_STATE_KEY_IGNOREBACKBUTTON = "save_state_ignoreback";
    private static final String SAVE_STATE_KEY_INSUBFLOW = "save_state_insubflow";

    // The invalid-number dialog that is currently open, kept so showCallFinished can dismiss it.
    // Each of its buttons clears this field.
    private AlertDialog mThirdPartyNumberDialog = null;

    // Created lazily by whichever phone-number check runs first, then reused by the other two.
    PhoneNumberUtil mPhoneNumberUtil = null;
    // Hold a contact that was picked while no voice service was bound. onServiceConnected replays
    // it once for a call in progress and then clears the flag.
    private Boolean mThirdPartyAddedFromContacts = false;
    private String mThirdPartyFromContacts_Name = "";
    private String mThirdPartyFromContacts_Number = "";
    private Uri mThirdPartyFromContacts_PhotoUri = null;
    // Matched in onRequestPermissionsResult. It is separate from REQUEST_CODE_CONTACTS, which
    // identifies the picker's result in onActivityResult.
    private static final int CONTACTS_PERMISSION_REQUEST_CODE = 9;
    VideoCallInProgressFragment mVideoCallInProgressFragment = null;

    private static int REQUEST_CODE_CONTACTS = 1001;
    // Raw extras from the launch intent. Only the exact string "video" selects the video path, so
    // a missing call type (null) means a voice call.
    String callType = "";
    String requiredLanguage = "";

    // Non-null only between onServiceConnected and unbinding or disconnection. Code outside the
    // connection callbacks has to allow for null.
    DICallService mCallService = null;
    // True once the connection has been made, so detachFromService unbinds only a connection that
    // actually connected.
    private boolean mShouldUnbind = false;
    // On connect it registers this activity as listener and pushes the current audio and socket
    // states. It then acts on the call status: NONE starts a new call, CALL_ENDED shows the
    // finished screen if none is held yet, and CALL_IN_PROGRESS rebuilds the in-progress screen
    // after a rebind. Any other status does nothing more.
    private ServiceConnection mCallServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mCallService = ((DICallService.LocalBinder)service).getService();
            mCallService.registerListener(CallActivity.this);
            mCallService.updateAudioStates();
            // Feeds the service's current socket state through the same callback the service uses.
            // Screens built before binding therefore show the right button state.
            onForcedDevelopmentSocketStateUpdated(mCallService.getForcedDevelopmentSocketState());
            mShouldUnbind = true;
            diLogD("******* CONNECTED TO SERVICE");
            if (mCallService.getCallParameters().callStatus == DICallEventStatus.NONE) {
                initiateCall();
            } else if (mCallService.getCallParameters().callStatus == DICallEventStatus.CALL_ENDED) {
                if (mCallFinishedFragment == null) {
                    diLogD("CALLING SHOW CALL FINISHED C");
                    showCallFinished();
                }
            } else if (mCallService.getCallParameters().callStatus == DICallEventStatus.CALL_IN_PROGRESS) {
                if(mCallService.getCallParameters().callType == DICallType.VIDEO) {
                    if (mVideoCallInProgressFragment == null) {
                        showVoiceCallInProgress();
                    }
                    if (mVideoCallInProgressFragment != null) {
                        onCallTimeAndCreditsStatusUpdated();
                    }
                } else {
                    // The screen is rebuilt only if none is held. The time and credits update then
                    // runs only when a screen is held; if showVoiceCallInProgress deferred because
                    // the app is in the background, the field stays null and the update is
                    // skipped.
                    if (mCallInProgressFragment == null) {
                        showVoiceCallInProgress();
                    }
                    if (mCallInProgressFragment != null) {
                        onCallTimeAndCreditsStatusUpdated();
                    }
                }
                // A contact picked before binding is handed on only now, because
                // onThirdPartyAddedFromContacts needs the service to check that the call hasn't
                // ended.
                if (mThirdPartyAddedFromContacts) {
                    mThirdPartyAddedFromContacts = false;
                    onThirdPartyAddedFromContacts(mThirdPartyFromContacts_Name, mThirdPartyFromContacts_Number, mThirdPartyFromContacts_PhotoUri);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Android calls this when the bound service's process goes away, not when
            // unbindService is called; detachFromService does its own cleanup for that case.
            mCallService.unregisterListener(CallActivity.this);
            mCallService = null;
            mShouldUnbind = false;
            diLogD("******* SERVICE DISCONNECTED");
        }
    };

    // Called when a payment flow finishes, whether card, PayPal or a saved method started it. It
    // stores the amount for the success screen and logs the PayPal fragment and back-stack entry
    // names. It then shows the success screen. On failure it pops back only for a saved (EXISTING)
    // method, and leaves a new-card or PayPal form on screen.
    DIPaymentProcessingListener mPaymentProcessingFinishedListener = (addPaymentActivity, purchaseAmount, option, success) -> {
        this.purchaseAmount = purchaseAmount;

        diLogD("****** Fragment Check **********");
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment found = fragmentManager.findFragmentByTag("tagFragAddPaypal");
        if (found == null) {
            diLogD("****** Fragment not found");
        } else {
            diLogD("****** Fragment found");
        }
        // Logging only: lists each back-stack entry's name, or notes that it has none. Entries
        // added here with addToBackStack(null) have no name.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            diLogD("Number of fragments on back stack = "+fragmentManager.getBackStackEntryCount());
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                if (fragmentManager.getBackStackEntryAt(i).getName() == null) {
                    diLogD("Fragment name is null");
                } else {
                    diLogD(fragmentManager.getBackStackEntryAt(i).getName());
                }
            }
        }
        if (success) {
            showPaymentSuccess();
        } else {
            if (option.functionType == DIPaymentFunctionType.EXISTING) {
                onBackPressed();
            }
        }
    };

    //*******************************
    //** Public life cycle management
    //*******************************

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        diLogD("********************** ON CREATE - CALL ACTIVITY **************************");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        Intent intent = getIntent();
        // Missing extras leave these null. isVideoCall then returns false, and the language passed
        // on is null.
        callType = intent.getStringExtra(PARAM_CALL_TYPE);
        requiredLanguage = intent.getStringExtra(PARAM_CALL_LANGUAGE);
        initComponents();
        updateStatusBarColor();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // A null bundle means first creation, and only then is the connecting screen added. After
        // recreation the fragment manager restores its fragments, and onRestoreInstanceState finds
        // them by tag.
        if (savedInstanceState == null) {
            showCallConnecting();
            diLogD("********************** ON CREATE - CALL ACTIVITY - WITH NO SAVEDINSTANCESTATE **************************");
        }
    }

    // Binds on every start, and onStop unbinds. Service callbacks therefore reach this activity
    // only while it is started, and what happened in between is recovered from the service's state
    // in the connection callback.
    protected void onStart() {
        super.onStart();
        if (isVideoCall()) {
            attachToVideoService();
        } else {
            attachToService();
        }
    }

    protected void  onPause() {
        super.onPause();
    }

    protected void  onStop() {
        super.onStop();
        // Both calls are guarded by their own flags, so the one for the service this call type
        // never bound does nothing.
        detachFromService();
        detachFromVideoService();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        diLogD("********************** ON DESTROY - CALL ACTIVITY **************************");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the two flags are saved. Fragment fields are found again by tag, while pending swap
        // codes, contact data and analytics times are not kept across recreation.
        outState.putBoolean(SAVE_STATE_KEY_INSUBFLOW, mCallInProgressInSubFlow);
        outState.putBoolean(SAVE_STATE_KEY_IGNOREBACKBUTTON, mIgnoreBackButton);
        super.onSaveInstanceState(outState);
        diLogD("********************** onSaveInstanceState - CALL ACTIVITY **************************");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        diLogD("********************** onRestoreInstanceState - CALL ACTIVITY **************************");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // These tags have to match the ones used in the show methods. A fragment that isn't in the
        // manager yields null, which the callbacks treat as no screen.
        mConnectCallFragment = (ConnectCallFragment) fragmentManager.findFragmentByTag("tagFragConnectCall");
        mCallInProgressFragment = (VoiceCallInProgressFragment) fragmentManager.findFragmentByTag("tagFragVoiceCall");
        mCallFinishedFragment = (CallFinishedFragment) fragmentManager.findFragmentByTag("tagFragCallFinished");
        mCallInProgressInSubFlow = savedInstanceState.getBoolean(SAVE_STATE_KEY_INSUBFLOW);
        mIgnoreBackButton = savedInstanceState.getBoolean(SAVE_STATE_KEY_IGNOREBACKBUTTON);
        mVideoCallInProgressFragment = (VideoCallInProgressFragment) fragmentManager.findFragmentByTag("tagFragVideoCall");
    }

    //********************
    //** Back button method
    //********************

    @Override
    public void onBackPressed() {
        // Back does nothing when the back stack is empty, so the call screens themselves can't be
        // left this way. It is also ignored while the payment-success screen is up. After a pop, a
        // visible call screen means the sub-flow is over, and a finished screen parked meanwhile
        // is shown.
        if ((this.getSupportFragmentManager().getBackStackEntryCount() > 0) && (!mIgnoreBackButton)) {
            super.onBackPressed();
            if ((mCallInProgressFragment != null) && (mCallInProgressFragment.isVisible())) {
                mCallInProgressInSubFlow = false;
                appReturnedFromSubFlow();
            }
            if ((mVideoCallInProgressFragment != null) && (mVideoCallInProgressFragment.isVisible())) {
                mCallInProgressInSubFlow = false;
                appReturnedFromSubFlow();
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the contact picker's result. The picker was opened on phone data, so the
        // first row of the returned URI carries the number and an optional photo URI; a null photo
        // string becomes a null Uri. The name is passed on as an empty string.
        if (requestCode == REQUEST_CODE_CONTACTS && resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            if (contactData != null) {
                Cursor contactCursor = getContentResolver().query(contactData, null, null, null, null);
                if ((contactCursor != null) && contactCursor.moveToFirst()) {
                    int phoneIndex = contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int photoUriIndex = contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);

                    String phoneNumber = contactCursor.getString(phoneIndex);
                    String photoUriString = contactCursor.getString(photoUriIndex);
                    Uri photoUri = (photoUriString != null) ? Uri.parse(photoUriString) : null;
                    if (mCallService == null) {
                        // Service not bound yet: keep the contact until the connection is made
                        mThirdPartyAddedFromContacts = true;
                        mThirdPartyFromContacts_Name = "";
                        mThirdPartyFromContacts_Number = phoneNumber;
                        mThirdPartyFromContacts_PhotoUri = photoUri;
                    } else {
                        onThirdPartyAddedFromContacts("", phoneNumber, photoUri);
                    }
                    contactCursor.close();
                }
            }
        }
    }

    //******************************
    //** Initialize activity contents
    //******************************

    protected void  initComponents() {
        super.initComponents();
        // The volume keys adjust the voice-call stream while this screen is shown, rather than the
        // ringer or media stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    //*******************************************
    //* Handle app moved to background or resumed
    //*******************************************

    @Override
    protected void appEnteredForeground() {
        // Replays the one swap recorded while in the background. The code is then cleared whatever
        // happened, so each recorded swap is attempted only once.
        if (mFragmentRequested != FRAGMENT_REQUESTED_NONE) {
            switch (mFragmentRequested) {
                case FRAGMENT_REQUESTED_VOICE_CALL_IN_PROGRESS:
                    showVoiceCallInProgress();
                    break;
                case FRAGMENT_REQUESTED_CALL_FINISHED:
                    diLogD("CALLING SHOW CALL FINISHED A");
                    showCallFinished();
                    break;
                case FRAGMENT_REQUESTED_PAYMENT_SUCCESS:
                    showPaymentSuccess();
                    break;
                case FRAGMENT_REQUESTED_VIDEO_CALL_IN_PROGRESS:
                    showVideoCallInProgress();
                    break;
            }
        }
        mFragmentRequested = FRAGMENT_REQUESTED_NONE;
        if (mCallService != null) {
            // Only the voice service is asked to refresh its audio states on return; the video
            // service refreshes its own in its connection callback.
            mCallService.updateAudioStates();
        }
    }

    @Override
    protected void onInternetConnectionStateChanged() {
        super.onInternetConnectionStateChanged();
        Boolean isConnected = DIReachability.get(this).networkConnected();
        FragmentManager fragmentManager = getSupportFragmentManager();
        CreditsHomeFragment creditsFragment = (CreditsHomeFragment) fragmentManager.findFragmentByTag("tagFragCreditsHome");
        if (creditsFragment != null) {
            if (isConnected) {
                creditsFragment.hideNoInternetWarning();
            } else {
                creditsFragment.showNoInternetWarning();
            }
        }
        PaymentMethodFragment paymentMethodsFragment = (PaymentMethodFragment) fragmentManager.findFragmentByTag("tagFragPaymentMethods");
        if (paymentMethodsFragment != null) {
            if (isConnected) {
                paymentMethodsFragment.hideNoInternetWarning();
            } else {
                paymentMethodsFragment.showNoInternetWarning();
            }
        }
        PayWithCardFragment payfragment = (PayWithCardFragment) fragmentManager.findFragmentByTag("tagFragAddCard");
        if (payfragment != null) {
            if (isConnected) {
                payfragment.hideNoInternetWarning();
            } else {
                payfragment.showNoInternetWarning();
            }
        }
        PayWithPaypalFragment paypalPayFragment = (PayWithPaypalFragment) fragmentManager.findFragmentByTag("tagFragAddPaypal");
        if (paypalPayFragment != null) {
            if (isConnected) {
                paypalPayFragment.hideNoInternetWarning();
            } else {
                paypalPayFragment.showNoInternetWarning();
            }
        }
    }

    // Runs when a recharge sub-flow ends, by back or by the success screen's continue. The
    // finished screen is the only swap that can be parked here, and the code is cleared
    // afterwards.
    private void appReturnedFromSubFlow() {
        if (mNextFragmentRequested == FRAGMENT_REQUESTED_CALL_FINISHED) {
            diLogD("CALLING SHOW CALL FINISHED B");
            showCallFinished();
        }
        mNextFragmentRequested = FRAGMENT_REQUESTED_NONE;
    }

    //***********************
    //** Connect to service
    //***********************

    private void attachToService() {
        diLogD("******* BINDING TO SERVICE");
        // BIND_AUTO_CREATE creates the service if it isn't running, so binding alone can bring it
        // up. A call that is already running is picked up from its status in onServiceConnected.
        bindService(new Intent(CallActivity.this, DICallService.class), mCallServiceConnection, Context.BIND_AUTO_CREATE);
    }

    //*****************************
    //** Disconnect from service
    //*****************************

    private void detachFromService() {
        // Unbinds only a connection that was made. The listener is removed first so no callback
        // arrives after mCallService is cleared.
        if (mShouldUnbind) {
            diLogD("******* UNBINDING FROM SERVICE");
            if (mCallService != null) {
                mCallService.unregisterListener(this);
            }
            unbindService(mCallServiceConnection);
            mShouldUnbind = false;
            mCallService = null;
        }
    }

    //*****************************
    //** Initiate call through service
    //*****************************

    private void initiateCall() {
        // Reached only from onServiceConnected, so the analytics call below can read call type and
        // language from the bound service. It also sets mCallRequestTime, the base for
        // connect_time.
        DIUser.get().setLastCallDateToNow(getApplicationContext());
        if (mCallService != null) {
            mCallService.initiateCall();
        }
        analyticsCallRequested();
    }

    //**********************************************************
    //** Delegate methods for call service back reporting events
    //**********************************************************

    @Override
    public void onConnectedToInterpreterOrCustomerCare() {
        // Builds the in-progress screen and logs the answer. pickup_time is measured from
        // mCallConnectedTime, which onConnectedToTwilio sets.
        runOnUiThread(() -> {
            showVoiceCallInProgress();
            analyticsCallAnswered();
        });
    }

    @Override
    public void onCallSummaryAvailable() {
        runOnUiThread(() -> {
            if (mCallFinishedFragment != null) {
                mCallFinishedFragment.onCallSummaryAvailable();
            }
        });
    }

    @Override
    public void onCallTimeAndCreditsStatusUpdated() {
        // Reads mCallService inside the posted runnable. If the service is unbound before the
        // runnable runs, the update is skipped.
        runOnUiThread(() -> {
            if (mCallService == null) {
                return;
            }
            // The voice screen gets the duration and the three credit-warning values from the
            // service; the video screen gets only the duration.
            if (mCallInProgressFragment != null) {
                mCallInProgressFragment.validateCallDuration(mCallService.getCallParameters().callDuration);
                mCallInProgressFragment.updateCreditsBalanceWarning(mCallService.getCallParameters().creditsWarningStatus,
                                                                    mCallService.getCallParameters().callShowMessageClient,
                                                                    mCallService.getCallParameters().lowBalanceWarning);
            }
            if (mVideoCallInProgressFragment != null) {
                mVideoCallInProgressFragment.validateCallDuration(mCallService.getCallParameters().callDuration);
            }
        });
    }

    @Override
    public void onConnectedToTwilio() {
        // No UI work is done, so it isn't posted to the UI thread. It sets mCallConnectedTime,
        // which connect_time and later pickup_time use.
        analyticsCallConnected();
    }

    @Override
    public void onCallEnded() {
        runOnUiThread(() -> {
            endCall();
        });
    }

    @Override
    public void onCallCancelled() {
        runOnUiThread(() -> {
            onCallCancelledByUser();
        });
    }

    @Override
    public void onCallError() {
        runOnUiThread(() -> {
            handleCallError();
        });
    }

    // Nothing happens if the service is gone or reports no error. Every error starts with the
    // connect-failure texts. Disconnection and general errors swap in disconnect texts, while
    // token and socket-timeout errors keep the connect texts and log their own analytics event.
    // The call status at this moment later decides what the dialog's OK button does.
    private void handleCallError() {
        String errorTitle;
        String errorMessage;

        if ((mCallService != null) && (mCallService.getCallParameters().callError != DICallEventError.NONE)) {
            errorTitle = getString(R.string.title_call_connect_failure);
            errorMessage = getString(R.string.message_call_connect_failure);
            switch (mCallService.getCallParameters().callError) {
                case ERROR_TOKEN:
                    analyticsCallErrorToken();
                    break;
                case ERROR_WEBSOCKET_TIMEOUT:
                    analyticsCallErrorSocketConnect();
                    break;
                case ERROR_CALL_DISCONNECTED:
                    errorTitle = getString(R.string.title_call_disconnect_error);
                    errorMessage = getString(R.string.message_call_disconnect_connection_error);
                    break;
                case ERROR_CALL_GENERAL:
                    errorTitle = getString(R.string.title_call_disconnect_error);
                    errorMessage = getString(R.string.message_call_disconnect_error);
                    break;
                default:
                    break;
            }
            endCallAfterError(mCallService.getCallParameters().callStatus, errorTitle, errorMessage);
        }
    }

    @Override
    public void onThirdPartyAlreadyExists() {
        Toast.makeText(this, getString(R.string.title_phone_number_already_exists), Toast.LENGTH_LONG).show();
    }

    // Third-party changes go only to the voice screen; when none is held, the update is dropped.
    @Override
    public void onThirdPartyAddedToCall(DIThirdParty newParty) {
        runOnUiThread(() -> {
            if (mCallInProgressFragment != null) {
                mCallInProgressFragment.thirdPartyAddedToCall(newParty);
            }
        });
    }

    @Override
    public void onThirdPartyRemovedFromCall(DIThirdParty party) {
        runOnUiThread(() -> {
            if (mCallInProgressFragment != null) {
                mCallInProgressFragment.thirdPartyRemovedFromCall(party);
            }
        });
    }

    @Override
    public void onThirdPartyStatusUpdated(DIThirdParty party) {
        runOnUiThread(() -> {
            if (mCallInProgressFragment != null) {
                mCallInProgressFragment.thirdPartyStatusChanged(party);
            }
        });
    }

    @Override
    public void onMicrophoneStateUpdated(Boolean microphoneOn) {
        // The voice screen always gets the microphone state. Of the other two, the video screen
        // takes precedence, and the connecting screen is updated only when no video screen is
        // held.
        runOnUiThread(() -> {
            if (mCallInProgressFragment != null) {
                mCallInProgressFragment.updateMicrophoneState(microphoneOn);
            }
            if (mVideoCallInProgressFragment != null) {
                mVideoCallInProgressFragment.updateMicrophoneState(microphoneOn);
            } else if (mConnectCallFragment != null) {
                mConnectCallFragment.updateMicrophoneState(microphoneOn);
            }
        });
    }

    @Override
    public void onSpeakerStateUpdated(Boolean speakerOn) {
        // Unlike the microphone, at most one screen gets the speaker state, in the order voice,
        // video, connecting.
        runOnUiThread(() -> {
            if (mCallInProgressFragment != null) {
                mCallInProgressFragment.updateSpeakerState(speakerOn);
            } else if (mVideoCallInProgressFragment != null) {
                mVideoCallInProgressFragment.updateSpeakerState(speakerOn);
            } else if (mConnectCallFragment != null) {
                mConnectCallFragment.updateSpeakerState(speakerOn);
            }
        });
    }

    @Override
    public void onForcedDevelopmentSocketStateUpdated(Boolean socketOn) {
        // All three voice-flow screens that are held get the socket state; the video screen isn't
        // updated here.
        runOnUiThread(() -> {
            if (mCallInProgressFragment != null) {
                mCallInProgressFragment.updateSocketButton(socketOn);
            }
            if (mConnectCallFragment != null) {
                mConnectCallFragment.updateSocketButton(socketOn);
            }
            if (mCallFinishedFragment != null) {
                mCallFinishedFragment.updateSocketButton(socketOn);
            }
        });
    }

    @Override
    public void updateUIonMessageChange(DICreditsWarningType warningType, String callShowMessageClient, boolean lowBalanceWarning) {
        // The warning uses the values passed in, while the duration is still read from the bound
        // service.
        runOnUiThread(() -> {
            if (mCallInProgressFragment != null) {
                mCallInProgressFragment.validateCallDuration(mCallService.getCallParameters().callDuration);
                mCallInProgressFragment.updateCreditsBalanceWarning(warningType, callShowMessageClient, lowBalanceWarning);
            }
        });
    }

    //****************************************************
    //** Internal navigation between call fragments
    //****************************************************

    private void showCallConnecting() {
        // Uses add rather than replace because the container is empty at first creation. The later
        // call screens replace it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        mConnectCallFragment = ConnectCallFragment.newInstance(requiredLanguage);
        fragmentManager.beginTransaction()
                       .add(R.id.callViewsContainer, mConnectCallFragment, "tagFragConnectCall")
                       .commit();
    }

    private void showVoiceCallInProgress() {
        if (mCallService == null) {
            return;
        }
        // Committing a transaction after the activity's state is saved throws
        // IllegalStateException. While not in the foreground, the swap is recorded instead and
        // replayed by appEnteredForeground.
        if (appIsInForeground()) {
            // Re-applies the service's own microphone flag, so the audio matches the state the new
            // screen is built with.
            mCallService.setMicrophoneOn(mCallService.microphoneOn());
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The screen is built from a snapshot of the service's call parameters and audio
            // states; later changes arrive through the listener callbacks.
            mCallInProgressFragment = VoiceCallInProgressFragment.newInstance(mCallService.getCallParameters().language,
                                                                              mCallService.getCallParameters().interpreterName,
                                                                              mCallService.getCallParameters().callRoutedToCustomerCare,
                                                                              mCallService.speakerOn(),
                                                                              mCallService.microphoneOn(),
                                                                              mCallService.getCallParameters().creditsWarningStatus,
                                                                              mCallService.getCallParameters().callDuration,
                                                                              mCallService.getForcedDevelopmentSocketState(),
                                                                              mCallService.getCallParameters().callType);
            // replace takes the connecting screen out of the container, and with no back-stack
            // entry back can't return to it.
            fragmentManager.beginTransaction()
                           .setCustomAnimations(R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                           .replace(R.id.callViewsContainer, mCallInProgressFragment, "tagFragVoiceCall")
                           .commit();
        } else {
            mFragmentRequested = FRAGMENT_REQUESTED_VOICE_CALL_IN_PROGRESS;
        }
    }

    private void showCallFinished() {
        // During a recharge sub-flow the request is parked in mNextFragmentRequested and shown
        // once the sub-flow returns; in the background it waits for the foreground. Any open
        // invalid-number dialog is dismissed first, because its buttons act on a running call.
        if (mCallInProgressInSubFlow) {
            mNextFragmentRequested = FRAGMENT_REQUESTED_CALL_FINISHED;
        } else {
            if (appIsInForeground()) {
                dismissThirdPartyDialog();
                FragmentManager fragmentManager = getSupportFragmentManager();
                mCallFinishedFragment = CallFinishedFragment.newInstance(mCallService.getCallParameters().interpreterName,
                                                                         mCallService.getForcedDevelopmentSocketState(), "opi");
                fragmentManager.beginTransaction()
                               .setCustomAnimations(R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                               .replace(R.id.callViewsContainer, mCallFinishedFragment, "tagFragCallFinished")
                               .commit();
            } else {
                mFragmentRequested = FRAGMENT_REQUESTED_CALL_FINISHED;
            }
        }
    }

    @Override
    public void showCallDetail(WsCallSummaryData_CallDetail callDetail) {
        // The finished screen is hidden rather than removed, and the transaction goes on the back
        // stack, so back pops the detail and shows the finished screen again. The four animations
        // are enter, exit, pop enter and pop exit.
        FragmentManager fragmentManager = getSupportFragmentManager();
        CallFinishedDetailFragment newFragment = CallFinishedDetailFragment.newInstance(callDetail);
        fragmentManager.beginTransaction()
                       .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                                            R.anim.slide_in_left_100,  R.anim.slide_out_right_100)
                       .hide(mCallFinishedFragment)
                       .add(R.id.callViewsContainer, newFragment, "tagFragCallDetails")
                       .addToBackStack(null)
                       .commit();
    }

    @Override
    public void onSubmitSurveryClose() {
        // Closing the survey returns with the cancelled code. Submitting it
        // (onSubmitSurveryRequested) goes through the routing and error checks in returnFromCall.
        returnFromCall(true);
    }

    public void updateStatusBarColor(){
        // Window.setStatusBarColor exists from API 21; ContextCompat reads the colour on any level.
        if(Build.VERSION.SDK_INT>=21){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.diVoiletDark));
        }
    }

    private void updateCallInProgressWarningAfterRecharge() {
        // The service is asked to drop its recharge notification only when a voice screen is still
        // in the manager; a video call is not checked here.
        VoiceCallInProgressFragment fragment = (VoiceCallInProgressFragment)getSupportFragmentManager().findFragmentByTag("tagFragVoiceCall");
        if (fragment != null) {
            if (mCallService != null) {
                mCallService.removeRechargeNotification();
            }
        }
    }

    //*************************************************************
    //** Delegate method implementations for VoiceCallInProgressFragment
    //*************************************************************

    @Override
    public void onCallCancelledByUser() {
        // Hangs up whichever service is bound, then returns with the cancelled result code.
        // onCallCancelled from the voice service also lands here.
        if (mCallService != null) {
            mCallService.disconnectVoiceCall();
        }
        if (mVideoCallService != null) {
            mVideoCallService.hangUpVideoCall();
        }
        returnFromCall(true);
    }

    @Override
    public void onVoiceCallHangupRequested() {
        // Only asks the voice service to disconnect; no screen change is made here.
        if (mCallService != null) {
            mCallService.disconnectVoiceCall();
        }
    }

    @Override
    public void onSpeakerButtonPressed() {
        // The voice service is used first, and the video service only when no voice service is
        // bound. Only one of them is bound per call type, so the call's own service is the one
        // reached.
        if (mCallService != null) {
            mCallService.toggleSpeakerState();
        } else if (mVideoCallService != null) {
            mVideoCallService.toggleSpeakerState();
        }
    }

    @Override
    public void onMicrophoneButtonPressed() {
        if (mCallService != null) {
            mCallService.toggleMicrophoneState();
        } else if (mVideoCallService != null) {
            mVideoCallService.toggleMicrophoneState();
        }
    }

    @Override
    public void onSocketButtonPressed() {
        if (mCallService != null) {
            mCallService.toggleForcedDevelopmentSocketState();
        }
    }


    @Override
    public void onMicSpeakerButtonPressed() {
        if (mCallService != null) {
            mCallService.toggleMicrophoneState();
        } else if (mVideoCallService != null) {
            mVideoCallService.toggleMicrophoneState();
        }
    }


    @Override
    public void onCallCancelledByUserLowBalance() {
        if (mCallService != null) {
            mCallService.disconnectVoiceCall();
        }
        returnFromCall(true);
    }

    @Override
    public void onVoiceCallRechargeRequested() {
        // Opens the credits sub-flow over the voice screen without the auto-recharge flag.
        showAddCredits(false);
    }

    @Override
    public void onVoiceCallAddThirdPartyRequested(String thirdPartyPhoneNumber, String name, Uri photoUri) {
        // Checks the number in three steps. If it is valid in international form once a plus is
        // added, it is used as typed. Otherwise, if it is valid for the device locale's region, it
        // is reformatted to international form. Otherwise a dialog offers to dial it anyway or to
        // edit it. Both valid paths add the party straight away.
        Boolean needToConfirmNumber = false;
        String validNumber = null;
        if (isValidInternationPhoneNumber(thirdPartyPhoneNumber)) {
            validNumber = thirdPartyPhoneNumber;
        } else if (isValidLocalPhoneNumber(thirdPartyPhoneNumber)) {
            validNumber = getInternationalPhoneNumberFromLocalPhoneNumber(thirdPartyPhoneNumber);
            if (validNumber != null) {
                needToConfirmNumber = true;
            }
        }
        if (validNumber != null) {
            if (!needToConfirmNumber) {
                addThirdPartyToCall(validNumber,name,photoUri);
            } else {
                addThirdPartyToCall(validNumber,name,photoUri);
                mThirdPartyNumberDialog = null;
            }
        } else {
            final String passedNumber = thirdPartyPhoneNumber;
            final String passedName = name;
            final Uri passedPhotoUri = photoUri;
            // The dialog can't be cancelled by back or by an outside tap. One of its two buttons
            // therefore closes it and clears mThirdPartyNumberDialog, unless
            // dismissThirdPartyDialog closes it first.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("The number you have entered doesn't appear to be of a valid international format.")
                    .setTitle("Possible Invalid Number");
            alertDialogBuilder.setPositiveButton("Dial It!",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    addThirdPartyToCall(passedNumber, passedName, passedPhotoUri);
                    mThirdPartyNumberDialog = null;
                }
            });
            alertDialogBuilder.setNegativeButton("Edit number",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Edit reopens the voice screen's add dialog with what was typed, but only if
                    // that screen is visible.
                    if ((mCallInProgressFragment != null) && (mCallInProgressFragment.isVisible())) {
                        mCallInProgressFragment.showAddThirdPartyDialog(passedNumber, passedName, passedPhotoUri);
                    }
                    mThirdPartyNumberDialog = null;
                }
            });
            mThirdPartyNumberDialog = alertDialogBuilder.create();
            mThirdPartyNumberDialog.setCancelable(false);
            mThirdPartyNumberDialog.setCanceledOnTouchOutside(false);
            mThirdPartyNumberDialog.show();
        }
    }

    @Override
    public void onVoiceCallRemoveThirdPartyRequested(DIThirdParty party) {
        if (mCallService != null) {
            mCallService.thirdPartyRemoveRequestedByUser(party);
        }
    }

    @Override
    public void onVoiceCallHangupThirdPartyRequested(DIThirdParty party) {
        if (mCallService != null) {
            mCallService.thirdPartyHangupRequestedByUser(party);
        }
    }

    @Override
    public void onSelectThirdPartyFromContactsRequested() {
        // With the permission granted the picker opens at once. Otherwise the permission is
        // requested, and onRequestPermissionsResult opens the picker when it is granted.
        if (checkPermissionForContacts()) {
            startContactPicker();
        } else {
            requestPermissionForContacts();
        }
    }

    @Override
    public void onRequestStatusUpdatesForAllThirdParties() {
        if (mCallService != null) {
            mCallService.sendStatusUpdatesForAllThirdParties();
        }
    }

    @Override
    public void onVoiceCallAddLocalUsersDirectly(String number, String name, Uri uri) {
        // Skips the number checks of onVoiceCallAddThirdPartyRequested and passes the number
        // straight to the service.
        addThirdPartyToCall(number,name,uri);
    }

    @Override
    public void onFragmentBackground() {
        // Forwards the voice screen's pause and resume to the service; nothing happens when no
        // voice service is bound.
        if (mCallService != null) {
            mCallService.notifyDataStop();
        }
    }

    @Override
    public void onResumeFragment() {
        if (mCallService != null) {
            mCallService.notifyDataResume();
        }
    }

    @Override
    public void onSubmitSurveryRequested(int surveyResult, int authorId) {
        // Returns with a result code chosen from the call's routing and error state, not the
        // cancelled code.
        returnFromCall(false);
    }

    //*****************************************************************************
    //** Delegate method implementations for CreditsHomeFragment
    //*****************************************************************************

    private void showAddCredits(boolean autoRechargeRequested) {
        // The flag is set first, so a call end arriving meanwhile is parked instead of replacing
        // the credits screens.
        mCallInProgressInSubFlow = true;
        // The call screen is hidden, not removed, and the transaction goes on the back stack, so
        // back returns to the running call.
        if (!isVideoCall()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            CreditsHomeFragment newFragment = CreditsHomeFragment.newInstance(ACTIVITY_ID, autoRechargeRequested);
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                            R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .hide(mCallInProgressFragment)
                    .add(R.id.callViewsContainer, newFragment, "tagFragCreditsHome")
                    .addToBackStack(null)
                    .commit();
        } else {
            if (isVideoCall()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                CreditsHomeFragment newFragment = CreditsHomeFragment.newInstance(ACTIVITY_ID, autoRechargeRequested);
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                                R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                        .hide(mVideoCallInProgressFragment)
                        .add(R.id.callViewsContainer, newFragment, "tagFragCreditsHome")
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    @Override
    public void onCreditsHomeBackButtonPressed() {
        // Goes through onBackPressed, so the back-stack and sub-flow checks there apply.
        onBackPressed();
    }

    @Override
    public void onPayNowButtonPressed(Double chosenChargeAmount) {
        // The credits screen is removed rather than hidden, but inside a back-stack transaction,
        // so back puts it back.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment creditsHomeFragment = fragmentManager.findFragmentByTag("tagFragCreditsHome");
        PaymentMethodFragment newFragment = PaymentMethodFragment.newInstance(chosenChargeAmount);
        fragmentManager.beginTransaction()
                       .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                                            R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                       .remove(creditsHomeFragment)
                       .add(R.id.callViewsContainer, newFragment, "tagFragPaymentMethods")
                       .addToBackStack(null)
                       .commit();
    }

    @Override
    public void onShowCallChargesPressed() {
        // Same pattern as pay-now: the credits screen is taken out in a back-stack transaction, so
        // back returns to it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment creditsHomeFragment = fragmentManager.findFragmentByTag("tagFragCreditsHome");
        CallChargesFragment newFragment = CallChargesFragment.newInstance();
        fragmentManager.beginTransaction()
                       .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                                            R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                       .remove(creditsHomeFragment)
                       .add(R.id.callViewsContainer, newFragment, "tagFragCallCharges")
                       .addToBackStack(null)
                       .commit();
    }

    @Override
    public void onSkipAndContinueButtonPressed() {
    }

    @Override
    public void OnAutoRechargeMessagePressed(String html) {
        // replace also takes the hidden call screen out of the container. Popping this entry puts
        // back every fragment it removed.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment creditsHomeFragment = fragmentManager.findFragmentByTag("tagFragCreditsHome");
        AutoRechargeWebviewFragment newFragment = AutoRechargeWebviewFragment.newInstance(html);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                        R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                .remove(creditsHomeFragment)
                .replace(R.id.callViewsContainer, newFragment, "tagAutoRechargeWebview")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onViewCreditHistoryButtonPressed() {
    }

    //*****************************************************************************
    //** Delegate methods to implement PaymentMethodFragment
    //*****************************************************************************

    @Override
    public void onPaymentMethodSelected(DIPaymentMethodOption paymentMethod, Double chosenChargeAmount) {
        // Opens the form for the chosen payment type. Card and PayPal remove the methods list in a
        // back-stack transaction, and add-new replaces the whole container. An unknown type opens
        // nothing and starts no payment. For a saved (EXISTING) method the payment starts at once,
        // and the shared listener then shows success or pops back.
        Boolean found = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment paymentMethodsFragment = fragmentManager.findFragmentByTag("tagFragPaymentMethods");
        if (paymentMethod.paymentType == DIPaymentType.CARD) {
            PayWithCardFragment newFragment = PayWithCardFragment.newInstance(this, paymentMethod, chosenChargeAmount);
            fragmentManager.beginTransaction()
                           .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                                                R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                           .remove(paymentMethodsFragment)
                           .add(R.id.callViewsContainer, newFragment, "tagFragAddCard")
                           .addToBackStack(null)
                           .commit();
        } else if (paymentMethod.paymentType == DIPaymentType.PAYPAL) {
            PayWithPaypalFragment newFragment = PayWithPaypalFragment.newInstance(paymentMethod, chosenChargeAmount);
            fragmentManager.beginTransaction()
                           .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                                                R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                           .remove(paymentMethodsFragment)
                           .add(R.id.callViewsContainer, newFragment, "tagFragAddPaypal")
                           .addToBackStack(null)
                           .commit();
        } else if (paymentMethod.paymentType == DIPaymentType.ADD_NEW_PAYMENT_METHODS) {
        // replace takes every fragment in the container out, including the methods list and the
        // hidden call screen; popping the entry puts them back.
        AddPaymentTypeFragment newFragment = AddPaymentTypeFragment.newInstance(this, paymentMethod, chosenChargeAmount);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                        R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                .replace(R.id.callViewsContainer, newFragment, "tagFragAddPayment")
                .addToBackStack(null)
                .commit();
        } else {
            found = false;
        }
        if (found) {
            if (paymentMethod.functionType == DIPaymentFunctionType.EXISTING) {
                processExistingPaymentMethod(chosenChargeAmount, paymentMethod, mPaymentProcessingFinishedListener);
            }
        }
    }

    @Override
    public void onToolbarBackButtonPressed() {
        // Shows the finished screen, or parks that request if a recharge sub-flow is still marked
        // as running.
        showCallFinished();
    }

    @Override
    public void onShowPayWithCard(DIPaymentMethodOption paymentMethodOption, Double amount) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment paymentMethodsFragment = fragmentManager.findFragmentByTag("tagFragPaymentMethods");
        PayWithCardFragment newFragment = PayWithCardFragment.newInstance(this, paymentMethodOption, amount);
        fragmentManager.beginTransaction()
                       .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                                            R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                       .remove(paymentMethodsFragment)
                       .add(R.id.callViewsContainer, newFragment, "tagFragAddCard")
                       .addToBackStack(null)
                       .commit();
    }

    @Override
    public void onShowPayWithPaypal(DIPaymentMethodOption paymentMethodOption, Double amount) {

        // Same transaction as the PayPal branch of onPaymentMethodSelected, without starting a
        // payment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment paymentMethodsFragment = fragmentManager.findFragmentByTag("tagFragPaymentMethods");
        PayWithPaypalFragment newFragment = PayWithPaypalFragment.newInstance(paymentMethodOption, amount);
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                        R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                .remove(paymentMethodsFragment)
                .add(R.id.callViewsContainer, newFragment, "tagFragAddPaypal")
                .addToBackStack(null)
                .commit();
    }

    //*****************************************************************************
    //** Delegate methods to implement PayWithCardFragment
    //*****************************************************************************

    @Override
    public void onPurchaseWithNewCardRequested(Double chosenChargeAmount, DIPaymentMethodOption paymentMethodOption, String cardNumber, String expiryMonth, String expiryYear, String securityCode, String cardHolder, Boolean saveForFuture) {
        // New-card, PayPal and saved-method payments all report back through
        // mPaymentProcessingFinishedListener.
        processNewCardPayment(chosenChargeAmount, paymentMethodOption, cardNumber, expiryMonth, expiryYear, securityCode, cardHolder, saveForFuture,mPaymentProcessingFinishedListener);
    }

    //*****************************************************************************
    //** Delegate methods to implement PayWithPaypalFragment
    //*****************************************************************************

    @Override
    public void onPurchaseWithNewPaypalRequested(Double chosenChargeAmount, DIPaymentMethodOption paymentMethodOption, Boolean saveForFuture) {
        processPaypalPayment(chosenChargeAmount, paymentMethodOption, saveForFuture, mPaymentProcessingFinishedListener);
    }

    //*****************************************************************************
    //** Payment success message
    //*****************************************************************************

    protected void showPaymentSuccess() {
        // Added on top of the back stack with back blocked, so only its continue button leaves it.
        // In the background the swap is recorded instead.
        if (appIsInForeground()) {
            mIgnoreBackButton = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            PaymentSuccessFragment newFragment = PaymentSuccessFragment.newInstance(ACTIVITY_ID, purchaseAmount);
            fragmentManager.beginTransaction()
                           .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100,
                                                R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                           .add(R.id.callViewsContainer, newFragment, "tagFragPaymentSuccess")
                           .addToBackStack(null)
                           .commit();
        } else {
            mFragmentRequested = FRAGMENT_REQUESTED_PAYMENT_SUCCESS;
        }
    }

    @Override
    public void onPaymentSuccessContinueButtonPressed() {
        // Both flags are cleared first, since the sub-flow is over. Popping with a null name and
        // INCLUSIVE removes every back-stack entry, which returns to the hidden call screen. Then
        // the recharge notification is dropped and a finished screen parked meanwhile is shown.
        mCallInProgressInSubFlow = mIgnoreBackButton = false;
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        updateCallInProgressWarningAfterRecharge();
        appReturnedFromSubFlow();
    }

    //*****************************************************************************
    //** Third party contacts and phone numbers
    //*****************************************************************************

    private void startContactPicker() {
        // Picking from phone data makes the returned row carry a phone number column, which
        // onActivityResult reads.
        Intent pickContacts = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(pickContacts, REQUEST_CODE_CONTACTS);
    }

    public void addThirdPartyToCall(String phoneNumber, String name, Uri photoUri) {
        if (mCallService != null) {
            // Ignored when no voice service is bound.
            mCallService.thirdPartyRequestedByUser(phoneNumber, name, photoUri);
        }
    }

    // Strips the number, prefixes a plus and parses with no default region. It is therefore valid
    // only if its digits begin with a country calling code, as in a number typed with its country
    // code but no plus. A parse error counts as invalid.
    private Boolean isValidInternationPhoneNumber(String phoneNumber) {
        Boolean result = true;
        String cleanedNumber = DIUtils.stripPhoneNumber(phoneNumber);
        if (mPhoneNumberUtil == null) {
            mPhoneNumberUtil = PhoneNumberUtil.createInstance(getApplicationContext());
        }
        String plusNumber = String.format("+%s", cleanedNumber);
        try {
            Phonenumber.PhoneNumber parsedNumber = mPhoneNumberUtil.parse(plusNumber, null);
            if (!mPhoneNumberUtil.isValidNumber(parsedNumber)) {
                result = false;
            }
        } catch (NumberParseException e) {
            result = false;
        }
        return result;
    }

    // Parses the unstripped input against the device locale's country and formats it in
    // international style with a leading plus. On a parse error it returns null, which the caller
    // treats as no usable number.
    private String getInternationalPhoneNumberFromLocalPhoneNumber(String phoneNumber) {
        if (mPhoneNumberUtil == null) {
            mPhoneNumberUtil = PhoneNumberUtil.createInstance(getApplicationContext());
        }
        String result = null;
        try {

            Phonenumber.PhoneNumber parsedNumber = mPhoneNumberUtil.parse(phoneNumber, Locale.getDefault().getCountry());

            result = mPhoneNumberUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
        }
        return result;
    }

    // Same check as the international one, but parsed against the device locale's country as the
    // default region, so a national number without a country code can pass.
    private Boolean isValidLocalPhoneNumber(String phoneNumber) {
        Boolean result = true;
        String cleanedNumber = DIUtils.stripPhoneNumber(phoneNumber);
        if (mPhoneNumberUtil == null) {
            mPhoneNumberUtil = PhoneNumberUtil.createInstance(getApplicationContext());
        }
        try {
            Phonenumber.PhoneNumber parsedNumber = mPhoneNumberUtil.parse(cleanedNumber, Locale.getDefault().getCountry());
            if (!mPhoneNumberUtil.isValidNumber(parsedNumber)) {
                result = false;
            }
        } catch (NumberParseException e) {
            result = false;
        }
        return result;
    }

    private void dismissThirdPartyDialog() {
        if (mThirdPartyNumberDialog != null) {
            mThirdPartyNumberDialog.dismiss();
            mThirdPartyNumberDialog = null;
        }
    }

    private void onThirdPartyAddedFromContacts(String name, String phoneNumber, Uri photoUri) {
        // The add dialog opens only when the voice screen is visible and the call hasn't ended;
        // otherwise the picked contact goes no further.
        if ((mCallInProgressFragment != null) && (mCallInProgressFragment.isVisible())) {
            if ((mCallService != null) && (mCallService.getCallParameters().callStatus != DICallEventStatus.CALL_ENDED)) {
                mCallInProgressFragment.showAddThirdPartyDialog(phoneNumber, name, photoUri);
                return;
            }
        }
        if (mCallInProgressFragment != null) {
            mCallInProgressFragment.isVisible();
        }
    }

    // Posted to the UI thread again so any caller can use it. The dialog can only be closed with
    // OK. A call that had reached progress or had ended goes through endCall; a call that never
    // connected returns with the cancelled code.
    private void endCallAfterError(final DICallEventStatus callStatus, String title, String message) {
        runOnUiThread(() -> {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(message).setTitle(title);
            alertDialogBuilder.setPositiveButton(getString(R.string.dialog_button_ok),(dialog, id) -> {
                if ((callStatus == DICallEventStatus.CALL_IN_PROGRESS) || (callStatus == DICallEventStatus.CALL_ENDED)) {
                    endCall();
                } else {
                    returnFromCall(true);
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });
    }

    private void endCall() {
        diLogD("****** Call Ended");
        // A customer-care call skips the finished screen and returns at once. Other calls show the
        // finished screen and record the end time. call_time in the analytics is measured from
        // mCallStartTime, set when the call was answered.
        if (mCallService.getCallParameters().callRoutedToCustomerCare) {
            returnFromCall(false);
        } else {
            diLogD("CALLING SHOW CALL FINISHED D");
            showCallFinished();
            DIUser.get().recordLastCallEndedTime(this);
        }
        analyticsCallEnded();
    }

    private void returnFromCall(Boolean callCancelled) {
        // Picks the result code in order: cancelled flag, then customer-care routing, then no
        // error means ended, else connection error. For example, a customer-care call that also
        // has an error still returns CUSTOMER_CARE_ANSWERED, because that check comes first.
        if (callCancelled) {
            diLogD("*** Returning from call with CANCELLED");
            returnWithResult(MainActivity.RESULT_CODE_CALL_CANCELLED);
        } else if (mCallService.getCallParameters().callRoutedToCustomerCare) {
            diLogD("*** Returning from call with CUSTOMER_CARE_ANSWERED");
            returnWithResult(MainActivity.RESULT_CODE_CALL_CUSTOMER_CARE_ANSWERED);
        } else if (mCallService.getCallParameters().callError == DICallEventError.NONE) {
            diLogD("*** Returning from call with ENDED");
            returnWithResult(MainActivity.RESULT_CODE_CALL_ENDED);
        } else {
            diLogD("*** Returning from call with CONNECTION_ERROR");
            returnWithResult(MainActivity.RESULT_CODE_CALL_CONNECTION_ERROR);
        }
    }

    //*******************************************************
    //* Handle dynamic permissions requests (Android 6+ only)
    //*******************************************************

    private boolean checkPermissionForContacts() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermissionForContacts() {
        // When Android reports that a rationale should be shown, only the explanation dialog
        // appears and no request is made this time. The next tap on the contacts button requests
        // it again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            singleActionAlertDialog(getString(R.string.title_contacts_required), getString(R.string.message_contacts_required), getString(R.string.dialog_button_ok));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, CONTACTS_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the contacts request is handled. Empty result arrays, which Android gives when a
        // request is interrupted, lead to nothing.
        if (requestCode == CONTACTS_PERMISSION_REQUEST_CODE) {
            if (permissions.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    singleActionAlertDialog(getString(R.string.title_contacts_required), getString(R.string.message_contacts_required), getString(R.string.dialog_button_ok));
                } else {
                    startContactPicker();
                }
            }
        }
    }

    //**********
    //* ANALYTICS
    //**********

    private void analyticsCallErrorToken() {
        Bundle bundle = new Bundle();
        // call_type is "voice" only for DICallType.VOICE; any other type is logged as "video".
        bundle.putString("call_type",mCallService.getCallParameters().callType == DICallType.VOICE ? "voice":"video");
        mFirebaseAnalytics.logEvent("di_call_error_token",bundle);
    }

    private void analyticsCallErrorSocketConnect() {
        Bundle bundle = new Bundle();
        bundle.putString("call_type",mCallService.getCallParameters().callType == DICallType.VOICE ? "voice":"video");
        mFirebaseAnalytics.logEvent("di_call_error_socket_a",bundle);
    }

    // Wall-clock times in milliseconds behind the logged durations: connect_time is connected
    // minus requested, pickup_time is answered minus connected, call_time is now minus answered.
    // For example, requested at 1000, connected at 4000, answered at 9000 and ended at 69000 give
    // 3000, 5000 and 60000.
    long mCallRequestTime = 0;
    long mCallConnectedTime = 0;
    long mCallStartTime = 0;

    private void analyticsCallRequested() {
        mCallRequestTime = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putString("call_type",mCallService.getCallParameters().callType == DICallType.VOICE ? "voice":"video");
        bundle.putString("language",mCallService.getCallParameters().language);
        mFirebaseAnalytics.logEvent("di_call_requested",bundle);
    }

    private void analyticsCallConnected() {
        mCallConnectedTime = System.currentTimeMillis();
        long connectTime = mCallConnectedTime-mCallRequestTime;
        // A call routed to customer care is logged under its own event name, with the same
        // parameters.
        String event = mCallService.getCallParameters().callRoutedToCustomerCare ? "di_call_connected_cc": "di_call_connected";
        Bundle bundle = new Bundle();
        bundle.putString("call_type",mCallService.getCallParameters().callType == DICallType.VOICE ? "voice":"video");
        bundle.putString("language",mCallService.getCallParameters().language);
        bundle.putLong("connect_time",connectTime);
        mFirebaseAnalytics.logEvent(event,bundle);
    }

    private void analyticsCallAnswered() {
        mCallStartTime = System.currentTimeMillis();
        long pickupTime = mCallStartTime-mCallConnectedTime;
        Bundle bundle = new Bundle();
        bundle.putString("call_type",mCallService.getCallParameters().callType == DICallType.VOICE ? "voice":"video");
        bundle.putString("language",mCallService.getCallParameters().language);
        bundle.putLong("pickup_time",pickupTime);
        mFirebaseAnalytics.logEvent("di_call_answered",bundle);
    }

    private void analyticsCallEnded() {
        long callTime = (System.currentTimeMillis()-mCallStartTime);
        Bundle bundle = new Bundle();
        bundle.putLong("call_time",callTime);
        mFirebaseAnalytics.logEvent("di_call_ended",bundle);
    }

    //*****************************************************************************
    //** Video call: VideoCallInProgressFragment driven by DICallServiceVideo
    //*****************************************************************************

    DICallServiceVideo mVideoCallService = null;
    // Same role for the video connection as mShouldUnbind has for the voice one.
    private boolean mShouldUnbindVideo = false;
    // Set when this activity instance starts or joins a video call. A later CALL_ENDED status on
    // rebind is then read as this call having ended, not an earlier one.
    private boolean mVideoCallRequested = false;
    // The timer base the video screen handed over when it paused, given back when it resumes.
    private long mVideoTimeMeter = 0;
    // Whether the video screen shown has been given the participants of the call.
    private boolean mVideoParticipantsShown = false;

    // On connect, NONE, or an ended call this instance never asked for, starts a new call: it
    // joins the meeting from the intent when a meeting id was passed, and otherwise starts a call
    // in requiredLanguage. An ended call this instance asked for returns with the ended code. A
    // call in progress rebuilds the video screen if none is held, or refreshes the one held. Audio
    // states are refreshed last in every case.
    private final ServiceConnection mVideoCallServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mVideoCallService = ((DICallServiceVideo.LocalBinder) service).getService();
            mVideoCallService.registerListener(CallActivity.this);
            mShouldUnbindVideo = true;
            DICallEventStatus status = mVideoCallService.getCallParameters().callStatus;
            // A call that ended before this screen asked for one was an earlier call.
            if (status == DICallEventStatus.NONE || (status == DICallEventStatus.CALL_ENDED && !mVideoCallRequested)) {
                mVideoCallRequested = true;
                DIUser.get().setLastCallDateToNow(getApplicationContext());
                String meetingId = getIntent().getStringExtra(PARAM_MEETING_ID);
                if (meetingId != null) {
                    // Password and guest name are passed as they came in the intent, null when
                    // absent.
                    mVideoCallService.joinVideoCall(meetingId, getIntent().getStringExtra(PARAM_MEETING_PASSWORD), getIntent().getStringExtra(PARAM_GUEST_NAME));
                } else {
                    mVideoCallService.initiateVideoCall(requiredLanguage);
                }
            } else if (status == DICallEventStatus.CALL_ENDED) {
                // The call ended while this screen was away.
                returnWithResult(MainActivity.RESULT_CODE_CALL_ENDED);
            } else if (status == DICallEventStatus.CALL_IN_PROGRESS) {
                if (mVideoCallInProgressFragment == null) {
                    showVideoCallInProgress();
                } else {
                    onResumeGettingData();
                }
            }
            mVideoCallService.updateAudioStates();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Checked for null because unbinding may already have cleared the field.
            if (mVideoCallService != null) {
                mVideoCallService.unregisterListener(CallActivity.this);
            }
            mVideoCallService = null;
            mShouldUnbindVideo = false;
        }
    };

    private boolean isVideoCall() {
        // Calling equals on the literal keeps a missing (null) call type from throwing; it simply
        // counts as voice.
        return "video".equals(callType);
    }

    private void attachToVideoService() {
        // BIND_AUTO_CREATE can bring the video service up; its call status is read in the
        // connection callback.
        bindService(new Intent(CallActivity.this, DICallServiceVideo.class), mVideoCallServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void detachFromVideoService() {
        // Unbinds only a video connection that connected, removing the listener first.
        if (mShouldUnbindVideo) {
            if (mVideoCallService != null) {
                mVideoCallService.unregisterListener(this);
            }
            unbindService(mVideoCallServiceConnection);
            mShouldUnbindVideo = false;
            mVideoCallService = null;
        }
    }

    // A new screen resets mVideoParticipantsShown and mVideoTimeMeter because it has not been
    // given the participants or a paused timer yet; onResumeGettingData supplies those when it
    // resumes. The last argument is false when there is no local video track.
    private void showVideoCallInProgress() {
        if (mVideoCallService == null) {
            return;
        }
        if (appIsInForeground()) {
            DIActiveCallData call = mVideoCallService.getCallParameters();
            LocalVideoTrack localVideoTrack = mVideoCallService.getLocalVideoTrack();
            mVideoParticipantsShown = false;
            mVideoTimeMeter = 0;
            mVideoCallInProgressFragment = VideoCallInProgressFragment.newInstance(call.language, call.interpreterName,
                                                                                   call.callRoutedToCustomerCare,
                                                                                   mVideoCallService.speakerOn(),
                                                                                   mVideoCallService.microphoneOn(),
                                                                                   call.creditsWarningStatus, call.callDuration, call.callType,
                                                                                   true, localVideoTrack != null && localVideoTrack.isEnabled());
            getSupportFragmentManager().beginTransaction()
                           .setCustomAnimations(R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                           .replace(R.id.callViewsContainer, mVideoCallInProgressFragment, "tagFragVideoCall")
                           .commit();
        } else {
            mFragmentRequested = FRAGMENT_REQUESTED_VIDEO_CALL_IN_PROGRESS;
        }
    }

    // Updates reach the video screen only while it has its views.
    private boolean videoCallScreenReady() {
        return mVideoCallInProgressFragment != null && mVideoCallInProgressFragment.getView() != null;
    }

    // Runs an update of the video screen on the UI thread, if the screen has its views by then.
    private void updateVideoScreen(Runnable update) {
        runOnUiThread(() -> {
            // Checked when the runnable runs rather than when it was posted, because the screen
            // may lose its views in between.
            if (videoCallScreenReady()) {
                update.run();
            }
        });
    }

    //** Delegate methods for the video call service's reports

    @Override
    public void onVideoRoomConnected() {
        // The room connection builds the video screen, replacing whatever was in the container, or
        // records the swap if the app is in the background.
        runOnUiThread(this::showVideoCallInProgress);
    }

    @Override
    public void onParticipantsChanged(ArrayList<ParticipantData> participants, String change, int position, List<ParticipantData> changed) {
        runOnUiThread(() -> {
            // A screen that has not been given the participants yet takes them all when it resumes.
            if (!videoCallScreenReady() || !mVideoParticipantsShown) {
                return;
            }
            // Each changed participant is added when change equals MethodNamesAndToastShowing.NAME
            // and removed by its sip value otherwise. The full list and change position then go to
            // the screen.
            for (ParticipantData party : changed) {
                if (MethodNamesAndToastShowing.NAME.equals(change)) {
                    mVideoCallInProgressFragment.addParticipant(party);
                } else {
                    mVideoCallInProgressFragment.removeParticipant(party.getData().getSip());
                }
            }
            mVideoCallInProgressFragment.setDataParticipant(participants, mVideoCallService.getLocalVideoTrack(), mVideoCallService.getRoom(), change, position);
        });
    }

    // These forwarders drop their update if the video screen has no views when the post runs.
    @Override
    public void onVideoCallMessage(String message, String type) {
        updateVideoScreen(() -> mVideoCallInProgressFragment.showingMessage(message, type));
    }

    @Override
    public void onVideoCallNetworkMessage(String message, String status) {
        updateVideoScreen(() -> mVideoCallInProgressFragment.showingMessageNetworkAndDevice(message, status));
    }

    @Override
    public void onThreeMinuteWarning(String message) {
        updateVideoScreen(() -> mVideoCallInProgressFragment.showToastCheckThreeMinut(message));
    }

    @Override
    public void onAutoRechargeMessage(String message, String title, String status) {
        updateVideoScreen(() -> mVideoCallInProgressFragment.showToastDefault(message, title, status));
    }

    @Override
    public void onInviteLinkGenerated(GenerateLinkData link) {
        updateVideoScreen(() -> mVideoCallInProgressFragment.setAddingThirdPartyLink(link));
    }

    @Override
    public void onEmailInviteSent(String message) {
        updateVideoScreen(() -> mVideoCallInProgressFragment.setAddingEmailMsg(message));
    }

    @Override
    public void onVideoCallTimeUpdated(int callDurationSeconds) {
        updateVideoScreen(() -> mVideoCallInProgressFragment.validateCallDuration(callDurationSeconds));
    }

    @Override
    public void onVideoCallEnded(String result) {
        // Result code: the CANCEL value means cancelled, otherwise customer-care routing,
        // otherwise ended. The result is set before either close path, so it is delivered
        // whichever one finishes the activity.
        runOnUiThread(() -> {
            int resultCode;
            if (MethodNamesAndToastShowing.CANCEL.equals(result)) {
                resultCode = MainActivity.RESULT_CODE_CALL_CANCELLED;
            } else if (mVideoCallService != null && mVideoCallService.getCallParameters().callRoutedToCustomerCare) {
                resultCode = MainActivity.RESULT_CODE_CALL_CUSTOMER_CARE_ANSWERED;
            } else {
                resultCode = MainActivity.RESULT_CODE_CALL_ENDED;
            }
            setResult(resultCode, new Intent());
            // The video screen closes the call screen itself once its disconnecting overlay is gone.
            if (videoCallScreenReady() && mVideoCallInProgressFragment.isVisible()) {
                mVideoCallInProgressFragment.updateVideoScreenFinished();
            } else {
                finish();
            }
        });
    }

    @Override
    public void onVideoCallError(String message) {
        runOnUiThread(() -> {
            // Not cancellable; OK returns with the connection-error code.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_call_connect_failure))
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.dialog_button_ok), (dialog, id) -> returnWithResult(MainActivity.RESULT_CODE_CALL_CONNECTION_ERROR))
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        });
    }

    //** Delegate method implementations for VideoCallInProgressFragment

    // The other side ended the call (the interpreter, or the server when the credits ran out).
    @Override
    public void onVideoCallInterpreterRequested() {
        if (mVideoCallService != null) {
            mVideoCallService.hangUpVideoCall();
        }
    }

    @Override
    public void onVideoCallHangupRequestedWhenNoInternet() {
        // Used when the screen reports no connection: ends the call through endCallWithoutServer
        // instead of hangUpVideoCall.
        if (mVideoCallService != null) {
            mVideoCallService.endCallWithoutServer();
        }
    }

    @Override
    public void onVideoCallHangupRequested() {
        if (mVideoCallService != null) {
            mVideoCallService.hangUpVideoCall();
        }
    }

    @Override
    public void onCameraButtonPressed() {
        switchCamera();
    }

    // The video screen turns the camera's video on or off itself when handed the track again.
    @Override
    public void onVideoButtonPressed() {
        if (mVideoCallService != null && videoCallScreenReady() && mVideoCallService.getLocalVideoTrack() != null) {
            mVideoCallInProgressFragment.setNewLocalVideoTrack(mVideoCallService.getLocalVideoTrack());
            mVideoCallInProgressFragment.updateVideoCameraState(mVideoCallService.getLocalVideoTrack().isEnabled());
        }
    }

    @Override
    public void switchCamera() {
        if (mVideoCallService != null) {
            mVideoCallService.switchCamera();
        }
    }

    @Override
    public void onVideoCallRechargeRequested() {
        // Opens the credits sub-flow over the video screen, the same way as the voice button.
        showAddCredits(false);
    }

    @Override
    public void onVideoCallEndThirdParty(ParticipantData data) {
        if (mVideoCallService != null) {
            mVideoCallService.removeGuest(data);
        }
    }

    @Override
    public void onStopSettingData(long timeMeter, RelativeLayout view, FrameLayout view2, Boolean videoOn, Boolean micStatus, Boolean speakerStatus) {
        // Keeps only the timer base. The layouts and flags passed in aren't stored, and
        // onResumeGettingData reads fresh state from the service instead.
        mVideoTimeMeter = timeMeter;
        if (mVideoCallService != null) {
            mVideoCallService.notifyDataStop();
        }
    }

    // Gives the video screen the state of the call: this device's video while at most one other
    // party is in the call, the participants the first time, and the timer base it paused with.
    @Override
    public void onResumeGettingData() {
        if (mVideoCallService == null || !videoCallScreenReady()) {
            return;
        }
        mVideoCallService.notifyDataResume();
        ArrayList<ParticipantData> participants = mVideoCallService.getParticipants();
        LocalVideoTrack localVideoTrack = mVideoCallService.getLocalVideoTrack();
        // The local preview is shown while the list is null or has at most one entry. For example,
        // one entry shows it, and three don't.
        if (participants == null || participants.size() <= 1) {
            mVideoCallInProgressFragment.showLocalView(localVideoTrack);
        }
        // The first resume after the screen is built adds every participant and passes the last
        // index as position, as if the last one had just joined: three participants give position
        // 2. Later resumes restart the timer from the saved base instead, unless none was saved
        // (0).
        if (!mVideoParticipantsShown) {
            mVideoParticipantsShown = true;
            if (participants != null && !participants.isEmpty()) {
                for (ParticipantData party : participants) {
                    mVideoCallInProgressFragment.addParticipant(party);
                }
                mVideoCallInProgressFragment.setDataParticipant(participants, localVideoTrack, mVideoCallService.getRoom(),
                                                                MethodNamesAndToastShowing.NAME, participants.size() - 1);
            }
        } else if (mVideoTimeMeter != 0) {
            mVideoCallInProgressFragment.startTimerDefault(mVideoTimeMeter, "normal");
        }
        // The duration is refreshed on every resume that gets this far, whichever branch ran
        // above.
        mVideoCallInProgressFragment.validateCallDuration(mVideoCallService.getCallParameters().callDuration);
    }

    @Override
    public void arrayListChanged(ArrayList<ParticipantData> data) {
        // The service's participant list is replaced by the one the screen holds.
        if (mVideoCallService != null) {
            mVideoCallService.setParticipants(data);
        }
    }

    @Override
    public void customerCareCallFailedOrHangeUp(String signalMessage) {
        // A failed or hung-up customer-care call is ended through the same hang-up as the user's
        // button.
        if (mVideoCallService != null) {
            mVideoCallService.hangUpVideoCall();
        }
    }

    @Override
    public void onCallDisconnecting() {
        if (mVideoCallService != null) {
            // Only forwards the state to the service; the screen's own disconnecting view is
            // driven by the screen.
            mVideoCallService.setCallDisconnecting();
        }
    }

    @Override
    public void generateLinkForThirdParty() {
        if (mVideoCallService != null) {
            // The link comes back through onInviteLinkGenerated and the email result through
            // onEmailInviteSent.
            mVideoCallService.generateInviteLink();
        }
    }

    @Override
    public void generateLinkForThirdPartyEmail(String email) {
        if (mVideoCallService != null) {
            mVideoCallService.sendEmailInvite(email);
        }
    }

    // Adds the participant at that place of the call's list to the screen's join order.
    @Override
    public void addParticipant(int index) {
        if (mVideoCallService != null && videoCallScreenReady()) {
            ArrayList<ParticipantData> participants = mVideoCallService.getParticipants();
            // A null list and any index outside it, negative ones included, are ignored.
            if (participants != null && index >= 0 && index < participants.size()) {
                mVideoCallInProgressFragment.addParticipant(participants.get(index));
            }
        }
    }
}
