/*
 * Drives the Loc API path end to end. locApi starts the app, switches the config to Loc API
 * through the option screens and edits one sub-screen. Each test then starts a live session, feeds
 * locations and checks the position, statistics, mag cal and signal tabs. A temporary file named
 * by the dlt.device.feed property carries extra device lines into the running session, and end
 * clears the property and deletes the file after each test. The second test also confirms the
 * session's exit dialog and reads back the diag log written into the session folder.
 */
package com.qualcomm.qct.dlt;

import static com.qualcomm.qct.dlt.LiveSessionTest.feed;
import static com.qualcomm.qct.dlt.LiveSessionTest.lat;
import static com.qualcomm.qct.dlt.LiveSessionTest.text;
import static com.qualcomm.qct.dlt.LiveSessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.GnssStatus;
import android.preference.PreferenceActivity;
import android.widget.TabHost;

import com.qualcomm.qct.locapi.LocConnectionMgr;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The phone's LocAPI 2 engine and diag service (native stand-ins), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class NativeLocApiTest {
    /**
     * Holds the temporary file whose path goes into dlt.device.feed. It is null in tests that do
     * not use it, which is why end checks it before deleting.
     */
    File feed;

    @After
    public void end() {
        System.clearProperty("dlt.device.feed");
        if (feed != null) {
            feed.delete();
        }
    }

    /** Starts the app, picks Loc API in the config and edits one of its screens. */
    static OptionsTest locApi(String menu, Class<? extends PreferenceActivity> screen,
            Consumer<PreferenceActivity> edit) {
        // start is called by hand because this OptionsTest is not run by JUnit, so its @Before
        // never fires.
        OptionsTest ui = new OptionsTest();
        ui.start();
        MainOptionsActivity o = ui.options();
        OptionsTest.tap(o, "editConfigPref");
        EditConfigPrefsActivity e = ui.next(o, EditConfigPrefsActivity.class);
        // Index 1 of the API list is Loc API, which enables the engine's sub-screens.
        OptionsTest.pick(e, "apiPref", 1);
        OptionsTest.tap(e, menu);
        edit.accept(ui.next(e, screen));
        // The three backs close the sub-screen, the config editor and the options screen, which
        // are the three controllers next opened. This leaves ui.main for startSession.
        ui.back();
        ui.back();
        ui.back();
        return ui;
    }

    @Test
    public void singleShotsEachFixTheNextFedLocation() throws Exception {
        OptionsTest ui = locApi("fixParamsMenu", FixParamsPrefsActivity.class, f -> {
            OptionsTest.pick(f, "recurrenceTypePref", 0);
            OptionsTest.tap(f, "randomLogicPref");
            OptionsTest.type(f, "numFixesPref", "2");
        });
        GPSInfoTabActivity tabs = LiveSessionTest.startSession(ui.main).get();
        // Feeds a new latitude every 200 ms, up to 40 times (about 8 s), until the tab reports
        // completion. Each step moves 0.01 degrees, so every fed location differs from the one
        // before.
        for (int i = 0; i < 40 && !text(tabs, R.id.gpsinfo_posinfo).contains("Session Complete"); i++) {
            feed(37.5 + i / 100.0, -122.25);
            Thread.sleep(200);
        }
        String info = text(tabs, R.id.gpsinfo_posinfo);
        // info is passed as the message, so a failure shows the whole tab text.
        assertTrue(info, info.contains("Session Complete") && info.contains("Complete):    2 / 0 / 2"));
    }

    @Test
    public void locApiSessionFixesFedLocationsWithOnDeviceLogAndDeviceReports() throws Exception {
        feed = File.createTempFile("feed", ".txt");
        // This is set before locApi starts the app, so the run already has the file's path.
        System.setProperty("dlt.device.feed", feed.getPath());
        OptionsTest ui = locApi("loggingPrefMenu", LoggingPrefsActivity.class,
                l -> OptionsTest.tap(l, "onDeviceLogging"));
        // A level-2 connection manager is registered, and a device log manager exists because
        // on-device logging was ticked.
        assertTrue(LocConnectionMgr.getLocConnectionMgr("QC Location API 2") != null);
        assertEquals(2, DLTApplication.getInstance().getSessionConfigParams().getQcLocApiLevel());
        assertTrue(DLTApplication.getInstance().getDeviceLogMgr() != null);

        ActivityController<GPSInfoTabActivity> c = LiveSessionTest.startSession(ui.main);
        GPSInfoTabActivity tabs = c.get();
        feed(37.5, -122.25);
        waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains(lat(37.5)));
        assertTrue(ShadowLog.getLogsForTag("BaseStateMachine").stream()
                .anyMatch(l -> l.msg.equals("Loc API Version: 2.0")));

        // The file is opened in append mode, so the line is added to the file whose path the
        // session was given.
        try (FileWriter w = new FileWriter(feed, true)) {
            w.write("GnssStatisticsReport STAT,12.5,60000,3,4567\n");
        }
        ((TabHost) tabs.findViewById(R.id.gps_info_tabhost))
                .setCurrentTabByTag(GPSInfoTabActivity.TAB_MAGCAL_STAT_REPORT);
        waitFor(() -> text(tabs, R.id.statisticsReport).contains("Average Power Consumption (mW): 12.5"));
        // the engine's mag cal state and the satellites the phone reports
        tabs.findViewById(R.id.GetMag).performClick();
        assertTrue(text(tabs, R.id.magcal_state).startsWith("Mag Cal State: 0, NOT CALIBRATED"));
        // In GnssStatus.Builder.addSatellite, the values after the svid are cn0, elevation and
        // azimuth. So the GLONASS satellite has cn0 35 and elevation 50, which the row checked
        // below must show.
        shadowOf(LiveSessionTest.lm()).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 3, 35, 50, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 42, 30, 10, true, true, false, false, 0, false, 0)
                .build());
        waitFor(() -> text(tabs, R.id.gpsinfo_signal_quality).contains("SV Count:  2"));
        assertTrue(text(tabs, R.id.gpsinfo_signal_quality).contains(" 67\t\t35.0\t\t 50.0\t"));

        // The path is read before leaving, because the activity is destroyed below.
        String dir = tabs.getSessionPath();
        tabs.onBackPressed();
        // Confirms the dialog that back raises, and the controller is then taken through pause,
        // stop and destroy before the folder is listed.
        OptionsTest.yes();
        c.pause().stop().destroy();
        File[] logs = new File(dir).listFiles((d, n) -> n.startsWith("diag_log_"));
        // Exactly one diag log must exist in the session folder.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()));
        // The log must hold both the fed fix and the statistics report that was appended to the
        // feed file.
        assertTrue(log, log.contains(",37.5,-122.25,5.0") && log.contains("report GnssStatisticsReport"));
    }
}
