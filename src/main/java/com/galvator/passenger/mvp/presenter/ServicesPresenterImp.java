/*
 * Fetches the services offered for a trip from HomeActivity's static start and end coordinates,
 * optionally through a stop point, and hands them to an OnResponse handler. sendToServer builds
 * the request, shows a progress bar and enqueues this object as its own Retrofit callback.
 * onResponse or onFailure then hides the bar, shows any error feedback and calls the handler once:
 * onSuccess for status 200 and onFailure for every other outcome.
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
import com.galvator.passenger.mvp.model.Service;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class ServicesPresenterImp implements ServerPresenter<String, PaginationAPI<Service>> {
    Activity activity;
    OnResponse onresponseHandler;
    /**
     * Set by the caller before sendToServer; when non-null, the request goes through the
     * getServices overload that takes an extra stop argument, and when null the shorter overload
     * is used.
     */
    public String stopPoint;

    public ServicesPresenterImp(Activity activity, OnResponse onresponseHandler) {
        this.activity = activity;
        this.onresponseHandler = onresponseHandler;
    }

    @Override
    public void sendToServer(String search) {
        ApiServiceInterface requestService = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);

        Call<Response<PaginationAPI<Service>>> serverCall;
        // Both branches send the same fixed 20 and read HomeActivity.startLatLng and endLatLng, so
        // those must be set before this runs. A null search is sent as "_", so search == null
        // becomes "_" while "bus" is sent unchanged.
        if(stopPoint!=null)
            serverCall = requestService
                    .getServices(UserUtil.getUserInstance().getAccessToken(),
                            20, HomeActivity.startLatLng.latitude, HomeActivity.startLatLng.longitude,
                            HomeActivity.endLatLng.latitude, HomeActivity.endLatLng.longitude
                            , search == null ? "_" : search,stopPoint);
        else
            serverCall = requestService
                    .getServices(UserUtil.getUserInstance().getAccessToken(),
                            20, HomeActivity.startLatLng.latitude, HomeActivity.startLatLng.longitude,
                            HomeActivity.endLatLng.latitude, HomeActivity.endLatLng.longitude
                            , search == null ? "_" : search);
        // The bar shown here is hidden in whichever callback Retrofit later invokes, either
        // onResponse or onFailure.
        UtilFunction.showProgressBar(activity);
        serverCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<PaginationAPI<Service>>> call, retrofit2.Response<Response<PaginationAPI<Service>>> response) {
        Log.e("onResponse", "success" + response.message() + " " + response.code());
        UtilFunction.hideProgressBar();
        UtilFunction.hideProgressBar();
        switch (response.code()) {
            case 200:
                // Guards get(0), which is used only for logging, so an empty result list still
                // reaches the reverse step and onSuccess.
                if (!response.body().getData().getData().isEmpty())
                    Log.e("onResponse: ", response.body().getData().getData().get(0).getActivePrice() + " 1 " + onresponseHandler);
                List<Service> servs = response.body().getData().getData();
                // Reverses the body's list in place, so the handler receives the items in the
                // reverse of server order: [A, B, C] arrives as [C, B, A].
                Collections.reverse(servs);
                onresponseHandler.onSuccess(servs);
                break;

            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                onresponseHandler.onFailure();
                break;

            case 422:
                try {
                    // Reads the error body and shows its JSON "message" field as a toast. A read
                    // or parse error is only printed, and onFailure below is still called either
                    // way.
                    String errorResponse = response.errorBody().string();
                    JSONObject jObjError = new JSONObject(errorResponse);
                    UtilFunction.p(response.errorBody().toString());
                    String message = jObjError.getString("message");
                    UtilFunction.showToast(activity, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                onresponseHandler.onFailure();
                break;

            case 500:
                UtilFunction.showToast(activity, R.string.error_500);
                onresponseHandler.onFailure();
                break;

            case 401:
                UtilFunction.showToast(activity, R.string.error_401);
                // Clears the stored auth_token and commits before opening the login screen.
                // finishAffinity then closes the activities in this task, so Back does not return
                // to them.
                SharedPreferenceUtils.getEditorInstance(activity).remove("auth_token");
                SharedPreferenceUtils.getEditorInstance(activity).commit();
                Intent intent = new Intent(activity, LogInActivity.class);
                activity.startActivity(intent);
                ActivityCompat.finishAffinity(activity);
                UtilFunction.showToast(activity, R.string.error_401);
                onresponseHandler.onFailure();
                break;

            // Any other status, for example 404, reports failure to the handler without a toast.
            default:
                onresponseHandler.onFailure();
                break;
        }
    }

    @Override
    public void onFailure(Call<Response<PaginationAPI<Service>>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);
        onresponseHandler.onFailure();

    }

    /**
     * The callback contract: a request ends in exactly one of these two calls.
     */
    public interface OnResponse {
        void onSuccess(List<Service> services);

        void onFailure();

    }


}
