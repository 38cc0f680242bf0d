/*
 * Binds notification items to rows showing a title, a body and a creation date split over two
 * lines. Tapping a row hands the item and the activity to UtilFunction.processIntent. The list is
 * supplied at construction and can be replaced through setList. setList only swaps the reference.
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
import com.galvator.passenger.mvp.model.NotificationItem;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {

    private List<NotificationItem> list;
    private  Activity activity;

    public NotificationAdapter(Activity activity, List<NotificationItem> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notfication_item, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {

        // The click handler is attached before the date is formatted. A malformed date therefore
        // still leaves the row clickable.
        try {
            NotificationItem item = list.get(i);
            viewHolder.body.setText(item.getBody());
            viewHolder.title.setText(item.getTitle());
            // For a value shaped "YYYY-MM-DD hh:mm:ss", the first line is chars 0–9 (the date) and
            // the second is chars 11 up to length-3, which drops ":ss". A shorter value throws and
            // is shown as it came below.
            viewHolder.itemView.setOnClickListener(view -> {
                UtilFunction.processIntent(activity, item);
            });
            viewHolder.date.setText(item.getCreatedAt().substring(0, 10)
                                            + "\n" + item.getCreatedAt().substring(11, item.getCreatedAt().length() - 3));
        } catch (Exception e) {
            e.printStackTrace();
            // This fallback runs for any exception thrown in the try block, not only date
            // formatting. It writes the unformatted createdAt string into the date view.
            viewHolder.date.setText(list.get(i).getCreatedAt());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<NotificationItem> list) {
        this.list = list;
    }

    /**
     * Keeps the row's three text views, looked up once when the row is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView body;
        TextView date;
        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            body = view.findViewById(R.id.details);
            date = view.findViewById(R.id.date);
        }
    }
}
