/*
 * Holds the settings screen for sensor playback: which log file to replay, and two latency values
 * in milliseconds. On resume it copies the application's SessionConfigParams into the default
 * SharedPreferences and the entry summaries. On pause it parses the preferences back into that
 * same object, so the shared config object carries values between this screen and the rest of the
 * app. Choosing the log file opens FileDialog for a result. Latency edits must parse as integers
 * before they are accepted.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.FileDialog;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

//=============================================================================
// SensorPlaybackPrefsActivity
//=============================================================================

public class SensorPlaybackPrefsActivity extends PreferenceActivity
{
    //-------------------------------------------------------------------------
    // OnCreate
    //-------------------------------------------------------------------------
    private static final int FILE_PICK_REQUEST    = 33;
    /**
     * Kept as a field so SetPrefsFromConfig and onActivityResult can refresh its summary.
     */
    private Preference       sensorPlaybackConfigMenu;
    /**
     * Kept as a field because its listeners and SetPrefsFromConfig read its edit box and set its
     * summary.
     */
    private EditTextPreference halFixLatencyPref;
    private EditTextPreference apMpSendLatencyPref;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        // The XML must be inflated before any findPreference call, and the keys used below must
        // match the keys declared there.
        addPreferencesFromResource(R.xml.sensorplaybackmenu);
        
        sensorPlaybackConfigMenu = findPreference("SensorPlaybackLogFilePref");
        sensorPlaybackConfigMenu.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Bundle b = new Bundle();
                // FileDialog receives its start directory and extension filter through these
                // extras, and its answer returns to onActivityResult under FILE_PICK_REQUEST.
                b.putString("START_PATH", "/sdcard");
                b.putString("FILTER", ".dlf");
                
                Intent intent = new Intent(getBaseContext(), FileDialog.class);
                intent.putExtras(b);
                startActivityForResult(intent, FILE_PICK_REQUEST);
                
                return true;
            }        
        });

        halFixLatencyPref = (EditTextPreference)findPreference("HalFixLatencyPref");
        // The numeric keyboard still lets an empty string through, so the change listener parses
        // the value anyway.
        halFixLatencyPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        halFixLatencyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
           public boolean onPreferenceClick(Preference preference)
           {              
              // load the stored value into the edit box
              SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());          
              // The default "60" matches the default in SetConfigFromPrefs, so the edit box and
              // the config agree when the key was never stored.
              String val = preferences.getString("HalFixLatencyPref", "60");
              halFixLatencyPref.getEditText().setText(val);
              return true;
           }
        });
        
        halFixLatencyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
           public boolean onPreferenceChange(Preference preference, Object newValue)
           {
              // Returning false rejects the edit, so the stored value and the summary stay as they
              // were; for example "" or "12a" fails parseInt here.
              if (!isValidInt(newValue, "Invalid Value (Hal Fix Latency)"))
                 return false;
              final String setting = (String) newValue;
              halFixLatencyPref.setSummary("Latency from HAL sending fix to App = " + setting + " ms");
              return true;
           }
        });

        apMpSendLatencyPref = (EditTextPreference)findPreference("ApMpSendLatencyPref");
        apMpSendLatencyPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        apMpSendLatencyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
           public boolean onPreferenceClick(Preference preference)
           {              
              // load the stored value into the edit box
              SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());          
              String val = preferences.getString("ApMpSendLatencyPref", "100");
              apMpSendLatencyPref.getEditText().setText(val);
              return true;
           }
        });
        
        apMpSendLatencyPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
           public boolean onPreferenceChange(Preference preference, Object newValue)
           {
              if (!isValidInt(newValue, "Invalid Value (Ap to Mp Send Latency)"))
                 return false;
              // The value is stored as typed, without trimming; SetConfigFromPrefs trims it again
              // when it parses.
              final String setting = (String) newValue;
              apMpSendLatencyPref.setSummary("Ap to Mp Send Latency = " + setting + " ms");
              return true;
           }
        });
    }
    
    /**
     * Trims and parses the text only to test it; the parsed number is discarded, and on failure a
     * short toast shows the given message.
     */
    private boolean isValidInt(Object value, String message)
    {
        try
        {
            // Digit strings outside the int range also throw NumberFormatException, so they are
            // rejected like non-numeric text.
            Integer.parseInt(((String) value).trim());
            return true;
        }
        catch (NumberFormatException e)
        {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    //-------------------------------------------------------------------------
    // SetPrefsFromConfig
    //-------------------------------------------------------------------------
    protected boolean SetPrefsFromConfig(SessionConfigParams configParams)
    {
        // set values
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()); 
        // Each config value is turned into a string by appending it to an empty string, then
        // stored under the same key the XML entries use.
        SharedPreferences.Editor ed = prefs.edit();
        String str = "";

        str += configParams.getHalFixLatency();		
        ed.putString("HalFixLatencyPref", str.toString());
        halFixLatencyPref.setSummary("Latency from HAL sending fix to App = " + str + " ms");       

        str = "";
        str += configParams.getApMpSendLatency();
        ed.putString("ApMpSendLatencyPref", str.toString());
        apMpSendLatencyPref.setSummary("Ap to Mp Send Latency = " + str + " ms");       
        
        str = "";
        str += configParams.getSensorPlaybackLogFile();
        ed.putString("SensorPlaybackLogFilePref", str.toString());
        sensorPlaybackConfigMenu.setSummary("Log file to read sensor data from: " + str);
       
        // commit writes synchronously, so the preferences hold the config values before the screen
        // is shown.
        ed.commit();
        
        return true;
    }

    //-------------------------------------------------------------------------
    // SetConfigFromPrefs
    //-------------------------------------------------------------------------
    protected boolean SetConfigFromPrefs(SessionConfigParams configParams)
    {
    	// The message is set before each parse, so when parseInt throws, the dialog names the
    	// field that failed.
    	AlertDialog alertDlg = new AlertDialog.Builder(this).create();
                     
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        try
        {
            alertDlg.setTitle("ERROR");
            
           	// Hal Fix Latency
            alertDlg.setMessage("Invalid Value (Hal Fix Latency)");
            String halFixLatency = prefs.getString("HalFixLatencyPref", "60");
            // For example, a stored " 75 " is trimmed and becomes 75.
            configParams.setHalFixLatency(Integer.parseInt(halFixLatency.toString().trim()));
         
            // Ap to Mp Send Latency
            alertDlg.setMessage("Invalid Value (Ap to Mp Send Latency)");
            String apMpSendLatency = prefs.getString("ApMpSendLatencyPref", "100");
            configParams.setApMpSendLatency(Integer.parseInt(apMpSendLatency.toString().trim()));

            // SensorPlayback Log File
            alertDlg.setMessage("Invalid Value (SNS Playback log file)");
            String snsPlaybackLogFile = prefs.getString("SensorPlaybackLogFilePref", "");
            // The path is only trimmed, not parsed, so this step cannot reach the catch block.
            configParams.setSensorPlaybackLogFile(snsPlaybackLogFile.trim());
            
            return true;
        } 
        catch (NumberFormatException e)
        {

	        // The empty listener means OK only dismisses the dialog.
	        alertDlg.setButton("OK", new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int whichButton) 
	            { 
	            } 
	        });
	        alertDlg.show();
	       	// Fields before the failing one have already been written to the config; for example,
	       	// if Hal Fix Latency fails, the other two keep their earlier config values.
	       	return false;
        }
    }

    //-------------------------------------------------------------------------
    // onResume
    //-------------------------------------------------------------------------
    @Override
    public void onResume()
    {
        super.onResume();
        
        // update preferences to match app config values
        DLTApplication app = (DLTApplication) getApplication();
        // The platform calls onActivityResult before onResume, so a file path just picked is
        // already in the config and is copied into the preference here.
        SetPrefsFromConfig(app.getSessionConfigParams());
    }
    
    //-------------------------------------------------------------------------
    // onPause
    //-------------------------------------------------------------------------
    @Override
    public void onPause()
    {
        super.onPause();
        
        // update app config values to match preferences
        DLTApplication app = (DLTApplication) getApplication();
        // The return value is ignored; on invalid input the dialog is the only signal.
        SetConfigFromPrefs(app.getSessionConfigParams());        
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case FILE_PICK_REQUEST:
            
            if (resultCode == RESULT_OK)
            {
                // The picked path goes into the config object only; the following onResume copies
                // it into the preference.
                String filePath = data.getStringExtra("FILE_PATH");
                DLTApplication app = (DLTApplication) getApplication();
                app.getSessionConfigParams().setSensorPlaybackLogFile(filePath);
                sensorPlaybackConfigMenu.setSummary("Log file to read sensor data from: " + filePath);
            }
            break;
            
        default:
            break;
        }
    }    
}
