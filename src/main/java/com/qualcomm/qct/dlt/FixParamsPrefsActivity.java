/*
 * Shows a preference screen for location fix-session settings and keeps it in step with the
 * app-wide SessionConfigParams held by DLTApplication. SetPrefsFromConfig copies the config into
 * the default SharedPreferences. It then rebuilds summaries, list selections and enabled states
 * from the stored strings and the current API type. SetConfigFromPrefs parses those strings back
 * into the config. onCreate loads the screen, fills it and wires listeners that refresh summaries
 * and enable dependent items as the user edits; onResume and onPause run the two copy methods in
 * opposite directions, so edits reach the config when the screen leaves the foreground.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.LocationManager;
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
import android.util.Log;

import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

/**
 * The class holds no fields. All state lives in the default SharedPreferences and in
 * DLTApplication's SessionConfigParams, and the two copy methods move values between them. Text
 * fields are kept as strings in the preferences and become numbers only when SetConfigFromPrefs
 * parses them.
 */
public class FixParamsPrefsActivity extends PreferenceActivity {

	/**
	 * Reads each setting of this screen from the default SharedPreferences and writes it into
	 * configParams. It returns true when every numeric string parses. The setters run in order, so
	 * on a NumberFormatException the fields before the failing parse are already updated and the
	 * rest keep their old values; the method then shows the error dialog and returns false. A
	 * missing key falls back to the default given in its getString or getBoolean call, for example
	 * "1000" fixes.
	 */
	protected boolean SetConfigFromPrefs(SessionConfigParams configParams) {
		// The dialog is built before any parsing so that each step can set its message in advance;
		// it is shown only from the catch block.
		AlertDialog alertDlg = new AlertDialog.Builder(this).create();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		try {
			alertDlg.setTitle("ERROR");

			// The message is set before each guarded parse, so on failure the dialog shows
			// whichever setMessage ran last. Parses that have no setMessage of their own, such as
			// the GPLS longs, batch size, DBT latency, power mode and measurement time, report the
			// "Session Loop Interval" text set before them.
			alertDlg.setMessage("Invalid Value (Num Fixes)");
			String numFixes = prefs.getString("numFixesPref", "1000");
			// trim() drops surrounding spaces, so " 25 " parses as 25. An empty or non-numeric
			// string throws and jumps to the catch block.
			configParams.setNumFixes(Integer.parseInt(numFixes.toString()
					.trim()));

			alertDlg.setMessage("Invalid Value (Min Interval)");
			String minInterval = prefs.getString("minIntervalPref", "1.0");
			// parseFloat accepts forms such as "1.5" or "-1". A negative value is stored here
			// unchanged; only the summary built by SetPrefsFromConfig marks it as invalid.
			configParams.setMinInterval(Float
					.parseFloat(minInterval.toString().trim()));

			alertDlg.setMessage("Invalid Value (Min Distance)");
			String minDistance = prefs.getString("minDistancePref", "10");
			configParams.setMinDistance(Float
					.parseFloat(minDistance.toString().trim()));
			// Checkbox values are plain booleans, so they cannot fail and need no dialog message.
			boolean randomLogicEnabled = prefs.getBoolean("randomLogicPref",
					false);
			configParams.setSSRandomLogicEnabled(randomLogicEnabled);

			alertDlg.setMessage("Invalid Value (Preferred Response Time)");
			// The key is named for a timeout but feeds the preferred response time; the default
			// "1" is used only when the key is missing.
			String prefRespTime = prefs.getString("qosTimeoutPref", "1");
			configParams.setPreferredResponseTime(Integer
					.parseInt(prefRespTime.toString().trim()));

			alertDlg.setMessage("Invalid Value (Preferred Accuracy)");
			String prefAccuracy = prefs.getString("qosAccuracyPref", "1");
			configParams.setPreferredAccuracy(Integer.parseInt(prefAccuracy
					.toString().trim()));
			// A missing level key defaults to "High", which the first branch maps to
			// PREFERRED_ACCURACY_LEVEL_HIGH.
			String prefAccuracyLevel = prefs.getString("qosAccuracyLevelPref",
					"High");
			// compareTo(...) == 0 is an exact, case-sensitive match, so "high" falls to the NONE
			// branch. SetPrefsFromConfig writes "None" for any unmatched level, which also lands
			// on NONE here, so the pair round-trips.
			if (prefAccuracyLevel.compareTo("High") == 0) {
				configParams.setPreferredAccuracyLevel(FixCriteria.PREFERRED_ACCURACY_LEVEL_HIGH);
			} else if (prefAccuracyLevel.compareTo("Medium") == 0) {
				configParams.setPreferredAccuracyLevel(FixCriteria.PREFERRED_ACCURACY_LEVEL_MED);
			} else if (prefAccuracyLevel.compareTo("Low") == 0) {
				configParams.setPreferredAccuracyLevel(FixCriteria.PREFERRED_ACCURACY_LEVEL_LOW);
			} else {
				configParams.setPreferredAccuracyLevel(FixCriteria.PREFERRED_ACCURACY_LEVEL_NONE);
			}

			// The three looping flags are copied as they are, with false for any missing key.
			boolean loopingEnabled = prefs.getBoolean(
					"sessionLoopingEnabledPref", false);
			configParams.setSessionLoopingEnabled(loopingEnabled);

			boolean waitForEngineOff = prefs.getBoolean(
					"sessionLoopingWaitForEngineOffPref", false);
			configParams.setSessionLoopingWaitForEngineOff(waitForEngineOff);

			boolean injectXtra = prefs
					.getBoolean(
							"sessionLoopingInjectXtraAfterEachSessionLoop",
							false);
			configParams.setSessionLoopingInjectXtraAfterEachSessionLoop(injectXtra);

			alertDlg.setMessage("Invalid Value (Session Loop Count)");
			// Loop count and loop interval are trimmed ints like the fields above; for example "5"
			// gives 5 loops.
			String sessLoopCount = prefs
					.getString("sessionLoopingCountPref", "1");
			configParams.setSessionLoopingCount(Integer.parseInt(sessLoopCount
					.toString().trim()));

			alertDlg.setMessage("Invalid Value (Session Loop Interval)");
			String sessLoopInterval = prefs.getString(
					"sessinLoopingIntervalPref", "60");
			configParams.setSessionLoopingInterval(Integer
					.parseInt(sessLoopInterval.toString().trim()));

			// The priority is stored as its number in text and matched exactly against "100",
			// "102" and "104". Any other string, including one with spaces, selects
			// GPLS_PRIORITY_NO_POWER.
			String strGplsPriority = prefs.getString("gplsPriorityPref",
					Integer.toString(100));
			if (strGplsPriority.compareTo(Integer
					.toString(100)) == 0) {
				configParams.setGplsPriority(FixCriteria.GPLS_PRIORITY_HIGH_ACCURACY);
			} else if (strGplsPriority
					.compareTo(Integer
							.toString(102)) == 0) {
				configParams
						.setGplsPriority(FixCriteria.GPLS_PRIORITY_BALANCED_POWER_ACCURACY);
			} else if (strGplsPriority
					.compareTo(Integer
							.toString(104)) == 0) {
				configParams.setGplsPriority(FixCriteria.GPLS_PRIORITY_LOW_POWER);
			} else {
				configParams
						.setGplsPriority(FixCriteria.GPLS_PRIORITY_NO_POWER);
			}

			// The three GPLS longs are parsed without trim(), so a value with surrounding spaces
			// throws. The defaults "0" and "-1" parse.
			String strGplsFastestInterval = prefs.getString(
					"gplsFastestInterval", "0");
			configParams.setGplsFastestInterval(Long
					.parseLong(strGplsFastestInterval));
			String strGplsExpirationDuration = prefs.getString(
					"gplsExpirationDuration", "-1");
			configParams.setGplsExpirationDuration((Long
					.parseLong(strGplsExpirationDuration)));
			String strGplsMaxWaitTime = prefs.getString("gplsMaxWaitTime", "-1");
			configParams.setGplsMaxWaitTime((Long.parseLong((strGplsMaxWaitTime))));

			// Recurrence type is stored as "1", "2" or "3". Type 3 is kept only when the app-wide
			// config reports the QC API at level 2 with batching enabled. Type 3 under any other
			// API, and any unknown string, falls back to periodic with a debug log.
			String sessionType = prefs.getString("recurrenceTypePref",
					Integer.toString(1));
			// The type-3 test reads DLTApplication's config, not configParams. onPause passes that
			// same object, but its batching flag is still the earlier value, because
			// locBatchingEnabled is copied in further down. Only the batching checkbox listener in
			// onCreate, which writes the flag at once, keeps it current.
			if (sessionType.compareTo(Integer
					.toString(1)) == 0) {
				configParams.setRecurrenceType(FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX);
			} else if (sessionType.compareTo(Integer
					.toString(2)) == 0) {
				configParams.setRecurrenceType(FixCriteria.RECURRENCE_TYPE_SINGLE_FIX);
			} else if (sessionType.compareTo(Integer
					.toString(3)) == 0) {
				// Only enable for QC Loc API 2 + Batching
				if ((DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_QC)
						&& (DLTApplication.getInstance()
								.getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
						&& (DLTApplication.getInstance()
								.getSessionConfigParams()
								.IsLocBatchingEnabled())) {
					configParams
							.setRecurrenceType(3);
				} else {
					Log.d("FixParamsPrefActivity",
							"Current API doesn't support recurrence type 3. Reset to periodic");
					configParams
							.setRecurrenceType(FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX);
				}
			} else {
				Log.d("FixParamsPrefActivity",
						"Current API doesn't support recurrence type 0. Reset to periodic");
				configParams
						.setRecurrenceType(FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX);
			}

			// Op mode labels must match exactly. There is no else branch, so a string that matches
			// none of them leaves the config's op mode unchanged; a missing key reads as
			// "Standalone".
			String opMode = prefs.getString("opModePref", "Standalone");
			if (opMode.compareTo("Standalone") == 0) {
				configParams
						.setPreferredOpMode(FixCriteria.PREFERRED_OPERATION_MODE_STANDALONE);
			} else if (opMode.compareTo("MS-Assisted") == 0) {
				configParams
						.setPreferredOpMode(FixCriteria.PREFERRED_OPERATION_MODE_MSA);
			} else if (opMode.compareTo("MS-Based") == 0) {
				configParams
						.setPreferredOpMode(FixCriteria.PREFERRED_OPERATION_MODE_MSB);
			} else if (opMode.compareTo("Speed Optimal") == 0) {
				configParams
						.setPreferredOpMode(FixCriteria.PREFERRED_OPERATION_MODE_SPEED_OPTIMAL);
			} else if (opMode.compareTo("Data Optimal") == 0) {
				configParams
						.setPreferredOpMode(FixCriteria.PREFERRED_OPERATION_MODE_DATA_OPTIMAL);
			} else if (opMode.compareTo("Accuracy Optimal") == 0) {
				configParams
						.setPreferredOpMode(FixCriteria.PREFERRED_OPERATION_MODE_ACCURACY_OPTIMAL);
			} else if (opMode.compareTo("Cell ID") == 0) {
				configParams
						.setPreferredOpMode(FixCriteria.PREFERRED_OPERATION_MODE_CELL_ID);
			} else if (opMode.compareTo("Default") == 0) {
				configParams
						.setPreferredOpMode(FixCriteria.PREFERRED_OPERATION_MODE_DEFAULT);
			}

			// The criteria flag and the criteria lists below are copied whatever the API type;
			// onCreate only enables or disables their widgets.
			boolean criteriaFlag = prefs.getBoolean(
					"criteriaUseCriteriaBasedPositioningPref", false);
			configParams.setUseCriteriaParams(criteriaFlag);

			// Horizontal accuracy and power accept four levels here. An unmatched string calls no
			// setter and keeps the previous value.
			String criteriaValue = prefs.getString(
					"criteriaHorizAccuracyPref", "No Requirement");
			if (criteriaValue.compareTo("No Requirement") == 0) {
				configParams
						.setCriteriaHorizontalAccuracy(FixCriteria.ACCURACY_REQUIREMENT_NONE);
			} else if (criteriaValue.compareTo("Low") == 0) {
				configParams
						.setCriteriaHorizontalAccuracy(FixCriteria.ACCURACY_REQUIREMENT_LOW);
			} else if (criteriaValue.compareTo("Medium") == 0) {
				configParams
						.setCriteriaHorizontalAccuracy(FixCriteria.ACCURACY_REQUIREMENT_MEDIUM);
			} else if (criteriaValue.compareTo("High") == 0) {
				configParams
						.setCriteriaHorizontalAccuracy(FixCriteria.ACCURACY_REQUIREMENT_HIGH);
			}

			// Bearing, speed and vertical accuracy accept only "No Requirement", "Low" and "High".
			// A stored "Medium", which SetPrefsFromConfig and the list can both produce, calls no
			// setter, so the config keeps its current value for that field.
			criteriaValue = prefs.getString("criteriaBearingAccuracyPref",
					"No Requirement");
			if (criteriaValue.compareTo("No Requirement") == 0) {
				configParams
						.setCriteriaBearingAccuracy(FixCriteria.ACCURACY_REQUIREMENT_NONE);
			} else if (criteriaValue.compareTo("Low") == 0) {
				configParams
						.setCriteriaBearingAccuracy(FixCriteria.ACCURACY_REQUIREMENT_LOW);
			} else if (criteriaValue.compareTo("High") == 0) {
				configParams
						.setCriteriaBearingAccuracy(FixCriteria.ACCURACY_REQUIREMENT_HIGH);
			}

			criteriaValue = prefs.getString("criteriaSpeedAccuracyPref",
					"No Requirement");
			if (criteriaValue.compareTo("No Requirement") == 0) {
				configParams
						.setCriteriaSpeedAccuracy(FixCriteria.ACCURACY_REQUIREMENT_NONE);
			} else if (criteriaValue.compareTo("Low") == 0) {
				configParams
						.setCriteriaSpeedAccuracy(FixCriteria.ACCURACY_REQUIREMENT_LOW);
			} else if (criteriaValue.compareTo("High") == 0) {
				configParams
						.setCriteriaSpeedAccuracy(FixCriteria.ACCURACY_REQUIREMENT_HIGH);
			}

			criteriaValue = prefs.getString("criteriaVerticalAccuracyPref",
					"No Requirement");
			if (criteriaValue.compareTo("No Requirement") == 0) {
				configParams
						.setCriteriaVerticalAccuracy(FixCriteria.ACCURACY_REQUIREMENT_NONE);
			} else if (criteriaValue.compareTo("Low") == 0) {
				configParams
						.setCriteriaVerticalAccuracy(FixCriteria.ACCURACY_REQUIREMENT_LOW);
			} else if (criteriaValue.compareTo("High") == 0) {
				configParams
						.setCriteriaVerticalAccuracy(FixCriteria.ACCURACY_REQUIREMENT_HIGH);
			}

			criteriaValue = prefs.getString("criteriaPowerRequirementPref",
					"No Requirement");
			if (criteriaValue.compareTo("No Requirement") == 0) {
				configParams
						.setCriteriaPowerRequirement(FixCriteria.POWER_REQUIREMENT_NONE);
			} else if (criteriaValue.compareTo("Low") == 0) {
				configParams
						.setCriteriaPowerRequirement(FixCriteria.POWER_REQUIREMENT_LOW);
			} else if (criteriaValue.compareTo("Medium") == 0) {
				configParams
						.setCriteriaPowerRequirement(FixCriteria.POWER_REQUIREMENT_MEDIUM);
			} else if (criteriaValue.compareTo("High") == 0) {
				configParams
						.setCriteriaPowerRequirement(FixCriteria.POWER_REQUIREMENT_HIGH);
			}

			criteriaFlag = prefs.getBoolean("criteriaAltRequiredPref", false);
			configParams.setCriteriaAltRequired(criteriaFlag);

			criteriaFlag = prefs.getBoolean("criteriaBearingRequiredPref",
					false);
			configParams.setCriteriaBearingRequired(criteriaFlag);

			criteriaFlag = prefs.getBoolean("criteriaSpeedRequiredPref", false);
			configParams.setCriteriaSpeedRequired(criteriaFlag);

			criteriaFlag = prefs.getBoolean("criteriaCostAllowedPref", false);
			configParams.setCriteriaCostAllowed(criteriaFlag);

			// "1" maps to the GPS provider and "2" to network. Anything else, such as "3" or a
			// malformed string, maps to passive.
			String strSelLocProvider = prefs.getString("useLocProviderPref",
					Integer.toString(1));
			if (strSelLocProvider
					.compareTo(Integer
							.toString(1)) == 0) {
				configParams
						.setLocProvider(FixCriteria.PREFERRED_PROVIDER_GPS);
			} else if (strSelLocProvider
					.compareTo(Integer
							.toString(2)) == 0) {
				configParams
						.setLocProvider(FixCriteria.PREFERRED_PROVIDER_NETWORK);
			} else {
				configParams
						.setLocProvider(FixCriteria.PREFERRED_PROVIDER_PASSIVE);
			}

			// The batching flag is copied here, after the recurrence check above has already read
			// the config's earlier batching state.
			boolean locBatchingFlag = prefs.getBoolean("locBatchingEnabled",
					false);
			configParams.setLocBatchingEnabled(locBatchingFlag);

			// Batch size, DBT latency, power mode and measurement time are trimmed ints. For
			// example, a stored "20" gives a requested batch of 20.
			String nSize = prefs.getString("locBatchingReqBatchSize", "20");
			configParams.setLocBatchingReqBatchSize(Integer.parseInt(nSize
					.toString().trim()));

			locBatchingFlag = prefs.getBoolean(
					"locBatchingBatchAllPosEnabled", false);
			configParams.setLocBatchingBatchAllPosEnabled(locBatchingFlag);
			locBatchingFlag = prefs
					.getBoolean("locBatchingOTBEnabled", false);
			configParams.setLocBatchingOTBEnabled(locBatchingFlag);
			
			// locBatchingFlag is reused only as a temporary; this value is the DBT feature switch,
			// not a batching setting.
			locBatchingFlag = prefs
					.getBoolean("dbtFeatureEnabled", false);
			configParams.setDbtFeatureEnabled(locBatchingFlag);
			
			String nLatency = prefs.getString("dbtMaxLatency", "30");
			configParams.setDbtMaxLatency(Integer.parseInt(nLatency
					.toString().trim()));

			String strPowerMode = prefs.getString("powerMode", "0");
			configParams.setPowerMode(Integer.parseInt(strPowerMode.toString()
					.trim()));

			String strTimeBetweenMeasurement = prefs.getString(
					"timeBetweenMeasurement", "0");
			configParams
					.setTimeBetweenMeasurement(Integer
							.parseInt(strTimeBetweenMeasurement.toString()
									.trim()));
			
			boolean breadCrumbsEnabled = prefs
					.getBoolean("dbtBreadCrumbsEnabled", false);
			configParams.setDbtBreadCrumbsEnabled(breadCrumbsEnabled);
			
			// Reached only when every parse above succeeded.
			return true;
		} catch (NumberFormatException e) {
			// Invalid entry
			alertDlg.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						// The OK button only dismisses the dialog. The config keeps the partial
						// update made before the failure, and the stored preferences are left as
						// they were.
						public void onClick(DialogInterface dialog, int which) {
							return;
						} // OnClick
					} // onClickListener()
			); // setButton()
			alertDlg.show();
			// false tells the caller that the config was only partly updated.
			return false;
		} // catch
	}

	/**
	 * Writes configParams into the default SharedPreferences and updates the checkbox widgets.
	 * After the commit it reads the stored values back to set summaries, list selections and
	 * enabled states by API type. It must run after addPreferencesFromResource, because each
	 * findPreference result is used without a null check. Numbers are stored as their string form,
	 * for example a min interval of 1.0f becomes "1.0", which SetConfigFromPrefs parses back.
	 * Returns true whenever it completes.
	 */
	protected boolean SetPrefsFromConfig(SessionConfigParams configParams) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// prefix stays empty. Concatenating it with a number turns the number into its string
		// form, for example "" + 20 gives "20".
		String prefix = "";
		// All writes go through one editor and become visible only at the commit further down.
		Editor editor = prefs.edit();
		// Only this screen's keys that are not always written below are removed; other keys in the
		// default preferences file are kept.
		editor.remove("opModePref").remove("criteriaHorizAccuracyPref")
				.remove("criteriaBearingAccuracyPref").remove("criteriaSpeedAccuracyPref")
				.remove("criteriaVerticalAccuracyPref").remove("criteriaPowerRequirementPref");

		prefix = "";
		editor.putString("numFixesPref",
				(prefix + configParams.getNumFixes()).toString());

		prefix = "";
		editor.putString("minIntervalPref",
				(prefix + configParams.getMinInterval()).toString());

		prefix = "";
		editor.putString("minDistancePref",
				(prefix + configParams.getMinDistance()).toString());
		// A CheckBoxPreference keeps its own checked state in memory, which the editor write does
		// not change, so each checkbox is updated both in storage and on the widget.
		CheckBoxPreference randomLogicBox = (CheckBoxPreference) findPreference("randomLogicPref");
		editor.putBoolean("randomLogicPref",
				configParams.isSSRandomLogicEnabled());
		randomLogicBox.setChecked(configParams.isSSRandomLogicEnabled());

		prefix = "";
		editor.putString("qosTimeoutPref",
				(prefix + configParams.getPreferredResponseTime()).toString());

		prefix = "";
		editor.putString("qosAccuracyPref",
				(prefix + configParams.getPreferredAccuracy()).toString());

		// This is the reverse of the level mapping in SetConfigFromPrefs; any code other than
		// high, medium or low is written as "None", which reads back as NONE.
		int accuracyLevel = configParams.getPreferredAccuracyLevel();
		if (accuracyLevel == FixCriteria.PREFERRED_ACCURACY_LEVEL_HIGH) {
			editor.putString("qosAccuracyLevelPref", "High");
		} else if (accuracyLevel == FixCriteria.PREFERRED_ACCURACY_LEVEL_MED) {
			editor.putString("qosAccuracyLevelPref", "Medium");
		} else if (accuracyLevel == FixCriteria.PREFERRED_ACCURACY_LEVEL_LOW) {
			editor.putString("qosAccuracyLevelPref", "Low");
		} else {
			editor.putString("qosAccuracyLevelPref", "None");
		}

		prefix = "";
		// The raw priority number is stored. The summary block after the commit maps it back; for
		// example "102" becomes Balanced Power Accuracy.
		editor.putString("gplsPriorityPref",
				(prefix + configParams.getGplsPriority()).toString());

		prefix = "";
		editor.putString("gplsFastestInterval",
				(prefix + configParams.getGplsFastestInterval()).toString());

		prefix = "";
		editor.putString("gplsExpirationDuration",
				(prefix + configParams.getGplsExpirationDuration()).toString());

		prefix = "";
		editor.putString("gplsMaxWaitTime",
				(prefix + configParams.getGplsMaxWaitTime()).toString());

		prefix = "";
		// The recurrence code is stored as text, so SetConfigFromPrefs and the summary code below
		// compare it against "1", "2" and "3".
		editor.putString("recurrenceTypePref",
				(prefix + configParams.getRecurrenceType()).toString());

		// loopBox is reused for several checkboxes in turn; each findPreference cast assumes the
		// key is a CheckBoxPreference in the XML.
		CheckBoxPreference loopBox = (CheckBoxPreference) findPreference("sessionLoopingEnabledPref");
		editor.putBoolean("sessionLoopingEnabledPref",
				configParams.isSessionLoopingEnabled());
		loopBox.setChecked(configParams.isSessionLoopingEnabled());

		loopBox = (CheckBoxPreference) findPreference("sessionLoopingWaitForEngineOffPref");
		editor.putBoolean("sessionLoopingWaitForEngineOffPref",
				configParams.isSessionLoopingWaitForEngineOff());
		loopBox.setChecked(configParams.isSessionLoopingWaitForEngineOff());

		loopBox = (CheckBoxPreference) findPreference("sessionLoopingInjectXtraAfterEachSessionLoop");
		editor.putBoolean("sessionLoopingInjectXtraAfterEachSessionLoop",
				configParams.isSessionLoopingInjectXtraAfterEachSessionLoop());
		loopBox.setChecked(configParams
				.isSessionLoopingInjectXtraAfterEachSessionLoop());

		prefix = "";
		editor.putString("sessionLoopingCountPref",
				(prefix + configParams.getSessionLoopingCount()).toString());

		prefix = "";
		editor.putString("sessinLoopingIntervalPref",
				(prefix + configParams.getSessionLoopingInterval()).toString());

		// Reverse of the op mode mapping in SetConfigFromPrefs. A code outside 1 to 8 writes
		// nothing, and since it was removed above, opModePref is then absent and reads back as
		// its "Standalone" default.
		int opMode = configParams.getPreferredOpMode();
		if (opMode == FixCriteria.PREFERRED_OPERATION_MODE_STANDALONE) {
			editor.putString("opModePref", "Standalone");
		} else if (opMode == FixCriteria.PREFERRED_OPERATION_MODE_ACCURACY_OPTIMAL) {
			editor.putString("opModePref", "Accuracy Optimal");
		} else if (opMode == FixCriteria.PREFERRED_OPERATION_MODE_CELL_ID) {
			editor.putString("opModePref", "Cell ID");
		} else if (opMode == FixCriteria.PREFERRED_OPERATION_MODE_DATA_OPTIMAL) {
			editor.putString("opModePref", "Data Optimal");
		} else if (opMode == FixCriteria.PREFERRED_OPERATION_MODE_DEFAULT) {
			editor.putString("opModePref", "Default");
		} else if (opMode == FixCriteria.PREFERRED_OPERATION_MODE_MSA) {
			editor.putString("opModePref", "MS-Assisted");
		} else if (opMode == FixCriteria.PREFERRED_OPERATION_MODE_MSB) {
			editor.putString("opModePref", "MS-Based");
		} else if (opMode == FixCriteria.PREFERRED_OPERATION_MODE_SPEED_OPTIMAL) {
			editor.putString("opModePref", "Speed Optimal");
		}

		loopBox = (CheckBoxPreference) findPreference("criteriaUseCriteriaBasedPositioningPref");
		editor.putBoolean("criteriaUseCriteriaBasedPositioningPref",
				configParams.isUseCriteriaParams());
		loopBox.setChecked(configParams.isUseCriteriaParams());

		// A code outside 0 to 3 writes nothing. After remove() the key is then absent, so
		// SetConfigFromPrefs reads "No Requirement" and stores 0.
		Preference pref = findPreference("criteriaHorizAccuracyPref");
		int accuracyPref = configParams.getCriteriaHorizontalAccuracy();
		if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_NONE) {
			editor.putString("criteriaHorizAccuracyPref", "No Requirement");
			pref.setSummary("Horizontal Accuracy - No Requirement");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_LOW) {
			editor.putString("criteriaHorizAccuracyPref", "Low");
			pref.setSummary("Horizontal Accuracy - Low");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_MEDIUM) {
			editor.putString("criteriaHorizAccuracyPref", "Medium");
			pref.setSummary("Horizontal Accuracy - Medium");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_HIGH) {
			editor.putString("criteriaHorizAccuracyPref", "High");
			pref.setSummary("Horizontal Accuracy - High");
		}

		// Each criteria list writes its label and sets its summary in the same branch. An
		// unmatched code writes nothing, and because the key was removed above it reads back as
		// "No Requirement".
		pref = findPreference("criteriaBearingAccuracyPref");
		accuracyPref = configParams.getCriteriaBearingAccuracy();
		if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_NONE) {
			editor.putString("criteriaBearingAccuracyPref", "No Requirement");
			pref.setSummary("Bearing Accuracy - No Requirement");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_LOW) {
			editor.putString("criteriaBearingAccuracyPref", "Low");
			pref.setSummary("Bearing Accuracy - Low");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_MEDIUM) {
			editor.putString("criteriaBearingAccuracyPref", "Medium");
			pref.setSummary("Bearing Accuracy - Medium");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_HIGH) {
			editor.putString("criteriaBearingAccuracyPref", "High");
			pref.setSummary("Bearing Accuracy - High");
		}

		pref = findPreference("criteriaSpeedAccuracyPref");
		accuracyPref = configParams.getCriteriaSpeedAccuracy();
		if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_NONE) {
			editor.putString("criteriaSpeedAccuracyPref", "No Requirement");
			pref.setSummary("Speed Accuracy - No Requirement");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_LOW) {
			editor.putString("criteriaSpeedAccuracyPref", "Low");
			pref.setSummary("Speed Accuracy - Low");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_MEDIUM) {
			editor.putString("criteriaSpeedAccuracyPref", "Medium");
			pref.setSummary("Speed Accuracy - Medium");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_HIGH) {
			editor.putString("criteriaSpeedAccuracyPref", "High");
			pref.setSummary("Speed Accuracy - High");
		}

		pref = findPreference("criteriaVerticalAccuracyPref");
		accuracyPref = configParams.getCriteriaVerticalAccuracy();
		if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_NONE) {
			editor.putString("criteriaVerticalAccuracyPref", "No Requirement");
			pref.setSummary("Vertical Accuracy - No Requirement");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_LOW) {
			editor.putString("criteriaVerticalAccuracyPref", "Low");
			pref.setSummary("Vertical Accuracy - Low");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_MEDIUM) {
			editor.putString("criteriaVerticalAccuracyPref", "Medium");
			pref.setSummary("Vertical Accuracy - Medium");
		} else if (accuracyPref == FixCriteria.ACCURACY_REQUIREMENT_HIGH) {
			editor.putString("criteriaVerticalAccuracyPref", "High");
			pref.setSummary("Vertical Accuracy - High");
		}

		pref = findPreference("criteriaPowerRequirementPref");
		// Power uses the POWER_REQUIREMENT constants rather than the accuracy ones, but follows
		// the same four-level pattern.
		int powerPref = configParams.getCriteriaPowerRequirement();
		if (powerPref == FixCriteria.POWER_REQUIREMENT_NONE) {
			editor.putString("criteriaPowerRequirementPref", "No Requirement");
			pref.setSummary("Power Requirement - No Requirement");
		} else if (powerPref == FixCriteria.POWER_REQUIREMENT_LOW) {
			editor.putString("criteriaPowerRequirementPref", "Low");
			pref.setSummary("Power Requirement - Low");
		} else if (powerPref == FixCriteria.POWER_REQUIREMENT_MEDIUM) {
			editor.putString("criteriaPowerRequirementPref", "Medium");
			pref.setSummary("Power Requirement - Medium");
		} else if (powerPref == FixCriteria.POWER_REQUIREMENT_HIGH) {
			editor.putString("criteriaPowerRequirementPref", "High");
			pref.setSummary("Power Requirement - High");
		}

		CheckBoxPreference altRequiredBox = (CheckBoxPreference) findPreference("criteriaAltRequiredPref");
		editor.putBoolean("criteriaAltRequiredPref",
				configParams.isCriteriaAltRequired());
		altRequiredBox.setChecked(configParams.isCriteriaAltRequired());

		CheckBoxPreference checkBox = (CheckBoxPreference) findPreference("criteriaBearingRequiredPref");
		editor.putBoolean("criteriaBearingRequiredPref",
				configParams.isCriteriaBearingRequired());
		checkBox.setChecked(configParams.isCriteriaBearingRequired());

		checkBox = (CheckBoxPreference) findPreference("criteriaSpeedRequiredPref");
		editor.putBoolean("criteriaSpeedRequiredPref",
				configParams.isCriteriaSpeedRequired());
		checkBox.setChecked(configParams.isCriteriaSpeedRequired());

		checkBox = (CheckBoxPreference) findPreference("criteriaCostAllowedPref");
		editor.putBoolean("criteriaCostAllowedPref",
				configParams.isCriteriaCostAllowed());
		checkBox.setChecked(configParams.isCriteriaCostAllowed());

		prefix = "";
		editor.putString("useLocProviderPref",
				(prefix + configParams.getLocProvider()).toString());

		// The batching checkbox is refreshed from the config, so the enabled-state checks below
		// and in onCreate see the same batching flag that SetConfigFromPrefs will read.
		checkBox = (CheckBoxPreference) findPreference("locBatchingEnabled");
		editor.putBoolean("locBatchingEnabled",
				configParams.IsLocBatchingEnabled());
		checkBox.setChecked(configParams.IsLocBatchingEnabled());

		prefix = "";
		editor.putString("locBatchingReqBatchSize", (prefix + configParams.getLocBatchingReqBatchSize()).toString());

		checkBox = (CheckBoxPreference) findPreference("locBatchingBatchAllPosEnabled");
		editor.putBoolean("locBatchingBatchAllPosEnabled",
				configParams.IsLocBatchingBatchAllPosEnabled());
		checkBox.setChecked(configParams.IsLocBatchingBatchAllPosEnabled());

		checkBox = (CheckBoxPreference) findPreference("locBatchingOTBEnabled");
		editor.putBoolean("locBatchingOTBEnabled",
				configParams.IsLocBatchingOTBEnabled());
		checkBox.setChecked(configParams.IsLocBatchingOTBEnabled());
		
		checkBox = (CheckBoxPreference) findPreference("dbtFeatureEnabled");
		editor.putBoolean("dbtFeatureEnabled",
				configParams.IsDbtFeatureEnabled());
		checkBox.setChecked(configParams.IsDbtFeatureEnabled());
		
		prefix = "";
		editor.putString("dbtMaxLatency", (prefix + configParams.getDbtMaxLatency()).toString());

		checkBox = (CheckBoxPreference) findPreference("dbtBreadCrumbsEnabled");
		editor.putBoolean("dbtBreadCrumbsEnabled",
				configParams.isDbtBreadCrumbsEnabled());
		checkBox.setChecked(configParams.isDbtBreadCrumbsEnabled());

		prefix = "";
		editor.putString("powerMode", (prefix + configParams.getPowerMode()).toString());

		prefix = "";
		editor.putString("timeBetweenMeasurement", (prefix + configParams.getTimeBetweenMeasurement()).toString());
		
		// commit() writes synchronously, so the getString calls below read the values just
		// written. The rest of the method only updates the UI from those stored strings.
		editor.commit();

		Preference gplsPriority = findPreference("gplsPriorityPref");
		ListPreference listPref = (ListPreference) gplsPriority;
		// After the commit this key always holds the config's priority number, so the "100"
		// default applies only if the commit failed.
		String setting = prefs.getString("gplsPriorityPref",
				Integer.toString(100));
		// setValueIndex stores the entry value at that index and persists it. Indexes 0 to 3
		// therefore have to follow the order of the list's entry values in the XML.
		if (setting.compareTo(Integer
				.toString(100)) == 0) {
			gplsPriority.setSummary("Gpls Priority (High Accuracy)");
			listPref.setValueIndex(0);
		} else if (setting
				.compareTo(Integer
						.toString(102)) == 0) {
			gplsPriority.setSummary("Gpls Priority (Balanced Power Accuracy)");
			listPref.setValueIndex(1);
		} else if (setting
				.compareTo(Integer
						.toString(104)) == 0) {
			gplsPriority.setSummary("Gpls Priority (Low Power)");
			listPref.setValueIndex(2);
		} else {
			gplsPriority.setSummary("Gpls Priority (No Power)");
			listPref.setValueIndex(3);
		}

		// Enabled only for the GPLS API. For any other API the summary just set is replaced by the
		// note that it is unsupported.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
			gplsPriority.setEnabled(true);
		} else {
			gplsPriority.setEnabled(false);
			gplsPriority.setSummary("Only supported in GPL Service");
		}

		Preference gplsPref = findPreference("gplsFastestInterval");
		String fixSetting = prefs.getString("gplsFastestInterval", "0");
		// The fastest interval shows its raw text; unlike the two fields below it has no negative
		// check.
		gplsPref.setSummary("Fastest Interval (" + fixSetting + " (s))");
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
			gplsPref.setEnabled(true);
		} else {
			gplsPref.setEnabled(false);
			gplsPref.setSummary("Only supported in GPL Service");
		}
		gplsPref = findPreference("gplsExpirationDuration");
		fixSetting = prefs.getString("gplsExpirationDuration", "-1");
		// A negative value, such as the default "-1", is shown as invalid instead of as a number
		// of seconds.
		if(Long.parseLong(fixSetting) < 0) {
			gplsPref.setSummary("Expiration Duration (-1: Invalid)");			
		}
		else {
		gplsPref.setSummary("Expiration Duration (" + fixSetting + " (s))");
		}
		
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
			gplsPref.setEnabled(true);
		} else {
			gplsPref.setEnabled(false);
			gplsPref.setSummary("Only supported in GPL Service");
		}
		gplsPref = findPreference("gplsMaxWaitTime");
		fixSetting = prefs.getString("gplsMaxWaitTime", "-1");
		if(Long.parseLong(fixSetting) < 0) {
			gplsPref.setSummary("Max Wait Time (-1: Invalid)");			
		}
		else {
		gplsPref.setSummary("Max Wait Time (" + fixSetting + " (s))");
		}
		
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
			gplsPref.setEnabled(true);
		} else {
			gplsPref.setEnabled(false);
			gplsPref.setSummary("Only supported in GPL Service");
		}
		Preference item = findPreference("recurrenceTypePref");
		ListPreference recurrenceListPref = (ListPreference) item;
		fixSetting = prefs.getString("recurrenceTypePref",
				Integer.toString(1));
		// A stored "2" selects list index 0. The label reads "Live Fix" when the API is IZAT, or
		// QC at level 2 with batching on; any other setup reads "Single Shot". For example, QC
		// level 2 with batching off fails the batching test and shows "Single Shot".
		if (fixSetting.compareTo(Integer
				.toString(2)) == 0) {
			if (DLTApplication.getInstance().getSessionConfigParams()
					.getApiType() != LocSession.LOC_API_IZAT
					&& ((DLTApplication.getInstance().getSessionConfigParams()
							.getApiType() != LocSession.LOC_API_QC)
							|| (DLTApplication.getInstance()
									.getSessionConfigParams()
									.getQcLocApiLevel() != LocSession.QC_LOC_API_2) || (!DLTApplication
							.getInstance().getSessionConfigParams()
							.IsLocBatchingEnabled()))) {
				item.setSummary("Recurrence Type (Single Shot)");
			} else {
				item.setSummary("Recurrence Type (Live Fix)");
			}
			recurrenceListPref.setValueIndex(0);

		} else if (fixSetting.compareTo(Integer
				.toString(1)) == 0) {
			// A stored "1" selects index 1, labelled "App Track" or "Batching Full" by the same
			// API test as above.
			if (DLTApplication.getInstance().getSessionConfigParams()
					.getApiType() != LocSession.LOC_API_IZAT
					&& ((DLTApplication.getInstance().getSessionConfigParams()
							.getApiType() != LocSession.LOC_API_QC)
							|| (DLTApplication.getInstance()
									.getSessionConfigParams()
									.getQcLocApiLevel() != LocSession.QC_LOC_API_2) || (!DLTApplication
							.getInstance().getSessionConfigParams()
							.IsLocBatchingEnabled()))) {
				item.setSummary("Recurrence Type (App Track)");
			} else {
				item.setSummary("Recurrence Type (Batching Full)");
			}

			recurrenceListPref.setValueIndex(1);
		}

		else if (fixSetting.compareTo(Integer
				.toString(3)) == 0) {
			// Only enable for QC Loc API 2 + Batching
			if ((DLTApplication.getInstance().getSessionConfigParams()
					.getApiType() == LocSession.LOC_API_QC)
					&& (DLTApplication.getInstance().getSessionConfigParams()
							.getQcLocApiLevel() == LocSession.QC_LOC_API_2)
					&& (DLTApplication.getInstance().getSessionConfigParams()
							.IsLocBatchingEnabled())) {
				item.setSummary("Recurrence Type (Demo)");
				recurrenceListPref.setValueIndex(2);
			} else {
				item.setSummary("Recurrence Type Unsupported. Reset to AppTrack");
				// setValueIndex(1) persists the index-1 entry value, so an unsupported type 3 is
				// replaced in the stored preferences as well as in the summary.
				recurrenceListPref.setValueIndex(1);
			}

		} else {
			// Any code other than "1", "2" or "3" is reset in the same way.
			item.setSummary("Recurrence Type Unsupported. Reset to AppTrack");
			recurrenceListPref.setValueIndex(1);
		}

		item = findPreference("numFixesPref");
		// The number of fixes shows its raw text with no range check.
		String valueSetting = prefs.getString("numFixesPref", "1000");
		item.setSummary("Number of Fixes in this Session (" + valueSetting
				+ ")");

		item = findPreference("minIntervalPref");
		valueSetting = prefs.getString("minIntervalPref", "1.0");
		// A negative interval such as -1 is shown as invalid; zero and positive values show the
		// number in seconds.
		if(Float.parseFloat(valueSetting) < 0) {
			item.setSummary("Minimum Interval Between Fixes (-1: Invalid)");				
		}
		else {
			item.setSummary("Minimum Interval Between Fixes (" + valueSetting
				+ " (second(s))");
		}

		item = findPreference("minDistancePref");
		valueSetting = prefs.getString("minDistancePref", "10");
		// The same rule as the interval: only a negative distance is labelled invalid.
		if(Float.parseFloat(valueSetting) < 0) {
			item.setSummary("Minimum Distance Interval (-1: Invalid)");
		}
		else {
		item.setSummary("Minimum Distance Interval (" + valueSetting
				+ " (meter(s))");
		}

		item = findPreference("randomLogicPref");
		// Random logic is disabled while the config's recurrence type is periodic. The recurrence
		// listener in onCreate applies the same rule to a list selection of "1".
		if (configParams.getFixCriteria().getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX) {
			item.setEnabled(false);
		} else {
			item.setEnabled(true);
		}

		item = findPreference("qosAccuracyPref");
		// The default "100" differs from the "1" used when parsing. After the commit above the key
		// is always present, so the default matters only if the commit failed; the same holds for
		// the level and timeout defaults below.
		String displaySetting = prefs.getString("qosAccuracyPref", "100");
		item.setSummary("Preferred Accuracy (" + displaySetting + " (meter(s))");
		// Disabled for the QC API at level 2, where onCreate enables the accuracy-level list
		// instead.
		if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2) {
			item.setEnabled(false);
		} else {
			item.setEnabled(true);
		}

		item = findPreference("qosAccuracyLevelPref");
		// The default "3" matches no label and would show "Accuracy Level (None)".
		displaySetting = prefs.getString("qosAccuracyLevelPref",
				Integer.toString(3));
		if (displaySetting.compareTo("High") == 0) {
			item.setSummary("Accuracy Level (High)");
		} else if (displaySetting.compareTo("Medium") == 0) {
			item.setSummary("Accuracy Level (Medium)");
		} else if (displaySetting.compareTo("Low") == 0) {
			item.setSummary("Accuracy Level (Low)");
		} else {
			item.setSummary("Accuracy Level (None)");
		}

		item = findPreference("qosTimeoutPref");
		displaySetting = prefs.getString("qosTimeoutPref", "89");
		item.setSummary("Preferred Response Time (" + displaySetting
				+ " (second(s))");

		item = findPreference("opModePref");
		// For the Android, GPLS and IZAT APIs only an unsupported note is shown. For other APIs
		// the stored label is echoed; an unmatched label leaves the summary unchanged.
		if (configParams.getApiType() == LocSession.LOC_API_ANDROID) {
			item.setSummary("Not supported in Android API");
		} else if (configParams.getApiType() == LocSession.LOC_API_GPLS) {
			item.setSummary("Not supported in GPL Service");
		} else if (configParams.getApiType() == LocSession.LOC_API_IZAT) {
			item.setSummary("Not supported in Izat SDK");
		} else {
			displaySetting = prefs.getString("opModePref", "Standalone");
			if (displaySetting.compareTo("Standalone") == 0) {
				item.setSummary("Op Mode (Standalone)");
			} else if (displaySetting.compareTo("MS-Assisted") == 0) {
				item.setSummary("Op Mode (MS-Assisted)");
			} else if (displaySetting.compareTo("MS-Based") == 0) {
				item.setSummary("Op Mode (MS-Based)");
			} else if (displaySetting.compareTo("Speed Optimal") == 0) {
				item.setSummary("Op Mode (Speed Optimal)");
			} else if (displaySetting.compareTo("Data Optimal") == 0) {
				item.setSummary("Op Mode (Data Optimal)");
			} else if (displaySetting.compareTo("Accuracy Optimal") == 0) {
				item.setSummary("Op Mode (Accuracy Optimal)");
			} else if (displaySetting.compareTo("Cell ID") == 0) {
				item.setSummary("Op Mode (Cell ID)");
			} else if (displaySetting.compareTo("Default") == 0) {
				item.setSummary("Op Mode (Default)");
			}
		}

		item = findPreference("useLocProviderPref");
		// The negated test reduces to the API being QC, GPLS or IZAT, which only gets the
		// unsupported note. For any other API, "1", "2" or anything else selects GPS, network or
		// passive at list indexes 0 to 2, and persists that index's entry value.
		if (!(configParams.getApiType() != LocSession.LOC_API_QC
				&& configParams.getApiType() != LocSession.LOC_API_GPLS && configParams
				.getApiType() != LocSession.LOC_API_IZAT)) {
			item.setSummary("Not supported in current API");
		} else {
			ListPreference locProviderListPref = (ListPreference) item;
			String strSelLocProvider = prefs.getString("useLocProviderPref",
					Integer.toString(1));
			if (strSelLocProvider
					.compareTo(Integer
							.toString(1)) == 0) {
				item.setSummary("Loc Provider to be used (GPS_PROVIDER)");
				locProviderListPref.setValueIndex(0);
			} else if (strSelLocProvider
					.compareTo(Integer
							.toString(2)) == 0) {
				item.setSummary("Loc Provider to be used (NETWORK_PROVIDER)");
				locProviderListPref.setValueIndex(1);
			} else {
				item.setSummary("Loc Provider to be used (PASSIVE_PROVIDER)");
				locProviderListPref.setValueIndex(2);
			}
		}

		item = findPreference("sessionLoopingCountPref");
		displaySetting = prefs.getString("sessionLoopingCountPref", "1");
		item.setSummary("Number of Times to Loop this Session ("
				+ displaySetting + ")");

		item = findPreference("sessinLoopingIntervalPref");
		displaySetting = prefs.getString("sessinLoopingIntervalPref", "60");
		item.setSummary("Interval Between Sessions (" + displaySetting
				+ " second(s)");

		item = findPreference("locBatchingEnabled");
		// && binds tighter than ||, so this reads as QC at level 2, or IZAT.
		if ((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT)) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}

		item = findPreference("locBatchingReqBatchSize");
		displaySetting = prefs.getString("locBatchingReqBatchSize", "20");
		item.setSummary("Requested Batch Size(" + displaySetting + ")" );

		// The three batching sub-settings need both a supported API and batching turned on in the
		// config. For example, IZAT with batching off disables them.
		if (((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT))
				&& configParams.IsLocBatchingEnabled()) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}

		item = findPreference("locBatchingBatchAllPosEnabled");
		if (((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT))
				&& configParams.IsLocBatchingEnabled()) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}

		item = findPreference("locBatchingOTBEnabled");
		if (((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT))
				&& configParams.IsLocBatchingEnabled()) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}
		
		item = findPreference("dbtFeatureEnabled");
		// The DBT switch is offered only for the QC API at level 2; IZAT is not included, unlike
		// batching.
		if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}

		item = findPreference("dbtMaxLatency");
		displaySetting = prefs.getString("dbtMaxLatency", "30");
		item.setSummary("DBT Max Latency(" + displaySetting + ")" );

		// The latency and breadcrumb items also need the DBT flag to be on in the config.
		if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2
				&& configParams.IsDbtFeatureEnabled()) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}

		item = findPreference("dbtBreadCrumbsEnabled");
		if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2
				&& configParams.IsDbtFeatureEnabled()) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}

		item = findPreference("powerMode");
		// Power mode is shown for QC at level 2, IZAT or Android. The stored string is used
		// directly as a list index, so "0" selects and persists the first entry; the value must be
		// a number within the list's range.
		if ((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT)
				|| DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_ANDROID) {

			ListPreference powerModeListPref = (ListPreference) item;
			String strPowerMode = prefs.getString("powerMode", "0");
			powerModeListPref.setValueIndex(Integer.parseInt(strPowerMode
					.toString().trim()));
		} else {
			// For other APIs the list stays enabled and only its summary changes.
			item.setSummary("Not supported in current API");
		}

		item = findPreference("timeBetweenMeasurement");
		// The measurement-time field follows the same API rule as power mode, but toggles enabled
		// state instead of the summary.
		if ((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC && DLTApplication
				.getInstance().getSessionConfigParams().getQcLocApiLevel() == LocSession.QC_LOC_API_2)
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT)
				|| DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_ANDROID) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}

		return true;

	}

	/**
	 * Builds the screen from R.xml.fixparamsmenu, fills it from the config, then attaches
	 * listeners and sets initial enabled states. The preferences must exist before
	 * SetPrefsFromConfig and the findPreference calls run. Since onResume also calls
	 * SetPrefsFromConfig, the screen is filled twice on first start, and the second pass rewrites
	 * summaries that this method clears.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.fixparamsmenu);

		DLTApplication app = (DLTApplication) getApplication();
		SetPrefsFromConfig(app.getSessionConfigParams());

		// "00000000" in base 16 parses to 0, a fully transparent ARGB color. The cache hint is set
		// to the same value so that scrolling does not paint an opaque background.
		getListView().setBackgroundColor(
				Integer.parseInt("00000000", 16));

		getListView().setCacheColorHint(Integer.parseInt("00000000", 16));

		// Change listeners in this method only refresh summaries or enabled states. Returning true
		// lets the framework save the new value, which reaches the config when onPause runs
		// SetConfigFromPrefs.
		ListPreference prefPriority = (ListPreference) findPreference("gplsPriorityPref");
		prefPriority
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// lookup the preference
						Preference pref = findPreference("gplsPriorityPref");

						// Setting elements of the preference
						String prioritySelection = (String) newValue;
						if (prioritySelection
								.compareTo(Integer
										.toString(100)) == 0) {
							pref.setSummary("Gpls Priority (High Accuracy)");
						} else if (prioritySelection
								.compareTo(Integer
										.toString(102)) == 0) {
							pref.setSummary("Gpls Priority (Balanced Power Accuracy)");
						} else if (prioritySelection
								.compareTo(Integer
										.toString(104)) == 0) {
							pref.setSummary("Gpls Priority (Low Power)");
						} else {
							pref.setSummary("Gpls Priority (No Power)");
						}
						return true;

					}
				});

		EditTextPreference gplsTtextPref = (EditTextPreference) findPreference("gplsFastestInterval");
		// TYPE_CLASS_NUMBER alone gives an unsigned digit keyboard. The two GPLS fields below add
		// the signed flag so that -1 can be typed.
		gplsTtextPref.getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER);
		gplsTtextPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					// Copies the stored value into the edit box when the item is tapped, so the
					// dialog opens on the current value; "0" is used if the key is absent. The
					// other click listeners below work the same way with their own defaults.
					public boolean onPreferenceClick(Preference preference) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						String val = prefs.getString("gplsFastestInterval", "0");
						EditTextPreference textPref = (EditTextPreference) findPreference("gplsFastestInterval");
						textPref.getEditText().setText(val);

						return true;

					}
				});

		gplsTtextPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// lookup the preference
						Preference pref = findPreference("gplsFastestInterval");

						// Setting elements of the preference
						String setting = (String) newValue;
						// The summary shows whatever text was entered; this field has no numeric
						// check here, so a bad value is caught only later by SetConfigFromPrefs.
						pref.setSummary("Fastest Interval (" + setting + " (s)");
						return true;

					}
				});

		gplsTtextPref = (EditTextPreference) findPreference("gplsExpirationDuration");
		gplsTtextPref.getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		gplsTtextPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						String val = prefs.getString("gplsExpirationDuration", "0");
						EditTextPreference textPref = (EditTextPreference) findPreference("gplsExpirationDuration");
						textPref.getEditText().setText(val);

						return true;

					}
				});

		gplsTtextPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// lookup the preference
						Preference pref = findPreference("gplsExpirationDuration");

						// Setting elements of the preference
						String setting = (String) newValue;
						// Parsing once first rejects non-numeric input. Returning false makes the
						// framework discard the new value, so the stored value and the summary
						// stay as they were.
						try {
							Long.parseLong(setting);
						} catch (NumberFormatException e) {
							return false;
						}
						// A negative entry such as -1 is accepted and saved, but its summary reads
						// as invalid.
						if(Long.parseLong(setting) < 0) {
							pref.setSummary("Expiration Duration (-1: Invalid)");							
						}
						else {
							pref.setSummary("Expiration Duration (" + setting +  " (s)");
						}
						
						return true;
					}
				});
		
		gplsTtextPref = (EditTextPreference) findPreference("gplsMaxWaitTime");
		gplsTtextPref.getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		gplsTtextPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						String val = prefs.getString("gplsMaxWaitTime", "0");
						EditTextPreference textPref = (EditTextPreference) findPreference("gplsMaxWaitTime");
						textPref.getEditText().setText(val);

						return true;

					}
				});

		gplsTtextPref
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// lookup the preference
						Preference pref = findPreference("gplsMaxWaitTime");

						// Setting elements of the preference
						String setting = (String) newValue;
						// The same parse-then-reject rule as the expiration duration, applied to
						// the max wait time.
						try {
							Long.parseLong(setting);
						} catch (NumberFormatException e) {
							return false;
						}
						if(Long.parseLong(setting) < 0) {
							pref.setSummary("Max Wait Time (-1: Invalid)");							
						}
						else {
							pref.setSummary("Max Wait Time (" + setting +  " (s)");
						}
					
						return true;

					}
				});
		
		// The recurrence listener mirrors the summary logic of SetPrefsFromConfig for the newly
		// chosen value. Unlike that method, it never resets an unsupported choice, which stays
		// selected with an "Unsupported" summary.
		ListPreference pref = (ListPreference) findPreference("recurrenceTypePref");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("recurrenceTypePref");

				// Setting elements of the preference
				String apiSelection = (String) newValue;
				if (apiSelection
						.compareTo(Integer
								.toString(2)) == 0) {
					// Same API test as in SetPrefsFromConfig. For example, under IZAT a choice of
					// "2" reads "Live Fix".
					if (DLTApplication.getInstance().getSessionConfigParams()
							.getApiType() != LocSession.LOC_API_IZAT
							&& ((DLTApplication.getInstance()
									.getSessionConfigParams().getApiType() != LocSession.LOC_API_QC)
									|| (DLTApplication
											.getInstance()
											.getSessionConfigParams()
											.getQcLocApiLevel() != LocSession.QC_LOC_API_2) || (!DLTApplication
									.getInstance().getSessionConfigParams()
									.IsLocBatchingEnabled()))) {
						pref.setSummary("Recurrence Type (Single Shot)");
					} else {
						pref.setSummary("Recurrence Type (Live Fix)");
					}
				} else if (apiSelection
						.compareTo(Integer
								.toString(1)) == 0) {
					if (DLTApplication.getInstance().getSessionConfigParams()
							.getApiType() != LocSession.LOC_API_IZAT
							&& ((DLTApplication.getInstance()
									.getSessionConfigParams().getApiType() != LocSession.LOC_API_QC)
									|| (DLTApplication
											.getInstance()
											.getSessionConfigParams()
											.getQcLocApiLevel() != LocSession.QC_LOC_API_2) || (!DLTApplication
									.getInstance().getSessionConfigParams()
									.IsLocBatchingEnabled()))) {
						pref.setSummary("Recurrence Type (App Track)");
					} else {
						pref.setSummary("Recurrence Type (Batching Full)");
					}
				} else if (apiSelection
						.compareTo(Integer
								.toString(3)) == 0) {
					// Only enable for QC Loc API 2 + Batching
					if ((DLTApplication.getInstance().getSessionConfigParams()
							.getApiType() == LocSession.LOC_API_QC)
							&& (DLTApplication.getInstance()
									.getSessionConfigParams()
									.getQcLocApiLevel() == LocSession.QC_LOC_API_2)
							&& (DLTApplication.getInstance()
									.getSessionConfigParams()
									.IsLocBatchingEnabled())) {
						pref.setSummary("Recurrence Type (Demo)");
					} else {
						pref.setSummary("Recurrence Type (Unsupported)");
					}
				} else {
					pref.setSummary("Recurrence Type (Unsupported)");
				}

				// Random logic is disabled only when "1" is chosen and enabled for every other
				// choice.
				pref = findPreference("randomLogicPref");
				if (apiSelection
						.compareTo(Integer
								.toString(1)) == 0) {
					pref.setEnabled(false);
				} else {
					pref.setEnabled(true);
				}

				return true;

			}
		});

		// setEntries changes only the visible labels; the entry values stay those from the XML. QC
		// at level 2 with batching shows three labels and IZAT shows two. Any other API keeps the
		// XML labels until the batching checkbox listener swaps them.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2
				&& DLTApplication.getInstance().getSessionConfigParams()
						.IsLocBatchingEnabled()) {
			CharSequence[] cSeq = { "Live Fix",
					"Batching Full",
					"Demo" };
			pref.setEntries(cSeq);

		}

		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {
			CharSequence[] cSeq = {"Live Fix",
					"Batching Full"};

			pref.setEntries(cSeq);
						
		}	

		pref = (ListPreference) findPreference("opModePref");
		// An unmatched op mode label leaves the summary unchanged; the value is still accepted.
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("opModePref");

				// Setting elements of the preference
				String setting = (String) newValue;
				if (setting.compareTo("Standalone") == 0) {
					pref.setSummary("Op Mode (Standalone)");
				} else if (setting.compareTo("MS-Assisted") == 0) {
					pref.setSummary("Op Mode (MS-Assisted)");
				} else if (setting.compareTo("MS-Based") == 0) {
					pref.setSummary("Op Mode (MS-Based)");
				} else if (setting.compareTo("Speed Optimal") == 0) {
					pref.setSummary("Op Mode (Speed Optimal)");
				} else if (setting.compareTo("Data Optimal") == 0) {
					pref.setSummary("Op Mode (Data Optimal)");
				} else if (setting.compareTo("Accuracy Optimal") == 0) {
					pref.setSummary("Op Mode (Accuracy Optimal)");
				} else if (setting.compareTo("Cell ID") == 0) {
					pref.setSummary("Op Mode (Cell ID)");
				} else if (setting.compareTo("Default") == 0) {
					pref.setSummary("Op Mode (Default)");
				}

				return true;

			}
		});
		// The cleared summary for supported APIs replaces the one SetPrefsFromConfig set a moment
		// earlier; the call from onResume writes it again.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
			pref.setEnabled(false);
			pref.setSummary("Not supported in Android API");
		} else if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_GPLS) {
			pref.setEnabled(false);
			pref.setSummary("Not supported in GPL Service");
		} else if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_IZAT) {
			pref.setEnabled(false);
			pref.setSummary("Not supported in Izat SDK");
		} else {
			pref.setEnabled(true);
			pref.setSummary("");
		}
		EditTextPreference textPref = (EditTextPreference) findPreference("numFixesPref");
		textPref.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_NUMBER);
		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("numFixesPref", "1000");
				EditTextPreference textPref = (EditTextPreference) findPreference("numFixesPref");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("numFixesPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				pref.setSummary("Number of Fixes in this Session (" + setting
						+ ")");
				return true;

			}
		});

		textPref = (EditTextPreference) findPreference("minIntervalPref");
		// Signed and decimal flags allow values such as -1 or 1.5, which SetConfigFromPrefs parses
		// as a float.
		textPref.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_NUMBER
						| android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
						| android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("minIntervalPref", "1.0");
				EditTextPreference textPref = (EditTextPreference) findPreference("minIntervalPref");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("minIntervalPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				pref.setSummary("Minimum Interval Between Fixes (" + setting
						+ " (second(s))");
				return true;

			}
		});

		textPref = (EditTextPreference) findPreference("minDistancePref");
		textPref.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_NUMBER
						| android.text.InputType.TYPE_NUMBER_FLAG_SIGNED
						| android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("minDistancePref", "10");
				EditTextPreference textPref = (EditTextPreference) findPreference("minDistancePref");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("minDistancePref");

				// Setting elements of the preference
				String setting = (String) newValue;
				pref.setSummary("Minimum Distance Interval (" + setting
						+ " (meter(s))");
				return true;

			}
		});
		
		pref = (ListPreference) findPreference("powerMode");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("powerMode");

				// Setting elements of the preference
				String setting = (String) newValue;
				// The summary shows the raw list value, for example "Power Mode (0)", rather than
				// the entry label.
				pref.setSummary("Power Mode (" + setting + ")");
				return true;

			}
		});

		textPref = (EditTextPreference) findPreference("timeBetweenMeasurement");
		textPref.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_NUMBER
						| android.text.InputType.TYPE_NUMBER_FLAG_SIGNED);
		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("timeBetweenMeasurement", "0");
				EditTextPreference textPref = (EditTextPreference) findPreference("timeBetweenMeasurement");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("timeBetweenMeasurement");

				// Setting elements of the preference
				String setting = (String) newValue;
				pref.setSummary("Time Between Measurement (" + setting + " s)");
				return true;

			}
		});

		// cbPref first refers to the batching checkbox. isChecked() reflects the value
		// SetPrefsFromConfig has just written from the config.
		CheckBoxPreference cbPref = (CheckBoxPreference) findPreference("locBatchingEnabled");

		if ((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC)
				&& (DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2)
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT)) {
			cbPref.setEnabled(true);
		} else {
			cbPref.setEnabled(false);
		}

		textPref = (EditTextPreference) findPreference("locBatchingReqBatchSize");

		// The batch-size field, batch-all checkbox and OTB checkbox each need the supported API
		// test plus batching being checked.
		if ((((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC)
				&& (DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2))
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT))
				&& cbPref.isChecked()) {
			textPref.setEnabled(true);
		} else {
			textPref.setEnabled(false);
		}

		CheckBoxPreference cbPrefBachAll = (CheckBoxPreference) findPreference("locBatchingBatchAllPosEnabled");

		if ((((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC)
				&& (DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2))
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT))
				&& cbPref.isChecked()) {
			cbPrefBachAll.setEnabled(true);
		} else {
			cbPrefBachAll.setEnabled(false);
		}

		CheckBoxPreference cbPrefOTB = (CheckBoxPreference) findPreference("locBatchingOTBEnabled");

		if ((((DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC)
				&& (DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2))
				|| (DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT))
				&& cbPref.isChecked()) {
			cbPrefOTB.setEnabled(true);
		} else {
			cbPrefOTB.setEnabled(false);
		}

		// Toggling batching enables or disables the three sub-settings and swaps the recurrence
		// labels between the batching set and the single shot and app track set.
		cbPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preferences
				Preference prefBatchSize = findPreference("locBatchingReqBatchSize");
				Preference prefBatchAllPos = findPreference("locBatchingBatchAllPosEnabled");
				Preference prefOTB = findPreference("locBatchingOTBEnabled");
				Preference prefRecurrenceType = findPreference("recurrenceTypePref");

				if ((Boolean) newValue == true) {
					prefBatchSize.setEnabled(true);
					prefBatchAllPos.setEnabled(true);
					prefOTB.setEnabled(true);

					CharSequence[] cSeq = { "Live Fix",
							"Batching Full",
							"Demo" };

					((ListPreference) prefRecurrenceType).setEntries(cSeq);

				} else {
					prefBatchSize.setEnabled(false);
					prefBatchAllPos.setEnabled(false);
					prefOTB.setEnabled(false);

					CharSequence[] cSeq = { "Single Shot",
							"App Track" };

					((ListPreference) prefRecurrenceType).setEntries(cSeq);

				}

				// Writes the new flag straight into the shared config so that the recurrence
				// checks here and in SetConfigFromPrefs see it before onPause copies the rest.
				DLTApplication.getInstance().getSessionConfigParams()
						.setLocBatchingEnabled((Boolean) newValue);

				return true;

			}
		});

		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("locBatchingReqBatchSize", "20");
				EditTextPreference textPref = (EditTextPreference) findPreference("locBatchingReqBatchSize");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("locBatchingReqBatchSize");

				// Setting elements of the preference
				String setting = (String) newValue;
				pref.setSummary("Requested Batch Size(" + setting + ")");
				return true;

			}
		});
		
		// cbPref is reassigned to the DBT checkbox; the batching listener above stays attached to
		// the batching checkbox.
		cbPref = (CheckBoxPreference) findPreference("dbtFeatureEnabled");

		if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2) {
			cbPref.setEnabled(true);
		} else {
			cbPref.setEnabled(false);
		}
		textPref = (EditTextPreference) findPreference("dbtMaxLatency");
		// DBT latency and breadcrumbs need QC at level 2 and the DBT box checked.
		if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2 && cbPref.isChecked()) {
			textPref.setEnabled(true);
		} else {
			textPref.setEnabled(false);
		}
		
		CheckBoxPreference cbPref_bread = (CheckBoxPreference) findPreference("dbtBreadCrumbsEnabled");

		if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_QC
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2 && cbPref.isChecked()) {
			cbPref_bread.setEnabled(true);
		} else {
			cbPref_bread.setEnabled(false);
		}

		cbPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preferences
				Preference prefDbtMaxLatency = findPreference("dbtMaxLatency");
				Preference prefDbtBreadEnabled = findPreference("dbtBreadCrumbsEnabled");
				
				// Unlike the batching listener, this one only toggles enabled states; the config's
				// DBT flag is updated by SetConfigFromPrefs on pause.
				if ((Boolean) newValue == true) {
					prefDbtMaxLatency.setEnabled(true);
					prefDbtBreadEnabled.setEnabled(true);
				} else {
					prefDbtMaxLatency.setEnabled(false);
					prefDbtBreadEnabled.setEnabled(false);

				}

				return true;

			}
		});

		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("dbtMaxLatency", "30");
				EditTextPreference textPref = (EditTextPreference) findPreference("dbtMaxLatency");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("dbtMaxLatency");

				// Setting elements of the preference
				String setting = (String) newValue;
				pref.setSummary("DBT Max Latency(" + setting + ")");
				return true;
			}
		});
		
		textPref = (EditTextPreference) findPreference("qosTimeoutPref");
		textPref.getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("qosTimeoutPref", "89");
				EditTextPreference textPref = (EditTextPreference) findPreference("qosTimeoutPref");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("qosTimeoutPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				// The text "QOS Timeout" differs from the "Preferred Response Time" summary that
				// SetPrefsFromConfig sets; the latter returns on the next refresh.
				pref.setSummary("QOS Timeout (" + setting + " (second(s))");
				return true;

			}
		});

		EditTextPreference textPref1 = (EditTextPreference) findPreference("qosAccuracyPref");
		textPref1.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_NUMBER);
		textPref1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("qosAccuracyPref", "100");
				EditTextPreference textPref = (EditTextPreference) findPreference("qosAccuracyPref");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref1.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("qosAccuracyPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				// Likewise, "QOS Accuracy" is replaced by "Preferred Accuracy" on the next
				// refresh.
				pref.setSummary("QOS Accuracy (" + setting + " (meter(s))");
				return true;

			}
		});
		// The accuracy field is disabled for QC at level 2, while the level list below is enabled
		// only for that API; exactly one of the two is enabled for any API.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2) {
			textPref1.setEnabled(false);
		} else {
			textPref1.setEnabled(true);
		}

		pref = (ListPreference) findPreference("qosAccuracyLevelPref");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("qosAccuracyLevelPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				if (setting.compareTo("High") == 0) {
					pref.setSummary("Accuracy Level (High)");
				} else if (setting.compareTo("Medium") == 0) {
					pref.setSummary("Accuracy Level (Medium)");
				} else if (setting.compareTo("Low") == 0) {
					pref.setSummary("Accuracy Level (Low)");
				} else {
					pref.setSummary("Accuracy Level (None)");
				}
				return true;

			}
		});
		// For other APIs the summary says the list is unsupported; for QC at level 2 it is cleared
		// until SetPrefsFromConfig sets it again.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getQcLocApiLevel() == LocSession.QC_LOC_API_2) {
			pref.setEnabled(true);
			pref.setSummary("");
		} else {
			pref.setEnabled(false);
			pref.setSummary("Only supported in QC Loc API 2");
		}
		textPref = (EditTextPreference) findPreference("sessionLoopingCountPref");
		textPref.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_NUMBER);
		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("sessionLoopingCountPref", "1");
				EditTextPreference textPref = (EditTextPreference) findPreference("sessionLoopingCountPref");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("sessionLoopingCountPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				pref.setSummary("Number of Times to Loop this Session ("
						+ setting + ")");
				return true;

			}
		});

		textPref = (EditTextPreference) findPreference("sessinLoopingIntervalPref");
		// Digits only: the loop interval cannot be entered as negative.
		textPref.getEditText().setInputType(
				android.text.InputType.TYPE_CLASS_NUMBER);
		textPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(getBaseContext());
				String val = prefs.getString("sessinLoopingIntervalPref", "60");
				EditTextPreference textPref = (EditTextPreference) findPreference("sessinLoopingIntervalPref");
				textPref.getEditText().setText(val);

				return true;

			}
		});

		textPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("sessinLoopingIntervalPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				pref.setSummary("Interval Between Sessions (" + setting
						+ " second(s)");
				return true;

			}
		});

		// pref now holds the provider list, which the criteria block below also enables or
		// disables.
		pref = (ListPreference) findPreference("useLocProviderPref");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("useLocProviderPref");

				// Setting elements of the preference
				String strSelLocProvider = (String) newValue;
				if (strSelLocProvider
						.compareTo(Integer
								.toString(1)) == 0) {
					pref.setSummary("Loc Provider to be used (GPS_PROVIDER)");
				} else if (strSelLocProvider
						.compareTo(Integer
								.toString(2)) == 0) {
					pref.setSummary("Loc Provider to be used (NETWORK_PROVIDER)");
				} else {
					pref.setSummary("Loc Provider to be used (PASSIVE_PROVIDER)");
					// make sure that passive provider is enabled on the DUT
					LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					// This is only a warning: the listener still returns true, so passive stays
					// selected even when that provider is off.
					if (!locMgr
							.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								FixParamsPrefsActivity.this).create();
						alertDialog.setTitle("Error");
						alertDialog
								.setMessage("Passive Provider not enabled");
						alertDialog.setButton(
								AlertDialog.BUTTON_POSITIVE,
								"OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										return;
									} // OnClick
								} // onClickListener()
						); // setButton()

						alertDialog.show();
					} // if
				}

				return true;

			}
		});

		CheckBoxPreference criteriaBasedCheck = (CheckBoxPreference) findPreference("criteriaUseCriteriaBasedPositioningPref");

		// The negated test disables the provider list when the API is QC or GPLS, or when
		// criteria-based positioning is checked. For example, the Android API with criteria
		// checked gets "Invalid for Criteria-based Location".
		if (!(DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() != LocSession.LOC_API_QC
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() != LocSession.LOC_API_GPLS && !criteriaBasedCheck
				.isChecked())) {
			pref.setEnabled(false);
			if (DLTApplication.getInstance().getSessionConfigParams()
					.getApiType() == LocSession.LOC_API_QC
					|| DLTApplication.getInstance().getSessionConfigParams()
							.getApiType() == LocSession.LOC_API_GPLS) {
				pref.setSummary("Not supported in LocAPI/GPLS");
			} else {
				pref.setSummary("Invalid for Criteria-based Location");
			}
		} else {
			pref.setEnabled(true);
		}
		CheckBoxPreference criteriaBasedPref = (CheckBoxPreference) findPreference("criteriaUseCriteriaBasedPositioningPref");
		criteriaBasedPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					// The framework toggles the checkbox before calling this listener, so
					// isChecked() gives the new state. Checking it disables the provider list,
					// since criteria replace a fixed provider.
					public boolean onPreferenceClick(Preference preference) {
						CheckBoxPreference pref = (CheckBoxPreference) preference;
						if (pref.isChecked()) {
							ListPreference lb = (ListPreference) findPreference("useLocProviderPref");
							lb.setEnabled(false);
						} else {
							ListPreference lb = (ListPreference) findPreference("useLocProviderPref");
							lb.setEnabled(true);
						}
						return true;

					}
				});

		// Criteria-based positioning is offered only for APIs other than QC, GPLS and IZAT.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC
				|| DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_GPLS
				|| DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() == LocSession.LOC_API_IZAT) {
			criteriaBasedPref.setEnabled(false);
			criteriaBasedPref.setSummary("Only supported in Android API");
		} else {
			criteriaBasedPref.setEnabled(true);
			criteriaBasedPref.setSummary("");
		}
		pref = (ListPreference) findPreference("criteriaHorizAccuracyPref");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("criteriaHorizAccuracyPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				if (setting.compareTo("No Requirement") == 0) {
					pref.setSummary("Horizontal Accuracy - No Requirement");
				} else if (setting.compareTo("Low") == 0) {
					pref.setSummary("Horizontal Accuracy - Low");
				} else if (setting.compareTo("Medium") == 0) {
					pref.setSummary("Horizontal Accuracy - Medium");
				} else if (setting.compareTo("High") == 0) {
					pref.setSummary("Horizontal Accuracy - High");
				}

				return true;

			}
		});

		// Each criteria list is disabled only for the QC API. SetPrefsFromConfig, called again
		// from onResume, rewrites these summaries from the stored level without checking the API.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) {
			pref.setEnabled(false);
			pref.setSummary("Only supported in Android API");
		} else {
			pref.setEnabled(true);
			pref.setSummary("");
		}
		pref = (ListPreference) findPreference("criteriaBearingAccuracyPref");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("criteriaBearingAccuracyPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				if (setting.compareTo("No Requirement") == 0) {
					pref.setSummary("Bearing Accuracy - No Requirement");
				} else if (setting.compareTo("Low") == 0) {
					pref.setSummary("Bearing Accuracy - Low");
				} else if (setting.compareTo("Medium") == 0) {
					pref.setSummary("Bearing Accuracy - Medium");
				} else if (setting.compareTo("High") == 0) {
					pref.setSummary("Bearing Accuracy - High");
				}

				return true;

			}
		});

		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) {
			pref.setEnabled(false);
			pref.setSummary("Only supported in Android API");
		} else {
			pref.setEnabled(true);
			pref.setSummary("");
		}
		// Same pattern as the bearing list: the summary listener accepts "Medium", but
		// SetConfigFromPrefs ignores it for speed.
		pref = (ListPreference) findPreference("criteriaSpeedAccuracyPref");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("criteriaSpeedAccuracyPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				if (setting.compareTo("No Requirement") == 0) {
					pref.setSummary("Speed Accuracy - No Requirement");
				} else if (setting.compareTo("Low") == 0) {
					pref.setSummary("Speed Accuracy - Low");
				} else if (setting.compareTo("Medium") == 0) {
					pref.setSummary("Speed Accuracy - Medium");
				} else if (setting.compareTo("High") == 0) {
					pref.setSummary("Speed Accuracy - High");
				}

				return true;

			}
		});

		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) {
			pref.setEnabled(false);
			pref.setSummary("Only supported in Android API");
		} else {
			pref.setEnabled(true);
			pref.setSummary("");
		}
		pref = (ListPreference) findPreference("criteriaVerticalAccuracyPref");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("criteriaVerticalAccuracyPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				if (setting.compareTo("No Requirement") == 0) {
					pref.setSummary("Vertical Accuracy - No Requirement");
				} else if (setting.compareTo("Low") == 0) {
					pref.setSummary("Vertical Accuracy - Low");
				} else if (setting.compareTo("Medium") == 0) {
					pref.setSummary("Vertical Accuracy - Medium");
				} else if (setting.compareTo("High") == 0) {
					pref.setSummary("Vertical Accuracy - High");
				}

				return true;

			}
		});

		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) {
			pref.setEnabled(false);
			pref.setSummary("Only supported in Android API");
		} else {
			pref.setEnabled(true);
			pref.setSummary("");
		}
		// The power list is the last criteria item and follows the same QC-only disable rule.
		pref = (ListPreference) findPreference("criteriaPowerRequirementPref");
		pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// lookup the preference
				Preference pref = findPreference("criteriaPowerRequirementPref");

				// Setting elements of the preference
				String setting = (String) newValue;
				if (setting.compareTo("No Requirement") == 0) {
					pref.setSummary("Power Requirement - No Requirement");
				} else if (setting.compareTo("Low") == 0) {
					pref.setSummary("Power Requirement - Low");
				} else if (setting.compareTo("Medium") == 0) {
					pref.setSummary("Power Requirement - Medium");
				} else if (setting.compareTo("High") == 0) {
					pref.setSummary("Power Requirement - High");
				}

				return true;

			}
		});

		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) {
			pref.setEnabled(false);
			pref.setSummary("Only supported in Android API");
		} else {
			pref.setEnabled(true);
			pref.setSummary("");
		}

	}

	/**
	 * Refreshes the screen from the config each time it returns to the foreground, so changes made
	 * to the config elsewhere are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		DLTApplication app = (DLTApplication) getApplication();
		SetPrefsFromConfig(app.getSessionConfigParams());
	}

	/**
	 * Copies the stored values into the shared config each time the screen pauses. The boolean
	 * result is ignored, so after a parse failure only the dialog reports that the config was left
	 * partly updated.
	 */
	@Override
	public void onPause() {
		super.onPause();
		DLTApplication app = (DLTApplication) getApplication();
		SetConfigFromPrefs(app.getSessionConfigParams());
	}

}
