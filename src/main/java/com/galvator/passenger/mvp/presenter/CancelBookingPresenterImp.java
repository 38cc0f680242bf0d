/*
 * Asks the server to cancel a booking for the signed-in user and shows a progress bar until the
 * reply. sendToServer remembers the booking in mBooking. On a 200 that stored object, not anything
 * from the reply body, is passed to the Listener, so it reflects the booking as the caller held
 * it. Other statuses split as in the sibling presenters: 401 logs out, 400 and 500 show toasts,
 * and 422 goes to the shared error handler.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Cancels a booking by id. Its constructor takes the listener first, unlike most presenters.
 */
public class CancelBookingPresenterImp implements ServerPresenter<Booking,Object> {
    Listener listener;
    Activity activity;
    public CancelBookingPresenterImp(Listener listener, Activity activity) {

        this.listener=listener;
        this.activity=activity;
    }

    /**
     * Set on every sendToServer and read in onResponse. If a second cancel is sent before the
     * first reply arrives, both 200 replies report the later booking.
     */
    Booking mBooking;

    public void sendToServer(Booking booking2Cancel) {
        mBooking=booking2Cancel;
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        // Only the booking's id goes to the server, not the booking body.
        asi.cancelBooking(UserUtil.getUserInstance().getAccessToken(), booking2Cancel.getId()).enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<Object>> call, Response<com.galvator.passenger.network.Response<Object>> response) {
        Log.e("1","success"+response.message()+" "+response.code());
        UtilFunction.hideProgressBar();

        switch (response.code()) {
            case 200:
                listener.cancelBookingPresenterResponse(mBooking);
                break;
            case 401://invalid auth token
                UtilFunction.responseLogout(activity);
                break;
            case 500:
                UtilFunction.showToast(activity,R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;
            case 422:
                UtilFunction.responseError(response,activity);
                break;

        }

    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<Object>> call, Throwable t) {
        UtilFunction.hideProgressBar();
        t.printStackTrace();
        UtilFunction.showToast(activity,R.string.failure_message);
    }

    public interface Listener {
        void cancelBookingPresenterResponse(Booking booking);
    }
}
