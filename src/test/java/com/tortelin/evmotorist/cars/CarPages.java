package com.tortelin.evmotorist.cars;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.fragment.FragmentPickCar.Filter;


import java.util.ArrayList;
import java.util.List;

/** The user's part on the car list, its filter popup and the menu, for the tests of this package. */
abstract class CarPages {
    /**
     * Set by launch(); every other helper reads from it.
     */
    MotoristActivity2 activity;

    /** Starts the app and waits for the first page of cars. */
    void launch() {
        activity = AppHost.launch().get();
        AppHost.waitFor(() -> GlobalVars.getHomebases().size() == 7 && GlobalVars.getCarModels().size() == 4, 30);
        // Before any filter, the first car shown is one of 北京 (京A).
        AppHost.waitFor(() -> firstPlate().startsWith("京A"), 30);
    }

    /** The homebase row of the popup opens page 64 for the chosen city; a row of it comes back. */
    void pickHomebase(int row) {
        Filter.popupWindow.getContentView().findViewById(R.id.ll_homebase_select).performClick();
        // The wanted row must exist as a child view before it can be clicked.
        AppHost.waitFor(() -> activity.findViewById(R.id.listViewResult) != null
                && ((ListView) activity.findViewById(R.id.listViewResult)).getChildCount() > row, 10);
        ListView grid = (ListView) activity.findViewById(R.id.listViewResult);
        // The position doubles as the item id.
        grid.performItemClick(grid.getChildAt(row), row, row);
        AppHost.idle();
        // Back from page 64, the popup must still be open to take the chosen homebase.
        assertTrue(Filter.popupWindow.isShowing());
    }

    void choose(int spinner, int position) {
        ((Spinner) Filter.popupWindow.getContentView().findViewById(spinner)).setSelection(position);
        // Two passes, as a selection's callback may post more work, e.g. refilling the districts
        // after a city.
        AppHost.idle();
        AppHost.idle();
    }

    long chosenId(int spinner) {
        return ((Spinner) Filter.popupWindow.getContentView().findViewById(spinner)).getSelectedItemId();
    }

    List<String> popup() {
        return texts(Filter.popupWindow.getContentView());
    }

    ListView cars() {
        return (ListView) activity.findViewById(R.id.lv_car);
    }

    String firstPlate() {
        // Child 0 is no car. With fewer than two children there is no car yet; "" keeps a
        // startsWith wait waiting.
        List<String> row = cars() == null || cars().getChildCount() < 2 ? List.of() : texts(cars().getChildAt(1));
        // Index 1 of a car row is its plate.
        return row.size() < 2 ? "" : row.get(1);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        AppHost.visibleTexts(view, texts);
        return texts;
    }

    /** Opens the car list again by way of the charge poles page (re-selecting the page shown does nothing). */
    static void reopenCarList(MotoristActivity2 activity) {
        // Menu entry 3 is the charge poles page, entry 0 the car list.
        AppHost.menu(activity, 3);
        AppHost.menu(activity, 0);
    }

}
