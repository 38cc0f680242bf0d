/*
 * Gson model of one notification: title, body, creation time and a nested Data block, plus string
 * constants for the action field. An item comes either from JSON or is put together by hand
 * through the setters. The nested Data holds the code, booking id and action that go along with a
 * notification when it is opened.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One inbox notification; data carries the same keys as the push payload.
 */
public class NotificationItem {

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("body")
    @Expose
    private String body;

    @SerializedName("created_at")
    @Expose
    private String createdAt;

    /**
     * Null when the JSON has no data object.
     */
    @SerializedName("data")
    @Expose
    private Data data;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        @SerializedName("code")
        @Expose
        private String code;

        /**
         * A primitive int, so a missing or null booking_id reads as 0 rather than null.
         */
        @SerializedName("booking_id")
        @Expose
        private int booking_id;

        @SerializedName("action")
        @Expose
        private String action;

        public String getCode() {
            return code;
        }

        /**
         * The setters let Data be filled from Intent extras as well as from JSON.
         */
        public void setCode(String code) {
            this.code = code;
        }

        public int getBooking_id() {
            return booking_id;
        }

        public void setBooking_id(int booking_id) {
            this.booking_id = booking_id;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }
    }

    /**
     * Values of data.action that open a tab of MyRidesActivity.
     */
    public static class Actions {
        /**
         * Each constant's value is the same as its name; they are compared against data.action.
         */
        public static final String UPCOMING_BOOKINGS = "UPCOMING_BOOKINGS";
        public static final String PAST_BOOKINGS = "PAST_BOOKINGS";
    }
}
