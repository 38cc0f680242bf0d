package com.galvator.passenger.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's wrapper around every answer: a message and the payload.
 */
public class Response<T> {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private T data;

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * An error body: {"message": "..."}.
     */
    public static class ErrorResponse {
        @SerializedName("message")
        @Expose
        public String message;
    }
}
