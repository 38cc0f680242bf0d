/*
 * Shared setup and helpers for the home-screen tests. Before each test a user is signed in through
 * StandIn, HomeActivity is built to its resumed state with Robolectric, and setUp waits until the
 * map is ready and the place label is filled. The helpers open the place search from that label,
 * type a query, wait for the progress view to go and lay out the result list. They can also pick
 * the first result, and walk from pickup and destination to the ServiceBottomFragment and its
 * services rows. The fields home, shown and map are set again by each setUp and read by
 * subclasses.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.StandIn;
import com.galvator.passenger.mvp.view.Fragment.AutoCompletePlacesFragment;
import com.galvator.passenger.mvp.view.Fragment.ServiceBottomFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home map of a signed-in user and the steps to the services list, for the home tests. */
public abstract class HomeBase {
    protected HomeActivity home;
    protected ActivityController<HomeActivity> shown;
    /**
     * Captured from the map fragment's async callback in setUp; tests read markers, polylines and
     * the camera from it.
     */
    protected GoogleMap map;

    @Before
    public void setUp() throws Exception {
        // Signing in comes before the activity is built, so the activity is created for a
        // signed-in user.
        StandIn.signIn("0944100200");
        shown = Robolectric.buildActivity(HomeActivity.class).setup();
        home = shown.get();
        map = map(home);
        StandIn.until(() -> !text(home, R.id.place).isEmpty()); // the map centre is named
    }

    /**
     * getMapAsync hands the map over through a callback, so a one-element array holds it until
     * StandIn.until sees it set; the cast requires R.id.map to hold a SupportMapFragment.
     */
    protected static GoogleMap map(FragmentActivity a) {
        GoogleMap[] m = {null};
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(x -> m[0] = x);
        StandIn.until(() -> m[0] != null);
        return m[0];
    }

    /**
     * Accepts an Activity, a Dialog or a View: for the first two it searches the window's decor
     * view, otherwise it casts the argument to View, so any other type throws ClassCastException.
     */
    protected static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : in instanceof android.app.Dialog
                ? ((android.app.Dialog) in).getWindow().getDecorView() : (View) in;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Lays the list out, so that its rows are bound. */
    protected static RecyclerView rows(RecyclerView list) {
        // A measure spec of 0 is UNSPECIFIED mode; laying out in a 1000 by 3000 area then creates
        // and binds the rows that fit, and getChildCount counts only those rows, not the adapter's
        // items.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Returns null once no AutoCompletePlacesFragment is attached; pick and the tests wait on that
     * null to know the dialog has closed.
     */
    static AutoCompletePlacesFragment searchDialog(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof AutoCompletePlacesFragment) return (AutoCompletePlacesFragment) f;
        return null;
    }

    /** Types in the place search and returns its list once the server answered. */
    protected static RecyclerView search(FragmentActivity a, String q) {
        // Tapping the place label opens the search dialog; its fragment arrives later, so the wait
        // checks both that it exists and that its view is created.
        a.findViewById(R.id.place).performClick();
        StandIn.until(() -> searchDialog(a) != null && searchDialog(a).getView() != null);
        View v = searchDialog(a).getView();
        ((TextView) v.findViewById(R.id.ride_source)).setText(q);
        // The list is read only after the progress view is GONE, the sign that the answer arrived;
        // reading earlier could lay out an empty list.
        StandIn.until(() -> v.findViewById(R.id.progress).getVisibility() == View.GONE);
        return rows(v.findViewById(R.id.search_list));
    }

    protected static void pick(FragmentActivity a, String q) {
        // Clicks the first bound row, so the query needs at least one result; with none,
        // getChildAt(0) is null and the click throws NullPointerException.
        search(a, q).getChildAt(0).performClick();
        StandIn.until(() -> searchDialog(a) == null);
    }

    /** Pickup in Mazzeh, destination in Bab Touma: the services step. */
    protected ServiceBottomFragment services() {
        pick(home, "Mazzeh");
        pick(home, "Bab Touma");
        // The services fragment appears in bottom_layout only after both places are set, so it is
        // waited for rather than read at once.
        StandIn.until(() -> home.getSupportFragmentManager().findFragmentById(R.id.bottom_layout) != null);
        return (ServiceBottomFragment) home.getSupportFragmentManager().findFragmentById(R.id.bottom_layout);
    }

    /** The services list once the prices arrived and the first is selected. */
    protected RecyclerView serviceRows(ServiceBottomFragment f) {
        RecyclerView l = f.getView().findViewById(R.id.service_picker);
        // Waits for exactly four bound rows and a visible ETA text; any other row count keeps this
        // condition false.
        StandIn.until(() -> rows(l).getChildCount() == 4 && home.etaTextView.getVisibility() == View.VISIBLE);
        return l;
    }

    /** The row of the named service. */
    protected static View row(RecyclerView l, String name) {
        // rows() lays the list out again before counting; names are compared exactly, so the match
        // is case-sensitive.
        for (int i = 0; i < rows(l).getChildCount(); i++)
            if (text(l.getChildAt(i), R.id.service_name).equals(name)) return l.getChildAt(i);
        throw new AssertionError("no row " + name);
    }
}
