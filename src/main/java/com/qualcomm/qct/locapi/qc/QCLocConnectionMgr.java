package com.qualcomm.qct.locapi.qc;

import android.util.Log;

import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;

/**
 * Backend for the native LocAPI. Each construction loads the JNI library and calls locInitialize
 * before any connection can be made.
 */
public class QCLocConnectionMgr extends LocConnectionMgr
{
    private static final String TAG = QCLocConnectionMgr.class.getSimpleName();

    /**
     * Default constructor, initializes the location api
     */
    public QCLocConnectionMgr ()
        throws Exception
    {
        super("QC Location API");

        //try to load the native dynamic library
        try {
            // This must run before locInitialize, because that call and every native method of
            // QCLocConnection resolve against this library.
            System.loadLibrary("locjnibridge");
        }
        catch (Error e)
        {
            String errStr = "locjnibridge.so could not be loaded with error: " + e.toString();
            Log.e(TAG, errStr);
            throw new Exception(errStr);
        }

        //initialize location api
        int errorCode = QCLocConnection.locInitialize();
        // A nonzero code leaves the native API unusable, so the manager is not constructed.
        if (errorCode != 0) {
            throw new Exception("QCLocManager() initialization of LocAPI failed");
        }
    }

    /**
     * Terminates the manager
     */
    @Override
    public void terminate ()
    {
        super.terminate();
    }

    /**
     * Creates a new connection and registers it for tracking
     *
     * @return newly created LocConnection instance
     */
    @Override
    public LocConnection getNewConnection () throws Exception
    {
        QCLocConnection locQCConnection;

        //create connection
        locQCConnection = new QCLocConnection();

        //set manager
        locQCConnection.setLocConnectionMgr(this);

        //register
        connections.add(locQCConnection);

        return locQCConnection;
    }
}
