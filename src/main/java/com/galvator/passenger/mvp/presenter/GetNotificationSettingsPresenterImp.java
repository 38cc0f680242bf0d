/*
 * Loads the notification settings for the current access token and delivers them to a Listener.
 * sendToServer shows a progress bar and enqueues the request, with this object as the Retrofit
 * callback. Each callback hides the bar first. On 200 the envelope's data object is passed on. 422
 * and 400 both go through responseError, 500 shows a toast and 401 calls responseLogout.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.widget.Toast;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.NotificationSettings;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class GetNotificationSettingsPresenterImp implements ServerPresenter<Object, NotificationSettings> {
    Activity activity;
    Listener listener;
    public GetNotificationSettingsPresenterImp(Activity activity ,Listener listener) {
        this.activity=activity;
        this.listener=listener ;
    }

    @Override
    public void sendToServer(Object o) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        // The Object parameter is not used, so null is fine. Only the stored access token is sent.
        asi.GetNotificationSettings(UserUtil.getUserInstance().getAccessToken()).enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<NotificationSettings>> call, retrofit2.Response<com.galvator.passenger.network.Response<NotificationSettings>> response) {
        UtilFunction.hideProgressBar();
        switch (response.code()){
            case 200:
                // This is the only place the listener is called. On errors or failure the caller
                // gets no callback, only the toast or the logout.
                listener.GetNotificationSettingsPresenterResponse(response.body().getData());
                break;
            case 422:
                UtilFunction.responseError(response,activity);
                break;
            case 500:
                UtilFunction.showToast(activity ,R.string.error_500);
                break;
            case 400:
                // Unlike most presenters here, a 400 is handed to responseError in the same way as
                // a 422, rather than getting the fixed error_400 toast.
                UtilFunction.responseError(response,activity);
                break;
            case 401:
                UtilFunction.responseLogout(activity);
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<NotificationSettings>> call, Throwable t) {
        // Called for network or conversion errors that carry no HTTP status. The listener is not
        // told.
        UtilFunction.hideProgressBar();
        t.printStackTrace();
        Toast.makeText(activity, "122333", Toast.LENGTH_SHORT).show();
        UtilFunction.showToast(activity ,  R.string.failure_message);
    }

    /**
     * Receives the parsed settings object, only after a 200 reply.
     */
    public interface Listener{
        void GetNotificationSettingsPresenterResponse(NotificationSettings notificationSettings);
    }
}
