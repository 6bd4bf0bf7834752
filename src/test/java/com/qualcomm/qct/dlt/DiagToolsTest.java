/*
 * Robolectric tests that open the diag tool screens from the main menu, drive them with clicks and
 * text fields, and check what they show, log and write to disk. Before the app starts, each test
 * puts the path of a fresh temp file in the "dlt.device.feed" system property, and report()
 * appends device report lines to that file. waitFor() then sleeps and moves the main looper clock
 * until the screen shows the result. next() builds whatever activity a screen has just started, so
 * a test walks main menu, tool screen or options, sub-screen one step at a time, and logs() reads
 * back the files a tool wrote.
 */
package com.qualcomm.qct.dlt;

import static com.qualcomm.qct.dlt.LiveSessionTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Diag tools from the main menu, with device reports given through the feed file. */
@RunWith(RobolectricTestRunner.class)
public class DiagToolsTest {
    /**
     * Temp file created anew for each test and deleted in end().
     */
    File feed;
    MainActivity main;
    DLTApplication app;

    /**
     * The property is set before MainActivityTest.startApp() runs, so it is already in place while
     * the app starts.
     */
    @Before
    public void start() throws Exception {
        feed = File.createTempFile("feed", ".txt");
        System.setProperty("dlt.device.feed", feed.getPath());
        main = MainActivityTest.startApp();
        app = DLTApplication.getInstance();
    }

    /**
     * Clears the property so that tests in other classes do not inherit a feed path, then deletes
     * the file.
     */
    @After
    public void end() {
        System.clearProperty("dlt.device.feed");
        feed.delete();
    }

