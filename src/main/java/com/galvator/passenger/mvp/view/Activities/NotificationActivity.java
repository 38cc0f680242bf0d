/*
 * Shows the user's notifications as an endlessly scrolling list. Pages are numbered from 0 and are
 * requested from the presenter, first at startup and then whenever a downward scroll reaches the
 * end while the loading flag is open. Loaded pages are added to the list and the next page number
 * comes from the server's current page. If loading fails, the same page is retried. Submitting a
 * rating opens the past-bookings tab of the rides screen for that booking, and updateNotification
 * reloads the list from the first page.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.NotificationItem;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.mvp.presenter.NotificationListPresenterImp;
import com.galvator.passenger.mvp.view.Adapters.NotificationAdapter;
import com.galvator.passenger.mvp.view.Fragment.RatingFragment;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity implements NotificationListPresenterImp.Listener, RatingFragment.OnFragmentInteractionListener {

  RecyclerView recyclerView;
  NotificationAdapter adapter;
  List<NotificationItem> notificationItems = new ArrayList<>();
  private NotificationListPresenterImp presenter;
  private boolean loading = true;
  /**
   * Paging starts at 0 here, whereas the tickets screen starts at 1.
   */
  private int page = 0, pastVisiblesItems, visibleItemCount, totalItemCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PassengerApplication.updateResources(this, "ar");
    setContentView(R.layout.activity_notification);
    initView();
  }

  private void initView() {
    recyclerView = findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    presenter = new NotificationListPresenterImp(this, this);
    // The first request goes out before the adapter is attached. Results are added to
    // notificationItems, the same list the adapter is given.
    presenter.sendToServer(page);
    adapter = new NotificationAdapter(this, notificationItems);
    recyclerView.setAdapter(adapter);

    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    // Replaces the earlier manager; the scroll listener measures positions against this one.
    recyclerView.setLayoutManager(mLayoutManager);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
          visibleItemCount = mLayoutManager.getChildCount();
          totalItemCount = mLayoutManager.getItemCount();
          pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

          if (loading) {
            // Fires when the first visible position plus the visible count reaches the item total.
            // For example, 8 + 12 >= 20 fetches the current page number.
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
              loading = false;
              presenter.sendToServer(page);
            }
          }
        }
      }
    });
  }

  /**
   * Shows the rating dialog under the tag "ratingFragment" on this activity's fragment manager.
   */
  public void showRatingFragment(RatingFragment ratingFragment) {
    ratingFragment.show(getSupportFragmentManager(), "ratingFragment");
  }


  @Override
  public void notificationsLoaded(PaginationAPI<NotificationItem> result) {

    notificationItems.addAll(result.getData());
    adapter.notifyDataSetChanged();

    // For example, a response reporting currentPage 0 makes the next request ask for page 1.
    page = result.getCurrentPage() + 1;
    // An empty page keeps loading false, so scrolling stops asking for more.
    if (!result.getData().isEmpty())
      loading = true;
  }

  @Override
  public void notificationsNotLoaded() {
    // The page that did not load is asked for again at the next scroll.
    loading = true;
  }

  /**
   * The PAST_BOOKINGS action makes MyRidesActivity open on its page 1, and the booking id is
   * passed on to its pager adapter.
   */
  @Override
  public void interactionListener(Booking booking, int position) {
    Intent intent = new Intent(NotificationActivity.this, MyRidesActivity.class);
    intent.putExtra("action", NotificationItem.Actions.PAST_BOOKINGS);
    intent.putExtra("booking_id", booking.getId());
    startActivity(intent);
  }

  /**
   * Empties the list on screen first and then reloads from page 0. Items from any response still
   * on its way would be added after the clear.
   */
  public void updateNotification(NotificationItem notificationItem) {
    notificationItems.clear();
    adapter.notifyDataSetChanged();
    page = 0;
    presenter.sendToServer(page);
  }
}
