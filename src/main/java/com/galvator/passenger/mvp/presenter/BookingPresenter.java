/*
 * Fetches one booking by id for the signed-in user and hands it to the Listener on a 200.
 * sendToServer shows a progress bar, keeps the enqueued call in a field and makes this object the
 * callback. Each response or failure hides the bar again. A 401 logs the user out, 400 and 500
 * show toasts, 422 goes to the shared error handler, and any other status only hides the bar.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class BookingPresenter implements ServerPresenter<Integer, Booking> {
    Listener listener;
    Activity activity;
    /**
     * Holds the most recently enqueued call; each sendToServer replaces it, and nothing in this
     * class cancels it.
     */
    private Call<Response<Booking>> call;

    public BookingPresenter(Activity activity, Listener listener) {

        this.activity = activity;
        this.listener = listener;
    }


    public void sendToServer(Integer id) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
         call = asi.getBooking(UserUtil.getUserInstance().getAccessToken(), id);
        call.enqueue(this);

    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<Booking>> call, retrofit2.Response<com.galvator.passenger.network.Response<Booking>> response) {
        Log.e("BookingPresenter1", "success" + response.message() + " " + response.code());
        UtilFunction.hideProgressBar();

        switch (response.code()) {
            case 200:
                // Hands over the booking from the reply body's data.
                listener.getBookingPresenterResponse(response.body().getData());
                break;
            case 401://invalid auth token
                UtilFunction.responseLogout(activity);
                break;
            case 500:
                UtilFunction.showToast(activity, R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;
            case 422:
                UtilFunction.responseError(response, activity);
                break;
        }

    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<Booking>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.showToast(activity, R.string.failure_message);
        UtilFunction.hideProgressBar();
    }

    public interface Listener {
        void getBookingPresenterResponse(Booking booking);
    }
}
