package com.qualcomm.qct.locsession.standard;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.DynamicTruthEntry;
import com.qualcomm.qct.dlt.proximity.ProximityDciReport;
import com.qualcomm.qct.dlt.utils.FileLogger;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.dlt.utils.timer.Timer;
import com.qualcomm.qct.dlt.utils.timer.TimerEventHandler;
import com.qualcomm.qct.locapi.ApplicationIdConfigParams;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LocAPIVersion;
import com.qualcomm.qct.locapi.NMEAReportEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.UTCTime;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qct.locsession.DeviceLogMgr;
import com.qualcomm.qct.locsession.LocSessionMgr;
import com.qualcomm.qct.locsession.LocSessionStateMachine;
import com.qualcomm.qti.diagservice.DciApdrReport;
import com.qualcomm.qti.diagservice.DciReportListener;

import java.util.GregorianCalendar;
import java.util.Random;
import java.util.TimerTask;

/**
 *  This class is the base state machine class
 *  
 */
public abstract class BaseStateMachine extends LocSessionStateMachine implements Runnable, TimerEventHandler
{
   
    static final String TAG = BaseStateMachine.class.getSimpleName();

    /**
     * Message codes travel in Message.arg1, not Message.what. The handler in run() dispatches on
     * arg1 and ignores codes it does not know.
     */
    protected static final int MSG_START_SESSION                = 1;
    protected static final int MSG_STOP_SESSION                 = 2;
    protected static final int MSG_SESSION_ENDED_WITH_ERROR     = 3;
    protected static final int MSG_INTERVAL_TIMER_EXPIRED       = 4;
    protected static final int MSG_PAUSE_SESSION                = 5;
    protected static final int MSG_RESUME_SESSION               = 6;

    /**
     * Value 3 is not used. Every state needs a case in getStateName, or listeners receive
     * "Unknown" from fireStateChange.
     */
    public static final int STATE_UNDEFINED                     = 0;
    public static final int STATE_STARTING_SESSION              = 1;
    public static final int STATE_WAITING_FOR_FIX               = 2;
    public static final int STATE_PAUSE_INTERVAL                = 4;
    public static final int STATE_WAITING_FOR_GPS_ENGINE_STOP   = 5;
    public static final int STATE_ENDING_SESSION                = 6;
    public static final int STATE_SESSION_ENDED                 = 7;
    public static final int STATE_WAITING_FOR_FIX_TO_PAUSE      = 8;
    public static final int STATE_SESSION_PAUSED                = 9;

    /**
     * Degree/radian conversions in getRandomPosFromTruth both use C_PI, so the round trip stays
     * consistent. The WGS84 values satisfy B = A(1-F) = 6356752.314 m, E2 = F(2-F), R2 = 1-E2 and
     * 1MF = 1-F; change them together.
     */
    protected static final double C_PI                          = 3.1415926535898;
    protected static final double PE_WGS84_A                    = 6.378137E06;                  /* 6378137 meters*/
    protected static final double PE_WGS84_F                    = 0.0033528107031880554;        /* flattening */
    protected static final double PE_WGS84_B                    = 6.356752314E06;               /* B=A*(1-F)*/
    protected static final double PE_WGS84_E2                   = 0.006694380066764705;
    protected static final double PE_WGS84_R2                   = 0.9933056199332353;           /* R2=1-E2*/
    protected static final double PE_WGS84_1MF                  = 0.996647189296812;

    protected SessionConfigParams   configParams;
    protected FixCriteria           fixCriteria;
    protected ApplicationIdConfigParams appIdParams;


    protected LocSessionMgr         locSessionMgr;
    protected Handler               handler;
    protected Thread                thread;

    protected FileLogger            nmeaLogger;
    protected FileLogger            zppInfoLogger;
    protected FileLogger            autoCPIInjectedPosLogger;
    protected FileLogger            autoCPITruthLogger;
    protected FileLogger            locAPILogger;

    /* last UTC Timestamp at which injectCoarsePositionInfo() was called */
    protected long                  lastCpiInjectionUtcMsec = 0;

    protected java.util.Timer       intervalTimer           = null;
    protected Timer                 cpiInjectionRateTimer;
    protected Timer                 cpiAltValIntervalTimer;
    protected Timer                 zppRequestTimer;
    protected Timer                 firstFixDelayTimer;
    protected Timer                 zppInitOffsetRequestTimer;

    /**
     * Change it only through setCurrentState so listeners are notified. It is written on the
     * handler thread and read from caller threads in stopSession.
     */
    protected int                   currentState            = STATE_UNDEFINED;

    /* offset between GPS receiver time and local system time (GPS receiver time minus AP local time) */
    protected long                  gpsRcvrAndLocalTimeDiff = 0;
    /* true if received time from GPS receiver (after launching the session).  Before we get the first 
       receiver time stamp, we need to read the system time and attach receiver time offset later.
       After that, we can directly use system time.  */
    protected boolean               gpsRcvrTimeReceived     = false;

    protected boolean               useInitialInjectionValues = true;
    protected boolean               randomizePosEnabled = false;
    protected boolean               randomizeReliabilityEnabled = false;
    protected boolean               randomizeOnlyAtSessStart = false;
    /**
     * Sent as a byte, so values outside -128..127 wrap. Loaded by setAutoCpiValues.
     */
    protected int                   horizConfidence;
    protected int                   vertConfidence;

    protected int                   horizReliability;
    protected int                   vertReliability;

    /**
     * Degrees and meters. Holds the static truth, or the one-time perturbed position.
     */
    protected double                autoCpiLat = 0.0;
    protected double                autoCpiLon = 0.0;
    protected double                autoCpiAlt = 0.0;
    /**
     * Defaults used when no randomized uncertainty has been drawn.
     */
    protected double                autoCpiUncCircular = 50.0;
    protected double                autoCpiUncVert = 10.0;

    protected boolean               seedSet = false;
    protected int                   maxCep95;
    protected int                   minCep95;
    protected int                   altUnc95;

    protected Random random = new Random();

    // DLT specific member variables
    private int dci_client_id = -1;
    /**
     * Built while the constructor runs, so the listener binds to the looper of the thread that
     * constructs this machine, not to the handler thread started in the constructor.
     * Looper.myLooper() returns null if that thread has no looper.
     */
    protected DciReportListenerImpl dciReportLisenterImpl = new DciReportListenerImpl();

    /**
     * The handler is assigned only inside run() on the new thread. stopSession,
     * stopSessionWithError, pause and resume need run() to have created it before they are called.
     */
    BaseStateMachine (LocStandardSession aLocSession)
    {
        super (aLocSession);

        locConnection = aLocSession.getLocConnection();
        configParams = aLocSession.getConfigParams();
        fixCriteria = configParams.getFixCriteria();
        appIdParams = configParams.getAppIdParams();

        setCurrentState (STATE_STARTING_SESSION);

        // Start the thread
        thread = new Thread(this);
        // Started last: run() immediately queues MSG_START_SESSION, and onStartSession reads
        // configParams, fixCriteria and locConnection set above.
        thread.start();
    }

    /**
     * This method called to stop the session. 
     */
    public void stopSession()
    {
        // Guards only against the fully ended state; a call during STATE_ENDING_SESSION still
        // posts another stop. Once the looper has quit, Handler.sendMessage drops the message and
        // returns false.
        if (currentState == STATE_SESSION_ENDED)
            return;

        // The base class part runs right away on the caller's thread. The rest of the teardown
        // happens in onSessionEnd on the handler thread.
        super.stopSession();

        Message message = Message.obtain();
        message.arg1 = MSG_STOP_SESSION;
        handler.sendMessage(message);
    }

    /**
     * This method is called by the derived class to stop the session with an error message
     * @param   errorMessage
     * 	                    A string containing the error message
     */
    public void stopSessionWithError (String errorMessage, Exception exception)
    {
        // already stopped or stopping the session
        if (currentState == STATE_SESSION_ENDED)
            return;

        String strToLog = errorMessage;
        if (exception !=null)
        {
            String stackTrace = StackTrace.getStackTrace(exception);
            strToLog += " stack: " + stackTrace;
        }
        Log.e(TAG, strToLog);

        // Handled on the handler thread by onSessionTerminatedByError, which calls stopSession, so
        // teardown runs in a later message. Only errorMessage is passed on; the stack trace goes
        // only to the log.
        Message message = Message.obtain();
        message.arg1 = MSG_SESSION_ENDED_WITH_ERROR;
        message.obj = errorMessage;
        handler.sendMessage(message);
    }

