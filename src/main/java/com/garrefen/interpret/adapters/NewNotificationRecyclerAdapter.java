/*
 * Renders a flat list that mixes section headers and notification rows in one RecyclerView.
 * getItemViewType asks each entry's isRow to choose a view type, and onCreateViewHolder inflates
 * the matching layout and holder. onBindViewHolder asks isRow again to cast the recycled holder
 * back, so both checks must agree for the casts to hold. Section entries show their getSection
 * text, and rows show their getRow text in the title field.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_types.DINotificationsSectionOrRow;

import java.util.ArrayList;

public class NewNotificationRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept as given, so entries added or removed there appear once the
     * adapter is notified.
     */
    ArrayList<DINotificationsSectionOrRow> alNotifications;
    private Context context;

    /**
     * These are the view type numbers that getItemViewType returns and onCreateViewHolder tests;
     * any value other than VIEW_SECTION gets the row layout.
     */
    static int VIEW_SECTION=0;
    static int VIEW_ROW=1;

    public NewNotificationRecyclerAdapter(Context activity, ArrayList<DINotificationsSectionOrRow> alNotifications) {
        this.alNotifications = alNotifications;
        this.context = activity;
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==VIEW_SECTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expandable_child, parent, false);
            return new SectionViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_new_notification_item, parent, false);
            return new RowViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
       // The list must be non-null here; getItemCount returns 0 for a null list, so binding is not
       // reached then.
       DINotificationsSectionOrRow sectionsOrRow= alNotifications.get(position);
        if(sectionsOrRow.isRow()){
            RowViewHolder rowViewHolder = (RowViewHolder) holder;
            // Only the title view is filled from the entry.
            rowViewHolder.tvNotificationTitle.setText(sectionsOrRow.getRow());
        }else {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.tvTitle.setText(sectionsOrRow.getSection());
        }

    }
    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        // For example, an entry at position 0 whose isRow is false gives VIEW_SECTION (0) and
        // inflates layout_expandable_child.
        if(!alNotifications.get(position).isRow()){
            return  VIEW_SECTION;
        }else {
            return VIEW_ROW;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView then never calls bind or getItemViewType.
        return alNotifications != null ? alNotifications.size() : 0;
    }

    /**
     * Holds the row layout's views, looked up once per inflated view so binding needs no further
     * findViewById.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNotificationDate ,tvNotificationTitle,tvNotificationDescription;
        private ImageView imNotificationPic;

        public RowViewHolder(View itemView) {
            super(itemView);

            tvNotificationDate = itemView.findViewById(R.id.tv_notification_date);
            tvNotificationTitle = itemView.findViewById(R.id.tv_notification_title);
            tvNotificationDescription = itemView.findViewById(R.id.tv_notification_description);
            imNotificationPic = itemView.findViewById(R.id.im_notification_pic);
        }
    }
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        public SectionViewHolder(View itemView) {
            super(itemView);
            // Section headers reuse the child layout, and its tvChild view carries the section
            // text.
            tvTitle=itemView.findViewById(R.id.tvChild);

        }
    }


}
