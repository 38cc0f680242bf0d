/*
 * Runs a two-step ride-booking panel inside HomeActivity's bottom layout. In step 1 the panel
 * lists services fetched through ServicesPresenterImp, and socket ETA_UPDATED events keep their
 * ETAs current. In step 2 the user picks a date and time for a scheduled ride. Both steps swap
 * their layouts into the same root FrameLayout, and the step field decides which one
 * onViewCreated, back and onResume rebuild. Request-now and scheduled submits both build a Booking
 * in submitRequest and send it through BookingDetailsPresenterImp, whose reply lands in
 * bookingPresenterResponse. Much of the state is static and shared with BookingDetailsActivity and
 * HomeActivity, so newInstance must run before onCreate.
 */
package com.galvator.passenger.mvp.view.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.RequestRideStatus;
import com.galvator.passenger.Utils.util.UserUtil;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Booking;
import com.galvator.passenger.mvp.model.BookingOptions;
import com.galvator.passenger.mvp.model.DestanceService;
import com.galvator.passenger.mvp.model.GeoJson;
import com.galvator.passenger.mvp.model.Service;
import com.galvator.passenger.mvp.model.GalvatorPlace;
import com.galvator.passenger.mvp.presenter.BookingDetailsPresenterImp;
import com.galvator.passenger.mvp.presenter.ServicesPresenterImp;
import com.galvator.passenger.mvp.view.Activities.BookingDetailsActivity;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.mvp.view.Activities.ProfileActivity;
import com.galvator.passenger.mvp.view.Activities.SetWaypointActivity;
import com.galvator.passenger.mvp.view.Adapters.ServiceAdapter;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.RetorfitSingelton;
import com.galvator.passenger.network.socket.SocketSingelton;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import cn.pedant.SweetAlert.SweetAlertDialog;

import io.socket.emitter.Emitter;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is itself every listener it registers: clicks on continue, time and date, the
 * booking presenter reply, the date dialog result, the adapter's service selection and the
 * services presenter reply.
 */
public class ServiceBottomFragment extends Fragment implements View.OnClickListener, BookingDetailsPresenterImp.Listener, DateFragment.OnFragmentInteractionListener, ServiceAdapter.ServiceSelectedListener, ServicesPresenterImp.OnResponse {
    /**
     * HH:mm text of the chosen ride time, shared statically. The time picker or the default in
     * initDateTimeView sets it. getSelectedDate, getDateTime, submitRequest and the prediction
     * callback read it. It is null until the first date-time step.
     */
    public static String time;
    /**
     * Stop place read by the waypoint flow. onActivityResult sends it as the stop point, and
     * submitRequest adds it as a stop when it is non-null. Turning the stop switch off nulls it.
     */
    public static GalvatorPlace wayPointGalvatorPlace;
    /**
     * Starts as the moment the class loads; the date steps replace it. getSelectedDate uses only
     * its day and its seconds.
     */
    static Date selectedDate = Calendar.getInstance(TimeZone.getDefault(), Locale.US).getTime();
    /**
     * Set only by newInstance; every view, dialog and presenter here goes through it, so it holds
     * the last HomeActivity passed in.
     */
    private static HomeActivity activity;
    /**
     * Built lazily on the first showOnBehalfDialog call and reused afterwards, so its fields keep
     * what was typed between openings.
     */
    public BottomSheetDialog onBehalfSheetDialog;
    /**
     * Filled only when the dialog is submitted with the on-behalf switch on; otherwise it stays
     * null or keeps an earlier value, and submitRequest attaches it as it is.
     */
    public BookingOptions bookingOptions;
    private View root;
    /**
     * Last booking built by submitRequest; bookingPresenterResponse reads its dates and time, so
     * it must be set before the presenter replies.
     */
    private Booking book;
    private Button continueBtn;
    private Button requestNowBtn;
    private Button submit;
    private RadialTimePickerDialogFragment rtpRide;
    /**
     * The list the adapter shows, shared with it by reference. It is cleared before every server
     * fetch and refilled by onSuccess, and the adapter's selected index points into it.
     */
    private ArrayList<Service> services =
            new ArrayList<>();
    private LinearLayout rideTimeLL;
    private TextView rideTimeTV, rideDateTV;
    /**
     * Route distance in kilometres and duration in traffic in minutes, filled by getPredictionData
     * and handed to each new ServiceAdapter.
     */
    private float km, minute;
    private ServiceAdapter serviceAdapter;
    private RecyclerView discreteScrollView;
    private CheckBox order_now_check;
    private View setting;
    /**
     * Holder that wraps the whole step-2 view so the selected service can be bound alone; once
     * set, onSuccess rebinds it after every reload.
     */
    private ServiceAdapter.MyViewHolder myViewHolder;
    private int REQ_CODE = 123;
    private ServicesPresenterImp servicesPresenterImp;
    /**
     * Replaced by the wallet checkbox only when the options dialog is submitted.
     */
    private boolean useWallet = true;
    private EditText voucherTextView;
    /**
     * Request code for SetWaypointActivity, matched in onActivityResult.
     */
    private int wayPointrequest = 389;
    /**
     * 1 means the service list and 2 means the date-time step; onViewCreated, back, onResume and
     * bookingPresenterResponse branch on it.
     */
    private int step = 1;
    /**
     * Buffer for the latest socket ETA list; updateServices merges it into services and empties
     * it.
     */
    private ArrayList<Service> servicesFromSocket = new ArrayList<>();
    /**
     * Request codes the activity passes back through setContactListener to choose which number
     * field receives a picked contact.
     */
    public int req_code_contact_phone = 5815;
    public int req_code_contact_whatsapp = 5835;
    /**
     * Copied from the round-trip checkbox only when the options dialog is submitted, and sent with
     * the booking.
     */
    private boolean isRoundTrip = false;
    /**
     * Tracks the checkbox live; it restores the checkbox when the dialog shows and tells onSuccess
     * to double reloaded prices.
     */
    public Boolean isRoundTripChecked=false;