    /**
     * Posts only, with no state check here; onSessionPaused handles it on the handler thread. Like
     * resume, it needs the handler to exist.
     */
    public void pause() throws Exception
    {
       Message message = Message.obtain();
       message.arg1 = MSG_PAUSE_SESSION;
       handler.sendMessage(message);
    }

    public void resume() throws Exception
    {
       Message message = Message.obtain();
       message.arg1 = MSG_RESUME_SESSION;
       handler.sendMessage(message);
    }
    /**
     * This is the run() method for the thread
     */
    public void run()
    {
        // Looper.prepare() must come before the Handler is created: the no-argument Handler binds
        // to this thread's looper and throws if there is none.
        Looper.prepare();
        handler = new Handler()
        {
            public void handleMessage (Message msg)
            {
                try
                {
                    if (msg.arg1 == MSG_START_SESSION)
                        onStartSession();
                    else if (msg.arg1 == MSG_SESSION_ENDED_WITH_ERROR)
                        onSessionTerminatedByError ((String) msg.obj);
                    else if (msg.arg1 == MSG_STOP_SESSION)
                    {
                        // Looper.quit() discards messages still queued, so anything posted after
                        // the stop is dropped and run() returns, ending the thread.
                        onSessionEnd();
                        handler.getLooper().quit();
                       
                    }
                    else if (msg.arg1 == MSG_INTERVAL_TIMER_EXPIRED)
                        onIntervalTimer();
                    else if (msg.arg1 == MSG_PAUSE_SESSION)
                       onSessionPaused();
                    else if (msg.arg1 == MSG_RESUME_SESSION)
                       onSessionResumed();
                }
                catch (Exception ex)
                {
                    // Exceptions are logged and swallowed so that one failing message does not end
                    // the loop.
                    StackTrace.logError (TAG, "handleMessage() caught exception while processing a message : " + ex.toString(), ex);
                }
            }
        };

        // Send an init message to the loop
        Message message = Message.obtain();
        // Queued before Looper.loop() starts, so onStartSession runs before any message posted
        // after this point.
        message.arg1 = MSG_START_SESSION;
        handler.sendMessage (message);

        // Start the thread's loop;
        Looper.loop();
    }

