/*
 * Holds one ZPP position result as value fields, each paired with a validity flag, and renders it
 * either as a long multi-line report or as a one-line summary. Setters fill the fields; display
 * and shortDisplay read them and show a value only when its flag is set. The static helpers write
 * timestamped entries to a FileLogger, and each returns at once unless the session config enables
 * periodic ZPP requests. One helper logs a GNSS position event, one fetches and logs the current
 * ZPP result, and one logs a fix-request marker. All three use the same separator, so their
 * entries interleave in one log.
 */
package com.qualcomm.qct.locapi;

import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.utils.FileLogger;
import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.locsession.LocSession;

/**
 * Readers must check each Valid flag first, because a value that was never set keeps its Java
 * default of zero or false.
 */
public class ZPPInfo extends LocIOControl{

	/**
	 * 0 counts as success in both display methods, and only then are the fields shown; 1, 2, 4 and
	 * 6 have names, and any other code prints as UNKNOWN.
	 */
	protected int status;

	protected boolean transactionIdValid;
	protected int transactionId;

	protected boolean latValid;
	protected double lat;

	protected boolean lonValid;
	protected double lon;

	protected boolean horUncCircularValid;
	protected float horUncCircular;

	protected boolean altitudeWrtMeanSeaLevelValid;
	protected float altitudeWrtMeanSeaLevel;

	protected boolean altWrtEllipsoidValid;
	protected float altWrtEllipsoid;

	protected boolean vertUncValid;
	protected float vertUnc;

	protected boolean timeStampUtcValid;
	protected long timeStampUtc;

	protected boolean timeUncValid;
	protected float timeUnc;

	protected boolean horUncEllipseSemiMinorValid;
	protected float horUncEllipseSemiMinor;

	protected boolean horUncEllipseSemiMajorValid;
	protected float horUncEllipseSemiMajor;

	protected boolean horUncEllipseOrientAzimuthValid;
	protected float horUncEllipseOrientAzimuth;

	protected boolean horCircularConfidenceValid;
	protected int horCircularConfidence;
	
	protected boolean horEllipticalConfidenceValid;
	protected int horEllipticalConfidence;
	
	protected boolean horReliabilityValid;
	protected int horReliability;

	protected boolean horSpeedValid;
	protected float horSpeed;

	protected boolean horSpeedUncValid;
	protected float horSpeedUnc;

	protected boolean vertConfidenceValid;
	protected int vertConfidence;

	protected boolean vertReliabilityValid;
	protected int vertReliability;

	protected boolean vertSpeedValid;
	protected float vertSpeed;

	protected boolean vertSpeedUncValid;
	protected float vertSpeedUnc;

	protected boolean headingValid;
	protected float heading;

	protected boolean headingUncValid;
	protected float headingUnc;

	protected boolean magneticDeviationValid;
	protected float magneticDeviation;

	protected boolean technologyMaskValid;
	protected int technologyMask;

	/**
	 * One flag covers all three DOP values, so they are shown or hidden together.
	 */
	protected boolean DOPValid;
	protected float HDOP;
	protected float VDOP;
	protected float PDOP;	

	/**
	 * One flag covers both the week number and the time of week.
	 */
	protected boolean gpsTimeValid;
	protected int gpsWeek;
	protected int gpsTimeOfWeekMs;

	protected boolean timeSrcValid;
	protected int timeSrc;

	/**
	 * 0 labels output "ZPP" and any other value labels it "WWAN ZPP".
	 */
	protected int zppInfoType;

	/**
	 * One flag covers both masks.
	 */
	protected boolean sensorDataUsageValid;
	protected int usageMask;
	protected int aidingIndicatorMask; 
	
	protected boolean gnssSvUsedListValid;
	/**
	 * display reads svsUsedList up to this count, so it must stay between 0 and the array's 80
	 * slots or the loop throws ArrayIndexOutOfBoundsException.
	 */
	protected int gnssSvUsedListLen;
	/**
	 * Fixed 80 slots that start at zero; only the first gnssSvUsedListLen entries are ever
	 * printed.
	 */
	protected int svsUsedList[] = new int[80];
	
	/**
	 * Passes the fixed request code to LocIOControl; every field starts at its default until the
	 * setters fill it.
	 */
	public ZPPInfo() {
		super(LOC_API_2_GET_ZPP_INFO);
	}
	
	/**
	 * A non-static inner class, so creating one needs an enclosing ZPPInfo instance. Its fields
	 * are declared in the order HDOP, PDOP, VDOP, while display prints HDOP, VDOP, PDOP.
	 */
	public class qmiLocDOPStructT_v02
	{
	  float HDOP;
	  float PDOP;
	  float VDOP;

	}  
	
		
	
