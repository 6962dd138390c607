/*
 * Lists charge poles, with each row showing its homebase name, a status text, the homebase address
 * and a formatted distance. Tapping a row's map icon opens the map page for that homebase. The
 * adapter keeps its own list, which setChargePoles fills by copying from the caller, and
 * sortByDistance reorders that copy in place. getView reuses row views through a ViewHolder stored
 * as the view tag, and the holder redraws only when handed a different pole object. The map-icon
 * handler changes page through the PageManager singleton taken in the constructor.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.fragment.FragmentPickCar;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.charge_pole.ModelChargePole;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChargePoleAdapter extends BaseAdapter {
    static final String TAG = ChargePoleAdapter.class.getSimpleName();
    /**
     * Internal copy owned by the adapter; getChargePoles hands out this same list, so changes made
     * through it are seen by the adapter.
     */
    List<ModelChargePole> chargePoles = new ArrayList<>();
    Context ctx;
    LayoutInflater inflater;
    PageManager pageManager;
    ModelHomebase homeBase;

    public ChargePoleAdapter(Context context, List<ModelChargePole> chargePoles) {
        this.ctx = context;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setChargePoles(chargePoles);
        pageManager = PageManager.getInstance();
    }

    /**
     * Sorts the internal list ascending by distance, nearest first. It does not call
     * notifyDataSetChanged, so the caller must refresh the view after sorting.
     */
    public void sortByDistance() {
        Collections.sort(chargePoles, new Comparator<ModelChargePole>() {
            @Override
            public int compare(ModelChargePole t1, ModelChargePole t2) {
                return Float.compare(t1.getDistance(), t2.getDistance());
            }
        });
    }

    public void setChargePoles(List<ModelChargePole> chargePoles) {
        // The argument must not be null. Passing back the list returned by getChargePoles is a
        // no-op, which matters because clear() on it would empty the very list about to be copied.
        // Any other list is copied and observers are notified.
        if (this.chargePoles != chargePoles || this.chargePoles.size() != chargePoles.size()) {
            this.chargePoles.clear();
            this.chargePoles.addAll(chargePoles);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return chargePoles == null ? 0 : chargePoles.size();
    }

    @Override
    public ModelChargePole getItem(int position) {
        return chargePoles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change after sortByDistance.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ModelChargePole chargePole = getItem(position);
        homeBase=chargePole.getHomebase();
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_charge_pole_item, null);
            // A fresh holder binds the pole in its constructor, so the setChargePole call below
            // finds the same pole and does nothing more.
            viewHolder = new ViewHolder(convertView, chargePole);
        } else {
            // Recycled rows carry a ViewHolder tag, because every row view returned from here has
            // one set.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.setChargePole(chargePole);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public List<ModelChargePole> getChargePoles() {
        return chargePoles;
    }

    class ViewHolder {
        TextView tvHomebase;
        TextView tvStatus;
        TextView tvAddress;
        TextView tvDistance;
        Drawable gpsIcon;
        ImageView ivIcon,ImageViewMap;
        /**
         * Pole currently shown in the row; setChargePole compares against it by reference.
         */
        ModelChargePole cps;

        public ViewHolder(View v, ModelChargePole cps) {
            bindViews(v);
            setChargePole(cps);
            ImageViewMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(FragmentPickCar.Filter.popupWindow!=null){
                        FragmentPickCar.Filter.popupWindow.dismiss();
                    }
                  // Page PAGE_MAP is given the homebase of the pole this row currently shows.
                  pageManager.switchPage(PageManager.PAGE_MAP,ViewHolder.this.cps.getHomebase());
                }
            });
        }

        private void bindViews(View view) {
            tvHomebase = (TextView) view.findViewById(R.id.tv_homebase_title);
            tvStatus = (TextView) view.findViewById(R.id.tv_status_title);
            tvAddress = (TextView) view.findViewById(R.id.tv_address_title);
            tvDistance = (TextView) view.findViewById(R.id.textViewDistance);
            ivIcon = (ImageView) view.findViewById(R.id.iv_gps_icon);
            ImageViewMap = (ImageView) view.findViewById(R.id.iv_map_icon);
        }

        private void setChargePole(ModelChargePole cps) {
            // Redraw is skipped when the same pole object is shown again, so edits to that pole's
            // fields are not picked up until a different object is bound.
            if (this.cps != cps) {
                this.cps = cps;
                ModelHomebase hb = this.cps.getHomebase();
                setHomebase(hb.getName());
                // Status 1 shows the localized normal text, and any other code is shown as its
                // number, e.g. 3 becomes "3".
                if(cps.getStatus()==1){
                    setStatus(ctx.getResources().getString(R.string.chargepoles_status_normal));
                }else {
                    setStatus(String.valueOf(cps.getStatus()));
                }

                setAddress(hb.getAddress());
                // A distance of exactly 0 hides the label, which keeps its space in the layout.
                if (cps.getDistance() == 0) {
                    tvDistance.setVisibility(View.INVISIBLE);
                } else {
                    // A recycled row may have hidden the label for its previous pole.
                    tvDistance.setVisibility(View.VISIBLE);
                    // Below 1000 the value is shown in whole metres, e.g. 850.4 gives "850 m".
                    // From 1000 up it is divided by 1000 and shown with two decimals, e.g. 2500
                    // gives "2.50 km". String.format uses the default locale, so the decimal
                    // separator follows the device.
                    if (cps.getDistance() < 1000) {
                        setDistance(String.format("%.0f", cps.getDistance()) + " m");
                    } else {
                        setDistance(String.format("%.2f", cps.getDistance() / 1000) + " km");
                    }
                }

            }
        }

        public void setHomebase(String title) {
            // The localized homebase title is used as a prefix, directly followed by the name with
            // nothing inserted between them.
            tvHomebase.setText(ctx.getResources().getString(R.string.chargepoles_homebase_title)+title);
        }

        public void setStatus(String title) {
            tvStatus.setText(title);
        }

        public void setAddress(String title) {
            tvAddress.setText(title);
        }

        public void setDistance(String title) {
            tvDistance.setText(title);
        }
    }

}
