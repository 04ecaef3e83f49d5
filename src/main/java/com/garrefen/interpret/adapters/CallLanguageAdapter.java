/*
 * Fills a list of the languages available for a call, each row with the language name, a country
 * flag and voice and video icons coloured by availability. The flag's country code comes from the
 * hosting DIActivity's getCountryFlag and is turned into a drawable resource name; any failure in
 * that lookup shows the unknown flag instead. A tap on the name text is passed on as an item click
 * on the parent ListView, so the context has to be a DIActivity and the parent a ListView.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DILanguage;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

/**
 * Class to populate Languages Available for Call List view
 */
public class CallLanguageAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<DILanguage> mDataSource;
    private LayoutInflater mInflater;

    // Constructor
    public CallLanguageAdapter(Context context, ArrayList<DILanguage> items) {
        mContext = context;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        ViewHolder vh;

        if (convertView == null) {

            view = mInflater.inflate(R.layout.di_call_language_listitem, parent, false);

            vh = new ViewHolder();
            vh.tvLanguageName = (TextView) view.findViewById(R.id.tvLanguageName);
            vh.imCountryFlag = (ImageView)view.findViewById(R.id.imCountryFlag) ;
            vh.imVoice = (ImageView)view.findViewById(R.id.imVoice);
            vh.imVideo = (ImageView) view.findViewById(R.id.imVideo);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        vh.tvLanguageName.setText(mDataSource.get(position).languageName);
        try {
            // The type is part of the name ("@drawable/" plus the lower-cased code), which is why
            // getIdentifier is passed null for the type; a context that is not a DIActivity fails
            // the cast and falls into the catch below.
            String countryFlag = "@drawable/" +((DIActivity)mContext).getCountryFlag(mDataSource.get(position).languageName).country_code.toLowerCase();
            // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then
            // throws, which also ends in the fallback flag.
            int imageResource = mContext.getResources().getIdentifier(countryFlag, null, mContext.getPackageName());
            Drawable res = mContext.getResources().getDrawable(imageResource);
            vh.imCountryFlag.setImageDrawable(res);
        } catch (Exception e){
            vh.imCountryFlag.setImageResource(R.drawable.unknown_flag);
        }

        // Both available gives a green call icon and a yellow video icon; video only greys the
        // call icon; voice only greys the video icon. If neither is available, the row keeps
        // whatever icons the view already shows.
        if (mDataSource.get(position).voiceAvailable && mDataSource.get(position).videoAvailable ) {
            vh.imVoice.setImageDrawable(mContext.getDrawable(R.drawable.ic_call_green));
            vh.imVideo.setImageDrawable(mContext.getDrawable(R.drawable.ic_video_yellow));
        }
        else if (mDataSource.get(position).videoAvailable ) {
            vh.imVoice.setImageDrawable(mContext.getDrawable(R.drawable.ic_call_grey));
            vh.imVideo.setImageDrawable(mContext.getDrawable(R.drawable.ic_video_yellow));
        }
        else if (mDataSource.get(position).voiceAvailable ) {
            vh.imVoice.setImageDrawable(mContext.getDrawable(R.drawable.ic_call_green));
            vh.imVideo.setImageDrawable(mContext.getDrawable(R.drawable.ic_video_grey));
        }

       // A click listener makes the TextView take the tap, so the tap is sent on to the ListView
       // with this position and id 0, and the list's item click handler still runs.
       vh.tvLanguageName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ListView) parent).performItemClick(view, position, 0);
            }
        });
        return view;
    }

    private static class ViewHolder {
        TextView tvLanguageName;
        ImageView imCountryFlag;
        ImageView imVoice, imVideo;
    }

}
