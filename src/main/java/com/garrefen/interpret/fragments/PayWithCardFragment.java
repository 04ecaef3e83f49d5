/*
 * Shows the purchase amount and lets the user either type in a new card or confirm payment with a
 * saved one, depending on the payment option's function type. The factory method packs the amount
 * and option into the fragment's arguments, and onCreate reads them back. Android then calls
 * onAttach before onCreate and onCreateView, so the host listener is already set when
 * initComponents builds the toolbar and views. In ADD mode, live text and focus listeners recolor
 * field borders, and the pay button hands the field values to the host listener, but only once the
 * entry passes validation. Otherwise the card entry container is hidden.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.DIUtils;

/**
 * Shows the purchase amount and, when adding a new card, collects and validates the card
 * details before passing them to the listener for processing.
 */
public class PayWithCardFragment extends DIFragment {

    /**
     * Argument keys for the bundle built in newInstance and read in onCreate;
     * PayWithPaypalFragment uses the same key strings.
     */
    private static final String PARAM_PURCHASE_AMOUNT = "purchase_amount";
    private static final String PARAM_PURCHASE_METHOD = "payment_method";
    private static AppCompatActivity appCompatActivity;
    /**
     * Null until onCreate reads the arguments; initComponents formats it for display and the pay
     * request forwards it unchanged.
     */
    private Double mPurchaseAmount;
    private DIPaymentMethodOption mPaymentOption;
    /**
     * The host activity, cast in onAttach and cleared in onDetach; the toolbar and both purchase
     * callbacks go through it.
     */
    private OnAddCardInteractionListener mListener;
    // View elements
    private ConstraintLayout clExpirationDateCVV;
    /**
     * These card fields, mCardholderName and mSaveCardCheckbox are assigned only in the ADD branch
     * of initComponents, so they stay null when a saved method is used.
     */
    private CardEditText etCardNumber;
    private ExpirationDateEditText etExpirationDate;
    private CvvEditText etCvv;
    AppCompatEditText mCardholderName;
    CheckBox mSaveCardCheckbox;
    
    public PayWithCardFragment() {
        // Required empty public constructor
    }

