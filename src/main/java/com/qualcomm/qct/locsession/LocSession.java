/*
 * Represents one location session: name, derived file base name, configuration, API type, session
 * directory and connection. It notifies listeners of session events in registration order. The
 * caller must set sessionDirPath before start, which records the connection, marks the session
 * running and creates the directory. stop halts any state machine, clears all listeners and drops
 * the connection. The running flag is changed by start, stop, fireSessionEnd and
 * fireSessionResumed. pause, resume and stop do nothing to a state machine when none is set.
 */
package com.qualcomm.qct.locsession;

import android.util.Log;

import com.qualcomm.qct.locapi.DCILocEventReport;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.File;
import java.util.LinkedHashSet;

public class LocSession
{
	private static final String TAG = "LocSession";
	
	// enums
	public static final int LOC_API_QC = 1;					// QC Location API 1
	public static final int LOC_API_ANDROID = 2;			// Android LocationManager
	public static final int LOC_API_GPLS = 3;				// Google Play Location Services 
	public static final int LOC_API_IZAT = 4;				// Izat Location API
	
	public static final int QC_LOC_API_1 = 1;	
	public static final int QC_LOC_API_2 = 2;	

	// data members
	protected String name;
	protected String fileBaseName;
	protected SessionConfigParams configParams = null;
	/**
	 * Overwritten by setConfigParams with the configuration's API type, so the later of the two
	 * setters wins.
	 */
	protected int locApiType = 0;   // LOC_API_QC, LOC_API_ANDROID, LOC_API_GPLS, or LOC_API_IZAT
	protected String sessionDirPath = null;
	protected LocConnection locConnection;
	
	protected LocSessionStateMachine locSessionStateMachine;
	protected boolean running = false;
	protected boolean canceled = false;

	protected LocSessionMgr locSessionMgr;
	protected LinkedHashSet<LocSessionListener> listeners = new LinkedHashSet<LocSessionListener>();	// listeners for session events, kept in insertion order
	
	public LocSession(String name)
	{
		this.setName(name);
	}

	public String getFileBaseName()
	{
		return this.fileBaseName;
	}

	public SessionConfigParams getConfigParams()
	{
		return this.configParams;
	}
	
 
	/**
	 * Also copies the API type from configParams. A null argument throws NullPointerException when
	 * getApiType is called.
	 */
	public void setConfigParams(SessionConfigParams configParams)
	{
		this.configParams = configParams;
		this.locApiType = configParams.getApiType();
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
		// Every character outside ASCII letters and digits becomes an underscore, so "GPS Test #1"
		// gives "GPS_Test__1". A null name throws here.
		this.fileBaseName = this.name.replaceAll("[^A-Za-z0-9]", "_");
	}

	public LocConnection getLocConnection()
	{
		return this.locConnection;
	}

	public int getLocApiType()
	{
		return this.locApiType;
	}
	public void setLocApiType(int locApiType)
	{
		this.locApiType = locApiType;
	}
	public String getSessionDirPath()
	{
		return this.sessionDirPath;
	}
	public void setSessionDirPath(String sessionDirPath)
	{
		this.sessionDirPath = sessionDirPath;
	}
	
	public void pause()
	throws Exception
	{
	    if (this.locSessionStateMachine != null)   // nothing to pause without a state machine
	    {
	    	this.locSessionStateMachine.pause();
	    }
	}

	public void resume()
	throws Exception
	{
	    if (this.locSessionStateMachine != null)   // nothing to resume without a state machine
	    {
	    	this.locSessionStateMachine.resume();
	    }
	}

	public boolean isRunning()
	{
		return this.running;
	}

	public boolean isCanceled()
    {
		return this.canceled;
	}

	/**
	 * Package-private, so only classes in this package can mark a session canceled.
	 */
	void setCanceled(boolean canceled)
    {
		this.canceled = canceled;
	}

	/**
	 * Unlike the DeviceLogMgr listener methods, a duplicate registration is only logged, not
	 * thrown.
	 */
	public synchronized void addLocSessionListener(LocSessionListener listener)
	{
		if (this.listeners.contains(listener))
		{
			Log.e(TAG, "LocSession.addLocSessionListener() failed because interface has  already been registered");
		}
		else
		{
			this.listeners.add(listener);   // add to list of listeners
		}
	}

