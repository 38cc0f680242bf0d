package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.NotificationItem;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

/**
 * Loads one page of notifications for the current user and hands that page to Listener.
 */
public class NotificationListPresenterImp implements ServerPresenter<Integer, PaginationAPI<NotificationItem>> {
    Activity activity;
    Listener listener;

    public NotificationListPresenterImp(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void sendToServer(Integer page) {
        ApiServiceInterface apiServiceInterface = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        Call<Response<PaginationAPI<NotificationItem>>> call = apiServiceInterface.getNotificationList(UserUtil.getUserInstance().getAccessToken(), page);
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<PaginationAPI<NotificationItem>>> call, retrofit2.Response<Response<PaginationAPI<NotificationItem>>> response) {
        Log.e("onResponse do action", response.message() + " code :" + response.code());
        UtilFunction.hideProgressBar();
         // 200 hands the page to the listener; any other code tells it the page did not load. 422
         // and 401 are delegated to UtilFunction, and codes not listed show no message.
         if (response.code() != 200) listener.notificationsNotLoaded();
         switch (response.code()) {

            case 200:
                // This assumes a 200 response always carries a body with data.
                listener.notificationsLoaded(response.body().getData());
                break;

            case 422: // error validation
                UtilFunction.responseError(response, activity);

                break;

            case 400: // wrong
                UtilFunction.showToast(activity, R.string.error_400);

                break;
            case 401: // not authorised
                UtilFunction.responseLogout(activity);

                break;

            case 500: // server error
                UtilFunction.showToast(activity, R.string.error_500);

                break;
        }
    }

    @Override
    public void onFailure(Call<Response<PaginationAPI<NotificationItem>>> call, Throwable t) {

        // A network failure hides the progress bar, shows a toast and tells the listener the page
        // did not load.
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);
        listener.notificationsNotLoaded();
    }

    public interface Listener {
        /**
         * Receives the page from a 200 response.
         */
        void notificationsLoaded(PaginationAPI<NotificationItem> notifications);

        void notificationsNotLoaded();
    }


}
