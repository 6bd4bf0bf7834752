/*
 * Connects the Java session layer to a native location engine through a long handle returned by
 * locOpen. connect opens the handle and registers this object in a static map. Most request
 * methods then check the handle, tag or build a LocIOControl request and pass it to locIOControl.
 * They turn any result other than LOC_API_SUCCESS into an Exception carrying the decoded error
 * text. Events travel the other way: native code calls onNativeLocEventHandler with a handle,
 * which finds the connection in the map, logs the event and passes it to fireLocEvent. connect
 * must come before the request methods, which otherwise throw, and a successful disconnect resets
 * the handle so connect can run again.
 */
package com.qualcomm.qct.locapi.qc2;

import android.content.Intent;
import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.locapi.ApplicationIdConfigParams;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.GeofenceBreachEvent;
import com.qualcomm.qct.locapi.GeofenceGenAlertEvent;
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
import com.qualcomm.qct.locapi.qc.AssistDataDelete;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;
import com.qualcomm.qti.locapi.AccumDisRead;
import com.qualcomm.qti.locapi.BandMeasurementMetricsInfo;
import com.qualcomm.qti.locapi.BatchFullInd;
import com.qualcomm.qti.locapi.BatchRead;
import com.qualcomm.qti.locapi.BatchStatusInd;
import com.qualcomm.qti.locapi.GnssStatisticsReport;
import com.qualcomm.qti.locapi.InjectSensorDataReq;
import com.qualcomm.qti.locapi.InjectTimeSyncDataReq;
import com.qualcomm.qti.locapi.RegEventReq;
import com.qualcomm.qti.locapi.SensorStreamingReadyStatusInfo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class QCLocApi2Connection extends LocConnection {
	/**
	 * Native session handle; INVALID_HANDLE (-1) means no open connection, and the request methods
	 * test for it before reaching native code.
	 */
	protected long handle = INVALID_HANDLE;
	protected static final long INVALID_HANDLE = -1;
    /**
     * Keeps the reference returned by the application at construction; startFix, setPDRMode and
     * stopFix read the PDR, statistics, robust-location and notification options through it.
     */
    private final SessionConfigParams sessionConfigParams;
	// Maps a connection handle to a QCLocConnection object
	static final HashMap<Long, QCLocApi2Connection> handleToConnectionMap = new HashMap<Long, QCLocApi2Connection>();
	private static final String TAG = "QCLocConnection";
    /**
     * Static, so one value is shared by all connections; each startFix overwrites it from the
     * session config.
     */
    public  static boolean enableposnotification = false;
    /**
     * Starts at 2, becomes the requested mode after a setPDRMode whose native call did not yield
     * -1, and becomes -1 after one that did.
     */
    public static int isPDREnabled = 2;

	public QCLocApi2Connection() throws Exception
	{
		sessionConfigParams = DLTApplication.getInstance().getSessionConfigParams();
	}

	// Connect to the Location API
	@Override
	public synchronized void connect(long eventMask) throws Exception
	{
		long eventTypes;
		if(handle != INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.connect() failed since it is already open - handle: " + handle);
		}
		// always include the position event bit
		eventTypes = 1L | eventMask;
		Log.d(TAG, "Event mask is " + eventTypes);
		DLTApplication.getInstance().SetCurrentLocEvent(eventTypes);
		// A second connect on an open connection was rejected above, so locOpen never replaces a
		// live handle; a return of -1 leaves handle at INVALID_HANDLE and nothing is added to the
		// map.
		handle = locOpen(eventTypes);
		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.connect() failed");
		}

		//add the QCLocConnection to the hashtable
		synchronized (handleToConnectionMap) {
			// This entry lets the static onNativeLocEventHandler route events for the handle to
			// this instance; an event arriving between locOpen and this put finds no entry and is
			// dropped there.
			handleToConnectionMap.put(handle, this);
		}
	}

	// Disconnect from the Location API
	@Override
	public synchronized void disconnect() throws Exception
	{
		int result;

		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.disconnect() failed with invalid handle");
		}

		// The map entry is removed whatever locClose returns, so after a failed close the method
		// throws, handle keeps its value, and events for it are no longer delivered.
		result = locClose(handle);
                // remove QCLocConnection from the hash table
        synchronized (handleToConnectionMap) {
            handleToConnectionMap.remove(Long.valueOf(handle));
        }

		if(result != LOC_API_SUCCESS)
		{
			throw new Exception("QCLocConnection.disconnect() failed with error code '" + result + "' " + convertErrorCode(result));
		}

		// Reset only on success; afterwards the request methods throw and connect may be called
		// again.
		handle = INVALID_HANDLE;

	}

	// get the connection LocAPI and LocNative Version
    @Override
	public synchronized LocAPIVersion getLocAPIVersion() throws Exception
	{
		int result;
		LocAPIVersion locAPIVer = new LocAPIVersion();

		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.getLocAPIVersion() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS(" getLocAPIVersion()");

		// The object handed to locIOControl is the one returned, so whatever it holds after the
		// call is the result; no setType is applied to it here.
		result = locIOControl(handle, locAPIVer);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("getLocAPIVersion() failed with " + result);
			throw new Exception("QCLocConnection.getLocAPIVersion() failed with error code '" + result + "' " + convertErrorCode(result));
		}
		return locAPIVer;
	}

	// Set the Application Parameters
    @Override
	public synchronized void setAppIdParams(ApplicationIdConfigParams ipParams) throws Exception
	{
		int result;

		// The request type is stamped onto the caller's object before the handle check, so the
		// object is changed even when the method then throws.
		ipParams.setType(LocIOControl.LOC_API_2_SET_APP_ID_CONFIG_PARAMS);

		if(handle == INVALID_HANDLE)
		{
			throw new Exception("setAppIdParams() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("setAppIdParams()");

		result = locIOControl(handle,ipParams);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS(" setAppIdParams() failed with " + result);
			throw new Exception("QCLocConnection.setAppIdParams() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}
	//Set the fix criteria
    @Override
	public synchronized void setFixCriteria(FixCriteria fixCriteria) throws Exception
	{
		int result;
		// Same stamp-then-send order as setAppIdParams; the caller's FixCriteria keeps the
		// SET_FIX_CRITERIA tag after the call.
		fixCriteria.setType(LocIOControl.SET_FIX_CRITERIA);



		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.setFixCriteria() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("setFixCriteria()");

		result = locIOControl(handle,fixCriteria);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS(" setFixCriteria() failed with " + result);
			throw new Exception("QCLocConnection.setFixCriteria() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}
	//Get the fix criteria
    @Override
	public synchronized FixCriteria getFixCriteria() throws Exception
	{
		int result;
		FixCriteria fixCriteria = new FixCriteria();
		// A fresh FixCriteria tagged GET_FIX_CRITERIA acts as both request and reply; its contents
		// after locIOControl are what the caller receives.
		fixCriteria.setType(LocIOControl.GET_FIX_CRITERIA);


		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.getFixCriteria() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("getFixCriteria()");

		result = locIOControl(handle,fixCriteria);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("getFixCriteria() failed with " + result);
			throw new Exception("QCLocConnection.getFixCriteria() failed with error code '" + result + "' " + convertErrorCode(result));
		}
		return fixCriteria;
	}
	//Set the PE Configuration parameters
    @Override
	public synchronized void setPEConfigParams(PEConfigParams peConfig) throws Exception
	{
		int result;
		// The caller's object is retagged before validation, so a failed call still leaves it
		// tagged for this request.
		peConfig.setType(LocIOControl.LOC_API_2_SET_PE_CONFIG_PARAMS);


		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.setPEConfigParams() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("setPEConfigParams()");

		result = locIOControl(handle,peConfig);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("setPEConfigParams() failed with " + result);
			throw new Exception("QCLocConnection.setPEConfigParams() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}
	//Set the LPP configration parameters
    @Override
	public synchronized void setLPPConfigParams(LPPConfigParams lppConfig) throws Exception
	{
		int result;
		// Same pattern as setPEConfigParams, with the LPP request type.
		lppConfig.setType(LocIOControl.LOC_API_2_SET_LPP_CONFIG_PARAMS);


		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.setLPPConfigParams() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("setLPPConfigParams()");

		result = locIOControl(handle,lppConfig);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("setLPPConfigParams() failed with " + result);
			throw new Exception("QCLocConnection.setLPPConfigParams() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}
	//Set UTC universal time
    @Override
	public synchronized void setUTCTime(UTCTime utcTime) throws Exception
	{
		int result;
		// The caller's UTCTime is tagged and sent as is; no range check on the time happens in
		// Java.
		utcTime.setType(LocIOControl.LOC_API_2_SET_UTC_TIME);


		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.setUTCTime() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("setUTCTime()");

		result = locIOControl(handle,utcTime);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("setUTCTime() failed with " + result);
			throw new Exception("QCLocConnection.setUTCTime() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}
	//Get the predicted orbits data source
    @Override
	public synchronized PredictedOrbitsDataSource getPredictedOrbitsDataSource() throws Exception
	{
		int result;
		// Like getLocAPIVersion, a fresh object with no setType call is both sent and returned.
		PredictedOrbitsDataSource predictedOrbitsDataSource = new PredictedOrbitsDataSource();

		if(handle == INVALID_HANDLE){
			throw new Exception("QCLocConnection.getPredictedOrbitsDataSource() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("getPredictedOrbitsDataSource()");

		result = locIOControl(handle,predictedOrbitsDataSource);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("getPredictedOrbitsDataSource() failed with " + result);
			throw new Exception("QCLocConnection.getPredictedOrbitsDataSource() failed with error code '" + result + "' " + convertErrorCode(result));
		}
		return predictedOrbitsDataSource;
	}
	//Get the predicted orbits data validity
    @Override
	public synchronized PredictedOrbitsDataValidity getPredictedOrbitsDataValidity() throws Exception
	{
		int result;
		PredictedOrbitsDataValidity predictedOrbitsDataValidity = new PredictedOrbitsDataValidity();


		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.getPredictedOrbitsDataValidity() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("getPredictedOrbitsDataValidity()");

		result = locIOControl(handle,predictedOrbitsDataValidity);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("getPredictedOrbitsDataValidity() failed with " + result);
			throw new Exception("QCLocConnection.getPredictedOrbitsDataValidity() failed with error code '" + result + "' " + convertErrorCode(result));
		}
		return predictedOrbitsDataValidity;
	}
	//Get the ZPP info
    @Override
	public synchronized ZPPInfo getZppInfo() throws Exception {
		int result;
		// Per the log lines below, 0 is the GNSS value and 1 the WWAN value; 0 stays unless the
		// config file sets otherwise.
		int ZppType = 0; // default 0: indicate GPS
		/*
		 * Reading config file for ZppInfoType, and update the type if it's set.
		 */
        FileReader fr;
        BufferedReader br = null;
        try {
            // Only the first line starting with USE_ZPP_FIX_WITH_GPS_CONTENT counts; reading stops
            // there, and a file without such a line keeps type 0.
            fr = new FileReader("/vendor/etc/xtwifi.conf");
            br = new BufferedReader(fr);
            String currentLine;
            while ((currentLine = br.readLine()) != null) {
                if (currentLine.startsWith("USE_ZPP_FIX_WITH_GPS_CONTENT")) {
                    Log.d(TAG, currentLine);
                    // Takes the text after the first '=' and trims it, so
                    // "USE_ZPP_FIX_WITH_GPS_CONTENT = 0" gives type 1 while "= 1" or "= 5" gives
                    // type 0; a line with nothing after '=' or a non-number throws and is caught
                    // below as type 0.
                    String tmp = currentLine.split("=")[1];
                    tmp = tmp.trim();
                    int value = Integer.parseInt(tmp);
                    if (value == 0) {
                        ZppType = 1; // WWAN
                        Log.d(TAG, "set ZppInfo Type = WWAN");
                    } else {
                        ZppType = 0; //indicate GPS
                        Log.d(TAG, "set ZppInfo Type = GNSS");
                    }

                    break;
                }

            }
        } catch (FileNotFoundException ex) {
            Log.d(TAG, "Can't find /vendor/etc/xtwifi.conf. set ZppInfo Type = GNSS");
            ZppType = 0;
        } catch (IOException e) {
            ZppType = 0;
        } catch (Exception ex) {
            ZppType = 0;
        } finally {
            // br is still null when the FileReader constructor threw, so close is skipped; a
            // failing close is ignored because the type is already decided.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
            }
        }
		ZPPInfo zppInfo = new ZPPInfo();
		zppInfo.setZppInfoType(ZppType);

		// The config file is read before this check, so a call without a connection still opens
		// the file before throwing.
		if (handle == INVALID_HANDLE) {
			throw new Exception("getZppInfo() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("getZppInfo");

		result = locIOControl(handle, zppInfo);
		if (result != LOC_API_SUCCESS) {
			if (locAPILogger != null)
				locAPILogger.writeTS("getZppInfo() failed with " + result);
			throw new Exception("getZppInfo() failed with error code '" + result + "' " + convertErrorCode(result));
		}
		return zppInfo;
	}
	//delete assistance data
    @Override
	public synchronized void deleteAsstanceData(int mask) throws Exception
	{
		int result;

		// The mask is passed straight into AssistDataDelete with no validation here.
		AssistDataDelete assitDataDelete = new AssistDataDelete(mask);

		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.deleteAsstanceData() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("deleteAsstanceData()");

		result = locIOControl(handle,assitDataDelete);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("deleteAsstanceData() failed with " + result);
			throw new Exception("QCLocConnection.deleteAsstanceData() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}
    //inject the XTRA file
    @Override
    public synchronized void injectXTRAFile(String xtraFilePath) throws Exception
    {
        int result;

        // The path is not opened or checked in Java; it only travels to locIOControl inside the
        // request.
        XTRAFile xtraFile = new XTRAFile(xtraFilePath);

        if(handle == INVALID_HANDLE)
        {
            throw new Exception("QCLocConnection.injectXTRAFile() failed with invalid handle");
        }

        if (locAPILogger != null)
            locAPILogger.writeTS("injectXTRAFile()");

        result = locIOControl(handle,xtraFile);
        if(result != LOC_API_SUCCESS)
        {
            if (locAPILogger != null)
                locAPILogger.writeTS("injectXTRAFile() failed with " + result);
            throw new Exception("QCLocConnection.injectXTRAFile() failed with error code '" + result + "' " + convertErrorCode(result));
        }
    }
    // inject the SUPL Certificate file
    @Override
    public synchronized void injectSUPLCertificateFile(String suplRootCertPath) throws Exception
    {
        int result;

        // As with injectXTRAFile, only the path string is sent, inside a request typed
        // ACCESS_EFS_DATA.
        SUPLCeritifcateFile suplCertFile = new SUPLCeritifcateFile(suplRootCertPath);

        if(handle == INVALID_HANDLE)
        {
            throw new Exception("QCLocConnection.injectSUPLCertificateFile() failed with invalid handle");
        }

        if (locAPILogger != null)
            locAPILogger.writeTS("injectSUPLCertificateFile()");

        result = locIOControl(handle,suplCertFile);
        if(result != LOC_API_SUCCESS)
        {
            if (locAPILogger != null)
                locAPILogger.writeTS("injectSUPLCertificateFile() failed with " + result);
            throw new Exception("QCLocConnection.injectSUPLCertificateFile() failed with error code '" + result + "' " + convertErrorCode(result));
        }
    }
    //inject the coarse position info
    @Override
    public synchronized void injectCoarsePositionInfo(CoarsePositionInfo coarsePositionInfo) throws Exception
    {
        int result;

        if(handle == INVALID_HANDLE)
        {
            throw new Exception("QCLocConnection.injectCoarsePositionInfo() failed with invalid handle");
        }

        if (locAPILogger != null)
            locAPILogger.writeTS("injectCoarsePositionInfo()");

        // The caller's object is sent as built; unlike the config setters, no setType call is made
        // here.
        result = locIOControl(handle,coarsePositionInfo);
        if(result != LOC_API_SUCCESS)
        {
            if (locAPILogger != null)
                locAPILogger.writeTS("injectCoarsePositionInfo() failed with " + result);
            throw new Exception("QCLocConnection.injectCoarsePositionInfo() failed with error code '" + result + "' " + convertErrorCode(result));
        }
    }
    /**
     * Private request carrying a file path, with its type fixed to INJECT_PREDICTED_ORBITS_DATA by
     * the constructor; injectXTRAFile is its only user.
     */
    private static class XTRAFile extends LocIOControl
    {
        protected String fileName ;
        protected XTRAFile(String file)
        {
            super(INJECT_PREDICTED_ORBITS_DATA);
            fileName = file;
        }
    }
    /**
     * Same shape as XTRAFile but typed ACCESS_EFS_DATA, and built only by
     * injectSUPLCertificateFile.
     */
    private static class SUPLCeritifcateFile extends LocIOControl
    {
        protected String fileName ;
        protected SUPLCeritifcateFile(String file)
        {
            super(ACCESS_EFS_DATA);
            fileName = file;
        }
    }
	//Start location fix
    @Override
	public void startFix() throws Exception
	{
        // Not synchronized, unlike most request methods. It optionally sends statistics settings
        // and then calls locStartFix. If that fails, it reapplies PDR mode and robust location and
        // tries exactly once more, throwing only when the second attempt also fails.
        Log.d(TAG,"QCLocAPI2Connection now");
		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocApi2Connection.startFix() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("startFix()");

        // Read again through DLTApplication rather than through the sessionConfigParams field.
        enableposnotification = DLTApplication.getInstance().getSessionConfigParams().getEnablePosNotification();
        boolean getStatEnable = sessionConfigParams.getEnableSTATS();
        int timeint = sessionConfigParams.getSTATSTimeInterval();
        if( getStatEnable == true )
        {
            Log.d(TAG,"Stat is enabled");
            // Statistics setup is best effort: its return code is ignored, and exceptions and
            // Errors such as UnsatisfiedLinkError are logged while locStartFix still runs.
            try {
               setStatisticsConf(handle,getStatEnable,timeint);
            } catch (Exception|Error e) {
                //printout information
                Log.e(TAG," "+e.toString());
            }
        }

		int result = locStartFix(handle);
		if(result != LOC_API_SUCCESS)
		{
            Log.d(TAG,"QCLocAPI2Connection now result is not 0");
			if (locAPILogger != null)
			{
				locAPILogger.writeTS("startFix() failed with " + result);
			}

                // Retry path only: the notification flag is reloaded from the field. PDR mode is
                // pushed when the configured mode is not DISABLE_PDR_MODE, and robust location is
                // enabled before the second attempt.
                enableposnotification = sessionConfigParams.getEnablePosNotification();
                if (sessionConfigParams.getEnablePDRMode() != FixCriteria.DISABLE_PDR_MODE)
                    setPDRMode();

                if(sessionConfigParams.isRobustLocation()){
                    locConfigRobustLocation(handle, true);
                }

                // The first failure is logged but not thrown; only this second result decides
                // whether the method throws.
                result = locStartFix(handle);
                if (result != LOC_API_SUCCESS) {
                    if (locAPILogger != null)
                        locAPILogger.writeTS("startFix() failed with " + result);
                    throw new Exception("QCLocApi2Connection.startFix() failed with error code '" + result + "' " + convertErrorCode(result));
                }
		}
	}

    /**
     * -1 marks failure both when getMagState throws an exception or Error and when it returns -1;
     * either case throws, and any other value is returned unchanged.
     */
    synchronized public int getMagCalState() throws Exception {
	Log.i(TAG, "getMagCalState: ");
        int magCalState;
        if(handle == INVALID_HANDLE)
        {
            throw new Exception("getMagCalState failed with invalid handle");
        }

        if (locAPILogger != null)
            locAPILogger.writeTS("getMagCalState()");

        magCalState =  -1;
        try {
            magCalState=getMagState(handle);
        }
        catch (Exception|Error e) {
            Log.e(TAG, "getMagCalState: " + e.toString());
        }
        Log.d(TAG, "getMagCalState: getMagState is " + magCalState);

        if(magCalState == -1)
        {
            if (locAPILogger != null)
                locAPILogger.writeTS("getMagCalState() failed with " + magCalState);
            throw new Exception("QCLocApi2Connection.getMagCalState() failed.");
        }

        return magCalState;
    }

    /**
     * Unlike the other request methods, this returns quietly without a handle, and failures inside
     * the native call only set isPDREnabled to -1. Example: a configured mode of 1 whose native
     * call returns 0 leaves isPDREnabled at 1.
     */
    synchronized public void setPDRMode(){

        if(handle == INVALID_HANDLE){
            return;
        }
        if (locAPILogger != null)
            locAPILogger.writeTS("getMagCalState()");
        int setPDR;
        // result stays -1 when the native call throws, so that case is treated like a native
        // return of -1.
        int result = -1;

        setPDR = sessionConfigParams.getEnablePDRMode();

       Log.i(TAG, "setPDRMode: PDR Mode = " + setPDR);

        try {
            // Calls the native two-argument overload, not this method.
            result = setPDRMode(handle, setPDR );
        }
        catch (Exception|Error e) {
            Log.e(TAG, "setPDRMode: " + e.toString());
        }

        if(result  == -1) {
            Log.e(TAG, "setPDRMode: failed with result = "+ result);
            if (locAPILogger != null)
                locAPILogger.writeTS("setPDRMode() failed with " + result);
            isPDREnabled = -1;
        }
        else
            isPDREnabled = setPDR;

        Log.i(TAG, "setPDRMode: isPDREnabled = "+isPDREnabled);
    }

	//Stop the location fix
    @Override
	public void stopFix() throws Exception
	{
		if(handle == INVALID_HANDLE)
		{
			throw new Exception("QCLocConnection.stopFix() failed with invalid handle");
		}

		if (locAPILogger != null)
			locAPILogger.writeTS("stopFix()");

        // When configured, robust location is switched off before stopping, pairing with the
        // enable on startFix's retry path; locConfigRobustLocation returns nothing, so its outcome
        // is not checked.
        if(sessionConfigParams.isRobustLocation()){
            locConfigRobustLocation(handle, false);
        }
		int result = locStopFix(handle);
		if(result != LOC_API_SUCCESS)
		{
			if (locAPILogger != null)
				locAPILogger.writeTS("stopFix() failed with " + result);
			throw new Exception("QCLocConnection.stopFix() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}

    @Override
    public void injectSensorData(String strCmd) throws Exception{
        int result;
        // The command string is sent unchanged inside an InjectSensorDataReq; no parsing happens
        // here.
        InjectSensorDataReq injectReq = new InjectSensorDataReq();
        injectReq.setInjectCmdString(strCmd);

        if(handle == INVALID_HANDLE)
        {
            throw new Exception("QCLocConnection.injectSensorData() failed with invalid handle");
        }

        if (locAPILogger != null)
            locAPILogger.writeTS("injectSensorData()");

        result = locIOControl(handle, injectReq);
        if(result != LOC_API_SUCCESS)
        {
            if (locAPILogger != null)
                locAPILogger.writeTS("injectSensorData() failed with " + result);
            throw new Exception("QCLocConnection.injectSensorData() failed with error code '" + result + "' " + convertErrorCode(result));
        }
    }

    @Override
    public void InjectTimeSyncData(long refCount, long recvQTimer) throws Exception{
        int result;
        // Both counters are copied into the request before the handle check and passed to native
        // code unchanged.
        InjectTimeSyncDataReq injectReq = new InjectTimeSyncDataReq();
        injectReq.setRefCount(refCount);
        injectReq.setRecvQTimer(recvQTimer);

        if(handle == INVALID_HANDLE)
        {
            throw new Exception("QCLocConnection.InjectTimeSyncData() failed with invalid handle");
        }

        if (locAPILogger != null)
            locAPILogger.writeTS("injectSensorData()");

        result = locIOControl(handle, injectReq);
        if(result != LOC_API_SUCCESS)
        {
            if (locAPILogger != null)
                locAPILogger.writeTS("InjectTimeSyncData() failed with " + result);
            throw new Exception("QCLocConnection.InjectTimeSyncData() failed with error code '" + result + "' " + convertErrorCode(result));
        }
    }

    @Override
    public void recoverGeofencesWithOneReport(ArrayList<ProximityAlert> pfiList, Intent intent) throws Exception{
        // Does nothing with the list or intent and skips the handle check, so calls always return
        // normally.
        return;
    }

	@Override
	public void addProximityAlert(ProximityAlert prxAlert) throws Exception {
		Log.d(TAG, "addProximityAlert");
		if (handle == INVALID_HANDLE)
			throw new Exception("QCLocConnection.addProximityAlert() failed with invalid handle");

		if (locAPILogger != null)
			locAPILogger.writeTS("addProximityAlert()");

		// The caller's alert is tagged for adding; its geofence ID is read back from the same
		// object after locIOControl and logged before the result is checked.
		prxAlert.setType(LocIOControl.ADD_PROXIMITY_ALERT);
		int result = locIOControl(handle, prxAlert);

		Log.d(TAG, "addProximityAlert return GeoFence ID: " + prxAlert.getGeofenceID());

		if (result != LOC_API_SUCCESS) {
			if (locAPILogger != null)
				locAPILogger.writeTS("addProximityAlert() failed with " + result);
			throw new Exception("QCLocConnection.addProximityAlert() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}

	@Override
	public void removeProximityAlert(ProximityAlert prxAlert) throws Exception {
		Log.d(TAG, "removeProximityAlert");
		if (handle == INVALID_HANDLE)
			throw new Exception("QCLocConnection.removeProximityAlert() failed with invalid handle");

		if (locAPILogger != null)
			locAPILogger.writeTS("removeProximityAlert()");

		// The same ProximityAlert type is reused for removal; this tag overwrites any type set by
		// an earlier add.
		prxAlert.setType(LocIOControl.REMOVE_PROXIMITY_ALERT);
		int result = locIOControl(handle, prxAlert);

		if (result != LOC_API_SUCCESS) {
			if (locAPILogger != null)
				locAPILogger.writeTS("removeProximityAlert() failed with " + result);
			throw new Exception("QCLocConnection.removeProximityAlert() failed with error code '" + result + "' " + convertErrorCode(result));
		}
	}

    @Override
    public synchronized void readLocFromBatch(int batchSize, boolean stopBatching) throws Exception {
        Log.d(TAG, "readLocFromBatch. Size = " + batchSize );
        // The size and the stop flag go into the request unchecked, including zero or negative
        // sizes.
        BatchRead batchRead = new BatchRead();
        batchRead.setBatchSize(batchSize);
        batchRead.SetNeedStopBatching(stopBatching);

        int result;
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.readLocFromBatch() failed with invalid handle");
        }
        if (locAPILogger != null) {
            locAPILogger.writeTS(" readLocFromBatch()");
        }

        result = locIOControl(handle, batchRead);

        if (result != LOC_API_SUCCESS) {
            if (locAPILogger != null) {
                locAPILogger.writeTS("readLocFromBatch() failed with " + result);
            }
            throw new Exception("QCLocConnection.readLocFromBatch() failed with error code '" + result + "' " + convertErrorCode(result));
        }
    }

	@Override
	public NMEAConfig getNMEAConfig() throws Exception {
		// Returns null without checking the handle or calling native code, so callers must handle
		// a null config.
		return null;
	}

	/**
	 * The argument is ignored and nothing is sent.
	 */
	@Override
	public void setNMEAConfig(NMEAConfig nmeaConfig) throws Exception {

	}

    @Override
    public synchronized String readOTBAccumDistance() throws Exception{
        Log.d(TAG, "readOTBAccumDistance.");

        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.readLocFromBatch() failed with invalid handle");
        }
        if (locAPILogger != null) {
            locAPILogger.writeTS(" readLocFromBatch()");
        }
        // Created after the handle check; the returned text is AccumDisRead's toString form after
        // locIOControl has run on it.
        AccumDisRead accumDisRead = new AccumDisRead();
        int result = locIOControl(handle, accumDisRead);

        if (result != LOC_API_SUCCESS) {
            if (locAPILogger != null) {
                locAPILogger.writeTS("readLocFromBatch() failed with " + result);
            }
            throw new Exception("QCLocConnection.readLocFromBatch() failed with error code '" + result + "' " + convertErrorCode(result));
        }

        return accumDisRead.toString();
    }

    @Override
    public synchronized void setRegEvent(long mask) throws Exception {
        // The mask is set on the request before the handle check; the logged value is read back
        // from the request rather than from the argument.
        RegEventReq regEventReq = new RegEventReq();
        regEventReq.setEventMasks(mask);
        Log.d(TAG, "setRegEvent. mask = " + regEventReq.getEventMasks());

        int result;
        if (handle == INVALID_HANDLE) {
            throw new Exception("QCLocConnection.setRegEvent() failed with invalid handle");
        }
        if (locAPILogger != null) {
            locAPILogger.writeTS("setRegEvent()");
        }
        result = locIOControl(handle, regEventReq);

        if (result != LOC_API_SUCCESS) {
            if (locAPILogger != null) {
                locAPILogger.writeTS("setRegEvent() failed with " + result);
            }
            throw new Exception("QCLocConnection.setRegEvent() failed with error code '" + result + "' " + convertErrorCode(result));
        }
    }

 	/**
 	 * Native entry points. Request methods funnel through locIOControl with a LocIOControl
 	 * subclass. Open, close, start, stop and the magnetometer, statistics, PDR and robust-location
 	 * settings each have their own function.
 	 */
 	protected static native int     locInitialize();
	protected native long    	locOpen(long eventMask);
	protected native int		locClose(long handle);
	protected native int		locStartFix(long handle);
	protected native int		locStopFix(long handle);
	protected native int		locIOControl(long handle, LocIOControl ioControl);
	protected native int		getMagState(long handle);
	protected native int		setStatisticsConf(long handle, boolean enable, int timeInterval);
	/**
	 * Overloads the public setPDRMode(); this int-returning form takes the handle and mode.
	 */
	protected native int 		setPDRMode(long handle, int PDRMode);
	/**
	 * Private and void, so callers cannot learn whether enabling or disabling succeeded.
	 */
	private native 		 void		    locConfigRobustLocation(long handle, boolean enable);

	/**
	 * Called from native code with an event for the connection identified by the handle.
	 */
	protected static void onNativeLocEventHandler(long handle, LocEvent locEvent)
	{
		Log.d(TAG, "onNativeLocEventHandler");

		QCLocApi2Connection conn;
		// Only the lookup runs under the map lock; parsing, logging and fireLocEvent run after the
		// lock is released, so connect and disconnect are not held up while listeners run.
		synchronized (handleToConnectionMap) {
			conn = QCLocApi2Connection.handleToConnectionMap.get(Long.valueOf(handle));
		}
		// An event whose handle has no entry, such as one already disconnected or not yet
		// registered, is logged and dropped.
		if (conn == null)
		{
			Log.e(TAG, "onNativeLocEventHandler() failed to find QCLocConnection associated with handle " + handle);
			return;
		}
		// These three types are parsed with ParseJNIString before logging and dispatch, so
		// listeners receive the parsed form; the checks are separate ifs, so each matching type is
		// parsed.
		if (locEvent instanceof SensorStreamingReadyStatusInfo) {
            SensorStreamingReadyStatusInfo ssrsInfo
                    = (SensorStreamingReadyStatusInfo) locEvent;
            ssrsInfo.ParseJNIString();
		}

		if (locEvent instanceof BandMeasurementMetricsInfo) {
			Log.d(TAG, "onNativeLocEventHandler instanceof BandMeasurementMetricsInfo");
			BandMeasurementMetricsInfo bmmInfo = (BandMeasurementMetricsInfo) locEvent;
			bmmInfo.ParseJNIString();
		}

        if (locEvent instanceof GnssStatisticsReport) {
            Log.d(TAG, "onNativeLocEventHandler instanceof GnssStatisticsReport");
            GnssStatisticsReport statReport = (GnssStatisticsReport) locEvent;
            statReport.ParseJNIString();

        }

        // Logging happens only with a logger attached, and the else-if chain writes at most one
        // line per event, tested in this order.
        if (conn.locAPILogger != null)
		{
			if (locEvent instanceof ParsedPositionLocEvent) {
				conn.locAPILogger.writeTS("received ParsedPositionLocEvent()");
            } else if (locEvent instanceof SatelliteReportEvent) {
				conn.locAPILogger.writeTS("received SatelliteReportEvent()");
            } else if (locEvent instanceof StatusLocEvent) {
				String stateString;

                StatusLocEvent statusLocEvent = (StatusLocEvent) locEvent;
				// A status event that is neither an engine nor a session event logs nothing; any
				// engine state other than ENGINE_STATE_ON logs as off, and any session state other
				// than SESSION_STATE_BEGIN logs as end.
				if (statusLocEvent.isEngineStateEvent())
				{
					if(statusLocEvent.getEngineState() ==  StatusLocEvent.ENGINE_STATE_ON)
						stateString = "on";
					else
						stateString = "off";

					conn.locAPILogger.writeTS("received StatusLocEvent() engine state is "+ stateString);
				}
				else if (statusLocEvent.isSessionStateEvent())
				{
					if(statusLocEvent.getSessionState() == StatusLocEvent.SESSION_STATE_BEGIN)
						stateString = "begin";
					else
						stateString = "end";
					conn.locAPILogger.writeTS("received StatusLocEvent() session state is "+ stateString);
				}
            } else if (locEvent instanceof GeofenceBreachEvent) {
                Log.d(TAG, "onNativeLocEventHandler() receive GeofenceBreachEvent");
				conn.locAPILogger.writeTS("received GeofenceBreachEvent() ");
            } else if (locEvent instanceof GeofenceGenAlertEvent) {
                Log.d(TAG, "onNativeLocEventHandler() receive GeofenceGenAlertEvent");
				conn.locAPILogger.writeTS("received GeofenceGenAlertEvent() ");
            } else if (locEvent instanceof BatchFullInd) {
                Log.d(TAG, "onNativeLocEventHandler() receive BatchFullInd");
                conn.locAPILogger.writeTS("received BatchFullInd() ");
            } else if (locEvent instanceof BatchStatusInd) {
                Log.d(TAG, "onNativeLocEventHandler() receive BatchStatusInd");
                conn.locAPILogger.writeTS("received BatchStatusInd() ");
            } else if (locEvent instanceof SensorStreamingReadyStatusInfo) {
                conn.locAPILogger.writeTS("received SensorStreamingReadyStatusInfo() ");
            }
		}
		// Call this method to fire the event to anyone that is
		// registered
		conn.fireLocEvent(locEvent);
	}

}
