/*
 * Runs the two-step ride booking map. onCreate wires the views, both voice recorders, the
 * presenters and the notification receiver. Camera moves then drive the server lookup of the name
 * under the centre pin. A confirmed pin or a search result goes through setPlace, which stores the
 * point in static fields and either moves on to the destination step or calls
 * finishFromGetLocations. That method draws the markers, requests the route and opens
 * ServiceBottomFragment. isSource and UserUtil.rideStatus track the step, and back presses,
 * onResume and backTofirstStep return to the pickup step through closeServices and showStep.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.daldavik.chat.VoiceRecorder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.AnimationUtil;
import com.galvator.passenger.Utils.util.Constants;
import com.galvator.passenger.Utils.util.RequestRideStatus;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.Direction;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.model.GalvatorPlace;
import com.galvator.passenger.mvp.model.GeoJson;
import com.galvator.passenger.mvp.model.LocationServer;
import com.galvator.passenger.mvp.model.NotificationItem;
import com.galvator.passenger.mvp.model.Service;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.presenter.DirectionPresenter1;
import com.galvator.passenger.mvp.presenter.FavoritePresenter;
import com.galvator.passenger.mvp.presenter.GetUserDataPresenterImp;
import com.galvator.passenger.mvp.presenter.LocaitonFromServerPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.NavigationActivity;
import com.galvator.passenger.mvp.view.Fragment.AutoCompletePlacesFragment;
import com.galvator.passenger.mvp.view.Fragment.DateFragment;
import com.galvator.passenger.mvp.view.Fragment.RatingFragment;
import com.galvator.passenger.mvp.view.Fragment.ServiceBottomFragment;
import com.galvator.passenger.receivers.NotificationReceiver;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The booking map. The user picks the pickup, then the destination (by the centre pin or by
 * search); with both set the route is drawn and ServiceBottomFragment opens in bottom_layout.
 */
