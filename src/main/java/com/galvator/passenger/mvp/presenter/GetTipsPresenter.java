/*
 * Fetches a list of tip amounts as integers, wraps each one in a Tip and hands the list to a
 * Listener. sendToServer shows a progress bar and enqueues the token-authorised request, and both
 * callbacks hide the bar. On 200 it builds a new list in server order. On 422 it reads the error
 * body as JSON and toasts its message field. On 401 it clears the stored auth_token, opens
 * LogInActivity and calls finishAffinity itself, instead of going through responseLogout.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Tip;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;

public class GetTipsPresenter implements ServerPresenter<Object,List<Integer> > {
    Activity activity;
    Listener listener;
    public GetTipsPresenter(Activity activity,Listener listener){
        this.activity = activity;
        this.listener = listener;
    }


    @Override
    public void sendToServer(Object o) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        Log.e("sendToServer22","11111111");
        // The Object argument is ignored, and only the access token goes with the request.
        asi.getTips(UserUtil.getUserInstance().getAccessToken()).enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<List<Integer>>> call, retrofit2.Response<com.galvator.passenger.network.Response<List<Integer>>> response) {
        Log.e("gettipspresenter",response.message()+" code :"+response.code());
        UtilFunction.hideProgressBar();
        switch (response.code()){
            case 200:

                // A fresh list is built on each reply, so the listener can keep it. For a body of
                // [5, 10] the listener gets two Tip objects with amounts 5 and 10, in that order.
                List<Tip> list = new ArrayList<>();
                    // An empty data list still reaches the listener, as an empty Tip list rather
                    // than a skipped callback.
                    for (int i = 0 ; i < response.body().getData().size(); i++) {
                        Tip tip = new Tip();
                        Log.e("onResponse1111",String.valueOf(response.body().getData().get(i)));
                        tip.setAmount(response.body().getData().get(i));

                        list.add(tip);
                    }
                listener.getTipsPresenterResponse(list);
                break;
            case 422:
                try {
                    // string() reads and closes the body, so its text can be taken only once and
                    // is kept in errorResponse.
                    String errorResponse = response.errorBody().string();
                    // If the text is not JSON or has no message key, JSONException is thrown and
                    // caught below.
                    JSONObject jsonObject = new JSONObject(errorResponse);
                    UtilFunction.p(response.errorBody().toString());
                    String message = jsonObject.getString("message");
                    UtilFunction.showToast(activity,message);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case 500:
                UtilFunction.showToast(activity ,R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;
            case 401:
                UtilFunction.showToast(activity, R.string.error_401);
                // The stored auth_token key is removed and committed before the login screen is
                // started.
                SharedPreferenceUtils.getEditorInstance(activity).remove("auth_token");
                SharedPreferenceUtils.getEditorInstance(activity).commit();
                Intent intent = new Intent(activity, LogInActivity.class);
                activity.startActivity(intent);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so Back does not return to them.
                ActivityCompat.finishAffinity(activity);
                UtilFunction.showToast(activity, R.string.error_401);
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<List<Integer>>> call, Throwable t) {
        // Network or conversion failures give no listener callback, only the toast.
        Log.e("onFailure: ","111111111");
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity , R.string.failure_message);
    }


    /**
     * Called only from the 200 branch, with one Tip per integer received.
     */
    public interface Listener{
        void getTipsPresenterResponse(List<Tip> list);
    }
}
