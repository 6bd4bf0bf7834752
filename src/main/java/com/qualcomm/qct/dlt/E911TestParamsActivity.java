/*
 * Shows a preference screen for E911 test settings and keeps it in step with the app-wide session
 * configuration. On create and on every resume, SetPrefsFromConfig copies the config into the
 * default SharedPreferences, then refreshes each summary and enabled state. On pause,
 * SetConfigFromPrefs parses the stored strings back into the config. In between, listeners refresh
 * each field's dialog text and summary and follow the checkbox to enable or disable the four edit
 * fields. Both methods and the listeners rely on the same preference keys and fallback values, so
 * a key rename must be made everywhere, including the XML resource.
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
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;

import com.qualcomm.qct.locsession.standard.SessionConfigParams;

/**
 * Menu widget to inspect and edit E 9-1-1 specific test parameters.
 * 
 */

public class E911TestParamsActivity extends PreferenceActivity {

    /******************************************************************
     * @function SetConfigFromPrefs
     * 
     * @brief (re-)load the user preferences into the session configuration
     *
     * @return true on success, false otherwise
     ******************************************************************/

    protected boolean SetConfigFromPrefs(SessionConfigParams config_params) {
        // The dialog is built up front, and its message is rewritten before each parse, so when a
        // NumberFormatException jumps to the catch it already names the field that failed; it is
        // only shown on failure.
        AlertDialog alertDlg = new AlertDialog.Builder(this).create();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        try {
            alertDlg.setTitle("ERROR");
            // E911 Testing
            boolean b = sharedPref.getBoolean("e911EnabledPref", false);
            // Each setter runs as soon as its value is read, so fields before a failing parse keep
            // their new values and the ones after it keep their old ones.
            config_params.getE911Params().setE911TestingEnabled(b);

            // Number of fixes
            alertDlg.setMessage("Invalid Value (Num Fixes)");
            String myString = sharedPref.getString("e911NumFixesPref", "1000");
            // The stored text is trimmed, then parsed as an int, so " 500 " gives 500, while an
            // empty string, letters, or a value above 2147483647 throws and reaches the catch.
            config_params.getE911Params().setNumFixes(Integer.parseInt(myString.toString().trim()));

            // Inter-session delay
            alertDlg.setMessage("Invalid Value (Inter-session Delay)");
            myString = sharedPref.getString("e911InterSessiondelay", "15");
            config_params.getE911Params().setInterSessionDelay(Integer.parseInt(myString.toString().trim()));

            // Call duration
            alertDlg.setMessage("Invalid Value (Call Duration)");
            myString = sharedPref.getString("e911CallDurationPref", "45");
            config_params.getE911Params().setCallDuration(Integer.parseInt(myString.toString().trim()));

            // Emergency Number Dialed
            alertDlg.setMessage("Invalid Value (Dial String)");
            myString = sharedPref.getString("e911DialStringPref", "E911");
            // The dial string is stored as text without parsing, so this step cannot throw; it is
            // only trimmed.
            config_params.getE911Params().setDialString(myString.toString().trim());

        } catch (NumberFormatException e) {
            // The OK button's listener is empty; pressing it just dismisses the dialog.
            alertDlg.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDlg.show();
            // onPause does not check this result, so a failed parse is reported only through the
            // dialog.
            return false;
        }

        return true;
    }

    /******************************************************************
     * @function SetPrefsFromConfig
     * 
     * @brief Inspect the session configuration and set the app's user preferences to
     *        match
     * 
     * @return true unconditionally
     ******************************************************************/

    protected boolean SetPrefsFromConfig(SessionConfigParams config_params) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor ed = sharedPref.edit();

