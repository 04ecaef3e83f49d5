/*
 * Backs a spinner with a String array in which entries before a cutoff index are disabled and
 * drawn grey. Entries at or after the cutoff are selectable and black. For example, with
 * listPosition 2, rows 0 and 1 are grey and cannot be picked, while row 2 onward behave normally.
 * Data can be replaced with addAllData, and rows are recycled through a tag holder.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrefen.interpret.R;

public class NewSpinnerRechargeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater   mInflater;
    private String[]         mDataSource;
    /**
     * First enabled index. It is fixed at construction and is not changed by addAllData.
     */
    private int listPosition;

    /**
     * Drops the array without notifying. The count, item and view methods read it directly, so
     * addAllData must run before the spinner asks for rows again.
     */
    public void clearAllData() {
        mDataSource = null;
    }

    public void addAllData(String[] pList) {
        mDataSource = pList;
        notifyDataSetChanged();
    }

    public NewSpinnerRechargeAdapter(Context pContext, String[] pList, int listPosition) {
        mDataSource = pList;
        mInflater   = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listPosition = listPosition;
        context= pContext;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return mDataSource.length;
    }

    @Override
    public Object getItem(int pPosition) {
        return mDataSource[pPosition];
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public boolean isEnabled(int position) {
        // Enables a position when it is at or beyond listPosition. With listPosition 0, every row
        // is enabled.
        if (position >= listPosition)
            return true;
        else return false;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        ViewHloderAmount hldrAmount = null;

        if (pConvertView == null) {
            hldrAmount = new ViewHloderAmount();
            pConvertView            = mInflater.inflate(R.layout.di_listitem_spinner, pParent, false);
            hldrAmount.tvTitle = ((TextView)pConvertView.findViewById(R.id.tvAmount));

            pConvertView.setTag(hldrAmount);
        } else {
            hldrAmount = (ViewHloderAmount)pConvertView.getTag();
        }

        hldrAmount.tvTitle.setText(mDataSource[pPosition]);

        // Both branches set a colour because a recycled view may still carry the colour of the row
        // it showed before.
        if (pPosition >= listPosition) {
            hldrAmount.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        }else {
            hldrAmount.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.grey_400));
        }
        return pConvertView;
    }

    private static class ViewHloderAmount {
        TextView tvTitle;
    }

}
