/*
 * Keeps every setting of a location test session in fields and nested parameter objects, fills
 * them with defaults in reset(), and saves and loads them as key=value text through
 * java.util.Properties. Many accessors only store a field. Others forward to a FixCriteria object
 * that reset() replaces, and the NMEA flag setters rebuild an options mask held in an NMEAConfig.
 * ReadFromFile calls reset() before it parses anything, so a key missing from the file falls back
 * to its default. getAssistDeleteMask and getLogNmeaMask fold boolean flags into bit masks.
 * displaySettings renders a text summary whose sections depend on apiType.
 */
package com.qualcomm.qct.locsession.standard;

import android.app.Application;

import com.qualcomm.qct.dlt.DynamicTruthEntry;
import com.qualcomm.qct.locapi.ApplicationIdConfigParams;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LPPConfigParams;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.NMEAConfig;
import com.qualcomm.qct.locapi.PEConfigParams;
import com.qualcomm.qct.locsession.LocSession;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Mutable holder with no synchronization. Getters for the nested objects return the live
 * instances, not copies, so a change made through them shows up in later WriteToFile and
 * displaySettings output. Two inner, non-static classes group the E911 and auto CPI settings; each
 * instance is tied to the SessionConfigParams that created it.
 */
public class SessionConfigParams {
    /**
     * reset() sets this to QC_LOC_API_2. The file does not store it. displaySettings checks it
     * together with apiType == LOC_API_QC to decide between printing the accuracy level and
     * printing the numeric accuracy.
     */
    protected int qcLocApiLevel;
    /**
     * Set only here at declaration; reset() leaves it alone.
     */
    protected int locApiType = 0;
    /**
     * reset() sets 2. Saved and loaded under the key "pdrMode". displaySettings passes it through
     * getPDRMode, which names only the fitness and casual constants and prints "Default" for any
     * other value. It is a separate field from enablePDRMode, which has its own key.
     */
    private int pdrMode;
    /**
     * Stored under "GNSSLogger" and read back with Boolean.parseBoolean, so only "true" in any
     * letter case turns it on. "yes" or "1" leaves it false.
     */
    private boolean gnssLogger;
    /**
     * Runtime value that neither WriteToFile nor ReadFromFile touches. reset() writes a fixed
     * negative number here, and only setCurLocBatchingMovingStatus changes it afterwards.
     */
    private int curLocBatchingMovingStatus;
    /**
     * reset() sets "" rather than null. It is written to the file with setProperty without string
     * concatenation, so the value must not be null when WriteToFile runs.
     */
    private String serverAddress;
    /**
     * Persisted under the key "RegisterForRawMeasurement", not under the field name. It is parsed
     * with Boolean.parseBoolean on load.
     */
    private boolean registerForMeasurement;
    /**
     * Persisted under "RobustLocationEnabled". displaySettings prints it only in the LOC_API_QC
     * branch.
     */
    private boolean robustLocation;
    /**
     * Chooses most of the branching in displaySettings. It is saved as a plain int under "ApiType"
     * and loaded without a range check, so a number matching none of the LocSession constants
     * displays as "Undefined Name".
     */
    private int apiType;
    /**
     * reset() gives static truth false, dynamic truth false and init-pos truth true. Each flag is
     * persisted under a UseStaticTruth, UseDynTruth or UseInitPosTruth key.
     */
    private boolean useStaticTruth;
    private boolean useDynamicTruth;
    private boolean useInitPosTruth;
    /**
     * The b prefix is the only naming difference from the other looping flags. The flag is saved
     * under "SessionLoopingInjectXtraAfterEachSessionLoop" by converting the boolean to text.
     */
    private boolean bSessionLoopingInjectXtraAfterEachSessionLoop;

    /**
     * reset() never assigns this field, so it stays null until setCoarsePosFile is called. The
     * properties file does not store it.
     */
    private String coarsePosFile;
    /**
     * reset() sets "". Neither WriteToFile nor ReadFromFile stores it, so it survives a reload
     * only because ReadFromFile never writes it; reset() inside ReadFromFile clears it to "".
     */
    private String xtraFile;
    /**
     * Same handling as xtraFile: reset() sets "", and the properties file does not store it.
     */
    private String suplCertFile;
    /**
     * Persisted under "SensorPlaybackLogFile". ReadFromFile sets it to "" explicitly when the key
     * is absent.
     */
    private String sensorPlaybackLogFile;
    /**
     * Only a switch for callers. getCoarsePositionInfo does not copy it, so code that injects the
     * position has to check this flag on its own.
     */
    private boolean coarsePosInjectEnabled;
    /**
     * Copied unchanged into CoarsePositionInfo's valid mask. It is a long, written with decimal
     * conversion and read back with Long.parseLong. reset() sets 0.
     */
    private long coarsePosValidMask;
    /**
     * Written and read as a long. Its units are whatever the consumer of CoarsePositionInfo
     * expects; nothing here converts it.
     */
    private long coarsePosTimestampUtc;
    private double coarsePosLat;
    private double coarsePosLon;
    private float coarsePosAltWrtEllipsoid;
    private float coarsePosAltWrtMsl;
    private float coarsePosHorUncCircular;
    private float coarsePosVertUnc;
    /**
     * A byte, so ReadFromFile's Byte.parseByte accepts only -128 to 127. A file value of "150"
     * throws NumberFormatException, which ReadFromFile does not catch.
     */
    private byte coarsePosConfHoriz;
    private byte coarsePosConfVert;
    /**
     * Persisted as an int under "coarsePosTimestampAge" and copied into CoarsePositionInfo as the
     * timestamp age.
     */
    private int coarsePosTimestampAge;

    /**
     * Holds the fix, batching, DBT, GPLS and criteria settings behind many of this class's
     * accessors. reset() replaces it with a new instance, so a reference taken earlier from
     * getFixCriteria() stops tracking this object's settings.
     */
    private FixCriteria fixCriteria;
    /**
     * Kept equal to fixCriteria's GPLS fix count by setNumFixes. WriteToFile saves this field, not
     * the FixCriteria copy.
     */
    private int numFixes;
    /**
     * Saved under "EnableStatisticsConfig" and paired in displaySettings with timeInterval. The
     * key "enableStats" belongs to enableGnssStats, not to this field.
     */
    private boolean enableStats;
    /**
     * reset() sets "default". It is stored and loaded verbatim under "ConfigName", with no
     * trimming.
     */
    private String configName;

    /**
     * reset() replaces it. Its options mask is recomputed from the thirteen NMEA flags whenever
     * one of their setters runs, and once more near the end of ReadFromFile.
     */
    private NMEAConfig nmeaConfig;
    /**
     * These five GP flags are the only NMEA flags WriteToFile stores, each under a LogNmeaGP key
     * such as "LogNmeaGPGGA".
     */
    private boolean logNmeaGpgga;
    private boolean logNmeaGpgsa;
    private boolean logNmeaGpgsv;
    private boolean logNmeaGprmc;
    private boolean logNmeaGpvtg;
    /**
     * Persisted under "logLocAPI". It does not take part in the NMEA mask.
     */
    private boolean logLocAPI;

    /**
     * These flags feed getLogNmeaMask and displaySettings, but the properties file does not store
     * them. After ReadFromFile they hold reset()'s default of true.
     */
    private boolean logNmeaGlgsv;
    private boolean logNmeaGngsa;
    private boolean logNmeaGngns;

    /**
     * Same as the GL/GN flags above: they count in the mask and the display but are not persisted,
     * so a load leaves them true.
     */
    private boolean logNmeaGarmc;
    private boolean logNmeaGagsv;
    private boolean logNmeaGagsa;
    private boolean logNmeaGavtg;
    private boolean logNmeaGagga;

    /**
     * Persisted under "InjectUTCTime". displaySettings prints the uncertainty only when this flag
     * is on.
     */
    private boolean injectUTCTime;
    /**
     * reset() sets 100. Saved under "UTCTimeUncMSec" and shown as "Tunc (ms)" in displaySettings.
     */
    private int utcTimeInjectionUncMsec;

    /**
     * Stored as doubles. Double.toString output parses back to the same double with
     * Double.parseDouble, so a save-load cycle keeps the exact value.
     */
    private double staticTruthLat;
    private double staticTruthLon;
    private double staticTruthAlt;
    /**
     * Stored verbatim. displaySettings prints it only when useStaticTruth is on.
     */
    private String staticTruthFile;
    /**
     * AutoCPIParams also reads and writes this outer field through its own getDynamicTruthFile and
     * setDynamicTruthFile, so a change through either path is visible through the other.
     */
    private String dynamicTruthFile;
    /**
     * Created once in the constructor and never replaced. addDynTruthEntry caps it at 50000
     * entries. reset() does not clear it; only clearDynTruthEntries does.
     */
    private final ArrayList<DynamicTruthEntry> dynTruthFileEntries;

    /**
     * Each delete flag only records a choice. getAssistDeleteMask turns the flags into one bit
     * mask when asked. reset() clears all of them.
     */
    private boolean deleteAlmanac;
    private boolean deleteAlmanacCorr;
    private boolean deleteEphemeris;
    private boolean deletePosition;
    private boolean deleteTimeEst;
    private boolean deleteIono;
    private boolean deleteHealth;
    private boolean deleteUtc;
    private boolean deleteSvDir;
    private boolean deleteSvSteer;
    /**
     * Persisted under "DelGpsTime" and mapped to LOC_ASSIST_DATA_TIME. The separate key "DelTime"
     * belongs to deleteTimeEst.
     */
    private boolean deleteGpsTime;
    private boolean deleteGloSvDir;
    private boolean deleteGloSvSteer;
    private boolean deleteGloTime;
    private boolean deleteGloAlmCorr;
    private boolean deleteSbasSvDir;
    private boolean deleteSbasSvSteer;
    private boolean deleteSaData;
    private boolean deleteRti;
    private boolean deleteSvNoExist;
    private boolean deleteFreqBiasEst;
    private boolean deleteCellDb;
    private boolean deleteClockInfo;
    private boolean deleteBdsSvDir;
    private boolean deleteBdsSvSteer;
    private boolean deleteBdsTime;
    private boolean deleteBdsAlmCorr;
    private boolean deleteGalSvDir;
    private boolean deleteGalSvSteer;
    private boolean deleteGalTime;
    private boolean deleteGalAlmCorr;
    private boolean deleteGnssSvBlackList;
    /**
     * deleteAllButAlm, deleteAllButXtra and deleteAll override one another in getAssistDeleteMask;
     * their precedence is described there.
     */
    private boolean deleteAllButAlm;
    private boolean deleteAllButXtra;
    private boolean deleteAll;
    /**
     * reset() sets 0.575. displaySettings prints it followed by " sec". It is written with
     * String.valueOf and read with Float.parseFloat.
     */
    private float delayAfterDeleteAssistanceData;

    /**
     * reset() gives 60 for halFixLatency and 100 for apMpSendLatency. Both are stored as ints
     * under "HalFixLatency" and "ApMpSendLatency".
     */
    private int halFixLatency;
    private int apMpSendLatency;

    /**
     * Created in the constructor and updated in place by reset(). setE911Params can replace it,
     * and reset() then configures the replacement.
     */
    private E911Params e911Params;

    /**
     * reset() sets FixCriteria.DISABLE_PDR_MODE. displaySettings prints a PDR line only when the
     * value differs from that constant.
     */
    private int enablePDRMode;

    /**
     * Updated in place by reset(). If setAutoCpiParams installs an instance created by a different
     * SessionConfigParams, that instance's dynamic-truth accessors act on the other object.
     */
    private AutoCPIParams autoCpiParams;
    /**
     * reset() sets filter SV usage off, use-injected-position on and store-assist-data on. The
     * file stores them under "EPI"-prefixed keys.
     */
    private PEConfigParams peConfigParams;
    /**
     * reset() leaves injection off and mode 1, which displaySettings shows as "Mode: CP".
     */
    private LPPConfigParams lppConfigParams;
    /**
     * reset() clears the name, provider and version and marks the version invalid. It does not
     * call setAppIdValid.
     */
    private ApplicationIdConfigParams appIdParams;

    private boolean onDeviceLoggingEnabled;							// Enable/Disable persistent Logging
    /**
     * Neither path nor name is written to or read from the properties file; reset() sets both to
     * "".
     */
    private String tempConfigPath;									// Location of temp config
    private String tempConfigName;									// Name of temp config
    private boolean ssRandomLogicEnabled;							// Enable/Disable random logic on single shot

    private boolean sessionLoopingEnabled;							// Enable/Disable session looping
    private boolean sessionLoopingWaitForEngineOff;					// Controls looping logic to WaitForEngineOff when in sessionLooping
    /**
     * reset() sets 1. The value is stored as an int with no lower-bound check, so 0 or a negative
     * count is kept as given.
     */
    private int sessionLoopingCount;								// looping count
    private int sessionLoopingInterval;								// looping interval
    /**
     * Runtime counter that reset() sets to 0. The properties file does not store it.
     */
    private int sessionLoopIteration;								// tracks current iteration of session looping
    private boolean combineSessLoopLogs;								// combine all session loop logs into one file

    /**
     * reset() gives 60 between requests and an offset of 0. The file stores these three under
     * ZPP-prefixed keys.
     */
    private boolean zppPeriodicRequestEnabled;						// Enable/Disable periodic ZPP Requests
    private int zppTimeBetweenRequests;								// Time between periodic ZPP Requests
    private int zppGnssRequestTimeOffset;							// ZPP GNSS request time offset


    /**
     * Default fix count of 1,000,000,000. It fits well inside int, whose maximum is 2,147,483,647.
     */
    private static final int NUM_FIXES = 1000000000;
    /**
     * Neither reset() nor the file handling touches this flag, so it keeps its value across
     * reset() and ReadFromFile and starts as Java's default false.
     */
    private boolean enablePosNotification;
    /**
     * reset() sets true. The properties file does not store it.
     */
    private boolean backgroundSession;
    /**
     * Set once from the constructor argument; the field is final.
     */
    private final Application application;

    /**
     * reset() sets 1. Saved under "TimeIntervalStats". displaySettings prints it as "Stats Time
     * Interval" for LOC_API_QC and as "Time Interval" when enableStats is on.
     */
    private int timeInterval;
    /**
     * Saved and loaded under the key "enableStats", and parsed with Boolean.parseBoolean. It is a
     * different flag from the enableStats field.
     */
    private boolean enableGnssStats;
    /**
     * reset() sets 1. Stored under the key "statsTimeInterval".
     */
    private int gnssStatsTimeInterval;



    /**
     * The nested parameter objects are built before reset() runs because reset() calls setters on
     * each of them. Reversing the order would make reset() throw NullPointerException.
     */
    public SessionConfigParams(Application application) {
        this.application = application;

        // This is the only assignment of the final entry list, so entries live as long as this
        // object unless clearDynTruthEntries is called.
        dynTruthFileEntries = new ArrayList<>();
        e911Params = new E911Params();
        autoCpiParams = new AutoCPIParams();
        peConfigParams = new PEConfigParams();
        lppConfigParams = new LPPConfigParams();
        appIdParams = new ApplicationIdConfigParams();
        // reset() then fills every field it manages, including a new FixCriteria and a new
        // NMEAConfig.
        reset();
    }

    /**
     * Restores defaults for most fields. locApiType, coarsePosFile, enablePosNotification,
     * application and the dynamic truth entries are not touched. fixCriteria and nmeaConfig become
     * new objects, while the E911, auto CPI, PE, LPP and app ID objects are updated in place.
     * ReadFromFile calls this first, so any key missing from a file ends up with these values.
     */
    public void reset() {

        // numFixes is set before fixCriteria's GPLS fix count so that both hold NUM_FIXES.
        numFixes = NUM_FIXES;
        // A new FixCriteria. Settings not set in this method, such as the criteria accuracies and
        // the alt, bearing, speed and cost flags, take whatever FixCriteria's constructor gives
        // them.
        fixCriteria = new FixCriteria();
        fixCriteria.setMin_interval((float) 1.0);
        fixCriteria.setMin_distance((float) 0);
        fixCriteria.setGplsPriority(FixCriteria.GPLS_PRIORITY_HIGH_ACCURACY);
        fixCriteria.setGplsNumFixes(numFixes);
        // Expiration duration and max wait time become -1. displaySettings hides GPLS values below
        // zero, so after reset() it shows only the fastest interval of 0.
        fixCriteria.setGplsExpirationDuration(-1);
        fixCriteria.setGplsFastestInterval(0);
        fixCriteria.setGplsMaxWaitTime(-1);

        fixCriteria.setRecurrence_type(FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX);
        // Response time 89 and accuracy 100. For every API except LOC_API_QC at QC_LOC_API_2,
        // displaySettings prints "Pref Accuracy = 100" rather than an accuracy level.
        fixCriteria.setPreferred_response_time(89);
        fixCriteria.setPreferred_accuracy(100);
        fixCriteria.setPreferred_accuracy_level(FixCriteria.PREFERRED_ACCURACY_LEVEL_HIGH);
        fixCriteria.setLocProvider(FixCriteria.PREFERRED_PROVIDER_GPS);

        // Batching starts off. With batching and DBT both off, displaySettings uses its generic
        // fix-parameter branch.
        fixCriteria.setLocBatchingEnabled(false);
        // Batch size 20, shown only in the "Batch Full" part of displaySettings.
        fixCriteria.setLocBatchingReqBatchSize(20);
        fixCriteria.setLocBatchingBatchAllPosEnabled(false);
        fixCriteria.setLocBatchingOTBEnabled(false);

        // DBT starts off, with max latency 30 and bread crumbs off. The values are still written
        // to the file.
        fixCriteria.setDbtFeatureEnabled(false);
        fixCriteria.setDbtMaxLatency(30);
        fixCriteria.setDbtBreadCrumbsEnabled(false);

        // Power mode 0. Under LOC_API_QC, displaySettings skips the power lines while this is
        // zero; under Android and IZAT it prints them anyway.
        fixCriteria.setPowerMode(0);
        fixCriteria.setTimeBetweenMeasurement(0);

        // A fresh config uses neither static nor dynamic truth but does use init-pos truth.
        useStaticTruth = false;
        useDynamicTruth = false;
        useInitPosTruth = true;

        staticTruthLat = 0;
        staticTruthLon = 0;
        staticTruthAlt = 0;
        // An empty file name, not null, so WriteToFile's setProperty call for it does not throw.
        staticTruthFile = "";

        // Goes through the setter, which only assigns. The entry list is not cleared.
        setDynamicTruthFile("");

        // The Android API default makes displaySettings print the location provider and criteria
        // block, and print "Op Mode = Standalone" whatever the preferred operation mode is.
        apiType = LocSession.LOC_API_ANDROID;
        // Combined with LOC_API_QC, this level switches the QOS display to accuracy level.
        qcLocApiLevel = LocSession.QC_LOC_API_2;
        // With the disable constant, displaySettings omits the "Enable PDR Mode" line.
        enablePDRMode = FixCriteria.DISABLE_PDR_MODE;
        timeInterval = 1;
        enableStats = false;
        // The default name written under "ConfigName" when nothing else is set.
        configName = "default";

        logLocAPI = false;
        // A new NMEAConfig. All thirteen flags are set true before the mask is computed below, so
        // the mask reflects the defaults.
        nmeaConfig = new NMEAConfig();
        logNmeaGpgga = true;
        logNmeaGpgsv = true;
        logNmeaGpgsa = true;
        logNmeaGprmc = true;
        logNmeaGpvtg = true;
        logNmeaGlgsv = true;
        logNmeaGngsa = true;
        logNmeaGngns = true;
        logNmeaGarmc = true;
        logNmeaGagsv = true;
        logNmeaGagsa = true;
        logNmeaGavtg = true;
        logNmeaGagga = true;
        // With all thirteen flags true the mask is 0x1F for the five GP bits plus 0x7F80 for bits
        // 0x80 to 0x4000, giving 0x7F9F (32671).
        nmeaConfig.setOptionsMask(getLogNmeaMask());

        // All delete flags false, so getAssistDeleteMask returns 0 until one is set.
        deleteAlmanac = false;
        deleteAlmanacCorr = false;
        deleteEphemeris = false;
        deletePosition = false;
        deleteTimeEst = false;
        deleteIono = false;
        deleteHealth = false;
        deleteUtc = false;
        deleteSvDir = false;
        deleteSvSteer = false;
        deleteGpsTime = false;

        deleteGloSvDir = false;
        deleteGloSvSteer = false;
        deleteGloTime = false;
        deleteGloAlmCorr = false;

        deleteSbasSvDir = false;
        deleteSbasSvSteer = false;
        deleteSaData = false;
        deleteRti = false;
        deleteSvNoExist = false;
        deleteFreqBiasEst = false;
        deleteCellDb = false;
        deleteClockInfo = false;

        deleteBdsSvDir = false;
        deleteBdsSvSteer = false;
        deleteBdsTime = false;
        deleteBdsAlmCorr = false;

        deleteGalSvDir = false;
        deleteGalSvSteer = false;
        deleteGalTime = false;
        deleteGalAlmCorr =false;

        deleteGnssSvBlackList = false;

        deleteAllButAlm = false;
        deleteAllButXtra = false;
        deleteAll = false;
        // Stored as a float literal.
        delayAfterDeleteAssistanceData = 0.575f;

        // On-device logging and combined loop logs start off; the temp config name and path are
        // cleared.
        onDeviceLoggingEnabled = false;
        combineSessLoopLogs = false;
        tempConfigName = "";
        tempConfigPath = "";
        // Random logic starts on. displaySettings mentions it only for single-shot recurrence in
        // the generic branch.
        ssRandomLogicEnabled = true;
        sessionLoopingEnabled = false;
        sessionLoopingWaitForEngineOff = false;
        // Looping is off, with one loop of interval 60, no XTRA inject between loops and no wait
        // for engine off. The iteration counter restarts at 0.
        bSessionLoopingInjectXtraAfterEachSessionLoop = false;
        sessionLoopingCount = 1;
        sessionLoopingInterval = 60;
        sessionLoopIteration = 0;

        // UTC time injection is off, with an uncertainty of 100.
        injectUTCTime = false;
        utcTimeInjectionUncMsec = 100;

        // Coarse position injection is off and every coarse field is zero, including the valid
        // mask.
        coarsePosInjectEnabled = false;
        coarsePosValidMask = 0;
        coarsePosTimestampUtc = 0;
        coarsePosLat = 0;
        coarsePosLon = 0;
        coarsePosAltWrtEllipsoid = 0;
        coarsePosAltWrtMsl = 0;
        coarsePosHorUncCircular = 0;
        coarsePosVertUnc = 0;
        coarsePosConfHoriz = 0;
        coarsePosConfVert = 0;
        coarsePosTimestampAge = 0;

        // The file paths become "" rather than null; coarsePosFile is the exception and is not
        // assigned.
        xtraFile = "";
        suplCertFile = "";
        sensorPlaybackLogFile = "";
        // Latency defaults, persisted under HalFixLatency and ApMpSendLatency.
        halFixLatency = 60;
        apMpSendLatency = 100;

        // Standalone operation mode. For Android and GPLS displaySettings prints Standalone
        // regardless, so this value shows only for the other API types.
        fixCriteria.setPreferred_operation_mode(FixCriteria.PREFERRED_OPERATION_MODE_STANDALONE);

        // E911 defaults: call duration 45, dial string "E911", inter-session delay 15, 1000 fixes,
        // testing off.
        e911Params.setCallDuration(45);
        e911Params.setDialString("E911");
        e911Params.setInterSessionDelay(15);
        e911Params.setNumFixes(1000);
        e911Params.setE911TestingEnabled(false);

        // Both auto CPI modes off, so isAutoCPIEnabled() is false and displaySettings prints only
        // "Auto CPI: DISABLED".
        autoCpiParams.setAutoDynamicCPIEnabled(false);
        autoCpiParams.setAutoStaticCPIEnabled(false);
        autoCpiParams.setValidMask(0);
        autoCpiParams.setLat(0);
        autoCpiParams.setLon(0);
        autoCpiParams.setAlt(0);
        autoCpiParams.setHorizConfidence(99);
        autoCpiParams.setVertConfidence(99);
        // The primary reliabilities use a CoarsePositionInfo constant, while the _2 set below gets
        // literal values.
        autoCpiParams.setHorizReliability(CoarsePositionInfo.LOC_RELIABILITY_HIGH_V02);
        autoCpiParams.setVertReliability(CoarsePositionInfo.LOC_RELIABILITY_HIGH_V02);
        autoCpiParams.setMaxCep95(50);
        autoCpiParams.setMinCep95(30);
        autoCpiParams.setAltUnc95(20);
        autoCpiParams.setHorizConfidence_2(99);
        autoCpiParams.setVertConfidence_2(99);
        autoCpiParams.setHorizReliability_2(4);
        autoCpiParams.setVertReliability_2(4);
        autoCpiParams.setMaxCep95_2(50);
        autoCpiParams.setMinCep95_2(30);
        autoCpiParams.setAltUnc95_2(20);
        // Injection rate 5 and alternate-value interval 120. The interval is saved under
        // "AltValueInjectionIntervalSec".
        autoCpiParams.setInjectionRate(5);
        autoCpiParams.setAlternateValInjectionEnabled(false);
        autoCpiParams.setAlternateValInjectionInterval(120);
        // Position randomizing is on by default; reliability randomizing and start-only
        // randomizing are off.
        autoCpiParams.setRandomizePosEnabled(true);
        autoCpiParams.setRandomizeReliabilityEnabled(false);
        autoCpiParams.setRandomizeOnlyAtSessionStart(false);


        // PE defaults, stored in the file under EPIFilterSVUsage, EPIUseInjectedPos and
        // EPIStoreAssistData.
        peConfigParams.setFilterSVUsage(false);
        peConfigParams.setUseInjectedPos(true);
        peConfigParams.setStoreAssistData(true);

        // LPP injection off, mode 1, which displaySettings shows as "CP".
        lppConfigParams.setLppInjectEnabled(false);
        lppConfigParams.setLppMode(1);

        // App ID strings become empty and the version is marked invalid. setAppIdValid is not
        // called, so an app-ID-valid flag set earlier survives reset().
        appIdParams.setAppName("");
        appIdParams.setAppProvider("");
        appIdParams.setAppVersion("");
        appIdParams.setAppVersionValid(false);


        // ZPP periodic requests are off, 60 between requests, offset 0.
        zppPeriodicRequestEnabled = false;
        zppTimeBetweenRequests = 60;
        zppGnssRequestTimeOffset = 0;

        // A fixed value written on every reset(); only setCurLocBatchingMovingStatus replaces it.
        curLocBatchingMovingStatus = -5952982;

        // Server address "", GNSS logger, raw measurement registration and robust location all
        // off.
        serverAddress = "";
        gnssLogger = false;
        registerForMeasurement = false;
        robustLocation = false;
        pdrMode = 2;
        gnssStatsTimeInterval = 1;
        enableGnssStats = false;
        // Background session is the default; the file does not store this flag.
        backgroundSession = true;
    }


