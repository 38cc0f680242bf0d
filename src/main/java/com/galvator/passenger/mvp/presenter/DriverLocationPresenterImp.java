/*
 * Follows the assigned driver live on the map through the shared socket. startTracking connects,
 * registers getDriverLocation for "driver_tracking" events and starts a timer that logs connection
 * status. EndTracking undoes all three, so the two are meant to be called as a pair. Each event is
 * parsed as JSON and handled on the UI thread, where updateMarker creates the driver marker once
 * and then animates it, moves the camera, and shows or hides the ETA text.
 */
package com.galvator.passenger.mvp.presenter;

import android.location.Location;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.Constants;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.view.Activities.DriverLocationActivity;
import com.galvator.passenger.network.socket.SocketSingelton;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverLocationPresenterImp {

    /**
     * This view is hidden on the first event that yields a valid lat and lng; nothing here shows
     * it again.
     */
    private final View searching_cap;
    DriverLocationActivity activity;
    private Timer timer;
    Location driverLocation;
    private Marker marker;


    public DriverLocationPresenterImp(DriverLocationActivity activity, View searching_cap) {
        this.activity = activity;
        this.searching_cap = searching_cap;
    }

    public void startTracking() {
        UtilFunction.p("connecting");
        SocketSingelton.connect();
        UtilFunction.p("connect status" + SocketSingelton.getInstance().connected());

        // Cancelling any earlier timer first keeps a second startTracking call from leaving two
        // logging timers running.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The task runs immediately and then every 10000 ms; it only logs the status and does not
        // reconnect.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UtilFunction.p("connect status " + SocketSingelton.getInstance().connected());
            }
        }, 0, 10000);


        SocketSingelton.getInstance().on("driver_tracking", this::getDriverLocation);
    }

    public void getDriverLocation(Object... args) {

        try {
            // Only the first event argument is read, through toString(); if it is not a JSON
            // object, the JSONException is printed and the event is dropped.
            final JSONObject locationDriver = new JSONObject(args[0].toString());
            // The work is posted to the UI thread because it changes the marker, the camera and
            // views.
            activity.runOnUiThread(() -> {
                double eta = 0;
                try {
                    if (locationDriver.has("eta")) {
                        eta = locationDriver.getDouble("eta");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // A missing lat or lng throws here, so the marker, the ETA and the
                        // searching view all stay as they were.
                        LatLng latLng = new LatLng(locationDriver.getDouble("lat"), locationDriver.getDouble("lng"));
                        updateMarker(latLng, eta);
                        searching_cap.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    public void EndTracking() {
        if (timer != null) timer.cancel();
        SocketSingelton.getInstance().off("driver_tracking");
        SocketSingelton.disconnect();
    }

    /**
     * These options are reused across updates; their position, icon and title only matter for the
     * first addMarker call, since later updates animate the existing marker.
     */
    MarkerOptions markerOptions;

    public void updateMarker(LatLng latLng, double eta) {
        if (markerOptions == null)
            markerOptions = new MarkerOptions();
        if (marker != null)
            UtilFunction.animateMarker(marker, latLng);
        else
            markerOptions.position(latLng);
        BitmapDescriptor markIcon = UtilFunction.bitmapDescriptorFromVector(activity, R.drawable.ic_pin_car_vec);
        markerOptions.icon(markIcon);
        setEta(eta);
        markerOptions.title("موقع الكابتن");
        if (marker == null)
            marker = activity.mMap.addMarker(markerOptions);
        activity.mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.ZOOM2));
        UtilFunction.p("latlng : " + latLng);
    }

    private void setEta(double eta) {
        if (eta != 0) {
            // The cast truncates: an eta of 4.7 gives "4 " plus the minutes word and a space, and
            // highlightEnd marks the end of that prefix before the rest of the sentence is
            // appended.
            String text = (int) eta + " دقائق ";
            // only the minutes part is coloured
            int highlightEnd = text.length();
            text += "ليصل الكابتن لعندك";
            Spannable spannable = new SpannableString(text);
            spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.galvator)), 0, highlightEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activity.eta.setText(spannable, TextView.BufferType.SPANNABLE);
            activity.eta.setVisibility(View.VISIBLE);
        } else activity.eta.setVisibility(View.GONE);
    }
}
