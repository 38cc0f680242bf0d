/*
 * Shows a bottom sheet of tip choices in a horizontal list. The choices are loaded from the server
 * as soon as the view is built. Submit sends the chosen amount with the stored rating and booking
 * through RatingFragment.submitToServer. The server's reply comes back through populateRate, which
 * forwards the booking and rate to the rating listener and closes the sheet. The caller sets the
 * booking, rating and rating listener before the user submits, because populateRate calls the
 * listener with no null check.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.Rating;
import com.galvator.passenger.mvp.model.Tip;
import com.galvator.passenger.mvp.presenter.GetTipsPresenter;
import com.galvator.passenger.mvp.presenter.RatePresenterImp;
import com.galvator.passenger.mvp.view.Adapters.TipAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiveTipForCaptain extends BottomSheetDialogFragment implements GetTipsPresenter.Listener, RatePresenterImp.OnResponseInterface {

    Button submit;
    private RecyclerView tipRecyclerView;
    private TipAdapter adapter;
    /**
     * This is the same list object handed to the adapter, so filling it in place is enough for the
     * adapter to show new tips.
     */
    private List<Tip> data = new ArrayList<>();

    private Booking booking;
    private Rating rating;
    private RatingFragment.OnFragmentInteractionListener ratingListner;

    public GiveTipForCaptain() {
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Booking getBooking() {
        return booking;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_give_tip_to_captain, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();


        // The sheet spans the full width and its height fits the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        tipRecyclerView = view.findViewById(R.id.tip_recyclerview);
        submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(v -> submitClick());
        // Horizontal and not reversed, so tips run left to right in server order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tipRecyclerView.setLayoutManager(layoutManager);
        adapter = new TipAdapter(getActivity(),data);
        tipRecyclerView.setAdapter(adapter);

        // The null argument asks for tips with no extra parameters; the reply arrives
        // asynchronously in getTipsPresenterResponse.
        new GetTipsPresenter(getActivity(), this).sendToServer(null);

    }

    private void submitClick() {
        // -1 means no tip is selected yet, so the click does nothing and nothing is sent.
        if (adapter.getSelectedItem() == -1) return;
        // The amount is read from the adapter's list at the selected index, not from data
        // directly.
        int tipAmount = adapter.getList().get(adapter.getSelectedItem()).getAmount();

      // Passing this as the response interface makes populateRate the callback for the submit
      // result.
      RatingFragment.submitToServer(getActivity(),this,rating, tipAmount, booking);
    }

    @Override
    public void getTipsPresenterResponse(List<Tip> list) {
        // Clearing before adding replaces the choices, so a repeated reply of 3 tips leaves 3
        // items, not 6.
        data.clear();
        data.addAll(list);
        adapter.notifyDataSetChanged();
        // An empty list is still applied to the adapter; the toast explains the empty sheet, and
        // the sheet stays open.
        if (list.isEmpty())
            UtilFunction.showToast(getActivity(), "No tips , Make sure you have money in wallet");
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public Rating getRating() {
        return rating;
    }

    @Override
    public void populateRate(Booking booking, int rateValue) {
        // The listener is notified before dismiss, while the fragment is still attached.
        ratingListner.interactionListener(booking, rateValue);
        dismiss();
    }

    public void setRatingListener(RatingFragment.OnFragmentInteractionListener listener) {
        this.ratingListner = listener;
    }

    public RatingFragment.OnFragmentInteractionListener getRatingListner() {
        return ratingListner;
    }
}
