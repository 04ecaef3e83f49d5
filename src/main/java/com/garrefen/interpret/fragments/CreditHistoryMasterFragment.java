/*
 * Shows the user's credit recharge history as a list, with a "total recharged" summary, paging,
 * filters, an empty-results view and error dialogs. The main path is initHistory, then
 * fetchCreditHistoryData, which asks the shared DIUser credit history object to load a page. Its
 * callback, onHistoryFetchResponse, leads on success to validateFilterResultsAndProceed and then
 * showRecyclerView, which binds the adapter and loads further pages on scroll. Filter changes
 * reset the page to 0 and refetch with date bounds in epoch seconds. A second path,
 * fetchCreditHistory, calls the web service directly and filters the result locally into
 * filteredAllPayment, which item selection then prefers. The mLoadingHistory flag keeps page loads
 * from overlapping.
 */
package com.garrefen.interpret.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.CreditsHistoryAdapter;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsCreditHistoryData;
import com.garrefen.interpret.http_client.WsCreditHistoryResponse;
import com.garrefen.interpret.utility_classes.DIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Toolbar and back-button requests from the detail screen are forwarded unchanged to mListener, so
 * mListener must be set before they arrive.
 */
public class CreditHistoryMasterFragment extends HistoryMasterFragment implements CreditHistoryDetailFragment.OnCreditHistoryDetailsInteractionListener {
    /**
     * Holds the last response from fetchCreditHistory whose body was non-null with a true status;
     * settingDataWithNewFilter reads it.
     */
    private WsCreditHistoryResponse mCreditHistory = null;

    public static CreditHistoryMasterFragment newInstance() {

        CreditHistoryMasterFragment fragment = new CreditHistoryMasterFragment();
        return fragment;
    }

    @Override
    protected void initComponents(View rootView) {
        super.initComponents(rootView);

        initToolbar(rootView);

        isCredit = true;

        mFilterSummaryTitle.setText(getString(R.string.title_total_recharged));
        // The summary starts at zero, rounded to two decimals, and updateFilterSummaryForPeriod
        // replaces it once a filtered list is shown.
        mFilterSummaryValue.setText(DIUtils.roundedCurrencyString(0.0, 2));

        Button reload = (Button) rootView.findViewById(R.id.buttonReloadHistory);
        reload.setText(getString(R.string.title_reload_credit_history));

        TextView errorMessage = (TextView) rootView.findViewById(R.id.tvLoadingErrorMessageViewMessage);
        errorMessage.setText(getString(R.string.message_credit_history_load_error));

        TextView noResults = (TextView) rootView.findViewById(R.id.tvNoResults);
        noResults.setText(getString(R.string.message_no_credit_history));
    }


    private void initToolbar(View rootView) {
        mListener.getToolbar();
    }

    @Override
    public void onToolbarBackButtonPressed() {
        mListener.onToolbarBackButtonPressed();
    }

    @Override
    public Toolbar getToolbar() {
        return mListener.getToolbar();
    }

    @Override
    protected void initHistory() {
        super.initHistory();
        // Setting the loading flag before the fetch makes validateFilterResultsAndProceed and the
        // scroll listener do nothing until onHistoryFetchResponse clears it.
        mLoadingHistory = true;
        hideReloadMessageView();
        // The page index and size come from the shared pageCountCredit and pageItemCredit fields,
        // so a call from the scroll listener asks for whatever page it just advanced to, with no
        // date range or type flags.
        fetchCreditHistoryData(pageCountCredit, pageItemCredit, "", "",false,false);
    }

    private void fetchCreditHistoryData(int pageCountCredit, int pageItemCredit, String start, String end, boolean mCreditRecharge, boolean mAutoRecharge) {

        // The first page (index 0) gets the full-screen loading indicator, while later pages only
        // show the smaller progress view, so the visible list stays usable during paging.
        if (pageCountCredit >= 1)
            progress.setVisibility(View.VISIBLE);
        else
            showFragmentIndicator(getActivity(),getString(R.string.activity_loading_credit_history));
        DIUser.get().getCreditHistory().fetchCreditHistory(this::onHistoryFetchResponse, pageCountCredit, pageItemCredit,start, end,mCreditRecharge,mAutoRecharge);
    }

