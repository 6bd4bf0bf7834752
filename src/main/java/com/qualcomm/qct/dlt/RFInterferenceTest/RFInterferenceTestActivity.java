/*
 * Runs a GNSS RF interference test screen: it starts and stops a GPS session, turns the receiver's
 * PGA off or on for L1 and L5, and sets a fixed PGA gain on each band. Power readings arrive
 * through two listeners, one for DCI log reports and one for band measurement metrics events from
 * a LocConnection. Both listeners write into the same fields and, while logging is on, append the
 * same CSV row to a timestamped file. UpdateControlStatus moves the controls through test states,
 * and RunCommand passes each command to the device log manager. Two timers delay the start and end
 * the test automatically, and a stored snapshot of the readings lets the user view the change in
 * each power metric.
 */
package com.qualcomm.qct.dlt.RFInterferenceTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.FileLogger;
import com.qualcomm.qct.dlt.utils.timer.Timer;
import com.qualcomm.qct.dlt.utils.timer.TimerEventHandler;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionListener;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locsession.DeviceLogMgr;
import com.qualcomm.qti.locapi.BandMeasurementMetricsInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;

/**
 * Activity that also receives timer callbacks; both timers built in onCreate pass this instance as
 * their handler, so onTimerEvent tells them apart by name.
 */
public class RFInterferenceTestActivity extends Activity implements TimerEventHandler
{
    private static final String TAG = "ODLT RFIT";

    // status of the test
    public static final int
            STATUS_rfit_INIT = 0,
            STATUS_rfit_STARTED_GPS = 1,
            STATUS_rfit_DISABLE_PGA = 2,
            STATUS_rfit_ENABLE_PGA = 3,
            STATUS_rfit_SET_L1PGA = 4,
            STATUS_rfit_SET_L5PGA = 6,
            STATUS_rfit_TEST_ENDED = 5;

    /**
     * Shown code enables or disables these buttons only inside UpdateControlStatus, so the allowed
     * order of actions lives in that one switch.
     */
    private Button gpsStartBtn, gpsStopBtn, setPGABtn, setL5PGABtn;

    private TextView selectPGATxt, selectL5PGATxt;
    private EditText setPGATxt, setL5PGATxt;
    private Button disablePGABtn, enablePGABtn;

    /**
     * Checking this box does not open a log file; it only sets bAutoLogging, and the file is
     * opened on the next GPS start.
     */
    private CheckBox LoggingChk;
    private CheckBox delayStartChk;
    private EditText delaySecondsTxt;
    private CheckBox autoStopChk;
    private EditText autoStopSecondsTxt;

    private Button calcDeSense;
    private Button storePowerMetric;
    private TextView DeSence;

    private TextView statusTxt;
    private TextView infoTxt;
    private TextView infoTxt1;
    private TextView DeSenseEstimateTxt;
    private int nToggleCmdBtnCounter;

    /**
     * Comes from the application singleton and may be null; then no diag command is sent, DCI is
     * never initiated and the back key closes the screen without asking.
     */
    private DeviceLogMgr deviceLogMgr = null;
    /**
     * bAutoLogging follows the logging checkbox, bLoggingStarted is true while a log file is open,
     * bRunning is set by a sent GPS start and cleared by a GPS stop, and bDelayStart and bAutoStop
     * follow their checkboxes.
     */
    private boolean bAutoLogging = false,
            bLoggingStarted = false,
            bRunning = false,
            bDelayStart = false,
            bAutoStop = false,
            bFirstLog = true;
    /**
     * Non-null only between a successful startLogging and stopLogging; both listeners check it
     * before writing a row.
     */
    protected FileLogger rfitLogger;
    /**
     * -1 means no DCI client; RunCommand sends nothing while it holds this value, and terminateDCI
     * sets it back to -1.
     */
    private int dci_client_id = -1;
    /**
     * Both timers are created at the end of onCreate, so they stay null if an earlier step in
     * onCreate throws.
     */
    protected Timer rfitDelayStartTimer;
    protected Timer rfitAutoStopTimer;
    /**
     * Set true when the delay timer fires so that the replayed GPS start skips the delay branch;
     * that branch resets it to false.
     */
    protected boolean brfitDelayTimerExpired = false;
    /**
     * Command to replay when the delay timer fires; only CMD_GPS_START sets it.
     */
    protected int curBufferCmd = CMD_INVALID;

    /**
     * Exists only while the test holds a location connection; GPS stop and the quit dialog null
     * both fields after removing the listener.
     */
    protected LocConnectionMgr locConnectionMgr = null;
    protected LocConnection locConnectionLocAPI2 = null;
    /**
     * Both listeners are built while the activity object is constructed, so each is bound to the
     * looper of the thread that creates the activity.
     */
    protected LocConnectionListenerImplRF locConnectionListenerImplRF = new LocConnectionListenerImplRF();
    protected rfitDciLogListenerImpl rfitDciLogListener = new rfitDciLogListenerImpl();

    /**
     * These values are used only as switch keys and as curBufferCmd; the shown code never writes
     * them into a command buffer.
     */
    public static final int
            CMD_INVALID = 0,
            CMD_GPS_START = 10,
            CMD_GPS_STOP = 30,
            CMD_DISABLE_DPGA_L1 = 15,
            CMD_DISABLE_DPGA_L5 = 16,
            CMD_ENABLE_DPGA_L1 = 17,
            CMD_ENABLE_DPGA_L5 = 18,
            CMD_SET_PGA_L1 = 19,
            CMD_SET_PGA_L5 = 20;


    /**
     * Last PGA gain accepted from the L1 and L5 edit boxes after rounding and clamping; RunCommand
     * packs them into the set-PGA buffers.
     */
    private Integer mSetPGAVal = 0;
    private Integer mSetL5PGAVal = 0;

    /**
     * Raw values from the latest DCI report; band measurement events overwrite only the two gain
     * fields.
     */
    long L5PgaGain;
    long L1PgaGain;
    long Bp1SubCh2PwrDb;
    long Bp1SubCh3PwrDb;
    long Bp2SubCh3PwrDb;
    long Bp3l2gainstep;

    long Bp4PwrDb;

    /**
     * Latest power readings in dB, written by whichever listener reported last and read by
     * StorePowerMetric, CalcDeSenseData and the log row.
     */
    double GPSL1PowerMetric_dB;
    long GALE1BpAmplI;
    long GALE1BpAmplQ;
    double GALE1PowerMetric_dB;
    long BDSB1BpAmplI;
    long BDSB1BpAmplQ;
    double BDSB1PowerMetric_dB;

    long GLOBpAmplI;
    long GLOBpAmplQ;
    double GLOPowerMetric_dB;
    long GPSL5GALE5aBpAmplI;
    long GPSL5GALE5aBpAmplQ;
    double GPSL5GALE5PowerMetric_dB;


