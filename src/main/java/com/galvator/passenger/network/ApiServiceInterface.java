/*
 * Declares the Retrofit endpoints of the passenger backend, each returning a Call that does
 * nothing until the caller executes or enqueues it. Relative paths resolve against the base URL
 * built in RetorfitSingelton, which ends in "/api/", so "booking" lands under that segment, while
 * a path starting with a slash would drop it. Most backend calls carry the session token in the
 * Authorization header and decode into the wrapper Response, often around PaginationAPI for paged
 * lists. The Google Maps calls and the distance matrix call decode their bodies directly instead.
 * ServerPresenter implementations can act as the callback for the wrapper-typed calls.
 */
package com.galvator.passenger.network;

import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.Cause;
import com.galvator.passenger.mvp.model.DestanceService;
import com.galvator.passenger.mvp.model.Direction;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.model.GeoService;
import com.galvator.passenger.mvp.model.Location;
import com.galvator.passenger.mvp.model.LocationServer;
import com.galvator.passenger.mvp.model.NotificationItem;
import com.galvator.passenger.mvp.model.NotificationSettings;
import com.galvator.passenger.mvp.model.Predictions;
import com.galvator.passenger.mvp.model.Rating;
import com.galvator.passenger.mvp.model.Report;
import com.galvator.passenger.mvp.model.Ride;
import com.galvator.passenger.mvp.model.Service;
import com.galvator.passenger.mvp.model.UploadReport;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.model.Wallet;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.mvp.presenter.SetPickupPinPresenter;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiServiceInterface {

    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("request/activation_code")
    Call<Response<User>> requestActivationCode(
            @Field("phone_number") String phoneNumber,
            @Field("provider") String provider);

    /**
     * Pairs with requestActivationCode: the same phone number and provider are sent together with
     * the received code, and the reply wraps a User.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("request/verify")
    Call<Response<User>> verifyCode(
            @Field("phone_number") String phoneNumber,
            @Field("activation_code") String activationCode,
            @Field("provider") String provider);

    /**
     * Sends the push token as a form field for the session given in Authorization; the wrapper is
     * used without a type argument, so no payload type is declared.
     */
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    @POST("notification_token")
    Call<Response> FCMToken(
            @Header("Authorization") String token,
            @Field("notification_token") String notification_token);

    /**
     * The three unnamed parts must be prebuilt MultipartBody.Part objects that carry their own
     * form names. Named parts such as id, gender and email go through the first converter that
     * accepts them, and ScalarsConverterFactory, registered first in RetorfitSingelton, sends
     * these String and int values as plain text rather than as JSON-quoted strings.
     */
    @Multipart
    @Headers({"Accept: application/json"})
    @POST("passenger")
    Call<Response<User>> CompleteInfo(
            @Part MultipartBody.Part ImageFile,
            @Part MultipartBody.Part frontImageFile,
            @Part MultipartBody.Part backImageFile,
            @Part("id") int user_id,
            @Part("email") String email,
            @Part("username") String username,
            @Part("first_name") String firstName,
            @Part("gender") int gender,
            @Part("birthday") String date,
            @Part("last_name") String lastName,
            @Part("activation_code") String activation_code,
            @Part("whatsapp_number") String whatsapp_number,
            @Part("id_card") String id_card
    );

    /**
     * Lists services for the pick and pull coordinates at the given datetime, and perPage sets the
     * page size of the returned PaginationAPI.
     */
    @GET("service")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<Service>>> getServices(
            @Header("Authorization") String token,
            @Query("perPage") int perPage,
            @Query("pick_lat") double pick_lat,
            @Query("pick_lng") double pick_lng,
            @Query("pull_lat") double pull_lat,
            @Query("pull_lng") double pull_lng,
            @Query("datetime") String datetime);

    @GET("service")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<Service>>> getServices(
            @Header("Authorization") String token,
            @Query("perPage") int perPage,
            @Query("pick_lat") double pick_lat,
            @Query("pick_lng") double pick_lng,
            @Query("pull_lat") double pull_lat,
            @Query("pull_lng") double pull_lng,
            @Query("datetime") String datetime,
            @Query("stop") String stop);

    /**
     * Returns a User for the token in Authorization and adds version_code as a query value on the
     * same request.
     */
    @GET("check_auth")
    @Headers({"Accept: application/json"})
    Call<Response<User>> GetUserData(
            @Header("Authorization") String token,
            @Query("version_code") long version_code
    );

    /**
     * Has no Accept header and a String result, so ScalarsConverterFactory, registered before
     * Gson, returns the body as raw text instead of parsing it.
     */
    @GET("terms_conditions_passenger")
    Call<String> getTermsConditions();

    @GET("passenger_rating_cause")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<Cause>>> GetCauses(
            @Header("Authorization") String token,
            @Query("perPage") int perPage);

    /**
     * Gson serializes the Booking into the JSON request body, and the reply is decoded back into a
     * Booking inside the wrapper.
     */
    @POST("booking")
    @Headers({"Accept: application/json"})
    Call<Response<Booking>> PostBook(
            @Header("Authorization") String token,
            @Body Booking booking
    );

    /**
     * The body type is a class nested in SetPickupPinPresenter, so changing its fields changes the
     * JSON this PUT sends.
     */
    @PUT("booking/set_pickup")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> setPinPosition(
            @Header("Authorization") String token,
            @Body SetPickupPinPresenter.PickupLocation pickupLocation
    );

    @GET("booking/{booking_id}")
    @Headers({"Accept: application/json"})
    Call<Response<Booking>> getBooking(
            @Header("Authorization") String token,
            @Path("booking_id") int booking_id
    );

    /**
     * Confirming and refusing a suggestion are two separate endpoints; both send no body, only the
     * token and the booking id in the path.
     */
    @POST("booking/{booking_id}/confirm_suggestion")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> acceptSuggestion(
            @Header("Authorization") String token,
            @Path("booking_id") int booking_id
    );

    @POST("booking/{id}/refuse_suggestion")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> refuseSuggestion(
            @Header("Authorization") String token,
            @Path("id") int booking_id
    );

    /**
     * Returns a paged booking list in which filter selects the list and page is the page number;
     * the method below reuses the same path but narrows by booking_id instead of paging.
     */
    @GET("booking")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<Booking>>> getUpcomingRide(
            @Header("Authorization") String token,
            @Query("filter") String filter,
            @Query("page") int page
    );


    @GET("booking")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<Booking>>> getUpcomingRideForBookingId(
            @Header("Authorization") String token,
            @Query("filter") String filter,
            @Query("booking_id") int bookingId
    );

    @GET("booking/{id}/details")
    @Headers({"Accept: application/json"})
    Call<Response<Ride>> getRideDetails(
            @Header("Authorization") String token,
            @Path("id") int booking_id
    );

    @GET("location/where")
    @Headers({"Accept: application/json"})
    Call<Response<LocationServer>> getLocationNameServer(
            @Header("Authorization") String token,
            @Query("lat") Double lat,
            @Query("lng") Double lng,
            @Query("source") int source
    );


    /**
     * An absolute URL overrides the base URL, so this goes to the Google Geocoding service with
     * latlng as "lat,lng" text and the caller's key, and the body decodes straight into GeoService
     * with no wrapper.
     */
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GeoService> getLocationName(
            @Query("latlng") String latlng,
            @Query("key") String key
    );

    /**
     * Also an absolute Google URL; Retrofit sends each element of types as its own repeated
     * parameter, so the list ["a","b"] becomes types=a&types=b.
     */
    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    Call<Predictions> getPlacesAutoComplete(
            @Query("input") String search,
            @Query("types") List<String> types,
            @Query("language") String language,
            @Query("key") String key
    );

    /**
     * Requests a route between the origins and destinations strings. The overload below adds stop,
     * and a null stop there sends the same request as this one.
     */
    @GET("maps/directions/open_route")
    @Headers({"Accept: application/json"})
    Call<Response<Direction>> getDirection(
            @Header("Authorization") String token,
            @Query("origins") String origin,
            @Query("destinations") String destination
    );


    @GET("maps/directions/open_route")
    @Headers({"Accept: application/json"})
    Call<Response<Direction>> getDirection(
            @Header("Authorization") String token,
            @Query("origins") String origin,
            @Query("destinations") String destination,
            @Query("stop") String stop
    );

    /**
     * Searches areas by free text, with perPage bounding the size of the returned page.
     */
    @GET("area")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<Location>>> areas(
            @Header("Authorization") String token,
            @Query("search") String search,
            @Query("perPage") int perPage
    );

    @GET("favorite_address")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<Favorite>>> getFavorite(
            @Header("Authorization") String token
    );

    @POST("favorite_address")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> addFavorite(
            @Header("Authorization") String token,
            @Body Favorite favorite
    );

    /**
     * Sends the favorite's id in the path and the whole Favorite as the JSON body.
     */
    @PUT("favorite_address/{id}")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> updateFavorite(
            @Header("Authorization") String token,
            @Path("id") int id,
            @Body Favorite favorite
    );

    /**
     * Unlike add and update, delete types its wrapper payload as Favorite rather than Object.
     */
    @DELETE("favorite_address/{id}")
    @Headers({"Accept: application/json"})
    Call<Response<Favorite>> deleteFavorite(
            @Header("Authorization") String token,
            @Path("id") int id
    );

    @POST("ticket")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> PostReport(
            @Header("Authorization") String token,
            @Body UploadReport uploadReport
    );

    /**
     * parent_id is boxed, so passing null leaves it out of the query entirely.
     */
    @GET("ticket_type/{id}/questions")
    @Headers({"Accept: application/json"})
    Call<Response<Report>> getReport(
            @Header("Authorization") String token,
            @Path("id") int type_id,
            @Query("parent_id") Integer parent_id
    );

    /**
     * Uses a backend path but no wrapper, so the reply decodes directly into DestanceService,
     * while units and language pass through as query text.
     */
    @GET("maps/distance_matrix")
    @Headers({"Accept: application/json"})
    Call<DestanceService> getCostPredication(
            @Header("Authorization") String token,
            @Query("units") String units,
            @Query("language") String language,
            @Query("origins") String origin,
            @Query("destinations") String destinations
    );

    /**
     * Cancels by sending DELETE to the booking's path with no body.
     */
    @DELETE("booking/{booking_id}")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> cancelBooking(
            @Header("Authorization") String token,
            @Path("booking_id") int booking_id
    );

    /**
     * Pages through tickets by page number; getTicket below fetches one by its id in the path.
     */
    @GET("ticket")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<UploadReport>>> getTicketList(
            @Header("Authorization") String token,
            @Query("page") int page_num
    );

    @GET("ticket/{id}")
    @Headers({"Accept: application/json"})
    Call<Response<UploadReport>> getTicket(
            @Header("Authorization") String token,
            @Path("id") int report_id
    );

    @GET("notification")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<NotificationItem>>> getNotificationList(
            @Header("Authorization") String token,
            @Query("page") int page_num
    );

    /**
     * Sends the Rating in the JSON body and the booking id in the path.
     */
    @Headers({"Accept: application/json"})
    @POST("booking/{id}/rate")
    Call<Response<Object>> PostRate(
            @Header("Authorization") String token,
            @Path("id") int bookingId,
            @Body Rating rating
    );

    /**
     * The wrapper's payload here is a plain list of integers.
     */
    @GET("passenger_rating_cause/tipping_options")
    @Headers({"Accept: application/json"})
    Call<Response<List<Integer>>> getTips(
            @Header("Authorization") String token
    );

    @GET("transactions")
    @Headers({"Accept: application/json"})
    Call<Response<PaginationAPI<Wallet>>> getWalletList(
            @Header("Authorization") String token,
            @Query("page") int page_num,
            @Query("perPage") int perPage
    );

    @GET("preferences")
    @Headers({"Accept: application/json"})
    Call<Response<NotificationSettings>> GetNotificationSettings(@Header("Authorization") String token);

    @PUT("preferences")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> PostNotificationSettings(@Header("Authorization") String token, @Body NotificationSettings notificationSettings);

    /**
     * Sends the whole User object as the JSON body of a PUT.
     */
    @PUT("debug_view")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> DebuggingView(@Header("Authorization") String token, @Body User user);

    /**
     * Sends a multipart POST with the image and a _method text part. Retrofit still uses POST, and
     * _method is only another form part for the server to read.
     */
    @Multipart
    @Headers({"Accept: application/json"})
    @POST("passenger/{id}")
    Call<Response<User>> uploadIDImage(@Header("Authorization") String token,
                                       @Path("id") int passengerId,
                                       @Part MultipartBody.Part image,
                                       @Part("_method") String _method
    );

    /**
     * Sends a PUT with no body; only the token identifies the session.
     */
    @PUT("logout")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> logout(
            @Header("Authorization") String token
    );

    @PUT("accept_terms")
    @Headers({"Accept: application/json"})
    Call<Response<Object>> approveTerms(@Header("Authorization") String token);

    @GET
    Call<ResponseBody> downloadFileUrl(@Url String fileUrl);

}
