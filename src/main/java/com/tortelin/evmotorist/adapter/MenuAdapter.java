/*
 * Shows menu entries as rows with a gray-tinted icon and a title, both taken from resource ids on
 * each ModelMenu. When built with mode true, the last menu entry is left out of the count unless
 * GlobalVars reports engineer mode enabled. setMenus stores the caller's list itself and notifies
 * observers. getView reuses row views through a ViewHolder kept as the view tag, which redraws
 * only when given a different menu object.
 */
package com.tortelin.evmotorist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.model.ModelMenu;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    static final String TAG = MenuAdapter.class.getSimpleName();
    Context ctx;
    List<ModelMenu> menus;
    LayoutInflater inflater;
    /**
     * When true, the final menu entry is shown only while the global engineer-mode flag is on, as
     * getCount shows.
     */
    boolean engageEngineerMode;

    public MenuAdapter(Context context, List<ModelMenu> menus, boolean mode) {
        Log.d(TAG, "MenuAdapter()");
        this.ctx = context;
        this.engageEngineerMode = mode;
        this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setMenus(menus);
    }

    public void setMenus(List<ModelMenu> menus) {
        Log.d(TAG, "setMenus()");
        // The list is kept by reference, so changes the caller makes to it show through getCount
        // and getItem.
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.d(TAG, String.format("getCount() %d", (menus == null ? 0 : menus.size())));
        // With 6 menus, mode true and engineer mode off, 5 rows are reported and the last entry is
        // not drawn. With mode false or engineer mode on, all 6 are shown. The log line above
        // reports the full size in every case.
        return menus == null ? 0 : (GlobalVars.isEnineerModeEnabled() || (!engageEngineerMode) ? menus.size() : menus.size() - 1);
    }

    @Override
    public ModelMenu getItem(int position) {
        Log.d(TAG, "getItem()");
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        Log.d(TAG, "getItemId()");
        // Ids are just positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView()");
        ModelMenu menu = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_menu_item, null);
            // The new holder binds the menu right away, so setMenu below does nothing for a fresh
            // view.
            viewHolder = new ViewHolder(convertView, menu);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.setMenu(menu);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    public List<ModelMenu> getMenus() {
        return menus;
    }

    class ViewHolder {
        ModelMenu menu;
        ImageView ivIcon;
        TextView tvTitle;

        public ViewHolder(View v, ModelMenu menu) {
            Log.d(MenuAdapter.TAG, "ViewHolder()");
            bindViews(v);
            setMenu(menu);
        }

        private void bindViews(View view) {
            Log.d(MenuAdapter.TAG, "ViewHolder.bindViews()");
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }

        private void setMenu(ModelMenu menu) {
            Log.d(MenuAdapter.TAG, "ViewHolder.setMenu()");
            // Comparison is by reference, so rebinding the same menu object leaves the icon and
            // any text set through setTitle untouched.
            if (this.menu != menu) {
                this.menu = menu;
                Drawable d = ctx.getResources().getDrawable(menu.getIcon());
                d.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY));
                ivIcon.setBackground(d);
                tvTitle.setText(ctx.getString(menu.getTitleRid()));
            }
        }

        /**
         * Text set here lasts until setMenu binds a different menu object.
         */
        public void setTitle(String text) {
            tvTitle.setText(text);
        }
    }
}
