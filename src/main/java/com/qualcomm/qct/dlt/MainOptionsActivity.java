/*
 * Shows the main settings screen: it mirrors the application's shared SessionConfigParams into
 * preference entries and opens the edit, app settings, XTRA, SUPL certificate, ZPP and session
 * screens. Loading and deleting a config go through a file picker started with request code 0,
 * which returns a file path and an operation name that onActivityResult handles. Saving is driven
 * by an edit-text entry whose change listener writes the shared params to a file under the app
 * config path and records it as the last session config. SetPrefsFromConfig runs on create and
 * again on every resume, so the name summary and the feature entries follow the current api type
 * after returning from other screens.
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
import android.util.Log;

import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.LocSessionMgr;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.File;

/**
 * Implements the main configuration options menu for the application. Save,
 * load, and delete configurations.
 * 
 */
public class MainOptionsActivity extends PreferenceActivity {
	static final String TAG = MainOptionsActivity.class.getSimpleName();

	/**
	 * Set from the picker's "file" extra on each request-0 result and used for the load or delete
	 * and for their messages; the shown code never reads the initial value before that assignment.
	 */
	String configFileName = "default";
	String writeConfigFilePath = "";

	/**
	 * Stores the config name in the default preferences. Then sets the enabled state and
	 * summary of the XTRA, SUPL certificate and ZPP entries from the api type. The api type is
	 * read from the application singleton, not from configParams. Always returns true.
	 */
	protected boolean SetPrefsFromConfig(SessionConfigParams configParams) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		SharedPreferences.Editor ed = prefs.edit();
		// Only configNamePref is written; other keys in the default preferences are kept.

		String configName = configParams.getConfigName();
		ed.putString("configNamePref", configName);

		// commit writes synchronously, so the save entry's click listener reads the new name from
		// configNamePref.
		ed.commit();

		Preference configNamePref = findPreference("configNamePref");
		configNamePref
				.setSummary("Name for Specific Set of Config Parameters ("
						+ configName + ")");

