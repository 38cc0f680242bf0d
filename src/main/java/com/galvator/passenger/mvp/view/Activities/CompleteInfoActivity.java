/*
 * Collects the profile details needed to finish a passenger sign-up and hands them to
 * CompleteInfoPresenterImp for upload. Clicks go through onClick. The date picker and the image
 * picker write their results into fields of the activity. The send button runs confirmValidation,
 * which first copies the form and those fields into one shared User object and then checks it. The
 * presenter answers through CompleteInfoPresenterResponse, which stores the returned access token
 * and the user. It then opens SettingsActivity and closes this activity's task.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.hbb20.CountryCodePicker;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.RequestRideStatus;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.presenter.CompleteInfoPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.FullScreenActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CompleteInfoActivity extends FullScreenActivity implements IPickResult, View.OnClickListener, CompleteInfoPresenterImp.Listner {
    public TextView birthdayEditText;
    public EditText emailEditText, enterSeconfNameEditText, enterFirstNameEditText, whatsappnumberEditText;
    public Button maleRadioButton, feMaleRadioButton, whatsAppImageView, sendButton;
    public CircleImageView profileImageView;
    public ImageView firstimageIDImageView, secondimageIDImageView;
    public CountryCodePicker ccp;
    public User user;
    public View ganderRadioGroup;
    public CompleteInfoPresenterImp presnter;
    /**
     * birthday starts as the hint string, and validation uses that value to mean no date was
     * picked. code holds the "code" intent extra. imagesCode records which image slot the next
     * pick result belongs to.
     */
    private String IDpath1, IDpath2, profilepath, code, birthday = "";
    private boolean isMale = true;
    private Bitmap profileBitMap, IDBitmap1, IDBitmap2;
    private int imagesCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language resources are switched before the layout is inflated, so the views are
        // built with the Arabic strings.
        PassengerApplication.updateResources(this, "ar");
        // The screen's own layout is added inside the base class's mainLayout instead of going
        // through setContentView. The findViewById calls in initView depend on this step running
        // first.
        UtilFunction.doExtends(mainLayout, this, R.layout.activity_complete_info);
        UtilFunction.setFontBAHIJ(this);
        presnter = new CompleteInfoPresenterImp(this, this);
        initView();
    }


    public void initView() {
        birthday = getString(R.string.birthday_hint);
        ccp = findViewById(R.id.ccp);
        code = getIntent().getStringExtra("code");
        enterFirstNameEditText = findViewById(R.id.enter_first_name_edit_text);
        enterSeconfNameEditText = findViewById(R.id.enter_second_name_edit_text);
        sendButton = findViewById(R.id.send);
        ganderRadioGroup = findViewById(R.id.radio_group_complete);
        profileImageView = findViewById(R.id.profile);
        maleRadioButton = findViewById(R.id.maleradioButton);
        feMaleRadioButton = findViewById(R.id.felmaleradioButton2);
        emailEditText = findViewById(R.id.enter_email_edit_text);
        birthdayEditText = findViewById(R.id.enter_birthday_edit_text);
        whatsappnumberEditText = findViewById(R.id.enter_whatsapp_number_edit_text);
        user = new User();
        // Male is the default: the male button is drawn as selected and isMale is true before the
        // user touches either button.
        checkMale();
        // The WhatsApp field is pre-filled with the stored user's phone number, so it passes the
        // empty check unless the user clears it.
        whatsappnumberEditText.setText(UserUtil.getUserInstance().getPhone_number());
        birthdayEditText.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        maleRadioButton.setOnClickListener(view -> checkMale());
        feMaleRadioButton.setOnClickListener(view -> checkFemale());
    }


    /**
     * The two gender buttons act as a radio pair. The chosen one gets the filled background with
     * white text, the other gets the outline with the brand colour, and isMale follows the choice.
     */
    private void checkMale() {
        maleRadioButton.setBackground(getResources().getDrawable(R.drawable.welcome_next_btn));
        maleRadioButton.setTextColor(getResources().getColor(R.color.white));
        feMaleRadioButton.setBackground(getResources().getDrawable(R.drawable.green_border));
        feMaleRadioButton.setTextColor(getResources().getColor(R.color.galvator));
        isMale = true;
    }

    private void checkFemale() {
        isMale = false;
        feMaleRadioButton.setBackground(getResources().getDrawable(R.drawable.welcome_next_btn));
        feMaleRadioButton.setTextColor(getResources().getColor(R.color.white));
        maleRadioButton.setBackground(getResources().getDrawable(R.drawable.green_border));
        maleRadioButton.setTextColor(getResources().getColor(R.color.galvator));

    }


    /**
     * getData refills the shared user field first. The argument is that same object when the send
     * button calls this, so the checks see the current form. Only the first failing field shows an
     * error, checked in this order: first name, last name, WhatsApp number, birthday.
     */
    public void confirmValidation(User user) {
        getData();
        Log.e("!!!!!!!", user.toString());
        if (!(user.getFirst_name().length() > 0)) {
            enterFirstNameEditText.setError(getResources().getString(R.string.error_first_name));
            confirmError(user);
        } else if (!(user.getLast_name().length() > 0)) {
            enterSeconfNameEditText.setError(getResources().getString(R.string.error_last_name));
            confirmError(user);

        } else if (whatsappnumberEditText.getText().toString().isEmpty()) {
            whatsappnumberEditText.setError(getResources().getString(R.string.error_whatsapp_number));
            confirmError(user);
        } else if (user.getBirthday().equals(getString(R.string.birthday_hint))) {
            birthdayEditText.setError(getResources().getString(R.string.error_birthday_hint));
            confirmError(user);
        } else {
            confirmSuccess(user);
        }

    }

    public void confirmSuccess(User user) {
        //fields are valid
        presnter.sendToServer(user);
    }

    public void confirmError(User user) {
        //fields are invalid
        UtilFunction.showToast(this, R.string.information_is_incomplete);
    }

    /**
     * Uses the stored user instance for username, phone number and activation code. The profile
     * path is set only after an image was picked, because profileBitMap stays null until then. The
     * ID paths are appended to the user's list on each call, not replaced.
     */
    public User getData() {

        user.setFirst_name(enterFirstNameEditText.getText().toString());
        user.setLast_name(enterSeconfNameEditText.getText().toString());
        user.setBirthday(birthday);
        user.setEmail(emailEditText.getText().toString());
        user.setUsername(UserUtil.getUserInstance().getUsername());
        user.setPhone_number(UserUtil.getUserInstance().getUsername());
        Log.e("getData: ", ccp.getSelectedCountryCode());
        // The number is the picker's country code written directly in front of the typed digits.
        // For example, "20" and "1001234567" give "201001234567".
        user.setWhatsapp_number(ccp.getSelectedCountryCode() + whatsappnumberEditText.getText().toString());
        user.setActivation_code(UserUtil.getUserInstance().getActivation_code());

        // The server gets the gender as an int: 1 for male, 0 for female.
        user.setGender(isMale ? 1 : 0);
        if (profileBitMap != null)
        {
            user.setProfile_image(profilepath);
            Log.e("getData",""+user.getProfile_image());
        }
        if (IDBitmap1 != null) {
            Log.e("IDBitmap1",IDpath1);
            user.getIdImagePath().add(IDpath1);
        }
        if (IDBitmap2 != null)
        {
            Log.e("IDBitmap2",IDpath2);
            user.getIdImagePath().add(IDpath2);
        }
        return user;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.enter_birthday_edit_text:
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                            @Override
                            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                                // The deprecated Date setters take the year as an offset from 1900
                                // and the month as a zero-based index. So year 1996, monthOfYear
                                // 11, day 1 gives 1996-12-01.
                                Date date = new Date();
                                // start from the first day so changing year/month cannot roll over
                                date.setDate(1);
                                // Suppose today is the 31st and the picked month is February. If
                                // the date were still 31 when setMonth(1) runs, it would move into
                                // March. Starting from day 1 avoids this.
                                date.setYear(year - 1900);
                                date.setMonth(monthOfYear);
                                date.setDate(dayOfMonth);
                                // Locale.ENGLISH keeps the saved "yyyy-MM-dd" string in Latin
                                // digits whatever the default locale is. This string goes into the
                                // user on the next getData.
                                birthday = (new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date));
                                birthdayEditText.setText(birthday);
                            }
                        })
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setPreselectedDate(1996, 11, 1)
                        .setDoneText("Yes")
                        .setCancelText("No")
                        .setThemeCustom(R.style.MyCustomBetterPickersDialogs);
                // Showing the dialog is asynchronous. birthday only changes later, inside
                // onDateSet.
                cdp.show(getSupportFragmentManager(), "122");
                break;
            case R.id.profile:
                // imagesCode is set right after the dialog is shown. This is in time, because
                // onPickResult runs only after the user picks an image.
                PickImageDialog.build(new PickSetup()).show(this);
                imagesCode = 1;
                break;
            case R.id.select_first_image_id_btn:
                PickImageDialog.build(new PickSetup()).show(this);
                imagesCode = 2;
                break;

            case R.id.select_second_image_id_btn:
                PickImageDialog.build(new PickSetup()).show(this);
                imagesCode = 3;
                break;

            case R.id.send:
                confirmValidation(user);
                break;
        }
    }

    @Override
    public void onPickResult(PickResult r) {
        // A failed pick leaves all stored paths and bitmaps unchanged and only shows the error
        // message.
        if (r.getError() == null) {
            switch (imagesCode) {
                case 1:
                    // Each slot keeps both the bitmap and the path. getData uses the bitmap as the
                    // "was picked" flag and sends the path.
                    profileBitMap = r.getBitmap();
                    profilepath = r.getPath();
                    profileImageView.setImageBitmap(profileBitMap);

                    break;
                case 2:
                    // For ID images the picked photo is not shown. The slot's view switches to a
                    // white background with a done check mark.
                    firstimageIDImageView.setBackgroundColor(Color.WHITE);
                    firstimageIDImageView.setImageResource(R.drawable.ic_done_green_24dp);
                    IDpath1 = r.getPath();
                    IDBitmap1 = r.getBitmap();

                    break;
                case 3:
                    secondimageIDImageView.setBackgroundColor(Color.WHITE);
                    secondimageIDImageView.setImageResource(R.drawable.ic_done_green_24dp);
                    IDpath2 = r.getPath();
                    IDBitmap2 = r.getBitmap();

                    break;
            }

        } else {
            //Handle possible errors
            Toast.makeText(this, r.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Opens a WhatsApp chat with a fixed number and an empty, URL-encoded message. The intent is
     * limited to the com.whatsapp package, so if that app is not installed resolveActivity returns
     * null and nothing starts. Exceptions, such as one from URLEncoder, are only printed.
     */
    private void massegingGalvatorWhatsAPP() {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            String url = "https://api.whatsapp.com/send?phone=" + "+15550100000" + "&text=" + URLEncoder.encode("", "UTF-8");
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a confirmation dialog that cannot be dismissed by tapping outside it. Both buttons
     * only close it.
     */
    private void showDialog(final Activity c) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);

        alertDialogBuilder.setMessage(R.string.dialog_send_data);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.continue_, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.back_, (dialog, which) -> dialog.cancel());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public void CompleteInfoPresenterResponse(User user) {
        // A reply without a user or token signs nobody in.
        if (user == null || user.getAccessToken() == null) return;
        if (user != null && user.getAccessToken() != null) {
            // The token is stored with a "Bearer " prefix. Every later copy in this method adds
            // the same prefix to the raw token the server returned.
            UserUtil.getUserInstance().setAccessToken("Bearer " + user.getAccessToken());


            UtilFunction.sendDeviceData(this);

        }
        // The prefixed token and a user_id of 1 are written through one shared editor. The single
        // commit saves both keys synchronously.
        SharedPreferenceUtils.getEditorInstance(getApplicationContext()).putString("auth_token", "Bearer " + user.getAccessToken());
        SharedPreferenceUtils.getEditorInstance(getApplicationContext()).putInt("user_id", 1);
        SharedPreferenceUtils.getEditorInstance(getApplicationContext()).commit();
        UtilFunction.CheckFCMToken(getApplicationContext());
        // The returned user's own token is prefixed only after it was read for the preferences.
        // This keeps the saved value from getting the prefix twice.
        user.setAccessToken("Bearer " + user.getAccessToken());
        UserUtil.setUser(user);
        // The new user becomes the current one and the ride flow is reset to picking a start
        // location before SettingsActivity opens.
        UserUtil.rideStatus = RequestRideStatus.GET_START_LOCATION;
        startActivity(new Intent(this, SettingsActivity.class));
        // finishAffinity closes this activity and the ones below it in the task, so Back cannot
        // return to the sign-up screens.
        finishAffinity();
    }
}
