/*
 * Keeps three logging check boxes (on-device logging, Loc API logging and combined session loop
 * logs) in step with the session config object held by the application. onCreate loads the
 * preference XML, then copies the config into the default shared preferences and the check boxes.
 * onResume repeats that copy so the screen shows changes made elsewhere, and onPause copies the
 * stored preferences back into the config. The keys used here must match those in the XML, or
 * findPreference finds nothing.
 */
package com.qualcomm.qct.dlt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.qualcomm.qct.locsession.standard.SessionConfigParams;

public class LoggingPrefsActivity extends PreferenceActivity {

	static final String TAG = LoggingPrefsActivity.class.getSimpleName();
	
	String configFileName = "default";

	
	/**
	 * Reads each key with a default of false, so a key that was never stored turns its option off.
	 * It always returns true, and the callers here ignore the result.
	 */
	@SuppressWarnings("deprecation")
	protected boolean SetConfigFromPrefs(SessionConfigParams configParams) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

		// Enable on-device logging
		if (prefs.getBoolean("onDeviceLogging", false))
			configParams.setOnDeviceLoggingEnabled(true);
		else
			configParams.setOnDeviceLoggingEnabled(false);

		// Loc API logging
		if (prefs.getBoolean("logLocAPI", false))
			configParams.setLogLocAPI(true);
		else
			configParams.setLogLocAPI(false);
		
		// Combine session loop logs
		if (prefs.getBoolean("combineSessLoopLogs", false))
			configParams.setCombineSessLoopLogs(true);
		else
			configParams.setCombineSessLoopLogs(false);

	
		return true;
	}


	/**
	 * Writes each config flag into both the preference file and its check box. The preference XML
	 * must already be loaded, because findPreference returns null before that and setChecked would
	 * then throw.
	 */
	@SuppressWarnings("deprecation")
	protected boolean SetPrefsFromConfig(SessionConfigParams configParams) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		SharedPreferences.Editor ed = prefs.edit();

		// Removes only this screen's keys in the default preference file before they are written.
		ed.remove("onDeviceLogging").remove("logLocAPI").remove("combineSessLoopLogs");
		CheckBoxPreference cb;
    
		cb = (CheckBoxPreference)findPreference("onDeviceLogging");
		if (configParams.isOnDeviceLoggingEnabled()) {
			ed.putBoolean("onDeviceLogging", true);
			cb.setChecked(true);
		} else {
			ed.putBoolean("onDeviceLogging", false);
			cb.setChecked(false);
		}
		
		cb = (CheckBoxPreference)findPreference("logLocAPI");
		if (configParams.isLogLocAPI()) {
			ed.putBoolean("logLocAPI", true);
			cb.setChecked(true);
		} else {
			ed.putBoolean("logLocAPI", false);
			cb.setChecked(false);
		}
		
		cb = (CheckBoxPreference)findPreference("combineSessLoopLogs");
		if (configParams.isCombineSessLoopLogs()) {
			ed.putBoolean("combineSessLoopLogs", true);
			cb.setChecked(true);
		} else {
			ed.putBoolean("combineSessLoopLogs", false);
			cb.setChecked(false);
		}
		
		// commit writes synchronously, so the file holds the new values before this method
		// returns.
		ed.commit();

		return true;
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		DLTApplication app = (DLTApplication)getApplication();
		SetConfigFromPrefs(app.getSessionConfigParams());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		DLTApplication app = (DLTApplication)getApplication();
		SetPrefsFromConfig(app.getSessionConfigParams());

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before SetPrefsFromConfig below, which looks up the check boxes by key.
		addPreferencesFromResource(R.xml.loggingettingsmenu);

		ListView lv = this.getListView();
		lv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		lv.setCacheColorHint(android.graphics.Color.TRANSPARENT);


		// Populate values from global config parameters
		DLTApplication app = (DLTApplication)getApplication();
		SetPrefsFromConfig(app.getSessionConfigParams());
	}
}
