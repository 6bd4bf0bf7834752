/*
 * Drives sessions whose fixes arrive as a stream: startNextFix never requests a fix and only acts
 * once final plus failed fixes reach the configured count. For QC API level 2 with batching or
 * DBT, each final or failed position also checks the count and stops the session. With session
 * looping set to wait for engine off, reaching the count stops the fix and parks in
 * STATE_WAITING_FOR_GPS_ENGINE_STOP, and the later engine-off event ends the session. Pause and
 * resume are refused by throwing.
 */
package com.qualcomm.qct.locsession.standard;

import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.utils.Alarms;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locapi.NMEAReportEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locsession.LocSession;

public class MultiFixStateMachine extends BaseStateMachine {
    static final String TAG = MultiFixStateMachine.class.getSimpleName();

    MultiFixStateMachine(LocStandardSession locStandardSession) {
        super(locStandardSession);
    }

    @Override
    public void pause() throws Exception {
        throw new Exception("Paused not supported in AppTrack/Multifix mode");
    }

    @Override
    public void resume() throws Exception {
        throw new Exception("Resume not supported in AppTrack/Multifix mode");
    }

    // base class overrides
    @Override
    public void onStartSession() {

        // Start failures become an alarm plus an error stop, so this override never throws.
        try {
            super.onStartSession();

        } catch (Exception e) {
            String msg = "onStart failed with exception: " + e.toString();
            DLTApplication.getInstance().addAlarm(Alarms.ALARM_TEST_SESSION_FAILED_WITH_ERROR, msg);
            stopSessionWithError(msg, e);
        }
    }

    @Override
    public void onSessionTerminatedByError(String errorMsg) {
        super.onSessionTerminatedByError(errorMsg);
    }

    @Override
    public void onSessionEnd() throws Exception {
        try {
            super.onSessionEnd();
        } catch (Exception e) {
            StackTrace.logError(TAG,"onSessionEnd() failed with: " + e.toString(), e);
        }
    }

    @Override
    public void onEngineOn() {
        super.onEngineOn();
    }

    @Override
    public void onEngineOff() {
        // The config is read before the base hook clears gpsEngineOn. The session ends here only
        // when startNextFix had parked, waiting for this engine-off.
        SessionConfigParams config = DLTApplication.getInstance().getSessionConfigParams();
        super.onEngineOff();

        if (config.isSessionLoopingEnabled() && config.isSessionLoopingWaitForEngineOff() &&
            currentState == STATE_WAITING_FOR_GPS_ENGINE_STOP) {
            stopSession();
        }
    }

    @Override
    public void onFixBegin() {
        super.onFixBegin();
    }

    @Override
    public void onFixEnd() {
        super.onFixEnd();
    }

    @Override
    public void onPosIntermediate(ParsedPositionLocEvent parsedPositionLocEvent) {
        super.onPosIntermediate(parsedPositionLocEvent);
    }

    @Override
    public void onPosFinal(ParsedPositionLocEvent parsedPositionLocEvent) {
        super.onPosFinal(parsedPositionLocEvent);
        CheckIfAllFixReceived();
    }

    @Override
    public void onPosError(ParsedPositionLocEvent parsedPositionLocEvent) {
        super.onPosError(parsedPositionLocEvent);
        CheckIfAllFixReceived();
    }

    //Helper function checks if all fixes have been receieved
    //and if so ends the current session.
    protected void CheckIfAllFixReceived()
    {
        // Outside QC API level 2 with batching or DBT, nothing is checked here and ending the
        // session is left to startNextFix. Example: a configured count of 10 with 7 final and 3
        // failed fixes stops the session on the tenth report.
        if ( (DLTApplication.getInstance().
                getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) &&
                (DLTApplication.getInstance().getSessionConfigParams().
                        getQcLocApiLevel() == LocSession.QC_LOC_API_2) &&
                (DLTApplication.getInstance().getSessionConfigParams().IsLocBatchingEnabled() ||
                        DLTApplication.getInstance().getSessionConfigParams().IsDbtFeatureEnabled()))
        {
            if (this.numFinalFixes+this.numFailedFixes>=this.configParams.getNumFixes())
            {
                 Log.d(TAG,"LocBatching all fixes received. End session");
                 stopSession();
            }
        }
    }

    @Override
    public void onSatelliteReport(SatelliteReportEvent satelliteReport) {
        super.onSatelliteReport(satelliteReport);
    }

    @Override
    public void onNmeaReport(NMEAReportEvent nmeaReport) {
        super.onNmeaReport(nmeaReport);
    }

    @Override
    protected void startNextFix() {
        SessionConfigParams config = DLTApplication.getInstance().getSessionConfigParams();

        // Two configs are consulted: configParams for the fix count, and the application's current
        // session config for the looping flags.
        if (numFinalFixes + numFailedFixes >= configParams.getNumFixes()) {

            if (config.isSessionLoopingEnabled() && config.isSessionLoopingWaitForEngineOff()) {
                // Returning here keeps repeated calls from issuing stopFix again while already
                // waiting, or after the session has ended.
                if (currentState == STATE_WAITING_FOR_GPS_ENGINE_STOP ||
                    currentState == STATE_SESSION_ENDED) {
                    return;
                }

                if (gpsEngineOn) {
                    setCurrentState(STATE_WAITING_FOR_GPS_ENGINE_STOP);

                    // A stopFix failure raises an alarm and asks for an error stop.
                    try {
                        locConnection.stopFix();
                    } catch (Exception e) {
                        String msg = "stopFix failed with exception: " + e.toString();
                        DLTApplication.getInstance().addAlarm(Alarms.ALARM_TEST_SESSION_FAILED_WITH_ERROR, msg);
                        stopSessionWithError(msg, e);
                    }
                } else {
                    stopSession();
                }

                return;
            }

            stopSession();
            return;
        }
    }
}
