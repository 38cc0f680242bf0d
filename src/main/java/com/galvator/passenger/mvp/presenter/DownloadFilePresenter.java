/*
 * Downloads a file as a raw ResponseBody and hands it to the listener unchanged on a 200 reply.
 * The class implements Retrofit's Callback directly with ResponseBody, because the body is not
 * wrapped in the app's Response type. The progress bar shown in sendToServer is hidden in both
 * callbacks.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

public class DownloadFilePresenter implements Callback<ResponseBody> {
    Listener listener;
    Activity activity;

    public interface Listener {
        void getFileFromServer(ResponseBody responseBody);
    }

    public DownloadFilePresenter(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }


    public void sendToServer(String filePath) {

        ApiServiceInterface apiService =
                RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);


        UtilFunction.showProgressBar(activity);
        // The path gets a fixed prefix with no separator added, e.g. "/a.pdf" becomes
        // "data1/a.pdf", so the caller's path must already start with any separator the URL needs.
        filePath = "data1" + filePath;
        Call<ResponseBody> call =
                apiService.downloadFileUrl(filePath);

        call.enqueue(this);

    }


    @Override
    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
        Log.e("DownloadFilePresenter", response.message() + " code :" + response.code());
        UtilFunction.hideProgressBar();
        // Codes other than these five only hide the spinner.
        switch (response.code()) {
            case 200:
                // The body is passed as-is; this class never reads it, so reading and closing it
                // fall to the listener.
                listener.getFileFromServer(response.body());
                break;
            case 401:
                //Unauthenticated
                UtilFunction.responseLogout(activity);
                break;
            case 422:
                // Parameters was wrong here you can get the error messages
                //  as response object that has key value pairs where key is field name and value is message
                UtilFunction.responseError(response, activity);
                break;
            case 400:
                //Front-end error
                UtilFunction.showToast(activity, R.string.error_400);
                break;
            case 500:
                //Internal server error
                UtilFunction.showToast(activity, R.string.error_500);
                break;
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);
    }
}
