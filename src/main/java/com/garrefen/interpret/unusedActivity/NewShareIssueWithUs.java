/*
 * Shows the title of a report handed over in the intent extras above a free-text field and a
 * submit button. onCreate binds the views, reads the DIReportIssue and fills the header. The
 * submit click only shows a toast.
 */
package com.garrefen.interpret.unusedActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_types.DIReportIssue;
import com.garrefen.interpret.inherited_classes.DIActivity;

/**
 * This class represent screen where user want to share any issue.
 */
public class NewShareIssueWithUs extends DIActivity {

    private TextView tvTitle, tvReportTitle;
    private EditText etReportIssue;
    private Button btnSubmit;
    private DIReportIssue reportIssue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_issue_with_us);
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.title_share_with_us));

        tvReportTitle = findViewById(R.id.tv_report_title);
        etReportIssue = findViewById(R.id.etReportIssue);
        btnSubmit = findViewById(R.id.btn_submit);

        tvReportTitle.setVisibility(View.VISIBLE);
        Bundle bundle = getIntent().getExtras();

        // Requires extras with a serializable DIReportIssue under report_data, the same key
        // NewSelectAnIssue reads. Its reportTitle fills the header made visible above.
        reportIssue = (DIReportIssue) bundle.getSerializable("report_data");

        tvReportTitle.setText(reportIssue.reportTitle);

        btnSubmit.setOnClickListener(v -> {
            Toast.makeText(NewShareIssueWithUs.this, "Move to Next screen", Toast.LENGTH_SHORT).show();
        });


    }
}
