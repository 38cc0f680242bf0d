// Stand-in for the Google Maps SDK: what a new marker looks like.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions title(String t) { title = t; return this; }
    public MarkerOptions icon(BitmapDescriptor i) { return this; }
    public LatLng getPosition() { return position; }
}
