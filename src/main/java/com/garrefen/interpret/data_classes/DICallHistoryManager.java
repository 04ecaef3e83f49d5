package com.garrefen.interpret.data_classes;

import androidx.annotation.NonNull;

import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.WsCallHistoryData;
import com.garrefen.interpret.http_client.WsCallHistoryResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//=============================================================
public class DICallHistoryManager {

    /**
     * This stays null until the first successful fetch, and every reader checks for both it and
     * its response list being null.
     */
    private WsCallHistoryResponse mCallHistory = null;
    private Double mFilteredAmountCharged = Double.valueOf(0);
    private Date mFilterDateStart = new Date();
    private Date mFilterDateEnd = new Date();
    /**
     * The epoch date is older than any real fetch, so a staleness check against it always asks for
     * a refresh.
     */
    private Date mLastUpdated = new Date(0); // This will cause the data to update the first time it becomes visible.
    private Boolean mSortOrderAscending = false;

    /**
     * Every call that filteredCalls visits is added here and nothing ever clears it, so the set
     * only grows across refreshes.
     */
    private HashSet<WsCallHistoryData> mHashSetLanguages = new HashSet<>();


    //===========
    public DICallHistoryManager() {
    }

    //===========
    public Date getLastUpdated() {
        return mLastUpdated;
    }

    //===========
    // Gets all the dates that contain data, sorted ascending.
    public ArrayList<Date> allDates() {

        final ArrayList<Date> outputDates = new ArrayList<Date>();

        // With no history loaded, or no response list, the result is an empty list rather than
        // null.
        if (mCallHistory != null && mCallHistory.response != null) {

            for (WsCallHistoryData call : mCallHistory.response) {
                Date d = call.getCallDate();
                // contains relies on Date.equals, which compares milliseconds, so two calls on the
                // same day collapse only when getCallDate gives back identical instants.
                if (outputDates.contains(d) == false) {
                    outputDates.add(d);
                }
            }

            // Sort the list
            Collections.sort(outputDates, new Comparator<Date>() {
                @Override
                public int compare(Date o1, Date o2) {
                    return o1.compareTo(o2); // Sort by dates
                }
            });

        }
        return outputDates;

    } //===========


    //===========
    // Gets the total number of rows reported by the server.
    public String totalItems() {
        // The server count comes back as a string, and when there is no history the result is an
        // empty string rather than null.
        if (mCallHistory != null && mCallHistory.response != null) {
            return mCallHistory.foundRows;
        }
        return "";

    } //===========

    public ArrayList<WsCallHistoryData> filteredCalls() {
        final ArrayList<WsCallHistoryData> outputFilteredCalls = new ArrayList<WsCallHistoryData>();
        ArrayList<WsCallHistoryData> callsForDate = new ArrayList<WsCallHistoryData>();

        // The charged total is reset here, but this method never adds to it, so after this call
        // filteredAmountCharged reports 0.
        mFilteredAmountCharged = 0d;
        if (mCallHistory != null && mCallHistory.response != null) {

            //loop into all the transactions
            for (WsCallHistoryData call : mCallHistory.response) {

            Date d = call.getCallDate();
                mHashSetLanguages.add(call);
                // Unlike LanguagefilteredCalls, this method applies no date filter and keeps every
                // loaded call.
                outputFilteredCalls.add(call);
            }

            // This date-string sort is fully reordered by the reference sort that follows, so that
            // sort decides the final order.
            Collections.sort(outputFilteredCalls, new Comparator<WsCallHistoryData>() {
                @Override
                public int compare(WsCallHistoryData o1, WsCallHistoryData o2) {
                    return  o2.getCallDateString().compareTo( o1.getCallDateString());
                }
            });

            // This gives descending order by call reference, largest first.
            Collections.sort(outputFilteredCalls, new Comparator<WsCallHistoryData>() {
                @Override
                public int compare(WsCallHistoryData o1, WsCallHistoryData o2) {
                    // Equal references compare as 0, keeping the comparator contract.
                    return Integer.compare(o2.getCallReference(), o1.getCallReference());
                }
            });
        }

        return outputFilteredCalls;

    } //===========

