/*
 * Chat message shared by Room (table "messages"), Gson and the adapter. Its time lives in dateTime
 * as epoch milliseconds: setDateTime(String) fills it from the server's UTC text, and getDate,
 * getTime and getDateTimeHuman format it in the device's default time zone. insertMessage,
 * updateMessage and updateMessageBefore run their DAO call on the RxJava io scheduler and report
 * to an OnInsertionListener on that background thread. newMessage is for display only and never
 * stored.
 */
package com.daldavik.chat.model;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.daldavik.chat.UtilFunction;
import com.daldavik.chat.model.Dao.AppDatabase;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Room entity for messages. onlineId is the primary key; it is null for an outgoing message until
 * the server gives it one, while id holds the client identifier.
 */
@Entity(tableName = "messages")
public class Message {


    @SerializedName(value = "message_id", alternate = "_id")
    @NonNull
    @PrimaryKey
    private String onlineId;
    @SerializedName("client_identifier")
    @Nullable
    private Long id;
    @SerializedName("actual_chatter_id")
    private Long actualChatterId;
    @ColumnInfo(name = "client_identifier")
    @SerializedName("on_behalf_chatter_id")
    private Long onBehalfChatterId;
    @ColumnInfo(name = "created_at")
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("message_body")
    private String messageBody;
    @SerializedName("message_type")
    private String messageType;
    @SerializedName("status")
    private String status;
    @Ignore
    private int newMessage = 0;
    @SerializedName("chat_id")
    @ColumnInfo(name = "chat_id")
    private Long chat;
    /**
     * Epoch milliseconds; 0 when unset or when setDateTime(String) fails to parse its text.
     */
    private long dateTime;
    private boolean flagged_down;

    public Message(String messageBody, Long actualChatterId) {
        this.messageBody = messageBody;
        this.actualChatterId = actualChatterId;
    }

    public Message() {

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getNewMessage() {
        return newMessage;
    }

    public void setNewMessage(int newMessage) {
        this.newMessage = newMessage;
    }

    /**
     * Equality depends only on the client id (a message without one equals only itself), not on
     * onlineId or the body.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Message)
            return o == this || id != null && id.equals(((Message) o).getId());
        else
            return false;
    }

    public void setActualChatterId(Long chatterId) {
        this.actualChatterId = chatterId;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setOnBehalfChatterId(Long onBehalfChatterId) {
        this.onBehalfChatterId = onBehalfChatterId;
    }


    @NonNull
    public Long getActualChatterId() {
        return actualChatterId;
    }

    @NonNull
    public Long getOnBehalfChatterId() {
        return onBehalfChatterId;
    }

    @Nullable
    public String getMessageBody() {
        return messageBody;
    }

    @Nullable
    public String getMessageType() {
        return messageType;
    }

    /**
     * outputPattern writes local wall-clock text; inputPattern reads the server's text, whose
     * trailing Z is a literal, so its UTC zone must be set separately on the parser.
     */
    @Ignore
    private String outputPattern = "yyyy-MM-dd HH:mm:ss.SSS",
            inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public long getDateTime() {
        return dateTime;
    }

    /**
     * Formats dateTime with outputPattern in the default time zone and passes that text to
     * UtilFunction.getHumanTime for the final wording.
     */
    public String getDateTimeHuman(Context context) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US),
                outputFormat = new SimpleDateFormat(outputPattern, Locale.US);
        Date d = new Date(dateTime);
        String str = null;

        try {
            str = outputFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UtilFunction.getHumanTime(str, context);
    }

    /**
     * Day only, in the default time zone; the adapter compares these strings between neighbouring
     * messages to place date headers.
     */
    public String getDate() {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US),
                outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date d = new Date(dateTime);
        String str = null;

