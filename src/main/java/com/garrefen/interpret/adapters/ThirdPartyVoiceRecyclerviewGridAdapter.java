/*
 * Binds a list of third-party call participants into grid cells, sizing each row from the screen
 * height and filling in avatar, name, number and status text. It also shows or hides the remove
 * and redial buttons according to each participant's status. Row 0 instead shows a source and
 * target language pair with flags and a fixed icon, and the last row has its own avatar fallback.
 * Button taps are passed to the listener, keyed by the participant's phone number with every
 * non-digit removed; removing a connected or connecting party first asks for confirmation in a
 * dialog. setStatus writes to the status view of the most recently bound row and stores the
 * user-ended-call flag that later binds read.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DICountry;
import com.garrefen.interpret.data_classes.DIThirdParty;
import com.garrefen.interpret.data_classes.DIThirdPartyAdapterListener;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_types.DICallType;
import com.garrefen.interpret.data_types.DIThirdPartyStatus;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.garrefen.interpret.utility_classes.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The list is kept by reference, not copied, so changes the caller makes to it appear on the next
 * bind after a notify.
 */
public class ThirdPartyVoiceRecyclerviewGridAdapter extends RecyclerView.Adapter<ThirdPartyVoiceRecyclerviewGridAdapter.RecyclerViewHolder> {
    private Context mContext;
    private DIThirdPartyAdapterListener mListener;
    private ArrayList<DIThirdParty> mDataSource;
    private LayoutInflater mInflater;
    private String mTargetLanguage;
    private DICallType mCallType;
    private int mRowHeight;
/**
 * Points at the status view of whichever row was bound last, and is null until the first bind, so
 * setStatus must only be called after at least one row has been bound.
 */
TextView tvStatusGlobal;
/**
 * Shared by all rows; written only by setStatus and read by the failed and disconnected cases in
 * onBindViewHolder.
 */
boolean isUserEndCall;
    public ThirdPartyVoiceRecyclerviewGridAdapter(Context context, ArrayList<DIThirdParty> mDataSource,
                                                  DIThirdPartyAdapterListener mListener,
                                                  String targetLanguage,
                                                  DICallType mCallType) {
        this.mContext = context;
        this.mListener = mListener;
        this.mDataSource = mDataSource;
        this.mTargetLanguage = targetLanguage;
        this.mCallType = mCallType;
        // Used both to inflate the confirmation dialog and, through its context, to build each
        // status display string.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ThirdPartyVoiceRecyclerviewGridAdapter.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_grid_third_party_voice, parent, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * Uses the system display height in pixels, not the window height, minus 35 pixels; a 1920 px
     * display gives 1885.
     */
    public  int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels-35;
    }

    @Override
    public void onBindViewHolder(@NonNull final ThirdPartyVoiceRecyclerviewGridAdapter.RecyclerViewHolder holder, final int position) {

        // Three or four participants get half-height rows; any other count, including one or two,
        // gets thirds. With 1885 px, four items give 942 px rows and five give 628 px, from
        // integer division.
        if (mDataSource.size() > 2 && mDataSource.size() <= 4) {
            mRowHeight = getScreenHeight() / 2;
        } else {
            mRowHeight = getScreenHeight() / 3;
        }

        // A fresh params object replaces whatever the inflated layout set on clParent; only the
        // height is changed from MATCH_PARENT.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.height = mRowHeight;
        holder.clParent.setLayoutParams(layoutParams);

        final String phone = mDataSource.get(position).phoneNumber;
        // phoneNumber must not be null, since it is dereferenced here. The digits-only form keys
        // every listener call and fills the dialog text; for example "12-34 56" becomes "123456".
        final String viewTag = phone.replaceAll("\\D+", "");

        if (mDataSource.get(position).profileImageUri == null) {
            holder.ivProfileImage.setImageResource(R.drawable.ic_male_avatar);
        } else {
            // Picasso loads asynchronously, shows the male avatar until the image arrives, and
            // crops the result to a circle.
            Picasso.get().load(mDataSource.get(position).profileImageUri).placeholder(R.drawable.ic_male_avatar).transform(new CircleTransform()).into(holder.ivProfileImage);
        }

        if (phone != null) {
            holder.tvNumber.setText(phone);
        }

        Log.e("app", "Name is : " + mDataSource.get(position).name);
        Log.e("app", "Source is : " + DIUser.get().getName());

        String name = mDataSource.get(position).name;
        if (name != null && name.length() > 0) {
            holder.tvName.setVisibility(View.VISIBLE);
            // Row 0 shows its name as given. Other rows show "You" when the name matches the
            // signed-in user's name, ignoring case. Otherwise the name is shown as given.
            if (position == 0) {
                holder.tvName.setText(name);
            } else if (position != 0) {
                if (name.equalsIgnoreCase(DIUser.get().getName())) {
                    holder.tvName.setText("You");
                } else {
                    holder.tvName.setText(name);
                }
            }
        } else {
            holder.tvName.setVisibility(View.GONE);
        }
        holder.ivProfileImage.setVisibility(View.VISIBLE);

        // Every participant needs a non-null status; its display text depends on the inflater's
        // context.
        final String status = mDataSource.get(position).status.getDisplayString(mInflater.getContext());

        // Only the exact strings "Error" and "error" hide the text; any other casing is still
        // shown.
        if (status != null && !status.equals("Error") && !status.equals("error") && phone != null) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(status);
        } else {
            holder.tvStatus.setVisibility(View.GONE);
        }

