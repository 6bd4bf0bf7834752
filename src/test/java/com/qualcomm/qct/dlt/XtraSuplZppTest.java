/*
 * Drives the XTRA, SUPL certificate and ZPP option screens through the shared OptionsTest helper,
 * each time starting again from the main menu's Options. open backs out of every screen still on
 * the helper's stack before entering Options, and useLocApi first switches the API setting to the
 * native engine. The XTRA download is served by a local XtraServer that acts as the HTTP proxy.
 * await polls a condition while draining the main looper, because the download, the log file and
 * the ZPP loop finish later.
 */
package com.qualcomm.qct.dlt;

import static com.qualcomm.qct.dlt.MainActivityTest.feed;
import static com.qualcomm.qct.dlt.OptionsTest.idle;
import static com.qualcomm.qct.dlt.OptionsTest.message;
import static com.qualcomm.qct.dlt.OptionsTest.pick;
import static com.qualcomm.qct.dlt.OptionsTest.tap;
import static com.qualcomm.qct.dlt.OptionsTest.type;
import static com.qualcomm.qct.dlt.OptionsTest.yes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xtraserver.XtraServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** XTRA operations, SUPL certificate injection and ZPP, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class XtraSuplZppTest {
    /**
     * One helper per test instance; its open list is the stack of screens that open clears and the
     * tests read.
     */
    final OptionsTest ui = new OptionsTest();

    @Before
    public void start() {
        ui.start();
    }

    /** From the main menu's Options, opens the screen behind the entry key. */
    <T extends Activity> T open(String key, Class<T> cls) {
        while (!ui.open.isEmpty()) ui.back();
        MainOptionsActivity o = ui.options();
        tap(o, key);
        return ui.next(o, cls);
    }

    /** Options, Edit Configuration, API: Loc API (the native engine, LocAPI 2). */
    void useLocApi() {
        EditConfigPrefsActivity e = open("editConfigPref", EditConfigPrefsActivity.class);
        // Index 1 of the API list is the Loc API entry.
        pick(e, "apiPref", 1);
        ui.back();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, 25 ms apart (about 5 s), running queued main-thread work each
        // time; the final assert fails the test if the condition never held.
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
        // A fixed seed gives the same 5000 bytes on each run, so the downloaded file can be
        // compared byte for byte.
        new Random(7).nextBytes(bytes);
        Files.write(new File(served, "xtra2.bin").toPath(), bytes);
        // Port 0 asks for any free port; the port actually taken is read back from getPort for the
        // proxy setting.
        XtraServer server = new XtraServer(served, 0);
        // With these properties, Java's HTTP connections go through the local server, so the app's
        // download reaches it whatever host it names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        try {
            useLocApi();
            XTRAOperationsActivity xtra = open("xtraOperationsPref", XTRAOperationsActivity.class);
            tap(xtra, "downloadXtra2Pref");
            await(() -> "Download Success".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs even when the download fails, so the server stops and later tests see no proxy.
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        XTRAOperationsActivity xtra = (XTRAOperationsActivity) ui.open.get(ui.open.size() - 1).get();
        File got = new File(DLTApplication.getInstance().getAppXTRAFilePath(), "xtra2.bin");
        assertArrayEquals(bytes, Files.readAllBytes(got.toPath()));

        ui.choose(xtra, "injectXtraFilePref", "xtra2.bin");
        assertEquals("XTRA file injected", ShadowToast.getTextOfLatestToast());
        assertEquals("XTRA file injected: " + got.getAbsolutePath(),
                xtra.findPreference("injectXtraFilePref").getSummary());
        tap(xtra, "xtraInfoPref");
        assertTrue(message(), message().contains("Validity Duration: 168 hours"));

        File bad = new File(got.getParent(), "bad.bin");   // the engine refuses an empty file
        bad.createNewFile();
        ui.choose(xtra, "injectXtraFilePref", "bad.bin");
        assertEquals("Failed to inject file bad", message());

        // Deleting asks first; yes confirms it, and the file must then be gone.
        ui.choose(xtra, "deleteXtraFilePref", "xtra2.bin");
        assertEquals("Delete file xtra2?", message());
        yes();
        assertFalse(got.exists());
    }

    @Test
    public void suplCertInjectsAndDeletes() throws Exception {
        File cert = new File(DLTApplication.getInstance().getAppSuplCertFilePath(), "root.pem");
        // Only a certificate header line is written; the test checks loading and deleting, not the
        // certificate's content.
        Files.write(cert.toPath(), "-----BEGIN CERTIFICATE-----\n".getBytes());
        useLocApi();
        SUPLCertInjectionActivity supl = open("suplCertInjPref", SUPLCertInjectionActivity.class);
        ui.choose(supl, "selectSuplCertPref", "root.pem");
        assertEquals("SUPL cert file loaded", ShadowToast.getTextOfLatestToast());
        assertEquals("SUPL cert loaded: root.pem", supl.findPreference("selectSuplCertPref").getSummary());

        ui.choose(supl, "deleteSuplCertPref", "root.pem");
        yes();
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(cert.exists());
    }

    @Test
    public void zppRequestAndLoop() throws Exception {
        // Feeds a fix before ZPP opens, so the first request has a last known location to report.
        feed(32.5, -117.25, System.currentTimeMillis(), false);
        ZPPActivity zpp = open("zppPref", ZPPActivity.class);
        tap(zpp, "zppRequest");   // Android API: last known location
        assertTrue(message(), message().contains("Lat: 32.5\n"));
        // The last pair types an empty iteration count; the later checks expect three logged
        // iterations, so the count of 3 stays in force.
        for (String[] kv : new String[][] {{"zppNumIterations", "3"}, {"zppInterval", "50"}, {"zppNumIterations", ""}}) {
            type(zpp, kv[0], kv[1]);
        }

        useLocApi();   // other screens open and keep the ZPP settings
        feed(48.125, 11.5, System.currentTimeMillis(), false);
        zpp = open("zppPref", ZPPActivity.class);
        tap(zpp, "zppRequest");   // LocAPI 2: the native engine
        assertTrue(message(), message().contains("Lat: 48.125\n"));
        tap(zpp, "zppStartLoop");
        ZPPDisplayInfoActivity loop = ui.next(zpp, ZPPDisplayInfoActivity.class);
        // Waits until the loop screen closes on its own; the extra sleep and idle give any late
        // request time to show before iteration is read.
        await(loop::isFinishing);
        Thread.sleep(200);
        idle();
        assertEquals(4, loop.iteration);   // no request after the last iteration
        File[] logs = new File(DLTApplication.getInstance().getAppOnDeviceLoggingNonSessionPath())
                .listFiles((d, n) -> n.endsWith(".zpp"));
        // Splitting on the header gives four pieces when three iteration headers each have text
        // after them; the log is written later, so it is polled.
        await(() -> logText(logs[0]).split("Iteration: ").length == 4);
        assertTrue(logText(logs[0]).contains("Iteration: 3\n\nZPP:  \nStatus: 0 (SUCCESS)"));
        assertTrue(logText(logs[0]).contains("Lat: 48.125\n"));
    }

    static String logText(File f) {
        try {
            // Wraps the checked exception so the method can be called inside the await lambda.
            return new String(Files.readAllBytes(f.toPath()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
