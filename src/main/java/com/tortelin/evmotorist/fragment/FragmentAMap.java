/*
 * Reads a homebase or car once from the page manager in initVars, turns its location into the
 * route's end point and marks it on the map. The map uses this class as its location source:
 * activate starts network location updates, and each error-free update is passed to the map's dot
 * and stored in GlobalVars. Until a route request has been accepted, that update also becomes the
 * start of a walking route. The route that AMapNavi later reports is drawn as an overlay. MapView
 * lifecycle calls are forwarded, and pausing stops location updates.
 */
package com.tortelin.evmotorist.fragment;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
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
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.manager.PageManager;
import com.tortelin.evmotorist.model.grid.ModelHomebase;
import com.tortelin.evmotorist.model.vehicle.ModelCar;

/**
 * Page PAGE_MAP: shows the homebase or car given as page parameter on the map with a marker, tracks
 * the user's position and draws a walking route from the first fix to it. Back returns to the
 * calling page through the activity's back stack.
 */
@SuppressWarnings("deprecation")
public class FragmentAMap extends BaseFragment implements AMapNaviListener, LocationSource, AMapLocationListener {

	static final String TAG = FragmentAMap.class.getSimpleName();

	private MapView mapView;
	private AMap aMap;
	private AMapNavi mAMapNavi;
	private RouteOverLay mRouteOverLay;
	/**
	 * Set by the map in activate and cleared in deactivate; updates reach the map only while it is
	 * set.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created lazily in activate and destroyed in deactivate, so at most one registration for
	 * updates exists at a time.
	 */
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * The destination and its name; mNaviEnd stays null when the page was opened without a
	 * parameter (the parameter is read once), and then only the user's position is shown.
	 */
	private NaviLatLng mNaviEnd;
	private String targetName;
	/**
	 * True once calculateWalkRoute has accepted a request; while true, later updates do not ask
	 * for another route. onCalculateRouteFailure sets it back to false.
	 */
	private boolean mRouteRequested = false;

	@Override
	public void initVars(Activity activity) {
		// Any other parameter type, or null, leaves location null, so no destination, marker or
		// route is set up.
		Object param = pageManager.getPageParam(PageManager.PAGE_MAP);
		Location location = null;
		if (param instanceof ModelHomebase) {
			ModelHomebase homebase = (ModelHomebase) param;
			location = homebase.getLocation();
			targetName = homebase.getName();
		} else if (param instanceof ModelCar) {
			ModelCar car = (ModelCar) param;
			location = car.getLocation();
			// A car with a homebase is labelled with the homebase name, otherwise with its license
			// plate number.
			targetName = car.getHomebase() != null ? car.getHomebase().getName() : car.getLicensePlateNo();
		}
		if (location != null) {
			mNaviEnd = new NaviLatLng(location.getLatitude(), location.getLongitude());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mapView is set only in bindViews, and the next lines use it, so super.onCreateView must
		// have called bindViews by this point.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The MapView must receive onCreate with the saved state before getMap in initMap.
		mapView.onCreate(savedInstanceState);
		initMap();
		return view;
	}

	@Override
	public View bindViews(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.layout_map, container, false);
		mapView = (MapView) view.findViewById(R.id.amap);
		return view;
	}

	private void initMap() {
		aMap = mapView.getMap();
		// AMapNavi is a shared instance; making this page its listener is what routes
		// onCalculateRouteSuccess and onCalculateRouteFailure here, and onDestroy undoes it.
		mAMapNavi = AMapNavi.getInstance(ctx);
		mAMapNavi.setAMapNaviListener(this);
		// With this class as location source the map calls activate and deactivate;
		// setMyLocationEnabled turns that layer on.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// The overlay starts empty and only gets a path in onCalculateRouteSuccess.
		mRouteOverLay = new RouteOverLay(aMap, null);

		if (mNaviEnd != null) {
			LatLng end = new LatLng(mNaviEnd.getLatitude(), mNaviEnd.getLongitude());
			aMap.addMarker(new MarkerOptions().position(end).title(targetName));
			// Bounds built from a single point centre the camera on the destination, with 50 px
			// padding.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(end).build(), 50));
		}
	}

	/**
	 * Asks for a walking route from start to the destination and fits both on screen. A refused
	 * request is asked again on the next fix.
	 */
	private void calculateRoute(NaviLatLng start) {
		// The return value only says whether the request was accepted; the route itself arrives
		// later in onCalculateRouteSuccess or onCalculateRouteFailure.
		mRouteRequested = mAMapNavi.calculateWalkRoute(start, mNaviEnd);
		if (mRouteRequested) {
			showToast(ctx.getString(R.string.route_arrange_success));
			// The camera is fitted to start and end at once, before the route is drawn.
			LatLngBounds bounds = new LatLngBounds.Builder()
					.include(new LatLng(start.getLatitude(), start.getLongitude()))
					.include(new LatLng(mNaviEnd.getLatitude(), mNaviEnd.getLongitude())).build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
		} else {
			showToast(ctx.getString(R.string.route_arrange_failed));
		}
	}

	private void showToast(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Updates with a non-zero error code, and updates arriving while mListener is null, are
		// dropped entirely; GlobalVars is not touched then either.
		if (mListener != null && amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			mListener.onLocationChanged(amapLocation);
			GlobalVars.refreshLocation(amapLocation);
			// Example: the first good update sends a request; if it is accepted, mRouteRequested
			// becomes true and later updates only move the dot. If it is refused, the next update
			// tries again.
			if (mNaviEnd != null && !mRouteRequested) {
				calculateRoute(new NaviLatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Repeated activate calls only replace the listener; the existing manager keeps its single
		// registration.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(ctx);
			// Network provider, at most one update per 60 * 1000 = 60000 ms, minimum distance 10.
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 60 * 1000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Nulling the field lets the next activate create and register a new manager.
		mAMapLocationManager = null;
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = mAMapNavi.getNaviPath();
		// Without a path there is nothing to draw, and the overlay is left as it was.
		if (naviPath == null) {
			return;
		}
		mRouteOverLay.setRouteInfo(naviPath);
		mRouteOverLay.addToMap();
	}

	@Override
	public void onCalculateRouteFailure(int errorCode) {
		// errorCode is appended directly after the failure text.
		showToast(ctx.getString(R.string.route_arrange_failed) + errorCode);
		// Planned again on the next fix.
		mRouteRequested = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop while the page is not shown.
		deactivate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mapView is still null if the view was never created when state is saved.
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// AMapNavi is shared, so this page stops listening when it goes.
		AMapNavi.getInstance(ctx).removeAMapNaviListener(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		// These plain Location callbacks only update the shared position; they reach neither the
		// map nor the route.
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
		// Updates come from the network provider, so a disabled provider is reported with a long
		// toast asking to turn the network on.
		Toast.makeText(ctx, getResources().getString(R.string.navi_open_network), Toast.LENGTH_LONG).show();
	}

	/**
	 * This and the remaining navigation callbacks do nothing; this page only calculates and draws
	 * a route and never starts navigation.
	 */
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
}
