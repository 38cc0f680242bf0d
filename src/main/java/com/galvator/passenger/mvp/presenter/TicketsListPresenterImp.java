/*
 * Loads one page of the user's tickets, as UploadReport entries, for the page number given to
 * sendToServer. It shows a progress bar, enqueues itself as the Retrofit callback and, on status
 * 200, hands the whole PaginationAPI page to the Listener. Error statuses give toasts, and other
 * outcomes only hide the bar.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.UploadReport;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;
import retrofit2.Response;

public class TicketsListPresenterImp implements ServerPresenter<Integer, PaginationAPI<UploadReport>> {
    Activity activity;
    Listener listener;

    public TicketsListPresenterImp(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface Listener {
        /**
         * Receives the whole PaginationAPI object rather than the inner list.
         */
        void TicketListPresenterResponse(PaginationAPI<UploadReport> response);
    }

    @Override
    public void sendToServer(Integer page) {
        ApiServiceInterface requestTicketList = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        Call<com.galvator.passenger.network.Response<PaginationAPI<UploadReport>>> ticketCall = requestTicketList.getTicketList(UserUtil.getUserInstance().getAccessToken(), page);
        // Shown after the call is built and hidden in onResponse or onFailure.
        UtilFunction.showProgressBar(activity);
        ticketCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<PaginationAPI<UploadReport>>> call, Response<com.galvator.passenger.network.Response<PaginationAPI<UploadReport>>> response) {
        Log.e("onResponse do action", response.message() + " code :" + response.code());
        UtilFunction.hideProgressBar();
        // Only 400, 200, 422 and 500 have branches; any other status, 401 included, only hides the
        // progress bar.
        switch (response.code()) {
            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;

            case 200:
                listener.TicketListPresenterResponse(response.body().getData());
                break;

            case 422:
                UtilFunction.responseError(response, activity);
                break;

            case 500:
                UtilFunction.showToast(activity, R.string.error_500);
                break;

        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<PaginationAPI<UploadReport>>> call, Throwable t) {
        // The listener is not called on a transport failure, so the caller gets no callback in
        // that case.
        t.printStackTrace();
        UtilFunction.hideProgressBar();

    }
}
