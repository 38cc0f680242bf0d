/*
 * Parameters for a message request: a token, a scroll type and a last update time.
 */
package com.daldavik.chat.model;

public class MessageRequestParameter {
    private String token;
    private String scrollType;
    private long lastUpdate;

    /**
     * lastUpdate stays 0 with this constructor.
     */
    public MessageRequestParameter(String token, String scrollType) {
        this.token = token;
        this.scrollType = scrollType;
    }

    public MessageRequestParameter(String token, String scrollType, long lastUpdate) {
        this.token = token;
        this.lastUpdate = lastUpdate;
        this.scrollType = scrollType;
    }

    public String getScrollType() {
        return scrollType;
    }

    public void setScrollType(String scrollType) {
        this.scrollType = scrollType;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * The boxed Long is unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
