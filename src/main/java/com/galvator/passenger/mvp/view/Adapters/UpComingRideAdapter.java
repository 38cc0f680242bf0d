/*
 * Upcoming-bookings adapter that inflates item_upcoming_book rows and passes each holder, together
 * with its Booking, to the presenter's getHolderFromMyRideAdapter. The adapter itself sets no text
 * and wires no buttons; all row content comes from that call.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.presenter.MyRideFragmentPresenterImp;

import java.util.List;

public class UpComingRideAdapter extends RecyclerView.Adapter<UpComingRideAdapter.MyViewHolder> {

    private List<Booking> list;
    private Activity activity;
    /**
     * Used by every bind; only the three-argument constructor sets it.
     */
    private MyRideFragmentPresenterImp presenter;

    public List<Booking> getList() {
        return list;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setList(List<Booking> list) {
        this.list = list;
    }

    /**
     * Leaves presenter unset, so binding a row requires an instance made with the three-argument
     * constructor.
     */
    public UpComingRideAdapter(Activity activity, List<Booking> list) {
        this.activity = activity;
        this.list = list;
    }
    public UpComingRideAdapter(Activity activity, MyRideFragmentPresenterImp presenter, List<Booking> list) {
        this.activity = activity;
        this.list = list;
        this.presenter = presenter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_upcoming_book, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // No try block here, unlike the sibling adapters, so an exception from the presenter
        // reaches the RecyclerView.
        Booking booking = list.get(position);
        presenter.getHolderFromMyRideAdapter(holder, booking);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Fields are public so the presenter can fill and wire them from outside the adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView pulldownLocation, pickupLocaiton, timeTextView, dateTextView, nameTextView, statusTextView, carNumber;
        public Button showButton, cancelBooking;
        public View image;

        public MyViewHolder(View view) {
            super(view);
            cancelBooking = view.findViewById(R.id.cancel_booking);
            statusTextView = view.findViewById(R.id.ride_status);
            dateTextView = view.findViewById(R.id.date);
            carNumber = view.findViewById(R.id.car_number);
            timeTextView = view.findViewById(R.id.time);
            showButton = view.findViewById(R.id.show_booking);
            nameTextView = view.findViewById(R.id.driver_name);
            pickupLocaiton = view.findViewById(R.id.start_location);
            pulldownLocation = view.findViewById(R.id.end_location);
            image = view.findViewById(R.id.image);
        }

    }
}
