/*
 * Stand-in for the vendor's bridge to Google Play location services (com.qualcomm.qmapbridge),
 * which can't be had.
 */
package com.qualcomm.qmapbridge;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

public class GplsBridgeMgr {

    public interface OnGeoFenceAlertEventListener {
        void onGeoFenceAlertEventHandler(int type, String geofenceReqName);
    }

    public interface OnLocationChangedEventListener {
        void onLocationChangedEventHandler(Location location);
    }

    private static GplsBridgeMgr instance;

    public static boolean isGPLSupported(Context context) {
        return true;
    }

    public static synchronized GplsBridgeMgr getGPLSInstance(Context context) {
        if (instance == null) {
            instance = new GplsBridgeMgr();
        }
        return instance;
    }

    public void addProximityAlert(String name, double latitude, double longitude, float radius,
            long expiration, long responsivenessMs, OnGeoFenceAlertEventListener listener) {
    }

    public void removeProximityAlert(String name) {
    }

    public void requestLocationUpdates(GplsBridgeLocationRequest request,
            OnLocationChangedEventListener listener, Looper looper) {
    }

    public void removeUpdates(OnLocationChangedEventListener listener) {
    }

    public void Disconnect() {
    }
}
