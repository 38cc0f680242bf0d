/*
 * Robolectric tests of the home map flow, built on HomeBase's signed-in activity and helpers. They
 * pick a pickup and a destination through search and check the title label, the static
 * HomeActivity places and coordinates, the markers, the camera and the route. They save a
 * favourite and find it by search, check that an open empty search survives recreation, and check
 * that back from the destination step returns to pickup. The last test adds a stop through
 * SetWaypointActivity and checks that the Economy price rises.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.mvp.view.Fragment.ServiceBottomFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 and J7: pickup and destination on the home map, a favourite, a stop. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends HomeBase {

    @Test
    public void searchedPickupAndDestinationOpenTheServices() {
        RecyclerView list = search(home, "Mazzeh");
        // Exactly one row is bound for this query.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        StandIn.until(() -> searchDialog(home) == null);
        // After the pick the soft keyboard must be hidden and the title must switch to the
        // destination prompt.
        assertFalse(shadowOf((InputMethodManager) home.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertEquals(home.getString(R.string.home_destination_title), text(home, R.id.location_title_label));
        assertEquals("Mazzeh", HomeActivity.srcPlace.getDescription());
        // The pickup is the first marker and the camera centres on it; markers are compared by
        // index, so the order they are added in matters.
        assertEquals(HomeActivity.startLatLng, map.getMarkers().get(0).getPosition());
        assertEquals(HomeActivity.startLatLng, map.getCameraPosition().target);
        pick(home, "Bab Touma");
        StandIn.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.bottom_layout) instanceof ServiceBottomFragment
                && !map.getPolylines().isEmpty()); // the services step and the route
        assertEquals("Bab Touma", HomeActivity.desPlace.getDescription());
        // The destination is the second marker, after the pickup.
        assertEquals(HomeActivity.endLatLng, map.getMarkers().get(1).getPosition());
    }

    @Test
    public void aSavedFavouriteIsFoundBySearch() {
        // The favourite button opens a naming dialog, read as the latest dialog shown; the
        // favourite is saved for the current map centre under the typed name.
        home.findViewById(R.id.favorite_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edt_comment)).setText("Work");
        d.findViewById(R.id.buttonSubmit).performClick();
        // The search starts only after the confirmation toast, so the save has finished.
        StandIn.until(() -> home.getString(R.string.home_favorite_added).equals(ShadowToast.getTextOfLatestToast()));
        // A lower-case query must still find the entry saved as "Work", so the search ignores
        // case.
        RecyclerView list = search(home, "work");
        assertEquals("Work", text(list.getChildAt(0), R.id.address));
        // The saved favourite carries the address that the place label showed when it was saved.
        assertEquals(text(home, R.id.place), text(list.getChildAt(0), R.id.address_details));
    }

    @Test
    public void aSearchWithNoMatchListsNothing() {
        assertEquals(0, search(home, "Zzz").getChildCount());
        shown.recreate(); // a rotation restores the open search
        // The wait uses shown.get(), the recreated activity, because home still points at the old
        // instance.
        StandIn.until(() -> searchDialog(shown.get()) != null && searchDialog(shown.get()).getView() != null);
    }

    @Test
    public void backFromTheDestinationStepReturnsToThePickup() {
        pick(home, "Mazzeh");
        // Back from the destination step undoes the pickup: isSource is true again and no marker
        // remains.
        home.onBackPressed();
        assertTrue(home.isSource);
        assertEquals(home.getString(R.string.home_pickup_title), text(home, R.id.location_title_label));
        assertTrue(map.getMarkers().isEmpty());
    }

    @Test
    public void aStopNamedOnTheWaypointScreenJoinsTheRoute() {
        ServiceBottomFragment f = services();
        // Economy price without a stop, parsed as an int from its to_pay text; parseInt throws if
        // that text holds anything but digits.
        int direct = Integer.parseInt(text(row(serviceRows(f), "Economy"), R.id.to_pay));
        // The setting button opens a sheet dialog; the stop switch is turned on before the
        // waypoint place is tapped, and that tap starts SetWaypointActivity.
        f.getView().findViewById(R.id.setting).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((CompoundButton) sheet.findViewById(R.id.stop_point_switch)).setChecked(true);
        sheet.findViewById(R.id.waypoint_place).performClick();
        // This intent builds the waypoint screen and is later given to receiveResult, so the
        // result matches the request.
        Intent intent = shadowOf(home).getNextStartedActivity();
        SetWaypointActivity stop = Robolectric.buildActivity(SetWaypointActivity.class, intent).setup().get();
        map(stop);
        // The stop is chosen inside the waypoint activity with the same search helpers as on home.
        pick(stop, "Shaalan");
        StandIn.until(() -> text(stop, R.id.place).equals("Shaalan"));
        stop.findViewById(R.id.confirm_pin).performClick();
        // Confirming finishes the waypoint screen and, before any result reaches home, already
        // fills the sheet's waypoint label and adds a third marker.
        assertTrue(stop.isFinishing());
        assertEquals("Shaalan", text(sheet, R.id.waypoint_place));
        assertEquals(3, map.getMarkers().size());
        // Delivering RESULT_OK back to home starts a new pricing that includes the stop.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        StandIn.until(() -> Integer.parseInt(text(row(serviceRows(f), "Economy"), R.id.to_pay)) > direct); // priced with the stop
        // A second waypoint screen is built from the same intent to check that the confirmed stop
        // is kept.
        SetWaypointActivity reopened = Robolectric.buildActivity(SetWaypointActivity.class, intent).setup().get();
        map(reopened);
        StandIn.until(() -> !text(reopened, R.id.place).isEmpty()); // names its map centre
        assertEquals("Shaalan", ServiceBottomFragment.wayPointGalvatorPlace.getDescription()); // the confirmed stop stays
        SetWaypointActivity.setOnWayPointSelectedListener(null); // as after a restore
        // With no listener set, confirming must still finish the activity.
        reopened.findViewById(R.id.confirm_pin).performClick();
        assertTrue(reopened.isFinishing());
    }
}
