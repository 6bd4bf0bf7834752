/*
 * Records a short live session and replays it through the playback screen, then checks the
 * messages shown for session folders that lack their files. Both tests reach playback the same
 * way. pick clicks the playback button, runs the file list that main asked for, clicks the wanted
 * folder and hands the list's result back to main, which then starts the next screen or shows a
 * toast.
 */
package com.qualcomm.qct.dlt;

import static com.qualcomm.qct.dlt.LiveSessionTest.FIXES;
import static com.qualcomm.qct.dlt.LiveSessionTest.feed;
import static com.qualcomm.qct.dlt.LiveSessionTest.lat;
import static com.qualcomm.qct.dlt.LiveSessionTest.text;
import static com.qualcomm.qct.dlt.LiveSessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The RealTabHost shadows let TabHost run its own code, so the switch to the map tab below really
 * brings up the map view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class PlaybackTest {

    /** Playback on the main screen, then the folder picked in the file list. */
    static void pick(MainActivity main, String folder) {
        main.findViewById(R.id.main_playback_button).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        FileSelectionActivity files = Robolectric.buildActivity(FileSelectionActivity.class, request).setup().get();
        ListView list = files.getListView();
        // Every row is checked, with no break; a row matches when its trimmed text is the folder
        // name followed by a slash.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().trim().equals(folder + "/")) {
                shadowOf(list).performItemClick(i);
            }
        }
        // Fails here when no row matched, since only the click on a folder closes the list.
        assertTrue(files.isFinishing());
        // Hands over the list's own result code and intent, so main handles the pick as it would
        // outside the test.
        shadowOf(main).receiveResult(request, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
    }

    @Test
    public void recordedSessionReplaysIntoTheTabs() throws Exception {
        MainActivity main = MainActivityTest.startApp();
        ActivityController<GPSInfoTabActivity> live = LiveSessionTest.startSession(main);
        for (double[] f : FIXES) {
            feed(f[0], f[1]);
            // Each fix must show on screen before the next is fed, so the recording holds every
            // fix in order.
            waitFor(() -> text(live.get(), R.id.gpsinfo_posinfo).contains(lat(f[0])));
        }
        // Leaving the session asks for confirmation; yes answers it before the session screen is
        // torn down.
        live.get().onBackPressed();
        OptionsTest.yes();
        live.pause().stop().destroy();
        // The session folder's name is the entry that the file list shows for it.
        String recorded = new File(live.get().getSessionPath()).getName();

        pick(main, recorded);
        GPSInfoTabActivity tabs = Robolectric.buildActivity(GPSInfoTabActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // playback starts paused after the first report; a tap on the map lets it run
        waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains(lat(FIXES[0][0])));
        ((TabHost) tabs.findViewById(R.id.gps_info_tabhost)).setCurrentTabByTag(GPSInfoTabActivity.TAB_GOOGLE_MAP);
        View map = tabs.findViewById(R.id.googleMapView);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap, which lets the paused
        // playback run on.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains("*** Session Complete ***"));
        // The counts line must read as checked once every recorded fix has been replayed.
        assertTrue(text(tabs, R.id.gpsinfo_posinfo).contains("3 / 0 / 3"));
        // the replayed fixes, saved from the map, are the recorded ones
        LiveSessionTest.longPressAndPick(map, "Save Replay File");
        File dir = new File(DLTApplication.getInstance().getAppSessionsPath(), recorded);
        // The file saved from the map must hold the same lines as the playback file written while
        // recording.
        assertEquals(Files.readAllLines(new File(dir, "playback.txt").toPath()),
                Files.readAllLines(new File(dir, "playback2_enforcesave.txt").toPath()));
    }

    @Test
    public void foldersWithoutPlaybackOrPropertiesFileShowTheirMessages() throws Exception {
        MainActivity main = MainActivityTest.startApp();
        File sessions = new File(DLTApplication.getInstance().getAppSessionsPath());
        // An empty folder has no playback file, so loading stops at the first check.
        new File(sessions, "empty").mkdirs();
        pick(main, "empty");
        assertEquals("Failed to Load Session.  Playback file does not exist.", ShadowToast.getTextOfLatestToast());
        new File(sessions, "noprops").mkdirs();
        // An empty playback file is enough to pass the first check, so the message about the
        // properties file comes next.
        Files.write(new File(sessions, "noprops/playback.txt").toPath(), new byte[0]);
        pick(main, "noprops");
        assertEquals("Failed to Load Session.  Properties file does not exist.", ShadowToast.getTextOfLatestToast());
    }
}
