/*
 * Loads one page of the signed-in user's wallet entries, 20 per page, for the page number given to
 * sendToServer. The presenter is its own Retrofit callback: it shows the progress bar before
 * enqueueing and hides it first thing in onResponse and onFailure. A 200 passes the PaginationAPI
 * data to the Listener, and other handled codes are turned into toasts or passed to UtilFunction
 * helpers.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Wallet;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;
import retrofit2.Response;

public class WalletListPresenter implements ServerPresenter<Integer, PaginationAPI<Wallet>>
{
    public WalletListPresenter(Listener listener, Activity activity)
    {
        this.listner=listener;
       this.activity=activity;
    }
    Listener listner;
    Activity activity;
    HomeActivity context;

    public interface Listener
    {
        void getWalletListResponse(PaginationAPI<Wallet> walletPaginationAPI);
    }

    @Override
    public void sendToServer(Integer pageNo) {
        UtilFunction.showProgressBar(activity);
        Call<com.galvator.passenger.network.Response<PaginationAPI<Wallet>>> walletListCall= RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class)
                .getWalletList(UserUtil.getUserInstance().getAccessToken(),pageNo,20);
        walletListCall.enqueue(this);

    }


    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<PaginationAPI<Wallet>>> call, Response<com.galvator.passenger.network.Response<PaginationAPI<Wallet>>> response)
    {
        UtilFunction.hideProgressBar();
        // Unlisted codes only hide the progress bar, and the listener is not called.
        switch (response.code()) {

            case 200:
                listner.getWalletListResponse(response.body().getData());
                break;

            case 422:
                // Error display for 422 is left to UtilFunction.responseError, which gets the
                // whole response.
                UtilFunction.responseError(response, activity);

                break;

            case 500:
                UtilFunction.showToast(activity, R.string.error500_message);
                break;
            case 400:
                UtilFunction.showToast(activity, R.string.error400_message);
                break;
            case 401:
                // Handling of an expired or rejected token is left to UtilFunction.responseLogout.
                UtilFunction.responseLogout(activity);
                break;
        }

    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<PaginationAPI<Wallet>>> call, Throwable t) {
        // Network or conversion failures give a generic toast and never reach the listener.
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);

    }
}
