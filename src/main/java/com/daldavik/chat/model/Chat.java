/*
 * Room entity for the "chats" table that also serves as the Gson model of a chat from the server.
 * Only the chatter ids are stored; the Chatter objects and the chatters list are marked @Ignore,
 * and setChatter1 and setChatter2 copy a chatter's id into the stored column. A static pair of
 * methods keeps an app-wide last-update time in SharedPreferences that only moves forward,
 * separate from the per-row lastUpdate column. updateChat and getChatById run their DAO call on
 * the RxJava io scheduler and report through OnSelectListener.
 */
package com.daldavik.chat.model;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;
import com.daldavik.chat.model.Dao.AppDatabase;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

@Entity(tableName = "chats")
public class Chat {

    /**
     * Preferences file name and key for the app-wide last chat update time.
     */
    private static final String CHAT_PREF = "chat_pref", CHAT_LAST_UPDATE_PREF = "chats_last_update";
    @PrimaryKey
    @SerializedName("_id")
    private Long id;

    @SerializedName("chatter1_id")
    private Long chatter1_id;
    @SerializedName("chatter2_id")
    private Long chatter2_id;
    @SerializedName("chatter2")
    @Ignore
    private Chatter chatter2;
    @SerializedName("chatter1")
    @Ignore
    private Chatter chatter1;
    @SerializedName("chatters")
    @Ignore
    private List<Chatter> chatters;
    @SerializedName("last_message")
    private Message lastMessage;
    /**
     * Filled from the server's "count" field.
     */
    @SerializedName("count")
    private Integer remainingMessages;
    @Nullable
    private Boolean flaggedUp;
    @Nullable
    private Boolean flaggedDown;


    /**
     * Per-row value in the nullable "last_update" column, unrelated to the static preference value
     * that shares the accessor names.
     */
    @Nullable
    @ColumnInfo(name = "last_update")
    private Long lastUpdate;

    /**
     * Returns 0 when no value was ever stored.
     */
    public static long getLastUpdate(Context context) {
        return context.getSharedPreferences(CHAT_PREF, Context.MODE_PRIVATE).getLong(CHAT_LAST_UPDATE_PREF, 0);
    }

    /**
     * Only a newer time is written: with 1000 stored, 900 is ignored and 1200 replaces it, and an
     * equal value writes nothing.
     */
    public static void setLastUpdate(Context context, long updateMills) {
        if (getLastUpdate(context) < updateMills)
            context.getSharedPreferences(CHAT_PREF, Context.MODE_PRIVATE).edit().putLong(CHAT_LAST_UPDATE_PREF, updateMills).apply();
    }

    /**
     * Callback for the database helpers: chatSelected receives the result and onException any
     * exception thrown by the DAO call.
     */
    public interface OnSelectListener {
        void chatSelected(Chat chat);

        void onException(Exception e);
    }

    @Ignore
    public Chat(Long id, long chatter1_id, long chatter2_id, int remainingMessages) {
        this.id = id;
        this.chatter1_id = chatter1_id;
        this.chatter2_id = chatter2_id;
        this.remainingMessages = remainingMessages;

    }

    public Chat(Long id, long chatter1_id, long chatter2_id, int remainingMessages, Message lastMessage) {
        this.id = id;
        this.chatter1_id = chatter1_id;
        this.chatter2_id = chatter2_id;
        this.remainingMessages = remainingMessages;
        this.lastMessage = lastMessage;
    }

    public Chat() {
    }


    public void setChatter1_id(Long chatter1_id) {
        this.chatter1_id = chatter1_id;
    }

    public void setChatter2_id(Long chatter2_id) {
        this.chatter2_id = chatter2_id;
    }


    public void setFlaggedDown(Boolean flaggedDown) {
        this.flaggedDown = flaggedDown;
    }

    public void setFlaggedUp(Boolean flaggedUp) {
        this.flaggedUp = flaggedUp;

    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRemainingMessages(Integer remainingMessages) {
        this.remainingMessages = remainingMessages;
    }


    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    public Boolean getFlaggedDown() {
        return flaggedDown;
    }

    public Boolean getFlaggedUp() {
        return flaggedUp;
    }

    public Long getChatter1_id() {
        return chatter1_id;
    }

    public Long getChatter2_id() {
        return chatter2_id;
    }

    public Integer getRemainingMessages() {
        return remainingMessages;
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    public Long getId() {
        return id;
    }

    public Chatter getChatter1() {
        return chatter1;
    }

    /**
     * Also sets chatter1_id to the chatter's id; passing null clears the object but keeps the old
     * id.
     */
    public void setChatter1(Chatter chatter1) {
        this.chatter1 = chatter1;
        if (chatter1 != null)
            this.chatter1_id = chatter1.getId();
    }

    public Chatter getChatter2() {
        return chatter2;
    }

    public void setChatter2(Chatter chatter2) {
        this.chatter2 = chatter2;
        if (chatter2 != null)
            this.chatter2_id = chatter2.getId();
    }

    public List<Chatter> getChatters() {
        return chatters;
    }

    public void setChatters(List<Chatter> chatters) {
        this.chatters = chatters;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Updates this row on an io thread and calls the listener on that same thread rather than the
     * UI thread; exceptions go to onException and are printed, and a null listener is skipped.
     */
    public void updateChat(Context context, @Nullable OnSelectListener messageListener) {
        Observable.just(AppDatabase.getInstance(context))
                .subscribeOn(Schedulers.io())
                .subscribe(db -> {
                    try {
                        db.chatDao().update(this);
                        if (messageListener != null)
                            messageListener.chatSelected(this);
                    } catch (Exception e) {
                        if (messageListener != null)
                            messageListener.onException(e);
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Reads the chat on an io thread, but unlike updateChat posts both the result and any
     * exception to the activity's UI thread with runOnUiThread.
     */
    public static void getChatById(Long chat_id, Activity context, OnSelectListener listener) {
        Observable.just(AppDatabase.getInstance(context))
                .subscribeOn(Schedulers.io())
                .subscribe(db -> {
                    try {
                        Chat chat = db.chatDao().getChatById(chat_id);
                        if (listener != null)
                            context.runOnUiThread(() -> listener.chatSelected(chat));

                    } catch (Exception e) {
                        if (listener != null)
                            context.runOnUiThread(() -> listener.onException(e));
                        e.printStackTrace();
                    }
                });
    }

}
