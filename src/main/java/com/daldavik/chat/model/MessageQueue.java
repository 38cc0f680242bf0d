/*
 * Gson envelope for chat traffic: a type string, whose values are listed in RequestType, and a
 * DataMessage payload. DataMessage holds the message together with its online id and status,
 * copied from the message when the payload is built.
 */
package com.daldavik.chat.model;

import com.google.gson.annotations.SerializedName;

public class MessageQueue {
    @SerializedName("type")
    private String type;
    @SerializedName("data")
    private DataMessage data;

    public MessageQueue(String type, DataMessage data) {
        this.data = data;
        this.type = type;
    }

    public void setData(DataMessage data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DataMessage getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    /**
     * Type names for the envelope: sending and receiving a message, and requesting or reporting a
     * status change.
     */
    public static class RequestType {
        public static String SEND_MESSAGE = "send_message";
        public static String NEW_MESSAGE = "new_message";

        public static String MESSAGE_STATUS_UPDATED = "message_status_updated";
        public static String UPDATE_MESSAGE_STATUS = "update_message_status";
    }

    public static class DataMessage {
        @SerializedName("message")
        private Message message;

        public Message getMessage() {
            return message;
        }

        public void setMessage(Message message) {
            this.message = message;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @SerializedName("status")
        private String status;

        @SerializedName("message_id")
        private String messageId;

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        /**
         * Copies onlineId and status once, so later changes to the message do not reach messageId
         * or status; a null message throws NullPointerException.
         */
        public DataMessage(Message message) {
            this.message = message;
            this.messageId = message.getOnlineId();
            this.status = message.getStatus();

        }
    }
}
