/*
 * Follows one booking through the booking details, rides list and captain-tracking screens against
 * StandIn's server and its socket. setUp signs in a new user and posts a booking for ten minutes
 * ahead, and tearDown cancels it. office then plays the server's side: suggesting times,
 * accepting, putting the captain on the way and moving him. details builds BookingDetailsActivity
 * for the booking and waits until its static book matches. timers counts the running Timer threads
 * so tests can check that a screen stops its own when destroyed.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.EtaCaptainLocation;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.model.GeoJson;
import com.galvator.passenger.mvp.presenter.SetPickupPinPresenter;
import com.galvator.passenger.mvp.presenter.SuggestionPreseinterImpl;
import com.galvator.passenger.mvp.view.Fragment.DriverOnTheRoadFragment;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.socket.SocketSingelton;
import com.galvator.passenger.receivers.NotificationReceiver;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;
import standin.server.Office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10, J11, J12: following and cancelling a booking against the stand-in and its socket. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    final Office office = StandIn.server.office;
    int uid, id;

    @Before
    public void setUp() throws Exception {
        // Math.random() lies in [0, 1), so the int part is from 10000 to 99999 and every phone is
        // ten digits starting with "09330".
        uid = StandIn.signIn("09330" + (int) (Math.random() * 90000 + 10000)).getId();
        LocalDateTime t = LocalDateTime.now().plusMinutes(10);
        Booking b = new Booking();
        b.setSerivce_id(1);
        b.setPickUpLocation(new GeoJson(new LatLng(33.5138, 36.2765)));
        b.setPullDownLocation(new GeoJson(new LatLng(33.5, 36.253)));
        b.setDates(List.of(t.toLocalDate().toString()));
        // LocalDateTime.toString puts the hours and minutes at characters 11 to 15, so
        // substring(11, 16) gives "HH:mm"; a time of 14:05:33 yields "14:05".
        b.setTime(t.toString().substring(11, 16));
        id = api().PostBook(UserUtil.getUserInstance().getAccessToken(), b).execute().body().getData().getId();
    }

    @After
    public void tearDown() throws Exception { // frees the captain for the other tests
        api().cancelBooking(UserUtil.getUserInstance().getAccessToken(), id).execute();
    }

    static ApiServiceInterface api() { return RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class); }

    static GoogleMap map(FragmentActivity a) {
        // A one-element array lets the asynchronous callback hand the map out of the lambda.
        GoogleMap[] m = new GoogleMap[1];
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(x -> m[0] = x);
        StandIn.until(() -> m[0] != null);
        return m[0];
    }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    ActivityController<BookingDetailsActivity> shown;

    BookingDetailsActivity details() {
        // bookId is a static field the activity reads, so it must be set before the activity is
        // built.
        BookingDetailsActivity.bookId = id;
        shown = Robolectric.buildActivity(BookingDetailsActivity.class).setup();
        BookingDetailsActivity a = shown.get();
        StandIn.until(() -> BookingDetailsActivity.book != null && BookingDetailsActivity.book.getId() == id); // not the last test's
        return a;
    }

    static SweetAlertDialog dialog() { return (SweetAlertDialog) ShadowDialog.getLatestDialog(); }

    /** The running timer threads. */
    static long timers() { return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count(); }

    @Test
    public void detailsShowTheBookingTheRouteAndTheSuggestedCaptain() {
        // Counted before the screen opens, so the last line can check that the count has come back
        // down.
        long timers = timers();
        BookingDetailsActivity a = details();
        GoogleMap map = map(a);
        // The route and the pending captain marker are drawn only after the booking has loaded, so
        // the test waits for both polylines and that marker title.
        StandIn.until(() -> map.getPolylines().size() == 2 && map.getMarkers().stream().anyMatch(m -> "جاري استلام الطلب".equals(m.getTitle())));
        JsonObject b = office.booking(id);
        assertEquals("Economy", text(a, R.id.service_name));
        assertEquals(b.get("estimated_price").getAsString(), text(a, R.id.to_pay));
        assertTrue(text(a, R.id.eta_ai).matches("\\d+ دقائق ليصل الكابتن لعندك"));
        // The date view shows the first ten characters of the server's fulldate, the date part.
        assertEquals(b.get("fulldate").getAsString().substring(0, 10), text(a, R.id.date));
        assertEquals("جاري البحث عن كابتن متوفر لخدمة طلبك..", text(a, R.id.searching));
        assertEquals(new LatLng(33.5138, 36.2765), map.getPolylines().get(0).getPoints().get(0)); // this screen's route
        String[] said = {"You refused the new time", "You accepted the new time"}; // a suggested time: refused, then accepted
        for (int k = 0; k < 2; k++) {
            // Each round adds a suggested time one hour ahead, formatted by "%tF %<tT" as date and
            // time, and delivers the push body through NotificationReceiver as an ordered
            // broadcast.
            office.suggest(id, String.format(Locale.ROOT, "%tF %<tT", LocalDateTime.now().plusHours(1)));
            JsonObject push = office.lastNotification(uid).getAsJsonObject("data");
            a.sendOrderedBroadcast(new Intent("notification_receiver").putExtra("event", "SUGGESTION").putExtra("code", "SUGGESTION")
                    .putExtra("booking_id", "" + id).putExtra("body", push.get("body").getAsString()), null, new NotificationReceiver(), null, Activity.RESULT_OK, null, null);
            StandIn.until(() -> dialog() != null && dialog().isShowing());
            assertEquals(push.get("body").getAsString(), dialog().getContentText());
            ShadowToast.reset();
            // The first round presses cancel and so refuses, and the second presses confirm and so
            // accepts, matching said[k].
            dialog().getButton(k == 0 ? SweetAlertDialog.BUTTON_CANCEL : SweetAlertDialog.BUTTON_CONFIRM).performClick();
            StandIn.until(() -> ShadowToast.getLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(said[k]));
        }
        assertEquals("APPROVED", b.get("status").getAsString());
        new SuggestionPreseinterImpl(a, m -> { }).sendToServer(new SuggestionPreseinterImpl.SuggestionObject(id)); // none left
        StandIn.until(() -> "There is no suggestion for this ride.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new Gson().fromJson("{\"eta\": 3}", EtaCaptainLocation.class).getEtaCaptainLocation()); // no made-up position
        new SetPickupPinPresenter(a).sendToServer(new GeoJson(new LatLng(33.52, 36.28)));
        // The stored pick-up location lists longitude before latitude, so the new pin appears as
        // "36.28,33.52".
        StandIn.until(() -> b.getAsJsonObject("pick_up_location").toString().contains("36.28,33.52"));
        // Destroying the screen must stop the search label's timer, which the thread count then
        // confirms.
        shown.pause().stop().destroy();
        StandIn.until(() -> timers() <= timers); // its search label's timer ends with it
    }

    @Test
    public void aRejectionWaitingAtTheFirstOpeningShows() {
        BookingDetailsActivity.book = null;
        BookingDetailsActivity.bookId = id;
        // book is cleared and only create runs, so the REJECTED status reaches the screen before
        // the booking has loaded; the screen must still show the rejection and hide the buttons
        // once the booking arrives.
        shown = Robolectric.buildActivity(BookingDetailsActivity.class).create();
        BookingDetailsActivity a = shown.get();
        a.onEvent(new EventBusMessage<>("all", "REJECTED")); // a sticky status, as onStart's register hands it over
        shown.start().postCreate(null).resume().visible();
        StandIn.until(() -> BookingDetailsActivity.book != null && BookingDetailsActivity.book.getId() == id);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rejected_message).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.buttons).getVisibility());
    }

    @Test
    public void cancelFromDetailsThenAgainShowsTheServerError() {
        BookingDetailsActivity a = details();
        // The first cancel succeeds with "Done"; the second, on a booking that is already
        // cancelled, gets the server's refusal as a toast.
        for (String toast : new String[]{"Done", "This ride can no longer be cancelled."}) {
            a.findViewById(R.id.cancel_booking).performClick();
            assertEquals(a.getString(R.string.check_cancel_booking), dialog().getContentText()); // pending: no penalty
            ShadowToast.reset();
            // In this dialog the cancel button is the one that goes ahead with cancelling the
            // booking.
            dialog().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
            StandIn.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
        assertEquals("CANCELLED", office.booking(id).get("status").getAsString());
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelFromTheUpcomingListShowsThePenaltyAndDropsTheRow() {
        // Accepting the booking makes cancelling it cost a penalty, so the dialog adds
        // cancel_booking_statement, 2000 and the currency, and the wallet drops to -2000 after
        // confirming.
        office.accept(id);
        MyRidesActivity a = Robolectric.buildActivity(MyRidesActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_view_rides);
        StandIn.until(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.cancel_booking).performClick();
        assertEquals(a.getString(R.string.check_cancel_booking) + "\n" + a.getString(R.string.cancel_booking_statement) + "2000 "
                + a.getString(R.string.currency), dialog().getContentText());
        dialog().getButton(SweetAlertDialog.BUTTON_CANCEL).performClick();
        StandIn.until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(-2000, office.user(uid).get("wallet").getAsInt());
    }

    @Test
    public void driverScreenFollowsTheCaptainAndCalls() {
        JsonObject c = office.accept(id);
        office.onTheWay(id);
        // The booking the screen tracks is taken from this static field, so its id must be set
        // before the activity is created.
        DriverOnTheRoadFragment.driverOnTheRoadBooking = new Booking();
        DriverOnTheRoadFragment.driverOnTheRoadBooking.setId(id);
        long timers = timers();
        ActivityController<DriverLocationActivity> screen = Robolectric.buildActivity(DriverLocationActivity.class).create();
        DriverLocationActivity a = screen.get();
        a.onEvent(new EventBusMessage<>("DriverLocationActivity", "ARRIVED")); // a sticky status, before the screen is built
        screen.start().postCreate(null).resume().visible();
        StandIn.until(() -> a.mMap != null && a.mMap.getMarkers().size() == 1);
        assertEquals(c.get("first_name").getAsString(), text(a, R.id.captian_name));
        // The car label is the brand and model joined by a space, then the colour on a new line
        // after a space.
        assertEquals(c.get("car_brand").getAsString() + " " + c.get("car_model").getAsString() + "\n " + c.get("car_color").getAsString(), text(a, R.id.car_name));
        assertEquals(a.getString(R.string.captain_on_the_way), text(a, R.id.ride_state));
        StandIn.until(() -> StandIn.fetched(a.findViewById(R.id.captian_image))); // the captain's photo
        office.moveCaptain(id, 33.5101, 36.2802);
        StandIn.until(() -> {
            // Each poll advances the main looper by 100 ms so the marker's animation can reach the
            // captain's new position.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the marker's animation
            return a.mMap.getMarkers().get(0).getPosition().equals(new LatLng(33.5101, 36.2802));
        });
        assertTrue(text(a, R.id.eta).matches("\\d+ دقائق ليصل الكابتن لعندك"));
        Intent whatsapp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=963" + c.get("phone_number").getAsString() + "&text="))
                .setPackage("com.whatsapp");
        ResolveInfo installed = new ResolveInfo();
        installed.activityInfo = new ActivityInfo();
        installed.activityInfo.packageName = installed.activityInfo.name = "com.whatsapp";
        // The package manager is told an app handles the chat intent, so tapping the first button
        // starts it instead of a fallback.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(whatsapp, installed);
        // The three taps start, in order, the chat intent, a tel: URI with a leading 0 before the
        // captain's number, and a dial action, which the next three checks take off the queue.
        for (int b : new int[]{R.id.call_customer_care, R.id.call_passenger, R.id.call_captain}) a.findViewById(b).performClick();
        assertEquals(whatsapp.getData(), shadowOf(a).getNextStartedActivity().getData());
        assertEquals("tel:0" + c.get("phone_number").getAsString(), shadowOf(a).getNextStartedActivity().getDataString());
        assertEquals(Intent.ACTION_DIAL, shadowOf(a).getNextStartedActivity().getAction());
        screen.pause().resume(); // the booking is asked again: one tracker still
        try { Thread.sleep(300); } catch (InterruptedException e) { throw new IllegalStateException(e); } // the answer has come by now
        ShadowLooper.idleMainLooper();
        // After the pause and resume have asked for the booking again, exactly one driver_tracking
        // listener may remain on the socket, so resuming must not add a second.
        assertEquals(1, SocketSingelton.getInstance().listeners("driver_tracking").size());
        screen.pause().stop().destroy();
        // Destroying the screen removes its socket listener, and the following wait checks that
        // its timers end as well.
        assertEquals(0, SocketSingelton.getInstance().listeners("driver_tracking").size());
        StandIn.until(() -> timers() <= timers);
    }
}
