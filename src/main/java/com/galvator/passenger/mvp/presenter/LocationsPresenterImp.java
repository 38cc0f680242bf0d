/*
 * Searches server-side areas by the name held in a Location and passes the matching page of
 * results to a listener. It keeps the last call and cancels it before each new search, so results
 * from a replaced query are dropped, and failures from that cancellation are not toasted. No
 * progress bar is shown or hidden. On 200 the inner list of the paginated payload goes to
 * populateLocations. Error codes use the shared toast, responseError and logout helpers.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Location;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import java.util.List;

import retrofit2.Call;

public class LocationsPresenterImp implements ServerPresenter<Location, PaginationAPI<Location>> {
    public static boolean ischecked = false;
    Activity context;
    OnResponseInterface responseInterface;
    /**
     * Most recent search. It is replaced on every sendToServer and cancelled when the next search
     * starts.
     */
    private Call<Response<PaginationAPI<Location>>> call;

    public LocationsPresenterImp(OnResponseInterface responseInterface, Activity context) {
        this.responseInterface = responseInterface;
        this.context = context;
    }

    @Override
    public void sendToServer(Location location) {
        // cancelRequest runs only when a previous call exists, so it never sees a null call.
        if (call != null) {
            cancelRequest();
        }
        ApiServiceInterface apiServiceInterface = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        // Only location.getName() is read from the Location. The fixed value 25 is sent as the third
        // argument.
        call = apiServiceInterface.areas(UserUtil.getUserInstance().getAccessToken(), location.getName(), 25);

        // This object is the callback, so the reply comes back to onResponse or onFailure below.
        call.enqueue(this);
    }

    private void cancelRequest() {
        call.cancel();
    }

    @Override
    public void onResponse(Call<Response<PaginationAPI<Location>>> call, retrofit2.Response<Response<PaginationAPI<Location>>> response) {
        Log.e("onResponse Locations", response.message() + " code :" + response.code());
        switch (response.code()) {
            case 200:
                // The envelope's data is a PaginationAPI whose getData() holds the locations for
                // this page. The body is assumed present on 200.
                responseInterface.populateLocations(response.body().getData().getData());
                break;
            case 500:
                UtilFunction.showToast(context, R.string.error500_message);
                break;
            case 400:
                UtilFunction.showToast(context, R.string.error400_message);
                break;
            case 422:
               // A 422 is handed to responseError with the activity, which receives the raw
               // response.
               UtilFunction.responseError(response,context);
                break;
            case 401:
                UtilFunction.responseLogout(context);
                break;
        }
    }

    @Override
    public void onFailure(Call<Response<PaginationAPI<Location>>> call, Throwable t) {
        t.printStackTrace();
        // A cancelled call means a newer search replaced it, so no failure toast is shown.
        if (!call.isCanceled())
            UtilFunction.showToast(context, R.string.failure_message);
    }

    /**
     * Receives search results. This class calls populateLocations on a 200 reply.
     */
    public interface OnResponseInterface {
        void populateLocations(List<Location> locations);

        void onFailure(List<String> errors);

    }
}
