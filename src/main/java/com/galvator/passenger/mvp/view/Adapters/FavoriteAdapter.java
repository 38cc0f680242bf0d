/*
 * Shows a user's saved favorite places in a RecyclerView, one row per favorite with its title,
 * details, a delete button, an edit button and, when the layout has one, a small map. The list
 * starts empty and is swapped by setList. setList only replaces the reference, so the caller must
 * refresh the adapter afterwards. Delete asks for confirmation, then passes the favorite to a
 * DeleteFavoritePresenter built with the adapter's listener. Edit stores the favorite in a static
 * field of EditFavoriteActivity before starting it, so that activity can read the favorite when it
 * opens. Each row's map loads asynchronously and gets a marker at the favorite's coordinates.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.Constants;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.presenter.DeleteFavoritePresenter;
import com.galvator.passenger.mvp.view.Activities.EditFavoriteActivity;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.MyViewHolder> {

    /**
     * Holds the rows to show. It starts as an empty list, so getItemCount is 0 until setList is
     * called.
     */
    private List<Favorite> list;
    private  Activity activity;
    /**
     * Receives the presenter's delete results and the edit-click callback. The same listener is
     * handed to every presenter created on delete.
     */
    private DeleteFavoritePresenter.Listener mListener;

    public FavoriteAdapter(Activity activity, DeleteFavoritePresenter.Listener mListener) {
        list = new ArrayList<>();
        this.activity = activity;
        this.mListener = mListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_favorite_item, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {

        // Any exception while binding is printed and skipped. The row then keeps whatever it
        // showed when last bound.
        try {
            Favorite favorite = list.get(i);
            viewHolder.name.setText(favorite.getTitle());
            viewHolder.address.setText(favorite.getDetails());

            viewHolder.delete.setOnClickListener(v -> {

                // A new presenter is built on each click, using the adapter's activity and
                // listener.
                DeleteFavoritePresenter presenter =
                        new DeleteFavoritePresenter(activity, mListener);

                new AlertDialog.Builder(activity)
                        .setMessage(activity.getString(R.string.delete_favorite))

                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing is sent unless the user confirms. The negative button
                                // has no handler and just closes the dialog.
                                presenter.sendToServer(favorite);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            });

            viewHolder.edit.setOnClickListener(v -> {

                // The favorite goes through a static field rather than the Intent. It must be set
                // before startActivityForResult so the new activity finds it.
                EditFavoriteActivity.selectedFavorite = favorite;
                mListener.deleteFavoriteListener(favorite);

                // Request code 24 is how the activity's result handler tells this edit result
                // apart.
                activity.startActivityForResult(new Intent(activity, EditFavoriteActivity.class), 24);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setList(List<Favorite> list) {
        this.list = list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
            implements OnMapReadyCallback {
        TextView name;
        TextView address;
        Button delete;
        Button edit;
        GoogleMap map;
        MapView mMap;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            address = view.findViewById(R.id.address);
            delete = view.findViewById(R.id.delete);
            edit = view.findViewById(R.id.edit);

            // The map view is optional in the row layout. When it is absent, map stays null and
            // setMapLocation returns early.
            mMap = view.findViewById(R.id.map);

            if (mMap != null) {
                // Initialise the MapView
                mMap.onCreate(null);
                // Set the map ready callback to receive the GoogleMap object
                mMap.getMapAsync(this);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Runs only once getMapAsync has delivered the map, which happens after the
            // constructor has returned.
            MapsInitializer.initialize(activity);
            map = googleMap;
            setMapLocation();
        }

        private void setMapLocation() {
            if (map == null) return;
            // The favorite is found from the holder's adapter position at the moment the map
            // becomes ready, not from the favorite bound in onBindViewHolder.
            Favorite data = list.get(getAdapterPosition());
            LatLng favoriteLatLng = new LatLng(data.getLat(), data.getLng());


            map.addMarker(new MarkerOptions().position(favoriteLatLng));
            // The camera centres on the marker at the zoom level given by Constants.ZOOM.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(favoriteLatLng, Constants.ZOOM.floatValue()));
        }

    }
}
