package com.galvator.passenger.Utils.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.R;
import com.galvator.passenger.firebaseClasses.MyFirebaseMessagingService;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.model.NotificationItem;
import com.galvator.passenger.mvp.presenter.DebuggingViewPresenter;
import com.galvator.passenger.mvp.presenter.SuggestionPreseinterImpl;
import com.galvator.passenger.mvp.view.Activities.LogInActivity;
import com.galvator.passenger.mvp.view.Activities.MyRidesActivity;
import com.galvator.passenger.network.ApiServiceInterface;
import com.galvator.passenger.network.Response;
import com.galvator.passenger.network.RetorfitSingelton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.pedant.SweetAlert.SweetAlertDialog;
import retrofit2.Call;
import retrofit2.Callback;

/**
 * App-wide helpers. Inherits getHumanTime and encodeFileToBase64Binary from the chat component's
 * helpers; showToast(Context, String) wraps the chat one with a fallback for a null context.
 */
public class UtilFunction extends com.daldavik.chat.UtilFunction {

    /** The support line, for calls and WhatsApp. */
    private static final String CUSTOMER_CARE = "+15550100000";
    private static Dialog progressDialog;

    private static Context orApp(Context c) {
        return c != null ? c : PassengerApplication.getAppContext();
    }

    /** A null context falls back to the application context. */
    public static void showToast(Context c, String msg) {
        com.daldavik.chat.UtilFunction.showToast(orApp(c), msg);
    }

    public static void showToast(Context c, @StringRes int resId) {
        c = orApp(c);
        showToast(c, c.getString(resId));
    }

    public static void p(String s) {
        Log.d("UtilFunction", String.valueOf(s));
    }

    public static void log(String s) {
        Log.d("UtilFunction", String.valueOf(s));
    }

    /** One modal spinner at a time; a new one replaces the old. */
    public static void showProgressBar(Activity a) {
        hideProgressBar();
        progressDialog = new Dialog(a);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(new ProgressBar(a));
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
    }