public class HomeActivity extends NavigationActivity implements OnMapReadyCallback,
        AutoCompletePlacesFragment.OnFragmentInteractionListener, LocaitonFromServerPresenterImp.LocaitonFromServerListener,
        DirectionPresenter1.Listener, FavoritePresenter.Listner, GetUserDataPresenterImp.Listner,
        DateFragment.OnFragmentInteractionListener, RatingFragment.OnFragmentInteractionListener,
        VoiceRecorder.VoiceRecorderListener {
    /**
     * Static, so the chosen points and places outlive this instance. Each setPlace call overwrites
     * them, and nothing here clears them.
     */
    public static LatLng startLatLng, endLatLng;
    public static GalvatorPlace srcPlace, desPlace;
    /**
     * Descriptions of the chosen pickup and destination. starePlaceName fills the search dialog's
     * source line during the destination step.
     */
    public static String starePlaceName, endPlaceName;
    /**
     * Minutes until the captain arrives for a request-now booking, from the selected service; -1
     * when unknown.
     */
    public static int etaTime = -1;
    /**
     * When true at onResume, the services step is closed once, the pickup step returns, and the
     * flag is reset.
     */
    public static boolean fromDetails;
    /**
     * Marker templates that are reused each time the map is cleared and redrawn.
     * stopPointMarkerOptions is null while no stop is chosen.
     */
    public static MarkerOptions startMarkerOptions, endMarkerOptions, stopPointMarkerOptions;
    /**
     * Decides which point setPlace fills and which status the name lookup is sent with.
     */
    public boolean isSource = true;
    public ViewGroup bottom_layout;
    public View bottomServicesSavedView;
    public TextView etaTextView;
    public PolylineOptions lineOptions;
    /**
     * The drawn stop marker. A later map clear removes it from the map but leaves this reference
     * in place.
     */
    public Marker stopPointMarker;
    /**
     * Receives a picked contact number in onActivityResult. Nothing is delivered while it is null.
     */
    public ServiceBottomFragment.SetContactListener setContactListener;
    public VoiceRecorder voiceRecorder;
    /**
     * Path of the finished pickup recording, or null after it is deleted.
     */
    public String voicePathPickupDetails;
    private VoiceRecorder voiceRecorder2;
    private GoogleMap mMap;
    /**
     * Nulled each time the map is cleared, so setCaptainLocation never removes a marker that is
     * already gone.
     */
    private Marker captainMarker;
    private TextView titleTextView, placeTextView;
    private ImageView pin;
    private View stepsView;
    private ServiceBottomFragment serviceFragment;
    private AutoCompletePlacesFragment placeSearchDialog;
    private LocaitonFromServerPresenterImp locationPresenter;
    private DirectionPresenter1 directionPresenter;
    // Gets this activity as its context; handled events are cancelled so the sender's final
    // receiver does not act on them again.
    private final NotificationReceiver notificationReceiver = new NotificationReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(HomeActivity.this, intent);
            if (isOrderedBroadcast()) setResultCode(RESULT_CANCELED);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the home layout into mainLayout. Every findViewById and findFragmentById call
        // below depends on this running first.
        UtilFunction.doExtends(mainLayout, this, R.layout.activity_home);
        bottom_layout = findViewById(R.id.bottom_layout);
        stepsView = findViewById(R.id.steps_layout);
        etaTextView = findViewById(R.id.eta_text);
        titleTextView = findViewById(R.id.location_title_label);
        placeTextView = findViewById(R.id.place);
        pin = findViewById(R.id.center_image);
        voiceRecorder = (VoiceRecorder) getSupportFragmentManager().findFragmentById(R.id.record_fragment);
        voiceRecorder2 = (VoiceRecorder) getSupportFragmentManager().findFragmentById(R.id.record_fragment2);
        voiceRecorder.setHint(getString(R.string.home_pickup_details));
        voiceRecorder.setHideSendButton(true);
        // Only the pickup recorder reports to this activity, through onFinishRecording and
        // onDeleteRecord.
        voiceRecorder.setSendMessageListener(this);
        voiceRecorder2.setHint(getString(R.string.home_destination_details));
        voiceRecorder2.setHideSendButton(true);
        // Both recorders write the same file, and only the pickup recording is sent.
        voiceRecorder2.setHideRecordButton(true);
        // Both presenters answer through this activity's listener methods further down.
        locationPresenter = new LocaitonFromServerPresenterImp(this, this);
        directionPresenter = new DirectionPresenter1(this, this);
        // A single search dialog is reused; placeClick sets it up for the current step before each
        // show.
        placeSearchDialog = new AutoCompletePlacesFragment();
        placeSearchDialog.setActivity(this);
        placeSearchDialog.setmListener(this);
        placeTextView.setOnClickListener(v -> placeClick());
        findViewById(R.id.confirm_pin).setOnClickListener(v -> confirmPin());
        findViewById(R.id.favorite_btn).setOnClickListener(v -> addFavorite());
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // Runs before the map exists, so only the texts, recorders and pin change; the map part is
        // skipped.
        showStep(true);
        // Registered here and unregistered in onDestroy, so it listens for the activity's whole
        // life, not only while it is visible.
        registerReceiver(notificationReceiver, new IntentFilter("notification_receiver"));
        // Refreshes the stored user; the answer arrives in getUserDataPresenterResponse.
        new GetUserDataPresenterImp(this, this).sendToServer(null);
        UtilFunction.CheckFCMToken(this);
        // A "PAID" notification opened the app: the ride is rated here.
        if (SplashActivity.fromNotification) {
            // Reset before showing, so the rating dialog opens only once for that notification.
            SplashActivity.fromNotification = false;
            RatingFragment ratingFragment = new RatingFragment();
            ratingFragment.setBooking(SplashActivity.bookingFromNotification);
            ratingFragment.show(getSupportFragmentManager(), "ratingFragment");
        }
        // A launch without notification extras also passes through here, with code, action,
        // booking_id and body all null.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * A tapped notification: a suggestion opens its dialog and a booking action opens My Rides.
     * booking_id comes as text.
     */
    private void handleIntent(Intent intent) {
        String code = intent.getStringExtra("code"), action = intent.getStringExtra("action");
        NotificationItem item = new NotificationItem();
        NotificationItem.Data data = new NotificationItem.Data();
        data.setCode(code);
        // A SUGGESTION code becomes the action itself. For example, code SUGGESTION with action
        // UPCOMING_BOOKINGS gives the action SUGGESTION, while any other code keeps the intent's
        // action.
        data.setAction("SUGGESTION".equals(code) ? code : action);
        try {
            // A missing or non-numeric booking_id leaves the id at 0, because parseInt throws
            // NumberFormatException for null as well as for text such as abc.
            data.setBooking_id(Integer.parseInt(intent.getStringExtra("booking_id")));
        } catch (NumberFormatException ignored) {
        }
        item.setData(data);
        item.setBody(intent.getStringExtra("body"));
        UtilFunction.processIntent(this, item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fromDetails) {
            fromDetails = false;
            closeServices();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Starts at a fixed centre and zoom from Constants before any place is chosen.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DAMASCUSE, Constants.ZOOM));
        // The place under the pin is named by the server when the camera settles.
        mMap.setOnCameraMoveStartedListener(i -> {
            AnimationUtil.startAnimationPin(pin);
            // Clearing the text also blocks confirmPin until a new name arrives.
            placeTextView.setText("");
        });
        mMap.setOnCameraIdleListener(() -> {
            AnimationUtil.endAnimationPin(pin);
            locationPresenter.setSource(isSource);
            locationPresenter.setStatus(isSource ? 0 : 1);
            // Each stop of the camera sends one request for the point under the pin, and the
            // answer lands in setLocationFromServer.
            locationPresenter.sendToServer(mMap.getCameraPosition().target);
        });
    }

    /**
     * true: choosing the pickup; false: choosing the destination, with the pickup marker shown.
     */
    private void showStep(boolean source) {
        isSource = source;
        // The shared ride status in UserUtil is kept in step with isSource.
        UserUtil.rideStatus = source ? RequestRideStatus.GET_START_LOCATION : RequestRideStatus.GET_END_LOCATION;
        titleTextView.setText(source ? R.string.home_pickup_title : R.string.home_destination_title);
        voiceRecorder.setVisibility(source ? View.VISIBLE : View.GONE);
        voiceRecorder2.setVisibility(source ? View.GONE : View.VISIBLE);
        stepsView.setVisibility(View.VISIBLE);
        pin.setVisibility(View.VISIBLE);
        pin.setImageResource(source ? R.mipmap.green_pin : R.mipmap.rid_pin);
        // mMap is null before onMapReady, as in the first call from onCreate.
        if (mMap != null) {
            // Clearing removes every marker and the route line. That is why captainMarker is
            // dropped and the pickup marker is drawn again for the destination step.
            mMap.clear();
            captainMarker = null;
            // setPlace sets startMarkerOptions before any switch to the destination step.
            if (!source) mMap.addMarker(startMarkerOptions);
        }
    }

    private void placeClick() {
        placeSearchDialog.setLabelText(getString(isSource ? R.string.source : R.string.destination));
        // The dialog hides its source field while the pickup is being chosen, and shows the chosen
        // pickup name otherwise.
        placeSearchDialog.hideSource = isSource;
        if (!isSource) placeSearchDialog.setSourceText(starePlaceName);
        // Showing a dialog fragment that is already added would throw, so a second tap does
        // nothing.
        if (!placeSearchDialog.isAdded())
            placeSearchDialog.show(getSupportFragmentManager(), "AutoCompletePlacesFragment");
    }

    private void confirmPin() {
        // Blocked until the place under the pin has a name.
        if (placeTextView.getText().toString().isEmpty()) return;
        // mMap is set by now, because a non-empty name only comes from the camera listener
        // installed in onMapReady.
        LatLng center = mMap.getCameraPosition().target;
        setPlace(new GalvatorPlace(null, placeTextView.getText().toString(), false, center.latitude, center.longitude));
    }

    @Override
    public void changeMapBoundries(GalvatorPlace galvatorPlace) {
        // A search result from AutoCompletePlacesFragment takes the same path as a confirmed pin.
        setPlace(galvatorPlace);
    }

    /**
     * The place becomes the pickup (then the destination is asked for) or the destination (then the
     * services step opens).
     */
    private void setPlace(GalvatorPlace place) {
        LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
        if (isSource) {
            srcPlace = place;
            startLatLng = latLng;
            starePlaceName = place.getDescription();
            startMarkerOptions = new MarkerOptions().position(latLng).title(getString(R.string.source))
                    .icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.start_trip_small));
            // showStep(false) runs straight after, so when this animation settles, isSource is
            // already false and the name lookup belongs to the destination step.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constants.ZOOM));
            showStep(false);
        } else {
            desPlace = place;
            endLatLng = latLng;
            endPlaceName = place.getDescription();
            endMarkerOptions = new MarkerOptions().position(latLng).title(getString(R.string.destination))
                    .icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.end_trip_small));
            // A new destination redraws the route without the stop. A fresh services step is set
            // up only if none is showing.
            finishFromGetLocations(false);
        }
    }

    /**
     * Draws the markers and asks for the route (pickup, destination, then the stop when withStop),
     * and opens the services step unless it is already shown.
     */
    public void finishFromGetLocations(boolean withStop) {
        // A services step that is already showing is kept, so a stop or a changed point only
        // redraws the route.
        if (serviceFragment == null || !serviceFragment.isAdded()) {
            // A new services step starts without a stop, or the last one's dates and time.
            ServiceBottomFragment.wayPointGalvatorPlace = null;
            stopPointMarkerOptions = null;
            BookingDetailsActivity.datesDetails = null;
            ServiceBottomFragment.time = null;
            serviceFragment = ServiceBottomFragment.newInstance(this);
            serviceFragment.show(getSupportFragmentManager());
        }
        // A mutable copy is needed because the stop may be appended; the list from Arrays.asList
        // alone has a fixed size.
        ArrayList<LatLng> points = new ArrayList<>(Arrays.asList(startLatLng, endLatLng));
        mMap.clear();
        captainMarker = null;
        mMap.addMarker(startMarkerOptions);
        mMap.addMarker(endMarkerOptions);
        // The stop is drawn only when withStop is set and stopPointMarkerOptions is still present.
        if (withStop && stopPointMarkerOptions != null) {
            stopPointMarker = mMap.addMarker(stopPointMarkerOptions);
            points.add(stopPointMarkerOptions.getPosition());
        }
        // The centre pin stays hidden once both points are fixed, until showStep shows it again.
        pin.setVisibility(View.GONE);
        directionPresenter.sendToServer(points);
        // The zoom uses the points at once, without waiting for the route answer.
        UtilFunction.zoomRoute(mMap, points, 100);
    }

    public void setStopPointMarker(LatLng latLng) {
        // Replaces any earlier stop, then redraws the route with it.
        stopPointMarkerOptions = new MarkerOptions().position(latLng).title(getString(R.string.stop_point))
                .icon(UtilFunction.bitmapDescriptorFromVector(getApplicationContext(), R.drawable.ic_waypointdot));
        finishFromGetLocations(true);
    }

    @Override
    public void getDirectionPresenterResponse(Direction direction) {
        lineOptions = new PolylineOptions().addAll(direction.getPoints());
        AnimationUtil.MapAnimator.getInstance().animateRoute(mMap, lineOptions.getPoints(), this);
    }

    /**
     * Shows the nearest captain of the selected service (null removes it) and takes that service's
     * ETA as etaTime.
     */
    public void setCaptainLocation(GeoJson location) {
        Service service = BookingDetailsActivity.serviceDetails;
        // A missing service or missing ETA gives -1. Otherwise intValue drops any fraction, so 7.8
        // becomes 7.
        etaTime = service == null || service.getEta() == null ? -1 : service.getEta().intValue();
        // The previous captain marker is removed first, so at most one is shown.
        if (captainMarker != null) captainMarker.remove();
        // No marker is added when the location is null or the map is not ready yet.
        captainMarker = location == null || mMap == null ? null : mMap.addMarker(new MarkerOptions().position(location.getLatLng())
                .icon(UtilFunction.bitmapDescriptorFromVector(this, R.drawable.ic_pin_driver)));
    }

    /**
     * Hides the location steps before ServiceBottomFragment takes bottom_layout.
     */
    public void dismissBottom_layout() {
        stepsView.setVisibility(View.GONE);
    }

    /**
     * After a booking: the services step closes and the pickup is chosen again. A request-now
     * booking (sent from the list, step 1) opens its details here; a later one does so from the
     * fragment's dialog.
     */
    public void backTofirstStep() {
        // Read before closeServices dismisses the fragment, since the step is still needed after
        // it is gone.
        boolean now = serviceFragment != null && serviceFragment.getStep() == 1;
        closeServices();
        if (now) startActivity(new Intent(this, BookingDetailsActivity.class));
    }

    private void closeServices() {
        if (serviceFragment != null) serviceFragment.dismiss();
        // Going back to the pickup step also clears the map through showStep.
        showStep(true);
    }

    public String getDestinationDetails() {
        // The destination details are only the text typed into the second recorder, whose record
        // button is hidden.
        return voiceRecorder2.getEditText().getText().toString();
    }

    /**
     * Services step: the date/time step goes back to the list, the list closes to the destination
     * step; the destination step goes back to the pickup. ServiceBottomFragment.back() on its
     * list comes here, so back() is not called again for it.
     */
    @Override
    public void onBackPressed() {
        boolean services = serviceFragment != null && serviceFragment.isAdded();
        // An open drawer is closed first. In the pickup step with no services step showing, back
        // behaves as usual.
        if (mainLayout.isDrawerOpen(GravityCompat.START) || (isSource && !services)) {
            super.onBackPressed();
        } else if (services && serviceFragment.getStep() == 2) {
            serviceFragment.back();
        } else {
            if (services) serviceFragment.dismiss();
            // With the services list showing, showStep(false) goes back to the destination step;
            // from the destination step, showStep(true) goes back to the pickup.
            showStep(!services);
        }
    }

    private void addFavorite() {
        View view = getLayoutInflater().inflate(R.layout.favorite_title_dialog, null);
        EditText title = view.findViewById(R.id.edt_comment), details = view.findViewById(R.id.details);
        ((TextView) view.findViewById(R.id.textView)).setText(R.string.home_add_favorite);
        // The details start as the name under the pin and can be edited.
        details.setText(placeTextView.getText());
        AlertDialog dialog = UtilFunction.showDialog(view, this);
        view.findViewById(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.buttonSubmit).setOnClickListener(v -> {
            // Both fields are required. When both are empty, the details error is the one shown.
            if (title.getText().toString().isEmpty() || details.getText().toString().isEmpty()) {
                UtilFunction.showToast(this, details.getText().toString().isEmpty() ? R.string.details_error : R.string.favorite_title_error);
                return;
            }
            // The favourite is the place under the pin.
            LatLng center = mMap.getCameraPosition().target;
            Favorite favorite = new Favorite();
            favorite.setTitle(title.getText().toString());
            favorite.setDetails(details.getText().toString());
            favorite.setLat(center.latitude);
            favorite.setLng(center.longitude);
            favorite.setIcon("no_icon");
            // The dialog closes at once; success is shown later by favoritePresenterResponse.
            new FavoritePresenter(this, this).sendToServer(favorite);
            dialog.dismiss();
        });
    }

    @Override
    public void favoritePresenterResponse() {
        UtilFunction.showToast(this, R.string.home_favorite_added);
    }

    @Override
    public void setLocationFromServer(Pair<Integer, LocationServer> pair) {
        // Every answer, for pickup or destination, fills the same text view; the Integer in the
        // pair is not read.
        placeTextView.setText(pair.second.getName());
    }

    @Override
    public void setErrorlocation() {
    }

    @Override
    public void getUserDataPresenterResponse(User user) {
        // The token is kept, as the server's user does not carry it.
        String token = UserUtil.getUserInstance().getAccessToken();
        UserUtil.setUser(user);
        UserUtil.getUserInstance().setAccessToken(token);
    }

    /**
     * DateFragment is shown on this activity for ServiceBottomFragment, which gets its answer.
     */
    @Override
    public void onFragmentInteraction(boolean isRepeat) {
        if (serviceFragment != null) serviceFragment.onFragmentInteraction(isRepeat);
    }

    @Override
    public void interactionListener(Booking booking, int status) {
    }

    /**
     * The contact picker is started on this activity by ServiceBottomFragment; the number goes back
     * to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, missing data or a null listener ends here with no callback.
        if (resultCode != RESULT_OK || data == null || data.getData() == null || setContactListener == null) return;
        // Only the number column is requested, so column 0 holds the number; try-with-resources
        // closes the cursor.
        try (Cursor cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            // Only the first row is read, and the requestCode goes back to the listener together
            // with the number.
            if (cursor != null && cursor.moveToFirst())
                setContactListener.setContact(cursor.getString(0), requestCode);
        }
    }

    @Override
    public void onFinishRecording(String fileName) {
        voicePathPickupDetails = fileName;
    }

    @Override
    public void onDeleteRecord(String fileName) {
        voicePathPickupDetails = null;
    }

    @Override
    public void onMessageSent(String message) {
    }
}
