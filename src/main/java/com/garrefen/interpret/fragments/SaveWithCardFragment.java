package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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

/**
 * This is the Fragment in which the user will enter their credit card information in order
 * to save it.
 */
public class SaveWithCardFragment extends DIFragment {
    // Mandatory constructor parameters
    private static final String PARAM_PURCHASE_METHOD = "payment_method";

    // Activity through which this fragment was invoked
    private static AppCompatActivity appCompatActivity;

    // Private member variables --------------------------------------------------------------------------------------

    // UI components related to payment-type
    private LinearLayout ditoolbar;

    private CardEditText etCardNumber;
    private CvvEditText etCvv;
    private ExpirationDateEditText etExpirationDate;

    private ConstraintLayout clExpirationDateCVV;

    private DIPaymentMethodOption mPaymentOption;               // Type of payment
    private Double mPurchaseAmount;                             // Amount of purchase, if applicable

    AppCompatEditText mCardholderName;

    // Listener object defined by the activity which hosts this fragment
    private OnAddCardInteractionListener mListener;

    // Constructor and factory methods -------------------------------------------------------------------------------

    public SaveWithCardFragment() {
    }

    /**
     * The option is stored as a Serializable argument so it survives fragment recreation; onCreate
     * reads it back into mPaymentOption, which initComponents and initToolbar dereference without
     * a null check.
     */
    public static SaveWithCardFragment newInstance(DIPaymentMethodOption paymentMethod) {
        SaveWithCardFragment fragment = new SaveWithCardFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_PURCHASE_METHOD, paymentMethod);
        fragment.setArguments(args);
        return fragment;
    }

    // Parent class overrides ----------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If no arguments were set, mPaymentOption stays null and initComponents will throw
            // when it reads functionType, so always create this fragment through newInstance.
            mPaymentOption = (DIPaymentMethodOption) getArguments().getSerializable(PARAM_PURCHASE_METHOD);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is shared with the pay-with-card screen, which is why initComponents hides
        // the amount, total and save-card views that only apply to a purchase.
        View fragmentView = inflater.inflate(R.layout.fragment_pay_with_card, container, false);

        initComponents(fragmentView);

        return fragmentView;
    }

    /**
     * onAttach runs before onCreateView, so mListener is already set when initToolbar calls
     * getToolbar; a host that does not implement the interface fails here rather than later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Cleared so the fragment does not hold the activity after detaching; callbacks that fire
        // after this point would hit a null listener.
        mListener = null;
    }

    @Override
    protected void initComponents(View fragmentView) {
        super.initComponents(fragmentView);

        initToolbar(fragmentView);

        // Hide the 0.00 textView and the Total textView
        ((LinearLayout) fragmentView.findViewById(R.id.llPurchaseAmountContainer)).setVisibility(View.GONE);
        ((LinearLayout) fragmentView.findViewById(R.id.total_ll)).setVisibility(View.GONE);

        // Hide the 'save for future purchases' checkbox
        CheckBox cb = (CheckBox) fragmentView.findViewById(R.id.cbSaveCardCheckbox);
        cb.setVisibility(View.GONE);

        // Only the ADD function type shows card entry fields and the save button; any other type
        // hides the whole data-entry container, leaving the card fields null.
        if (mPaymentOption.functionType == DIPaymentFunctionType.ADD) {
            initDataEntryFields(fragmentView);

            Button btnSaveCard = (Button) fragmentView.findViewById(R.id.buttonPayNow);
            // The button id is shared with the payment layout, so its label is replaced to read as
            // a save action instead.
            btnSaveCard.setText(""+getString(R.string.title_save_card));
            btnSaveCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is dismissed before validation so that any error shown by
                    // validation is not covered by it.
                    dismissKeyboard();
                    validateDataEntryAndProceed();
                }
            });
        } else {
            // Not adding a payment-method, hence no data-entry fields are needed
            ConstraintLayout clDataEntry = (ConstraintLayout) fragmentView.findViewById(R.id.clAddCardDetailsContainer);
            clDataEntry.setVisibility(View.GONE);
        }
    }

    /**
     * This method initializes the top toolbar and the UI components it contains
     *
     * @param parentView View of the main container of this screen, within which all other components are to be found
     */
    private void initToolbar(View parentView) {
        // A null toolbar from the host means it has none of its own, so the fragment shows and
        // configures the toolbar embedded in its layout instead.
        Toolbar toolbar_top = mListener.getToolbar();

        if (toolbar_top == null) {
            // Need to initialize the default toolbar

            ditoolbar = (LinearLayout) parentView.findViewById(R.id.ditoolbar);
            ditoolbar.setVisibility(View.VISIBLE);
            Toolbar toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);

            toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));

            TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setTextColor(getResources().getColor(R.color.diBlack));
            toolbarTitle.setText(getString(R.string.title_credit_card));

            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(view -> mListener.onToolbarBackButtonPressed());
        } else {
            TextView toolbarTitle = (TextView) toolbar_top.findViewById(R.id.toolbar_title);
            // The host toolbar title depends on the function type, while the embedded toolbar
            // always uses the credit card title.
            if (mPaymentOption.functionType == DIPaymentFunctionType.ADD) {
                toolbarTitle.setText(getString(R.string.title_credit_card));
            } else {
                toolbarTitle.setText(getString(R.string.title_using_saved_card));
            }

            toolbar_top.setNavigationIcon(R.drawable.ic_back);
            toolbar_top.setNavigationOnClickListener(view -> mListener.onToolbarBackButtonPressed());
        }
    }

    /**
     * Initializes the input fields for entering card holder information
     *
     * @param containerView View which contains all the other input components
     *                      on the screen
     */
    private void initDataEntryFields(View containerView) {
        // Pre-populate card holder name with the account holder's name.
        mCardholderName = (AppCompatEditText) containerView.findViewById(R.id.etCardholder);
        // The cardholder name is filled from the current user's name but stays editable, and the
        // edited text is what gets sent to the listener.
        mCardholderName.setText(DIUser.get().getName());

        etCardNumber = (CardEditText) containerView.findViewById(R.id.etCardNumber);
        // Masking hides most of the card number digits once entry is complete.
        etCardNumber.setMask(true);

        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is not flagged as an error, so clearing the number returns it to
                // the neutral blue border instead of red.
                if (!etCardNumber.isValid() && s.length() > 0) {
                    // Mark out-of-range number as being in error
                    etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field with an invalid number forces the library's own validation
                // display in addition to the red border, including when the field is empty.
                if (!etCardNumber.isValid() && !hasFocus) {
                    etCardNumber.validate();
                    etCardNumber.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                }
            }
        });

        clExpirationDateCVV = (ConstraintLayout) containerView.findViewById(R.id.clExpirationDateCVV);

        etExpirationDate = (ExpirationDateEditText) containerView.findViewById(R.id.etExpirationDate);
        // Expiration is picked through a dialog rather than typed, so the text watcher below fires
        // on each dialog selection.
        etExpirationDate.useDialogForExpirationDateEntry(getActivity(), true);
        etExpirationDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The CVV field's expected length depends on the card brand, so the card number's
                // type is copied to it on each date change.
                etCvv.setCardType(etCardNumber.getCardType());
                if (!etExpirationDate.isValid() && s.length() > 0) {
                    // Mark invalid date as being in error
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // etCvv is assigned after the expiration watcher is registered, which is fine because that
        // watcher only reads it when text changes, by which point this line has run.
        etCvv = (CvvEditText) containerView.findViewById(R.id.etCVV);

        etCvv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The date and CVV share one container border, so whichever field changed last
                // decides whether the container shows red or blue.
                if (!etCvv.isValid() && s.length() > 0) {
                    // Mark incomplete entries as being in error
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
                } else {
                    clExpirationDateCVV.setBackgroundResource(R.drawable.di_rounded_bg_white_blue_border);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * This method does all the validation to make sure that the information is valid and then it
     * asks the hosting activity to save this information.
     */
    private void validateDataEntryAndProceed() {
        String mCardholderNameString = mCardholderName.getText().toString();
        String mCardNumber = etCardNumber.getText().toString();
        // Month and year come from the expiration field's parsed values rather than its raw text,
        // so the listener receives them as separate strings.
        String mMonth = etExpirationDate.getMonth();
        String mYear = etExpirationDate.getYear();
        String mCvv = etCvv.getText().toString();

        // The listener is only called when all five values pass the validity check; otherwise
        // nothing is sent and the user stays on the screen.
        if (isValidPaymentInfo(mCardholderNameString, mCardNumber, mMonth, mYear, mCvv)) {
            // Begin the process of saving the credit card information
            mListener.onSaveCardRequested(mCardholderNameString, mCardNumber, mMonth, mYear,
                    mCvv, etCardNumber.getCardType().toString());
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment
     * to be communicated to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     */
    public interface OnAddCardInteractionListener {
        /**
         * Returns a reference to the toolbar object
         *
         * @return Toolbar object contained within the controlling activity
         */
        Toolbar getToolbar();

        /**
         * After receiving the information, the fragment asks the activity to begin the process
         * of saving the credit card information
         *
         * @param cardHolderName This is the card holder name supplied by the user and validated
         *                       by this fragment
         * @param cardNumber String of numbers representing the card number supplied by the user and
         *                   validated by this fragment
         * @param cardExpirationMonth The month part of credit card's expiration date
         * @param cardExpirationYear The year part of credit card's expiration date
         * @param cvv String representing the security code supplied by the user
         * @param cardType The brand of the credit card, such as VISA, MASTERCARD, etc.
         */
        void onSaveCardRequested(String cardHolderName, String cardNumber, String cardExpirationMonth,
                                 String cardExpirationYear, String cvv, String cardType);

        /**
         * User has pressed on the toolbar's back button - the fragment is to be dismissed
         */
        public void onToolbarBackButtonPressed();
    }
}
