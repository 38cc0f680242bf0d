/*
 * Gson model of a route response that holds a nested coordinate list plus time and distance, with
 * getPoints flattening the coordinates into Maps LatLng values.
 */
package com.galvator.passenger.mvp.model;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Direction {

    @SerializedName("route")
    @Expose
    private List<List<Double>> route = null;

    @SerializedName("time")
    @Expose
    private Double time;

    @SerializedName("distance")
    @Expose
    private Double distance;

    public List<List<Double>> getRoute() {
        return route;
    }

    public void setRoute(List<List<Double>> route) {
        this.route = route;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Double getTime() {
        return time;
    }

    public void setTime(Double time) {
        this.time = time;
    }


    /**
     * Reads each inner route list as flat latitude, longitude pairs and keeps their order across
     * all inner lists, so [30.1, 31.2, 30.3, 31.4] yields (30.1, 31.2) then (30.3, 31.4). route
     * must be non-null, and each inner list needs an even length, or the j + 1 read goes out of
     * bounds.
     */
    public ArrayList<LatLng> getPoints() {
        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0; i < this.getRoute().size(); i++) {

            List<Double> coordinates = this.getRoute().get(i);
            for (int j = 0; j < coordinates.size(); j = j + 2) {
                double latitude = coordinates.get(j);
                double longtude = coordinates.get(j + 1);
                LatLng current_position
                        = new LatLng(latitude, longtude);
                Log.e("test", "1b1b1b");
                points.add(current_position);
            }

        }
        return points;

    }

}
