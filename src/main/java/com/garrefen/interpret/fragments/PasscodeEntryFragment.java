/*
 * Lets the user type a four-character numeric passcode, either during first setup or when changing
 * it from a tab, and hands the typed text to the host through OnPasscodeEntryInteractionListener.
 * The caller name given to newInstance travels through the arguments Bundle into mCallingActivity.
 * Every later branch compares against that name: the layout choice, the toolbar styling, which
 * validator runs, the client ID display and the skip button. initComponents wires the submit
 * button, the show/hide eye icon and a TextWatcher, and each keystroke re-validates the text and
 * then dims or enables the submit button. The host must implement the listener interface, and
 * onActivityCreated also requires it to be a MainNavigationActivity.
 */
package com.garrefen.interpret.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;

/**
 * Fragment to set up or change the user Passcode
 */

public class PasscodeEntryFragment extends DIFragment {
    /**
     * Key under which newInstance stores the caller name in the arguments Bundle; onCreate reads
     * it back with the same key.
     */
    private static final String ARG_CALLING_ACTIVITY = "calling_activity";
    public static final String PARAM_CALLING_ACTIVITY = "calling_activity";

    /**
     * Caller name that selects between the "SetupActivity" behaviour and the tab behaviour; every
     * branch calls equals on it, so it must be set through newInstance before onCreateView runs.
     */
    private String mCallingActivity;
    /**
     * Host activity captured in onAttach and cleared in onDetach.
     */
    private OnPasscodeEntryInteractionListener mListener;
    Button mSubmitButton;
    private TextView tvValidationOldPasscode;

    // UI Elements
    private EditText etOldPasscode;
    private RelativeLayout rlOldPasscodeContainer;
    private RelativeLayout rlNewPasscodeContainer;
    private ImageView imOldPasscodeEye;
    private ImageView imNewPasscodeEye;
    private TextView tvTitle;
    private CardView cardView;


