/*
 * Tags each location event with a long type code, set in the constructor and changeable through
 * setType, so listeners can branch on getType. Subclasses such as NMEAReportEvent fix the code at
 * construction by passing EVENT_NMEA_POSITION_REPORT. Each EVENT_ constant is a single bit, apart
 * from the EVENT_WITH_ combinations.
 */
package com.qualcomm.qct.locapi;

/**
 * Location events emitted by a LocConnection.
 */
public class LocEvent {

    public static final long EVENT_PARSED_POSITION_REPORT       = 0x00000001;
    public static final long EVENT_SATELLITE_REPORT             = 0x00000002;
    public static final long EVENT_NMEA_POSITION_REPORT         = 0x00000008;
    public static final long EVENT_NI_NOTIFY_VERIFY_REQUEST     = 0x00000010;
    public static final long EVENT_ASSISTANCE_DATA_REQUEST      = 0x00000020;
    public static final long EVENT_LOCATION_SERVER_REQUEST      = 0x00000040;
    public static final long EVENT_IOCTL_REPORT                 = 0x00000080;
    public static final long EVENT_STATUS_REPORT                = 0x00000100;
    public static final long EVENT_WPS_NEEDED_REQUEST           = 0x00000200;
    public static final long EVENT_SENSOR_STREAMING_READY_STATUS  = 0x00000400;
    public static final long EVENT_GEOFENCE_GEN_ALERT           = 0x00008000;
    public static final long EVENT_GEOFENCE_BREACH_NOTIFICATION = 0x00010000;
    public static final long EVENT_GEOFENCE_BATCH_BREACH_NOTIFICATION = 0x00400000;
    public static final long EVENT_GEOFENCE_PROXIMITY_NOTIFICATION      = 0x04000000;
    /**
     * The L suffix keeps this at 2147483648; without it the int literal 0x80000000 is negative and
     * would widen to a long with every upper bit set.
     */
    public static final long EVENT_BATCH_STATUS_REPORT          = 0x80000000L;
    public static final long EVENT_BATCH_FULL_REPORT            = 0x80000;
    public static final long EVENT_WITH_BATCHED_REPORT      = 541114759L;
    public static final long EVENT_WITH_BREACH_REPORT       = 536985991L;
    public static final long EVENT_WITH_PROXIMITY_REPORT    = 604033415L;
    public static final long EVENT_WITH_BREACH_AND_PROXIMITY_REPORT    = 604094855L;
    public static final long EVENT_WITH_BATCHED_AND_PROXIMITY_REPORT    = 608223623L;

    /**
     * EVENT_ALL is an alias of EVENT_WITH_BATCHED_REPORT, so changing that value changes this one
     * too.
     */
    public static final long EVENT_ALL = EVENT_WITH_BATCHED_REPORT;
    
    public static final long QMI_LOC_GNSS_STATISTICS_REPORT_IND_V02      = 0;
    /**
     * This is bit 42, beyond the int range, a value that only the long type field can hold.
     */
    public static final long QMI_LOC_GET_BAND_MEASUREMENT_METRICS_IND_V02      = 0x0000040000000000L;

    protected long type;

    public LocEvent(long type) {
        this.type = type;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

}
