package com.qualcomm.qct.locapi;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A class representing a parsed position LocEvent event.<br>A generic LocEvent representing a parsed position.
 *
 * This object models a generic LocEvent object representing a parsed position.This is a stateful object.
 *
 */
public class ParsedPositionLocEvent extends LocEvent
{

  /** Report flag mask value indicating that the session status field is valid */
  public static final long VALID_SESSION_STATUS       = 0x00000001;
  
  /** Report flag mask value indicating that the timestamp_calendar field is valid */
  public static final long VALID_TIMESTAMP_CALENDAR   = 0x00000002;
  
  /** Report flag mask value indicating that the UTC timestamp field is valid */
  public static final long VALID_TIMESTAMP_UTC        = 0x00000004;
  
  /** Report flag mask value indicating that the leap seconds field is valid */
  public static final long VALID_LEAP_SECONDS         = 0x00000008;
  
  /** Report flag mask value indicating that the time uncertainty field is valid */
  public static final long VALID_TIME_UNC             = 0x00000010;
  
  /** Report flag mask value indicating that the latitude field is valid */
  public static final long VALID_LATITUDE             = 0x00000020;
  
  /** Report flag mask value indicating that the longitude field is valid */
  public static final long VALID_LONGITUDE            = 0x00000040;
  
  /** Report flag mask value indicating that the altitude_wrt_ellipsoid field is valid */
  public static final long VALID_ALTITUDE_WRT_ELLIPSOID = 0x00000080;
  
  /** Report flag mask value indicating that the altitude_wrt_mean_sea_level field is valid */
  public static final long VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL = 0x00000100;
  
  /** Report flag mask value indicating that the speed_horizontal field is valid */
  public static final long VALID_SPEED_HORIZONTAL     = 0x00000200;
  
  /** Report flag mask value indicating that the speed_vertical field is valid */
  public static final long VALID_SPEED_VERTICAL       = 0x00000400;
  
  /** Report flag mask value indicating that the heading field is valid */
  public static final long VALID_HEADING              = 0x00000800;
  
  /** Report flag mask value indicating that the hor_unc_circular field is valid */
  public static final long VALID_HOR_UNC_CIRCULAR     = 0x00001000;
  
  /** Report flag mask value indicating that the hor_unc_ellipse_semi_major value is valid */
  public static final long VALID_HOR_UNC_ELLI_SEMI_MAJ = 0x00002000;
  
  /** Report flag mask value indicating that the hor_unc_ellipse_semi_minor value is valid */
  public static final long VALID_HOR_UNC_ELLI_SEMI_MIN = 0x00004000;
  
  /** Report flag mask value indicating that the hor_unc_ellips_orient_azimuth value is valid */
  public static final long VALID_HOR_UNC_ELLI_ORIENT_AZIMUTH = 0x00008000;
  
  /** Report flag mask value indicating that the vert_unc field is valid */
  public static final long VALID_VERTICAL_UNC         = 0x00010000;
  
  /** Report flag mask value indicating that the speed_unc field is valid */
  public static final long VALID_SPEED_UNC            = 0x00020000;
  
  /** Report flag mask value indicating that the heading_unc field is valid */
  public static final long VALID_HEADING_UNC          = 0x00040000;
  
  /** Report flag mask value indicating that the confidence_horizontal field is valid */
  public static final long VALID_CONFIDENCE_HORIZONTAL = 0x00080000;
  
  /** Report flag mask value indicating that the confidence_vertical field is valid */
  public static final long VALID_CONFIDENCE_VERTICAL  = 0x00100000;
  
  /** Report flag mask value indicating that the magnetic_deviation field is valid */
  public static final long VALID_MAGNETIC_VARIATION   = 0x00200000;
  
  /** Report flag mask value indicating that the report_technology_mask field is valid */
  public static final long VALID_TECHNOLOGY_MASK      = 0x00400000;
  
  /** Report flag mask value indicating that the hor_reliability field is valid */
  public static final long VALID_HOR_RELIABILITY      = 0x00800000;
  
  /** Report flag mask value indicating that the vert_reliability field is valid */
  public static final long VALID_VERT_RELIABILITY     = 0x01000000;
  
  /** Report flag mask value indicating that the PDOP, HDOP and VDOP fields are valid */
  public static final long VALID_DOP                   = 0x02000000;
  
  /** Report flag mask value indicating that the gps_time_msec_in_week and gps_time_week fields are valid */
  public static final long VALID_GPS_TIME             = 0x04000000;
  
  /** Report flag mask value indicating that time_source field is valid */
  public static final long VALID_TIME_SOURCE          = 0x08000000;
  
  /** Report flag mask value indicating that sensor_data_usage_mask and sensor_data_aiding_ind_mask fields are valid */
  public static final long VALID_SENSOR_DATA          = 0x10000000;
  
  /** Report flag mask value indicating that fix_id field is valid */
  public static final long VALID_FIX_ID               = 0x20000000;
  
  /** Report flag mask value indicating that the Extra field is valid */
  public static final long VALID_EXTRA                = 0x40000000;
  
  
  // Definition for valid field "session_status"
  /** Session status - Session was successful, and a fix is reported */
  public static final long SESSION_STATUS_SUCCESS       = 0;


  /** Session status - The session is still in progress */
  public static final long SESSION_STATUS_IN_PROGRESS   = 1;


  /** Session status - The session failed for a general reason */
  public static final long SESSION_STATUS_GENERAL_FAILURE   = 2;


  /** Session status - Session was stopped before it could fix, probably due to time-out */  
  public static final long SESSION_STATUS_TIMEOUT       = 3;


  /** Session status - Session was ended by the user */
  public static final long SESSION_STATUS_USER_END        = 4;


  /** Session status - The session was requested with a bad parameter */
  public static final long SESSION_STATUS_BAD_PARAMETER  = 5;


  /** Session status - The phone was offline when a session was requested */
  public static final long SESSION_STATUS_PHONE_OFFLINE = 6;


  /** Session status - The engine is locked and cannot process new requests */
  public static final long SESSION_STATUS_ENGINE_LOCKED = 7;


  /** Definition for valid field "technology_mask" */

  /** The information in the LocEvent was derived using A-GNSS */
  public static final int TECHNOLOGY_SATELLITE = 0x01;


  /** The information in the LocEvent was derived using cellular network-based positioning */
  public static final int TECHNOLOGY_CELLID = 0x02;

  /** The information in the LocEvent was derived using wiFi positioning */
  public static final int TECHNOLOGY_WIFI = 0x04;

  /** The information in the LocEvent was derived using sensors such as accelerometer and gyroscope */
  public static final int TECHNOLOGY_SENSORS = 0x08;

  /** The information in the LocEvent was derived using a reference location */
  public static final int TECHNOLOGY_REFERENCE_LOCATION = 0x10;

  /** The information in the LocEvent was derived using an injected coarse position */
  public static final int TECHNOLOGY_INJECTED_COARSE_POSITION = 0x20;

