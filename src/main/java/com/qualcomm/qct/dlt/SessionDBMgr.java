/*
 * Keeps per-session results in memory: parsed position fixes that arrive through a
 * LocSessionListener, plus horizontal, absolute horizontal and heading error values added by
 * callers. Every list is capped at the app's max session history, and adds beyond the cap are
 * dropped. open must run first because it creates the lists; close clears the fixes and horizontal
 * errors and resets the save counter. Fixes are appended as CSV to a playback file under
 * sessionPath, with numAlreadySaved marking progress, or rewritten for a chosen index range when a
 * save is forced. The range getters copy a window into a list supplied by the caller.
 */
package com.qualcomm.qct.dlt;

import android.os.Looper;
import android.util.Log;

import com.qualcomm.qct.dlt.utils.Alarms;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qti.dlt.plots.MovingStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

public class SessionDBMgr
{
	// TAG used for logging
	protected static final String TAG = SessionDBMgr.class.getSimpleName();
	
	// Listener objects
	protected SessionDBMgrLocSessionListenerImpl   locSessionListenerImpl = null;

	// Interesting events
	protected ArrayList<ParsedPositionLocEvent> parsedEvents;
	protected ArrayList<HorizError>             horizErrs;  
	protected ArrayList<Float>                  horizAbsoluteErrs;
	protected ArrayList<Float>                  headingErrs;
	/**
	 * Set once the fix list reaches the cap, so the alarm is raised only once; neither open nor
	 * close resets it.
	 */
	protected boolean                           maxFixHistoryAlarmSet = false; 
	/**
	 * Inclusive start and stop indexes of the fixes written by a forced save.
	 */
	protected int                               savePosReportsStartIndex = 0;  
	protected int                               savePosReportsStopIndex = 0;  
	protected String                            sessionPath = "";  
	/**
	 * Number of fixes already written; the next incremental save starts at this index.
	 */
	protected int                               numAlreadySaved = 0;

	
	
	public void open() throws Exception
	{
	   this.parsedEvents    = new ArrayList<ParsedPositionLocEvent>();
       this.horizErrs       = new ArrayList<HorizError>();
	   this.horizAbsoluteErrs = new ArrayList<Float>();
	   this.headingErrs     = new ArrayList<Float>(); 
       // Reset so the first save of a new session starts at index 0.
       this.numAlreadySaved = 0;
	}

	public void close() throws Exception
	{
       this.parsedEvents.clear();
       this.horizErrs.clear();
       this.numAlreadySaved = 0;
	}

	public void addHorizError(HorizError horizError)
	{
		// The cap is read on every add, so a changed setting applies to later adds, and entries
		// already stored above a lowered cap are kept.
		if(this.horizErrs.size() < DLTApplication.getInstance().getAppConfigParams().getMaxSessionHistory())
			this.horizErrs.add(horizError);
	}

	public ArrayList<HorizError> getHorizErrors()
	{
		return (this.horizErrs);
	}
	
	public int getHorizErrorCount()
	{
		return (this.horizErrs.size());
	}

	public void addHorizAbsoluteError(float horizError)
    {
        if(this.horizAbsoluteErrs.size() < DLTApplication.getInstance().getAppConfigParams().getMaxSessionHistory())
            this.horizAbsoluteErrs.add(horizError);
    }

    public ArrayList<Float> getHorizAbsoluteErrors()
    {
        return (this.horizAbsoluteErrs);
    }

    public int getHorizAbsoluteErrorCount()
    {
        return (this.horizAbsoluteErrs.size());
    }

    public void addHeadingError(float headingError)
    {
        if(this.headingErrs.size() < DLTApplication.getInstance().getAppConfigParams().getMaxSessionHistory())
            this.headingErrs.add(headingError);
    }

    public ArrayList<Float> getHeadingErrors()
    {
        return (this.headingErrs);
    }

    public int getHeadingErrorCount()
    {
        return (this.headingErrs.size());
    }
    
    /**
     * Clears the output first, so a start past the end yields an empty list; for example, with 5
     * entries, start 3 and count 10, the count becomes 2 and indexes 3 and 4 are copied.
     */
    public void getHeadingErrors(int startIndex,
                                 int count,
                                 ArrayList<Float> errorArray)
    {
       errorArray.clear();
       
       if(startIndex >= this.headingErrs.size())
           return;
       
       if(startIndex + count > this.headingErrs.size())
           count = (this.headingErrs.size() - startIndex);
       
         
       for(int i = startIndex; i < startIndex + count; i++)
           errorArray.add(this.headingErrs.get(i));
    }

	public int getNumParsedPositionLocEvents()
	{  
      return (this.parsedEvents.size());
  }

	public void setSavePosReportsStartIndex(int savePosReportsStartIndex) {
        this.savePosReportsStartIndex = savePosReportsStartIndex;
    }

    public void setSavePosReportsStopIndex(int savePosReportsStopIndex) {
        this.savePosReportsStopIndex = savePosReportsStopIndex;
    }
    
    public void setSessionPath(String sessionPath) {
        this.sessionPath = sessionPath;
    }

    public String getSessionPath() {
        return sessionPath;
    }
    
