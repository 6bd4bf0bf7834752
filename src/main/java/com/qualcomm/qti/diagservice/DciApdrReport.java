/*
 * Holds one APDR statistics report that arrives as a comma-separated string in
 * strApdrReportInfoJNI. ParseJNIString must run first: it fills the type codes, the valid mask and
 * the statistics from fields 1 to 10. toString then turns the type codes into a label, sensor
 * reports combining provider and service names, and prints each statistic only when its valid-mask
 * bit is set, writing "-" otherwise.
 */
package com.qualcomm.qti.diagservice;

import android.util.Log;

import com.qualcomm.qct.locapi.DCILocEventReport;

/**
 * This class is used to encapsulate all information related to L-API DCI APDR reports.
 */
public class DciApdrReport extends DCILocEventReport  {
	
	private static final String TAG = DciApdrReport.class.getSimpleName(); // tag used for logging

    //APDR Stats Type
    private static final int APDR_STATS_TYPE_GNSS = 3;
    private static final int APDR_STATS_TYPE_SENSOR = 4;
    
    //APDR GNSS Report Type
    private static final int APDR_STATS_GNSS_TYPE_POS_RPT = 0;
    private static final int APDR_STATS_GNSS_TYPE_MSR_GPS = 1;
    private static final int APDR_STATS_GNSS_TYPE_MSR_GLO = 2;
    private static final int APDR_STATS_GNSS_TYPE_MSR_BDS = 3;
    private static final int APDR_STATS_GNSS_TYPE_MSR_GAL = 4;

    //APDR Sensor Provider Type
    private static final int APDR_STATS_SNS_PROVICER_TYPE_DEFAULT  = 0;
    private static final int APDR_STATS_SNS_PROVICER_TYPE_SSC  = 1;
    private static final int APDR_STATS_SNS_PROVICER_TYPE_SAMLITE  = 2;
    private static final int APDR_STATS_SNS_PROVICER_TYPE_NATIVE  = 3;

    //APDR Sensor Service Type
    private static final int APDR_STATS_SNS_SERVICE_TYPE_ACCEL = 0;
    private static final int APDR_STATS_SNS_SERVICE_TYPE_GYRO = 1;
    private static final int APDR_STATS_SNS_SERVICE_TYPE_ACCEL_TEMP = 2;
    private static final int APDR_STATS_SNS_SERVICE_TYPE_GYRO_TEMP = 3;
    private static final int APDR_STATS_SNS_SERVICE_TYPE_MAGNETOMETER = 4;
    private static final int APDR_STATS_SNS_SERVICE_TYPE_BAROMETER = 5;

    //APDR Valid Mask
    private static final int APDR_STATS_VALID_STDDEV = 0x0001;
    private static final int APDR_STATS_VALID_AVG = 0x0002;
    private static final int APDR_STATS_VALID_MIN = 0x0004;
    private static final int APDR_STATS_VALID_MAX = 0x0008;
    private static final int APDR_STATS_VALID_SAMPLECOUNT = 0x0010;
    
    /**
     * Input text for ParseJNIString; the fields below are only meaningful after it returns true.
     */
    public String strApdrReportInfoJNI;
    public int nStatsType;
    public int nGnssRptType;
    public int nSnsProviderType;
    public int nSnsServiceType;
    public int nValidMask;
    public double dStdDev;
    public double dAvg;
    public double dMin;
    public double dMax;
    public int nSampleCount;
	//Records the time ticks of the diag event in milliseconds 
    protected double diagTsMs;
	
    //Constructor
    public DciApdrReport() {
        // Tags the report with the APDR report type for the DCILocEventReport base.
        super(DCI_LOCEVENT_REPORT_TYPE_APDR);
    }

    /**
     * Get the time ticks of the diag event in milliseconds
     * @return: diagTsMs
     */
    public double getDiagTsMs() {
        return diagTsMs;
    }

    /**
     * Save the time ticks of the diag event in milliseconds
     * @param newTsMs
     */
    public void setDiagTsMs(double newTsMs) {
        diagTsMs = newTsMs;
    }

    /**
     * Returns true only for a trimmed string starting "APDR," with at least 11 pieces; any
     * non-numeric field throws from the parse calls to the caller.
     */
    public boolean ParseJNIString() {
        Log.d(TAG, "ParseJNIString()" );
        
		if (null == strApdrReportInfoJNI)
			Log.e(TAG, "strPdrReportInfoJNI null pointer" );

        else if (0 == strApdrReportInfoJNI.length())
            Log.e(TAG, "strPdrReportInfoJNI empty string" );

        else {
            String strTemp = strApdrReportInfoJNI.trim();
            if (strTemp.startsWith("APDR,")) {
                // split drops trailing empty strings, so a string ending in empty fields yields
                // fewer pieces and fails the count check below; pieces after index 10 are ignored.
                String[] pieces = strTemp.split(",");
                if (pieces.length < 11) {
                	Log.e(TAG, "Invalid APDR format" );
                	return false;
                }

                // Piece 0 is the "APDR" tag, so the fields start at index 1.
                nStatsType = Integer.parseInt(pieces[1]);
                nGnssRptType = Integer.parseInt(pieces[2]);                
                nSnsProviderType = Integer.parseInt(pieces[3]);
                nSnsServiceType = Integer.parseInt(pieces[4]);
                nValidMask = Integer.parseInt(pieces[5]);
                dStdDev = Double.parseDouble(pieces[6]); 
                dAvg = Double.parseDouble(pieces[7]); 
                dMin = Double.parseDouble(pieces[8]); 
                dMax = Double.parseDouble(pieces[9]); 
                nSampleCount = Integer.parseInt(pieces[10]); 

                return true;
            } else {
            	Log.e(TAG, "strPdrReportInfoJNI is not a vavlid APDR string: " + strApdrReportInfoJNI );
            }
        }
        
        return false;
    }
    