    /**
     * Not persisted; reset() sets true.
     */
    public boolean isBackgroundSession() {
        return backgroundSession;
    }

    public void setBackgroundSession(boolean backgroundSession) {
        this.backgroundSession = backgroundSession;
    }

    /**
     * Persisted under "RobustLocationEnabled".
     */
    public boolean isRobustLocation() {
        return robustLocation;
    }

    public void setRobustLocation(boolean robustLocation) {
        this.robustLocation = robustLocation;
    }

    /**
     * Never null after reset(), which sets "". setServerAddress accepts null, and WriteToFile then
     * throws NullPointerException from setProperty, outside its IOException handler.
     */
    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Persisted under "GNSSLogger".
     */
    public boolean isGnssLogger() {
        return gnssLogger;
    }

    public void setGnssLogger(boolean gnssLogger) {
        this.gnssLogger = gnssLogger;
    }

    /**
     * Persisted under "RegisterForRawMeasurement".
     */
    public boolean isRegisterForMeasurement() {
        return registerForMeasurement;
    }

    public void setRegisterForMeasurement(boolean registerForMeasurement) {
        this.registerForMeasurement = registerForMeasurement;
    }

    /**
     * WriteToFile saves this with String.valueOf, so 0.575f is written as "0.575".
     */
    public float getDelayAfterDeleteAssistanceData() {
        return delayAfterDeleteAssistanceData;
    }

    public void setDelayAfterDeleteAssistanceData(float delayAfterDeleteAssistanceData) {
        this.delayAfterDeleteAssistanceData = delayAfterDeleteAssistanceData;
    }


    /**
     * Persisted under "pdrMode"; this is not the enablePDRMode value.
     */
    public int getPdrMode() {
        return pdrMode;
    }

    public void setPdrMode(int pdrMode) {
        this.pdrMode = pdrMode;
    }

    /**
     * Persisted under the key "enableStats".
     */
    public boolean isEnableGnssStats() {
        return enableGnssStats;
    }

    public void setEnableGnssStats(boolean enableGnssStats) {
        this.enableGnssStats = enableGnssStats;
    }

    /**
     * Persisted under the key "statsTimeInterval".
     */
    public int getGnssStatsTimeInterval() {
        return gnssStatsTimeInterval;
    }

    public void setGnssStatsTimeInterval(int gnssStatsTimeInterval) {
        this.gnssStatsTimeInterval = gnssStatsTimeInterval;
    }

    /**
     * Builds a new CoarsePositionInfo on each call from the eleven stored coarse position fields,
     * so changing the returned object does not change this config. The inject-enabled flag is not
     * part of it.
     */
    public CoarsePositionInfo getCoarsePositionInfo() {
        CoarsePositionInfo cpi = new CoarsePositionInfo();
        cpi.setTimestamp_utc(coarsePosTimestampUtc);
        cpi.setLatitude(coarsePosLat);
        cpi.setLongitude(coarsePosLon);
        cpi.setAltitude_wrt_ellipsoid(coarsePosAltWrtEllipsoid);
        cpi.setAltitude_wrt_mean_sea_level(coarsePosAltWrtMsl);
        cpi.setHor_unc_circular(coarsePosHorUncCircular);
        cpi.setVert_unc(coarsePosVertUnc);
        cpi.setConfidence_vertical(coarsePosConfVert);
        cpi.setConfidence_horizontal(coarsePosConfHoriz);
        cpi.setTimestamp_age(coarsePosTimestampAge);
        // The mask tells the receiver which of the copied fields are meaningful. After reset() it
        // is 0.
        cpi.setValid_mask(coarsePosValidMask);
        return cpi;
    }

    /**
     * Persisted under "SessionLoopingEnabled".
     */
    public boolean isSessionLoopingEnabled() {
        return sessionLoopingEnabled;
    }

    public void setSessionLoopingEnabled(boolean sessionLoopingEnabled) {
        this.sessionLoopingEnabled = sessionLoopingEnabled;
    }

    /**
     * Persisted under "SessionLoopingWaitForEngineOff".
     */
    public boolean isSessionLoopingWaitForEngineOff() {
        return sessionLoopingWaitForEngineOff;
    }

    public void setSessionLoopingWaitForEngineOff(boolean sessionLoopingWaitForEngineOff) {
        this.sessionLoopingWaitForEngineOff = sessionLoopingWaitForEngineOff;
    }

    /**
     * Persisted under "SessionLoopingInjectXtraAfterEachSessionLoop".
     */
    public boolean isSessionLoopingInjectXtraAfterEachSessionLoop() {
        return bSessionLoopingInjectXtraAfterEachSessionLoop;
    }

    public void setSessionLoopingInjectXtraAfterEachSessionLoop(boolean enabled) {
        bSessionLoopingInjectXtraAfterEachSessionLoop = enabled;
    }

    /**
     * Persisted under "SessionLoopingCount"; setSessionLoopingCount stores any int without
     * checking it.
     */
    public int getSessionLoopingCount() {
        return sessionLoopingCount;
    }

    public void setSessionLoopingCount(int sessionLoopingCount) {
        this.sessionLoopingCount = sessionLoopingCount;
    }

    /**
     * Persisted under "SessionLoopingInterval". displaySettings prints the number without a unit.
     */
    public int getSessionLoopingInterval() {
        return sessionLoopingInterval;
    }

    public void setSessionLoopingInterval(int sessionLoopingInterval) {
        this.sessionLoopingInterval = sessionLoopingInterval;
    }

    /**
     * Runtime counter; reset() sets 0 and the file does not store it.
     */
    public int getSessionLoopIteration() {
        return sessionLoopIteration;
    }

    public void setSessionLoopIteration(int sessionLoopIteration) {
        this.sessionLoopIteration = sessionLoopIteration;
    }

    /**
     * Persisted under "SSRandomLogicEnabled".
     */
    public boolean isSSRandomLogicEnabled() {
        return ssRandomLogicEnabled;
    }

    public void setSSRandomLogicEnabled(boolean enabled) {
        ssRandomLogicEnabled = enabled;
    }

    /**
     * Not persisted; reset() sets "".
     */
    public String getTempConfigPath() {
        return tempConfigPath;
    }

    public void setTempConfigPath(String tempConfigPath) {
        this.tempConfigPath = tempConfigPath;
    }

    public String getTempConfigName() {
        return tempConfigName;
    }

    public void setTempConfigName(String tempConfigName) {
        this.tempConfigName = tempConfigName;
    }

    /**
     * Returns the live FixCriteria. Changes through it affect this config until the next reset(),
     * which swaps in a new object.
     */
    public FixCriteria getFixCriteria() {
        return fixCriteria;
    }

    /**
     * This and the similar accessors below keep no field of their own. They read or write
     * fixCriteria, so their values reset along with it.
     */
    public int getPreferredOpMode() {
        return fixCriteria.getPreferred_operation_mode();
    }

    public void setPreferredOpMode(int preferredOpMode) {
        this.fixCriteria.setPreferred_operation_mode(preferredOpMode);
    }

    public int getPreferredResponseTime() {
        return fixCriteria.getPreferred_response_time();
    }

    public void setPreferredResponseTime(int preferredResponseTime) {
        this.fixCriteria.setPreferred_response_time(preferredResponseTime);
    }

    public int getPreferredAccuracy() {
        return fixCriteria.getPreferred_accuracy();
    }

    public void setPreferredAccuracy(int preferredAccuracy) {
        this.fixCriteria.setPreferred_accuracy(preferredAccuracy);
    }

    public int getPreferredAccuracyLevel() {
        return fixCriteria.getPreferred_accuracy_level();
    }

    public void setPreferredAccuracyLevel(int level) {
        this.fixCriteria.setPreferred_accuracy_level(level);
    }

    /**
     * Returns this class's copy. setNumFixes keeps fixCriteria's GPLS count equal to it.
     */
    public int getNumFixes() {
        return numFixes;
    }

    /**
     * Writes both copies so they stay in step. setNumFixes(10) leaves numFixes at 10 and the GPLS
     * fix count at 10. A call that sets only fixCriteria.setGplsNumFixes would leave them
     * different.
     */
    public void setNumFixes(int numFixes) {
        this.numFixes = numFixes;
        this.fixCriteria.setGplsNumFixes(numFixes);
    }

    /**
     * Stored in fixCriteria as a float and saved under "MinInterval"; reset() sets 1.0.
     */
    public float getMinInterval() {
        return fixCriteria.getMin_interval();
    }

    public void setMinInterval(float minInterval) {
        this.fixCriteria.setMin_interval(minInterval);
    }

    public float getMinDistance() {
        return fixCriteria.getMin_distance();
    }

    public void setMinDistance(float minDist) {
        this.fixCriteria.setMin_distance(minDist);
    }

    /**
     * GPLS values are shown by displaySettings only when apiType is LOC_API_GPLS.
     */
    public int getGplsPriority() {
        return fixCriteria.getGplsPriority();
    }

    public void setGplsPriority(int gplsPriority) {
        fixCriteria.setGplsPriority(gplsPriority);
    }

    /**
     * A value below zero hides the "GPLS Fastest Interval" line in displaySettings.
     */
    public long getGplsFastestInterval() {
        return fixCriteria.getGplsFastestInterval();
    }

    public void setGplsFastestInterval(long gplsFastestInterval) {
        fixCriteria.setGplsFastestInterval(gplsFastestInterval);
    }

    /**
     * reset() sets -1, which keeps the "GPLS Expiration Duration" line out of displaySettings.
     */
    public long getGplsExpirationDuration() {
        return fixCriteria.getGplsExpirationDuration();
    }

    public void setGplsExpirationDuration(long gplsExpirationDuration) {
        fixCriteria.setGplsExpirationDuration(gplsExpirationDuration);
    }

    /**
     * reset() sets -1, which keeps the "GPLS Max Wait Time" line out of displaySettings.
     */
    public long getGplsMaxWaitTime() {
        return fixCriteria.getGplsMaxWaitTime();
    }

    public void setGplsMaxWaitTime(long gplsMaxWaitTime) {
        fixCriteria.setGplsMaxWaitTime(gplsMaxWaitTime);
    }

    /**
     * Capitalized name, unlike the other boolean getters. WriteToFile uses it for the
     * "locBatchingEnabled" key.
     */
    public boolean IsLocBatchingEnabled() {
        return fixCriteria.getLocBatchingEnabled();
    }

    public void setLocBatchingEnabled(boolean bEnabled) {
        fixCriteria.setLocBatchingEnabled(bEnabled);
    }

    /**
     * Saved under "locBatchingReqBatchSize"; reset() sets 20.
     */
    public int getLocBatchingReqBatchSize() {
        return fixCriteria.getLocBatchingReqBatchSize();
    }

    public void setLocBatchingReqBatchSize(int nSize) {
        fixCriteria.setLocBatchingReqBatchSize(nSize);
    }

    public boolean IsLocBatchingBatchAllPosEnabled() {
        return fixCriteria.getLocBatchingBatchAllPosEnabled();
    }

    public void setLocBatchingBatchAllPosEnabled(boolean bEnabled) {
        fixCriteria.setLocBatchingBatchAllPosEnabled(bEnabled);
    }

    /**
     * Saved under "locBatchingOTBEnabled". ReadFromFile sets it false when the key is absent.
     */
    public boolean IsLocBatchingOTBEnabled() {
        return fixCriteria.getLocBatchingOTBEnabled();
    }

    public void setLocBatchingOTBEnabled(boolean bEnabled) {
        fixCriteria.setLocBatchingOTBEnabled(bEnabled);
    }

    /**
     * Saved under "dbtFeatureEnabled". For LOC_API_QC, displaySettings shows the DBT block only
     * when batching is off.
     */
    public boolean IsDbtFeatureEnabled() {
        return fixCriteria.getDbtFeatureEnabled();
    }

    public void setDbtFeatureEnabled(boolean bEnabled) {
        fixCriteria.setDbtFeatureEnabled(bEnabled);
    }

    public int getDbtMaxLatency() {
        return fixCriteria.getDbtMaxLatency();
    }

    public void setDbtMaxLatency(int nLatency) {
        fixCriteria.setDbtMaxLatency(nLatency);
    }

    /**
     * Saved under "dbtBreadCrumbsEnabled"; false when the key is absent on load.
     */
    public boolean isDbtBreadCrumbsEnabled() {
        return fixCriteria.getDbtBreadCrumbsEnabled();
    }

    public void setDbtBreadCrumbsEnabled(boolean bEnabled) {
        fixCriteria.setDbtBreadCrumbsEnabled(bEnabled);
    }

    /**
     * Saved under "powerMode". Whether displaySettings prints it depends on apiType.
     */
    public int getPowerMode() {
        return fixCriteria.getPowerMode();
    }

    public void setPowerMode(int nPowerMode) {
        fixCriteria.setPowerMode(nPowerMode);
    }

    public int getTimeBetweenMeasurement() {
        return fixCriteria.getTimeBetweenMeasurement();
    }

    public void setTimeBetweenMeasurement(int nTimeBetweenMeasurement) {
        fixCriteria.setTimeBetweenMeasurement(nTimeBetweenMeasurement);
    }

    /**
     * Saved under "RecurrenceType". displaySettings tests it only against
     * RECURRENCE_TYPE_SINGLE_FIX.
     */
    public int getRecurrenceType() {
        return fixCriteria.getRecurrence_type();
    }

    public void setRecurrenceType(int recurrenceType) {
        fixCriteria.setRecurrence_type(recurrenceType);
    }

    /**
     * Saved as its numeric constant under "UseLocProvider". ReadFromFile recognizes only the texts
     * "1" and "2".
     */
    public int getLocProvider() {
        return fixCriteria.getLocProvider();
    }

    public void setLocProvider(int selLocProvider) {
        fixCriteria.setLocProvider(selLocProvider);
    }

    /**
     * Stored as a double under "StaticTruthLat".
     */
    public double getStaticTruthLat() {
        return staticTruthLat;
    }

    public void setStaticTruthLat(double staticTruthLat) {
        this.staticTruthLat = staticTruthLat;
    }

    public double getStaticTruthLon() {
        return staticTruthLon;
    }

    public void setStaticTruthLon(double staticTruthLon) {
        this.staticTruthLon = staticTruthLon;
    }

    /**
     * Persisted under "UseStaticTruth"; displaySettings lists the truth position only when it is
     * on.
     */
    public boolean isUseStaticTruth() {
        return useStaticTruth;
    }

    public void setUseStaticTruth(boolean useStaticTruth) {
        this.useStaticTruth = useStaticTruth;
    }

    /**
     * Persisted under "UseDynTruth".
     */
    public boolean isUseDynamicTruth() {
        return useDynamicTruth;
    }

    public void setUseDynamicTruth(boolean useDynamicTruth) {
        this.useDynamicTruth = useDynamicTruth;
    }

    /**
     * Persisted under "UseInitPosTruth"; reset() sets true.
     */
    public boolean isUseInitPosTruth() {
        return useInitPosTruth;
    }

    public void setUseInitPosTruth(boolean useInitPosTruth) {
        this.useInitPosTruth = useInitPosTruth;
    }

    /**
     * Stored verbatim under "StaticTruthFile".
     */
    public String getStaticTruthFile() {
        return staticTruthFile;
    }

    public void setStaticTruthFile(String staticTruthFile) {
        this.staticTruthFile = staticTruthFile;
    }

    /**
     * AutoCPIParams.getDynamicTruthFile returns this same field.
     */
    public String getDynamicTruthFile() {
        return dynamicTruthFile;
    }

    /**
     * Only records the path. It does not load or clear dynTruthFileEntries.
     */
    public void setDynamicTruthFile(String dynTruthFile) {
        this.dynamicTruthFile = dynTruthFile;
    }

    /**
     * Null until setCoarsePosFile is called, because reset() never assigns it.
     */
    public String getCoarsePosFile() {
        return coarsePosFile;
    }

    public void setCoarsePosFile(String coarsePosFile) {
        this.coarsePosFile = coarsePosFile;
    }

    /**
     * Not persisted; reset() sets "".
     */
    public String getXtraFile() {
        return xtraFile;
    }

    public void setXtraFile(String xtraFile) {
        this.xtraFile = xtraFile;
    }

    /**
     * Not persisted; reset() sets "".
     */
    public String getSuplCertFile() {
        return suplCertFile;
    }

    public void setSuplCertFile(String suplFile) {
        this.suplCertFile = suplFile;
    }

    /**
     * ReadFromFile forces "" when the file has no such key.
     */
    public String getSensorPlaybackLogFile() {
        return sensorPlaybackLogFile;
    }

    public void setSensorPlaybackLogFile(String logFile) {
        this.sensorPlaybackLogFile = logFile;
    }

    /**
     * Persisted under "HalFixLatency".
     */
    public int getHalFixLatency() {
        return halFixLatency;
    }

    public void setHalFixLatency(int halFixLatency) {
        this.halFixLatency = halFixLatency;
    }

    public int getApMpSendLatency() {
        return apMpSendLatency;
    }

    public void setApMpSendLatency(int apMpSendLatency) {
        this.apMpSendLatency = apMpSendLatency;
    }

    /**
     * Persisted under "ApiType" and loaded without validation.
     */
    public int getApiType() {
        return apiType;
    }

    public void setApiType(int apiType) {
        this.apiType = apiType;
    }

    /**
     * Not persisted; reset() sets QC_LOC_API_2.
     */
    public int getQcLocApiLevel() {
        return qcLocApiLevel;
    }

    public void setQcLocApiLevel(int qcLocApiLevel) {
        this.qcLocApiLevel = qcLocApiLevel;
    }

    /**
     * Persisted under "ConfigName".
     */
    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * Stored as a double under "StaticTruthAlt".
     */
    public double getStaticTruthAlt() {
        return staticTruthAlt;
    }

    public void setStaticTruthAlt(double staticTruthAlt) {
        this.staticTruthAlt = staticTruthAlt;
    }

    /**
     * Returns the live NMEAConfig. reset() swaps in a new one, so a reference held from before a
     * reset is no longer updated by the flag setters.
     */
    public NMEAConfig getNmeaConfig() {
        return nmeaConfig;
    }

    /**
     * Each NMEA getter reads its own flag. The mask in nmeaConfig is rebuilt only by the setters
     * and by ReadFromFile.
     */
    public boolean isLogNmeaGpgga() {
        return logNmeaGpgga;
    }

