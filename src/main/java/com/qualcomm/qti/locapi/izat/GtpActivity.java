package com.qualcomm.qti.locapi.izat;

import android.app.Activity;
import android.os.Bundle;

import com.qualcomm.qct.dlt.R;

/**
 * GTP (Global Terminal Positioning) screen, started from IZATConstellation's StartGtp button.
 */
public class GtpActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gtp);
    }
}
