package com.qualcomm.qti.locapi;

import android.util.Log;

import com.qualcomm.qct.locapi.LocEvent;

/**
 * Fields are filled from a "STAT," comma-separated string in strInfoJNI, and stay at 0 until a
 * parse succeeds.
 */
public class GnssStatisticsReport extends LocEvent {
	private static final String TAG = "GnssStatisticsReport";
	public  String strInfoJNI;
	//----------
	// Event types

	/**
	 * Invalid event type.
	 */
	public static final int STAT_EVENT_INVALID = 0x00000000;
	

	public float averagePowerConsumed = 0;       //power consumed for one minute is a scaled value, average power consumption rate since last TBF read (10 NHz)
	public int powerConsumptionDuration = 0;      //time since last TBF read, used to scale the powerConsumed field
	public int absValidAge = 0;                   //Time since last relative to a 60 second window expressed in .5 second units, used to scale the powerConsumed field
	public int gpsMsec = 0;                            //brief GPS time


	public GnssStatisticsReport() {
		super(QMI_LOC_GNSS_STATISTICS_REPORT_IND_V02);
	}
	/**
	 * Returns false on null, empty or unprefixed text. Expects at least five fields. For example,
	 * "STAT,1.5,30,120,5000" gives averagePowerConsumed 1.5, duration 30, absValidAge 120 and
	 * gpsMsec 5000.
	 */
	public boolean ParseJNIString() {
		Log.i(TAG,"ParseJNIString: ");
		if ( strInfoJNI == null) {
			Log.e(TAG,"strInfoJNI null pointer");
			return false;
		}
		if (strInfoJNI.length() == 0) {
			Log.e(TAG,"strInfoJNI empty string");
			return false;
		} else {
			String strCmd = strInfoJNI;  
			// Trimming lets the prefix match despite leading whitespace, and keeps a trailing
			// newline out of the last integer.
			strCmd = strCmd.trim();
			Log.i(TAG, "ParseJNIString: The String:: "+strInfoJNI);
			final String[] kw = {  "STAT,"                  , //  1
			};

			if (strCmd.startsWith(kw[0])) {

				// Extra fields are ignored. Fewer than five throws ArrayIndexOutOfBoundsException,
				// which is not caught.
				String arr1[] = strCmd.split(",");

				// individual parsing -> 
				
				averagePowerConsumed = Float.parseFloat(arr1[1]);       //power consumed for one minute is a scaled value, average power consumption rate since last TBF read (10 NHz)
				powerConsumptionDuration = Integer.parseInt(arr1[2]);      //time since last TBF read, used to scale the powerConsumed field
				absValidAge = Integer.parseInt(arr1[3]);                  //Time since last relative to a 60 second window expressed in .5 second units, used to scale the powerConsumed field
				gpsMsec = Integer.parseInt(arr1[4]);                           //brief GPS time

			} else {
				return false;
			}
		}
		return true;
	}

	
}
