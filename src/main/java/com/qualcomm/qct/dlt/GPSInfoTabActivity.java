/*
 * Runs one location test session behind a tabbed screen of plots and status views. onCreate
 * resolves the session and its directory, registers the database manager and the tab listeners on
 * it, builds the tabs through loadContentView, starts the session, and posts the status
 * notifications. Every plot view is given the same sessionDBMgr and locSession, so both must be
 * set before loadContentView runs. Teardown happens in onStop only after onBackPressed has set
 * backPressed, and it saves reports before it closes the database. onDestroy removes the
 * notifications.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qct.dlt.plots.BullseyePlot;
import com.qualcomm.qct.dlt.plots.CompassPlot;
import com.qualcomm.qct.dlt.plots.HeadingErrCDFPlot;
import com.qualcomm.qct.dlt.plots.HeadingErrPlot;
import com.qualcomm.qct.dlt.plots.HeadingUncDoublePlot;
import com.qualcomm.qct.dlt.plots.HorizErrCDFPlot;
import com.qualcomm.qct.dlt.plots.HorizErrPlot;
import com.qualcomm.qct.dlt.plots.HorizontalUncPlot;
import com.qualcomm.qct.dlt.plots.SVSignalStrengthPlot;
import com.qualcomm.qct.dlt.plots.SpeedAndHeadingPlot;
import com.qualcomm.qct.dlt.plots.SpeedAndHeadingUncPlot;
import com.qualcomm.qct.dlt.utils.ViewContextMenuHandler;
import com.qualcomm.qct.dlt.utils.ViewContextMenuInfo;
import com.qualcomm.qct.dlt.utils.notification.NotificationHelper;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.qc2.QCLocApi2Connection;
import com.qualcomm.qct.locapi.qc2.QCLocApi2ConnectionMgr;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.LocSessionMgr;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;
import com.qualcomm.qmapbridge.MapBridgeMapActivity;
import com.qualcomm.qti.dlt.plots.ApdrStatsTabLocSessionListener;
import com.qualcomm.qti.dlt.plots.LocBatchingPlot;
import com.qualcomm.qti.dlt.plots.MovingStatus;
import com.qualcomm.qti.dlt.plots.PowerEstPlot;
import com.qualcomm.qti.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * GPS Info tabs activity
 * The information contained in this tabs are the following:
 * 1) Last fixed position.
 * 2) SV information plots.
 * 3) Position, error and uncertainty plots.
 * 4) Configuration information.
 * 5) Google Map map showing position.
 */
public class GPSInfoTabActivity extends Activity
{
	/**
	 * Notification IDs used with notify and cancel. Reusing SESSION_RUNNING_NOTIFICATION_ID in
	 * setSessionInProgress replaces the "started" notice with the "stopped" one instead of adding
	 * a second.
	 */
	private static final int ON_DEVICE_LOGGING_NOTIFICATION_ID = 1;
	private static final int SESSION_RUNNING_NOTIFICATION_ID = 123;
	private static final String TAG = GPSInfoTabActivity.class.getSimpleName();
	/**
	 * Set in onCreate and never cleared, so getInstance returns the most recently created
	 * activity, or null before the first onCreate.
	 */
	private static GPSInfoTabActivity instance = null;
	////////////////////////////////////////////////////////////////////////////
	public static final String TAB_SV_SIGNAL_PLOT = "SV Signal Plot";
	public static final String TAB_BULLSEYE_PLOT = "Bullseye";
	public static final String TAB_HORIZONTAL_ERROR = "Horizontal Error";
	public static final String TAB_HEADING_ERROR = "Heading Error";
	public static final String TAB_HORIZONTAL_UNC = "Horizontal Unc";
	public static final String TAB_CONFIG_SUMMARY = "Config Summary";
	public static final String TAB_ALARMS = "Alarms";
	public static final String TAB_MEAS_DATA = "Raw Measurement";
	public static final String TAB_POSITION_INFO = "Pos Info";
	public static final String TAB_SIGNAL_QUALITY = "Signal Quality";
	public final static String TAB_GOOGLE_MAP = "Google Map";
	public final static String TAB_HORIZONTAL_ERROR_CDF = "Hor Err CDF";
	public final static String TAB_HEADING_ERROR_CDF = "Heading Err CDF";
	public final static String TAB_LOC_BATCHING = "Loc Batching";
	public final static String TAB_COMPASS_PLOT = "Compass Plot";
	public final static String TAB_MAGCAL_STAT_REPORT = "Mag cal and Stats";
	public final static String TAB_SPEED_HEADING_PLOT = "SpeedHeadingPlot";
	public final static String TAB_SPEED_HEADING_UNC_PLOT = "SpeedHeadingUncPlot";
	public final static String TAB_HEADING_UNC_DOUBLE_PLOT = "HeadingUncDoublePlot";
	public final static String TAB_POWER_ESTIMATION = "Power Est";
	public final static String TAB_APDR_STATS = "APDR Stats";
    /**
     * Keys looked up through dltApplication.getActivityParam in onCreate to pick up a session and
     * a loop controller handed over by another screen.
     */
    public static final String PARAM_SESSION = "GPSInfoTabActivity_Session";
    public static final String PARAM_LOOP_CONTROLLER_ACTIVITY = "LoopControllerActivity";
	////////////////////////////////////////////////////////////////////////////
	public static GPSInfoTabActivity getInstance() { return instance; }
	
	private DLTApplication dltApplication;
	private SessionConfigParams sessionConfigParams;
	private NotificationManager notificationManager;
	////////////////////////////////////////////////////////////////////////////
	private TabHost tabHost;
	/**
	 * Holds the tabs in the order they are added to tabHost. getChildTabIndicatorView relies on
	 * index i here matching child i of the tab widget.
	 */
	private ArrayList<TabSpec> tabSpecs = new ArrayList<TabSpec>();
	////////////////////////////////////////////////////////////////////////////
	private SessionDBMgr sessionDBMgr;

	private LocSessionMgr locSessionMgr;

	private PowerManager pm;
	private WakeLock wakeLock;

	private LocStandardSession locSession;

	private MenuItem pauseMenuItem;
	private boolean sessionPaused = false;

	/**
	 * The menu, which holds the pause/resume item, is inflated only for single-fix recurrence.
	 * Other recurrence types get no options menu, yet true is still returned.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if(sessionConfigParams.getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX)
		{
			getMenuInflater().inflate(R.menu.gpsinfotabmenu, menu);
		}
		return true;
	}
	
	// Lets other components check for the paused state.
	public boolean isSessionPaused() { return sessionPaused; }
	
	/**
	 * Stays empty until onCreate builds or reads the session directory.
	 */
	private String sessionPath = "";
	public String getSessionPath() { return sessionPath; }
	public void setSessionPaused(boolean isPaused) {sessionPaused = isPaused;}
	