    /**
     * This method is called to start the session
     */
    public void onStartSession() throws Exception
    {
        // Runs on the handler thread, so the sleeps below delay every other queued message. Any
        // failure ends the session with an error and leaves the state at STATE_STARTING_SESSION.
        // STATE_WAITING_FOR_FIX is set only after all steps succeed.
        try
        {
            boolean delayStartFix = false;
            LocAPIVersion locAPIVersion = locConnection.getLocAPIVersion();
    
            Log.i (TAG, "Loc API Version: " + (int) locAPIVersion.getMajor() + "." + (int) locAPIVersion.getMinor());
    
            if (fixCriteria != null) {
                // Intermediate reports are forced on regardless of config, so onPosIntermediate
                // receives positions that feed performAutoCPI. This changes the FixCriteria held
                // by configParams.
                fixCriteria.setIntermediate_pos_report_enabled(true);
                locConnection.setFixCriteria(fixCriteria);
            }

            if (appIdParams != null) {
                locConnection.setAppIdParams(appIdParams);
            }

            // What the engine reports back, not what was requested, is stored on the session.
            FixCriteria queriedFixCriteria = locConnection.getFixCriteria();
            Log.i (TAG, "Fix criteria params queried from GPS Engine:" + "\n" + queriedFixCriteria.toString());
            getLocStandardSession().setFixCriteriaFromModem(queriedFixCriteria);
    
            /* init NMEA logger */
            nmeaLogger = new FileLogger();
            // Created before the playback check, so NMEA is logged in playback too.
            nmeaLogger.initiate (locSession.getSessionDirPath(), locSession.getFileBaseName() + ".nmea", configParams.isCombineSessLoopLogs());
    
            // No need to start on-device logging and save properties during playback
            if (!DLTApplication.getInstance().isSessionPlaybackMode()) {

                // write the config parameters to properties file
                String propertiesFileName = locSession.getSessionDirPath() + "/" + locSession.getFileBaseName() + ".properties";
                configParams.WriteToFile (propertiesFileName);

                initDCI();

                // Init On-Device Logging
                if (configParams.isOnDeviceLoggingEnabled())
                {
                    try
                    {
                        startOnDeviceLogging();
                    }
                    catch (Exception ex)
                    {
                        Log.e (TAG, "Failed to start on-device logging with error: " + ex.toString());
                    }
                }

                if (configParams.isLogLocAPI())
                {
                    locAPILogger = new FileLogger();
                    locAPILogger.setNewLineString("\r\n");
                    locAPILogger.initiate (locSession.getSessionDirPath(), locSession.getFileBaseName() + "_APIs.log", configParams.isCombineSessLoopLogs());
                    locConnection.setLocAPILogger(locAPILogger);
                }
            }

            // Only an iteration value of 0 or 1 pushes NMEA, PE and LPP config to the engine;
            // later loop iterations skip it.
            if (configParams.getSessionLoopIteration() <= 1)
            {
                locConnection.setNMEAConfig(configParams.getNmeaConfig());
                locConnection.setPEConfigParams(configParams.getPEConfigParams());
                locConnection.setLPPConfigParams(configParams.getLppConfigParams());
            }

            // perform in order: delete assistance data; wait after delete (if any time to wait); inject UTC time (if desired); inject CPI
            if (configParams.getAssistDeleteMask() != 0)
            {
                locConnection.deleteAsstanceData(configParams.getAssistDeleteMask());
    
                // Configured in seconds, and fractions are allowed: 2.5 gives 2500 ms. The sleep
                // blocks the handler thread. A negative value makes Thread.sleep throw, which ends
                // the session with an error.
                long sleepInMsec = (long) (configParams.getDelayAfterDeleteAssistanceData() * 1000);
                Thread.sleep(sleepInMsec);
    
                Log.i (TAG, "onStartSession: Thread was in sleep for " + sleepInMsec + " milliseconds after deleteAssistanceData");
            }
    
            if (configParams.isInjectUTCTime())
            {
                GregorianCalendar cal = new GregorianCalendar();
                UTCTime utcTime = new UTCTime();
                utcTime.setUtcTimeMsec(cal.getTimeInMillis());
                utcTime.setTunc(configParams.getUtcTimeInjectionUnc());
                locConnection.setUTCTime(utcTime);
            }
    
            // Configure injection values.
            if (configParams.getAutoCpiParams().isAutoCPIEnabled())
            {
                // Read the current randomization settings from the auto CPI parameters
                randomizePosEnabled = configParams.getAutoCpiParams().isRandomizePosEnabled();
                randomizeReliabilityEnabled = configParams.getAutoCpiParams().isRandomizeReliabilityEnabled();
                randomizeOnlyAtSessStart = configParams.getAutoCpiParams().isRandomizeOnlyAtSessionStart();
    
                Log.i (TAG, "AutoCPI: Static " + configParams.getAutoCpiParams().isAutoStaticCPIEnabled() + ", Dynamic " + configParams.getAutoCpiParams().isAutoDynamicCPIEnabled());
                Log.i (TAG, "AutoCPI: Randomize (Pos " + randomizePosEnabled + ", Rel " + randomizeReliabilityEnabled + ", SessStart " + randomizeOnlyAtSessStart + ", Alt Vals " + configParams.getAutoCpiParams().isAlternateValInjectionEnabled());
    
                // Initialize the seed
                random.setSeed(System.currentTimeMillis());
    
                autoCPIInjectedPosLogger = new FileLogger();
                autoCPIInjectedPosLogger.initiate (locSession.getSessionDirPath(), locSession.getFileBaseName() + ".cpi", configParams.isCombineSessLoopLogs());
    
                autoCPITruthLogger = new FileLogger();
                autoCPITruthLogger.initiate (locSession.getSessionDirPath(), locSession.getFileBaseName() + ".cpi_truth", configParams.isCombineSessLoopLogs());
    
                // Must run before the static injection below: it loads the confidence, reliability
                // and CEP95 ranges that the injection and getRandomPosFromTruth read.
                setAutoCpiValues();
    
                // if static injection is needed, we have a single position that we can inject here
                if (configParams.getAutoCpiParams().isAutoStaticCPIEnabled())
                {
                    long validMask;
                    double[] autoTruthPos = new double[3];
                    double[] autoEpiPos = new double[3];
                    double[] epiUnc = new double[3];
                    CoarsePositionInfo cpi = new CoarsePositionInfo();
                    validMask = configParams.getAutoCpiParams().getValidMask();
                    validMask |= 0x200L;   // set this bit to indicate that UTC timestamp field is invalid.
                    autoCpiLat = configParams.getAutoCpiParams().getLat();
                    autoCpiLon = configParams.getAutoCpiParams().getLon();
                    autoCpiAlt = configParams.getAutoCpiParams().getAlt();
                    autoTruthPos[0] = autoCpiLat;
                    autoTruthPos[1] = autoCpiLon;
                    autoTruthPos[2] = autoCpiAlt;
    
                    // Start by randomizing the position if we should randomize
                    if (randomizePosEnabled)
                    {
                        getRandomPosFromTruth(autoTruthPos, autoEpiPos, epiUnc);
                        autoCpiUncCircular = epiUnc[0];
                        autoCpiUncVert = epiUnc[2];
                        // With one-time randomization the perturbed position overwrites the stored
                        // static position, and the uncertainty fields keep the drawn values. Every
                        // later static injection then repeats this exact CPI. Otherwise the stored
                        // position stays the configured truth and each later injection perturbs it
                        // afresh.
                        if (randomizeOnlyAtSessStart)
                        {
                            autoCpiLat = autoEpiPos[0];
                            autoCpiLon = autoEpiPos[1];
                            autoCpiAlt = autoEpiPos[2];
                        }
                    }
                    else
                    {
                        autoEpiPos[0] = autoTruthPos[0];
                        autoEpiPos[1] = autoTruthPos[1];
                        autoEpiPos[2] = autoTruthPos[2];
                    }
    
                    // set timestamps to zero (which means unknown) for static CPI injection
                    cpi.setTimestamp_utc(0);
                    cpi.setLatitude(autoEpiPos[0]);
                    cpi.setLongitude(autoEpiPos[1]);
                    cpi.setAltitude_wrt_ellipsoid((float)autoEpiPos[2]);
                    cpi.setConfidence_horizontal((byte)horizConfidence);
                    cpi.setConfidence_vertical((byte)vertConfidence);
                    cpi.setHor_unc_circular((float)autoCpiUncCircular);
                    cpi.setVert_unc((float)autoCpiUncVert);
    
                    int horRel = horizReliability;
                    int vertRel = vertReliability;
                    if (randomizeReliabilityEnabled)
                    {
                        // Reliability draw: below 0.25 gives 2 (25% of draws), 0.25 up to 0.35
                        // gives 3 (10%), and anything else gives 4 (65%). Horizontal and vertical
                        // always get the same value.
                        double relFactor = rand();
    
                        if (relFactor < 0.25)
                        {
                            horRel = vertRel = 2;
                        }
                        else if (relFactor < 0.35)
                        {
                            horRel = vertRel = 3;
                        }
                        else
                        {
                            horRel = vertRel = 4;
                        }
                        // Stores the drawn reliability for reuse by later injections.
                        // setAutoCpiValues overwrites it whenever it runs again, such as on each
                        // alternate-value toggle.
                        if (randomizeOnlyAtSessStart)
                        {
                            horizReliability = horRel;
                            vertReliability = vertRel;
                        }
                    }
                    cpi.setVertReliability(vertRel);
                    cpi.setHorReliability(horRel);
                    cpi.setValid_mask(validMask);
    
                    try
                    {
                        Log.i (TAG, "AutoCPI: Injecting CPI");
                        locConnection.injectCoarsePositionInfo (cpi);
    
                        // CPI successfully injected
                        GregorianCalendar cal = new GregorianCalendar();
                        // Recorded on the AP clock, not in receiver time; performAutoCPI shifts it
                        // when the first receiver timestamp arrives. If the injection throws, it
                        // stays 0.
                        lastCpiInjectionUtcMsec = cal.getTimeInMillis();
    
                        if (autoCPIInjectedPosLogger != null)
                        {
                            autoCPIInjectedPosLogger.write("\n" + "CPI:" + "\n" + cpi.toString() + "\n");
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.e (TAG, "AutoCPI: injectCoarsePositionInfo threw exception.");
                    }
                }
    
                // Repeats every injectionRate seconds; 30 gives 30000 ms. It is started in dynamic
                // mode too, where injectCoarsePosition returns early until a receiver timestamp
                // arrives.
                cpiInjectionRateTimer = new Timer ("cpiInjectionRateTimer", this);
                cpiInjectionRateTimer.startRepeat (configParams.getAutoCpiParams().getInjectionRate() * 1000, false);
    
                if (configParams.getAutoCpiParams().isAlternateValInjectionEnabled())
                {
                    cpiAltValIntervalTimer = new Timer ("cpiAltValIntervalTimer", this);
                    cpiAltValIntervalTimer.startRepeat (configParams.getAutoCpiParams().getAlternateValInjectionInterval() * 1000, false);
                }
            }
            else if (configParams.isCoarsePosInjectEnabled())
            {
                try
                {
                    Log.i (TAG, "CPI: Injecting CPI");
                    locConnection.injectCoarsePositionInfo(configParams.getCoarsePositionInfo());
                }
                catch (Exception ex)
                {
                    Log.e (TAG, "CPI: injectCoarsePositionInfo threw exception.");
                }
            }
    
    
            if (configParams.isZppPeriodicRequestEnabled())
            {
                zppInfoLogger = new FileLogger();
                zppInfoLogger.initiate (locSession.getSessionDirPath(), locSession.getFileBaseName() + ".zpp", configParams.isCombineSessLoopLogs());
    
                zppRequestTimer = new Timer("zppPeriodicRequestTimer", this);
                firstFixDelayTimer = new Timer("firstFixDelayTimer", this);
                zppInitOffsetRequestTimer = new Timer("zppInitOffsetRequestTimer", this);
    
                // a non-negative offset delays the first ZPP request
                if (configParams.getZppGnssRequestTimeOffset() >= 0)
                {
                    // Non-negative offset in seconds: 5 requests ZPP after 5000 ms and 0 after 0
                    // ms, while the fix starts now.
                    zppInitOffsetRequestTimer.start(configParams.getZppGnssRequestTimeOffset() * 1000); // in milliseconds
                }
                else // a negative offset requests ZPP now and delays the start of the fix
                {
                    // Example: offset -3 requests ZPP now and starts the fix 3000 ms later from
                    // the firstFixDelayTimer handler. delayStartFix keeps the startFix call below
                    // from running.
                    ZPPInfo.getAndLogZppInfo(locSession, zppInfoLogger);
                    firstFixDelayTimer.start(configParams.getZppGnssRequestTimeOffset() * -1000); // in milliseconds
                    delayStartFix = true;
                }
    
            }
    
            Log.i (TAG, "startFix() with timeout of " + (fixCriteria != null ? String.valueOf(fixCriteria.getPreferred_response_time()) : "unspecified"));
            super.onStartSession();
    
            
            // During playback mode, we do not start the actual fix
            if (!DLTApplication.getInstance().isSessionPlaybackMode()&& !delayStartFix)
            {
                ZPPInfo.logFixStartRequest(zppInfoLogger);
                // Playback never starts a fix. With a delayed start, onTimerEvent starts it
                // instead.
                locConnection.startFix();
            }
        }
        catch (Exception ex)
        {
            String errorMessage = "onStartSession() failed with :" + ex.toString();
            Log.e (TAG, errorMessage);
            stopSessionWithError (errorMessage, ex);
            return;
        }
        // Only reached on success; the catch above returns first.
        setCurrentState (STATE_WAITING_FOR_FIX);
    }

    /**
     * This method is called when there is an error to terminate the session 
     */
    public void onSessionTerminatedByError (String errorMessage)
    {
        // Runs on the handler thread. stopSession queues MSG_STOP_SESSION behind this message, so
        // onSessionEnd runs after this returns.
        Log.e(TAG, errorMessage);
        super.onSessionTerminatedByError (errorMessage);
        // Stop any GPS Engine activity
        stopSession();
    }

    /**
     * This method is called by the base class when a session ends {@inheritDoc}
     */
    public void onSessionEnd() throws Exception
    {
        try
        {
            // Set first so listeners see the ending state; a listener failure is logged and
            // teardown continues.
            setCurrentState (STATE_ENDING_SESSION);
        }
        catch (Exception ex)
        {
            StackTrace.logError(TAG, "onSessionEnd. setCurrentState failed with: " + ex.toString(), ex);
        }

        super.onSessionEnd();
        // Cancels any pending interval so that no new MSG_INTERVAL_TIMER_EXPIRED is posted after
        // the session ends.
        cancelIntervalTimer();
        
        terminateDCI();
       
        // Wait some time for the fix() to stop
        Thread.sleep (100);

        stopOnDeviceLogging();

        if (nmeaLogger != null)
        {
            nmeaLogger.terminate();
            nmeaLogger = null;
        }

        if (locAPILogger != null)
        {
           locAPILogger.terminate();
           locConnection.setLocAPILogger(null);
           locAPILogger = null;
        }

        if (autoCPIInjectedPosLogger != null)
        {
            autoCPIInjectedPosLogger.terminate();
            autoCPIInjectedPosLogger = null;
        }

        if (autoCPITruthLogger != null)
        {
            autoCPITruthLogger.terminate();
            autoCPITruthLogger = null;
        }

        if (zppInfoLogger != null)
        {
            zppInfoLogger.terminate();
            zppInfoLogger = null;
        }

        // Timers exist only for the features enabled in onStartSession, hence the null checks.
        // References are kept after cancel.
        if (cpiInjectionRateTimer != null)
        {
            cpiInjectionRateTimer.cancel();
        }

        if (cpiAltValIntervalTimer != null)
        {
            cpiAltValIntervalTimer.cancel();
        }

        if (zppRequestTimer != null)
        {
            zppRequestTimer.cancel();
        }

        if (firstFixDelayTimer != null)
        {
            firstFixDelayTimer.cancel();
        }
        if (zppInitOffsetRequestTimer != null)
        {
            zppInitOffsetRequestTimer.cancel();
        }

        // Set last; stopSession and stopSessionWithError return immediately once this state is
        // reached.
        setCurrentState (STATE_SESSION_ENDED);
    }

    /**
     * This method is called by the base class when the engine state changes to on {@inheritDoc}
     */
    public void onEngineOn()
    {
        super.onEngineOn();
    }

    /**
     * This method is called by the base class when the engine state changes to off {@inheritDoc}
     */
    public void onEngineOff()
    {
        super.onEngineOff();
    }

    /**
     * This method is called by the base class when the fix state changes to start {@inheritDoc}
     */
    public void onFixBegin()
    {
        super.onFixBegin();
    }

    /**
     * This method is called by the base class when the fix state changes to end {@inheritDoc}
     */
    public void onFixEnd()
    {
        super.onFixEnd();

        // Base class bookkeeping runs first; the subclass decides when the next fix starts.
        startNextFix();
    }

    /**
     * This method is called when a fix has ended, to let the derived class start the next fix
     */
    protected abstract void startNextFix();

    // -------------------------------------------------------------------------
    // Auto CPI (Coarse Position Injection) utilities
    // -------------------------------------------------------------------------

    /**
     * Function to generate a random number between [0, 1)
     */
    double rand()
    {
        return random.nextDouble();
    }

    /**
     * Function to generate approximately Gaussian random numbers from averaging a series of uniform random numbers
     */
    double getApproxRandN()
    {
        byte u_RandIdx; // IN/OUT: random variable counter
        double d_ApproxRandN = 0; // OUT: approximated random gaussian number that is generated from rand()

        // Twelve uniform draws on [0,1) sum to a value with mean 6 and variance 12 × 1/12 = 1.
        // Subtracting 6 gives an approximate standard normal value with mean 0, standard deviation
        // 1 and range [-6, 6).
        for (u_RandIdx = 0; u_RandIdx < 12; u_RandIdx++)
        {
            d_ApproxRandN += rand();
        }

        d_ApproxRandN -= 6;

        return d_ApproxRandN;
    }

    /**
     * Transform from LLH (Latitude, Longitude, Height) to ECEF (Earth-Centered Earth-Fixed Cartesian) coordinate system
     */
    void peLla2EcefGet(double[] d_Lla, double[] d_Ecef)
    {
        // Expects latitude and longitude in radians and height in meters, and writes ECEF meters.
        // d_N is A / sqrt(cos²lat + (1-F)² sin²lat), which equals A / sqrt(1 - E2 sin²lat) because
        // (1-F)² = 1-E2. Example: latitude 0, longitude 0, height 0 gives (6378137, 0, 0).
        double d_CosLat, d_SinLat; // Cosine, Sine of Latitude
        double d_CosLon, d_SinLon; // Cosine, Sine of Longitude
        double d_N; // Nu, radius of curvature
        double d_Temp;

        /* convert to Cartesian coordinates */
        d_CosLat = Math.cos(d_Lla[0]);
        d_SinLat = Math.sin(d_Lla[0]);
        d_CosLon = Math.cos(d_Lla[1]);
        d_SinLon = Math.sin(d_Lla[1]);
        d_Temp = PE_WGS84_1MF * d_SinLat;

        d_N = Math.sqrt(d_CosLat * d_CosLat + d_Temp * d_Temp);
        d_N = PE_WGS84_A / d_N;
        d_Temp = (d_N + d_Lla[2]) * d_CosLat;

        d_Ecef[0] = d_Temp * d_CosLon;
        d_Ecef[1] = d_Temp * d_SinLon;
        d_Ecef[2] = (PE_WGS84_R2 * d_N + d_Lla[2]) * d_SinLat;
    }

    /**
     * Transform ECEF to ENU (East, North, Up) coordinate system
     */
    void peEcef2EnuXform(PERxState p_Rx)
    {
        // Overwrites d_Llh from d_Xyz before building the matrix. Its rows are the East, North and
        // Up unit vectors in ECEF. The matrix is orthonormal, so its transpose, used by
        // peEnu2EcefGet, is its inverse.
        double d_CosLat, d_SinLat; // Cosine, Sine of Latitude
        double d_CosLon, d_SinLon; // Cosine, Sine of Longitude

        peEcef2LlaGet(p_Rx.d_Xyz, p_Rx.d_Llh);

        d_CosLat = Math.cos(p_Rx.d_Llh[0]);
        d_SinLat = Math.sin(p_Rx.d_Llh[0]);
        d_CosLon = Math.cos(p_Rx.d_Llh[1]);
        d_SinLon = Math.sin(p_Rx.d_Llh[1]);

        p_Rx.d_Xform[0][0] = -d_SinLon;
        p_Rx.d_Xform[0][1] = d_CosLon;
        p_Rx.d_Xform[0][2] = 0.0;

        p_Rx.d_Xform[1][0] = -d_SinLat * d_CosLon;
        p_Rx.d_Xform[1][1] = -d_SinLat * d_SinLon;
        p_Rx.d_Xform[1][2] = d_CosLat;

        p_Rx.d_Xform[2][0] = d_CosLat * d_CosLon;
        p_Rx.d_Xform[2][1] = d_CosLat * d_SinLon;
        p_Rx.d_Xform[2][2] = d_SinLat;
    }

    /**
     * Transform ENU to ECEF
     */
    void peEnu2EcefGet(double[][] d_Xform, double[] d_Ecef, double[] d_Enu)
    {
        // Multiplies by the transpose (index [w_J][w_I]) to rotate an ENU vector into ECEF. It
        // only rotates; the caller adds the result to a position.
        byte w_I, w_J;

        for (w_I = 0; w_I < 3; w_I++)
        {
            d_Ecef[w_I] = 0.0;
            for (w_J = 0; w_J < 3; w_J++)
            {
                d_Ecef[w_I] += d_Xform[w_J][w_I] * d_Enu[w_J];
            }
        }
    }

    /**
     * Receiver position state used by the coordinate transforms
     */
    class PERxState
    {
        double[] d_Xyz = new double[3]; // IN: receiver position in ECEF
        double[] d_Llh = new double[3]; // OUT: receiver position in geodetic: latitude, longitude, height
        double[][] d_Xform = new double[3][3]; // OUT: 3x3 unitary transformation matrix from ECEF to local tangent plane
    }

    /**
     * Transform the ECEF to LLH
     */
    void peEcef2LlaGet(double[] d_Ecef, double[] d_Lla)
    {
        // Closed-form single-step solution with no iteration; latitude and longitude come back in
        // radians. Within 1 m of the Earth's centre it writes 1 to all three outputs. Within 1 m
        // of the polar axis the initial estimate is ±90° and longitude is set to 0.
        double d_X, d_Y, d_Z;
        double d_R, d_P, d_Mu, d_Phi, d_Sphi, d_N, d_Smu, d_Cmu;

        d_X = d_Ecef[0];
        d_Y = d_Ecef[1];
        d_Z = d_Ecef[2];

        /* singularity protection */
        d_P = Math.sqrt(d_X * d_X + d_Y * d_Y);
        d_R = Math.sqrt(d_P * d_P + d_Z * d_Z);

        if (d_R < 1.0)
        {
            d_Lla[2] = 1;
            d_Lla[1] = 1;
            d_Lla[0] = 1;
            return;
        }

        /* get inital estimate of mu */
        if (d_P > 1.0)
        {
            d_Smu = d_Z * (PE_WGS84_1MF + PE_WGS84_E2 * PE_WGS84_A / d_R);
            d_Mu = Math.atan2(d_Smu, d_P);
        }
        else
        {
            if (d_Z > 0.0)
            {
                d_Mu = 0.5 * C_PI;
            }
            else
            {
                d_Mu = -0.5 * C_PI;
            }
        }

        d_Smu = Math.sin(d_Mu);
        d_Cmu = Math.cos(d_Mu);

        /* get better estimation of phi */
        d_Phi = Math.atan2(d_Z * PE_WGS84_1MF + PE_WGS84_E2 * PE_WGS84_A * d_Smu * d_Smu * d_Smu, PE_WGS84_1MF * (d_P - PE_WGS84_E2 * PE_WGS84_A * d_Cmu * d_Cmu * d_Cmu));

        d_Sphi = Math.sin(d_Phi);
        d_N = PE_WGS84_A / Math.sqrt(1 - PE_WGS84_E2 * d_Sphi * d_Sphi);        
        d_Lla[2] = Math.cos(d_Phi) * d_P + d_Z * d_Sphi - (PE_WGS84_A * PE_WGS84_A / d_N);
        d_Lla[0] = d_Phi;
        if (d_P > 1.0)
            d_Lla[1] = Math.atan2(d_Y, d_X);
        else
            d_Lla[1] = 0;
    }

    /**
     * This method is used to mimic EPI (Estimated Position and Uncertainty) by randomly perturbing the truth position.
     */
    void getRandomPosFromTruth(double[] d_TruthLla, double[] d_EpiLla, double[] d_EpiUncEnu)
    {
        // Truth comes in as degrees, degrees and meters, and EPI goes out in the same units.
        // Example: a CEP95 range of 20..100 with a draw of 0.5 gives CEP95 60 m, and a normal draw
        // of -1.2 then gives a 36 m horizontal error. The horizontal uncertainties out are 30 m,
        // and the vertical one is altUnc95 / 2.
        double[] d_EnuError = new double[3]; // horizontal and vert error in ENU coordinates
        double[] d_EcefError = new double[3]; // horizontal and vert error in ECEF coordinates

        double d_EpiHzErrorMag; // magnitude of horizontal position error (meters)
        double d_Cep95, d_Cep95Rand, d_AltUnc95, d_AltError; // '95%' (approx) CEP value

        double d_RandErrAngle; // random error vector angle wrt East (radian)

        PERxState z_Rx = new PERxState();

        int EPI_MAX_CEP95 = maxCep95;
        int EPI_MIN_CEP95 = minCep95;
        int EPI_ALT_UNC95 = altUnc95;

        // East uses the sine and North the cosine of this angle, so it is measured from North
        // toward East.
        d_RandErrAngle = rand() * 2 * C_PI;

        d_Cep95Rand = rand();
        // Uniform CEP95 in [minCep95, maxCep95).
        d_Cep95 = (EPI_MAX_CEP95 - EPI_MIN_CEP95) * d_Cep95Rand + EPI_MIN_CEP95;

        d_EpiHzErrorMag = Math.abs(getApproxRandN()) * d_Cep95 / 2.0;

        // perturb altitude unc to get a random error in altitude
        //----------------------------------------------------------------
        d_AltUnc95 = EPI_ALT_UNC95;

        // The absolute value makes the altitude error always point Up, with a magnitude from 0 to
        // about 3 × altUnc95.
        d_AltError = Math.abs(getApproxRandN()) * d_AltUnc95 / 2.0;

        // prepare for truth lla transform
        //---------------------------------------
        z_Rx.d_Llh[0] = d_TruthLla[0] * (C_PI / 180.0);
        z_Rx.d_Llh[1] = d_TruthLla[1] * (C_PI / 180.0);
        z_Rx.d_Llh[2] = d_TruthLla[2];
        // The transforms take radians, and the ENU basis is built at the truth point.
        peLla2EcefGet(z_Rx.d_Llh, z_Rx.d_Xyz);
        peEcef2EnuXform(z_Rx);

        // create East, North, Up error vector and transform it to ECEF
        //--------------------------------------------------------------
        d_EnuError[0] = Math.sin(d_RandErrAngle) * d_EpiHzErrorMag;
        d_EnuError[1] = Math.cos(d_RandErrAngle) * d_EpiHzErrorMag;
        d_EnuError[2] = d_AltError;
        peEnu2EcefGet(z_Rx.d_Xform, d_EcefError, d_EnuError);

        z_Rx.d_Xyz[0] += d_EcefError[0];
        z_Rx.d_Xyz[1] += d_EcefError[1];
        z_Rx.d_Xyz[2] += d_EcefError[2];

        // get lat, lon for the ECEF values
        //-------------------------------------
        peEcef2LlaGet(z_Rx.d_Xyz, z_Rx.d_Llh);
        d_EpiLla[0] = z_Rx.d_Llh[0] * 180 / C_PI; // convert radians to deg
        d_EpiLla[1] = z_Rx.d_Llh[1] * 180 / C_PI; // convert radians to deg
        d_EpiLla[2] = z_Rx.d_Llh[2]; // assign alt back to llh

        // Get the uncertainty ENU
        //------------------------
        d_EpiUncEnu[0] = d_Cep95 / 2.0;
        d_EpiUncEnu[1] = d_Cep95 / 2.0;
        d_EpiUncEnu[2] = d_AltUnc95 / 2.0;
    }

    /** 
     * This function generates a random position and injects it as CPI if it set to inject 
     * periodically or no previous CPI was injected.
     */
    protected void injectCoarsePosition (long utcMsec, boolean calledFromTimer)
    {
        double[] autoTruthPos = new double[3];
        double[] autoEpiPos = new double[3];
        double uncCircular, uncVert;
        double[] epiUnc = new double[3];
        CoarsePositionInfo cpi = null;
        // mandatory fix does not have valid UTC timestamp
        boolean isMandatory = (gpsRcvrTimeReceived == false) && (calledFromTimer == true);
        DynamicTruthEntry autoCpiTruth = null; // truth (only for dynamic auto cpi mode)
        long validMask = 0;

        Log.i (TAG, "Auto CPI: Timer Based="+isMandatory+", dynamic CPI="+configParams.getAutoCpiParams().isAutoDynamicCPIEnabled()+", GPS TIme Rcvd="+gpsRcvrTimeReceived);

        // In dynamic cpi mode, we only inject cpi after we get valid utc timestamp from GPS receiver.
        if (gpsRcvrTimeReceived == false && configParams.getAutoCpiParams().isAutoDynamicCPIEnabled())
        {
            // Dynamic mode needs a receiver UTC to look up the truth entry. Nothing is injected
            // before the first timestamped position, not even from the timer.
            return;
        }
        
        // Check if it is too early to inject CPI when the injection is not purely timer based.
        if (isMandatory == false)
        {
            int injectionRate = configParams.getAutoCpiParams().getInjectionRate();
            
            Log.i (TAG, "Auto CPI: Fix UTC="+utcMsec+", lastCpiInjectionUtcMsec="+lastCpiInjectionUtcMsec+", injRate="+injectionRate);
            // Rate limit in msec: a last injection at 100,000 with a 30 s rate allows the next one
            // at 130,000 or later. Timer calls after the first receiver timestamp are not
            // mandatory and also go through this check.
            if (utcMsec < (lastCpiInjectionUtcMsec + injectionRate * 1000))
            {
                Log.i (TAG, "Auto CPI: Too soon to inject CPI.");
                return;
            }
        }

        // If neither dynamic nor static mode is enabled, autoTruthPos keeps its zero-initialised
        // values.
        if (configParams.getAutoCpiParams().isAutoDynamicCPIEnabled())
        {
            // dynamic mode takes the truth position from the truth file entries
            autoCpiTruth = DynamicTruthEntry.getEntry(utcMsec, configParams.getDynTruthEntries());
            if (autoCpiTruth == null)
            {
                Log.i (TAG, "Auto CPI: Truth file entry not found");
                if (autoCPIInjectedPosLogger != null)
                {
                    autoCPIInjectedPosLogger.write("\n" + "Truth file entry not found: " + " UTC msec = " + utcMsec + "\n");
                }
                return;
            }
            autoTruthPos[0] = autoCpiTruth.getLat();
            autoTruthPos[1] = autoCpiTruth.getLon();
            autoTruthPos[2] = autoCpiTruth.getAlt();

            Log.i (TAG, "Auto CPI: Truth file entry found.  Lat="+autoCpiTruth.getLat()+", Lon="+autoCpiTruth.getLon()+", Alt="+autoCpiTruth.getAlt());
        }
        else if (configParams.getAutoCpiParams().isAutoStaticCPIEnabled())
        {
            autoTruthPos[0] = autoCpiLat;
            autoTruthPos[1] = autoCpiLon;
            autoTruthPos[2] = autoCpiAlt;
        }

        // Without per-injection randomization the uncertainties come from autoCpiUncCircular and
        // autoCpiUncVert. These are 50 m and 10 m unless a randomized static injection at session
        // start replaced them. With one-time randomization only static mode has a stored perturbed
        // position; dynamic truth entries go out unperturbed.
        Log.i (TAG, "Auto CPI: RandomizePos="+randomizePosEnabled+", Only At Sess Start="+randomizeOnlyAtSessStart);
        // Start by randomizing the position if we should randomize
        if (!randomizePosEnabled || randomizeOnlyAtSessStart)
        {
           // no or one-time randomization only
           autoEpiPos[0] = autoTruthPos[0];
           autoEpiPos[1] = autoTruthPos[1];
           autoEpiPos[2] = autoTruthPos[2];
           uncCircular = autoCpiUncCircular;
           uncVert = autoCpiUncVert;
        }
        else
        {
            // We need to randomize this position
            getRandomPosFromTruth(autoTruthPos, autoEpiPos, epiUnc);

            uncCircular = epiUnc[0];
            uncVert = epiUnc[2];
        }

        cpi = new CoarsePositionInfo();
        validMask = configParams.getAutoCpiParams().getValidMask();
        // Bits 0x200 and 1 are kept mutually exclusive here. 0x200 (timestamp invalid) goes with a
        // zero timestamp, and the value 1 goes with the receiver UTC. The configured mask supplies
        // every other bit.
        if (isMandatory) // mandatory fix
        {
            // set timestamps to zero (which means unknown) for static CPI injection
            cpi.setTimestamp_utc(0);

            validMask |= 0x200L;
            validMask &= ~CoarsePositionInfo.ASSIST_POS_VALID_TIMESTAMP_UTC;
        }
        else // regular fix
        {
            cpi.setTimestamp_utc(utcMsec);
            validMask |= CoarsePositionInfo.ASSIST_POS_VALID_TIMESTAMP_UTC;
            validMask &= ~0x200L;
        }
        cpi.setLatitude(autoEpiPos[0]);
        cpi.setLongitude(autoEpiPos[1]);
        cpi.setAltitude_wrt_ellipsoid((float)autoEpiPos[2]);
        cpi.setConfidence_horizontal((byte)horizConfidence);
        cpi.setConfidence_vertical((byte)vertConfidence);
        cpi.setHor_unc_circular((float)uncCircular);
        cpi.setVert_unc((float)uncVert);

        int horRel = horizReliability;
        int vertRel = vertReliability;
        if (randomizeReliabilityEnabled && !randomizeOnlyAtSessStart)
        {
            // Same 25% / 10% / 65% split over reliability 2, 3 and 4 as at session start. It is
            // skipped when randomization is limited to session start, so the stored values are
            // reused.
            double relFactor = rand();

            if (relFactor < 0.25)
            {
                horRel = vertRel = 2;
            }
            else if (relFactor < 0.35)
            {
                horRel = vertRel = 3;
            }
            else
            {
                horRel = vertRel = 4;
            }
        }
        cpi.setVertReliability(vertRel);
        cpi.setHorReliability(horRel);
        cpi.setValid_mask(validMask);

        // A failed injection is not logged and leaves lastCpiInjectionUtcMsec unchanged, so the
        // next position or timer event tries again.
        try
        {
            Log.i (TAG, "Auto CPI: Injecting CPI.  Lat="+cpi.getLatitude()+", Lon="+cpi.getLongitude()+", Alt="+cpi.getAltitude_wrt_ellipsoid());
            locConnection.injectCoarsePositionInfo (cpi);

            // remember the injection time for non-mandatory fixes
            if (!isMandatory)
            {
                lastCpiInjectionUtcMsec = utcMsec;
            }

            if (autoCPIInjectedPosLogger != null)
            {
                if (autoCpiTruth != null)
                {
                    autoCPIInjectedPosLogger.write("\n" + "Truth File Entry:" + "\n" + autoCpiTruth.toString() + "\n");
                }
                autoCPIInjectedPosLogger.write("CPI:" + "\n" + cpi.toString() + "\n");
            }

            cpiInjectionRateTimer.startRepeat (configParams.getAutoCpiParams().getInjectionRate() * 1000, false);
        }
        catch (Exception ex)
        {
            // do nothing
        }
    }

    /**
     * Picks the initial or _2 set according to useInitialInjectionValues. Reloading overwrites any
     * reliability stored from a session-start draw.
     */
    private void setAutoCpiValues()
    {
        if (useInitialInjectionValues)
        {
            horizConfidence = configParams.getAutoCpiParams().getHorizConfidence();
            vertConfidence = configParams.getAutoCpiParams().getVertConfidence();
            vertReliability = configParams.getAutoCpiParams().getVertReliability();
            horizReliability = configParams.getAutoCpiParams().getHorizReliability();

            maxCep95 = configParams.getAutoCpiParams().getMaxCep95();
            minCep95 = configParams.getAutoCpiParams().getMinCep95();
            altUnc95 = configParams.getAutoCpiParams().getAltUnc95();
        }
        else
        {
            horizConfidence = configParams.getAutoCpiParams().getHorizConfidence_2();
            vertConfidence = configParams.getAutoCpiParams().getVertConfidence_2();
            vertReliability = configParams.getAutoCpiParams().getVertReliability_2();
            horizReliability = configParams.getAutoCpiParams().getHorizReliability_2();

            maxCep95 = configParams.getAutoCpiParams().getMaxCep95_2();
            minCep95 = configParams.getAutoCpiParams().getMinCep95_2();
            altUnc95 = configParams.getAutoCpiParams().getAltUnc95_2();
        }
    }

    /**
     * This method is called on timer events (e.g. cpi injection timer)
     */
    public void onTimerEvent (Timer timer)
    {
        // Dispatches on the names given when each Timer was created in onStartSession; a renamed
        // timer must be renamed here too.
        if (timer.getName() == "cpiInjectionRateTimer")
        {
            Log.d (TAG, "onTimerEvent: cpiInjectionRateTimer");
            GregorianCalendar cal = new GregorianCalendar();
            // Shifts AP time onto receiver time. Before any receiver timestamp the offset is 0,
            // and injectCoarsePosition treats the call as mandatory.
            long currentUtcMsec = cal.getTimeInMillis() + gpsRcvrAndLocalTimeDiff;
            injectCoarsePosition (currentUtcMsec, true);
        }
        else if (timer.getName() == "cpiAltValIntervalTimer")
        {
            Log.d (TAG, "onTimerEvent: cpiAltValIntervalTimer");
            // Alternates between the two config sets each interval. With 60 s, the initial values
            // apply for the first 60 s, the _2 values for the next 60 s, and so on.
            useInitialInjectionValues = !useInitialInjectionValues;
            setAutoCpiValues();
        }
        else if (timer.getName() == "zppInitOffsetRequestTimer")
        {
            // the offset request timer turns the initial request into periodic requests
            ZPPInfo.getAndLogZppInfo(locSession, zppInfoLogger);
            // With recurrence type 1 the first request is followed by periodic requests every
            // zppTimeBetweenRequests seconds. Other types start no periodic timer here.
            if (configParams.getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX)
            {
                zppRequestTimer.startRepeat (configParams.getZppTimeBetweenRequests() * 1000, false); // milliseconds
            }
        }
        else if (timer.getName() == "firstFixDelayTimer")
        {
            Log.d (TAG, "onTimerEvent: firstFixDelayTimer");
            // fires when a negative ZPP offset has delayed the start of the fix
            try
            {
                ZPPInfo.logFixStartRequest(zppInfoLogger);
                locConnection.startFix();
                if (configParams.getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX)
                {
                    zppRequestTimer.startRepeat (configParams.getZppTimeBetweenRequests() * 1000, false); // milliseconds
                }
            }
            catch (Exception ex)
            {
                Log.e (TAG, "Failed to start fix with exception " + ex.toString());
                stopSessionWithError ("Failed to start fix with exception: " + ex.toString(), ex);
                return;
            }

        }
        else if (timer.getName() == "zppPeriodicRequestTimer")
        {
            Log.d (TAG, "onTimerEvent: zppPeriodicRequestTimer");
            // With recurrence type 2 and a negative offset, each tick starts a fix instead of
            // requesting ZPP.
            if (configParams.getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX )
            {
                if (configParams.getZppGnssRequestTimeOffset() < 0) // is ZPP requested before the GNSS fix?
                {
                    try
                    {
                        ZPPInfo.logFixStartRequest(zppInfoLogger);
                        locConnection.startFix();
                    }
                    catch (Exception ex)
                    {
                        Log.e (TAG, "Failed to start fix with exception " + ex.toString());
                        stopSessionWithError ("Failed to start fix with exception: " + ex.toString(), ex);
                        return;
                    }
        
                }
                else
                {
                    ZPPInfo.getAndLogZppInfo(locSession, zppInfoLogger);    
                }
            }
            else
            {
                ZPPInfo.getAndLogZppInfo(locSession, zppInfoLogger);
            }
        }
    }

    /**
     * This method is called by the Position callback in base class to using the configured 
     * automatic CPI values 
     */
    protected void performAutoCPI(ParsedPositionLocEvent aPosition)
    {
        // Needs a valid UTC timestamp; positions without one, including errors, change nothing.
        if (!configParams.getAutoCpiParams().isAutoCPIEnabled())
        {
            return;
        }

        // GPS time stamp is present
        if (aPosition.isValidTimestamp_utc())
        {
            long ppEventUtc;
            GregorianCalendar cal = new GregorianCalendar();
            long calTimeUtc;

            ppEventUtc = aPosition.getTimestamp_utc();
            calTimeUtc = cal.getTimeInMillis();

            // Recomputed on every position with a valid timestamp. The timer path adds it to the
            // AP clock to approximate receiver time. Example: fix UTC 1,000,018,000 and AP clock
            // 1,000,000,000 give a diff of 18,000 ms.
            gpsRcvrAndLocalTimeDiff = ppEventUtc - calTimeUtc;

            Log.i (TAG, "performAutoCPI: Fix UTC="+ppEventUtc+", AP UTC="+calTimeUtc+", diff="+gpsRcvrAndLocalTimeDiff);

            // On the first receiver timestamp, a non-zero lastCpiInjectionUtcMsec still holds AP
            // clock time from the static injection. Adding the diff moves it onto the receiver
            // clock, so the rate check in injectCoarsePosition compares like with like. Example:
            // 500,000 + 18,000 = 518,000.
            Log.i (TAG, "performAutoCPI: Recvd GPS Time="+gpsRcvrTimeReceived+", lastCpiInjection="+lastCpiInjectionUtcMsec);
            // Adjust the lastCpiInjectionUtcMsec as needed
            if (!gpsRcvrTimeReceived && (lastCpiInjectionUtcMsec != 0))
            {
                // time has changed from no injection used to actual time for next injection
                lastCpiInjectionUtcMsec += gpsRcvrAndLocalTimeDiff;
            }
            gpsRcvrTimeReceived = true; // Need this after the above if statement so we don't add the gpsRcvrAndLocalTimeDiff to lastCpiInjectionUtcMsec

            // Uses receiver UTC with calledFromTimer false, so this injection is never mandatory.
            injectCoarsePosition(aPosition.getTimestamp_utc(), false);
        }
    }

    /**
     * This method is called by the position callback in base class when a position is 
     * received
     * {@inheritDoc}
     */
    public void onPosFinal(ParsedPositionLocEvent aPosition)
    {
        super.onPosFinal(aPosition);

        // Base handling runs first, then CPI, then the ZPP log. Intermediate positions are not
        // written to the ZPP log.
        performAutoCPI(aPosition);
        ZPPInfo.logPosToZpp(aPosition, zppInfoLogger);
    }

    /**
     * This method is called by the position callback in base class when an intermediate 
     * position is received
     * {@inheritDoc}
     */
    public void onPosIntermediate(ParsedPositionLocEvent aPosition)
    {
        super.onPosIntermediate(aPosition);
        Log.i(TAG,"State Machine: got intermediate fix");
        performAutoCPI(aPosition);
    }

    /**
     * This method is called by the position callback in base class when an error situation 
     * is reported from the GPS Engine
     * {@inheritDoc}
     */
    public void onPosError(ParsedPositionLocEvent aPosition)
    {
        super.onPosError(aPosition);
        Log.i(TAG,"State Machine: got error/no fix");

        performAutoCPI(aPosition);
        ZPPInfo.logPosToZpp(aPosition, zppInfoLogger);
    }

    /**
     * This method is called by the Satellite Report callback in base class 
     * {@inheritDoc}
     */
    public void onSatelliteReport(SatelliteReportEvent aReport)
    {
        super.onSatelliteReport(aReport);
    }

    /**
     * This method is called by the NMEA Report callback in base class 
     * {@inheritDoc}
     */
    public void onNmeaReport(NMEAReportEvent aReport)
    {
        super.onNmeaReport(aReport);

        if (nmeaLogger != null)
        {
            // Reports arriving after onSessionEnd find a null logger and are not written.
            nmeaLogger.write(aReport.getSentences());
        }
    }

    // -------------------------------------------------------------------------
    // On-Device Logging utilities
    // -------------------------------------------------------------------------
    protected void startOnDeviceLogging() throws Exception
    {
        DeviceLogMgr deviceLogMgr = locSession.getLocSessionMgr().getDeviceLogMgr();

        if (deviceLogMgr != null)
        {
            try
            {
                Log.i (TAG, "Starting session ODL");
                // Errors are logged, not thrown, despite the throws clause. Nothing happens
                // without a DeviceLogMgr.
                deviceLogMgr.diagSwitchLogging (2, locSession.getSessionDirPath());
                deviceLogMgr.diagReadMaskFile (DLTApplication.getInstance().getOnDeviceLoggingFilterFilePath());
            }
            catch (Exception ex)
            {
                Log.e (TAG, "Failed to start on-device logging with error: " + ex.toString());
            }
        }
    }

    protected void stopOnDeviceLogging() throws Exception
    {
        // Gated only by the config flag, not by playback mode as the start is.
        if (configParams.isOnDeviceLoggingEnabled())
        {
            try
            {
                DeviceLogMgr deviceLogMgr = locSession.getLocSessionMgr().getDeviceLogMgr();

                if (deviceLogMgr != null)
                {
                    // With non-session logging enabled, logging is redirected to the non-session
                    // path instead of being stopped and terminated.
                    if (DLTApplication.getInstance().getAppConfigParams().isNonSessionODLEnabled())
                    {
                        Log.i (TAG, "Starting non-session ODL");
                        deviceLogMgr.diagSwitchLogging (2, DLTApplication.getInstance().getAppOnDeviceLoggingNonSessionPath());
                    }
                    else
                    {
                        Log.i (TAG, "Stopping session ODL");
                        deviceLogMgr.diagSwitchLogging (1, locSession.getSessionDirPath());
                        deviceLogMgr.diagTerminate();
                    }
                }
            }
            catch (Exception ex)
            {
                Log.e (TAG, "Failed to stop on-device logging with error: " + ex.toString());
            }
        }
    }

    // -------------------------------------------------------------------------
    // state machine utilities
    // -------------------------------------------------------------------------
    LocStandardSession getLocStandardSession()
    {
        return ((LocStandardSession)locSession);
    }


    /**
     * Same-state calls are no-ops, so listeners never get a repeated event. Listeners run
     * synchronously on the calling thread, including the thread that calls the constructor.
     */
    void setCurrentState (int newStateValue)
    {
        if (newStateValue == currentState)
        {
            return;
        }

        int oldStateValue = currentState;
        currentState = newStateValue;

        String oldState = getStateName (oldStateValue);
        String newState = getStateName (currentState);
        locSession.fireStateChange (oldState, newState);
        Log.i (TAG, "Transitioning from state '" + oldState + "' to '" + newState);
    }

    String getStateName (int stateValue)
    {
        String stateName = "Unknown";

        switch (stateValue)
        {
        case STATE_UNDEFINED:
            stateName = "undefined";
            break;
        case STATE_STARTING_SESSION:
            stateName = "startingSession";
            break;

        case STATE_WAITING_FOR_FIX:
            stateName = "waitingForFix";
            break;

        case STATE_PAUSE_INTERVAL:
            stateName = "pauseInterval";
            break;

        case STATE_WAITING_FOR_GPS_ENGINE_STOP:
            stateName = "waitingForGPSEngineStop";
            break;

        case STATE_ENDING_SESSION:
            stateName = "endingSession";
            break;

        case STATE_SESSION_ENDED:
            stateName = "sessionEnded";
            break;
            
        case STATE_WAITING_FOR_FIX_TO_PAUSE:
            stateName = "waitingForFixToPause";
            break;
            
        case STATE_SESSION_PAUSED:
            stateName = "sessionPaused";
            break;
            
        }

        return stateName;
    }

    void onIntervalTimer()
    {
        // derived classes can implement this
    }

    /**
     * intervalTimeout is in milliseconds, and java.util.Timer.schedule throws for a negative
     * value. Any pending timer is cancelled first, so at most one is outstanding. Each call starts
     * a new timer thread.
     */
    void startIntervalTimer (int intervalTimeout)
    {
        cancelIntervalTimer();

        setCurrentState (STATE_PAUSE_INTERVAL);

        intervalTimer = new java.util.Timer();
        intervalTimer.schedule (new IntervalTimerTask(), intervalTimeout);
    }

    /**
     * A no-op when no interval is pending; purge drops the cancelled task.
     */
    void cancelIntervalTimer()
    {
        if (intervalTimer != null)
        {
            intervalTimer.cancel();
            intervalTimer.purge();
            intervalTimer = null;
        }
    }

    class IntervalTimerTask extends TimerTask
    {
        public void run()
        {
            // Runs on the java.util.Timer thread. It cancels its own timer so that thread ends,
            // then hands the event to the handler so onIntervalTimer runs on the looper thread.
            cancelIntervalTimer();

            // Send an interval expired message to the loop
            Message message = Message.obtain();
            message.arg1 = MSG_INTERVAL_TIMER_EXPIRED;
            handler.sendMessage (message);
        }
    }

    // -------------------------------------------------------------------------
    // DLT specific functions
    // -------------------------------------------------------------------------

    /**
     * This is a listener for pushed DCI messages from modem
     */
    class DciReportListenerImpl extends DciReportListener
    {
        DciReportListenerImpl()
        {
            super(Looper.myLooper());
        }

        /** {@inheritDoc } */
        @Override
        public void onProximityDCIReport(ProximityDciReport dciReport)
        {
            // Filters at delivery time by the current app config.
            if (DLTApplication.getInstance().getAppConfigParams().isPowerEstimationEnabled())
            {
                locSession.fireDciReport(dciReport);
            }
        }

        /** {@inheritDoc } */
        @Override
        public void onApdrDCIReport(DciApdrReport dciReport)
        {
            if (DLTApplication.getInstance().getAppConfigParams().isAutomotiveDREnabled())
            {
                Log.d("BaseStateMachine", "Receive APDR DCI report.");
                locSession.fireDciReport(dciReport);
            }
        }
    }

    /**
     * Only runs with power estimation or APDR enabled. A client left open from an earlier start is
     * terminated first. With both enabled a warning is logged and power estimation wins (client
     * type 6). dci_client_id stays -1 if the manager is missing or initiate throws.
     */
    protected void initDCI() throws Exception
    {
        if(DLTApplication.getInstance().getAppConfigParams().isPowerEstimationEnabled() ||
           DLTApplication.getInstance().getAppConfigParams().isAutomotiveDREnabled())
        {
            DeviceLogMgr deviceLogMgr = locSession.getLocSessionMgr().getDeviceLogMgr();

            if (dci_client_id != -1) {
                //Defensive handling of DCI initiate- terminate will be attempted if previous client id is not yet closed
                terminateDCI();
            }

            // Connect the DCI service at first
            if(deviceLogMgr != null) {
                try{
                    // The listener is added before the DCI client is initiated.
                    deviceLogMgr.addDciReportListener(dciReportLisenterImpl);
                }
                catch (Exception e){
                    Log.e(TAG, "addDciReportListener() for loc batching failed with: " + e.toString());
                }
            }
            try{
                int nClientType = DeviceLogMgr.DCI_CLIENT_TYPE_POWER_EST;
                if (DLTApplication.getInstance().getAppConfigParams().isPowerEstimationEnabled() &&
                        DLTApplication.getInstance().getAppConfigParams().isAutomotiveDREnabled()) {
                    Log.w(TAG, "Not support both Power Est and APDR enbled.");
                }
                if (DLTApplication.getInstance().getAppConfigParams().isPowerEstimationEnabled()) {
                    nClientType = DeviceLogMgr.DCI_CLIENT_TYPE_POWER_EST;
                    Log.d(TAG, "initDCI for power consumption estimation");
                } else if (DLTApplication.getInstance().getAppConfigParams().isAutomotiveDREnabled()) {
                    nClientType = DeviceLogMgr.DCI_CLIENT_TYPE_APDR;
                    Log.d(TAG, "initDCI for Automotive DR");
                }

                if(deviceLogMgr != null) {
                    dci_client_id = deviceLogMgr.diagDCIInitiate( nClientType );
                    Log.d(TAG, "Initiated Diag DCI, client id = " + dci_client_id);
                }
                else{
                    Log.e (TAG, "Failed to diagDCITerminate: deviceLogMgr is null");
                }
            }
            catch (Exception ex)
            {
                Log.e (TAG, "Failed to diagDCITerminate: " + ex.toString());
            }
        }
    }

    /**
     * Rechecks the same flags, so if both were turned off since initDCI, the listener and client
     * are not released. dci_client_id resets to -1 even without a manager. If terminate throws,
     * the id keeps its value and initDCI retries the terminate.
     */
    public void terminateDCI()
    {
        if(DLTApplication.getInstance().getAppConfigParams().isPowerEstimationEnabled() ||
           DLTApplication.getInstance().getAppConfigParams().isAutomotiveDREnabled())
        {
            DeviceLogMgr deviceLogMgr = locSession.getLocSessionMgr().getDeviceLogMgr();

            Log.d (TAG, "terminateDCI");

            // Remove DCI report listener
            if(deviceLogMgr != null) {
                try {
                    deviceLogMgr.removeDciReportListener(dciReportLisenterImpl);
                } catch (Exception e) {
                    Log.e(TAG, "removDciReportListener() failed with: " + e.toString());
                }
            }

            try{
                if ( dci_client_id != -1 ) {
                    if(deviceLogMgr != null) {
                        Log.d(TAG, "Terminate Diag DCI, client id = " + dci_client_id);
                        deviceLogMgr.diagDCITerminate( dci_client_id );
                    }
                    dci_client_id = -1;
                }
            }
            catch (Exception ex)
            {
                Log.e (TAG, "Failed to diagDCITerminate: " + ex.toString());
            }
        }
    }

}
