/*
 * Drives the login code confirmation screen. The user enters a six-digit code through on-screen
 * digit buttons, the keyboard, or an SMS code delivered over EventBus, and each path fills six
 * single-digit views in order. Once all six are filled and the agreement box is checked, the phone
 * number and code go to ConfirmPresenterImp. Its listener callbacks at the end stop the button
 * animation and open HomeActivity or CompleteInfoActivity. The digit-id list built in initView is
 * shared state read by every helper, so initView must run in onCreate before any input arrives.
 * EventBus registration lasts from onStart to onStop, while the SMS receiver stays registered
 * until onDestroy.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.presenter.ConfirmPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.receivers.MySMSBroadcastReceiver;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;

public class ConfirmLogInActivity extends BasicActivity implements View.OnClickListener, ConfirmPresenterImp.Listner {


    /**
     * Holds a mirror of the entered code that clear() trims one character at a time. It also
     * carries the length error shown by confirmError.
     */
    public EditText enterCodeTextView;
    public TextView resendTextView;
    public CheckBox agreeCheckBox;
    public CircularProgressButton nextButton;
    public String phoneNumber;
    private ConfirmPresenterImp presenter;
    public Activity activity;
    /**
     * Shared by the key listener and the text watcher of all six digit views. It records whether
     * the last effective action emptied a digit, so the next backspace can jump to the previous
     * digit.
     */
    private boolean isLastKeyStrokeBackspace = false;
    private MySMSBroadcastReceiver mySMSBroadcastReceiver = new MySMSBroadcastReceiver();

    /**
     * The ten digit button ids, each wired to onClick. onClick reads the clicked button's own text
     * as the digit, so the order of this array does not matter.
     */
    private int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with "ar" before the layout is set up, so the views below are created after this
        // call.
        PassengerApplication.updateResources(this, "ar");
        activity = this;
        UtilFunction.doExtends(BasicmainLayout, this, R.layout.activity_confirm_log_in);
        // The presenter is created before initView, because the SMS or keypad input that initView
        // wires up can lead straight to confirmSuccess, which uses it.
        presenter = new ConfirmPresenterImp(this, this);
        initView();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initView() {
        enterCodeTextView = findViewById(R.id.enter_your_code);
        agreeCheckBox = findViewById(R.id.checkbox_enter_your_code);
        nextButton = findViewById(R.id.next_enter_code_btn);
        resendTextView = findViewById(R.id.resend);

        if (getIntent().getExtras() != null) {
            // If the "phonenumber" extra is absent, the literal "-1" becomes the phone number.
            // That value is then shown and sent to the server.
            phoneNumber = getIntent().getExtras().getString("phonenumber", "-1");
            TextView tv = findViewById(R.id.phone_number);
            tv.setText(phoneNumber);
        }

        for (int digitButtonId : buttons) {
            Button button = ((Button) findViewById(digitButtonId));
            button.setOnClickListener(this);
        }

        ImageView clear = findViewById(R.id.clear);
        clear.setOnClickListener(v -> clear());
        clear.setOnLongClickListener(v ->
             clearAll()
        );
        resendTextView.setOnClickListener(v->resendCode());

        // The order of these six ids defines the digit order. Every helper walks the list front to
        // back, and indexOf on the boxed id finds a view's neighbours.
        oneDigitTextViews = new ArrayList<>();
        oneDigitTextViews.add(R.id.digit_1);
        oneDigitTextViews.add(R.id.digit_2);
        oneDigitTextViews.add(R.id.digit_3);
        oneDigitTextViews.add(R.id.digit_4);
        oneDigitTextViews.add(R.id.digit_5);
        oneDigitTextViews.add(R.id.digit_6);

        for (Object editTextId : oneDigitTextViews) {
            final TextView oneDigitTextView = findViewById((int) editTextId);
            oneDigitTextView.setOnKeyListener((v, keyCode, event) -> {
                // Only key-down events are handled, so each press counts once. Every branch
                // returns false, so the view still applies its normal editing, such as deleting
                // the character.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                // Each key press restores the green border on the digits that are still empty.
                resetValidation();
                // a second backspace on an empty digit moves focus to the previous one
                if (isLastKeyStrokeBackspace && oneDigitTextViews.indexOf(v.getId()) > 0 && keyCode == KeyEvent.KEYCODE_DEL) {
                    findViewById((int) oneDigitTextViews.get(oneDigitTextViews.indexOf(v.getId()) - 1)).requestFocus();
                    isLastKeyStrokeBackspace = false;
                    return false;
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    isLastKeyStrokeBackspace = true;
                }
                return false;
            });

            oneDigitTextView.addTextChangedListener(new TextWatcher() {
                String oldText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // The text is captured before each change, so onTextChanged can tell whether
                    // the digit went from empty to filled or from filled to empty.
                    oldText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d("DEV_TAG", "onTextChanged: " + s.toString());
                    // Any text change clears the flag first. The branch below sets it again only
                    // when the digit has just been emptied, so a single further backspace then
                    // moves focus back.
                    isLastKeyStrokeBackspace = false;
                    if (oldText.isEmpty() && !s.toString().isEmpty()) {
                        // move to the next digit, or hide the keyboard after the last one
                        if (oneDigitTextViews.indexOf(editTextId) + 1 < oneDigitTextViews.size()) {
                            findViewById((int) oneDigitTextViews.get(oneDigitTextViews.indexOf(editTextId) + 1)).requestFocus();
                        } else {
                            UtilFunction.hideSoftKeyboard(ConfirmLogInActivity.this);
                        }
                    } else if (!oldText.isEmpty() && s.toString().isEmpty()) {
                        isLastKeyStrokeBackspace = true;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });
        }

        nextButton.setOnClickListener(this);

        // The receiver is registered only after the retriever starts successfully. If it fails,
        // nothing is registered and the failure listener does nothing.
        Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

//Handle success ,failure
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
                registerReceiver(mySMSBroadcastReceiver, intentFilter);

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

            }
        });

    }

    /**
     * Empties all six digits but leaves enterCodeTextView untouched. It returns true so the long
     * click counts as consumed and no ordinary click follows.
     */
    private boolean clearAll() {
        for (Object digitId : oneDigitTextViews) {
            ((TextView) findViewById((int) digitId)).setText("");
        }
        return true;
    }

    @Override
    protected void onStop() {
        // Unregistering in onStop, paired with registering in onStart, limits event delivery to
        // the time the screen is visible. A sticky SMS event posted in between is delivered on the
        // next onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver was never registered, for example when the SMS
        // retriever failed to start. The catch keeps onDestroy from crashing in that case.
        try {
            unregisterReceiver(mySMSBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Requests a new activation code for the current phone number and role "passengers", showing a
     * progress bar until the reply arrives. The result is only reported by toast, and the digit
     * fields are not reset.
     */
    private void resendCode() {
        User user = new User();
        user.setPhone_number(phoneNumber);
        ApiServiceInterface asi = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        UtilFunction.showProgressBar(activity);
        asi.requestActivationCode(user.getPhone_number(),"passengers").enqueue(new Callback<com.galvator.passenger.network.Response<User>>() {
            @Override
            public void onResponse(Call<com.galvator.passenger.network.Response<User>> call, retrofit2.Response<com.galvator.passenger.network.Response<User>> response) {
                UtilFunction.hideProgressBar();

                // Status 200 confirms the resend, and 400 is passed to responseError to report.
                // Any other status, such as 500, falls to the generic error_400 toast.
                switch (response.code()) {
                    case 200:
                        UtilFunction.showToast(activity, R.string.waiting);
                        break;
                    case 400:
                        UtilFunction.responseError(response, activity);
                        break;

                    default:
                        UtilFunction.showToast(activity, R.string.error_400);
                }
            }

            @Override
            public void onFailure(Call<com.galvator.passenger.network.Response<User>> call, Throwable t) {
                UtilFunction.hideProgressBar();
                UtilFunction.showToast(activity, R.string.failure_message);
            }
        });
    }

    public void resetValidation() {
        for (Object digitId : oneDigitTextViews) {
            TextView textView = findViewById((int) digitId);
            if (textView.getText().toString().isEmpty()) {
                textView.setBackground(getResources().getDrawable(R.drawable.bg_white_border_green));
            }
        }

    }

    /**
     * Removes the last entered digit, backspace-style, from both the digit views and the
     * enterCodeTextView mirror. When no digit is filled, it returns before touching the mirror.
     */
    private void clear() {
        TextView lastFilledView = getLastFilledView();
        if (lastFilledView == null)
            return;
        lastFilledView.setText("");
        // A mirror of length 0 or 1 is set to empty directly, which avoids substring(0, -1) on
        // empty text.
        if (enterCodeTextView.getText().toString().length() <= 1) {
            enterCodeTextView.setText("");
        } else {

            enterCodeTextView.setText(enterCodeTextView.getText().toString().substring(0, enterCodeTextView.getText().length() - 1));
        }
    }

    /**
     * Writes the digit into the first empty view, so digits fill left to right. Once that write
     * fills the sixth view, the code is submitted at once. Example: with five digits filled, a
     * sixth click fills digit_6, a second lookup finds no empty view, and confirmValidation runs.
     * Clicks made after all six are filled do nothing.
     */
    private void digitClick(String digit) {
        TextView lastEmptyView = getLastEmptyView();
        if (lastEmptyView == null)
            return;
        lastEmptyView.setText(digit);
        if (getLastEmptyView() == null) {
            confirmValidation(phoneNumber, getVerificationcCode());
        }

    }

    private ArrayList<Object> oneDigitTextViews;

    /**
     * Despite its name, this returns the first empty digit in list order, or null when all six are
     * filled.
     */
    private TextView getLastEmptyView() {
        for (Object editTextId : oneDigitTextViews) {
            TextView textView = findViewById((int) editTextId);
            if (textView.getText().toString().isEmpty()) {
                return textView;
            }
        }
        return null;
    }

    /**
     * Returns the digit just before the first empty one, or null if digit_1 is empty. When no
     * digit is empty, the loop ends with current set to digit_6, which is returned.
     */
    private TextView getLastFilledView() {
        TextView current = null;
        for (Object editTextId : oneDigitTextViews) {
            current = findViewById((int) editTextId);
            if (current.getText().toString().isEmpty()) {
                return current.getId() == R.id.digit_1 ? null : findViewById((int) oneDigitTextViews.get(oneDigitTextViews.indexOf(current.getId()) - 1));
            }
        }
        return current;
    }

    /**
     * True only when all six digit views hold text.
     */
    public boolean validate() {
        return getLastEmptyView() == null;


    }

    /**
     * Joins the digits in list order. A partly filled entry gives a shorter string, for example
     * "123" when only three digits are set.
     */
    private String getVerificationcCode() {
        StringBuilder verifcationCode = new StringBuilder();
        for (Object digitId : oneDigitTextViews) {
            verifcationCode.append(((TextView) findViewById((int) digitId)).getText().toString());
        }
        return verifcationCode.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventBusEvent(EventBusMessage<String> message) {
        if (message == null)
            return;
        // The sticky copy is removed right away, so a later onStart re-registration does not
        // replay the same code.
        EventBus.getDefault().removeStickyEvent(message);
        if (message.getActivityName().equals("SMS_RECEIVER")) {
            String code = message.getData();

            // Each character goes through digitClick, just like a keypad press, so a full
            // six-character code triggers submission by itself. Characters beyond the empty slots
            // are dropped, because digitClick returns when no empty view is left.
            for (int i = 0; i < code.length(); i++) {
                String letter = String.valueOf(code.charAt(i));
                digitClick(letter);
            }


        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_enter_code_btn:
                confirmValidation(phoneNumber, getVerificationcCode());
                break;
            default:
                // Only the digit buttons and nextButton use this listener, so any other clicked
                // view is a digit button and the cast holds.
                String digit = ((Button) v).getText().toString();
                digitClick(digit);
        }

    }

    public void confirmValidation(String phoneNumber, String code) {
        // Both conditions must hold to submit. Otherwise confirmError reports each unmet condition
        // separately.
        if (validate() && agreeCheckBox.isChecked())
            confirmSuccess(phoneNumber, code);
        else
            confirmError(phoneNumber, code);
    }

    public void confirmSuccess(String phoneNumber, String code) {
        // The submission builds the user from the phoneNumber field, not from the parameter.
        // Clickability is turned back on by the response and error callbacks below.
        enterCodeTextView.setClickable(false);
        User user = new User();
        user.setPhone_number(this.phoneNumber);
        user.setActivation_code(code);
        presenter.sendToServer(user);
        nextButton.startAnimation();
    }

    public void confirmError(String phoneNumber, String code) {
        // Example: with four digits entered, the code "1234" has length 4, so the length error is
        // set. A full six-digit code with the box unchecked only shows the checkbox toast.
        if (code.length() != 6) {
            enterCodeTextView.setError(getResources().getString(R.string.code_error));
            enterCodeTextView.requestFocus(); // the error's message shows on the focused field
        }
        if (!agreeCheckBox.isChecked())
            UtilFunction.showToast(this, R.string.checkbox_error);
    }

    @Override
    public void confirmPresenterResponse(User user) {
        // Every presenter callback starts by undoing confirmSuccess: it stops the button animation
        // and makes the field clickable again.
        nextButton.revertAnimation();
        enterCodeTextView.setClickable(true);

        // The token is kept only when the server returned one, stored with the "Bearer " prefix.
        if (user != null && user.getAccessToken() != null) {
            UserUtil.getUserInstance().setAccessToken("Bearer " + user.getAccessToken());
            UtilFunction.sendDeviceData(this);
        }

        // A null user is replaced by an empty one, which has no username, so it always takes the
        // complete-info branch below.
        if (user == null)
            user = new User();
        user.setActivation_code(getVerificationcCode());
        // A username in the response marks an existing account. It gets a stored token, a Home
        // screen, and finishAffinity so the login screens leave the back stack. Without a
        // username, the code is passed on to CompleteInfoActivity instead.
        if (user.getUsername() != null) {
            SharedPreferenceUtils.getEditorInstance(getApplicationContext()).putString("auth_token", "Bearer " + user.getAccessToken());
            SharedPreferenceUtils.getEditorInstance(getApplicationContext()).putInt("user_id", 1);
            SharedPreferenceUtils.getEditorInstance(getApplicationContext()).commit();
            UtilFunction.CheckFCMToken(getApplicationContext()); //update FCM token
            Intent homeIntent = new Intent(this, HomeActivity.class);
            UserUtil.setUser(user);
            UserUtil.getUserInstance().setAccessToken("Bearer " + user.getAccessToken());
            startActivity(homeIntent);
            ActivityCompat.finishAffinity(this);

        } else {
            Intent completeInfoActivityIntent = new Intent(this, CompleteInfoActivity.class);
            completeInfoActivityIntent.putExtra("code", user.getActivation_code());
            UserUtil.getUserInstance().setActivation_code(user.getActivation_code());
            startActivity(completeInfoActivityIntent);
            finish();
        }
    }

    @Override
    public void error() {
        nextButton.revertAnimation();
        enterCodeTextView.setClickable(true);
    }

    @Override
    public void responseCode500() {
        nextButton.revertAnimation();
        enterCodeTextView.setClickable(true);
        UtilFunction.showToast(this, R.string.error_500);

    }

    @Override
    public void responseCode400(String error) {
        nextButton.revertAnimation();
        enterCodeTextView.setClickable(true);
        // Unlike the other callbacks, this one shows the error text given by the presenter rather
        // than a fixed string resource.
        UtilFunction.showToast(this, error);

    }


}
