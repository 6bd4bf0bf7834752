/*
 * Lets the user enter NTRIP caster details (host, mount point, port, user name, password) and
 * opt-in, NMEA and SSL flags, then turns precise location on or off through the IZat
 * precise-location config service. onCreate connects to the service, fills the edit boxes from the
 * last values saved in the "MyPrefs" preferences and wires the two buttons. The enable handler
 * copies the fields into the static strings, sets the opt-in state, enables the service and then
 * calls StorePreciseLocation, which writes those statics back to preferences. onStop does the same
 * copy and store, so edits are kept even if enable was never pressed.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.qti.location.sdk.IZatGnssConfigServices;
import com.qti.location.sdk.IZatGnssConfigServices.IZatPreciseLocationConfigService;
import com.qti.location.sdk.IZatGnssConfigServices.IZatPreciseLocationConfigService.IZatPreciseLocationNTRIPSettings;
import com.qti.location.sdk.IZatGnssConfigServices.IZatPreciseLocationConfigService.IZatPreciseLocationOptIn;
import com.qti.location.sdk.IZatManager;

public class PreciseLocationActivity extends Activity{
    private static String TAG = "PreciseLocationActivity";

    /**
     * These five static strings carry values from the UI to StorePreciseLocation, which reads only
     * these. They must be refreshed from the edit boxes before each store. Being static, they are
     * shared by every instance of the activity.
     */
    private static String mIPaddress;
    private static String mMountP;
    private static String mUserN;
    private static String mPass;
    private static String mPortnumberStr;

    EditText IPAddress, MountPoint, UserName, Password, portnumber;
    CheckBox enableOPTIN, enableNmea, enableSSL;
    Button enableButton, disableButton;
    IZatManager mIZM = null;
    /**
     * Static, so a handle obtained by one instance stays visible to later instances. Each onCreate
     * overwrites mConfig when the manager exists. mPreciseConfig keeps its old value when mConfig
     * comes back null.
     */
    static IZatGnssConfigServices mConfig = null;
    static IZatPreciseLocationConfigService mPreciseConfig = null;
    /**
     * These keys are the same strings as the literals read back in onCreate, so a value written by
     * StorePreciseLocation reappears in the matching field on the next launch.
     */
    private static final String MyPREFERENCES = "MyPrefs" ;
    private static final String IP = "ip";
    private static final String MOUNTPOINTNAME = "mountpointname";
    private static final String USERNAME = "username";
    private static final String PASS = "pass";
    private static final String PORTNUMBER = "port";
    SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service connection is tried before super.onCreate and in its own try block. A
        // failure here only logs and shows a toast; the layout is still built, with mPreciseConfig
        // possibly left null.
        mIZM = IZatManager.getInstance(getApplicationContext());

        try {
                if (mIZM != null) {
                        mConfig = (IZatGnssConfigServices)
                mIZM.connectGnssConfigServices ();
                        Log.w(TAG, "mConfig " + mConfig);
                    }

                    // When mIZM is null, mConfig keeps its previous static value, so a handle from
                    // an earlier instance may be reused here.
                    if (null != mConfig) {
                        mPreciseConfig = (IZatPreciseLocationConfigService) mConfig.getPreciseLocationConfigService();
                        Log.w(TAG, "mPreciseConfig " + mPreciseConfig);
                    } else {
                        Log.e(TAG, "mConfig is NULL ");
                    }
        } catch (Exception ex) {
                Log.e(TAG, "Cannot use Precise Location" + " " + ex);
                Toast.makeText(getApplicationContext(), "Cannot use Precise Location" + " " + ex, Toast.LENGTH_LONG).show();
        }
        try {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_precise_location);
                IPAddress = (EditText) findViewById(R.id.ip);
                MountPoint = (EditText) findViewById(R.id.mountpoint);
                portnumber = (EditText) findViewById(R.id.port);
                UserName = (EditText) findViewById(R.id.username);
                Password = (EditText) findViewById(R.id.password);
                enableButton = (Button) findViewById(R.id.enable);
                disableButton = (Button) findViewById(R.id.disable);
                enableOPTIN = (CheckBox) findViewById(R.id.checkboxOPTIN);
                enableNmea = (CheckBox) findViewById(R.id.checkboxnmea);
                enableSSL = (CheckBox) findViewById(R.id.checkboxSSL);

                // A missing key reads as an empty string, so on first launch every field starts
                // blank.
                SharedPreferences sh = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                String ipAdd  = sh.getString("ip", "");
                Log.d(TAG, "ipAdd " + ipAdd);
                String mountpointName  = sh.getString("mountpointname", "");
                String username  = sh.getString("username", "");
                String password  = sh.getString("pass", "");
                String portNumber  = sh.getString("port", "");
                Log.d(TAG, "portNumber " + portNumber);
                IPAddress.setText(ipAdd);
                MountPoint.setText(mountpointName);
                UserName.setText(username);
                Password.setText(password);
                portnumber.setText(portNumber);
                } catch (Exception ex) {
                        Log.e(TAG, "onCreate failed " + ex);
                }

                enableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            try {
                                    // All five fields are read into the statics first, so the
                                    // StorePreciseLocation call at the end saves exactly the text
                                    // that was sent to the service.
                                    mIPaddress = IPAddress.getText().toString();
                                    mMountP =  MountPoint.getText().toString();
                                    mUserN = UserName.getText().toString();
                                    mPass = Password.getText().toString();
                                    mPortnumberStr = portnumber.getText().toString();
                                    // Default used when parsing fails. An empty or non-numeric
                                    // entry such as "abc" shows a toast but does not stop the
                                    // enable: the request goes out with 2101, while the raw text
                                    // "abc" is still what gets stored.
                                    int port = 2101;
                                    Log.w(TAG, "mIPaddress" +  mIPaddress);
                                    Log.w(TAG, "mPortnumberStr" + mPortnumberStr);
                                    try {
                                        port = Integer.parseInt(mPortnumberStr);
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), "Enter valid Port number", Toast.LENGTH_LONG).show();
                                    }
                                    boolean isOPTIN = enableOPTIN.isChecked();
                                    boolean isNmea = enableNmea.isChecked();
                                    boolean isSSL = enableSSL.isChecked();

                                    Log.w(TAG, "After Check Box" + isSSL);

                                    /* Start precise location */
                                    if(mIPaddress.isEmpty() ||
                                       mMountP.isEmpty() ||
                                       mUserN.isEmpty() ||
                                       mPass.isEmpty()) {
                                        // Host, mount point, user name and password must all be
                                        // non-empty; the port is not checked here. Returning early
                                        // skips both the service calls and the preference write,
                                        // so rejected input is saved only later by onStop.
                                        Toast.makeText(getApplicationContext(), "All fields are manadory", Toast.LENGTH_LONG).show();
                                        return;
                                    }

                                    // Opt-in is set before enablePreciseLocation is called. When
                                    // the service handle is null, both service steps are skipped
                                    // but the fields are still stored below.
                                    if (mPreciseConfig != null) {
                                        if (isOPTIN) {
                                            Log.w(TAG, "isOPTIN" + " == " + "true");
                                            mPreciseConfig.setPreciseLocationOptIn(IZatPreciseLocationOptIn.OPTED_IN_FOR_LOCATION_REPORT);
                                        } else {
                                            Log.w(TAG, "isOPTIN" + " == " + "false");
                                            mPreciseConfig.setPreciseLocationOptIn(IZatPreciseLocationOptIn.NOT_OPTED_IN_FOR_LOCATION_REPORT);
                                        }
                                    }
                                    if (mPreciseConfig != null) {
                                        Log.w(TAG, "isSSL " +  isSSL);
                                        // isSSL goes into the NTRIP settings object, while isNmea
                                        // is passed separately to enablePreciseLocation.
                                        IZatPreciseLocationNTRIPSettings settings = new IZatPreciseLocationNTRIPSettings(mIPaddress, mMountP, port, mUserN, mPass, isSSL);
                                        mPreciseConfig.enablePreciseLocation(settings, isNmea);
                                    } else {
                                        Log.d(TAG, "mPreciseConfig is null");
                                    }
                                    StorePreciseLocation();
                            } catch (Exception ex) {
                                // Any exception from reading fields or calling the service ends up
                                // here. StorePreciseLocation is the last step of the try, so a
                                // failing service call also means the fields are not stored on
                                // this click.
                                Log.e(TAG, "enablePreciseLocation failed with " + ex);
                                Toast.makeText(getApplicationContext(), "enablePreciseLocation failed with " + ex, Toast.LENGTH_LONG).show();
                            }
                    }
                });

                disableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                                Log.v(TAG, "onStopCommand DISABLE PL");
                                // With no service handle, the click only logs.
                                if (mPreciseConfig != null) {
                                    mPreciseConfig.disablePreciseLocation();
                                }
                        } catch (Exception ex) {
                                    Log.e(TAG, "disablePresiceLocation failed with " +
                                    ex);
                                    Toast.makeText(getApplicationContext(), "disablePresiceLocation failed with " + ex, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop");
        // Copies the current field text into the statics before storing. Edits are therefore
        // persisted even when the user never pressed enable or was stopped by the empty-field
        // check.
        mIPaddress = IPAddress.getText().toString();
        mMountP =  MountPoint.getText().toString();
        mUserN = UserName.getText().toString();
        mPass = Password.getText().toString();
        mPortnumberStr = portnumber.getText().toString();
        StorePreciseLocation();
        super.onStop();
    }

    /**
     * Writes the five static strings to the private "MyPrefs" file under the same keys onCreate
     * reads. apply() updates the in-memory preferences at once and writes to disk in the
     * background, so the call does not wait for storage. Any failure is logged and shown as a
     * toast instead of being thrown.
     */
    private void StorePreciseLocation() {
        try {
            SharedPreferences sh = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sh.edit();

            editor.putString(IP, mIPaddress);
            editor.putString(MOUNTPOINTNAME, mMountP);
            editor.putString(USERNAME, mUserN);
            editor.putString(PASS, mPass);
            editor.putString(PORTNUMBER, mPortnumberStr);
            editor.apply();

            Log.i(TAG, "mIPaddress" + " " +  mIPaddress);
            Log.i(TAG, "mMountP" + " "+  mMountP);
            Log.i(TAG, "mUserN" + " " +  mUserN);
            Log.i(TAG, "mPortnumberStr" + " " +  mPortnumberStr);
        } catch (Exception ex) {
            Log.e(TAG, "StorePreciseLocation failed with " + ex);
            Toast.makeText(getApplicationContext(), "StorePreciseLocation failed with " + ex, Toast.LENGTH_LONG).show();
        }
    }
}
