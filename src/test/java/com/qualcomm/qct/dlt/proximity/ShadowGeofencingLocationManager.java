/*
 * Stand-in for the phone's platform geofencing, which Robolectric's LocationManager lacks:
 * LocationManager.addProximityAlert/removeProximityAlert keep circles, and each location fed to
 * Robolectric's LocationManager (simulateLocation) is checked against them; on entering or leaving
 * a circle the alert's PendingIntent is sent with the KEY_PROXIMITY_ENTERING extra filled in, as
 * the platform does.
 */
package com.qualcomm.qct.dlt.proximity;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(LocationManager.class)
public class ShadowGeofencingLocationManager extends ShadowLocationManager {
    /** Per PendingIntent: lat, lon, radius, expiry time (ms), state (-1 unknown, 0 out, 1 in). */
    private final Map<PendingIntent, double[]> fences = new LinkedHashMap<>();

    @Implementation
    protected void addProximityAlert(double latitude, double longitude, float radius, long expiration,
            PendingIntent intent) {
        double expiry = expiration < 0 ? Double.MAX_VALUE : System.currentTimeMillis() + expiration;
        fences.put(intent, new double[] {latitude, longitude, radius, expiry, -1});
    }

    @Implementation
    protected void removeProximityAlert(PendingIntent intent) {
        fences.remove(intent);
    }

    @Override
    public void simulateLocation(String provider, Location... locations) {
        super.simulateLocation(provider, locations);
        for (Location location : locations) {
            for (Map.Entry<PendingIntent, double[]> e : new ArrayList<>(fences.entrySet())) {
                double[] f = e.getValue();
                if (location.getTime() > f[3]) {
                    fences.remove(e.getKey());
                    continue;
                }
                float[] d = new float[1];
                Location.distanceBetween(f[0], f[1], location.getLatitude(), location.getLongitude(), d);
                int in = d[0] <= Math.max(f[2], location.getAccuracy()) ? 1 : 0;
                boolean changed = in == 1 ? f[4] != 1 : f[4] == 1;
                f[4] = in;
                if (changed) {
                    try {
                        e.getKey().send(RuntimeEnvironment.getApplication(), 0,
                                new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, in == 1));
                    } catch (PendingIntent.CanceledException ex) {
                        fences.remove(e.getKey());
                    }
                }
            }
        }
    }
}
