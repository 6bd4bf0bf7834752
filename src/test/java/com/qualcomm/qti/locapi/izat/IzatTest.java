package com.qualcomm.qti.locapi.izat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qualcomm.qct.dlt.MainActivity;
import com.qualcomm.qct.dlt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IzatTest {
    MainActivity main;

    @Before
    public void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    @SuppressWarnings("unchecked")
    ActivityController<Activity> open(int menuItem) throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(menuItem));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(
                intent.getComponent().getClassName()), intent).setup();
    }

    @Test
    public void robustLocationSetReadsBackThroughGet() throws Exception {
        for (int item : new int[] { R.id.mainmenu_IzatConstellation, R.id.mainmenu_PreciseLocation,
                R.id.mainmenu_XTRAFeatures })
            assertTrue(shadowOf(main).getOptionsMenu().findItem(item).isVisible());
        Activity screen = open(R.id.mainmenu_IzatConstellation).get();
        CheckBox rl = screen.findViewById(R.id.enableRLCheckBox);
        rl.setChecked(true);
        screen.findViewById(R.id.SetRL).performClick();
        rl.setChecked(false);
        screen.findViewById(R.id.GetRL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rl.isChecked());
        assertFalse(((CheckBox) screen.findViewById(R.id.enableForE911CheckBox)).isChecked());
        screen.findViewById(R.id.StartGtp).performClick();
        assertEquals(GtpActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void preciseLocationEnableReachesServiceAndFormStays() throws Exception {
        ActivityController<Activity> screen = open(R.id.mainmenu_PreciseLocation);
        Activity a = screen.get();
        int[] ids = { R.id.ip, R.id.mountpoint, R.id.username, R.id.password, R.id.port };
        String[] form = { "caster.test", "MNT1", "user", "pw", "2102" };
        for (int i = 0; i < ids.length; i++)
            ((EditText) a.findViewById(ids[i])).setText(form[i]);
        a.findViewById(R.id.enable).performClick();
        assertTrue(ShadowLog.getLogsForTag("IZatSDK").stream()
                .anyMatch(l -> l.msg.equals("precise location enabled: user@caster.test:2102/MNT1")));
        screen.pause().stop().destroy();
        Activity again = open(R.id.mainmenu_PreciseLocation).get();
        for (int i = 0; i < ids.length; i++)
            assertEquals(form[i], ((EditText) again.findViewById(ids[i])).getText().toString());
    }
}