  /** The information in the LocEvent was solved using AFLT (CDMA) only. */
  public static final int TECHNOLOGY_AFLT = 0x40;

  /** The information in the LocEvent was solved using hybrid positioning */
  public static final int TECHNOLOGY_HYBRID = 0x80;

  /** Time source field - The information in the LocEvent timestamp parameter is invalid */
  public static final int TIME_SRC_INVALID = 0;

  /** Time source field - network support providing timestamp */
  public static final int TIME_SRC_NETWORK_TIME_TRANSFER = 1;


  /** Time source field - network support helps time tagging a timestamp to a measurement block */
  public static final int TIME_SRC_NETWORK_TIME_TAGGING = 2;


  /** Time source field - Time source is defined by the application itself. */
  public static final int TIME_SRC_EXTERNAL_INPUT = 3;


  /** Time source field - Time source is decoded from tow */
  public static final int TIME_SRC_TOW_DECODE = 4;


  /** Time source field - Time source is confimed from tow */
  public static final int TIME_SRC_TOW_CONFIRMED = 5;


  /** Time source field - Time source is confirmed from tow and week */
  public static final int TIME_SRC_TOW_AND_WEEK_CONFIRMED = 6;


  /** Time source field - Time source uses a value derived from a nav engine solution fix without time */
  public static final int TIME_SRC_NAV_SOLUTION = 7;


  /** Time source field - Time source uses a solution only fix which, indicates a time solve process, may be dependent on Network fix time solution */
  public static final int TIME_SRC_SOLVE_FOR_TIME = 8;


  /** Definition for valid field "sensor_data_usage_mask" */

  /** Accelerometer data is used in deriving position */
  public static final int SENSOR_USED_ACCEL = 0x01;


  /** Gyroscope data is used in deriving position */
  public static final int SENSOR_USED_GYRO = 0x02;


  /** Definition for valid field "sensor_data_aiding_ind_mask" */

  /** Sensor data is used for aiding heading */
  public static final int SENSOR_AIDED_HEADING = 0x01;


  /** Sensor data is used to aid speed */
  public static final int SENSOR_AIDED_SPEED = 0x02;


  /** Sensor data is used to aid position */
  public static final int SENSOR_AIDED_POSITION = 0x04;


  /** Sensor data is used to aid velocity */
  public static final int SENSOR_AIDED_VELOCITY = 0x08;


  /** Definition for valid field "hor_reliability", "vert_reliability" */

   /** Position reliability is not set */
  public static final int LOC_RELIABILITY_NOT_SET_V02 = 0;

  /** Position reliability is set to a Very Low value indicating that the associated position value should be used with caution */
  public static final int LOC_RELIABILITY_VERY_LOW_V02 = 1;

  /** Position reliability is set to Low, a position with Low Reliability could have an error as large as 500 meters */
  public static final int LOC_RELIABILITY_LOW_V02 = 2;

  /** Position reliability is set to a Medium value, indicates that the position has a 68% confidence horizontally */
  public static final int LOC_RELIABILITY_MEDIUM_V02 = 3;

  /** Position reliability is set to a High value, indicates that a position has a 68% confidence horizontally and a 99% confidence vertically */
  public static final int LOC_RELIABILITY_HIGH_V02 = 4;      
  
  /** The fix session Id field */
  protected int fixSessionId = 0;
  
  /** The Sequence Id of this message */
  protected int seqId = 0;

  /** Mask indicating which fields in this report are valid for use */
  protected long valid_mask;

  /** Session status */
  protected long session_status;

  /** Timestamp (ie, calendar time) */
  protected CalendarTime timestamp_calendar;

  /** UTC timestamp */
  protected long timestamp_utc;

  /** Number of leap seconds, difference between UTC and GPS times provided by receiver */
  protected byte leap_seconds;

  /** Time uncertainty, expressed in milliseconds */
  protected float time_unc;

  /** Latitude in degrees (WGS84) */
  protected double latitude;

  /** Longitude in degrees (WGS84) */
  protected double longitude;

  /** Altitude in meters with respect to the WGS84 ellipsoid */
  protected float altitude_wrt_ellipsoid;

  /** Altitude with respect to mean sea level */
  protected float altitude_wrt_mean_sea_level;

  /** Horizontal Speed in meters/second */
  protected float speed_horizontal;

  /** Vertical Speed in meters/second */
  protected float speed_vertical;

  /** Heading in degrees */
  protected float heading;

  /** Circular horizontal uncertainty (ie, a circle drawn around the point defined by the latitude and longitude fields)
    * of 39% confidence in error expressed in meters
    */
  protected float hor_unc_circular;

  /** Horizontal uncertainty within the ellipse with a 39% confidence of error expressed in meters */
  protected float hor_unc_ellipse_semi_major;

  /** Minor axis of the horizontal uncertainty ellipse with a 39% confidence of error expressed in meters */
  protected float hor_unc_ellipse_semi_minor;

  /** Orientation of the horizontal uncertainty ellipse semi-major axis with respect to true north in degrees */
  protected float hor_unc_ellipse_orient_azimuth;

  /** Vertical uncertainty of 39% confidence in error expressed in meters */
  protected float vert_unc;

  /** Speed uncertainty in meters/second */
  protected float speed_unc;

  /** Uncertainty in heading expressed in degrees */
  protected float heading_unc;

  /** The horizontal unceratinty confidence ranges from 0 to 99 */
  protected byte confidence_horizontal;

  /** The vertical unceratinty confidence ranges from 0 to 99 */
  protected byte confidence_vertical;

  /** Magnetic deviation from true north */
  protected float magnetic_deviation;

  /** Bit-wise mask indicating which technology was used in the generation of the attached information
    * See the definitions in the TECHNOLOGY_* contants above
    */
  protected int technology_mask;

  /** Gregorian calendar timestamp */
  protected GregorianCalendar timestamp_gregorian_calendar;

  /** Java elapsed time in milliseconds from time position was requested */
  protected Date sessionFixRequestTime;

  /** Java elapsed time in milliseconds from time position was received */
  protected Date sessionFixReceiveTime;
  
  /**
   * Not covered by valid_mask and not written by toCsv. It stays 0.0f until setConformityIndex is
   * called, so a reader cannot tell an unset value from a real zero.
   */
  protected float conformityIndex = 0.0f;
  
  /**
   * The batching flag and its color are outside valid_mask and toCsv. They default to false and 0
   * unless set through their own setters.
   */
  protected boolean bLocBatchingFix;
  protected int locbatchingFixColor;

  /** Reliability of horizontal position */
  protected int hor_reliability;

  /** Reliability of vertical position */
  protected int vert_reliability;

  /** Diluation of Precision of current fix */
  protected float pdop;

  /** Horizontal Diluation of Precision of current fix */    
  protected float hdop;

  /** Vertical Diluation of Precision of current fix */
  protected float vdop;

