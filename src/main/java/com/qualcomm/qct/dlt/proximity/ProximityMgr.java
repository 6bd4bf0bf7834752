/*
 * Keeps a list of named geofence proximity alerts, registers them on a location connection chosen
 * from the session's API type, and reacts to the resulting entry, exit, dwell and
 * GNSS-availability events. A static instance is set by the constructor. The boot and IZat SDK
 * entry points reuse that instance or create and initiate one. initiate picks a LocConnectionMgr,
 * opens the connection, turns on event logging and attaches the DCI report listener, and terminate
 * undoes these steps. Events arrive either as broadcast intents through onHandleProximityAlert or
 * as LocEvents through LocConnectionListenerImpl. Each is turned into alert state, a line in the
 * proximity log file, a status report for the plot, listener callbacks and a status-bar
 * notification.
 */
package com.qualcomm.qct.dlt.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.qualcomm.qct.dlt.AppConfigParams;
import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.FileLogger;
import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.locapi.GeofenceBreachEvent;
import com.qualcomm.qct.locapi.GeofenceGenAlertEvent;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionListener;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.NMEAReportEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.StatusLocEvent;
import com.qualcomm.qct.locsession.DeviceLogMgr;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qmapbridge.MapHelper;
import com.qualcomm.qti.diagservice.DciReportListener;
import com.qualcomm.qti.utils.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;

/**
 * Holds the alert list, the connection and logging state. It is used through the static instance,
 * so the constructor must be followed by initiate before alerts can be registered.
 */
public class ProximityMgr{
	
    /**
     * Extra key that carries the alert name in each alert's broadcast intent;
     * onHandleProximityAlert reads it back to find the alert.
     */
    public static final String FIELD_PROXIMITY_EVENT_NAME = "ProximityEventName";
    public static final String PROXIMITY_INTENT_ACTION = "com.qualcomm.qct.dlt.proximity.action.PROXIMITY_EVENT";
    /**
     * Prefix of a per-alert MIME type. The type takes part in Intent.filterEquals, so each alert
     * name yields its own PendingIntent even though every one uses request code 0.
     */
    public static final String PROXIMITY_INTENT_DATA_TYPE = "com.qualcomm.qct.dlt.proximity.datatype";
    
    private static final int PROXIMITY_ALERT_NOTIFICATION_ID = 2;
	/**
	 * Passed to requestLocationUpdates: a fix at most every 1000 ms and only after a change of at
	 * least 1 metre.
	 */
	private static final long MIN_TIME_BETWEEN_UPDATE = 1000; 		
	private static final long MIN_DISTANCECHANGE_FOR_UPDATE = 1; 
    private static final String TAG = ProximityMgr.class.getSimpleName();
	
    /**
     * Last ProximityMgr constructed; read by getInstance and by the two static start methods to
     * decide whether to create one.
     */
    protected static ProximityMgr instance = null;
    /**
     * Static counter bumped once per intent-delivered alert, before the name lookup, and once per
     * LocEvent breach that reaches the notification step.
     */
    static int alertNumber = 0; 
    
	/**
	 * onProximityAlert is called from both alert paths; onLocationChanged is called only while
	 * startTrackingLocation is in effect.
	 */
	public interface ProximityMgrEventListener {
		public void onProximityAlert(ProximityAlert proximityAlert);
		public void onLocationChanged(Location location);
	};
	
	protected Context context;
	protected LocationManager locationManager;
	protected boolean trackingLocation = false;
	protected LocationListenerImpl locationListenerImpl = new LocationListenerImpl();
	/**
	 * Names are unique, because addProximityAlert rejects duplicates. List order is insertion
	 * order, which is also the order of activation and deactivation.
	 */
	protected ArrayList<ProximityAlert> proximityAlerts = new ArrayList<ProximityAlert>();
	protected HashSet<ProximityMgrEventListener> eventListeners = new HashSet<ProximityMgrEventListener>();
	/**
	 * Non-null only while logging is active; LocConnectionListenerImpl ignores every event while
	 * it is null.
	 */
	protected FileLogger proximityLogger = null; 
	protected LocConnectionMgr locConnectionMgr = null;
	/**
	 * The connection alerts are registered on; set by initiate and cleared by terminate.
	 */
	protected LocConnection locConnection = null; 
	/**
	 * Holds the connection created on the QC LocAPI 2 path, which initiate reuses if it is already
	 * set; terminate clears it together with locConnection.
	 */
	protected LocConnection locConnectionLocAPI2 = null; 
	protected LocConnectionListenerImpl locConnectionListenerImpl = new LocConnectionListenerImpl(); 
	protected ProximityDciReportListenerImpl priximityLisenterImpl = new ProximityDciReportListenerImpl();
	/**
	 * Shared history behind getDciReports and the plot; it is emptied on initiate, on terminate
	 * and by removeAllProximityAlerts.
	 */
	protected ArrayList<ProximityDciReport> proximityStatusReports = new ArrayList<ProximityDciReport>();
	protected ProximityStatusPlot proximityStatusPlot;
	/**
	 * Makes initiate and terminate one-shot: a second call of either does nothing until the other
	 * has run.
	 */
	boolean bInitiated = false;
	/**
	 * -1 means no DCI client is registered; any other value is the id returned by diagDCIInitiate.
	 */
	private int dci_client_id = -1;
	private DeviceLogMgr deviceLogMgr = null;
	
	
	/**
	 * Only stores the context and publishes the instance; no manager, connection or logging is set
	 * up until initiate runs.
	 */
	public ProximityMgr(Context context) {
		Log.i(TAG, "ProximityMgr constructor called");
		this.context = context;
		
		instance = this;
	}
		
    /**
     * Returns the live list, not a copy, so callers see later additions and clears.
     */
    public ArrayList<ProximityDciReport> getDciReports() {
        return proximityStatusReports;
    }

    int getDciReportsCount()
    {
    	return proximityStatusReports.size();
    }

	public static ProximityMgr getInstance() {
		return instance;
	}


