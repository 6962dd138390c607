/*
 * The car comes from the page params in initVars, and its homebase yields hostId and outletsId.
 * bindViews inflates the list and starts TaskGetReturnHomebase, which fetches homebases for those
 * two ids in the background, stamps each with its distance from the current location and shows
 * them in a GridAdapter. Tapping a row hands the chosen homebase back to FragmentPickCarDetail
 * through its static fields. The lifecycle overrides below only log and call super.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.GridAdapter;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.vehicle.ModelCar;
import com.tortelin.evmotorist.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists return locations for the car passed in as page param PAGE_RETURN_GRID, sorted by distance
 * from the user.
 */
public class FragmentReturnGrid extends BaseFragment {
    static final String TAG = FragmentReturnGrid.class.getSimpleName();

    private ListView listView = null;
    View.OnClickListener onClickListener;
    View ret;
    GridAdapter adapterGrid;
    TaskGetReturnHomebase taskGetReturnHomebase;

    List<ModelHomebase> modelHomebases;
    ModelCar modelCar;
    ModelHomebase modelHomebase;
    /**
     * Both ids stay 0 until loadPageManagerParams finds a car, and the task queries with whatever
     * they hold.
     */
    int hostId;
    int outletsId;


    @Override
    public void initVars(Activity activity) {
        // pageManager is taken from the singleton before loadPageManagerParams reads from it.
        pageManager = PageManager.getInstance();
        loadPageManagerParams();
    }

    @Override
    public void onAttach(Activity activity) {

        Log.d(MotoristActivity2.TAG, "FragmentGrid onAttach()");
        super.onAttach(activity);
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        ret = inflater.inflate(R.layout.fragment_return_grid, container, false);
        listView = (ListView) ret.findViewById(R.id.listViewResult);
        // The indicator is hidden here, then shown again by the task's onPreExecute.
        App.showLoading(false);
        // A fresh list on every bindViews keeps rows from an earlier view from being carried into
        // this one.
        modelHomebases = new ArrayList<ModelHomebase>();

        getReturnHomebase();
        return ret;
    }

    private void loadPageManagerParams() {
        Object o = pageManager.getPageParam(PageManager.PAGE_RETURN_GRID);
        // Without a param, modelCar stays null and both ids stay 0, so a later row tap passes a
        // null car.
        if (o != null) {
            modelCar = (ModelCar) o;
            modelHomebase = modelCar.getHomebase();
            // The host id is the parent district (the city) of the car's homebase; a district
            // without a parent is itself a city. A homebase without a district throws here.
            ModelDistrict modelDistrict = modelHomebase.getDistrict().getParent();
            // For example, a homebase in district D whose parent is C gives hostId = C's id; if D
            // has no parent, hostId = D's id.
            hostId = (modelDistrict != null ? modelDistrict : modelHomebase.getDistrict()).getId();
            outletsId = modelHomebase.getId();
        }

    }

    private AdapterView.OnItemClickListener onItemClickListenerRow() {
        return  new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local shadows the modelHomebase field, which still holds the car's own
                // homebase.
                ModelHomebase modelHomebase = (ModelHomebase)parent.getItemAtPosition(position);
                // The choice is handed back through static fields on FragmentPickCarDetail before
                // switching to page PAGE_PICK_CAR_DETAIL with the same car.
                FragmentPickCarDetail.returnHomebaseId = modelHomebase.getId();
                FragmentPickCarDetail.returnHomebaseName = modelHomebase.getName();
                // The same car is passed back as the page param so the detail page shows it with
                // the chosen return homebase.
                pageManager.switchPage(PageManager.PAGE_PICK_CAR_DETAIL, modelCar);
            }
        };
    }


    private void getReturnHomebase() {
        // cancel(true) means the old task's onPostExecute never runs, so it cannot add its rows to
        // the list.
        if (taskGetReturnHomebase != null) {
            taskGetReturnHomebase.cancel(true);
        }

        taskGetReturnHomebase = new TaskGetReturnHomebase();
        taskGetReturnHomebase.execute();
    }
    class TaskGetReturnHomebase extends AsyncTask<Void, Void, List<ModelHomebase>> {
        @Override
        protected void onPreExecute() {
            App.showLoading(true);
            super.onPreExecute();
        }

        @Override
        protected List<ModelHomebase> doInBackground(Void... params) {
            // Runs off the main thread with the ids that loadPageManagerParams derived.
            return Utils.getRetParks(hostId, outletsId);
        }

        @Override
        protected void onPostExecute(List<ModelHomebase> result) {
            // A null result sets no adapter, so the list stays empty; the loading indicator is
            // still hidden below.
            if (result != null) {
                int countOfHomebases = result.size();
                Log.d(TAG,"countOfHomebases===" + countOfHomebases);
                for (int i = 0; i < countOfHomebases; i++) {
                    ModelHomebase homebase = result.get(i);
                    if (homebase != null) {
                        // The location is read again for each homebase. If it is null, every
                        // homebase gets the same fixed 136.0F, so they tie when sorted.
                        Location location = GlobalVars.getCurrentLocation();
                        if (location == null) {
                            homebase.setDistance(136.0F);
                            modelHomebases.add(homebase);
                        } else {
                            // Location.distanceTo gives the straight-line distance in metres.
                            homebase.setDistance(location.distanceTo(homebase.getLocation()));
                            modelHomebases.add(homebase);
                        }
                    }
                }

                adapterGrid = new GridAdapter(ctx, modelHomebases);
                // Sorting uses the distances just set, so the rows appear in distance order when
                // the adapter is attached.
                adapterGrid.sortByDistance();
                listView.setAdapter(adapterGrid);
                listView.setOnItemClickListener(onItemClickListenerRow());
                listView.destroyDrawingCache();
            }
            // Runs whether or not a result came back, so the indicator never stays on after the
            // task.
            App.showLoading(false);
            super.onPostExecute(result);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(MotoristActivity2.TAG, "FragmentGrid onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(MotoristActivity2.TAG, "FragmentGrid onCreateView()");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(MotoristActivity2.TAG, "FragmentGrid onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(MotoristActivity2.TAG, "FragmentGrid onPause()");
        super.onPause();
    }

    @Override
    public void onDetach() {
        Log.d(MotoristActivity2.TAG, "FragmentGrid onDetach()");
        super.onDetach();
    }

}
