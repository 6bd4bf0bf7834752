/*
 * Stand-in for the phone's IZat location service SDK (com.qti.location.sdk), which can't be had.
 * Positions come from the Android LocationManager's "gps" provider of the context given to
 * getInstance: FLP sessions relay them at the requested interval and distance, the geofence
 * service reports entering and leaving its circles from them. The GNSS config services keep the
 * robust-location and precise-location settings for as long as the manager lives.
 */
package com.qti.location.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IZatManager {
    private static final String TAG = "IZatSDK";
    private static IZatManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Robust location settings, as the location service keeps them.
    private boolean rlEnabled, rlEnabledForE911;
    // Precise location settings: opt-in, and the NTRIP caster while enabled.
    private IZatGnssConfigServices.IZatPreciseLocationConfigService.IZatPreciseLocationOptIn plOptIn;
    private IZatGnssConfigServices.IZatPreciseLocationConfigService.IZatPreciseLocationNTRIPSettings ntrip;
    private boolean ntripNmea;

    private IZatManager(Context context) {
        this.context = context;
    }

    public static synchronized IZatManager getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
            instance = new IZatManager(app);
        return instance;
    }

    public String getVersion() {
        return "1.0";
    }

    public IZatFlpService connectFlpService() {
        return new FlpService();
    }

    public void disconnectFlpService(IZatFlpService service) {
        for (FlpSession session : new ArrayList<>(((FlpService) service).sessions))
            service.stopFlpSession(session);
    }

    public IZatTestService connectTestService() {
        // This stub only logs the flags in hex, whereas the real test service has the positioning
        // engine delete the aiding data the flags select.
        return flags -> Log.i(TAG, String.format("deleteAidingData 0x%x", flags));
    }

    public void disconnectTestService(IZatTestService service) {
    }

    public IZatGeofenceService connectGeofenceService() {
        return new GeofenceService();
    }

    public void disconnectGeofenceService(IZatGeofenceService service) {
        GeofenceService geofences = (GeofenceService) service;
        geofences.fences.clear();
        listen(geofences, false);
    }

    public IZatGnssConfigServices connectGnssConfigServices() {
        return new GnssConfigServices();
    }

    private void listen(LocationListener listener, boolean on) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (on)
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        else
            lm.removeUpdates(listener);
    }

    class FlpService implements IZatFlpService {
        final List<FlpSession> sessions = new ArrayList<>();

        @Override
        public IZatFlpSessionHandle startFlpSession(IFlpLocationCallback callback, IzatFlpRequest request) {
            FlpSession session = new FlpSession(callback, request);
            sessions.add(session);
            listen(session, true);
            return session;
        }

        @Override
        public void stopFlpSession(IZatFlpSessionHandle handle) {
            if (sessions.remove(handle))
                listen((FlpSession) handle, false);
        }
    }

    /** Relays a gps location once both the request's interval and distance have passed. */
    class FlpSession implements IZatFlpService.IZatFlpSessionHandle, LocationListener {
        final IZatFlpService.IFlpLocationCallback callback;
        final IZatFlpService.IzatFlpRequest request;
        IZatFlpService.IFlpStatusCallback statusCallback;
        Location lastRelayed, previous;
        float tripTravelled;

        FlpSession(IZatFlpService.IFlpLocationCallback callback, IZatFlpService.IzatFlpRequest request) {
            this.callback = callback;
            this.request = request;
        }

        @Override
        public void registerForSessionStatus(IZatFlpService.IFlpStatusCallback callback) {
            statusCallback = callback;
        }

        @Override
        public void unregisterForSessionStatus() {
            statusCallback = null;
        }

        @Override
        public void onLocationChanged(Location location) {
            boolean tripMode = request instanceof IZatFlpService.IzatFlpBgRequest
                    && ((IZatFlpService.IzatFlpBgRequest) request).activeMode
                    == IZatFlpService.IzatFlpBgRequest.IzatFlpBgRequestMode.TRIP_MODE;
            if (tripMode && previous != null && request.tripDistanceM > 0 && tripTravelled < request.tripDistanceM) {
                tripTravelled += previous.distanceTo(location);
                if (tripTravelled >= request.tripDistanceM && statusCallback != null)
                    statusCallback.onBatchingStatusCb(IZatFlpService.IzatFlpStatus.OUTDOOR_TRIP_COMPLETED);
            }
            previous = location;
            // Only the time and distance intervals shape the output here; powerMode, tbmMillis and
            // background are stored in the request but ignored.
            if (lastRelayed != null && (location.getTime() - lastRelayed.getTime() < request.timeIntervalMs
                    || lastRelayed.distanceTo(location) < request.distanceIntervalM))
                return;
            lastRelayed = location;
            // Each call carries one location in this stub, whereas the real FLP service can
            // deliver a batch of several locations in one call.
            callback.onLocationAvailable(new Location[] { location });
        }
    }

    class GeofenceHandle implements IZatGeofenceService.IZatGeofenceHandle {
        final Object context;
        Boolean inside;

        GeofenceHandle(Object context) {
            this.context = context;
        }

        @Override
        public Object getContext() {
            return context;
        }
    }

    /** Reports entering (1) and leaving (2) each circle, computed from the gps locations. */
    class GeofenceService implements IZatGeofenceService, LocationListener {
        final Map<GeofenceHandle, IzatGeofence> fences = new LinkedHashMap<>();
        final List<IZatGeofenceCallback> callbacks = new ArrayList<>();
        PendingIntent pendingIntent;
        Location last;

        @Override
        public void registerForGeofenceCallbacks(IZatGeofenceCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void deregisterForGeofenceCallbacks(IZatGeofenceCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void registerPendingIntent(PendingIntent intent) {
            pendingIntent = intent;
        }

        @Override
        public void unregisterPendingIntent(PendingIntent intent) {
            if (intent != null && intent.equals(pendingIntent))
                pendingIntent = null;
        }

        @Override
        public IZatGeofenceHandle addGeofence(Object context, IzatGeofence geofence) {
            GeofenceHandle handle = new GeofenceHandle(context);
            if (fences.isEmpty())
                listen(this, true);
            fences.put(handle, geofence);
            return handle;
        }

        @Override
        public void removeGeofence(IZatGeofenceHandle handle) {
            if (fences.remove(handle) != null && fences.isEmpty())
                listen(this, false);
        }

        @Override
        public Map<IZatGeofenceHandle, IzatGeofence> recoverGeofences() {
            // The service rebuilds each fence from what it stored, dwell settings included.
            Map<IZatGeofenceHandle, IzatGeofence> recovered = new LinkedHashMap<>();
            for (Map.Entry<GeofenceHandle, IzatGeofence> e : fences.entrySet()) {
                IzatGeofence g = e.getValue();
                IzatGeofence copy = new IzatGeofence(g.getLatitude(), g.getLongitude(), g.getRadius());
                copy.setTransitionTypes(g.getTransitionTypes());
                copy.setNotifyResponsiveness(g.getNotifyResponsiveness());
                copy.setConfidence(g.getConfidence());
                copy.setDwellNotify(g.getDwellNotify() != null ? g.getDwellNotify() : new IzatDwellNotify(0, 0));
                recovered.put(e.getKey(), copy);
            }
            return recovered;
        }

        @Override
        public void onLocationChanged(Location location) {
            last = location;
            for (Map.Entry<GeofenceHandle, IzatGeofence> e : new ArrayList<>(fences.entrySet())) {
                GeofenceHandle handle = e.getKey();
                IzatGeofence g = e.getValue();
                float[] distance = new float[1];
                Location.distanceBetween(g.getLatitude(), g.getLongitude(),
                        location.getLatitude(), location.getLongitude(), distance);
                // Inside or outside is judged only from distance and radius here; confidence,
                // notify responsiveness and dwell settings are stored but never used, and no dwell
                // events are reported.
                boolean inside = distance[0] <= g.getRadius();
                // Starting outside is no transition; starting inside is an entry.
                boolean changed = handle.inside == null ? inside : handle.inside != inside;
                handle.inside = inside;
                IzatGeofenceTransitionTypes types = g.getTransitionTypes();
                if (!changed || types == (inside ? IzatGeofenceTransitionTypes.EXITED_ONLY
                        : IzatGeofenceTransitionTypes.ENTERED_ONLY))
                    continue;
                int transition = inside ? 1 : 2;
                for (IZatGeofenceCallback callback : new ArrayList<>(callbacks))
                    callback.onTransitionEvent(handle, transition, location);
                if (pendingIntent != null) {
                    try {
                        pendingIntent.send(context, 0, new Intent()
                                .putExtra("transition-location", location)
                                .putExtra("transition-event", transition)
                                .putExtra("context-data", String.valueOf(handle.getContext())));
                    } catch (PendingIntent.CanceledException ex) {
                        Log.e(TAG, "geofence intent canceled");
                    }
                }
            }
        }

        // Engine status 2: GNSS available, 1: GNSS unavailable.
        @Override
        public void onProviderEnabled(String provider) {
            for (IZatGeofenceCallback callback : new ArrayList<>(callbacks))
                callback.onEngineReportStatus(2, last);
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (IZatGeofenceCallback callback : new ArrayList<>(callbacks))
                callback.onEngineReportStatus(1, last);
        }
    }

    class GnssConfigServices implements IZatGnssConfigServices,
            IZatGnssConfigServices.IZatRobustLocationConfigService,
            IZatGnssConfigServices.IZatPreciseLocationConfigService {

        @Override
        public IZatRobustLocationConfigService getRobustLocationConfigService() {
            return this;
        }

        @Override
        public IZatPreciseLocationConfigService getPreciseLocationConfigService() {
            return this;
        }

        @Override
        public void getRobustLocationConfig(IZatRLConfigCallback callback) {
            IzatRLConfigInfo info = new IzatRLConfigInfo();
            // Bit 0: enable status valid, bit 1: E911 status valid, bit 2: version valid.
            info.mValidMask = 0x7;
            info.mEnableStatus = rlEnabled;
            info.mEnableForE911Status = rlEnabledForE911;
            info.major = 1;
            info.minor = 0;
            handler.post(() -> callback.getRobustLocationConfigCb(info));
        }

        @Override
        public void setRobustLocationConfig(boolean enable, boolean enableForE911) {
            // Only kept in this manager's fields in this stub, whereas the real service changes
            // the engine's robust-location configuration.
            rlEnabled = enable;
            rlEnabledForE911 = enableForE911;
        }

        @Override
        public void setPreciseLocationOptIn(IZatPreciseLocationOptIn optIn) {
            plOptIn = optIn;
            Log.i(TAG, "precise location opt-in: " + plOptIn);
        }

        @Override
        public void enablePreciseLocation(IZatPreciseLocationNTRIPSettings s, boolean nmea) {
            // This stub only stores and logs the settings, whereas the real service starts precise
            // positioning with corrections from the given NTRIP caster.
            ntrip = s;
            ntripNmea = nmea;
            Log.i(TAG, "precise location enabled: " + s.user + "@" + s.host + ":" + s.port + "/"
                    + s.mountPoint + (s.ssl ? " ssl" : "") + (ntripNmea ? " nmea" : ""));
        }

        @Override
        public void disablePreciseLocation() {
            Log.i(TAG, "precise location disabled, was " + (ntrip != null ? ntrip.host : "off"));
            ntrip = null;
        }
    }
}