    private void onHistoryFetchResponse(DIWebserviceResponseType responseType) {

        // The loading flag and progress view are cleared before the listener check, so a response
        // that arrives after mListener is gone still unblocks paging.
        mLoadingHistory = false;
        progress.setVisibility(View.GONE);
        if (mListener == null)
            return;

        if (responseType == DIWebserviceResponseType.SUCCESS) {
            onCreditHistoryLoaded();
        } else {
            hideActivityIndicator();
            settingDataInResponse(responseType);
        }
    }

    /**
     * Each failure type is mapped to a title and message for a one-button dialog, and the reload
     * view is shown so the user can retry; any other value, SUCCESS included, falls to the default
     * texts.
     */
    private void settingDataInResponse(DIWebserviceResponseType responseType) {
        String title;
        String message;
        switch (responseType) {
            case FAILED_CONNECTION:
                title = getString(R.string.title_connection_error);
                message = getString(R.string.message_credit_history_failed_connection);
                break;
            case FAILED_JSON:
                title = getString(R.string.title_retrieval_error);
                message = getString(R.string.message_credit_history_failed_json);
                break;
            case FAILED_STATUS:
                title = getString(R.string.title_retrieval_error);
                message = getString(R.string.message_credit_history_failed_status);
                break;
            case FAILED_INVALID_RESPONSE:
                title = getString(R.string.title_connection_error);
                message = getString(R.string.message_credit_history_invalid_response);
                break;
            default:
                title = getString(R.string.title_impossible_happened);
                message = getString(R.string.message_impossible_happened);
                break;
        }

        showReloadMessageView();
        singleActionAlertDialog(title, message, getString(R.string.dialog_button_ok));
    }

    private void onCreditHistoryLoaded() {
        plotHistoryDatesOnCalendar();
        validateFilterResultsAndProceed();
    }

    @Override
    protected void validateFilterResultsAndProceed() {
        super.validateFilterResultsAndProceed();

        // Returning while a page is loading or the reload view is up keeps a stale or failed state
        // from being drawn over.
        if (mLoadingHistory || mShowingReloadMessage) {
            return;
        }

        if (mHistoryList != null) {
            // The list comes from the shared credit history after its own date filter and sort
            // order; an empty result hides the list, its titles and container, and shows the
            // no-results message.
            ArrayList<WsCreditHistoryData> filteredHistory = DIUser.get().getCreditHistory().filteredOrders();
            if (filteredHistory.size() == 0) {
                hideActivityIndicator();
                lvHistoryListRl.setVisibility(View.GONE);
                mListTitles.setVisibility(View.GONE);
                mHistoryList.setVisibility(View.GONE);

                mNoResultsMessageView.setVisibility(View.VISIBLE);
            } else {
                lvHistoryListRl.setVisibility(View.VISIBLE);
                mHistoryList.setVisibility(View.VISIBLE);

                mNoResultsMessageView.setVisibility(View.GONE);
                showRecyclerView(filteredHistory);
            }

        }
    }