        try {
            str = outputFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * The date must not be null, since its time is read directly.
     */
    public void setDateTimeObj(Date date) {
        this.dateTime = date.getTime();
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Parses the text as UTC, writes it as local wall-clock text with outputPattern, then parses
     * that back in the same zone to get milliseconds. If the first parse fails, outputText stays
     * empty, the second parse fails too and dateTime becomes 0.
     */
    public void setDateTime(String dateTime) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern),
                outputFormat = new SimpleDateFormat(outputPattern);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String outputText = "";
        try {
            outputText = outputFormat.format(inputFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long milis = 0;
        try {
            milis = outputFormat.parse(outputText).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.dateTime = milis;
    }

    public Long getChat() {
        return chat;
    }

    public void setChat(Long chat) {
        this.chat = chat;
    }

    /**
     * Time of day with milliseconds, in the default time zone.
     */
    public String getTime() {
        SimpleDateFormat speToTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US),
                outputFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        Date d = new Date(dateTime);
        String str = null;

        try {
            str = outputFormat.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Status strings the adapter compares to choose the status icon; any other value shows as
     * pending.
     */
    public static class Status {
        public static final String SENT = "SENT";
        public static final String DELIVERED = "DELIVERED";
        public static final String SEEN = "SEEN";
        public static final String PENDING = "PENDING";
    }

    @Nullable
    public Long getId() {
        return id;
    }

    public void setId(@Nullable Long id) {
        this.id = id;
    }

    /**
     * Clears id before inserting, then stores the value returned by the DAO insert as id; the
     * listener runs on the io thread and receives this message.
     */
    public void insertMessage(Context context, @Nullable OnInsertionListener messageListener) {
        Observable.just(AppDatabase.getInstance(context))
                .subscribeOn(Schedulers.io())
                .subscribe(db -> {
                    try {
                        id = null;
                        this.setId(db.messageDao().insert(this));

                        if (messageListener != null)
                            messageListener.messageInserted(this);
                    } catch (Exception e) {
                        if (messageListener != null)
                            messageListener.onException(e);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Same flow as insertMessage but updates the existing row without touching id; success is also
     * reported through messageInserted.
     */
    public void updateMessage(Context context, @Nullable OnInsertionListener messageListener) {
        Observable.just(AppDatabase.getInstance(context))
                .subscribeOn(Schedulers.io())
                .subscribe(db -> {
                    try {
                        db.messageDao().update(this);
                        if (messageListener != null)
                            messageListener.messageInserted(this);
                    } catch (Exception e) {
                        if (messageListener != null)
                            messageListener.onException(e);
                        e.printStackTrace();
                    }
                });
    }


    /**
     * Passes this message's dateTime and status to the DAO's updateMessagesBefore; the message row
     * itself is not written by this call.
     */
    public void updateMessageBefore(Context context, @Nullable OnInsertionListener messageListener) {
        Observable.just(AppDatabase.getInstance(context))
                .subscribeOn(Schedulers.io())
                .subscribe(db -> {
                    try {
                        db.messageDao().updateMessagesBefore(this.dateTime, status);
                        if (messageListener != null)
                            messageListener.messageInserted(this);
                    } catch (Exception e) {
                        if (messageListener != null)
                            messageListener.onException(e);
                        e.printStackTrace();
                    }
                });
    }

    public boolean getFlagged_down() {
        return flagged_down;
    }

    public void setFlagged_down(boolean flagged_down) {
        this.flagged_down = flagged_down;
    }

    /**
     * Returns dateTime unchanged, since wrapping it in a Date and reading getTime gives back the
     * same value.
     */
    public long getTimeStamp() {
        return new Date(dateTime).getTime();
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Nullable
    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    @Override
    public String toString() {
        return "" + messageBody + " " + createdAt + "";
    }

    public void setDeliveredMessage(AppCompatActivity appCompatActivity, OnInsertionListener listener) {
    }

    /**
     * Shared by the insert and both update helpers; messageInserted signals success for all three.
     */
    public interface OnInsertionListener {
        void messageInserted(Message message);

        void onException(Exception e);
    }

}
