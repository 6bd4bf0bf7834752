/*
 * Holds per-band RF measurement metrics for the band measurement metrics indication. The metrics
 * are filled by parsing a comma-separated text line stored in strInfoJNI into the public int
 * fields. Every metric starts at 0 and changes only when ParseJNIString succeeds past the prefix
 * check.
 */
package com.qualcomm.qti.locapi;

import android.util.Log;

import com.qualcomm.qct.locapi.LocEvent;

public class BandMeasurementMetricsInfo extends LocEvent {
	private static final String TAG = BandMeasurementMetricsInfo.class.getSimpleName();
	/**
	 * The raw text to parse; it must be set before ParseJNIString is called.
	 */
	public  String strInfoJNI;

	public int systemTick = 0;
	public int band1PgaGainDb = 0;
	public int gpsL1caRfStats_valid = 0;
	public int gpsL1bpAmpI = 0;
	public int gpsL1bpAmpQ = 0;
	public int gpsL1jammerPwrDb = 0;
	public int gloG1RfStats_valid = 0;
	public int gloG1bpAmpI = 0;
	public int gloG1bpAmpQ = 0;
	public int gloG1jammerPwrDb = 0;
	public int bdsB1RfStats_valid = 0;
	public int bdsB1bpAmpI = 0;
	public int bdsB1bpAmpQ = 0;
	public int bdsB1jammerPwrDb = 0;
	public int galE1RfStats_valid = 0;
	public int galE1bpAmpI = 0;
	public int galE1bpAmpQ = 0;
	public int galE1jammerPwrDb = 0;
	public int gpsL2cRfStats_valid = 0;
	public int gpsL2bpAmpI = 0;
	public int gpsL2bpAmpQ = 0;
	public int gpsL2jammerPwrDb = 0;
	public int gloG2RfStats_valid = 0;
	public int gloG2bpAmpI = 0;
	public int gloG2bpAmpQ = 0;
	public int gloG2jammerPwrDb = 0;
	public int bdsB2RfStats_valid = 0;
	public int bdsB2bpAmpI = 0;
	public int bdsB2bpAmpQ = 0;
	public int bdsB2jammerPwrDb = 0;
	public int band5PgaGainDb_valid = 0;
	public int band5PgaGainDb = 0;
	public int gpsL5RfStats_valid = 0;
	public int gpsL5bpAmpI = 0;
	public int gpsL5bpAmpQ = 0;
	public int gpsL5jammerPwrDb = 0;
	public int galE5ARfStats_valid = 0;
	public int galE5AbpAmpI = 0;
	public int galE5AbpAmpQ = 0;
	public int galE5AjammerPwrDb = 0;


	/**
	 * Never assigned in the code shown, so it stays BMM_EVENT_INVALID.
	 */
	public int mEventType = BMM_EVENT_INVALID;
	//----------
	// Event types

	/**
	 * Invalid event type.
	 */
	public static final int BMM_EVENT_INVALID = 0x00000000;


	public BandMeasurementMetricsInfo() {
		super(QMI_LOC_GET_BAND_MEASUREMENT_METRICS_IND_V02);
	}

