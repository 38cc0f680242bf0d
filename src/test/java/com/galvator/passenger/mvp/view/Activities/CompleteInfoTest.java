/*
 * Drives the profile-completion screen with Robolectric against StandIn's server. setUp asks the
 * server for an activation code and puts the phone number, username and that code on the shared
 * UserUtil user. It then builds the activity with the code as an extra, fills both name fields and
 * confirms the birthday picker. Each test starts from that filled form: one adds a gender and a
 * picture and checks the stored profile and saved token, one clears the first name, and one
 * removes the username to get the server's refusal.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.DialogFragment;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: completing a new passenger's profile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is decoded as on a device
public class CompleteInfoTest {
    private static final String PHONE = "0933300001";
    private CompleteInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.use();
        // execute() blocks until the server answers, so lastCode on the next line can already read
        // the code issued for this phone.
        RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class).requestActivationCode(PHONE, "passengers").execute();
        String code = StandIn.server.office.lastCode(PHONE);
        UserUtil.getUserInstance().setPhone_number(PHONE); // as LogInActivity and ConfirmLogInActivity leave it
        UserUtil.getUserInstance().setUsername(PHONE);
        // The username set here is the one refusedProfileShowsTheServersMessage clears to make the
        // server reject the profile.
        UserUtil.getUserInstance().setActivation_code(code);
        // setup() runs the activity through create, start and resume, so its view fields are bound
        // before the test fills them.
        activity = Robolectric.buildActivity(CompleteInfoActivity.class, new Intent().putExtra("code", code)).setup().get();
        activity.enterFirstNameEditText.setText("Lina");
        activity.enterSeconfNameEditText.setText("Khoury");
        activity.birthdayEditText.performClick();
        // Clicking the birthday field adds a DialogFragment; idling the main looper lets that
        // fragment transaction run, so findFragmentByTag("122") finds it.
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("122");
        // Pressing done_button accepts the date the picker opens with, and the first test later
        // reads that birthday back from the stored user.
        picker.getDialog().findViewById(R.id.done_button).performClick();
    }

    @Test
    public void profileRegistersAndOpensSettings() throws Exception {
        activity.feMaleRadioButton.performClick();
        File jpg = new File(activity.getCacheDir(), "me.jpg");
        // A tiny real 8x8 JPEG in the cache directory gives the pick result below a file that can
        // actually be decoded.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(jpg));
        activity.profileImageView.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clicking the image view starts a picker for a result, and receiveResult answers it with
        // the file's URI as if the user had chosen it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
        shadowOf(activity).getNextStartedActivity(); // the pick
        activity.sendButton.performClick();
        // The settings screen starts only after the server has answered the send, so the test
        // waits for a started activity before taking it.
        StandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject u = StandIn.server.office.userByPhone(PHONE);
        // All stored fields are joined into one string so a single assertion checks them. gender
        // is read raw from the JSON, so the female button must be stored as 0, and whatsapp_number
        // is the phone number with a fixed prefix in front.
        assertEquals("Lina Khoury 0 1996-12-01 9630933300001", u.get("first_name").getAsString() + " " + u.get("last_name").getAsString()
                + " " + u.get("gender") + " " + u.get("birthday").getAsString() + " " + u.get("whatsapp_number").getAsString());
        assertTrue(u.has("profile_image"));
        // The token kept in preferences under "auth_token" must be the same string as the
        // in-memory user's token.
        assertEquals(SharedPreferenceUtils.getPreferencesInstance(null).getString("auth_token", ""), UserUtil.getUserInstance().getAccessToken());
        assertTrue(UserUtil.getUserInstance().getAccessToken().startsWith("Bearer "));
    }

    @Test
    public void emptyFirstNameShowsItsErrorAndSendsNothing() {
        // Clearing the name that setUp filled in leaves the first name as the only missing field.
        activity.enterFirstNameEditText.setText("");
        activity.sendButton.performClick();
        assertEquals(activity.getString(R.string.error_first_name), activity.enterFirstNameEditText.getError().toString());
        assertEquals(activity.getString(R.string.information_is_incomplete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowDialog.getShownDialogs().size()); // the date picker; no spinner, so nothing sent
    }

    @Test
    public void refusedProfileShowsTheServersMessage() {
        // Without a username the local form still passes, so the send goes out and the test waits
        // for the server's message to show as a toast.
        UserUtil.getUserInstance().setUsername(null);
        activity.sendButton.performClick();
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The username field is required.", ShadowToast.getTextOfLatestToast());
        activity.CompleteInfoPresenterResponse(new User()); // an answer without a token signs nobody in
        // A null answer is handed in as well; neither call may start a screen or store a token,
        // which the two checks below require.
        activity.CompleteInfoPresenterResponse(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SharedPreferenceUtils.getPreferencesInstance(null).getString("auth_token", null));
    }
}