	private String currentTabId = "";

	public String getCurrentTabId() { return currentTabId; }
	/**
	 * Returns 1 when no loop controller was handed over, that is, when a single session runs
	 * outside a loop.
	 */
	public int getCurrentSessionNum() 
	{
		if(sessionLoopControllerActivity == null)
			return 1;
		else 
			return sessionLoopControllerActivity.getCurrentSessionNum();
	}
	
    /**
     * Called when session is paused
     */
    public void onSessionPaused()
	{
    	sessionPaused = true;
    	this.pauseMenuItem.setTitle("Resume Session");
    	this.pauseMenuItem.setIcon(R.drawable.resume);
	}
    
    /**
     * Called when session is resumed
     */
    public void onSessionResumed()
    {
    	sessionPaused = false;
    	this.pauseMenuItem.setTitle("Pause Session");
    	this.pauseMenuItem.setIcon(R.drawable.pause);
    }

	/**
	 * Pause and resume are both requests to locSession. sessionPaused is not flipped here;
	 * onSessionPaused and onSessionResumed set it, so a failed request leaves the flag and menu
	 * title as they were and only shows a toast. Every item returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
		int itemId = item.getItemId();
		CharSequence menuItemString = item.getTitle();
		System.out.print(menuItemString);
		switch(itemId)
		{
		case R.id.gpsinfotabmenu_pause:
			// Cached so that onSessionPaused and onSessionResumed can later update this item's
			// title and icon.
			pauseMenuItem = item;
			if(sessionPaused)
			{
				try
				{
					this.locSession.resume();
				}catch(Exception e)
				{
					Log.e(TAG, "Resume session failed with: " + e.toString());
					Toast.makeText(this, "Failed to resume session: " + e.toString(), Toast.LENGTH_SHORT).show();
					
				}
			}else
			{
				try
				{
					this.locSession.pause();
				}catch(Exception e)
				{
					Log.e(TAG, "Pause session failed with: " + e.toString());
					Toast.makeText(this, "Failed to pause session: " + e.toString(), Toast.LENGTH_SHORT).show();
					
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * Tab listeners built with this activity at field initialisation. onCreate registers them on
	 * the session before it starts, and loadContentView registers the magnetometer/stats and APDR
	 * listeners as well.
	 */
	private PosInfoTabLocSessionListener posInfoLocSessionListener = new PosInfoTabLocSessionListener(this);

	private SvInfoTabLocSessionListener svInfoLocSessionListener = new SvInfoTabLocSessionListener(this);

	/**
	 * Changed only through setSessionInProgress. onBackPressed reads it to decide whether to ask
	 * before leaving, and onStop reads it to decide whether to write a session summary.
	 */
	private boolean sessionInProgress = false;
	/**
	 * Gates teardown in onStop. onBackPressed sets it right before leaving, and onResume clears
	 * it, so an onStop from merely backgrounding the app keeps the session running.
	 */
	private boolean backPressed = false;
	private SessionLoopControllerActivity sessionLoopControllerActivity = null;
	private ConfigSummTabLocSessionListener configSummLocSessionListener = new ConfigSummTabLocSessionListener(this);
    private ApdrStatsTabLocSessionListener apdrStatsTabLocSessionListener = new ApdrStatsTabLocSessionListener(this);

	public DisplayMetrics getDm() {
		return dm;
	}

	/**
	 * Filled from the default display in onCreate. It picks the text size and is exposed through
	 * getDm.
	 */
	private DisplayMetrics dm = new DisplayMetrics();
	
	private AlarmsTab alarmsTab;
	private MagCalStatsTabLocSessionListener magCalStatsSessionListener = new MagCalStatsTabLocSessionListener(this);
	/**
	 * Stays null unless the config names a sensor playback log and building the listener succeeds.
	 * onBackPressed checks for null before ending it.
	 */
	private SensorPlaybackLocSessionListener sensorPlaybackLocSessionListener = null;
	private NotificationHelper notificationHelper;
	