	/**
	 * Builds the full report by appending blocks. Each block is a "Name Valid: flag" line, then
	 * the value line only if the flag is true, then a blank line. For example, status 6 with type
	 * 0 gives "ZPP:  \nStatus: 6 (TIMEOUT)\n\n" and nothing more.
	 */
	public String display() {

		String name;

		String info = (zppInfoType == 0) ? "ZPP:  \n" : "WWAN ZPP:  \n";

		// Same mapping as in shortDisplay; a new status code must be added to both switches.
		switch (status) {
		case 4:
			name = "ENGINE BUSY";
			break;
		case 6:
			name = "TIMEOUT";
			break;
		case 0:
			name = "SUCCESS";
			break;
		case 1:
			name = "GENERAL FAILURE";
			break;
		case 2:
			name = "UNSUPPORTED";
			break;
		default:
			name = "UNKNOWN";
			break;
		}

		info += "Status: " + status + " (" + name + ")";
		info += "\n\n";

		
		// Any non-success status stops the report after the status line, even if some Valid flags
		// are set.
		if (status == 0) {
			info += "Transaction Id Valid: " + transactionIdValid;
			if (transactionIdValid)
				info += "\n  Transaction Id: " + this.transactionId;
			info += "\n\n";

			info += "Lat Valid: " + latValid;
			if (latValid)
				info += "\n  Lat: " + this.lat;
			info += "\n\n";

			info += "Lon Valid: " + lonValid;
			if (lonValid)
				info += "\n  Lon: " + this.lon;
			info += "\n\n";

			info += "Hor Unc Circular Valid: " + horUncCircularValid;
			if (horUncCircularValid)
				info += "\n  Hor Unc Circular: " + this.horUncCircular + " m";
			info += "\n\n";

			info += "Alt Wrt Ellipsoid Valid: " + altWrtEllipsoidValid;
			if (altWrtEllipsoidValid)
				info += "\n  Alt Wrt Ellipsoid: " + this.altWrtEllipsoid + " m";
			info += "\n\n";

			info += "Vert Unc Valid: " + vertUncValid;
			if (vertUncValid)
				info += "\n  Vert Unc: " + this.vertUnc + " m";
			info += "\n\n";

			info += "Utc Time Valid: " + timeStampUtcValid;
			// The value is printed as raw milliseconds and also passed to
			// GpsDateTime.getTimeString for a readable form.
			if (timeStampUtcValid) {
				info += "\n  Utc Time: " + this.timeStampUtc + " msec";
				info += "\n";
				info += GpsDateTime.getTimeString(this.timeStampUtc);
			}
			info += "\n\n";

			info += "Time Unc Valid: " + timeUncValid;
			if (timeUncValid)
				info += "\n  Time Unc: " + this.timeUnc + " msec";
			info += "\n\n";

			info += "Hor Unc Elps Min Valid: " + horUncEllipseSemiMinorValid;
			if (horUncEllipseSemiMinorValid)
				info += "\n  Hor Unc Elps Min: " + this.horUncEllipseSemiMinor + " m";
			info += "\n\n";

			info += "Hor Unc Elps Maj Valid: " + horUncEllipseSemiMajorValid;
			if (horUncEllipseSemiMajorValid)
				info += "\n  Hor Unc Elps Maj: " + this.horUncEllipseSemiMajor + " m";
			info += "\n\n";

			info += "Hor Unc Elps Ornt Az Valid: " + horUncEllipseOrientAzimuthValid;
			if (horUncEllipseOrientAzimuthValid)
				info += "\n  Hor Unc Elps Ornt Az: " + this.horUncEllipseOrientAzimuth + " m";
			info += "\n\n";

			info += "Hor Cir Conf Valid: " + horCircularConfidenceValid;
			if (horCircularConfidenceValid)
				info += "\n  Hor Cir Conf: " + this.horCircularConfidence;
			info += "\n\n";

			info += "Hor Elps Conf Valid: " + horEllipticalConfidenceValid;
			if (horEllipticalConfidenceValid)
				info += "\n  Hor Elps Conf: " + this.horEllipticalConfidence;
			info += "\n\n";

			info += "Hor Relblty Valid: " + horReliabilityValid;
			if (horReliabilityValid)
				info += "\n  Hor Relblty: " + this.horReliability;
			info += "\n\n";

			info += "Hor Speed Valid: " + horSpeedValid;
			if (horSpeedValid)
				info += "\n  Hor Speed: " + this.horSpeed + " m/s";
			info += "\n\n";

			info += "Hor Speed Unc Valid: " + horSpeedUncValid;
			if (horSpeedUncValid)
				info += "\n  Hor Speed Unc: " + this.horSpeedUnc + " m/s";
			info += "\n\n";

			info += "Alt MSL Valid: " + altitudeWrtMeanSeaLevelValid;
			if (altitudeWrtMeanSeaLevelValid)
				info += "\n  Alt MSL: " + this.altitudeWrtMeanSeaLevel + " m";
			info += "\n\n";

			info += "Vert Conf Valid: " + vertConfidenceValid;
			if (vertConfidenceValid)
				info += "\n  Vert Conf: " + this.vertConfidence;
			info += "\n\n";

			info += "Vert Relblty Valid: " + vertReliabilityValid;
			if (vertReliabilityValid)
				info += "\n  Vert Relblty: " + this.vertReliability;
			info += "\n\n";

			info += "Vert Speed Valid: " + vertSpeedValid;
			if (vertSpeedValid)
				info += "\n  Vert Speed: " + this.vertSpeed + " m/s";
			info += "\n\n";

			info += "Vert Speed Unc Valid: " + vertSpeedUncValid;
			if (vertSpeedUncValid)
				info += "\n  Vert Speed Unc: " + this.vertSpeedUnc + " m/s";
			info += "\n\n";

			info += "Heading Valid: " + headingValid;
			if (headingValid)
				info += "\n  Heading: " + this.heading;
			info += "\n\n";

			info += "Heading Unc Valid: " + headingUncValid;
			if (headingUncValid)
				info += "\n  Heading Unc: " + this.headingUnc;
			info += "\n\n";

			info += "Mag Dev Valid: " + magneticDeviationValid;
			if (magneticDeviationValid)
				info += "\n  Mag Dev: " + this.magneticDeviation;
			info += "\n\n";

			info += "Tech Mask Valid: " + technologyMaskValid;
			if (technologyMaskValid)
				info += "\n  Tech Mask: " + this.technologyMask;
			info += "\n\n";

			info += "DOP Valid: " + DOPValid;
			if (DOPValid) {
				info += "\n  HDOP: " + this.HDOP;
				info += "\n  VDOP: " + this.VDOP;
				info += "\n  PDOP: " + this.PDOP;
			}
			info += "\n\n";

			info += "GPS Time Valid: " + gpsTimeValid;
			if (gpsTimeValid) {
				info += "\n  GPS Week: " + this.gpsWeek;
				info += "\n  GPS TOW: " + this.gpsTimeOfWeekMs + " msec";
			}
			info += "\n\n";

			info += "Time Src Valid: " + timeSrcValid;
			if (timeSrcValid)
				info += "\n  Time Src: " + this.timeSrc;
			info += "\n\n";

			info += "Sensor Usage Valid: " + sensorDataUsageValid;
			if (sensorDataUsageValid)
			{
				info += "\n  Usage Mask: " + this.usageMask;
				info += "\n  Aid Ind Mask: " + this.aidingIndicatorMask;
			}
			info += "\n\n";

			info += "SVs Used List Valid: " + gnssSvUsedListValid;
			if (gnssSvUsedListValid)
			{
				info += "\n  SVs Used Len: " + this.gnssSvUsedListLen;
				// Entries are numbered from 1. For example, length 2 with list {5, 12, ...} prints
				// "1. 5" and "2. 12".
				for (int i = 0; i < gnssSvUsedListLen; i++)
				{
					info += "\n    " + (i+1) + ". " + svsUsedList[i]; 					
				}
				
			}
			info += "\n\n";

		} // if SUCCESS
		

		return info;
	}
	
