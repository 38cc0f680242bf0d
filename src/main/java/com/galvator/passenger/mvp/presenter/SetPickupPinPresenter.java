/*
 * Sends the passenger's chosen pickup point to the server as fire-and-forget, with no listener and
 * no progress bar. The GeoJson is wrapped in PickupLocation so that it travels under a
 * "pickup_location" key. A successful reply does nothing visible; only the error statuses and
 * network failures give the user feedback.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;

import com.google.gson.annotations.SerializedName;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.GeoJson;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;
import retrofit2.Response;

public class SetPickupPinPresenter implements ServerPresenter<GeoJson, Object> {

    Activity activity;

    public SetPickupPinPresenter(Activity activity) {
        this.activity = activity;
    }

    public static class PickupLocation {

        @SerializedName("pickup_location")
        public GeoJson location;

        public  PickupLocation(GeoJson location){
            this.location = location;
        }
    }

    @Override
    public void sendToServer(GeoJson pickupLocation) {
        ApiServiceInterface request = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        Call<com.galvator.passenger.network.Response<Object>> serverCall = request.setPinPosition(UserUtil.getUserInstance().getAccessToken(), new PickupLocation(pickupLocation));
        serverCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<Object>> call, Response<com.galvator.passenger.network.Response<Object>> response) {
        // Statuses not listed here, 200 included, are ignored.
        switch (response.code()) {
            case 422:
                // The error response and its display are left to UtilFunction.responseError, using
                // this presenter's activity.
                UtilFunction.responseError(response, activity);
                break;

            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;

            case 500:
                UtilFunction.showToast(activity, R.string.error_500);
                break;

            case 401:
                UtilFunction.responseLogout(activity);
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<Object>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.showToast(activity, R.string.failure_message);
        // After a transport failure, asks the Retrofit singleton to create its instance again
        // before the next getRetrofitInstance call.
        RetorfitSingelton.createInstance();
    }
}
