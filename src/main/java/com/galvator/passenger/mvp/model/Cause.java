/*
 * Reads one selectable cause from a response, with its id, text and rating_value; all three are
 * boxed, so each stays null when its key is missing.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cause {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("cause")
    @Expose
    private String cause;

    @SerializedName("rating_value")
    @Expose
    private Integer rating_value;

    public Integer getId() {
        return id;
    }

    public String getCause() {
        return cause;
    }

    public Integer getRating_value() {
        return rating_value;
    }
}
