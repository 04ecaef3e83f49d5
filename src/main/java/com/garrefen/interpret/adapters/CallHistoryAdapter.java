/*
 * Builds the rows of a call history list from a list of call records. Each row shows the call
 * reference, time, language, duration, charge and an audio or video badge. A date header is shown
 * above the first row and above any row whose date text differs from the row before it, so rows
 * are expected to arrive grouped by date. The first row's header reads "Today" when its date text
 * equals today's date formatted by setCallDateString. The adapter keeps the caller's list rather
 * than a copy, so changes to that list show when the list view redraws.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.http_client.WsCallHistoryData;
import com.garrefen.interpret.utility_classes.DIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class to populate Calls History List view
 */
public class CallHistoryAdapter extends BaseAdapter {
    private ArrayList<WsCallHistoryData> mDataSource;
    private LayoutInflater mInflater;
    private String dateCompare="";
    /**
     * Context from the constructor, used by settingImage to load resources.
     */
    Context mcontext;
    // Constructor
    public CallHistoryAdapter(Context context, ArrayList<WsCallHistoryData> items) {
        mDataSource = items;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mcontext = context;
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
        // Get view for row item
        Context context = parent.getContext();
        WsCallHistoryData data = (WsCallHistoryData) getItem(position);
        ViewHolder vh;
        View view;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are looked up once; otherwise the holder stored as the tag gives the same
        // views without another findViewById search.
        if (convertView == null) {

            view = mInflater.inflate(R.layout.di_listitem_call, parent, false);

            vh = new ViewHolder();
            vh.ivCallType= (ImageView) view.findViewById(R.id.ivCallType);
            vh.tvCallId = (TextView) view.findViewById(R.id.tvCallId);
            vh.tvDate = (TextView) view.findViewById(R.id.tvCallDate);
            vh.tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
            vh.tvDuration = (TextView) view.findViewById(R.id.tvDuration);
            vh.tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            vh.tvCallType = (TextView) view.findViewById(R.id.tvCallType);
            vh.vRowDivider = view.findViewById(R.id.vRowDivider);
            vh.tvDateSeperater = (TextView) view.findViewById(R.id.dateTv);

            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        ImageView ivCallType=vh.ivCallType;
        TextView tvCallId = vh.tvCallId;
        TextView tvDate=vh.tvDate;
        TextView tvLanguage = vh.tvLanguage;
        TextView tvDuration=vh.tvDuration;
        TextView tvAmount=vh.tvAmount;
        TextView tvCallType=vh.tvCallType;
        View vRowDivider = vh.vRowDivider;
        TextView tvDateSeperatetextView = vh.tvDateSeperater;

        // The first row always shows a header, because there is no earlier row to compare with.
        if(position==0) {
            Date tempDate= Calendar.getInstance().getTime();
            String date = setCallDateString(tempDate);
            tvDateSeperatetextView.setVisibility(View.VISIBLE);
            Log.e("app", "Date First : " + date);
            Log.e("app", "second First : " + data.getCallDateString());
            // This matches only when getCallDateString yields exactly the text produced by the
            // "EE, MMM dd, yyyy" US-locale pattern; any other text is shown as it is.
            if(date.equals(data.getCallDateString())) {
                tvDateSeperatetextView.setText("Today");
            }
            else{
                tvDateSeperatetextView.setText(data.getCallDateString() + "");
            }
        }
        else if(!data.getCallDateString().equals(mDataSource.get(position-1).getCallDateString())) {
            tvDateSeperatetextView.setVisibility(View.VISIBLE);
            tvDateSeperatetextView.setText(data.getCallDateString() + "");
        }
        else{
            // GONE has to be set explicitly, because a recycled row may still show a header from
            // the position it held before.
            tvDateSeperatetextView.setVisibility(View.GONE);
        }

        // The charge is formatted through DIUtils to two decimal places.
        tvAmount.setText(DIUtils.roundedCurrencyString(data.getCallCharge(), 2));
        // Only a case-insensitive "video" gets the video badge; any other non-null value gets the
        // audio badge.
        if(data.opi_type!=null){
            if(data.opi_type.equalsIgnoreCase("video")){
                tvCallType.setBackground(context.getResources().getDrawable(R.drawable.di_yellow_border_light_green_solid));
                tvCallType.setText(context.getString(R.string.title_video));
            }
            else {
                tvCallType.setBackground(context.getResources().getDrawable(R.drawable.di_voilet_circular_voilet_solid));
                tvCallType.setText(context.getString(R.string.title_audio));
            }
        }else{
            // A missing type is written back into the record as "audio", so later reads of this
            // item see that value.
            data.opi_type="audio";
            tvCallType.setBackground(context.getResources().getDrawable(R.drawable.di_voilet_circular_voilet_solid));
            tvCallType.setText(context.getString(R.string.title_audio));
        }
        tvCallId.setText(context.getResources().getString(R.string.title_ref,data.getCallReference()+""));
        tvDate.setText(data.getCallTimeHHMMString()+"");
        tvLanguage.setText(context.getString(R.string.content_call_language, data.getLanguage()));
        // The duration string resource takes two arguments, minutes first and then seconds.
        tvDuration.setText(context.getString(R.string.content_call_duration,
                data.getCallDurationMinutes(), data.getCallDurationSeconds()));
        return view;
    }

    /**
     * Holds a row's child views so a recycled row can be refilled without searching its layout
     * again.
     */
    private static class ViewHolder {
        TextView tvCallId;
        TextView tvAmount;
        TextView tvDate;
        TextView tvDuration;
        TextView tvLanguage;
        TextView tvCallType;
        TextView tvDateSeperater;
        ImageView ivCallType;
        View vRowDivider;
    }


    /**
     * Decodes the empty-profile drawable and makes it circular as a placeholder, then asks DIUser
     * to load the profile picture into the same ImageView.
     */
    private void settingImage(ImageView ivProfile) {
        Bitmap bitmap = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.img_profile_empty);
        RoundedBitmapDrawable rDrawable = RoundedBitmapDrawableFactory.create(mcontext.getResources(), bitmap);
        rDrawable.setCircular(true);
        ivProfile.setImageDrawable(rDrawable);
        DIUser.get().loadProfilePic(ivProfile);

    }
    /**
     * Formats with a fixed US locale, so day and month names stay in English on any device; a
     * NullPointerException while formatting gives back an empty string.
     */
    public String setCallDateString(java.util.Date date) {

        String setCallDateString = "";
        try {

            DateFormat df5 = new SimpleDateFormat("EE, MMM dd, yyyy", Locale.US);
            setCallDateString = df5.format(date);
        } catch (NullPointerException e) {

        }

        return setCallDateString;
    }
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
