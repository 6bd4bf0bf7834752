/*
 * Robolectric tests of whole sessions started from the main screen. Fixes, GNSS status and NMEA
 * are fed through the shadow LocationManager, and the tests check the tabs, notifications, menus
 * and the files written to the session folder. Further tests cover single-fix, auto CPI, LocAPI 2
 * batching, APDR reports from a feed file, heading CEP, looped sessions, the debug launcher entry
 * and timer cancel. Other test classes reuse the static helpers waitFor, text, startSession,
 * pickInMenu and longPressAndPick.
 */
package com.qualcomm.qct.dlt;

import static com.qualcomm.qct.dlt.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qualcomm.qct.dlt.utils.GenericFormActivity;
import com.qualcomm.qct.dlt.utils.timer.Timer;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class LiveSessionTest {
    // The first latitude has 7 decimals, so lat() prints it in full as 37.1234567.
    static final double[][] FIXES = {{37.1234567, -122.1234567}, {37.2, -122.2}, {37.3, -122.3}};

    // Fed once in the first test; the session's .nmea file must later contain it verbatim.
    static final String NMEA = "$GPGGA,123519,3707.407,N,12207.407,W,1,08,0.9,545.4,M,46.9,M,,*47";

    // Returns "" when reading fails, so waitFor lambdas keep polling while a file is not yet
    // readable.
    static String read(File f) {
        try {
            return new String(Files.readAllBytes(f.toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    static LocationManager lm() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    // Each call moves the main looper clock on by 2 s before feeding, so that successive fixes are
    // spaced in looper time; the fix carries the current wall time.
    static void feed(double lat, double lon) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivityTest.feed(lat, lon, System.currentTimeMillis(), true);
    }

    /** Lets the back end's looper thread deliver, then runs the main looper, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 rounds of 10 ms, about 10 s. idle() runs only tasks already due,
        // without moving the clock.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Gives the padded label and 7 decimals the position panel uses; lat(37.2) gives "Lat:
    // 37.2000000".
    static String lat(double lat) {
        return String.format("Lat:       %9.7f", lat);
    }

    // Expects the start click to launch GPSInfoTabActivity directly; the looped test handles the
    // form screen that opens instead.
    static ActivityController<GPSInfoTabActivity> startSession(MainActivity main) {
        main.findViewById(R.id.main_start_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GPSInfoTabActivity.class, intent).setup();
    }

    static void longPressAndPick(View view, String title) {
        view.performLongClick();
        pickInMenu(title);
    }

    /** Picks the item with title in the context menu that is open. */
    static void pickInMenu(String title) {
        // Takes the latest dialog as an AlertDialog and clicks the first item whose toString
        // equals title. An AssertionError is thrown when no item matches.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(title + " not in context menu");
    }

    @Test
    public void startShowsFedFixesInTabsAndSessionFiles() throws Exception {
        MainActivity main = startApp();
        ActivityController<GPSInfoTabActivity> controller = startSession(main);
        GPSInfoTabActivity tabs = controller.get();
        NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 123 reports the session start, and notification 1 reports the logging
        // state.
        assertEquals("The Session Has Started.", shadowOf(nm).getNotification(123).extras.getString("android.text"));
        assertEquals("Logging Disabled", shadowOf(nm).getNotification(1).extras.getString("android.text"));

        // Two GPS satellites, svid 5 and 12, must give an SV count of 2.
        GnssStatus status = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 40, 45, 120, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 30, 20, 200, true, false, true, false, 0, false, 0)
                .build();
        shadowOf(lm()).simulateGnssStatus(status);
        waitFor(() -> text(tabs, R.id.gpsinfo_signal_quality).contains("SV Count:  2"));
        shadowOf(lm()).simulateNmeaMessage(NMEA, System.currentTimeMillis());
        // Each fix must show on the panel before the next is fed; after three, Pass/Fail/Total
        // reads 3 / 0 / 3.
        for (double[] f : FIXES) {
            feed(f[0], f[1]);
            waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains(lat(f[0])));
        }
        assertTrue(text(tabs, R.id.gpsinfo_posinfo).contains("Final Fixes (Pass/Fail/Tot):    3 / 0 / 3"));
        assertTrue(text(tabs, R.id.gpsinfo_config_summary).contains("Config Summary:"));

        // every tab opens and draws
        TabHost host = tabs.findViewById(R.id.gps_info_tabhost);
        View root = tabs.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Every tab is made current, measured, laid out at 480×800 and drawn into the same bitmap.
        // An exception while drawing any tab fails the test.
        for (int i = 0; i < host.getTabWidget().getTabCount(); i++) {
            host.setCurrentTab(i);
            assertTrue(host.getCurrentView().getVisibility() == View.VISIBLE);
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            root.draw(new Canvas(bitmap));
        }
        host.setCurrentTabByTag(GPSInfoTabActivity.TAB_ALARMS);
        assertTrue(text(tabs, R.id.gpsinfo_alarms).startsWith("\nAlarms:"));

        // map: stop fixes from its context menu
        host.setCurrentTabByTag(GPSInfoTabActivity.TAB_GOOGLE_MAP);
        // Stop Fixes on the map must leave the LocationManager with no update listeners.
        longPressAndPick(tabs.findViewById(R.id.googleMapView), "Stop Fixes");
        waitFor(() -> shadowOf(lm()).getLocationUpdateListeners().isEmpty());
        // The folder is read before back is pressed, and its files are checked after the screen is
        // destroyed.
        String dir = tabs.getSessionPath();

        // back, confirm: the session stops and its files are written
        tabs.onBackPressed();
        OptionsTest.yes();
        assertTrue(tabs.isFinishing());
        controller.pause().stop().destroy();
        // No notification may remain once the screen is destroyed.
        assertEquals(0, shadowOf(nm).size());
        // playback.txt holds one line per fix, in feed order.
        List<String> lines = Files.readAllLines(new File(dir, "playback.txt").toPath());
        assertEquals(3, lines.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(lines.get(i), lines.get(i).contains(String.valueOf(FIXES[i][0])));
        }
        assertTrue(new String(Files.readAllBytes(new File(dir, "summary.txt").toPath())).contains("3 / 0 / 3"));
        File[] nmea = new File(dir).listFiles((d, n) -> n.endsWith(".nmea"));
        // The first .nmea file is polled rather than read once.
        waitFor(() -> read(nmea[0]).contains(NMEA));
        assertTrue(read(new File(dir).listFiles((d, n) -> n.endsWith(".properties"))[0]).contains("default"));
    }

    @Test
    public void singleFixConfigEndsAfterItsFixAndPauses() throws Exception {
        MainActivity main = startApp();
        // Recurrence type 2 with one fix, together with the app settings below, make up the
        // single-fix configuration under test.
        DLTApplication.getInstance().getSessionConfigParams().setRecurrenceType(2);
        DLTApplication.getInstance().getSessionConfigParams().setNumFixes(1);
        DLTApplication.getInstance().getSessionConfigParams().setUseInitPosTruth(false);
        DLTApplication.getInstance().getAppConfigParams().SetPowerEstimationEnabled(true);
        DLTApplication.getInstance().getAppConfigParams().SetAutomotiveDREnabled(true);
        DLTApplication.getInstance().getAppConfigParams().setOverrideScreenLock(true);
        ActivityController<GPSInfoTabActivity> controller = startSession(main);
        GPSInfoTabActivity tabs = controller.get();
        // With this configuration the bullseye tab's indicator is hidden, while the power
        // estimation and APDR tabs exist.
        assertEquals(View.GONE, tabs.getChildTabIndicatorView(GPSInfoTabActivity.TAB_BULLSEYE_PLOT).getVisibility());
        TabHost host = tabs.findViewById(R.id.gps_info_tabhost);
        host.setCurrentTabByTag(GPSInfoTabActivity.TAB_POWER_ESTIMATION);
        assertEquals(R.id.PowerEstTab, host.getCurrentView().getId());
        assertEquals(android.graphics.Color.WHITE, ((TextView) tabs.findViewById(R.id.powerEstSummaryTxt)).getCurrentTextColor());
        host.setCurrentTabByTag(GPSInfoTabActivity.TAB_APDR_STATS);
        assertEquals(6, ((GridView) tabs.findViewById(R.id.apdrStatsGrid)).getAdapter().getCount());
        RoboMenu menu = new RoboMenu(tabs);
        tabs.onCreateOptionsMenu(menu);
        // The same menu item toggles between pausing and resuming, and its title flips with the
        // paused state.
        MenuItem pause = menu.findItem(R.id.gpsinfotabmenu_pause);
        tabs.onOptionsItemSelected(pause);
        waitFor(tabs::isSessionPaused);
        assertEquals("Resume Session", pause.getTitle());
        tabs.onOptionsItemSelected(pause);
        waitFor(() -> !tabs.isSessionPaused());
        assertEquals("Pause Session", pause.getTitle());

        // One fix ends the session: it reads 1 / 0 / 1, is no longer in progress, and notification
        // 123 says stopped.
        feed(FIXES[0][0], FIXES[0][1]);
        waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains("*** Session Complete ***"));
        assertTrue(text(tabs, R.id.gpsinfo_posinfo).contains("1 / 0 / 1"));
        assertTrue(!tabs.isSessionInProgress());
        NotificationManager nm = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("The Session Has Stopped", shadowOf(nm).getNotification(123).extras.getString("android.text"));
        String dir = tabs.getSessionPath();
        assertTrue(Files.readAllLines(new File(dir, "playback.txt").toPath()).get(0).contains("37.1234567"));

        host.setCurrentTabByTag(GPSInfoTabActivity.TAB_GOOGLE_MAP);
        // Save Replay File writes playback_enforcesave.txt beside playback.txt, starting with the
        // same fix.
        longPressAndPick(tabs.findViewById(R.id.googleMapView), "Save Replay File");
        assertTrue(Files.readAllLines(new File(dir, "playback_enforcesave.txt").toPath()).get(0).contains("37.1234567"));

        // back after the session ended on its own: the screen timeout comes back, the summary stays
        tabs.onBackPressed();
        controller.pause().stop();
        // After back and stop, the screen-off timeout reads 60000 ms, with screen lock override
        // enabled above.
        assertEquals(60000, Settings.System.getInt(tabs.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertTrue(read(new File(dir, "summary.txt")).contains("*** Session Complete ***"));
    }

    @Test
    public void autoCpiInjectsAPositionNearItsTruth() throws Exception {
        MainActivity main = startApp();
        // Static auto CPI is enabled with position randomizing on, around (37.5, -122.25) at 30 m
        // altitude with a 100 m uncertainty.
        SessionConfigParams.AutoCPIParams cpi = DLTApplication.getInstance().getSessionConfigParams().getAutoCpiParams();
        cpi.setAutoStaticCPIEnabled(true);
        cpi.setRandomizePosEnabled(true);
        cpi.setLat(37.5);
        cpi.setLon(-122.25);
        cpi.setAlt(30);
        cpi.setAltUnc95(100);
        String dir = startSession(main).get().getSessionPath();
        // The .cpi file is listed once, right after the session screen is set up, so it must exist
        // by then.
        File[] logs = new File(dir).listFiles((d, n) -> n.endsWith(".cpi"));
        waitFor(() -> read(logs[0]).contains("Alt: "));
        String alt = read(logs[0]).split("Alt: ")[1].split("\n")[0];
        // The altitude after randomizing must lie within 1000 m of 30; the parsed text is also the
        // failure message.
        assertEquals(alt, 30, Double.parseDouble(alt), 1000);
    }

    @Test
    public void locApi2BatchingConfigOpensOnTheBatchingTab() throws Exception {
        MainActivity main = startApp();
        SessionConfigParams cfg = DLTApplication.getInstance().getSessionConfigParams();
        // API type 1 at LocAPI level 2 with batching on makes the session open on the batching
        // tab, whose grid has 5 cells.
        cfg.setApiType(1);
        cfg.setQcLocApiLevel(2);
        cfg.setLocBatchingEnabled(true);
        GPSInfoTabActivity tabs = startSession(main).get();
        TabHost host = tabs.findViewById(R.id.gps_info_tabhost);
        assertEquals(R.id.LocBatchingTab, host.getCurrentView().getId());
        assertEquals(5, ((GridView) tabs.findViewById(R.id.tbfGrid)).getAdapter().getCount());
        host.setCurrentTabByTag(GPSInfoTabActivity.TAB_MAGCAL_STAT_REPORT);
        assertEquals(R.id.magcal_statReport, host.getCurrentView().getId());
    }

    @Test
    public void apdrReportsFillTheApdrStatsGridInLightCells() throws Exception {
        // This test sets its own feed file before the app starts and writes all three reports at
        // once after the APDR tab is shown.
        File feed = File.createTempFile("feed", ".txt");
        System.setProperty("dlt.device.feed", feed.getPath());
        MainActivity main = startApp();
        DLTApplication.getInstance().getAppConfigParams().SetAutomotiveDREnabled(true);
        GPSInfoTabActivity tabs = startSession(main).get();
        ((TabHost) tabs.findViewById(R.id.gps_info_tabhost)).setCurrentTabByTag(GPSInfoTabActivity.TAB_APDR_STATS);
        GridView grid = tabs.findViewById(R.id.apdrStatsGrid);
        Files.write(feed.toPath(), ("DciApdrReport APDR,4,0,1,0,31,0.2,9.8,9.6,10.0,50\n"
                + "DciApdrReport APDR,3,1,0,0,18,0,42.5,0,0,12\n"
                + "DciApdrReport APDR,4,0,1,0,31,0.3,9.7,9.5,9.9,60\n").getBytes());
        // Rows are 6 cells wide, so 18 cells are the header plus two rows. Both APDR,4 reports
        // fill one row, whose last cell (11) changes from 50 to 60; the APDR,3 report fills cells
        // 12–17.
        waitFor(() -> grid.getAdapter().getCount() == 18 && "60".equals(grid.getAdapter().getItem(11)));
        System.clearProperty("dlt.device.feed");
        // Cells 6 and 7 come from the second APDR,4 report ("SSC:Accel", 0.3). Cells 12, 13, 14
        // and 17 come from the APDR,3 report ("Msr:GPS", "-", 42.5, 12).
        assertEquals("SSC:Accel 0.3 Msr:GPS - 42.5 12", String.join(" ", (String) grid.getAdapter().getItem(6),
                (String) grid.getAdapter().getItem(7), (String) grid.getAdapter().getItem(12),
                (String) grid.getAdapter().getItem(13), (String) grid.getAdapter().getItem(14),
                (String) grid.getAdapter().getItem(17)));
        TextView cell = (TextView) grid.getAdapter().getView(6, null, grid);
        // A data cell's view has white text.
        assertEquals(android.graphics.Color.WHITE, cell.getCurrentTextColor());
        tabs.findViewById(R.id.clearAPDRStatsBtn).performClick();
        // Clearing leaves only the 6 header cells.
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void headingErrorsFeedTheHeadingCep() throws Exception {
        MainActivity main = startApp();
        DLTApplication.getInstance().getSessionConfigParams().setUseDynamicTruth(true);
        GPSInfoTabActivity tabs = startSession(main).get();
        // The clock is moved on 2 s before the first location, as feed() does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(37.1);
        loc.setLongitude(-122.1);
        loc.setBearing(30);
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm()).simulateLocation(loc);
        // The first location has bearing 30; after the second fix, the heading CEP line must start
        // at 30.000.
        waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains("Heading: 30.00"));
        feed(37.2, -122.2);
        waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains(lat(37.2)));
        assertTrue(text(tabs, R.id.gpsinfo_posinfo).contains("Heading CEP 50/68/95:  30.000"));
    }

    @Test
    public void loopedConfigRunsItsLoops() throws Exception {
        MainActivity main = startApp();
        SessionConfigParams cfg = DLTApplication.getInstance().getSessionConfigParams();
        // Two loops with no interval and one fix each. The start click opens GenericFormActivity,
        // which starts each session screen in turn.
        cfg.setSessionLoopingEnabled(true);
        cfg.setSessionLoopingCount(2);
        cfg.setSessionLoopingInterval(0);
        cfg.setRecurrenceType(2);
        cfg.setNumFixes(1);
        main.findViewById(R.id.main_start_button).performClick();
        ActivityController<GenericFormActivity> form = Robolectric.buildActivity(
                GenericFormActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        for (int loop = 1; loop <= 2; loop++) {
            // peek does not consume the recorded start, and getNextStartedActivity below then
            // takes it.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            // Each loop pauses the form, builds the session, stops the form, and feeds FIXES[1] or
            // FIXES[2]. It then waits for the session to finish by itself and brings the form back
            // before destroying the session.
            form.pause();
            ActivityController<GPSInfoTabActivity> tab = Robolectric.buildActivity(
                    GPSInfoTabActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            form.stop();
            feed(FIXES[loop][0], FIXES[loop][1]);
            waitFor(() -> tab.get().isFinishing());
            String dir = tab.get().getSessionPath();
            // The folder of loop n ends in "_loop_n", and its playback file holds that loop's fix.
            assertTrue(dir, dir.endsWith("_loop_" + loop));
            assertTrue(Files.readAllLines(new File(dir, "playback.txt").toPath()).get(0)
                    .contains(String.valueOf(FIXES[loop][0])));
            tab.pause();
            form.restart().start().resume();
            tab.stop().destroy();
        }
        // The completion text is searched in all TextViews of the form's window.
        assertTrue(texts(form.get().getWindow().getDecorView()).contains("Session 2 of 2 completed"));
    }

    @Test
    public void debugGpsLauncherEntryRunsASessionIntoTheLog() throws Exception {
        // the GPS Debugging entry is picked from the launcher on a fresh app
        MainActivityTest.grantPermissions();
        // The activity is built straight from a launcher intent, without going through the main
        // screen; permissions are granted first.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DebugGPSActivity.class);
        DebugGPSActivity a = Robolectric.buildActivity(DebugGPSActivity.class, launch).setup().get();
        feed(37.5, -122.5);
        // The log view must list the start, the fix request and the fed coordinates, in that
        // order.
        waitFor(() -> text(a, R.id.LogView_TextView).startsWith("Session started\nStarting fix\n37.5 -122.5\n"));
    }

    @Test
    public void cancelledTimerDropsItsQueuedEvent() throws Exception {
        int[] fired = {0};
        // The callback only counts its calls; it must be zero after cancel.
        Timer timer = new Timer("fixTimeout", t -> fired[0]++);
        timer.start(1);
        // the timer thread queues the one-shot event here and takes the timer off its list
        for (int i = 0; i < 500 && !timer.hasMessages(0); i++) {
            Thread.sleep(10);
        }
        // Cancel comes only after the event is queued, and the main looper is run after it, so a
        // queued event left behind would raise the count.
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fired[0]);
    }

    // Joins the text of every TextView under v, depth first and in child order, each followed by a
    // newline.
    static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s += texts(((ViewGroup) v).getChildAt(i));
            }
        }
        return s;
    }
}
