package com.qualcomm.qti.diagservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qualcomm.qct.dlt.proximity.ProximityDciReport;
import com.qualcomm.qct.locapi.DCILocEventReport;

/**
 * This is a DCI Report Listener.
 */
public abstract class DciReportListener extends Handler {

    /**
     * Message code for reports queued by fireDciLocEventReport; handleMessage ignores any other
     * code.
     */
    private static final int ON_DCI_LOG_EVENT_REPORT = 2;
    protected Looper looper;

    /**
     * Constructor.
     */
    public DciReportListener(Looper looper) {
        // This Handler is tied to the given Looper, or to the constructing thread's Looper when
        // none is given, so that thread must then have one. The stored looper is also used as the
        // null check in fireDciLocEventReport.
        super(looper != null ? looper : Looper.myLooper());
        this.looper = looper;
    }

    /**
     * Callback that processes the DCI report and dispatches it to the matching typed callback.
     * @param dciReport specifies the {@link com.qualcomm.qct.locapi.DCILocEventReport} received.
     */
    protected void onDCIReport(DCILocEventReport dciReport) {
        // The first matching type wins, so a subclass of a later-listed report type must be tested
        // before it. Null and unlisted types fall through and are dropped without notice.
        if (dciReport instanceof ProximityDciReport) {
            onProximityDCIReport((ProximityDciReport) dciReport);
        } else if (dciReport instanceof DciApdrReport) {
            onApdrDCIReport((DciApdrReport) dciReport);
        } else if(dciReport instanceof DciQdrLogReport) {
        	onQdrDCIReport((DciQdrLogReport) dciReport);
        } else if (dciReport instanceof DciClockReport){
         onDCIClockReport((DciClockReport) dciReport);
        }
    }

    /**
     * This report will be received for Proximity requests. In case if we want to process Proximity
     * report, then we need to override this call back method and need to get Proximity specific
     * information.
     *
     * @param proximityDciReport An object of type
     *                           {@link com.qualcomm.qct.dlt.proximity.ProximityDciReport}
     *                           holding the Proximity report.
     */
    public void onProximityDCIReport(ProximityDciReport proximityDciReport) {
        // Optional
    }

    /**
     * This report will be received for APDR requests. In case if we want to process APDR
     * report, then we need to override this callback method and need to get APDR specific
     * information.
     *
     * @param apdrDciReport An object of type
     *                      {@link DciApdrReport} holding the APDR report.
     */
    public void onApdrDCIReport(DciApdrReport apdrDciReport) {
        // Optional
    }

    /**
     * This report will be received for QDR build DCI requests. In case if we want to process QDR
     * report, then we need to override this call back method.
     *
     * @param dciReport QDR DCI report.
     */
    public void onQdrDCIReport(DciQdrLogReport dciReport) {
        // Optional
    }

    /**
     * This report will be received for DCI clock reports. In case if we want to process the clock
     * report, then we need to override this call back method.
     *
     * @param dciReport DCI clock report.
     */
    public void onDCIClockReport(DciClockReport dciReport) {
        // Optional
    }

    /**
     * This is to send the message of type {@link #ON_DCI_LOG_EVENT_REPORT} to the message queue
     * {@link android.os.MessageQueue}.
     * @param dciLocEventReport the report to dispatch.
     */
    public void fireDciLocEventReport(DCILocEventReport dciLocEventReport) {

        if (null == looper) {
            onDCIReport(dciLocEventReport);
            return;
        }

        // Obtained from the shared pool. The report reaches onDCIReport later, on this Handler's
        // thread, not on the caller's.
        Message message = Message.obtain();

        if (message != null) {
            message.what = ON_DCI_LOG_EVENT_REPORT;

            // handleMessage casts obj back to DCILocEventReport, so only that type may be stored
            // here.
            message.obj = dciLocEventReport;

            this.sendMessage(message);
        } else {
            Log.e("DciReportListener", "fireDciLocEventReport() received null message.");
        }

        return;
    }

    /**
     * This receives the message that is sent through {@link Handler#sendMessage(Message)} and
     * dispatches to the listening object.
     *
     * @param message from the {@link android.os.MessageQueue}.
     */
    @Override
    public void handleMessage(Message message) {

        switch (message.what) {

            case ON_DCI_LOG_EVENT_REPORT:
                // Only fireDciLocEventReport sends this code, so the cast holds for messages it
                // queued.
                DCILocEventReport dciReport = (DCILocEventReport) message.obj;
                onDCIReport(dciReport);
                break;
        }

        return;
    }

}
