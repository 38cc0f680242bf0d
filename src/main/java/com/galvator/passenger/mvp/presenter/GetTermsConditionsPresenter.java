/*
 * Downloads the terms-and-conditions text as a plain String and passes it to a Listener. It
 * implements Retrofit's Callback directly rather than ServerPresenter. Its sendToServer takes no
 * argument, and the request carries no access token. A progress bar is shown before the call and
 * hidden in both callbacks. A 200 body goes to the listener, and the other listed codes go to the
 * shared error, toast or logout helpers.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetTermsConditionsPresenter implements Callback<String>{
    Activity activity;
    Listener listener;
    public GetTermsConditionsPresenter(Activity activity,Listener listener){
        this.activity = activity;
        this.listener = listener;
    }

    public void sendToServer() {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        // No token is read here, so this presenter does not touch UserUtil's user instance.
        asi.getTermsConditions().enqueue(this);
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Log.e("GetFavoritePresenter",response.message()+" code :"+response.code());
        UtilFunction.hideProgressBar();
        switch (response.code()){
            case 200:
                // The raw String body is passed on unchanged, and nothing here parses it.
                listener.getTermsFromServer(response.body());
                break;
            case 422:
                UtilFunction.responseError(response,activity);
                break;
            case 500:
                UtilFunction.showToast(activity ,R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;
            case 401:
                UtilFunction.responseLogout(activity);
                break;
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Failure gives the listener no callback. Only the toast is shown after the bar is hidden.
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity , R.string.failure_message);

    }
    /**
     * Receives the String body from a 200 reply.
     */
    public interface Listener{
        void getTermsFromServer(String body);
    }
}
