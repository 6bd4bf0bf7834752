package com.qualcomm.qct.dlt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xtraserver.XtraServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** XTRA operations, SUPL certificate injection and ZPP, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class XtraSuplZppTest {

    static MainActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        return Robolectric.setupActivity(MainActivity.class);
    }

    static Location feed(double lat, double lon) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(loc);
        return loc;
    }

    /** Clicks the preference's row in the screen's list, as a tap does. */
    static void click(PreferenceActivity a, String key) {
        ListAdapter adapter = a.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                a.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message))
                .getText().toString();
    }

    @Test
    public void zppRequestAndLoopOnAndroidApi() throws Exception {
        startApp();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("zppNumIterations", "3").putString("zppInterval", "50").commit();
        ZPPActivity zpp = Robolectric.buildActivity(ZPPActivity.class).setup().get();
        feed(32.5, -117.25);
        click(zpp, "zppRequest");
        assertTrue(dialogText(), dialogText().contains("Lat: 32.5\n"));

        click(zpp, "zppStartLoop");
        ZPPDisplayInfoActivity loop = next(zpp, ZPPDisplayInfoActivity.class);
        await(loop::isFinishing);
        File dir = new File(DLTApplication.getInstance().getAppOnDeviceLoggingNonSessionPath());
        File[] logs = dir.listFiles((d, n) -> n.endsWith(".zpp"));
        await(() -> logText(logs[0]).split("Iteration: ").length == 4);
        assertTrue(logText(logs[0]).contains("Iteration: 3\n\nZPP:  \nStatus: 0 (SUCCESS)"));
    }

    @Test
    public void xtraDownloadFromServerLandsInXtraFolder() throws Exception {
        startApp();
        File served = Files.createTempDirectory("served").toFile();
        byte[] bytes = new byte[5000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(served, "xtra2.bin").toPath(), bytes);
        XtraServer server = new XtraServer(served, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        try {
            XTRAOperationsActivity xtra = Robolectric.buildActivity(XTRAOperationsActivity.class).setup().get();
            click(xtra, "downloadXtra2Pref");
            await(() -> "Download Success".equals(ShadowToast.getTextOfLatestToast()));
            File got = new File(DLTApplication.getInstance().getAppXTRAFilePath(), "xtra2.bin");
            assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    static String logText(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