  /** Current GpsWeek as obtained from network time, or SV during glonass time decoding */
  protected int gps_time_week;

  /** Current GpsTimeOfWeek as obtained from network time, or SV during glonass time decoding */
  protected int gps_time_msec_in_week;
  
  /** Time source field :see the TIME_SRC_* above for more details */
  protected int time_source;

  /** Bit-wise mask indicating how sensor data is used during position calculation */
  protected int sensor_data_usage_mask;

  /** Bit-wise mask indicating if position and timing are aided using sensor data */
  protected int sensor_data_aiding_ind_mask;

  /** fix id, this field is mandatory for pre-calculated positions */
  protected int fix_id;

  /** Extra information about this ParsedPositionLocEvent object */
  protected String strExtra;

  /**
   * Constructs a ParsedPositionLocEvent with the event id of 1
   */
  public ParsedPositionLocEvent()
  {
    // Every ParsedPositionLocEvent carries event id 1. Whatever dispatches on that id will treat
    // any instance, including a subclass instance, as a parsed position.
    super( EVENT_PARSED_POSITION_REPORT );
  }
  

  /**
   * Returns the postion data in csv format
   *
   * @return String
   */
  public String toCsv()
  {
    // Column order here is the record format, so moving or inserting a field shifts every later
    // column for whoever parses the line. Every field is written whether or not its valid_mask bit
    // is set, so a reader must check the first column before trusting a value. Unset numeric
    // fields appear as their Java defaults, 0 or 0.0. The calendar timestamps, session and
    // sequence ids, request and receive times, conformity index and batching fields are not part
    // of the record.
    String csv =       
         "" ;
    // valid_mask is written as a plain decimal long, not hex. For example, latitude 0x20 plus
    // longitude 0x40 gives 96 in this column.
    csv = csv + valid_mask + "," ;
    csv = csv + session_status + "," ;
    csv = csv + timestamp_utc + "," ;
    csv = csv + leap_seconds + "," ;
    // Floats are written with Java's default float-to-string form, so a large or small value can
    // come out in exponent notation such as 1.0E-4.
    csv = csv + time_unc + "," ;
    csv = csv + latitude + "," ;
    csv = csv + longitude + "," ;
    csv = csv + altitude_wrt_ellipsoid + "," ;
    csv = csv + altitude_wrt_mean_sea_level + "," ;
    csv = csv + speed_horizontal + "," ;
    csv = csv + speed_vertical + "," ;
    csv = csv + heading + "," ;
    csv = csv + hor_unc_circular + "," ;
    csv = csv + hor_unc_ellipse_semi_major + "," ;
    csv = csv + hor_unc_ellipse_semi_minor + "," ;
    csv = csv + hor_unc_ellipse_orient_azimuth + "," ;
    csv = csv + vert_unc + "," ;
    csv = csv + speed_unc + "," ;
    csv = csv + heading_unc + "," ;
    // The confidence bytes print as signed numbers. Any value above 127 stored in them would come
    // out negative.
    csv = csv + confidence_horizontal + "," ;
    csv = csv + confidence_vertical + "," ;
    csv = csv + magnetic_deviation + "," ;
    csv = csv + technology_mask + "," ;
    csv = csv + hor_reliability + "," ;
    csv = csv + vert_reliability + "," ;
    csv = csv + pdop + "," ;
    csv = csv + hdop + "," ;
    csv = csv + vdop + "," ;
    csv = csv + gps_time_week + "," ;
    csv = csv + gps_time_msec_in_week + "," ;
    // Columns 28 to 34 hold week, msec in week, time source, both sensor masks and fix id. Each
    // pair that shares a valid bit must be read together.
    csv = csv + time_source + "," ;      	
    csv = csv + sensor_data_usage_mask + "," ;
    csv = csv + sensor_data_aiding_ind_mask + "," ;
    csv = csv + fix_id + ",";
    // This is the last column and has no trailing comma. If strExtra was never set, string
    // concatenation writes the text null here. The text is written as is, so a comma inside it
    // adds columns.
    csv = csv + strExtra;  
    return csv;
  }

  /**
   * Returns the Session Id of this locEvent
   * 
   * @return fixSessionId
   */
  public int getFixSessionId()
  {
  	// The session id is not covered by valid_mask. It reads 0 until setFixSessionId is called.
  	return fixSessionId;
  }
  
  /**
   * Sets the Session Id of this locEvent
   * 
   * @param fixId
   */
  public void setFixSessionId( int fixId )
  {
	  this.fixSessionId = fixId;
  }
  
  /**
   * Returns the Sequence Id of this locEvent
   * 
   * @return seqId
   */
  public int getSeqId()
  {
  	// The sequence id is not covered by valid_mask. It reads 0 until setSeqId is called.
  	return seqId;
  }
  
  /**
   * Sets the Sequence Id of this locEvent
   * 
   * @param id
   */
  public void setSeqId( int id )
  {
	  this.seqId = id;
  }

  /**
   * Returns a bit mask indicating which fields in this report are valid for use They are : <br>
   * VALID_SESSION_STATUS, VALID_TIMESTAMP_CALENDAR, VALID_TIMESTAMP_UTC, VALID_LEAP_SECONDS,
   * VALID_TIME_UNC, VALID_LATITUDE, VALID_LONGITUDE, VALID_ALTITUDE_WRT_ELLIPSOID,
   * VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL, VALID_SPEED_HORIZONTAL, VALID_SPEED_VERTICAL, VALID_HEADING,
   * VALID_HOR_UNC_CIRCULAR, VALID_HOR_UNC_ELLI_SEMI_MAJ, VALID_HOR_UNC_ELLI_SEMI_MIN,
   * VALID_HOR_UNC_ELLI_ORIENT_AZIMUTH, VALID_VERTICAL_UNC, VALID_SPEED_UNC, VALID_HEADING_UNC,
   * VALID_CONFIDENCE_HORIZONTAL, VALID_CONFIDENCE_VERTICAL, VALID_MAGNETIC_VARIATION,
   * VALID_TECHNOLOGY_MASK, VALID_HOR_RELIABILITY, VALID_VERT_RELIABILITY,
   * VALID_DOP, VALID_GPS_TIME, VALID_TIME_SOURCE, VALID_SENSOR_DATA, VALID_FIX_ID, VALID_EXTRA
   * @return long
   */
  public long getValid_mask()
  {
    // The mask starts at 0, meaning no field is valid. Each field setter below ORs in its own bit,
    // and no setter except setValid_mask ever clears one.
    return valid_mask;
  }

