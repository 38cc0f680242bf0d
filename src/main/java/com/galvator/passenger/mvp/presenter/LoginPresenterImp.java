/*
 * Starts login by requesting an activation code for the given user's phone number, then reports
 * back through a Listener. sendToServer keeps the User it was given, and on a 200 reply that same
 * object is passed to loginPresenterResponse, not the response body. Both callbacks call
 * stopAnimation on the listener. On failure the shared Retrofit instance is also recreated with
 * createInstance.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class LoginPresenterImp implements ServerPresenter<User,User> {
    Activity activity;
    Listener listener;
    /**
     * Set by sendToServer and read in onResponse. A second send before the first reply replaces
     * it, so the earlier reply then reports the newer user.
     */
    User user ;
    public LoginPresenterImp(Activity activity ,Listener listener){
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void sendToServer(User user) {
        this.user = user;
        ApiServiceInterface apiServiceInterface = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        // "passengers" is sent as a fixed second argument next to the phone number. No access
        // token is sent on this request.
        apiServiceInterface.requestActivationCode(user.getPhone_number() , "passengers").enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<User>> call, retrofit2.Response<com.galvator.passenger.network.Response<User>> response) {
        // stopAnimation runs before any status is checked, so every HTTP reply ends the loading
        // state.
        listener.stopAnimation();
        switch (response.code()){
            case 200:
                // The response body is ignored on 200. The listener gets the User stored by
                // sendToServer.
                listener.loginPresenterResponse(user);
                break;
            case 422:
                UtilFunction.responseError(response,activity);
                break;
            case 500:
                UtilFunction.showToast(activity ,R.string.error_500);
                break;
            case 400:
                // A 400 goes through responseError in the same way as a 422.
                UtilFunction.responseError(response,activity);
                break;
            case 401:
                UtilFunction.responseLogout(activity);
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<User>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.showToast(activity , R.string.failure_message);

        // The shared Retrofit instance is recreated on every failure, before stopAnimation tells
        // the listener the request is over.
        RetorfitSingelton.createInstance();
        listener.stopAnimation();
    }

    /**
     * loginPresenterResponse is called only on 200, while stopAnimation is called on every reply
     * and every failure.
     */
    public interface Listener{
        void loginPresenterResponse(User user);
        void stopAnimation();
    }
}
