package com.qualcomm.qct.locapi;

/**
 * A class representing a send predicted orbits query LocAPI control.<br>
 *
 * A generic LocAPI control that enables an application to receive predicted orbits data (.EE file) validity information back from the GPS engine.
 *
 */
public class PredictedOrbitsDataValidity extends LocIOControl
{
  

/** start time associated with the corresponding .EE file, expected in UTC milliseconds form */
protected long start_time_utc;

/** valid duration associated with the correspondingh .EE file */
protected short valid_duration_hrs;

  
  /**
  * Constructs a LocIOControl with the event id of 402;
  */
  public PredictedOrbitsDataValidity() {
    // Every instance carries control id 402, which is how it is told apart from
    // PredictedOrbitsDataSource at 403.
    super(QUERY_PREDICTED_ORBITS_DATA_VALIDITY);
  }

  /**
   * Returns the starting UTC time of EE file <br>
   *
   * @return long
   */
  public long getStart_time_utc()
  {
    return start_time_utc;
  }

  /**
   * Sets the starting UTC time of EE file <br>
   *
   * @param startTimeUtc
   */
  public void setStart_time_utc( long  startTimeUtc )
  {

    // The value is expected in UTC milliseconds since the epoch. It is stored unchecked and
    // defaults to 0.
    this.start_time_utc = startTimeUtc;
  }

  /**
   * Returns the valid duration of EE file from the start time, units in hours
   *
   * @return short
   */
  public short getValid_duration_hrs()
  {
    return valid_duration_hrs;
  }

  /**
   * Sets the valid duration of EE file from the start time, units in hours<br>
   *
   * @param validDurationHrs
   */
  public void setValid_duration_hrs( short  validDurationHrs )
  {

    // A short limits the duration to 32767 hours. Negative values are stored as given.
    this.valid_duration_hrs = validDurationHrs;
  }


}
