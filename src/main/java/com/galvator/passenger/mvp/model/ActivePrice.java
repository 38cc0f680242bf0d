/*
 * Gson model of a service's tariff: pooling factors, base fare, per-minute and per-kilometre
 * costs, minimum charge, long-distance rate and record timestamps. Every field is boxed, so a key
 * missing from the JSON leaves null, and callers must check before unboxing into arithmetic.
 * Service holds one of these as its active price. The accessors only read and write fields, with
 * no validation and no derived values.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ActivePrice {

    /**
     * Both pooling factors are kept as received; nothing in this class applies them to a price.
     */
    @SerializedName("unsuccessful_pooling_factor")
    @Expose
    private Double unSuccessfulPoolingFactor;
    @SerializedName("successful_pooling_factor")
    @Expose
    private Double successfulPoolingFactor;
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("base_fare")
    @Expose
    private Double baseFare;
    @SerializedName("waiting_cost_per_min")
    @Expose
    private Double waitingCostPerMin;
    /**
     * Filled from "minimum_charge", not from a key named like the field.
     */
    @SerializedName("minimum_charge")
    @Expose
    private Double minPrice;
    @SerializedName("booking_cost_per_min")
    @Expose
    private Double bookingCostPerMin;
    @SerializedName("booking_cost_per_km")
    @Expose
    private Double bookingCostPerKm;

    /**
     * Filled from "long_distance_cost_per_km".
     */
    @SerializedName("long_distance_cost_per_km")
    @Expose
    private Double longDistance;
    /**
     * Timestamps stay as the raw JSON strings and are never parsed here.
     */
    @SerializedName("deleted_at")
    @Expose
    private String deletedAt;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    public Double getSuccessfulPoolingFactor() {
        return successfulPoolingFactor;
    }

    public void setSuccessfulPoolingFactor(Double successfulPoolingFactor) {
        this.successfulPoolingFactor = successfulPoolingFactor;
    }

    public Double getUnSuccessfulPoolingFactor() {
        return unSuccessfulPoolingFactor;
    }

    public void setUnSuccessfulPoolingFactor(Double unSuccessfulPoolingFactor) {
        this.unSuccessfulPoolingFactor = unSuccessfulPoolingFactor;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(Double baseFare) {
        this.baseFare = baseFare;
    }

    public Double getWaitingCostPerMin() {
        return waitingCostPerMin;
    }

    public void setWaitingCostPerMin(Double waitingCostPerMin) {
        this.waitingCostPerMin = waitingCostPerMin;
    }

    public Double getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(Double minPrice) {
        this.minPrice = minPrice;
    }

    public Double getBookingCostPerMin() {
        return bookingCostPerMin;
    }

    public void setBookingCostPerMin(Double bookingCostPerMin) {
        this.bookingCostPerMin = bookingCostPerMin;
    }

    public Double getBookingCostPerKm() {
        return bookingCostPerKm;
    }

    public void setBookingCostPerKm(Double bookingCostPerKm) {
        this.bookingCostPerKm = bookingCostPerKm;
    }

    public String getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Double getLongDistance() {
        return longDistance;
    }

    public void setLongDistance(Double longDistance) {
        this.longDistance = longDistance;
    }

}
