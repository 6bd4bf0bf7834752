package com.qualcomm.qct.dlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qmapbridge.MapBridgeGeoPoint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The GPL back end (API type 3) through the map bridge stand-in, and the session's map tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GplMapTest {
    static final long T0 = 1700000000000L;

    public static MainActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DLTApplication.getInstance().getSessionConfigParams().setApiType(3);
        return main;
    }

    public static void feed(double lat, double lon, long time) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(5);
        loc.setTime(time);
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    /** Lets the back end's looper thread deliver, then runs the main looper, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static void touch(View v, int x, int y, long holdMs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPressAndPick(View v, String title) {
        touch(v, 10, 10, 1000);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(title + " not in context menu");
    }

    /** Pixel of a coordinate, from two points of the view's own projection (it is linear). */
    static int[] pixel(GoogleMapView map, double lat, double lon) {
        MapBridgeGeoPoint a = map.projection_fromPixels(0, 0), b = map.projection_fromPixels(100, 100);
        return new int[] {
            (int) Math.round(100 * (lon * 1e6 - a.getLongitudeE6()) / (b.getLongitudeE6() - a.getLongitudeE6())),
            (int) Math.round(100 * (lat * 1e6 - a.getLatitudeE6()) / (b.getLatitudeE6() - a.getLatitudeE6()))};
    }

    @Test
    public void gplSessionFixesAreFedLocationsDrawnOnMapAndTapPicksOne() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.main_start_button).performClick();
        GPSInfoTabActivity tabs = Robolectric.buildActivity(GPSInfoTabActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GoogleMapView map = (GoogleMapView) tabs.findViewById(R.id.googleMapView);
        double[][] fixes = {{37.4220, -122.0840}, {37.4221, -122.0839}, {37.4222, -122.0840}};
        for (int i = 0; i < fixes.length; i++) {
            final int n = i + 1;
            // the request's interval is 1 s: a location 0.5 s after a relayed one is not relayed
            waitFor(() -> { feed(fixes[n - 1][0], fixes[n - 1][1], T0 + 2000 * n);
                    return map.sessionDBMgr.getNumParsedPositionLocEvents() >= n; });
            feed(50, 50, T0 + 2000 * n + 500);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<ParsedPositionLocEvent> events = new ArrayList<ParsedPositionLocEvent>();
        map.sessionDBMgr.getParsedPositionLocEvents(0, 3, events);
        assertEquals(3, map.sessionDBMgr.getNumParsedPositionLocEvents());
        for (int i = 0; i < 3; i++) {
            assertEquals(fixes[i][0], events.get(i).getLatitude(), 1e-9);
            assertEquals(fixes[i][1], events.get(i).getLongitude(), 1e-9);
        }

        ((TabHost) tabs.findViewById(R.id.gps_info_tabhost)).setCurrentTabByTag(GPSInfoTabActivity.TAB_GOOGLE_MAP);
        View root = tabs.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap));
        for (double[] f : fixes) {
            int[] p = pixel(map, f[0], f[1]);
            assertEquals(Color.BLUE, bitmap.getPixel(p[0], p[1]));
        }

        longPressAndPick(map, "Stop Fixes");
        longPressAndPick(map, "Select Replay Start:1");
        int[] p = pixel(map, fixes[1][0], fixes[1][1]);
        touch(map, p[0] + 3, p[1] - 3, 50);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .matches("(?s)Replay Start Point = 2\n.*UTC msec: " + (T0 + 4000)));
    }
}
