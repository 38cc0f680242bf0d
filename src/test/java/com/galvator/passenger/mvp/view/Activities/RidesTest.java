/*
 * Robolectric tests of the rides screens, checked against StandIn.server.office. Each test signs
 * in a new user and books rides through the app's Retrofit API; for finished rides the office
 * moves the booking through each ride state up to payment. MyRidesActivity lists upcoming and past
 * rides in two RecyclerViews. The tests open ride details and check the price, markers and route,
 * and check the empty past tab across recreation. They also rate a past ride with causes, a
 * comment and a tip, then check what the office stored under _rating and in the wallet.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.GeoJson;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.view.Fragment.GiveTipForCaptain;
import com.galvator.passenger.mvp.view.Fragment.RatingFragment;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.List;

import standin.server.Office;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J13 and J14: my rides, ride details, rating and tip. */
@RunWith(RobolectricTestRunner.class)
public class RidesTest {
    /**
     * Static handle on the server office, used to move bookings forward and to read back what the
     * app sent.
     */
    static final Office office = StandIn.server.office;
    /**
     * Counter added to each phone number; it is static, so it grows across the tests of this
     * class.
     */
    static int phone = 100;
    User user;

    @Before
    public void setUp() throws Exception {
        // "0955" plus the nanosecond clock modulo 100000 plus the counter, e.g. 4217 and 100 give
        // "09554217100", so each test signs in as its own user and sees only its own bookings.
        user = StandIn.signIn("0955" + System.nanoTime() % 100000 + phone++);
    }

