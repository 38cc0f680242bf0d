/*
 * Shows the live position and ride status of the captain for the current booking. The booking is
 * shared through the static field DriverOnTheRoadFragment.driverOnTheRoadBooking. onResume asks
 * BookingPresenter for that booking by id, and each response is stored back into the static field
 * and handed to initView. initView binds the views, requests the map, starts one
 * DriverLocationPresenterImp tracker and applies the status. Sticky EventBus messages, received
 * between onStart and onStop, then move the screen through the ride states and can close it.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.Constants;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.presenter.BookingPresenter;
import com.galvator.passenger.mvp.presenter.DriverLocationPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.mvp.view.Fragment.DriverOnTheRoadFragment;
import com.galvator.passenger.mvp.view.Fragment.RatingFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DriverLocationActivity extends BasicActivity implements OnMapReadyCallback, BookingPresenter.Listener, RatingFragment.OnFragmentInteractionListener, DriverOnTheRoadFragment.OnFragmentInteractionListener {
    private Activity mContext = this;
 
    public GoogleMap mMap;

    private DriverOnTheRoadFragment driverOnTheRoadFragment;
    private BookingPresenter bookingPresenter;
    private View searching_cap;
    private View callPassenger;
    private TextView stateTextView;
    public  TextView eta;
    private View rideStatus;
    private TextView searchingText;
    private DriverLocationPresenterImp presenter;
    DriverLocationActivity activity = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassengerApplication.updateResources(DriverLocationActivity.this, "ar");
        setContentView(R.layout.activity_driver_location);
        bookingPresenter = new BookingPresenter(this,this);

        // Location permissions are requested through Dexter; the result only matters for the map's
        // my-location layer.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // The my-location layer is turned on here only if the map already exists when
                        // the result arrives; onMapReady turns it on for an earlier result.
                        if (DriverLocationActivity.this.mMap == null || !report.areAllPermissionsGranted()) {
                            return;
                        }

                        if (report.areAllPermissionsGranted()) {
                            DriverLocationActivity.this.mMap.setMyLocationEnabled(true);
                        }
                        DriverLocationActivity.this.mMap.setMyLocationEnabled(true);

                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {}
                }).check();

    }


    @Override
    public void getBookingPresenterResponse(Booking booking) {
        DriverOnTheRoadFragment.driverOnTheRoadBooking = booking;
        initView();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map can become ready before or after the permission answer, so the layer is enabled
        // here if permission is already granted and in the Dexter listener otherwise.
        mMap = googleMap;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(true);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DAMASCUSE, 14.96F));
        // The captain position is placed once and then cleared, so whichever of onMapReady and
        // initView runs with a ready map draws it and the other finds null. presenter is only
        // assigned in initView, which runs before getMapAsync can call back.
        if (mMap != null && DriverOnTheRoadFragment.driverOnTheRoadBooking.getCaptainLocation()!=null) {
            presenter.updateMarker(new LatLng(DriverOnTheRoadFragment.driverOnTheRoadBooking.getCaptainLocation().lat,
                    DriverOnTheRoadFragment.driverOnTheRoadBooking.getCaptainLocation().lng), 0);
            DriverOnTheRoadFragment.driverOnTheRoadBooking.setCaptainLocation(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static booking must already be set when the screen resumes; only its id is needed to
        // fetch the full booking, and that fetch is what eventually builds the view.
        if (DriverOnTheRoadFragment.driverOnTheRoadBooking.getId() != null)
            bookingPresenter.sendToServer(DriverOnTheRoadFragment.driverOnTheRoadBooking.getId());
    }

    /**
     * Runs on every booking response, so views are looked up again each time; getMapAsync ends in
     * onMapReady asynchronously.
     */
    public void initView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        driverOnTheRoadFragment = (DriverOnTheRoadFragment) getSupportFragmentManager().findFragmentById(R.id.captain_on_the_road);
        driverOnTheRoadFragment.setBooking();
        eta = (TextView) findViewById(R.id.eta);

        mapFragment.getMapAsync(this);

        callPassenger = findViewById(R.id.call_passenger);
        stateTextView = (TextView) findViewById(R.id.ride_state);
        rideStatus = findViewById(R.id.ride_status);
        searching_cap = findViewById(R.id.searching_cap);
        searchingText = (TextView) findViewById(R.id.searching);

        // One tracker for the screen: later booking responses keep the running one.
        if (presenter == null) {
            presenter =
                    new DriverLocationPresenterImp(DriverLocationActivity.this, searching_cap);
            presenter.startTracking();
        }

        setStatus(DriverOnTheRoadFragment.driverOnTheRoadBooking.getStatus());
        // A leading "0" is prepended to the stored phone number before dialing, for example
        // 931234567 becomes 0931234567.
        callPassenger.setOnClickListener(view -> UtilFunction.dialContactPhone(DriverLocationActivity.this, "0" + DriverOnTheRoadFragment.driverOnTheRoadBooking.getPhoneNumber()));
        // On repeat responses the map already exists, so a new captain location is drawn here
        // straight away and then cleared, as in onMapReady.
        if (mMap != null && DriverOnTheRoadFragment.driverOnTheRoadBooking.getCaptainLocation()!=null) {
                presenter.updateMarker(new LatLng(DriverOnTheRoadFragment.driverOnTheRoadBooking.getCaptainLocation().lat,
                        DriverOnTheRoadFragment.driverOnTheRoadBooking.getCaptainLocation().lng), 0);
            DriverOnTheRoadFragment.driverOnTheRoadBooking.setCaptainLocation(null);
        }
    }


    private void setStatus(String currentStatus) {
        // Before the first booking response has built the view, that response sets the status.
        if (stateTextView == null) return;
        // Statuses outside the listed cases, such as CAPTAIN_CHANGED, fall to default and change
        // nothing.
        switch (currentStatus) {
            case "ACCEPTED":
            case "APPROVED":
                stateTextView.setText(R.string.approved);
                searching_cap.setVisibility(View.GONE);
                rideStatus.setBackgroundColor(getResources().getColor(R.color.gray));
                break;
            case "ARRIVED":
                stateTextView.setText(getString(R.string.captain_arrived));
                searching_cap.setVisibility(View.VISIBLE);
                rideStatus.setBackgroundColor(getResources().getColor(R.color.red));
                break;
            case "PICKED_UP":
                stateTextView.setText(getString(R.string.start_ride));
                searching_cap.setVisibility(View.GONE);
                rideStatus.setBackgroundColor(getResources().getColor(R.color.bpDarker_blue));
                // Once the passenger is picked up, the call-captain control on the fragment is
                // hidden.
                driverOnTheRoadFragment.callCaptain.setVisibility(View.GONE);
                break;
            case "STARTED":
                stateTextView.setText(getString(R.string.captain_on_the_way));
                searching_cap.setVisibility(View.VISIBLE);
                rideStatus.setBackgroundColor(getResources().getColor(R.color.galvator));
                break;
            case "DONE":
            case "PAID":
                stateTextView.setText(getString(R.string.end_ride));
                searching_cap.setVisibility(View.GONE);
                rideStatus.setBackgroundColor(getResources().getColor(R.color.black));
                break;
            // PENDING leaves the searching view as it was and only changes the text and colour.
            case "PENDING":
                stateTextView.setText(R.string.pending);
                rideStatus.setBackgroundColor(getResources().getColor(R.color.galvator));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {

        // presenter is created only in initView, so if no booking response ever arrived this call
        // throws NullPointerException, which the catch prints instead of letting it fail the
        // destroy.
        try {
            presenter.EndTracking();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The screen listens only between onStart and onStop; sticky events posted meanwhile are
        // delivered on the next register.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sticky delivery means the last message posted before registering still reaches this method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN,priority = 1,sticky = true)
    public void onEvent(EventBusMessage<String> event) {
        // The event is removed at once so the same sticky message is not handled again after the
        // next onStart.
        EventBus.getDefault().removeStickyEvent(event);
        Log.e("threadMode", event.getActivityName() + event.getData());
        // Only messages addressed to this screen or to "all" are handled; any other activity name
        // is ignored.
        switch (event.getActivityName()) {
            case "DriverLocationActivity":
            case "all":

                //switch status
                switch (event.getData()) {
                    case "STARTED":
                    case "PICKED_UP":
                        setStatus(event.getData());
                        break;
                    case "ARRIVED":
                        setStatus(event.getData());
                        break;
                    case "DONE":
                        // The text is guarded because an event can arrive before the first booking
                        // response has bound stateTextView.
                        if (stateTextView != null) stateTextView.setText(getString(R.string.end_ride));
                        SweetAlertDialog dialog = new SweetAlertDialog(DriverLocationActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.end_ride));
                        dialog.changeAlertType(2003);
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                dialog.dismiss();

                                // Confirming the end-of-ride dialog closes this screen.
                                finish();
                            }
                        });
                        // Any exception from showing the dialog is printed and the ride stays at
                        // its current text.
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "PAID":
                        // The rating dialog cannot be dismissed by the user; the status is then
                        // set to the ended look with a black background.
                        RatingFragment fragment = new RatingFragment();
                        fragment.setCancelable(false);
                        try {
                            fragment.show(activity.getSupportFragmentManager(), "ratingFragment");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setStatus(event.getData());
                        break;
                    case "CAPTAIN_CHANGED":
                        setStatus(event.getData());

                        // A captain change fetches the booking again, and the response rebuilds
                        // the view with the new data.
                        if (DriverOnTheRoadFragment.driverOnTheRoadBooking.getId() != null)
                            bookingPresenter.sendToServer(DriverOnTheRoadFragment.driverOnTheRoadBooking.getId());
                        break;
                    default:
                        // Any unrecognised status sends the passenger to HomeActivity and closes
                        // this screen.
                        startActivity(new Intent(this,HomeActivity.class));
                        finish();
                        break;
                }


                break;
        }
    }

    @Override
    public void interactionListener(Booking booking, int type) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

}
