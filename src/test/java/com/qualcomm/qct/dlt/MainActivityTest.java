/*
 * Starts the app under Robolectric the way it runs on a phone and checks the main screen's labels.
 * Other tests call startApp first, so the permissions and the app op are in place before the
 * activity is set up. They then push locations through the shadowed LocationManager with feed.
 */
package com.qualcomm.qct.dlt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The app's start, as on the phone: location permissions granted, WRITE_SETTINGS allowed. */
    public static MainActivity startApp() {
        // Grants come first because setupActivity takes the activity through create, start and
        // resume in one call, so anything it checks while starting must already be granted.
        grantPermissions();
        return Robolectric.setupActivity(MainActivity.class);
    }

    static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        // The two location permissions are runtime grants on the shadowed application.
        // WRITE_SETTINGS is an app op rather than a runtime permission, so it is allowed
        // separately for this process's uid and package.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Feeds a gps location (5 m accuracy) to the app's LocationManager; with clock it carries the
     * elapsed realtime, which Robolectric compares with a request's minimum interval.
     */
    public static void feed(double lat, double lon, long time, boolean clock) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(5);
        loc.setTime(time);
        if (clock) {
            // Without this step the location keeps an elapsed realtime of zero.
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        }
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    @Test
    public void startShowsCurrentConfigAndVersion() {
        MainActivity activity = startApp();

        // The runner builds the application class named by the manifest, so this confirms
        // DLTApplication is the one the app runs with.
        assertEquals(DLTApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertEquals("Current Config: default",
                ((TextView) activity.findViewById(R.id.main_config_label)).getText().toString());
        assertEquals(MainActivity.VERSION_LABEL,
                ((TextView) activity.findViewById(R.id.main_version_label)).getText().toString());
    }
}
