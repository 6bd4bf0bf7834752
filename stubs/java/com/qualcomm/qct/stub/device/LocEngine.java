/*
 * Stand-in for the phone's location engine behind the native libraries locjnibridge (LocAPI 1,
 * QCLocConnection) and loc2jnibridge (LocAPI 2, QCLocApi2Connection, and the sensor playback
 * natives of SensorPlaybackLocSessionListener). The C stand-ins in stubs/c forward each native
 * method here. Positions come from what the phone's LocationManager reports for the "gps"
 * provider, satellites from the GnssStatus it reports; events go back to the connection class through deliver(), whose C side calls the
 * class's static onNativeLocEventHandler(handle, event), as the device's JNI code does.
 */
package com.qualcomm.qct.stub.device;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LocAPIVersion;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.LocIOControl;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.PredictedOrbitsDataSource;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locapi.SVInfo;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.StatusLocEvent;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qti.locapi.AccumDisRead;
import com.qualcomm.qti.locapi.InjectSensorDataReq;
import com.qualcomm.qti.locapi.RegEventReq;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class LocEngine {
    private static final String TAG = "LocEngine";
    // LocAPI error codes (LocConnection.LOC_API_*)
    static final int SUCCESS = 0, GENERAL_FAILURE = 1, UNSUPPORTED = 2, INVALID_HANDLE = 4,
            INVALID_PARAMETER = 5;
    private static final short XTRA_VALID_HOURS = 168;
    // GnssStatus constellation types (the index) as LocAPI systems, and the offsets that turn
    // their satellite ids into LocAPI PRNs (SBAS 120 is PRN 33, GLONASS 1 is PRN 65, ...)
    private static final int[] SYSTEM = {0, SVInfo.SYSTEM_GPS, SVInfo.SYSTEM_SBAS,
            SVInfo.SYSTEM_GLONASS, SVInfo.SYSTEM_QZSS, SVInfo.SYSTEM_BDS, SVInfo.SYSTEM_GALILEO,
            SVInfo.SYSTEM_IRNSS};
    private static final int[] PRN_OFFSET = {0, 0, 33 - 120, 64, 0, 200, 300, 400};

    private static final HashMap<Long, Client> clients = new HashMap<Long, Client>();
    private static final HashSet<Long> geofenceIds = new HashSet<Long>();
    private static long nextHandle = 1, nextGeofenceId = 1;
    private static int zppTransaction;
    private static long xtraStartUtc;
    private static String sensorPlaybackFile;

    /** One open connection: its own thread delivers its events in order. */
    private static final class Client implements LocationListener {
        final long handle;
        final Class<?> connectionClass;
        final int apiLevel;
        long eventMask;
        final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, TAG);
            t.setDaemon(true);
            return t;
        });
        FixCriteria criteria;
        ScheduledFuture<?> ticks;
        volatile Location latest;
        Location used, previous;
        boolean engineOn, sessionOn;
        int fixCount, accumDistance;
        /** The satellites the phone reports, relayed as the engine's satellite reports. */
        final GnssStatus.Callback satellites = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                if (sessionOn && (eventMask & LocEvent.EVENT_SATELLITE_REPORT) != 0) {
                    fire(toSatelliteReport(status));
                }
            }
        };

        Client(long handle, Class<?> connectionClass, int apiLevel, long eventMask) {
            this.handle = handle;
            this.connectionClass = connectionClass;
            this.apiLevel = apiLevel;
            this.eventMask = eventMask;
        }

        @Override
        public void onLocationChanged(Location location) {
            latest = location;
        }

        void fire(LocEvent event) {
            try {
                deliver(connectionClass, handle, event);
            } catch (RuntimeException e) {
                Log.e(TAG, "event handler failed: " + e);
            }
        }

        void fireStatus(boolean engine, int state) {
            StatusLocEvent status = new StatusLocEvent();
            if (engine) {
                status.setEngineState(state);
            } else {
                status.setSessionState(state);
            }
            fire(status);
        }

        /** Runs on the client's thread at the fix criteria's interval. */
        void tick() {
            Location location = latest;
            if (!sessionOn || location == null || location == used) {
                return;
            }
            used = location;
            if (previous != null) {
                accumDistance += Math.round(previous.distanceTo(location));
            }
            previous = location;
            fixCount++;
            fire(toFix(location));
            DiagEngine.log("fix " + location.getTime() + "," + location.getLatitude() + ","
                    + location.getLongitude() + "," + location.getAccuracy());
            FixCriteria fc = criteria();
            if (fc != null && fc.isValidRecurrence_type()
                    && fc.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX) {
                endSession();
                fireStatus(false, StatusLocEvent.SESSION_STATE_END);
            }
        }

        synchronized FixCriteria criteria() {
            return criteria;
        }

        void startSession() {
            if (sessionOn) {
                return;
            }
            LocationManager lm = locationManager();
            if (lm != null) {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, thread, this);
                lm.registerGnssStatusCallback(thread, satellites);
            }
            if (!engineOn) {
                engineOn = true;
                fireStatus(true, StatusLocEvent.ENGINE_STATE_ON);
            }
            sessionOn = true;
            used = latest;
            fireStatus(false, StatusLocEvent.SESSION_STATE_BEGIN);
            FixCriteria fc = criteria();
            long interval = 1000L;
            if (fc != null && fc.isValidMin_interval() && fc.getMin_interval() > 0) {
                interval = Math.max(100L, (long) (fc.getMin_interval() * 1000));
            }
            ticks = thread.scheduleAtFixedRate(this::tick, interval, interval, TimeUnit.MILLISECONDS);
        }

        void endSession() {
            sessionOn = false;
            if (ticks != null) {
                ticks.cancel(false);
                ticks = null;
            }
            LocationManager lm = locationManager();
            if (lm != null) {
                lm.removeUpdates(this);
                lm.unregisterGnssStatusCallback(satellites);
            }
        }

        void stopSession() {
            boolean wasOn = sessionOn;
            endSession();
            if (wasOn) {
                fireStatus(false, StatusLocEvent.SESSION_STATE_END);
            }
            if (engineOn) {
                engineOn = false;
                fireStatus(true, StatusLocEvent.ENGINE_STATE_OFF);
            }
        }
    }

    private LocEngine() {
    }

    /** Calls the connection class's static onNativeLocEventHandler (in the C stand-in). */
    private static native void deliver(Class<?> connectionClass, long handle, Object event);

    static LocationManager locationManager() {
        Context context = LocConnectionMgr.getContext();
        return context == null ? null
                : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static synchronized Client client(long handle) {
        return clients.get(handle);
    }

    public static int initialize(int apiLevel) {
        DeviceFeed.start();
        return SUCCESS;
    }

    public static synchronized long open(Class<?> connectionClass, int apiLevel, long eventMask) {
        long handle = nextHandle++;
        clients.put(handle, new Client(handle, connectionClass, apiLevel, eventMask));
        return handle;
    }

    public static int close(long handle) {
        Client c;
        synchronized (LocEngine.class) {
            c = clients.remove(handle);
        }
        if (c == null) {
            return INVALID_HANDLE;
        }
        c.thread.execute(c::endSession);
        c.thread.shutdown();
        return SUCCESS;
    }

    public static int startFix(long handle) {
        Client c = client(handle);
        if (c == null) {
            return INVALID_HANDLE;
        }
        c.thread.execute(c::startSession);
        return SUCCESS;
    }

    public static int stopFix(long handle) {
        Client c = client(handle);
        if (c == null) {
            return INVALID_HANDLE;
        }
        c.thread.execute(c::stopSession);
        return SUCCESS;
    }

    /** Hands a device-only event (from the feed file) to every open connection. */
    static void broadcast(LocEvent event) {
        Client[] all;
        synchronized (LocEngine.class) {
            all = clients.values().toArray(new Client[0]);
        }
        for (Client c : all) {
            c.thread.execute(() -> c.fire(event));
        }
    }

    public static int ioControl(long handle, Object request) {
        Client c = client(handle);
        if (c == null) {
            return INVALID_HANDLE;
        }
        try {
            return ioControl(c, (LocIOControl) request);
        } catch (Exception e) {
            Log.e(TAG, "ioControl failed: " + e);
            return GENERAL_FAILURE;
        }
    }

    private static int ioControl(Client c, LocIOControl request) throws Exception {
        switch (request.getType()) {
            case LocIOControl.GET_API_VERSION:
                ((LocAPIVersion) request).setMajor((byte) c.apiLevel);
                ((LocAPIVersion) request).setMinor((byte) 0);
                return SUCCESS;
            case LocIOControl.SET_FIX_CRITERIA:
                FixCriteria copy = new FixCriteria();
                copyFields(FixCriteria.class, request, copy);
                synchronized (c) {
                    c.criteria = copy;
                }
                return SUCCESS;
            case LocIOControl.GET_FIX_CRITERIA:
                FixCriteria set = c.criteria();
                if (set != null) {
                    copyFields(FixCriteria.class, set, request);
                }
                return SUCCESS;
            case LocIOControl.INJECT_PREDICTED_ORBITS_DATA:
                File xtra = new File(String.valueOf(field(request, "fileName")));
                if (!xtra.isFile() || xtra.length() == 0) {
                    return INVALID_PARAMETER;
                }
                xtraStartUtc = xtra.lastModified();
                return SUCCESS;
            case LocIOControl.QUERY_PREDICTED_ORBITS_DATA_VALIDITY:
                PredictedOrbitsDataValidity validity = (PredictedOrbitsDataValidity) request;
                validity.setStart_time_utc(xtraStartUtc);
                validity.setValid_duration_hrs(xtraStartUtc == 0 ? 0 : XTRA_VALID_HOURS);
                return SUCCESS;
            case LocIOControl.QUERY_PREDICTED_ORBITS_DATA_SOURCE:
                PredictedOrbitsDataSource source = (PredictedOrbitsDataSource) request;
                source.setMax_file_size(100 * 1024);
                source.setMax_part_size(10 * 1024);
                return SUCCESS;
            case LocIOControl.ACCESS_EFS_DATA: // SUPL certificate file
                return new File(String.valueOf(field(request, "fileName"))).isFile()
                        ? SUCCESS : INVALID_PARAMETER;
            case LocIOControl.LOC_API_2_GET_ZPP_INFO:
                zpp((ZPPInfo) request);
                return SUCCESS;
            case LocIOControl.ADD_PROXIMITY_ALERT:
                synchronized (geofenceIds) {
                    ((ProximityAlert) request).setGeofenceID(nextGeofenceId);
                    geofenceIds.add(nextGeofenceId++);
                }
                return SUCCESS;
            case LocIOControl.REMOVE_PROXIMITY_ALERT:
                synchronized (geofenceIds) {
                    return geofenceIds.remove(((ProximityAlert) request).getGeofenceID())
                            ? SUCCESS : INVALID_PARAMETER;
                }
            case LocIOControl.LOC_API_2_READ_ACCUM_DIS:
                ((AccumDisRead) request).setAccumDis(c.accumDistance);
                ((AccumDisRead) request).setBatchedPosNum(c.fixCount);
                return SUCCESS;
            case LocIOControl.LOC_API_2_REG_EVENTS_REQ:
                c.eventMask = ((RegEventReq) request).getEventMasks();
                return SUCCESS;
            case LocIOControl.INJECT_POSITION:
            case LocIOControl.DELETE_ASSIST_DATA:
            case LocIOControl.LOC_API_2_SET_PE_CONFIG_PARAMS:
            case LocIOControl.LOC_API_2_SET_UTC_TIME:
            case LocIOControl.LOC_API_2_SET_APP_ID_CONFIG_PARAMS:
            case LocIOControl.LOC_API_2_SET_LPP_CONFIG_PARAMS:
            case LocIOControl.LOC_API_2_READ_FROM_BATCH:
            case LocIOControl.LOC_API_2_INJECT_TIMESYNC_DATA_REQ:
                return SUCCESS;
            case LocIOControl.LOC_API_2_INJECT_SENSOR_DATA_REQ:
                // the engine takes the samples in; the diag log and logcat show what it got
                String samples = ((InjectSensorDataReq) request).getInjectCmdString();
                Log.d(TAG, "sensor data " + samples);
                DiagEngine.log("sensor data " + samples);
                return SUCCESS;
            default:
                return UNSUPPORTED;
        }
    }

    /** Zero-power position: the last location the phone reported for the gps provider. */
    private static void zpp(ZPPInfo info) {
        LocationManager lm = locationManager();
        Location last = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        info.setTransactionIdValid(true);
        info.setTransactionId(++zppTransaction);
        if (last == null) {
            info.setStatus(GENERAL_FAILURE);
            return;
        }
        info.setStatus(SUCCESS);
        info.setLatValid(true);
        info.setLat(last.getLatitude());
        info.setLonValid(true);
        info.setLon(last.getLongitude());
        info.setTimeStampUtcValid(true);
        info.setTimeStampUtc(last.getTime());
        info.setHorUncCircularvalid(last.hasAccuracy());
        info.setHorUncCircular(last.getAccuracy());
        info.setAltWrtEllipsoidValid(last.hasAltitude());
        info.setAltWrtEllipsoid((float) last.getAltitude());
        info.setHorSpeedValid(last.hasSpeed());
        info.setHorSpeed(last.getSpeed());
        info.setHeadingValid(last.hasBearing());
        info.setHeading(last.getBearing());
    }

    static ParsedPositionLocEvent toFix(Location location) {
        ParsedPositionLocEvent fix = new ParsedPositionLocEvent();
        fix.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_SUCCESS);
        fix.setTimestamp_utc(location.getTime());
        fix.setLatitude(location.getLatitude());
        fix.setLongitude(location.getLongitude());
        fix.setTechnology_mask(ParsedPositionLocEvent.TECHNOLOGY_SATELLITE);
        if (location.hasAltitude()) {
            fix.setAltitude_wrt_ellipsoid((float) location.getAltitude());
        }
        if (location.hasSpeed()) {
            fix.setSpeed_horizontal(location.getSpeed());
        }
        if (location.hasBearing()) {
            fix.setHeading(location.getBearing());
        }
        if (location.hasAccuracy()) {
            fix.setHor_unc_circular(location.getAccuracy());
        }
        if (location.hasVerticalAccuracy()) {
            fix.setVert_unc(location.getVerticalAccuracyMeters());
        }
        return fix;
    }

    static SatelliteReportEvent toSatelliteReport(GnssStatus status) {
        SatelliteReportEvent report = new SatelliteReportEvent();
        for (int i = 0; i < status.getSatelliteCount(); i++) {
            SVInfo sv = new SVInfo();
            int constellation = status.getConstellationType(i);
            int known = constellation < SYSTEM.length ? constellation : 0;
            sv.setSystem(SYSTEM[known]);
            sv.setPrn((short) (status.getSvid(i) + PRN_OFFSET[known]));
            sv.setSnr(status.getCn0DbHz(i));
            sv.setElevation(status.getElevationDegrees(i));
            sv.setAzimuth(status.getAzimuthDegrees(i));
            sv.setInUse(status.usedInFix(i));
            report.getSvList().add(sv);
        }
        report.setSv_count((short) report.getSvList().size());
        return report;
    }

    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void copyFields(Class<?> type, Object from, Object to) throws Exception {
        for (Field f : type.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                f.set(to, f.get(from));
            }
        }
    }

    public static int getMagState(long handle) {
        return client(handle) == null ? -1 : 0;
    }

    public static int setStatisticsConf(long handle, boolean enable, int timeInterval) {
        return client(handle) == null ? INVALID_HANDLE : SUCCESS;
    }

    public static int setPdrMode(long handle, int mode) {
        return client(handle) == null ? -1 : SUCCESS;
    }

    public static void configRobustLocation(long handle, boolean enable) {
        Log.d(TAG, "robust location " + enable + " for handle " + handle);
    }

    // Sensor playback (loc2jnibridge): the engine replays a sensor log while fixes carry GPS time.
    public static synchronized int sensorPlaybackStart(String logFile, int halFixDistance, int apMpSendLatency) {
        if (logFile == null || !new File(logFile).isFile()) {
            return GENERAL_FAILURE;
        }
        sensorPlaybackFile = logFile;
        DiagEngine.log("sensor playback " + logFile + " " + halFixDistance + " " + apMpSendLatency);
        return SUCCESS;
    }

    public static synchronized int sensorPlaybackStop() {
        if (sensorPlaybackFile == null) {
            return GENERAL_FAILURE;
        }
        sensorPlaybackFile = null;
        return SUCCESS;
    }

    public static synchronized int sensorPlaybackInjectGpsTime(int gpsWeek, long gpsTowMs) {
        if (sensorPlaybackFile == null) {
            return GENERAL_FAILURE;
        }
        DiagEngine.log("sensor playback gps time " + gpsWeek + " " + gpsTowMs);
        return SUCCESS;
    }
}
