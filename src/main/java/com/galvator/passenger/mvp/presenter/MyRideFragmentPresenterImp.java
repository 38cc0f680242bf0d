/*
 * Binds one booking into a row of the upcoming-rides list and drives booking cancellation.
 * getHolderFromMyRideAdapter fills the row's text views, reformats the booking date, maps the
 * status to a label and wires the clicks. Non-pending bookings open DriverLocationActivity through
 * a static booking field, and pending ones open BookingDetailsActivity through a static id.
 * Cancellation goes through the static cancelBooking, which builds a confirmation dialog and adds
 * a penalty line when checkPenalty allows it. On confirm it hands the booking to
 * CancelBookingPresenterImp with the caller as listener.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.view.Activities.BookingDetailsActivity;
import com.galvator.passenger.mvp.view.Activities.DriverLocationActivity;
import com.galvator.passenger.mvp.view.Adapters.UpComingRideAdapter;
import com.galvator.passenger.mvp.view.Fragment.DriverOnTheRoadFragment;
import com.galvator.passenger.mvp.view.Fragment.MyRideFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyRideFragmentPresenterImp {
    public MyRideFragment fragment;
    /**
     * Overwritten on every bind, so it holds only the last bound booking; the click lambdas below
     * capture the method parameter, which shadows this field, so each row acts on its own booking.
     */
    Booking booking;

    public MyRideFragmentPresenterImp(MyRideFragment fragment) {
        this.fragment = fragment;
    }

    public void getHolderFromMyRideAdapter(UpComingRideAdapter.MyViewHolder holder, Booking booking) {
        this.booking = booking;
        holder.pulldownLocation.setText(booking.getPullDownName());
        holder.pickupLocaiton.setText(booking.getPickUpName());

        if (booking.getFirst_name() != null && !booking.getFirst_name().isEmpty()) {

            String name = fragment.activity.getString(R.string.captain) + " ";
            holder.nameTextView.setText(name + booking.getFirst_name());
        } else {
            holder.nameTextView.setText(fragment.activity.getString(R.string.unapproved_booking));

        }


        // Date's deprecated getters are used: getMonth is zero-based and getYear counts from 1900,
        // hence the +1 and +1900. Each part is zero-padded to two digits, so month index 2 becomes
        // "03" and minute 7 becomes "07". If parsing fails, the date and time views are left
        // unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = format.parse(booking.getFulldate());
            String month;
            String day;
            String minute;
            String hour;

            if (date.getMonth() + 1 < 10) {
                month = "0" + (date.getMonth() + 1);
            } else {
                month = "" + (date.getMonth() + 1);

            }
            if (date.getDate() < 10) {
                day = "0" + date.getDate();
            } else {
                day = "" + date.getDate();
            }
            if (date.getMinutes() < 10) {
                minute = "0" + date.getMinutes();
            } else {
                minute = "" + date.getMinutes();

            }
            if (date.getHours() < 10) {
                hour = "0" + date.getHours();

            } else {
                hour = "" + date.getHours();

            }
            holder.dateTextView.setText((date.getYear() + 1900) + "-" + month + "-" + day);
            holder.timeTextView.setText(hour + ":" + minute);


        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Unlisted statuses, including ACCEPTED, fall to the default and show the same approved
        // label as APPROVED.
        switch (booking.getStatus()) {

            case "PENDING":
                holder.statusTextView.setText(R.string.pending);

                break;

            case "APPROVED":
                holder.statusTextView.setText(R.string.approved);

                break;
            case "PICKED_UP":
                holder.statusTextView.setText(R.string.start_ride);
                break;

            case "STARTED":
                holder.statusTextView.setText(R.string.captain_on_the_way);
                break;
            case "ARRIVED":
                holder.statusTextView.setText(R.string.captain_arrived);
                break;
            default:
                holder.statusTextView.setText(R.string.approved);

                break;

        }


        // The button just forwards to the row's click, so it runs whichever item listener is set
        // below; callOnClick looks the listener up at click time, so wiring it first is fine.
        holder.showButton.setOnClickListener(view -> holder.itemView.callOnClick());


        if (!booking.getStatus().equals("PENDING")) {
            holder.itemView.setOnClickListener(view -> {
                // DriverLocationActivity gets the booking through this static field, not through
                // the Intent, so it must be set before startActivity.
                DriverOnTheRoadFragment.driverOnTheRoadBooking = booking;
                fragment.activity.startActivity(new Intent(fragment.activity, DriverLocationActivity.class));
            });

            holder.showButton.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.VISIBLE);


        } else {
            holder.showButton.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(view -> {
                BookingDetailsActivity.bookId = booking.getId();
                // The estimated price is copied into the booking's service before the details
                // screen opens; BookingDetailsActivity receives only the id, through its static
                // bookId.
                booking.getService().setPrice(booking.getEstimatedPrice());
                fragment.getActivity().startActivity(new Intent(fragment.getContext(), BookingDetailsActivity.class));
            });


        }


        // Cancel is offered only while the booking is PENDING, ACCEPTED or APPROVED, and the
        // fragment is passed as the cancel listener.
        if (booking.getStatus().equals("PENDING") || booking.getStatus().equals("ACCEPTED") || booking.getStatus().equals("APPROVED")) {
            holder.cancelBooking.setOnClickListener(view -> {
                cancelBooking(booking, fragment.activity, fragment);
            });
            holder.cancelBooking.setVisibility(View.VISIBLE);
        } else
            holder.cancelBooking.setVisibility(View.GONE);
    }

    public static void cancelBooking(Booking booking, Activity mActivity, CancelBookingPresenterImp.Listener listener) {

        // show dialog here
        String msg = mActivity.getString(R.string.check_cancel_booking);
        // The penalty line is added only when the ride is within 15 minutes and the booking is
        // past PENDING, so a pending booking is never warned of a penalty.
        if (checkPenalty(booking.getFulldate()) && !booking.getStatus().equals("PENDING")) {
            msg += "\n";
            msg += mActivity.getString(R.string.cancel_booking_statement) + booking.getService().getPenalty() + " " + mActivity.getString(R.string.currency);

        }

        UtilFunction.showDialog(
                "\u062a\u0623\u0643\u064a\u062f \u0627\u0644\u0639\u0645\u0644\u064a\u0629",
                msg,
                mActivity.getResources().getString(R.string.back),
                sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                },
                sweetAlertDialog -> {
                    // Only the confirm button sends the cancel request; the back button just
                    // dismisses the dialog.
                    new CancelBookingPresenterImp(listener, mActivity).sendToServer(booking);
                    sweetAlertDialog.dismiss();
                },
                mActivity.getResources().getString(R.string.cancel_booking),
                true,
                SweetAlertDialog.WARNING_TYPE,
                mActivity);


    }

    private static boolean checkPenalty(String fullDate) {
        long datecurrent = new Date(Calendar.getInstance().getTimeInMillis()).getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long date = format.parse(fullDate).getTime();
            Log.e("checkPenalty: ", datecurrent + " " + date);

            // 15 minutes is 900000 ms. A ride at 10:10:00 checked at 10:00:00 falls inside the
            // window and returns true, as does any ride already in the past. A parse error returns
            // false, so an unparseable date shows no penalty.
            if (date <= (datecurrent + (1000 * 60 * 15))) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;

    }

}
