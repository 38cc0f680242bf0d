/*
 * Verifies an activation code by sending the phone number and code to verifyCode with a fixed
 * user-type argument, then maps the HTTP status onto the listener's callbacks. It shows no
 * progress bar. The listener reacts to 400, 500 and network failure itself, while 401 and 422 go
 * to the shared UtilFunction handlers.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class ConfirmPresenterImp implements ServerPresenter<User, User> {
    Activity activity;
    String code;
    Listner listner;

    public interface Listner {
        void confirmPresenterResponse(User user);

        void responseCode500();

        void responseCode400(String message);

        void error();

    }

    public ConfirmPresenterImp(Activity activity, Listner listner) {
        this.activity = activity;
        this.listner = listner;

    }

    @Override
    public void sendToServer(User modelObject) {
        ApiServiceInterface apiService =
                RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        Call<Response<User>> call = apiService.verifyCode(modelObject.getPhone_number(), modelObject.getActivation_code(), "passengers");

        // code keeps the last submitted activation code; each call to sendToServer overwrites it.
        code = modelObject.getActivation_code();
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<User>> call, retrofit2.Response<Response<User>> response) {
        Log.i("onResponse", String.valueOf(response.code()));
        // Statuses outside these five cases reach no listener method and show nothing.
        switch (response.code()) {
            case 401:
                UtilFunction.responseLogout(activity);
                break;
            case 200:

                User user = response.body().getData();
                listner.confirmPresenterResponse(user);

                break;
            case 422:
                // Parameters was wrong here you can get the error messages
                //  as response object that has key value pairs where key is field name and value is message
                UtilFunction.responseError(response, activity);
                break;
            case 400:
                //Front-end error
                try {
                    // If reading or parsing the body throws, the exception is only printed and
                    // responseCode400 is not called.
                    Response.ErrorResponse error = new Gson().fromJson(response.errorBody().string(), Response.ErrorResponse.class);
                    listner.responseCode400(error.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 500:
                //Internal server error
                listner.responseCode500();
                break;
        }

    }

    @Override
    public void onFailure(Call<Response<User>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.showToast(activity, R.string.failure_message);
        // createInstance runs before listener.error(), so any retry that the listener starts uses
        // whatever Retrofit instance this call leaves in place.
        RetorfitSingelton.createInstance();
        listner.error();

    }
}
