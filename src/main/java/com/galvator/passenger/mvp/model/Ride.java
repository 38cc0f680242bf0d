/*
 * Gson model of a ride's charges, counters, tickets, route and stops, keyed by the snake_case
 * names in @SerializedName. Primitive fields read 0 when their key is absent, while the voucher,
 * extraCharge, the cost strings and the lists stay null. Two nested static types hold stop entries
 * and route points. LatLangRide can be built from raw doubles, from the Vision API LatLng imported
 * here, or from the Maps LatLng named in full.
 */
package com.galvator.passenger.mvp.model;

import com.google.api.services.vision.v1.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ride {
    /**
     * The cost fields are kept as the strings the server sends and are not parsed in this class.
     */
    @SerializedName("distance_cost")
    private String distanceCost;
    @SerializedName("time_cost")
    private String time_cost;

    @SerializedName("waiting_cost")
    private String waiting_cost;

    @SerializedName("discount")
    private String discount;


    @SerializedName("base_fare")
    private double baseFare;

    @SerializedName("remain_in_wallet")
    private int remainInWallet;

    @SerializedName("voucher")
    private String voucher;

    /**
     * Boxed, so an absent or null "extra_charges" stays null and a caller can tell it apart from
     * 0.
     */
    @SerializedName("extra_charges")
    private Integer extraCharge;

    /**
     * This field has no accessors; getTicketsCount derives its value from tickets instead of
     * reading it.
     */
    private int ticketsCount;
    @SerializedName("tickets")
    private List<UploadReport> tickets;
    @SerializedName("route")
    private List<LatLangRide> route;

    @SerializedName("stops")
    private List<GalvatorStopPoint> stops;

    @SerializedName("km_count")
    private double kmCount;

    @SerializedName("elapsed_time")
    private double elapsedTime;

    @SerializedName("waiting_time")
    private double waitingTime;

    @SerializedName("meter_price")
    private double meterPrice;

    @SerializedName("fee")
    private int fee;

    @SerializedName("to_pay")
    private int toPay;

    @SerializedName("paid")
    private int paid;

    @SerializedName("captain_first_name")
    private String captainFirstName;

    @SerializedName("captain_profile_image")
    private String captainProfileImage;


    /**
     * Returns the deserialized list as is, null when "route" is absent; there is no setter.
     */
    public List<LatLangRide> getRoute() {
        return route;
    }

    public String getDistanceCost() {
        return distanceCost;
    }

    public void setDistanceCost(String distanceCost) {
        this.distanceCost = distanceCost;
    }

    public String getTime_cost() {
        return time_cost;
    }

    public void setTime_cost(String time_cost) {
        this.time_cost = time_cost;
    }

    public String getWaiting_cost() {
        return waiting_cost;
    }

    public void setWaiting_cost(String waiting_cost) {
        this.waiting_cost = waiting_cost;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public int getRemainInWallet() {
        return remainInWallet;
    }

    public void setRemainInWallet(int remainInWallet) {
        this.remainInWallet = remainInWallet;
    }

    public String getVoucher() {
        return voucher;
    }

    public void setVoucher(String voucher) {
        this.voucher = voucher;
    }

    public Integer getExtraCharge() {
        return extraCharge;
    }

    public void setExtraCharge(Integer extraCharge) {
        this.extraCharge = extraCharge;
    }

    /**
     * Counts the tickets list on each call and returns 0 when it is null; three uploaded reports
     * give 3.
     */
    public Integer getTicketsCount() {
        Integer count = 0;
        if (tickets != null) {
            count = tickets.size();
        }
        return count;
    }

    public void setTickets(List<UploadReport> reportList) {
        this.tickets = reportList;
    }


    public List<UploadReport> getTickets() {
        return tickets;
    }

    public List<GalvatorStopPoint> getStops() {
        return stops;
    }

    public void setStops(List<GalvatorStopPoint> stops) {
        this.stops = stops;
    }

    public double getKmCount() {
        return kmCount;
    }

    public void setKmCount(double kmCount) {
        this.kmCount = kmCount;
    }

    public double getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(double elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public double getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(double waitingTime) {
        this.waitingTime = waitingTime;
    }

    public double getMeterPrice() {
        return meterPrice;
    }

    public void setMeterPrice(double meterPrice) {
        this.meterPrice = meterPrice;
    }

    public int getFee() {
        return fee;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getToPay() {
        return toPay;
    }

    public void setToPay(int toPay) {
        this.toPay = toPay;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getCaptainFirstName() {
        return captainFirstName;
    }

    public void setCaptainFirstName(String captainFirstName) {
        this.captainFirstName = captainFirstName;
    }

    public String getCaptainProfileImage() {
        return captainProfileImage;
    }

    public void setCaptainProfileImage(String captainProfileImage) {
        this.captainProfileImage = captainProfileImage;
    }

    /**
     * A stop entry read from "stops": a GeoJson location with its display name, read-only after
     * deserialization.
     */
    public static class GalvatorStopPoint{
        @SerializedName("location")
        private GeoJson location;

        @SerializedName("location_name")
        private String locationName;

        public GeoJson getLocation() {
            return location;
        }

        public String getLocationName() {
            return locationName;
        }
    }


    /**
     * Route point with public fields; each of the three constructors copies only latitude and
     * longitude.
     */
    public static class LatLangRide {
        @SerializedName("lat")
        public double lat;
        @SerializedName("lng")
        public double lng;

        public LatLangRide(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        /**
         * The Vision LatLng exposes boxed getters, so a missing latitude or longitude throws
         * NullPointerException when unboxed here.
         */
        public LatLangRide(LatLng latLng) {
            this.lat = latLng.getLatitude();
            this.lng = latLng.getLongitude();
        }

        /**
         * The Maps LatLng type is written out in full because the Vision LatLng holds the short
         * name in this file.
         */
        public LatLangRide(com.google.android.gms.maps.model.LatLng latLng) {
            this.lat = latLng.latitude;
            this.lng = latLng.longitude;
        }
    }
}
