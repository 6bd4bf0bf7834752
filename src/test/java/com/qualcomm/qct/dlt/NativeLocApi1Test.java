/*
 * Runs a live session with the device property set to LocAPI level 1. It checks that no level-2
 * connection manager is registered and that the config reports level 1. It then checks that two
 * fed locations each show up on the position tab.
 */
package com.qualcomm.qct.dlt;

import static com.qualcomm.qct.dlt.LiveSessionTest.feed;
import static com.qualcomm.qct.dlt.LiveSessionTest.lat;
import static com.qualcomm.qct.dlt.LiveSessionTest.text;
import static com.qualcomm.qct.dlt.LiveSessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.qct.locapi.LocConnectionMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** A phone whose engine has only LocAPI 1 (native stand-in): the app falls back to it. */
@RunWith(RobolectricTestRunner.class)
public class NativeLocApi1Test {
    @Test
    public void locApi1SessionFixesFedLocations() throws Exception {
        // This is set before locApi starts the app, so startup already sees it.
        System.setProperty("dlt.device.locapi", "1");
        OptionsTest ui = NativeLocApiTest.locApi("fixParamsMenu", FixParamsPrefsActivity.class, f -> { });
        assertTrue(LocConnectionMgr.getLocConnectionMgr("QC Location API 2") == null);
        assertEquals(1, DLTApplication.getInstance().getSessionConfigParams().getQcLocApiLevel());

        GPSInfoTabActivity tabs = LiveSessionTest.startSession(ui.main).get();
        feed(37.5, -122.25);
        waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains(lat(37.5)));
        // A second, different latitude shows that the session keeps producing fixes after the
        // first one.
        feed(37.6, -122.25);
        waitFor(() -> text(tabs, R.id.gpsinfo_posinfo).contains(lat(37.6)));
        // BaseStateMachine logs the version it connected with, and 1.0 confirms the session ran
        // over level 1.
        assertTrue(ShadowLog.getLogsForTag("BaseStateMachine").stream()
                .anyMatch(l -> l.msg.equals("Loc API Version: 1.0")));
    }
}
