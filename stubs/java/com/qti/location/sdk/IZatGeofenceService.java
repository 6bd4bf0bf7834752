/*
 * Stand-in for the phone's IZat location service SDK (com.qti.location.sdk), which can't be had.
 */
package com.qti.location.sdk;

import android.app.PendingIntent;
import android.location.Location;

import java.util.Map;

public interface IZatGeofenceService {

    void registerForGeofenceCallbacks(IZatGeofenceCallback callback);

    void deregisterForGeofenceCallbacks(IZatGeofenceCallback callback);

    void registerPendingIntent(PendingIntent intent);

    void unregisterPendingIntent(PendingIntent intent);

    IZatGeofenceHandle addGeofence(Object context, IzatGeofence geofence);

    void removeGeofence(IZatGeofenceHandle handle);

    Map<IZatGeofenceHandle, IzatGeofence> recoverGeofences();

    interface IZatGeofenceCallback {
        void onTransitionEvent(IZatGeofenceHandle handle, int event, Location location);

        void onRequestFailed(IZatGeofenceHandle handle, int requestType, int errorCode);

        void onEngineReportStatus(int status, Location location);
    }

    interface IZatGeofenceHandle {
        Object getContext();
    }

    enum IzatGeofenceTransitionTypes {
        ENTERED_ONLY, EXITED_ONLY, ENTERED_AND_EXITED
    }

    enum IzatGeofenceConfidence {
        LOW, MEDIUM, HIGH
    }

    class IzatDwellNotify {
        private final int dwellTime;
        private final int dwellType;

        public IzatDwellNotify(int dwellTime, int dwellType) {
            this.dwellTime = dwellTime;
            this.dwellType = dwellType;
        }

        public int getDwellTime() { return dwellTime; }
        public int getDwellType() { return dwellType; }
    }

    class IzatGeofence {
        private final double latitude;
        private final double longitude;
        private final double radius;
        private IzatGeofenceTransitionTypes transitionTypes = IzatGeofenceTransitionTypes.ENTERED_AND_EXITED;
        private int notifyResponsiveness;
        private IzatGeofenceConfidence confidence = IzatGeofenceConfidence.LOW;
        private IzatDwellNotify dwellNotify;

        public IzatGeofence(double latitude, double longitude, double radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        public double getLatitude() { return latitude; }
        public double getLongitude() { return longitude; }
        public double getRadius() { return radius; }
        public IzatGeofenceTransitionTypes getTransitionTypes() { return transitionTypes; }
        public void setTransitionTypes(IzatGeofenceTransitionTypes types) { this.transitionTypes = types; }
        public int getNotifyResponsiveness() { return notifyResponsiveness; }
        public void setNotifyResponsiveness(int ms) { this.notifyResponsiveness = ms; }
        public IzatGeofenceConfidence getConfidence() { return confidence; }
        public void setConfidence(IzatGeofenceConfidence confidence) { this.confidence = confidence; }
        public IzatDwellNotify getDwellNotify() { return dwellNotify; }
        public void setDwellNotify(IzatDwellNotify dwellNotify) { this.dwellNotify = dwellNotify; }
    }
}
