/*
 * Shows tip amounts as circles, each followed by a fixed currency suffix, and lets at most one be
 * chosen. A second tap on the chosen circle clears the choice. The choice lives in
 * selcetedItemPosition, and getSelectedItem reports it, with -1 meaning no tip. Taps repaint the
 * holders kept in holders directly instead of notifying the adapter, while binding reapplies the
 * same style from selcetedItemPosition so that recycled rows match.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.mvp.model.Tip;

import java.util.ArrayList;
import java.util.List;

public class TipAdapter extends RecyclerView.Adapter<TipAdapter.MyViewHolder> {

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView amount;
        public RelativeLayout layout;

        public MyViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
            amount = view.findViewById(R.id.amountt);
        }

    }

    private List<Tip> list;
    private Activity activity;
    /**
     * Holders bound since position 0 was last bound; these are the ones a tap repaints.
     */
    private List<MyViewHolder> holders = new ArrayList<>();
    private int selcetedItemPosition = -1;

    public TipAdapter(Activity activity, List<Tip> list) {
        this.activity = activity;
        this.list = list;
    }

    public List<Tip> getList() {
        return list;
    }

    public void setList(List<Tip> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tip_item, parent, false);
        return new MyViewHolder(view);
    }

    public int getSelectedItem() {
        return selcetedItemPosition;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Clearing when position 0 binds keeps the list from growing with each full pass over
            // the items.
            if (position == 0) holders.clear();
            holders.add(holder);
            Tip tip = list.get(position);
            holder.amount.setText(tip.getAmount() + " ل.س");
            // A recycled circle takes the style of its own tip.
            holder.amount.setBackground(activity.getResources().getDrawable(position == selcetedItemPosition ? R.drawable.tip_btn_bg : R.drawable.cercle_galvator_border));
            holder.amount.setTextColor(activity.getResources().getColor(position == selcetedItemPosition ? R.color.white : R.color.black));
            holder.layout.setOnClickListener(v -> {
                Log.e("onClick", " " + position + " " + selcetedItemPosition);
                // A tap on the chosen tip sets the position back to -1 and repaints every circle
                // as unselected.
                if (selcetedItemPosition == position) {
                    selcetedItemPosition = -1;
                    for (MyViewHolder otherHolder : holders) {
                        otherHolder.amount.setBackground(activity.getResources().getDrawable(R.drawable.cercle_galvator_border));
                        otherHolder.amount.setTextColor(activity.getResources().getColor(R.color.black));
                    }
                } else {
                    // Any other tap moves the choice: every circle is reset first, then only this
                    // one gets the selected background and white text.
                    selcetedItemPosition = position;
                    for (MyViewHolder otherHolder : holders) {
                        otherHolder.amount.setBackground(activity.getResources().getDrawable(R.drawable.cercle_galvator_border));
                        otherHolder.amount.setTextColor(activity.getResources().getColor(R.color.black));
                    }
                    holder.amount.setBackground(activity.getResources().getDrawable(R.drawable.tip_btn_bg));
                    holder.amount.setTextColor(activity.getResources().getColor(R.color.white));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
