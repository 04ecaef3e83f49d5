/*
 * Lets the user choose between card and PayPal to pay a given amount, showing the rounded total.
 * newInstance stores the amount and payment option in arguments, onCreate reads them back, and
 * each tap handler passes both values to the host. The host must implement
 * OnAddPaymentTypeInteractionListener, which also provides the toolbar and back handling.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIPaymentMethodOption;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.DIUtils;

/**
 * Use the {@link AddPaymentTypeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddPaymentTypeFragment extends DIFragment {
    private static final String PARAM_PURCHASE_AMOUNT = "purchase_amount";
    private static final String PARAM_PURCHASE_METHOD = "payment_method";

    private static AppCompatActivity hostActivity;

    private OnAddPaymentTypeInteractionListener mListener;
    private Double mPurchaseAmount;
    private DIPaymentMethodOption mPaymentOption;

    public AddPaymentTypeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param purchaseAmount The amount being paid
     * @param paymentOption The way the payment is being paid
     *
     * @return A new instance of fragment AddPaymentTypeFragment.
     */
    public static AddPaymentTypeFragment newInstance(AppCompatActivity activity, DIPaymentMethodOption paymentOption, Double purchaseAmount) {
        hostActivity = activity;
        AddPaymentTypeFragment fragment = new AddPaymentTypeFragment();
        Bundle args = new Bundle();
        // putDouble unboxes purchaseAmount, so a null amount throws here.
        args.putDouble(PARAM_PURCHASE_AMOUNT, purchaseAmount);
        // The option travels as a Serializable and is cast back to DIPaymentMethodOption in
        // onCreate.
        args.putSerializable(PARAM_PURCHASE_METHOD, paymentOption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getDouble returns 0.0 if the key is absent.
            mPurchaseAmount         = getArguments().getDouble(PARAM_PURCHASE_AMOUNT);
            mPaymentOption          = (DIPaymentMethodOption)getArguments().getSerializable(PARAM_PURCHASE_METHOD);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_payment_types, container, false);
        initComponents(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host cannot take the payment choices and toolbar callbacks.
        if (context instanceof OnAddPaymentTypeInteractionListener) {
            mListener = (OnAddPaymentTypeInteractionListener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnAddPaymentTypeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    protected void initComponents(View view) {
        super.initComponents(view);
        // The total is rounded to two decimal places for display only; the handlers pass on the
        // unrounded amount.
        initToolbar(view);
        ((TextView)view.findViewById(R.id.tvTotalAmount)).setText(DIUtils.roundedCurrencyString(mPurchaseAmount, 2));

        ((RelativeLayout)view.findViewById(R.id.rlCreditCard)).setOnClickListener(v -> {
            // Both choices hand the same option and amount to the host, differing only in which
            // callback they call.
            mListener.onShowPayWithCard(mPaymentOption, mPurchaseAmount);
        });

        ((RelativeLayout)view.findViewById(R.id.rlPayPal)).setOnClickListener(v -> {
            mListener.onShowPayWithPaypal(mPaymentOption, mPurchaseAmount);
        });
    }

    /**
     * Unlike the FAQ screen, this toolbar is always shown, with the card type title and a back
     * arrow; a null toolbar skips setup.
     */
    private void initToolbar(View view) {
        Toolbar toolbar = mListener.getToolbar();
        if (toolbar != null) {
            TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
            tvTitle.setText(getString(R.string.title_card_type));

            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onToolbarBackButtonPressed();
                }
            });
        }
    }

    public interface OnAddPaymentTypeInteractionListener {
        Toolbar getToolbar();
        void onToolbarBackButtonPressed();
        void onShowPayWithCard(DIPaymentMethodOption paymentMethod, Double amount);
        void onShowPayWithPaypal(DIPaymentMethodOption paymentMethod, Double amount);
    }
}
