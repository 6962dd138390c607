/*
 * Robolectric tests that launch the whole activity, open the charge-pole page through the side
 * menu and check what it shows. They cover the map markers, the info window and the walking route
 * planned from it, the hidden tree list of cities, districts, homebases and poles, the pole list
 * row, the empty state, and the website button. The launch helper waits until five poles are
 * loaded, and every marker and tree count below rests on that data. walkTo taps a marker and then
 * the info window's navigate button, and reads the route back from the navigation singleton. The
 * @Before reset keeps statics from one test out of the next.
 */
package com.tortelin.evmotorist.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.tortelin.evmotorist.AppHost;
import com.tortelin.evmotorist.MotoristActivity2;
import com.tortelin.evmotorist.R;
import com.tortelin.evmotorist.adapter.ChargePoleAdapter;
import com.tortelin.evmotorist.adapter.TreeViewAdapter;
import com.tortelin.evmotorist.config.GlobalVars;
import com.tortelin.evmotorist.fragment.FragmentChargePole;
import com.tortelin.evmotorist.fragment.FragmentGrid;
import com.tortelin.evmotorist.model.ModelElement;
import com.tortelin.evmotorist.model.charge_pole.ModelChargePole;
import com.tortelin.evmotorist.model.grid.ModelHomebase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The charge-pole page (80): markers, info window and walking route, its tree, the website button. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChargePoleTest {

    /** The page state a fresh process starts with (test methods share the app's statics). */
    @Before
    public void freshProcess() {
        AppHost.newProcess();
    }

    /** Starts the app and waits for the base data. */
    private static ActivityController<MotoristActivity2> launch() {
        ActivityController<MotoristActivity2> main = AppHost.launch();
        // Blocks until exactly five poles are loaded, with 30 passed as the wait limit; the page
        // built before that would show partial markers and tree rows.
        AppHost.waitFor(() -> GlobalVars.getChargePoles().size() == 5, 30);
        return main;
    }

    /** Opens the charge-pole page through the menu. */
    private static MotoristActivity2 openChargePoles(ActivityController<MotoristActivity2> main) {
        MotoristActivity2 activity = main.get();
        // Index 3 of the side menu leads to the charge-pole page; the activity returned is the
        // same one the controller holds.
        AppHost.menu(activity, 3);
        return activity;
    }

    /**
     * Searches only the markers currently on screen; a missing title fails the test with a message
     * naming it instead of returning null.
     */
    private static Marker marker(AMap map, String title) {
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the homebase's marker and the navigate button of its info window; returns the route. */
    private static AMapNaviPath walkTo(MapView mapView, String title) {
        mapView.getMap().clickMarker(marker(mapView.getMap(), title));
        mapView.findViewById(R.id.btn_navi).performClick();
        // Lets the work queued by the tap finish before the toast and the route are read.
        AppHost.idle();
        assertEquals("Route planned", ShadowToast.getTextOfLatestToast());
        // The info window is closed once the route is planned, so its navigate button is no longer
        // found in the map view.
        assertNull(mapView.findViewById(R.id.btn_navi));
        // The navigation singleton keeps the last planned path, so each call returns the route of
        // the tap just made.
        return AMapNavi.getInstance(mapView.getContext()).getNaviPath();
    }

    @Test
    public void mapMarksThePolesAndPlansAWalkToATappedHomebase() {
        MotoristActivity2 activity = openChargePoles(launch());
        MapView mapView = (MapView) activity.findViewById(R.id.amap);
        AMap map = mapView.getMap();
        assertEquals(View.VISIBLE, mapView.getVisibility());
        // The nearest pole, then every homebase with the free (0) or paying (1) charger icon.
        List<Marker> markers = map.getMapScreenMarkers();
        // Eight markers: one for the nearest pole and one for each of the seven homebases checked
        // below.
        assertEquals(8, markers.size());
        assertEquals("望京站", markers.get(0).getTitle());
        List<String> titles = new ArrayList<>();
        for (Marker marker : markers.subList(1, markers.size())) {
            titles.add(marker.getTitle());
        }
        List<ModelHomebase> homebases = GlobalVars.getHomebases();
        assertEquals(7, homebases.size());
        for (ModelHomebase homebase : homebases) {
            // Every homebase has charger type 0 or 1, the two icon kinds the markers use.
            assertTrue(homebase.getDescribe().getChargerType() <= 1);
            assertTrue(homebase.getName(), titles.contains(homebase.getName()));
        }
        // The two stations carry different icon bitmaps, told apart here by their widths, 72 and
        // 118.
        assertEquals(72, marker(map, "三里屯站").getIcons().get(0).getWidth());
        assertEquals(118, marker(map, "五道口站").getIcons().get(0).getWidth());

        // Tapping a marker fills the info window with that homebase's name, address, operator,
        // fast and slow counts and source.
        map.clickMarker(marker(map, "五道口站"));
        assertEquals("五道口站", text(mapView, R.id.tv_name));
        assertEquals("北京市海淀区成府路28号", text(mapView, R.id.tv_address));
        assertEquals("星星充电", text(mapView, R.id.tv_factory_name));
        assertEquals("1", text(mapView, R.id.tv_count_fast));
        assertEquals("2", text(mapView, R.id.tv_count_slow));
        assertEquals("Public", text(mapView, R.id.tv_source));
        // A second tap refills the same window views, so the source changes from "Public" to
        // "Private".
        map.clickMarker(marker(map, "三里屯站"));
        assertEquals("Private", text(mapView, R.id.tv_source));
        // The window is as wide as its widest row: a long address shows on one line.
        map.clickMarker(marker(map, "望京站"));
        // Idling lets layout run, so line count and widths below are measured values rather than
        // zeros.
        AppHost.idle();
        TextView address = (TextView) mapView.findViewById(R.id.tv_address);
        View row = (View) address.getParent();
        assertEquals("北京市朝阳区望京街10号", address.getText().toString());
        assertEquals(1, address.getLineCount());
        // The window's container is at least as wide as the address row, so the row is not
        // squeezed into wrapping.
        assertTrue(((View) row.getParent()).getWidth() >= row.getWidth());

        // Before any fix the walk starts at the default start.
        AMapNaviPath path = walkTo(mapView, "五道口站");
        // With no location fix yet, the route starts at the app's default point, latitude
        // 39.989614.
        assertEquals(39.989614, path.getStartPoint().getLatitude(), 1e-6);
        assertEquals(39.9926, path.getEndPoint().getLatitude(), 1e-4);
        assertEquals(116.3376, path.getEndPoint().getLongitude(), 1e-4);

        // A faked fix becomes the start of the next walk, replacing the default point.
        AppHost.locate(activity, 39.95, 116.40);
        path = walkTo(mapView, "三里屯站");
        assertEquals(39.95, path.getStartPoint().getLatitude(), 1e-6);
        assertEquals(116.40, path.getStartPoint().getLongitude(), 1e-6);
        assertEquals(39.937, path.getEndPoint().getLatitude(), 1e-4);
        // The camera fits both ends.
        CameraPosition camera = map.getCameraPosition();
        // The camera target is the midpoint of start and end: latitude (39.95 + 39.937) / 2 =
        // 39.9435, longitude (116.40 + 116.4551) / 2 = 116.42755.
        assertEquals((39.95 + 39.937) / 2, camera.target.latitude, 1e-4);
        assertEquals((116.40 + 116.4551) / 2, camera.target.longitude, 1e-4);
    }

    @Test
    public void hiddenListHoldsCitiesDistrictsHomebasesAndPoles() {
        MotoristActivity2 activity = openChargePoles(launch());
        ListView list = (ListView) activity.findViewById(R.id.lv_chargePole);
        // The list and its toggle button are hidden, but the adapter is already built, so clicks
        // can still drive the tree.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_list_view).getVisibility());
        TreeViewAdapter tree = (TreeViewAdapter) list.getAdapter();
        // At first only the two city rows are expanded into view.
        assertEquals("[北京, 杭州]", rows(tree));

        // The position passed is the row index in the currently expanded list, so indices shift as
        // rows open and close; the view can be null here.
        list.performItemClick(null, 0, 0);
        assertEquals("[北京, 朝阳区, 海淀区, 东城区, 杭州]", rows(tree));
        // Position 1 is now the first district; opening it lists its two homebases above the next
        // district.
        list.performItemClick(null, 1, 1);
        assertEquals("[北京, 朝阳区, 望京站, 三里屯站, 海淀区, 东城区, 杭州]", rows(tree));
        // The homebase row at position 2 reports two poles, the two rows that open under it next.
        assertEquals(2, ((ModelElement) tree.getItem(2)).getChargePoleCount());
        list.performItemClick(null, 2, 2);
        assertEquals("[北京, 朝阳区, 望京站, 望京站-501, 望京站-502, 三里屯站, 海淀区, 东城区, 杭州]", rows(tree));
        // A pole is a leaf; collapsing the city folds everything under it.
        list.performItemClick(null, 3, 3);
        assertEquals(9, tree.getCount());
        // Collapsing the city at position 0 hides every nested level, not only its districts.
        list.performItemClick(null, 0, 0);
        assertEquals("[北京, 杭州]", rows(tree));
        // With the first city folded again, position 1 is the second city, which opens to its two
        // districts.
        list.performItemClick(null, 1, 1);
        assertEquals("[北京, 杭州, 西湖区, 滨江区]", rows(tree));
    }

    /**
     * Joins the content text of each visible element in adapter order, formatted by List.toString
     * as "[a, b]".
     */
    private static String rows(TreeViewAdapter tree) {
        List<String> rows = new ArrayList<>();
        for (ModelElement element : tree.getElements()) {
            rows.add(element.getContentText());
        }
        return rows.toString();
    }

    /** A row of the pole list that showed a pole at distance 0, bound again to a pole farther off. */
    @Test
    public void aRecycledPoleRowShowsTheDistanceOfItsNewPole() {
        MotoristActivity2 activity = launch().get();
        // The pole "here" keeps its default distance, which the row shows as an INVISIBLE distance
        // view.
        ModelChargePole here = new ModelChargePole(1, null, "P1", GlobalVars.getHomebases().get(0), null, 1);
        ModelChargePole far = new ModelChargePole(2, null, "P2", GlobalVars.getHomebases().get(1), null, 1);
        // 1534 is shown as "1.53 km": 1534 / 1000 = 1.534, written with two decimals.
        far.setDistance(1534);
        ChargePoleAdapter adapter = new ChargePoleAdapter(activity, List.of(here));
        View row = adapter.getView(0, null, null);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.textViewDistance).getVisibility());
        adapter.setChargePoles(List.of(far));
        // Passing the old row as the convert view reuses it, so binding must set the distance view
        // back to VISIBLE rather than keep the earlier INVISIBLE.
        adapter.getView(0, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewDistance).getVisibility());
        assertEquals("1.53 km", text(row, R.id.textViewDistance));
    }

    @Test
    public void withoutPolesTheEmptyMessageShows() {
        ActivityController<MotoristActivity2> main = launch();
        // The pole list is emptied after loading but before the page opens, so the page takes its
        // empty branch.
        GlobalVars.setChargePoles(new ArrayList<>());
        MotoristActivity2 activity = openChargePoles(main);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_dummy).getVisibility());
        assertEquals("No charging stations", text(activity.findViewById(R.id.rl_dummy), R.id.tv_dummy_txt));
        // In the empty state the placeholder replaces the map, which is GONE rather than just
        // blank.
        assertEquals(View.GONE, activity.findViewById(R.id.amap).getVisibility());
    }

    @Test
    public void websiteButtonOpensTheBrowserAndComingBackShowsThePage() {
        ActivityController<MotoristActivity2> main = launch();
        MotoristActivity2 activity = openChargePoles(main);
        View button = activity.findViewById(R.id.tv_charge_pole_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        // The button first asks for confirmation in an alert dialog instead of leaving the app at
        // once.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Open the charging map website?", shadowOf(dialog).getMessage().toString());
        // Confirming starts an ACTION_VIEW intent carrying the website address as its data.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://m.cdz.moboj.com", browser.getDataString());

        // Pausing, stopping, restarting and resuming imitates coming back from the browser; the
        // holder must still hold the charge-pole fragment and its banner title.
        main.pause().stop();
        main.restart().resume();
        AppHost.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.holder) instanceof FragmentChargePole);
        assertEquals("Charging", text(activity.getWindow().getDecorView(), R.id.tv_banner_title));

        // another page, then the app is left and resumed again: that page stays
        AppHost.menu(activity, 2);
        main.pause().stop();
        main.restart().resume();
        AppHost.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.holder) instanceof FragmentGrid);
    }
}
