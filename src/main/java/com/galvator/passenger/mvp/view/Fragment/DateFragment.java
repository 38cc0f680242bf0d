/*
 * Shows a calendar dialog for choosing a ride date, or several dates when the repeat checkbox is
 * checked. Chosen days are kept as date strings in datesDetailsaux, and the last touched day is
 * written to the static ServiceBottomFragment.selectedDate. On OK the list is handed to the static
 * BookingDetailsActivity.datesDetails and the host is told whether repeat was on. The host
 * activity must implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.view.Activities.BookingDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFragment extends DialogFragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Handed over and set to null on OK; onDateSelected creates a new list if a date changes after
     * that.
     */
    ArrayList<String> datesDetailsaux = new ArrayList<>();

    public DateFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored; the result is the same as the empty constructor.
     */
    public static DateFragment newInstance(String param1, String param2) {
        DateFragment fragment = new DateFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_date, container, false);

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final MaterialCalendarView calendarView = view.findViewById(R.id.calendarView);

        final CheckBox checkBox = view.findViewById(R.id.repeting_ride);
        view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BookingDetailsActivity.datesDetails = null;
                for (String date : datesDetailsaux) {
                    Log.e("onClick: ", date);
                }
                // The list object itself is handed over, then the field is dropped, so later
                // selections here go into a fresh list and leave the activity's copy as it was.
                BookingDetailsActivity.datesDetails = datesDetailsaux;
                datesDetailsaux = null;
                // Requires the fragment to still be attached, since onDetach sets mListener to
                // null.
                mListener.onFragmentInteraction(checkBox.isChecked());
                dismiss();
            }
        });


        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Kept for the checkbox handler, which resets the list to this "yyyy-MM-dd" string.
        String toDays = sdf.format(today);

        calendarView.setDateSelected(today, true);
        datesDetailsaux = new ArrayList<>();
        // The list starts with the date the calendar then shows, ServiceBottomFragment.selectedDate.
        datesDetailsaux.add(sdf.format(ServiceBottomFragment.selectedDate));
        calendarView.clearSelection();
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        calendarView.setDateSelected(ServiceBottomFragment.selectedDate, true);


        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Switching to multiple mode keeps the current selection and the collected list.
                if (b) {
                    calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
                } else {
                    // Leaving repeat mode resets the calendar, and the collected list, to today.
                    calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
                    calendarView.clearSelection();
                    calendarView.setSelectedDate(CalendarDay.today());
                    datesDetailsaux.clear();
                    datesDetailsaux.add(toDays);
                    ServiceBottomFragment.selectedDate = today;
                }
            }
        });

        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {

            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The string comes from UtilFunction.generateDate, while the first entry comes
                // from sdf; remove(cd) below only finds an entry when both produce the same text.
                String cd = UtilFunction.generateDate(date.getYear(), date.getMonth() + 1, date.getDay());
                // Updated on every change, including a deselection.
                ServiceBottomFragment.selectedDate = date.getDate();

                if (datesDetailsaux == null) {
                    datesDetailsaux = new ArrayList<>();
                }

                // In single mode the list is cleared first, so it holds at most one date. In
                // repeat mode selecting the 3rd and then the 5th adds both, and deselecting the
                // 5th removes it again.
                if (selected) {
                    if (!checkBox.isChecked()) {
                        datesDetailsaux.clear();
                    }
                    datesDetailsaux.add(cd);
                } else {
                    datesDetailsaux.remove(cd);
                }

            }
        });

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching fails with this exception.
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
        void onFragmentInteraction(boolean isRepeat);
    }
}
