/*
 * Lets the user pick a province and then a county in two spinners, and lists the homebases in that
 * choice, sorted by distance. initVars reads the page params host and area and then builds the
 * province adapter from GlobalVars.getDistricts(). bindViews attaches that adapter. Choosing a
 * province rebuilds the county spinner, and choosing a county rebuilds the homebase list. Tapping
 * a row hands the chosen homebase to FragmentPickCar's static fields, in a way set by the static
 * source. The shared preference key "provinceId" carries a one-shot province choice that onResume
 * applies and then resets to -9.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.tortelin.evmotorist.App;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.DistrictAdapter;
import com.tortelin.evmotorist.adapter.GridAdapter;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

import java.util.ArrayList;
import java.util.List;

public class FragmentGrid extends BaseFragment {
    private Spinner spinnerProvince = null;
    private Spinner spinnerCounty = null;
    private ListView listView = null;

    /**
     * Province id passed in through page param PAGE_GRID. When it is 0, the province matching
     * R.string.district_adapter_city_bj is listed first instead.
     */
    int host = 0;
    /**
     * County id passed in through page param PAGE_GRID. When it is -1, the first county is selected
     * instead of searching for a match.
     */
    int area = -1;

    /**
     * Built once in loadData, before any view exists. The county adapter is replaced each time a
     * province is selected.
     */
    private DistrictAdapter districtAdapterProvince = null;
    private DistrictAdapter districtAdapterCounty = null;
    /**
     * The full district list, held so getDistrict can filter it later. loadData must have run
     * before any province is selected.
     */
    private List<ModelDistrict> districts = null;

    /**
     * Static, so it is set from outside before this page opens and outlives the instance. 0 jumps
     * to page PAGE_PICK_CAR, 1 and 2 fill the car filter and pop back, and any other value makes a
     * row tap do nothing.
     */
    public static int source = 0;

    @Override
    public void initVars(Activity activity) {
        // Params are loaded first because loadData branches on host.
        pageManager = PageManager.getInstance();
        loadPageManagerParams();
        loadData();
    }

    public void loadData(){
        // Two passes over the top-level districts (parent null) put the chosen province first and
        // keep the rest in list order. Example: A(id 3), B(id 5) and C(id 7, parent A) with host 5
        // give [B, A], and C is left out. A host matching no district leaves the plain list order.
        if(host!=0){
            List<ModelDistrict> arrayListProvince = new ArrayList<>();
            ArrayList<ModelDistrict> districtsProvinceItems = new ArrayList<>();
            districts = GlobalVars.getDistricts();
            ModelDistrict data;
            ModelDistrict parent;
            for(int i=0; i<districts.size(); i++){
                data = districts.get(i);
                parent = data.getParent();
                if(parent == null && data.getId() == host){
                    districtsProvinceItems.add(data);
                }
            }
            for(int i=0; i<districts.size(); i++){
                data = districts.get(i);
                parent = data.getParent();
                if(parent == null && data.getId() != host){
                    districtsProvinceItems.add(data);
                }
            }

            for (ModelDistrict district : districtsProvinceItems) {
                arrayListProvince.add(district);
            }
            districtAdapterProvince = new DistrictAdapter(ctx, true, arrayListProvince);

        }
        else{
            List<ModelDistrict> arrayListProvince = new ArrayList<>();
            ArrayList<ModelDistrict> districtsProvinceItems = new ArrayList<>();
            districts = GlobalVars.getDistricts();
            ModelDistrict data;
            ModelDistrict parent;
            for(int i=0; i<districts.size(); i++){
                data = districts.get(i);
                parent = data.getParent();
                // Every top-level district whose name contains the resource string goes first, so
                // several can lead if several match.
                if(parent == null && data.getName().contains(ctx.getString(R.string.district_adapter_city_bj))){
                    districtsProvinceItems.add(data);
                }
            }

            for(int i=0; i<districts.size(); i++){
                data = districts.get(i);
                parent = data.getParent();
                if(parent == null && !data.getName().contains(ctx.getString(R.string.district_adapter_city_bj))){
                    districtsProvinceItems.add(data);
                }
            }
            for (ModelDistrict district : districtsProvinceItems) {
                arrayListProvince.add(district);
            }
            districtAdapterProvince = new DistrictAdapter(ctx, true, arrayListProvince);
        }
    }

    /**
     * Expects page param PAGE_GRID to be an Object[] holding two Integers, host then area. A
     * missing param keeps the defaults 0 and -1, and a wrong shape throws ClassCastException or
     * ArrayIndexOutOfBoundsException.
     */
    public void loadPageManagerParams(){
        Object[] param = null;
        param = (Object[]) pageManager.getPageParam(PageManager.PAGE_GRID);
        if(param != null){
            host = (int) param[0];
            area = (int) param[1];
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Log.d(MotoristActivity2.TAG, "FragmentGrid onAttach()");
        super.onAttach(activity);
    }

    @Override
    public View bindViews(LayoutInflater inflater, ViewGroup container) {
        // bindViews uses districtAdapterProvince, so initVars must already have run.
        View ret = inflater.inflate(R.layout.fragment_grid, container, false);
        spinnerProvince = (Spinner) ret.findViewById(R.id.spinnerProvince);
        spinnerProvince.setAdapter(districtAdapterProvince);
        spinnerProvince.setOnItemSelectedListener(onItemSelectedListenerProvince());
        // Selecting the first province lets the province listener fill the county spinner.
        spinnerProvince.setSelection(0);
        spinnerCounty = (Spinner) ret.findViewById(R.id.spinnerCounty);
        listView = (ListView) ret.findViewById(R.id.listViewResult);

        return ret;
    }

    private AdapterView.OnItemSelectedListener onItemSelectedListenerProvince() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(MotoristActivity2.TAG, "#onItemSelectedListenerProvince, position:"+position);
                // A new county adapter is built for each province change, holding only that
                // province's children from getDistrict.
                ModelDistrict modelDistrictProvince = districtAdapterProvince.getItem(position);
                if (modelDistrictProvince != null) {
                    districtAdapterCounty = new DistrictAdapter(ctx, false, getDistrict(modelDistrictProvince.getId()));
                    spinnerCounty.setAdapter(districtAdapterCounty);
                    spinnerCounty.setOnItemSelectedListener(onItemSelectedListenerCounty());
                    // The same area is searched for on every province change. If no county has
                    // that id, setSelection is not called.
                    if(area!=-1) {
                        for (int i = 0; i < districtAdapterCounty.getCount(); i++) {
                            ModelDistrict modelDistrictCounty = districtAdapterCounty.getItem(i);
                            if (modelDistrictCounty != null) {
                                if (area == modelDistrictCounty.getId()) {
                                    spinnerCounty.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                    else{
                        spinnerCounty.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }
    private AdapterView.OnItemSelectedListener onItemSelectedListenerCounty() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d(MotoristActivity2.TAG, "#onItemSelectedListenerCounty, position:"+position);
                // The province comes from the spinner's current selection, because this listener
                // is only given the county position.
                ModelDistrict modelDistrictProvince = (ModelDistrict) spinnerProvince.getSelectedItem();
                ModelDistrict modelDistrictCounty = districtAdapterCounty.getItem(position);
                if (modelDistrictProvince != null) {
                    int iCounty;
                    // A missing county becomes -1, which makes getHomeBases list every homebase in
                    // the province.
                    if (modelDistrictCounty == null) {
                        iCounty = -1;
                    } else {
                        iCounty = modelDistrictCounty.getId();
                    }
                    List<ModelHomebase> listHomeBase = getHomeBases(modelDistrictProvince.getId(), iCounty);
                    GridAdapter adapterGrid = new GridAdapter(ctx, listHomeBase, modelDistrictProvince, modelDistrictCounty);
                    // Sorting uses the distances that getHomeBases set, which are 0 when there is
                    // no usable location.
                    adapterGrid.sortByDistance();
                    listView.setAdapter(adapterGrid);
                    listView.setOnItemClickListener(onItemClickListenerRow());
                    listView.destroyDrawingCache();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    private AdapterView.OnItemClickListener onItemClickListenerRow() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are ModelHomebase, so the cast holds for rows from
                // GridAdapter.
                ModelHomebase modelHomebase = (ModelHomebase) parent.getItemAtPosition(position);
                switch (source) {
                    case 0:
                        // Expects the homebase's district and that district's parent to be
                        // non-null. The parent id becomes the province and the district id the
                        // county, model -1 is stored, and outlets is set to the homebase id.
                        FragmentPickCar.pageNo = 0;
                        FragmentPickCar.host = modelHomebase.getDistrict().getParent().getId();
                        FragmentPickCar.model = -1;
                        FragmentPickCar.outlets = modelHomebase.getId();
                        FragmentPickCar.area = modelHomebase.getDistrict().getId();

                        // The province is saved here so that this page's onResume can select it
                        // when the page shows again. commit writes synchronously before the page
                        // switch.
                        SharedPreferences sharedPreferences = GlobalVars.getSharedPreferences(ctx);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("provinceId", FragmentPickCar.host);
                        editor.putInt("countyId", FragmentPickCar.area);
                        editor.commit();

                        pageManager.switchPage(PageManager.PAGE_PICK_CAR);
                        break;
                    case 1:
                    case 2:
                        // Fills the car filter from the homebase and shows the filter window
                        // against the tapped row.
                        FragmentPickCar.Filter.nameHomebase = modelHomebase.getName();
                        FragmentPickCar.Filter.idHomebase = modelHomebase.getId();
                        FragmentPickCar.Filter.cityHomebase = modelHomebase.getDistrict().getParent().getId();
                        FragmentPickCar.Filter.districtHomebase = modelHomebase.getDistrict().getId();
                        FragmentPickCar.Filter.setHomebaseCity();
                        FragmentPickCar.Filter.showCarFilterWindow(view, ctx);

                        // After popping the back stack, the page manager's id is set to
                        // PAGE_PICK_CAR directly, with no page switch.
                        App.getActivity().getFragmentManager().popBackStack();
                        pageManager.setPageId(PageManager.PAGE_PICK_CAR);

                        MotoristActivity2.tvFilterCancel.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    /**
     * Returns the districts whose parent id equals provinceId, in list order. Example: a province
     * 3 with children 10, 53 and 11 gives [10, 11].
     */
    private List<ModelDistrict> getDistrict(int provinceId){

        List<ModelDistrict> result = new ArrayList<>();
        ModelDistrict data;
        ModelDistrict parent;

        for(int i=0; i<districts.size(); i++){
            data = districts.get(i);
            parent = districts.get(i).getParent();
            // The district with id 53 is always left out of the county list.
            if(parent != null && parent.getId()==provinceId && data.getId()!=53){
                result.add(data);
            }
        }

        return result;
    }

    private List<ModelHomebase> getHomeBases(int province, int county){
        List<ModelHomebase> result = new ArrayList<>();
        result.clear();
        List<ModelHomebase> homebases = GlobalVars.getHomebases();
        if (homebases != null) {
            ModelDistrict districtOfProvince;
            ModelDistrict districtOfCounty;
            ModelHomebase homebase;
            // For a negative county, every homebase whose district's parent matches the province
            // is kept. Entries that are null or have no district are skipped.
            if (county < 0) {
                int countOfHomebases = homebases.size();
                for (int i = 0; i < countOfHomebases; i++) {
                    homebase = homebases.get(i);
                    if (homebase != null && homebase.getDistrict() != null) {
                        districtOfProvince = homebase.getDistrict().getParent();
                        if (districtOfProvince != null && (province == districtOfProvince.getId())) {
                            Location location = GlobalVars.getCurrentLocation();
                            // A location counts only when it is non-null and neither coordinate is
                            // exactly 0. Otherwise each distance is set to 0F, so sorting keeps no
                            // real order.
                            if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
                                homebase.setDistance(location.distanceTo(homebase.getLocation()));
                                result.add(homebase);
                            } else {
                                homebase.setDistance(0F);
                                result.add(homebase);
                            }
                        }
                    }
                }
            } else {
                // For a county, both the district id and its parent id must match. No distance is
                // set here, so sorting uses each homebase's existing value.
                int countOfHomebases = homebases.size();
                for (int i = 0; i < countOfHomebases; i++) {
                    homebase = homebases.get(i);
                    districtOfProvince = homebase.getDistrict() == null ? null : homebase.getDistrict().getParent();
                    districtOfCounty = homebase.getDistrict();
                    if (districtOfProvince != null && (province == districtOfProvince.getId()) && districtOfCounty != null && (county == districtOfCounty.getId())) {
                        result.add(homebase);
                    }
                }

            }
        }
        return result;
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
        SharedPreferences sharedPreferences = GlobalVars.getSharedPreferences(ctx);
        // -9 means no province was saved.
        int provinceId = sharedPreferences.getInt("provinceId", -9);
        if (provinceId != -9) {
            for (int i = 0; i < districtAdapterProvince.getCount(); i++) {
                ModelDistrict modelDistrictProvince = districtAdapterProvince.getItem(i);
                if (modelDistrictProvince != null) {
                    if (provinceId == modelDistrictProvince.getId()) {
                        // Changing the selection triggers the province listener, which rebuilds
                        // the counties and the list.
                        spinnerProvince.setSelection(i);
                        break;
                    }
                }
            }
        }

        // Resets the key on every resume, so a saved province is applied only once.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("provinceId", -9);
        editor.commit();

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
