/*
 * Submits the passenger's profile-completion form: up to three local images are compressed and
 * wrapped as multipart parts, then sent with the text fields in one Retrofit call. The activity
 * supplies the Context for compression and the progress bar. The listener receives the server's
 * User only on a 200 reply. The presenter passes itself as the Retrofit callback, so onResponse or
 * onFailure hides the progress bar that sendToServer shows.
 */
package com.galvator.passenger.mvp.presenter;

import android.util.Log;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.view.Activities.CompleteInfoActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class CompleteInfoPresenterImp implements ServerPresenter<User, User> {
    CompleteInfoActivity activity;
    Listner listner;

    public interface Listner {
        void CompleteInfoPresenterResponse(User user);
    }

    public CompleteInfoPresenterImp(CompleteInfoActivity activity, Listner listner) {
        this.activity = activity;
        this.listner = listner;
    }

    @Override
    public void sendToServer(User modelObject) {
        try {

            // Each part stays null when its image is absent, and that null is passed as-is to
            // CompleteInfo alongside the filled parts.
            MultipartBody.Part profile_image = null;
            MultipartBody.Part id_card_front = null;
            MultipartBody.Part id_card_back = null;
            if (modelObject.getProfile_image() != null) {
                //Compress image and convert to multipart
                File actualImage = new File(modelObject.getProfile_image());
                // Compression writes a new file, and the part is named after that file, not the
                // original; an IOException from any compression jumps straight to the catch below.
                File compressedImage = new Compressor(activity).compressToFile(actualImage);
                RequestBody requestImage = RequestBody.create(MediaType.parse("*/*"), compressedImage);
                //  create multipart
                profile_image = MultipartBody.Part.createFormData("profile_image", compressedImage.getName(), requestImage);
            }
            // The first entry of the ID list becomes the front card whenever the list holds at
            // least one path.
            if (modelObject.getIdImagePath() != null && modelObject.getIdImagePath().size() >= 1) {
                //Compress image and convert to multipart
                File actualImage = new File(modelObject.getIdImagePath().get(0));
                File compressedImage = new Compressor(activity).compressToFile(actualImage);
                RequestBody requestImage = RequestBody.create(MediaType.parse("*/*"), compressedImage);
                //  create multipart
                id_card_front = MultipartBody.Part.createFormData("id_card_front", compressedImage.getName(), requestImage);
            }
            // The back card is added only when the list holds exactly two paths: with two, both
            // card parts are filled; with three, only the front is sent, because size() == 2 is
            // false.
            if (modelObject.getIdImagePath() != null && modelObject.getIdImagePath().size() == 2) {
                //Compress image and convert to multipart
                File actualImage = new File(modelObject.getIdImagePath().get(1));
                File compressedImage = new Compressor(activity).compressToFile(actualImage);
                RequestBody requestImage = RequestBody.create(MediaType.parse("*/*"), compressedImage);
                //  create multipart
                id_card_back = MultipartBody.Part.createFormData("id_card_back", compressedImage.getName(), requestImage);

            }

            // The spinner is shown only after every image has been compressed. An IOException from
            // any image skips both the spinner and the request, with a toast.
            ApiServiceInterface apiService = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
            UtilFunction.showProgressBar(activity);
            // Arguments are positional and follow the CompleteInfo declaration, not the model's
            // field order: last name comes after birthday, so reordering any of them here sends
            // values under different parameters.
            apiService.CompleteInfo(profile_image, id_card_front, id_card_back, modelObject.getId(), modelObject.getEmail(), modelObject.getUsername(), modelObject.getFirst_name(), modelObject.getGender(), modelObject.getBirthday(), modelObject.getLast_name(), modelObject.getActivation_code(), modelObject.getWhatsapp_number(), modelObject.getId_image())
                    .enqueue(this);
        } catch (IOException e) {
            // On this path nothing reaches the listener; a toast tells the user.
            e.printStackTrace();
            UtilFunction.showToast(activity, R.string.failure_message);
        }
    }

    @Override
    public void onResponse(Call<Response<User>> call, retrofit2.Response<Response<User>> response) {
        Log.e("1", "success" + response.message() + " " + response.code());
        // The spinner is hidden before the switch, so it clears for every status, including ones
        // the switch ignores.
        UtilFunction.hideProgressBar();

        // Only 200, 400, 401, 422 and 500 are handled; any other code, such as 404, shows nothing
        // and leaves the listener uncalled.
        switch (response.code()) {
            case 401:
                UtilFunction.responseLogout(activity);
                break;
            case 200:
                // The listener gets the User taken from the data field of the body's wrapper.
                listner.CompleteInfoPresenterResponse(response.body().getData());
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
    public void onFailure(Call<Response<User>> call, Throwable t) {
        // On a network or conversion failure the spinner is hidden and a toast is shown; the
        // listener is not called.
        UtilFunction.hideProgressBar();
        t.printStackTrace();
        UtilFunction.showToast(activity, R.string.failure_message);
    }
}
