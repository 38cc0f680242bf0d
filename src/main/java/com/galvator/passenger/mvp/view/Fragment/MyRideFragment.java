/*
 * Shows upcoming rides inside the rides screen. onViewCreated creates the presenters, then
 * initView binds an adapter to a RecyclerView taken from the host activity and asks for the first
 * batch. The presenter replies through setBookings, which switches between the list and an empty
 * message and moves the host's pager. It also grows an offset by the number of bookings received.
 * Cancel replies remove the booking from the adapter's list.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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
import com.galvator.passenger.mvp.model.User;
import com.galvator.passenger.mvp.presenter.CancelBookingPresenterImp;
import com.galvator.passenger.mvp.presenter.MyRideFragmentPresenterImp;
import com.galvator.passenger.mvp.presenter.UpcomingRidePresenter;
import com.galvator.passenger.mvp.view.Activities.MyRidesActivity;
import com.galvator.passenger.mvp.view.Adapters.UpComingRideAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyRideFragment extends Fragment implements View.OnClickListener, CancelBookingPresenterImp.Listener {

    public RecyclerView recyclerView;
    public MyRideFragmentPresenterImp presenter;
    public UpComingRideAdapter adapter;
    public TextView noRide;
    public UpcomingRidePresenter upcomingRidePresenter;
    public Activity activity;
    public int booking_id;

    public MyRideFragment() {
    }

    /**
     * When the system recreates the fragment it uses the no-argument constructor, leaving activity
     * null; initView then falls back to getActivity.
     */
    public MyRideFragment(MyRidesActivity myRidesActivity) {
        this.activity = myRidesActivity;
    }

    /**
     * page is an offset, not a page number: each setBookings adds the count received, so batches
     * of 10 then 5 leave it at 15.
     */
    int page = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches resources to Arabic before any view is inflated.
        PassengerApplication.updateResources(getContext(),"ar");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both presenters must exist before initView, which hands them to the adapter and sends
        // the first request.
        presenter = new MyRideFragmentPresenterImp(this);
        upcomingRidePresenter = new UpcomingRidePresenter(this);
        initView(view);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_my_ride, container, false);
        return rootView;
    }

    public void initView(View view) {
        noRide = view.findViewById(R.id.no_ride);
        if (activity == null) {
            activity = getActivity();
        }
        // The list is looked up in the host activity, not in this fragment's view, so the id must
        // be in the host's layout.
        recyclerView = activity.findViewById(R.id.recycler_view_rides);
        adapter = new UpComingRideAdapter(activity, presenter, new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // booking_id is copied once here; changing the field later does not reach the presenter.
        upcomingRidePresenter.booking_id = booking_id;
        upcomingRidePresenter.sendToServer(page);
    }

    public void setBookings(List<Booking> list) {
        Log.e("setBookings: ",list.size() + "");
        // A non-empty reply selects pager item 0 and an empty one selects item 1 when hosted by
        // MyRidesActivity.
        if (list.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            noRide.setVisibility(View.GONE);
            if (activity instanceof MyRidesActivity){
                ((MyRidesActivity) activity).viewPager.setCurrentItem(0);
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            noRide.setVisibility(View.VISIBLE);
            if (activity instanceof MyRidesActivity){
                ((MyRidesActivity) activity).viewPager.setCurrentItem(1);
            }
        }
        // setList replaces the shown list with this reply, although page keeps accumulating.
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        page+=list.size();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void cancelBookingPresenterResponse(Booking booking) {
        // List.remove(Object) drops the first element that Booking.equals matches; if none
        // matches, the list is unchanged.
        adapter.getList().remove(booking);
        // This is the adapter set in initView.
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    /**
     * Requests the next batch from the accumulated offset in the field page; the page argument is
     * not used.
     */
    public void loadNextDataFromApi(int page) {
        User user = new User();
        user.setPage(this.page);
            upcomingRidePresenter.sendToServer(this.page);
    }
}
