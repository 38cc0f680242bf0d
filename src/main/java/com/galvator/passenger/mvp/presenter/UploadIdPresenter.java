/*
 * Uploads an identity image picked by the caller: sendToServer compresses the file at the given
 * path, wraps it as a multipart part named by keyName and sends it with the current user's access
 * token and id. The presenter itself is the Retrofit callback passed to enqueue, so onResponse or
 * onFailure hides the progress bar shown before the request. A 200 hands the returned User to the
 * Listener, while error codes become toasts and 401 also logs the user out and returns to the
 * login screen.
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
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UploadIdPresenter implements ServerPresenter<String, User> {


    /**
     * Receives the updated User only when the server answers 200.
     */
    Listener listener;
    Activity activity;

    public  interface Listener {
          void idUploaded(User  user);
    }

    /**
     * Becomes the multipart form field name, so setKeyName must be called before sendToServer.
     */
    String keyName;

    public void setKeyName(String keyName){
        this.keyName=keyName;
    }


    public UploadIdPresenter(Activity activity,Listener listener){
        this.activity=activity;
        this.listener=listener;

    }

    @Override
    public void sendToServer(String image) {

        File file = new File(image);
        File compressed_profile = null;

        try {
            // Compression runs before anything else. If it throws IOException, nothing is sent, the
            // progress bar is never shown and a toast says so.
            compressed_profile = new Compressor(activity).compressToFile(file);
            RequestBody profileFile =
                    RequestBody.create(MediaType.parse("*/*"), compressed_profile);

            MultipartBody.Part profile_pic =
                    MultipartBody.Part.createFormData(keyName, compressed_profile.getName(), profileFile);

            // Logs original and compressed sizes in whole kilobytes by integer division, e.g.
            // 2,500,000 bytes gives 2441.
            Log.e("sendToServer122", file.length()/1024 + " " + compressed_profile.length()/1024);
            ApiServiceInterface apiService = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
            UtilFunction.showProgressBar(activity);
            // The progress bar is shown just before enqueueing, so every path that reaches a
            // callback hides it again.
            apiService.uploadIDImage(UserUtil.getUserInstance().getAccessToken(), UserUtil.getUserInstance().getId(), profile_pic,"PUT")
                    .enqueue(this);
        } catch (IOException e) {
            e.printStackTrace();
            UtilFunction.showToast(activity, R.string.failure_message);
        }
    }


    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<User>> call, Response<com.galvator.passenger.network.Response<User>> response) {

        Log.e("uploadpresenter" , response.message() + " code :" + response.code());
        UtilFunction.hideProgressBar();
        // Codes not listed here, such as 403 or 404, only hide the progress bar and give no toast
        // or callback.
        switch (response.code()) {

            case 200:
                listener.idUploaded(response.body().getData());
                break;
            case 422:
                // The 422 error body is read as JSON and its "message" field is shown; if reading
                // or parsing fails the exception is only printed and no toast appears.
                try {
                    String errorResponse = response.errorBody().string();
                    JSONObject jsonObject = new JSONObject(errorResponse);
                    String message = jsonObject.getString("message");
                    UtilFunction.showToast(activity, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 500:
                UtilFunction.showToast(activity, R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;


            case 401:
                UtilFunction.showToast(activity, R.string.error_401);
                // The stored auth token is removed and committed before the login screen opens.
                SharedPreferenceUtils.getEditorInstance(activity).remove("auth_token");
                SharedPreferenceUtils.getEditorInstance(activity).commit();

                Intent intent = new Intent(activity, LogInActivity.class);
                activity.startActivity(intent);
                // Closes this activity and the ones below it in the same task, so back navigation
                // cannot return to screens that needed the old token.
                ActivityCompat.finishAffinity(activity);


                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<User>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);
    }
}
