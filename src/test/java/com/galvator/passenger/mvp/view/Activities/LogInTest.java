/*
 * Robolectric tests of LogInActivity's number entry. Each test builds the activity, drops its
 * first started intent, taps the on-screen digit buttons and then presses next. A valid number
 * must start ConfirmLogInActivity with that number and leave a code in StandIn.server.office; a
 * short one must set the field error and send nothing. A long press on the title must store the
 * staging flag and finish the activity.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.widget.TextView;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J3: asking for an SMS code from the keypad. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {
    private LogInActivity activity;

    @Before
    public void setUp() {
        StandIn.use();
        activity = Robolectric.buildActivity(LogInActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the permission request
    }

    private void type(String digits) {
        // Indexed by digit, so keys[c - '0'] maps '0' to button0 through '9' to button9; a
        // non-digit character falls outside the array and throws.
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) activity.findViewById(keys[c - '0']).performClick();
    }

    @Test
    public void aNumberAsksForACodeAndOpensConfirmation() {
        type("0933123456");
        assertEquals("0933123456", activity.phoneNumberTextView.getText().toString());
        activity.findViewById(R.id.next_enter_your_number_btn).performClick();
        // The confirmation screen starts only after the code request answers, so the test peeks
        // without removing the intent and takes it afterwards.
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmLogInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0933123456", next.getStringExtra("phonenumber"));
        // A code stored for the number shows that the request reached the server office.
        assertNotNull(StandIn.server.office.lastCode("0933123456"));
    }

    @Test
    public void aShortNumberShowsTheErrorAndSendsNothing() {
        // Five digits are too few and must be refused before any request.
        type("12345");
        activity.findViewById(R.id.next_enter_your_number_btn).performClick();
        TextView phone = activity.findViewById(R.id.phone_number);
        assertEquals(activity.getString(R.string.phonenumber_error), phone.getError().toString());
        assertNull(StandIn.server.office.lastCode("12345"));
        // Null means no screen was started, since setUp already took the permission intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void longPressOnTheTitleSwitchesToStagingAndCloses() {
        activity.findViewById(R.id.title1).performLongClick();
        // The flag is read from passenger_preferences in private mode (0) under
        // LogInActivity.isStagingKey, with false if it is absent.
        assertEquals(true, activity.getSharedPreferences("passenger_preferences", 0).getBoolean(LogInActivity.isStagingKey, false));
        assertEquals(true, activity.isFinishing());
    }
}
