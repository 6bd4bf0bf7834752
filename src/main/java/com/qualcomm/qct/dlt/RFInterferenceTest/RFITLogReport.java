/*
 * Holds one RFIT log report as a plain mutable record built on the DCI location event report type.
 * Code in this package creates an instance, fills each field through its setter, and readers then
 * get back whatever was last stored. No setter checks ranges, converts units or validates input,
 * and no method depends on another being called first.
 */
package com.qualcomm.qct.dlt.RFInterferenceTest;

import com.qualcomm.qct.locapi.DCILocEventReport;

/** This class represents a RFIT_Log_Report object with accessor methods
 * for all the attributes it contains. */
public class RFITLogReport extends DCILocEventReport
{
  /**
   * Package-private, so only code in this package can create a report. It passes
   * DCI_LOCEVENT_REPORT_TYPE_RFIT (12) to DCILocEventReport.
   */
  RFITLogReport()
  {
    // This is the only constructor, so every instance is created carrying the RFIT report type.
    super(DCI_LOCEVENT_REPORT_TYPE_RFIT);
  }

  /**
   * Every numeric field starts at 0 until its setter runs, so a reported zero cannot be told apart
   * from a value that was never filled in.
   */
  protected long nLogID;  // log id
  protected long fCount;  // frame count
  protected long pgaGain; // PGA gain
  protected long bp1LbwAmplI; // ADC I Mean (BP1)
  protected long bp1LbwAmplQ; // ADC Q Mean (BP1)
  protected long pgaGainL5;   // PGA gain (L5)
  protected long pgaGainL1;   // PGA gain (L1)
  protected long Bp1SubCh2AmpI;
  protected long Bp1SubCh2AmpQ;
  protected long Bp1SubCh3AmpI;
  protected long Bp1SubCh3AmpQ;
  protected long Bp2SubCh3AmpI;
  protected long Bp2SubCh3AmpQ;
  protected long Bp2pSubCh2AmpI;
  protected long Bp2pSubCh2AmpQ;
  protected long Bp4AmpI;
  protected long Bp4AmpQ;
  protected long Bp1SubCh2PwrDb;
  protected long Bp1SubCh3PwrDb;
  protected long Bp2SubCh3PwrDb;
  protected long Bp3l2gainstep;   // BP3/L2 Gain Step
  protected long Bp4PwrDb;
  /**
   * Both strings stay null until set, so readers must handle null.
   */
  protected String GnssNavHwVer = null;
  protected String RfIcId = null;


  public long getNLogID()
  {
    return this.nLogID;
  }

  public void setNLogID(long nLogID)
  {
    this.nLogID = nLogID;
  }

  public long getFCount()
  {
    return this.fCount;
  }

  public void setFCount(long fCount)
  {
    this.fCount = fCount;
  }

  public long getPgaGain()
  {
    return this.pgaGain;
  }

  /**
   * The setter is spelled setpgaGain, unlike the getter getPgaGain, so callers have to use these
   * exact names.
   */
  public void setpgaGain(long pgaGain)
  {
    this.pgaGain = pgaGain;
  }
  
  public long getBp1LbwAmplI()
  {
    return this.bp1LbwAmplI;
  }

  public void setBp1LbwAmplI(long bp1LbwAmplI)
  {
    this.bp1LbwAmplI = bp1LbwAmplI;
  }
  
  public long getBp1LbwAmplQ()
  {
    return this.bp1LbwAmplQ;
  }

  public void setBp1LbwAmplQ(long bp1LbwAmplQ)
  {
    this.bp1LbwAmplQ = bp1LbwAmplQ;
  }

  /**
   * The L5 and L1 accessors keep the lowercase "pga" spelling for both get and set.
   */
  public long getpgaGainL5()
  {
    return this.pgaGainL5;
  }

  public void setpgaGainL5(long pgaGainL5)
  {
    this.pgaGainL5 = pgaGainL5;
  }

  public long getpgaGainL1()
  {
    return this.pgaGainL1;
  }

  public void setpgaGainL1(long pgaGainL1)
  {
    this.pgaGainL1 = pgaGainL1;
  }

  public long getBp1SubCh2AmpI()
  {
    return this.Bp1SubCh2AmpI;
  }

  public void setBp1SubCh2AmpI(long Bp1SubCh2AmpI)
  {
    this.Bp1SubCh2AmpI = Bp1SubCh2AmpI;
  }

  public long getBp1SubCh2AmpQ()
  {
    return this.Bp1SubCh2AmpQ;
  }