	/**
	 * Returns false for null, empty or wrongly prefixed text, and true after all 40 values are
	 * read. Parse errors are not caught: a non-integer field throws NumberFormatException, and
	 * fewer than 41 tokens throws ArrayIndexOutOfBoundsException. Because fields are assigned in
	 * order, the fields before the failing token keep their new values.
	 */
	public boolean ParseJNIString() {
		Log.d(TAG, "ParseJNIString()");
		if ( strInfoJNI == null) {
			Log.e(TAG,"strInfoJNI null pointer");
			return false;
		}
		if (strInfoJNI.length() == 0) {
			Log.e(TAG,"strInfoJNI empty string");
			return false;
		} else {
			String strCmd = strInfoJNI;  
			Log.d(TAG, "Before Trim");
			// Trimming first lets leading whitespace pass the prefix test and removes trailing
			// whitespace that would break parsing of the last value.
			strCmd = strCmd.trim();
			Log.d(TAG, "Before Splitting");

			final String[] kw = {  "BMM,"                  , //  1
			};

			// The prefix match is case-sensitive and includes the comma, so "BMM" alone or
			// "bmm,..." is rejected.
			if (strCmd.startsWith(kw[0])) {

				// Token 0 is the "BMM" tag itself, so the data values start at index 1. Tokens
				// past index 40 are ignored.
				String arr1[] = strCmd.split(",");

				Log.i(TAG,"Before parsing BMM" + strCmd.toString());
				// individual parsing -> 
				systemTick = Integer.parseInt(arr1[1]); // 2
				band1PgaGainDb =  Integer.parseInt(arr1[2]); // 3
				gpsL1caRfStats_valid = Integer.parseInt(arr1[3]); // 4
				gpsL1bpAmpI = Integer.parseInt(arr1[4]); // 5
				gpsL1bpAmpQ = Integer.parseInt(arr1[5]); // 6
				gpsL1jammerPwrDb = Integer.parseInt(arr1[6]); // 7
				gloG1RfStats_valid = Integer.parseInt(arr1[7]); // 8
				gloG1bpAmpI = Integer.parseInt(arr1[8]); // 9
				gloG1bpAmpQ = Integer.parseInt(arr1[9]); // 10
				gloG1jammerPwrDb = Integer.parseInt(arr1[10]); // 11
				bdsB1RfStats_valid = Integer.parseInt(arr1[11]); // 12
				bdsB1bpAmpI = Integer.parseInt(arr1[12]); // 13
				bdsB1bpAmpQ = Integer.parseInt(arr1[13]); // 14
				bdsB1jammerPwrDb = Integer.parseInt(arr1[14]); // 15
				galE1RfStats_valid = Integer.parseInt(arr1[15]); // 16
				galE1bpAmpI = Integer.parseInt(arr1[16]); // 17
				galE1bpAmpQ = Integer.parseInt(arr1[17]); // 18
				galE1jammerPwrDb = Integer.parseInt(arr1[18]); // 19
				gpsL2cRfStats_valid = Integer.parseInt(arr1[19]); // 20
				gpsL2bpAmpI = Integer.parseInt(arr1[20]); // 21
				gpsL2bpAmpQ = Integer.parseInt(arr1[21]); // 22
				gpsL2jammerPwrDb = Integer.parseInt(arr1[22]); // 23
				gloG2RfStats_valid = Integer.parseInt(arr1[23]); // 24
				gloG2bpAmpI = Integer.parseInt(arr1[24]); // 25
				gloG2bpAmpQ = Integer.parseInt(arr1[25]); // 26
				gloG2jammerPwrDb = Integer.parseInt(arr1[26]); // 27
				bdsB2RfStats_valid = Integer.parseInt(arr1[27]); // 28
				bdsB2bpAmpI = Integer.parseInt(arr1[28]); // 29
				bdsB2bpAmpQ = Integer.parseInt(arr1[29]); // 30
				bdsB2jammerPwrDb = Integer.parseInt(arr1[30]); //31
				band5PgaGainDb_valid = Integer.parseInt(arr1[31]); //32
				band5PgaGainDb = Integer.parseInt(arr1[32]); //33
				gpsL5RfStats_valid = Integer.parseInt(arr1[33]); //34
				gpsL5bpAmpI = Integer.parseInt(arr1[34]); //35
				gpsL5bpAmpQ = Integer.parseInt(arr1[35]); //36
				gpsL5jammerPwrDb = Integer.parseInt(arr1[36]); //37
				galE5ARfStats_valid = Integer.parseInt(arr1[37]); //38
				galE5AbpAmpI = Integer.parseInt(arr1[38]); //39
				galE5AbpAmpQ = Integer.parseInt(arr1[39]); //40
				galE5AjammerPwrDb = Integer.parseInt(arr1[40]); // 41

				Log.i(TAG,"Found values " + band1PgaGainDb +band5PgaGainDb);
			} else {
				return false;
			}
		}
		return true;
	}

}
