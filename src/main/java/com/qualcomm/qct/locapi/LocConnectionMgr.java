package com.qualcomm.qct.locapi;

import android.content.Context;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Provides abstraction for obtaining LocAPI derived objects
 */
public abstract class LocConnectionMgr {
    static final String TAG = "LocConnectionMgr";
    
    /**
     * getLocConnectionMgr finds managers by their exact registered name, so lookups must use the
     * same string.
     */
    public static final String ANDROID_LOC_API = "Android Location API";
    public static final String QC_LOC_API = "QC Location API";
    public static final String QC_LOC_API_2 = "QC Location API 2";
    public static final String IZAT_LOC_API = "IZAT SDK";
    public final static String GPLS_LOC_API = "GPL Location Service";

    /**
     * List of established connections.  This is used to ensure connections are closed
     * down properly.
     */
    protected HashSet<LocConnection> connections = new HashSet<LocConnection>();

    /**
     * Name of the interface provided by this Manager.
     */
    protected String name;

    /**
     * Returns the name of the LocConnection interface implemented by this manager.
     */
    public String getName() {
    	return name;
    }
    
    /**
     * Creates a manager with the given name.
     */
    protected LocConnectionMgr(String name) {
        this.name = name;
    }
   
    /**
     * Obtain an instance of a connection to a location service.
     */
    public abstract LocConnection getNewConnection() throws Exception;
    
    /**
     * Terminates all registered managers and clears the registry.
     */
    public static void terminateAllConnectionMgrs() {
        Collection<LocConnectionMgr> connectionMgrs = LocConnectionMgr.managerMap.values();
        for (LocConnectionMgr connectionMgr : connectionMgrs)
            connectionMgr.terminate();
        // values() is a view of managerMap, so clearing it empties the registry itself. Each
        // manager's connection set is left as it was.
        connectionMgrs.clear();
    }
    
    /**
     * Terminates all connections.
     */
    public void terminate() {
        // Every connection is disconnected but stays in the set. A failure is logged and the loop
        // goes on to the next connection.
        for (LocConnection locConnection : this.connections)
            try {
                locConnection.disconnect();
            } catch (Exception ex) {
                Log.e(TAG, "LocConnectionMgr.terminate() failed to close connectioin with: " + ex.toString());
            }
    }
    
    public void releaseConnection(LocConnection locConnection) throws Exception {
        if (!this.connections.contains(locConnection)) {
            String errMsg = "LocConnectionMgr.releaseConnection() failed because locConnection is not owned by this manager"; 
            Log.e(TAG, errMsg);
            throw new Exception(errMsg);
        }
        // The connection is removed before disconnect, so if disconnect throws it is already
        // released, and a retry fails the ownership check.
        this.connections.remove(locConnection);
        locConnection.disconnect();
    }

    /**
     * Shared by the whole process; null until setContext is called.
     */
    protected static Context context;

    public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		LocConnectionMgr.context = context;
	}

	/**
	 * There is one registry per process, keyed by each manager's getName().
	 */
	protected static HashMap<String, LocConnectionMgr> managerMap =
        new HashMap<String, LocConnectionMgr>();
	
	public static LocConnectionMgr getLocConnectionMgr(String locationProvider) {
	    return managerMap.get(locationProvider);
	}

	/**
	 * Names must be unique. Registering under a name already in use throws and leaves the earlier
	 * manager in place.
	 */
	public static void registerLocConnectionMgr(LocConnectionMgr locationManager) throws Exception {
        LocConnectionMgr test  = managerMap.get(locationManager.getName());
		if (test != null)
			throw new Exception("Failed to register location manager since one with this name already exists: '" +
				locationManager.getName() + "'");
		managerMap.put(locationManager.getName(), locationManager);
	}
}
