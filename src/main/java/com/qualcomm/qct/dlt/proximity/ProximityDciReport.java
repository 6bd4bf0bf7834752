/*
 * Carries one proximity event report as a DCILocEventReport of type
 * DCI_LOCEVENT_REPORT_TYPE_PROXIMITY. It holds a report-type code, a timestamp, a position with
 * its hepe value, a selection flag and a status integer, each with a getter and setter. The
 * report-type codes fall in two groups: small diagnostic values from 0 to 20, and a 1000-range for
 * geofence breaches and GNSS availability alerts. Fields keep Java defaults until their setters
 * are called.
 */
package com.qualcomm.qct.dlt.proximity;

import com.qualcomm.qct.locapi.DCILocEventReport;

public class ProximityDciReport extends DCILocEventReport {

    /**
     * Diagnostic codes for reportType. The number inside each name is not the code's value; the
     * values count up from 0.
     */
    public static final long PRIXIMITY_DIAG_LOG_1476    = 0;
    public static final long PRIXIMITY_DIAG_EVENT_1299  = 1;
    public static final long PRIXIMITY_DIAG_EVENT_1301  = 2;
    public static final long PRIXIMITY_DIAG_EVENT_401   = 3;
    public static final long PRIXIMITY_DIAG_EVENT_402   = 4;
    public static final long PRIXIMITY_DIAG_EVENT_1451_ON= 5;
    public static final long PRIXIMITY_DIAG_EVENT_1451_OFF= 6;
    public static final long PRIXIMITY_DIAG_EVENT_1600  = 7;
    public static final long PRIXIMITY_DIAG_EVENT_1601  = 8;
    public static final long PRIXIMITY_DIAG_EVENT_1602  = 9;
    public static final long PRIXIMITY_DIAG_EVENT_1603  = 10;
    public static final long PRIXIMITY_DIAG_EVENT_1300  = 11;
    public static final long PRIXIMITY_DIAG_EVENT_2603  = 12;
    /**
     * Wi-Fi codes, then sensor on and off codes. Each sensor group is a BASE value, with A, C and
     * AC variants one, two and three above it.
     */
    public static final long PRIXIMITY_DIAG_EVENT_WIFI_ON  = 13;
    public static final long PRIXIMITY_DIAG_EVENT_WIFI_OFF = 14;
    public static final long PRIXIMITY_DIAG_EVENT_SENSOR_ON_BASE = 14;
    public static final long PRIXIMITY_DIAG_EVENT_SENSOR_ON_A    = 15;
    public static final long PRIXIMITY_DIAG_EVENT_SENSOR_ON_C    = 16;
    public static final long PRIXIMITY_DIAG_EVENT_SENSOR_ON_AC   = 17;    
    public static final long PRIXIMITY_DIAG_EVENT_SENSOR_OFF_BASE= 17;
    public static final long PRIXIMITY_DIAG_EVENT_SENSOR_OFF_A   = 18;
    public static final long PRIXIMITY_DIAG_EVENT_SENSOR_OFF_C   = 19;
    public static final long PRIXIMITY_DIAG_EVENT_SENSOR_OFF_AC  = 20;
    /**
     * Geofence-level codes start at 1000, apart from the diagnostic range: breach enter and leave,
     * then GNSS becoming available or unavailable.
     */
    public static final long PRIXIMITY_GEO_BREACH_ENTER = 1000;
    public static final long PRIXIMITY_GEO_BREACH_LEAVE = 1001;
    public static final long PRIXIMITY_GEO_GENALERT_GNSS_AVAIL = 1002;
    public static final long PRIXIMITY_GEO_GENALERT_GNSS_UNAVAIL = 1003;
    
    /**
     * Holds one of the codes above. The setter accepts any long without checking it.
     */
    protected long reportType;
    protected double diagTsMs;
    protected double latitude;
    protected double longitude;
    /**
     * hepe, scrSelected and curStatus are stored exactly as given; this class checks neither their
     * values nor their ranges.
     */
    protected double hepe;
    protected boolean scrSelected;
    protected int curStatus;

    /**
     * Package-private, so only classes in this package create reports. Numeric fields start at 0
     * or 0.0 and scrSelected starts false.
     */
    ProximityDciReport() {
        super(DCI_LOCEVENT_REPORT_TYPE_PROXIMITY);
    }

    public long getReportType() {
        return reportType;
    }

    public void setReportType(long reportType) {
        this.reportType = reportType;
    }

    public double getDiagTsMs() {
        return diagTsMs;
    }

    public void setDiagTsMs(double diagTsMs) {
        this.diagTsMs = diagTsMs;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * setLatitudes is the only setter for the latitude field that getLatitude returns.
     */
    public void setLatitudes(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getHepe() {
        return hepe;
    }

    public void setHepe(double hepe) {
        this.hepe = hepe;
    }

    public boolean getScrSelected() {
        return scrSelected;
    }

    public void setScrSelected(boolean scrSelected) {
        this.scrSelected = scrSelected;
    }
    public int getCurStatus() {
        return curStatus;
    }

    public void setCurStatus(int curStatus) {
        this.curStatus = curStatus;
    }
    

}