	/**
	 * When the app config does not ask to override the screen lock, nothing happens. Otherwise
	 * FLAG_KEEP_SCREEN_ON is added to this window. releaseWakeLock mirrors the same check to clear
	 * it.
	 */
	private void acquireWakeLock()
	{
		Log.i(TAG, "acquireWakeLock");
		if(!dltApplication.getAppConfigParams().isOverrideScreenLock())
		{
			return;
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void releaseWakeLock()
	{
		if(!dltApplication.getAppConfigParams().isOverrideScreenLock())
		{
			return;
		}
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Any exception in setup lands in the catch block at the end. That block closes the database
	 * and shows a dialog whose only button finishes the activity, so a failed start never leaves a
	 * half-built session screen running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "OnCreate()");
		super.onCreate(savedInstanceState);
		// Published first, before setup, so other components can reach this activity through
		// getInstance during the rest of onCreate.
		instance = this;
		dltApplication = (DLTApplication)getApplication();
		sessionConfigParams = dltApplication.getSessionConfigParams();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		try
		{
			pm = (PowerManager) getSystemService(POWER_SERVICE);
	        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wake_lock:");
			acquireWakeLock();


			// Saves the current screen-off timeout, or 60000 if it can't be read, so that onStop
			// can put it back after the override below.
			dltApplication.getAppConfigParams().setPrevSystemScreenTimeout(Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT,60000));
			
			// Keep the screen on for the whole session
			if(dltApplication.getAppConfigParams().isOverrideScreenLock())
			{
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 999999999);
			}
			
			WindowManager w = getWindowManager();
			w.getDefaultDisplay().getMetrics(dm);

			// Picks the app-wide text size. The 480x864 screen is checked first and wins over
			// density. The densities 320, 240, 160 and 120 map to sizes 14, 12, 10 and 8. Any
			// other density leaves the size unchanged.
			if ((dm.widthPixels == 480) && (dm.heightPixels == 864)) {
				dltApplication.setTextSize(18);
			} else if (dm.densityDpi == 320) {
				dltApplication.setTextSize(14);
			} else if (dm.densityDpi == 240) {
				dltApplication.setTextSize(12);
			} else if (dm.densityDpi == 160) {
				dltApplication.setTextSize(10);
			} else if (dm.densityDpi == 120) {
				dltApplication.setTextSize(8);
			} //else no text size defined
			// When launched from a session loop, the loop controller is told about this activity.
			// getCurrentSessionNum and the cancel dialog use it later.
			sessionLoopControllerActivity = (SessionLoopControllerActivity) dltApplication.getActivityParam(PARAM_LOOP_CONTROLLER_ACTIVITY);
			if(sessionLoopControllerActivity != null) 
				sessionLoopControllerActivity.setGpsInfoTabActivity(this);
			
			sessionDBMgr = new SessionDBMgr();
			sessionDBMgr.open();
			
			locSessionMgr = dltApplication.getLocSessionMgr();
			
			// A session handed over by another screen keeps its own directory. Otherwise a new
			// session is made, named with the current time, and given a directory of the form
			// sessionsPath/configName_YYYYMMDDhhmmss.
			locSession = (LocStandardSession) dltApplication.getActivityParam(PARAM_SESSION);
			if(locSession == null)
			{
				Date date = new Date();
				locSession = new LocStandardSession("Test session " + date.toLocaleString() );
				////////////////////////////////////////////////////////////////////
				// Set the session directory path
				////////////////////////////////////////////////////////////////////
				Calendar cal = Calendar.getInstance();
				sessionPath = dltApplication.getAppSessionsPath() + "/" + sessionConfigParams.getConfigName();
				// Calendar.HOUR is 0 to 11, so 12 is added for PM to get a 24-hour value. For
				// example, 3 PM gives HOUR 3 and AM_PM 1, so hour becomes 15, and noon gives 0 +
				// 12 = 12.
				int hour = cal.get(Calendar.HOUR);
				int amPm = cal.get(Calendar.AM_PM);
				if(amPm == 1)
					hour += 12;
				sessionPath += String.format("_%4d%02d%02d_%02d%02d%02d",cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), hour, cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)); 
				locSession.setSessionDirPath(sessionPath);
				locSession.setConfigParams(sessionConfigParams);
			}
			else
			{
				sessionPath = locSession.getSessionDirPath();
			}
			
			Log.i(TAG, "GPSInfoTabActivity: setting session path to '" + sessionPath + "'");
			// Load the current playback session path.
			if(dltApplication.isSessionPlaybackMode())
			{
				locSession.setSessionDirPath(dltApplication.getAppSessionPlaybackPath());
				this.sessionPath = locSession.getSessionDirPath();
			}
			sessionDBMgr.setSessionPath(this.sessionPath);
			
			// The database listener is registered first and bound to this thread's looper. The tab
			// listeners follow, all before runSession.
			locSession.addLocSessionListener( sessionDBMgr.getNewLocSessionListener( Looper.myLooper() ) );
			locSession.addLocSessionListener(svInfoLocSessionListener);
			locSession.addLocSessionListener(posInfoLocSessionListener);
			locSession.addLocSessionListener(configSummLocSessionListener);
			// A sensor playback listener is added only when a non-empty log file is configured. If
			// building it throws, the session still runs without it.
			if ((sessionConfigParams.getSensorPlaybackLogFile() != null) && (sessionConfigParams.getSensorPlaybackLogFile().length() != 0)) {
				try {
					Log.i(TAG, "Adding Sensor Playback listener.");
					sensorPlaybackLocSessionListener = new SensorPlaybackLocSessionListener(sessionConfigParams.getSensorPlaybackLogFile(), sessionConfigParams.getHalFixLatency(), sessionConfigParams.getApMpSendLatency());
					locSession.addLocSessionListener(sensorPlaybackLocSessionListener);
				} catch (Exception e) {
					sensorPlaybackLocSessionListener = null;
					Log.e(TAG, "Failed to register SensorPlaybackLocSessionListener with error: " + e.toString());
				}
			} else {
				sensorPlaybackLocSessionListener = null;
			}
			this.configSummLocSessionListener.SetLocSession(locSession);

			// The content view is built only now, after sessionDBMgr and locSession exist, because
			// each plot view is given both while its tab is created.
			loadContentView();
			Log.d(TAG, "Set FLAG_KEEP_SCREEN_ON");
			// This adds the flag regardless of the screen-lock override setting that
			// acquireWakeLock checks.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			TextView tv = (TextView)this.findViewById(R.id.stateinfo);
			String str = "Prev State: ";
			str += ",  Current State: ";
			tv.setText(str);

			// Chooses the first visible tab. Playback mode or a non-GPS provider opens Pos Info.
			// QC Loc API 2 with batching enabled opens Loc Batching, a tab that loadContentView
			// adds only under that same condition. Every other case opens SV Signal.
			if(dltApplication.isSessionPlaybackMode() || sessionConfigParams.getLocProvider() != FixCriteria.PREFERRED_PROVIDER_GPS)
			{
				this.tabHost.setCurrentTabByTag(TAB_POSITION_INFO);
				this.currentTabId = TAB_POSITION_INFO;
			} else if( (sessionConfigParams.getApiType() == LocSession.LOC_API_QC) && 
					(sessionConfigParams.getQcLocApiLevel() == LocSession.QC_LOC_API_2) && 
					sessionConfigParams.IsLocBatchingEnabled() )
			{
				this.tabHost.setCurrentTabByTag(TAB_LOC_BATCHING);
				this.currentTabId = TAB_LOC_BATCHING;
			}else
			{
				this.tabHost.setCurrentTabByTag(TAB_SV_SIGNAL_PLOT);
				this.currentTabId = TAB_SV_SIGNAL_PLOT;
			}

			// Start session
			this.locSessionMgr.runSession( this.locSession );
			this.configSummLocSessionListener.updateView();

			notificationHelper = new NotificationHelper(getApplicationContext());
			Notification.Builder notificationBuilder = notificationHelper.createPrimaryNotification("Session Status","The Session Has Started.",R.drawable.newsessionicon);

			// Builds the notification and issues it.
			Notification notification = notificationBuilder.build();
			notificationManager.notify(SESSION_RUNNING_NOTIFICATION_ID, notification);

			// The logging notification is skipped in playback mode. Its icon and text reflect the
			// on-device logging setting, and tapping it opens this activity, with SINGLE_TOP
			// avoiding a second copy when it is already on top.
			if (!dltApplication.isSessionPlaybackMode()) {
				Notification.Builder notificationBuilder2;
				String contentLong = "On-device Logging";
				String contentText;
				int iconId;
				if (sessionConfigParams.isOnDeviceLoggingEnabled()) {
					iconId = R.drawable.logging_enabled;
					contentText = "Logging Enabled";
				} else {
					iconId = R.drawable.logging_disabled;
					contentText = "Logging Disabled";
				}

				// Creates an explicit intent for an Activity in your app
				Intent resultIntent = new Intent(Intent.ACTION_MAIN);
				resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resultIntent.setClass(this, GPSInfoTabActivity.class);

				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent,
						PendingIntent.FLAG_IMMUTABLE);

				notificationBuilder2 = notificationHelper.createSecondaryNotification(contentLong, contentText, iconId);
				notificationBuilder2.setContentIntent(resultPendingIntent);
				notification = notificationBuilder2.build();
				notificationManager.notify(ON_DEVICE_LOGGING_NOTIFICATION_ID, notification);
			}
		}catch(Exception e)
		{
			// The same cleanup as onStop's: close the database, then the power estimation plot,
			// which setPowerEstTab opened.
			if(sessionDBMgr != null)
			{
				try {
					sessionDBMgr.close();
					sessionDBMgr = null;
					if (powerEstPlot != null) {
						powerEstPlot.close();
					}
				} catch (Exception e1) {
					Log.e(TAG, "Failed to close sessionDBMgr");
				}
			}
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Session");
			alertDialog.setIcon(R.drawable.newsessionicon);
			alertDialog.setMessage("Failed to start with: " + e.toString());
			alertDialog.setCancelable(false);
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", (dialog, which) -> {
				dialog.dismiss();
				// Go back to App screen.
				finish();
			}
			);
			alertDialog.show();
			Log.e(TAG, "GPSInfoTabActivity::onCreate() failed with :" + e.toString());
		}
	}

	 /**
	  * Keeps currentTabId in step with the selected tab, because the tab change listener may not
	  * fire when the tag is already current.
	  */
	 public void SetCurrentTabByTag(String tabId) 
	 {
		 this.tabHost.setCurrentTabByTag(tabId); 
		 this.currentTabId = tabId;
	 }
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds all tabs in a fixed order. Each tab is created on tabHost, its plot view is wired to
	 * sessionDBMgr and locSession, and the spec is appended to tabSpecs. The tabs are attached to
	 * tabHost only after the list is complete. Conditional tabs that are left out have their
	 * content view hidden. Calling this again clears tabSpecs and reloads the layout, so indexes
	 * restart at zero.
	 */
	void loadContentView()
	{
		tabSpecs.clear();
		TabSpec tspec;
		TabSpec tspec1 = null;
		TabSpec tspec2 = null;
		TabSpec tspec3 = null;
		TabSpec tspec4 = null;
		TabSpec tspec5 = null;

		// Watches get their own layout with a Quit button. That button goes through onBackPressed,
		// so a running session still asks for confirmation.
		if(Utility.IsWearableDevice()){
			setContentView(R.layout.gpsinfotab_watch);
			Log.d(TAG,"Wearable device - load watch layout");
			final Button quitBtn = (Button) findViewById(R.id.buttonQuit);
			quitBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.d(TAG,"Click Quit Btn");
					GPSInfoTabActivity.this.onBackPressed();
				}
			});
		}else{
			setContentView(R.layout.gpsinfotab);
			Log.d(TAG,"Not wearable device - load regular layout");
		}
		View v = findViewById(R.id.gps_info_tabhost);
        v.setBackgroundColor(0x00000000);
        tabHost = (TabHost)v;

        tabHost.setup();

        // Position Information
		tspec = tabHost.newTabSpec(TAB_POSITION_INFO);
		tspec.setIndicator("   Pos Info   ", getResources().getDrawable(R.drawable.gps_info_tabs_pos_info));
		tspec.setContent(R.id.gpsinfo_posinfo);
		posInfoLocSessionListener.setSessionDBMgr(sessionDBMgr);
		tabSpecs.add(tspec);

		// SV signal strength
		tspec = tabHost.newTabSpec(TAB_SV_SIGNAL_PLOT);
		tspec.setIndicator(" SV Signal ", getResources().getDrawable(R.drawable.gps_info_tabs_signal_graph));
		tspec.setContent(R.id.svSignalStrengthPlot);

		SVSignalStrengthPlot svSignalPlot = (SVSignalStrengthPlot)this.findViewById(R.id.svSignalStrengthPlot);
		svSignalPlot.setSessionDBMgr(this.sessionDBMgr);
		svSignalPlot.setLocStandardSession( this.locSession );

		tabSpecs.add(tspec);

		tspec = tabHost.newTabSpec(TAB_SIGNAL_QUALITY);
		tspec.setIndicator("  SV FinalFix  ", getResources().getDrawable(R.drawable.gps_info_tabs_signal_strength));
		tspec.setContent(R.id.gpsinfo_signal_quality);
		tabSpecs.add(tspec);
		
		// The Loc Batching tab appears only for QC Loc API 2 with batching enabled, which matches
		// the condition onCreate uses to make it the first tab.
		if((sessionConfigParams.getApiType() == LocSession.LOC_API_QC) && 
			(sessionConfigParams.getQcLocApiLevel() == LocSession.QC_LOC_API_2) && 
			sessionConfigParams.IsLocBatchingEnabled() )
		{
			tspec = tabHost.newTabSpec(TAB_LOC_BATCHING);
			tspec.setIndicator("Loc Batching", getResources().getDrawable(R.drawable.gps_info_tabs_config_info));
			tspec.setContent(R.id.LocBatchingTab);
			tabSpecs.add(tspec);
			
			this.setLocBatchingTab();
		} else {
			findViewById(R.id.LocBatchingTab).setVisibility(View.INVISIBLE);
		}
		
		// Mag Cal/Stats is added for any QC Loc API 2 session, and its listener is registered here
		// on the same session.
		if((sessionConfigParams.getApiType() == LocSession.LOC_API_QC) && 
				(sessionConfigParams.getQcLocApiLevel() == LocSession.QC_LOC_API_2)){
			tspec = tabHost.newTabSpec(TAB_MAGCAL_STAT_REPORT);
			tspec.setIndicator("Mag Cal/Stats", getResources().getDrawable(R.drawable.gps_info_tabs_config_info));
			tspec.setContent(R.id.magcal_statReport);
			tabSpecs.add(tspec);
			
			locSession.addLocSessionListener(magCalStatsSessionListener);
			
			final TextView magview = (TextView) findViewById(R.id.magcal_state);
			magview.setTextSize(dltApplication.getTextSize());
			final TextView pdrview = (TextView) findViewById(R.id.pdrMode);
			pdrview.setTextSize(dltApplication.getTextSize());
			
			// On click, looks up the API 2 connection manager and falls back to the one named "QC
			// Location API", then asks a new connection for the magnetometer calibration state.
			// Any exception leaves result at -1. A result of 0 shows NOT CALIBRATED, 1 shows
			// CALIBRATED, and anything else shows STATE NOT KNOWN. The PDR line reads the static
			// isPDREnabled field: 1 is fitness mode, 0 is casual, and any other value is full
			// power.
			final Button getMag = (Button) findViewById(R.id.GetMag);
			getMag.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String output = "";
					int result = -1;
					if(locSession.getLocApiType() == LocSession.LOC_API_QC) {
						QCLocApi2ConnectionMgr qcLocConnectionMgr;
						qcLocConnectionMgr = (QCLocApi2ConnectionMgr) 
								LocConnectionMgr.getLocConnectionMgr("QC Location API 2");
						if(qcLocConnectionMgr != null){
							Log.i(TAG, "LOC API 2 loaded");
						}
						else {
							qcLocConnectionMgr = (QCLocApi2ConnectionMgr) 
									LocConnectionMgr.getLocConnectionMgr("QC Location API");
							if(qcLocConnectionMgr != null)
								Log.i(TAG, "LOC API 1 loaded");
						}
						
						try {
							QCLocApi2Connection qcLocConnection = (QCLocApi2Connection) qcLocConnectionMgr.getNewConnection();
							if(qcLocConnection != null){
								result = qcLocConnection.getMagCalState();
								Log.d(TAG, "Mag Cal State is " + result);
							}
						} catch (Exception e) {
							Log.e(TAG,"onClick: " + e.toString());
						}
						
						if(result == 0){
							output = "NOT CALIBRATED";
						}
						else if(result == 1){
							output = "CALIBRATED";
						}
						else {
							output = "STATE NOT KNOWN";
						}
						output = "Mag Cal State: " + result + ", " + output;
						magview.setText(output);

						int pdr = QCLocApi2Connection.isPDREnabled;
						if(pdr == 1){
							output = "PDR Mode: Fitness Mode Enabled ";
						}
						else if(pdr == 0){
							output = "PDR Mode: Casual Mode Enabled ";
						}
						else{
							output = "PDR Mode: Full Power Mode";
						}
						pdrview.setText(output);
						
					}
				}
				
			
			});
		} else {
			this.findViewById(R.id.magcal_statReport).setVisibility(View.GONE);
		}
				
		// The map tab is added only when maps are available and MapBridgeMapActivity.isDump() is
		// false. The map view is registered for context menus, which are routed through
		// onCreateContextMenu and onContextItemSelected.
		if(dltApplication.isGoogleMapsAvailable() && !MapBridgeMapActivity.isDump()) {
			tspec = tabHost.newTabSpec(TAB_GOOGLE_MAP);
			tspec.setIndicator("Map", getResources().getDrawable(R.drawable.gps_info_tabs_map));
            tspec.setContent(R.id.googleMapView);
			GoogleMapView googleMapView = (GoogleMapView)this.findViewById(R.id.googleMapView);
			googleMapView.setSessionDBMgr(this.sessionDBMgr);
			googleMapView.setLocStandardSession( this.locSession );
			googleMapView.setOwnerActivity(this);
			registerForContextMenu(googleMapView);
			tabSpecs.add(tspec);
		}
		
		// Power Est and APDR Stats follow the same pattern: when the feature is off, their content
		// view is hidden and no tab is added.
		if( dltApplication.getAppConfigParams().isPowerEstimationEnabled()) {
			tspec = tabHost.newTabSpec(TAB_POWER_ESTIMATION);
			tspec.setIndicator(" Power Est ", getResources().getDrawable(R.drawable.gps_info_tabs_config_info));
			tspec.setContent(R.id.PowerEstTab);
			tabSpecs.add(tspec);
			this.setPowerEstTab();
		} else {
			this.findViewById(R.id.PowerEstTab).setVisibility(View.INVISIBLE);
		}

		if( dltApplication.getAppConfigParams().isAutomotiveDREnabled()) {
			tspec = tabHost.newTabSpec(TAB_APDR_STATS);
			tspec.setIndicator(" APDR Stats ", getResources().getDrawable(R.drawable.gps_info_tabs_config_info));
			tspec.setContent(R.id.APDRTab);
			tabSpecs.add(tspec);
			this.setApdrStatsTab();
		} else {
			this.findViewById(R.id.APDRTab).setVisibility(View.INVISIBLE);
		}
		
		tspec = tabHost.newTabSpec(TAB_COMPASS_PLOT);
		tspec.setIndicator("Compass", getResources().getDrawable(R.drawable.gps_info_tabs_compass));
		tspec.setContent(R.id.compassPlot);
		CompassPlot compassPlot = (CompassPlot)this.findViewById(R.id.compassPlot);
		// Unlike the other plots, the compass view is null-checked, so a layout without it still
		// builds the rest of the tabs.
		if(compassPlot != null) {
			compassPlot.setLocStandardSession(this.locSession);
		}
		tabSpecs.add(tspec);

		tspec = tabHost.newTabSpec(TAB_BULLSEYE_PLOT);
		tspec.setIndicator(" Bullseye ", getResources().getDrawable(R.drawable.gps_info_tabs_bullseye));
		tspec.setContent(R.id.bullsEyePlot);
		BullseyePlot bullsEyePlot = (BullseyePlot)this.findViewById(R.id.bullsEyePlot);
		bullsEyePlot.setSessionDBMgr(this.sessionDBMgr);
		bullsEyePlot.setLocStandardSession( this.locSession );
		tabSpecs.add(tspec);

		tspec = tabHost.newTabSpec(TAB_HORIZONTAL_ERROR);
		tspec.setIndicator(" Hor Err ", getResources().getDrawable(R.drawable.gps_info_tabs_horizontal_error));
		tspec.setContent(R.id.horizErrPlot);
		HorizErrPlot horizontalErrorPlot = (HorizErrPlot)this.findViewById(R.id.horizErrPlot);
		horizontalErrorPlot.setSessionDBMgr(this.sessionDBMgr);
		horizontalErrorPlot.setLocStandardSession( this.locSession );
		tabSpecs.add(tspec);

		tspec = tabHost.newTabSpec(TAB_HORIZONTAL_ERROR_CDF);
		tspec.setIndicator(" Hor Err CDF ", getResources().getDrawable(R.drawable.gps_info_tabs_cdf));
		tspec.setContent(R.id.horizErrCDFPlot);
		HorizErrCDFPlot horizErrCDFPlot = (HorizErrCDFPlot)this.findViewById(R.id.horizErrCDFPlot);
		horizErrCDFPlot.setSessionDBMgr(this.sessionDBMgr);
		horizErrCDFPlot.setLocStandardSession( this.locSession );
		tabSpecs.add(tspec);

		//Horizontal Unc
		tspec1 = tabHost.newTabSpec(TAB_HORIZONTAL_UNC);
		tspec1.setIndicator(" Hor Unc ", getResources().getDrawable(R.drawable.gps_info_tabs_uncertainty));
		tspec1.setContent(R.id.horizontalUncPlot);
		HorizontalUncPlot horizontalUncPlot = (HorizontalUncPlot)this.findViewById(R.id.horizontalUncPlot);
		horizontalUncPlot.setSessionDBMgr(this.sessionDBMgr);
		horizontalUncPlot.setLocStandardSession(this.locSession);
		this.tabSpecs.add(tspec1);
		
		//Speed - Heading
		tspec1 = tabHost.newTabSpec(TAB_SPEED_HEADING_PLOT);
		tspec1.setIndicator("Spd/Hdg", getResources().getDrawable(R.drawable.gps_info_tabs_speed_heading));
		tspec1.setContent(R.id.speedAndHeadingPlot);
		SpeedAndHeadingPlot speedHeadingPlot = (SpeedAndHeadingPlot)this.findViewById(R.id.speedAndHeadingPlot);
		speedHeadingPlot.setSessionDBMgr(this.sessionDBMgr);
		speedHeadingPlot.setLocStandardSession(this.locSession);
		this.tabSpecs.add(tspec1);
		
		//Speed - Heading unc
		tspec1 = tabHost.newTabSpec(TAB_SPEED_HEADING_UNC_PLOT);
		tspec1.setIndicator("Spd/Hdg Unc", getResources().getDrawable(R.drawable.gps_info_tabs_speed_heading_unc));
		tspec1.setContent(R.id.speedAndHeadingUncPlot);
		SpeedAndHeadingUncPlot speedHeadingUncPlot = (SpeedAndHeadingUncPlot)this.findViewById(R.id.speedAndHeadingUncPlot);
		speedHeadingUncPlot.setSessionDBMgr(this.sessionDBMgr);
		speedHeadingUncPlot.setLocStandardSession(this.locSession);
		this.tabSpecs.add(tspec1);
		
		//Double Plot of Heading Unc vs. Speed
		tspec1 = tabHost.newTabSpec(TAB_HEADING_UNC_DOUBLE_PLOT);
		tspec1.setIndicator("Hdng Unc", getResources().getDrawable(R.drawable.gps_info_tabs_heading_unc));
		tspec1.setContent(R.id.headingUncDoublePlot);
		HeadingUncDoublePlot headingUncDoublePlot = (HeadingUncDoublePlot)this.findViewById(R.id.headingUncDoublePlot);
		headingUncDoublePlot.setSessionDBMgr(this.sessionDBMgr);
		headingUncDoublePlot.setLocStandardSession(this.locSession);
		this.tabSpecs.add(tspec1);

		// Heading Error
		tspec2 = tabHost.newTabSpec(TAB_HEADING_ERROR);
		tspec2.setIndicator(" Hdng Err ", getResources().getDrawable(R.drawable.gps_info_tabs_horizontal_error));
		tspec2.setContent(R.id.headingErrPlot);
		HeadingErrPlot headingErrorPlot = (HeadingErrPlot)this.findViewById(R.id.headingErrPlot);
		headingErrorPlot.setSessionDBMgr(this.sessionDBMgr);
		headingErrorPlot.setLocStandardSession( this.locSession );
		tabSpecs.add(tspec2);
		
		// Heading Error CDF
		tspec3 = tabHost.newTabSpec(TAB_HEADING_ERROR_CDF);
		tspec3.setIndicator(" Hdng Err CDF ", getResources().getDrawable(R.drawable.gps_info_tabs_cdf));
		tspec3.setContent(R.id.headingErrCDFPlot);
		HeadingErrCDFPlot headingErrCDFPlot = (HeadingErrCDFPlot)this.findViewById(R.id.headingErrCDFPlot);
		headingErrCDFPlot.setSessionDBMgr(this.sessionDBMgr);
		headingErrCDFPlot.setLocStandardSession( this.locSession );
		tabSpecs.add(tspec3);
		
		tspec4 = tabHost.newTabSpec(TAB_ALARMS);
		tspec4.setIndicator("Alarms", getResources().getDrawable(R.drawable.gps_info_tabs_alarm));
		tspec4.setContent(R.id.gpsinfo_alarms);
		tabSpecs.add(tspec4);

		
		//Reset the alarms when the alarm tab is to be updated with new data
		this.dltApplication.getAlarms().clearAlarms();
		//create the object manaaging the alarms tab
		alarmsTab = new AlarmsTab(this);
		//get the view containing the look and feel of the alarms tab
		AlarmsView alarmTextView = (AlarmsView) findViewById(R.id.alarmInd);
		//set the session object for the alarms tab
		alarmTextView.SetActivity(this);
		alarmTextView.setLocStandardSession( this.locSession );
		//initialize the alarms tab
		alarmsTab.init(alarmTextView);

		tspec5 = tabHost.newTabSpec(TAB_CONFIG_SUMMARY);
		tspec5.setIndicator("Cfg Info", getResources().getDrawable(R.drawable.gps_info_tabs_config_info));
		tspec5.setContent(R.id.gpsinfo_config_summary);
		tabSpecs.add(tspec5);

		// Tabs are attached in list order, which gives each tab's indicator the same index as its
		// spec in tabSpecs.
		for(int i = 0; i < this.tabSpecs.size(); i++)
		{
			this.tabHost.addTab(tabSpecs.get(i));
		}
		
		//update the visibility of the truth related tabs (disabled tabs are gone). Use only for tabs that are always
		//present in the gpsinfo tab regardless of the input parameter settings, otherwise use the pattern
		//used for the power estimation and loc batching tabs.
		if(!sessionConfigParams.isUseStaticTruth() && !sessionConfigParams.isUseInitPosTruth())
		{
			this.getChildTabIndicatorView(TAB_BULLSEYE_PLOT).setEnabled(false);
			this.getChildTabIndicatorView(TAB_BULLSEYE_PLOT).setVisibility(View.GONE);
			this.getChildTabIndicatorView(TAB_HORIZONTAL_ERROR).setEnabled(false);
			this.getChildTabIndicatorView(TAB_HORIZONTAL_ERROR).setVisibility(View.GONE);
			this.getChildTabIndicatorView(TAB_HORIZONTAL_ERROR_CDF).setEnabled(false);
			this.getChildTabIndicatorView(TAB_HORIZONTAL_ERROR_CDF).setVisibility(View.GONE);
		}

        // Records every tab switch in currentTabId and tells the alarms tab each time it is
        // selected.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
            @Override
            public void onTabChanged(String tabId)
			{
				currentTabId = tabId;

				// notify the alarms tab when it is selected
                if (tabId.compareTo(TAB_ALARMS) == 0) {
                    alarmsTab.onTabSelected();
                }
            }
        });
	}

	/**
	 * Context menus are delegated to views that implement ViewContextMenuHandler. Other views get
	 * only the default menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo)  {
		super.onCreateContextMenu(menu, view, menuInfo);

		if(view instanceof ViewContextMenuHandler) {
			((ViewContextMenuHandler)view).onCreateContextMenu(this, menu, view, menuInfo);
		}
	}

	/**
	 * The menu info carries the handler that built the menu, so the selection goes back to that
	 * view. Returning false lets other menu handling run.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenuInfo menuInfo = item.getMenuInfo();
		if(menuInfo instanceof ViewContextMenuInfo) {
			return ((ViewContextMenuInfo)menuInfo).getViewContextMenuHandler().onContextItemSelected(this, item);
		}
		return false;
	}

	//Use this for tab activation and de-activation
	protected View getChildTabIndicatorView(String tag)
	{
		int i = 0;
		TabSpec tabSpec = null;
		for( i = 0; i < this.tabSpecs.size(); i ++)
		{
			tabSpec = this.tabSpecs.get(i);
			if( tabSpec.getTag().compareTo(tag) == 0 )
        	{
				return tabHost.getTabWidget().getChildTabViewAt(i);
        	}
        }
		return null;
    }
	
	protected void onResume()
	{
		Log.i(TAG, "onResume");
		super.onResume();
		backPressed = false;
    }
	
	/**
	 * When backPressed is false, as happens when the app is only backgrounded, nothing here runs
	 * and the session continues.
	 */
	protected void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
		// Teardown runs only when the user leaves with back: after confirming the cancel, or when
		// no session is running. Position reports and summaries are saved before the DB is
		// closed, since saving uses sessionDBMgr.
		if(backPressed)
		{
			releaseWakeLock();
			// Save monitor points
			if(!dltApplication.isSessionPlaybackMode())
			{
				String pathName = sessionDBMgr.getSessionPath() + "/playback.txt";
				// Marks the last parsed position event as the stop index before saving. For
				// example, 50 parsed events give stop index 49, so all of them are written to
				// playback.txt.
				sessionDBMgr.setSavePosReportsStopIndex( sessionDBMgr.getNumParsedPositionLocEvents() - 1 );
				sessionDBMgr.savePosReportsToFile(false, pathName);
				// Save session summary files; a session that ended on its own wrote its own.
				if( this.posInfoLocSessionListener != null && this.sessionInProgress)
				{
		    		String eventText = this.posInfoLocSessionListener.GetSessionSummaryString(false);
		    		// Write status information to SessionSummary.txt file
		    		this.posInfoLocSessionListener.WriteSessionSummaryFile(eventText);
		    	}
			}

			// The session is stopped when the GPSInfoTabActivity is exited
			try {
				// The session is cancelled even in playback mode. A failure is only logged, so the
				// database is still closed below.
				locSessionMgr.cancelSession( this.locSession );
	        } catch (Exception e) {
	            Log.e(TAG, "onStop() cancelSession failed with: " + e.toString());
	        }
			
			// Make sure the DB is closed
			if(sessionDBMgr != null)
			{
				try {
					sessionDBMgr.close();
					sessionDBMgr = null;
					if (powerEstPlot != null) {
						powerEstPlot.close();
					}
				} catch (Exception e) {
					Log.e(TAG, "Failed to close sessionDBMgr");
				}
			}
			
			// Restore the previous screen timeout
			if(dltApplication.getAppConfigParams().isOverrideScreenLock())
			{
				// Restores the timeout saved in onCreate, only under the same override condition
				// that changed it.
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, dltApplication.getAppConfigParams().getPrevSystemScreenTimeout());
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Removes both notifications posted in onCreate and setSessionInProgress, whatever the
	 * session's state.
	 */
	protected void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		super.onDestroy();
		// Remove the session notifications.
		Log.i(TAG, "onDestroy");
		notificationManager.cancel(ON_DEVICE_LOGGING_NOTIFICATION_ID);
		notificationManager.cancel(SESSION_RUNNING_NOTIFICATION_ID);
	}
	
	public boolean isSessionInProgress()
	{
		return sessionInProgress;
	}
	
	/**
	 * Clearing the flag reposts the session-status notification under the same ID, so the
	 * "started" notice is replaced with "stopped". Setting it true posts nothing.
	 */
	public void setSessionInProgress(boolean sessionInProgress)
	{
		this.sessionInProgress = sessionInProgress;
		if (!this.sessionInProgress) {
			Notification.Builder notificationBuilder = notificationHelper.createPrimaryNotification("Session Status","The Session Has Stopped",R.drawable.newsessionicon);

			// Builds the notification and issues it.
			Notification notification = notificationBuilder.build();
			notificationManager.notify(SESSION_RUNNING_NOTIFICATION_ID, notification);
		}
	}

	@Override
	public void onBackPressed(){
		Log.i(TAG, "onBackPressed");
		if(!this.sessionInProgress)
		{
			// Set before leaving so the resulting onStop performs the teardown.
			backPressed = true;
			super.onBackPressed();
			return;
		}

		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Cancel Test");
		alertDialog.setIcon(R.drawable.newsessionicon);
		alertDialog.setMessage("Are you sure to cancel the session?");
		alertDialog.setCancelable(false);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if( GPSInfoTabActivity.this.sessionLoopControllerActivity != null )
					GPSInfoTabActivity.this.sessionLoopControllerActivity.setTestCanceled(true);
				if(GPSInfoTabActivity.this.sensorPlaybackLocSessionListener != null) {
					sensorPlaybackLocSessionListener.onSessionEnd();
				}
				backPressed = true;
				finish();
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", (dialog, which) -> dialog.dismiss());
		alertDialog.show();
	}

	/**
	 * Package-visible so the click handlers and onStop can reach them. Both stay null unless their
	 * tab was set up.
	 */
	LocBatchingPlot locbatchingPlot = null;
	PowerEstPlot powerEstPlot = null;

	/**
	 * Wires the batching plot to its summary text, its buffer-fill bar (maximum set to the
	 * requested batch size) and its grid. Each coloured button tags the next data with a
	 * moving-status code from 1 for static to 7 for biking, then triggers a buffer read.
	 */
	private void setLocBatchingTab() 
	{
		this.locbatchingPlot = (LocBatchingPlot)this.findViewById(R.id.locBatchingPlot);
		this.locbatchingPlot.setTBFTxt((TextView)this.findViewById(R.id.tbfSummaryTxt));
		
		ProgressBar pBar = (ProgressBar)this.findViewById(R.id.bufferFillProgressBar);
		pBar.setMax( this.sessionConfigParams.getLocBatchingReqBatchSize() );
		this.locbatchingPlot.setProgressbar(pBar);

		GridView gridView = (GridView)this.findViewById(R.id.tbfGrid);
		this.locbatchingPlot.setTBFGrid(gridView);

		this.locbatchingPlot.setSessionDBMgr(this.sessionDBMgr);
		this.locbatchingPlot.setLocStandardSession( this.locSession );
		
		Button tempBtn = (Button)findViewById(R.id.staticBtn);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GPSInfoTabActivity.this.locbatchingPlot != null)
					GPSInfoTabActivity.this.locbatchingPlot.setAddMovingStatus(1);
						
				readLocBatchingBuffer();
			}
		});
		tempBtn.setBackgroundColor(MovingStatus.GetStatusColor(1));

		tempBtn = (Button)findViewById(R.id.pseudoStaticBtn);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GPSInfoTabActivity.this.locbatchingPlot != null)
					GPSInfoTabActivity.this.locbatchingPlot.setAddMovingStatus(2);
						
				readLocBatchingBuffer();
			}
		});
		tempBtn.setBackgroundColor(MovingStatus.GetStatusColor(2));

		tempBtn = (Button)findViewById(R.id.walkingBtn);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GPSInfoTabActivity.this.locbatchingPlot != null)
					GPSInfoTabActivity.this.locbatchingPlot.setAddMovingStatus(3);
						
				readLocBatchingBuffer();
			}
		});
		tempBtn.setBackgroundColor(MovingStatus.GetStatusColor(3));

		tempBtn = (Button)findViewById(R.id.runningBtn);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GPSInfoTabActivity.this.locbatchingPlot != null)
					GPSInfoTabActivity.this.locbatchingPlot.setAddMovingStatus(4);
						
				readLocBatchingBuffer();
			}
		});
		tempBtn.setBackgroundColor(MovingStatus.GetStatusColor(4));

		tempBtn = (Button)findViewById(R.id.drivingBtn);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GPSInfoTabActivity.this.locbatchingPlot != null)
					GPSInfoTabActivity.this.locbatchingPlot.setAddMovingStatus(5);
						
				readLocBatchingBuffer();
			}
		});
		tempBtn.setBackgroundColor(MovingStatus.GetStatusColor(5));
		tempBtn.setTextColor(Color.BLACK);

		tempBtn = (Button)findViewById(R.id.trainBtn);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GPSInfoTabActivity.this.locbatchingPlot != null)
					GPSInfoTabActivity.this.locbatchingPlot.setAddMovingStatus(6);
						
				readLocBatchingBuffer();
			}
		});
		tempBtn.setBackgroundColor(MovingStatus.GetStatusColor(6));

		tempBtn = (Button)findViewById(R.id.bikingBtn);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GPSInfoTabActivity.this.locbatchingPlot != null)
					GPSInfoTabActivity.this.locbatchingPlot.setAddMovingStatus(7);
						
				readLocBatchingBuffer();
			}
		});
		tempBtn.setBackgroundColor(MovingStatus.GetStatusColor(7));
		tempBtn.setTextColor(Color.BLACK);

		tempBtn = (Button)findViewById(R.id.readBuffBtn);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readLocBatchingBuffer();
			}
		});
		// Manual reads are disabled for periodic recurrence
		if(this.sessionConfigParams.getFixCriteria().getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX){
			tempBtn.setEnabled(false);
		} else {
			tempBtn.setEnabled(true);
		}
		
		tempBtn = (Button)findViewById(R.id.readAccumDis);
		tempBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readAccumDistance();
			}
		});
		if(this.sessionConfigParams.getFixCriteria().getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX){
			tempBtn.setEnabled(false);
		} else {
			tempBtn.setEnabled(true);
		}
	}
    
    /**
     * Button action. Allows for the on-demand triggering of the read accum distance API.
     */
    protected void readAccumDistance()
    {
    	if(this.sessionConfigParams.getFixCriteria().getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX)
			return;
    	
		if(this.sessionConfigParams.getFixCriteria().getLocBatchingOTBEnabled() && locSessionMgr != null)
		{
	    	try {
	    		Log.d(TAG, "Manually read loc batching buffer");
				TextView tv = (TextView)this.findViewById(R.id.accumDisResult);
				tv.setText(this.locSessionMgr.readAccumDistance());
	        } catch (Exception e) {
	            Log.e(TAG, "Failed to read batching. " + e.toString());
	        }
		}
    }
    
    /** Button action. Allows for the on-demand triggering of the loc batching buffer.
     * 
     */
    protected void readLocBatchingBuffer()
    {
    	if(this.sessionConfigParams.getFixCriteria().getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX)
			return;
    	
		if(this.locbatchingPlot != null)
			this.locbatchingPlot.SetDiscardNextFix();
							
		if(locSessionMgr != null)
		{
	    	try {
	    		Log.d(TAG, "Manually read loc batching buffer");
				this.locSessionMgr.readLocBatchingBuffer();
	        } catch (Exception e) {
	            Log.e(TAG, "Failed to read batching. " + e.toString());
	        }
			if(this.locbatchingPlot != null)
				this.locbatchingPlot.clearProgressBar();
		}
    }
    
    /**
     * Sets up the power estimation plot.
     */
    private void setPowerEstTab() 
    {
    	this.powerEstPlot = (PowerEstPlot)this.findViewById(R.id.powerEstPlot);
    	this.powerEstPlot.setPowerEstSummaryTxt((TextView)this.findViewById(R.id.powerEstSummaryTxt));
		this.powerEstPlot.setSessionDBMgr(this.sessionDBMgr);
		this.powerEstPlot.setLocStandardSession( this.locSession );
		this.powerEstPlot.open();
	}
    
    /**
     * Sets up the APDR stats tab and registers its session listener.
     */
    private void setApdrStatsTab() 
    {
    	this.apdrStatsTabLocSessionListener.setTBFGrid();
    	locSession.addLocSessionListener(apdrStatsTabLocSessionListener);
	}

}
