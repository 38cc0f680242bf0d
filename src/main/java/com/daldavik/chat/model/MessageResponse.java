/*
 * Gson model of a message page from the server, carrying the messages and a last_page flag.
 * @Expose matters only when Gson is set to exclude fields without it.
 */
package com.daldavik.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageResponse {
    @Expose
    @SerializedName("last_page")
    private boolean lastPage;
    @Expose
    @SerializedName("data")
    private List<Message> data;

    public void setData(List<Message> data) {
        this.data = data;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public List<Message> getData() {
        return data;
    }
}
