/*
 * Bridges a location API connection onto the platform LocationManager and a GPLS bridge manager,
 * turning their callbacks into LocEvent objects passed to fireLocEvent. Callers set fix criteria
 * and other settings, then call connect, which starts a private looper thread. startFix and
 * stopFix post messages to that thread, so posted session start, stop and timeout work runs one
 * message at a time. While a session is active, the locationManager field is non-null and the GNSS
 * status callback, the GPLS location listener and, if enabled, the NMEA listener are registered.
 * Each location is checked against the fix criteria and reported as an in-progress or successful
 * fix, with session begin and end status events. A Timer can post a timeout for single-fix
 * sessions, and disconnect stops tracking, quits the thread and disconnects the bridge.
 */
package com.qualcomm.qct.locapi.gpl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.locapi.ApplicationIdConfigParams;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.GeofenceBreachEvent;
import com.qualcomm.qct.locapi.LPPConfigParams;
import com.qualcomm.qct.locapi.LocAPIVersion;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.NMEAConfig;
import com.qualcomm.qct.locapi.NMEAReportEvent;
import com.qualcomm.qct.locapi.PEConfigParams;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.PredictedOrbitsDataSource;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locapi.SVInfo;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.StatusLocEvent;
import com.qualcomm.qct.locapi.UTCTime;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qmapbridge.GplsBridgeLocationRequest;
import com.qualcomm.qmapbridge.GplsBridgeMgr;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shares isWaitingForFix, locationManager and fixTimeoutTimer between the public methods, the
 * looper thread's handlers, the timer task and the listener callbacks, so a change to one path
 * must keep the others' reading of these fields consistent.
 */
public class GplServiceLocConnection extends LocConnection
{
    private static final String TAG = GplServiceLocConnection.class.getSimpleName();

    /**
     * Non-null only while a tracking session is set up. startTrackingHandler assigns it and skips
     * setup when it is already set, and stopTrackingHandler clears it, so it doubles as the
     * session-active marker.
     */
    protected LocationManager locationManager;
    /**
     * Stays null until setFixCriteria is called. startTrackingHandler, getZppInfo and
     * passesFixCriteria dereference it, so it must be set before startFix or getZppInfo.
     */
    protected FixCriteria fixCriteria = null;
    /**
     * True from session start until a fix passes the criteria, the timeout fires or tracking
     * stops. startFix refuses to start while it is true, and location updates only produce events
     * while it is true.
     */
    protected boolean isWaitingForFix = false;
    protected GpsNmeaListener gpsNmeaListener = new GpsNmeaListener();
    /**
     * Its options mask picks which NMEA sentence types GpsNmeaListener forwards, and its isEnabled
     * result decides whether that listener is added and removed at all.
     */
    protected NMEAConfig nmeaConfig;
    protected Context context;
    protected LPPConfigParams lppParams;
    protected UTCTime utcTime;
    protected PEConfigParams epiParams;
    protected LocAPIVersion locAPIVersion;
    /**
     * Registered on locationManager when a session starts and unregistered when it stops. It turns
     * GNSS engine start/stop and satellite status callbacks into StatusLocEvent and
     * SatelliteReportEvent objects.
     */
    protected GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback()
    {
        @Override
        public void onStarted()
        {
            if (locAPILogger != null)
            {
                locAPILogger.writeTS("recieved GpsStatus.GPS_EVENT_STARTED");
            }
            gpsEngineOn = true;
            StatusLocEvent statusLocEvent = new StatusLocEvent();
            statusLocEvent.setEngineState(StatusLocEvent.ENGINE_STATE_ON);
            fireLocEvent(statusLocEvent);
        }

        @Override
        public void onStopped()
        {
            if (locAPILogger != null)
            {
                locAPILogger.writeTS("recieved GpsStatus.GPS_EVENT_STOPPED");
            }
            gpsEngineOn = false;
            StatusLocEvent statusLocEvent = new StatusLocEvent();
            statusLocEvent.setEngineState(StatusLocEvent.ENGINE_STATE_OFF);
            fireLocEvent(statusLocEvent);
        }

        @Override
        public void onFirstFix(int ttffMillis)
        {
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status)
        {
            SatelliteReportEvent satelliteReportEvent = new SatelliteReportEvent();

            // Callbacks arriving after stopTrackingHandler has cleared locationManager are
            // dropped, so no satellite report follows the end of a session.
            if (locationManager == null)
            {
                return;
            }

            if (locAPILogger != null)
            {
                locAPILogger.writeTS("recieved GpsStatus.GPS_EVENT_SATELLITE_STATUS");
            }

            // Builds one SVInfo per satellite index, copying azimuth, elevation, C/N0 as the SNR,
            // the ephemeris and almanac flags, and whether the satellite was used in the fix.
            int nSatCount = status.getSatelliteCount();

            for (int i = 0; i < nSatCount; ++i)
            {
                SVInfo svInfo = new SVInfo();
                svInfo.setAzimuth(status.getAzimuthDegrees(i));
                svInfo.setElevation(status.getElevationDegrees(i));
                svInfo.setSnr(status.getCn0DbHz(i));
                svInfo.setHas_eph(status.hasEphemerisData(i));
                svInfo.setHas_alm(status.hasAlmanacData(i));
                svInfo.setInUse(status.usedInFix(i));

                // Map the constellation to the loc API system and shift the SV id into its range
                int constellationType = status.getConstellationType(i);
                int svId = status.getSvid(i);
                // GPS and QZSS keep their ids. SBAS 120 becomes 120 - 120 + 33 = 33 and SBAS 138
                // becomes 51. GLONASS 1 becomes 65, BeiDou 1 becomes 201, Galileo 1 becomes 301
                // and IRNSS 1 becomes 401. Any other constellation type leaves setSystem uncalled
                // and the id unchanged.
                if (constellationType == GnssStatus.CONSTELLATION_GPS)
                {
                    svInfo.setSystem(1);
                } else if (constellationType == GnssStatus.CONSTELLATION_SBAS)
                {
                    svInfo.setSystem(3);
                    svId = svId - 120 + 33;
                } else if (constellationType == GnssStatus.CONSTELLATION_GLONASS)
                {
                    svInfo.setSystem(5);
                    svId += 64;
                } else if (constellationType == GnssStatus.CONSTELLATION_BEIDOU)
                {
                    svInfo.setSystem(6);
                    svId += 200;
                } else if (constellationType == GnssStatus.CONSTELLATION_QZSS)
                {
                    svInfo.setSystem(7);
                } else if (constellationType == GnssStatus.CONSTELLATION_GALILEO)
                {
                    svInfo.setSystem(2);
                    svId += 300;
                } else if (constellationType == GnssStatus.CONSTELLATION_IRNSS)
                {
                    svInfo.setSystem(8);
                    svId += 400;
                }

                // The shifted ids are narrowed to a short here; a value such as 401 for IRNSS 1
                // fits unchanged.
                svInfo.setPrn((short) svId);
                satelliteReportEvent.getSvList().add(svInfo);
            }

            // Every loop index adds exactly one entry, so this count equals getSatelliteCount for
            // the status that was processed.
            satelliteReportEvent.setSv_count((short) satelliteReportEvent.getSvList().size());
            fireLocEvent(satelliteReportEvent);
        }

    };
    /**
     * The same instance is registered with the bridge in startTrackingHandler and passed to
     * removeUpdates in stopTrackingHandler.
     */
    private GplsLocationChangedEventListener mLocationChangedListener = new GplsLocationChangedEventListener();
    /**
     * Created once by connect and set to null by disconnect. startFix and stopFix dereference it,
     * so connect must run before either.
     */
    protected LooperThread looperThread;
    /**
     * Set true by the GNSS onStarted callback and false by onStopped.
     */
    protected boolean gpsEngineOn = false;
    /**
     * Set only when connect finds a GPLS bridge instance. A second connect while it is true
     * throws, and disconnect clears it.
     */
    protected boolean bConnected = false;
    /**
     * Armed only for single-fix sessions with a valid preferred response time; stopTrackingHandler
     * cancels and clears it.
     */
    protected Timer fixTimeoutTimer = null;
    /**
     * Turns a bridge geofence alert into a GeofenceBreachEvent carrying the breach type and
     * request name. Confidence is always reported as invalid, because the callback supplies only a
     * type and a name.
     */
    private GplsBridgeMgr.OnGeoFenceAlertEventListener mGeogenceAlertListener = new GplsBridgeMgr.OnGeoFenceAlertEventListener()
    {
        @Override
        public void onGeoFenceAlertEventHandler(int type, String strGeofenceReqName)
        {
            GeofenceBreachEvent pBreachEvent = new GeofenceBreachEvent();
            pBreachEvent.setBreachType(type);
            pBreachEvent.setGeofenceName(strGeofenceReqName);
            pBreachEvent.setConfidence(GeofenceBreachEvent.BREACH_CONFIDENCE_INVALID);
            fireLocEvent(pBreachEvent);
            Log.d(TAG, "fire GeofenceBreachEvent");
        }
    };

