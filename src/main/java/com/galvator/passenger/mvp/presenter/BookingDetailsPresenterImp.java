/*
 * Posts a new booking and shows a progress bar until a response or failure arrives. If a pick-up
 * voice recording path is set, sendToServer first reads that file and stores it on the booking as
 * a Base64 string, so the recording travels inside the booking body. On a 200 the Listener
 * receives the booking that the server returned. The class can also build a multipart form from
 * the booking's annotated fields, with the recording as a file part.
 */
package com.galvator.passenger.mvp.presenter;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.ServerPresenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.commons.io.FileUtils;

import retrofit2.Call;
import retrofit2.Response;

public class BookingDetailsPresenterImp implements ServerPresenter<Booking,Booking> {
    Listener listener;
    Activity activity;
    public BookingDetailsPresenterImp(Activity activity, Listener listener) {

        this.activity=activity;
        this.listener=listener;
    }


    public void sendToServer(Booking booking) {
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        // The bar goes up before the file is encoded, so the read happens while it shows. Every
        // path in onResponse and onFailure hides it again.
        UtilFunction.showProgressBar(activity);
        if (booking.getPickUpVoiceRecordingFilePath() != null) {
            // An encoding error is only printed. The booking is then posted with whatever
            // voiceBase64 it already held.
            try {
                String voiceBinary = encodeFileToBase64Binary(booking.getPickUpVoiceRecordingFilePath());
                booking.setVoiceBase64(voiceBinary);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        asi.PostBook(UserUtil.getUserInstance().getAccessToken(), booking).enqueue(this);

    }

    /**
     * Reads the file twice. First it fills a buffer sized from file.length() and prints it byte by
     * byte to standard output; then FileUtils reads the whole file again for encoding. A missing,
     * unreadable or empty file is printed and gives an empty string, because no Base64 is made
     * from zero bytes. Only the close in finally can still throw IOException.
     */
    private static String encodeFileToBase64Binary(String fileName) throws IOException {

        File file = new File(fileName);
        byte[] bytes = new byte[(int)file.length()];
        FileInputStream fileInputStreamReader = null;
        try {
            fileInputStreamReader = new FileInputStream(file);
            fileInputStreamReader.read(bytes);
            for(int i=0;i<bytes.length;i++) {
                System.out.print((char)bytes[i]);
            }
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        }
        catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
        } finally {
            if (fileInputStreamReader != null) fileInputStreamReader.close();
        }
        byte[] audioBytes = new byte[0];
        try {
            audioBytes = FileUtils.readFileToByteArray(file);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String encodedString = "";
        // NO_WRAP keeps the output on one line. Every 3 input bytes become 4 characters, so a
        // 3000-byte recording gives a 4000-character string.
        if (audioBytes.length > 0) {
            encodedString = Base64.encodeToString(audioBytes, Base64.NO_WRAP);
            Log.i("File Base64 string", "IMAGE PARSE ==>" + encodedString);
        }
        return encodedString;
    }

    private RequestBody getMapBookingData(Booking booking) {
        MultipartBody.Builder builder = new MultipartBody.Builder().
                setType(MultipartBody.FORM);

        builder.addPart(getVoiceUploadFile(booking.getPickUpVoiceRecordingFilePath()));

        try {
            Field[] fields = booking.getClass().getDeclaredFields();
            for (Field f : fields) {
                SerializedName annotation = f.getAnnotation(SerializedName.class);
                Object value = f.get(booking);
                if (value == null || annotation == null) {
                    continue;
                }

                try {
                    if (value instanceof ArrayList<?>) {
                        Type typeOfSrc = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        String string = new Gson().toJson(value, typeOfSrc);
                        string = string.replaceAll("\"", "");
                        builder.addPart(createStringPart(annotation.value(), string));
                    } else if (value instanceof String) {
                        String string = (String) value;
                        if (string.isEmpty()) continue;

                        string = new Gson().toJson(string);
                        string = string.replaceAll("\"", "");
                        builder.addPart(createStringPart(annotation.value(), string));
                    } else {

                        builder.addPart(createStringPart(annotation.value(), new Gson().toJson(value)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.build();
    }

    private MultipartBody.Part createStringPart(String key, String val) {
        return MultipartBody.Part.createFormData(key, val);
    }

    /**
     * Wraps the file at path as the "pick_up_voice_recording" part, with the full path as its
     * filename and multipart/form-data as its media type.
     */
    private MultipartBody.Part getVoiceUploadFile(String path) {

        File file = new File(path);

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData("pick_up_voice_recording", path, requestFile);
    }

    @Override
    public void onResponse(Call<com.galvator.passenger.network.Response<Booking>> call, Response<com.galvator.passenger.network.Response<Booking>> response) {
        UtilFunction.hideProgressBar();

        // Here 400 and 422 both go through responseError.
        // Any status not listed only hides the progress bar.
        switch (response.code()) {
            case 200:
                // Passes the booking found in the reply body's data, not the object that was sent.
                listener.bookingPresenterResponse(response.body().getData());
                break;
            case 401://invalid auth token
                UtilFunction.responseLogout(activity);
                break;
            case 500:
                try {
                    // Reading the error body consumes it, and its text is not used.
                    response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                UtilFunction.showToast(activity,R.string.error_500);
                break;
            case 400:
                UtilFunction.responseError(response,activity);
                break;
            case 422:
                UtilFunction.responseError(response,activity);
                break;
        }

    }

    @Override
    public void onFailure(Call<com.galvator.passenger.network.Response<Booking>> call, Throwable t) {
        UtilFunction.hideProgressBar();
        t.printStackTrace();
        UtilFunction.showToast(activity,R.string.failure_message);
    }

    public interface Listener {
        void bookingPresenterResponse(Booking booking);
    }
}
