package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.qualcomm.qct.locsession.standard.SessionConfigParams;

/**
 * @class LPPConfigParamsActivity 
 *  
 * @brief This class manages LPP configuration settings, such as LPP mode. 
 *        
 * The preferences displayed in this activity are loaded from xml/lppconfigparams.xml.
 * onResume() retrieves the data from the underlying config params object and
 * onPause() saves the changes back to the underlying config params object. 
 * The underlying DLT config params are contained in the DLTApplication class.
 */
public class LPPConfigParamsActivity extends PreferenceActivity {

    protected static final String TAG = LPPConfigParamsActivity.class.getSimpleName();
    protected SharedPreferences prefs = null;
		
	/**
	 * Copies the saved preference values into the shared config object. It is called from onPause,
	 * so edits made on this screen reach the config. Always returns true.
	 */
	protected boolean SetConfigFromPrefs(SessionConfigParams configParams)
	{
		AlertDialog alertDlg  = new AlertDialog.Builder(this).create();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		alertDlg.setTitle("ERROR");

        /* LPP Inject Enable preference */
        boolean checked = prefs.getBoolean("lppInjectEnabled", false);
        // A missing key reads as false, so injection stays off until the box is ticked.
        configParams.getLppConfigParams().setLppInjectEnabled(checked);
	
            
        /* LPP Mode preference: 1 = user plane, 2 = control plane, 0 = disabled */
        String lppModePref = prefs.getString("lppModePref", "User Plane");

		// Any stored string other than "User Plane" or "Control Plane" maps to mode 0. A missing
		// key reads as "User Plane", which gives mode 1.
		if(lppModePref.compareTo("User Plane") == 0)
		{
			configParams.getLppConfigParams().setLppMode(1);
		}
        else if(lppModePref.compareTo("Control Plane") == 0)
		{
			configParams.getLppConfigParams().setLppMode(2);
		}
        else // Disable
        {
            configParams.getLppConfigParams().setLppMode(0);
        }

			
		return true;
		
	}
	
	/**
	 * Rewrites this screen's keys and the check box from the config object, which holds the
	 * lasting values. Must run after addPreferencesFromResource: before the XML is loaded,
	 * findPreference returns null and the setChecked and setSummary calls would throw.
	 */
	protected boolean SetPrefsFromConfig(SessionConfigParams configParams)
	{
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		SharedPreferences.Editor ed = prefs.edit();

        /* LPP Inject Enable preference */
        CheckBoxPreference cb = (CheckBoxPreference)findPreference("lppInjectEnabled");
        if (configParams.getLppConfigParams().isLppInjectEnabled())
        {
            ed.putBoolean("lppInjectEnabled", true);
            cb.setChecked(true);
        }
        else
        {
            ed.putBoolean("lppInjectEnabled", false);
            cb.setChecked(false);
        }
	
        /* LPP Mode preference */
        int lppMode = configParams.getLppConfigParams().getLppMode();
        // Any mode other than 1 or 2 is stored as "Disable", which onPause then turns back into
        // mode 0.
        if (lppMode == 1)
        {
            ed.putString("lppModePref", "User Plane");
        }
        else if (lppMode == 2)
        {
            ed.putString("lppModePref", "Control Plane");
        }
        else // Disable
        {
            ed.putString("lppModePref", "Disable");
        }


		// commit writes synchronously, so the read below sees the value just stored.
		ed.commit();

        // Dynamically update the ListPreference label with current selection
        Preference pref = findPreference("lppModePref");
        String setting = prefs.getString("lppModePref", "User Plane");
        if (setting.compareTo("User Plane") == 0 )
        {
           pref.setSummary("LPP Mode (User Plane)");
        }
        else if (setting.compareTo("Control Plane") == 0 )
        {
           pref.setSummary("LPP Mode (Control Plane)");
        }
        else
        {
           pref.setSummary("LPP Mode (Disable)");
        }

			
		return true;
	}
	
	// Handles the activity creation initial state.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.lppconfigparams);


        // Populate values from global config parameters
        DLTApplication app = (DLTApplication)getApplication();
        // Placed after the XML is loaded so that findPreference can find the widgets.
        SetPrefsFromConfig(app.getSessionConfigParams());
        
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

		ListView lv = this.getListView();
		lv.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		lv.setCacheColorHint(android.graphics.Color.TRANSPARENT);

        // Dynamically update the ListPreference label with current selection
        Preference pref = (ListPreference) findPreference("lppModePref");
        // Keeps the summary in step with the list while the user changes it. Returning true lets
        // the new value be stored.
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Preference pref = findPreference("lppModePref");
            String setting = (String)newValue;
            if(setting.compareTo("User Plane") == 0 )
            {
               pref.setSummary("LPP Mode (User Plane)");
            }
            else if(setting.compareTo("Control Plane") == 0 )
            {
               pref.setSummary("LPP Mode (Control Plane)");
            }
            else
            {
               pref.setSummary("LPP Mode (Disable)");
            }

            return true;
        }
   
    });
	}
				

	@Override
	public void onResume() {
		super.onResume();		
		// Reloads from the config each time the screen is shown, replacing whatever the preference
		// file held.
		SetPrefsFromConfig(DLTApplication.getInstance().getSessionConfigParams());
	    
	}
	
	@Override
	public void onPause() {
		super.onPause();
		SetConfigFromPrefs(DLTApplication.getInstance().getSessionConfigParams());
 
	}
	
}
