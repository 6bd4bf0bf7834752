package com.qualcomm.qti.diagservice;

import android.os.SystemClock;
import android.util.Log;

import com.qualcomm.qct.locapi.DCILocEventReport;

/**
 * This class is used to encapsulate all information related to Diag Clock reports.
 */
public class DciClockReport extends DCILocEventReport {

    private static final String TAG = DciClockReport.class
            .getSimpleName(); // tag used for logging

    public String strDciReportInfoJNI;
    public int nGPSWk;
    public long nGPSMs;
    public long nQTimerMs;
    public long nRecvQTimer; // Timer tick on the application processor when
                             // this Diag event is recevied by L-APIS
    public long nRecvAPTimeMS; // Timer tick on the application processor when
                               // this Diag event is recevied by L-APIS in
                               // milliseconds

    // Records the time ticks of the diag event in milliseconds
    protected double diagTsMs;

    /**
     * Constructor
     */
    public DciClockReport() {

        super(DCI_LOCEVENT_REPORT_TYPE_CLK_RPT);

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

    /**
     * Returns false with no log when the prefix does not match. A malformed number throws
     * NumberFormatException.
     */
    public boolean ParseJNIString() {
        Log.d(TAG, "ParseJNIString()");
        boolean bRet = false;

        if (null == strDciReportInfoJNI) {
            Log.e(TAG, "strDciReportInfoJNI null pointer");
        }

        else if (0 == strDciReportInfoJNI.length()) {
            Log.e(TAG, "strDciReportInfoJNI empty string");
        }

        else {
            String strTemp = strDciReportInfoJNI.trim();
            if (strTemp.startsWith("CLKRPT,")) {
                String[] pieces = strTemp.split(",");
                if (pieces.length < 5) {
                    Log.e(TAG, "Invalid clock report format");
                    return false;
                }

                nGPSWk = Integer.parseInt(pieces[1]);
                // This is parsed as an int, so a value beyond int range throws even though the
                // field is long.
                nGPSMs = Integer.parseInt(pieces[2]);
                nQTimerMs = Long.parseLong(pieces[3]);
                nRecvQTimer = Long.parseLong(pieces[4]);
                // Taken when parsing happens, in milliseconds since boot including deep sleep.
                nRecvAPTimeMS = SystemClock.elapsedRealtime();

                bRet = true;
            }
        }

        return bRet;
    }

    // Returns the string representation of the DciClockReport instance
    @Override
    public String toString() {

        String str = "GPS Time = ";
        str += Integer.toString(nGPSWk);

        str += ",";
        str += Long.toString(nGPSMs);

        str += "; QTimer Ms = ";
        str += Long.toString(nQTimerMs);

        str += "; Recv QTimer Ms = ";
        str += Long.toString(nRecvQTimer);

        str += "; Recv AP Timer Ms = ";
        str += Long.toString(nRecvAPTimeMS);

        return str;
    }

}
