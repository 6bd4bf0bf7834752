package com.qualcomm.qct.locapi;

public class GeofenceBreachEvent extends LocEvent {
    // ================================
    // ======================== constants
    // ================================

    /** Breach type: Entering */
    public static final int BREACH_ENTERING = 1;
    /** Breach type: Leaving */
    public static final int BREACH_LEAVING = 2;

    /** Confidence type: Invalid */
    public static final int BREACH_CONFIDENCE_INVALID = -1;
    /** Confidence type: Low */
    public static final int BREACH_CONFIDENCE_LOW = 1;
    /** Confidence type: Medium */
    public static final int BREACH_CONFIDENCE_MED = 2;
    /** Confidence type: High */
    public static final int BREACH_CONFIDENCE_HIGH = 3;

    // ================================
    // ============================ type
    // ================================

    /** User define geofence ID */
    protected long geofenceID;
    /** User define geofence transition type */
    protected int breachType;

    /** User defined geofence Name */
    protected String geofenceName;
    /**
     * Diagnostic data representing the end-to-end latency of the session that generated the fix
     */
    protected double diagTsMs;
    /**
     * A value in the range [1,2,3] indicating the confidence level of the breach, where 1 is low
     * and 3 is high; invalid by default
     */
    protected int nConfidence = BREACH_CONFIDENCE_INVALID;

    // ================================
    // ======================= interface
    // ================================

    public GeofenceBreachEvent() {
        // 65536 is the single bit 1 << 16 and differs from GeofenceGenAlertEvent's 32768 (1 <<
        // 15).
        super(EVENT_GEOFENCE_BREACH_NOTIFICATION);
    }

    public void setGeoFenceID(long geoFenceID) {
        this.geofenceID = geoFenceID;
    }

    public long getGeoFenceID() {
        return geofenceID;
    }
    
    public int getBreachType(){
        return breachType;
    }
    
    public void setBreachType (int breachType){
        this.breachType = breachType;
    }
    
    /**
     * This is true only for BREACH_ENTERING (1). It is false for the default 0 and for the
     * PROXIMITY_* and DWELL_* codes, such as 101.
     */
    public boolean IsEntering(){
        return breachType == BREACH_ENTERING;
    }

    public void setGeofenceName (String name) {
        this.geofenceName = name;
    }

    /**
     * This is null until setGeofenceName is called.
     */
    public String getGeofenceName() {
        return this.geofenceName;
    }

    public double getDiagTsMs() {
        return diagTsMs;
    }

    public void setDiagTsMs(double diagTsMs) {
        this.diagTsMs = diagTsMs;
    }

    public int getConfidence() {
        return nConfidence;
    }

    /**
     * The value is stored unchecked. getConfidenceString reports anything outside 1-3 as
     * "Invalid".
     */
    public void setConfidence(int confidence) {
        this.nConfidence = confidence;
    }

    public String getConfidenceString() {
        // The default stays "Invalid" for BREACH_CONFIDENCE_INVALID (-1), for 0 and for any other
        // value outside the three cases.
        String strRet = "Invalid";

        switch(nConfidence) {
            case BREACH_CONFIDENCE_LOW:
                strRet = "Low";
                break;

            case BREACH_CONFIDENCE_MED:
                strRet = "Medium";
                break;

            case BREACH_CONFIDENCE_HIGH:
                strRet = "High";
                break;
        }

        return strRet;
    }

    // ================================
    // ======================= event types
    // ================================

    /** geofence proximity entered event */
    public static final int PROXIMITY_IN = 101;
    /** geofence proximity exited event */
    public static final int PROXIMITY_OUT = 102;
    /** geofence dwell in event */
    public static final int DWELL_IN = 201;
    /** geofence dwell out event */
    public static final int DWELL_OUT = 202;

}
