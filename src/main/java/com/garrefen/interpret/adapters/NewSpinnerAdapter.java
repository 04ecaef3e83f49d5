/*
 * Backs a spinner with a plain String array, drawing every entry in black from the
 * di_listitem_spinner layout. addAllData swaps the array and asks the attached view to redraw.
 * clearAllData only drops the reference. getView reuses convert views through a holder stored as
 * the view's tag.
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

public class NewSpinnerAdapter extends BaseAdapter {

    private LayoutInflater   mInflater;
    private String[]         mDataSource;
    private Context context;

    /**
     * Nulls the array without notifying. getCount, getItem and getView all index the array
     * directly, so new data must be supplied through addAllData before the spinner asks for rows
     * again.
     */
    public void clearAllData() {
        mDataSource = null;
    }

    public void addAllData(String[] pList) {
        mDataSource = pList;
        notifyDataSetChanged();
    }

    public NewSpinnerAdapter(Context pContext, String[] pList) {
        mDataSource = pList;
        mInflater   = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context= pContext;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the same layout, so any convert view can be reused for any position.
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
        // The position doubles as the stable id.
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        ViewHloderAmount hldrAmount = null;

        // A fresh row is inflated once and its holder is attached as a tag. A recycled row gets
        // its holder back from the tag and skips findViewById.
        if (pConvertView == null) {
            hldrAmount = new ViewHloderAmount();
            pConvertView            = mInflater.inflate(R.layout.di_listitem_spinner, pParent, false);
            hldrAmount.tvTitle = ((TextView)pConvertView.findViewById(R.id.tvAmount));

            pConvertView.setTag(hldrAmount);
        } else {
            hldrAmount = (ViewHloderAmount)pConvertView.getTag();
        }

        hldrAmount.tvTitle.setText(mDataSource[pPosition]);
        // The colour is applied on every bind, not only at inflation.
        hldrAmount.tvTitle.setTextColor(ContextCompat.getColor(context, R.color.black));

        return pConvertView;
    }

    private static class ViewHloderAmount {
        TextView tvTitle;
    }

}
