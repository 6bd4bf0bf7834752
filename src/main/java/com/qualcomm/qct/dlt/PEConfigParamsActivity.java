/*
 * Edits three position-engine flags of the application's shared SessionConfigParams through
 * checkboxes stored in the default preferences. On create and on each resume the flags are copied
 * into the preferences and the checkboxes; on each pause the stored values are read back onto the
 * params. The params therefore receive the edits whenever this screen loses the foreground.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.qualcomm.qct.locsession.standard.SessionConfigParams;

/**
 * Handles the PEConfigParams configuration options menu.
 * <UL>
 * <LI>Enable/disable use of injected position</LI>
 * <LI>Enable/disable SV usage filtering</LI>
 * <LI>Enable/disable storing assistance data</LI>
 * </UL>
 * 
 */
public class PEConfigParamsActivity extends PreferenceActivity {
	@SuppressWarnings("unused")
	protected static final String TAG = PEConfigParamsActivity.class
			.getSimpleName();

	protected SharedPreferences prefs = null;

	protected boolean SetConfigFromPrefs(SessionConfigParams configParams) {
		AlertDialog alertDlg = new AlertDialog.Builder(this).create();
		boolean checked;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		try {
			alertDlg.setTitle("ERROR");

			// A missing key reads as false, so a flag that was never stored turns off on the
			// params.
			checked = prefs.getBoolean("epiUseInjectedPos", false);
			configParams.getPEConfigParams().setUseInjectedPos(checked);

			checked = prefs.getBoolean("epiFilterSvUsage", false);
			configParams.getPEConfigParams().setFilterSVUsage(checked);

			checked = prefs.getBoolean("epiStoreAD", false);
			configParams.getPEConfigParams().setStoreAssistData(checked);

			return true;
		} catch (NumberFormatException e) {
			alertDlg.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}

			});

			alertDlg.show();
		}
		return false;
	}

	/**
	 * Writes the three PE flags to the default preferences, leaving other keys such as
	 * configNamePref from the main options screen in place, and mirrors them on the checkboxes.
	 */
	protected boolean SetPrefsFromConfig(SessionConfigParams configParams) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		SharedPreferences.Editor ed = prefs.edit();

		CheckBoxPreference cb = (CheckBoxPreference) findPreference("epiUseInjectedPos");
		if (configParams.getPEConfigParams().isUseInjectedPos()) {
			ed.putBoolean("epiUseInjectedPos", true);
			cb.setChecked(true);
		} else {
			ed.putBoolean("epiUseInjectedPos", false);
			cb.setChecked(false);
		}

		cb = (CheckBoxPreference) findPreference("epiFilterSvUsage");
		if (configParams.getPEConfigParams().isFilterSVUsage()) {
			ed.putBoolean("epiFilterSvUsage", true);
			cb.setChecked(true);
		} else {
			ed.putBoolean("epiFilterSvUsage", false);
			cb.setChecked(false);
		}

		cb = (CheckBoxPreference) findPreference("epiStoreAD");
		if (configParams.getPEConfigParams().isStoreAssistData()) {
			ed.putBoolean("epiStoreAD", true);
			cb.setChecked(true);
		} else {
			ed.putBoolean("epiStoreAD", false);
			cb.setChecked(false);
		}

		// commit writes synchronously, so a read of these keys right after this call sees the new
		// values.
		ed.commit();
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede SetPrefsFromConfig, whose findPreference lookups need the checkboxes from
		// this XML.
		addPreferencesFromResource(R.xml.peconfigparams);
		DLTApplication app = (DLTApplication) getApplication();
		SetPrefsFromConfig(app.getSessionConfigParams());
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Set the background to be transparent
		getListView().setBackgroundColor(0);
		getListView().setCacheColorHint(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the params so that a config loaded or changed elsewhere shows up when this
		// screen returns.
		SetPrefsFromConfig(DLTApplication.getInstance().getSessionConfigParams());

	}

	@Override
	public void onPause() {

		super.onPause();
		// Runs on every pause, so the params are updated even when another activity only covers
		// this screen; the return value is not checked.
		SetConfigFromPrefs(DLTApplication.getInstance().getSessionConfigParams());

	}

}
