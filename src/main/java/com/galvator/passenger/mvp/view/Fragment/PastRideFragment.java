/*
 * Shows past rides with endless scrolling. onViewCreated creates the presenter and copies
 * booking_id into it. initView then binds an adapter to a RecyclerView in the host activity, asks
 * for page 0, and adds a scroll listener that asks for the next page once the last item is
 * visible. setBookings appends each page, shows the empty message only while nothing has arrived,
 * and sets the next page from the server's current page. It re-arms loading only for a non-empty
 * page. onAttach throws unless the host implements OnFragmentInteractionListener.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.pojo.PaginationAPI;
import com.galvator.passenger.mvp.presenter.PastRidePresenter;
import com.galvator.passenger.mvp.view.Activities.MyRidesActivity;
import com.galvator.passenger.mvp.view.Adapters.PastRideAdapter;

import java.util.ArrayList;
import java.util.List;

public class PastRideFragment extends Fragment {

    public RecyclerView recyclerView;
    public PastRidePresenter presenter;
    public PastRideAdapter adapter;
    public TextView noRide;
    public MyRidesActivity activity;
    private OnFragmentInteractionListener mListener;
    public int booking_id;
    /**
     * Scroll counters that onScrolled refreshes on each downward scroll.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    /**
     * Next page number to request, set to the server's current page plus one after each reply.
     */
    int page = 0;
    /**
     * True means a page request may be sent. It is cleared when the scroll listener sends one and
     * set again when a non-empty page arrives.
     */
    private boolean loading = true;
    /**
     * Holds every page received so far; the adapter is given this same list.
     */
    List<Booking> bookings = new ArrayList<>();

    public PastRideFragment() {

    }


    public PastRideFragment(MyRidesActivity myRidesActivity) {
        activity = myRidesActivity;
    }

    public static PastRideFragment newInstance(MyRidesActivity myRidesActivity) {
        PastRideFragment fragment = new PastRideFragment(myRidesActivity);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arabic resources are applied before super.onCreate, ahead of inflation.
        PassengerApplication.updateResources(getContext(),"ar");
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter must exist before initView, which passes it to the adapter and sends the
        // first request.
        presenter = new PastRidePresenter(this);
        presenter.booking_id = booking_id;
        initView(view);

    }

    public void initView(View view) {
        noRide = view.findViewById(R.id.no_ride);
        // activity comes from the constructor that takes MyRidesActivity, or else, restored by the
        // system, from the host.
        if (activity == null) activity = (MyRidesActivity) getActivity();
        // Taken from the host activity's layout, not from this fragment's view.
        recyclerView = activity.findViewById(R.id.recycler_view_rides1);
        adapter = new PastRideAdapter(activity, presenter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The first request uses page 0, before any scrolling.
        presenter.sendToServer(page);
        // This second manager replaces the first, and the scroll listener reads its counts.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward or zero scrolls never trigger loading.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        // Fires when the last item is on screen: 5 visible starting at position 15
                        // with 20 items gives 20 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // Cleared before the request so later scroll events send no duplicate
                            // until setBookings runs.
                            loading = false;
                            presenter.sendToServer(page);
                        }
                    }
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_past_ride, container, false);
        return rootView;
    }

    public void refreshBookingRate(Booking booking, int rate) {
        // Matches by id and updates only the first match; if no match is found, nothing changes.
        for (Booking temp : bookings) {
            if (temp.getId().equals(booking.getId())) {
                temp.setRating(rate);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }


    public void setBookings(PaginationAPI<Booking> bookingPaginationAPI) {
        // Appends rather than replaces, so bookings grows with every page.
        bookings.addAll(bookingPaginationAPI.getData());
        // The check is on the cumulative list, so a later empty page still keeps the list visible.
        if (bookings.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRide.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            noRide.setVisibility(View.VISIBLE);

        }
        adapter.setList(bookings);
        adapter.notifyDataSetChanged();
        // A reply whose current page is 2 makes the next request ask for page 3.
        page = bookingPaginationAPI.getCurrentPage()+1;
        // An empty page leaves loading false, so scrolling sends no further requests.
        if (!bookingPaginationAPI.getData().isEmpty())
            loading = true;

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {

            // Hands the presenter to the host activity.
            mListener.pastRideInteractionListener(presenter);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface, or attaching fails with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed makes no call to a detached host.
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void pastRideInteractionListener(PastRidePresenter presenter);
    }

    /**
     * Uses the field page, set by the last reply; the argument is not used.
     */
    public void loadNextDataFromApi(int page) {
        presenter.sendToServer(this.page);
    }
}
