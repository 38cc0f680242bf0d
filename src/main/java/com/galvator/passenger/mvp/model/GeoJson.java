/*
 * Gson model of a GeoJSON point that turns a Maps LatLng into a two-entry coordinates list and
 * back. The constructor writes the longitude first, and getLatLng reads the list in that same
 * order.
 */
package com.galvator.passenger.mvp.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A GeoJSON point; coordinates are in [lng, lat] order.
 */
public class GeoJson {

    @SerializedName("type")
    @Expose
    private String type = "Point";

    @SerializedName("coordinates")
    @Expose
    private List<Double> coordinates;

    public GeoJson() {
    }

    public GeoJson(LatLng latLng) {
        coordinates = new ArrayList<>();
        coordinates.add(latLng.longitude);
        coordinates.add(latLng.latitude);
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    public LatLng getLatLng() {
        // Index 1 becomes the latitude and index 0 the longitude, so the list needs at least two
        // entries.
        return new LatLng(coordinates.get(1), coordinates.get(0));
    }
}
