/*
 * Shows a payment confirmation over a blurred background, with the user's credit balance, a
 * support number to call and a way back to the screen that started the payment. The caller's name
 * and the paid amount arrive as arguments. The name picks which button shows, its label, and
 * whether the amount-paid message replaces the plain thanks text. All view setup waits for the
 * first layout pass. Both buttons report to the host through the listener.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.Constants;
import com.jgabrielfreitas.core.BlurImageView;

public class PaymentSuccessFragment extends DIFragment {
    /**
     * Compared by exact string: "TabCreditsActivity", "CallActivity" and "VideoCallActivity" each
     * change the screen, and any other value gets the continue button.
     */
    public static final String PARAM_CALLING_ACTIVITY = "calling_activity";
    public static final String PARAM_AMOUNT = "recharge_amount";

    private String mCallingActivity;

    /**
     * getDouble gives 0.0 when the amount key is absent.
     */
    private Double Amount;
    private OnPaymentSuccessInteractionListener mListener;
    private View mRootView;
    private BlurImageView imgBgBlur;
    private ConstraintLayout clContainer;
    private TextView tvThanks,  tvCreditBalanceOne;
    private LinearLayout tvNewThanks;


    public PaymentSuccessFragment() {
        // Required empty public constructor
    }

    public static PaymentSuccessFragment newInstance(String callingActivity, Double amount) {
        PaymentSuccessFragment fragment = new PaymentSuccessFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_CALLING_ACTIVITY, callingActivity);
        args.putDouble(PARAM_AMOUNT, amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCallingActivity = getArguments().getString(PARAM_CALLING_ACTIVITY);
            Amount = getArguments().getDouble(PARAM_AMOUNT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_payment_success, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // The listener removes itself first, so initComponents runs once, after the views have
        // been measured and before saveScreenBlur reads the container.
        // removeOnGlobalLayoutListener exists from API 16, and older versions use the earlier
        // name.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          } else {
            mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

              initComponents(mRootView);
          }
        });

        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPaymentSuccessInteractionListener) {
            mListener = (OnPaymentSuccessInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPaymentSuccessInteractionListener");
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

        imgBgBlur = view.findViewById(R.id.imgBgBlur);
        clContainer = view.findViewById(R.id.cl_container);

        tvThanks = view.findViewById(R.id.tvThanks);
        tvNewThanks = view.findViewById(R.id.inCallDialogLl);
        tvCreditBalanceOne = view.findViewById(R.id.tvCreditBalanceOne);

        Button btnClose = view.findViewById(R.id.btnClose);

        saveScreenBlur(clContainer, imgBgBlur, 3);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close notifies the host, hides the blur image and restores the action bar hidden
                // in onCreateView.
                mListener.onPaymentSuccessContinueButtonPressed();
                imgBgBlur.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        });

        TextView tvPhoneNumber = view.findViewById(R.id.tvPhoneNumber);
        tvPhoneNumber.setText(Constants.getCustomerSupportNumberToDisplay());
        tvPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Place a call directly
                placeCall(Constants.getCustomerSupportNumberToDial());
            }
        });

        // Needs mRootView, which onCreateView set before this deferred setup ran.
        setUserRelatedContent();

        Button buttonGoBack = view.findViewById(R.id.buttonGoBackTo);

        // Coming from the credits tab shows only the close button. Other callers get the go-back
        // button instead, labelled "return to call" for voice or video calls and "continue"
        // otherwise.
        if (mCallingActivity.equals("TabCreditsActivity")) {
            buttonGoBack.setVisibility(View.GONE);
            btnClose.setVisibility(View.VISIBLE);
        }else
        {
            btnClose.setVisibility(View.GONE);
            buttonGoBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onPaymentSuccessContinueButtonPressed();
                }
            });
        if (mCallingActivity.equals("CallActivity")) {
            buttonGoBack.setText(getString(R.string.title_return_call));
        } else if (mCallingActivity.equals("VideoCallActivity")) {
            buttonGoBack.setText(getString(R.string.title_return_call));
        } else {
            buttonGoBack.setText(getString(R.string.title_continue));

        }
        }

    }

    private void setUserRelatedContent() {
        TextView creditBalance = mRootView.findViewById(R.id.tvCreditBalance);
        // Reads the balance string from the current user each time, so refreshUserInfo shows an
        // updated value.
        creditBalance.setText(DIUser.get().getBalanceString());

        if (mCallingActivity.equals("CallActivity")) {
            tvThanks.setVisibility(View.GONE);
            tvNewThanks.setVisibility(View.VISIBLE);
            // Double concatenation prints the raw value, so an amount of 25.0 shows as " $25.0".
            tvCreditBalanceOne.setText(" $" + Amount);
        } else if (mCallingActivity.equals("VideoCallActivity")) {
            tvThanks.setVisibility(View.GONE);
            tvNewThanks.setVisibility(View.VISIBLE);
            tvCreditBalanceOne.setText(" $" + Amount);
        }
    }

    /**
     * Relies on the views found in initComponents, so it must not run before the first layout pass
     * has finished.
     */
    public void refreshUserInfo() {
        setUserRelatedContent();
    }

    public interface OnPaymentSuccessInteractionListener {
        void onPaymentSuccessContinueButtonPressed();
    }
}