        /*Set language and local country details */
        if (position == 0) {
            holder.llLanguageContainer.setVisibility(View.VISIBLE);
            //Initialise the source language container with all the english details
            try {
                DICountry sourceCountry = ((DIActivity) mContext).getCountryFlag(mContext.getString(R.string.title_english));
                String sourceFlagName = "@drawable/" + sourceCountry.country_code.toLowerCase();
                int imgId = mContext.getResources().getIdentifier(sourceFlagName,
                        null, mContext.getPackageName());
                Drawable drawable = mContext.getResources().getDrawable(imgId);
                holder.imCountryFlagSource.setImageDrawable(drawable);
                holder.tvSourceLanguage.setText(sourceCountry.language_code);
            } catch (Exception e) {
                holder.imCountryFlagSource.setImageResource(R.drawable.unknown_flag);
            }

            // The target side uses the language passed to the constructor rather than English.
            try {
                DICountry targetCountry = ((DIActivity) mContext).getCountryFlag(mTargetLanguage);
                String targetFlagName = "@drawable/" + targetCountry.country_code.toLowerCase();
                int imgId = mContext.getResources().getIdentifier(targetFlagName,
                        null, mContext.getPackageName());
                Drawable drawable = mContext.getResources().getDrawable(imgId);
                holder.imCountryFlagTarget.setImageDrawable(drawable);
                holder.tvTargetLanguage.setText(targetCountry.language_code);
            } catch (Exception e) {
                holder.imCountryFlagTarget.setImageResource(R.drawable.unknown_flag);
            }

            // Replaces the avatar chosen above, so row 0 shows this icon unless the last-row step
            // below runs.
            holder.ivProfileImage.setImageResource(R.drawable.ic_call_now);
        } else {
            holder.llLanguageContainer.setVisibility(View.GONE);
        }


        // With a single participant, row 0 is also the last row, so this step runs after the row-0
        // block and replaces its icon with the uri image or the professional icon.
        if (position == mDataSource.size() - 1) {
            if (mDataSource.get(position).profileImageUri != null) {
                Picasso.get().load(mDataSource.get(position).profileImageUri).placeholder(R.drawable.ic_male_avatar).transform(new CircleTransform()).into(holder.ivProfileImage);
            } else {
                holder.ivProfileImage.setImageResource(R.drawable.ic_very_professional);
            }
        }

