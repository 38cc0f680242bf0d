/*
 * Accepts or refuses a booking suggestion on the server, choosing the endpoint from
 * SuggestionObject's approval flag. On status 200 it passes the server's message to a Listener,
 * and on errors it shows toasts through context. Whether an instance was built with an Activity or
 * only a Context decides which side effects are possible: the progress bar and the 401 logout need
 * the activity.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;
import retrofit2.Response;

public class SuggestionPreseinterImpl implements ServerPresenter<SuggestionPreseinterImpl.SuggestionObject, Object> {
    Activity activity;
    /**
     * Only the two-argument constructor sets this, so with the other two constructors setListener
     * must be called before a 200 reply arrives, because that case calls the listener without a
     * null check.
     */
    Listener listener;
    /**
     * The Context constructor leaves activity null, and the Activity constructors use the activity
     * as context too. Toasts and 422 errors go through context; the progress bar and the 401
     * logout need activity.
     */
    Context context;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public SuggestionPreseinterImpl(Activity activity, Listener listener) {
        this.activity = activity;
        this.context = activity;
        this.listener = listener;
    }

    public SuggestionPreseinterImpl(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * Builds an instance that has no activity: sendToServer then shows no progress bar and a 401
     * reply is ignored.
     */
    public SuggestionPreseinterImpl(Context context) {
        this.context = context;
    }

    @Override
    public void sendToServer(SuggestionObject object) {
        ApiServiceInterface apiService = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        if (activity != null) {
            UtilFunction.showProgressBar(activity);
        }
        Call<com.galvator.passenger.network.Response<Object>> suggestionCall;
        // isApproved defaults to false, so new SuggestionObject(42) with no setApproved(true) call
        // sends refuseSuggestion(token, 42).
        if (object.isApproved) {
            //Accept
            suggestionCall = apiService.acceptSuggestion(UserUtil.getUserInstance().getAccessToken(), object.booking_id);
        } else {
            //Refuse
            suggestionCall = apiService.refuseSuggestion(UserUtil.getUserInstance().getAccessToken(), object.booking_id);
        }
        suggestionCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<Object>> call, Response<com.galvator.passenger.network.Response<Object>> response) {
        Log.e("GetFavoritePresenter", response.message() + " code :" + response.code());
        // Called whether or not this instance showed a bar, since an instance without an activity
        // never shows one.
        UtilFunction.hideProgressBar();
        switch (response.code()) {
            case 500:
                UtilFunction.showToast(context, R.string.error_500);
                break;

            case 200:
                listener.suggestionSubmitted(response.body().getMessage());
                break;

            case 401:
                // Logout needs an Activity, so an instance built from a Context alone does nothing
                // on 401.
                if (activity != null)
                    UtilFunction.responseLogout(activity);
                break;

            case 422:
                UtilFunction.responseError(response, context);
                break;
            case 400:
                UtilFunction.showToast(context, R.string.error_400);
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<Object>> call, Throwable t) {
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(context, R.string.failure_message);
    }

    public interface Listener {
        void suggestionSubmitted(String msg);
    }

    /**
     * Request value: booking_id names the booking, and isApproved, which can only be written
     * through setApproved, picks accept (true) or refuse (false).
     */
    public static class SuggestionObject {


        public int booking_id;
        private boolean isApproved;

        public SuggestionObject(int booking_id) {
            this.booking_id = booking_id;
        }

        public void setApproved(boolean approved) {
            isApproved = approved;
        }
    }
}
