/*
 * Collects a phone number from an on-screen digit pad and starts login with it. Digit buttons and
 * the next button share onClick. The clear icon removes one character on tap and all of them on
 * long press. A valid number goes to LoginPresenterImp, whose success callback stores the number
 * and the request time, then opens ConfirmLogInActivity. stopAnimation is the presenter's hook to
 * restore the button and the input.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.presenter.LoginPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.FullScreenActivity;
import com.galvator.passenger.network.RetorfitSingelton;

import java.util.Calendar;
import java.util.List;

public class LogInActivity extends FullScreenActivity implements View.OnClickListener, LoginPresenterImp.Listener {
    public TextView phoneNumberTextView;
    public CircularProgressButton nextBtn;

    LoginPresenterImp presenter;
    /**
     * Ids of the ten digit buttons; each is wired to onClick, which appends the button's label.
     */
    private int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button0};
    /**
     * Preference key holding the flag toggled by a long press on title1.
     */
    public static final String isStagingKey = "is_staging";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PassengerApplication.updateResources(LogInActivity.this, "ar");
        UtilFunction.doExtends(mainLayout, this, R.layout.activity_log_in);
        presenter = new LoginPresenterImp(this, this);

        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.BROADCAST_SMS).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
            }
        }).check();

        initView();
    }


    private void clear() {


        // A single character or an empty field becomes empty; otherwise the last character is
        // dropped, for example 0931 becomes 093.
        if (phoneNumberTextView.getText().toString().length() <= 1) {

            phoneNumberTextView.setText("");

        } else
            phoneNumberTextView.setText(phoneNumberTextView.getText().toString().substring(0, phoneNumberTextView.getText().length() - 1));
    }


    private boolean clearAll() {

        phoneNumberTextView.setText("");

        return true;

    }

    public void initView() {

        phoneNumberTextView = (TextView) findViewById(R.id.phone_number);
        nextBtn = findViewById(R.id.next_enter_your_number_btn);
        nextBtn.setOnClickListener(this);
        for (int button : buttons) {
            ((Button) findViewById(button)).setOnClickListener(this);
        }

        ImageView clear =
                (ImageView) findViewById(R.id.clear);
        View title1 = findViewById(R.id.title1);

        clear.setOnClickListener(view -> {
            clear();

        });
        clear.setOnLongClickListener(view -> clearAll());
        title1.setOnLongClickListener(view -> switchToStaging());

    }

    private boolean switchToStaging() {
        // The stored flag is inverted (false becomes true on the first long press), a toast names
        // the new mode, and the flag is committed. The Retrofit instance is then reset so the next
        // request is built again, and the screen closes.
        boolean isStagingEnabled = !SharedPreferenceUtils.getPreferencesInstance(this).getBoolean(isStagingKey, false);
        UtilFunction.showToast(this, isStagingEnabled ? "Staging mode activated!" : "Production mode activated!");
        SharedPreferenceUtils.getEditorInstance(this).putBoolean(isStagingKey, isStagingEnabled).commit();
        RetorfitSingelton.resetInstance();
        finish();

        return true;
    }


    public void loginValidation() {
        // Fewer than six characters is rejected, for example 09312 shows an error and 093123
        // proceeds.
        if (phoneNumberTextView.getText().toString().length() < 6) {
            loginError();
        } else {
            loginSuccess();
        }
    }


    public void loginSuccess() {
        // The button animation runs and the number view stops taking clicks until stopAnimation
        // reverts both.
        nextBtn.startAnimation();
        phoneNumberTextView.setClickable(false);
        User user = new User();
        user.setPhone_number(phoneNumberTextView.getText().toString());
        presenter.sendToServer(user);
    }


    public void loginError() {
        phoneNumberTextView.setError(getResources().getString(R.string.phonenumber_error));
    }


    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.next_enter_your_number_btn:
                loginValidation();
                break;
            default:
                // Every other click comes from a digit button, so its label is appended, for
                // example 09 plus 3 gives 093.
                Button clickedButton = ((Button) clickedView);
                phoneNumberTextView.setText(String.format("%s%s",
                        phoneNumberTextView.getText().toString(), clickedButton.getText()));
                break;
        }
    }


    @Override
    public void loginPresenterResponse(User user) {
        // The current time in milliseconds is saved under this key, so the next screen can tell
        // when the code was requested.
        SharedPreferenceUtils.getEditorInstance(this).remove("activition_code_time").commit();
        SharedPreferenceUtils.getEditorInstance(this).putLong("activition_code_time", Calendar.getInstance().getTime().getTime()).commit();
        UtilFunction.p(user.getPhone_number());
        Intent intent = new Intent(LogInActivity.this, ConfirmLogInActivity.class);
        intent.putExtra("phonenumber", user.getPhone_number());
        SharedPreferenceUtils.getEditorInstance(this).putString("phonenumber", user.getPhone_number()).commit();
        UserUtil.getUserInstance().setPhone_number(user.getPhone_number());
        UserUtil.getUserInstance().setUsername(user.getPhone_number());
        // This screen is not finished, so going back from the confirmation screen returns here.
        startActivity(intent);

    }

    @Override
    public void stopAnimation() {
        nextBtn.revertAnimation();
        phoneNumberTextView.setClickable(true);
    }
}