        // Row 0 hides status and number, even if they were made visible above, and clears the info
        // background; every other row gets the shaded background.
        if (position == 0) {
            holder.tvStatus.setVisibility(View.GONE);
            holder.tvNumber.setVisibility(View.GONE);
            holder.llInfoContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        } else {
            if (position == mDataSource.size() - 1) {
                holder.llInfoContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dibackgroundshaded));
            } else {
                holder.llInfoContainer.setBackground(ContextCompat.getDrawable(mContext, R.drawable.dibackgroundshaded));
            }
        }
        // Updated on every bind, so setStatus targets the row bound most recently, not a chosen
        // participant.
        tvStatusGlobal=holder.tvStatus;
        // Each status sets only some properties of the two buttons. A property a case leaves alone
        // keeps the value the recycled holder had from its previous bind: DISCONNECTING does not
        // touch the remove button's visibility, and DISCONNECTED does nothing when the user ended
        // the call.
        switch (mDataSource.get(position).status) {
            case NONE: {
                holder.ivRemoveButton.setVisibility(View.GONE);
                holder.tvStatus.setVisibility(View.GONE);
                holder.ivActionButton.setVisibility(View.GONE);
                break;
            }
            // While connecting, the remove button is hidden and also disabled at half opacity.
            case CONNECTING_A:
            case CONNECTING_B:
            case CONNECTING_C: {
                holder.ivRemoveButton.setVisibility(View.GONE);
                holder.ivRemoveButton.setAlpha(0.5f);
                holder.ivRemoveButton.setEnabled(false);
                holder.ivActionButton.setVisibility(View.GONE);
                break;
            }
            case CONNECTED: {
                holder.ivRemoveButton.setVisibility(View.VISIBLE);
                holder.ivActionButton.setVisibility(View.GONE);
                holder.ivRemoveButton.setAlpha(1.0f);
                holder.ivRemoveButton.setEnabled(true);
                break;
            }
            // After a failure, the remove button is always available; the redial action is offered
            // only when the user did not end the call.
            case FAILED_BUSY:
            case FAILED_FAILED:
            case FAILED_NO_ANSWER:
            case FAILED_CANCELED: {
                if(isUserEndCall){
                    holder.ivActionButton.setVisibility(View.GONE);
                    holder.ivRemoveButton.setEnabled(true);
                    holder.ivRemoveButton.setAlpha(1.0f);
                    holder.ivRemoveButton.setVisibility(View.VISIBLE);
                }else {
                    holder.ivRemoveButton.setVisibility(View.VISIBLE);
                    holder.ivRemoveButton.setAlpha(1.0f);
                    holder.ivRemoveButton.setEnabled(true);
                    holder.ivActionButton.setVisibility(View.VISIBLE);
                    holder.ivActionButton.setImageResource(R.drawable.redial);
                }
                break;
            }
            case DISCONNECTED: {
                if (!isUserEndCall) {
                    holder.ivRemoveButton.setVisibility(View.VISIBLE);
                    holder.ivActionButton.setVisibility(View.VISIBLE);
                    holder.ivRemoveButton.setAlpha(1.0f);
                    holder.ivRemoveButton.setEnabled(true);
                    holder.ivActionButton.setImageResource(R.drawable.redial);
                }
               break;
            }
            case DISCONNECTING: {
                holder.ivRemoveButton.setAlpha(0.5f);
                holder.ivRemoveButton.setEnabled(false);
                holder.ivActionButton.setVisibility(View.GONE);
                break;
            }
            default: {
                holder.ivRemoveButton.setVisibility(View.GONE);
                holder.ivActionButton.setVisibility(View.GONE);
                break;
            }
        }

        // The position is captured at bind time, but the status is read when the tap happens.
        // Connected or connecting parties go through the confirmation dialog, other non-NONE
        // statuses ask for removal at once, and NONE ignores the tap.
        holder.ivRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDataSource.get(position).status != DIThirdPartyStatus.NONE) {
                    if (mDataSource.get(position).status == DIThirdPartyStatus.CONNECTED || mDataSource.get(position).status == DIThirdPartyStatus.CONNECTING_A || mDataSource.get(position).status == DIThirdPartyStatus.CONNECTING_B || mDataSource.get(position).status == DIThirdPartyStatus.CONNECTING_C) {
                        confirmRemoveThirdParty(view, viewTag, position);
                    } else {
                        mListener.onThirdPartyRequestRemove(viewTag);
                    }
                }
            }
        });

        // The action button forwards any tap to the listener unless the status is NONE; in the
        // failed and disconnected cases it shows the redial image.
        holder.ivActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDataSource.get(position).status != DIThirdPartyStatus.NONE) {
                    mListener.onThirdPartyRequestAction(viewTag);
                }
            }
        });
    }

    /**
     * Builds a dialog from a custom layout. Confirming dismisses it and calls
     * onThirdPartyRequestAction, not onThirdPartyRequestRemove, with the digits-only number, and
     * cancelling only dismisses it. Nothing happens when the context is null.
     */
    private void confirmRemoveThirdParty(View v, final String viewTag, final int position) {
        if (mContext != null) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
            View view = mInflater.inflate(R.layout.di_popup_remove_call_confirmation, null);
            builder.setView(view);
            TextView tvAreYouSure = (TextView) view.findViewById(R.id.tvAreYouSureRemove);
            Button buttonContinue = (Button) view.findViewById(R.id.btnYes);
            Button buttonCancel = (Button) view.findViewById(R.id.btnNo);
            final androidx.appcompat.app.AlertDialog mRemoveThirdPartyDialog = builder.create();
            mRemoveThirdPartyDialog.show();
            // The window exists once the dialog is shown, and its default background is replaced
            // with a transparent one.
            mRemoveThirdPartyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The digits-only number is passed as the format argument of the confirmation string.
            tvAreYouSure.setText(mContext.getResources().getString(R.string.title_sure_want_to_remove, viewTag));
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRemoveThirdPartyDialog.dismiss();
                    mListener.onThirdPartyRequestAction(viewTag);
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRemoveThirdPartyDialog.dismiss();
                }
            });
        }
    }

    /**
     * A null list counts as empty instead of throwing.
     */
    @Override
    public int getItemCount() {
        if (mDataSource != null) {
            return mDataSource.size();
        }
        return 0;
    }



    /**
     * The same "Error"/"error" and null-phone test as in onBindViewHolder decides whether the text
     * is shown. isUserEndCall is stored only when that test passes. Nothing is rebound here, so
     * button states change only on the next bind.
     */
    public void setStatus(String status, String phone,boolean isUserEndCall) {
        if (status != null && !status.equals("Error") && !status.equals("error") && phone != null) {
            tvStatusGlobal.setVisibility(View.VISIBLE);
            tvStatusGlobal.setText("" + status);
            this.isUserEndCall=isUserEndCall;
        } else {
            tvStatusGlobal.setVisibility(View.GONE);
        }
    }
    /**
     * Looks up each child view once per holder; the info container uses the linearLayout2 id.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProfileImage;
        TextView tvNumber;
        TextView tvName;
        TextView tvStatus;
        ImageView ivActionButton;
        ImageView ivRemoveButton;
        LinearLayout llLanguageContainer;
        LinearLayout llInfoContainer;
        ImageView imCountryFlagSource;
        ImageView imCountryFlagTarget;
        TextView tvTargetLanguage, tvSourceLanguage;
        ConstraintLayout clParent;


        RecyclerViewHolder(View v) {
            super(v);
            ivProfileImage = (ImageView) v.findViewById(R.id.ivProfileImage);
            tvNumber = (TextView) v.findViewById(R.id.tvNumber);
            tvName = (TextView) v.findViewById(R.id.tvName);
            tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            ivActionButton = (ImageView) v.findViewById(R.id.ivActionButton);
            ivRemoveButton = (ImageView) v.findViewById(R.id.ivRemoveButton);
            llLanguageContainer = (LinearLayout) v.findViewById(R.id.llLanguageContainer);
            llInfoContainer = (LinearLayout) v.findViewById(R.id.linearLayout2);
            imCountryFlagSource = v.findViewById(R.id.imCountryFlagSource);
            imCountryFlagTarget = v.findViewById(R.id.imCountryFlagTarget);
            tvTargetLanguage = (TextView) v.findViewById(R.id.tvTargetLanguage);
            tvSourceLanguage = (TextView) v.findViewById(R.id.tvSourceLanguage);
            clParent = (ConstraintLayout) v.findViewById(R.id.clParent);
        }
    }
}
