/*
 * Signs in a new user for each test, opens the home screen and drives the screens reached from its
 * drawer against StandIn's server, checking both what each screen shows and what the server
 * stored. open(int) selects a drawer item and builds whatever activity the home screen started.
 * open(Intent) builds an activity from an intent's component, and rows waits for a list to fill.
 * stored reads the user's record on the server, while favorites and addFavorite call the API
 * directly. Asynchronous results are awaited with until before any check runs.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.Utils.util.SharedPreferenceUtils;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.firebaseClasses.MyFirebaseMessagingService;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.Favorite;
import com.galvator.passenger.mvp.model.GeoJson;
import com.galvator.passenger.mvp.model.UploadReport;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.presenter.ApproveTermsConditionsImp;
import com.galvator.passenger.mvp.presenter.DownloadFilePresenter;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import static com.galvator.passenger.StandIn.server;
import static com.galvator.passenger.StandIn.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15–J22 and two presenters of J25: the drawer's screens of a signed-in home screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    private User user;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The nanosecond clock modulo 9,000,000 is added to 10,000,000, so for a nonnegative clock
        // the suffix lies between 10,000,000 and 18,999,999. That gives an eight-digit suffix and
        // most likely a new user for each test.
        user = StandIn.signIn("095" + (10_000_000 + System.nanoTime() % 9_000_000));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Whatever the home screen started while being set up is dropped, so open(int) takes the
        // activity started by the drawer tap.
        shadowOf(home).clearNextStartedActivities();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent i) throws Exception {
        // Builds the class named in the intent's component and passes the intent itself so its
        // extras reach the screen; the unchecked cast leaves the caller's declared type to match.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /** Taps a drawer item and opens the screen it starts. */
    private <T extends Activity> T open(int item) throws Exception {
        home.onNavigationItemSelected(new RoboMenuItem(item));
        // If the item started nothing, getNextStartedActivity gives null and the open(Intent) call
        // fails on it.
        return open(shadowOf(home).getNextStartedActivity());
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    private static RecyclerView rows(Activity a, int id, int n) {
        RecyclerView list = a.findViewById(id);
        // The wait counts laid-out child views, not adapter items, so n must not exceed the rows
        // that fit on screen.
        until(() -> list.getChildCount() == n);
        return list;
    }

    private ApiServiceInterface api() { return RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class); }

    private JsonObject stored() { return server.office.user(user.getId()); }

    private List<Favorite> favorites() throws Exception { return api().getFavorite(user.getAccessToken()).execute().body().getData().getData(); }

    private void addFavorite() throws Exception {
        Favorite f = new Favorite();
        f.setTitle("Home");
        f.setDetails("Near the gate");
        f.setLat(33.511);
        f.setLng(36.307);
        api().addFavorite(user.getAccessToken(), f).execute();
    }

    /**
     * Shared check that a screen has sent the user to LogInActivity and that the saved token was
     * removed.
     */
    private void loggedOut(Activity a) {
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LogInActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(SharedPreferenceUtils.getPreferencesInstance(a).getString("auth_token", null));
    }

    @Test
    public void favouritesAreListedRenamedMovedAndDeleted() throws Exception {
        addFavorite();
        FavoritesActivity favorites = open(R.id.my_favorite);
        RecyclerView list = rows(favorites, R.id.recyclerview, 1);
        assertEquals("Home", text(list.getChildAt(0), R.id.name));
        list.getChildAt(0).findViewById(R.id.edit).performClick();
        Intent toEdit = shadowOf(favorites).getNextStartedActivity();
        EditFavoriteActivity edit = open(toEdit);
        ((SupportMapFragment) edit.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.52, 36.28), 15))); // the user drags the map
        until(() -> true);
        edit.findViewById(R.id.confirm_pin).performClick();
        // Confirming the pin opens a dialog whose comment field becomes the favourite's new title.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edt_comment)).setText("Work");
        dialog.findViewById(R.id.buttonSubmit).performClick();
        until(edit::isFinishing);
        // Once the edit screen finishes, the server's copy must already hold the latitude the map
        // was moved to.
        assertEquals(33.52, favorites().get(0).getLat(), 1e-9);
        // Robolectric does not pass the edit screen's result to the list, so it is delivered here
        // with the edit screen's result code; the list must then reload and show the new name.
        shadowOf(favorites).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
        until(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.name).equals("Work"));
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // Confirming the delete removes the only row and shows the nofavorite view; the next test
        // presses the negative button instead and keeps the server copy.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.nofavorite).getVisibility());
        assertTrue(favorites().isEmpty());
    }

    @Test
    public void deletingAFavouriteCanBeCancelled() throws Exception {
        addFavorite();
        FavoritesActivity favorites = open(R.id.my_favorite);
        rows(favorites, R.id.recyclerview, 1).getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        until(() -> true);
        assertEquals(1, favorites().size());
    }

    @Test
    public void walletShowsBalanceAndTransactions() throws Exception {
        // A top-up of 5000 gives the wallet one transaction, listed as "5000+" and reflected in
        // the balance.
        server.office.topUp(user.getId(), 5000);
        WalletActivity wallet = open(R.id.wallet);
        View row = rows(wallet, R.id.wallet_list, 1).getChildAt(0);
        assertEquals("Top up", text(row, R.id.type));
        assertEquals("5000+", text(row, R.id.amount));
        until(() -> text(wallet, R.id.balance).equals("5000"));
    }

    @Test
    public void notificationsListTheRideEvents() throws Exception {
        Booking b = new Booking();
        b.setSerivce_id(1);
        b.setPickUpLocation(new GeoJson(new LatLng(33.511, 36.307)));
        b.setPullDownLocation(new GeoJson(new LatLng(33.5, 36.253)));
        b.setDates(List.of(LocalDate.now().toString()));
        b.setTime("23:59");
        // The booking is posted directly through the API so that the server can then raise
        // notifications for it.
        int id = api().PostBook(user.getAccessToken(), b).execute().body().getData().getId();
        // Sixteen suggestions and one acceptance give the seventeen items expected after the
        // second page; the first page holds fifteen, hence the count of 15 before scrolling.
        for (int k = 0; k < 16; k++) server.office.suggest(id, LocalDate.now() + " 23:30:00");
        server.office.accept(id);
        server.office.lastNotification(user.getId()).addProperty("created_at", LocalDate.now().toString());
        NotificationActivity inbox = open(R.id.notification);
        RecyclerView list = inbox.findViewById(R.id.recyclerview);
        until(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("Your ride was accepted", text(list.getChildAt(0), R.id.title));
        assertEquals(LocalDate.now().toString(), text(list.getChildAt(0), R.id.date)); // a created-at with no time
        // The next page fails, then loads at the next scroll.
        System.setProperty("server.url", "http://localhost:1");
        // resetInstance makes the next request use the changed server.url, so loading the next
        // page fails and the failure toast appears.
        RetorfitSingelton.resetInstance();
        list.scrollBy(0, 10_000);
        until(() -> ShadowToast.showedToast(inbox.getString(R.string.failure_message)));
        System.setProperty("server.url", server.getBaseUrl());
        // The real server address is restored and Retrofit is rebuilt again before the retry.
        RetorfitSingelton.resetInstance();
        // A small scroll back followed by a long scroll down gives a new scroll to the end of the
        // list, which asks for the page again.
        list.scrollBy(0, -10);
        list.scrollBy(0, 10_000);
        until(() -> list.getAdapter().getItemCount() == 17);
    }

    /** Picks the image for the picker view and confirms it. */
    private static void upload(Activity a, int picker, File image) {
        a.findViewById(picker).performClick();
        // The activity started by the click is the image picker; answering it with the file's URI
        // stands for the user's choice, and the positive button of the dialog that follows
        // confirms the upload.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked image is decoded as on a device
    public void profileShowsTheUserAndUploadsAnIdImageAndAPicture() throws Exception {
        addFavorite();
        ProfileActivity profile = open(R.id.profile);
        assertEquals("Home", text(rows(profile, R.id.recyclerview, 1).getChildAt(0), R.id.name));
        assertEquals("Sami Haddad", text(profile, R.id.name));
        File image = new File(profile.getCacheDir(), "id.jpg");
        // A small real 40x30 JPEG is written so the upload has an image to decode and send, and
        // the stored names must end in ".jpg".
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(image));
        upload(profile, R.id.select_first_image_id_btn, image);
        // The front ID image layout is hidden once that upload has succeeded, and the server then
        // holds the id_card_front file.
        until(() -> profile.findViewById(R.id.first_image_ly).getVisibility() == View.GONE);
        assertTrue(stored().get("id_card_front").getAsString().endsWith(".jpg"));
        upload(profile, R.id.profile_image, image);
        until(() -> StandIn.fetched(profile.findViewById(R.id.profile_image)));
        assertTrue(stored().get("profile_image").getAsString().endsWith(".jpg"));
    }

    @Test
    public void settingsAreReadAndSaved() throws Exception {
        SettingsActivity settings = open(R.id.settings);
        CheckBox sms = settings.findViewById(R.id.sms_msg);
        // The use_wallet box becomes checked once the saved settings have been read; sms starts
        // unchecked, so one click turns it on.
        until(() -> ((CheckBox) settings.findViewById(R.id.use_wallet)).isChecked());
        assertFalse(sms.isChecked());
        sms.performClick();
        settings.findViewById(R.id.save).performClick();
        until(() -> ShadowToast.showedToast("تم حفظ التغيرات"));
        assertTrue(stored().getAsJsonObject("_prefs").get("sms").getAsBoolean());
        // Advancing the main looper by one second runs the delayed return to HomeActivity that
        // follows a save.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsShowTheServersTextAndAreAccepted() throws Exception {
        TermsConditionsActivity terms = open(R.id.terms_condition);
        until(() -> text(terms, R.id.text).startsWith("Terms and conditions"));
        // A one-element array gives the lambda a flag it can set; the presenter calls the callback
        // once the server has stored the acceptance.
        boolean[] accepted = {false};
        new ApproveTermsConditionsImp(terms, () -> accepted[0] = true).sendToServer(null);
        until(() -> accepted[0]);
        assertTrue(stored().has("_terms_accepted_at"));
    }

    @Test
    public void aReportWalksTheQuestionsAndItsTicketIsListed() throws Exception {
        // The report item shows a fragment inside the home screen under the tag
        // "ReportingFragment" instead of starting an activity, hence the wait for that tag.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.report));
        until(() -> home.getSupportFragmentManager().findFragmentByTag("ReportingFragment") != null);
        View report = home.getSupportFragmentManager().findFragmentByTag("ReportingFragment").requireView();
        until(() -> text(report, R.id.question).equals("Is it a problem or a suggestion?"));
        ((ViewGroup) report.findViewById(R.id.answers)).getChildAt(0).performClick();
        until(() -> text(report, R.id.question).equals("Describe the problem"));
        ((TextView) report.findViewById(R.id.note)).setText("The map froze");
        report.findViewById(R.id.submit).performClick();
        until(() -> ShadowToast.showedToast(home.getString(R.string.report_sent)));
        View row = rows(open(R.id.my_tickets), R.id.recyclerview, 1).getChildAt(0);
        // The ticket's details hold the chosen answer and the typed note, one per line, in either
        // order.
        assertTrue(text(row, R.id.details).matches("(A problem with the app|The map froze)\n(A problem with the app|The map froze)"));
        assertEquals("مشكلة او اقتراح", text(row, R.id.type));
        assertEquals("_", new UploadReport().getAnswersString()); // a ticket without data
    }

    @Test
    public void logoutForgetsTheTokenAndTheNextLaunchGoesToLogIn() {
        home.onNavigationItemSelected(new RoboMenuItem(R.id.logout));
        loggedOut(home);
        assertFalse(SharedPreferenceUtils.getPreferencesInstance(null).getBoolean(MyFirebaseMessagingService.isTokenSentPreference, true)); // sent again at the next sign-in
        // A new splash screen, with no token saved, must go to LogInActivity once its queued work
        // runs on the main looper.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(LogInActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRejectedTokenReturnsToLogIn() throws Exception {
        // An expired token in memory makes the favourites request fail, and the screen must answer
        // that by logging the user out.
        UserUtil.getUserInstance().setAccessToken("Bearer expired");
        loggedOut(open(R.id.my_favorite));
    }

    @Test
    public void aFileIsDownloaded() throws Exception {
        ResponseBody[] file = {null};
        // The presenter hands the downloaded body to the callback, which keeps it in the array for
        // the check below.
        new DownloadFilePresenter(home, body -> file[0] = body).sendToServer("/docs/terms.html");
        until(() -> file[0] != null);
        assertTrue(file[0].string().contains("Terms and conditions"));
    }

    @Test
    public void deviceDataIsSent() {
        // The device details are posted to the server, which keeps them under "_debug_view"
        // together with the user's username.
        UtilFunction.sendDeviceData(home);
        until(() -> stored().has("_debug_view"));
        assertEquals(user.getUsername(), stored().getAsJsonObject("_debug_view").get("username").getAsString());
    }
}