    /**
     * Each NMEA setter stores its flag and then rebuilds the whole mask from all thirteen flags.
     * From the all-true default, turning GPGGA off gives 0x7F9E.
     */
    public void setLogNmeaGpgga(boolean logNmeaGpgga) {
        this.logNmeaGpgga = logNmeaGpgga;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGpgsv() {
        return logNmeaGpgsv;
    }

    /**
     * From the all-true default, turning GPGSV off clears bit 0x4 and gives 0x7F9B.
     */
    public void setLogNmeaGpgsv(boolean logNmeaGpgsv) {
        this.logNmeaGpgsv = logNmeaGpgsv;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGpgsa() {
        return logNmeaGpgsa;
    }

    /**
     * From the all-true default, turning GPGSA off clears bit 0x8 and gives 0x7F97.
     */
    public void setLogNmeaGpgsa(boolean logNmeaGpgsa) {
        this.logNmeaGpgsa = logNmeaGpgsa;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGprmc() {
        return logNmeaGprmc;
    }

    /**
     * From the all-true default, turning GPRMC off clears bit 0x2 and gives 0x7F9D.
     */
    public void setLogNmeaGprmc(boolean logNmeaGprmc) {
        this.logNmeaGprmc = logNmeaGprmc;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGpvtg() {
        return logNmeaGpvtg;
    }

    /**
     * From the all-true default, turning GPVTG off clears bit 0x10 and gives 0x7F8F.
     */
    public void setLogNmeaGpvtg(boolean logNmeaGpvtg) {
        this.logNmeaGpvtg = logNmeaGpvtg;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGlgsv() {
        return logNmeaGlgsv;
    }

    /**
     * From the all-true default, turning GLGSV off clears bit 0x80 and gives 0x7F1F. The file does
     * not store this flag.
     */
    public void setLogNmeaGlgsv(boolean logNmeaGlgsv) {
        this.logNmeaGlgsv = logNmeaGlgsv;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGngsa() {
        return logNmeaGngsa;
    }

    /**
     * From the all-true default, turning GNGSA off clears bit 0x100 and gives 0x7E9F.
     */
    public void setLogNmeaGngsa(boolean logNmeaGngsa) {
        this.logNmeaGngsa = logNmeaGngsa;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGngns() {
        return logNmeaGngns;
    }

    /**
     * From the all-true default, turning GNGNS off clears bit 0x200 and gives 0x7D9F.
     */
    public void setLogNmeaGngns(boolean logNmeaGngns) {
        this.logNmeaGngns = logNmeaGngns;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGarmc() {
        return logNmeaGarmc;
    }

    /**
     * From the all-true default, turning GARMC off clears bit 0x400 and gives 0x7B9F.
     */
    public void setLogNmeaGarmc(boolean logNmeaGarmc) {
        this.logNmeaGarmc = logNmeaGarmc;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGagsv() {
        return logNmeaGagsv;
    }

    /**
     * From the all-true default, turning GAGSV off clears bit 0x800 and gives 0x779F.
     */
    public void setLogNmeaGagsv(boolean logNmeaGagsv) {
        this.logNmeaGagsv = logNmeaGagsv;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGagsa() {
        return logNmeaGagsa;
    }

    /**
     * From the all-true default, turning GAGSA off clears bit 0x1000 and gives 0x6F9F.
     */
    public void setLogNmeaGagsa(boolean logNmeaGagsa) {
        this.logNmeaGagsa = logNmeaGagsa;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGavtg() {
        return logNmeaGavtg;
    }

    /**
     * From the all-true default, turning GAVTG off clears bit 0x2000 and gives 0x5F9F.
     */
    public void setLogNmeaGavtg(boolean logNmeaGavtg) {
        this.logNmeaGavtg = logNmeaGavtg;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    public boolean isLogNmeaGagga() {
        return logNmeaGagga;
    }

    /**
     * From the all-true default, turning GAGGA off clears bit 0x4000 and gives 0x3F9F.
     */
    public void setLogNmeaGagga(boolean logNmeaGagga) {
        this.logNmeaGagga = logNmeaGagga;
        nmeaConfig.setOptionsMask(getLogNmeaMask());
    }

    /**
     * Not part of the NMEA mask; persisted under "logLocAPI".
     */
    public boolean isLogLocAPI() {
        return logLocAPI;
    }

    public void setLogLocAPI(boolean logLocAPI) {
        this.logLocAPI = logLocAPI;
    }

    /**
     * Persisted under "coarsePosInjectEnabled".
     */
    public boolean isCoarsePosInjectEnabled() {
        return coarsePosInjectEnabled;
    }

    public void setCoarsePosInjectEnabled(boolean coarsePosInjectEnabled) {
        this.coarsePosInjectEnabled = coarsePosInjectEnabled;
    }

    /**
     * Copied into CoarsePositionInfo's valid mask by getCoarsePositionInfo.
     */
    public long getCoarsePosValidMask() {
        return coarsePosValidMask;
    }

    public void setCoarsePosValidMask(long coarsePosValidMask) {
        this.coarsePosValidMask = coarsePosValidMask;
    }

    /**
     * Stored as a long; reset() sets 0.
     */
    public long getCoarsePosTimestampUtc() {
        return coarsePosTimestampUtc;
    }

    public void setCoarsePosTimestampUtc(long coarsePosTimestampUtc) {
        this.coarsePosTimestampUtc = coarsePosTimestampUtc;
    }

    /**
     * Stored as a double, so the file keeps full precision.
     */
    public double getCoarsePosLat() {
        return coarsePosLat;
    }

    public void setCoarsePosLat(double coarsePosLat) {
        this.coarsePosLat = coarsePosLat;
    }

    public double getCoarsePosLon() {
        return coarsePosLon;
    }

    public void setCoarsePosLon(double coarsePosLon) {
        this.coarsePosLon = coarsePosLon;
    }

    /**
     * Stored as a float. Float.toString output parses back to the same float with
     * Float.parseFloat.
     */
    public float getCoarsePosAltWrtEllipsoid() {
        return coarsePosAltWrtEllipsoid;
    }

    public void setCoarsePosAltWrtEllipsoid(float coarsePosAltWrtEllipsoid) {
        this.coarsePosAltWrtEllipsoid = coarsePosAltWrtEllipsoid;
    }

    public float getCoarsePosAltWrtMsl() {
        return coarsePosAltWrtMsl;
    }

    public void setCoarsePosAltWrtMsl(float coarsePosAltWrtMsl) {
        this.coarsePosAltWrtMsl = coarsePosAltWrtMsl;
    }

    /**
     * Copied into CoarsePositionInfo as the circular horizontal uncertainty.
     */
    public float getCoarsePosHorUncCircular() {
        return coarsePosHorUncCircular;
    }

    public void setCoarsePosHorUncCircular(float coarsePosHorUncCircular) {
        this.coarsePosHorUncCircular = coarsePosHorUncCircular;
    }

    public float getCoarsePosVertUnc() {
        return coarsePosVertUnc;
    }

    public void setCoarsePosVertUnc(float coarsePosVertUnc) {
        this.coarsePosVertUnc = coarsePosVertUnc;
    }

    /**
     * A byte, limited to -128 to 127 when parsed from the file.
     */
    public byte getCoarsePosConfHoriz() {
        return coarsePosConfHoriz;
    }

    /**
     * Takes a byte, so a caller holding an int must cast it, and values above 127 wrap to negative
     * numbers.
     */
    public void setCoarsePosConfHoriz(byte coarsePosConfHoriz) {
        this.coarsePosConfHoriz = coarsePosConfHoriz;
    }

    public byte getCoarsePosConfVert() {
        return coarsePosConfVert;
    }

    public void setCoarsePosConfVert(byte coarsePosConfVert) {
        this.coarsePosConfVert = coarsePosConfVert;
    }

    /**
     * Stored as an int; reset() sets 0.
     */
    public int getCoarsePosTimestampAge() {
        return coarsePosTimestampAge;
    }

    public void setCoarsePosTimestampAge(int coarsePosTimestampAge) {
        this.coarsePosTimestampAge = coarsePosTimestampAge;
    }

    /**
     * The criteria accessors forward to fixCriteria. displaySettings shows them only for Android
     * or GPLS and only when useCriteriaParams is on.
     */
    public boolean isCriteriaAltRequired() {
        return fixCriteria.isCriteriaAltRequired();
    }

    public void setCriteriaAltRequired(boolean criteriaAltRequired) {
        fixCriteria.setCriteriaAltRequired(criteriaAltRequired);
    }

    public boolean isCriteriaBearingRequired() {
        return fixCriteria.isCriteriaBearingRequired();
    }

    public void setCriteriaBearingRequired(boolean criteriaBearingRequired) {
        fixCriteria.setCriteriaBearingRequired(criteriaBearingRequired);
    }

    public boolean isCriteriaSpeedRequired() {
        return fixCriteria.isCriteriaSpeedRequired();
    }

    public void setCriteriaSpeedRequired(boolean criteriaSpeedRequired) {
        fixCriteria.setCriteriaSpeedRequired(criteriaSpeedRequired);
    }

    /**
     * Persisted under "CriteriaCostAllowed".
     */
    public boolean isCriteriaCostAllowed() {
        return fixCriteria.isCriteriaCostAllowed();
    }

    public void setCriteriaCostAllowed(boolean criteriaCostAllowed) {
        fixCriteria.setCriteriaCostAllowed(criteriaCostAllowed);
    }

    /**
     * displaySettings turns the accuracy ints into text through
     * getCriteriaAccuracyRequirementString, which gives "" for unknown values.
     */
    public int getCriteriaBearingAccuracy() {
        return fixCriteria.getCriteriaBearingAccuracy();
    }

    public void setCriteriaBearingAccuracy(int criteriaBearingAccuracy) {
        fixCriteria.setCriteriaBearingAccuracy(criteriaBearingAccuracy);
    }

    public int getCriteriaHorizontalAccuracy() {
        return fixCriteria.getCriteriaHorizontalAccuracy();
    }

    public void setCriteriaHorizontalAccuracy(int criteriaHorizontalAccuracy) {
        fixCriteria.setCriteriaHorizontalAccuracy(criteriaHorizontalAccuracy);
    }

    public int getCriteriaSpeedAccuracy() {
        return fixCriteria.getCriteriaSpeedAccuracy();
    }

    public void setCriteriaSpeedAccuracy(int criteriaSpeedAccuracy) {
        fixCriteria.setCriteriaSpeedAccuracy(criteriaSpeedAccuracy);
    }

    public int getCriteriaVerticalAccuracy() {
        return fixCriteria.getCriteriaVerticalAccuracy();
    }

    public void setCriteriaVerticalAccuracy(int criteriaVerticalAccuracy) {
        fixCriteria.setCriteriaVerticalAccuracy(criteriaVerticalAccuracy);
    }

    /**
     * displaySettings turns this into text through getPowerRequirementString.
     */
    public int getCriteriaPowerRequirement() {
        return fixCriteria.getCriteriaPowerRequirement();
    }

    public void setCriteriaPowerRequirement(int criteriaPowerRequirement) {
        fixCriteria.setCriteriaPowerRequirement(criteriaPowerRequirement);
    }

    /**
     * Persisted under "UseCriteriaParams". When it is off, displaySettings prints only "Use = No"
     * for the criteria block.
     */
    public boolean isUseCriteriaParams() {
        return fixCriteria.isUseCriteriaParams();
    }

    public void setUseCriteriaParams(boolean useCriteriaParams) {
        fixCriteria.setUseCriteriaParams(useCriteriaParams);
    }

    /**
     * Returns the live object, so edits through it are saved by the next WriteToFile.
     */
    public E911Params getE911Params() {
        return e911Params;
    }

    /**
     * Replaces the object that reset() and the file code configure. A null here makes the next
     * reset() or WriteToFile throw NullPointerException.
     */
    public void setE911Params(E911Params e911Params) {
        this.e911Params = e911Params;
    }

    /**
     * Returns the live auto CPI object.
     */
    public AutoCPIParams getAutoCpiParams() {
        return autoCpiParams;
    }

    /**
     * The replacement is used by reset(), WriteToFile, ReadFromFile and displaySettings. Its
     * dynamic-truth accessors still use the SessionConfigParams that created it.
     */
    public void setAutoCpiParams(AutoCPIParams autoCpiParams) {
        this.autoCpiParams = autoCpiParams;
    }

    /**
     * Returns the live PE configuration, which the file stores under EPI keys.
     */
    public PEConfigParams getPEConfigParams() {
        return peConfigParams;
    }

    public void setPEConfigParams(PEConfigParams peConfigParams) {
        this.peConfigParams = peConfigParams;
    }

    /**
     * Returns the live LPP configuration.
     */
    public LPPConfigParams getLppConfigParams() {
        return lppConfigParams;
    }

    public void setLppConfigParams(LPPConfigParams lppConfigParams) {
        this.lppConfigParams = lppConfigParams;
    }

    /**
     * Appends an entry unless the list already holds 50000. The 50001st and later entries are
     * dropped without any signal. The list's ArrayList accepts a null entry.
     */
    public void addDynTruthEntry(DynamicTruthEntry entry) {
        // Size is checked before the add, so the list can reach exactly 50000 entries and no more.
        if (dynTruthFileEntries.size() < 50000) {
            dynTruthFileEntries.add(entry);
        }
    }

    /**
     * Returns the live app ID object. The name, provider and version accessors below forward to
     * it.
     */
    public ApplicationIdConfigParams getAppIdParams() {
        return appIdParams;
    }

    public void setAppIdParams(ApplicationIdConfigParams appIdParams) {
        this.appIdParams = appIdParams;
    }

    /**
     * Stored verbatim under "AppIdName".
     */
    public String getAppIdName() {
        return appIdParams.getAppName();
    }

    public String getAppIdProvider() {
        return appIdParams.getAppProvider();
    }

    public String getAppIdVersion() {
        return appIdParams.getAppVersion();
    }

    /**
     * Passes the name through unchanged; no trimming or null check happens here.
     */
    public void setAppIdName(String name) {
        appIdParams.setAppName(name);
    }

    public void setAppIdProvider(String provider) {
        appIdParams.setAppProvider(provider);
    }

    public void setAppIdVersion(String version) {
        appIdParams.setAppVersion(version);
    }

    /**
     * Persisted under "AppIdVersionValid"; reset() sets false.
     */
    public boolean isAppIdVersionValid() {
        return appIdParams.isAppVersionValid();
    }

    public void setAppIdVersionValid(boolean valid) {
        appIdParams.setAppVersionValid(valid);
    }

    /**
     * Persisted under "AppIdValid". reset() does not change it.
     */
    public boolean isAppIdValid() {
        return appIdParams.isAppIdValid();
    }

    public void setAppIdValid(boolean valid) {
        appIdParams.setAppIdValid(valid);
    }


    /**
     * Returns the live list, not a copy. Entries added through it skip the 50000 cap in
     * addDynTruthEntry.
     */
    public ArrayList<DynamicTruthEntry> getDynTruthEntries() {
        return dynTruthFileEntries;
    }

    /**
     * The only shown method that empties the list; reset() does not.
     */
    public void clearDynTruthEntries() {
        dynTruthFileEntries.clear();
    }

    /**
     * Persisted under "InjectUTCTime".
     */
    public boolean isInjectUTCTime() {
        return injectUTCTime;
    }

    public void setInjectUTCTime(boolean injectUTCTime) {
        this.injectUTCTime = injectUTCTime;
    }

    /**
     * Reads the Msec field; saved under "UTCTimeUncMSec".
     */
    public int getUtcTimeInjectionUnc() {
        return utcTimeInjectionUncMsec;
    }

    public void setUtcTimeInjectionUnc(int utcTimeInjectionUncMsec) {
        this.utcTimeInjectionUncMsec = utcTimeInjectionUncMsec;
    }

    /**
     * Package-private. It ORs one bit per enabled NMEA flag. Bits 0x20 and 0x40 are never set, and
     * the GP bits do not follow field order: GPRMC is 0x2 and GPGSV is 0x4. With only GPGGA and
     * GPRMC on, the result is 0x3.
     */
    int getLogNmeaMask() {
        // Starting from 0, a config with every flag off yields a mask of 0.
        int nmeaLogMask = 0;
        // Reads through the getters rather than the fields, which here gives the same values.
        if (isLogNmeaGpgga())
            nmeaLogMask |= 0x1;
        if (isLogNmeaGpgsa())
            nmeaLogMask |= 0x8;
        // GPGSV uses 0x4 and GPGSA uses 0x8, the reverse of the order in which the two flags are
        // checked.
        if (isLogNmeaGpgsv())
            nmeaLogMask |= 0x4;
        if (isLogNmeaGprmc())
            nmeaLogMask |= 0x2;
        if (isLogNmeaGpvtg())
            nmeaLogMask |= 0x10;
        // The non-GP flags use 0x80 upward, leaving 0x20 and 0x40 unused.
        if (isLogNmeaGlgsv())
            nmeaLogMask |= 0x80;
        if (isLogNmeaGngsa())
            nmeaLogMask |= 0x100;
        if (isLogNmeaGngns())
            nmeaLogMask |= 0x200;
        if (isLogNmeaGarmc())
            nmeaLogMask |= 0x400;
        if (isLogNmeaGagsv())
            nmeaLogMask |= 0x800;
        if (isLogNmeaGagsa())
            nmeaLogMask |= 0x1000;
        if (isLogNmeaGavtg())
            nmeaLogMask |= 0x2000;
        if (isLogNmeaGagga())
            nmeaLogMask |= 0x4000;
        // With all thirteen flags on, the result is 0x7F9F.
        return nmeaLogMask;
    }

    /**
     * The delete accessors below only store flags; getAssistDeleteMask turns them into the mask on
     * demand.
     */
    public boolean isDeleteAlmanac() {
        return deleteAlmanac;
    }

    public void setDeleteAlmanac(boolean deleteAlmanac) {
        this.deleteAlmanac = deleteAlmanac;
    }

    public boolean isDeleteAlmanacCorr() {
        return deleteAlmanacCorr;
    }

    public void setDeleteAlmanacCorr(boolean deleteAlmanacCorr) {
        this.deleteAlmanacCorr = deleteAlmanacCorr;
    }

    public boolean isDeleteEphemeris() {
        return deleteEphemeris;
    }

    public void setDeleteEphemeris(boolean deleteEphemeris) {
        this.deleteEphemeris = deleteEphemeris;
    }

    public boolean isDeletePosition() {
        return deletePosition;
    }

    public void setDeletePosition(boolean deletePosition) {
        this.deletePosition = deletePosition;
    }

    /**
     * deleteTimeEst is stored under the file key "DelTime" and shown as "Time" in displaySettings.
     */
    public boolean isDeleteTimeEst() {
        return deleteTimeEst;
    }

    public void setDeleteTimeEst(boolean deleteTime) {
        this.deleteTimeEst = deleteTime;
    }

    public boolean isDeleteIono() {
        return deleteIono;
    }

    public void setDeleteIono(boolean deleteIono) {
        this.deleteIono = deleteIono;
    }

    public boolean isDeleteHealth() {
        return deleteHealth;
    }

    public void setDeleteHealth(boolean deleteHealth) {
        this.deleteHealth = deleteHealth;
    }

    public boolean isDeleteUtc() {
        return deleteUtc;
    }

    public void setDeleteUtc(boolean deleteUtc) {
        this.deleteUtc = deleteUtc;
    }

    public boolean isDeleteSvDir() {
        return deleteSvDir;
    }

    public void setDeleteSvDir(boolean deleteSvDir) {
        this.deleteSvDir = deleteSvDir;
    }

    public boolean isDeleteSvSteer() {
        return deleteSvSteer;
    }

    public void setDeleteSvSteer(boolean deleteSvSteer) {
        this.deleteSvSteer = deleteSvSteer;
    }

    /**
     * Separate from deleteTimeEst: this flag maps to LOC_ASSIST_DATA_TIME and the key
     * "DelGpsTime".
     */
    public boolean isDeleteGpsTime() {
        return deleteGpsTime;
    }

    public void setDeleteGpsTime(boolean deleteGpsTime) {
        this.deleteGpsTime = deleteGpsTime;
    }

    public boolean isDeleteGloSvDir() {
        return deleteGloSvDir;
    }

    public void setDeleteGloSvDir(boolean deleteGloSvDir) {
        this.deleteGloSvDir = deleteGloSvDir;
    }

    public boolean isDeleteGloSvSteer() {
        return deleteGloSvSteer;
    }

    public void setDeleteGloSvSteer(boolean deleteGloSvSteer) {
        this.deleteGloSvSteer = deleteGloSvSteer;
    }

    public boolean isDeleteGloTime() {
        return deleteGloTime;
    }

    public void setDeleteGloTime(boolean deleteGloTime) {
        this.deleteGloTime = deleteGloTime;
    }

    public boolean isDeleteGloAlmCorr() {
        return deleteGloAlmCorr;
    }

    public void setDeleteGloAlmCorr(boolean deleteGloAlmCorr) {
        this.deleteGloAlmCorr = deleteGloAlmCorr;
    }

    public boolean isDeleteSbasSvDir() {
        return deleteSbasSvDir;
    }

    public void setDeleteSbasSvDir(boolean deleteSbasSvDir) {
        this.deleteSbasSvDir = deleteSbasSvDir;
    }

    public boolean isDeleteSbasSvSteer() {
        return deleteSbasSvSteer;
    }

    public void setDeleteSbasSvSteer(boolean deleteSbasSvSteer) {
        this.deleteSbasSvSteer = deleteSbasSvSteer;
    }

    public boolean isDeleteSaData() {
        return deleteSaData;
    }

    public void setDeleteSaData(boolean deleteSaData) {
        this.deleteSaData = deleteSaData;
    }

    public boolean isDeleteRti() {
        return deleteRti;
    }

    public void setDeleteRti(boolean deleteRti) {
        this.deleteRti = deleteRti;
    }

    public boolean isDeleteSvNoExist() {
        return deleteSvNoExist;
    }

    public void setDeleteSvNoExist(boolean deleteSvNoExist) {
        this.deleteSvNoExist = deleteSvNoExist;
    }

    public boolean isDeleteFreqBiasEst() {
        return deleteFreqBiasEst;
    }

    public void setDeleteFreqBiasEst(boolean deleteFreqBiasEst) {
        this.deleteFreqBiasEst = deleteFreqBiasEst;
    }

    public boolean isDeleteCellDb() {
        return deleteCellDb;
    }

    public void setDeleteCellDb(boolean deleteCellDb) {
        this.deleteCellDb = deleteCellDb;
    }

    public boolean isDeleteClockInfo() {
        return deleteClockInfo;
    }

    public void setDeleteClockInfo(boolean deleteClockInfo) {
        this.deleteClockInfo = deleteClockInfo;
    }

    public boolean isDeleteBdsSvDir() {
        return deleteBdsSvDir;
    }

    public void setDeleteBdsSvDir(boolean deleteBdsSvDir) {
        this.deleteBdsSvDir = deleteBdsSvDir;
    }

    public boolean isDeleteBdsSvSteer() {
        return deleteBdsSvSteer;
    }

    public void setDeleteBdsSvSteer(boolean deleteBdsSvSteer) {
        this.deleteBdsSvSteer = deleteBdsSvSteer;
    }

    public boolean isDeleteBdsTime() {
        return deleteBdsTime;
    }

    public void setDeleteBdsTime(boolean deleteBdsTime) {
        this.deleteBdsTime = deleteBdsTime;
    }

    public boolean isDeleteBdsAlmCorr() {
        return deleteBdsAlmCorr;
    }

    public void setDeleteBdsAlmCorr(boolean deleteBdsAlmCorr) {
        this.deleteBdsAlmCorr = deleteBdsAlmCorr;
    }

    public boolean isDeleteGalSvDir() {
        return deleteGalSvDir;
    }

    public void setDeleteGalSvDir(boolean deleteGalSvDir) {
        this.deleteGalSvDir = deleteGalSvDir;
    }

    public boolean isDeleteGalSvSteer() {
        return deleteGalSvSteer;
    }

    public void setDeleteGalSvSteer(boolean deleteGalSvSteer) {
        this.deleteGalSvSteer = deleteGalSvSteer;
    }

    public boolean isDeleteGalTime() {
        return deleteGalTime;
    }

    public void setDeleteGalTime(boolean deleteGalTime) {
        this.deleteGalTime = deleteGalTime;
    }

    public boolean isDeleteGalAlmCorr() {
        return deleteGalAlmCorr;
    }

    public void setDeleteGalAlmCorr(boolean deleteGalAlmCorr) {
        this.deleteGalAlmCorr = deleteGalAlmCorr;
    }

    public boolean isDeleteGnssSvBlackList() {
        return deleteGnssSvBlackList;
    }

    public void setDeleteGnssSvBlackList(boolean deleteGnssSvBlackList) {
        this.deleteGnssSvBlackList = deleteGnssSvBlackList;
    }

    /**
     * When set, this overrides deleteAll in getAssistDeleteMask.
     */
    public boolean isDeleteAllButAlm() {
        return deleteAllButAlm;
    }

    public void setDeleteAllButAlm(boolean deleteAllButAlm) {
        this.deleteAllButAlm = deleteAllButAlm;
    }

    public boolean isDeleteAllButXtra() {
        return deleteAllButXtra;
    }

    public void setDeleteAllButXtra(boolean deleteAllButXtra) {
        this.deleteAllButXtra = deleteAllButXtra;
    }

    /**
     * When set, deleteAllButAlm or deleteAllButXtra override it in getAssistDeleteMask.
     */
    public boolean isDeleteAll() {
        return deleteAll;
    }

    public void setDeleteAll(boolean deleteAll) {
        this.deleteAll = deleteAll;
    }

    /**
     * Not reset and not persisted.
     */
    public boolean getEnablePosNotification() {
        return enablePosNotification;
    }

    public void setEnablePosNotification(boolean enablePosNot) {
        this.enablePosNotification = enablePosNot;
    }

    /**
     * Persisted under "enablePDRMode"; this is not the pdrMode field.
     */
    public int getEnablePDRMode() {
        return enablePDRMode;
    }

    public void setEnablePDRMode(int enablePDR) {
        this.enablePDRMode = enablePDR;
    }

    /**
     * Persisted under "EnableStatisticsConfig", not under "enableStats".
     */
    public boolean getEnableSTATS() {
        return enableStats;
    }

    public void setEnableSTATS(boolean enableStatistics) {
        this.enableStats = enableStatistics;
    }

    /**
     * Reads timeInterval; persisted under "TimeIntervalStats".
     */
    public int getSTATSTimeInterval() {
        return timeInterval;
    }

    /**
     * Stored without validation.
     */
    public void setSTATSTimeInterval(int interval) {
        this.timeInterval = interval;
    }

    /**
     * Builds the delete mask with precedence deleteAllButXtra, then deleteAllButAlm, then
     * deleteAll. Later assignments overwrite earlier ones, and the individual flags are ORed in
     * unless deleteAllButXtra is set. With deleteAllButAlm and deleteEphemeris set, the result is
     * ALL_BUT_ALM | EPH.
     */
    public int getAssistDeleteMask() {
        // With no flag set the method returns 0.
        int delMask = 0;

        // deleteAll applies first, so the two lines below can overwrite it.
        if (isDeleteAll())
            delMask = LocConnection.LOC_ASSIST_DATA_TYPE_ALL;
        // Assigns rather than ORs, so deleteAllButAlm replaces any ALL value set above.
        if (isDeleteAllButAlm())
            delMask = LocConnection.LOC_ASSIST_DATA_TYPE_ALL_BUT_ALM;
        // deleteAllButXtra wins outright. The else branch is skipped, so no individual flag is
        // added even when set.
        if (isDeleteAllButXtra())
            delMask = LocConnection.LOC_ASSIST_DATA_TYPE_ALL_BUT_XTRA; // everything except XTRA data
        else {
            // Runs whenever deleteAllButXtra is off, ORing the chosen flags onto 0, ALL or
            // ALL_BUT_ALM as set above. With deleteAll and deleteIono set, the result is ALL |
            // IONO.
            if (isDeleteAlmanac())
                delMask |= LocConnection.LOC_ASSIST_DATA_ALM;
            if (isDeleteAlmanacCorr())
                delMask |= LocConnection.LOC_ASSIST_DATA_ALM_CORR;
            if (isDeleteEphemeris())
                delMask |= LocConnection.LOC_ASSIST_DATA_EPH;
            if (isDeleteHealth())
                delMask |= LocConnection.LOC_ASSIST_DATA_HEALTH;
            if (isDeleteIono())
                delMask |= LocConnection.LOC_ASSIST_DATA_IONO;
            if (isDeletePosition())
                delMask |= LocConnection.LOC_ASSIST_DATA_POS;
            // deleteGpsTime adds LOC_ASSIST_DATA_TIME. deleteTimeEst adds the separate TIME_EST
            // bit further down.
            if (isDeleteGpsTime())
                delMask |= LocConnection.LOC_ASSIST_DATA_TIME;
            if (isDeleteUtc())
                delMask |= LocConnection.LOC_ASSIST_DATA_UTC;
            if (isDeleteSvDir())
                delMask |= LocConnection.LOC_ASSIST_DATA_SVDIR;
            if (isDeleteSvSteer())
                delMask |= LocConnection.LOC_ASSIST_DATA_SVSTEER;
            if (isDeleteSaData())
                delMask |= LocConnection.LOC_ASSIST_DATA_SADATA;
            if (isDeleteRti())
                delMask |= LocConnection.LOC_ASSIST_DATA_RTI;
            if (isDeleteCellDb())
                delMask |= LocConnection.LOC_ASSIST_DATA_CELLDB_INFO;
            if (isDeleteFreqBiasEst())
                delMask |= LocConnection.LOC_ASSIST_DATA_FREQ_BIAS_EST;
            if (isDeleteSvNoExist())
                delMask |= LocConnection.LOC_ASSIST_DATA_SV_NO_EXIST;
            if (isDeleteGloSvDir())
                delMask |= LocConnection.LOC_ASSIST_DATA_GLO_SVDIR;
            if (isDeleteGloSvSteer())
                delMask |= LocConnection.LOC_ASSIST_DATA_GLO_SVSTEER;
            if (isDeleteGloTime())
                delMask |= LocConnection.LOC_ASSIST_DATA_GLO_TIME;
            if (isDeleteGloAlmCorr())
                delMask |= LocConnection.LOC_ASSIST_DATA_GLO_ALM_CORR;
            if (isDeleteSbasSvDir())
                delMask |= LocConnection.LOC_ASSIST_DATA_SBAS_SVDIR;
            if (isDeleteSbasSvSteer())
                delMask |= LocConnection.LOC_ASSIST_DATA_SBAS_SVSTEER;
            // The flag stored under the file key "DelTime" lands here as TIME_EST.
            if (isDeleteTimeEst())
                delMask |= LocConnection.LOC_ASSIST_DATA_TIME_EST;
            if (isDeleteClockInfo())
                delMask |= LocConnection.LOC_ASSIST_DATA_CLOCK_INFO;
            if (isDeleteBdsSvDir())
                delMask |= LocConnection.LOC_ASSIST_DATA_BDS_SVDIR;
            if (isDeleteBdsSvSteer())
                delMask |= LocConnection.LOC_ASSIST_DATA_BDS_SVSTEER;
            if (isDeleteBdsTime())
                delMask |= LocConnection.LOC_ASSIST_DATA_BDS_TIME;
            if (isDeleteBdsAlmCorr())
                delMask |= LocConnection.LOC_ASSIST_DATA_BDS_ALM_CORR;
            if (isDeleteGalSvDir())
                delMask |= LocConnection.LOC_ASSIST_DATA_GAL_SVDIR;
            if (isDeleteGalSvSteer())
                delMask |= LocConnection.LOC_ASSIST_DATA_GAL_SVSTEER;
            if (isDeleteGalTime())
                delMask |= LocConnection.LOC_ASSIST_DATA_GAL_TIME;
            if (isDeleteGalAlmCorr())
                delMask |= LocConnection.LOC_ASSIST_DATA_GAL_ALM_CORR;
            // LOC_ASSIST_DATA_GNSS_SV_BLACKLIST_ALL is 0x1 << 31, which in Java is Integer.MIN_VALUE.
            // The black-list flag alone therefore yields 0x80000000, which prints as -2147483648,
            // so callers must treat the value as 32 unsigned bits.
            if (isDeleteGnssSvBlackList())
                delMask |= LocConnection.LOC_ASSIST_DATA_GNSS_SV_BLACKLIST_ALL;
        }
        // The result is a 32-bit int mask that the caller passes on as it is.
        return delMask;
    }

    /**
     * Persisted under "OnDeviceLogging".
     */
    public boolean isOnDeviceLoggingEnabled() {
        return onDeviceLoggingEnabled;
    }

    public void setOnDeviceLoggingEnabled(boolean onDeviceLoggingEnabled) {
        this.onDeviceLoggingEnabled = onDeviceLoggingEnabled;
    }

    /**
     * Persisted under "CombineSessLoopLogs".
     */
    public boolean isCombineSessLoopLogs() {
        return combineSessLoopLogs;
    }

    public void setCombineSessLoopLogs(boolean combineSessLoopLogs) {
        this.combineSessLoopLogs = combineSessLoopLogs;
    }

    /**
     * Persisted under "ZPPPeriodicRequestEnabled"; displaySettings shows the interval and offset
     * only when it is on.
     */
    public boolean isZppPeriodicRequestEnabled() {
        return zppPeriodicRequestEnabled;
    }

    public void setZppPeriodicRequestEnabled(boolean zppPeriodicRequestEnabled) {
        this.zppPeriodicRequestEnabled = zppPeriodicRequestEnabled;
    }

    /**
     * Persisted under "ZPPTimeBetweenRequests"; reset() sets 60.
     */
    public int getZppTimeBetweenRequests() {
        return zppTimeBetweenRequests;
    }

    public void setZppTimeBetweenRequests(int zppTimeBetweenRequests) {
        this.zppTimeBetweenRequests = zppTimeBetweenRequests;
    }

    /**
     * Persisted under "ZPPGnssRequestTimeOffset"; reset() sets 0.
     */
    public int getZppGnssRequestTimeOffset() {
        return zppGnssRequestTimeOffset;
    }

    public void setZppGnssRequestTimeOffset(int zppGnssRequestTimeOffset) {
        this.zppGnssRequestTimeOffset = zppGnssRequestTimeOffset;
    }

    /**
     * Copies the settings into a Properties table and stores it to the file. It returns false only
     * on IOException. A null path, or a null serverAddress or staticTruthFile, throws
     * NullPointerException out of the method instead, because the handler catches only
     * IOException.
     */
    public boolean WriteToFile(String FileNamePath) {
        // Appends the suffix only when ".properties" appears nowhere in the path. "cfg" becomes
        // "cfg.properties", while "a.properties.bak" is kept unchanged. ReadFromFile does not add
        // the suffix, so it must be given the full name.
        if (!FileNamePath.contains(".properties")) {
            FileNamePath += ".properties";
        }


        // Everything that can throw IOException, from opening the stream to storing, sits inside
        // this try.
        try {


            // A fresh Properties table, so only the keys set below reach the file.
            Properties p = new Properties();

            // Reused for every entry. Concatenating with "" converts numbers and booleans through
            // String.valueOf, so a float 1.0f becomes "1.0" and a null String becomes the text
            // "null".
            String value = "";



            // ConfigName=
            value = "";
            // A null configName would be written as the text "null" because of the concatenation.
            value = value + configName;
            p.setProperty("ConfigName", value.toString());

            // NumFixes=
            value = "";
            // Writes this class's numFixes, not fixCriteria's GPLS copy; setNumFixes keeps the two
            // equal.
            value = value + numFixes;
            p.setProperty("NumFixes", value.toString());

            // MinInterval=
            value = "";
            // A float, written as "1.0" for the default.
            value = value + fixCriteria.getMin_interval();
            p.setProperty("MinInterval", value.toString());

            // MinDistance=
            value = "";
            value = value + fixCriteria.getMin_distance();
            p.setProperty("MinDistance", value.toString());

            // SSRandomLogicEnabled=
            if (isSSRandomLogicEnabled()) {
                // Writes the literal "true" or "false", which ReadFromFile's "false" comparison
                // reads back correctly.
                p.setProperty("SSRandomLogicEnabled", "true");
            }
            else {
                p.setProperty("SSRandomLogicEnabled", "false");
            }

            // PrefRespTime=
            value = "";
            value = value + fixCriteria.getPreferred_response_time();
            p.setProperty("PrefRespTime", value.toString());

            // PrefAccuracy=
            value = "";
            value = value + fixCriteria.getPreferred_accuracy();
            p.setProperty("PrefAccuracy", value.toString());

            // PrefAccuracyLevel=
            value = "";
            value = value + fixCriteria.getPreferred_accuracy_level();
            p.setProperty("PrefAccuracyLevel", value.toString());

            // OpMode=
            value = "";
            value = value + fixCriteria.getPreferred_operation_mode();
            p.setProperty("OpMode", value.toString());

            // UseLocProvider=
            value = "";
            // Writes the provider constant's number. On load, "1" maps to GPS, "2" to network and
            // any other text to passive.
            value = value + fixCriteria.getLocProvider();
            p.setProperty("UseLocProvider", value.toString());

            // CriteriaParams
            if (fixCriteria.isUseCriteriaParams())
                p.setProperty("UseCriteriaParams", "true");
            else
                p.setProperty("UseCriteriaParams", "false");

            // Criteria ints are written as decimal text and parsed back with Integer.parseInt.
            value = "";
            value = value + fixCriteria.getCriteriaBearingAccuracy();
            p.setProperty("CriteriaBearingAccuracy", value.toString());

            value = "";
            value = value + fixCriteria.getCriteriaHorizontalAccuracy();
            p.setProperty("CriteriaHorizontalAccuracy", value.toString());

            value = "";
            value = value + fixCriteria.getCriteriaPowerRequirement();
            p.setProperty("CriteriaPowerRequirement", value.toString());

            value = "";
            value = value + fixCriteria.getCriteriaSpeedAccuracy();
            p.setProperty("CriteriaSpeedAccuracy", value.toString());

            value = "";
            value = value + fixCriteria.getCriteriaVerticalAccuracy();
            p.setProperty("CriteriaVerticalAccuracy", value.toString());

            // The criteria booleans are written as explicit "true" or "false" literals.
            if (fixCriteria.isCriteriaAltRequired())
                p.setProperty("CriteriaAltRequired", "true");
            else
                p.setProperty("CriteriaAltRequired", "false");

            if (fixCriteria.isCriteriaBearingRequired())
                p.setProperty("CriteriaBearingRequired", "true");
            else
                p.setProperty("CriteriaBearingRequired", "false");

            if (fixCriteria.isCriteriaSpeedRequired())
                p.setProperty("CriteriaSpeedRequired", "true");
            else
                p.setProperty("CriteriaSpeedRequired", "false");

            if (fixCriteria.isCriteriaCostAllowed())
                p.setProperty("CriteriaCostAllowed", "true");
            else
                p.setProperty("CriteriaCostAllowed", "false");

            // UseStaticTruth=
            if (isUseStaticTruth()) {
                // Truth flags are written as literals; ReadFromFile treats anything other than
                // exact "false" as true.
                p.setProperty("UseStaticTruth", "true");
            }
            else {
                p.setProperty("UseStaticTruth", "false");
            }

            // UseDynTruth=
            if (isUseDynamicTruth()) {
                p.setProperty("UseDynTruth", "true");
            }
            else {
                p.setProperty("UseDynTruth", "false");
            }

            // UseInitPosTruth=
            if (isUseInitPosTruth()) {
                p.setProperty("UseInitPosTruth", "true");
            }
            else {
                p.setProperty("UseInitPosTruth", "false");
            }

            // OnDeviceLogging=
            if (isOnDeviceLoggingEnabled()) {
                // Written as "OnDeviceLogging", not with the field name.
                p.setProperty("OnDeviceLogging", "true");
            }
            else {
                p.setProperty("OnDeviceLogging", "false");
            }

            // CombineSessLoopLogs=
            if (isCombineSessLoopLogs()) {
                p.setProperty("CombineSessLoopLogs", "true");
            }
            else {
                p.setProperty("CombineSessLoopLogs", "false");
            }

            // SessionLoopingEnabled=
            if (isSessionLoopingEnabled()) {
                p.setProperty("SessionLoopingEnabled", "true");
            }
            else {
                p.setProperty("SessionLoopingEnabled", "false");
            }

            // SessionLoopingCount=
            value = "";
            // Loop count and interval are written as decimal ints.
            value = value + sessionLoopingCount;
            p.setProperty("SessionLoopingCount", value.toString());

            // SessionLoopingInterval=
            value = "";
            value = value + sessionLoopingInterval;
            p.setProperty("SessionLoopingInterval", value.toString());

            // SessionLoopingWaitForEngineOff=
            value = "";
            // Concatenating a boolean gives "true" or "false", the same text the explicit branches
            // above write.
            value = value + sessionLoopingWaitForEngineOff;
            p.setProperty("SessionLoopingWaitForEngineOff", value.toString());

            // SessionLoopingInjectXtraAfterEachSessionLoop=
            value = "";
            // Written under a key matching the setter name rather than the b-prefixed field.
            value = value + bSessionLoopingInjectXtraAfterEachSessionLoop;
            p.setProperty("SessionLoopingInjectXtraAfterEachSessionLoop", value.toString());

            // StaticTruthLat=
            value = "";
            // Double.toString keeps enough digits for an exact round trip through
            // Double.parseDouble on load.
            value = value + staticTruthLat;
            p.setProperty("StaticTruthLat", value.toString());

            // StaticTruthLon=
            value = "";
            value = value + staticTruthLon;
            p.setProperty("StaticTruthLon", value.toString());

            // StaticTruthAlt=
            value = "";
            value = value + staticTruthAlt;
            p.setProperty("StaticTruthAlt", value.toString());

            // StaticTruthFile=
            value = "";
            value = value + getStaticTruthFile();
            p.setProperty("StaticTruthFile", staticTruthFile);

            // DynamicTruthFile=
            value = "";
            value = value + getDynamicTruthFile();
            // The path is written verbatim, with "null" only if the field was set to null.
            p.setProperty("DynamicTruthFile", value.toString());

            value = "";
            // The GPLS values are written from fixCriteria; the three durations are longs.
            value = value + fixCriteria.getGplsPriority();
            p.setProperty("GplsPriority", value.toString());

            value = "";
            value = value + fixCriteria.getGplsFastestInterval();
            p.setProperty("GplsFastestInterval", value.toString());

            value = "";
            // The reset() value of -1 is written as "-1" and parsed back by Long.parseLong.
            value = value + fixCriteria.getGplsExpirationDuration();
            p.setProperty("GplsExpirationDuration", value.toString());

            value = "";
            value = value + fixCriteria.getGplsMaxWaitTime();
            p.setProperty("GplsMaxWaitTime", value.toString());

            // Batching and DBT booleans are written as literals through the class's own accessors.
            if (IsLocBatchingEnabled()) {
                p.setProperty("locBatchingEnabled", "true");
            } else {
                p.setProperty("locBatchingEnabled", "false");
            }

            // Written even while batching is off, so a later load restores the size.
            value = "";
            value = value + fixCriteria.getLocBatchingReqBatchSize();
            p.setProperty("locBatchingReqBatchSize", value.toString());

            if (IsLocBatchingBatchAllPosEnabled()) {
                p.setProperty("locBatchingBatchAllPosEnabled", "true");
            } else {
                p.setProperty("locBatchingBatchAllPosEnabled", "false");
            }

            if (IsLocBatchingOTBEnabled()) {
                p.setProperty("locBatchingOTBEnabled", "true");
            } else {
                p.setProperty("locBatchingOTBEnabled", "false");
            }

            if (IsDbtFeatureEnabled()) {
                p.setProperty("dbtFeatureEnabled", "true");
            } else {
                p.setProperty("dbtFeatureEnabled", "false");
            }

            value = "";
            value = value + fixCriteria.getDbtMaxLatency();
            p.setProperty("dbtMaxLatency", value.toString());

            if (isDbtBreadCrumbsEnabled()) {
                p.setProperty("dbtBreadCrumbsEnabled", "true");
            } else {
                p.setProperty("dbtBreadCrumbsEnabled", "false");
            }

            // Power mode and time between measurements are written as ints.
            value = "";
            value = value + fixCriteria.getPowerMode();
            p.setProperty("powerMode", value.toString());

            value = "";
            value = value + fixCriteria.getTimeBetweenMeasurement();
            p.setProperty("timeBetweenMeasurement", value.toString());

            // RecurrenceType=
            value = "";
            value = value + fixCriteria.getRecurrence_type();
            p.setProperty("RecurrenceType", value.toString());

            // ApiType=
            value = "";
            // Written as the raw API constant.
            value = value + apiType;
            p.setProperty("ApiType", value.toString());

            // InjectUTCTime=
            if (isInjectUTCTime()) {
                p.setProperty("InjectUTCTime", "true");
            }
            else {
                p.setProperty("InjectUTCTime", "false");
            }

            // UTCTimeUncMSec=
            value = "";
            // Written from the Msec field under "UTCTimeUncMSec".
            value = value + utcTimeInjectionUncMsec;
            p.setProperty("UTCTimeUncMSec", value.toString());

            // CoarsePos=
            if (isCoarsePosInjectEnabled()) {
                p.setProperty("coarsePosInjectEnabled", "true");
            }
            else {
                p.setProperty("coarsePosInjectEnabled", "false");
            }

            value = "";
            // The long mask is written in decimal; a negative value keeps its minus sign.
            value = value + coarsePosValidMask;
            p.setProperty("coarsePosValidMask", value.toString());

            value = "";
            value = value + coarsePosTimestampUtc;
            p.setProperty("coarsePosTimestampUtc", value.toString());

            value = "";
            // Coarse lat and lon are written as doubles.
            value = value + coarsePosLat;
            p.setProperty("coarsePosLat", value.toString());

            value = "";
            value = value + coarsePosLon;
            p.setProperty("coarsePosLon", value.toString());

            value = "";
            // The coarse float fields go through Float.toString, which Float.parseFloat reads back
            // exactly.
            value = value + coarsePosAltWrtEllipsoid;
            p.setProperty("coarsePosAltWrtEllipsoid", value.toString());

            value = "";
            value = value + coarsePosAltWrtMsl;
            p.setProperty("coarsePosAltWrtMsl", value.toString());

            value = "";
            value = value + coarsePosHorUncCircular;
            p.setProperty("coarsePosHorUncCircular", value.toString());

            value = "";
            value = value + coarsePosVertUnc;
            p.setProperty("coarsePosVertUnc", value.toString());

            value = "";
            // The byte confidences are written as decimal numbers, for example -5 as "-5", which
            // Byte.parseByte accepts.
            value = value + coarsePosConfHoriz;
            p.setProperty("coarsePosConfHoriz", value.toString());

            value = "";
            value = value + coarsePosConfVert;
            p.setProperty("coarsePosConfVert", value.toString());

            value = "";
            value = value + coarsePosTimestampAge;
            p.setProperty("coarsePosTimestampAge", value.toString());

            // LogNmeaGPGGA=
            if (logNmeaGpgga) {
                // Only the five GP NMEA flags are written; the GL, GN and GA flags have no keys.
                p.setProperty("LogNmeaGPGGA", "true");
            }
            else {
                p.setProperty("LogNmeaGPGGA", "false");
            }

            // LogNmeaGPGSA=
            if (logNmeaGpgsa) {
                p.setProperty("LogNmeaGPGSA", "true");
            }
            else {
                p.setProperty("LogNmeaGPGSA", "false");
            }

            // LogNmeaGPGSV=
            if (logNmeaGpgsv) {
                p.setProperty("LogNmeaGPGSV", "true");
            }
            else {
                p.setProperty("LogNmeaGPGSV", "false");
            }

            // LogNmeaGPRMC=
            if (logNmeaGprmc) {
                p.setProperty("LogNmeaGPRMC", "true");
            }
            else {
                p.setProperty("LogNmeaGPRMC", "false");
            }

            // LogNmeaGPVTG=
            if (logNmeaGpvtg) {
                p.setProperty("LogNmeaGPVTG", "true");
            }
            else {
                p.setProperty("LogNmeaGPVTG", "false");
            }

            // logLocAPI =
            if (logLocAPI) {
                // Written under the lowercase-first key "logLocAPI".
                p.setProperty("logLocAPI", "true");
            }
            else {
                p.setProperty("logLocAPI", "false");
            }

            // DelAlmanac=
            if (deleteAlmanac) {
                // Each delete flag gets a "Del"-prefixed key written as a literal.
                p.setProperty("DelAlmanac", "true");
            }
            else {
                p.setProperty("DelAlmanac", "false");
            }

            // DelAlmanacCorr=
            if (deleteAlmanacCorr) {
                p.setProperty("DelAlmanacCorr", "true");
            }
            else {
                p.setProperty("DelAlmanacCorr", "false");
            }

            // DelEphemeris=
            if (deleteEphemeris) {
                p.setProperty("DelEphemeris", "true");
            }
            else {
                p.setProperty("DelEphemeris", "false");
            }

            // DelPosition=
            if (deletePosition) {
                p.setProperty("DelPosition", "true");
            }
            else {
                p.setProperty("DelPosition", "false");
            }

            // DelTime=
            if (deleteTimeEst) {
                // The key "DelTime" holds deleteTimeEst, not deleteGpsTime.
                p.setProperty("DelTime", "true");
            }
            else {
                p.setProperty("DelTime", "false");
            }

            // DelIono=
            if (deleteIono) {
                p.setProperty("DelIono", "true");
            }
            else {
                p.setProperty("DelIono", "false");
            }

            // DelHealth=
            if (deleteHealth) {
                p.setProperty("DelHealth", "true");
            }
            else {
                p.setProperty("DelHealth", "false");
            }

            // DelUtc=
            if (deleteUtc) {
                p.setProperty("DelUtc", "true");
            }
            else {
                p.setProperty("DelUtc", "false");
            }

            // DelSvDir=
            if (deleteSvDir) {
                p.setProperty("DelSvDir", "true");
            }
            else {
                p.setProperty("DelSvDir", "false");
            }

            // DelSvSteer=
            if (deleteSvSteer) {
                p.setProperty("DelSvSteer", "true");
            }
            else {
                p.setProperty("DelSvSteer", "false");
            }

            // DelGpsTime=
            if (deleteGpsTime) {
                // deleteGpsTime uses its own key, separate from "DelTime".
                p.setProperty("DelGpsTime", "true");
            }
            else {
                p.setProperty("DelGpsTime", "false");
            }

            // DelGloSvDir=
            if (deleteGloSvDir) {
                p.setProperty("DelGloSvDir", "true");
            }
            else {
                p.setProperty("DelGloSvDir", "false");
            }

            // DelGloSvSteer=
            if (deleteGloSvSteer) {
                p.setProperty("DelGloSvSteer", "true");
            }
            else {
                p.setProperty("DelGloSvSteer", "false");
            }

            // DelGloTime=
            if (deleteGloTime) {
                p.setProperty("DelGloTime", "true");
            }
            else {
                p.setProperty("DelGloTime", "false");
            }

            // DelGloAlmCorr=
            if (deleteGloAlmCorr) {
                p.setProperty("DelGloAlmCorr", "true");
            }
            else {
                p.setProperty("DelGloAlmCorr", "false");
            }

            // DelSbasSvDir=
            if (deleteSbasSvDir) {
                p.setProperty("DelSbasSvDir", "true");
            }
            else {
                p.setProperty("DelSbasSvDir", "false");
            }

            // DelSbasSvSteer=
            if (deleteSbasSvSteer) {
                p.setProperty("DelSbasSvSteer", "true");
            }
            else {
                p.setProperty("DelSbasSvSteer", "false");
            }

            // DelSaData=
            if (deleteSaData) {
                p.setProperty("DelSaData", "true");
            }
            else {
                p.setProperty("DelSaData", "false");
            }

            // DelRti=
            if (deleteRti) {
                p.setProperty("DelRti", "true");
            }
            else {
                p.setProperty("DelRti", "false");
            }

            // DelSvNoExist=
            if (deleteSvNoExist) {
                p.setProperty("DelSvNoExist", "true");
            }
            else {
                p.setProperty("DelSvNoExist", "false");
            }

            // DelFreqBiasEst=
            if (deleteFreqBiasEst) {
                p.setProperty("DelFreqBiasEst", "true");
            }
            else {
                p.setProperty("DelFreqBiasEst", "false");
            }

            // DelCellDb=
            if (deleteCellDb) {
                p.setProperty("DelCellDb", "true");
            }
            else {
                p.setProperty("DelCellDb", "false");
            }

            // DelClockInfo=
            if (deleteClockInfo) {
                p.setProperty("DelClockInfo", "true");
            }
            else {
                p.setProperty("DelClockInfo", "false");
            }

            // DelBdsSvDir=
            if (deleteBdsSvDir) {
                p.setProperty("DelBdsSvDir", "true");
            }
            else {
                p.setProperty("DelBdsSvDir", "false");
            }

            // DelBdsSvSteer=
            if (deleteBdsSvSteer) {
                p.setProperty("DelBdsSvSteer", "true");
            }
            else {
                p.setProperty("DelBdsSvSteer", "false");
            }

            // DelBdsTime=
            if (deleteBdsTime) {
                p.setProperty("DelBdsTime", "true");
            }
            else {
                p.setProperty("DelBdsTime", "false");
            }

            // DelBdsAlmCorr=
            if (deleteBdsAlmCorr) {
                p.setProperty("DelBdsAlmCorr", "true");
            }
            else {
                p.setProperty("DelBdsAlmCorr", "false");
            }

            // DelGalSvDir=
            if (deleteGalSvDir) {
                p.setProperty("DelGalSvDir", "true");
            }
            else {
                p.setProperty("DelGalSvDir", "false");
            }

            // DelGalSvSteer=
            if (deleteGalSvSteer) {
                p.setProperty("DelGalSvSteer", "true");
            }
            else {
                p.setProperty("DelGalSvSteer", "false");
            }

            // DelGalTime=
            if (deleteGalTime) {
                p.setProperty("DelGalTime", "true");
            }
            else {
                p.setProperty("DelGalTime", "false");
            }

            // DelGalAlmCorr=
            if (deleteGalAlmCorr) {
                p.setProperty("DelGalAlmCorr", "true");
            }
            else {
                p.setProperty("DelGalAlmCorr", "false");
            }

            // DelGnssSvBlackList=
            if (deleteGnssSvBlackList) {
                // The blacklist flag is saved like the others; its bit is added only in
                // getAssistDeleteMask.
                p.setProperty("DelGnssSvBlackList", "true");
            }
            else {
                p.setProperty("DelGnssSvBlackList", "false");
            }

            // DelAllButAlm=
            if (deleteAllButAlm) {
                // The three override flags are stored individually, so their precedence is worked
                // out again in getAssistDeleteMask after a load.
                p.setProperty("DelAllButAlm", "true");
            }
            else {
                p.setProperty("DelAllButAlm", "false");
            }

            // DelAllButXtra=
            if (deleteAllButXtra) {
                p.setProperty("DelAllButXtra", "true");
            }
            else {
                p.setProperty("DelAllButXtra", "false");
            }

            // DelAll=
            if (deleteAll) {
                // deleteAll is the last delete flag written.
                p.setProperty("DelAll", "true");
            }
            else {
                p.setProperty("DelAll", "false");
            }

            // Delay after assist delete
            p.setProperty("delayAfterDeleteAssistanceData", String.valueOf(delayAfterDeleteAssistanceData));

            // E911TestingEnabled=
            if (e911Params.isE911TestingEnabled()) {
                // E911 settings are read from the live e911Params object.
                p.setProperty("E911TestingEnabled", "true");
            }
            else {
                p.setProperty("E911TestingEnabled", "false");
            }

            // E911NumFixes=
            value = "";
            value = value + e911Params.getNumFixes();
            p.setProperty("E911NumFixes", value.toString());

            // E911InterSessionDelay=
            value = "";
            value = value + e911Params.getInterSessionDelay();
            p.setProperty("E911InterSessionDelay", value.toString());

            // E911CallDuration=
            value = "";
            value = value + e911Params.getCallDuration();
            p.setProperty("E911CallDuration", value.toString());

            // E911DialString=
            value = "";
            // The dial string is concatenated, so a null string would be written as "null".
            value = value + e911Params.getDialString();
            p.setProperty("E911DialString", value.toString());

            // AutoCPIDynamicEnabled=
            if (autoCpiParams.isAutoDynamicCPIEnabled()) {
                // Auto CPI enables are stored separately; displaySettings combines them with
                // isAutoCPIEnabled.
                p.setProperty("AutoCPIDynamicEnabled", "true");
            }
            else {
                p.setProperty("AutoCPIDynamicEnabled", "false");
            }

            // AutoCPIStaticEnabled=
            if (autoCpiParams.isAutoStaticCPIEnabled()) {
                p.setProperty("AutoCPIStaticEnabled", "true");
            }
            else {
                p.setProperty("AutoCPIStaticEnabled", "false");
            }

            // AutoCPIValidMask=
            value = "";
            // A long mask written in decimal.
            value = value + autoCpiParams.getValidMask();
            p.setProperty("AutoCPIValidMask", value.toString());

            // AutoCPILat=
            value = "";
            value = value + autoCpiParams.getLat();
            p.setProperty("AutoCPILat", value.toString());

            // AutoCPILon=
            value = "";
            value = value + autoCpiParams.getLon();
            p.setProperty("AutoCPILon", value.toString());

            // AutoCPIAlt=
            value = "";
            // Alt is a float in AutoCPIParams, while lat and lon are doubles.
            value = value + autoCpiParams.getAlt();
            p.setProperty("AutoCPIAlt", value.toString());

            // AutoCPIInjRate=
            value = "";
            value = value + autoCpiParams.getInjectionRate();
            p.setProperty("AutoCPIInjRate", value.toString());

            // AutoCPIHorizConf=
            value = "";
            value = value + autoCpiParams.getHorizConfidence();
            p.setProperty("AutoCPIHorizConf", value.toString());

            // AutoCPIVertConf=
            value = "";
            value = value + autoCpiParams.getVertConfidence();
            p.setProperty("AutoCPIVertConf", value.toString());

            // AutoCPIHorizReliability=
            value = "";
            // Reliabilities are written as plain ints.
            value = value + autoCpiParams.getHorizReliability();
            p.setProperty("AutoCPIHorizReliability", value.toString());

            // AutoCPIVertReliability=
            value = "";
            value = value + autoCpiParams.getVertReliability();
            p.setProperty("AutoCPIVertReliability", value.toString());

            // AutoCPIMaxCEP95=
            value = "";
            value = value + autoCpiParams.getMaxCep95();
            p.setProperty("AutoCPIMaxCEP95", value.toString());

            // AutoCPIMinCEP95=
            value = "";
            value = value + autoCpiParams.getMinCep95();
            p.setProperty("AutoCPIMinCEP95", value.toString());

            // AutoCPIAltUnc95=
            value = "";
            value = value + autoCpiParams.getAltUnc95();
            p.setProperty("AutoCPIAltUnc95", value.toString());

            // AutoCPIHorizConf_2=
            value = "";
            // The _2 set mirrors the primary set under keys ending in "_2".
            value = value + autoCpiParams.getHorizConfidence_2();
            p.setProperty("AutoCPIHorizConf_2", value.toString());

            // AutoCPIVertConf_2=
            value = "";
            value = value + autoCpiParams.getVertConfidence_2();
            p.setProperty("AutoCPIVertConf_2", value.toString());

            // AutoCPIHorizReliability_2=
            value = "";
            value = value + autoCpiParams.getHorizReliability_2();
            p.setProperty("AutoCPIHorizReliability_2", value.toString());

            // AutoCPIVertReliability_2=
            value = "";
            value = value + autoCpiParams.getVertReliability_2();
            p.setProperty("AutoCPIVertReliability_2", value.toString());

            // AutoCPIMaxCEP95_2=
            value = "";
            value = value + autoCpiParams.getMaxCep95_2();
            p.setProperty("AutoCPIMaxCEP95_2", value.toString());

            // AutoCPIMinCEP95_2=
            value = "";
            value = value + autoCpiParams.getMinCep95_2();
            p.setProperty("AutoCPIMinCEP95_2", value.toString());

            // AutoCPIAltUnc95_2=
            value = "";
            value = value + autoCpiParams.getAltUnc95_2();
            p.setProperty("AutoCPIAltUnc95_2", value.toString());

            // AltValueInjectionEnabled=
            value = "";
            // Booleans concatenated here become "true" or "false".
            value = value + autoCpiParams.isAlternateValInjectionEnabled();
            p.setProperty("AltValueInjectionEnabled", value.toString());

            // AltValueInjectionIntervalSec=
            value = "";
            // Written under a key that ends in "Sec", from the alternate-value interval.
            value = value + autoCpiParams.getAlternateValInjectionInterval();
            p.setProperty("AltValueInjectionIntervalSec", value.toString());

            // RandomizePosEnabled=
            value = "";
            value = value + autoCpiParams.isRandomizePosEnabled();
            p.setProperty("RandomizePosEnabled", value.toString());

            // RandomizeReliabilityEnabled=
            value = "";
            value = value + autoCpiParams.isRandomizeReliabilityEnabled();
            p.setProperty("RandomizeReliabilityEnabled", value.toString());

            // RandomizeOnlyAtSessStart=
            value = "";
            value = value + autoCpiParams.isRandomizeOnlyAtSessionStart();
            p.setProperty("RandomizeOnlyAtSessStart", value.toString());

            // EPIUseInjectedPos=
            if (peConfigParams.isUseInjectedPos()) {
                // PE settings use EPI-prefixed keys rather than PE ones.
                p.setProperty("EPIUseInjectedPos", "true");
            }
            else {
                p.setProperty("EPIUseInjectedPos", "false");
            }

            // EPIFilterSVUsage=
            if (peConfigParams.isFilterSVUsage()) {
                p.setProperty("EPIFilterSVUsage", "true");
            }
            else {
                p.setProperty("EPIFilterSVUsage", "false");
            }

            // EPIStoreAssistData=
            if (peConfigParams.isStoreAssistData()) {
                p.setProperty("EPIStoreAssistData", "true");
            }
            else {
                p.setProperty("EPIStoreAssistData", "false");
            }

            // SensorPlaybackLogFile=
            value = "";
            // A null path would be written as "null"; reset() sets "".
            value = value + sensorPlaybackLogFile;
            p.setProperty("SensorPlaybackLogFile", value.toString());

            // HalFixLatency=
            value = "";
            value = value + halFixLatency;
            p.setProperty("HalFixLatency", value.toString());

            // ApMpSendLatency=
            value = "";
            value = value + apMpSendLatency;
            p.setProperty("ApMpSendLatency", value.toString());

            // AppIdName=
            value = "";
            // App ID strings are written with concatenation, so null becomes "null".
            value = value + appIdParams.getAppName();
            p.setProperty("AppIdName", value.toString());

            // AppIdProvider=
            value = "";
            value = value + appIdParams.getAppProvider();
            p.setProperty("AppIdProvider", value.toString());

            // AppIdVersion=
            value = "";
            value = value + appIdParams.getAppVersion();
            p.setProperty("AppIdVersion", value.toString());

            // AppIdVersionValid=
            if (appIdParams.isAppVersionValid()) {
                // Version-valid and ID-valid are separate literals.
                p.setProperty("AppIdVersionValid", "true");
            }
            else {
                p.setProperty("AppIdVersionValid", "false");
            }

            // AppIdValid=
            if (appIdParams.isAppIdValid()) {
                p.setProperty("AppIdValid", "true");
            }
            else {
                p.setProperty("AppIdValid", "false");
            }

            // LPPInjectEnabled=
            if (lppConfigParams.isLppInjectEnabled()) {
                // The LPP flag and mode follow.
                p.setProperty("LPPInjectEnabled", "true");
            }
            else {
                p.setProperty("LPPInjectEnabled", "false");
            }

            // LPPMode=
            value = "";
            // value is already a String here, so it is passed without toString.
            value = value + lppConfigParams.getLppMode();
            p.setProperty("LPPMode", value);

            // ZPPPeriodicRequestEnabled=
            if (isZppPeriodicRequestEnabled()) {
                // ZPP values are read through the getters.
                p.setProperty("ZPPPeriodicRequestEnabled", "true");
            }
            else {
                p.setProperty("ZPPPeriodicRequestEnabled", "false");
            }

            // ZPPTimeBetweenRequests=
            value = "";
            // Written as a decimal int.
            value = value + getZppTimeBetweenRequests();
            p.setProperty("ZPPTimeBetweenRequests", value);

            // ZPPGnssRequestTimeOffset=
            value = "";
            value = value + getZppGnssRequestTimeOffset();
            p.setProperty("ZPPGnssRequestTimeOffset", value);

            // serverAddress is passed directly, so a null address throws NullPointerException from
            // setProperty. GNSSLogger and the two flags below use "" + value and become "true" or
            // "false".
            p.setProperty("ServerAddress", serverAddress);
            // The text "true" or "false" is read back with Boolean.parseBoolean.
            p.setProperty("GNSSLogger", "" + gnssLogger);
            p.setProperty("RegisterForRawMeasurement", "" + registerForMeasurement);
            p.setProperty("RobustLocationEnabled", "" + robustLocation);

            // enablePDRMode=
            value = "";
            // enablePDRMode is saved under "enablePDRMode"; pdrMode uses the separate key
            // "pdrMode".
            value = value + getEnablePDRMode();
            p.setProperty("enablePDRMode", value.toString());

            // The key "enableStats" holds enableGnssStats and "statsTimeInterval" holds
            // gnssStatsTimeInterval; the enableStats field is saved further down as
            // "EnableStatisticsConfig".
            p.setProperty("pdrMode", "" + pdrMode);
            p.setProperty("enableStats", "" + enableGnssStats);
            p.setProperty("statsTimeInterval", "" + gnssStatsTimeInterval);

            p.setProperty("pdrMode", "" + pdrMode);
            p.setProperty("enableStats", "" + enableGnssStats);
            p.setProperty("statsTimeInterval", "" + gnssStatsTimeInterval);
            // The enableStats field goes here, paired with timeInterval under "TimeIntervalStats".
            if(getEnableSTATS())
                p.setProperty("EnableStatisticsConfig", "true");
            else
                p.setProperty("EnableStatisticsConfig", "false");

            // TimeIntervalStats=
            value = "";
            // Reads timeInterval through getSTATSTimeInterval.
            value = value + getSTATSTimeInterval();
            p.setProperty("TimeIntervalStats", value.toString());
            //server address
            p.setProperty("ServerAddress", serverAddress);
            //gnss logger
            p.setProperty("GNSSLogger", "" + gnssLogger);
            //raw measure data register
            p.setProperty("RegisterForRawMeasurement", "" + registerForMeasurement);
            //robust location
            p.setProperty("RobustLocationEnabled", "" + robustLocation);


            // An existing file is truncated and overwritten. If the directory is missing, the
            // FileNotFoundException lands in the handler below.
            FileOutputStream fos = new FileOutputStream(FileNamePath);
            p.store(fos, "");

            fos.close(); // flush and close file

        } catch (IOException io) {
            // The caller gets only false, with no detail of what failed.
            return false;
        }

        // Reached only when no IOException was thrown above, so true means the file was written.
        return true;
    }

    /**
     * Loads settings from a properties file. It resets everything to defaults first, then applies
     * each key that is present. It returns true after a full parse and false on IOException. A
     * malformed number throws NumberFormatException out of the method, leaving the defaults plus
     * whatever keys were parsed before it.
     */
    public boolean ReadFromFile(String FileName) {


        // init values
        Properties p = new Properties();
        // Runs before the file is opened, so even a missing file wipes the current settings back
        // to defaults.
        reset();

        // Declared outside the try so the finally block can close it.
        FileInputStream fis = null;
        try {
            // Opens the name exactly as given, with no ".properties" appended.
            fis = new FileInputStream(FileName);
            p.load(fis);

            // Reused for every key; null means the key is absent, and the current value is then
            // left as reset() set it.
            String value = "";

            // ConfigName=
            value = p.getProperty("ConfigName");
            if (value != null) {
                // Taken verbatim, without trimming.
                configName = value;
            }

            // NumFixes=
            value = p.getProperty("NumFixes");
            if (value != null) {
                // trim() strips the trailing whitespace that load keeps, so "25 " parses to 25.
                // setNumFixes updates both fix counts.
                setNumFixes(Integer.parseInt(value.trim()));
            }

            // MinInterval=
            value = p.getProperty("MinInterval");
            if (value != null) {
                // Float.parseFloat on the trimmed text; "abc" throws NumberFormatException.
                fixCriteria.setMin_interval(Float.parseFloat(value.trim()));
            }

            // MinDistance=
            value = p.getProperty("MinDistance");
            if (value != null) {
                fixCriteria.setMin_distance(Float.parseFloat(value.trim()));
            }

            // SSRandomLogicEnabled=
            value = p.getProperty("SSRandomLogicEnabled");
            if (value != null) {
                // Only the exact lowercase text "false" turns the flag off. "False", "0", "no" or
                // an empty value all turn it on. The same rule applies to every compareTo("false")
                // check below.
                if (value.compareTo("false") == 0)
                    setSSRandomLogicEnabled(false);
                else
                    setSSRandomLogicEnabled(true);
            }

            // PrefRespTime=
            value = p.getProperty("PrefRespTime");
            if (value != null) {
                // The QOS ints are parsed with Integer.parseInt after trimming.
                fixCriteria.setPreferred_response_time(Integer.parseInt(value.trim()));
            }

            // PrefAccuracy=
            value = p.getProperty("PrefAccuracy");
            if (value != null) {
                fixCriteria.setPreferred_accuracy(Integer.parseInt(value.trim()));
            }

            // PrefAccuracyLevel=
            value = p.getProperty("PrefAccuracyLevel");
            if (value != null) {
                fixCriteria.setPreferred_accuracy_level(Integer.parseInt(value.trim()));
            }

            // OpMode=
            value = p.getProperty("OpMode");
            if (value != null) {
                // Any int is accepted; displaySettings prints no Op Mode line for a value it does
                // not recognize.
                fixCriteria.setPreferred_operation_mode(Integer.parseInt(value.trim()));
            }

            // UseLocProvider=
            value = p.getProperty("UseLocProvider");
            if (value != null) {
                // Compared without trimming. "1" selects GPS and "2" network, but "1 " or "01"
                // falls through to passive.
                if (value.compareTo("1") == 0)
                    fixCriteria.setLocProvider(FixCriteria.PREFERRED_PROVIDER_GPS);
                else if (value.compareTo("2") == 0)
                    fixCriteria.setLocProvider(FixCriteria.PREFERRED_PROVIDER_NETWORK);
                else
                    fixCriteria.setLocProvider(FixCriteria.PREFERRED_PROVIDER_PASSIVE);
            }

            // CriteriaParams
            value = p.getProperty("UseCriteriaParams");
            // The same exact-"false" rule, written as a single expression.
            if (value != null)
                fixCriteria.setUseCriteriaParams(value.compareTo("false") != 0);

            // CriteriaBearingAccuracy
            value = p.getProperty("CriteriaBearingAccuracy");
            // Criteria ints are trimmed and parsed; a non-numeric value throws.
            if (value != null)
                fixCriteria.setCriteriaBearingAccuracy(Integer.parseInt(value.trim()));

            // CriteriaHorizontalAccuracy
            value = p.getProperty("CriteriaHorizontalAccuracy");
            if (value != null)
                fixCriteria.setCriteriaHorizontalAccuracy(Integer.parseInt(value.trim()));

            // CriteriaPowerRequirement
            value = p.getProperty("CriteriaPowerRequirement");
            if (value != null)
                fixCriteria.setCriteriaPowerRequirement(Integer.parseInt(value.trim()));

            // CriteriaSpeedAccuracy
            value = p.getProperty("CriteriaSpeedAccuracy");
            if (value != null)
                fixCriteria.setCriteriaSpeedAccuracy(Integer.parseInt(value.trim()));

            // CriteriaVerticalAccuracy
            value = p.getProperty("CriteriaVerticalAccuracy");
            if (value != null)
                fixCriteria.setCriteriaVerticalAccuracy(Integer.parseInt(value.trim()));

            // CriteriaAltRequired
            value = p.getProperty("CriteriaAltRequired");
            if (value != null) {
                // Exact "false" clears it; any other text, including "off", sets it.
                if (value.compareTo("false") == 0)
                    fixCriteria.setCriteriaAltRequired(false);
                else
                    fixCriteria.setCriteriaAltRequired(true);
            }

            // CriteriaBearingRequired
            value = p.getProperty("CriteriaBearingRequired");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    fixCriteria.setCriteriaBearingRequired(false);
                else
                    fixCriteria.setCriteriaBearingRequired(true);
            }

            // CriteriaSpeedRequired
            value = p.getProperty("CriteriaSpeedRequired");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    fixCriteria.setCriteriaSpeedRequired(false);
                else
                    fixCriteria.setCriteriaSpeedRequired(true);
            }

            // CriteriaCostAllowed
            value = p.getProperty("CriteriaCostAllowed");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    fixCriteria.setCriteriaCostAllowed(false);
                else
                    fixCriteria.setCriteriaCostAllowed(true);
            }

            // UseStaticTruth=
            value = p.getProperty("UseStaticTruth");
            if (value != null) {
                // The three truth flags follow the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    useStaticTruth = false;
                else
                    useStaticTruth = true;
            }

            // UseDynTruth=
            value = p.getProperty("UseDynTruth");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    useDynamicTruth = false;
                else
                    useDynamicTruth = true;
            }

            // UseInitPosTruth=
            value = p.getProperty("UseInitPosTruth");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    useInitPosTruth = false;
                else
                    useInitPosTruth = true;
            }

            // SessionLoopingEnabled=
            value = p.getProperty("SessionLoopingEnabled");
            if (value != null) {
                // Looping flags follow the same rule.
                if (value.compareTo("false") == 0)
                    sessionLoopingEnabled = false;
                else
                    sessionLoopingEnabled = true;
            }

            // SessionLoopingWaitForEngineOff=
            value = p.getProperty("SessionLoopingWaitForEngineOff");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    sessionLoopingWaitForEngineOff = false;
                else
                    sessionLoopingWaitForEngineOff = true;
            }

            // SessionLoopingInjectXtraAfterEachSessionLoop=
            value = p.getProperty("SessionLoopingInjectXtraAfterEachSessionLoop");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    bSessionLoopingInjectXtraAfterEachSessionLoop = false;
                else
                    bSessionLoopingInjectXtraAfterEachSessionLoop = true;
            }

            // SessionLoopingCount=
            value = p.getProperty("SessionLoopingCount");
            if (value != null) {
                // Assigned straight to the field with no range check.
                sessionLoopingCount = Integer.parseInt(value.trim());
            }

            // SessionLoopingInterval=
            value = p.getProperty("SessionLoopingInterval");
            if (value != null) {
                // Any int, including 0 or a negative number, is kept.
                sessionLoopingInterval = Integer.parseInt(value.trim());
            }

            // OnDeviceLogging=
            value = p.getProperty("OnDeviceLogging");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    onDeviceLoggingEnabled = false;
                else
                    onDeviceLoggingEnabled = true;
            }

            // CombineSessLoopLogs=
            value = p.getProperty("CombineSessLoopLogs");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    combineSessLoopLogs = false;
                else
                    combineSessLoopLogs = true;
            }

            // StaticTruthLat=
            value = p.getProperty("StaticTruthLat");
            if (value != null) {
                // Double.parseDouble on trimmed text. A bad value throws NumberFormatException and
                // the keys after it stay at their defaults.
                staticTruthLat = Double.parseDouble(value.trim());
            }

            // StaticTruthLon=
            value = p.getProperty("StaticTruthLon");
            if (value != null) {
                staticTruthLon = Double.parseDouble(value.trim());
            }

            // StaticTruthAlt=
            value = p.getProperty("StaticTruthAlt");
            if (value != null) {
                staticTruthAlt = Double.parseDouble(value.trim());
            }

            // StaticTruthFile=
            value = p.getProperty("StaticTruthFile");
            if (value != null) {
                // Taken verbatim, so leading or trailing spaces in the path stay part of it.
                staticTruthFile = value;
            }

            // DynamicTruthFile=
            value = p.getProperty("DynamicTruthFile");
            if (value != null) {
                // Assigned directly; no entries are loaded into dynTruthFileEntries.
                dynamicTruthFile = value;
            }

            value = p.getProperty("GplsPriority");
            if (value != null) {
                // The GPLS priority int is trimmed and parsed.
                fixCriteria.setGplsPriority(Integer.parseInt(value.trim()));
            }

            value = p.getProperty("GplsFastestInterval");
            if (value != null) {
                // The duration keys use Long.parseLong, so values beyond the int range load
                // correctly.
                fixCriteria.setGplsFastestInterval(Long.parseLong(value.trim()));
            }

            value = p.getProperty("GplsExpirationDuration");
            if (value != null) {
                fixCriteria.setGplsExpirationDuration(Long.parseLong(value.trim()));
            }

            value = p.getProperty("GplsMaxWaitTime");
            if (value != null) {
                fixCriteria.setGplsMaxWaitTime(Long.parseLong(value.trim()));
            }

            // locBatchingEnabled=
            value = p.getProperty("locBatchingEnabled");
            // The batching and DBT flags follow the exact-"false" rule when the key is present.
            if (value != null) {
                if (value.compareTo("false") == 0)
                    fixCriteria.setLocBatchingEnabled(false);
                else
                    fixCriteria.setLocBatchingEnabled(true);
            } else {
                // An absent key explicitly sets false, which matches what reset() already set.
                fixCriteria.setLocBatchingEnabled(false);
            }

            // locBatchingReqBatchSize
            value = p.getProperty("locBatchingReqBatchSize");
            if (value != null) {
                // The batch size is kept as parsed.
                fixCriteria.setLocBatchingReqBatchSize(Integer.parseInt(value.trim()));
            }

            // locBatchingBatchAllPosEnabled=
            value = p.getProperty("locBatchingBatchAllPosEnabled");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    fixCriteria.setLocBatchingBatchAllPosEnabled(false);
                else
                    fixCriteria.setLocBatchingBatchAllPosEnabled(true);
            } else {
                // Absent means false, as with the other batching flags.
                fixCriteria.setLocBatchingBatchAllPosEnabled(false);
            }

            // locBatchingOTBEnabled=
            value = p.getProperty("locBatchingOTBEnabled");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    fixCriteria.setLocBatchingOTBEnabled(false);
                else
                    fixCriteria.setLocBatchingOTBEnabled(true);
            } else {
                fixCriteria.setLocBatchingOTBEnabled(false);
            }

            // dbtFeatureEnabled=
            value = p.getProperty("dbtFeatureEnabled");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    fixCriteria.setDbtFeatureEnabled(false);
                else
                    fixCriteria.setDbtFeatureEnabled(true);
            } else {
                fixCriteria.setDbtFeatureEnabled(false);
            }

            // dbtMaxLatency
            value = p.getProperty("dbtMaxLatency");
            if (value != null) {
                fixCriteria.setDbtMaxLatency(Integer.parseInt(value.trim()));
            }


            // dbtBreadCrumbsEnabled
            value = p.getProperty("dbtBreadCrumbsEnabled");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    fixCriteria.setDbtBreadCrumbsEnabled(false);
                else
                    fixCriteria.setDbtBreadCrumbsEnabled(true);
            } else {
                fixCriteria.setDbtBreadCrumbsEnabled(false);
            }

            // powerMode
            value = p.getProperty("powerMode");
            if (value != null) {
                // The power mode int is trimmed and parsed.
                fixCriteria.setPowerMode(Integer.parseInt(value.trim()));
            }


            // timeBetweenMeasurement
            value = p.getProperty("timeBetweenMeasurement");
            if (value != null) {
                fixCriteria.setTimeBetweenMeasurement(Integer.parseInt(value.trim()));
            }

            // RecurrenceType=
            value = p.getProperty("RecurrenceType");
            if (value != null) {
                // Any recurrence int is accepted as it is.
                fixCriteria.setRecurrence_type(Integer.parseInt(value.trim()));
            }

            // apiType=
            value = p.getProperty("ApiType");
            if (value != null) {
                // Assigned without validation; displaySettings prints "Undefined Name" for an
                // unknown value.
                apiType = Integer.parseInt(value.trim());
            }

            // InjectUTCTime=
            value = p.getProperty("InjectUTCTime");
            if (value != null) {
                // The flag follows the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    injectUTCTime = false;
                else
                    injectUTCTime = true;
            }

            // UTCTimeUncMSec=
            value = p.getProperty("UTCTimeUncMSec");
            if (value != null) {
                // Stored into the Msec field.
                utcTimeInjectionUncMsec = Integer.parseInt(value.trim());
            }

            // coarsePosInjectEnabled=
            value = p.getProperty("coarsePosInjectEnabled");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    coarsePosInjectEnabled = false;
                else
                    coarsePosInjectEnabled = true;
            }

