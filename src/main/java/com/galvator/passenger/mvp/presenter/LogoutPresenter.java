/*
 * Logs the current user out on the server and turns the HTTP result into UI feedback. sendToServer
 * shows a progress bar and enqueues the logout call with the stored access token, passing itself
 * as the Retrofit callback; onResponse or onFailure then hides the bar. Only a 200 reaches the
 * Listener, whose logout() does the local sign-out. A 401 instead clears the stored auth_token and
 * restarts at the login screen. Codes other than 200, 400, 401, 422 and 500 only hide the bar.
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
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import org.json.JSONObject;

import retrofit2.Call;

public class LogoutPresenter implements ServerPresenter<Object, Object> {

    Activity activity;
    /**
     * Receives logout() only after the server answers 200.
     */
    Listener listener;

    public LogoutPresenter(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void sendToServer(Object o) {
        ApiServiceInterface apiServiceInterface = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        // The argument o is never read; the request carries only the access token.
        Call<Response<Object>> call = apiServiceInterface.logout(UserUtil.getUserInstance().getAccessToken());
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<Response<Object>> call, retrofit2.Response<Response<Object>> response) {
        Log.e("GetFavoritePresenter", response.message() + " code :" + response.code());
        UtilFunction.hideProgressBar();

        switch (response.code()) {
            case 200:
                listener.logout();
                break;
            case 422: // error validation
                try {
                    // A 422 body is expected to be JSON with a message field, which is shown as a
                    // toast; a null error body, invalid JSON or a missing field throws and is only
                    // printed, so the user sees nothing.
                    String s = response.errorBody().string();
                    JSONObject jObjError = new JSONObject(s);
                    String message = jObjError.getString("message");
                    UtilFunction.showToast(activity, message);


                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 400: // wrong
                UtilFunction.showToast(activity, R.string.error_400);

                break;
            case 401: // not authorised
                UtilFunction.showToast(activity, R.string.error_401);

                // Logout here
                SharedPreferenceUtils.getEditorInstance(activity)
                        .remove("auth_token");
                SharedPreferenceUtils.getEditorInstance(activity).commit();
                // Redirect
                Intent i = new Intent(activity, LogInActivity.class);
                // Closing all the Activities
                activity.startActivity(i);
                // finishAffinity closes this activity and those below it in the same task, so Back
                // from the login screen does not return into the signed-out app.
                ActivityCompat.finishAffinity(activity);
                // Show message here

                UtilFunction.showToast(activity, R.string.error_401);
                break;

            case 500: // server error
                UtilFunction.showToast(activity, R.string.error_500);

                break;
        }
    }

    @Override
    public void onFailure(Call<Response<Object>> call, Throwable t) {

        // Network or conversion failures land here instead of onResponse, so the progress bar has
        // to be hidden here too, and the Listener is not called.
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);
    }

    public interface Listener {
        void logout();
    }


}
