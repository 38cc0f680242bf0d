/*
 * Gson model that pairs a captain id with a GeoJson location, an active flag and an integer eta.
 * Identity rests on captainId alone: equals and hashCode ignore location, eta and isActive, so two
 * readings for one captain compare equal and hash alike.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.SerializedName;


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
     * Gson calls this no-arg constructor too, then sets the fields present in the JSON. Missing
     * fields stay empty: no location and captainId 0.
     */
    public EtaCaptainLocation() {
    }

    /**
     * Builds an instance that carries only an id, which is enough to match an existing entry by
     * equals; for example, new EtaCaptainLocation(7) equals any reading with captainId 7.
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EtaCaptainLocation that = (EtaCaptainLocation) o;

        return captainId == that.captainId;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals; id 7 hashes to 7.
        return captainId;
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
