/*
 * Loads the diagbridge native library and wraps its diag and DCI calls, turning any nonzero native
 * return code into an Exception. Most diag methods first call diagInitiate when the static
 * hasDiagLibBeenInitialized flag is false, so callers can skip explicit setup. Native code hands
 * reports back through the static onNativeDCILocEventHandler. That handler routes each report by
 * its runtime type to one of three listener sets on the singleton from getInstance. Listener
 * registration, dispatch and the DCI and command methods are synchronized on that singleton.
 */
package com.qualcomm.qct.locsession;

import android.util.Log;

import com.qualcomm.qct.dlt.RFInterferenceTest.RFITDciLogListener;
import com.qualcomm.qct.dlt.RFInterferenceTest.RFITLogReport;
import com.qualcomm.qct.dlt.proximity.ProximityDciReport;
import com.qualcomm.qct.dlt.wbiq.WbiqDciLogListener;
import com.qualcomm.qct.dlt.wbiq.WbiqLogReport;
import com.qualcomm.qct.locapi.DCILocEventReport;
import com.qualcomm.qti.diagservice.DciApdrReport;
import com.qualcomm.qti.diagservice.DciClockReport;
import com.qualcomm.qti.diagservice.DciQdrLogReport;
import com.qualcomm.qti.diagservice.DciReportListener;

import java.util.HashSet;

/**
 * DeviceLogMgr manages diag logging and dispatches DCI log reports to registered listeners.
 */
public class DeviceLogMgr
{		
	/**
	 * Created on the first getInstance call and reused by it afterwards, including from the native
	 * callback.
	 */
	private static final String TAG = DeviceLogMgr.class.getSimpleName();
	protected static DeviceLogMgr instance = null;
	
	/**
	 * Client type codes passed unchanged to nativeDiagDCIInitiate by diagDCIInitiate.
	 */
	public static final int DCI_CLIENT_TYPE_WBIQ = 1;
	public static final int DCI_CLIENT_TYPE_GEOFENCE = 2;
	public static final int DCI_CLIENT_TYPE_GTP = 3;
	public static final int DCI_CLIENT_TYPE_PAD_ALIGN = 4;
	public static final int DCI_CLIENT_TYPE_SMCT = 5;
	public static final int DCI_CLIENT_TYPE_POWER_EST = 6;
	public static final int DCI_CLIENT_TYPE_TDP = 7;
	public static final int DCI_CLIENT_TYPE_PDR = 8;
	public static final int DCI_CLIENT_TYPE_APDR = 9;
	public static final int DCI_CLIENT_TYPE_QDR = 10;
	public static final int DCI_CLIENT_TYPE_PDR4 = 11;	
	public static final int DCI_CLIENT_TYPE_SENSOR_PB = 12;	
	public static final int DCI_CLIENT_TYPE_RFIT = 13;
	/**
	 * Mode values passed as diagMode to nativeDiagSwitchLogging by diagSwitchLogging.
	 */
	public static final int DIAG_MODE_USB_MODE = 1;
	public static final int DIAG_MODE_MEMORY_DEVICE_MODE = 2;
	public static final int DIAG_MODE_NO_LOGGING_MODE = 3;
	/**
	 * Static, so it is shared by every instance. It becomes true only after both the library load
	 * and nativeDiagInitiate succeed, and diagTerminate clears it.
	 */
	protected static boolean hasDiagLibBeenInitialized = false;

	/**
	 * Each set rejects a duplicate add and a missing remove by throwing, instead of the silent
	 * no-op a HashSet gives. Dispatch order over a HashSet is not defined.
	 */
	protected HashSet<WbiqDciLogListener> wbiqListeners = new HashSet<WbiqDciLogListener>();   // Set of WbiqDciLogListener
	protected HashSet<RFITDciLogListener> rfitListeners = new HashSet<RFITDciLogListener>();   // Set of RFITDciLogListener
	protected HashSet<DciReportListener> dciReportListeners = new HashSet<DciReportListener>();   // Set of DciReportListener
	
	// protected constructor
	protected DeviceLogMgr()
	{
	}

	// singleton instance accessor
	public static DeviceLogMgr getInstance()
	{
		// Lazy creation means a native callback arriving before any caller touched the manager
		// still gets an instance, but one with empty listener sets.
		if (instance == null)
		{
			instance = new DeviceLogMgr();
		}
		return instance;
	}
	
