/*
 * Lists the user's tickets in pages that grow as the user scrolls down. The presenter fetches a
 * page number, and TicketListPresenterResponse appends the results to a static list shared by all
 * instances. It also advances the page and reopens the loading gate that the scroll listener
 * checks before it asks for more. If a booking id is passed in, the screen skips fetching entirely
 * and shows whatever list setTickets put in place beforehand.
 */
package com.galvator.passenger.mvp.view.Activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.mvp.model.UploadReport;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.mvp.presenter.TicketsListPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.mvp.view.Adapters.TicketAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyTicketsActivity extends BasicActivity implements TicketsListPresenterImp.Listener {
  /**
   * Static, so it outlives any single screen. setTickets swaps in a new list, and the adapter
   * built in initView keeps whichever list was in place at that moment.
   */
  private static List<UploadReport> tickets = new ArrayList<>();
  TicketAdapter adapter;
  RecyclerView recyclerView;
  private TicketsListPresenterImp presenter;
  private int page = 1;
  /**
   * Gate for paging: it is cleared before each request and turned back on only by a response that
   * carries data.
   */
  private boolean loading = true;
  private int pastVisiblesItems, visibleItemCount, totalItemCount;

  /**
   * Has to be called before the activity is created to have any effect, because initView hands
   * this list to the adapter.
   */
  public static void setTickets(List<UploadReport> tickets) {
    MyTicketsActivity.tickets = tickets;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PassengerApplication.updateResources(this, "ar");
    setContentView(R.layout.activity_my_tickets);
    initView();
  }


  private void initView() {
    recyclerView = findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    presenter = new TicketsListPresenterImp(MyTicketsActivity.this, this);
    adapter = new TicketAdapter(this, tickets);
    recyclerView.setAdapter(adapter);

    final LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    // Replaces the manager set above; the scroll listener reads positions from this instance.
    recyclerView.setLayoutManager(mLayoutManager);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
          visibleItemCount = mLayoutManager.getChildCount();
          totalItemCount = mLayoutManager.getItemCount();
          pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

          if (loading) {
            // Asks for the next page once the last item is on screen. For example, 5 visible
            // children starting at position 15 out of 20 items gives 20 >= 20, so a request is
            // sent.
            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
              loading = false;
              presenter.sendToServer(page);
            }
          }
        }
      }
    });
    TextView title = findViewById(R.id.title1);
    if (getIntent().hasExtra(RideDetailsActivity.BOOKING_ID)) {
      // With a booking id, nothing is cleared or fetched, not even on scrolling, and the list
      // shows whatever setTickets supplied.
      loading = false;
      title.setText("شكاوى الرحلة : #" + getIntent().getIntExtra(RideDetailsActivity.BOOKING_ID, 0));
    }else {
      tickets.clear();
      presenter.sendToServer(page);
    }

  }

  @Override
  public void TicketListPresenterResponse(PaginationAPI<UploadReport> result) {

    tickets.addAll(result.getData());
    adapter.notifyDataSetChanged();

    // Next request asks for the page after the server's current one. For example, currentPage 3
    // leads to page 4.
    page = result.getCurrentPage() + 1;
    // An empty page leaves loading false, which stops any further requests.
    if (!result.getData().isEmpty())
      loading = true;
  }

}
