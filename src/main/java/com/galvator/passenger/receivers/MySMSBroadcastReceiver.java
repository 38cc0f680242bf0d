/*
 * Ignores any broadcast whose action is not the SMS Retriever result, or whose status is missing
 * or not SUCCESS. It then scans the message text for the first run of six digits. Posting sticky
 * lets a screen that registers later still receive the code.
 */
package com.galvator.passenger.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvator.passenger.mvp.model.EventBusMessage;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes the 6-digit activation code out of the SMS that the SMS Retriever hands over and posts it
 * sticky as ("SMS_RECEIVER", code) for ConfirmLogInActivity.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()))
            return;
        Bundle extras = intent.getExtras();
        Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS)
            return;
        // A missing message becomes the text "null", which has no digits, so nothing is posted. In
        // "code 1234567" the first match is 123456.
        Matcher m = Pattern.compile("\\d{6}").matcher(String.valueOf(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE)));
        if (m.find())
            EventBus.getDefault().postSticky(new EventBusMessage<>("SMS_RECEIVER", m.group()));
    }
}
