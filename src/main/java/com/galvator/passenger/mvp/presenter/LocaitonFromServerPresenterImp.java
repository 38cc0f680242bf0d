/*
 * Asks the server to describe a map point and returns the result paired with a status value that
 * the caller sets. Only one request is kept: sendToServer cancels any earlier call held in the
 * call field before enqueuing a new one, and onFailure stays silent when the failure came from
 * that cancellation. isSource is read when a request is built and status when a reply arrives, so
 * each must be set before the matching step. A 400 reply goes to the listener's setErrorlocation
 * instead of a toast.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.LocationServer;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class LocaitonFromServerPresenterImp implements ServerPresenter<LatLng, LocationServer> {
    Activity activity;
    /**
     * Holds the latest request so the next sendToServer can cancel it.
     */
    Call<Response<LocationServer>> call;
    LocaitonFromServerListener mListener;
    /**
     * Sent with each request as 1 or 0. It stays 0 until setSource(true) is called.
     */
    int isSource = 0;
    /**
     * Not sent to the server. It is only returned to the listener as the first half of the Pair.
     */
    int status;

    public void setSource(boolean source) {
        if (source)
            isSource = 1; //1 =>source:true
        else
            isSource = 0; //0 => null
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public LocaitonFromServerPresenterImp(Activity activity, LocaitonFromServerListener mListener) {
        this.activity = activity;
        this.mListener = mListener;
    }

    @Override
    public void sendToServer(LatLng latLng) {
        if (call != null) {
            // A cancelled call ends in onFailure with isCanceled() true, so its result never
            // reaches the listener after a newer request has started.
            call.cancel();
        }
        ApiServiceInterface apiServiceInterface = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        // latLng must not be null. Its latitude and longitude go as separate parameters.
        call = apiServiceInterface.getLocationNameServer(UserUtil.getUserInstance().getAccessToken(), latLng.latitude, latLng.longitude, isSource);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<LocationServer>> call, retrofit2.Response<Response<LocationServer>> response) {
        UtilFunction.hideProgressBar();
        switch (response.code()) {
            case 200:

                // status is read now, not when the request was sent. If setStatus(2) is called, a
                // request is sent, and setStatus(3) is called before the reply, the listener
                // receives (3, data).
                Pair<Integer, LocationServer> p = new Pair<>(status, response.body().getData());
                mListener.setLocationFromServer(p);
                break;
            case 500:
                UtilFunction.showToast(activity,R.string.error_500);
                break;
            case 400:
                // A 400 is reported to the listener rather than shown as a toast.
                mListener.setErrorlocation();
                break;
            case 422:
                UtilFunction.responseError(response ,activity);
                break;
            case 401:
                UtilFunction.responseLogout(activity);
                break;
        }
    }

    @Override
    public void onFailure(Call<Response<LocationServer>> call, Throwable t) {
        UtilFunction.hideProgressBar();
        t.printStackTrace();
        // Failures caused by the cancel in sendToServer are skipped here, so replacing a request
        // shows no error.
        if (!call.isCanceled())
            UtilFunction.showToast(activity, R.string.failure_message);
    }

    /**
     * setLocationFromServer is called on 200 and setErrorlocation on 400.
     */
    public interface LocaitonFromServerListener {
        void setLocationFromServer(Pair<Integer, LocationServer> pair);

        void setErrorlocation();
    }
}
