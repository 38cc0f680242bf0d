/*
 * Welcome screen built on FullScreenActivity's layout. On creation it routes like the splash
 * screen: a saved auth token goes straight to HomeActivity, and an activation code stored less
 * than 30 minutes ago opens the confirmation screen over login. Otherwise it stays up, and its
 * Next button opens LogInActivity and clears the task.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.view.Activities.Base.FullScreenActivity;

import java.util.Calendar;

public class WelcomeActivity extends FullScreenActivity implements View.OnClickListener {

    public Button next;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassengerApplication.updateResources(this, "ar");
        UtilFunction.doExtends(mainLayout, this, R.layout.activity_welcome);
        initView();


    }

    private void checkActivitionCode() {
        // Same 30-minute window as in SplashActivity; once the window has passed, nothing happens
        // here and the welcome screen stays.
        long expiredTime = SharedPreferenceUtils.getPreferencesInstance(this).getLong("activition_code_time", 0) + 1800000;
        if (expiredTime > Calendar.getInstance().getTime().getTime()) {
            String phone_number = SharedPreferenceUtils.getPreferencesInstance(this).getString("phonenumber", "");
            Intent intent = new Intent(WelcomeActivity.this, ConfirmLogInActivity.class);
            intent.putExtra("phonenumber", phone_number);
            UserUtil.getUserInstance().setUsername(phone_number);
            startActivity(new Intent(this, LogInActivity.class));
            startActivity(intent);
            finish();
        }
    }

    public void initView() {
        // Runs before the button is bound; startActivity and finish do not return early, so the
        // button is still set up even when the screen is leaving.
        checkAuth();
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(this);
    }

    public void checkAuth() {
        String token = SharedPreferenceUtils.getPreferencesInstance(getApplicationContext()).getString("auth_token", null);
        if (token != null) {
            UserUtil.getUserInstance().setAccessToken(token);
            Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            finishAffinity();
        } else {
            checkActivitionCode();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                Intent intent = new Intent(this, LogInActivity.class);
                // Launch extras are forwarded to login, and finishAffinity removes this screen and
                // those below it in the task.
                startActivity(intent.putExtras(getIntent()));
                finishAffinity();
                break;
        }

    }
}
