/*
 * Robolectric tests of where SplashActivity and WelcomeActivity send the user, with preferences
 * written before launch. The launch helper builds the activity, runs the main looper and returns
 * the next two started intents. Tests check their class names and extras, or null when only one
 * screen was started. A push intent's extras are checked against SplashActivity's static
 * notification fields.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 and J2: where the launch and the welcome screen route. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        StandIn.use();
    }

    private Intent[] launch(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the tasks already posted to the main thread, so the navigation has happened before
        // the intents are read.
        ShadowLooper.idleMainLooper();
        // Each getNextStartedActivity call removes the intent it returns, so the two calls give
        // two different intents, or null when fewer were started.
        Intent first = shadowOf(activity).getNextStartedActivity();
        return new Intent[]{first, shadowOf(activity).getNextStartedActivity()};
    }

    private static String name(Intent intent) {
        // Throws NullPointerException for a null intent or one without an explicit component.
        return intent.getComponent().getClassName();
    }

    @Test
    public void freshInstallGoesToLogIn() {
        Intent[] started = launch(SplashActivity.class, new Intent());
        assertEquals(LogInActivity.class.getName(), name(started[0]));
        // Only one screen was started.
        assertNull(started[1]);
    }

    @Test
    public void storedTokenGoesHome() {
        // commit writes synchronously, so the token is stored before the splash reads it.
        SharedPreferenceUtils.getEditorInstance(null).putString("auth_token", "Bearer x").commit();
        assertEquals(HomeActivity.class.getName(), name(launch(SplashActivity.class, new Intent())[0]));
    }

    @Test
    public void recentCodeOpensConfirmationOverLogIn() {
        // A code time one minute back counts as recent, so both confirmation and login are
        // started; with the next test this puts the cut-off between 60,000 ms and 1,900,000 ms.
        SharedPreferenceUtils.getEditorInstance(null).putLong("activition_code_time", System.currentTimeMillis() - 60_000)
                .putString("phonenumber", "0933111222").commit();
        Intent[] started = launch(SplashActivity.class, new Intent()); // the latest first
        assertEquals(ConfirmLogInActivity.class.getName(), name(started[0]));
        assertEquals(LogInActivity.class.getName(), name(started[1]));
        assertEquals("0933111222", started[0].getStringExtra("phonenumber"));
    }

    @Test
    public void expiredCodeGoesToLogIn() {
        // 1,900,000 ms is about 31.7 minutes, past the window, so only login is started.
        SharedPreferenceUtils.getEditorInstance(null).putLong("activition_code_time", System.currentTimeMillis() - 1_900_000).commit();
        Intent[] started = launch(SplashActivity.class, new Intent());
        assertEquals(LogInActivity.class.getName(), name(started[0]));
        assertNull(started[1]);
    }

    @Test
    public void paidPushRecordsTheBooking() {
        // A PAID push whose booking_id is the string "12"; the splash must parse it into the
        // Integer 12 and keep the captain's first name on its static booking.
        Intent push = new Intent().putExtra("code", "PAID").putExtra("booking_id", "12")
                .putExtra("captain_first_name", "Rami").putExtra("captain_profile_image", "a.png");
        launch(SplashActivity.class, push);
        assertTrue(SplashActivity.fromNotification);
        assertEquals(Integer.valueOf(12), SplashActivity.bookingFromNotification.getId());
        assertEquals("Rami", SplashActivity.bookingFromNotification.getFirst_name());
    }

    @Test
    public void welcomeNextOpensLogIn() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((Button) welcome.findViewById(R.id.next)).performClick();
        // Next on the welcome screen must start login.
        assertEquals(LogInActivity.class.getName(), name(shadowOf(welcome).getNextStartedActivity()));
    }
}