    /**
     * Starts with no fix criteria, an empty NMEA config and an API version of 1.0.
     */
    public GplServiceLocConnection()
    {
        fixCriteria = null;
        nmeaConfig = new NMEAConfig();
        this.locAPIVersion = new LocAPIVersion();
        this.locAPIVersion.setMajor((byte) 1);
        this.locAPIVersion.setMinor((byte) 0);
    }

    @Override
    public void setAppIdParams(ApplicationIdConfigParams params)
    {
    }

    @Override
    public void setFixCriteria(FixCriteria fixCriteria) throws Exception
    {
        if (fixCriteria == null)
        {
            throw new Exception("GplServiceLocConnection.setFixCriteria() cannot accept a null fix criteria value");
        }

        this.fixCriteria = fixCriteria;

    }

    @Override
    public FixCriteria getFixCriteria() throws Exception
    {
        return fixCriteria;
    }

    @Override
    public NMEAConfig getNMEAConfig() throws Exception
    {
        return nmeaConfig;
    }

    @Override
    public void setNMEAConfig(NMEAConfig nmeaConfig)
            throws Exception
    {
        this.nmeaConfig = nmeaConfig;
    }

    @Override
    public void setPEConfigParams(PEConfigParams epiParams)
            throws Exception
    {
        this.epiParams = epiParams;
    }

    @Override
    public void setLPPConfigParams(LPPConfigParams lppParams)
            throws Exception
    {
        this.lppParams = lppParams;
    }

    @Override
    public void setUTCTime(UTCTime utcTime)
            throws Exception
    {
        this.utcTime = utcTime;
    }

    @Override
    public PredictedOrbitsDataSource getPredictedOrbitsDataSource() throws Exception
    {
        return new PredictedOrbitsDataSource();
    }

    @Override
    public PredictedOrbitsDataValidity getPredictedOrbitsDataValidity() throws Exception
    {
        return new PredictedOrbitsDataValidity();
    }

