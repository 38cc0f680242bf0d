/*
 * Base activity that forces Arabic resources and the light theme, shows activity_basic, and gives
 * subclasses shared toasts for network failures and HTTP error codes. A 401 also drops the saved
 * session and returns to login. The resume, pause and destroy hooks keep PassengerApplication's
 * current-activity reference on the foreground activity, and clear it only while it still points
 * here.
 */
package com.galvator.passenger.mvp.view.Activities.Base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;

public abstract class BasicActivity extends AppCompatActivity {


    protected FrameLayout BasicmainLayout;
    protected ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate and setContentView, so the layout is inflated after the
        // resource update.
        PassengerApplication.updateResources(this, "ar");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);
        // Window features must be requested before any content view is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_basic);

        BasicmainLayout = (FrameLayout) findViewById(R.id.basic_RL);

    }


    public void onFailure(Throwable t) {
        UtilFunction.showToast(this, R.string.failure_message);

    }

    public void responseCode422(String message) {
        UtilFunction.showToast(this, message);
    }

    public void responseCode500() {
        UtilFunction.showToast(this, R.string.error_500);
    }

    public void responseCode400() {
        UtilFunction.showToast(this, R.string.error_400);
    }

    /**
     * Removes the saved "auth_token", opens LogInActivity, then finishes this activity and those
     * below it with the same affinity, so the user must log in again.
     */
    public void responseCode401() {
        UtilFunction.showToast(this, R.string.error_401);
        SharedPreferenceUtils.getEditorInstance(getApplicationContext())
                .remove("auth_token");
        SharedPreferenceUtils.getEditorInstance(getApplicationContext()).commit();
        startActivity(new Intent(this, LogInActivity.class));
        finishAffinity();

    }


    @Override
    protected void onResume() {
        super.onResume();
        PassengerApplication.setCurrentActivity(this);

    }

    @Override
    protected void onPause() {
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearReferences();
        super.onDestroy();
    }

    /**
     * The equality check stops this activity, when it pauses or is destroyed late, from clearing a
     * newer activity that has already resumed.
     */
    private void clearReferences() {
        if (this.equals(PassengerApplication.getCurrentActivity()))
            PassengerApplication.setCurrentActivity(null);
    }


}
