/*
 * Builds a detail screen for one call from a serialized call summary passed in through
 * newInstance. onCreate restores the summary from the arguments, and onCreateView inflates the
 * layout. initComponents then sets the toolbar and fills a list with label and value rows in a
 * fixed order. The order is client id, language, date, time, duration, rate, third-party details,
 * amount charged and, for some users, the remaining balance. The host activity must implement the
 * nested listener, which handles the toolbar back press.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.CallDetailsAdapter;
import com.garrefen.interpret.data_classes.DICallDetailsRow;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.http_client.WsCallSummaryData;
import com.garrefen.interpret.inherited_classes.DIFragment;

import java.util.ArrayList;

public class CallDetailsFragment extends DIFragment {
    /**
     * Key for the summary in the arguments bundle; the object is stored whole through
     * putSerializable, so WsCallSummaryData has to be Serializable.
     */
    private static final String PARAM_CALL_DETAILS = "call_details";

    // Interaction Listener
    private OnCallDetailsInteractionListener mListener;

    // Params
    private WsCallSummaryData mCallDetailData;

    public static CallDetailsFragment newInstance(WsCallSummaryData callDetailData) {
        CallDetailsFragment fragment = new CallDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_CALL_DETAILS, callDetailData);
        fragment.setArguments(args);
        return fragment;
    }

    public CallDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null if the fragment was not made through newInstance; createDataForListView
            // reads it without a check, so newInstance is the expected way to create this screen.
            mCallDetailData = (WsCallSummaryData) getArguments().getSerializable(PARAM_CALL_DETAILS);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_details, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once when the host lacks the callback interface, so the back handler
        // can rely on the listener while the fragment is attached.
        if (context instanceof OnCallDetailsInteractionListener) {
            mListener = (OnCallDetailsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCallDetailsInteractionListener");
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
        createDataForListView(view);
    }

    private void initToolbar(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar is looked up in this fragment's own layout; when it is absent, no title or
        // back handler is set.
        if(toolbar != null) {
            TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            tvToolbarTitle.setText(getString(R.string.title_call_details));
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onToolbarBackButtonPressed();
                }
            });
        }
    }

    private void createDataForListView(View view) {
        TextView tvReferenceNumber = (TextView) view.findViewById(R.id.tvReferenceNumberValue);
        // The reference number goes into its own TextView above the list rather than into the
        // rows.
        tvReferenceNumber.setText(mCallDetailData.callDetail.referenceNumber);

        // load row data
        ArrayList<DICallDetailsRow> callDetailRowList = new ArrayList<>();
        callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_di_client_id), DIUser.get().getClientId(), true));
        callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_language), mCallDetailData.callDetail.language, true));
        callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_date), mCallDetailData.callDetail.getDateString(), true));

        // Time string
        if(mCallDetailData.callDetail.getTimeString().contains("EST")) {
            callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_time) + " (EST)", mCallDetailData.callDetail.getTimeString(), true));
        } else {
            callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_time) + " (EDT)", mCallDetailData.callDetail.getTimeString(), true));
        }

        callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_call_duration), mCallDetailData.callDetail.getCallDurationString(), true));
        callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_rate_per_minute), mCallDetailData.callDetail.getRatePerMinuteString(), true));

        // third party call
        ArrayList<String> thirdPartyNumberList = mCallDetailData.callDetail.getThirdPartyNumbers();
        // With no third-party numbers, three rows holding a dash take the place of the number,
        // duration and rate, so the row order matches calls that had a third party.
        if(thirdPartyNumberList.size() == 0) {
            callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_third_party_number), "-", true));
            callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_third_party_call_duration), "-", true));
            callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_third_party_rate_per_minute), "-", true));
        } else {
            // Each number gets its own row, and only the first row carries the label. The last
            // argument is true only on the final number row: three numbers give false, false,
            // true, and a single number gives true.
            for (int index = 0; index < thirdPartyNumberList.size(); index++) {
                if(index == 0) {
                    callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_third_party_number), thirdPartyNumberList.get(index), thirdPartyNumberList.size() == 1));
                } else {
                    callDetailRowList.add(new DICallDetailsRow("", thirdPartyNumberList.get(index), thirdPartyNumberList.size() == index + 1));
                }
            }
            // The third-party duration and rate appear once, after all numbers, however many
            // numbers there are.
            callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_third_party_call_duration), mCallDetailData.callDetail.getThirdPartyCallDurationString(), true));
            callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_third_party_rate_per_minute), mCallDetailData.callDetail.getThirdPartyRatePerMinuteString(), true));
        }

        // The amount charged is added for every call, before the optional balance row.
        callDetailRowList.add(new DICallDetailsRow(getString(R.string.title_amount_charged), mCallDetailData.callDetail.getAmountChargedString(), true));

        // The remaining-balance row is added only when the user's type flag is false.
        if(DIUser.get().getType() == false) {
            callDetailRowList.add(new DICallDetailsRow(getString(R.string.prepaid_blc_remaining), mCallDetailData.getCreditsRemainingString(), true));
        }

        ListView listView = (ListView) view.findViewById(R.id.lvCallDetails);
        // The adapter receives the finished list, and rows appear in the order they were added
        // above.
        listView.setAdapter(new CallDetailsAdapter(getContext(), callDetailRowList));
    }

    public interface OnCallDetailsInteractionListener {
        void onToolbarBackButtonPressed();
    }
}
