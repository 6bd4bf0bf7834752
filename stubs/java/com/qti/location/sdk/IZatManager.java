/*
 * Stand-in for the phone's IZat location service SDK (com.qti.location.sdk), which can't be had.
 */
package com.qti.location.sdk;

import android.content.Context;

public class IZatManager {

    public static IZatManager getInstance(Context context) {
        return null;
    }

    public String getVersion() {
        return "";
    }

    public IZatFlpService connectFlpService() {
        return null;
    }

    public void disconnectFlpService(IZatFlpService service) {
    }

    public IZatTestService connectTestService() {
        return null;
    }

    public void disconnectTestService(IZatTestService service) {
    }

    public IZatGeofenceService connectGeofenceService() {
        return null;
    }

    public void disconnectGeofenceService(IZatGeofenceService service) {
    }

    public IZatGnssConfigServices connectGnssConfigServices() {
        return null;
    }
}
