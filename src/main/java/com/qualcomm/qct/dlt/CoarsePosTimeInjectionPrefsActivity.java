/*
 * Edits the coarse position and UTC time injection settings held in the application's shared
 * SessionConfigParams through a preference screen. It also saves, loads and deletes those settings
 * as one-line text files in the app's coarse position folder. The default SharedPreferences act as
 * the screen's store: SetPrefsFromConfig copies the config into them and into the check boxes,
 * summaries and file label, and SetConfigFromPrefs parses them back into the config. onCreate and
 * onResume push the config into the screen, and onPause pulls the screen back into the config.
 * Loading and deleting go through FileSelectionActivity, whose result arrives in onActivityResult;
 * saving goes through a GenericForm and savePositionFile, which writes the same eleven-field line
 * that loadPositionFile reads.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.GenericForm;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Preference screen whose keys mirror the coarse position fields of SessionConfigParams. Each
 * findPreference call below casts its result, so it relies on the layout loaded in onCreate
 * declaring every key with the matching type: EditTextPreference, CheckBoxPreference or plain
 * Preference.
 */
public class CoarsePosTimeInjectionPrefsActivity extends PreferenceActivity {

    protected final static String TAG = CoarsePosTimeInjectionPrefsActivity.class.getSimpleName();
    /**
     * Operation markers put in the request bundle for FileSelectionActivity and read back from its
     * result bundle; onActivityResult compares the returned string against them to decide whether
     * the chosen file is loaded or deleted.
     */
    protected final static String OPERATION_LOAD = "load";
    protected final static String OPERATION_DELETE = "delete";

    /**
     * One request code serves both the load and the delete pickers; the two are told apart only by
     * the operation string in the result, never by this code.
     */
    protected static final int FILE_SELECTION_REQUEST_CODE = 0;
    protected static final int SAVE_AS_FILENAME_REQUEST_CODE = 1;

    /**
     * Path of the file picked for deletion, kept in a field so the confirmation dialog's Yes
     * handler, which runs after onActivityResult has returned, can still read it.
     */
    protected String deleteFileName;
    /**
     * Default shared preferences, assigned in onCreate after the first SetPrefsFromConfig call;
     * both SetXxx methods fetch their own local reference instead of using this field.
     */
    protected SharedPreferences prefs = null;   

