/*
 * Shows car models as a selectable list whose first row is a localized "any car model" entry,
 * followed by one row per model name in list order. The constructor builds the display names once.
 * In getItem and getItemId, row i above zero maps to model i minus one, while row 0 yields null
 * and -1. A null model list gives zero rows, with no "any" row either.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.model.vehicle.ModelCarModel;

import java.util.ArrayList;
import java.util.List;

public class CarModelAdapter extends BaseAdapter {
    private Context ctx = null;
    List<String> arrayListName = null;
    List<ModelCarModel> modelCarModels = null;

    public CarModelAdapter(Context ctx, List<ModelCarModel> modelCarModels) {
        this.ctx = ctx;
        this.modelCarModels = modelCarModels;
        this.arrayListName = new ArrayList<>();
        if(null != this.modelCarModels) {
            this.arrayListName.add(ctx.getResources().getString(R.string.car_list_with_any_car_model));
            for (int i = 0; i < this.modelCarModels.size(); i++) {
                this.arrayListName.add(this.modelCarModels.get(i).getName());
            }
        }
    }

    @Override
    public int getCount() {
        return this.arrayListName.size();
    }

    @Override
    public ModelCarModel getItem(int i) {
        // With two models there are three rows: getItem(2) returns the second model, and
        // getItem(0) returns null for the "any" row.
        ModelCarModel result = null;
        if(null != this.modelCarModels && this.modelCarModels.size() >= i) {
            if(0 != i) {
                result = this.modelCarModels.get(i - 1);
            }
        }
        return result;
    }

    @Override
    public long getItemId(int i) {
        long l = -1;
        ModelCarModel result;
        // Row 0, the "any" entry, and rows past the last one keep -1.
        if(null != this.modelCarModels && i <= this.modelCarModels.size() && 0 != i) {
            result = this.modelCarModels.get(i - 1);
            l = result.getId();
        }
        return l;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row view is inflated on every call, and the recycled view passed in is ignored.
        view = LayoutInflater.from(this.ctx).inflate(R.layout.simple_list_item_3, null);
        TextView textViewName = (TextView) view.findViewById(R.id.tv_title);
        textViewName.setText(this.arrayListName.get(i));
        return view;
    }
}
