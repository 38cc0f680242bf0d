/*
 * Mirrors the nested rows, then elements, then value shape, so Gson maps the response directly.
 * Callers walk getRows, then getElements, then read a Value from an element's distance or
 * duration_in_traffic.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Raw body of maps/distance_matrix, shaped like a distance matrix: values are metres and seconds.
 */
public class DestanceService {

    @SerializedName("rows")
    @Expose
    private List<Row> rows;

    public List<Row> getRows() {
        return rows;
    }

    public static class Row {
        @SerializedName("elements")
        @Expose
        private List<Element> elements;

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        @SerializedName("distance")
        @Expose
        private Value distance;

        /**
         * Null when an element has no duration_in_traffic key, since no other duration is mapped.
         */
        @SerializedName("duration_in_traffic")
        @Expose
        private Value duration_in_traffic;

        public Value getDistance() {
            return distance;
        }

        public Value getDuration_in_traffic() {
            return duration_in_traffic;
        }
    }

    public static class Value {
        @SerializedName("value")
        @Expose
        private Double value;

        /**
         * Boxed, so a missing value reads as null rather than 0.
         */
        public Double getValue() {
            return value;
        }
    }
}
