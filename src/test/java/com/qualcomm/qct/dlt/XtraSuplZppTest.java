package com.qualcomm.qct.dlt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceActivity;
import android.preference.EditTextPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xtraserver.XtraServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** XTRA operations, SUPL certificate injection and ZPP, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class XtraSuplZppTest {
    MainActivity main;
    final List<ActivityController<?>> open = new ArrayList<>();

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        for (ActivityController<?> c : open) if (c.get() == from) c.pause();
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        open.add(c);
        return c.get();
    }

    void back() {
        open.remove(open.size() - 1).pause().stop().destroy();
        if (!open.isEmpty()) open.get(open.size() - 1).resume();
        idle();
    }

    /** Taps the list row whose item is the preference with key, or whose text has key. */
    static void tap(ListView list, String key) {
        ListAdapter ad = list.getAdapter();
        int pos = 0;
        while (!(ad.getItem(pos) instanceof android.preference.Preference
                ? key.equals(((android.preference.Preference) ad.getItem(pos)).getKey())
                : ad.getItem(pos).toString().contains(key))) pos++;
        list.performItemClick(null, pos, pos);
        idle();
    }

    /** From the main menu's Options, opens the screen behind the entry key. */
    <T extends Activity> T open(String key, Class<T> cls) {
        while (!open.isEmpty()) back();
        shadowOf(main).clickMenuItem(R.id.mainmenu_item_options);
        MainOptionsActivity o = next(main, MainOptionsActivity.class);
        tap(o.getListView(), key);
        return next(o, cls);
    }

    /** Options, Edit Configuration, API: Loc API (the native engine, LocAPI 2). */
    void useLocApi() {
        EditConfigPrefsActivity e = open("editConfigPref", EditConfigPrefsActivity.class);
        tap(e.getListView(), "apiPref");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        back();
    }

    /** Picks the file name in the file list that caller opened, and hands the result back. */
    void pickFile(PreferenceActivity caller, String name) {
        ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
        FileSelectionActivity fs = next(caller, FileSelectionActivity.class);
        tap(fs.getListView(), name);
        shadowOf(caller).receiveResult(req.intent, shadowOf(fs).getResultCode(),
                shadowOf(fs).getResultIntent());
        back();
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void feed(double lat, double lon) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setAccuracy(5);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void xtraDownloadInjectValidityAndDelete() throws Exception {
        File served = Files.createTempDirectory("served").toFile();
        byte[] bytes = new byte[5000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(served, "xtra2.bin").toPath(), bytes);
        XtraServer server = new XtraServer(served, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        try {
            useLocApi();
            XTRAOperationsActivity xtra = open("xtraOperationsPref", XTRAOperationsActivity.class);
            tap(xtra.getListView(), "downloadXtra2Pref");
            await(() -> "Download Success".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        XTRAOperationsActivity xtra = (XTRAOperationsActivity) open.get(open.size() - 1).get();
        File got = new File(DLTApplication.getInstance().getAppXTRAFilePath(), "xtra2.bin");
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));

        tap(xtra.getListView(), "injectXtraFilePref");
        pickFile(xtra, "xtra2.bin");
        assertEquals("XTRA file injected", ShadowToast.getTextOfLatestToast());
        assertEquals("XTRA file injected: " + got.getAbsolutePath(),
                xtra.findPreference("injectXtraFilePref").getSummary());
        tap(xtra.getListView(), "xtraInfoPref");
        assertTrue(message(), message().contains("Validity Duration: 168 hours"));

        File bad = new File(got.getParent(), "bad.bin");   // the engine refuses an empty file
        bad.createNewFile();
        tap(xtra.getListView(), "injectXtraFilePref");
        pickFile(xtra, "bad.bin");
        assertEquals("Failed to inject file bad", message());

        tap(xtra.getListView(), "deleteXtraFilePref");
        pickFile(xtra, "xtra2.bin");
        assertEquals("Delete file xtra2?", message());
        yes();
        assertFalse(got.exists());
    }

    @Test
    public void suplCertInjectsAndDeletes() throws Exception {
        File cert = new File(DLTApplication.getInstance().getAppSuplCertFilePath(), "root.pem");
        Files.write(cert.toPath(), "-----BEGIN CERTIFICATE-----\n".getBytes());
        useLocApi();
        SUPLCertInjectionActivity supl = open("suplCertInjPref", SUPLCertInjectionActivity.class);
        tap(supl.getListView(), "selectSuplCertPref");
        pickFile(supl, "root.pem");
        assertEquals("SUPL cert file loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("SUPL cert loaded: root.pem", supl.findPreference("selectSuplCertPref").getSummary());

        tap(supl.getListView(), "deleteSuplCertPref");
        pickFile(supl, "root.pem");
        yes();
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(cert.exists());
    }

    @Test
    public void zppRequestAndLoop() throws Exception {
        feed(32.5, -117.25);
        ZPPActivity zpp = open("zppPref", ZPPActivity.class);
        tap(zpp.getListView(), "zppRequest");   // Android API: last known location
        assertTrue(message(), message().contains("Lat: 32.5\n"));

        useLocApi();
        feed(48.125, 11.5);
        zpp = open("zppPref", ZPPActivity.class);
        for (String[] kv : new String[][] {{"zppNumIterations", "3"}, {"zppInterval", "50"}}) {
            tap(zpp.getListView(), kv[0]);
            ((EditTextPreference) zpp.findPreference(kv[0])).getEditText().setText(kv[1]);
            yes();
        }
        tap(zpp.getListView(), "zppRequest");   // LocAPI 2: the native engine
        assertTrue(message(), message().contains("Lat: 48.125\n"));
        tap(zpp.getListView(), "zppStartLoop");
        ZPPDisplayInfoActivity loop = next(zpp, ZPPDisplayInfoActivity.class);
        await(loop::isFinishing);
        Thread.sleep(200);
        idle();
        assertEquals(4, loop.iteration);   // no request after the last iteration
        File[] logs = new File(DLTApplication.getInstance().getAppOnDeviceLoggingNonSessionPath())
                .listFiles((d, n) -> n.endsWith(".zpp"));
        await(() -> logText(logs[0]).split("Iteration: ").length == 4);
        assertTrue(logText(logs[0]).contains("Iteration: 3\n\nZPP:  \nStatus: 0 (SUCCESS)"));
        assertTrue(logText(logs[0]).contains("Lat: 48.125\n"));
    }

    static String logText(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