	// initialize the diag library
	public void diagInitiate()
	throws Exception
	{
		// Returning early keeps the library from being loaded and natively initiated twice until
		// diagTerminate clears the flag.
		if(hasDiagLibBeenInitialized)
		{
			return;
		}
		// load the diagbridge native library
		try
		{
			// Load failures arrive as an Error such as UnsatisfiedLinkError; they are rethrown as
			// Exception so callers handle a single checked type.
			System.loadLibrary("diagbridge");
		}
		catch (Error e)
		{
			String errMsg = "libdiagbridge.so could not be loaded with error: " + e.toString();
			Log.e(TAG, errMsg);
			throw new Exception(errMsg);
		}
		// Only 0 counts as success. On any other code the flag stays false, so the next diag call
		// retries the whole initiation.
		int rc = nativeDiagInitiate();
		if ( rc != 0)
		{
			throw new Exception("diagInitiate() failed with error code "+ rc);
		}
		hasDiagLibBeenInitialized = true;
		Log.i(TAG, "diagInitiate() success");
	}
	
	// terminate the diag library
	public void diagTerminate()
	throws Exception
	{
		if(!hasDiagLibBeenInitialized)
		{
			return;
		}
		// The flag is cleared before rc is checked, so even after a failed native terminate the
		// next diag call initiates again.
		int rc = nativeDiagTerminate();
		hasDiagLibBeenInitialized = false;
		if (rc != 0)
		{
			throw new Exception("diagTerminate() failed with error code "+ rc);
		}		    
	}
	
	
	/**
	 * Lazily initiates the library, then has native code read the mask file at diagConfigFilePath;
	 * a nonzero code throws.
	 */
	public void diagReadMaskFile(String diagConfigFilePath)
	throws Exception
	{
		if(!hasDiagLibBeenInitialized)
		{
			diagInitiate();
		}
		int rc= nativeDiagReadMaskFile(diagConfigFilePath);
		if (rc != 0)
		{
			throw new Exception("diagReadMaskFile() failed with error code "+ rc);
		}		    
	}
	
	// set diag logging mode
	public void diagSwitchLogging(int diagMode,String outputDirPath)
	throws Exception
	{
		Log.d(TAG, " hasDiagLibBeenInitialized in switch logging" + hasDiagLibBeenInitialized);
		if(!hasDiagLibBeenInitialized)
		{
			diagInitiate();
		}
		// Any diagMode value is forwarded without checking it against the DIAG_MODE_ constants.
		int rc= nativeDiagSwitchLogging(diagMode,outputDirPath);
		if (rc != 0)
		{
			throw new Exception("diagSwitchLogging() failed with error code "+ rc);
		}		    
	}
		
	public synchronized void diagRunWBIQScript(int client_id, String strScriptFileName)
	throws Exception
	{
		if(!hasDiagLibBeenInitialized)
		{
			diagInitiate(); 
		}
		int rc = nativeDiagRunWBIQScript(client_id, strScriptFileName);
		if (rc != 0)
		{
			throw new Exception("diagRunWBIQScript() failed with error code "+ rc);
		} 
	}
	
	/**
	 * Returns the native client id, which diagDCITerminate and diagRunWBIQScript take later. Only
	 * -1 is treated as failure, so 0 or any other value comes back as an id.
	 */
	public synchronized int diagDCIInitiate(int nClientType)
	throws Exception
	{
		if(!hasDiagLibBeenInitialized)
		{
			diagInitiate(); 
		}
		Log.d(TAG, "diagDCIInitiate nClientType = " + nClientType);
		int client_id = nativeDiagDCIInitiate(nClientType);
		if (client_id == -1)
		{
			throw new Exception("diagDCIInitiate() failed to initial DCI");
		}
		return client_id;
	}
	
	/**
	 * client_id is expected to be a value returned by diagDCIInitiate; a nonzero native code
	 * throws.
	 */
	public synchronized void diagDCITerminate(int client_id)
	throws Exception
	{		
		if(!hasDiagLibBeenInitialized)
		{
			diagInitiate();
		}
		int rc = nativeDiagDCITerminate(client_id);
		if (rc != 0)
		{
			throw new Exception("diagDCITerminate() failed");
		} 
	}
	
