/*
 * Exercises the SMS-code sign-in screen against StandIn's server. open requests a code for a
 * phone, builds the screen with the phone as the "phonenumber" extra and ticks the agreement box.
 * type presses the on-screen digit buttons, and next waits for the activity the screen starts and
 * takes it. The tests cover a known user who resends and types the code, a new user whose code
 * arrives in an SMS retriever broadcast, and a code that is first too short and then wrong.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.widget.TextView;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: signing in with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmLogInTest {
    private ConfirmLogInActivity activity;

    @Before
    public void setUp() {
        StandIn.use();
        // Sticky events left on the default EventBus by earlier tests are cleared so they cannot
        // reach this test's screen.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void open(String phone) throws Exception {
        // The code is requested before the screen is built, so the server already holds a code for
        // the phone and lastCode can read it back.
        RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class).requestActivationCode(phone, "passengers").execute();
        activity = Robolectric.buildActivity(ConfirmLogInActivity.class, new Intent().putExtra("phonenumber", phone)).setup().get();
        activity.agreeCheckBox.setChecked(true);
    }

    private void type(String digits) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        // Each character picks its button by subtracting '0', so '7' presses keys[7]; a non-digit
        // character would index outside the array and throw.
        for (char c : digits.toCharArray()) activity.findViewById(keys[c - '0']).performClick();
    }

    private Intent next() {
        // peek leaves the queue untouched while polling, so getNextStartedActivity only consumes
        // the intent once one is there.
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void knownUserSignsInWithAResentCode() throws Exception {
        // Signing the phone in first makes it a user the server already knows, whose first name
        // the last check reads back.
        StandIn.signIn("0933200001");
        StandIn.use();
        open("0933200001");
        assertEquals("0933200001", ((TextView) activity.findViewById(R.id.phone_number)).getText().toString());
        activity.resendTextView.performClick();
        // The test waits for the resend to be answered with the waiting toast before reading the
        // code, so lastCode returns the resent code.
        StandIn.until(() -> activity.getString(R.string.waiting).equals(ShadowToast.getTextOfLatestToast()));
        type(StandIn.server.office.lastCode("0933200001"));
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        String token = SharedPreferenceUtils.getPreferencesInstance(null).getString("auth_token", "");
        ApiServiceInterface api = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class);
        // Fetching the user with the saved token and getting the first name back shows that the
        // token belongs to this user.
        assertEquals("Sami", api.GetUserData(token, 0).execute().body().getData().getFirst_name());
    }

    @Test
    public void smsCodeTakesANewUserToCompleteInfo() throws Exception {
        open("0933200002");
        String code = StandIn.server.office.lastCode("0933200002");
        // The broadcast carries a success status and a message that contains the code, so the
        // screen must read the code from the text without any typing.
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + code + " is your activation code"));
        Intent next = next();
        assertEquals(CompleteInfoActivity.class.getName(), next.getComponent().getClassName());
        // The code has to travel on to the profile screen as the "code" extra, the same extra that
        // CompleteInfoTest's setUp supplies.
        assertEquals(code, next.getStringExtra("code"));
    }

    @Test
    public void shortCodeShowsItsErrorAndAWrongCodeTheServersMessage() throws Exception {
        open("0933200003");
        // The wrong code is made to differ from the real one in its first digit: a code starting
        // with '1' gets "200000" and any other gets "100000". For example, "123456" gives
        // "200000".
        String code = StandIn.server.office.lastCode("0933200003"), wrong = code.charAt(0) == '1' ? "200000" : "100000";
        // Three digits and a tap on next are too short, so the screen sets code_error on the code
        // view instead of sending anything.
        type(wrong.substring(0, 3));
        activity.nextButton.performClick();
        assertEquals(activity.getString(R.string.code_error), activity.enterCodeTextView.getError().toString());
        assertTrue(activity.enterCodeTextView.isShown() && activity.enterCodeTextView.isFocused()); // its message shows
        // Typing the other three digits sends the code without another tap; the server rejects it
        // and its message shows as a toast.
        type(wrong.substring(3));
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The activation code is wrong or has expired.", ShadowToast.getTextOfLatestToast());
        // After the failure the button must show its normal label again, and no screen may have
        // been started.
        assertEquals("تأكيد", activity.nextButton.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
