/*
 * Debug screen that runs one location session through the Android location API and shows its
 * progress as appended lines of text. onCreate initializes the APIs, takes a session passed in as
 * an activity parameter or builds a default one from the app config, attaches the inner listener
 * and starts the session through LocSessionMgr. onStop cancels that same session. The listener
 * writes lifecycle messages and the latitude and longitude of each parsed position report into the
 * log view. Failures while starting or cancelling are logged, not thrown.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.LocSessionMgr;
import com.qualcomm.qct.locsession.standard.LocStandardSession;

import java.util.Date;

public class DebugGPSActivity extends Activity {
    public static final String PARAM_SESSION = " DebugGPSActivity_Session";

    private static final String TAG = "GPS Debug Activity";

    private LocStandardSession locSession;
    private LocSessionMgr locSessionMgr;
    private LocSessionListenerImpl locSessionListener = new LocSessionListenerImpl();
    private TextView textView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logview);

        try {
            // If initialization fails, the error is only logged and setup goes on to fetch the
            // session manager anyway.
            DLTApplication.getInstance().initAPIs();
        } catch (Exception e) {
            Log.e(TAG, "Exception caught from initAPIs()");
        }
        locSessionMgr = DLTApplication.getInstance().getLocSessionMgr();
        // A caller can hand over a session through the app-level activity parameter keyed by
        // PARAM_SESSION; it must be a LocStandardSession for this cast to succeed.
        locSession = (LocStandardSession)DLTApplication.getInstance().
                getActivityParam(PARAM_SESSION);

        if (locSession == null)
        {
	        // Create a default session
	        Date date = new Date();
	        // The default name includes the local date and time. For a config named "cfg1", the
	        // files go under the sessions path in "cfg1_debug".
	        locSession = new LocStandardSession("Test session " + date.toLocaleString());
	
	        // Use the application's session config params
	        locSession.setConfigParams(DLTApplication.getInstance().getSessionConfigParams());
	        // A session needs a directory for its files; this one goes under the sessions folder.
	        locSession.setSessionDirPath(DLTApplication.getInstance().getAppSessionsPath() + "/"
	                + DLTApplication.getInstance().getSessionConfigParams().getConfigName() + "_debug");
        }

        // The listener is attached before runSession so that it receives the session's start
        // callbacks.
        locSession.addLocSessionListener(locSessionListener);
        // The API type is forced to the Android one, even for a session passed in by a caller.
        locSession.setLocApiType(LocSession.LOC_API_ANDROID);
        try {
            locSessionMgr.runSession(locSession);
        } catch (Exception e) {
            Log.e(TAG, "LocSessionMgr.runSession() failed with :" + e.toString());
        }

        textView = (TextView) findViewById(R.id.LogView_TextView);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Cancelling in onStop means the session keeps running while the activity is only
            // partly covered, and is cancelled once it is no longer visible.
            locSessionMgr.cancelSession(locSession);
        } catch (Exception e) {
            Log.e(TAG, "DebugGPSActivity.onStop() cancelSession failed with: " + e.toString());
        }
    }

    /**
     * Receives session callbacks and appends one line per callback to textView.
     */
    protected class LocSessionListenerImpl extends LocSessionListener {

        public LocSessionListenerImpl() {
            super(Looper.myLooper());
        }

        @Override
        public void onSessionStart() {
        	
        	textView.append("Session started\n");
        }

        
        @Override
        public void onSessionEnd()
        {
        	textView.append("Session ended\n");
        }

        @Override
        public void onStartFix() {
            textView.append("Starting fix\n");

        }

        @Override
        public void onLocEvent(LocEvent locEvent) {
            // For position reports, print the lat/long to the debug output text view
            if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
                // The type check above is what allows this cast. A report prints as latitude, a
                // space, longitude, for example "37.4 -122.1".
                ParsedPositionLocEvent ppEvent = (ParsedPositionLocEvent) locEvent;
                String eventText = ppEvent.getLatitude() + " "
                        + ppEvent.getLongitude() + "\n";
                textView.append(eventText);
                
           }

        }


    }
}
