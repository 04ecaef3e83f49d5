/*
 * Lays out video call participants as grid tiles whose height depends on the participant count.
 * Position 0 is treated as the interpreter, the last position as the local client and the rest as
 * guests, each with its own label, video source and fallback image. Every bind first detaches the
 * tile's VideoView from any track it rendered before. It then attaches the local or a remote track
 * and records it in the holder, so the next bind or recycling can detach it. The hang-up control
 * on guest tiles opens a confirmation dialog, and its Yes button passes that participant's data to
 * the listener.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_classes.DIUser;
import com.garrefen.interpret.data_classes.ThirdPartyRemoveVideo;
import com.garrefen.interpret.http_client.ParticipantData;
import com.garrefen.interpret.utility_classes.CircleTransform;
import com.squareup.picasso.Picasso;
import com.twilio.video.LocalVideoTrack;
import com.twilio.video.Room;
import com.twilio.video.VideoTrack;
import com.twilio.video.VideoView;

import java.util.ArrayList;

public class ThirdPartyVideoRecyclerviewGridAdapter extends RecyclerView.Adapter<ThirdPartyVideoRecyclerviewGridAdapter.RecyclerViewHolder> {

    private Context mContext;
    private Room mRoom;
    private LayoutInflater mInflater;
    /**
     * The local camera track; its enabled flag decides whether the client tile shows video or a
     * profile image.
     */
    LocalVideoTrack localVideoTrackAdapter;
    LocalVideoTrack localVideoTrackNewAdapter;
    private ThirdPartyRemoveVideo mListener;
    String mInterpreterName;
    private String mTargetLanguage;
    /**
     * Order carries meaning: index 0 is labelled the interpreter and the last index the local
     * client.
     */
    ArrayList<ParticipantData> ParticipantDataList;
    /**
     * Shared by all rows and recomputed on every bind from the current list size.
     */
    private int mRowHeight;

    public ThirdPartyVideoRecyclerviewGridAdapter(Context context, ArrayList<ParticipantData> ParticipantDataList,
                                                  LocalVideoTrack localVideoTrackAdapter, Room room,
                                                  LocalVideoTrack localVideoTrackNew, String mTargetLanguage,
                                                  String interpreterName,
                                                  ThirdPartyRemoveVideo thirdPartyAdapterListener) {
        mContext = context;
        mRoom = room;
        this.ParticipantDataList = ParticipantDataList;
        this.localVideoTrackAdapter = localVideoTrackAdapter;
        this.localVideoTrackNewAdapter = localVideoTrackNew;
        this.mTargetLanguage = mTargetLanguage;
        this.mInterpreterName = interpreterName;
        mListener = thirdPartyAdapterListener;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public long getItemId(int position) {
        // Uses the RecyclerView default of NO_ID, so tiles have no stable ids.
        return super.getItemId(position);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_grid_third_party_video, parent, false);
        return new RecyclerViewHolder(view);
    }

    /**
     * Returns the default display's height in pixels from Display.getSize minus a fixed 80, so
     * 2000 gives 1920.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y - 80;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        final ParticipantData model;
        model = ParticipantDataList.get(position);
        // Detach first so a reused holder does not keep drawing the previous participant's track
        // into this VideoView.
        releaseRenderer(holder);
        // Three or four participants get half-height rows and any other count a third: with 1920
        // available, 4 participants give 960 and 5 give 640.
        if (ParticipantDataList.size() > 2 && ParticipantDataList.size() <= 4) {
            mRowHeight = getScreenHeight() / 2;
        } else {
            mRowHeight = getScreenHeight() / 3;
        }
        // New params on each bind, full width, with the height set to the computed row height.
        ConstraintLayout.LayoutParams layoutParamsTab = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        layoutParamsTab.height = mRowHeight;
        holder.clParent.setLayoutParams(layoutParamsTab);
        // The interpreter tile has no hang-up control and takes its name from the interpreter
        // full-name field.
        if (position == 0) {
            holder.flHangup.setVisibility(View.GONE);
            holder.tvName.setText(model.getData().getInterpreterFullName());
            holder.tvNameType.setText("Interpreter");
        } else {
            holder.flHangup.setVisibility(View.VISIBLE);
            // A guest with an empty name is labelled with its SIP value instead.
            if (model.getData().getName().equals("")) {
                holder.tvName.setText(model.getData().getSip());
            } else {
                holder.tvName.setText(model.getData().getName());
            }
            holder.tvNameType.setText("Guest");
        }
        if (position == ParticipantDataList.size() - 1) {
            // Last tile shows the local client
            holder.flHangup.setVisibility(View.GONE);
            // With a single participant, position 0 is also the last, so these client settings
            // replace the interpreter label set above. The local preview is drawn unmirrored while
            // remote tiles are mirrored.
            holder.videoView.setMirror(false);
            holder.tvNameType.setText("Client");
            holder.tvName.setText(DIUser.get().getName());
            // Camera on shows the local track; camera off shows the user's profile image instead.
            if (localVideoTrackAdapter.isEnabled()) {
                holder.ivProfileImage.setVisibility(View.GONE);
                holder.videoView.setVisibility(View.VISIBLE);
                // A renderer is added on every bind and removed again when the view is
                // rebound or recycled.
                localVideoTrackAdapter.addRenderer(holder.videoView);
                // Recorded so releaseRenderer can later detach this VideoView from the local
                // track.
                holder.renderedTrack = localVideoTrackAdapter;
                localVideoTrackNewAdapter = localVideoTrackAdapter;
            } else {
                holder.clParent.setForegroundGravity(Gravity.CENTER);
                Log.e("TAG", "Profile Image Url :" + DIUser.get().getProfilePicURL());
                // Picasso loads only for a non-empty URL, showing the male avatar while loading
                // and cropping the result to a circle.
                if (DIUser.get().getProfilePicURL() != null && !DIUser.get().getProfilePicURL().equals("")) {
                    Picasso.get()
                            .load(DIUser.get().getProfilePicURL())
                            .placeholder(R.drawable.ic_male_avatar)
                            .transform(new CircleTransform())
                            .into(holder.ivProfileImage);
                }
                holder.ivProfileImage.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.GONE);
            }
        } else {
            // Only the exact string "Enable" shows remote video; any other value shows a static
            // image.
            if (model.getVideoValue().equals("Enable")) {
                holder.videoView.setVisibility(View.VISIBLE);
                holder.ivProfileImage.setVisibility(View.GONE);
                holder.videoView.setMirror(true);
                // The remote track is recorded the same way as the local one so it can be detached
                // later.
                model.getRemoteVideoTrack().addRenderer(holder.videoView);
                holder.renderedTrack = model.getRemoteVideoTrack();
            } else {
                // Without video, the interpreter tile shows a call icon and guests a generic
                // avatar.
                if (position == 0) {
                    holder.ivProfileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_call_now));
                } else {
                    holder.ivProfileImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_male_avatar));
                }
                holder.ivProfileImage.setVisibility(View.VISIBLE);
                holder.videoView.setVisibility(View.GONE);
            }
            // Audio counts as on when its value is "Enable" or empty; any other value adds a
            // mic-off icon after the name. The client tile skips this block.
            if (model.getAudioValue().equals("Enable") || model.getAudioValue().equals("")) {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mic_off_white, 0);
            }
        }

        // The interpreter tile gets its own background colour; all other tiles use diBlack.
        if (position == 0) {
            holder.viewBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.videoback));
        } else {
            holder.viewBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.diBlack));
        }
        // The listener is set on every tile, but only guest tiles show the control; the captured
        // model is the participant bound here.
        holder.flHangup.setOnClickListener(view -> {
            confirmRemoveThirdParty(model);
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return ParticipantDataList != null ? ParticipantDataList.size() : 0;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerViewHolder holder) {
        super.onViewRecycled(holder);
        // Recycling detaches the renderer, so the track no longer draws into a view that has left
        // the screen.
        releaseRenderer(holder);
    }

    /**
     * Detaches the VideoView from the track it was rendering and clears the reference, so a second
     * call does nothing.
     */
    private void releaseRenderer(RecyclerViewHolder holder) {
        if (holder.renderedTrack != null) {
            holder.renderedTrack.removeRenderer(holder.videoView);
            holder.renderedTrack = null;
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        VideoView videoView;
        ImageView ivProfileImage;
        TextView tvName, tvTargetLanguage, tvSourceLanguage, tvNameType, language;
        RelativeLayout clParent, llInfoContainer;
        View viewBackground;
        ImageView imCountryFlagSource, imCountryFlagTarget;
        LinearLayout flHangup;
        /**
         * The track currently drawing into videoView, or null when none is attached.
         */
        VideoTrack renderedTrack;


        RecyclerViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvNameType = itemView.findViewById(R.id.tvNameType);
            llInfoContainer = itemView.findViewById(R.id.linearLayout2);
            imCountryFlagSource = itemView.findViewById(R.id.imCountryFlagSource);
            imCountryFlagTarget = itemView.findViewById(R.id.imCountryFlagTarget);
            tvTargetLanguage = itemView.findViewById(R.id.tvTargetLanguage);
            tvSourceLanguage = itemView.findViewById(R.id.tvSourceLanguage);
            videoView = itemView.findViewById(R.id.videoView);
            clParent = itemView.findViewById(R.id.clParentVideo);
            ivProfileImage = itemView.findViewById(R.id.ivProfileImage);
            flHangup = itemView.findViewById(R.id.imHangup);
            language = itemView.findViewById(R.id.language);
            viewBackground = itemView.findViewById(R.id.View);
        }
    }

    /**
     * Builds the same confirmation dialog as the row adapter, but names the participant in bold
     * and reports the whole participant object rather than a tag.
     */
    private void confirmRemoveThirdParty(ParticipantData participantData) {
        if (mContext != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View view = mInflater.inflate(R.layout.di_popup_remove_call_confirmation, null);
            builder.setView(view);
            TextView tvAreYouSureRemove = view.findViewById(R.id.tvAreYouSureRemove);
            Button btnYes = view.findViewById(R.id.btnYes);
            Button btnNo = view.findViewById(R.id.btnNo);
            AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            String displayName = "";
            // Same fallback as the tile label: an empty name uses the SIP value.
            if (participantData.getData().getName().equals("")) {
                displayName = participantData.getData().getSip();
            } else {
                displayName = participantData.getData().getName();
            }
            // The name is wrapped in bold tags, so "Sam" becomes "<b>Sam</b> ", and the text is
            // parsed as HTML. API 24 and newer use the flagged overload, older versions the
            // single-argument one.
            String text = mContext.getResources().getString(R.string.title_sure_want_to_remove, "<b>" + displayName + "</b> ");
            tvAreYouSureRemove.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text));
            // Dismisses before notifying, so the dialog is closed whatever the listener then does.
            btnYes.setOnClickListener(view1 -> {
                dialog.dismiss();
                mListener.onThirdPartyRequestRemove(participantData);

            });

            btnNo.setOnClickListener(view12 -> {
                dialog.dismiss();

            });
        }


    }

}
