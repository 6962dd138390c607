/*
 * Lists districts by name for a picker, in one of two layouts chosen by isHost at construction.
 * With isHost true, rows map one to one onto the districts. Otherwise row 0 is a localized "any
 * district" entry and row i maps to district i minus one. The names are built once in the
 * constructor, and getItem and getItemId apply the same offset, giving null and -1 for the "any"
 * row. A null district list gives zero rows.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.model.ModelDistrict;

import java.util.ArrayList;
import java.util.List;

public class DistrictAdapter extends BaseAdapter {
    private Context ctx = null;
    private boolean isHost = false;
    List<String> arrayListName = null;
    List<ModelDistrict> modelDistricts = null;

    public DistrictAdapter(Context ctx, boolean isHost, List<ModelDistrict> modelDistricts) {
        this.ctx = ctx;
        this.isHost = isHost;
        this.modelDistricts = modelDistricts;
        this.arrayListName = new ArrayList<>();
        if(null != this.modelDistricts) {
            // In the non-host form with three districts there are four rows, and row 2 shows the
            // district at index 1.
            if(true == isHost) {
                for (int i = 0; i < this.modelDistricts.size(); i++) {
                    this.arrayListName.add(this.modelDistricts.get(i).getName());
                }
            } else {
                this.arrayListName.add(ctx.getString(R.string.district_adapter_any_district));
                for (int i = 0; i < this.modelDistricts.size(); i++) {
                    this.arrayListName.add(this.modelDistricts.get(i).getName());
                }
            }
        }
    }

    @Override
    public int getCount() {
        return this.arrayListName.size();
    }

    @Override
    public ModelDistrict getItem(int i) {
        ModelDistrict result = null;
        if(null != this.modelDistricts && this.modelDistricts.size() >= i) {
            if(true == this.isHost) {
                result = this.modelDistricts.get(i);
            } else {
                // Row 0 is the "any district" entry, so it has no model and the result stays null.
                if(0 != i) {
                    result = this.modelDistricts.get(i - 1);
                }
            }
        }
        return result;
    }

    @Override
    public long getItemId(int i) {
        long l = -1;
        // Rows past the last one keep -1.
        if(null != this.modelDistricts && i < this.arrayListName.size()) {
            ModelDistrict result;
            if(true == this.isHost) {
                result = this.modelDistricts.get(i);
                l = result.getId();
            } else {
                if(0 == i) {
                    return l;
                }
                result = this.modelDistricts.get(i - 1);
                l = result.getId();
            }
        }
        return l;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Each call inflates a new row, and the recycled view passed in is not reused.
        view = LayoutInflater.from(this.ctx).inflate(R.layout.simple_list_item_1, null);
        TextView textViewName = (TextView) view.findViewById(R.id.tv_title);
        textViewName.setText(this.arrayListName.get(i));
        return view;
    }
}