        // The cast requires the XML resource to declare this key as a CheckBoxPreference.
        CheckBoxPreference checkBoxPref = (CheckBoxPreference) findPreference("e911EnabledPref");
        ed.putBoolean("e911EnabledPref", config_params.getE911Params().isE911TestingEnabled());
        // Besides the stored value, the visible checkbox is set directly so the screen shows the
        // config's state right away.
        checkBoxPref.setChecked(config_params.getE911Params().isE911TestingEnabled());
        // EditTextPreference works with strings, so each int is stored as text, e.g. 1000 becomes
        // "1000"; SetConfigFromPrefs parses it back on pause.
        ed.putString("e911NumFixesPref", new String("" + config_params.getE911Params().getNumFixes()).toString());
        ed.putString("e911InterSessiondelay", new String("" + config_params.getE911Params().getInterSessionDelay()).toString());
        ed.putString("e911CallDurationPref", new String("" + config_params.getE911Params().getCallDuration()).toString());
        ed.putString("e911DialStringPref", new String("" + config_params.getE911Params().getDialString()).toString());

        // commit writes synchronously, and the summaries below are read back from these same
        // preferences.
        ed.commit();

        // One flag from the config decides whether all four edit fields are enabled; the checkbox
        // click listener in onCreate applies the same rule whenever the user toggles it.
        boolean enabled = config_params.getE911Params().isE911TestingEnabled();

        // Number of fixes
        Preference pref = findPreference("e911NumFixesPref");
        // The "1000" fallback only applies if the key is absent, and it matches the default used
        // in SetConfigFromPrefs.
        String val = sharedPref.getString("e911NumFixesPref", "1000");
        pref.setSummary("Number of Fixes in this Session (" + val + ")");

        if (enabled) {
            pref.setEnabled(true);
        } else {
            pref.setEnabled(false);
        }

        // Inter-session delay
        pref = findPreference("e911InterSessiondelay");
        // Same pattern as above: the stored value is shown in the summary with its unit, using
        // fallback "15" to match SetConfigFromPrefs.
        val = sharedPref.getString("e911InterSessiondelay", "15");
        pref.setSummary("Time Between E911 Calls (" + val + " second(s))");

        if (enabled) {
            pref.setEnabled(true);
        } else {
            pref.setEnabled(false);
        }

        // Call Duration
        pref = findPreference("e911CallDurationPref");
        // Fallback "45" matches the call-duration default in SetConfigFromPrefs.
        val = sharedPref.getString("e911CallDurationPref", "45");
        pref.setSummary("Duration of Call (" + val + " second(s))");

        if (enabled) {
            pref.setEnabled(true);
        } else {
            pref.setEnabled(false);
        }

        // Dial String Used
        pref = findPreference("e911DialStringPref");
        // The dial string is shown as stored, with fallback "E911" as in SetConfigFromPrefs.
        val = sharedPref.getString("e911DialStringPref", "E911");
        pref.setSummary("String Used to Dial Emergency Number (" + val + ")");

        if (enabled) {
            pref.setEnabled(true);
        } else {
            pref.setEnabled(false);
        }

        return true;

    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference hierarchy must be loaded from XML before any findPreference call below,
        // since each lookup resolves against it.
        addPreferencesFromResource(R.xml.e911paramsmenu);

        // Set the preferences based on the current session config values.
        SetPrefsFromConfig(DLTApplication.getInstance().getSessionConfigParams());

