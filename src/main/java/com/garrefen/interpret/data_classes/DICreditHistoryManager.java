package com.garrefen.interpret.data_classes;

import androidx.annotation.NonNull;

import com.garrefen.interpret.data_types.DIWebserviceResponseType;
import com.garrefen.interpret.http_client.DIServiceGenerator;
import com.garrefen.interpret.http_client.DIServiceInterface;
import com.garrefen.interpret.http_client.DIServiceResponseListener;
import com.garrefen.interpret.http_client.WsCreditHistoryData;
import com.garrefen.interpret.http_client.WsCreditHistoryResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//=============================================================
public class DICreditHistoryManager {

    /**
     * This stays null until the first successful fetch, and readers guard against it being null.
     */
    private WsCreditHistoryResponse mCreditHistory = null;
    private Double mFilteredAmountRecharged = Double.valueOf(0);
    private Date mFilterDateStart = new Date();
    private Date mFilterDateEnd = new Date();
    /**
     * The epoch date means the first staleness check always triggers a fetch.
     */
    private Date mLastUpdated = new Date(0); // This will cause the data to update the first time it becomes visible.
    private Boolean mSortOrderAscending = false;

    //===========
    public DICreditHistoryManager() {
    }

    //===========
    public Date getLastUpdated() {
        return mLastUpdated;
    }