    /**
     * The arguments bundle is empty; the real input is the activity, stored in the static field
     * before the fragment is attached.
     */
    public static ServiceBottomFragment newInstance(HomeActivity homeActivity) {
        ServiceBottomFragment fragment = new ServiceBottomFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        activity = homeActivity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces Arabic resources before any layout here is inflated.
        PassengerApplication.updateResources(getContext(), "ar");
        // The presenter reports back to onSuccess and onFailure on this fragment.
        servicesPresenterImp = new ServicesPresenterImp(activity, this);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.services_time_date_root_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        Log.e("onDestroyView", "111");
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
        // When the view is recreated, only the layout of the current step is rebuilt inside the
        // same root frame.
        if (step == 1) {
            initServicesView(view);
        } else if (step == 2) {
            initDateTimeView(view);
        }
    }

    /**
     * The showcase is keyed by the setting view's id, so it appears once per key. It needs setting
     * to be non-null, which initServicesView ensures, and onSuccess calls it 3 seconds after a
     * load.
     */
    private void showTutorial() {
        FancyShowCaseView fancyShowCaseView = new FancyShowCaseView.Builder(activity).focusOn(setting)
                .enableAutoTextPosition().fitSystemWindows(true)
                .showOnce(setting.getId() + "")
                .title("يمكنك تحديد خيارات للرحلة:\nتحديد حجز لشخص اخر\nاو تحديد رحلة ذهاب و اياب او نقطة توقف")
                .build();
        fancyShowCaseView.show();
    }

    /**
     * Saves the bottom layout's first child on the activity before removing this fragment;
     * commitNow removes it at once. The ETA label is hidden even when the fragment was not added.
     */
    public void dismiss() {

        if (isAdded()) {
            activity.bottomServicesSavedView = activity.bottom_layout.getChildAt(0);
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitNow();
        }
        activity.etaTextView.setVisibility(View.GONE);
    }

      /*
    -----------------------Time/ Date view Operation---------------------
    */

    private void setBackButton(View view) {
        (view.findViewById(R.id.back)).setOnClickListener((v) -> {
            back();
        });
    }

    /**
     * Builds step 2: it binds the selected service into the new layout with ETAs hidden, shows
     * today's date, sets up the time picker and fills in a default time when none is shown. It
     * relies on serviceAdapter and services already holding data; a failed binding is logged and
     * the rest still runs.
     */
    private void initDateTimeView(View view) {
        FrameLayout frameLayout = (FrameLayout) view;
        setView(frameLayout, R.layout.ride_date_time_layout);
        setBackButton(view);
        // The whole step view serves as the holder, so bindView fills the same view ids that a
        // list row has.
        myViewHolder = new ServiceAdapter.MyViewHolder(view);
        try {
            serviceAdapter.showEta = false;
            serviceAdapter.singleServiceBinding = true;
            serviceAdapter.bindView(myViewHolder, services.get(serviceAdapter.getSelectedItem()), serviceAdapter.getSelectedItem());
        } catch (Exception e) {
            e.printStackTrace();
        }
        rideTimeLL = view.findViewById(R.id.ride_time_layout);
        rideTimeTV = view.findViewById(R.id.ride_time);
        rideDateTV = view.findViewById(R.id.ride_date);
        // get today date with  Calendar().getTime()
        Date date = Calendar.getInstance().getTime();
        // Date keeps the year as an offset from 1900 and the month from zero, hence the +1900 and
        // +1.
        rideDateTV.setText(UtilFunction.generateDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate()));
        submit = view.findViewById(R.id.submit);

        submit.setOnClickListener((v) -> {
            // Unverified users who pick a pooling service see the verify dialog first; its later
            // button still submits.
            if (!UserUtil.getUserInstance().isVerified() && services.get(serviceAdapter.getSelectedItem()).getPooling()) {
                showVerifyDocs(false);
            } else {
                submit();
            }

        });
        // DateFragment fills datesDetails. Several dates show the repeating-ride label, and one
        // date shows that date.
        if (BookingDetailsActivity.datesDetails != null) {
            if (BookingDetailsActivity.datesDetails.size() > 1)
                rideDateTV.setText(R.string.repeting_ride);
            else
                rideDateTV.setText(BookingDetailsActivity.datesDetails.get(0));
        } else {
            selectedDate = date; // the date line shows today, and so the time is checked on today
        }

        if (time != null)
            rideTimeTV.setText(time);
        rideTimeTV.setOnClickListener(this);
        rideDateTV.setOnClickListener(this);
        // Falls back to the adapter's selection so the ETA reads below have a service.
        if (BookingDetailsActivity.serviceDetails == null) {
            BookingDetailsActivity.serviceDetails = services.get(serviceAdapter.getSelectedItem());
        }

        // The picker opens at now plus the service ETA in minutes.
        Date currentTime = Calendar.getInstance().getTime();
        if (BookingDetailsActivity.serviceDetails.getEta() != null)
            currentTime.setTime(currentTime.getTime() + BookingDetailsActivity.serviceDetails.getEta().intValue() * 60 * 1000);

