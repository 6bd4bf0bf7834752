/*
 * Holds one QDR report parsed from strQdrReportInfoJNI, which is either a navigation report or a
 * dead-reckoning state. ParseJNIString detects the kind from the leading tag, records it in
 * qdrReportType and fills only that kind's fields. ToDisplayString and toString both branch on
 * qdrReportType: the first gives tab-indented lines with calibration shown as a level, the second
 * a comma line headed by the same tag.
 */
package com.qualcomm.qti.diagservice;

import android.util.Log;

import com.qualcomm.qct.locapi.DCILocEventReport;

public class DciQdrLogReport extends DCILocEventReport {
	private static final String TAG = DciQdrLogReport.class
            .getSimpleName(); // tag used for logging

    /**
     * Values of qdrReportType; QDR_INVALID is the default and the value set before each parse.
     */
    public static final int QDR_INVALID = 0;
    public static final int QDR_NAV_REPORT = 1;
    public static final int QDR_DR_NAV_STATE = 2;

    public String strQdrReportInfoJNI;
    /**
     * Chooses which field group the output methods print; fields of the other group keep whatever
     * they held before.
     */
    public int qdrReportType = QDR_INVALID;

    int solution_type;
    int nGpsWk;
    double dGpsS;
    double dLat;
    double dLon;
    double dAlt_msl;
    double dSog;
    double dHeading;
    int num_svs_in_sol;
    int numSvInUseGPS;
    int numSvInUseGLO;
    int numSvInUseBDS;
    int numSvInUseGAL;

    /**
     * Filled only from a QDRNAVSTATE string.
     */
    int a6dof_state;
    int calibration_percent;

    // Records the time ticks of the diag event in milliseconds
    protected double diagTsMs;

    /**
     * Constructor
     */
    public DciQdrLogReport() {

        // Tags the report with the QDR report type for the DCILocEventReport base.
        super(DCI_LOCEVENT_REPORT_TYPE_QDR);

    }

    /**
     * Get the time ticks of the diag event in milliseconds
     * 
     * @return: diagTsMs
     */
    public double getDiagTsMs() {
        return diagTsMs;
    }

    /**
     * Save the time ticks of the diag event in milliseconds
     * 
     * @param newTsMs
     */
    public void setDiagTsMs(double newTsMs) {
        diagTsMs = newTsMs;
    }

    // Get a6dof calibration_percent
    public int GetCalibrationPer() {
        // Raw percentage from the last state report; ToDisplayString maps it to a level.
        return calibration_percent;
    }

    /**
     * Null or empty input returns false; a known tag with too few pieces also returns false with
     * the type left QDR_INVALID. Non-numeric fields throw from the parse calls.
     */
    public boolean ParseJNIString() {
        Log.d(TAG, "ParseJNIString()");
        boolean bRet = false;

        if (null == strQdrReportInfoJNI) {
            Log.e(TAG, "strQdrReportInfoJNI null pointer");
        } else if (0 == strQdrReportInfoJNI.length()) {
            Log.e(TAG, "strQdrReportInfoJNI empty string");
        } else {
            // Reset before detection so a short-format failure leaves the type invalid rather than
            // the previous report's type.
            qdrReportType = QDR_INVALID;

            String strTemp = strQdrReportInfoJNI.trim();
            if (strTemp.startsWith("QDRNAVREPORT,")) {
                String[] pieces = strTemp.split(",");
                if (pieces.length < 14) {
                    Log.e(TAG, "Invalid QDRNAVREPORT format");
                    return false;
                }

                // Needs 14 pieces: the tag plus 13 values, read in order from index 1.
                qdrReportType = QDR_NAV_REPORT;
                solution_type = Integer.parseInt(pieces[1]);
                nGpsWk = Integer.parseInt(pieces[2]);
                dGpsS = Double.parseDouble(pieces[3]);
                dLat = Double.parseDouble(pieces[4]);
                dLon = Double.parseDouble(pieces[5]);
                dAlt_msl = Double.parseDouble(pieces[6]);
                dSog = Double.parseDouble(pieces[7]);
                dHeading = Double.parseDouble(pieces[8]);
                num_svs_in_sol = Integer.parseInt(pieces[9]);
                numSvInUseGPS = Integer.parseInt(pieces[10]);
                numSvInUseGLO = Integer.parseInt(pieces[11]);
                numSvInUseBDS = Integer.parseInt(pieces[12]);
                numSvInUseGAL = Integer.parseInt(pieces[13]);
            } else if (strTemp.startsWith("QDRNAVSTATE,")) {
                String[] pieces = strTemp.split(",");
                if (pieces.length < 3) {
                    Log.e(TAG, "Invalid QDRNAVSTATE format");
                    return false;
                }

                // Needs 3 pieces: the tag, the state and the calibration percent.
                qdrReportType = QDR_DR_NAV_STATE;
                a6dof_state = Integer.parseInt(pieces[1]);
                calibration_percent = Integer.parseInt(pieces[2]);
            } else {
                Log.e(TAG, "Can't parse QDR JNI String: " + strTemp);
            }

            bRet = true;
        }

        return bRet;
    }

    /**
     * Output spans several tab-indented lines; coordinates use seven decimals and altitude, speed
     * and heading two.
     */
    public String ToDisplayString() {
        String strReturn;

        if (qdrReportType == QDR_NAV_REPORT) {
            strReturn = String
                    .format("	Solution Type = %d\n	GPS Time(wk/s) = %d/%.3f\n	Location(Lat/Long/Alt) = %.7f/%.7f/%.2f\n	SOG = %.2f\n	Heading = %.2f\n	Num SVs in Fix = %d(%d,%d,%d,%d)",
                            solution_type, nGpsWk, dGpsS, dLat, dLon,
                            dAlt_msl, dSog, dHeading, num_svs_in_sol,
                            numSvInUseGPS, numSvInUseGLO, numSvInUseBDS,
                            numSvInUseGAL);
        } else if (qdrReportType == QDR_DR_NAV_STATE) {
            String strNotificationText;
            // Levels: below 50 is LOW, 50 to 79 is MEDIUM, 80 and above is HIGH; e.g. 65 gives
            // MEDIUM.
            if (calibration_percent < 50) {
                strNotificationText = "LOW";
            } else if (calibration_percent < 80) {
                strNotificationText = "MEDIUM";
            } else {
                strNotificationText = "HIGH";
            }

            strReturn = String.format("	A6DOF_STATE = %d\n	Calibration = %s",
                    a6dof_state, strNotificationText);
        } else {
            strReturn = "Unknown QDR report type = " + qdrReportType;
        }

        return strReturn;
    }

    // Returns the string representation of the DciQdrLogReport instance
    @Override
    public String toString() {

        String str = "";

        if (qdrReportType == QDR_NAV_REPORT) {
            // Values follow the parse order, but %f prints six decimals, so the text need not
            // match the input string exactly.
            str = String.format(
                    "QDRNAVREPORT,%d,%d,%f,%f,%f,%f,%f,%f,%d,%d,%d,%d,%d",
                    solution_type, nGpsWk, dGpsS, dLat, dLon, dAlt_msl, dSog,
                    dHeading, num_svs_in_sol, numSvInUseGPS,
                    numSvInUseGLO, numSvInUseBDS, numSvInUseGAL);
        } else if (qdrReportType == QDR_DR_NAV_STATE) {
            str = String.format("QDRNAVSTATE,%d,%d", a6dof_state,
                    calibration_percent);
        } else {
            str = "Unknown QDR report type = " + qdrReportType;
        }

        return str;
    }

}
