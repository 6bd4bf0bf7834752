/*
 * Base session driver that hooks a listener onto a location connection, sorts incoming location
 * events into typed callbacks, and keeps per-session fix counters and timestamps. onStartSession
 * registers the listener and onSessionEnd stops the fix and removes it, so the two bracket every
 * event delivery. The listener's onLocEvent tags each position report with a session id and a
 * sequence id, then routes it to onPosFinal, onPosIntermediate or onPosError. It also turns engine
 * and session status reports into onEngineOn/onEngineOff and onFixBegin/onFixEnd. Subclasses
 * override these hooks and the empty stop, pause and resume methods; the base versions update the
 * shared counters and flags and notify the owning LocSession.
 */
package com.qualcomm.qct.locsession;

import android.os.Looper;
import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionListener;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.NMEAReportEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.StatusLocEvent;
import com.qualcomm.qct.locapi.qc2.QCLocApi2Connection;
import com.qualcomm.qti.locapi.BatchFullInd;
import com.qualcomm.qti.locapi.BatchStatusInd;
import com.qualcomm.qti.utils.Utility;

import java.util.Date;

public class LocSessionStateMachine {
    protected static final String TAG = LocSessionStateMachine.class.getSimpleName();
    
    /**
     * Milliseconds that E911StateMachine.startNextFix sleeps after asking the connection to delete
     * assistance data, before it starts the next fix.
     */
    protected static final int AD_DELETION_DELAY = 575;
    
    protected LocSession locSession;
    
    /**
     * Must be set before onStartSession and onSessionEnd run, since both dereference it without a
     * null check.
     */
    protected LocConnection locConnection;
    protected LocConnectionListenerImpl locConnectionListenerImpl;
    
    /**
     * Pre-incremented for every parsed position report and never reset here, so the first report
     * gets 1 and the numbering runs on across fix sessions.
     */
    protected int parsedPositionSeqIdCounter = 0;
    /**
     * Raised on each session-begin status, so reports that arrive before the first begin carry id
     * 0. Example: begin, three reports, begin, one report gives session/seq ids 1/1, 1/2, 1/3,
     * 2/4.
     */
    protected int parsedPositionSessionIdCounter = 0;

    /**
     * Set when a fix session begins and copied into every position report as its request time; it
     * stays null, and is passed on as null, until the first begin.
     */
    protected Date startFixTime = null;     
    /**
     * Set on each final or failed fix and used as that report's receive time.
     */
    protected Date lastFixTime = null;   

    protected int numFinalFixes = 0;          
    protected int numIntermediateFixes = 0;     
    protected int numFailedFixes = 0;           

    protected int sleepCnt = 0;
    protected boolean gpsEngineOn = false;

    /**
     * True between a session-begin and a session-end status report; a session-end that arrives
     * while ignoreLocSessionFinish is set leaves it true.
     */
    protected boolean gpsProcessingFix = false;
    
    /**
     * Only created in playback mode, in onStartSession; null otherwise.
     */
    protected LocSessionPlayback sessPlayback;
    
    /**
     * When true, session-end status reports are logged but do not clear gpsProcessingFix or call
     * onFixEnd.
     */
    protected boolean ignoreLocSessionFinish = false;
    
    public LocSessionStateMachine(LocSession locSession) {
        this.locSession = locSession;
    }

    public void stopSession() {}

    public void stopSessionWithError(String errorMsg, Exception e) {}

    public void stop() throws Exception {}


    public void pause() throws Exception {}

    public void resume() throws Exception {}


    public Date getStartFixTime() {
        return startFixTime;
    }

    public int getNumFinalFixes() {
        return numFinalFixes;
    }

    public int getNumIntermediateFixes() {
        return numIntermediateFixes;
    }

    public int getNumFailedFixes() {
        return numFailedFixes;
    }
    
    public boolean isGpsEngineOn() {
        return gpsEngineOn;
    }

    public boolean isGpsProcessingFix() {
        return gpsProcessingFix;
    }

    /**
     * Fires the session-start notice before the listener is registered, then subscribes the
     * listener. The listener is built here, so it binds to the looper of the thread calling this
     * method; Looper.myLooper() returns null on a thread without one.
     */
    public void onStartSession() throws Exception {
        locSession.fireSessionStart();
        locConnectionListenerImpl = new LocConnectionListenerImpl();
        locConnection.addLocConnectionListener(locConnectionListenerImpl);
        //If in playback mode then instantiate the LocSessionPlayback object
        if(DLTApplication.getInstance().isSessionPlaybackMode())
        {
        	sessPlayback= new LocSessionPlayback(this.locSession); 
        }
    }
    

