/*
 * Fetches the details of one ride by booking id and returns the parsed Ride to a Listener. The id
 * given to sendToServer is sent with the access token. A progress bar is shown before the call and
 * hidden in whichever callback fires. Status 200 hands the envelope's data to the listener, 422
 * goes to responseError, 400 and 500 show fixed toasts, and 401 calls responseLogout. Both fields
 * are read and written only through private accessors.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Ride;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import retrofit2.Call;

public class GetRideDetailsPresenter implements ServerPresenter<Integer, Ride> {

    private Listener listener;
    private Activity activity;

    /**
     * This constructor takes the listener first and the activity second, the reverse of most
     * presenters here.
     */
    public GetRideDetailsPresenter(Listener listener , Activity activity){
        // Both values are stored as given with no null check. A null listener only shows up when a
        // 200 reply arrives and getListener() is dereferenced.
        this.setListener(listener);
        this.setActivity(activity);
    }

    @Override
    public void sendToServer(Integer bookingId) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(getActivity());
        // bookingId is passed through unchanged, with no range or null check in this class.
        asi.getRideDetails(UserUtil.getUserInstance().getAccessToken(), bookingId).enqueue(this);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<Ride>> call, retrofit2.Response<com.galvator.passenger.network.Response<Ride>> response) {
        UtilFunction.hideProgressBar();
        switch (response.code()){
            case 200:
                // The body is assumed non-null on 200. getData() unwraps the Ride from the server
                // envelope.
                getListener().getRideDetailsFromServer(response.body().getData());
                break;
            case 422:
                UtilFunction.responseError(response,getActivity());
                break;
            case 500:
                UtilFunction.showToast(getActivity() ,R.string.error_500);
                break;
            case 400:
                UtilFunction.showToast(getActivity() ,R.string.error_400);
                break;
            case 401:
                UtilFunction.responseLogout(getActivity());
                break;
        }
    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<Ride>> call, Throwable t) {

        // The listener gets no callback on failure, so the caller learns of it only through the
        // toast.
        t.printStackTrace();
        UtilFunction.hideProgressBar();
        UtilFunction.showToast(getActivity() , R.string.failure_message);
    }

    /**
     * The accessors are private, so nothing outside the class can replace the listener or activity
     * after construction.
     */
    private Listener getListener() {
        return listener;
    }

    private void setListener(Listener listener) {
        this.listener = listener;
    }

    private Activity getActivity() {
        return activity;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called only from the 200 branch, with the Ride from the envelope.
     */
    public interface Listener{
        void getRideDetailsFromServer(Ride ride);
    }

}