    public PasscodeEntryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this instead of the bare constructor, because the argument it stores is what onCreate
     * later copies into mCallingActivity.
     */
    public static PasscodeEntryFragment newInstance(String callingActivity) {
        PasscodeEntryFragment fragment = new PasscodeEntryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CALLING_ACTIVITY, callingActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The cast requires the host to be a MainNavigationActivity with a support action bar; the
        // up indicator is replaced with the menu drawable.
        super.onActivityCreated(savedInstanceState);
        ((MainNavigationActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCallingActivity = getArguments().getString(ARG_CALLING_ACTIVITY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = null;
        // Setup gets its own layout, which holds the client ID row and the skip button that
        // initComponents looks up only in setup mode; any other caller gets the tab layout.
        if(mCallingActivity.equals("SetupActivity")){
            view = inflater.inflate(R.layout.fragment_passcode_entry_setup, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_passcode_entry_tab, container, false);
        }
        initComponents(view);
        updateStatusBarColor();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means mListener is non-null when the click handlers wired later
        // first run.
        if (context instanceof OnPasscodeEntryInteractionListener) {
            mListener = (OnPasscodeEntryInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPasscodeEntryInteractionListener");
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

        // Only these three caller names restyle the host toolbar; any other caller leaves it as it
        // is.
        if(mCallingActivity.equals("TabPasscodeActivity") || mCallingActivity.equals("TabNavigationActivity") || mCallingActivity.equals("SetupActivity")){
            initToolbar(view);
        }

        mSubmitButton = (Button) view.findViewById(R.id.buttonSubmitPasscode);
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In setup the setup validator runs first and submits on success. If it fails,
                // control falls through to the tab validator, which accepts the same inputs, so
                // nothing is sent. Other callers run only the tab validator. The listener receives
                // the raw text, not a parsed number.
                if(mCallingActivity.equals("SetupActivity")){
                    if (isValidOldPasscodeforSetUp(etOldPasscode.getText().toString())) {
                        mListener.onSubmitPasscodeRequested(etOldPasscode.getText().toString());
                        return;
                    }
                }
                if (isValidOldPasscode(etOldPasscode.getText().toString())) {
                    mListener.onSubmitPasscodeRequested(etOldPasscode.getText().toString());
                }
            }
        });

        // init UI elements
        rlOldPasscodeContainer = view.findViewById(R.id.rlOldPasscodeContainer);
        rlNewPasscodeContainer = view.findViewById(R.id.rlNewPasscodeContainer);
        imOldPasscodeEye = view.findViewById(R.id.imPasscodeEye);
        imNewPasscodeEye = view.findViewById(R.id.imNewPasscodeEye);
        etOldPasscode = view.findViewById(R.id.etOldPasscode);
        // Validation label that the two validators show or hide as a side effect of checking the
        // text.
        tvValidationOldPasscode = view.findViewById(R.id.tv_validation_old_passcode);
        cardView = view.findViewById(R.id.cardView);
        // Setup mode hides the new-passcode row, shows the user's client ID and starts with the
        // submit button dimmed and unclickable.
        if(mCallingActivity.equals("SetupActivity")){
            RelativeLayout rlNewPasscodeContainer = (RelativeLayout)view.findViewById(R.id.rl_new_password_container);
            rlNewPasscodeContainer.setVisibility(View.GONE);
            rlNewPasscodeContainer = (RelativeLayout)view.findViewById(R.id.rl_new_password_container);
            rlNewPasscodeContainer.setVisibility(View.GONE);
            LinearLayout clientIdLayout = (LinearLayout) view.findViewById(R.id.llClientIdContainer);
            clientIdLayout.setVisibility(View.VISIBLE);
            TextView tvClientId = (TextView) view.findViewById(R.id.tv_client_id);
            tvClientId.setText(DIUser.get().getClientId());

            mSubmitButton.setAlpha(0.3f);
            mSubmitButton.setClickable(false);
        }

        // A null transformation means the text is shown in clear, so a click masks it and shows
        // the open-eye icon; otherwise the mask is removed and the closed-eye icon is shown.
        imOldPasscodeEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (etOldPasscode.getTransformationMethod() == null) {
                        etOldPasscode.setTransformationMethod(new PasswordTransformationMethod());
                        imOldPasscodeEye.setImageResource(R.drawable.ic_eye);
                    } else {
                        etOldPasscode.setTransformationMethod(null);
                        imOldPasscodeEye.setImageResource(R.drawable.ic_eye_closed);
                    }
                    // Puts the cursor back at the end of the text after the transformation
                    // changes.
                    etOldPasscode.setSelection(etOldPasscode.length());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        etOldPasscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Setup sets the button state inline, using 0.3 alpha when invalid. Other
                    // callers validate first, which updates the label, and then let
                    // updateButtonState run its own check.
                    if(mCallingActivity.equals("SetupActivity")){
                        if (isValidOldPasscodeforSetUp(charSequence.toString())){
                            mSubmitButton.setAlpha(1.0f);
                            mSubmitButton.setClickable(true);
                        }else{
                            mSubmitButton.setAlpha(0.3f);
                            mSubmitButton.setClickable(false);
                        }
                    }else{
                        isValidOldPasscode(charSequence.toString());
                        updateButtonState();
                    }
                    // Typing the fourth character closes the keyboard automatically; fewer or more
                    // characters leave it open.
                    if (charSequence.length() == 4) {
                        dismissKeyboard();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Sets the initial button state. In setup mode with an empty field, this replaces the 0.3
        // alpha set above with 0.5, which is the value updateButtonState uses for invalid setup
        // input.
        updateButtonState();

        // The skip button is looked up only in setup mode, and its click lets the host continue
        // without a passcode via showSetupCredit.
        if(mCallingActivity.equals("SetupActivity")){
            Button skipButton = (Button) view.findViewById(R.id.buttonSkipContinue);
            skipButton.setOnClickListener(view1 -> mListener.showSetupCredit());
        }

        // This code allow user to clear focus and hide the keyboard if press anywhere
        // It's onTouch cause don't interfere with onClicks
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissKeyboard();
                // Returning false leaves the touch unconsumed, so child views still receive it.
                return false;
            }
        });
    }

