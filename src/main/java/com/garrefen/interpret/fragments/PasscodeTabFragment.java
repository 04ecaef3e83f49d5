/*
 * Shows the user's passcode as four single-character boxes, either masked with asterisks or
 * revealed, alongside the six-character client ID, with both values read from DIUser.get(). The
 * show/hide button flips mPasscodeVisible and redraws the digits. The change button forwards to
 * the host through OnTabPasscodeInteractionListener, which the host activity must implement.
 * refreshUserInfo re-reads the user data and redraws with the current visibility, so the host can
 * call it after either value changes.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.DIUtils;

/**
 * Fragment showing the user Passcode in Passcode Tab
 */

public class PasscodeTabFragment extends DIFragment {

    private OnTabPasscodeInteractionListener mListener;
    /**
     * Starts false, so the passcode first appears masked; the flag keeps its value across
     * refreshUserInfo calls for as long as this fragment instance lives.
     */
    private Boolean mPasscodeVisible = false;

    private TextView mPasscodeDigit1;
    private TextView mPasscodeDigit2;
    private TextView mPasscodeDigit3;
    private TextView mPasscodeDigit4;

    private Button mButtonShowHidePasscode;
    /**
     * Kept so setUserRelatedContent can look up the client ID views outside initComponents.
     */
    private View mRootView;

    public PasscodeTabFragment() {
        // Required empty public constructor
    }

    public static PasscodeTabFragment newInstance() {
        PasscodeTabFragment fragment = new PasscodeTabFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (DIUtils.isShortScreen()) {
            // Short screens get a separate layout; both layouts must contain the view IDs looked
            // up in initComponents.
            mRootView = inflater.inflate(R.layout.fragment_passcode_tab_short, container, false);
        } else {
            mRootView = inflater.inflate(R.layout.fragment_passcode_tab, container, false);
        }
        initComponents(mRootView);
        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTabPasscodeInteractionListener) {
            mListener = (OnTabPasscodeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTabPasscodeInteractionListener");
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

        mPasscodeDigit1 = (TextView)view.findViewById(R.id.tvPasscodeDigit1);
        mPasscodeDigit2 = (TextView)view.findViewById(R.id.tvPasscodeDigit2);
        mPasscodeDigit3 = (TextView)view.findViewById(R.id.tvPasscodeDigit3);
        mPasscodeDigit4 = (TextView)view.findViewById(R.id.tvPasscodeDigit4);

        mButtonShowHidePasscode = (Button)view.findViewById(R.id.buttonShowHidePasscode);
        mButtonShowHidePasscode.setOnClickListener(clickedView -> {
            // Each click flips the flag; for example, false becomes true, and the real digits plus
            // the hide label appear.
            mPasscodeVisible = !mPasscodeVisible;
            showHidePasscode(mPasscodeVisible);
        });

        Button changeButton = (Button)view.findViewById(R.id.buttonChangePasscode);
        changeButton.setOnClickListener(clickedView -> mListener.onChangePasscodeRequested());
        // Fills the boxes right after the views are bound, since the layout alone holds no user
        // data.
        setUserRelatedContent();



    }

    private void setUserRelatedContent() {

        // display the Passcode, masked or visible
        showHidePasscode(mPasscodeVisible);

        // The client ID must have at least six characters, because each box takes one character by
        // index and subSequence throws past the end; characters beyond the sixth are not shown.
        if (mRootView != null) {
            // display the ClientId digit by digit
            String clientId = DIUser.get().getClientId();
            ((TextView) mRootView.findViewById(R.id.tvClientIdDigit1)).setText(clientId.subSequence(0, 1));
            ((TextView) mRootView.findViewById(R.id.tvClientIdDigit2)).setText(clientId.subSequence(1, 2));
            ((TextView) mRootView.findViewById(R.id.tvClientIdDigit3)).setText(clientId.subSequence(2, 3));
            ((TextView) mRootView.findViewById(R.id.tvClientIdDigit4)).setText(clientId.subSequence(3, 4));
            ((TextView) mRootView.findViewById(R.id.tvClientIdDigit5)).setText(clientId.subSequence(4, 5));
            ((TextView) mRootView.findViewById(R.id.tvClientIdDigit6)).setText(clientId.subSequence(5, 6));
        }
    }

    private void showHidePasscode(Boolean show) {
        // When revealing, the stored passcode must have at least four characters for the four
        // subSequence calls, and only the first four are shown.
        if (show) {
            // display the Passcode digit by digit
            String passcode = DIUser.get().getPasscode();
            mPasscodeDigit1.setText(passcode.subSequence(0, 1));
            mPasscodeDigit2.setText(passcode.subSequence(1, 2));
            mPasscodeDigit3.setText(passcode.subSequence(2, 3));
            mPasscodeDigit4.setText(passcode.subSequence(3, 4));
            mButtonShowHidePasscode.setText(R.string.title_hide_passcode);
        }
        else {
            // Masking writes one fixed asterisk per box, so the masked view never depends on the
            // passcode's length.
            mPasscodeDigit1.setText("*");
            mPasscodeDigit2.setText("*");
            mPasscodeDigit3.setText("*");
            mPasscodeDigit4.setText("*");
            mButtonShowHidePasscode.setText(R.string.title_show_passcode);
        }
    }

    /**
     * Entry point for the host to redraw after user data changes; the current masked or visible
     * state is kept.
     */
    public void refreshUserInfo() {
        setUserRelatedContent();
    }

    public interface OnTabPasscodeInteractionListener {
        void onChangePasscodeRequested();
    }
}
