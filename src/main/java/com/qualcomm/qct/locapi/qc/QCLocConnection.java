/*
 * Bridges the LocConnection contract to a native location library through JNI methods, keyed by a
 * per-connection handle. connect opens a native registration and records the handle in a static
 * map, and disconnect closes it and removes the entry. Each configuration, query and injection
 * call wraps its data in a LocIOControl request and passes it to locIOControl with the handle.
 * These calls, along with startFix and stopFix, throw with the converted error code when the
 * native result is not LOC_API_SUCCESS, so connect must succeed first. Native events enter through
 * the static onNativeLocEventHandler, which finds the owning connection by handle, optionally
 * logs, and forwards the event with fireLocEvent.
 */
package com.qualcomm.qct.locapi.qc;

import android.content.Intent;
import android.util.Log;

import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.locapi.ApplicationIdConfigParams;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LPPConfigParams;
import com.qualcomm.qct.locapi.LocAPIVersion;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.LocIOControl;
import com.qualcomm.qct.locapi.NMEAConfig;
import com.qualcomm.qct.locapi.PEConfigParams;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.PredictedOrbitsDataSource;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.StatusLocEvent;
import com.qualcomm.qct.locapi.UTCTime;
import com.qualcomm.qct.locapi.ZPPInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class QCLocConnection extends LocConnection
{
    /**
     * Log tag used only by the static event callback when a handle has no registered connection.
     */
    private static final String TAG = "QCLocConnection";

    /**
     * Sentinel meaning no native registration is open; every operation compares handle against it
     * before touching native code.
     */
    protected static final long INVALID_HANDLE = -1;

    //stores handle to object connection mapping, maps are not thread-safe
    static final HashMap<Long, QCLocConnection> handleToConnectionMap = new HashMap<Long, QCLocConnection>();

    /**
     * Creates a QCLocConnection
     */
    public QCLocConnection() throws Exception
    {
    }

    /**
     * Native registration handle for this instance, set by connect and reset only by a successful
     * disconnect; it is also this instance's key in handleToConnectionMap.
     */
    protected long handle = INVALID_HANDLE;

    /**
     * Registers a QCLocConnection with location service
     *
     * @param eventMask
     *            event mask identifies which location event notifications will
     *            be received
     *
     * @see LocConnection.connect
     */
    @Override
    public synchronized void connect(long eventMask) throws Exception
    {
        // Refuses a second open so the current handle, which is also the map key, is not
        // overwritten and lost.
        if (handle != INVALID_HANDLE) {
            throw new Exception("QCLocConnection.connect() failed since it is already open - handle: " + handle);
        }

        //try to register, return handle
        handle = locOpen(eventMask);
        // After a failed open the field already holds INVALID_HANDLE again, so the object stays
        // unconnected and connect may be retried.
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.connect() failed");
        }

        //store handle-object mapping
        synchronized (handleToConnectionMap) {
            // The map has its own lock because the static callback reads it without holding this
            // instance's monitor. An event that arrives between locOpen and this put finds no
            // entry and is dropped with an error log.
            handleToConnectionMap.put(handle, this);
        }
    }

    /**
     * Unregisters a QCLocConnection with location service
     *
     * @see LocConnection.disconnect
     */
    @Override
    public synchronized void disconnect() throws Exception
    {
        //call close
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.disconnect() failed with invalid handle");
        }
        // The close result is only checked after the map entry is removed, so event routing stops
        // even when the native close fails.
        int errorCode = locClose(handle);

        synchronized (handleToConnectionMap) {
            // Done regardless of the close result, so a failed close leaves handle set but
            // unmapped. Events for it are then dropped, connect still refuses, and a later
            // disconnect retries locClose with the same handle.
            handleToConnectionMap.remove(handle);
        }

        // Throwing here skips the reset below, so the instance still reports itself as connected
        // after a failed close.
        if (errorCode != LOC_API_SUCCESS) {
            throw new Exception("QCLocConnection.disconnect() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }
        // Reached only on success, which lets connect be called again on this object.
        handle = INVALID_HANDLE;
    }

    /**
     * Gets the LocAPI version from the service
     *
     * @see LocConnection.getLocAPIVersion
     */
    @Override
    public synchronized LocAPIVersion getLocAPIVersion() throws Exception
    {
        //allocate
        LocAPIVersion locAPIVersion = new LocAPIVersion();
        // The version object is allocated before this check, so an unconnected call simply
        // discards it.
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.getLocAPIVersion() failed with invalid handle");
        }

        // The logger is optional; a null logger skips all trace output, and the native call and
        // error handling are unchanged.
        if(locAPILogger != null)
        {
            locAPILogger.writeTS(" getLocAPIVersion()");
        }

        // The freshly allocated object is both the request and the container for the result, and
        // it is returned unchanged apart from what the native call writes into it.
        int errorCode = locIOControl(handle, locAPIVersion);
        if (errorCode != LOC_API_SUCCESS)
        {
            if(locAPILogger != null)
            {
                locAPILogger.writeTS("getLocAPIVersion() failed with " + errorCode );
            }

            // convertErrorCode turns the numeric code into readable text, so the message carries
            // both, for example "failed with error code '<n>' <text>".
            throw new Exception("QCLocConnection.getLocAPIVersion() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }

        return locAPIVersion;
    }

    @Override
    public synchronized void setAppIdParams(ApplicationIdConfigParams appIdParams) {
        // Not supported
    }

    /**
     * Gets current NMEA config in effect from PE
     *
     * @throws Exception
     *
     * @see LocConnection.getNMEAConfig
     */
    @Override
    public NMEAConfig getNMEAConfig() throws Exception {
        // Not supported
        return null;
    }

    @Override
    public void setNMEAConfig(NMEAConfig nmeaConfig) throws Exception {
        // Not supported
    }

    /**
     * Sets the position fix criteria
     *
     * @param fixCriteria
     *            the criteria to be applied for the fix
     *
     * @see LocConnection.setFixCriteria
     */
    @Override
    public synchronized void setFixCriteria(FixCriteria fixCriteria) throws Exception
    {
        //set the type
        fixCriteria.setType(LocIOControl.SET_FIX_CRITERIA);

        //check the handle
        if (handle == INVALID_HANDLE) {
            // By the time this throws, the caller's fixCriteria has already been retagged with
            // SET_FIX_CRITERIA; a null argument fails earlier with a NullPointerException at
            // setType.
            throw new Exception("QCLocConnection.setFixCriteria() failed with invalid handle");
        }

        if(locAPILogger != null)
        {
            locAPILogger.writeTS("setFixCriteria()");
        }

        //call locIOControl()
        int errorCode = locIOControl(handle, fixCriteria);
        // On failure the native side may have read the request, but nothing here undoes any
        // partial effect.
        if (errorCode != LOC_API_SUCCESS) {

             if(locAPILogger != null)
             {
                 locAPILogger.writeTS(" setFixCriteria() failed with " + errorCode );
             }

             throw new Exception("QCLocConnection.setFixCriteria() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }
    }

    /**
     * Gets the position fix criteria
     *
     * @return the fix criteria
     *
     * @see LocConnection.getFixCriteria
     */
    @Override
    public synchronized FixCriteria getFixCriteria() throws Exception
    {
        // The same FixCriteria class serves for both directions; here it is tagged
        // GET_FIX_CRITERIA so the native call treats it as a result container to fill.
        FixCriteria fixCriteria = new FixCriteria();

        //set the type
        fixCriteria.setType(LocIOControl.GET_FIX_CRITERIA);

        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.getFixCriteria() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("getFixCriteria()");
        }

        //call locIOControl()
        int errorCode = locIOControl(handle, fixCriteria);
        if (errorCode != LOC_API_SUCCESS) {

            if(locAPILogger != null)
            {
                locAPILogger.writeTS("getFixCriteria() failed with " + errorCode );
            }

            throw new Exception("QCLocConnection.getFixCriteria() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }

        return fixCriteria;
    }

    /**
     * Empty body with no handle check, so this call succeeds silently even on an unconnected
     * instance.
     */
    @Override
    public synchronized void setPEConfigParams(PEConfigParams peConfig) throws Exception
    {
    }

    /**
     * Same as setPEConfigParams: accepted and ignored without any handle check.
     */
    @Override
    public synchronized void setLPPConfigParams(LPPConfigParams lppConfig) throws Exception
    {
    }

    /**
     * Accepted and ignored; no exception even when unconnected.
     */
    @Override
    public synchronized void setUTCTime(UTCTime utcTime) throws Exception
    {

    }

    @Override
    public synchronized PredictedOrbitsDataSource getPredictedOrbitsDataSource() throws Exception
    {
        // Passed to locIOControl without a setType call, unlike the fix criteria objects, and
        // returned as the native side left it.
        PredictedOrbitsDataSource predictedOrbitsDataSource = new PredictedOrbitsDataSource();

        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.getPredictedOrbitsDataSource() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("getPredictedOrbitsDataSource()");
        }

        //call locIOControl()
        int errorCode = locIOControl(handle, predictedOrbitsDataSource);
        if (errorCode != LOC_API_SUCCESS)
        {

            if(locAPILogger != null)
            {
                locAPILogger.writeTS("getPredictedOrbitsDataSource() failed with " + errorCode );
            }

            throw new Exception("QCLocConnection.getPredictedOrbitsDataSource() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }

        return predictedOrbitsDataSource;
    }

    @Override
    public synchronized PredictedOrbitsDataValidity getPredictedOrbitsDataValidity() throws Exception
    {
        // Used as a result container in the same pattern as getPredictedOrbitsDataSource.
        PredictedOrbitsDataValidity predictedOrbitsDataValidity = new PredictedOrbitsDataValidity();

        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.getPredictedOrbitsDataValidity() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("getPredictedOrbitsDataValidity()");
        }

        //call locIOControl()
        int errorCode = locIOControl(handle, predictedOrbitsDataValidity);
        if (errorCode != LOC_API_SUCCESS)
        {

            if(locAPILogger != null)
            {
                locAPILogger.writeTS("getPredictedOrbitsDataValidity() failed with " + errorCode );
            }

            throw new Exception("QCLocConnection.getPredictedOrbitsDataValidity() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }

        return predictedOrbitsDataValidity;
    }

    @Override
    public synchronized ZPPInfo getZppInfo() throws Exception
    {
        // Returns null whether or not the connection is open, so callers must handle a null
        // result.
        return null;
    }

    @Override
    public synchronized void deleteAsstanceData(int assistDataType) throws Exception
    {
        // The type value is forwarded unchecked; any range rules are left to the native side.
        AssistDataDelete assitDataDelete = new AssistDataDelete(assistDataType);

        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.deleteAsstanceData() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("deleteAsstanceData()");
        }

        //call locIOControl()
        int errorCode = locIOControl(handle, assitDataDelete);
        if (errorCode != LOC_API_SUCCESS) {

            if(locAPILogger != null)
            {
                locAPILogger.writeTS("deleteAsstanceData() failed with " + errorCode );
            }

             throw new Exception("QCLocConnection.deleteAsstanceData() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }
    }

    @Override
    public synchronized void injectXTRAFile(String xtraFileName) throws Exception {
        // Wraps the file name in a request tagged INJECT_PREDICTED_ORBITS_DATA; the name is not
        // checked for existence or null here.
        XTRAFile xtraFile = new XTRAFile(xtraFileName);

        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.injectXTRAFile() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("injectXTRAFile()");
        }

        //call locIOControl()
        int errorCode = locIOControl(handle, xtraFile);
        if (errorCode != LOC_API_SUCCESS) {

            if(locAPILogger!=null)
            {
                locAPILogger.writeTS("injectXTRAFile() failed with " + errorCode );
            }

            throw new Exception("QCLocConnection.injectXTRAFile() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }
    }

    @Override
    public synchronized void injectSUPLCertificateFile(String suplCertificateFileName) throws Exception {
        // Wraps the certificate file name in a request tagged ACCESS_EFS_DATA; the name is passed
        // through without validation.
        SUPLCeritifcateFile suplCerFile = new SUPLCeritifcateFile(suplCertificateFileName);

        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.injectSUPLCertificateFile() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("injectSUPLCertificateFile()");
        }

        //call locIOControl()
        int errorCode = locIOControl(handle, suplCerFile);
        if (errorCode != LOC_API_SUCCESS) {

            if(locAPILogger!=null)
            {
                locAPILogger.writeTS("injectSUPLCertificateFile() failed with " + errorCode );
            }

            throw new Exception("QCLocConnection.injectSUPLCertificateFile() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }
    }

    /**
     * The caller's object is passed straight through without a setType call, so its own operation
     * type decides how the native side treats it.
     */
    @Override
    public synchronized void injectCoarsePositionInfo(CoarsePositionInfo coarsePositionInfo) throws Exception
    {
        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.injectCoarsePositionInfo() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("injectCoarsePositionInfo()");
        }

        //call locIOControl()
        int errorCode = locIOControl(handle, coarsePositionInfo);
        if (errorCode != LOC_API_SUCCESS) {

            if(locAPILogger!=null)
            {
                locAPILogger.writeTS("injectCoarsePositionInfo() failed with " + errorCode );
            }

            throw new Exception("QCLocConnection.injectCoarsePositionInfo() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }
    }

    /**
     * Starts the device positioning session
     *
     * @throws Exception
     */
    @Override
    public synchronized void startFix() throws Exception
    {
        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.startFix() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("startFix()");
        }

        //call locStartFix()
        int errorCode = locStartFix(handle);
        // Starting and stopping use their own native entry points rather than locIOControl, but
        // keep the same error and logging pattern.
        if (errorCode != LOC_API_SUCCESS) {

            if(locAPILogger!=null)
            {
                locAPILogger.writeTS("startFix() failed with " + errorCode );
            }

            throw new Exception("QCLocConnection.startFix() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }
    }

    /**
     * Sends device positioning session end
     *
     * @throws Exception
     */
    @Override
    public synchronized void stopFix() throws Exception
    {
        //check the handle
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.stopFix() failed with invalid handle");
        }

        if(locAPILogger!=null)
        {
            locAPILogger.writeTS("stopFix()");
        }

        //call locStopFix()
        int errorCode = locStopFix(handle);
        // A stop on a connected instance still goes to native code even if no session was started;
        // any resulting error code is thrown like the rest.
        if (errorCode != LOC_API_SUCCESS) {

            if(locAPILogger!=null)
            {
                locAPILogger.writeTS("stopFix() failed with " + errorCode );
            }

            throw new Exception("QCLocConnection.stopFix() failed with error code '"
                                + errorCode + "' " + convertErrorCode(errorCode));
        }
    }

    /**
     * Empty body: proximity alerts are accepted and ignored, with no handle check.
     */
    @Override
    public synchronized void addProximityAlert(ProximityAlert proxAlert) throws Exception {

    }

    /**
     * Empty body: removal is ignored as well, so it pairs with the no-op add.
     */
    @Override
    public synchronized void removeProximityAlert(ProximityAlert proxAlert) throws Exception {
    }

    //callback
    protected static void onNativeLocEventHandler(long handle, LocEvent locEvent)
    {
        //get associated QCLocConnection
        QCLocConnection connection;
        // The static callback may run on a native thread without this instance's lock. The map
        // lock is held only for the lookup and released before logging and dispatch, so listener
        // code never runs while other connections' connect or disconnect wait on the map.
        synchronized (handleToConnectionMap) {
            connection = handleToConnectionMap.get(handle);
        }
        // A handle with no entry, because it was never connected, is already disconnected, or its
        // event arrived before registration, is logged and dropped.
        if (connection == null) {
            Log.e(TAG,
                    "onNativeLocEventHandler() failed to find QCLocConnection associated with handle "
                            + handle);
            return;
        }

        // need to log this event?
        if (connection.locAPILogger != null) {
            // Logging only names the event kind; other LocEvent subclasses are forwarded without a
            // log line.
            if (locEvent instanceof ParsedPositionLocEvent) {
                connection.locAPILogger.writeTS("received ParsedPositionLocEvent()");
            } else if (locEvent instanceof SatelliteReportEvent) {
                connection.locAPILogger.writeTS("received SatelliteReportEvent()");
            } else if (locEvent instanceof StatusLocEvent) {
                StatusLocEvent statusLocEvent = (StatusLocEvent) locEvent;

                // A status event that is neither an engine nor a session event is forwarded
                // without logging.
                if (statusLocEvent.isEngineStateEvent()) {
                    // Any engine state other than ENGINE_STATE_ON is logged as "off".
                    String engineStateString = (statusLocEvent.getEngineState() == StatusLocEvent.ENGINE_STATE_ON) ? "on"
                            : "off";
                    connection.locAPILogger.writeTS("received StatusLocEvent() engine state is "
                            + engineStateString);
                } else if (statusLocEvent.isSessionStateEvent()) {
                    // Any session state other than SESSION_STATE_BEGIN is logged as "end".
                    String sessionString = (statusLocEvent.getSessionState() == StatusLocEvent.SESSION_STATE_BEGIN) ? "begin"
                            : "end";
                    connection.locAPILogger.writeTS("received StatusLocEvent() session state is "
                            + sessionString);
                }
            }
        }

        // Dispatch happens outside both the map lock and the connection's monitor, so listeners
        // may run concurrently with this connection's synchronized methods.
        connection.fireLocEvent(locEvent);

        return;
    }

    // //////// native methods
    //initializes the location api, called before any other methods
    protected static native int locInitialize();

    //register with location api, returns a handle, INVALID_HANDLE if failed
    protected native long locOpen(long eventMask);

    //unregister with location api
    protected native int locClose(long handle);

    //set a configuration value
    protected native int locIOControl(long handle, LocIOControl locIOControl);

    //start GPS location fixes
    protected native int locStartFix(long handle);

    //stop GPS location fixes
    protected native int locStopFix(long handle);

    /**
     * Private request type; its only state is the file name handed to locIOControl together with
     * the operation tag.
     */
    private static class XTRAFile extends LocIOControl
    {
        protected String fileName;

        protected XTRAFile(String fileName)
        {
            super(INJECT_PREDICTED_ORBITS_DATA);
            this.fileName = fileName;
        }
    }

    /**
     * Private request type pairing the certificate file name with the ACCESS_EFS_DATA operation
     * tag.
     */
    private static class SUPLCeritifcateFile extends LocIOControl
    {
        protected String fileName;

        protected SUPLCeritifcateFile(String fileName)
        {
            super(ACCESS_EFS_DATA);
            this.fileName = fileName;
        }
    }

    /**
     * Returns immediately and ignores both the alerts list and the intent.
     */
    @Override
    public void recoverGeofencesWithOneReport(ArrayList<ProximityAlert> alerts, Intent inject)
            throws Exception {
        return;

    }
}
