/*
 * Builds and caches the single Retrofit client used with ApiServiceInterface, choosing the
 * production or staging host from the "is_staging" preference. getRetrofitInstance creates it
 * lazily, and resetInstance drops it so that the next call rebuilds it with the current
 * preference.
 */
package com.galvator.passenger.network;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetorfitSingelton {
    private static Retrofit retrofit;

    private RetorfitSingelton() {

    }

    public static final String URL = "https://www.rides.example";
    public static final String TESTING_URL = "https://staging.rides.example";

    public static void resetInstance() {
        retrofit = null;
    }

    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {

            createInstance();
        }
        return retrofit;
    }

    /**
     * Builds a new client on every call and replaces the cached one; the host comes from a system
     * property when one is set, otherwise from the constant, and then "/api/" is appended.
     */
    public static void createInstance() {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES);

        // Lenient Gson accepts slightly malformed JSON, such as unquoted names, instead of
        // throwing.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        SharedPreferences preferences =
                SharedPreferenceUtils.getPreferencesInstance(PassengerApplication.getCurrentActivity());


        boolean isStaging = preferences
                .getBoolean("is_staging", false);

        String baseUrl = System.getProperty(isStaging ? "server.staging.url" : "server.url", isStaging ? TESTING_URL : URL) + "/api/";

        // Scalars comes first so that String and primitive types are handled as plain text before
        // Gson can claim them.
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build();
    }
}
