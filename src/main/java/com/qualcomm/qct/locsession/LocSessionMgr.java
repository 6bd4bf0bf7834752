/*
 * Owns the location-API connection managers and their connections, and allows at most one active
 * LocSession at a time. initiate() must run first. It looks up as many as four connection managers
 * by name and starts the diag log manager when any of them exists. It then connects the QC
 * connection before the Android, GPL and IZAT ones, and points each of those three at the QC
 * connection for forwarding when that one exists. runSession() and deleteAssistanceData() pick a
 * connection by the session's API type; the inner listener clears activeLocSession when a session
 * stops; terminate() releases every connection and the diag link. The synchronized methods and the
 * listener's callback share this object's lock.
 */
package com.qualcomm.qct.locsession;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.qualcomm.qct.dlt.AppConfigParams;
import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.PredictedOrbitsDataSource;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.util.ArrayList;

/* This is the central runtime class that manages LocSession and be called from anywhere in 
 * DeviceLogTool app. Only one session can be managed by this class. 
 * */
public class LocSessionMgr
{
	private static final String TAG = "LocSessionMgr";
   
	/**
	 * Set by initiate(); null until then.
	 */
	protected Context context = null;
	
	/**
	 * The one session now running, or null. runSession refuses to start another while this is set,
	 * and both cancelSession and the listener's onSessionEnd set it back to null.
	 */
	protected LocSession activeLocSession = null;
    /**
     * A single listener object, added to every session that runSession starts and removed by
     * onSessionEnd once that session stops running.
     */
    protected LocSessionListenerImpl locSessionListenerImpl = new LocSessionListenerImpl();
    
	protected ArrayList<LocSession> sessionHistory = new ArrayList<LocSession>();
		
    /**
     * Filled by name lookups in initiate(). A null manager means that API is unavailable, which is
     * what the is...Available() methods report.
     */
    protected LocConnectionMgr androidLocConnectionMgr = null;
    protected LocConnectionMgr gplServiceLocConnectionMgr = null;
    protected LocConnectionMgr qcLocConnectionMgr = null;
    protected LocConnectionMgr izatSDKLocConnectionMgr = null;
    /**
     * Connections taken from the managers above. Each stays null when its manager is null; the QC
     * one is also set back to null when getting it throws. terminate() nulls them all.
     */
    protected LocConnection androidLocConnection = null;
    protected LocConnection gplServiceLocConnection = null;
    protected LocConnection qcLocConnection = null;
    protected LocConnection izatSDKLocConnection = null;
    /**
     * Diag log manager. It is null when no connection manager was found, when diag initiation
     * threw, or after terminate().
     */
    private DeviceLogMgr deviceLogMgr = null;
    
    /**
     * Does no connection work, so initiate(Context) must be called before any session, injection
     * or query method can find a connection.
     */
    public LocSessionMgr()
    {
    	Log.d(TAG, "In LocSessionMgr Constructor::initiate()");
        activeLocSession = null;
    }
    