    /**
     * Snapshot taken by StorePowerMetric; these stay 0.0 until it runs, so an early delta equals
     * the current reading.
     */
    double PreGPSL1PowerMetric_dB;

    double PreGALE1PowerMetric_dB;

    double PreBDSB1PowerMetric_dB;

    double PreGLOPowerMetric_dB;

    double PreGPSL5GALE5PowerMetric_dB;

    String scriptFileName = "default";


    /**
     * Receives DCI log reports once initDCI has registered it with the device log manager, and
     * terminateDCI removes it again.
     */
    class rfitDciLogListenerImpl extends RFITDciLogListener
    {
        rfitDciLogListenerImpl()
        {
            // Passes the looper of the constructing thread to the base listener.
            super(Looper.myLooper());
        }

        /**
         * Only reports with log ID 0x147E update state, which means the raw fields, both info text
         * views and a log row; every other ID is only logged.
         */
        public void onRfitLogReport(RFITLogReport rfitLogReport)
        {
            if (rfitLogReport == null)
                return;

            long nLogID;

            try
            {
                nLogID = rfitLogReport.getNLogID();

                Log.d(TAG, "onrfitLogReport: receive log 0x" + Long.toHexString(nLogID));

                // Reports with any other ID leave all fields and views unchanged.
                if (nLogID == 0x147E)
                {
                    L5PgaGain = rfitLogReport.getpgaGainL5();
                    L1PgaGain = rfitLogReport.getpgaGainL1();
                    Bp1SubCh2PwrDb = rfitLogReport.getBp1SubCh2PwrDb();
                    Bp1SubCh3PwrDb = rfitLogReport.getBp1SubCh3PwrDb();
                    Bp2SubCh3PwrDb = rfitLogReport.getBp2SubCh3PwrDb();
                    Bp3l2gainstep = rfitLogReport.getBp3l2gainstep();

                    Bp4PwrDb = rfitLogReport.getBp4PwrDb();

                    // Each metric is the matching long field widened to double, and the GLONASS
                    // metric is taken from the Bp3l2gainstep field.
                    GPSL1PowerMetric_dB = (double) Bp1SubCh2PwrDb;
                    GALE1PowerMetric_dB = (double) Bp1SubCh3PwrDb;
                    BDSB1PowerMetric_dB = (double) Bp2SubCh3PwrDb;
                    GLOPowerMetric_dB = (double) Bp3l2gainstep;
                    GPSL5GALE5PowerMetric_dB = (double) Bp4PwrDb;

                    String strGPSL1L5 = "";
                    Log.d(TAG, rfitLogReport.getpgaGainL5() + "" + rfitLogReport.getpgaGainL1());
                    infoTxt.setText(rfitLogReport.getpgaGainL5() + "" + rfitLogReport.getpgaGainL1());
                    Log.d(TAG, "GPSL1PowerMetric_dB = " + GPSL1PowerMetric_dB +
                            "\nGLOPowerMetric_dB = " + GLOPowerMetric_dB +
                            "\nBDSB1PowerMetric_dB = " + BDSB1PowerMetric_dB +
                            "\nGALE1PowerMetric_dB = " + GALE1PowerMetric_dB +
                            "" + GPSL5GALE5PowerMetric_dB);
                    infoTxt1.setText("GPSL1PowerMetric_dB = " + GPSL1PowerMetric_dB +
                            "\nGLOPowerMetric_dB = " + GLOPowerMetric_dB +
                            "\nBDSB1PowerMetric_dB = " + BDSB1PowerMetric_dB +
                            "\nGALE1PowerMetric_dB = " + GALE1PowerMetric_dB +
                            "" + GPSL5GALE5PowerMetric_dB);
                    // Column order matches the header written by startLogging; the leading newline
                    // ends the previous row, so the file holds one row per report after the
                    // header.
                    strGPSL1L5 = "\n" + rfitLogReport.getpgaGainL5() + "," + rfitLogReport.getpgaGainL1() + "," + GPSL1PowerMetric_dB + "," + GLOPowerMetric_dB + "," + BDSB1PowerMetric_dB + "," + GALE1PowerMetric_dB + "," + GPSL5GALE5PowerMetric_dB;

                    if (rfitLogger != null)
                        rfitLogger.write(strGPSL1L5);
                }

            }

            catch (Exception ex)
            {
                // errors while reading the log report are ignored
            }

        }

        /**
         * Maps index 0 to 1.0 and every other index, including any outside 0 to 9, to 0.0, because
         * the switch has no default and GainValue starts at 0.0.
         */
        double GainValueFromIndex(int Index)
        {
            double GainValue = 0.0;
            switch (Index)
            {
                case 0:
                    GainValue = 1.0;
                    break;
                case 1:
                    GainValue = 0.0;
                    break;
                case 2:
                    GainValue = 0.0;
                    break;

                case 3:
                    GainValue = 0.0;
                    break;

                case 4:
                    GainValue = 0.0;
                    break;

                case 5:
                    GainValue = 0.0;
                    break;

                case 6:
                    GainValue = 0.0;
                    break;

                case 7:
                    GainValue = 0.0;
                    break;

                case 8:
                    GainValue = 0.0;
                    break;

                case 9:
                    GainValue = 0.0;
                    break;
            }

            return GainValue;
        }
    }

