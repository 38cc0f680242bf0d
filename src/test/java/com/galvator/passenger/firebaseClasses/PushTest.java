/*
 * Signs in a new user for each test and registers the test on EventBus to collect the codes the
 * messaging service posts. It then feeds the service RemoteMessages built from the notifications
 * the server stored for that user. deliver checks that the shown notification's title and text
 * match the payload and returns the first new event code. The tests walk a booking through each
 * status, launch from a tapped push or a background push, pass unknown codes and data-only
 * messages, and check when the FCM token is sent.
 */
package com.galvator.passenger.firebaseClasses;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.view.Activities.DriverLocationActivity;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.mvp.view.Activities.MyRidesActivity;
import com.galvator.passenger.mvp.view.Activities.RidesTest;
import com.galvator.passenger.mvp.view.Activities.SplashActivity;
import com.galvator.passenger.mvp.view.Fragment.RatingFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.server.Office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: pushes from the stand-in's booking events, handed to the service as Play services would. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final Office office = StandIn.server.office;
    /**
     * A static counter appended after a nanoTime fragment, so each setUp signs in with a new
     * number: a fragment of 4321 and a counter of 100 give 0966 4321 100 run together.
     */
    static int phone = 100;
    User user;
    MyFirebaseMessagingService service;
    ShadowNotificationManager notifications;
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        user = StandIn.signIn("0966" + System.nanoTime() % 100000 + phone++);
        // tearDown unregisters, so the instance of a finished test no longer collects events.
        EventBus.getDefault().register(this);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The receiver's EventBus messages (screens left from other tests may consume sticky ones). */
    @Subscribe
    public void on(EventBusMessage<String> e) {
        events.add(e.getData());
    }

    /** The stand-in's payload of the user's latest event as FCM delivers it: a notification and its data. */
    Map<String, String> payload() {
        // JSON nulls in data are dropped, because RemoteMessage data holds only strings.
        JsonObject n = office.lastNotification(user.getId());
        Map<String, String> m = new HashMap<>();
        n.getAsJsonObject("data").entrySet().forEach(e -> { if (!e.getValue().isJsonNull()) m.put(e.getKey(), e.getValue().getAsString()); });
        // The gcm.n keys add the notification part next to the data keys, the way FCM delivers a
        // notification with data.
        m.put("gcm.n.e", "1");
        m.put("gcm.n.title", n.get("title").getAsString());
        m.put("gcm.n.body", n.get("body").getAsString());
        return m;
    }

    /** Delivers the message; returns the code of the event the receiver posted, or null. */
    String deliver(Map<String, String> data) {
        // Events posted before this call are ignored; only the first new one is returned.
        int before = events.size();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(data).build());
        ShadowLooper.idleMainLooper();
        // Reads the notification posted under id 0, the id each delivery here is checked against.
        Notification n = notifications.getNotification(0);
        assertEquals(data.get("gcm.n.title"), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(data.get("gcm.n.body"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return events.size() > before ? events.get(before) : null;
    }

    @Test
    public void eachRideEventIsNotifiedAndMovesTheScreen() throws Exception {
        // The second booking, a past ride, makes the single-item check after the tap meaningful.
        int id = RidesTest.book(user, false);
        RidesTest.book(user, true); // another past ride
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // %tF %<tT formats the same time as date then time, an hour ahead; Locale.ROOT keeps the
        // digits ASCII.
        office.suggest(id, String.format(Locale.ROOT, "%tF %<tT", LocalDateTime.now().plusHours(1)));
        Map<String, String> suggestion = payload();
        assertEquals("SUGGESTION", deliver(suggestion));
        // The suggestion opens a SweetAlertDialog whose text is the payload's body key.
        assertEquals(suggestion.get("body"), ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        office.accept(id);
        assertEquals("APPROVED", deliver(payload()));
        office.onTheWay(id);
        // On the way posts no event, but starts DriverLocationActivity and finishes the home
        // screen.
        assertNull(deliver(payload()));
        assertEquals(DriverLocationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        office.arrived(id);
        assertEquals("ARRIVED", deliver(payload()));
        office.pickedUp(id);
        assertEquals("PICKED_UP", deliver(payload()));
        office.finish(id);
        assertEquals("DONE", deliver(payload()));
        office.pay(id);
        assertEquals("PAID", deliver(payload()));
        // The paid push stores its booking in a static field on SplashActivity.
        assertEquals(Integer.valueOf(id), SplashActivity.bookingFromNotification.getId());

        // Tapped: Home opens My Rides on that booking only.
        Intent tap = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        // Starting Home with the tap intent makes it start My Rides next, with that intent carried
        // on.
        HomeActivity tapped = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        MyRidesActivity rides = Robolectric.buildActivity(MyRidesActivity.class, shadowOf(tapped).getNextStartedActivity()).setup().get();
        RecyclerView past = rides.findViewById(R.id.recycler_view_rides1);
        StandIn.until(() -> past.getAdapter().getItemCount() > 0);
        // Waits for the list to load, then checks that only the tapped booking is listed out of
        // the two.
        assertEquals(1, past.getAdapter().getItemCount());
    }

    @Test
    public void tappedPaidPushInTheBackgroundOpensTheRatingOnHome() throws Exception {
        int id = RidesTest.book(user, true);
        Bundle extras = new Bundle();
        // An app launched from a background push gets the data keys as launch intent extras, so
        // they are copied in as strings.
        payload().forEach(extras::putString); // the launch intent carries the data keys
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtras(extras)).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        StandIn.until(() -> home.getSupportFragmentManager().findFragmentByTag("ratingFragment") != null);
        RatingFragment f = (RatingFragment) home.getSupportFragmentManager().findFragmentByTag("ratingFragment");
        // The rating fragment shows the booking's captain first name as the server holds it.
        assertEquals(office.booking(id).get("first_name").getAsString(), ((TextView) f.getView().findViewById(R.id.captain_name)).getText().toString());
        f.getView().findViewById(R.id.submit).performClick();
        // Submitting the rating leaves a rating on the server's booking.
        StandIn.until(() -> office.booking(id).has("_rating"));
    }

    @Test
    public void unknownCodeChangesNoScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Map<String, String> data = new HashMap<>(Map.of("gcm.n.e", "1", "gcm.n.title", "News", "gcm.n.body", "Hello", "code", "NEW_THING"));
        // An unknown code still shows the notification, which deliver asserts, but posts no event;
        // removing the code behaves the same.
        assertNull(deliver(data));
        data.remove("code");
        assertNull(deliver(data));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        // A message with only data keys still shows a notification built from its title and body
        // keys.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").setData(Map.of("title", "News", "body", "Data only")).build());
        assertEquals("Data only", notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void tokenIsSentOnceAndAgainWhenNew() throws Exception {
        service.onNewToken("token-1");
        // Sending a new token ends with the tokenSent flag set in preferences.
        StandIn.until(() -> SharedPreferenceUtils.getPreferencesInstance(null).getBoolean("tokenSent", false));
        JsonObject u = office.user(user.getId());
        assertEquals("token-1", u.get("_notification_token").getAsString());
        u.remove("_notification_token");
        // With tokenSent already true, the check sends nothing, so the removed server copy stays
        // absent.
        UtilFunction.CheckFCMToken(service);
        Thread.sleep(300); // what was sent has arrived by now
        ShadowLooper.idleMainLooper();
        assertNull(u.get("_notification_token"));
        // A new token is sent again even though the flag is set.
        service.onNewToken("token-2");
        StandIn.until(() -> u.has("_notification_token"));
        assertEquals("token-2", u.get("_notification_token").getAsString());
    }
}
