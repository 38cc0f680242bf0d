/*
 * Lets the user move and rename a saved favorite place. The static selectedFavorite must be set
 * before launch, because onMapReady reads it to drop a marker and centre the camera. Tapping the
 * centre image, or the confirm pin that forwards its click, opens a dialog. Submitting that dialog
 * sends a new Favorite built from the camera centre through UpdateFavoritePresenter. The
 * presenter's callback returns RESULT_OK and closes the screen.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cunoraz.gifview.library.GifView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.Constants;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.presenter.UpdateFavoritePresenter;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;

public class EditFavoriteActivity extends BasicActivity implements OnMapReadyCallback, UpdateFavoritePresenter.Listener {
    private GoogleMap mMap;
    /**
     * Static input set by the caller; its id is kept on update while lat and lng are replaced by
     * the map centre.
     */
    public static Favorite selectedFavorite;
    public AlertDialog dialog;
    private View confirm_pin;
    public GifView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassengerApplication.updateResources(getApplicationContext(), "ar");

        setContentView(R.layout.activity_edit_favorite);
        initView();

    }

    private void initView() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The click handler on imageView is attached only in onMapReady, so taps before the map is
        // ready do nothing.
        mapFragment.getMapAsync(this);


        imageView = findViewById(R.id.center_image);
        confirm_pin = findViewById(R.id.confirm_pin);
        imageView.bringToFront();

        confirm_pin.setOnClickListener(view -> {
            // The confirm pin has no logic of its own and relays to imageView's listener.
            imageView.callOnClick();
        });

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLng camLoc = new LatLng(selectedFavorite.getLat(), selectedFavorite.getLng());
        mMap.addMarker(new MarkerOptions().position(new LatLng(selectedFavorite.getLat(), selectedFavorite.getLng())));

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(camLoc, Constants.ZOOM));

        EditFavoriteActivity activity = this;
        imageView.setOnClickListener(view -> {
            // A fresh dialog is built on each tap and kept in the field so updateFavoriteListener
            // can dismiss it.
            dialog = new AlertDialog.Builder(activity).create();
            View dailogView = getLayoutInflater().inflate(R.layout.favorite_title_dialog, null);

            final EditText titleEditText = (EditText) dailogView.findViewById(R.id.edt_comment);
            final EditText detailsEditText = (EditText) dailogView.findViewById(R.id.details);
            final TextView dialogTitle = (TextView) dailogView.findViewById(R.id.textView);
            dialogTitle.setText(getString(R.string.edit_favorite));
            titleEditText.setText(selectedFavorite.getTitle());
            detailsEditText.setText(selectedFavorite.getDetails());

            detailsEditText.setVisibility(View.VISIBLE);
            Button submitButton = (Button) dailogView.findViewById(R.id.buttonSubmit);
            Button cancelButton = (Button) dailogView.findViewById(R.id.buttonCancel);


            dialog.setCancelable(false);
            submitButton.setOnClickListener(v -> {
                dialog.setView(dailogView);
                dialog.show();
                // The new position is whatever point is under the map centre, not the marker,
                // which stays at the old place.
                LatLng center = mMap.getCameraPosition().target;
                UpdateFavoritePresenter presenter = new UpdateFavoritePresenter(activity, activity);
                Favorite favorite = new Favorite();
                favorite.setDetails(detailsEditText.getText().toString());
                favorite.setLat(center.latitude);
                favorite.setIcon("no_icon");
                favorite.setId(selectedFavorite.getId());
                favorite.setTitle(titleEditText.getText().toString());
                favorite.setLng(center.longitude);

                // Details are checked before the title, so when both are empty only the details
                // error is shown; the request is sent only when both are filled.
                if (titleEditText.getText().toString().isEmpty() || detailsEditText.getText().toString().isEmpty()) {
                    if (detailsEditText.getText().toString().isEmpty()) {
                        UtilFunction.showToast(activity, R.string.details_error);
                    } else {
                        UtilFunction.showToast(activity, R.string.favorite_title_error);
                    }
                } else {
                    presenter.sendToServer(favorite);
                }
            });
            cancelButton.setOnClickListener(v -> dialog.dismiss());
            dialog.setView(dailogView);
            dialog.show();
        });
    }

    @Override
    public void updateFavoriteListener(Object favorite) {
        // RESULT_OK lets a caller that started this screen for a result reload its list.
        setResult(RESULT_OK);
        finish();
        dialog.dismiss();
    }
}
