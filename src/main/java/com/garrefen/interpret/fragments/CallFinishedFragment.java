/*
 * Shows the screen that follows a finished call: it loads the last call's summary, lets the user
 * rate service and call quality and add a note, and posts that feedback. Arguments written by
 * newInstance are read in onCreate, and the views are bound in initComponents before any summary
 * request starts, because mLoadCallSummaryListener writes into those views. The summary is kept in
 * the DIUser singleton, which both the listener and the call-detail click handlers read. The
 * hosting activity must implement OnCallFinishedInteractionListener; it receives submit, close and
 * show-detail requests, and mListener is null once the fragment is detached.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.http_client.WsCallSummaryData;
import com.garrefen.interpret.http_client.WsCallSummaryData_CallDetail;
import com.garrefen.interpret.inherited_classes.DIFragment;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallFinishedFragment extends DIFragment {
    // UI reference to the fragment's components
    private Button mButtonSocket;
    /**
     * Reload panel holding buttonReloadSummary; it is visible only when the summary failed or came
     * back invalid, and is separate from the loading spinner in mActivityIndicatorL.
     */
    FrameLayout mActivityIndicator;
    private OnCallFinishedInteractionListener mListener;
    private static final String ARG_WEBSOCKET_ON = "websocket_on";      // parameter name for the socket connectivity state
    /**
     * Defaults to true, but onCreate replaces it whenever arguments exist, and getBoolean yields
     * false if the key is absent.
     */
    private Boolean mInitialSocketOn = true;

    private String mInterpreter;
    private static final String ARG_INTERPRETER = "interpreter";        // parameter name for the interpreter's name
    private TextView tvTitleQuality;
    AppCompatRatingBar rbService;
    AppCompatRatingBar rbQuality;
    private ImageView imClose;
    private ImageView imInterpreter;
    private Button buttonSubmit;
    public static final String PARAM_CALL_TYPE = "call_type";
    /**
     * Chooses which call id is sent with the feedback: "vri" selects the room sid, and any other
     * value selects the task sid.
     */
    private String mCallType = "";
    private View viewDivider2;
    private TextView tvCallDetail;
    private TextView tvStatusQuality;
    private TextView tvStatusService;
    private TextView tvStatusTitle;
    TextView tvDurationValue;
    TextView tvAmountChargedValue;
    TextView tvBalanceValue;
    FrameLayout mActivityIndicatorL;
    ImageView mLogoRotate;
    Animation rotateAnimation;
    TextView tvReferenceValue;
    EditText tv_write_a_short_note;
    CardView cardviewDetail;
    CallFinishedFragment mCallFinishedFragment;

    public CallFinishedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment CallFinishedFragment.
     */
    public static CallFinishedFragment newInstance(String interpreter, Boolean socketOn,String callType) {
        // Values go into the arguments Bundle rather than fields, so they are available again to
        // onCreate when the fragment is recreated.
        CallFinishedFragment fragment = new CallFinishedFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_WEBSOCKET_ON, socketOn);
        args.putString(ARG_INTERPRETER, interpreter);
        args.putString(PARAM_CALL_TYPE, callType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mInitialSocketOn = getArguments().getBoolean(ARG_WEBSOCKET_ON);
            mInterpreter = getArguments().getString(ARG_INTERPRETER);
            mInterpreter = getArguments().getString(ARG_INTERPRETER);
            mCallType = getArguments().getString(PARAM_CALL_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated without attaching it to container, which is what onCreateView
        // requires.
        View rootView = inflater.inflate(R.layout.fragment_call_finished_new, container, false);


        // initComponents already asks for the summary through onCallSummaryAvailable; the request
        // below is the _Backup variant and reports to the same listener.
        initComponents(rootView);
        DIUser.get().requestLoadLastCallSummaryData_Backup(mLoadCallSummaryListener,mCallType);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws at once, so later code
        // can call mListener without a type check.
        if (context instanceof OnCallFinishedInteractionListener) {
            mListener = (OnCallFinishedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCallSummaryInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the asynchronous summary listener can tell the fragment is detached and
        // return early.
        mListener = null;

    }

    @Override
    protected void initComponents(View rootView) {
        super.initComponents(rootView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            // On API 21+ a window only paints the colour set by setStatusBarColor while this flag
            // is set.
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.diVoilet));
        }
        Log.e("app"," Notification call finsished activity");

        mButtonSocket = (Button) rootView.findViewById(R.id.buttonToggleSocket);
        // The socket button stays hidden, and updateSocketButton only changes its text, not its
        // visibility.
        mButtonSocket.setVisibility(View.GONE);
        mActivityIndicatorL=(FrameLayout) rootView.findViewById(R.id.activityIndicator_l);
        mLogoRotate=(ImageView)rootView.findViewById(R.id.logo_rotate_l);

        tv_write_a_short_note = (EditText) rootView.findViewById(R.id.tv_write_a_short_note);
        mActivityIndicator = (FrameLayout) rootView.findViewById(R.id.activityIndicatornew);
        cardviewDetail = (CardView) rootView.findViewById(R.id.cardview_main_detail);
        Button buttonReloadSummary = (Button) mActivityIndicator.findViewById(R.id.buttonReloadSummary);
        buttonReloadSummary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry shows the spinner again and issues a fresh request, whose result reaches
                // mLoadCallSummaryListener.
                showActivityIndicato(getActivity());
                initCallSummary();

            }
        });
        cardviewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail needs summary data that includes callDetail; until then the
                // tap does nothing.
                if(DIUser.get().getLastCallSummaryData().callDetail!=null){
                    mListener.showCallDetail(DIUser.get().getLastCallSummaryData().callDetail);
                }
            }
        });

        tvDurationValue = (TextView) rootView.findViewById(R.id.tvDurationValue);
        imClose = rootView.findViewById(R.id.imClose);
        tvAmountChargedValue = (TextView) rootView.findViewById(R.id.tvAmountChargedValue);
        rbService = (AppCompatRatingBar) rootView.findViewById(R.id.rbService);
        rbQuality = (AppCompatRatingBar) rootView.findViewById(R.id.rbQuality);
        tvCallDetail = (TextView) rootView.findViewById(R.id.tvCallDetail);

        SpannableString content = new SpannableString("View Call Summary");
        // The underline covers the whole string, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvCallDetail.setText(content);

        tvCallDetail.setOnClickListener(v -> {
            if(DIUser.get().getLastCallSummaryData().callDetail!=null){
                mListener.showCallDetail(DIUser.get().getLastCallSummaryData().callDetail);
            }
        });
        buttonSubmit = (Button) rootView.findViewById(R.id.buttonSubmitAndReturn);
        buttonSubmit.setOnClickListener(v -> {
                    // A note that is empty or only whitespace blocks submission and shows a
                    // dialog, so the feedback request always carries non-blank text.
                    if (!tv_write_a_short_note.getText().toString().trim().equals(""))
                    {
                        // The feedback POST is only enqueued here and runs in the background; the
                        // listener is told right away, without waiting for a reply.
                        sendRatingsIfChanged();
                        mListener.onSubmitSurveryRequested(rbService.getNumStars(), rbQuality.getNumStars());
                    }
                    else
                    {
                        singleActionAlertDialog(getString(R.string.feedback),getString(R.string.invalid_feedback),getString(R.string.dialog_button_ok));
                    }
                }
        );
        imInterpreter = rootView.findViewById(R.id.imInterpreter);
        // Called after buttonSubmit is bound, because showActivityIndicato hides that button.
        showActivityIndicato(getActivity());
        tvStatusService = (TextView) rootView.findViewById(R.id.tv_status_service);
        tvStatusQuality = (TextView) rootView.findViewById(R.id.tv_status_quality);
        tvStatusTitle = (TextView) rootView.findViewById(R.id.title_service);
        tvTitleQuality = (TextView) rootView.findViewById(R.id.title_quality);
        TextView tvInterpreter=(TextView)rootView.findViewById(R.id.tv_interpreter_name);
        // Filled from the fragment argument, not from the loaded summary.
        tvInterpreter.setText(mInterpreter);

        rbService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // A rating greater than zero shows a coloured status word; a rating of zero hides
                // the label and resets its grey colour and prompt text.
                if (rating > 0)
                {
                    tvStatusService.setVisibility(View.VISIBLE);
                    updateRatingStatus(rating,tvStatusService);
                }
                else
                {
                    tvStatusService.setVisibility(View.INVISIBLE);
                    tvStatusService.setTextColor(getActivity().getResources().getColor(R.color.diGREY));
                    tvStatusService.setText(getString(R.string.title_rate_interpretor));
                }
            }
        });

        rbQuality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Uses the same rules as the service bar, but with its own label and prompt
                // string.
                if (rating > 0)
                {
                    tvStatusQuality.setVisibility(View.VISIBLE);
                    updateRatingStatus(rating,tvStatusQuality);
                }
                else
                {
                    tvStatusQuality.setVisibility(View.INVISIBLE);
                    tvStatusQuality.setTextColor(getActivity().getResources().getColor(R.color.diGREY));
                    tvStatusQuality.setText(getString(R.string.title_rate_call));
                }
            }
        });
        imClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is notified before the activity finishes, so it can act while the
                // activity still exists.
                mListener.onSubmitSurveryClose();
                getActivity().finish();
            }
        });


        DIUser.get().getType();
        // Starts the first summary load as soon as the views exist.
        onCallSummaryAvailable();
    }

    /**
     * Receives the outcome of each summary request; on SUCCESS it reads the data from DIUser, not
     * from an argument.
     */
    DIServiceResponseListener mLoadCallSummaryListener = (DIWebserviceResponseType responseWebserviceType) -> {
        // The listener may be called after the fragment was detached, when mListener is null
        if (mListener == null) {
            return;
        }

        if (responseWebserviceType == DIWebserviceResponseType.SUCCESS) {
            Log.e("TAG", "SUCCESS");
            // The spinner is hidden on both success and failure, so it never stays up after a
            // reply.
            hideActivityIndicator();
            WsCallSummaryData  callSummary=DIUser.get().getLastCallSummaryData();
            // A successful call can still return unusable data; in that case the reload panel
            // appears instead of the summary card.
            if(callSummary.isValid()){
                hideReloadMessageView();
                imInterpreter.setImageResource(R.drawable.ic_call_now);
                tvDurationValue.setText(callSummary.callDetail.getCallDurationString());
                tvAmountChargedValue.setText(callSummary.callDetail.getAmountChargedString());
            }else{
                Log.e("TAG", "SUCCESS 2");
                showReloadMessageView();
            }

        } else {
            Log.e("TAG", "faild");
            hideActivityIndicator();
            showReloadMessageView();
        }
    };

    //sets the ratings status text and colour on the basis of the user's rated value for the given category
    private void updateRatingStatus(float rating, TextView tvStatus) {
        String status = "";
        if ((0.0 < rating) && (rating <= 1.0)) {

            status = getString(R.string.status_bad);
            tvStatus.setTextColor(Color.parseColor("#EB2800"));

        } else if ((1.0 < rating) && (rating <= 2.0)) {

            status = getString(R.string.status_poor);
            tvStatus.setTextColor(Color.parseColor("#E56F00"));

        } else if ((2.0 < rating) && (rating <= 3.0)) {

            status = getString(R.string.status_average);
            tvStatus.setTextColor(Color.parseColor("#F4CA00"));

        } else if ((3.0 < rating) && (rating <= 4.0)) {

            status = getString(R.string.status_great);
            tvStatus.setTextColor(Color.parseColor("#64CB00"));

        } else if ((4.0 < rating) && (rating <= 5.0)) {

            status = getString(R.string.status_excellent);
            tvStatus.setTextColor(Color.parseColor("#2C7EFF"));

        }

        tvStatus.setText(status);
        tvStatus.setVisibility(View.VISIBLE);

    }


    /**
     * Implemented by the hosting activity; onAttach enforces this, and the fragment uses it for
     * submit, close and call-detail requests.
     */
    public interface OnCallFinishedInteractionListener {
        void onSubmitSurveryRequested(int serverstars, int qualitystars);

        void onSocketButtonPressed();

        void onSubmitSurveryClose();

        void showCallDetail(WsCallSummaryData_CallDetail callDetail);
    }


    public void onCallSummaryAvailable() {
        // Public entry point that reloads the summary through the same listener as the initial
        // load.
        initCallSummary();
    }

    private void sendRatingsIfChanged() {

        String callId = "";
        // "vri" calls are identified by the room sid of the last call, and all other types by its
        // task sid.
        if (mCallType.equals("vri")) {
            callId = DIUser.get().getRoomSidOfLastCallMade();
        } else {
            callId = DIUser.get().getTaskSidOfLastCallMade();
        }


        DIServiceInterface client = DIServiceGenerator.createService(DIServiceInterface.class);
        final Call<WsBasicResponse> call_post = client.doPostFeedbackFull(settingDataInHasMap(callId));

        // The reply is ignored; a failed request is cancelled and nothing is retried or shown to
        // the user.
        call_post.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
            }

            @Override
            public void onFailure(@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                call.cancel();
            }
        });
    }

    /**
     * Builds the feedback form fields. callid is always included, and the first matching branch
     * decides which other fields join it. A rating counts only when it is non-zero, and the note
     * counts only when it is non-empty and longer than one character before trimming. For example,
     * service 4.0, quality 0 and note "ok" reach the third branch, which adds serviceRating "4.0"
     * and rating_comment "ok". Ratings are sent as float strings.
     */
    private HashMap<String, String> settingDataInHasMap(String callId) {
        HashMap<String, String> dataArray = new HashMap<>();
        dataArray.put("callid", callId);
        if (rbService.getRating() != 0 && rbQuality.getRating() != 0 && (!tv_write_a_short_note.getText().toString().equals("")) && tv_write_a_short_note.getText().toString().length() > 1) {
            dataArray.put("serviceRating", "" + rbService.getRating());
            dataArray.put("callQualityRating", "" + rbQuality.getRating());
            dataArray.put("rating_comment", tv_write_a_short_note.getText().toString().trim());
        } else if (rbService.getRating() != 0 && rbQuality.getRating() != 0) {
            dataArray.put("serviceRating", "" + rbService.getRating());
            dataArray.put("callQualityRating", "" + rbQuality.getRating());
        } else if (rbService.getRating() != 0 && (!tv_write_a_short_note.getText().toString().equals("")) && tv_write_a_short_note.getText().toString().length() > 1) {
            dataArray.put("serviceRating", "" + rbService.getRating());
            dataArray.put("rating_comment", tv_write_a_short_note.getText().toString().trim());
        } else if (rbQuality.getRating() != 0 && (!tv_write_a_short_note.getText().toString().equals("")) && tv_write_a_short_note.getText().toString().length() > 1) {
            dataArray.put("callQualityRating", "" + rbQuality.getRating());
            dataArray.put("rating_comment", tv_write_a_short_note.getText().toString().trim());
        } else if (rbQuality.getRating() != 0) {
            dataArray.put("callQualityRating", "" + rbQuality.getRating());
        } else if (rbService.getRating() != 0) {
            dataArray.put("serviceRating", "" + rbService.getRating());
        } else {
            // Neither rating is set, so only the trimmed note is sent next to callid, whatever its
            // length.
            dataArray.put("rating_comment", tv_write_a_short_note.getText().toString().trim());
        }

        return dataArray;

    }


    private void populateRecyclerView() {
    }


    /**
     * Shows the summary card and submit button and hides the reload panel; it is the reverse of
     * showReloadMessageView.
     */
    private void hideReloadMessageView() {
        cardviewDetail.setVisibility(View.VISIBLE);
        buttonSubmit.setVisibility(View.VISIBLE);
        mActivityIndicator.setVisibility(View.GONE);
    }

    /**
     * The rotation animation is loaded again on each call and started on the logo. The submit
     * button is hidden so feedback cannot be sent while the summary loads.
     */
    protected void showActivityIndicato(FragmentActivity activity){
        // This stays null until initComponents has bound the views, so a call before that does
        // nothing.
        if (mActivityIndicatorL != null) {
            rotateAnimation= AnimationUtils.loadAnimation(activity,R.anim.rotate_image);
            mLogoRotate.startAnimation(rotateAnimation);
            mActivityIndicatorL.setVisibility(View.VISIBLE);
            buttonSubmit.setVisibility(View.GONE);
            TextView tv = (TextView) mActivityIndicatorL.findViewById(R.id.activityIndicatorMessage_l);
            tv.setText("" + getString(R.string.activity_loading_call_summary));
        }
    }
    @Override
    protected void hideActivityIndicator() {
        if (mActivityIndicatorL != null) {
            // The submit button comes back as the spinner goes away; if showReloadMessageView runs
            // next, it hides the button again.
            buttonSubmit.setVisibility(View.VISIBLE);
            mActivityIndicatorL.setVisibility(View.GONE);
        }
    }
    //NOTE: hide the summary card and submit button and show the reload view
    protected void showReloadMessageView() {
        cardviewDetail.setVisibility(View.GONE);
        buttonSubmit.setVisibility(View.GONE);
        mActivityIndicator.setVisibility(View.VISIBLE);
    }

    private void initCallSummary() {
        // Calls the non-backup load and hands it the call type, so the matching summary is
        // fetched.
        DIUser.get().requestLoadLastCallSummaryData(mLoadCallSummaryListener,mCallType);
    }

    public void updateSocketButton(Boolean socketOn) {
        // The label shows the action that is available: disconnect while the socket is on,
        // reconnect while it is off.
        mButtonSocket.setText(socketOn ? R.string.dev_socket_disconnect : R.string.dev_socket_reconnect);
    }

}
