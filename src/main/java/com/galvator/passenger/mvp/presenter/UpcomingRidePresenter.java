/*
 * Fetches the passenger's bookings with status "UPCOMING" for MyRideFragment and passes the
 * returned list to fragment.setBookings. The booking_id field picks the request: when it is
 * non-zero, a lookup for that single booking is sent; when it is zero, the page given to
 * sendToServer is sent. All UI feedback, including the progress bar, toasts and the 401 logout,
 * goes through fragment.activity.
 */
package com.galvator.passenger.mvp.presenter;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.mvp.view.Fragment.MyRideFragment;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UpcomingRidePresenter implements ServerPresenter<Integer, PaginationAPI<Booking>> {
    /**
     * Every callback uses fragment.activity, so it must still be non-null when the reply arrives.
     */
    MyRideFragment fragment;

    public UpcomingRidePresenter(MyRideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void sendToServer(Integer page) {
        ApiServiceInterface requestUpcomingRides = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(fragment.activity);
        Call<com.galvator.passenger.network.Response<PaginationAPI<Booking>>> serverCall;
        // booking_id keeps its default of 0 unless a caller sets it, and while it is 0 the page is
        // used. With booking_id = 57 the page argument is ignored and the booking-specific
        // endpoint is called.
        if (booking_id != 0) {
            serverCall = requestUpcomingRides.getUpcomingRideForBookingId(UserUtil.getUserInstance().getAccessToken(), "UPCOMING", booking_id);
        }else {
            serverCall = requestUpcomingRides.getUpcomingRide(UserUtil.getUserInstance().getAccessToken(), "UPCOMING", page);
        }
        serverCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<PaginationAPI<Booking>>> call, Response<com.galvator.passenger.network.Response<PaginationAPI<Booking>>> response) {

        Log.e("UpcomingRide", String.valueOf(response.code()));
        UtilFunction.hideProgressBar();
        switch (response.code()) {
            case 200:
                // Unwraps the response, then the page, and passes only the inner list of bookings
                // to the fragment.
                List<Booking> bookings = response.body().getData().getData();
                fragment.setBookings(bookings);
                break;
            case 400:
                UtilFunction.showToast(fragment.activity, R.string.error_400);
                break;
            case 422:
                try {
                    // Shows the "message" field of the JSON error body as a toast; any read or
                    // parse error is only printed.
                    String  errorResponse = response.errorBody().string();
                    JSONObject jObjError = new JSONObject(errorResponse);
                    UtilFunction.p(response.errorBody().toString());
                    String message = jObjError.getString("message");
                    UtilFunction.showToast(fragment.activity, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 500:
                UtilFunction.showToast(fragment.activity, R.string.error_500);
                break;

            case 401:
                UtilFunction.showToast(fragment.activity, R.string.error_401);
                // Removes the saved auth_token, commits, starts the login screen and finishes the
                // activities in this task, so the user must sign in again.
                SharedPreferenceUtils.getEditorInstance(fragment.activity).remove("auth_token");
                SharedPreferenceUtils.getEditorInstance(fragment.activity).commit();
                Intent intent = new Intent(fragment.activity, LogInActivity.class);
                fragment.activity.startActivity(intent);
                ActivityCompat.finishAffinity(fragment.activity);
                UtilFunction.showToast(fragment.activity, R.string.error_401);
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<PaginationAPI<Booking>>> call, Throwable t) {
        UtilFunction.hideProgressBar();
        t.printStackTrace();
        UtilFunction.showToast(fragment.activity, R.string.failure_message);
    }
    /**
     * Public and kept between calls: once set to a non-zero id, every later sendToServer asks for
     * that booking until a caller resets it to 0.
     */
    public int booking_id;
}
