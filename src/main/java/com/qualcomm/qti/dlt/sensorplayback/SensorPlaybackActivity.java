/*
 * Replays a recorded file of accelerometer, gyroscope and magnetometer samples, keyed by GPS
 * milliseconds, into the location engine as if they were live. Calibrate runs a session in which
 * DCI clock reports fill two offset buffers, GPS-to-QTimer and AP-to-QTimer; pressing Stop
 * averages them into locked offsets. Playback needs a locked calibration and starts one repeating
 * timer per sensor at the rate the engine requested in a streaming-ready event. Each timer tick
 * maps the current elapsedRealtime to a playback GPS time, binary-searches that sensor's list for
 * the samples due, and injects them in command chunks. A countdown progress bar tracks progress,
 * and the run stops on its own once every active sensor has run out of samples.
 */
package com.qualcomm.qti.dlt.sensorplayback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.timer.Timer;
import com.qualcomm.qct.dlt.utils.timer.TimerEventHandler;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionListener;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locsession.DeviceLogMgr;
import com.qualcomm.qti.diagservice.DciClockReport;
import com.qualcomm.qti.diagservice.DciReportListener;
import com.qualcomm.qti.locapi.SensorStreamingReadyStatusInfo;
import com.qualcomm.qti.utils.Utility;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class SensorPlaybackActivity extends Activity implements TimerEventHandler {
    private static final String TAG = SensorPlaybackActivity.class.getSimpleName();
    /**
     * DCI client handle from diagDCIInitiate; -1 means no client is open, and terminateDCI resets
     * it to -1.
     */
    private int dci_client_id = -1;
    private DeviceLogMgr deviceLogMgr = null;
    // DCI
    protected DciReportListenerImpl dciReportLisenterImpl = new DciReportListenerImpl();
    protected LocConnectionMgr locConnectionMgr = null;
    protected LocConnection locConnectionLocAPI2 = null;
    protected LocConnectionListenerImpl locConnectionListenerImpl = new LocConnectionListenerImpl();
    /**
     * Name of the file under the tool path; onActivityResult can replace it, and
     * LoadSensorPlaybackFile reads it from onCreate.
     */
    String strPlaybackFileName = "sensorplayback.txt";

    /**
     * Per-sensor samples in file order; FindLowerBound's binary search relies on the file listing
     * each sensor's samples in ascending gpsMs order.
     */
    ArrayList<SensorData> accelList = new ArrayList<SensorData>();
    ArrayList<SensorData> gyroList = new ArrayList<SensorData>();
    ArrayList<SensorData> magList = new ArrayList<SensorData>();

    /**
     * Guards StartTest/StopTest against running twice, and both listeners drop events while it is
     * false.
     */
    boolean bInTesting;
    /**
     * bInCalibrating routes clock reports into the calibration buffers; bCalibrated turns true
     * only on a report whose buffer needed no trimming and gates the Playback button. Stop does
     * not clear it.
     */
    boolean bInCalibrating = false;
    boolean bCalibrated = false;
    /**
     * Parallel buffers: index i of both comes from the same clock report, so they grow and shrink
     * together and the Stop handler averages them pairwise.
     */
    ArrayList<Long> aGpsToQTimerBuf = new ArrayList<Long>();
    ArrayList<Long> aAPToQTimerBuf = new ArrayList<Long>();
    /**
     * Locked offsets used for time mapping: GPS ms minus QTimer, and AP elapsedRealtime ms minus
     * QTimer.
     */
    long nLockedGpsToQTimer = 0;
    long nLockedAPToQTimer = 0;
    /**
     * Count of in-tolerance reports needed during playback before the lock icon goes back to
     * green; it restarts at 5 on each out-of-tolerance report, and the icon changes only on the
     * report that brings it to exactly zero.
     */
    int nLostofLockDisplayDuration = 5;

    /**
     * In fake mode nFakeGpsOffset is subtracted from live GPS time, so playback time starts at the
     * file's first sample instead of needing the file's real GPS time.
     */
    boolean bFakeTest = false;
    long nFakeGpsOffset = 0;
    
    /**
     * Added to AP time in onTimerEvent, while the user target latency is subtracted; the box
     * showing it is read-only.
     */
    int nInjectLatency = DLTApplication.getInstance().getAppConfigParams().getSnspbInjectLatency();
    int nUserInputTargetLatency = 0;
    
    /**
     * Timer periods in ms, 1000 / batchesPerSecond with integer division (25 per second gives 40
     * ms, 3 gives 333 ms); 0 means Playback starts no timer for that sensor.
     */
    int acc_batchesInterval = 0; // milliseconds
    int gyro_batchesInterval = 0; // milliseconds
    int mag_batchesInterval = 0; // milliseconds
    
    /**
     * Diag latency is receive QTimer minus report QTimer; nDiagLatencyMax == 0 is read as no
     * sample yet.
     */
    long nDiagLatency = 0;
    long nDiagLatencyMax = 0;
    long nDiagLatencyMin = 0;
    // UI
    Button calibrateBtn;
    Button playbackBtn;
    Button stopBtn;
    
    ProgressBar mPbPlayback;
    /**
     * Span of the loaded file in GPS ms and the playback start time shown as the secondary
     * progress; nSnsPBDuratoin is last minus first.
     */
    long nSnsFirstGpsMs, nSnsLastGpsMs;
    long nSnsPBStartTime, nSnsPBDuratoin;
    
    CheckBox mFakeModeCheck;
    EditText mInjectLatencyEdit;
    EditText mUserLatencyEdit;
    ImageButton mImgBtnLockStatus;
    protected Timer sensorInjectStartTimer_Accel;
    protected Timer sensorInjectStartTimer_Gyro;
    protected Timer sensorInjectStartTimer_Mag;
    /**
     * Per-sensor injection flags and rates, set from streaming-ready events or by fakeStart.
     */
    boolean bStartAccelInject = false;
    int acc_batchesPerSecond = 0;
    boolean bStartGyroInject = false;
    int gyro_batchesPerSecond = 0;
    boolean bStartMagInject = false;
    int mag_batchesPerSecond = 0;
    
    /**
     * Next sample index to inject per sensor; 0 makes the next tick search from the window start
     * again, and -1 (no sample found) counts as finished in UpdateProgressBar_AndAutoStop.
     */
    int nAccelStartIndex = 0;
    int nGyroStartIndex = 0;
    int nMagStartIndex = 0;
    /**
     * elapsedRealtime of the last progress refresh, limiting refreshes to one per second while
     * playing.
     */
    long nLastUpdateTime = 0;
    
    TextView mCurClkRptTxt;
    TextView mCurStremReadyStatusTxt;

    /**
     * Wires the three control buttons, the fake-mode box and the per-sensor timers, then loads the
     * file last because loading writes the progress bar and re-enables buttons through views
     * looked up here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensorplayback);
        View rootView = findViewById(R.id.sensorplayback_layout);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        
        calibrateBtn = (Button) findViewById(R.id.calBtn);
        calibrateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Click Calibrate Btn");
                // Calibration runs only with a valid whole-number target latency, so the parseInt
                // below cannot throw.
                if(!hasTargetLatency()) {
                    return;
                }
                // Everything but Stop is locked so the latency and fake mode cannot change while
                // offsets are gathered.
                calibrateBtn.setEnabled(false);
                playbackBtn.setEnabled(false);
                stopBtn.setEnabled(true);
                mUserLatencyEdit.setEnabled(false);
                mFakeModeCheck.setEnabled(false);
                // Resets lock state and empties both buffers so offsets from an earlier
                // calibration cannot mix into this average.
                bInCalibrating = true;
                bCalibrated = false;
                nLockedGpsToQTimer = 0;
                nLockedAPToQTimer = 0;
                aGpsToQTimerBuf.clear();
                aAPToQTimerBuf.clear();
                nUserInputTargetLatency = Integer.parseInt(mUserLatencyEdit.getText().toString());
                // Starts the DCI client and engine session; the clock reports that arrive
                // afterwards fill the buffers.
                StartTest();
            }
        });

        playbackBtn = (Button) findViewById(R.id.playbackBtn);
        playbackBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Click playback Btn");
                if(!hasTargetLatency()) {
                    return;
                }
                // bCalibrated comes from the clock report listener and survives Stop, so a run
                // that locked earlier still allows playback.
                if(!bCalibrated) {
                    Log.d(TAG, "Not Calibrated");
                    Utility.SendToast("Haven't calibrated");
                    return;
                }
                
                calibrateBtn.setEnabled(false);
                playbackBtn.setEnabled(false);
                stopBtn.setEnabled(true);
                mUserLatencyEdit.setEnabled(false);
                mFakeModeCheck.setEnabled(false);
                nUserInputTargetLatency = Integer.parseInt(mUserLatencyEdit.getText().toString());
                // Maps now to playback GPS time through the locked offsets; the secondary progress
                // marks this start point.
                nSnsPBStartTime = GetCurPlaybackGpsMs(SystemClock.elapsedRealtime());
                SetProgressBar(nSnsPBStartTime, nSnsPBStartTime, true);
                StartTest();

                // Intervals come from streaming-ready events received earlier, for example during
                // calibration; a sensor whose interval is still 0 gets no timer in this run.
                Log.d(TAG, "Starting all Timers");
                Log.d(TAG, "acc_batchesInterval = " + acc_batchesInterval);
                Log.d(TAG, "gyro_batchesInterval = " + gyro_batchesInterval);
                Log.d(TAG, "mag_batchesInterval = " + mag_batchesInterval);
                if(acc_batchesInterval != 0)
                {
                    sensorInjectStartTimer_Accel.startRepeat(acc_batchesInterval, false);
                }
                if(gyro_batchesInterval != 0)
                {
                    sensorInjectStartTimer_Gyro.startRepeat(gyro_batchesInterval, false);
                }
                if(mag_batchesInterval != 0)
                {
                    sensorInjectStartTimer_Mag.startRepeat(mag_batchesInterval, false);
                }
                Log.d(TAG, "Started all Timers");
            }
        });

        // Stop ends the session and, if this was a calibration that reached lock, averages the
        // buffers into the locked offsets.
        stopBtn = (Button) findViewById(R.id.stopBtn);
        stopBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "Click stop Btn");
                calibrateBtn.setEnabled(true);
                playbackBtn.setEnabled(true);
                stopBtn.setEnabled(false);
                mUserLatencyEdit.setEnabled(true);
                mFakeModeCheck.setEnabled(true);
                mCurStremReadyStatusTxt.setText("-\n-\n-\n-\n-\n-");
                StopTest();
                // When bCalibrated is true the last report kept the buffers within 2 ms (GPS) and
                // 10 ms (AP) of their newest entry. Example: GPS offsets 1000, 1001, 1002 sum to
                // 3003, and 3003 / 3 gives 1001 with integer division truncating.
                if (bInCalibrating && bCalibrated) {
                    bInCalibrating = false;
                    nLockedGpsToQTimer = 0;
                    nLockedAPToQTimer = 0;
                    int nSize = aGpsToQTimerBuf.size();
                    for (int i = 0; i < nSize; i++) {
                        nLockedGpsToQTimer += aGpsToQTimerBuf.get(i);
                        nLockedAPToQTimer += aAPToQTimerBuf.get(i);
                    }
                    nLockedGpsToQTimer = nLockedGpsToQTimer / nSize;
                    nLockedAPToQTimer = nLockedAPToQTimer / nSize;

                    Log.d(TAG, "Locked GPSToQTimer = " + nLockedGpsToQTimer
                            + ", APToQTimer = " + nLockedAPToQTimer);

                    // Emptied so a later calibration starts from scratch.
                    aGpsToQTimerBuf.clear();
                    aAPToQTimerBuf.clear();
                }
            }
        });
        // All buttons stay off until LoadSensorPlaybackFile finds data spanning a positive
        // duration.
        calibrateBtn.setEnabled(false);
        playbackBtn.setEnabled(false);
        stopBtn.setEnabled(false);
        
        mInjectLatencyEdit = (EditText) rootView.findViewById(R.id.injectLatencyValue);
        mInjectLatencyEdit.setText(Integer.toString(nInjectLatency));
        mInjectLatencyEdit.setEnabled(false);
        mUserLatencyEdit = (EditText) rootView.findViewById(R.id.userLatencyValue);
        // The target latency starts at 0 and is read again each time Calibrate or Playback is
        // clicked.
        mUserLatencyEdit.setText(Integer.toString(nUserInputTargetLatency));

        mFakeModeCheck = (CheckBox) rootView.findViewById(R.id.debugMode);
        mFakeModeCheck.setChecked(bFakeTest);
        // Changing the mode takes effect on later clock reports and time mappings; the box is
        // locked during a run.
        mFakeModeCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Is the view now checked?
                if (((CheckBox) v).isChecked()) {
                    Log.d(TAG, "In fake mode");
                    bFakeTest = true;
                } else {
                    Log.d(TAG, "In real playback mode");
                    bFakeTest = false;
                }
            }
        });

        bInTesting = false;
        
        mCurClkRptTxt = (TextView) rootView.findViewById(R.id.cur_clk_report_value);
        
        mCurStremReadyStatusTxt = (TextView) rootView.findViewById(R.id.cur_stream_ready_status_value);
        
        mImgBtnLockStatus = (ImageButton) rootView.findViewById(R.id.btnCalStatus);

        // All three timers call back onTimerEvent, which tells them apart by the name given here.
        sensorInjectStartTimer_Accel = new Timer("sensorInjectStartTimer_Accel", this);
        sensorInjectStartTimer_Gyro = new Timer("sensorInjectStartTimer_Gyro", this);
        sensorInjectStartTimer_Mag = new Timer("sensorInjectStartTimer_Mag", this);
        
        // Keeps the screen on during the tool's use; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPbPlayback = (ProgressBar)findViewById(R.id.playback_progressbar);
        LoadSensorPlaybackFile();
    }
    
    /** False, with a toast, while the target latency box holds no whole number. */
    private boolean hasTargetLatency() {
        try {
            Integer.parseInt(mUserLatencyEdit.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            Utility.SendToast("Invalid target latency");
            return false;
        }
    }

    /**
     * Reads the playback file: blank and '%' lines are skipped, lines before the "GNSS Sensor
     * Playback Data" header are ignored, and each later six-field tab-separated line becomes a
     * sample. Any field that fails to parse throws and ends loading before the duration is
     * computed, so nSnsPBDuratoin stays 0 and the buttons stay disabled.
     */
    private void LoadSensorPlaybackFile() {
        String strSNSPbFile = DLTApplication.getInstance().getSensorPlaybackToolPath() + "/" + strPlaybackFileName;
        nSnsFirstGpsMs = 0;
        nSnsLastGpsMs = 0;
        nSnsPBDuratoin = 0;
        accelList.clear();
        gyroList.clear();
        magList.clear();
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new FileReader(strSNSPbFile));
            boolean bLoadingSensorData = false;
            String line;
            while ((line = bufReader.readLine()) != null) {
                line = line.trim();
                // Trimming first means a line holding only spaces counts as blank.
                if (line.length() == 0 || line.startsWith("%")) {
                    continue;
                }
                if (!bLoadingSensorData) {
                    if (line.startsWith("GNSS Sensor Playback Data")) {
                        bLoadingSensorData = true;
                    }
                    continue;
                }
                
                // data section
                if (bLoadingSensorData) {
                    String[] elements = line.split("\t");
                    // Lines without exactly six tab-separated fields are skipped rather than
                    // failing the load.
                    if (elements.length != 6){
                        continue;
                    }
                    long nGPSMs = Long.parseLong(elements[0]);
                    Long.parseLong(elements[1]);
                    int nSnsType = Integer.parseInt(elements[2]);
                    double dX = Double.parseDouble(elements[3]);
                    double dY = Double.parseDouble(elements[4]);
                    double dZ = Double.parseDouble(elements[5]);
                    
                    // Type codes 0, 1 and 4 are the same ones onTimerEvent passes when injecting;
                    // other types are dropped but still move the first and last times below.
                    switch(nSnsType) {
                        case 0: // Accel
                            accelList.add(new SensorData(nGPSMs, dX, dY, dZ));
                            break;
                        case 1: // Gyro
                            gyroList.add(new SensorData(nGPSMs, dX, dY, dZ));
                            break;
                        case 4: // Mag
                            magList.add(new SensorData(nGPSMs, dX, dY, dZ));
                            break;
                        default: break;
                    }
                    
                    // The first sample read sets the start time, and every sample overwrites the
                    // end time, so the span runs from the first line to the last line of the data.
                    if(nSnsFirstGpsMs == 0) {
                        nSnsFirstGpsMs = nGPSMs;
                    }
                    nSnsLastGpsMs = nGPSMs;
                }
            }

            Log.d(TAG, "Accel data size = " + accelList.size() + ", "
                    + "Gyro data size = " + gyroList.size() + ", "
                    + "Mag data size = " + magList.size());
            
            // Example: first 1000 and last 61000 give 60000, which becomes the bar's maximum; the
            // bar counts down, so full means nothing played yet.
            nSnsPBDuratoin = nSnsLastGpsMs - nSnsFirstGpsMs;
            if(nSnsPBDuratoin > 0)
            {
                Log.d(TAG, "Playback file start from " + nSnsFirstGpsMs + " to " + nSnsLastGpsMs + ". Duration = " + nSnsPBDuratoin);
                mPbPlayback.setMin(0);
                mPbPlayback.setMax((int) nSnsPBDuratoin);
                mPbPlayback.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                mPbPlayback.setSecondaryProgressTintList(ColorStateList.valueOf(Color.YELLOW));
                mPbPlayback.setProgress((int)(nSnsPBDuratoin - 0));
                mPbPlayback.setSecondaryProgress((int)(nSnsPBDuratoin - 0));
                calibrateBtn.setEnabled(true);
                playbackBtn.setEnabled(true);
                stopBtn.setEnabled(false);
            }
        } catch (FileNotFoundException e1) {
            Log.d(TAG, "Can't find sensor playback file:" + strSNSPbFile);
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                }
            }
        }        
    }
    
    /**
     * Opens a DCI client and a new engine connection, registers the listener, sets events and
     * request parameters, and starts the engine. A failure here is only logged and bInTesting
     * stays true, so StopTest still runs cleanup.
     */
    protected void StartTest(){
        if (bInTesting) {
            Log.d(TAG, "Currently in testing");
            return;
        }
        bInTesting = true;

        // StartTest sets deviceLogMgr, which onBackPressed later checks to decide whether to
        // confirm quitting.
        deviceLogMgr = DLTApplication.getInstance().getDeviceLogMgr();
        initDCI();

        locConnectionMgr = LocConnectionMgr.getLocConnectionMgr("QC Location API 2");
        try {
            locConnectionLocAPI2 = locConnectionMgr.getNewConnection();
            locConnectionLocAPI2.addLocConnectionListener(locConnectionListenerImpl);

            // events to receive, including sensor streaming ready status
            long eventMask = 3072L;
            locConnectionLocAPI2.setRegEvent(eventMask);

            // set the fix criteria with appropriate params
            FixCriteria fixCriteria = new FixCriteria();
            fixCriteria.setIntermediate_pos_report_enabled(true);
            fixCriteria.setMin_interval(1);
            fixCriteria.setMin_distance(0);
            fixCriteria.setGplsPriority(FixCriteria.GPLS_PRIORITY_HIGH_ACCURACY);
            fixCriteria.setRecurrence_type(FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX);
            fixCriteria.setPreferred_operation_mode(FixCriteria.PREFERRED_OPERATION_MODE_STANDALONE);
            fixCriteria.setPreferred_response_time(89);
            fixCriteria.setPreferred_accuracy(100);
            fixCriteria.setPreferred_accuracy_level(FixCriteria.PREFERRED_ACCURACY_LEVEL_HIGH);
            fixCriteria.setLocProvider(FixCriteria.PREFERRED_PROVIDER_GPS);
            fixCriteria.setLocBatchingEnabled(false);
            fixCriteria.setLocBatchingReqBatchSize(20);
            fixCriteria.setLocBatchingBatchAllPosEnabled(true);

            fixCriteria.setDbtFeatureEnabled(false);
            fixCriteria.setDbtMaxLatency(30);
            fixCriteria.setDbtBreadCrumbsEnabled(false);

            fixCriteria.setPowerMode(0);
            fixCriteria.setTimeBetweenMeasurement(0);
            locConnectionLocAPI2.setFixCriteria(fixCriteria);
            // Reads the criteria back from the engine for the log, showing what it accepted.
            FixCriteria fix = locConnectionLocAPI2.getFixCriteria();
            Log.i(TAG, "Fix criteria params queried from GPS Engine:\n" + fix.toString());

            // start fix to trigger Engine
            locConnectionLocAPI2.startFix();
        } catch (Exception e) {
            Log.e(TAG, "locConnection.connect() failed with: " + e.toString());
        }
    }

    /**
     * Cancels every sensor timer, stops the engine session, drops the listener and closes the DCI
     * client; the connection object is kept, and the next StartTest gets a new one.
     */
    protected void StopTest() {
        if (!bInTesting) {
            Log.d(TAG, "Currently not in testing");
            return;
        }
        bInTesting = false;
        
        if(sensorInjectStartTimer_Accel.isActive())
        {
            sensorInjectStartTimer_Accel.cancel();
        }
        if(sensorInjectStartTimer_Gyro.isActive())
        {
            sensorInjectStartTimer_Gyro.cancel();
        }
        if(sensorInjectStartTimer_Mag.isActive())
        {
            sensorInjectStartTimer_Mag.cancel();
        }

        if (locConnectionLocAPI2 != null) {
            try {
                locConnectionLocAPI2.stopFix();
                locConnectionLocAPI2.removeLocConnectionListener(locConnectionListenerImpl);
            } catch (Exception e) {
                Log.e(TAG, "stopGPSConnection() failed with: " + e.toString());
            }
        }

        terminateDCI();
    }

    /**
     * StopTest returns at once when no test is running, so this is harmless after a normal Stop.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        StopTest();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * For request code 0 with RESULT_OK, sleeps two seconds on the calling thread before reading
     * the extras, then takes the new file name from "file"; only the next LoadSensorPlaybackFile
     * call uses it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // Wait 2 secs before reading the result
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = data.getExtras();
                    strPlaybackFileName = bundle.getString("file");
                    String ps = bundle.getString("operation");
                    ps.compareTo("load");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Closes any open client first so at most one DCI client id is held, then opens one and
     * registers the clock report listener. With no deviceLogMgr nothing happens and the id stays
     * -1.
     */
    private void initDCI() {
        Log.d(TAG, "initDCI for WBIQ");

        // Terminate any existing DCI client before activating a new one
        if (dci_client_id != -1) {
            terminateDCI();
        }

        try {
            if (deviceLogMgr != null) {
                dci_client_id = deviceLogMgr.diagDCIInitiate(DeviceLogMgr.DCI_CLIENT_TYPE_SENSOR_PB);
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
        }

        try {
            if (deviceLogMgr != null) {
                deviceLogMgr.addDciReportListener(dciReportLisenterImpl);
            }
        } catch (Exception e) {
            Log.e(TAG, "addWbiqDciLogListener() failed with: " + e.toString());
        }
    }

    /**
     * Removes the listener, then closes the client. The id is reset to -1 whenever it was set,
     * even if deviceLogMgr is null.
     */
    private void terminateDCI() {
        Log.d(TAG, "terminateDCI for WBIQ");

        try {
            if (deviceLogMgr != null) {
                deviceLogMgr.removeDciReportListener(dciReportLisenterImpl);
            }
        } catch (Exception e) {
            Log.e(TAG, "removeWbiqDciLogListener() failed with: " + e.toString());
        }

        try {
            if (dci_client_id != -1) {
                if (deviceLogMgr != null) {
                    deviceLogMgr.diagDCITerminate(dci_client_id);
                }
                dci_client_id = -1;
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
        }
    }

    /**
     * DCI log listener
     */
    class DciReportListenerImpl extends DciReportListener {

        /**
         * Hands the base class the looper of the thread that creates this listener, which for this
         * field initializer is the thread constructing the activity.
         */
        DciReportListenerImpl() {
            super(Looper.myLooper());
        }

        @Override
        public void onDCIClockReport(DciClockReport dciReport) {
            // Reports outside a Calibrate or Playback session are dropped.
            if (!bInTesting){
                return;
            }
            Log.d(TAG, "onDCIClockReport");

            long nReportQTimer = dciReport.nQTimerMs;
            long nRecvTimer = dciReport.nRecvQTimer;
            // Example: report QTimer 5000 and receive QTimer 5003 give a latency of 3 ms; the
            // first sample sets both min and max.
            nDiagLatency = nRecvTimer - nReportQTimer;
            if(nDiagLatencyMax == 0)
            {
                nDiagLatencyMax = nDiagLatency;
                nDiagLatencyMin = nDiagLatency;
            }
            else
            {
                if(nDiagLatency > nDiagLatencyMax)
                {
                    nDiagLatencyMax = nDiagLatency;
                }
                if(nDiagLatency < nDiagLatencyMin)
                {
                    nDiagLatencyMin = nDiagLatency;
                }
            }
            
            // Display rows: week, GPS ms, QTimer, receive QTimer, receive AP time, a placeholder,
            // GPS minus QTimer, and receive QTimer minus AP time. The last row has the opposite
            // sign of nAPToQTimerOffset below.
            String strClkRpt = String.format("%d\n%d\n%d\n%d\n%d\n-\n%d\n%d",
                    dciReport.nGPSWk,
                    dciReport.nGPSMs, 
                    dciReport.nQTimerMs, 
                    dciReport.nRecvQTimer, 
                    dciReport.nRecvAPTimeMS, 
                    dciReport.nGPSMs - dciReport.nQTimerMs,
                    dciReport.nRecvQTimer - dciReport.nRecvAPTimeMS);
            mCurClkRptTxt.setText(strClkRpt);
            
            // The display still shows a report with week 65535, but its offsets never reach the
            // buffers or the lock check.
            if (dciReport.nGPSWk == 65535) {
                Log.v(TAG, "onDCIClockReport receive invalid GPS week");
                return;
            }
            
            // Example: GPS ms 345600000 and QTimer 1000000 give a GPS-to-QTimer offset of
            // 344600000.
            long nGpsToQTimerOffset = dciReport.nGPSMs - dciReport.nQTimerMs;
            long nAPToQTimerOffset = dciReport.nRecvAPTimeMS
                    - dciReport.nRecvQTimer;
            if (bInCalibrating) {
                Log.d(TAG,
                        "Diag Clk Report: GPS time = " + dciReport.nGPSWk + "/"
                                + dciReport.nGPSMs + ". " + "QTimer = "
                                + dciReport.nQTimerMs + ". "
                                + "Recv QTimer Time = "
                                + dciReport.nRecvQTimer + ". "
                                + "Receive AP Time = "
                                + dciReport.nRecvAPTimeMS + ". "
                                + "GPS to QTimer = "
                                + (dciReport.nGPSMs - dciReport.nQTimerMs)
                                + ". " + "AP to QTimer = "
                                + (dciReport.nRecvAPTimeMS - dciReport.nRecvQTimer));
                // The loop trims the oldest pair while the newest GPS offset differs from the
                // oldest by more than 2 ms or the AP offset by more than 10 ms; it always ends
                // because a single entry differs from itself by 0. Example: GPS offsets 100, 101,
                // 105 drop to just 105 (red); a next 106 keeps 105, 106 (green).
                aGpsToQTimerBuf.add(nGpsToQTimerOffset);
                aAPToQTimerBuf.add(nAPToQTimerOffset);
                // Drop oldest samples until the buffered offsets are stable
                boolean bLostOfLock = false;
                while (Math.abs(aGpsToQTimerBuf.get(aGpsToQTimerBuf.size() - 1) - aGpsToQTimerBuf.get(0)) > 2
                        || Math.abs(aAPToQTimerBuf.get(aAPToQTimerBuf.size() - 1) - aAPToQTimerBuf
                                .get(0)) > 10) {
                    aGpsToQTimerBuf.remove(0);
                    aAPToQTimerBuf.remove(0);
                    bLostOfLock = true;
                }

                if (bLostOfLock) {
                    mImgBtnLockStatus.setImageResource(R.drawable.cal_red);
                    bCalibrated = false;
                } else {
                    mImgBtnLockStatus.setImageResource(R.drawable.cal_green);
                    bCalibrated = true;
                    
                    // Recomputed on each locked report, so the latest report decides where fake
                    // playback time starts.
                    if(bFakeTest) {
                        nFakeGpsOffset = dciReport.nGPSMs - nSnsFirstGpsMs;
                    }
                }
            } else {
                // During playback, live offsets are checked against the locked ones with the same
                // 2 ms and 10 ms tolerances used for calibration.
                if (Math.abs(nGpsToQTimerOffset - nLockedGpsToQTimer) <= 2
                        && Math.abs(nAPToQTimerOffset - nLockedAPToQTimer) <= 10) {
                    nLostofLockDisplayDuration--;
                    if (nLostofLockDisplayDuration == 0) {
                        mImgBtnLockStatus.setImageResource(R.drawable.cal_green);
                    }
                } else {
                    mImgBtnLockStatus.setImageResource(R.drawable.cal_red);
                    nLostofLockDisplayDuration = 5;
                    Log.d(TAG,
                            "Detect lost of lock in playback. Diag Clk Report: GPS time = "
                                    + dciReport.nGPSWk
                                    + "/"
                                    + dciReport.nGPSMs
                                    + ". "
                                    + "QTimer = "
                                    + dciReport.nQTimerMs
                                    + ". "
                                    + "Recv QTimer Time = "
                                    + dciReport.nRecvQTimer
                                    + ". "
                                    + "Receive AP Time = "
                                    + dciReport.nRecvAPTimeMS
                                    + ". "
                                    + "GPS to QTimer = "
                                    + (dciReport.nGPSMs - dciReport.nQTimerMs)
                                    + ". "
                                    + "AP to QTimer = "
                                    + (dciReport.nRecvAPTimeMS - dciReport.nRecvQTimer));
                }
            }
        }
    }

    /**
     * Handles engine streaming events: it answers time-sync requests and turns each sensor's
     * injection state and rate into timer intervals.
     */
    class LocConnectionListenerImpl extends LocConnectionListener {

        LocConnectionListenerImpl() {
            super(Looper.myLooper());
        }

        @Override
        public void onLocEvent(LocEvent locEvent) {
            if (!bInTesting){
                return;
            }
            
            // Only sensor streaming ready status events are handled; other event types fall
            // through unused.
            if (locEvent.getType() == LocEvent.EVENT_SENSOR_STREAMING_READY_STATUS) {
                Log.d(TAG,
                        "SensorPlaybackActivity::onLocEvent. Received EVENT_SENSOR_STREAMING_READY_STATUS");
                SensorStreamingReadyStatusInfo ssrsInfo = (SensorStreamingReadyStatusInfo) locEvent;
                Log.d(TAG, ssrsInfo.toString());

                // Time sync request
                if (ssrsInfo.mEventType == SensorStreamingReadyStatusInfo.SENSOR_EVENT_TIME_SYNC_REQ) {
                    try {
                        // Echoes the request's reference count and receive QTimer back to the
                        // engine; the method returns after this, so one event is never treated as
                        // both kinds.
                        locConnectionLocAPI2.InjectTimeSyncData(
                                ssrsInfo.timeSyncRefCount,
                                ssrsInfo.timeSyncRecvQTimer);
                    } catch (Exception e) {
                        Log.e(TAG,
                                "locConnection.InjectTimeSyncData() failed with: "
                                        + e.toString());
                    }
                    return;
                }

                // Streaming ready status: update injection state per sensor
                if (ssrsInfo.mEventType == SensorStreamingReadyStatusInfo.SENSOR_EVENT_STREAMING_READY_STATUS) {
                    // A sensor's state changes only when its valid flag is set, so an event can
                    // update one sensor and leave the others as they were.
                    if (ssrsInfo.accelReady_valid != 0) {
                        bStartAccelInject = ssrsInfo.acc_injectEnable != 0; // IMPORTANT:
                                                                            // Use
                                                                            // Ouput
                                                                            // from
                                                                            // Engine
                        acc_batchesPerSecond = ssrsInfo.acc_batchesPerSecond;
                        if(bStartAccelInject && acc_batchesPerSecond != 0) {
                            Log.d(TAG, "Start Accel injection with Freq = "
                                    + acc_batchesPerSecond + "Hz");
                            // Example: 25 batches per second gives 40 ms. Only the interval is set
                            // here; the Playback click starts the timer. Resetting the index to 0
                            // makes the next tick search afresh.
                            acc_batchesInterval = 1000 / acc_batchesPerSecond;
                            Log.d(TAG, "acc_batchesInterval= "
                                    + acc_batchesInterval + "Hz");
                            nAccelStartIndex = 0;
                        } else {
                            Log.d(TAG, "Stop Accel injection");
                            // Disabling a sensor, or a rate of 0, cancels its timer right away
                            // while the interval stays unchanged.
                            if (sensorInjectStartTimer_Accel.isActive()) {
                                sensorInjectStartTimer_Accel.cancel();
                            }
                        }
                    }
                    if (ssrsInfo.gyroReady_valid != 0) {
                        bStartGyroInject = ssrsInfo.gyro_injectEnable != 0;
                        gyro_batchesPerSecond = ssrsInfo.gyro_batchesPerSecond;
                        if(bStartGyroInject && gyro_batchesPerSecond != 0) {
                            Log.d(TAG, "Start Gyro injection with Freq = "
                                    + gyro_batchesPerSecond + "Hz");
                            gyro_batchesInterval = 1000 / gyro_batchesPerSecond;
                            Log.d(TAG, "gyro_batchesInterval= "
                                    + gyro_batchesInterval + "Hz");
                            nGyroStartIndex = 0;
                        } else {
                            Log.d(TAG, "Stop Gyro injection");
                            if (sensorInjectStartTimer_Gyro.isActive()) {
                                sensorInjectStartTimer_Gyro.cancel();
                            }
                        }
                    }
                    if (ssrsInfo.uncalMagReady_valid != 0) {
                        bStartMagInject = ssrsInfo.uncalMag_injectEnable != 0;
                        mag_batchesPerSecond = ssrsInfo.uncalMag_batchesPerSecond;
                        if(bStartMagInject && mag_batchesPerSecond != 0) {
                            Log.d(TAG, "Start Mag injection with Freq = "
                                    + mag_batchesPerSecond + "Hz");
                            mag_batchesInterval = 1000 / mag_batchesPerSecond;
                            Log.d(TAG, "mag_batchesInterval= "
                                    + mag_batchesInterval + "Hz");
                            
                            nMagStartIndex = 0;
                        } else {
                            Log.d(TAG, "Stop Mag injection");
                            if (sensorInjectStartTimer_Mag.isActive()) {
                                sensorInjectStartTimer_Mag.cancel();
                            }
                        }
                    }
                    String strTmp = String.format("%b\n%d\n%b\n%d\n%b\n%d",
                            bStartAccelInject,
                            acc_batchesPerSecond,
                            bStartGyroInject,
                            gyro_batchesPerSecond,
                            bStartMagInject,
                            mag_batchesPerSecond);
                    mCurStremReadyStatusTxt.setText(strTmp);
                    // The event's receive system time is mapped like an AP time, and the secondary
                    // progress marks the new start.
                    nSnsPBStartTime = GetCurPlaybackGpsMs(ssrsInfo.nRecvSysTimeMS);
                    SetProgressBar(nSnsPBStartTime, nSnsPBStartTime, true);
                }
            }
        }
    }
    
    /**
     * Binary search over [nStart, size-1]: it returns the first index whose gpsMs is at least
     * gpsMs, the index of an exact match when the search lands on one, or -1 when nStart is past
     * the end or every sample is smaller. Example: gpsMs 10, 20, 30, 40 with target 25 goes mid 1
     * (20 < 25, start 2), mid 2 (30 > 25, end 2), giving 2; target 45 ends at 3 with 40 < 45,
     * giving -1.
     */
    private int FindLowerBound(ArrayList<SensorData> list, int nStart, long gpsMs)
    {
        int nEnd = list.size()-1;
        if(nStart > nEnd)
        {
            return -1;
        }
        
        while(nStart < nEnd) {
            int nMid = (nEnd - nStart)/2 + nStart;
            if(list.get(nMid).gpsMs == gpsMs) {
                return nMid;
            } else if(list.get(nMid).gpsMs > gpsMs)
            {
                nEnd = nMid;
            } else {
                nStart = nMid + 1;
            }
        }
        
        if(list.get(nStart).gpsMs < gpsMs) {
            return -1;
        }
        
        return nStart;
    }
    
    /**
     * Maps AP time to QTimer, then to GPS time. Example: AP 50000 with AP-to-QTimer 2000 gives
     * QTimer 48000; adding GPS-to-QTimer 344600000 gives 344648000. Fake mode then shifts the
     * result back to the file's timeline.
     */
    private long GetCurPlaybackGpsMs(long curAPTime) {
        long curQTimer = curAPTime - nLockedAPToQTimer;
        long curGPSMs = nLockedGpsToQTimer + curQTimer;
        long pbGPSMs = curGPSMs;
        if (bFakeTest) {
            pbGPSMs = curGPSMs - nFakeGpsOffset;
        }
        Log.d(TAG, "GetCurPlaybackGpsMs. " + "curAPTime = " + curAPTime
                + ", curQTimer = " + curQTimer + ", curGPSMs = " + curGPSMs
                + ", pbGPSMs = " + pbGPSMs);
        return pbGPSMs;
    }
    
    /**
     * The bar counts down: progress is the duration minus the time already played. Example: first
     * 1000, last 61000, time 31000 gives 60000 - 30000 = 30000. Times at or outside the first and
     * last sample leave the bar unchanged.
     */
    protected void SetProgressBar(long nProgressGPSMs, long nSecondProgressGPSMs, boolean bChangeSecondary) {
        Log.d(TAG, "SetProgressBar. " + nProgressGPSMs + "/" + nSecondProgressGPSMs);
        if(nProgressGPSMs > nSnsFirstGpsMs && nProgressGPSMs < nSnsLastGpsMs)
        {
            mPbPlayback.setProgress((int) (nSnsPBDuratoin - (nProgressGPSMs - nSnsFirstGpsMs)));
        }
        if(bChangeSecondary && nSecondProgressGPSMs > nSnsFirstGpsMs && nSecondProgressGPSMs < nSnsLastGpsMs)
        {
            mPbPlayback.setSecondaryProgress((int) (nSnsPBDuratoin - (nSecondProgressGPSMs - nSnsFirstGpsMs)));
        }
    }
    
    /**
     * Finds the earliest next-due sample across the sensors still injecting. A sensor counts as
     * finished when it is not injecting or its index is -1 or past its list's end.
     */
    private void UpdateProgressBar_AndAutoStop() {
        long nCurMinGpsMs = nSnsLastGpsMs;
        boolean bAccelEnd = false, bGyroEnd = false, bMagEnd = false;
        if(!bStartAccelInject 
                || nAccelStartIndex < 0 
                || nAccelStartIndex >= accelList.size()) {
            bAccelEnd = true;
        } else if (accelList.get(nAccelStartIndex).gpsMs < nCurMinGpsMs){
            nCurMinGpsMs = accelList.get(nAccelStartIndex).gpsMs;
        }
        
        if(!bStartGyroInject 
                || nGyroStartIndex < 0
                || nGyroStartIndex >= gyroList.size()) {
            bGyroEnd = true;
        } else if (gyroList.get(nGyroStartIndex).gpsMs < nCurMinGpsMs){
            nCurMinGpsMs = gyroList.get(nGyroStartIndex).gpsMs;
        }
        
        
        if(!bStartMagInject
                || nMagStartIndex < 0
                || nMagStartIndex >= magList.size()) {
            bMagEnd = true;
        } else if (magList.get(nMagStartIndex).gpsMs < nCurMinGpsMs){
            nCurMinGpsMs = magList.get(nMagStartIndex).gpsMs;
        }

        // Once all three are finished, the last update is drawn, the session stops and the buttons
        // go back to their idle state.
        if(bAccelEnd && bGyroEnd && bMagEnd) {
            SetProgressBar(nCurMinGpsMs, nSnsPBStartTime, false);
            StopTest();
            calibrateBtn.setEnabled(true);
            playbackBtn.setEnabled(true);
            stopBtn.setEnabled(false);
        }
        else {
            long curTime = SystemClock.elapsedRealtime();
            // Limits progress redraws to one per second of elapsedRealtime while timers fire every
            // few tens of ms.
            if(curTime - nLastUpdateTime > 1000) {
                nLastUpdateTime = curTime;
                SetProgressBar(nCurMinGpsMs, nSnsPBStartTime, false);
            }
        }
    }
    
    /**
     * Inverse of GetCurPlaybackGpsMs's GPS step: undoes the fake shift, then subtracts the locked
     * GPS-to-QTimer offset. Example: 1000 with an offset of 400 gives QTimer 600.
     */
    private long ConvertGPSMsToQTimer(long pbGPSMs) {
        long curGPSMs = pbGPSMs;
        if (bFakeTest) {
            curGPSMs = pbGPSMs + nFakeGpsOffset;
        }
        long curQTimer = curGPSMs - nLockedGpsToQTimer;
        return curQTimer;
    }

    /**
     * Builds the command for the half-open range [nStartIndex, nEndIndex) and writes qTimer and
     * nOffset back into each sample. Example: GPS 1000, 1010, 1020 with offset 400 give QTimers
     * 600, 610, 620, header "Inject,0,600,3", and offsets 0, 10, 20. An empty range returns "".
     */
    private String BuildInjectCommandString(String _TAG,
            int nType,
            ArrayList<SensorData> aSensorData, 
            int nStartIndex, 
            int nEndIndex) {
        String strCmd = "";
        if(nStartIndex >= nEndIndex) {
            Log.d(_TAG, "No command need to send in range [" + nStartIndex
                    + "," + nEndIndex + ")");
            return strCmd;
        }
        for (int i = nStartIndex; i < nEndIndex; i++) {
            // Each qTimer must be set before the header is built, since the header uses the first
            // sample's value and each offset is measured from it.
            aSensorData.get(i).qTimer = ConvertGPSMsToQTimer(aSensorData.get(i).gpsMs);
            // Header: Inject,sensor type,head QTimer,number of samples
            if (i == nStartIndex) {
                strCmd = "Inject," + nType + ","
                        + aSensorData.get(i).qTimer + ","
                        + (nEndIndex - nStartIndex) + "\n";
                Log.d(_TAG, "Build command head = " + strCmd);
            }
            aSensorData.get(i).nOffset = (int)(aSensorData.get(i).qTimer - aSensorData.get(nStartIndex).qTimer);
            strCmd += aSensorData.get(i).toCmdString() + "\n";
        }
        Log.d(_TAG, "Build command range [" + nStartIndex
                + "," + nEndIndex + "). Command string length = " + strCmd.length());
        
        return strCmd;
    }
    
    /**
     * Sends [nStartIndex, nEndIndex) in chunks of at most 50. Example: 120 samples go as [0,50),
     * [50,100), [100,120); exactly 100 go as [0,50), [50,100). A failed chunk is only logged and
     * is not resent.
     */
    private void StartInjectSensorData(String _TAG, 
            int nType,
            ArrayList<SensorData> aSensorData,
            int nStartIndex, 
            int nEndIndex) {
        // Send in chunks of at most 50 samples
        while(nEndIndex - nStartIndex > 50) {
            String strCmd = BuildInjectCommandString(_TAG, nType, aSensorData, nStartIndex, nStartIndex+50);
            nStartIndex += 50;
            try {
                locConnectionLocAPI2.injectSensorData(strCmd);
            } catch (Exception e) {
                Log.e(_TAG,"locConnection.injectSensorData() failed with: " + e.toString());
            }
        }
         
        String strCmd = BuildInjectCommandString(_TAG, nType, aSensorData, nStartIndex, nEndIndex);
        // An empty final command, from an empty range, is not sent.
        if(strCmd.length() > 0) {
            try {
                locConnectionLocAPI2.injectSensorData(strCmd);
            } catch (Exception e) {
                Log.e(_TAG,"locConnection.injectSensorData() failed with: " + e.toString());
            }
        }
    }
    
    /**
     * Starts all three timers at fixed rates of 1, 2 and 5 batches per second (1000, 500 and 200
     * ms) without engine events, and does nothing until calibration has locked.
     */
    void fakeStart() {
        if(!bCalibrated) return;
        bStartAccelInject = true;
        acc_batchesPerSecond = 1;
        if(bStartAccelInject && acc_batchesPerSecond != 0) {
            acc_batchesInterval = 1000 / acc_batchesPerSecond;
            sensorInjectStartTimer_Accel.startRepeat(acc_batchesInterval, false);
        }

        bStartGyroInject = true;
        gyro_batchesPerSecond = 2;
        if(bStartGyroInject && gyro_batchesPerSecond != 0) {
            gyro_batchesInterval = 1000 / gyro_batchesPerSecond;
            sensorInjectStartTimer_Gyro.startRepeat(gyro_batchesInterval, false);
        }

        bStartMagInject = true;
        mag_batchesPerSecond = 5;
        if(bStartMagInject && mag_batchesPerSecond != 0) {
            mag_batchesInterval = 1000 / mag_batchesPerSecond;
            sensorInjectStartTimer_Mag.startRepeat(mag_batchesInterval, false);
        }
    }

    /**
     * Each tick maps adjusted now to playback GPS time and injects the samples in the window of
     * one interval ending there. Example: inject latency 100, target 300 and now 50000 give AP
     * 49800, so playback lags by the target minus the inject latency.
     */
    @Override
    public void onTimerEvent(Timer timer) {
        long curAPTime = SystemClock.elapsedRealtime();
        long adjustedAPTime = nInjectLatency + curAPTime - nUserInputTargetLatency;
        long pbGPSMs = GetCurPlaybackGpsMs(adjustedAPTime);

        if(timer.getName() == "sensorInjectStartTimer_Accel") {
            String _TAG = "onTimerEvent: sensorInjectStartTimer_Accel";
            // Window is [pbGPSMs - interval, pbGPSMs). When the index is 0, a search finds where
            // the window starts; if no sample is that late, the index becomes -1 and the timer
            // stops, which later counts as finished.
            long pbGPSStart = pbGPSMs - acc_batchesInterval;
            Log.d(_TAG, "Playback GPSMs [" + pbGPSStart + "," + pbGPSMs + ")");
            if(nAccelStartIndex == 0) {
                nAccelStartIndex = FindLowerBound(accelList, 0, pbGPSStart);
                if(nAccelStartIndex < 0) {
                    Log.d(_TAG, "Not able to find accel data > " + pbGPSStart);
                    sensorInjectStartTimer_Accel.cancel();
                    return;
                }
            }
            
            // No sample at or past the window end means the rest of the list is due, so it is sent
            // in full and the timer is cancelled.
            int nAccelEndIndex = FindLowerBound(accelList, nAccelStartIndex, pbGPSMs);
            if(nAccelEndIndex < 0) {
                Log.d(_TAG, "Not able to find accel data > " + pbGPSMs + ". Send all rest");
                nAccelEndIndex = accelList.size();
                sensorInjectStartTimer_Accel.cancel();
            } 
            
            Log.d(_TAG, "Inject Accel index range: [" + nAccelStartIndex + "," + nAccelEndIndex + ")");
            if(nAccelEndIndex > nAccelStartIndex) {
                StartInjectSensorData(_TAG, 0, accelList, nAccelStartIndex, nAccelEndIndex);
            }
            // The next tick starts where this one stopped, so no sample is sent twice.
            nAccelStartIndex = nAccelEndIndex;
        } else if (timer.getName() == "sensorInjectStartTimer_Gyro") {
            String _TAG = "onTimerEvent: sensorInjectStartTimer_Gyro";
            long pbGPSStart = pbGPSMs - gyro_batchesInterval;
            Log.d(_TAG, "Playback GPSMs [" + pbGPSStart + "," + pbGPSMs + ")");
            if(nGyroStartIndex == 0) {
                nGyroStartIndex = FindLowerBound(gyroList, 0, pbGPSStart);
                if(nGyroStartIndex < 0) {
                    Log.d(_TAG, "Not able to find gyro data > " + pbGPSStart);
                    sensorInjectStartTimer_Gyro.cancel();
                    return;
                }
            }
            
            int nGyroEndIndex = FindLowerBound(gyroList, nGyroStartIndex, pbGPSMs);
            if(nGyroEndIndex < 0) {
                Log.d(_TAG, "Not able to find gyro data > " + pbGPSMs + ". Send all rest");
                nGyroEndIndex = gyroList.size();
                sensorInjectStartTimer_Gyro.cancel();
            } 
            
            Log.d(_TAG, "Inject Gyro index range: [" + nGyroStartIndex + "," + nGyroEndIndex + ")");
            if(nGyroEndIndex > nGyroStartIndex) {
                StartInjectSensorData(_TAG, 1, gyroList, nGyroStartIndex, nGyroEndIndex);
            }
            nGyroStartIndex = nGyroEndIndex;
        } else if (timer.getName() == "sensorInjectStartTimer_Mag") {
            String _TAG = "onTimerEvent: sensorInjectStartTimer_Mag";
            long pbGPSStart = pbGPSMs - mag_batchesInterval;
            Log.d(_TAG, "Playback GPSMs [" + pbGPSStart + "," + pbGPSMs + ")");
            if(nMagStartIndex == 0) {
                nMagStartIndex = FindLowerBound(magList, 0, pbGPSStart);
                if(nMagStartIndex < 0) {
                    Log.d(_TAG, "Not able to find mag data > " + pbGPSStart);
                    sensorInjectStartTimer_Mag.cancel();
                    return;
                }
            }
            
            int nMagEndIndex = FindLowerBound(magList, nMagStartIndex, pbGPSMs);
            if(nMagEndIndex < 0) {
                Log.d(_TAG, "Not able to find mag data > " + pbGPSMs + ". Send all rest");
                nMagEndIndex = magList.size();
                sensorInjectStartTimer_Mag.cancel();
            } 
            
            Log.d(_TAG, "Inject mag index range: [" + nMagStartIndex + "," + nMagEndIndex + ")");
            if(nMagEndIndex > nMagStartIndex) {
                StartInjectSensorData(_TAG, 4, magList, nMagStartIndex, nMagEndIndex);
            }
            nMagStartIndex = nMagEndIndex;
        }
        
        // Runs after a branch completes; the early returns above skip it for that tick.
        UpdateProgressBar_AndAutoStop();
    }

    /**
     * With no deviceLogMgr no session has been started, so Back leaves directly; otherwise a
     * dialog asks first, and Yes finishes the activity, whose onDestroy stops any running test.
     */
    @Override
    public void onBackPressed() {
        if (deviceLogMgr == null) {
            super.onBackPressed();
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Quit SensorPlayback Tool");
        alertDialog.setMessage("Are you sure you want to quit SensorPlayback Tool?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }
}