    private void showRecyclerView(ArrayList<WsCreditHistoryData> filteredHistory) {
        hideActivityIndicator();

        // Clearing filteredAllPayment makes historyListItemSelected index into filteredOrders,
        // which is the list this adapter is built from.
        filteredAllPayment = null;
        CreditsHistoryAdapter adapter = new CreditsHistoryAdapter(getActivity(), filteredHistory);
        mHistoryList.setAdapter(adapter);
        updateFilterSummaryForPeriod(DIUtils.roundedCurrencyString(DIUser.get().getCreditHistory().filteredAmountRecharged(), 2));
        updateFilterSortHistoryButton(filteredHistory.size());
        mHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItems is the server's item count as a string; while it is empty, no paging
                // happens.
                if (!DIUser.get().getCreditHistory().totalItems().equals("")){
                    creditHistoryTotal = Integer.parseInt(DIUser.get().getCreditHistory().totalItems());
                    // Paging only runs when the server reports more than 10 items and the list
                    // does not already hold that many rows.
                    if (creditHistoryTotal>10 && creditHistoryTotal != totalItemCount) {
                        // reached the end of the list: load the next page
                        if (firstVisibleItem + visibleItemCount == totalItemCount && !mLoadingHistory) {
                            mLoadingHistory = true;
                            // Later pages always use 50 items per page, whatever size the first
                            // request used.
                            pageItemCredit =50;
                            pageCountCredit++;

                            // payment type filter keeps the current date range
                            if (enableCreditRechargeFilter | enableAutoRechargeFilter) {
                                fetchCreditHistoryData(pageCountCredit, pageItemCredit,startDateC,endDateC,enableCreditRechargeFilter,enableAutoRechargeFilter);
                            }else {
                                // date filter
                                if (isDateClickFilter)
                                    fetchCreditHistoryData(pageCountCredit, pageItemCredit,startDateC,endDateC,false,false);
                                else
                                {
                                    // With no type or date filter, the stored bounds are cleared
                                    // and initHistory fetches the advanced page with empty dates.
                                    startDateC = "";
                                    endDateC ="";
                                    initHistory();
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void updateHistoryDateFilterByOptionPayment(Date startDate, Date endDate,boolean mSelectedCreditRecharge,boolean mSelectedAutoRecharge,boolean isDateSelection,String mWhichPaymentSelection) {
        // Both bounds are converted from milliseconds to whole epoch seconds and stored, so later
        // scroll paging can reuse them.
        startDateC = String.valueOf(convertDateIntoSpecificFormateStart(startDate) / 1000);
        endDateC =  String.valueOf(convertDateIntoSpecificFormate(endDate) / 1000);

        // A new filter always restarts from the first page with a page size of 50.
        pageCountCredit = 0;
        pageItemCredit = 50;

        // The date range is sent only for a date selection whose payment choice is not exactly
        // "all"; otherwise empty bounds are sent, but the type flags are still passed.
        if (isDateSelection && !mWhichPaymentSelection.equals("all")){
                fetchCreditHistoryData(pageCountCredit, pageItemCredit, startDateC, endDateC, mSelectedCreditRecharge, mSelectedAutoRecharge);
        }else{
            fetchCreditHistoryData(pageCountCredit, pageItemCredit, "", "",mSelectedCreditRecharge,mSelectedAutoRecharge);
        }



    }




    private void hideView(){
        hideActivityIndicator();
        lvHistoryListRl.setVisibility(View.GONE);
        mHistoryList.setVisibility(View.GONE);
        mNoResultsMessageView.setVisibility(View.VISIBLE);
    }
    @Override
    protected void gettingNewResultsAndProceed(Date startDate, Date endDate) {
        // Example: a start day gives its 05:59:58 instant and an end day its 23:59:58 instant,
        // each divided by 1000 into seconds and turned into decimal strings.
        String startDateI = String.valueOf(convertDateIntoSpecificFormateStart(startDate) / 1000);
        String endDateI =  String.valueOf(convertDateIntoSpecificFormate(endDate) / 1000);

        pageCountCredit = 0;
        pageItemCredit = 50;
        // When the two strings match, only a start bound is sent and the stored end is cleared;
        // otherwise both bounds are sent and stored for paging.
        if (startDateI.equals(endDateI)){
            startDateC = startDateI;
            endDateC ="";
            fetchCreditHistoryData(pageCountCredit, pageItemCredit, startDateC, "",false,false);

        }else {
            startDateC = startDateI;
            endDateC = endDateI;
            fetchCreditHistoryData(pageCountCredit, pageItemCredit, startDateC, endDateC,false,false);
        }
    }

    // epoch millis of the given day at 23:59:58 local time
    private long convertDateIntoSpecificFormate(Date date){
        // Stays 0 if parsing throws, so callers then get 0 seconds as the bound.
        long millis=0;
        try {
            Date pst;
            Calendar calendar = Calendar.getInstance();
            // Only year, month, day, hour, minute and second are overwritten on the current time;
            // Date's year is offset from 1900, hence the addition.
            calendar.set(Calendar.YEAR,date.getYear()+1900);
            calendar.set(Calendar.MONTH,date.getMonth());
            calendar.set(Calendar.DATE,date.getDate());
            calendar.set(Calendar.HOUR_OF_DAY,23);
            calendar.set(Calendar.MINUTE,59);
            calendar.set(Calendar.SECOND,58);

            SimpleDateFormat pstFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
            // The calendar time is printed with Date.toString and parsed back in the same English
            // pattern, and the parsed Date's own toString is parsed once more; the millis of that
            // final Date are returned.
            pst = pstFormat.parse(calendar.getTime().toString());

            SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            pstFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
            Date gmt = pstFormat.parse(pst.toString());

            Log.e("TAG", "new time date end" + gmt.getTime());

            millis = gmt.getTime();
        } catch (ParseException e) {
        }
        return  millis;
    }

    // epoch millis of the given day at 05:59:58 local time
    private long convertDateIntoSpecificFormateStart(Date date){
        // Same steps as the end-of-day conversion but at hour 5; it also yields 0 if parsing
        // fails.
        long millis=0;
        try {
            Date pst;
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR,date.getYear()+1900);
            calendar.set(Calendar.MONTH,date.getMonth());
            calendar.set(Calendar.DATE,date.getDate());
            calendar.set(Calendar.HOUR_OF_DAY,5);
            calendar.set(Calendar.MINUTE,59);
            calendar.set(Calendar.SECOND,58);

            SimpleDateFormat pstFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
            pst = pstFormat.parse(calendar.getTime().toString());

            SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            pstFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
            Date gmt = pstFormat.parse(pst.toString());

            Log.e("TAG", "new time date Start :" + gmt.getTime());

            millis = gmt.getTime();
        } catch (ParseException e) {
        }
        return  millis;
    }

    @Override
    protected void updateHistoryDateFilter(Date startDate, Date endDate) {
        super.updateHistoryDateFilter(startDate, endDate);
        // Besides the base class handling, the range is pushed into the shared credit history,
        // whose filteredOrders then reflects it.
        DIUser.get().getCreditHistory().setDateFilter(startDate, endDate);
    }

    @Override
    protected ArrayList<Date> getAllHistoryDates() {
        return DIUser.get().getCreditHistory().allDates();
    }

    // results of the payment type filter
    ArrayList<WsCreditHistoryData> filteredAutoRecharge = null;
    ArrayList<WsCreditHistoryData> filteredCreditRecharge = null;
    ArrayList<WsCreditHistoryData> filteredAllPayment = null;

    @Override
    protected void updateHistoryDateFilterByOption(Date startDate, Date endDate, boolean audioCall, boolean videoCall, ArrayList<String> languages, boolean filtered, String filtered_date) {

    }

    @Override
    protected void historyListItemSelected(int position) {
        super.historyListItemSelected(position);
        WsCreditHistoryData selectedItem;
        // A non-empty filteredAllPayment means the adapter was last built by
        // filterCallByAssendingOrder, so positions refer to that list; otherwise they refer to
        // filteredOrders. The position must be in range for whichever list is used.
        if (filteredAllPayment != null && filteredAllPayment.size()>0){
            selectedItem = filteredAllPayment.get(position);
        }else {
            selectedItem = DIUser.get().getCreditHistory().filteredOrders().get(position);
        }

        mListener.onCreditHistoryItemSelected(selectedItem);
    }

    @Override
    protected void sortHistoryButtonPressed() {
        super.sortHistoryButtonPressed();
        // The sort order lives in the shared credit history, so the list is rebuilt straight away
        // to show the toggled order.
        DIUser.get().getCreditHistory().toggleFilterSortOrder();
        validateFilterResultsAndProceed();
    }

    public void fetchCreditHistory(Date mSelectedStartDate, Date mSelectedEndDate,boolean mSelectedCreditRecharge,boolean mSelectedAutoRecharge) {

        // This path skips the shared history object and requests page 1 with 10 items for the
        // current user ID.
        Call<WsCreditHistoryResponse> call = DIServiceGenerator.createService(DIServiceInterface.class).doFetchCreditHistory(DIUser.get().getUserId(), 1,10);
        call.enqueue(new Callback<WsCreditHistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsCreditHistoryResponse> call, @NonNull Response<WsCreditHistoryResponse> response) {
                WsCreditHistoryResponse result = response.body();
                // A missing body or a false status shows the empty-results view instead of keeping
                // the old list.
                if (result == null) {
                    hideView();
                    return;
                }
                if (!result.status) {
                    hideView();
                    return;
                }
                // The response is stored before filtering because settingDataWithNewFilter reads
                // it from the field, not from a parameter.
                mCreditHistory = result;
                hideActivityIndicator();
                settingDataWithNewFilter(mSelectedStartDate,mSelectedEndDate,mSelectedCreditRecharge, mSelectedAutoRecharge);

            }

            @Override
            public void onFailure(@NonNull Call<WsCreditHistoryResponse> call, @NonNull Throwable t) {
                hideActivityIndicator();
                call.cancel();

            }
        });
    }

    /**
     * Recreating the three lists each time drops results from an earlier filter; nothing is bound
     * to the list when there is no stored response or its list is null.
     */
    private void settingDataWithNewFilter(Date mSelectedStartDate, Date mSelectedEndDate,boolean mSelectedCreditRecharge,boolean mSelectedAutoRecharge){
        ArrayList<WsCreditHistoryData> filterList = new ArrayList<>();
        filteredAutoRecharge = new ArrayList<>();
        filteredCreditRecharge = new ArrayList<>();
        filteredAllPayment = new ArrayList<>();

        if (mCreditHistory != null && mCreditHistory.response != null) {
            for (WsCreditHistoryData data : mCreditHistory.response) {
                Date time = data.getOrderDate();
                // Both bounds are inclusive: a record dated exactly at the start or end is kept.
                if (!time.before(mSelectedStartDate) && !time.after(mSelectedEndDate)) {
                    filterList.add(data);
                }
            }

            // Example with A a Credit Purchase, B an Auto Recharge and C any other type: the
            // credit flag alone gives [A], the auto flag alone gives [B], and neither flag gives
            // [A, B, C].
            if (mSelectedCreditRecharge) {
                filteredCreditRecharge = getAllCreditRechargeFilters(filterList, filteredCreditRecharge);
            } else {
                filteredCreditRecharge.addAll(filterList);
            }

            if (mSelectedAutoRecharge) {
                filteredAutoRecharge = getAllAutoRechargeFilters(filterList, filteredAutoRecharge);
            } else {
                if (mSelectedCreditRecharge){
                    filteredAutoRecharge.addAll(filteredCreditRecharge);
                }else
                    filteredAutoRecharge.addAll(filterList);
            }

            // With both flags set, the credit matches are appended to the auto matches, so the
            // example gives [B, A] before sorting.
            if (mSelectedCreditRecharge && mSelectedAutoRecharge) {
                filteredAutoRecharge.addAll(filteredCreditRecharge);
                filteredAllPayment.addAll(filteredAutoRecharge);
            } else {
                filteredAllPayment.addAll(filteredAutoRecharge);
            }

            // newest first
            Collections.sort(filteredAllPayment, new Comparator<WsCreditHistoryData>() {
                public int compare(WsCreditHistoryData c1, WsCreditHistoryData c2) {
                    return c2.dateEntered.compareTo(c1.dateEntered) ;
                }
            });
            // The adapter is built from filteredAllPayment, so its non-empty state now decides
            // which list item selection indexes into.
            filterCallByAssendingOrder(filteredAllPayment);

        }
    }
    private ArrayList<WsCreditHistoryData> getAllAutoRechargeFilters(ArrayList<WsCreditHistoryData> filteredHistory, ArrayList<WsCreditHistoryData> filterAutoRecharge) {
        for (int i = 0; i < filteredHistory.size(); i++) {
            // The match is an exact, case-sensitive string comparison; the given list is appended
            // to and returned, not copied.
            if (filteredHistory.get(i).recharge_type_c.equals("Auto Recharge"))
                filterAutoRecharge.add(filteredHistory.get(i));
        }
        return filterAutoRecharge;
    }
    private ArrayList<WsCreditHistoryData> getAllCreditRechargeFilters(ArrayList<WsCreditHistoryData> filteredHistory, ArrayList<WsCreditHistoryData> filterCreditRecharge) {

        for (int i = 0; i < filteredHistory.size(); i++) {
            // Works like the auto-recharge filter but keeps only records typed exactly "Credit
            // Purchase".
            if (filteredHistory.get(i).recharge_type_c.equals("Credit Purchase"))
                filterCreditRecharge.add(filteredHistory.get(i));
        }
        return filterCreditRecharge;
    }
    private void filterCallByAssendingOrder(ArrayList<WsCreditHistoryData> callDetailList) {
        // An empty list shows the no-results message, but an adapter is still bound, so the list
        // view never keeps older rows.
        if (callDetailList.size() == 0) {
            lvHistoryListRl.setVisibility(View.GONE);
            mHistoryList.setVisibility(View.GONE);
            mNoResultsMessageView.setVisibility(View.VISIBLE);
        } else {
            lvHistoryListRl.setVisibility(View.VISIBLE);
            mHistoryList.setVisibility(View.VISIBLE);
            mNoResultsMessageView.setVisibility(View.GONE);
        }
        CreditsHistoryAdapter adapter = new CreditsHistoryAdapter(getActivity(), callDetailList);
        mHistoryList.setAdapter(adapter);

    }


}
