/*
 * Shows the toll-free number with two ways to dial it, and a bottom sheet shown over a blurred
 * copy of the screen. newInstance stores single view mode in the arguments and onCreate reads it.
 * Single view mode styles the host's toolbar with a title and back navigation and hides a divider;
 * otherwise the host's toolbar is hidden. Views are wired in initComponents only after the first
 * global layout, and initToolbar relies on the listener set in onAttach.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrefen.interpret.R;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.utility_classes.Constants;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jgabrielfreitas.core.BlurImageView;

public class TollFreeFragment extends DIFragment {
    /**
     * Argument key for single view mode, written by newInstance and read in onCreate.
     */
    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";

    private BlurImageView imgBgBlur;

    /**
     * Set from the arguments in onCreate and unboxed in initComponents and initToolbar.
     */
    private Boolean mSingleViewMode;
    private OnTollFreeInteractionListener mListener;

    private ConstraintLayout clContainer;
    /**
     * The host supplies the toolbar to style and handles its back navigation.
     */
    public interface OnTollFreeInteractionListener {
        void onToolbarBackButtonPressed();
        Toolbar getToolbar();
    }

    public TollFreeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment TollFreeFragment.
     */
    public static TollFreeFragment newInstance(Boolean singleViewMode) {
        TollFreeFragment fragment = new TollFreeFragment();
        Bundle args = new Bundle();
        args.putBoolean(PARAM_SINGLE_VIEW_MODE, singleViewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSingleViewMode = getArguments().getBoolean(PARAM_SINGLE_VIEW_MODE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_toll_free,
                container, false);
        // Defers initComponents until the view has been laid out once; the listener removes itself
        // first, so wiring happens only once. The version check picks the removal method that
        // exists on older API levels.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        initComponents(rootView);
                    }
                });
        updateStatusBarColor();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast, since initToolbar calls mListener without a null check.
        if (context instanceof OnTollFreeInteractionListener) {
            mListener = (OnTollFreeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTollFreeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    protected void initComponents(View rootView_) {
        super.initComponents(rootView_);
        initToolbar(rootView_);

        imgBgBlur = rootView_.findViewById(R.id.imgBgBlur);
        clContainer = rootView_.findViewById(R.id.cl_container);

        TextView tollFreeText1 = rootView_.findViewById(R.id.tvTollFreeTitle1);

        // The display number is inserted into the title string and also shown on its own below it.
        tollFreeText1.setText(getString(R.string.title_toll_free_1, Constants.getTollFreeNumberToDisplay()));
        TextView tollFreeNumberText = rootView_.findViewById(R.id.tvTollFreeNumber);
        tollFreeNumberText.setText(Constants.getTollFreeNumberToDisplay());
        // Tapping the number text dials the toll-free number it shows, as the button below does.
        tollFreeNumberText.setOnClickListener(v -> placeCall(Constants.getTollFreeNumberToDisplay()));

        Button callTollFreeButton = rootView_.findViewById(R.id.buttonCallTollFreeNow);
        callTollFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeCall(Constants.getTollFreeNumberToDisplay());
            }
        });

        // In single view mode the vertical divider is removed from layout.
        if(mSingleViewMode){
            View verticalDivider = rootView_.findViewById(R.id.vVerticalDivider);
            verticalDivider.setVisibility(View.GONE);
        }

        TextView showTollFreeActionSheet = rootView_.findViewById(R.id.tvOurTollFreeOPILine);
        showTollFreeActionSheet.setOnClickListener(v -> showTollFreeActionSheet());
    }

    private void initToolbar(View rootView_) {
        // If the host returns no toolbar, no toolbar styling is done.
        Toolbar toolbar = mListener.getToolbar();
        if (toolbar != null) {
            if (mSingleViewMode) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
                TextView textView = toolbar.findViewById(R.id.toolbar_title);
                textView.setTextColor(getResources().getColor(R.color.diBlack));
                textView.setText(getString(R.string.title_settings_tollfree));
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onToolbarBackButtonPressed();

                    }
                });
            } else {

                // Outside single view mode the host's toolbar is hidden entirely.
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the action bar and blurs the container into imgBgBlur, then shows a bottom sheet that
     * outside touches do not cancel. On show the hiding and blurring run again; on dismiss the
     * action bar returns and the blur view is hidden.
     */
    private void showTollFreeActionSheet() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        saveScreenBlur(clContainer, imgBgBlur,1);

        View view = getLayoutInflater().inflate(R.layout.action_sheet_tool_free, null);
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // design_bottom_sheet is the container BottomSheetDialog wraps the content in; it is
        // forced to the expanded state, and its background is cleared so only the inflated
        // layout's own background shows.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheet.setBackground(null);
        // The close text in the sheet layout dismisses the dialog, which triggers the dismiss
        // listener below.
        TextView tvCancel = dialog.findViewById(R.id.tvClose);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                imgBgBlur.setVisibility(View.GONE);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
                saveScreenBlur(clContainer, imgBgBlur,1);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The expanded state is set again after the listeners are attached.
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
