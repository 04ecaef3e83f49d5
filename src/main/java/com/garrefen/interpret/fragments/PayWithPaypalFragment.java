package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.data_types.DIPaymentFunctionType;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.DIUtils;

/**
 * Shows the purchase amount and, when adding a new PayPal account, a PayPal login button and a
 * checkbox for saving the account as a payment method.
 */
public class PayWithPaypalFragment extends DIFragment {

    /**
     * Same key strings as the card fragment; they must match between newInstance and onCreate
     * here.
     */
    private static final String PARAM_PURCHASE_AMOUNT = "purchase_amount";
    private static final String PARAM_PURCHASE_METHOD = "payment_method";
    private Double mPurchaseAmount;
    private DIPaymentMethodOption mPaymentOption;
    private OnAddPaypalInteractionListener mListener;
    private CheckBox mSaveAccountCheckbox;

    public PayWithPaypalFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * PayWithPaypalFragment with the given arguments.
     *
     * @param paymentMethodOption Payment method option.
     * @param purchaseAmount      Purchase amount.
     * @return A new instance of fragment PayWithPaypalFragment.
     */
    public static PayWithPaypalFragment newInstance(DIPaymentMethodOption paymentMethodOption,
                                                    Double purchaseAmount) {
        PayWithPaypalFragment fragment = new PayWithPaypalFragment();
        Bundle args = new Bundle();
        // Unboxing a null purchaseAmount throws a NullPointerException here.
        args.putDouble(PARAM_PURCHASE_AMOUNT, purchaseAmount);
        args.putSerializable(PARAM_PURCHASE_METHOD, paymentMethodOption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields 0.0 for the amount.
            mPurchaseAmount = getArguments().getDouble(PARAM_PURCHASE_AMOUNT);
            mPaymentOption = (DIPaymentMethodOption) getArguments().getSerializable(PARAM_PURCHASE_METHOD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pay_with_paypal, container, false);
        initComponents(rootView);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAddPaypalInteractionListener) {
            mListener = (OnAddPaypalInteractionListener) context;
        } else {
            // The host activity must implement the listener, or attach fails at once.
            throw new RuntimeException(context.toString()
                    + " must implement OnAddPaypalInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Any click handled after detach would throw on this null listener.
        mListener = null;
    }

    @Override
    protected void initComponents(View rootView) {
        // Register root views with parent class
        super.initComponents(rootView);

        // Set up toolbar
        initToolbar(rootView);
        
        // Show payment amount
        TextView tvPaymentAmount = rootView.findViewById(R.id.tvPaymentAmount);
        // Display-only rounding to two decimals; the exact amount goes to the listener.
        tvPaymentAmount.setText(DIUtils.roundedCurrencyString(mPurchaseAmount, 2));

        // Set up components based on caller's intent
        if (mPaymentOption.functionType == DIPaymentFunctionType.ADD) {
            // PayPal login button
            ImageButton ibPaypalLogin = rootView.findViewById(R.id.ibPaypalLogin);
            // The click reads mSaveAccountCheckbox, which is assigned just below; this works
            // because clicks only come after initComponents ends.
            ibPaypalLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onPurchaseWithNewPaypalRequested(mPurchaseAmount,
                            mPaymentOption,
                            mSaveAccountCheckbox.isChecked());
                }
            });

            // Save Paypal account as payment method option checkbox
            mSaveAccountCheckbox = (CheckBox) rootView.findViewById(R.id.cbSavePaypalCheckbox);
        } else {

            // Hide add paypal details container
            ConstraintLayout clAddPaypalDetailsContainer = rootView.findViewById(R.id.clAddPaypalDetailsContainer);
            // Without ADD no login button is wired, so this fragment only shows the amount.
            clAddPaypalDetailsContainer.setVisibility(View.GONE);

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
        // A null toolbar skips the title and back navigation.
        if (toolbar != null) {
            TextView tvToolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            // Set toolbar title
            tvToolbarTitle.setText(getString(R.string.title_paypal));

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
     * Implemented by the hosting activity.
     */
    public interface OnAddPaypalInteractionListener {

        void onToolbarBackButtonPressed();

        void onPurchaseWithNewPaypalRequested(Double purchaseAmount, DIPaymentMethodOption
                paymentOption, Boolean savePaymentMethod);

        Toolbar getToolbar();
    }
}
