/*
 * Loads the user's past rides into PastRideFragment one page at a time, or a single past booking
 * when booking_id is set. sendToServer shows a progress bar and enqueues the request with itself
 * as the callback. onResponse hides the bar and, on 200, hands the PaginationAPI page to
 * fragment.setBookings. Error codes show toasts, a 401 also clears auth_token and restarts at
 * login, and codes that are not listed only hide the bar.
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
import com.galvator.passenger.mvp.view.Fragment.PastRideFragment;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import org.json.JSONObject;

import retrofit2.Call;

public class PastRidePresenter implements ServerPresenter<Integer, PaginationAPI<Booking>> {
    PastRideFragment fragment;
    /**
     * While this stays 0, requests are paged; any non-zero value switches to the by-id request and
     * the page argument is ignored.
     */
    public  int booking_id;

    public PastRidePresenter(PastRideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void sendToServer(Integer page) {

        ApiServiceInterface apiServiceInterface = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(fragment.activity);
        Call<Response<PaginationAPI<Booking>>> call;
        if (booking_id != 0)
            call = apiServiceInterface.getUpcomingRideForBookingId(UserUtil.getUserInstance().getAccessToken(), "PAST", booking_id);

        else
            call = apiServiceInterface.getUpcomingRide(UserUtil.getUserInstance().getAccessToken(), "PAST", page);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<PaginationAPI<Booking>>> call, retrofit2.Response<Response<PaginationAPI<Booking>>> response) {
        Log.e("onResponse", response.code() + "");

        UtilFunction.hideProgressBar();
        switch (response.code()) {
            case 200:


                // body() is taken as non-null on a 200, and the fragment receives the whole page
                // object, not just its list.
                PaginationAPI<Booking> res = response.body().getData();
                fragment.setBookings(res);

                break;
            case 422: // error validation
                try {
                    // get json object
                    String s = response.errorBody().string();
                    JSONObject jObjError = new JSONObject(s);
                    UtilFunction.p(response.errorBody().toString());

                    // get message
                    String message = jObjError.getString("message");

                    UtilFunction.showToast(fragment.activity, message);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 400: // wrong
                UtilFunction.showToast(fragment.activity, R.string.error_400);

                break;
            case 401: // not authorised
                UtilFunction.showToast(fragment.activity, R.string.error_401);

                // Logout here
                SharedPreferenceUtils.getEditorInstance(fragment.activity)
                        .remove("auth_token");
                SharedPreferenceUtils.getEditorInstance(fragment.activity).commit();
                // Redirect
                Intent i = new Intent(fragment.activity, LogInActivity.class);
                // Closing all the Activities
                fragment.activity.startActivity(i);
                // finishAffinity finishes the fragment's activity and those below it in the task,
                // so the login screen starts a fresh stack.
                ActivityCompat.finishAffinity(fragment.activity);
                // Show message here

                UtilFunction.showToast(fragment.activity, R.string.error_401);
                break;

            case 500: // server error
                UtilFunction.showToast(fragment.activity, R.string.error_500);

                break;
        }

    }

    @Override
    public void onFailure(Call<Response<PaginationAPI<Booking>>> call, Throwable t) {

        // A failed call never reaches onResponse, so the bar is hidden here and the fragment gets
        // no setBookings call.
        UtilFunction.hideProgressBar();
        t.printStackTrace();
        UtilFunction.showToast(fragment.activity, R.string.failure_message);

    }


}
