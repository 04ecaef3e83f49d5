/*
 * Renders FAQ data as a flat list of title rows and content rows. The rows that appear are decided
 * by the list passed in; the adapter only styles each item by its type. Title rows show an arrow
 * that points up or down depending on isMaximised, on a white background with black text; content
 * rows hide the arrow and use an off-white background with grey text.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIFaqItem;
import com.garrefen.interpret.data_types.DIFaqType;

import java.util.ArrayList;

/**
 * Class to map the FAQ data to List View
 */
public class FaqAdapter extends BaseAdapter {

    private ArrayList<DIFaqItem> mDataSource;
    private LayoutInflater mInflater;

    /**
     * Public constructor
     * @param context Base context
     * @param data List of data items
     */
    public FaqAdapter(Context context, ArrayList<DIFaqItem> data) {
        mDataSource = data;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get data for list row
        DIFaqItem item = (DIFaqItem) getItem(position);
        View view;
        ViewHolder vh;

        // A new row is inflated and its views are cached in a holder tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            vh = new ViewHolder();

            view = mInflater.inflate(R.layout.di_listitem_faq, parent, false);
            vh.flBackground = (FrameLayout) view.findViewById(R.id.flBackground);
            vh.tvText = (TextView) view.findViewById(R.id.tvText);
            vh.ivIconMore = (ImageView) view.findViewById(R.id.ivMoreIcon);
            vh.vRowDivider = view.findViewById(R.id.vRowDivider);

            view.setTag(vh);

        } else {
            view = convertView;

            vh = (ViewHolder) view.getTag();
        }

        FrameLayout flBackground = vh.flBackground;
        TextView tvText = vh.tvText;
        ImageView ivIconMore = vh.ivIconMore;
        View vRowDivider = vh.vRowDivider;

        tvText.setText(item.text);

        // Each branch sets arrow visibility, background and text colour, so a recycled row is
        // fully restyled. An item whose type is neither TITLE nor CONTENT keeps the styling of the
        // row that last used the view.
        if (item.faqType == DIFaqType.TITLE) {
            ivIconMore.setVisibility(View.VISIBLE);

            // isMaximised chooses the up arrow for an open title and the down arrow for a closed
            // one.
            if (item.isMaximised) {
                ivIconMore.setImageResource(R.drawable.icon_less_up);
            } else {
                ivIconMore.setImageResource(R.drawable.icon_more_down);
            }

            // Colours are read through the inflater's context, because the adapter keeps no
            // Context field.
            flBackground.setBackgroundColor(mInflater.getContext().getResources().getColor(R.color.diWhite));
            tvText.setTextColor(mInflater.getContext().getResources().getColor(R.color.diBlack));
        } else if (item.faqType == DIFaqType.CONTENT) {
            ivIconMore.setVisibility(View.GONE);

            flBackground.setBackgroundColor(mInflater.getContext().getResources().getColor(R.color.diOffWhite));
            tvText.setTextColor(mInflater.getContext().getResources().getColor(R.color.diGrey1));
        }

        return view;
    }

    private static class ViewHolder {
        FrameLayout flBackground;
        TextView tvText;
        ImageView ivIconMore;
        View vRowDivider;
    }
}
