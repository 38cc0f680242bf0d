/*
 * Gson model of a named place from the server: an id, a name, optional details text and a centroid
 * point. The two-argument constructor sets only the id and name, so details and centroid stay
 * null.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("details")
    @Expose
    private String details;

    @SerializedName("centroid")
    @Expose
    private GeoJson centroid;

    public Location() {
    }

    public Location(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public GeoJson getCentroid() {
        return centroid;
    }
}