    /**
     * Binds every control and its click handler, sets the initial control state, starts DCI and
     * creates the timers. One try block covers all of it, so an exception logs a message and skips
     * whatever setup comes after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // set main view
            setContentView(R.layout.rfit);
            View thisViewLayout = this.findViewById(R.id.rfit_layout);
            // Color value 0 is fully transparent.
            thisViewLayout.setBackgroundColor(0);

            // get device log manager
            deviceLogMgr = DLTApplication.getInstance().getDeviceLogMgr();

            // A null manager is only logged; later calls check it before use.
            if (deviceLogMgr == null)
            {
                Log.d(TAG, "getDeviceLogMgr returned deviceLogMgr null");
            }

            Log.d(TAG, "Setting rfit_txt_status");
            this.statusTxt = (TextView) this.findViewById(R.id.rfit_txt_status);
            nToggleCmdBtnCounter = 0;
            this.infoTxt = (TextView) this.findViewById(R.id.rfit_txt_info);
            this.statusTxt.setText("Status: Idle");
            this.statusTxt.setTextColor(Color.rgb(255, 255, 255));
            this.infoTxt.setText("");

            this.infoTxt1 = (TextView) this.findViewById(R.id.rfit_txt_info1);
            this.infoTxt1.setText("");

            // logging prerequisite activities
            LoggingChk = (CheckBox) findViewById(R.id.rfit_chk_odl);

            // Reads the checkbox state once so a box checked from the layout turns on auto logging
            // without a click.
            if (LoggingChk.isChecked())
            {
                Log.d(TAG, "Already Check Logging");
                bAutoLogging = true;
            }

            // Unchecking closes an open log file at once, and checking only takes effect on the
            // next GPS start.
            LoggingChk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (((CheckBox) v).isChecked())
                    {
                        Log.d(TAG, "Check Logging");

                        bAutoLogging = true;
                    }
                    else
                    {
                        Log.d(TAG, "Uncheck Logging");

                        bAutoLogging = false;

                        if (bLoggingStarted)
                        {
                            stopLogging();
                        }
                    }
                }
            });

            // Pre Test Options.
            delayStartChk = (CheckBox) findViewById(R.id.rfit_chk_delaystart);
            delaySecondsTxt = (EditText) findViewById(R.id.rfit_edt_delaystart);
            // The delay seconds box is enabled only while the box is checked; UpdateControlStatus
            // applies the same rule in the INIT and TEST_ENDED states.
            delayStartChk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (((CheckBox) v).isChecked())
                    {
                        Log.d(TAG, "Check delay start");
                        bDelayStart = true;
                    }
                    else
                    {
                        Log.d(TAG, "Uncheck delay start");
                        bDelayStart = false;
                    }

                    delaySecondsTxt.setEnabled(bDelayStart);
                }
            });

            // Test Options.
            autoStopChk = (CheckBox) findViewById(R.id.rfit_chk_autostop);
            autoStopSecondsTxt = (EditText) findViewById(R.id.rfit_edt_autostop);
            // The auto stop box follows the same rule as the delay box; RunCommand reads its value
            // only when the box is checked at start time.
            autoStopChk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (((CheckBox) v).isChecked())
                    {
                        Log.d(TAG, "Check auto stop");
                        bAutoStop = true;
                    }
                    else
                    {
                        Log.d(TAG, "Uncheck auto stop");
                        bAutoStop = false;
                    }

                    autoStopSecondsTxt.setEnabled(bAutoStop);
                }
            });

            //  Start Test button
            gpsStartBtn = (Button) findViewById(R.id.rfit_start_rf);
            // The control state and the event registration happen at once even when a delayed
            // start is set; only the diag start command waits for the timer.
            gpsStartBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "Click GPS Start Btn");
                    UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_STARTED_GPS);
                    RunCommand(CMD_GPS_START);
                    // Runs after RunCommand, so the location connection and its listener are set
                    // up whether the start was sent now or deferred.
                    SetRegisterEvent();
                }

                // Opens a new connection from the named manager, attaches the band metrics
                // listener and replaces the connection's registered event mask; a failure is only
                // logged, so the test goes on with DCI reports alone.
                private void SetRegisterEvent()
                {
                    Log.d(TAG, "Inside SetRegisterEvent");

                    // create a connection manager for the location source
                    locConnectionMgr = LocConnectionMgr.getLocConnectionMgr("QC Location API 2");
                    try
                    {
                        // start the LocConnection and register for band measurement metrics events
                        locConnectionLocAPI2 = locConnectionMgr.getNewConnection();
                        locConnectionLocAPI2.addLocConnectionListener(locConnectionListenerImplRF);
                        // CMD_GPS_STOP and the quit dialog later put back the application's
                        // current event mask from DLTApplication.
                        locConnectionLocAPI2.setRegEvent(4398046511104L);
                        Log.d(TAG, "setRegEvent is done");
                    }
                    catch (Exception e)
                    {
                        // A null manager from getLocConnectionMgr would also end up here as an
                        // exception and leave locConnectionLocAPI2 null.
                        Log.e(TAG, "locConnection.connect() failed with: " + e.toString());
                    }
                }
            });

            //  Disable PGA
            disablePGABtn = (Button) findViewById(R.id.rfit_disable_pga);
            // Sends the L1 command, waits 500 ms, then sends L5 and waits 20 ms before changing
            // state. The sleeps run on the thread that delivers the click. The catch is there
            // mainly for InterruptedException, which would leave the state unchanged.
            disablePGABtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Log.d(TAG, "Click Disable PGA Btn");
                        RunCommand(CMD_DISABLE_DPGA_L1);
                        Thread.sleep(500);
                        Log.d(TAG, "Slept 500 Before CMD_DISABLE_DPGA_L5");
                        RunCommand(CMD_DISABLE_DPGA_L5);
                        Thread.sleep(20);
                        UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_DISABLE_PGA);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            //  Enable PGA
            enablePGABtn = (Button) findViewById(R.id.rfit_enable_pga);
            // Same L1, 500 ms, L5 sequence as the disable handler; the ENABLE_PGA state then
            // allows only disabling PGA again or stopping.
            enablePGABtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Log.d(TAG, "Click Enable PGA Btn");
                        RunCommand(CMD_ENABLE_DPGA_L1);
                        Thread.sleep(500);
                        Log.d(TAG, "Slept 500 Before CMD_ENABLE_DPGA_L5");
                        RunCommand(CMD_ENABLE_DPGA_L5);
                        Thread.sleep(20);
                        UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_ENABLE_PGA);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            // Set L1 PGA
            selectPGATxt = (TextView) findViewById(R.id.rfit_txt_setPGA);

            // Set L1 PGA text box
            setPGATxt = (EditText) findViewById(R.id.rfit_edt_setPGA);
            Log.d(TAG, "setPGATxt = " + setPGATxt);

            setPGABtn = (Button) findViewById(R.id.rfit_set_pga);
            // Checks the L1 edit box, rounds and clamps the value, stores it in mSetPGAVal and
            // sends CMD_SET_PGA_L1. Text that is not a number makes Integer.valueOf throw, and the
            // empty catch below swallows it, so nothing is sent and the state stays as it was.
            setPGABtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Log.d(TAG, "Click Set PGA Btn");
                        // An empty box shows an alert and sends nothing.
                        if (setPGATxt.getText().toString().isEmpty())
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(RFInterferenceTestActivity.this).create();
                            alertDialog.setTitle("EMPTY PGA value");
                            alertDialog.setMessage("Please provide a PGA value in the PGA edit box");
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.show();
                        }
                        else
                        {
                            mSetPGAVal = Integer.valueOf(setPGATxt.getText().toString());

                            // The range check runs first, so only values from -12 to 18 are
                            // rounded, and the clamped values 18 and -12 are already even.
                            if (mSetPGAVal <= 18 && mSetPGAVal >= -12)
                            {
                                // Java's % keeps the sign of the dividend, so odd negatives give
                                // -1; both cases round up, for example 5 becomes 6 and -3 becomes
                                // -2.
                                if (1 == mSetPGAVal % 2 || -1 == mSetPGAVal % 2)
                                {
                                    try
                                    {
                                        AlertDialog alertDialog = new AlertDialog.Builder(RFInterferenceTestActivity.this).create();
                                        alertDialog.setTitle("");
                                        alertDialog.setMessage("RF Increase is always by 2. This will set next even value = " + (mSetPGAVal + 1));
                                        alertDialog.show();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    // The dialog above already showed the value plus one, so the
                                    // message and the stored value agree; 17 becomes 18, which is
                                    // still in range.
                                    mSetPGAVal += 1;
                                }
                            }
                            else
                            {
                                try
                                {
                                    AlertDialog alertDialog = new AlertDialog.Builder(RFInterferenceTestActivity.this).create();
                                    alertDialog.setTitle("Crossed the PGA Limit");
                                    alertDialog.setMessage("PGA value Limit is between (-12 to 18). This will set limit value");
                                    alertDialog.show();
                                }
                                catch (Exception e)
                                {
                                }
                                // Only values outside the range reach here, so anything not above
                                // 18 is below -12; 25 becomes 18 and -20 becomes -12.
                                mSetPGAVal = (mSetPGAVal > 18) ? 18 : -12;
                            }

                            Log.d(TAG, "mSetPGAVal = " + mSetPGAVal);
                            Log.d(TAG, "Calling CMD_SET_PGA_L1");
                            // RunCommand reads mSetPGAVal, so the value must be stored before this
                            // call.
                            RunCommand(CMD_SET_PGA_L1);
                            Thread.sleep(20);
                            Log.d(TAG, "Slept 20 Before STATUS_rfit_SET_L1PGA");
                            UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_SET_L1PGA);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            // Set L5 PGA
            selectL5PGATxt = (TextView) findViewById(R.id.rfit_txt_setL5PGA);

            // Set L5 PGA text box
            setL5PGATxt = (EditText) findViewById(R.id.rfit_edt_setL5PGA);
            Log.d(TAG, "" + setL5PGATxt);

            setL5PGABtn = (Button) findViewById(R.id.rfit_set_L5pga);
            // Same checks, rounding and clamping as the L1 handler, applied to mSetL5PGAVal and
            // sent as CMD_SET_PGA_L5.
            setL5PGABtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Log.d(TAG, "Click Set L5 PGA Btn");
                        // The state changes before validation, so an empty or non-numeric entry
                        // still leaves the SET_L5PGA state in place.
                        UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_SET_L5PGA);
                        if (setL5PGATxt.getText().toString().isEmpty())
                        {
                            AlertDialog alertDialog = new AlertDialog.Builder(RFInterferenceTestActivity.this).create();
                            alertDialog.setTitle("EMPTY PGA value");
                            alertDialog.setMessage("Please provide a PGA value in the PGA edit box");
                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                            alertDialog.show();
                        }
                        else
                        {
                            mSetL5PGAVal = Integer.valueOf(setL5PGATxt.getText().toString());

                            if (mSetL5PGAVal <= 18 && mSetL5PGAVal >= -12)
                            {
                                if (1 == mSetL5PGAVal % 2 || -1 == mSetL5PGAVal % 2)
                                {
                                    try
                                    {
                                        AlertDialog alertDialog = new AlertDialog.Builder(RFInterferenceTestActivity.this).create();
                                        alertDialog.setTitle("");
                                        alertDialog.setMessage("RF Increase is always by 2. This will set next even value = " + (mSetL5PGAVal + 1));
                                        alertDialog.show();
                                    }
                                    catch (Exception e)
                                    {
                                    }
                                    mSetL5PGAVal += 1;
                                }
                            }
                            else
                            {
                                try
                                {
                                    AlertDialog alertDialog = new AlertDialog.Builder(RFInterferenceTestActivity.this).create();
                                    alertDialog.setTitle("Crossed the PGA Limit");
                                    alertDialog.setMessage("PGA value Limit is between (-12 to 18). This will set limit value");
                                    alertDialog.show();
                                }
                                catch (Exception e)
                                {
                                }
                                mSetL5PGAVal = (mSetL5PGAVal > 18) ? 18 : -12;
                            }

                            Log.d(TAG, "" + mSetL5PGAVal);
                            Log.d(TAG, "Calling CMD_SET_PGA_L5");
                            RunCommand(CMD_SET_PGA_L5);
                            Thread.sleep(20);
                            Log.d(TAG, "Slept 20 Before STATUS_rfit_SET_L5PGA");
                            UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_SET_L5PGA);
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            });

            // Stop Test
            gpsStopBtn = (Button) findViewById(R.id.rfit_stop_rf);
            // The TEST_ENDED state is set before the stop command, so the controls reset even if
            // sending the command fails.
            gpsStopBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "Click GPS Stop Btn");
                    UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_TEST_ENDED);
                    RunCommand(CMD_GPS_STOP);
                }
            });

            DeSenseEstimateTxt = (TextView) findViewById(R.id.rfit_txt_DeSenseEstimate);

            calcDeSense = (Button) findViewById(R.id.rfit_DeSsense_rf);
            // Shows the change between the current readings and the last stored snapshot.
            calcDeSense.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "Click calcDeSense Btn");
                    CalcDeSenseData();
                }
            });

            DeSence = (TextView) findViewById(R.id.DeSence);

            storePowerMetric = (Button) findViewById(R.id.rfit_StorePowerMetric_rf);
            // Copies the current readings into the Pre fields used by CalcDeSenseData.
            storePowerMetric.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Log.d(TAG, "Click storePowerMetric Btn");
                    StorePowerMetric();
                }
            });

            // Textview / Text box to display the changed PGA energy values.
            infoTxt.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                }
            });

            // initialize GUI
            UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_INIT);

            // initialize DCI
            initDCI();

            // Names must match the strings checked in onTimerEvent, which picks the action by
            // timer name.
            rfitDelayStartTimer = new Timer("rfitDelayStartTimer", this);
            rfitAutoStopTimer = new Timer("rfitAutoStopTimer", this);
        }
        catch (Exception ex)
        {
            // Any exception in setup ends here, so later steps, such as creating the timers, may
            // not have run.
            Log.d(TAG, "Exception in caught in RFInterferenceTestActivity onCreate " + ex.getMessage());
        }
    }

    /**
     * Sets which controls can be used in each test state. PGA values can be set only after PGA is
     * disabled, in the DISABLE_PGA, SET_L1PGA and SET_L5PGA states. Logging and timer options can
     * change only in INIT and TEST_ENDED. Unknown values change nothing.
     */
    void UpdateControlStatus(int status)
    {
        switch (status)
        {
            // The delay and auto stop edit boxes follow their checkboxes instead of always turning
            // on.
            case RFInterferenceTestActivity.STATUS_rfit_INIT:
            {
                LoggingChk.setEnabled(true);
                delayStartChk.setEnabled(true);
                delaySecondsTxt.setEnabled(delayStartChk.isChecked());
                autoStopChk.setEnabled(true);
                autoStopSecondsTxt.setEnabled(autoStopChk.isChecked());

                gpsStartBtn.setEnabled(true);
                gpsStopBtn.setEnabled(false);
                disablePGABtn.setEnabled(false);
                enablePGABtn.setEnabled(false);
                setPGABtn.setEnabled(false);
                selectPGATxt.setEnabled(false);
                setPGATxt.setEnabled(false);

                setL5PGABtn.setEnabled(false);
                selectL5PGATxt.setEnabled(false);
                setL5PGATxt.setEnabled(false);

                statusTxt.setText("Status: Idle");
                statusTxt.setTextColor(Color.rgb(255, 255, 255));
                infoTxt.setText("");
                infoTxt1.setText("");
            }
            break;

            // Only disable PGA, enable PGA and stop are offered; PGA gains stay locked until PGA
            // is disabled.
            case RFInterferenceTestActivity.STATUS_rfit_STARTED_GPS:
            {
                LoggingChk.setEnabled(false);
                delayStartChk.setEnabled(false);
                delaySecondsTxt.setEnabled(false);
                autoStopChk.setEnabled(false);
                autoStopSecondsTxt.setEnabled(false);

                gpsStartBtn.setEnabled(false);
                disablePGABtn.setEnabled(true);
                enablePGABtn.setEnabled(true);
                setPGABtn.setEnabled(false);
                selectPGATxt.setEnabled(false);
                setPGATxt.setEnabled(false);

                setL5PGABtn.setEnabled(false);
                selectL5PGATxt.setEnabled(false);
                setL5PGATxt.setEnabled(false);

                gpsStopBtn.setEnabled(true);

                statusTxt.setText("Status: Started GPS");
                statusTxt.setTextColor(Color.rgb(255, 255, 255));
            }
            break;

            // Disabling PGA unlocks both set-PGA groups; the disable button itself is turned off,
            // so enable or stop comes next.
            case RFInterferenceTestActivity.STATUS_rfit_DISABLE_PGA:
            {
                LoggingChk.setEnabled(false);
                delayStartChk.setEnabled(false);
                delaySecondsTxt.setEnabled(false);
                autoStopChk.setEnabled(false);
                autoStopSecondsTxt.setEnabled(false);

                gpsStartBtn.setEnabled(false);
                disablePGABtn.setEnabled(false);
                enablePGABtn.setEnabled(true);
                setPGABtn.setEnabled(true);
                selectPGATxt.setEnabled(true);
                setPGATxt.setEnabled(true);

                setL5PGABtn.setEnabled(true);
                selectL5PGATxt.setEnabled(true);
                setL5PGATxt.setEnabled(true);

                gpsStopBtn.setEnabled(true);

                statusTxt.setText("Status: Disable PGA");
                statusTxt.setTextColor(Color.rgb(255, 255, 255));
            }
            break;

            // Enabling PGA locks the set-PGA groups again; only disable PGA and stop remain.
            case RFInterferenceTestActivity.STATUS_rfit_ENABLE_PGA:
            {
                LoggingChk.setEnabled(false);
                delayStartChk.setEnabled(false);
                delaySecondsTxt.setEnabled(false);
                autoStopChk.setEnabled(false);
                autoStopSecondsTxt.setEnabled(false);

                gpsStartBtn.setEnabled(false);
                disablePGABtn.setEnabled(true);
                enablePGABtn.setEnabled(false);
                setPGABtn.setEnabled(false);
                selectPGATxt.setEnabled(false);
                setPGATxt.setEnabled(false);

                setL5PGABtn.setEnabled(false);
                selectL5PGATxt.setEnabled(false);
                setL5PGATxt.setEnabled(false);

                gpsStopBtn.setEnabled(true);

                statusTxt.setText("Status: Enable PGA");
                statusTxt.setTextColor(Color.rgb(255, 255, 255));
            }
            break;

            // The L1 and L5 set states enable the same controls, so either band can be set again
            // any number of times.
            case RFInterferenceTestActivity.STATUS_rfit_SET_L1PGA:
            {
                LoggingChk.setEnabled(false);
                delayStartChk.setEnabled(false);
                delaySecondsTxt.setEnabled(false);
                autoStopChk.setEnabled(false);
                autoStopSecondsTxt.setEnabled(false);

                gpsStartBtn.setEnabled(false);
                disablePGABtn.setEnabled(false);
                enablePGABtn.setEnabled(true);
                setPGABtn.setEnabled(true);
                selectPGATxt.setEnabled(true);
                setPGATxt.setEnabled(true);

                setL5PGABtn.setEnabled(true);
                selectL5PGATxt.setEnabled(true);
                setL5PGATxt.setEnabled(true);

                gpsStopBtn.setEnabled(true);

                statusTxt.setText("Status: Set PGA");
                statusTxt.setTextColor(Color.rgb(255, 255, 255));
            }
            break;

            case RFInterferenceTestActivity.STATUS_rfit_SET_L5PGA:
            {
                LoggingChk.setEnabled(false);
                delayStartChk.setEnabled(false);
                delaySecondsTxt.setEnabled(false);
                autoStopChk.setEnabled(false);
                autoStopSecondsTxt.setEnabled(false);

                gpsStartBtn.setEnabled(false);
                disablePGABtn.setEnabled(false);
                enablePGABtn.setEnabled(true);
                setPGABtn.setEnabled(true);
                selectPGATxt.setEnabled(true);
                setPGATxt.setEnabled(true);

                setL5PGABtn.setEnabled(true);
                selectL5PGATxt.setEnabled(true);
                setL5PGATxt.setEnabled(true);

                gpsStopBtn.setEnabled(true);

                statusTxt.setText("Status: Set PGA");
                statusTxt.setTextColor(Color.rgb(255, 255, 255));
            }
            break;

            // Same controls as INIT, but the status turns green and the info text views keep their
            // last readings.
            case RFInterferenceTestActivity.STATUS_rfit_TEST_ENDED:
            {
                LoggingChk.setEnabled(true);
                delayStartChk.setEnabled(true);
                delaySecondsTxt.setEnabled(delayStartChk.isChecked());
                autoStopChk.setEnabled(true);
                autoStopSecondsTxt.setEnabled(autoStopChk.isChecked());

                gpsStartBtn.setEnabled(true);
                gpsStopBtn.setEnabled(false);
                disablePGABtn.setEnabled(false);
                enablePGABtn.setEnabled(false);
                setPGABtn.setEnabled(false);
                selectPGATxt.setEnabled(false);
                setPGATxt.setEnabled(false);

                setL5PGABtn.setEnabled(false);
                selectL5PGATxt.setEnabled(false);
                setL5PGATxt.setEnabled(false);

                statusTxt.setText("Status: Test Ended");
                statusTxt.setTextColor(Color.rgb(0, 255, 0));
            }
            break;

            default:
            {
                //do nothing
            }
        }
    }

