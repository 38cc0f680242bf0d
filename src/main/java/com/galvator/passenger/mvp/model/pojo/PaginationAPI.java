/*
 * Generic Gson wrapper of one page of a list: the page number and that page's items of type T.
 * data is null when the response has no data key.
 */
package com.galvator.passenger.mvp.model.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a paginated list.
 */
public class PaginationAPI<T> {

    @SerializedName("current_page")
    @Expose
    private int currentPage;

    @SerializedName("data")
    @Expose
    private List<T> data;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<T> getData() {
        return data;
    }
}
