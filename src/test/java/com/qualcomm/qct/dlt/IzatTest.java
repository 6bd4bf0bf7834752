/*
 * Tests the IZat SDK paths. Picking entry 3 under apiPref gives API type 4, and a session on it
 * shows fed fixes. A geofence added through the "IZAT SDK" connection sends an intent when a fix
 * falls inside it. The IZat constellation screen sets and reads back robust location and starts
 * GTP. The precise location form is sent to the service and still holds its values when reopened.
 * Every test first enables the app's registered IZat SDK intent, then starts the app.
 */
package com.qualcomm.qct.dlt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qti.locapi.izat.GtpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IzatTest {
    MainActivity main;

    @Before
    public void startApp() {
        // Geofence transitions also go to the app's registered intent (app setting).
        DLTApplication.getInstance().getAppConfigParams().setRegisterIZatSDKIntent(true);
        main = MainActivityTest.startApp();
    }

    /**
     * The click must have been handled (clickMenuItem returns true) before the screen it started
     * is built.
     */
    ActivityController<? extends Activity> open(int menuItem) throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(menuItem));
        return DiagToolsTest.next(main);
    }

    /**
     * Longitude is fixed at 10, and the main looper is run once after the feed.
     */
    static void feed(double lat, long time) {
        MainActivityTest.feed(lat, 10, time, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOnIzatSdkShowsFedFixes() throws Exception {
        shadowOf(main).clickMenuItem(R.id.mainmenu_item_options);
        MainOptionsActivity o = Robolectric.buildActivity(MainOptionsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        OptionsTest.tap(o, "editConfigPref");
        ActivityController<EditConfigPrefsActivity> e = Robolectric.buildActivity(
                EditConfigPrefsActivity.class, shadowOf(o).getNextStartedActivity()).setup();
        // API type 4 is read only after the edit screen has been paused, stopped and destroyed,
        // following the pick of index 3.
        OptionsTest.pick(e.get(), "apiPref", 3);
        e.pause().stop().destroy();
        assertEquals(4, DLTApplication.getInstance().getSessionConfigParams().getApiType());
        Activity tabs = LiveSessionTest.startSession(main).get();
        TextView pos = tabs.findViewById(R.id.gpsinfo_posinfo);
        for (int i = 0; i < 3; i++) {
            // Fixes at latitudes 50, 51 and 52 are fed at 0, 10000 and 20000 ms. Each must appear
            // within 300 rounds of 10 ms, about 3 s.
            feed(50 + i, 10000L * i);
            for (int n = 0; n < 300 && !pos.getText().toString().contains("Lat:       " + (50 + i)); n++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(pos.getText().toString(), pos.getText().toString().contains("Lat:       " + (50 + i)));
        }
    }

    @Test
    public void geofenceEntryReachesRegisteredIntentWithItsExtras() throws Exception {
        // The centre is 0.0005° of latitude north of the fix fed at (50, 10). That is about 111 km
        // × 0.0005 ≈ 56 m, inside the 100 m radius.
        ProximityAlert fence = new ProximityAlert();
        fence.setName("fence");
        fence.setLatitude(50.0005);
        fence.setLongitude(10);
        fence.setRadius(100);
        LocConnectionMgr.getLocConnectionMgr("IZAT SDK").getNewConnection().addProximityAlert(fence);
        feed(50, 0);
        // If no service was started, this is null and the next line throws.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The transition is expected as 1, and the fence name comes back as context-data.
        assertEquals(1, service.getIntExtra("transition-event", 0));
        assertEquals("fence", service.getStringExtra("context-data"));
    }

    @Test
    public void robustLocationSetReadsBackThroughGet() throws Exception {
        // All three IZat items must be in the options menu the main screen builds.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int item : new int[] { R.id.mainmenu_IzatConstellation, R.id.mainmenu_PreciseLocation,
                R.id.mainmenu_XTRAFeatures })
            assertNotNull(menu.findItem(item));
        open(R.id.mainmenu_XTRAFeatures);
        Activity screen = open(R.id.mainmenu_IzatConstellation).get();
        CheckBox rl = screen.findViewById(R.id.enableRLCheckBox);
        // Robust location is set while checked, then the box is unchecked locally. The Get must
        // check it again from the stored value, and the E911 box must stay clear.
        rl.setChecked(true);
        screen.findViewById(R.id.SetRL).performClick();
        rl.setChecked(false);
        screen.findViewById(R.id.GetRL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rl.isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.enableForE911CheckBox)).isChecked());
        // StartGtp must start GtpActivity, and building that activity checks that it creates
        // without error.
        screen.findViewById(R.id.StartGtp).performClick();
        Intent gtp = shadowOf(screen).getNextStartedActivity();
        assertEquals(GtpActivity.class.getName(), gtp.getComponent().getClassName());
        Robolectric.buildActivity(GtpActivity.class, gtp).setup();
    }

    @Test
    public void preciseLocationEnableReachesServiceAndFormStays() throws Exception {
        ActivityController<? extends Activity> screen = open(R.id.mainmenu_PreciseLocation);
        Activity a = screen.get();
        // ids and form are parallel arrays: each field is filled with the value at the same index.
        int[] ids = { R.id.ip, R.id.mountpoint, R.id.username, R.id.password, R.id.port };
        String[] form = { "caster.test", "MNT1", "user", "pw", "2102" };
        for (int i = 0; i < ids.length; i++)
            ((EditText) a.findViewById(ids[i])).setText(form[i]);
        a.findViewById(R.id.enable).performClick();
        // The log shows the form as user@ip:port/mountpoint.
        assertTrue(ShadowLog.getLogsForTag("IZatSDK").stream()
                .anyMatch(l -> l.msg.equals("precise location enabled: user@caster.test:2102/MNT1")));
        // The first screen is destroyed before the second opens, so the values seen the second
        // time must have been kept past destroy.
        screen.pause().stop().destroy();
        Activity again = open(R.id.mainmenu_PreciseLocation).get();
        for (int i = 0; i < ids.length; i++)
            assertEquals(form[i], ((EditText) again.findViewById(ids[i])).getText().toString());
    }
}
