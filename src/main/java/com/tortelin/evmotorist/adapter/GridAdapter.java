/*
 * Lists homebases, with each row showing a tinted GPS icon, name, address and formatted distance.
 * Each row also has a map icon that stores the homebase's province and county ids in shared
 * preferences and then switches to the map page for it. The four-argument constructor also inserts
 * an "any homebase" placeholder with id -1 at the top of the caller's own list, and getView draws
 * that row without icons, address or distance. Rows are recycled, so each branch of getView resets
 * the visibility the other branch may have changed. sortByDistance reorders the same list in
 * place.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridAdapter extends BaseAdapter {
    private Context ctx;
    private List<ModelHomebase> listHomeBase = null;
    /**
     * Overwritten with the row being drawn on each getView and with the tapped homebase on each
     * click, so it only holds whichever was set last.
     */
    ModelHomebase homeBase;
    PageManager pageManager;

    public GridAdapter(Context context, List<ModelHomebase> homebases) {
        this.ctx = context;
        this.listHomeBase = homebases;
        pageManager = PageManager.getInstance();
    }
    /**
     * modelProvince becomes the placeholder district's parent. With no county, the district takes
     * id -1 and the "any district" name; otherwise it copies the county's id and name. homebases
     * must be a mutable, non-null list because the placeholder is added to it.
     */
    public GridAdapter(Context context, List<ModelHomebase> homebases,ModelDistrict modelProvince,ModelDistrict modelCounty) {
        this.ctx = context;
        this.listHomeBase = homebases;
        // "Any Home-base" entry at the top of the list
        ModelHomebase model = new ModelHomebase();
        ModelDistrict modelDistrict=new ModelDistrict();
        modelDistrict.setParent(modelProvince);
        if (modelCounty==null){
            modelDistrict.setId(-1);
            modelDistrict.setName(context.getString(R.string.district_adapter_any_district));
        }else {
            modelDistrict.setId(modelCounty.getId());
            modelDistrict.setName(modelCounty.getName());
        }
        model.setId(-1);
        model.setName(context.getResources().getString(R.string.chargepoles_with_any_homebase));
        model.setLocation(null);
        // Collections.sort is stable, so distance 0 keeps the placeholder ahead of any homebase
        // that also has distance 0 and of all larger distances.
        model.setDistance(0);
        model.setDistrict(modelDistrict);
        this.listHomeBase.add(0,model);
        pageManager = PageManager.getInstance();
    }

    /**
     * No notifyDataSetChanged is called here, so the caller must refresh the list after sorting.
     */
    public void sortByDistance() {
        Collections.sort(listHomeBase, new Comparator<ModelHomebase>() {
            @Override
            public int compare(ModelHomebase t1, ModelHomebase t2) {
                return Float.compare(t1.getDistance(), t2.getDistance());
            }
        });
    }

    @Override
    public int getCount() {
        return listHomeBase == null ? 0 : listHomeBase.size();
    }

    @Override
    public ModelHomebase getItem(int position) {
        return listHomeBase == null ? null : listHomeBase.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the homebases themselves, so the placeholder row reports -1.
        return listHomeBase == null ? 0 : listHomeBase.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        homeBase = listHomeBase.get(position);
        if (view == null) {
            // A view is only inflated when none is recycled; a reused view keeps whatever
            // visibility the previous row left.
            view = inflater.inflate(R.layout.listview_item_homebase, null);
        }
        if(homeBase.getId()==-1){
            ImageView imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
            imageViewIcon.setVisibility(View.INVISIBLE);
            ImageView ImageViewMap = (ImageView) view.findViewById(R.id.ImageViewMap);
            ImageViewMap.setVisibility(View.INVISIBLE);
            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            textViewName.setText(homeBase.getName());
            TextView textViewAddress = (TextView) view.findViewById(R.id.textViewAddress);
            TextView textViewDistance =(TextView) view.findViewById(R.id.textViewDistance);
            // GONE removes the address line from the layout, while the distance only turns
            // INVISIBLE and keeps its space.
            textViewAddress.setVisibility(View.GONE);
            textViewDistance.setVisibility(View.INVISIBLE);
        }else {
            ImageView imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
            imageViewIcon.setVisibility(View.VISIBLE);
            Drawable gpsIcon = ctx.getResources().getDrawable(R.drawable.gps_1x);
            gpsIcon.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY));
            imageViewIcon.setBackground(gpsIcon);
            ImageView ImageViewMap = (ImageView) view.findViewById(R.id.ImageViewMap);
            ImageViewMap.setVisibility(View.VISIBLE);
            ImageViewMap.setOnClickListener(new View.OnClickListener() {
                // The position is copied when the listener is created. A tap reads whatever
                // homebase sits at that position at tap time, even if the list was sorted since.
                private int index;

                {
                    index = position;
                }

                @Override
                public void onClick(View v) {

                    // save
                    SharedPreferences prefs = GlobalVars.getSharedPreferences(ctx);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The tapped homebase needs a district with a parent for these lookups.
                    // commit() writes synchronously, so the ids are stored before the page
                    // switches.
                    editor.putInt("provinceId", listHomeBase.get(index).getDistrict().getParent().getId());
                    editor.putInt("countyId", listHomeBase.get(index).getDistrict().getId());
                    editor.commit();

                    homeBase = listHomeBase.get(index);
                    pageManager.switchPage(PageManager.PAGE_MAP, homeBase);
                }
            });
            TextView textViewName = (TextView) view.findViewById(R.id.textViewName);
            TextView textViewAddress = (TextView) view.findViewById(R.id.textViewAddress);
            textViewAddress.setVisibility(View.VISIBLE);
            TextView textViewDistance = (TextView) view.findViewById(R.id.textViewDistance);
            textViewDistance.setVisibility(View.VISIBLE);
            textViewName.setText(homeBase.getName());
            textViewAddress.setText(homeBase.getAddress());
            // Distance 0 hides the label right after it was made visible. Otherwise 850.4 shows as
            // "850 m" and 2500 as "2.50 km".
            if (homeBase.getDistance() == 0) {
                textViewDistance.setVisibility(View.INVISIBLE);
            } else {
                if (homeBase.getDistance() < 1000) {
                    textViewDistance.setText(String.format("%.0f", homeBase.getDistance()) + " m");
                } else {
                    textViewDistance.setText(String.format("%.2f", homeBase.getDistance() / 1000) + " km");
                }
            }

        }
        return view;
    }
}