            // coarsePosValidMask=
            value = p.getProperty("coarsePosValidMask");
            if (value != null) {
                // A long, so masks wider than 31 bits load correctly.
                coarsePosValidMask = Long.parseLong(value.trim());
            }

            // coarsePosTimestampUtc=
            value = p.getProperty("coarsePosTimestampUtc");
            if (value != null) {
                // A long, for the UTC timestamp.
                coarsePosTimestampUtc = Long.parseLong(value.trim());
            }

            // coarsePosLat=
            value = p.getProperty("coarsePosLat");
            if (value != null) {
                // Coarse doubles are trimmed and parsed.
                coarsePosLat = Double.parseDouble(value.trim());
            }

            // coarsePosLon=
            value = p.getProperty("coarsePosLon");
            if (value != null) {
                coarsePosLon = Double.parseDouble(value.trim());
            }

            // coarsePosAltWrtEllipsoid=
            value = p.getProperty("coarsePosAltWrtEllipsoid");
            if (value != null) {
                // Coarse floats are trimmed and parsed.
                coarsePosAltWrtEllipsoid = Float.parseFloat(value.trim());
            }

            // coarsePosAltWrtMsl=
            value = p.getProperty("coarsePosAltWrtMsl");
            if (value != null) {
                coarsePosAltWrtMsl = Float.parseFloat(value.trim());
            }

