/*
 * Shows ride service options in a RecyclerView. Each row has an icon, a name, a price (followed by
 * a bar and the pooling price when there is one), an optional info button that opens a dialog, and
 * an optional arrival-time line. Selection is tracked in two places: an isSelected flag on each
 * Service and the adapter's selcetedItemPosition. Tapping a row clears every flag, marks its own,
 * repaints every holder bound so far, and tells the listener when the position changed. A row
 * bound while its Service is already selected replays that tap, so a selection set in the data
 * appears, and is reported, as soon as it is displayed.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.squareup.picasso.Picasso;
import com.galvator.passenger.R;
import com.galvator.passenger.Utils.util.UtilFunction;
import com.galvator.passenger.mvp.model.Service;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.MyViewHolder> {

    public View item;
    private List<Service> list;
    private Activity activity;
    private Date today = Calendar.getInstance().getTime();
    /**
     * Every holder passed to onBindViewHolder is appended here so that a tap can repaint all of
     * them; nothing in this class ever clears it.
     */
    public List<MyViewHolder> holders = new ArrayList<>();
    /**
     * -1 means nothing has been tapped yet; otherwise it is the adapter position of the last
     * tapped row.
     */
    public int selcetedItemPosition = -1;
    /**
     * When true, bound rows get a plain white background and neither listener call is made.
     */
    public boolean singleServiceBinding = false;
    private ServiceSelectedListener serviceSelectedListener;
    private float km;
    private float minute;
    /**
     * When false, the arrival line is hidden on every row whatever eta the Service has.
     */
    public boolean showEta = true;

    public ServiceAdapter(Activity activity, List<Service> list, float km, float minute, ServiceSelectedListener serviceSelectedListener) {
        this.activity = activity;
        this.serviceSelectedListener = serviceSelectedListener;
        this.list = list;
        this.km = km;
        this.minute = minute;
    }

    public void setDate(Date date) {
        today = date;
        Log.e("setDate: ", "" + today);
    }

    public List<Service> getList() {
        return list;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setList(List<Service> list) {
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_item, parent, false);
        return new MyViewHolder(view);
    }

    public int getSelectedItem() {
        return selcetedItemPosition;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A failure while binding, such as a position past the end of list, is printed and leaves
        // the row partly bound.
        try {
            Service service = list.get(position);

            holders.add(holder);
            bindView(holder,service,position);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void bindView(MyViewHolder holder, Service service, int position) throws ParseException {
        boolean hasPooling = service.getPoolingPrice() != null;

        // A price of 20 with a pooling price of 12 shows "20|12"; with no pooling price it shows
        // only "20".
        holder.cost.setText(service.getPrice() + (hasPooling ? "|" + service.getPoolingPrice() : ""));
        // The plain price, without the pooling part, is written back to the Service as its cost
        // string.
        service.setCost(service.getPrice() + "");

        // With details, the info button shows and opens a dialog whose OK button hides it; without
        // details it is first made INVISIBLE, so it keeps its space.
        if (service.getDetails() != null) {
            holder.infoView.setVisibility(View.VISIBLE);
            holder.infoView.setOnClickListener(view -> UtilFunction.showDialog(activity.getResources().getString(R.string.service_info),
                    service.getDetails(), "OK", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.hide();
                        }
                    }, null, null, SweetAlertDialog.NORMAL_TYPE, activity));
        } else
            holder.infoView.setVisibility(View.INVISIBLE);

        // For any id other than 1, a missing info button is changed to GONE so it takes no space;
        // only id 1 keeps the empty gap.
        if (service.getId() != 1 && service.getDetails() == null)
            holder.infoView.setVisibility(View.GONE);

        // The icon value is a path appended to the server's host.
        Picasso.get().load(System.getProperty("server.url", "https://www.rides.example") + service.getIcon())
                .into(holder.imageView);
        holder.name.setText(service.getName());
        Log.e("onBindViewHolder", " " + selcetedItemPosition);
        Log.e("onBindViewHolder", " " + selcetedItemPosition);

        // The handler captures this row's service and position, so a recycled holder's handler is
        // replaced on each bind.
        holder.layout.setOnClickListener(view1 -> {
            try {

                // Flags are kept on the data, not the views, so they survive recycling and can be
                // read back when the row is bound again.
                for (Service service1 : list) {
                    service1.isSelected = false;
                }
                service.isSelected = true;

                // Resets every holder ever bound to the plain background before painting the
                // tapped one gray.
                for (MyViewHolder myViewHolder : holders) {
                    myViewHolder.layout.setBackground(activity.getResources().getDrawable(R.drawable.center_service_bg));
                }

                holder.layout.setBackground(activity.getResources().getDrawable(R.drawable.service_gray_bg));

                // The listener hears only about a change of position, so tapping the already
                // selected row again stays silent.
                if (selcetedItemPosition == -1 || selcetedItemPosition != position) {
                    if (serviceSelectedListener != null && !singleServiceBinding) {
                        serviceSelectedListener.onServiceSelected(service, position);
                    }
                }

                // Set after the listener call, so the listener still sees the previous position
                // through getSelectedItem.
                selcetedItemPosition = position;

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // An eta that is null, -1 or 0 counts as unknown and hides the line.
        if (showEta && service.getEta() != null && service.getEta() != -1 && service.getEta() != 0) {
            // Each bind of the row at selcetedItemPosition that shows an eta calls the listener
            // again.
            if (position == selcetedItemPosition) {
                if (serviceSelectedListener != null && !singleServiceBinding) {
                    serviceSelectedListener.onServiceSelected(service, position);
                }
            }

            // A service that cannot be requested now shows a fixed label in place of the minutes.
            if (service.getIsRequestNowDisabled()) {
                holder.eta_ai.setText("(مشغولة الآن)");
            }
            else {
                // intValue truncates, so an eta of 7.9 shows as 7.
                String eta = service.getEta().intValue() + " دقائق ";
                String res = eta + "ليصل الكابتن لعندك";
                Spannable spannable = new SpannableString(res);
                // Colour only the minutes part
                spannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.galvator)), 0, eta.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.eta_ai.setText(spannable, TextView.BufferType.SPANNABLE);
            }

            holder.eta_ai.setVisibility(View.VISIBLE);
        } else
            holder.eta_ai.setVisibility(View.GONE);

        holder.layout.setTag(position);
        // singleServiceBinding takes priority over selection; a selected Service runs the click
        // handler above, which updates flags, backgrounds and position and may notify the
        // listener.
        if (singleServiceBinding) {
            holder.layout.setBackgroundColor(Color.WHITE);
        } else if (service.isSelected) {
            holder.layout.callOnClick();
            holder.layout.setBackground(activity.getResources().getDrawable(R.drawable.service_gray_bg));
        } else {
            holder.layout.setBackground(activity.getResources().getDrawable(R.drawable.center_service_bg));
        }

    }

    /**
     * Multiples of 5 come back unchanged. Otherwise (val + 2) / 5 is integer division: 12 gives 14
     * / 5 = 2, times 5 = 10, and 13 gives 15 / 5 = 3, times 5 = 15.
     */
    public int getRoundValue(int val) {
        return (int) Math.floor((val % 5 == 0) ? Math.round(val) : Math.round((val + 2) / 5) * 5);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Copies into the existing list instead of replacing it, so a caller still holding that list
     * sees the new items; passing the adapter's own list leaves it empty, because it is cleared
     * before the copy.
     */
    public void updateItems(List<Service> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setServiceSelectedListener(ServiceSelectedListener serviceSelectedListener) {
        this.serviceSelectedListener = serviceSelectedListener;
    }

    /**
     * layout is the whole inflated row, so clicks and backgrounds apply to the entire item.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView infoView;
        public TextView name, cost, eta_ai;
        private final View currency;
        public View layout;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_service);
            infoView = view.findViewById(R.id.info_btn);
            eta_ai = view.findViewById(R.id.eta_ai);
            currency = view.findViewById(R.id.currency);
            cost = view.findViewById(R.id.to_pay);
            name = view.findViewById(R.id.service_name);
            layout = view;
        }

    }

    /**
     * Called with the chosen Service and its adapter position.
     */
    public interface ServiceSelectedListener {
        void onServiceSelected(Service service, int position);
    }

}
