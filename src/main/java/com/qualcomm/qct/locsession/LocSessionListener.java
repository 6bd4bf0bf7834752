/*
 * Turns location-session notifications into listener callbacks that run on a chosen Looper thread.
 * Each fire method packs an event code and an optional payload into a pooled Message and posts it
 * to this Handler. handleMessage then reads the code back, casts the payload to the matching type
 * and calls the matching on method, which subclasses override. State changes carry two strings, so
 * they travel in a small StateChange holder. DCI reports are sorted a second time by their runtime
 * class. When no looper is supplied, each fire method calls the callback directly on the calling
 * thread before posting the message.
 */
package com.qualcomm.qct.locsession;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualcomm.qct.dlt.proximity.ProximityDciReport;
import com.qualcomm.qct.locapi.DCILocEventReport;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qti.diagservice.DciApdrReport;

public class LocSessionListener extends Handler {

    /******************************************* Message type *************************************/
    private static final int ON_LOC_EVENT = 1;
    /**
     * These constants are the Message.what codes; a fire method and its handleMessage case must
     * use the same value, and any new event needs a code distinct from all the others.
     */
    private static final int ON_SESSION_START = 2;
    private static final int ON_SESSION_END = 3;
    private static final int ON_SESSION_TERMINATED_BY_ERROR = 4;
    private static final int ON_START_FIX = 5;
    private static final int ON_INTERMEDIATE_FIX = 6;
    private static final int ON_FINAL_FIX = 7;
    private static final int ON_FAILED_FIX = 8;
    private static final int ON_STATE_CHANGE = 9;
    private static final int ON_SESSION_PAUSED = 10;
    private static final int ON_SESSION_RESUMED = 11;
    private static final int ON_ZPP_INFO = 12;
    private static final int ON_DCI_EVENT = 14;

    /********************************* Class Constructor and members **************************************/
    //* when no looper is given, the callbacks are also invoked directly on the calling thread
    protected Looper looper;
    
    public LocSessionListener(Looper looper) {
        // Handler needs a looper, so a null argument falls back to the constructing thread's
        // looper, and queued messages are then handled on that thread.
        super(looper != null ? looper : Looper.myLooper());
        // The field keeps the argument as given, not the fallback, so the looper==null checks in
        // the fire methods can still detect direct-call mode even though the Handler itself has a
        // looper.
        this.looper = looper;
    }
    
    /********************************* Listener call back methods *****************************************/
    //* you should inherit the Listener class.
    //* in order to know what exact event you want to handle
    public void onSessionStart() {};
    public void onSessionTerminatedByError(String error) {};
    public void onSessionEnd() {};
    public void onSessionPaused() {};
    public void onSessionResumed() {};
    public void onStartFix() {};
    public void onFinalFix(ParsedPositionLocEvent event) {};
    public void onIntermediateFix(ParsedPositionLocEvent event) {};
    public void onFailedFix(ParsedPositionLocEvent event) {};
    public void onLocEvent(LocEvent event) {};
    public void onZPPInfo(ZPPInfo info) {};
    public void onStateChange(String oldState, String newState)
    {};

    public void fireLocEvent(LocEvent event) {
        if (looper==null) onLocEvent(event);
        // Message.obtain reuses a pooled Message; the looper recycles it after handleMessage
        // returns, so neither msg nor its fields should be used after sendMessage.
        Message msg = Message.obtain();
        msg.what = ON_LOC_EVENT;
        msg.obj = event;
        // sendMessage appends to the looper's queue, so events fired from one thread reach the
        // callbacks in the order they were fired.
        sendMessage(msg);
    }
    
    public void fireOnSessionStart() { 
        if (looper==null) onSessionStart();
        Message msg = Message.obtain();
        msg.what = ON_SESSION_START;
        msg.obj = null;
        sendMessage(msg);
    }

    public void fireOnSessionEnd() { 
        if (looper==null) onSessionEnd();        
        Message msg = Message.obtain();
        msg.what = ON_SESSION_END;
        msg.obj = null;
        sendMessage(msg);
    }

    public void fireOnSessionTerminatedByError(String e) { 
        if (looper==null) onSessionTerminatedByError(e);
        Message msg = Message.obtain();
        msg.what = ON_SESSION_TERMINATED_BY_ERROR;
        msg.obj = e;
        sendMessage(msg);
    }

    public void fireOnStartFix() { 
        if (looper==null) onStartFix();
        Message msg = Message.obtain();
        msg.what = ON_START_FIX;
        msg.obj = null;
        sendMessage(msg);
    }
    
    /**
     * Fire on intermediate fix
     * @param event LocEvent containing data
     */
    public void fireOnIntermediateFix(ParsedPositionLocEvent event) { 
        if (looper==null) onIntermediateFix(event);        
        Message msg = Message.obtain();
        msg.what = ON_INTERMEDIATE_FIX;
        msg.obj = event;
        sendMessage(msg);
    }
    
