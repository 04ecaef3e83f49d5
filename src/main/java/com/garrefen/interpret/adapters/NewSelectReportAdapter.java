/*
 * Shows a list of report issues in a RecyclerView, one row per DIReportIssue showing its
 * reportTitle. Tapping a row starts NewShareIssueWithUs and passes the tapped issue as the
 * "report_data" extra. Rows are inflated from di_report_issue_item, and the row bound at the last
 * position hides its divider.
 */
package com.garrefen.interpret.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrefen.interpret.R;
import com.garrefen.interpret.data_types.DIReportIssue;
import com.garrefen.interpret.unusedActivity.NewShareIssueWithUs;

import java.util.ArrayList;

public class NewSelectReportAdapter extends RecyclerView.Adapter<NewSelectReportAdapter.RecyclerViewHolder> {

    /**
     * Kept so that a row's click handler can start the activity.
     */
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DIReportIssue> alReports;

    public NewSelectReportAdapter(Context context, ArrayList<DIReportIssue> alReports){
        this.alReports = alReports;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context= context;
    }

    /**
     * Looks up the title, options icon, divider and clickable container once per inflated row, so
     * binding only reads these fields.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private TextView tvReportIssue;
        private ImageView imOptions;
        private RelativeLayout rlContainer;
        private final View divider;

        RecyclerViewHolder(View itemView) {
            super(itemView);
            tvReportIssue = itemView.findViewById(R.id.tv_title);
            imOptions = itemView.findViewById(R.id.imOptions);
            divider = itemView.findViewById(R.id.divider);
            rlContainer = itemView.findViewById(R.id.rlContainer);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.di_report_issue_item, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        holder.tvReportIssue.setText(alReports.get(position).reportTitle);
        // The lambda captures the position it was bound with, so the extra is whatever item sits
        // at that index in alReports when the tap happens. putExtra only compiles if DIReportIssue
        // is Serializable or Parcelable.
        holder.rlContainer.setOnClickListener(view -> {
            context.startActivity(new Intent(context, NewShareIssueWithUs.class)
                    .putExtra("report_data", alReports.get(position)));
        });

        // Only the final index matches. With 3 reports, position 2 hides its divider and positions
        // 0 and 1 leave it as inflated.
        if (alReports.size()-1 == position) {
            holder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return  alReports!=null ? alReports.size():0;
    }
}
