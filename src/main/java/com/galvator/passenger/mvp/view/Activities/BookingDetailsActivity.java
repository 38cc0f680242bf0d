/*
 * Shows one pending ride booking and keeps it up to date until a captain takes it, it ends, or it
 * is rejected. Other screens fill the static fields, mainly bookId and book, before this screen
 * opens. Each onResume requests the booking by bookId. The reply lands in
 * getBookingPresenterResponse, which replaces book, rebuilds the views through initView and acts
 * on the status. initView and onMapReady both call setMarkers, which draws only once the map
 * exists and then requests the route drawn by getDirectionPresenterResponse. Socket captain
 * updates and EventBus status messages arrive only between resume/start and pause/stop.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.AnimationUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.Direction;
import com.galvator.passenger.mvp.model.EtaCaptainLocation;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.model.GeoJson;
import com.galvator.passenger.mvp.model.LocationServer;
import com.galvator.passenger.mvp.model.Service;
import com.galvator.passenger.mvp.presenter.BookingPresenter;
import com.galvator.passenger.mvp.presenter.DirectionPresenter1;
import com.galvator.passenger.mvp.presenter.LocaitonFromServerPresenterImp;
import com.galvator.passenger.mvp.presenter.MyRideFragmentPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.NavigationActivity;
import com.galvator.passenger.mvp.view.Adapters.ServiceAdapter;
import com.galvator.passenger.mvp.view.Fragment.DriverOnTheRoadFragment;
import com.galvator.passenger.mvp.view.Fragment.ReportingFragment;
import com.galvator.passenger.mvp.view.Fragment.ServiceBottomFragment;
import com.galvator.passenger.network.socket.SocketSingelton;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookingDetailsActivity extends NavigationActivity implements
        DirectionPresenter1.Listener, LocaitonFromServerPresenterImp.LocaitonFromServerListener,
        ReportingFragment.OnFragmentInteractionListener,
        OnMapReadyCallback, BookingPresenter.Listener {
    /**
     * Booking id fetched on every resume; a value of 0 closes the screen instead of loading
     * anything.
     */
    public static int bookId;
    public static Service serviceDetails;
    public static String bookingcost;
    public static String bookingTime;
    public static List<String> datesDetails;
    /**
     * Booking shown on this screen. When it is null at creation, the views are built only after
     * the first booking reply, and each reply replaces it.
     */
    public static Booking book;
    /**
     * Route from the latest direction reply; getData adds the captain position to its points to
     * frame the zoom. Until a route reply sets it, a captain update fails inside getData's catch
     * and is dropped.
     */
    public static PolylineOptions lineOptions;
    private static Service service;
    private static boolean moreThan40minute;
    private static ServiceAdapter serviceAdapter;
    private Activity activity;
    private LatLng startpoint;
    private TextView startPointTextView, textSeatNumber;
    private LatLng endpoint;
    private TextView endPointTextView;
    private TextView seatNumberTextView;
    private DirectionPresenter1 directionPresenter1;
    private ImageView search;
    private TextView voucherText;
    private TextView round_trip;
    private View rejectedMessage;
    private BookingPresenter bookingPresenter;
    private Marker captainLocationMarker;
    private GoogleMap mMap;
    private Button confirmBTN;
    private Button addBTN, minBTN;
    private RadioRealButtonGroup radioRealButtonGroup;
    private RadioRealButton cashRealButton, walletRealButton;
    private EditText voucherTextView;
    private TextView timeTextView, costRangeTextView;
    private TextView date, time;
    private String startDescription = null, endDescription = null;
    private int locationServerStatus = 0;
    /**
     * Created once by the first initView and cancelled in onDestroy.
     */
    Timer searchStatusTimer;

    /**
     * Stores the adapter and service in statics so that initView and getData can rebind the single
     * service row.
     */
    public static void setServiceAdapter(ServiceAdapter adapter, Service selectedService, boolean isMoreThan40Minutes) {
        serviceAdapter = adapter;
        service = selectedService;
        moreThan40minute=isMoreThan40Minutes;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        PassengerApplication.updateResources(this, "ar");
        activity = this;
        UtilFunction.doExtends(mainLayout, this, R.layout.activity_booking_details);
        bookingPresenter = new BookingPresenter(this, this);
        // With no booking yet, no view is looked up here; initView runs later from
        // getBookingPresenterResponse.
        if (book != null)
            initView();
    }
    /**
     * Runs after creation and again after every booking reply, so each lookup and listener is
     * reassigned on each run. Only the timer is guarded against being created twice.
     */
    public void initView() {
        voucherText = findViewById(R.id.voucher_code);
        round_trip = findViewById(R.id.round_trip);
        progressBar = findViewById(R.id.progress);
        search = findViewById(R.id.search);
        TextView searching = findViewById(R.id.searching);
        // Refreshes the search status once a minute
        if(searchStatusTimer==null) {
            searchStatusTimer = new java.util.Timer();
            // Delay 0 and period 60000 ms, so the label is set at once and then refreshed every
            // minute from a timer thread. That is why the work is posted with runOnUiThread.
            searchStatusTimer.scheduleAtFixedRate(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                            try {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                                Date pickupDate;
                                // The pickup moment is the first entry of the dates list plus
                                // book.time, or else the full date string, both read as
                                // "yyyy-MM-dd HH:mm". A value that cannot be parsed throws and
                                // leaves the label unchanged until the next tick.
                                if(book.getDates()!=null) {
                                    pickupDate = format.parse(book.getDates().get(0) +" " +book.time);
                                }else{
                                    pickupDate = format.parse(book.getFulldate());
                                }

                                activity.runOnUiThread(()->{
                                    // When the pickup is not within the forty-minute window, the
                                    // label shows a time 35 minutes before pickup (a 10:00 pickup
                                    // shows 09:25) and the search icon is hidden. Otherwise the
                                    // animated search icon is shown.
                                    if (!ServiceBottomFragment.isLessThan40Minutes(book)) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.setTime(pickupDate);
                                        cal.add(Calendar.MINUTE, -35);

                                        searching.setText("سيتم التثبيت "+UtilFunction.getHumanTime(cal.getTime(),activity));
                                        progressBar.setVisibility(View.GONE);
                                        search.setVisibility(View.GONE);
                                    }else{
                                        progressBar.setVisibility(View.VISIBLE);
                                        search.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        Animation startRotateAnimation = AnimationUtils.loadAnimation(BookingDetailsActivity.this, R.anim.animate_scale);
                                        search.startAnimation(startRotateAnimation);
                                        searching.setText("جاري البحث عن كابتن متوفر لخدمة طلبك..");
                                    }
                                });


                            } catch (Exception e) {
                                e.printStackTrace();

                            }
                            });

                        }
                    },
                    0,
                    60000);
        }
        date = findViewById(R.id.date);
        time = findViewById(R.id.time);
        rejectedMessage = findViewById(R.id.rejected_message);
        startPointTextView = (TextView) findViewById(R.id.start_location);
        endPointTextView = (TextView) findViewById(R.id.end_location);
        // One presenter a point: each presenter cancels its own previous call.
        LocaitonFromServerPresenterImp startPresenter = new LocaitonFromServerPresenterImp(this, this);
        // responseCode200 tells the two replies apart only by the pair's first value: 0 fills the
        // start text and any other value fills the end text.
        startPresenter.setSource(true);
        startPresenter.sendToServer(book.getPickUpLocation().getLatLng());
        LocaitonFromServerPresenterImp endPresenter = new LocaitonFromServerPresenterImp(this, this);
        endPresenter.setStatus(1);
        endPresenter.sendToServer(book.getPullDownLocation().getLatLng());
        if (book.getVoucherId() != null) {
            voucherText.setText(getString(R.string.voucher_code) + " : " + book.getVoucherId());
        } else {
            voucherText.setVisibility(View.GONE);
        }
        if (book.getRoundTrip()){
            round_trip.setText(R.string.round_trip);
        }else{
            round_trip.setVisibility(View.GONE);
        }

       try {
           // The full date is split on a space into date and time. A value with no space sets the
           // date text to the whole string and then throws at index 1, so the time text stays as
           // it was.
           date.setText(book.getFulldate().split(" ")[0]);
           time.setText(book.getFulldate().split(" ")[1]);
       } catch (Exception e) {
           e.printStackTrace();
       }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Map readiness arrives in onMapReady, which runs setMarkers again now that mMap is set.
        mapFragment.getMapAsync(this);
        findViewById(R.id.cancel_booking).setOnClickListener(v->cancelBooking());
        findViewById(R.id.call_customer_care).setOnClickListener(v->UtilFunction.callCustomerCare(activity));
        // Binds the included service_item view through the adapter's own holder. The single
        // service from the booking is passed in with its ETA reset to 0, and the listener is empty
        // because nothing can be selected here.
        ServiceAdapter.MyViewHolder holder = new ServiceAdapter.MyViewHolder(findViewById(R.id.service_item));
        try {
            List<Service> aDataArray = new ArrayList<Service>();
            aDataArray.add(book.getService());
            book.getService().setEta(0.0);
            setServiceAdapter(new ServiceAdapter(this, new ArrayList<>(aDataArray), 0, 0, new ServiceAdapter.ServiceSelectedListener() {
                @Override
                public void onServiceSelected(Service selectedService, int discount) {

                }
            }),book.getService(), false);
            serviceAdapter.singleServiceBinding=true;
            serviceAdapter.bindView(holder, service, serviceAdapter.getSelectedItem());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first known captain position adds a marker; later ones move the existing marker with
        // an animation.
        if (book.getEtaCaptainLocation() != null) {
            if (captainLocationMarker == null)
                captainLocationMarker = addCaptainLocation(book.getEtaCaptainLocation().getLatLng());
            else
                UtilFunction.animateMarker(captainLocationMarker, book.getEtaCaptainLocation().getLatLng());

        }
        // Created after getMapAsync is requested. The map callback comes later on the main thread,
        // so the setMarkers call from onMapReady finds this presenter already set.
        directionPresenter1 = new DirectionPresenter1(this, this);
        setMarkers();
    }

    /**
     * Adds pickup, drop-off and optional stop markers, then sends the points in the order pickup,
     * drop-off, stop to the direction presenter. It also zooms to those points at once, before the
     * route reply redraws and rezooms. Returns early while the map is not ready.
     */
    private void setMarkers() {
        if (mMap == null)
            return;
        MarkerOptions srcMarker = new MarkerOptions().position(book.getPickUpLocation().getLatLng()).title(getResources().getString(R.string.source))
                .icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.start_trip_small));
        MarkerOptions destMarker = new MarkerOptions().position(book.getPullDownLocation().getLatLng()).title(getResources().getString(R.string.destination))
                .icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.end_trip_small));
        mMap.addMarker(srcMarker);
        mMap.addMarker(destMarker);
        if (book.getStop() != null) {
            MarkerOptions stopMarker = new MarkerOptions().position(book.getStop().getLocation().getLatLng()).title(getResources().getString(R.string.stop_point))
                    .icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.ic_waypointdot));
            mMap.addMarker(stopMarker);
        }
        ArrayList<LatLng> addresses = new ArrayList<>();
        addresses.add(book.getPickUpLocation().getLatLng());
        addresses.add(book.getPullDownLocation().getLatLng());
        if (book.getStop() != null) {
            addresses.add(book.getStop().getLocation().getLatLng());
        }
        directionPresenter1.sendToServer(addresses);
        try {
            UtilFunction.zoomRoute(mMap, addresses, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the cancel call answers, returns to the home screen with a short confirmation toast.
     */
    private void cancelBooking() {
        MyRideFragmentPresenterImp.cancelBooking(book, this, datum -> {
            close();
            UtilFunction.showToast(BookingDetailsActivity.this,"Done");
        });

    }
    /**
     * finishAffinity closes this screen and the screens under it in its task, so the started
     * HomeActivity is left alone.
     */
    private void close() {
        Intent mainIntent = new Intent(activity, HomeActivity.class);
        activity.startActivity(mainIntent);
        activity.finishAffinity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bookId != 0) {
            // Reloads the booking on each return to the screen, so a status change made while away
            // is handled by refreshState.
            bookingPresenter.sendToServer(bookId);
        } else {
            finish();
        }
        SocketSingelton.getInstance().connect();
        BookingDetailsActivity activity = this;
        // The socket handler runs off the main thread; getData parses there and posts all view and
        // map work to the UI thread.
        SocketSingelton.getInstance().on("update_suggested_captain",
                args -> activity.getData(args));

    }

    @Override
    protected void onDestroy() {
        // Stops the minute timer; without this it keeps posting label updates after the screen is
        // gone.
        if (searchStatusTimer != null) searchStatusTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the connect and the handler in onResume, so the socket is open only while this
        // screen is in front.
        SocketSingelton.getInstance().off("update_suggested_captain");
        SocketSingelton.disconnect();
    }

    /**
     * Overwrites book's time, dates and both locations with values from HomeActivity's static
     * fields and returns the same object, so book itself is changed too. Requires book and both
     * HomeActivity places to be set.
     */
    public Booking getData() {
        book.setTime(bookingTime);
        book.setDates(datesDetails);
        book.setPickUpLocation(new GeoJson(HomeActivity.startLatLng));
        book.setPullDownLocation(new GeoJson(HomeActivity.endLatLng));
        book.setPickUpLocationDetails(HomeActivity.srcPlace.getDescription());
        book.setPullDownLocationDetails(HomeActivity.desPlace.getDescription());

        return book;
    }

    /**
     * The cast fails for any object that is not the expected pair and is caught. The text combines
     * the server's place name with HomeActivity's stored descriptions, not the booking's own
     * details.
     */
    public void responseCode200(Object object) {
        try {

            Pair<Integer, LocationServer> pair = (Pair<Integer, LocationServer>) object;
            LocationServer locationServer = pair.second;
            if (pair.first == 0)
                startPointTextView.setText(locationServer.getName() + " : " + HomeActivity.srcPlace.getDescription());
            else
                endPointTextView.setText(locationServer.getName() + " : " + HomeActivity.desPlace.getDescription());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Set before the activity finishes, so HomeActivity can tell it was reached from this
        // screen.
        HomeActivity.fromDetails = true;
        super.onBackPressed();
    }

    @Override
    public void setLocationFromServer(Pair<Integer, LocationServer> object) {
        responseCode200(object);
    }

    @Override
    public void setErrorlocation() {
        UtilFunction.showToast(this, R.string.error_400);
    }




    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Markers and the route appear only when both the map and book exist; this call covers the
        // case where the map becomes ready after initView.
        mMap = googleMap;
        setMarkers();

    }

    @Override
    protected void onStart() {
        // Registration lasts from onStart to onStop, so status events reach this screen only while
        // it is visible. A sticky event posted while stopped is delivered at the next
        // registration.
        EventBus.getDefault().register(this);

        super.onStart();
    }

    @Override
    protected void onStop() {

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusMessage<String> event) {

        // Removing the sticky event keeps it from being delivered again on the next registration,
        // which would repeat the navigation.
        EventBus.getDefault().removeStickyEvent(event);
        Log.e("threadMode", event.getActivityName() + event.getData());
        // Only events addressed to "DriverLocationActivity" or "all" change the state; events with
        // other names are logged and ignored.
        if (event.getActivityName().equals("DriverLocationActivity") || event.getActivityName().equals("all")) {

            refreshState(event.getData());
        }
    }

    /**
     * Any status not listed, such as one still waiting for a captain, leaves the screen as it is.
     */
    private void refreshState(String state) {
        switch (state) {
            case "STARTED":
            case "APPROVED":
            case "PICKED_UP":
            case "ARRIVED":
                // Copies this booking's id into DriverOnTheRoadFragment's static booking before
                // the driver location screen is opened. finish does not stop the method, so the
                // new screen still starts.
                DriverOnTheRoadFragment.driverOnTheRoadBooking.setId(book.getId());

                finish();
                startActivity(new Intent(this,DriverLocationActivity.class));


                break;
            case "DONE":
            case "PAID":
                finish();
                break;
            case "REJECTED":
                // Shows a dialog whose button closes the screen. The rejected message is also
                // shown underneath, and the buttons and search area are hidden.
                View view = getLayoutInflater().inflate(R.layout.rejected_booking_dialog,null);
                View buttonSubmit = view.findViewById(R.id.buttonSubmit);
                AlertDialog dialog = UtilFunction.showDialog(view,this);
                buttonSubmit.setOnClickListener(v->{
                    dialog.dismiss();
                    finish();
                });
                findViewById(R.id.rejected_message).setVisibility(View.VISIBLE);
                findViewById(R.id.buttons).setVisibility(View.GONE);
                findViewById(R.id.search_layout).setVisibility(View.GONE);
                break;
        }
    }


    @Override
    public void getBookingPresenterResponse(Booking booking) {
        // Moves the estimated prices onto the service before the booking replaces book, so the
        // service row binds these prices.
        booking.getService().setPrice(booking.getEstimatedPrice());
        booking.getService().setPoolingPrice(booking.getEstimatedPoolingPrice());
        book = booking;
        // Views are built before the status is applied, so a REJECTED status hides views that
        // already exist, and a started or done status leaves the screen right after it is drawn.
        initView();
        refreshState(booking.getStatus());
    }

    private void getData(Object[] args) {

        try {
            Type type = new TypeToken<EtaCaptainLocation>() {
            }.getType();
            // Reads the first socket argument as JSON into EtaCaptainLocation. A parse failure or
            // a missing argument is caught here, before anything is posted.
            EtaCaptainLocation location = new Gson().fromJson(args[0].toString(), type);
            runOnUiThread(() -> {

                try {
                    if (captainLocationMarker == null)
                        captainLocationMarker = addCaptainLocation(location.getEtaCaptainLocation().getLatLng());
                    else
                        UtilFunction.animateMarker(captainLocationMarker, location.getEtaCaptainLocation().getLatLng());


                    // Update Top View

                    ServiceAdapter.MyViewHolder holder = new ServiceAdapter.MyViewHolder(findViewById(R.id.service_item));
                    // Writes the live ETA into the static service and clears its request-now flag,
                    // then rebinds the row so the new ETA shows.
                    service.setEta((double) location.getEta());
                    service.setRequestNowDisabled(false);
                    serviceAdapter.bindView(holder, service, serviceAdapter.getSelectedItem());
                    List<LatLng> lanlngArray = new ArrayList<LatLng>();

                    // Zooms to the route points plus the captain position so both stay in view.
                    // With no route points only the captain position is framed.
                    lanlngArray.addAll(lineOptions.getPoints());
                    lanlngArray.add(location.getEtaCaptainLocation().getLatLng());
                    UtilFunction.zoomRoute(mMap, lanlngArray, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires mMap to be set. The info window is opened as soon as the marker is added, so its
     * title shows without a tap.
     */
    private Marker addCaptainLocation(LatLng latLng) {
        BitmapDescriptor markerIcon = UtilFunction.bitmapDescriptorFromVector(this, R.drawable.ic_pin_driver);
        Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).icon(markerIcon));
        marker.setTitle("جاري استلام الطلب");
        marker.showInfoWindow();
        return marker;
    }

    @Override
    public void getDirectionPresenterResponse(Direction body) {
        ArrayList<LatLng> points = body.getPoints();


        // A fresh PolylineOptions is set on every reply. A route of 2 points or fewer leaves it
        // empty, so getData later frames only the captain.
        lineOptions = new PolylineOptions();

        if (points != null && points.size() > 2) {

// Drawing polyline in the Google Map for the active ride.

            lineOptions.addAll(points);
            // Zooms with 600 as the padding argument and then hands the same points to the route
            // animator, which draws the line.
            UtilFunction.zoomRoute(mMap, lineOptions.getPoints(), 600);
            AnimationUtil.MapAnimator.getInstance().animateRoute(mMap, points, this);

        }



    }


    /**
     * Reporting fragment interactions are ignored on this screen.
     */
    @Override
    public void onFragmentInteraction(boolean isBooked) {

    }
}
