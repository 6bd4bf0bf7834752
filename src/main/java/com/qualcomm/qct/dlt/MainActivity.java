/*
 * Main launcher screen for the location test tool: it starts live or recorded GPS sessions, opens
 * the tool screens from buttons and the options menu, and gates the rest of startup behind
 * permissions. Startup runs in a fixed order. onCreate checks the location permissions, and
 * checkOperationPermission asks for any that are missing. onRequestPermissionsResult then handles
 * the answer and sends the user to the system WRITE_SETTINGS screen if needed, whose result
 * arrives in onActivityResult under code 1001. Only after both steps does InitMore set up the
 * APIs. Playback goes through a folder-picker activity whose result, under code 0, loads a
 * session's properties and playback file before opening GPSInfoTabActivity.
 */
package com.qualcomm.qct.dlt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qct.dlt.RFInterferenceTest.RFInterferenceTestActivity;
import com.qualcomm.qct.dlt.proximity.ProximityActivity;
import com.qualcomm.qct.dlt.wbiq.WBIQToolActivity;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;
import com.qualcomm.qmapbridge.MapBridgeMapActivity;
import com.qualcomm.qti.dlt.qdr.QDRCalibrationActivity;
import com.qualcomm.qti.dlt.sensorplayback.SensorPlaybackActivity;
import com.qualcomm.qti.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity {

	/**
	 * Request code for the system WRITE_SETTINGS screen; it differs from 0, which the session
	 * picker uses, so onActivityResult can tell the two results apart.
	 */
	private static final int REQUEST_WRITE_SETTING_PERMISSION_CODE = 1001;

	private static final String TAG = MainActivity.class.getSimpleName();
	public static final String VERSION_LABEL = "Version 3.01.03 - 09/09/2021";

	/**
	 * Folder of the session last picked for playback; the playback dialog buttons read this field
	 * when clicked, not when the dialog was built.
	 */
	String sessionPath = null;
	/**
	 * Shared session configuration taken from the application in onCreate; startSession and the
	 * start button read it, so both rely on onCreate having run.
	 */
	private SessionConfigParams configParams;
	/**
	 * Filled by IsIzatSupported with the class that the IZAT constellation menu item launches; it
	 * stays null if menu creation never loaded it.
	 */
	private Class izatClass = null;
	private Class izatDbgReportClass = null;

	/**
	 * Builds the options menu and removes the items that cannot be used here; the IZAT check also
	 * fills izatClass and izatDbgReportClass, which onOptionsItemSelected later launches.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mainscreenmenu, menu);

		// In dump mode the QDR calibration and sensor playback items are removed.
		if (MapBridgeMapActivity.isDump()) {
			menu.removeItem(R.id.mainmenu_QDRCal);
			menu.removeItem(R.id.mainmenu_SensorPlayback);
		}

		Log.i(TAG, "onCreateOptionsMenu");
		if (!IsIzatSupported(this)) {
			Log.i(TAG, "IZAT is not Supported...No Izat related Activities");
			menu.removeItem(R.id.mainmenu_IzatConstellation);
			menu.removeItem(R.id.mainmenu_PreciseLocation);
			menu.removeItem(R.id.mainmenu_XTRAFeatures);
		}
		return true;
	}

	/**
	 * Static entry that runs the instance check on the given activity, so its class fields are
	 * filled as a side effect.
	 */
	public static boolean IsIzatSupported(MainActivity mainActivity) {
		return mainActivity.IsIzatSupported();
	}

	/**
	 * Support is detected by loading both activity classes by name; if either class is missing,
	 * Class.forName throws, the catch logs the message, and false is returned, which hides all
	 * three IZAT-related menu items.
	 */
	private boolean IsIzatSupported() {
		try {
			String activityToStart = "com.qualcomm.qti.locapi.izat.IZATConstellation";
			izatClass = Class.forName(activityToStart);
			if (izatClass != null)
				Log.i(TAG, "Calling IzatConstellationActivity");
			else {
				Log.e(TAG, "IzatConstellation activity not found");
			}

			activityToStart = "com.qualcomm.qti.locapi.izat.DebugReportActivity";
			izatDbgReportClass = Class.forName(activityToStart);
			if (izatDbgReportClass != null) {
				Log.i(TAG, "Calling DebugReportActivity");
			} else {
				Log.e(TAG, "DebugReportActivity activity not found");
				return false;
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Maps each menu id to the screen it opens; it returns true for every id, so unknown items are
	 * also reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int i = item.getItemId();
		CharSequence menuItemString = item.getTitle();
		DLTApplication app = (DLTApplication) getApplication();

		System.out.print(menuItemString);

		switch (i) {
		case R.id.mainmenu_item_options: {
			Intent intent = new Intent(MainActivity.this,
					MainOptionsActivity.class);
			startActivity(intent);
			break;
		}
		// Shows the current config summary; both buttons are labelled OK, but the positive one
		// opens the options screen while the neutral one only closes the dialog.
		case R.id.mainmenu_settings: {
			// show summary of config variables
			AlertDialog summaryDlg = new AlertDialog.Builder(this).create();
			SessionConfigParams configParams = app.getSessionConfigParams();
			summaryDlg.setTitle("Config Summary");
			String configSummary = configParams.displaySettings();
			summaryDlg.setMessage(configSummary);

			summaryDlg.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Go to options and pass current config without
							// hitting options
							Intent intent = new Intent(MainActivity.this,
									MainOptionsActivity.class);
							startActivity(intent);
						}
					});

			// Use lambda feature for dismiss
			summaryDlg.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
					(dialog, which) -> {
						dialog.dismiss();
					});

			summaryDlg.show();
		}
			break;
		case R.id.mainmenu_WBIQ: {
			Intent intent = new Intent(MainActivity.this,
					WBIQToolActivity.class);
			startActivity(intent);
		}
			break;
		// Starting the activity is wrapped so that a launch failure is logged rather than thrown
		// out of the menu handler.
		case R.id.mainmenu_PreciseLocation: {
			try {
				Intent intent = new Intent(this,
						PreciseLocationActivity.class);
				startActivity(intent);
			} catch (Exception ex) {
				Log.d(TAG,
						"Exception at mainmenu_RFInterferenceTest = "
								+ ex.getMessage());
			}
		}
			break;
		case R.id.mainmenu_RFInterferenceTest: {
			try {
				Intent intent = new Intent(this,
						RFInterferenceTestActivity.class);
				startActivity(intent);
			} catch (Exception ex) {
				Log.d(TAG,
						"Exception at mainmenu_RFInterferenceTest = "
								+ ex.getMessage());
			}
		}
			break;
		case R.id.mainmenu_IzatConstellation: {
			try {

				// Launches the class loaded during menu creation; if it is null, only an error is
				// logged.
				if (izatClass != null) {
					Log.i(TAG, "Calling IzatConstellationActivity");
					Intent intent = new Intent(this, izatClass);
					startActivity(intent);
				} else {
					Log.e(TAG, "IzatConstellation activity not found");
				}
			} catch (Exception e) {
				Log.d(TAG, e.getMessage());
			}
		}
			break;
		case R.id.mainmenu_XTRAFeatures: {
			try {
				if (izatDbgReportClass != null) {
					// new Intent for DebugReportActivity
					Log.i(TAG, "Calling DebugReportActivity");
					Intent intent = new Intent(this, izatDbgReportClass);
					startActivity(intent);
				} else {
					Log.e(TAG, "DebugReportActivity activity not found");
				}

			} catch (Exception e) {
				Log.e(TAG, "Exception at DebugReportActivity: " + e.getMessage());
			}
		}
			break;

		case R.id.mainmenu_QDRCal: {
			Intent intent = new Intent(MainActivity.this,
					QDRCalibrationActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.mainmenu_SensorPlayback: {
			Intent intent = new Intent(MainActivity.this,
					SensorPlaybackActivity.class);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Starts a live (non-playback) session: looping is used only when it is enabled and the count
	 * is above 1, so a count of 1 opens GPSInfoTabActivity directly, just like looping turned off.
	 */
	void startSession() {
		DLTApplication.getInstance().setSessionPlaybackMode(false);

		// Check if looping
		if (configParams.isSessionLoopingEnabled()
				&& configParams.getSessionLoopingCount() > 1) {
			SessionLoopControllerActivity sessionLoopControllerActivity = new SessionLoopControllerActivity();
			sessionLoopControllerActivity.show(MainActivity.this);

		} else {
			Intent intent = new Intent(MainActivity.this,
					GPSInfoTabActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Switches the application to playback mode and clears any earlier playback file before asking
	 * the user to pick a session folder.
	 */
	void startSessionPlayback() {
		// Bring up a file dialog for the playback file
		DLTApplication.getInstance().setSessionPlaybackMode(true);
		DLTApplication.getInstance().setSessionPlaybackFile(null);

		// Clean playback directory of any previous files
		File dir = new File(
				DLTApplication.getInstance().getAppSessionPlaybackPath());
		// Every file in the playback directory is deleted so that files from an earlier playback
		// cannot be picked up again.
		File[] fileList = dir.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			fileList[i].delete();
		}
		Intent intent = new Intent(this, FileSelectionActivity.class);
		Bundle bundle = new Bundle();

		String path = DLTApplication.getInstance().getAppSessionsPath();
		// The picker gets the sessions folder and the operation "load sess"; onActivityResult
		// checks this operation string on the way back.
		bundle.putString("folder", path);
		bundle.putString("operation", "load sess");
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);

	}

	/**
	 * Handles two results: the WRITE_SETTINGS screen (code 1001), which decides between continuing
	 * startup and closing, and the session picker (code 0), which loads a session for playback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == REQUEST_WRITE_SETTING_PERMISSION_CODE) { // no result
																	// callback
																	// data
			Log.d(TAG, "Request WRITE_SETTINGS result");
			// The settings screen returns no data, so the grant is read again from Settings
			// instead of from resultCode.
			if (Settings.System.canWrite(this)) {
				Log.d(TAG, "WRITE_SETTINGS permission granted");
				InitMore();
			} else {
				Log.d(TAG, "WRITE_SETTINGS permission not granted");
				Utility.SendToast("WRITE_SETTINGS permission not granted");
				// Without WRITE_SETTINGS, the activity closes instead of running InitMore.
				finish();
			}
		} else {
			// Only a successful pick from the picker continues; a cancelled pick does nothing.
			if (requestCode == 0 && resultCode == RESULT_OK) {
				Bundle bundle = result.getExtras();
				sessionPath = bundle.getString("file");
				if (bundle.getString("operation").compareTo("load sess") == 0) {
					try {
						Toast toast;
						toast = Toast.makeText(this,
								"Loading Session: " + sessionPath,
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM, 0, 0);
						toast.show();

						// So need to look for a playback file in the selected
						// session folder
						final File origPlaybackFile = new File(sessionPath
								+ "/playback.txt");
						// A session without playback.txt cannot be played, so loading stops here
						// with a message.
						if (!origPlaybackFile.exists()) {
							toast = Toast
									.makeText(
											this,
											"Failed to Load Session.  Playback file does not exist.",
											Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}
						// Check if this playback file has been modified for
						// playback purpose
						final File modPlaybackFile = new File(sessionPath
								+ "/playback2.txt");
						// With no playback2.txt the original file is used directly; otherwise the
						// user chooses between the modified and original file in a dialog.
						if (!modPlaybackFile.exists()) {
							File sessionDir = new File(sessionPath);
							File[] files = sessionDir.listFiles();
							boolean success = false;
							// Loops over the folder, skipping names without ".properties". The
							// break stops after the first such file, so only that one is tried,
							// and success stays false if it fails to load.
							for (File file : files) {
								String filename = file.getName();
								if (!filename.contains(".properties"))
									continue;

								// Only when the properties load are the playback file and path set
								// on the application and the GPS screen started, so the screen
								// never opens with an unloaded config.
								if (DLTApplication
										.getInstance()
										.getSessionConfigParams()
										.ReadFromFile(
												sessionDir + "/" + filename)) {
									DLTApplication.getInstance()
											.setSessionPlaybackFile(
													origPlaybackFile
															.getAbsolutePath());
									DLTApplication.getInstance()
											.setSessionPlaybackPath(sessionPath);
									// Create an Intent to start the GPSActivity
									Intent localIntent = new Intent(
											MainActivity.this,
											GPSInfoTabActivity.class);
									startActivity(localIntent);

									success = true;

								}

								break;
							}
							if (!success) {
								toast = Toast
										.makeText(
												this,
												"Failed to Load Session.  Properties file does not exist.",
												Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return;
							}
						} else {
							AlertDialog alertDlg = null;

							alertDlg = new AlertDialog.Builder(this).create();

							alertDlg.setTitle("Playback");
							String s = "A modified playback file exists for this session.  Playback modified file?";
							alertDlg.setMessage(s);

							// Yes plays playback2.txt. It runs the same properties lookup as
							// above, but later, at click time, so it is outside the surrounding
							// try block.
							alertDlg.setButton(AlertDialog.BUTTON_POSITIVE,
									"Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											File sessionDir = new File(
													sessionPath);
											File[] files = sessionDir
													.listFiles();
											boolean success = false;
											for (File file : files) {
												String filename = file.getName();
												if (!filename
														.contains(".properties"))
													continue;

												if (DLTApplication
														.getInstance()
														.getSessionConfigParams()
														.ReadFromFile(
																sessionDir
																		+ "/"
																		+ filename)) {
													DLTApplication
															.getInstance()
															.setSessionPlaybackFile(
																	modPlaybackFile
																			.getAbsolutePath());
													DLTApplication
															.getInstance()
															.setSessionPlaybackPath(sessionPath);
													// Create an Intent to start
													// the GPSActivity
													Intent localIntent = new Intent(
															MainActivity.this,
															GPSInfoTabActivity.class);
													startActivity(localIntent);

													success = true;

												}

												break;
											}

											if (!success) {
												Toast toast = Toast
														.makeText(
																MainActivity.this,
																"Failed to Load Session.  Properties file does not exist.",
																Toast.LENGTH_LONG);
												toast.setGravity(
														Gravity.CENTER,
														0, 0);
												toast.show();
												return;
											}
										}
									});
							// No plays the original playback.txt, using the same lookup as the Yes
							// button.
							alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE,
									"No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											File sessionDir = new File(
													sessionPath);
											File[] files = sessionDir
													.listFiles();
											boolean success = false;
											for (File file : files) {
												String filename = file.getName();
												if (!filename
														.contains(".properties"))
													continue;

												if (DLTApplication
														.getInstance()
														.getSessionConfigParams()
														.ReadFromFile(
																sessionDir
																		+ "/"
																		+ filename)) {

													DLTApplication
															.getInstance()
															.setSessionPlaybackFile(
																	origPlaybackFile
																			.getAbsolutePath());
													DLTApplication
															.getInstance()
															.setSessionPlaybackPath(sessionPath);
													// Create an Intent to start
													// the GPSActivity
													Intent localIntent = new Intent(
															MainActivity.this,
															GPSInfoTabActivity.class);
													startActivity(localIntent);

													success = true;

												}

												break;
											}

											if (!success) {
												Toast toast = Toast
														.makeText(
																MainActivity.this,
																"Failed to Load Session.  Properties file does not exist.",
																Toast.LENGTH_LONG);
												toast.setGravity(
														Gravity.CENTER,
														0, 0);
												toast.show();
												return;
											}
										}
									});
							alertDlg.show();
						}// if (!modPlaybackFile.exists())
					} catch (Exception e) {
						AlertDialog alertDialog;
						alertDialog = new AlertDialog.Builder(this).create();
						alertDialog.setTitle("Error");
						alertDialog.setMessage("Failed to load session file "
								+ sessionPath);
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								"OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();
					}
				}// if sess file

			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the screen and buttons first, then starts the permission chain; InitMore runs
		// here only if every permission is already granted.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Log.i(TAG, "ODLT: " + VERSION_LABEL);

		// Stores this activity in Utility's static field before any later Utility calls in this
		// class run.
		Utility.ApplicationContext = this;

		configParams = DLTApplication.getInstance().getSessionConfigParams();

		Log.d(TAG, "Set FLAG_KEEP_SCREEN_ON");
		// Keeps the screen on while this activity is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		findViewById(R.id.main_layout).setBackgroundColor(Color.TRANSPARENT);

		Button startGPSSession = (Button) findViewById(R.id.main_start_button);
		startGPSSession.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// If on-device logging is on but its filter file is missing, the session starts
				// only after the user confirms; Cancel does nothing.
				if (configParams.isOnDeviceLoggingEnabled()) {
					if (!DLTApplication.getInstance()
							.verifyOnDeviceLoggingFilterFilePresent()) {
						final String filterFilePath = DLTApplication
								.getInstance().getOnDeviceLoggingFilterFilePath();
						// User is trying to log, and filter file isn't there,
						// ask if they
						// want to continue anyhow.
						AlertDialog alertDialog;
						alertDialog = new AlertDialog.Builder(
								MainActivity.this).create();
						alertDialog.setTitle("Bad configuration");
						alertDialog
								.setMessage("On device logging is missing required filter file '"
										+ filterFilePath
										+ "', no logging will occur, continue?");
						alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
								"Continue",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										startSession();
									}
								});
						alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
								"Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						alertDialog.show();

						// Returns so that the session does not also start before the user answers
						// the dialog.
						return;
					}
				}// is logging enabled
				startSession();
			}
		});

		Button sessionPlayback = (Button) findViewById(R.id.main_playback_button);
		sessionPlayback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSessionPlayback();
			}
		});

		Button proximityButton = (Button) findViewById(R.id.main_proximity_button);
		proximityButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ProximityActivity.class);
				startActivity(intent);
			}
		});

		Button optionsButton = (Button) findViewById(R.id.main_options_button);
		optionsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						MainOptionsActivity.class);
				startActivity(intent);
			}
		});

		String[] operationPermissionName = getOperationPermissionName();

		// If a permission is missing, checkOperationPermission has already sent the request, and
		// the chain continues in onRequestPermissionsResult.
		if (operationPermissionName != null
				&& !checkOperationPermission(operationPermissionName)) {
			Log.d(TAG, "Permission not granted yet. Request permission");

		} else { // all permission have been granted
			Log.d(TAG, "Permission granted");

			// Write-settings access is a special permission that is granted on a system settings
			// screen, so it is requested through an intent for this package rather than
			// requestPermissions.
			if (!Settings.System.canWrite(this)) {
				Log.d(TAG, "request WRITE_SETTING permission");
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_WRITE_SETTING_PERMISSION_CODE);
			} else {
				Log.d(TAG, "Permission WRITE_SETTINGS granted");
				InitMore();
			}
		}
	}

	/**
	 * Second stage of startup, run after all permissions are granted: it sets up the APIs, shows
	 * the options button, reports the storage choice and may warn about the location service mode.
	 */
	private void InitMore() {
		Log.d(TAG, "InitMore");
		// Initialize API objects
		try {
			// A failure in initAPIs is only logged, so the screen still finishes setting up.
			DLTApplication.getInstance().initAPIs();
		} catch (Exception e) {
			Log.e(TAG, "Exception caught from initAPIs()");
		}

		// For wearable devices, Options button is Hidden by default. It needs
		// to
		// be shown.
		Button optionsButton = (Button) findViewById(R.id.main_options_button);
		if (Utility.IsWearableDevice()) {
			Log.i(TAG, "Wearable. Show Option button");
			optionsButton.setVisibility(View.VISIBLE);
		} else {
			Log.i(TAG, "Not wearable. Hide Option button");
			// INVISIBLE hides the button but keeps its space in the layout.
			optionsButton.setVisibility(View.INVISIBLE);
		}

		// If SD card not present, display to user that internal storage
		// will be used.
		CharSequence text = "SD card not detected.\nInternal storage will be used.";
		// The toast text defaults to internal storage and switches to SD only when a card is
		// found.
		if (DLTApplication.isSDAvailable()) {
			text = "SD card detected.\nSD storage will be used.";
		}
		// display SD card string for some seconds.
		Toast toast = Toast.makeText(getApplicationContext(), text,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		// Show GPS service default alarm
		if (DLTApplication.getInstance().getAppConfigParams()
				.isCheckLocationService()) {
			// ALERT the user if device GPS location service is set to battery
			// saver
			String strAlarm = Utility.ServiceStatusAlarmCheck();
			// checkOperationPermission also sends a new request for any permission that is still
			// missing, and the alarm dialog is skipped in that case.
			String[] operationPermissionName = getOperationPermissionName();
			if (checkOperationPermission(operationPermissionName)
					&& strAlarm != "") {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(MainActivity.this)
						.create();
				alertDialog.setTitle("Location Service Status");
				alertDialog.setMessage(strAlarm);
				// Never Check clears the check flag and writes the app config to file, so the
				// warning is not shown on later starts.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
						"Never Check", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								DLTApplication.getInstance()
										.getAppConfigParams()
										.setCheckLocationService(false);
								DLTApplication.getInstance()
										.getAppConfigParams().WriteToFile();
							}
						});

				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ignore",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});

				// Setting opens the system location settings, where the user can change the
				// location mode.
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Setting",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivity(intent);
							}
						});
				alertDialog.show();
			}
		}
	}

	/**
	 * Picks a text size from the display and refreshes the config name, so a config changed on
	 * another screen shows when the user returns.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// get the display resolution
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager w = getWindowManager();
		w.getDefaultDisplay().getMetrics(dm);
		int dpi = dm.densityDpi;

		int textSize = 12;
		// The exact 480x864 resolution is checked first and gets 24. Otherwise the size follows
		// the density: 320 dpi gives 18, 240 gives 16, 160 gives 14, and any other value keeps 12.
		if (dm.widthPixels == 480 && dm.heightPixels == 864)
			textSize = 24;
		else if (dpi == 320)
			textSize = 18;
		else if (dpi == 240)
			textSize = 16;
		else if (dpi == 160)
			textSize = 14;

		TextView view = (TextView) findViewById(R.id.main_config_label);
		view.setTextSize(textSize);
		DLTApplication app = DLTApplication.getInstance();
		view.setText("Current Config: "
				+ app.getSessionConfigParams().getConfigName());

		view = (TextView) findViewById(R.id.main_version_label);
		// The version label is two points smaller, for example 16 when the config label is 18.
		view.setTextSize(textSize - 2);
		view.setText(VERSION_LABEL);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Closing this screen also shuts down the application's services through onTerminate; a
	 * failure there is only logged.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");

		try {
			DLTApplication.getInstance().onTerminate();
		} catch (Exception e) {
			Log.e(TAG, "Exception caught from onTerminate()");
		}
	}

	/**
	 * Handles the answer to the request sent by checkOperationPermission. Any denial closes the
	 * activity, and full approval continues with WRITE_SETTINGS and then InitMore.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		Log.d(TAG, "onRequestPermissionsResult");
		// Empty arrays come with a request that was interrupted, so nothing is decided and the
		// activity stays open.
		if (permissions == null || grantResults == null
				|| permissions.length == 0 || grantResults.length == 0) {
			return;
		}

		if (permissions.length != grantResults.length) {
			Log.d(TAG, "Not match size");
		}

		boolean bPass = true;
		// The loop reads grantResults at the same indexes as permissions; a single entry that is
		// not PERMISSION_GRANTED fails the whole check.
		for (int i = 0; i < permissions.length; i++) {
			Log.d(TAG, permissions[i] + ":" + grantResults[i]);
			if (grantResults[i] !=  android.content.pm.PackageManager.PERMISSION_GRANTED) {
				bPass = false;
			}
		}

		if (!bPass) {
			Log.d(TAG, "user not grant permissions");
			Utility.SendToast("user not grant permissions");
			finish();
		} else {
			Log.d(TAG, "user grant GPS & ext storage permissions");
			if (!Settings.System.canWrite(this)) {
				Log.d(TAG, "request WRITE_SETTING permission");
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_WRITE_SETTING_PERMISSION_CODE);
			} else {
				Log.d(TAG, "Permission WRITE_SETTINGS granted");
				InitMore();
			}
		}
	}

	/**
	 * Returns true only when every listed permission is held. Otherwise it asks for just the
	 * missing ones with request code 0 and returns false. For example, if fine location is granted
	 * and coarse is not, only coarse is requested.
	 */
	private boolean checkOperationPermission(String[] permissionName) {
		Log.d(TAG, "checkOperationPermission");

		ArrayList<String> needRequestPermission = new ArrayList<String>();
		for (String tmp : permissionName) {
			boolean isPermissionGranted = (checkSelfPermission(tmp) ==  android.content.pm.PackageManager.PERMISSION_GRANTED);
			Log.d(TAG, tmp + ": " + isPermissionGranted);
			if (!isPermissionGranted) {
				needRequestPermission.add(tmp);
			}
		}

		if (needRequestPermission.size() == 0) {
			Log.d(TAG, "All permissions already granted");
			return (true);
		} else {
			String[] arrPermission = new String[needRequestPermission.size()];
			needRequestPermission.toArray(arrPermission);
			Log.d(TAG, "request permission:" + arrPermission.toString());
			requestPermissions(arrPermission, 0);
			return (false);
		}
	}

	/**
	 * Returns a new array on each call, with the fine and coarse location permissions the tool
	 * needs before anything else starts.
	 */
	private String[] getOperationPermissionName() {
		String[] interestedPermissions = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION
		};
		return interestedPermissions;
	}

	/**
	 * Back finishes this activity, which in turn runs onDestroy and its application shutdown.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
