/*
 * Edits the session configuration that the application object holds, through a preference screen
 * backed by the default SharedPreferences. When the screen starts or resumes, SetPrefsFromConfig
 * writes the config's values into that store as string codes or booleans and updates the widgets
 * to match. When it pauses, SetConfigFromPrefs decodes the same keys back into the same
 * SessionConfigParams object, so the two mappings must stay mirror images. onCreate loads the
 * layout, attaches listeners that open sub-screens or refresh summaries, and enables or disables
 * entries based on the configured API type and on which APIs the session manager reports as
 * available. The statistics and position-notification checkboxes also write into the config object
 * as soon as they change.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

/**
 * Holds no session state of its own; each lifecycle callback fetches the shared
 * SessionConfigParams from the application object and copies values between it and the preference
 * store.
 */
public class EditConfigPrefsActivity extends PreferenceActivity{
    /**
     * Log tag, used when the statistics checkbox changes.
     */
    static final String TAG = EditConfigPrefsActivity.class.getSimpleName();
    String configFileName = "default";

    /**
     * Set View parameters from the currently selected configuration
     *
     * @param configParams
     * @return Function success status
     */
    protected boolean SetPrefsFromConfig(SessionConfigParams configParams) {

        // This is the store the preference widgets persist to and the one SetConfigFromPrefs
        // reads, so whatever is committed here is what the pause path decodes back into the
        // config.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Edits are batched and written together by the commit below; nothing put here is visible
        // to getString until then.
        Editor ed = prefs.edit();

        // This removes only this screen's keys that are not always written below, so any key
        // skipped below reads back as its getString default.
        ed.remove("enablePDRMode").remove("TimeIntervalStats").remove("enablePosRequestNotification");


        // The summary shows the config name in parentheses, so a config named walk shows "(walk)".
        Preference currentConfigPref = findPreference("currentConfig");
        currentConfigPref.setSummary("(" + configParams.getConfigName() + ")");

        String str = "";


        str = str + configParams.getApiType();

        // API type constant to list code: ANDROID gives "2", QC gives "1", GPLS gives "3", IZAT
        // gives "4", and any other value is stored as "2". SetConfigFromPrefs decodes with the
        // reverse table, so a change to one table needs the same change in the other.
        if (configParams.getApiType() == LocSession.LOC_API_ANDROID) {
            ed.putString("apiPref", "2");
        } else if (configParams.getApiType() == LocSession.LOC_API_QC) {
            ed.putString("apiPref", "1");
        } else if (configParams.getApiType() == LocSession.LOC_API_GPLS) {
            ed.putString("apiPref", "3");
        } else if (configParams.getApiType() == LocSession.LOC_API_IZAT) {
            ed.putString("apiPref", "4");
        } else {
            ed.putString("apiPref", "2"); //default is Android API
        }

        // The checkbox is set as well as the stored key so that the widget, which was bound before
        // this commit, shows the loaded value.
        CheckBoxPreference cb = (CheckBoxPreference) findPreference("EnableStatisticsConfig");
        if (configParams.getEnableSTATS()) {
            ed.putBoolean("EnableStatisticsConfig", true);
            cb.setChecked(true);
        } else {
            ed.putBoolean("EnableStatisticsConfig", false);
            cb.setChecked(false);
        }


        // A PDR mode outside 0..2 writes nothing. The key is then absent after the remove, and the
        // read further down falls back to "2" (Default, index 2).
        if (configParams.getEnablePDRMode() == FixCriteria.ENABLE_CASUAL_PDR_MODE) {
            ed.putString("enablePDRMode", "0");
        } else if (configParams.getEnablePDRMode() == FixCriteria.ENABLE_FITNESS_PDR_MODE) {
            ed.putString("enablePDRMode", "1");
        } else if (configParams.getEnablePDRMode() == FixCriteria.DISABLE_PDR_MODE) {
            ed.putString("enablePDRMode", "2");
        }


        // Intervals 1 to 5 are stored as the same digit. Any other interval writes nothing, so
        // after the earlier remove the read below falls back to "1". For example, interval 0 shows
        // as "1-(10 sec)", and the next pause then stores 1 into the config.
        if (configParams.getSTATSTimeInterval() == 1) {
            ed.putString("TimeIntervalStats", "1");
        } else if (configParams.getSTATSTimeInterval() == 2) {
            ed.putString("TimeIntervalStats", "2");
        } else if (configParams.getSTATSTimeInterval() == 3) {
            ed.putString("TimeIntervalStats", "3");
        } else if (configParams.getSTATSTimeInterval() == 4) {
            ed.putString("TimeIntervalStats", "4");
        } else if (configParams.getSTATSTimeInterval() == 5) {
            ed.putString("TimeIntervalStats", "5");
        }


        // These four keys are written on every call, so the pause path always finds values from
        // this config rather than stale ones.
        ed.putString("serverAddress", configParams.getServerAddress());
        ed.putBoolean("gnssLoggerLogging", configParams.isGnssLogger());
        ed.putBoolean("enableMeas", configParams.isRegisterForMeasurement());
        ed.putBoolean("enableRL", configParams.isRobustLocation());
        // The commit must come before the reads below, because they decode the codes just written
        // instead of reading configParams again.
        ed.commit();

        // The API code is always one of the four written above, so the "1" default here is not
        // used on this path.
        Preference pref = findPreference("apiPref");
        String apiSelection = prefs.getString("apiPref", Integer
                .toString(1));

        String strSummary;


        ListPreference lp = (ListPreference) pref;

        // List code to entry index: "2" gives 0, "1" gives 1, "3" gives 2 and "4" gives 3. The
        // entry labels set below use the same order: Android, Loc API, GPL Service, Izat SDK. The
        // final branch can only be reached if the mapping above changes to store some other code.
        if (apiSelection.compareTo("2") == 0) {
            pref.setSummary("API to be Used (Android API)");
            strSummary = "API to be Used (Android API)";
            lp.setValueIndex(0);
        } else if (apiSelection.compareTo("1") == 0) {
            pref.setSummary("API to be Used (Loc API)");
            strSummary = "API to be Used (Loc API)";
            lp.setValueIndex(1);

        } else if (apiSelection.compareTo("3") == 0) {
            pref.setSummary("API to be Used (GPL Sevice)");
            strSummary = "API to be Used (GPL Sevice)";
            lp.setValueIndex(2);

        } else if (apiSelection.compareTo("4") == 0) {
            pref.setSummary("API to be Used (Izat SDK)");
            strSummary = "API to be Used (Izat SDK)";
            lp.setValueIndex(3);

        } else {
            pref.setSummary("Default API to be Used (Loc API)");
            strSummary = "Default API to be Used (Loc API)";
            lp.setValueIndex(1);
        }


        //Make sure the API for the current config is supported on this device and correctly display error message if not.

        CharSequence cSeq[] = new CharSequence[4];

        // Labels use the same index order as the value indices chosen above. An entry whose API is
        // unavailable is relabeled "Unsupported" but keeps its position, so its stored code does
        // not change.
        cSeq[0] = "Android API";
        cSeq[1] = "Loc API";
        cSeq[2] = "GPL Service";
        cSeq[3] = "Izat SDK";


        // Collects the names of the unavailable APIs, joined by "/", and counts them. For example,
        // if Loc API and GPL Service are both unavailable, the text becomes "Loc API/GPL Service"
        // and the count is 2.
        String strUnsupported = "";
        int nUnSupported = 0;


        if (DLTApplication.getInstance().getLocSessionMgr().isAndroidAPIAvailable() == false) {
            nUnSupported++;

            strUnsupported = "Android API";
            cSeq[0] = "Unsupported";

        }

        if (DLTApplication.getInstance().getLocSessionMgr().isLocAPIAvailable() == false) {
            // A separator is added only when a name is already present, so the joined text never
            // starts with "/".
            if (nUnSupported > 0) {
                strUnsupported = strUnsupported + "/";
            }
            nUnSupported++;

            strUnsupported = strUnsupported + "Loc API";
            cSeq[1] = "Unsupported";
        }

        if (DLTApplication.getInstance().getLocSessionMgr().isGPLServiceAvailable() == false) {
            if (nUnSupported > 0) {
                strUnsupported = strUnsupported + "/";
            }
            nUnSupported++;

            strUnsupported = strUnsupported + "GPL Service";
            cSeq[2] = "Unsupported";
        }


        if (DLTApplication.getInstance().getLocSessionMgr().isIzatSDKAvailable() == false) {
            if (nUnSupported > 0) {
                strUnsupported = strUnsupported + "/";
            }
            nUnSupported++;

            strUnsupported = strUnsupported + "Izat SDK";
            cSeq[3] = "Unsupported";
        }


        // Only the displayed labels change; the stored values behind each entry still come from
        // the layout resource.
        lp.setEntries(cSeq);


        // The summary then reads, for example, "API to be Used (Android API). Loc API/GPL Service
        // unsupported in this device".
        if (nUnSupported > 0) {
            strSummary = strSummary + ". ";
            strSummary = strSummary + strUnsupported;
            strSummary = strSummary + " unsupported in this device";
            pref.setSummary(strSummary);
        }

        // When three or four of the four APIs are unavailable, at most one choice is left, so the
        // list is disabled.
        if (nUnSupported >= 3) {
            pref.setEnabled(false);
        }

        // The stored code is the digit that is also the index: "0" Casual, "1" Fitness, "2"
        // Default. The writes and the fallback above leave only those three codes possible here.
        pref = findPreference("enablePDRMode");
        String pdrSelection = prefs.getString("enablePDRMode", Integer
                .toString(2));

        lp = (ListPreference) pref;

        if (pdrSelection.compareTo("0") == 0) {
            pref.setSummary("Casual Mode");
            lp.setValueIndex(0);
        } else if (pdrSelection.compareTo("1") == 0) {
            pref.setSummary("Fitness Mode");
            lp.setValueIndex(1);

        } else if (pdrSelection.compareTo("2") == 0) {
            pref.setSummary("Default");
            lp.setValueIndex(2);

        }


        // Interval code n selects index n-1. The summary gives the period: codes 1 to 3 are 10, 20
        // and 30 seconds, 4 is 60 seconds, and 5 uses the On2Off duration.
        pref = findPreference("TimeIntervalStats");
        String statSelection = prefs.getString("TimeIntervalStats", Integer
                .toString(1));

        lp = (ListPreference) pref;

        if (statSelection.compareTo("1") == 0) {
            pref.setSummary("1-(10 sec)");
            lp.setValueIndex(0);
        } else if (statSelection.compareTo("2") == 0) {
            pref.setSummary("2-(20 sec)");
            lp.setValueIndex(1);

        } else if (statSelection.compareTo("3") == 0) {
            pref.setSummary("3-(30 sec)");
            lp.setValueIndex(2);

        } else if (statSelection.compareTo("4") == 0) {
            pref.setSummary("4-(60 sec)");
            lp.setValueIndex(3);

        } else if (statSelection.compareTo("5") == 0) {
            pref.setSummary("5-(On2Off Duration)");
            lp.setValueIndex(4);

        }


        // Set Server
        EditTextPreference editPreference = (EditTextPreference) findPreference("serverAddress");
        // Only the text of the dialog's edit field is set here. The stored server address was
        // already committed above, so the field and the store agree when the dialog opens.
        editPreference.getEditText().setText(configParams.getServerAddress());

        // Set GnssLoggerLogging
        CheckBoxPreference checkboxPreference = (CheckBoxPreference) findPreference("gnssLoggerLogging");
        // The three checkboxes are set from configParams directly. These are the same values
        // committed to the store above, so the widgets and the store match.
        checkboxPreference.setChecked(configParams.isGnssLogger());

        // Set RegisterForMeasurement
        checkboxPreference = (CheckBoxPreference) findPreference("enableMeas");
        checkboxPreference.setChecked(configParams.isRegisterForMeasurement());

        // Set RobustLocation
        checkboxPreference = (CheckBoxPreference) findPreference("enableRL");
        checkboxPreference.setChecked(configParams.isRobustLocation());

        // No path in this method returns false.
        return true;
    }

