/*
 * Supplies the onboarding pages to a ViewPager, one page per map in the list. Each page is
 * inflated from the same layout and filled from the map's "title", "subtitle" and "message"
 * entries. The object returned for a page is the view itself, which is why isViewFromObject
 * compares by identity and destroyItem removes that object from the container.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garrefen.interpret.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class to populate main landing on boarding screen pager view
 */
public class LandingOnBoardingAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private ArrayList<HashMap> mDataSource;

    public LandingOnBoardingAdapter(Context context, ArrayList<HashMap> data) {
        mDataSource = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Get view
        View view = mInflater.inflate(R.layout.di_pager_onboarding, null);

        // Get and assign data
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvSubtitle = (TextView) view.findViewById(R.id.tvSubtitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

        // Every map must hold all three keys; a missing key makes get return null, and toString
        // then throws.
        tvTitle.setText(mDataSource.get(position).get("title").toString());
        tvSubtitle.setText(mDataSource.get(position).get("subtitle").toString());
        tvMessage.setText(mDataSource.get(position).get("message").toString());

        // Add view to container
        container.addView(view);

        // The view was added to the container above, as ViewPager expects from instantiateItem,
        // and it is returned as the page's key object.
        return view;
    }
}