    //===========
    // Gets all the dates that contain data, sorted ascending.
    public ArrayList<Date> allDates() {

        final ArrayList<Date> outputDates = new ArrayList<Date>();

        if (mCreditHistory != null && mCreditHistory.response != null) {

            // Dates are compared with equals, so only orders with identical milliseconds count as
            // duplicates.
            for (WsCreditHistoryData order : mCreditHistory.response) {
                Date d = order.getOrderDate();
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

    public ArrayList<WsCreditHistoryData> filteredOrders() {
        final ArrayList<WsCreditHistoryData> outputFilteredOrders = new ArrayList<WsCreditHistoryData>();

        mFilteredAmountRecharged = 0d;
        if (mCreditHistory != null && mCreditHistory.response != null) {

            for (WsCreditHistoryData order : mCreditHistory.response) {

                //check the dates are between start and end date
                Date d = order.getOrderDate();// get the date
                // The == check compares identity, so it only matches when getOrderDate returns the
                // same Date object as the filter start.
                if ((!d.before(mFilterDateStart) && !d.after(mFilterDateEnd)) || (d == mFilterDateStart)) {
                    outputFilteredOrders.add(order);
                    // The recharged total covers only the orders shown, and it is reset at the top
                    // of every call.
                    mFilteredAmountRecharged += order.getOrderAmount();
                }
            }

            // Sorting here goes by the dateEntered field and not by getOrderDate, and a null
            // dateEntered would throw inside the comparator.
            if(mSortOrderAscending)
            {
                Collections.sort(outputFilteredOrders, new Comparator<WsCreditHistoryData>() {
                    @Override
                    public int compare(WsCreditHistoryData o1, WsCreditHistoryData o2) {
                        // When the flag is true, the oldest entry comes first.
                        return o1.dateEntered.compareTo(o2.dateEntered); // Sort by dates
                    }
                });
            }else {
                // Sort the list in descending order
                Collections.sort(outputFilteredOrders, new Comparator<WsCreditHistoryData>() {
                    @Override
                    public int compare(WsCreditHistoryData o1, WsCreditHistoryData o2) {
                        // This is the default, with the newest entry first.
                        return o2.dateEntered.compareTo(o1.dateEntered); // Sort descending by dates
                    }
                });
            }

        }

        return outputFilteredOrders;

    } //===========

    //===========
    public Double filteredAmountRecharged() {
        return mFilteredAmountRecharged;
    }


    //===========
    // Fetch the credit history.
    // Optional if you don't want to use this function - you can add "WsCreditHistoryResponse" objects
    // to mCreditHistory manually just like what this function does.
    public void fetchCreditHistory(final DIServiceResponseListener listener,
                                   int offset_no,
                                   int range_limit,
                                   String startDate,
                                   String endDate,
                                   boolean creditPurchase,
                                   boolean autoRecharge) {


        // OK now tell it to actually try!
        DIServiceInterface serviceClient = DIServiceGenerator.createService(DIServiceInterface.class);

        Call<WsCreditHistoryResponse> call = null;

        // The type flags choose which endpoint to use, and the labels sent are the exact strings
        // "Credit Purchase" and "Auto Recharge".
        if(creditPurchase || autoRecharge){
            // Type filter ON

                if(creditPurchase && autoRecharge)
                {

                    // An empty start date means no date limit, and the end date is ignored.
                    if(startDate.equals("")){

                        call = serviceClient.doFetchCreditHistoryCreditWithoutDate(
                                DIUser.get().getUserId(),
                                offset_no,
                                range_limit,
                                "Credit Purchase","Auto Recharge");

                    }else{

                        // When the start equals the end, or the end is empty, only the start date
                        // is sent.
                        if(startDate.equals(endDate))
                        {
                            call = serviceClient.doFetchCreditHistoryCreditWithStartDate(
                                    DIUser.get().getUserId(),
                                    offset_no,
                                    range_limit,
                                    startDate,
                                    "Credit Purchase","Auto Recharge"
                            );
                        }else{
                            if(endDate.equals(""))
                            {
                                call = serviceClient.doFetchCreditHistoryCreditWithStartDate(
                                        DIUser.get().getUserId(),
                                        offset_no,
                                        range_limit,
                                        startDate,
                                        "Credit Purchase","Auto Recharge");
                            }else {

                                // Both type labels and both dates go to the server in one request.
                                call = serviceClient.doFetchCreditHistoryBothFilter(
                                        DIUser.get().getUserId(),
                                        offset_no,
                                        range_limit,
                                        startDate,
                                        endDate,
                                        "Credit Purchase","Auto Recharge");

                            }
                        }
                    }
                }else {
                    // Only one type filter ON
                    if(creditPurchase)
                    {
                        // This path uses the same date cases as above, but with only the credit
                        // purchase label.
                        if(startDate.equals("")) {

                            call = serviceClient.doFetchCreditHistoryCreditFilterNoDate(
                                    DIUser.get().getUserId(),
                                    offset_no,
                                    range_limit,
                                    "Credit Purchase");

                        }else{

                            if(startDate.equals(endDate))
                            {
                                call = serviceClient.doFetchCreditHistoryCreditFilterSingleDate(
                                        DIUser.get().getUserId(),
                                        offset_no,
                                        range_limit,
                                        startDate,
                                        "Credit Purchase");

                            }else{

                                if(endDate.equals(""))
                                {
                                    call = serviceClient.doFetchCreditHistoryCreditFilterSingleDate(
                                            DIUser.get().getUserId(),
                                            offset_no,
                                            range_limit,
                                            startDate,
                                            "Credit Purchase");

                                }else {

                                    // This path sends a bounded range for credit purchases.
                                    call = serviceClient.doFetchCreditHistoryCreditFilter(
                                            DIUser.get().getUserId(),
                                            offset_no,
                                            range_limit,
                                            startDate,
                                            endDate,
                                            "Credit Purchase");
                                }
                            }

                        }
                    } else{
                        // In this branch autoRecharge must be true, because the outer check
                        // requires at least one flag.
                        if(startDate.equals(""))
                        {
                            call = serviceClient.doFetchCreditHistoryCreditFilterNoDate(
                                    DIUser.get().getUserId(),
                                    offset_no,
                                    range_limit,
                                    "Auto Recharge");

                        }else{

                            if(startDate.equals(endDate))
                            {

                                call = serviceClient.doFetchCreditHistoryCreditFilterSingleDate(
                                        DIUser.get().getUserId(),
                                        offset_no,
                                        range_limit,
                                        startDate,
                                        "Auto Recharge"
                                );


                            }else{
                                if(endDate.equals(""))
                                {

                                    call = serviceClient.doFetchCreditHistoryCreditFilterSingleDate(
                                            DIUser.get().getUserId(),
                                            offset_no,
                                            range_limit,
                                            startDate,
                                            "Auto Recharge");


                                }else {

                                    // This path sends a bounded range for automatic recharges.
                                    call = serviceClient.doFetchCreditHistoryAutoRechargeFilter(
                                            DIUser.get().getUserId(),
                                            offset_no,
                                            range_limit,
                                            startDate,
                                            endDate,
                                            "Auto Recharge");
                                }
                            }

                        }
                    }
                }

        }else{
            // No type filter, date filter only
            if(startDate.equals("")) {

                // When neither type flag is set and there is no date, this fetches the full credit
                // history.
                call = serviceClient.doFetchCreditHistory(
                        DIUser.get().getUserId(),
                        offset_no,
                        range_limit);

            }else{

                // The date cases here mirror fetchCallHistory.
                if(startDate.equals(endDate)){

                    call = serviceClient.doFetchCreditHistoryStart(
                            DIUser.get().getUserId(),
                            offset_no,
                            range_limit,
                            startDate
                    );

                }else{
                    if(endDate.equals(""))
                    {

                        call = serviceClient.doFetchCreditHistoryStart(
                                DIUser.get().getUserId(),
                                offset_no,
                                range_limit,
                                startDate
                        );

                    }else {

                        call = serviceClient.doFetchCreditHistoryStartEnd(
                                DIUser.get().getUserId(),
                                offset_no,
                                range_limit,
                                startDate,
                                endDate
                        );

                    }
                }
            }
        }


        // This is the response when the call was made, irrespective of our webservice response.
        call.enqueue(new Callback<WsCreditHistoryResponse>() {
            @Override
            public void onResponse(@NonNull Call<WsCreditHistoryResponse> call,
                                   @NonNull Response<WsCreditHistoryResponse> response) {

                // All of this is just a conversion of the returned JSON included inside response.body().
                WsCreditHistoryResponse returnedResponse = response.body();

                if (returnedResponse == null) {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_INVALID_RESPONSE);
                } else if (returnedResponse.status == false) {
                    listener.onServiceResponse(DIWebserviceResponseType.FAILED_STATUS);
                } else {

                    // A positive offset appends the next page, while offset 0 replaces what is
                    // stored.
                    if (mCreditHistory == null) {
                        mCreditHistory = returnedResponse;
                    } else if(offset_no>=1) { // add to the items already available...

                        // Both lists must be non-null here, or addAll throws.
                        mCreditHistory.response.addAll(returnedResponse.response);

                    }else{
                        mCreditHistory = returnedResponse;
                    }

                    // This is set only on success, so a failed fetch keeps the data marked stale.
                    mLastUpdated = new Date();// record the date.
                    listener.onServiceResponse(DIWebserviceResponseType.SUCCESS);
                }
            }

            @Override
            public void onFailure(@NonNull Call<WsCreditHistoryResponse> call,
                                  @NonNull Throwable t) {
                // Something went wrong!
                listener.onServiceResponse(DIWebserviceResponseType.FAILED_CONNECTION);
                call.cancel();
            }
        });


    } //===========

    //===========
    // Set the date filter: from the start of the start date's day
    // to the end of the end date's day.
    public void setDateFilter(Date startDate, Date endDate) {


        //===========
        // This resets the time to say, hours, minutes and seconds to ZERO.
        // ...And milliseconds. If it isn't rounded to the nearest second,
        // the "before" test on other dates will fail.
        Calendar aStartCalendar = Calendar.getInstance();
        aStartCalendar.setTime(startDate);
        // Milliseconds survive Calendar.set, and the next line truncates them.
        aStartCalendar.set(aStartCalendar.get(Calendar.YEAR), aStartCalendar.get(Calendar.MONTH), aStartCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Because the calendar isn't meant to really have less resolution than seconds, it
        // takes the milliseconds as is, even after setting everything to zero. Within the calendar everything
        // else is correct and I know they'll be accurate, so lets recreate the date without the milliseconds,
        // by converting to seconds and back and updating the calendar - this produces the best result for comparison:
        aStartCalendar.setTimeInMillis((aStartCalendar.getTimeInMillis() / 1000) * 1000);

        mFilterDateStart = aStartCalendar.getTime();

        //===========
        // We found the start date - now what about the end date?

            Calendar aEndCalendar = Calendar.getInstance();

            aEndCalendar.setTime(endDate);

            // The day is advanced so that subtracting 1 ms later lands on the last millisecond of
            // the end day.
            aEndCalendar.add(Calendar.DAY_OF_YEAR, 1);
            aEndCalendar.set(aEndCalendar.get(Calendar.YEAR), aEndCalendar.get(Calendar.MONTH), aEndCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

            // Because the calendar isn't meant to really have less resolution than seconds, it
            // takes the milliseconds as is, even after setting everything to zero. Within the calendar everything
            // else is correct and I know they'll be accurate, so lets recreate the date without the milliseconds,
            // by converting to seconds and back and updating the calendar - this produces the best result for comparison:
            aEndCalendar.setTimeInMillis((aEndCalendar.getTimeInMillis() / 1000) * 1000);

            // Tomorrow midnight minus 1 millisecond.
            aEndCalendar.add(Calendar.MILLISECOND, -1);

            mFilterDateEnd = aEndCalendar.getTime();

    }

    public String totalItems() {
        if (mCreditHistory != null && mCreditHistory.response != null) {
            // The server row count is returned as a string, and it is empty when no history has
            // loaded.
            return mCreditHistory.foundRows;
        }
        return "";

    } //===========

    //===========
    public void toggleFilterSortOrder() {
        // The new order applies the next time filteredOrders runs.
        mSortOrderAscending = !mSortOrderAscending;
    } //===========


} //=============================================================
