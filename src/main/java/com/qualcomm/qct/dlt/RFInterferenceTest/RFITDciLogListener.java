package com.qualcomm.qct.dlt.RFInterferenceTest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/** \internal \ingroup rfit
 * This class receives RFIT DCI log reports and passes them on to the
 * user code through the onRfitLogReport() callback. */
abstract public class RFITDciLogListener extends Handler
{
  /**
   * Only this message code is delivered to onRfitLogReport(); handleMessage() ignores every other
   * code.
   */
  private final static int ON_Rfit_DCI_LOG = 1;

  protected Looper looper;

  /** Instantiate an RFITDciLogListener.
   * @param looper the looper that we want the callbacks to be run on. If this
   * looper is null, then the handler methods in this class will be invoked
   * directly without using a message queue. This also means if the argument
   * to this constructor is null, then operations must only occur in the same
   * thread. */
  public RFITDciLogListener(Looper looper)
  {
    super(looper != null ? looper : Looper.getMainLooper());
    this.looper = looper;
  }

  /** Fire a RFIT DCI log report event. This may be called from any thread,
   * but the report is delivered through this handler's message queue.
   * @param RfitLogReport the report to deliver */
  public void fireRfitLogReport(RFITLogReport RfitLogReport)
  {
    // With a null looper the callback runs at once on the caller's thread, so caller and callback
    // share a thread.
    if (looper == null)
    {
      // There's no looper; therefore we want no threading, so just call the
      // handler directly.
      onRfitLogReport(RfitLogReport);
      return;
    }

    Message msg = Message.obtain();
    // If no Message is obtained, the report is dropped and only an error is logged.
    if (msg != null)
    {
      msg.what = ON_Rfit_DCI_LOG;
      // The report object itself is queued, so it should not be changed after this call.
      msg.obj = (RFITLogReport)RfitLogReport;
      sendMessage(msg);
    }
    else
    {
      Log.e("RfitDciLogListener", "fireRfitLogReport() received null message.");
    }
  }

  /** This is called after an event is received. Parse it and call appropriate
   * callbacks */
  public void handleMessage(Message msg)
  {
    // Any other code falls through to the default branch and is ignored.
    switch (msg.what)
    {
    case ON_Rfit_DCI_LOG:
      {
        RFITLogReport RfitLogReport = (RFITLogReport)msg.obj;
        onRfitLogReport(RfitLogReport);
        break;
      }
    default:
      break;
    }
  }

  /**
   * callback for the RFIT log report event. Client must override this.
   * @param RfitLogReport the report received. */
  public abstract void onRfitLogReport(RFITLogReport RfitLogReport);
}