            // coarsePosHorUncCircular=
            value = p.getProperty("coarsePosHorUncCircular");
            if (value != null) {
                coarsePosHorUncCircular = Float.parseFloat(value.trim());
            }

            // coarsePosVertUnc=
            value = p.getProperty("coarsePosVertUnc");
            if (value != null) {
                coarsePosVertUnc = Float.parseFloat(value.trim());
            }

            // coarsePosConfHoriz=
            value = p.getProperty("coarsePosConfHoriz");
            if (value != null) {
                // Byte.parseByte rejects values outside -128 to 127 with NumberFormatException.
                coarsePosConfHoriz = Byte.parseByte(value.trim());
            }

            // coarsePosConfVert=
            value = p.getProperty("coarsePosConfVert");
            if (value != null) {
                coarsePosConfVert = Byte.parseByte(value.trim());
            }

            // coarsePosTimestampAge=
            value = p.getProperty("coarsePosTimestampAge");
            if (value != null) {
                // An int age.
                coarsePosTimestampAge = Integer.parseInt(value.trim());
            }

            // LogNmeaGPGGA=
            value = p.getProperty("LogNmeaGPGGA");
            // Only the five GP keys are read; the other eight NMEA flags keep their reset() value
            // of true.
            if (value != null) {
                if (value.compareTo("false") == 0)
                    logNmeaGpgga = false;
                else
                    logNmeaGpgga = true;
            }

