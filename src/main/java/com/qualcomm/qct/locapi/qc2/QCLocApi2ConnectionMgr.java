package com.qualcomm.qct.locapi.qc2;

import android.util.Log;

import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;

/**
 * Connection manager backed by the loc2jnibridge native library. Construction throws if the
 * library fails to load or if LocAPI initialization returns nonzero.
 */
public class QCLocApi2ConnectionMgr extends LocConnectionMgr
{
	private static final String TAG = QCLocApi2ConnectionMgr.class.getSimpleName();

	public QCLocApi2ConnectionMgr()
	throws Exception
	{
		super("QC Location API 2");	// call base class constructor
		
		// load the loc2jnibridge native library
		try
		{
			// A load failure arrives as an Error and is rethrown as a checked Exception, so
			// callers handle a single exception type.
			System.loadLibrary("loc2jnibridge");
		}
		catch (Error e)
		{
			String errMsg = "loc2jnibridge.so could not be loaded with error: " + e.toString();
			Log.e(TAG, errMsg);
			throw new Exception(errMsg);
		}
		// initialize the Location API 2 library
		int rc = QCLocApi2Connection.locInitialize();
		// Any nonzero return code counts as failure, and no manager is constructed.
		if (rc != 0)
		{
			throw new Exception("QCLocManager() initialization of LocAPI failed");
		}
		
	}
	
	@Override
	public void terminate()
	{
		Log.d(TAG, "Terminate");
		super.terminate();		// call base class terminate()
	}
	
	
	@Override
	public void releaseConnection(LocConnection locConnection)
	throws Exception
	{
		Log.d(TAG, "releaseConnection");
		// Only connections held in this manager's list may be released. Any other connection
		// causes a throw and is not disconnected.
		if (this.connections.contains(locConnection))
		{
			// The connection is removed before disconnect, so it leaves the list even if
			// disconnect throws.
			this.connections.remove(locConnection);		// remove the connection from the list of connections because it is being deleted
			locConnection.disconnect();		// disconnect the connection
		}
		else
		{
			String errMsg = "LocConnectionMgr.releaseConnection() failed because locConnection is not owned by this manager";
			Log.e(TAG, errMsg);
			throw new Exception(errMsg);
		}
	}
	/* 
	 * Returns an existing LocConnection in the list of connections if it's available.
	 * Otherwise, returns a new QCLocApi2Connection object.
	 */
	@Override
	public LocConnection getNewConnection()
	throws Exception
	{

		QCLocApi2Connection locQCConnection = null;

		// The first existing connection is handed out again, and a new one is created only when
		// the list is empty. Every caller therefore shares one connection, and releasing it
		// removes it for all of them.
		if (this.connections.iterator().hasNext()) {
			Log.d(TAG,"getNewConnection return the existing LocAPI2 connect");
			return (LocConnection) this.connections.iterator().next();
		}
		else{
			Log.d(TAG,"getNewConnection create new LocAPI2 connect");
			locQCConnection = new QCLocApi2Connection();
			// The new connection is linked to this manager before it is listed, so it can later be
			// released here.
			locQCConnection.setLocConnectionMgr(this);
			this.connections.add(locQCConnection);
			
		}

		return locQCConnection;
	}
	
}
