/*
 * Holds process-wide state for the app as an Application singleton: session and app configuration,
 * the location session manager, the device log manager, and small pieces of UI and playback state
 * that activities share through getInstance(). onCreate picks a storage root, external when
 * writable storage is mounted and internal otherwise, then starts text-to-speech and calls
 * initialize(). initialize() builds the folder tree, writes default settings, reloads the last
 * configuration and can start non-session on-device logging. initAPIs() registers the location
 * connection managers, creates the LocSessionMgr and switches the configured API type to one that
 * is available. initAPIs() must follow initialize(), because it writes into the
 * SessionConfigParams that initialize() creates.
 */
package com.qualcomm.qct.dlt;

import android.app.Application;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.qualcomm.qct.dlt.proximity.ProximityMgr;
import com.qualcomm.qct.dlt.utils.Alarms;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.android.AndroidLocConnectionMgr;
import com.qualcomm.qct.locapi.gpl.GplServiceLocConnectionMgr;
import com.qualcomm.qct.locapi.qc.QCLocConnectionMgr;
import com.qualcomm.qct.locapi.qc2.QCLocApi2ConnectionMgr;
import com.qualcomm.qct.locsession.DeviceLogMgr;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.LocSessionMgr;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;
import com.qualcomm.qmapbridge.GplsBridgeMgr;
import com.qualcomm.qmapbridge.MapBridgeMapActivity;
import com.qualcomm.qti.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class DLTApplication extends Application {

    /**
     * Text-to-speech engine created in onCreate; its language is set to UK English only when the
     * init callback does not report ERROR.
     */
    public TextToSpeech t1;
    private static final String TAG = "DLTApplication";
    /**
     * Set by the constructor, so getInstance() returns this object once the framework has built
     * the Application; Android creates one per process.
     */
    private static DLTApplication application;
    /**
     * Static, so the value is shared by every caller whichever instance they reach it through; the
     * accessors only log and copy it.
     */
    private static long CurrentLocEvent;
    /**
     * Storage root chosen in onCreate, set only when external storage was writable at that moment;
     * it stays null when internal storage is used.
     */
    private String DEFAULT_SD_CARD_PATH = null;
    /**
     * Path of Diag.cfg inside a diag_logs folder under the chosen storage root; used as the
     * on-device logging mask file.
     */
    private String DEFAULT_DIAG_CONFIG_FILE = null;
    private SessionConfigParams sessionConfigParams;
    private AppConfigParams appConfigParams;
    /**
     * One-shot handoff between activities: getActivityParam removes a non-null value as it returns
     * it, so a second read of the same key gives null.
     */
    private HashMap<String, Object> activityParams = new HashMap<String, Object>();

    /**
     * Default text size until setTextSize changes it.
     */
    private int textSize = 14;
    private LocSessionMgr locSessionMgr;
    private Alarms alarms = new Alarms();
    private DeviceLogMgr deviceLogMgr = null;
    private boolean sessionPlaybackMode = false;
    private String sessionPlaybackFile = "";
    private String sessionPlaybackPath = "";
    /**
     * Guards initAPIs so the registration sequence runs once; onTerminate clears it so the
     * sequence can run again.
     */
    private boolean apisInitialized = false;
    protected boolean googleMapsAvailable = false;
    private boolean isRLEnabled = false;

    protected ZPPDisplayInfoActivity zppDispInfoAct = null;

    public long GetCurrentLocEvent() {
        Log.d(TAG, "GetCurrentLocEvent is " + CurrentLocEvent);
        return CurrentLocEvent;
    }

    public void SetCurrentLocEvent(long currentLocEvent) {
        Log.d(TAG, "SetCurrentLocEvent is " + currentLocEvent);
        CurrentLocEvent = currentLocEvent;
    }

    public ZPPDisplayInfoActivity getZppDispInfoAct() {
        Log.i("DLTApplication", "getZppDispInfoAct: " + zppDispInfoAct);
        return zppDispInfoAct;
    }

    public void setZppDispInfoAct(ZPPDisplayInfoActivity zppDispInfoAct) {
        Log.i("DLTApplication", "setZppDispInfoAct: " + zppDispInfoAct);
        this.zppDispInfoAct = zppDispInfoAct;
    }

    public boolean isGoogleMapsAvailable() {
        return googleMapsAvailable;
    }

    public void setGoogleMapsAvailable(boolean googleMapsAvailable) {
        this.googleMapsAvailable = googleMapsAvailable;
    }

    public String getSessionPlaybackFile() {
        return sessionPlaybackFile;
    }

    public void setSessionPlaybackFile(String sessionPlaybackFile) {
        this.sessionPlaybackFile = sessionPlaybackFile;
    }

    public String getSessionPlaybackPath() {
        return sessionPlaybackPath;
    }

    public void setSessionPlaybackPath(String sessionPlaybackPath) {
        this.sessionPlaybackPath = sessionPlaybackPath;
    }

    public boolean isSessionPlaybackMode() {
        return sessionPlaybackMode;
    }

    public void setSessionPlaybackMode(boolean playbackEnabled) {
        this.sessionPlaybackMode = playbackEnabled;
    }

    public Alarms getAlarms() {
        return alarms;
    }

    public void addAlarm(int alarmId, String alarmText) {
        if (alarms != null) {
            alarms.addAlarm(alarmId, alarmText);
        }
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    /**
     * Recording the instance here, before onCreate runs, lets getInstance() work from onCreate and
     * everything it calls.
     */
    public DLTApplication() {

        application = this;
    }

    public static DLTApplication getInstance() {
        return application;
    }

    public LocSessionMgr getLocSessionMgr() {
        return locSessionMgr;
    }

    /**
     * Reads the hidden .lastconfigused properties file in the internal files dir and loads the
     * configuration it names into SessionConfigParams. The stored value has no extension, so
     * ".properties" is appended; for example "X/dlt/config/gps" loads
     * "X/dlt/config/gps.properties". Returns true only when that read succeeds. A missing file, a
     * missing key or an I/O error gives false.
     */
    public boolean loadLastSessionConfig() {

        String fileName = this.getFilesDir().getPath() + "/.lastconfigused";
        Properties p = new Properties();
        FileInputStream fis = null;
        p.clear();
        try {
            fis = new FileInputStream(fileName);
            p.load(fis);
            // only 1 property
            String configFile = p.getProperty("LastConfigUsed");
            // When the LastConfigUsed key is absent the method falls through and returns false.
            if (configFile != null) {
                if (getSessionConfigParams().ReadFromFile(configFile + ".properties")) {


                    return true;
                }
                return false;
            }
            fis.close();
        }

        catch (FileNotFoundException e) {
            return false;
        }

        catch (IOException e) {
            return false;
        }

        finally {
            // Runs on every exit path, including the early returns inside the try, so the stream
            // is closed each time; close errors are ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return false;

    }

    /**
     * Writes the counterpart of loadLastSessionConfig: a single LastConfigUsed key in the same
     * internal file. The value is the current config dir plus the config name, so it points at
     * external storage when external storage is available at save time. Write errors are swallowed
     * silently.
     */
    public void saveLastSessionConfig() {

        String fileName = this.getFilesDir().getPath() + "/.lastconfigused";
        Properties p = new Properties();
        FileOutputStream fos;
        p.clear();
        // Example: with app path "R/dlt" and config name "gps" the stored value is
        // "R/dlt/config/gps", which the loader later extends with ".properties".
        String lastConfigUsed = getAppConfigPath() + "/"
                + this.getSessionConfigParams().getConfigName();
        try {
            fos = new FileOutputStream(fileName);
            p.setProperty("LastConfigUsed", lastConfigUsed);
            p.store(fos, "");

            fos.close();

        }

        catch (FileNotFoundException e) {

        }

        catch (IOException e) {

        }

    }

    /**
     * Registers each location back end in its own try block, so one failure does not stop the
     * others. The order is Android, the GPL service (only if supported), the Izat SDK via
     * reflection (not on wearables), LocAPI2, and LocAPI1 only as a fallback for LocAPI2. It then
     * records the QC API level, creates and initiates the LocSessionMgr, and replaces the
     * configured API type if that type's back end is unavailable.
     */
    public void initAPIs() throws Exception {

        Log.i(TAG, "DLTApplication::initAPIs()");

        // This toast showing the diag config path appears on every call, including calls that find
        // the APIs already initialized.
        Toast toast1 = Toast.makeText(DLTApplication.getInstance()
        .getApplicationContext(), DEFAULT_DIAG_CONFIG_FILE,
        Toast.LENGTH_LONG);
        toast1.setGravity(Gravity.BOTTOM, 0, 0);
        toast1.show();
        Log.i(TAG,
        DEFAULT_DIAG_CONFIG_FILE);

        if (apisInitialized) {
            Log.i(TAG, "initAPIs() - already init'd");
        } else {
            Log.i(TAG, "initAPIs() - initializing");

            boolean loadedLocApi2 = false;
            // The context is handed over before any manager is registered.
            LocConnectionMgr.setContext(this.getApplicationContext());

            // load Android API
            try {
                LocConnectionMgr.registerLocConnectionMgr(new AndroidLocConnectionMgr());
                Log.i(TAG, "initAPIs() - Android API loaded");
            } catch (Exception e) {
                Log.e(TAG, "Failed to register Android LocManager with error: " + e.toString());
            }

            // load GplService Api
            try {
                if (GplsBridgeMgr.isGPLSupported(this)){
                    LocConnectionMgr.registerLocConnectionMgr(new GplServiceLocConnectionMgr());
                    Log.i(TAG, "initAPIs() - GPL Service loaded");
                } else {
                    Log.i(TAG, "initAPIs() - GPL Service is not supported");
                }

            } catch (Exception e) {
                Log.e(TAG, "Failed to register GPL LocManager with error: "	+ e.toString());
            }

            //load IzatSDK Api
            if (Utility.IsWearableDevice() == false) {
                try {
                    Log.i(TAG,"initAPIs() - Calling through Reflection at runtime");

                    String izatPackage = "com.qualcomm.qti.locapi.izat.IzatSDKLocConnectionMgr";
                    Class izat = Class.forName(izatPackage);

                    if (izat != null) {
                        Log.i(TAG, "initAPIs - found izat class");
                        Object obj = izat.newInstance();
                        LocConnectionMgr.registerLocConnectionMgr((LocConnectionMgr) obj);
                    } else {
                        Log.e(TAG, "Izat sdk is not present");
                    }
                } catch (ClassNotFoundException cnf) {
                    Log.e(TAG, "IZAT API is not supported " + cnf.toString());
                } catch (Exception e) {
                    Log.e(TAG, "Failed to register IzatSDK LocManager with error: " + e.toString());
                }
            }

            // load LocApi2
            try {
                LocConnectionMgr.registerLocConnectionMgr(new QCLocApi2ConnectionMgr());
                Log.i(TAG, "initAPIs() - locAPI2 loaded");
                // Set only when registration returned without throwing; it decides both the
                // LocAPI1 fallback and the API level recorded below.
                loadedLocApi2 = true;
            } catch (Exception e) {
                Log.e(TAG, "Failed to register LocAPI2 LocManager with error: "
                        + e.toString());
            }

            // load LocApi
            if (!loadedLocApi2) {
            try {
                LocConnectionMgr.registerLocConnectionMgr(new QCLocConnectionMgr());
                    Log.i(TAG, "initAPIs() - locAPI1 loaded");
                } catch (Exception e) {
               Log.e(TAG, "Failed to register Qualcomm LocManager with error: "
                    + e.toString());
                }
            }

            if (loadedLocApi2) {
                // Needs sessionConfigParams from initialize(); calling initAPIs first would
                // dereference null here.
                sessionConfigParams.setQcLocApiLevel(LocSession.QC_LOC_API_2);
            } else {
                sessionConfigParams.setQcLocApiLevel(LocSession.QC_LOC_API_1);
            }

            Log.d(TAG, "Creating LocSessionMgr()");
            // The session manager is created only after every registration above has been
            // attempted.
            locSessionMgr = new LocSessionMgr();
            Log.d(TAG, "Initiating LocSessionMgr()");
            locSessionMgr.initiate(this);

            Log.i(TAG, "initAPIs() - locSessionMgr init'd");

            // get the desired apiType from the last config used (should only apply on startup)
            int apiType = DLTApplication.getInstance().getSessionConfigParams().getApiType();
            // The API type comes from the configuration that loadLastSessionConfig restored during
            // initialize().
            int tempApiType = apiType;
            String Warning = "";

            // make sure the desired API is available, if not change it
            if (apiType == LocSession.LOC_API_QC) {
                if (DLTApplication.getInstance().getLocSessionMgr().isLocAPIAvailable() == false) {
                    tempApiType = LocSession.LOC_API_ANDROID;
                    Warning = "WARNING\n\nQMI Loc API  from config file will not be used.";
                }
            } else if (apiType == LocSession.LOC_API_ANDROID) {
                if (DLTApplication.getInstance().getLocSessionMgr().isAndroidAPIAvailable() == false) {
                    tempApiType = LocSession.LOC_API_QC;
                    Warning = "WARNING\n\nAndroid API Type from config file will not be used.";
                }
            } else if (apiType == LocSession.LOC_API_GPLS) {
                if (DLTApplication.getInstance().getLocSessionMgr().isGPLServiceAvailable() == false) {
                    tempApiType = LocSession.LOC_API_ANDROID;
                    Warning = "WARNING\n\nGPL service Type from config file will not be used.";
                }
            } else if (apiType == LocSession.LOC_API_IZAT) {
                if (DLTApplication.getInstance().getLocSessionMgr().isIzatSDKAvailable() == false) {
                    tempApiType = LocSession.LOC_API_ANDROID;
                    Warning = "WARNING\n\nIzat SDK Type from config file will not be used.";
                }
            } else {
                // No warning text is set for an unrecognised type, so the toast below is shown
                // with empty text.
                tempApiType = LocSession.LOC_API_ANDROID;
            }

            // notify of updated apiType
            if (apiType != tempApiType) {
                Toast toast = Toast.makeText(DLTApplication.getInstance()
                .getApplicationContext(), Warning,
                Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                apiType = tempApiType;

                // set the locConnMgr to one that is supported by the manager
                DLTApplication.getInstance().getSessionConfigParams()
                .setApiType(apiType);
            }

            // Set only after every step succeeds; if anything above throws out of the method, the
            // flag stays false and the next call repeats the whole sequence.
            apisInitialized = true;
            Log.i(TAG, "initAPIs() - complete");
        }
    }

    /**
     * Builds the config objects, then the internal and external folder trees, then writes
     * defaults, reloads the last session config, loads or creates the power config, loads the app
     * config, and optionally starts non-session logging. The order matters: defaults are written
     * from freshly constructed SessionConfigParams before the last config is loaded over them.
     */
    public void initialize() throws Exception {
        Log.i(TAG, "DLTApplication::initialize()");

        // Google Maps is treated as available unless the map bridge reports dump mode.
        googleMapsAvailable = !MapBridgeMapActivity.isDump();
        appConfigParams = new AppConfigParams(this);
        sessionConfigParams = new SessionConfigParams(this);

        // 1) we need these directories in internal memory
        String config_path = this.getFilesDir().getPath() + "/config";
        // The internal tree is created every time; makeDirectory leaves existing folders alone, so
        // repeat launches change nothing.
        makeDirectory(config_path);

        String session_path = this.getFilesDir().getPath() + "/sessions";
        makeDirectory(session_path);

        String playback_path = this.getFilesDir().getPath() + "/playback";
        makeDirectory(playback_path);

        String staticTruth_path = this.getFilesDir().getPath() + "/truth";
        makeDirectory(staticTruth_path);

        String coarsePos_path = this.getFilesDir().getPath() + "/coarsePos";
        makeDirectory(coarsePos_path);

        String xtraFile_path = this.getFilesDir().getPath() + "/xtra";
        makeDirectory(xtraFile_path);

        String suplCert_path = this.getFilesDir().getPath() + "/suplcerts";
        makeDirectory(suplCert_path);

        String dynamicTruth_path = this.getFilesDir().getPath()
                + "/dynamicTruth";
        makeDirectory(dynamicTruth_path);

        String proximityAlerts_path = this.getFilesDir().getPath()
                + "/proxalerts";
        makeDirectory(proximityAlerts_path);

        String proximityAlerts_Logs = this.getFilesDir().getPath()
                + "/proxalertsLogs";
        makeDirectory(proximityAlerts_Logs);

        String onDevice_nonSession_Logs = this.getFilesDir().getPath() + "/nonSessionLogs";
        makeDirectory(onDevice_nonSession_Logs);

        String wbiqFile_path = this.getFilesDir().getPath() + "/wbiq";
        makeDirectory(wbiqFile_path);

        String powerConfigFile_path = this.getFilesDir().getPath() + "/powerconf";
        makeDirectory(powerConfigFile_path);

        String sensorPlaybackFile_path = this.getFilesDir().getPath() + "/sensorplayback";
        makeDirectory(sensorPlaybackFile_path);

        String rfitFile_path = this.getFilesDir().getPath() + "/rfit";
        makeDirectory(rfitFile_path);

        // 2) if possible, we also need these directories on the SD Card
        if (isSDAvailable() == true) {
            // The external tree lives under "<root>/dlt" and is built only if the root folder
            // exists. Unlike the internal tree it also gets a stats folder, which getStatsPath
            // points at.
            File statsPath = new File(DEFAULT_SD_CARD_PATH);
            if (statsPath.exists())
            {
                config_path = DEFAULT_SD_CARD_PATH + "/dlt/config";
                makeDirectory(config_path);

                session_path = DEFAULT_SD_CARD_PATH + "/dlt/sessions";
                makeDirectory(session_path);

                playback_path = DEFAULT_SD_CARD_PATH + "/dlt/playback";
                makeDirectory(playback_path);

                staticTruth_path = DEFAULT_SD_CARD_PATH + "/dlt/truth";
                makeDirectory(staticTruth_path);

                coarsePos_path = DEFAULT_SD_CARD_PATH + "/dlt/coarsePos";
                makeDirectory(coarsePos_path);

                xtraFile_path = DEFAULT_SD_CARD_PATH + "/dlt/xtra";
                makeDirectory(xtraFile_path);

                suplCert_path = DEFAULT_SD_CARD_PATH + "/dlt/suplcerts";
                makeDirectory(suplCert_path);

                dynamicTruth_path = DEFAULT_SD_CARD_PATH + "/dlt/dynamicTruth";
                makeDirectory(dynamicTruth_path);

                proximityAlerts_path = DEFAULT_SD_CARD_PATH
                        + "/dlt/proxalerts";
                makeDirectory(proximityAlerts_path);

                proximityAlerts_Logs = DEFAULT_SD_CARD_PATH
                        + "/dlt/proxalertsLogs";
                makeDirectory(proximityAlerts_Logs);

                onDevice_nonSession_Logs = DEFAULT_SD_CARD_PATH + "/dlt/nonSessionLogs";
                makeDirectory(onDevice_nonSession_Logs);

                wbiqFile_path = DEFAULT_SD_CARD_PATH + "/dlt/wbiq";
                makeDirectory(wbiqFile_path);

                powerConfigFile_path = DEFAULT_SD_CARD_PATH + "/dlt/powerconf";
                makeDirectory(powerConfigFile_path);

                sensorPlaybackFile_path = DEFAULT_SD_CARD_PATH + "/dlt/sensorplayback";
                makeDirectory(sensorPlaybackFile_path);

                rfitFile_path = DEFAULT_SD_CARD_PATH + "/dlt/rfit";
                makeDirectory(rfitFile_path);

                String statsPath_Path = DEFAULT_SD_CARD_PATH + "/dlt/stats";
                makeDirectory(statsPath_Path);
            }
        }


        // 3) write the user (default) settings
        config_path = this.getFilesDir().getPath() + "/config/default";
        // Writing defaults here, before loadLastSessionConfig, stores the built-in values; doing
        // it after the load would save the last-used config as the default.
        sessionConfigParams.WriteToFile(config_path);
        if (isSDAvailable() == true) {
            config_path = DEFAULT_SD_CARD_PATH + "/dlt/config/default";
            sessionConfigParams.WriteToFile(config_path);
        }

         // 4) load the last session config
        loadLastSessionConfig();

        // 5) If available, Load power config file
        String strPowerConfigFilePath = getPowerConfigFilePath() + "/power.conf";
        // The power.conf location follows getAppPath, so it is external when storage is available.
        // An existing file is read; otherwise a default one is created. Either failure is only
        // logged, and the in-memory defaults remain.
        File powerConfigFile = new File(strPowerConfigFilePath);
        if (powerConfigFile.exists() && powerConfigFile.isFile())
        {
            Log.d(TAG, "Read Power Config file:" + strPowerConfigFilePath);
            if (!appConfigParams.ReadPowerConfig(strPowerConfigFilePath))
            {
                Log.d(TAG, "Read Power Config file failed. Use Default settings");
            }
        }
        else
        {
            Log.d(TAG, "Create Default Power Config file:" + strPowerConfigFilePath);
            if (!appConfigParams.CreateDefultPowerConfig(strPowerConfigFilePath))
            {
                Log.d(TAG, "Create Default Power Config file failed");
            }
        }

        // 6) load the last application config
        appConfigParams.ReadFromFile(this.getFilesDir().getPath()
        + "/.appConfigParams");

        // The app config is read from the hidden internal .appConfigParams file whatever the
        // storage state. Its result is not checked, so this line is logged even if the read
        // failed.
        Log.i(TAG, "App config params loaded from '" + this.getFilesDir().getPath() + "/.appConfigParams");
        // Blocks the calling thread for 250 ms, which is the main thread when called from
        // onCreate.
        Thread.sleep(250);

        // 7.) Enable non-session on-device logging if requested
        if (getInstance().getAppConfigParams().isNonSessionODLEnabled()) {
            // enableNonSessionODL does nothing while no DeviceLogMgr has been set through
            // setDeviceLogMgr.
            getInstance().enableNonSessionODL();
        }
    }

 // Enable ODL at App start.
    public void enableNonSessionODL() {

        // Starts diag logging into a new timestamped folder under nonSessionLogs, in memory-device
        // mode, and loads the Diag.cfg mask. On any failure it clears the NonSessionODLEnabled
        // flag so later starts skip this. If clearing the flag itself throws, it logs that and
        // returns without logging the original error.
        DeviceLogMgr deviceLogMgr = DLTApplication.getInstance().getDeviceLogMgr();

        if (deviceLogMgr != null) {
            try {
                Log.i(TAG, "Starting non-session ODL");

                // set the destination path
                String onDevice_nonSession_Logs = getInstance().getAppOnDeviceLoggingNonSessionPath();

                // get the local date/time
                Calendar cal = Calendar.getInstance();
                // Calendar.HOUR runs 0 to 11, so PM hours get 12 added; 3 PM gives HOUR 3, which
                // becomes 15.
                int hour = cal.get(Calendar.HOUR);
                if (cal.get(Calendar.AM_PM) == Calendar.PM && hour < 12) {
                    hour += 12;
                }
                // Produces "/YYYYMMDD_HHMMSS". MONTH is zero-based, hence the +1, so January (0)
                // prints as 01; hour 14, minute 5, second 9 end in "_140509".
                String curTime = String.format("/%4d%02d%02d_%02d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), hour, cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
                onDevice_nonSession_Logs += curTime;

                // The folder must exist before logging is switched into it.
                makeDirectory(onDevice_nonSession_Logs);

                deviceLogMgr.diagSwitchLogging(DeviceLogMgr.DIAG_MODE_MEMORY_DEVICE_MODE, onDevice_nonSession_Logs);
                deviceLogMgr.diagReadMaskFile(getInstance().getOnDeviceLoggingFilterFilePath());
            } catch (Exception e) {
                try {
                    getInstance().getAppConfigParams().setNonSessionODLEnabled(false);
                } catch (Throwable th) {
                    Log.e(TAG, "Failed to terminate non-session device log manager: " + th.toString());
                    return;
                }
                Log.e(TAG, "Failed to start non-session on-device logging with error: " + e.toString());
            }
        }
    }

    /**
     * Switches diag back to USB mode with no path, then terminates and re-initiates it, leaving
     * the manager initiated. Failures are only logged. The NonSessionODLEnabled flag is not
     * changed here.
     */
    public void disableNonSessionODL() {

        DeviceLogMgr deviceLogMgr = DLTApplication.getInstance().getDeviceLogMgr();

        // still not created - return
        if (deviceLogMgr == null) {
            return;
        }

        if (deviceLogMgr != null) {
            try {
                Log.i(TAG, "Stopping non-session ODL");
                deviceLogMgr.diagSwitchLogging(DeviceLogMgr.DIAG_MODE_USB_MODE, null);
                deviceLogMgr.diagTerminate();
                deviceLogMgr.diagInitiate();
            } catch (Exception e) {

                Log.e(TAG,
                        "Failed to stop non-session on-device logging with error: "
                                + e.toString());
            }
        }
    }

    /**
     * Uses mkdirs first, which creates missing parents. If that fails it tries
     * Files.createDirectory, which creates only the last element and throws when the parent is
     * missing or the path exists. Every exception is caught and logged, so callers never learn
     * whether the folder exists.
     */
    void makeDirectory(String path) {

        Log.d(TAG, "Create directory '" + path + "'");

        try {
            File statsPath = new File(path);

            // check if the directory currently exists
            if (statsPath.exists() == false) {
                if (statsPath.mkdirs() == false) {
                    Log.e(TAG, "Failed to create directory '" + path + "'");
                    File dir = new File(path);
                    Log.d(TAG,"Trying to createDirectory using NIO interface ");
                    Path NewDir = Files.createDirectory(dir.toPath());
                    Log.d(TAG,"Created the Dir : " +NewDir.toString());
                }
            }
        } catch (Exception ex) {
            Log.d(TAG, "Failed to create directory with Exception '"+ ex.getMessage());
            }
        }

    /**
     * Runs once when the process starts. It publishes this object as Utility.ApplicationContext,
     * fixes the storage root and the Diag.cfg path, starts text-to-speech, then calls
     * initialize(). initAPIs() is not called from here.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "DLTApplication::onCreate()");
        Utility.ApplicationContext = this;

        // initialize default sd card.
        try {

            // External case: the root comes from getBestExternalSDCardDirectory, and diag_logs is
            // created under it.
            if (isSDAvailable() == true) {
                DEFAULT_SD_CARD_PATH = getBestExternalSDCardDirectory();
                String diag_log_path = DEFAULT_SD_CARD_PATH + "/diag_logs";
                DEFAULT_DIAG_CONFIG_FILE = diag_log_path + "/Diag.cfg";
                makeDirectory(diag_log_path);
            }

            else {
                // Internal case: diag_logs goes under the files dir and DEFAULT_SD_CARD_PATH stays
                // null.
                String path = this.getFilesDir().getPath();
                Log
                        .i(TAG, "SD Card is not Available. path = getFilesDir "
                        + path);
                String diag_log_path = path + "/diag_logs";
                DEFAULT_DIAG_CONFIG_FILE = diag_log_path + "/Diag.cfg";
                makeDirectory(diag_log_path);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Failed to create directory with Exception '" + ex.getMessage());
            }


        // retrieve default system TTS

        t1 = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {

                    @Override
                    public void onInit(int status) {

                        if (status != TextToSpeech.ERROR)
                            t1.setLanguage(Locale.UK);
                    }

                });

        try {
            // Initialization errors are logged and not rethrown, so the app starts even if part of
            // initialize() did not run.
            initialize();
        } catch (Exception e) {
            Log.e(TAG,
                    "Application initialization failed with: " + e.toString(),
                    e);
        }

    }

    public SessionConfigParams getSessionConfigParams() {
        return sessionConfigParams;
    }

    public AppConfigParams getAppConfigParams() {
        return appConfigParams;
    }

    /**
     * Android calls onTerminate only in emulated process environments. When it does run, it stops
     * the session manager, then proximity, then every connection manager.
     */
    @Override
    public void onTerminate() {

        if (locSessionMgr != null) {
            locSessionMgr.terminate();
            locSessionMgr = null;
            // Clearing the flag together with the manager lets a later initAPIs call rebuild both.
            apisInitialized = false;
        }

        if (ProximityMgr.getInstance() != null) {
            ProximityMgr.getInstance().terminate();
        }

        LocConnectionMgr.terminateAllConnectionMgrs();
        super.onTerminate();
    }

    /**
     * Checks storage state on every call. Writable external storage gives "<root>/dlt"; otherwise
     * the internal files dir is used. These match the two trees that initialize() builds. The
     * value can therefore differ between calls if storage is mounted or removed.
     */
    public String getAppPath() {
        String path;
        if (isSDAvailable() == true) {
            path = DEFAULT_SD_CARD_PATH + "/dlt";

            Log
                    .i(TAG,
                            "SD Card is Available. path = DEFAULT_SD_CARD_PATH + dlt");
        } else {
            path = this.getFilesDir().getPath();
            Log
                    .i(TAG,
                            "SD Card is not Available. path = getFilesDir " + path);
        }

        return path;
    }

    /**
     * This and the following path getters only append a folder name to getAppPath(); only the
     * proximity-alert logs getter recreates its folder when missing.
     */
    public String getAppSessionsPath() {
        return getAppPath() + "/sessions";
    }

    public String getAppSessionPlaybackPath() {
        return getAppPath() + "/playback";
    }

    public String getAppConfigPath() {
        return getAppPath() + "/config";
    }

    public String getAppStaticTruthFilePath() {
        return getAppPath() + "/truth";
    }

    public String getAppCoarsePosPath() {
        return getAppPath() + "/coarsePos";
    }

    public String getAppXTRAFilePath() {
        return getAppPath() + "/xtra";
    }

    public String getAppSuplCertFilePath() {
        return getAppPath() + "/suplcerts";
    }

    public String getAppDynamicTruthFilePath() {
        return getAppPath() + "/dynamicTruth";
    }

    public String getAppProximityAlertsFilePath() {
        return getAppPath() + "/proxalerts";
    }

    /**
     * Recreates the folder if it was deleted after startup, so callers can write into it directly.
     */
    public String getAppProximityAlertsFileLogsPath() {
        String path = getAppPath() + "/proxalertsLogs";
        if(!path.isEmpty()){
            File file = new File(path);
            Log.i(TAG, "Checks the " + path + "exists");
            if(!(file.exists())){
                Log.i(TAG, "Path does not exist. So creating a new path again.");
                makeDirectory(path);
            }
        }
        return path;
    }

    public String getAppOnDeviceLoggingNonSessionPath() {
        return getAppPath() + "/nonSessionLogs";
    }

    public String getWBIQToolPath() {

        return getAppPath() + "/wbiq";
    }

    public String getRFITToolPath() {
        return getAppPath() + "/rfit";
    }

    public String getSensorPlaybackToolPath() {
        return getAppPath() + "/sensorplayback";
    }

    public String getPowerConfigFilePath()
    {
        return getAppPath() + "/powerconf";
    }

    public String getStatsPath() {
        return getAppPath() + "/stats";
    }

    /**
     * Returns the path fixed in onCreate, which does not follow later storage changes.
     */
    public String getOnDeviceLoggingFilterFilePath() {
        Log.d(TAG, "Path for DEFAULT_DIAG_CONFIG_FILE"
                        + DEFAULT_DIAG_CONFIG_FILE);
        return DEFAULT_DIAG_CONFIG_FILE;
    }

    public DeviceLogMgr getDeviceLogMgr() {
        return deviceLogMgr;
    }

    public void setDeviceLogMgr(DeviceLogMgr deviceLogMgr) {
        this.deviceLogMgr = deviceLogMgr;
    }

    /**
     * True only when the Diag.cfg file exists at the path chosen in onCreate.
     */
    boolean verifyOnDeviceLoggingFilterFilePresent() {
        String filterFilePath = DLTApplication.getInstance().getOnDeviceLoggingFilterFilePath();
        boolean isPresent = true;
        Log.d(TAG, "Path is " +filterFilePath);
        File filterFile = new File(filterFilePath);
        isPresent = filterFile.exists();
        if(isPresent  == false){
            Log.d(TAG, "File exist false");
        }
        return isPresent;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount is treated as unavailable, since both the
     * readable and writable flags must be true.
     */
    public static boolean isSDAvailable() {
        /*
         * Checks if external storage is available for read and write
         */

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();
        Log.d(TAG, "extStorageState " + state);
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d(TAG, "Environment.MEDIA_MOUNTED");
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            Log.d(TAG, "Environment.MEDIA_MOUNTED_READ_ONLY");
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            Log.d(TAG, "Environment.MEDIA NOT Present");
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return (mExternalStorageAvailable && mExternalStorageWriteable);
    }

    public Object getActivityParam(String key) {
        Object value = activityParams.get(key);
        // A key mapped to null is left in the map, because removal happens only for non-null
        // values.
        if (value != null) {
            activityParams.remove(key);
        }
        return value;
    }

    public void putActivityParam(String key, Object value) {
        activityParams.put(key, value);
    }

    /*
     * Find the best directory to store external file
     * 1. External SD card.
     * 2. Internal SD card.
    */
    private static String getBestExternalSDCardDirectory()
    {
        // Defaults to the app-specific external files dir. It switches to the SECONDARY_STORAGE
        // directory only when that exists, is writable, and already has or can get a dlt
        // subfolder. If the variable is unset, new File(null) throws NullPointerException, which
        // is caught, and the default is kept.
        String strTempFolder = "";

        // default it is set to the internal SD card
        String desiredPath = "";

        String internalPath = getInstance().getApplicationContext()
        .getExternalFilesDir(null).getAbsolutePath();
        desiredPath = internalPath;

        try {
            // first confirm that we have at least one EXTERNAL SD card
            String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

            File rawSecondaryStorages = new File(rawSecondaryStoragesStr);
            if (rawSecondaryStorages.exists()
            && rawSecondaryStorages.isDirectory()
                && rawSecondaryStorages.canWrite()) {
                strTempFolder = rawSecondaryStoragesStr;
                // Example: "/storage/sd1/" becomes "/storage/sd1/dlt", and "/storage/sd1" gets
                // "/dlt" appended; both give the same folder.
                if (strTempFolder.endsWith("/"))
                    strTempFolder += "dlt";
                else
                    strTempFolder += "/dlt";

                File statsPath = new File(strTempFolder);
                if (statsPath.exists() == false) {
                    if (statsPath.mkdirs() == false)
                    {
                        Log.d(TAG, "Find SD Card writable but can't create directory '" + strTempFolder + "'");
                    }
                    else
                    {
                        // Returns the storage root, not the dlt folder, because getAppPath and
                        // initialize append "/dlt" themselves.
                        desiredPath = rawSecondaryStoragesStr;
                        Log.d(TAG, "Find SD Card Mounted:" + rawSecondaryStoragesStr);
                    }
                } else
                {
                    desiredPath = rawSecondaryStoragesStr;
                    Log.d(TAG, "Find SD Card Mounted:" + rawSecondaryStoragesStr);
                }
            } else
            {
                Log.d(TAG, "Find SD Card but can't write:" + rawSecondaryStoragesStr);
            }

        } catch (Exception  ex)
        {
            Log.d(TAG, "Failed to create directory with Exception '" + ex.getMessage());
        }

        Log.i(TAG, "Path for external " + desiredPath);

        return desiredPath;

    }

    public boolean GetIsRLEnabled() {
        return isRLEnabled;
    }

    public void SetIsRLEnabled(boolean isRL) {
        this.isRLEnabled = isRL;
    }
}
