/*
 * Deletes one saved favorite by id with the stored access token and hands the Favorite returned by
 * the server to the listener. A progress bar is shown before the request is queued and hidden
 * first in both onResponse and onFailure, so every outcome clears it. Errors become toasts or go
 * to the shared logout and validation handlers. The listener is called only on 200.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class DeleteFavoritePresenter implements ServerPresenter<Favorite, Favorite> {
    Listener listener;
    Activity activity;

    public interface Listener {
        void deleteFavoriteListener(Favorite favorite);
    }

    public DeleteFavoritePresenter(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void sendToServer(Favorite favorite) {
        ApiServiceInterface apiService =
                RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        // Only the favorite's id is sent with the token; its other fields are not read.
        Call<Response<Favorite>> call =
                apiService.deleteFavorite(UserUtil.getUserInstance().getAccessToken(), favorite.getId());

        call.enqueue(this);

    }

    @Override
    public void onResponse(Call <Response<Favorite> > call, retrofit2.Response<Response<Favorite>> response) {
        Log.e("GetFavoritePresenter", response.message() + " code :" + response.code());
        UtilFunction.hideProgressBar();
        // A status outside these five cases only hides the spinner.
        switch (response.code()) {
            case 200:
                listener.deleteFavoriteListener(response.body().getData());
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
            case 400:
                //Front-end error
                UtilFunction.showToast(activity, R.string.error_400);
                break;
            case 500:
                //Internal server error
                UtilFunction.showToast(activity, R.string.error_500);
                break;
        }
    }

    @Override
    public void onFailure(Call < Response<Favorite>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);
    }
}
