/*
 * Runs a live session with API type 3 set, feeds fixes, and checks that they are stored in the
 * map's session database, drawn in blue at their projected pixels, and that a tap picks the second
 * fix as the replay start. touch() builds a press held for a set looper time, and pixel() inverts
 * the map's projection from two sample points.
 */
package com.qualcomm.qct.dlt;

import static com.qualcomm.qct.dlt.LiveSessionTest.waitFor;
import static com.qualcomm.qct.dlt.MainActivityTest.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qmapbridge.MapBridgeGeoPoint;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The GPL back end (API type 3) through the map bridge stand-in, and the session's map tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GplMapTest {
    /**
     * Base epoch time in ms; fix n is fed at T0 + 2000·n.
     */
    static final long T0 = 1700000000000L;

    /**
     * The API type is set after the app has started and before any session, so the session started
     * later uses type 3.
     */
    public static MainActivity startApp() {
        MainActivity main = MainActivityTest.startApp();
        DLTApplication.getInstance().getSessionConfigParams().setApiType(3);
        return main;
    }

    /**
     * Down and up share the down time t, and the main looper moves on by holdMs between them, so a
     * 1000 ms hold is long enough to count as a long press. The final idle runs whatever the
     * release queued.
     */
    static void touch(View v, int x, int y, long holdMs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void longPressAndPick(View v, String title) {
        // A 1000 ms hold at (10, 10) opens the context menu, and the item is then picked by title.
        touch(v, 10, 10, 1000);
        LiveSessionTest.pickInMenu(title);
    }

    /** Pixel of a coordinate, from two points of the view's own projection (it is linear). */
    static int[] pixel(GoogleMapView map, double lat, double lon) {
        // With a at pixel (0,0) and b at (100,100), x = 100·(lonE6 − a.lon)/(b.lon − a.lon). For
        // example, if a.lon = -122090000 and b.lon = -122080000, then lon -122.084 gives
        // 100·6000/10000 = 60. Latitude gives y the same way.
        MapBridgeGeoPoint a = map.projection_fromPixels(0, 0), b = map.projection_fromPixels(100, 100);
        return new int[] {
            (int) Math.round(100 * (lon * 1e6 - a.getLongitudeE6()) / (b.getLongitudeE6() - a.getLongitudeE6())),
            (int) Math.round(100 * (lat * 1e6 - a.getLatitudeE6()) / (b.getLatitudeE6() - a.getLatitudeE6()))};
    }

    @Test
    public void gplSessionFixesAreFedLocationsDrawnOnMapAndTapPicksOne() throws Exception {
        MainActivity main = startApp();
        GPSInfoTabActivity tabs = LiveSessionTest.startSession(main).get();
        GoogleMapView map = (GoogleMapView) tabs.findViewById(R.id.googleMapView);
        double[][] fixes = {{37.4220, -122.0840}, {37.4221, -122.0839}, {37.4222, -122.0840}};
        for (int i = 0; i < fixes.length; i++) {
            // n is the 1-based fix number, copied into a final for the lambda. waitFor re-feeds
            // fix n on each poll until the database holds n events.
            final int n = i + 1;
            // the request's interval is 1 s: a location 0.5 s after a relayed one is not relayed
            waitFor(() -> { feed(fixes[n - 1][0], fixes[n - 1][1], T0 + 2000 * n, true);
                    return map.sessionDBMgr.getNumParsedPositionLocEvents() >= n; });
            // The point at (50, 50), 500 ms after fix n, must not be stored; the count of exactly
            // 3 below checks this.
            feed(50, 50, T0 + 2000 * n + 500, true);
        }
        // Lets any late delivery arrive before the database is counted and read.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<ParsedPositionLocEvent> events = new ArrayList<ParsedPositionLocEvent>();
        // Stored events come back in feed order, and each must match its fix to 1e-9 degrees.
        map.sessionDBMgr.getParsedPositionLocEvents(0, 3, events);
        assertEquals(3, map.sessionDBMgr.getNumParsedPositionLocEvents());
        for (int i = 0; i < 3; i++) {
            assertEquals(fixes[i][0], events.get(i).getLatitude(), 1e-9);
            assertEquals(fixes[i][1], events.get(i).getLongitude(), 1e-9);
        }

        ((TabHost) tabs.findViewById(R.id.gps_info_tabhost)).setCurrentTabByTag(GPSInfoTabActivity.TAB_GOOGLE_MAP);
        // The decor view is measured and laid out at 480×800 so the map has a size before it is
        // drawn into a bitmap of that size.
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

        // Fixes are stopped, then replay start selection is chosen from the menu; the tap lands 3
        // px right of and 3 px above the second fix.
        longPressAndPick(map, "Stop Fixes");
        longPressAndPick(map, "Select Replay Start:1");
        int[] p = pixel(map, fixes[1][0], fixes[1][1]);
        touch(map, p[0] + 3, p[1] - 3, 50);
        // The second fix was fed at T0 + 2000·2 = T0 + 4000, which is the UTC time the toast must
        // show.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast()
                .matches("(?s)Replay Start Point = 2\n.*UTC msec: " + (T0 + 4000)));
    }
}
