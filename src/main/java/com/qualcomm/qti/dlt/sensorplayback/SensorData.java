/*
 * Holds one timestamped three-axis sensor sample, plus an offset and a timer value that the
 * constructor sets to zero for callers to fill in later.
 */
package com.qualcomm.qti.dlt.sensorplayback;

public class SensorData{
	public long gpsMs;
	public int nOffset;
	public long qTimer;
	public double x;
	public double y;
	public double z;
	public SensorData(long _gpsMs, double _x, double _y, double _z) {
		super();
		this.gpsMs = _gpsMs;
		this.x = _x;
		this.y = _y;
		this.z = _z;
		this.qTimer = 0;
		this.nOffset = 0;
	}
	
	/**
	 * Gives "offset,x,y,z" and leaves out gpsMs and qTimer. For example, offset 5 with 1.0, 2.0,
	 * 3.0 gives "5,1.0,2.0,3.0".
	 */
	public String toCmdString() {
		String strTemp = "";
		
		strTemp += Integer.toString(this.nOffset);
		strTemp += ",";
		strTemp += Double.toString(this.x);
		strTemp += ",";
		strTemp += Double.toString(this.y);
		strTemp += ",";
		strTemp += Double.toString(this.z);
		
		return strTemp;
	}
	
};