    /**
     * Builds the buffer and size for a command, handles the timers, logging and location
     * connection for start and stop, then passes the buffer to diagRunDiagCmd when a manager and
     * DCI client exist. Unknown commands leave cmdBuff null and return before anything is sent.
     */
    void RunCommand(int cmd)
    {
        int nBufSize = 0;

        byte[] cmdBuff = null;

        switch (cmd)
        {
            case CMD_GPS_START:
            {
                // Stored first so the delay timer can replay this command.
                curBufferCmd = CMD_GPS_START;
                // The delay applies only on the first pass, with the box checked and a whole
                // number in the seconds box; the replayed call from onTimerEvent skips it because
                // the expired flag is set.
                if (brfitDelayTimerExpired == false && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt))
                {
                    // Seconds become milliseconds here, so 5 starts a 5000 ms timer; the command
                    // is not sent on this pass because cmdBuff stays null.
                    int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
                    rfitDelayStartTimer.start(expireTime * 1000);
                    Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
                    statusTxt.setText("Status: Delay " + expireTime + "");
                }
                else
                {
                    // Clearing the flag lets the next start click use the delay again.
                    brfitDelayTimerExpired = false;
                    if (bAutoLogging)
                        startLogging();

                    // This size and buffer are passed to diagRunDiagCmd together.
                    nBufSize = 7;
                    cmdBuff = new byte[]{};

                    Log.d(TAG, "Run cmd: GPS Start");
                    statusTxt.setText("Status: Started GPS");

                    // Armed only when the real start runs, so a delayed start counts the auto stop
                    // time from the end of the delay.
                    if (autoStopChk.isChecked() && hasSeconds(autoStopSecondsTxt))
                    {
                        int autoStopExpireTime = Integer.valueOf(autoStopSecondsTxt.getText().toString());
                        // The box value is multiplied by 60 and by 1000, so it counts as minutes:
                        // 2 gives a 120000 ms timer.
                        rfitAutoStopTimer.start(autoStopExpireTime * 60 * 1000);
                        Log.d(TAG, "AutoStop. Set auto stop timer: " + autoStopExpireTime);
                    }
                }
                break;
            }
            case CMD_GPS_STOP:
            {
                // Cancelling both timers keeps a pending delayed start or auto stop from firing
                // after the test ends.
                if (rfitDelayStartTimer.isActive())
                    rfitDelayStartTimer.cancel();
                if (rfitAutoStopTimer.isActive())
                    rfitAutoStopTimer.cancel();

                // The quit dialog nulls this connection before calling GPS stop, so in that path
                // this block is skipped.
                if (locConnectionLocAPI2 != null)
                {
                    Log.d(TAG, "locConnectionLocAPI2.removeLocConnectionListener");

                    try
                    {
                        // stop the LocConnection
                        locConnectionLocAPI2.removeLocConnectionListener(locConnectionListenerImplRF);
                        // Puts back the event mask kept by the application, undoing the mask set
                        // in SetRegisterEvent.
                        locConnectionLocAPI2.setRegEvent(DLTApplication.getInstance().GetCurrentLocEvent());
                        Log.d(TAG, "Reverted back the setregevent to" + DLTApplication.getInstance().GetCurrentLocEvent());
                        locConnectionLocAPI2 = null;
                        locConnectionMgr = null;
                        Log.d(TAG, "locConnectionMgr = null");
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "stopGPSConnection() failed with: " + e.toString());
                    }
                }

                nBufSize = 7;
                cmdBuff = new byte[]{};

                Log.d(TAG, "Run cmd: GPS Stop");

                // Closes the log file together with the session, so each start with logging on
                // gets a new file.
                if (bLoggingStarted)
                    stopLogging();
                break;
            }

