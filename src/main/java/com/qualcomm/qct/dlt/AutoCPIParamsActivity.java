/*
 * Shows a settings screen for the automatic CPI values and copies them between the app's
 * SessionConfigParams and the default SharedPreferences. SetPrefsFromConfig pushes the config into
 * the stored keys, the checkbox states and the summaries; onCreate and onResume both call it. In
 * onPause, SetConfigFromPrefs parses the stored strings back into the config. Click and change
 * listeners set up in onCreate keep summaries, mutually exclusive checkboxes and enabled states in
 * step while the user edits. Truth files are picked through FileSelectionActivity, and the result
 * either loads a comma-separated file into the config's dynamic truth entries or deletes the
 * chosen file after a confirmation dialog.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Every preference key looked up in this class must exist in R.xml.autocpiparamsmenu, because each
 * findPreference result is cast and used directly.
 */
public class AutoCPIParamsActivity extends PreferenceActivity
{
  protected static final String TAG = AutoCPIParamsActivity.class.getSimpleName();

  /**
   * The load and delete pickers both start FileSelectionActivity with this one code.
   * onActivityResult tells them apart by the "operation" extra that comes back in the result
   * bundle.
   */
  protected static final int    FILE_SELECTION_REQUEST_CODE = 0;
  protected static final int    SAVE_AS_FILENAME_REQUEST_CODE = 1;
  /**
   * These values are sent as the "operation" extra to the file picker and are expected back
   * unchanged in its result. They are compared with compareTo, so the case must match exactly.
   */
  protected static final String OPERATION_LOAD = "load";
  protected static final String OPERATION_DELETE = "delete";

  /**
   * Holds the path picked for deletion. The confirmation dialog's Yes listener runs after
   * onActivityResult has returned, and it reads the path from here. Each delete result overwrites
   * it.
   */
  protected String deleteFileName;

  /**
   * onCreate sets this after the first SetPrefsFromConfig call. The methods below look up the
   * default preferences again into locals of the same name, which shadow this field.
   */
  protected SharedPreferences prefs = null;