    /** Books a ride now through the app's API; finished: the office drives it to PAID over a track. */
    public static int book(User user, boolean finished) throws Exception {
        Booking b = new Booking();
        // Service 1 with eta set, and pickup and drop-off as GeoJson points.
        b.setSerivce_id(1);
        b.setEta(true);
        b.setPickUpLocation(new GeoJson(new LatLng(33.511, 36.307)));
        b.setPullDownLocation(new GeoJson(new LatLng(33.5, 36.253)));
        // LocalDateTime.toString starts with yyyy-MM-ddTHH:mm, so substring(0, 10) is the date and
        // substring(11, 16) the hour and minute, booking the ride for now.
        String now = LocalDateTime.now().toString();
        b.setDates(List.of(now.substring(0, 10)));
        b.setTime(now.substring(11, 16));
        // A synchronous call; an error response has a null body, and the chain then throws
        // NullPointerException.
        int id = RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class)
                .PostBook(user.getAccessToken(), b).execute().body().getData().getId();
        // The office steps follow the ride in order: accept, on the way, arrived, picked up, one
        // captain position, finish, pay.
        if (finished) {
            office.accept(id);
            office.onTheWay(id);
            office.arrived(id);
            office.pickedUp(id);
            office.moveCaptain(id, 33.505, 36.28);
            office.finish(id);
            office.pay(id);
        }
        return id;
    }

    /**
     * recycler_view_rides holds upcoming bookings and recycler_view_rides1 past ones, as the
     * assertions below use them.
     */
    static RecyclerView list(MyRidesActivity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void myRidesListsBookingsAndPastRideOpensDetails() throws Exception {
        int upcoming = book(user, false), past = book(user, true);
        MyRidesActivity a = Robolectric.buildActivity(MyRidesActivity.class).setup().get();
        // One upcoming and one past ride: the unfinished booking in the first list and the paid
        // one in the second.
        StandIn.until(() -> list(a, R.id.recycler_view_rides).getAdapter().getItemCount() == 1
                && list(a, R.id.recycler_view_rides1).getAdapter().getItemCount() == 1);
        RecyclerView pastList = list(a, R.id.recycler_view_rides1);
        // The past list is measured and laid out at 1000 by 2000 so that its row exists to be
        // clicked.
        pastList.measure(1000, 2000);
        pastList.layout(0, 0, 1000, 2000);
        pastList.getChildAt(0).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        // The booking id travels under RideDetailsActivity.BOOKING_ID; 0 is the default when it is
        // absent.
        assertEquals(past, details.getIntExtra(RideDetailsActivity.BOOKING_ID, 0));

        RideDetailsActivity d = Robolectric.buildActivity(RideDetailsActivity.class, details).setup().get();
        TextView total = d.findViewById(R.id.text_view_total_val);
        StandIn.until(() -> total.getText().length() > 0);
        JsonObject b = office.booking(past);
        // The shown total must equal the office's price exactly (delta 0); parseDouble throws if
        // the text holds anything but a number.
        assertEquals(b.get("price").getAsDouble(), Double.parseDouble(total.getText().toString()), 0);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) d.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        StandIn.until(() -> map[0] != null);
        // Two markers, for pickup and drop-off, and a first polyline of three points.
        assertEquals(2, map[0].getMarkers().size());
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
    }

    @Test
    public void noRidesShowTheEmptyPastTab() {
        ActivityController<MyRidesActivity> shown = Robolectric.buildActivity(MyRidesActivity.class).setup();
        MyRidesActivity a = shown.get();
        RecyclerView past = list(a, R.id.recycler_view_rides1);
        View empty = ((View) past.getParent()).findViewById(R.id.no_ride);
        // With no rides the past list is hidden, no_ride is shown and the pager moves to page 1.
        StandIn.until(() -> empty.getVisibility() == View.VISIBLE && a.viewPager.getCurrentItem() == 1);
        assertEquals(View.GONE, past.getVisibility());
        MyRidesActivity again = shown.recreate().get(); // a rotation: the pages are restored
        StandIn.until(() -> ((View) list(again, R.id.recycler_view_rides1).getParent()).findViewById(R.id.no_ride).getVisibility() == View.VISIBLE);
    }

    /** Opens My Rides on one finished ride and taps its "rate your ride"; returns the rating dialog. */
    static RatingFragment rateFromPastList(MyRidesActivity[] a) {
        // The array parameter hands the built activity back to the caller along with the returned
        // fragment.
        a[0] = Robolectric.buildActivity(MyRidesActivity.class).setup().get();
        RecyclerView past = list(a[0], R.id.recycler_view_rides1);
        // Expects exactly one past ride, so the caller books one finished ride first.
        StandIn.until(() -> past.getAdapter().getItemCount() == 1);
        past.measure(1000, 2000);
        past.layout(0, 0, 1000, 2000);
        past.getChildAt(0).findViewById(R.id.rating).performClick();
        StandIn.until(() -> a[0].getSupportFragmentManager().findFragmentByTag("ratingFragment1") != null);
        RatingFragment f = (RatingFragment) a[0].getSupportFragmentManager().findFragmentByTag("ratingFragment1");
        // The cause checkboxes are added after the dialog shows, so the wait lasts until at least
        // one exists.
        StandIn.until(() -> ((ViewGroup) f.getView().findViewById(R.id.checkbox_list)).getChildCount() > 0);
        return f;
    }

    static CheckBox box(RatingFragment f, int i) {
        // The index follows the order the causes were added in; the cast throws if that child is
        // not a CheckBox.
        return (CheckBox) ((ViewGroup) f.getView().findViewById(R.id.checkbox_list)).getChildAt(i);
    }

    @Test
    public void fiveStarsWithACauseAndATip() throws Exception {
        int id = book(user, true);
        // 1500 in the wallet: the tip list offers 500 and 1000, and after a 1000 tip 500 is left.
        office.topUp(user.getId(), 1500);
        MyRidesActivity[] a = new MyRidesActivity[1];
        RatingFragment f = rateFromPastList(a);
        box(f, 1).performClick(); // "Friendly captain"
        f.getView().findViewById(R.id.tip_button).performClick();
        StandIn.until(() -> a[0].getSupportFragmentManager().findFragmentByTag("tipFragment1") != null);
        GiveTipForCaptain tip = (GiveTipForCaptain) a[0].getSupportFragmentManager().findFragmentByTag("tipFragment1");
        RecyclerView tips = tip.getView().findViewById(R.id.tip_recyclerview);
        StandIn.until(() -> tips.getAdapter().getItemCount() == 2); // 500 and 1000: what the wallet allows
        tips.measure(1000, 500);
        tips.layout(0, 0, 1000, 500);
        // Row 1 is the second amount, 1000; the click goes to the row's layout view.
        tips.getChildAt(1).findViewById(R.id.layout).performClick();
        // The submit sends the rating, cause and tip together, so the wait is on the office's
        // _rating record.
        tip.getView().findViewById(R.id.submit).performClick();
        StandIn.until(() -> office.booking(id).has("_rating"));
        JsonObject r = office.booking(id).getAsJsonObject("_rating");
        // No star is tapped, so 5 is the rating the fragment starts with.
        assertEquals(5, r.get("rating").getAsInt());
        assertEquals("Friendly captain", cause(r.getAsJsonArray("ids").get(0).getAsInt()));
        assertEquals(1000, r.get("amount").getAsInt());
        // 1500 minus the 1000 tip leaves 500.
        assertEquals(500, office.user(user.getId()).get("wallet").getAsInt());
        RecyclerView past = list(a[0], R.id.recycler_view_rides1);
        // The list is laid out again on each check, because the rated mark shows only after the
        // row is bound again.
        StandIn.until(() -> { past.measure(1000, 2000); past.layout(0, 0, 1000, 2000);
            return past.getChildAt(0).findViewById(R.id.rating_value).getVisibility() == View.VISIBLE; });
    }

    static String cause(int id) throws Exception {
        // Finds a cause's text by id through GetCauses, called with 100; get() throws if no cause
        // has that id.
        return RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class).GetCauses(UserUtil.getUserInstance()
                .getAccessToken(), 100).execute().body().getData().getData().stream().filter(c -> c.getId() == id).findFirst().get().getCause();
    }

    @Test
    public void lowStarsAskForACauseAndTheOtherCauseForAComment() throws Exception {
        int id = book(user, true);
        RatingFragment f = rateFromPastList(new MyRidesActivity[1]);
        ((ViewGroup) f.getView().findViewById(R.id.simpleRatingBar)).getChildAt(1).performClick(); // two stars
        Button submit = f.getView().findViewById(R.id.submit);
        // A low rating with no cause is refused with a toast, and nothing is sent.
        submit.performClick();
        assertEquals(f.getString(R.string.checkbox_non_selected_error), ShadowToast.getTextOfLatestToast());
        box(f, 3).performClick(); // "other", after the three causes of two stars
        submit.performClick();
        // Checking the other cause with no text is refused with its own toast.
        assertEquals(f.getString(R.string.othercheckbox_empty_error), ShadowToast.getTextOfLatestToast());
        ((EditText) f.getView().findViewById(R.id.note)).setText("Smoked in the car");
        submit.performClick();
        // Only the third submit reaches the office.
        StandIn.until(() -> office.booking(id).has("_rating"));
        JsonObject r = office.booking(id).getAsJsonObject("_rating");
        assertEquals(2, r.get("rating").getAsInt());
        assertEquals("Smoked in the car", r.get("extra").getAsString());
        // No tip was chosen, so the stored amount is 0.
        assertEquals(0, r.get("amount").getAsInt());
    }
}
