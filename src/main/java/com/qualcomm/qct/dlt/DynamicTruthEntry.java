/*
 * Holds one point of a time-tagged truth trajectory: position, altitude, horizontal speed and
 * heading, plus a time derived from GPS week and seconds into the week. setUtcMsec turns GPS time
 * into milliseconds on the Unix-epoch scale less a fixed leap-second offset. getEntry uses that
 * value to pick the entry in effect at a given time from a time-ordered list.
 */
package com.qualcomm.qct.dlt;

import java.util.ArrayList;

public class DynamicTruthEntry {
	/**
	 * This is 7 × 24 × 3600 × 1000 milliseconds.
	 */
	static final long MSEC_IN_WEEK = 604800000L;
	static final long gpsUtcDiffSeconds = 315964800L;
	static final long LEAP_SECONDS = 15L;

	protected double lat = 0.0;
	protected double lon = 0.0;
	protected float alt = 0.0f;
	protected long utcMsec = 0;
	protected int gpsWeek = 0;
	protected double gpsSecInWeek = 0.0;
	protected float speed = 0.0f;
	protected float heading = 0.0f;
	
	public long getUtcMsec() {
		return utcMsec;
	}

	/**
	 * Example: week 1 with 0.5 s gives 604800000 + 500 + 315964800000 − 15000 = 316569585500 ms.
	 * The inputs are kept for toString.
	 */
	public void setUtcMsec(int gpsWeek, double gpsSecondsInWeek) {

		utcMsec = (long) gpsWeek * MSEC_IN_WEEK;
		// The sum is computed in double and narrowed to long, so any fraction of a millisecond is
		// dropped.
		utcMsec += 1000.0 * gpsSecondsInWeek;
		utcMsec += gpsUtcDiffSeconds * 1000L;
		// leap second UTC offset
		utcMsec -= LEAP_SECONDS * 1000L;				
		
		this.gpsWeek = gpsWeek;
		this.gpsSecInWeek = gpsSecondsInWeek;
	}
	
	public void setSpeed(float eastVel, float northVel) {
		// Only the horizontal magnitude is kept: east 3 and north 4 give 5.
		speed = (float) Math.sqrt(eastVel * eastVel + northVel *northVel);
	}
	
	public float getSpeed() {
		return speed;
	}

	public void setHeading(float hdng) {
		heading = hdng;
	}

	public float getHeading() {
		return heading;
	}


	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public float getAlt() {
		return alt;
	}

	public void setAlt(float alt) {
		this.alt = alt;
	}
	
	/**
	 * Scans the list in order, which assumes ascending utcMsec, and returns the last entry seen
	 * before the first one later than currUtcMsec. With times 1000, 2000 and 3000, a time of 2500
	 * returns the 2000 entry. A time of 500 returns null. A time of 3500 finishes the loop and
	 * also returns null, as do a null or empty list.
	 */
	public static DynamicTruthEntry getEntry(long currUtcMsec, ArrayList<DynamicTruthEntry> entries) {
		// return a reference to the entry with the 'closest' previous utcMsec
		if (!(entries == null)) {
			if (entries.size() != 0) {
				DynamicTruthEntry retEntry = null;
				for (int i = 0; i < entries.size(); i++) {
					DynamicTruthEntry entry = entries.get(i);
					if (entry.getUtcMsec() > currUtcMsec) {
						// return the previous entry
						return retEntry;
					}
					retEntry = entry;
				}
				return null; //we should never get out of loop through iteration
			}
		}
		return null;
	}
	
	@Override
	public String toString() {
		// string representation for debug
		String result = "";
		result += "GPS Week: " + gpsWeek + ", ";
		result += "Week sec: " + gpsSecInWeek + ", ";
		result += "UTC: " + utcMsec + "\n";
		result += lat + ", ";
		result += lon + ", ";
		result += alt + "\n";			
		return result;
	}
}
