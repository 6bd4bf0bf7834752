/*
 * Screen that collects three numeric settings for a repeated zero power position request loop.
 * From it the user can start that loop in ZPPDisplayInfoActivity or show a single position on
 * demand. Each numeric entry has a click listener that preloads its editor with the stored value,
 * and a change listener that accepts only integers and copies the value into a field. onResume
 * reloads the same fields from the default SharedPreferences, keeping fields, summaries and stored
 * strings in step. The start entry sends the fields and the fakeMode checkbox state to the loop
 * screen as string extras.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qct.locsession.LocSessionMgr;

public class ZPPActivity extends PreferenceActivity 
{
	protected static final String TAG = ZPPActivity.class.getSimpleName();

    protected SharedPreferences prefs = null;
    LocSessionMgr locSessionMgr;

    /**
     * These initial values are replaced in onResume before the user can interact, using the stored
     * strings with defaults 100, 2000 and 1.
     */
    protected int iterations = 1000;
    protected int interval = 2000;
    protected int numRecordsToBuffer = 1;
    protected boolean fakeMode = false;
    
    
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
		
        addPreferencesFromResource(R.xml.zppinfomenu);
        
        getListView().setBackgroundColor(0);  
        getListView().setCacheColorHint(0);
        
 	    EditTextPreference textPref = (EditTextPreference) findPreference("zppNumIterations");
	    // Limits the keyboard to digits. Values that overflow int still reach the change listener,
	    // which refuses them.
	    textPref.getEditText().setInputType( InputType.TYPE_CLASS_NUMBER );
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // Same default as onResume, so the editor shows what the summary says even before
                // anything is saved.
                String val = prefs.getString("zppNumIterations", "100");
                EditTextPreference textPref = (EditTextPreference) findPreference("zppNumIterations");
     		    textPref.getEditText().setText(val);
     		    
                return true;
            }
        });     
                
        
        textPref.setOnPreferenceChangeListener( new OnPreferenceChangeListener() 
        {
		   public boolean onPreferenceChange(Preference preference, Object newValue) 
		   {
			  Preference pref = findPreference("zppNumIterations");
			  String setting = (String)newValue;
			  int value;
			  try {
				  // Example: "" or "3000000000" (beyond int range) throw here. Returning false
				  // keeps the stored value and the field unchanged.
				  value = Integer.parseInt(setting);
			  } catch (NumberFormatException e) {
				  return false;
			  }

			  pref.setSummary("Number of iterations (" + setting + ")");
             	      	 
			  // The start handler reads this field, not the preference, so the field must be
			  // updated here.
			  iterations = value;
			  return true;
		   }  
		});
       
		   
		textPref = (EditTextPreference) findPreference("zppInterval");
		textPref.getEditText().setInputType( InputType.TYPE_CLASS_NUMBER );
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String val = prefs.getString("zppInterval", "2000");
                EditTextPreference textPref = (EditTextPreference) findPreference("zppInterval");
     		    textPref.getEditText().setText(val);
     		    
                return true;
            }
        });     
		   
        textPref.setOnPreferenceChangeListener( new OnPreferenceChangeListener() 
        {
		   public boolean onPreferenceChange(Preference preference, Object newValue) 
		   {
			  Preference pref = findPreference("zppInterval");
			  String setting = (String)newValue;
			  int value;
			  try {
				  // Same rule as for iterations: a non-integer or out-of-range value is refused
				  // and not stored.
				  value = Integer.parseInt(setting);
			  } catch (NumberFormatException e) {
				  return false;
			  }

			  pref.setSummary("Time Between Requests (" + setting + " ms)");
             	      	 
			  interval = value;
			  return true;
		   }  
		});
       
		
		textPref = (EditTextPreference) findPreference("zppNumRecordsToBuffer");
		textPref.getEditText().setInputType( InputType.TYPE_CLASS_NUMBER );
        textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String val = prefs.getString("zppNumRecordsToBuffer", "1");
                EditTextPreference textPref = (EditTextPreference) findPreference("zppNumRecordsToBuffer");
     		    textPref.getEditText().setText(val);
     		    
                return true;
            }
        });     
		   
		textPref.setOnPreferenceChangeListener( new OnPreferenceChangeListener() 
        {
		   public boolean onPreferenceChange(Preference preference, Object newValue) 
		   {
			  Preference pref = findPreference("zppNumRecordsToBuffer");
			  String setting = (String)newValue;
			  int value;
			  try {
				  // Same parse-or-refuse rule; a refused value keeps the previous count.
				  value = Integer.parseInt(setting);
			  } catch (NumberFormatException e) {
				  return false;
			  }

			  pref.setSummary("# Records to Buffer (" + setting + ")");
             	      	 
			  numRecordsToBuffer = value;
			  return true;
		   }  
		});
		
		Preference pref = (Preference) findPreference("zppStartLoop");
		pref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(android.preference.Preference preference) 
			{
				Intent intent = new Intent( ZPPActivity.this, ZPPDisplayInfoActivity.class );
				Bundle bundle = new Bundle();	
				
				CheckBoxPreference cb = (CheckBoxPreference) findPreference ("fakeMode");
				// Read at click time; the checkbox has no change listener of its own.
				fakeMode = cb.isChecked();
				
		    	Log.i( TAG, "Iterations: " + iterations + 
		           ", Interval: " + interval + 
		           ", Num Recs to Buffer: " + numRecordsToBuffer +
		           ", FakeMode: " + fakeMode);

		    	DLTApplication app = DLTApplication.getInstance();
		    	String rootPath = app.getAppSessionsPath();
				
				// Every value is sent as a string under these keys.
				bundle.putString( "Iterations", Integer.toString(iterations) );
				bundle.putString( "Interval", Integer.toString(interval) );
				bundle.putString( "NumRecordsToBuffer", Integer.toString(numRecordsToBuffer) );
				bundle.putString( "FakeMode", Boolean.toString(fakeMode) );
				intent.putExtras( bundle );
				startActivityForResult( intent, 0 );
				return true;
			}//onPreferenceClick
		});//setOnPreferenceClickListener
		
		pref = (Preference) findPreference("zppRequest");
		pref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				// Fetched on each click. A null ZPPInfo is shown as "No Position Available"
				// instead of failing.
				locSessionMgr = DLTApplication.getInstance().getLocSessionMgr();
				ZPPInfo zppInfo = locSessionMgr.getZppInfo();
				String displayString;
				if (zppInfo != null)
				{
					displayString = zppInfo.display();
				}
				else
				{
					displayString = "No Position Available";
				}	
				AlertDialog summaryDlg = new AlertDialog.Builder(ZPPActivity.this).create();
				summaryDlg.setTitle("Zero Power Position");
				summaryDlg.setMessage(displayString);
				summaryDlg.setButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}//onClick
				});//summaryDlg.setButton
				summaryDlg.show();
				return true;
			}
		});
		
		
	}//end onCreate

    /**
     * Strings saved through the change listeners always parse here, since non-integers are refused
     * there. The defaults cover a first run with nothing stored.
     */
    public void onResume() 
    {
        super.onResume();
        
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	   
	    Preference pref = findPreference("zppNumIterations");
        String setting = prefs.getString("zppNumIterations", "100");
        pref.setSummary("Number of iterations (" + setting + ")");
        iterations = Integer.parseInt(setting);
                	      	 

        pref = findPreference("zppInterval");
        setting = prefs.getString("zppInterval", "2000");
        pref.setSummary("Time Between Requests (" + setting + " ms)");
        interval = Integer.parseInt(setting);
                	      	 

        pref = findPreference("zppNumRecordsToBuffer");
        setting = prefs.getString("zppNumRecordsToBuffer", "1");
        pref.setSummary("# Records to Buffer (" + setting + ")");
        numRecordsToBuffer = Integer.parseInt(setting);
                	      	 
        
        
    }    
}
