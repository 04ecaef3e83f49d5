/*
 * Shows the details of one past call, passed in as a JSON string, or a customer-support contact
 * placeholder when no JSON is given. newInstance puts both values into the fragment arguments, and
 * onCreate copies them into fields. onCreateView then picks a layout. For the detail layout it
 * loads the country flag list from the activity before initComponents parses the JSON with Gson
 * and fills every view. The host activity must implement OnCallHistoryDetailsInteractionListener,
 * which supplies the toolbar, back handling and tab-layout visibility. Single view mode decides
 * whether the toolbar is configured or hidden, whether the vertical divider shows, and whether the
 * no-internet warning can appear.
 */
package com.garrefen.interpret.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.http_client.WsCallHistoryData;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_classes.Constants;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Fragment class to show the details of an opi call.
 */
public class CallHistoryDetailFragment extends DIFragment {

    /**
     * Argument key for a boolean flag. When true, the toolbar gets a title and back button, the
     * vertical divider is hidden, and the offline warning may show. When false, the toolbar is
     * hidden.
     */
    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";
    /**
     * Argument key for the call record serialized as JSON in the WsCallHistoryData shape; a null
     * value selects the placeholder layout.
     */
    public static final String PARAM_CALL_DETAIL_JSON = "call_detail_json";

    /**
     * Host activity, set in onAttach and cleared in onDetach; initComponents and initToolbar call
     * it, so they run only while the fragment is attached.
     */
    private OnCallHistoryDetailsInteractionListener mListener;

    /**
     * Boxed value, assigned only when arguments are present.
     */
    private Boolean mSingleViewMode;
    private String mCallDetailJson;

    public CallHistoryDetailFragment() {
    }

