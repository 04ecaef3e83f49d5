/*
 * Lets the user send a support request made of a subject and a query body to a web service, along
 * with the first name, last name and email held by DIUser.get(). The hosting activity must
 * implement the nested listener interface: onAttach stores it, it supplies the toolbar, and it is
 * told when submission starts and ends and when to navigate back. View lookups and wiring wait
 * until the first global layout pass. After that, text watchers keep the submit button enabled
 * only while both fields have text. A successful response opens a confirmation bottom sheet over a
 * blurred copy of the form, and any failure shows a one-button alert.
 */
package com.garrefen.interpret.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsBasicResponse;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jgabrielfreitas.core.BlurImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerSupportFragment extends DIFragment {

    /**
     * Argument key for the single-view flag. When the flag is true, the toolbar gets a title and
     * back button, the vertical divider is hidden and the offline warning can appear. When it is
     * false, the toolbar is hidden.
     */
    public final static String PARAM_SINGLE_VIEW_MODE = "single_view_mode";

    private Button buttonSubmitQuery;
    private AppCompatEditText etSubject, etQuery;
    private OnCustomerSupportInteractionListener mListener;
    private ConstraintLayout clContainer;
    private BlurImageView imgBgBlur;

    /**
     * Stays null if the fragment has no arguments. initComponents and initToolbar unbox it, so the
     * fragment must be created with arguments, as newInstance does.
     */
    private Boolean mSingleViewMode;

    public CustomerSupportFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the flag in the arguments bundle rather than a field, so onCreate can read it back
     * after the framework recreates the fragment.
     */
    public static CustomerSupportFragment newInstance(Boolean isSingleViewMode) {
        CustomerSupportFragment fragment = new CustomerSupportFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SINGLE_VIEW_MODE, isSingleViewMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Assumes the host is a MainNavigationActivity with a support action bar, and swaps the up
     * indicator for the menu icon.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainNavigationActivity) getActivity()).getSupportActionBar()
            .setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSingleViewMode = getArguments().getBoolean(PARAM_SINGLE_VIEW_MODE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView;
        // Inflates a shorter layout variant when DIUtils.isShortScreen() reports a short screen.
        // Both variants must contain the view ids that initComponents looks up.
        if (DIUtils.isShortScreen())
            rootView = inflater.inflate(R.layout.fragment_customer_support_short, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_customer_support, container, false);

        // initialize components once the layout has been generated
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes the listener on its first call so initComponents runs once, not on every
                // later layout pass. API 16 and later use the renamed method; older versions use
                // the deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // This relies on mListener already being set, which holds because onAttach runs
                // before the view is created.
                initComponents(rootView);
            }
        });
        updateStatusBarColor();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time if the host cannot act as the listener, instead of failing
        // later on a null listener.
        if (context instanceof OnCustomerSupportInteractionListener) {
            mListener = (OnCustomerSupportInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCustomerSupportInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener lets network callbacks that arrive after detach return early
        // instead of calling into a host that is gone.
        mListener = null;
    }

    @Override
    protected void initComponents(View rootView) {
        super.initComponents(rootView);
        initToolbar(rootView);

        imgBgBlur = rootView.findViewById(R.id.imgBgBlur);
        clContainer = rootView.findViewById(R.id.cl_container);
        etSubject = rootView.findViewById(R.id.etSubject);
        etQuery = rootView.findViewById(R.id.etQuery);
        buttonSubmitQuery = rootView.findViewById(R.id.buttonSubmitQuery);

        // The button is enabled by untrimmed length, so a subject of only spaces enables it.
        // validSubjectAndQuery then rejects that subject on the trimmed check and marks it red.
        buttonSubmitQuery.setOnClickListener(v -> {
            String subject = etSubject.getText().toString();
            String query = etQuery.getText().toString();

            if (validSubjectAndQuery(subject, query))
                submitQueryWithWebservice(subject, query);
        });

        // A touch on the background hides the keyboard. Returning false leaves the event
        // unconsumed so other handlers still see it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissKeyboard();
                return false;
            }
        });

        etQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the red error border that validation may have set and rechecks
                // the button.
                etQuery.setBackgroundResource(R.drawable.di_rounded_bg_selector);
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        etSubject.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etSubject.setBackgroundResource(R.drawable.di_rounded_bg_selector);
                updateButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        // Sets the starting button state, which is disabled while both fields start out empty.
        updateButtonState();

        if (mSingleViewMode) {
            rootView.findViewById(R.id.vVerticalDivider)
                .setVisibility(View.GONE);
        }

        // The offline warning can show only in single-view mode. In every other case it is hidden.
        if (mSingleViewMode && !DIReachability.get(getActivity()).networkConnected()) {
            showNoInternetWarning();
        }
        else {
            hideNoInternetWarning();
        }
    }

    /**
     * For example, subject "Billing" with an empty query gives a disabled button at 30% opacity.
     * Once both fields have text, it is enabled at full opacity.
     */
    private void updateButtonState() {
        if (etSubject.getText().toString().length() == 0 ||
                etQuery.getText().toString().length() == 0) {
            buttonSubmitQuery.setEnabled(false);
            buttonSubmitQuery.setAlpha(0.3f);
        } else {
            buttonSubmitQuery.setEnabled(true);
            buttonSubmitQuery.setAlpha(1.0f);
        }
    }

    private void initToolbar(View view) {
        Toolbar toolbar = mListener.getToolbar();
        // If the host has no toolbar, nothing is styled or hidden.
        if (toolbar == null) return;

        if (mSingleViewMode) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            toolbarTitle.setTextColor(getResources().getColor(R.color.diBlack));
            toolbarTitle.setText(getString(R.string.title_settings_support));

            // set navigation for toolbar
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(v -> {
                mListener.onToolbarBackButtonPressed();
            });
        }
        else {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Flags at most one field per call, checking the subject first. For example, subject "  " and
     * an empty query mark only the subject red. It returns true only when both trimmed values are
     * non-empty.
     */
    private Boolean validSubjectAndQuery(String subject, String query) {
        Boolean passed = false;

        // reset backgrounds
        etSubject.setBackgroundResource(R.drawable.di_rounded_bg_selector);
        etQuery.setBackgroundResource(R.drawable.di_rounded_bg_selector);

        if (subject.trim().length() == 0) {
            etSubject.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }
        else if (query.trim().length() == 0) {
            etQuery.setBackgroundResource(R.drawable.di_rounded_bg_white_red_border);
        }
        else {
            passed = true;
        }

        // Rechecks the button after the field backgrounds have been reset and possibly flagged.
        updateButtonState();
        return passed;
    }

    private void submitQueryWithWebservice(String subject, String query) {

        // Every callback that finds the listener still attached pairs this with
        // onSubmitQueryEnded.
        mListener.onSubmitQueryStarted();

        DIServiceInterface myService =
                DIServiceGenerator.createService(DIServiceInterface.class);
        // The subject and query are sent untrimmed, exactly as typed.
        Call<WsBasicResponse> call = myService.doCustomerSupportQuery(
                DIUser.get().getFirstName(),
                DIUser.get().getLastName(),
                DIUser.get().getEmail(),
                subject,
                query
        );

        // Runs the request asynchronously. On Android, Retrofit delivers both callbacks on the
        // main thread, so touching views there is allowed.
        call.enqueue(new Callback<WsBasicResponse>() {
            @Override
            public void onResponse (@NonNull Call<WsBasicResponse> call, @NonNull Response<WsBasicResponse> response) {
                // If the fragment was detached meanwhile, it returns without calling
                // onSubmitQueryEnded or showing any UI.
                if (mListener == null) return;
                mListener.onSubmitQueryEnded();

                WsBasicResponse wsResp = response.body();

                // Retrofit gives a null body for non-2xx responses, and those fall back to a
                // generic failure message. A body with status false shows the server's own message
                // instead.
                if (wsResp == null || !wsResp.status) {
                    String message = wsResp != null ? wsResp.message : getString(R.string.message_query_submission_failed);

                    singleActionAlertDialog(
                        getString(R.string.title_query_submission_failed),
                        message,
                        getString(R.string.dialog_button_ok)
                    );
                }
                else {
                    // show the success bottom sheet
                    if (getActivity() != null) {
                        // The view is inflated without a parent because the BottomSheetDialog
                        // provides the container through setContentView.
                        @SuppressLint("InflateParams")
                        View view = getLayoutInflater()
                            .inflate(R.layout.action_sheet_customer_support, null);
                        BottomSheetDialog bottomDialog = new BottomSheetDialog(getActivity());
                        bottomDialog.setContentView(view);
                        bottomDialog.show();

                        // Looks up the Material bottom sheet container inside the dialog, forces
                        // it fully expanded instead of peeking, and clears its default background.
                        FrameLayout bottomSheet = bottomDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                        bottomSheet.setBackground(null);

                        Button button = bottomDialog.findViewById(R.id.btnClose);

                        // Runs on every dismissal, whether from the close button or any other way
                        // the dialog closes. It hides the blur image and sends the user back
                        // through the host.
                        bottomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                imgBgBlur.setVisibility(View.GONE);
                                // go back to setting menu
                                mListener.onToolbarBackButtonPressed();
                            }
                        });
                        // When the sheet appears, passes the form container, the blur image view
                        // and 3 to the inherited saveScreenBlur.
                        bottomDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                saveScreenBlur(clContainer, imgBgBlur, 3);
                            }
                        });

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                bottomDialog.dismiss();
                            }
                        });

                        // Sets the expanded state again after the listeners are attached.
                        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            }

            @Override
            public void onFailure (@NonNull Call<WsBasicResponse> call, @NonNull Throwable t) {
                // Reached on transport errors such as no connection, rather than on HTTP error
                // codes. The alert text comes from the throwable's localized message.
                if (mListener == null) return;
                mListener.onSubmitQueryEnded();

                singleActionAlertDialog(
                        getString(R.string.title_query_submission_failed),
                        t.getLocalizedMessage(),
                        getString(R.string.dialog_button_ok)
                );
                call.cancel();
            }
        });
    }

    /**
     * Contract the hosting activity must fulfil. It reports submission start and end, handles back
     * navigation from the toolbar and the success sheet, and may return a null toolbar to skip
     * toolbar setup.
     */
    public interface OnCustomerSupportInteractionListener {
        void onSubmitQueryStarted();
        void onSubmitQueryEnded();
        void onToolbarBackButtonPressed();
        Toolbar getToolbar();
    }
}
