/*
 * Shows one row per language with its country flag and its call and third-party rates for audio
 * and video calls. getView reuses a cached ViewHolder, sets the flag from a drawable named after
 * the language's country code, then shows or hides the audio and video sections based on the
 * language's opiCall and vriCall flags. The last row reports its own view type, so it is recycled
 * separately from the other rows.
 */
package com.garrefen.interpret.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DILanguageCallCharges;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

public class CallChargesAdapter extends BaseAdapter {

    /**
     * The data source that populates the listview
     */
    private ArrayList<DILanguageCallCharges> mDataSource;
    /**
     * Inflater for the cutomized view per row
     */
    private LayoutInflater mInflater;

    /**
     * Encapsulates the application Context of the activity using this adapter
     */
    private final Context mContext;

    /**
     * Class that maintains the sub view objects
     */
    private static class ViewHolder {
        TextView tvLanguage;
        TextView tvCallRate;
        TextView tvThirdPartyRate;
        TextView tvCallRateVri;
        TextView tvThirdPartyRateVri;
        LinearLayout llAudioC;
        LinearLayout llAudioT;
        LinearLayout llVideoC;
        LinearLayout llVideoT;
        ImageView imCountryFlag;
    }

    /**
     * Constuctor
     * @param aContext The application context
     * @param aDataSource The list from which the list must be populated
     */
    public CallChargesAdapter(Context aContext, ArrayList<DILanguageCallCharges> aDataSource) {
        // The context must be a DIActivity for flag lookup; with any other context every row gets
        // the unknown flag.
        mContext = aContext;
        mDataSource = aDataSource;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int i) {
        // The last position is type 0 and all others are type 1; with 5 rows, position 4 is type 0
        // and positions 0 to 3 are type 1. Both types inflate the same layout.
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

        final DILanguageCallCharges theLanguage;

        TextView tvLanguage;
        TextView tvCallRate;
        TextView tvThirdPartyRate;
        TextView tvCallRateVri;
        TextView tvThirdPartyRateVri;
        LinearLayout llAudioC;
        LinearLayout llAudioT;
        LinearLayout llVideoC;
        LinearLayout llVideoT;
        ImageView imCountryFlag;
        ViewHolder holder;

        //check if view is null
        if (convertView == null) {
            //If null then inflate the customview layout
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.di_listitem_call_charges, parent, false);
            holder.tvLanguage = (TextView) convertView.findViewById(R.id.tvLanguage);
            holder.tvCallRate = (TextView) convertView.findViewById(R.id.tvCallRate);
            holder.tvThirdPartyRate = (TextView) convertView.findViewById(R.id.tvThirdPartyRate);

            holder.tvCallRateVri = (TextView) convertView.findViewById(R.id.tvCallRateVideo);
            holder.tvThirdPartyRateVri = (TextView) convertView.findViewById(R.id.tvThirdPartyRateVideo);
            holder.llAudioC = (LinearLayout) convertView.findViewById(R.id.llAudioC);
            holder.llAudioT = (LinearLayout) convertView.findViewById(R.id.llAudioT);
            holder.llVideoC = (LinearLayout) convertView.findViewById(R.id.llVideoC);
            holder.llVideoT = (LinearLayout) convertView.findViewById(R.id.llVideoT);
            holder.imCountryFlag = (ImageView) convertView.findViewById(R.id.imCountryFlag);

            convertView.setTag(holder);
        } else {
            //if convertView is not null we can reuse it and skip view inflation.
            holder = (ViewHolder) convertView.getTag();
        }
        tvLanguage = holder.tvLanguage;
        tvCallRate = holder.tvCallRate;
        tvThirdPartyRate = holder.tvThirdPartyRate;
        tvCallRateVri = holder.tvCallRateVri;
        tvThirdPartyRateVri = holder.tvThirdPartyRateVri;
        llAudioC = holder.llAudioC;
        llAudioT = holder.llAudioT;
        llVideoC = holder.llVideoC;
        llVideoT = holder.llVideoT;
        imCountryFlag = holder.imCountryFlag;

        theLanguage = (DILanguageCallCharges) getItem(position);
        try {
            // Builds a resource name from the lowercased country code; for a code of "FR" the name
            // is "@drawable/fr". Any exception on the way, such as the cast failing, a null
            // country result or an unmatched name (getIdentifier returns 0 and getDrawable(0)
            // throws), falls through to the unknown flag.
            String country_code = "@drawable/" + ((DIActivity) mContext).getCountryFlag(theLanguage.languageName).country_code.toLowerCase();

            int imageResource = mContext.getResources().getIdentifier(country_code, null, mContext.getPackageName());

            @SuppressLint("UseCompatLoadingForDrawables") Drawable image = mContext.getResources().getDrawable(imageResource);
            imCountryFlag.setImageDrawable(image);

        } catch (Exception e) {
            imCountryFlag.setImageResource(R.drawable.unknown_flag);
        }
        // Populate the data into the template view using the data object
        tvLanguage.setText(theLanguage.languageName);
        // A recycled row may have sections hidden by a previous item
        llAudioC.setVisibility(View.VISIBLE);
        llAudioT.setVisibility(View.VISIBLE);
        llVideoC.setVisibility(View.VISIBLE);
        llVideoT.setVisibility(View.VISIBLE);
        // Picks which rate pairs to show. With both flags set, all four rates are shown; with only
        // opiCall, the video sections are hidden; with only vriCall, the audio sections are
        // hidden. With neither flag, the row shows audio rates like the opiCall-only case.
        if (theLanguage.opiCall && theLanguage.vriCall) {
            tvCallRate.setText(theLanguage.callRate);
            tvThirdPartyRate.setText(theLanguage.thirdPartyRate);
            tvCallRateVri.setText(theLanguage.vriCallRate);
            tvThirdPartyRateVri.setText(theLanguage.vriThirdPartyRate);
        } else if (theLanguage.opiCall && !theLanguage.vriCall) {
            tvCallRate.setText(theLanguage.callRate);
            tvThirdPartyRate.setText(theLanguage.thirdPartyRate);
            llVideoC.setVisibility(View.GONE);
            llVideoT.setVisibility(View.GONE);
        } else if (!theLanguage.opiCall && theLanguage.vriCall) {
            tvCallRateVri.setText(theLanguage.vriCallRate);
            tvThirdPartyRateVri.setText(theLanguage.vriThirdPartyRate);
            llAudioC.setVisibility(View.GONE);
            llAudioT.setVisibility(View.GONE);
        }else{
            tvCallRate.setText(theLanguage.callRate);
            tvThirdPartyRate.setText(theLanguage.thirdPartyRate);
            llVideoC.setVisibility(View.GONE);
            llVideoT.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values, 0 and 1, that getItemViewType returns.
        return 2;
    }
}
