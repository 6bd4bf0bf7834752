package com.qualcomm.qct.locapi;

/**
 * This is the class describes the structure for passing a Geofence general alert event from the
 * engine to the Java Layer
 */
public class GeofenceGenAlertEvent extends LocEvent {

    /** GNSS not available */
    public static final int GENALERT_GNSS_UNAVAIABLE = 1;
    /** GNSS becomes available */
    public static final int GENALERT_GNSS_AVAIABLE = 2;

    /** Specific general alert type */
    int alertType;

    /**
     * Creates a general alert event object.
     */
    public GeofenceGenAlertEvent() {
        // 32768 is the single bit 1 << 15, distinct from GeofenceBreachEvent's 1 << 16.
        super(EVENT_GEOFENCE_GEN_ALERT);
    }

    /**
     * Gets general alert type
     *
     * @return general alert type
     */
    public int getAlertType() {
        // This is 0 until set, which matches neither GENALERT_* constant.
        return alertType;
    }

    /**
     * Sets general alert type
     *
     * @param type alert type
     */
    public void setAlertType(int type) {
        alertType = type;
    }

}
