/*
 * Runs a full-screen place search dialog: each edit of the search field sends its trimmed text to
 * LocationsPresenterImp, whose populateLocations callback refills the places list that
 * SearchListAdapter already holds and shows. Picking a result stores it as srcGalvatorPlace, hides
 * the keyboard, dismisses the dialog and hands the place to the OnFragmentInteractionListener's
 * changeMapBoundries. setActivity is optional before onCreate, and setmListener must be called
 * before a place can be picked. Setters such as setLabelText and setSourceText keep their values
 * in fields, so they work before the view exists; onViewCreated applies them later.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Location;
import com.galvator.passenger.mvp.model.GalvatorPlace;
import com.galvator.passenger.mvp.presenter.LocationsPresenterImp;
import com.galvator.passenger.mvp.view.Activities.Base.BasicActivity;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.mvp.view.Adapters.SearchListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's item-click target, a click handler for the date and time ids, and the
 * presenter's response callback.
 */
public class AutoCompletePlacesFragment extends DialogFragment implements SearchListAdapter.ItemClickListener, View.OnClickListener, LocationsPresenterImp.OnResponseInterface {

    private static final String TAG = "StartRideFragment";
    public static int googleDataSize;
    BasicActivity activity;
    SearchListAdapter adapter;
    ContentLoadingProgressBar progress;
    /**
     * The adapter receives this same list object in onCreate, so populateLocations clears and
     * refills it in place rather than replacing it, then calls notifyDataSetChanged.
     */
    List<GalvatorPlace> places = new ArrayList<>();
    /**
     * Read only in onViewCreated, so a caller must set it before the view is created; true hides
     * the source row, and false shows sourceText unless waypoint is set.
     */
    public boolean hideSource = true;
    private OnFragmentInteractionListener mListener;
    private LinearLayout rideTimeLL;
    private CalendarDatePickerDialogFragment cdpRide;
    private RadialTimePickerDialogFragment rtpRide;
    private AutoCompleteTextView rideSrcTV;
    private TextInputLayout rideSrcLT;
    private GalvatorPlace srcGalvatorPlace, desGalvatorPlace;
    private String sourceText, labelText;
    private TextView label, sourceTextView;
    private View sourceLayout;
    /**
     * Set to 1 on every edit and only logged afterwards.
     */
    private int textStatus = 0;
    private ArrayList<GalvatorPlace> autocompleteList;
    /**
     * When true, onViewCreated does not show sourceText even with hideSource false.
     */
    private boolean waypoint;
    private CardView cardView;
    private RecyclerView recyclerView;
    private LocationsPresenterImp presenter;

    public AutoCompletePlacesFragment() {
        // Required empty public constructor
    }

