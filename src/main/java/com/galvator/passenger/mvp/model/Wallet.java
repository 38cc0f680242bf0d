/*
 * Gson model of one wallet entry: type, timestamp text, signed amount and the linked booking.
 * bookingId is boxed, so an entry without a booking reads as null, while a missing amount reads as
 * 0.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One wallet transaction. A negative amount is a payment.
 */
public class Wallet {

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("date_time")
    @Expose
    private String dateTime;

    @SerializedName("amount")
    @Expose
    private int amount;

    @SerializedName("booking_id")
    @Expose
    private Integer bookingId;

    public String getType() {
        return type;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getAmount() {
        return amount;
    }

    public Integer getBookingId() {
        return bookingId;
    }
}
