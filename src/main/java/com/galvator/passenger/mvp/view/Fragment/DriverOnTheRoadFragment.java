/*
 * Shows the assigned captain and car for the current ride, read from the static
 * driverOnTheRoadBooking. initView binds the views, fills in the name and car number, and wires
 * the call-captain and customer-care buttons. setBooking fills in every field, and it needs
 * initView to have run and the static booking to be set beforehand. The host activity must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;

public class DriverOnTheRoadFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private View cardView;
    private TextView ratingTextView, captainNameTextView, carNameTextView, carNumberTextView;
    private ImageView profileImageView, infoImageView, call_passenger, chat_passenger;
    /**
     * Shared by class, not per instance: other code assigns the current booking here before
     * calling setBooking. It starts as an empty Booking.
     */
    public static Booking driverOnTheRoadBooking = new Booking();

    public DriverOnTheRoadFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored.
     */
    public static DriverOnTheRoadFragment newInstance(String param1, String param2) {
        DriverOnTheRoadFragment fragment = new DriverOnTheRoadFragment();
        return fragment;
    }
    public Button callCaptain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassengerApplication.updateResources(getContext(),"ar");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_driver_on_the_road, container, false);

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * The rating text comes from getCaptainRating().getAverage(), so the booking needs a rating
     * object. The image loads only when a path is present, prefixed with the "server.url" system
     * property or the built-in default. The car text puts brand and model on one line and the
     * colour on the next: brand X, model Y and colour Z give "X Y", then " Z".
     */
    public void setBooking(){
        ratingTextView.setText(driverOnTheRoadBooking.getCaptainRating().getAverage()+"");
        captainNameTextView.setText(driverOnTheRoadBooking.getFirst_name());

        if(driverOnTheRoadBooking.getCaptainProfileImage() != null){
            Picasso.get().load(System.getProperty("server.url", "https://www.passenger-service.example") + driverOnTheRoadBooking.getCaptainProfileImage()).into(profileImageView);
        }
        carNumberTextView.setText(driverOnTheRoadBooking.getCar_number());
        carNameTextView.setText(driverOnTheRoadBooking.getCarBrand() + " " + driverOnTheRoadBooking.getCarModel() + "\n " + driverOnTheRoadBooking.getCarColor());
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * At creation only the captain name and car number are shown; the rating, image and car
     * description wait for setBooking.
     */
    public void initView(View view){
        cardView = view.findViewById(R.id.all_item);
        profileImageView = view.findViewById(R.id.captian_image);
        infoImageView = view.findViewById(R.id.info_btn);
        ratingTextView = view.findViewById(R.id.rating);
        captainNameTextView = view.findViewById(R.id.captian_name);
        carNumberTextView = view.findViewById(R.id.car_number);
        carNameTextView = view.findViewById(R.id.car_name);
        callCaptain = view.findViewById(R.id.call_captain);
        call_passenger = view.findViewById(R.id.call_passenger);
        chat_passenger = view.findViewById(R.id.chat_passenger);

        Button call_customer_care = view.findViewById(R.id.call_customer_care);
        captainNameTextView.setText(driverOnTheRoadBooking.getFirst_name());
        carNumberTextView.setText(driverOnTheRoadBooking.getCar_number());
        callCaptain.setOnClickListener((view1 -> callCaptain()));
        call_customer_care.setOnClickListener(v -> UtilFunction.callCustomerCare(getActivity()));

    }

    private void callCaptain(){
        // The number is the booking's phone number behind the fixed prefix "963", e.g. 5551234
        // becomes 9635551234.
        String whatsAppNumber = "963" + driverOnTheRoadBooking.getPhoneNumber();
        UtilFunction.massegingGalvatorWhatsAPP(getActivity(),whatsAppNumber);
    }

    /**
     * Forwards only while attached, since onDetach clears mListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails unless the host activity implements the listener.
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