    /**
     * The dialog window exists by onStart, so it is stretched here to fill the screen in both
     * directions.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation1;
    }

    /**
     * Called before onCreate; without it, onCreate takes the activity from the host.
     */
    public void setActivity(BasicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before DialogFragment builds its dialog, or the
        // full-screen style is not applied.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
        // Takes the activity from setActivity, or else, restored by the system, from its host.
        if (activity == null) activity = (BasicActivity) getActivity();
        PassengerApplication.updateResources(activity, "ar");
        // Passing this as the response interface routes results to populateLocations and errors to
        // onFailure.
        presenter = new LocationsPresenterImp(this, getActivity());
        adapter = new SearchListAdapter(activity, this);
        adapter.setList(places);

        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_auto_complete_places, container, false);

    }

    /**
     * Needs onViewCreated to have run first, since cardView is only assigned there; the same holds
     * for showCard.
     */
    public void hideCard() {
        cardView.setVisibility(View.GONE);
    }

    public void showCard() {
        cardView.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call before the view exists: the value is stored and applied again in onViewCreated.
     */
    public void setLabelText(String labelText) {
        if (label != null)
            label.setHint(labelText);
        this.labelText = labelText;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rideSrcTV = view.findViewById(R.id.ride_source);
        rideTimeLL = view.findViewById(R.id.ride_time_layout);

        label = view.findViewById(R.id.label);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        sourceLayout = view.findViewById(R.id.source_layout);
        sourceTextView = view.findViewById(R.id.source_place);

        cardView = view.findViewById(R.id.cardview);
        progress = view.findViewById(R.id.progress);
        // Needs rideSrcTV from the findViewById above and the presenter from onCreate, since its
        // watcher calls presenter.sendToServer.
        setupAdapters();
        toggleSrcFieldOnly();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(rideSrcTV, InputMethodManager.SHOW_IMPLICIT);
        rideSrcTV.requestFocus();
        showKeyboard();
        // Only the watcher from setupAdapters is attached at this point, so this fires one query
        // with the trimmed, empty text before the user types anything.
        rideSrcTV.setText(" ");


        recyclerView =
                view.findViewById(R.id.search_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Added after the initial setText, so from here on every edit runs both watchers; this one
        // also shows the progress bar, which populateLocations hides again.
        rideSrcTV.addTextChangedListener(new TextWatcher() {
            int beforeCount = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                beforeCount = arg2;
                Log.e("beforeTextChanged: ", "rideSrcTV");
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                Log.e("onTextChanged: ", "rideSrcTV");

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                Log.e("onTextChanged: ", "rideSrcTV");

                // The query is a Location with id "1" and the trimmed field text as its name, e.g.
                // "  mall " is sent as "mall".
                presenter.sendToServer(new Location("1", rideSrcTV.getText().toString().trim()));
                progress.setVisibility(View.VISIBLE);
                textStatus = 1;
            }

        });
        if (label != null)
            label.setHint(labelText);

        // hideSource wins over sourceText; the source row appears only when hideSource is false
        // and waypoint is false.
        if (hideSource) {
            hideSourceText();
        } else {
            if (!waypoint) {
                setSourceText(sourceText);
            }
        }
    }

    public void setWaypoint(boolean waypoint) {
        this.waypoint = waypoint;

    }


    public void showKeyboard() {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        closeKeyboard();
    }

    /**
     * Runs from onDismiss, onCancel and onDestroy, so it may run several times per dialog; each
     * call hides the keyboard. Any exception, such as one from an unset activity, is dropped.
     */
    public void closeKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        } catch (Exception e) {
            //swallow
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeKeyboard();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        closeKeyboard();
    }

    private void setNotDimDialogBehind() {
        getView().post(new Runnable() {
            public void run() {
                Window window = getDialog().getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getView().invalidate();
            }
        });
    }

    private void setupAdapters() {

        // With threshold 1, the field's own dropdown filters from the first typed character.
        rideSrcTV.setThreshold(1);
        rideSrcTV.addTextChangedListener(new TextWatcher() {
            int beforeCount = 0;

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                beforeCount = arg2;
                Log.e("beforeTextChanged: ", "rideSrcTV");
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                Log.e("onTextChanged: ", "rideSrcTV");

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                Log.e("onTextChanged: ", "rideSrcTV");

                presenter.sendToServer(new Location("1", rideSrcTV.getText().toString().trim()));
                textStatus = 1;
            }

        });
        // A dropdown pick reads autocompleteList at the clicked position; any exception there is
        // printed and the click is then ignored.
        rideSrcTV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View arg1, int position, long id) {
                try {
                    srcGalvatorPlace = autocompleteList.get(position);
                    // Qualified with the outer class, because a bare onItemClick would resolve to
                    // this anonymous listener's own method.
                    AutoCompletePlacesFragment.this.onItemClick(srcGalvatorPlace);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void setmListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ride_date:
                cdpRide.show(activity.getSupportFragmentManager(), "ride_date");
                break;

            case R.id.ride_time:
                rtpRide.show(activity.getSupportFragmentManager(), "ride_time");
                break;



        }
    }








    /**
     * The name comes from HomeActivity.endPlaceName; coordinates and description come from the
     * argument. If that fails, for example on a null argument, desGalvatorPlace keeps its previous
     * value.
     */
    public void setDes(GalvatorPlace des) {

        try {

            String desText = HomeActivity.endPlaceName;
            desGalvatorPlace = new GalvatorPlace(desText, desText, false, des.getLatitude(), des.getLongitude());
            desGalvatorPlace.setDescription(des.getDescription());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * srcGalvatorPlace is assigned before the field text is set; if the view is not yet created,
     * the place is still stored but the text is not. Setting the text fires the watchers and sends
     * a query for the start name.
     */
    public void setSrc(GalvatorPlace src) {

        try {

            String srcText = HomeActivity.starePlaceName;
            srcGalvatorPlace = new GalvatorPlace(srcText, srcText, false, src.getLatitude(), src.getLongitude());
            srcGalvatorPlace.setDescription(src.getDescription());
            rideSrcTV.setText(srcText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting null text clears the field, which fires the watchers with empty text.
     */
    public void clearSrc() {
        srcGalvatorPlace = null;
        rideSrcTV.setText(null);
    }


    public void toggleDesFieldOnly() {

    }

    public void toggleSrcFieldOnly() {
        toggleSrcField();
    }


    public void toggleSrcField() {

    }

    public void setSrcText(String text) {
        rideSrcTV.setText(text);
    }

    /**
     * Rebuilds places from the server results: a place is a favorite when its id contains
     * "favorite_address", its name becomes the description, and its coordinates come from the
     * centroid via UtilFunction.getLatLng. If an item fails, the loop stops and the adapter is not
     * notified. For example, with three results where the second has no centroid, places keeps the
     * first full entry and a second one without coordinates, because places.add runs before the
     * coordinates are set.
     */
    @Override
    public void populateLocations(List<Location> locations) {
        try {
            // Hidden first, so the progress bar goes away even when the loop below fails.
            progress.setVisibility(View.GONE);
            places.clear();
            for (int i = 0; i < locations.size(); i++) {

                GalvatorPlace galvatorPlace = new GalvatorPlace();
                galvatorPlace.setFromGalvator(true);
                if (locations.get(i).getId().contains("favorite_address")) {
                    galvatorPlace.setFavorite(true);
                } else {
                    galvatorPlace.setFavorite(false);
                }
                galvatorPlace.setDetails(locations.get(i).getDetails());
                places.add(galvatorPlace);
                galvatorPlace.setDescription(locations.get(i).getName());

                LatLng position = UtilFunction.getLatLng(locations.get(i).getCentroid().getCoordinates());

                galvatorPlace.setLatitude(position.latitude);
                galvatorPlace.setLongitude(position.longitude);
                Log.e("11111: ", galvatorPlace.isFavorite() + " " + galvatorPlace.getDescription());

            }
            Log.e("22222 ", locations.size() + " " + places.size());
            Log.e("33333 ", textStatus + "");
            Log.e("6666 ", "2");
            adapter.notifyDataSetChanged();
            Log.e("7777 ", textStatus + "");

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The order matters: the choice is stored, the keyboard is hidden by two routes, the dialog is
     * dismissed, and only then is the listener told. mListener must already be set by
     * setmListener.
     */
    @Override
    public void onItemClick(GalvatorPlace galvatorPlace) {
        srcGalvatorPlace = galvatorPlace;
        Log.e("onItemClick: ", srcGalvatorPlace.getDescription() + " " + srcGalvatorPlace.getDetails());

        UtilFunction.hideSoftKeyboard(getActivity());
        closeKeyboard();
        dismiss();
        mListener.changeMapBoundries(srcGalvatorPlace);

    }

    /**
     * On error, nothing changes: the progress bar stays visible and the list keeps its old
     * results.
     */
    @Override
    public void onFailure(List<String> error) {

    }

    public interface OnFragmentInteractionListener {
        void changeMapBoundries(GalvatorPlace galvatorPlace);

    }

    /**
     * The text is stored even when the views are not ready and the exception is caught, so
     * onViewCreated can show it later.
     */
    public void setSourceText(String text) {


        try {
            sourceLayout.setVisibility(View.VISIBLE);

            sourceTextView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.sourceText = text;
    }


    public void hideSourceText() {

        try {
            sourceLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
