/*
 * Shows an in-progress interpreting call, voice or video: a running call timer, the call buttons,
 * a two-column grid of call participants, and slide-in low-credit and auto-recharge notices. Taps
 * are forwarded to the hosting activity, which must implement
 * OnVoiceCallInProgressInteractionListener, and the activity pushes state back through the public
 * update, thirdParty, validateCallDuration and updateCreditsBalanceWarning methods. mThirdParties
 * is shared by the grid adapter, the removal popup and the number lookups. It holds the
 * interpreter tile at index 0 and the local user tile last, so added parties are inserted at index
 * 1. Most update methods return early until initComponents has set mViewInitialised.
 */
package com.garrefen.interpret.fragments;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.garrefen.interpret.R;
import com.garrefen.interpret.activities.OnSwipeTouchListener;
import com.garrefen.interpret.adapters.NewItemAddedAdapter;
import com.garrefen.interpret.adapters.ThirdPartyRecyclerviewRemoveAdapter;
import com.garrefen.interpret.adapters.ThirdPartyVoiceRecyclerviewGridAdapter;
import com.garrefen.interpret.data_classes.DIThirdParty;
import com.garrefen.interpret.data_classes.DIThirdPartyAdapterListener;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_classes.ItemClicked;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DICreditsWarningType;
import com.garrefen.interpret.data_types.DIThirdPartyStatus;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.hbb20.CountryCodePicker;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class VoiceCallInProgressFragment extends Fragment
{
    /**
     * Item-click callback handed to NewItemAddedAdapter in setToast; it hides the label list and
     * passes the chosen label to checkConditions.
     */
    ItemClicked mmListners;

    /**
     * Contract the host activity must implement; onAttach rejects any context that does not.
     * Button taps only ask the host to act, and the host is expected to report the outcome back
     * through the fragment's public methods.
     */
    public interface OnVoiceCallInProgressInteractionListener
    {
        void onMicrophoneButtonPressed();
        void onSpeakerButtonPressed();
        void onSocketButtonPressed();

        void onVoiceCallHangupRequested();
        void onVoiceCallRechargeRequested();
        void onVoiceCallAddThirdPartyRequested(String number, String name, Uri imageUri);
        void onVoiceCallAddLocalUsersDirectly(String number, String name, Uri imageUri);

        void onSelectThirdPartyFromContactsRequested();
        void onVoiceCallRemoveThirdPartyRequested(DIThirdParty thirdParty);
        void onVoiceCallHangupThirdPartyRequested(DIThirdParty thirdParty);
        void onRequestStatusUpdatesForAllThirdParties();

        void onFragmentBackground();
        void onResumeFragment();
    }

    @Override
    public void onResume() {
        Log.e("TAG", "onResume");
        // The host is told before super.onResume(); mListener is set in onAttach and cleared in
        // onDetach, so it is non-null during this callback.
        mListener.onResumeFragment();
        super.onResume();
    }
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_LANGUAGE = "language";
    private static final String ARG_INTERPRETER = "interpreter";
    private static final String ARG_IS_CUSTOMER_CARE = "customer_care";
    private static final String ARG_SPEAKER_ON = "speaker_on";
    private static final String ARG_MICROPHONE_ON = "microphone_on";
    private static final String ARG_WEBSOCKET_ON = "websocket_on";
    private static final String ARG_CREDITS_STATUS = "credits_status";
    private static final String ARG_CALL_DURATION = "call_duration";
    private static final String ARG_CREDIT_LOW_BALANCE_WARNING = "low_balance_warning";
    private static final String ARG_CREDIT_WARNING_MSG = "credits_warning_messsage";
    private static final String ARG_CALL_TYPE = "call_type";


    private String mLanguage;
    private String mInterpreter;
    /**
     * Defaults used when the fragment has no arguments bundle; onCreate overwrites them otherwise.
     */
    private Boolean mCallRoutedToCustomerCare = false;
    private Boolean mInitialSpeakerSetting;
    private Boolean mInitialMicrophoneSetting;
    private Boolean mInitialSocketOn = true;
    private Boolean mCreditsWarningOnScreen;
    private DICreditsWarningType mInitialCreditsStatus;
    private int mInitialCallDuration;
    private boolean mInitialCreditsLowBalanceWarning;
    private String mInitialCreditsWarningMessage;
                /**
                 * False from the constructor until initComponents has found every view; the public
                 * update methods check it so calls arriving before the view exists do nothing
                 * instead of touching null views.
                 */
                private Boolean mViewInitialised;

    /**
     * Snapshot of the root layout's constraints, taken in initComponents right after the root is
     * found.
     */
    private ConstraintSet mWarningConstraintSet = new ConstraintSet();
    /**
     * Participant list behind the grid and the removal popup: interpreter tile first, local user
     * tile last, added parties in between at index 1 onward.
     */
    private ArrayList<DIThirdParty> mThirdParties = new ArrayList<>();
    /**
     * Copy of mThirdParties minus the two local tiles, rebuilt from scratch on every call to
     * updateThirdPartyListForRemoval.
     */
    private ArrayList<DIThirdParty> mThirdPartieswithoutLocalUsers = new ArrayList<>();

    private OnVoiceCallInProgressInteractionListener mListener;

    private BottomSheetDialog bottomDialog;
    private FrameLayout flMicrophone,flSpeaker,flThirdPartyContainer;
    private Button mButtonSocket;
    private ImageView mButtonMicrophone,mButtonSpeaker,mButtonVideoCam,imSettings,ivInfo;
    private TextView tvInterpreterName,tvMainWarning,tvRecharge,tvMessageDefault,tvTitleDefault;
    private ConstraintLayout mConstraintLayout ;
    private LinearLayout llMainWarning,llExpend,llMessageDefault,llExpendDefault,llCollaps,llCollapsDefault;
    private ImageView IvAction,IvActionDefault;
    /**
     * Set when the user hangs up a live party through the action button, and reset to false when a
     * new party is dialled or a party is removed from the grid; thirdPartyStatusChanged reads it
     * to decide whether an ended party is also removed from the list.
     */
    public boolean isUserEndCall = false;
    /**
     * Numbers the user asked to hang up while they were connected or connecting; each entry is
     * consumed once by thirdPartyStatusChanged when a further live status arrives for that number.
     */
    private final ArrayList<String> mThirdPartiesEndedByUser = new ArrayList<>();
    RecyclerView listItem;
    DIThirdPartyAdapterListener theListener;
    private AlertDialog mAddThirdPartyDialog;
    private FrameLayout flParentForTouch;
    private Chronometer mCallTimer,mCallTimer2;
    /**
     * Read by the root touch listener before it calls showHangedLayoutForFewSecond.
     */
    private boolean shouldShowHangContainer = true;
    private LinearLayout inCallButtonContainer;
    private CardView cvUserView;
    private VideoView videoViewUser;
    CircleIndicator vpPageDots;
    RecyclerView vpThirdParties;


    RecyclerView rcvThirdPartiesRemoveCall;
    private View popupView;
    private PopupWindow popupWindow;
    private ThirdPartyRecyclerviewRemoveAdapter thirdPartyRemoveAdapter;
    private ThirdPartyVoiceRecyclerviewGridAdapter thirdPartyGridAdapter;

    /**
     * finalNumberFromContacts is the number the Call button dials; finalNumberFromContactsOld
     * keeps what the field held at the last Call tap, so a later failed validation can restore it.
     * Every third-party status change clears the old value.
     */
    String finalNumberFromContacts="",finalNumberFromContactsOld="";
    /**
     * Set by checkNumberFromContacts so that the next Call tap dials the prefilled contact number
     * without parsing the field again; that tap clears it.
     */
    boolean isContextNumber=false;

    /**
     * Expand state of the two notices: 1 means collapsed (down arrow, details hidden) and 2 means
     * expanded. Any other value, including the initial 0, is treated like 2, so the first tap
     * collapses.
     */
    int mActionExpendCollpos= 0;
    int mActionExpendCollposDefault= 0;

    Boolean mIsThreeMinut= false;
    /**
     * Message, title and type key of the last notice that was shown, written by the showToast
     * paths.
     */
    String mClientMessage="",mClientTitle="",mMessageType="",isReconnected="";
    /**
     * When true, showToastDefault drops later "enable" notices. It is set by failed and
     * three-minute notices and by expanding the default notice while isAutoRecharge is "Enable",
     * and cleared by a success notice.
     */
    Boolean isAutoRechargeEnable= false;
    /**
     * "Enable", "Failed" or "Success", matching the last default notice shown;
     * collapsOrExpandLayout compares against "Enable".
     */
    String isAutoRecharge="";
    /**
     * The two local tiles created in setLayout; they are kept so they can be removed by identity
     * when the removable list is rebuilt.
     */
    private DIThirdParty InterpreterViewThirdParty;
    private DIThirdParty UserViewThirdParty;
    /**
     * The framework recreates fragments through this public no-argument constructor, so state
     * comes in through the arguments bundle, not constructor parameters.
     */
    public VoiceCallInProgressFragment() {
        mViewInitialised = false;
        mCreditsWarningOnScreen = false;
    }

    public static VoiceCallInProgressFragment newInstance(String language, String interpreter, Boolean callRoutedToCustomerCare, Boolean speakerOn, Boolean microphoneOn, DICreditsWarningType creditsWarningType, int callElapsedSeconds, Boolean socketOn, DICallType callType) {
        // The values are packed into the arguments bundle so they survive recreation.
        // callElapsedSeconds later back-dates the timers so they continue from the call's real
        // start.
        VoiceCallInProgressFragment fragment = new VoiceCallInProgressFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LANGUAGE, language);
        args.putString(ARG_INTERPRETER, interpreter);
        args.putBoolean(ARG_IS_CUSTOMER_CARE, callRoutedToCustomerCare);
        args.putBoolean(ARG_SPEAKER_ON, speakerOn);
        args.putBoolean(ARG_MICROPHONE_ON, microphoneOn);
        args.putSerializable(ARG_CREDITS_STATUS, creditsWarningType);
        args.putInt(ARG_CALL_DURATION, callElapsedSeconds);
        args.putBoolean(ARG_MICROPHONE_ON, microphoneOn);
        args.putBoolean(ARG_WEBSOCKET_ON, socketOn);
        args.putSerializable(ARG_CALL_TYPE, callType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their declared defaults and the remaining Boolean
        // fields stay null.
        if (getArguments() != null) {
            mLanguage = getArguments().getString(ARG_LANGUAGE);
            mInterpreter = getArguments().getString(ARG_INTERPRETER);
            mCallRoutedToCustomerCare = getArguments().getBoolean(ARG_IS_CUSTOMER_CARE);
            mInitialSpeakerSetting = getArguments().getBoolean(ARG_SPEAKER_ON);
            mInitialMicrophoneSetting = getArguments().getBoolean(ARG_MICROPHONE_ON);
            mInitialCreditsStatus = (DICreditsWarningType) getArguments().getSerializable(ARG_CREDITS_STATUS);
            mInitialCallDuration = getArguments().getInt(ARG_CALL_DURATION);
            mInitialSocketOn = getArguments().getBoolean(ARG_WEBSOCKET_ON);
            mCallType = (DICallType) getArguments().getSerializable(ARG_CALL_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_call_in_progress, container, false);
        // initComponents must come first, because the update calls below return early until it
        // sets mViewInitialised. After the initial states are applied, the host is asked for every
        // party's status so the grid fills in.
        initComponents(view);
        updateStatusBarColor(R.color.diVoiletDark);
        updateMicrophoneState(mInitialMicrophoneSetting);
        updateSpeakerState(mInitialSpeakerSetting);
        updateVideoCameraState(mInitialSpeakerSetting);
        updateSocketButton(mInitialSocketOn);
        updateCreditsBalanceWarning(mInitialCreditsStatus, mInitialCreditsWarningMessage, mInitialCreditsLowBalanceWarning);
        mListener.onRequestStatusUpdatesForAllThirdParties();
        return view;
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time if the host does not implement the listener, rather than on the
        // first button tap.
        if (context instanceof OnVoiceCallInProgressInteractionListener) {
            mListener = (OnVoiceCallInProgressInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVoiceCallInProgressInteractionListener");
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Both chronometers are stopped before the listener reference is dropped.
        mCallTimer.stop();
        mCallTimer2.stop();
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The add-party dialog is dismissed here so it is not left attached to a view that is
        // being torn down.
        dismissThirdPartyDialog();
    }
    @SuppressLint("ClickableViewAccessibility")
    private void initComponents(View v) {
        //init ui
        initChronometer(v);
        mConstraintLayout = v.findViewById(R.id.clRootView);
        mWarningConstraintSet.clone(mConstraintLayout);
        LottieAnimationView video_left = v.findViewById(R.id.imWaveFormation);
        video_left.setAnimation(R.raw.final_voilet_circle_new);

        tvInterpreterName = v.findViewById(R.id.tvInterpreterName);
        tvInterpreterName.setText(mInterpreter);
        TextView tvLanguageInterpreting = v.findViewById(R.id.tvLanguagesInterpreting);
        // Customer-care calls hide the language line and, further down, the add-person button,
        // because there is no interpreting pair to show and no party to add.
        if (mCallRoutedToCustomerCare) tvLanguageInterpreting.setVisibility(GONE);
        else {
            tvLanguageInterpreting.setVisibility(VISIBLE);
            tvLanguageInterpreting.setText(getString(R.string.title_to_language, mLanguage));
        }
        llMainWarning = v.findViewById(R.id.llMainWarning);



        IvAction = v.findViewById(R.id.IvAction);
        llExpend = v.findViewById(R.id.llExpend);
        tvMainWarning = v.findViewById(R.id.tvMainWarning);
        tvRecharge = v.findViewById(R.id.tvRecharge);
//default
        llMessageDefault = v.findViewById(R.id.llMessageDefault);
        tvMessageDefault = v.findViewById(R.id.tvMessageDefault);
        IvActionDefault = v.findViewById(R.id.IvActionDefault);
        llExpendDefault = v.findViewById(R.id.llExpendDefault);
        tvTitleDefault = v.findViewById(R.id.tvTitleDefault);
        ivInfo = v.findViewById(R.id.ivInfo);
        llCollaps = v.findViewById(R.id.llCollaps);
        llCollapsDefault = v.findViewById(R.id.llCollapsDefault);

        mButtonMicrophone = v.findViewById(R.id.imMicrophone);
        flMicrophone = v.findViewById(R.id.flMicrophone);
        // The tap is only forwarded; the icon changes only when the host calls
        // updateMicrophoneState.
        flMicrophone.setOnClickListener(v1 -> mListener.onMicrophoneButtonPressed());

        mButtonSpeaker = v.findViewById(R.id.imSpeaker);
        flSpeaker = v.findViewById(R.id.flSpeaker);
        flSpeaker.setOnClickListener(v1 -> mListener.onSpeakerButtonPressed());

        // The socket button is looked up but kept hidden; updateSocketButton still sets its text.
        mButtonSocket = (Button) v.findViewById(R.id.buttonToggleSocket);
        mButtonSocket.setVisibility(GONE);

        mButtonVideoCam = v.findViewById(R.id.imVideoCam);
        FrameLayout flAddPerson = v.findViewById(R.id.flAddPerson);
        if (mCallRoutedToCustomerCare) flAddPerson.setVisibility(GONE);
        else {
            flAddPerson.setVisibility(VISIBLE);
            // Opened with an empty number, so the dialog starts with no prefilled contact.
            flAddPerson.setOnClickListener(v12 -> showAddThirdPartyDialog("",null,null));
        }
        FrameLayout flHangup =  v.findViewById(R.id.flHangup);
        flHangup.setOnClickListener(v13 -> mListener.onVoiceCallHangupRequested());

        vpThirdParties = v.findViewById(R.id.vpThirdParties);
        vpPageDots = v.findViewById(R.id.ciPageDots);
        flThirdPartyContainer = v.findViewById(R.id.flThirdPartyContainer);
        imSettings = v.findViewById(R.id.imSettings);

        videoViewInterpretor = v.findViewById(R.id.videoViewInterpretor);
        cvUserView= v.findViewById(R.id.cvUserView);
        videoViewUser = v.findViewById(R.id.videoViewUser);

        // Video calls show two VideoViews, each playing the bundled raw video through an
        // android.resource URI built from the package name. Voice calls hide both, along with the
        // user card.
        if (mCallType==DICallType.VIDEO) {
            videoViewInterpretor.setVisibility(VISIBLE);

            cvUserView.setVisibility(VISIBLE);
            videoViewUser.setVisibility(VISIBLE);
            videoViewInterpretor.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.call_background_video));
            videoViewInterpretor.start();

            videoViewUser.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.call_background_video));
            videoViewUser.start();

        } else {
            videoViewInterpretor.setVisibility(GONE);
            cvUserView.setVisibility(GONE);
            videoViewUser.setVisibility(GONE);
        }


        ((DIActivity) getActivity()).ParseCountryFlagListFromAssets();
        // Builds the grid adapter and seeds the interpreter and user tiles;
        // thirdPartyStatusChanged and thirdPartyAddedToCall depend on the adapter that this
        // creates.
        updateThirdPartyViewPager();

         imSettings.setVisibility(GONE);

        imSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        mViewInitialised = true;
        // One BottomSheetDialog is reused; each showAddThirdPartyDialog call replaces its content
        // view.
        bottomDialog = new BottomSheetDialog(getContext());
        inCallButtonContainer =  v.findViewById(R.id.inCallButtonContainer);

        flParentForTouch = v.findViewById(R.id.flParentForTouch);
        showHangedLayoutForFewSecond();

        flParentForTouch.setOnTouchListener((v1, event) -> {
            if(shouldShowHangContainer){
                showHangedLayoutForFewSecond();
            }

            // Returning false leaves the touch unconsumed, so child views still receive it.
            return false;
        });

        // Toggles the three-minute warning's details. From state 1 it expands to 2 with the up
        // arrow; from any other state it collapses to 1. showToastCheckThreeMinut sets 1, so the
        // first tap after a warning appears expands it.
        llCollaps.setOnClickListener(v14 -> {

            if (mActionExpendCollpos == 1){

                mActionExpendCollpos = 2;

                IvAction.setImageDrawable(getActivity().getDrawable(R.drawable.up));
                llExpend.setVisibility(View.VISIBLE);

            } else {

                mActionExpendCollpos = 1;

                IvAction.setImageDrawable(getActivity().getDrawable(R.drawable.down));
                llExpend.setVisibility(View.GONE);

            }

        });

        // The default notice's header and body take the same gestures: swipe up slides it away,
        // swipe left toggles its details.
        llCollapsDefault.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeTop() {
                animatNotificationUp();
            }

            public void onSwipeLeft() {
               collapsOrExpandLayout();
            }

        });
        llExpendDefault.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeTop() {
                animatNotificationUp();
            }

            public void onSwipeLeft() {
                collapsOrExpandLayout();
            }

        });
        tvRecharge.setOnClickListener(v15 -> mListener.onVoiceCallRechargeRequested());

        listItem = v.findViewById(R.id.listItem);

        // The camera button opens a list of the sample notice labels from setArray; picking one
        // drives checkConditions.
        mButtonVideoCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setToast();
            }

        });

        mmListners = new ItemClicked() {
            @Override
            public void onItemClicked(String number) {

                listItem.setVisibility(GONE);
                checkConditions(number);
            }
        };

        // Fills the labels the camera-button list shows.
        setArray();
    }

    private void onSocketButtonClicked(View view) {
        // Forwards to the host without changing the button; updateSocketButton sets its label.
        mListener.onSocketButtonPressed();
    }

    @Override
    public void onPause()
    {   Log.e("TAG", "onPause");
        // The host is told before super.onPause().
        mListener.onFragmentBackground();
        super.onPause();


    }

    private VideoView videoViewInterpretor;
    private DICallType mCallType;

    ArrayList<String> arrayList = new ArrayList<>();

    /**
     * These labels must match the string comparisons in checkConditions exactly, or a pick does
     * nothing.
     */
    private void setArray(){
        arrayList.add("Auto Recharge enable");
        arrayList.add("Auto Recharge failed");
        arrayList.add("Auto Recharge success");
        arrayList.add("Three minut");

    }

    private void setToast()
    {
        // Each call sets up a new layout manager and adapter over the same label list and makes
        // the list visible; the item callback hides it again.
        listItem.setHasFixedSize(true);

        LinearLayoutManager rcv_layoutManager = new LinearLayoutManager(getActivity());
        listItem.setLayoutManager(rcv_layoutManager);
        listItem.setVisibility(View.VISIBLE);
        NewItemAddedAdapter listAdapter;
        listAdapter = new NewItemAddedAdapter(getActivity(),arrayList,mmListners);
        listItem.setAdapter(listAdapter);
    }

    /**
     * Maps a picked label to a warning type, message and showWarning flag for
     * updateCreditsBalanceWarning. A label that matches none of the four strings does nothing. The
     * parameter holds a label, not a phone number.
     */
    private void checkConditions(String number){


        if (number.equals("Auto Recharge enable")){
            updateCreditsBalanceWarning(DICreditsWarningType.GENERAL ,"Your account is recharge of $10 and this recharge is done automatically when your balance is less the 10 $." ,false);

        } else if (number.equals("Auto Recharge failed")){
            updateCreditsBalanceWarning(DICreditsWarningType.FAILED ,"Your account is recharge is Enable." ,false);
        }
        else if (number.equals("Auto Recharge success")){
            updateCreditsBalanceWarning(DICreditsWarningType.SUCCESS ,"Your account is recharge is Success." ,false);
        }else if (number.equals("Three minut")){
            updateCreditsBalanceWarning(DICreditsWarningType.MINUTES3 ,"Your current balance is low please recharge it you have only 3 minuts left please click on recharge button and recharge it as soon as possible." ,true);
        }

    }

    private void animatNotificationUp()
    {
        // Slides the default notice up from 30 to -500 pixels over 200 ms. Its state is then reset
        // to collapsed (1) and both the notice and its details are hidden.
        ObjectAnimator animation = ObjectAnimator.ofFloat(llMessageDefault, "translationY", 30f, -500f);
        animation.setDuration(200);
        animation.start();

        mActionExpendCollposDefault = 1;
        IvActionDefault.setImageDrawable(getActivity().getDrawable(R.drawable.down));
        llExpendDefault.setVisibility(View.GONE);
        llMessageDefault.setVisibility(View.GONE);

    }

    private void collapsOrExpandLayout()
    {
        // Same toggle rule as the header of the three-minute banner. Expanding while
        // isAutoRecharge is "Enable" also sets isAutoRechargeEnable, so later "enable" notices are
        // dropped by showToastDefault.
        if (mActionExpendCollposDefault == 1){

            mActionExpendCollposDefault = 2;
            IvActionDefault.setImageDrawable(getActivity().getDrawable(R.drawable.up));
            llExpendDefault.setVisibility(View.VISIBLE);
            if (isAutoRecharge.equals("Enable")){
                isAutoRechargeEnable = true;
            }
        } else {

            mActionExpendCollposDefault = 1;
            IvActionDefault.setImageDrawable(getActivity().getDrawable(R.drawable.down));
            llExpendDefault.setVisibility(View.GONE);
        }
    }

    //region ---- UI witchers ----
    public void updateMicrophoneState(Boolean microphoneOn) {
        // Boxed Boolean arguments are unboxed in the ternaries, so callers pass true or false.
        if (!mViewInitialised) return;
        // An open microphone gives the white button with the mic-off icon, the action the next tap
        // takes, as on the video and connect screens.
        flMicrophone.setBackgroundResource(microphoneOn ? R.drawable.di_white_circle_button : R.drawable.di_transparent_circle_button);
        mButtonMicrophone.setImageResource(microphoneOn ? R.drawable.ic_mic_off : R.drawable.ic_microphone);
    }

    public void updateSpeakerState(Boolean speakerOn) {
        if (!mViewInitialised) return;
        // The speaker uses the opposite pairing to the microphone: on gives the transparent
        // background with the speaker-on icon; off gives the white background with the speaker-off
        // icon.
        flSpeaker.setBackgroundResource(speakerOn ? R.drawable.di_transparent_circle_button : R.drawable.di_white_circle_button);
        mButtonSpeaker.setImageResource(speakerOn ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off);
    }

    public void updateSocketButton(Boolean socketOn) {
        if (!mViewInitialised) return;
        // The label names the next action: disconnect while the socket is on, reconnect while it
        // is off.
        mButtonSocket.setText(socketOn ? R.string.dev_socket_disconnect : R.string.dev_socket_reconnect);
    }

    // The video camera button has no state to show yet
    public void updateVideoCameraState(Boolean videoCamOn) {
        if (!mViewInitialised) return;
    }

    //endregion

    public void showAddThirdPartyDialog(String number, String name, Uri imageUri) {



        // Flow: a number from contacts is stripped and, if non-empty, validated into the country
        // picker and the field. On a Call tap the number is re-read from the field unless it was
        // prefilled. The add request carries the contact name only when
        // numberIsStillOfSelectedContact still matches the contact's number. An empty result keeps
        // the dialog open and sends nothing.
        if (!mViewInitialised) return;
        // A new content view is inflated on every open, so listeners and field values from the
        // previous open do not carry over.
        View view = getLayoutInflater().inflate(R.layout.action_sheet_add_third_party, null);
        bottomDialog.setContentView(view);
        bottomDialog.show();

        // Material's own bottom sheet container is looked up so the sheet can be forced to its
        // expanded state and its default background cleared.
        FrameLayout bottomSheet = bottomDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);

        BottomSheetBehavior.from(bottomSheet)
                .setState(BottomSheetBehavior.STATE_EXPANDED);


        bottomSheet.setBackground(null);
        CountryCodePicker ccp = bottomDialog.findViewById(R.id.ccp);
        final AppCompatEditText edtPhoneNumber = bottomDialog.findViewById(R.id.etNumberToCall);
        // Linking the picker to the field lets the picker validate the typed digits against the
        // selected country.
        ccp.registerCarrierNumberEditText(edtPhoneNumber);

        finalNumberFromContacts = DIUtils.stripPhoneNumber(number);
        bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        bottomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });

        // Only a non-empty contact number is validated and prefilled; this path also sets
        // isContextNumber.
        if (finalNumberFromContacts.length()>0) {
            finalNumberFromContacts = checkNumberFromContacts(finalNumberFromContacts, ccp, edtPhoneNumber);
        }
        // Snapshot of the prefilled number, taken before any edits, for comparison when Call is
        // tapped.
        final String numberOfSelectedContact = DIUtils.stripPhoneNumber(finalNumberFromContacts);
        Button call = bottomDialog.findViewById(R.id.buttonCall);
        call.setOnClickListener(v -> {


            // A prefilled number is used as is, once; every other tap parses the current field
            // contents.
            if (!isContextNumber) {
                finalNumberFromContacts = checkNumberFromEdittext(finalNumberFromContacts, ccp, edtPhoneNumber);
            } else {
                isContextNumber = false;
            }


            // Keeps the typed text so that a later invalid entry can be restored to it by the
            // check methods.
            finalNumberFromContactsOld = edtPhoneNumber.getText().toString();


            String n2dial = DIUtils.stripPhoneNumber(finalNumberFromContacts);
            Log.e("app", "number to dial :" + n2dial);

            // An empty number leaves the dialog open and notifies nothing.
            if (!n2dial.isEmpty()) {

                isUserEndCall = false;
                dismissThirdPartyDialog();
                bottomDialog.dismiss();
                // If the dialled number no longer matches the contact, the name is replaced with
                // null so it is not attached to a different number; the image URI is passed in
                // both branches.
                if (!numberIsStillOfSelectedContact(numberOfSelectedContact, n2dial)) {
                    timerViewVisible();
                    mListener.onVoiceCallAddThirdPartyRequested(n2dial,null,imageUri);

                } else {
                    if (mListener != null) {
                        timerViewVisible();
                        mListener.onVoiceCallAddThirdPartyRequested(n2dial,name,imageUri);
                    }
                }
            }
        });

        ImageView add_from_contact =  bottomDialog.findViewById(R.id.buttonContacts);
        // Asks the host to pick a contact; this dialog does not fill in the result itself.
        add_from_contact.setOnClickListener(v -> mListener.onSelectThirdPartyFromContactsRequested());
    }

    /**
     * Returns country code plus national number. With an empty field it returns the passed number
     * unchanged, since country_code stays "". setFullNumber lets the picker detect the country
     * from the digits, so the code is read again after a valid check.
     */
    private String checkNumberFromEdittext(String finalNumberFromContacts, CountryCodePicker ccp,AppCompatEditText edtPhoneNumber){


        String mobile_number = finalNumberFromContacts;
        String country_code = "";


        if (edtPhoneNumber.getText().length()>0){
                mobile_number =   edtPhoneNumber.getText().toString();
                 country_code  = ccp.getSelectedCountryCode();
            ccp.setFullNumber(mobile_number);
            Boolean valid = ccp.isValidFullNumber();

            if (valid) {
                country_code = ccp.getSelectedCountryCode();
                // Removes one leading optional plus and the country code. Example: code 44 and
                // field "+447700900123" give "7700900123", which is put back in the field; the
                // method returns "447700900123".
                mobile_number = mobile_number.replaceFirst("^\\+?" + country_code,"");
               edtPhoneNumber.setText(mobile_number);
               edtPhoneNumber.setSelection(edtPhoneNumber.getText().length());
            } else {

                // On an invalid number the field is restored to the text saved at the last Call
                // tap, or, if none was saved, to the digits just read.
                if (finalNumberFromContactsOld.length()==0){

                    edtPhoneNumber.setText(mobile_number);


                }else {
                    edtPhoneNumber.setText(finalNumberFromContactsOld);

                }
                edtPhoneNumber.setSelection(edtPhoneNumber.getText().length());


            }

        }

        return  country_code+mobile_number;
    }


    /**
     * Same validation as checkNumberFromEdittext, applied to a number from contacts. It first sets
     * isContextNumber so the next Call tap dials the result without re-parsing. An empty input
     * returns "".
     */
    private String checkNumberFromContacts(String finalNumberFromContacts, CountryCodePicker ccp,AppCompatEditText edtPhoneNumber){

        isContextNumber = true;
        String country_code = "";
        String mobile_number = "";
        if (!finalNumberFromContacts.isEmpty()){

            mobile_number = finalNumberFromContacts;
            country_code  = ccp.getSelectedCountryCode();
            ccp.setFullNumber(mobile_number);
            Boolean valid = ccp.isValidFullNumber();

            if (valid) {
                country_code = ccp.getSelectedCountryCode();
                mobile_number = mobile_number.replaceFirst("^\\+?" + country_code,"");
                edtPhoneNumber.setText(mobile_number);
                edtPhoneNumber.setSelection(edtPhoneNumber.getText().length());
            } else {

                if (finalNumberFromContactsOld.length()==0){

                    edtPhoneNumber.setText(mobile_number);

                }else {
                    edtPhoneNumber.setText(finalNumberFromContactsOld);

                }


                edtPhoneNumber.setSelection(edtPhoneNumber.getText().length());

            }

        }

        return  country_code+mobile_number;
    }


    private void timerViewVisible(){

        // Shows the main timer; updateThirdPartyListForRemoval later decides which of the two
        // timers stays visible.
        mCallTimer.setVisibility(VISIBLE);
    }

    /**
     * Both tails start at index min(length) - 6, so for two numbers of equal length this compares
     * their last six characters. Example: "5551234567" and "4441234567" both give "234567" and
     * match. If the shorter string has fewer than six characters the result is false.
     */
    private Boolean numberIsStillOfSelectedContact(String contactNumber, String editTextNumber) {
        Boolean lastSixDigitsMatch = false;
        int checkMinLength;
        if (contactNumber.length() < editTextNumber.length()) {
            checkMinLength = contactNumber.length();
        } else {
            checkMinLength = editTextNumber.length();
        }
        if (checkMinLength >= 6) {
            lastSixDigitsMatch = contactNumber.substring(checkMinLength - 6).equals(editTextNumber.substring(checkMinLength - 6));
        }
        return lastSixDigitsMatch;
    }

    private void dismissThirdPartyDialog(){
        // Null-safe, so it can run before the dialog was ever created.
        if (mAddThirdPartyDialog != null) mAddThirdPartyDialog.dismiss();
    }

    public ArrayList<DIThirdParty> getThirdPartUserList(){
        // Returns the live list behind the grid, so any change a caller makes shows in the
        // adapters.
        return mThirdParties;
    }

    public void thirdPartyAddedToCall(DIThirdParty thirdParty) {
        if (!mViewInitialised) return;
        // Index 1 places the new party right after the interpreter tile and keeps the user tile
        // last; this relies on setLayout having already added the interpreter tile.
        mThirdParties.add(1, thirdParty);
        flThirdPartyContainer.setVisibility(VISIBLE);
        // On video calls the grid takes over the screen, so the video views are hidden once a
        // party joins.
        if (mCallType== DICallType.VIDEO) {

            videoViewInterpretor.setVisibility(GONE);
            cvUserView.setVisibility(GONE);
            videoViewUser.setVisibility(GONE);

        }
        thirdPartyGridAdapter.notifyDataSetChanged();
        updateThirdPartyListForRemoval();
    }

    public void thirdPartyRemovedFromCall(DIThirdParty thirdParty) {
        if (!mViewInitialised) return;
        // Removal goes by DIThirdParty.equals, and the adapters refresh only when something was
        // actually removed.
        if (mThirdParties.remove(thirdParty)) {
            thirdPartyGridAdapter.notifyDataSetChanged();
            updateThirdPartyListForRemoval();
        }

    }
    private void removeThirdPartyWithNumber(String number) {
        // Uses the first party whose number matches and asks the host to remove it; mThirdParties
        // itself changes only when thirdPartyRemovedFromCall runs.
        for (DIThirdParty thirdParty : mThirdParties)
            if (thirdParty.phoneNumber.equals(number)) {
                mListener.onVoiceCallRemoveThirdPartyRequested(thirdParty);
                break;
            }
    }

    private void actionRequestedForThirdPartyWithNumber(String number) {
        for (DIThirdParty thirdParty : mThirdParties)
            if (thirdParty.phoneNumber.equals(number)) {
                // A live party is hung up and marked as ended by the user; an ended or failed
                // party is redialled with no name or image. Any other status, such as
                // DISCONNECTING, FAILED_ERROR or NONE, matches no case and nothing happens.
                switch (thirdParty.status) {
                    case CONNECTED:
                    case CONNECTING_A:
                    case CONNECTING_B:
                    case CONNECTING_C:
                        isUserEndCall = true;
                        mThirdPartiesEndedByUser.add(number);
                        mListener.onVoiceCallHangupThirdPartyRequested(thirdParty);
                        break;
                    case FAILED_BUSY:
                    case FAILED_FAILED:
                    case FAILED_CANCELED:
                    case FAILED_NO_ANSWER:
                    case DISCONNECTED:
                        mListener.onVoiceCallAddThirdPartyRequested(number, null, null);
                        break;
                }
                break;
            }
    }

    public void thirdPartyStatusChanged(DIThirdParty thirdParty) {

        // The adapter gets the status text before the mViewInitialised check, so
        // thirdPartyGridAdapter must already exist from initComponents.
        thirdPartyGridAdapter.setStatus(thirdParty.status.getDisplayString(getActivity()),thirdParty.phoneNumber,isUserEndCall);
        thirdPartyGridAdapter.notifyDataSetChanged();
        if (!mViewInitialised) return;
        // A status for an unknown party adds it to the grid first.
        if (!mThirdParties.contains(thirdParty))
            thirdPartyAddedToCall(thirdParty);

        switch (thirdParty.status) {
            case CONNECTED:
            case CONNECTING_A:
            case CONNECTING_B:
            case CONNECTING_C:
                // Every status clears the saved field text, so the next dialog starts without a
                // stale restore value.
                finalNumberFromContactsOld = "";
                 // A party the user hung up that reports a live status again is removed once: the
                 // entry is consumed here and removal is requested.
                 if (isUserEndCall && mThirdPartiesEndedByUser.remove(thirdParty.phoneNumber)){
                     removeThirdPartyWithNumber(thirdParty.phoneNumber);
                 }

                break;
            case DISCONNECTING :
                finalNumberFromContactsOld = "";

                break;
            case DISCONNECTED :
            case FAILED_ERROR:
                finalNumberFromContactsOld = "";
                // When a party ends or errors after the user ended a call, it is removed from the
                // list. The flag is shared across parties, not kept per number.
                if (isUserEndCall){
                    removeThirdPartyWithNumber(thirdParty.phoneNumber);
                }
                break;
            case FAILED_FAILED:
            case FAILED_CANCELED:
            case FAILED_NO_ANSWER:
            case FAILED_BUSY:
                finalNumberFromContactsOld = "";
                break;
        }

    }

    /*
    *
    * RecyclerView
    *
    * */

    public void showMenu(View view) {
        // A new popup and list are built on every call.
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        popupView = layoutInflater.inflate(R.layout.di_popup_recyclerview, null);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        rcvThirdPartiesRemoveCall = popupView.findViewById(R.id.rcvThirdPartiesRemoveCall);

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // Measuring with UNSPECIFIED gives the popup's natural size before it is shown;
            // offsetX of minus that width places its right edge at the anchor's left edge.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int offsetX =  - popupView.getMeasuredWidth();
            int offsetY =-( popupView.getMeasuredHeight()+view.getHeight())/2;
            popupWindow.showAsDropDown(view,offsetX,0);
            // These properties are set after showAsDropDown, so update() is called to apply them
            // to the window that is already showing.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.update();
            updateThirdPartyRemoveList();
        }

    }
    private  void updateThirdPartyRemoveList(){
        // Skipped when the fragment is detached, since the adapter needs a context.
        if (getActivity()!=null){
         DIThirdPartyAdapterListener removeListener = new DIThirdPartyAdapterListener( ){
             // A remove tap asks the host to remove the party and refreshes both adapters; an
             // action tap hangs up or redials through actionRequestedForThirdPartyWithNumber.
             @Override
             public void onThirdPartyRequestRemove(String number) {

                 removeThirdPartyWithNumber(number);
                 thirdPartyGridAdapter.notifyDataSetChanged();
                 thirdPartyRemoveAdapter.notifyDataSetChanged();
             }

             @Override
             public void onThirdPartyRequestAction(String number) {

                 actionRequestedForThirdPartyWithNumber(number);
             }
         };
            LinearLayoutManager rcv_layoutManager = new LinearLayoutManager(getContext());
            rcvThirdPartiesRemoveCall.setLayoutManager(rcv_layoutManager);
            rcvThirdPartiesRemoveCall.setHasFixedSize(true);
            thirdPartyRemoveAdapter = new ThirdPartyRecyclerviewRemoveAdapter(getContext(), mThirdParties, removeListener, mLanguage);
            rcvThirdPartiesRemoveCall.setAdapter(thirdPartyRemoveAdapter);

        }
    }


    private void updateThirdPartyViewPager() {
        if (getActivity()!=null){
            // Grid taps dismiss the removal popup first, so it never lists parties that have been
            // removed.
            theListener = new DIThirdPartyAdapterListener( ){
                @Override
                public void onThirdPartyRequestRemove(String number) {
                    if (popupWindow != null&&popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // Clearing the flag keeps this explicit removal from later triggering the
                    // user-ended removal in thirdPartyStatusChanged.
                    isUserEndCall = false;
                    removeThirdPartyWithNumber(number);

                    // A size below 3 means only the interpreter and user tiles remain. The grid is
                    // hidden and, on video calls, the video views are restarted.
                    if (mThirdParties.size()<3) {

                        flThirdPartyContainer.setVisibility(GONE);

                        if (mCallType==DICallType.VIDEO) {

                            videoViewInterpretor.setVisibility(VISIBLE);
                            cvUserView.setVisibility(VISIBLE);
                            videoViewUser.setVisibility(VISIBLE);
                            videoViewInterpretor.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.call_background_video));
                            videoViewInterpretor.start();

                            videoViewUser.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.call_background_video));
                            videoViewUser.start();

                        }else {

                            videoViewInterpretor.setVisibility(GONE);
                            cvUserView.setVisibility(GONE);
                            videoViewUser.setVisibility(GONE);

                        }


                    }
                }

                @Override
                public void onThirdPartyRequestAction(String number) {
                    if (popupWindow != null&&popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    actionRequestedForThirdPartyWithNumber(number);
                }
            };
            setLayout(theListener);
        }

    }

    private void setLayout(DIThirdPartyAdapterListener listener) {

        // The local tiles use an empty phone number and status NONE; the interpreter is inserted
        // at 0 and the user appended last, which sets the list's ordering rule.
        InterpreterViewThirdParty = new DIThirdParty("",mInterpreter,null, DIThirdPartyStatus.NONE);

        mThirdParties.add(0,InterpreterViewThirdParty);

        Uri userImage =  Uri.parse(DIUser.get().getProfilePicURL());

        UserViewThirdParty = new DIThirdParty("",DIUser.get().getName(),userImage, DIThirdPartyStatus.NONE);

        mThirdParties.add(UserViewThirdParty);

        thirdPartyGridAdapter = new ThirdPartyVoiceRecyclerviewGridAdapter(getActivity(),mThirdParties,listener, mLanguage,mCallType);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);


        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Both outcomes of the condition are 1, so every tile takes one of the two columns
                // and an odd count leaves the last row half filled.
                return (mThirdParties.size() % 2 == 1 && position >= mThirdParties.size() - 1) ? 1 : 1;
            }
        });

        vpThirdParties.setLayoutManager(gridLayoutManager);
        vpThirdParties.setHasFixedSize(true);
        vpThirdParties.setAdapter(thirdPartyGridAdapter);
    }

    private void updateThirdPartyListForRemoval(){
                // Rebuilt from scratch each time, so removed parties never linger in the copy.
                mThirdPartieswithoutLocalUsers.clear();

        mThirdPartieswithoutLocalUsers.addAll(mThirdParties);
        mThirdPartieswithoutLocalUsers.remove(InterpreterViewThirdParty);
        mThirdPartieswithoutLocalUsers.remove(UserViewThirdParty);
        // More than 2 entries means at least one added party, e.g. interpreter + user + 1 = 3:
        // lighter status bar, grid shown, second timer shown. Both timers share one base, so
        // switching between them keeps the time.
        if(mThirdParties.size()>2){
            updateStatusBarColor(R.color.diVoilet);
            flThirdPartyContainer.setVisibility(VISIBLE);
            mCallTimer.setVisibility(GONE);
            mCallTimer2.setVisibility(VISIBLE);

        } else {
            updateStatusBarColor(R.color.diVoiletDark);
            flThirdPartyContainer.setVisibility(GONE);
            mCallTimer.setVisibility(VISIBLE);
            mCallTimer2.setVisibility(GONE);
        }
    }

    public void updateCreditsBalanceWarning(DICreditsWarningType warningType, String message, boolean showWarning) {
        if (!mViewInitialised) return;

        // When the user's getType() is true, both notices are hidden first; the type branch below
        // still runs afterwards.
        if(DIUser.get().getType()){
            llMainWarning.setVisibility(GONE);
            llMessageDefault.setVisibility(GONE);
        }
    // MINUTES3 goes to the top banner; GENERAL, SUCCESS and FAILED go to the default notice with a
    // title and type key. Any other type shows nothing.
    if (warningType == DICreditsWarningType.MINUTES3){
            showToastCheckThreeMinut(message);


        }else if (warningType == DICreditsWarningType.GENERAL){
            showToastDefault(message,"Auto Recharge Enable","enable");

        }else if (warningType == DICreditsWarningType.SUCCESS){
            showToastDefault(message,"Auto Recharge Success","Success");


        }else if (warningType == DICreditsWarningType.FAILED){
            showToastDefault(message,"Auto Recharge Failed","failed");

        }

    }

    public void showToastCheckThreeMinut(String message){
          // Resets the banner to collapsed so the first header tap expands it.
          mActionExpendCollpos = 1;

        mClientMessage = message;
        mMessageType = "Three";
        // null or the literal "hide" hides the banner. Any other text vibrates, shows the banner
        // on top, hides the default notice and blocks later "enable" notices.
        if (message == null || message.equals("hide")){
            llMainWarning.setVisibility(View.GONE);
        } else {
            isAutoRechargeEnable = true;
            showMessageVibrate();
            llMainWarning.setVisibility(View.VISIBLE);
            tvMainWarning.setText(message);
            llMainWarning.bringToFront();
            llMessageDefault.setVisibility(GONE);
            checkMsgInfo(llMainWarning);

        }
    }


    public void showToastDefault(String message,String tital,String messageType) {

        // Example: after a failed notice sets the flag, an incoming "enable" notice is dropped
        // until a success notice clears it. Type keys other than these three are ignored.
        if(messageType.equals("failed")){
            isAutoRechargeEnable = true;
           checkAutoRechargeCondition(message,tital,messageType);
        }
        else if (messageType.equals("Success")) {

            isAutoRechargeEnable = false;
            checkAutoRechargeCondition(message,tital,messageType);

        } else if(messageType.equals("enable")&& !isAutoRechargeEnable) {

            checkAutoRechargeCondition(message,tital,messageType);

        }
    }

    private void checkAutoRechargeCondition(String message,String tital,String messageType){
        // Passes whether the notice is already on screen, so the slide-in animation runs only when
        // it appears fresh.
        if (llMessageDefault.getVisibility()== View.VISIBLE){

            settingDataAndViewWhenNotAutoRechargeShown(message,tital,messageType,"visible");


        }else {
            settingDataAndViewWhenNotAutoRechargeShown(message,tital,messageType,"no");
        }
    }

    private void settingDataAndViewWhenNotAutoRechargeShown(String message,String tital,String messageType,String isVisible){
        // Stores the message, title and type, then picks the icon, sound and isAutoRecharge value
        // by type. Success and enable notices also hide the three-minute banner.
        llMessageDefault.setVisibility(View.VISIBLE);
        llMessageDefault.bringToFront();

        mClientMessage = message;
        mClientTitle  = tital;
        mMessageType = messageType;

        if (isVisible.equals("no")){
            checkMsgInfo(llMessageDefault);

        }
        tvMessageDefault.setText(message);
        tvTitleDefault.setText(""+tital);
        if (messageType.equals("failed")) {
            showMessageVibrate();
            isAutoRecharge = "Failed";
            ivInfo.setImageDrawable(getActivity().getDrawable(R.drawable.alert_red));
        }
        else if(messageType.equals("enable")) {

            llMainWarning.setVisibility(GONE);
            isAutoRecharge = "Enable";
            showMessageTune();
            ivInfo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_info_alart));

        }
        else {
            llMainWarning.setVisibility(GONE);

            showMessageVibrate();
            isAutoRecharge = "Success";
            ivInfo.setImageDrawable(getActivity().getDrawable(R.drawable.success));
        }
    }

    private  void checkMsgInfo(LinearLayout linearLayout){
        // The slide-in runs only while the three-minute banner is not visible.
        if (llMainWarning.getVisibility() != View.VISIBLE){
            slideDownWhenNotVisiable(linearLayout);

        }
    }

    private void slideDownWhenNotVisiable(View v){
        // Slides from -120 to 30 pixels over 900 ms, ending at the 30 that animatNotificationUp
        // starts from.
        ObjectAnimator animation = ObjectAnimator.ofFloat(v, "translationY", -120f, 30f);

        animation.setDuration(900);
        animation.start();
    }

    private void showMessageTune(){

        try {

        // Plays the default notification sound with the application context from FacebookSdk; any
        // exception is printed and otherwise ignored.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(FacebookSdk.getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessageVibrate(){

        try {
            // A 500 ms vibration: API 26 and later use VibrationEffect, older versions use the
            // long overload. Exceptions, including one from a detached fragment, are printed and
            // swallowed.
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

    private void showHangedLayoutForFewSecond(){
    }
    /*
     *
     * Chronometers
     *
     * */

    private void initChronometer(View v) {
        mCallTimer = v.findViewById(R.id.callTimer);
        mCallTimer2 = v.findViewById(R.id.callTimer2);
        // Customer-care calls hide the main timer and start neither timer. Otherwise both timers
        // start from the same back-dated base.
        if (mCallRoutedToCustomerCare){
            mCallTimer.setVisibility(GONE);
        } else {
            mCallTimer.setVisibility(VISIBLE);
            // The tick listeners replace the chronometer's default text with the
            // hours:minutes:seconds string on every tick.
            mCallTimer.setOnChronometerTickListener(chronometer -> chronometer.setText(getCallDurationString(SystemClock.elapsedRealtime() - chronometer.getBase())));
            mCallTimer2.setOnChronometerTickListener(chronometer -> chronometer.setText(getCallDurationString(SystemClock.elapsedRealtime() - chronometer.getBase())));

            // Base = now minus elapsed time. Example: 90 elapsed seconds put the base 90000 ms
            // before now, so the first tick shows 00:01:30 in the resource's layout.
            long callDuration = SystemClock.elapsedRealtime() - (mInitialCallDuration * 1000);
            mCallTimer.setFormat("00:00:00");
            mCallTimer.setText(getCallDurationString(callDuration));
            mCallTimer.setBase(callDuration);
            mCallTimer.start();

            mCallTimer2.setFormat("00:00:00");
            mCallTimer2.setText(getCallDurationString(callDuration));
            mCallTimer2.setBase(callDuration);
            mCallTimer2.start();

        }
    }

    private String getCallDurationString(long duration) {

        // Example: 3725000 ms gives hours 1, minutes (3725000 - 3600000) / 60000 = 2, seconds 5,
        // padded to "01", "02", "05". Hours of 100 or more print in full.
        int hours = (int) (duration / (60 * 60 * 1000));
        int minutes = (int) ((duration - (hours * 60 * 60 * 1000)) / (60 * 1000));
        int seconds = (int) ((duration - (hours * 60 * 60 * 1000) - (minutes * 60 * 1000)) / 1000);
        String hoursString = "" + ((hours < 10) ? "0" + hours : hours);
        String minutesString = "" + ((minutes < 10) ? "0" + minutes : minutes);
        String secondsString = "" + ((seconds < 10) ? "0" + seconds : seconds);

        return getString(R.string.content_call_timer, hoursString, minutesString, secondsString);
    }

    public void validateCallDuration(int callElapsedSeconds) {
        if (!mViewInitialised) return;
        // Resyncs only when a base drifts more than 3 seconds, so small delays do not make the
        // display jump. Example: a base 2000 ms off is left alone; one 5000 ms off is reset.
        long latestCallDuration = SystemClock.elapsedRealtime() - (callElapsedSeconds * 1000);
        long timerOneBase = mCallTimer.getBase();
        long timerTwoBase = mCallTimer2.getBase();
        if (Math.abs(latestCallDuration - timerOneBase) > 3000) mCallTimer.setBase(latestCallDuration);
        if (Math.abs(latestCallDuration - timerTwoBase) > 3000) mCallTimer2.setBase(latestCallDuration);
    }


    // REGION: [Status Bar Functions]
    public void updateStatusBarColor(int statusBarColorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // Only on Lollipop and later. The flag lets the window draw the status bar background,
            // which setStatusBarColor needs; getActivity() must be non-null.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getActivity().getResources().getColor(statusBarColorResId));
        }
    }
    // END REGION
}