    /**
     * Connect failures for the QC, GPL and IZAT connections are caught and logged, but an
     * exception from the Android connection's connect() propagates out of this method.
     */
    public synchronized void initiate(Context context) throws Exception
    {
    	Log.d(TAG,"In LocSessionMgr::initiate()");
        this.context = context;
        
        // A name that can't be loaded gives null here, which leaves the matching connection null
        // further down.
        androidLocConnectionMgr = LocConnectionMgr.getLocConnectionMgr("Android Location API");
        gplServiceLocConnectionMgr = LocConnectionMgr.getLocConnectionMgr("GPL Location Service");
        qcLocConnectionMgr = LocConnectionMgr.getLocConnectionMgr("QC Location API 2");
        izatSDKLocConnectionMgr = LocConnectionMgr.getLocConnectionMgr("IZAT SDK");
        
                
        // The older QC API name is tried only when the newer one is missing, so qcLocConnectionMgr
        // ends up holding whichever of the two loaded.
        if (qcLocConnectionMgr == null) {
             qcLocConnectionMgr = LocConnectionMgr.getLocConnectionMgr("QC Location API");
            if (qcLocConnectionMgr != null) {
            	Log.i(TAG,"LOC API 1 loaded");

            }
        } else {
        	Log.i(TAG,"LOC API 2 loaded");

        }

        // Diag is set up only when at least one location API exists; with none, deviceLogMgr stays
        // null.
        if ((qcLocConnectionMgr != null) || (androidLocConnectionMgr != null) || (gplServiceLocConnectionMgr != null) || (izatSDKLocConnectionMgr != null) )
        {
            try
            {
                // Get a reference to the device log manager.
                deviceLogMgr = DeviceLogMgr.getInstance();
                // The manager is published on the application object here and set back to null in
                // the catch below if diag initiation throws.
                DLTApplication.getInstance().setDeviceLogMgr(deviceLogMgr);

                // Initiate a connection to diag on the target so that we
                // can process any incoming data received within this process
                // (instead of just forwarding the entire log to something else)
                deviceLogMgr.diagInitiate();
            }
            catch(Throwable diagConnectFailure)
            {
                // Catching Throwable means errors as well as exceptions from diag setup only leave
                // this object without a log manager, and initiate() goes on to the connections.
                Log.e(TAG, "Failed to initiate device log manager: " + diagConnectFailure.toString());
                deviceLogMgr = null;
                DLTApplication.getInstance().setDeviceLogMgr(null);
            }
        } // if manager not null
        
        // construct and connect our underlying connections

        // first connect the QC LOC API Service so that we have a chance of forwarding packets to it
        try
        {
            // Connected before the other three so that their setForwardingConnection calls below
            // have a target.
            if (qcLocConnectionMgr != null)
            {
            		Log.d(TAG,"Calling qcLocConnectionMgr.getNewConnection()");

	                qcLocConnection = qcLocConnectionMgr.getNewConnection();
	                
	                
	                try {
		            	// The geofence report type in the app config selects the event mask; for
		            	// example, APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED connects with
		            	// EVENT_WITH_BATCHED_REPORT.
		            	switch (DLTApplication.getInstance().getAppConfigParams().getProximityUseReportType()) {
		            		case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BREACH:
		            			qcLocConnection.connect(LocEvent.EVENT_WITH_BREACH_REPORT);
		            			break;
		           			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED:
		           				qcLocConnection.connect(LocEvent.EVENT_WITH_BATCHED_REPORT);
		           				break;
		           			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_PROXIMITY:
		           				qcLocConnection.connect(LocEvent.EVENT_WITH_PROXIMITY_REPORT);
		           				break;
		           			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BREACH_PROXIMITY:
		           				qcLocConnection.connect(LocEvent.EVENT_WITH_BREACH_AND_PROXIMITY_REPORT);
		           				break;
		           			case AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BATCHED_PROXIMITY:
		           				qcLocConnection.connect(LocEvent.EVENT_WITH_BATCHED_AND_PROXIMITY_REPORT);
		           				break;              			
	           				default:
	           					// An unknown value is first written back as BREACH and then
	           					// connected with the breach mask, so later reads of the config
	           					// match the mask in use.
	           					DLTApplication.getInstance().getAppConfigParams().setProximityUseReportType(AppConfigParams.APP_CONF_GEOFENCE_REPORT_TYPE_BREACH);
		            			qcLocConnection.connect(LocEvent.EVENT_WITH_BREACH_REPORT);
		            			break;
		            	}
	            	} catch (Exception e){
	            		
	                	// A failing connect is only logged and qcLocConnection stays set. The
	                	// outer catch, which nulls the field, only sees throwables from
	                	// getNewConnection and throwables that are not Exceptions.
	                	Log.d(TAG,String.valueOf(e.getMessage()));
	                }
            }
        }// if not null
        catch(Throwable connectionFailed)
        {
            Log.e(TAG, "Failed to connect to qcLocConnection: " + connectionFailed.toString());
            qcLocConnection = null;
        }

        // connection Android location API
        if (androidLocConnectionMgr != null)
        {
        	Log.i(TAG,"Calling androidLocConnectionMgr.getNewConnection()");
            androidLocConnection = androidLocConnectionMgr.getNewConnection();
            Log.i(TAG,"Calling androidLocConnection.connect()");
            // This call is not wrapped, so an exception here ends initiate() before the GPL and
            // IZAT connections are made.
            androidLocConnection.connect(LocEvent.EVENT_ALL);
            if (qcLocConnection != null)
            {
                // Forwarding is wired only when the QC connection survived setup; otherwise this
                // connection works without a forwarding target.
                androidLocConnection.setForwardingConnection(qcLocConnection);
            }            
        }
        else
        {
        	Log.i(TAG,"androidLocConnectionMgr is NULL");
        }

        

        // connect GPL Services Location API
        if (gplServiceLocConnectionMgr != null)
        {
        	Log.i(TAG,"Calling gplServiceLocConnectionMgr.getNewConnection()");
            gplServiceLocConnection = gplServiceLocConnectionMgr.getNewConnection();
            Log.i(TAG,"Calling gplServiceLocConnection.connect()");
            
            try {
            	// A failed connect is logged, and the connection is still kept and still given the
            	// forwarding target below.
            	gplServiceLocConnection.connect(LocEvent.EVENT_ALL);
            }catch (Exception e){
            	
            	Log.d(TAG,String.valueOf(e.getMessage()));
            	
            }
           
            if (qcLocConnection != null)
            {
                gplServiceLocConnection.setForwardingConnection(qcLocConnection);
            }
            
        }
        else
        {
        	Log.i(TAG,"gplServiceLocConnectionMgr is NULL");
        }
        

    // connect IZAT SDK location API
    if (izatSDKLocConnectionMgr != null)
    {
    	Log.i(TAG,"Calling izatSDKLocConnectionMgr.getNewConnection()");
        izatSDKLocConnection = izatSDKLocConnectionMgr.getNewConnection();
        Log.i(TAG,"Calling izatSDKLocConnection.connect()");
        
        try {
        	// As with the GPL connection, a connect failure is logged and the connection stays
        	// set.
        	izatSDKLocConnection.connect(LocEvent.EVENT_ALL);
        }catch (Exception e){
        	
        	Log.d(TAG,String.valueOf(e.getMessage()));
        	
        }
        if (qcLocConnection != null)
        {
        	izatSDKLocConnection.setForwardingConnection(qcLocConnection);
        }
    }
    else
    {
    	Log.i(TAG,"izatSDKLocConnectionMgr is NULL");
    }
    
}
    
