package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.Constants;

/**
 * A simple {@link DIFragment} subclass.
 * Use the {@link SettingsDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettingsDetailFragment extends DIFragment {
    /**
     * The host activity, set in onAttach and cleared in onDetach. The click handlers assume it is
     * non-null while the view exists.
     */
    private OnSettingsDetailInteractionListener mListener;

    public SettingsDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SettingsDetailFragment.
     */
    public static SettingsDetailFragment newInstance() {
        // No arguments are passed, because all displayed values come from Constants when the view
        // is built.
        SettingsDetailFragment fragment = new SettingsDetailFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_settings_detail_placeholder, container, false);
        initComponents(fragmentView);
        return fragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSettingsDetailInteractionListener) {
            mListener = (OnSettingsDetailInteractionListener) context;
        } else {
            // Attaching to a host that cannot handle the call and email taps fails immediately
            // rather than on the first tap.
            throw new RuntimeException(context.toString()
                    + " must implement OnSettingsDetailInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void initComponents(View fragmentView) {
        super.initComponents(fragmentView);

        TextView mTVPhoneNumber = (TextView) fragmentView.findViewById(R.id.tvPhoneNumber);
        // The displayed number comes from the display formatting helper; the actual dialing is
        // left to the host's onCallCustomerSupport.
        mTVPhoneNumber.setText(Constants.getCustomerSupportNumberToDisplay());
        mTVPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not start the call itself; the host decides how to reach
                // customer support.
                mListener.onCallCustomerSupport();
            }
        });

        TextView mTVEmail = (TextView) fragmentView.findViewById(R.id.tvEmailAddress);
        mTVEmail.setText(Constants.getCustomerSupportEmail());
        mTVEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEmailCustomerSupport();
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     */
    public interface OnSettingsDetailInteractionListener {
        /**
         * When the user taps on the phone number, this function is called
         *
         */
        void onCallCustomerSupport();

        /**
         * When the user taps on the email address, this function is called
         *
         */
        void onEmailCustomerSupport();
    }
}
