/*
 * Drives a rating screen whose visible parts follow the star rating. onCreate binds the views and
 * hides the submit button, complaint container, divider and the horizontal list of praise tags.
 * The rating-bar listener and the complaint container's click listener then switch those four
 * views between states. populateRecyclerView fills the tag list once at creation. View visibility
 * is the only state the listeners share, and nothing is submitted.
 */
package com.garrefen.interpret.unusedActivity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.NewRatingAdapter;
import com.garrefen.interpret.data_types.DIRatingType;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

public class NewRatingScreen extends DIActivity {
    private RatingBar ratingbar;
    private Button btnSumbit;
    private ConstraintLayout clComplaintContainer;
    private View viewDivider2;
    private TextView tvStatus;
    private RecyclerView recyclerView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_rating);

        ratingbar = findViewById(R.id.ratingbar);
        btnSumbit = findViewById(R.id.btn_sumbit);
        clComplaintContainer = findViewById(R.id.cl_complaint_container);
        viewDivider2 = findViewById(R.id.view_divider2);
        tvStatus = findViewById(R.id.tv_status);
        recyclerView = findViewById(R.id.recyclerview_rating);

        // The starting state matches the zero-rating branch of the listener, so the screen opens
        // as if no stars were chosen. INVISIBLE keeps the list's space in the layout, while GONE
        // removes the other views from it.
        recyclerView.setVisibility(View.INVISIBLE);
        btnSumbit.setVisibility(View.GONE);
        clComplaintContainer.setVisibility(View.GONE);
        viewDivider2.setVisibility(View.GONE);


        // Tapping the complaint container swaps it for the tag list. The container turns INVISIBLE
        // rather than GONE, keeping its space so the layout does not shift.
        clComplaintContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.setVisibility(View.VISIBLE);
                clComplaintContainer.setVisibility(View.INVISIBLE);
                btnSumbit.setVisibility(View.VISIBLE);
                viewDivider2.setVisibility(View.VISIBLE);
            }
        });

        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any positive rating, such as 0.5 or 5, gives the same state and status text, and
                // the value is not otherwise used. A rating of 0 returns to the starting state.
                // Either branch hides the tag list again, so after each rating change the
                // complaint container must be tapped again to show it.
                if (rating > 0) {
                    recyclerView.setVisibility(View.INVISIBLE);
                    clComplaintContainer.setVisibility(View.VISIBLE);
                    btnSumbit.setVisibility(View.VISIBLE);
                    viewDivider2.setVisibility(View.VISIBLE);
                    tvStatus.setTextColor(Color.parseColor("#2C7EFE"));
                    tvStatus.setText(getString(R.string.title_excellent));
                } else {
                    recyclerView.setVisibility(View.INVISIBLE);
                    btnSumbit.setVisibility(View.GONE);
                    clComplaintContainer.setVisibility(View.GONE);
                    viewDivider2.setVisibility(View.GONE);
                    tvStatus.setTextColor(getResources().getColor(R.color.diGREY));
                    tvStatus.setText(getString(R.string.title_rate_interpretor));
                }
            }
        });

        // Runs after the listeners are set. The adapter is attached while the list is still
        // INVISIBLE, so the list is filled by the time it is shown.
        populateRecyclerView();
    }

    private void populateRecyclerView() {
        recyclerView.setHasFixedSize(true);
        // Horizontal and not reversed, so the tags scroll sideways in insertion order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Six tags are built from three icon-and-label pairs, each added twice. The embedded
        // newline splits every label over two lines.
        ArrayList<DIRatingType> DIRatingList = new ArrayList<>();
        DIRatingList.add(new DIRatingType(R.drawable.ic_star_service, "6-star\nService"));
        DIRatingList.add(new DIRatingType(R.drawable.ic_very_professional, "Very\nProfessional"));
        DIRatingList.add(new DIRatingType(R.drawable.ic_great_attitude, "Great\nAttitude"));
        DIRatingList.add(new DIRatingType(R.drawable.ic_star_service, "6-star\nService"));
        DIRatingList.add(new DIRatingType(R.drawable.ic_very_professional, "Very\nProfessional"));
        DIRatingList.add(new DIRatingType(R.drawable.ic_great_attitude, "Great\nAttitude"));


        NewRatingAdapter adapter = new NewRatingAdapter(NewRatingScreen.this, DIRatingList);
        recyclerView.setAdapter(adapter);
    }
}
