/*
 * Tests proximity alerts started from the main screen on the Android back end, with geofencing
 * served by ShadowGeofencingLocationManager. open clears the manager instance and starts a
 * proximity screen held in act and ctl, which the helpers then work on. longPress opens the map's
 * context menu, form fills and submits the form that act just started, pick returns the first file
 * of the file list, and feed sends a fix and drains the main looper. The tests cover entering and
 * leaving with notifications and logs, pinch zoom, the dump-mode list with alert files, and
 * reactivation after boot.
 */
package com.qualcomm.qct.dlt.proximity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.FileSelectionActivity;
import com.qualcomm.qct.dlt.MainActivity;
import com.qualcomm.qct.dlt.MainActivityTest;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.GenericFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Proximity alerts from the main screen: map, form, breaches on the Android back end, files, list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeofencingLocationManager.class)
public class ProximityTest {
    /**
     * The screen under test and its controller are both set by open, and the helpers read them, so
     * open must run first.
     */
    ProximityActivity act;
    ActivityController<ProximityActivity> ctl;

    void open() {
        ProximityMgr.instance = null; // a fresh process
        ctl = proximity(MainActivityTest.startApp());
        act = ctl.get();
    }

    /** Proximity on the main screen: the proximity screen, set up and visible. */
    static ActivityController<ProximityActivity> proximity(MainActivity main) {
        main.findViewById(R.id.main_proximity_button).performClick();
        // Builds the screen from the intent that the button's click started, and makes it visible
        // so its views are attached and laid out.
        return Robolectric.buildActivity(ProximityActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().visible();
    }

    static void views(View v, List<View> out) {
        // Adds each view before its children, so the list is in depth-first order, which is the
        // order form fills text fields in.
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    /** Fills the form that the activity just started (text fields in order, null keeps one), presses its first button. */
    Activity form(String... values) {
        Activity form = Robolectric.buildActivity(GenericFormActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        List<View> all = new ArrayList<>();
        views(form.getWindow().getDecorView(), all);
        int i = 0;
        for (View v : all)
            if (v instanceof EditText && i < values.length && values[i++] != null) ((EditText) v).setText(values[i - 1]);
        for (View v : all)
            if (v instanceof Button && !(v instanceof android.widget.CompoundButton)) { v.performClick(); break; }
        // Pauses and resumes the proximity screen as on the way back from the form, then drains
        // the main looper before the caller checks anything.
        ctl.pause().resume();
        idle();
        return form;
    }

    /** Picks the first file in the file list that the activity just started. */
    void pick() {
        Intent request = shadowOf(act).getNextStartedActivity();
        FileSelectionActivity picker = Robolectric.buildActivity(FileSelectionActivity.class, request).setup().get();
        shadowOf(picker.getListView()).performItemClick(0);
        // The result is always sent as RESULT_OK, together with the picker's result intent.
        shadowOf(act).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void feed(double lat, double lon) {
        // The fix carries the current time as its timestamp; idle then runs what the fix queued on
        // the main thread.
        MainActivityTest.feed(lat, lon, System.currentTimeMillis(), false);
        idle();
    }

    String lastNotification() {
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> n = shadowOf(nm).getAllNotifications();
        // Only the most recently posted notification is read; its icon and channel are checked
        // before its text is returned.
        Notification last = n.get(n.size() - 1);
        assertEquals(R.drawable.proximity_alert, last.getSmallIcon().getResId());
        // Android 8 and later show a notification only on an existing channel
        assertTrue(last.getChannelId() != null && nm.getNotificationChannel(last.getChannelId()) != null);
        return last.extras.getString(Notification.EXTRA_TEXT);
    }

    /** Long-presses the map at (100, 100), returns the context menu that opens. */
    AlertDialog longPress() {
        long t = SystemClock.uptimeMillis();
        // The second of idling lets the long-press timeout pass while the finger is down; the up
        // event then ends the press at t + 1000.
        act.proximityMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.proximityMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertAddedOnMapReportsEnteringAndLeaving() throws Exception {
        open();
        // Turns logging on, so the alert events are written to the log files that are read further
        // down.
        shadowOf(act).clickMenuItem(R.id.menu_item_enable_logging);
        AlertDialog menu = longPress();
        assertEquals("Add alert", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        form("Home", null, null, "200");
        ProximityAlert alert = ProximityMgr.getInstance().getProximityAlert("Home");
        assertEquals(200f, alert.getRadius(), 0);

        // Cleared so that the power usage text found below must come from the new fix.
        act.proximityInfoView.setText("");
        feed(alert.getLatitude() + 0.001, alert.getLongitude()); // about 111 m from the centre
        assertTrue(alert.isInProximity());
        assertTrue(lastNotification().startsWith("Entered Area"));
        assertTrue(act.proximityInfoView.getText().toString().contains("Total Power Usage(mAh)"));
        // 0.01 degree of latitude is about 1.1 km, beyond the radius of 200.
        feed(alert.getLatitude() + 0.01, alert.getLongitude());
        assertFalse(alert.isInProximity());
        assertTrue(lastNotification().startsWith("Departed Area"));

        List<ProximityDciReport> plotted = act.proximityStatusPlot.proximityStatusReports;
        assertEquals(1000, plotted.get(0).getReportType());
        assertEquals(1001, plotted.get(1).getReportType());
        File[] logs = new File(DLTApplication.getInstance().getAppProximityAlertsFileLogsPath()).listFiles();
        String log = "";
        // FileLogger writes on its own thread
        for (int i = 0; i < 50 && !log.contains("Departed area 'Home'"); i++, Thread.sleep(100)) {
            log = new String(Files.readAllBytes(logs[0].toPath()));
        }
        assertTrue(log, log.contains("Entered area 'Home'") && log.contains("Departed area 'Home'"));

        menu = longPress();
        // Pressing the same spot again, where the alert now lies, puts a remove entry for it at
        // index 2 of the menu.
        assertEquals("Remove alert: Home", menu.getListView().getAdapter().getItem(2).toString());
        shadowOf(menu).clickOnItem(2);
        assertNull(ProximityMgr.getInstance().getProximityAlert("Home"));
        // the manager outlives the screen and lets its map view go with it
        ctl.pause().stop().destroy();
        assertFalse(ProximityMgr.getInstance().eventListeners.contains(act.proximityMapView.proximityMgrEventListenerImpl));
    }

    /** Two fingers on the line y = 100, at x0 and x1; only the first when x1 is NaN. */
    static MotionEvent fingers(long down, int action, float x0, float x1) {
        // One pointer when x1 is NaN, otherwise two. Pointer ids equal their indexes, and every
        // pointer sits at y = 100 with a pressure of 1.
        int n = Float.isNaN(x1) ? 1 : 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 100;
            coords[i].pressure = 1;
        }
        // The event gets the given down time, the current time as its event time, and the
        // touchscreen as its source.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void statPlotZoomsAboutThePinch() {
        open();
        ProximityStatusPlot plot = act.proximityStatusPlot;
        plot.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // A fixed 320 by 400 layout gives the mapper a known size; x = 160 is the plot's
        // horizontal centre.
        plot.layout(0, 0, 320, 400);
        // the time under the fingers' midpoint (x = 160) before and after they spread
        PointF before = new PointF();
        PointF after = new PointF();
        plot.GetGraphAt(0).getMapper().screenToWorld(new float[] {160, 100}, before);
        long t = SystemClock.uptimeMillis();
        plot.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 60, Float.NaN));
        // The action carries pointer index 1, so the second finger goes down at x = 260 while the
        // first stays at 60; their midpoint is 160.
        plot.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260));
        // The fingers move to (40, 280), (20, 300) and (0, 320). The gap grows from 200 to 320
        // pixels while the midpoint stays at 160.
        for (float x = 40; x >= 0; x -= 20) {
            plot.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, x, 320 - x));
        }
        plot.GetGraphAt(0).getMapper().screenToWorld(new float[] {160, 100}, after);
        RectF window = plot.GetGraphAt(0).getGraphRect();
        // After the spread, the visible range must be narrower than 29, and the value under the
        // midpoint must be unchanged within 0.1.
        assertTrue(window.toString(), window.right - window.left < 29);
        assertEquals(before.x, after.x, 0.1);
    }

    @Test
    public void geofenceListInDumpModeAndAlertFiles() throws Exception {
        // With the dump property set, the screen starts without a map view, as the null check
        // below shows, and the test works through the geofence list and its buttons. The property
        // is cleared at once so that later tests get the map.
        System.setProperty("qmapbridge.dump", "true");
        try {
            open();
        } finally {
            System.clearProperty("qmapbridge.dump");
        }
        assertNull(act.proximityMapView);
        android.widget.ListView list = act.findViewById(R.id.geofenceList);
        act.findViewById(R.id.addBtn).performClick();
        // Name, latitude, longitude and radius, in the order of the form's fields.
        form("Gate", "37.0", "-122.0", "150");
        assertEquals(1, list.getCount());
        shadowOf(act).clickMenuItem(R.id.menu_item_save_proxalerts);
        // Only the first field, the file name, is filled in.
        form("fences");
        shadowOf(act).clickMenuItem(R.id.menu_item_proxservice_remove_alerts);
        assertEquals(0, list.getCount());
        shadowOf(act).clickMenuItem(R.id.menu_item_load_proxalerts);
        // Loads the first listed file; the checks that follow confirm it held Gate with its
        // radius, longitude and a pending intent.
        pick();
        ProximityAlert gate = ProximityMgr.getInstance().getProximityAlert("Gate");
        assertEquals(150f, gate.getRadius(), 0);
        assertEquals(-122.0, gate.getLongitude(), 0);
        assertNotNull(gate.getPendingIntent());

        ctl.pause().resume();
        // The edit and delete buttons act on the checked row.
        list.setItemChecked(0, true);
        act.findViewById(R.id.editBtn).performClick();
        form("Gate 2");
        assertEquals("Gate 2", ((android.widget.TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        act.findViewById(R.id.delBtn).performClick();
        assertEquals(0, list.getCount());

        // default names skip a name still in use; a name in use keeps the form open with the error
        for (int i = 0; i < 3; i++) {
            // On the third round the first row is deleted before the add, so the default name has
            // to skip a name still in use.
            if (i == 2) {
                list.setItemChecked(0, true);
                act.findViewById(R.id.delBtn).performClick();
            }
            act.findViewById(R.id.addBtn).performClick();
            form();
        }
        assertNotNull(ProximityMgr.getInstance().getProximityAlert("Alert 3"));
        assertEquals(2, list.getCount());
        act.findViewById(R.id.addBtn).performClick();
        // Adding a name already in use leaves the form open with an error dialog, and the list
        // still has two rows.
        assertFalse(form("Alert 3").isFinishing());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Failed to save proximity alert"));
        assertEquals(2, list.getCount());
    }

    @Test
    public void bootCompletedReactivatesAutoStartAlerts() throws Exception {
        open();
        File file = new File(DLTApplication.getInstance().getAppProximityAlertsFilePath(), "boot.txt");
        // One alert named Home centred at 37.0, -122.0, the point fed at the end; the file is
        // picked below as the auto-start file.
        Files.write(file.toPath(), "Home,37.0,-122.0,200,-1\n".getBytes());
        shadowOf(act).clickMenuItem(R.id.menu_item_auto_start_file);
        pick();
        shadowOf(act).clickMenuItem(R.id.menu_item_auto_start);
        assertTrue(DLTApplication.getInstance().getAppConfigParams().isAutoStartProximityAertsOnBoot());

        // Dropping the instance means only the boot path can bring the alert back.
        ProximityMgr.instance = null; // the phone restarts
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast makes the app start a service; the test builds ProximityService from
        // that started intent and runs its start command by hand.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Robolectric.buildService(ProximityService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Thread.sleep(5500); // the service's 5 s timer runs on its own thread
        idle();
        feed(37.0, -122.0);
        // A fix at the centre of the file's alert shows that Home was loaded and activated again.
        assertTrue(ProximityMgr.getInstance().getProximityAlert("Home").isInProximity());
    }
}
