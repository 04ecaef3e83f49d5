/*
 * Shows a fixed, hard-coded notification feed. onCreate inflates the layout, binds the title view
 * and then calls populateRecyclerView. That method builds a vertical RecyclerView from an
 * in-memory list of rows and one section header, and hands the list to
 * NewNotificationRecyclerAdapter. The list is rebuilt on every creation, and nothing is loaded or
 * saved.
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

public class NewNotificationsList extends DIActivity {
    private TextView tvTitle;
    private LinearLayout llTotalAmountContainer;
    private FloatingActionButton floatBtnAddAddress;


    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_notifications_list);

        tvTitle=findViewById(R.id.tvTitle);

        // Must run after setContentView, because populateRecyclerView looks up its RecyclerView in
        // the inflated layout and would get null before that.
        populateRecyclerView();
    }



    private void populateRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview_notification);
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // it can skip a full relayout when items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter shows items in list order: three rows, then the section header, then four
        // rows below it. Repeated labels, such as the repeated discount row, stay separate items.
        ArrayList<DINotificationsSectionOrRow> DINotificationsList = new ArrayList<>();
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("Schedule Booking"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("Urgent Booking"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("Schedule Call"));
        DINotificationsList.add(DINotificationsSectionOrRow.createSection("Yesterday"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("5% Discount"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("5% Discount"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("15% Discount"));
        DINotificationsList.add(DINotificationsSectionOrRow.createRow("5% Discount"));


        // The activity itself is passed as the adapter's context.
        NewNotificationRecyclerAdapter adapter = new NewNotificationRecyclerAdapter(NewNotificationsList.this, DINotificationsList);
        recyclerView.setAdapter(adapter);
    }
}