    /**
     * Does nothing outside playback mode, or before onStartSession has created the playback
     * object.
     */
    public void onTogglePausePlayback(boolean singleStepMode)
    {
    	if(DLTApplication.getInstance().isSessionPlaybackMode()
    			&& (this.sessPlayback != null))
    	{
    		sessPlayback.togglePause(singleStepMode);
    	}
    }
    
    public void onSessionTerminatedByError(String errorMsg) {
        locSession.fireSessionTerminatedByError(errorMsg);
    }

    /**
     * A failing session-end notice is only logged, so the fix is still stopped and the listener
     * still removed; exceptions from stopFix or from removing the listener do propagate.
     */
    public void onSessionEnd() throws Exception {
        try {
            locSession.fireSessionEnd();
        } catch (Exception e) {
            StackTrace.logError(TAG,"loSession fireSessionEnd() failed with: " + e.toString(), e);
        }

        locConnection.stopFix();
        locConnection.removeLocConnectionListener(locConnectionListenerImpl);
    }

    public void onEngineOn() {
        gpsEngineOn = true;
    }

    public void onEngineOff() {
        gpsEngineOn = false;
    }

    /**
     * Stamps the request time that later position reports in this fix session carry.
     */
    public void onFixBegin() {
        gpsProcessingFix = true;
        startFixTime = new Date();
        locSession.fireStartFix();
    }

    public void onFixEnd() {
        gpsProcessingFix = false;
    }

    /**
     * Intermediate reports do not touch lastFixTime; their receive time is taken fresh here.
     */
    public void onPosIntermediate(ParsedPositionLocEvent parsedPositionLocEvent) {
        numIntermediateFixes++;
        parsedPositionLocEvent.setSessionFixRequestTime(startFixTime);
        parsedPositionLocEvent.setSessionFixReceiveTime(new Date());
        locSession.fireIntermediateFix(parsedPositionLocEvent);
    }

    public void onPosFinal(ParsedPositionLocEvent parsedPositionLocEvent) {
        numFinalFixes++;
        lastFixTime = new Date();
        parsedPositionLocEvent.setSessionFixRequestTime(startFixTime);
        parsedPositionLocEvent.setSessionFixReceiveTime(lastFixTime);
        locSession.fireFinalFix(parsedPositionLocEvent);
    }

    /**
     * Any report whose status is neither success nor in progress ends up here and counts as a
     * failed fix.
     */
    public void onPosError(ParsedPositionLocEvent parsedPositionLocEvent) {
        numFailedFixes++;
        lastFixTime = new Date();
        parsedPositionLocEvent.setSessionFixRequestTime(startFixTime);
        parsedPositionLocEvent.setSessionFixReceiveTime(lastFixTime);
        locSession.fireFailedFix(parsedPositionLocEvent);
    }

    //
    // default handlers
    //
    public void onSatelliteReport(SatelliteReportEvent satelliteReport) { }
    public void onNmeaReport(NMEAReportEvent nmeaReport) { }

    // Session methods
    public void onSessionPaused() {
        locSession.fireSessionPaused();
    }

    public void onSessionResumed() {
        locSession.fireSessionResumed();
    }

    /**
     * Events are handled one by one, each branch calling the matching hook. Every event except a
     * batch status report is then forwarded to the session, including event types that match no
     * branch.
     */
    class LocConnectionListenerImpl extends LocConnectionListener  {
        LocConnectionListenerImpl() {
            super(Looper.myLooper());
        }

