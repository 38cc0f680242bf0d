/*
 * Gson model of three on/off preferences read from "use_wallet", "whatsapp" and "sms". The fields
 * are boxed Booleans with package-private access, so an absent key leaves null rather than false,
 * and code in this package can set them without the setters.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationSettings {
    @SerializedName("use_wallet")
    @Expose
    Boolean useWallet;
    @SerializedName("whatsapp")
    @Expose
    Boolean whatsapp;
    @SerializedName("sms")
    @Expose
    Boolean sms;


    public Boolean getUseWallet() {
        return useWallet;
    }

    public void setUseWallet(Boolean useWallet) {
        this.useWallet = useWallet;
    }

    public Boolean getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(Boolean whatsapp) {
        this.whatsapp = whatsapp;
    }

    public Boolean getSms() {
        return sms;
    }

    public void setSms(Boolean sms) {
        this.sms = sms;
    }
}