    @Override
    public void deleteAsstanceData(int mask) throws Exception
    {
        // Becomes true once any key is added, and it alone decides whether the command is sent.
        boolean bSthToDelete = false;

        Log.d(TAG, String.format("deleteAsstanceData: mask = 0x%x", mask));

        Bundle extra = new Bundle();

        // The all-data value is matched by equality first, so it yields only the all key and none
        // of the per-bit keys below.
        if (mask == LOC_ASSIST_DATA_TYPE_ALL)    // -1 means all
        {
            Log.d(TAG, "Delete all");
            bSthToDelete = true;
            extra.putBoolean("all", true);
        } else
        {
            {
                // The ephemeris bit also requests GLONASS and BeiDou ephemeris deletion; no
                // separate bit for those is checked here.
                if ((mask & LOC_ASSIST_DATA_EPH) != 0)
                {
                    Log.d(TAG, "Delete eph");
                    bSthToDelete = true;
                    extra.putBoolean("ephemeris", true);

                    {
                        extra.putBoolean("ephemeris-GLO", true);
                        extra.putBoolean("ephemeris-BDS", true);
                    }
                }

                // Likewise, the almanac bit also adds the GLONASS and BeiDou almanac keys.
                if ((mask & LOC_ASSIST_DATA_ALM) != 0)
                {
                    Log.d(TAG, "Delete alm");
                    bSthToDelete = true;
                    extra.putBoolean("almanac", true);

                    {
                        extra.putBoolean("almanac-GLO", true);
                        extra.putBoolean("almanac-BDS", true);
                    }
                }

                if ((mask & LOC_ASSIST_DATA_POS) != 0)
                {
                    Log.d(TAG, "Delete pos");
                    bSthToDelete = true;
                    extra.putBoolean("position", true);
                }

                // This bit maps to time-gps, while LOC_ASSIST_DATA_TIME_EST further down maps to
                // the plain time key.
                if ((mask & LOC_ASSIST_DATA_TIME) != 0)
                {
                    Log.d(TAG, "Delete gps time");
                    bSthToDelete = true;
                    extra.putBoolean("time-gps", true);
                }

                if ((mask & LOC_ASSIST_DATA_IONO) != 0)
                {
                    Log.d(TAG, "Delete iono");
                    bSthToDelete = true;
                    extra.putBoolean("iono", true);
                }

                if ((mask & LOC_ASSIST_DATA_UTC) != 0)
                {
                    Log.d(TAG, "Delete utc");
                    bSthToDelete = true;
                    extra.putBoolean("utc", true);
                }

                if ((mask & LOC_ASSIST_DATA_HEALTH) != 0)
                {
                    Log.d(TAG, "Delete health");
                    bSthToDelete = true;
                    extra.putBoolean("health", true);
                }

                if ((mask & LOC_ASSIST_DATA_SVDIR) != 0)
                {
                    Log.d(TAG, "Delete gps sv dir");
                    bSthToDelete = true;
                    extra.putBoolean("svdir", true);
                }

                if ((mask & LOC_ASSIST_DATA_SVSTEER) != 0)
                {
                    Log.d(TAG, "Delete gps sv steer");
                    bSthToDelete = true;
                    extra.putBoolean("svsteer", true);
                }

                if ((mask & LOC_ASSIST_DATA_SADATA) != 0)
                {
                    Log.d(TAG, "Delete sa data");
                    bSthToDelete = true;
                    extra.putBoolean("sadata", true);
                }

                if ((mask & LOC_ASSIST_DATA_RTI) != 0)
                {
                    Log.d(TAG, "Delete rti");
                    bSthToDelete = true;
                    extra.putBoolean("rti", true);
                }

                if ((mask & LOC_ASSIST_DATA_CELLDB_INFO) != 0)
                {
                    Log.d(TAG, "Delete cell db");
                    bSthToDelete = true;
                    extra.putBoolean("celldb-info", true);
                }

                if ((mask & LOC_ASSIST_DATA_ALM_CORR) != 0)
                {
                    Log.d(TAG, "Delete gps alm corr");
                    bSthToDelete = true;
                    extra.putBoolean("almanac-corr", true);
                }

                if ((mask & LOC_ASSIST_DATA_FREQ_BIAS_EST) != 0)
                {
                    Log.d(TAG, "Delete freq bias est");
                    bSthToDelete = true;
                    extra.putBoolean("freq-bias-est", true);
                }

                {
                    // GLONASS-specific bits, each mapped to a key with a -GLO suffix.
                    if ((mask & LOC_ASSIST_DATA_GLO_SVDIR) != 0)
                    {
                        Log.d(TAG, "Delete glo sv dir");
                        bSthToDelete = true;
                        extra.putBoolean("svdir-GLO", true);
                    }

                    if ((mask & LOC_ASSIST_DATA_GLO_SVSTEER) != 0)
                    {
                        Log.d(TAG, "Delete glo sv steer");
                        bSthToDelete = true;
                        extra.putBoolean("svsteer-GLO", true);
                    }

                    if ((mask & LOC_ASSIST_DATA_GLO_TIME) != 0)
                    {
                        Log.d(TAG, "Delete glo time");
                        bSthToDelete = true;
                        extra.putBoolean("time-GLO", true);
                    }

                    if ((mask & LOC_ASSIST_DATA_GLO_ALM_CORR) != 0)
                    {
                        Log.d(TAG, "Delete glo alm corr");
                        bSthToDelete = true;
                        extra.putBoolean("almanac-corr-GLO", true);
                    }
                }

                {
                    // BeiDou-specific bits, each mapped to a key with a -BDS suffix.
                    if ((mask & LOC_ASSIST_DATA_BDS_SVDIR) != 0)
                    {
                        Log.d(TAG, "Delete bds sv dir");
                        bSthToDelete = true;
                        extra.putBoolean("svdir-BDS", true);
                    }

                    if ((mask & LOC_ASSIST_DATA_BDS_SVSTEER) != 0)
                    {
                        Log.d(TAG, "Delete bds sv steer");
                        bSthToDelete = true;
                        extra.putBoolean("svsteer-BDS", true);
                    }

                    if ((mask & LOC_ASSIST_DATA_BDS_ALM_CORR) != 0)
                    {
                        Log.d(TAG, "Delete bds alm corr");
                        bSthToDelete = true;
                        extra.putBoolean("almanac-corr-BDS", true);
                    }

                    if ((mask & LOC_ASSIST_DATA_BDS_TIME) != 0)
                    {
                        Log.d(TAG, "Delete bds time");
                        bSthToDelete = true;
                        extra.putBoolean("time-BDS", true);
                    }
                }

                if ((mask & LOC_ASSIST_DATA_TIME_EST) != 0)
                {
                    Log.d(TAG, "Delete time est");
                    bSthToDelete = true;
                    extra.putBoolean("time", true);
                }
            }
        }

        // Uses a LocationManager fetched from the context rather than the tracking field, so
        // deletion works without an active session.
        LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // This log entry is written even when nothing ends up being sent.
        if (locAPILogger != null)
        {
            locAPILogger.writeTS("Calling - service" + ".sendExtraCommand(LocationManager.GPS_PROVIDER, \"delete_aiding_data\", extras)");
        }

        if (bSthToDelete)
        {
            locManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", extra);
        }
    }