        @Override
        public void onLocEvent(LocEvent locEvent) {
            long type = locEvent.getType();
            if (type == LocEvent.EVENT_PARSED_POSITION_REPORT) {
                ParsedPositionLocEvent parsedPositionLocEvent = (ParsedPositionLocEvent)locEvent;
                long session_status = parsedPositionLocEvent.getSession_status();
                
                // The session id is stamped before the sequence counter advances, so each report
                // carries the id of the most recent session-begin.
                parsedPositionLocEvent.setFixSessionId(parsedPositionSessionIdCounter);
                parsedPositionLocEvent.setSeqId(++parsedPositionSeqIdCounter);
                
                if (session_status == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS) {
                    onPosFinal(parsedPositionLocEvent);
                    
                } else if (session_status == ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS) {
                    onPosIntermediate(parsedPositionLocEvent);
                    
                } else {
                    onPosError(parsedPositionLocEvent);
                }
                
            } else if (locEvent.getType() == LocEvent.EVENT_SATELLITE_REPORT) {
                SatelliteReportEvent satelliteReport = (SatelliteReportEvent)locEvent;
                onSatelliteReport(satelliteReport);

            } else if (locEvent.getType() == LocEvent.EVENT_NMEA_POSITION_REPORT) {
                NMEAReportEvent nmeaReportEvent = (NMEAReportEvent)locEvent;
                onNmeaReport(nmeaReportEvent);

            } else if (locEvent.getType() == LocEvent.EVENT_STATUS_REPORT) {
                String msg = "";
                StatusLocEvent statusLocEvent = (StatusLocEvent)locEvent;

                // Both the flag and the hook are updated, so the flag stays right even if a
                // subclass override of onEngineOn or onEngineOff skips the base call. Status
                // events that are neither engine nor session events log an empty message.
                if(statusLocEvent.isEngineStateEvent()) {
                    if (statusLocEvent.getEngineState() == StatusLocEvent.ENGINE_STATE_ON) {
                        msg = "engine on";
                        gpsEngineOn = true;
                        onEngineOn();

                    } else if (statusLocEvent.getEngineState() == StatusLocEvent.ENGINE_STATE_OFF) {
                        msg = "engine off";
                        gpsEngineOn = false;
                        onEngineOff();
                        
                    } else {
                        msg = "unknown engine state";                       
                    }
                    
                } else if (statusLocEvent.isSessionStateEvent()) {
                    if (statusLocEvent.getSessionState() == StatusLocEvent.SESSION_STATE_BEGIN) {
                        msg = "session begin";
                        gpsProcessingFix = true;
                        
                        // Incremented before onFixBegin, so the new session id applies to every
                        // report that follows this begin.
                        parsedPositionSessionIdCounter++;
                        onFixBegin();

                    } else if (statusLocEvent.getSessionState() == StatusLocEvent.SESSION_STATE_END) {                   
                        if (ignoreLocSessionFinish) {
                            msg = "session finished. But ignore!";
                        } else {
                            msg = "session finished";                           
                            gpsProcessingFix = false;
                            onFixEnd();
                        }

                    } else {
                        msg = "unknown session state";
                    }
                }
                Log.i(TAG, "EventStatusReport: " + msg);

            } else if (locEvent.getType() == LocEvent.EVENT_BATCH_FULL_REPORT) {
                // EVENT_BATCH_FULL_REPORT (524288) is 1 << 19. The batch is read only over a
                // QCLocApi2Connection. Other connections just log and forward the event.
                BatchFullInd batchFullInd = (BatchFullInd)locEvent;
                Log.i(TAG,"receive EVENT_BATCH_FULL_REPORT with size = " +
                    batchFullInd.getBatchSize());
                //read location from batch
                if (locConnection instanceof QCLocApi2Connection) {
                    // Batching restarts after the read unless a valid accumulated distance is
                    // below the configured minimum distance. For example, AccumDis 40 with a
                    // minimum of 50 reads the batch without restarting, while 60 restarts it.
                    boolean bNeedToRestartBatching = true;
                    if (batchFullInd.IsAccumDisValid()) {
                        Log.i(TAG,"AccumDis = " +
                            batchFullInd.GetAccumDis());
                        if (batchFullInd.GetAccumDis() <
                               DLTApplication.getInstance().
                                   getSessionConfigParams().getMinDistance())
                        {
                            bNeedToRestartBatching = false;
                        }
                    }
                    QCLocApi2Connection locApi2Connection =(QCLocApi2Connection)locConnection;
                    // A failed batch read is logged and not rethrown, and the event is still
                    // forwarded to the session below.
                    try {
                        locApi2Connection.readLocFromBatch(batchFullInd.getBatchSize(),
                            bNeedToRestartBatching);
                    }
                    catch (Exception e) {
                        Log.e(TAG,"readLocFromBatch failed." + e.toString());
                    }
                }
            } else if (locEvent.getType() == LocEvent.EVENT_BATCH_STATUS_REPORT) {
                // EVENT_BATCH_STATUS_REPORT (2147483648L) has only bit 31 set. Status
                // 2 means available, and any other value means unavailable.
                BatchStatusInd batchStatusInd = (BatchStatusInd)locEvent;
                Log.i(TAG,"receive EVENT_BATCH_STATUS_REPORT with status = " +
                    batchStatusInd.getStatus());
                CharSequence text;
                CharSequence longtext;
                CharSequence title;
                int icon = R.drawable.proximity_alert;
                // The status alone decides which notification text is shown and which
                // vibrate-and-beep alert is played.
                boolean bPosAvailable =
                    (batchStatusInd.getStatus() == BatchStatusInd.EVENT_BATCH_STATUS_POS_AVAILABLE) ? true : false;

                title="Batch Status: ";
                if (bPosAvailable) {
                    text = "Position Available";
                    longtext = Utility.GetCrtTimeStr() + " Position Available";
                }
                else {
                    text = "Position Unavailable";
                    longtext = Utility.GetCrtTimeStr() + " Position Unavailable";                    
                }
                Utility.SendNotification(icon,text,title,longtext);
                Utility.CallVibrateAndBeep(bPosAvailable);
                // batch status events are not forwarded to the session
                return;
            }
            locSession.fireLocEvent(locEvent);
        }
    }
}