    /** Safe to call when nothing is showing or the activity is gone. */
    public static void hideProgressBar() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }

    /** Toasts the "message" of an error body such as {"message": "..."}. */
    public static void responseError(retrofit2.Response<?> response, Context c) {
        try {
            showToast(c, new JSONObject(response.errorBody().string()).getString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** On 401: drops the stored token and returns to login with the task cleared. */
    public static void responseLogout(Activity a) {
        showToast(a, R.string.error_401);
        SharedPreferenceUtils.getEditorInstance(a.getApplicationContext()).remove("auth_token");
        SharedPreferenceUtils.getEditorInstance(a.getApplicationContext()).commit();
        a.startActivity(new Intent(a, LogInActivity.class));
        a.finishAffinity();
    }

    /** Inflates layout as the first child of parent, so findViewById works at once. */
    public static void doExtends(ViewGroup parent, Activity a, @LayoutRes int layout) {
        parent.addView(a.getLayoutInflater().inflate(layout, parent, false), 0);
    }

    public static void setFontBAHIJ(Activity a) {
        setFont(a.findViewById(android.R.id.content), ResourcesCompat.getFont(a, R.font.bahij_thesansarabic_bold));
    }

    private static void setFont(View v, Typeface t) {
        if (v instanceof TextView)
            ((TextView) v).setTypeface(t);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                setFont(((ViewGroup) v).getChildAt(i), t);
    }

    public static void hideSoftKeyboard(Activity a) {
        View v = a.getCurrentFocus() != null ? a.getCurrentFocus() : a.getWindow().getDecorView();
        ((InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /** yyyy-MM-dd with ASCII digits; month is 1-12. */
    public static String generateDate(int year, int month, int day) {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
    }

    public static void callCustomerCare(Activity a) {
        dialContactPhone(a, CUSTOMER_CARE);
    }

    public static void dialContactPhone(Activity a, String phone) {
        a.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Opens a WhatsApp chat with phone (digits with country code) if WhatsApp is installed. */
    public static void massegingGalvatorWhatsAPP(Activity a, String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.whatsapp");
            intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=" + phone + "&text=" + URLEncoder.encode("", "UTF-8")));
            if (intent.resolveActivity(a.getPackageManager()) != null)
                a.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AlertDialog showDialog(View content, Activity a) {
        AlertDialog dialog = new AlertDialog.Builder(a).setView(content).create();
        dialog.show();
        return dialog;
    }

    public static void showDialog(String title, String content, String btn1Text, SweetAlertDialog.OnSweetClickListener l1,
                                  SweetAlertDialog.OnSweetClickListener l2, String btn2Text, int type, Activity a) {
        showDialog(title, content, btn1Text, l1, l2, btn2Text, true, type, a);
    }

    /**
     * btn1Text/l1 is the confirm button; btn2Text/l2 the second button, shown only when btn2Text is
     * set. cancelable lets back or an outside touch close the dialog.
     */
    public static void showDialog(String title, String content, String btn1Text, SweetAlertDialog.OnSweetClickListener l1,
                                  SweetAlertDialog.OnSweetClickListener l2, String btn2Text, boolean cancelable, int type, Activity a) {
        SweetAlertDialog dialog = new SweetAlertDialog(a, type).setTitleText(title).setContentText(content)
                .setConfirmButton(btn1Text, l1);
        if (btn2Text != null)
            dialog.setCancelButton(btn2Text, l2);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }

    /** Shows a ride-status event addressed to "all" once, as a toast. */
    public static void showNoctificaiton(Activity a, EventBusMessage<String> message) {
        if (!"all".equals(message.getActivityName()))
            return;
        EventBus.getDefault().removeStickyEvent(message);
        switch (String.valueOf(message.getData())) {
            case "APPROVED":
                showToast(a, R.string.approved);
                break;
            case "REJECTED":
                showToast(a, R.string.status_rejected);
                break;
            case "CAPTAIN_CHANGED":
                showToast(a, R.string.status_captain_changed);
                break;
            case "PAID":
                showToast(a, R.string.status_paid);
                break;
        }
    }

    /** A tapped notification: a suggestion opens its dialog, a booking action opens that rides tab. */
    public static void processIntent(Activity a, NotificationItem item) {
        NotificationItem.Data data = item.getData();
        if (data == null || data.getAction() == null)
            return;
        if (data.getAction().equals("SUGGESTION")) {
            showSuggestionDialog(item, a);
        } else if (data.getAction().equals(NotificationItem.Actions.UPCOMING_BOOKINGS)
                || data.getAction().equals(NotificationItem.Actions.PAST_BOOKINGS)) {
            Intent intent = new Intent(a, MyRidesActivity.class);
            intent.putExtra("action", data.getAction());
            intent.putExtra("booking_id", data.getBooking_id());
            a.startActivity(intent);
        }
    }

    /** Asks whether to accept the suggested captain; nothing is shown without an activity. */
    public static void showSuggestionDialog(NotificationItem item, Activity a) {
        if (a == null)
            return;
        int bookingId = item.getData().getBooking_id();
        showDialog(item.getTitle() != null ? item.getTitle() : a.getString(R.string.suggestion_title), item.getBody(),
                a.getString(R.string.yes), d -> {
                    d.dismiss();
                    answerSuggestion(a, bookingId, true);
                }, d -> {
                    d.dismiss();
                    answerSuggestion(a, bookingId, false);
                }, a.getString(R.string.no), false, SweetAlertDialog.NORMAL_TYPE, a);
    }

    private static void answerSuggestion(Activity a, int bookingId, boolean approved) {
        SuggestionPreseinterImpl.SuggestionObject object = new SuggestionPreseinterImpl.SuggestionObject(bookingId);
        object.setApproved(approved);
        new SuggestionPreseinterImpl(a, msg -> showToast(a, msg)).sendToServer(object);
    }

    /** Sends the signed-in user to the debugging endpoint. */
    public static void sendDeviceData(Activity a) {
        new DebuggingViewPresenter(a).sendToServer(UserUtil.getUserInstance());
    }

    /**
     * Sends the stored FCM token with the stored auth token, when both exist and it was not sent
     * yet, and records success under "tokenSent" (cleared by a new token).
     */
    public static void CheckFCMToken(Context c) {
        String fcm = SharedPreferenceUtils.getPreferencesInstance(c).getString("fcm_token", null);
        String auth = SharedPreferenceUtils.getPreferencesInstance(c).getString("auth_token", null);
        if (fcm == null || auth == null || SharedPreferenceUtils.getPreferencesInstance(c).getBoolean(MyFirebaseMessagingService.isTokenSentPreference, false))
            return;
        RetorfitSingelton.getRetrofitInstance().create(ApiServiceInterface.class).FCMToken(auth, fcm).enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                SharedPreferenceUtils.getEditorInstance(c).putBoolean(MyFirebaseMessagingService.isTokenSentPreference, response.isSuccessful());
                SharedPreferenceUtils.getEditorInstance(c).commit();
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /** GeoJSON order: [lng, lat]. */
    public static LatLng getLatLng(List<Double> coordinates) {
        return new LatLng(coordinates.get(1), coordinates.get(0));
    }

    /** Draws a vector (or any) drawable at its own size into a marker icon. */
    public static BitmapDescriptor bitmapDescriptorFromVector(Context c, @DrawableRes int id) {
        Drawable d = ContextCompat.getDrawable(c, id);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /** Slides the marker to the new position over half a second. */
    public static void animateMarker(Marker marker, LatLng to) {
        LatLng from = marker.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f));
        });
        animator.start();
    }

    /** Moves the camera so all points show, padding in pixels. */
    public static void zoomRoute(GoogleMap map, List<LatLng> points, int padding) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng p : points)
            builder.include(p);
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
    }

    /** Shows the my-location button and keeps it clear of the screen's top and bottom panels. */
    public static void initMapButton(Activity a, GoogleMap map) {
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);
        int pad = (int) (80 * a.getResources().getDisplayMetrics().density);
        map.setPadding(0, pad, 0, pad);
    }
}