    @Override
    public void injectXTRAFile(String xtraFilePath) throws Exception
    {

    }

    @Override
    public ZPPInfo getZppInfo() throws Exception
    {
        ZPPInfo zppInfo = new ZPPInfo();
        String strProvider = null;

        Log.d(TAG, "getZppInfo");

        if (locAPILogger != null)
        {
            locAPILogger.writeTS("getZppInfo");
        }

        // This local variable shadows the field, so the lookup never marks a tracking session as
        // active.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (null == locationManager)
        {
            if (locAPILogger != null)
            {
                locAPILogger.writeTS("getZppInfo failed: can't get Location Manager");
            }
            return null;
        }

        // Get current location

        {
            // GPS and network preferences map to those providers. Any other value falls back to
            // the passive provider, which only returns locations produced for other requests.
            if (this.fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_GPS)
            {
                strProvider = LocationManager.GPS_PROVIDER;
            } else if (this.fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_NETWORK)
            {
                strProvider = LocationManager.NETWORK_PROVIDER;
            } else
            {
                strProvider = LocationManager.PASSIVE_PROVIDER;
            }
        }

        Log.d(TAG, "getZppInfo: Call getLastKnownLocation with provider: " + strProvider);

        Location lastLocation = locationManager.getLastKnownLocation(strProvider);
        if (null == lastLocation)
        {
            Log.d(TAG, "getZppInfo() failed");

            if (locAPILogger != null)
            {
                locAPILogger.writeTS("getZppInfo() failed without last known location returned");
            }

            zppInfo.setStatus(1);
        } else
        {
            zppInfo.setStatus(0);
            zppInfo.setLatValid(true);
            zppInfo.setLat(lastLocation.getLatitude());
            zppInfo.setLonValid(true);
            zppInfo.setLon(lastLocation.getLongitude());

            // Validity flags follow the Location's has-methods, while the values are copied
            // regardless. Latitude, longitude and timestamp are always marked valid in this
            // branch.
            zppInfo.setHorUncCircularvalid(lastLocation.hasAccuracy());
            zppInfo.setHorUncCircular(lastLocation.getAccuracy());
            zppInfo.setAltWrtEllipsoidValid(lastLocation.hasAltitude());
            zppInfo.setAltWrtEllipsoid((float) lastLocation.getAltitude());
            zppInfo.setTimeStampUtcValid(true);
            zppInfo.setTimeStampUtc(lastLocation.getTime());
            zppInfo.setHorSpeedValid(lastLocation.hasSpeed());
            zppInfo.setHorSpeed(lastLocation.getSpeed());
            zppInfo.setHeadingValid(lastLocation.hasBearing());
            zppInfo.setHeading(lastLocation.getBearing());
        }

        return zppInfo;
    }

    @Override
    public void injectSUPLCertificateFile(String derFileName) throws Exception
    {

    }

    @Override
    public void injectCoarsePositionInfo(CoarsePositionInfo coarsePositionInfo) throws Exception
    {

        // Coarse positions are passed on only when a forwarding connection exists; otherwise they
        // are dropped.
        if (forwardingConnection != null)
        {
            forwardingConnection.injectCoarsePositionInfo(coarsePositionInfo);
        }
    }

    @Override
    public void startFix() throws Exception
    {
        // Only one session may run at a time. For recurring sessions the flag is set back to true
        // after each passing fix, so startFix keeps failing until stopFix or a timeout clears it.
        if (isWaitingForFix == true)
        {
            throw new Exception("GplServiceLocConnection.startFix failed since a fix request is still active");
        }
        // Posts to the looper thread and returns at once; the session is set up later by
        // startTrackingHandler. looperThread must exist, so connect must have run first.
        looperThread.startTracking();
    }

    @Override
    public void stopFix() throws Exception
    {
        // Also posted to the looper thread, so the stop is handled after any start that was posted
        // earlier.
        looperThread.stopTracking();
    }

    @Override
    public void addProximityAlert(ProximityAlert proximityAlert) throws Exception
    {
        Log.d(TAG, "addProximityAlert");
        if (locAPILogger != null)
        {
            locAPILogger.writeTS("addProximityAlert");
        }

        GplsBridgeMgr gplsBridgeMgr = GplsBridgeMgr.getGPLSInstance(null);
        if (gplsBridgeMgr == null)
        {
            return;
        }

        gplsBridgeMgr.addProximityAlert(proximityAlert.getName(), proximityAlert.getLatitude(), proximityAlert.getLongitude(), proximityAlert.getRadius(),
                proximityAlert.getExpiration(), proximityAlert.getResponsivenessMs(), mGeogenceAlertListener);
    }

    @Override
    public void removeProximityAlert(ProximityAlert proximityAlert) throws Exception
    {
        Log.d(TAG, "removeProximityAlert");
        if (locAPILogger != null)
        {
            locAPILogger.writeTS("removeProximityAlert");
        }
        PendingIntent pendingIntent = proximityAlert.getPendingIntent();

        if (pendingIntent == null)
        {
            if (locAPILogger != null)
            {
                locAPILogger.writeTS("removeProximityAlert failed: empty pending intent");
            }
            return;
        }

        GplsBridgeMgr gplsBridgeMgr = GplsBridgeMgr.getGPLSInstance(null);
        if (gplsBridgeMgr == null)
        {
            return;
        }

        gplsBridgeMgr.removeProximityAlert(proximityAlert.getName());
    }

