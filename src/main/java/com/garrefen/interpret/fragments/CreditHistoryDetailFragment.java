/*
 * Shows the details of one call-credit transaction, or a support-contact placeholder when no
 * transaction data is given. newInstance stores a view-mode flag and the transaction JSON in the
 * fragment arguments, and onCreate reads them back. When JSON is present, onCreateView inflates
 * the detail layout, and initComponents parses the JSON and looks up the blur and container views.
 * After the first layout pass, a bottom sheet opens over a blurred snapshot of that container.
 * Dismissing the sheet restores the action bar, hides the blur and calls the host activity's back
 * callback, so the host must implement the listener interface, which onAttach enforces.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.http_client.WsCreditHistoryData;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.Constants;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.jgabrielfreitas.core.BlurImageView;

/**
 * View class to show details of call credit transactions.
 */
public class CreditHistoryDetailFragment extends DIFragment {
    /**
     * Argument key for the view-mode flag; initToolbar uses it to choose between a titled toolbar
     * with a back button and a hidden toolbar.
     */
    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";
    /**
     * Argument key for the transaction JSON; whether this value is null decides which layout
     * onCreateView inflates.
     */
    public static final String PARAM_CREDIT_DETAIL_JSON = "credit_detail_json";

    /**
     * Only set when JSON is present; this is the view whose drawing is captured and shown blurred
     * behind the sheet.
     */
    private ConstraintLayout cl_container;
    private BlurImageView imgBgBlur;
    /**
     * Holds the bitmap most recently shown in imgBgBlur.
     */
    private Bitmap mBitmap;

    private Boolean mSingleViewMode;
    private String mCreditDetailJson;
    /**
     * Filled by initComponents and read by showCreditDetailActionSheet for the reference, amount
     * and date.
     */
    private WsCreditHistoryData creditData;

    /**
     * Set in onAttach and cleared in onDetach; the dismiss listener and the toolbar back action
     * both call it, so they must run while the fragment is attached.
     */
    private OnCreditHistoryDetailsInteractionListener mListener;

    /**
     * Callbacks for the toolbar and back navigation of this view.
     */
    public interface OnCreditHistoryDetailsInteractionListener {

        void onToolbarBackButtonPressed();

        /**
         * May return null, in which case initToolbar leaves the toolbar untouched.
         */
        Toolbar getToolbar();
    }

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public CreditHistoryDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param param1 Whether the view is shown in single view mode.
     * @param param2 Credit detail data as JSON.
     * @return A new instance of the CreditHistoryDetailFragment class.
     */
    public static CreditHistoryDetailFragment newInstance(Boolean param1, String param2) {
        CreditHistoryDetailFragment fragment = new CreditHistoryDetailFragment();
        // Passing values through the arguments Bundle lets them survive when the framework
        // recreates the fragment through the empty constructor.
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SINGLE_VIEW_MODE, param1);
        args.putString(PARAM_CREDIT_DETAIL_JSON, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both fields stay null, so onCreateView falls back to the placeholder
        // layout.
        if (getArguments() != null) {
            mSingleViewMode = getArguments().getBoolean(PARAM_SINGLE_VIEW_MODE);
            mCreditDetailJson = getArguments().getString(PARAM_CREDIT_DETAIL_JSON);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onViewCreated(container, savedInstanceState);
        View view;

        if (mCreditDetailJson == null) {

            view = inflater.inflate(R.layout.fragment_credit_history_detail_placeholder,
                    container, false);

            TextView tvPhone, tvEmail;
            tvPhone = view.findViewById(R.id.tvPhoneNumber);
            // The displayed number and the dialled number come from separate getters, so the shown
            // formatting can differ from what is dialled.
            tvPhone.setText(Constants.getCustomerSupportNumberToDisplay());
            tvPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    placeCall(Constants.getCustomerSupportNumberToDial());
                }
            });

