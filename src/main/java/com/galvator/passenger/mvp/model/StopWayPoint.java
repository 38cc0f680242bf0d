/*
 * Holds one waypoint's position, which Gson fills from the JSON "location" key as a GeoJson
 * object.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.SerializedName;

public class StopWayPoint {

    @SerializedName("location")
    private GeoJson location;


    public GeoJson getLocation() {
        return location;
    }

    public void setLocation(GeoJson location) {
        this.location = location;
    }
}
