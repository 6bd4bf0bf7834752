/*
 * Runs a configured number of location sessions one after another, with a timed pause between
 * them, and shows each loop's status. A java.util.Timer task waits out the pause on a background
 * thread, then posts a message to the Handler, which runs startNextSessionLoop on the thread that
 * created it. That method builds a LocStandardSession for the next loop number and opens
 * GPSInfoTabActivity. The session listener closes that activity when the session ends, and
 * onResume then shows the status and schedules the next pause until the loop count is reached.
 * locSession being non-null marks a session in progress, and the session is dropped once this
 * activity resumes.
 */
package com.qualcomm.qct.dlt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qualcomm.qct.dlt.utils.GenericForm;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.dlt.utils.timer.Timer;
import com.qualcomm.qct.dlt.utils.timer.TimerEventHandler;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

public class SessionLoopControllerActivity extends GenericForm implements TimerEventHandler
{
    private static final String TAG = SessionLoopControllerActivity.class.getSimpleName();
    /**
     * Non-null only while an inter-loop pause is scheduled; onStop reads that to decide whether
     * onResume must reschedule.
     */
    private java.util.Timer interLoopTimer = null;
    private boolean interLoopWaitPending = false;
    
    private String sessionName;
    private String sessionDirPath;
    
    /**
     * Zero until the first loop starts; startNextSessionLoop increments it before each session, so
     * while a session runs it equals that session's 1-based number.
     */
    private int currSessionLoop = 0; //  numbered basing on 1
    private static final int MSG_START_NEXT_SESSION_LOOP = 1;
    
    private LocStandardSession locSession;
    private SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();
    private Handler messageHandler;
    private LocSessionListenerInstance locSessionListenerInstance;
    
    private GPSInfoTabActivity gpsInfoTabActivity;
    
    public void setGpsInfoTabActivity( GPSInfoTabActivity gpsInfoTabActivity )
    {
        this.gpsInfoTabActivity = gpsInfoTabActivity;
    }

    /**
     * Set from outside while a session screen is up; stops any further loops from starting and
     * makes onResume close this screen.
     */
    private boolean testCanceled=false;
    
    public void setTestCanceled(boolean testCanceled)
    {
        this.testCanceled = testCanceled;
    }

    // countdown timer display
    protected int secondsRemaining = 0;
    protected Timer secRemainingTimer;

    public int getCurrentSessionNum(){ return currSessionLoop; }
    
