/*
 * Shows saved payment cards as a single-choice list and reports the chosen card, with any CVV
 * typed, to a DIPaymentToken listener. mSelectedItem is the shared state: tapping a row or its
 * radio button sets it to that row's adapter position, rebinds every row so only that radio is
 * checked, and sends the card with the row's CVV text to the listener. Binding shows the CVV field
 * only on the selected row, and only when that card's token differs from selectedCardToken. Each
 * keystroke in a CVV field sends the selected card and the new text again.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.fragments.CreditsHomeFragment;
import com.garrefen.interpret.http_client.DIPaymentToken;
import com.garrefen.interpret.http_client.WsSavedPaymentMethodsData;

import java.util.List;

public class NewPaymentMethodActionSheetAdapter extends RecyclerView.Adapter<NewPaymentMethodActionSheetAdapter.RecyclerViewHolder> {
    private List<WsSavedPaymentMethodsData> arrayList;

    private Context context;
    DIPaymentToken diListeners;
    /**
     * Index of the chosen card, where -1 means none; the constructor may start it at a preselected
     * position.
     */
    private int mSelectedItem = -1;
    /**
     * When a card whose token equals this one is selected, it is shown without a CVV field.
     */
    private String selectedCardToken="";

    public NewPaymentMethodActionSheetAdapter(CreditsHomeFragment paymentHomeFragment, Context activity, List<WsSavedPaymentMethodsData> taskList, DIPaymentToken diListeners, String selectedCardToken,int mSelectedItem) {
        this.arrayList = taskList;
        this.context = activity;
        // The fragment receives the selected card and CVV callbacks
        this.diListeners = paymentHomeFragment;
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selectedCardToken = selectedCardToken;
        this.mSelectedItem=mSelectedItem;
    }
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_payment_method_action_sheet_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {
        holder.tvCardType.setText(arrayList.get(position).cardType);
        holder.tvCardNumberMask.setText(arrayList.get(position).maskedNumber);
        // Hidden first because holders are recycled: a view that showed the CVV for an earlier row
        // would otherwise keep it visible.
        holder.etCvv.setVisibility(View.GONE);
        if(mSelectedItem==position){
            // Example: with selectedCardToken "t1", selecting a row whose token is "t2" shows its
            // CVV field, while selecting the "t1" row keeps it hidden. The row's token must be
            // non-null here.
            if(!arrayList.get(position).token.equals(selectedCardToken)){
                holder.etCvv.setVisibility(View.VISIBLE);
            }else {
                holder.etCvv.setVisibility(View.GONE);
            }
        }
        holder.radioButton.setChecked(mSelectedItem == position);
        updateCardicons(arrayList.get(position).cardType, holder.imCardType);

        // The position tag is what itemCheckChanged reads back as an Integer.
        holder.tvCardType.setTag(position);

    }

    /**
     * Matches case-insensitively, and "UNKNOWN", "EMPTY" and any unlisted type all fall back to
     * the unknown icon; cardType must be non-null.
     */
    public void updateCardicons(String cardType, ImageView imCardType) {
        if (cardType.equalsIgnoreCase("VISA")) {
            imCardType.setImageResource(R.drawable.ic_visa);
        } else if (cardType.equalsIgnoreCase("MASTERCARD")) {
            imCardType.setImageResource(R.drawable.bt_ic_mastercard);
        } else if (cardType.equalsIgnoreCase("DISCOVER")) {
            imCardType.setImageResource(R.drawable.bt_ic_discover);
        } else if (cardType.equalsIgnoreCase("AMERICAN EXPRESS") || cardType.equalsIgnoreCase("AMEX")) {
            imCardType.setImageResource(R.drawable.bt_ic_amex);
        } else if (cardType.equalsIgnoreCase("DINNER CLUB")) {
            imCardType.setImageResource(R.drawable.bt_ic_diners_club);
        } else if (cardType.equalsIgnoreCase("JCB")) {
            imCardType.setImageResource(R.drawable.bt_ic_jcb);
        } else if (cardType.equalsIgnoreCase("MAESTRO")) {
            imCardType.setImageResource(R.drawable.bt_ic_maestro);
        } else if (cardType.equalsIgnoreCase("UNIONPAY")) {
            imCardType.setImageResource(R.drawable.bt_ic_unionpay);
        } else if (cardType.equalsIgnoreCase("UNKNOWN")) {
            imCardType.setImageResource(R.drawable.bt_ic_unknown);
        }else if (cardType.equalsIgnoreCase("EMPTY")) {
            imCardType.setImageResource(R.drawable.bt_ic_unknown);
        }
        else {
            imCardType.setImageResource(R.drawable.bt_ic_unknown);
        }
    }

    /**
     * Sets the selection from the view's Integer tag, as set in onBindViewHolder, and rebinds all
     * rows; unlike the click listeners it does not notify diListeners.
     */
    public void itemCheckChanged(View v) {
        mSelectedItem = (Integer) v.getTag();
        notifyDataSetChanged();

    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
    @Override
    public int getItemCount() {
        return arrayList != null ? arrayList.size() : 0;
    }
    /**
     * Returns the selected card's type; mSelectedItem must be a valid index, so there is no card
     * to return while it is -1.
     */
    public String getSelectedItem() {
        return arrayList.get(mSelectedItem).cardType;
    }
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private RadioButton radioButton;
        private TextView tvCardType,tvCardNumberMask;
        private ImageView imCardType;
        private RelativeLayout rlCard;
        private AppCompatEditText etCvv;
        RecyclerViewHolder(View view) {
            super(view);
            tvCardType = (TextView) view.findViewById(R.id.tv_card_type);
            tvCardNumberMask = (TextView) view.findViewById(R.id.tv_card_number_mask);
            radioButton = (RadioButton) view.findViewById(R.id.radioCard);
            imCardType = (ImageView) view.findViewById(R.id.imDefalutCardType);
            rlCard = (RelativeLayout)view.findViewById(R.id.rlCard);
            etCvv =  view.findViewById(R.id.etCvv);

            // Attached once per holder, it reads mSelectedItem when it fires, so it reports the
            // selected card, which is the only row whose CVV field can be visible.
            etCvv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Guards against typing before any selection, when there is no card to report.
                    if (mSelectedItem != -1) {
                        diListeners.onServiceResponse(arrayList.get(mSelectedItem), etCvv.getText().toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            rlCard.setOnClickListener(view1 -> {
                // Can be NO_POSITION (-1) during a layout change, and then the click is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // Uses the live adapter position rather than a value captured at bind time, so the
                // choice stays correct after items move.
                mSelectedItem = position;

                // Rebinding every row unchecks the previous radio button and moves the CVV field
                // to the new selection.
                notifyDataSetChanged();


                // Sends the card with this holder's current CVV text, which may be empty when the
                // field was hidden.
                diListeners.onServiceResponse(arrayList.get(mSelectedItem), etCvv.getText().toString());


            });
            // Follows the same path as a row tap, so tapping either the radio button or the card
            // area selects and reports the card.
            radioButton.setOnClickListener(view1 -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                mSelectedItem = position;

                notifyDataSetChanged();
                diListeners.onServiceResponse(arrayList.get(mSelectedItem), etCvv.getText().toString());
            });


        }
    }
}
