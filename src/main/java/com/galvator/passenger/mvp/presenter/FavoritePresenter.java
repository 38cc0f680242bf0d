/*
 * Adds a place to the user's favorites by posting the Favorite model with the stored access token.
 * A 200 reply only tells the listener that it succeeded, with no data. Other handled statuses show
 * toasts or go to the shared logout and validation handlers. No progress bar is shown, and a
 * network failure shows a toast without calling the listener.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class FavoritePresenter implements ServerPresenter<Favorite, Object> {
    Listner listner;
    HomeActivity context;
    Activity activity;

    public interface Listner {
        void favoritePresenterResponse();
    }

    /**
     * The arguments are listener first, then activity, the reverse of most presenters here.
     */
    public FavoritePresenter(Listner listner, Activity activity) {
        this.listner = listner;
        this.activity = activity;
    }

    @Override
    public void sendToServer(Favorite modelObject) {
        ApiServiceInterface service = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        // The whole model object is passed to addFavorite, unlike the delete presenter, which
        // sends only an id.
        Call<Response<Object>> call = service.addFavorite
                (UserUtil.getUserInstance().getAccessToken(), modelObject);


        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
        Log.e("onResponse Locations", response.message() + " code :" + response.code());

        // Unlisted status codes do nothing.
        switch (response.code()) {
            case 200:
                listner.favoritePresenterResponse();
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
            // The 400 and 500 cases use the error400_message and error500_message strings, not the
            // error_400 and error_500 ones that the other presenters here show.
            case 400:
                //Front-end error
                UtilFunction.showToast(activity, R.string.error400_message);
                break;
            case 500:
                //Internal server error
                UtilFunction.showToast(activity, R.string.error500_message);
                break;
        }

    }

    @Override
    public void onFailure(Call<Response<Object>> call, Throwable t) {
        UtilFunction.showToast(activity, R.string.failure_message);
        t.printStackTrace();
    }
}
