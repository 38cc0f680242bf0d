/*
 * Tells the server that the signed-in user approves the terms and routes the reply by HTTP status.
 * sendToServer enqueues the call with this object as its callback, so onResponse or onFailure runs
 * later. Only a 200 reaches the Listener; 401 logs out, 400 and 500 show toasts, and 422 goes to
 * the shared error handler. The User argument is never read, because the token comes from
 * UserUtil.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;
import retrofit2.Response;

public class ApproveTermsConditionsImp implements ServerPresenter<User,Object> {
    Listener listener;
    Activity activity;
    public ApproveTermsConditionsImp(Activity activity,Listener listener) {
        this.activity=activity;
        this.listener=listener;
    }


    public void sendToServer(User user) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        asi.approveTerms(UserUtil.getUserInstance().getAccessToken()).enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<Object>> call, Response<com.galvator.passenger.network.Response<Object>> response) {

        // Statuses not listed, such as 403 or 404, match no case and produce no action.
        switch (response.code()) {
            case 200:
                listener.approveTermsResponse();
                break;
            case 401://invalid auth token
                UtilFunction.responseLogout(activity);
                break;
            case 500:
                UtilFunction.showToast(activity,R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;
            case 422:
                UtilFunction.responseError(response,activity);

                break;
        }

    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<Object>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.showToast(activity,R.string.failure_message);
        // Calls RetorfitSingelton.createInstance after the toast. This presenter never shows a
        // progress bar, so it has none to hide.
        RetorfitSingelton.createInstance();
    }

    public interface Listener {
        void approveTermsResponse();
    }
}
