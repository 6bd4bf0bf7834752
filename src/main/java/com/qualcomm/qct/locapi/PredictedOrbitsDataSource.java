package com.qualcomm.qct.locapi;

import java.util.ArrayList;

/**
 * A class representing a send Predicted Orbits Data Source LocAPI control.<br>
 *
 * A generic LocAPI control that enables an application to send a local source for predicted orbits data (.EE file) fetching.
 *
 */
public class PredictedOrbitsDataSource extends LocIOControl
{
  

/** Max file size supported by application */
protected int max_file_size;

/** Max Part Size supported by application */
protected int max_part_size;

/** An array of XTRA servers */
protected ArrayList<String>servers = new ArrayList<String>();

  /**
  * Constructs a LocIOControl with the event id of 403;
  */
  public PredictedOrbitsDataSource() {
    // Every instance carries control id 403, which is how it is told apart from
    // PredictedOrbitsDataValidity at 402.
    super(QUERY_PREDICTED_ORBITS_DATA_SOURCE);
  }

  /**
   * Returns the Maximum file size supported by the application <br>
   *
   * @return int
   */
  public int getMax_file_size()
  {
    // The value defaults to 0 until set. No check ties it to max_part_size.
    return max_file_size;
  }

  /**
   * Sets the Maximum file size supported by the application <br>
   *
   * @param maxFileSize
   */
  public void setMax_file_size( int  maxFileSize )
  {

    this.max_file_size = maxFileSize;
  }
  /**
   * Returns the Maximum part size supported by the application <br>
   *
   * @return int
   */
  public int getMax_part_size()
  {
    return max_part_size;
  }

  /**
   * Sets the Maximum part size supported by the application <br>
   *
   * @param maxPartSize
   */
  public void setMax_part_size( int  maxPartSize )
  {

    this.max_part_size = maxPartSize;
  }

  /**
   * Returns the servers used to download the .EE file<br>
   *
   * @return ArrayList<String>
   */
  public ArrayList<String> getServers()
  {
    // This returns the live list, not a copy, so a caller adding or removing servers changes this
    // control.
    return servers;
  }

  /**
   * Sets the servers used to download the .EE file <br>
   *
   * @param servers
   */
  public void setServers( ArrayList<String>servers )
  {

    // This stores the caller's list by reference, and null is accepted. After a null argument,
    // getServers returns null instead of the empty list created at construction.
    this.servers = servers;
  }

}
