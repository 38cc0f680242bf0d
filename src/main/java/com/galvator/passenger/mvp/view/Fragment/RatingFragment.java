/*
 * Shows a dialog in which the passenger rates the captain of a booking, picks up to two reasons
 * for the score, and then either submits the rating or moves on to a tip screen. When the view is
 * created it asks CausePresenterImp for the reason lists, and populateCauses stores them as a map
 * from star value to causes and builds the checkboxes for the current rate. The rating bar and the
 * happy and sad faces all write the shared rate field and the Rating object, then rebuild the
 * checkboxes and show the tip button only at five stars. Submit sends the rating through
 * RatePresenterImp, whose populateRate callback passes the result to the hosting activity and
 * closes the dialog.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.Cause;
import com.galvator.passenger.mvp.model.Rating;
import com.galvator.passenger.mvp.presenter.CausePresenterImp;
import com.galvator.passenger.mvp.presenter.RatePresenterImp;
import com.galvator.passenger.mvp.view.Adapters.TipAdapter;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RatingFragment extends DialogFragment implements CausePresenterImp.OnResponseInterface, RatePresenterImp.OnResponseInterface {

    RecyclerView tipRecyclerView;
    TipAdapter adapter;
    ScaleRatingBar ratingBar;
     TextView tipText;
    TextView captainName;
    ImageView captainProfile;
    Button submit,cancel;
    EditText note ;
    CheckBox otherCheckBox;
    /**
     * Holds the score, the selected cause ids and the note text that get sent; submit and the tip
     * button refill its ids from the checked boxes each time they run.
     */
    Rating rating=new Rating();
    /**
     * Checkboxes now on screen, with the cause boxes first and the Other box last; addCheckBoxs
     * rebuilds the list whenever the rate changes.
     */
    List<CheckBox> checkBoxesView=new ArrayList<>();
    LinearLayout checkboxs;
    /**
     * Current star value, used to pick causes from map and to decide validation; it starts at 5,
     * and every path that changes the rate sets the rating's score to the same value.
     */
    int rate =5;
    /**
     * Taken from the static booking of DriverOnTheRoadFragment when the fragment is constructed;
     * setBooking replaces it.
     */
    Booking booking = DriverOnTheRoadFragment.driverOnTheRoadBooking;
    private Button tipButton;
    boolean goToGiveTip = false;
    private ImageView sad;
    private View sadView;
    private ImageView happy;
    private View happyView;

    /**
     * Replaces the booking with a new object that carries only the id, first name, name and
     * captain image; any other field of the passed booking is left unset here.
     */
    public void setBooking(Booking booking) {
        this.booking = new Booking();
        this.booking.setId(booking.getId());
        this.booking.setFirst_name(booking.getFirst_name());
        this.booking.setName(booking.getName());
        this.booking.setCaptainProfileImage(booking.getCaptainProfileImage());
    }

    /**
     * Causes keyed by star value, filled by populateCauses; it stays null until the server
     * answers, and addCheckBoxs does nothing while it is null.
     */
    Map <Integer,List<Cause>> map;
    /**
     * Hosting activity, set in onAttach; it receives the final booking and rate and is also handed
     * to the tip dialog.
     */
    private OnFragmentInteractionListener mListener;

    public RatingFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_rating, container, false);
        return  view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The dialog window exists only once the dialog has been created, so the width is
        // stretched to the screen here rather than in onCreateView; the height follows the
        // content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    public void initView(View view) {
        ratingBar = view.findViewById(R.id.simpleRatingBar);
        cancel = view.findViewById(R.id.cancel);
        captainName = view.findViewById(R.id.captain_name);
        captainProfile = view.findViewById(R.id.captain_profile);
        submit = view.findViewById(R.id.submit);
        tipText = view.findViewById(R.id.tip_text);
        note = view.findViewById(R.id.note);
        tipRecyclerView = view.findViewById(R.id.tip_recyclerview);
        checkboxs = view.findViewById(R.id.checkbox_list);
        sad = view.findViewById(R.id.sad);
        happy = view.findViewById(R.id.happy);
        sadView = view.findViewById(R.id.sad_view);
        happyView = view.findViewById(R.id.happy_view);
        tipButton = view.findViewById(R.id.tip_button);
        // Collects the note and ids before validating, unlike submit, so the tip screen receives
        // the current choices; the rating is not sent here but handed on to GiveTipForCaptain.
        tipButton.setOnClickListener( v -> {
            goToGiveTip = true;
            this.rating.setExtra(note.getText().toString());
            // Cleared first so that pressing twice does not add the same ids again.
            this.rating.getIds().clear();
            for (CheckBox checkBox:checkBoxesView){
                if (checkBox.isChecked()){
                    String text = checkBox.getText().toString();
                    // A checked box is mapped back to its cause id by comparing its label with the
                    // cause texts for the current score; the Other box matches only if some cause
                    // carries the same text.
                    for (Cause cause: map.get(rating.getRating())){
                        if (cause.getCause().equals(text)){
                            this.rating.getIds().add(cause.getId());
                            break;
                        }
                    }
                }
            }
            if(validate()){
                goToGiveTip();
            }
        });
        sadView.setOnClickListener( v -> sadViewClick());
        happyView.setOnClickListener( v -> happyViewClick());
        // Defaults match the happy state: five stars with an empty id list.
        rating.setRating(5);
        rating.setIds(new ArrayList<>());
        // The note stays disabled until the Other box is checked.
        note.setEnabled(false);
        note.setClickable(false);
        // The answer arrives in populateCauses, which then builds the checkboxes.
        new CausePresenterImp(getActivity(),this).sendToServer(null);
        // With a step of one and a minimum of one, the value the change listener receives is a
        // whole number, so the int cast there loses nothing; for example, 4.0 becomes 4.
        ratingBar.setNumStars(5);
        ratingBar.setMinimumStars(1);
        ratingBar.setRating(5);
        ratingBar.setStarPadding(10);
        ratingBar.setStepSize(1);
        ratingBar.setIsIndicator(false);
        ratingBar.setClickable(true);
        ratingBar.setScrollable(true);
        ratingBar.setClearRatingEnabled(true);
        ratingBar.setEmptyDrawableRes(R.drawable.star_off);
        ratingBar.setFilledDrawableRes(R.drawable.star_on);
        checkTip(5);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tipRecyclerView.setLayoutManager(horizontalLayoutManagaer);
        cancel.setOnClickListener( v -> dismiss());
        captainProfile.bringToFront();
        // Every change on the bar rebuilds the boxes for the new score, which drops any earlier
        // ticks, and then updates the tip button.
        ratingBar.setOnRatingChangeListener((baseRatingBar, v, b) -> {
            rate= (int) v;
            rating.setRating(rate);
            addCheckBoxs();
            checkTip(rate);
        });
        captainName.setText(booking.getFirst_name());
        // The image path is appended to the base URL read from the server.url system property,
        // with a built-in default when the property is unset.
        if (booking.getCaptainProfileImage()!=null)
            Picasso.get().load(System.getProperty("server.url", "https://www.app-host.example")+booking.getCaptainProfileImage()).into(captainProfile);
        // Validation runs before the ids are collected, so validate looks only at which boxes are
        // checked; the tip amount is 0 on this path.
        submit.setOnClickListener( v -> {
            try {
                if(!validate()){
                    return;
                }
                rating.setExtra(note.getText().toString());
                this.rating.getIds().clear();
                for (CheckBox checkBox:checkBoxesView){
                    if (checkBox.isChecked()){
                        String text = checkBox.getText().toString();
                        for (Cause cause: map.get(rating.getRating())){
                            if (cause.getCause().equals(text)){
                                this.rating.getIds().add(cause.getId());
                                break;
                            }
                        }
                    }
                }
                submitToServer(getActivity(), this, rating, 0, booking);
            }catch (Exception e){
                e.printStackTrace();
            }
    });
     // Simulates a tap on the happy face so the dialog opens in its five-star state; if the causes
     // have not arrived yet, addCheckBoxs returns at once and populateCauses builds them later.
     happyView.callOnClick();
    }

    /**
     * Builds a fresh presenter for each call, attaches the booking and writes the tip into the
     * rating before sending; the result comes back through populateRate on onResponseInterface.
     */
    public static void submitToServer(Activity activity, RatePresenterImp.OnResponseInterface onResponseInterface, Rating rating, Integer tip, Booking booking) {
        RatePresenterImp ratePresenterImp = new RatePresenterImp(activity, onResponseInterface);
        ratePresenterImp.setBooking(booking);
        rating.setAmount(tip);
        ratePresenterImp.sendToServer(rating);
    }

    /**
     * Returns false and shows a toast in two cases: Other is checked while the note is empty, or
     * the rate is 3 or lower and no box is checked. For example, rate 2 with nothing ticked fails,
     * and rate 4 with nothing ticked passes.
     */
    private boolean validate() {
        try {
            if(otherCheckBox.isChecked() && note.getText().toString().isEmpty()){
                UtilFunction.showToast(getActivity(), R.string.othercheckbox_empty_error);
                return false;
            }
            // Low ratings require at least one selected cause
            boolean validate = rate > 3;
            for (CheckBox checkBox:checkBoxesView){
                if (checkBox.isChecked()){
                    validate = true;
                    break;
                }
            }
            if(!validate){
                UtilFunction.showToast(getActivity(), R.string.checkbox_non_selected_error);
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Selects the sad face: rate becomes 1, the one-star causes replace the current boxes, and the
     * tip button is hidden.
     */
    private void sadViewClick() {
        sad.setImageDrawable(getResources().getDrawable(R.drawable.ic_sad_selected));
        happy.setImageDrawable(getResources().getDrawable(R.drawable.happy));
        tipButton.setVisibility(View.GONE);
        Animation zoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        sad.startAnimation(zoomIn);
        Animation zoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
        happy.startAnimation(zoomOut);
        rate = 1;
        rating.setRating(rate);
        addCheckBoxs();
        checkTip(rate);
    }

    /**
     * Selects the happy face: rate becomes 5, the five-star causes are shown, and the tip button
     * appears.
     */
    private void happyViewClick() {
        sad.setImageDrawable(getResources().getDrawable(R.drawable.ic_sad));
        happy.setImageDrawable(getResources().getDrawable(R.drawable.ic_happy_selected));
        tipButton.setVisibility(View.VISIBLE);
        Animation zoomIn = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in);
        happy.startAnimation(zoomIn);
        Animation zoomOut = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_out);
        sad.startAnimation(zoomOut);
        rate = 5;
        rating.setRating(rate);
        addCheckBoxs();
        checkTip(rate);
    }

    /**
     * Tips are offered only for a full five-star score; a score of 4 or lower hides the button.
     */
    private void checkTip(int rate) {
        if (rate == 5){
            tipButton.setVisibility(View.VISIBLE);
        } else
            tipButton.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the container from the map entry for rate and then appends an Other box last;
     * because the container is cleared first, earlier selections are lost on every rate change. If
     * map has no entry for rate, the loop throws, the exception is caught, and the container is
     * left empty with no Other box.
     */
    public void addCheckBoxs(){
        if(map == null)
            return;
        try {
            List<Cause> causes = map.get(rate);
            checkboxs.removeAllViews();
            checkBoxesView.clear();
            for (Cause cause:causes){
                CheckBox checkBox = new CheckBox(getActivity());
                checkBox.setText(cause.getCause());
                checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                checkboxs.addView(checkBox);
                // Limits the selection to two boxes. After each click the checked boxes are
                // counted, Other included; at exactly two, every unchecked box is disabled, and
                // otherwise all boxes are enabled. For example, with four boxes, ticking two greys
                // out the other two, and unticking one of them brings all four back.
                checkBox.setOnClickListener( click ->{
                    int count = 0;
                    for (CheckBox checkBox_:checkBoxesView){
                        if (checkBox_.isChecked())
                            count++;
                    }
                    if (count==2){
                        for (CheckBox checkBox_:checkBoxesView){
                            if(!checkBox_.isChecked())
                            {
                                checkBox_.setEnabled(false);
                                checkBox_.setClickable(false);
                            }
                            else
                            {
                                checkBox_.setEnabled(true);
                                checkBox_.setClickable(true);
                            }
                        }
                    }else
                    {
                        for (CheckBox checkBox_:checkBoxesView){
                            checkBox_.setEnabled(true);
                            checkBox_.setClickable(true);
                        }

                    }
                });
                checkBoxesView.add(checkBox);

            }
            // A new Other box is made on each rebuild, so otherCheckBox refers to the one in the
            // rebuilt list.
            otherCheckBox = new CheckBox(getActivity());
            // The new box starts unchecked, and so does the note it drives.
            note.setText("");
            note.setEnabled(false);
            note.setClickable(false);
            note.setVisibility(View.GONE);
            // The note is shown and editable only while Other is checked.
            otherCheckBox.setOnCheckedChangeListener( (compoundButton, checked) -> {
                if (checked){
                    note.setEnabled(true);
                    note.setClickable(true);
                    note.setVisibility(View.VISIBLE);
                }else{
                    note.setEnabled(false);
                    note.setClickable(false);
                    note.setVisibility(View.GONE);
                }
            });
            // Applies the same two-box limit as the cause boxes; Other counts toward the two
            // because it is in checkBoxesView by the time it is clicked.
            otherCheckBox.setOnClickListener( click -> {
                int count = 0;
                for (CheckBox checkBox_:checkBoxesView){
                    if (checkBox_.isChecked())
                        count++;
                }
                if (count==2){
                    for (CheckBox checkBox_:checkBoxesView){
                        if(!checkBox_.isChecked())
                        {
                            checkBox_.setEnabled(false);
                            checkBox_.setClickable(false);
                        }
                        else
                        {
                            checkBox_.setEnabled(true);
                            checkBox_.setClickable(true);
                        }
                    }
                }else
                {
                    for (CheckBox checkBox_:checkBoxesView){
                        checkBox_.setEnabled(true);
                        checkBox_.setClickable(true);
                    }

                }
            } );
            otherCheckBox.setText(R.string.other);
            otherCheckBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            checkboxs.addView(otherCheckBox);
            // Added after its listeners are set, but the listeners read checkBoxesView only when a
            // box is clicked, so Other is already in the list by then.
            checkBoxesView.add(otherCheckBox);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails here, before the dialog is
        // shown.
        if (context instanceof OnFragmentInteractionListener ) {
            mListener = (OnFragmentInteractionListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void populateCauses(Map<Integer, List<Cause>> causes) {
        this.map = causes;
        addCheckBoxs();
    }

    @Override
    public void populateRate(Booking booking, int rateValue) {
        mListener.interactionListener(booking,rateValue);
        dismiss();
    }


    /**
     * Implemented by the hosting activity to receive the rated booking and score.
     */
    public interface OnFragmentInteractionListener {
        public void interactionListener(Booking booking, int rateValue);
    }

    /**
     * Hands the booking, the filled Rating and the host listener to the tip dialog; any failure to
     * show it is ignored, and this dialog closes either way.
     */
    private void goToGiveTip(){
        GiveTipForCaptain fragment = new GiveTipForCaptain();
        fragment.setCancelable(true);
        fragment.setBooking(booking);
        fragment.setRating(rating);
        fragment.setRatingListener(mListener);
        try {
            fragment.show(getActivity().getSupportFragmentManager(), "tipFragment1");
        }catch (Exception e){
        }
        dismiss();

    }

}