  /**
   * Parses the stored preference strings into the config's AutoCPIParams and returns true. At the
   * first number that fails to parse, it shows an error dialog and returns false instead. Setters
   * called before the failure keep their new values, and later fields keep what the config held
   * before. A numeric default applies only when its key is absent; a stored empty string is not
   * absent, and it fails to parse.
   */
  protected boolean SetConfigFromPrefs(SessionConfigParams configParams)
  {
    // One dialog is built up front, and its message is reset before each numeric parse. When a
    // NumberFormatException jumps to the catch, the message therefore names the field that failed.
    // For example, if Lat parses but Lon is "abc", the dialog says "Invalid Value (Lon)".
    AlertDialog   alertDlg = new AlertDialog.Builder(this).create();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

    try
    {
    alertDlg.setTitle("ERROR");

    SessionConfigParams.AutoCPIParams autoCpiParams = configParams.getAutoCpiParams();
    // The checkbox keys default to false, so a key that was never written turns the matching
    // feature off.
    boolean cpiEnabledStatic = prefs.getBoolean("staticAutoCpiEnabled", false);
    autoCpiParams.setAutoStaticCPIEnabled(cpiEnabledStatic);
    boolean cpiEnabledDynamic = prefs.getBoolean("dynamicAutoCpiEnabled", false);
    autoCpiParams.setAutoDynamicCPIEnabled(cpiEnabledDynamic);

    alertDlg.setMessage("Invalid Value (Lat)");
    // Each string is trimmed before parsing, so " 12.5 " is read as 12.5. Latitude and longitude
    // are parsed as doubles and altitude as a float.
    String prefVal = prefs.getString("cpiLat", "0.0");
    autoCpiParams.setLat(Double.parseDouble(prefVal.toString().trim()));

    alertDlg.setMessage("Invalid Value (Lon)");
    prefVal = prefs.getString("cpiLon", "0.0");
    autoCpiParams.setLon(Double.parseDouble(prefVal.toString().trim()));

    alertDlg.setMessage("Invalid Value (Alt)");
    prefVal = prefs.getString("cpiAlt", "0");
    autoCpiParams.setAlt(Float.parseFloat(prefVal.toString().trim()));
    
    alertDlg.setMessage("Invalid Value (Injection Rate)");
    prefVal = prefs.getString("cpiInjRate", "5");
    // From here on, the numbers are parsed with Integer.parseInt. A value such as "5.0" or "" in
    // one of these fields raises NumberFormatException and ends the method with the dialog.
    autoCpiParams.setInjectionRate(Integer.parseInt(prefVal.toString().trim()));

    alertDlg.setMessage("Invalid Value (Horiz Conf)");
    prefVal = prefs.getString("cpiHorizConf", "99");
    autoCpiParams.setHorizConfidence(Integer.parseInt(prefVal.toString().trim()));
    alertDlg.setMessage("Invalid Value (Vert Conf)");
    prefVal = prefs.getString("cpiVertConf", "99");
    autoCpiParams.setVertConfidence(Integer.parseInt(prefVal.toString().trim()));

    // Reliability strings are matched exactly against five labels and mapped to CoarsePositionInfo
    // constants. No number is parsed, so no dialog message is set first. A stored string that
    // matches none of the labels leaves the config's existing reliability unchanged.
    prefVal = prefs.getString("cpiHorizReliability", "High");
    if(prefVal.compareTo("Not Set") == 0)
      configParams.getAutoCpiParams().setHorizReliability(CoarsePositionInfo.LOC_RELIABILITY_NOT_SET_V02);
    else if(prefVal.compareTo("Very Low") == 0)
      configParams.getAutoCpiParams().setHorizReliability(CoarsePositionInfo.LOC_RELIABILITY_VERY_LOW_V02);
    else if(prefVal.compareTo("Low") == 0)
      configParams.getAutoCpiParams().setHorizReliability(CoarsePositionInfo.LOC_RELIABILITY_LOW_V02);
    else if(prefVal.compareTo("Medium") == 0)
      configParams.getAutoCpiParams().setHorizReliability(CoarsePositionInfo.LOC_RELIABILITY_MEDIUM_V02);
    else if(prefVal.compareTo("High") == 0)
      configParams.getAutoCpiParams().setHorizReliability(CoarsePositionInfo.LOC_RELIABILITY_HIGH_V02);
 
    prefVal = prefs.getString("cpiVertReliability", "High");
    if(prefVal.compareTo("Not Set") == 0)
      configParams.getAutoCpiParams().setVertReliability(CoarsePositionInfo.LOC_RELIABILITY_NOT_SET_V02);
    else if(prefVal.compareTo("Very Low") == 0)
      configParams.getAutoCpiParams().setVertReliability(CoarsePositionInfo.LOC_RELIABILITY_VERY_LOW_V02);
    else if(prefVal.compareTo("Low") == 0)
      configParams.getAutoCpiParams().setVertReliability(CoarsePositionInfo.LOC_RELIABILITY_LOW_V02);
    else if(prefVal.compareTo("Medium") == 0)
      configParams.getAutoCpiParams().setVertReliability(CoarsePositionInfo.LOC_RELIABILITY_MEDIUM_V02);
    else if(prefVal.compareTo("High") == 0)
      configParams.getAutoCpiParams().setVertReliability(CoarsePositionInfo.LOC_RELIABILITY_HIGH_V02);
 
    alertDlg.setMessage("Invalid Value (Max CEP 95)");
    prefVal = prefs.getString("cpiMaxCep95", "50");
    autoCpiParams.setMaxCep95(Integer.parseInt(prefVal.toString().trim()));

    alertDlg.setMessage("Invalid Value (Min CEP 95)");
    prefVal = prefs.getString("cpiMinCep95", "30");
    autoCpiParams.setMinCep95(Integer.parseInt(prefVal.toString().trim()));

    alertDlg.setMessage("Invalid Value (Alt Unc 95)");
    prefVal = prefs.getString("cpiAltUnc95", "20");
    autoCpiParams.setAltUnc95(Integer.parseInt(prefVal.toString().trim()));
 
    alertDlg.setMessage("Invalid Value (Horiz Conf_2)");
    prefVal = prefs.getString("cpiHorizConf_2", "99");
    autoCpiParams.setHorizConfidence_2(Integer.parseInt(prefVal.toString().trim()));
    alertDlg.setMessage("Invalid Value (Vert Conf_2)");
    prefVal = prefs.getString("cpiVertConf_2", "99");
    autoCpiParams.setVertConfidence_2(Integer.parseInt(prefVal.toString().trim()));

    // The second pair of reliabilities is stored as plain levels 0 to 4, in label order from Not
    // Set to High. SetPrefsFromConfig turns those levels back into the same labels.
    prefVal = prefs.getString("cpiHorizReliability_2", "High");
    if(prefVal.compareTo("Not Set") == 0)
      configParams.getAutoCpiParams().setHorizReliability_2(0);
    else if(prefVal.compareTo("Very Low") == 0)
      configParams.getAutoCpiParams().setHorizReliability_2(1);
    else if(prefVal.compareTo("Low") == 0)
      configParams.getAutoCpiParams().setHorizReliability_2(2);
    else if(prefVal.compareTo("Medium") == 0)
      configParams.getAutoCpiParams().setHorizReliability_2(3);
    else if(prefVal.compareTo("High") == 0)
      configParams.getAutoCpiParams().setHorizReliability_2(4);
 
    prefVal = prefs.getString("cpiVertReliability_2", "High");
    if(prefVal.compareTo("Not Set") == 0)
      configParams.getAutoCpiParams().setVertReliability_2(0);
    else if(prefVal.compareTo("Very Low") == 0)
      configParams.getAutoCpiParams().setVertReliability_2(1);
    else if(prefVal.compareTo("Low") == 0)
      configParams.getAutoCpiParams().setVertReliability_2(2);
    else if(prefVal.compareTo("Medium") == 0)
      configParams.getAutoCpiParams().setVertReliability_2(3);
    else if(prefVal.compareTo("High") == 0)
      configParams.getAutoCpiParams().setVertReliability_2(4);

    alertDlg.setMessage("Invalid Value (Max CEP 95_2)");
    prefVal = prefs.getString("cpiMaxCep95_2", "50");
    autoCpiParams.setMaxCep95_2(Integer.parseInt(prefVal.toString().trim()));

    alertDlg.setMessage("Invalid Value (Min CEP 95_2)");
    prefVal = prefs.getString("cpiMinCep95_2", "30");
    autoCpiParams.setMinCep95_2(Integer.parseInt(prefVal.toString().trim()));

    alertDlg.setMessage("Invalid Value (Alt Unc 95_2)");
    prefVal = prefs.getString("cpiAltUnc95_2", "20");
    autoCpiParams.setAltUnc95_2(Integer.parseInt(prefVal.toString().trim()));

    // The alternate-value interval is parsed last among the numbers. If it fails, every earlier
    // numeric field has already been updated, but the flags and the validity mask below are not.
    alertDlg.setMessage("Invalid Value (Alt Val Interval)");
    prefVal = prefs.getString("alternateValInterval", "120");
    autoCpiParams.setAlternateValInjectionInterval(Integer.parseInt(prefVal.toString().trim()));

    // These three flags are copied as they are. How they enable and disable each other is handled
    // by the randomize click listeners in onCreate, not here.
    boolean valEnabled = prefs.getBoolean("altValInjectionEnabled", false);
    autoCpiParams.setAlternateValInjectionEnabled(valEnabled);

    boolean devEnabled = prefs.getBoolean("randomizePosEnabled", false);
    autoCpiParams.setRandomizePosEnabled(devEnabled);
    devEnabled = prefs.getBoolean("randomizeReliabilityEnabled", false);
    autoCpiParams.setRandomizeReliabilityEnabled(devEnabled);
    devEnabled = prefs.getBoolean("randomizeOnlyAtSessStart", false);
    autoCpiParams.setRandomizeOnlyAtSessionStart(devEnabled);

    // The mask starts at zero and ORs in one CoarsePositionInfo flag for each checked validity
    // box. For example, with only the latitude and longitude boxes checked it becomes
    // ASSIST_POS_VALID_LATITUDE | ASSIST_POS_VALID_LONGITUDE. With no boxes checked it stays 0.
    long validityMask = 0;

    boolean validCpi = prefs.getBoolean("validCpiLatitude", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_LATITUDE;
    validCpi = prefs.getBoolean("validCpiLongitude", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_LONGITUDE;
    validCpi = prefs.getBoolean("validCpiAlt", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_ALTITUDE_WRT_ELLIPSOID;

    validCpi = prefs.getBoolean("validCpiHorizConf", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_CONFIDENCE_HORIZONTAL;

    validCpi = prefs.getBoolean("validCpiVertConf", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_CONFIDENCE_VERTICAL;

    validCpi = prefs.getBoolean("validCpiHorizReliability", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_HOR_RELIABILITY;

    validCpi = prefs.getBoolean("validCpiVertReliability", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_VERT_RELIABILITY;

    validCpi = prefs.getBoolean("validCpiHorizCircularUnc", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_HOR_UNC_CIRCULAR;

    validCpi = prefs.getBoolean("validCpiVertUnc", false);
    if(validCpi)
      validityMask |= CoarsePositionInfo.ASSIST_POS_VALID_VERT_UNC;

    // The mask is stored only when every parse above succeeded; after a NumberFormatException the
    // config keeps its earlier mask.
    configParams.getAutoCpiParams().setValidMask(validityMask);

    }
    catch(NumberFormatException e)
    {
      // The OK listener does nothing beyond letting the button close the dialog. Since show() does
      // not block, the method returns false straight away.
      alertDlg.setButton("OK", new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int which)
          {
          }
         });
      alertDlg.show();
      return false;
    }

    return true;
  }

  /**
   * Writes every field of the config's AutoCPIParams into the default preferences and sets each
   * checkbox and reliability summary to match. It then commits, rebuilds the numeric summaries
   * from the committed values, and enables the controls for the active mode. The preference screen
   * must already be inflated. The returned value is always true.
   */
  protected boolean SetPrefsFromConfig(SessionConfigParams configParams)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor = prefs.edit();

    // Only this screen's keys that are not always written below are removed; other keys in the
    // default preferences file are kept. A key left out below falls back to its getString default
    // on the next read.
    editor.remove("cpiHorizReliability").remove("cpiVertReliability")
        .remove("cpiHorizReliability_2").remove("cpiVertReliability_2");

    SessionConfigParams.AutoCPIParams autoCpiParams = configParams.getAutoCpiParams();

    // Each checkbox gets its value both in the editor and on the widget, so the screen updates at
    // once while the commit further down stores the key.
    CheckBoxPreference cbPref = (CheckBoxPreference)findPreference("staticAutoCpiEnabled");
    if(autoCpiParams.isAutoStaticCPIEnabled())
    {
      editor.putBoolean("staticAutoCpiEnabled", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("staticAutoCpiEnabled", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("dynamicAutoCpiEnabled");
    if(autoCpiParams.isAutoDynamicCPIEnabled())
    {
      editor.putBoolean("dynamicAutoCpiEnabled", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("dynamicAutoCpiEnabled", false);
      cbPref.setChecked(false);
    }

    // Numbers are stored as strings by concatenating them with "", which gives Java's default text
    // form. A latitude of 37.5 becomes "37.5", an int rate of 5 becomes "5", and a float altitude
    // of 12 becomes "12.0". SetConfigFromPrefs can parse all of these back.
    String prefVal = "";
    prefVal = prefVal + autoCpiParams.getLat();
    editor.putString("cpiLat", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getLon();
    editor.putString("cpiLon", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getAlt();
    editor.putString("cpiAlt", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getInjectionRate();
    editor.putString("cpiInjRate", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getHorizConfidence();
    editor.putString("cpiHorizConf", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getVertConfidence();
    editor.putString("cpiVertConf", prefVal.toString());

    // Only the reliability rows get their summary set in this section; the ListPreference change
    // listeners in onCreate keep those summaries current afterwards.
    Preference prefSummary = findPreference("cpiHorizReliability");

    int horizReliability = autoCpiParams.getHorizReliability();
    // Only levels 0 to 4 are mapped. Any other level writes no key, so after remove() the next read
    // falls back to its default "High", and the summary keeps its previous text.
    if(horizReliability == 0)
    {
      editor.putString("cpiHorizReliability", "Not Set");
      prefSummary.setSummary("Horiz Reliability - Not Set");
    }
    else if(horizReliability == 1)
    {
      editor.putString("cpiHorizReliability", "Very Low");
      prefSummary.setSummary("Horiz Reliability - Very Low");
    }
    else if(horizReliability == 2)
    {
      editor.putString("cpiHorizReliability", "Low");
      prefSummary.setSummary("Horiz Reliability - Low");
    }
    else if(horizReliability == 3)
    {
      editor.putString("cpiHorizReliability", "Medium");
      prefSummary.setSummary("Horiz Reliability - Medium");
    }
    else if(horizReliability == 4)
    {
      editor.putString("cpiHorizReliability", "High");
      prefSummary.setSummary("Horiz Reliability - High");
    }

    prefSummary = findPreference("cpiVertReliability");

    int vertReliability = autoCpiParams.getVertReliability();
    if(vertReliability == 0)
    {
      editor.putString("cpiVertReliability", "Not Set");
      prefSummary.setSummary("Vert Reliability - Not Set");
    }
    else if(vertReliability == 1)
    {
      editor.putString("cpiVertReliability", "Very Low");
      prefSummary.setSummary("Vert Reliability - Very Low");
    }
    else if(vertReliability == 2)
    {
      editor.putString("cpiVertReliability", "Low");
      prefSummary.setSummary("Vert Reliability - Low");
    }
    else if(vertReliability == 3)
    {
      editor.putString("cpiVertReliability", "Medium");
      prefSummary.setSummary("Vert Reliability - Medium");
    }
    else if(vertReliability == 4)
    {
      editor.putString("cpiVertReliability", "High");
      prefSummary.setSummary("Vert Reliability - High");
    }

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getMaxCep95();
    editor.putString("cpiMaxCep95", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getMinCep95();
    editor.putString("cpiMinCep95", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getAltUnc95();
    editor.putString("cpiAltUnc95", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getHorizConfidence_2();
    editor.putString("cpiHorizConf_2", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getVertConfidence_2();
    editor.putString("cpiVertConf_2", prefVal.toString());

    // The _2 reliabilities use the same 0 to 4 mapping, and their summary text carries a _2
    // suffix.
    prefSummary = findPreference("cpiHorizReliability_2");

    horizReliability = autoCpiParams.getHorizReliability_2();
    if(horizReliability == 0)
    {
      editor.putString("cpiHorizReliability_2", "Not Set");
      prefSummary.setSummary("Horiz Reliability_2 - Not Set");
    }
    else if(horizReliability == 1)
    {
      editor.putString("cpiHorizReliability_2", "Very Low");
      prefSummary.setSummary("Horiz Reliability_2 - Very Low");
    }
    else if(horizReliability == 2)
    {
      editor.putString("cpiHorizReliability_2", "Low");
      prefSummary.setSummary("Horiz Reliability_2 - Low");
    }
    else if(horizReliability == 3)
    {
      editor.putString("cpiHorizReliability_2", "Medium");
      prefSummary.setSummary("Horiz Reliability_2 - Medium");
    }
    else if(horizReliability == 4)
    {
      editor.putString("cpiHorizReliability_2", "High");
      prefSummary.setSummary("Horiz Reliability_2 - High");
    }

    prefSummary = findPreference("cpiVertReliability_2");

    vertReliability = autoCpiParams.getVertReliability_2();
    if(vertReliability == 0)
    {
      editor.putString("cpiVertReliability_2", "Not Set");
      prefSummary.setSummary("Vert Reliability_2 - Not Set");
    }
    else if(vertReliability == 1)
    {
      editor.putString("cpiVertReliability_2", "Very Low");
      prefSummary.setSummary("Vert Reliability_2 - Very Low");
    }
    else if(vertReliability == 2)
    {
      editor.putString("cpiVertReliability_2", "Low");
      prefSummary.setSummary("Vert Reliability_2 - Low");
    }
    else if(vertReliability == 3)
    {
      editor.putString("cpiVertReliability_2", "Medium");
      prefSummary.setSummary("Vert Reliability_2 - Medium");
    }
    else if(vertReliability == 4)
    {
      editor.putString("cpiVertReliability_2", "High");
      prefSummary.setSummary("Vert Reliability_2 - High");
    }
    
    prefVal = "";
    prefVal = prefVal + autoCpiParams.getMaxCep95_2();
    editor.putString("cpiMaxCep95_2", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getMinCep95_2();
    editor.putString("cpiMinCep95_2", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getAltUnc95_2();
    editor.putString("cpiAltUnc95_2", prefVal.toString());

    prefVal = "";
    prefVal = prefVal + autoCpiParams.getAlternateValInjectionInterval();
    editor.putString("alternateValInterval", prefVal.toString());

    cbPref = (CheckBoxPreference)findPreference("altValInjectionEnabled");
    if(autoCpiParams.isAlternateValInjectionEnabled())
    {
      editor.putBoolean("altValInjectionEnabled", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("altValInjectionEnabled", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("randomizePosEnabled");
    if(autoCpiParams.isRandomizePosEnabled())
    {
      editor.putBoolean("randomizePosEnabled", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("randomizePosEnabled", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("randomizeReliabilityEnabled");
    if(autoCpiParams.isRandomizeReliabilityEnabled())
    {
      editor.putBoolean("randomizeReliabilityEnabled", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("randomizeReliabilityEnabled", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("randomizeOnlyAtSessStart");
    if(autoCpiParams.isRandomizeOnlyAtSessionStart())
    {
      editor.putBoolean("randomizeOnlyAtSessStart", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("randomizeOnlyAtSessStart", false);
      cbPref.setChecked(false);
    }

    // Each validity flag is tested on its own. For example, a mask holding only the latitude and
    // altitude flags checks validCpiLatitude and validCpiAlt and clears the other seven boxes.
    long validMask = configParams.getAutoCpiParams().getValidMask();
    cbPref = (CheckBoxPreference)findPreference("validCpiLatitude");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_LATITUDE) != 0)
    {
      editor.putBoolean("validCpiLatitude", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiLatitude", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("validCpiLongitude");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_LONGITUDE) != 0)
    {
      editor.putBoolean("validCpiLongitude", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiLongitude", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("validCpiAlt");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_ALTITUDE_WRT_ELLIPSOID) != 0)
    {
      editor.putBoolean("validCpiAlt", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiAlt", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("validCpiHorizConf");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_CONFIDENCE_HORIZONTAL) != 0)
    {
      editor.putBoolean("validCpiHorizConf", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiHorizConf", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("validCpiVertConf");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_CONFIDENCE_VERTICAL) != 0)
    {
      editor.putBoolean("validCpiVertConf", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiVertConf", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("validCpiHorizReliability");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_HOR_RELIABILITY) != 0)
    {
      editor.putBoolean("validCpiHorizReliability", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiHorizReliability", false);

      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("validCpiVertReliability");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_VERT_RELIABILITY) != 0)
    {
      editor.putBoolean("validCpiVertReliability", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiVertReliability", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("validCpiHorizCircularUnc");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_HOR_UNC_CIRCULAR) != 0)
    {
      editor.putBoolean("validCpiHorizCircularUnc", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiHorizCircularUnc", false);
      cbPref.setChecked(false);
    }

    cbPref = (CheckBoxPreference)findPreference("validCpiVertUnc");
    if((validMask & CoarsePositionInfo.ASSIST_POS_VALID_VERT_UNC) != 0)
    {
      editor.putBoolean("validCpiVertUnc", true);
      cbPref.setChecked(true);
    }
    else
    {
      editor.putBoolean("validCpiVertUnc", false);
      cbPref.setChecked(false);
    }

    // commit() applies the edits before the reads below, so each summary shows the value just
    // stored. The "0" defaults in those reads can show only for a key that is absent.
    editor.commit();

    prefSummary = findPreference("cpiLat");
    String setting = prefs.getString("cpiLat", "0");
    prefSummary.setSummary("Latitude (" + setting + ")");
    prefSummary = findPreference("cpiLon");
    setting = prefs.getString("cpiLon", "0");
    prefSummary.setSummary("Longitude (" + setting + ")");
    prefSummary = findPreference("cpiAlt");
    setting = prefs.getString("cpiAlt", "0");
    prefSummary.setSummary("Altitude (" + setting + ")");
    prefSummary = findPreference("cpiInjRate");
    setting = prefs.getString("cpiInjRate", "0");
    prefSummary.setSummary("Injection Rate (" + setting + ")");
    prefSummary = findPreference("cpiHorizConf");
    setting = prefs.getString("cpiHorizConf", "0");
    prefSummary.setSummary("Horiz Conf (" + setting + ")");
    prefSummary = findPreference("cpiVertConf");
    setting = prefs.getString("cpiVertConf", "0");
    prefSummary.setSummary("Vert Conf (" + setting + ")");
    prefSummary = findPreference("cpiMaxCep95");
    setting = prefs.getString("cpiMaxCep95", "0");
    prefSummary.setSummary("Max CEP 95 (" + setting + ")");
    prefSummary = findPreference("cpiMinCep95");
    setting = prefs.getString("cpiMinCep95", "0");
    prefSummary.setSummary("Min CEP 95 (" + setting + ")");
    prefSummary = findPreference("cpiAltUnc95");
    setting = prefs.getString("cpiAltUnc95", "0");
    prefSummary.setSummary("Alt Unc 95 (" + setting + ")");
    prefSummary = findPreference("cpiHorizConf_2");
    setting = prefs.getString("cpiHorizConf_2", "0");
    prefSummary.setSummary("Horiz Conf_2 (" + setting + ")");
    prefSummary = findPreference("cpiVertConf_2");
    setting = prefs.getString("cpiVertConf_2", "0");
    prefSummary.setSummary("Vert Conf_2 (" + setting + ")");
    prefSummary = findPreference("cpiMaxCep95_2");
    setting = prefs.getString("cpiMaxCep95_2", "0");
    prefSummary.setSummary("Max CEP 95_2 (" + setting + ")");
    prefSummary = findPreference("cpiMinCep95_2");
    setting = prefs.getString("cpiMinCep95_2", "0");
    prefSummary.setSummary("Min CEP 95_2 (" + setting + ")");
    prefSummary = findPreference("cpiAltUnc95_2");
    setting = prefs.getString("cpiAltUnc95_2", "0");
    prefSummary.setSummary("Alt Unc 95_2 (" + setting + ")");

    prefSummary = findPreference("alternateValInterval");
    setting = prefs.getString("alternateValInterval", "0");
    prefSummary.setSummary("Alternate Value Injection Interval (" + setting + ")");

    // Static mode wins when both flags are set. When neither is set, every editable field and both
    // truth-file entries are disabled.
    if(autoCpiParams.isAutoStaticCPIEnabled())
      enableStaticSettings();
    else if(autoCpiParams.isAutoDynamicCPIEnabled())
      enableDynamicSettings();
    else
      disableSettings();
  
    return true;
  } 

  /**
   * Enables all the numeric and reliability fields, including the _2 set, and disables the
   * truth-file load and delete entries. Neither this method nor the two below changes the
   * alternate-value interval or the randomize boxes.
   */
  protected void enableStaticSettings()
  {
    Preference pref = findPreference("cpiLat");
    pref.setEnabled(true);
    pref = findPreference("cpiLon");
    pref.setEnabled(true);
    pref = findPreference("cpiAlt");
    pref.setEnabled(true);
    pref = findPreference("cpiInjRate");
    pref.setEnabled(true);
    pref = findPreference("cpiHorizConf");
    pref.setEnabled(true);
    pref = findPreference("cpiVertConf");
    pref.setEnabled(true);
    pref = findPreference("cpiHorizReliability");
    pref.setEnabled(true);
    pref = findPreference("cpiVertReliability");
    pref.setEnabled(true);
    pref = findPreference("cpiMaxCep95");
    pref.setEnabled(true);
    pref = findPreference("cpiMinCep95");
    pref.setEnabled(true);
    pref = findPreference("cpiAltUnc95");
    pref.setEnabled(true);
    pref = findPreference("cpiHorizConf_2");
    pref.setEnabled(true);
    pref = findPreference("cpiVertConf_2");
    pref.setEnabled(true);
    pref = findPreference("cpiHorizReliability_2");
    pref.setEnabled(true);
    pref = findPreference("cpiVertReliability_2");
    pref.setEnabled(true);
    pref = findPreference("cpiMaxCep95_2");
    pref.setEnabled(true);
    pref = findPreference("cpiMinCep95_2");
    pref.setEnabled(true);
    pref = findPreference("cpiAltUnc95_2");
    pref.setEnabled(true);

    pref = findPreference("cpiLoadTruthFile");
    pref.setEnabled(false);
    pref = findPreference("cpiDeleteTruthFile");
    pref.setEnabled(false);
  }

  /**
   * Works like enableStaticSettings, except that latitude, longitude and altitude are disabled and
   * the truth-file load and delete entries are enabled.
   */
  protected void enableDynamicSettings()
  {
    Preference pref = findPreference("cpiLat");
    pref.setEnabled(false);
    pref = findPreference("cpiLon");
    pref.setEnabled(false);
    pref = findPreference("cpiAlt");
    pref.setEnabled(false);
    pref = findPreference("cpiInjRate");
    pref.setEnabled(true);
    pref = findPreference("cpiHorizConf");
    pref.setEnabled(true);
    pref = findPreference("cpiVertConf");
    pref.setEnabled(true);
    pref = findPreference("cpiHorizReliability");
    pref.setEnabled(true);
    pref = findPreference("cpiVertReliability");
    pref.setEnabled(true);
    pref = findPreference("cpiMaxCep95");
    pref.setEnabled(true);
    pref = findPreference("cpiMinCep95");
    pref.setEnabled(true);
    pref = findPreference("cpiAltUnc95");
    pref.setEnabled(true);
    pref = findPreference("cpiHorizConf_2");
    pref.setEnabled(true);
    pref = findPreference("cpiVertConf_2");
    pref.setEnabled(true);
    pref = findPreference("cpiHorizReliability_2");
    pref.setEnabled(true);
    pref = findPreference("cpiVertReliability_2");
    pref.setEnabled(true);
    pref = findPreference("cpiMaxCep95_2");
    pref.setEnabled(true);
    pref = findPreference("cpiMinCep95_2");
    pref.setEnabled(true);
    pref = findPreference("cpiAltUnc95_2");
    pref.setEnabled(true);

    pref = findPreference("cpiLoadTruthFile");
    pref.setEnabled(true);
    pref = findPreference("cpiDeleteTruthFile");
    pref.setEnabled(true);
  }

  /**
   * Disables every field that the two methods above toggle, including both truth-file entries. It
   * is used when neither mode box is checked.
   */
  protected void disableSettings()
  {
    Preference pref = findPreference("cpiLat");
    pref.setEnabled(false);
    pref = findPreference("cpiLon");
    pref.setEnabled(false);
    pref = findPreference("cpiAlt");
    pref.setEnabled(false);
    pref = findPreference("cpiInjRate");
    pref.setEnabled(false);
    pref = findPreference("cpiHorizConf");
    pref.setEnabled(false);
    pref = findPreference("cpiVertConf");
    pref.setEnabled(false);
    pref = findPreference("cpiHorizReliability");
    pref.setEnabled(false);
    pref = findPreference("cpiVertReliability");
    pref.setEnabled(false);
    pref = findPreference("cpiMaxCep95");
    pref.setEnabled(false);
    pref = findPreference("cpiMinCep95");
    pref.setEnabled(false);
    pref = findPreference("cpiAltUnc95");
    pref.setEnabled(false);
    pref = findPreference("cpiHorizConf_2");
    pref.setEnabled(false);
    pref = findPreference("cpiVertConf_2");
    pref.setEnabled(false);
    pref = findPreference("cpiHorizReliability_2");
    pref.setEnabled(false);
    pref = findPreference("cpiVertReliability_2");
    pref.setEnabled(false);
    pref = findPreference("cpiMaxCep95_2");
    pref.setEnabled(false);
    pref = findPreference("cpiMinCep95_2");
    pref.setEnabled(false);
    pref = findPreference("cpiAltUnc95_2");
    pref.setEnabled(false);

    pref = findPreference("cpiLoadTruthFile");
    pref.setEnabled(false);
    pref = findPreference("cpiDeleteTruthFile");
    pref.setEnabled(false);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The preference tree must be inflated before SetPrefsFromConfig runs, because that method
    // looks up and changes those preferences.
    addPreferencesFromResource(R.xml.autocpiparamsmenu);
    
    // Declared final so that the truth-file click listeners further down can call
    // getAppDynamicTruthFilePath on it.
    final DLTApplication app = (DLTApplication)getApplication();

    SetPrefsFromConfig(app.getSessionConfigParams());

    prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

    // Both are set to the colour value 0, which is fully transparent, so the window background
    // shows through the list, including while it scrolls.
    getListView().setBackgroundColor(0);
    getListView().setCacheColorHint(0);

    final SessionConfigParams configParams = app.getSessionConfigParams();

    // Keeps the static and dynamic boxes mutually exclusive. Checking one unchecks the other and
    // switches to that mode's set of enabled fields; unchecking it disables them all. A
    // CheckBoxPreference toggles itself before its click listener runs, so isChecked() reports the
    // new state.
    CheckBoxPreference cbPref = (CheckBoxPreference)findPreference("staticAutoCpiEnabled");
    cbPref.setOnPreferenceClickListener(
      new Preference.OnPreferenceClickListener()
      {
        public boolean onPreferenceClick(Preference p)
        {
          CheckBoxPreference newPref = (CheckBoxPreference)p;
          CheckBoxPreference oldPref = (CheckBoxPreference)findPreference("dynamicAutoCpiEnabled");
          if(newPref.isChecked())
          {
            oldPref.setChecked(false);
            enableStaticSettings();
          }
          else
          { 
            disableSettings();
          }
          return true;
        }
      }
      );

    cbPref = (CheckBoxPreference)findPreference("dynamicAutoCpiEnabled");
    cbPref.setOnPreferenceClickListener(
      new Preference.OnPreferenceClickListener()
      {
        public boolean onPreferenceClick(Preference p)
        {
          // Here the clicked box p is the dynamic one, and the other lookup is the static box. The
          // logic mirrors the static listener.
          CheckBoxPreference oldPref = (CheckBoxPreference)p;
          CheckBoxPreference newPref = (CheckBoxPreference)findPreference("staticAutoCpiEnabled");
          if(oldPref.isChecked())
          {
            newPref.setChecked(false);
            enableDynamicSettings();
          }
          else
          { 
            disableSettings();
          }
          return true;
        }
      }
      );

    // Both randomize listeners follow one rule. If either randomize box is checked, the
    // at-session-start box is enabled, and alternate-value injection is unchecked and disabled. If
    // neither is checked, the at-session-start box is unchecked and disabled, and alternate-value
    // injection is enabled again.
    cbPref = (CheckBoxPreference)findPreference("randomizePosEnabled");
    cbPref.setOnPreferenceClickListener(
      new Preference.OnPreferenceClickListener()
      {
        public boolean onPreferenceClick(Preference p)
        {
          CheckBoxPreference newPref = (CheckBoxPreference)p;
          CheckBoxPreference oldPref = (CheckBoxPreference)findPreference("randomizeReliabilityEnabled");

          CheckBoxPreference randPref = (CheckBoxPreference)findPreference("randomizeOnlyAtSessStart");

          CheckBoxPreference altValPref = (CheckBoxPreference)findPreference("altValInjectionEnabled");

          if(newPref.isChecked() || oldPref.isChecked())
          {
            randPref.setEnabled(true);
            altValPref.setChecked(false);
            altValPref.setEnabled(false);
          }
          else
          {
            randPref.setEnabled(false);
            randPref.setChecked(false);
            altValPref.setEnabled(true);
          }

          return true;
        }
      }
      );

    // Follows the same rule as the randomizePosEnabled listener, with the roles of the two
    // randomize boxes swapped.
    cbPref = (CheckBoxPreference)findPreference("randomizeReliabilityEnabled");
    cbPref.setOnPreferenceClickListener(
      new Preference.OnPreferenceClickListener()
      {
        public boolean onPreferenceClick(Preference p)
        {
          CheckBoxPreference newPref = (CheckBoxPreference)p;
          CheckBoxPreference oldPref = (CheckBoxPreference)findPreference("randomizePosEnabled");

          CheckBoxPreference randPref = (CheckBoxPreference)findPreference("randomizeOnlyAtSessStart");

          CheckBoxPreference altValPref = (CheckBoxPreference)findPreference("altValInjectionEnabled");

          if(newPref.isChecked() || oldPref.isChecked())
          {
            randPref.setEnabled(true);
            altValPref.setChecked(false);
            altValPref.setEnabled(false);
          }
          else
          {
            randPref.setEnabled(false);
            randPref.setChecked(false);
            altValPref.setEnabled(true);
          }

          return true;
        }
      }
      );

    EditTextPreference textPref;
    ListPreference listPref;

    // The latitude, longitude and altitude editors allow a sign and a decimal point, which matches
    // the double and float parsing in SetConfigFromPrefs.
    textPref = (EditTextPreference)findPreference("cpiLat");
    textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    // Copies the stored string into the dialog's edit field when the row is tapped, so the editor
    // opens on the saved value, such as one just written by SetPrefsFromConfig. The "0.0" default
    // shows only for an absent key.
    textPref.setOnPreferenceClickListener(
          new EditTextPreference.OnPreferenceClickListener()
          {
            public boolean onPreferenceClick(Preference pref)
            {
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
              String val = prefs.getString("cpiLat", "0.0");
              EditTextPreference textPref = (EditTextPreference)findPreference("cpiLat");
              textPref.getEditText().setText(val);
              return true;
            }
          }
          );
    // The change listeners only refresh the summary with the new text, and returning true lets the
    // preference store it. No numeric check happens until SetConfigFromPrefs parses the value in
    // onPause.
    textPref.setOnPreferenceChangeListener(
          new Preference.OnPreferenceChangeListener()
          {
            public boolean onPreferenceChange(Preference pref, Object newval)
            {
              Preference p = findPreference("cpiLat");
              String setting = (String)newval;
              p.setSummary("Latitude (" + setting + ")");
              return true;
            }
          }
          );

    textPref = (EditTextPreference)findPreference("cpiLon");
    textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    textPref.setOnPreferenceClickListener(
          new EditTextPreference.OnPreferenceClickListener()
          {
            public boolean onPreferenceClick(Preference pref)
            {
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
              String val = prefs.getString("cpiLon", "0.0");
              EditTextPreference textPref = (EditTextPreference)findPreference("cpiLon");
              textPref.getEditText().setText(val);
              return true;
            }
          }
          );
    textPref.setOnPreferenceChangeListener(
          new Preference.OnPreferenceChangeListener()
          {
            public boolean onPreferenceChange(Preference pref, Object newval)
            {
              Preference p = findPreference("cpiLon");
              String setting = (String)newval;
              p.setSummary("Longitude (" + setting + ")");
              return true;
            }
          }
          );

    textPref = (EditTextPreference)findPreference("cpiAlt");
    textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    textPref.setOnPreferenceClickListener(
          new EditTextPreference.OnPreferenceClickListener()
          {
            public boolean onPreferenceClick(Preference pref)
            {
              SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
              String val = prefs.getString("cpiAlt", "0.0");
              EditTextPreference textPref = (EditTextPreference)findPreference("cpiAlt");
              textPref.getEditText().setText(val);
              return true;
            }
          }
          );
    textPref.setOnPreferenceChangeListener(
          new Preference.OnPreferenceChangeListener()
          {
            public boolean onPreferenceChange(Preference pref, Object newval)
            {
              Preference p = findPreference("cpiAlt");
              String setting = (String)newval;
              p.setSummary("Altitude (" + setting + ")");
              return true;
            }
          }
          );

     // From here on the fields are whole numbers, so the keyboard offers digits only, with no sign
     // or decimal point. This matches the Integer.parseInt calls in SetConfigFromPrefs.
     textPref = (EditTextPreference)findPreference("cpiInjRate");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiInjRate", "5");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiInjRate");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiInjRate");
               String setting = (String)newval;
               p.setSummary("Injection Rate (" + setting + ")");
               return true;
             }
           }
           );

     textPref = (EditTextPreference)findPreference("cpiHorizConf");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiHorizConf", "99");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiHorizConf");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiHorizConf");
               String setting = (String)newval;
               p.setSummary("Horiz Conf (" + setting + ")");
               return true;
             }
           }
           );

     textPref = (EditTextPreference)findPreference("cpiHorizConf_2");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiHorizConf_2", "99");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiHorizConf_2");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiHorizConf_2");
               String setting = (String)newval;
               p.setSummary("Horiz Conf_2 (" + setting + ")");
               return true;
             }
           }
           );

     textPref = (EditTextPreference)findPreference("cpiVertConf");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiVertConf", "99");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiVertConf");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiVertConf");
               String setting = (String)newval;
               p.setSummary("Vert Conf (" + setting + ")");
               return true;
             }
           }
           );

     textPref = (EditTextPreference)findPreference("cpiVertConf_2");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiVertConf_2", "99");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiVertConf_2");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiVertConf_2");
               String setting = (String)newval;
               p.setSummary("Vert Conf_2 (" + setting + ")");
               return true;
             }
           }
           );

     // The reliability lists only update the summary; a value that matches none of the five labels
     // leaves the old text. Returning true lets the list store the chosen entry.
     listPref = (ListPreference)findPreference("cpiHorizReliability");
     listPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiHorizReliability");
               String setting = (String)newval;
               if(setting.compareTo("Not Set") == 0) p.setSummary("Horiz Reliability - Not Set");
               else if(setting.compareTo("Very Low") == 0) p.setSummary("Horiz Reliability - Very Low");
               else if(setting.compareTo("Low") == 0) p.setSummary("Horiz Reliability - Low");
               else if(setting.compareTo("Medium") == 0) p.setSummary("Horiz Reliability - Medium");
               else if(setting.compareTo("High") == 0) p.setSummary("Horiz Reliability - High");
               return true;
             }
          }
          );

     listPref = (ListPreference )findPreference("cpiHorizReliability_2");
     listPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiHorizReliability_2");
               String setting = (String)newval;
               if(setting.compareTo("Not Set") == 0) p.setSummary("Horiz Reliability_2 - Not Set");
               else if(setting.compareTo("Very Low") == 0) p.setSummary("Horiz Reliability_2 - Very Low");
               else if(setting.compareTo("Low") == 0) p.setSummary("Horiz Reliability_2 - Low");
               else if(setting.compareTo("Medium") == 0) p.setSummary("Horiz Reliability_2 - Medium");
               else if(setting.compareTo("High") == 0) p.setSummary("Horiz Reliability_2 - High");
               return true;
             }
          }
          );

     listPref = (ListPreference )findPreference("cpiVertReliability");
     listPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiVertReliability");
               String setting = (String)newval;
               if(setting.compareTo("Not Set") == 0) p.setSummary("Vert Reliability - Not Set");
               else if(setting.compareTo("Very Low") == 0) p.setSummary("Vert Reliability - Very Low");
               else if(setting.compareTo("Low") == 0) p.setSummary("Vert Reliability - Low");
               else if(setting.compareTo("Medium") == 0) p.setSummary("Vert Reliability - Medium");
               else if(setting.compareTo("High") == 0) p.setSummary("Vert Reliability - High");
               return true;
             }
          }
          );

     listPref = (ListPreference )findPreference("cpiVertReliability_2");
     listPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiVertReliability_2");
               String setting = (String)newval;
               if(setting.compareTo("Not Set") == 0) p.setSummary("Vert Reliability_2 - Not Set");
               else if(setting.compareTo("Very Low") == 0) p.setSummary("Vert Reliability_2 - Very Low");
               else if(setting.compareTo("Low") == 0) p.setSummary("Vert Reliability_2 - Low");
               else if(setting.compareTo("Medium") == 0) p.setSummary("Vert Reliability_2 - Medium");
               else if(setting.compareTo("High") == 0) p.setSummary("Vert Reliability_2 - High");
               return true;
             }
          }
          );

     textPref = (EditTextPreference)findPreference("cpiMaxCep95");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiMaxCep95", "50");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiMaxCep95");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiMaxCep95");
               String setting = (String)newval;
               p.setSummary("Max CEP 95 (" + setting + ")");
               return true;
             }
          }
          );

     textPref = (EditTextPreference)findPreference("cpiMaxCep95_2");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiMaxCep95_2", "50");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiMaxCep95_2");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiMaxCep95_2");
               String setting = (String)newval;
               p.setSummary("Max CEP 95_2 (" + setting + ")");
               return true;
             }
          }
          );

     textPref = (EditTextPreference)findPreference("cpiMinCep95");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiMinCep95", "30");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiMinCep95");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiMinCep95");
               String setting = (String)newval;
               p.setSummary("Min CEP 95 (" + setting + ")");
               return true;
             }
          }
          );

     textPref = (EditTextPreference)findPreference("cpiMinCep95_2");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiMinCep95_2", "30");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiMinCep95_2");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiMinCep95_2");
               String setting = (String)newval;
               p.setSummary("Min CEP 95_2 (" + setting + ")");
               return true;
             }
          }
          );

     textPref = (EditTextPreference)findPreference("cpiAltUnc95");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiAltUnc95", "5");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiAltUnc95");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiAltUnc95");
               String setting = (String)newval;
               p.setSummary("Alt Unc 95 (" + setting + ")");
               return true;
             }
          }
          );

     textPref = (EditTextPreference)findPreference("cpiAltUnc95_2");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("cpiAltUnc95_2", "5");
               EditTextPreference textPref = (EditTextPreference)findPreference("cpiAltUnc95_2");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("cpiAltUnc95_2");
               String setting = (String)newval;
               p.setSummary("Alt Unc 95_2 (" + setting + ")");
               return true;
             }
          }
          );

     // The interval editor also takes digits only. Its click listener fills the editor from the
     // stored value, or from "5" when the key is absent.
     textPref = (EditTextPreference)findPreference("alternateValInterval");
     textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
     textPref.setOnPreferenceClickListener(
           new EditTextPreference.OnPreferenceClickListener()
           {
             public boolean onPreferenceClick(Preference pref)
             {
               SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
               String val = prefs.getString("alternateValInterval", "5");
               EditTextPreference textPref = (EditTextPreference)findPreference("alternateValInterval");
               textPref.getEditText().setText(val);
               return true;
             }
           }
           );
     textPref.setOnPreferenceChangeListener(
           new Preference.OnPreferenceChangeListener()
           {
             public boolean onPreferenceChange(Preference pref, Object newval)
             {
               Preference p = findPreference("alternateValInterval");
               String setting = (String)newval;
               p.setSummary("Alternate Value Injection Interval (" + setting + ")");
               return true;
             }
           }
           );

    // The load entry's summary shows the config's truth file name, or "No truth file loaded" when
    // the name is null, empty or only spaces.
    final Preference positionFileNamePref = findPreference("cpiLoadTruthFile");

    String truthFileName = configParams.getAutoCpiParams().getDynamicTruthFile();

    if((truthFileName !=null) && (truthFileName.trim().length() > 0))
      positionFileNamePref.setSummary("Truth file loaded: " + truthFileName);
    else
      positionFileNamePref.setSummary("No truth file loaded");

    positionFileNamePref.setOnPreferenceClickListener
    (
     new Preference.OnPreferenceClickListener()
     {
      // Opens FileSelectionActivity on the app's dynamic truth file folder with the load
      // operation. The picked file comes back through onActivityResult.
      public boolean onPreferenceClick(Preference pref)
      {
        Intent i = new Intent(AutoCPIParamsActivity.this, FileSelectionActivity.class);
        Bundle bundle = new Bundle();

        String path = app.getAppDynamicTruthFilePath();
        bundle.putString("folder", path);
        bundle.putString("operation", OPERATION_LOAD);
        i.putExtras(bundle);

        startActivityForResult(i,FILE_SELECTION_REQUEST_CODE);
        return true;
      }
     }
    );

    Preference deleteFileNamePref = findPreference("cpiDeleteTruthFile");

    deleteFileNamePref.setOnPreferenceClickListener
    (
     new Preference.OnPreferenceClickListener()
     {
      // Uses the same picker, folder and request code as the load entry. Only the operation extra
      // differs, and that makes onActivityResult ask for confirmation before deleting.
      public boolean onPreferenceClick(Preference pref)
      {
        Intent i = new Intent(AutoCPIParamsActivity.this, FileSelectionActivity.class);
        Bundle bundle = new Bundle();

        String path = app.getAppDynamicTruthFilePath();
        bundle.putString("folder", path);
        bundle.putString("operation", OPERATION_DELETE);
        i.putExtras(bundle);

        startActivityForResult(i,FILE_SELECTION_REQUEST_CODE);
        return true;
      }
     }
    );

  }

  /**
   * Reloads the whole screen from the config each time the activity comes back to the front, so a
   * truth file just loaded or other config changes show here.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    SetPrefsFromConfig(DLTApplication.getInstance().getSessionConfigParams());
  }

  /**
   * Writes the edited preferences back into the config each time the activity leaves the front. If
   * a number fails to parse, SetConfigFromPrefs shows its error dialog, and the fields after the
   * bad one keep their earlier config values.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    SetConfigFromPrefs(DLTApplication.getInstance().getSessionConfigParams());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    switch(requestCode)
    {
      case FILE_SELECTION_REQUEST_CODE:
        // Only RESULT_OK is handled, so a cancelled picker changes nothing. The result bundle is
        // expected to carry "file" and "operation" strings.
        if(resultCode == Activity.RESULT_OK)
        {
          Bundle bundle = data.getExtras();
          String file = bundle.getString("file");

          String op = bundle.getString("operation");

          // Load and delete are tested with two separate ifs rather than if/else; a result whose
          // operation matches neither of them does nothing.
          if(op.compareTo(OPERATION_LOAD) == 0)
          {
            try
            {
              // loadTruthFile sets the config's truth file name only after the whole file parses,
              // so the summary below shows the new name. On failure the alert is shown and the
              // stack is logged, and the summary and earlier entries stay as they were.
              loadTruthFile(file);
              Preference loadPref = findPreference("cpiLoadTruthFile");
              loadPref.setSummary("Truth File Loaded: " + DLTApplication.getInstance().getSessionConfigParams().getAutoCpiParams().getDynamicTruthFile()); 
            }
            catch(Exception e)
            {
              String stack = StackTrace.getStackTrace(e);
              AlertDialog alertDialog = new AlertDialog.Builder(this).create();
              alertDialog.setTitle("Load File");
              alertDialog.setMessage("Failed to load truth file.");
              alertDialog.show();
              Log.e(TAG, "Failed to load truth file '" + file + "'  with error: " + e.toString() + " stack: " + stack);
            }
          }

          if(op.compareTo(OPERATION_DELETE) == 0)
          {
            // Stored in the field so that the Yes listener, which runs after this method returns,
            // deletes the file the user picked.
            deleteFileName = bundle.getString("file");
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Delete truth file");
            // The prompt shows only the file name, without its folder or extension. For example,
            // "dir/run1.txt" appears as "run1".
            alertDialog.setMessage("Delete file " + getNameFromPath(deleteFileName) + "?");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
                  {
                   public void onClick(DialogInterface dialog, int which)
                   {
                         try
                         {  
                          // deleteTruthFile throws when the file is not removed. That skips the
                          // toast and shows the failure alert instead.
                          deleteTruthFile(deleteFileName);
                          Toast toast = Toast.makeText(AutoCPIParamsActivity.this, "File deleted", Toast.LENGTH_LONG);
                          toast.setGravity(Gravity.CENTER, 0, 0);
                          toast.show();
                         }
                         catch(Exception e)
                         {
                            String stack = StackTrace.getStackTrace(e);
                            AlertDialog alertDialog = new AlertDialog.Builder(AutoCPIParamsActivity.this).create();
                            alertDialog.setTitle("Delete File");
                            alertDialog.setMessage("Failed to delete truth file.");
                            alertDialog.show();
                            Log.e(TAG, "Failed to delete truth file '" + deleteFileName + "' with error: " + e.toString() + " stack: " + stack);
                         }
                   }
                  });
            // The No button only closes the dialog; the file and deleteFileName are left as they
            // are.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",new DialogInterface.OnClickListener()
                  {
                   public void onClick(DialogInterface dialog, int which)
                   {
                   }
                  });
            alertDialog.show();
          }

        }
        break;

      case SAVE_AS_FILENAME_REQUEST_CODE:
      {
        break;
      }
    }
  }

  /**
   * Deletes the file at the given path. When File.delete() returns false, for example because the
   * file is missing, it logs the error and throws an exception whose message includes the path,
   * and the caller then logs it again.
   */
  protected void deleteTruthFile(String filePath) throws Exception
  {
    File f = new File(filePath);
    if(!f.delete())
    {
      String errMsg = "Failed to delete truth file '" + filePath + "'";
      Log.e(TAG,errMsg);
      throw new Exception(errMsg);
    }
    return;
  }

  /**
   * Reads a comma-separated truth file line by line into DynamicTruthEntry objects, then swaps
   * them into the config and records the file's base name as the dynamic truth file. Any failure,
   * from opening the file to a bad number, is logged and rethrown as one "Bad truth file, check
   * format" exception.
   */
  protected void loadTruthFile(String path) throws Exception
  {
    String line = null;
    BufferedReader in = null;
    SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();

    try
    {
      in = new BufferedReader(new FileReader(path));
      line = in.readLine();

      String[] fields = null;
      int numEntries = 0;
      String trimmed = "";
      ArrayList<DynamicTruthEntry> entries = new ArrayList<DynamicTruthEntry>();
      configParams.getAutoCpiParams();
      // Entries are collected first and replace the stored list only after the whole file parses,
      // so a file that fails partway leaves the earlier entries and truth file name in place.
      while(line != null)
      {
        trimmed = line.trim();
        // Each line needs at least eight fields. Only index 2, index 3 (both passed to
        // setUtcMsec), index 5 (lat), index 6 (lon) and index 7 (alt) are read; other fields are
        // ignored. A blank line, including one at the end of the file, splits into a single field
        // and fails the whole load.
        fields = trimmed.split(",");
        if(fields.length < 8)
        {
          throw new Exception("Wrong number of fields in file");
        }
        else
        {
          DynamicTruthEntry autoCpiEntry = new DynamicTruthEntry();
          // Integer.parseInt rejects surrounding spaces, so field 2 must hold bare digits, and "
          // 120" fails. The Double and Float parses accept spaces around the number.
          autoCpiEntry.setUtcMsec(Integer.parseInt(fields[2]),Double.parseDouble(fields[3]));
          autoCpiEntry.setLat(Double.parseDouble(fields[5]));
          autoCpiEntry.setLon(Double.parseDouble(fields[6]));
          autoCpiEntry.setAlt(Float.parseFloat(fields[7]));
          entries.add(autoCpiEntry);
          ++numEntries;
        }
        line = in.readLine();
      }
      // A file with no lines is an error and leaves the earlier entries in place.
      if(numEntries == 0)
        throw new Exception("Truth file is empty");

      configParams.clearDynTruthEntries();
      for(DynamicTruthEntry entry : entries)
        configParams.addDynTruthEntry(entry);

      // The stored name is the file name with its last extension cut off. "dir/track.csv" gives
      // "track", "a.b.csv" gives "a.b", and a name without a dot is kept whole.
      File f = new File(path);
      String filename = f.getName();
      int period = filename.lastIndexOf(".");
      if(period != -1)
      {
        filename = filename.substring(0,period);
      }
      configParams.getAutoCpiParams().setDynamicTruthFile(filename);
    }
    catch(Exception e)
    {
      Log.e(TAG, "loadTruthFile() failed with exception: " + e.toString(), e);
      // The original exception, with its stack, is logged above and replaced by this generic
      // message, which onActivityResult catches. The "Truth file is empty" exception also ends up
      // here.
      throw new Exception("Bad truth file, check format");
    }
    finally
    {
      // Closes the reader after both success and failure. If close() itself throws, that exception
      // propagates out of the method.
      if(in != null)
        in.close();
    }
  }

  /**
   * Builds a .txt path in the app's coarse-position folder from a name the user typed. For
   * example, " my-run.txt " is trimmed and cut at ".txt", and "-" becomes "_", giving "my_run.txt"
   * under that folder. The cut starts at the first ".txt", so "a.txt.bak" also ends as "a.txt".
   */
  protected String buildTruthFilePath(String name)
  {
    String truthFileDir = DLTApplication.getInstance().getAppCoarsePosPath();

    name = name.trim();

    // strip off any possible ".txt" from user input
    if(name.contains(".txt"))
    {
      int index = name.indexOf(".txt");
      name = name.substring(0,index);
    }

    // replace all non-alphanumeric and non-whitespace characters with underscore
    name = name.replaceAll("[^A-Za-z0-9\\x20]", "_");
    
    // the file extension is .txt
    name = name + ".txt";

    return(truthFileDir + "/" + name);
  }

  /**
   * Returns the text between the last "/" and the last ".". For "dir/run1.txt", start is 4 and end
   * is 8, giving "run1". A path with no "/" starts at 0, so "run1.txt" also gives "run1".
   */
  protected String getNameFromPath(String path)
  {
    int start = path.lastIndexOf("/") + 1;
    int end = path.lastIndexOf(".");
   
    return path.substring(start, end);
  }

  /**
   * Reports whether anything exists at the path, using File.exists(); a directory at that path
   * also counts.
   */
  protected boolean doesTruthFileExist(String pathName)
  {
    File f = new File(pathName);
    return(f.exists());
  }// end of doesTruthFileExist()

}
