/*
 * Lists support tickets built from UploadReport items, one row each showing the status, the id
 * prefixed by "#", a human-readable date, the answers text and the ticket type. Rows are display
 * only, with no click handling.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.UploadReport;

import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<TicketAdapter.MyViewHolder> {

    /**
     * Static, so holders keep no reference to the adapter; all five views are looked up once per
     * inflated row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView type, date, id, status,details;

        public MyViewHolder(View v) {
            super(v);

            status = v.findViewById(R.id.status);
            id = v.findViewById(R.id.id);
            type = v.findViewById(R.id.type);
            date = v.findViewById(R.id.date);
            details = v.findViewById(R.id.details);
        }
    }

    private List<UploadReport> list;
    private Activity activity;


    public TicketAdapter(Activity activity, List<UploadReport> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ticket_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any failure while binding is printed, leaving the row with whatever fields were set
        // before it.
        try {
            UploadReport data = list.get(position);

            holder.status.setText(data.getStatus());
            holder.id.setText("#" + data.getId());
            holder.date.setText(UtilFunction.getHumanTime(data.getDate(), activity));
            holder.details.setText(data.getAnswersString());
            // The subject id is appended only when a subject exists; for example, a subject with
            // id 5 adds " #5" after the type.
            holder.type.setText(data.getTicketType() + (data.getSubject() != null ? " #" + data.getSubject().getId() : ""));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setList(List<UploadReport> list) {
        this.list = list;
    }
}