    @SuppressLint("HandlerLeak")
    class MessageHandler extends Handler 
    {
        public void handleMessage(Message msg) 
        {
            try
            {
                // Uses arg1, not what, to carry the message kind.
                if (msg.arg1 == MSG_START_NEXT_SESSION_LOOP) 
                {
                    startNextSessionLoop();            
                }
            } 
            catch (Exception e) 
            {
                StackTrace.logError(TAG, "handleMessage() caught exception while processing a message : " + e.toString(), e);
            }
        }
    }

    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // for processing messages sent to the activity
        messageHandler = new MessageHandler();
        // Built on the thread running onCreate, so the listener is tied to the same looper as
        // messageHandler.
        locSessionListenerInstance = new LocSessionListenerInstance(Looper.myLooper());
        // A fresh activity starts loop 1 with no delay; a non-zero count means loops have already
        // run.
        if(currSessionLoop==0)
        {
            startInterSessionLoopTimer(0);
        }
        else {
            // returning from a session, show the loop status
            buildUI();
        }
    }
    
    @Override
    protected void onStop()
    {
        // Drops any pending wait; onResume schedules a new one when returning from a session
        // or when a wait was pending at stop.
        interLoopWaitPending = (this.interLoopTimer != null);
        cancelInterSessionLoopTimer();
    }

    
    void buildUI()
    {
        resetForm();
        // While loops remain, shows the pause notice with Cancel, for example "Session 2 of 5
        // completed"; after the last loop it shows only OK, which closes the screen.
        if( currSessionLoop < configParams.getSessionLoopingCount() )
        {
            setTitle("Session "+ currSessionLoop + " of "+ configParams.getSessionLoopingCount() +" completed");
            addTextField(null, "Inter-session pause", "next session will start in " + Integer.toString(configParams.getSessionLoopingInterval()) + " seconds");
            addNegativeButtonField("Cancel");
        }
        else {
            setTitle("Session "+ currSessionLoop + " of "+ configParams.getSessionLoopingCount() +" completed");
            addPositiveButtonField("OK");
        }
        updateForm();
    }

    @Override
    protected boolean onPositiveResponse() {
        finish();
        return true;
    }
    
    @Override
    protected boolean onNegativeResponse() {
         // Asks before stopping; only "Yes" cancels the pending pause and closes, and "No" leaves
         // the countdown running.
         AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
         alertDialog.setTitle("Cancel Test");
         alertDialog.setMessage("Are you sure you want to cancel remaining sessions?");
 
         alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 cancelInterSessionLoopTimer();
                 finish();
             }
         });
 
         alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
             }
         });
 
         alertDialog.show();
         return false;
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // No session in progress but a pause was dropped in onStop: reschedules it, with no delay
        // if no loop has run yet.
        if( locSession == null && interLoopWaitPending )
        {
            interLoopWaitPending = false;
            startInterSessionLoopTimer(currSessionLoop == 0 ? 0 : configParams.getSessionLoopingInterval());
        }
        // locSession is not null: if this activity is on resumed from a LocationActivity,
        // need to refresh the UI
        if( locSession != null )
        {
            // Returning from a session screen after a cancel closes this screen instead of
            // scheduling another loop.
            if(testCanceled == true) {
                finish();
                return;
            }
            else {
               buildUI();
                // dereference previous LocSession
                locSession = null;
                    
                if(currSessionLoop<configParams.getSessionLoopingCount())
                {
                    startInterSessionLoopTimer(configParams.getSessionLoopingInterval());
                }  
            }               
        }
    }
    
    @Override
    protected void onPause()
    {
      super.onPause();
    }
    
    // Session Controller
    protected void startNextSessionLoop()
    {
        // check if test got cancelled while the Session activity was up
        // If so, just do nothing
        if(testCanceled)
        {
            return;
        }
        try
        {
            // First time through the loop, we'll create the session name/dir but for
            // all iterations they'll be the same. Each iteration gets an incremented
            // session number (configParams.setSessionLoopIteration()).
            currSessionLoop++;
            // Writes the loop number into the shared config object, the same one held in
            // configParams, before the session is given that config.
            DLTApplication.getInstance().getSessionConfigParams().setSessionLoopIteration(currSessionLoop);
            if( currSessionLoop == 1 )
            {
                // create date_time descriptor for default session name and status screen
                Date date = new Date();
                // Name and directory are built only on loop 1 and reused by every later loop of
                // the run.
                sessionName = "Test session " + date.toLocaleString();
                // Setup the dir for logging all loop iterations.  Leave room at the end
                // of the directory name for "_loop_all" or "_loop_#" to be appended
                Calendar cal = Calendar.getInstance();
                sessionDirPath = DLTApplication.getInstance().getAppSessionsPath() + "/" + configParams.getConfigName();
                // add day_hour_min_sec to distinguish one location session from another within the same test
                sessionDirPath += String.format("_%4d%02d%02d_%02d%02d%02d",
                                                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH), 
                                                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
            }
            
            Log.d(TAG, "Creating LocStandardSession");
            // Name the location session depending on whether session loop logs are combined
            if (configParams.isCombineSessLoopLogs())
            {
                locSession = new LocStandardSession(sessionName + "_loop_all");
            }
            else
            {
                locSession = new LocStandardSession(sessionName + "_loop_" + currSessionLoop);

            }
            if (locSession == null)
            {
                Log.d(TAG, "NULL LocStandardSession");
            }
            else
            {
                Log.d(TAG, "Created LocStandardSession");
            }
            // fill required parameters and start a location session
            String loopSessionPath;
            if (configParams.isCombineSessLoopLogs())
            {
                loopSessionPath = sessionDirPath + "_loop_all";
            }
            else
            {
                loopSessionPath = sessionDirPath + "_loop_"+currSessionLoop;
            }
            locSession.setSessionDirPath(loopSessionPath);
            locSession.setConfigParams(configParams);
            locSession.addLocSessionListener( locSessionListenerInstance );
            // GPSInfoTabActivity picks up this controller and the session through these named
            // slots in the application object.
            DLTApplication.getInstance().putActivityParam("LoopControllerActivity", this);
            DLTApplication.getInstance().putActivityParam("GPSInfoTabActivity_Session", locSession );
            Intent intent;
            intent = new Intent( getContext(), GPSInfoTabActivity.class);
            getContext().startActivity( intent );
        }
        catch(Exception e){
            // Any failure while setting up the session is shown in a dialog and logged, and no
            // retry is scheduled.
            AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
              alertDialog.setTitle("Session");
              alertDialog.setMessage("Failed to start looped session  with: "+e.toString());      
              alertDialog.show();
           Log.e(TAG, "LocSessionMgr.runSession() failed with :" + e.toString());
        }
    } 

    void startInterSessionLoopTimer(int intervalTimeout){
        Log.d(TAG, "Session loop: starting intersession wait for "+intervalTimeout+"seconds");
        cancelInterSessionLoopTimer();
        this.interLoopTimer = new java.util.Timer();
        // The interval is in seconds, so 30 becomes a 30000 ms delay; java.util.Timer rejects a
        // negative delay, which an int product above about 2.1 billion ms would give.
        this.interLoopTimer.schedule(new InterSessionLoopTimerTask(), intervalTimeout * 1000);
    }
    
    /**
     * Runs on the java.util.Timer thread, so it only posts a message and leaves the session start
     * to messageHandler's thread.
     */
    class InterSessionLoopTimerTask extends TimerTask{
        public void run(){
            // no other session is active
            if(locSession==null){
                Log.d(TAG, "Session loop: intersession wait ended - kick off session number "+(currSessionLoop+1));
                try{  
                    // Cancelling from inside the running task lets this run finish but discards
                    // the timer, so interLoopTimer reads null afterwards.
                    cancelInterSessionLoopTimer();                  
                    Message message = Message.obtain();
                    message.arg1 = MSG_START_NEXT_SESSION_LOOP;
                    messageHandler.sendMessage(message);
                }
                catch(Exception e){
                    Log.e(TAG, "Failed to start looped session "+Integer.toString(currSessionLoop+1)+ " error: "+e.toString(), e);
                }
            }
        }
    }
    
    @Override
    public void onTimerEvent( Timer timer )
    {
        timer.getName();
    }

    void cancelInterSessionLoopTimer(){
        if(this.interLoopTimer!=null){
            // cancel stops the timer thread and purge drops cancelled tasks from its queue;
            // nulling the field marks no pause as pending.
            this.interLoopTimer.cancel();
            this.interLoopTimer.purge();
            this.interLoopTimer = null;
        }
    }

    class LocSessionListenerInstance extends LocSessionListener
    {
        public LocSessionListenerInstance (Looper looper)
        {
            super(looper);
        }
        @Override
        public void onSessionStart() {}
        @Override
        public void onSessionEnd()
        {
            Log.i(TAG, "onSessionEnd");
            // Relies on setGpsInfoTabActivity having been called before the session ends, since
            // the field is used without a null check.
            gpsInfoTabActivity.finish();
            
            if( configParams.isSessionLoopingInjectXtraAfterEachSessionLoop() == true )
            {
                LocationManager locationMgrService = (LocationManager)DLTApplication.getInstance().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                if( locationMgrService != null )
                {
                    Bundle bundle = new Bundle();
                    // sendExtraCommand returns whether the GPS provider accepted the command; the
                    // result is only logged.
                    boolean isTriggered = locationMgrService.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", bundle);
                    if( isTriggered == true )
                    {
                        Log.i(TAG, "Successfully trigger an xtra injection"); 
                    }
                    else
                    {
                        Log.e(TAG, "Failed to trigger an xtra injection"); 
                    }
                }
                else
                {
                    Log.e(TAG, "Can't get LOCATION_SERVICE"); 
                }
            }
        }
    }
    
    @Override
    public boolean onBackPressed()
    {
        // After the final loop, back leaves at once; before it, the same confirmation as Cancel is
        // shown.
        if(currSessionLoop == configParams.getSessionLoopingCount())
            return true;
        
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
         alertDialog.setTitle("Cancel Test");
         alertDialog.setMessage("Are you sure you want to cancel remaining sessions?");
 
         alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 cancelInterSessionLoopTimer();
                 finish();
             }
         });
 
         alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
             }
         });
 
         alertDialog.show();
         return false;
    }
}
