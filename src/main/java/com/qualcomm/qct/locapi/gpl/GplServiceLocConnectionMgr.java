/*
 * Hands out connections to the GPL Location Service while keeping a single shared one. If the
 * inherited connections collection already holds an entry, that first entry is returned. Otherwise
 * a new GplServiceLocConnection is created, linked back to this manager and stored, so later calls
 * return it.
 */
package com.qualcomm.qct.locapi.gpl;

import android.util.Log;

import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;

public class GplServiceLocConnectionMgr extends LocConnectionMgr
{
    private static final String TAG = "LocGplManager";

    /**
     * Default constructor
     */
    public GplServiceLocConnectionMgr ()
    {
        super("GPL Location Service");
    }

    /**
     * Repeated calls return the same object, so callers share one connection and its state.
     */
    @Override
    public LocConnection getNewConnection () throws Exception
    {
        // Only allows one Connection.
        if (connections.iterator().hasNext()) {
            Log.d(TAG, "getNewConnection return the existing GPL service connect");
            return (LocConnection) connections.iterator().next();
        }
        Log.d(TAG, "getNewConnection create GPL service connection");
        GplServiceLocConnection locGplConnection;

        //create connection
        locGplConnection = new GplServiceLocConnection();

        //set manager
        locGplConnection.setLocConnectionMgr(this);

        //register
        connections.add(locGplConnection);

        return locGplConnection;
    }
}
