/*
 * Shows five NMEA sentence logging checkboxes and keeps them in step with the application's shared
 * session config. On create and resume, each value flows from the config into both the default
 * SharedPreferences and the matching checkbox. On pause, the stored preference values are copied
 * back into the config. The same five key strings are used in both directions, so renaming a key
 * means changing both methods.
 */
package com.qualcomm.qct.dlt.ui.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

public class NMEAConfigPrefsActivity extends PreferenceActivity {

    /**
     * Reads each of the five stored booleans into cps, using false for any key never saved, and
     * returns true. The error dialog is built before the reads so the catch can show it with an OK
     * button and return false.
     */
    protected boolean SetConfigFromPrefs(SessionConfigParams cps) {
        AlertDialog alertDlg = new AlertDialog.Builder(this).create();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        try {

            alertDlg.setTitle("ERROR");


            //
            //  (1) NMEA Data sentences
            //

            boolean logNmeaSentence = prefs.getBoolean("logGpgga", false);
            // Each key is read and applied in turn; the keys match those written by
            // SetPrefsFromConfig.
            cps.setLogNmeaGpgga(logNmeaSentence);

            logNmeaSentence = prefs.getBoolean("logGpgsa", false);
            cps.setLogNmeaGpgsa(logNmeaSentence);

            logNmeaSentence = prefs.getBoolean("logGpgsv", false);
            cps.setLogNmeaGpgsv(logNmeaSentence);

            logNmeaSentence = prefs.getBoolean("logGprmc", false);
            cps.setLogNmeaGprmc(logNmeaSentence);

            logNmeaSentence = prefs.getBoolean("logGpvtg", false);
            cps.setLogNmeaGpvtg(logNmeaSentence);

        } catch (NumberFormatException ex) {
            alertDlg.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            } );
            alertDlg.show();
            return false;
        }

        return true;

    }

    /**
     * For each sentence type, writes the config flag into the preference store and sets the
     * on-screen checkbox to match, then applies the edits; it always returns true. Each key must
     * name a CheckBoxPreference in the loaded resource, because the result of findPreference is
     * cast and used directly.
     */
    protected boolean SetPrefsFromConfig(SessionConfigParams cps) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor ed = prefs.edit();

        //  (1) NMEA Data sentences
        CheckBoxPreference cb = (CheckBoxPreference) findPreference("logGpgga");
        // Example: if cps reports GPGGA logging on, "logGpgga" is stored as true and its box shows
        // checked; otherwise both are false.
        if( cps.isLogNmeaGpgga() ) {
            ed.putBoolean("logGpgga", true);
            cb.setChecked(true);
        }else {
            ed.putBoolean("logGpgga", false);
            cb.setChecked(false);
        }

        cb = (CheckBoxPreference) findPreference("logGpgsa");
        if( cps.isLogNmeaGpgsa() ) {
            ed.putBoolean("logGpgsa", true);
            cb.setChecked(true);

        }else {
            ed.putBoolean("logGpgsa", false);

            cb.setChecked(false);
        }

        cb = (CheckBoxPreference) findPreference("logGpgsv");
        if( cps.isLogNmeaGpgsv() ) {
            ed.putBoolean("logGpgsv", true);
            cb.setChecked(true);
        }else {
            ed.putBoolean("logGpgsv", false);
            cb.setChecked(false);
        }

        cb = (CheckBoxPreference) findPreference("logGprmc");
        if( cps.isLogNmeaGprmc() ) {
            ed.putBoolean("logGprmc", true);
            cb.setChecked(true);
        }else {
            ed.putBoolean("logGprmc", false);
            cb.setChecked(false);
        }

        cb = (CheckBoxPreference) findPreference("logGpvtg");
        if( cps.isLogNmeaGpvtg() ) {
            ed.putBoolean("logGpvtg", true);
            cb.setChecked(true);
        }else {
            ed.putBoolean("logGpvtg", false);
            cb.setChecked(false);
        }

        // apply() writes all five edits together, updating memory at once and storage
        // asynchronously.
        ed.apply();

        return true;
    }

    private static final String TAG = "NMEAConfigPrefsActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");

        // The preference screen must be loaded before SetPrefsFromConfig, which finds the
        // checkboxes by key.
        addPreferencesFromResource(R.xml.nmeaconfigmenu);

        // set prefs from config
        DLTApplication app = (DLTApplication)getApplication();
        SetPrefsFromConfig(app.getSessionConfigParams());
        // Colour 0 is fully transparent, and a cache hint of 0 stops the list drawing an opaque
        // background while scrolling.
        getListView().setBackgroundColor(0);  // transparent,  black = 0xff000000
        getListView().setCacheColorHint(0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // set prefs from current config - in case they changed
        DLTApplication app = (DLTApplication)getApplication();
        // The config is read again on every return, so changes made elsewhere while this screen
        // was paused are shown.
        SetPrefsFromConfig( app.getSessionConfigParams() );


    }

    @Override
    public void onPause() {
        super.onPause();
        // capture the NMEA prefs
        DLTApplication app = (DLTApplication)getApplication();
        // The user's choices go back into the shared config object as the screen leaves the
        // foreground; the boolean result is not used.
        SetConfigFromPrefs( app.getSessionConfigParams() );
    }
}
