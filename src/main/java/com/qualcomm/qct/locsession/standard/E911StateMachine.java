/*
 * Runs an E911 loop that requests one fix at a time until final plus failed fixes reach the
 * configured count, then stops the session. startNextFix is the single gate: it ends the session,
 * honours a pause, waits for the GPS engine to turn off, or arms an interval timer before calling
 * startFix. onEngineOff and onIntervalTimer both re-enter it. A pause requested while a fix is
 * outstanding is held in STATE_WAITING_FOR_FIX_TO_PAUSE and becomes STATE_SESSION_PAUSED the next
 * time startNextFix runs.
 */
package com.qualcomm.qct.locsession.standard;

import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.utils.Alarms;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locapi.NMEAReportEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SatelliteReportEvent;

import java.util.Date;
import java.util.Random;

public class E911StateMachine extends BaseStateMachine {
    static final String TAG = E911StateMachine.class.getSimpleName();

    /**
     * Extra seconds added to the minimum fix interval. It is 0 until the random logic first runs,
     * and each value chosen at a fix start applies to the wait before the following fix.
     */
    int randomTBF = 0;
    
    E911StateMachine(LocStandardSession locStandardSession) {
        super(locStandardSession);
    }

    // base class overrides
    @Override
    public void onStartSession() {

        // Start failures are turned into an alarm plus an error stop, so this override never
        // throws.
        try {
            super.onStartSession();
        } catch (Exception e) {
            String msg = "onStart failed with exception: " + e.toString();
            DLTApplication.getInstance().addAlarm(Alarms.ALARM_TEST_SESSION_FAILED_WITH_ERROR, msg);
            stopSessionWithError("onStart failed with exception: " + e.toString(), e);
        }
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
    public void onSessionTerminatedByError(String errorMsg) {
        super.onSessionTerminatedByError(errorMsg);
    }

    @Override
    public void onSessionPaused() {
        // A pause is ignored when the session is already paused or has a pause pending, and when
        // it is ending or has ended.
        if (currentState == STATE_SESSION_PAUSED ||
            currentState == STATE_WAITING_FOR_FIX_TO_PAUSE ||
            currentState == STATE_ENDING_SESSION ||
            currentState == STATE_SESSION_ENDED) {
            return;
        }

        // A fix is in flight, so the pause is deferred rather than applied now.
        if (currentState == STATE_WAITING_FOR_FIX) {
            setCurrentState(STATE_WAITING_FOR_FIX_TO_PAUSE);
        } else {
            setCurrentState(STATE_SESSION_PAUSED);
        }

        super.onSessionPaused();
    }

    @Override
    public void onSessionResumed() {
        // Resume only acts from the two paused states. Undoing a deferred pause just returns to
        // waiting for the outstanding fix, while a full pause restarts the loop at once through
        // startNextFix.
        if (currentState != STATE_SESSION_PAUSED &&
                currentState != STATE_WAITING_FOR_FIX_TO_PAUSE) {
            return;
        }

        if (currentState == STATE_WAITING_FOR_FIX_TO_PAUSE) {
            setCurrentState(STATE_WAITING_FOR_FIX);
        } else {
            setCurrentState(STATE_PAUSE_INTERVAL);
            startNextFix();
        }

        super.onSessionResumed();
    }

    @Override
    public void onEngineOn() {
        super.onEngineOn();
    }

    @Override
    public void onEngineOff() {
        super.onEngineOff();

        // startNextFix parks in this state when it finds the engine still on, so the engine
        // turning off is what lets the next fix go out.
        if (currentState == STATE_WAITING_FOR_GPS_ENGINE_STOP) {
            startNextFix();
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
    }

    @Override
    public void onPosError(ParsedPositionLocEvent parsedPositionLocEvent) {
        super.onPosError(parsedPositionLocEvent);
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
        // The count check comes first, so reaching the fix count ends the session even while
        // paused.
        int totalFixes = numFinalFixes + numFailedFixes;
        int requiredFixes = configParams.getNumFixes();
        if (totalFixes >= requiredFixes) {
            stopSession();
            return;
        }

        if (currentState == STATE_SESSION_PAUSED) {
            return;
        }

        // if engine is scheduled to turn off:
        if (currentState == STATE_WAITING_FOR_FIX_TO_PAUSE) {
            setCurrentState(STATE_SESSION_PAUSED);
            return;
        }

        // we are requesting fixes faster than engine can turn off, wait for it to turn off
        if (gpsEngineOn) {
            setCurrentState(STATE_WAITING_FOR_GPS_ENGINE_STOP);
            return;
        }
        // Delays timed in between fix request
        if (startFixTime != null) { 
            //fix interval should be in msecs calculate the minimum interval
            // interval + randomization factor
            long min_interval = ((long)fixCriteria.getMin_interval() + randomTBF) * 1000;

            Date crtTime = new Date();
            long interval = crtTime.getTime() - startFixTime.getTime();

            if (interval < min_interval) {
                int timeToWait = (int)(min_interval - interval);
                startIntervalTimer(timeToWait);
                return;
            }
        }

        // start a fix
        try {

            // The draw happens only after the interval has already passed, so the current request
            // is never delayed by it.
            if(configParams.isSSRandomLogicEnabled()) {
                Random rand = new Random();
                rand.setSeed(System.currentTimeMillis());
                // 0 to 29 s added to the next interval, the 30 s window of SingleFixStateMachine.
                randomTBF = rand.nextInt(30);
                Log.d(TAG, "randomTBF generated is " + randomTBF);
            }

            // A zero mask skips both the deletion and the sleep; otherwise the calling thread
            // blocks for AD_DELETION_DELAY ms before startFix.
            if (configParams.getAssistDeleteMask() != 0) {
                locConnection.deleteAsstanceData(configParams.getAssistDeleteMask());
                Thread.sleep(AD_DELETION_DELAY);
            }

            locConnection.startFix();
        } catch (Exception e) {
            stopSessionWithError("Failed to start fix with exception: " + e.toString(), e);
        }
        setCurrentState(STATE_WAITING_FOR_FIX);
    }

    @Override
    void onIntervalTimer() {
        startNextFix();
    }
}