    @Override
    public void connect(long eventTypes) throws Exception
    {
        // The context is refreshed on every call, even one that then throws because the connection
        // is already up.
        context = LocConnectionMgr.getContext();

        if (bConnected == true)
        {
            throw new Exception("QCLocConnection.connect() failed since it is already connected.");
        }

        // The thread is created only when none exists. A connect that finds no bridge leaves the
        // thread running with bConnected false, and a retry reuses that thread.
        if (looperThread == null)
        {
            looperThread = new LooperThread();
            looperThread.start();
        }

        GplsBridgeMgr gplsBridgeMgr = GplsBridgeMgr.getGPLSInstance(context);
        if (gplsBridgeMgr == null)
        {
            if (locAPILogger != null)
            {
                locAPILogger.writeTS("Connect failed: GPLS not supported");
            }
            Log.e(TAG, "Fail to get GPLS instance. Please check if it's supported");
            return;
        }
        bConnected = true;
    }

    @Override
    public void disconnect()
    {
        if (looperThread != null)
        {
            looperThread.stopThread();
        }

        // FixTimeoutTask copies this field to a local before use, so clearing it here turns any
        // later timeout into a no-op.
        looperThread = null;

        GplsBridgeMgr gplsBridgeMgr = GplsBridgeMgr.getGPLSInstance(null);
        if (gplsBridgeMgr != null)
        {
            gplsBridgeMgr.Disconnect();
        }

        bConnected = false;
    }

    @Override
    public LocAPIVersion getLocAPIVersion() throws Exception
    {
        return this.locAPIVersion;
    }

    @Override
    public void recoverGeofencesWithOneReport(ArrayList<ProximityAlert> proximityAlertlist, Intent izatSDKPendingIntent) throws Exception
    {
    }

    /**
     * Forwards NMEA sentences as NMEAReportEvent objects when their five-character talker and
     * type, such as GPGGA from $GPGGA,..., is enabled in the NMEA config's options mask.
     */
    class GpsNmeaListener implements OnNmeaMessageListener
    {
        @Override
        public void onNmeaMessage(String message, long timestamp)
        {
            boolean send = false;
            // substring(1, 6) needs at least six characters, so shorter messages are dropped. For
            // $GPGGA,123519,... the extracted type is GPGGA.
            if (message.length() < 6 /* length of $GPGGA */)
            {
                return;
            }
            String type = message.substring(1, 6);
            // The mask is read for each message, so a config replaced through setNMEAConfig takes
            // effect without restarting, provided the listener was added.
            int mask = nmeaConfig.getOptionsMask();

            if (locAPILogger != null)
            {
                locAPILogger.writeTS("recieved Nmea report");
            }

            // GGA is accepted from GP, GN and GL talkers under one bit. Every other type is
            // matched for a single talker only, so sentences such as GNRMC or GLGSA are never
            // forwarded.
            if ((type.compareTo("GPGGA") == 0 || type.compareTo("GNGGA") == 0 || type.compareTo("GLGGA") == 0) && (mask & NMEAConfig.NMEA_MASK_GGA) != 0)
            {
                send = true;
            } else if (type.compareTo("GPRMC") == 0 && (mask & NMEAConfig.NMEA_MASK_RMC) != 0)
            {
                send = true;
            } else if (type.compareTo("GPGSV") == 0 && (mask & NMEAConfig.NMEA_MASK_GSV) != 0)
            {
                send = true;
            } else if (type.compareTo("GPGSA") == 0 && (mask & NMEAConfig.NMEA_MASK_GSA) != 0)
            {
                send = true;
            } else if (type.compareTo("GPVTG") == 0 && (mask & NMEAConfig.NMEA_MASK_VTG) != 0)
            {
                send = true;
            } else if (type.compareTo("GLGSV") == 0 && (mask & NMEAConfig.NMEA_MASK_GLGSV) != 0)
            {
                send = true;
            } else if (type.compareTo("GNGSA") == 0 && (mask & NMEAConfig.NMEA_MASK_GNGSA) != 0)
            {
                send = true;
            } else if (type.compareTo("GNGNS") == 0 && (mask & NMEAConfig.NMEA_MASK_GNGNS) != 0)
            {
                send = true;
            } else if (type.compareTo("GARMC") == 0 && (mask & NMEAConfig.NMEA_MASK_GARMC) != 0)
            {
                send = true;
            } else if (type.compareTo("GAGSV") == 0 && (mask & NMEAConfig.NMEA_MASK_GAGSV) != 0)
            {
                send = true;
            } else if (type.compareTo("GAGSA") == 0 && (mask & NMEAConfig.NMEA_MASK_GAGSA) != 0)
            {
                send = true;
            } else if (type.compareTo("GAVTG") == 0 && (mask & NMEAConfig.NMEA_MASK_GAVTG) != 0)
            {
                send = true;
            } else if (type.compareTo("GAGGA") == 0 && (mask & NMEAConfig.NMEA_MASK_GAGGA) != 0)
            {
                send = true;
            }

            if (send)
            {
                NMEAReportEvent nmeaReportEvent = new NMEAReportEvent();
                nmeaReportEvent.setSentences(message);
                fireLocEvent(nmeaReportEvent);
            }
        }
    }