    /**
     * Releases the connections in the order Android, GPL, QC, IZAT, then ends diag. Each step
     * catches its own exception and nulls its field in finally, so a failed release does not stop
     * the later ones, and a second call finds nothing left to release. The managers stay set, so
     * the is...Available() methods still return true afterwards.
     */
    public synchronized void terminate()
    {
    	// Android API
    	if (androidLocConnection != null)
    	{
    		try
    		{
    			androidLocConnectionMgr.releaseConnection(androidLocConnection);
    		}
    		catch(Exception closingException)
    		{
    			Log.e(TAG,"LocSessionMgr.terminate() failed closing Android connection with: " + closingException.toString());
    		}
    		finally
    		{
    			androidLocConnection = null;
    		}
    	}
    	
    	// GPL Location Service
    	if (gplServiceLocConnection != null)
    	{
    		try
    		{
    			gplServiceLocConnectionMgr.releaseConnection(gplServiceLocConnection);
    		}
    		catch(Exception closingException)
    		{
    			Log.e(TAG,"LocSessionMgr.terminate() failed closing GPL service connection with: " + closingException.toString());
    		}
    		finally
    		{
    			gplServiceLocConnection = null;
    		}
    	}
    	
    	// Qualcomm API
    	if (qcLocConnection != null)
    	{
    		try
    		{
    			qcLocConnectionMgr.releaseConnection(qcLocConnection);
    		}
    		catch(Exception closingException)
    		{
    			Log.e(TAG,"LocSessionMgr.terminate() failed closing Qualcomm connection with: " + closingException.toString());
    		}
    		finally
    		{
    			qcLocConnection = null;
    		}
    	}

    	// Izat SDK
    	if (izatSDKLocConnection != null)
    	{
    		try
    		{
    			izatSDKLocConnectionMgr.releaseConnection(izatSDKLocConnection);
    		}
    		catch(Exception closingException)
    		{
    			Log.e(TAG,"LocSessionMgr.terminate() failed closing izat sdk connection with: " + closingException.toString());
    		}
    		finally
    		{
    			izatSDKLocConnection = null;
    		}
    	}
    	
    	
    	// Device Log Manager
    	if (deviceLogMgr != null)
        {
            try
            {
            	// Diag is ended last, after every location connection has been released.
            	deviceLogMgr.diagTerminate();
            	Log.d(TAG,"Terminate Diag");
            }
            catch(Exception closingException)
            {
            	Log.e(TAG,"LocSessionMgr.terminate() failed closing Qualcomm connection with: " + closingException.toString());
            }
            finally
            {
            	deviceLogMgr = null;
            }
        }
    }

