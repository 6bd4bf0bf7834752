package com.qualcomm.qti.locapi.izat;

import android.app.Activity;
import android.os.Bundle;

import com.qualcomm.qct.dlt.R;

/**
 * IZat debug report and XTRA features screen, started from the main menu's XTRA features item.
 */
public class DebugReportActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debugreport);
    }
}
