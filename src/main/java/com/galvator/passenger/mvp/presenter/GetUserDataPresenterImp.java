/*
 * Requests the current user's data, sending the access token together with the app's version code,
 * and hands the returned User to a Listener. sendToServer reads the version from the package
 * manager and then enqueues the call with this object as the callback. On 200 the envelope's data
 * goes to the listener. 422 goes to responseError, 400 and 500 get fixed toasts, and 401 goes to
 * responseLogout.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class GetUserDataPresenterImp implements ServerPresenter<Object , User> {
    Activity activity;
    Listner listner;
    public GetUserDataPresenterImp(Activity activity , Listner listner){
        this.activity = activity;
        this.listner = listner;
    }



    @Override
    public void sendToServer(Object o) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        PackageInfo pInfo  = null;
        // verCode is a long because getLongVersionCode can return a value wider than an int on
        // newer platforms. PackageInfoCompat falls back to the plain int versionCode on older
        // ones.
        long verCode=0;
        try {
            // Flag 0 asks only for the basic PackageInfo fields, which are enough to read the
            // version code.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
             verCode= PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (Exception e) {
            e.printStackTrace();
            // If the lookup throws, Integer.MAX_VALUE is sent instead, widened to the long
            // 2147483647, so the request still goes out.
            verCode =  Integer.MAX_VALUE;
        }
        // No progress bar is shown before this request, yet both callbacks still call
        // hideProgressBar.
        asi.GetUserData(UserUtil.getUserInstance().getAccessToken() , verCode).enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<User>> call, retrofit2.Response<com.galvator.passenger.network.Response<User>> response) {
        Log.e("onResponse GetUserData",response.message()+" code :"+response.code());
        UtilFunction.hideProgressBar();
        switch (response.code()){
            case 200:
                // The body is assumed present on 200, and getData() unwraps the User from the
                // envelope.
                listner.getUserDataPresenterResponse(response.body().getData());
                break;
            case 422:
                UtilFunction.responseError(response,activity);
                break;
            case 500:
                UtilFunction.showToast(activity ,R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast( activity,R.string.error_400);
                break;
            case 401:
                UtilFunction.responseLogout(activity);
                break;
        }

    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<User>> call, Throwable t) {
        // Failure gives the listener no callback, only the shared failure toast.
        t.printStackTrace();
        UtilFunction.hideProgressBar();

        UtilFunction.showToast(activity , R.string.failure_message);
    }
    /**
     * Implemented by the caller and invoked only on a 200 reply.
     */
    public interface Listner{
        void getUserDataPresenterResponse(User user);
    }
}
