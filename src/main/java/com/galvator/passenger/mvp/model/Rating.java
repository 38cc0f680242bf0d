/*
 * A request body filled through setters and written out by Gson. ids starts as an empty list, so a
 * rating with no causes carries [] instead of null. extra and amount stay null until they are set.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of POST booking/{id}/rate: the stars, the chosen cause ids, a note and the tip.
 */
public class Rating {

    @SerializedName("rating")
    @Expose
    private int rating;

    @SerializedName("ids")
    @Expose
    private List<Integer> ids = new ArrayList<>();

    @SerializedName("extra")
    @Expose
    private String extra;

    /**
     * Boxed, so a rating with no tip can keep this null, while rating itself defaults to 0.
     */
    @SerializedName("amount")
    @Expose
    private Integer amount;

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }
}
