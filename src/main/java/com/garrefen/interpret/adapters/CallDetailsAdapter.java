package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DICallDetailsRow;

import java.util.ArrayList;

/**
 * Shows title and value rows for one call, each with an optional divider.
 */
public class CallDetailsAdapter extends BaseAdapter {

    /**
     * The data source that populates the listview
     */
    private ArrayList<DICallDetailsRow> mDataSource;
    /**
     * Inflater for the cutomized view per row
     */
    private LayoutInflater mInflater;

    /**
     * Constuctor
     * @param aContext The application context
     * @param aDataSource The list from which the list must be populated
     */
    public CallDetailsAdapter(Context aContext, ArrayList<DICallDetailsRow> aDataSource) {
        mDataSource = aDataSource;
        mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The last row is type 0 and all others type 1. Both use the same layout and holder.
     */
    @Override
    public int getItemViewType(int i) {
        if (i == getCount() - 1)
            return 0;
        else
            return 1;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        final DICallDetailsRow theRow;

        TextView tvTitle;
        TextView tvValue;
        View vRowDivider;

        //check if view is null
        if (convertView == null) {
            //If null then inflate the customview layout
            convertView = mInflater.inflate(R.layout.di_listitem_call_detail, parent, false);

            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvValue = (TextView) convertView.findViewById(R.id.tvValue);
            // Saved in the holder so recycled rows skip findViewById.
            vRowDivider = convertView.findViewById(R.id.vRowDivider);

            convertView.setTag(new ViewHolder(tvTitle, tvValue, vRowDivider));
        } else {
            //if convertView is not null we can reuse it and skip view inflation.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            tvTitle = holder.tvTitle;
            tvValue = holder.tvValue;
            vRowDivider = holder.vRowDivider;
        }

        theRow = (DICallDetailsRow)getItem(position);

        // Populate the data into the template view using the data object
        tvTitle.setText(theRow.title);
        tvValue.setText(theRow.value);

        // INVISIBLE keeps the divider's height, so all rows stay the same height.
        if (theRow.useDivider)
            vRowDivider.setVisibility(View.VISIBLE);
        else
            vRowDivider.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Must be greater than the largest value getItemViewType returns, which is 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class ViewHolder {
        TextView tvTitle;
        TextView tvValue;
        View vRowDivider;

        public ViewHolder(TextView title, TextView value, View vRowDivider) {
            this.tvTitle = title;
            this.tvValue = value;
            this.vRowDivider = vRowDivider;
        }
    }
}