    /**
     * Converts each bridge location and reports either a successful fix followed by a session end,
     * or an in-progress fix, depending on isWaitingForFix and the accuracy check. Nothing is fired
     * when not waiting or when the location is null.
     */
    class GplsLocationChangedEventListener implements GplsBridgeMgr.OnLocationChangedEventListener
    {
        @Override
        public void onLocationChangedEventHandler(Location location)
        {
            Log.d(TAG, "OnLocationChangedEventListener." + "onLocationChangedEventHandler.");
            if (location != null)
            {
                Log.d(TAG, "===Position measurement: " + location.toString());

                if (locAPILogger != null)
                {
                    locAPILogger.writeTS("recieved location report");
                }

                ParsedPositionLocEvent parsedPositionLocEvent = convertLocationToParsedPositionLocEvent(location);
                Log.d(TAG, "===Waiting for fix = " + isWaitingForFix);
                if (isWaitingForFix == true && passesFixCriteria(parsedPositionLocEvent) == true)
                {
                    Log.d(TAG, "===Passed fix criteria");

                    // We have a lock and it is good.  Stop waiting.

                    isWaitingForFix = false;

                    parsedPositionLocEvent.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_SUCCESS);

                    Log.d(TAG, "===Firing successful fix event");

                    fireLocEvent(parsedPositionLocEvent);

                    Log.d(TAG, "===Fired successful fix event");
                    // Notify Loc Manager that session is complete

                    StatusLocEvent statusLocEvent = new StatusLocEvent();
                    statusLocEvent.setSessionState(StatusLocEvent.SESSION_STATE_END);

                    Log.d(TAG, "===Firing session end event");
                    fireLocEvent(statusLocEvent);
                    Log.d(TAG, "===Fired session end event");

                    // With no criteria set, nothing more happens here. isWaitingForFix stays
                    // false, so later updates fire nothing until a new start.
                    if (fixCriteria != null)
                    {
                        // The status was set to success just above, so the choice rests on the
                        // recurrence type. A single fix ends tracking; any other type re-arms
                        // waiting and opens a new session with a begin event.
                        if (fixCriteria.isValidRecurrence_type() == true && fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX && parsedPositionLocEvent.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS)
                        {
                            Log.d(TAG, "===calling stopTrackingHandler");
                            // Called directly on the current thread rather than posted to the
                            // looper thread.
                            looperThread.stopTrackingHandler();
                        } else
                        {
                            Log.d(TAG, "===firing session state begin");
                            isWaitingForFix = true;

                            statusLocEvent = new StatusLocEvent();
                            statusLocEvent.setSessionState(StatusLocEvent.SESSION_STATE_BEGIN);
                            fireLocEvent(statusLocEvent);
                            Log.d(TAG, "===fired session state begin");
                        }
                    } else
                    {
                        Log.d(TAG, "===Null fix criteria");
                    }
                } else if (isWaitingForFix == true)
                {
                    Log.d(TAG, "===Did not pass fix criteria");

                    // Fixes that miss the accuracy goal are still reported, marked in progress,
                    // and the session keeps waiting.
                    parsedPositionLocEvent.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS);

                    Log.d(TAG, "===firing session in progress");

                    fireLocEvent(parsedPositionLocEvent);

                    Log.d(TAG, "===fired session in progress");
                }
            }

        }

        /**
         * A fix passes when no preferred accuracy is set or the fix has no uncertainty. Otherwise
         * its circular uncertainty, truncated to an int, must not exceed the preferred accuracy.
         * Example: with a preferred accuracy of 25, an uncertainty of 25.9 truncates to 25 and
         * passes, while 26.0 fails. fixCriteria is read without a null check, so criteria must be
         * set.
         */
        boolean passesFixCriteria(ParsedPositionLocEvent parsedPositionLocEvent)
        {
            if (fixCriteria.isValidPreferred_accuracy() == true && parsedPositionLocEvent.isValidHor_unc_circular() == true)
            {
                if ((int) parsedPositionLocEvent.getHor_unc_circular() <= fixCriteria.getPreferred_accuracy())
                {
                    return true;
                }
            } else
            {
                return true;
            }

            return false;
        }

        /**
         * Builds a ParsedPositionLocEvent marked successful from a Location. Time, leap seconds, a
         * calendar, latitude and longitude are always set. Altitude, speed, heading and
         * uncertainty are set only when the Location has them, and extras are flattened into one
         * string.
         */
        ParsedPositionLocEvent convertLocationToParsedPositionLocEvent(Location location)
        {
            ParsedPositionLocEvent parsedPositionLocEvent = new ParsedPositionLocEvent();

            GregorianCalendar calendar = new GregorianCalendar(1970, 1, 1);

            // Setting all the fields...
            // (fields that are not set will be invalid)

            parsedPositionLocEvent.setType(LocEvent.EVENT_PARSED_POSITION_REPORT);
            parsedPositionLocEvent.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_SUCCESS);
            parsedPositionLocEvent.setTimestamp_utc(location.getTime());

            Date date = new Date(location.getTime());
            // Date.getYear counts from 1900, so 1900 is added to get the calendar year. The month
            // goes to GpsDateTime exactly as Date.getMonth returns it.
            int leapSeconds = (int) GpsDateTime.getLeapSeconds(date.getMonth(), date.getYear() + 1900);

            parsedPositionLocEvent.setTimestamp_utc(date.getTime());
            parsedPositionLocEvent.setLeap_seconds((byte) leapSeconds);
            // The calendar's fields are replaced by the fix time here, so its constructor
            // arguments never reach the event.
            calendar.setTime(date);
            parsedPositionLocEvent.setTimestamp_gregorian_calendar(calendar);
            parsedPositionLocEvent.setLatitude(location.getLatitude());
            parsedPositionLocEvent.setLongitude(location.getLongitude());
            if (location.hasAltitude())
            {
                parsedPositionLocEvent.setAltitude_wrt_ellipsoid((float) location.getAltitude());
            }
            if (location.hasSpeed())
            {
                parsedPositionLocEvent.setSpeed_horizontal(location.getSpeed());
            }
            if (location.hasBearing())
            {
                parsedPositionLocEvent.setHeading(location.getBearing());
            }

            if (location.hasAccuracy())
            {
                parsedPositionLocEvent.setHor_unc_circular(location.getAccuracy());
            }

            // Handle extras...
            Bundle extras = location.getExtras();
            // Each extra is appended as {key: value}; in the bundle's key-set order, so a key n
            // with value 7 gives {n: 7};. An empty bundle leaves the message empty, and no extra
            // is set.
            if (extras != null)
            {
                String message = "";
                for (String key : extras.keySet())
                {
                    Object value = extras.get(key);
                    message += String.format("{%s: %s};", key, value.toString(), value.getClass().getName());
                }

                if (message.length() > 0)
                {
                    Log.d(TAG, "===Extra: " + message);

                    parsedPositionLocEvent.setExtra(message);
                }
            }

            return parsedPositionLocEvent;
        }
    }

    /**
     * Runs on the Timer's thread and only posts a timeout message, so the timeout handling runs on
     * the looper thread in order with start and stop. Copying looperThread to a local keeps the
     * null check and the call on the same reference if disconnect clears the field in between.
     */
    class FixTimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            LooperThread thread = looperThread;
            if (thread != null)
            {
                thread.fixTimedOut();
            }
        }
    }

    /**
     * Owns a Looper and a Handler. The posting methods tag each Message through arg1, and
     * handleMessage runs the matching handler, so posted start, stop and timeout work is processed
     * one message at a time.
     */
    protected class LooperThread extends Thread
    {
        private static final int MSG_START_TRACKING = 1;
        private static final int MSG_STOP_TRACKING = 2;
        private static final int MSG_FIX_TIMEDOUT = 3;
        private static final int MSG_STOP_THREAD = 4;
        /**
         * Volatile because run writes it on this thread while callers read it from other threads.
         * It is null until run has created the Handler.
         */
        protected volatile Handler handler;
        private final Object handlerLock = new Object();

        /**
         * Blocks callers until run has created the Handler and called notifyAll, so messages
         * posted right after start are not lost. An interrupt does not end the wait; the interrupt
         * flag is restored once the Handler is available.
         */
        private Handler waitForHandler()
        {
            boolean interrupted = false;
            synchronized (handlerLock)
            {
                while (handler == null)
                {
                    try
                    {
                        handlerLock.wait();
                    } catch (InterruptedException e)
                    {
                        interrupted = true;
                    }
                }
            }
            if (interrupted)
            {
                Thread.currentThread().interrupt();
            }
            return handler;
        }

        /**
         * Waits for the Handler like the other posting methods, so it works even when called right
         * after the thread starts.
         */
        void stopThread()
        {
            Message msg = Message.obtain();
            msg.arg1 = MSG_STOP_THREAD;
            waitForHandler().sendMessage(msg);
        }

        void startTracking()
        {
            Message msg = Message.obtain();
            msg.arg1 = MSG_START_TRACKING;
            waitForHandler().sendMessage(msg);
        }

        void stopTracking()
        {
            Message msg = Message.obtain();
            msg.arg1 = MSG_STOP_TRACKING;
            waitForHandler().sendMessage(msg);
        }

        void fixTimedOut()
        {
            Message msg = Message.obtain();
            msg.arg1 = MSG_FIX_TIMEDOUT;
            waitForHandler().sendMessage(msg);
        }

        @Override
        public void run()
        {
            // Looper.prepare must come before the Handler is created, because the no-argument
            // Handler constructor binds to the current thread's Looper.
            Looper.prepare();

            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (msg.arg1 == MSG_START_TRACKING)
                    {
                        startTrackingHandler();
                    } else if (msg.arg1 == MSG_STOP_TRACKING)
                    {
                        stopTrackingHandler();
                    } else if (msg.arg1 == MSG_FIX_TIMEDOUT)
                    {
                        fixTimedOutHandler();
                    } else if (msg.arg1 == MSG_STOP_THREAD)
                    {
                        // Tracking is torn down before the loop quits, so listeners and the timer
                        // do not outlive the thread. Messages still queued behind this one are
                        // discarded by quit.
                        stopTrackingHandler();
                        handler.getLooper().quit();
                    }
                }
            };

            // Wakes callers blocked in waitForHandler. The field is already set, so their loop
            // condition fails and they return.
            synchronized (handlerLock)
            {
                handlerLock.notifyAll();
            }

            Looper.loop();
        }

        /**
         * Sets up a session only when locationManager is null, so a start during an active session
         * is ignored. It returns without any event when the bridge or LocationManager is
         * unavailable. Otherwise it requests bridge updates, registers the NMEA listener if
         * enabled and the GNSS callback, marks the session waiting, fires session begin and may
         * arm the timeout.
         */
        @SuppressWarnings("deprecation")
        private void startTrackingHandler()
        {
            Log.d(TAG, "in GPL startTrackingHandler()");


            if (locationManager == null)
            {
                GplsBridgeMgr gplsBridgeMgr = GplsBridgeMgr.getGPLSInstance(null);
                if (gplsBridgeMgr == null)
                {
                    return;
                }

                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (locationManager == null)
                {
                    Log.e(TAG, "Fail to get location manager instance. ");
                    return;
                }

                // A single-fix request asks the bridge for exactly one update with zero intervals
                // and zero distance. Any other recurrence type builds a tracking request from the
                // criteria.
                if (fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX)
                {
                    if (locAPILogger != null)
                    {
                        locAPILogger.writeTS("calling - gplsBridgeMgr.requestLocationUpdates()");
                    }
                    Log.d(TAG, "startTrackingHandler: single shot");
                    {
                        GplsBridgeLocationRequest gplsBridgeLocationRequest = new GplsBridgeLocationRequest();
                        gplsBridgeLocationRequest.numUpdates = 1;
                        gplsBridgeLocationRequest.nInterval = 0L;
                        gplsBridgeLocationRequest.nFastestInterval = 0L;
                        gplsBridgeLocationRequest.nPriority = fixCriteria.getGplsPriority();
                        gplsBridgeLocationRequest.fMinDistance = 0.0f;
                        gplsBridgeMgr.requestLocationUpdates(gplsBridgeLocationRequest, mLocationChangedListener, handler.getLooper());
                    }
                } else
                {
                    if (locAPILogger != null)
                    {
                        locAPILogger.writeTS("calling - gplsBridgeMgr.requestLocationUpdates()");
                    }
                    Log.d(TAG, "startTrackingHandler: apptrack");

                    {
                        GplsBridgeLocationRequest gplsBridgeLocationRequest = new GplsBridgeLocationRequest();
                        gplsBridgeLocationRequest.numUpdates = fixCriteria.getGplsNumFixes();
                        // Criteria intervals and durations are in seconds and are converted to
                        // milliseconds, so a minimum interval of 5 becomes 5000. Multiplying by
                        // 1000L makes each product a long.
                        gplsBridgeLocationRequest.nInterval = (long) fixCriteria.getMin_interval() * 1000L;
                        gplsBridgeLocationRequest.nPriority = fixCriteria.getGplsPriority();
                        gplsBridgeLocationRequest.fMinDistance = fixCriteria.getMin_distance();
                        gplsBridgeLocationRequest.nFastestInterval = fixCriteria.getGplsFastestInterval() * 1000L;
                        gplsBridgeLocationRequest.nExpirationDuration = fixCriteria.getGplsExpirationDuration() * 1000L;
                        gplsBridgeLocationRequest.nMaxWaitTime = fixCriteria.getGplsMaxWaitTime() * 1000L;

                        gplsBridgeMgr.requestLocationUpdates(gplsBridgeLocationRequest, mLocationChangedListener, handler.getLooper());

                    }
                }

                // Disabled until setNMEAConfig replaces the constructor's empty config. The same
                // check in stopTrackingHandler decides whether the listener is removed.
                if (nmeaConfig.isEnabled())
                {
                    // Registered under the same isEnabled check that stopTrackingHandler uses to
                    // decide whether to remove it.
                    boolean res = locationManager.addNmeaListener(gpsNmeaListener);
                    if (! res)
                    {
                        Log.e(TAG, "Failed to initialize Nmea listener");
                    }
                }

                {
                    // Registered on every session; satellite reports and engine-state events in
                    // this class come only from this callback.
                    locationManager.registerGnssStatusCallback(gnssStatusCallback);
                    if (locAPILogger != null)
                    {
                        locAPILogger.writeTS("locationManager.registerGnssStatusCallback()");
                    }
                }

                // Set just before the begin event, so locations and timeouts handled from here on
                // count toward this session.
                isWaitingForFix = true;

                StatusLocEvent statusLocEvent = new StatusLocEvent();
                statusLocEvent.setSessionState(StatusLocEvent.SESSION_STATE_BEGIN); //SESSION BEGIN
                fireLocEvent(statusLocEvent);

                // The timeout is armed only for valid single-fix requests with a valid preferred
                // response time; 30 seconds gives a delay of 30 * 1000 = 30000 ms. Recurring
                // sessions are not timed out here.
                if (fixCriteria.isValidRecurrence_type() == true && fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX && fixCriteria.isValidPreferred_response_time() == true)
                {
                    fixTimeoutTimer = new Timer();

                    fixTimeoutTimer.schedule(new FixTimeoutTask(), fixCriteria.getPreferred_response_time() * 1000);
                }
            }
        }

        /**
         * Clears waiting first so later location updates fire nothing. Then, only if a session was
         * set up, it removes the NMEA listener, unregisters the GNSS callback, clears
         * locationManager and removes bridge updates. The timer is cancelled either way, and a
         * call when nothing is active only resets the flag.
         */
        private void stopTrackingHandler()
        {
            isWaitingForFix = false;

            if (locationManager != null)
            {
                if (locAPILogger != null)
                {
                    locAPILogger.writeTS("calling - gplsBridgeMgr.removeUpdates( locationListener )");
                }

                // Uses the current config's isEnabled result, so the listener is removed only when
                // that config is enabled.
                if (nmeaConfig.isEnabled())
                {
                    locationManager.removeNmeaListener(gpsNmeaListener);
                    if (locAPILogger != null)
                    {
                        locAPILogger.writeTS("locationManager.removeNmeaListener()");
                    }
                }

                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                if (locAPILogger != null)
                {
                    locAPILogger.writeTS("locationManager.unregisterGnssStatusCallback()");
                }

                // Clearing the field ends the session marker: satellite callbacks are now dropped,
                // and the next start sets everything up again.
                locationManager = null;

                GplsBridgeMgr gplsBridgeMgr = GplsBridgeMgr.getGPLSInstance(null);
                if (gplsBridgeMgr != null)
                {
                    gplsBridgeMgr.removeUpdates(mLocationChangedListener);
                }

                if (locAPILogger != null)
                {
                    locAPILogger.writeTS("gplsBridgeMgr.removeUpdates()");
                }
            }

            if (fixTimeoutTimer != null)
            {
                // cancel discards pending timeout tasks and purge drops them from the timer's
                // queue. A timeout message already posted to the Handler still arrives, but with
                // isWaitingForFix false it only calls stopTrackingHandler again.
                fixTimeoutTimer.cancel();
                fixTimeoutTimer.purge();
                fixTimeoutTimer = null;
            }
        }

        /**
         * If still waiting, reports a fix with timeout status and a session end. In every case
         * tracking is then stopped, so a timeout arriving after a successful single fix just
         * repeats the teardown.
         */
        private void fixTimedOutHandler()
        {
            if (isWaitingForFix == true)
            {
                if (locAPILogger != null)
                {
                    locAPILogger.writeTS("timed out waiting for fix");
                }

                ParsedPositionLocEvent parsedPositionLocEvent = new ParsedPositionLocEvent();
                parsedPositionLocEvent.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_TIMEOUT);
                fireLocEvent(parsedPositionLocEvent);

                StatusLocEvent statusLocEvent = new StatusLocEvent();
                statusLocEvent.setSessionState(StatusLocEvent.SESSION_STATE_END); //SESSION END
                fireLocEvent(statusLocEvent);
            }

            stopTrackingHandler();
        }

    }
}
