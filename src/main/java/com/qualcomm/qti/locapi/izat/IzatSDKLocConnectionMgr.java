/*
 * Supplies IzatSDK connections to the LocConnectionMgr base and refuses construction when
 * IzatSDKLocConnection reports the SDK as invalid. getNewConnection hands out at most one
 * connection and returns that same one on later calls.
 */
package com.qualcomm.qti.locapi.izat;

import android.util.Log;

import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;

public class IzatSDKLocConnectionMgr extends LocConnectionMgr {

    private static final String TAG = "LocIzatManager";

    public IzatSDKLocConnectionMgr() throws Exception {
        super("IZAT SDK");
        try {
            boolean result = IzatSDKLocConnection.IsIzatSDKValid();
            if (result == false)
                throw new Exception("IzatSDKLocConnectionMgr() IzatSDK not valid.");
        } catch(Exception e) {
            // The invalid-SDK exception thrown just above is caught here too, so its message ends
            // up nested inside this one.
            throw new Exception("IzatSDKLocConnectionMgr() IzatSDK not valid: " + e.toString());
        }
    }

    @Override
    public LocConnection getNewConnection() throws Exception {
        if (connections.iterator().hasNext()) {
             /* just allow one connect to control the IzatSDK */
            Log.d(TAG, "getNewConnection return the existing IzatSDK connect");
            return connections.iterator().next();
        }
        Log.d(TAG, "getNewConnection create IzatSDK connection");
        IzatSDKLocConnection locIzatConnection = new IzatSDKLocConnection();
        // The manager is attached before the connection is stored and returned.
        locIzatConnection.setLocConnectionMgr(this);
        connections.add(locIzatConnection);
        return locIzatConnection;
    }
}
