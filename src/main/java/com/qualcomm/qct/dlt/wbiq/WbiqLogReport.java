/*
 * Holds one WBIQ log entry as eight long fields behind plain getters and setters. It is tagged
 * with the WBIQ report type so that code handling DCILocEventReport objects can tell it apart
 * through getType.
 */
package com.qualcomm.qct.dlt.wbiq;

import com.qualcomm.qct.locapi.DCILocEventReport;

public class WbiqLogReport extends DCILocEventReport
{
   /**
    * Package-private, so only code in this package can create reports; the type is fixed to
    * DCI_LOCEVENT_REPORT_TYPE_WBIQ here.
    */
   WbiqLogReport ()
   {
      super (DCILocEventReport.DCI_LOCEVENT_REPORT_TYPE_WBIQ);
   }

   public long getNLogID()
   {
      return nLogID;
   }
   public void setNLogID(long nLogID)
   {
      this.nLogID = nLogID;
   }

   public long getFCount()
   {
      return fCount;
   }
   public void setFCount(long FCount)
   {
      this.fCount = FCount;
   }

   public long getPgaGain()
   {
      return pgaGain;
   }
   public void setpgaGain(long PGAGain)
   {
      this.pgaGain = PGAGain;
   }

   public long getBp1LbwAmplI()
   {
      return bp1LbwAmplI;
   }
   public void setBp1LbwAmplI(long bp1LbwAmplI)
   {
      this.bp1LbwAmplI = bp1LbwAmplI;
   }

   public long getBp1LbwAmplQ()
   {
      return bp1LbwAmplQ;
   }
   public void setBp1LbwAmplQ(long bp1LbwAmplQ)
   {
      this.bp1LbwAmplQ = bp1LbwAmplQ;
   }

   public long getRespType()
   {
      return respType;
   }
   public void setRespType(long respType)
   {
      this.respType = respType;
   }

   public long getCn0()
   {
      return cn0;
   }
   public void setCn0(long cn0)
   {
      this.cn0 = cn0;
   }

   public long getFreq()
   {
      return freq;
   }
   public void setFreq(long freq)
   {
      this.freq = freq;
   }

   // Log ID number
   protected long nLogID;

   /**
    * Each field stays zero until its setter is called, and nothing records which fields were
    * assigned.
    */
   protected long fCount;

   protected long pgaGain;

   protected long bp1LbwAmplI;

   protected long bp1LbwAmplQ;

   protected long respType;

   protected long cn0;

   protected long freq;

}
