/*
 * Feeds a two-page pager, with upcoming rides at position 0 and past rides at position 1. getItem
 * builds a new fragment for the requested page, hands it the activity and the stored booking_id,
 * and keeps a reference that the getters return. Page titles come from string resources read
 * through the activity. For that reason, titles and the fragments' activity are only available
 * when the two-argument constructor is used.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galvator.passenger.R;
import com.galvator.passenger.mvp.view.Activities.MyRidesActivity;
import com.galvator.passenger.mvp.view.Fragment.MyRideFragment;
import com.galvator.passenger.mvp.view.Fragment.PastRideFragment;

public class RidesPagerAdapter extends FragmentStatePagerAdapter {
    MyRidesActivity activity;

    /**
     * Hold the last fragment built by getItem for each page. The setters let callers replace them.
     */
    MyRideFragment myRideFragment;
    PastRideFragment pastRideFragment;

    public String action;

    private int booking_id;

    public MyRideFragment getMyRideFragment() {
        return myRideFragment;
    }

    public void setMyRideFragment(MyRideFragment myRideFragment) {
        this.myRideFragment = myRideFragment;
    }

    public PastRideFragment getPastRideFragment() {
        return pastRideFragment;
    }

    public void setPastRideFragment(PastRideFragment pastRideFragment) {
        this.pastRideFragment = pastRideFragment;
    }

    public RidesPagerAdapter(FragmentManager fm, MyRidesActivity activity) {
        super(fm);
        this.activity = activity;
    }

    /**
     * Leaves activity null. getPageTitle dereferences activity, so it cannot supply titles for an
     * adapter built this way.
     */
    public RidesPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Log.e("getItem: ", "" + position);
        // Each call creates the page asked for, so the getters return the pages on screen.
        // booking_id is copied when a fragment is created, so setBooking_id must be called before
        // the pages are built.
        switch (position) {
            case 0:
                myRideFragment = new MyRideFragment(activity);
                myRideFragment.booking_id = booking_id;
                return myRideFragment;
            case 1:
                pastRideFragment = new PastRideFragment(activity);
                pastRideFragment.booking_id = booking_id;
                return pastRideFragment;
        }
        // Only positions 0 and 1 exist. getCount is 2, so the pager never asks for another
        // position.
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at the two pages handled in getItem.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return activity.getString(R.string.upcoming_ride);
            case 1:
                return activity.getString(R.string.past_ride);
        }
        return null;
    }

    public int getBooking_id() {
        return booking_id;
    }

    /**
     * The value is copied into each fragment inside getItem, so changing it later does not reach
     * pages that already exist.
     */
    public void setBooking_id(int booking_id) {
        this.booking_id = booking_id;
    }
}