  /**
   * Sets a bit mask indicating which fields in this report are valid for use
   * They can be: <br>VALID_SESSION_STATUS, VALID_TIMESTAMP_CALENDAR, VALID_TIMESTAMP_UTC,
   * VALID_LEAP_SECONDS, VALID_TIME_UNC, VALID_LATITUDE, VALID_LONGITUDE,
   * VALID_ALTITUDE_WRT_ELLIPSOID, VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL, VALID_SPEED_HORIZONTAL,
   * VALID_SPEED_VERTICAL, VALID_HEADING, VALID_HOR_UNC_CIRCULAR, VALID_HOR_UNC_ELLI_SEMI_MAJ,
   * VALID_HOR_UNC_ELLI_SEMI_MIN, VALID_HOR_UNC_ELLI_ORIENT_AZIMUTH, VALID_VERTICAL_UNC,
   * VALID_SPEED_UNC, VALID_HEADING_UNC, VALID_CONFIDENCE_HORIZONTAL, VALID_CONFIDENCE_VERTICAL,
   * VALID_MAGNETIC_VARIATION, VALID_TECHNOLOGY_MASK, VALID_HOR_RELIABILITY,
   * VALID_VERT_RELIABILITY,
   * VALID_DOP, VALID_GPS_TIME, VALID_TIME_SOURCE, VALID_SENSOR_DATA, VALID_FIX_ID, VALID_EXTRA ;<br>
   * you OR them to set them
   * @param valid_mask
   */
  public void setValid_mask( long  valid_mask )
  {
  	// This replaces the whole mask, unlike the field setters, which only OR in bits. Called after
  	// individual setters, it discards the bits they set. Called before them, their bits are added
  	// on top.
  	this.valid_mask = valid_mask;
  }

  /**
   * Returns the results of the position report, with respect to the <br>
   * request sent to the engine.<br>
   * <b>Valid Values:</b>  on of the SESSION_STATUS_* constants
   *
   * @return long
   * @see #SESSION_STATUS_SUCCESS
   * @see #SESSION_STATUS_IN_PROGRESS
   * @see #SESSION_STATUS_GENERAL_FAILURE
   * @see #SESSION_STATUS_TIMEOUT
   * @see #SESSION_STATUS_USER_END
   * @see #SESSION_STATUS_BAD_PARAMETER
   * @see #SESSION_STATUS_PHONE_OFFLINE
   * @see #SESSION_STATUS_ENGINE_LOCKED
   */
  public long getSession_status()
  {
    return session_status;
  }

  /**
   * Sets the results of the position report, with respect to the <br>
   * request sent to the engine<br>
   * <b>Valid Values:</b>  see session status constants
   * @param session_status
   */
  public void setSession_status( long  session_status )
  {
    // Each setter marks its field valid on write, even when the value passed is a placeholder.
    // Passing 0 here therefore reads back as a valid SESSION_STATUS_SUCCESS.
    valid_mask |= VALID_SESSION_STATUS;

  	this.session_status = session_status;
  }

  /**
   * Returns an object describing the corresponding UTC time
   * (Greenwich Mean Time [GMT]) at which the message was produced
   * by the GPS engine. The VALID_TIMESTAMP_CALENDAR bit indicates if this field is valid.<br>
   *
   * @return CalendarTime
   * @see com.qualcomm.qct.locapi.CalendarTime
   */
  public CalendarTime getTimestamp_calendar()
  {
    return timestamp_calendar;
  }

  /**
   * Sets an object describing the corresponding UTC time
   * (Greenwich Mean Time [GMT]) at which the message was produced
   * by the GPS engine. The VALID_TIMESTAMP_CALENDAR bit indicates if this field is valid.<br>
   * @see com.qualcomm.qct.locapi.CalendarTime
   *
   * @param timestamp_calendar
   */
  public void setTimestamp_calendar( CalendarTime  timestamp_calendar )
  {
    // The bit is set even when null is passed. A set VALID_TIMESTAMP_CALENDAR does not guarantee a
    // non-null getTimestamp_calendar.
    valid_mask |= VALID_TIMESTAMP_CALENDAR;

  	this.timestamp_calendar = timestamp_calendar;
  }

  /**
   * Returns whether the UTC timestamp is valid
   *
   * @return boolean
   */
  public boolean isValidTimestamp_utc()
  {
    // This is true as soon as the bit is set, either by setTimestamp_utc or by setValid_mask.
    return (valid_mask & VALID_TIMESTAMP_UTC ) != 0;
  }

  /**
   * Returns the corresponding UTC time (Greenwich Mean Time [GMT]) at which the
   * message was produced by the GPS engine.
   * The returned number is the number of milliseconds that have
   * passed since Jan 1, 1970 UTC.
   *
   * @return long
   */
  public long getTimestamp_utc()
  {
    return timestamp_utc;
  }

  /**
   * Sets the corresponding UTC time (Greenwich Mean Time [GMT]) at which the
   * message was produced by the GPS engine.
   * The value is the number of milliseconds that have
   * passed since Jan 1, 1970 UTC.
   *
   * @param timestamp_utc
   */
  public void setTimestamp_utc( long timestamp_utc )
  {
    // The value is expected in milliseconds since the epoch. It is stored unchecked, so 0 here
    // still marks the timestamp valid.
    valid_mask |= VALID_TIMESTAMP_UTC;
    this.timestamp_utc = timestamp_utc;
  }

  /**
   * Returns the number of leap seconds (ie, the difference between UTC <br>
   * and GPS times, as provided by the receiver)<br>
   *
   * @return byte
   */
  public byte getLeap_seconds()
  {
    return leap_seconds;
  }

  /**
   * Sets the number of leap seconds (ie, the difference between UTC <br>
   * and GPS times, as provided by the receiver)<br>
   *
   * @param leap_seconds
   */
  public void setLeap_seconds( byte leap_seconds )
  {
    // A byte holds -128 to 127. A caller converting a wider leap-second count must narrow it
    // first.
    valid_mask |= VALID_LEAP_SECONDS;
    this.leap_seconds = leap_seconds;
  }

  /**
   * Returns whether the time uncertainty is valid<br>
   *
   * @return boolean
   */
  public boolean isValid_TimeUnc(){
    return ((valid_mask & VALID_TIME_UNC) != 0);
  }

  /**
   * Returns time uncertainty in milliseconds <br>
   *
   * @return float
   */
  public float getTime_unc()
  {
    return time_unc;
  }

  /**
   * Sets time uncertainty in milliseconds <br>
   *
   * @param time_unc
   */
  public void setTime_unc( float time_unc )
  {
    valid_mask |= VALID_TIME_UNC; 

    this.time_unc = time_unc;
  }

  /**
   * Returns whether latitude is valid
   *
   * @return boolean
   */
  public boolean isValidLatitude(){
    return ((valid_mask & VALID_LATITUDE ) != 0);
  }

  /**
   * Returns the latitude in degrees (WGS84 reference ellipsoid.)
   * Latitude and the longitude define the point at which the average has been computed.<br>
   *
   * @return double
   */
  public double getLatitude()
  {
    return latitude;
  }

  /**
   * Set the latitude in degrees (WGS84 reference ellipsoid.)
   * Latitude and the longitude define the point at which the average has been computed.<br>
   *
   * @param latitude
   */
  public void setLatitude( double latitude )
  {
    valid_mask |= VALID_LATITUDE; 

    this.latitude = latitude;
  }