	/**
	 * One-line summary: header, status name, then for success eight fields in a fixed order. Each
	 * field prints its value or "Not Valid" and ends with ", ", so the string always ends in a
	 * trailing comma and space. For example, status 2 gives "ZPP:  UNSUPPORTED, ".
	 */
	public String shortDisplay() {

		String name;

		// Unlike display, the header has no newline, so the whole summary stays on one line.
		String info = (zppInfoType == 0) ? "ZPP:  " : "WWAN ZPP:  ";

		switch (status) {
		case 4:
			name = "ENGINE BUSY";
			break;
		case 6:
			name = "TIMEOUT";
			break;
		case 0:
			name = "SUCCESS";
			break;
		case 1:
			name = "GENERAL FAILURE";
			break;
		case 2:
			name = "UNSUPPORTED";
			break;
		default:
			name = "UNKNOWN";
			break;
		}

		// Only the name is shown here, not the numeric code, so an unlisted code shows just
		// "UNKNOWN".
		info += name;
		info += ", ";

		if (status == 0) {
			
			// UTC is given as raw milliseconds here, without the formatted time that display adds.
			if (timeStampUtcValid) {
				info += "UTC: " + timeStampUtc + ", ";
			}
			else {
				info += "UTC: Not Valid, ";
			}

			if (latValid) {
				info += "LAT: " + lat + ", ";
			}
			else {
				info += "LAT: Not Valid, ";
			}

			if (lonValid) {
				info += "LON: " + lon + ", ";
			}
			else {
				info += "LON: Not Valid, ";
			}

			if (altWrtEllipsoidValid) {
				info += "ALT: " + altWrtEllipsoid + ", ";
			}
			else {
				info += "ALT: Not Valid, ";
			}

			// HEPE is filled from the circular horizontal uncertainty.
			if (horUncCircularValid) {
				info += "HEPE: " + horUncCircular + ", ";
			}
			else {
				info += "HEPE: Not Valid, ";
			}

			if (vertUncValid) {
				info += "VERT UNC: " + vertUnc + ", ";
			}
			else {
				info += "VERT UNC: Not Valid, ";
			}
			
			if (timeUncValid) {
				info += "TUNC: " + timeUnc + ", ";
			}
			else {
				info += "TUNC: Not Valid, ";
			}

			if (technologyMaskValid) {
				// The mask is printed in hex, so a mask of 18 appears as "0x12".
				info += String.format("TECH MASK:  0x%x, ", technologyMask);
			}
			else {
				info += "TECH MASK: Not Valid, ";
			}


		} // if SUCCESS
		

		return info;
	}


	
	
