/*
 * Stand-in for the phone's IZat location service SDK (com.qti.location.sdk), which can't be had.
 */
package com.qti.location.sdk;

/**
 * Empty in this stub, so none of the satellite-system configuration calls that the real SDK offers
 * through this interface can be made.
 */
public interface IZatGnssConfigServices {

    IZatRobustLocationConfigService getRobustLocationConfigService();

    IZatPreciseLocationConfigService getPreciseLocationConfigService();

    interface IZatSvConfigService {
    }

    interface IZatRobustLocationConfigService {
        void getRobustLocationConfig(IZatRLConfigCallback callback);

        void setRobustLocationConfig(boolean enable, boolean enableForE911);

        interface IZatRLConfigCallback {
            void getRobustLocationConfigCb(IzatRLConfigInfo info);
        }

        class IzatRLConfigInfo {
            public int mValidMask;
            public boolean mEnableStatus;
            public boolean mEnableForE911Status;
            public int major;
            public int minor;
        }
    }

    interface IZatPreciseLocationConfigService {
        void setPreciseLocationOptIn(IZatPreciseLocationOptIn optIn);

        void enablePreciseLocation(IZatPreciseLocationNTRIPSettings settings, boolean nmea);

        void disablePreciseLocation();

        enum IZatPreciseLocationOptIn {
            OPTED_IN_FOR_LOCATION_REPORT, NOT_OPTED_IN_FOR_LOCATION_REPORT
        }

        class IZatPreciseLocationNTRIPSettings {
            public final String host;
            public final String mountPoint;
            public final int port;
            public final String user;
            public final String password;
            public final boolean ssl;

            public IZatPreciseLocationNTRIPSettings(String host, String mountPoint, int port,
                    String user, String password, boolean ssl) {
                this.host = host;
                this.mountPoint = mountPoint;
                this.port = port;
                this.user = user;
                this.password = password;
                this.ssl = ssl;
            }
        }
    }
}