  public void setBp1SubCh2AmpQ(long Bp1SubCh2AmpQ)
  {
    this.Bp1SubCh2AmpQ = Bp1SubCh2AmpQ;
  }

  public long getBp1SubCh3AmpI()
  {
    return this.Bp1SubCh3AmpI;
  }

  public void setBp1SubCh3AmpI(long Bp1SubCh3AmpI)
  {
    this.Bp1SubCh3AmpI = Bp1SubCh3AmpI;
  }

  public long getBp1SubCh3AmpQ()
  {
    return this.Bp1SubCh3AmpQ;
  }

  public void setBp1SubCh3AmpQ(long Bp1SubCh3AmpQ)
  {
    this.Bp1SubCh3AmpQ = Bp1SubCh3AmpQ;
  }

  public long getBp2SubCh3AmpI()
  {
    return this.Bp2SubCh3AmpI;
  }

  public void setBp2SubCh3AmpI(long Bp2SubCh3AmpI)
  {
    this.Bp2SubCh3AmpI = Bp2SubCh3AmpI;
  }

  public long getBp2SubCh3AmpQ()
  {
    return this.Bp2SubCh3AmpQ;
  }

  public void setBp2SubCh3AmpQ(long Bp2SubCh3AmpQ)
  {
    this.Bp2SubCh3AmpQ = Bp2SubCh3AmpQ;
  }

  public long getBp2pSubCh2AmpI()
  {
    return this.Bp2pSubCh2AmpI;
  }

  public void setBp2pSubCh2AmpI(long Bp2pSubCh2AmpI)
  {
    this.Bp2pSubCh2AmpI = Bp2pSubCh2AmpI;
  }

  public long getBp2pSubCh2AmpQ()
  {
    return this.Bp2pSubCh2AmpQ;
  }

  public void setBp2pSubCh2AmpQ(long Bp2pSubCh2AmpQ)
  {
    this.Bp2pSubCh2AmpQ = Bp2pSubCh2AmpQ;
  }

  public long getBp4AmpI()
  {
    return this.Bp4AmpI;
  }

  public void setBp4AmpI(long Bp4AmpI)
  {
    this.Bp4AmpI = Bp4AmpI;
  }

  public long getBp4AmpQ()
  {
    return this.Bp4AmpQ;
  }

  public void setBp4AmpQ(long Bp4AmpQ)
  {
    this.Bp4AmpQ = Bp4AmpQ;
  }

  /**
   * Power values are held as whole longs exactly as passed in, with no conversion applied here.
   */
  public long getBp1SubCh2PwrDb()
  {
    return this.Bp1SubCh2PwrDb;
  }

  public void setBp1SubCh2PwrDb(long Bp1SubCh2PwrDb)
  {
    this.Bp1SubCh2PwrDb = Bp1SubCh2PwrDb;
  }

  public long getBp1SubCh3PwrDb()
  {
    return this.Bp1SubCh3PwrDb;
  }

  public void setBp1SubCh3PwrDb(long Bp1SubCh3PwrDb)
  {
    this.Bp1SubCh3PwrDb = Bp1SubCh3PwrDb;
  }

  public long getBp2SubCh3PwrDb()
  {
    return this.Bp2SubCh3PwrDb;
  }

  public void setBp2SubCh3PwrDb(long Bp2SubCh3PwrDb)
  {
    this.Bp2SubCh3PwrDb = Bp2SubCh3PwrDb;
  }

  /**
   * Same pattern as the other fields: the getter returns exactly what the setter last stored, or 0
   * if it was never called.
   */
  public long getBp3l2gainstep()
  {
    return this.Bp3l2gainstep;
  }

  public void setBp3l2gainstep(long Bp3l2gainstep)
  {
    this.Bp3l2gainstep = Bp3l2gainstep;
  }

  public long getBp4PwrDb()
  {
    return this.Bp4PwrDb;
  }

  public void setBp4PwrDb(long Bp4PwrDb)
  {
    this.Bp4PwrDb = Bp4PwrDb;
  }

  public String getGnssNavHwVer()
  {
    return this.GnssNavHwVer;
  }

  /**
   * The string reference is stored as given, and null is accepted.
   */
  public void setGnssNavHwVer(String GnssNavHwVer)
  {
    this.GnssNavHwVer = GnssNavHwVer;
  }

  public String getRfIcId()
  {
    return this.RfIcId;
  }

  /**
   * A null RF IC id is stored as is, and getRfIcId then returns null.
   */
  public void setRfIcId(String RfIcId)
  {
    this.RfIcId = RfIcId;
  }

}
