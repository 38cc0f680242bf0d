/*
 * Lists wallet transactions with a type, a human-readable time and a signed amount that is
 * coloured red when negative. Rows tied to a booking show an info icon and open
 * RideDetailsActivity with that booking id. Other rows hide the icon and drop any click listener
 * left from a recycled view.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Wallet;
import com.galvator.passenger.mvp.view.Activities.RideDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView type,dateTime,amount;
        View info;
        public MyViewHolder(View view) {
            super(view);
            type = view.findViewById(R.id.type);
            amount = view.findViewById(R.id.amount);
            dateTime = view.findViewById(R.id.date);
            info = view.findViewById(R.id.image_view);
        }
    }

    /**
     * Starts empty, so getItemCount is 0 until setList supplies data.
     */
    private List<Wallet> list = new ArrayList<>();
    private Activity activity;

    public WalletAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any failure while binding is printed, leaving the row partly bound.
        try {

            Wallet wallet = list.get(position);

            holder.type.setText(wallet.getType());
            holder.dateTime.setText(UtilFunction.getHumanTime(wallet.getDateTime(), activity));
            // Zero is not below zero, so it takes the same colour as a credit.
            if (wallet.getAmount() < 0)
            holder.amount.setTextColor(activity.getResources().getColor(R.color.red));
            else
                holder.amount.setTextColor(activity.getResources().getColor(R.color.galvator));
            // A positive amount gets a plus after the number, a negative one keeps its own minus
            // sign, and zero shows bare.
            holder.amount.setText(wallet.getAmount()>0?(wallet.getAmount()+"+"):(wallet.getAmount()+""));

            if (wallet.getBookingId() != null) {
                holder.itemView.setOnClickListener(view -> {
                    Intent intent = new Intent(activity, RideDetailsActivity.class);
                    // Passes the booking id under the key RideDetailsActivity defines, so the
                    // details screen can find it.
                    intent.putExtra(RideDetailsActivity.BOOKING_ID, wallet.getBookingId());
                    activity.startActivity(intent);
                });
                holder.info.setVisibility(View.VISIBLE);
            } else {
                holder.info.setVisibility(View.GONE);
                // Cleared so that a recycled row which once held a booking stops opening details.
                holder.itemView.setOnClickListener(null);
            }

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
    public void setList(List<Wallet> list) {
        this.list = list;
    }
}
