/*
 * Renders past bookings for MyRidesActivity. Each row shows the pickup and drop-off names, the
 * price, the amount to pay, the amount paid, the captain's name, the date, the time and the
 * captain's photo. A booking whose status contains "cancelled" in any case gets a cancelled
 * layout: a red fixed label, a hidden photo and rating, and a report button and spinner that open
 * a ReportingFragment. Other bookings either show a rating icon or offer a rating dialog,
 * depending on whether a rating exists. In those rows, tapping the row opens RideDetailsActivity
 * with the booking id. Because holders are recycled, each branch sets every visibility, colour and
 * listener it depends on.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galvator.passenger.R;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.presenter.PastRidePresenter;
import com.galvator.passenger.mvp.view.Activities.MyRidesActivity;
import com.galvator.passenger.mvp.view.Activities.RideDetailsActivity;
import com.galvator.passenger.mvp.view.Fragment.RatingFragment;
import com.galvator.passenger.mvp.view.Fragment.ReportingFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PastRideAdapter extends RecyclerView.Adapter<PastRideAdapter.MyViewHolder> {

    private List<Booking> list;
    private MyRidesActivity activity;
    private PastRidePresenter presenter;

    public List<Booking> getList() {
        return list;
    }

    public void setList(List<Booking> list) {
        this.list = list;
    }

    /**
     * Starts with an empty list for setList to replace later.
     */
    public PastRideAdapter(MyRidesActivity activity, PastRidePresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        list = new ArrayList<>();
    }

    /**
     * Leaves presenter null.
     */
    public PastRideAdapter(MyRidesActivity activity, List<Booking> list) {
        this.activity = activity;
        this.list = list;
    }

    public PastRideAdapter(MyRidesActivity activity, PastRidePresenter presenter, List<Booking> list) {
        this.activity = activity;
        this.list = list;
        this.presenter = presenter;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_past_ride, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {


        Booking booking = list.get(i);
        Log.e("onBindViewHolder", "1111 "+i);
        viewHolder.src.setText(booking.getPickUpName());
        viewHolder.des.setText(booking.getPullDownName());
        // Paid is shown without the currency label.
        viewHolder.price.setText(booking.getPrice() + " " + activity.getString(R.string.currency));
        viewHolder.toPay.setText(booking.getToPay() + " " + activity.getString(R.string.currency));
        viewHolder.paid.setText(booking.getPaid() + " ");
        viewHolder.captainName.setText(activity.getString(R.string.captain) + " " + booking.getFirst_name());
        // The check lowercases both sides and uses contains, so "CANCELLED", "Cancelled" and any
        // status containing that word all match.
        if (booking.getStatus().toLowerCase()
                .contains("CANCELLED".toLowerCase())) {
            viewHolder.rating.setVisibility(View.INVISIBLE);
            viewHolder.captainName.setText("رحلة ملغية");
            viewHolder.imageView.setVisibility(View.INVISIBLE);
            viewHolder.captainName.setTextColor(Color.RED);
            viewHolder.ratingValue.setVisibility(View.GONE);
            // Every branch sets the paid colour, so a red colour from an earlier cancelled row
            // does not stay on a recycled holder.
            viewHolder.paid.setTextColor(activity.getResources().getColor(R.color.red));
        } else if (booking.getRating() != null) {

            // Black is set again here because a recycled holder may carry the red colour from a
            // cancelled row.
            viewHolder.captainName.setTextColor(Color.BLACK);
            viewHolder.ratingValue.setVisibility(View.VISIBLE);
            // The rating is truncated with intValue. A rating of 2 or less gets the sad icon and 3
            // or more gets the happy icon. A fractional value such as 2.5 becomes 2 and counts as
            // sad.
            viewHolder.ratingValue
                    .setImageDrawable(activity.getResources().getDrawable(booking.getRating().intValue() <= 2 ?
                                                                                  R.drawable.ic_sad_selected : R.drawable.ic_happy_selected));
            // The rating text is hidden in this branch, so only the icon shows the rating.
            viewHolder.rating.setVisibility(View.GONE);
            viewHolder.rating.setText("" + booking.getRating());
            viewHolder.rating.setGravity(Gravity.END);
            viewHolder.rating.setTextSize(16f);
            viewHolder.paid.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ratingValue.setVisibility(View.GONE);
            viewHolder.captainName.setTextColor(Color.BLACK);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.paid.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary));

            // The rating text becomes a fixed prompt that opens the rating dialog when tapped.
            viewHolder.rating.setVisibility(View.VISIBLE);
            viewHolder.rating.setText("قيم رحلتك");
            viewHolder.rating.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RatingFragment ratingFragment = new RatingFragment();
                    ratingFragment.setCancelable(true);
                    ratingFragment.setBooking(booking);
                    // Any exception from show is swallowed, and the dialog simply does not appear.
                    try {
                        ratingFragment.show(activity.getSupportFragmentManager()
                                , "ratingFragment1");
                    } catch (Exception e) {
                    }

                    }
            });
        }


        // The full date is parsed as "yyyy-MM-dd HH:mm", then the date part goes to the minutes
        // view and the time part goes to the date view.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                                                         Locale.ENGLISH);

        SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd",
                                                   Locale.ENGLISH);

        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm",
                                                    Locale.ENGLISH);
        // If parsing fails, both views keep the text from the holder's previous binding.
        try {
            Date date1 = myFormat.parse(booking.getFulldate());

            String date = dd.format(date1);
            String time = df2.format(date1);

            viewHolder.minutes.setText(date);
            viewHolder.date.setText(time);
        } catch (ParseException ignored) {
        }

        if (booking.getStatus().toLowerCase()
                .contains("CANCELLED".toLowerCase())) {
            viewHolder.imageViewInfo.setVisibility(View.INVISIBLE);
            viewHolder.report.setVisibility(View.VISIBLE);
            viewHolder.spinner.setVisibility(View.VISIBLE);
            viewHolder.report.setOnClickListener(view -> submitReport(booking));
            // The empty first entry is the spinner's resting selection. Only position 1 triggers a
            // report.
            String[] items = new String[]{"", "مشكلة في هذه الرحلة"};

            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            viewHolder.spinner.setAdapter(adapter);
            // Passing false selects the blank entry without animating.
            viewHolder.spinner.setSelection(0, false);
            viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
                    Log.e("onItemSelected: ", "1111" + position);
                    // Position 0 is ignored. This covers the initial selection the spinner
                    // reports.
                    if (position == 1) {
                        submitReport(booking);
                    }
                    // Resetting to the blank entry lets the user pick the report item again. A
                    // spinner does not report re-selecting the item it already shows.
                    viewHolder.spinner.setSelection(0, false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    Log.e("onNothingSelected: ", "1111");
                }
            });
            // Clears any details listener left on a recycled holder, so a cancelled row cannot
            // open ride details.
            viewHolder.itemView.setOnClickListener(null);

        } else {
            viewHolder.report.setVisibility(View.GONE);
            viewHolder.spinner.setVisibility(View.INVISIBLE);
            viewHolder.imageViewInfo.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(view -> {
                Intent intent = new Intent(activity, RideDetailsActivity.class);
                intent.putExtra(RideDetailsActivity.BOOKING_ID, booking.getId());
                activity.startActivity(intent);
            });
        }

        // A null or empty image path falls back to a placeholder. Otherwise the path is appended
        // to the server's base URL.
        if (TextUtils.isEmpty(booking.getCaptainProfileImage())) {
            Picasso.get().cancelRequest(viewHolder.imageView); // a load from an earlier booking
            viewHolder.imageView.setImageResource(R.drawable.ic_account_circle_black_24dp);
        } else {
            Picasso.get().load(System.getProperty("server.url", "https://www.ride-app.example") + booking.getCaptainProfileImage()).into(viewHolder.imageView);
        }

    }

    /**
     * Builds a report dialog for the booking with ticket type 2 and shows it under the tag
     * "ReportingFragment". Both the report view and spinner item 1 route here. Exceptions from
     * show are printed, and the dialog is then not shown.
     */
    private void submitReport(Booking booking) {
        ReportingFragment reportingFragment = new ReportingFragment(activity);
        reportingFragment.setTicketTypeId(2);
        reportingFragment.setBookingId(booking.getId());
        try {
            if (!reportingFragment.isAdded()) {
                reportingFragment.show(activity.getSupportFragmentManager(), "ReportingFragment");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts every booking in the list.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches every view a row binds, so onBindViewHolder does no lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView price, captainName, rating, date, minutes, toPay, paid, src, des;
        private de.hdodenhof.circleimageview.CircleImageView imageView;
        private View report;
        private ImageView imageViewInfo;
        private ImageView ratingValue;

        private Spinner spinner;

        public MyViewHolder(View view) {
            super(view);
            price = view.findViewById(R.id.price);
            captainName = view.findViewById(R.id.captain_name);
            rating = view.findViewById(R.id.rating);
            date = view.findViewById(R.id.date);
            minutes = view.findViewById(R.id.minutes);
            toPay = view.findViewById(R.id.to_pay);
            paid = view.findViewById(R.id.paid);
            src = view.findViewById(R.id.start_location);
            des = view.findViewById(R.id.end_location);
            imageView = view.findViewById(R.id.driver_image);
            report = view.findViewById(R.id.report);
            imageViewInfo = view.findViewById(R.id.image_view);
            ratingValue = view.findViewById(R.id.rating_value);
            spinner = view.findViewById(R.id.spinner);
        }


    }
}