  /**
   * Returns whether longitude is valid
   *
   * @return boolean
   */
  public boolean isValidLongitude(){
    return ((valid_mask & VALID_LONGITUDE ) != 0);
  }

  /**
   * Returns the longitude in degrees (WGS84 reference ellipsoid.)
   * Latitude and the longitude define the point at which the average has been computed.<br>
   *
   * @return double
   */
  public double getLongitude()
  {
    return longitude;
  }

  /**
   * Sets the longitude in degrees (WGS84 reference ellipsoid.)
   * Latitude and the longitude define the point at which the average has been computed.<br>
   *
   * @param longitude
   */
  public void setLongitude( double longitude )
  {
    valid_mask |= VALID_LONGITUDE; 

    this.longitude = longitude;
  }

  /**
   * Returns whether altitude with respect to WGS-84 ellipsoid is valid
   *
   * @return boolean
   */
  public boolean isValidAltitude_wrt_ellipsoid(){
    return ((valid_mask & VALID_ALTITUDE_WRT_ELLIPSOID ) != 0);
  }

  /**
   * Returns altitude with respect to WGS-84 ellipsoid, expressed in meters<br>
   *
   * @return float
   */
  public float getAltitude_wrt_ellipsoid()
  {
    return altitude_wrt_ellipsoid;
  }

  /**
   * Sets altitude with respect to WGS-84 ellipsoid, expressed in meters<br>
   *
   * @param altitude_wrt_ellipsoid
   */
  public void setAltitude_wrt_ellipsoid( float altitude_wrt_ellipsoid )
  {
    valid_mask |= VALID_ALTITUDE_WRT_ELLIPSOID; 

    this.altitude_wrt_ellipsoid = altitude_wrt_ellipsoid;
  }

  /**
   * Returns altitude specified with respect to mean sea level,<br>
   * expressed in meters<br>
   *
   * @return float
   */
  public float getAltitude_wrt_mean_sea_level()
  {
    // This field has no isValid accessor. Test VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL in getValid_mask
    // directly.
    return altitude_wrt_mean_sea_level;
  }

  /**
   * Sets altitude specified with respect to mean sea level,<br>
   * expressed in meters<br>
   *
   * @param altitude_wrt_mean_sea_level
   */
  public void setAltitude_wrt_mean_sea_level( float altitude_wrt_mean_sea_level )
  {
    valid_mask |= VALID_ALTITUDE_WRT_MEAN_SEA_LEVEL; 

    this.altitude_wrt_mean_sea_level = altitude_wrt_mean_sea_level;
  }

  /**
   * Returns whether speed_horizontal is valid
   *
   * @return boolean
   */
  public boolean isValidSpeed_horizontal(){
    return ((valid_mask & VALID_SPEED_HORIZONTAL ) != 0);
  }

  /**
   * Returns the horizontal speed in meters/second<br>
   *
   * @return float
   */
  public float getSpeed_horizontal()
  {
    return speed_horizontal;
  }

  /**
   * Set the horizontal speed in meters/second<br>
   *
   * @param speed_horizontal
   */
  public void setSpeed_horizontal( float speed_horizontal )
  {
    valid_mask |= VALID_SPEED_HORIZONTAL; 
    this.speed_horizontal = speed_horizontal;
  }

  /**
   * Returns whether speed_vertical is valid
   *
   * @return boolean
   */
  public boolean isValidSpeed_vertical(){
    return ((valid_mask & VALID_SPEED_VERTICAL ) != 0);
  }

  /**
   * Returns the vertical speed in meters/second<br>
   *
   * @return float
   */
  public float getSpeed_vertical()
  {
    return speed_vertical;
  }

  /**
   * Sets the vertical speed in meters/second<br>
   *
   * @param speed_vertical
   */
  public void setSpeed_vertical( float speed_vertical )
  {
    valid_mask |= VALID_SPEED_VERTICAL;
    this.speed_vertical = speed_vertical;
  }

  /**
   * Returns whether heading is valid
   *
   * @return boolean
   */
  public boolean isValidHeading(){
    return ((valid_mask & VALID_HEADING ) != 0);
  }

  /**
   * Returns the heading in degrees<br>
   *
   * @return float
   */
  public float getHeading()
  {
    return heading;
  }

  /**
   * Sets the heading in degrees<br>
   *
   * @param heading
   */
  public void setHeading( float heading )
  {
    valid_mask |= VALID_HEADING; 

    this.heading = heading;
  }

  /**
   * Returns whether hor_unc_circular is valid
   *
   * @return boolean
   */
  public boolean isValidHor_unc_circular(){
    return ((valid_mask & VALID_HOR_UNC_CIRCULAR ) != 0);
  }

  /**
   * Returns circular horizontal uncertainty (ie, a circle drawn around the point defined <br>
   * by the latitude and longitude fields) of 39% confidence in error <br>
   * expressed in meters<br>
   *
   * @return float
   */
  public float getHor_unc_circular()
  {
    return hor_unc_circular;
  }

  /**
   * Sets circular horizontal uncertainty (ie, a circle drawn around the point defined <br>
   * by the latitude and longitude fields) of 39% confidence in error <br>
   * expressed in meters<br>
   *
   * @param hor_unc_circular
   */
  public void setHor_unc_circular( float hor_unc_circular )
  {
    valid_mask |= VALID_HOR_UNC_CIRCULAR; 

    this.hor_unc_circular = hor_unc_circular;
  }

  /**
   * Returns horizontal uncertainty within the ellipse with a <br>
   * 39% confidence of error expressed in meters<br>
   *
   * @return float
   */
  public float getHor_unc_ellipse_semi_major()
  {
    return hor_unc_ellipse_semi_major;
  }

  /**
   * Returns whether hor_unc_ellipse_semi_major is valid
   *
   * @return boolean
   */
  public boolean isValidUnc_ellpise_semi_major(){
    return ((valid_mask & VALID_HOR_UNC_ELLI_SEMI_MAJ ) != 0);
  }

  /**
   * Sets horizontal uncertainty within the ellipse with a <br>
   * 39% confidence of error expressed in meters<br>
   *
   * @param hor_unc_ellipse_semi_major
   */
  public void setHor_unc_ellipse_semi_major( float hor_unc_ellipse_semi_major )
  {
    valid_mask |= VALID_HOR_UNC_ELLI_SEMI_MAJ; 

    this.hor_unc_ellipse_semi_major = hor_unc_ellipse_semi_major;
  }

  /**
   * Returns whether hor_unc_ellipse_semi_minor is valid
   *
   * @return boolean
   */
  public boolean isValidUnc_ellpise_semi_minor(){
    return ((valid_mask & VALID_HOR_UNC_ELLI_SEMI_MIN ) != 0);
  }

