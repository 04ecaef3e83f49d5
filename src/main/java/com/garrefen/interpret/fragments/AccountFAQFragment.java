/*
 * Shows FAQ questions fetched from the web service; tapping a question opens or closes its answer
 * directly below it. On view creation it sets up the toolbar, shows a wait indicator and enqueues
 * the request, and the response fills two parallel lists, questions into mCurrentItems and answers
 * into mFaqContent, before initFaqList wires the tap handler. Because opening inserts an answer
 * row, the handler counts opened questions above a tap to map a list position back to its answer
 * index. The host activity must implement OnAccountFAQInteractionListener, which provides the
 * toolbar and back handling.
 */
package com.garrefen.interpret.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.NewFaqAdapter;
import com.garrefen.interpret.data_classes.DIFaqItem;
import com.garrefen.interpret.data_classes.DIReachability;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIFaqType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsFaqDetail;
import com.garrefen.interpret.http_client.WsFaqResponse;
import com.garrefen.interpret.inherited_classes.DIFragment;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Use the {@link AccountFAQFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountFAQFragment extends DIFragment {

    /**
     * Arguments key written by newInstance and read back in onCreate.
     */
    public static final String PARAM_SINGLE_VIEW_MODE = "single_view_mode";

    private OnAccountFAQInteractionListener mListener;
    /**
     * Set only from arguments in onCreate; initComponents and initToolbar unbox it, so the
     * fragment needs the arguments that newInstance supplies.
     */
    private Boolean mSingleViewMode;
    private ListView mFaqList;
    /**
     * One answer per question, in the same order as the questions; an answer appears on screen
     * only once it is copied into mCurrentItems.
     */
    private ArrayList<DIFaqItem> mFaqContent;
    /**
     * Rows backing the list: every question, plus the answer of each opened question placed right
     * after it.
     */
    private ArrayList<DIFaqItem> mCurrentItems;
    private CardView cardView;

    public AccountFAQFragment() {

        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AccountFAQFragment.
     */
    public static AccountFAQFragment newInstance(Boolean singleViewMode) {
        AccountFAQFragment fragment = new AccountFAQFragment();
        Bundle args = new Bundle();

        // putBoolean unboxes singleViewMode, so a null argument throws here.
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
        View view = inflater.inflate(R.layout.fagment_account_faq, container, false);
        initComponents(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host cannot provide the toolbar and back callbacks that initToolbar
        // uses.
        if (context instanceof OnAccountFAQInteractionListener) {
            mListener = (OnAccountFAQInteractionListener)context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnAccountFAQInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that web service callbacks arriving after detach see null and return early.
        mListener = null;
    }

    protected void initComponents(View view) {
        super.initComponents(view);
        initToolbar(view);

        cardView = view.findViewById(R.id.cardView);

        mFaqList = view.findViewById(R.id.lvFaq);
        // Both callbacks of the request started next hide this indicator.
        showFragmentIndicator(getActivity(), getString(R.string.activity_please_wait));
        gettingFaqResponseWebservice();


        if (mSingleViewMode) {
            view.findViewById(R.id.vVerticalDivider).setVisibility(View.GONE);
        }

        // The offline warning is shown only in single view mode; in the other mode it is hidden
        // even when offline.
        if (mSingleViewMode && !DIReachability.get(getActivity()).networkConnected()) {
            showNoInternetWarning();
        }
        else {
            hideNoInternetWarning();
        }
    }

    private void initToolbar(View view) {
        // This runs from onCreateView, after onAttach, so mListener is already set. A null toolbar
        // skips all toolbar setup.
        Toolbar toolbar = mListener.getToolbar();
        if (toolbar != null) {
            // In single view mode the shared toolbar gets the FAQ title and a back arrow routed to
            // the listener; otherwise it is hidden.
            if (mSingleViewMode) {
                TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
                tvTitle.setText(getString(R.string.title_account_faq));

                toolbar.setNavigationIcon(R.drawable.ic_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onToolbarBackButtonPressed();
                    }
                });
            }
            else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only after a successful response, once both lists are filled.
     */
    private void initFaqList()
    {
        updateListAdapter();

        mFaqList.setOnItemClickListener((parent, view, position, id) -> {
            DIFaqItem currentItem = mCurrentItems.get(position);
                // Only question rows react; tapping an answer row does nothing.
                if (currentItem.faqType == DIFaqType.TITLE) {
                    // Positions include answer rows inserted above, so subtracting the count of
                    // opened questions gives the question index. For example, with questions 0 and
                    // 1 open the rows are Q0 A0 Q1 A1 Q2, so Q2 sits at position 4 with two opened
                    // before it, and 4 minus 2 gives mFaqContent.get(2).
                    int maximisedBelow = getFaqsMaximisedBefore(position);

                    if (!currentItem.isMaximised) {
                        mCurrentItems.add(position + 1, mFaqContent.get(position - maximisedBelow));
                        mCurrentItems.get(position).isMaximised = true;
                    }
                    else {
                        // An opened question always has its answer at the next position, so that
                        // row is the one removed.
                        mCurrentItems.remove(position + 1);
                        mCurrentItems.get(position).isMaximised = false;
                    }

                    // A fresh adapter is built on each toggle, and setSelection brings the tapped
                    // question back into view.
                    updateListAdapter();
                    mFaqList.setSelection(position);
                }
        });
    }

    private void updateListAdapter() {                              //customized list, adapter.
        NewFaqAdapter newFaqAdapter = new NewFaqAdapter(getContext(), mCurrentItems);
        mFaqList.setAdapter(newFaqAdapter);
    }

    /**
     * Counts opened questions strictly above position. Answer rows are created closed and never
     * marked opened, so only questions are counted.
     */
    private int getFaqsMaximisedBefore(int position) {
        int maximisedBefore = 0;

        for (int index = 0; index < position; index++) {
            if (mCurrentItems.get(index).isMaximised == true) {
                maximisedBefore++;
            }
        }

        return maximisedBefore;
    }

    private ArrayList<DIFaqItem> getFaqTitles() {
        ArrayList<DIFaqItem> titles = new ArrayList<>();

        titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_1), false));
        titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_2), false));
        titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_3), false));
        titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_11), false));
        titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_5), false));
        titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_6), false));
        titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_7), false));

        if (!DIUser.get().getType()) {
            titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_10), false));
            titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_4), false));
            titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_8), false));
            titles.add(new DIFaqItem(DIFaqType.TITLE, getString(R.string.title_faq_9), false));
        }

        return titles;
    }

    private ArrayList<DIFaqItem> getFaqContent() {
        ArrayList<DIFaqItem> content = new ArrayList<>();

        content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_1), false));
        content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_2), false));
        content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_3), false));
        content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_11), false));
        content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_5), false));
        content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_6), false));
        content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_7), false));

        if (!DIUser.get().getType()) {
            content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_10), false));
            content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_4), false));
            content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_8), false));
            content.add(new DIFaqItem(DIFaqType.CONTENT, getString(R.string.content_faq_9), false));
        }

        return content;
    }

    /**
     * Asynchronous fetch of the FAQ for the current user id; Retrofit on Android delivers these
     * callbacks on the main thread.
     */
    private void gettingFaqResponseWebservice () {
        String userId = DIUser.get().getUserId();
        DIServiceInterface service = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsFaqResponse> call = service.doGetFaq(userId);
        call.enqueue(new Callback<WsFaqResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsFaqResponse> call, @NonNull Response<WsFaqResponse> response) {
                hideActivityIndicator();
                // No listener: the screen has gone, so nothing is shown.
                if (mListener == null) return;
                // A null body covers an HTTP error; the generic failure text is shown then.
                WsFaqResponse wsFaqResponse = response.body();
                // An empty list is handled like a failure and shows the server's message.
                if (wsFaqResponse != null && wsFaqResponse.response.size() > 0)
                {
                    // The card holding the list becomes visible only once questions arrive.
                    cardView.setVisibility(View.VISIBLE);
                    // Both lists come from the same response in the same order, which keeps
                    // question i paired with answer i for the tap handler.
                    mCurrentItems = setFaqTitles(wsFaqResponse.response);
                    mFaqContent = setFaqContent(wsFaqResponse.response);
                    initFaqList();
                }
                else
                    singleActionAlertDialog(getString(R.string.call_status_failed_failed), wsFaqResponse != null ? wsFaqResponse.message : getString(R.string.message_generic_webservice_error), getString(R.string.dialog_button_ok));
            }

            @Override
            public void onFailure(@NonNull Call<WsFaqResponse> call, @NonNull Throwable t) {
                hideActivityIndicator();
                if (mListener == null) return;
                // On a network or parsing failure the exception text itself is shown in the
                // dialog.
                singleActionAlertDialog(getString(R.string.call_status_failed_failed), t.toString(), getString(R.string.dialog_button_ok));
                call.cancel();
            }
        });
    }

    /**
     * Builds one closed question row from each detail's mQuestion; setFaqContent does the same
     * with mAnswer.
     */
    private ArrayList<DIFaqItem> setFaqTitles (ArrayList<WsFaqDetail> customItems) {
        ArrayList<DIFaqItem> titles = new ArrayList<>();
        for(int i=0; i<customItems.size(); i++)
            titles.add(new DIFaqItem(DIFaqType.TITLE, customItems.get(i).mQuestion, false));
        return titles;
    }


    private ArrayList<DIFaqItem> setFaqContent (ArrayList<WsFaqDetail> customItems) {
        ArrayList<DIFaqItem> content = new ArrayList<>();
        for(int i=0; i<customItems.size(); i++)
            content.add(new DIFaqItem(DIFaqType.CONTENT, customItems.get(i).mAnswer, false));
        return content;
    }

    /**
     * Host callbacks; getToolbar may return null, and toolbar setup is then skipped.
     */
    public interface OnAccountFAQInteractionListener {
        Toolbar getToolbar();
        void onToolbarBackButtonPressed();
    }
}
