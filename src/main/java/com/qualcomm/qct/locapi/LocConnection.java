package com.qualcomm.qct.locapi;

import android.content.Intent;

import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.dlt.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Provides abstraction of an Android Location API and adapters to one or more underlying implementations.
 */
public abstract class LocConnection {

    /**
     * Manager that owns this connection.
     */
    protected LocConnectionMgr locConnectionMgr;


    /**
     * Null until setLocConnectionMgr is called; no other code in this class assigns the field.
     */
    public LocConnectionMgr getLocConnectionMgr() {
        return locConnectionMgr;
    }


    public void setLocConnectionMgr(LocConnectionMgr locConnectionMgr) {
        this.locConnectionMgr = locConnectionMgr;
    }

    /**
     * List of all registered listeners for LocEvents.
     */
    protected HashSet<LocConnectionListener> listeners = new HashSet<LocConnectionListener>();

    /**
     * Logger for LocAPI related data/interface.
     */
    protected Logger locAPILogger = null;

    /**
     * Defines possible error codes
     */
    public static final int LOC_API_SUCCESS               = 0;
    /**
     * The codes are not contiguous: 3 has no constant, and convertErrorCode turns it, like any
     * other unlisted code, into "unknown".
     */
    public static final int LOC_API_GENERAL_FAILURE       = 1;
    public static final int LOC_API_UNSUPPORTED           = 2;
    public static final int LOC_API_INVALID_HANDLE        = 4;
    public static final int LOC_API_INVALID_PARAMETER     = 5;
    public static final int LOC_API_ENGINE_BUSY           = 6;
    public static final int LOC_API_PHONE_OFFLINE         = 7;
    public static final int LOC_API_TIMEOUT               = 8;

   /**
    * Value of assistance data, include assistance data type above.
    */
    public static final int LOC_ASSIST_DATA_EPH                                 = 0x00000001;
    /**
     * Each assistance flag is a single bit, so flags combine with | and are tested with &; for
     * example, LOC_ASSIST_DATA_EPH | LOC_ASSIST_DATA_TIME is 0x00000009.
     */
    public static final int LOC_ASSIST_DATA_ALM                                 = 0x00000002;
    public static final int LOC_ASSIST_DATA_POS                                 = 0x00000004;
    public static final int LOC_ASSIST_DATA_TIME                                = 0x00000008;
    public static final int LOC_ASSIST_DATA_IONO                                = 0x00000010;
    public static final int LOC_ASSIST_DATA_UTC                                 = 0x00000020;
    public static final int LOC_ASSIST_DATA_HEALTH                              = 0x00000040;
    public static final int LOC_ASSIST_DATA_SVDIR                               = 0x00000080;
    public static final int LOC_ASSIST_DATA_SVSTEER                             = 0x00000100;
    public static final int LOC_ASSIST_DATA_SADATA                              = 0x00000200;
    public static final int LOC_ASSIST_DATA_RTI                                 = 0x00000400;
    public static final int LOC_ASSIST_DATA_CELLDB_INFO                         = 0x00000800;
    public static final int LOC_ASSIST_DATA_ALM_CORR                            = 0x00001000;
    public static final int LOC_ASSIST_DATA_FREQ_BIAS_EST                       = 0x00002000;
    public static final int LOC_ASSIST_DATA_SV_NO_EXIST                         = 0x00004000;
    public static final int LOC_ASSIST_DATA_GLO_SVDIR                           = 0x00008000;
    public static final int LOC_ASSIST_DATA_GLO_SVSTEER                         = 0x00010000;
    public static final int LOC_ASSIST_DATA_GLO_TIME                            = 0x00020000;
    public static final int LOC_ASSIST_DATA_GLO_ALM_CORR                        = 0x00040000;
    public static final int LOC_ASSIST_DATA_SBAS_SVDIR                          = 0x00080000;
    public static final int LOC_ASSIST_DATA_SBAS_SVSTEER                        = 0x00100000;

    /* Time assistance */
    public static final int LOC_ASSIST_DATA_TIME_EST                            = 0x00200000;
    public static final int LOC_ASSIST_DATA_CLOCK_INFO                          = 0x00400000;

    /* BDS info */
    public static final int LOC_ASSIST_DATA_BDS_SVDIR                           = 0x00800000;
    public static final int LOC_ASSIST_DATA_BDS_SVSTEER                         = 0x01000000;
    public static final int LOC_ASSIST_DATA_BDS_TIME                            = 0x02000000;
    public static final int LOC_ASSIST_DATA_BDS_ALM_CORR                        = 0x04000000;

