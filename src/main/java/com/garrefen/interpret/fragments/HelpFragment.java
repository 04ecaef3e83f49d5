/*
 * Shows a help screen with a customer support button, an account FAQ link, contact phone and
 * email, and a collapsible FAQ list. The host activity must implement OnHelpInteractionListener,
 * which supplies the toolbar and receives setting selections and back presses. The
 * single-view-mode argument decides whether the toolbar is styled or hidden, whether the vertical
 * divider shows, and whether a no-internet warning can appear. FAQ titles and answers come from
 * two lists in the same order; expanding a title inserts its answer row directly after it in the
 * displayed list.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.FaqAdapter;
import com.garrefen.interpret.data_classes.DIFaqItem;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIFaqType;
import com.garrefen.interpret.data_types.DISettingType;
import com.garrefen.interpret.inherited_classes.DIFragment;
import com.garrefen.interpret.inherited_classes.MainNavigationActivity;
import com.garrefen.interpret.utility_classes.Constants;

import java.util.ArrayList;

public class HelpFragment extends DIFragment {

    /**
     * onAttach sets this and onDetach clears it; the click handlers use it without a null check,
     * so they must only fire while the fragment is attached.
     */
    private OnHelpInteractionListener mListener;

    private ListView mFaqList;

    /**
     * Holds the answers in the same order as the titles; mCurrentItems is the displayed list of
     * titles with any expanded answers inserted.
     */
    private ArrayList<DIFaqItem> mFaqContent;
    private ArrayList<DIFaqItem> mCurrentItems;

    /**
     * Decides the toolbar styling, whether the divider is visible, and whether the no-internet
     * warning can show.
     */
    private Boolean mSingleViewMode;

    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";

    public HelpFragment() {

    }

    public static HelpFragment newInstance(Boolean singleViewMode) {
        HelpFragment fragment = new HelpFragment();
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        initComponents(view);
        updateStatusBarColor();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainNavigationActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at once if the host lacks the listener, because initToolbar and every click
        // handler call into it.
        if (context instanceof OnHelpInteractionListener) {
            mListener = (OnHelpInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnHelpInteractionListener");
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
        // initToolbar relies on mListener, which onAttach sets before the view is created.
        initToolbar(view);
        Button customerSupport = (Button) view.findViewById(R.id.btnCustomerSupport);
        customerSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSettingSelected(DISettingType.SUPPORT);
            }
        });
        TextView account = (TextView) view.findViewById(R.id.tvAccount);

        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSettingSelected(DISettingType.ACCOUNT_FAQ);
            }
        });
        TextView phoneNumber = (TextView) view.findViewById(R.id.tvPhoneNumber);
        // The shown number and the dialled number come from separate Constants getters, so the
        // display format does not change what placeCall receives.
        phoneNumber.setText(Constants.getCustomerSupportNumberToDisplay());
        phoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeCall(Constants.getCustomerSupportNumberToDial());
            }
        });
        TextView email = (TextView) view.findViewById(R.id.tvEmail);
        email.setText(Constants.getCustomerSupportEmail());
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail(Constants.getCustomerSupportEmail());
            }
        });
        if (mSingleViewMode) {
            View verticalDivider = view.findViewById(R.id.vVerticalDivider);
            verticalDivider.setVisibility(View.GONE);
        }
        // The warning shows only in single view mode with no network connection; in every other
        // case it is hidden.
        if (mSingleViewMode && !DIReachability.get(getActivity()).networkConnected()) {
            showNoInternetWarning();
        } else {
            hideNoInternetWarning();
        }


    }

    private void initToolbar(View view) {
        // If the listener returns no toolbar, nothing changes. In single view mode the toolbar
        // gets its colour, a dark title and a back handler that calls the listener; otherwise it
        // is hidden.
        Toolbar toolbar = mListener.getToolbar();
        if (toolbar != null) {
            if (mSingleViewMode) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.tootlbar));
                TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
                title.setTextColor(getResources().getColor(R.color.diBlack));
                title.setText(getString(R.string.title_help_center));
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mListener.onToolbarBackButtonPressed();
                    }
                });
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping a TITLE row toggles its answer: a collapsed title gets its answer inserted at i + 1,
     * and an expanded one has the row at i + 1 removed. Taps on content rows do nothing. After a
     * toggle the adapter is rebuilt and the list scrolls so the tapped title is at the top.
     */
    private void initFaqList(View view) {
        mFaqList = (ListView) view.findViewById(R.id.lvFaq);
        updateListAdapter();
        mFaqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DIFaqItem item = mCurrentItems.get(i);
                if (item.faqType == DIFaqType.TITLE) {
                    int maximisedBefore = getFaqsMaximisedBefore(i);
                    if (!item.isMaximised) {
                        // The answer index is the tap position minus the expanded titles above it,
                        // since each adds one answer row. For example, with titles A, B, C and A
                        // expanded, the list is A, a, B, C; tapping C at 3 finds one expanded
                        // title above it and takes answer 2.
                        mCurrentItems.add(i + 1, mFaqContent.get(i - maximisedBefore));
                        mCurrentItems.get(i).isMaximised = true;
                    } else {
                        // While a title is expanded its answer is always the next row, so removing
                        // i + 1 collapses it.
                        mCurrentItems.remove(i + 1);
                        mCurrentItems.get(i).isMaximised = false;
                    }
                    updateListAdapter();
                    mFaqList.setSelection(i);
                }
            }
        });
    }

    private void updateListAdapter() {
        FaqAdapter faqAdapter = new FaqAdapter(getContext(), mCurrentItems);
        mFaqList.setAdapter(faqAdapter);
    }

    /**
     * Scans mCurrentItems from index 0 up to, but not including, position, so each tap costs time
     * linear in the list length.
     */
    private int getFaqsMaximisedBefore(int position) {
        int maximisedBefore = 0;
        for (int i = 0; i < position; i++) {
            if (mCurrentItems.get(i).isMaximised) {
                maximisedBefore++;
            }
        }
        return maximisedBefore;
    }

    /**
     * Builds every title collapsed; the last four are added only when DIUser.get().getType() is
     * false, so the list has seven or eleven entries.
     */
    private ArrayList<DIFaqItem> getFaqTitles() {
        ArrayList<DIFaqItem> items = new ArrayList<DIFaqItem>();
        Boolean isMaximised = false;
        items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_1), isMaximised));
        items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_2), isMaximised));
        items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_3), isMaximised));
        items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_11), isMaximised));
        items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_5), isMaximised));
        items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_6), isMaximised));
        items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_7), isMaximised));
        if (!DIUser.get().getType()) {
            items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_10), isMaximised));
            items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_4), isMaximised));
            items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_8), isMaximised));
            items.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_9), isMaximised));
        }
        return items;
    }

    /**
     * Must keep the same order and the same getType() condition as getFaqTitles, because answers
     * are looked up by title index.
     */
    private ArrayList<DIFaqItem> getFaqContent() {
        ArrayList<DIFaqItem> items = new ArrayList<DIFaqItem>();
        Boolean isMaximised = false;
        items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_1), isMaximised));
        items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_2), isMaximised));
        items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_3), isMaximised));
        items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_11), isMaximised));
        items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_5), isMaximised));
        items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_6), isMaximised));
        items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_7), isMaximised));
        if (!DIUser.get().getType()) {
            items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_10), isMaximised));
            items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_4), isMaximised));
            items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_8), isMaximised));
            items.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_9), isMaximised));
        }
        return items;
    }

    /**
     * The host activity implements this; getToolbar may return null, and then the toolbar setup is
     * skipped.
     */
    public interface OnHelpInteractionListener {
        void onSettingSelected(DISettingType faqType);

        void onToolbarBackButtonPressed();

        Toolbar getToolbar();
    }
}
