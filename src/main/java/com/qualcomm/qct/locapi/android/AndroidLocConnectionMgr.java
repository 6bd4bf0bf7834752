package com.qualcomm.qct.locapi.android;

import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;

/**
 * Manager for the Android Location API backend. Each call to getNewConnection hands out a new
 * connection that is not yet connected.
 */
public class AndroidLocConnectionMgr extends LocConnectionMgr
{
    private static final String TAG = "LocAndroidManager";

    /**
     * Default constructor
     */
    public AndroidLocConnectionMgr ()
    {
        super("Android Location API");
    }

    /**
     * Creates a new connection and registers it for tracking
     *
     * @return newly created LocConnection instance
     */
    @Override
    public LocConnection getNewConnection () throws Exception
    {
        // There is no limit: every call adds another entry to connections.
        AndroidLocConnection locAndroidConnection;

        //create connection
        locAndroidConnection = new AndroidLocConnection();

        //set manager
        locAndroidConnection.setLocConnectionMgr(this);

        //register
        connections.add(locAndroidConnection);

        return locAndroidConnection;
    }
}
