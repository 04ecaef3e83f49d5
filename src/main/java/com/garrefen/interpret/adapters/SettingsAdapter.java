/*
 * Renders a list of DISettingsOption entries. A SIGN_OUT option uses a button layout; every other
 * option uses a row with an icon, a title, a trailing indicator and a divider. Option rows are
 * indented by rewriting their ConstraintSet on each bind: 16dp normally, 56dp for sub-options.
 * RATE_ME rows show the version text instead of the arrow, and ACCOUNT rows show an up or down
 * arrow depending on isMaximised. The row at the last position hides its divider.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DISettingsOption;
import com.garrefen.interpret.data_types.DISettingType;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<DISettingsOption> mDataSource;
    /**
     * Screen density, used to convert the dp margins to pixels.
     */
    private float dpRatio;

    public SettingsAdapter(Context pContext, ArrayList<DISettingsOption> pList) {
        dpRatio = pContext.getResources().getDisplayMetrics().density;

        mDataSource = pList;
        mInflater   = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The type depends only on position: the last row gets 0 and all others get 1. With 5 options,
     * position 4 is type 0 and positions 0 to 3 are type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == getCount() - 1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int pPosition) {
        return mDataSource.get(pPosition);
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        View       vw;
        DISettingsOption theOption = (DISettingsOption)getItem(pPosition);

        // The sign-out row is returned exactly as inflated or recycled, with no per-bind changes.
        if (theOption.type == DISettingType.SIGN_OUT) {
            ViewHolderButton hldr = null;

            if (pConvertView == null) {
                pConvertView = mInflater.inflate(R.layout.di_listitem_setting_button, pParent, false);

                hldr = new ViewHolderButton();
            } else {
                hldr = (ViewHolderButton)pConvertView.getTag();
            }

            vw = pConvertView;
        }
        else {
            ViewHolderMajorMinor hldr = null;

            if (pConvertView == null) {
                hldr = new ViewHolderMajorMinor();

                pConvertView = mInflater.inflate(R.layout.di_listitem_setting_option, pParent, false);

                hldr.ivIcon         = ((ImageView)pConvertView.findViewById(R.id.ivSettingIcon));
                hldr.tvTitle        = ((TextView)pConvertView.findViewById(R.id.tvSettingTitle));
                hldr.tvVersionNumber= ((TextView)pConvertView.findViewById(R.id.tvVersionNumber));
                hldr.ivIconMore     = ((ImageView)pConvertView.findViewById(R.id.ivMoreIcon));
                hldr.vRowDivider    = pConvertView.findViewById(R.id.vRowDivider);

                pConvertView.setTag(hldr);
            } else {
                hldr = (ViewHolderMajorMinor)pConvertView.getTag();
            }

            // now apply indents
            float theDpMargin = 16;

            if (theOption.isSubOption) {
                theDpMargin = 56;
            }

            // Truncates to int. At density 2.0, a sub-option gets 56 × 2.0 = 112 px and a normal
            // option gets 32 px.
            int thePixelMargin = (int) (theDpMargin * dpRatio);

            // clone copies the row's current constraints, so only the icon's start edge changes.
            // The 0 passed to connect is ConstraintSet.PARENT_ID, which pins the icon to the
            // parent's start.
            ConstraintSet set = new ConstraintSet();

            set.clone((ConstraintLayout)pConvertView);
            set.connect(R.id.ivSettingIcon, ConstraintSet.START, 0, ConstraintSet.START, thePixelMargin);
            // Applied on every bind because a recycled row may still carry the other indent.
            set.applyTo((ConstraintLayout)pConvertView);

            // now set icon, title and more icon
            ImageView ivIcon          = hldr.ivIcon;
            TextView  tvTitle         = hldr.tvTitle;
            TextView  tvVersionNumber = hldr.tvVersionNumber;
            ImageView ivIconMore      = hldr.ivIconMore;
            View      vRowDivider     = hldr.vRowDivider;

            ivIcon.setImageResource(theOption.iconRedId);
            tvTitle.setText(theOption.title);

            // RATE_ME swaps the arrow for the version text. Every other type hides the version
            // text and shows the arrow.
            if (theOption.type == DISettingType.RATE_ME) {
                ivIconMore.setVisibility(View.GONE);
                tvVersionNumber.setVisibility(View.VISIBLE);

                tvVersionNumber.setText(theOption.versionNo);
            } else {
                ivIconMore.setVisibility(View.VISIBLE);
                tvVersionNumber.setVisibility(View.GONE);
                if (theOption.type == DISettingType.ACCOUNT) {
                    // ACCOUNT rows show an up arrow when expanded and a down arrow when collapsed.
                    // All other types use the plain "more" icon.
                    if (theOption.isMaximised == true){
                        ivIconMore.setImageResource(R.drawable.icon_less_up);

                    }else {
                        ivIconMore.setImageResource(R.drawable.icon_more_down);
                    }
                } else {
                    ivIconMore.setImageResource(R.drawable.icon_more);
                }
            }

            // ... and divider
            if (pPosition == getCount() - 1) {
                vRowDivider.setVisibility(View.INVISIBLE);
            } else {
                vRowDivider.setVisibility(View.VISIBLE);
            }

            vw = pConvertView;
        }

        return vw;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Utility classes
    // ///////////////////////////////////////////////////////////////////////////

    private static class ViewHolderMajorMinor {
        /**
         * Child views of one option row, cached at inflation and reread from the tag on reuse.
         */
        ImageView ivIcon;
        TextView  tvTitle;
        TextView  tvVersionNumber;
        ImageView ivIconMore;
        View vRowDivider;
    }

    private static class ViewHolderButton {
        TextView tvTitle;
    }
}
