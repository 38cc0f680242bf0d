/*
 * Posts the passenger's rating for a booking and hands the result back through
 * OnResponseInterface. The booking is taken from DriverOnTheRoadFragment's static
 * driverOnTheRoadBooking when the presenter is created, unless setBooking replaces it before
 * sendToServer. sendToServer remembers the rating value, shows a progress bar and enqueues the
 * post for that booking's id. A 200 passes the booking and the remembered value to populateRate,
 * while errors show toasts and a 401 clears auth_token and restarts at login.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.Rating;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.mvp.view.Fragment.DriverOnTheRoadFragment;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class RatePresenterImp implements ServerPresenter<Rating, Object>, Callback<Response<Object>> {

    Activity activity;
    OnResponseInterface mListener;
    /**
     * Kept from the request because the 200 response body is never read; sending a rating of 4
     * leads to populateRate(booking, 4).
     */
    int rateValue;
    /**
     * Read once at construction, so later changes to the static field are not seen; booking must
     * be non-null by the time sendToServer calls getId().
     */
    Booking booking = DriverOnTheRoadFragment.driverOnTheRoadBooking;


    public RatePresenterImp(Activity activity, OnResponseInterface onResponseInterface) {
        this.activity = activity;
        this.mListener = onResponseInterface;
    }

    /**
     * Call this before sendToServer to rate a booking other than the one captured at construction.
     */
    public void setBooking(Booking driverBooking) {
        this.booking = driverBooking;
    }

    @Override
    public void sendToServer(Rating rate) {
        ApiServiceInterface apiServiceInterface = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        rateValue = rate.getRating();
        Call<Response<Object>> call = apiServiceInterface.PostRate(UserUtil.getUserInstance().getAccessToken(), booking.getId(), rate);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
        Log.e("onResponse", response.message() + " code :" + response.code());
        UtilFunction.hideProgressBar();

        switch (response.code()) {
            case 200:
                // Only the code decides success, and the listener receives the same booking object
                // the request used.
                mListener.populateRate(booking, rateValue);
                break;
            case 422: // error validation
                try {
                    // The 422 body's message field is shown as a toast; a null body, bad JSON or a
                    // missing field is only printed.
                    String s = response.errorBody().string();
                    JSONObject jObjError = new JSONObject(s);
                    String message = jObjError.getString("message");
                    UtilFunction.showToast(activity, message);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 400: // wrong
                UtilFunction.showToast(activity, R.string.error_400);

                break;
            case 401: // not authorised
                UtilFunction.showToast(activity, R.string.error_401);

                // Logout here
                SharedPreferenceUtils.getEditorInstance(activity)
                        .remove("auth_token");
                SharedPreferenceUtils.getEditorInstance(activity).commit();
                // Redirect
                Intent i = new Intent(activity, LogInActivity.class);
                // Closing all the Activities
                activity.startActivity(i);
                // Ends this activity and those below it in the task, so the login screen starts
                // fresh.
                ActivityCompat.finishAffinity(activity);
                // Show message here

                UtilFunction.showToast(activity, R.string.error_401);
                break;

            case 500: // server error
                UtilFunction.showToast(activity, R.string.error_500);

                break;
        }
    }

    @Override
    public void onFailure(Call<Response<Object>> call, Throwable t) {

        t.printStackTrace();
        // Failures never call populateRate; the user only sees the failure toast.
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);


    }

    public interface OnResponseInterface {
        void populateRate(Booking booking, int rateValue);
    }

}