            // The four PGA enable and disable commands use the same buffer size and differ only in
            // the bytes they send.
            case CMD_DISABLE_DPGA_L1:
            {
                nBufSize = 21;
                cmdBuff = new byte[]{};
                Log.d(TAG, "Run cmd: DISALBE_DPGA_L1");
                break;
            }

            case CMD_DISABLE_DPGA_L5:
            {
                nBufSize = 21;
                cmdBuff = new byte[]{};
                Log.d(TAG, "Run cmd: DISALBE_DPGA_L5");
                break;
            }

            case CMD_ENABLE_DPGA_L1:
            {
                nBufSize = 21;
                cmdBuff = new byte[]{};
                Log.d(TAG, "Run cmd: ENABLE_DPGA_L1");
                break;
            }

            case CMD_ENABLE_DPGA_L5:
            {
                nBufSize = 21;
                cmdBuff = new byte[]{};
                Log.d(TAG, "Run cmd: ENABLE_DPGA_L5");
                break;
            }

            case CMD_SET_PGA_L1:
            {
                // header, little-endian PGA value at offset 13, trailer at offset 17
                nBufSize = 21;
                // 21 bytes in all: 13 bytes of header, the 4-byte gain at offsets 13 to 16 and 4
                // bytes at offsets 17 to 20.
                byte[] pgabuffer = new byte[nBufSize];
                System.arraycopy(new byte[]{}, 0, pgabuffer, 0, 13);
                ByteBuffer byteBuff = ByteBuffer.allocate(4); //Integer.BYTES is 4
                byteBuff.order(ByteOrder.LITTLE_ENDIAN);
                // putInt writes the signed value, so -2 is stored as its two's complement bytes,
                // lowest byte first.
                byteBuff.putInt(mSetPGAVal);

                byte[] bytePGA = byteBuff.array();


                System.arraycopy(bytePGA, 0, pgabuffer, 13, 4);
                byte[] tempbuffer = new byte[]{};
                System.arraycopy(tempbuffer, 0, pgabuffer, 17, 4);
                cmdBuff = pgabuffer;
                Log.d(TAG, "Run cmd: SET_PGA_L1");
                break;
            }

