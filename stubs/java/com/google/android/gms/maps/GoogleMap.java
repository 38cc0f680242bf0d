// Stand-in for the Google Maps SDK (renders nothing under Robolectric): keeps markers, lines and
// the camera in memory. Each camera move by code is followed, on the main looper, by the
// move-started and idle listeners, as the real map does.
package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public interface OnCameraIdleListener { void onCameraIdle(); }
    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;
        void onCameraMoveStarted(int reason);
    }
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private final UiSettings ui = new UiSettings();
    private OnCameraIdleListener idle;
    private OnCameraMoveStartedListener moveStarted;

    GoogleMap() { }

    public Marker addMarker(MarkerOptions o) {
        Marker m = new Marker(o, markers);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions o) {
        Polyline p = new Polyline(o, polylines);
        polylines.add(p);
        return p;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate u) {
        camera = new CameraPosition(u.target, Float.isNaN(u.zoom) ? camera.zoom : u.zoom);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (moveStarted != null) moveStarted.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            if (idle != null) idle.onCameraIdle();
        });
    }

    public void animateCamera(CameraUpdate u) { moveCamera(u); }

    public void setOnCameraIdleListener(OnCameraIdleListener l) { idle = l; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener l) { moveStarted = l; }
    public void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { }
    public void setMyLocationEnabled(boolean enabled) { }
    public UiSettings getUiSettings() { return ui; }
    public void setPadding(int left, int top, int right, int bottom) { }

    /** Stand-in only: the markers on the map, for tests. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    /** Stand-in only: the lines on the map, for tests. */
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
}
