/*
 * Lets the user choose a stop point by panning the map under a fixed centre pin, or by picking a
 * search result that moves the camera. Each time the camera settles, the presenter looks up the
 * centre and setLocationFromServer writes the name into placeTextView. Every camera move clears
 * that text, so confirm only works once a name has arrived for the current centre. Confirm stores
 * the centre and the name in the static wayPointPlace, publishes that object to
 * ServiceBottomFragment and to the static listener, and finishes with RESULT_OK. HomeActivity's
 * static trip markers are drawn for context.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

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
import com.daldavik.chat.VoiceRecorder;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.AnimationUtil;
import com.galvator.passenger.Utils.util.Constants;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.LocationServer;
import com.galvator.passenger.mvp.model.GalvatorPlace;
import com.galvator.passenger.mvp.presenter.LocaitonFromServerPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.mvp.view.Fragment.AutoCompletePlacesFragment;
import com.galvator.passenger.mvp.view.Fragment.ServiceBottomFragment;

import java.util.List;

public class SetWaypointActivity extends BasicActivity  implements OnMapReadyCallback, LocaitonFromServerPresenterImp.LocaitonFromServerListener, AutoCompletePlacesFragment.OnFragmentInteractionListener {

    private GoogleMap mMap;
    private AutoCompletePlacesFragment placeSearchDialog;
    private Location myLocation;
    private Activity activity;
    private TextView placeTextView;
    private Button confirmButton;
    private LocaitonFromServerPresenterImp presenter;
    private ImageView imageView;
    /**
     * Static, set through setOnWayPointSelectedListener; without it (e.g. after a restore) confirm
     * only stores the waypoint.
     */
    private static ServiceBottomFragment.OnWayPointSelectedListener onWayPointSelectedListener;
    /**
     * A new instance each launch, so the one a confirm assigned to
     * ServiceBottomFragment.wayPointGalvatorPlace is not changed by a later launch.
     */
    public static GalvatorPlace wayPointPlace = new GalvatorPlace();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PassengerApplication.updateResources(this, "ar");
        // Kept as a field so the presenter can be built with the activity instance.
        activity = this;
        wayPointPlace = new GalvatorPlace();
        setContentView(R.layout.activity_set_waypoint);

        presenter = new LocaitonFromServerPresenterImp(activity, this);

        placeSearchDialog = new AutoCompletePlacesFragment();
        placeSearchDialog.setActivity(this);
        placeSearchDialog.setmListener(this);
        placeSearchDialog.hideSource = true;

        initView();
    }

    /**
     * One static field serves every instance, so each call replaces the listener for all later
     * confirms.
     */
    public static void setOnWayPointSelectedListener(ServiceBottomFragment.OnWayPointSelectedListener onWayPointSelectedListener) {
        SetWaypointActivity.onWayPointSelectedListener = onWayPointSelectedListener;
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
        confirmButton = findViewById(R.id.confirm_pin);
        findViewById(R.id.header);
        ((TextView)findViewById(R.id.location_title_label)).setText("حدد نقطة التوقف");
        findViewById(R.id.favorite_btn).setVisibility(View.GONE);
        // The presenter starts with setSource(true); every camera idle sets it to false before a
        // lookup.
        presenter.setSource(true);
        placeTextView = findViewById(R.id.place);
        placeTextView.setOnClickListener(view -> placeClick());
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        VoiceRecorder record = (VoiceRecorder) getSupportFragmentManager().findFragmentById(R.id.record_fragment);
        VoiceRecorder record2 = (VoiceRecorder) getSupportFragmentManager().findFragmentById(R.id.record_fragment2);
        // The layout's two VoiceRecorder fragments are hidden on this screen; the casts expect
        // both fragments to be present.
        record.setVisibility(View.GONE);
        record2.setVisibility(View.GONE);
        imageView = (ImageView) findViewById(R.id.center_image);
        confirmButton.setOnClickListener(view -> {
            if (!validate()) return;
            // The stored coordinates are the camera target at the moment of the tap, paired with
            // whatever name is showing.
            LatLng mapCenter = mMap.getCameraPosition().target;
            wayPointPlace.setLatitude(mapCenter.latitude);
            wayPointPlace.setLongitude(mapCenter.longitude);
            wayPointPlace.setDescription(placeTextView.getText().toString());
            // ServiceBottomFragment and the listener receive the same object.
            ServiceBottomFragment.wayPointGalvatorPlace = wayPointPlace;
            if (onWayPointSelectedListener != null) onWayPointSelectedListener.setSelectedWayPoint(wayPointPlace);
            setResult(RESULT_OK);
            finish();
        });
    }
    private void placeClick() {
        placeSearchDialog.setLabelText(getString(R.string.stop_point));
        if (!placeSearchDialog.isAdded()) {
            placeSearchDialog.show(getSupportFragmentManager(), "AutoCompletePlacesFragment TAG");
        }
    }
    /**
     * True only when the name text is non-empty; the text is cleared on every camera move, so a
     * tap during a pan, or before the lookup answers, does nothing.
     */
    private boolean validate() {
        return !placeTextView.getText().toString().isEmpty();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        try {
            // Either the fine or the coarse grant enables the my-location layer. Otherwise Dexter
            // asks for both and enables the layer only when all are granted. Any exception here is
            // printed, and map setup continues below.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            } else {
                Dexter.withActivity(this).withPermissions(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            mMap.setMyLocationEnabled(true);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    }
                }).check();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UtilFunction.initMapButton(this, mMap);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(Constants.DAMASCUSE, Constants.ZOOM));

        // Only the first location fix moves the camera to the user; later fixes just update
        // myLocation, so they do not undo the user's panning.
        mMap.setOnMyLocationChangeListener(location -> {
            if (myLocation == null){
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), Constants.ZOOM));
            }
            myLocation = location;
        });
        final View target = findViewById(R.id.bottom_layout);
        // When a move starts, the bottom panel slides down by its own height, the pin animates,
        // and the stale name is cleared.
        mMap.setOnCameraMoveStartedListener(i -> {
            target.animate().translationY(target.getHeight());
            AnimationUtil.startAnimationPin(imageView);
            placeTextView.setText("");
        });

        // When the camera settles, the panel and pin are restored and the new centre is sent for a
        // name lookup.
        mMap.setOnCameraIdleListener(() -> {
            LatLng mapCenter = mMap.getCameraPosition().target;
            target.animate().translationY(0);
            AnimationUtil.endAnimationPin(imageView);
            presenter.setSource(false);
            presenter.sendToServer(mapCenter);
        });

        // Both marker options come from HomeActivity's static fields and are shown so the stop can
        // be placed against the trip's ends.
        mMap.addMarker(HomeActivity.endMarkerOptions);
        mMap.addMarker(HomeActivity.startMarkerOptions);
    }

    @Override
    public void setLocationFromServer(Pair<Integer, LocationServer> response) {
        // Only response.second is used; its name fills the text, clears any error, and becomes the
        // waypoint description.
        placeTextView.setText(response.second.getName());
        placeTextView.setError(null);
        wayPointPlace.setDescription(response.second.getName());
    }

    @Override
    public void setErrorlocation() {

    }

    @Override
    public void changeMapBoundries(GalvatorPlace place) {
        // A search result only moves the camera; its name comes from the lookup that runs when the
        // camera settles.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatitude(),
                place.getLongitude()), Constants.ZOOM));
    }
}