    public ArrayList<WsCallHistoryData> LanguagefilteredCalls() {
        final ArrayList<WsCallHistoryData> outputFilteredCalls = new ArrayList<WsCallHistoryData>();

        mFilteredAmountCharged = 0d;
        if (mCallHistory != null && mCallHistory.response != null) {

            for (WsCallHistoryData call : mCallHistory.response) {

                //check the dates are between start and end date
                Date d = call.getCallDate();// get the date
                // The filter is inclusive at both ends, and the end bound set in setDateFilter is
                // 23:59:59.999 of the end day.
                if (!d.before(mFilterDateStart) && !d.after(mFilterDateEnd)) {
                    outputFilteredCalls.add(call);
                    // The total charged covers only the calls that pass the date filter, and it is
                    // rebuilt on every call to this method.
                    mFilteredAmountCharged += call.getCallCharge();
                }
            }

            //add sorting asc and desc by reference number
            if(mSortOrderAscending)
            {
                Collections.sort(outputFilteredCalls, new Comparator<WsCallHistoryData>() {
                    @Override
                    public int compare(WsCallHistoryData o1, WsCallHistoryData o2) {
                        // Equal references never return 0, so the ordering among duplicates is
                        // undefined.
                        if(o1.getCallReference()>o2.getCallReference())
                        {
                            return  -1;
                        }
                        else
                            return  1;
                    }
                });
            }else{
                Collections.sort(outputFilteredCalls, new Comparator<WsCallHistoryData>() {
                    @Override
                    public int compare(WsCallHistoryData o1, WsCallHistoryData o2) {

                        if(  o2.getCallReference() > o1.getCallReference()  )
                            return -1;
                        else
                            return 1;
                    }
                });
            }

        }

        return outputFilteredCalls;

    } //===========

    //===========
    public Double filteredAmountCharged() {
        return mFilteredAmountCharged;
    }


    //===========
    // Fetch the call history.
    // Optional if you don't want to use this function - you can add "WsCallHistoryResponse" objects
    // to mCallHistory manually just like what this function does.
    public void fetchCallHistory(final DIServiceResponseListener listener,
                                 int offset_no,
                                 int range_limit,
                                 String startDate,
                                 String endDate) {


        // OK now tell it to actually try!
        DIServiceInterface serviceClient = DIServiceGenerator.createService(DIServiceInterface.class);

        Call<WsCallHistoryResponse> call = null;

            // An empty start date means the history is fetched without any date limit.
            if(startDate.equals("")) {

                call = serviceClient.doFetchCallHistory(
                        DIUser.get().getUserId(),
                        offset_no,
                        range_limit);

            }else{

                // When the start and end dates are equal, only the start date is sent.
                if(startDate.equals(endDate)){

                    call = serviceClient.doFetchCallHistoryStart(
                            DIUser.get().getUserId(),
                            offset_no,
                            range_limit,
                            startDate
                    );

                }else{
                    // A start date with an empty end date uses the same start-only request as a
                    // single day.
                    if(endDate.equals(""))
                    {

                        call = serviceClient.doFetchCallHistoryStart(
                                DIUser.get().getUserId(),
                                offset_no,
                                range_limit,
                                startDate
                        );

                    }else {

                        call = serviceClient.doFetchCallHistoryStartEnd(
                                DIUser.get().getUserId(),
                                offset_no,
                                range_limit,
                                startDate,
                                endDate
                        );

                    }
                }
            }
            // This is the response when the call was made, irrespective of our webservice response.
            call.enqueue(new Callback<WsCallHistoryResponse>() {
                // The Retrofit callback runs later, so mCallHistory is replaced or appended after
                // this method has already returned.
                @Override
                public void onResponse(@NonNull Call<WsCallHistoryResponse> call,
                                       @NonNull Response<WsCallHistoryResponse> response) {

                    // All of this is just a conversion of the returned JSON included inside response.body().
                    WsCallHistoryResponse returnedResponse = response.body();

                    if (returnedResponse == null) {
                        listener.onServiceResponse(DIWebserviceResponseType.FAILED_INVALID_RESPONSE);
                    } else if (returnedResponse.status == false) {
                        listener.onServiceResponse(DIWebserviceResponseType.FAILED_STATUS);
                    } else {

                        // Only a positive offset appends a page, and offset 0 replaces the stored
                        // history with a new first page.
                        if (mCallHistory == null) {
                            mCallHistory = returnedResponse;
                        } else if(offset_no>=1) { // add to the items already available...

                            // Appending assumes both response lists are non-null, and a null page
                            // list from the server would throw here.
                            mCallHistory.response.addAll(returnedResponse.response);

                        }else{
                            mCallHistory = returnedResponse;
                        }

                        // mLastUpdated changes only on success, so after a failure the data still
                        // counts as stale.
                        mLastUpdated = new Date();// record the date.
                        listener.onServiceResponse(DIWebserviceResponseType.SUCCESS);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<WsCallHistoryResponse> call,
                                      @NonNull Throwable t) {
                    // Something went wrong!
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_CONNECTION);
                    // The request has already failed, so cancel just releases the call.
                    call.cancel();
                }
            });


    } //===========

