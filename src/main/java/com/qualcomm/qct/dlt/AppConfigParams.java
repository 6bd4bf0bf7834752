/*
 * Keeps the app's settings in memory with built-in defaults and saves them to two files.
 * WriteToFile turns the settings into a java.util.Properties file, by default .appConfigParams in
 * the app's files directory. ReadFromFile loads that file back, and creates it from the current
 * values when it is missing. A second plain-text file of KEY=value lines holds battery, GNSS
 * engine and sensor power figures; CreateDefultPowerConfig writes it and ReadPowerConfig parses it
 * line by line. The getters and setters read and write the fields directly, with no range checks
 * and no synchronization.
 */
package com.qualcomm.qct.dlt;

import android.app.Application;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class AppConfigParams
{
	private static final String TAG = AppConfigParams.class.getSimpleName();
	/**
	 * These two constants must stay equal to the literal keys that WriteToFile uses for the same
	 * settings, because ReadFromFile looks the values up through the constants.
	 */
	private static final String AUTO_START_PROXIMITY_ALERTS_ONBOOT = "autoStartProximityAertsOnBoot";
	private static final String LOG_PROXIMITY_EVENTS = "logProximityEvents";
	private boolean autoStartProximityAertsOnBoot = false;
	private boolean logProximityEvents;
	private String autoStartProximityAlertsFile;

	private boolean overrideScreenLock = false;
	/**
	 * Held only in memory: neither WriteToFile nor ReadFromFile saves or restores this value.
	 */
	private int prevSystemScreenTimeout;

	private boolean androidAPIEventLogging = false;

	/**
	 * The initializer can use DEFAULT_MAX_SESSION_HISTORY even though it is declared below,
	 * because static constants are set before any instance field.
	 */
	private int maxSessionHistory = DEFAULT_MAX_SESSION_HISTORY;
	private int consecutiveNoFixes = DEFAULT_CONSEC_NO_FIX_ALARM;
	static final int DEFAULT_MAX_SESSION_HISTORY = 4000;
	static final int DEFAULT_CONSEC_NO_FIX_ALARM = 3;

	private boolean nonSessionODLEnabled;

	/**
	 * Starts as null. WriteToFile saves a null value as the text "null", and ReadFromFile turns
	 * that text, or a missing key, into an empty string.
	 */
	private String proxAlertSmsNotifNumber;
	private boolean checkLocationService = true;
	/**
	 * The radius and responsiveness are saved as decimal text and parsed back. A missing key
	 * leaves the current value in place.
	 */
	private double proximityAlertDefaultRadius = 50;
	private int proximityAlertDefaultResponsiveness = 3;
	private boolean proximityFixShow = true;
	private boolean proximityFixShowUnc = false;

	//Geofence usage report types
	public static final int APP_CONF_GEOFENCE_REPORT_TYPE_BREACH               = 1;
	public static final int APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED              = 2;
	public static final int APP_CONF_GEOFENCE_REPORT_TYPE_PROXIMITY            = 3;
	public static final int APP_CONF_GEOFENCE_REPORT_TYPE_BREACH_PROXIMITY     = 4; //combo Breach + Proximity
	public static final int APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED_PROXIMITY    = 5; //combo Batched + Proximity

	/**
	 * Holds one of the APP_CONF_GEOFENCE_REPORT_TYPE_* codes, 1 to 5, and defaults to 2, the
	 * batched type. It is saved under the key "geofenceUseReportType", and any integer found there
	 * is accepted.
	 */
	private int proximityUseReportType = APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED;
	private boolean bRegisterIZatSDKIntent   = false;
	private boolean bUnregisterIZatSDKIntent = false;

	/**
	 * The power figures are in V, mAh, Wh and mA, as labelled in the power config file. They are
	 * not part of the properties file, and only ReadPowerConfig changes them after construction.
	 */
	private double  powerConf_BatteryVoltage          = 3.7;
	private int     powerConf_BatteryCapacityCurrent  = 1500;
	private double  powerConf_BatteryCapacityEngergy  = 5.6;
	private int     powerConf_GnssEngineOnUsage       = 45;
	private int     powerConf_GnssEngineIdleUsage     = 22;
	private int     powerConf_SensorOnUsage           = 1;
	private boolean powerEstimationEnabled            = false;
	private boolean locBatchingDensityPlotEnabled     = false;

	private boolean automotiveDREnabled = false;

	private int snspbInjectLatency = 10;

	/**
	 * The Application argument is not stored, so every field starts from its declared initializer.
	 */
	public AppConfigParams( Application app ) {
	}

	public boolean isAndroidAPIEventLogging() {
		return androidAPIEventLogging;
	}

	public void setAndroidAPIEventLogging(boolean androidAPIEventLogging) {
		this.androidAPIEventLogging = androidAPIEventLogging;
	}

	public boolean isOverrideScreenLock()
	{
		return overrideScreenLock;
	}

	public void setOverrideScreenLock(boolean overrideScreenLock)
	{
		this.overrideScreenLock = overrideScreenLock;
	}

	public int getMaxSessionHistory()
	{
		return maxSessionHistory;
	}

	/**
	 * The value is not checked, so zero or negative values are stored and saved as given.
	 */
	public void setMaxSessionHistory(int maxSessHistory)
	{
		maxSessionHistory = maxSessHistory;
	}

	public int getConsecutiveNoFixes()
	{
		return consecutiveNoFixes;
	}

	public void setConsecutiveNoFixes(int consecutiveNoFixes)
	{
		this.consecutiveNoFixes = consecutiveNoFixes;
	}

	public boolean isAutoStartProximityAertsOnBoot()
	{
		return autoStartProximityAertsOnBoot;
	}

	public void setAutoStartProximityAertsOnBoot(boolean autoStartProximityAertsOnBoot)
	{
		this.autoStartProximityAertsOnBoot = autoStartProximityAertsOnBoot;
	}

	public String getAutoStartProximityAlertsFile()
	{
		return autoStartProximityAlertsFile;
	}

	public void setAutoStartProximityAlertsFile(
			String autoStartProximityAlertsFile)
	{
		this.autoStartProximityAlertsFile = autoStartProximityAlertsFile;
	}

	public boolean isLogProximityEvents()
	{
		return logProximityEvents;
	}

	public void setLogProximityEvents(boolean logProximityEvents)
	{
		this.logProximityEvents = logProximityEvents;
	}

	public String getProxAlertSmsNotifNumber()
	{
		return proxAlertSmsNotifNumber;
	}

	public void setProxAlertSmsNotifNumber(String smsNotifNumber)
	{
		proxAlertSmsNotifNumber = smsNotifNumber;
	}

	public boolean isNonSessionODLEnabled()
	{
		return nonSessionODLEnabled;
	}

	public void setNonSessionODLEnabled(boolean nonSessionODLEnabled)
	{
		this.nonSessionODLEnabled = nonSessionODLEnabled;
	}

	public int getPrevSystemScreenTimeout()
	{
		return prevSystemScreenTimeout;
	}

	public void setPrevSystemScreenTimeout(int prevSystemScreenTimeout)
	{
		this.prevSystemScreenTimeout = prevSystemScreenTimeout;
	}

	public boolean isCheckLocationService()
	{
		return checkLocationService;
	}

	public void setCheckLocationService(boolean checkLocationService)
	{
		this.checkLocationService = checkLocationService;
	}

	public boolean isProximityFixShow()
	{
		return proximityFixShow;
	}

	public void setProximityFixShow(boolean proximityFixShow)
	{
		this.proximityFixShow = proximityFixShow;
	}

	public boolean isProximityFixShowUnc()
	{
		return proximityFixShowUnc;
	}

	public void setProximityFixShowUnc(boolean proximityFixShowUnc)
	{
		this.proximityFixShowUnc = proximityFixShowUnc;
	}

	public double getProximityAlertDefaultRadius()
	{
		return proximityAlertDefaultRadius;
	}

	public void setProximityAlertDefaultRadius(double proximityAlertDefaultRadius)
	{
		this.proximityAlertDefaultRadius = proximityAlertDefaultRadius;
	}

	public int getProximityAlertDefaultResponsiveness()
	{
		return proximityAlertDefaultResponsiveness;
	}

	public void setProximityAlertDefaultResponsiveness(int proximityAlertDefaultResponsiveness)
	{
		this.proximityAlertDefaultResponsiveness = proximityAlertDefaultResponsiveness;
	}

	public int getProximityUseReportType()
	{
		return proximityUseReportType;
	}

	public void setProximityUseReportType(int proximityUseReportType)
	{
		this.proximityUseReportType = proximityUseReportType;
	}

	/**
	 * @return the bRegisterIZatSDKIntent
	 */
	public boolean isRegisterIZatSDKIntent() {
		return bRegisterIZatSDKIntent;
	}

	/**
	 * @param bRegisterIntent the bRegisterIZatSDKIntent to set
	 */
	public void setRegisterIZatSDKIntent(boolean bRegisterIntent) {
		this.bRegisterIZatSDKIntent = bRegisterIntent;
	}

	/**
	 * @return the bUnregisterIZatSDKIntent
	 */
	public boolean isUnregisterIZatSDKIntent() {
		return bUnregisterIZatSDKIntent;
	}

	/**
	 * @param bUnregisterIntent the bUnregisterIZatSDKIntent to set
	 */
	public void setUnregisterIZatSDKIntent(boolean bUnregisterIntent) {
		this.bUnregisterIZatSDKIntent = bUnregisterIntent;
	}

	public double getPowerConfBatteryVoltage() {
		return powerConf_BatteryVoltage;
	}

	public int getPowerConfBatteryCapacityCurrent() {
		return powerConf_BatteryCapacityCurrent;
	}

	public double getPowerConfBatteryCapacityEngergy() {
		return powerConf_BatteryCapacityEngergy;
	}

	public int getPowerConfGnssEngineOnUsage() {
		return powerConf_GnssEngineOnUsage;
	}

	public int getPowerConfGnssEngineIdleUsage() {
		return powerConf_GnssEngineIdleUsage;
	}

	public int getPowerConfSensorOnUsage() {
		return powerConf_SensorOnUsage;
	}

	public boolean isPowerEstimationEnabled() {
		return powerEstimationEnabled;
	}

	public void SetPowerEstimationEnabled( boolean bEnabled ) {
		powerEstimationEnabled = bEnabled;
	}

	public boolean isLocBatchingDensityPlotEnabled() {
		return locBatchingDensityPlotEnabled;
	}

	public void setLocBatchingDensityPlotEnabled(boolean enabled) {
		this.locBatchingDensityPlotEnabled = enabled;
	}

	public boolean isAutomotiveDREnabled() {
		return automotiveDREnabled;
	}

	public void SetAutomotiveDREnabled( boolean bEnabled ) {
		this.automotiveDREnabled = bEnabled;
	}

	public int getSnspbInjectLatency() {
		return snspbInjectLatency;
	}

	public void setSnspbInjectLatency( int nSnspbInjectLatency ){
		this.snspbInjectLatency = nSnspbInjectLatency;
	}

    /**
     * Builds the default path from the files directory of the context returned by
     * DLTApplication.getInstance(). The file name starts with a dot, so it is hidden in plain
     * directory listings.
     */
    public boolean WriteToFile() {
        String appName = DLTApplication.getInstance().getApplicationContext().getFilesDir().getPath();
        return WriteToFile(appName + "/" + ".appConfigParams");
    }

	/**
	 * Saves every persisted setting as text and returns false if the file cannot be opened or
	 * written. Booleans are saved as "true" or "false". Numbers are saved through string
	 * concatenation, so 4000 becomes "4000" and a radius of 50 becomes "50.0", independent of the
	 * locale.
	 */
	public boolean WriteToFile(String fullPathName) {
		Log.i(TAG, "App config params write to " + fullPathName);

		try
		{
			Properties p = new Properties();
			p.clear();

			if (isOverrideScreenLock())
				p.setProperty("OverrideScreenLock", "true");
			else
				p.setProperty("OverrideScreenLock", "false");

			if (isAndroidAPIEventLogging())
				p.setProperty("AndroidAPIEventLogging", "true");
			else
				p.setProperty("AndroidAPIEventLogging", "false");

			if ( isNonSessionODLEnabled() )
				p.setProperty( "NonSessionOnDeviceLogging", "true" );
			else
				p.setProperty( "NonSessionOnDeviceLogging", "false" );

			String str = "";
			// Starting from an empty string turns the int into its decimal text before the value
			// is stored.
			str+=maxSessionHistory;
			p.setProperty("MaxSessHistory", str.toString());

			str = "";
			str+=consecutiveNoFixes;
			p.setProperty("ConsecutiveNoFixes", str.toString());

			if (isAutoStartProximityAertsOnBoot())
				p.setProperty("autoStartProximityAertsOnBoot", "true");
			else
				p.setProperty("autoStartProximityAertsOnBoot", "false");

			if (isLogProximityEvents())
				p.setProperty("logProximityEvents", "true");
			else
				p.setProperty("logProximityEvents", "false");

			// A null field is concatenated as the text "null" rather than left as a missing key;
			// ReadFromFile maps that text back when reading.
			str = "";
			str += autoStartProximityAlertsFile;
			p.setProperty("AutoStartProximityAlertsFile", str.toString());

			str = "";
			str += proxAlertSmsNotifNumber;
			p.setProperty("ProxAlertSmsNotifNumber", str.toString());

			if (isCheckLocationService())
				p.setProperty("checkLocationService", "true");
			else
				p.setProperty("checkLocationService", "false");

			if (isProximityFixShow())
				p.setProperty("proximityFixShow", "true");
			else
				p.setProperty("proximityFixShow", "false");

			if (isProximityFixShowUnc())
				p.setProperty("proximityFixShowUnc", "true");
			else
				p.setProperty("proximityFixShowUnc", "false");

			str = "";
			str += proximityAlertDefaultRadius;
			p.setProperty("proximityAlertDefaultRadius", str.toString());

			str = "";
			str += proximityAlertDefaultResponsiveness;
			p.setProperty("proximityAlertDefaultResponsiveness", str.toString());

			str = "";
			str += proximityUseReportType;
			// The field is stored under a key name that differs from the field name, and
			// ReadFromFile reads it back under that same key.
			p.setProperty("geofenceUseReportType", str.toString());

			if (isRegisterIZatSDKIntent())
				p.setProperty("proximityRegisterIzatSDKIntent", "true");
			else
				p.setProperty("proximityRegisterIzatSDKIntent", "false");

			if (isUnregisterIZatSDKIntent())
				p.setProperty("proximityUnregisterIzatSDKIntent", "true");
			else
				p.setProperty("proximityUnregisterIzatSDKIntent", "false");

			if (isPowerEstimationEnabled())
				p.setProperty("PowerEstimationEnabled", "true");
			else
				p.setProperty("PowerEstimationEnabled", "false");

			if (isLocBatchingDensityPlotEnabled())
				p.setProperty("locBatchingDensityPlotEnabled", "true");
			else
				p.setProperty("locBatchingDensityPlotEnabled", "false");

			if (isAutomotiveDREnabled())
				p.setProperty("automotiveDREnabled", "true");
			else
				p.setProperty("automotiveDREnabled", "false");

			str = "";
			str += snspbInjectLatency;
			p.setProperty("snspbInjectLatency", str.toString());

			//save setting
			FileOutputStream fos = new FileOutputStream(fullPathName);
			// Properties.store writes a comment line and a timestamp line before the entries, in
			// no fixed key order, and replaces any existing file at this path.
			p.store(fos, "");
			fos.close();

		}
		catch (FileNotFoundException e) {
			Log.i(TAG, "App config params failed write to " + fullPathName);
			return false;
		}
		catch (IOException e) {
			Log.i(TAG, "App config params failed write to " + fullPathName);
			return false;
		}
		return true;
	}

	/**
	 * Only keys present in the file overwrite numeric fields and the first three booleans. The
	 * other booleans, and the two strings, are reset to fixed defaults when their key is missing.
	 * A missing file makes the method write the current settings there and return false. Any other
	 * I/O error returns false and leaves the fields set so far.
	 */
	public boolean ReadFromFile(String fullPathName) {

		  Properties p = new Properties();
		  p.clear();
		  FileInputStream fis = null;

		  try {

		    //load property file
		    fis = new FileInputStream(fullPathName);
		    p.load(fis);
		    String str;
		    str = p.getProperty("OverrideScreenLock");
			if (str != null)
			{
				// Any value except exactly "false" counts as true here, so "FALSE" or "no" turns
				// the setting on.
				if ((str.compareTo("false") == 0))
					overrideScreenLock = false;
				else
					overrideScreenLock = true;
			}


		    str = p.getProperty("AndroidAPIEventLogging");
			if (str != null)
			{
				if ((str.compareTo("false") == 0))
					androidAPIEventLogging = false;
				else
					androidAPIEventLogging = true;
			}

		    str = p.getProperty("NonSessionOnDeviceLogging");
			if (str != null)
			{
				if ((str.compareTo("false") == 0))
					nonSessionODLEnabled = false;
				else
					nonSessionODLEnabled = true;
			}

			str = p.getProperty("MaxSessHistory");
			if (str != null)
			{
				// A value that is not a number throws NumberFormatException. No catch here handles
				// it, so it leaves the method after the finally block closes the stream, and
				// fields assigned earlier keep their new values.
				maxSessionHistory = Integer.parseInt(str.toString().trim());
			}

			str = p.getProperty("ConsecutiveNoFixes");
			if (str != null)
			{
				consecutiveNoFixes = Integer.parseInt(str.toString().trim());
			}

			// From here on, booleans count as true only for exactly "true". A missing key yields
			// the default passed to getProperty, not the current field value, so "TRUE" or a
			// missing key makes this setting false.
			str = p.getProperty(AUTO_START_PROXIMITY_ALERTS_ONBOOT, "false");
			if (str.compareTo("true") == 0)
				setAutoStartProximityAertsOnBoot(true);
			else
				setAutoStartProximityAertsOnBoot(false);

		    str = p.getProperty(LOG_PROXIMITY_EVENTS, "false");
		    if (str.compareTo("true") == 0)
		    	setLogProximityEvents(true);
		    else
		    	setLogProximityEvents(false);

		    str = p.getProperty("AutoStartProximityAlertsFile");
			// Only the exact text "null" written by WriteToFile for a null field maps back to
			// null. A missing key also yields null through getProperty.
			if ("null".equals(str))
				str = null;
			autoStartProximityAlertsFile = str;

		    // A missing key gives an empty string. The "null" check ignores case, so both "null"
		    // and "NULL" become "".
		    str = p.getProperty("ProxAlertSmsNotifNumber", "");
		    proxAlertSmsNotifNumber = str;

		    if(str.toLowerCase().compareTo("null") == 0)
		    	proxAlertSmsNotifNumber = "";

		    // The default here is "true", so a missing key turns this check on, while any value
		    // other than "true" turns it off.
		    str = p.getProperty("checkLocationService", "true");
		    if (str.compareTo("true") == 0)
		    	setCheckLocationService(true);
		    else
		    	setCheckLocationService(false);

		    str = p.getProperty("proximityFixShow", "true");
		    if (str.compareTo("true") == 0)
		    	setProximityFixShow(true);
		    else
		    	setProximityFixShow(false);

		    str = p.getProperty("proximityFixShowUnc", "false");
		    if (str.compareTo("true") == 0)
		    	setProximityFixShowUnc(true);
		    else
		    	setProximityFixShowUnc(false);

			str = p.getProperty("proximityAlertDefaultRadius");
			if (str != null)
			{
				proximityAlertDefaultRadius = Double.parseDouble(str.toString().trim());
			}

			str = p.getProperty("proximityAlertDefaultResponsiveness");
			if (str != null)
			{
				proximityAlertDefaultResponsiveness = Integer.parseInt(str.toString().trim());
			}

			str = p.getProperty("geofenceUseReportType");
			if (str != null)
			{
				// The value is not checked against the five report-type constants.
				proximityUseReportType = Integer.parseInt(str.toString().trim());
			}

		    str = p.getProperty("proximityRegisterIzatSDKIntent", "false");
		    if (str.compareTo("true") == 0)
		    	setRegisterIZatSDKIntent(true);
		    else
		    	setRegisterIZatSDKIntent(false);

		    str = p.getProperty("proximityUnregisterIzatSDKIntent", "false");
		    if (str.compareTo("true") == 0)
		    	setUnregisterIZatSDKIntent(true);
		    else
		    	setUnregisterIZatSDKIntent(false);

		    str = p.getProperty("PowerEstimationEnabled", "false");
		    if (str.compareTo("true") == 0)
		    	SetPowerEstimationEnabled(true);
		    else
		    	SetPowerEstimationEnabled(false);

		    str = p.getProperty("automotiveDREnabled", "false");
		    if (str.compareTo("true") == 0)
		    	SetAutomotiveDREnabled(true);
		    else
		    	SetAutomotiveDREnabled(false);

		    str = p.getProperty("locBatchingDensityPlotEnabled", "false");
		    if (str.compareTo("true") == 0)
		        setLocBatchingDensityPlotEnabled(true);
		    else
		        setLocBatchingDensityPlotEnabled(false);

			str = p.getProperty("snspbInjectLatency");
			if (str != null)
			{
				snspbInjectLatency = Integer.parseInt(str.toString().trim());
			}

		    // The finally block below also closes the input stream on the error paths.
		    fis.close();
		  }
		  catch (FileNotFoundException e) {
			  //create the file from the current settings
				WriteToFile(fullPathName);
		      return false;
		  }
		  catch (IOException e) {
		      return false;
		  }
		  finally {
		      if (fis != null) {
		          try {
		              fis.close();
		          } catch (IOException e) {
		          }
		      }
		  }
		return true;

	}

	/**
	 * Builds a report of just three settings: screen-lock override, API/event logging and maximum
	 * session history. Each yes/no line is preceded by a blank line.
	 */
	public String displaySettings()
	{
		String out = "";
		if (overrideScreenLock)
			out += "\nOverride Screen Lock : Yes\n";
		else
			out += "\nOverride Screen Lock: No\n";
		if (androidAPIEventLogging)
			out += "\nAndroid API/Event Logging : Yes\n";
		else
			out += "\nAndroid API/Event Logging: No\n";
		out += String.format("Max Session History: %d\n",  maxSessionHistory);
		return out;
	}

	/**
	 * Overwrites the file, since FileWriter is opened with append set to false, with the current
	 * power values in the KEY=value form that ReadPowerConfig parses. They are the built-in
	 * defaults unless ReadPowerConfig has changed them. The text goes out in three flushed blocks.
	 * Any exception returns false, and the writer is closed in finally.
	 */
	public boolean CreateDefultPowerConfig(String fullPathName)
	{
		BufferedWriter outputStream = null;
		boolean rc = true;

		try {
		    outputStream = new BufferedWriter(new FileWriter(fullPathName, false), 2000);

		    String str;
		    str = "# Power usage config\n\n\n";

		    str += "################################\n";
		    str += "##### Battery Properties   #####\n";
		    str += "################################\n\n";

		    str +="# Battery Voltage. Unit (V)\n";
			String strTmp;
			// Locale.US keeps a '.' as the decimal separator, so 3.7 is written as
			// "BATTERY_VOLTAGE=3.7" and Double.parseDouble can read it back.
			strTmp = String.format(Locale.US, "BATTERY_VOLTAGE=%.1f\n", powerConf_BatteryVoltage);
			str += strTmp;

			str +="# Battery capacity in current. Unit(mAh)\n";
			strTmp = String.format("BATTERY_CAPACITY_CURRENT=%d\n", powerConf_BatteryCapacityCurrent);
			str += strTmp;

			str +="# Battery capacity in energy. Unit(Wh)\n";
			strTmp = String.format(Locale.US, "BATTERY_CAPACITY_ENERGY=%.1f\n", powerConf_BatteryCapacityEngergy);
			str += strTmp;


			str += "\n\n";
			outputStream.write( str );
			outputStream.flush();

		    str = "####################################\n";
		    str += "##### GNSS Engine Power Usage  #####\n";
		    str += "####################################\n\n";

		    str +="# GNSS Engine ON Current usage. Unit (mA)\n";
			// This key is spelled "MODE_ON_USAGEE", and ReadPowerConfig still finds it because it
			// matches lines by the prefix "MODE_ON_USAGE".
			strTmp = String.format("MODE_ON_USAGEE=%d\n", powerConf_GnssEngineOnUsage);
			str += strTmp;

		    str += "# GNSS Engine IDLE Current usage. Unit (mA)\n";
			strTmp = String.format("MODE_IDLE_USAGE=%d\n", powerConf_GnssEngineIdleUsage);
			str += strTmp;

			str += "\n\n";
			outputStream.write( str );
			outputStream.flush();

		    str = "####################################\n";
		    str += "##### Sensor Power Usage       #####\n";
		    str += "####################################\n\n";

		    str +="# Sensor On Current usage. Unit (mA)\n";
			strTmp = String.format("SENSOR_ON_USAGEE=%d\n", powerConf_SensorOnUsage);
			str += strTmp;

			outputStream.write( str );
			outputStream.flush();
		}
		catch ( Exception e) {
			rc = false;
	    }
	    finally {
	        if (outputStream != null) {
	            try {
	                outputStream.close();
	            } catch ( IOException e ) {
	            }
	        }
	    }

		return rc;
	}

	/**
	 * Reads the file line by line and updates a field for each line whose start matches a known
	 * key. Lines matching no key, such as "#" comments and blank lines, are skipped. It returns
	 * false on any error; values parsed before the failing line stay set, and the rest of the file
	 * is not read.
	 */
	public boolean ReadPowerConfig(String fullPathName)
	{
		BufferedReader bufReader = null;

		String line;
		boolean rc = true;

		try {
			bufReader = new BufferedReader(new FileReader(fullPathName));

			while ( (line = bufReader.readLine()) != null)
			{
				// Matching is by prefix, so text after the key name before "=" is accepted, as
				// with "MODE_ON_USAGEE". The keys do not share prefixes, so the order of the
				// branches does not change which field a line sets.
				if (line.startsWith("BATTERY_VOLTAGE"))
				{
					// The value is the text after the first "=". A line with no "=" throws
					// ArrayIndexOutOfBoundsException. Integer.parseInt rejects spaces around the
					// number, so "BATTERY_CAPACITY_CURRENT= 1500" fails, while Double.parseDouble
					// ignores leading and trailing whitespace.
					String[] lineElements = line.split("=");
					String element = null;
					element = lineElements[1];
					powerConf_BatteryVoltage = Double.parseDouble(element);
				}
				else if (line.startsWith("BATTERY_CAPACITY_CURRENT"))
				{
					String[] lineElements = line.split("=");
					String element = null;
					element = lineElements[1];
					powerConf_BatteryCapacityCurrent = Integer.parseInt(element);
				}
				else if (line.startsWith("BATTERY_CAPACITY_ENERGY"))
				{
					String[] lineElements = line.split("=");
					String element = null;
					element = lineElements[1];
					powerConf_BatteryCapacityEngergy = Double.parseDouble(element);
				}
				else if (line.startsWith("MODE_ON_USAGE"))
				{
					String[] lineElements = line.split("=");
					String element = null;
					element = lineElements[1];
					powerConf_GnssEngineOnUsage = Integer.parseInt(element);
				}
				else if (line.startsWith("MODE_IDLE_USAGE"))
				{
					String[] lineElements = line.split("=");
					String element = null;
					element = lineElements[1];
					powerConf_GnssEngineIdleUsage = Integer.parseInt(element);
				}
				else if (line.startsWith("SENSOR_ON_USAGEE"))
				{
					String[] lineElements = line.split("=");
					String element = null;
					element = lineElements[1];
					powerConf_SensorOnUsage = Integer.parseInt(element);
				}
			}
		}
		catch (FileNotFoundException e) {
			rc = false;
	    }
		catch (IOException e) {
			rc = false;
	    }
		catch ( Exception e) {
			rc = false;
	    }
	    finally {
	        if (bufReader != null) {
	            try {
	                bufReader.close();
	            } catch ( IOException e ) {
	            }
	        }
	    }

	    return rc;

	}
}