        // A transparent cache color hint keeps the list from painting a solid background while it
        // scrolls, matching the transparent list background.
        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);

        // "E911 Testing Enabled" checkbox:
        CheckBoxPreference cbPref = (CheckBoxPreference) findPreference("e911EnabledPref");
        // Preference.performClick toggles the checkbox before calling this listener, so isChecked
        // already reflects the state the user just chose.
        cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                CheckBoxPreference pref = (CheckBoxPreference) preference;
                if (pref.isChecked()) {
                    EditTextPreference editPref = (EditTextPreference) findPreference("e911NumFixesPref");
                    editPref.setEnabled(true);
                    editPref = (EditTextPreference) findPreference("e911InterSessiondelay");
                    editPref.setEnabled(true);
                    editPref = (EditTextPreference) findPreference("e911CallDurationPref");
                    editPref.setEnabled(true);
                    editPref = (EditTextPreference) findPreference("e911DialStringPref");
                    editPref.setEnabled(true);
                } else {
                    EditTextPreference editPref = (EditTextPreference) findPreference("e911NumFixesPref");
                    editPref.setEnabled(false);
                    editPref = (EditTextPreference) findPreference("e911InterSessiondelay");
                    editPref.setEnabled(false);
                    editPref = (EditTextPreference) findPreference("e911CallDurationPref");
                    editPref.setEnabled(false);
                    editPref = (EditTextPreference) findPreference("e911DialStringPref");
                    editPref.setEnabled(false);
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        // "Number of Fixes in this Session" menu:
        EditTextPreference textPref = (EditTextPreference) findPreference("e911NumFixesPref");
        // Restricting the keyboard to digits prevents letters and signs, but an empty entry or a
        // number too large for an int can still fail the parse in SetConfigFromPrefs.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Each time the field is clicked, the edit box is reloaded with the currently stored
        // value, so it shows what SetPrefsFromConfig or the last edit saved rather than leftover
        // text.
        textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String val = sharedPrefs.getString("e911NumFixesPref", "1000");
                EditTextPreference textPref = (EditTextPreference) findPreference("e911NumFixesPref");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        // The summary is updated with the raw new text before it is saved; returning true lets the
        // preference persist that value.
        textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = (Preference) findPreference("e911NumFixesPref");
                String val = (String) newValue;
                pref.setSummary("Number of Fixes in this Session (" + val + ")");
                return true;
            }
        });

        // "Inter-Session Delay" menu:
        textPref = (EditTextPreference) findPreference("e911InterSessiondelay");
        // As with number of fixes, only digits are accepted; the value is parsed as seconds
        // between calls.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Reloads the stored delay into the edit box on click, with the same "15" fallback.
        textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String val = sharedPrefs.getString("e911InterSessiondelay", "15");
                EditTextPreference textPref = (EditTextPreference) findPreference("e911InterSessiondelay");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = (Preference) findPreference("e911InterSessiondelay");
                String val = (String) newValue;
                pref.setSummary("Time Between E911 Calls (" + val + " second(s))");
                return true;
            }
        });

        // "Duration of Call" menu:
        textPref = (EditTextPreference) findPreference("e911CallDurationPref");
        // Digits only; the value is parsed as the call duration in seconds.
        textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String val = sharedPrefs.getString("e911CallDurationPref", "45");
                EditTextPreference textPref = (EditTextPreference) findPreference("e911CallDurationPref");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        // Keeps the summary wording and unit in step with the one set by SetPrefsFromConfig.
        textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = (Preference) findPreference("e911CallDurationPref");
                String val = (String) newValue;
                pref.setSummary("Duration of Call (" + val + " second(s))");
                return true;
            }
        });

        // "String Used to Dial Emergency Number" menu:
        textPref = (EditTextPreference) findPreference("e911DialStringPref");
        // No numeric input type is set here because the dial string may hold letters, as its
        // "E911" fallback does.
        textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                // The "45" fallback only applies when the key is absent, which does not happen
                // once SetPrefsFromConfig has written every key in onCreate.
                String val = sharedPrefs.getString("e911DialStringPref", "45");
                EditTextPreference textPref = (EditTextPreference) findPreference("e911DialStringPref");
                textPref.getEditText().setText(val);
                return true;
            }
        });
        textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = (Preference) findPreference("e911DialStringPref");
                String val = (String) newValue;
                // After an edit, the summary uses this wording; the next onResume restores the
                // wording set by SetPrefsFromConfig.
                pref.setSummary("String Used to Dial '911' (" + val + ")");
                return true;
            }
        });

    }

    /**
     * Re-reads the session config on each resume, so changes made to it elsewhere while this
     * screen was paused appear here.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Set the preferences based on the current session config values.
        SetPrefsFromConfig(DLTApplication.getInstance().getSessionConfigParams());
    }

    /**
     * Writes the edited values back into the shared session config whenever the screen leaves the
     * foreground; a parse failure leaves the config partly updated, as described in
     * SetConfigFromPrefs.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Write the preferences back into the session configuration.
        SetConfigFromPrefs(DLTApplication.getInstance().getSessionConfigParams());
    }

}
