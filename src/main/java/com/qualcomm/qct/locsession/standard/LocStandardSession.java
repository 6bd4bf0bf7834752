/*
 * Session type that, on start, picks the state machine that will drive it from the global session
 * config and the fix criteria. It also holds the fix criteria reported by the modem, which stay
 * null until set through the package-private setter.
 */
package com.qualcomm.qct.locsession.standard;

import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.PredictedOrbitsDataSource;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locsession.LocSession;

public class LocStandardSession extends LocSession {

    private static final String TAG = LocStandardSession.class.getSimpleName();

    /* From modem */
    protected FixCriteria fixCriteriaFromModem = null;
    protected PredictedOrbitsDataValidity predictedOrbitsDataValidity = null;
    protected PredictedOrbitsDataSource predictedOrbitsDataSource = null;


    public LocStandardSession(String name) {
        super(name);
    }

    /**
     * Returns null until setFixCriteriaFromModem has been called; nothing in this body throws
     * despite the declaration.
     */
    public FixCriteria getFixCriteriaFromModem() throws Exception {
        return fixCriteriaFromModem;
    }

    @Override
    public synchronized void start(LocConnection locConnection) throws Exception {
        super.start(locConnection);
        if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT)
        {
        	Log.d(TAG,"Choose MultiFixStateMachine for Izat SDK");
            locSessionStateMachine = new MultiFixStateMachine(this);
            
            
        }
        else if ( (DLTApplication.getInstance().
                getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) &&
                (DLTApplication.getInstance().getSessionConfigParams().
                        getQcLocApiLevel() == LocSession.QC_LOC_API_2) &&
                (DLTApplication.getInstance().getSessionConfigParams().IsLocBatchingEnabled()))
        {
            Log.d(TAG,"Choose MultiFixStateMachine QMI LocBatching");
            locSessionStateMachine = new MultiFixStateMachine(this);
        }
        else if ( (DLTApplication.getInstance().
                            getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) &&
                (DLTApplication.getInstance().getSessionConfigParams().
                         getQcLocApiLevel() == LocSession.QC_LOC_API_2) &&
                (DLTApplication.getInstance().getSessionConfigParams().IsDbtFeatureEnabled()))
        {
            Log.d(TAG,"Choose MultiFixStateMachine DBT");
            locSessionStateMachine = new MultiFixStateMachine(this);
        }
        else if (configParams.getFixCriteria().getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX) {
            locSessionStateMachine = new SingleFixStateMachine(this);
        } else if (configParams.getFixCriteria().getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_PERIODIC_FIX){
            locSessionStateMachine = new MultiFixStateMachine(this);
        }
    }

    void setFixCriteriaFromModem(FixCriteria fixCriteriaFromModem) {
        this.fixCriteriaFromModem = fixCriteriaFromModem;
    }

    public void togglePlayback(boolean singleStepMode)
    {
        locSessionStateMachine.onTogglePausePlayback(singleStepMode);
    }
}
