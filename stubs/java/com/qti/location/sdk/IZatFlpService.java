/*
 * Stand-in for the phone's IZat location service SDK (com.qti.location.sdk), which can't be had.
 */
package com.qti.location.sdk;

import android.location.Location;

public interface IZatFlpService {

    IZatFlpSessionHandle startFlpSession(IFlpLocationCallback callback, IzatFlpRequest request);

    void stopFlpSession(IZatFlpSessionHandle handle);

    interface IFlpLocationCallback {
        void onLocationAvailable(Location[] locations);
    }

    enum IzatFlpStatus {
        OUTDOOR_TRIP_COMPLETED
    }

    interface IFlpStatusCallback {
        void onBatchingStatusCb(IzatFlpStatus status);
    }

    interface IZatFlpSessionHandle {
        void registerForSessionStatus(IFlpStatusCallback callback);

        void unregisterForSessionStatus();
    }

    class IzatFlpRequest {
        long timeIntervalMs;
        int distanceIntervalM;
        int tripDistanceM;
        int powerMode;
        int tbmMillis;
        boolean background;

        public static IzatFlpRequest getForegroundFlprequest() {
            return new IzatFlpRequest();
        }

        public static IzatFlpRequest getBackgroundFlprequest() {
            IzatFlpBgRequest request = new IzatFlpBgRequest();
            request.background = true;
            return request;
        }

        public void setTimeInterval(long timeIntervalMs) { this.timeIntervalMs = timeIntervalMs; }
        public void setDistanceInterval(int distanceIntervalM) { this.distanceIntervalM = distanceIntervalM; }
        public void setTripDistance(int tripDistanceM) { this.tripDistanceM = tripDistanceM; }
        public void setPowerMode(int powerMode) { this.powerMode = powerMode; }
        public void setTbmMillis(int tbmMillis) { this.tbmMillis = tbmMillis; }
    }

    class IzatFlpBgRequest extends IzatFlpRequest {
        public enum IzatFlpBgRequestMode {
            ROUTINE_MODE, TRIP_MODE
        }

        IzatFlpBgRequestMode activeMode = IzatFlpBgRequestMode.ROUTINE_MODE;

        public void setActiveMode(IzatFlpBgRequestMode mode) { this.activeMode = mode; }
    }
}