    /**
     * The toolbar belongs to the host and may be null, in which case nothing is styled and no back
     * handling is attached.
     */
    private void initToolbar(View view) {
        Toolbar toolbar = mListener.getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));

            TextView title = ((TextView) toolbar.findViewById(R.id.toolbar_title));
            title.setTextColor(getResources().getColor(R.color.diBlack));
            title.setText(getString(R.string.title_change_passcode));

            // Setup removes the navigation icon and pads the title with leading spaces; other
            // callers get a back arrow.
            if(mCallingActivity.equals("SetupActivity")){
                toolbar.setNavigationIcon(null);
                title.setText("     "+getString(R.string.title_setup_passcode));
            }else{
                toolbar.setNavigationIcon(R.drawable.ic_back);
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back presses are forwarded to the host rather than handled here.
                    mListener.onToolbarBackButtonPressed();
                }
            });
        }
    }

    private Boolean isValidPasscode(String passcode){
        Boolean valid = false;

        Boolean isNumber = true;
        try {
            Integer.parseInt(passcode);
        } catch (NumberFormatException nfe)
        {
            isNumber = false;
        }

        if ((passcode.length() != 4) || !isNumber) {
            valid = false;
        }else{
            valid = true;
        }

        return valid;
    }
    //todo update to be compined with isValidOldPasscode
    private boolean isValidOldPasscodeforSetUp(String passcode){

        // Accepts only text of exactly four characters that Integer.parseInt accepts: "1234" is
        // valid, "12a4" fails parsing and "123" fails the length check. As a side effect it shows
        // the validation label for any non-empty length other than four and hides it for empty or
        // four-character input.
        boolean isValid = false;
        boolean isNumber = true, hasFourDigits = false;
        try {
            // Empty text is not parsed, so an empty field keeps isNumber true and is rejected only
            // by the length check.
            if(!passcode.isEmpty())
                Integer.parseInt(passcode);
        } catch (NumberFormatException nfe) {
            isNumber = false;
        }
        if(passcode.isEmpty()){
            tvValidationOldPasscode.setVisibility(View.GONE);
        }else if (passcode.length() == 4) {
            tvValidationOldPasscode.setVisibility(View.GONE);
            hasFourDigits = true;
        }else{
            tvValidationOldPasscode.setVisibility(View.VISIBLE);
        }
        if ((passcode.length() != 4) || !isNumber || !hasFourDigits) {
            isValid = false;
        }else{
            isValid = true;
        }
        return isValid;
    }
    /**
     * Same acceptance rule as the setup validator, but this one only ever hides the validation
     * label. With one to three characters, or more than four, the label keeps whatever visibility
     * it already had.
     */
    private boolean isValidOldPasscode(String passcode){

        boolean isValid = false;
        boolean isNumber = true, hasFourDigits = false;
        try {
            if(!passcode.isEmpty())
                Integer.parseInt(passcode);
        } catch (NumberFormatException nfe) {
            isNumber = false;
        }
        if(passcode.isEmpty()){
            tvValidationOldPasscode.setVisibility(View.GONE);
        }else if (passcode.length() == 4) {
            tvValidationOldPasscode.setVisibility(View.GONE);
            hasFourDigits = true;
        }
        if ((passcode.length() != 4) || !isNumber || !hasFourDigits) {
            isValid = false;
        }else{
            isValid = true;
        }
        return isValid;
    }

    /**
     * Recomputes validity from the field's current text. Valid input makes the button fully opaque
     * and clickable. Invalid input gives 0.5 alpha in setup and 0.3 otherwise. On valid input it
     * first clears focus from the activity's focused view, or from a new View when nothing has
     * focus.
     */
    private void updateButtonState(){
        if(mCallingActivity.equals("SetupActivity")){
            if (isValidOldPasscodeforSetUp(etOldPasscode.getText().toString())) {
                Activity activity = getActivity();
                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = activity.getCurrentFocus();
                    if (view == null) view = new View(activity);
                    view.findFocus();
                    view.clearFocus();
                }
                mSubmitButton.setAlpha(1.0f);
                mSubmitButton.setClickable(true);
            }else{
                mSubmitButton.setAlpha(0.5f);
                mSubmitButton.setClickable(false);
            }
        }else{
            if (isValidOldPasscode(etOldPasscode.getText().toString())) {
                Activity activity = getActivity();
                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = activity.getCurrentFocus();
                    if (view == null) view = new View(activity);
                    view.findFocus();
                    view.clearFocus();
                }
                mSubmitButton.setAlpha(1.0f);
                mSubmitButton.setClickable(true);
            }else{
                mSubmitButton.setAlpha(0.3f);
                mSubmitButton.setClickable(false);
            }
        }

    }

    // Listeners
    View.OnFocusChangeListener mOnDigitFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if(hasFocus) {
                AppCompatEditText rtv = (AppCompatEditText) view;
                rtv.setText("");
                rtv.setHint("");
            }
            updateButtonState();
        }
    };

    TextView.OnEditorActionListener mOnDigitEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                v.clearFocus();
                dismissKeyboard();
                updateButtonState();
                return true;
            }
            return false;
        }
    };


    /**
     * Callbacks the host activity implements: supplying the toolbar, handling back, receiving the
     * submitted passcode text, and continuing setup without a passcode.
     */
    public interface OnPasscodeEntryInteractionListener {
        Toolbar getToolbar();
        void onToolbarBackButtonPressed();
        void onSubmitPasscodeRequested(String passcode);
        void showSetupCredit();

    }
}