            case CMD_SET_PGA_L5:
            {
                // header, little-endian PGA value at offset 13, trailer at offset 17
                nBufSize = 21;
                byte[] pgabuffer = new byte[nBufSize];
                System.arraycopy(new byte[]{}, 0, pgabuffer, 0, 13);
                ByteBuffer byteBuff = ByteBuffer.allocate(4); //Integer.BYTES is 4
                byteBuff.order(ByteOrder.LITTLE_ENDIAN);
                byteBuff.putInt(mSetL5PGAVal);

                byte[] bytePGA = byteBuff.array();


                System.arraycopy(bytePGA, 0, pgabuffer, 13, 4);
                byte[] tempbuffer = new byte[]{};
                System.arraycopy(tempbuffer, 0, pgabuffer, 17, 4);
                cmdBuff = pgabuffer;
                Log.d(TAG, "Run cmd: SET_PGA_L5");
                break;
            }

            default:
            {
                Log.d(TAG, "Run cmd: Unsupport command");
                break;
            }
        }

        // Null only for the default case; every known command assigns a buffer.
        if (cmdBuff == null)
            return;

        try
        {
            if (deviceLogMgr != null)
            {
                // Without a DCI client the command is skipped, yet the code below still logs it as
                // sent and updates bRunning.
                if (dci_client_id != -1)
                    deviceLogMgr.diagRunDiagCmd(dci_client_id, nBufSize, cmdBuff);

                Log.d(TAG, "diag command has been sent");

                // bRunning changes only when a manager exists; the quit dialog reads it to decide
                // whether a stop must be sent.
                if (CMD_GPS_START == cmd)
                {
                    bRunning = true;
                    bFirstLog = true;
                }
                else if (CMD_GPS_STOP == cmd)
                    bRunning = false;
            }
            else
                Log.d(TAG, "deviceLogMgr is null");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to send diag command with error: " + e.toString());
        }
    }

    /**
     * Opens a new log file named rfit_ plus the local date and time down to the second, for
     * example rfit_2020_01_31_14_05_09.log, in the RFIT tool path, and writes the CSV header. It
     * does nothing if a file is already open and returns whether logging is active.
     */
    boolean startLogging()
    {
        try
        {
            if (!bLoggingStarted)
            {
                Log.d(TAG, "Staring rfitLogger");

                rfitLogger = new FileLogger();

                Date date = new Date();
                SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String fileName = "rfit_" + dateformatter.format(date) + ".log";
                Log.d(TAG, "fileName " + fileName);
                rfitLogger.initiate(DLTApplication.getInstance().getRFITToolPath(), fileName, false);
                Log.d(TAG, "Full path " + DLTApplication.getInstance().getRFITToolPath() + fileName);
                // This line has no leading newline; each data row starts with one, so rows start
                // on the line after the header.
                rfitLogger.write("L5 PgaGain, L1 PgaGain, GPSL1PowerMetric_dB, GLOPowerMetric_dB, BDSB1PowerMetric_dB , GALE1PowerMetric_dB, GPSL5GALE5PowerMetric_dB");

                bLoggingStarted = true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to start logging with error: " + e.toString());
        }

        // Stays false if initiate threw, because the flag is set only after the header is written.
        return bLoggingStarted;
    }

    /**
     * Closes and drops the logger only when a file is open; it returns bLoggingStarted, so false
     * means logging is now off.
     */
    boolean stopLogging()
    {
        try
        {
            if (rfitLogger != null)
            {
                if (bLoggingStarted)
                {
                    rfitLogger.terminate();
                    rfitLogger = null;
                    bLoggingStarted = false;

                    Log.d(TAG, "Logging stopped");
                }
                else

                    Log.d(TAG, "logging is not started");
            }
            else

                Log.d(TAG, "rfitLogger is null");
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to stop logging with error: " + e.toString());
        }

        return bLoggingStarted;
    }

    // Diagnostic

    // initialize DCI
    private void initDCI()
    {
        // Sets up a fresh DCI client, first ending any current one, and then registers the log
        // report listener. The listener is added even if diagDCIInitiate failed, and in that case
        // dci_client_id stays -1 and RunCommand sends nothing.
        Log.d(TAG, "initDCI for rfit");

        if (dci_client_id != -1)
            terminateDCI();

        try
        {
            if (deviceLogMgr != null)
            {
                // The returned id is what RunCommand and terminateDCI pass back to the manager.
                dci_client_id = deviceLogMgr.diagDCIInitiate(DeviceLogMgr.DCI_CLIENT_TYPE_RFIT);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
        }

        try
        {
            if (deviceLogMgr != null)
                deviceLogMgr.addRFITDciLogListener(rfitDciLogListener);
        }
        catch (Exception e)
        {
            Log.e(TAG, "addRFITDciLogListener() failed with: " + e.toString());
        }
    }

    // terminate DCI
    private void terminateDCI()
    {
        // Removes the report listener, then ends the DCI client. Resetting the id to -1 makes a
        // second call, from the quit dialog and then onDestroy, skip the terminate step.
        Log.d(TAG, "terminateDCI for rfit");

        try
        {
            if (deviceLogMgr != null)
                deviceLogMgr.removeRFITDciLogListener(rfitDciLogListener);
        }
        catch (Exception e)
        {
            Log.e(TAG, "removeRFITDciLogListener() failed with: " + e.toString());
        }

        try
        {
            if (dci_client_id != -1)
            {
                if (deviceLogMgr != null)
                    deviceLogMgr.diagDCITerminate(dci_client_id);

                // Reset even when the manager is null, so a client id is never kept for a manager
                // that is gone.
                dci_client_id = -1;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
        }
    }

    /**
     * True only when the whole text parses as an int, so an empty box or "1.5" gives false and
     * "-3" gives true; the parsed value is thrown away and callers parse again.
     */
    private boolean hasSeconds(EditText txt)
    {
        try
        {
            Integer.valueOf(txt.getText().toString());
            return true;
        }
        catch (NumberFormatException e)
        {
            Log.e(TAG, "Number Format Exception Message: " + e.getMessage());
            return false;
        }
    }

    /**
     * Ends DCI before the activity is torn down; the listener removal and client termination are
     * guarded, so this is harmless after the quit dialog already did it.
     */
    @Override
    protected void onDestroy()
    {
        terminateDCI();
        super.onDestroy();
    }

    /**
     * With a device log manager, back asks for confirmation instead of closing at once.
     */
    @Override
    public void onBackPressed()
    {
        if (deviceLogMgr == null)
        {
            super.onBackPressed();
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(RFInterferenceTestActivity.this).create();
        alertDialog.setTitle("Quit rfit Tool");
        alertDialog.setMessage("Are you sure you want to quit rfit Tool?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {

                // Detaching and restoring the event mask here first means the GPS stop below skips
                // its own connection teardown.
                if (locConnectionLocAPI2 != null)
                {
                    try
                    {
                        // stop the LocConnection
                        locConnectionLocAPI2.removeLocConnectionListener(locConnectionListenerImplRF);
                        locConnectionLocAPI2.setRegEvent(DLTApplication.getInstance().GetCurrentLocEvent());
                        Log.d(TAG, "Reverted back the setregevent to" + DLTApplication.getInstance().GetCurrentLocEvent());
                        locConnectionLocAPI2 = null;
                        locConnectionMgr = null;
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "stopGPSConnection() failed with: " + e.toString());
                    }
                }
                try
                {
                    // The 500 ms sleep after the stop command comes before DCI is ended; an
                    // InterruptedException skips terminateDCI and finish.
                    if (bRunning)
                    {
                        RunCommand(CMD_GPS_STOP);
                        Thread.sleep(500);
                    }

                    // try to terminate diag again
                    terminateDCI();

                    // RFIT Tool default quit
                    finish();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // The negative button has no action of its own; the dialog closes and the screen stays
        // open.
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        alertDialog.show();
    }

    /**
     * The delay timer replays the stored command with the expired flag set, which runs the real
     * start. The auto stop timer ends the test the same way as the stop button.
     */
    @Override
    public void onTimerEvent(final Timer timer)
    {
        if (timer.getName() == "rfitDelayStartTimer")
        {
            Log.d(TAG, "onTimerEvent: rfitDelayStartTimer");

            // Must be set before RunCommand so the replay takes the immediate start branch.
            brfitDelayTimerExpired = true;

            RunCommand(curBufferCmd);
        }
        else if (timer.getName() == "rfitAutoStopTimer")
        {
            Log.d(TAG, "onTimerEvent: rfitAutoStopTimer");

            UpdateControlStatus(RFInterferenceTestActivity.STATUS_rfit_TEST_ENDED);

            RunCommand(CMD_GPS_STOP);
        }
    }

    /**
     * Each delta is the current reading minus the stored one: stored 20.0 and current 26.0 show
     * 6.0. The result is shown and logged but not saved.
     */
    public void CalcDeSenseData()
    {
        try
        {
            // Before StorePowerMetric has run the stored values are 0.0, so each delta equals the
            // current reading.
            double diffGPSL1PowerMetric_dB = GPSL1PowerMetric_dB - PreGPSL1PowerMetric_dB;
            double diffGLOPowerMetric_dB = GLOPowerMetric_dB - PreGLOPowerMetric_dB;
            double diffBDSB1PowerMetric_dB = BDSB1PowerMetric_dB - PreBDSB1PowerMetric_dB;
            double diffGALE1PowerMetric_dB = GALE1PowerMetric_dB - PreGALE1PowerMetric_dB;
            double diffGPSL5GALE5PowerMetric_dB = GPSL5GALE5PowerMetric_dB - PreGPSL5GALE5PowerMetric_dB;

            Log.d(TAG, "Delta GPSL1PowerMetric_dB = " + diffGPSL1PowerMetric_dB +
                    "\nDelta GLOPowerMetric_dB = " + diffGLOPowerMetric_dB +
                    "\nDelta BDSB1PowerMetric_dB = " + diffBDSB1PowerMetric_dB +
                    "\nDelta GALE1PowerMetric_dB = " + diffGALE1PowerMetric_dB +
                    "" + diffGPSL5GALE5PowerMetric_dB);
            DeSence.setText("Delta GPSL1PowerMetric_dB = " + diffGPSL1PowerMetric_dB +
                    "\nDelta GLOPowerMetric_dB = " + diffGLOPowerMetric_dB +
                    "\nDelta BDSB1PowerMetric_dB = " + diffBDSB1PowerMetric_dB +
                    "\nDelta GALE1PowerMetric_dB = " + diffGALE1PowerMetric_dB +
                    "" + diffGPSL5GALE5PowerMetric_dB);
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }

    }

    /**
     * Takes the baseline for CalcDeSenseData; calling it again replaces the earlier snapshot.
     */
    public void StorePowerMetric()
    {
        try
        {
            PreGPSL1PowerMetric_dB = GPSL1PowerMetric_dB;
            PreGLOPowerMetric_dB = GLOPowerMetric_dB;
            PreBDSB1PowerMetric_dB = BDSB1PowerMetric_dB;
            PreGALE1PowerMetric_dB = GALE1PowerMetric_dB;
            PreGPSL5GALE5PowerMetric_dB = GPSL5GALE5PowerMetric_dB;

            Log.d(TAG, "GPSL1PowerMetric_dB = " + PreGPSL1PowerMetric_dB +
                    "\nGLOPowerMetric_dB = " + PreGLOPowerMetric_dB +
                    "\nBDSB1PowerMetric_dB = " + PreBDSB1PowerMetric_dB +
                    "\nGALE1PowerMetric_dB = " + PreGALE1PowerMetric_dB +
                    "" + PreGPSL5GALE5PowerMetric_dB);
            DeSenseEstimateTxt.setText("Stored GPSL1PowerMetric_dB = " + PreGPSL1PowerMetric_dB +
                    "\nStored GLOPowerMetric_dB = " + PreGLOPowerMetric_dB +
                    "\nStored BDSB1PowerMetric_dB = " + PreBDSB1PowerMetric_dB +
                    "\nStored GALE1PowerMetric_dB = " + PreGALE1PowerMetric_dB +
                    "\nStored GPSL5GALE5PowerMetric_dB = " + PreGPSL5GALE5PowerMetric_dB);
        }
        catch (Exception ex)
        {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Gets band measurement metrics from the location connection opened in SetRegisterEvent. It
     * writes the same shared fields and log row as the DCI listener, so the two sources overwrite
     * each other's readings.
     */
    class LocConnectionListenerImplRF extends LocConnectionListener
    {
        LocConnectionListenerImplRF()
        {
            super(Looper.myLooper());
        }

        /**
         * Event types other than the band metrics indication are ignored.
         */
        public void onLocEvent(LocEvent locEvent)
        {
            Log.d(TAG, "LocConnectionListenerImplRF");
            // band measurement metrics indication
            if (locEvent.getType() == LocEvent.QMI_LOC_GET_BAND_MEASUREMENT_METRICS_IND_V02)
            {
                Log.d("RFIT", "RFIT::onLocEvent. Received QMI_LOC_GET_BAND_MEASUREMENT_METRICS_IND_V02");

                // The event type was checked above, so the cast matches the type this indication
                // carries.
                BandMeasurementMetricsInfo bmmInfo = (BandMeasurementMetricsInfo) locEvent;
                Log.d(TAG, "" + bmmInfo.band5PgaGainDb + "" + bmmInfo.band1PgaGainDb);
                if (bmmInfo != null)
                {
                    // These writes replace the values from the last DCI report, so the next store
                    // or delta uses whichever source reported last.
                    L5PgaGain = bmmInfo.band5PgaGainDb;
                    L1PgaGain = bmmInfo.band1PgaGainDb;
                    GPSL1PowerMetric_dB = bmmInfo.gpsL1jammerPwrDb;
                    GALE1PowerMetric_dB = bmmInfo.galE1jammerPwrDb;
                    BDSB1PowerMetric_dB = bmmInfo.bdsB1jammerPwrDb;
                    GLOPowerMetric_dB = bmmInfo.gloG1jammerPwrDb;
                    GPSL5GALE5PowerMetric_dB = bmmInfo.gpsL5jammerPwrDb;

                    infoTxt.setText("" + L5PgaGain + "" + L1PgaGain);
                    infoTxt1.setText("GPSL1PowerMetric_dB = " + GPSL1PowerMetric_dB +
                            "\nGLOPowerMetric_dB = " + GLOPowerMetric_dB +
                            "\nBDSB1PowerMetric_dB = " + BDSB1PowerMetric_dB +
                            "\nGALE1PowerMetric_dB = " + GALE1PowerMetric_dB +
                            "" + GPSL5GALE5PowerMetric_dB);
                    String strGPSL1L5 = "";
                    // Same column order as the DCI row and the header, so both sources can share
                    // one log file.
                    strGPSL1L5 = "\n" + L5PgaGain + "," + L1PgaGain + "," + GPSL1PowerMetric_dB + "," + GLOPowerMetric_dB + "," + BDSB1PowerMetric_dB + "," + GALE1PowerMetric_dB + "," + GPSL5GALE5PowerMetric_dB;

                    if (rfitLogger != null)
                        rfitLogger.write(strGPSL1L5);
                }
            }
        }
    }
}
