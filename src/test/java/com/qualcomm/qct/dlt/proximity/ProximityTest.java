package com.qualcomm.qct.dlt.proximity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.MainActivity;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.GenericFormActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
    ProximityActivity act;

    void open() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_proximity_button).performClick();
        act = Robolectric.buildActivity(ProximityActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().visible().get();
    }

    static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    /** Fills the form that the activity just started (text fields in order, null keeps one), presses its first button. */
    void form(String... values) {
        Activity form = Robolectric.buildActivity(GenericFormActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        List<View> all = new ArrayList<>();
        views(form.getWindow().getDecorView(), all);
        int i = 0;
        for (View v : all)
            if (v instanceof EditText && i < values.length && values[i++] != null) ((EditText) v).setText(values[i - 1]);
        for (View v : all)
            if (v instanceof Button && !(v instanceof android.widget.CompoundButton)) { v.performClick(); break; }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void feed(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) act.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    String lastNotification() {
        List<Notification> n = shadowOf((NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        Notification last = n.get(n.size() - 1);
        assertEquals(R.drawable.proximity_alert, last.getSmallIcon().getResId());
        return last.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void alertAddedOnMapReportsEnteringAndLeaving() throws Exception {
        open();
        shadowOf(act).clickMenuItem(R.id.menu_item_enable_logging);
        long t = SystemClock.uptimeMillis();
        act.proximityMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Add alert", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        form("Home", "37.0", "-122.0", "200");
        ProximityAlert alert = ProximityMgr.getInstance().getProximityAlert("Home");
        assertEquals(200f, alert.getRadius(), 0);

        feed(37.001, -122.0); // about 111 m from the centre
        assertTrue(alert.isInProximity());
        assertTrue(lastNotification().startsWith("Entered Area"));
        feed(37.01, -122.0);
        assertFalse(alert.isInProximity());
        assertTrue(lastNotification().startsWith("Departed Area"));

        List<ProximityDciReport> plotted = act.proximityStatusPlot.proximityStatusReports;
        assertEquals(1000, plotted.get(0).getReportType());
        assertEquals(1001, plotted.get(1).getReportType());
        act.setCurrentTabByTag(ProximityActivity.TAB_PROXIMITY_INFO);
        assertTrue(act.proximityInfoView.isShown());
        File[] logs = new File(DLTApplication.getInstance().getAppProximityAlertsFileLogsPath()).listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(log, log.contains("Entered area 'Home'") && log.contains("Departed area 'Home'"));
    }
}