    /* GAL info */
    public static final int LOC_ASSIST_DATA_GAL_SVDIR                           = 0x08000000;
    public static final int LOC_ASSIST_DATA_GAL_SVSTEER                         = 0x10000000;
    public static final int LOC_ASSIST_DATA_GAL_TIME                            = 0x20000000;
    public static final int LOC_ASSIST_DATA_GAL_ALM_CORR                        = 0x40000000;

    /*GNSS SV blacklist*/
    public static final int LOC_ASSIST_DATA_GNSS_SV_BLACKLIST_ALL               = 0x80000000;

    /**
     * As an int, 0xFFFFFFFF is -1: every bit is set, which covers all 32 flags above, including
     * the sign-bit flag LOC_ASSIST_DATA_GNSS_SV_BLACKLIST_ALL.
     */
    public static final int LOC_ASSIST_DATA_TYPE_ALL = 0xFFFFFFFF;
    /**
     * This is a plain decimal literal, not built from the flags above, so it does not follow a
     * change to any flag's value.
     */
    public static final int LOC_ASSIST_DATA_TYPE_ALL_BUT_XTRA = -1717983339;
    /**
     * Derived value: 0xFFFFFFFF & ~0x00000002 = 0xFFFFFFFD, which is -3 as an int; every flag is
     * set except LOC_ASSIST_DATA_ALM.
     */
    public static final int LOC_ASSIST_DATA_TYPE_ALL_BUT_ALM = LOC_ASSIST_DATA_TYPE_ALL & ~(LOC_ASSIST_DATA_ALM);

    /**
     * Starts the connection to the location service.
     */
    public abstract void connect(long eventList) throws Exception;

    /**
     * Stops the connection to the location service.
     */
    public abstract void disconnect() throws Exception;

    /**
     * Add a listener for LocEvents.
     */
    public synchronized void addLocConnectionListener(LocConnectionListener listener) throws Exception {
        // A second registration of the same listener throws instead of being ignored. Equality is
        // HashSet's equals/hashCode, which for a Handler means identity unless a subclass
        // overrides it.
        if (listeners.contains(listener))
            throw new Exception(
                "LocConnection.addLocConnectionListener() failed because interface has  already been registered");
        listeners.add(listener);
    }

    /**
     * Remove a listener for LocEvents.
     */
    public synchronized void removeLocConnectionListener(LocConnectionListener listener) throws Exception {
        // Removing a listener that is not registered also throws, so each remove must match an
        // earlier successful add.
        if (!listeners.contains(listener))
            throw new Exception("LocConnection.removeLocConntionListener() failed to find interface in list of registered interfaces");
        listeners.remove(listener);
    }

    /**
     * Send an event to all registered listeners.  This method is intended for implementation 
     * classes derived from LocConnection.
     */
    protected synchronized void fireLocEvent(LocEvent locEvent) {
        // This runs under the connection's lock, and HashSet order is unspecified. A listener
        // built without a Looper runs onLocEvent on this thread inside the loop. Adding or
        // removing listeners from there changes the set mid-iteration, and the iterator throws
        // ConcurrentModificationException. An exception from one listener skips the listeners
        // after it.
        for (LocConnectionListener listener : listeners)
            listener.fireLocEvent(locEvent);
    }

    /*===========================================================================
     * Functions to interact with underlying Location Provider Services
     *===========================================================================*/

    /**
     * Starts GPS positioning.
     */
    public abstract void startFix() throws Exception;

    /**
     * Stops GPS positioning.
     */
    public abstract void stopFix() throws Exception;

    /**
     * Sets the desired criteria of the fix to be reported by startFix
     */
    public abstract void setFixCriteria(FixCriteria fixCriteria) throws Exception;

    /**
     * Gets the current fix criteria.
     */
    public abstract FixCriteria getFixCriteria() throws Exception;

    public abstract void deleteAsstanceData(int flags) throws Exception;
    
    /**
     * Injects current position to the GPS module.
     */
    public abstract void injectCoarsePositionInfo(CoarsePositionInfo cpi) throws Exception;

    /**
     * Tells the underlying GPS layer which NMEA sentences to generate.
     */
    public abstract void setNMEAConfig(NMEAConfig nmeaConfig) throws Exception;

    /**
     * Returns which NMEA sentences the underlying GPS layer generates.
     */
    public abstract NMEAConfig getNMEAConfig() throws Exception;

