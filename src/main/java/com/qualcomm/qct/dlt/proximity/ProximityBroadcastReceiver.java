/*
 * Handles three broadcast actions, compared as exact strings. A proximity event is passed to
 * ProximityMgr. A boot-completed broadcast may start ProximityService, depending on a config flag.
 * The SDK proximity action copies its location, transition and context-data extras into an intent
 * that starts ProximityService, but only when no service instance exists. The integer extra given
 * to the service is 0 on the boot path and 1 on the SDK-event path. Any other action falls through
 * all branches and is ignored.
 */
package com.qualcomm.qct.dlt.proximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.qualcomm.qct.dlt.AppConfigParams;
import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qmapbridge.MapBridgeMapActivity;

public class ProximityBroadcastReceiver extends BroadcastReceiver {
    /**
     * Matched against incoming actions in the third branch of onReceive.
     */
    public static final String IZATSDK_PROXIMITY_INTENT_ACTION = "com.qualcomm.qct.dlt.proximity.action.IZATSDK_PROXIMITY_EVENT";

    private static final String TAG = ProximityBroadcastReceiver.class.getSimpleName();
    /**
     * Created on the first getInstance call. The null check and the creation are not synchronized.
     */
    protected static ProximityBroadcastReceiver instance = null;

    static ProximityBroadcastReceiver getInstance() {
        if (instance == null) {
            instance = new ProximityBroadcastReceiver();
        }

        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetched before the action is checked, although only the proximity-event branch uses it.
        // In that branch a null manager is logged and the event is dropped.
        ProximityMgr proximityMgr = ProximityMgr.getInstance();

        if (intent.getAction().compareTo("com.qualcomm.qct.dlt.proximity.action.PROXIMITY_EVENT") == 0) {
            if (proximityMgr == null) {
                Log.e(TAG, "Failed to retrieve instance of ProximityMgr");
                return;
            }

            proximityMgr.onHandleProximityAlert(intent);
        } else if (intent.getAction().compareTo(Intent.ACTION_BOOT_COMPLETED) == 0) {
            Log.i(TAG, "ProximityBroadcastReceiver got ACTION_BOOT_COMPLETED");
            // Boot handling runs only when MapBridgeMapActivity.isDump() returns false; otherwise
            // the broadcast is only logged.
            if (!MapBridgeMapActivity.isDump()) {
                AppConfigParams appConfigParams = DLTApplication.getInstance().getAppConfigParams();
                if (appConfigParams.isAutoStartProximityAertsOnBoot()) {
                    Log.i(TAG, "ProximityBroadcatReceiver starting ProximityService");
                    Intent startProximityServiceIntent = new Intent(context, ProximityService.class);
                    // 0 marks a start from boot. The SDK-event path below passes 1 together with
                    // the event details.
                    startProximityServiceIntent.putExtra("IzatSDK_Proximity_Intent", 0);
                    context.startService(startProximityServiceIntent);
                } else {
                    Log.i(TAG, "ProximityBroadcatReceiver auto start of proxmity alerts is disabled");
                }
            } else {
                Log.i(TAG,
                        "ProximityBroadcastReceiver No action in Platform build");
            }
        } else if (intent.getAction().compareTo(IZATSDK_PROXIMITY_INTENT_ACTION) == 0) {
            Log.i(TAG, "ProximityBroadcastReceiver got IZATSDK_PROXIMITY_INTENT_ACTION");
            // Missing extras fall back to defaults: null for the location and name, 0 for the
            // transition. These values are forwarded unchanged.
            Location location = intent.getParcelableExtra("transition-location");
            int transition = intent.getIntExtra("transition-event", 0);
            String strName = intent.getStringExtra("context-data");
            Log.i(TAG, "transition-location: " + location);
            Log.i(TAG, "transition-event: " + transition);
            Log.i(TAG, "context-data: " + strName);
            // The event's extras reach the service only when it is being started here. If
            // ProximityService.getInstance() is non-null, the event is logged and not forwarded.
            if (ProximityService.getInstance() == null) {
                Log.i(TAG, "ProximityBroadcatReceiver starting ProximityService");
                Intent startProximityServiceIntent = new Intent(context, ProximityService.class);

                startProximityServiceIntent.putExtra("IzatSDK_Proximity_Intent", 1);
                startProximityServiceIntent.putExtra("transition-location", location);
                startProximityServiceIntent.putExtra("transition-event", transition);
                startProximityServiceIntent.putExtra("context-data", strName);
                context.startService(startProximityServiceIntent);
            } else {
                Log.i(TAG, "ProximityService already started");
            }
        }
    }
}