            tvEmail = view.findViewById(R.id.tvEmail);
            tvEmail.setText(Constants.getCustomerSupportEmail());
            tvEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendEmail(Constants.getCustomerSupportEmail());
                }
            });

        } else {

            view = inflater.inflate(R.layout.fragment_credit_history_detail, container, false);
            // Must run before the sheet opens, because it parses creditData and finds imgBgBlur
            // and cl_container, which showCreditDetailActionSheet uses.
            initComponents(view);

            // Hide action bar
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.hide();

            final View rootView = view;
            // The sheet waits for the first global layout because the blur snapshot needs the
            // container to have its measured size and drawn content.
            view.getViewTreeObserver().
                    addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call so the sheet opens
                            // only once; the older method name is used below API 16, where
                            // removeOnGlobalLayoutListener does not exist.
                            if (Build.VERSION.SDK_INT >= 16)
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            else
                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            showCreditDetailActionSheet();
                        }
                    });
        }

        return view;
    }

    /**
     * Builds an expanded bottom sheet from action_sheet_credit_details, fills it from creditData,
     * and ties the action bar and blur visibility to the sheet's show and dismiss events.
     */
    private void showCreditDetailActionSheet() {
        // Hide action bar
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.hide();

        // Capture and blur background
        saveScreenBlur(cl_container);

        // Load Full View
        View v = getLayoutInflater().inflate(R.layout.action_sheet_credit_details, null);


        // Create and show new bottom sheet
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(v);
        mBottomSheetDialog.show();

        // Reset bottom sheet layer properties and show
        FrameLayout bottomSheet =
                mBottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        // Expanding forces the whole sheet into view instead of its peek height; the same state is
        // set again at the end, after the listeners are attached.
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        // Clearing the design bottom sheet container's background leaves only the inflated
        // layout's own background visible.
        bottomSheet.setBackground(null);

        // Initialise dialog components
        TextView tvOrderNumberValue, tvItemValue, tvOrderStatusValue, tvTransactionDateValue,
                tvTotalAmount, tvTotalAmountValue;
        tvOrderNumberValue = mBottomSheetDialog.findViewById(R.id.tvOrderNumberValue);
        tvTotalAmountValue = mBottomSheetDialog.findViewById(R.id.tvTotalAmountValue);
        tvTotalAmount = mBottomSheetDialog.findViewById(R.id.tvTotalAmount);
        tvTransactionDateValue = mBottomSheetDialog.findViewById(R.id.tvTransactionDateValue);
        tvItemValue = mBottomSheetDialog.findViewById(R.id.tvItemValue);
        tvOrderStatusValue = mBottomSheetDialog.findViewById(R.id.tvOrderStatusValue);
        Button btnClose = mBottomSheetDialog.findViewById(R.id.btnClose);

        // Set transaction data
        tvOrderNumberValue.setText(creditData.getOrderReference());
        // The amount is converted to a double before formatting, and 2 is passed as the second
        // argument to roundedCurrencyString.
        tvTotalAmountValue.setText(DIUtils.roundedCurrencyString(creditData.getOrderAmount().doubleValue(), 2));
        tvTransactionDateValue.setText(creditData.getOrderDateString());
        // Item and status are fixed strings rather than values from the data, so every transaction
        // shows the same two lines.
        tvItemValue.setText(getString(R.string.title_prepaid_call_credits));
        tvOrderStatusValue.setText(getString(R.string.title_prepaid_account_credited));

        // Hide the total amount for this user type
        if (DIUser.get().getType()) {
            tvTotalAmountValue.setVisibility(View.GONE);
            tvTotalAmount.setVisibility(View.GONE);
        }

        // Set listeners
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Show returning action bar
                ActionBar actionBar =
                        ((AppCompatActivity) getActivity()).getSupportActionBar();
                actionBar.show();
                imgBgBlur.setVisibility(View.GONE);

                // Once the sheet is gone, the host is asked to navigate back, so the detail screen
                // does not stay open without its sheet.
                mListener.onToolbarBackButtonPressed();
            }
        });

        // Runs each time the dialog is shown, hiding the action bar again and recapturing the
        // blurred background.
        mBottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Hide action bar
                ActionBar actionBar =
                        ((AppCompatActivity) getActivity()).getSupportActionBar();
                actionBar.hide();

                // Blur background
                saveScreenBlur(cl_container);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Takes the view's drawing cache as a bitmap and shows it in imgBgBlur at blur level 3. It
     * needs the view already laid out and imgBgBlur already found by initComponents.
     */
    public void saveScreenBlur(View view) {
        view.setDrawingCacheEnabled(true);

        if (mBitmap == null)
            mBitmap = Bitmap.
                    createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        mBitmap = view.getDrawingCache();

        imgBgBlur.setImageBitmap(mBitmap);
        imgBgBlur.setBlur(3);
        imgBgBlur.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time surfaces a host that lacks the callbacks immediately, rather than
        // later at the first dismiss or toolbar tap.
        if (context instanceof OnCreditHistoryDetailsInteractionListener) {
            mListener = (OnCreditHistoryDetailsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCreditHistoryDetailsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps a detached fragment from holding on to the activity.
        mListener = null;
    }

    @Override
    protected void initComponents(View view) {
        super.initComponents(view);
        imgBgBlur = view.findViewById(R.id.imgBgBlur);
        cl_container = view.findViewById(R.id.cl_container);

        // Parse credit data
        Gson gson = new Gson();
        // Gson maps the JSON fields onto WsCreditHistoryData by field name.
        creditData = gson.fromJson(mCreditDetailJson, WsCreditHistoryData.class);

    }

    /**
     * Configures the host's toolbar. In single-view mode it sets the purchase-details title and a
     * back icon that calls the host's back callback; otherwise it hides the toolbar.
     */
    private void initToolbar(View view) {
        Toolbar toolbar = mListener.getToolbar();

        if (toolbar != null) {
            if (mSingleViewMode) {
                TextView titleText = toolbar.findViewById(R.id.toolbar_title);
                titleText.setText(getString(R.string.title_purchase_details));

                // Add custom back button action for this view only
                toolbar.setNavigationIcon(R.drawable.ic_back);
                // This listener replaces any navigation click handler the host set earlier on the
                // same toolbar.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onToolbarBackButtonPressed();
                    }
                });
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }
}
