/*
 * Turns Firebase Cloud Messaging traffic into stored state, a system notification and an in-app
 * broadcast. A refreshed token is written to shared preferences with the sent flag cleared, then
 * passed to UtilFunction.CheckFCMToken. Each incoming message goes through setupNotification,
 * which may seed the static SplashActivity.bookingFromNotification, builds a HomeActivity intent
 * from the data map, posts the notification and then calls notificationAction. That method sets
 * the id on DriverOnTheRoadFragment.driverOnTheRoadBooking and sends an ordered broadcast to a
 * NotificationReceiver. Both static bookings are shared with those screens, so what they hold
 * depends on the last message handled.
 */
package com.galvator.passenger.firebaseClasses;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.mvp.view.Activities.SplashActivity;
import com.galvator.passenger.mvp.view.Fragment.DriverOnTheRoadFragment;
import com.galvator.passenger.receivers.NotificationReceiver;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * The builder and the channel created on Android O and above both use this id, and the two
     * must match for the notification to appear there.
     */
    private static final String ADMIN_CHANNEL_ID = "dragon-channel-id";

    /**
     * Key of the boolean preference that onNewToken resets to false each time a token arrives.
     */
    public static String isTokenSentPreference = "tokenSent";

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("FCM_Token", "Refreshed token received");

        SharedPreferences preferences = SharedPreferenceUtils.getPreferencesInstance(this.getApplicationContext());
        String fcm = preferences.getString("fcm_token", null);
        if (fcm == null) {
            SharedPreferenceUtils.getEditorInstance(this.getApplicationContext());
        }
        // Saves the new token and marks it as not yet sent; the commit on the next line comes
        // before the CheckFCMToken call.
        SharedPreferenceUtils.getEditorInstance(this.getApplicationContext()).putString("fcm_token", s).putBoolean(isTokenSentPreference, false);
        SharedPreferenceUtils.getEditorInstance(this.getApplicationContext()).commit();
        UtilFunction.CheckFCMToken(getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("onMessageReceived", "1234");
        // setupNotification catches its own exceptions, so the superclass call still runs after a
        // failed message.
        setupNotification(remoteMessage);
        super.onMessageReceived(remoteMessage);

    }


    /**
     * Any exception here is caught at the end and the message is dropped with only a stack trace,
     * as with a non-numeric booking_id. A data-only message takes its title and body from the data.
     */
    public void setupNotification(RemoteMessage remoteMessage) {

        try {
            String action = "";
            String notificationTitle;

            String notificationBody;
            String code = "";
            try {
                // A missing code key yields null, which the checks below allow for.
                code = remoteMessage.getData().get("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A PAID message with a booking_id replaces the static
            // SplashActivity.bookingFromNotification. The id must be an integer, or parsing throws
            // and nothing is shown.
            if (code != null && code.equals("PAID") && remoteMessage.getData().get("booking_id") != null) {
                Log.e("setupNotification", code);

                String name = remoteMessage.getData().get("captain_first_name");
                String profileImage = remoteMessage.getData().get("captain_profile_image");
                int bookingId = Integer.parseInt(remoteMessage.getData().get("booking_id"));
                SplashActivity.bookingFromNotification = new Booking();
                SplashActivity.bookingFromNotification.setFirst_name(name);
                SplashActivity.bookingFromNotification.setName(name);
                SplashActivity.bookingFromNotification.setCaptainProfileImage(profileImage);
                SplashActivity.bookingFromNotification.setId(bookingId);
            }
            // action may be null, in which case the extra is set to null.
            action = remoteMessage.getData().get("action");

            Intent intent = new Intent(this, HomeActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a HomeActivity already on top is reused and receives
            // this intent through onNewIntent instead of a new instance starting.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("action", action);
            // booking_id is passed on as the raw string, not parsed, whatever the code is.
            if (remoteMessage.getData().containsKey("booking_id")) {
                intent.putExtra("booking_id", remoteMessage.getData().get("booking_id"));
            }
            //set event data into intent if the event code is 'suggestion'
            if (remoteMessage.getData().get("code") != null) {
                // For SUGGESTION, body and code are also copied so that HomeActivity and the
                // broadcast below can read them.
                if (remoteMessage.getData().get("code").equals("SUGGESTION")) {
                    intent.putExtra("body", remoteMessage.getData().get("body"));
                    intent.putExtra("code", code);
                    intent.putExtra("booking_id", remoteMessage.getData().get("booking_id"));

                }
            }

            // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous message's
            // PendingIntent, so only the latest notification keeps a working tap action.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Builds an android.resource URI so the bundled raw sound plays instead of the system
            // default.
            String path = "android.resource://" + getPackageName() + "/" + R.raw.apple_noti;
            Uri defaultSoundUri = Uri.parse(path);

            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // When both exist, the notification payload's title and body take precedence over the
            // data keys.
            notificationTitle = notification != null ? notification.getTitle() : remoteMessage.getData().get("title");
            notificationBody = notification != null ? notification.getBody() : remoteMessage.getData().get("body");

            //define notification
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationBody)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setStyle(new NotificationCompat.BigTextStyle())
                    .setSmallIcon(R.mipmap.passenger_logo)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);


            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            RingtoneManager.getRingtone(this, defaultSoundUri);
            // The channel is requested on every message, but after the first creation the system
            // keeps its original importance, light and vibration settings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(ADMIN_CHANNEL_ID, "dragon-channel", importance);
                notificationChannel.setDescription("notification");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // The fixed id 0 makes each message replace the previous notification instead of
            // stacking.
            mNotificationManager.notify(0, notificationBuilder.build());
            // Runs after posting, with the same intent, so the broadcast carries the extras set
            // above; an exception inside it is caught below, after the notification is already
            // shown.
            notificationAction(remoteMessage.getData(), intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Broadcasts the message code as "event" through sendOrderedBroadcast, with a new
     * NotificationReceiver as the final result receiver and RESULT_OK as the initial code. With no
     * code, only the null event is sent. Otherwise a present booking_id is first written into
     * DriverOnTheRoadFragment.driverOnTheRoadBooking, and a non-numeric id makes Integer.valueOf
     * throw before anything is broadcast.
     */
    public void notificationAction(Map<String, String> data, Intent notificationIntent) {
        String event = data.get("code");

        if (event == null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("event", event);
            broadcastIntent.setAction("notification_receiver");
            sendOrderedBroadcast(broadcastIntent, null, new NotificationReceiver(), null, Activity.RESULT_OK, null, null);
        } else {
            if (data.get("booking_id") != null) {
                Log.e("notificationAction: ", data.get("booking_id"));

                DriverOnTheRoadFragment.driverOnTheRoadBooking.setId(Integer.valueOf(data.get("booking_id")));
            }
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("event", event);
            // Copies every extra of the notification intent, such as action, booking_id and, for
            // SUGGESTION, body and code.
            broadcastIntent.putExtras(notificationIntent);
            broadcastIntent.setAction("notification_receiver");
            // The same extras are also passed as the initial result extras that the ordered
            // receivers see.
            sendOrderedBroadcast(broadcastIntent, null, new NotificationReceiver(), null, Activity.RESULT_OK, null, notificationIntent.getExtras());

        }

    }
}
