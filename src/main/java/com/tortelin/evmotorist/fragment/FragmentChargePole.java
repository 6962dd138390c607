/*
 * Shows charge poles either on an AMap map or as a four-level tree list of city, district,
 * homebase and pole. initVars and each finished pole download call getFilterChargePoles, which
 * orders the global poles, sets their distances and builds the tree rows through setModelElement.
 * onResume clears the map and, when poles exist, sorts them and places markers through
 * initVariable and setMarker. Tapping a marker shows a window filled by render, whose button asks
 * AMapNavi for a walking route from mNaviStart, kept current by location fixes, to mNaviEnd;
 * onCalculateRouteSuccess then draws the route. Static fields (aMap, viewHolder, the pole lists,
 * the route ends) are shared with the static marker methods, so onCreateView and initMap must run
 * before any marker is placed.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.ChargePoleAdapter;
import com.tortelin.evmotorist.adapter.TreeViewAdapter;
import com.tortelin.evmotorist.adapter.TreeViewItemClickListener;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.config.OnCommonDataDownloadListener;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.ModelDistrict;
import com.tortelin.evmotorist.model.ModelElement;
import com.tortelin.evmotorist.model.charge_pole.ModelChargePole;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Registers itself for data downloads, navigation events, map touches, marker and info-window
 * clicks, info-window views and location, so the callbacks below are wired up in initMap, activate
 * and onResume.
 */