	/**
	 * Despite the throws clause, a listener that is not registered is only logged.
	 */
	public synchronized void removeLocSessionListener(LocSessionListener listener)
	throws Exception
	{
		if (!this.listeners.contains(listener))
		{
			Log.e(TAG, "LocSession.removeLocSessionListener() failed to find interface in list of registered interfaces");
		}
		else
		{
			this.listeners.remove(listener);		// remove from list of listeners
		}
	}
	
	public synchronized void fireSessionStart()
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnSessionStart();
		}
	}

	public synchronized void fireSessionEnd()
	{
		// The flag is cleared before listeners are notified, so isRunning already returns false
		// inside their callbacks.
		this.running = false;		// reset running flag
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnSessionEnd();
		}
	}

	public synchronized void fireSessionTerminatedByError(String errMsg)
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnSessionTerminatedByError(errMsg);
		}
	}

	
	public synchronized void fireStartFix()
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnStartFix();
		}
	}

	public synchronized void fireIntermediateFix(ParsedPositionLocEvent parsedPositionLocEvent)
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnIntermediateFix(parsedPositionLocEvent);
		}
	}

	public synchronized void fireFinalFix(ParsedPositionLocEvent parsedPositionLocEvent)
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnFinalFix(parsedPositionLocEvent);
		}
	}
	
	public synchronized void fireFailedFix(ParsedPositionLocEvent parsedPositionLocEvent)
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnFailedFix(parsedPositionLocEvent);
		}
	}
	
	public synchronized void fireLocEvent(LocEvent locEvent)
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireLocEvent(locEvent);
		}
	}

	public synchronized void fireStateChange(String last_state, String current_state)
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnStateChange(last_state,current_state);
		}
	}

	public synchronized void fireSessionPaused()
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnSessionPaused();
		}
	}

	public synchronized void fireSessionResumed()
	{
		// The flag is set before notification, so listeners see the session running again when
		// they handle the resume.
		this.running = true;		// set running flag
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnSessionResumed();
		}
	}

	public synchronized void fireZppInfo(ZPPInfo zppInfo) 
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireOnZppInfo(zppInfo);
		}
	}

	/**
	 * The connection is stored and running set before createSessionDir. If directory creation
	 * throws, the session still reports running and keeps the connection. The state machine is
	 * reset to null, so pause, resume and stop skip it until one is assigned.
	 */
	public void start(LocConnection locConnection)
	throws Exception
	{
		this.locConnection = locConnection;
		this.running = true;
		this.createSessionDir();
		this.locSessionStateMachine = null;
	}

	
	protected void stop()
	throws Exception
	{
		if (this.locSessionStateMachine != null)   // the state machine may not exist
	    {
			this.locSessionStateMachine.stopSession();
	    }
		this.running = false;
		// Clearing under the session lock keeps this from interleaving with a synchronized fire
		// loop that is iterating the same set.
		synchronized (this)
		{
			this.listeners.clear();
		}
		this.locConnection = null;
	}

	void setLocSessionMgr(LocSessionMgr locSessionMgr)
	{
		this.locSessionMgr = locSessionMgr;
	}

	public LocSessionMgr getLocSessionMgr()
	{
		return this.locSessionMgr;
	}
	
	/**
	 * Requires sessionDirPath and name to be set. mkdirs also creates missing parent directories,
	 * and an existing path passes without being created again.
	 */
	protected void createSessionDir()
	throws Exception
	{
		if (this.sessionDirPath == null)
		{
			throw new Exception("LocSession session directory path not initialized");
		}
		if (this.name == null)
		{
			throw new Exception("LocSession session name not initialized");
		}
		File sessionsDir = new File(this.sessionDirPath);
		if (sessionsDir.exists() || sessionsDir.mkdirs())
		{
			// directory already exists or it was created
			Log.i(TAG, "Created session directory '"+ this.sessionDirPath + "'");
		}
		else
		{
			// failed to create directory
			throw new Exception("Failed to create directory: '" + sessionsDir.getAbsolutePath() + "'");
		}
	}

	/**
	 * Forwards each DCI report to every listener in registration order while holding the session
	 * lock.
	 */
	public synchronized void fireDciReport(DCILocEventReport dciReport)
	{
		for (LocSessionListener listener : this.listeners)
		{
			listener.fireDciReport(dciReport);
		}		
	}
}
