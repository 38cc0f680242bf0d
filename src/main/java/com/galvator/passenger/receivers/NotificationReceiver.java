/*
 * Reacts to a broadcast whose extras carry an "event" status. It either opens the driver-tracking
 * screen or posts a sticky EventBus message naming a target ("all" or "DriverLocationActivity")
 * and the status. Nothing is done unless the result code is RESULT_OK, and statuses not listed in
 * the switch are dropped. For SUGGESTION it also rebuilds a NotificationItem from the extras and
 * shows a dialog over the current activity.
 */
package com.galvator.passenger.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.galvator.passenger.PassengerApplication;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.EventBusMessage;
import com.galvator.passenger.mvp.model.NotificationItem;
import com.galvator.passenger.mvp.view.Activities.DriverLocationActivity;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;

import org.greenrobot.eventbus.EventBus;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The result code is the one left by earlier receivers of an ordered broadcast. Anything
        // other than RESULT_OK skips the switch, though the status is still logged.
        int resultCode = getResultCode();
        Bundle results = intent.getExtras();
        String status = results.getString("event");
        if (status==null)
            return;
        UtilFunction.log(status);
        if (resultCode == Activity.RESULT_OK) {
            switch (status) {
                case "STARTED": {
                    try {
                        // The screen is launched only when DriverLocationActivity is not already
                        // current. The context is then cast to HomeActivity so its task affinity
                        // can be finished. Any exception, such as a failed cast, is printed and
                        // swallowed after the launch has already happened.
                        if (!(PassengerApplication.getCurrentActivity() instanceof DriverLocationActivity)) {
                            Intent i = new Intent(context, DriverLocationActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            HomeActivity activity = (HomeActivity) context;
                            ActivityCompat.finishAffinity(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    break;
                }

                case "APPROVED":
                    // A sticky post keeps the last message, so a subscriber that registers later
                    // still receives it.
                    EventBus.getDefault().postSticky(new EventBusMessage("all", status));
                    break;

                case "REJECTED":

                    EventBus.getDefault().postSticky(new EventBusMessage("all", status));
                    break;
                case "SUGGESTION":
                case "CAPTAIN_CHANGED":
                    EventBus.getDefault().postSticky(new EventBusMessage("all", status));

                    // Both statuses are posted to "all", but only SUGGESTION builds the dialog.
                    // The booking_id extra must be a numeric string, because parseInt throws on
                    // null or non-numeric text and nothing here catches it.
                    if (status.equals("SUGGESTION")){

                        NotificationItem item = new NotificationItem();
                        NotificationItem.Data data=new NotificationItem.Data();
                        data.setCode(results.getString("code"));
                        data.setBooking_id(Integer.parseInt(results.getString("booking_id")));
                        if (data.getCode().equals("SUGGESTION"))
                            data.setAction("SUGGESTION");
                        item.setData(data);
                        item.setBody(results.getString("body"));
                        UtilFunction.showSuggestionDialog(item,PassengerApplication.getCurrentActivity());
                    }
                    break;
                // The trip-progress statuses PICKED_UP, DONE and ARRIVED target only
                // DriverLocationActivity.
                case "PICKED_UP": {
                    EventBus.getDefault().postSticky(new EventBusMessage("DriverLocationActivity", status));
                }
                break;
                case "DONE": {
                    EventBus.getDefault().postSticky(new EventBusMessage("DriverLocationActivity", status));
                }
                break;

                case "ARRIVED": {
                    EventBus.getDefault().postSticky(new EventBusMessage("DriverLocationActivity", status));

                }
                break;
                case "PAID": {
                    EventBus.getDefault().postSticky(new EventBusMessage("all", status));

                }
                break;

            }

        }
    }

}
