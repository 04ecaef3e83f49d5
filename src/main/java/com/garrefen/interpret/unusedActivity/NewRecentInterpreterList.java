/*
 * Shows a list on the recent-interpreter layout. It uses the same hard-coded rows and section
 * header as the notification feed, rendered by NewNotificationRecyclerAdapter. onCreate inflates
 * the layout and binds the title view, then populateRecyclerView builds a vertical list in memory.
 * Nothing is loaded or saved.
 */
package com.garrefen.interpret.unusedActivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.NewNotificationRecyclerAdapter;
import com.garrefen.interpret.data_types.DINotificationsSectionOrRow;
import com.garrefen.interpret.inherited_classes.DIActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class NewRecentInterpreterList extends DIActivity {
    private TextView tvTitle;
    private LinearLayout llTotalAmountContainer;
    private FloatingActionButton floatBtnAddAddress;


    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_recent_interpreter_list);

        tvTitle = findViewById(R.id.tvTitle);


        // Must run after setContentView, because populateRecyclerView looks up the RecyclerView in
        // the inflated layout.
        populateRecyclerView();
    }


    private void populateRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_recent_interpretors);
        // The list's size does not depend on its contents, so RecyclerView can skip a full
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Items appear in list order: three rows, a section header, then four rows. Repeated
        // labels stay separate entries.
        ArrayList<DINotificationsSectionOrRow> DINotificationsList = new ArrayList<>();
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("Schedule Booking"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("Urgent Booking"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("Schedule Call"));
        DINotificationsList.add(DINotificationsSectionOrRow.createSection("Yesterday"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("5% Discount"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("5% Discount"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("15% Discount"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("5% Discount"));


        // This reuses the notification adapter, so each item is laid out the same way as in the
        // notification feed.
        NewNotificationRecyclerAdapter adapter = new NewNotificationRecyclerAdapter(NewRecentInterpreterList.this, DINotificationsList);
        recyclerView.setAdapter(adapter);
    }
}
