/*
 * Runs the history screen, which switches between a call-history list and a credit-history list
 * under one toolbar and tab bar. onCreate fixes single-panel mode, and initComponents wires the
 * two tab buttons. Each tab places its master fragment in the container that updatePanelVisibility
 * chose. Picking a call item shows a detail fragment, while picking a credit item opens a bottom
 * sheet over a blurred snapshot of the screen. The fragment fields, container ids and toolbar
 * colours, icon and title are shared state that these paths and onBackPressed keep in step, and
 * calendar dates go to whichever list its selector bar marks.
 */
package com.garrefen.interpret.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.fragments.CallHistoryDetailFragment;
import com.garrefen.interpret.fragments.CallHistoryMasterFragment;
import com.garrefen.interpret.fragments.CreditHistoryDetailFragment;
import com.garrefen.interpret.fragments.CreditHistoryMasterFragment;
import com.garrefen.interpret.fragments.HistoryMasterFragment;
import com.garrefen.interpret.http_client.WsCallHistoryData;
import com.garrefen.interpret.http_client.WsCreditHistoryData;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_classes.DIUtils;
import com.garrefen.interpret.utility_interfaces.CalenderDialogListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.jgabrielfreitas.core.BlurImageView;

import java.util.Date;

/**
 * Serves as the listener for the history master fragments, both detail fragments and the calendar
 * dialog, so they report selections, back presses, tab visibility and picked dates here.
 */
public class TabHistoryActivity extends MainNavigationActivity implements HistoryMasterFragment.OnHistoryMasterInteractionListener, CallHistoryDetailFragment.OnCallHistoryDetailsInteractionListener, CalenderDialogListener, CreditHistoryDetailFragment.OnCreditHistoryDetailsInteractionListener {

    public static final String ACTIVITY_ID = "TabHistoryActivity";

    private BlurImageView imgBgBlur;
    /**
     * Holds the last snapshot taken by saveScreenBlur.
     */
    private Bitmap mBitmap;
    private ConstraintLayout cl_container;

    private LinearLayout llTabLayout;
    private View selectorCall, selectorCredit;

