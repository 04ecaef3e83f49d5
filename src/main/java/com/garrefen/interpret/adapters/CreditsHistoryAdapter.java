/*
 * Lists credit purchase records with order reference, date and amount. A record whose transaction
 * action is exactly "Failed" gets a grey amount, a visible status label, a hidden date title and
 * "-" as its reference. Each position reports its own view type, so a row view is only ever reused
 * for the same position.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.http_client.WsCreditHistoryData;
import com.garrefen.interpret.utility_classes.DIUtils;

import java.util.ArrayList;

/**
 * class to populate Credit History List view
 */
public class CreditsHistoryAdapter extends BaseAdapter {
    private ArrayList<WsCreditHistoryData> mDataSource;
    private LayoutInflater mInflater;

    // Constructor
    public CreditsHistoryAdapter(Context context, ArrayList<WsCreditHistoryData> items) {
        mDataSource = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public int getViewTypeCount() {

        // There is one view type per item, with a minimum of 1 for an empty list: 5 items give 5
        // types and 0 items give 1. Together with getItemViewType returning the position, this
        // stops the failed-row layout changes from reaching other rows.
        if(mDataSource.size()==0){
            return 1;
        }
        return mDataSource.size();
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        Context context = parent.getContext();
        WsCreditHistoryData data = (WsCreditHistoryData) getItem(position);
        ViewHolder vh;
        View view;
        if (convertView == null) {
        view = mInflater.inflate(R.layout.di_listitem_credit, parent, false);

        vh = new ViewHolder();
        vh.tvOrderId = (TextView) view.findViewById(R.id.tvOrderId);
        vh.tvOrderDate = (TextView) view.findViewById(R.id.tvOrderDate);
        vh.tvAmountRecharged = (TextView) view.findViewById(R.id.tvAmountRecharged);
        vh.vRowDivider = view.findViewById(R.id.vRowDivider);
      vh.tvOrderDateTitle =(TextView)view.findViewById(R.id.tvOrderDateTitle);
        vh.tvOrderDateStatus =(TextView)view.findViewById(R.id.tvOrderDateStatus);
        vh.statusTV =(TextView)view.findViewById(R.id.statusTV);
        view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        TextView tvOrderId = vh.tvOrderId;
        TextView tvOrderDate=vh.tvOrderDate;
        TextView tvAmountRecharged = vh.tvAmountRecharged;
        View vRowDivider = vh.vRowDivider;
        TextView tvOrderDateTitle = vh.tvOrderDateTitle;
        TextView tvOrderDateStatus = vh.tvOrderDateStatus;
        TextView statusTV = vh.statusTV;
        tvOrderId.setText(data.getOrderReference());
        tvAmountRecharged.setText(
                context.getString(R.string.content_order_amount,
                        DIUtils.roundedCurrencyString(data.getOrderAmount(), 2)));
        // The comparison is exact and case-sensitive, so "failed" takes the normal branch.
        if(data.gettransctionAction().equals("Failed")){
            tvOrderDateTitle.setVisibility(View.GONE);
            tvOrderDateStatus.setVisibility(View.VISIBLE);
            statusTV.setVisibility(View.VISIBLE);
            tvAmountRecharged.setTextColor(context.getResources().getColor(R.color.diGrey1));
            tvOrderDate.setText(data.getOrderDateString());
            // This replaces the order reference set a few lines above.
            tvOrderId.setText("-");
        }
        else{
            // This branch resets only the colour and the date, not the visibilities changed for
            // failed rows; it relies on the per-position view types above.
            tvAmountRecharged.setTextColor(context.getResources().getColor(R.color.diGreen));
            tvOrderDate.setText(data.getOrderDateString());
        }
        return view;
    }

    /**
     * Holds a credit row's child views for reuse.
     */
    private static class ViewHolder {
        TextView tvOrderId;
        TextView tvOrderDate;
        TextView tvAmountRecharged;
        View vRowDivider;
        TextView tvOrderDateTitle;
        TextView tvOrderDateStatus;
        TextView statusTV;

    }

}