    //===========
    // Set the date filter: from the start of the start date's day
    // to the end of the end date's day.
    public void setDateFilter(Date startDate, Date endDate) {

        // This resets the time to say, hours, minutes and seconds to ZERO.
        // ...And milliseconds. If it isn't rounded to the nearest second,
        // the "before" test on other dates will fail.

        Calendar aStartCalendar = Calendar.getInstance();
        aStartCalendar.setTime(startDate);
        // Calendar.set leaves MILLISECOND untouched, which is why the lines after this one
        // truncate to whole seconds.
        aStartCalendar.set(aStartCalendar.get(Calendar.YEAR), aStartCalendar.get(Calendar.MONTH), aStartCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Because the calendar isn't meant to really have less resolution than seconds, it
        // takes the milliseconds as is, even after setting everything to zero. Within the calendar everything
        // else is correct and I know they'll be accurate, so lets recreate the date without the milliseconds,
        // by converting to seconds and back and updating the calendar - this produces the best result for comparison:
        aStartCalendar.setTimeInMillis((aStartCalendar.getTimeInMillis() / 1000) * 1000);

        mFilterDateStart = aStartCalendar.getTime();


        Calendar aEndCalendar = Calendar.getInstance();
        aEndCalendar.setTime(endDate);

        // Moving to the following midnight and then subtracting 1 ms gives the last instant of the
        // end day. For example, an end of the 5th gives 23:59:59.999 on the 5th.
        aEndCalendar.add(Calendar.DAY_OF_YEAR, 1);
        aEndCalendar.set(aEndCalendar.get(Calendar.YEAR), aEndCalendar.get(Calendar.MONTH), aEndCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Because the calendar isn't meant to really have less resolution than seconds, it
        // takes the milliseconds as is, even after setting everything to zero. Within the calendar everything
        // else is correct and I know they'll be accurate, so lets recreate the date without the milliseconds,
        // by converting to seconds and back and updating the calendar - this produces the best result for comparison:
        aEndCalendar.setTimeInMillis((aEndCalendar.getTimeInMillis() / 1000) * 1000);

        aEndCalendar.add(Calendar.MILLISECOND, -1);

        mFilterDateEnd = aEndCalendar.getTime();

    } //===========

    //===========
    public void toggleFilterSortOrder() {
        // This only flips the flag, and callers have to re-run the filter to see the new order.
        mSortOrderAscending = !mSortOrderAscending;
    } //===========


    public HashSet<WsCallHistoryData> getLanguagesInFliters()
    {
        // The live set is returned, so changes made by the caller show up in this manager.
        return mHashSetLanguages;
    }

    public void fetchCallHistoryFilter(final DIServiceResponseListener listener,
                                       int offset,
                                       int range,
                                       HashMap<String,String> filters)
    {

        // OK now tell it to actually try!
        DIServiceInterface serviceClient = DIServiceGenerator.createService(DIServiceInterface.class);
        Call<WsCallHistoryResponse> call = serviceClient.doFetchCallHistoryFilterd(
                DIUser.get().getUserId(),
                offset,
                range, filters);

        // This is the response when the call was made, irrespective of our webservice response.
        call.enqueue(new Callback<WsCallHistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsCallHistoryResponse> call,
                                   @NonNull Response<WsCallHistoryResponse> response) {

                // All of this is just a conversion of the returned JSON included inside response.body().
                WsCallHistoryResponse returnedResponse = response.body();

                if (returnedResponse == null) {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_INVALID_RESPONSE);
                } else if (returnedResponse.status == false) {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_STATUS);
                } else {

                    // As in fetchCallHistory: a later page is appended, offset 0 replaces the stored history
                    if (mCallHistory != null && offset >= 1) {
                        mCallHistory.response.addAll(returnedResponse.response);
                    } else {
                        mCallHistory = returnedResponse;
                    }

                    mLastUpdated = new Date();// record the date.
                    listener.onServiceResponse(DIWebserviceResponseType.SUCCESS);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsCallHistoryResponse> call,
                                  @NonNull Throwable t) {
                // Something went wrong!
                listener.onServiceResponse(DIWebserviceResponseType.FAILED_CONNECTION);
                call.cancel();
            }
        });


    }
} //=============================================================
