/*
 * Displays a list of strings in a RecyclerView and reports a tapped string to an ItemClicked
 * listener. A null list gives an empty list.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.ItemClicked;

import java.util.ArrayList;

public class NewItemAddedAdapter extends RecyclerView.Adapter<NewItemAddedAdapter.RecyclerViewHolder> {


    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<String> mDataSource;
    private ItemClicked mListener;

    public NewItemAddedAdapter(Context context, ArrayList<String> items, ItemClicked listener ) {
        mContext = context;
        this.mDataSource = items;
        this.mListener = listener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Delegates to RecyclerView.Adapter, which returns NO_ID by default, so items have no stable
     * ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_expandable_child, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        String langTitle = mDataSource.get(position);
        // Made visible on every bind, so a recycled child view is always shown.
        holder.tvTitle.setVisibility(View.VISIBLE);
        holder.tvTitle.setText(langTitle);
        // Uses the position captured at bind time, so the data must not change without notifying
        // the adapter, or a tap may report a different string or fall out of range.
        holder.tvTitle.setOnClickListener(v -> {
            mListener.onItemClicked(mDataSource.get(position));
        });



    }

    @Override
    public int getItemCount() {
        return mDataSource != null ? mDataSource.size() : 0;
    }

    // ViewHolder where the item's view ids are initialised
    public class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvTitle;
        RecyclerViewHolder(View view)
        {
            super(view);

            tvTitle = view.findViewById(R.id.tvChild);

        }

    }
}
