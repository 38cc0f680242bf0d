// Stand-in for the Google Maps SDK: what a new line looks like.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng... p) { for (LatLng x : p) points.add(x); return this; }
    public PolylineOptions addAll(Iterable<LatLng> p) { for (LatLng x : p) points.add(x); return this; }
    public PolylineOptions width(float w) { return this; }
    public PolylineOptions color(int c) { return this; }
    public List<LatLng> getPoints() { return points; }
}
