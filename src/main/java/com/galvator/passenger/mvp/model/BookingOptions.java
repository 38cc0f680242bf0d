/*
 * Holds the other rider's names and contact numbers, sent as the booking_options object inside a
 * Booking. The setters fill it before the booking goes out, and there are no getters, so nothing
 * in the app reads these values back from the object.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The person a booking is made for, when it is not the passenger.
 */
public class BookingOptions {

    @SerializedName("first_name")
    @Expose
    private String firstName;

    @SerializedName("last_name")
    @Expose
    private String lastName;

    @SerializedName("whatsapp_number")
    @Expose
    private String whatsapp_number;

    @SerializedName("phone_number")
    @Expose
    private String phone_number;

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setWhatsapp_number(String whatsapp_number) {
        this.whatsapp_number = whatsapp_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
