/*
 * Shows a list of reasons for reporting a problem. onCreate inflates the layout, sets the title
 * from a string resource and calls populateRecyclerView. That method fills a vertical RecyclerView
 * with DIReportIssue items through NewReportIssuesAdapter. The entries are hard-coded and rebuilt
 * on each creation.
 */
package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.NewReportIssuesAdapter;
import com.garrefen.interpret.data_types.DIReportIssue;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

public class NewReportIssues extends DIActivity {

    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);

        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_report_issues));

        // Runs after setContentView, because the RecyclerView lookup needs the inflated layout.
        populateRecyclerView();
    }

    private void populateRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        // The list's size does not change with its items, so RecyclerView can skip a full relayout
        // when they change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Twelve entries in display order: five reasons, the same five again, one more
        // late-arrival entry and a final catch-all entry. Duplicates are kept as separate items.
        ArrayList<DIReportIssue> reportIssues = new ArrayList<>();
        reportIssues.add(new DIReportIssue("Review my fare or fees"));
        reportIssues.add(new DIReportIssue("Terp wasn't professional"));
        reportIssues.add(new DIReportIssue("Terp wasn't good at interpreting"));
        reportIssues.add(new DIReportIssue("Terp was late in the meeting"));
        reportIssues.add(new DIReportIssue("We had an unnecessary argument"));

        reportIssues.add(new DIReportIssue("Review my fare or fees"));
        reportIssues.add(new DIReportIssue("Terp wasn't professional"));
        reportIssues.add(new DIReportIssue("Terp wasn't good at interpreting"));
        reportIssues.add(new DIReportIssue("Terp was late in the meeting"));
        reportIssues.add(new DIReportIssue("We had an unnecessary argument"));
        reportIssues.add(new DIReportIssue("Terp was late in the meeting"));
        reportIssues.add(new DIReportIssue("I have a different issue"));

        NewReportIssuesAdapter adapter = new NewReportIssuesAdapter(NewReportIssues.this, reportIssues);
        recyclerView.setAdapter(adapter);
    }
}