    /**
     * A normal save appends the fixes from numAlreadySaved to the last one and returns early when
     * there is nothing new. A forced save deletes the file and writes savePosReportsStartIndex
     * through savePosReportsStopIndex inclusive. For example, with 25 fixes and 20 saved, indexes
     * 20 to 24 are written and numAlreadySaved becomes 25.
     */
    public void savePosReportsToFile(boolean forceSave, String pathName)
    {
       int nStart = 0;
       int nStop = 0;
       
       // Get current num of fixes to save
       int curNumFix = getNumParsedPositionLocEvents();
       
       // If we have saved whole list, then return
       if( (forceSave == false) && (curNumFix <= numAlreadySaved) ){
           return;
       }
       
       // open file
       BufferedWriter out = null; 
       
       File f = new File(pathName);
       
       if( (forceSave == true) && (f.exists()) ){
           // The writer below opens in append mode, so deleting first makes a forced save replace
           // the file instead of adding to it.
           f.delete();
       }
       
       try {  
         out = new BufferedWriter(new FileWriter(pathName, true));
         
         // Set desired range
         if(forceSave == true){
             nStart = savePosReportsStartIndex;  
             nStop  = savePosReportsStopIndex;
         }
         else{
             nStart = numAlreadySaved;  
             nStop  = curNumFix - 1;
         }

         // Write data
         for (int i=nStart; i<=nStop; ++i)
         {
             String buff = parsedEvents.get(i).toCsv();
             
             // Write CSV to file
             buff += "\n";
             
             // An exception here skips the numAlreadySaved update, so the next incremental save
             // starts again from the same index.
             out.write(buff);
         }
    
         // After a forced save the counter follows the forced stop index, so later incremental
         // saves continue right after that range.
         numAlreadySaved = nStop + 1;  
       }  
       catch (Exception e) {  
           Log.e(TAG, "saveFixes() failed with exception: " + e.toString(), e);  
       }
       finally{
           if(out != null)
           {
              try
              {
                 out.close();
              }
              catch(Exception e)
              {
                  Log.e(TAG, "saveFixes() failed with exception on close: " + e.toString(), e);  
              }
           }                  
       }
    }

    /**
     * Uses the same clamping as the error range getters: a start past the end gives an empty list,
     * and the count is cut to the end of the list.
     */
    public void getParsedPositionLocEvents(int startIndex, int count,  ArrayList<ParsedPositionLocEvent> eventsArray)
    {
        eventsArray.clear();
        
        if(startIndex >= this.parsedEvents.size())
            return;
        
        if(startIndex + count > this.parsedEvents.size())
            count = (this.parsedEvents.size() - startIndex);
        
          
        for(int i = startIndex; i < startIndex + count; i++)
            eventsArray.add(this.parsedEvents.get(i));
    }
    
    public void getHorizErrors(int startIndex,   
                               int count,  
                               ArrayList<HorizError> errorArray)  
    {  
       errorArray.clear();  
         
       if(startIndex >= this.horizErrs.size())  
           return;  

       if(startIndex + count > this.horizErrs.size())  
           count = (this.horizErrs.size() - startIndex);  

       for(int i = startIndex; i < startIndex + count; i++)  
           errorArray.add(this.horizErrs.get(i));  
    }
    
   public LocSessionListener getNewLocSessionListener(Looper looper)
   { 
       // Each call makes a new listener bound to the given looper and replaces the stored
       // reference; events are delivered through that looper.
       locSessionListenerImpl = new SessionDBMgrLocSessionListenerImpl(looper);
       return locSessionListenerImpl;
   }

    class SessionDBMgrLocSessionListenerImpl extends LocSessionListener
    {
        public SessionDBMgrLocSessionListenerImpl(Looper looper)
       {
           super(looper);
       }

       @Override
       public void onLocEvent(LocEvent locEvent)
       {
           if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT)
           {
               ParsedPositionLocEvent parsedPositionLocEvent = (ParsedPositionLocEvent) locEvent;
               
               // ignore events whose session status is 1
               if(parsedPositionLocEvent.getSession_status() != ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS)
               {
                  if(parsedPositionLocEvent.IsLocBatchingFix())
                  {
                     int locBatchingStatus = DLTApplication.getInstance().getSessionConfigParams().getCurLocBatchingMovingStatus();
                     // Batching fixes take their color from the current moving status held in the
                     // session config.
                     parsedPositionLocEvent.setLocbatchingFixColor(MovingStatus.GetStatusColor(locBatchingStatus));
                  }
                  
                  int maxSessionHistory = DLTApplication.getInstance().getAppConfigParams().getMaxSessionHistory();
                  // The size is read before the add, so the checks below use the count from before
                  // this fix.
                  int curNumFix = parsedEvents.size();
                  
                  if(curNumFix < maxSessionHistory)
                  {
                     // Add fix to local storage array
                     parsedEvents.add(parsedPositionLocEvent);
                  }

                  // Save every 10th fix to playback file
                  if(curNumFix % 10 == 0) {
                      // In playback mode nothing is written, so the file being replayed is not
                      // appended to.
                      if( DLTApplication.getInstance().isSessionPlaybackMode() == false ){                        
                        String pathName = getSessionPath() + "/playback.txt";
                        savePosReportsToFile(false, pathName);
                      }
                  }
                  
                  // Checks the size after the add, so the alarm fires on the fix that fills the
                  // list.
                  if(!maxFixHistoryAlarmSet && (parsedEvents.size() >= maxSessionHistory))
                  {
                     DLTApplication.getInstance().getAlarms().addAlarm(Alarms.ALARM_MAX_FIX_HISTORY_REACHED, 
                              String.format("Max session history reached (%d)", DLTApplication.getInstance().getAppConfigParams().getMaxSessionHistory()));
                     maxFixHistoryAlarmSet = true;
                  }                  
               }
           }
       }
    }
}