	/**
	 * Parses every preference string into configParams and rebuilds the validity mask from the ten
	 * check boxes, returning false after showing an error dialog if any number fails to parse.
	 * Fields are applied one at a time, so a failure leaves the fields before it already updated
	 * and the fields after it, including the mask, unchanged.
	 */
	protected boolean SetConfigFromPrefs(SessionConfigParams configParams)
	{
    	// The dialog is built up front and its message is rewritten before each parse, so when a
    	// NumberFormatException jumps to the catch, the message names the field that failed. For
    	// example, if Tunc and the UTC time parse but the latitude text is "abc", the dialog reads
    	// "Invalid Value (Lat)".
    	AlertDialog alertDlg = new AlertDialog.Builder(this).create();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        try {
			alertDlg.setTitle("ERROR");	
	
			boolean checked;
			
			// Check boxes default to false, so a key that was never stored turns UTC time
			// injection off.
			checked = prefs.getBoolean("injUtcTimePref", false);
			configParams.setInjectUTCTime(checked);
			alertDlg.setMessage("Invalid Value (Tunc)");
			// The "100" default only applies when the key was never stored. trim() tolerates
			// surrounding spaces, but an empty string or a fraction such as "12.5" makes
			// Integer.parseInt throw.
			String valueStr = prefs.getString("tuncPref", "100");
			configParams.setUtcTimeInjectionUnc(Integer.parseInt(valueStr.toString().trim()));
				
			checked = prefs.getBoolean("injCoarsePosPref", false);
			configParams.setCoarsePosInjectEnabled(checked);
			alertDlg.setMessage("Invalid Value (Time UTC)");
			// Stored as text because the values come from EditTextPreference dialogs; the
			// timestamp must be a whole number that fits in a long.
			valueStr = prefs.getString("coarsePosTimestampUtcPref", "0");
			configParams.setCoarsePosTimestampUtc(Long.parseLong(valueStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Lat)");
			valueStr = prefs.getString("coarsePosLatPref", "0");
			configParams.setCoarsePosLat(Double.parseDouble(valueStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Lon)");
			valueStr = prefs.getString("coarsePosLonPref", "0");
			configParams.setCoarsePosLon(Double.parseDouble(valueStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Alt wrt Ellipsoid)");
			valueStr = prefs.getString("coarsePosAltEllipsoidPref", "0");
			configParams.setCoarsePosAltWrtEllipsoid(Float.parseFloat(valueStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Alt wrt MSL)");
			valueStr = prefs.getString("coarsePosAltMslPref", "0");
			configParams.setCoarsePosAltWrtMsl(Float.parseFloat(valueStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Hor Unc Circular)");
			valueStr = prefs.getString("coarsePosHorizUncPref", "1");
			configParams.setCoarsePosHorUncCircular(Float.parseFloat(valueStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Vert Unc)");
			String floatStr = prefs.getString("coarsePosVertUncPref", "1");
			configParams.setCoarsePosVertUnc(Float.parseFloat(floatStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Conf Hor)");
			floatStr = prefs.getString("coarsePosHorizConfPref", "99");
			// Byte.parseByte accepts only -128 to 127, so a confidence of 150 throws and the
			// dialog reports "Invalid Value (Conf Hor)", even though the digit keyboard let it be
			// typed.
			configParams.setCoarsePosConfHoriz(Byte.parseByte(floatStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Conf Vert)");
			String byteStr = prefs.getString("coarsePosVertConfPref", "99");			
			configParams.setCoarsePosConfVert(Byte.parseByte(byteStr.toString().trim()));
			alertDlg.setMessage("Invalid Value (Time Age)");
			byteStr = prefs.getString("coarsePosTimestampAgePref", "0");
			// The age is parsed as an int; as with every field here, a value outside its type's
			// range fails the same way as non-numeric text.
			configParams.setCoarsePosTimestampAge(Integer.parseInt(byteStr.toString().trim()));

			// Each ticked validity box ORs its CoarsePositionInfo flag into the mask. With only
			// validLatitude and validLongitude ticked, the result is ASSIST_POS_VALID_LATITUDE |
			// ASSIST_POS_VALID_LONGITUDE and every other flag is clear. The mask starts from zero,
			// so a flag unticked on screen is dropped from the config.
			long validityMask = 0;
			boolean validFlag;
			
			validFlag = prefs.getBoolean("validTimestampUtc", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_TIMESTAMP_UTC;
			validFlag = prefs.getBoolean("validAgeOfPosition", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_TIMESTAMP_AGE;
			validFlag = prefs.getBoolean("validLatitude", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_LATITUDE;
			validFlag = prefs.getBoolean("validLongitude", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_LONGITUDE;
			validFlag = prefs.getBoolean("validAltWrtEllipsoid", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_ALTITUDE_WRT_ELLIPSOID;
			validFlag = prefs.getBoolean("validAltWrtMsl", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL;
			validFlag = prefs.getBoolean("validHorizCircularUnc", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_HOR_UNC_CIRCULAR;
			validFlag = prefs.getBoolean("validVertUnc", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_VERT_UNC;
			validFlag = prefs.getBoolean("validHorizConf", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_CONFIDENCE_HORIZONTAL;
			validFlag = prefs.getBoolean("validVertConf", false);
			if (validFlag)
				validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_CONFIDENCE_VERTICAL;

			// Reached only when every parse above succeeded, so a bad number keeps the previous
			// mask in the config.
			configParams.setCoarsePosValidMask(validityMask);
		}
		catch (NumberFormatException e) {
			// Only NumberFormatException is caught here; the OK handler does nothing beyond
			// letting the dialog close.
			alertDlg.setButton("OK", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

			alertDlg.show();
			// onPause, the save form and savePositionFile all call this without checking the
			// result, so after a failure they carry on with the partly updated config.
			return false;
		}
			
		return true;
	}

	/**
	 * Copies configParams into the default SharedPreferences and the on-screen check boxes,
	 * commits, then rebuilds each field's summary from the committed strings and labels the loaded
	 * position file. It calls findPreference on every key, so it must run after
	 * addPreferencesFromResource; before that the lookups return null and the first setChecked
	 * call would fail.
	 */
	protected boolean SetPrefsFromConfig (SessionConfigParams configParams)
	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Editor ed = prefs.edit();

        final String NoCheckSummary = "";
        // Each box is updated twice: the editor value is what SetConfigFromPrefs later reads, and
        // setChecked makes the visible box match at once.
        CheckBoxPreference cb = (CheckBoxPreference) 
    		findPreference("injUtcTimePref");
        if (configParams.isInjectUTCTime()  == true)
        {
			ed.putBoolean("injUtcTimePref", true);
			cb.setChecked(true);
        }
        else 
        {
			ed.putBoolean("injUtcTimePref", false);
			cb.setChecked(false);
      	}
			
		// Numbers are stored as their Java string forms, which the parsers in SetConfigFromPrefs
		// accept back; a Tunc of 100 is stored as "100".
		ed.putString("tuncPref", NoCheckSummary + configParams.getUtcTimeInjectionUnc());

		cb = (CheckBoxPreference) 
    		findPreference("injCoarsePosPref");
        if (configParams.isCoarsePosInjectEnabled()  == true)
        {
			ed.putBoolean("injCoarsePosPref", true);
			cb.setChecked(true);
        }
        else 
        {
			ed.putBoolean("injCoarsePosPref", false);
			cb.setChecked(false);
      	}

		// A UTC time of 1000 ms is stored as "1000". The float fields use Float's text form, so an
		// altitude of 10 becomes "10.0", and the confidences use Byte's, so they stay within -128
		// to 127.
		ed.putString("coarsePosTimestampUtcPref", NoCheckSummary + configParams.getCoarsePosTimestampUtc());
		ed.putString("coarsePosLatPref", NoCheckSummary + configParams.getCoarsePosLat());
		ed.putString("coarsePosLonPref", NoCheckSummary + configParams.getCoarsePosLon());
		ed.putString("coarsePosAltEllipsoidPref", NoCheckSummary + configParams.getCoarsePosAltWrtEllipsoid());
		ed.putString("coarsePosAltMslPref", NoCheckSummary + configParams.getCoarsePosAltWrtMsl());
		ed.putString("coarsePosHorizUncPref", NoCheckSummary + configParams.getCoarsePosHorUncCircular());
		ed.putString("coarsePosVertUncPref", NoCheckSummary + configParams.getCoarsePosVertUnc());
		ed.putString("coarsePosHorizConfPref", NoCheckSummary + configParams.getCoarsePosConfHoriz());
		ed.putString("coarsePosVertConfPref", NoCheckSummary + configParams.getCoarsePosConfVert());
		String ageStr = NoCheckSummary + configParams.getCoarsePosTimestampAge();
		ed.putString("coarsePosTimestampAgePref", ageStr.toString());

		// Each validity box below is ticked exactly when its flag bit is set in this mask, the
		// inverse of the OR chain in SetConfigFromPrefs. A mask holding only
		// ASSIST_POS_VALID_LATITUDE ticks validLatitude and clears the other nine boxes.
		long validMask = configParams.getCoarsePosValidMask();

		cb = (CheckBoxPreference) 
    		findPreference("validTimestampUtc");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_TIMESTAMP_UTC) != 0)
		{
			ed.putBoolean("validTimestampUtc", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validTimestampUtc", false);
			cb.setChecked(false);
		}

		cb = (CheckBoxPreference) 
    		findPreference("validLatitude");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_LATITUDE) != 0)
		{
			ed.putBoolean("validLatitude", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validLatitude", false);
			cb.setChecked(false);
		}

		cb = (CheckBoxPreference) 
    		findPreference("validLongitude");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_LONGITUDE) != 0)
		{
			ed.putBoolean("validLongitude", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validLongitude", false);
			cb.setChecked(false);
		}

		CheckBoxPreference validCb = (CheckBoxPreference) 
    		findPreference("validAltWrtEllipsoid");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_ALTITUDE_WRT_ELLIPSOID) != 0)
		{
			ed.putBoolean("validAltWrtEllipsoid", true);
			validCb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validAltWrtEllipsoid", false);
			validCb.setChecked(false);
		}

		validCb = (CheckBoxPreference) 
    		findPreference("validAltWrtMsl");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL) != 0)
		{
			ed.putBoolean("validAltWrtMsl", true);
			validCb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validAltWrtMsl", false);
			validCb.setChecked(false);
		}

		validCb = (CheckBoxPreference) 
    		findPreference("validHorizCircularUnc");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_HOR_UNC_CIRCULAR) != 0)
		{
			ed.putBoolean("validHorizCircularUnc", true);
			validCb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validHorizCircularUnc", false);
			validCb.setChecked(false);
		}

		validCb = (CheckBoxPreference) 
    		findPreference("validVertUnc");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_VERT_UNC) != 0)
		{
			ed.putBoolean("validVertUnc", true);
			validCb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validVertUnc", false);
			validCb.setChecked(false);
		}

		validCb = (CheckBoxPreference) 
    		findPreference("validHorizConf");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_CONFIDENCE_HORIZONTAL) != 0)
		{
			ed.putBoolean("validHorizConf", true);
			validCb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validHorizConf", false);
			validCb.setChecked(false);
		}

		validCb = (CheckBoxPreference) 
    		findPreference("validVertConf");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_CONFIDENCE_VERTICAL) != 0)
		{
			ed.putBoolean("validVertConf", true);
			validCb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validVertConf", false);
			validCb.setChecked(false);
		}

		// The age box comes last here but second in SetConfigFromPrefs; the order does not matter
		// because each box depends on its own bit only.
		validCb = (CheckBoxPreference) 
    		findPreference("validAgeOfPosition");
		if ((validMask & CoarsePositionInfo.ASSIST_POS_VALID_TIMESTAMP_AGE) != 0)
		{
			ed.putBoolean("validAgeOfPosition", true);
			validCb.setChecked(true);
		}
		else
		{
			ed.putBoolean("validAgeOfPosition", false);
			validCb.setChecked(false);
		}

		// The summaries are built after the commit because values put into the editor are not
		// visible through prefs until they are committed.
		ed.commit();

		Preference pref = (Preference) findPreference("coarsePosTimestampUtcPref"); 
		// After the commit every key holds the config's value, so these defaults only matter if a
		// key is missing from storage.
		String setting = prefs.getString("coarsePosTimestampUtcPref", "0");
		pref.setSummary("UTC Time of Injection (" + setting + " msec)");
		Preference summaryPref;
		String summaryValue;
		summaryPref = (Preference) findPreference("coarsePosLatPref"); 
		summaryValue = prefs.getString("coarsePosLatPref", "0");
		summaryPref.setSummary("(" + summaryValue + " decimal)");
		summaryPref = (Preference) findPreference("coarsePosLonPref"); 
		summaryValue = prefs.getString("coarsePosLonPref", "0");
		summaryPref.setSummary("(" + summaryValue + " decimal)");
		summaryPref = (Preference) findPreference("coarsePosAltEllipsoidPref");
		summaryValue = prefs.getString("coarsePosAltEllipsoidPref", "0");
		summaryPref.setSummary("(" + summaryValue + " meters)");
		summaryPref = (Preference) findPreference("coarsePosAltMslPref");
		summaryValue = prefs.getString("coarsePosAltMslPref", "0");
		summaryPref.setSummary("(" + summaryValue + " meters)");
		summaryPref = (Preference) findPreference("coarsePosHorizUncPref");
		summaryValue = prefs.getString("coarsePosHorizUncPref", "0");
		summaryPref.setSummary("(" + summaryValue + " meters)");
		summaryPref = (Preference) findPreference("coarsePosVertUncPref");
		summaryValue = prefs.getString("coarsePosVertUncPref", "0");
		summaryPref.setSummary("(" + summaryValue + " meters)");
		summaryPref = (Preference) findPreference("coarsePosHorizConfPref");
		summaryValue = prefs.getString("coarsePosHorizConfPref", "99");
		summaryPref.setSummary("(" + summaryValue + "%)");
		summaryPref = (Preference) findPreference("coarsePosVertConfPref");
		summaryValue = prefs.getString("coarsePosVertConfPref", "99");
		summaryPref.setSummary("(" + summaryValue + "%)");

		summaryPref = (Preference) findPreference("coarsePosTimestampAgePref");
		String timeValue = prefs.getString("coarsePosTimestampAgePref", "0");
		summaryPref.setSummary("Age of Injected Position (" + timeValue + " msec)");

		summaryPref = (Preference) findPreference("tuncPref");
		timeValue = prefs.getString("tuncPref", "100");
		summaryPref.setSummary("Time Uncertainty (" + timeValue + " msec)");

		// A null or blank file name in the config shows the "no file" label; otherwise the
		// recorded name is shown, which loading stores without its extension.
		summaryPref = (Preference) findPreference("posFileNamePref");
		String posFile = configParams.getCoarsePosFile();
		if ((posFile == null) || (posFile.trim().length() <= 0))
			summaryPref.setSummary("No position file loaded");
		else
			summaryPref.setSummary("Position file loaded: " + posFile);

		// Always returns true; no caller branches on a failure value.
		return true;
	}

 	// Initialize this activity and register the preference listeners
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before SetPrefsFromConfig and every findPreference call below, since it
        // creates the preferences they look up.
        addPreferencesFromResource(R.xml.coarsepostimemenu);

      // Final because the picker listeners below capture it and read the coarse position folder
      // only when they are clicked.
      final DLTApplication app = 	(DLTApplication) getApplication();
		    // Fills the screen from the app-wide config before any listener is attached; onResume
		    // repeats this each time the screen comes back.
		    SetPrefsFromConfig(app.getSessionConfigParams());

	    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // A transparent background shows what lies behind the list, and a transparent cache color
	    // hint keeps the list from painting a solid color behind its rows while it scrolls.
	    getListView().setBackgroundColor(Color.TRANSPARENT);
	    getListView().setCacheColorHint(Color.TRANSPARENT);

        // Used below only to set the position file label.
        SessionConfigParams configParams = app.getSessionConfigParams();

  		// Coarse Position UTC Timestamp Settings
		  EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosTimestampUtcPref");
			EditText getTimestampUtcPref = (EditText) textPref.getEditText();
			// Digits only, with no sign or decimal point, which matches Long.parseLong in
			// SetConfigFromPrefs.
			getTimestampUtcPref.setInputType(InputType.TYPE_CLASS_NUMBER);

	    // On each click, the string stored under the key is copied into the dialog's EditText, so
	    // the field shows the value SetPrefsFromConfig wrote through the editor rather than only
	    // the preference's own copy of the text.
	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosTimestampUtcPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosTimestampUtcPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    // Returning true lets the text be saved exactly as typed. No number check happens here, so
	    // bad input is only reported when SetConfigFromPrefs parses it.
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosTimestampUtcPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("UTC Time of Injection (" + setting + " msec)");
	            return true;
	        }
	    });



  		// Coarse Position Latitude Settings
		  textPref = (EditTextPreference) findPreference("coarsePosLatPref"); 
			EditText latPref = (EditText) textPref.getEditText();
			// Signed decimal input, because latitudes south of the equator are negative; a value
			// such as -33.9 needs both the sign flag and the decimal flag.
			latPref.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosLatPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosLatPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosLatPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("(" + setting + " decimal)");
	            return true;
	        }
	    });
	    

  		// Coarse Position Longitude Settings
		  textPref = (EditTextPreference) findPreference("coarsePosLonPref"); 
			EditText lonPref = (EditText) textPref.getEditText();
			// Same signed decimal keyboard as latitude, for western longitudes such as -122.4.
			lonPref.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosLonPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosLonPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
		               return true;
		                }
		     });
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosLonPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("(" + setting + " decimal)");
	            return true;
	        }
	    });

        // Coarse Position Altitude wrt Ellipsoid Settings
		  textPref = (EditTextPreference) findPreference("coarsePosAltEllipsoidPref"); 
			EditText altWrtEllipsoidPref = (EditText) textPref.getEditText();
			// Signed decimals are allowed because an altitude can fall below the ellipsoid or
			// below sea level.
			altWrtEllipsoidPref.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosAltEllipsoidPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosAltEllipsoidPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosAltEllipsoidPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("(" + setting + " meters)");
	            return true;
	        }
	    });


        // Coarse Position Altitude wrt MSL Settings
		  textPref = (EditTextPreference) findPreference("coarsePosAltMslPref"); 
			EditText altWrtMslPref = (EditText) textPref.getEditText();
			altWrtMslPref.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosAltMslPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosAltMslPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosAltMslPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("(" + setting + " meters)");
	            return true;
	        }
	    });

        // Coarse Position Horizontal Circular Uncertainty Settings
		  textPref = (EditTextPreference) findPreference("coarsePosHorizUncPref"); 
			EditText coarsePosHorizUncPref = (EditText) textPref.getEditText();
			// Digit-only keyboard even though the value is parsed as a float, so only whole meters
			// can be typed here; a fractional value can still arrive from a loaded file.
			coarsePosHorizUncPref.setInputType(InputType.TYPE_CLASS_NUMBER);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosHorizUncPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosHorizUncPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosHorizUncPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("(" + setting + " meters)");
	            return true;
	        }
	    });


        // Coarse Position Vertical Uncertainty Settings
		  textPref = (EditTextPreference) findPreference("coarsePosVertUncPref"); 
			EditText vertUncPref = (EditText) textPref.getEditText();
			// Same digit-only input as the horizontal uncertainty, parsed later as a float.
			vertUncPref.setInputType(InputType.TYPE_CLASS_NUMBER);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosVertUncPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosVertUncPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosVertUncPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("(" + setting + " meters)");
	            return true;
	        }
	    });


        // Coarse Position Horizontal Confidence Settings
		  textPref = (EditTextPreference) findPreference("coarsePosHorizConfPref"); 
			EditText coarsePosHorizConfPref = (EditText) textPref.getEditText();
			// Digits only, but the value must still fit in a byte, so anything above 127 fails
			// later in SetConfigFromPrefs.
			coarsePosHorizConfPref.setInputType(InputType.TYPE_CLASS_NUMBER);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosHorizConfPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosHorizConfPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosHorizConfPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("(" + setting + "%)");
	            return true;
	        }
	    });

        // Coarse Position Vertical Confidence Settings
		  textPref = (EditTextPreference) findPreference("coarsePosVertConfPref"); 
			EditText coarsePosVertConfPref = (EditText) textPref.getEditText();
			coarsePosVertConfPref.setInputType(InputType.TYPE_CLASS_NUMBER);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosVertConfPref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosVertConfPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosVertConfPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("(" + setting + "%)");
	            return true;
	        }
	    });
	    
        // Coarse Position Age Settings
		  textPref = (EditTextPreference) findPreference("coarsePosTimestampAgePref"); 
			EditText timestampAgePref = (EditText) textPref.getEditText();
			// Digits only, matching Integer.parseInt for the age.
			timestampAgePref.setInputType(InputType.TYPE_CLASS_NUMBER);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("coarsePosTimestampAgePref", "0");
		               EditTextPreference textPref = (EditTextPreference) findPreference("coarsePosTimestampAgePref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });

	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("coarsePosTimestampAgePref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("Age of Injected Position (" + setting + " msec)");
	            return true;
	        }
	    });


        // Coarse Position Time Uncertainty Settings
		  textPref = (EditTextPreference) findPreference("tuncPref"); 
			EditText tuncPref = (EditText) textPref.getEditText();
			tuncPref.setInputType(InputType.TYPE_CLASS_NUMBER);

	    textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
		        public boolean onPreferenceClick(Preference preference) {
		        	
		               // Unlike the other fields, the fallback here is "100", the same default
		               // SetConfigFromPrefs uses for Tunc.
		               String  val = PreferenceManager.getDefaultSharedPreferences(CoarsePosTimeInjectionPrefsActivity.this.getBaseContext()).getString
		              		 	("tuncPref", "100");
		               EditTextPreference textPref = (EditTextPreference) findPreference("tuncPref");
					 	  	EditText updPref = (EditText) textPref.getEditText();
			             	updPref.setText(val);
			             	return true;
		                }
		     });
	    
	    
	    textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
	        public boolean onPreferenceChange(Preference preference, Object newValue) {
	        	Preference pref = (Preference) findPreference("tuncPref"); 
	        	final String setting = (String) newValue;
	            pref.setSummary("Time Uncertainty (" + setting + " msec)");
	            return true;
	        }
	    });

	    // Ticking the UTC timestamp validity box clears the age-of-position box, and the next
	    // listener does the reverse, so a click never leaves both ticked. Unticking a box leaves
	    // the other as it is. isChecked is read after the click has toggled this box.
	    CheckBoxPreference cbPref = (CheckBoxPreference) 
			findPreference("validTimestampUtc");
		cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference thisPref = (CheckBoxPreference) preference;
			        CheckBoxPreference otherPref = (CheckBoxPreference) 
			        	findPreference("validAgeOfPosition");
					if (thisPref.isChecked())
						otherPref.setChecked(false);
					return true;
				}
			}
		);

	    cbPref = (CheckBoxPreference) 
			findPreference("validAgeOfPosition");
		cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference thisPref = (CheckBoxPreference) preference;
			        CheckBoxPreference otherPref = (CheckBoxPreference) 
			        	findPreference("validTimestampUtc");
					if (thisPref.isChecked())
						otherPref.setChecked(false);
					return true;
				}
			}
		);

	    // Same pairing for the two altitude references: ticking the ellipsoid box clears the MSL
	    // box, and the following listener clears the ellipsoid box when MSL is ticked.
	    cbPref = (CheckBoxPreference) 
			findPreference("validAltWrtEllipsoid");
		cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference thisPref = (CheckBoxPreference) preference;
			        CheckBoxPreference otherPref = (CheckBoxPreference) 
			        	findPreference("validAltWrtMsl");
					if (thisPref.isChecked())
						otherPref.setChecked(false);
					return true;
				}
			}
		);

	    cbPref = (CheckBoxPreference) 
			findPreference("validAltWrtMsl");
		cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					CheckBoxPreference thisPref = (CheckBoxPreference) preference;
			        CheckBoxPreference otherPref = (CheckBoxPreference) 
			        	findPreference("validAltWrtEllipsoid");
					if (thisPref.isChecked())
						otherPref.setChecked(false);
					return true;
				}
			}
		);

		// Position file settings
        Preference positionFileNamePref = (Preference) findPreference("posFileNamePref");
        // Same label rule as the end of SetPrefsFromConfig: a name made only of spaces counts as
        // no file.
        String coarsePosFile = configParams.getCoarsePosFile();
        if ( (coarsePosFile == null) || (coarsePosFile.trim().length() <= 0))
            positionFileNamePref.setSummary("No position file loaded");
        else
            positionFileNamePref.setSummary("Position file loaded: " + coarsePosFile);
                
        // Opens FileSelectionActivity on the coarse position folder with the load operation; the
        // chosen path comes back through onActivityResult.
        positionFileNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
              Intent intent = new Intent(CoarsePosTimeInjectionPrefsActivity.this,
                                         com.qualcomm.qct.dlt.FileSelectionActivity.class);
              Bundle bundle = new Bundle();
              String path = app.getAppCoarsePosPath();
              bundle.putString("folder", path);
              bundle.putString("operation", OPERATION_LOAD);
              intent.putExtras(bundle);
              startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE); 

              return true;
          }
       });
       Preference deleteFileNamePref = (Preference) findPreference("deletePosFilePref");
       
       // Same picker and request code as loading, but with the delete operation, which
       // onActivityResult turns into a confirmation dialog.
       deleteFileNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          public boolean onPreferenceClick(Preference preference) {
              Intent intent = new Intent(CoarsePosTimeInjectionPrefsActivity.this,
                                         com.qualcomm.qct.dlt.FileSelectionActivity.class);
              Bundle bundle = new Bundle();
              String path = app.getAppCoarsePosPath();
              bundle.putString("folder", path);
              bundle.putString("operation", OPERATION_DELETE);
              intent.putExtras(bundle);
              startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);
              return true;
          }
       });

       Preference savePosFilePref = (Preference) findPreference("savePosFilePref");
       savePosFilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
           public boolean onPreferenceClick(Preference preference) {
        	   
               // Form that asks for a file name; its fields carry the typed name and the built
               // path from the check to the write.
               GenericForm savePosFileNameForm = new GenericForm() {
                   String posFileName;
                   EditTextField fileNameField = null;
                   String posFileFullName = null;
                   
                   @Override
                   protected void onCreate(Bundle savedInstanceState) {
                       super.onCreate(savedInstanceState);
                       SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();
                       
                       // Pulls the current screen values into the config first, so the written
                       // file reflects edits made before Save was pressed; savePositionFile
                       // repeats this just before it writes.
                       SetConfigFromPrefs(configParams);
        
					   	 setTitle("Save Position File");
					   	 // The field starts with whatever is stored under posFileNamePref, or
					   	 // empty when nothing is stored there.
					   	 fileNameField = addEditTextField("posFileNameField", "Position file name",
			  	        		prefs.getString("posFileNamePref", "")); 
			  	        	addPositiveButtonField("Save");
			  	        	addNegativeButtonField("Cancel");
					   }

					   @Override
					   protected boolean onPositiveResponse() {					   					   
						   posFileName = fileNameField.getText().trim();
						   // A name that is blank after trimming is refused with a centered toast
						   // and a false result, and no file is written.
						   if (posFileName.length() == 0) {
							   Toast toast = Toast.makeText(CoarsePosTimeInjectionPrefsActivity.this,
							                                "No position file name provided",
							                                Toast.LENGTH_LONG);
						
							   toast.setGravity(Gravity.CENTER, 0, 0);
							   toast.show();
						
							   return false;
						   }

						   // Uses the same path builder as savePositionFile, so "pos 1" and "pos
						   // 1.txt" both check for pos 1.txt in the coarse position folder.
						   posFileFullName = buildPositionFilePath(posFileName);

						   // When the file exists, the form hands the choice to a Yes/No dialog
						   // and returns false. Either answer closes the form itself through
						   // finish, and only Yes writes the file.
						   if (doesPositionFileExist(posFileFullName) == true) {
							     AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
							     alertDialog.setTitle("Save position file");
							     alertDialog.setMessage("File already exists, overwrite?");
							
							     alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
							      		new DialogInterface.OnClickListener() {
							         @Override
							         public void onClick(final DialogInterface dialog, final int which) {
							        		// Overwrite the existing position file
							        		savePositionFile(fileNameField.getText());
							        		finish();
							         	}
							      		});						
						      
							     alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
							       		new DialogInterface.OnClickListener() {
							          @Override
							          public void onClick(final DialogInterface dialog, final int which) {
							          	finish();
							
							          }
							       	});
							    
							     alertDialog.show();
												      
							     return false;						   
						   	}

						   	// Passes the trimmed name; savePositionFile rebuilds the same path
						   	// from it.
						   	savePositionFile(posFileName);
							return true;
					   }
               };
               
               // The listener returns right after showing the form; the save itself runs later,
               // from the form's positive button.
               savePosFileNameForm.show(CoarsePosTimeInjectionPrefsActivity.this);
               return true;
           }
        });

	}


	/**
	 * Runs after onCreate and on every return to the screen, including after a file picker
	 * finishes. Because onActivityResult runs before onResume, values just loaded from a file
	 * reach the widgets here.
	 */
	@Override public void onResume() {
		super.onResume();
        final DLTApplication app = 	(DLTApplication) getApplication();
		SetPrefsFromConfig(app.getSessionConfigParams());
	}

	/**
	 * Runs whenever the screen is left, including when a picker opens, so the app-wide config
	 * holds the edited values. A bad number shows the error dialog and leaves the config partly
	 * updated.
	 */
	@Override public void onPause() {
		super.onPause();
        final DLTApplication app = 	(DLTApplication) getApplication();
		SetConfigFromPrefs(app.getSessionConfigParams());
	}

    // This method is called when the file selection activity ends
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the file picker's request code is handled; any other code falls through to the
        // default and is ignored.
        switch (requestCode) {
            case FILE_SELECTION_REQUEST_CODE:
                // Check for a valid result code
                if (resultCode == Activity.RESULT_OK) {
                    // Get the data from the file selection activity
                    Bundle bundle = intent.getExtras();
                    // Full path of the picked file and the operation string, read back from the
                    // result to choose between load and delete.
                    final String truthFileName = bundle.getString("file");
                    final String op = bundle.getString("operation");
                    if (op.compareTo(OPERATION_LOAD) == 0) {
                        try {
                            // On failure, fields parsed before the bad one stay in the config and
                            // the file label keeps its old name. The dialog gives no detail; the
                            // log gets the exception and its stack trace.
                            loadPositionFile(truthFileName);
                        } catch (Exception e) {
                            String stackTrace = StackTrace.getStackTrace(e);
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("Load File");
                            alertDialog.setMessage("Failed to load position file.");
                            alertDialog.show();
                            Log.e(TAG, "Failed to load position file '" + truthFileName  + "' " +
                                       " with error: " + e.toString() + " stack: " + stackTrace);
                        }
                    }
                    // Two independent checks: an operation that matches neither marker does
                    // nothing.
                    if (op.compareTo(OPERATION_DELETE) == 0) {
                        // Kept in a field so the Yes handler, which runs after this method
                        // returns, knows which file to delete.
                        deleteFileName = bundle.getString("file");
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Delete truth file");
                        // getNameFromPath shows only the base name, so dir/home.txt appears as
                        // home.
                        alertDialog.setMessage("Delete file " + getNameFromPath(deleteFileName) +
                                               "?");
                        alertDialog.setButton(
                            DialogInterface.BUTTON_POSITIVE, "Yes",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    try {
                                        deletePositionFile(deleteFileName);
                                        Toast toast = Toast.makeText(CoarsePosTimeInjectionPrefsActivity.this,
                                                                     "File deleted",
                                                                     Toast.LENGTH_LONG);

                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    } catch (Exception e) {
                                        String stackTrace = StackTrace.getStackTrace(e);
                                        AlertDialog alertDialog =
                                            new AlertDialog.Builder(CoarsePosTimeInjectionPrefsActivity.this).create();
                                        alertDialog.setTitle("Delete File");
                                        alertDialog.setMessage("Failed to delete position file.");
                                        alertDialog.show();
                                        Log.e(TAG, "Failed to delete position file '" +
                                                   deleteFileName + "' " + "with error: " +
                                                   e.toString() + " stack: " + stackTrace);
                                    }
                                }
                            });
                        // No only lets the dialog close; the file is left alone.
                        alertDialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                }
                            });
                        alertDialog.show();
                    }
                }
                break;
            default:
                break;
        }
                             
    } // End of onActivityResult()

    // Delete the position file from the app directory
    protected void deletePositionFile(String path)
    throws Exception {
        // File.delete reports failure only through its return value, so that value is turned into
        // an exception, which the Yes handler catches and reports.
        File file = new File(path);
        if (false == file.delete()) {
            String errMsg = "Failed to delete position file '" + path + "'";
            Log.e(TAG, errMsg);
            throw new Exception(errMsg);
        }
    }


    /**
     * Reads one position record into the app-wide config and records the file's base name as the
     * loaded file. Any failure, whether a missing file, a wrong field count or a value that does
     * not parse, is logged and rethrown as one generic "Bad position file" exception. Fields set
     * before the failing one stay in the config.
     */
    protected void loadPositionFile(String path)
    throws Exception {
        final SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();
		BufferedReader in = null;
        try {
            String inputLine;
            in = new BufferedReader(new FileReader(path));
            inputLine = in.readLine();
            // Skips lines that are empty or only whitespace; reaching the end of the file first
            // means there is no record, and the file is rejected below.
            while ((inputLine != null) && (inputLine.trim().length() <= 0))
                inputLine = in.readLine();            
            if (inputLine != null) {
                inputLine = inputLine.trim();
                // Parse the first non-empty line, but neglect the rest
                String fields[] = inputLine.split(" ");
                // Fields are separated by single spaces, so two spaces in a row produce an empty
                // field and change the count. A record needs exactly eleven fields, in the order
                // savePositionFile writes them: UTC time (long), age (int), latitude and longitude
                // (double), the two altitudes and two uncertainties (float), horizontal and
                // vertical confidence (byte), and the validity mask (long).
                if (fields.length != 11)
                    throw new Exception("Wrong number of fields in file");
	
				// Example line: "1000 0 37.5 -122.4 10.0 8.0 50.0 20.0 68 68 3" sets a UTC time of
				// 1000 ms, an age of 0, latitude 37.5 and so on through a mask of 3. Each setter
				// runs before the next field is parsed.
				configParams.setCoarsePosTimestampUtc(Long.parseLong(fields[0]));
				configParams.setCoarsePosTimestampAge(Integer.parseInt(fields[1]));
				configParams.setCoarsePosLat(Double.parseDouble(fields[2]));
				configParams.setCoarsePosLon(Double.parseDouble(fields[3]));
				configParams.setCoarsePosAltWrtEllipsoid(Float.parseFloat(fields[4]));
				configParams.setCoarsePosAltWrtMsl(Float.parseFloat(fields[5]));
				configParams.setCoarsePosHorUncCircular(Float.parseFloat(fields[6]));
				configParams.setCoarsePosVertUnc(Float.parseFloat(fields[7]));
				configParams.setCoarsePosConfHoriz(Byte.parseByte(fields[8]));
				configParams.setCoarsePosConfVert(Byte.parseByte(fields[9]));
				configParams.setCoarsePosValidMask(Long.parseLong(fields[10]));
                
                

                // Remove the extension from the name of the file and
                // save it as the name of the loaded position file
                File file = new File(path);
                // Only the last extension is removed: pos.v2.txt is recorded as pos.v2, and a name
                // with no period is recorded whole.
                String fileName = file.getName();
                int periodPos = fileName.lastIndexOf(".");
                if (periodPos != -1)
                    fileName = fileName.substring(0, periodPos);
                    // This call is not part of the if above; it runs whether or not a period was
                    // found.
                    configParams.setCoarsePosFile(fileName);
            }
            else {
                // Thrown so that, like every other failure here, it is replaced by the generic
                // message in the catch.
                throw new Exception("Position file is empty");
            }
        } catch (Exception e) {
            // The original exception reaches only the log; callers see the generic message.
            Log.e(TAG, "loadPositionFile() failed with exception: " + e.toString(), e);
            throw new Exception("Bad position file, check format");
        } finally {
            // Closes the reader on success and failure alike; an exception from close propagates
            // from here.
            if (null != in)
                in.close();
        }
    } // End of loadPositionFile()
	
	// Builds the complete file path from the filename by prepending the app coarse position path and adding the file extension
	protected String buildPositionFilePath(String name) {
	    
	    String truthFileDir = DLTApplication.getInstance().getAppCoarsePosPath();
	    
	    // Everything from the first ".txt" on is dropped, every character other than a letter,
	    // digit or space becomes an underscore, and ".txt" is appended. So "my pos.txt" gives "my
	    // pos.txt", "a-b.txt.bak" gives "a_b.txt" and "north/1" gives "north_1.txt". Because
	    // slashes and periods are replaced, the file always lands directly in the coarse position
	    // folder.
	    String trimmed = name.trim();
	    if (trimmed.contains(".txt") == true)
	        trimmed = trimmed.substring(0, trimmed.indexOf(".txt"));
	    String safeName = trimmed.replaceAll("[^A-Za-z0-9\\x20]", "_");   
	    String fileName = safeName + ".txt";
	
	    return truthFileDir + "/" + fileName;
	}

	/**
	 * Returns the text between the last slash and the last period, e.g. dir/home.txt gives home;
	 * it expects the last period to come after the last slash.
	 */
	protected String getNameFromPath(String path) {
	    int startIndex = path.lastIndexOf("/") + 1;
	    int endIndex = path.lastIndexOf(".");
	    String name = path.substring(startIndex, endIndex);
	    return name;
	}

	/**
	 * Lets the save form ask before it overwrites an existing file.
	 */
	protected boolean doesPositionFileExist(String pathName) {
	    File file = new File(pathName);
	    return file.exists();       
	}
	
	/**
	 * Writes the current settings as one eleven-field line to the file named by
	 * buildPositionFilePath; FileWriter replaces any existing content. It then records the name in
	 * the config and refreshes the screen. A failure is logged and shown as a toast, and the name
	 * is not recorded.
	 */
	protected void savePositionFile(String name) {
	    final SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();
	    final String pathName = buildPositionFilePath(name);
	    // The recorded name is computed from the raw argument with the same character
	    // substitution, separately from the path built above.
	    final String safeName = name.replaceAll("[^A-Za-z0-9\\x20]", "_");
	    BufferedWriter out = null;
	    try {
	    		// Refreshes the config from the screen before serializing. Its false result on a
	    		// bad number is not checked, so the write goes ahead with whichever fields did
	    		// parse.
	    		SetConfigFromPrefs(DLTApplication.getInstance().getSessionConfigParams());
	    	
	        out = new BufferedWriter(new FileWriter(pathName));
		 
			// Fields go out in the order loadPositionFile reads them, separated by single spaces
			// and in toString forms that parse back, e.g. "1000 0 37.5 -122.4 10.0 8.0 50.0 20.0
			// 68 68 3".
			String buff =				Long.toString(configParams.getCoarsePosTimestampUtc());
			buff = buff + " " + Integer.toString(configParams.getCoarsePosTimestampAge());
			buff = buff + " " + Double.toString(configParams.getCoarsePosLat());
			buff = buff + " " + Double.toString(configParams.getCoarsePosLon());
			buff = buff + " " + Float.toString(configParams.getCoarsePosAltWrtEllipsoid());
			buff = buff + " " + Float.toString(configParams.getCoarsePosAltWrtMsl());
			buff = buff + " " + Float.toString(configParams.getCoarsePosHorUncCircular());
			buff = buff + " " + Float.toString(configParams.getCoarsePosVertUnc());
			buff = buff + " " + Byte.toString(configParams.getCoarsePosConfHoriz());
			buff = buff + " " + Byte.toString(configParams.getCoarsePosConfVert());
		 	String line = buff + " " + Long.toString(configParams.getCoarsePosValidMask());
			line = line + "\n";

			// Flushing here lets a failed write reach the catch before the name is recorded.
			out.write(line);
			out.flush();
	                
	        // Reached only after the write and flush succeed; SetPrefsFromConfig then updates the
	        // file label along with every other field.
	        configParams.setCoarsePosFile(safeName);
			SetPrefsFromConfig(configParams);
	    } catch (Exception e) {
		    Log.e(TAG, "savePositionFile() failed with exception: " + e.toString(), e);
	        Toast toast = Toast.makeText(CoarsePosTimeInjectionPrefsActivity.this,
	                "Error saving truth file",
	                Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER, 0, 0);
	        toast.show();
	        // Returning here still runs the finally block, which closes the writer, but skips the
	        // success toast.
	        return;
	    } finally {
	        if (null != out)
	            try {
	                // A close failure is only logged; on the success path the line was already
	                // flushed before this point.
	                out.close();
	            } catch (Exception e) {
	            	Log.e(TAG, "savePositionFile() failed with exception on close: " + e.toString(), e);
	            }
	    }
	    
	    // Shown only when the write completed without an exception.
	    Toast toast = Toast.makeText(CoarsePosTimeInjectionPrefsActivity.this,
	              "truth file " + safeName + " saved",
	              Toast.LENGTH_LONG);
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();

	} // End of savePositionFile()		
} // End of class CoarsePosTimeInjectionPrefsActivity
