/*
 * Shows rating choices as an image with a title and marks one as selected by opacity.
 * selectedPostion starts at 0, so the first choice is highlighted until the user taps another. A
 * tap on an image stores that position, shows its title in a toast and rebinds all rows, so the
 * new choice is drawn at full opacity and the others at half.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_types.DIRatingType;

import java.util.ArrayList;

public class NewRatingAdapter extends RecyclerView.Adapter<NewRatingAdapter.RecyclerViewHolder> {
    private ArrayList<DIRatingType> alRating;
    private Context context;
    /**
     * An int field defaults to 0, so item 0 counts as selected before any tap.
     */
    private int selectedPostion;

    /**
     * Changes only alpha, not clickability: 1 when clickable is true and 0.5 otherwise, applied to
     * v and, through recursion, to every descendant of a ViewGroup; null is ignored.
     */
    public static void setClickable(View v, boolean clickable) {

        if (v != null) {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;

                for (int i = 0; i < vg.getChildCount(); i++) {
                    setClickable(vg.getChildAt(i), clickable);
                }
            }

            if (clickable) {
                v.setAlpha(1.f);
            } else {
                v.setAlpha(0.5f);
            }

        }

    }

    public NewRatingAdapter(Context activity, ArrayList<DIRatingType> alRating) {
        this.alRating = alRating;
        this.context = activity;
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_rating_item, parent, false);
        return new RecyclerViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {
        // ratingPics must be a drawable resource id.
        holder.imRatingType.setImageResource(alRating.get(position).ratingPics);
        holder.tvRatingTitle.setText(alRating.get(position).ratingTitle);
        // Alpha is set on both branches because a recycled image may still carry the alpha from
        // another row.
        if (selectedPostion == position) {
            setClickable(holder.imRatingType, true);
        } else {
            setClickable(holder.imRatingType, false);
        }
        holder.imRatingType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPostion = position;
                // Brightens the tapped image right away, and the rebind that follows dims the
                // previous choice.
                setClickable(view, true);
                Toast.makeText(context,alRating.get(position).ratingTitle,Toast.LENGTH_SHORT).show();
                notifyDataSetChanged();

            }
        });

    }

    /**
     * Only rebinds all rows, leaving selectedPostion as it is.
     */
    public void itemCheckChanged(View v) {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return alRating != null ? alRating.size() : 0;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imRatingType;
        private TextView tvRatingTitle;

        RecyclerViewHolder(View view) {
            super(view);
            tvRatingTitle = (TextView) view.findViewById(R.id.tv_title_rating);
            imRatingType = (ImageView) view.findViewById(R.id.im_rating);
        }
    }
}
