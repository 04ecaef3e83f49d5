/*
 * Shows the privacy policy or the terms of service, read as HTML from the app's assets, with a
 * toolbar that appears only in single-view mode. onCreate reads both settings from the arguments.
 * onCreateView builds the views and then updates the status bar colour. In single-view mode the
 * toolbar is styled, given a title and icon by info type, and its navigation button reports to the
 * host. In the other mode the toolbar is hidden and the vertical divider stays.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIFragment;

import java.io.IOException;
import java.io.InputStream;

public class PrivacyTermsFragment extends DIFragment {
    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";
    public static final String PARAM_INFORMATION_TYPE = "information_type";

    /**
     * Values for PARAM_INFORMATION_TYPE. Every value other than the privacy-policy one loads the
     * terms.
     */
    public static final String INFO_TYPE_PRIVACY_POLICY = "privacy_policy";
    public static final String INFO_TYPE_TERMS_OF_SERVICE = "terms_of_service";

    /**
     * Read from the arguments in onCreate, and stays null without them.
     */
    private Boolean mSingleViewMode;
    private String mInfoType;

    private OnPrivacyTermsInteractionListener mListener;

    public PrivacyTermsFragment() {
        // Required empty public constructor
    }

    public static PrivacyTermsFragment newInstance(Boolean single_view_mode, String infoType) {
        PrivacyTermsFragment fragment = new PrivacyTermsFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SINGLE_VIEW_MODE, single_view_mode);
        args.putString(PARAM_INFORMATION_TYPE, infoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean gives false when the key is absent.
            mSingleViewMode = getArguments().getBoolean(PARAM_SINGLE_VIEW_MODE);
            mInfoType = getArguments().getString(PARAM_INFORMATION_TYPE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_terms, container, false);
        initComponents(view);
        updateStatusBarColor();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPrivacyTermsInteractionListener) {
            mListener = (OnPrivacyTermsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPrivacyTermsInteractionListener");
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

        final TextView informationView = view.findViewById(R.id.tvMainContent);
        informationView.setClickable(true);
        // Html.fromHtml turns the asset markup into styled text. If reading the asset failed, the
        // view shows an empty string.
        informationView.setText(Html.fromHtml(getInfoString()));
        informationView.setMovementMethod(new ScrollingMovementMethod());
        // LinkMovementMethod extends ScrollingMovementMethod, so the view both scrolls and follows
        // tapped links.
        informationView.setMovementMethod(LinkMovementMethod.getInstance());

        // The divider is hidden only in single-view mode.
        if (mSingleViewMode)
            view.findViewById(R.id.vVerticalDivider).setVisibility(View.GONE);
    }

    private void initToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (mSingleViewMode) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
                final TextView titleView = toolbar.findViewById(R.id.toolbar_title);
                titleView.setTextColor(getResources().getColor(R.color.diBlack));
                // The privacy policy gets a back arrow and the terms get a menu icon, yet both
                // call onToolbarBackButtonPressed.
                if (mInfoType.equals(INFO_TYPE_PRIVACY_POLICY)) {
                    toolbar.setNavigationIcon(R.drawable.ic_back);
                    titleView.setText(this.getString(R.string.title_privacy_policy));
                }
                else
                {
                    toolbar.setNavigationIcon(R.drawable.ic_menu);
                    titleView.setText(this.getString(R.string.title_terms_of_use));
                }

                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onToolbarBackButtonPressed();
                    }
                });
            }
            else {
                // Outside single-view mode the toolbar is hidden and no navigation handler is set.
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    private String getInfoString() {
        // Load an HTML file from the asset folder
        String bodyString = "";

        AssetManager assetManager = getActivity().getAssets();

        // Chooses the asset file name by info type.
        String fileName = mInfoType.equals(INFO_TYPE_PRIVACY_POLICY) ? "PrivacyPolicy.html" : "TermsOfService.html";

        try {
            InputStream is = assetManager.open(fileName);
            // The buffer is sized by available() and filled by a single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            bodyString = new String(buffer);
        }
        catch (IOException e) {
            // On an IOException the trace is printed and the empty bodyString is returned.
            e.printStackTrace();
        }

        return bodyString;
    }

    public interface OnPrivacyTermsInteractionListener {
        void onToolbarBackButtonPressed();
    }
}
