/*
 * Shows a checkable list of language names used to filter history, and keeps the current selection
 * in languageName, reporting the whole list to the fragment after every change. Languages passed
 * in as preselected (languageSearchNew) are highlighted and added to the selection the first time
 * they are bound; seededLanguages remembers which ones were already added, so scrolling back does
 * not add them again. Taps toggle a row's checked state and add it to or remove it from the
 * selection.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.fragments.HistoryMasterFragment;
import com.garrefen.interpret.utility_interfaces.LangugaeClickListner;

import java.util.ArrayList;

public class LanguageFilterAdapter extends RecyclerView.Adapter<LanguageFilterAdapter.RecyclerViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<String> mAlLanguages;
    /**
     * The current selection; the same list instance is passed to the listener on every add or
     * remove.
     */
    ArrayList<String> languageName = new ArrayList<String>();
    ArrayList<String> languageSearchNew;
    /**
     * Preselected languages that have already been added to the selection once.
     */
    private ArrayList<String> seededLanguages = new ArrayList<String>();
    private LangugaeClickListner langugaeClickListner;

    public LanguageFilterAdapter(HistoryMasterFragment dm, Context context, ArrayList<String> items ,ArrayList<String> languageSearchNew) {
        mContext = context;
        mAlLanguages = items;
        this.languageSearchNew = languageSearchNew;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        langugaeClickListner = dm;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_language_filter_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        holder.tvlanguageName.setText(mAlLanguages.get(position));
        /*  Mark the language as selected if it is in the previously selected languages */
        if(languageSearchNew != null && languageSearchNew.size() > 0) {
            for (int i = 0; i < languageSearchNew.size(); i++) {
                if(languageSearchNew.get(i).equals(mAlLanguages.get(position))) {
                    // A preselected language the user has since removed is left unmarked, so
                    // rebinding does not restore it.
                    if(seededLanguages.contains(languageSearchNew.get(i)) && !languageName.contains(languageSearchNew.get(i))) {
                        break;
                    }
                    holder.tvlanguageName.setTextColor(mContext.getResources().getColor(R.color.diBlue1));
                    holder.tvlanguageName.setTypeface(holder.tvlanguageName.getTypeface(), Typeface.BOLD);
                    // A preselected language is added to the selection only on its first bind.
                    if(!seededLanguages.contains(languageSearchNew.get(i))) {
                        seededLanguages.add(languageSearchNew.get(i));
                        addLanguageOrRemove("add" ,languageSearchNew.get(i));
                    }
                    holder.tvlanguageName.setChecked(true);
                    break;
                }
            }
        }
        // The row's checked state decides the toggle: a checked row is removed and unchecked, an
        // unchecked row is added and checked.
        holder.tvlanguageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String lanugageName = mAlLanguages.get(position);  // language that is added to or removed from the selection

               if(holder.tvlanguageName.isChecked()){
                   // if languages is already choosed/selected and removed(unSelect) from show selection
                   holder.tvlanguageName.setTextColor(mContext.getResources().getColor(R.color.diGREY3));
                   holder.tvlanguageName.setTypeface(holder.tvlanguageName.getTypeface(), Typeface.NORMAL);
                   addLanguageOrRemove("remove" , lanugageName);
                   holder.tvlanguageName.setChecked(false);

               }else{
                   // if new language is choosed
                   holder.tvlanguageName.setTextColor(mContext.getResources().getColor(R.color.diBlue1));
                   holder.tvlanguageName.setTypeface(holder.tvlanguageName.getTypeface(), Typeface.BOLD);
                   addLanguageOrRemove("add" ,lanugageName);
                   holder.tvlanguageName.setChecked(true);
               }

            }
        });
    }

    /*  switch case used for selected language name*/

    private void addLanguageOrRemove(String Operation , String lanugageName){
        // Any operation other than "add" or "remove" does nothing and does not notify the
        // listener.
        switch (Operation) {
            case "add":
                languageName.add(lanugageName);
                langugaeClickListner.languageSearch( languageName);
                break;
            // Removes every copy of the name, so a language that was added twice, once when
            // preselected and once by a tap, leaves the selection entirely.
            case "remove":
                // Removing while counting down, so every matching entry is removed.
                for (int i = languageName.size() - 1; i >= 0 ; i--) {
                    String getLanguage = languageName.get(i);
                    if(getLanguage.equals(lanugageName)){
                        languageName.remove(i);
                    }
                }
                langugaeClickListner.languageSearch( languageName);
                break;
        }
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
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position, and a row's checked state survives scrolling.
        return position;
    }


    // ViewHolder where the item's view ids are initialised
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        AppCompatCheckedTextView tvlanguageName;

        RecyclerViewHolder(View view) {
            super(view);
            tvlanguageName = view.findViewById(R.id.tvLanguageName);
        }

    }

}
