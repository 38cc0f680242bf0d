/*
 * Shows a passenger's rides as a tabbed, right-to-left pager with one tab for upcoming bookings
 * and one for past bookings. An "action" and a "booking_id" from the launching intent are handed
 * to the pager adapter, and the action picks which tab opens first. While the screen is started it
 * receives sticky EventBus messages and shows each one as a notification. When a rating is
 * submitted, the rating fragment's callback passes it on to the past-ride fragment so that list
 * shows the new value.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.model.NotificationItem;
import com.galvator.passenger.mvp.presenter.PastRidePresenter;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.mvp.view.Adapters.RidesPagerAdapter;
import com.galvator.passenger.mvp.view.Fragment.PastRideFragment;
import com.galvator.passenger.mvp.view.Fragment.RatingFragment;
import com.galvator.passenger.mvp.view.Fragment.ReportingFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyRidesActivity extends BasicActivity implements ReportingFragment.OnFragmentInteractionListener,
        PastRideFragment.OnFragmentInteractionListener, RatingFragment.OnFragmentInteractionListener {

  /**
   * Built in initView and used again by interactionListener, so a rating callback must not arrive
   * before onCreate has run.
   */
  RidesPagerAdapter myPagerAdapter;

  public RecyclerView recyclerView;

  public RtlViewPager viewPager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs before setContentView, so the layout is inflated after the resources have been switched
    // to "ar".
    PassengerApplication.updateResources(this, "ar");
    setContentView(R.layout.activity_my_rides);
    initView();

  }

  /**
   * Because the subscription is sticky, the last sticky message posted before register() in
   * onStart is still delivered. Priority 1 puts this handler ahead of default-priority
   * subscribers, and it runs on the main thread so it can show UI.
   */
  @Subscribe(priority = 1, sticky = true, threadMode = ThreadMode.MAIN)
  public void onEventBusEvent(EventBusMessage<String> message) {
    if (message != null) {
      UtilFunction.showNoctificaiton(MyRidesActivity.this, message);
    }
  }

  public void initView() {
    viewPager = (RtlViewPager) findViewById(R.id.viewpager);
    myPagerAdapter = new RidesPagerAdapter(getSupportFragmentManager(), this);
    String action = getIntent().getStringExtra("action");
    // If the intent has no booking_id, 0 is passed to the adapter.
    int booking_id = getIntent().getIntExtra("booking_id", 0);
    myPagerAdapter.setBooking_id(booking_id);

    myPagerAdapter.action = action;
    // The runnable fires about 100 ms later, after setAdapter and setupWithViewPager below have
    // run, so the pager already has pages to switch to. For example, UPCOMING_BOOKINGS selects
    // page 0 and PAST_BOOKINGS, or any other non-null action, selects page 1. A null action leaves
    // the default page.
    viewPager.postDelayed(new Runnable() {
      @Override
      public void run() {

        if (action != null) {
          viewPager.setCurrentItem(
                  action.equals(NotificationItem.Actions.UPCOMING_BOOKINGS) ? 0 : 1);
        }
      }
    }, 100);
    viewPager.setAdapter(myPagerAdapter);
    TabLayout tabLayout = findViewById(R.id.tablayout);
    tabLayout.setupWithViewPager(viewPager);
    // Must come after setupWithViewPager, because that call creates the tab views whose TextViews
    // are restyled here.
    changeTabsFont(tabLayout, ResourcesCompat.getFont(MyRidesActivity.this,
            R.font.bahij_thesansarabic_bold));

  }

  /**
   * Expects child 0 of the TabLayout to be a ViewGroup holding one ViewGroup per tab. It walks two
   * levels down and sets the typeface on every direct TextView child of each tab. A tab's text
   * nested deeper than that is left unchanged.
   */
  private void changeTabsFont(TabLayout tabLayout, Typeface typeface) {
    ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
    int tabsCount = vg.getChildCount();
    for (int j = 0; j < tabsCount; j++) {
      ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
      int tabChildCount = vgTab.getChildCount();
      for (int i = 0; i < tabChildCount; i++) {
        View tabViewChild = vgTab.getChildAt(i);
        if (tabViewChild instanceof TextView) {
          ((TextView) tabViewChild).setTypeface(typeface);
        }
      }
    }
  }

  @Override
  protected void onStart() {

    // Paired with unregister in onStop, so events reach this screen only while it is started.
    EventBus.getDefault().register(this);
    super.onStart();
  }

  @Override
  protected void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }


  @Override
  public void onFragmentInteraction(boolean canCall) {

  }

  @Override
  public void pastRideInteractionListener(PastRidePresenter pastRidePresenter) {

  }

  @Override
  public void interactionListener(Booking booking, int rateValue) {
    // Refreshes the rating of this booking in the past-ride list.
    myPagerAdapter.getPastRideFragment().refreshBookingRate(booking, rateValue);
  }


  public void onClick(View view) {

  }

  public void responseCode200(Object result) {
  }

}
