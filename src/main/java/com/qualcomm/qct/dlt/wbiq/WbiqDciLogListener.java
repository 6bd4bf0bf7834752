/*
 * Hands WBIQ log reports to the subclass's onWbiqLogReport, either at once on the calling thread
 * or, when a looper was given, as a queued Handler message that handleMessage later unpacks on
 * that looper's thread.
 */
package com.qualcomm.qct.dlt.wbiq;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public abstract class WbiqDciLogListener extends Handler
{
   public WbiqDciLogListener (Looper looper) {
      // A null looper falls back to the main looper for the Handler, while the field keeps null so
      // that fireWbiqLogReport delivers directly instead of queueing.
      super (looper != null ? looper : Looper.getMainLooper ());
      this.looper = looper;
   }

   public void fireWbiqLogReport (WbiqLogReport report) {

      // Without a looper the report is delivered directly on the calling thread
      if (this.looper == null) {
         onWbiqLogReport (report);
         return;
      }

      Message msg = Message.obtain ();

      if (msg != null) {

         msg.what = ON_WBIQ_DCI_LOG;
         msg.obj = report;

         sendMessage (msg);
      }
      else
         Log.e ("WbiqDciLogListener", "fireWbiqLogReport() received null message.");
   }

   @Override
   public void handleMessage (Message msg) {

      switch (msg.what) {

         case ON_WBIQ_DCI_LOG:
            {
               WbiqLogReport report = (WbiqLogReport) msg.obj;
               onWbiqLogReport (report);
            }
            break;

         default:
            break;
      }
   }

   public abstract void onWbiqLogReport (WbiqLogReport report);
   protected Looper looper = null;
   private static final int ON_WBIQ_DCI_LOG = 1;
}
