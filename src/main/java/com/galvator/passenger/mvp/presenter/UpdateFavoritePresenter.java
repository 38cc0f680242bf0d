/*
 * Saves an edited Favorite on the server and reports the outcome. sendToServer sends the
 * favorite's id and the favorite object with the access token, shows a progress bar and enqueues
 * this object as the callback. On status 200, onResponse passes the response body's data to the
 * Listener. A 401 clears the stored token and returns to login, other error statuses show toasts,
 * and a network failure also shows a toast.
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
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateFavoritePresenter implements ServerPresenter<Favorite, Object> {
    Activity activity;
    Listener listener;

    public UpdateFavoritePresenter(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void sendToServer(Favorite favorite) {
        ApiServiceInterface apiService = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        // The same Favorite supplies both the id argument and the body, so it must be non-null and
        // carry the id of an existing record.
        Call<com.galvator.passenger.network.Response<Object>> updateFavoriteCall = apiService.updateFavorite(UserUtil.getUserInstance().getAccessToken(),
                favorite.getId(),
                favorite);
        updateFavoriteCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<Object>> call, Response<com.galvator.passenger.network.Response<Object>> response) {
        Log.e("GetFavoritePresenter", response.message() + " code :" + response.code());
        UtilFunction.hideProgressBar();
        // Statuses without a case, such as 404, only hide the progress bar, and the listener is
        // not called.
        switch (response.code()) {
            case 500:
                UtilFunction.showToast(activity, R.string.error_500);
                break;

            case 200:
                // The listener receives the body's data as an untyped Object, in whatever shape
                // Gson produced for it.
                listener.updateFavoriteListener(response.body().getData());
                break;

            case 401:
                UtilFunction.showToast(activity, R.string.error_401);
                // The token is removed and committed before login starts, and finishAffinity
                // closes this task's activities so Back cannot return to an unauthenticated
                // screen.
                SharedPreferenceUtils.getEditorInstance(activity).remove("auth_token");
                SharedPreferenceUtils.getEditorInstance(activity).commit();
                Intent intent = new Intent(activity, LogInActivity.class);
                activity.startActivity(intent);
                ActivityCompat.finishAffinity(activity);
                UtilFunction.showToast(activity, R.string.error_401);
                break;

            case 400:
                UtilFunction.showToast(activity, R.string.error_400);
                break;


            case 422:
                try {
                    // Reads the error body once and shows its JSON "message" as a toast; a missing
                    // field or a body that is not JSON is only printed.
                    String errorResponse = response.errorBody().string();
                    JSONObject jObjError = new JSONObject(errorResponse);
                    String message = jObjError.getString("message");
                    UtilFunction.showToast(activity, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<Object>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(activity, R.string.failure_message);
    }

    /**
     * Called only on status 200.
     */
    public interface Listener {
        void updateFavoriteListener(Object response);
    }
}
