/*
 * Activity that lets the user read and change the IZat SDK robust location setting through two
 * checkboxes, and that opens GtpActivity. onCreate inflates the layout, connects to the GNSS
 * config services to obtain mRlConfigService, and then binds the three buttons. A Get request
 * delivers its answer to mRlCb, which copies it into the checkboxes. Set sends the current
 * checkbox states and also records the enable flag in DLTApplication. If the service could not be
 * obtained, mRlConfigService stays null, and Get and Set then do nothing.
 */
package com.qualcomm.qti.locapi.izat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.qti.location.sdk.IZatGnssConfigServices;
import com.qti.location.sdk.IZatManager;
import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;

public class IZATConstellation extends  Activity {

    private static final String TAG = IZATConstellation.class.getSimpleName();
    CheckBox EnableRLCheckBox, EnableForE911CheckBox;
    Button GetRL, SetRL;
    //GTP Code
    Button StartGTP;
    
    protected LocConnection locConnection = null;
    protected LocConnectionMgr locConnectionMgr = null;
    private IZatManager mIzatMgr = null;
    private IZatGnssConfigServices mConfigServices = null;
    /**
     * Null until every step of the connection chain in onCreate succeeds; both the Get and Set
     * handlers test it before using it.
     */
    private IZatGnssConfigServices.IZatRobustLocationConfigService mRlConfigService = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Log.d(TAG, "Going to call izatconstellation Layout");
            setContentView(R.layout.izatconstellation);
            Log.d(TAG, "Going to call findViewById");
            // Failures here are caught separately and shown to the user as a long toast, so the
            // buttons below are still bound.
            try {
                mIzatMgr = IZatManager.getInstance(this.getApplicationContext());
                mConfigServices = mIzatMgr.connectGnssConfigServices();
                mRlConfigService = mConfigServices.getRobustLocationConfigService();
            } catch(Exception ex) {
                Log.e(TAG, "Robust Location failed with " + ex);
                Toast.makeText(this.getApplicationContext(), "Robust Location failed with " + ex,
                    Toast.LENGTH_LONG).show();
            }
        } catch (Exception e ) {
            // Any other failure, including layout inflation, is only logged, and setup continues
            // on to findViewById.
            Log.d(TAG, e.getMessage());
        }
        EnableRLCheckBox = (CheckBox)findViewById(R.id.enableRLCheckBox);
        EnableForE911CheckBox = (CheckBox)findViewById(R.id.enableForE911CheckBox);
      GetRL = (Button)findViewById(R.id.GetRL);
       GetRL.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    if(mRlConfigService != null) {
                        // The configuration does not come back from this call; it reaches mRlCb.
                        // The dialog below is shown as soon as this call returns, whenever the
                        // callback itself runs.
                        mRlConfigService.getRobustLocationConfig(mRlCb);

                        AlertDialog alertDialog = new AlertDialog.Builder(IZATConstellation.this).create();
                        alertDialog.setTitle("IZAT");
                        alertDialog.setMessage("GetRobustLocation Completed");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                      new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                              }
                        });
                        alertDialog.show();
                    }
                } catch(Exception ex) {
                    Log.e(TAG, "getRobustLocationConfig failed with " + ex);
                    Toast.makeText(IZATConstellation.this.getApplicationContext(), "getRobustLocationConfig failed with " + ex,
                    Toast.LENGTH_LONG).show();
                }
            }
        });
        SetRL = (Button)findViewById(R.id.SetRL);
        SetRL.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // The checkbox states are whatever the user set or whatever mRlCb last loaded
                    // from a Get.
                    boolean isRL = EnableRLCheckBox.isChecked();
                    boolean isE911 = EnableForE911CheckBox.isChecked();
                    // With no service, the handler returns before showing the dialog and before
                    // updating DLTApplication.
                    if(mRlConfigService == null) {
                        return;
                    }
                    // Sends the two checkbox states in the order robust location, then E911.
                    mRlConfigService.setRobustLocationConfig(isRL, isE911);

                    AlertDialog  alertDialog = new AlertDialog.Builder(IZATConstellation.this).create();
                    alertDialog.setTitle("IZAT");
                    alertDialog.setMessage("setRobustLocation Completed");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                      new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                              }
                        });
                alertDialog.show();


                // Cheat the Application that we enabled
                    DLTApplication.getInstance().SetIsRLEnabled(isRL);
                } catch(Exception ex) {
                    Log.e(TAG, "setRobustLocationConfig failed with " + ex);
                    Toast.makeText(IZATConstellation.this.getApplicationContext(), "setRobustLocationConfig failed with " + ex,
                    Toast.LENGTH_LONG).show();
                }
            }
        });
        //GTP Code
        StartGTP = (Button)findViewById(R.id.StartGtp);
        StartGTP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
		         // Launches GtpActivity on top of this screen; this needs nothing from the config
		         // service, so it works even when the connection failed.
		         Intent activityIntent = new Intent(IZATConstellation.this,GtpActivity.class);
                       startActivity(activityIntent);
                } catch(Exception ex) {
                    Log.e(TAG, "Start GTP  failed with " + ex);
                    Toast.makeText(IZATConstellation.this.getApplicationContext(), "Start GTP  failed with " + ex,
                        Toast.LENGTH_LONG).show();
                }         
            }
        });
    }

/**
 * Created with the activity and passed on every Get request. Its values are applied only when
 * mValidMask is nonzero; a zero mask leaves the checkboxes as they were.
 */
private IZatGnssConfigServices.IZatRobustLocationConfigService.IZatRLConfigCallback mRlCb =
        new IZatGnssConfigServices.IZatRobustLocationConfigService.IZatRLConfigCallback() {
    @Override
    public void getRobustLocationConfigCb(
        IZatGnssConfigServices.IZatRobustLocationConfigService.IzatRLConfigInfo info) {
            Log.d(TAG, "validMask " + info.mValidMask + " enableStatus: " +
                info.mEnableStatus + " " + info.mEnableForE911Status +
                "version: " + info.major + "."  + info.minor);
            if(info.mValidMask != 0){
                EnableRLCheckBox.setChecked(info.mEnableStatus);
                EnableForE911CheckBox.setChecked(info.mEnableForE911Status);
            }
        }
};
}
