/*
 * Plain holder for a chat participant: id, spelling, entity type and profile image URL, the last
 * being what the adapter loads as an avatar.
 */
package com.daldavik.chat.model;

public class Chatter {
    private String entityType;
    private Long id;
    private String spelling;
    /**
     * The only constructor assigns this field, so this initial value is always replaced, even by
     * null.
     */
    private String profileImageUrl = "https://www.gstatic.com/tv/thumb/v22vodart/3542039/p3542039_v_v8_ac.jpg";

    public Chatter(Long id, String spelling, String entityType, String profileImageUrl) {
        this.id = id;
        this.spelling = spelling;
        this.entityType = entityType;
        this.profileImageUrl = profileImageUrl;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public void setSpelling(String spelling) {
        this.spelling = spelling;
    }

    public String getEntityType() {
        return entityType;
    }

    public String getSpelling() {
        return spelling;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
