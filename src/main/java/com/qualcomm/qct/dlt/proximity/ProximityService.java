package com.qualcomm.qct.dlt.proximity;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.utils.timer.Timer;
import com.qualcomm.qct.dlt.utils.timer.TimerEventHandler;
import com.qualcomm.qti.utils.Utility;

import java.io.File;

/**
 * Started service that, after boot or on a proximity intent from the iZat SDK, waits on a 5 s
 * timer and then starts ProximityMgr from the timer callback.
 */
public class ProximityService extends Service implements TimerEventHandler  {

    private static final String TAG = ProximityService.class.getSimpleName();

    protected Timer timer; // timed loop to start proximity mgr and sdk from boot complete
    // proximityAlertsFile - temp storage for proximity alert filename (only used from boot complete)
    protected String proximityAlertsFile = null;
    // retryCount - number of times we have unsuccessfully tried to read the proximity alerts file
    //       (only used from boot complete)
    // if not successful after max retries, then give up and log an error
    protected int retryCount = 0; // for retries if proximity text file is not immediately accessible
    // set with bCallFromIZatSDKIntent is true to indicate start proximity mgr and iZat SDK
    //   from IzatSDK_PROXIMITY_INTENT (from iZat SDK Proximity Mgr)
    protected boolean bCallFromIZatSDKIntent = false;
    protected Intent izatSDKIntent;

    // singleton pattern
    protected static ProximityService instance = null;
    /**
     * Returns null until the service has been constructed, and afterwards the most recently
     * constructed instance.
     */
    public static ProximityService getInstance() { return instance; }
    public ProximityService() {
        instance = this;
    }

    @Override
    public void onCreate() {
    }

    /**
     * A null intent, as after a sticky restart, takes the boot path, so it needs a valid
     * auto-start alerts file name.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Determine which intent we have:
        //   create local: bCallFromIZatSDKIntent based upon intent received
        //   for boot, complete enable to allow accessing proximity alerts file

        if (intent != null && intent.getIntExtra("IzatSDK_Proximity_Intent", 0) == 1) {
            bCallFromIZatSDKIntent = true;
            Log.d(TAG, "Start ProximityService from IzatSDK_Proximity_Intent. bCallFromIZatSDKIntent = " + bCallFromIZatSDKIntent);
            Location location = (Location)intent.getParcelableExtra("transition-location");
            int transistionType = intent.getIntExtra("transition-event", 0);
            String contextData = intent.getStringExtra("context-data");
            // Only the location, event type and context data are copied into a fresh intent. Other
            // extras of the incoming intent are not passed on.
            izatSDKIntent = new Intent();
            izatSDKIntent.putExtra("transition-location", location);
            izatSDKIntent.putExtra("transition-event", transistionType);
            izatSDKIntent.putExtra("context-data", contextData);
        } else {
            // BOOT_COMPLETE intent
            Log.d(TAG, "Start ProximityService from BOOT_COMPLTE");
            bCallFromIZatSDKIntent = false;
        }

        //noinspection ResourceType
        if ((flags & Service.START_FLAG_RETRY) != 0) {
            // Re-starting the Service in response to a start command with a non-null intent.
            // Allow the service to restart, but catch this so we won't start the timer.
            Log.w(TAG, "ProximityService.onStartCommand called with START_FLAG_RETRY set. Flag:" + flags);
        } else {
            // When START_FLAG_RETRY is set, initiate() is skipped, so no new Timer is created or
            // started on a redelivered start.
            this.initiate();
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return(Service.START_STICKY);
    }

    /**
     * Binding is not supported; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each call creates a new Timer. On the boot path it returns before initAPIs() and before
     * starting the timer when the file name is null or shorter than 3 characters.
     */
    protected void initiate() {

        Log.i(TAG, "ProximityService.initiate() called");
        timer = new Timer(ProximityService.class.getSimpleName() + "Timer", this);
        if( !bCallFromIZatSDKIntent ) {
            // get the auto-start proximity alerts file name as previously fetched by DLTApplication
            proximityAlertsFile = DLTApplication.getInstance().getAppConfigParams().getAutoStartProximityAlertsFile();
            if (proximityAlertsFile == null || proximityAlertsFile.length() < 3) {
                // Proximity input file invalid - don't start timer
                Log.i(TAG, "ProximityService.initiate() invalid proximity alerts file name,'" + proximityAlertsFile + "' aborting service");
                return;
            }
        }
        // A failure in initAPIs() is logged and the timer is not started.
        try {
            DLTApplication.getInstance().initAPIs();
        } catch (Exception e){
            Log.e(TAG, "Exception caught from initAPIs()", e);
            return;
        }

        Log.i(TAG, "ProximityService.initiate() timer started");
        timer.start(5000); // 5 sec.
    }

    @Override
    public void onTimerEvent(Timer timer) {

        Log.i(TAG, "ProximityService.onTimerEvent() called" + ". bCallFromIZatSDKIntent = " + bCallFromIZatSDKIntent);

        // retryCount is pre-incremented, so the timer restarts for counts 1 to 5. With the first
        // check at 5 s, the file is checked at 5, 10, ... 30 s, six times in all, before giving
        // up.
        if( !bCallFromIZatSDKIntent ) {
            // start from BOOT_COMPLETE intent
            // check if proximity alerts file is accessable and then ...
            if( isProximityAlertsFileAccessable() ) {
                Log.i(TAG, "ProximityMgr.startProximityMgrOnReboot( getApplicationContext() )");
                // The static context is assigned on both paths before the manager is started.
                Utility.ApplicationContext = getApplicationContext();
                ProximityMgr.startProximityMgrOnReboot(getApplicationContext());

            } else if (++retryCount < 6) { // retry 5 times, at 5 sec. intervals
                timer.start(5000); // restart timer in case file is available in 5 sec.
            } else {
                // File still not accessible after all retries - give up
                Log.e(TAG, "ProximityService timeout trying to access proximity alerts file: " + proximityAlertsFile);
            }
        } else {
            Log.i(TAG, "ProximityMgr.startProximityMgrOnIZatSDKIntent( getApplicationContext() )");
            Utility.ApplicationContext = getApplicationContext();
            ProximityMgr.startProximityMgrOnIZatSDKIntent(getApplicationContext(), izatSDKIntent);
        }
    }

    /**
     * Only existence is checked, not read permission. proximityAlertsFile is non-null here because
     * initiate() returns early on null in the boot path.
     */
    protected boolean isProximityAlertsFileAccessable() {

        Log.i(TAG, "ProximityService.isProximityAlertsFileAccessable():" + proximityAlertsFile);
        File file = new File(proximityAlertsFile);
        return(file.exists());
    }


}
