/*
 * Lists insurance types by the name from getCspName, one row per entry in the given order, with no
 * extra leading row. The constructor builds the names once. getItem returns the entry at the same
 * position, and getItemId returns its getCspId value. A null list gives zero rows.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.model.vehicle.ModelInsureType;

import java.util.ArrayList;
import java.util.List;

public class InsureAdapter extends BaseAdapter {
    static final String TAG = InsureAdapter.class.getSimpleName();
    private Context ctx = null;
    List<String> arrayListName = null;
    List<ModelInsureType> modelInsureTypes = null;

    public InsureAdapter(Context ctx, List<ModelInsureType> modelInsureTypes) {
        this.ctx = ctx;
        this.modelInsureTypes = modelInsureTypes;
        this.arrayListName = new ArrayList<>();
        if(null != this.modelInsureTypes) {
            for (int i = 0; i < this.modelInsureTypes.size(); i++) {
                this.arrayListName.add(this.modelInsureTypes.get(i).getCspName());
            }
        }
    }

    @Override
    public int getCount() {
        return this.arrayListName.size();
    }

    @Override
    public ModelInsureType getItem(int i) {
        ModelInsureType result;
        if(null != this.modelInsureTypes && this.modelInsureTypes.size() >= i) {
            result = this.modelInsureTypes.get(i);
        } else {
            result = null;
        }
        return result;
    }

    @Override
    public long getItemId(int i) {
        // -2 is returned for a position past the last row.
        long l = -2;
        ModelInsureType result;
        // The range check here is strict, so a position equal to the list size falls back to the
        // default id.
        if(null != this.modelInsureTypes && i < this.modelInsureTypes.size()) {
            result = this.modelInsureTypes.get(i);
            l = result.getCspId();
        }
        return l;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Every call inflates a new row view, ignoring the recycled one passed in.
        view = LayoutInflater.from(this.ctx).inflate(R.layout.simple_list_item_4, null);
        TextView textViewName = (TextView) view.findViewById(R.id.tv_title);
        textViewName.setText(this.arrayListName.get(i));
        return view;
    }
}
