/*
 * Displays a list of languages, each row showing one language or, in paired mode, two side by side
 * (A and B), with voice and video call icons shown or hidden per language. getCount and getView
 * both derive their row-to-language mapping from mTwoLanguagesPerRow. A tap on either half of a
 * row is forwarded to the parent ListView as an item click for that row. Row views are recycled
 * through a ViewHolder stored in the view's tag, so every bind must set each visibility
 * explicitly.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DILanguage;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<DILanguage> mDataSource;
    /**
     * Unboxed in getCount and getView, so it must not be null; it fixes the row-to-index mapping
     * for the adapter's lifetime.
     */
    private Boolean mTwoLanguagesPerRow;

    /**
     * Caches the row's child views so a recycled row skips findViewById; the A fields hold the
     * left or only language, the B fields hold the second language in paired mode.
     */
    private static class ViewHolder
    {
        LinearLayout llLanguageContainerA;
        TextView tvLanguageNameA;
        ImageView buttonVoiceCallA;
        ImageView buttonVideoCallA;

        LinearLayout llLanguageContainerB;
        TextView tvLanguageNameB;
        ImageView buttonVoiceCallB;
        ImageView buttonVideoCallB;
    }

    public LanguageAdapter(Context context, ArrayList<DILanguage> items, Boolean twoLanguagesPerRow) {
        mDataSource = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTwoLanguagesPerRow = twoLanguagesPerRow;
    }

    @Override
    public int getCount() {
        // In paired mode rows round up: 5 languages give (5 + 1) / 2 = 3 rows, with the last row
        // holding only one language.
        return mTwoLanguagesPerRow ? ((mDataSource.size() + 1) / 2) : mDataSource.size();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        int languageAIndex;
        int languageBIndex;

        DILanguage languageA;
        DILanguage languageB;

        // Row position maps to the index of its first language: in paired mode row 2 starts at
        // index 4.
        languageAIndex = mTwoLanguagesPerRow ? (position * 2) : position;
        languageA = mDataSource.get(languageAIndex);
        // B exists only if A is not the last entry; with 5 languages, row 2 has A at index 4, and
        // 4 < 4 fails, so B is null.
        languageB = mTwoLanguagesPerRow && (languageAIndex < (mDataSource.size()-1)) ? mDataSource.get(languageAIndex+1) : null;

        if (convertView == null) {
            // inflate the layout
            convertView = mInflater.inflate(R.layout.di_listitem_language, parent, false);

            // set up the ViewHolder
            holder = new ViewHolder();
            holder.llLanguageContainerA = (LinearLayout) convertView.findViewById(R.id.llLanguageContainerA);
            holder.tvLanguageNameA = (TextView) convertView.findViewById(R.id.tvLanguageNameA);
            holder.buttonVoiceCallA = (ImageView) convertView.findViewById(R.id.buttonVoiceCallA);
            holder.buttonVideoCallA = (ImageView) convertView.findViewById(R.id.buttonVideoCallA);
            holder.llLanguageContainerB = (LinearLayout) convertView.findViewById(R.id.llLanguageContainerB);
            holder.tvLanguageNameB = (TextView) convertView.findViewById(R.id.tvLanguageNameB);
            holder.buttonVoiceCallB = (ImageView) convertView.findViewById(R.id.buttonVoiceCallB);
            holder.buttonVideoCallB = (ImageView) convertView.findViewById(R.id.buttonVideoCallB);

            // store the holder with the view
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout llLanguageContainerA = holder.llLanguageContainerA;
        TextView tvLanguageNameA = holder.tvLanguageNameA;
        ImageView buttonVoiceCallA = holder.buttonVoiceCallA;
        ImageView buttonVideoCallA = holder.buttonVideoCallA;

        // assign contents to the views
        tvLanguageNameA.setText(languageA.languageName);
        // Both branches are needed because a recycled row may carry the previous language's
        // visibility.
        if (!languageA.voiceAvailable) {
            buttonVoiceCallA.setVisibility(View.GONE);
        } else {
            buttonVoiceCallA.setVisibility(View.VISIBLE);
        }
        if (!languageA.videoAvailable) {
            buttonVideoCallA.setVisibility(View.GONE);
        }
        // Video calls are always hidden
        if (true) {
            buttonVideoCallA.setVisibility(View.GONE);
        }


        LinearLayout llLanguageContainerB = holder.llLanguageContainerB;
        TextView tvLanguageNameB = holder.tvLanguageNameB;
        ImageView buttonVoiceCallB = holder.buttonVoiceCallB;
        ImageView buttonVideoCallB = holder.buttonVideoCallB;

        // assign contents to the views
        if (languageB != null) {
            llLanguageContainerB.setVisibility(View.VISIBLE);
            tvLanguageNameB.setText(languageB.languageName);
            if (!languageB.voiceAvailable) {
                buttonVoiceCallB.setVisibility(View.GONE);
            } else {
                buttonVoiceCallB.setVisibility(View.VISIBLE);
            }
            if (!languageB.videoAvailable) {
                buttonVideoCallB.setVisibility(View.GONE);
            }
            // Video calls are always hidden
            if (true) {
                buttonVideoCallB.setVisibility(View.GONE);
            }
        }
        else if (mTwoLanguagesPerRow) {
            llLanguageContainerB.setVisibility(View.INVISIBLE);
        }
        else {
            llLanguageContainerB.setVisibility(View.GONE);
        }

        // Set on click listeners
        llLanguageContainerA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView)parent).performItemClick(view, position, 0);
            }
        });
        // Both halves report the same row position with id 0, so a receiver can tell A from B only
        // through the view passed in.
        if (languageB != null) {
            llLanguageContainerB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ListView) parent).performItemClick(view, position, 0);
                }
            });
        }

        // Return the completed view to render on screen
        return convertView;
    }


}
