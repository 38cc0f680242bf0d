/*
 * Carries one report or ticket as Gson maps it to and from JSON: its ids, status, creation date,
 * booked subject and answers. Answers arrive in two shapes: a plain answers map, and a nested data
 * object whose JSON answers getAnswersString joins into lines. getTicketType turns typeId into a
 * label through a fixed table. Neither data nor that table is marked @Expose, so a Gson built to
 * require @Expose skips both.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UploadReport {

    @Expose
    @SerializedName("booking_id")
    Integer bookingId;

    @Expose
    @SerializedName("ticket_type_id")
    Integer ticketTypeId;

    @Expose
    @SerializedName("last_question_id")
    Integer lastQuestionId;

    @Expose
    @SerializedName("type_id")
    Integer typeId;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("subject")
    private Booking subject;

    @Expose
    @SerializedName("answers")
    Map<String, Object> answers;

    @Expose
    @SerializedName("created_at")
    private String date;

    @Expose
    @SerializedName("id")
    private Integer id;

    @SerializedName("data")
    private Answers data;




    /**
     * Maps typeId values 1 to 12 to labels, and several ids share one label (1 and 2, 3 to 5, 6
     * and 7). The double-brace form makes an anonymous HashMap subclass, filled again for each
     * UploadReport instance.
     */
    private Map<Integer, String> ticketTypes = new HashMap<Integer, String>(){{
        put(1,"شكوى على رحلة");
        put(2,"شكوى على رحلة");
        put(3,"تقييم منخفض");
        put(4,"تقييم منخفض");
        put(5,"تقييم منخفض");
        put(6,"مشكلة او اقتراح");
        put(7,"مشكلة او اقتراح");
        put(8,"REJECT_AGAINST_AI");
        put(9,"CANCEL_BEFORE_LIMIT");
        put(10,"FOLLOW_UP_TICKET");
        put(11,"شكوى على كشف");
        put(12,"CHECK_LOG_CHANGE");
    }};

    public Answers getData() {
        return data;
    }

    public void setData(Answers data) {
        this.data = data;
    }

    /**
     * Keeps data.answers as a raw JsonObject, so any set of keys can be read; getAnswersString
     * reads its field directly.
     */
    private static class Answers{

        @SerializedName("answers")
        private JsonObject answers;

        public JsonObject getAnswers() {
            return answers;
        }

        public void setAnswers(JsonObject answers) {
            this.answers = answers;
        }
    }

    public Booking getSubject() {
        return subject;
    }

    public void setSubject(Booking subject) {
        this.subject = subject;
    }

    /**
     * Joins every value of data.answers, in keySet order, into one string, a line each. The "\n"
     * added after the last value is removed at the end, so {"a":"x","b":"y"} gives "x\ny". Each
     * value must be a JSON element that getAsString accepts.
     */
    public String getAnswersString(){
        String value="";

        // A missing data object is treated the same as a missing answers object.
        JsonObject jsonObject = data == null ? null : data.answers;

        // No data or answers object gives "_" rather than an empty string.
        if(jsonObject == null){
            return "_";
        }

        Set<String> set = jsonObject.keySet();

        for(String key: set){
            value += jsonObject.get(key).getAsString() +"\n";
        }

        // Only the final newline is cut. With no keys, value stays empty and "" is returned, which
        // differs from the "_" returned for null.
        return value.endsWith("\n") ? value.substring(0, value.length() - 1) : value;
    }

    public Map<String, Object> getAnswers() {
        return answers;
    }

    public void setAnswers(HashMap<String, Object> answers) {
        this.answers = answers;
    }

    public Integer getTicketTypeId() {
        return ticketTypeId;
    }

    public void setTicketTypeId(Integer ticketTypeId) {
        this.ticketTypeId = ticketTypeId;
    }

    public Integer getLastQuestionId() {
        return lastQuestionId;
    }

    public void setLastQuestionId(Integer lastQuestionId) {
        this.lastQuestionId = lastQuestionId;
    }

    public Integer getBookingId() {
        return bookingId;
    }

    public void setBookingId(Integer bookingId) {
        this.bookingId = bookingId;
    }

    /**
     * A null typeId, or one outside 1 to 12, gives null. For example, typeId 4 gives the same
     * label as 3 and 5.
     */
    public String getTicketType() {
        return ticketTypes.get(typeId);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