  /**
   * Returns minor axis ([semi-minor axis] The minor axis is the shortest diameter, crossing<br>
   * through the middle of an ellipse.) of horizontal uncertainty <br>
   * ellipse with a 39% confidence of error expressed in meters<br>
   *
   * @return float
   */
  public float getHor_unc_ellipse_semi_minor()
  {
    return hor_unc_ellipse_semi_minor;
  }

  /**
   * Sets minor axis ([semi-minor axis] The minor axis is the shortest diameter crossing<br>
   * through the middle of an ellipse.) of horizontal uncertainty <br>
   * ellipse with a 39% confidence of error expressed in meters<br>
   *
   * @param hor_unc_ellipse_semi_minor
   */
  public void setHor_unc_ellipse_semi_minor( float hor_unc_ellipse_semi_minor )
  {
    valid_mask |= VALID_HOR_UNC_ELLI_SEMI_MIN; 
    this.hor_unc_ellipse_semi_minor = hor_unc_ellipse_semi_minor;
  }

  /**
   * Returns whether hor_unc_ellipse_orient_azimuth is valid
   *
   * @return boolean
   */
  public boolean isValidUnc_ellipse_orient_azimuth(){
    return ((valid_mask & VALID_HOR_UNC_ELLI_ORIENT_AZIMUTH ) != 0);
  }

  /**
   * Returns the orientation of the horizontal uncertainty ellipse semi-major<br>
   * axis with respect to true north in degrees<br>
   *
   * @return float
   */
  public float getHor_unc_ellipse_orient_azimuth()
  {
    return hor_unc_ellipse_orient_azimuth;
  }

  /**
   * Sets the orientation of the horizontal uncertainty ellipse semi-major<br>
   * axis with respect to true north in degrees<br>
   *
   * @param hor_unc_ellipse_orient_azimuth
   */
  public void setHor_unc_ellipse_orient_azimuth(
      float hor_unc_ellipse_orient_azimuth )
  {
    valid_mask |= VALID_HOR_UNC_ELLI_ORIENT_AZIMUTH; 

    this.hor_unc_ellipse_orient_azimuth = hor_unc_ellipse_orient_azimuth;
  }

  /**
   *
   * Returns whether vertical uncertainty is valid
   *
   * @return boolean
   */
  public boolean isValidUnc_vert(){
    return ((valid_mask & VALID_VERTICAL_UNC ) != 0);
  }

  /**
   * Returns the vertical uncertainty of 39% confidence in error expressed in meters<br>
   *
   * @return float
   */
  public float getVert_unc()
  {
    return vert_unc;
  }

  /**
   * Sets vertical uncertainty of 39% confidence in error expressed in meters<br>
   *
   * @param vert_unc
   */
  public void setVert_unc( float vert_unc )
  {
    valid_mask |= VALID_VERTICAL_UNC; 
    this.vert_unc = vert_unc;
  }

  /**
   * Returns whether speed uncertainty is valid
   *
   * @return boolean
   */
  public boolean isValidUnc_speed(){
    return ((valid_mask & VALID_SPEED_UNC ) != 0);
  }


  /**
   * Returns speed uncertainty in meters/second<br>
   *
   * @return float
   */
  public float getSpeed_unc()
  {
    return speed_unc;
  }

  /**
   * Sets speed uncertainty in meters/second<br>
   *
   * @param speed_unc
   */
  public void setSpeed_unc( float speed_unc )
  {
    valid_mask |= VALID_SPEED_UNC; 

    this.speed_unc = speed_unc;
  }

  /**
   * Returns whether heading uncertainty is valid
   *
   * @return boolean
   */
  public boolean isValidUnc_heading(){
    return ((valid_mask & VALID_HEADING_UNC ) != 0);
  }

  /**
   * Returns the uncertainty in heading expressed in degrees<br>
   *
   * @return float
   */
  public float getHeading_unc()
  {
    return heading_unc;
  }

  /**
   * Set the uncertainty in heading expressed in degrees<br>
   *
   * @param heading_unc
   */
  public void setHeading_unc( float heading_unc )
  {
    valid_mask |= VALID_HEADING_UNC; 

    this.heading_unc = heading_unc;
  }

  /**
   * Returns whether confidence horizontal is valid
   *
   * @return boolean
   */
  public boolean isValidConfidence_hor(){
    return ((valid_mask & VALID_CONFIDENCE_HORIZONTAL ) != 0);
  }

  /**
   * Returns the horizontal confidence confidence (0-99)<br>
   *
   * @return byte
   */
  public byte getConfidence_horizontal()
  {
    // This is returned as a signed byte, so a stored value above 127 reads back negative.
    return confidence_horizontal;
  }

  /**
   * Sets the horizontal confidence confidence (0-99)<br>
   *
   * @param confidence_horizontal
   */
  public void setConfidence_horizontal( byte confidence_horizontal )
  {
    valid_mask |= VALID_CONFIDENCE_HORIZONTAL; 
    this.confidence_horizontal = confidence_horizontal;
  }

  /**
   * Returns whether confidence vertical is valid
   *
   * @return boolean
   */
  public boolean isValidConfidence_vert(){
    return ((valid_mask & VALID_CONFIDENCE_VERTICAL ) != 0);
  }

  /**
   * Returns the vertical uncertainty confidence ranges from 0 to 99<br>
   *
   * @return byte
   */
  public byte getConfidence_vertical()
  {
    return confidence_vertical;
  }

  /**
   * Sets the vertical uncertainty confidence ranges from 0 to 99<br>
   *
   * @param confidence_vertical
   */
  public void setConfidence_vertical( byte confidence_vertical )
  {
    valid_mask |= VALID_CONFIDENCE_VERTICAL;
    this.confidence_vertical = confidence_vertical;
  }

  /**
   * Returns magnetic deviation from true north
   *
   * @return float
   */
  public float getMagnetic_deviation()
  {
    // This field has no isValid accessor. Its bit is named VALID_MAGNETIC_VARIATION, not after the
    // field.
    return magnetic_deviation;
  }

  /**
   * Sets magnetic deviation from true north
   *
   * @param magnetic_deviation
   */
  public void setMagnetic_deviation( float magnetic_deviation )
  {
    // The bit set here is VALID_MAGNETIC_VARIATION. Code looking for a mask constant named after
    // magnetic_deviation will not find one.
    valid_mask |= VALID_MAGNETIC_VARIATION; 
    this.magnetic_deviation = magnetic_deviation;
  }

  /**
   * Returns whether technology mask is valid
   *
   * @return boolean
   */
  public boolean isValid_TechnologyMask(){
    return ((valid_mask & VALID_TECHNOLOGY_MASK ) != 0);
  }

  /**
   * Returns the report technology mask, see the info above for TECHNOLOGY_ constants
   *
   * @return int
   */
  public int getTechnology_mask()
  {
    return technology_mask;
  }