@SuppressWarnings("deprecation")
public class FragmentChargePole extends BaseFragment implements OnCommonDataDownloadListener, AMapNaviListener, AMap.OnMapTouchListener,
		AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, LocationSource, AMapLocationListener {

	/**
	 * Static so the static setMarker can use its bitmap helpers; it is assigned in onCreateView,
	 * which therefore has to run before any marker is placed.
	 */
	static ViewHolder viewHolder;
	static final String TAG = FragmentChargePole.class.getSimpleName();
	ChargePoleAdapter chargePoleAdapter;
	TreeViewAdapter treeViewAdapter;
	TreeViewItemClickListener treeViewItemClickListener;
	Button btnListView;
	Button btnMapView;

	/**
	 * Every homebase from GlobalVars, read by setModelElement, render and setMarker; it stays null
	 * until initVars runs.
	 */
	static List<ModelHomebase> homebaseListAll = null;

	static Handler handler;
	/**
	 * Nearest pole and its homebase after initVariable sorts; showGridLocation falls back to this
	 * pole's position.
	 */
	static ModelHomebase modelHomebase = null;
	static ModelChargePole modelChargePole = null;
	/**
	 * mNaviStart is replaced on each successful AMap location fix, and mNaviEnd by render for the
	 * tapped homebase and by setMarker for the nearest pole.
	 */
	static NaviLatLng mNaviStart = new NaviLatLng(39.989614, 116.481763);
	static NaviLatLng mNaviEnd = new NaviLatLng(39.983456, 116.315495);

	/**
	 * Set to true only once a computed path has been drawn, and to false on a failed calculation.
	 */
	private boolean mIsCalculateRouteSuccess = false;
	private RouteOverLay mRouteOverLay; // 导航路径图对象

	// 地图和导航参数
	private MapView mapView;
	/**
	 * The shared AMapNavi instance; this fragment registers as its listener in initMap and removes
	 * itself in onDestroy.
	 */
	private AMapNavi mAMapNavi;
	/**
	 * Given by the map in activate and cleared in deactivate; location fixes reach the map's blue
	 * dot only while it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate, then destroyed and set to null in deactivate, so the next
	 * activate starts a fresh request.
	 */
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Kept in the fragment rather than the view, so a recreated view restores whichever of map or
	 * list was last chosen; setLvCarVisibility also reads it.
	 */
	int pageShow = 0;
	/**
	 * When non-null, onResume draws markers from this list instead of filterChargePoles, and an
	 * empty one shows the empty message.
	 */
	static List<ModelChargePole> listChargePole;
	List<ModelChargePole> originChargePoles;
	/**
	 * The global poles reordered by getFilterChargePoles, with poles that have no homebase
	 * dropped.
	 */
	List<ModelChargePole> homebaseChargePoles;
	List<ModelDistrict> districts = null;
	/**
	 * Poles with a homebase and a distance set, in homebaseChargePoles order; it is null when the
	 * global list is null or empty.
	 */
	static List<ModelChargePole> filterChargePoles;
	/**
	 * Static so setMarker and initVariable can draw without an instance; set in initMap.
	 */
	static AMap aMap;
	/**
	 * Last tapped marker, whose info window onTouch hides on any map touch.
	 */
	private Marker currentMarker = null;

	/**
	 * Loaded once in initVars; both must be BitmapDrawable because the resize helpers cast them.
	 */
	static Drawable imageFree;
	static Drawable imageCharge;

	View.OnClickListener onClickListener;

	/**
	 * elements holds only the top-level city rows, elementsData every row at all levels in
	 * depth-first order; both are handed to TreeViewAdapter in onCreateView.
	 */
	private ArrayList<ModelElement> elements;
	private ArrayList<ModelElement> elementsData;

	static PageManager mPageManager;

	@Override
	public void initVars(Activity parentActivity) {
		handler = new Handler(Looper.getMainLooper());
		districts = GlobalVars.getDistricts();
		homebaseListAll = GlobalVars.getHomebases();
		// Must come after districts and homebaseListAll are set, because setModelElement walks
		// both.
		getFilterChargePoles();
		mPageManager = PageManager.getInstance();
		// The free and pay marker icons, later scaled to fixed pixel sizes in the ViewHolder
		// helpers.
		imageFree = getResources().getDrawable(R.drawable.charger_map_3x);
		imageCharge = getResources().getDrawable(R.drawable.charger_map_pay_3x);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_charge_pole, container,
				false);
		// Created before the adapter is installed, and kept in the static field for setMarker and
		// setLvCarVisibility.
		viewHolder = new ViewHolder(view);
		// Gets the element lists filled by getFilterChargePoles during initVars.
		treeViewAdapter = new TreeViewAdapter(elements, elementsData, inflater,
				ctx);
		treeViewItemClickListener = new TreeViewItemClickListener(
				treeViewAdapter);

		viewHolder.setTreeListChargePoleAdapter(treeViewAdapter);

		mapView = (MapView) view.findViewById(R.id.amap);

		// MapView needs its onCreate before initMap calls getMap.
		mapView.onCreate(savedInstanceState);
		initMap();

		btnListView = (Button) view.findViewById(R.id.btn_list_view);
		// Both toggle buttons start hidden; their listeners below swap which view is visible and
		// record the choice in pageShow.
		btnListView.setVisibility(View.GONE);

		btnMapView = (Button) view.findViewById(R.id.btn_map_view);
		btnMapView.setVisibility(View.GONE);

		btnListView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				viewHolder.lvChargePole.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.GONE);
				pageShow = 1;

			}
		});

		btnMapView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				viewHolder.lvChargePole.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
				pageShow = 0;

			}
		});

		// 0: map shown, 1: list shown
		switch (pageShow) {
		case 0:
			viewHolder.lvChargePole.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
			break;
		case 1:
			viewHolder.lvChargePole.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public View bindViews(LayoutInflater inflater, ViewGroup container) {
		// Returns no view; the layout is inflated directly in onCreateView.
		return null;
	}

	/**
	 * Makes this fragment the handler of every map callback; setLocationSource together with
	 * setMyLocationEnabled(true) makes the map call activate and deactivate.
	 */
	private void initMap() {
		aMap = mapView.getMap();
		mAMapNavi = AMapNavi.getInstance(ctx);
		mAMapNavi.setAMapNaviListener(this);
		aMap.setOnMapTouchListener(this); // method onTouch
		aMap.setOnMarkerClickListener(this); // method onMakerClick
		aMap.setOnMapLoadedListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 显示定位层并且地图跟随移动

		// Created once with no path; onCalculateRouteSuccess supplies a path and draws it.
		mRouteOverLay = new RouteOverLay(aMap, null);

	}

	/**
	 * Returns only top-level districts, those with no parent, in districts order, but puts the
	 * ones whose name contains the district_adapter_city_bj string first. For example top-level
	 * [A, Bj, C] yields [Bj, A, C].
	 */
	private List<ModelDistrict> getCity() {
		List<ModelDistrict> Chiefs = new ArrayList<ModelDistrict>();
		ModelDistrict chief;
		for (int i = 0; i < districts.size(); i++) {
			chief = districts.get(i);
			ModelDistrict parent = chief.getParent();
			if (parent == null) {
				if (chief.getName().contains(
						ctx.getString(R.string.district_adapter_city_bj))) {
					Chiefs.add(chief);
				}
			}
		}
		for (int i = 0; i < districts.size(); i++) {
			chief = districts.get(i);
			ModelDistrict parent = chief.getParent();
			if (parent == null) {
				if (!chief.getName().contains(
						ctx.getString(R.string.district_adapter_city_bj))) {
					Chiefs.add(chief);
				}
			}
		}
		return Chiefs;

	}

	/**
	 * Returns the direct children of parentId in districts order, one level deep, leaving out the
	 * district with id 53.
	 */
	private List<ModelDistrict> getDistrict(int parentId) {
		ModelDistrict data;
		List<ModelDistrict> childDatas = new ArrayList<ModelDistrict>();
		for (int i = 0; i < districts.size(); i++) {
			data = districts.get(i);
			ModelDistrict parent = districts.get(i).getParent();
			if (parent != null) {
				if (parent.getId() == parentId && data.getId() != 53)
					childDatas.add(data);
			}
		}
		return childDatas;
	}

	/**
	 * Builds the tree rows at levels 0 city, 1 district, 2 homebase and 3 pole. countid gives each
	 * row the next id and each child records its parent row's id, so a city is 1, its district 2,
	 * a homebase 3, that homebase's two poles 4 and 5 and the next homebase 6. Only city rows go
	 * into elements, while every row goes into elementsData.
	 */
	private void setModelElement() {
		List<ModelDistrict> Chiefs = new ArrayList<ModelDistrict>();
		List<ModelDistrict> workers = new ArrayList<ModelDistrict>();
		int countid = 0;
		ModelDistrict chief;
		Chiefs.clear();
		Chiefs = getCity();

		for (int i = 0; i < Chiefs.size(); i++) {
			chief = Chiefs.get(i);
			countid += 1;
			ModelElement schief = new ModelElement(null, null, chief.getName(),
					0, 0, countid, -1, true, false);
			elements.add(schief);
			elementsData.add(schief);
			workers.clear();
			workers = getDistrict(chief.getId());
			for (int j = 0; j < workers.size(); j++) {
				ModelDistrict worker = workers.get(j);
				countid += 1;
				ModelElement sworker = new ModelElement(null, null,
						worker.getName(), 0, 1, countid, schief.getId(), true,
						false);
				elementsData.add(sworker);
				// Homebases are matched to the district by name, not by id.
				for (int k = 0; k < homebaseListAll.size(); k++) {
					ModelHomebase groupword = homebaseListAll.get(k);
					if (groupword.getDistrict().getName()
							.equals(worker.getName())) {
						countid += 1;
						// The homebase row carries its pole count, found by homebase id among
						// filterChargePoles, while the pole rows below are matched by homebase
						// name.
						ModelElement sgworker = new ModelElement(groupword,
								null, groupword.getName(),
								getChargePolesByHomebase(groupword.getId())
										.size(), 2, countid, sworker.getId(),
								true, false);
						elementsData.add(sgworker);
						for (int l = 0; l < filterChargePoles.size(); l++) {
							ModelChargePole chargePole = filterChargePoles
									.get(l);
							if (chargePole.getHomebase().getName()
									.equals(groupword.getName())) {
								countid += 1;
								// A pole row is labelled with its homebase name, a dash and the
								// pole id, for example a pole 12 at homebase X becomes "X-12".
								ModelElement scworker = new ModelElement(
										chargePole.getHomebase(), chargePole,
										chargePole.getHomebase().getName()
												+ "-" + chargePole.getId(), 0,
										3, countid, sgworker.getId(), false,
										false);
								elementsData.add(scworker);
							}

						}

					}

				}
			}
		}

	}

	/**
	 * Rebuilds elements, elementsData, homebaseChargePoles and filterChargePoles from the global
	 * pole list on each call. setModelElement appends to the fresh element lists, so nothing
	 * carries over between calls. With no poles it leaves the tree lists empty and no filtered
	 * poles, so that onResume shows the empty message (this may run before the view exists).
	 */
	private void getFilterChargePoles() {
		elements = new ArrayList<ModelElement>();
		elementsData = new ArrayList<ModelElement>();

		originChargePoles = new ArrayList<ModelChargePole>();
		originChargePoles = GlobalVars.getChargePoles();
		int countOfChargePoles = 0;

		if (originChargePoles != null) {
			countOfChargePoles = originChargePoles.size();
		}
		// Returns before building anything, leaving the tree lists empty and filterChargePoles
		// null.
		if (countOfChargePoles == 0) {
			filterChargePoles = null;
			return;
		}

		homebaseChargePoles = new ArrayList<ModelChargePole>();
		homebaseChargePoles.clear();
		ModelChargePole chargePole;
		ModelHomebase homebase;
		// The first pass keeps poles whose district has id 2 or whose parent has id 2, and the
		// second pass takes the rest, so for P1 under parent 7 and P2 in district 2 the order
		// becomes [P2, P1]. Poles without a homebase are skipped in both passes.
		for (int i = 0; i < countOfChargePoles; i++) {
			chargePole = originChargePoles.get(i);
			homebase = chargePole.getHomebase();
			if (homebase == null) {
				continue;
			}
			ModelDistrict district = homebase.getDistrict();
			// Assumes every homebase has a district, because its parent is read without a null
			// check.
			ModelDistrict parent = district.getParent();
			if (parent == null) {
				if (district.getId() == 2) {
					homebaseChargePoles.add(chargePole);
				}

			} else if (parent.getId() == 2) {
				homebaseChargePoles.add(chargePole);
			}
		}

		for (int i = 0; i < countOfChargePoles; i++) {
			chargePole = originChargePoles.get(i);
			homebase = chargePole.getHomebase();
			if (homebase == null) {
				continue;
			}
			ModelDistrict district = homebase.getDistrict();
			ModelDistrict parent = district.getParent();
			if (parent == null) {
				if (district.getId() != 2) {
					homebaseChargePoles.add(chargePole);
				}

			} else if (parent.getId() != 2) {
				homebaseChargePoles.add(chargePole);
			}
		}

		filterChargePoles = new ArrayList<ModelChargePole>();
		filterChargePoles.clear();

		for (int i = 0; i < homebaseChargePoles.size(); i++) {
			chargePole = homebaseChargePoles.get(i);
			homebase = chargePole.getHomebase();
			if (homebase == null) {
				continue;
			}
			// The location is read for each pole; when it is missing or its latitude or longitude
			// is exactly 0, every distance is 0, so the stable sort in initVariable keeps the
			// order built above.
			Location location = GlobalVars.getCurrentLocation();
			if (location != null && location.getLatitude() != 0
					&& location.getLongitude() != 0) {
				// Location.distanceTo gives the distance in meters.
				chargePole.setDistance(location.distanceTo(chargePole
						.getLocation()));
				filterChargePoles.add(chargePole);
			} else {
				chargePole.setDistance(0);
				filterChargePoles.add(chargePole);
			}

		}

		// Can only be empty here when every pole lacked a homebase, in which case the empty
		// message is shown and no tree rows are built.
		if (filterChargePoles.size() == 0) {
			viewHolder.setLvCarVisibility(View.GONE);
			return;
		}
		// Runs last because it reads filterChargePoles and getChargePolesByHomebase.
		setModelElement();
	}

	@Override
	public void onHomebasesDownloadingFinished() {
	}

	@Override
	public void onChargePolesDownloadingFinished() {
		// Rebuilds the pole lists and tree rows when new pole data arrives; this listener is
		// registered in onResume and removed in onPause.
		getFilterChargePoles();

	}

	@Override
	public void onCarModelsDownloadingFinished() {
	}

	/**
	 * An inner class, so it reaches pageShow, mapView, ctx and getResources of the fragment.
	 */
	class ViewHolder {
		ListView lvChargePole;

		RelativeLayout rldummy;
		TextView tvDummyTxt;

		public ViewHolder(View view) {
			bindViews(view);
		}

		private void bindViews(View view) {
			lvChargePole = (ListView) view.findViewById(R.id.lv_chargePole);
			// The list starts hidden, and onCreateView then shows whichever view pageShow selects.
			lvChargePole.setVisibility(View.GONE);

			rldummy = (RelativeLayout) view.findViewById(R.id.rl_dummy);
			tvDummyTxt = (TextView) view.findViewById(R.id.tv_dummy_txt);
		}

		/**
		 * Sorts by distance before attaching, so the rows appear nearest first.
		 */
		public void setLvChargePoleAdapter(ChargePoleAdapter chargePoleAdapter) {
			chargePoleAdapter.sortByDistance();
			lvChargePole.setAdapter(chargePoleAdapter);

			lvChargePole.setOnItemClickListener(onItemClickListenerRow());
		}

		public void setTreeListChargePoleAdapter(
				TreeViewAdapter treeViewAdapter) {
			lvChargePole.setAdapter(treeViewAdapter);

			lvChargePole
					.setOnItemClickListener(treeViewItemClickListener);
		}

		private AdapterView.OnItemClickListener onItemClickListenerRow() {
			return new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			};
		}

		public void setLvCarVisibility(int visibility) {
			// Any value but View.VISIBLE, INVISIBLE included, is treated like GONE and shows the
			// empty message. pageShow decides whether the map or the list is toggled.
			if (visibility == View.VISIBLE) {
				rldummy.setVisibility(View.GONE);
				switch (pageShow) {

				case 0:
					mapView.setVisibility(View.VISIBLE);
					break;
				case 1:
					viewHolder.lvChargePole.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}

			} else {

				switch (pageShow) {

				case 0:
					mapView.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.lvChargePole.setVisibility(View.GONE);
					break;
				default:
					break;
				}

				tvDummyTxt.setText(ctx
						.getString(R.string.chargepoles_empty));
				rldummy.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Reuses the bitmap of a BitmapDrawable; any other drawable is drawn onto a new bitmap at
		 * its intrinsic size, with a missing size such as -1 raised to 1, giving a 1x1 bitmap.
		 */
		public Bitmap drawableToBitmap(Drawable drawable) {
			Bitmap bitmap = null;
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				bitmap = bitmapDrawable.getBitmap();
			} else {
				int intrinsicWidth = drawable.getIntrinsicWidth();
				intrinsicWidth = intrinsicWidth > 0 ? intrinsicWidth : 1;
				int intrinsicHeight = drawable.getIntrinsicHeight();
				intrinsicHeight = intrinsicHeight > 0 ? intrinsicHeight : 1;
				bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
			}
			return bitmap;
		}

		/**
		 * Scales the icon to 72x102 pixels without filtering, whatever the screen density; the
		 * cast requires a BitmapDrawable.
		 */
		public Drawable resizeDrawableForFree(Drawable image) {
			Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 72, 102,
					false);
			return new BitmapDrawable(getResources(), bitmapResized);
		}

		/**
		 * The same scaling as above but to 118x163 pixels.
		 */
		public Drawable resizeDrawableForPay(Drawable image) {
			Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
			Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 118, 163,
					false);
			return new BitmapDrawable(getResources(), bitmapResized);
		}

	}


	@Override
	public void onLocationChanged(Location location) {
		// Only stores the fix in GlobalVars; unlike the AMapLocation callback it neither updates
		// mNaviStart nor moves the camera.
		GlobalVars.refreshLocation(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(ctx, getResources().getString(R.string.navi_open_network), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
		// The error code is appended directly to the failure text.
		showToast(ctx.getString(R.string.route_arrange_failed) + errorCode);
		mIsCalculateRouteSuccess = false;
	}

	@Override
	public void onCalculateRouteSuccess() {
		// With no path nothing is drawn and the success flag keeps its value.
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		if (naviPath == null) {
			return;
		}
		// 获取路径规划线路，显示到地图上
		mRouteOverLay.setRouteInfo(naviPath);
		// The end point uses the transparent_border drawable converted through drawableToBitmap.
		mRouteOverLay.setEndPointBitmap(viewHolder
				.drawableToBitmap(ctx.getResources().getDrawable(R.drawable.transparent_border)));
		mRouteOverLay.addToMap();
		mIsCalculateRouteSuccess = true;
	}

	/**
	 * Fallback after a failed route request, adding one marker at the nearest pole titled with its
	 * homebase name; the true argument asks the map to move so the marker is in view.
	 */
	private void showGridLocation() {
		MarkerOptions markOptions = new MarkerOptions();
		if (modelChargePole != null) {
			Location location = modelChargePole.getLocation();
			markOptions.title(modelChargePole.getHomebase().getName());
			markOptions.position(new LatLng(location.getLatitude(), location
					.getLongitude()));

			ArrayList<MarkerOptions> markerOptions = new ArrayList<MarkerOptions>();
			markerOptions.add(markOptions);

			aMap.addMarkers(markerOptions, true);

		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			currentMarker = marker;
		} else {
			marker.showInfoWindow();
			currentMarker = marker;
		}
		// Returning true keeps the map's own marker-click handling from showing the window again
		// after the toggle.
		return true;
	}

	private void showToast(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayPointIndex) {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int naviType) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
	}

	@Override
	public void onMapLoaded() {
	}

	@Override
	public void onTouch(MotionEvent event) {
		// Any touch on the map hides the last tapped marker's window.
		if (currentMarker != null) {
			currentMarker.hideInfoWindow();
		}

	}

	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	@Override
	public View getInfoContents(Marker marker) {

		// Inflates and fills the same layout as getInfoWindow; AMap uses the getInfoWindow view
		// when it is non-null, which replaces the whole window frame.
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View infoWindow = inflater.inflate(R.layout.layout_map_info_window,
				null);

		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public View getInfoWindow(final Marker marker) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View infoWindow = inflater.inflate(R.layout.layout_map_info_window,
				null);

		render(marker, infoWindow);
		return infoWindow;

	}

	/**
	 * Sets the name from the marker title, then fills the other fields from the first homebase
	 * whose name equals that title. When no homebase matches, only the name is shown and the
	 * button gets no listener. A charger type other than 0 or 1 leaves the source text empty.
	 */
	public void render(final Marker marker, View view) {
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
		TextView tvFactory = (TextView) view
				.findViewById(R.id.tv_factory_name);
		TextView tvCountFast = (TextView) view.findViewById(R.id.tv_count_fast);
		TextView tvCountSlow = (TextView) view.findViewById(R.id.tv_count_slow);
		TextView tvSourceTitle = (TextView) view
				.findViewById(R.id.tv_source_title);
		TextView tvSource = (TextView) view.findViewById(R.id.tv_source);
		Button btnNavi = (Button) view.findViewById(R.id.btn_navi);

		String title = marker.getTitle();
		tvName.setText(title);

		for (int i = 0; i < homebaseListAll.size(); i++) {
			ModelHomebase homebase = homebaseListAll.get(i);
			String name = homebase.getName();
			if (name.equals(title)) {
				tvAddress.setText(homebase.getAddress());
				tvFactory.setText(homebase.getDescribe().getChargerFactory());
				tvCountFast.setText(homebase.getDescribe()
						.getChargerFastAmount() + "");
				tvCountSlow.setText(homebase.getDescribe()
						.getChargerSlowAmount() + "");
				// 0: private, 1: public
				switch (homebase.getDescribe().getChargerType()) {
				case 0:
					tvSource.setText(ctx.getResources().getString(
							R.string.chargepoles_private));
					break;
				case 1:
					tvSource.setText(ctx.getResources().getString(
							R.string.chargepoles_public));
					break;
				default:
					break;
				}

				// The static destination is set when the window is rendered, so the click uses
				// whichever homebase was rendered last.
				mNaviEnd = new NaviLatLng(homebase.getLocation().getLatitude(),
						homebase.getLocation().getLongitude());

				btnNavi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// A true result only means the request was accepted; the route is drawn
						// later in onCalculateRouteSuccess.
						boolean calculateFootRouteResult = mAMapNavi
								.calculateWalkRoute(mNaviStart, mNaviEnd);

						if (calculateFootRouteResult) {
							showToast(ctx
									.getString(R.string.route_arrange_success));
							LatLng markerStart3 = new LatLng(mNaviStart
									.getLatitude(), mNaviStart.getLongitude());
							LatLng markerFinish31 = new LatLng(mNaviEnd
									.getLatitude(), mNaviEnd.getLongitude());
							LatLngBounds bounds3 = new LatLngBounds.Builder()
									.include(markerStart3)
									.include(markerFinish31).build();

							// Fits the camera to both route ends with 50 pixels of padding.
							aMap.moveCamera(CameraUpdateFactory
									.newLatLngBounds(bounds3, 50));
							marker.hideInfoWindow();
						} else {
							showToast(ctx
									.getString(R.string.route_arrange_failed));
							showGridLocation();
						}
					}
				});
				break;
			}

		}

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Only fixes with error code 0 are used; each one moves the blue dot, updates the
			// global location and mNaviStart, and zooms to level 13.
			if (amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
				GlobalVars.refreshLocation(amapLocation);
				mNaviStart = new NaviLatLng(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Only the first activate creates the manager, which asks for network fixes every 60 000
		// ms or after 10 meters of movement.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(ctx);
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 60 * 1000, 10, this);// 高德定位
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onResume() {
		// The download listener is registered before the lifecycle calls, and MapView has to get
		// onResume along with the fragment.
		GlobalVars.addListener(this);
		super.onResume();
		mapView.onResume();

		// With no poles the map is cleared and the empty message shown. Otherwise listChargePole,
		// when non-null, takes priority over filterChargePoles for the markers.
		if (filterChargePoles == null || filterChargePoles.size() == 0) {
			if (aMap != null) {
				aMap.clear();
			}
			viewHolder.setLvCarVisibility(View.GONE);
			return;
		} else if (listChargePole != null) {
			if (listChargePole.size() == 0) {
				viewHolder.setLvCarVisibility(View.GONE);
			} else {
				if (aMap != null) {
					aMap.clear();
					initVariable(listChargePole);
				}
				viewHolder.setLvCarVisibility(View.VISIBLE);
			}
		} else {
			if (aMap != null) {
				aMap.clear();
				initVariable(filterChargePoles);
			}
			viewHolder.setLvCarVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sorts the given list in place by ascending distance using a stable sort, so distances [850,
	 * 120, 0] become [0, 120, 850], and then takes the first pole as the nearest. The list must
	 * not be empty because of get(0).
	 */
	public static void initVariable(List<ModelChargePole> listChargePole) {

		Collections.sort(listChargePole, new Comparator<ModelChargePole>() {

			@Override
			public int compare(ModelChargePole lhs, ModelChargePole rhs) {
				return Float.compare(lhs.getDistance(), rhs.getDistance());
			}
		});
		modelChargePole = listChargePole.get(0);
		modelHomebase = modelChargePole.getHomebase();
		setMarker(modelChargePole, modelHomebase, listChargePole);
	}

	/**
	 * The destination is the pole's own location, or its homebase's when that is null. The map is
	 * cleared, the nearest pole always gets the free icon, and then every homebase gets its own
	 * marker.
	 */
	private static void setMarker(ModelChargePole modelChargePole,
			ModelHomebase modelHomebase, List<ModelChargePole> listChargePole) {
		Location locationEnd;
		if (modelChargePole.getLocation() != null) {
			locationEnd = modelChargePole.getLocation();
		} else {
			locationEnd = modelChargePole.getHomebase().getLocation();
		}

		FragmentChargePole.mNaviEnd = new NaviLatLng(locationEnd.getLatitude(),
				locationEnd.getLongitude());

		LatLng markerFinish3 = new LatLng(FragmentChargePole.mNaviEnd.getLatitude(),
				FragmentChargePole.mNaviEnd.getLongitude());

		aMap.clear();
		aMap.addMarker(new MarkerOptions()
				.position(markerFinish3)
				.title(modelHomebase.getName())
				.icon(BitmapDescriptorFactory
						.fromBitmap(viewHolder
								.drawableToBitmap(viewHolder
										.resizeDrawableForFree(imageFree)))));

		// Adds one marker per homebase. Charger type 0 uses the free icon and 1 the pay icon;
		// other types get no marker.
		for (int i = 0; i < homebaseListAll.size(); i++) {
			ModelHomebase homebase = homebaseListAll.get(i);
			// This local mNaviEnd hides the static field, so the loop leaves the navigation
			// destination unchanged.
			NaviLatLng mNaviEnd = new NaviLatLng(homebase.getLocation().getLatitude(),
					homebase.getLocation().getLongitude());

			LatLng markerFinish3ALL = new LatLng(mNaviEnd.getLatitude(),
					mNaviEnd.getLongitude());
			// 0: free, 1: pay
			switch (homebase.getDescribe().getChargerType()) {
			case 0:
				aMap.addMarker(new MarkerOptions()
						.position(markerFinish3ALL)
						.title(homebase.getName())
						.icon(BitmapDescriptorFactory
								.fromBitmap(viewHolder
										.drawableToBitmap(viewHolder
												.resizeDrawableForFree(imageFree)))));
				break;
			case 1:
				aMap.addMarker(new MarkerOptions()
						.position(markerFinish3ALL)
						.title(homebase.getName())
						.icon(BitmapDescriptorFactory
								.fromBitmap(viewHolder
										.drawableToBitmap(viewHolder
												.resizeDrawableForPay(imageCharge)))));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onPause() {
		// The listener is removed and location updates stop through deactivate, so no data or
		// fixes arrive while the fragment is paused.
		GlobalVars.removeListener(this);
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Checked because state can be saved before onCreateView has assigned mapView.
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Removes this fragment from the shared navigation instance so it stops receiving route
		// callbacks.
		AMapNavi.getInstance(ctx).removeAMapNaviListener(this);
	}

	/**
	 * Returns the poles in filterChargePoles with the given homebase id, in list order, or an
	 * empty list when filterChargePoles is null; every pole there has a homebase because
	 * getFilterChargePoles skips those without one.
	 */
	private List<ModelChargePole> getChargePolesByHomebase(int id) {
		List<ModelChargePole> chargePoles = new ArrayList<ModelChargePole>();
		chargePoles.clear();
		if (filterChargePoles != null) {
			int countOfChargePoles = filterChargePoles.size();
			for (int i = 0; i < countOfChargePoles; i++) {
				ModelChargePole chargePole = filterChargePoles.get(i);
				ModelHomebase modelHomebase = chargePole.getHomebase();
				if (id == modelHomebase.getId()) {

					chargePoles.add(chargePole);
				}

			}
		}
		return chargePoles;
	}

}