    /**
     * Output is label then five values, e.g. stats type 4, provider 1, service 0, mask 0x0003,
     * stddev 0.5, avg 9.8 gives "SSC:Accel,0.5,9.8,-,-,-".
     */
    @Override
    public String toString() {
        String ret = "";
        
        // The stats type picks which code is labelled: a GNSS report uses nGnssRptType, a sensor
        // report uses provider and service, and any other value yields "Invalid report".
        switch (nStatsType) {
        case APDR_STATS_TYPE_GNSS:
        	ret += getGnssTypeString();
        	break;
       
        case APDR_STATS_TYPE_SENSOR:
        	ret += getSnsTypeString();
        	break;
        	
        default:
        	ret += "Invalid report";
        }
        
        // Each value is gated by its own mask bit, in the order stddev, avg, min, max, sample
        // count; an unset bit writes "-" so the column count never changes.
        ret += ",";
        if (0 != (nValidMask & APDR_STATS_VALID_STDDEV))
        	ret += Double.toString(dStdDev);
        else
        	ret += "-";
        
        ret += ",";
        if (0 != (nValidMask & APDR_STATS_VALID_AVG))
        	ret += Double.toString(dAvg);
        else
        	ret += "-";
        
        ret += ",";
        if (0 != (nValidMask & APDR_STATS_VALID_MIN))
        	ret += Double.toString(dMin);
        else
        	ret += "-";
        
        ret += ",";
        if (0 != (nValidMask & APDR_STATS_VALID_MAX))
        	ret += Double.toString(dMax);
        else
        	ret += "-";
        
        ret += ",";
        if (0 != (nValidMask & APDR_STATS_VALID_SAMPLECOUNT))
        	ret += Integer.toString(nSampleCount);
        else
        	ret += "-";
        return ret;
    }

    /**
     * Codes outside 0 to 4 keep the "Gnss Unknow" default.
     */
    private String getGnssTypeString() {
    	String ret = "Gnss Unknow";
    	switch (nGnssRptType)
    	{
    	case APDR_STATS_GNSS_TYPE_POS_RPT:
    		ret = "Pos Rpt";
    		break;
    	case APDR_STATS_GNSS_TYPE_MSR_GPS:
    		ret = "Msr:GPS";
    		break;
    	case APDR_STATS_GNSS_TYPE_MSR_GLO:
    		ret = "Msr:GLO";
    		break;
    	case APDR_STATS_GNSS_TYPE_MSR_BDS:
    		ret = "Msr:BDS";
    		break;
    	case APDR_STATS_GNSS_TYPE_MSR_GAL:
    		ret = "Msr:GAL";
    		break;
    	}
    	
    	return ret;
    }

    /**
     * Provider and service are looked up separately, so one unknown code still leaves the other
     * name readable.
     */
    private String getSnsTypeString() {
    	String ret = getSnsProviderString();
    	ret += ":";
    	ret += getSnsServiceString();
    	return ret;
    }
    
    private String getSnsProviderString() {
    	String ret = "Sns Provider Unknow";
    	switch (nSnsProviderType){
    	case APDR_STATS_SNS_PROVICER_TYPE_DEFAULT:
    		ret = "Default";
    		break;
    	case APDR_STATS_SNS_PROVICER_TYPE_SSC:
    		ret = "SSC";
    		break;
    	case APDR_STATS_SNS_PROVICER_TYPE_SAMLITE:
    		ret = "Samlite";
    		break;
    	case APDR_STATS_SNS_PROVICER_TYPE_NATIVE:
    		ret = "Native";
    		break;
    	}
    	
    	return ret;
    }
    
    private String getSnsServiceString() {
    	String ret = "Sns Service Unknow";
    	switch (nSnsServiceType) {
    	case APDR_STATS_SNS_SERVICE_TYPE_ACCEL:
    		ret = "Accel";
    		break;
    	case APDR_STATS_SNS_SERVICE_TYPE_GYRO:
    		ret = "Gyro";
    		break;
    	case APDR_STATS_SNS_SERVICE_TYPE_ACCEL_TEMP:
    		ret = "Accel T";
    		break;
    	case APDR_STATS_SNS_SERVICE_TYPE_GYRO_TEMP:
    		ret = "Gyro T";
    		break;
    	case APDR_STATS_SNS_SERVICE_TYPE_MAGNETOMETER:
    		ret = "Mag";
    		break;
    	case APDR_STATS_SNS_SERVICE_TYPE_BAROMETER:
    		ret = "Baro";
    		break;    		
    	}
    	return ret;
    }
}