            // LogNmeaGPGSA=
            value = p.getProperty("LogNmeaGPGSA");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    logNmeaGpgsa = false;
                else
                    logNmeaGpgsa = true;
            }

            // LogNmeaGPGSV=
            value = p.getProperty("LogNmeaGPGSV");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    logNmeaGpgsv = false;
                else
                    logNmeaGpgsv = true;
            }

            // LogNmeaGPRMC=
            value = p.getProperty("LogNmeaGPRMC");
            if (value != null) {
                // The same rule in one expression: any text except exact "false" gives true.
                logNmeaGprmc = value.compareTo("false") != 0;
            }

            // LogNmeaGPVTG=
            value = p.getProperty("LogNmeaGPVTG");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    logNmeaGpvtg = false;
                else
                    logNmeaGpvtg = true;
            }
            // Rebuilds the mask once after the five GP flags are read. If the file turns all five
            // off, the mask becomes 0x7F80 from the eight flags that stay true.
            nmeaConfig.setOptionsMask(getLogNmeaMask());

            // logLocAPI=
            value = p.getProperty("logLocAPI");
            // logLocAPI is read after the mask is rebuilt because it is not part of the mask.
            if (value != null) {
                if (value.compareTo("false") == 0)
                    logLocAPI = false;
                else
                    logLocAPI = true;
            }

            // DelAlmanac=
            value = p.getProperty("DelAlmanac");
            if (value != null) {
                // The delete flags all follow the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    deleteAlmanac = false;
                else
                    deleteAlmanac = true;
            }

            // DelAlmanacCorr=
            value = p.getProperty("DelAlmanacCorr");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteAlmanacCorr = false;
                else
                    deleteAlmanacCorr = true;
            }

            // DelEphemeris=
            value = p.getProperty("DelEphemeris");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteEphemeris = false;
                else
                    deleteEphemeris = true;
            }

            // DelPosition=
            value = p.getProperty("DelPosition");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deletePosition = false;
                else
                    deletePosition = true;
            }

            // DelTime=
            value = p.getProperty("DelTime");
            if (value != null) {
                // The key "DelTime" sets deleteTimeEst.
                if (value.compareTo("false") == 0)
                    deleteTimeEst = false;
                else
                    deleteTimeEst = true;
            }

            // DelIono=
            value = p.getProperty("DelIono");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteIono = false;
                else
                    deleteIono = true;
            }

            // DelHealth=
            value = p.getProperty("DelHealth");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteHealth = false;
                else
                    deleteHealth = true;
            }

            // DelUtc=
            value = p.getProperty("DelUtc");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteUtc = false;
                else
                    deleteUtc = true;
            }

            // DelSvDir=
            value = p.getProperty("DelSvDir");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteSvDir = false;
                else
                    deleteSvDir = true;
            }

            // DelSvSteer=
            value = p.getProperty("DelSvSteer");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteSvSteer = false;
                else
                    deleteSvSteer = true;
            }

            // DelGpsTime=
            value = p.getProperty("DelGpsTime");
            if (value != null) {
                // The key "DelGpsTime" sets deleteGpsTime.
                if (value.compareTo("false") == 0)
                    deleteGpsTime = false;
                else
                    deleteGpsTime = true;
            }

            // DelGloSvDir=
            value = p.getProperty("DelGloSvDir");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteGloSvDir = false;
                else
                    deleteGloSvDir = true;
            }

            // DelGloSvSteer=
            value = p.getProperty("DelGloSvSteer");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteGloSvSteer = false;
                else
                    deleteGloSvSteer = true;
            }

            // DelGloTime=
            value = p.getProperty("DelGloTime");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteGloTime = false;
                else
                    deleteGloTime = true;
            }

            // DelGloAlmCorr=
            value = p.getProperty("DelGloAlmCorr");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteGloAlmCorr = false;
                else
                    deleteGloAlmCorr = true;
            }

            // DelSbasSvDir=
            value = p.getProperty("DelSbasSvDir");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteSbasSvDir = false;
                else
                    deleteSbasSvDir = true;
            }

            // DelSbasSvSteer=
            value = p.getProperty("DelSbasSvSteer");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteSbasSvSteer = false;
                else
                    deleteSbasSvSteer = true;
            }

            // DelSaData=
            value = p.getProperty("DelSaData");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteSaData = false;
                else
                    deleteSaData = true;
            }

            // DelRti=
            value = p.getProperty("DelRti");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteRti = false;
                else
                    deleteRti = true;
            }

            // DelSvNoExist=
            value = p.getProperty("DelSvNoExist");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteSvNoExist = false;
                else
                    deleteSvNoExist = true;
            }

            // DelFreqBiasEst=
            value = p.getProperty("DelFreqBiasEst");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteFreqBiasEst = false;
                else
                    deleteFreqBiasEst = true;
            }

            // DelCellDb=
            value = p.getProperty("DelCellDb");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteCellDb = false;
                else
                    deleteCellDb = true;
            }

            // DelClockInfo=
            value = p.getProperty("DelClockInfo");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteClockInfo = false;
                else
                    deleteClockInfo = true;
            }

            // DelBdsSvDir=
            value = p.getProperty("DelBdsSvDir");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteBdsSvDir = false;
                else
                    deleteBdsSvDir = true;
            }

            // DelBdsSvSteer=
            value = p.getProperty("DelBdsSvSteer");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteBdsSvSteer = false;
                else
                    deleteBdsSvSteer = true;
            }

            // DelBdsTime=
            value = p.getProperty("DelBdsTime");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteBdsTime = false;
                else
                    deleteBdsTime = true;
            }

            // DelBdsAlmCorr=
            value = p.getProperty("DelBdsAlmCorr");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteBdsAlmCorr = false;
                else
                    deleteBdsAlmCorr = true;
            }

            // DelGalSvDir=
            value = p.getProperty("DelGalSvDir");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteGalSvDir = false;
                else
                    deleteGalSvDir = true;
            }

            // DelGalSvSteer=
            value = p.getProperty("DelGalSvSteer");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteGalSvSteer = false;
                else
                    deleteGalSvSteer = true;
            }

            // DelGalTime=
            value = p.getProperty("DelGalTime");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteGalTime = false;
                else
                    deleteGalTime = true;
            }

            // DelGalAlmCorr=
            value = p.getProperty("DelGalAlmCorr");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    deleteGalAlmCorr = false;
                else
                    deleteGalAlmCorr = true;
            }

            // DelGnssSvBlackList=
            value = p.getProperty("DelGnssSvBlackList");
            if (value != null) {
                // The blacklist flag is read like the others.
                if (value.compareTo("false") == 0)
                    deleteGnssSvBlackList = false;
                else
                    deleteGnssSvBlackList = true;
            }

            // DelAllButAlm=
            value = p.getProperty("DelAllButAlm");
            if (value != null) {
                // The override flags are loaded as plain booleans; getAssistDeleteMask applies
                // their precedence.
                if (value.compareTo("false") == 0)
                    deleteAllButAlm = false;
                else
                    deleteAllButAlm = true;
            }

            // DelAllButXtra=
            value = p.getProperty("DelAllButXtra");
            if (value != null) {
                // deleteAllButXtra, when true, makes getAssistDeleteMask ignore the individual
                // flags.
                if (value.compareTo("false") == 0)
                    deleteAllButXtra = false;
                else
                    deleteAllButXtra = true;
            }

            // DelAll=
            value = p.getProperty("DelAll");
            if (value != null) {
                // deleteAll is read last of the delete flags.
                if (value.compareTo("false") == 0)
                    deleteAll = false;
                else
                    deleteAll = true;
            }

            // delayAfterDeleteAssistanceData=
            value = p.getProperty("delayAfterDeleteAssistanceData");
            if (value != null) {
                // No trim here, but Float.parseFloat skips leading and trailing whitespace by
                // itself.
                delayAfterDeleteAssistanceData = Float.parseFloat(value);
            }

            // E911TestingEnabled=
            value = p.getProperty("E911TestingEnabled");
            if (value != null) {
                // The E911 enable flag follows the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    e911Params.setE911TestingEnabled(false);
                else
                    e911Params.setE911TestingEnabled(true);
            }

            // E911NumFixes=
            value = p.getProperty("E911NumFixes");
            if (value != null) {
                // The E911 ints are trimmed and parsed.
                e911Params.setNumFixes(Integer.parseInt(value.trim()));
            }

            // E911InterSessionDelay=
            value = p.getProperty("E911InterSessionDelay");
            if (value != null) {
                e911Params.setInterSessionDelay(Integer.parseInt(value.trim()));
            }

            // E911CallDuration=
            value = p.getProperty("E911CallDuration");
            if (value != null) {
                e911Params.setCallDuration(Integer.parseInt(value.trim()));
            }

            // E911DialString=
            value = p.getProperty("E911DialString");
            if (value != null) {
                // The dial string is taken verbatim.
                e911Params.setDialString(value);
            }

            // AutoCPIDynamicEnabled=
            value = p.getProperty("AutoCPIDynamicEnabled");
            if (value != null) {
                // The auto CPI enables follow the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    autoCpiParams.setAutoDynamicCPIEnabled(false);
                else
                    autoCpiParams.setAutoDynamicCPIEnabled(true);
            }

            // AutoCPIStaticEnabled=
            value = p.getProperty("AutoCPIStaticEnabled");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    autoCpiParams.setAutoStaticCPIEnabled(false);
                else
                    autoCpiParams.setAutoStaticCPIEnabled(true);
            }

            // AutoCPIValidMask=
            value = p.getProperty("AutoCPIValidMask");
            if (value != null) {
                // The valid mask is parsed as a long.
                autoCpiParams.setValidMask(Long.parseLong(value.trim()));
            }

            // AutoCPILat=
            value = p.getProperty("AutoCPILat");
            if (value != null) {
                autoCpiParams.setLat(Double.parseDouble(value.trim()));
            }

            // AutoCPILon=
            value = p.getProperty("AutoCPILon");
            if (value != null) {
                autoCpiParams.setLon(Double.parseDouble(value.trim()));
            }

            // AutoCPIAlt=
            value = p.getProperty("AutoCPIAlt");
            if (value != null) {
                // Parsed as a float, matching the alt field's type.
                autoCpiParams.setAlt(Float.parseFloat(value.trim()));
            }

            // AutoCPIInjRate=
            value = p.getProperty("AutoCPIInjRate");
            if (value != null) {
                // Auto CPI ints are trimmed and parsed with Integer.parseInt.
                autoCpiParams.setInjectionRate(Integer.parseInt(value.trim()));
            }

            // AutoCPIHorizConf=
            value = p.getProperty("AutoCPIHorizConf");
            if (value != null) {
                autoCpiParams.setHorizConfidence(Integer.parseInt(value.trim()));
            }

            // AutoCPIVertConf=
            value = p.getProperty("AutoCPIVertConf");
            if (value != null) {
                autoCpiParams.setVertConfidence(Integer.parseInt(value.trim()));
            }

            // AutoCPIHorizReliability=
            value = p.getProperty("AutoCPIHorizReliability");
            if (value != null) {
                autoCpiParams.setHorizReliability(Integer.parseInt(value.trim()));
            }

            // AutoCPIVertReliability=
            value = p.getProperty("AutoCPIVertReliability");
            if (value != null) {
                autoCpiParams.setVertReliability(Integer.parseInt(value.trim()));
            }

            // AutoCPIMaxCEP95=
            value = p.getProperty("AutoCPIMaxCEP95");
            if (value != null) {
                autoCpiParams.setMaxCep95(Integer.parseInt(value.trim()));
            }

            // AutoCPIMinCEP95=
            value = p.getProperty("AutoCPIMinCEP95");
            if (value != null) {
                autoCpiParams.setMinCep95(Integer.parseInt(value.trim()));
            }

            // AutoCPIAltUnc95=
            value = p.getProperty("AutoCPIAltUnc95");
            if (value != null) {
                autoCpiParams.setAltUnc95(Integer.parseInt(value.trim()));
            }

            // AutoCPIHorizConf_2=
            value = p.getProperty("AutoCPIHorizConf_2");
            if (value != null) {
                // The _2 set is parsed the same way as the primary set.
                autoCpiParams.setHorizConfidence_2(Integer.parseInt(value.trim()));
            }

            // AutoCPIVertConf_2=
            value = p.getProperty("AutoCPIVertConf_2");
            if (value != null) {
                autoCpiParams.setVertConfidence_2(Integer.parseInt(value.trim()));
            }

            // AutoCPIHorizReliability_2=
            value = p.getProperty("AutoCPIHorizReliability_2");
            if (value != null) {
                autoCpiParams.setHorizReliability_2(Integer.parseInt(value.trim()));
            }

            // AutoCPIVertReliability_2=
            value = p.getProperty("AutoCPIVertReliability_2");
            if (value != null) {
                autoCpiParams.setVertReliability_2(Integer.parseInt(value.trim()));
            }

            // AutoCPIMaxCEP95_2=
            value = p.getProperty("AutoCPIMaxCEP95_2");
            if (value != null) {
                autoCpiParams.setMaxCep95_2(Integer.parseInt(value.trim()));
            }

            // AutoCPIMinCEP95_2=
            value = p.getProperty("AutoCPIMinCEP95_2");
            if (value != null) {
                autoCpiParams.setMinCep95_2(Integer.parseInt(value.trim()));
            }

            // AutoCPIAltUnc95_2=
            value = p.getProperty("AutoCPIAltUnc95_2");
            if (value != null) {
                autoCpiParams.setAltUnc95_2(Integer.parseInt(value.trim()));
            }

            // AltValueInjectionEnabled=
            value = p.getProperty("AltValueInjectionEnabled");
            if (value != null) {
                // Read from "AltValueInjectionEnabled", the key WriteToFile writes.
                if (value.compareTo("false") == 0)
                    autoCpiParams.setAlternateValInjectionEnabled(false);
                else
                    autoCpiParams.setAlternateValInjectionEnabled(true);
            }

            // AltValueInjectionIntervalSec=
            value = p.getProperty("AltValueInjectionIntervalSec");
            if (value != null) {
                // Read from the "Sec" key into the alternate-value interval.
                autoCpiParams.setAlternateValInjectionInterval(Integer.parseInt(value.trim()));
            }

            // RandomizePosEnabled=
            value = p.getProperty("RandomizePosEnabled");
            if (value != null) {
                // The randomize flags follow the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    autoCpiParams.setRandomizePosEnabled(false);
                else
                    autoCpiParams.setRandomizePosEnabled(true);
            }

            // RandomizeReliabilityEnabled=
            value = p.getProperty("RandomizeReliabilityEnabled");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    autoCpiParams.setRandomizeReliabilityEnabled(false);
                else
                    autoCpiParams.setRandomizeReliabilityEnabled(true);
            }

            // RandomizeOnlyAtSessStart=
            value = p.getProperty("RandomizeOnlyAtSessStart");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    autoCpiParams.setRandomizeOnlyAtSessionStart(false);
                else
                    autoCpiParams.setRandomizeOnlyAtSessionStart(true);
            }

            // EPIUseInjectedPos=
            value = p.getProperty("EPIUseInjectedPos");
            if (value != null) {
                // PE flags come from the EPI-prefixed keys.
                if (value.compareTo("false") == 0)
                    peConfigParams.setUseInjectedPos(false);
                else
                    peConfigParams.setUseInjectedPos(true);
            }

            // EPIFilterSVUsage=
            value = p.getProperty("EPIFilterSVUsage");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    peConfigParams.setFilterSVUsage(false);
                else
                    peConfigParams.setFilterSVUsage(true);
            }

            // EPIStoreAssistData=
            value = p.getProperty("EPIStoreAssistData");
            if (value != null) {
                if (value.compareTo("false") == 0)
                    peConfigParams.setStoreAssistData(false);
                else
                    peConfigParams.setStoreAssistData(true);
            }

            // SensorPlaybackLogFile=
            value = p.getProperty("SensorPlaybackLogFile");
            if (value != null) {
                // The path is taken verbatim.
                sensorPlaybackLogFile = value;
            } else {
                // Set explicitly, although reset() has already set "".
                sensorPlaybackLogFile = "";
            }

            // HalFixLatency=
            value = p.getProperty("HalFixLatency");
            if (value != null) {
                // The latency ints are trimmed and parsed.
                halFixLatency = Integer.parseInt(value.trim());
            }

            // ApMpSendLatency=
            value = p.getProperty("ApMpSendLatency");
            if (value != null) {
                apMpSendLatency = Integer.parseInt(value.trim());
            }

            // AppIdName=
            value = p.getProperty("AppIdName");
            if (value != null) {
                // App ID strings are taken verbatim.
                appIdParams.setAppName(value);
            }

            // AppIdProvider=
            value = p.getProperty("AppIdProvider");
            if (value != null) {
                appIdParams.setAppProvider(value);
            }

            // AppIdVersion=
            value = p.getProperty("AppIdVersion");
            if (value != null) {
                appIdParams.setAppVersion(value);
            }

            // AppIdVersionValid=
            value = p.getProperty("AppIdVersionValid");
            if (value != null) {
                // The version-valid flag follows the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    appIdParams.setAppVersionValid(false);
                else
                    appIdParams.setAppVersionValid(true);
            }

            // AppIdValid=
            value = p.getProperty("AppIdValid");
            if (value != null) {
                // Unlike reset(), a load can change this flag.
                if (value.compareTo("false") == 0)
                    appIdParams.setAppIdValid(false);
                else
                    appIdParams.setAppIdValid(true);
            }

            value = p.getProperty("LPPInjectEnabled");
            if (value != null) {
                // The LPP flag follows the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    lppConfigParams.setLppInjectEnabled(false);
                else
                    lppConfigParams.setLppInjectEnabled(true);
            }

            // LPPMode=
            value = p.getProperty("LPPMode");
            if (value != null) {
                // displaySettings shows 1 as CP, 2 as UP and any other value as Disable.
                lppConfigParams.setLppMode(Integer.parseInt(value.trim()));
            }

            // ZPPPeriodicRequestEnabled=
            value = p.getProperty("ZPPPeriodicRequestEnabled");
            if (value != null) {
                // The ZPP values go through their setters, which only assign.
                if (value.compareTo("false") == 0)
                    setZppPeriodicRequestEnabled(false);
                else
                    setZppPeriodicRequestEnabled(true);
            }

            // ZPPTimeBetweenRequests=
            value = p.getProperty("ZPPTimeBetweenRequests");
            if (value != null) {
                // Trimmed and parsed.
                setZppTimeBetweenRequests(Integer.parseInt(value.trim()));
            }

            // ZPPGnssRequestTimeOffset=
            value = p.getProperty("ZPPGnssRequestTimeOffset");
            if (value != null) {
                setZppGnssRequestTimeOffset(Integer.parseInt(value.trim()));
            }

            // Taken verbatim.
            String serverAddressValue = p.getProperty("ServerAddress");
            if (serverAddressValue != null) {
                this.serverAddress = serverAddressValue;
            }

            String gnssLoggerValue = p.getProperty("GNSSLogger");
            if (gnssLoggerValue != null) {
                // Boolean.parseBoolean accepts "true" in any letter case and gives false for
                // anything else. "yes" means false here, while the compareTo keys above would read
                // "yes" as true.
                this.gnssLogger = Boolean.parseBoolean(gnssLoggerValue);
            }
            String registerValue = p.getProperty("RegisterForRawMeasurement");
            if (registerValue != null) {
                // Boolean.parseBoolean rules, as for GNSSLogger.
                this.registerForMeasurement = Boolean.parseBoolean(registerValue);
            }
            String robustLocationValue = p.getProperty("RobustLocationEnabled");
            if (robustLocationValue != null) {
                this.robustLocation = Boolean.parseBoolean(robustLocationValue);
            }

            value = p.getProperty("pdrMode");
            if (value != null) {
                // Parsed without trim, so a value with trailing spaces throws
                // NumberFormatException.
                pdrMode = Integer.parseInt(value);
            }

            value = p.getProperty("enableStats");
            if (value != null) {
                // The key "enableStats" feeds enableGnssStats, parsed with Boolean.parseBoolean.
                enableGnssStats = Boolean.parseBoolean(value);
            }

            value = p.getProperty("statsTimeInterval");
            if (value != null) {
                // Also parsed without trim.
                gnssStatsTimeInterval = Integer.parseInt(value);
            }
            // enablePDRMode=
            value = p.getProperty("enablePDRMode");
            if (value != null) {
                // Trimmed and stored through the setter.
                setEnablePDRMode(Integer.parseInt(value.trim()));
            }

            // EnableStatisticsConfig=
            value = p.getProperty("EnableStatisticsConfig");
            if (value != null) {
                // Feeds the enableStats field and follows the exact-"false" rule.
                if (value.compareTo("false") == 0)
                    setEnableSTATS(false);
                else
                    setEnableSTATS(true);
            }

            // TimeIntervalStats=
            value = p.getProperty("TimeIntervalStats");
            if (value != null) {
                // toString() on a String returns the same string, so only the trim matters.
                setSTATSTimeInterval(Integer.parseInt(value.toString().trim()));
            }
            //server address
            String serverAddressValue2 = p.getProperty("ServerAddress");
            if (serverAddressValue2 != null) {
                this.serverAddress = serverAddressValue2;
            }
            //gnss logger
            String gnssLoggerValue2 = p.getProperty("GNSSLogger");
            if (gnssLoggerValue2 != null) {
                this.gnssLogger = Boolean.parseBoolean(gnssLoggerValue2);
            }
            //raw measure data register
            String registerValue2 = p.getProperty("RegisterForRawMeasurement");
            if (registerValue2 != null) {
                this.registerForMeasurement = Boolean.parseBoolean(registerValue2);
            }
            //robust location
            String robustLocationValue2 = p.getProperty("RobustLocationEnabled");
            if (robustLocationValue2 != null) {
                this.robustLocation = Boolean.parseBoolean(robustLocationValue2);
            }
            fis.close();
            return true;
        } catch (IOException io) {
            // A missing file raises FileNotFoundException, a subclass of IOException. fis is still
            // null then, and the object is left at reset() defaults.
            return false;
        } finally {
            // The finally block runs on every exit path, including a NumberFormatException, so the
            // stream is closed whenever it was opened. An error while closing is ignored.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }


    // Get requirement for accuracy criteria string
    protected String getCriteriaAccuracyRequirementString(int accuracyRequirement) {
        // Maps the four FixCriteria ACCURACY_REQUIREMENT constants to words.
        switch (accuracyRequirement) {
            case FixCriteria.ACCURACY_REQUIREMENT_HIGH:
                return "High";

            case FixCriteria.ACCURACY_REQUIREMENT_MEDIUM:
                return "Medium";

            case FixCriteria.ACCURACY_REQUIREMENT_LOW:
                return "Low";

            case FixCriteria.ACCURACY_REQUIREMENT_NONE:
                return "None";

            // Any other value gives "", so the display line ends right after "= ".
            default:
                return "";
        }
    }

    // Get power requirement string
    protected String getPowerRequirementString(int powerRequirement) {
        // Maps the four POWER_REQUIREMENT constants; any other value gives "".
        switch (powerRequirement) {
            case FixCriteria.POWER_REQUIREMENT_HIGH:
                return "High";

            case FixCriteria.POWER_REQUIREMENT_MEDIUM:
                return "Medium";

            case FixCriteria.POWER_REQUIREMENT_LOW:
                return "Low";

            case FixCriteria.POWER_REQUIREMENT_NONE:
                return "None";

            default:
                return "";
        }
    }

    // Get boolean string
    protected String getBooleanString(boolean b) {
        // Used for the Yes/No lines in the criteria block and the robust location line.
        return b ? "Yes" : "No";
    }

    /**
     * Names only the fitness and casual constants.
     */
    private String getPDRMode(int val){

        if(val == FixCriteria.ENABLE_FITNESS_PDR_MODE){
            return "Fitness";
        }
        else if(val == FixCriteria.ENABLE_CASUAL_PDR_MODE){
            return "Casual";
        }
        // Every other value, whatever its number, prints "Default".
        return "Default";
    }

    // Display current session settings
    public String displaySettings() {

        // Builds the text by repeated concatenation. Sections appear in a fixed order, and some
        // depend on apiType or on enable flags.
        String out = "";
        // The output starts with a newline and the config name.
        out += "\nConfig Name: " + configName + "\n";

        // apiType chooses the header. Only LOC_API_QC adds the robust location, PDR mode and stats
        // lines.
        if (apiType == LocSession.LOC_API_ANDROID)
            out += "\nAPI Type = Android API\n";
        else if (apiType == LocSession.LOC_API_QC) {
            // The stats lines use enableStats and timeInterval, the pair saved as
            // EnableStatisticsConfig and TimeIntervalStats.
            out += "\nAPI Type = Loc API\n";
            out += "\tRobust Location Enabled = "+ getBooleanString(robustLocation);
            out += "\n\tPDR Mode: "+getPDRMode(pdrMode);
            out += "\n\tEnable Stats: "+ enableStats;
            out += "\n\tStats Time Interval: "+ timeInterval + "\n";
            out += "\tRobust Location Enabled = "+ getBooleanString(robustLocation) + "\n";
        }
        else if (apiType == LocSession.LOC_API_GPLS)
            out += "\nAPI Type = GPL Service\n";
        else if (apiType == LocSession.LOC_API_IZAT)
            out += "\nAPI Type = Izat SDK\n";
        else
            out += "\nAPI Type = Undefined Name\n";

        // The fix-parameter section always includes the fix count.
        out += "\nFix Params\n";
        // numFixes from this class, not the GPLS copy.
        out += "  Num Fixes = " + numFixes + "\n";

        // For LOC_API_QC, batching takes precedence over DBT when both are on. For any other API
        // both blocks are skipped and the generic one is used, even with those flags set.
        if ((apiType == LocSession.LOC_API_QC) &&
                (fixCriteria.getLocBatchingEnabled())) {

            out += "  Batching Enabled " + "\n";
            out += "    Min Interval = " + fixCriteria.getMin_interval() + "\n";

            // In batching mode a single-fix recurrence is labelled "Live Fix".
            if (fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX) {
                out += "    Recurrence Type = Live Fix\n";
            } else
            {
                // Any other recurrence type is labelled "Batch Full" and adds the batch details.
                out += "    Recurrence Type = Batch Full\n";
                out += "    Requested Batching Size = " + fixCriteria.getLocBatchingReqBatchSize() + "\n";
                // The min distance appears only when it is zero or more.
                if(fixCriteria.getMin_distance() >= 0) {
                    out += "    Min Distance = " + fixCriteria.getMin_distance() + "\n";
                }

                if (fixCriteria.getLocBatchingBatchAllPosEnabled()) {
                    out += "    Batch All Pos Enabled" + "\n";
                }
                if (fixCriteria.getLocBatchingOTBEnabled()) {
                    out += "    OTB Enabled" + "\n";
                }
            }
        }
        else if ((apiType == LocSession.LOC_API_QC) &&
                (fixCriteria.getDbtFeatureEnabled())) {

            // The DBT block always lists min distance, max latency and bread crumbs.
            out += "  DBT Enabled " + "\n";
            // Shown without the ">= 0" filter the batching block uses.
            out += "    Min Distance = " + fixCriteria.getMin_distance() + "\n";
            out += "    Max Latency = " + fixCriteria.getDbtMaxLatency() + "\n";
            if (fixCriteria.getDbtBreadCrumbsEnabled()) {
                out += "    Need Bread Crumbs = " + "true" + "\n";
            } else {
                out += "    Need Bread Crumbs = " + "false" + "\n";
            }
        }
        else {
            // The generic block lists interval and distance unconditionally.
            out += "  Min Interval = " + fixCriteria.getMin_interval() + "\n";
            out += "  Min Distance = " + fixCriteria.getMin_distance() + "\n";

            // Single-fix recurrence shows "Single Shot" plus the random logic flag; anything else
            // shows "App Track".
            if (fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX) {
                out += "  Recurrence Type = Single Shot\n";

                // The random logic line appears only in this single-shot case.
                if (isSSRandomLogicEnabled())
                    out += "  Random Logic Enabled = Yes\n";
                else
                    out += "  Random Logic Enabled = No\n";
            } else
                out += "  Recurrence Type = App Track\n";
        }


        // Power lines appear for IZAT and Android always, for LOC_API_QC only when the power mode
        // is non-zero, and never for GPLS. After reset() (Android, power 0) they print "Power Mode
        // = 0".
        if (((fixCriteria.getPowerMode() != 0) &&
                (apiType == LocSession.LOC_API_QC)) ||
                (apiType == LocSession.LOC_API_IZAT) ||
                (apiType == LocSession.LOC_API_ANDROID)) {
            // Time between measurement is printed alongside the power mode.
            out += "  Power Mode = " + fixCriteria.getPowerMode() + "\n";
            out += "  Time Between Measurement = " + fixCriteria.getTimeBetweenMeasurement() + "\n";
        }


        // The location provider line appears only for Android and GPLS.
        if ((apiType == LocSession.LOC_API_ANDROID) ||
                (apiType == LocSession.LOC_API_GPLS)) {

            // Any value other than GPS or network prints "Passive".
            if (getLocProvider() == FixCriteria.PREFERRED_PROVIDER_GPS)
				out += "\nLoc Provider = GPS\n";
            else if (getLocProvider() == FixCriteria.PREFERRED_PROVIDER_NETWORK)
				out += "\nLoc Provider = Network\n";
            else
				out += "\nLoc Provider = Passive\n";
        }

        // The GPLS-only block shows the priority and the non-negative durations.
        if (apiType == LocSession.LOC_API_GPLS) {
            out += "  GPLS Priority: ";
            // Each case ends with break, so exactly one label is appended.
            switch(fixCriteria.getGplsPriority()) {
                case FixCriteria.GPLS_PRIORITY_BALANCED_POWER_ACCURACY:
                    out += "Balanced Power Accuracy";
                    break;
                case FixCriteria.GPLS_PRIORITY_HIGH_ACCURACY:
                    out += "High Accuracy";
                    break;
                case FixCriteria.GPLS_PRIORITY_LOW_POWER:
                    out += "Low Power";
                    break;
                case FixCriteria.GPLS_PRIORITY_NO_POWER:
                    out += "No Power";
                    break;
                // An unrecognized priority prints "Unknown".
                default:
                    out += "Unknown";
            }
            out += "\n";

            // Negative values are hidden. After reset() only the fastest interval of 0 is listed.
            if(fixCriteria.getGplsFastestInterval() >= 0) {
                out += "  GPLS Fastest Interval: " + fixCriteria.getGplsFastestInterval() + "\n";
            }

            // Hidden while the expiration duration stays at reset()'s -1.
            if(fixCriteria.getGplsExpirationDuration() >= 0) {
                out += "  GPLS Expiration Duration: " + fixCriteria.getGplsExpirationDuration() + "\n";
            }

            if(fixCriteria.getGplsMaxWaitTime() >= 0) {
                out += "  GPLS Max Wait Time: " + fixCriteria.getGplsMaxWaitTime() + "\n";
            }

        }



        // QOS
        out += "\nQOS\n";
        // The response time is printed for every API.
        out += "  Pref Resp Time = " + fixCriteria.getPreferred_response_time() + "\n";
        // Only LOC_API_QC at QC_LOC_API_2 shows the level. With HIGH the line reads "Pref Acc
        // Level = High"; every other API shows the numeric accuracy.
        if ((apiType == LocSession.LOC_API_QC) && (qcLocApiLevel == LocSession.QC_LOC_API_2))
        {
            // A level matching none of LOW, MED or HIGH prints "None".
            if(fixCriteria.getPreferred_accuracy_level() == FixCriteria.PREFERRED_ACCURACY_LEVEL_LOW)
                out += "  Pref Acc Level = Low\n";
            else if(fixCriteria.getPreferred_accuracy_level() == FixCriteria.PREFERRED_ACCURACY_LEVEL_MED)
                out += "  Pref Acc Level = Med\n";
            else if(fixCriteria.getPreferred_accuracy_level() == FixCriteria.PREFERRED_ACCURACY_LEVEL_HIGH)
                out += "  Pref Acc Level = High\n";
            else
                out += "  Pref Acc Level = None\n";
        }
        else
            out += "  Pref Accuracy = " + fixCriteria.getPreferred_accuracy() + "\n";


        // Op Mode
        out += "\n";

        // Android and GPLS APIs always report standalone
        if ((apiType != LocSession.LOC_API_ANDROID) &&
                (apiType != LocSession.LOC_API_GPLS)) {
            // The chain has no final else, so an unrecognized mode adds no Op Mode line, only the
            // blank line before it.
            if (fixCriteria.getPreferred_operation_mode() == FixCriteria.PREFERRED_OPERATION_MODE_STANDALONE)
                out += "Op Mode = Standalone\n";
            else if (fixCriteria.getPreferred_operation_mode() == FixCriteria.PREFERRED_OPERATION_MODE_ACCURACY_OPTIMAL)
                out += "Op Mode =  Accuracy Optimal\n";
            else if (fixCriteria.getPreferred_operation_mode() == FixCriteria.PREFERRED_OPERATION_MODE_CELL_ID)
                out += "Op Mode = Cell ID\n";
            else if (fixCriteria.getPreferred_operation_mode() == FixCriteria.PREFERRED_OPERATION_MODE_DATA_OPTIMAL)
                out += "Op Mode = Data Optimal\n";
            else if (fixCriteria.getPreferred_operation_mode() == FixCriteria.PREFERRED_OPERATION_MODE_DEFAULT)
                out += "Op Mode = Default\n";
            else if (fixCriteria.getPreferred_operation_mode() == FixCriteria.PREFERRED_OPERATION_MODE_MSA)
                out += "Op Mode = MS-Assisted\n";
            else if (fixCriteria.getPreferred_operation_mode() == FixCriteria.PREFERRED_OPERATION_MODE_MSB)
                out += "Op Mode = MS-Based\n";
            else if (fixCriteria.getPreferred_operation_mode() == FixCriteria.PREFERRED_OPERATION_MODE_SPEED_OPTIMAL)
                out += "Op Mode = Speed Optimal\n";
        } else
            out += "Op Mode = Standalone\n";



        // Criteria Params
        if ((apiType == LocSession.LOC_API_ANDROID) ||
                (apiType == LocSession.LOC_API_GPLS))
        {
            // The criteria block appears only for Android and GPLS.
            out += "\nCriteria Params\n";
            // With useCriteriaParams off, only "Use = No" is printed.
            if (isUseCriteriaParams())
            {
                out += "  Use = Yes\n";
                // Each accuracy int goes through the string helper; unknown values print blank.
                out += "  Horiz Accuracy = " + getCriteriaAccuracyRequirementString(getCriteriaHorizontalAccuracy()) + "\n";
                out += "  Bearing Accuracy = " + getCriteriaAccuracyRequirementString(getCriteriaBearingAccuracy()) + "\n";
                out += "  Speed Accuracy = " + getCriteriaAccuracyRequirementString(getCriteriaSpeedAccuracy()) + "\n";
                out += "  Vert Accuracy = " + getCriteriaAccuracyRequirementString(getCriteriaVerticalAccuracy()) + "\n";
                out += "  Power Reqt = " + getPowerRequirementString(getCriteriaPowerRequirement()) + "\n";
                out += "  Alt Req'd = " + getBooleanString(isCriteriaAltRequired()) + "\n";
                out += "  Bearing Req'd = " + getBooleanString(isCriteriaBearingRequired()) + "\n";
                out += "  Speed Req'd = " + getBooleanString(isCriteriaSpeedRequired()) + "\n";
                out += "  Cost Allowed = " + getBooleanString(isCriteriaCostAllowed()) + "\n";
            }
            else
                out += "  Use = No\n";
        }

        // Static Truth
        out += "\nStatic Truth\n";
        // Lat, lon, alt and file are listed only when static truth is on.
        if (useStaticTruth) {
            out += "  Use = Yes\n";
            out += "  Lat = " + staticTruthLat + "\n";
            out += "  Lon = " + staticTruthLon + "\n";
            out += "  Alt = " + staticTruthAlt + "\n";
            out += "  File= " + staticTruthFile + "\n";
        } else
            out += "  Use = No\n";

        // Dynamic Truth
        out += "\nDynamic Truth\n";
        // The file name is listed only when dynamic truth is on.
        if (useDynamicTruth) {
            out += "  Use = Yes\n";
            out += "  File= " + dynamicTruthFile + "\n";
        } else
            out += "  Use = No\n";

        // Init Pos Truth
        out += "\nInit Pos Truth\n";
        // Only Yes or No is printed.
        if (useInitPosTruth) {
            out += "  Use = Yes\n";
        } else
            out += "  Use = No\n";


        // Log NMEA Sentences
        out += "\nLog NMEA Sentences\n";
        // All thirteen NMEA flags are listed through their getters, including the eight that the
        // file does not store.
        out += "  $GPGGA: ";
        if (isLogNmeaGpgga())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GPGSA: ";
        if (isLogNmeaGpgsa())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GPGSV: ";
        if (isLogNmeaGpgsv())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GPRMC: ";
        if (isLogNmeaGprmc())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GPVTG: ";
        if (isLogNmeaGpvtg())
            out += "Yes\n";
        else
            out += "No\n";

        // The GL and GN flags follow the GP ones.
        out += "  $GLGSV: ";
        if (isLogNmeaGlgsv())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GNGSA: ";
        if (isLogNmeaGngsa())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GNGNS: ";
        if (isLogNmeaGngns())
            out += "Yes\n";
        else
            out += "No\n";

        // The GA flags end the NMEA list.
        out += "  $GARMC: ";
        if (isLogNmeaGarmc())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GAGSV: ";
        if (isLogNmeaGagsv())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GAGSA: ";
        if (isLogNmeaGagsa())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GAVTG: ";
        if (isLogNmeaGavtg())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  $GAGGA: ";
        if (isLogNmeaGagga())
            out += "Yes\n";
        else
            out += "No\n";

        // Log Loc API Calls
        out += "\nLog Loc API calls: ";
        // The Loc API logging flag gets its own line.
        if (logLocAPI)
            out += "Yes\n";
        else
            out += "No\n";

        // Delete Assistance Data
        out += "\nDelete Assistance Data\n";
        // Only alm, alm corr, eph, time, pos, iono, health, UTC and the three override flags are
        // listed. The other delete flags do not appear here, although getAssistDeleteMask uses
        // them.
        out += "  Alm: ";
        if (isDeleteAlmanac())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  Alm Corr: ";
        if (isDeleteAlmanacCorr())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  Eph: ";
        if (isDeleteEphemeris())
            out += "Yes\n";
        else
            out += "No\n";
        // "Time" reports deleteTimeEst, not deleteGpsTime.
        out += "  Time: ";
        if (isDeleteTimeEst())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  Pos: ";
        if (isDeletePosition())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  Iono: ";
        if (isDeleteIono())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  Health: ";
        if (isDeleteHealth())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  UTC: ";
        if (isDeleteUtc())
            out += "Yes\n";
        else
            out += "No\n";
        // The override flags are shown separately; their precedence is applied only in
        // getAssistDeleteMask.
        out += "  All But Alm: ";
        if (isDeleteAllButAlm())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  All But XTRA: ";
        if (isDeleteAllButXtra())
            out += "Yes\n";
        else
            out += "No\n";
        out += "  All: ";
        if (isDeleteAll())
            out += "Yes\n";
        else
            out += "No\n";
        // Printed with a " sec" suffix, for example "Delay: 0.575 sec".
        out += "  Delay: " + delayAfterDeleteAssistanceData + " sec\n";

        // On-Device Logging
        if (onDeviceLoggingEnabled)
            out += "\nOn-Device Logging: ENABLED\n";
        else
            out += "\nOn-Device Logging: DISABLED\n";

        // Combine Session Loop Logs
        if (combineSessLoopLogs)
            out += "\nCombine Sess Loop Logs: ENABLED\n";
        else
            out += "\nCombine Sess Loop Logs: DISABLED\n";

        // Session Looping
        if (sessionLoopingEnabled) {
            // Count, interval and both looping sub-flags appear only while looping is enabled.
            out += "\nSession Looping: ENABLED\n";
            out += "  Loop Count = " + sessionLoopingCount + "\n";
            out += "  Loop Interval = " + sessionLoopingInterval + "\n";
            // The engine-off flag is shown as ENABLED or DISABLED.
            if (sessionLoopingWaitForEngineOff)
                out += "  Wait for Engine Off: ENABLED\n";
            else
                out += "  Wait for Engine Off: DISABLED\n";
            if (bSessionLoopingInjectXtraAfterEachSessionLoop)
                out += "  Inject Xtra After Each Loop: ENABLED\n";
            else
                out += "  Inject Xtra After Each Loop: DISABLED\n";
        } else
            out += "\nSession Looping: DISABLED\n";

        // E911 Testing
        if (e911Params.isE911TestingEnabled()) {
            // E911 details are listed only when testing is enabled.
            out += "\nE911 Testing: ENABLED\n";
            out += "  Num Fixes = " + e911Params.getNumFixes() + "\n";
            out += "  Session Delay = " + e911Params.getInterSessionDelay() + "\n";
            out += "  Call Duration = " + e911Params.getCallDuration() + "\n";
            out += "  Dial String = " + e911Params.getDialString() + "\n";
        } else
            out += "\nE911 Testing: DISABLED\n\n";

        // Inject UTC Time=
        if (!isInjectUTCTime())
            out += "Inject Time: DISABLED" + "\n";
        else {
            // The uncertainty is printed only when injection is enabled.
            out += "Inject Time: ENABLED" + "\n";
            out += "  Tunc (ms) = " + getUtcTimeInjectionUnc() + "\n";
        }

        // Auto CPI
        out += "\n";
        // isAutoCPIEnabled is true when either mode is on. With both off, the whole block shrinks
        // to one line.
        if (!autoCpiParams.isAutoCPIEnabled())
            out += "Auto CPI: DISABLED" + "\n";
        else {
            // When at least one mode is on, both modes are reported on separate lines.
            if (!autoCpiParams.isAutoDynamicCPIEnabled())
                out += "Dynamic Auto CPI: DISABLED" + "\n";
            else
                out += "Dynamic Auto CPI: ENABLED" + "\n";

            if (!autoCpiParams.isAutoStaticCPIEnabled())
                out += "Static Auto CPI: DISABLED" + "\n";
            else
                out += "Static Auto CPI: ENABLED" + "\n";

            // All auto CPI numbers follow, including the _2 set.
            out += "  Lat = " + autoCpiParams.getLat() + "\n";
            out += "  Lon = " + autoCpiParams.getLon() + "\n";
            out += "  Alt = " + autoCpiParams.getAlt() + "\n";
            out += "  Inj rate = " + autoCpiParams.getInjectionRate() + "\n";
            out += "  Hor Conf = " + autoCpiParams.getHorizConfidence() + "\n";
            out += "  Vert Conf = " + autoCpiParams.getVertConfidence() + "\n";
            out += "  Hor Rel = " + autoCpiParams.getHorizReliability() + "\n";
            out += "  Vert Rel = " + autoCpiParams.getVertReliability() + "\n";
            out += "  Max CEP95 = " + autoCpiParams.getMaxCep95() + "\n";
            out += "  Min CEP95 = " + autoCpiParams.getMinCep95() + "\n";
            out += "  Alt Unc95 = " + autoCpiParams.getAltUnc95() + "\n";
            out += "  Hor Conf 2 = " + autoCpiParams.getHorizConfidence_2() + "\n";
            out += "  Vert Conf 2 = " + autoCpiParams.getVertConfidence_2() + "\n";
            out += "  Hor Rel 2 = " + autoCpiParams.getHorizReliability_2() + "\n";
            out += "  Vert Rel 2 = " + autoCpiParams.getVertReliability_2() + "\n";
            out += "  Max CEP95 2 = " + autoCpiParams.getMaxCep95_2() + "\n";
            out += "  Min CEP95 2 = " + autoCpiParams.getMinCep95_2() + "\n";
            out += "  Alt Unc95 2 = " + autoCpiParams.getAltUnc95_2() + "\n";
            // Labelled "Duration", although it prints the alternate-value interval.
            out += "  Alt Value Duration = " + autoCpiParams.getAlternateValInjectionInterval() + "\n";

            // The four auto CPI booleans are shown as ENABLED or DISABLED.
            if (!autoCpiParams.isAlternateValInjectionEnabled())
                out += "  Alternate Val Inj: DISABLED\n";
            else
                out += "  Alternate Val Inj: ENABLED\n";

            if (!autoCpiParams.isRandomizePosEnabled())
                out += "  Randomize Pos: DISABLED\n";
            else
                out += "  Randomize Pos: ENABLED\n";

            if (!autoCpiParams.isRandomizeReliabilityEnabled())
                out += "  Randomize Reliability: DISABLED\n";
            else
                out += "  Randomize Reliability: ENABLED\n";


            // The start-only randomize flag is last in the block.
            if (!autoCpiParams.isRandomizeOnlyAtSessionStart())
                out += "  Randomize At Sess Start: DISABLED\n";
            else
                out += "  Randomize At Sess Start: ENABLED\n";

        }

        // EPI
        out += "\nEPI Settings\n";
        // PE values are printed as TRUE or FALSE under the EPI heading.
        if (peConfigParams.isUseInjectedPos())
            out += "  Use Inj Pos: TRUE" + "\n";
        else
            out += "  Use Inj Pos: FALSE" + "\n";

        if (peConfigParams.isFilterSVUsage())
            out += "  Filter SVs: TRUE" + "\n";
        else
            out += "  Filter SVs: FALSE" + "\n";

        if (peConfigParams.isStoreAssistData())
            out += "  Store AD: TRUE" + "\n";
        else
            out += "  Store AD: FALSE" + "\n";

        // App ID
        out += "\nApplication ID Settings\n";
        // Both validity flags print, whatever the strings hold.
        if (appIdParams.isAppIdValid())
            out += "  Valid: TRUE" + "\n";
        else
            out += "  Valid: FALSE" + "\n";

        if (appIdParams.isAppVersionValid())
            out += "  Version Valid: TRUE" + "\n";
        else
            out += "  Version Valid: FALSE" + "\n";

        // The opening quote is followed by a space, so "tool" displays as "' tool'".
        out +="  Name = " + "' " + appIdParams.getAppName() + "'" + "\n";
        out +="  Provider = " + "' " + appIdParams.getAppProvider() + "'" + "\n";
        out +="  Version = " + "' " + appIdParams.getAppVersion() + "'" + "\n";

        // LPP Config
        out += "\nLPP Config\n";
        // The inject flag prints as TRUE or FALSE.
        if (lppConfigParams.isLppInjectEnabled())
            out += "  Inject: TRUE" + "\n";
        else
            out += "  Inject: FALSE" + "\n";

        // 2 shows UP, 1 shows CP and any other mode shows Disable.
        if (lppConfigParams.getLppMode() == 2)
            out += "  Mode: UP" + "\n";
        else if (lppConfigParams.getLppMode() == 1)
            out +="  Mode: CP" + "\n";
        else
            out += "  Mode: Disable" + "\n";

        // The ZPP section always has a heading.
        out += "\nZPP Periodic Requests\n";
        if (isZppPeriodicRequestEnabled()) {
            out += "  ENABLED\n";
            // Values are wrapped in single quotes.
            out += "  Time Between Req = '" + getZppTimeBetweenRequests() + "'\n";
            out += "  Request Time Offset = '" + getZppGnssRequestTimeOffset() + "'\n";
        } else {
            out += "  DISABLED\n";
        }




        // Printed only when enablePDRMode differs from DISABLE_PDR_MODE.
        if (getEnablePDRMode() != FixCriteria.DISABLE_PDR_MODE)
            out += " Enable PDR Mode = '" + getEnablePDRMode() + "'\n";

        // Uses enableStats, not enableGnssStats.
        if(getEnableSTATS()) {
            out += " Enable Statistics Conf '" + getEnableSTATS() + "'\n";
            out += " Time Interval is '" + getSTATSTimeInterval() + "'\n";
        }

        //Server Address
        out += "\nServer Address = " + (serverAddress.isEmpty()?null:"\n\t"+serverAddress);
        //gnss logger
        out += "\n\nGNSS Logger = "+(gnssLogger? "Yes" : "No");
        //raw measurement
        out += "\n\nRegistered for Raw Meas Data = "+(!registerForMeasurement ? "No" : "Yes");

        // The server address, GNSS logger and raw measurement lines are appended last.
        return out;
    }

    /**
     * Overwrites the value reset() put there; nothing is persisted.
     */
    public void setCurLocBatchingMovingStatus(int status) {
        curLocBatchingMovingStatus = status;
    }

    /**
     * Returns reset()'s fixed value until a setter call replaces it.
     */
    public int getCurLocBatchingMovingStatus() {
        return curLocBatchingMovingStatus;
    }

    /**
     * An inner, non-static class, so an instance needs an enclosing SessionConfigParams. Its
     * fields hold Java defaults until reset() sets them.
     */
    public class E911Params {
        public static final int E911_AIR_INTERFACE_TYPE_GSM   = 1;
        public static final int E911_AIR_INTERFACE_TYPE_WCDMA = 2;

        /**
         * Saved under "E911TestingEnabled"; displaySettings lists the details only when it is
         * true.
         */
        private boolean e911TestingEnabled;
        /**
         * A separate fix count from the outer numFixes; reset() sets 1000.
         */
        private int numFixes;
        private int interSessionDelay;
        private int callDuration;
        /**
         * Null until reset() sets "E911".
         */
        private String dialString;

        /**
         * Plain accessors; they do not validate anything.
         */
        public boolean isE911TestingEnabled() {
            return e911TestingEnabled;
        }

        public void setE911TestingEnabled(boolean e911TestingEnabled) {
            this.e911TestingEnabled = e911TestingEnabled;
        }

        public int getNumFixes() {
            return numFixes;
        }

        public void setNumFixes(int e911NumFixes) {
            this.numFixes = e911NumFixes;
        }

        public int getInterSessionDelay() {
            return interSessionDelay;
        }

        public void setInterSessionDelay(int e911InterSessionDelay) {
            this.interSessionDelay = e911InterSessionDelay;
        }

        public int getCallDuration() {
            return callDuration;
        }

        public void setCallDuration(int e911CallDuration) {
            this.callDuration = e911CallDuration;
        }

        public String getDialString() {
            return dialString;
        }

        public void setDialString(String e911DialString) {
            this.dialString = e911DialString;
        }
    }

    /**
     * An inner, non-static class. Besides its own fields, it reaches the outer dynamicTruthFile
     * through SessionConfigParams.this.
     */
    public class AutoCPIParams {
        private boolean autoStaticCPIEnabled;
        private boolean autoDynamicCPIEnabled;
        /**
         * Saved as a long under "AutoCPIValidMask"; reset() sets 0.
         */
        private long validMask;
        private double lat;
        private double lon;
        /**
         * A float, while lat and lon are doubles; the file parses it with Float.parseFloat.
         */
        private float alt;
        private int horizConfidence;
        private int vertConfidence;
        private int horizReliability;
        private int vertReliability;
        /**
         * reset() sets 5; saved under "AutoCPIInjRate".
         */
        private int injectionRate;
        private int maxCep95;
        private int minCep95;
        private int altUnc95;
        /**
         * The _2 fields are a second set of confidence, reliability and CEP values, each with its
         * own "_2" key in the file.
         */
        private int horizConfidence_2;
        private int vertConfidence_2;
        private int horizReliability_2;
        private int vertReliability_2;
        private int maxCep95_2;
        private int minCep95_2;
        private int altUnc95_2;
        /**
         * reset() turns position randomizing on and the other two randomize flags off.
         */
        private boolean randomizePosEnabled;
        private boolean randomizeReliabilityEnabled;
        private boolean randomizeOnlyAtSessionStart;
        private boolean alternateValInjectionEnabled;
        /**
         * reset() sets 120; saved under "AltValueInjectionIntervalSec".
         */
        private int alternateValInjectionInterval;

        /**
         * True when either mode is on. Static only gives true; both off gives false, and
         * displaySettings then skips the details.
         */
        public boolean isAutoCPIEnabled() {
            return (isAutoStaticCPIEnabled() || isAutoDynamicCPIEnabled());
        }

        public boolean isAutoStaticCPIEnabled() {
            return autoStaticCPIEnabled;
        }

        public void setAutoStaticCPIEnabled(boolean autoStaticCPIEnabled) {
            this.autoStaticCPIEnabled = autoStaticCPIEnabled;
        }

        public boolean isAutoDynamicCPIEnabled() {
            return autoDynamicCPIEnabled;
        }

        public void setAutoDynamicCPIEnabled(boolean autoDynamicCPIEnabled) {
            this.autoDynamicCPIEnabled = autoDynamicCPIEnabled;
        }

        public long getValidMask() {
            return validMask;
        }

        public void setValidMask(long validMask) {
            this.validMask = validMask;
        }

        /**
         * Reads the enclosing object's field, the same value
         * SessionConfigParams.getDynamicTruthFile returns.
         */
        public String getDynamicTruthFile() {
            return SessionConfigParams.this.dynamicTruthFile;
        }

        /**
         * Writes the enclosing object's field, so the change shows up in WriteToFile and
         * displaySettings of that object.
         */
        public void setDynamicTruthFile(String dynTruthFile) {
            SessionConfigParams.this.dynamicTruthFile = dynTruthFile;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLon() {
            return lon;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public float getAlt() {
            return alt;
        }

        public void setAlt(float alt) {
            this.alt = alt;
        }

        public int getHorizConfidence() {
            return horizConfidence;
        }

        public void setHorizConfidence(int horizConfidence) {
            this.horizConfidence = horizConfidence;
        }

        public int getVertConfidence() {
            return vertConfidence;
        }

        public void setVertConfidence(int vertConfidence) {
            this.vertConfidence = vertConfidence;
        }

        public int getHorizReliability() {
            return horizReliability;
        }

        public void setHorizReliability(int horizReliability) {
            this.horizReliability = horizReliability;
        }

        public int getVertReliability() {
            return vertReliability;
        }

        public void setVertReliability(int vertReliability) {
            this.vertReliability = vertReliability;
        }

        public int getInjectionRate() {
            return injectionRate;
        }

        public void setInjectionRate(int injectionRate) {
            this.injectionRate = injectionRate;
        }

        public int getMaxCep95() {
            return maxCep95;
        }

        public void setMaxCep95(int maxCep95) {
            this.maxCep95 = maxCep95;
        }

        public int getMinCep95() {
            return minCep95;
        }

        public void setMinCep95(int minCep95) {
            this.minCep95 = minCep95;
        }

        public int getAltUnc95() {
            return altUnc95;
        }

        public void setAltUnc95(int altUnc95) {
            this.altUnc95 = altUnc95;
        }

        public int getHorizConfidence_2() {
            return horizConfidence_2;
        }

        public void setHorizConfidence_2(int horizConfidence_2) {
            this.horizConfidence_2 = horizConfidence_2;
        }

        public int getVertConfidence_2() {
            return vertConfidence_2;
        }

        public void setVertConfidence_2(int vertConfidence_2) {
            this.vertConfidence_2 = vertConfidence_2;
        }

        public int getHorizReliability_2() {
            return horizReliability_2;
        }

        public void setHorizReliability_2(int horizReliability_2) {
            this.horizReliability_2 = horizReliability_2;
        }

        public int getVertReliability_2() {
            return vertReliability_2;
        }

        public void setVertReliability_2(int vertReliability_2) {
            this.vertReliability_2 = vertReliability_2;
        }

        public int getMaxCep95_2() {
            return maxCep95_2;
        }

        public void setMaxCep95_2(int maxCep95_2) {
            this.maxCep95_2 = maxCep95_2;
        }

        public int getMinCep95_2() {
            return minCep95_2;
        }

        public void setMinCep95_2(int minCep95_2) {
            this.minCep95_2 = minCep95_2;
        }

        public int getAltUnc95_2() {
            return altUnc95_2;
        }

        public void setAltUnc95_2(int altUnc95_2) {
            this.altUnc95_2 = altUnc95_2;
        }

        public int getAlternateValInjectionInterval() {
            return alternateValInjectionInterval;
        }

        public void setAlternateValInjectionInterval(int alternateValueIntervalSec) {
            this.alternateValInjectionInterval = alternateValueIntervalSec;
        }

        public boolean isAlternateValInjectionEnabled() {
            return alternateValInjectionEnabled;
        }

        public void setAlternateValInjectionEnabled(boolean alternateValInjectionEnabled) {
            this.alternateValInjectionEnabled = alternateValInjectionEnabled;
        }

        public boolean isRandomizePosEnabled() {
            return randomizePosEnabled;
        }

        public void setRandomizePosEnabled(boolean randomizePosEnabled) {
            this.randomizePosEnabled = randomizePosEnabled;
        }

        public boolean isRandomizeReliabilityEnabled() {
            return randomizeReliabilityEnabled;
        }

        public void setRandomizeReliabilityEnabled(boolean randomizeReliabilityEnabled) {
            this.randomizeReliabilityEnabled = randomizeReliabilityEnabled;
        }

        public boolean isRandomizeOnlyAtSessionStart() {
            return randomizeOnlyAtSessionStart;
        }

        public void setRandomizeOnlyAtSessionStart(boolean randomizeAtSessionStart) {
            this.randomizeOnlyAtSessionStart = randomizeAtSessionStart;
        }
    }
}
