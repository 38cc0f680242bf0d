/*
 * Posts a User object together with the stored access token to the DebuggingView endpoint and only
 * reports problems back. There is no listener. A 200 reply is ignored, and error statuses show
 * toasts or go to the shared logout and validation handlers. A network failure is only printed.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class DebuggingViewPresenter implements ServerPresenter<User, Object> {
    public static boolean ischecked;
    Activity context;

    public DebuggingViewPresenter(Activity context) {
        this.context = context;
    }

    @Override
    public void sendToServer(User modelObject) {

        ApiServiceInterface service = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        // The token is read from the UserUtil singleton at send time, not when the presenter is
        // built.
        Call<Response<Object>> call = service.DebuggingView(UserUtil.getUserInstance().getAccessToken(), modelObject);
        call.enqueue(this);


    }

    @Override
    public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
        // There is no case for 200, so a successful reply has no visible effect.
        switch (response.code()) {
            case 401:
                //Unauthenticated
                UtilFunction.responseLogout(context);
                break;
            case 422:
                // Parameters was wrong here you can get the error messages
                //  as response object that has key validation pairs where key is field name and value is message
                UtilFunction.responseError(response, context);
                break;
            case 400:
                //Front-end error
                UtilFunction.showToast(context, R.string.error_400);
                break;
            case 500:
                //Internal server error
                UtilFunction.showToast(context, R.string.error_500);

                break;
        }

    }

    @Override
    public void onFailure(Call<Response<Object>> call, Throwable t) {
        // The failure is only printed; unlike the other presenters here, no toast is shown.
        t.printStackTrace();
    }
}
