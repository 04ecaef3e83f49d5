/*
 * Shows a list of call rates per language, taken from the signed-in user, under the host
 * activity's toolbar. In onCreateView the host is first asked to parse its country flag list from
 * assets. initComponents then sets up the toolbar and builds the list adapter. The host must
 * implement the nested listener, which supplies the toolbar and handles its back button. It must
 * also be a DIActivity for the cast in onCreateView to succeed.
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
import com.garrefen.interpret.adapters.CallChargesAdapter;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.inherited_classes.DIFragment;

public class CallChargesFragment extends DIFragment {

    private OnCallChargesInteractionListener mListener;

    public static CallChargesFragment newInstance() {
        return new CallChargesFragment();
    }

    public CallChargesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_charges, container, false);

        ((DIActivity) getActivity()).ParseCountryFlagListFromAssets();

        // Runs after the asset parse above, so the adapter is built only once that call has
        // returned.
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCallChargesInteractionListener) {
            mListener = (OnCallChargesInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCallChargesInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Init

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        initToolbar(view);
        // Without a context no adapter can be created, and the list is left empty.
        if(getContext() != null) {
            ListView lvRatesPerLanguage = (ListView) view.findViewById(R.id.lvCallRatesPerLanguageList);
            lvRatesPerLanguage.setAdapter(new CallChargesAdapter(getContext(), DIUser.get().getCallRates()));
        }
    }

    private void initToolbar(View view) {
        // The toolbar belongs to the host, not to this layout, so the title, back icon and click
        // handler set here replace whatever the previous screen put on it; it reads mListener, so
        // it must run after onAttach.
        final Toolbar toolbar = mListener.getToolbar();
        TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getString(R.string.title_call_charges));

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view1 -> mListener.onToolbarBackButtonPressed());
    }

    public interface OnCallChargesInteractionListener {
        Toolbar getToolbar();
        void onToolbarBackButtonPressed();
    }
}
