/*
 * Lists place suggestions for a search screen and reports the tapped place through
 * ItemClickListener. Each row shows the place's description as its title and its secondary text as
 * details. The details line is hidden when that text is empty. The icon is visible only for places
 * flagged isFromGalvator. It shows a favorite image for favorites; otherwise it shows a pin chosen
 * by the hosting HomeActivity's isSource flag. The list is null until setList is called, so
 * setList must come before the RecyclerView asks for a count.
 */
package com.galvator.passenger.mvp.view.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvator.passenger.R;
import com.galvator.passenger.mvp.model.GalvatorPlace;
import com.galvator.passenger.mvp.view.Activities.HomeActivity;
import com.galvator.passenger.mvp.view.Fragment.AutoCompletePlacesFragment;

import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.MyViewHolder> {

    private List<GalvatorPlace> list;
    private ItemClickListener itemClickListener;
    private Activity activity;

    public SearchListAdapter(Activity activity, ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        this.activity = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.auto_complete_place_item, viewGroup, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder viewHolder, int i) {
        try {
            GalvatorPlace data = list.get(i);
            // Stay empty for a null place, so such a row shows blank text.
            String title = "";
            String address = "";
            if (data != null) {
                Log.e("getView", data.getId() + " " + data.isFavorite());
                // Icon visibility depends only on isFromGalvator. The image chosen below is set
                // either way.
                if (data.isFromGalvator()) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.icon.setVisibility(View.GONE);
                }

                if (data.isFavorite()) {
                    viewHolder.icon.setImageResource(R.drawable.ic_fav);
                } else {
                    boolean isSource = false;
                    // Any host other than HomeActivity is treated as not choosing the source,
                    // which gives the non-source pin.
                    if (activity instanceof HomeActivity) {
                        isSource = ((HomeActivity) activity).isSource;
                    }
                    viewHolder.icon.setImageResource(isSource ? R.mipmap.green_pin : R.mipmap.rid_pin);
                }

                title = data.getDescription();
                address = data.getSecondaryText();

                // Both null and empty secondary text hide the details line. Any other value shows
                // it.
                if (address != null && !address.isEmpty()) {
                    viewHolder.addressDetailsTV.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.addressDetailsTV.setVisibility(View.GONE);

                }
            }

            viewHolder.addressTv.setText(title);
            viewHolder.addressDetailsTV.setText(address);
            // The click passes the bound place to the listener, even when that place is null.
            viewHolder.itemView.setOnClickListener(view -> itemClickListener.onItemClick(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Each count query also resets the fragment's static googleDataSize to 0 as a side effect.
        AutoCompletePlacesFragment.googleDataSize = 0;
        // The logged value is capped at 6, but the returned count is not. With 10 places, for
        // example, the log shows 6 and the adapter shows 10 rows.
        Log.e("getCount", "" + Math.min(6, list.size()));
        return list.size();
    }

    public void setList(List<GalvatorPlace> list) {
        this.list = list;
    }

    /**
     * Receives the place of the tapped row.
     */
    public interface ItemClickListener {
        void onItemClick(GalvatorPlace place);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView addressTv;
        TextView addressDetailsTV;
        private final ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            addressTv = view.findViewById(R.id.address);
            addressDetailsTV = view.findViewById(R.id.address_details);
            icon = view.findViewById(R.id.icon);
        }
    }
}
