/*
 * Runs a screen for a five-box verification code, where each box takes one character and filling a
 * box moves focus to the next, while filling the last box hides the keyboard. Every focus change
 * empties the box being entered and re-checks the whole code. Only when the five joined characters
 * parse as an integer do all boxes switch to the primary background and the verify button become
 * fully opaque and clickable. Pressing verify opens a dialog whose close button dismisses it and
 * starts the NewResetPassword activity.
 */
package com.garrefen.interpret.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.unusedActivity.NewResetPassword;

public class VerifyCodeFragment extends DIFragment {

    /**
     * The five boxes, left to right; this order sets both where focus moves next and the order in
     * which createCode joins their text.
     */
    private EditText etCodeDigit1;
    private EditText etCodeDigit2;
    private EditText etCodeDigit3;
    private EditText etCodeDigit4;
    private EditText etCodeDigit5;
    private Button btnLoginVerify;

    /**
     * Creates the fragment without an arguments bundle, so nothing is passed in from the caller.
     */
    public static VerifyCodeFragment newInstance() {
        VerifyCodeFragment fragment = new VerifyCodeFragment();
        return fragment;
    }

    public VerifyCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching to container, since the fragment manager adds the returned
        // view itself.
        View view = inflater.inflate(R.layout.activity_verification, container, false);
        initComponents(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);

        etCodeDigit1 = view.findViewById(R.id.etDigit1);
        etCodeDigit1.setOnFocusChangeListener(mOnDigitFocusChangeListener);
        // The watcher can use etCodeDigit2 though it is assigned further down, because it fires
        // only on later user input, after this method has assigned all five boxes.
        etCodeDigit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a length of exactly one advances; a deletion that leaves the box empty
                // keeps focus here.
                if (s.length() == 1) {
                    etCodeDigit1.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
                    // Moving focus runs mOnDigitFocusChangeListener on both boxes, which empties
                    // the next box and then resets every background through updateCodeFields,
                    // overriding the background set just above.
                    etCodeDigit2.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) {}
        });

        etCodeDigit2 = view.findViewById(R.id.etDigit2);
        etCodeDigit2.setOnFocusChangeListener(mOnDigitFocusChangeListener);
        etCodeDigit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    etCodeDigit2.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
                    etCodeDigit3.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) {}
        });

        etCodeDigit3 = view.findViewById(R.id.etDigit3);
        etCodeDigit3.setOnFocusChangeListener(mOnDigitFocusChangeListener);
        etCodeDigit3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    etCodeDigit3.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
                    etCodeDigit4.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) { }
        });

        etCodeDigit4 = view.findViewById(R.id.etDigit4);
        etCodeDigit4.setOnFocusChangeListener(mOnDigitFocusChangeListener);
        etCodeDigit4.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 1) {
                    etCodeDigit4.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
                    etCodeDigit5.requestFocus();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) { }
        });

        etCodeDigit5 = view.findViewById(R.id.etDigit5);
        etCodeDigit5.setOnFocusChangeListener(mOnDigitFocusChangeListener);
        // Only the last box handles the keyboard's done action.
        etCodeDigit5.setOnEditorActionListener(mOnDigitEditorActionListener);
        etCodeDigit5.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the first four watchers, this one moves focus nowhere and hides the
                // keyboard instead.
                if (s.length() == 1) {
                    etCodeDigit5.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
                    dismissKeyboard();
                }
                // Runs on every change to the last box, including the clearing done by the focus
                // listener, so emptying it dims the button at once.
                updateButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void afterTextChanged(Editable s) { }
        });

        btnLoginVerify = view.findViewById(R.id.btn_login_verify);
        btnLoginVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on each press from getActivity(), so the fragment must
                // still be attached to an activity when the button is clicked.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_verified);
                // Replaces the dialog's default window background so only the dialog layout's own
                // drawing shows.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setTitle("Custom Dialog");
                TextView tvCongrulations =
                        dialog.findViewById(R.id.title_congraulations);
                TextView tvSubtitleCode =
                        dialog.findViewById(R.id.tv_title_code_successfully_verified);

                dialog.show();
                Button btnCodeVerifiedClose = dialog.findViewById(R.id.btn_close);

                btnCodeVerifiedClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        startActivity
                                (new Intent(getActivity(), NewResetPassword.class));
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * One listener shared by all five boxes; as a field initializer it already exists when
     * initComponents passes it to each box.
     */
    View.OnFocusChangeListener mOnDigitFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Clear the digit field when it gains focus
            if (hasFocus) {
                // The cast requires each box to be an AppCompatEditText at runtime; any other
                // EditText type would throw ClassCastException.
                AppCompatEditText editText = (AppCompatEditText) v;
                // Clearing fires the box's watcher with length zero, which does not advance focus.
                editText.setText("");
                editText.setHint("");
            }
            // Runs on losing focus as well as gaining it, so the button and backgrounds follow the
            // code after every move between boxes.
            updateButtonState();
            updateCodeFields();
        }
    };

    /**
     * All five boxes switch together: primary when the joined code is valid, secondary otherwise.
     */
    private void updateCodeFields() {
        if (isValidCode(createCode())) {
            etCodeDigit1.setBackgroundResource(R.drawable.di_rounded_bg_code_primary);
            etCodeDigit2.setBackgroundResource(R.drawable.di_rounded_bg_code_primary);
            etCodeDigit3.setBackgroundResource(R.drawable.di_rounded_bg_code_primary);
            etCodeDigit4.setBackgroundResource(R.drawable.di_rounded_bg_code_primary);
            etCodeDigit5.setBackgroundResource(R.drawable.di_rounded_bg_code_primary);
        } else {
            etCodeDigit1.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
            etCodeDigit2.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
            etCodeDigit3.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
            etCodeDigit4.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
            etCodeDigit5.setBackgroundResource(R.drawable.di_rounded_bg_code_secondary);
        }
    }

    /**
     * Returning true consumes the done action; any other action returns false and gets the default
     * handling.
     */
    TextView.OnEditorActionListener mOnDigitEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean result = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus fires the focus listener with hasFocus false, which re-checks the
                // code and the button.
                v.clearFocus();
                dismissKeyboard();
                result = true;
            }
            return result;
        }
    };

    /**
     * Valid means length five and readable by Integer.parseInt, e.g. "12345" passes, "12a45" makes
     * parseInt throw, and an empty or partly filled code fails the length test.
     */
    private Boolean isValidCode(String string) {
        Boolean valid = true;
        Boolean isNumeric = true;
        try {
            // The parsed value is discarded; the call only tests whether the text is numeric.
            Integer i = Integer.parseInt(string);
        } catch (NumberFormatException nfe) {
            isNumeric = false;
        }

        if (string.length() != 5 || !isNumeric) {
            valid = false;
        }
        return valid;
    }

    /**
     * Empty boxes add nothing, so boxes holding 1, 2, empty, 4, empty give "124", which fails the
     * length check.
     */
    private String createCode() {
        return  etCodeDigit1.getText().toString() +
                etCodeDigit2.getText().toString() +
                etCodeDigit3.getText().toString() +
                etCodeDigit4.getText().toString() +
                etCodeDigit5.getText().toString();
    }

    /**
     * An invalid code sets half opacity and unclickable; a valid one restores full opacity and
     * clicks.
     */
    private void updateButtonState() {
        if (isValidCode(createCode())) {
            btnLoginVerify.setAlpha(1.0f);
            btnLoginVerify.setClickable(true);
        } else {
            btnLoginVerify.setAlpha(0.5f);
            btnLoginVerify.setClickable(false);
        }
    }
}