  /**
   * Sets the report technology mask, see the info above for TECHNOLOGY_ constants
   *
   * @param technology_mask
   */
  public void setTechnology_mask( int technology_mask )
  {
    valid_mask |= VALID_TECHNOLOGY_MASK; 
    this.technology_mask = technology_mask;
  }

  /**
   * Returns the Gregorian calendar timestamp<br>
   *
   * @return GregorianCalendar
   */
  public GregorianCalendar getTimestamp_gregorian_calendar()
  {
    // This is separate from timestamp_calendar and not covered by valid_mask. It may be null if
    // never set.
    return timestamp_gregorian_calendar;
  }

  /**
   * Sets the Gregorian calendar timestamp<br>
   *
   * @param timestamp_calendar
   */
  public void setTimestamp_gregorian_calendar( GregorianCalendar timestamp_calendar )
  {
    // This stores the caller's calendar object, not a copy. Later changes to it by the caller show
    // through this getter.
    this.timestamp_gregorian_calendar = timestamp_calendar;
  }

  /**
   * Returns the time when this position was requested<br>
   *
   * @return the Date
   */
  public Date getSessionFixRequestTime()
  {
    return sessionFixRequestTime;
  }

  /**
   * Sets the time this position was requested<br>
   *
   * @param sessionRequestTime
   */
  public void setSessionFixRequestTime( Date sessionRequestTime )
  {
    // This stores the caller's Date object. getSessionTimeToFix needs both this and the receive
    // time to be non-null.
    this.sessionFixRequestTime = sessionRequestTime;
  }

  /**
   * Returns the time that this position was received<br>
   *
   * @return the Date
   */
  public Date getSessionFixReceiveTime()
  {
    return sessionFixReceiveTime;
  }

  /**
   * Sets the time this position was received<br>
   *
   * @param sessionReceiveTime
   */
  public void setSessionFixReceiveTime( Date sessionReceiveTime )
  {
    // This stores the caller's Date object. Setting it before the request time is fine, since the
    // difference is taken only when getSessionTimeToFix is called.
    this.sessionFixReceiveTime = sessionReceiveTime;
  }



  /**
   * Returns whether horizontal reliability is valid
   *
   * @return boolean
   */
  public boolean isValidHor_reliability(){
    return ((valid_mask & VALID_HOR_RELIABILITY ) != 0);
  }

  /**
   * Returns the horizontal position report reliability for valid fields. See the LOC_RELIABILITY_* constants<br>
   *
   * @return int
   */
  public int getHor_reliability()
  {
    return hor_reliability;
  }

  /**
   * Sets the horizontal position report reliability for valid fields. See the LOC_RELIABILITY_* constants<br>
   *
   * @param hor_reliability
   */
  public void setHor_reliability( int hor_reliability )
  {
    valid_mask |= VALID_HOR_RELIABILITY; 
    this.hor_reliability = hor_reliability;
  }

  /**
   * Returns whether vertical reliability is valid
   *
   * @return boolean
   */
  public boolean isValidVert_reliability(){
    return ((valid_mask & VALID_VERT_RELIABILITY ) != 0);
  }

  /**
   * Returns the vertical position report reliability for valid fields. See the LOC_RELIABILITY_* constants<br>
   *
   * @return int
   */
  public int getVert_reliability()
  {
    return vert_reliability;
  }

  /**
   * Sets the vertical position report reliability for valid fields. See the LOC_RELIABILITY_* constants<br>
   *
   * @param vert_reliability
   */
  public void setVert_reliability( int vert_reliability )
  {
    valid_mask |= VALID_VERT_RELIABILITY; 
			// The value is not checked against the LOC_RELIABILITY_* range of 0 to 4.
			this.vert_reliability = vert_reliability;
  }


  /**
   * Returns whether these DOP are valid
   *
   * @return boolean
   */
  public boolean isValidDop(){
    return ((valid_mask & VALID_DOP ) != 0);
  }

  /**
   * Returns the Diluation of Precision of current fix. Range: 1 to 50<br>
   *
   * @return float
   */
  public float getPdop()
  {
    return pdop;
  }

  /**
   * Sets the Diluation of Precision of current fix. Range: 1 to 50<br>
   *
   * @param pdop
   */
  public void setPdop( float pdop )
  {
    // One bit covers all three DOP values. Setting only pdop makes isValidDop true while hdop and
    // vdop still read 0.0.
    valid_mask |= VALID_DOP; 
    this.pdop = pdop;
  }


  /**
   * Returns the Horizontal Diluation of Precision of current fix. Range: 1 to 50<br>
   *
   * @return float
   */
  public float getHdop()
  {
    return hdop;
  }

  /**
   * Sets the Horizontal Diluation of Precision of current fix. Range: 1 to 50<br>
   *
   * @param hdop
   */
  public void setHdop( float hdop )
  {
    // This shares VALID_DOP with pdop and vdop. See setPdop.
    valid_mask |= VALID_DOP; 

    this.hdop = hdop;
  }


  /**
   * Returns the Vertical Diluation of Precision of current fix. Range: 1 to 50<br>
   *
   * @return float
   */
  public float getVdop()
  {
    return vdop;
  }

  /**
   * Sets the Vertical Diluation of Precision of current fix. Range: 1 to 50<br>
   *
   * @param vdop
   */
  public void setVdop( float vdop )
  {
    valid_mask |= VALID_DOP; 
    // This shares VALID_DOP with pdop and hdop. See setPdop.
    this.vdop = vdop;
  }



  /**
   * Returns whether time field is valid
   *
   * @return boolean
   */
  public boolean isValidGPS_time(){
    return ((valid_mask & VALID_GPS_TIME ) != 0);
  }

  /**
   * Returns the Current GpsWeek as obtained from network time, or SV during glonass time decoding<br>
   *
   * @return int
   */
  public int getGps_time_week()
  {
    return gps_time_week;
  }

  /**
   * Sets the Current GpsWeek as obtained from network time, or SV during glonass time decoding<br>
   *
   * @param gps_time_week
   */
  public void setGps_time_week( int gps_time_week )
  {
    // Week and msec-in-week share VALID_GPS_TIME. Setting only the week leaves the msec field at 0
    // yet reported as valid.
    valid_mask |= VALID_GPS_TIME; 
    this.gps_time_week = gps_time_week;
  }

  /**
   * Returns the Current GpsTimeOfWeek as obtained from network time, or SV during glonass time decoding<br>
   *
   * @return gps_time_msec_in_week
   */
  public int getGps_time_msec_in_week()
  {
    return gps_time_msec_in_week;
  }

  /**
   * Sets the Current GpsTimeOfWeek as obtained from network time, or SV during glonass time decoding<br>
   *
   * @param gps_time_msec_in_week
   */
  public void setGps_time_msec_in_week( int gps_time_msec_in_week )
  {
    // This shares VALID_GPS_TIME with the week. A week holds 604800000 ms, which fits in an int.
    valid_mask |= VALID_GPS_TIME; 

    this.gps_time_msec_in_week = gps_time_msec_in_week;
  }


