/*
 * Sends the user's notification settings to the server and reports success to a Listener.
 * sendToServer shows a progress bar and enqueues the post with the access token. onResponse hides
 * the bar and calls the Listener only on 200; other listed codes leave error display to
 * UtilFunction or to a fixed toast. Network failures hide the bar and show a failure toast without
 * notifying the Listener.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.NotificationSettings;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class PostNotificationSettingsPresenterImp implements ServerPresenter<NotificationSettings, Object> {
    Activity activity;
    Listener listener;

    public PostNotificationSettingsPresenterImp(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public void sendToServer(NotificationSettings notificationSettings) {
        ApiServiceInterface apiServiceInterface = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        // The settings are passed straight to PostNotificationSettings along with the access
        // token.
        Call<Response<Object>> call = apiServiceInterface.PostNotificationSettings(UserUtil.getUserInstance().getAccessToken(),notificationSettings);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
        UtilFunction.hideProgressBar();

         switch (response.code()) {

            case 200:
                // The response body is not read; success is signalled by the 200 code alone.
                listener.PostNotificationSettingsPresenterResponse();
                break;

            case 422: // error validation
                UtilFunction.responseError(response, activity);

                break;

            case 400: // wrong
                // 400 goes through responseError like 422 instead of the fixed error_400 toast.
                UtilFunction.responseError(response, activity);

                break;
            case 401: // not authorised
                // The 401 sign-out is delegated entirely to UtilFunction.responseLogout.
                UtilFunction.responseLogout(activity);

                break;

            case 500: // server error
                UtilFunction.showToast(activity, R.string.error_500);

                break;
        }
    }

    @Override
    public void onFailure(Call<Response<Object>> call, Throwable t) {
        // Neither this path nor the codes missing from the switch ever call the Listener.
        UtilFunction.hideProgressBar();

        t.printStackTrace();
        UtilFunction.showToast(activity, R.string.failure_message);
    }

    public interface Listener {
        void PostNotificationSettingsPresenterResponse();
    }

}
