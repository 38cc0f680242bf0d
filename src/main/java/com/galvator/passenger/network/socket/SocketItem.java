/*
 * Holds one location sample (a latitude, a longitude and a date string) as a Realm object. Every
 * public accessor goes through the realmGet$/realmSet$ methods, which on a plain instance just
 * read and write the three fields.
 */
package com.galvator.passenger.network.socket;

import io.realm.RealmObject;
import io.realm.com_galvator_passenger_network_socket_SocketItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class SocketItem extends RealmObject
        implements com_galvator_passenger_network_socket_SocketItemRealmProxyInterface {
    double lat;
    double lng;
    String date;

    public SocketItem(double lat, double lng, String date) {
        // The object context is injected first, and only when this is a RealmObjectProxy, so that
        // the realmSet$ calls that follow run against that context.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$lat(lat);
        realmSet$lng(lng);
        realmSet$date(date);
    }

    public SocketItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets all three values at once, in the same order as the three-argument constructor, so an
     * existing item can be reused.
     */
    public void setAttr(double lat, double lng, String date) {
        realmSet$lat(lat);
        realmSet$lng(lng);
        realmSet$date(date);
    }

    public double getLat() {
        return realmGet$lat();
    }

    public void setLat(double lat) {
        realmSet$lat(lat);
    }

    public double getLng() {
        return realmGet$lng();
    }

    public void setLng(double lng) {
        realmSet$lng(lng);
    }

    public String getDate() {
        return realmGet$date();
    }

    public void setDate(String date) {
        realmSet$date(date);
    }

    /**
     * The public getters and setters delegate to these interface accessors. Here each one reads or
     * writes its field without checks, so a null date is stored as given.
     */
    @Override
    public String realmGet$date() {
        return date;
    }

    @Override
    public double realmGet$lat() {
        return lat;
    }

    @Override
    public double realmGet$lng() {
        return lng;
    }

    @Override
    public void realmSet$date(String date) {
        this.date = date;
    }

    @Override
    public void realmSet$lat(double lat) {
        this.lat = lat;
    }

    @Override
    public void realmSet$lng(double lng) {
        this.lng = lng;
    }
}
