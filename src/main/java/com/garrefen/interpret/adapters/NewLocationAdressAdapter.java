/*
 * Lists saved addresses with an icon chosen by address type, and opens an options popup with
 * remove and edit choices from each row's options icon. A single PopupWindow, built in the
 * constructor, is shared by all rows; showMenu re-points its listeners to the tapped position
 * before showing it. Any rebind dismisses the popup, and tapping an address name calls
 * notifyDataSetChanged, which rebinds every row. In this adapter, remove and edit only show a
 * toast and close the popup; the list is not changed.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_types.DIAddressType;
import com.garrefen.interpret.data_types.DISavedAddress;

import java.util.ArrayList;

public class NewLocationAdressAdapter extends RecyclerView.Adapter<NewLocationAdressAdapter.RecyclerViewHolder> {


    private ArrayList<DISavedAddress> alAddres;
    static int VIEW_TYPE_ADD_NEW_PAYMENT_METHOD = 100;
    static int VIEW_TYPE_CARD = 101;
    private Context context;
    /**
     * Shared by all rows; only one menu can be open at a time.
     */
    private final PopupWindow popupWindow;
    private final View popupView;


    public NewLocationAdressAdapter(Context context, ArrayList<DISavedAddress> alAddresses) {
        this.alAddres = alAddresses;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        popupView = inflater.inflate(R.layout.di_new_payment_option, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_location_address_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        holder.tvAddressName.setText(alAddres.get(position).addressTitle);
        holder.tvAddress.setText(alAddres.get(position).addressDescription);

        /*
        Setting the icon based on the address type.
         */

        if (alAddres.get(position).addressType == DIAddressType.HOME) {
            holder.imAddress.setImageResource(R.drawable.saved_address_home);
        }else if(alAddres.get(position).addressType == DIAddressType.WORK){
            holder.imAddress.setImageResource(R.drawable.saved_address_work);
        }else {
            holder.imAddress.setImageResource(R.drawable.star);
        }

        /*
        Onclick for the saved address, refreshes the list.
         */
        holder.tvAddressName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemCheckChanged(view);
            }
        });
        /*
        Onclick for the popup menu like remove and edit.
         */
        holder.imOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view, position);
            }
        });

        // Any rebind, such as the full refresh from itemCheckChanged, closes an open menu so it
        // cannot stay anchored to a row whose contents changed.
        if (popupWindow.isShowing())
            popupWindow.dismiss();

        /*
        Removing the bottom line for the last item in list.
         */
        if (alAddres.size() - 1 == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view argument is not used; the call rebinds every row.
     */
    public void itemCheckChanged(View v) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return alAddres != null ? alAddres.size() : 0;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAddressName,tvAddress;
        private ImageView imAddress,imOptions;
        private View divider;

        RecyclerViewHolder(View view) {
            super(view);
            tvAddressName = view.findViewById(R.id.tvAddressName);
            tvAddress = view.findViewById(R.id.tvAddress);
            imAddress = view.findViewById(R.id.imAddress);
            imOptions = view.findViewById(R.id.imOptions);
            divider = view.findViewById(R.id.divider);
        }
    }

    /*
      Below method will display a pop up with remove and edit option for saved address
      View and postion values are passed to the method
     */
    public void showMenu(View v, int position) {
        /*
       Setting the onclick on the remove TextView on the popup view.
        */
        TextView tvRemove = (TextView) popupView.findViewById(R.id.tvRemove);
        // Listeners are replaced on each call, so the shared popup always acts on the position of
        // the most recent tap.
        tvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Removed" + alAddres.get(position).addressTitle, Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        /*
           Setting the onclick on the edit TextView on the popup view.
        */
        TextView tvEdit = (TextView) popupView.findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Edit" + alAddres.get(position).addressTitle, Toast.LENGTH_SHORT).show();
                popupWindow.dismiss();
            }
        });
        // Dismissing first lets a second tap move the open menu to the new anchor instead of
        // leaving the old one showing.
        if (popupWindow.isShowing())
            popupWindow.dismiss();

        // Offsets are in pixels, shifting the popup left and upward from the bottom-left of the
        // options icon.
        popupWindow.showAsDropDown(v, -300, -50);
    }

}
