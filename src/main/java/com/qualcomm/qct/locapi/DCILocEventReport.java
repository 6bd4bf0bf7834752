/*
 * Base for location event reports, carrying one int type taken from the DCI_LOCEVENT_REPORT_TYPE_*
 * constants so that receivers can tell report kinds apart.
 */
package com.qualcomm.qct.locapi;

public class DCILocEventReport
{
   public static final int DCI_LOCEVENT_REPORT_TYPE_WBIQ = 0;
   public static final int DCI_LOCEVENT_REPORT_TYPE_PROXIMITY = 1;
   public static final int DCI_LOCEVENT_REPORT_TYPE_GTP = 2;
   public static final int DCI_LOCEVENT_REPORT_TYPE_POS_RPT = 3;
   public static final int DCI_LOCEVENT_REPORT_TYPE_SAMLITE_PARAMS = 4;
   public static final int DCI_LOCEVENT_REPORT_TYPE_TDP_RPT = 5;
   public static final int DCI_LOCEVENT_REPORT_TYPE_PDR_RPT = 6;
   /**
    * Values 7 and 8 are not defined here, so the type codes are not contiguous.
    */
   public static final int DCI_LOCEVENT_REPORT_TYPE_APDR = 9;
   public static final int DCI_LOCEVENT_REPORT_TYPE_QDR = 10;
   public static final int DCI_LOCEVENT_REPORT_TYPE_CLK_RPT = 11;
   public static final int DCI_LOCEVENT_REPORT_TYPE_RFIT = 12;


   /**
    * Leaves type at 0, which equals DCI_LOCEVENT_REPORT_TYPE_WBIQ, until setType is called.
    */
   public DCILocEventReport()
   {
   }

   public DCILocEventReport(int type)
   {
      this.type = type;
   }

   /**
    * Get the report type
    * @return One of the DCI_LOCEVENT_REPORT_TYPE_* constants
    */
   public int getType()
   {
      return this.type;
   }

   /**
    * Set the report type
    * @param type One of the DCI_LOCEVENT_REPORT_TYPE_* constants
    */
   public void setType(int type)
   {
      this.type = type;
   }

   private int type;
}
