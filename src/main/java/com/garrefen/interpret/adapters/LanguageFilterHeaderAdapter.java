/*
 * Shows the currently applied language filters as a list of labels, each with a clear icon.
 * Tapping the icon passes that language and the full list to the listener, which is left to update
 * the filter; the adapter does not change its list itself.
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
import com.garrefen.interpret.fragments.HistoryMasterFragment;
import com.garrefen.interpret.inherited_classes.LangugaeClickHeaderListner;

import java.util.ArrayList;

public class LanguageFilterHeaderAdapter extends RecyclerView.Adapter<LanguageFilterHeaderAdapter.RecyclerViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mAlLanguages;
    ArrayList<String> languageName = new ArrayList<String>();
    ArrayList<String> languageSearchNew;
    /**
     * The fragment passed to the constructor, receiving clear requests through languageRemove.
     */
    private LangugaeClickHeaderListner langugaeClickListner;

    public LanguageFilterHeaderAdapter(HistoryMasterFragment dm, Context context, ArrayList<String> items) {
        mContext = context;
        mAlLanguages = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        langugaeClickListner = dm;


    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_language_header_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        holder.tvFilterLanguage.setText(mAlLanguages.get(position));

        holder.imClearLanguageFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position captured at bind time, so if the list changes without
                // rebinding, the name may belong to a different entry.
                String removeLanguage = mAlLanguages.get(position);
                langugaeClickListner.languageRemove(removeLanguage , mAlLanguages);

            }
        });

    }




    @Override
    public int getItemCount() {
        return mAlLanguages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // As with the filter adapter, giving each position its own view type stops holders from
        // being reused across positions.
        return position;
    }


    // ViewHolder where the item's view ids are initialised
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView imClearLanguageFilter;
        TextView tvFilterLanguage;
        RecyclerViewHolder(View view) {
            super(view);
            imClearLanguageFilter = view.findViewById(R.id.imClearLanguageFilter);
            tvFilterLanguage = view.findViewById(R.id.tvFilterLanguage);
        }

    }

}