    /**
     * This and the three methods below report whether the manager was found, not whether its
     * connection is connected.
     */
    public boolean isAndroidAPIAvailable()
    {
        boolean result = false;
        if (androidLocConnectionMgr != null)
        {
            result = true;
        }
        return(result);
    }

    public boolean isGPLServiceAvailable()
    {
        return(gplServiceLocConnectionMgr != null);
    }
    
    public boolean isIzatSDKAvailable()
    {
        return(izatSDKLocConnectionMgr != null);
    }
    
    public boolean isLocAPIAvailable()
    {
        return(qcLocConnectionMgr != null);
    }

    public DeviceLogMgr getDeviceLogMgr()
    {
        return(deviceLogMgr);
    }

    public void injectXTRAFile(String filename) throws Exception
    {
        // The XTRA file can only be injected through the QC connection, so this throws before
        // initiate() or when getting that connection failed.
        if (qcLocConnection == null)
        {
            throw(new Exception("inject  XTRA file failed because no loc connection is setup"));
        }

        qcLocConnection.injectXTRAFile(filename);
    }

    public void injectSUPLCertificateFile(String dirname) throws Exception
    {
        if (qcLocConnection == null)
        {
            throw(new Exception("injectSUPLCertificateFile file failed because no loc connection is setup"));
        }

        qcLocConnection.injectSUPLCertificateFile(dirname);
    }
    /**
     * Returns null both when there is no QC connection and when the query throws, so a caller
     * can't tell these cases apart from a source that was never set.
     */
    public PredictedOrbitsDataSource getPredictedOrbitsDataSource()
    {
    	PredictedOrbitsDataSource source = null;
    	
    	if (qcLocConnection != null)
    	{
    		try 
    		{
    			source = qcLocConnection.getPredictedOrbitsDataSource();
    		}
    		catch (Exception any)
    		{
    			//If no source set or in case of error return source as null.
    			source = null;
    		}
    	}
    	
    	return source;
    }
    
    public PredictedOrbitsDataValidity getPredictedOrbitsDataValidity()
    {
    	// As with the data source, null covers a missing QC connection as well as a failed query.
    	PredictedOrbitsDataValidity predictedOrbitsData = null;
    	
    	if (qcLocConnection != null)
    	{
    		try 
    		{
    			predictedOrbitsData = qcLocConnection.getPredictedOrbitsDataValidity();
    		}
    		catch (Exception any)
    		{
    			predictedOrbitsData = null;
    		}
    	}
    	
    	return predictedOrbitsData;
    }
    
