/*
 * Gson model of a bookable service, with price fields, schedule strings, flags, an ActivePrice
 * tariff and a captain location. Identity is the id, read from "id" or "service_id", and equals
 * and hashCode both use it, so lists and sets treat copies from different responses as one
 * service. getIsRequestNowDisabled falls back on eta when the server flag is null. isSelected is a
 * plain public field with no JSON mapping annotations.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Service {

    /**
     * The JSON key "info" is stored in details.
     */
    @SerializedName("info")
    @Expose
    private String details;

    @SerializedName("cost")
    @Expose
    private String cost;

    /**
     * 40.0 stays when "eta" is absent. An explicit JSON null sets it to null, which
     * getIsRequestNowDisabled treats as disabled.
     */
    @SerializedName("eta")
    @Expose
    private Double eta = 40.0;

    /**
     * poolingPrice is boxed and null when absent, while price below is an int and reads 0.
     */
    @SerializedName("pooling_price")
    @Expose
    private Integer poolingPrice;

    @SerializedName("price")
    @Expose
    private int price;

    /**
     * Gson fills the id from whichever of "id" or "service_id" the payload carries.
     */
    @SerializedName(value = "id", alternate = "service_id")
    @Expose
    private Integer id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("icon")
    @Expose
    private String icon;

    @SerializedName("is_pooling")
    @Expose
    private Boolean isPooling;

    @SerializedName("priority")
    @Expose
    private Integer priority;

    /**
     * Nested tariff object, null when "active_price" is absent.
     */
    @SerializedName("active_price")
    @Expose
    private ActivePrice activePrice;
    @SerializedName("deleted_at")
    @Expose
    private String deletedAt;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("passenger_penalty")
    @Expose
    private Integer penalty;
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @SerializedName("disabled")
    @Expose
    private Boolean disabled;

    /**
     * Defaults to true, so a response without "disable_request_now" leaves request-now disabled.
     * The eta rule in getIsRequestNowDisabled applies only after an explicit JSON null or
     * setRequestNowDisabled(null).
     */
    @SerializedName("disable_request_now")
    @Expose
    private Boolean isRequestNowDisabled = true;
    /**
     * Public and mutable with no accessor, and not part of equals or hashCode.
     */
    public Boolean isSelected = false;

    /**
     * Filled from "eta_captain_location" or, in payloads that use it, "captain_location".
     */
    @SerializedName(value = "eta_captain_location", alternate = {"captain_location"})
    @Expose
    private GeoJson etaCaptainLocation;

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    /**
     * getPooling and getIsPooling read the same isPooling field, and their setters write it.
     */
    public Boolean getPooling() {
        return isPooling;
    }

    public void setPooling(Boolean pooling) {
        isPooling = pooling;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Boolean getIsPooling() {
        return isPooling;
    }

    public void setIsPooling(Boolean isPooling) {
        this.isPooling = isPooling;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public ActivePrice getActivePrice() {
        return activePrice;
    }

    public void setActivePrice(ActivePrice activePrice) {
        this.activePrice = activePrice;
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

    public Integer getPenalty() {
        return penalty;
    }

    public void setPenalty(Integer penalty) {
        this.penalty = penalty;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }


    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Integer getPoolingPrice() {
        return poolingPrice;
    }

    public void setPoolingPrice(Integer poolingPrice) {
        this.poolingPrice = poolingPrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }


    public Double getEta() {
        return eta;
    }

    public void setEta(Double eta) {
        this.eta = eta;
    }



    /**
     * Services are equal when their ids match, two missing ids included, and a non-Service falls
     * back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Service)
            return Objects.equals(((Service) obj).getId(), this.id);
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which stays consistent with equals treating two
        // null ids as equal.
        return Objects.hashCode(id);
    }

    /**
     * With no server value, request-now is disabled only when eta exceeds 40 or is missing. For
     * example, 40.0 leaves it enabled and 41.5 disables it.
     */
    public boolean getIsRequestNowDisabled() {
        if (this.isRequestNowDisabled == null) {
            if (this.eta == null || this.eta > 40) return true;
            else return false;
        } else return this.isRequestNowDisabled;
    }

    public void setRequestNowDisabled(Boolean requestNowDisabled) {
        isRequestNowDisabled = requestNowDisabled;
    }

    public GeoJson getEtaCaptainLocation() {
        return etaCaptainLocation;
    }

    public void setEtaCaptainLocation(GeoJson etaCaptainLocation) {
        this.etaCaptainLocation = etaCaptainLocation;
    }
}
