/*
 * Shows one booking's ride details: the captain, the fare breakdown, the voucher, the extra
 * charge, the tickets and the route on a map. onCreate builds the presenter and binds the views.
 * onStart reads the booking id and asks the presenter for the ride each time the screen becomes
 * visible. The result comes back in getRideDetailsFromServer, which fills the views and draws the
 * route. The map and the ride arrive independently, so the ride is kept in a field and onMapReady
 * draws the route when the ride came first.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.picasso.Picasso;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.AnimationUtil;
import com.galvator.passenger.Utils.util.Constants;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Ride;
import com.galvator.passenger.mvp.presenter.GetRideDetailsPresenter;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.mvp.view.Fragment.ReportingFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RideDetailsActivity extends BasicActivity implements GetRideDetailsPresenter.Listener,
        ReportingFragment.OnFragmentInteractionListener, OnMapReadyCallback {

    /**
     * Intent extra key for the booking id, built from the class's canonical name; the
     * MyTicketsActivity launches below pass the id under this same key.
     */
    public static final String BOOKING_ID = RideDetailsActivity.class.getCanonicalName() + ".booking_id";
    /**
     * Booking id read in onStart; it is 0 when the extra is missing, and the report dialog and the
     * ticket links use whatever value was read.
     */
    private int id;
    private GetRideDetailsPresenter presenter;
    private TextView textViewInitCost, textViewWaitVal, textViewWaitPenaltyVal, textViewDurationVal,
            textViewKmCountVal, textViewPriceVal, textViewTaxVal, textViewTotalVal,
            textViewToWalletVal, textViewPrice, textViewVoucher,
            textViewVoucherVal, textViewCaptain, textViewTotalPaid,
            textViewDistanceVal, textViewTimeCostVal, textViewVoucherLabel, textViewVoucherLabelVal, textViewExtraChargeLabelVal, textViewExtraChargeLabel;
    private Button tickets;
    private ImageView imageViewCaptainProfile;
    private GoogleMap mMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so that the layout is inflated after the "ar" resource
        // update.
        PassengerApplication.updateResources(this, "ar");
        setContentView(R.layout.activity_ride_details);

        // The activity implements GetRideDetailsPresenter.Listener, so results come back through
        // getRideDetailsFromServer.
        presenter = new GetRideDetailsPresenter(this, this);

        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Placed in onStart rather than onCreate so the ride is fetched again whenever the screen
        // returns to view, for example after MyTicketsActivity closes; a missing extra sends 0 as
        // it is.
        id = getIntent().getIntExtra(BOOKING_ID, 0);
        presenter.sendToServer(id);
    }

    /**
     * Last non-null ride from the presenter; onMapReady reads it to draw the route when the ride
     * arrived before the map did.
     */
    private Ride ride;

    private void initView() {

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, and mMap stays null until then.
        mapFragment.getMapAsync(this);

        findViewById(R.id.image_view).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.text_view_report).setOnClickListener(view -> {
            ReportingFragment reportingFragment = ReportingFragment.newInstance(this);
            // Ticket type 2 and the booking id are set before the dialog is shown.
            reportingFragment.setTicketTypeId(2);
            reportingFragment.setBookingId(id);
            // The isAdded guard keeps a second tap from adding the dialog twice; any exception
            // from show is swallowed, so a tap that cannot show it does nothing.
            try {
                if (!reportingFragment.isAdded()) {
                    reportingFragment.show(getSupportFragmentManager(), "ReportingFragment");
                }
            } catch (Exception e) {

            }
        });

        tickets = findViewById(R.id.text_view_tickets);
        // Default handler that passes only the booking id; getRideDetailsFromServer replaces it
        // when the ride has tickets.
        tickets.setOnClickListener(view -> {
            Intent intent = new Intent(this, MyTicketsActivity.class);
            intent.putExtra(BOOKING_ID, id);
            startActivity(intent);
        });

        textViewInitCost = findViewById(R.id.text_view_init_cost_val);
        textViewCaptain = findViewById(R.id.text_view_captain);
        imageViewCaptainProfile = findViewById(R.id.image_view_captain_profile);
        textViewTotalPaid = findViewById(R.id.text_view_total_paid);
        textViewWaitVal = findViewById(R.id.text_view_wait_val);
        textViewWaitPenaltyVal = findViewById(R.id.text_view_wait_penalty_val);
        textViewDurationVal = findViewById(R.id.text_view_duration_val);
        textViewKmCountVal = findViewById(R.id.text_view_km_count_val);
        textViewPriceVal = findViewById(R.id.text_view_price_val);
        textViewPrice = findViewById(R.id.text_view_price);
        textViewVoucherVal = findViewById(R.id.text_view_voucher_val);
        textViewVoucher = findViewById(R.id.text_view_voucher);
        textViewTaxVal = findViewById(R.id.text_view_tax_val);
        textViewDistanceVal = findViewById(R.id.text_view_distance_val);
        textViewTotalVal = findViewById(R.id.text_view_total_val);
        textViewToWalletVal = findViewById(R.id.text_view_to_wallet_val);
        textViewTimeCostVal = findViewById(R.id.text_view_time_cost_val);
        textViewVoucherLabel = findViewById(R.id.text_view_voucher_label);
        textViewVoucherLabelVal = findViewById(R.id.text_view_voucher_label_val);
        textViewExtraChargeLabelVal = findViewById(R.id.extra_charge_val);
        textViewExtraChargeLabel = findViewById(R.id.extra_charge);



    }

    @Override
    public void getRideDetailsFromServer(Ride response) {
        // A null response leaves the views and the stored ride as they were.
        if (response == null) return;
        ride = response;
        textViewCaptain.setText(getString(R.string.name_captain, response.getCaptainFirstName()));
        textViewTotalPaid.setText(String.valueOf(response.getPaid()));
        // Waiting and elapsed times are cast to int, which truncates them, so 4.7 shows as "4".
        textViewWaitVal.setText(String.valueOf((int) response.getWaitingTime()));
        textViewDurationVal.setText(String.valueOf((int) response.getElapsedTime()));
        // The km count is rounded half-even to two decimals and shown through doubleValue, so
        // 3.14159 shows "3.14" and a trailing zero is dropped (2.50 shows "2.5").
        BigDecimal kmCount = new BigDecimal(response.getKmCount()).setScale(2, BigDecimal.ROUND_HALF_EVEN);
        textViewKmCountVal.setText(String.valueOf(kmCount.doubleValue()));
        textViewPriceVal.setText(String.valueOf(response.getMeterPrice()));
        textViewInitCost.setText(String.valueOf(response.getBaseFare()));
        textViewTaxVal.setText(String.valueOf(response.getFee()));
        // The total is meter price plus fee only; base fare and discount are not added here, so
        // meter price 1500 and fee 100 show a total of 1600.
        textViewTotalVal.setText(String.valueOf(response.getMeterPrice() + response.getFee()));
        textViewToWalletVal.setText(String.valueOf(response.getRemainInWallet()));
        textViewDistanceVal.setText(response.getDistanceCost());
        textViewTimeCostVal.setText(response.getTime_cost());
        textViewWaitPenaltyVal.setText(response.getWaiting_cost());

        // Without a voucher all four voucher views are hidden; with one, its text is shown and the
        // discount is prefixed with a minus sign.
        if (response.getVoucher() == null) {
            textViewVoucherVal.setVisibility(View.GONE);
            textViewVoucher.setVisibility(View.GONE);
            textViewVoucherLabel.setVisibility(View.GONE);
            textViewVoucherLabelVal.setVisibility(View.GONE);
        } else {
            textViewVoucherLabelVal.setText(response.getVoucher());
            textViewVoucherVal.setText("-" + response.getDiscount());
        }

        // The null test comes first because the == 0 comparison unboxes the value; a null or zero
        // charge hides both extra-charge views.
        if (response.getExtraCharge() == null || response.getExtraCharge() == 0) {
            textViewExtraChargeLabelVal.setVisibility(View.GONE);
            textViewExtraChargeLabel.setVisibility(View.GONE);
        } else {
            textViewExtraChargeLabelVal.setText(response.getExtraCharge() + "");
        }


        // The profile path is appended to the server's host. The placeholder is shown while the image
        // loads.
        Picasso.get().load(System.getProperty("server.url", "https://www.rideservice.example") + response.getCaptainProfileImage())
                .placeholder(R.drawable.ic_person_black_24dp).into(imageViewCaptainProfile);
        setDirectionRoute(response);
        // INVISIBLE rather than GONE, so the ticket button keeps its place in the layout when the
        // count is 0.
        tickets.setVisibility(response.getTicketsCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        if (response.getTicketsCount() > 0) {
            tickets.setText(getString(R.string.tickets_count, response.getTicketsCount()));
            // The new handler stores this ride's tickets through MyTicketsActivity's static setter
            // before starting it, so that screen gets the list along with the booking id.
            tickets.setOnClickListener(view -> {
                MyTicketsActivity.setTickets(response.getTickets());
                Intent intent = new Intent(this, MyTicketsActivity.class);
                intent.putExtra(BOOKING_ID, id);
                startActivity(intent);
            });
        }

    }

    /**
     * Puts markers on the first and last route points. A two-point route is framed by its two
     * markers. A longer route is zoomed to, animated, and given stop markers. A route with fewer
     * than two points draws nothing and leaves the map as it was. Any exception, for example from
     * a null route or stops list, is printed and stops the rest of the drawing.
     */
    private void setDirectionRoute(Ride ride) {
        try {
            List<Ride.LatLangRide> route = ride.getRoute();
            if (route.size() < 2) return;
            mMap.clear(); // a fetch on return draws the route anew
            MarkerOptions startMarkerOptions = new MarkerOptions().
                    position(new LatLng(route.get(0).lat, route.get(0).lng))
                    .title(getResources().getString(R.string.start_point)).
                    icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.start_trip_small));
            mMap.addMarker(startMarkerOptions);

            MarkerOptions endMarkerOptions = new MarkerOptions().
                    position(new LatLng(route.get(route.size() - 1).lat, route.get(route.size() - 1).lng))
                    .title(getResources().getString(R.string.end_point)).
                    icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.end_trip_small));
            mMap.addMarker(endMarkerOptions);

            // With exactly two points no line is drawn; the camera fits both markers with 10 px of
            // padding.
            if (route.size() == 2) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(startMarkerOptions.getPosition());
                builder.include(endMarkerOptions.getPosition());

                LatLngBounds bounds = builder.build();

                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds,
                        10);
                mMap.animateCamera(cameraUpdate);
            } else {
                // polylineOptions is never added to the map here; only its points go to zoomRoute,
                // while the locations list goes to MapAnimator.
                ArrayList<LatLng> locations = new ArrayList<>();

                PolylineOptions polylineOptions = new PolylineOptions();

                for (int i = 0; i < route.size(); i++) {
                    double lat = route.get(i).lat, lng = route.get(i).lng;
                    LatLng loc = new LatLng(lat, lng);
                    locations.add(loc);
                }

                polylineOptions.addAll(locations);
                polylineOptions.width(10);
                polylineOptions.color(getResources().getColor(R.color.colorPrimaryDark));

                UtilFunction.zoomRoute(mMap, polylineOptions.getPoints(), 0);
                AnimationUtil.MapAnimator.getInstance().animateRoute(mMap, locations, this);

                // Stops are drawn only for routes longer than two points; each coordinates list is
                // read with index 1 as latitude and index 0 as longitude, and each stop uses the
                // end-trip icon.
                for(Ride.GalvatorStopPoint stopPoint : ride.getStops()) {
                    MarkerOptions stopMarker = new MarkerOptions().
                            position(new LatLng(stopPoint.getLocation().getCoordinates().get(1),
                                    stopPoint.getLocation().getCoordinates().get(0))).
                            title(stopPoint.getLocationName()).
                            icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.end_trip_small));
                    mMap.addMarker(stopMarker);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentInteraction(boolean response) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The camera starts at Constants.DAMASCUSE at Constants.ZOOM until a route moves it.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DAMASCUSE, Constants.ZOOM));
        if (ride != null) setDirectionRoute(ride); // the ride came first

    }
}