    /**
     * Initialize and return a new PayWithCardFragment instance with the given payment option
     * and purchase amount as arguments.
     * @param parentActivity
     * @param paymentOption
     * @param purchaseAmount
     * @return A new instance of fragment PayWithCardFragment.
     */
    public static PayWithCardFragment newInstance(AppCompatActivity parentActivity,
                                                  DIPaymentMethodOption paymentOption, Double purchaseAmount) {

        appCompatActivity = parentActivity;
        PayWithCardFragment fragment = new PayWithCardFragment();
        Bundle args = new Bundle();
        // putDouble takes a primitive, so a null purchaseAmount is unboxed here and throws a
        // NullPointerException before the fragment is returned.
        args.putDouble(PARAM_PURCHASE_AMOUNT, purchaseAmount);
        args.putSerializable(PARAM_PURCHASE_METHOD, paymentOption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // With no arguments, both fields stay null and initComponents would fail when it reads
            // mPaymentOption.functionType.
            mPurchaseAmount = getArguments().getDouble(PARAM_PURCHASE_AMOUNT);
            mPaymentOption = (DIPaymentMethodOption) getArguments().getSerializable(PARAM_PURCHASE_METHOD);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_with_card, container, false);
        initComponents(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time surfaces a host that does not implement the interface before
        // initToolbar calls mListener.getToolbar().
        if (context instanceof OnAddCardInteractionListener) {
            mListener = (OnAddCardInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAddCardInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once detached; onAttach sets it again if the fragment is
        // reattached.
        mListener = null;
    }

    @Override
    protected void initComponents(View rootView) {
        // Register root view with parent class
        super.initComponents(rootView);

        // Set up toolbar
        initToolbar(rootView);

        // Show payment amount
        TextView tvPaymentAmount = rootView.findViewById(R.id.tvPaymentAmount);
        // Displays the amount passed to the helper with a precision argument of 2.
        tvPaymentAmount.setText(DIUtils.roundedCurrencyString(mPurchaseAmount, 2));

        // Dismiss keyboard when tapping on the payment amount container
        final LinearLayout llPurchaseAmountContainer = (LinearLayout) rootView.findViewById(R.id.llPurchaseAmountContainer);
        // The null check below is needed because mCardholderName is set only in ADD mode.
        // Returning false leaves the touch event unconsumed, so the container's normal touch
        // handling still runs.
        llPurchaseAmountContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clear edit text focus and hide keyboard
                if (mCardholderName != null) {
                    mCardholderName.clearFocus();
                }
                dismissKeyboard();
                // Don't consume the click
                return false;
            }
        });

        // Set up components based on caller's intent
        if (mPaymentOption.functionType == DIPaymentFunctionType.ADD) {

            // ***** ADDING DIPaymentMethod *****

            // Initialize data entry fields
            initDataEntryFields(rootView);

            // Save card checkbox
            mSaveCardCheckbox = (CheckBox) rootView.findViewById(R.id.cbSaveCardCheckbox);

            // Pay now button
            Button mPayButton = (Button) rootView.findViewById(R.id.buttonPayNow);
            // The keyboard is dismissed before validation, so it is already closed whatever the
            // outcome.
            mPayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissKeyboard();
                    validateDataEntryAndProceed();
                }
            });

        } else {

            // ***** USING EXISTING PAYMENT METHOD *****

            // Hide add card details container
            ConstraintLayout clAddCardDetailsContainer = rootView.findViewById(R.id.clAddCardDetailsContainer);
            // In this branch no pay button listener is registered here, and the data entry fields
            // are never initialized.
            clAddCardDetailsContainer.setVisibility(View.GONE);

        }
    }

    /**
     * Initialize toolbar settings
     *
     * @param rootView
     */
    private void initToolbar(View rootView) {

        // Get toolbar reference
        Toolbar toolbar = mListener.getToolbar();
        // getToolbar may return null, in which case the title, back icon and navigation handler
        // are all left unset.
        if (toolbar != null) {
            TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            // Saved and new card modes get different titles, matching the two branches in
            // initComponents.
            if (mPaymentOption.functionType == DIPaymentFunctionType.ADD) {
                // Set toolbar title for entering a new card
                tvToolbarTitle.setText(getString(R.string.title_credit_card));
            } else {
                // Set toolbar title for paying with a saved card
                tvToolbarTitle.setText(getString(R.string.title_using_saved_card));
            }

            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onToolbarBackButtonPressed();
                }
            });
        }
    }

    /**
     * Prepares data entry fields for input validation.
     */
    private void initDataEntryFields(View rootView) {

        // Prefill cardholder name with the app user's name
        mCardholderName = (AppCompatEditText) rootView.findViewById(R.id.etCardholder);
        mCardholderName.setText(DIUser.get().getName());

        // Card number
        etCardNumber = (CardEditText) rootView.findViewById(R.id.etCardNumber);
        etCardNumber.setMask(true); // Set to false to reveal card number
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field counts as neutral. For example, after deleting every digit,
                // s.length() is 0, so the border turns blue even though isValid() is false; any
                // partial number such as "4111" gives red.
                if (!etCardNumber.isValid() && s.length() > 0) {
                    etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus leaves an invalid field, so tabbing away from an empty or
                // partial number marks it red, even though the text watcher shows blue for empty.
                // Gaining focus never changes the border.
                if (!etCardNumber.isValid() && !hasFocus) {
                    etCardNumber.validate();
                    etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                }
            }
        });

        clExpirationDateCVV = (ConstraintLayout) rootView.findViewById(R.id.clExpirationDateCVV);
        // Expiration date
        etExpirationDate = (ExpirationDateEditText) rootView.findViewById(R.id.etExpirationDate);
        // Use a dialog for expiration date entry
        etExpirationDate.useDialogForExpirationDateEntry(getActivity(), true);
        // The expiration date and CVV watchers both paint the shared clExpirationDateCVV
        // container, so the last edited field decides its color. For example, typing a valid CVV
        // after an invalid date turns the container blue.
        etExpirationDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!etExpirationDate.isValid() && s.length() > 0) {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // CVV
        etCvv = (CvvEditText) rootView.findViewById(R.id.etCVV);
        etCvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the card number: an invalid, non-empty CVV gives red, and an empty
                // or valid one gives blue, applied to the container shared with the expiration
                // date.
                if (!etCvv.isValid() && s.length() > 0) {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Validates credit card data before submitting a request for processing after the pay now
     * button has been tapped.
     */
    private void validateDataEntryAndProceed() {
        // Month and year are read as strings from the expiration field. If validation fails,
        // nothing is sent to the listener from here.
        boolean areValidPaymentDetails = isValidPaymentInfo(
                mCardholderName.getText().toString(),
                etCardNumber.getText().toString(),
                etExpirationDate.getMonth(),
                etExpirationDate.getYear(),
                etCvv.getText().toString());

        // If valid payment details, share with parent and request processing
        if (areValidPaymentDetails) {
            // The fields are read a second time rather than reused from the validation call, so
            // they carry the values just checked. The checkbox supplies the save-card flag.
            mListener.onPurchaseWithNewCardRequested(
                    mPurchaseAmount,
                    mPaymentOption,
                    mCardholderName.getText().toString(),
                    etCardNumber.getText().toString(),
                    etExpirationDate.getMonth(),
                    etExpirationDate.getYear(),
                    etCvv.getText().toString(),
                    mSaveCardCheckbox.isChecked());
        }
    }

    /**
     * Implemented by the hosting activity.
     */
    public interface OnAddCardInteractionListener {

        void onToolbarBackButtonPressed();

        /**
         * Expiration month and year arrive as separate strings, ordered after the card number and
         * before the CVV.
         */
        void onPurchaseWithNewCardRequested(Double purchaseAmount, DIPaymentMethodOption paymentMethodOption, String cardholderName, String
                cardNumber, String expirationMonth, String expirationYear, String cvv, Boolean saveNewPaymentMethod);

        /**
         * Called during initToolbar; returning null is allowed and skips the toolbar setup.
         */
        Toolbar getToolbar();

    }
}
