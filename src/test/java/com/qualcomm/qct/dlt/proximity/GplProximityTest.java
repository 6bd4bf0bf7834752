/*
 * Places a proximity alert on the GPL map back end by a long press. It checks that the stored
 * position maps back to the pressed pixel and that a fix close by marks the alert as entered while
 * a far one does not. The manager instance is cleared first, so no alert from an earlier test
 * remains.
 */
package com.qualcomm.qct.dlt.proximity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qualcomm.qct.dlt.GplMapTest;
import com.qualcomm.qct.dlt.MainActivity;
import com.qualcomm.qct.dlt.MainActivityTest;
import com.qualcomm.qct.dlt.utils.GenericFormActivity;
import com.qualcomm.qmapbridge.MapBridgeGeoPoint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A proximity alert placed by a long press on the map, on the GPL back end (API type 3). */
@RunWith(RobolectricTestRunner.class)
public class GplProximityTest {

    @Test
    public void alertAtLongPressReportsEnteringThroughGplBridge() throws Exception {
        ProximityMgr.instance = null; // a fresh process
        MainActivity main = GplMapTest.startApp();
        ActivityController<ProximityActivity> ctl = ProximityTest.proximity(main);
        ProximityActivity act = ctl.get();
        ProximityMapView map = act.proximityMapView;

        long t = SystemClock.uptimeMillis();
        // Only the down event is sent; idling the main looper for a second while the finger stays
        // down raises the long-press menu.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add alert", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        // the form comes with the long press's coordinates: keep them, give a radius
        List<View> views = new ArrayList<View>();
        ProximityTest.views(Robolectric.buildActivity(GenericFormActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get().getWindow().getDecorView(), views);
        List<EditText> fields = new ArrayList<EditText>();
        for (View v : views) if (v instanceof EditText) fields.add((EditText) v);
        // The fourth text field is the radius, set to 50; the name in the first field keeps its
        // default and is read back below.
        fields.get(3).setText("50");
        // Presses the first button found in the form.
        for (View v : views) if (v instanceof Button) { v.performClick(); break; }
        // Pauses and resumes the proximity screen as on the way back from the form, then drains
        // the main looper.
        ctl.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        ProximityAlert alert = ProximityMgr.getInstance().getProximityAlert(fields.get(0).getText().toString());
        Point p = new Point();
        // Converts the stored degrees to whole millionths of a degree for the point, so that 37.0,
        // for example, becomes 37000000.
        map.projection_toPixels(new MapBridgeGeoPoint((int) Math.round(alert.getLatitude() * 1e6),
                (int) Math.round(alert.getLongitude() * 1e6)), p);
        // The stored centre must project back onto the pixel that was pressed.
        assertEquals(new Point(100, 60), p);

        // 0.01 degree of latitude is about 1.1 km, far outside the radius of 50, so the alert must
        // not be entered.
        MainActivityTest.feed(alert.getLatitude() + 0.01, alert.getLongitude(), 1000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isInProximity());
        // This is well inside the radius of 50 set in the form.
        MainActivityTest.feed(alert.getLatitude() + 0.0003, alert.getLongitude(), 2000, true); // about 33 m
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isInProximity());
    }
}