    /**
     * Injects a filename to use as a SUPL certificate.
     */
    public abstract void injectSUPLCertificateFile(String certificateFile) throws Exception;
    
    /**
     * Injects a filename to use as an XTRA file.
     */
    public abstract void injectXTRAFile(String xtraFile) throws Exception;

    /**
     * Returns the version of the LocAPIInterface provided by this connection.
     */
    public abstract LocAPIVersion getLocAPIVersion() throws Exception;

    public abstract void setPEConfigParams(PEConfigParams oPEConfigParams) throws Exception;

    public abstract void setLPPConfigParams(LPPConfigParams oLPPConfigParams) throws Exception;
    
    /**
     * Adds a proximity alert to LocService.
     */
    public abstract void addProximityAlert(ProximityAlert proximityAlert) throws Exception;
    
    /**
     * Removes a previously added ProximityAlert from LocService.
     */
    public abstract void removeProximityAlert(ProximityAlert proximityAlert) throws Exception;
    
    /**
     * Sets the UTC Time information.
     */
    public abstract void setUTCTime(UTCTime utcTime) throws Exception;

    /**
     * Gets the ZPP information.
     */
    public abstract ZPPInfo getZppInfo() throws Exception;

    /**
     * Read batched data by a count number.
     */
    public void readLocFromBatch(int reportReadCount, boolean filtered) throws Exception {
    }
    /**
     * Read OTB accumulated distance.
     */
    public String readOTBAccumDistance() throws Exception { return null; }

    /**
     * Register LocClient event.
     *
     * @param registerEvents  LOC_REG_EVENTS_*
     */
    public void setRegEvent(long registerEvents) throws Exception { }

    /**
     * Inject sensor data.
     * @param buf sensor data
     */
    public void injectSensorData(String buf) throws Exception {}

    /**
    * Inject TimeSync data.
    * @param timeRef Reference count of the time synchronization message
    * @param timeRecvQtimer Time when message was received
    */
    public void InjectTimeSyncData(long timeRef, long timeRecvQtimer) throws Exception {}

    /**
     * Recovers GPS proximity/geofence zones.
     * @param zones Zones to be recovered.
     * @param tag Intent passed along with the recovery request.
     */
    public abstract void recoverGeofencesWithOneReport(ArrayList<ProximityAlert> zones, Intent tag) throws Exception;

    /**
     * Query predicted orbits data source.
     */
    public abstract PredictedOrbitsDataSource getPredictedOrbitsDataSource() throws Exception; // assistance data source

    /**
     * Query predicted orbits data validity.
     */
    public abstract PredictedOrbitsDataValidity getPredictedOrbitsDataValidity() throws Exception;

    /**
     * Connection to which calls may be forwarded; may be null.
     */
    protected LocConnection forwardingConnection;
    /**
     * Null until set; this class only stores the connection and never calls through it.
     */
    public LocConnection getForwardingConnection() {
        return forwardingConnection;
    }
    public void setForwardingConnection(LocConnection forwardingConnection) {
        this.forwardingConnection = forwardingConnection;
    }
    
    /** 
     * Set application ID parameters.
     */
    public abstract void setAppIdParams(ApplicationIdConfigParams appParams) throws Exception;
    
    /**
     * Sets the Logger object to use for recording LocAPI related message sent to and received from this instance
     * of LocConnection.
     */
    public void setLocAPILogger(Logger logger) {
        // Null is accepted here, and the field starts as null, so code that uses locAPILogger has
        // to check for null first.
        this.locAPILogger = logger;
    }
    
    /**
     * Maps LOC_API_* codes to text for log messages. Any code not listed, such as 3 or a negative
     * value, yields "unknown" instead of throwing.
     */
    protected String convertErrorCode(int errorCode) {
        String msg = "unknown";
        
        switch (errorCode) {
            case LOC_API_SUCCESS:
                msg = "Success";
                break;
            case LOC_API_GENERAL_FAILURE:
                msg = "General Failure";
                break;
            case LOC_API_UNSUPPORTED:
                msg = "API Unsupported";
                break;
            case LOC_API_INVALID_HANDLE:
                msg = "Invalid Handle";
                break;
            case LOC_API_INVALID_PARAMETER:
                msg = "Invalid Parameter";
                break;
            case LOC_API_ENGINE_BUSY:
                msg = "Engine Busy";
                break;
            case LOC_API_PHONE_OFFLINE:
                msg = "Phone Offline";
                break;
            case LOC_API_TIMEOUT:
                msg = "Timeout";
                break;
        }   
        
        return msg;
    }
}
