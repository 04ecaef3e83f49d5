/*
 * Builds one ViewPager page per third party in the shared list, showing the party's picture, phone
 * number, optional name and status text. The status decides which of two buttons appear and which
 * icon the action button carries. Both buttons report to the listener with the page tag, which is
 * the phone number reduced to its digits. instantiateItem inflates each page, adds it to the
 * container and returns that same view as the page key. destroyItem removes that view and
 * isViewFromObject matches it by identity.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIThirdParty;
import com.garrefen.interpret.data_classes.DIThirdPartyAdapterListener;
import com.garrefen.interpret.utility_classes.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ThirdPartyAdapter extends PagerAdapter {

    // Class properties
    private DIThirdPartyAdapterListener mListener;
    /**
     * Page positions index straight into this list, which is the caller's own instance, so edits
     * to it show only after notifyDataSetChanged.
     */
    private ArrayList<DIThirdParty> mDataSource;
    /**
     * Taken from the constructor's context; that context is reused later to resolve status display
     * strings.
     */
    private LayoutInflater mInflater;


    public ThirdPartyAdapter(Context context, ArrayList<DIThirdParty> dataSource, DIThirdPartyAdapterListener listener) {

        // Initialise class properties
        mListener = listener;
        mDataSource = dataSource;

        // Get layout inflater
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return mDataSource.size();
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        // The object is the view returned by instantiateItem, so it can be cast and removed
        // directly.
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // Reference page layout
        View p = mInflater.inflate(R.layout.di_pager_third_party, null);

        // Get formatted phone number as tag
        String phoneNumber = mDataSource.get(position).phoneNumber;
        // Removes every run of non-digit characters, so "(020) 123-4567" becomes "0201234567";
        // this string identifies the party in both listener calls.
        final String viewTag = phoneNumber.replaceAll("\\D+","");

        // Set view tag
        p.setTag(viewTag);

        // Reference views
        ImageView ivProfileImage = p.findViewById(R.id.ivProfileImage);
        TextView tvNumber = p.findViewById(R.id.tvNumber);
        TextView tvName = p.findViewById(R.id.tvName);
        TextView tvStatus = p.findViewById(R.id.tvStatus);
        ImageView ivRemoveButton = p.findViewById(R.id.ivRemoveButton);
        ImageView ivActionButton = p.findViewById(R.id.ivActionButton);

        // Update views
        if (mDataSource.get(position).profileImageUri == null) {

            // Without an image URI the bundled drawable is shown; with one, Picasso shows that
            // drawable while loading and crops the loaded image to a circle.
            ivProfileImage.setImageResource(R.drawable.img_third_party);

        } else {

            // Load and transform image
            Picasso.get()
                    .load(mDataSource.get(position).profileImageUri)
                    .placeholder(R.drawable.img_third_party)
                    .transform(new CircleTransform())
                    .into(ivProfileImage);
        }

        if (phoneNumber != null) {
            tvNumber.setText(phoneNumber);
        }

        String name = mDataSource.get(position).name;
        // A missing name hides the name view with GONE, so it takes no space rather than leaving a
        // blank line.
        if (name != null) {

            tvName.setVisibility(View.VISIBLE);
            tvName.setText(name);

        } else {

            tvName.setVisibility(View.GONE);
        }

        // The status value produces its own text from the inflater's context; a null result leaves
        // the layout's text in place.
        String statusText = mDataSource.get(position).status.getDisplayString(mInflater.getContext());
        if (statusText != null) {
            tvStatus.setText(statusText);
        }

        // Failed and disconnected parties get remove plus a call button, and a connected party
        // gets only hang-up. Connecting, disconnecting or any other status hides both buttons.
        switch (mDataSource.get(position).status) {

            // The four failure outcomes share one branch, so any of them lets the user remove the
            // party or call again.
            case FAILED_FAILED:
            case FAILED_CANCELED:
            case FAILED_BUSY:
            case FAILED_NO_ANSWER: {

                // Display remove button
                ivRemoveButton.setVisibility(View.VISIBLE);

                // Display call button
                ivActionButton.setVisibility(View.VISIBLE);
                ivActionButton.setImageResource(R.drawable.button_audio_call);

                break;
            }
            case CONNECTED: {

                // Hide remove button
                ivRemoveButton.setVisibility(View.GONE);

                // Display hangup button
                ivActionButton.setVisibility(View.VISIBLE);
                ivActionButton.setImageResource(R.drawable.button_hangup);

                break;
            }
            case CONNECTING_A:
            case CONNECTING_B:
            case CONNECTING_C: {

                // Hide remove button
                ivRemoveButton.setVisibility(View.GONE);

                // Hide action button
                ivActionButton.setVisibility(View.GONE);

                break;
            }
            case DISCONNECTED: {

                // Display remove button
                ivRemoveButton.setVisibility(View.VISIBLE);

                // Display call button
                ivActionButton.setVisibility(View.VISIBLE);
                ivActionButton.setImageResource(R.drawable.button_audio_call);

                break;
            }
            case DISCONNECTING: {

                // Hide remove button
                ivRemoveButton.setVisibility(View.GONE);

                // Hide action button
                ivActionButton.setVisibility(View.GONE);

                break;
            }
            default: {

                // Hide remove button
                ivRemoveButton.setVisibility(View.GONE);

                // Hide action button
                ivActionButton.setVisibility(View.GONE);

                break;
            }
        }

        // Set button listeners
        ivRemoveButton.setOnClickListener(new View.OnClickListener() {
            // The tag is captured when the page is built, so the callback names the party this
            // page showed even if the list has since changed.
            @Override
            public void onClick(View view) {

                // Notify listener that button has been pressed
                mListener.onThirdPartyRequestRemove(viewTag);
            }
        });

        // One callback serves both call and hang-up; the listener gets only the tag, not which
        // icon was showing.
        ivActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Notify listener that button has been pressed
                mListener.onThirdPartyRequestAction(viewTag);
            }
        });

        // Add view to pager
        container.addView(p);

        // The page view itself is the key object that destroyItem and isViewFromObject expect.
        return p;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Rebuild every page on notifyDataSetChanged so removed or reordered parties are not kept.
        return POSITION_NONE;
    }

}
