/*
 * Loads the causes for the signed-in user and groups them by rating value for the
 * OnResponseInterface listener. sendToServer ignores its argument, shows a progress bar and makes
 * one request with the fixed argument 100. The reply arrives in onResponse or onFailure on this
 * object, and both hide the bar. On a 200 the causes inside the paginated body become a map from
 * each rating value to the causes that share it. Error statuses split as in the sibling
 * presenters.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Cause;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CausePresenterImp implements ServerPresenter<Cause,PaginationAPI<Cause>> {
    OnResponseInterface mListenr;
    Activity activity;
    public CausePresenterImp(Activity activity,OnResponseInterface listener) {
        this.activity=activity;
        this.mListenr=listener;
    }


    public void sendToServer(Cause cause) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        asi.GetCauses(UserUtil.getUserInstance().getAccessToken(),100).enqueue(this);

    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<PaginationAPI<Cause>>> call, Response<com.galvator.passenger.network.Response<PaginationAPI<Cause>>> response) {
        Log.e("onResponse Cause",response.message()+" code :"+response.code());
        UtilFunction.hideProgressBar();

        switch (response.code()) {
            case 200:
                // group the causes by their rating value
                Map<Integer,List<Cause>> map=new HashMap<>();
                // Each cause goes into the list for its getRating_value(), and causes keep their
                // arrival order within a list. For example, ratings 1, 2, 1 give {1=[first,
                // third], 2=[second]}. A null rating becomes its own null key, which HashMap
                // allows.
                for (Cause c : response.body().getData().getData()){
                    List<Cause> list=map.get(c.getRating_value());
                    if (list==null){
                        list=new ArrayList<>();
                        map.put(c.getRating_value(),list);
                    }
                    list.add(c);
                }
                // Only the causes in the returned body are grouped. An empty list gives an empty
                // map, which is still passed to the listener.
                mListenr.populateCauses(map);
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
    public void onFailure(Call<com.galvator.passenger.network.Response<PaginationAPI<Cause>>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.showToast(activity,R.string.failure_message);
        UtilFunction.hideProgressBar();
    }

    public interface OnResponseInterface {
        void populateCauses(Map<Integer,List<Cause>> map);
    }
}