  /**
   * Returns whether time source is valid
   *
   * @return boolean
   */
  public boolean isValidTime_source(){
    return ((valid_mask & VALID_TIME_SOURCE ) != 0);
  }

  /**
   * Returns the Time source field: see the TIME_SRC_* constants for details<br>
   *
   * @return int
   */
  public int getTime_source()
  {
    return time_source;
  }

  /**
   * Sets the Time source field: see the TIME_SRC_* constants for details<br>
   *
   * @param time_source
   */
  public void setTime_source( int time_source )
  {
    valid_mask |= VALID_TIME_SOURCE; 
    this.time_source = time_source;
  }


  /**
   * Returns whether sensor data usage mask is valid
   *
   * @return boolean
   */
  public boolean isValidSensor_data(){
    return ((valid_mask & VALID_SENSOR_DATA ) != 0);
  }

  /**
   * Returns the bit-wise mask indicating how sensor data is used during position calculation. See the SENSOR_USED_* const for details<br>
   *
   * @return int
   */
  public int getSensor_data_usage_mask()
  {
    return sensor_data_usage_mask;
  }


  /**
   * Sets the bit-wise mask indicating how sensor data is used during position calculation. See the SENSOR_USED_* const for details<br>
   *
   * @param sensor_data_usage_mask
   */
  public void setSensor_data_usage_mask( int sensor_data_usage_mask )
  {
    // Both sensor masks share VALID_SENSOR_DATA. Setting one marks the other valid too, even
    // though it still reads 0.
    valid_mask |= VALID_SENSOR_DATA; 
    this.sensor_data_usage_mask = sensor_data_usage_mask;
  }

  /**
   * Returns if position and timing are aided using sensor data. See the SENSOR_AIDED_* const for details<br>
   *
   * @return int
   */
  public int getSensor_data_aiding_ind_mask()
  {
    return sensor_data_aiding_ind_mask;
  }

  /**
   * Sets if position and timing are aided using sensor data. See the SENSOR_AIDED_* const for details<br>
   *
   * @param sensor_data_aiding_ind_mask
   */
  public void setSensor_data_aiding_ind_mask( int sensor_data_aiding_ind_mask )
  {
    // This shares VALID_SENSOR_DATA with the usage mask. See setSensor_data_usage_mask.
    valid_mask |= VALID_SENSOR_DATA; 

    this.sensor_data_aiding_ind_mask = sensor_data_aiding_ind_mask;
  }


  /**
   * Returns whether FixId is valid
   *
   * @return boolean
   */
  public boolean isValidFix_id(){
    return ((valid_mask & VALID_FIX_ID ) != 0);
  }


  /**
   * Returns the fix id
   *
   * @return int
   */
  public int getFix_id()
  {
    return fix_id;
  }

  /**
   * Sets the fix id
   *
   * @param fix_id
   */
  public void setFix_id( int fix_id )
  {
    // The fix id is separate from fixSessionId, and only this one is tracked by valid_mask.
    valid_mask |= VALID_FIX_ID; 

    this.fix_id = fix_id;
  }

  /**
   * Returns whether Extra is valid
   *
   * @return boolean
   */
  public boolean isValidExtra(){
    return ((valid_mask & VALID_EXTRA ) != 0);
  }

  /**
   * Returns extra information about this ParsedPositionLocEvent object <br>
   *
   * @return String
   */
  public String getExtra()
  {
    return strExtra;
  }

  /**
   * Sets the extra information about this ParsedPositionLocEvent object <br>
   *
   * @param strExtra
   */
  public void setExtra( String strExtra )
  {
    // VALID_EXTRA is set even for a null argument. toCsv would then print null while the mask says
    // the field is valid.
    valid_mask |= VALID_EXTRA; 

    this.strExtra = strExtra;
  }	


  ///////////////////////////////////////////////////////
  ////////// SOME HELPER FUNCTIONS FOR PROGRAMMERS  /////
  ///////////////////////////////////////////////////////

  /**
   * Returns the elapsed time (java) from the start of the fix
   * to the point when the data is reported
   *
   *
   * @return long numMilliseconds
   */
  public long getSessionTimeToFix()
  {
    // Both Dates must have been set, or this throws NullPointerException. For example, a request
    // at 1000 ms and a receive at 3500 ms return 2500. The result is negative if the receive time
    // is earlier.
    return sessionFixReceiveTime.getTime() - sessionFixRequestTime.getTime();
  }
  
  /**
   * Returns a String representation of the session status
   *
   *
   * @return String
   */
  public static String convertSessionStatusToString( long session_status )
  {
    // This text is returned for any value that matches none of the eight SESSION_STATUS_*
    // constants.
    String statusMsg = "Undefined error"; //Capture errors without message.
    // The cast keeps only the low 32 bits of the long. So 0x100000001L matches
    // SESSION_STATUS_IN_PROGRESS and returns In progress.
    switch ( (int) session_status )
    {
      case (int)ParsedPositionLocEvent.SESSION_STATUS_SUCCESS:       statusMsg = "Success"; break;
      case (int)ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS:   statusMsg = "In progress"; break;
      case (int)ParsedPositionLocEvent.SESSION_STATUS_GENERAL_FAILURE:   statusMsg = "General failure"; break;
      case (int)ParsedPositionLocEvent.SESSION_STATUS_TIMEOUT:       statusMsg = "Timeout"; break;
      case (int)ParsedPositionLocEvent.SESSION_STATUS_USER_END:        statusMsg = "User end"; break;
      case (int)ParsedPositionLocEvent.SESSION_STATUS_BAD_PARAMETER:  statusMsg = "Bad parameter"; break;
      case (int)ParsedPositionLocEvent.SESSION_STATUS_PHONE_OFFLINE: statusMsg = "Phone offline"; break;
      case (int)ParsedPositionLocEvent.SESSION_STATUS_ENGINE_LOCKED:   statusMsg = "Engine locked"; break;
    }
    return statusMsg;
  }



  /**
   * This is a plain flag outside valid_mask. It defaults to false.
   */
  public boolean IsLocBatchingFix()
  {
  	return bLocBatchingFix;
  }

  public void setLocBatchingFixFlag(boolean _bLocBatchingFix)
  {
    this.bLocBatchingFix = _bLocBatchingFix;
  }

  /**
   * The color is stored as given, with no range check. It defaults to 0.
   */
  public int getLocbatchingFixColor() {
    return locbatchingFixColor;
  }

  public void setLocbatchingFixColor(int locbatchingFixColor) {
    this.locbatchingFixColor = locbatchingFixColor;
  }


  /**
   * This returns 0.0f until set, and no mask bit separates that default from a real value.
   */
  public float getConformityIndex() {
    return conformityIndex;
  }

  public void setConformityIndex(float conformityIndex) {
    this.conformityIndex = conformityIndex;
  }

}
