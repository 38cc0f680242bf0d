/*
 * Holds a place for the search list and the ride points in memory only, with its id, description,
 * coordinates and two flags. The five-argument constructor fills everything except details and
 * fromGalvator, which stay null and false until their setters run. The empty constructor leaves id
 * null and both coordinates at 0, and id cannot be changed afterwards since it has no setter.
 */
package com.galvator.passenger.mvp.model;

/**
 * A place shown in the search list and used as pickup, destination or stop. Not sent to the server.
 */
public class GalvatorPlace {

    private String id;
    private String description;
    private String details;
    private boolean favorite;
    private boolean fromGalvator;
    private double latitude;
    private double longitude;

    public GalvatorPlace() {
    }

    public GalvatorPlace(String id, String description, boolean favorite, double latitude, double longitude) {
        this.id = id;
        this.description = description;
        this.favorite = favorite;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * The list's second line: the place's details.
     */
    public String getSecondaryText() {
        // Returns the same value as getDetails, so it is null when setDetails was never called.
        return details;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isFromGalvator() {
        return fromGalvator;
    }

    public void setFromGalvator(boolean fromGalvator) {
        this.fromGalvator = fromGalvator;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
