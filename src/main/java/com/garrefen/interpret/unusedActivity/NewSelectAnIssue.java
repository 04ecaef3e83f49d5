/*
 * Shows the title of a report passed in by the launching screen, then a vertical list of preset
 * issue texts for the user to pick from. onCreate reads the DIReportIssue from the intent extras
 * before populateRecyclerView builds the list and its NewSelectReportAdapter.
 */
package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.adapters.NewSelectReportAdapter;
import com.garrefen.interpret.data_types.DIReportIssue;
import com.garrefen.interpret.inherited_classes.DIActivity;

import java.util.ArrayList;

/**
 * This activity display the list of Possibl issues.
 */
public class NewSelectAnIssue extends DIActivity {

    private TextView tvTitle, tvReportTitle;
    private DIReportIssue reportIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_select_an_issue));
        tvReportTitle = findViewById(R.id.tv_report_title);
        tvReportTitle.setVisibility(View.VISIBLE);
        // The launching intent must carry extras holding a serializable DIReportIssue under the
        // key report_data. Both the cast and the reportTitle read below rely on it.
        Bundle bundle = getIntent().getExtras();

        reportIssue = (DIReportIssue) bundle.getSerializable("report_data");

        tvReportTitle.setText(reportIssue.reportTitle);

        populateRecyclerView();
    }

    private void populateRecyclerView() {

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip a
        // full relayout when items update.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The five entries are built here on every onCreate and handed to the adapter.
        ArrayList<DIReportIssue> reportIssues = new ArrayList<>();
        reportIssues.add(new DIReportIssue("Terp wasn\'t good at interpreting"));
        reportIssues.add(new DIReportIssue("Terp was late in the meeting"));
        reportIssues.add(new DIReportIssue("We had an unnecessary argument"));
        reportIssues.add(new DIReportIssue("Terp was late in the meeting"));
        reportIssues.add(new DIReportIssue("I have a different issue"));

        NewSelectReportAdapter adapter = new NewSelectReportAdapter(this, reportIssues);

        recyclerView.setAdapter(adapter);
    }
}