	/**
	 * nBufSize is forwarded as given, not derived from cmdBuff.length, so the caller must keep the
	 * two consistent.
	 */
	public synchronized void diagRunDiagCmd(int client_id, int nBufSize, byte[] cmdBuff)
	throws Exception
	{
		if(!hasDiagLibBeenInitialized)
		{
			diagInitiate(); 
		}
		Log.d(TAG,"diagRunDiagCmd");
		int rc = nativeDiagRunDiagCmd(client_id, nBufSize, cmdBuff);
		if (rc != 0)
		{
			throw new Exception("diagRunWBIQScript() failed with error code "+ rc);
		} 
	}
	
	/**
	 * The contains check turns a second registration of the same listener into an Exception.
	 */
	public synchronized void addWbiqDciLogListener(WbiqDciLogListener listener)
	throws Exception
	{
		Log.d(TAG, "addWbiqDciLogListener");
		if (wbiqListeners.contains(listener))
		{
			throw new Exception("DeviceLogMgr.addWbiqDciLogListener() failed because interface has  already been registered");
		}
		wbiqListeners.add(listener);   // add to list of listeners
	}

	public synchronized void removeWbiqDciLogListener(WbiqDciLogListener listener)
	throws Exception
	{
		Log.d(TAG, "removeWbiqDciLogListener");
		if (!wbiqListeners.contains(listener))
		{
			throw new Exception("DeviceLogMgr.removeWbiqDciLogListener() failed to find interface in list of registered interfaces");
		}
		wbiqListeners.remove(listener);		// remove from list of listeners
	}
	
	/**
	 * Runs while holding this manager's lock. A listener add or remove from another thread waits
	 * until the loop ends, so the set cannot change during iteration.
	 */
	protected synchronized void fireWbiqLogReport(WbiqLogReport wbiqLogReport)
	{
		Log.d(TAG,"fireWbiqLogReport");
		for (WbiqDciLogListener wbiqLogListener : wbiqListeners)
		{
			wbiqLogListener.fireWbiqLogReport(wbiqLogReport);
		}
	}
	
	// RFIT
	public synchronized void addRFITDciLogListener(RFITDciLogListener listener)
	throws Exception
	{
		Log.d(TAG, "addWbiqDciLogListener");
		if (rfitListeners.contains(listener))
		{
			throw new Exception("DeviceLogMgr.addWbiqDciLogListener() failed because interface has  already been registered");
		}
		rfitListeners.add(listener);   // add to list of listeners
	}

	public synchronized void removeRFITDciLogListener(RFITDciLogListener listener)
	throws Exception
	{
		Log.d(TAG, "removeWbiqDciLogListener");
		if (!rfitListeners.contains(listener))
		{
			throw new Exception("DeviceLogMgr.removeWbiqDciLogListener() failed to find interface in list of registered interfaces");
		}
		rfitListeners.remove(listener);		// remove from list of listeners
	}
		
	/**
	 * Delivered only to rfitListeners, under the manager lock like the other dispatch methods.
	 */
	protected synchronized void fireRFITLogReport(RFITLogReport wbiqLogReport)
	{
		Log.d(TAG,"fireRFITLogReport");

		// Debug
		Log.d(TAG, "Going to loop through fireRfitLogReport");
		for (RFITDciLogListener rfitLogListener : rfitListeners)
		{
			Log.d(TAG, "Invoking a single fireRfitLogReport");
			rfitLogListener.fireRfitLogReport(wbiqLogReport);
		}
	}
	
	public synchronized void addDciReportListener(DciReportListener listener)
	throws Exception
	{
		Log.d(TAG, "addDciReportListener");
		if (dciReportListeners.contains(listener))
		{
			throw new Exception("DeviceLogMgr.addDciReportListener() failed because interface has  already been registered");
		}
		dciReportListeners.add(listener);   // add to list of listeners
	}

	public synchronized void removeDciReportListener(DciReportListener listener)
	throws Exception
	{
		Log.d(TAG, "removeDciReportListener");
		if (!dciReportListeners.contains(listener))
		{
			throw new Exception("DeviceLogMgr.removeDciReportListener() failed to find interface in list of registered interfaces");
		}
		dciReportListeners.remove(listener);		// remove from list of listeners
	} 
	
	/**
	 * Receives every report that onNativeDCILocEventHandler does not route to the WBIQ or RFIT
	 * listeners.
	 */
	protected synchronized void fireDciLocEventReport(DCILocEventReport dciLocEventReport)
	{
		Log.d(TAG,"fireDciLocEventReport");
		for (DciReportListener posSessionListener : dciReportListeners)
		{
			posSessionListener.fireDciLocEventReport(dciLocEventReport);
		}
	}
	