        public void fireOnFinalFix(ParsedPositionLocEvent event) { 
        if (looper==null) onFinalFix(event);        
        Message msg = Message.obtain();
        msg.what = ON_FINAL_FIX;
        msg.obj = event;
        sendMessage(msg);
    }
    public void fireOnFailedFix(ParsedPositionLocEvent event) { 
        if (looper==null) onFailedFix(event);      
        Message msg = Message.obtain();
        msg.what = ON_FAILED_FIX;
        msg.obj = event;
        sendMessage(msg);
    }   
        public void fireOnStateChange(String oldState, String newState)
        {
            if (looper == null) 
                onStateChange(oldState, newState);
    
            Message msg = Message.obtain();
            msg.what = ON_STATE_CHANGE;
            // A Message holds only one obj, so both state names are wrapped here and unpacked by
            // the ON_STATE_CHANGE case in handleMessage.
            msg.obj = new StateChange(oldState,newState);
            sendMessage(msg);
    }
    
    public void fireOnSessionPaused() {
        if (looper == null)
             onSessionPaused();

          Message msg = Message.obtain();
          msg.what = ON_SESSION_PAUSED;
          msg.obj = null;
          sendMessage(msg);
    }
   
    public void fireOnSessionResumed() {
        if (looper == null)
             onSessionResumed();

          Message msg = Message.obtain();
          msg.what = ON_SESSION_RESUMED;
          msg.obj = null;
          sendMessage(msg);
    }
    
    public void fireOnZppInfo(ZPPInfo event) {
        if (looper == null)
            onZPPInfo(event);
        Message msg = Message.obtain();
        msg.what = ON_ZPP_INFO;
        msg.obj = event;
        sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes that match no case are ignored. Each cast relies on the fire method having stored
        // the matching payload type. A payload of another type would throw ClassCastException on
        // the looper thread, while a null payload passes the cast and reaches the callback as
        // null.
        switch (msg.what) {
        case ON_SESSION_START:
            onSessionStart();
            break;
        case ON_SESSION_TERMINATED_BY_ERROR:
            onSessionTerminatedByError((String) msg.obj);
            break;
        case ON_SESSION_END:
            onSessionEnd();
            break;
        case ON_START_FIX:
            onStartFix();
            break;
        case ON_INTERMEDIATE_FIX:
            ParsedPositionLocEvent intermediateFix = (ParsedPositionLocEvent)msg.obj;
            onIntermediateFix(intermediateFix);
            break;
         case ON_FINAL_FIX:
            ParsedPositionLocEvent finalFix = (ParsedPositionLocEvent)msg.obj;
            onFinalFix(finalFix);
            break;
      case ON_FAILED_FIX:
                ParsedPositionLocEvent failedFix = (ParsedPositionLocEvent)msg.obj;
                onFailedFix(failedFix);
               break;
        case ON_LOC_EVENT:
            LocEvent locEvent = (LocEvent)msg.obj;
            onLocEvent(locEvent);
            break;
        case ON_STATE_CHANGE:
            // The getters restore the argument order that fireOnStateChange used, old state first.
            StateChange stateChange = (StateChange)msg.obj;
            onStateChange(stateChange.getOldState(), stateChange.getNewState());
            break;
        case ON_SESSION_PAUSED:
            onSessionPaused();
            break;
        case ON_SESSION_RESUMED:
            onSessionResumed();
            break;
        case ON_ZPP_INFO:
            ZPPInfo ZPPInfoObj = (ZPPInfo)msg.obj;
            onZPPInfo(ZPPInfoObj);
            break;
        case ON_DCI_EVENT:
            DCILocEventReport dciObj = (DCILocEventReport)msg.obj;
            onDCIReport(dciObj);
            break;

        }
    }
    
    /**
     * Follows the same direct-call-then-post pattern, but delivery ends in onDCIReport, which
     * picks the typed callback.
     */
    public void fireDciReport(DCILocEventReport report) {
        if (looper == null) 
            onDCIReport(report);
            
        Message msg = Message.obtain();
        msg.what = ON_DCI_EVENT;
        msg.obj = report;
        sendMessage(msg);
    }

    /**
     * A non-static inner class, so each instance also holds a reference to the enclosing listener
     * while its message waits in the queue.
     */
    class StateChange
    {
        protected String oldState;
        protected String newState;
     StateChange(String oldState, String newState)
     {
            this.oldState=oldState;
            this.newState=newState;
     }
     public String getOldState(){return oldState;}
     public String getNewState(){return newState;}
    }
    /**
     * Routes by runtime type: a ProximityDciReport goes to onPowerEstDciReport and a DciApdrReport
     * goes to onApdrDCIReport. Any other report type, or a null report (instanceof is false for
     * null), gets no callback.
     */
    protected void onDCIReport (DCILocEventReport report)
    {
        if (report instanceof ProximityDciReport)
        {
            onPowerEstDciReport((ProximityDciReport) report);
        }
        else if (report instanceof DciApdrReport) {
            onApdrDCIReport((DciApdrReport) report);
        }
    }
    
    //* Those can be overridden 
    public void onPowerEstDciReport(ProximityDciReport report) {};
    /**
     * Default no-op. A subclass can override this and onPowerEstDciReport for the two known report
     * types, or override onDCIReport to see every report.
     */
    public void onApdrDCIReport(DciApdrReport event) {};
}