		Preference xtraPref = findPreference("xtraOperationsPref");
		Preference suplCertPref = findPreference("suplCertInjPref");
		Preference zppPref = findPreference("zppPref");
		// Types 2 and 3 disable XTRA and SUPL certificate injection but leave the ZPP entry as it
		// was. Type 4 also disables ZPP. Any other value enables all three when the session
		// manager exists and the Loc API is available; otherwise their state is left as it was.
		if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
			xtraPref.setEnabled(false);
			xtraPref.setSummary("Not supported in Android API");
			suplCertPref.setEnabled(false);
			suplCertPref.setSummary("Not supported in Android API");
		} else if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_GPLS) {
			xtraPref.setEnabled(false);
			xtraPref.setSummary("Not supported in GPL Service");
			suplCertPref.setEnabled(false);
			suplCertPref.setSummary("Not supported in GPL Service");
		} else if (DLTApplication.getInstance().getSessionConfigParams()
				.getApiType() == LocSession.LOC_API_IZAT) {
			xtraPref.setEnabled(false);
			xtraPref.setSummary("Not supported in Izat SDK");
			suplCertPref.setEnabled(false);
			suplCertPref.setSummary("Not supported in Izat SDK");
			zppPref.setEnabled(false);
			zppPref.setSummary("Not supported in Izat SDK");
		} else if (DLTApplication.getInstance().getLocSessionMgr() != null
				&& DLTApplication.getInstance().getLocSessionMgr().isLocAPIAvailable()) {
			xtraPref.setEnabled(true);
			xtraPref.setSummary("View Current XTRA-Related Information on the Modem");
			suplCertPref.setEnabled(true);
			suplCertPref.setSummary("Inject SUPL Certificate to Modem");
			zppPref.setEnabled(true);
			zppPref.setSummary("Retrieve Zero Power Position, if Available");
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		final DLTApplication app = (DLTApplication) getApplication();
		super.onActivityResult(requestCode, resultCode, data);

		// All three picker launches use request code 0, and the returned "operation" extra tells
		// them apart; a "delete sess" result matches neither branch below, so this screen ignores
		// it.
		switch (requestCode) {
		case 0:
			// Any other result code, such as backing out of the picker, leaves the params and this
			// screen unchanged.
			if (resultCode == RESULT_OK) {				
				Bundle bundle = data.getExtras();
				// The extra is passed unchanged to ReadFromFile for loads and to new File for
				// deletes, so it must be a usable path.
				configFileName = bundle.getString("file");
				String op = bundle.getString("operation");
				// compareTo == 0 is an exact, case-sensitive match; an operation string can
				// satisfy at most one of the two checks.
				if (op.compareTo("load") == 0) {
					try {
						// Order matters: the shared params are filled first, then this screen is
						// refreshed from them, then they are saved as the last session config; if
						// ReadFromFile throws, both later steps are skipped and the catch reports
						// the error.
						app.getSessionConfigParams().ReadFromFile(
								configFileName);
						SetPrefsFromConfig(app.getSessionConfigParams());
						app.saveLastSessionConfig();
					} catch (Exception e) {
						String stackTrace = StackTrace.getStackTrace(e); 
						AlertDialog alertDialog = new AlertDialog.Builder(this)
								.create();
						alertDialog.setTitle("Load File");
						alertDialog.setMessage("Failed to load config file.");
						alertDialog.show();
						Log.e(TAG,
								"Failed to load config file '"
										+ configFileName + "'" +
										"  with error: " + e.toString() + 
										" stack: " + stackTrace);
					}
				}
				if (op.compareTo("delete config") == 0) {
					try {
						final File f;
						f = new File(configFileName);
						// Existence is checked before asking, but the deletion itself only happens
						// later when Yes is pressed.
						if (f.exists()) {
							AlertDialog alertDlg = new AlertDialog.Builder(this)
									.create();
							alertDlg.setTitle("WARNING");
							String s = "Are you sure you want to delete '"
									+ configFileName + "'?";
							alertDlg.setMessage(s);
							alertDlg.setCancelable(false);
							// setButton and setButton2 are the older AlertDialog calls for the
							// positive and negative buttons.
							alertDlg.setButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

											AlertDialog alertDlg = new AlertDialog.Builder(
													MainOptionsActivity.this)
													.create();
											boolean deletion = false;
											// File.delete reports failure by returning false
											// rather than throwing; this handler runs after the
											// surrounding try has finished, so the outcome is
											// shown in its own dialog.
											deletion = f.delete();
											String s;
											if (!deletion) {
												alertDlg.setTitle("ERROR");
												s = "Error deleting file!";
											} else {
												alertDlg.setTitle("SUCCESS");
												s = "Deleted!";
											}
											alertDlg.setMessage(s);
											// The empty listener only adds an OK button;
											// AlertDialog dismisses itself when any button is
											// pressed.
											alertDlg.setButton("OK",
													new DialogInterface.OnClickListener() {

														public void onClick(
																DialogInterface dialog,
																int id) {

														}

													});
											alertDlg.show();
										}
									});
							alertDlg.setButton2("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							alertDlg.show();
						} else {
							AlertDialog alertDlg = new AlertDialog.Builder(this)
									.create();
							alertDlg.setTitle("ERROR");
							String s = "Unable to delete '" + configFileName
									+ "'?";
							alertDlg.setMessage(s);
							alertDlg.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
							alertDlg.show();
						}
					} catch (Exception e) {
						String stackTrace = StackTrace.getStackTrace(e);
						AlertDialog alertDialog = new AlertDialog.Builder(this)
								.create();
						alertDialog.setTitle("Load File");
						alertDialog
								.setMessage("Failed to delete config file.");
						alertDialog.show();
						Log.e(TAG,
								"Failed to delete config file '"
										+ configFileName + "'" +
										"  with error: " + e.toString() +
										" stack: " + stackTrace);
					}
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DLTApplication app = (DLTApplication) getApplication();
		SetPrefsFromConfig(app.getSessionConfigParams());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: every findPreference below, including those inside SetPrefsFromConfig,
		// looks up entries defined by this XML.
		addPreferencesFromResource(R.xml.mainconfigmenu);

		// Colour 0 is fully transparent ARGB, and a cache colour hint of 0 keeps the list from
		// painting an opaque fill while scrolling.
		getListView().setBackgroundColor(0);
		getListView().setCacheColorHint(0);

		final DLTApplication app = (DLTApplication) getApplication();
		// onResume runs SetPrefsFromConfig again after onCreate, so wherever its branches set an
		// entry, its values replace those set by the blocks below.
		SetPrefsFromConfig(app.getSessionConfigParams());

		Preference editConfigPref = findPreference("editConfigPref");
		editConfigPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						Intent intent = new Intent(MainOptionsActivity.this,
								EditConfigPrefsActivity.class);
						startActivity(intent);
						return true;
					}
				});

		Preference appSettingsPref = findPreference("appSettingsPref");
		appSettingsPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						Intent intent = new Intent(MainOptionsActivity.this,
								AppSettingsActivity.class);
						startActivity(intent);
						return true;
					}
				});

		Preference xtraPref = findPreference("xtraOperationsPref");
		LocSessionMgr locSessionMgr = DLTApplication.getInstance()
				.getLocSessionMgr();
		xtraPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent intent = new Intent(MainOptionsActivity.this,
						XTRAOperationsActivity.class);
				startActivity(intent);
				return true;
			}
		});

		// The nested isLocAPIAvailable checks are already true when they are reached. Trace: with
		// a null manager the entry is disabled and keeps its summary. With the Loc API
		// unavailable, or the type Android, the Android message is shown. With GPLS the GPL
		// message is shown, with IZAT the Izat message, and otherwise the entry is enabled.
		if (locSessionMgr == null) {
			xtraPref.setEnabled(false);
			Log.e(TAG, "Failed to initialize LocSessionMgr");
		} else if (locSessionMgr.isLocAPIAvailable()
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() != LocSession.LOC_API_ANDROID) {
			if (locSessionMgr.isLocAPIAvailable()
					&& DLTApplication.getInstance().getSessionConfigParams()
							.getApiType() != LocSession.LOC_API_GPLS) {
				if (locSessionMgr.isLocAPIAvailable()
						&& DLTApplication.getInstance()
								.getSessionConfigParams().getApiType() != LocSession.LOC_API_IZAT) {
					xtraPref.setEnabled(true);
					xtraPref.setSummary("View Current XTRA-Related Information on the Modem");
				} else {
					xtraPref.setEnabled(false);
					xtraPref.setSummary("Not supported in Izat SDK");
				}
			} else {
				xtraPref.setEnabled(false);
				xtraPref.setSummary("Not supported in GPL Service");
			}
		} else {
			xtraPref.setEnabled(false);
			xtraPref.setSummary("Not supported in Android API");
		}

		// The picker receives the config folder and the operation name; onActivityResult reads the
		// operation back from the returned extras, not from this bundle.
		Preference loadConfigPref = findPreference("loadConfigPref");
		loadConfigPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						Intent intent = new Intent(MainOptionsActivity.this,
								FileSelectionActivity.class);
						Bundle bundle = new Bundle();
						String path = DLTApplication.getInstance()
								.getAppConfigPath();
						bundle.putString("folder", path);
						bundle.putString("operation", "load");
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
						return true;
					}
				});

		// This entry is an EditTextPreference (see the cast below): the click listener pre-fills
		// its text box, and the change listener validates the entered name and writes the file.
		Preference saveConfig = findPreference("saveConfigPref");
		saveConfig
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						findPreference("saveConfigPref");

						String configName;

						configName = (String) newValue;

						// Exactly "default" and "default.properties" are refused (case-sensitive,
						// so "Default" passes); returning false stops the framework from storing
						// the new value for this entry.
						if ((configName.compareTo("default.properties") == 0)
								|| (configName.compareTo("default") == 0)) {
							AlertDialog alertDlg = new AlertDialog.Builder(
									MainOptionsActivity.this).create();
							alertDlg.setTitle("ERROR");
							String s = "Cannot overwrite default properties file.  Please enter a new Configuration Name.";
							alertDlg.setMessage(s);

							alertDlg.setButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}

									});
							alertDlg.show();
							return false;
						} else {
							String path = app.getAppConfigPath();
							// Example: with config path P, the name "gps1" gives
							// "P/gps1.properties", and "gps1.properties" is left as
							// "P/gps1.properties"; the check matches the suffix anywhere in the
							// string.
							path = path + "/" + configName;
							// The name and path are parked on the shared params so that the Yes
							// handler, which runs later, can read the name; the config name itself
							// changes only once a write goes ahead.
							app.getSessionConfigParams().setTempConfigName(
									configName);
							if (!path.contains(".properties")) {
								path += ".properties";
							}
							// f is only used for the existence check; both write branches pass
							// WriteToFile the config path plus the bare config name, without the
							// suffix added above.
							final File f = new File(path);
							app.getSessionConfigParams().setTempConfigPath(
									path);
							if (f.exists()) {
								AlertDialog alertDlg = new AlertDialog.Builder(
										MainOptionsActivity.this).create();
								alertDlg.setTitle("WARNING");
								String s = "Overwrite '" + configName + "'?";
								alertDlg.setMessage(s);
								// Not cancelable, so the back key cannot close the dialog without
								// a Yes or No choice.
								alertDlg.setCancelable(false);
								alertDlg.setButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												SessionConfigParams cfg = app
														.getSessionConfigParams();
												// Promotes the parked name to the config name just
												// before writing, so a No answer leaves the current
												// name untouched.
												cfg.setConfigName(cfg
														.getTempConfigName());
												app.getSessionConfigParams()
														.WriteToFile(
																app.getAppConfigPath()
																		+ "/"
																		+ cfg.getConfigName());
												AlertDialog resultDlg = new AlertDialog.Builder(
														MainOptionsActivity.this)
														.create();
												resultDlg.setTitle("SUCCESS");
												String s = "'" + configName
														+ "' saved.";
												resultDlg.setMessage(s);
												// Runs after WriteToFile, so the last-session record
												// refers to the newly named config.
												app.saveLastSessionConfig();

												resultDlg
														.setButton(
																"OK",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// Runs only after the user confirms the success
																		// dialog; this is what finally shows the new name,
																		// since the summary update below runs before Yes is
																		// pressed.
																		Preference pref = findPreference("configNamePref");
																		pref.setSummary("Name for Specific Set of Config Parameters ("
																				+ app.getSessionConfigParams()
																						.getConfigName()
																				+ ")");
																	}

																});
												resultDlg.show();
											}
										});
								alertDlg.setButton2("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Declining only closes the dialog; the parked temp
												// name and path stay on the params until the next
												// save attempt replaces them.
												dialog.cancel();
											}
										});
								alertDlg.show();
							} else {
								// No existing file, so the write happens at once without asking.
								SessionConfigParams cfg = app
										.getSessionConfigParams();
								cfg.setConfigName(cfg.getTempConfigName());
								app.getSessionConfigParams().WriteToFile(
										app.getAppConfigPath() + "/"
												+ cfg.getConfigName());
								app.saveLastSessionConfig();
								AlertDialog resultDlg = new AlertDialog.Builder(
										MainOptionsActivity.this).create();
								resultDlg.setTitle("SUCCESS");
								String s = "'" + app.getSessionConfigParams().getConfigName()
										+ "' saved.";
								resultDlg.setMessage(s);

								resultDlg
										.setButton(
												"OK",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Preference pref = findPreference("configNamePref");
														pref.setSummary("Name for Specific Set of Config Parameters ("
																+ app.getSessionConfigParams()
																		.getConfigName()
																+ ")");
													}

												});
								resultDlg.show();
							}

							// In the overwrite case the dialogs have not been answered yet, so
							// this still shows the old name. Returning true lets the framework
							// store the typed value for this entry.
							Preference configNamePref = findPreference("configNamePref");
							configNamePref
									.setSummary("Name for Specific Set of Config Parameters ("
											+ app.getSessionConfigParams().getConfigName() + ")");
							return true;

						}
					}
				});

		saveConfig
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(getBaseContext());
						// Reads the name that SetPrefsFromConfig committed; if the key is absent,
						// "default" is used.
						String configName = prefs.getString("configNamePref",
								"default");
						EditTextPreference pref = (EditTextPreference) findPreference("saveConfigPref");
						pref.getEditText().setText(configName);
						return true;
					}
				});

		Preference delConfigPref = findPreference("delConfigPref");
		delConfigPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(MainOptionsActivity.this,
								FileSelectionActivity.class);
						Bundle bundle = new Bundle();
						String path = DLTApplication.getInstance()
								.getAppConfigPath();
						bundle.putString("folder", path);
						bundle.putString("operation", "delete config");
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
						return true;
					}
				});

		// Uses the sessions folder and the extended picker; its result comes back on request code
		// 0 but matches no branch in onActivityResult.
		Preference delSessionsPref = findPreference("manageSessionPref");
		delSessionsPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(MainOptionsActivity.this,
								FileSelectionActivityExt.class);
						Bundle bundle = new Bundle();
						String path = DLTApplication.getInstance()
								.getAppSessionsPath();
						bundle.putString("folder", path);
						bundle.putString("operation", "delete sess");
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
						return true;
					}
				});

		Preference suplCertPref = findPreference("suplCertInjPref");
		suplCertPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference pref) {
						Intent intent = new Intent(MainOptionsActivity.this,
								SUPLCertInjectionActivity.class);
						startActivity(intent);
						return true;
					}
				});

		// Same decision as the XTRA block, except that a null manager falls to the last branch and
		// shows the Android message. Example: with the type IZAT and the Loc API available, the
		// Izat message is shown.
		if (locSessionMgr != null && locSessionMgr.isLocAPIAvailable()
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() != LocSession.LOC_API_ANDROID) {
			if (locSessionMgr.isLocAPIAvailable()
					&& DLTApplication.getInstance().getSessionConfigParams()
							.getApiType() != LocSession.LOC_API_GPLS) {
				if (locSessionMgr.isLocAPIAvailable()
						&& DLTApplication.getInstance()
								.getSessionConfigParams().getApiType() != LocSession.LOC_API_IZAT) {
					suplCertPref.setEnabled(true);
					suplCertPref.setSummary("Inject SUPL Certificate to Modem");
				} else {
					suplCertPref.setEnabled(false);
					suplCertPref.setSummary("Not supported in Izat SDK");
				}
			} else {
				suplCertPref.setEnabled(false);
				suplCertPref.setSummary("Not supported in GPL Service");
			}
		} else {
			suplCertPref.setEnabled(false);
			suplCertPref.setSummary("Not supported in Android API");
		}

		Preference zppPref = findPreference("zppPref");
		zppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference pref) {
				Intent intent = new Intent(MainOptionsActivity.this,
						ZPPActivity.class);
				startActivity(intent);
				return true;
			}
		});

		// Only the IZAT type, a null manager or an unavailable Loc API disable ZPP, and all three
		// show the Izat message. With the type Android and the API available, ZPP is enabled here,
		// and SetPrefsFromConfig's Android branch leaves it enabled.
		if (locSessionMgr != null && locSessionMgr.isLocAPIAvailable()
				&& DLTApplication.getInstance().getSessionConfigParams()
						.getApiType() != LocSession.LOC_API_IZAT) {
			zppPref.setEnabled(true);
			zppPref.setSummary("Retrieve Zero Power Position, if Available");
		} else {
			zppPref.setEnabled(false);
			zppPref.setSummary("Not supported in Izat SDK");
		}
	}
}
