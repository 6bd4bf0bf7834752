/*
 * Shows a settings screen that keeps an AppConfigParams object in step with the default
 * SharedPreferences and the on-screen preference widgets. onCreate loads the layout, sets input
 * types and attaches listeners that refresh summaries, veto some changes and warn when a restart
 * is needed. On each resume SetPrefsFromConfig copies the config into the stored preferences and
 * widgets and records the non-session ODL state. On each pause SetConfigFromPrefs parses the
 * stored values back into the config, which is then written to a file. Non-session ODL is then
 * enabled or disabled on the application only if its checkbox differs from the state recorded at
 * resume.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.qualcomm.qct.locsession.LocSession;

public class AppSettingsActivity extends PreferenceActivity {
    
	static final String TAG = AppSettingsActivity.class.getSimpleName();
    String configFileName = "default";
    /**
     * State of the non-session ODL checkbox as last copied from the config by SetPrefsFromConfig.
     * onPause compares against it so that the application's enable or disable call runs only when
     * the user actually changed the box. It is false until the first resume.
     */
    boolean originalNonSessODLEnabled = false;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call below, because until the layout is loaded those
        // lookups return null and the casts and method calls that follow would throw.
        addPreferencesFromResource(R.xml.appsettingsmenu);

        // Set transparency for settings list
        getListView().setBackgroundColor(Color.TRANSPARENT);
        // With a transparent background the list also needs a transparent cache color hint, or it
        // paints a solid color behind its rows while scrolling.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        
        CheckBoxPreference cbPref;
        EditTextPreference textPref;
        // Resume Setting of Non Session ODL
        cbPref = (CheckBoxPreference)findPreference("nonSessionOnDeviceLogging");
        // Vetoes switching non-session ODL on when the required filter file is missing. Switching
        // it off is always accepted.
        cbPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	
            @Override
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		
            	Boolean checked = (Boolean)newValue;
            	CheckBoxPreference cbPref = (CheckBoxPreference)findPreference("nonSessionOnDeviceLogging");
        		// The && short-circuits, so the file check runs only when the box is being
        		// checked. Checked with the file present returns true. Checked with the file
        		// missing shows the error and returns false. Unchecked returns true without any
        		// check.
        		if (checked && 
        				(!DLTApplication.getInstance().verifyOnDeviceLoggingFilterFilePresent()))
        		{
        			// Forces the widget back to unchecked at once; setChecked also writes false
        			// under this key.
        			cbPref.setChecked(false);
        			// The path comes from the application so that the message names the exact file
        			// that was looked for.
        			String filterFilePath = DLTApplication.getInstance().getOnDeviceLoggingFilterFilePath();

        			AlertDialog alertDialog = new AlertDialog.Builder(AppSettingsActivity.this).create();
        			alertDialog.setTitle("Error");
        			alertDialog.setMessage("On device logging is missing required filter file '" + filterFilePath + "'.");
        			
        			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
        				
        				public void onClick(DialogInterface dialog, int which) {
        					CheckBoxPreference cbPref = (CheckBoxPreference)findPreference("nonSessionOnDeviceLogging");
        					// The listener returns false, so the framework does not apply the
        					// checked state. This handler unchecks the box again once the dialog
        					// is dismissed with OK.
        					cbPref.setChecked(false);
        				}
        			});
        			alertDialog.show();
        			// Returning false tells the framework not to store newValue, so the preference
        			// stays false.
        			return false;
        			
        		}else{
        			return true;
        		}        		
        	}
        });
        
        // Resume Setting of Max Session History
        textPref = (EditTextPreference)findPreference("maxSessHistory");
        // A plain number class allows only digits, so a sign or decimal point cannot be typed. An
        // empty entry can still be saved and makes the parse in SetConfigFromPrefs fail.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Each time the entry is opened, its edit box is refilled from the stored string, falling
        // back to "1000" when the key is missing. The dialog therefore starts from the saved value
        // rather than from leftover text.
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
			public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                
                String val = prefs.getString("maxSessHistory", "1000");

                EditTextPreference textPref = (EditTextPreference)findPreference("maxSessHistory");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        // Only rebuilds the summary from the raw new string, such as "250" giving "Max Sessions to
        // Keep in RAM for Plots/Graphs (250)". Returning true lets the framework store it; the
        // value is not parsed until SetConfigFromPrefs.
        textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	
            @Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = findPreference("maxSessHistory");
        		String setting = (String)newValue;
                pref.setSummary("Max Sessions to Keep in RAM for Plots/Graphs (" +
                		setting + ")" );
                return true;
            }
        });
        
        // Resume Setting of Max Consecutive No-Fix Error
        textPref = (EditTextPreference)findPreference("numConsecutiveNoFixes");
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Same refill-on-open pattern as above, falling back to "10" when nothing is stored.
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
			public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                
                String val = prefs.getString("numConsecutiveNoFixes", "10");

                EditTextPreference textPref = (EditTextPreference)findPreference("numConsecutiveNoFixes");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        // Summary becomes the new value in parentheses, for example "(10)"; the string is stored
        // unchecked.
        textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	
            @Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = findPreference("numConsecutiveNoFixes");
        		String setting = (String)newValue;
                pref.setSummary("(" + setting + ")");
                return true;
            }
        });
        
        // Resume Setting of Proximity Detection Default Proximity Alert Radius
        textPref = (EditTextPreference)findPreference("proximityAlertDefaultRadius");
        // The decimal flag lets the radius take a fraction such as "37.5", which
        // SetConfigFromPrefs reads with Double.parseDouble. No sign can be typed.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());

				String val = prefs.getString("proximityAlertDefaultRadius",
						"50.0");

                EditTextPreference textPref = (EditTextPreference)findPreference("proximityAlertDefaultRadius");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	
            @Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = findPreference("proximityAlertDefaultRadius");
        		String setting = (String)newValue;
                pref.setSummary("(" + setting + ")" );
                return true;
            }
        });
        
        // Resume Setting of Proximity Detection Default Alert Responsiveness Setting
        textPref = (EditTextPreference)findPreference("proximityAlertDefaultResponsiveness");
        // Responsiveness is read back with Integer.parseInt, so the keyboard offers digits only.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());

				String val = prefs.getString(
						"proximityAlertDefaultResponsiveness", "3");

				EditTextPreference textPref = (EditTextPreference) findPreference("proximityAlertDefaultResponsiveness");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	
            @Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Preference pref = findPreference("proximityAlertDefaultResponsiveness");
        		String setting = (String)newValue;
                pref.setSummary("(" + setting + ")" );
                return true;
            }
        });
        
        // Resume Setting of Geofence Track Report Type
        ListPreference geofenceReportTypePref = (ListPreference)findPreference("geofenceUseReportType");
        // Maps the selected list value to a label for the summary and warns that a restart is
        // needed. The new value is still accepted and stored.
        geofenceReportTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	
            @Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String typeSelection = (String) newValue;
				String strReportType;

				// The list values are numeric strings that are compared with the AppConfigParams
				// report-type constants. Any value that matches no case is labelled "Breach".
				int nReportType = Integer.parseInt(typeSelection);
				switch (nReportType) {
					case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BREACH:
						strReportType = "Breach";
						break;
					case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED:
						strReportType = "Batched";
						break;
					case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_PROXIMITY:
						strReportType = "Proximity";
						break;
					case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BREACH_PROXIMITY:
						strReportType = "Breach + Proximity";
						break;
					case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED_PROXIMITY:
						strReportType = "Batched + Proximity";
						break;
					default:
						strReportType = "Breach";
				}  

				// For example, choosing the batched type gives the summary "Batched(Selection
				// Changed. Need Restart!)". SetPrefsFromConfig replaces it with the bare label on
				// the next resume.
				preference.setSummary(strReportType + "(Selection Changed. " +
						"Need Restart!)");
				
				AlertDialog alertDialog = new AlertDialog.Builder(
						AppSettingsActivity.this).create();
				alertDialog.setTitle("Warning");
				alertDialog.setMessage("Need Restart ODLT");

				// The OK handler is empty: the dialog only informs, and nothing here restarts
				// anything.
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDialog.show();
                
                return true;
            }
        });
        // The report type can be edited only when the session uses LocSession.LOC_API_QC at
        // QC_LOC_API_2. Otherwise it is greyed out, but SetConfigFromPrefs still reads its stored
        // value.
        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC && 
            DLTApplication.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2) {
            geofenceReportTypePref.setEnabled(true);
        } else {
            geofenceReportTypePref.setEnabled(false);
        }
        
        // Resume Setting of Proximity Detection Register for IZat SDK Intent
        CheckBoxPreference cbIZatSDKPref;
        cbIZatSDKPref = (CheckBoxPreference)findPreference("proximityRegisterIzatSDKIntent");
        // Any change to the register-intent box is accepted, marked in the summary and followed by
        // a restart warning. The box's value itself is not checked.
        cbIZatSDKPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				CheckBoxPreference cbPref = (CheckBoxPreference)findPreference("proximityRegisterIzatSDKIntent");
				cbPref.setSummary("Register IZatSDK Intent or Not (Changed. Need Restart!)");  
				
				AlertDialog alertDialog = new AlertDialog.Builder(AppSettingsActivity.this).create();
				alertDialog.setTitle("Warning");
				alertDialog.setMessage("Need Restart ODLT");

				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
				
				return true;
			}
		});
		// Enabled only when the session API type equals LocSession.LOC_API_IZAT; with any other
		// type the stored value stays as it was.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {
            cbIZatSDKPref.setEnabled(true);
        } else {
            cbIZatSDKPref.setEnabled(false);
        }

        // The unregister box shares the same enable rule but has no change listener, so toggling
        // it shows no restart warning and keeps its summary.
        cbIZatSDKPref = (CheckBoxPreference)findPreference("proximityUnregisterIzatSDKIntent");
        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {            
        	cbIZatSDKPref.setEnabled(true);
        } else {
            cbIZatSDKPref.setEnabled(false);
        }

		// Resume Injection latency for SNS PB
		textPref = (EditTextPreference)findPreference("snspbInjectLatency");
        // Digits only, because SetConfigFromPrefs parses this latency with Integer.parseInt.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
			public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                
                String val = prefs.getString("snspbInjectLatency", "10");

                EditTextPreference textPref = (EditTextPreference)findPreference("snspbInjectLatency");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        // Summary shows the raw new value, for example "(10)".
        textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
        	
            @Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = findPreference("snspbInjectLatency");
        		String setting = (String)newValue;
                pref.setSummary("(" + setting + ")" );
                return true;
            }
        });
    }

    
	/**
	 * Copies every stored preference of this screen into configParams in a fixed order and returns
	 * true. Boolean reads cannot fail. Numeric strings are trimmed and then parsed. The first
	 * NumberFormatException stops the copy: setters already called keep their new values, later
	 * ones keep the old config values, and the method shows an error dialog and returns false.
	 */
	protected boolean SetConfigFromPrefs(AppConfigParams configParams) {

		// The dialog is built before parsing so its message can be set ahead of the parses it
		// describes. Only the max-history and no-fix steps set their own message. A failure on any
		// later numeric key shows whichever message was set last.
		AlertDialog alertDlg = new AlertDialog.Builder(AppSettingsActivity.this).create();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// An invalid numeric setting stops parsing and shows an error dialog
        try {
  	      	// Retrieve and assign new value to configParams
        	alertDlg.setTitle("ERROR");
  	      	
  	      	boolean enabled;
  	     
    		// Resume Setting of Override Screen Lock
    		enabled = prefs.getBoolean("overrideScreenLock", false);
    		configParams.setOverrideScreenLock(enabled);
  	      
  	      	// Resume Setting of Android API Event Logging
  	      	enabled = prefs.getBoolean("androidApiEventLogging", false);
  	      	configParams.setAndroidAPIEventLogging(enabled);
  	      	
  	      	// Resume Setting of Non Session ODL
  	      	enabled = prefs.getBoolean("nonSessionOnDeviceLogging", false);
  	      	configParams.setNonSessionODLEnabled(enabled);
  	      	
  	      	alertDlg.setMessage("Invalid Value (Max Session History)");
  	      	String maxSessHist = prefs.getString("maxSessHistory", "1000");

  	      	// Trimming accepts surrounding spaces, so " 250 " gives 250. An empty string, or a
  	      	// value beyond int range such as "3000000000", throws NumberFormatException.
  	      	configParams.setMaxSessionHistory(Integer.parseInt( maxSessHist.toString().trim()));
            
  	      	alertDlg.setMessage("Invalid Value (Consecutive No-Fixes)");
  	      	String consecNoFixes = prefs.getString("numConsecutiveNoFixes", "10");
  	      	configParams.setConsecutiveNoFixes(Integer.parseInt( consecNoFixes.toString().trim()));
  	      	
  	      	// Resume Setting of Check Location Setting
      		enabled = prefs.getBoolean("checkLocationService", false);
      		configParams.setCheckLocationService(enabled);
      		      		  	      	
            // Resume Setting of Proximity Fix Show 
            enabled = prefs.getBoolean("proximityFixShow", true);
            configParams.setProximityFixShow(enabled);
            
            // Resume Setting of Show Positional Uncertainty 
            enabled = prefs.getBoolean("proximityFixShowUncertainty", false);
            configParams.setProximityFixShowUnc(enabled);
            
            // Resume Setting of Proximity Detection Default Proximity Alert Radius
            String strValue;
            strValue = prefs.getString("proximityAlertDefaultRadius", "50.0");
            // For example, "50.0" gives 50.0 and "50" also gives 50.0. Text that is not a number
            // goes to the catch block.
            configParams.setProximityAlertDefaultRadius(Double.
            		parseDouble(strValue.toString().trim()));
  	      
  	      	// Resume Setting of Proximity Detection Default Alert Responsiveness Setting
  	      	strValue = prefs.getString("proximityAlertDefaultResponsiveness", "3");
            configParams.setProximityAlertDefaultResponsiveness(Integer.
            		parseInt(strValue.toString().trim()));
            
            // Resume Setting for Register IZatSDK Intent
            enabled = prefs.getBoolean("proximityRegisterIzatSDKIntent", false);
            configParams.setRegisterIZatSDKIntent(enabled);
  	      	
            // Resume Setting for Unregister IZatSDK Intent
            enabled = prefs.getBoolean("proximityUnregisterIzatSDKIntent", false);
            configParams.setUnregisterIZatSDKIntent(enabled);
            
            // Resume Setting for Geofence Use Report Type
            strValue = prefs.getString("geofenceUseReportType", "2");
            // Falls back to report type "2" when no value is stored. Any integer is passed on
            // unchanged, even one that matches no label in the switch.
            configParams.setProximityUseReportType(Integer.
    			parseInt(strValue.toString().trim()));
            
    		// Init Power Estimation State
    		enabled = prefs.getBoolean("PowerEstimationEnabled", false);
    		configParams.SetPowerEstimationEnabled(enabled);
    		      	  	      	
			// Resume Loc batching density plot state
			enabled = prefs.getBoolean("locBatchingDensityPlotEnabled",
					false);
			configParams.setLocBatchingDensityPlotEnabled(enabled);
   	      		      	
			// Resume Automotive DR Enable Setting
			enabled = prefs.getBoolean("automotiveDREnabled", false); 
  	      	configParams.SetAutomotiveDREnabled(enabled);  	    
  	      			  	
	        // Resume Setting of Report injection latency for SNS PB
  	      	strValue = prefs.getString("snspbInjectLatency", "10");
			// Last step; reaching it means no parse failed and the method returns true.
			configParams.setSnspbInjectLatency(Integer.parseInt(
					strValue.toString().trim())); 	
			
		} catch (NumberFormatException e) {
			
			// Notify user of invalid value in settings
  	      	alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
  	    	    public void onClick(DialogInterface dialog, int which) {
  	    	    }
  	      	});
  	      	alertDlg.show();
			// The dialog shows the message set most recently before the failing parse.
			return false;						
		}

		return true;
	}

	/**
	 * Pushes configParams into both the stored preferences and the checkbox widgets, commits, then
	 * rebuilds the text summaries and the list selection from the committed strings. It also
	 * records the non-session ODL state that onPause compares against. It always returns true.
	 */
	protected boolean SetPrefsFromConfig(AppConfigParams configParams) {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Every key of this screen is put again below, so other keys in the default preferences
		// are left alone. Nothing is stored until commit.
		SharedPreferences.Editor ed = prefs.edit();
		
		CheckBoxPreference cb;
		
		// Resume Setting for Override Screen Lock
		cb = (CheckBoxPreference)findPreference("overrideScreenLock");
		ed.putBoolean("overrideScreenLock", configParams.isOverrideScreenLock());
		// setChecked writes the same key as the editor, and the editor's value lands on commit.
		// Both come from the same getter, so they agree.
		cb.setChecked(configParams.isOverrideScreenLock());
		
        // Resume Setting for Android API Event Logging
		cb = (CheckBoxPreference)findPreference("androidApiEventLogging");
		ed.putBoolean("androidApiEventLogging", configParams.isAndroidAPIEventLogging());
		cb.setChecked(configParams.isAndroidAPIEventLogging());

        // Resume Setting for non session on device logging
		cb = (CheckBoxPreference)findPreference("nonSessionOnDeviceLogging");
		ed.putBoolean("nonSessionOnDeviceLogging", configParams.isNonSessionODLEnabled());
		cb.setChecked(configParams.isNonSessionODLEnabled());
		// Snapshot taken on every resume, so onPause reacts only to changes made during this visit
		// to the screen.
		originalNonSessODLEnabled = configParams.isNonSessionODLEnabled();
		
		// Resume Setting of Check Location Service
		cb = (CheckBoxPreference)findPreference("checkLocationService");
		ed.putBoolean("checkLocationService",  configParams.isCheckLocationService());
		cb.setChecked(configParams.isCheckLocationService());
				
		String str = "";
		// Concatenating with an empty string turns the int into its decimal text, for example 1000
		// becoming "1000". The edit box itself is refilled from this string when the entry is next
		// opened.
		ed.putString("maxSessHistory", (str+configParams.getMaxSessionHistory()).toString());
		str = "";
		ed.putString("numConsecutiveNoFixes", (str+configParams.getConsecutiveNoFixes()).toString());
		
        // Resume Setting for Proximity Fix Show
		cb = (CheckBoxPreference)findPreference("proximityFixShow");
		ed.putBoolean("proximityFixShow", configParams.isProximityFixShow());
		cb.setChecked(configParams.isProximityFixShow());
		
        // Resume Setting for Show Positional Uncertainty
		cb = (CheckBoxPreference)findPreference("proximityFixShowUncertainty");
		ed.putBoolean("proximityFixShowUncertainty", configParams.isProximityFixShowUnc());
		cb.setChecked(configParams.isProximityFixShowUnc());
				
		str = "";
		// A double becomes text such as "50.0", which Double.parseDouble reads back unchanged.
		ed.putString("proximityAlertDefaultRadius", (str+configParams.getProximityAlertDefaultRadius()).toString());
		str = "";
		ed.putString("proximityAlertDefaultResponsiveness", (str+configParams.getProximityAlertDefaultResponsiveness()).toString());
		
		str = "";
		// Stored as text because the list keeps its values as strings. The switch below parses it
		// back.
		ed.putString("geofenceUseReportType", (str+configParams.getProximityUseReportType()).toString());
		
        // Resume Setting for Register IZatSDK Intent
		cb = (CheckBoxPreference)findPreference("proximityRegisterIzatSDKIntent");
		ed.putBoolean("proximityRegisterIzatSDKIntent", configParams.isRegisterIZatSDKIntent());
		cb.setChecked(configParams.isRegisterIZatSDKIntent());
		
        // Resume Setting for Unregister IZatSDK Intent
		cb = (CheckBoxPreference)findPreference("proximityUnregisterIzatSDKIntent");
		ed.putBoolean("proximityUnregisterIzatSDKIntent", configParams.isUnregisterIZatSDKIntent());
		cb.setChecked(configParams.isUnregisterIZatSDKIntent());
  	      	
 	    // Init Power Estimation State
		cb = (CheckBoxPreference)findPreference("PowerEstimationEnabled");
  	    ed.putBoolean("PowerEstimationEnabled", configParams.isPowerEstimationEnabled());
  	    cb.setChecked(configParams.isPowerEstimationEnabled());
		
		// Resume Setting for Loc Batching density plotting enable state
		cb = (CheckBoxPreference)findPreference("locBatchingDensityPlotEnabled");	
		ed.putBoolean("locBatchingDensityPlotEnabled",
				configParams.isLocBatchingDensityPlotEnabled());
		cb.setChecked(configParams.isLocBatchingDensityPlotEnabled());
	    	    
	    // Resume Setting for Automotive DR    
	    cb = (CheckBoxPreference)findPreference("automotiveDREnabled");		
		ed.putBoolean("automotiveDREnabled", configParams.isAutomotiveDREnabled());
		cb.setChecked(configParams.isAutomotiveDREnabled());
	       
		str = "";
		ed.putString("snspbInjectLatency", (str+configParams.getSnspbInjectLatency()).toString());
		
		// Save settings
  	    ed.commit();
  	    
  	    // Update summary text for Max Session History setting
		Preference pref;
  	    pref = findPreference("maxSessHistory");
  	    // The fallback here applies only when the key is absent, which cannot happen right after
  	    // the commit above; the committed string is shown.
  	    String setting = prefs.getString("maxSessHistory", "4000");
  	    pref.setSummary("Max Sessions to Keep in RAM for Plots/Graphs (" +
                setting + ")" );
  	    
  	    // Update summary text for Consecutive No-Fix Error setting
		pref = findPreference("numConsecutiveNoFixes");
  	    setting = prefs.getString("numConsecutiveNoFixes", "10");
  	    pref.setSummary("(" + setting + ")" );
	  	
  	    // Update summary text for Proximity Detection Default Proximity Alert Radius Setting
		pref = findPreference("proximityAlertDefaultRadius");
  	    setting = prefs.getString("proximityAlertDefaultRadius", "50.0");
  	    pref.setSummary("(" + setting + ")" );
  	    
  	    // Update summary text for Proximity Detection Default Alert Responsiveness Setting
		pref = findPreference("proximityAlertDefaultResponsiveness");
  	    setting = prefs.getString("proximityAlertDefaultResponsiveness", "3");
  	    pref.setSummary("(" + setting + ")" );
	    
	    // Update summary text for Inject Latency Value for SNS PB
  	    pref = findPreference("snspbInjectLatency");
  	    setting = prefs.getString("snspbInjectLatency", "10");
  	    pref.setSummary("(" + setting + ")" );
  	    
  	    /* Update settings for Geofence Track Report Type */
  	    String strReportType = null;
		ListPreference geofenceReportTypePref = (ListPreference)findPreference("geofenceUseReportType");
		
  	    setting = prefs.getString("geofenceUseReportType", "2");
  	    // The string came from an int a few lines above, so this parse cannot fail here.
  	    int nReportType = Integer.parseInt(setting);
		// Each known type selects list entry 0 to 4, so the order of the list's entries must match
		// this mapping. An unknown type is labelled "Breach" and the current list selection is
		// left as it was.
		switch (nReportType) {
			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BREACH:
				strReportType = "Breach";
				geofenceReportTypePref.setValueIndex(0);
				break;
			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED:
				strReportType = "Batched";
				geofenceReportTypePref.setValueIndex(1);
				break;
			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_PROXIMITY:
				strReportType = "Proximity";
				geofenceReportTypePref.setValueIndex(2);
				break;
			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BREACH_PROXIMITY:
				strReportType = "Breach + Proximity";
				geofenceReportTypePref.setValueIndex(3);
				break;
			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED_PROXIMITY:
				strReportType = "Batched + Proximity";
				geofenceReportTypePref.setValueIndex(4);
				break;
			default:
				strReportType = "Breach";
		}  
		// Setting the bare label also clears any "Need Restart!" note left by the change listener.
		geofenceReportTypePref.setSummary(strReportType);
		
		return true;
	}
    
    @Override
    public void onPause() {
        // The config is parsed from preferences first and only then written, so the file gets the
        // values as they stand after parsing. The file is ".appConfigParams" in the app's files
        // directory.
        super.onPause();
        DLTApplication app = ((DLTApplication)getApplication());
        
        SetConfigFromPrefs(app.getAppConfigParams());
        app.getAppConfigParams().WriteToFile(getFilesDir().getPath() + "/.appConfigParams");
        
		boolean nonSessionODLEnabled = app.getAppConfigParams().
				isNonSessionODLEnabled();
		// Compared with the state recorded at resume. For example, off at resume and on now calls
		// enableNonSessionODL; on at resume and still on calls nothing.
		if (nonSessionODLEnabled != originalNonSessODLEnabled) {
			if (nonSessionODLEnabled) {
				app.enableNonSessionODL();
			} else { //Non-session ODL is disabled
				app.disableNonSessionODL();
			}
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        DLTApplication app = ((DLTApplication)getApplication());
        
        // Runs on every return to the screen, so stored preferences are rewritten from the
        // in-memory config, and the ODL snapshot is taken again each time.
        SetPrefsFromConfig(app.getAppConfigParams());
    }

}
