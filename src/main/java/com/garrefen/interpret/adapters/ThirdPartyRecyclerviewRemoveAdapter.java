/*
 * Lists third parties as RecyclerView rows that show the phone number, and asks for confirmation
 * before removing one. Tapping a row whose status is not NONE opens a dialog. On Yes, a connected
 * or connecting party goes to the listener's action callback and any other to its remove callback,
 * keyed by the digits-only number. The row is then hidden and the whole list rebound. Rows with a
 * null or empty number stay hidden.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIThirdParty;
import com.garrefen.interpret.data_classes.DIThirdPartyAdapterListener;
import com.garrefen.interpret.data_types.DIThirdPartyStatus;

import java.util.ArrayList;

public class ThirdPartyRecyclerviewRemoveAdapter extends RecyclerView.Adapter<ThirdPartyRecyclerviewRemoveAdapter.RecyclerViewHolder> {

    /**
     * Used for the dialog and string resources; when it is null, tapping a row opens nothing.
     */
    private Context mContext;
    private ArrayList<DIThirdParty> mDataSource;
    private LayoutInflater mInflater;
    private DIThirdPartyAdapterListener mListener;
    private String mTargetLanguage;
    boolean isRemoveOrAction = false;

    public ThirdPartyRecyclerviewRemoveAdapter(Context context, ArrayList<DIThirdParty> dataSource,
                                               DIThirdPartyAdapterListener listener, String targetLanguage) {
        mContext = context;
        mListener = listener;
        mDataSource = dataSource;
        mTargetLanguage = targetLanguage;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public long getItemId(int position) {
        // Defers to the RecyclerView default, which returns NO_ID, so rows have no stable ids.
        return super.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself; the parent
        // still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_item_remove_call, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        String phoneNumber = mDataSource.get(position).phoneNumber;
        // Runs before the empty check, so a null phoneNumber gives an empty tag.
        final String viewTag = phoneNumber == null ? "" : phoneNumber.replaceAll("\\D+", "");

        if (phoneNumber == null || phoneNumber.equals("")) {
            // A row hidden here is made visible again when the holder is bound to a non-empty
            // number.
            holder.llParent.setVisibility(View.GONE);
        } else {
            holder.llParent.setVisibility(View.VISIBLE);
            holder.tvNumberName.setText(phoneNumber);
        }
        // Rows whose party status is NONE ignore taps; the bind-time position is passed on and
        // used again when Yes is pressed.
        holder.llParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDataSource.get(position).status != DIThirdPartyStatus.NONE) {
                    confirmRemoveThirdParty(view, viewTag, position, holder.llParent);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return mDataSource != null ? mDataSource.size() : 0;
    }

    /**
     * Looks up the row's views once per holder, so each bind only sets text and visibility.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumberName;
        FrameLayout flRemove;
        LinearLayout llParent;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            flRemove = itemView.findViewById(R.id.flRemove);
            tvNumberName = itemView.findViewById(R.id.tvUsersNumber);
            llParent = itemView.findViewById(R.id.llParent);
        }
    }

    /**
     * Shows a confirmation dialog built from a custom layout and wires its Yes and No buttons to
     * the given row and position.
     */
    public void confirmRemoveThirdParty(View v, String viewTag, final int position, final LinearLayout llParent) {
        if (mContext != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = mInflater.inflate(R.layout.di_popup_remove_call_confirmation, null);
            builder.setView(view);
            TextView tvAreYouSureRemove = view.findViewById(R.id.tvAreYouSureRemove);
            Button btnYes = view.findViewById(R.id.btnYes);
            Button btnNo = view.findViewById(R.id.btnNo);
            AlertDialog mRemoveThirdPartyDialog = builder.create();
            mRemoveThirdPartyDialog.show();
            // Clears the window's default background so only the inflated layout is visible.
            mRemoveThirdPartyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The message is formatted with the digits-only tag, for example "0201234567", not the
            // number as entered.
            tvAreYouSureRemove.setText(mContext.getResources().getString(R.string.title_sure_want_to_remove, viewTag));

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Status is read again on Yes, so a change since the tap picks the branch; if
                    // it is NONE by then, Yes does nothing and the dialog stays open.
                    if (mDataSource.get(position).status != DIThirdPartyStatus.NONE) {
                        // Connected and connecting parties go to the action callback, the same one
                        // the pager's call or hang-up button uses, instead of a remove request.
                        if (mDataSource.get(position).status == DIThirdPartyStatus.CONNECTED ||
                                mDataSource.get(position).status == DIThirdPartyStatus.CONNECTING_A ||
                                mDataSource.get(position).status == DIThirdPartyStatus.CONNECTING_B ||
                                mDataSource.get(position).status == DIThirdPartyStatus.CONNECTING_C) {
                            mRemoveThirdPartyDialog.dismiss();
                            // Hiding first gives an immediate effect; notifyDataSetChanged then
                            // rebinds every row, and a row whose number is still non-empty is
                            // shown again.
                            llParent.setVisibility(View.GONE);
                            mListener.onThirdPartyRequestAction(viewTag);
                            notifyDataSetChanged();
                        } else {
                            mRemoveThirdPartyDialog.dismiss();
                            llParent.setVisibility(View.GONE);
                            mListener.onThirdPartyRequestRemove(viewTag);
                            notifyDataSetChanged();
                        }

                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // No only closes the dialog; nothing is reported to the listener.
                    mRemoveThirdPartyDialog.dismiss();

                }
            });


        }

    }


}
