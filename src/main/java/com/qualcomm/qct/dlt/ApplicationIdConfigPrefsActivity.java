/*
 * Lets the user edit the application id settings of the app-wide SessionConfigParams through a
 * preference screen. On create and on each resume, SetPrefsFromConfig copies the config's name,
 * provider, version and two validity flags into the default SharedPreferences and the on-screen
 * widgets. On pause, SetConfigFromPrefs copies the stored values back into the same config object,
 * so edits reach the config only when the screen pauses. Listeners keep each text summary in step
 * with edits, fill each edit box with the stored text before it opens, and clear the version-valid
 * box when the id-valid box is unchecked.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.qualcomm.qct.locsession.standard.SessionConfigParams;

public class ApplicationIdConfigPrefsActivity extends PreferenceActivity {
	protected static final String TAG = ApplicationIdConfigPrefsActivity.class
			.getSimpleName();
	protected SharedPreferences prefs = null;

	/**
	 * Reads five keys from the default preferences into configParams and returns true, or shows
	 * the dialog and returns false if a setter throws. The message is replaced before each step,
	 * so the dialog names the last step reached: an exception from setAppIdProvider shows "Invalid
	 * Value (Application Provider)". The OK button only dismisses.
	 */
	protected boolean SetConfigFromPrefs(SessionConfigParams configParams) {
		AlertDialog alertDlg = new AlertDialog.Builder(this).create();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		try {
			{
				alertDlg.setTitle("ERROR");

				alertDlg.setMessage("Invalid Value (Application Name)");
				String text = prefs.getString("appNamePref", "");
				configParams.setAppIdName(text);

				alertDlg.setMessage("Invalid Value (Application Provider)");
				text = prefs.getString("appProviderPref", "");
				configParams.setAppIdProvider(text);

				// No message is set for the two flags, so a throw from either flag setter still
				// shows the Application Provider message.
				boolean checked = prefs.getBoolean("appVersionValidPref", false);
				configParams.setAppIdVersionValid(checked);
				
				checked = prefs.getBoolean("appIdValidPref", false);
				configParams.setAppIdValid(checked);
				
				alertDlg.setMessage("Invalid Value (Application Version)");
				String version = prefs.getString("appVersionPref", "");
				configParams.setAppIdVersion(version);

			}

		} catch (Exception e) {
			alertDlg.setButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alertDlg.show();

			return false;

		}

		return true;
	}

	/**
	 * Copies configParams into both the stored preferences and the widgets, then rebuilds the
	 * three text summaries; it always returns true. The four keyed preferences must already be
	 * inflated, because findPreference results are used without a null check.
	 */
	protected boolean SetPrefsFromConfig(SessionConfigParams configParams) {		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	
		SharedPreferences.Editor ed = prefs.edit();
		
		CheckBoxPreference cb = null;
		
		cb = (CheckBoxPreference) findPreference("appVersionValidPref");
		if (configParams.isAppIdVersionValid()) {
			ed.putBoolean("appVersionValidPref", true);
			cb.setChecked(true);
		} else {
			ed.putBoolean("appVersionValidPref", false);
			cb.setChecked(false);
		}
		
		cb = (CheckBoxPreference) findPreference("appIdValidPref");
		if (configParams.isAppIdValid()) {
			ed.putBoolean("appIdValidPref", true);
			cb.setChecked(true);
		} else {
			ed.putBoolean("appIdValidPref", false);
			cb.setChecked(false);
		}
		
		{
			// Concatenating with an empty prefix turns a null getter result into the text "null"
			// rather than storing null.
			String prefix = "";
			ed.putString("appNamePref", (prefix + configParams.getAppIdName())
					.toString());
			
			prefix = "";
			ed.putString("appProviderPref", (prefix + configParams.getAppIdProvider())
					.toString());
			
			prefix = "";
			ed.putString("appVersionPref", (prefix + configParams.getAppIdVersion())
					.toString());

		}
		// The summaries below read back from prefs, so they must come after commit; read before
		// it, they would show the old values.
		ed.commit();
		
		{
			Preference pref = null;
			String setting = null;
		
			pref = findPreference("appNamePref");
			setting = prefs.getString("appNamePref", "");
			pref.setSummary("Application Name ('" + setting + "')");
			
			pref = findPreference("appProviderPref");
			setting = prefs.getString("appProviderPref", "");
			pref.setSummary("Application Provider ('" + setting + "')");
			
			pref = findPreference("appVersionPref");
			setting = prefs.getString("appVersionPref", "");
			pref.setSummary("Application Version ('" + setting + "')");
		}

		
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before SetPrefsFromConfig and every findPreference call, all of which need
		// these preferences loaded.
		addPreferencesFromResource(R.xml.applicationidmenu);

		// Color 0 is fully transparent in ARGB, so the list and its scroll cache hint show the
		// window behind them.
		getListView().setBackgroundColor(0);
		getListView().setCacheColorHint(0);

        DLTApplication app = (DLTApplication)this.getApplication();
        SessionConfigParams configParams = app.getSessionConfigParams();
		SetPrefsFromConfig(configParams);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		CheckBoxPreference cbPref = (CheckBoxPreference)findPreference("appIdValidPref");
		
		// Unchecking the id-valid box also unchecks the version-valid box. Checking it leaves
		// version-valid as it was. Returning true marks the click as handled.
		cbPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() { 
			public boolean onPreferenceClick(Preference preference) { 
				CheckBoxPreference appIdValid = (CheckBoxPreference) preference;
				
				CheckBoxPreference appIdVersionValid = (CheckBoxPreference) findPreference("appVersionValidPref"); 
				if (!appIdValid.isChecked()) {
					appIdVersionValid.setChecked(false);
				}
				
				return true;
			} 
		} ); 
		
		{
			EditTextPreference textPref = null;
			
			textPref = (EditTextPreference)findPreference("appNamePref");
			// Before the edit dialog opens, its EditText is loaded with the currently stored name,
			// so it starts from the saved value.
			textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					SharedPreferences prefs = 
						PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					
					String val = prefs.getString("appNamePref", "");
					EditTextPreference textPref = 
						(EditTextPreference)findPreference("appNamePref");
					EditText textPrefEditText = textPref.getEditText();
					
					textPrefEditText.setText(val);
					
					return true;			
				}				
			});
			
			// The new value is not yet saved when this runs, so the summary is built from
			// newValue. Returning true lets the change be stored.
			textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Preference pref = findPreference("appNamePref");
					String setting = (String) newValue;
					pref.setSummary("Application Name ('" + setting + "')");
					
					return true;
				}
			});			
			
			// Same click and change handling as for the name, bound to the provider key.
			textPref = (EditTextPreference)findPreference("appProviderPref");
			textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					SharedPreferences prefs = 
						PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					
					String val = prefs.getString("appProviderPref", "");
					EditTextPreference textPref = 
						(EditTextPreference)findPreference("appProviderPref");
					EditText textPrefEditText = textPref.getEditText();
					
					textPrefEditText.setText(val);
					
					return true;			
				}				
			});
			
			textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Preference pref = findPreference("appProviderPref");
					String setting = (String) newValue;
					pref.setSummary("Application Provider ('" + setting + "')");
					
					return true;
				}
			});			
			
			
			// Same pattern again for the version key.
			textPref = (EditTextPreference)findPreference("appVersionPref");
			textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					SharedPreferences prefs = 
						PreferenceManager.getDefaultSharedPreferences(getBaseContext());
					
					String val = prefs.getString("appVersionPref", "");
					EditTextPreference textPref = 
						(EditTextPreference)findPreference("appVersionPref");
					EditText textPrefEditText = textPref.getEditText();
					
					textPrefEditText.setText(val);
										
					return true;			
				}				
			});
			
			textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Preference pref = findPreference("appVersionPref");
					String setting = (String) newValue;
					pref.setSummary("Application Version ('" + setting + "')");
					
					return true;
				}
			});			
			
					
		}
		
	}
	
	/**
	 * Re-syncing on every resume makes the screen show the config as it is now, including changes
	 * made while this screen was in the background.
	 */
	public void onResume() {
		super.onResume();

        DLTApplication app = (DLTApplication)this.getApplication();
        SetPrefsFromConfig(app.getSessionConfigParams());
	}

	/**
	 * The boolean result is ignored; on a bad value the only effect is the error dialog.
	 */
	public void onPause() {
		super.onPause();

        DLTApplication app = (DLTApplication)this.getApplication();
        SetConfigFromPrefs(app.getSessionConfigParams());
	}
}
