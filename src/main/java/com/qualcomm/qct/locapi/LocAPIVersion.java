package com.qualcomm.qct.locapi;

/**
 * A class representing a Get API Version LocAPI control.<br>
 *
 * The engine fills in the major and minor version of the location API.
 */
public class LocAPIVersion extends LocIOControl
{
  /** Major version of the location API */
  protected byte major;

  /** Minor version of the location API */
  protected byte minor;

  /**
   * Constructs a LocIOControl with the event id of GET_API_VERSION (1)
   */
  public LocAPIVersion() {
    super(GET_API_VERSION);
  }

  public byte getMajor()
  {
    return major;
  }

  public void setMajor(byte major)
  {
    this.major = major;
  }

  public byte getMinor()
  {
    return minor;
  }

  public void setMinor(byte minor)
  {
    this.minor = minor;
  }
}
