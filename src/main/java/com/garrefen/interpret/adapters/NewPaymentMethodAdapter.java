/*
 * Shows a list of labels where the last entry becomes an "add new payment method" row and every
 * other entry is a selectable card row with a radio button, a label and an options icon.
 * selectedPosition records the chosen row: a tap on the radio button or label reads the row's
 * position tag, stores it, rebinds all rows and shows a toast with the chosen label. One
 * PopupWindow built in the constructor serves every row, and showMenu rewires its remove and edit
 * actions to the tapped position before anchoring it to the icon. deleteSelectedPosition removes
 * the chosen entry from the caller's list and clears the selection.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;

import java.util.ArrayList;

public class NewPaymentMethodAdapter extends RecyclerView.Adapter<NewPaymentMethodAdapter.RecyclerViewHolder> {
     private ArrayList<String> arrayList;
    static int VIEW_TYPE_ADD_NEW_PAYMENT_METHOD = 100;
    static int VIEW_TYPE_CARD = 101;
    private Context context;
    private int selectedPosition = -1;
    private final PopupWindow popupWindow;
    private final View popupView;
    public NewPaymentMethodAdapter(Context activity, ArrayList<String> taskList) {
        this.arrayList = taskList;
        this.context = activity;
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = li.inflate(R.layout.di_new_payment_option, null);
        // Inflated once with no parent, so all rows share this popup and its two text actions.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both view types use the same holder class; views absent from the inflated layout come
        // back null, so bind touches only the fields that belong to each type.
        if(viewType==VIEW_TYPE_ADD_NEW_PAYMENT_METHOD){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_layout_add_new_payment_method, parent, false);
            return new RecyclerViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_payment_method_item, parent, false);
            return new RecyclerViewHolder(view);
        }


    }
    @Override
    public int getItemViewType(int position) {
        // The last entry is the "add new payment method" row
        if(position==arrayList.size()-1){
            // For example, with four entries, positions 0 to 2 are card rows and position 3 is the
            // add row, whose string is never shown.
            return VIEW_TYPE_ADD_NEW_PAYMENT_METHOD;
        }else {
            return VIEW_TYPE_CARD;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {
        if (getItemViewType(position) == VIEW_TYPE_ADD_NEW_PAYMENT_METHOD) {
            holder.tvAddNewPaymentMethod.setVisibility(View.VISIBLE);
        } else {
            holder.label.setText(arrayList.get(position));
            // Holders are recycled, so the checked state is set on every bind and is true only for
            // selectedPosition.
            holder.radioButton.setChecked(position == selectedPosition);
            // Both clickable views carry the position, so itemCheckChanged can recover it from
            // whichever one was tapped.
            holder.radioButton.setTag(position);
            holder.label.setTag(position);
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    itemCheckChanged(v);
                }
            });

            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemCheckChanged(v);
                }
            });
            holder.imOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the position captured at this bind.
                    showMenu(view, position);
                }
            });
            // An open menu is closed on rebind, since its actions refer to positions captured
            // before the rebind.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }


        }
    }
    public void itemCheckChanged(View v) {
        // The tag is an Integer set in onBindViewHolder, and a view without one would fail this
        // cast.
        selectedPosition = (Integer) v.getTag();
        notifyDataSetChanged();
        // Called for the toast it shows with the chosen label.
        getSelectedItem();
    }
    @Override
    public int getItemCount() {
        return arrayList != null ? arrayList.size() : 0;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private AppCompatRadioButton radioButton;
        private ImageView imCardType, imOptions;
        TextView label,tvAddNewPaymentMethod;

        RecyclerViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(R.id.tvDefalutCardNumberMask);
            radioButton = (AppCompatRadioButton) view.findViewById(R.id.radioCard);
            imCardType = (ImageView) view.findViewById(R.id.imDefalutCardType);
            imOptions = (ImageView) view.findViewById(R.id.imOptions);
            tvAddNewPaymentMethod = view.findViewById(R.id.tvAddNewPaymentMethod);
        }
    }

    public String getSelectedItem() {
        // Returns an empty string, with no toast, when nothing is selected.
        if (selectedPosition != -1) {

            Toast.makeText(context, "Selected Item : " + arrayList.get(selectedPosition), Toast.LENGTH_SHORT).show();
            return arrayList.get(selectedPosition);
        }
        return "";

    }

    public void deleteSelectedPosition() {
        if (selectedPosition != -1) {
            // Removes the entry from the same list the caller passed in. Example: with [A, B, C,
            // add] and selectedPosition 1, B is removed, leaving [A, C, add].
            arrayList.remove(selectedPosition);
            // Cleared because later indices shift after removal, so the old index would now point
            // at another entry.
            selectedPosition = -1;
            notifyDataSetChanged();

        }

    }

    public void showMenu(View v, int position) {
        TextView tvRemove = popupView.findViewById(R.id.tvRemove);
        // Listeners are replaced on each call so the actions use this row's position; remove only
        // shows a toast and closes the popup, leaving the list unchanged.
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Removed" + arrayList.get(position), Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        TextView tvEdit = popupView.findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Edit" + arrayList.get(position), Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();

            }
        });

        // showAsDropDown does nothing on a popup that is already showing, so closing it first lets
        // it reopen under the newly tapped icon.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Offsets are in pixels from the anchor's bottom-left corner: 300 to the left and 50 up.
        popupWindow.showAsDropDown(v, (-300), (-50));

    }
}