	/**
	 * Plain accessors. The value setters never touch the matching Valid flag, so callers must set
	 * both for a value to appear.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isTransactionIdValid() {
		return transactionIdValid;
	}
	public void setTransactionIdValid(boolean transactionIdValid) {
		this.transactionIdValid = transactionIdValid;
	}
	public int getTransactionId() {
		return transactionId;
	}
	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}
	                
	public boolean isLatValid() {
		return latValid;
	}
	public void setLatValid(boolean latValid) {
		this.latValid = latValid;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}	
                
	public boolean isLonValid() {
		return lonValid;
	}
	public void setLonValid(boolean lonValid) {
		this.lonValid = lonValid;
	}
	public double getLon() {
		return lon;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}	
                
	public boolean isHorUncCircularvalid() {
		return horUncCircularValid;
	}
	public void setHorUncCircularvalid(boolean horUncCircularvalid) {
		this.horUncCircularValid = horUncCircularvalid;
	}
	public float getHorUncCircular() {
		return horUncCircular;
	}
	public void setHorUncCircular(float horUncCircualar) {
		this.horUncCircular = horUncCircualar;
	}	
                
	public boolean isAltWrtEllipsoidValid() {
		return altWrtEllipsoidValid;
	}
	public void setAltWrtEllipsoidValid(boolean altWrtEllipsoidValid) {
		this.altWrtEllipsoidValid = altWrtEllipsoidValid;
	}
	public float getAltWrtEllipsoid() {
		return altWrtEllipsoid;
	}
	public void setAltWrtEllipsoid(float altWrtEllipsoid) {
		this.altWrtEllipsoid = altWrtEllipsoid;
	}	
                
	public boolean isVertUncValid() {
		return vertUncValid;
	}
	public void setVertUncValid(boolean vertUncValid) {
		this.vertUncValid = vertUncValid;
	}
	public float getVertUnc() {
		return vertUnc;
	}
	public void setVertUnc(float vertUnc) {
		this.vertUnc = vertUnc;
	}	
                
	public boolean isTimeStampUtcValid() {
		return timeStampUtcValid;
	}
	public void setTimeStampUtcValid(boolean timeStampUtcValid) {
		this.timeStampUtcValid = timeStampUtcValid;
	}
	public long getTimeStampUtc() {
		return timeStampUtc;
	}
	public void setTimeStampUtc(long timeStampUtc) {
		this.timeStampUtc = timeStampUtc;
	}	
                
	public boolean isTimeUncValid() {
		return timeUncValid;
	}
	public void setTimeUncValid(boolean timeUncValid) {
		this.timeUncValid = timeUncValid;
	}
	public float getTimeUnc() {
		return timeUnc;
	}
	public void setTimeUnc(float timeUnc) {
		this.timeUnc = timeUnc;
	}	
                
	public boolean isHorSpeedValid() {
		return horSpeedValid;
	}
	public void setHorSpeedValid(boolean horSpeedValid) {
		this.horSpeedValid = horSpeedValid;
	}
	public float getHorSpeed() {
		return horSpeed;
	}
	public void setHorSpeed(float horSpeed) {
		this.horSpeed = horSpeed;
	}	
        
                
	public boolean isHeadingValid() {
		return headingValid;
	}
	public void setHeadingValid(boolean headingValid) {
		this.headingValid = headingValid;
	}
	public float getHeading() {
		return heading;
	}
	public void setHeading(float heading) {
		this.heading = heading;
	}
	
	public int getZppInfoType() {
		return zppInfoType;
	}
	public void setZppInfoType(int zppInfoType) {
		this.zppInfoType = zppInfoType;
	}	

	
	/**
	 * Writes a GNSS position event with the same labels and field order as shortDisplay, so GNSS
	 * and ZPP lines can be compared in one log. pos must not be null, because it is read before
	 * the logger check. With a null logger the string is built but not written.
	 */
	public static void logPosToZpp(ParsedPositionLocEvent pos, FileLogger logger) {
		if (!DLTApplication.getInstance().getSessionConfigParams().isZppPeriodicRequestEnabled()) {
			return;
		}
		
		String info = "GNSS: ";
		// Any session status other than SESSION_STATUS_SUCCESS is reported as NO FIX, not by its
		// own code.
		if (pos.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS) {
			info += "SUCCESS, ";
		}
		else {
			info += "NO FIX, ";
		}

		if (pos.isValidTimestamp_utc()) {
			info += "UTC: " + pos.getTimestamp_utc() + ", ";
		}
		else {
			info += "UTC: Not Valid, ";
		}

		if (pos.isValidLatitude()) {
			info += "LAT: " + pos.getLatitude() + ", ";
		}
		else {
			info += "LAT: Not Valid, ";
		}

		if (pos.isValidLongitude()) {
			info += "LON: " + pos.getLongitude() + ", ";
		}
		else {
			info += "LON: Not Valid, ";
		}

		if (pos.isValidAltitude_wrt_ellipsoid()) {
			info += "ALT: " + pos.getAltitude_wrt_ellipsoid() + ", ";
		}
		else {
			info += "ALT: Not Valid, ";
		}

		if (pos.isValidHor_unc_circular()) {
			info += "HEPE: " + pos.getHor_unc_circular() + ", ";
		}
		else {
			info += "HEPE: Not Valid, ";
		}

		if (pos.isValidUnc_vert()) {
			info += "VERT UNC: " + pos.getVert_unc() + ", ";
		}
		else {
			info += "VERT UNC: Not Valid, ";
		}

		if (pos.isValid_TimeUnc()) {
			info += "TUNC: " + pos.getTime_unc() + ", ";
		}
		else {
			info += "TUNC: Not Valid, ";
		}
		
		if (pos.isValid_TechnologyMask()) {
			info += String.format("TECH MASK:  0x%x, ", pos.getTechnology_mask());
		}
		else {
			info += "TECH MASK: Not Valid, ";
		}


		// Each entry ends with a blank line and a row of asterisks; writeTS stores it in the
		// logger.
		if (logger != null)
			logger.writeTS(info + "\n\n*******************************\n");
	}
	
	
	/**
	 * Fetches the current ZPP result from the session manager, hands it to the LocSession, and
	 * then logs its shortDisplay. A null result is logged as "No Position Available" and a debug
	 * line is written under tag "ZPP".
	 */
	public static void getAndLogZppInfo(LocSession locSession, FileLogger logger) {
		if (!DLTApplication.getInstance().getSessionConfigParams().isZppPeriodicRequestEnabled()) {
			return;
		}
		
		String info;

		ZPPInfo zppInfo = DLTApplication.getInstance().getLocSessionMgr().getZppInfo();

		// Called before the null check, so locSession.fireZppInfo receives the result even when it
		// is null.
		locSession.fireZppInfo(zppInfo);

		if (zppInfo != null) {
			Log.d("ZPP", "getZppInfo() - received info");
			// The one-line summary keeps each log entry to a single line, like the GNSS entries
			// from logPosToZpp.
			info = zppInfo.shortDisplay();
		}
		else {
			Log.d("ZPP", "getZppInfo() - no info available");
			info = "No Position Available";
		}

		if (logger != null)
			logger.writeTS(info + "\n\n*******************************\n");
	}

	/**
	 * Marks in the log where a fix was requested. It is gated by the same config flag, so markers
	 * appear only when ZPP entries do.
	 */
	public static void logFixStartRequest(FileLogger logger) {
		if (!DLTApplication.getInstance().getSessionConfigParams().isZppPeriodicRequestEnabled()) {
			return;
		}
		if (logger != null)
			logger.writeTS("Requesting Fix\n\n*******************************\n");

	}
}
