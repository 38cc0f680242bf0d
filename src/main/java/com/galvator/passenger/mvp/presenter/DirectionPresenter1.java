/*
 * Requests a route through a list of map points and passes the resulting Direction to the listener
 * on a 200 reply. Each LatLng is sent as a "lat,lng" string, and the list size picks which
 * getDirection overload is called. No progress bar is used.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Direction;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import java.util.ArrayList;

import retrofit2.Call;

public class DirectionPresenter1 implements ServerPresenter<ArrayList<LatLng>, Direction> {
    Listener listener;
    Activity activity;

    public interface Listener {
        void getDirectionPresenterResponse(Direction direction);
    }

    public DirectionPresenter1(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void sendToServer(ArrayList<LatLng> modelObject) {

        ApiServiceInterface apiService =
                RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        Call<Response<Direction>> call;
        // Exactly three points use the three-point overload; any other size sends only the first
        // two, so a list of four drops its last two points, and a list shorter than two throws at
        // get(1). A point (24.7, 46.6) is sent as "24.7,46.6" by concatenating the two doubles.
        if (modelObject.size() == 3)
            call = apiService.getDirection(UserUtil.getUserInstance().getAccessToken(), modelObject.get(0).latitude + "," + modelObject.get(0).longitude, modelObject.get(1).latitude + "," + modelObject.get(1).longitude, modelObject.get(2).latitude + "," + modelObject.get(2).longitude);
        else
            call = apiService.getDirection(UserUtil.getUserInstance().getAccessToken(), modelObject.get(0).latitude + "," + modelObject.get(0).longitude, modelObject.get(1).latitude + "," + modelObject.get(1).longitude);

        call.enqueue(this);
    }

    @Override
    public void onResponse(Call <Response<Direction>> call, retrofit2.Response<Response<Direction>> response) {
        Log.e("BookingPresenter1", "success" + response.message() + " " + response.code());
        // 400 and any unlisted status have no case, so nothing is shown for them.
        switch (response.code()) {
            case 200:
                listener.getDirectionPresenterResponse(response.body().getData());
                break;
            case 401:
                //Unauthenticated
                UtilFunction.responseLogout(activity);
                break;
            case 422:
                // Parameters was wrong here you can get the error messages
                //  as response object that has key value pairs where key is field name and value is message
                UtilFunction.responseError(response, activity);
                break;
            case 500:
                //Internal server error
                UtilFunction.showToast(activity, R.string.error_500);
                break;
        }
    }

    @Override
    public void onFailure(Call <Response<Direction>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.showToast(activity, R.string.failure_message);
    }
}
