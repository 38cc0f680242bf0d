/*
 * Carries one ride booking between the app and the server through Gson: each annotated field maps
 * to the JSON key in its @SerializedName, setters fill a new booking before it is posted, and
 * getters read a returned one. Boxed fields such as id, rating and estimatedPoolingPrice stay null
 * when their key is missing, while int and boolean fields read as 0 or false. The nested
 * CaptainRating carries the captain's average.
 */
package com.galvator.passenger.mvp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A ride booking: the body of POST booking and the item of the booking lists. first_name, name,
 * the car and the phone number are the captain's. stop is the way-point as the server returns it;
 * stops is the list sent with a new booking.
 */
public class Booking {

    /**
     * Boxed, so a booking built in the app keeps a null id until setId runs or a parsed response
     * supplies one.
     */
    @SerializedName("id")
    @Expose
    private Integer id;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("pick_up_name")
    @Expose
    private String pickUpName;

    @SerializedName("pull_down_name")
    @Expose
    private String pullDownName;

    @SerializedName("first_name")
    @Expose
    private String first_name;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("captain_profile_image")
    @Expose
    private String captainProfileImage;

    @SerializedName("phone_number")
    @Expose
    private String phoneNumber;

    @SerializedName("car_number")
    @Expose
    private String car_number;

    @SerializedName("car_brand")
    @Expose
    private String carBrand;

    @SerializedName("car_model")
    @Expose
    private String carModel;

    @SerializedName("car_color")
    @Expose
    private String carColor;

    /**
     * A nested object rather than a number; reach the value through
     * getCaptainRating().getAverage(), checking both for null.
     */
    @SerializedName("captain_rating")
    @Expose
    private CaptainRating captainRating;

    @SerializedName("captain_location")
    @Expose
    private Ride.LatLangRide captainLocation;

    @SerializedName("fulldate")
    @Expose
    private String fulldate;

    @SerializedName("dates")
    @Expose
    private List<String> dates;

    /**
     * "HH:mm"; read directly by callers.
     */
    @SerializedName("time")
    @Expose
    public String time;

    @SerializedName("service")
    @Expose
    private Service service;

    /**
     * Write-only: setSerivce_id sends the chosen id as service_id, while the service field holds
     * the nested object; no getter reads this id back.
     */
    @SerializedName("service_id")
    @Expose
    private Integer serivce_id;

    /**
     * A primitive, so a response without estimated_price reads as 0; a missing key and a real zero
     * look the same.
     */
    @SerializedName("estimated_price")
    @Expose
    private int estimatedPrice;

    /**
     * Boxed, unlike estimatedPrice: null when the response has no pooling price, so check it
     * before unboxing.
     */
    @SerializedName("estimated_pooling_price")
    @Expose
    private Integer estimatedPoolingPrice;

    /**
     * price, to_pay and paid are all ints and default to 0 when their keys are absent.
     */
    @SerializedName("price")
    @Expose
    private int price;

    @SerializedName("to_pay")
    @Expose
    private int toPay;

    @SerializedName("paid")
    @Expose
    private int paid;

    /**
     * Null when the response has no rating; setRating only ever stores a boxed double, never null.
     */
    @SerializedName("rating")
    @Expose
    private Double rating;

    @SerializedName("voucher_id")
    @Expose
    private String voucherId;

    /**
     * roundTrip, useWallet and eta are primitives, so with Gson's default settings they are always
     * written into a request body, as false unless their setters ran.
     */
    @SerializedName("round_trip")
    @Expose
    private boolean roundTrip;

    @SerializedName("use_wallet")
    @Expose
    private boolean useWallet;

    @SerializedName("eta")
    @Expose
    private boolean eta;

    /**
     * Likewise always written; 0 unless setSeats is called.
     */
    @SerializedName("seats")
    @Expose
    private int seats;

    /**
     * Null unless setBookingOptions is called; with Gson's default settings a null object is left
     * out of the body entirely.
     */
    @SerializedName("booking_options")
    @Expose
    private BookingOptions bookingOptions;

    @SerializedName("eta_captain_location")
    @Expose
    private GeoJson etaCaptainLocation;

    @SerializedName("pick_up_location")
    @Expose
    private GeoJson pickUpLocation;

