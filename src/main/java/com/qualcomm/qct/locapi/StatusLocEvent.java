/*
 * Reports a change of engine state, session state or both; each field starts UNDEFINED (0), and
 * the isEngineStateEvent and isSessionStateEvent checks tell which one was set.
 */
package com.qualcomm.qct.locapi;

public class StatusLocEvent extends LocEvent {

    public static final int ENGINE_STATE_UNDEFINED = 0;
    public static final int ENGINE_STATE_ON = 1;
    public static final int ENGINE_STATE_OFF = 2;
    public static final int SESSION_STATE_UNDEFINED = 0;
    public static final int SESSION_STATE_BEGIN = 1;
    public static final int SESSION_STATE_END = 2;

    /**
     * Setters store any int without a range check; writing 0 back makes the matching is...Event
     * check false again.
     */
    protected int engineState;
    protected int sessionState;

    public StatusLocEvent() {
        super( EVENT_STATUS_REPORT );

        this.engineState = ENGINE_STATE_UNDEFINED;
        this.sessionState = SESSION_STATE_UNDEFINED;
    }

    public boolean isEngineStateEvent() {
        return engineState != ENGINE_STATE_UNDEFINED;
    }

    public boolean isSessionStateEvent() {
        return sessionState != SESSION_STATE_UNDEFINED;
    }

    public int getEngineState() {
        return engineState;
    }

    public int getSessionState() {
        return sessionState;
    }

    public void setEngineState( int engineState ) {
        this.engineState = engineState;
    }

    public void setSessionState(int sessionState) {
        this.sessionState = sessionState;
    }
}
