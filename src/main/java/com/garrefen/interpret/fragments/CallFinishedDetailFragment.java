/*
 * Shows the details of one finished call, taken from a serialized call-detail object that
 * newInstance stores in the fragment's arguments and onCreate reads back. onCreateView inflates
 * the layout, calls the host activity's ParseCountryFlagListFromAssets, then runs initComponents.
 * initComponents formats the call's duration, amounts, language, time and reference into fields
 * and copies them into the views. It shows or hides the third-party rows according to the call's
 * third-party flag, and resolves both language flags through the same activity. The toolbar's back
 * button reports to the host activity, which onAttach requires to implement the listener
 * interface.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.http_client.WsCallHistoryData;
import com.garrefen.interpret.http_client.WsCallSummaryData_CallDetail;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.DIUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * {@link DIFragment} subclass.
 * Use the {@link CallFinishedDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@SuppressWarnings("unused")
public class CallFinishedDetailFragment extends DIFragment {
    /**
     * Set in onAttach and cleared in onDetach; the toolbar back button's click handler calls
     * through it.
     */
    private OnCallFinishedDetailInteractionListener mListener;
    ImageView back;
    /**
     * Bundle key shared by newInstance, which writes the call detail, and onCreate, which reads
     * it.
     */
    public static final String PARAM_CALL_DETAIL_Findhed = "call_detail_json_finshed";
    /**
     * Stays null when the fragment has no arguments, yet initComponents reads it without a null
     * check, so instances need arguments built by newInstance.
     */
    WsCallSummaryData_CallDetail mCallDetails;
    WsCallHistoryData callData;
    RelativeLayout header_container;
    TextView tvStartTimeTitle;
    TextView tvTitle;

    /**
     * These string fields are all filled in initComponents and then copied into the matching
     * TextViews in the same pass.
     */
    String Amount;
    String Hours;
    String Mints;
    String Second;
    String Language;
    String StartedTime;
    String childId;
    String ratePerMinute;
    String ratePerMinuteT;
    String TotalAmount;
    String callType;
    String mThirdPartyNumbers;
    String callDuration;
    /**
     * True only when the detail's thirdPartyCall text is exactly "true" or "1".
     */
    Boolean isThirdPartyCall;

    public CallFinishedDetailFragment() {
    }

    /**
     * The detail goes into the Bundle through putSerializable, so onCreate gets it back through
     * getSerializable under the same key.
     */
    public static CallFinishedDetailFragment newInstance(WsCallSummaryData_CallDetail mCallDetail) {
        CallFinishedDetailFragment fragment = new CallFinishedDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_CALL_DETAIL_Findhed, mCallDetail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCallDetails = (WsCallSummaryData_CallDetail) getArguments().getSerializable(PARAM_CALL_DETAIL_Findhed);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cast to DIActivity here and in initComponents, so a host of any other
        // type fails with a ClassCastException.
        View view = inflater.inflate(R.layout.fragment_call_history_detail, container, false);
        ((DIActivity) getActivity()).ParseCountryFlagListFromAssets();
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attach fail with a RuntimeException
        // naming the context.
        if (context instanceof OnCallFinishedDetailInteractionListener) {
            mListener = (OnCallFinishedDetailInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnCallFinishedDetailInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        initToolbar(view);
        // setStatusBarColor exists only from API 21, hence the version check; older devices keep
        // their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.diVoilet));
        }
        // The "00" pattern pads to at least two digits: 5 becomes "05", 12 stays "12" and 125
        // stays "125".
        NumberFormat f = new DecimalFormat("00");

        Amount = mCallDetails.getAmountChargedString();
        Hours = f.format(mCallDetails.getCallDurationHours());
        Mints = f.format(mCallDetails.getCallDurationMinutes());
        Second = f.format(mCallDetails.getCallDurationSeconds());
        Language = mCallDetails.language;
        // Time comes first, then a single space, then the date.
        StartedTime = mCallDetails.getCallTimeHHMMString() + " " + mCallDetails.getCallDateString();
        childId = mCallDetails.referenceNumber;
        ratePerMinute = mCallDetails.getRatePerMinuteString();
        TotalAmount = mCallDetails.getAmountChargedString();
        callType = mCallDetails.opi_type_c;
        // The comparison is case-sensitive, so "True" counts as false, and a null thirdPartyCall
        // throws a NullPointerException.
        if (mCallDetails.thirdPartyCall.equals("true") || mCallDetails.thirdPartyCall.equals("1")) {
            isThirdPartyCall = true;
        } else {
            isThirdPartyCall = false;
        }
        mThirdPartyNumbers = mCallDetails.thirdPartyNumber;
        // Locale.US keeps the digits ASCII whatever the device locale; 3 minutes 7 seconds gives
        // "3m 7s", with no padding, unlike the main duration.
        callDuration = String.format(Locale.US,"%dm %ds", mCallDetails.getThirdPartyCallDurationMinutes(), mCallDetails.getThirdPartyCallDurationSeconds());
        ratePerMinuteT = DIUtils.roundedCurrencyString(mCallDetails.getThirdPartyRatePerMinute(), 2);

        TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
        TextView tvHours = (TextView) view.findViewById(R.id.tvHours);
        TextView tvMintues = (TextView) view.findViewById(R.id.tvMintues);
        TextView tvSeconds = (TextView) view.findViewById(R.id.tvSeconds);
        TextView tvTargetLanguage = (TextView) view.findViewById(R.id.tvTargetLanguage);
        tvStartTimeTitle = (TextView) view.findViewById(R.id.tvStartTimeTitle);
        TextView tvStartedTime = (TextView) view.findViewById(R.id.tvStartedTime);
        TextView tvCallId = (TextView) view.findViewById(R.id.tvCallId);
        TextView tvTitleRate = (TextView) view.findViewById(R.id.tvTitleRate);
        TextView tvRatePerMinute = (TextView) view.findViewById(R.id.tvRatePerMinute);
        ImageView imCountryFlagSource = (ImageView) view.findViewById(R.id.imCountryFlagSource);
        ImageView imCountryFlagTarget = (ImageView) view.findViewById(R.id.imCountryFlagTarget);

        TextView tvThirdPartyCallDurationTitle = (TextView) view.findViewById(R.id.tvTitleThirdPartyCallDuration);
        TextView tvThirdPartyNumberTitle = (TextView) view.findViewById(R.id.tvTitleThirdPartyNumber);
        TextView tvThirdPartyRatePerMinuteTitle = (TextView) view.findViewById(R.id.tvTitleThirdPartyRatePerMinute);
        TextView tvThirdPartyNumber = (TextView) view.findViewById(R.id.tvThirdPartyNumber);
        TextView tvThirdPartyRatePerMinute = (TextView) view.findViewById(R.id.tvThirdPartyRatePerMinute);
        TextView tvThirdPartyCallDuration = (TextView) view.findViewById(R.id.tvThirdPartyCallDuration);
        TextView tvCallType = (TextView) view.findViewById(R.id.tvCallType);
        View vDividerAfterThirdParty = view.findViewById(R.id.vDividerAfterThirdParty);
        View vTotalAmount = view.findViewById(R.id.vDividerTotalAmount);
        TextView tvTotalAmount = (TextView) view.findViewById(R.id.tvTotalAmount);
        // The total uses the same getter as Amount, so both views show the same charged amount.
        tvTotalAmount.setText(TotalAmount);
        // The call type is matched ignoring case; any value other than "video", including an empty
        // string, is shown as audio, and a null type throws.
        if (callType.equalsIgnoreCase("video")) {
            // For video calls the third-party number row is titled as a link instead.
            tvThirdPartyNumberTitle.setText(getResources().getString(R.string.title_third_party_link));
            tvCallType.setText(getString(R.string.title_video));
            tvCallType.setBackground(getResources().getDrawable(R.drawable.di_yellow_border_light_green_solid));
        } else {
            tvCallType.setText(getString(R.string.title_audio));
            tvCallType.setBackground(getResources().getDrawable(R.drawable.di_voilet_circular_voilet_solid));
        }
        // The seven third-party views and the total-amount divider switch together; the divider is
        // shown only for third-party calls.
        if (isThirdPartyCall) {
            vTotalAmount.setVisibility(View.VISIBLE);
            tvThirdPartyNumberTitle.setVisibility(View.VISIBLE);
            tvThirdPartyRatePerMinuteTitle.setVisibility(View.VISIBLE);
            tvThirdPartyCallDurationTitle.setVisibility(View.VISIBLE);
            tvThirdPartyNumber.setVisibility(View.VISIBLE);
            tvThirdPartyRatePerMinute.setVisibility(View.VISIBLE);
            tvThirdPartyCallDuration.setVisibility(View.VISIBLE);
            vDividerAfterThirdParty.setVisibility(View.VISIBLE);

            mThirdPartyNumbers.split(",");
            // The whole stored string is shown as one text, commas included.
            tvThirdPartyNumber.setText(mThirdPartyNumbers);
            tvThirdPartyCallDuration.setText(callDuration);
            tvThirdPartyRatePerMinute.setText(ratePerMinuteT);

        } else {
            tvThirdPartyNumberTitle.setVisibility(View.GONE);
            tvThirdPartyRatePerMinuteTitle.setVisibility(View.GONE);
            tvThirdPartyCallDurationTitle.setVisibility(View.GONE);
            tvThirdPartyNumber.setVisibility(View.GONE);
            tvThirdPartyRatePerMinute.setVisibility(View.GONE);
            tvThirdPartyCallDuration.setVisibility(View.GONE);
            vDividerAfterThirdParty.setVisibility(View.GONE);
            vTotalAmount.setVisibility(View.GONE);
        }
        tvAmount.setText(Amount);
        tvHours.setText(Hours);
        tvMintues.setText(Mints);
        tvSeconds.setText(Second);
        tvTargetLanguage.setText(Language);
        tvStartTimeTitle.setText(getString(R.string.title_started));
        tvStartedTime.setText(StartedTime);
        // title_ref is a format string that takes the reference number as its argument.
        tvCallId.setText(getResources().getString(R.string.title_ref, childId));
        tvRatePerMinute.setText(ratePerMinute);
        // The source flag is always looked up by the localized English title. Any exception in the
        // lookup falls back to unknown_flag, including a missing drawable, where getIdentifier
        // returns 0 and getDrawable then throws Resources.NotFoundException.
        try {
            String sourceFlag = ((DIActivity) getActivity()).getCountryFlag(getString(R.string.title_english)).country_code;
            // The country code is lower-cased to match drawable names; a code "US" gives
            // "@drawable/us".
            String drawablePath = "@drawable/" + sourceFlag.toLowerCase();
            int imageResource = getResources().getIdentifier(drawablePath, null, getActivity().getPackageName());
            Drawable imageDrawable = getResources().getDrawable(imageResource);
            imCountryFlagSource.setImageDrawable(imageDrawable);
        } catch (Exception e) {
            imCountryFlagSource.setImageResource(R.drawable.unknown_flag);
        }
        try {
            // The target flag is looked up by the call's language name, with the same fallback as
            // the source flag.
            String targetFlag = ((DIActivity) getActivity()).getCountryFlag(Language).country_code;
            String drawablePath = "@drawable/" + targetFlag.toLowerCase();
            int imageResource = getResources().getIdentifier(drawablePath, null, getActivity().getPackageName());
            Drawable imageDrawable = getResources().getDrawable(imageResource);
            imCountryFlagTarget.setImageDrawable(imageDrawable);
        } catch (Exception e) {
            imCountryFlagTarget.setImageResource(R.drawable.unknown_flag);
        }

        view.findViewById(R.id.vVerticalDivider).setVisibility(View.GONE);
        // showing no internet warning if no data connection
        if (!DIReachability.get(getActivity()).networkConnected()) {
            showNoInternetWarning();
        } else {
            hideNoInternetWarning();
        }
    }

    /**
     * Shows the header, sets its title and wires the back arrow to the listener; initComponents
     * calls it after the parent setup.
     */
    private void initToolbar(View view) {
        header_container = (RelativeLayout) view.findViewById(R.id.header_container);
        header_container.setVisibility(View.VISIBLE);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        back = (ImageView) view.findViewById(R.id.back);
        tvTitle.setText(getString(R.string.title_call_details));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This forwards to the host activity attached in onAttach.
                mListener.onToolbarBackButtonPressed();
            }
        });
    }

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface OnCallFinishedDetailInteractionListener {
        void onToolbarBackButtonPressed();
    }
}
