/*
 * Robolectric tests that drive GpsActivity through its views and check three outputs: the text the
 * map view renders (centre, zoom and marker), the SPUtils keys "pre_location" and "map_history",
 * and String events posted on the default EventBus. Each test starts from cleared preferences with
 * this instance subscribed, then opens the screen with open(), which waits until the map shows a
 * marker. Tests act by setting text, clicking views or choosing wheel positions in the latest
 * dialog, and search() and pick() let pending work settle after each click so assertions see the
 * result. wgsToBd09 checks the posted coordinate by running it forward into the map's coordinate
 * system.
 */
package io.flutter.plugins.baidu;

import static com.htyun.yunsj.Screens.text;
import static com.htyun.yunsj.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.htyun.yunsj.R;
import com.htyun.yunsj.Screens;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The GPS picker, started by its Intent with no extras, against the Baidu map and location stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GpsActivityTest {
    /** The stand-in's default fix (bd09ll), Beijing's centre. */
    private static final String FIX = "39.915119,116.403963";

    /**
     * Every String posted on the default bus during one test, in arrival order; JUnit makes a new
     * instance per test, so the list starts empty each time.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * EventBus delivers String events here only while this instance is registered in setUp.
     */
    @Subscribe
    public void onEvent(String location) {
        events.add(location);
    }

    @Before
    public void setUp() {
        // Clears stored preferences so a "pre_location" or "map_history" left by an earlier test
        // cannot change what the picker opens with.
        SPUtils.getInstance().clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this the process-wide default bus would keep delivering to instances of finished
        // tests.
        EventBus.getDefault().unregister(this);
    }

    private GpsActivity open() {
        GpsActivity activity = Screens.launch(GpsActivity.class).get();
        // The map's text gains a "marker" line only once a point has been placed, so every test
        // starts from a settled map.
        Screens.waitFor(() -> map(activity).contains("marker"));
        return activity;
    }

    private static String map(GpsActivity activity) {
        // Reads the map description from the map view's first child, e.g. "centre
        // 39.915119,116.403963, zoom 16.0\nmarker 39.915119,116.403963"; a first child that is not
        // a TextView fails with ClassCastException.
        return ((TextView) activity.<ViewGroup>findViewById(R.id.mapView).getChildAt(0)).getText().toString();
    }

    private static void search(GpsActivity activity, String term) {
        activity.<EditText>findViewById(R.id.etLocation).setText(term);
        // Clicking rlSearch searches for whatever etLocation holds; the always-true waitFor is
        // there only to let the work the click queued run before the caller asserts.
        activity.findViewById(R.id.rlSearch).performClick();
        Screens.waitFor(() -> true);
    }

    /** Picks the given positions in the open picker and confirms. */
    private static void pick(int... positions) {
        // The newest dialog Robolectric recorded; asserting it is showing stops a stale, dismissed
        // picker from being driven when the click opened nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Position i goes to wheel i, so at most two positions can be passed; a third would index
        // past this array.
        int[] wheels = {R.id.pickerview_options1, R.id.pickerview_options2};
        for (int i = 0; i < positions.length; i++) {
            // E.g. pick(2, 1) sets options1 to 2, then options2 to 1, letting the first wheel's
            // change settle before the second is set.
            dialog.<Spinner>findViewById(wheels[i]).setSelection(positions[i]);
            Screens.waitFor(() -> true);
        }
        // Submit applies the chosen positions; the history test uses pickerview_cancel instead,
        // which clears the history.
        dialog.findViewById(R.id.pickerview_submit).performClick();
        Screens.waitFor(() -> true);
    }

    @Test
    public void opensWithMapAndCurrentLocationMarker() {
        GpsActivity activity = open();
        // With nothing saved, the map centres and marks FIX at zoom 16.0, and the area and address
        // fields are filled from that fix.
        assertEquals("centre " + FIX + ", zoom 16.0\nmarker " + FIX, map(activity));
        assertEquals("北京市", text(activity, R.id.tvArea));
        assertEquals("北京市东城区东长安街", text(activity, R.id.etLocation));
    }

    @Test
    public void backClosesWithoutSaving() {
        GpsActivity activity = open();
        activity.findViewById(R.id.rlBack).performClick();
        assertTrue(activity.isFinishing());
        // getString gives "" for an absent key, so this proves nothing was saved, and the empty
        // list that nothing was posted.
        assertEquals("", SPUtils.getInstance().getString("pre_location"));
        assertTrue(events.isEmpty());
    }

    @Test
    public void searchHistoryKeepsTenNewestFirst() {
        GpsActivity activity = open();
        // A blank term is not recorded.
        search(activity, "  ");
        assertEquals("", SPUtils.getInstance().getString("map_history"));
        // Eleven searches into a history that keeps ten: newest first, so t1 falls off the end.
        for (int i = 1; i <= 11; i++) {
            search(activity, "t" + i);
        }
        assertEquals("t11,t10,t9,t8,t7,t6,t5,t4,t3,t2", SPUtils.getInstance().getString("map_history"));
        // Repeating a term moves it to the front instead of adding a duplicate: t5 leaves its old
        // slot and the list stays at ten.
        search(activity, "t5");
        assertEquals("t5,t11,t10,t9,t8,t7,t6,t4,t3,t2", SPUtils.getInstance().getString("map_history"));
    }

    @Test
    public void searchHistoryPicksAndClears() {
        GpsActivity activity = open();
        activity.findViewById(R.id.tvSearchHistory).performClick();
        // With no history the button only shows a toast and opens no picker.
        assertEquals("没有内容！", toast());

        search(activity, "天安门");
        search(activity, "故宫");
        activity.findViewById(R.id.tvSearchHistory).performClick();
        // The history lists newest first ("故宫", then "天安门"), so position 1 is the older search,
        // and the choice is written into etLocation.
        pick(1);
        assertEquals("天安门", text(activity, R.id.etLocation));

        activity.findViewById(R.id.tvSearchHistory).performClick();
        // Cancelling the history picker clears the stored history rather than only closing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.pickerview_cancel).performClick();
        assertEquals("清除成功", toast());
        assertEquals("", SPUtils.getInstance().getString("map_history"));
    }

    @Test
    public void areaPickerSetsTheCity() {
        GpsActivity activity = open();
        activity.findViewById(R.id.rlArea).performClick();
        pick(2, 1);
        assertEquals("深圳市", text(activity, R.id.tvArea));
    }

    @Test
    public void searchInChosenCityAndPickMovesMarker() {
        GpsActivity activity = open();
        activity.findViewById(R.id.rlArea).performClick();
        pick(2, 1);
        // The search is limited to the city chosen above: the Shenzhen match for "站" is listed and
        // the Beijing one is not.
        search(activity, "站");
        List<String> shown = Screens.visibleTexts(activity);
        // Results show as "name(address)"; the list's text is the failure message, so a miss
        // prints everything that was shown.
        assertTrue(shown.toString(), shown.contains("深圳北站(深圳市龙华区致远中路28号)"));
        assertFalse(shown.toString(), shown.contains("北京西站(北京市丰台区莲花池东路118号)"));
        pick(0);
        // Choosing a result puts only its name, without the address, into etLocation, and the map
        // re-centres and moves its marker to that point.
        assertEquals("深圳北站", text(activity, R.id.etLocation));
        assertEquals("centre 22.616237,114.036128, zoom 16.0\nmarker 22.616237,114.036128", map(activity));
    }

    @Test
    public void changeLocationStoresBd09AndPostsWgs84() {
        GpsActivity activity = open();
        activity.findViewById(R.id.rlChangeLocation).performClick();
        assertEquals("修改成功", toast());
        // Stored as "lat,lon,area,address", with the point in bd09 exactly as on the map.
        assertEquals(FIX + ",北京市,北京市东城区东长安街", SPUtils.getInstance().getString("pre_location"));
        assertEquals(1, events.size());
        // Only the first two fields of the event, latitude then longitude, are read.
        String[] wgs = events.get(0).split(",");
        double lat = Double.parseDouble(wgs[0]);
        double lon = Double.parseDouble(wgs[1]);
        // Baidu's offset here is several hundred metres: the event is not the map's bd09 point.
        assertTrue(Math.abs(lat - 39.915119) > 0.005 && Math.abs(lon - 116.403963) > 0.005);
        // Taken forward, WGS-84 -> GCJ-02 -> BD-09, the posted point lands back on the marker.
        double[] bd = wgsToBd09(lat, lon);
        // A tolerance of 1e-5 degrees, about a metre, allows for the rounding of the reverse and
        // forward transforms.
        assertEquals(39.915119, bd[0], 1e-5);
        assertEquals(116.403963, bd[1], 1e-5);
    }

    @Test
    public void savedLocationWinsOverTheFix() {
        // A saved value in the same four-field form wins over the fix: area, address and map all
        // come from it.
        SPUtils.getInstance().put("pre_location", "30.551395,114.309233,武汉市,黄鹤楼");
        GpsActivity activity = open();
        assertEquals("武汉市", text(activity, R.id.tvArea));
        assertEquals("黄鹤楼", text(activity, R.id.etLocation));
        assertEquals("centre 30.551395,114.309233, zoom 16.0\nmarker 30.551395,114.309233", map(activity));
    }

    @Test
    public void aLocationSavedWithTheAddressClearedComesBack() {
        GpsActivity activity = open();
        activity.<EditText>findViewById(R.id.etLocation).setText("");
        activity.findViewById(R.id.rlChangeLocation).performClick();
        // A cleared address leaves an empty fourth field, so the stored string ends with a comma.
        assertEquals(FIX + ",北京市,", SPUtils.getInstance().getString("pre_location"));
        // A second launch reads that value back, and the trailing empty field returns as an empty
        // address with the area and point intact.
        activity = open();
        assertEquals("北京市", text(activity, R.id.tvArea));
        assertEquals("", text(activity, R.id.etLocation));
        assertEquals("centre " + FIX + ", zoom 16.0\nmarker " + FIX, map(activity));
    }

    /** The published forward transforms (WGS-84 -> GCJ-02 offset, then GCJ-02 -> BD-09). */
    private static double[] wgsToBd09(double lat, double lon) {
        // Semi-major axis in metres and squared eccentricity of the Krasovsky ellipsoid, the
        // constants the GCJ-02 formula uses.
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        // The offset polynomials are evaluated relative to 105°E, 35°N.
        double x = lon - 105.0;
        double y = lat - 35.0;
        // The sine term shared by the latitude and longitude offsets.
        double common = (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
        double dLat = -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3
                + (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
        double dLon = 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3
                + (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
        double rad = Math.toRadians(lat);
        double magic = 1 - ee * Math.sin(rad) * Math.sin(rad);
        // The offsets come out in metres; latitude is turned into degrees through the meridian
        // radius a(1-ee)/magic^1.5, and longitude through the parallel radius
        // a/sqrt(magic)·cos(lat).
        double gLat = lat + dLat * 180 / ((a * (1 - ee)) / (magic * Math.sqrt(magic)) * Math.PI);
        double gLon = lon + dLon * 180 / (a / Math.sqrt(magic) * Math.cos(rad) * Math.PI);
        double xPi = Math.PI * 3000 / 180;
        // BD-09 perturbs the GCJ-02 point in polar form, radius z and angle theta, before the
        // fixed shift.
        double z = Math.sqrt(gLon * gLon + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
        double theta = Math.atan2(gLat, gLon) + 0.000003 * Math.cos(gLon * xPi);
        // Returns {lat, lon}, shifted by 0.006 in latitude and 0.0065 in longitude.
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
