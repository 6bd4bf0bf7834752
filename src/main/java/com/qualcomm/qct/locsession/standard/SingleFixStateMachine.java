/*
 * Runs a location test session as a series of single fixes, each started, awaited and counted
 * before the next. startNextFix is the hub: it stops a running engine and resumes from
 * onEngineOff, starts a fix when the state is STATE_PAUSE_INTERVAL, and otherwise either ends the
 * session or arms the interval timer whose expiry calls startNextFix again. Pause and resume move
 * between paired states so that a pause during an outstanding fix takes effect only at the next
 * startNextFix. Fix counts, engine status, the connection and the config come from
 * BaseStateMachine state shared with these callbacks.
 */
package com.qualcomm.qct.locsession.standard;

import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.utils.Alarms;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.NMEAReportEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.UTCTime;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qct.locsession.LocSession;

import java.util.GregorianCalendar;

public class SingleFixStateMachine extends BaseStateMachine {

    final static String TAG = SingleFixStateMachine.class.getSimpleName();    // tag used for logging

    /**
     * Package-private; the owning standard session passes itself so the base class can reach the
     * connection and config.
     */
    SingleFixStateMachine(LocStandardSession session) {
        super(session);
    }

    @Override
    public void onStartSession() {
        try {
            // For LOC_API_QC the base flag ignoreLocSessionFinish is set and otherwise cleared,
            // before the base start runs and can read it.
            if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC){
                ignoreLocSessionFinish = true;
                Log.i(TAG, "Set ignoreLocSessionFinish for LocAPI single shot");
            }else{
                ignoreLocSessionFinish = false;
                Log.i(TAG, "Clear ignoreLocSessionFinish");
            }
            super.onStartSession();
        } catch (Exception e) {
            // Any exception from starting, including from the base start, raises a test-failed
            // alarm and ends the session with that error instead of propagating.
            DLTApplication.getInstance().addAlarm(Alarms.ALARM_TEST_SESSION_FAILED_WITH_ERROR, "onStart failed with exception: " + e.toString());
            stopSessionWithError("onStart failed with exception: " + e.toString(), e);
        }
    }

    @Override
    public void onSessionEnd() throws Exception {
        // Although declared to throw, exceptions from the base end handling are only logged here
        // and not rethrown.
        try {
            super.onSessionEnd();
        }
        catch (Exception e) {
            StackTrace.logError(TAG, "onSessionEnd() failed with: " + e.toString(), e);
        }
    }

    @Override
    public void onSessionTerminatedByError(String errMessage) {
        super.onSessionTerminatedByError(errMessage);
    }

    /**
     * STATE_SESSION_PAUSED, STATE_WAITING_FOR_FIX_TO_PAUSE, STATE_ENDING_SESSION and
     * STATE_SESSION_ENDED return early, so a repeated pause or a pause while ending never reaches
     * the base pause handling.
     */
    @Override
    public void onSessionPaused() {

        // these states ignore the pause
        if (currentState == STATE_SESSION_PAUSED || currentState == STATE_WAITING_FOR_FIX_TO_PAUSE ||
                currentState == STATE_ENDING_SESSION || currentState == STATE_SESSION_ENDED) {
            return;
        }

        // A fix is outstanding, so the pause is deferred: startNextFix later turns
        // STATE_WAITING_FOR_FIX_TO_PAUSE into STATE_SESSION_PAUSED instead of starting another
        // fix.
        if (currentState == STATE_WAITING_FOR_FIX) {
            setCurrentState(STATE_WAITING_FOR_FIX_TO_PAUSE);
        }
        else {
            setCurrentState(STATE_SESSION_PAUSED);
        }

        super.onSessionPaused();

    }

    @Override
    public void onSessionResumed() {

       // Only the two pause states can resume; any other state returns without calling the base
       // resume.
       if (currentState != STATE_SESSION_PAUSED && currentState != STATE_WAITING_FOR_FIX_TO_PAUSE) {
            return;
        }

        // If the deferred pause never took effect, the original fix is still pending and the
        // machine just goes back to waiting for it.
        if (currentState == STATE_WAITING_FOR_FIX_TO_PAUSE) {
            setCurrentState(STATE_WAITING_FOR_FIX);
        }
        else {
            // Setting STATE_PAUSE_INTERVAL first makes startNextFix start a fix directly when the
            // engine is off.
            setCurrentState(STATE_PAUSE_INTERVAL);
            startNextFix(); // restarts the fix, or stops the engine first if it is still on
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
        Log.d(TAG, "Single Fix: onEngineOff.  current state = " + getStateName(currentState));
        // Completes the stop-then-start sequence begun in startNextFix; in any other state an
        // engine-off event only runs the base handling.
        if (currentState == STATE_WAITING_FOR_GPS_ENGINE_STOP) {
            Log.d(TAG, "Single Fix: onEngineOff - starting next fix");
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
    public void onPosIntermediate(ParsedPositionLocEvent event) {

        super.onPosIntermediate(event);
        
    }

    @Override
    public void onPosFinal(ParsedPositionLocEvent event) {

        super.onPosFinal(event);
        
        // For LOC_API_QC a final position also ends the fix by calling the base onFixEnd directly.
        if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC){
            Log.i(TAG, "Call onFixEnd for LocAPI single shot");
            super.onFixEnd();
        }
    }

    @Override
    public void onPosError(ParsedPositionLocEvent event) {

        super.onPosError(event);

        // Every API type other than LOC_API_ANDROID and LOC_API_GPLS ends the fix on a position
        // error through the base onFixEnd.
        if(DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_ANDROID &&
                DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_GPLS){
            Log.i(TAG, "Call onFixEnd for LocAPI single shot");
            super.onFixEnd();
        }
    }

    @Override
    public  void onSatelliteReport(SatelliteReportEvent event)  {

        super.onSatelliteReport(event);
    }

    @Override
    public void onNmeaReport(NMEAReportEvent event) {

        super.onNmeaReport(event);
    }

    /** Get TBF for random fix test case. Returns how long to sleep in seconds. */
    int generateTBF() {
        // Result is in seconds; startNextFix multiplies it by 1000 for the interval timer.
        int tbf;
        if (configParams.isSSRandomLogicEnabled()) {
            // current time in seconds is used as the random source
            GregorianCalendar cal = new GregorianCalendar();
            // Epoch milliseconds divided to seconds and narrowed to int; a negative result from
            // the narrowing is flipped so the modulo below stays in 0..29.
            int nextInt = (int) (cal.getTimeInMillis() / 1000);
            if (nextInt < 0) {
                nextInt *= -1;
            }
            Log.d(TAG, "random TBF: nextInt = " + nextInt + " sec");

            // position within a 30 second window
            int timeSub30 = nextInt % 30;
            // sleepCnt steps this through 0,0,1,1,...,29,29 and then repeats every 60 calls.
            int sleepTimeSub30 = (sleepCnt % 60) / 2;
            Log.d(TAG, "random TBF: timeSub30 = " + timeSub30 + ", sleepCnt = " + sleepCnt + ", sleepTimeSub30 = " + sleepTimeSub30);
            // The two branches together give (sleepTimeSub30 - timeSub30) mod 30, so tbf is always
            // 0..29; e.g. time 1000007 s gives timeSub30 17, sleepCnt 10 gives 5, and 5 < 17 gives
            // 5 + 13 = 18.
            if (sleepTimeSub30 >= timeSub30) {
                tbf = sleepTimeSub30 - timeSub30;
            }
            else {
                tbf = sleepTimeSub30 + (30 - timeSub30);
            }
            // Advanced on every random call so successive waits walk through the 30 second window.
            sleepCnt++;
            Log.d(TAG, "random TBF generated is " + tbf + "sec");
        }
        else {
            // Without random logic every wait is the configured minimum interval.
            tbf = (int)(configParams.getFixCriteria().getMin_interval());
            Log.d(TAG, "TBF generated is " + tbf);
        }

        return tbf;
    }

    /**
     * Reached from resume, engine-off and interval-timer expiry, so each call first checks state
     * before doing anything.
     */
    @Override
    protected void startNextFix() {
        Log.d(TAG, "Single Fix: startNextFix.  current state = " + getStateName(currentState) + ", engineOn = " + gpsEngineOn);
        // A paused session starts nothing; resume will call back in once state is
        // STATE_PAUSE_INTERVAL.
        if (currentState == STATE_SESSION_PAUSED)
            return;

        // Applies a pause that was deferred while a fix was outstanding.
        if (currentState == STATE_WAITING_FOR_FIX_TO_PAUSE) {
            setCurrentState(STATE_SESSION_PAUSED);
            return;
        }

        // A new fix needs the engine off; stopFix is requested and the state change makes
        // onEngineOff re-enter this method. On a stop failure the session ends with an error.
        if (gpsEngineOn == true) {
            // stop the engine first; the next fix starts from onEngineOff
            setCurrentState(STATE_WAITING_FOR_GPS_ENGINE_STOP);
            try {
                locConnection.stopFix();
            }
            catch (Exception e) {
                Log.e(TAG, "Stop Fix through an exception");
                DLTApplication.getInstance().addAlarm(Alarms.ALARM_TEST_SESSION_FAILED_WITH_ERROR, "stopFix failed with exception: " + e.toString());
                stopSessionWithError("stopFix failed with exception: " + e.toString(), e);
            }
            return;
        }

        // Prepares and starts one fix, in this order: delete assistance data, inject UTC time,
        // inject coarse position, then start the fix or schedule a ZPP request.
        if (currentState == STATE_PAUSE_INTERVAL) {
            // start the fix

            try {
                // check if we need to delete aiding data first
                if (configParams.getAssistDeleteMask() != 0) {
                    // Deletion runs only for a non-zero mask, then the thread blocks for the
                    // configured delay, given in seconds as a float; e.g. 2.5 gives 2500 ms.
                    locConnection.deleteAsstanceData(configParams.getAssistDeleteMask());
                    long sleeptime = (long)(configParams.getDelayAfterDeleteAssistanceData() * (float)1000);
                    Thread.sleep(sleeptime);
                    Log.i(TAG, "onStartSession: Thread was in sleep for " + sleeptime + " milliseconds after deleteAssistanceData");
                }

                // Injected time is the device's current clock with the configured uncertainty.
                if (configParams.isInjectUTCTime() == true) {
                    GregorianCalendar cal = new GregorianCalendar();
                    UTCTime utcTime = new UTCTime();
                    utcTime.setUtcTimeMsec(cal.getTimeInMillis());
                    utcTime.setTunc(configParams.getUtcTimeInjectionUnc());
                    locConnection.setUTCTime(utcTime);
                }

                // inject coarse location if enabled
                if (configParams.isCoarsePosInjectEnabled() == true) {
                    try {
                        Log.i(TAG, "CPI: Injecting CPI");
                        // A coarse-position failure is only logged, so fix start still proceeds.
                        locConnection.injectCoarsePositionInfo(configParams.getCoarsePositionInfo());
                    } catch (Exception e) {
                        Log.e(TAG, "CPI: injectCoarsePositionInfo threw exception.");
                    }
                }

                // check if need to start ZPP Request fix for periodic ZPP Request
                if (configParams.isZppPeriodicRequestEnabled() == true ) {
                    // Periodic ZPP acts only for single-fix recurrence; for other recurrence types
                    // this branch starts nothing.
                    if (configParams.getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX) {
                        // A non-negative offset starts the fix now and the ZPP timer after the
                        // offset; e.g. 3 gives a 3000 ms timer.
                        if (configParams.getZppGnssRequestTimeOffset() >= 0) {
                            zppRequestTimer.start(configParams.getZppGnssRequestTimeOffset()*1000);
                            ZPPInfo.logFixStartRequest(zppInfoLogger);
                            locConnection.startFix();
                        } else {
                            // A negative offset logs ZPP info now and delays by its magnitude
                            // without starting a fix here; e.g. -5 gives 5000 ms.
                            ZPPInfo.getAndLogZppInfo(locSession, zppInfoLogger);
                            zppRequestTimer.start(configParams.getZppGnssRequestTimeOffset()*-1000);
                        }
                    }
                } else {
                    // indicate the fix is being requested
                    ZPPInfo.logFixStartRequest(zppInfoLogger);
                    locConnection.startFix();
                }
            }
            catch (Exception e) {
                // The state below is still set to STATE_WAITING_FOR_FIX after this error path.
                stopSessionWithError("Failed to start fix with exception: " + e.toString(), e);
            }
            setCurrentState(STATE_WAITING_FOR_FIX);
        }
        else {
            // Final and failed fixes both count toward the requested number; e.g. 7 final plus 3
            // failed with 10 required ends the session.
            int total = numFinalFixes + numFailedFixes;
            int required = configParams.getNumFixes();

            Log.d(TAG, "Single Fix: total = " + total + ", required = " + required);

            // When more fixes remain, the wait from generateTBF is converted from seconds to
            // milliseconds for the interval timer.
            if (total >= required) {
                stopSession();
            }
            else {
                // start interval timer

                startIntervalTimer(generateTBF() * 1000);
            }
        }
    }

    //--------------------------------------------------------------------------------------
    // when interval timer is stopped start the next fix
    //---------------------------------------------------------------------------------------
    @Override
    void onIntervalTimer() {

        // Each interval expiry starts the next cycle, which may stop the engine first or end the
        // session.
        startNextFix();
    }    
}
