/*
 * Shows frequently used languages, each row with a country flag, the language name and a checkbox
 * icon that reflects the item's isSelected flag. The flag is found through the hosting
 * DIActivity's getCountryFlag and turned into a drawable resource name by its lower-cased country
 * code; any exception in that lookup shows the unknown flag. The adapter only displays selection
 * state, and the item objects are read as they are on each redraw.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIFrequentlyUsedLanguage;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

/**
 * Class to populate Frequently used Languages List view
 */
public class FrequentlyUsedLanguagesAdapter extends BaseAdapter {

    private Boolean mTwoLanguagesPerRow;
    /**
     * Must be a DIActivity for flag lookup, or the cast below throws and the fallback flag is
     * used.
     */
    private final Context mContext;
    private ArrayList<DIFrequentlyUsedLanguage> mDataSource;
    private LayoutInflater mInflater;

    public FrequentlyUsedLanguagesAdapter(Context context, ArrayList<DIFrequentlyUsedLanguage> data) {
        mContext = context;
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
        DIFrequentlyUsedLanguage item = (DIFrequentlyUsedLanguage) getItem(position);
        View view;
        ViewHolder vh;

        if (convertView == null) {

            view = mInflater.inflate(R.layout.di_listitem_frequent_language, parent, false);

            vh = new ViewHolder();
            vh.tvLanguageName = (TextView) view.findViewById(R.id.tvLanguageName);
            vh.ivSelectionMarker = (ImageView) view.findViewById(R.id.ivSelectionMarker);
            vh.imCountryFlag = (ImageView)view.findViewById(R.id.imCountryFlag) ;

            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        TextView tvLanguageName = vh.tvLanguageName;
        ImageView ivSelectionMarker = vh.ivSelectionMarker;
        ImageView imCountryFlag = vh.imCountryFlag;

        try {
            // The name "@drawable/" plus the code includes the resource type, which is why
            // getIdentifier gets a null type; a missing drawable gives id 0, and getDrawable then
            // throws.
            String countryFlag = "@drawable/" +((DIActivity)mContext).getCountryFlag(item.languageName).country_code.toLowerCase();
            int imageResource = mContext.getResources().getIdentifier(countryFlag, null, mContext.getPackageName());
            Drawable res = mContext.getResources().getDrawable(imageResource);
            imCountryFlag.setImageDrawable(res);
        } catch (Exception e){
            imCountryFlag.setImageResource(R.drawable.unknown_flag);
        }

       tvLanguageName.setText(item.languageName);
        // Selected items show the blue checkbox and the rest show the grey one, set on every bind
        // so recycled rows never keep an old state.
        ivSelectionMarker.setImageResource(item.isSelected ? R.drawable.ic_check_box_blue : R.drawable.ic_check_box_grey);
        return view;
    }

    private static class ViewHolder {
        TextView tvLanguageName;
        ImageView ivSelectionMarker;
        ImageView imCountryFlag;
    }
}
