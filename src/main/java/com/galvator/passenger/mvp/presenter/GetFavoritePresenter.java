/*
 * Fetches the favorites list for the current access token and hands the unwrapped list to a
 * Listener. sendToServer shows a progress bar, builds the API interface from the shared Retrofit
 * instance and enqueues the call with this object as the callback. Either onResponse or onFailure
 * then hides the bar. A 200 reply passes the inner list of the paginated payload to the listener.
 * 422, 400, 500 and 401 go to the shared error, toast or logout helpers, and any other code does
 * nothing beyond hiding the bar.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import java.util.List;

import retrofit2.Call;

public class GetFavoritePresenter implements ServerPresenter<Object, PaginationAPI<Favorite>> {
    Activity activity;
    Listener listener;
    public GetFavoritePresenter(Activity activity,Listener listener){
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public void sendToServer(Object o) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        // The Object argument is never read, so callers may pass null. The request carries only
        // the token from the shared user instance.
        asi.getFavorite(UserUtil.getUserInstance().getAccessToken()).enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<PaginationAPI<Favorite>>> call, retrofit2.Response<com.galvator.passenger.network.Response<PaginationAPI<Favorite>>> response) {
        Log.e("GetFavoritePresenter",response.message()+" code :"+response.code());
        UtilFunction.hideProgressBar();
        switch (response.code()){
            case 200:
                // getData() is called twice because the outer envelope wraps a PaginationAPI,
                // whose own getData() holds the items of that page. The body is assumed present on
                // 200.
                listener.getFavoriteFromServer(response.body().getData().getData());
                break;
            case 422:
                UtilFunction.responseError(response,activity);
                break;
            case 500:
                UtilFunction.showToast(activity ,R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast(activity ,R.string.error_400);
                break;
            case 401:
                // A 401 goes to responseLogout instead of a toast.
                UtilFunction.responseLogout(activity);
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<PaginationAPI<Favorite>>> call, Throwable t) {
        // Runs when no usable HTTP response exists, such as a network or conversion error. The
        // listener is not called, so the toast is the only signal.
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity , R.string.failure_message);

    }
    /**
     * Called only from the 200 branch.
     */
    public interface Listener{
        void getFavoriteFromServer(List<Favorite> favoriteList);
    }
}
