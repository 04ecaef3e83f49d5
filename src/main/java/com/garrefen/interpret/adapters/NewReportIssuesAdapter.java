/*
 * Lists reportable issues by title and opens NewSelectAnIssue for the one tapped, passing the
 * whole DIReportIssue under the "report_data" extra. The divider below each row is hidden for the
 * last entry, so the list ends without a trailing line.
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
import com.garrefen.interpret.unusedActivity.NewSelectAnIssue;

import java.util.ArrayList;

public class NewReportIssuesAdapter extends RecyclerView.Adapter<NewReportIssuesAdapter.RecyclerViewHolder> {
    private ArrayList<DIReportIssue> alReports;
    private Context context;

    public NewReportIssuesAdapter(Context activity, ArrayList<DIReportIssue> alReports) {
        this.alReports = alReports;
        this.context = activity;
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.di_report_issue_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewHolder holder, final int position) {
        holder.tvReportIssue.setText(alReports.get(position).reportTitle);
        // The issue object goes into the Intent, so DIReportIssue must be a type putExtra accepts,
        // such as Serializable or Parcelable; the activity is started from the context given to
        // the constructor.
        holder.rlContainer.setOnClickListener(view -> {
            context.startActivity(new Intent(context, NewSelectAnIssue.class)
                    .putExtra("report_data",alReports.get(position)));
        });
        // Example: with four issues, position 3 hides its divider and positions 0 to 2 show it.
        // The VISIBLE branch is needed because a recycled holder may come from the last row.
        if ((alReports.size() - 1) == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return alReports != null ? alReports.size() : 0;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView imOptions;
        private TextView tvReportIssue;
        private final View divider;
        private RelativeLayout rlContainer;

        RecyclerViewHolder(View view) {
            super(view);
            tvReportIssue = (TextView) view.findViewById(R.id.tv_title);
            imOptions = (ImageView) view.findViewById(R.id.imOptions);
            divider = view.findViewById(R.id.divider);
            rlContainer = view.findViewById(R.id.rlContainer);
        }
    }
}
