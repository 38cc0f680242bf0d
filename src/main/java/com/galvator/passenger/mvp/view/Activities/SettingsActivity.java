/*
 * Loads the WhatsApp, SMS and use-wallet preferences into three checkboxes and posts all three
 * back when Save is tapped. The GET presenter answers in GetNotificationSettingsPresenterResponse
 * and the POST presenter in PostNotificationSettingsPresenterResponse. Both a successful save and
 * the back button end by opening HomeActivity and finishing this screen.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;

import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.NotificationSettings;
import com.galvator.passenger.mvp.presenter.GetNotificationSettingsPresenterImp;
import com.galvator.passenger.mvp.presenter.PostNotificationSettingsPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.FullScreenActivity;

public class SettingsActivity extends FullScreenActivity implements GetNotificationSettingsPresenterImp.Listener, PostNotificationSettingsPresenterImp.Listener {
    CheckBox whatsappCheckBox;
    CheckBox smsCheckBox;
    Button save;
    CheckBox useWallet;
    GetNotificationSettingsPresenterImp getNotificationSettingsPresenterImp;
    PostNotificationSettingsPresenterImp postNotificationSettingsPresenterImp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings2);

        whatsappCheckBox = findViewById(R.id.whatsapp_msg);
        smsCheckBox = findViewById(R.id.sms_msg);
        save = findViewById(R.id.save);
        useWallet = findViewById(R.id.use_wallet);

        getNotificationSettingsPresenterImp = new GetNotificationSettingsPresenterImp(this, this);
        postNotificationSettingsPresenterImp = new PostNotificationSettingsPresenterImp(this,this);

        // The load request is sent with a null argument as soon as the screen is created.
        getNotificationSettingsPresenterImp.sendToServer(null);

        // Save always sends all three current box states, including any box whose stored value was
        // null and so kept its layout default.
        save.setOnClickListener(view -> {
            NotificationSettings notificationSettings = new NotificationSettings();
            notificationSettings.setWhatsapp(whatsappCheckBox.isChecked());
            notificationSettings.setSms(smsCheckBox.isChecked());
            notificationSettings.setUseWallet(useWallet.isChecked());
            postNotificationSettingsPresenterImp.sendToServer(notificationSettings);
        });
    }

    @Override
    public void GetNotificationSettingsPresenterResponse(NotificationSettings settings) {
        // Each null field is skipped, which leaves that box as it was; the settings object itself
        // is expected to be non-null.
        if (settings.getWhatsapp() != null) {
            whatsappCheckBox.setChecked(settings.getWhatsapp());
        }

        if(settings.getSms() != null) {
            smsCheckBox.setChecked(settings.getSms());
        }

        if(settings.getUseWallet() != null) {
            useWallet.setChecked(settings.getUseWallet());
        }
    }

    @Override
    public void PostNotificationSettingsPresenterResponse() {
        // The 512 ms delay gives the fixed toast time to appear; the isFinishing check skips
        // navigation if this screen is already closing, for example after back has opened
        // HomeActivity.
        UtilFunction.showToast(this, "تم حفظ التغيرات");
        final SettingsActivity activity = this;
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> { if (!activity.isFinishing()) activity.startHome(); }, 512);
    }
    @Override
    public void onBackPressed(){
        // Back does not simply return to the previous screen; it also starts HomeActivity.
        super.onBackPressed();
        this.startHome();
    }

    private void startHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