        // On a pick, the hour and minute go onto the current day and the formatted HH:mm becomes
        // time. If checkDate accepts the result, the list is cleared and refetched for the full
        // date-time; otherwise checkDate's toast explains the minimum.
        rtpRide = new RadialTimePickerDialogFragment().setOnTimeSetListener((dialog, hourOfDay, minute) -> {
            Date currentDate = new Date();
            currentDate.setHours(hourOfDay);
            currentDate.setMinutes(minute);
            serviceAdapter.setDate(currentDate);
            serviceAdapter.notifyDataSetChanged();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            time = simpleDateFormat.format(currentDate);
            rideTimeTV.setText(time);
            if (checkDate()) {
                services.clear();
                serviceAdapter.notifyDataSetChanged();
                servicesPresenterImp.sendToServer(getDateTime());
            }
        }).setStartTime(currentTime.getHours(), currentTime.getMinutes())
                .setForced12hFormat()
                .setDoneText(getActivity().getString(R.string.yes))
                .setCancelText(getActivity().getString(R.string.no))
                .setThemeCustom(R.style.MyCustomBetterPickersDialogs);

        activity.etaTextView.setVisibility(View.GONE);
        // Default when no time is shown: now plus the ETA plus 1 minute, with a missing or -1 ETA
        // counted as 40. For example, ETA 12 at 14:00 gives 14:13, one minute past the 14:12 that
        // checkDate would reject.
        if (rideTimeTV.getText().toString().isEmpty()) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, ((BookingDetailsActivity.serviceDetails.getEta() != null && BookingDetailsActivity.serviceDetails.getEta().doubleValue() != -1.0) ? BookingDetailsActivity.serviceDetails.getEta().intValue() : 40) + 1);
            serviceAdapter.setDate(calendar.getTime());
            serviceAdapter.notifyDataSetChanged();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            time = simpleDateFormat.format(calendar.getTime());
            rideTimeTV.setText(time);

        }
    }


    /**
     * Minute is set before hour. If time is null or malformed, the exception is logged and the
     * fields not yet replaced keep selectedDate's values; for example, "09:30" on the selected day
     * gives 09:30 that day.
     */
    public static Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(selectedDate);
            calendar.set(Calendar.MINUTE, Integer.parseInt(time.split(":")[1]));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar.getTime();
    }

    /**
     * From step 2, rebuilds step 1, which resets step and refetches. From step 1, it hands over to
     * the activity's back handling.
     */
    public void back() {
        if (step == 2) {
            initServicesView(root);
        } else if (step == 1) {
            activity.onBackPressed();
        }
    }

    public int getStep() {
        return step;
    }

    /**
     * validate only checks that both texts are non-empty; the time-window check comes later in
     * submitRequest.
     */
    private void submit() {
        if (validate()) {
            approve();
        } else {
            UtilFunction.showToast(activity, R.string.date_and_time_error);
        }

    }

    /*
    -----------------------Fragment Views Operation---------------------
    */
    private void initServicesView(View view) {
        // Resetting step here makes back(), onResume and onViewCreated treat the view as the list
        // again.
        step = 1;
        FrameLayout frameLayout = (FrameLayout) view;
        setView(frameLayout, R.layout.fragment_service_bottom);
        setBackButton(view);
        // Listening is restarted each time the list is shown, since only the list shows ETAs.
        startListeningEtaUpdates();

        discreteScrollView = view.findViewById(R.id.service_picker);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        discreteScrollView.setLayoutManager(layoutManager);
        // The adapter is created only once here; getPredictionData later replaces it with one that
        // carries km and minute.
        if (serviceAdapter == null) {
            serviceAdapter = new ServiceAdapter(getActivity(), services, km, minute, this);
            discreteScrollView.setAdapter(serviceAdapter);
        }
        // List mode shows ETAs and binds every row.
        serviceAdapter.showEta = true;
        serviceAdapter.singleServiceBinding = false;
        serviceAdapter.notifyDataSetChanged();
        requestNowBtn = view.findViewById(R.id.ride_now);
        TextView voucherText = view.findViewById(R.id.voucher_text);
        continueBtn = view.findViewById(R.id.continues);
        order_now_check = view.findViewById(R.id.order_now_check);
        voucherTextView = view.findViewById(R.id.voucher_edit_text);
        requestNowBtn.setOnClickListener((v) -> {

            // A service the socket marks as request-now disabled is refused with a toast.
            if (BookingDetailsActivity.serviceDetails.getIsRequestNowDisabled()) {
                UtilFunction.showToast(activity, "الخدمة المحددة مشغولة الان.. يرجى الثبيت لاحقاً.");
                return;
            }
            // When the user may see ETAs and HomeActivity.etaTime is a real value (neither -1 nor
            // 0), a confirm dialog shows it first. Both buttons dismiss this fragment, and only
            // the positive one goes on to submit.
            if (UserUtil.getUserInstance().getCanSeeEta() && HomeActivity.etaTime != -1 && HomeActivity.etaTime !=0) {
                new AlertDialog.Builder(activity)
                        .setTitle("تنبيه!!")
                        .setMessage("سوف يتم تثبيت الطلب حسب الوقت المقترح : " + HomeActivity.etaTime + "دقائق")
                        .setPositiveButton("حسنا", (d, i) -> {

                            dismiss();
                            if (!UserUtil.getUserInstance().isVerified() && services.get(serviceAdapter.getSelectedItem()).getPooling()) {
                                showVerifyDocs(true);
                            } else {
                                submitRequest(true);
                            }

                        }).setNegativeButton("رجوع", (d, i) -> {
                    dismiss();
                })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                if (!UserUtil.getUserInstance().isVerified() && services.get(serviceAdapter.getSelectedItem()).getPooling()) {
                    showVerifyDocs(true);
                } else {
                    submitRequest(true);
                }

            }
        });

        continueBtn.setOnClickListener(this);
        // Fetches distance and duration for the route; its callback installs a new adapter.
        getPredictionData(Calendar.getInstance().getTime().getTime());
        services.clear();
        serviceAdapter.notifyDataSetChanged();
        // Fetches for the first chosen date when dates exist, or with a null date for an immediate
        // ride.
        servicesPresenterImp.sendToServer(BookingDetailsActivity.datesDetails != null ? BookingDetailsActivity.datesDetails.get(0) : null);
        setting = view.findViewById(R.id.setting);
        setting.setOnClickListener((v) -> {
            showOnBehalfDialog();
        });
        // The ETA label is shown only if onServiceSelected already gave it text.
        if (!activity.etaTextView.getText().toString().isEmpty()) {
            activity.etaTextView.setVisibility(View.VISIBLE);
        } else {
            activity.etaTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call schedules a 10-second connection-logging timer and registers an ETA_UPDATED
     * handler on the shared socket, in place of the ones of the call before.
     */
    public void startListeningEtaUpdates() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.d("connected : ", SocketSingelton.getInstance().connected() ? " True " : " False");
            }
        }, 0, 10000);
        // Connects before the handler is registered, so events that arrive after connecting reach
        // it.
        SocketSingelton.connect();

        UtilFunction.p("connect status :" + SocketSingelton.getInstance().connected());
        if (etaListener != null) SocketSingelton.getInstance().off("ETA_UPDATED", etaListener);
        etaListener = (args) -> {
            updateEta(args);
        };
        SocketSingelton.getInstance().on("ETA_UPDATED", etaListener);
    }

    /**
     * Kept as fields so onDestroy and the next start can cancel the timer and unregister the
     * handler.
     */
    private Timer timer;
    private Emitter.Listener etaListener;

    /**
     * Cancels the logging timer, unregisters the ETA handler and clears the captain marker;
     * disconnecting the socket is left to stopListeningEtaUpdates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        if (etaListener != null) SocketSingelton.getInstance().off("ETA_UPDATED", etaListener);
        activity.setCaptainLocation(null);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only step 1 shows ETAs, so listening resumes only there.
        if (step == 1)
            startListeningEtaUpdates();
    }

    public void stopListeningEtaUpdates() {
        SocketSingelton.disconnect();
    }

    /**
     * Expects args[0] to be a JSONArray of services and parses it with Gson on the socket's
     * thread. Any other payload or a parse error is logged and dropped.
     */
    private void updateEta(Object[] args) {
        try {
            Type listType = new TypeToken<ArrayList<Service>>() {
            }.getType();
            List<Service> fromSocket = new Gson().fromJson(((JSONArray) args[0]).toString(), listType);
            // The lists are the UI thread's: the update is applied there.
            activity.runOnUiThread(() -> {
                try {
                    servicesFromSocket.clear();
                    servicesFromSocket.addAll(fromSocket);
                    updateServices();
                    if (serviceAdapter != null)
                        serviceAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches socket entries to listed services with indexOf, so through Service.equals, and
     * copies the ETA, captain location and request-now flag onto the listed item. Unmatched
     * entries are skipped. When the list is still empty it returns early and keeps the buffer,
     * which lets onSuccess apply ETAs that arrived before the list loaded.
     */
    private void updateServices() {
        if (services == null || services.isEmpty() || servicesFromSocket == null) return;
        for (Service sfs : servicesFromSocket) {
            int index = services.indexOf(sfs);
            if (index == -1) continue;
            Service s = services.get(index);

            s.setEta(sfs.getEta());

            s.setEtaCaptainLocation(sfs.getEtaCaptainLocation());
            s.setRequestNowDisabled(sfs.getIsRequestNowDisabled());
        }

        servicesFromSocket.clear();
    }


    /**
     * The sheet and all its listeners are built once; later calls only show it again, with the
     * same views.
     */
    private void showOnBehalfDialog() {
        if (onBehalfSheetDialog == null) {
            View view = activity.getLayoutInflater().inflate(R.layout.booking_options_layout, null);
            onBehalfSheetDialog = new BottomSheetDialog(activity, R.style.bottom_sheet_dialog);
            onBehalfSheetDialog.setContentView(view);
            onBehalfSheetDialog.setCancelable(false);
            CheckBox round_trip = view.findViewById(R.id.round_trip);
            // On show, the sheet opens fully expanded, the window resizes for the keyboard and the
            // round-trip box is synced with isRoundTripChecked.
            onBehalfSheetDialog.setOnShowListener(dialog1 -> {
                BottomSheetDialog d = (BottomSheetDialog) dialog1;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                round_trip.setChecked(isRoundTripChecked);
            });

            EditText firstNameEdit = view.findViewById(R.id.enter_first_name_edit_text);
            EditText secondNameEdit = view.findViewById(R.id.enter_second_name_edit_text);
            EditText whatsappNumberEditText = view.findViewById(R.id.enter_whatsapp_number_edit_text);
            EditText phoneNumberEditText = view.findViewById(R.id.enter_phone_number_edit_text);

            SwitchMaterial stopSwitch = view.findViewById(R.id.stop_point_switch);
            TextView wayPoint = view.findViewById(R.id.waypoint_place);

            Button costCancelBtn = view.findViewById(R.id.cancel);

            costCancelBtn.setOnClickListener((v) -> {
                onBehalfSheetDialog.dismiss();
            });

            // A stop point and a round trip exclude each other. Switching on enables the place
            // picker and unchecks round trip. Switching off clears the place, the markers and the
            // presenter's stop point, then refetches prices without the stop.
            stopSwitch.setOnCheckedChangeListener((compoundButton, flag) -> {
                View.OnClickListener wayPointListener = (v) -> {
                    // SetWaypointActivity reports the picked place through this static listener.
                    SetWaypointActivity.setOnWayPointSelectedListener(galvatorPlace -> {
                        wayPoint.setText(galvatorPlace.getDescription());
                        // The marker is placed from the static wayPointGalvatorPlace, not from the
                        // place passed to this callback.
                        activity.setStopPointMarker(new LatLng(wayPointGalvatorPlace.getLatitude(), wayPointGalvatorPlace.getLongitude()));
                    });
                    Intent startIntent = new Intent(activity, SetWaypointActivity.class);
                    startActivityForResult(startIntent, wayPointrequest);

                };
                wayPoint.setAlpha(flag ? 1f : 0.3f);
                wayPoint.setOnClickListener(flag ? wayPointListener : null);
                if (!flag) {
                    wayPoint.setText("");
                    wayPointGalvatorPlace = null;
                    HomeActivity.stopPointMarkerOptions = null;
                }
                if (flag) {
                    round_trip.setChecked(false);
                } else {
                    activity.stopPointMarker = null;
                    activity.finishFromGetLocations(false);
                    servicesPresenterImp.stopPoint = null;
                    services.clear();
                    serviceAdapter.notifyDataSetChanged();
                    servicesPresenterImp.sendToServer(BookingDetailsActivity.datesDetails != null ? BookingDetailsActivity.datesDetails.get(0) : null);
                }
            });
            // Prices change in place: doubled when checked and halved when unchecked, for both
            // price and pooling price. For example, 1500 becomes 3000 and then 1500 again.
            round_trip.setOnCheckedChangeListener((compoundButton, flag) -> {
                for (Service s : services) {
                    int price = s.getPrice();
                    s.setPrice(flag ? price * 2 : price / 2);
                    if (s.getPoolingPrice() != null) {
                        int poolingPrice = s.getPoolingPrice();
                        s.setPoolingPrice(flag ? poolingPrice * 2 : poolingPrice / 2);
                    }
                }
                isRoundTripChecked=flag;
                serviceAdapter.notifyDataSetChanged();

                // Unchecking the stop switch also runs its off branch, which refetches the list.
                if (flag)
                    stopSwitch.setChecked(false);
            });
            CheckBox useMyWalletCheckBox = view.findViewById(R.id.use_wallet);
            SwitchMaterial onBehalfSwitch = view.findViewById(R.id.on_behalf);

            View onBehalfView = view.findViewById(R.id.on_behalf_view);
            // Only changes opacity; the switch's state is read when the dialog is closed or
            // submitted.
            onBehalfSwitch.setOnCheckedChangeListener((compoundButton, flag) -> {
                onBehalfView.setAlpha(flag ? 1f : 0.3f);
            });

            CountryCodePicker ccp = view.findViewById(R.id.ccp);
            // The picker is started from the activity, so its result returns through the activity
            // and setContactListener with the phone request code.
            view.findViewById(R.id.contacts).setOnClickListener((v) -> {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                activity.startActivityForResult(contactPickerIntent, req_code_contact_phone);
            });

            Button costSubmitBtn = view.findViewById(R.id.submit);
            // Applies the same checks as submit but stores nothing: no options, round trip or
            // wallet choice.
            view.findViewById(R.id.close).setOnClickListener((arg) -> {
                if (onBehalfSwitch.isChecked()) {
                    if (firstNameEdit.getText().toString().length() == 0) {
                        firstNameEdit.setError(getResources().getString(R.string.error_first_name));
                        return;
                    }
                    if (secondNameEdit.getText().toString().length() == 0) {
                        secondNameEdit.setError(getResources().getString(R.string.error_last_name));
                        return;
                    }
                    // Numbers shorter than 9 characters are rejected.
                    if (phoneNumberEditText.getText().toString().length() < 9) {
                        phoneNumberEditText.setError(getResources().getString(R.string.error_phone_number));
                        return;
                    }

                    if (whatsappNumberEditText.getText().toString().length() < 9) {
                        whatsappNumberEditText.setError(ccp.getSelectedCountryCode() + getResources().getString(R.string.error_whatsapp_number));
                        return;
                    }
                }

                if (stopSwitch.isChecked() && wayPoint.getText().toString().isEmpty()) {
                    wayPoint.setError(getString(R.string.waypoint_error));
                    wayPoint.requestFocus();
                    return;
                }
                onBehalfSheetDialog.dismiss();
            });
            // The activity delivers picked contacts here. A phone pick fills both the phone and
            // the WhatsApp fields, and a WhatsApp pick fills only WhatsApp.
            activity.setContactListener = new SetContactListener() {
                @Override
                public void setContact(String contact, int requestCode) {
                    if (requestCode == req_code_contact_phone) {
                        phoneNumberEditText.setText(contact);
                        whatsappNumberEditText.setText(contact);
                    } else if (requestCode == req_code_contact_whatsapp) {
                        whatsappNumberEditText.setText(contact);
                    }
                }
            };
            // Stores on-behalf details only when the switch is on. An empty stop place blocks the
            // submit with both a field error and a toast.
            costSubmitBtn.setOnClickListener(v -> {
                if (onBehalfSwitch.isChecked()) {
                    if (firstNameEdit.getText().toString().length() == 0) {
                        firstNameEdit.setError(getResources().getString(R.string.error_first_name));
                        return;
                    }
                    if (secondNameEdit.getText().toString().length() == 0) {
                        secondNameEdit.setError(getResources().getString(R.string.error_last_name));
                        return;
                    }
                    if (phoneNumberEditText.getText().toString().length() < 9) {
                        phoneNumberEditText.setError(getResources().getString(R.string.error_phone_number));
                        return;
                    }

                    if (whatsappNumberEditText.getText().toString().length() < 9) {
                        whatsappNumberEditText.setError(ccp.getSelectedCountryCode() + getResources().getString(R.string.error_whatsapp_number));
                        return;
                    }


                    bookingOptions = new BookingOptions();
                    bookingOptions.setFirstName(firstNameEdit.getText().toString());
                    bookingOptions.setLastName(secondNameEdit.getText().toString());
                    bookingOptions.setWhatsapp_number(whatsappNumberEditText.getText().toString());
                    bookingOptions.setPhone_number(phoneNumberEditText.getText().toString());
                }
                if (stopSwitch.isChecked() && wayPoint.getText().toString().isEmpty()) {
                    wayPoint.setError(getString(R.string.waypoint_error));
                    UtilFunction.showToast(activity, R.string.waypoint_error);
                    return;
                }
                onBehalfSheetDialog.dismiss();
                isRoundTrip = round_trip.isChecked();

                useWallet = useMyWalletCheckBox.isChecked();
                onBehalfSheetDialog.dismiss();
            });
        }
        onBehalfSheetDialog.show();
    }


    /**
     * Inflated without a parent and swapped in as the only child of the root frame, so the two
     * steps replace each other.
     */
    private void setView(FrameLayout frameLayout, int layout) {
        View view = activity.getLayoutInflater().inflate(layout, null);
        frameLayout.removeAllViews();
        frameLayout.addView(view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.continues:
                try {
                    goToDateTimeStep();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.ride_time:

                // A null picker means step 2 was never built, so it is built on root first.
                if (rtpRide == null) {
                    initDateTimeView(root);
                }
                // Keeps a second tap from showing the picker twice.
                if (rtpRide.isAdded())
                    return;
                Date currentTime = Calendar.getInstance().getTime();
                long rideTime = currentTime.getTime();
                // The picker opens one minute after now plus the ETA; for example, 14:20 with ETA
                // 10 opens at 14:31.
                currentTime.setTime(BookingDetailsActivity.serviceDetails.getEta() != null ? currentTime.getTime() + BookingDetailsActivity.serviceDetails.getEta().intValue() * 60 * 1000 : rideTime);
                rtpRide.setStartTime(currentTime.getHours(), currentTime.getMinutes() + 1);
                rtpRide.showNow(activity.getSupportFragmentManager(), "ride_time");

                break;
            case R.id.ride_date:
                // DateFragment reports its choice back through onFragmentInteraction.
                DateFragment dialog = new DateFragment();
                try {
                    if (!dialog.isAdded())
                        dialog.showNow(activity.getSupportFragmentManager(), "dateFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * The yes button opens ProfileActivity. The later button continues on the path it interrupted:
     * a request-now submit or a scheduled submit.
     */
    private void showVerifyDocs(boolean requestNow) {
        UtilFunction.showDialog("تفعيل الحساب", "هذا الحساب غير مفعل. \nالرجاء تفعيل الحساب من الصفحة الشخصية عن طريق رفع صور لوثيقة شخصية (شهادة سواقة,بطاقة جامعة,بطاقة نقابة....).",
                activity.getResources().getString(R.string.yes), (dialog1) -> {
                    Intent intent = new Intent(activity, ProfileActivity.class);
                    startActivityForResult(intent, REQ_CODE);
                    dialog1.dismiss();
                }, (dialog1 -> {
                    if (requestNow) {
                        submitRequest(true);
                    } else {
                        submit();
                    }
                    dialog1.dismiss();

                }), activity.getResources().getString(R.string.later)
                , false, SweetAlertDialog.WARNING_TYPE, activity);
    }

    private void goToDateTimeStep() {
        this.step = 2;
        initDateTimeView(root);
    }

    /**
     * A single date is saved as datesDetails; with the repeating label, the dates DateFragment
     * already stored stay. The shown time and the selected service go to BookingDetailsActivity
     * before the booking is sent.
     */
    private void approve() {
        ArrayList<String> dates = new ArrayList<>();
        if (!rideDateTV.getText().toString().equals(getString(R.string.repeting_ride))) {
            dates.add(rideDateTV.getText().toString());
            BookingDetailsActivity.datesDetails = dates;
        }
        BookingDetailsActivity.bookingTime = rideTimeTV.getText().toString();
        BookingDetailsActivity.serviceDetails = services.get(serviceAdapter.getSelectedItem());
        submitRequest(false);

    }

    /**
     * False when either the date or the time text is empty.
     */
    private boolean validate() {
        Log.e("validate: ", "" + rideDateTV.getText().toString());
        return (!(rideDateTV.getText().equals("") || rideTimeTV.getText().equals("")));
    }

    @Override
    public void onSuccess(List<Service> serviceList) {
        services.clear();
        services.addAll(serviceList);
        services.get(0).isSelected = true;
        updateServices();
        // The list was just reloaded at one-way prices, so while round trip is on every service is
        // doubled here, as the checkbox does.
        if (isRoundTripChecked) {
            for (Service s : services) {
                s.setPrice(isRoundTripChecked ? s.getPrice() * 2 : s.getPrice() / 2);
                if (s.getPoolingPrice() != null) {
                    s.setPoolingPrice(isRoundTripChecked ? s.getPoolingPrice() * 2 : s.getPoolingPrice() / 2);
                }
            }
        }
        if (myViewHolder != null) {
            try {
                if (serviceAdapter.singleServiceBinding) {
                    // In step 2 the holder is rebound from the new list at the same selected
                    // index.
                    serviceAdapter.bindView(myViewHolder, serviceList.get(serviceAdapter.getSelectedItem()), serviceAdapter.getSelectedItem());
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        serviceAdapter.notifyDataSetChanged();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            showTutorial();
        }, 3000);
    }

    @Override
    public void onFailure() {
        back();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == wayPointrequest && resultCode == Activity.RESULT_OK) {
            // The stop is sent as "lat,lng". SetWaypointActivity must have set
            // wayPointGalvatorPlace before returning RESULT_OK.
            servicesPresenterImp.stopPoint = wayPointGalvatorPlace.getLatitude() + "," + wayPointGalvatorPlace.getLongitude();
            services.clear();
            serviceAdapter.notifyDataSetChanged();
            servicesPresenterImp.sendToServer(BookingDetailsActivity.datesDetails != null ? BookingDetailsActivity.datesDetails.get(0) : null);
        }

    }

    /**
     * Date's setters take the year as an offset from 1900 and a zero-based month; seconds and
     * milliseconds stay those of now. The result is epoch milliseconds.
     */
    public long getMiles(int year, int month, int day, int hour, int minute) {
        Date date = new Date();
        date.setYear(year);
        date.setMinutes(minute);
        date.setMonth(month);
        date.setDate(day);
        date.setHours(hour);
        return date.getTime();
    }

    /**
     * Asks the distance API for the metric distance and the traffic duration between
     * HomeActivity.srcPlace and desPlace, and builds a new adapter from them. If the response
     * lacks the expected rows, the exception branch leaves through the activity's back handling
     * and shows the server-error toast.
     */
    private void getPredictionData(Long timeStamp) {
        UtilFunction.showProgressBar(activity);

        RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class)
                .getCostPredication(UserUtil.getUserInstance().getAccessToken(), "metric", "en",
                        HomeActivity.srcPlace.getLatitude() + "," + HomeActivity.srcPlace.getLongitude(),
                        HomeActivity.desPlace.getLatitude() + "," + HomeActivity.desPlace.getLongitude()).enqueue(new Callback<DestanceService>() {
            @Override
            public void onResponse(Call<DestanceService> call, Response<DestanceService> response) {
                try {
                    if (response.isSuccessful()) {
                        UtilFunction.hideProgressBar();
                        DestanceService distance = response.body();

                        // Metres to kilometres and seconds to minutes; for example, 12500 and 900
                        // give 12.5 km and 15 minutes.
                        km = distance.getRows().get(0).getElements().get(0).getDistance().getValue().intValue() / 1000.0F;
                        minute = distance.getRows().get(0).getElements().get(0).getDuration_in_traffic().getValue().intValue() / 60.0F;
                        // The new adapter shares the same services list, so later clears and
                        // refills reach it.
                        serviceAdapter = new ServiceAdapter(getActivity(), services, km, minute, ServiceBottomFragment.this);
                        if (time != null) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                            try {
                                // Parsing bare HH:mm yields that hour and minute on the epoch day;
                                // only the time of day matters to the adapter.
                                Date currentTime = simpleDateFormat.parse(time);
                                serviceAdapter.setDate(currentTime);
                                serviceAdapter.notifyDataSetChanged();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        discreteScrollView.setAdapter(serviceAdapter);

                    } else {
                        UtilFunction.hideProgressBar();
                        UtilFunction.showToast(activity, activity.getString(R.string.error500_message));
                    }

                } catch (Exception e) {
                    UtilFunction.hideProgressBar();
                    e.printStackTrace();
                    activity.onBackPressed();
                    UtilFunction.showToast(activity, activity.getString(R.string.error500_message));
                }

            }

            @Override
            public void onFailure(Call<DestanceService> call, Throwable t) {
                UtilFunction.hideProgressBar();
                UtilFunction.showToast(activity, activity.getString(R.string.error500_message));
            }
        });
    }

    @Override
    public void onFragmentInteraction(boolean repeatingRide) {
        if (repeatingRide) {
            Log.e("onFragmentInteraction ", "" + BookingDetailsActivity.datesDetails.get(0));
            rideDateTV.setText(R.string.repeting_ride);
        } else {
            rideDateTV.setText(BookingDetailsActivity.datesDetails.get(0));
        }
        if (!checkDate())
            return;
        services.clear();

        serviceAdapter.notifyDataSetChanged();
        if (time != null) {
            servicesPresenterImp.sendToServer(BookingDetailsActivity.datesDetails.get(0) + " " + time);
        }
    }

    /**
     * Produces "<date text> HH:mm:00", for example "<date> 14:05" becomes "<date> 14:05:00". A
     * repeating ride, whose date line shows a label, takes its first date.
     */
    private String getDateTime() {
        try {
            // The date text is used directly unless it shows the repeating label.
            String date = rideDateTV.getText().toString();
            return (date.equals(getString(R.string.repeting_ride)) ? BookingDetailsActivity.datesDetails.get(0) : date) + " " + time + ":00";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void bookingPresenterResponse(Booking book) {
        UserUtil.rideStatus = RequestRideStatus.GET_START_LOCATION;
        BookingDetailsActivity.book = book;
        BookingDetailsActivity.bookId = book.getId();
        this.book.setFulldate(book.getFulldate());
        Date now = Calendar.getInstance().getTime();
        String message = "سيتم المعالجة" + "\n" + "قبل 40 دقيقة من موعد الرحلة";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        long min = 40;

        try {
            Date bookDate = this.book.getDates() != null ? sdf.parse(this.book.getDates().get(0) + " " + this.book.time) : sdf.parse(this.book.getFulldate());
            long difinMilis = bookDate.getTime() - now.getTime();
            // For example, a ride 90 minutes ahead gives 90, and 40 <= 90 is passed on as true.
            // When parsing fails, min stays 40 and the default message is kept.
            min = difinMilis / (60 * 1000);
            if (isLessThan40Minutes(this.book)) {
                message = "سيتم تثبيت الحجز بعد بضعة دقائق";

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        activity.backTofirstStep();
        if (step == 2) {
            long finalMin = min;

            UtilFunction.showDialog("تم ارسال الطلب", message, "OK", dialog1 -> {
                dialog1.dismiss();
                BookingDetailsActivity.lineOptions = activity.lineOptions;
                BookingDetailsActivity.setServiceAdapter(serviceAdapter, services.get(serviceAdapter.getSelectedItem()), 40 <= finalMin);
                activity.startActivity(new Intent(activity, BookingDetailsActivity.class));
            }, null, null, SweetAlertDialog.SUCCESS_TYPE, activity);

        }


    }


    /**
     * Integer division truncates, so 39.9 minutes ahead counts as 39 and returns true, while 40
     * returns false. A past time gives a negative value and returns true. An unparseable date
     * returns false.
     */
    public static boolean isLessThan40Minutes(Booking b) {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        try {
            Date bookDate = b.getDates() != null ? sdf.parse(b.getDates().get(0) + " " + b.time) : sdf.parse(b.getFulldate());
            long difinMilis = bookDate.getTime() - now.getTime();
            if ((difinMilis / (60 * 1000)) < 40)
                return true;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setStep(int step) {
        this.step = step;
    }

    /**
     * The activity clears its bottom layout first; the replace is committed asynchronously.
     */
    public void show(FragmentManager childFragmentManager) {
        activity.dismissBottom_layout();
        childFragmentManager.beginTransaction().replace(R.id.bottom_layout, this).commit();
    }

    /**
     * A time before now plus the ETA is refused. For example, ETA 15 at 10:00 rejects 10:10. A
     * missing or -1 ETA counts as 40 minutes, and the toast shows only once a time has been
     * entered.
     */
    private boolean checkDate() {
        Date selectedDateTime = ServiceBottomFragment.getSelectedDate();

        Calendar calendarAfterEta = Calendar.getInstance();
        int eta = (BookingDetailsActivity.serviceDetails.getEta() != null && BookingDetailsActivity.serviceDetails.getEta().doubleValue() != -1.0) ? BookingDetailsActivity.serviceDetails.getEta().intValue() : 40;
        calendarAfterEta.add(Calendar.MINUTE, eta);
        if (selectedDateTime.before(calendarAfterEta.getTime())) {
            if (!rideTimeTV.getText().toString().isEmpty()) {
                UtilFunction.showToast(activity, activity.getString(R.string.time_select_error, eta));
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Request-now skips checkDate and books for now plus HomeActivity.etaTime minutes; the 60L
     * keeps that sum in long. A scheduled booking uses the stored dates and the static time.
     */
    private void submitRequest(boolean requestNow) {
        if (!requestNow && !checkDate()) {
            return;
        }
        book = new Booking();
        book.setRoundTrip(isRoundTrip);
        book.setUseWallet(useWallet);
        book.setBookingOptions(bookingOptions);

        if (requestNow) {
            Date date = Calendar.getInstance().getTime();
            Log.e("requestNow", "" + HomeActivity.etaTime);
            // For example, etaTime 7 at 13:58 gives 14:05. The local time below shadows the static
            // field, which stays unchanged.
            date.setTime(date.getTime() + (HomeActivity.etaTime * 60L * 1000L));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            String dates = dateFormat.format(date);
            String time = timeFormat.format(date);
            List<String> datesDetails = new ArrayList<>();
            datesDetails.add(dates);
            book.setDates(datesDetails);
            book.setTime(time);
        } else {
            book.setDates(BookingDetailsActivity.datesDetails);
            book.setTime(time);

        }
        // A chosen stop point goes into the booking's stops list.
        if (ServiceBottomFragment.wayPointGalvatorPlace != null) {
            book.getStops().add(new GeoJson(new LatLng(wayPointGalvatorPlace.getLatitude(), wayPointGalvatorPlace.getLongitude())));
        }
        Service selectedService = services.get(serviceAdapter.getSelectedItem());

        book.setPickUpLocation(new GeoJson(HomeActivity.startLatLng));
        book.setPullDownLocation(new GeoJson(HomeActivity.endLatLng));
        book.setSeats(1);
        book.setService(selectedService);
        book.setVoucherId(voucherTextView.getText().toString());
        book.setSerivce_id(selectedService.getId());
        // Pickup details come from the activity's voice recorder text field, and the recording
        // path is attached below.
        String pickUpLocationDetails = activity.voiceRecorder.getEditText().getText().toString();
        book.setPickUpLocationDetails(pickUpLocationDetails);
        book.setPullDownLocationDetails(activity.getDestinationDetails());
        // The ETA flag marks request-now bookings.
        book.setEta(requestNow);
        book.setPickUpVoiceRecordingFilePath(activity.voicePathPickupDetails);
        // The reply arrives in bookingPresenterResponse.
        new BookingDetailsPresenterImp(activity, this).sendToServer(book);

    }


    /**
     * Single-method callback that carries a chosen place.
     */
    public interface OnWayPointSelectedListener {
        void setSelectedWayPoint(GalvatorPlace galvatorPlace);
    }

    @Override
    public void onServiceSelected(Service service, int position) {
        BookingDetailsActivity.serviceDetails = service;
        requestNowBtn.setVisibility(service.getIsRequestNowDisabled() ? View.GONE : View.VISIBLE);
        requestNowBtn.setBackground(activity.getResources().getDrawable(service.getIsRequestNowDisabled() ? R.drawable.gray_button_disabled : R.drawable.button_border_galvator_background));

        String etaText = "";
        etaText += service.getIsRequestNowDisabled() ? "اكثر من " : "";
        etaText += service.getEta() != null ? service.getEta().intValue() : 40; // no ETA: over 40, as checkDate takes it
        etaText += " دقيقة ";
        etaText += "ليصل الكابتن لعندك";

        Spannable spannable = new SpannableString(etaText);
        // The colour covers everything before the fixed trailing phrase, number included.
        spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.galvator)), 0, etaText.length() - "ليصل الكابتن لعندك".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        activity.etaTextView.setText(spannable, TextView.BufferType.SPANNABLE);
        activity.etaTextView.setVisibility(View.VISIBLE);

        Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.shak);
        activity.etaTextView.startAnimation(myAnim);
        activity.setCaptainLocation(service.getEtaCaptainLocation());
    }

    /**
     * The activity keeps one of these and passes the request code, so the implementation can pick
     * the field to fill.
     */
    public interface SetContactListener {
        void setContact(String contact, int requestCode);
    }
}
