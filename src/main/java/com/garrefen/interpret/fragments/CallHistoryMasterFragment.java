/*
 * Shows the signed-in user's call history as a list on top of HistoryMasterFragment, with a
 * summary of the amount charged and a calendar of call dates. The usual path loads a page through
 * DIUser's call-history store, using fetchCallHistoryData for plain or date-range loads and
 * fetchCallHistoryDataMultipleFilter for audio, video or language filters. Both callbacks clear
 * mLoadingHistory and, on success, go through onCallHistoryLoaded to re-plot dates and rebuild the
 * adapter. A scroll listener asks for the next page when the last row shows, reusing whichever
 * fetch path matches the active filter. A second path, fetchCallHistory, filters one directly
 * fetched response in memory, and item selection reads whichever list field that path or the store
 * path last filled.
 */
package com.garrefen.interpret.fragments;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.CallHistoryAdapter;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.WsCallHistoryData;
import com.garrefen.interpret.http_client.WsCallHistoryResponse;
import com.garrefen.interpret.utility_classes.DIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallHistoryMasterFragment extends HistoryMasterFragment {
    /**
     * Set only when fetchCallHistory gets a successful response; settingDataWithNewFilter reads
     * its response list.
     */
    private WsCallHistoryResponse mCallHistory = null;
    private HashSet<WsCallHistoryData> mHashSetLanguages = new HashSet<>();
    /**
     * filteredCallsListener holds the list shown after a store load, and filteredCallsVideoAudio
     * holds the list shown after in-memory filtering. historyListItemSelected indexes into one of
     * them, so whichever list is on screen must also be stored in the matching field.
     */
    ArrayList<WsCallHistoryData> filteredCallsFinal = null,
            filteredCallsAudio = null,
            filteredCallsVideo = null,
            filteredCallsVideoAudio = null,
            filteredCallsListener = null;

    /**
     * Takes no arguments; all state is set up by the inherited lifecycle hooks.
     */
    public static CallHistoryMasterFragment newInstance() {
        return new CallHistoryMasterFragment();
    }

    @Override
    protected void initComponents(View v) {
        // The base class binds the views first; the summary, button and message views used below
        // depend on that.
        super.initComponents(v);
        this.isCredit = false;
        mFilterSummaryTitle.setText(getString(R.string.title_total_usage));
        // The total starts at 0 rounded to two decimals and is replaced by showRecyclerView after
        // a successful load.
        mFilterSummaryValue.setText(DIUtils.roundedCurrencyString(0.0, 2));
        ((Button)v.findViewById(R.id.buttonReloadHistory)).setText(getString(R.string.title_reload_call_history));
        ((TextView)v.findViewById(R.id.tvLoadingErrorMessageViewMessage)).setText(getString(R.string.message_call_history_load_error));
        ((TextView)v.findViewById(R.id.tvNoResults)).setText(getString(R.string.message_call_history_no_results));
    }

    @Override
    protected void initHistory() {
        super.initHistory();
        // Raised before the request so the scroll listener cannot start a second fetch; each fetch
        // callback clears it again.
        mLoadingHistory = true;
        hideReloadMessageView();
        // Empty strings as both dates ask for the current page without a date bound.
        fetchCallHistoryData(pageCount,pageItem,"","");
    }
    /**
     * Maps a failed response type to a dialog title and message; any type outside the four failure
     * cases falls to the default text. The reload view is shown before the dialog so the list area
     * offers a retry behind it.
     */
    private void settingDataInResponse(DIWebserviceResponseType webserviceResponseType){
        String titleString = "", messageString = "";
        switch (webserviceResponseType) {
            case FAILED_CONNECTION:
                titleString = getString(R.string.title_connection_error);
                messageString = getString(R.string.message_call_history_failed_connection);
                break;
            case FAILED_JSON:
                titleString = getString(R.string.title_retrieval_error);
                messageString = getString(R.string.message_call_history_failed_json);
                break;
            case FAILED_STATUS:
                titleString = getString(R.string.title_retrieval_error);
                messageString = getString(R.string.message_call_history_failed_status);
                break;
            case FAILED_INVALID_RESPONSE:
                titleString = getString(R.string.title_connection_error);
                messageString = getString(R.string.message_call_history_invalid_response);
                break;
            default:
                titleString = getString(R.string.title_impossible_happened);
                messageString = getString(R.string.message_impossible_happened);
                break;
        }
        showReloadMessageView();
        singleActionAlertDialog(titleString,messageString, getString(R.string.dialog_button_ok));

    }

    private void onCallHistoryLoaded() {
        // Calendar marks are plotted before the list is rebuilt, and both read the freshly loaded
        // store data.
        plotHistoryDatesOnCalendar();
        validateFilterResultsAndProceed();
    }

    @Override
    protected void validateFilterResultsAndProceed() {
        super.validateFilterResultsAndProceed();
        // The list is rebuilt only when no load is running, no reload message is up and the list
        // view exists; otherwise only the base class work runs.
        if (!mLoadingHistory && !mShowingReloadMessage && mHistoryList != null) {
            ArrayList<WsCallHistoryData> filteredCalls = DIUser.get().getCallHistory().filteredCalls();
            // An empty result hides the list and shows the no-results view with the empty-state
            // image.
            if (filteredCalls.size() == 0) {
                hideView();
                showPurpleImage();
            } else {
                // The store's list becomes the selection source, and the in-memory result is
                // cleared so historyListItemSelected falls back to this list.
                filteredCallsListener = filteredCalls;
                filteredCallsVideoAudio = null;
                showPurpleImage();
                lvHistoryListRl.setVisibility(View.VISIBLE);
                mHistoryList.setVisibility(View.VISIBLE);
                mNoResultsMessageView.setVisibility(View.GONE);
                showRecyclerView(filteredCalls);
            }
        }
    }

    /**
     * Hides the loading indicator, installs a new adapter over the given list, shows the store's
     * filtered charge total rounded to two places and gives the sort button the row count. The
     * scroll listener is replaced on every call.
     */
    private void showRecyclerView(ArrayList<WsCallHistoryData> filteredCalls) {
        hideActivityIndicator();
        CallHistoryAdapter callHistoryAdapter = new CallHistoryAdapter(getActivity(), filteredCalls);
        mHistoryList.setAdapter(callHistoryAdapter);
        updateFilterSummaryForPeriod(DIUtils.roundedCurrencyString(
                DIUser.get().getCallHistory().filteredAmountCharged(), 2));
        updateFilterSortHistoryButton(filteredCalls.size());
        mHistoryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstvisibleitem, int visibleitemcount, int totalItemcount) {
                // Load the next page once the end of the list is reached
                if (!DIUser.get().getCallHistory().totalItems().equals("")) {
                    callHistoryTotal = Integer.parseInt(DIUser.get().getCallHistory().totalItems());
                    if (callHistoryTotal > 10) {
                        if (callHistoryTotal != totalItemcount) {
                            if (firstvisibleitem + visibleitemcount == totalItemcount) {
                                if (!mLoadingHistory) {
                                    mLoadingHistory = true;
                                    pageItem = 50;
                                    pageCount = pageCount + 1;
                                    // The non-short-circuit | evaluates all three flags; the
                                    // result matches ||. Type or language filters take precedence
                                    // over a date-click filter.
                                    if (enableAudioCallFilter | enableVideoCallFilter | enableLanguageFilter) {
                                        fetchCallHistoryDataMultipleFilter(pageCount, pageItem, startDate, endDate, enableAudioCallFilter, enableVideoCallFilter, languageSearch);
                                    } else if (isDateClickFilter) {
                                        fetchCallHistoryData(pageCount, pageItem, startDate, endDate);
                                    } else {
                                        // With no filter active the stored dates are cleared and
                                        // initHistory fetches the incremented page with no date
                                        // bound.
                                        startDate = "";
                                        endDate = "";
                                        initHistory();
                                    }


                                }
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void updateHistoryDateFilterByOption(Date startDate, Date endDate, boolean audioCall, boolean videoCall, ArrayList<String> languages, boolean filtered, String filtered_date) {
        // Both ends become Unix seconds: the start day at 05:59:58 local time and the end day at
        // 23:59:58. Paging restarts at page 0 with 50 items.
        long mSelectedDateRangeStartTimestamp = convertDateIntoSpecificFormateStart(startDate) / 1000;
        String mSelectedDateRangeStartString = String.valueOf(mSelectedDateRangeStartTimestamp);
        long mSelectedDateRangeEndTimestamp = convertDateIntoSpecificFormate(endDate) / 1000;
        String mSelectedDateRangeEndString = String.valueOf(mSelectedDateRangeEndTimestamp);
        this.startDate = mSelectedDateRangeStartString;
        this.endDate = mSelectedDateRangeEndString;
        pageCount = 0;
        pageItem = 50;
        // Only a filtered request whose date option is not "all" sends the range; otherwise the
        // stored dates are cleared and empty strings keep date keys out of the filter map.
        if (filtered && !filtered_date.equals("all")) {
            fetchCallHistoryDataMultipleFilter(pageCount, pageItem, mSelectedDateRangeStartString, mSelectedDateRangeEndString, audioCall, videoCall, languages);
        } else {
            this.startDate = "";
            this.endDate = "";
            fetchCallHistoryDataMultipleFilter(pageCount, pageItem, "", "", audioCall, videoCall, languages);

        }
    }

    /**
     * Switches the list area to the no-results view and stops the loading indicator.
     */
    private void hideView() {
        hideActivityIndicator();
        lvHistoryListRl.setVisibility(View.GONE);
        mHistoryList.setVisibility(View.GONE);
        mNoResultsMessageView.setVisibility(View.VISIBLE);
    }
    private void showPurpleImage() {
        // Replaces the empty-state image and zeroes its margins; the cast expects the image to sit
        // in a LinearLayout.
        imgEmptyResult.setImageDrawable(getResources().getDrawable(R.drawable.empty_state_purple));
        LinearLayout.LayoutParams emptyImageParams = (LinearLayout.LayoutParams) imgEmptyResult.getLayoutParams();
        emptyImageParams.setMargins(0, 0, 0, 0);
        imgEmptyResult.setLayoutParams(emptyImageParams);
    }
    @Override
    protected void gettingNewResultsAndProceed(Date startDate, Date endDate) {
        // Uses the same second-based conversion as updateHistoryDateFilterByOption and restarts
        // paging at page 0 with 50 items.
        long mSelectedDateRangeStartTimestamp = convertDateIntoSpecificFormateStart(startDate) / 1000;
        String mSelectedDateRangeStartString = String.valueOf(mSelectedDateRangeStartTimestamp);
        long mSelectedDateRangeEndTimestamp = convertDateIntoSpecificFormate(endDate) / 1000;
        String mSelectedDateRangeEndString = String.valueOf(mSelectedDateRangeEndTimestamp);
        pageCount = 0;
        pageItem = 50;
        // Equal start and end values send only the start and store an empty end. One picked day
        // still gives two values, 05:59:58 and 23:59:58, 64800 seconds apart, so both are sent.
        if (mSelectedDateRangeStartString.equals(mSelectedDateRangeEndString)) {
            this.startDate = mSelectedDateRangeStartString;
            this.endDate = "";
            fetchCallHistoryData(pageCount, pageItem, mSelectedDateRangeStartString, "");
        } else {
            this.startDate = mSelectedDateRangeStartString;
            this.endDate = mSelectedDateRangeEndString;
            fetchCallHistoryData(pageCount, pageItem, mSelectedDateRangeStartString, mSelectedDateRangeEndString);
        }
    }

    /**
     * Rebuilds the given day in the default time zone through the deprecated Date getters (year
     * offset by 1900) and sets it to 23:59:58. Formatting the Calendar's time with Date.toString
     * and parsing it back through the matching pattern drops the milliseconds that
     * Calendar.getInstance carried over from the current moment. The result is epoch milliseconds;
     * callers divide by 1000. A ParseException leaves the result at 0.
     */
    private long convertDateIntoSpecificFormate(Date endDate) {
        long selectedEndDate = 0;
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, endDate.getYear() + 1900);
            cal.set(Calendar.MONTH, endDate.getMonth());
            cal.set(Calendar.DAY_OF_MONTH, endDate.getDate());
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 58);
            String toParseAbout = "" + cal.getTime();
            SimpleDateFormat abc = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
            Date d = abc.parse(toParseAbout);
            SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            smp.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d2 = abc.parse(d.toString());
            Log.e("TAG", "new time date end" + d2.getTime());
            selectedEndDate = d2.getTime();
        } catch (ParseException e) {

        }
        return selectedEndDate;

    }

    /**
     * Same conversion as convertDateIntoSpecificFormate, but sets the time to 05:59:58 for the
     * start of the range; a ParseException also leaves 0.
     */
    private long convertDateIntoSpecificFormateStart(Date startDate) {
        long selectedStartDate = 0;
        try {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, startDate.getYear() + 1900);
            cal.set(Calendar.MONTH, startDate.getMonth());
            cal.set(Calendar.DAY_OF_MONTH, startDate.getDate());
            cal.set(Calendar.HOUR_OF_DAY, 5);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 58);
            String toParseAbout = "" + cal.getTime();
            SimpleDateFormat abc = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH);
            Date d = abc.parse(toParseAbout);
            SimpleDateFormat smp = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            smp.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date d2 = abc.parse(d.toString());
            Log.e("TAG", "new time date Start :" + d2.getTime());
            selectedStartDate = d2.getTime();
        } catch (ParseException e) {

        }
        return selectedStartDate;

    }

    private void fetchCallHistoryData(int pageCount, int pageItem, String fDate, String eDate) {
        // Later pages show only the small progress view; page 0 shows the full-screen loading
        // indicator.
        if (pageCount >= 1) {
            progress.setVisibility(View.VISIBLE);
        } else {
            showFragmentIndicator(getActivity(), getString(R.string.activity_loading_call_history));
        }
        DIUser.get().getCallHistory().fetchCallHistory(type -> {
            // The loading flag and progress view are reset before the listener check, so a load
            // always ends even if nothing else runs.
            mLoadingHistory = false;
            progress.setVisibility(View.GONE);
            // With no listener attached the callback stops here and leaves the views untouched.
            if (mListener == null) {
                return;
            }
            if (type == DIWebserviceResponseType.SUCCESS) {
                onCallHistoryLoaded();
            } else {
                hideActivityIndicator();
                settingDataInResponse(type);
            }
        }, pageCount, pageItem, fDate, eDate);
    }

    /**
     * Same flow as fetchCallHistoryData, but the dates and filters go to the store as the
     * parameter map built by settingHashMapFilter.
     */
    private void fetchCallHistoryDataMultipleFilter(int pageCount, int pageItem, String fdate, String edate, boolean enableAudioCallFilter, boolean enableVideoCallFilter, ArrayList<String> languages) {
        if (pageCount >= 1) {
            progress.setVisibility(View.VISIBLE);
        } else {
            showFragmentIndicator(getActivity(), getString(R.string.activity_loading_call_summary));
        }
        DIUser.get().getCallHistory().fetchCallHistoryFilter(type -> {
            mLoadingHistory = false;
            progress.setVisibility(View.GONE);
            if (mListener == null) {
                return;
            }
            if (type == DIWebserviceResponseType.SUCCESS) {
                onCallHistoryLoaded();
            } else {
                hideActivityIndicator();
                settingDataInResponse(type);
            }
        }, pageCount, pageItem, settingHashMapFilter(fdate, edate, enableAudioCallFilter, enableVideoCallFilter, languages));
    }

    /**
     * Builds request parameters with indexed keys. For example, languages ["French", "Spanish"]
     * give languages[0]=French and languages[1]=Spanish. Audio always takes call_types[0] when
     * both types are on. Dates are added only when both strings are non-empty, and equal dates
     * send only start_date. Both date strings must be non-null.
     */
    private HashMap<String, String> settingHashMapFilter(String fdate, String edate, boolean enableAudioCallFilter, boolean enableVideoCallFilter, ArrayList<String> languages) {
        HashMap<String, String> mHashMap = new HashMap<String, String>();
        if (languages != null && languages.size() > 0) {
            for (int i = 0; i < languages.size(); i++) {
                mHashMap.put("languages[" + i + "]", languages.get(i));
            }
        }
        if (enableAudioCallFilter && enableVideoCallFilter) {
            mHashMap.put("call_types[0]", "audio");
            mHashMap.put("call_types[1]", "video");
        } else if (enableVideoCallFilter) {
            mHashMap.put("call_types[0]", "video");
        } else if (enableAudioCallFilter) {
            mHashMap.put("call_types[0]", "audio");
        }
        if (!fdate.equals("") && !edate.equals("")) {
            if (fdate.equals(edate)) {
                mHashMap.put("start_date", fdate);
            } else {
                mHashMap.put("start_date", fdate);
                mHashMap.put("end_date", edate);
            }

        }


        return mHashMap;
    }

    /**
     * Filters mCallHistory in memory. Calls dated within the range, both ends inclusive, are kept
     * first. Then the audio and video flags narrow them: both on gives audio calls followed by
     * video calls, audio only gives audio calls, video only gives video calls, and neither keeps
     * every call in range. The language filter and display step follow. Nothing happens when no
     * response is stored.
     */
    private void settingDataWithNewFilter(Date mFilterDateStart, Date mFilterDateEnd, boolean checkAudio, ArrayList<String> languageSearched, boolean checkVideo) {
        ArrayList<WsCallHistoryData> filteredCalls = new ArrayList<>();
        filteredCallsAudio = new ArrayList<>();
        filteredCallsVideo = new ArrayList<>();
        filteredCallsVideoAudio = new ArrayList<>();
        if (mCallHistory != null && mCallHistory.response != null) {
            for (WsCallHistoryData historyCall : mCallHistory.response) {
                Date callDate = historyCall.getCallDate();
                // Every record in the response goes into the set, whether or not it falls in the
                // range.
                mHashSetLanguages.add(historyCall);
                if (!callDate.before(mFilterDateStart) && !callDate.after(mFilterDateEnd)) {
                    filteredCalls.add(historyCall);
                }
            }
            if (checkAudio) {
                filteredCallsAudio = getAllAudioFilters(filteredCalls, filteredCallsAudio);
            } else {
                filteredCallsAudio.addAll(filteredCalls);
            }
            if (checkVideo) {
                filteredCallsVideo = getAllVideoFilters(filteredCalls, filteredCallsVideo);
            } else {
                if (checkAudio) {
                    filteredCallsVideo.addAll(filteredCallsAudio);
                } else {
                    filteredCallsVideo.addAll(filteredCalls);
                }
            }
            if (checkAudio && checkVideo) {
                filteredCallsVideoAudio.addAll(filteredCallsAudio);
                filteredCallsVideoAudio.addAll(filteredCallsVideo);
            } else {
                filteredCallsVideoAudio.addAll(filteredCallsVideo);
            }
            searchByLanguage(filteredCallsVideoAudio, languageSearched);
        }
    }

    /**
     * Appends matching records to the passed list and returns that same list. The opi_type
     * comparison is exact and case-sensitive and needs a non-null opi_type.
     */
    private ArrayList<WsCallHistoryData> getAllVideoFilters(ArrayList<WsCallHistoryData> filteredCalls, ArrayList<WsCallHistoryData> filteredCallsVideo) {
        for (int i = 0; i < filteredCalls.size(); i++) {
            if (filteredCalls.get(i).opi_type.equals("video")) {
                filteredCallsVideo.add(filteredCalls.get(i));
            }
        }
        return filteredCallsVideo;
    }

    /**
     * Same as getAllVideoFilters for "audio"; the returned list is the one passed in.
     */
    private ArrayList<WsCallHistoryData> getAllAudioFilters(ArrayList<WsCallHistoryData> filteredCalls, ArrayList<WsCallHistoryData> filteredCallsAudio) {
        for (int i = 0; i < filteredCalls.size(); i++) {
            if (filteredCalls.get(i).opi_type.equals("audio")) {
                filteredCallsAudio.add(filteredCalls.get(i));
            }
        }
        return filteredCallsAudio;
    }

    /**
     * With languages given, matches are gathered in the order of languageSearched, so a language
     * listed twice adds its calls twice. With no languages, the passed list itself is sorted and
     * shown.
     */
    private void searchByLanguage(ArrayList<WsCallHistoryData> filteredCalls, ArrayList<String> languageSearched) {
        // Reset here because searchByLanguageOneByOne only appends to this field.
        filteredCallsFinal = new ArrayList<>();
        if (languageSearched != null && languageSearched.size() > 0) {
            for (int j = 0; j < languageSearched.size(); j++) {
                searchByLanguageOneByOne(languageSearched.get(j), filteredCalls);
            }
            filterCallByAssendingOrder(filteredCallsFinal);
        } else {
            filterCallByAssendingOrder(filteredCalls);
        }

    }
    /**
     * Sorts in place by call reference, highest first, then switches between the list and the
     * no-results view. The sorted list becomes filteredCallsVideoAudio so item positions map to
     * the adapter built from it.
     */
    private void filterCallByAssendingOrder(ArrayList<WsCallHistoryData> filteredCallsFinal) {
        Collections.sort(filteredCallsFinal, new Comparator<WsCallHistoryData>() {
            public int compare(final WsCallHistoryData object1, final WsCallHistoryData object2) {
                return object1.getCallReference() > object2.getCallReference() ? -1 : 1;
            }
        });
        if (filteredCallsFinal.size() == 0) {
            lvHistoryListRl.setVisibility(View.GONE);
            mHistoryList.setVisibility(View.GONE);
            mNoResultsMessageView.setVisibility(View.VISIBLE);
            showPurpleImage();
        } else {
            showPurpleImage();
            lvHistoryListRl.setVisibility(View.VISIBLE);
            mHistoryList.setVisibility(View.VISIBLE);
            mNoResultsMessageView.setVisibility(View.GONE);
        }

        filteredCallsVideoAudio = filteredCallsFinal;
        CallHistoryAdapter callHistoryAdapter = new CallHistoryAdapter(getActivity(), filteredCallsFinal);
        mHistoryList.setAdapter(callHistoryAdapter);
    }

    /**
     * Appends each call whose language equals name exactly; language must be non-null on every
     * record.
     */
    private void searchByLanguageOneByOne(String name, ArrayList<WsCallHistoryData> filteredCalls) {
        for (int j = 0; j < filteredCalls.size(); j++) {
            if (filteredCalls.get(j).language.equals(name)) {
                filteredCallsFinal.add(filteredCalls.get(j));
            }
        }
    }

    /**
     * Requests page 1 with 10 items for the current user straight from the web service, bypassing
     * DIUser's store. A null body or a false status shows the no-results view. Success stores the
     * response and filters it in memory with the given arguments.
     */
    public void fetchCallHistory(Date mFilterDateStart, Date mFilterDateEnd, boolean checkAudio, ArrayList<String> languageSearched, boolean checkVideo) {
        Call<WsCallHistoryResponse> call = DIServiceGenerator.createService(
                DIServiceInterface.class).doFetchCallHistory(DIUser.get().getUserId(), 1,10);
        call.enqueue(new Callback<WsCallHistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsCallHistoryResponse> call, @NonNull Response<WsCallHistoryResponse> response) {
                WsCallHistoryResponse mllResponse = response.body();
                if (mllResponse == null) {
                    hideView();
                } else if (!mllResponse.status) {
                    hideView();
                } else {
                    mCallHistory = mllResponse;
                    hideActivityIndicator();
                    settingDataWithNewFilter(mFilterDateStart, mFilterDateEnd, checkAudio, languageSearched, checkVideo);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsCallHistoryResponse> call, @NonNull Throwable t) {
                // On failure only the indicator is hidden; the list keeps its previous content.
                hideActivityIndicator();
                call.cancel();
            }
        });


    }

    /**
     * Payment filter options have no effect here; the body is empty.
     */
    @Override
    protected void updateHistoryDateFilterByOptionPayment(Date startDate, Date endDate, boolean mSelectedCreditRecharge, boolean mSelectedAutoRecharge, boolean isDateSelection, String mWhichPaymentSelection) {

    }

    @Override
    protected void updateHistoryDateFilter(Date mSelectedDateRangeStartDate, Date mSelectedDateRangeEndDate) {
        super.updateHistoryDateFilter(mSelectedDateRangeStartDate, mSelectedDateRangeEndDate);
        // After the base class handles the range, the store gets the same bounds so its filtered
        // list and totals follow the selection.
        DIUser.get().getCallHistory().setDateFilter(mSelectedDateRangeStartDate, mSelectedDateRangeEndDate);
    }

    @Override
    protected ArrayList<Date> getAllHistoryDates() {
        // Calendar dates come from the store, so they reflect only the pages loaded so far.
        return DIUser.get().getCallHistory().allDates();
    }

    @Override
    protected void historyListItemSelected(int position) {
        super.historyListItemSelected(position);
        WsCallHistoryData selectedCall = null;
        // The in-memory result wins when it is non-empty; otherwise the store list is used. When
        // both are null, a null call is passed to the listener.
        if (filteredCallsVideoAudio!=null && filteredCallsVideoAudio.size() > 0) {
            selectedCall = filteredCallsVideoAudio.get(position);
        } else if(filteredCallsListener!=null) {
            selectedCall = filteredCallsListener.get(position);
        }
        mListener.onCallHistoryItemSelected(selectedCall);
    }

    @Override
    protected void sortHistoryButtonPressed() {
        super.sortHistoryButtonPressed();
        // The store flips its sort order, and the list is rebuilt from the store's newly ordered
        // filtered calls.
        DIUser.get().getCallHistory().toggleFilterSortOrder();
        validateFilterResultsAndProceed();
    }
}
