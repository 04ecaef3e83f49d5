/*
 * Renders an FAQ list in which TITLE items are styled as headings with a plus or minus icon and
 * CONTENT items as plain grey text without an icon. Each item's isMaximised flag picks the icon
 * only; whether content rows are present at all depends on the list passed in. Row views are
 * recycled through a ViewHolder kept in the view's tag.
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

import androidx.core.content.res.ResourcesCompat;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIFaqItem;
import com.garrefen.interpret.data_types.DIFaqType;

import java.util.ArrayList;

public class NewFaqAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<DIFaqItem> mDataSource;

    /**
     * Cached child views of one FAQ row, filled once when the row is inflated.
     */
    private static class ViewHolder
    {
        FrameLayout flBackground;
        TextView tvText;
        ImageView ivIconMore;
        View vRowDivider;
    }

    public NewFaqAdapter(Context context, ArrayList<DIFaqItem> items) {
        mDataSource = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Casts the result of getItem, which returns the item at this position from mDataSource.
        final DIFaqItem item = (DIFaqItem) getItem(position);

        // Create a new ViewHolder.
        final ViewHolder holder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.di_listitem_new_faq, parent, false);

            holder.flBackground = (FrameLayout) convertView.findViewById(R.id.flBackground);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.ivIconMore = (ImageView) convertView.findViewById(R.id.ivMoreIcon);
            holder.vRowDivider = convertView.findViewById(R.id.vRowDivider);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        // Note: We do not have to "re-set" all the Text and Image Views because all of the Views and their data
        // values are "overwritten" below.
        FrameLayout flBackground = holder.flBackground;
        TextView tvText = holder.tvText;
        ImageView ivIconMore = holder.ivIconMore;
        View vRowDivider = holder.vRowDivider;

        tvText.setText(item.text);

        // Items whose type is neither TITLE nor CONTENT get only their text set, so they keep the
        // icon and colours of whatever row was recycled.
        if (item.faqType == DIFaqType.TITLE) {
            ivIconMore.setVisibility(View.VISIBLE);
            // Update the ivIconMore
            if (item.isMaximised) {
                ivIconMore.setImageResource(R.drawable.ic_minus);
                ivIconMore.setAlpha((float) 0.45);
            }
            else {
                ivIconMore.setImageResource(R.drawable.ic_plus);
                ivIconMore.setAlpha((float) 0.45);
            }
            // The background is set on both types because a recycled view may previously have
            // shown the other type.
            flBackground.setBackgroundColor(mInflater.getContext().getResources().getColor(R.color.diWhite));
            tvText.setTextColor(mInflater.getContext().getResources().getColor(R.color.diBlack));
            tvText.setTypeface(ResourcesCompat.getFont(mInflater.getContext(), R.font.rubik_medium));
        }
        else if (item.faqType == DIFaqType.CONTENT) {
            ivIconMore.setVisibility(View.GONE);
            flBackground.setBackgroundColor(mInflater.getContext().getResources().getColor(R.color.diWhite));
            tvText.setTextColor(mInflater.getContext().getResources().getColor(R.color.diGREY3));
            tvText.setTypeface(ResourcesCompat.getFont(mInflater.getContext(), R.font.rubik_regular));
        }

        return convertView;
    }
}
