package com.garrefen.interpret.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.OnSwipeTouchListener;
import com.garrefen.interpret.adapters.NewItemAddedAdapter;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_classes.ItemClicked;
import com.garrefen.interpret.data_classes.ThirdPartyRemoveVideo;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DICreditsWarningType;
import com.garrefen.interpret.http_client.CustomeView;
import com.garrefen.interpret.http_client.GenerateLinkData;
import com.garrefen.interpret.http_client.ParticipantData;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.VideoTextureView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class VideoCallInProgressFragment extends Fragment {


    /**
     * Bundle keys that newInstance writes and onCreate reads back, so the settings survive when
     * the system recreates the fragment from its arguments.
     */
    private static final String ARG_INTERPRETER = "interpreter";
    private static final String ARG_LANGUAGE = "language";
    private static final String ARG_IS_CUSTOMER_CARE = "customer_care";
    private static final String ARG_SPEAKER_ON = "speaker_on";
    private static final String ARG_MICROPHONE_ON = "microphone_on";
    private static final String ARG_VIDEO_ON = "video_on";
    private static final String ARG_CAMERA_ON = "camera_on";
    private static final String ARG_CREDITS_STATUS = "credits_status";
    private static final String ARG_CALL_DURATION = "call_duration";
    private static final String ARG_CALL_TYPE = "call_type";



    /**
     * mCallTimer sits over the video layouts and mCallTimerOff over the audio-only centre image;
     * updateParticipantView and viewVisibleWhenThirdPartyAdded switch between them, and
     * initChronometer starts both from the same base.
     */
    private Chronometer mCallTimer, mCallTimerOff;
    private ImageView ivInfo,centreImage,IvAction,IvActionDefault,imAddPerson,imCameraSwitch,imNotification,tvMessageIcon,networkImage;
    private TextView tvInterpreterName,icon_red,tvInterpreterNameOff,
            tvLanguagesInterpreting,tvLanguagesInterpretingOff,tvRecharge,tvTitleDefault,
            tvMessage,tvNetwork,tvMessageDefault,tvMainWarning;
    private LinearLayout llExpend,llCollaps,llCollapsDefault,llExpendDefault,timerChild,llMessageDefault,flCamera,llMainWarning;
    LottieAnimationView lottieAnimationView;
    VideoTextureView localViewVideo;
    LocalVideoTrack localVideoTrackNew;
    private ImageView localViewImv;
    private String mLanguage;
    /**
     * The first three hold the last banner's text, title and kind so the notification icon can
     * replay it through settingAgainNotification; isReconnected holds the last network status text
     * and is used to drop repeats; isAutoRecharge is set to "Enable", "Failed" or "Success" by the
     * last auto-recharge banner.
     */
    String mClientMessage = "",mClientTitle = "",mMessageType = "",isReconnected = "",isAutoRecharge = "";
    private ImageView mButtonVideoCam,mLogoRotate;
    private ImageView mButtonMicrophone,mButtonSpeaker;
    /**
     * Read from the arguments; when true, initComponents hides the language line, video and camera
     * controls, the add-guest button and both timers.
     */
    private Boolean mCallRoutedToCustomerCare = false;
    /**
     * Set to true by settingBottomNameView while the pinned layout is built and false in grid
     * mode; settingHangingLayout does nothing while it is true.
     */
    Boolean isMoveToGoogleMeet = false;
    private FrameLayout flMicrophone, flSpeaker,flThirdPartyContainer,buttonHangup,timerMain,addThirdPartyButton, mActivityIndicatorL;
    private FrameLayout llThumbnail, flTesting;
    private LinearLayout inCallButtonContainer, f_layer;
    RelativeLayout l_layer;
    private FrameLayout flParentForTouch,flParentForTouchT;
    /**
     * Assigned in onAttach and set to null in onDetach, so the handlers that call it depend on the
     * fragment being attached.
     */
    private OnVideoCallInProgressInteractionListener mListener;
    private String mInterpreter;
    /**
     * Becomes true at the end of initComponents; the update*State methods, showLocalView and
     * validateCallDuration touch views only after that, though the first three still record their
     * flag.
     */
    private Boolean mViewInitialised = false;
    RelativeLayout localView,tvMessagellMain,networkRl;
    /**
     * Call length in seconds taken from the arguments; initChronometer subtracts it times 1000
     * from elapsedRealtime to backdate the timer base.
     */
    private int mInitialCallDuration;
    private Boolean mInitialSpeakerSetting, mInitialMicrophoneSetting,mInitialCamerSetting, mInitialVideoSetting;
    private DICreditsWarningType mInitialCreditsStatus;
    /**
     * Callback handed to NewItemAddedAdapter in setToast; a tap hides the list and runs the
     * matching scenario through checkConditions.
     */
    ItemClicked mmListners;
    /**
     * Set to false while a three-second button countdown runs, so touches during that time do not
     * start a second, overlapping timer.
     */
    private boolean shouldShowHangContainer = true;
    private LayoutInflater mInflater;
    RecyclerView listItem;
    Animation animSlideDown;
    ThirdPartyRemoveVideo theListener;

    /**
     * Null until the first setDataParticipant with "name" or "Remove"; after that it is the
     * caller's own list, not a copy. In the pinned layout index 0 is the large tile, and many
     * methods index straight into it.
     */
    ArrayList<ParticipantData> participantDataArrayListGlobal;
    /**
     * Set when a "hanged" message arrives in showingMessage; startWebsocketCallingEnding checks it
     * before asking the host to end the call.
     */
    Boolean isCallHanged = false;
    /**
     * True while an auto-recharge "failed" banner or a low-balance warning is held;
     * showToastDefault drops "enable" banners while it is set.
     */
    Boolean isAutoRechargeEnable = false;
    /**
     * True only when showToastCheckThreeMinut set isAutoRechargeEnable itself, so that its "hide"
     * call releases the flag only in that case.
     */
    Boolean mIsThreeMinut = false;
    View networkView,tvMessagell;
    Animation rotateAnimation;
    /**
     * The three media flags mirror the last update*State calls and are passed to the host in
     * onPause. callHanged blocks banners and timer restarts once disconnecting starts.
     * isGridOrGoogleMeet makes settingUILimitReached restore the pre-pin order instead of moving a
     * tile.
     */
    Boolean microphoneOnG = false,speakerOnG = false,videoOnG = false,isGridOrGoogleMeet = false,callHanged = false;
    /**
     * isHangeLayout is true after settingViewGoogleMeet builds the pinned layout and false after
     * getUserUI builds the grid; touch handling, label placement and margins all branch on it.
     */
    Boolean isLocalCreated = false,isHangeLayout = false;
    /**
     * The chronometer base captured on each tick while the timer runs from zero; onPause passes it
     * to the host.
     */
    long timeMeter = 0;
    /**
     * The two Collpos values are 1 for collapsed and 2 for expanded. isThirdPartyAdded is 1 in
     * single-call mode, otherwise the entry count set by checkRemainingCondition. movePos is -1
     * when nothing is pinned, else the pinned index.
     */
    int mActionExpendCollpos = 0,mActionExpendCollposDefault = 0,isThirdPartyAdded = 0,count = -1,movePos = -1,isPinParticipant = -1;
    /**
     * Labels for the test scenario list, filled by setArray; each must match one branch of
     * checkConditions exactly.
     */
    ArrayList<String> arrayList = new ArrayList<>();
    /**
     * The strip of cards built by createViewForGoogleMeetUI; it is null until the pinned layout
     * exists, and eightViewHange resizes it.
     */
    HorizontalScrollView scrollLl;
    /**
     * Participant order before any pinning, kept by addParticipant and removeParticipant;
     * unpinning copies it back into the global list, and checkNowArrayAndOldIsSame uses it to fill
     * the strip.
     */
    ArrayList<ParticipantData> participantDataArrayListBeforPin = new ArrayList<>();
    /**
     * Which banners are on screen: network, default (auto-recharge) and main warning
     * (three-minute). All margin helpers and slide targets are computed from these three flags.
     */
    private Boolean isNetworkMsgSHown = false,isAutoRechargeMsgShown = false,isThreeMinutMsgShown = false;

    public VideoCallInProgressFragment() {
        // Required empty public constructor
    }

    /**
     * Packs every setting into the argument Bundle; callDuration is in seconds, and the enum
     * values go in as Serializable.
     */
    public static VideoCallInProgressFragment newInstance(final String language, final String interpreter, final Boolean isCustomerCareCall, final Boolean speakerOn, final Boolean microphoneOn, final DICreditsWarningType creditsStatus, final int callDuration, final DICallType callType, final Boolean cameraOn, final Boolean videoOn) {

        final VideoCallInProgressFragment fragment = new VideoCallInProgressFragment();

        final Bundle args = new Bundle();

        args.putString(ARG_LANGUAGE, language);
        args.putString(ARG_INTERPRETER, interpreter);
        args.putBoolean(ARG_IS_CUSTOMER_CARE, isCustomerCareCall);
        args.putBoolean(ARG_SPEAKER_ON, speakerOn);
        args.putBoolean(ARG_MICROPHONE_ON, microphoneOn);
        args.putBoolean(ARG_CAMERA_ON, cameraOn);
        args.putBoolean(ARG_VIDEO_ON, videoOn);
        args.putSerializable(ARG_CREDITS_STATUS, creditsStatus);
        args.putInt(ARG_CALL_DURATION, callDuration);
        args.putBoolean(ARG_MICROPHONE_ON, microphoneOn);
        args.putSerializable(ARG_CALL_TYPE, callType);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Arguments exist only when the fragment was made through newInstance; otherwise every
        // field keeps its default.
        if (getArguments() != null) {

            mLanguage = getArguments().getString(ARG_LANGUAGE);
            mInterpreter = getArguments().getString(ARG_INTERPRETER);

            mCallRoutedToCustomerCare = getArguments().getBoolean(ARG_IS_CUSTOMER_CARE);

            mInitialSpeakerSetting = getArguments().getBoolean(ARG_SPEAKER_ON);
            mInitialMicrophoneSetting = getArguments().getBoolean(ARG_MICROPHONE_ON);
            mInitialCamerSetting = getArguments().getBoolean(ARG_CAMERA_ON);
            mInitialVideoSetting = getArguments().getBoolean(ARG_VIDEO_ON);
            // The Serializable is cast back to the enum; the cast yields null when the key is
            // missing.
            mInitialCreditsStatus = (DICreditsWarningType)getArguments().getSerializable(ARG_CREDITS_STATUS);
            mInitialCallDuration = getArguments().getInt(ARG_CALL_DURATION);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_video_call_in_progress_new, container, false);

        // Must run before the state calls below: it sets mViewInitialised at its end, and without
        // that the update*State methods would record only their flags and leave the buttons
        // unstyled.
        initComponents(view);

        // Update buttons state
        updateMicrophoneState(mInitialMicrophoneSetting);
        updateSpeakerState(mInitialSpeakerSetting);

        // The video flag is applied before the camera-switch styling; updateCameraState keeps no
        // flag of its own.
        updateVideoCameraState(mInitialVideoSetting);
        updateCameraState(mInitialCamerSetting);

        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initComponents(final View view) {

        // Lets the call screen turn the display on, show over the lock screen, dismiss the
        // keyguard and keep the screen awake for the whole call.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        lottieAnimationView = (LottieAnimationView) view.findViewById(R.id.imWaveFormation);
        centreImage = (ImageView) view.findViewById(R.id.centreImage);
        tvInterpreterNameOff = (TextView) view.findViewById(R.id.tvInterpreterNameOff);
        tvLanguagesInterpretingOff = (TextView) view.findViewById(R.id.tvLanguagesInterpretingOff);
        mCallTimerOff = (Chronometer) view.findViewById(R.id.callTimer2);
        mCallTimer = (Chronometer) view.findViewById(R.id.callTimer);

        tvInterpreterName = (TextView) view.findViewById(R.id.tvInterpreterName);
        tvLanguagesInterpreting = (TextView)view.findViewById(R.id.tvLanguagesInterpreting);
        mButtonMicrophone = (ImageView)view.findViewById(R.id.imMicrophone);
        imCameraSwitch = (ImageView)view.findViewById(R.id.imCameraSwitch);
        flMicrophone = (FrameLayout)view.findViewById(R.id.flMicrophone);
        mButtonSpeaker = (ImageView)view.findViewById(R.id.imSpeaker);
        flSpeaker = (FrameLayout)view.findViewById(R.id.flSpeaker);
        mButtonVideoCam = (ImageView)view.findViewById(R.id.imVideoCam);
        buttonHangup = (FrameLayout)view.findViewById(R.id.flHangup);
        imNotification = (ImageView)view.findViewById(R.id.imNotification);
        icon_red = (TextView)view.findViewById(R.id.icon_red);
        tvMessage = (TextView)view.findViewById(R.id.tvMessage);
        tvMessagell = view.findViewById(R.id.tvMessagell);
        tvMessageIcon = (ImageView)view.findViewById(R.id.tvMessageIcon);
        listItem = (RecyclerView)view.findViewById(R.id.listItem);
        tvNetwork = (TextView)view.findViewById(R.id.tvNetwork);
        networkRl = (RelativeLayout) view.findViewById(R.id.networkRl);
        networkView = view.findViewById(R.id.networkView);
        networkImage = (ImageView)view.findViewById(R.id.networkImage);
        tvMessagellMain = (RelativeLayout)view.findViewById(R.id.tvMessagellMain);
        llMainWarning = (LinearLayout)view.findViewById(R.id.llMainWarning);
        IvAction = (ImageView)view.findViewById(R.id.IvAction);
        llExpend = (LinearLayout)view.findViewById(R.id.llExpend);
        tvMainWarning = (TextView)view.findViewById(R.id.tvMainWarning);
        tvRecharge = (TextView)view.findViewById(R.id.tvRecharge);
        llMessageDefault = (LinearLayout)view.findViewById(R.id.llMessageDefault);
        tvMessageDefault = (TextView)view.findViewById(R.id.tvMessageDefault);
        IvActionDefault = (ImageView)view.findViewById(R.id.IvActionDefault);
        llExpendDefault = (LinearLayout)view.findViewById(R.id.llExpendDefault);
        tvTitleDefault = (TextView)view.findViewById(R.id.tvTitleDefault);
        ivInfo = (ImageView)view.findViewById(R.id.ivInfo);
        llCollaps = (LinearLayout)view.findViewById(R.id.llCollaps);
        llCollapsDefault = (LinearLayout) view.findViewById(R.id.llCollapsDefault);
        flCamera = (LinearLayout)view.findViewById(R.id.flCamera);
        // Loads the Lottie animation shown behind the centre image in audio-only mode.
        lottieAnimationView.setAnimation(R.raw.final_voilet_circle_new);

        llThumbnail = view.findViewById(R.id.llThumbnail);
        // Clips the thumbnail container to the outline of its background, so the preview follows
        // any rounded corners.
        llThumbnail.setClipToOutline(true);

        flTesting = view.findViewById(R.id.flTesting);
        // The test trigger starts hidden; its click handler further down opens the scenario list.
        flTesting.setVisibility(View.GONE);

        timerMain = view.findViewById(R.id.timerMain);

        addThirdPartyButton = (FrameLayout)view.findViewById(R.id.flAddPerson);
        imAddPerson = (ImageView)view.findViewById(R.id.imAddPerson);


        mActivityIndicatorL = (FrameLayout) view.findViewById(R.id.activityIndicator_l);
        mLogoRotate = (ImageView) view.findViewById(R.id.logo_rotate_l);

        inCallButtonContainer = (LinearLayout) view.findViewById(R.id.inCallButtonContainer);

        flParentForTouch = view.findViewById(R.id.flParentForTouch);
        flThirdPartyContainer = (FrameLayout) view.findViewById(R.id.flThirdPartyContainer);
        f_layer = view.findViewById(R.id.f_layer);
        l_layer = view.findViewById(R.id.l_layer);

        flParentForTouchT = view.findViewById(R.id.flParentForTouchT);

        timerChild = view.findViewById(R.id.timerChild);
        localView = view.findViewById(R.id.localView);
        localViewVideo = view.findViewById(R.id.thumbnail_video_view);
        localViewImv = view.findViewById(R.id.imMirror);

        // A zero start value makes the tick listeners derive the text from the chronometer base
        // and store that base in timeMeter.
        initChronometer(timeMeter,"normal");

        // Placeholder text; a later "name" update through settingLayoutNewRunTime replaces it with
        // the interpreter's full name.
        tvInterpreterName.setText("INTERPRETER");
        tvInterpreterNameOff.setText("INTERPRETER");

        // Loaded with the Facebook SDK's application context, which does not depend on this
        // fragment being attached.
        animSlideDown = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_down);

        if(mCallRoutedToCustomerCare) {
            // Customer care call
            tvLanguagesInterpreting.setVisibility(View.GONE);
            tvLanguagesInterpretingOff.setVisibility(View.GONE);
            mButtonVideoCam.setVisibility(View.GONE);
            imCameraSwitch.setVisibility(View.GONE);
            imNotification.setVisibility(View.GONE);
            icon_red.setVisibility(View.GONE);
            localViewImv.setVisibility(View.GONE);
            // Show customer care as the name of the other party
            tvInterpreterNameOff.setText("Customer Care");

        } else {
            // Interpreter call: clears the low-balance state, hides the main warning and shows the
            // target language only on the audio-only line.
            isThreeMinutMsgShown = false;
            llMainWarning.setVisibility(View.GONE);
            tvLanguagesInterpreting.setVisibility(View.GONE);
            tvLanguagesInterpretingOff.setVisibility(View.VISIBLE);
            tvLanguagesInterpreting.setText(getString(R.string.title_to_language, mLanguage));
            tvLanguagesInterpretingOff.setText(getString(R.string.title_to_language, mLanguage));
        }

        // Mirrored at first; showLocalView turns mirroring off once a real track is attached.
        localViewVideo.setMirror(true);

        ((DIActivity)getActivity()).ParseCountryFlagListFromAssets();

        // From here on the update*State methods and showLocalView style the views directly.
        mViewInitialised = true;

        updateThirdPartyView();



        // In grid mode a touch anywhere shows the call buttons for a few seconds. Returning false
        // lets the touch carry on to the tiles underneath.
        flParentForTouch.setOnTouchListener((v, event) -> {


            if (!isHangeLayout && shouldShowHangContainer) {
                showHangedLayoutForFewSecond();
            }

            return false;
        });

        // Same as above for the pinned layout, which uses its own three-second timer and moves the
        // card strip up.
        flParentForTouchT.setOnTouchListener((v, event) -> {

            if(isHangeLayout && shouldShowHangContainer) {
                showHangedLayoutForFewSecondNew();
            }

            return false;
        });

        // The disconnecting overlay goes up first; showActivityIndicator also sets callHanged and
        // tells the host. The hangup callback then depends on connectivity and call type, and
        // customer-care calls send the same "Hangup" signal either way.
        buttonHangup.setOnClickListener((view1 -> {

            showActivityIndicator(getActivity());

            if(!DIReachability.get(getActivity()).networkConnected()) {
                if(mCallRoutedToCustomerCare) {
                    // Customer care call
                    mListener.customerCareCallFailedOrHangeUp("Hangup");
                } else {
                    mListener.onVideoCallHangupRequestedWhenNoInternet();
                }
            }
            else {
                if(mCallRoutedToCustomerCare) {
                    // Customer care call
                    mListener.customerCareCallFailedOrHangeUp("Hangup");
                } else {
                    mListener.onVideoCallHangupRequested();
                }
            }

        }));

        // Flips the low-balance warning between collapsed (1) and expanded (2); a warning that has
        // just arrived is collapsed, so the first tap expands it.
        llCollaps.setOnClickListener((view12 -> {

            if (mActionExpendCollpos == 1) {
                expandWarningView();
            } else {
                collapseWarningView();
            }


        }));

        // Swiping the auto-recharge banner up dismisses it; swiping left expands or collapses its
        // detail text.
        llCollapsDefault.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeTop() {
                animatNotificationUp();
            }

            @Override
            public void onSwipeLeft() {
                collapsOrExpandLayout();
            }
        });

        llExpendDefault.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeTop() {
                animatNotificationUp();
            }

            @Override
            public void onSwipeLeft() {
                collapsOrExpandLayout();
            }
        });

        // Recharging is left to the host; this fragment only forwards the tap.
        tvRecharge.setOnClickListener((view13->{

            mListener.onVideoCallRechargeRequested();
        }));

        // The button is not restyled here; the host is expected to call updateSpeakerState with
        // the new value.
        flSpeaker.setOnClickListener((view12 -> {

                mListener.onSpeakerButtonPressed();

        }));

        // Same pattern as the speaker: the new state comes back through updateMicrophoneState.
        flMicrophone.setOnClickListener((view1) -> {

                mListener.onMicrophoneButtonPressed();


        });

        // With no track, or a disabled one, the tap only restyles the button as on; a live track
        // asks the host to switch cameras.
        imCameraSwitch.setOnClickListener((view1 -> {

            if (localVideoTrackNew == null || !localVideoTrackNew.isEnabled()) {
                updateCameraState(true);
            } else {
                mListener.switchCamera();
            }

        }));

        flTesting.setOnClickListener((view1 -> {
            setToast();
        }));

        if (mCallRoutedToCustomerCare) {
            // Customer care call
            addThirdPartyButton.setVisibility(View.GONE);
        } else {

            addThirdPartyButton.setVisibility(View.VISIBLE);

            // The add-guest dialog opens only when the participant list exists and has at least
            // one entry; otherwise the tap does nothing.
            addThirdPartyButton.setOnClickListener((view1 -> {


                if (participantDataArrayListGlobal != null && participantDataArrayListGlobal.size() >= 1) {

                    // Up to the guest limit plus two entries may be present. With a limit of 3,
                    // four entries give the blue message with both options enabled, while five or
                    // more give the red message with both options disabled.
                    int mGuestLimit = (int) DIUser.get().getGuestLimit();
                    String message = String.valueOf(mGuestLimit);


                    if (participantDataArrayListGlobal != null && participantDataArrayListGlobal.size() > 0 && !(participantDataArrayListGlobal.size() >= (mGuestLimit + 2))) {
                        showDialogForEmailOrShare(getString(R.string.label_limit_not_exceed, message), "1", false);
                    } else {
                        showDialogForEmailOrShare(getString(R.string.label_limit_exceed, message), "2", true);
                    }

                }



            }));

        }

        // Without a local track the tap only shows the video-off icon and an enabled camera-switch
        // button; with a track the host toggles video and reports back.
        mButtonVideoCam.setOnClickListener((v -> {

            if(localVideoTrackNew != null) {
                mListener.onVideoButtonPressed();
            } else {
                updateVideoCameraState(false);
                updateCameraState(true);
            }

        }));
        // Replays the last auto-recharge or low-balance banner from the saved message fields.
        imNotification.setOnClickListener((view14 ->{
            settingAgainNotification();
        }));

        mmListners = item -> {

            listItem.setVisibility(View.GONE);
            checkConditions(item);
        };

        // Both timers stay hidden until startTimerDefault or a layout change shows one of them.
        mCallTimer.setVisibility(View.GONE);
        mCallTimerOff.setVisibility(View.GONE);

        // Fills the scenario labels once per view creation; arrayList is a field, so every call
        // adds another full set.
        setArray();

    }

    /**
     * Sets state 1, the collapsed state, and hides the detail text.
     */
    private void collapseWarningView() {


        mActionExpendCollpos = 1;
        IvAction.setImageDrawable(getActivity().getDrawable(R.drawable.down));
        llExpend.setVisibility(View.GONE);

    }

    /**
     * Sets state 2 so the next tap on llCollaps collapses again; the up arrow and the detail text
     * show the expanded state.
     */
    private void expandWarningView() {

        mActionExpendCollpos = 2;
        IvAction.setImageDrawable(getActivity().getDrawable(R.drawable.up));
        llExpend.setVisibility(View.VISIBLE);


    }

    /**
     * check "1" colours the message blue and anything else red; status true greys both options to
     * half alpha and disables them. Invite opens the email dialog; Share asks the host for a link,
     * which comes back through setAddingThirdPartyLink.
     */
    private void showDialogForEmailOrShare(String message, String check,boolean status) {

        AlertDialog.Builder alertBuilderLayout = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog supplies the window the layout goes
        // into.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View alertDialogView = mInflater.inflate(R.layout.di_popup_choosedialoge, null);
        alertBuilderLayout.setView(alertDialogView);
        LinearLayout llInvite = (LinearLayout) alertDialogView.findViewById(R.id.llInvite);
        LinearLayout llShare = (LinearLayout) alertDialogView.findViewById(R.id.llShare);
        TextView tvTitle = (TextView) alertDialogView.findViewById(R.id.tvWarning);

        tvTitle.setText(message);

        if (check.equals("1")) {
            tvTitle.setTextColor(getResources().getColor(R.color.diBlue));
        } else {
            tvTitle.setTextColor(getResources().getColor(R.color.diRed));
        }


        if (status) {
            llInvite.setAlpha(.5f);
            llInvite.setEnabled(false);
            llShare.setAlpha(.5f);
            llShare.setEnabled(false);
        } else {
            llInvite.setAlpha(1);
            llInvite.setEnabled(true);
            llShare.setAlpha(1);
            llShare.setEnabled(true);
        }

        AlertDialog alertDialogLayout = alertBuilderLayout.create();

        alertDialogLayout.show();

        // Makes the dialog window transparent so only the inflated layout's own background shows.
        alertDialogLayout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        llInvite.setOnClickListener((view -> {
            alertDialogLayout.dismiss();
            showDialogForEmail();
        }));

        llShare.setOnClickListener((view -> {
            alertDialogLayout.dismiss();
            mListener.generateLinkForThirdParty();
        }));


    }

    /**
     * Checks the address on every keystroke for feedback, then checks it again on submit through
     * isValidEmail; only a valid address closes the dialog and goes to the host.
     */
    private void showDialogForEmail() {

        AlertDialog.Builder alertBuilderLayout = new AlertDialog.Builder(getActivity());

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View alertDialogView = mInflater.inflate(R.layout.di_popup_email, null);
        alertBuilderLayout.setView(alertDialogView);
        EditText edEmailAddress = (EditText) alertDialogView.findViewById(R.id.edEmailAddress);
        Button btnAddGuest = (Button) alertDialogView.findViewById(R.id.btnAddGuest);
        TextView tv_validation_email = (TextView) alertDialogView.findViewById(R.id.tv_validation_email);
        final AlertDialog alertDialogLayout = alertBuilderLayout.create();
        alertDialogLayout.show();
        alertDialogLayout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        edEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Three outcomes for each change: empty shows the required message, a non-matching
                // address shows the invalid message, and a match restores the blue border and
                // hides the message.
                if (TextUtils.isEmpty(s.toString())) {
                    tv_validation_email.setVisibility(View.VISIBLE);
                    tv_validation_email.setText(R.string.title_email_required);
                    edEmailAddress.setBackground(getResources().getDrawable(R.drawable.di_rounded_bg_white_red_border));

                } else if (!Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {
                    tv_validation_email.setVisibility(View.VISIBLE);
                    tv_validation_email.setText(R.string.title_invalid_email);
                    edEmailAddress.setBackground(getResources().getDrawable(R.drawable.di_rounded_bg_white_red_border));
                } else {
                    edEmailAddress.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                    tv_validation_email.setVisibility(View.GONE);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnAddGuest.setOnClickListener((view -> {


            if (isValidEmail(edEmailAddress.getText().toString(),tv_validation_email,edEmailAddress)) {
                alertDialogLayout.dismiss();
                mListener.generateLinkForThirdPartyEmail(edEmailAddress.getText().toString());
            }

        }));

    }

    /**
     * True only for a non-null, non-empty match of the platform email pattern. On failure it shows
     * the invalid-email message even for empty input, where the live watcher shows the required
     * message instead.
     */
    protected Boolean isValidEmail(final CharSequence target,TextView tv_validation_email,EditText edEmailAddress) {

        Boolean status = target != null && !(TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();

        if (!status) {
            tv_validation_email.setVisibility(View.VISIBLE);
            tv_validation_email.setText(R.string.title_invalid_email);
            edEmailAddress.setBackground(getResources().getDrawable(R.drawable.di_rounded_bg_white_red_border));
        }

        return status;

    }

    /**
     * When any banner is up, the visible one slides again to its new offset; otherwise only the
     * tile margins and the preview position are recomputed.
     */
    private void checkNotification() {

        if (isAutoRechargeMsgShown || isNetworkMsgSHown || isThreeMinutMsgShown) {
            checkMsgTop();
        } else {
            settingParms();
        }

    }

    /**
     * The default banner animates from 100dp when the network banner is on screen, since it sits
     * lower then, or from 15dp otherwise, to -500px over 800 ms. Its state is reset to collapsed
     * and its flag cleared, and the camera preview is repositioned.
     */
    private void animatNotificationUp() {

        ObjectAnimator animation;
        if (tvMessagellMain.getVisibility() == View.VISIBLE) {
            animation = ObjectAnimator.ofFloat(llMessageDefault, "translationY",dpToPx(100, getActivity()) , -500);
        } else {
            animation = ObjectAnimator.ofFloat(llMessageDefault, "translationY",dpToPx(15, getActivity()) , -500);
        }
        animation.setDuration(800);
        animation.start();

        mActionExpendCollposDefault = 1;
        IvActionDefault.setImageDrawable(getActivity().getDrawable(R.drawable.down));
        llExpendDefault.setVisibility(View.GONE);
        llMessageDefault.setVisibility(View.GONE);
        // Clearing this flag before slideDownCameraWhenBack makes the margin helpers compute
        // positions without the default banner.
        isAutoRechargeMsgShown = false;

        slideDownCameraWhenBack(flCamera);

    }

    /**
     * Toggles the auto-recharge detail text. On expanding, a last banner of "Enable" sets
     * isAutoRechargeEnable, so later "enable" banners are dropped.
     */
    private void collapsOrExpandLayout() {

        if (mActionExpendCollposDefault == 1) {


            mActionExpendCollposDefault = 2;
            IvActionDefault.setImageDrawable(getActivity().getDrawable(R.drawable.up));
            llExpendDefault.setVisibility(View.VISIBLE);

            if (isAutoRecharge.equals("Enable")) {

                isAutoRechargeEnable = true;
            }

        } else {

            mActionExpendCollposDefault = 1;
            IvActionDefault.setImageDrawable(getActivity().getDrawable(R.drawable.down));
            llExpendDefault.setVisibility(View.GONE);
        }

    }

    /**
     * Asks for confirmation before removing a participant; the display name is the name, or the
     * sip value when the name is empty, shown in bold through HTML.
     */
    private void settingDialog(ParticipantData participantData, int pos) {

        AlertDialog.Builder alertBuilderLayout = new AlertDialog.Builder(getActivity());

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View alertDialogView = mInflater.inflate(R.layout.di_popup_remove_call_confirmation, null);
        alertBuilderLayout.setView(alertDialogView);
        TextView tvAreYouSureRemove = (TextView) alertDialogView.findViewById(R.id.tvAreYouSureRemove);
        Button btnYes = (Button) alertDialogView.findViewById(R.id.btnYes);
        Button btnNo = (Button) alertDialogView.findViewById(R.id.btnNo);
        final AlertDialog alertDialogLayout = alertBuilderLayout.create();
        alertDialogLayout.show();
        alertDialogLayout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String userName;

        if (participantData.getData().getName().equals("")) {
            userName = participantData.getData().getSip();
        } else {
            userName = participantData.getData().getName();
        }

        String status = getResources().getString(R.string.title_sure_want_to_remove, "<b>" + userName + "</b> ");

        // The flags overload of Html.fromHtml exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvAreYouSureRemove.setText(Html.fromHtml(status, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvAreYouSureRemove.setText(Html.fromHtml(status));
        }

        btnNo.setOnClickListener((view -> {

            alertDialogLayout.dismiss();

        }));
        btnYes.setOnClickListener((view -> {

        // Removing the tile at index 0 removes the pinned participant, so nothing is marked as
        // pinned any more.
        if (pos == 0) {

            movePos = -1;

        }

        count--;

        alertDialogLayout.dismiss();

        // The host removes the participant; the changed list comes back through setDataParticipant
        // with status "Remove".
        mListener.onVideoCallEndThirdParty(participantData);

        }));
    }

    /**
     * Opens a bottom sheet of tile actions, fully expanded, with the default sheet background
     * removed so the inflated layout's own background shows.
     */
    private void showingActionSheet(ParticipantData participantData, int pos) {

        View view = getLayoutInflater().inflate(R.layout.action_sheet_remove_feature, null);
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        dialog.show();
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheet.setBackground(null);

        TextView tvRemove = dialog.findViewById(R.id.tvRemove);
        TextView tvPin = dialog.findViewById(R.id.tvPin);
        TextView tvUnPin = dialog.findViewById(R.id.tvUnPin);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);
        String userName;

        if (participantData.getData().getName().equals("")) {
            userName = participantData.getData().getSip();
        } else {
            userName = participantData.getData().getName();
        }

            // A null display name falls back to the interpreter's full name.
            if (userName == null) {
                userName = participantData.getData().getInterpreterFullName();
            }


            // The interpreter and the local user get no Remove action; anyone else is named in
            // quotes.
            if (participantData.getParticipantType().equals("INTERPRETER") || participantData.getParticipantType().equals("local")) {
                tvRemove.setVisibility(View.GONE);
            } else {
                tvRemove.setText("Remove : " + "\"" + userName + "\"");
            }


            tvRemove.setOnClickListener((view1 -> {


                settingDialog(participantData, pos);

                dialog.dismiss();

            }));

            tvPin.setText("Pin : " + "\"" + userName + "\"");
            tvUnPin.setText("UnPin : " + "\"" + userName + "\"");


            // At index 0, a non-interpreter, or the interpreter in the pinned layout with six or
            // fewer entries, gets UnPin instead of Pin; in every other case both keep their
            // inflated visibility.
            if (pos == 0 && !participantData.getParticipantType().equals("INTERPRETER")) {
                tvUnPin.setVisibility(View.VISIBLE);
                tvPin.setVisibility(View.GONE);
            } else if (pos == 0 && participantData.getParticipantType().equals("INTERPRETER") && isHangeLayout && participantDataArrayListGlobal.size() <= 6) {
                tvUnPin.setVisibility(View.VISIBLE);
                tvPin.setVisibility(View.GONE);
            }


            // Pinning has three paths. An interpreter at index 1 restores the pre-pin order into
            // the pinned layout. An interpreter at index 0 builds the pinned layout as it stands.
            // Anyone else is moved or swapped to the front by settingUILimitReached.
            tvPin.setOnClickListener((view1 -> {

                // The call buttons are hidden before the relayout so they do not sit over tiles
                // that are being rebuilt.
                inCallButtonContainer.setVisibility(View.GONE);

                if (pos == 1 && participantData.getParticipantType().equals("INTERPRETER")) {
                    gettingInterpreterPosAndReplace(participantDataArrayListGlobal, "PIN_INTERPRETER");
                } else if (pos == 0 && participantData.getParticipantType().equals("INTERPRETER")) {
                    movePos = 0;
                    callEightUI(participantDataArrayListGlobal);
                } else {
                    isPinParticipant = 0;
                    callForPinUnPinElement(pos, "PIN");
                }


                dialog.dismiss();
            }));

            // Unpinning always goes through the interpreter lookup, which sets isGridOrGoogleMeet
            // so the pre-pin order is copied back and the layout is chosen again.
            tvUnPin.setOnClickListener((view1 -> {

                inCallButtonContainer.setVisibility(View.GONE);

                gettingInterpreterPosAndReplace(participantDataArrayListGlobal, "UNPIN");

                dialog.dismiss();
            }));

            tvCancel.setOnClickListener((view1 -> {

                dialog.dismiss();
            }));

    }

    /**
     * Runs after the host swaps the local track. In single-call mode it acts as a toggle: an
     * enabled track is disabled and replaced by the avatar, and a disabled one is enabled and
     * attached to the preview. In group mode the local tile's video flag is flipped and repainted.
     * When isThirdPartyAdded is 0 nothing happens.
     */
    private void LocalVideoOnOff() {

        if (isThirdPartyAdded == 1) {


            if (localVideoTrackNew != null) {

                if (localVideoTrackNew.isEnabled()) {

                    // Disable the video track and make sure the camera is on

                    updateCameraState(true);
                    // settingDefaultImageWhenVideoIsNotRender also disables the track, which is
                    // what makes the next call take the enable branch.
                    settingDefaultImageWhenVideoIsNotRender(localViewImv, localViewVideo);

                } else {

                    // Enable the video track and make sure the camera is on

                    updateCameraState(true);

                    localViewImv.setVisibility(View.GONE);
                    localViewVideo.setVisibility(View.VISIBLE);

                    // Enabled before the renderer is added, so the preview receives frames right
                    // away.
                    localVideoTrackNew.enable(true);
                    localVideoTrackNew.addRenderer(localViewVideo);
                }

            } else {
                settingDefaultImageWhenVideoIsNotRender(localViewImv, localViewVideo);
            }
        } else if (isThirdPartyAdded > 1) {


            if (localVideoTrackNew.isEnabled()) {
                gettingLocalViewPos(false,"Video");
            } else {
                gettingLocalViewPos(true,"Video");
            }
        }
    }

    /**
     * Finds the first entry whose type is "local", stores the new video flag (only when a track
     * exists) or the audio string, and repaints that tile. The pinned overlay is refreshed even
     * when no local entry is found.
     */
    private void gettingLocalViewPos(boolean type,String statusOfType) {
        // Update the local participant's video or audio state and refresh its view
        for (int i = 0; i < participantDataArrayListGlobal.size(); i++) {
            if (participantDataArrayListGlobal.get(i).getParticipantType().equals("local")) {

                    if (statusOfType.equals("Video")) {

                        if(localVideoTrackNew != null) {
                            participantDataArrayListGlobal.get(i).setVideoRender(type);
                        }

                    } else {
                        participantDataArrayListGlobal.get(i).setAudioValue(String.valueOf(type));
                    }

                    setViewForLocal(participantDataArrayListGlobal, i, "local");

                break;
            }
        }


        mainNameUnvisible(participantDataArrayListGlobal);

    }

    /**
     * Shows the avatar instead of video and detaches and disables the shared local track. Because
     * the track is shared, every tile drawn through this path turns local video off for all views.
     */
    private void settingDefaultImageWhenVideoIsNotRender(ImageView localViewImv, VideoTextureView localViewVideo) {
        localViewImv.setVisibility(View.VISIBLE);
        localViewVideo.setVisibility(View.GONE);
        if (localVideoTrackNew != null) {

            localVideoTrackNew.removeRenderer(localViewVideo);
            localVideoTrackNew.enable(false);
        }
        // A non-empty profile picture URL shows the loaded picture; a null or empty one shows the
        // bundled avatar.
        if (DIUser.get().getProfilePicURL() != null && !DIUser.get().getProfilePicURL().equals(""))
            settingImage(localViewImv);
        else
            localViewImv.setImageResource(R.drawable.ic_male_avatar);
    }

    /**
     * Sets a circular copy of the default avatar first, then passes the view to
     * DIUser.loadProfilePic.
     */
    private void settingImage(ImageView localViewImv) {
        Bitmap profilePicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_male_avatar);
        RoundedBitmapDrawable profilePicRoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), profilePicBitmap);
        profilePicRoundedBitmapDrawable.setCircular(true);

        localViewImv.setImageDrawable(profilePicRoundedBitmapDrawable);
        DIUser.get().loadProfilePic(localViewImv);
    }

    /**
     * The order here is the order of the test list; each label is matched word for word in
     * checkConditions.
     */
    private void setArray() {

        arrayList.add("Network Msg");
        arrayList.add("Network Msg Good");
        arrayList.add("Auto Recharge is Enabled");
        arrayList.add("Auto Recharge Failed!");
        arrayList.add("Auto Recharge Success");
        arrayList.add("Three minut");
        arrayList.add("Call Join");
        arrayList.add("Network Msg and Auto Recharge enable");
        arrayList.add("Auto Recharge enable and Network Msg");
        arrayList.add("Network Msg and Auto Recharge failed");
        arrayList.add("Auto Recharge success and Network Msg");
        arrayList.add("Network Msg and Three minut");
        arrayList.add("Three minut and Network Msg");

    }

    /**
     * onTick fires at once and then about every second, so the buttons appear immediately and are
     * re-applied until onFinish hides them after three seconds.
     */
    private void showHangedLayoutForFewSecond() {

        // Show the call buttons for three seconds
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                shouldShowHangContainer = false;
                inCallButtonContainer.setVisibility(View.VISIBLE);

                // getActivity is checked because the timer can outlive the fragment's attachment.
                // With an odd entry count the last tile spans the full width, and its name area is
                // set to 260dp while the buttons show.
                if (getActivity() != null && participantDataArrayListGlobal != null && participantDataArrayListGlobal.size() % 2 == 1) {

                    FrameLayout.LayoutParams layoutParms = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(260, getActivity()));

                    settingHangingLayout(layoutParms);
                }
            }

            @Override
            public void onFinish() {

                // Allows the next touch to start a new countdown and shrinks the last tile's name
                // area back to 125dp.
                shouldShowHangContainer = true;
                inCallButtonContainer.setVisibility(View.GONE);

                if (getActivity() != null && participantDataArrayListGlobal != null && participantDataArrayListGlobal.size() % 2 == 1) {

                    FrameLayout.LayoutParams layoutParms = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(125, getActivity()));

                    settingHangingLayout(layoutParms);
                }
            }
        }.start();

    }

    /**
     * Moves the name labels of the last tile to the top of a bottom-anchored block and clears its
     * backdrop; it does nothing in the pinned layout, where isMoveToGoogleMeet is true.
     */
    private void settingHangingLayout(FrameLayout.LayoutParams layoutParms) {

        if (!isMoveToGoogleMeet) {

            int lastPos = participantDataArrayListGlobal.size() - 1;

            layoutParms.gravity = Gravity.BOTTOM;

            if (participantDataArrayListGlobal.get(lastPos).getView().getNameTv() != null) {
                participantDataArrayListGlobal.get(lastPos).getView().getNameTv().setGravity(Gravity.TOP);
            }

            if (participantDataArrayListGlobal.get(lastPos).getView().getTypeTv() != null) {
                participantDataArrayListGlobal.get(lastPos).getView().getTypeTv().setGravity(Gravity.TOP);
            }

            if (participantDataArrayListGlobal.get(lastPos).getView().getRlName() != null) {
                participantDataArrayListGlobal.get(lastPos).getView().getRlName().setLayoutParams(layoutParms);
            }

            participantDataArrayListGlobal.get(lastPos).getView().getViewBack().setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
        }

    }

    /**
     * In the pinned layout the card strip is 240dp tall while the buttons show and goes back to
     * wrap-content afterwards.
     */
    private void showHangedLayoutForFewSecondNew() {

        // Show the call buttons for three seconds while the pinned layout is shown
        new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                shouldShowHangContainer = false;
                inCallButtonContainer.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(240, getActivity()));

                eightViewHange(layoutParms);
            }

            @Override
            public void onFinish() {

                shouldShowHangContainer = true;
                inCallButtonContainer.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                eightViewHange(layoutParms);
            }
        }.start();

    }

    /**
     * Every call creates fresh params, so the bottom rule must be added each time or the strip
     * would move to the top of l_layer. scrollLl must already exist.
     */
    private void eightViewHange(RelativeLayout.LayoutParams layoutParms) {

        layoutParms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scrollLl.setLayoutParams(layoutParms);

    }

    /**
     * The host must implement the listener; any other context throws at once, before a button can
     * be tapped.
     */
    @Override
    public void onAttach(final Context context) {

        super.onAttach(context);

        if (context instanceof OnVideoCallInProgressInteractionListener) {
            mListener = (OnVideoCallInProgressInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVideoCallInProgressInteractionListener");
        }
    }

    /**
     * The preview renderer is detached first, then the timer base, both container views and the
     * three toggles are handed to the host.
     */
    @Override
    public void onPause() {
        Log.e("TAG", "onPause");

        removingSomeViews();

        mListener.onStopSettingData(timeMeter, localView, timerMain,videoOnG,microphoneOnG,speakerOnG);

        super.onPause();
    }

    private void removingSomeViews() {

        if (localVideoTrackNew != null) {
            // The renderer is removed only while the track is enabled; a disabled track keeps
            // whatever renderers it has.
            if(localVideoTrackNew.isEnabled())
                localVideoTrackNew.removeRenderer(localViewVideo);
        }

    }

    @Override
    public void onResume() {

        Log.e("TAG", "onResume");

        // Keeps the soft keyboard hidden whenever the call screen comes back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Asks the host to push its current call state back into this fragment.
        mListener.onResumeGettingData();

        super.onResume();
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Stops both tickers before the listener reference is cleared.
        mCallTimer.stop();
        mCallTimerOff.stop();

        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Resets the disconnect gate as the fragment is destroyed.
        callHanged = false;
        Log.e("TAG", "on Destory");
        super.onDestroy();
    }

    /**
     * Plays the default notification sound once; any failure, including a null ringtone, is caught
     * and its stack trace printed.
     */
    private void showMessageTune(){
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(FacebookSdk.getApplicationContext(), notification);
            r.play();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A 500 ms vibration: API 26 and later use a one-shot VibrationEffect, older versions the
     * plain duration call.
     */
    private void showMessageVibrate() {
        try {
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows or hides the low-balance warning. Any text other than "hide" is saved for replay,
     * vibrates, and takes isAutoRechargeEnable if it is free. It also slides the warning in, hides
     * the auto-recharge banner and brings the warning to the front. Exceptions are swallowed.
     */
    public void showToastCheckThreeMinut(String msg) {

        try {

            if (!callHanged) {
                // New warnings start collapsed, so the first tap on llCollaps expands them.
                mActionExpendCollpos = 1;

                mClientMessage = msg;
                mMessageType = "Three";

                // "hide" clears the warning flag. It releases isAutoRechargeEnable and re-slides
                // the other views only if this method was the one that took it.
                if (msg.equals("hide")) {

                    isThreeMinutMsgShown = false;
                    llMainWarning.setVisibility(View.GONE);

                    if (mIsThreeMinut) {
                        mIsThreeMinut = false;
                        isAutoRechargeEnable = false;
                        removeMsgAlert();
                    }


                } else {

                    showMessageVibrate();

                    isThreeMinutMsgShown = true;
                    isAutoRechargeMsgShown = false;

                    // While the flag is already held, for example after an auto-recharge failure,
                    // the warning is still shown but the flag is not marked as taken here.
                    if (!isAutoRechargeEnable) {
                        isAutoRechargeEnable = true;
                        mIsThreeMinut = true;
                        imNotification.setVisibility(View.GONE);
                        icon_red.setVisibility(View.GONE);
                    }

                    checkMsgAlert();
                    llMessageDefault.setVisibility(View.GONE);
                    llMainWarning.setVisibility(View.VISIBLE);
                    tvMainWarning.setText(msg);
                    llMainWarning.bringToFront();
                }

            }


        } catch (Exception e) {

        }

    }

    /**
     * Called after the warning's flag is cleared, so the slide and the preview move use the
     * smaller offsets.
     */
    private void removeMsgAlert() {

        slideDownWhenNotVisible(llMainWarning);
        slideCamera(flCamera);

    }

    /**
     * status must be exactly "failed", "Success" or "enable"; any other value shows nothing.
     * "failed" takes isAutoRechargeEnable, "Success" releases it, and "enable" is shown only while
     * it is free. Exceptions are swallowed.
     */
    public void showToastDefault(String msg, String title,String status) {

        try {

            if (!callHanged) {

                imNotification.setVisibility(View.GONE);
                icon_red.setVisibility(View.GONE);

                if (status.equals("failed")) {

                    isAutoRechargeEnable = true;
                    checkAutoRechargeCondition(msg, title, status);

                } else if (status.equals("Success")) {
                    isAutoRechargeEnable = false;

                    checkAutoRechargeCondition(msg, title, status);

                } else if (status.equals("enable")) {
                    if (!isAutoRechargeEnable) {

                        checkAutoRechargeCondition(msg, title, status);

                    }
                }


            }

        } catch (Exception e) {

        }

    }

    /**
     * An auto-recharge banner already on screen only has its content replaced ("visible"); a
     * hidden one also slides in and plays a sound or vibration ("no").
     */
    private void checkAutoRechargeCondition(String msg, String title, String status) {

        if (llMessageDefault.getVisibility() == View.VISIBLE) {
            settingDataAndViewWhenNotAutoRechargeShown(msg, title, status, "visible");
        } else {
            settingDataAndViewWhenNotAutoRechargeShown(msg, title, status, "no");
        }

    }

    /**
     * Saves the banner for replay, then fills and styles the auto-recharge banner. "enable" plays
     * the tune and any other status vibrates, but only when the banner was hidden before. "enable"
     * and success also hide the low-balance warning and clear its flag.
     */
    private void settingDataAndViewWhenNotAutoRechargeShown(String msg, String title, String status, String check) {

        try {
            isAutoRechargeMsgShown = true;
            llMessageDefault.setVisibility(View.VISIBLE);
            llMessageDefault.bringToFront();

            mClientMessage = msg;
            mClientTitle = title;
            mMessageType = status;

            if (check.equals("no")) {
                checkMsgInfo();
                if (status.equals("failed")) {
                    showMessageVibrate();
                } else if (status.equals("enable")) {
                    showMessageTune();
                } else {
                    showMessageVibrate();
                }
            }


            tvMessageDefault.setText(msg);
            tvTitleDefault.setText("" + title);


            // "failed" keeps the low-balance warning on screen; the other two statuses remove it.
            if (status.equals("failed")) {
                isAutoRecharge = "Failed";
                ivInfo.setImageDrawable(getActivity().getDrawable(R.drawable.alert_red));
            } else if (status.equals("enable")) {

                llMainWarning.setVisibility(View.GONE);
                isThreeMinutMsgShown = false;
                isAutoRecharge = "Enable";
                ivInfo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_info));
            } else {
                llMainWarning.setVisibility(View.GONE);
                isThreeMinutMsgShown = false;
                isAutoRecharge = "Success";
                ivInfo.setImageDrawable(getActivity().getDrawable(R.drawable.success));


            }
        } catch (Exception e) {

        }


    }

    /**
     * Shows the network status banner. A message equal to the last one is dropped, and while the
     * last one was "Reconnecting" or contained "reconnect" only "Reconnected" gets through.
     * Example: "Poor Internet Connection" sent twice shows once, and after "Reconnecting" a "Good"
     * is ignored.
     */
    public void showingMessageNetworkAndDevice(String msg, String status) {

        try {

            if (callHanged) {

            } else {

                // The checks are case-sensitive: "Reconnecting" does not contain "reconnect" with
                // a lower-case r, which is why it is tested separately.
                if (!isReconnected.equals(msg) && !this.isReconnected.equals("Reconnecting") && !this.isReconnected.contains("reconnect")) {

                    isReconnected = msg;
                    tvMessagellMain.setVisibility(View.VISIBLE);

                    // Each branch sets the flag before showMessageChecking, so the other banners
                    // slide to the lower offset that leaves room for this one.
                    if (isReconnected.equals("Reconnecting")) {
                        isNetworkMsgSHown = true;
                        showMessageChecking();
                        tvMessageIcon.setImageDrawable(getActivity().getDrawable(R.drawable.icon_notification));
                        tvMessagell.setBackgroundColor(getActivity().getResources().getColor(R.color.diReconnecting));
                        tvMessage.setText(msg);

                    } else if (isReconnected.contains("reconnect")) {

                        showMessageChecking();
                        tvMessageIcon.setImageDrawable(getActivity().getDrawable(R.drawable.icon_notification));
                        tvMessagell.setBackgroundColor(getActivity().getResources().getColor(R.color.diReconnect));
                        tvMessage.setText(msg);
                    } else if (isReconnected.equals("Reconnected")) {

                        // Green confirmation that showHandler removes 1200 ms later.
                        isNetworkMsgSHown = true;
                        showMessageChecking();
                        tvMessageIcon.setImageDrawable(getActivity().getDrawable(R.drawable.icon_notification));
                        tvMessagell.setBackgroundColor(getActivity().getResources().getColor(R.color.diGreenN));
                        tvMessage.setText(msg);

                        showHandler();

                    } else if (isReconnected.equals("Good")) {
                        // The flag is cleared first, so checkMsgTopSecond moves the remaining
                        // banners to the offsets used without a network banner.
                        isNetworkMsgSHown = false;
                        tvMessagellMain.setVisibility(View.GONE);
                        checkMsgTopSecond();

                    } else if (isReconnected.equals("Poor Internet Connection")) {
                        isNetworkMsgSHown = true;
                        showMessageChecking();
                        tvMessageIcon.setImageDrawable(getActivity().getDrawable(R.drawable.signal_2));
                        tvMessagell.setBackgroundColor(getActivity().getResources().getColor(R.color.diNetwork));
                        tvMessage.setText(msg);
                    } else if (isReconnected.equals("Poor Internet Connection")) {

                        isNetworkMsgSHown = true;
                        showMessageChecking();

                        tvMessageIcon.setImageDrawable(getActivity().getDrawable(R.drawable.signal_1));
                        tvMessagell.setBackgroundColor(getActivity().getResources().getColor(R.color.diNetwork));
                        tvMessage.setText(msg);
                    } else if (isReconnected.contains("customer")) {

                        isNetworkMsgSHown = true;
                        showMessageChecking();
                        tvMessagellMain.setVisibility(View.VISIBLE);
                        tvMessageIcon.setImageDrawable(getActivity().getDrawable(R.drawable.icon_notification));
                        tvMessagell.setBackgroundColor(getActivity().getResources().getColor(R.color.diReconnect));
                        tvMessage.setText(msg);
                        showHandler();

                    } else if (isReconnected.contains("failed")) {

                        isNetworkMsgSHown = true;
                        showMessageChecking();
                        tvMessageIcon.setImageDrawable(getActivity().getDrawable(R.drawable.icon_notification));
                        tvMessagell.setBackgroundColor(getActivity().getResources().getColor(R.color.diReconnecting));
                        tvMessage.setText(msg);
                        showHandler();

                    }

                } else {
                    // The path out of a reconnecting state: it stores the new status and shows the
                    // green banner, which hides itself after 1200 ms.
                    if (msg.equals("Reconnected")) {
                        isNetworkMsgSHown = true;
                        showMessageChecking();
                        isReconnected = msg;
                        tvMessageIcon.setImageDrawable(getActivity().getDrawable(R.drawable.icon_notification));
                        tvMessagell.setBackgroundColor(getActivity().getResources().getColor(R.color.diGreenN));
                        tvMessage.setText(msg);
                        showHandler();
                    }
                }

            }

        } catch (Exception e) {

        }

    }

    /**
     * After 1200 ms the network banner goes away, its flag is cleared and any remaining banner
     * slides up into the space it leaves.
     */
    private void showHandler() {

        new Handler().postDelayed(() -> {

            tvMessagellMain.setVisibility(View.GONE);
            isNetworkMsgSHown = false;
            checkMsgTopSecond();

        }, 1200);


    }

    /**
     * The other banners are repositioned first, while the network flag is already set, then the
     * network banner slides in from -120px.
     */
    private void showMessageChecking() {

        checkMsgTop();
        slideDown(tvMessagellMain);

    }

    /**
     * Shows a short status pill whose colour depends on type: "1" and "3" orange, "2" green, "5"
     * the network style with its icon, anything else red. It hides again after 2.5 s.
     */
    public void showingMessage(String msg, String type) {

        try {

            if (type.equals("1")) {
                networkImage.setVisibility(View.GONE);
                networkView.setBackground(getActivity().getResources().getDrawable(R.drawable.roundeddiorange));
            } else if (type.equals("2")) {
                networkImage.setVisibility(View.GONE);
                networkView.setBackground(getActivity().getResources().getDrawable(R.drawable.roundeddigreen));
            } else if (type.equals("3")) {
                networkImage.setVisibility(View.GONE);
                networkView.setBackground(getActivity().getResources().getDrawable(R.drawable.roundeddiorange));
            } else if (type.equals("5")){
                networkImage.setVisibility(View.VISIBLE);
                networkView.setBackground(getActivity().getResources().getDrawable(R.drawable.roundeddinetwork));
            } else {
                networkImage.setVisibility(View.GONE);
                networkView.setBackground(getActivity().getResources().getDrawable(R.drawable.roundeddired));
            }



            networkRl.setVisibility(View.VISIBLE);
            tvNetwork.setText(msg);


            new Handler().postDelayed(() -> {

                networkRl.setVisibility(View.GONE);

            }, 2500);


            // Hang-up messages set isCallHanged and ask the host to move on; the "Hanging"
            // messages clear both banners and show the disconnecting overlay, which also sets
            // callHanged.
            if (msg.equals("Interpreter Call Hanged.") || msg.equals("Call Hanging progress auto done.")) {
                Log.e("TAG", "Call Hanged");
                isCallHanged = true;
                mListener.onVideoCallInterpreterRequested();
            } else if (msg.equals("Interpreter Call Hanging.") || msg.equals("Call Hanging progress auto.")) {

                llMainWarning.setVisibility(View.GONE);
                isThreeMinutMsgShown = false;
                llMessageDefault.setVisibility(View.GONE);
                isAutoRechargeMsgShown = false;

                Log.e("TAG", "Call Hanging");

                showActivityIndicator(getActivity());

            }

        } catch (Exception e) {

        }

    }

    /**
     * 15 s later, unless a hang-up message has set isCallHanged in the meantime, asks the host to
     * request the interpreter step.
     */
    private void startWebsocketCallingEnding() {

        new Handler().postDelayed(() -> {
            if (!isCallHanged) {
                mListener.onVideoCallInterpreterRequested();
            }
        }, 15000);

    }

    /**
     * Used when the network banner leaves: the auto-recharge banner takes priority over the
     * warning, and it slides up from 115px to its new offset.
     */
    private void checkMsgTopSecond() {

        if (llMessageDefault.getVisibility() == View.VISIBLE) {
            slideUpWhenMessageRemove(llMessageDefault);
        } else if (llMainWarning.getVisibility() == View.VISIBLE) {
            slideUpWhenMessageRemove(llMainWarning);
        } else {
            settingParms();
        }

    }

    private void checkMsgAlert() {

        slideDownWhenNotVisible(llMainWarning);

    }

    private void checkMsgInfo() {

        slideDownWhenNotVisible(llMessageDefault);

    }

    /**
     * Used when the network banner arrives: the visible banner, with auto-recharge first, slides
     * down again to the offset taken from the current flags.
     */
    private void checkMsgTop() {

        if (llMessageDefault.getVisibility() == View.VISIBLE) {
            slideDownWhenNotVisible(llMessageDefault);
        } else if (llMainWarning.getVisibility() == View.VISIBLE) {
            slideDownWhenNotVisible(llMainWarning);
        } else {
            settingParms();
        }

    }

    /**
     * A fixed slide from -120px to 1px over 900 ms, used for the network banner.
     */
    private void slideDown(View llMessageDefault) {

        ObjectAnimator animationUp = ObjectAnimator.ofFloat(llMessageDefault, "translationY", -120, 1);
        animationUp.setDuration(900);
        animationUp.start();

    }

    private void slideUpWhenMessageRemove(LinearLayout llMessageDefault) {

        settingParms();

        // The target is 33dp when the network banner remains and 4dp otherwise; at a density of 2
        // that is 66px or 8px.
        ObjectAnimator animationUp = ObjectAnimator.ofFloat(llMessageDefault, "translationY", 115,isNetworkMsgSHown ? dpToPx(33, getActivity()): dpToPx(4, getActivity()));
        animationUp.setDuration(200);
        animationUp.start();
    }

    /**
     * Margins are recomputed before the slide so the tiles and the preview move together with the
     * banner.
     */
    private void slideDownWhenNotVisible(View llMessageDefault) {

        settingParms();

        ObjectAnimator animationUp = ObjectAnimator.ofFloat(llMessageDefault, "translationY", -120, isNetworkMsgSHown ? dpToPx(33, getActivity()): dpToPx(4, getActivity()));
        animationUp.setDuration(900);
        animationUp.start();
    }

    private void slideDownCameraWhenBack(View llMessageDefault) {

        // Margins are recomputed only once a participant list exists; the preview then moves from
        // 0 to 8px.
        if (participantDataArrayListGlobal != null) {
            settingParms();
        }

        ObjectAnimator animationUp = ObjectAnimator.ofFloat(llMessageDefault, "translationY", 0, 8);
        animationUp.setDuration(900);
        animationUp.start();
    }

    /**
     * Recomputes every offset that depends on the banners. The hang/menu block of the first tile,
     * and of the second tile in grid mode, gets settingTopMargin. In the pinned layout the pin
     * icon and the top name overlay of tile 0 get their own margins. Example: network plus
     * auto-recharge gives a 45dp top margin.
     */
    private void settingParms() {

        if (participantDataArrayListGlobal != null) {

            LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            int topMargin = settingTopMargin();

            layoutParms.topMargin = topMargin;

            // Moves the camera preview along with the tiles so the banners do not cover it.
            slideCamera(flCamera);

            layoutParms.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

            // Single-call mode has no tiles of its own, so only lists with more than one entry are
            // adjusted.
            if (participantDataArrayListGlobal.size() > 1) {
                if (!isHangeLayout) {
                    participantDataArrayListGlobal.get(1).getView().getLlHangup().setLayoutParams(layoutParms);
                }
                participantDataArrayListGlobal.get(0).getView().getLlHangup().setLayoutParams(layoutParms);
            }

            if (isHangeLayout) {

                FrameLayout.LayoutParams hangParam = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(dpToPx(25,
                        getActivity()), dpToPx(25, getActivity())));

                hangParam.gravity = Gravity.CENTER;
                hangParam.topMargin = settingTopMarginForPin();


                participantDataArrayListGlobal.get(0).getView().getPinIv().setLayoutParams(hangParam);

                FrameLayout.LayoutParams hangParamTop = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(35,
                        getActivity())));

                hangParamTop.topMargin = settingTopMarginForTopLayout();

                participantDataArrayListGlobal.get(0).getView().getUserTopDetialsRL().setLayoutParams(hangParamTop);

            }
        }
    }

    /**
     * With && binding tighter than ||: network together with either of the other banners gives
     * 73dp, network alone 45dp, no banner 30dp, and a non-network banner alone 45dp.
     */
    private int settingTopMarginForTopLayout() {

        return (isNetworkMsgSHown && isAutoRechargeMsgShown || (isThreeMinutMsgShown && isNetworkMsgSHown)) ? dpToPx(73, getActivity()) : isNetworkMsgSHown ? dpToPx(45, getActivity())
                : (!isThreeMinutMsgShown && !isAutoRechargeMsgShown) ? dpToPx(30, getActivity()) : dpToPx(45, getActivity());

    }

    /**
     * Always animates from 0, so the preview snaps back to its origin before sliding to the new
     * offset.
     */
    private void slideCamera(View flCamera) {

        ObjectAnimator animation = ObjectAnimator.ofFloat(flCamera, "translationY", 0,  settingTopMarginCamera());
        animation.setDuration(900);
        animation.start();
    }

    /**
     * Same cases as the top-layout margin: 23dp, -5px, 1px or 20dp; two of the values are raw
     * pixels, not dp.
     */
    private int settingTopMarginCamera() {
        return (isNetworkMsgSHown && isAutoRechargeMsgShown || (isThreeMinutMsgShown && isNetworkMsgSHown)) ? dpToPx(23,
                getActivity()) : isNetworkMsgSHown ? -5 : (!isThreeMinutMsgShown && !isAutoRechargeMsgShown) ? 1 : dpToPx(20, getActivity());
    }

    /**
     * Same cases: 45dp, 18dp, 8px or 18dp.
     */
    private int settingTopMargin() {
        return (isNetworkMsgSHown && isAutoRechargeMsgShown || (isThreeMinutMsgShown && isNetworkMsgSHown))  ? dpToPx(45, getActivity())
                : isNetworkMsgSHown ? dpToPx(18, getActivity()) : (!isThreeMinutMsgShown && !isAutoRechargeMsgShown) ? 8 : dpToPx(18, getActivity());
    }

    /**
     * Same cases: 22dp, 8dp, 1px or 8dp.
     */
    private int settingTopMarginForPin() {
        return (isNetworkMsgSHown && isAutoRechargeMsgShown || (isThreeMinutMsgShown && isNetworkMsgSHown))  ? dpToPx(22, getActivity())
                : isNetworkMsgSHown ? dpToPx(8, getActivity()) : (!isThreeMinutMsgShown && !isAutoRechargeMsgShown) ? 1 : dpToPx(8, getActivity());
    }

    /**
     * Waits 3 s, then, if the fragment is still visible and not disconnecting, stops both timers,
     * shows the video-mode one and restarts them from spValue. With status "normal" spValue is
     * read as an elapsedRealtime base; with any other status it is shown as a fixed duration.
     */
    public void startTimerDefault(long spValue, String status) {

        try {

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (isVisible() && !callHanged) {

                        if (mCallTimerOff != null) {
                            mCallTimerOff.stop();
                        }

                        if (mCallTimer != null) {
                            mCallTimer.stop();
                        }

                        mCallTimerOff.setVisibility(View.GONE);
                        mCallTimer.setVisibility(View.VISIBLE);

                        if (isVisible()) {

                            initChronometer(spValue,status);

                        }

                        Log.e("TAG", "timeMeterResume" + spValue);

                    }
                }
            }, 3000);

        } catch (Exception e) {

        }

    }


    /**
     * Hides the overlay before finishing the host activity.
     */
    public void updateVideoScreenFinished() {

        hideActivityIndicator();

        getActivity().finish();
    }

    /**
     * Does nothing until the overlay view exists. It marks the call as disconnecting, tells the
     * host, clears and hides both banners, spins the logo and shows the disconnecting text. The
     * activity is used only to load the animation.
     */
    protected void showActivityIndicator(FragmentActivity aActivity) {

        if(mActivityIndicatorL != null) {

            callHanged = true;

            mListener.onCallDisconnecting();

            isAutoRechargeMsgShown = false;
            isThreeMinutMsgShown = false;

            llMessageDefault.setVisibility(View.GONE);
            llMainWarning.setVisibility(View.GONE);

            rotateAnimation = AnimationUtils.loadAnimation(aActivity, R.anim.rotate_image);
            mLogoRotate.startAnimation(rotateAnimation);

            mActivityIndicatorL.setVisibility(View.VISIBLE);
            final TextView activityIndicatorMessage = (TextView)mActivityIndicatorL.findViewById(R.id.activityIndicatorMessage_l);
            activityIndicatorMessage.setText(""+getString(R.string.call_is_disconnecting));
        }
    }

    protected void hideActivityIndicator() {

        if(mActivityIndicatorL != null) {
            mActivityIndicatorL.setVisibility(View.GONE);
        }
    }

    /**
     * Replays the last banner: "Three" re-runs the low-balance path with the saved text; any other
     * non-empty kind re-runs showToastDefault with the saved title and status, subject to that
     * method's usual rules.
     */
    private void settingAgainNotification() {

        if (!mMessageType.equals("") && mMessageType.equals("Three")) {

            showToastCheckThreeMinut(mClientMessage);

        } else if (!mMessageType.equals("")) {
            showToastDefault(mClientMessage, mClientTitle, mMessageType);
        }

    }


    /**
     * A track that arrives before the views exist is not stored. Otherwise the fragment enters
     * single-call mode, attaches the track unmirrored to the corner preview and keeps it for later
     * toggles. A null track shows the video-off and camera-on styling.
     */
    public void showLocalView(final LocalVideoTrack aLocalVideoTrack) {

        if (aLocalVideoTrack != null) {

            if (mViewInitialised) {

                isThirdPartyAdded = 1;

                localViewVideo.setMirror(false);
                localViewVideo.setBackground(null);
                aLocalVideoTrack.addRenderer(localViewVideo);

                localViewImv.setVisibility(View.GONE);
                localViewVideo.setVisibility(View.VISIBLE);
                localView.setVisibility(View.VISIBLE);

                localVideoTrackNew = aLocalVideoTrack;
            }

        } else {
            updateVideoCameraState(false);
            updateCameraState(true);
        }
    }

    /**
     * Shows the test list with the setArray labels; a tap hides it again through mmListners.
     */
    private void setToast() {

        listItem.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        listItem.setLayoutManager(linearLayoutManager);

        listItem.setVisibility(View.VISIBLE);

        NewItemAddedAdapter itemAddedAdapter = new NewItemAddedAdapter(getActivity(), arrayList, mmListners);

        listItem.setAdapter(itemAddedAdapter);

    }

    /**
     * count is a tile index and hides the field of the same name; nothing happens with a single
     * entry. "join" clears the reconnecting state and overlay; any other status stores the state
     * and shows the dark overlay and text. The status dot is hidden in both cases, with only its
     * colour changing.
     */
    public void onMessageReconnect(String status, int count) {

        if (participantDataArrayListGlobal.size() > 1) {

            if (status.equals("join")) {

                participantDataArrayListGlobal.get(count).setReconnecting(false);

                participantDataArrayListGlobal.get(count).getView().getTvReconnect().setVisibility(View.GONE);
                participantDataArrayListGlobal.get(count).getView().getReconnectingDarView().setVisibility(View.GONE);
                participantDataArrayListGlobal.get(count).getView().getStatusIvNV().setVisibility(View.GONE);
                participantDataArrayListGlobal.get(count).getView().getStatusIvNV().setImageResource(R.drawable.di_circle_green);
            } else {

                participantDataArrayListGlobal.get(count).setReconnecting(true);

                participantDataArrayListGlobal.get(count).getView().getStatusIvNV().setVisibility(View.GONE);
                participantDataArrayListGlobal.get(count).getView().getStatusIvNV().setImageResource(R.drawable.di_circle_yellow);
                participantDataArrayListGlobal.get(count).getView().getTvReconnect().setVisibility(View.VISIBLE);
                participantDataArrayListGlobal.get(count).getView().getReconnectingDarView().setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Drives the banner methods with fixed texts for each scenario label. For the combined labels
     * the call order matters, because the first banner's flags set the offsets the second one
     * slides to.
     */
    private void checkConditions(String content) {
        if (content.equals("Network Msg")) {
            showingMessageNetworkAndDevice("Poor Internet Connection", "3");
        } else if (content.equals("Network Msg Good")) {
            showingMessageNetworkAndDevice("Good", "3");
        } else if (content.equals("Auto Recharge is Enabled")) {

            showToastDefault("Your account is recharge of $10 and this recharge is done automatically when your balance is less the 10 $.", "Auto Recharge is Enabled", "enable");
        } else if (content.equals("Auto Recharge Failed!")) {

            showToastDefault("Your account is recharge is Enable.", "Auto Recharge Failed!", "failed");
        } else if (content.equals("Auto Recharge Success")) {

            showToastDefault("Your account is recharge is Success.", "Auto Recharge Success", "Success");

        } else if (content.equals("Three minut")) {
            showToastCheckThreeMinut("Your current balance is low please recharge it you have only 3 minuts left please click on recharge button and recharge it as soon as possible.");
        } else if (content.equals("Call Join")) {

            showingMessage("Interpreter join call", "2");
        } else if (content.equals("Network Msg and Auto Recharge enable")) {

            showingMessageNetworkAndDevice("Poor Internet Connection", "3");
            showToastDefault("Your account is recharge of $10 and this recharge is done automatically when your balance is less the 10 $.", "Auto Recharge is Enabled", "enable");

        } else if (content.equals("Auto Recharge enable and Network Msg")) {

            showToastDefault("Your account is recharge of $10 and this recharge is done automatically when your balance is less the 10 $.", "Auto Recharge is Enabled", "enable");
            showingMessageNetworkAndDevice("Poor Internet Connection", "3");

        } else if (content.equals("Network Msg and Auto Recharge failed")) {
            showingMessageNetworkAndDevice("Poor Internet Connection", "3");
            showToastDefault("Your account is recharge of $10 and this recharge is done automatically when your balance is less the 10 $.", "Auto Recharge failed", "failed");

        } else if (content.equals("Auto Recharge success and Network Msg")) {
            showToastDefault("Your account is recharge of $10 and this recharge is done automatically when your balance is less the 10 $.", "Auto Recharge success", "success");
            showingMessageNetworkAndDevice("Poor Internet Connection", "3");
        } else if (content.equals("Network Msg and Three minut")) {
            showingMessageNetworkAndDevice("Poor Internet Connection", "3");
            showToastCheckThreeMinut("Your current balance is low please recharge it you have only 3 minuts left please click on recharge button and recharge it as soon as possible.");
        } else if (content.equals("Three minut and Network Msg")) {
            showToastCheckThreeMinut("Your current balance is low please recharge it you have only 3 minuts left please click on recharge button and recharge it as soon as possible.");
            showingMessageNetworkAndDevice("Poor Internet Connection", "3");
        }

    }

    /**
     * The new track is stored before LocalVideoOnOff, which reads the field.
     */
    public void setNewLocalVideoTrack(LocalVideoTrack newLocalVideoTrack) {

        localVideoTrackNew = newLocalVideoTrack;

        LocalVideoOnOff();
    }

    /**
     * With more than two entries the newcomer goes just before the current last one, which stays
     * last. Example: [A, B, C] plus D gives [A, B, D, C]; smaller lists simply append.
     */
    public void addParticipant(ParticipantData participantData) {

        if (participantDataArrayListBeforPin.size() > 2) {

            // Keep the current last participant at the end of the list
            int lastPos = participantDataArrayListBeforPin.size() - 1;
            ParticipantData lastParticipant = participantDataArrayListBeforPin.get(lastPos);
            participantDataArrayListBeforPin.remove(lastPos);
            participantDataArrayListBeforPin.add(participantData);
            participantDataArrayListBeforPin.add(lastParticipant);

        } else {
            participantDataArrayListBeforPin.add(participantData);
        }

    }

    /**
     * Removes only the first entry whose sip matches; entries with a null sip are skipped, and
     * nothing changes when no entry matches.
     */
    public void removeParticipant(String sip) {

        if (participantDataArrayListBeforPin != null && participantDataArrayListBeforPin.size() > 0) {

            Iterator<ParticipantData> iterator = participantDataArrayListBeforPin.iterator();

            while (iterator.hasNext()) {

                String participantSip = iterator.next().getData().getSip();

                if (participantSip != null && participantSip.equals(sip)) {
                    iterator.remove();
                    return;
                }
            }
        }

    }

    /**
     * Callbacks the host activity implements. Button taps, removals, pin order changes and link
     * requests go out through it, and onPause and onResume use it to hand call state over and to
     * request it back.
     */
    public interface OnVideoCallInProgressInteractionListener {

        void onVideoCallInterpreterRequested();

        void onVideoCallHangupRequestedWhenNoInternet();

        void onVideoCallHangupRequested();

        void onSpeakerButtonPressed();

        void onMicrophoneButtonPressed();

        void onCameraButtonPressed();

        void onVideoButtonPressed();

        void switchCamera();

        void onVideoCallRechargeRequested();

        void onVideoCallEndThirdParty(final ParticipantData data);

        /**
         * Receives the timer base, the preview and timer containers and the three toggles when the
         * fragment pauses.
         */
        void onStopSettingData(final long timeMeter, final RelativeLayout view, final FrameLayout view2, Boolean videoOn, Boolean micStatus, Boolean speakerStatus);

        void onResumeGettingData();

        /**
         * Called with the new order each time pinning or unpinning rearranges the participants.
         */
        void arrayListChanged(final ArrayList<ParticipantData> data);

        void customerCareCallFailedOrHangeUp(final String signalMessage);

        void onCallDisconnecting();

        void generateLinkForThirdParty();

        void generateLinkForThirdPartyEmail(final String email);

        void addParticipant(int index);


    }

    /**
     * The flag is stored even before the views exist. A true argument draws the white circle and
     * the mic-off icon and, in group mode, stores "false" as the local audio value, which makes
     * settingAudioView put the mic-off mark on the local name.
     */
    public void updateMicrophoneState(Boolean isMicrophoneOn) {

        microphoneOnG = isMicrophoneOn;

        if (mViewInitialised) {

            flMicrophone.setBackgroundResource(isMicrophoneOn ? R.drawable.di_white_circle_button : R.drawable.di_transparent_circle_button);
            mButtonMicrophone.setImageResource(isMicrophoneOn ? R.drawable.ic_mic_off : R.drawable.ic_microphone);

            if (isThirdPartyAdded > 1) {
                gettingLocalViewPos(!isMicrophoneOn,"Audio");
            }


        }

    }

    /**
     * true gives the transparent circle with the speaker-on icon, false the white circle with the
     * speaker-off icon; the flag is stored either way.
     */
    public void updateSpeakerState(final Boolean isSpeakerOn) {

        speakerOnG = isSpeakerOn;

        if (mViewInitialised) {
            flSpeaker.setBackgroundResource(isSpeakerOn ? R.drawable.di_transparent_circle_button : R.drawable.di_white_circle_button);
            mButtonSpeaker.setImageResource(isSpeakerOn ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off);
        }

    }

    /**
     * Only the icon changes; the flag is kept for onPause.
     */
    public void updateVideoCameraState(final Boolean isVideoCameraOn) {

        videoOnG = isVideoCameraOn;

        if (mViewInitialised) {
            mButtonVideoCam.setImageResource(isVideoCameraOn ? R.drawable.ic_video_circle : R.drawable.ic_video_circle_off);
        }

    }

    /**
     * Unlike the other toggles, no flag is kept, and a call made before the views exist has no
     * effect.
     */
    public void updateCameraState(final Boolean isCameraOn) {

        if (mViewInitialised) {

            imCameraSwitch.setBackgroundResource(isCameraOn ? R.drawable.di_transparent_circle_button : R.drawable.di_white_circle_button);
            imCameraSwitch.setImageResource(isCameraOn ? R.drawable.camera_switch : R.drawable.camera_switch_black);
        }

    }

    /**
     * Customer-care calls keep both timers hidden and never start them. Otherwise both are
     * backdated by the initial duration: 75 s gives a base 75 000 ms before now, so the first text
     * shows minutes "01" and seconds "15".
     */
    private void initChronometer(long spValue,String status) {

        Log.e("TAG", "milesecond current" + SystemClock.elapsedRealtime());
        Log.e("TAG", "timeMeterResume" + spValue);


        if (mCallRoutedToCustomerCare) {
            mCallTimer.setVisibility(View.GONE);
            mCallTimerOff.setVisibility(View.GONE);
        } else {
            mCallTimer.setOnChronometerTickListener(chronometer -> {

                // A zero start value reads the time from the chronometer base and stores that base
                // in timeMeter for onPause.
                if (spValue == 0) {
                    timeMeter = chronometer.getBase();
                    chronometer.setText(getCallDurationString(SystemClock.elapsedRealtime() - chronometer.getBase()));
                } else {
                    if (status.equals("normal")) {
                        chronometer.setText(getCallDurationString(SystemClock.elapsedRealtime() - spValue));
                    } else {
                        chronometer.setText(getCallDurationString(spValue));
                    }

                }

            });

            mCallTimerOff.setOnChronometerTickListener(chronometer -> {

                if (spValue == 0) {
                    timeMeter = chronometer.getBase();
                    chronometer.setText(getCallDurationString(SystemClock.elapsedRealtime() - chronometer.getBase()));

                } else {

                    if (status.equals("normal")) {
                        chronometer.setText(getCallDurationString(SystemClock.elapsedRealtime() - spValue));
                    } else {
                        chronometer.setText(getCallDurationString(spValue));
                    }

                    chronometer.setText(getCallDurationString(SystemClock.elapsedRealtime() - spValue));

                }


            });

            // Seconds are multiplied by 1000 in int arithmetic before being subtracted from the
            // long clock.
            long timeSelected = SystemClock.elapsedRealtime() - (mInitialCallDuration * 1000);

            mCallTimer.setText(getCallDurationString(timeSelected));
            mCallTimer.setBase(timeSelected);
            mCallTimer.start();

            long timeSelectedOff = SystemClock.elapsedRealtime() - (mInitialCallDuration * 1000);

            mCallTimerOff.setText(getCallDurationString(timeSelectedOff));
            mCallTimerOff.setBase(timeSelected);
            mCallTimerOff.start();

        }

    }

    /**
     * Splits milliseconds by integer division and pads each part to two digits. Example: 3 725 000
     * ms gives hours 1, a rest of 125 000, minutes 2 and seconds 5, which fill the three-part
     * resource as "01", "02", "05"; 125 000 ms gives "00" hours and uses the two-part resource
     * with "02", "05".
     */
    private String getCallDurationString(final long aDurationInMilliseconds) {

        String hoursString;
        String minutesString;
        String secondsString;

        final int hours = (int)(aDurationInMilliseconds / (60*60*1000));
        final long restTimeInMilliseconds = aDurationInMilliseconds - hours * 60 * 60 * 1000  ;
        final int minutes = (int)restTimeInMilliseconds / (60 * 1000);
        final int seconds = (int)(restTimeInMilliseconds - minutes * 60 * 1000) / 1000;


        if(hours < 10) {
            hoursString = ("0" + hours);
        } else {
            hoursString = (hours + "");
        }

        if(minutes < 10) {
            minutesString = ("0" + minutes);
        } else {
            minutesString = (minutes + "");
        }

        if(seconds < 10) {
            secondsString = ("0" + seconds);
        } else {
            secondsString = ("" + seconds);
        }

        if(hoursString.equals("00")){
            return getString(R.string.content_call_timer_2, minutesString, secondsString);
        }
        return getString(R.string.content_call_timer, hoursString, minutesString, secondsString);
    }

    /**
     * Re-bases both timers only when the reported duration differs from the current base by more
     * than 3 s. A base implying 118 s against a reported 120 s differs by 2000 ms and is kept; a
     * report of 125 s differs by 5000 ms and resets both.
     */
    public void validateCallDuration(final int aCallDurationSeconds) {

        if(!mViewInitialised) {
            return;
        }

        final long callChronometerBaseMs = SystemClock.elapsedRealtime() - (aCallDurationSeconds * 1000);

        // Do not update if differential is small
        if(Math.abs(callChronometerBaseMs - mCallTimer.getBase()) > 3000) {
            mCallTimer.setBase(callChronometerBaseMs);
            mCallTimerOff.setBase(callChronometerBaseMs);
        }
    }

    /**
     * Main entry point for participant changes; i is the index in data of the participant whose
     * state changed. "name" and "Remove" rebuild the structure, while "Video" and "Audio" repaint
     * only the affected tile in group mode. The list is kept by reference, so later edits such as
     * adding the local entry change the caller's list too.
     */
    public void setDataParticipant(final ArrayList<ParticipantData> data, final LocalVideoTrack aLocalVideoTrack, final Room room, String status, int i) {

        String videoStatus = status;
        int pos = i;

        if (videoStatus.equals("name") || videoStatus.equals("Remove")) {

            settingAddGuestUI();

            // On the first update the corner preview and timer appear if a local track exists, the
            // list is adopted and the grid is built.
            if (participantDataArrayListGlobal == null) {

                if (aLocalVideoTrack != null) {
                    if (localView != null) {
                        localView.setVisibility(View.VISIBLE);
                        timerMain.setVisibility(View.VISIBLE);
                    }
                }

                participantDataArrayListGlobal = data;
                getUserUI(data);
            } else if (data.size() == 1) {

                if (localView != null) {
                    localView.setVisibility(View.VISIBLE);
                }


                // Back to one remote party: nothing stays pinned and the single-call view is
                // rebuilt.
                participantDataArrayListGlobal = data;
                movePos = -1;
                isLocalCreated = false;
                getUserUI(data);

            } else if (data.size() > 1) {

                isLocalCreated = true;

                initCustomeView(data,videoStatus);
            }

        }

        if (data != null && data.size() > 0) {

            // A removal that leaves one entry, or any rename, goes through the single-call or
            // layout-choice path in settingLayoutNewRunTime.
            if (data.size() == 1 && videoStatus.equals("Remove")) {
                settingLayoutNewRunTime(data, aLocalVideoTrack, room, pos, videoStatus);
            } else if (videoStatus.equals("name")) {
                settingLayoutNewRunTime(data, aLocalVideoTrack, room, pos, videoStatus);
            } else if (videoStatus.equals("Video") || videoStatus.equals("Audio")) {

                if (data.size() == 1) {
                    settingLayoutNewRunTime(data, aLocalVideoTrack, room, pos, videoStatus);
                } else {

                    // In group mode only the tile at pos is repainted, using the painter for its
                    // participant type.
                    if (data.get(pos).getParticipantType().equals("INTERPRETER")) {
                        setViewInterpreterForTwoFour(data, pos, "INTERPRETER");
                    } else if (data.get(pos).getParticipantType().equals("thirdParty")) {
                        setViewRemaining(data, pos, "thirdParty");
                    } else {
                        setViewForLocal(data, pos, "local");
                    }
                }

            }

            // Refreshes the top name overlay of the large tile after every update; it has an
            // effect only in the pinned layout.
            mainNameUnvisible(data);

        }

    }

    /**
     * Hides the corner preview and adopts the list. "Remove" relays out the remaining entries; a
     * rename rebuilds the grid only when nothing is pinned, and a pinned layout is refreshed later
     * through settingLayoutNewRunTime.
     */
    private void initCustomeView(ArrayList<ParticipantData> data,String status) {

        if (localView != null) {
            localView.setVisibility(View.GONE);
        }

        participantDataArrayListGlobal = data;

        if (status.equals("Remove")) {
            setRemoveUi(data);
        } else if (movePos == -1){
            getUserUI(data);
        }

    }

    /**
     * Paints the local tile as "You" with the audio mark. Video rendering follows the stored
     * videoRender flag, and an entry with the flag off goes through the avatar path, which
     * disables the shared track. With more than six entries the large tile uses the fragment's top
     * labels instead of its own.
     */
    private void setViewForLocal(ArrayList<ParticipantData> data1, int pos, String type) {

        data1.get(pos).getView().getNameTv().setText("You");
        data1.get(pos).getView().getNameTvNV().setText("You");

        data1.get(pos).getView().getTypeTv().setText("");
        data1.get(pos).getView().getTypeTvNV().setText("");

        settingAudioView(data1.get(pos));

        updateCameraState(true);

        if(localVideoTrackNew != null) {
            if(!data1.get(pos).getVideoRender()) {
                viewSetWhenVideoIsNotRender(data1.get(pos));
            } else {

                if (data1.size() > 6) {
                    if (pos == 0) {
                        data1.get(pos).getView().getLlNameImage().setVisibility(View.GONE);
                        data1.get(pos).getView().getNameTv().setVisibility(View.GONE);
                        data1.get(pos).getView().getTypeTv().setVisibility(View.GONE);
                        data1.get(pos).getView().getStatusIvNV().setVisibility(View.GONE);
                        data1.get(pos).getView().getStatusIv().setVisibility(View.GONE);
                        tvInterpreterName.setText("You");
                        tvLanguagesInterpreting.setText("");

                        tvInterpreterName.setVisibility(View.VISIBLE);
                        tvLanguagesInterpreting.setVisibility(View.VISIBLE);
                        data1.get(pos).getView().getMainImageView().setVisibility(View.GONE);
                        data1.get(pos).getView().getMainVideoView().setVisibility(View.VISIBLE);
                        // Removing the renderer before adding it keeps the same view from being
                        // registered twice when a tile is repainted.
                        localVideoTrackNew.removeRenderer(data1.get(pos).getView().getMainVideoView());
                        localVideoTrackNew.enable(true);
                        localVideoTrackNew.addRenderer(data1.get(pos).getView().getMainVideoView());
                    } else {
                        viewSetWhenVideoIsRender(data1.get(pos));
                    }
                } else {
                    viewSetWhenVideoIsRender(data1.get(pos));
                }
            }
        } else {
            viewSetWhenVideoIsNotRender(data1.get(pos));
        }

        hideTheDots(data1);

        settingBottomNameView(data1, pos);

        // Painting the local tile also brings the call buttons back into view.
        inCallButtonContainer.setVisibility(View.VISIBLE);

        // With an odd count in grid mode the last, full-width tile gets the 260dp name area that
        // matches the visible buttons.
        if (participantDataArrayListGlobal != null && participantDataArrayListGlobal.size() % 2 == 1) {
            if (!isHangeLayout) {

                FrameLayout.LayoutParams layoutParms = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(260, getActivity())));

                settingHangingLayout(layoutParms);

            }
        }
    }

    /**
     * In the pinned layout the tile's name strip becomes 30dp at the bottom with centred text on
     * the video backdrop, and isMoveToGoogleMeet is set; in grid mode only the flag is cleared.
     */
    private void settingBottomNameView(ArrayList<ParticipantData> data1, int pos) {

        if (isHangeLayout) {

            isMoveToGoogleMeet = true;

            FrameLayout.LayoutParams hangParam = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(30,
                    getActivity())));
            hangParam.gravity = Gravity.BOTTOM;

            if (data1.get(pos).getView().getNameTv() != null) {
                data1.get(pos).getView().getNameTv().setGravity(Gravity.CENTER);
            }

            if (data1.get(pos).getView().getTypeTv() != null) {
                data1.get(pos).getView().getTypeTv().setGravity(Gravity.CENTER);
            }

            if (data1.get(pos).getView().getRlName() != null) {
                data1.get(pos).getView().getRlName().setLayoutParams(hangParam);
            }

            data1.get(pos).getView().getViewBack().setBackgroundColor(getActivity().getResources().getColor(R.color.videoback));

        } else {
            isMoveToGoogleMeet = false;
        }
    }

    /**
     * Callers check that localVideoTrackNew is non-null before reaching this method; the track is
     * enabled and re-attached to this tile's video view.
     */
    private void viewSetWhenVideoIsRender(ParticipantData data1) {

        data1.getView().getLlNameImage().setVisibility(View.GONE);
        data1.getView().getMainImageView().setVisibility(View.GONE);
        data1.getView().getNameTvNV().setVisibility(View.GONE);
        data1.getView().getStatusIvNV().setVisibility(View.GONE);
        data1.getView().getStatusIv().setVisibility(View.GONE);

        data1.getView().getNameTv().setVisibility(View.VISIBLE);
        data1.getView().getTypeTv().setVisibility(View.VISIBLE);

        data1.getView().getMainVideoView().setVisibility(View.VISIBLE);
        localVideoTrackNew.removeRenderer(data1.getView().getMainVideoView());
        localVideoTrackNew.enable(true);
        localVideoTrackNew.addRenderer(data1.getView().getMainVideoView());
    }

    private void viewSetWhenVideoIsNotRender(ParticipantData data1) {

        data1.getView().getLlNameImage().setVisibility(View.VISIBLE);
        data1.getView().getNameTvNV().setVisibility(View.VISIBLE);
        data1.getView().getStatusIvNV().setVisibility(View.GONE);

        data1.getView().getNameTv().setVisibility(View.GONE);
        data1.getView().getTypeTv().setVisibility(View.GONE);
        data1.getView().getStatusIv().setVisibility(View.GONE);

        settingDefaultImageWhenVideoIsNotRender(data1.getView().getMainImageView(), data1.getView().getMainVideoView());
    }


    /**
     * Local audio values are the strings "true" or "false"; only "false" adds the mic-off mark to
     * both name labels, and any other value clears it.
     */
    private void settingAudioView(ParticipantData data1) {

        if (data1.getAudioValue().equals("false")) {
            data1.getView().getNameTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);
            data1.getView().getNameTvNV().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);

            data1.getView().getNameTv().setCompoundDrawablePadding(20);
        } else {
            data1.getView().getNameTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            data1.getView().getNameTvNV().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }


    private void settingAddGuestUI() {

        addThirdPartyButton.setBackground(getResources().getDrawable(R.drawable.di_button_voilet_circle));
        imAddPerson.setBackground(getResources().getDrawable(R.drawable.ic_add_user_button));


    }

    /**
     * Inflates a fresh tile with no parent and collects its subviews into a CustomeView holder;
     * callers add getMainRl to their rows. The hang icon starts hidden until hideTheDots shows it.
     */
    private CustomeView createCustomView() {

        CustomeView customeView = new CustomeView();

        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.test, null);

        LinearLayout firstMainLayout = view.findViewById(R.id.firstItem);
        VideoTextureView firstVideo = view.findViewById(R.id.first_video);
        ImageView firstImage = view.findViewById(R.id.first_Image);
        ImageView pinIv = view.findViewById(R.id.pinIv);
        TextView tvNameFirst = view.findViewById(R.id.tvNameFirst);
        TextView tvTypeFirst = view.findViewById(R.id.tvTypeFirst);
        ImageView statusIvNV = view.findViewById(R.id.ImStateFirst);
        LinearLayout tiNV = view.findViewById(R.id.llNameImage);
        TextView tvNV = view.findViewById(R.id.tvName);
        TextView tvStatusV = view.findViewById(R.id.tvType);
        ImageView statusIv = view.findViewById(R.id.ImState);

        ImageView llHangup = view.findViewById(R.id.llHangupFirst);
        LinearLayout lHangup = view.findViewById(R.id.llHangup);
        TextView tvReconnect = view.findViewById(R.id.tvReconnect);
        FrameLayout flF = view.findViewById(R.id.frameViewLayout);
        FrameLayout flPinHangup = view.findViewById(R.id.framePinAndHang);
        View viewBack = view.findViewById(R.id.viewBack);
        RelativeLayout rlName = view.findViewById(R.id.rlName);
        RelativeLayout userTopDetialsRL = view.findViewById(R.id.userTopDetialsRL);
        TextView tvNameFirstTop = view.findViewById(R.id.tvNameFirstTop);
        TextView tvTypeFirstTop = view.findViewById(R.id.tvTypeFirstTop);
        View reconnectingDarView = view.findViewById(R.id.reconnectingDarView);

        customeView.setReconnectingDarView(reconnectingDarView);
        llHangup.setVisibility(View.GONE);

        customeView.setUserTopDetialsRL(userTopDetialsRL);
        customeView.setTvNameFirstTop(tvNameFirstTop);
        customeView.setTvTypeFirstTop(tvTypeFirstTop);
        customeView.setMainRl(firstMainLayout);
        customeView.setMainImageView(firstImage);
        customeView.setMainVideoView(firstVideo);
        customeView.setNameTv(tvNameFirst);
        customeView.setTypeTv(tvTypeFirst);
        customeView.setLlNameImage(tiNV);
        customeView.setNameTvNV(tvNV);
        customeView.setTypeTvNV(tvStatusV);
        customeView.setTvReconnect(tvReconnect);
        customeView.setFrameLayout(flF);
        customeView.setStatusIv(statusIvNV);
        customeView.setStatusIvNV(statusIv);
        customeView.setPinIv(pinIv);
        customeView.setRlName(rlName);
        customeView.setLlHangup(llHangup);
        customeView.setlHangup(lHangup);
        customeView.setFramePinAndHang(flPinHangup);
        customeView.setViewBack(viewBack);
        customeView.setReconnectingDarView(reconnectingDarView);

        return customeView;

    }


    /**
     * Adds an entry for the local user when a second remote party joins. Its video flag comes from
     * the track, or off when there is no track; its audio is the inverse of the microphone state.
     */
    private void settingParticipantObject() {

        ParticipantData participantData1 = new ParticipantData();

        ParticipantData.Data dData = new ParticipantData.Data();

        dData.setClientId("128901");
        dData.setId(7214);

        participantData1.setParticipantType("local");
        dData.setSip(DIUser.get().getName());
        dData.setName(DIUser.get().getName());
        participantData1.setData(dData);
        participantData1.setPin(false);
        participantData1.setVideoRender(localVideoTrackNew != null && localVideoTrackNew.isEnabled());
        participantData1.setAudioValue(String.valueOf(!microphoneOnG));

        // The local entry is added both to the shown list and to the pre-pin order, so unpinning
        // keeps it.
        participantDataArrayListGlobal.add(participantData1);

        addParticipant(participantData1);

    }

    /**
     * Builds the grid. When exactly two remote entries are present the local entry is added first,
     * giving three. Rows are the count divided by two, rounded up; an odd count puts one
     * full-width tile in the last row. Example: 5 entries give rows of 2, 2 and 1.
     */
    private void getUserUI(ArrayList<ParticipantData> data) {

        isHangeLayout = false;

        ArrayList<ParticipantData> participantDataArrayList;

        if (data.size() == 2) {

            settingParticipantObject();

            participantDataArrayList = participantDataArrayListGlobal;
        } else {
            participantDataArrayList = data;
        }

        // Every view binding is cleared so getIndexToAddTheView hands out tiles in list order:
        // left to right, then top to bottom.
        for (int i = 0; i < participantDataArrayList.size(); i++) {
            participantDataArrayList.get(i).setView(null);
        }

        f_layer.removeAllViews();
        f_layer.removeAllViewsInLayout();
        l_layer.removeAllViews();
        l_layer.removeAllViewsInLayout();

        int row = participantDataArrayList.size() / 2;
        int remainderChild = participantDataArrayList.size() % 2;
        row = row + remainderChild;

        boolean isOdd = false;
        if (remainderChild != 0) {
            isOdd = true;
        }

        for (int i = 0; i < row; i++) {
            LinearLayout linearLayout = cretaeSubViewLinearLayoutWithHalfWeight();
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Full rows get a weight sum of 2 for their two half-width tiles; the single last row
            // of an odd grid has none.
            if (isOdd) {
                if (i == row - 1) {
                } else {
                    linearLayout.setWeightSum(2);
                }
            }

            if (row == 1) {
                LinearLayout labtopViewLinearLayout = createSubViewAndBindDataWithFullWeight(participantDataArrayList);
                linearLayout.addView(labtopViewLinearLayout);
            } else {
                if (isOdd) {
                    if (i == row - 1) {
                        LinearLayout labtopViewLinearLayout = createSubViewAndBindDataWithFullWeight(participantDataArrayList);
                        linearLayout.addView(labtopViewLinearLayout);
                    } else {
                        linearLayout.addView(createSubViewAndBindDataWithHalfWeight(participantDataArrayList));
                        linearLayout.addView(createSubViewAndBindDataWithHalfWeight(participantDataArrayList));
                    }
                } else {
                    linearLayout.addView(createSubViewAndBindDataWithHalfWeight(participantDataArrayList));
                    linearLayout.addView(createSubViewAndBindDataWithHalfWeight(participantDataArrayList));
                }
            }
            f_layer.addView(linearLayout);
        }
        // Listeners and labels are attached only after every entry has a view bound.
        setGenaricListner(participantDataArrayList.size());
        forNormalTimerShown(participantDataArrayList);
    }

    /**
     * Binds a new tile to the next entry that has no view and lets it fill the whole row.
     */
    private LinearLayout createSubViewAndBindDataWithFullWeight(ArrayList<ParticipantData> data) {

        LinearLayout linearLayout = cretaeSubViewLinearLayoutWithMatchParent();
        CustomeView view = createCustomView();
        data.get(getIndexToAddTheView(data)).setView(view);
        LinearLayout.LayoutParams layoutWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.getMainRl().setLayoutParams(layoutWeight);
        linearLayout.addView(view.getMainRl());

        return linearLayout;
    }

    /**
     * Binds a new tile to the next unbound entry with weight 1, so two of them share a row
     * equally.
     */
    private LinearLayout createSubViewAndBindDataWithHalfWeight(ArrayList<ParticipantData> data) {

        LinearLayout linearLayout = cretaeViewLinearLayoutWithHalfWeight();
        CustomeView view = createCustomView();
        data.get(getIndexToAddTheView(data)).setView(view);
        LinearLayout.LayoutParams layoutWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        view.getMainRl().setLayoutParams(layoutWeight);
        linearLayout.addView(view.getMainRl());

        return linearLayout;
    }

    /**
     * Zero width with weight 1 lets the horizontal row divide its width between its children.
     */
    private LinearLayout cretaeViewLinearLayoutWithHalfWeight() {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        return linearLayout;
    }

    /**
     * The first entry with no bound view, or -1 when every entry has one.
     */
    private int getIndexToAddTheView(ArrayList<ParticipantData> data) {

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getView() == null) {
                return i;
            }
        }

        return -1;
    }

    private LinearLayout cretaeSubViewLinearLayoutWithMatchParent() {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return linearLayout;

    }

    /**
     * Zero height with weight 1 so the rows share the parent's height when the parent stacks them
     * vertically.
     */
    private LinearLayout cretaeSubViewLinearLayoutWithHalfWeight() {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        return linearLayout;

    }

    /**
     * Looks the name up in the global list at tap time, so the tooltip follows whatever entry sits
     * at pos after a reorder.
     */
    private void mToolTipInterpreterListener(ArrayList<ParticipantData> data, int pos) {

        data.get(pos).getView().getNameTvNV().setOnClickListener((view -> {

            settingToolTipView(data.get(pos).getView().getNameTvNV(), participantDataArrayListGlobal.get(pos).getData().getInterpreterFullName());

        }));

        data.get(pos).getView().getNameTv().setOnClickListener((view -> {

            settingToolTipView(data.get(pos).getView().getNameTv(), participantDataArrayListGlobal.get(pos).getData().getInterpreterFullName());

        }));

    }

    /**
     * Same as the interpreter version, but shows the name, or the sip value when the name is
     * empty.
     */
    private void mToolTipListener(ArrayList<ParticipantData> data, int pos) {

        data.get(pos).getView().getNameTvNV().setOnClickListener((view -> {

            if (participantDataArrayListGlobal.get(pos).getData().getName().equals("")) {
                settingToolTipView(data.get(pos).getView().getNameTvNV(), participantDataArrayListGlobal.get(pos).getData().getSip());
            } else {
                settingToolTipView(data.get(pos).getView().getNameTvNV(), participantDataArrayListGlobal.get(pos).getData().getName());
            }

        }));

        data.get(pos).getView().getNameTv().setOnClickListener((view -> {

            if (participantDataArrayListGlobal.get(pos).getData().getName().equals("")) {
                settingToolTipView(data.get(pos).getView().getNameTv(), participantDataArrayListGlobal.get(pos).getData().getSip());
            } else {
                settingToolTipView(data.get(pos).getView().getNameTv(), participantDataArrayListGlobal.get(pos).getData().getName());
            }

        }));

    }

    /**
     * "Unvisible" shows the pinned layer and hides the grid; any other value does the opposite.
     */
    private void showViews(String status) {

        if (status.equals("Unvisible")) {
            f_layer.setVisibility(View.GONE);
            l_layer.setVisibility(View.VISIBLE);
        } else {
            f_layer.setVisibility(View.VISIBLE);
            l_layer.setVisibility(View.GONE);
        }

    }


    /**
     * 400 ms later it keeps the first two entries of data2 and appends every pre-pin entry whose
     * id is not among them, in pre-pin order. Example: data2 starting [C, A] with a pre-pin order
     * of [A, B, C, D] gives [C, A, B, D]. data2 must hold at least two entries.
     */
    private void checkNowArrayAndOldIsSame(ArrayList<ParticipantData> data2, int pos, String check) {


        new Handler().postDelayed(() -> {
            ArrayList<ParticipantData> participantData = new ArrayList<>();

            for (int m = 0; m < 2; m++) {
                participantData.add(m, data2.get(m));
            }

            for (int i = 0; i < participantDataArrayListBeforPin.size(); i++) {

                Boolean availableOrNot = false;


                for (int j = 0; j < participantData.size(); j++) {

                    if (participantData.get(j).getData().getId().equals(participantDataArrayListBeforPin.get(i).getData().getId())) {

                        availableOrNot = true;
                        break;
                    }

                }

                if (!availableOrNot) {

                    participantData.add(participantDataArrayListBeforPin.get(i));

                }

            }

            callEightUI(participantData);

        }, 400);


    }


    private LinearLayout.LayoutParams getLayoutWeight() {

        LinearLayout.LayoutParams layoutWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        return layoutWeight;

    }

    /**
     * Finds the first interpreter and sets the flag that makes settingUILimitReached restore the
     * pre-pin order; with no interpreter in the list nothing happens.
     */
    private void gettingInterpreterPosAndReplace(ArrayList<ParticipantData> participantData, String pin) {

        for (int i = 0; i < participantData.size(); i++) {
            if (participantData.get(i).getParticipantType().equals("INTERPRETER")) {

                isGridOrGoogleMeet = true;

                callForPinUnPinElement(i, pin);

                break;
            }
        }

    }

    private void callForPinUnPinElement(int i, String check) {

        settingUILimitReached(participantDataArrayListGlobal, i, check);

    }

    /**
     * With the restore flag set the saved order is restored. Otherwise, when nothing is pinned
     * yet, entry i moves to the front and is remembered in movePos; when something is already
     * pinned, entries 0 and i swap and the strip order is rebuilt.
     */
    private void settingUILimitReached(ArrayList<ParticipantData> data, int i, String check) {

        if (movePos == -1) {
            if (isGridOrGoogleMeet) {

                settingUnPinElementLogic(data, check);

            } else {

                movePos = i;

                ParticipantData participantData = data.get(i);
                data.remove(i);

                data.add(0, participantData);

                callEightUI(data);
            }


        } else {

            if (isGridOrGoogleMeet) {

                settingUnPinElementLogic(data, check);

            } else {

                Collections.swap(data, 0, i);
                checkNowArrayAndOldIsSame(data, i, "eight");
            }

        }

    }

    /**
     * The flag is cleared at once. After 400 ms the global list's contents are replaced with the
     * pre-pin order and nothing stays pinned. "UNPIN" picks the layout by size again; anything
     * else rebuilds the pinned layout.
     */
    private void settingUnPinElementLogic(ArrayList<ParticipantData> data, String check) {

        isGridOrGoogleMeet = false;

        new Handler().postDelayed(() -> {

            participantDataArrayListGlobal.clear();

            participantDataArrayListGlobal.addAll(participantDataArrayListBeforPin);

            if (check.equals("UNPIN")) {
                settingViewAfterUnPin(data, check);
            } else {
                callEightUI(data);
            }

            movePos = -1;

        }, 400);

    }

    /**
     * The host learns the new order before the pinned layout is drawn.
     */
    private void callEightUI(ArrayList<ParticipantData> dataOne) {

        mListener.arrayListChanged(dataOne);

        settingUiViewForSevenEight(dataOne);
    }


    /**
     * Attaches the action sheet and name tooltip to the first size entries of the global list,
     * whatever list the caller is working with.
     */
    private void setGenaricListner(int size) {

        for (int i = 0; i < size; i++) {

            settingListenerForView(i, participantDataArrayListGlobal);

            if (participantDataArrayListGlobal.get(i).getParticipantType().equals("INTERPRETER")) {
                mToolTipInterpreterListener(participantDataArrayListGlobal, i);
            } else {
                mToolTipListener(participantDataArrayListGlobal, i);

            }
        }

    }

    /**
     * With nothing pinned the layout is chosen again by size; with a pin the pinned layer stays
     * and is refreshed.
     */
    private void setRemoveUi(ArrayList<ParticipantData> data) {

        if (movePos == -1) {
            settingViewAfterUnPin(data, "Normal");
        } else {
            showViews("Unvisible");
            checkRemainingCondition(data, "Normal");
        }

        setGenaricListner(data.size());

        hideTheDots(data);

    }

    /**
     * The grid is rebuilt only for fewer than seven entries; checkRemainingCondition then still
     * sends seven or more to the pinned layout.
     */
    private void settingViewAfterUnPin(ArrayList<ParticipantData> data1, String check) {

        mListener.arrayListChanged(data1);

        if (data1.size() < 7) {
            forNormalTimerShown(data1);
            getUserUI(data1);
        }

        checkRemainingCondition(data1, check);

    }

    /**
     * Labels the first tile by its own type, puts the interpreter and language back in the top
     * labels and brings the timer strip down to a 1px bottom margin.
     */
    private void forNormalTimerShown(ArrayList<ParticipantData> data) {

        setNameWhenVideoVisibleUnpin(data, 0, data.get(0).getParticipantType());
        tvInterpreterName.setText(mInterpreter);
        tvLanguagesInterpreting.setText(getString(R.string.title_to_language, mLanguage));

        FrameLayout.LayoutParams layoutWeight1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutWeight1.bottomMargin = 1;

        timerChild.setLayoutParams(layoutWeight1);

    }

    /**
     * Clears both layers and every view binding, shows the pinned layer and builds a fresh tile
     * for each entry before arranging them.
     */
    private void settingGoogleMeetUI(ArrayList<ParticipantData> data) {

        f_layer.removeAllViews();
        f_layer.removeAllViewsInLayout();

        l_layer.removeAllViews();
        l_layer.removeAllViewsInLayout();

        f_layer.setVisibility(View.GONE);
        l_layer.setVisibility(View.VISIBLE);

        for (int i = 0; i < data.size(); i++) {
            data.get(i).setView(null);
        }

        createCustomeView(data);

        createViewForGoogleMeetUI(data);

    }

    private void createCustomeView(ArrayList<ParticipantData> data) {

        for (int i = 0; i < data.size(); i++) {

            CustomeView view = createCustomView();

            data.get(getIndexToAddTheView(data)).setView(view);

        }

    }

    /**
     * Entry 0 fills the layer as the large tile, with 20dp top padding on its pin and hang frame.
     * The rest become cards in a bottom strip whose order depends on entry 0. With the interpreter
     * first, [I, A, B, C] gives cards C, A, B; with a guest first, [G, I, L, X] gives I, X, L;
     * with the local user first the list order is kept.
     */
    private void createViewForGoogleMeetUI(ArrayList<ParticipantData> data) {

        scrollLl = createHorizentalScrollView();
        LinearLayout linearLayoutPin = createLinearLayoutPinGoogleMeet();

        for (int i = 0; i < data.size(); i++) {
            data.get(i).getView().getMainRl().setLayoutParams(getLayoutWeight());

            if (i == 0) {

                LinearLayout linearLayout = cretaeSubViewLinearLayoutWithMatchParent();
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                data.get(0).getView().getFramePinAndHang().setPadding(0, dpToPx(20, getActivity()), 0, 0);
                linearLayout.addView(data.get(0).getView().getMainRl());
                l_layer.addView(linearLayout);

            } else {

                CardView cardView = createCardView();
                LinearLayout linearLayout = createLinearForGoogleMeet();

                if (data.get(0).getParticipantType().equals("INTERPRETER")) {

                    if (i == 1) {
                        linearLayout.addView(data.get(data.size() - 1).getView().getMainRl());
                    } else {
                        linearLayout.addView(data.get(i - 1).getView().getMainRl());
                    }

                    cardView.addView(linearLayout);

                } else if (!data.get(0).getParticipantType().equals("local")) {

                    if (i == 1) {
                        linearLayout.addView(data.get(i).getView().getMainRl());
                    } else if (i == 2) {
                        linearLayout.addView(data.get(data.size() - 1).getView().getMainRl());
                    } else {
                        linearLayout.addView(data.get(i - 1).getView().getMainRl());
                    }

                    cardView.addView(linearLayout);

                } else {
                    linearLayout.addView(data.get(i).getView().getMainRl());
                    cardView.addView(linearLayout);
                }

                linearLayoutPin.addView(cardView);

            }

        }

        scrollLl.addView(linearLayoutPin);
        l_layer.addView(scrollLl);

        setGenaricListner(data.size());

    }

    /**
     * Horizontal row inside the scroll view with 10dp of bottom padding under the cards.
     */
    private LinearLayout createLinearLayoutPinGoogleMeet() {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(0, 0, 0, dpToPx(10, getActivity()));
        linearLayout.setLayoutParams(layoutWeight);

        return linearLayout;

    }

    /**
     * Bottom-aligned inside the RelativeLayout l_layer, so the strip overlays the lower edge of
     * the large tile.
     */
    private HorizontalScrollView createHorizentalScrollView() {

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(getActivity());
        RelativeLayout.LayoutParams layoutWeight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutWeight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        horizontalScrollView.setLayoutParams(layoutWeight);

        return horizontalScrollView;

    }

    private LinearLayout createLinearForGoogleMeet() {

        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams layoutWeight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutWeight);

        return linearLayout;

    }

    /**
     * A 120 by 150dp card with small margins, 5dp elevation and 12dp corner radius.
     */
    private CardView createCardView() {

        CardView cardView = new CardView(getActivity());
        LinearLayout.LayoutParams layoutWeight = new LinearLayout.LayoutParams(dpToPx(120, getActivity()), dpToPx(150, getActivity()));
        layoutWeight.setMargins(dpToPx(5, getActivity()), dpToPx(5, getActivity()), dpToPx(7, getActivity()), dpToPx(7, getActivity()));
        cardView.setLayoutParams(layoutWeight);

        cardView.setCardElevation(dpToPx(5, getActivity()));
        cardView.setRadius(dpToPx(12, getActivity()));
        cardView.setBackground(getResources().getDrawable(R.drawable.roundedbluebackground));

        return cardView;
    }


    /**
     * The tap reads the global list at tap time, so it opens the sheet for whoever now sits at
     * pos.
     */
    private void settingListenerForView(int pos, ArrayList<ParticipantData> data) {


        data.get(pos).getView().getlHangup().setOnClickListener(view -> {

            showingActionSheet(participantDataArrayListGlobal.get(pos), pos);

        });

    }

    /**
     * Only names longer than 24 characters get a tooltip, which closes itself after 2 s; a
     * 20-character name shows nothing.
     */
    private void settingToolTipView(TextView tv, String viewName) {

        if (viewName.length() > 24) {
            SimpleTooltip simpleTooltip = new SimpleTooltip.Builder(getActivity())
                    .anchorView(tv)
                    .text(viewName)
                    .gravity(Gravity.TOP)
                    .animated(true)
                    .setHeight(145)
                    .animationDuration(1000L)
                    .arrowColor(getResources().getColor(R.color.diVoilet))
                    .backgroundColor(getResources().getColor(R.color.diVoilet))
                    .textColor(getResources().getColor(R.color.diWhite))
                    .build();

            simpleTooltip.show();

            new Handler().postDelayed(() -> {

                simpleTooltip.dismiss();
            }, 2000);
        }

    }

    /**
     * One remote party: "Video" updates the audio mark, the video or audio-only switch and the
     * rendering; "Remove" does the same without the audio mark; "name" stores the interpreter's
     * full name; any other status updates only the audio mark. Exceptions are swallowed. With more
     * entries the layout is chosen by checkRemainingCondition.
     */
    private void settingLayoutNewRunTime(ArrayList<ParticipantData> data, LocalVideoTrack aLocalVideoTrack, Room room, int pos, String status) {

        Log.e("TAG", "size of array" + data.size());

        if (data.size() == 1) {

            isThirdPartyAdded = 1;

            try {


                if (status.equals("Video")) {
                    setAudioViewEnableOrDisabel(data.get(0).getAudioValue());
                    updateParticipantView(data.get(0).getVideoValue());
                    settingUiViewForOne(aLocalVideoTrack, data);
                } else if (status.equals("Remove")) {
                    updateParticipantView(data.get(0).getVideoValue());
                    settingUiViewForOne(aLocalVideoTrack, data);
                } else if (status.equals("name")) {
                    if (data.get(0).getParticipantType().equals("INTERPRETER")) {
                        mInterpreter = data.get(0).getData().getInterpreterFullName();
                        tvInterpreterName.setText(mInterpreter);
                        tvInterpreterNameOff.setText(mInterpreter);
                    }
                } else {
                    setAudioViewEnableOrDisabel(data.get(0).getAudioValue());
                }

            } catch (Exception e) {

            }

        } else {
            checkRemainingCondition(data, "Normal");
        }

    }

    /**
     * Hides the single-call views and stores the count. With nothing pinned, or a check other than
     * "Normal", seven or more entries go to the pinned layout and two to six to the grid; a pinned
     * participant keeps the pinned layout for a "Normal" check at any size.
     */
    private void checkRemainingCondition(ArrayList<ParticipantData> data1, String check) {

        viewVisibleWhenThirdPartyAdded();
        isThirdPartyAdded = data1.size();

        if (movePos == -1 || !check.equals("Normal")) {
            if (data1.size() >= 7) {
                settingUiViewForSevenEight(data1);
            } else if (data1.size() > 1) {
                settingUiViewForTwoFour(data1);
            }
        } else {
            settingUiViewForSevenEight(data1);
        }

    }

    /**
     * Attaches the remote track when its video is "Enable" and detaches it otherwise. It then
     * shows the corner preview, live or as the avatar depending on the local track.
     */
    private void settingUiViewForOne(LocalVideoTrack aLocalVideoTrack, ArrayList<ParticipantData> data1) {

        if (data1.get(0).getVideoValue().equals("Enable")) {
            data1.get(0).getRemoteVideoTrack().addRenderer(data1.get(0).getView().getMainVideoView());
        } else {
            if (data1.get(0).getRemoteVideoTrack() != null) {
                data1.get(0).getRemoteVideoTrack().removeRenderer(data1.get(0).getView().getMainVideoView());
            }
        }

        // The given track replaces the stored one only when a track is already stored; when the
        // field is null it stays null.
        if (localVideoTrackNew != null) {
            localVideoTrackNew = aLocalVideoTrack;
        }

        localView.setVisibility(View.VISIBLE);

        if (localVideoTrackNew != null) {
            if (localVideoTrackNew.isEnabled()) {
                localViewImv.setVisibility(View.GONE);
                localViewVideo.setVisibility(View.VISIBLE);
                localVideoTrackNew.enable(true);
                localVideoTrackNew.addRenderer(localViewVideo);
            } else {
                settingDefaultImageWhenVideoIsNotRender(localViewImv, localViewVideo);
            }
        } else {
            settingDefaultImageWhenVideoIsNotRender(localViewImv, localViewVideo);
        }


    }

    /**
     * Repaints every grid tile by participant type, then lets the banners recompute their offsets.
     */
    private void settingUiViewForTwoFour(ArrayList<ParticipantData> data) {

        showViews("visible");

        flThirdPartyContainer.setVisibility(View.VISIBLE);

        for (int i = 0; i < data.size(); i++) {

            if (participantDataArrayListGlobal.get(i).getParticipantType().equals("INTERPRETER")) {
                setViewInterpreterForTwoFour(participantDataArrayListGlobal, i, "INTERPRETER");
            } else if (participantDataArrayListGlobal.get(i).getParticipantType().equals("thirdParty")) {
                setViewRemaining(participantDataArrayListGlobal, i, "thirdParty");
            } else {
                setViewForLocal(data, i, "local");
            }

        }

        checkNotification();
    }

    /**
     * The pinned layout needs the interpreter at index 0 or 1. Otherwise the interpreter is
     * swapped into index 1 and the new order is published. Example: [L, G1, G2, I] becomes [L, I,
     * G2, G1]; with no interpreter, no swap is made.
     */
    private void settingUiViewForSevenEight(ArrayList<ParticipantData> data) {

        flThirdPartyContainer.setVisibility(View.VISIBLE);
        showViews("Unvisible");

        if (data.get(0).getParticipantType().equals("INTERPRETER")) {
            settingViewGoogleMeet(data);
        } else if (data.get(1).getParticipantType().equals("INTERPRETER")) {
            settingViewGoogleMeet(data);
        } else {

            // Move the interpreter to the second position
            int count = 0;

            for (ParticipantData data1 : data) {

                if (data1.getParticipantType().equals("INTERPRETER")) {

                    Collections.swap(data, 1, count);
                    break;
                }
                count++;
            }

            participantDataArrayListGlobal = data;

            mListener.arrayListChanged(data);

            setGenaricListner(data.size());


            settingViewGoogleMeet(data);
        }

        settingViewSizesChange(data);
        checkNotification();

    }

    private void settingFrameView(FrameLayout frameView) {
        frameView.setBackground(getResources().getDrawable(R.drawable.roundedbluebackground));
        frameView.setClipToOutline(true);
    }

    /**
     * Shrinks each tile's contents for the pinned layout: a 75dp avatar, 20px status dots, smaller
     * text and the hang/menu block at the top right. It also raises the timer strip with a 175dp
     * bottom margin.
     */
    private void settingViewSizesChange(ArrayList<ParticipantData> participantData1) {

        for (int i = 0; i < participantData1.size(); i++) {

            LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layoutParms.gravity = Gravity.CENTER;


            participantData1.get(i).getView().getFrameLayout().setLayoutParams(layoutParms);
            participantData1.get(i).getView().getFrameLayout().requestLayout();

            FrameLayout.LayoutParams layoutParms1 = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(dpToPx(75,
                    getActivity()), dpToPx(75, getActivity())));
            layoutParms1.gravity = Gravity.CENTER;

            participantData1.get(i).getView().getMainImageView().setLayoutParams(layoutParms1);
            participantData1.get(i).getView().getMainImageView().requestLayout();

            LinearLayout.LayoutParams layoutParms2 = new LinearLayout.LayoutParams(20, 20);
            layoutParms2.rightMargin = 10;


            participantData1.get(i).getView().getStatusIvNV().setLayoutParams(layoutParms2);
            participantData1.get(i).getView().getStatusIvNV().requestLayout();
            participantData1.get(i).getView().getStatusIv().setLayoutParams(layoutParms2);
            participantData1.get(i).getView().getStatusIv().requestLayout();

            participantData1.get(i).getView().getNameTvNV().setTextSize(convertPixelsToSp(12, getActivity()));
            participantData1.get(i).getView().getTypeTvNV().setTextSize(convertPixelsToSp(10, getActivity()));


            participantData1.get(i).getView().getNameTv().setTextSize(convertPixelsToSp(12, getActivity()));
            participantData1.get(i).getView().getTypeTv().setTextSize(convertPixelsToSp(10, getActivity()));

            participantData1.get(i).getView().getTvReconnect().setTextSize(convertPixelsToSp(14, getActivity()));

            FrameLayout.LayoutParams layoutParms3 = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParms3.gravity = Gravity.TOP | Gravity.RIGHT;
            layoutParms3.topMargin = 2;

            participantData1.get(i).getView().getlHangup().setLayoutParams(layoutParms3);
            participantData1.get(i).getView().getlHangup().requestLayout();

        }

        FrameLayout.LayoutParams layoutParms2 = new FrameLayout.LayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParms2.bottomMargin = dpToPx(175, getActivity());

        timerChild.setLayoutParams(layoutParms2);

    }

    /**
     * Multiplies by the display density and truncates; at 2.75, 25dp becomes 68px.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * COMPLEX_UNIT_PX returns the value unchanged, so 12 stays 12 and setTextSize reads it as
     * 12sp.
     */
    public static float convertPixelsToSp(float px, Context context) {

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, px, context.getResources().getDisplayMetrics());

    }

    /**
     * isHangeLayout is set before painting because the name helpers and hideTheDots read it. The
     * large tile gets no background; every card gets the rounded blue one.
     */
    private void settingViewGoogleMeet(ArrayList<ParticipantData> data) {

        isHangeLayout = true;

        settingGoogleMeetUI(data);

        for (int i = 0; i < data.size(); i++) {

            if (i != 0) {

                settingFrameView(data.get(i).getView().getFrameLayout());

            } else {

                data.get(i).getView().getFrameLayout().setBackground(null);
                data.get(i).getView().getFrameLayout().setClipToOutline(true);

            }

            if (participantDataArrayListGlobal.get(i).getParticipantType().equals("INTERPRETER")) {

                setViewInterpreterForTwoFour(participantDataArrayListGlobal, i, "INTERPRETER");

            } else if (participantDataArrayListGlobal.get(i).getParticipantType().equals("thirdParty")) {

                setViewRemaining(participantDataArrayListGlobal, i, "thirdParty");

            } else {

                setViewForLocal(participantDataArrayListGlobal, i, "local");
            }

        }

        mainNameUnvisible(data);

    }

    /**
     * With video "Enable" the remote track is re-attached to a mirrored view. Otherwise an icon
     * replaces it, the track is detached and mirroring is turned off. The stored reconnecting
     * state is applied again because each rebuild creates fresh tile views.
     */
    private void setViewInterpreterForTwoFour(ArrayList<ParticipantData> data, int pos, String tag) {

        if (data.get(pos).getVideoValue().equals("Enable")) {

            setNameWhenVideoVisible(data, pos, tag);

            data.get(pos).getView().getMainVideoView().setVisibility(View.VISIBLE);
            data.get(pos).getView().getMainImageView().setVisibility(View.GONE);

            data.get(pos).getView().getMainVideoView().setMirror(true);

            if (data.get(pos).getRemoteVideoTrack() != null) {
                data.get(pos).getRemoteVideoTrack().removeRenderer(data.get(pos).getView().getMainVideoView());
                data.get(pos).getRemoteVideoTrack().addRenderer(data.get(pos).getView().getMainVideoView());
            }

        } else {

            setNameWhenImageVisible(data, pos, tag);

            data.get(pos).getView().getMainVideoView().setVisibility(View.GONE);
            data.get(pos).getView().getMainImageView().setVisibility(View.VISIBLE);

            if (tag.equals("INTERPRETER")) {
                data.get(pos).getView().getMainImageView().setImageResource(R.drawable.ic_call_now);
            } else {
                data.get(pos).getView().getMainImageView().setImageResource(R.drawable.ic_male_avatar);
            }

            if (data.get(pos).getRemoteVideoTrack() != null) {
                data.get(pos).getRemoteVideoTrack().removeRenderer(data.get(pos).getView().getMainVideoView());
            }

            data.get(pos).getView().getMainVideoView().setMirror(false);

            data.get(pos).getView().getMainVideoView().setBackground(null);

        }

        checkReconnectMessageState(data, pos);
        hideTheDots(data);

    }

    /**
     * Copies the stored reconnecting flag onto the tile, whose views may just have been recreated.
     */
    private void checkReconnectMessageState(ArrayList<ParticipantData> data, int pos) {

        if (data.get(pos).getReconnecting()) {

            onMessageReconnect("dropped", pos);

        } else {
            onMessageReconnect("join", pos);
        }

    }

    /**
     * Pinned layout only. The large tile always shows its top overlay. When its video is live (the
     * local videoRender flag, or a remote video value of "Enable") the overlay gets the name and
     * the bottom labels are hidden.
     */
    private void mainNameUnvisible(ArrayList<ParticipantData> data) {
        if (isHangeLayout) {
            if (data.get(0).getParticipantType().equals("local")) {
                if (data.get(0).getVideoRender()) {
                    data.get(0).getView().getUserTopDetialsRL().setVisibility(View.VISIBLE);
                    setDetailsForTopLayoutNameAndType(data, 0, "local");
                    hideBottomViewViewAndType(data, 0);
                } else {
                    data.get(0).getView().getUserTopDetialsRL().setVisibility(View.VISIBLE);
                    data.get(0).getView().getUserTopDetialsRL().bringToFront();
                }

            } else {
                if (data.get(0).getVideoValue().equals("Enable")) {
                    data.get(0).getView().getUserTopDetialsRL().setVisibility(View.VISIBLE);
                    data.get(0).getView().getUserTopDetialsRL().bringToFront();
                    setDetailsForTopLayoutNameAndType(data, 0, data.get(0).getParticipantType());
                    hideBottomViewViewAndType(data, 0);
                } else {
                    data.get(0).getView().getUserTopDetialsRL().setVisibility(View.VISIBLE);
                    data.get(0).getView().getUserTopDetialsRL().bringToFront();
                }
            }
        }

    }

    private void NameUnvisible() {

        tvInterpreterName.setVisibility(View.GONE);
        tvLanguagesInterpreting.setVisibility(View.GONE);

    }

    private void NameVisible() {

        tvInterpreterName.setVisibility(View.VISIBLE);
        tvLanguagesInterpreting.setVisibility(View.VISIBLE);

    }


    /**
     * Guest version of the tile painter; it also records whether video is being rendered in the
     * entry's videoRender flag.
     */
    private void setViewRemaining(ArrayList<ParticipantData> data, int pos, String tag) {

        if (data.get(pos).getVideoValue().equals("Enable")) {

            setNameWhenVideoVisible(data, pos, tag);

            data.get(pos).getView().getMainVideoView().setVisibility(View.VISIBLE);
            data.get(pos).getView().getMainImageView().setVisibility(View.GONE);

            setViewInRender(data, pos, data.get(pos).getView().getMainVideoView());

        } else {

            setNameWhenImageVisible(data, pos, tag);

            data.get(pos).getView().getMainVideoView().setVisibility(View.GONE);
            data.get(pos).getView().getMainImageView().setVisibility(View.VISIBLE);

            setViewInNotRender(data, pos, data.get(pos).getView().getMainVideoView());

            if (tag.equals("INTERPRETER")) {
                data.get(pos).getView().getMainImageView().setImageResource(R.drawable.ic_call_now);
            } else {
                data.get(pos).getView().getMainImageView().setImageResource(R.drawable.ic_male_avatar);
            }
        }

        checkReconnectMessageState(data, pos);

        hideTheDots(data);

    }

    /**
     * Posted 20 ms later. Only the large tile of the pinned layout shows the pin icon, every other
     * tile's pin is hidden, and every tile's hang icon and menu are shown.
     */
    private void hideTheDots(ArrayList<ParticipantData> data) {

        new Handler().postDelayed(() -> {

            for (int i = 0; i < data.size(); i++) {

                if (i == 0) {
                    if (isHangeLayout) {
                        data.get(i).getView().getPinIv().setVisibility(View.VISIBLE);
                    }
                } else {
                    data.get(i).getView().getPinIv().setVisibility(View.GONE);
                }

                data.get(i).getView().getlHangup().setVisibility(View.VISIBLE);
                data.get(i).getView().getLlHangup().setVisibility(View.VISIBLE);

            }
        }, 20);

    }

    /**
     * Labels for a tile that shows an image: a guest gets the name or sip with "GUEST", any other
     * tag the interpreter's full name with "INTERPRETER". Remote audio "Enable" or "" clears the
     * mic-off mark; any other value shows it.
     */
    private void setNameWhenImageVisible(ArrayList<ParticipantData> data, int pos, String tag) {


        if (tag.equals("thirdParty")) {
            if (data.get(pos).getData().getName().equals("")) {
                data.get(pos).getView().getNameTvNV().setText(data.get(pos).getData().getSip());
            } else {
                data.get(pos).getView().getNameTvNV().setText(data.get(pos).getData().getName());
            }
            data.get(pos).getView().getTypeTvNV().setText("GUEST");
        } else {
            data.get(pos).getView().getNameTvNV().setText(data.get(pos).getData().getInterpreterFullName());
            data.get(pos).getView().getTypeTvNV().setText("INTERPRETER");
        }

        if (data.get(pos).getAudioValue().equals("Enable") || data.get(pos).getAudioValue().equals("")) {
            data.get(pos).getView().getNameTvNV().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            data.get(pos).getView().getNameTvNV().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);
            data.get(pos).getView().getNameTvNV().setCompoundDrawablePadding(20);
        }

        hideViewsOrShowView(data, pos, true, "Pin");
        settingViewVisible(data, pos);

    }

    private void settingViewVisible(ArrayList<ParticipantData> data, int pos) {
        data.get(pos).getView().getLlNameImage().setVisibility(View.VISIBLE);

        data.get(pos).getView().getNameTv().setVisibility(View.GONE);
        data.get(pos).getView().getTypeTv().setVisibility(View.GONE);
        data.get(pos).getView().getStatusIv().setVisibility(View.GONE);
        data.get(pos).getView().getStatusIvNV().setVisibility(View.GONE);
    }

    /**
     * The large tile of the pinned layout shows its name in the fragment's top labels; every other
     * tile uses its own labels.
     */
    private void setNameWhenVideoVisible(ArrayList<ParticipantData> data, int pos, String tag) {

        if (isHangeLayout && pos == 0) {
            setNameWhenImageVisibleOrignal(data, pos, tag);
        } else {
            setNameWhenVideoVisibleUnpin(data, pos, tag);
        }

    }

    private void setNameWhenImageVisibleOrignal(ArrayList<ParticipantData> data, int pos, String tag) {

        hideViewsOrShowView(data, pos, false, "normal");

        if (tag.equals("thirdParty")) {
            if (data.get(pos).getData().getName().equals("")) {
                tvInterpreterName.setText(data.get(pos).getData().getSip());
            } else {
                tvInterpreterName.setText(data.get(pos).getData().getName());
            }
            tvLanguagesInterpreting.setText("GUEST");
        } else if (tag.equals("INTERPRETER")) {
            tvInterpreterName.setText(data.get(pos).getData().getInterpreterFullName());
            tvLanguagesInterpreting.setText("INTERPRETER");
        } else {
            tvInterpreterName.setText("You");
            tvLanguagesInterpreting.setText("");
        }

        if (data.get(pos).getAudioValue().equals("Enable") || data.get(pos).getAudioValue().equals("")) {
            tvInterpreterName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tvInterpreterName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);
            tvInterpreterName.setCompoundDrawablePadding(20);
        }
    }

    /**
     * More than six entries: the large tile with show false hides its own labels and shows the
     * fragment's; other cases go through settingRemaingViewSet. Three to six entries hide the
     * fragment's labels. Two or fewer change nothing.
     */
    private void hideViewsOrShowView(ArrayList<ParticipantData> data, int pos, boolean show, String check) {


        if (data.size() > 6) {

            if (pos == 0) {

                if (!show) {
                    data.get(pos).getView().getLlNameImage().setVisibility(View.GONE);
                    data.get(pos).getView().getNameTv().setVisibility(View.GONE);
                    data.get(pos).getView().getTypeTv().setVisibility(View.GONE);
                    data.get(pos).getView().getStatusIvNV().setVisibility(View.GONE);
                    data.get(pos).getView().getStatusIv().setVisibility(View.GONE);

                    tvInterpreterName.setVisibility(View.VISIBLE);
                    tvLanguagesInterpreting.setVisibility(View.VISIBLE);

                } else {


                    settingRemaingViewSet(data, pos, check);


                }
            } else {

                settingRemaingViewSet(data, pos, check);

            }

        } else if (data.size() > 2) {

            tvInterpreterName.setVisibility(View.GONE);
            tvLanguagesInterpreting.setVisibility(View.GONE);

            settingRemaingViewSet(data, pos, check);

        }

    }

    /**
     * "Pin" shows the image-mode labels and "Unpin" the video-mode labels; "normal" leaves the
     * tile as it is.
     */
    private void settingRemaingViewSet(ArrayList<ParticipantData> data, int pos, String check) {

        if (data.size() > 2) {
            if (check.equals("Pin")) {
                settingViewVisible(data, pos);
            } else if (check.equals("Unpin")) {
                settingViewUnvisible(data, pos);
            }
        }

    }

    /**
     * Video-mode labels on the tile itself: guest name or sip with "GUEST", interpreter with
     * "INTERPRETER", or "You" for anything else, plus the mic-off mark when the audio value is
     * neither "Enable" nor empty.
     */
    private void setNameWhenVideoVisibleUnpin(ArrayList<ParticipantData> data, int pos, String tag) {

        if (tag.equals("thirdParty")) {
            if (data.get(pos).getData().getName().equals("")) {
                data.get(pos).getView().getNameTv().setText(data.get(pos).getData().getSip());
            } else {
                data.get(pos).getView().getNameTv().setText(data.get(pos).getData().getName());
            }
            data.get(pos).getView().getTypeTv().setText("GUEST");
        } else if (tag.equals("INTERPRETER")) {
            data.get(pos).getView().getNameTv().setText(data.get(pos).getData().getInterpreterFullName());
            data.get(pos).getView().getTypeTv().setText("INTERPRETER");

        } else {
            data.get(pos).getView().getNameTv().setText("You");
            data.get(pos).getView().getTypeTv().setText("");
        }

        if (data.get(pos).getAudioValue().equals("Enable") || data.get(pos).getAudioValue().equals("")) {
            data.get(pos).getView().getNameTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            data.get(pos).getView().getNameTv().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);
            data.get(pos).getView().getNameTv().setCompoundDrawablePadding(20);
        }

        hideViewsOrShowView(data, pos, true, "Unpin");
        settingViewUnvisible(data, pos);

    }

    /**
     * Same label rules as the tile labels, written into the large tile's top overlay.
     */
    private void setDetailsForTopLayoutNameAndType(ArrayList<ParticipantData> data, int pos, String tag) {

        if (tag.equals("thirdParty")) {
            if (data.get(pos).getData().getName().equals("")) {
                data.get(pos).getView().getTvNameFirstTop().setText(data.get(pos).getData().getSip());
            } else {
                data.get(pos).getView().getTvNameFirstTop().setText(data.get(pos).getData().getName());
            }
            data.get(pos).getView().getTvTypeFirstTop().setText("GUEST");
        } else if (tag.equals("INTERPRETER")) {
            data.get(pos).getView().getTvNameFirstTop().setText(data.get(pos).getData().getInterpreterFullName());
            data.get(pos).getView().getTvTypeFirstTop().setText("INTERPRETER");

        } else {
            data.get(pos).getView().getTvNameFirstTop().setText("You");
            data.get(pos).getView().getTvTypeFirstTop().setText("");
        }

        if (data.get(pos).getAudioValue().equals("Enable") || data.get(pos).getAudioValue().equals("")) {
            data.get(pos).getView().getTvNameFirstTop().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            data.get(pos).getView().getTvNameFirstTop().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);
            data.get(pos).getView().getTvNameFirstTop().setCompoundDrawablePadding(20);
        }

    }

    /**
     * Also hides the backdrop, so nothing but the top overlay covers the video.
     */
    private void hideBottomViewViewAndType(ArrayList<ParticipantData> data, int pos) {

        data.get(pos).getView().getLlNameImage().setVisibility(View.GONE);
        data.get(pos).getView().getNameTv().setVisibility(View.GONE);
        data.get(pos).getView().getTypeTv().setVisibility(View.GONE);
        data.get(pos).getView().getStatusIv().setVisibility(View.GONE);
        data.get(pos).getView().getStatusIvNV().setVisibility(View.GONE);
        data.get(pos).getView().getViewBack().setVisibility(View.GONE);

    }

    private void settingViewUnvisible(ArrayList<ParticipantData> data, int pos) {
        data.get(pos).getView().getLlNameImage().setVisibility(View.GONE);

        data.get(pos).getView().getNameTv().setVisibility(View.VISIBLE);
        data.get(pos).getView().getTypeTv().setVisibility(View.VISIBLE);
        data.get(pos).getView().getStatusIv().setVisibility(View.GONE);

        data.get(pos).getView().getStatusIvNV().setVisibility(View.GONE);
    }

    /**
     * The renderer is removed and added again so the view is attached once; the entry is marked as
     * rendering even when it has no track.
     */
    private void setViewInRender(ArrayList<ParticipantData> data, int pos, VideoTextureView videoTextureViewMain) {
        videoTextureViewMain.setMirror(true);
        if (data.get(pos).getRemoteVideoTrack() != null) {
            data.get(pos).getRemoteVideoTrack().removeRenderer(videoTextureViewMain);
            data.get(pos).getRemoteVideoTrack().addRenderer(videoTextureViewMain);
        }
        data.get(pos).setVideoRender(true);

    }

    private void setViewInNotRender(ArrayList<ParticipantData> data, int pos, VideoTextureView videoTextureViewMain) {
        videoTextureViewMain.setMirror(false);
        if (data.get(pos).getRemoteVideoTrack() != null) {
            data.get(pos).getRemoteVideoTrack().removeRenderer(videoTextureViewMain);
        }
        data.get(pos).setVideoRender(false);
    }

    /**
     * Wraps the host's removal callback in a ThirdPartyRemoveVideo; it is set only while an
     * activity is attached.
     */
    private void updateThirdPartyView() {

        if (getActivity() != null) {
            theListener = (dataList) -> {
                mListener.onVideoCallEndThirdParty(dataList);
            };
        }
    }

    /**
     * Leaving single-call mode: every single-call and audio-only view is hidden and only the
     * video-mode timer stays.
     */
    private void viewVisibleWhenThirdPartyAdded() {

        tvInterpreterName.setVisibility(View.GONE);
        tvLanguagesInterpreting.setVisibility(View.GONE);
        localViewVideo.setVisibility(View.GONE);

        centreImage.setVisibility(View.GONE);
        lottieAnimationView.setVisibility(View.GONE);
        tvInterpreterNameOff.setVisibility(View.GONE);
        tvLanguagesInterpretingOff.setVisibility(View.GONE);
        mCallTimerOff.setVisibility(View.GONE);
        localViewImv.setVisibility(View.GONE);

        localView.setVisibility(View.GONE);
        mCallTimer.setVisibility(View.VISIBLE);

    }

    /**
     * Single-call mode, and needs a tile bound at index 0. "Enable" shows the video layout with
     * the top labels and timer. "Disable" or "" shows the centre image, animation and audio-only
     * timer. Any other value leaves visibility unchanged.
     */
    public void updateParticipantView(String status) {

        localView.setVisibility(View.VISIBLE);

        participantDataArrayListGlobal.get(0).getView().getNameTv().setVisibility(View.GONE);
        participantDataArrayListGlobal.get(0).getView().getTypeTv().setVisibility(View.GONE);
        participantDataArrayListGlobal.get(0).getView().getStatusIv().setVisibility(View.GONE);

        if (status.equals("Enable")) {

            flThirdPartyContainer.setVisibility(View.VISIBLE);

            tvInterpreterName.setVisibility(View.VISIBLE);
            tvLanguagesInterpreting.setVisibility(View.VISIBLE);

            mCallTimer.setVisibility(View.VISIBLE);

            centreImage.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.GONE);
            tvInterpreterNameOff.setVisibility(View.GONE);
            tvLanguagesInterpretingOff.setVisibility(View.GONE);
            mCallTimerOff.setVisibility(View.GONE);


        } else if (status.equals("Disable") || status.equals("")) {

            flThirdPartyContainer.setVisibility(View.GONE);
            tvInterpreterName.setVisibility(View.GONE);
            tvLanguagesInterpreting.setVisibility(View.GONE);
            mCallTimer.setVisibility(View.GONE);

            centreImage.setVisibility(View.VISIBLE);
            lottieAnimationView.setVisibility(View.VISIBLE);
            tvInterpreterNameOff.setVisibility(View.VISIBLE);
            tvLanguagesInterpretingOff.setVisibility(View.VISIBLE);
            mCallTimerOff.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Adds the mic-off mark to both interpreter name labels for "Disable" and clears it for
     * "Enable"; other values change nothing.
     */
    public void setAudioViewEnableOrDisabel(String status) {


        if (status.equals("Disable")) {

            tvInterpreterName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);
            tvInterpreterNameOff.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);

            tvInterpreterName.setCompoundDrawablePadding(20);
            tvInterpreterNameOff.setCompoundDrawablePadding(20);

        } else if (status.equals("Enable")) {

            tvInterpreterName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tvInterpreterNameOff.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    /**
     * Shows the link the host generated. The password row is hidden when the password is empty;
     * tapping the link or password copies it, and Share closes the dialog and opens the system
     * share sheet.
     */
    public void setAddingThirdPartyLink(GenerateLinkData data) {


        AlertDialog.Builder alertBuilderLayout = new AlertDialog.Builder(getActivity());

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View alertDialogView = mInflater.inflate(R.layout.di_popup_linkshowing, null);

        alertBuilderLayout.setView(alertDialogView);

        LinearLayout llPassword = alertDialogView.findViewById(R.id.llPassword);
        TextView tvLink = alertDialogView.findViewById(R.id.tvLink);
        TextView tvPassword = alertDialogView.findViewById(R.id.tvPassword);
        Button btnShare = alertDialogView.findViewById(R.id.btnShare);
        LinearLayout llPass = alertDialogView.findViewById(R.id.llPass);
        LinearLayout llLink = alertDialogView.findViewById(R.id.llLink);

        final AlertDialog alertDialogLayout = alertBuilderLayout.create();
        alertDialogLayout.show();
        alertDialogLayout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvLink.setText(data.getLink());

        if (data.getPassword().equals("")) {
            llPassword.setVisibility(View.GONE);
        } else {
            tvPassword.setText("" + data.getPassword());
        }


        llPass.setOnClickListener((view -> {
            llPass.setBackground(getResources().getDrawable(R.drawable.backgroundcopydone));
            settingTextToClipBoard("Password", tvPassword.getText().toString());
        }));

        llLink.setOnClickListener((view -> {
            llLink.setBackground(getResources().getDrawable(R.drawable.backgroundcopydone));
            settingTextToClipBoard("Link", tvLink.getText().toString());
        }));

        btnShare.setOnClickListener((view -> {

            alertDialogLayout.dismiss();
            shareLink(data);
        }));
    }

    /**
     * status becomes the clip label; the toast uses a custom layout that shows the copied text.
     */
    private void settingTextToClipBoard(String status, String text) {

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(status, text);
        clipboard.setPrimaryClip(clip);

        Toast MyToast = Toast.makeText(getActivity(), "Copied \n " + text, Toast.LENGTH_SHORT);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_custome_view, null);

        // Show the copied text in a custom toast view
        TextView txtMsg = view.findViewById(R.id.tvToastMsg);
        txtMsg.setText("Copied \n " + text);
        MyToast.setView(view);
        MyToast.show();

    }

    /**
     * Builds a plain-text ACTION_SEND with the link and a password line, and starts the chooser
     * only when some app can handle it; any exception is logged.
     */
    private void shareLink(GenerateLinkData data) {
        try {
            getActivity().runOnUiThread(() -> {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Invite Link");
                String link = data.getLink();
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.title_share_msg) + " \n" + link + "\n \nPassword: " + data.getPassword());
                if (sendIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                }

            });
        } catch (Exception ex) {
            Log.e("TAG", "Exception during share contants : " + ex.toString());
        }
    }

    /**
     * The host reports the result of an email invite here, and it is shown as the green status
     * pill.
     */
    public void setAddingEmailMsg(String data) {

        showingMessage(data, "2");

    }

}
