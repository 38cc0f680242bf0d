package com.galvator.passenger.mvp.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.Random;

public class EtaCaptainLocation {

    @SerializedName("eta_captain_location")
    private GeoJson etaCaptainLocation;

    @SerializedName("captain_id")
    private int captainId;

    @SerializedName("is_active")
    private boolean isActive;

    @SerializedName("eta")
    private int eta;


    /**
     * Gson calls this no-arg constructor too, then overwrites fields present in the JSON. Missing
     * fields keep the random values: latitude in [33.50, 33.52), longitude in [36.25, 36.29), and
     * a random captainId.
     */
    public EtaCaptainLocation() {
        Random r = new Random();

        double randomValueA = 36.25 + 0.03999999999999915 * r.nextDouble();

        double randomValueB = 33.50 + 0.020000000000003126 * r.nextDouble();

        this.captainId = r.nextInt();

        this.etaCaptainLocation = new GeoJson(new LatLng(randomValueB, randomValueA));
    }

    /**
     * Leaves etaCaptainLocation null.
     */
    public EtaCaptainLocation(int captainId) {
        this.captainId = captainId;

    }

    public GeoJson getEtaCaptainLocation() {
        return etaCaptainLocation;
    }

    public int getCaptainId() {
        return captainId;
    }

    public void setCaptainId(int captainId) {
        this.captainId = captainId;
    }

    public void setEtaCaptainLocation(GeoJson etaCaptainLocation) {
        this.etaCaptainLocation = etaCaptainLocation;
    }

    /**
     * Two entries are equal when their captainId matches; location, eta and isActive are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EtaCaptainLocation that = (EtaCaptainLocation) o;

        return captainId == that.captainId;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getEta() {
        return eta;
    }

    public void setEta(int eta) {
        this.eta = eta;
    }
}
