package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One node of a ticket type's question tree. The next level is fetched with parent_id = the
 * chosen child's id; a node without children is the last question.
 */
public class Report {

    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("question")
    @Expose
    private String question;

    @SerializedName("children")
    @Expose
    private List<Report> children;

    public Integer getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public List<Report> getChildren() {
        return children;
    }
}