    /**
     * Assemble the current configuration parameters from the view structures
     *
     * @param configParams
     * @return Function success status
     */
    protected boolean SetConfigFromPrefs(SessionConfigParams configParams) {
        // The dialog is built up front but shown only on the failure path, with the "ERROR" title
        // set below.
        AlertDialog alertDlg = new AlertDialog.Builder(this).create();

        // Reads the store that SetPrefsFromConfig fills and that the widgets update when the user
        // edits, so this picks up unsaved edits made on this screen.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        try {

            alertDlg.setTitle("ERROR");

            {
                // List code to API type. A missing key reads as "1" and gives LOC_API_QC. A
                // present but unrecognized code gives LOC_API_ANDROID.
                String apiSelection = prefs.getString("apiPref", Integer
                        .toString(1));


                if (apiSelection.compareTo("2") == 0) {
                    configParams.setApiType(LocSession.LOC_API_ANDROID);
                } else if (apiSelection.compareTo("1") == 0) {
                    configParams.setApiType(LocSession.LOC_API_QC);
                } else if (apiSelection.compareTo("3") == 0) {
                    configParams.setApiType(LocSession.LOC_API_GPLS);
                } else if (apiSelection.compareTo("4") == 0) {
                    configParams.setApiType(LocSession.LOC_API_IZAT);
                } else {
                    configParams.setApiType(LocSession.LOC_API_ANDROID);
                }

                // A missing key gives false, so statistics are turned off in the config.
                boolean statEnable = prefs.getBoolean("EnableStatisticsConfig", false);


                if (statEnable == true) {
                    configParams.setEnableSTATS(true);
                } else {
                    configParams.setEnableSTATS(false);
                }


                // A missing key reads as "2" and gives DISABLE_PDR_MODE. Any code other than 0, 1
                // or 2 matches no branch, so the config keeps its previous PDR mode.
                String strEnablepdr = prefs.getString("enablePDRMode", "2");

                if (strEnablepdr.compareTo(Integer.toString(0)) == 0) {
                    configParams.setEnablePDRMode(FixCriteria.ENABLE_CASUAL_PDR_MODE);
                } else if (strEnablepdr.compareTo(Integer.toString(1)) == 0) {
                    configParams.setEnablePDRMode(FixCriteria.ENABLE_FITNESS_PDR_MODE);

                } else if (strEnablepdr.compareTo(Integer.toString(2)) == 0) {
                    configParams.setEnablePDRMode(FixCriteria.DISABLE_PDR_MODE);

                }

                // A missing key reads as "1" and gives interval 1. A code outside 1 to 5 stores
                // interval 0, which SetPrefsFromConfig later shows as interval 1 because that
                // value writes no key.
                String statIntervalpref = prefs.getString("TimeIntervalStats", Integer
                        .toString(1));


                if (statIntervalpref.compareTo(Integer.toString(1)) == 0) {

                    configParams.setSTATSTimeInterval(1);
                } else if (statIntervalpref.compareTo(Integer.toString(2)) == 0) {
                    configParams.setSTATSTimeInterval(2);

                } else if (statIntervalpref.compareTo(Integer.toString(3)) == 0) {
                    configParams.setSTATSTimeInterval(3);

                } else if (statIntervalpref.compareTo(Integer.toString(4)) == 0) {
                    configParams.setSTATSTimeInterval(4);

                } else if (statIntervalpref.compareTo(Integer.toString(5)) == 0) {
                    configParams.setSTATSTimeInterval(5);

                } else {
                    configParams.setSTATSTimeInterval(0);

                }

                // A missing server address gives an empty string, and each missing boolean gives
                // false.
                configParams.setServerAddress(prefs.getString("serverAddress", ""));
                configParams.setGnssLogger(prefs.getBoolean("gnssLoggerLogging", false));
                configParams.setRegisterForMeasurement(prefs.getBoolean("enableMeas", false));
                configParams.setRobustLocation(prefs.getBoolean("enableRL", false));


            }
        } catch (NumberFormatException e) {

            // The OK listener does nothing, so pressing OK only dismisses the error dialog. The
            // false return tells the caller to stop; the summary click handler relies on it.
            alertDlg.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDlg.show();

            return false;
        }