    /**
     * Takes the intent Robolectric recorded as the last start from the given activity, loads its
     * class by name, and runs create, start and resume on it with that same intent. If nothing was
     * started, the intent is null and this throws. It is static so IzatTest can use it too.
     */
    static ActivityController<? extends Activity> next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
    }

    /**
     * Clicks a main menu item and returns the screen that click started.
     */
    Activity open(int item) throws Exception {
        shadowOf(main).clickMenuItem(item);
        return next(main).get();
    }

    /**
     * Opens the file in append mode, so earlier reports stay in place and each call adds one
     * newline-terminated line.
     */
    void report(String line) throws Exception {
        try (FileWriter w = new FileWriter(feed, true)) {
            w.write(line + "\n");
        }
    }

    /** Lets the device threads deliver (the main clock keeps pace with them) until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 500 rounds, each a 10 ms sleep plus 10 ms of main looper time, which is
        // about 5 s. Because idleFor moves the clock, delayed main-thread work also comes due,
        // unlike LiveSessionTest.waitFor, which only runs what is already due.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked again after the loop so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(done.getAsBoolean());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Text of the files in dir whose names start with prefix. */
    static String logs(String dir, String prefix) {
        StringBuilder s = new StringBuilder();
        // listFiles gives null when the folder does not exist; the loop guard turns that into an
        // empty string. Files are joined in the order they are listed, with no sorting.
        File[] files = new File(dir).listFiles((d, n) -> n.startsWith(prefix));
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                s.append(new String(Files.readAllBytes(files[i].toPath())));
            } catch (java.io.IOException e) {
                // The checked IOException is turned into an AssertionError so that this method can
                // be called from BooleanSupplier lambdas in waitFor.
                throw new AssertionError(e);
            }
        }
        return s.toString();
    }

    @Test
    public void wbiqRunSendsItsCommandAndShowsReports() throws Exception {
        // A one-line Diag.cfg is written into the WBIQ tool folder before the screen opens.
        Files.write(new File(app.getWBIQToolPath(), "Diag.cfg").toPath(), "mask\n".getBytes());
        Activity w = open(R.id.mainmenu_WBIQ);
        click(w, R.id.wbiq_chk_odl);
        click(w, R.id.wbiq_gps_start);
        // The delayed start box is ticked and its text is then emptied, yet the run must still
        // start, as the Running status asserted next shows.
        click(w, R.id.wbiq_chk_delaystart);
        ((EditText) w.findViewById(R.id.wbiq_edt_delaystart)).setText("");
        click(w, R.id.wbiq_run_gps_wbiq);
        assertEquals("Status: GPS WBIQ Running", text(w, R.id.wbiq_txt_status));
        // The first report carries the values for the info panel; the second, with respType, is
        // followed by the status changing to Test Ended.
        report("WbiqLogReport nLogID=0x149e fCount=12 pgaGain=3 bp1LbwAmplI=-5 bp1LbwAmplQ=7");
        report("WbiqLogReport nLogID=0x138a respType=5");
        waitFor(() -> text(w, R.id.wbiq_txt_status).equals("Status: GPS WBIQ Test Ended"));
        // Traces the first report: fCount=12, pgaGain=3, bp1LbwAmplI=-5 and bp1LbwAmplQ=7 appear
        // one per line in that order.
        assertEquals("FCount = 12\nPgaGain = 3\nBp1LbwAmplI = -5\nBp1LbwAmplQ = 7", text(w, R.id.wbiq_txt_info));
        // The diag log written in the tool folder must contain this exact hex line, with its
        // leading space and trailing newline.
        assertTrue(logs(app.getWBIQToolPath(), "diag_log_").contains(" 4b0d6500163200090000000401000100010aa0860100\n"));
    }

    @Test
    public void rfitShowsReportedPowerMetricsAndDeSense() throws Exception {
        Activity r = open(R.id.mainmenu_RFInterferenceTest);
        click(r, R.id.rfit_chk_odl);
        click(r, R.id.rfit_start_rf);
        report("RFITLogReport nLogID=0x147E pgaGainL5=2 pgaGainL1=4 Bp1SubCh2PwrDb=-90 Bp1SubCh3PwrDb=-91"
                + " Bp2SubCh3PwrDb=-92 Bp3l2gainstep=-93 Bp4PwrDb=-94");
        // From the expected text, the GPS L1 metric comes from Bp1SubCh2PwrDb (-90) and the GLO
        // metric from Bp3l2gainstep (-93).
        waitFor(() -> text(r, R.id.rfit_txt_info1).startsWith("GPSL1PowerMetric_dB = -90.0\nGLOPowerMetric_dB = -93.0"));
        // Stores the current metrics as the baseline for the de-sense comparison.
        click(r, R.id.rfit_StorePowerMetric_rf);
        // The second report moves L1 to -80 and GLO to -90; the other fields are unchanged.
        report("RFITLogReport nLogID=0x147E pgaGainL5=2 pgaGainL1=4 Bp1SubCh2PwrDb=-80 Bp1SubCh3PwrDb=-91"
                + " Bp2SubCh3PwrDb=-92 Bp3l2gainstep=-90 Bp4PwrDb=-94");
        waitFor(() -> text(r, R.id.rfit_txt_info1).startsWith("GPSL1PowerMetric_dB = -80.0"));
        click(r, R.id.rfit_DeSsense_rf);
        // Each delta is the new value minus the stored one: -80 − (-90) = 10 and -90 − (-93) = 3.
        assertTrue(text(r, R.id.DeSence).startsWith("Delta GPSL1PowerMetric_dB = 10.0\nDelta GLOPowerMetric_dB = 3.0"));
        // PGA values go out as the dialogs say: limited to -12..18, odd ones raised to even
        ((EditText) r.findViewById(R.id.rfit_edt_setPGA)).setText("25");
        click(r, R.id.rfit_set_pga);
        ((EditText) r.findViewById(R.id.rfit_edt_setL5PGA)).setText("-3");
        click(r, R.id.rfit_set_L5pga);
        // The values are checked in the tag's log lines: 25 goes out as 18, and -3 as -2.
        assertTrue(ShadowLog.getLogsForTag("ODLT RFIT").stream().anyMatch(l -> l.msg.equals("mSetPGAVal = 18")));
        assertTrue(ShadowLog.getLogsForTag("ODLT RFIT").stream().anyMatch(l -> l.msg.equals("-2")));
        click(r, R.id.rfit_stop_rf);
        // Stopping writes the rfit_ file. The expected row lists pgaGainL5 2, pgaGainL1 4, then
        // Bp1SubCh2 -80, Bp3l2gainstep -90, Bp2SubCh3 -92, Bp1SubCh3 -91 and Bp4 -94, from the
        // last report.
        assertTrue(logs(app.getRFITToolPath(), "rfit_").contains("\n2,4,-80.0,-90.0,-92.0,-91.0,-94.0"));
    }

    @Test
    public void rfitSecondVisitHandlesEachReportOnce() throws Exception {
        // The first visit is left with back and confirmed, so the screen opened next is the second
        // visit to the same tool.
        open(R.id.mainmenu_RFInterferenceTest).onBackPressed();
        OptionsTest.yes();
        Activity r = open(R.id.mainmenu_RFInterferenceTest);
        report("RFITLogReport nLogID=0x147E pgaGainL5=2 pgaGainL1=4 Bp1SubCh2PwrDb=-70 Bp1SubCh3PwrDb=-91"
                + " Bp2SubCh3PwrDb=-92 Bp3l2gainstep=-93 Bp4PwrDb=-94");
        waitFor(() -> text(r, R.id.rfit_txt_info1).startsWith("GPSL1PowerMetric_dB = -70.0"));
        // The extra 200 ms and looper run give any second handling of the same report time to be
        // logged before the count is taken.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one log line is expected. It shows the id in lower case (0x147e), while the
        // report spells it 0x147E.
        assertEquals(1, ShadowLog.getLogsForTag("ODLT RFIT").stream()
                .filter(l -> l.msg.equals("onrfitLogReport: receive log 0x147e")).count());
    }

    @Test
    public void qdrShowsCalibrationLevelOfReport() throws Exception {
        Activity q = open(R.id.mainmenu_QDRCal);
        NotificationManager nm = (NotificationManager) q.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 99 reads LOW as soon as the screen opens, before any report arrives.
        assertEquals("LOW", shadowOf(nm).getNotification(99).extras.getString("android.text"));
        // After a report with the fields 3 and 85, the screen must show HIGH and the bar must sit
        // at 85.
        report("DciQdrLogReport QDRNAVSTATE,3,85");
        waitFor(() -> text(q, R.id.txtDRNavState).endsWith("Calibration = HIGH"));
        assertEquals(85, ((ProgressBar) q.findViewById(R.id.pbCalibration)).getProgress());
        assertEquals("HIGH", shadowOf(nm).getNotification(99).extras.getString("android.text"));
    }

    @Test
    public void sensorPlaybackCalibratesFromClockReportsAndPlaysTheFile() throws Exception {
        // Two header lines, then 20 tab-separated samples stamped 100000, 100100 … 101900.
        StringBuilder data = new StringBuilder("% accel samples every 100 ms\nGNSS Sensor Playback Data\n");
        for (int i = 0; i < 20; i++) {
            data.append(100000 + 100 * i).append("\t0\t0\t0.1\t0.2\t9.8\n");
        }
        Files.write(new File(app.getSensorPlaybackToolPath(), "sensorplayback.txt").toPath(), data.toString().getBytes());
        Activity s = open(R.id.mainmenu_SensorPlayback);
        ProgressBar bar = s.findViewById(R.id.playback_progressbar);
        // 1900 is the span from the first stamp to the last, 101900 − 100000.
        assertEquals(1900, bar.getMax());
        EditText latency = s.findViewById(R.id.userLatencyValue);
        // With an empty latency field, a calibrate click must leave the button enabled.
        latency.setText("");
        click(s, R.id.calBtn);
        assertTrue(s.findViewById(R.id.calBtn).isEnabled());
        latency.setText("0");
        click(s, R.id.calBtn);
        // Once latency is 0 and calibration has started, a stream-ready report and a clock report
        // are fed; both panels must reflect them.
        report("SensorStreamingReadyStatusInfo SSRS,1,1,10,5,0,0,0,0,0,0,0,0");
        report("DciClockReport CLKRPT,2200,100000,5000,5000");
        waitFor(() -> text(s, R.id.cur_clk_report_value).startsWith("2200\n100000\n5000\n5000\n")
                && text(s, R.id.cur_stream_ready_status_value).equals("true\n5\nfalse\n0\nfalse\n0"));
        // Calibration is stopped before playback starts, and stopBtn must be enabled while
        // playback runs.
        click(s, R.id.stopBtn);
        click(s, R.id.playbackBtn);
        assertTrue(s.findViewById(R.id.stopBtn).isEnabled());
        // all samples injected in time, then playback stops by itself
        waitFor(() -> !s.findViewById(R.id.stopBtn).isEnabled());
        // When playback ends by itself, calBtn comes back enabled, and the bar stops below its
        // 1900 maximum.
        assertTrue(s.findViewById(R.id.calBtn).isEnabled() && bar.getProgress() < 1900);
        // Adds up the fourth comma-separated field of the first line of each "sensor data
        // Inject,0," message the LocEngine tag logged, taken as the count of samples in that
        // injection.
        int injected = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LocEngine")) {
            if (item.msg.startsWith("sensor data Inject,0,")) {
                injected += Integer.parseInt(item.msg.split("\n")[0].split(",")[3]);
            }
        }
        // every sample from the start of playback reaches the engine once (the first may fall
        // before the first window)
        assertTrue("injected " + injected, injected >= 18 && injected <= 20);
    }

    /** Options, then the screen behind entry of the options screen. */
    ActivityController<? extends Activity> options(String entry) throws Exception {
        // Writes a one-line filter file at the on-device logging filter path before the options
        // screens open.
        Files.write(new File(app.getOnDeviceLoggingFilterFilePath()).toPath(), "mask\n".getBytes());
        shadowOf(main).clickMenuItem(R.id.mainmenu_item_options);
        PreferenceActivity o = (PreferenceActivity) next(main).get();
        OptionsTest.tap(o, entry);
        return next(o);
    }

    @Test
    public void sessionOnDeviceLoggingWritesIntoSessionFolder() throws Exception {
        // Walks Options, then editConfigPref, then loggingPrefMenu, and taps onDeviceLogging; the
        // logging screen is paused before the session starts.
        PreferenceActivity e = (PreferenceActivity) options("editConfigPref").get();
        OptionsTest.tap(e, "loggingPrefMenu");
        ActivityController<? extends Activity> logging = next(e);
        OptionsTest.tap((PreferenceActivity) logging.get(), "onDeviceLogging");
        logging.pause();
        ActivityController<GPSInfoTabActivity> session = LiveSessionTest.startSession(main);
        GPSInfoTabActivity tabs = session.get();
        String dir = tabs.getSessionPath();
        // The diag log inside the session folder must name the filter file.
        waitFor(() -> logs(dir, "diag_log_").contains("mask file " + app.getOnDeviceLoggingFilterFilePath()));
        tabs.onBackPressed();
        OptionsTest.yes();
        // The session is confirmed, closed and destroyed first; only then must the log end with
        // "logging stopped".
        session.pause().stop().destroy();
        waitFor(() -> logs(dir, "diag_log_").contains("logging stopped"));
    }

    @Test
    public void nonSessionOnDeviceLoggingWritesIntoItsFolder() throws Exception {
        ActivityController<? extends Activity> settings = options("appSettingsPref");
        OptionsTest.tap((PreferenceActivity) settings.get(), "nonSessionOnDeviceLogging");
        settings.pause();
        // Lists the run folders under the non-session logging path and checks the logs of the last
        // one listed.
        File[] runs = new File(app.getAppOnDeviceLoggingNonSessionPath()).listFiles(File::isDirectory);
        assertTrue(logs(runs[runs.length - 1].getPath(), "diag_log_").contains("mask file "));
    }
}
