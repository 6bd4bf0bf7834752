/*
 * Edits the ZPP request settings held in the application's shared SessionConfigParams through a
 * preference screen backed by the default SharedPreferences. On resume, SetPrefsFromConfig copies
 * the enabled flag, time between requests and request time offset from the config into the
 * preferences, the checkbox and the summary lines. On pause, SetConfigFromPrefs parses the stored
 * strings and writes them back into the same config object. So the config object is the lasting
 * copy, and the preferences act as the editing buffer in between. The change listeners only
 * refresh the summaries; the config itself changes only on pause.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import com.qualcomm.qct.locsession.standard.SessionConfigParams;

public class ZPPConfigParamsActivity extends PreferenceActivity 
{
    protected static final String TAG = ZPPConfigParamsActivity.class.getSimpleName();    
    /**
     * Set in onCreate, but the methods below each fetch their own local SharedPreferences handle
     * rather than reading this field.
     */
    protected SharedPreferences prefs = null;  	
    
    /**
     * Returns true when all three values parse, false after showing an error dialog. Values are
     * applied one by one, so a failure leaves the earlier ones already written to configParams and
     * skips the rest.
     */
    protected boolean SetConfigFromPrefs(SessionConfigParams configParams)      
    {
        // The dialog is built up front and only shown on failure; its message is updated before
        // each parse so it names the field that failed.
        AlertDialog alertDlg = new AlertDialog.Builder(this).create();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        try 
        {    
            alertDlg.setTitle("ERROR");
            boolean checked = prefs.getBoolean("zppRequestEnabled", false);
            configParams.setZppPeriodicRequestEnabled(checked);

            // Set before the parse it describes: "abc" in zppTBR throws here and the dialog reads
            // "Invalid Value (Time Between Requests)", while the offset is left unchanged.
            alertDlg.setMessage("Invalid Value (Time Between Requests)");
            // "60" is used only when the key has never been stored; surrounding spaces are
            // trimmed, e.g. " 45 " parses to 45.
            String valueStr = prefs.getString("zppTBR", "60");
            configParams.setZppTimeBetweenRequests(Integer.parseInt(valueStr.toString().trim()));
            alertDlg.setMessage("Invalid Value (ZPP/GNSS Request Offset)");
            valueStr = prefs.getString("zppRequestTimeOffset", "0");
            configParams.setZppGnssRequestTimeOffset(Integer.parseInt(valueStr.toString().trim()));
            return true;
        } 
        catch (NumberFormatException e) 
        {    
            alertDlg.setButton("OK", new DialogInterface.OnClickListener() 
            {    
                public void onClick(DialogInterface dialog, int which) 
                {    
                    return;    
                }    
            });                    
            alertDlg.show();
            return false; 
        }        
    }
    
    /**
     * Pushes the current config into the stored preferences and the on-screen widgets. It depends
     * on the preference XML already being loaded, since findPreference returns the live preference
     * objects. It always returns true.
     */
    protected boolean SetPrefsFromConfig(SessionConfigParams configParams)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor ed = prefs.edit();

        // The checkbox is set directly as well as through the editor so the visible state matches
        // without rebuilding the screen.
        CheckBoxPreference cb = (CheckBoxPreference) findPreference("zppRequestEnabled");
        if( configParams.isZppPeriodicRequestEnabled() == true )
        {    
            ed.putBoolean("zppRequestEnabled", true);
            cb.setChecked(true);
        }
        else
        {    
            ed.putBoolean("zppRequestEnabled", false);
            cb.setChecked(false);
        }
        
        String s = "";
        // String concatenation turns the int into text, e.g. 60 becomes "60", which is the form
        // the EditTextPreference and the parser in SetConfigFromPrefs expect.
        ed.putString("zppTBR", (s + configParams.getZppTimeBetweenRequests()).toString());
        s = "";
        ed.putString("zppRequestTimeOffset", (s + configParams.getZppGnssRequestTimeOffset()).toString());
        // commit writes synchronously, so the reads below return the values just stored.
        ed.commit();    
        
        findPreference("lppModePref");
        String setting = prefs.getString("lppModePref", "User Plane");
                
        Preference pref = findPreference("zppTBR");
        setting = prefs.getString("zppTBR", "60");
        // The summary shows the stored value in brackets, e.g. "Used With GNSS Apptrack Session
        // (60) sec".
        pref.setSummary("Used With GNSS Apptrack Session (" + setting + ") sec");
                
        Preference pref1 = findPreference("zppRequestTimeOffset");
        setting = prefs.getString("zppRequestTimeOffset", "60");
        pref1.setSummary(">=0, Request GNSS then ZPP" + " (" + setting + ") sec");        
        return true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must run before SetPrefsFromConfig, whose findPreference calls need the loaded
        // hierarchy.
        addPreferencesFromResource(R.xml.zppconfigparams);
        
        DLTApplication app = (DLTApplication)getApplication();
        SessionConfigParams configParams = app.getSessionConfigParams();
        SetPrefsFromConfig(configParams);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        getListView().setBackgroundColor(0x00000000);    // transparent background
    	getListView().setCacheColorHint(Color.TRANSPARENT);

        // set input type to be numbers
        EditTextPreference textPref = (EditTextPreference) findPreference("zppTBR");
        // Restricts the keyboard to unsigned digits.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
            // Reloads the stored string into the dialog's edit box each time it opens, so it
            // starts from the saved value.
            public boolean onPreferenceClick(Preference preference) 
            {            	
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            	String val = prefs.getString("zppTBR", "60");
            	
            	EditTextPreference textPref = (EditTextPreference) findPreference("zppTBR");
            	textPref.getEditText().setText(val);            	
            	return true;
            }
        });
        
        textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
        {
            // Returning true lets the new value be stored; only the summary is refreshed here.
            public boolean onPreferenceChange(Preference preference, Object newValue) 
            {            	
            	Preference pref = findPreference("zppTBR");
                String setting = (String)newValue;
                pref.setSummary("Used With GNSS Apptrack Session (" + setting + ") sec");            
            	return true;
            }
        });        
        
        textPref = (EditTextPreference) findPreference("zppRequestTimeOffset");
        // The signed flag lets the offset be entered as a negative number, unlike the time between
        // requests.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {            	
            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            	String val = prefs.getString("zppRequestTimeOffset", "0");
            	
            	EditTextPreference textPref = (EditTextPreference) findPreference("zppRequestTimeOffset");
            	textPref.getEditText().setText(val);            	
            	return true;
            }
        });
        
        textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() 
        {
            public boolean onPreferenceChange(Preference preference, Object newValue) 
            {            	
            	Preference pref = findPreference("zppRequestTimeOffset");
                String setting = (String)newValue;
                pref.setSummary(">=0, Request GNSS then ZPP" + " (" + setting + ") sec");            
            	return true;
            }
        });        
    }    
            
	@Override
	public void onResume() 
	{
		// Reloads from the config on each return to the screen, so changes made to the config
		// elsewhere are reflected.
		super.onResume();
		DLTApplication app = DLTApplication.getInstance();
        SessionConfigParams configParams = app.getSessionConfigParams();
        SetPrefsFromConfig(configParams);
	}	
	
    @Override
    public void onPause() 
    {
        super.onPause();        
        DLTApplication app = DLTApplication.getInstance();
        SessionConfigParams configParams = app.getSessionConfigParams();
        // Writes edits back whenever the screen leaves the foreground; on a parse failure the
        // dialog appears and the boolean result is not used here.
        SetConfigFromPrefs(configParams); 
    }    

}