    /**
     * Stores both values in the arguments bundle rather than in fields, so they are still there
     * when the system re-creates the fragment through the empty constructor.
     */
    public static CallHistoryDetailFragment newInstance(Boolean singleViewMode, String callDetailJson) {
        CallHistoryDetailFragment fragment = new CallHistoryDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SINGLE_VIEW_MODE, singleViewMode);
        args.putString(PARAM_CALL_DETAIL_JSON, callDetailJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, so onCreateView falls through to the
        // placeholder.
        if (getArguments() != null) {
            mSingleViewMode = getArguments().getBoolean(PARAM_SINGLE_VIEW_MODE);
            mCallDetailJson = getArguments().getString(PARAM_CALL_DETAIL_JSON);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The placeholder shows the support phone number and email, and each is tappable; the
        // displayed number and the dialled number come from separate Constants getters.
        if (mCallDetailJson == null) {
            view = inflater.inflate(R.layout.fragment_call_history_detail_placeholder, container, false);
            TextView tvPhone = view.findViewById(R.id.tvPhoneNumber);
            tvPhone.setText(Constants.getCustomerSupportNumberToDisplay());
            tvPhone.setOnClickListener(clicked -> placeCall(Constants.getCustomerSupportNumberToDial()));

            TextView tvEmail = view.findViewById(R.id.tvEmail);
            tvEmail.setText(Constants.getCustomerSupportEmail());
            tvEmail.setOnClickListener(clicked -> sendEmail(Constants.getCustomerSupportEmail()));
        } else {
            // The flag list is parsed before initComponents because its getCountryFlag lookups
            // depend on that list.
            view = inflater.inflate(R.layout.fragment_call_history_detail, container, false);
            ((DIActivity) getActivity()).ParseCountryFlagListFromAssets();
            initComponents(view);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context makes attaching fail with a
        // RuntimeException that names the context.
        if (context instanceof OnCallHistoryDetailsInteractionListener) {
            mListener = (OnCallHistoryDetailsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCallHistoryDetailsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Shows the tab layout again, reversing the hide done in initComponents, before the
        // reference is dropped.
        mListener.tabLayoutVisibity(true);
        mListener = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Switches the action bar's up indicator to the white back arrow; the cast assumes the
        // host is a MainNavigationActivity.
        super.onActivityCreated(savedInstanceState);
        ((MainNavigationActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);

    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        initToolbar(view);
        // Hides the host's tab layout while the details are on screen; onDetach restores it.
        mListener.tabLayoutVisibity(false);
        // setStatusBarColor exists only from Lollipop, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.diBlue1));
        }
        Gson gson = new Gson();
        // Gson maps the JSON onto WsCallHistoryData. The charge and rate are later rounded to two
        // decimals by DIUtils.roundedCurrencyString.
        WsCallHistoryData callDetails = gson.fromJson(mCallDetailJson, WsCallHistoryData.class);
        TextView tvAmount = view.findViewById(R.id.tvAmount);
        tvAmount.setText(DIUtils.roundedCurrencyString(callDetails.getCallCharge().doubleValue(), 2));
        // The pattern "00" pads each duration part to at least two digits: 5 becomes "05", while
        // 125 stays "125".
        NumberFormat formatter = new DecimalFormat("00");
        TextView tvHours = view.findViewById(R.id.tvHours);
        tvHours.setText(formatter.format(callDetails.getCallDurationHours()));
        TextView tvMinutes = view.findViewById(R.id.tvMintues);
        tvMinutes.setText(formatter.format(callDetails.getCallDurationMinutes()));
        TextView tvSeconds = view.findViewById(R.id.tvSeconds);
        tvSeconds.setText(formatter.format(callDetails.getCallDurationSeconds()));
        TextView tvLanguage = view.findViewById(R.id.tvTargetLanguage);
        tvLanguage.setText(callDetails.language);
        TextView tvStartedTime = view.findViewById(R.id.tvStartedTime);
        tvStartedTime.setText(callDetails.getCallTimeHHMMString() + "  " + callDetails.getCallDateString());
        TextView tvStartTimeTitle = view.findViewById(R.id.tvStartTimeTitle);
        tvStartTimeTitle.setText(getString(R.string.title_started));
        TextView tvCallId = view.findViewById(R.id.tvCallId);
        // Appending "" turns the call reference into a String argument for the title_ref format
        // resource.
        tvCallId.setText(getResources().getString(R.string.title_ref, callDetails.getCallReference() + ""));
        TextView tvTitleRate = view.findViewById(R.id.tvTitleRate);
        TextView tvRatePerMinute = view.findViewById(R.id.tvRatePerMinute);
        tvRatePerMinute.setText(DIUtils.roundedCurrencyString(callDetails.getRatePerMinute().doubleValue(), 2));
        ImageView imCountryFlagSource = view.findViewById(R.id.imCountryFlagSource);
        ImageView imCountryFlagTarget = view.findViewById(R.id.imCountryFlagTarget);
        // third party
        TextView tvTitleThirdPartyNumber = view.findViewById(R.id.tvTitleThirdPartyNumber);
        TextView tvTitleThirdPartyRatePerMinute = view.findViewById(R.id.tvTitleThirdPartyRatePerMinute);
        TextView tvTitleThirdPartyCallDuration = view.findViewById(R.id.tvTitleThirdPartyCallDuration);
        TextView tvThirdPartyNumber = view.findViewById(R.id.tvThirdPartyNumber);
        TextView tvThirdPartyRatePerMinute = view.findViewById(R.id.tvThirdPartyRatePerMinute);
        TextView tvThirdPartyCallDuration = view.findViewById(R.id.tvThirdPartyCallDuration);
        TextView tvCallType = view.findViewById(R.id.tvCallType);
        View vDividerAfterThirdParty = view.findViewById(R.id.vDividerAfterThirdParty);
        View vDividerTotalAmount = view.findViewById(R.id.vDividerTotalAmount);
        TextView tvTotalAmount = view.findViewById(R.id.tvTotalAmount);
        // The total uses the same call charge as tvAmount.
        tvTotalAmount.setText(DIUtils.roundedCurrencyString(callDetails.getCallCharge().doubleValue(), 2));

        // A missing opi_type is shown as audio. "audio" matches case-insensitively, so "AUDIO"
        // also counts. Any other value, for example "video", gets the video label, a highlighted
        // background, and the third-party link title.
        if(callDetails.opi_type !=null) {
            if (callDetails.opi_type.equalsIgnoreCase("audio")) {
                tvCallType.setText(getString(R.string.title_audio));
            } else {
                tvCallType.setText(getString(R.string.title_video));
                tvCallType.setBackground(getResources().getDrawable(R.drawable.di_yellow_border_light_green_solid));
            tvTitleThirdPartyNumber.setText(getResources().getString(R.string.title_third_party_link));

            }
        }else {
            tvCallType.setText(getString(R.string.title_audio));
        }

        // The third-party labels, values and both dividers are shown together or hidden together,
        // depending on isThirdPartyCall.
        if (callDetails.isThirdPartyCall()) {
            vDividerTotalAmount.setVisibility(View.VISIBLE);
            tvTitleThirdPartyNumber.setVisibility(View.VISIBLE);
            tvTitleThirdPartyRatePerMinute.setVisibility(View.VISIBLE);
            tvTitleThirdPartyCallDuration.setVisibility(View.VISIBLE);
            tvThirdPartyNumber.setVisibility(View.VISIBLE);
            tvThirdPartyRatePerMinute.setVisibility(View.VISIBLE);
            tvThirdPartyCallDuration.setVisibility(View.VISIBLE);
            vDividerAfterThirdParty.setVisibility(View.VISIBLE);

            String thirdPartyNumber = callDetails.thirdPartyNumber;
            thirdPartyNumber.split(",");
            tvThirdPartyNumber.setText(thirdPartyNumber);
            // Locale.US keeps the digits ASCII, and there is no padding here: 3 minutes 7 seconds
            // reads "3m 7s".
            tvThirdPartyCallDuration.setText(String.format(Locale.US, "%dm %ds", callDetails.getThirdPartyCallDurationMinutes(), callDetails.getThirdPartyCallDurationSeconds()));

            tvThirdPartyRatePerMinute.setText(DIUtils.roundedCurrencyString(callDetails.getThirdPartyRatePerMinute().doubleValue(), 2));
        } else {
            tvTitleThirdPartyNumber.setVisibility(View.GONE);
            tvTitleThirdPartyRatePerMinute.setVisibility(View.GONE);
            tvTitleThirdPartyCallDuration.setVisibility(View.GONE);
            tvThirdPartyNumber.setVisibility(View.GONE);
            tvThirdPartyRatePerMinute.setVisibility(View.GONE);
            tvThirdPartyCallDuration.setVisibility(View.GONE);
            vDividerAfterThirdParty.setVisibility(View.GONE);
            vDividerTotalAmount.setVisibility(View.GONE);
        }
        // The source flag is looked up by the English language title. Its country code is
        // lowercased and resolved as a drawable by name, so a code such as GB becomes
        // "@drawable/gb". Any exception, such as a null lookup or an identifier of 0 that
        // getDrawable rejects, shows unknown_flag instead.
        try {
            String imageURI = "@drawable/" + ((DIActivity)getActivity()).getCountryFlag(getString(R.string.title_english)).country_code.toLowerCase();
            int imageResource = getResources().getIdentifier(imageURI, null, getActivity().getPackageName());
            imCountryFlagSource.setImageDrawable(getResources().getDrawable(imageResource));
        } catch (Exception ex) {
            imCountryFlagSource.setImageResource(R.drawable.unknown_flag);
            // Placed fallback.
        }
        try {
            // The target flag comes from the call's language and uses the same name-based
            // resolution and fallback.
            String imageURI = "@drawable/" + ((DIActivity)getActivity()).getCountryFlag(callDetails.language).country_code.toLowerCase();
            int imageResource = getResources().getIdentifier(imageURI, null, getActivity().getPackageName());
            imCountryFlagTarget.setImageDrawable(getResources().getDrawable(imageResource));
        } catch (Exception ex) {
            imCountryFlagTarget.setImageResource(R.drawable.unknown_flag);
            // Placed fallback.
        }

        if (mSingleViewMode) {
            View vDivider = view.findViewById(R.id.vVerticalDivider);
            vDivider.setVisibility(View.GONE);
        }

        // The offline warning appears only in single view mode when there is no network; every
        // other case hides it.
        if (mSingleViewMode && !DIReachability.get(getActivity()).networkConnected())
            showNoInternetWarning();
        else
            hideNoInternetWarning();
    }

    /**
     * Configures the host-supplied toolbar, and does nothing when the host returns null.
     */
    private void initToolbar(View view) {
        Toolbar toolbar = mListener.getToolbar();
        if (toolbar != null) {
            if (mSingleViewMode) {
                TextView tvToolbarTitle = toolbar.findViewById(R.id.toolbar_title);
                tvToolbarTitle.setText(getString(R.string.title_call_details));
                toolbar.setNavigationIcon(R.drawable.ic_back);
                // The back tap is delegated to the host rather than handled here.
                toolbar.setNavigationOnClickListener(clicked -> mListener.onToolbarBackButtonPressed());
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Implemented by the host activity so the fragment can hand off back presses, reach the shared
     * toolbar and toggle the tab layout.
     */
    public interface OnCallHistoryDetailsInteractionListener {
        void onToolbarBackButtonPressed();
        Toolbar getToolbar();
        void tabLayoutVisibity(boolean visibility);
    }
}