    @SerializedName("pull_down_location")
    @Expose
    private GeoJson pullDownLocation;

    @SerializedName("pick_up_location_details")
    @Expose
    private String pickUpLocationDetails;

    @SerializedName("pull_down_location_details")
    @Expose
    private String pullDownLocationDetails;

    @SerializedName("stop")
    @Expose
    private StopWayPoint stop;

    /**
     * Starts empty rather than null on a booking built in the app, so stops can be added through
     * getStops before posting.
     */
    @SerializedName("stops")
    @Expose
    private List<GeoJson> stops = new ArrayList<>();

    @SerializedName("voice_base64")
    @Expose
    private String voiceBase64;

    // A local file path of the pickup voice note; only its Base64 content is sent.
    private transient String pickUpVoiceRecordingFilePath;

    /**
     * May return null; unboxing it straight into an int throws NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public String getPickUpName() {
        return pickUpName;
    }

    public String getPullDownName() {
        return pullDownName;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaptainProfileImage() {
        return captainProfileImage;
    }

    public void setCaptainProfileImage(String captainProfileImage) {
        this.captainProfileImage = captainProfileImage;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCar_number() {
        return car_number;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public CaptainRating getCaptainRating() {
        return captainRating;
    }

    public Ride.LatLangRide getCaptainLocation() {
        return captainLocation;
    }

    public void setCaptainLocation(Ride.LatLangRide captainLocation) {
        this.captainLocation = captainLocation;
    }

    public String getFulldate() {
        return fulldate;
    }

    public void setFulldate(String fulldate) {
        this.fulldate = fulldate;
    }

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public void setSerivce_id(Integer serivce_id) {
        this.serivce_id = serivce_id;
    }

    public int getEstimatedPrice() {
        return estimatedPrice;
    }

    public Integer getEstimatedPoolingPrice() {
        return estimatedPoolingPrice;
    }

    public int getPrice() {
        return price;
    }

    public int getToPay() {
        return toPay;
    }

    public int getPaid() {
        return paid;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    /**
     * Reads the primitive, so an absent round_trip key gives false.
     */
    public boolean getRoundTrip() {
        return roundTrip;
    }

    public void setRoundTrip(boolean roundTrip) {
        this.roundTrip = roundTrip;
    }

    public void setUseWallet(boolean useWallet) {
        this.useWallet = useWallet;
    }

    public void setEta(boolean eta) {
        this.eta = eta;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setBookingOptions(BookingOptions bookingOptions) {
        this.bookingOptions = bookingOptions;
    }

    public GeoJson getEtaCaptainLocation() {
        return etaCaptainLocation;
    }

    public GeoJson getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(GeoJson pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public GeoJson getPullDownLocation() {
        return pullDownLocation;
    }

    public void setPullDownLocation(GeoJson pullDownLocation) {
        this.pullDownLocation = pullDownLocation;
    }

    public void setPickUpLocationDetails(String pickUpLocationDetails) {
        this.pickUpLocationDetails = pickUpLocationDetails;
    }

    public void setPullDownLocationDetails(String pullDownLocationDetails) {
        this.pullDownLocationDetails = pullDownLocationDetails;
    }

    public StopWayPoint getStop() {
        return stop;
    }

    /**
     * Returns the field itself, not a copy: adding to it changes what the booking sends.
     */
    public List<GeoJson> getStops() {
        return stops;
    }

    public void setVoiceBase64(String voiceBase64) {
        this.voiceBase64 = voiceBase64;
    }

    /**
     * The backing field is transient, which Gson skips by default, so the path is lost when the
     * booking is serialized and parsed again.
     */
    public String getPickUpVoiceRecordingFilePath() {
        return pickUpVoiceRecordingFilePath;
    }

    public void setPickUpVoiceRecordingFilePath(String pickUpVoiceRecordingFilePath) {
        this.pickUpVoiceRecordingFilePath = pickUpVoiceRecordingFilePath;
    }

    /**
     * Maps only average from the captain_rating object; Gson ignores any other keys inside it.
     */
    public static class CaptainRating {
        @SerializedName("average")
        @Expose
        private Double average;

        /**
         * Null when the response gives no average.
         */
        public Double getAverage() {
            return average;
        }
    }
}
