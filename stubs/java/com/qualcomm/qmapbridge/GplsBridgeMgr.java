/*
 * Stand-in for the vendor's bridge to Google Play location services (com.qualcomm.qmapbridge),
 * which can't be had. Locations come from the phone's LocationManager "gps" provider: requests
 * relay them at the request's interval, up to its number of updates; proximity alerts report
 * entering (1) and leaving (2) their circle as those locations move in and out of it.
 */
package com.qualcomm.qmapbridge;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GplsBridgeMgr {

    public interface OnGeoFenceAlertEventListener {
        void onGeoFenceAlertEventHandler(int type, String geofenceReqName);
    }

    public interface OnLocationChangedEventListener {
        void onLocationChangedEventHandler(Location location);
    }

    private static final int ENTERING = 1, LEAVING = 2;

    private static GplsBridgeMgr instance;
    private static Context context;

    private final Map<OnLocationChangedEventListener, LocationListener> requests =
            new HashMap<OnLocationChangedEventListener, LocationListener>();
    private final Map<String, Fence> fences = new HashMap<String, Fence>();
    private LocationListener fenceListener;

    public static boolean isGPLSupported(Context ctx) {
        keepContext(ctx);
        return true;
    }

    public static synchronized GplsBridgeMgr getGPLSInstance(Context ctx) {
        keepContext(ctx);
        if (instance == null) {
            instance = new GplsBridgeMgr();
        }
        return instance;
    }

    /** Keeps the application's context; a new application gets a new bridge. */
    private static synchronized void keepContext(Context ctx) {
        Context app = ctx == null || ctx.getApplicationContext() == null ? ctx
                : ctx.getApplicationContext();
        if (app != null && app != context) {
            context = app;
            instance = null;
        }
    }

    private static LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public synchronized void addProximityAlert(String name, double latitude, double longitude,
            float radius, long expiration, long responsivenessMs,
            OnGeoFenceAlertEventListener listener) {
        fences.put(name, new Fence(latitude, longitude, radius, listener));
        if (fenceListener == null) {
            fenceListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    checkFences(location);
                }
            };
            locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f,
                    fenceListener, Looper.getMainLooper());
        }
    }

    public synchronized void removeProximityAlert(String name) {
        fences.remove(name);
        if (fences.isEmpty() && fenceListener != null) {
            locationManager().removeUpdates(fenceListener);
            fenceListener = null;
        }
    }

    private void checkFences(Location location) {
        Map<String, Fence> now;
        synchronized (this) {
            now = new HashMap<String, Fence>(fences);
        }
        for (Map.Entry<String, Fence> e : now.entrySet()) {
            Fence f = e.getValue();
            boolean inside = MapHelper.distance(f.latitude, f.longitude,
                    location.getLatitude(), location.getLongitude()) <= f.radius;
            if (f.inside == null ? inside : f.inside != inside) {
                f.listener.onGeoFenceAlertEventHandler(inside ? ENTERING : LEAVING, e.getKey());
            }
            f.inside = inside;
        }
    }

    public synchronized void requestLocationUpdates(final GplsBridgeLocationRequest request,
            final OnLocationChangedEventListener listener, Looper looper) {
        removeUpdates(listener);
        LocationListener relay = new LocationListener() {
            private int count;
            private long lastTime;

            @Override
            public void onLocationChanged(Location location) {
                if (count >= request.numUpdates
                        || count > 0 && location.getTime() - lastTime < request.nInterval) {
                    return;
                }
                count++;
                lastTime = location.getTime();
                if (count >= request.numUpdates) {
                    removeUpdates(listener);
                }
                listener.onLocationChangedEventHandler(location);
            }
        };
        requests.put(listener, relay);
        locationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, relay,
                looper != null ? looper : Looper.getMainLooper());
    }

    public synchronized void removeUpdates(OnLocationChangedEventListener listener) {
        LocationListener relay = requests.remove(listener);
        if (relay != null) {
            locationManager().removeUpdates(relay);
        }
    }

    /** Ends every location request; proximity alerts stay until they are removed. */
    public synchronized void Disconnect() {
        for (LocationListener relay : requests.values()) {
            locationManager().removeUpdates(relay);
        }
        requests.clear();
    }

    private static class Fence {
        final double latitude, longitude;
        final float radius;
        final OnGeoFenceAlertEventListener listener;
        Boolean inside;

        Fence(double latitude, double longitude, float radius,
                OnGeoFenceAlertEventListener listener) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.listener = listener;
        }
    }
}
