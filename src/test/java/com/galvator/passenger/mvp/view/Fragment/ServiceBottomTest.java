/*
 * Robolectric tests that drive the services step of the home screen's bottom sheet: the price
 * list, the booking options sheet, the date and time dialogs, and the booking sent to the server.
 * Each test starts from services() and serviceRows(), then reads rows by service name through
 * row() and text(). Some results travel through static fields: BookingDetailsActivity.bookId,
 * datesDetails and serviceDetails, and ServiceBottomFragment.selectedDate. These fields outlive a
 * single test, so tests clear or set them before the fragment reads them. Bookings are then
 * checked against StandIn.server's stored booking and against the app's own screens.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.radialtimepicker.RadialPickerLayout;
import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.mvp.view.Activities.BookingDetailsActivity;
import com.galvator.passenger.network.socket.SocketSingelton;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.mvp.view.Activities.HomeBase;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 and J9: services and prices, date and time, booking. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBottomTest extends HomeBase {

    /**
     * Reads the to_pay text of the row whose name matches; shared services show two prices joined
     * by "|".
     */
    String cost(RecyclerView l, String name) { return text(row(l, name), R.id.to_pay); }

    /** Booking options sheet of the services step. */
    Dialog sheet(ServiceBottomFragment f) {
        // The sheet is found as the latest dialog, so the click must come right before it with no
        // other dialog in between.
        f.getView().findViewById(R.id.setting).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void servicesShowRoutePricesAndRoundTripDoublesThem() {
        ServiceBottomFragment f = services();
        RecyclerView l = serviceRows(f);
        assertEquals("8000", cost(l, "Economy")); // 2000 + 6 km x 800 + 12 min x 100
        // The shared row shows the full price, then the shared one: 4800 is 8000 × 0.6.
        assertEquals("8000|4800", cost(l, "Shared"));
        // The ETA must start with a number and a space, as in "5 min".
        assertTrue(text(row(l, "Economy"), R.id.eta_ai).matches("\\d+ .*"));
        StandIn.until(() -> StandIn.fetched(row(l, "Van").findViewById(R.id.image_service))); // its icon
        ((CompoundButton) sheet(f).findViewById(R.id.round_trip)).setChecked(true);
        assertEquals("16000", cost(l, "Economy"));
        BookingDetailsActivity.datesDetails = null; // now, not a date of another test
        // Going to the time step and back rebuilds the list, and the round-trip state must survive
        // that.
        f.getView().findViewById(R.id.continues).performClick(); // to the time step and back: the list is asked again
        f.getView().findViewById(R.id.back).performClick();
        RecyclerView again = serviceRows(f);
        assertEquals("16000 16000|9600", cost(again, "Economy") + " " + cost(again, "Shared")); // still round trip
        // Rebuilding the list must not register a second ETA_UPDATED handler; a duplicate would
        // apply each update twice.
        assertEquals(1, SocketSingelton.getInstance().listeners("ETA_UPDATED").size()); // one handler for the list
        ((CompoundButton) sheet(f).findViewById(R.id.round_trip)).setChecked(false);
        assertEquals("8000 8000|4800", cost(again, "Economy") + " " + cost(again, "Shared"));
    }

    @Test
    public void requestNowForAContactStoresTheBookingAndOpensIt() throws Exception {
        // Contacts answer with one row holding one value, so the query's projection must have
        // exactly one column, or MatrixCursor.addRow throws.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[]{"0933555666"});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        ServiceBottomFragment f = services();
        row(serviceRows(f), "Economy").performClick();
        home.voiceRecorder.getEditText().setText("Gate 2");
        Dialog sheet = sheet(f);
        ((CompoundButton) sheet.findViewById(R.id.on_behalf)).setChecked(true);
        ((TextView) sheet.findViewById(R.id.enter_first_name_edit_text)).setText("Lina");
        ((TextView) sheet.findViewById(R.id.enter_second_name_edit_text)).setText("Azar");
        sheet.findViewById(R.id.contacts).performClick();
        // Hands the contact picker's result back to the home activity, and the sheet then reads
        // the number through the provider above.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("0933555666", text(sheet, R.id.enter_whatsapp_number_edit_text));
        sheet.findViewById(R.id.submit).performClick();
        f.getView().findViewById(R.id.ride_now).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the ETA notice
        // The booking request answers asynchronously, so the test waits for the started activity
        // before reading it.
        StandIn.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(BookingDetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        JsonObject b = StandIn.server.office.booking(BookingDetailsActivity.bookId);
        assertEquals(true, b.get("eta").getAsBoolean());
        // Checks places, service, pick-up note, the picked phone number and the wallet flag;
        // use_wallet is printed as its JSON form, true.
        assertEquals("Mazzeh Bab Touma Economy Gate 2 0933555666 true", b.get("pick_up_name").getAsString() + " " + b.get("pull_down_name").getAsString()
                + " " + b.getAsJsonObject("service").get("name").getAsString() + " " + b.get("pick_up_location_details").getAsString()
                + " " + b.getAsJsonObject("booking_options").get("phone_number").getAsString() + " " + b.get("use_wallet"));
        // A fresh details activity finds the booking only through the static bookId set by the
        // flow above.
        BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class).setup().get();
        // Location texts load asynchronously.
        StandIn.until(() -> !text(details, R.id.start_location).isEmpty() && !text(details, R.id.end_location).isEmpty());
        // Each location is shown as the place's short name, " : ", and the description of the
        // stored place.
        assertEquals("Mazzeh : " + HomeActivity.srcPlace.getDescription() + "|Bab Touma : " + HomeActivity.desPlace.getDescription(),
                text(details, R.id.start_location) + "|" + text(details, R.id.end_location));
        // Asks the upcoming-rides API for page 0 directly, so the booking must be listed by the
        // server and not only stored.
        assertTrue(RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class).getUpcomingRide(UserUtil.getUserInstance()
                .getAccessToken(), "UPCOMING", 0).execute().body().getData().getData().stream().anyMatch(x -> x.getId() == BookingDetailsActivity.bookId));
    }

    /** Taps a day in the open date dialog. */
    void tap(DateFragment d, LocalDate day, boolean on) throws Exception {
        // Calls the calendar's own click handler by reflection, so its selection listeners run as
        // they would on a real tap.
        Method m = MaterialCalendarView.class.getDeclaredMethod("onDateClicked", CalendarDay.class, boolean.class);
        m.setAccessible(true);
        // CalendarDay takes zero-based months: March, month 3, is passed as 2.
        m.invoke(d.getView().findViewById(R.id.calendarView), CalendarDay.from(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth()), on);
    }

    DateFragment dates(ServiceBottomFragment f) {
        f.getView().findViewById(R.id.ride_date).performClick();
        // The date dialog is looked up by its fragment tag.
        return (DateFragment) home.getSupportFragmentManager().findFragmentByTag("dateFragment");
    }

    @Test
    public void repeatingLaterDatesReaskAndBookForLater() throws Exception {
        ServiceBottomFragment f = services();
        RecyclerView l = serviceRows(f);
        f.getView().findViewById(R.id.continues).performClick();
        DateFragment d = dates(f);
        ((CompoundButton) d.getView().findViewById(R.id.repeting_ride)).setChecked(true);
        LocalDate today = LocalDate.now();
        // Today starts selected, so a tap with false removes it and leaves the next two days.
        tap(d, today, false);
        tap(d, today.plusDays(1), true);
        tap(d, today.plusDays(2), true);
        d.getView().findViewById(R.id.ok).performClick();
        // With more than one date, the field shows the repeating-ride label instead of a date.
        assertEquals(home.getString(R.string.repeting_ride), text(f.getView(), R.id.ride_date));
        f.getView().findViewById(R.id.ride_time).performClick();
        androidx.fragment.app.DialogFragment t = (androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ride_time");
        ((RadialPickerLayout) t.getView().findViewById(R.id.time_picker)).setTime(9, 45);
        // Toasts are cleared so that only a toast raised by choosing the time can fail the check
        // below.
        ShadowToast.reset();
        t.getView().findViewById(R.id.done_button).performClick();
        assertEquals("09:45", text(f.getView(), R.id.ride_time));
        // Choosing the time asks for services again, for the first chosen date at 09:45; four rows
        // mean the answer arrived.
        StandIn.until(() -> rows(l).getChildCount() == 4); // services asked again for the first date at that time
        assertNull(ShadowToast.getTextOfLatestToast()); // and not refused
        f.getView().findViewById(R.id.submit).performClick();
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(BookingDetailsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        JsonObject b = StandIn.server.office.booking(BookingDetailsActivity.bookId);
        // dates is the raw JSON array of ISO dates, such as ["YYYY-MM-DD","YYYY-MM-DD"]; eta is
        // false for a booking set for later.
        assertEquals("[\"" + today.plusDays(1) + "\",\"" + today.plusDays(2) + "\"] 09:45 false", b.get("dates") + " " + b.get("time").getAsString() + " " + b.get("eta"));
    }

    @Test
    public void aPastDateIsRefusedAndTheServersRefusalShowsItsMessage() throws Exception {
        // A selected date of yesterday must be moved forward, not kept, when the time step opens.
        ServiceBottomFragment.selectedDate = java.sql.Date.valueOf(LocalDate.now().minusDays(1)); // the app was opened yesterday
        BookingDetailsActivity.datesDetails = null;
        ServiceBottomFragment f = services();
        serviceRows(f);
        f.getView().findViewById(R.id.continues).performClick();
        // After continuing, both the field and the static date read today.
        assertEquals(LocalDate.now().toString(), text(f.getView(), R.id.ride_date)); // the time is checked on the day shown
        assertEquals(LocalDate.now(), ServiceBottomFragment.getSelectedDate().toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate());
        DateFragment d = dates(f);
        tap(d, LocalDate.now().plusDays(1), true);
        d.getView().findViewById(R.id.ok).performClick();
        // Reopening the dialog and pressing OK without a tap keeps tomorrow.
        dates(f).getView().findViewById(R.id.ok).performClick(); // opened again: OK keeps the date it shows
        assertEquals(LocalDate.now().plusDays(1).toString(), text(f.getView(), R.id.ride_date));
        d = dates(f);
        ((CompoundButton) d.getView().findViewById(R.id.repeting_ride)).setChecked(true);
        tap(d, LocalDate.now().plusDays(2), true);
        ((CompoundButton) d.getView().findViewById(R.id.repeting_ride)).setChecked(false); // back to today alone
        d.getView().findViewById(R.id.ok).performClick();
        assertEquals(LocalDate.now().toString(), text(f.getView(), R.id.ride_date));
        d = dates(f);
        // Yesterday is refused on the app's side with time_select_error, which includes the
        // service's ETA in whole minutes.
        tap(d, LocalDate.now().minusDays(1), true);
        d.getView().findViewById(R.id.ok).performClick();
        assertEquals(home.getString(R.string.time_select_error, BookingDetailsActivity.serviceDetails.getEta().intValue()), ShadowToast.getTextOfLatestToast());
        // Back asks the server for the list on the refused date, and the server's message is then
        // shown as a toast.
        f.getView().findViewById(R.id.back).performClick(); // the list is asked for that date
        StandIn.until(() -> "The ride time must be in the future.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the bottom area holds no fragment.
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.bottom_layout));
    }
}
