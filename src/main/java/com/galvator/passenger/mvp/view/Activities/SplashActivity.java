/*
 * Launch screen that first reads an optional payment notification from the launch intent, then
 * routes the user. With a saved auth token it goes to HomeActivity; within 30 minutes of a stored
 * activation-code time it goes to the code confirmation screen; otherwise it goes to
 * LogInActivity. Notification data is kept in the public static fields for later screens to read.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.mvp.model.Booking;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {

    /**
     * Zero, so checkAuth runs on the next pass of the main loop, right after onCreate returns.
     */
    private int SPLASH_TIME_OUT = 0;
    /**
     * Replaced only by a "PAID" notification; fromNotification tells later readers that it holds
     * real data.
     */
    public static Booking bookingFromNotification = new Booking();
    public static boolean fromNotification = false;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PassengerApplication.updateResources(this, "ar");

        try {
            // With no extras or no "code" the next line throws; the catch logs it and routing goes
            // on as normal.
            String code = getIntent().getExtras().getString("code");

            if (code.equals("PAID")) {
                String captain_name = getIntent().getExtras().getString("captain_first_name");
                String captain_image = getIntent().getExtras().getString("captain_profile_image");
                // Parsed before fromNotification is set, so a bad booking_id leaves the flag and
                // the previous booking untouched.
                int bookingID = Integer.valueOf(getIntent().getExtras().getString("booking_id"));
                Log.e("onCreate", " " + bookingID);
                fromNotification = true;
                bookingFromNotification = new Booking();
                bookingFromNotification.setFirst_name(captain_name);
                bookingFromNotification.setName(captain_name);
                bookingFromNotification.setCaptainProfileImage(captain_image);
                bookingFromNotification.setId(bookingID);

            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        new Handler().postDelayed(this::checkAuth, SPLASH_TIME_OUT);

    }


    public void checkAuth() {
        String token = SharedPreferenceUtils.getPreferencesInstance(getApplicationContext()).getString("auth_token", null);
        if (token != null) {
            UserUtil.getUserInstance().setAccessToken(token);
            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
            // Forwards the launch extras, including any notification data, to the home screen.
            intent.putExtras(getIntent());
            startActivity(intent);
            finishAffinity();
        } else {
            checkActivitionCode();
        }
    }


    private void checkActivitionCode() {
        // 1800000 ms is 30 minutes after the stored time; with no stored time the sum is 30
        // minutes after the epoch, which is long past, so the else branch runs.
        long expiredTime = SharedPreferenceUtils.getPreferencesInstance(this).getLong("activition_code_time", 0) + 1800000;
        if (expiredTime > Calendar.getInstance().getTime().getTime()) {
            String phone_number = SharedPreferenceUtils.getPreferencesInstance(this).getString("phonenumber", "");
            Intent intent = new Intent(SplashActivity.this, ConfirmLogInActivity.class);
            intent.putExtra("phonenumber", phone_number);
            UserUtil.getUserInstance().setUsername(phone_number);
            // LogInActivity starts first and the confirmation screen on top of it, so back from
            // confirmation lands on login.
            startActivity(new Intent(this, LogInActivity.class));
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, LogInActivity.class).putExtras(getIntent()));
            finishAffinity();
        }
    }


}