	// This is a static callback function called from native function
	protected static void onNativeDCILocEventHandler(DCILocEventReport dciReport)
	{
		// The instanceof checks are tried in order and only the first match runs. WBIQ and RFIT
		// reports return early after their own dispatch. Proximity, APDR, QDR and clock reports
		// are only logged here. They then fall through to the general dciReportListeners dispatch,
		// as does any other report type.
		if (dciReport instanceof WbiqLogReport)
		{
			WbiqLogReport wbiqLogReport = (WbiqLogReport) dciReport;			
			Log.d(TAG,"onNativeDCILocEventHandler. Log ID = 0x" + Long.toHexString(wbiqLogReport.getNLogID()));
			DeviceLogMgr deviceLogMgr = DeviceLogMgr.getInstance();
			// getInstance creates the singleton when none exists, so this branch is reached even
			// before any caller has used the manager.
			if (deviceLogMgr != null)
			{
				deviceLogMgr.fireWbiqLogReport(wbiqLogReport);
			}
			return;
		}
		else if (dciReport instanceof ProximityDciReport)
		{
			ProximityDciReport proxReport = (ProximityDciReport) dciReport;
			Log.d(TAG,"onNativeDCILocEventHandler. ProximityDCIReport. reportType = " + proxReport.getReportType());

		}

		else if (dciReport instanceof DciApdrReport)
		{
			DciApdrReport apdrDciReport = (DciApdrReport) dciReport;
            // ParseJNIString is called before toString, so both the log line and the report
            // forwarded below come after that call.
            apdrDciReport.ParseJNIString();
			Log.d(TAG,"onNativeDCILocEventHandler. DCIApdrReport. "+ apdrDciReport.toString());

		}	
		else if (dciReport instanceof DciQdrLogReport)
		{
			DciQdrLogReport qdrDciReport = (DciQdrLogReport) dciReport;
            qdrDciReport.ParseJNIString();
			Log.d(TAG,"onNativeDCILocEventHandler. DciQdrLogReport. "+ qdrDciReport.toString());
		}
		else if (dciReport instanceof DciClockReport)
		{
			DciClockReport qdrDciReport = (DciClockReport) dciReport;
            qdrDciReport.ParseJNIString();
			Log.d(TAG,"onNativeDCILocEventHandler. DciClockReport. "+ qdrDciReport.toString());
		}
		else if (dciReport instanceof RFITLogReport)
		{
			RFITLogReport wbiqLogReport = (RFITLogReport) dciReport;			
			Log.d(TAG,"onNativeDCILocEventHandler. Log ID = 0x" + Long.toHexString(wbiqLogReport.getNLogID()));
			DeviceLogMgr deviceLogMgr = DeviceLogMgr.getInstance();
			if (deviceLogMgr != null)
			{
				deviceLogMgr.fireRFITLogReport(wbiqLogReport);
			}
			return;
		}		

		// Reached by every report type except WBIQ and RFIT.
		DeviceLogMgr deviceLogMgr = DeviceLogMgr.getInstance();
		if (deviceLogMgr != null)
		{
		   deviceLogMgr.fireDciLocEventReport(dciReport);
		}
	}
	
	/**
	* Native functions.
	**/
	
	// Initiate diag lib
	protected native int nativeDiagInitiate();
	
	// Terminate diag lib	
	protected native int nativeDiagTerminate();
	
	
	// Diagnostic
	protected native int nativeDiagReadMaskFile(String diagConfigFilePath);

	// Select diag mode and output filepath
	protected native int nativeDiagSwitchLogging(int diagMode,String outputDirPath);

	// WBIQ
	// run a WBIQ test given a configuration file
	protected native int nativeDiagRunWBIQScript(int client_id, String strScriptFileName);
		
  	// Init DCI
  	protected native int nativeDiagDCIInitiate(int nClientType);
  	
  	// Terminate DCI
  	protected native int nativeDiagDCITerminate(int client_id);
  	
  	/**
  	 * Like the other native methods, 0 means success to its Java caller; diagDCIInitiate alone
  	 * treats its native result as an id.
  	 */
  	protected native int nativeDiagRunDiagCmd(int client_id,int nBufSize, byte[] cmdBuff);
  	
  	
}