	/**
	 * Teardown order: DCI listener, alert registrations, logging, connection, location tracking,
	 * report history.
	 */
	public void terminate() {
		Log.d(TAG, "terminate()");
		if (!bInitiated)
		{
			Log.d(TAG, "Do nothing because not intiated.");
			return;
		}
		
		bInitiated = false;
		terminateDCI();
		
		//To emulate ODLT crash
        if(DLTApplication.getInstance().getAppConfigParams().isRegisterIZatSDKIntent() && DLTApplication.getInstance().getAppConfigParams().isUnregisterIZatSDKIntent() == false)
        {
        	Log.d(TAG, "Not call removeAllProximityAlerts to emulate ODLT crash");
        }
        else
        {
    		removeAllProximityAlerts();
        }

		// The flag is read before disableProximityEventLogging writes false to the config. If it
		// was set, it is restored and saved, so the setting survives the shutdown.
		boolean logProximityEvents = isProximityEventLoggingEnabled();
		disableProximityEventLogging();
		if (logProximityEvents) {
			DLTApplication.getInstance().getAppConfigParams().setLogProximityEvents(true);
			DLTApplication.getInstance().getAppConfigParams().WriteToFile();
		}
		
		// The connection is released only on the QC level-1 path and the fallback path; LocAPI 2,
		// GPLS and IZAT connections are left open. All three connection fields are nulled either
		// way, unless releaseConnection throws.
		if (locConnection != null) {
			try
			{
				if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC)
				{
					if (DLTApplication.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
					{
						Log.d(TAG, "don't release LocAPI2 connection");
					}
					else
					{
						Log.d(TAG, "release connection");
						locConnectionMgr.releaseConnection(locConnection); 
					}
				}
				else if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS){
					Log.d(TAG, "don't release GPLS connection");
				}
				else if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT){
					Log.d(TAG, "don't release IZAT connection");
				}
				else
				{
					Log.d(TAG, "release connection");
					locConnectionMgr.releaseConnection(locConnection);
				}
				locConnection = null;
				locConnectionMgr = null;
				locConnectionLocAPI2 = null;
			}
			catch (Exception e) {
	            Log.e(TAG, "stopGPSConnection() failed with: " + e.toString());
	        }
		}

		// Unregistering for location updates stops the tracking of the location.
		stopTrackingLocation();
		
		ClearProximityStatusReports();
	}	

	/**
	 * Run at boot: needs the auto-start flag and an existing alerts file. It reuses or creates an
	 * initiated instance and loads the file, replacing current alerts; the load also activates
	 * them.
	 */
	public static void startProximityMgrOnReboot(Context context)
	{
		AppConfigParams appConfigParams = DLTApplication.getInstance().getAppConfigParams();
		if (!appConfigParams.isAutoStartProximityAertsOnBoot())
		{
			Log.i(TAG, "ProximityMgr.StartProximityMgrOnReboot() is disabled");
			return;
		}
		
		String proximityFile = appConfigParams.getAutoStartProximityAlertsFile();
		// Paths shorter than three characters are rejected; for example, "" and "a" both return
		// here.
		if ((proximityFile == null) || (proximityFile.length() < 3))
		{
			Log.e(TAG, "ProximityMgr.StartProximityMgrOnReboot() failed because auto start file proximity file hasn't been specified");
			return;
		}
		File file = new File(proximityFile);
		if (!file.exists())
		{
			Log.e(TAG, "ProximityMgr.StartProximityMgrOnReboot() failed because auto start proximity file because it isn't present: " + proximityFile);
			return;
		}
		
		// Create the ProximityMgr instance
		ProximityMgr proximityMgr = ProximityMgr.getInstance();
		if (proximityMgr == null)
		{
			proximityMgr = new ProximityMgr(context);
			proximityMgr.initiate();
		}
		
		// Load the proximity file
		try {
			proximityMgr.loadProximityAlertsFile(proximityFile, true);
		}
		catch (Exception e) {
			Log.e(TAG, "ProximityMgr.StartProximityMgrOnReboot() failed to load auto start proximity file ' " + proximityFile + "' with exception :" + e.toString());
			return;
		}
		
		Log.i(TAG, "ProximityMgr.StartProximityMgrOnReboot() succeeded, loaded proximity file: " + proximityFile);
	}

	/**
	 * Sets up the system LocationManager, the LocConnectionMgr for the session's API type, the
	 * connection, event logging and the DCI client, in that order.
	 */
	protected void initiate() {
		Log.d(TAG, "initiate()");
		
		if (bInitiated)
		{
			Log.d(TAG, "Do nothing because already intiated.");
			return;
		}
		bInitiated = true;
		
		ClearProximityStatusReports();

		// Get Location Manager
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC)
		{
			if (DLTApplication.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
			{
				Log.d(TAG, "Loc API Selected. Level 2 loaded");
				locConnectionMgr = LocConnectionMgr.getLocConnectionMgr("QC Location API 2"); 
			}
			else
			{
				Log.d(TAG, "Loc API Selected. Level 1 loaded");
				locConnectionMgr = LocConnectionMgr.getLocConnectionMgr("QC Location API"); 
			}
		}
		else if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID)
		{
			Log.d(TAG, "Android API Selected.");
			locConnectionMgr = LocConnectionMgr.getLocConnectionMgr("Android Location API"); 
		}
		else if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS)
		{
			Log.d(TAG, "GPL Service Selected.");
			locConnectionMgr = LocConnectionMgr.getLocConnectionMgr("GPL Location Service"); 
		}
		else if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT)
		{
			Log.d(TAG, "IZAT SDK Selected.");
			locConnectionMgr = LocConnectionMgr.getLocConnectionMgr("IZAT SDK"); 
		}
		
		// bInitiated is already true here, so a later initiate does nothing until terminate runs,
		// and locConnection stays null.
		if (locConnectionMgr == null) {
			Log.e(TAG, "Failed to retrieve LocConnectionMgr");
			return;
		}
		
		// initiate the GPS engine connection
		try {
			// connect(LocEvent.EVENT_ALL) is called only on the QC level-1 path and the fallback
			// path; the connections on the other paths are used as returned.
			if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC)
			{
				if (DLTApplication.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
				{
					if (locConnectionLocAPI2 != null)
					{
						locConnection = locConnectionLocAPI2;
						Log.d(TAG, "LocAPI 2. Use previous connection");
					}
					else
					{
						locConnectionLocAPI2 = locConnectionMgr.getNewConnection();
						locConnection = locConnectionLocAPI2;
						Log.d(TAG, "LocAPI 2. Create existing connection");
					}
				}
				else
				{
					locConnection = locConnectionMgr.getNewConnection();
					locConnection.connect(LocEvent.EVENT_ALL);
					Log.d(TAG, "Create new connection");
				}
			}
			else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS)
			{
				locConnection = locConnectionMgr.getNewConnection();
				Log.d(TAG, "GPLS. Use existing connection");
			}
			else if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT)
			{
				locConnection = locConnectionMgr.getNewConnection();
				Log.d(TAG, "IZat SDK. Use existing connection");
			}
			else
			{
				locConnection = locConnectionMgr.getNewConnection();
				locConnection.connect(LocEvent.EVENT_ALL);
				Log.d(TAG, "Create new connection");
			}
		} catch (Exception e) {
			Log.e(TAG, "locConnection.connect() failed with: " + e.toString());
		}
		
		// For QC, GPLS and IZAT the logging flag is forced on, which makes the next check true.
		// Breach events are handled only while the logger exists, so this keeps them handled.
		if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC
				|| DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS
				|| DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT)
		{
			DLTApplication.getInstance().getAppConfigParams().setLogProximityEvents(true);
		}
		
		if (DLTApplication.getInstance().getAppConfigParams().isLogProximityEvents())
		{
			try {
				enableProximityEventLogging();
			}
			catch (Exception e) {
				Log.e(TAG, "ProximityMgr.initiate() failed to enable proximity event logging with " + e.toString());
			}
		}
		
		// Runs last, after the connection and logger exist, so DCI reports can be written to the
		// log file.
		initDCI();
	}
	


	/**
	 * Returns the live list; loadProximityAlertsFile takes its snapshot from it.
	 */
	public ArrayList<ProximityAlert> getProximityAlerts() {
		return proximityAlerts;
	}
	
	int getProximityAlertCount()
	{
		return proximityAlerts.size();
	}
	
	/**
	 * The name check runs before activation, and activation runs before the add. A duplicate name,
	 * or an exception from activation, leaves the list unchanged.
	 */
	public void addProximityAlert(ProximityAlert proximityAlert, boolean activate) throws Exception {
		
		if (getProximityAlert(proximityAlert.getName()) != null) {
			throw new Exception("ProximityMgr.addProximityAlert() failed to add proximityAlert since it already contains one with this name");
		}
		
		if (activate) {
			activateProximityAlert(proximityAlert);
		}
		
		proximityAlerts.add(proximityAlert);
	}

	/**
	 * Names match exactly and case-sensitively; the alert is deactivated before it leaves the
	 * list.
	 */
	public void removeProximityAlert(String proximityAlertName) {
		for (int i = 0; i < proximityAlerts.size(); i++) {
			ProximityAlert foundAlert = proximityAlerts.get(i);
			if (foundAlert.getName().compareTo(proximityAlertName) == 0) {
				deactivateProximityAlert(foundAlert);
				proximityAlerts.remove(i);
			}
		}
	}

	/**
	 * Matches by object identity, not by name. Removing the alert first lets addProximityAlert
	 * pass its duplicate-name check. Deactivating it clears its PendingIntent, so the re-add
	 * builds and registers a fresh one with the current settings.
	 */
	public void updateProximityAlert(ProximityAlert proximityAlert) throws Exception {
		for (int i = 0; i < proximityAlerts.size(); i++) {
			ProximityAlert alert = proximityAlerts.get(i);
			if (alert == proximityAlert) {
				proximityAlerts.remove(i);
				deactivateProximityAlert(alert);
				addProximityAlert(proximityAlert, true);
				return;
			}
		}
		throw new Exception("ProxmityMgr.updateProximityAlert failed to find proximity alert: " + proximityAlert.getName());
	}

	/**
	 * With n alerts this takes at least 20 × n ms because of the per-alert sleeps; for example, 5
	 * alerts take 100 ms or more.
	 */
	public void updateAllProximityAlert() throws Exception {
		if(proximityAlerts.size() <=0){
			return; //list is empty nothing to do
		}
		// Any failure, including an interrupt during the pacing sleeps, is passed on to the caller.
		try{
			deactivateProximityAlerts();
			activateProximityAlerts();
		}
		catch(Exception e){
			throw e;
		}
	}

	
	/**
	 * Deactivation errors are swallowed so the list and the report history are always cleared.
	 */
	public void removeAllProximityAlerts() {
		try{
			deactivateProximityAlerts();
		}catch(Exception e){
		}
		proximityAlerts.clear();
		ClearProximityStatusReports();
	}
	
	/**
	 * Linear search by exact name; returns the first match or null.
	 */
	public ProximityAlert getProximityAlert(String alertName) {
		for (int i = 0; i < proximityAlerts.size(); i++) {
			ProximityAlert foundAlert = proximityAlerts.get(i);
			if (foundAlert.getName().compareTo(alertName) == 0) 
				return foundAlert;
		}
		return null;
	}
	
	/** The default name for a new alert: "Alert " and the count plus one, skipping names in use. */
	public String nextFreeAlertName() {
		// Example: with two alerts named "Alert 1" and "Alert 3", n starts at 3, "Alert 3" is
		// taken, and the result is "Alert 4".
		int n = getProximityAlertCount() + 1;
		while (getProximityAlert("Alert " + Integer.toString(n)) != null)
			n++;
		return "Alert " + Integer.toString(n);
	}

	/**
	 * Used for breach events that carry only a geofence ID; returns the first alert with that ID,
	 * or null.
	 */
	public ProximityAlert getProximityAlert(long geofenceID) {
		Log.d(TAG, "getProximityAlert - by ID: " + geofenceID);
		for (int i = 0; i < proximityAlerts.size(); i++) {
			ProximityAlert foundAlert = proximityAlerts.get(i);
			if (foundAlert.getGeofenceID() == geofenceID) 
				return foundAlert;
		}
		return null;
	}
	 
	/**
	 * Linear scan using MapHelper.distance. The strict < keeps the earlier alert on a tie, and an
	 * empty list gives null.
	 */
	ProximityAlert getNearestProximityAlert(double lat, double lon) {
		ProximityAlert nearestProximityAlert = null;
		double nearestDistance = Double.MAX_VALUE;
		for (ProximityAlert alert : proximityAlerts) {
			double distance = MapHelper.distance(lat, lon, alert.getLatitude(), alert.getLongitude());
			if (distance< nearestDistance) {
				nearestProximityAlert = alert;
				nearestDistance = distance;
			}
		}
		return nearestProximityAlert;
	}

	/**
	 * Only the nearest centre is tested against its own radius. For example, a point 50 from an
	 * alert of radius 30 and 80 from one of radius 100 returns null.
	 */
	ProximityAlert getSeletectedProximityAlert(double lat, double lon) {
		ProximityAlert proximityAlert = getNearestProximityAlert(lat, lon);
		if (proximityAlert != null) {
			double distance = MapHelper.distance(lat, lon, proximityAlert.getLatitude(), proximityAlert.getLongitude());
			if (distance <= proximityAlert.getRadius()) {
				return proximityAlert;
			}
			else
				return null;
		}
		return null;
	}
	
	/**
	 * Alerts that already hold a PendingIntent are skipped inside activateProximityAlert; an
	 * InterruptedException from the sleep stops the loop and propagates.
	 */
	public void activateProximityAlerts() throws Exception {
		for (ProximityAlert proximityAlert : proximityAlerts) {
			activateProximityAlert(proximityAlert);
			Thread.sleep(10); //sleep for each 10 mseconds to add all proximity aerts
		}
	}
	
	
	public void deactivateProximityAlerts() throws Exception {
		for (ProximityAlert proximityAlert : proximityAlerts) {
			deactivateProximityAlert(proximityAlert);
			Thread.sleep(10); //sleep for each 10 mseconds to remove all proximity aerts
		}
	}
	
	
	/**
	 * HashSet ignores adding the same listener twice and calls listeners in no fixed order.
	 */
	public void addListener(ProximityMgrEventListener listener) {
		eventListeners.add(listener);
	}
	
	public void removeListener(ProximityMgrEventListener listener) {
		eventListeners.remove(listener);
	}
	
	/**
	 * Depends on locationManager having been set by initiate; fixes are forwarded to listeners by
	 * LocationListenerImpl.
	 */
	public void startTrackingLocation() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATE, MIN_DISTANCECHANGE_FOR_UPDATE, locationListenerImpl);
		trackingLocation = true;
	}

	public void stopTrackingLocation() {
		locationManager.removeUpdates(locationListenerImpl);
		trackingLocation = false;
	}
	
	public boolean isTrackingLocation() {
		return trackingLocation;
	}

	/**
	 * The config flag is set and saved first, even when a logger already exists or creating the
	 * file later fails.
	 */
	public void enableProximityEventLogging() throws Exception {
		
		Log.d(TAG, "enableProximityEventLogging()");
		
		DLTApplication.getInstance().getAppConfigParams().setLogProximityEvents(true);
		DLTApplication.getInstance().getAppConfigParams().WriteToFile();
		
		if (proximityLogger != null)
			return;
		
		// Create the File log
		Date date = new Date();
        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        // The file name comes from the current local time in the yyyy_MM_dd_HH_mm_ss pattern, so
        // each enable creates a separate file.
        String fileName = "proximity_" + dateformatter.format(date) + ".log";
		proximityLogger = new FileLogger();
		proximityLogger.setNewLineString("\r\n"); // Windows file format new line characters
		try {
			Log.i(TAG, "Creating proximity log file: " + DLTApplication.getInstance().getAppProximityAlertsFileLogsPath() + "/" + fileName);
			proximityLogger.initiate(DLTApplication.getInstance().getAppProximityAlertsFileLogsPath(), fileName, false);
			Log.i(TAG, "Created proximity log file: " + DLTApplication.getInstance().getAppProximityAlertsFileLogsPath() + "/" + fileName);
			// Start getting location reports and log them
			startGPSLoggingConnection();
		}
		catch (Exception e) {
			Log.e(TAG, "Failed to create proximity log file: " + DLTApplication.getInstance().getAppProximityAlertsFileLogsPath() + "/" + fileName);
			// On failure the logger is dropped, while the config flag stays true.
			proximityLogger = null;
			return;
		}
	}
	
	/**
	 * The config flag is cleared and saved even when no logger exists. Otherwise the listener is
	 * detached before the file is closed, so no event writes to a terminated logger.
	 */
	public void disableProximityEventLogging() {
		
		Log.d(TAG, "disableProximityEventLogging()");
		
		DLTApplication.getInstance().getAppConfigParams().setLogProximityEvents(false);
		DLTApplication.getInstance().getAppConfigParams().WriteToFile();
		
		if (proximityLogger == null)
			return;
		
		stopGPSLoggingConnection();
		proximityLogger.terminate();
		proximityLogger = null;
	}
	
	/**
	 * Does nothing without a connection; listener errors are logged and not thrown.
	 */
	void startGPSLoggingConnection() {
		
		Log.d(TAG, "startGPSLoggingConnection()");
		
		if (locConnection == null)
			return;
		
		try {
			locConnection.addLocConnectionListener(locConnectionListenerImpl);
		}
		catch (Exception e) {
			Log.e(TAG, "startGPSConnection() failed with: " + e.toString());
		}
	}
	
	void stopGPSLoggingConnection() {
		
		Log.d(TAG, "stopGPSLoggingConnection()");
		
		if (locConnection == null)
			return;
		
		try {
			locConnection.removeLocConnectionListener(locConnectionListenerImpl);
		} catch (Exception e) {
            Log.e(TAG, "stopGPSConnection() failed with: " + e.toString());
		}
	}
	
	/**
	 * Reflects the saved config flag, not whether a logger is currently open.
	 */
	public boolean isProximityEventLoggingEnabled() {
		return DLTApplication.getInstance().getAppConfigParams().isLogProximityEvents();
	}
	
	/**
	 * Loads alerts from a text file, one per line. On any error it restores the alerts held before
	 * the call and rethrows. In every case it ends by activating the whole list.
	 */
	public void loadProximityAlertsFile(String path, boolean deleteExistingAlerts) throws Exception {

		ArrayList<ProximityAlert> proxAlerts = getProximityAlerts();		
		ArrayList<ProximityAlert> savedProxAlerts = new ArrayList<ProximityAlert>();		
		BufferedReader in = null;		
		boolean errorOccurred = false;		
		int nCurAlertsSize = proxAlerts.size();		
		
		// The snapshot holds the same alert objects. removeAllProximityAlerts deactivates them,
		// clearing their PendingIntents, so a restore re-adds them inactive and the closing
		// activation registers them again.
		if(nCurAlertsSize > 0)		
		{		
			// Store existing alerts in a temporary buffer		
			for (int i=0;i<nCurAlertsSize;i++)		
			{		
				savedProxAlerts.add(proxAlerts.get(i));		
			}		
			Log.d(TAG, "saved existing alerts");
			
			if(deleteExistingAlerts) {
				Log.d(TAG, "Deleting existing alerts");
				// Remove current alerts		
				removeAllProximityAlerts();
			}
		}
		

		
		try {
			in = new BufferedReader(new FileReader(path));
			String inputLine = in.readLine();
			int nCount = 1;
			while (inputLine != null) {
				inputLine = inputLine.trim();
				if (inputLine.length() > 0) {
					// After the trim, lines starting with # are treated as comments.
					if (!inputLine.startsWith("#") && !inputLine.startsWith("\n")) {
		
						// add a proximity alert based on the input file line
						// The expected format includes <proximity_name>,<latitude>,<longitude>,<radius>,<expiration>
						// (optional)<responsiveness>,<responsiveness_ms>,<dwell_time>,<dwell_type>,<confidence>
						String[] fields = inputLine.split(",");
						// Fewer than the five mandatory fields aborts the whole load; the
						// surrounding catch rethrows it as a generic error.
						if (fields.length < 5) {
							errorOccurred = true;
							throw new Exception("Wrong number of fields in entry: " + fields.length);
						}
						
						ProximityAlert alert = new ProximityAlert();
						Log.d(TAG, "Created alert #" + nCount);						
						alert.setName(fields[0]); // Mandatory
						alert.setLatitude(Double.parseDouble(fields[1])); // Mandatory
						alert.setLongitude(Double.parseDouble(fields[2])); // Mandatory
						alert.setRadius(Float.parseFloat(fields[3])); // Mandatory
						alert.setExpiration(Long.parseLong(fields[4])); // Mandatory
						
						// Optional arguments backward compatible support added.
						if(fields.length > 5) {
							alert.setResponsiveness(Long.parseLong(fields[5])); 
						} else {
							alert.setResponsiveness(2); //Default value
						}
						if(fields.length > 6) {
							alert.setResponsivenessMs(Long.parseLong(fields[6]));
						} else {
							alert.setResponsivenessMs(0); //Default value
						}
						if (fields.length > 7) {
							alert.setDwellTime(Long.parseLong(fields[7]));
						}else {
							alert.setDwellTime(-1); //Default value
						}
						if (fields.length > 8) {
							alert.setDwellType(Long.parseLong(fields[8]));
						}else {
							alert.setDwellType(0); //Default value
						}
						if(fields.length > 9) {
							alert.setConfidence((int)Integer.parseInt(fields[9]));
						} else {
							alert.setConfidence((int)-1);
						}

						// Add the alert without activation
						addProximityAlert(alert, false);
						
						Log.d(TAG, "Added alert #" + nCount);
					}
				}
				inputLine = in.readLine();
				// The sleep and nCount advance on every physical line, including blank and comment
				// lines, so "alert #" in the log is the file line number.
				Thread.sleep(10); //sleep for 10 mseconds to add each proximity aerts
				nCount++;
			}
		}
		catch (Exception e) {
			// Parse failures such as a NumberFormatException are logged with their cause and
			// replaced by one generic message.
			errorOccurred = true;
			Log.e(TAG, "loadProximityAlertsFile() failed with exception: " + e.toString(), e);
			throw new Exception("Bad proximity alerts file, check format");
		}
		finally {
			if (in != null) {
				in.close();
			}			
			// Discards every alert parsed before the failing line, then re-adds the snapshot
			// inactive; the report history is also cleared.
			if(errorOccurred) {		
				removeAllProximityAlerts();			
				for (int i=0;i<savedProxAlerts.size();i++)			
				{			
					addProximityAlert(savedProxAlerts.get(i),false);			
				}			
			}			
			savedProxAlerts.clear();			
		
			// Activate the proximity alerts
			Log.d(TAG, "Activating alerts...");
			// Runs after a failed load as well, so the restored alerts are registered again before
			// the exception reaches the caller.
			activateProximityAlerts();
			Log.d(TAG, "Alerts activated.");
		}
	}
	
	/**
	 * A non-null PendingIntent marks the alert as already active, which makes repeated activation
	 * a no-op.
	 */
	protected void activateProximityAlert(ProximityAlert proximityAlert) throws Exception {
		Log.d(TAG, "activateProximityAlert");
		if (proximityAlert.getPendingIntent() != null) {
            return;
        }

  		// Define an intent that will be fired when the proximity is triggered.
        // This is implemented in a broadcast receiver that receives that intent, which
        // then checks specifically when the alert has been triggered.
		String dataTypeString = PROXIMITY_INTENT_DATA_TYPE + "/" + proximityAlert.getName();
        Intent intent = new Intent(PROXIMITY_INTENT_ACTION);
        intent.setClass(context, ProximityBroadcastReceiver.class);
        intent.setType(dataTypeString);
        intent.putExtra(FIELD_PROXIMITY_EVENT_NAME, proximityAlert.getName());
        // FLAG_UPDATE_CURRENT refreshes the extras of an equal existing PendingIntent.
        // FLAG_MUTABLE lets the sender fill in extras such as KEY_PROXIMITY_ENTERING, which
        // onHandleProximityAlert reads.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        
        proximityAlert.setPendingIntent(pendingIntent);
        // The PendingIntent is stored before this check, so without a connection the alert counts
        // as active but is not registered.
        if(locConnection == null)
        {
            Log.e(TAG, "locConnection is not initiate properly");
            return;
        }
        locConnection.addProximityAlert(proximityAlert);
	}

	
	/**
	 * Handles the broadcast for an alert. It finds the alert by the name extra and records an
	 * enter or leave report stamped with wall-clock time. It then updates the alert, logs,
	 * notifies listeners and posts a notification.
	 */
	void onHandleProximityAlert(Intent intent) {
		alertNumber+=1; 

		// Find the proximity alert related to this intent
		String alertName = intent.getStringExtra(FIELD_PROXIMITY_EVENT_NAME);
		// A missing entering extra defaults to false, so the event is treated as a departure.
		boolean isInProximityArea = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
		
		ProximityAlert proximityAlert = getProximityAlert(alertName);
		if (proximityAlert == null) {
			Log.e(TAG, "Failed to find ProximityAlert instance for alert named: " + alertName);
			return;
		}
	
		// Add ts event to plot
        ProximityDciReport proximityDciReport = new ProximityDciReport();
        long millis = System.currentTimeMillis();
        proximityDciReport.setDiagTsMs(millis);
        if(isInProximityArea)
        {
        	proximityDciReport.setReportType(ProximityDciReport.PRIXIMITY_GEO_BREACH_ENTER);
        }
        else
        {
        	proximityDciReport.setReportType(ProximityDciReport.PRIXIMITY_GEO_BREACH_LEAVE);
        }
        AddProximityStatusReports(proximityDciReport);
        
        Utility.CallVibrateAndBeep(isInProximityArea);
		proximityAlert.setInProximity(isInProximityArea);
	
		// Log the alert to the file
		if (proximityLogger != null) {
			if (isInProximityArea)
				proximityLogger.writeTS("Entered area '" + alertName + "'");
			else
				proximityLogger.writeTS("Departed area '" + alertName + "'");
		}
		
		// Send alert to views
		for (ProximityMgrEventListener listener : eventListeners) {
			listener.onProximityAlert(proximityAlert);
		}
		
		// Create popup and status bar notification		
        int icon = R.drawable.proximity_alert;
        CharSequence tickerText = isInProximityArea ? "Proximity Alert - Entered Area" : "Proximity Alert - Departed Area";

        GregorianCalendar cal = new GregorianCalendar();
        CharSequence contentTitle = "Proximity Alert (" + alertName + "):";
        CharSequence contentText = isInProximityArea ? ("Entered Area on " + cal.getTime().toLocaleString() + " local") : 
        	"Departed Area on " + cal.getTime().toLocaleString() + " local";

        Utility.SendNotification(icon, tickerText, contentTitle, contentText);
        
        // Send an SMS notification
        sendSMSNotification(DLTApplication.getInstance().getAppConfigParams().getProxAlertSmsNotifNumber(), contentTitle + " " + contentText);
        Log.i(TAG, "Got proximity alert  " + proximityAlert.getName() + " has been " + (isInProximityArea ? "entered" : "departed"));
	}

	
	/**
	 * Posts a bare notification with id 1 whose ticker text reflects the alert's stored
	 * in-proximity state.
	 */
	void showNotification(ProximityAlert proximityAlert) {
		
		NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification  = new Notification();
		
		notification.tickerText = "Proximity Alert:  " + proximityAlert.getName() + " area has been " + ((proximityAlert.isInProximity()) ? "entered" : "departed");
		notificationMgr.notify(1, notification);
	}
	
	
	/**
	 * No-op for alerts without a PendingIntent. A failed removal is logged, and the PendingIntent
	 * is still cleared so the alert counts as inactive and can be activated again.
	 */
	protected void deactivateProximityAlert(ProximityAlert proximityAlert) {
		Log.d(TAG, "deactivateProximityAlert");
		PendingIntent pendingIntent = proximityAlert.getPendingIntent();
		if (pendingIntent == null) {
            return;
        }
		
        if(locConnection == null)
        {
            Log.e(TAG, "locConnection is not initiate properly");
            return;
        }
        try{
            locConnection.removeProximityAlert(proximityAlert);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Exception caught trying to remove proximity alert");
        }
        proximityAlert.setPendingIntent(null);	
	}
	
	
	/**
	 * Stores the trimmed number in the config and saves it; a null argument would throw at trim.
	 */
	protected void setSMSNotificationNumber(String smsNumber) {
		DLTApplication.getInstance().getAppConfigParams().setProxAlertSmsNotifNumber(smsNumber.trim());
		DLTApplication.getInstance().getAppConfigParams().WriteToFile();
	}
	
	
	public void sendSMSNotification(String phoneNumber, String message) {
	}
	
	public void ToggleDCI(boolean bRegister)
	{
		Log.d(TAG, "ToggleDCI");

		if(bRegister)
		{
			initDCI();
		}
		else
		{
			terminateDCI();
		}
	}
	
    /**
     * Registers a geofence DCI client and the report listener, but only when the config asks to
     * show fixes. An existing client is terminated first, so at most one client id is held.
     */
    private void initDCI() {
    	Log.d(TAG,"initDCI for Proximity");
		if(!DLTApplication.getInstance().getAppConfigParams().isProximityFixShow())
		{
			Log.d(TAG,"initDCI return. Config to hide fix");
			return;
		}

		if (dci_client_id != -1)
		{
			terminateDCI();
		}
		
    	try{
    		// terminateDCI nulls deviceLogMgr, so it is fetched again from the application here on
    		// each re-init.
    		if(deviceLogMgr == null)
    		{
    			deviceLogMgr = DLTApplication.getInstance().getDeviceLogMgr();
    		}
    		if(deviceLogMgr != null)
    		{
    			dci_client_id = deviceLogMgr.diagDCIInitiate(DeviceLogMgr.DCI_CLIENT_TYPE_GEOFENCE);
    		}
    		else
    		{
    			Log.e(TAG, "Failed to diagDCITerminate: " + "deviceLogMgr is null");
    		}
    	}
    	catch(Exception e){
    		Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
    	}
    	
		// The listener is attached whenever deviceLogMgr exists, even if diagDCIInitiate threw.
		try {
			if(deviceLogMgr != null)
			{
				deviceLogMgr.addDciReportListener(priximityLisenterImpl);
			}
		} 
		catch (Exception e) {
            Log.e(TAG, "addDciReportListener() failed with: " + e.toString());
		}
    }
    
    /**
     * Detaches the listener before ending the client. deviceLogMgr is cleared only after a
     * terminate call, and the id is reset even when no manager was held.
     */
    private void terminateDCI() {
    	Log.d(TAG,"terminateDCI for Proximity");
    	
		try {
			if(deviceLogMgr != null)
			{
				deviceLogMgr.removeDciReportListener(priximityLisenterImpl);
			}
		} catch (Exception e) {
            Log.e(TAG, "removeDciReportListener() failed with: " + e.toString());
		}
		
        try
        {
    		if(dci_client_id != -1)
    		{
    			if(deviceLogMgr != null)
    			{
    				deviceLogMgr.diagDCITerminate(dci_client_id);
    				deviceLogMgr = null;
    			}
    			dci_client_id = -1;
    		}
        }
        catch(Exception e)
        {
            Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
        }
    }
	
	/**
	 * Field initializers run during construction, so Looper.myLooper() binds report delivery to
	 * the looper of the thread that constructed ProximityMgr.
	 */
	class ProximityDciReportListenerImpl extends DciReportListener {
		
		ProximityDciReportListenerImpl() {
			super(Looper.myLooper());
		}
		
	    @Override
	    public void onProximityDCIReport(final ProximityDciReport proximityDciReport) {
			if (proximityDciReport == null) {
				return;
			}
			
	    	// Stores DCI reports in the same history as breach events, so they appear together in
	    	// the log file and on the plot.
	    	AddProximityStatusReports(proximityDciReport);
	    }
	}
	
	/**
	 * Built during construction like the DCI listener, so LocEvents are delivered on the
	 * constructing thread's looper.
	 */
	class LocConnectionListenerImpl extends LocConnectionListener {

		LocConnectionListenerImpl() {
			super(Looper.myLooper());
		}

		@Override
		public void onLocEvent(LocEvent locEvent) {

			// No event is handled while logging is off; this includes breach events, so alert
			// state and notifications on this path depend on the logger.
			if (proximityLogger == null)
				return;

			if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
				Log.d(TAG, "ProximityMgr::onLocEvent. Received EVENT_PARSED_POSITION_REPORT");
				ParsedPositionLocEvent parsedPositionLocEvent = (ParsedPositionLocEvent) locEvent;
				long session_status = parsedPositionLocEvent.getSession_status();
				if (session_status == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS) {
					proximityLogger.writeTS("Paresed position report received");
				} else if (session_status == ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS) {
					proximityLogger.writeTS("Paresed position report received - status is in-progress");
				} else {
					proximityLogger.writeTS("Paresed position report received - with invalid status value");
				}
			} else if (locEvent.getType() == LocEvent.EVENT_SATELLITE_REPORT) {
				SatelliteReportEvent event = (SatelliteReportEvent) locEvent;
				proximityLogger.writeTS("Statellite report received");
			} else if (locEvent.getType() == LocEvent.EVENT_NMEA_POSITION_REPORT) {
				NMEAReportEvent event = (NMEAReportEvent) locEvent;
				proximityLogger.writeTS("NMEA report received");
			} else if (locEvent.getType() == LocEvent.EVENT_STATUS_REPORT) {
				StatusLocEvent statusLocEvent = (StatusLocEvent) locEvent;
				if (statusLocEvent.isEngineStateEvent()) {
					if (statusLocEvent.getEngineState() == StatusLocEvent.ENGINE_STATE_ON) {
						proximityLogger.writeTS("GPS engine ON received");
					} else if (statusLocEvent.getEngineState() == StatusLocEvent.ENGINE_STATE_OFF) {
						proximityLogger.writeTS("GPS engine OFF received");
					} else {
						proximityLogger.writeTS("GPS engine event with invalid status received");
					}
				} else if (statusLocEvent.isSessionStateEvent()) {
					if (statusLocEvent.getSessionState() == StatusLocEvent.SESSION_STATE_BEGIN) {
						proximityLogger.writeTS("GPS session begin received");
					} else if (statusLocEvent.getSessionState() == StatusLocEvent.SESSION_STATE_END) {
						proximityLogger.writeTS("GPS session end received");
					} else {
						proximityLogger.writeTS("GPS session event received with invalid status");
					}
				}
			} else if (locEvent.getType() == LocEvent.EVENT_GEOFENCE_BREACH_NOTIFICATION) {
				GeofenceBreachEvent geofenceBreachEvent = (GeofenceBreachEvent) locEvent;
				long lGeoFenceID = geofenceBreachEvent.getGeoFenceID();
				int nBreachType = geofenceBreachEvent.getBreachType();
				ProximityAlert proximityAlert = null;
				boolean bDwellEvent = false;
				boolean bNewProximityEvent = false;
				boolean isInProximityArea;
				
				// Breach types above 200 are dwell reports, above 100 proximity reports
				if(nBreachType > 200)
				{
					bDwellEvent = true;
					geofenceBreachEvent.setBreachType(nBreachType - 200);
				}
				else if(nBreachType > 100)
				{
					bNewProximityEvent = true;
					geofenceBreachEvent.setBreachType(nBreachType - 100);
				}
				// IsEntering is read after the breach type has been rewritten, so it sees the
				// offset-free value.
				isInProximityArea = geofenceBreachEvent.IsEntering();
				int nConfidence = geofenceBreachEvent.getConfidence();

				// Named events are stamped with wall-clock time. If the name is not in the list,
				// the ID path below runs too, and two reports are recorded for one event.
				if(geofenceBreachEvent.getGeofenceName()!= null)
				{
					Log.d(TAG, "From GPLS/IZat.");
					Log.d(TAG, "EVENT_GEOFENCE_BREACH_NOTIFICATION. Geofence name = " + geofenceBreachEvent.getGeofenceName() + " BreachType = " + geofenceBreachEvent.getBreachType());
					proximityAlert = getProximityAlert(geofenceBreachEvent.getGeofenceName());

			        ProximityDciReport proximityDciReport = new ProximityDciReport();
			        long millis = System.currentTimeMillis();
			        proximityDciReport.setDiagTsMs(millis);
			        if(isInProximityArea)
			        {
			        	proximityDciReport.setReportType(ProximityDciReport.PRIXIMITY_GEO_BREACH_ENTER);
			        }
			        else
			        {
			        	proximityDciReport.setReportType(ProximityDciReport.PRIXIMITY_GEO_BREACH_LEAVE);
			        }
			        AddProximityStatusReports(proximityDciReport);
				}
				
				if(proximityAlert == null)
				{
					Log.d(TAG, "From LocAPI.");
					if (bDwellEvent)
					{
						Log.d(TAG, "Receive a Geofence Dwell Report");
						Log.d(TAG, "EVENT_GEOFENCE_BATCHED_DWELL_NOTIFICATION GeofenceID = " + lGeoFenceID + " DwellType = " + geofenceBreachEvent.getBreachType());
					}
					else if(bNewProximityEvent)
					{
						Log.d(TAG, "Receive a Geofence Proximity Report");
						Log.d(TAG, "EVENT_GEOFENCE_PROXIMITY_NOTIFICATION GeofenceID = " + lGeoFenceID + " ProximityType = " + geofenceBreachEvent.getBreachType());
					}
					else
					{
						Log.d(TAG, "Receive a Geofence Breach Report");
						Log.d(TAG, "EVENT_GEOFENCE_BREACH_NOTIFICATION GeofenceID = " + lGeoFenceID + " BreachType = " + geofenceBreachEvent.getBreachType() + " Confidence = " + nConfidence);
					}
					
					// This path stamps its report with the event's diagnostic timestamp instead of
					// the current time.
					proximityAlert = getProximityAlert(lGeoFenceID);
				
			        ProximityDciReport proximityDciReport = new ProximityDciReport();
			        proximityDciReport.setDiagTsMs(geofenceBreachEvent.getDiagTsMs());
			        if(isInProximityArea)
			        {
			        	proximityDciReport.setReportType(ProximityDciReport.PRIXIMITY_GEO_BREACH_ENTER);
			        }
			        else
			        {
			        	proximityDciReport.setReportType(ProximityDciReport.PRIXIMITY_GEO_BREACH_LEAVE);
			        }
			        AddProximityStatusReports(proximityDciReport);
				}
				// Vibration and beep happen even when no alert matches and the handler returns
				// just below.
				Utility.CallVibrateAndBeep(isInProximityArea);
		        
				if (proximityAlert == null) {
					Log.e(TAG, "Failed to find ProximityAlert instance for geo fence ID: " + lGeoFenceID);
					return;
				}
				
				proximityAlert.setInProximity(isInProximityArea);				
				proximityAlert.setConfidence(nConfidence);

				if (proximityLogger != null) {
					if(bNewProximityEvent){
						if(isInProximityArea)
							proximityLogger.writeTS("Proximity In area '" + proximityAlert.getName() + "'");
						else
							proximityLogger.writeTS("Proximity Out area '" + proximityAlert.getName() + "'");
					}
					else if(bDwellEvent){
						if(isInProximityArea)
							proximityLogger.writeTS("Dwell In area '" + proximityAlert.getName() + "'");
						else
							proximityLogger.writeTS("Dwell Out area '" + proximityAlert.getName() + "'");
					}
					else{
						if (isInProximityArea) {
							// Only confidence values 1 to 3 add the confidence text to the log
							// line; other values are left out.
							if(nConfidence >= 1 && nConfidence <=3){
								proximityLogger.writeTS("Entered area '" + proximityAlert.getName() + "' Confidence level '" +geofenceBreachEvent.getConfidenceString()+"'");
							}else{
								proximityLogger.writeTS("Entered area '" + proximityAlert.getName() + "'");
							}
						}
						else{
							if(nConfidence >= 1 && nConfidence <=3){
								proximityLogger.writeTS("Departed area '" + proximityAlert.getName() + "' Confidence level '" +geofenceBreachEvent.getConfidenceString()+"'");
							}else{
								proximityLogger.writeTS("Departed area '" + proximityAlert.getName() + "'");
							}
						}
					}
				} else {
					Log.e(TAG, "proximityLogger null");
				}

				// Send alert to views
				for (ProximityMgrEventListener listener : eventListeners) {
					listener.onProximityAlert(proximityAlert);
				}

				// Create popup and status bar notification
				int icon = R.drawable.proximity_alert;
				CharSequence tickerText;
				if(bNewProximityEvent) {
					if(isInProximityArea)
						tickerText = "Proximity Alert - Proximity In Area";
					else
						tickerText = "Proximity Alert - Proximity Out Area";
				}
				else if(bDwellEvent){
					if(isInProximityArea)
						tickerText = "Proximity Alert - Dwell In Area";
					else
						tickerText = "Proximity Alert - Dwell Out Area";
				}
				else{
					tickerText = isInProximityArea ? "Proximity Alert - Entered Area" : "Proximity Alert - Departed Area";
				}
				alertNumber+=1;
				
				GregorianCalendar cal = new GregorianCalendar();
				CharSequence contentTitle = "Proximity Alert (" + proximityAlert.getName() + "):";
				CharSequence contentText;
				if(bNewProximityEvent){
					if(isInProximityArea)
						contentText = "Proximity In Area on" + cal.getTime().toLocaleString() + " local"; 
					else 
						contentText = "Proximity Out Area on" + cal.getTime().toLocaleString() + " local";
				}
				else if(bDwellEvent){
					if(isInProximityArea)
						contentText = "Dwell In Area on " + cal.getTime().toLocaleString() + " local"; 
					else 
						contentText = "Dwell Out Area on " + cal.getTime().toLocaleString() + " local";
				}
				else{
					contentText = isInProximityArea ? ("Entered Area on " + cal.getTime().toLocaleString() + " local") :
					    "Departed Area on " + cal.getTime().toLocaleString() + " local";
				}

		        Utility.SendNotification(icon, tickerText, contentTitle, contentText);

				// Send an SMS notification
				sendSMSNotification(DLTApplication.getInstance().getAppConfigParams().getProxAlertSmsNotifNumber(),
				    contentTitle + " " + contentText);
				Log.i(TAG, contentTitle + " " + contentText);
				
			} 
			else if(locEvent.getType() == LocEvent.EVENT_GEOFENCE_GEN_ALERT)
			{
				GeofenceGenAlertEvent geofenceGenAlertEvent = (GeofenceGenAlertEvent) locEvent;
				int nAlertType;
				
				nAlertType = geofenceGenAlertEvent.getAlertType();
				Log.d(TAG, "EVENT_GEOFENCE_GEN_ALERT alertType = " + nAlertType);
				
		        ProximityDciReport proximityDciReport = new ProximityDciReport();
		        long millis = System.currentTimeMillis();
		        proximityDciReport.setDiagTsMs(millis);
		        // Any alert type other than GNSS available is recorded as GNSS unavailable.
		        if(nAlertType == GeofenceGenAlertEvent.GENALERT_GNSS_AVAIABLE)
		        {
		        	proximityDciReport.setReportType(ProximityDciReport.PRIXIMITY_GEO_GENALERT_GNSS_AVAIL);
		        }
		        else
		        {
		        	proximityDciReport.setReportType(ProximityDciReport.PRIXIMITY_GEO_GENALERT_GNSS_UNAVAIL);
		        }

		        AddProximityStatusReports(proximityDciReport);
			}
		}
	}
	
	
		/**
		 * Forwards each GPS fix to every registered listener; the provider and status callbacks
		 * are ignored.
		 */
		protected class LocationListenerImpl implements LocationListener {
		
		public void onLocationChanged(Location location) {
			for (ProximityMgrEventListener listener : eventListeners) {
				listener.onLocationChanged(location);
			}
		}

		public void onProviderDisabled(String provider) { }
		public void onProviderEnabled(String provider) { }
		public void onStatusChanged(String provider, int status, Bundle extras) { }
	}
    
	
	/**
	 * Clears the list and the plot together so both show the same history.
	 */
	void ClearProximityStatusReports()
	{
		proximityStatusReports.clear();
		if(proximityStatusPlot != null)
		{
			proximityStatusPlot.ClearProximityStatusReports();
		}
	}
  
	/**
	 * Writes the report to the proximity log when logging is on and writes a logcat line for known
	 * report types. It then appends the report to the history and the plot. Report types without a
	 * case are stored without a logcat line.
	 */
	void AddProximityStatusReports(ProximityDciReport proximityDciReport)
	{
		long nReportType = proximityDciReport.getReportType();
		// The diagnostic timestamp is cast to long milliseconds both for the UTC string and for
		// the file log line.
		String strTime = GpsDateTime.getUTCTimeString((long) proximityDciReport.getDiagTsMs(), true);
		
		if(proximityLogger != null)
		{
			long uTs = (long) proximityDciReport.getDiagTsMs();
			String strLog = "ProximityDciEvents, TS = " + uTs + ", ReportType = " + proximityDciReport.getReportType();
			
			proximityLogger.writeTS(strLog);
		}
		
		switch((int) nReportType)
		{
			case 0:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log 0x1476. (" + proximityDciReport.getLatitude() + "," + proximityDciReport.getLongitude() + ": " + proximityDciReport.getHepe() + ")");
				break;
			case 1:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1299] EVENT_GPS_LM_MGP_ON");
				break;
			case 2:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1301] EVENT_GPS_LM_MGP_OFF");
				break;
			case 3:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[401] EVENT_GPS_SESSION_BEGIN");
				break;
			case 4:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[402] EVENT_GPS_SESSION_END");
				break;
			case 5:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1451] EVENT_CGPS_ME_DPO_STATUS - ON");
				break;
			case 6:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1451] EVENT_CGPS_ME_DPO_STATUS - OFF");
				break;
			case 7:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1600] EVENT_GPSXTRA_T_SESS_BEGIN");
				break;
			case 8:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1601] EVENT_GPSXTRA_T_SESS_DATA"); 
				break;
			case 9:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1602] EVENT_GPSXTRA_T_SESS_DONE"); 
				break;
			case 10:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1603] EVENT_GPSXTRA_T_SESS_END"); 
				break;
			case 11:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[1300] EVENT_GPS_LM_MGP_IDLE"); 
				break;
			case 12:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Event[2603] EVENT_GNSS_RCVR_STATE:DPO Sleep"); 
				break;
			case 13:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log [0x1833] WIFI On"); 
				break;
			case 14:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log [0x1833] WIFI Off"); 
				break;
			case 15:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log [0x1833] Sensor A On"); 
				break;
			case 16:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log [0x1833] Sensor C On"); 
				break;
			case 17:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log [0x1833] Sensor AC On"); 
				break;
			case 18:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log [0x1833] Sensor A Off"); 
				break;
			case 19:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log [0x1833] Sensor C Off"); 
				break;
			case 20:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive log [0x1833] Sensor AC Off"); 
				break;
			case 1000:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Breach report: Enter"); 
				break;
			case 1001:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Breach report: Leave"); 
				break;
			case 1002:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Gen Alert: Gnss Available"); 
				break;
			case 1003:
				Log.d(TAG, "AddProximityStatusReports: [" + strTime + "] receive Gen Alert: Gnss Unavailable"); 
				break;
		}
		proximityStatusReports.add(proximityDciReport);
		
		if(proximityStatusPlot != null)
		{
			proximityStatusPlot.AddProximityStatusReports(proximityDciReport);
		}
	}

	/**
	 * Only reports added after this call reach the plot; earlier history is not replayed. Passing
	 * null detaches the plot.
	 */
	public void setStatusPlot(ProximityStatusPlot proximityStatusPlot)
	{
		this.proximityStatusPlot = proximityStatusPlot;
	}
	
	/**
	 * Creates the ProximityMgr instance if needed and recovers the geofences
	 * using LocConnection.recoverGeofencesWithOneReport().
	 * Parameter -- (IN) Intent -- The IZat SDK intent passed in
	 *
	 */
	public static void startProximityMgrOnIZatSDKIntent(Context context, final Intent intent) {
		// Both the IZat SDK intent setting and the IZAT API type must be selected; otherwise this
		// only logs and returns.
		if (!DLTApplication.getInstance().getAppConfigParams().isRegisterIZatSDKIntent())
		{
			Log.i(TAG, "ProximityMgr.startProximityMgrOnIZatSDKIntent() is disabled - not register IZatSDK Intent");
			return;
		}
		
		if(DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_IZAT)
		{
			Log.i(TAG, "ProximityMgr.startProximityMgrOnIZatSDKIntent() failed. Selected API is not IZatSDK");
			return;
		}
		
		// Create the ProximityMgr instance
		ProximityMgr proximityMgr = ProximityMgr.getInstance();
		if (proximityMgr == null)
		{
			// A new instance is initiated on the IZAT path, which also turns logging on, so breach
			// events on the recovered geofences are handled.
			proximityMgr = new ProximityMgr(context);
			proximityMgr.initiate();
		}
		
		// Recover the geofences
		try {
			proximityMgr.recoverGeofencesWithOneReport(intent);
		}
		catch (Exception e) {
			Log.e(TAG, "ProximityMgr.recoverGeofences() fail. " + e.toString());
			return;
		}
		
		Log.i(TAG, "ProximityMgr.startProximityMgrOnIZatSDKIntent() succeeded");
	}
	
	/**
	 * Checks whether the current locConnection instance is an IzatSDKLocConnection. If so, it uses its API
	 * recoverGeofencesWithOneReport() to recover the geofences into the alert list.
	 * Parameter -- (IN) Intent -- The IZat SDK intent passed in
	 * 
	 */
	private void recoverGeofencesWithOneReport(Intent intent) {
		// Class.forName throws ClassNotFoundException when the IZat connection class cannot be
		// loaded; the catch below only logs it. Without a connection nothing happens.
		try{
			if(locConnection != null)
			{
				String izatPackage = "com.qualcomm.qti.locapi.izat.IzatSDKLocConnection";
				
				Class<?> IzatSDKLocConnection = Class.forName(izatPackage);
				if(IzatSDKLocConnection != null)
				{
					if(IzatSDKLocConnection.isInstance(locConnection))
					{		
						// The list is emptied so the connection can refill it from the intent.
						// Alerts cleared here are not deactivated first.
						proximityAlerts.clear();
						locConnection.recoverGeofencesWithOneReport(proximityAlerts, intent);
					}
					else
					{
						Log.i(TAG, "ProximityMgr.recoverGeofences() failed: locConnection is not IzatSDKLocConnection");
					}
				}
				else
				{
					Log.i(TAG, "ProximityMgr.recoverGeofences() failed: locConnection is null");
				}
			}
		}catch(Exception ex) {
			Log.i(TAG, "Unable to start recoverGeofencesWithOneReport" + ex.toString());
		}
	}
}