        return true;
    }

    @Override
    public void onPause() {
        // Saving on pause means edits are stored in the shared config before a sub-screen opens
        // over this one or the user leaves. This matters because onResume reloads from the config
        // and overwrites the store.
        super.onPause();
        DLTApplication app = (DLTApplication) getApplication();
        SetConfigFromPrefs(app.getSessionConfigParams());
    }

    @Override
    public void onStart() {
        // Loads the config into the store and widgets. On a fresh launch onResume follows and
        // loads again, which is harmless because the same config is written twice.
        super.onStart();
        DLTApplication app = (DLTApplication) getApplication();
        SetPrefsFromConfig(app.getSessionConfigParams());
    }

    @Override
    public void onResume() {
        // Runs each time the screen returns to the front, for example after a sub-screen closes,
        // so values that screen changed in the config show up here. Edits made on this screen
        // survive because onPause has already copied them into the config.
        super.onResume();
        DLTApplication app = (DLTApplication) getApplication();
        SetPrefsFromConfig(app.getSessionConfigParams());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findPreference lookup below expects its key to exist in this layout.
        addPreferencesFromResource(R.xml.editconfigmenu);

        // Declared final so the summary click handler can reach the same config object that the
        // lifecycle callbacks use.
        final DLTApplication app = (DLTApplication) getApplication();

        // A color value of 0 is fully transparent. The cache hint is also set to 0 so the list
        // does not draw an opaque background while scrolling.
        getListView().setBackgroundColor(0);
        getListView().setCacheColorHint(0);

        Preference configSummaryPref = (Preference) findPreference("configSummaryPref");
        configSummaryPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Builds a dialog showing the config as it would be after the current, not yet
                // saved, edits on this screen.
                AlertDialog summaryDlg = new AlertDialog.Builder(EditConfigPrefsActivity.this).create();
                SessionConfigParams configParams = app.getSessionConfigParams();
                // Copies the widget values into the shared config before showing it. If decoding
                // fails, the click is not consumed and no summary appears.
                if (SetConfigFromPrefs(configParams) == false) return false;

                summaryDlg.setTitle("Config Summary");
                // The summary text comes from the config object itself, so it reflects whatever
                // SetConfigFromPrefs has just stored there.
                String configSummary = configParams.displaySettings();
                summaryDlg.setMessage(configSummary);
                summaryDlg.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                summaryDlg.show();
                return true;
            }
        });

        Preference logFileMenu = (Preference) findPreference("loggingPrefMenu");
        logFileMenu.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // Each sub-screen is its own activity. Starting one pauses this screen, and
                // onPause saves the current edits to the config first.
                Intent intent = new Intent(EditConfigPrefsActivity.this, LoggingPrefsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        Preference fixParamsConfigMenu = (Preference) findPreference("fixParamsMenu");
        fixParamsConfigMenu.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, FixParamsPrefsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        Preference staticTruthConfigMenu = (Preference) findPreference("staticTruthMenu");
        staticTruthConfigMenu.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, TruthPositionPrefsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        Preference adDeleteConfigMenu = (Preference) findPreference("adDeleteMenu");
        adDeleteConfigMenu.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, AssistDataDeletePrefsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        Preference coarsePosInjMenu = (Preference) findPreference("coarsePosTimeInjMenu");
        coarsePosInjMenu.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, CoarsePosTimeInjectionPrefsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        // Coarse position and time injection stays enabled only for API types other than ANDROID,
        // GPLS and IZAT. This check uses the API type saved in the config when the screen is
        // created; later choices in the API list change it through the listener below.
        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
            coarsePosInjMenu.setEnabled(false);
            coarsePosInjMenu.setSummary("Not supported in Android API");

        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
            coarsePosInjMenu.setEnabled(false);
            coarsePosInjMenu.setSummary("Not supported in GPL Service");

        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {
            coarsePosInjMenu.setEnabled(false);
            coarsePosInjMenu.setSummary("Not supported in Izat SDK");

        } else {
            coarsePosInjMenu.setEnabled(true);
            coarsePosInjMenu.setSummary("");

        }


        ListPreference apiPref = (ListPreference) findPreference("apiPref");
        // Runs when the user picks an API, before the new code is stored. Returning true lets the
        // store save the new code. The config's API type itself is updated only when
        // SetConfigFromPrefs runs on pause or from the summary dialog.
        apiPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = findPreference("apiPref");

                Preference autoCPIPref;
                Preference coarseTimePref;
                Preference enableStatPref;

                Preference lppPref;
                Preference zppPref;
                Preference epiPref;

                Preference statPref;
                Preference enablePosReqNotPref;

                Preference pdrPref;

                // newValue is the entry value string of the chosen item, one of the codes "1" to
                // "4".
                String apiSelection = (String) newValue;

                // Branches "1", "2" and "3" enable zppMenu, and the last branch disables it.
                if (apiSelection.compareTo("2") == 0) {
                    // Android API choice: every other listed entry is disabled with a reason in
                    // its summary. The statistics, PDR and notification entries are disabled too.
                    pref.setSummary("API to be Used (Android API)");

                    autoCPIPref = (Preference) findPreference("autoCpiMenu");
                    autoCPIPref.setEnabled(false);
                    autoCPIPref.setSummary("Not supported in Android API");

                    coarseTimePref = (Preference) findPreference("coarsePosTimeInjMenu");
                    coarseTimePref.setEnabled(false);
                    coarseTimePref.setSummary("Not supported in Android API");

                    coarseTimePref = (Preference) findPreference("appIdConfigMenu");
                    coarseTimePref.setEnabled(false);
                    coarseTimePref.setSummary("Not supported in Android API");

                    lppPref = (Preference) findPreference("lppMenu");
                    lppPref.setEnabled(false);
                    lppPref.setSummary("Not supported in Android API");

                    epiPref = (Preference) findPreference("epiMenu");
                    epiPref.setEnabled(false);
                    epiPref.setSummary("Not supported in Android API");

                    zppPref = (Preference) findPreference("zppMenu");
                    zppPref.setEnabled(true);
                    zppPref.setSummary("");


                    enablePosReqNotPref = (Preference) findPreference("enablePosRequestNotification");
                    enablePosReqNotPref = (CheckBoxPreference) enablePosReqNotPref;
                    enablePosReqNotPref.setEnabled(false);
                    enablePosReqNotPref.setSummary("Not supported in Android API");

                    pdrPref = (Preference) findPreference("enablePDRMode");
                    pdrPref = (ListPreference) pdrPref;
                    pdrPref.setEnabled(false);
                    pdrPref.setSummary("Not supported in Android API");

                    enableStatPref = (Preference) findPreference("EnableStatisticsConfig");
                    enableStatPref = (CheckBoxPreference) enableStatPref;
                    enableStatPref.setEnabled(false);
                    enableStatPref.setSummary("Not supported in Android API");

                    statPref = (Preference) findPreference("TimeIntervalStats");
                    statPref = (ListPreference) statPref;
                    statPref.setEnabled(false);
                    statPref.setSummary("Not supported in Android API");

                } else if (apiSelection.compareTo("1") == 0) {
                    // Loc API choice: every dependent entry is enabled and its explanatory summary
                    // is cleared.
                    pref.setSummary("API to be Used (Loc API)");

                    autoCPIPref = (Preference) findPreference("autoCpiMenu");
                    autoCPIPref.setEnabled(true);
                    autoCPIPref.setSummary("");

                    coarseTimePref = (Preference) findPreference("coarsePosTimeInjMenu");
                    coarseTimePref.setEnabled(true);
                    coarseTimePref.setSummary("");

                    coarseTimePref = (Preference) findPreference("appIdConfigMenu");
                    coarseTimePref.setEnabled(true);
                    coarseTimePref.setSummary("");

                    lppPref = (Preference) findPreference("lppMenu");
                    lppPref.setEnabled(true);
                    lppPref.setSummary("");

                    zppPref = (Preference) findPreference("zppMenu");
                    zppPref.setEnabled(true);
                    zppPref.setSummary("");

                    epiPref = (Preference) findPreference("epiMenu");
                    epiPref.setEnabled(true);
                    epiPref.setSummary("");

                    enablePosReqNotPref = (Preference) findPreference("enablePosRequestNotification");
                    enablePosReqNotPref = (CheckBoxPreference) enablePosReqNotPref;
                    enablePosReqNotPref.setEnabled(true);
                    enablePosReqNotPref.setSummary("");

                    enableStatPref = (Preference) findPreference("EnableStatisticsConfig");
                    enableStatPref = (CheckBoxPreference) enableStatPref;
                    enableStatPref.setEnabled(true);
                    enableStatPref.setSummary("");


                    statPref = (Preference) findPreference("TimeIntervalStats");
                    statPref = (ListPreference) statPref;
                    statPref.setEnabled(true);
                    statPref.setSummary("");

                    pdrPref = (Preference) findPreference("enablePDRMode");
                    pdrPref = (ListPreference) pdrPref;
                    pdrPref.setEnabled(true);
                    pdrPref.setSummary("");

                } else if (apiSelection.compareTo("3") == 0) {
                    // GPL Service choice: the same entries as the Android choice are disabled, and
                    // each summary names GPLS.
                    pref.setSummary("API to be Used (GPL Service)");
                    autoCPIPref = (Preference) findPreference("autoCpiMenu");
                    autoCPIPref.setEnabled(false);
                    autoCPIPref.setSummary("Not supported in GPLS API");

                    coarseTimePref = (Preference) findPreference("coarsePosTimeInjMenu");
                    coarseTimePref.setEnabled(false);
                    coarseTimePref.setSummary("Not supported in GPLS API");

                    coarseTimePref = (Preference) findPreference("appIdConfigMenu");
                    coarseTimePref.setEnabled(false);
                    coarseTimePref.setSummary("Not supported in GPLS API");

                    lppPref = (Preference) findPreference("lppMenu");
                    lppPref.setEnabled(false);
                    lppPref.setSummary("Not supported in GPLS API");

                    epiPref = (Preference) findPreference("epiMenu");
                    epiPref.setEnabled(false);
                    epiPref.setSummary("Not supported in GPLS API");

                    zppPref = (Preference) findPreference("zppMenu");
                    zppPref.setEnabled(true);
                    zppPref.setSummary("");

                    enablePosReqNotPref = (Preference) findPreference("enablePosRequestNotification");
                    enablePosReqNotPref = (CheckBoxPreference) enablePosReqNotPref;
                    enablePosReqNotPref.setEnabled(false);
                    enablePosReqNotPref.setSummary("Not supported in GPLS API");

                    pdrPref = (Preference) findPreference("enablePDRMode");
                    pdrPref = (ListPreference) pdrPref;
                    pdrPref.setEnabled(false);
                    pdrPref.setSummary("Not supported in GPLS API");

                    enableStatPref = (Preference) findPreference("EnableStatisticsConfig");
                    enableStatPref = (CheckBoxPreference) enableStatPref;
                    enableStatPref.setEnabled(false);
                    enableStatPref.setSummary("Not supported in GPLS API");

                    statPref = (Preference) findPreference("TimeIntervalStats");
                    statPref = (ListPreference) statPref;
                    statPref.setEnabled(false);
                    statPref.setSummary("Not supported in GPLS API");

                } else {
                    // This branch handles "4" and any unmatched code. It disables every dependent
                    // entry, and the statistics interval summary reads "Disabled" instead of a
                    // reason.
                    pref.setSummary("API to be Used (Izat SDK)");
                    autoCPIPref = (Preference) findPreference("autoCpiMenu");
                    autoCPIPref.setEnabled(false);
                    autoCPIPref.setSummary("Not supported in Izat SDK");

                    coarseTimePref = (Preference) findPreference("coarsePosTimeInjMenu");
                    coarseTimePref.setEnabled(false);
                    coarseTimePref.setSummary("Not supported in Izat SDK");

                    coarseTimePref = (Preference) findPreference("appIdConfigMenu");
                    coarseTimePref.setEnabled(false);
                    coarseTimePref.setSummary("Not supported in Izat SDK");

                    lppPref = (Preference) findPreference("lppMenu");
                    lppPref.setEnabled(false);
                    lppPref.setSummary("Not supported in Izat SDK");

                    zppPref = (Preference) findPreference("zppMenu");
                    zppPref.setEnabled(false);
                    zppPref.setSummary("Not supported in Izat SDK");

                    epiPref = (Preference) findPreference("epiMenu");
                    epiPref.setEnabled(false);
                    epiPref.setSummary("Not supported in Izat SDK");


                    enablePosReqNotPref = (Preference) findPreference("enablePosRequestNotification");
                    enablePosReqNotPref = (CheckBoxPreference) enablePosReqNotPref;
                    enablePosReqNotPref.setEnabled(false);
                    enablePosReqNotPref.setSummary("Not supported in Izat SDK");


                    pdrPref = (Preference) findPreference("enablePDRMode");
                    pdrPref = (ListPreference) pdrPref;
                    pdrPref.setEnabled(false);
                    pdrPref.setSummary("Not supported in Izat SDK");


                    enableStatPref = (Preference) findPreference("EnableStatisticsConfig");
                    enableStatPref = (CheckBoxPreference) enableStatPref;
                    enableStatPref.setEnabled(false);
                    enableStatPref.setSummary("Not supported in Izat SDK");


                    statPref = (Preference) findPreference("TimeIntervalStats");
                    statPref = (ListPreference) statPref;
                    statPref.setEnabled(false);
                    statPref.setSummary("Disabled");

                }
                return true;
            }
        });


        // Repeats the availability scan without relabeling the list entries. For example, with
        // Android API and Loc API unavailable, the summary becomes "Android API/Loc API
        // unsupported in this device".
        String strUnsupported = "";
        int nUnSupported = 0;


        if (DLTApplication.getInstance().getLocSessionMgr().isAndroidAPIAvailable() == false) {
            nUnSupported++;
            strUnsupported = "Android API";
        }

        if (DLTApplication.getInstance().getLocSessionMgr().isLocAPIAvailable() == false) {
            if (nUnSupported > 0) {
                strUnsupported = strUnsupported + "/";
            }
            nUnSupported++;
            strUnsupported = strUnsupported + "Loc API";
        }

        if (DLTApplication.getInstance().getLocSessionMgr().isGPLServiceAvailable() == false) {
            if (nUnSupported > 0) {
                strUnsupported = strUnsupported + "/";
            }
            nUnSupported++;
            strUnsupported = strUnsupported + "GPL Service";

        }

        if (DLTApplication.getInstance().getLocSessionMgr().isIzatSDKAvailable() == false) {
            if (nUnSupported > 0) {
                strUnsupported = strUnsupported + "/";
            }
            nUnSupported++;
            strUnsupported = strUnsupported + "Izat SDK";

        }


        // onStart runs after onCreate and sets the apiPref summary again through
        // SetPrefsFromConfig.
        if (nUnSupported > 0) {
            apiPref.setSummary(strUnsupported + " unsupported in this device");

        } else if (nUnSupported >= 4) {
            apiPref.setEnabled(false);
        }


        // Opens the emergency-call test parameter screen when clicked. A disabled preference does
        // not deliver clicks.
        Preference e911Pref = (Preference) findPreference("e911Menu");
        e911Pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, E911TestParamsActivity.class);
                startActivity(intent);
                return true;
            }
        });
        e911Pref.setEnabled(false);

        // The notification checkbox is seeded from the config. SetConfigFromPrefs does not read
        // this key, so the change listener below is how the checkbox reaches the config.
        CheckBoxPreference enablePosNotPref = (CheckBoxPreference) findPreference("enablePosRequestNotification");
        boolean checked = DLTApplication.getInstance().getSessionConfigParams().getEnablePosNotification();
        enablePosNotPref.setChecked(checked);
        DLTApplication.getInstance().getSessionConfigParams().setEnablePosNotification(checked);

        enablePosNotPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // For a checkbox, newValue is a Boolean. Converting it to text and parsing gives
                // back the same true or false.
                boolean checked = Boolean.valueOf(newValue.toString());

                // Written to the config at once, without waiting for onPause.
                DLTApplication.getInstance().getSessionConfigParams().setEnablePosNotification(checked);

                return true;
            }


        });


        ListPreference pref = (ListPreference) findPreference("enablePDRMode");
        pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only the summary is updated here. The chosen PDR code reaches the config when
                // SetConfigFromPrefs runs.
                Preference pref = findPreference("enablePDRMode");

                String key = preference.getKey();
                String pdr = (String) newValue;

                // Codes map to labels as in SetPrefsFromConfig. A code that matches no branch
                // leaves the summary as it was.
                if (pdr.compareTo(Integer.toString(1)) == 0) {
                    pref.setSummary("Fitness Mode");

                } else if (pdr.compareTo(Integer.toString(0)) == 0) {
                    pref.setSummary("Casual Mode");

                } else if (pdr.compareTo(Integer.toString(2)) == 0) {
                    pref.setSummary("Default");

                }


                return true;
            }
        });


        ListPreference StatTimeIntervalpref = (ListPreference) findPreference("TimeIntervalStats");
        StatTimeIntervalpref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                Preference pref = findPreference("TimeIntervalStats");

                // Summaries follow the same code-to-period table as SetPrefsFromConfig. Any other
                // code shows "Invalid Interval", and SetConfigFromPrefs would store such a code as
                // interval 0.
                String statIntervalpref = (String) newValue;

                if (statIntervalpref.compareTo(Integer.toString(1)) == 0) {
                    pref.setSummary("1-(10 sec)");

                } else if (statIntervalpref.compareTo(Integer.toString(2)) == 0) {
                    pref.setSummary("2-(20 sec)");

                } else if (statIntervalpref.compareTo(Integer.toString(3)) == 0) {
                    pref.setSummary("3-(30 sec)");

                } else if (statIntervalpref.compareTo(Integer.toString(4)) == 0) {
                    pref.setSummary("4-(60 sec)");

                } else if (statIntervalpref.compareTo(Integer.toString(5)) == 0) {
                    pref.setSummary("5-(On2Off Duration)");

                } else {
                    pref.setSummary("Invalid Interval");

                }
                return true;
            }
        });

        CheckBoxPreference enableStats = (CheckBoxPreference) findPreference("EnableStatisticsConfig");
        enableStats.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The new state goes into the config right away and is also logged. The next
                // SetConfigFromPrefs reads the stored key and writes the same value again.
                boolean checked = Boolean.valueOf(newValue.toString());

                Log.d(TAG, "enableStat is " + checked);
                DLTApplication.getInstance().getSessionConfigParams().setEnableSTATS(checked);

                return true;
            }
        });


        // Position-request notification, statistics and PDR settings are available only when the
        // API type is not 2, 3 or 4.
        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
            enablePosNotPref.setEnabled(false);
            enablePosNotPref.setSummary("Not supported in Android API");
            enableStats.setEnabled(false);
            enableStats.setSummary("Not supported in Android API");
            StatTimeIntervalpref.setEnabled(false);
            pref.setEnabled(false);
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
            enablePosNotPref.setEnabled(false);
            enablePosNotPref.setSummary("Not supported in GPL Service");
            enableStats.setEnabled(false);
            enableStats.setSummary("Not supported in GPL Service");
            StatTimeIntervalpref.setEnabled(false);
            pref.setEnabled(false);
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {
            enablePosNotPref.setEnabled(false);
            enablePosNotPref.setSummary("Not supported in Izat SDK");
            enableStats.setEnabled(false);
            enableStats.setSummary("Not supported in Izat SDK");
            StatTimeIntervalpref.setEnabled(false);
            pref.setEnabled(false);
        } else {
            enablePosNotPref.setEnabled(true);
            enablePosNotPref.setSummary("");
            enableStats.setEnabled(true);
            StatTimeIntervalpref.setEnabled(true);
            pref.setEnabled(true);
        }


        // Shares the same enable rule as the other API-dependent menus: enabled only when the
        // saved API type is not ANDROID, GPLS or IZAT.
        Preference autoCpiPref = (Preference) findPreference("autoCpiMenu");
        autoCpiPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, AutoCPIParamsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
            autoCpiPref.setEnabled(false);
            autoCpiPref.setSummary("Not supported in Android API");
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
            autoCpiPref.setEnabled(false);
            autoCpiPref.setSummary("Not supported in GPL Service");
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {
            autoCpiPref.setEnabled(false);
            autoCpiPref.setSummary("Not supported in Izat SDK");
        } else {
            autoCpiPref.setEnabled(true);
            autoCpiPref.setSummary("");
        }


        // Opens the PE configuration screen. It is enabled by the same API-type rule as the menu
        // above.
        Preference epiPref = (Preference) findPreference("epiMenu");
        epiPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, PEConfigParamsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
            epiPref.setEnabled(false);
            epiPref.setSummary("Not supported in Android API");
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
            epiPref.setEnabled(false);
            epiPref.setSummary("Not supported in GPL Service");
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {
            epiPref.setEnabled(false);
            epiPref.setSummary("Not supported in Izat SDK");
        } else {
            epiPref.setEnabled(true);
            epiPref.setSummary("");
        }


        // Opens the LPP configuration screen, under the same API-type rule.
        Preference lppPref = (Preference) findPreference("lppMenu");
        lppPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, LPPConfigParamsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
            lppPref.setEnabled(false);
            lppPref.setSummary("Not supported in Android API");
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
            lppPref.setEnabled(false);
            lppPref.setSummary("Not supported in GPL Service");
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT){
            lppPref.setEnabled(false);
            lppPref.setSummary("Not supported in Izat SDK");
        } else {
            lppPref.setEnabled(true);
            lppPref.setSummary("");
        }


        // The ZPP menu is disabled only for IZAT. This matches the API change listener, which
        // turns it off only in its last branch.
        Preference zppPref = (Preference) findPreference("zppMenu");
        zppPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, ZPPConfigParamsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT){
            zppPref.setEnabled(false);
            zppPref.setSummary("Not supported in Izat SDK");
        } else {
            zppPref.setEnabled(true);
            zppPref.setSummary("");
        }


        // Opens the sensor playback screen. The entry is disabled right after its listener is set,
        // and no path on this screen enables it.
        Preference sensorPlaybackConfigMenu = (Preference) findPreference("sensorPlaybackMenu");
        sensorPlaybackConfigMenu.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, SensorPlaybackPrefsActivity.class);
                startActivity(intent);
                return true;
            }
        });

        sensorPlaybackConfigMenu.setEnabled(false);

        // Opens the application ID configuration screen. It follows the same API-type rule as the
        // other API-dependent menus.
        Preference appIdConfigMenu = (Preference) findPreference("appIdConfigMenu");
        appIdConfigMenu.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(EditConfigPrefsActivity.this, ApplicationIdConfigPrefsActivity.class);
                startActivity(intent);
                return true;
            }
        });


        // The listener for API changes also toggles this entry, so the state set here applies only
        // until the user picks a different API.
        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
            appIdConfigMenu.setEnabled(false);
            appIdConfigMenu.setSummary("Not supported in Android API");
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) {
            appIdConfigMenu.setEnabled(false);
            appIdConfigMenu.setSummary("Not supported in GPL Service");
        } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {
            appIdConfigMenu.setEnabled(false);
            appIdConfigMenu.setSummary("Not supported in Izat SDK");
        } else {
            appIdConfigMenu.setEnabled(true);
            appIdConfigMenu.setSummary("");
        }

    }
}
