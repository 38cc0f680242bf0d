package com.daldavik.chat.model;

/**
 * The chat participant. getId() is the chatter id: outgoing messages carry it as both chatter ids
 * and "mine" is decided against getChatterId(). The broker exchanges are named after the actual user.
 */
public class User {
    private long actualUserId;
    private long chatterId;

    public User(long actualUserId, long chatterId, String token, String imgUrl, String actualUserName, String onBehalfUserName, String onBehalfUserPhone) {
        this.actualUserId = actualUserId;
        this.chatterId = chatterId;
    }

    public long getId() {
        return chatterId;
    }

    public long getChatterId() {
        return chatterId;
    }

    public long getMessagingUserId() {
        return actualUserId;
    }
}
