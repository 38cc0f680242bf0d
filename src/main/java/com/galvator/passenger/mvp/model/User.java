/*
 * Gson model of the passenger account. It holds profile fields with getters and setters, and
 * server-only fields such as id, wallet, verification and ETA visibility, which have getters only.
 * Primitive fields read as 0 or false when the JSON leaves them out. Two transient fields live
 * only in memory: Gson neither writes nor reads them. The access token is one of the serialised
 * fields and can be replaced through its setter.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The passenger account. profile_image holds a local path before upload and the server's relative
 * path after it.
 */
public class User {

    /**
     * Stays 0 until a response supplies it, because there is no setter.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("phone_number")
    @Expose
    private String phone_number;

    @SerializedName("activation_code")
    @Expose
    private String activation_code;

    @SerializedName("first_name")
    @Expose
    private String first_name;

    @SerializedName("last_name")
    @Expose
    private String last_name;

    @SerializedName("email")
    @Expose
    private String email;

    /**
     * Stored as an int code, and 0 when absent.
     */
    @SerializedName("gender")
    @Expose
    private int gender;

    @SerializedName("birthday")
    @Expose
    private String birthday;

    @SerializedName("whatsapp_number")
    @Expose
    private String whatsapp_number;

    @SerializedName("profile_image")
    @Expose
    private String profile_image;

    /**
     * The JSON key is id_card, while the field and its getter use id_image.
     */
    @SerializedName("id_card")
    @Expose
    private String id_image;

    /**
     * The front and back card images as the server returns them; they are read-only here.
     */
    @SerializedName("id_card_front")
    @Expose
    private String idCardFront;

    @SerializedName("id_card_back")
    @Expose
    private String idCardBack;

    /**
     * A whole number, 0 when absent. With no setter, it changes only through a newly parsed
     * instance.
     */
    @SerializedName("wallet")
    @Expose
    private int wallet;

    /**
     * Both flags read as false when their keys are missing.
     */
    @SerializedName("verified")
    @Expose
    private boolean verified;

    @SerializedName("can_see_eta")
    @Expose
    private boolean canSeeEta;

    // Local paths of the picked ID-card images (front, then back).
    private transient List<String> idImagePath = new ArrayList<>();

    /**
     * Transient like idImagePath, so it never reaches or comes from the JSON. It is written only
     * through setPage.
     */
    private transient int page;

    public int getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getActivation_code() {
        return activation_code;
    }

    public void setActivation_code(String activation_code) {
        this.activation_code = activation_code;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getWhatsapp_number() {
        return whatsapp_number;
    }

    public void setWhatsapp_number(String whatsapp_number) {
        this.whatsapp_number = whatsapp_number;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String getId_image() {
        return id_image;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public int getWallet() {
        return wallet;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean getCanSeeEta() {
        return canSeeEta;
    }

    /**
     * Returns the list itself rather than a copy, so callers fill it in place. It starts empty on
     * every instance built through the constructor.
     */
    public List<String> getIdImagePath() {
        return idImagePath;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
