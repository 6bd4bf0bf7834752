package com.qualcomm.qct.dlt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsCurrentConfigAndVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(DLTApplication.class, app.getClass());
        assertEquals("Current Config: default",
                ((TextView) activity.findViewById(R.id.main_config_label)).getText().toString());
        assertEquals(MainActivity.VERSION_LABEL,
                ((TextView) activity.findViewById(R.id.main_version_label)).getText().toString());
    }
}