    /**
     * Chooses the connection by the API type in the application's session config, not by
     * activeLocSession, so no session needs to be running. The Android, GPL and IZAT branches
     * first set the config's fix criteria on the connection; the QC branch queries directly.
     * Returns null for an unknown type, a missing connection or any exception.
     */
    public ZPPInfo getZppInfo()
    {
      
    	  LocConnection locConnection = null;
    	  ZPPInfo zppInfoBlock = null;
    	  
    	  if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) {
    		  
    			 locConnection = androidLocConnection;
    			 if (locConnection != null) {
    			    	 try {
    			        		SessionConfigParams sessionConfigParams = DLTApplication.getInstance().getSessionConfigParams();            
    			    	        FixCriteria fixCriteria = sessionConfigParams.getFixCriteria();
    			    	        locConnection.setFixCriteria(fixCriteria);

    			    		 zppInfoBlock = locConnection.getZppInfo();
    			    	 	}	 catch (Exception e) {
    			    		 zppInfoBlock = null;
    			    	 }	
    			 }

    	  
    	  } else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS)  {
	    			locConnection = gplServiceLocConnection;
	    			if (locConnection != null) {
	    			try {
	            		SessionConfigParams sessionConfigParams = DLTApplication.getInstance().getSessionConfigParams();            
	    	        FixCriteria fixCriteria = sessionConfigParams.getFixCriteria();
	    	        locConnection.setFixCriteria(fixCriteria);

	    		 zppInfoBlock = locConnection.getZppInfo();
	    		 
	                    } catch (Exception e) {
	                    	
	                    	zppInfoBlock = null;
	                    }
	    			}
	    			 
	    	}   else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT) {
	    			locConnection = izatSDKLocConnection;
	    			if (locConnection != null) {
	    			try {
	            		SessionConfigParams sessionConfigParams = DLTApplication.getInstance().getSessionConfigParams();            
	    	        FixCriteria fixCriteria = sessionConfigParams.getFixCriteria();
	    	        locConnection.setFixCriteria(fixCriteria);

	    		 zppInfoBlock = locConnection.getZppInfo();
	    		 
	                    } catch (Exception e) {
	                    	
	                    	zppInfoBlock = null;
	                    }
	    			}
	    			 
	    	}  else if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) {
	    			locConnection = qcLocConnection;
	    			if (locConnection != null) {
							try {
								
							zppInfoBlock = locConnection.getZppInfo();
									
							}   catch (Exception e) {
								
								zppInfoBlock = null;
							}
	    			}
    		
    	}  
        
       return zppInfoBlock; 
    }

    /**
     * Maps the session's API type to its connection. It throws, leaving activeLocSession
     * untouched, when a session is already active, when that connection is missing, or when the
     * type is unknown.
     */
    public synchronized void runSession(LocSession newLocSession) throws Exception
    {
        	
        if (activeLocSession != null)
        {
            throw(new Exception("LocSessionMgr.runSession() failed because there is currently an active session already running"));
        }

        // get the LocConnection to use for the session
        LocConnection locConnection = null;
        if (newLocSession.getLocApiType() == LocSession.LOC_API_ANDROID)
        {
            // using Android location API
            if (androidLocConnection != null)
            {
                // get the connection to use
                locConnection = androidLocConnection;
            }
            else
            {
                throw(new Exception("LocSessionMgr.runSession() failed because Android LOC API is not available"));
            }
        }
        else if (newLocSession.getLocApiType() == LocSession.LOC_API_GPLS)
        {
            // using GPL Service API
            if (gplServiceLocConnection != null)
            {
                // get the connection to use
                locConnection = gplServiceLocConnection;
            }
            else
            {
                throw(new Exception("LocSessionMgr.runSession() failed because GPL Service is not available"));
            }
        }
        else if (newLocSession.getLocApiType() == LocSession.LOC_API_QC)
        {
            // using Qualcomm LOC API
            if (qcLocConnection != null)
            {
                // get the connection to use
                locConnection = qcLocConnection;
            }
            else
            {
                throw(new Exception("LocSessionMgr.runSession() failed because Qualcomm LOC API is not available"));
            }
        }
        else if (newLocSession.getLocApiType() == LocSession.LOC_API_IZAT)
        {
            // using Izat SDK API
            if (izatSDKLocConnection != null)
            {
                // get the connection to use
                locConnection = izatSDKLocConnection;
            }
            else
            {
                throw(new Exception("LocSessionMgr.runSession() failed because IZAT Service is not available"));
            }
        }
        else
        {
            throw(new Exception("LocSessionMgr.runSession() failed with invalid Loc API Type value of: " + newLocSession.getLocApiType()));
        }

        // start the new session
        try
        {
            // activeLocSession is assigned before start(), so when onSessionEnd later takes the
            // lock it finds this session in the field. On failure the field goes back to null and
            // the error is rethrown wrapped.
            activeLocSession = newLocSession;
            newLocSession.setLocSessionMgr(this);

            // setup listener so we know when the session ends
            activeLocSession.addLocSessionListener(locSessionListenerImpl);

            // start the session
            activeLocSession.start(locConnection);

        }
        catch(Exception sessionStart)
        {
        	Log.e(TAG,"LocSessionMgr.runSession() failed with :" + sessionStart.toString());

            activeLocSession = null;
            throw(new Exception("LocSessionMgr.runSession() failed with :" + sessionStart.toString()));

        }
    }

    /**
     * Acts only when the given session is the active one, compared by identity; any other session
     * is logged and left running. A running session is marked canceled before stop(), and the
     * field is cleared here so that a new session can start at once.
     */
    public synchronized void cancelSession(LocSession locSession) throws Exception
    {
        if (activeLocSession == locSession)
        {
            if (activeLocSession.isRunning())
            {
                activeLocSession.setCanceled(true);
            }
            activeLocSession.stop();

            Log.d(TAG,"Value of active session before cancelling"+activeLocSession);



            Log.d(TAG,"LocSessionMgr.cancelSession() ending session ");

            activeLocSession = null;

          Log.d(TAG,"Value of active session after cancelling"+activeLocSession);


        }
        else
        {
            // session is not the one that's active
            Log.e(TAG,"LocSessionMgr.cancelSession() call with for non active sesion: " + locSession.getName());
        }
    }

    /**
     This is used to delete assistance data only... it won't start a tracking session like the function above - runSession*/
    public synchronized void deleteAssistanceData(LocSession newLocSession) throws Exception
    {
        // Refuses to run while a session is active and picks the connection by API type as
        // runSession does. It never sets activeLocSession and never starts the session.
        if (activeLocSession != null)
        {
            throw(new Exception("LocSessionMgr.deleteAssistanceData() failed because there is currently an active session already running"));
        }

        // get the LocConnection to use for the session
        LocConnection locConnection = null;
        if (newLocSession.getLocApiType() == LocSession.LOC_API_ANDROID) // Android
        {
            if (androidLocConnection != null)
            {
                locConnection = androidLocConnection;
            }
            else
            {
                throw(new Exception("LocSessionMgr.deleteAssistanceData() failed because Android LOC API is not available"));
            }
        }
        else if (newLocSession.getLocApiType() == LocSession.LOC_API_GPLS) // GPL Service
        {
            if (gplServiceLocConnection != null)
            {
                locConnection = gplServiceLocConnection;
            }
            else
            {
                throw(new Exception("LocSessionMgr.deleteAssistanceData() failed because GPL Service is not available"));
            }
        }
        else if (newLocSession.getLocApiType() == LocSession.LOC_API_QC) // Qualcomm
        {
            if (qcLocConnection != null)
            {
                locConnection = qcLocConnection;
            }
            else
            {
                throw(new Exception("LocSessionMgr.deleteAssistanceData() failed because Qualcomm LOC API is not available"));
            }
        }
        else if (newLocSession.getLocApiType() == LocSession.LOC_API_IZAT) // izat SDK
        {
            if (izatSDKLocConnection != null)
            {
                locConnection = izatSDKLocConnection;
            }
            else
            {
                throw(new Exception("LocSessionMgr.deleteAssistanceData() failed because IzatSDK is not available"));
            }
        }
        else
        {
            throw(new Exception("LocSessionMgr.deleteAssistanceData() failed with invalid Loc API Type value of: " + newLocSession.getLocApiType()));
        }

        // apply the assistance data delete
        try
        {
            // A mask of zero means there is nothing to delete, so no call is made; any failure
            // from the delete is rethrown wrapped.
            int deleteMask = newLocSession.getConfigParams().getAssistDeleteMask();
            if(deleteMask != 0){
            	locConnection.deleteAsstanceData(deleteMask);
            }

        }
        catch(Exception sessionStart)
        {
        	Log.e(TAG,"LocSessionMgr.deleteAssistanceData() failed with :" + sessionStart.toString());            
            activeLocSession = null;
            throw(new Exception(sessionStart));
        }
    }
    
    /**
     * Requires an active session of type LOC_API_QC and a QC connection. The batch size comes from
     * the application's current session config, not from the active session's own parameters.
     */
    public void readLocBatchingBuffer() throws Exception
    {
    	// Copied into a local because this method is not synchronized, so the checks and the later
    	// use see the same session even if the field changes in between.
    	LocSession session = activeLocSession;
    	
    	if(session == null)
    	{
    		throw(new Exception("LocSessionMgr.readLocBatchingBuffer failed: no activeLocSession"));
    	}
    	
    	if(session.getLocApiType() != LocSession.LOC_API_QC)
    	{
    		throw(new Exception("LocSessionMgr.readLocBatchingBuffer failed: Not in LocAPI"));
    	}
    	
    	if(qcLocConnection == null)
    	{
    		throw(new Exception("LocSessionMgr.readLocBatchingBuffer failed: LOC API not available"));
    	}
    	
    	qcLocConnection.readLocFromBatch(DLTApplication.getInstance().getSessionConfigParams().getFixCriteria().getLocBatchingReqBatchSize(), false);
    }
    
    /**
     * Has the same three preconditions as readLocBatchingBuffer and returns the QC connection's
     * accumulated-distance string.
     */
    public String readAccumDistance() throws Exception
    {
    	LocSession session = activeLocSession;
    	
    	if(session == null)
    	{
    		throw(new Exception("LocSessionMgr.readLocBatchingBuffer failed: no activeLocSession"));
    	}
    	
    	if(session.getLocApiType() != LocSession.LOC_API_QC)
    	{
    		throw(new Exception("LocSessionMgr.readLocBatchingBuffer failed: Not in LocAPI"));
    	}
    	
    	if(qcLocConnection == null)
    	{
    		throw(new Exception("LocSessionMgr.readLocBatchingBuffer failed: LOC API not available"));
    	}
    	return qcLocConnection.readOTBAccumDistance();
    }

    /**
     * Registered on each session by runSession; its callback exists only to clear activeLocSession
     * once that session is no longer running.
     */
    class LocSessionListenerImpl extends LocSessionListener
    {
        public LocSessionListenerImpl()
        {
            // use the main thread for callback dispatch
            // (since this class is just used to cleanup internal state
            // when the session ends).
            super(Looper.getMainLooper());
        }

        @Override
        public void onSessionEnd()
        {
            // Read under the manager's lock so cancelSession and runSession cannot change the field
            // meanwhile; a session that is still running was started after the one that ended.
            // The field is cleared only after the listener is removed; if removal throws, the
            // session stays active and runSession keeps refusing new sessions.
            synchronized (LocSessionMgr.this)
            {
            LocSession oldSession = activeLocSession;
            if (oldSession != null && !oldSession.isRunning())
            {                
                try
                {
                    oldSession.removeLocSessionListener(locSessionListenerImpl);
                    activeLocSession = null;

                    Log.d(TAG,"activeLocSession.removeLocSessionListener removed ");


                }
                catch(Exception any)
                {
                	Log.e(TAG,"activeLocSession.removeLocSessionListener failed with: " + any.toString());
                }
            }
            }
        }
    }
}