    /**
     * Set each time a call or credit list is shown, and re-bound by tag after a restore; the
     * connection handler null-checks the call fields because they can still be unset.
     */
    CallHistoryMasterFragment mCallHistoryMasterFragment;
    CreditHistoryMasterFragment mCreditsHistoryMasterFragment;
    CallHistoryDetailFragment mCallHistoryDetailFragment;
    /**
     * Resolved by updatePanelVisibility; mDetailContainerId is only assigned in the two-panel
     * branch.
     */
    int mMasterContainerId;
    int mDetailContainerId;
    /**
     * When true, list and detail share the single panel container and the call detail is stacked
     * over the list; onCreate sets it to true.
     */
    Boolean mSingleViewMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent and inserted at index 0 of the inherited container, so it sits
        // beneath views already there.
        View contentView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_tab_history, null, false);
        mActivityContainer.addView(contentView, 0);

        // setStatusBarColor needs API 21, and the bar background flag must be added for the colour
        // to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),R.color.diBlue1));
        }

        // Marks that the list, not a stacked detail, is showing; showDetailFragment clears it and
        // onBackPressed sets it again in single-panel mode.
        mIsTaskRoot = true;
        mSingleViewMode = true;

        initComponents();
        // On recreation the fragment manager restores its fragments itself, so the call list is
        // only added on a fresh start, which avoids a second copy.
        if(savedInstanceState == null) {
            showCallHistory();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCurrentAppVersion();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        diLogD("********************** onRestoreInstanceState - CALL ACTIVITY **************************");
        // Re-binds the call fields to the fragments the system re-created, using the tags given
        // when they were added; the credit list field is not re-bound here.
        FragmentManager fm = getSupportFragmentManager();
        mCallHistoryMasterFragment = (CallHistoryMasterFragment) fm.findFragmentByTag("tagFragHistoryMaster");
        mCallHistoryDetailFragment = (CallHistoryDetailFragment) fm.findFragmentByTag("tagFragCallDetail");
        updatePanelVisibility();
    }

    @Override
    public void onBackPressed() {

        // Leaving a detail fragment restores the history toolbar.
        if (getSupportFragmentManager().findFragmentById(mMasterContainerId) instanceof CallHistoryDetailFragment) {
            // findFragmentById returns the fragment most recently added to the container, so in
            // single-panel mode a stacked call detail is found here before the pop.
            setActionBar();
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.diBlue1));
            tvToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
            tvToolbarTitle.setText(getString(R.string.title_tab_history));
        }

        if (getSupportFragmentManager().findFragmentById(mMasterContainerId) instanceof CreditHistoryDetailFragment) {
            setActionBar();
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.diBlue1));
            tvToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
            tvToolbarTitle.setText(getString(R.string.title_tab_history));
        }

        // The toolbar is reset before super pops the back stack, so the list reappears with the
        // menu icon; with an empty stack super finishes the activity.
        super.onBackPressed();

        // After popping a single-panel detail the list is on screen again, so the task-root flag
        // goes back to true.
        if (mSingleViewMode) {
            mIsTaskRoot = true;
        }
    }

    @Override
    protected void onInternetConnectionStateChanged() {
        super.onInternetConnectionStateChanged();
        // Offline, the list shows its warning, while the detail shows it only in single-panel
        // mode; with two panels the list beside it already shows one, so the detail hides its own.
        if (DIReachability.get(this).networkConnected()) {
            if (mCallHistoryMasterFragment != null) {
                mCallHistoryMasterFragment.hideNoInternetWarning();
            }
            if (mCallHistoryDetailFragment != null) {
                mCallHistoryDetailFragment.hideNoInternetWarning();
            }
        } else {
            if (mCallHistoryMasterFragment != null) {
                mCallHistoryMasterFragment.showNoInternetWarning();
            }
            if (mCallHistoryDetailFragment != null) {
                if (mSingleViewMode) {
                    mCallHistoryDetailFragment.showNoInternetWarning();
                } else {
                    mCallHistoryDetailFragment.hideNoInternetWarning();
                }
            }
        }
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        setActionbarBlue();
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
        imgBgBlur = (BlurImageView) findViewById(R.id.imgBgBlur);
        cl_container = (ConstraintLayout) findViewById(R.id.cl_container);
        initTabBar(DASHBOARD_TAB_HISTORY);
        // Container ids must be set here, before onCreate calls showCallHistory, which adds the
        // list to mMasterContainerId.
        updatePanelVisibility();

        llTabLayout = findViewById(R.id.ll_tab_layout);
        LinearLayout llCallHistory = findViewById(R.id.llCallHistoryInterpretaion);
        LinearLayout llCreditHistory = findViewById(R.id.llCreditHistory);

        if (DIUser.get().getType()) { // Hide the tabs and show the interpretation title
            llTabLayout.setVisibility(View.GONE);
            // Passing false swaps the history title for the interpretation title.
            settingTabTextAccordingToScenario(false);
        } else {
            settingTabTextAccordingToScenario(true);
        }

        TextView tvInterpretation = findViewById(R.id.tvInterpretation);
        TextView tvCreditHistory = findViewById(R.id.tvCreditHistory);
        selectorCall = findViewById(R.id.selector_call);
        selectorCredit = findViewById(R.id.selector_credit);

        // Each tab click resets the toolbar, moves the selector bar and dims the other tab's label
        // to half opacity before swapping in its list; the visible selector later decides where
        // date filters go.
        llCallHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActionbarBlue();
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
                settingTabTextAccordingToScenario(true);
                selectorCall.setVisibility(View.VISIBLE);
                selectorCredit.setVisibility(View.INVISIBLE);
                tvInterpretation.setAlpha((float) 1);
                tvCreditHistory.setAlpha((float) 0.5);
                showCallHistory();
            }
        });


        // Making the credit selector visible here sends later date filters to the credit list.
        llCreditHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActionbarBlue();
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
                settingTabTextAccordingToScenario(true);
                selectorCall.setVisibility(View.INVISIBLE);
                selectorCredit.setVisibility(View.VISIBLE);
                tvInterpretation.setAlpha((float) 0.5);
                tvCreditHistory.setAlpha((float) 1);
                showCreditHistory();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Puts the shared toolbar back to its light styling as the activity is destroyed.
        resetActionbarWhite();
    }

    /**
     * With true, only the history title is set. With false, the method calls itself with true and
     * then overwrites that title with the interpretation title, on a blue toolbar with off-white
     * text and the menu icon.
     */
    private void settingTabTextAccordingToScenario(boolean settingTitleOnly) {
        if(settingTitleOnly){
            tvToolbarTitle.setText(getString(R.string.title_tab_history));
        }else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white);
            settingTabTextAccordingToScenario(true);
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.diBlue1));
            tvToolbarTitle.setText(getString(R.string.title_interpretation));
            tvToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.diOffWhite));
        }
    }

    @Override
    public void saveScreenBlur(final View v) {
        // The drawing cache must be on before layout so that getDrawingCache returns a bitmap of
        // the view.
        v.setDrawingCacheEnabled(true);
        // The capture waits for the next layout pass so the view has its size. The listener
        // removes itself first so it runs once per call, using the older method name below API 16.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                if (mBitmap == null) {
                    mBitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
                }
                // The view's drawing cache replaces whatever bitmap the field held, and that cache
                // is what gets shown.
                mBitmap = v.getDrawingCache();
                imgBgBlur.setImageBitmap(mBitmap);
                // Blur level 3 is applied before the image is made visible behind the sheet.
                imgBgBlur.setBlur(3);
                imgBgBlur.setVisibility(View.VISIBLE);
            }
        });
    }

    private void updatePanelVisibility() {
        FrameLayout singlePanel = (FrameLayout) findViewById(R.id.singlePanelContainer);
        LinearLayout doublePanel = (LinearLayout) findViewById(R.id.twoPanelContainer);

        // Example: with mSingleViewMode true, only singlePanelContainer shows and both list and
        // detail use its id; otherwise the master and detail containers each get their own id.
        if (mSingleViewMode) {
            singlePanel.setVisibility(View.VISIBLE);
            doublePanel.setVisibility(View.GONE);
            mMasterContainerId = R.id.singlePanelContainer;
        } else {
            singlePanel.setVisibility(View.GONE);
            doublePanel.setVisibility(View.VISIBLE);
            mMasterContainerId = R.id.masterContainer;
            mDetailContainerId = R.id.detailContainer;
        }
    }

    //region Call History Methods
    // ------------------------------Call History Methods----------------------------
    public void showCallHistory() {
        if (!mSingleViewMode) {
            showDetailFragment(null); // clear out the detail fragment in case it's loaded
        }
        showMasterFragment();
    }


    private void showMasterFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // A new instance is made on each call, so returning to the call tab reloads the list and
        // the field points at the new fragment.
        mCallHistoryMasterFragment = CallHistoryMasterFragment.newInstance();
        // The fragment replaces whatever is in the container and is not put on the back stack.
        fm.beginTransaction()
                .replace(mMasterContainerId, mCallHistoryMasterFragment, "tagFragHistoryMaster")
                .commit();

    }

    private void showDetailFragment(WsCallHistoryData wsCallHistoryData) {
        // The call record reaches the fragment as a Gson JSON string; a null record gives a null
        // string, which is used to clear the two-panel detail pane.
        String callHistoryData = null;
        if (wsCallHistoryData != null) {
            callHistoryData = new Gson().toJson(wsCallHistoryData);
        }
        FragmentManager fm = getSupportFragmentManager();
        mCallHistoryDetailFragment = CallHistoryDetailFragment.newInstance(mSingleViewMode, callHistoryData);
        if (mSingleViewMode) {
            // Go into single frame detail mode
            mIsTaskRoot = false;

            // Setting Actionbar
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.diBlue1));
            tvToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);

            // The list is hidden, not removed, and the detail is added on the back stack, so Back
            // reverses the transaction, plays the two pop animations and shows the same list
            // again.
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right_100, R.anim.slide_out_left_100, R.anim.slide_in_left_100, R.anim.slide_out_right_100)
                    .hide(mCallHistoryMasterFragment)
                    .add(mMasterContainerId, mCallHistoryDetailFragment, "tagFragCallDetail")
                    .addToBackStack(null)
                    .commit();
        } else {
            // Setting Actionbar
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.diBlue1));
            tvToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);

            // In two-panel mode the detail replaces the pane's content without a back-stack entry.
            fm.beginTransaction()
                    .replace(mDetailContainerId, mCallHistoryDetailFragment, "tagFragCallDetail")
                    .commit();
        }
    }

    private void setActionbarBlue() {
        setActionBar();
        toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.diBlue1));
        tvToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
    }

    private void resetActionbarWhite() {
        toolbar.setBackgroundColor(Color.parseColor("#FDFDFD"));
        tvToolbarTitle.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.diBlack));
        // Reverses setActionbarBlue, applying the light colours before setActionBar runs.
        setActionBar();
    }
    //endregion Call History Methods

    //region Credit History
    // ------------------------------------Credit History------------------------------------------
    protected void showCreditHistory() {
        // Credit History
        updatePanelVisibility();
        if (!mSingleViewMode) {
            showCreditsHistoryDetailFragment(null);
        }
        // Panel ids are refreshed at the top of this method, so the credit list goes into the
        // current master container.
        showCreditsHistoryMasterFragment();
    }

    private void showCreditsHistoryMasterFragment() {
        FragmentManager fm = getSupportFragmentManager();
        mCreditsHistoryMasterFragment = CreditHistoryMasterFragment.newInstance();
        // This uses its own tag and replaces the container's content. Unlike the
        // call master, it goes on the back stack, so Back first pops the credit list.
        fm.beginTransaction()
                .replace(mMasterContainerId, mCreditsHistoryMasterFragment, "tagFragCreditHistoryMaster")
                .addToBackStack(null)
                .commit();

    }

    private void showCreditsHistoryDetailFragment(WsCreditHistoryData wsCreditHistoryData) {
        String creditHistoryData = null;
        if (wsCreditHistoryData != null) {
            creditHistoryData = new Gson().toJson(wsCreditHistoryData);
        }
        // Credit details open in a bottom sheet rather than a fragment, so nothing is added to the
        // back stack.
        showCreditDetailActionSheet(wsCreditHistoryData);

    }

    private void showCreditDetailActionSheet(WsCreditHistoryData wsCreditHistoryData) {
        // The action bar is hidden and the container snapshotted before the sheet appears, so the
        // blurred image covers the screen behind it.
        getSupportActionBar().hide();
        saveScreenBlur(cl_container);
        View view = getLayoutInflater().inflate(R.layout.action_sheet_credit_details, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(view);
        dialog.show();

        // design_bottom_sheet is the library's frame around the inflated view. Forcing
        // STATE_EXPANDED opens it at full height, and clearing its background leaves only the
        // layout's own background drawn.
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheet.setBackground(null);

        TextView tvOrderNumberValue = dialog.findViewById(R.id.tvOrderNumberValue);
        TextView tvTotalAmountValue = dialog.findViewById(R.id.tvTotalAmountValue);
        TextView tvTransactionDateValue = dialog.findViewById(R.id.tvTransactionDateValue);
        TextView tvItemValue = dialog.findViewById(R.id.tvItemValue);
        TextView tvOrderStatusValue = dialog.findViewById(R.id.tvOrderStatusValue);
        TextView tvOrderTypeValue = dialog.findViewById(R.id.tvOrderTypeValue);
        Button btnClose = dialog.findViewById(R.id.btnClose);

        // The record must be non-null because its fields fill the sheet; the amount is formatted
        // by DIUtils with 2 passed for decimal places.
        tvOrderNumberValue.setText(wsCreditHistoryData.getOrderReference());
        tvTotalAmountValue.setText(DIUtils.roundedCurrencyString(wsCreditHistoryData.getOrderAmount().doubleValue(),2));
        tvTransactionDateValue.setText(wsCreditHistoryData.getOrderDateString());
        // Item and status use fixed strings; only reference, amount, date and recharge type come
        // from the record.
        tvItemValue.setText(getString(R.string.title_prepaid_call_credits));
        tvOrderStatusValue.setText(getString(R.string.title_prepaid_account_credited));
        tvOrderTypeValue.setText(wsCreditHistoryData.recharge_type_c);

        // Every dismissal brings back the action bar hidden above and removes the blur overlay.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getSupportActionBar().show();
                imgBgBlur.setVisibility(View.GONE);
            }
        });

        // Repeats the hide and snapshot once the dialog is on screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                getSupportActionBar().hide();
                saveScreenBlur(cl_container);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The expanded state is set again after the listeners are attached.
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    //endregion Credit History

    //region HistoryMasterListener

    @Override
    public void onCallHistoryItemSelected(WsCallHistoryData wsCallHistoryData) {
        // Sends a tapped call row to showDetailFragment; a tapped credit row below opens the
        // bottom sheet instead.
        showDetailFragment(wsCallHistoryData);
    }

    @Override
    public void onCreditHistoryItemSelected(WsCreditHistoryData wsCreditHistoryData) {
        showCreditsHistoryDetailFragment(wsCreditHistoryData);
    }

    @Override
    public void onToolbarBackButtonPressed() {
        onBackPressed();
    }

    @Override
    public void tabLayoutVisibity(boolean visible) {
        // When getType is true the tabs stay hidden whatever the fragment asks, and the
        // interpretation title is applied; otherwise the visible flag toggles the tab row.
        if (DIUser.get().getType()) { // Hide the tabs and show the interpretation title
            llTabLayout.setVisibility(View.GONE);
            settingTabTextAccordingToScenario(false);
        }else if(visible){
            llTabLayout.setVisibility(View.VISIBLE);
        }else {
            llTabLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDateSelectionFromDialog(Date date, boolean dateTypeSelection) {
        // Example: after the credit tab is tapped, selectorCredit is VISIBLE and selectorCall
        // INVISIBLE, so the date goes to the credit list; if neither selector is visible the date
        // is dropped.
        if(selectorCall.getVisibility() == View.VISIBLE)
            mCallHistoryMasterFragment.displayDataToFiters(date, dateTypeSelection);
        else if(selectorCredit.getVisibility() == View.VISIBLE)
            mCreditsHistoryMasterFragment.displayDataToFiters(date, dateTypeSelection);
    }
    //endregion
}
