/*
 * Adapts the Izat SDK's FLP, test and geofence services to the LocConnection contract, turning SDK
 * callbacks into LocEvents delivered through fireLocEvent. connect runs initService, which obtains
 * the IZatManager and connects the FLP and test services, both required, and the geofence service,
 * which is optional; disconnect undoes this through releaseService. startFix builds an FLP request
 * from the stored FixCriteria and opens a session whose fixes and batching status reach
 * LocationCallback and StatusCallback, and stopFix closes it. The bConnected and isWaitingForFix
 * fields gate these calls, so connect must come before startFix, stopFix and deleteAsstanceData,
 * and setFixCriteria before startFix. Geofences are added, removed and recovered through the
 * geofence service, with breaches arriving through BreachCallback or through a broadcast Intent
 * handed to recoverGeofencesWithOneReport.
 */
package com.qualcomm.qti.locapi.izat;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.qti.location.sdk.IZatFlpService;
import com.qti.location.sdk.IZatGeofenceService;
import com.qti.location.sdk.IZatGnssConfigServices;
import com.qti.location.sdk.IZatManager;
import com.qti.location.sdk.IZatTestService;
import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.locapi.ApplicationIdConfigParams;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.GeofenceBreachEvent;
import com.qualcomm.qct.locapi.GeofenceGenAlertEvent;
import com.qualcomm.qct.locapi.LPPConfigParams;
import com.qualcomm.qct.locapi.LocAPIVersion;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.NMEAConfig;
import com.qualcomm.qct.locapi.PEConfigParams;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.PredictedOrbitsDataSource;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locapi.StatusLocEvent;
import com.qualcomm.qct.locapi.UTCTime;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qti.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance holds at most one set of SDK service connections and one FLP session at a time;
 * connect refuses a second connection while bConnected is true.
 */
public class IzatSDKLocConnection extends LocConnection {
    private static final String TAG = IzatSDKLocConnection.class.getSimpleName();

    /**
     * Use this to verify if Izat SDK is available or not.
     * @return Status whether Izat SDK is available
     */
    public static boolean IsIzatSDKValid() {
    	// Probes availability by connecting a throwaway FLP service and disconnecting it at once,
    	// without touching any instance field, so it can be called before any connection exists.
    	// Unlike initService it catches nothing, so an exception from the SDK calls reaches the
    	// caller.
    	IZatManager izM = IZatManager.getInstance(LocConnectionMgr.getContext());
        if (izM == null) return false;
        IZatFlpService flpService = izM.connectFlpService();
        if (flpService == null) return false;
        izM.disconnectFlpService(flpService);
        return true;
    }

    /**
     * Run while a fix is still awaited, it reports a timed-out position and then a session-end
     * status so listeners see the session close. It then calls stopFix in every case; stopFix
     * throws when not connected, and the catch keeps that exception from ending the Timer thread
     * that runs this task.
     */
    class FixTimeoutTask extends TimerTask {
        public void run() {
            if (isWaitingForFix) {
                if (locAPILogger != null)
                    locAPILogger.writeTS("timed out waiting for fix");

                ParsedPositionLocEvent pEvt = new ParsedPositionLocEvent();
                pEvt.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_TIMEOUT);
                fireLocEvent(pEvt);

                StatusLocEvent statusEvent = new StatusLocEvent();
                statusEvent.setSessionState(StatusLocEvent.SESSION_STATE_END);
                fireLocEvent(statusEvent);
            }
            try {
                Log.e(TAG, "waiting for fix timeout");
                stopFix();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Only sets the reported API version to 1.0 and picks up the shared context; no SDK work
     * happens until connect, so every service field starts null.
     */
    public IzatSDKLocConnection() {
        fixCriteria = null;
        locAPIVersion = new LocAPIVersion();
        locAPIVersion.setMajor((byte) 1);
        locAPIVersion.setMinor((byte) 0);
        context = LocConnectionMgr.getContext();
        mIZM = null;
        mFlpSevice = null;
        mTestSevice = null;
        mGeofenceService = null;
    }

    /**
     * Releases any existing connection first, so repeated calls don't leave services connected.
     * Returns false when the manager, FLP service or test service is missing or when an exception
     * escapes; a failure to get the geofence service is only logged and leaves mGeofenceService
     * null.
     */
    private boolean initService() {
    	 if(mIZM != null)
         	releaseService();
    	try{
            mIZM = IZatManager.getInstance(LocConnectionMgr.getContext());
            if (mIZM == null) { return false; }
            Log.d(TAG, "Izat SDK version = " + mIZM.getVersion());
            // Errors are caught as well as Exceptions, so even a failure the SDK raises as an
            // Error leaves mFlpSevice null and leads to the false return below.
            try {
                mFlpSevice = mIZM.connectFlpService();
            }
            catch (Exception e) {
                Log.e(TAG, "initService: Exception while connectFlpService, " + e.toString());
            }
            catch (Error e) {
                Log.e(TAG, "IsIzatSDKValid: Error while connectFlpService, " + e.toString());
            }
            
            // Without an FLP service the connection is unusable, so connect will leave bConnected
            // false.
            if(mFlpSevice == null) { Log.e(TAG, "initService: FlpService is NULL"); return false; }
    
            try {
                mTestSevice = mIZM.connectTestService();
            }
            catch (Exception e) {
                Log.e(TAG, "/initService: Exception while connectTestService, " + e.toString());
            }
            catch (Error e) {
                Log.e(TAG, "/initService: Exception while connectTestService, " + e.toString());
            }
            if(mTestSevice == null) { Log.e(TAG, "initService: mTestService is NULL"); return false; }
    
            // When the geofence service is present, breachCb is registered so that transitions and
            // engine status reach BreachCallback; when it is absent, addProximityAlert and
            // removeProximityAlert have no service to call.
            try {
                mGeofenceService = mIZM.connectGeofenceService();
                if (mGeofenceService == null)
                    Log.d(TAG, "mGeofenceService return null ");
                else
                    mGeofenceService.registerForGeofenceCallbacks(breachCb);
            }
            catch (Exception e) {
                Log.e(TAG, "initService: Exception while connectGeofenceService, " + e.toString());
            }
            
            mIntent = new Intent(IZATSDK_PROXIMITY_INTENT_ACTION);
            // Android 12 and later require an explicit mutability flag. It is mutable because the
            // service fills in the transition extras. The same action and request code 0 give a
            // matching PendingIntent, so releaseService can unregister it with its own copy.
            mPendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_MUTABLE);
    
            // Registration needs both an app config switch and a geofence service. releaseService
            // reads a separate switch for unregistering, so one can be on while the other is off.
            if (DLTApplication.getInstance().getAppConfigParams().isRegisterIZatSDKIntent()
                    && mGeofenceService != null) {
                Log.d(TAG, "Register IZatSDK Pending Intent");
                mGeofenceService.registerPendingIntent(mPendingIntent);
            }
            else {
                Log.d(TAG, "Not register IZatSDK Pending Intent");
            }
        }catch(Exception e){
            Log.e(TAG, "initService: Exception, " + e.toString());
            return false;
        }        
        return true;
    }

    /**
     * Disconnects whatever is connected and then nulls all four service fields, which initService
     * checks through mIZM to decide whether a previous connection must be released. The session
     * handle is not touched here, which is why disconnect stops the session first.
     */
    private void releaseService() {
        if (mIZM != null && mFlpSevice != null)
            mIZM.disconnectFlpService(mFlpSevice);
        // mIZM is used without its own check, relying on the service fields being non-null only
        // while mIZM is, a rule that initService and the resets below keep.
        if (mTestSevice != null)
            mIZM.disconnectTestService(mTestSevice);
        // Teardown runs in reverse of setup: unregister the pending intent when configured,
        // deregister breachCb, then disconnect the service.
        if (mGeofenceService != null) {
            if (DLTApplication.getInstance().getAppConfigParams().isUnregisterIZatSDKIntent()) {
                Log.d(TAG, "Unregister IZatSDK Pending Intent");
                mGeofenceService.unregisterPendingIntent(mPendingIntent);
            }
            else {
                Log.d(TAG, "Not unregister IZatSDK Pending Intent");
            }
            mGeofenceService.deregisterForGeofenceCallbacks(breachCb);
            mIZM.disconnectGeofenceService(mGeofenceService);
        }
        mIZM = null;
        mFlpSevice = null;
        mTestSevice = null;
        mGeofenceService = null;
    }

    @Override
    public void connect(long eventsMask) throws Exception {
        // A failed initService is only logged, not thrown, so the caller learns of the failure
        // from bConnected staying false and from startFix later throwing.
        context = LocConnectionMgr.getContext();
        if (bConnected) {
            throw new Exception(
                    "IzatSDKLocConnection.connect() failed since it is already connected.");
        }
        if (initService()) {
            Log.d(TAG, "After initService Value of bConnected" + bConnected);
            bConnected = true;
        } else {
            Log.e(TAG, "connect: IzatSDKLocConnection.connect() failed to connect");
        }
    }
    /**
     * Disconnect from this Service Provider
     */
    @Override
    public void disconnect() {  
        // Works in any state: it stops an open FLP session before releasing services, clears the
        // fix flag and leaves the object ready for another connect.
        if (mFlpSevice != null && mFlpSessionHdl != null) {
            mFlpSessionHdl.unregisterForSessionStatus();
            mFlpSevice.stopFlpSession(mFlpSessionHdl);
        }
        mFlpSessionHdl = null;
        isWaitingForFix = false;
        releaseService();
        bConnected = false;
    }

    /**
     * Delete the specified navigation solutions from the internal cache
     * of the service provider.
     * @param fieldMask Bit mask of values indicating the field that need to be
     * deleted.
     * @throws Exception
     */ 
    @Override
    public void deleteAsstanceData(int fieldMask) throws Exception {
        // Translates the LocConnection assistance flags into the SDK's 64-bit aiding-data mask and
        // passes it to the test service. Each set flag ORs in its own fixed bits and flags not
        // listed add nothing. Example: EPH together with POS gives 0x400 | 0x10000 | 0x400000 |
        // 0x2 = 0x410402.
        Log.d(TAG, String.format("deleteAsstanceData: mask = 0x%x", fieldMask));
        if (! bConnected) {
            throw new Exception("Izat SDK not initialized ");
        }
        
        if(mTestSevice == null)
            throw new Exception("ITestSevice is null"); 
        
        long lAidingDataMask = 0L;
        boolean somethingToDelete = false;
        // LOC_ASSIST_DATA_ALL is matched by equality, not as a bit, so a value combining it with
        // other flags goes through the per-flag branch instead.
        if (fieldMask == LOC_ASSIST_DATA_TYPE_ALL) {
            // Delete all
            Log.d(TAG, "Delete all");
            somethingToDelete = true;
            // Every one of the 64 bits is set, which as a signed long is -1.
            lAidingDataMask = 0xFFFFFFFFFFFFFFFFL;
        } else {                      
            // Ephemeris and almanac each add three bits, one per constellation named in the log
            // text.
            if ((fieldMask & LOC_ASSIST_DATA_EPH) != 0) {
                Log.d(TAG, "Delete ephemeris GPS/GLO/BDS");                 
                somethingToDelete = true;
                lAidingDataMask |= (0x400L) | (0x10000L) | (0x400000L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_ALM) != 0) {
                Log.d(TAG, "Delete almanac GPS/GLO/BDS");                
                somethingToDelete = true;
                lAidingDataMask |= (0x800L) | (0x20000L) | (0x800000L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_POS) != 0) {
                Log.d(TAG, "Delete pos");                
                somethingToDelete = true;
                lAidingDataMask |= (0x2L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_TIME) != 0) {
                Log.d(TAG, "Delete gps time");                
                somethingToDelete = true;
                lAidingDataMask |= (0x4000L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_IONO) != 0) {
                Log.d(TAG, "Delete iono");                
                somethingToDelete = true;
                lAidingDataMask |= (0x8L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_UTC) != 0) {
                Log.d(TAG, "Delete utc");                
                somethingToDelete = true;
                lAidingDataMask |= (0x10L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_HEALTH) != 0) {
                Log.d(TAG, "Delete health");
                somethingToDelete = true;
                lAidingDataMask |= (0x20L);

            }
            if ((fieldMask & LOC_ASSIST_DATA_SVDIR) != 0) {
                Log.d(TAG, "Delete gps sv dir");                
                somethingToDelete = true;
                lAidingDataMask |= (0x1000L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_SVSTEER) != 0) {
                Log.d(TAG, "Delete gps sv steer");                
                somethingToDelete = true;
                lAidingDataMask |= (0x2000L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_SADATA) != 0) {
                Log.d(TAG, "Delete sa data");                
                somethingToDelete = true;
                lAidingDataMask |= (0x40L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_RTI) != 0) {
                Log.d(TAG, "Delete rti");                
                somethingToDelete = true;
                lAidingDataMask |= (0x80L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_CELLDB_INFO) != 0) {
                Log.d(TAG, "Delete cell db");                
                somethingToDelete = true;
                lAidingDataMask |= (0x200L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_ALM_CORR) != 0) {  
                Log.d(TAG, "Delete gps alm corr");              
                somethingToDelete = true;
                lAidingDataMask |= (0x8000L);
            }
            if ((fieldMask & LOC_ASSIST_DATA_FREQ_BIAS_EST) != 0) {                
                Log.d(TAG, "Delete freq bias est");
                somethingToDelete = true;
                lAidingDataMask |= (0x100L);
            }
            if((LOC_ASSIST_DATA_GLO_SVDIR & fieldMask) != 0) {
                Log.d(TAG, "Delete glo sv dir");                
                somethingToDelete = true;
                lAidingDataMask |= (0x40000L);
            }
            if((LOC_ASSIST_DATA_GLO_SVSTEER & fieldMask) != 0) {
                Log.d(TAG, "Delete glo sv steer");                
                somethingToDelete = true;
                lAidingDataMask |= (0x80000L);
            }
            if((LOC_ASSIST_DATA_GLO_TIME & fieldMask) != 0) {
                Log.d(TAG, "Delete glo time");                
                somethingToDelete = true;
                lAidingDataMask |= (0x100000L);
            }
            if((LOC_ASSIST_DATA_GLO_ALM_CORR & fieldMask) != 0) {
                Log.d(TAG, "Delete glo alm corr");                
                somethingToDelete = true;
                lAidingDataMask |= (0x200000L);
            }
            
            if((LOC_ASSIST_DATA_BDS_SVDIR & fieldMask) != 0) {
                Log.d(TAG, "Delete bds sv dir");
                somethingToDelete = true;
                lAidingDataMask |= (0x1000000L);
            }
            if((LOC_ASSIST_DATA_BDS_SVSTEER & fieldMask) != 0) {
                Log.d(TAG, "Delete bds sv steer");                
                somethingToDelete = true;
                lAidingDataMask |= (0x2000000L);
            }            
            if((LOC_ASSIST_DATA_BDS_ALM_CORR & fieldMask) != 0) {
                Log.d(TAG, "Delete bds alm corr");
                somethingToDelete = true;
                lAidingDataMask |= (0x8000000L);
            }
            if((LOC_ASSIST_DATA_BDS_TIME & fieldMask) != 0) {
                Log.d(TAG, "Delete bds time");
                somethingToDelete = true;
                lAidingDataMask |= (0x4000000L);
            }
            if((LOC_ASSIST_DATA_TIME_EST & fieldMask) != 0) {
                Log.d(TAG, "Delete time est");
                somethingToDelete = true;
                lAidingDataMask |= (0x4L);
            }                
        }
        // When no recognised flag is set, fieldMask 0 included, no SDK call is made and the method
        // returns without error.
        if(somethingToDelete)
           mTestSevice.deleteAidingData(lAidingDataMask);
    }


    @Override
    public FixCriteria getFixCriteria() throws Exception {
        // Returns the reference stored by setFixCriteria, or null before any has been set.
        return fixCriteria;
    }

    @Override
    public void setAppIdParams(ApplicationIdConfigParams appIdparams) {
    }
    @Override
    public void setFixCriteria(FixCriteria fixCriteria)
            throws Exception {
        // Rejecting null here keeps startFix and getZppInfo, which dereference fixCriteria, from
        // receiving null through this setter. The object is kept by reference, so later changes by
        // the caller shape the next startFix.
        if (fixCriteria == null) {
            throw new Exception(
                    "IzatSDKLocConnection.setFixCriteria() cannot accept a null fix criteria value");
        }
        this.fixCriteria = fixCriteria;

    }

    @Override
    public NMEAConfig getNMEAConfig() throws Exception {
        // Not supported
        return null;
    }

    @Override
    public void setNMEAConfig(NMEAConfig config) throws Exception {
        // Not supported
    }

    @Override
    public void setPEConfigParams(PEConfigParams epiParams) throws Exception {
        // Not supported
    }

    @Override
    public void setLPPConfigParams(LPPConfigParams lppParams) throws Exception {
        // Not supported
    }

    @Override
    public void setUTCTime(UTCTime utcTime) throws Exception {
        // Not supported
    }

    @Override
    public PredictedOrbitsDataSource getPredictedOrbitsDataSource()
            throws Exception {
        // Not supported
        return null;
    }

    @Override
    public PredictedOrbitsDataValidity getPredictedOrbitsDataValidity()
            throws Exception {
        // Not supported
        return null;
    }

    @Override
    public void injectXTRAFile(String filePath) throws Exception {
        // Not supported
    }

    @Override
    public ZPPInfo getZppInfo() throws Exception {
        // Uses the platform LocationManager, not the SDK. Status 1 means no cached location and
        // leaves the other fields at their defaults; status 0 means the fields were filled. null
        // is returned only when the LocationManager can't be obtained.
        ZPPInfo info = new ZPPInfo();
        Log.d(TAG, "getZppInfo");

        if (locAPILogger != null)
            locAPILogger.writeTS("getZppInfo");

        // get last known zpp info from lastknownlocation
        LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(locMgr == null) {
            locAPILogger.writeTS("getZppInfo failed: can't get Location Manager");
            return null;
        }

        String provider;
        // Needs fixCriteria to be set. Example: PREFERRED_PROVIDER_NETWORK selects the network
        // provider, and any value other than GPS or network falls back to the passive provider.
        if (fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_GPS) {
            provider = LocationManager.GPS_PROVIDER;
        }
        else if (fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_NETWORK) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        else {
            provider = LocationManager.PASSIVE_PROVIDER;
        }
        Log.d(TAG, "getZppInfo: Call getLastKnownLocation with provider: " + provider);
        // Without location permission the platform throws SecurityException, which propagates to
        // the caller.
        Location loc = locMgr.getLastKnownLocation(provider);
        if(loc == null) {
            Log.d(TAG,"getZppInfo() failed");
            if (locAPILogger != null)
                locAPILogger.writeTS("getZppInfo() failed without last known location returned");

            info.setStatus(1);
        } else {
            // Latitude, longitude and time are always marked valid, while accuracy, altitude,
            // speed and heading validity follow the Location's has flags; the values themselves
            // are copied even when marked invalid.
            info.setStatus(0);
            info.setLatValid(true);
            info.setLat(loc.getLatitude());
            info.setLonValid(true);
            info.setLon(loc.getLongitude());
            info.setHorUncCircularvalid(loc.hasAccuracy());
            info.setHorUncCircular(loc.getAccuracy());
            info.setAltWrtEllipsoidValid(loc.hasAltitude());
            info.setAltWrtEllipsoid((float)loc.getAltitude());
            info.setTimeStampUtcValid(true);
            info.setTimeStampUtc(loc.getTime());
            info.setHorSpeedValid(loc.hasSpeed());
            info.setHorSpeed(loc.getSpeed());
            info.setHeadingValid(loc.hasBearing());
            info.setHeading(loc.getBearing());
        }
        return info;
    }

    @Override
    public void injectSUPLCertificateFile(String filePath) throws Exception {
        // Not supported
    }

    @Override
    public void injectCoarsePositionInfo(CoarsePositionInfo coarsePosInfo)
            throws Exception {
        // Coarse positions are not consumed here; they go to forwardingConnection when one is set
        // and are dropped otherwise.
        if (forwardingConnection != null) {
            forwardingConnection.injectCoarsePositionInfo(coarsePosInfo);
        }
    }

    @Override
    public LocAPIVersion getLocAPIVersion() throws Exception {
        return locAPIVersion;
    }

    @Override
    public void startFix() throws Exception {
        // Preconditions, checked in order: connected, no fix request active, and fixCriteria set,
        // which has no check of its own. Batching off gives a foreground request, batching on a
        // background one.
        if (! bConnected) {
            Log.d(TAG, "bConnected is in StartFix" + bConnected);
            throw new Exception("Izat SDK not initialized ");
        }

        if (isWaitingForFix) {
            throw new Exception(
                    "IzatSDKLocConnection.startFix failed since a fix request is still active");
        }

        Log.d(TAG, "IzatSDK startFix()");

        //create flp request
        IZatFlpService.IzatFlpRequest izatFlpRequest;
        if(fixCriteria.getLocBatchingEnabled() == false)
        {
            izatFlpRequest = IZatFlpService.IzatFlpRequest.getForegroundFlprequest();
        }
        else
        {
            izatFlpRequest = IZatFlpService.IzatFlpRequest.getBackgroundFlprequest();
            // The cast relies on getBackgroundFlprequest returning an IzatFlpBgRequest; trip mode
            // is applied only when outdoor-trip batching is also enabled.
            if(fixCriteria.getLocBatchingOTBEnabled())
                ((IZatFlpService.IzatFlpBgRequest) izatFlpRequest).setActiveMode(IZatFlpService.IzatFlpBgRequest.IzatFlpBgRequestMode.TRIP_MODE);
        }

        // The interval is in seconds and becomes milliseconds; the distance is truncated to int.
        // Example: interval 5 and distance 0 give time only, 5000 ms; interval 0 and distance 12.7
        // give distance only, 12; both positive set time, distance and trip distance. Both
        // non-positive throw before any session starts.
        if (fixCriteria.getMin_interval() <= 0 && fixCriteria.getMin_distance() <= 0) {
            throw new Exception("Izat SDK: Both time and distance invalid");
        }
        else if(fixCriteria.getMin_interval() <= 0)
        {
            Log.d(TAG, "Izat SDK: Only Distance valid = " + fixCriteria.getMin_distance());
            izatFlpRequest.setDistanceInterval((int) fixCriteria.getMin_distance());
        }
        else if (fixCriteria.getMin_distance() <= 0) {
            Log.d(TAG, "Izat SDK: Only Time valid = " + (long) fixCriteria.getMin_interval() * 1000L + " ms");
            izatFlpRequest.setTimeInterval((long) fixCriteria.getMin_interval() * 1000 );
        }
        else{
            Log.d(TAG, "Izat SDK: Time = " + (long) fixCriteria.getMin_interval() * 1000L + " ms, Distance = " + fixCriteria.getMin_distance());
            izatFlpRequest.setTimeInterval((long) fixCriteria.getMin_interval() * 1000 );
            izatFlpRequest.setDistanceInterval((int) fixCriteria.getMin_distance());            
            izatFlpRequest.setTripDistance((int) fixCriteria.getMin_distance());
        }

        // Power mode 0 keeps the SDK defaults; any other mode also sets the time between
        // measurements.
        if (fixCriteria.getPowerMode() != 0) {
            izatFlpRequest.setPowerMode(fixCriteria.getPowerMode());
            izatFlpRequest.setTbmMillis(fixCriteria.getTimeBetweenMeasurement());
        }

        // A null handle throws here with isWaitingForFix still false, so startFix can be called
        // again at once.
        mFlpSessionHdl = mFlpSevice.startFlpSession(mLocationCb, izatFlpRequest);
        if (mFlpSessionHdl == null) {
            throw new Exception(
                    "IzatSDKLocConnection.startFix failed: startFlpSession return null");
        }
        // The status callback can only be registered once the handle exists, and the waiting flag
        // is set only after the session has started, followed by a BEGIN status event.
        mFlpSessionHdl.registerForSessionStatus(mStatusCb);
        isWaitingForFix = true;

        StatusLocEvent statusEvent = new StatusLocEvent();
        statusEvent.setSessionState(StatusLocEvent.SESSION_STATE_BEGIN);
        fireLocEvent(statusEvent);
    }
    @Override
    public void stopFix() throws Exception {
        // Throws when not connected even if no session is open; otherwise repeated calls are
        // harmless, closing a session only if one is open and always clearing the fix flag. The
        // status callback is unregistered before the session stops, in the same order disconnect
        // uses.
        if (! bConnected) {
            throw new Exception("Izat SDK not initialized ");
        }

        if (mFlpSevice != null && mFlpSessionHdl != null) {
            mFlpSessionHdl.unregisterForSessionStatus();
            mFlpSevice.stopFlpSession(mFlpSessionHdl);
            mFlpSessionHdl = null;
        }
        isWaitingForFix = false;
        Log.d(TAG, "IzatSDK stopFix");
    }
    protected LocAPIVersion locAPIVersion;
    protected Context context;

    IZatManager mIZM;
    IZatFlpService mFlpSevice;
    /**
     * Non-null only while a session started by startFix is open; stopFix and disconnect set it
     * back to null.
     */
    IZatFlpService.IZatFlpSessionHandle mFlpSessionHdl;
    IZatTestService mTestSevice;
    PendingIntent mPendingIntent;
    /**
     * Action of the broadcast Intent wrapped in mPendingIntent, the pending intent that
     * initService may register with the geofence service.
     */
    public static final String IZATSDK_PROXIMITY_INTENT_ACTION =
        "com.qualcomm.qct.dlt.proximity.action.IZATSDK_PROXIMITY_EVENT";
    Intent mIntent;

    IZatGnssConfigServices.IZatSvConfigService mSvConfigService;
    /**
     * Created once per instance and passed to every startFlpSession, so all sessions of this
     * connection deliver fixes to the same callback.
     */
    IzatSDKLocConnection.LocationCallback mLocationCb = new IzatSDKLocConnection.LocationCallback();


    IZatGeofenceService  mGeofenceService;
    /**
     * The same instance is passed to both registerForGeofenceCallbacks and
     * deregisterForGeofenceCallbacks.
     */
    final BreachCallback    breachCb    = new BreachCallback();

    /* Callback class for receiving batching status */
    IzatSDKLocConnection.StatusCallback mStatusCb      = new IzatSDKLocConnection.StatusCallback();


    /* Callback class for receiving location information */
    public class LocationCallback implements IZatFlpService.IFlpLocationCallback {
        @Override
        public void onLocationAvailable(Location[] locations)
        {
            // Each Location in the batch is converted, but position events are fired only while a
            // fix is awaited. END and then BEGIN are fired after the loop in every case, even for
            // an empty batch or when no fix is awaited. Example: three fixes while waiting give
            // three SUCCESS position events, then END, then BEGIN.
            Log.v(TAG, "IFlpLocationCallback.onLocationAvailable(). Num Fix: " + locations.length);
            if (locAPILogger != null) {
                locAPILogger.writeTS("IFlpLocationCallback.onLocationAvailable(). Num Fix: "
                        + locations.length);
            }
            for (Location loc : locations)
            {
                Log.d(TAG, "===Position measurement: " + loc.toString());
                ParsedPositionLocEvent pEvt = convertLocationToParsedPositionLocEvent(loc);

                Log.d(TAG, "===Waiting for fix = " + isWaitingForFix);
                if (isWaitingForFix) {
                    pEvt.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_SUCCESS);

                    Log.d(TAG, "===Firing successful fix event");
                    fireLocEvent(pEvt);
                    Log.d(TAG, "===Fired successful fix event");
                }
            }
            
            StatusLocEvent statusEvent = new StatusLocEvent();
            statusEvent.setSessionState(StatusLocEvent.SESSION_STATE_END);
            Log.d(TAG, "===Firing session end event");
            fireLocEvent(statusEvent);
            Log.d(TAG, "===Fired session end event");
            
            statusEvent = new StatusLocEvent();
            statusEvent.setSessionState(StatusLocEvent.SESSION_STATE_BEGIN);
            fireLocEvent(statusEvent);			
            Log.d(TAG, "===fired session state begin");
        }
    };
    public class StatusCallback implements IZatFlpService.IFlpStatusCallback {
    public void onBatchingStatusCb(IZatFlpService.IzatFlpStatus status)
    {
        // Only OUTDOOR_TRIP_COMPLETED is acted on, by vibrating and beeping; other statuses are
        // ignored and no event reaches listeners.
        if (status == IZatFlpService.IzatFlpStatus.OUTDOOR_TRIP_COMPLETED)
        {
            Log.v(TAG, "Receive Batch Status: OUTDOOR_TRIP_COMPLETED");
            Utility.CallVibrateAndBeep(true);
        }
        return;
    }
}

    /**
     * Turns geofence service callbacks into GeofenceBreachEvent and GeofenceGenAlertEvent
     * instances fired through the enclosing connection.
     */
    class BreachCallback implements IZatGeofenceService.IZatGeofenceCallback {
        private final static String TAG = "BreachCallback";

        public void onTransitionEvent(final IZatGeofenceService.IZatGeofenceHandle handle, final int transition, Location location) {
            Log.d(TAG, "onTransitionEvent");
            if (location != null)
                Log.v(TAG, "The breach location is " + location.getLatitude() + "/" + location.getLongitude());
            else
                Log.v(TAG, "The breach location is Null");

            String strGeofenceReqName = null;
            // The cast relies on each handle carrying a String context, as addProximityAlert
            // supplies by passing the alert name to addGeofence.
            strGeofenceReqName = (String) handle.getContext();
            Log.d(TAG, "Geofence Req Name: " + strGeofenceReqName);
            GeofenceBreachEvent pBreachEvent = new GeofenceBreachEvent();

            Log.d(TAG, "Geofence event is: " + transition);
            // 1: entered, 2: exited, 4: uncertain, 8: dwell in, 16: dwell out
            switch (transition) {
            case 1:
                pBreachEvent.setBreachType(GeofenceBreachEvent.BREACH_ENTERING);
                break;
            case 2:
                pBreachEvent.setBreachType(GeofenceBreachEvent.BREACH_LEAVING);
               break;
            case 4:
                Log.d(TAG, "Recive not supported UNCERTAIN event");
               return;
            case 8:
                pBreachEvent.setBreachType(GeofenceBreachEvent.DWELL_IN);
              break;
            case 16:
                pBreachEvent.setBreachType(GeofenceBreachEvent.DWELL_OUT);
              break;
            default:
               Log.e(TAG, "Recive not unknown event event: " + transition);
               return;
           }
            pBreachEvent.setGeofenceName(strGeofenceReqName);
            // The callback carries no confidence, so every event from it is marked invalid.
            pBreachEvent.setConfidence(GeofenceBreachEvent.BREACH_CONFIDENCE_INVALID);
            fireLocEvent(pBreachEvent);
            Log.d(TAG, "fire GeofenceBreachEvent");
        }

        public void onRequestFailed(IZatGeofenceService.IZatGeofenceHandle handle, int requestType, int errorCode) {
           // Request failures are only logged; a failed add or remove produces no event for
           // listeners.
           Log.e(TAG, "onRequestFailed, handle.obj = " + handle.getContext() + "; requestType = " + requestType + "; errorCode is " + errorCode);
        }

       public void onEngineReportStatus(int status, Location location) {
          Log.d(TAG, "onEngineReportStatus. status = " + status);
          if (location != null)
          Log.v(TAG, "The last location is " + location.getLatitude() + "/" + location.getLongitude());
          else
          Log.v(TAG, "The last location is Null");

           // The engine status integer is passed unmapped as the alert type; the location is only
           // logged.
           GeofenceGenAlertEvent pGenAlertEvent = new GeofenceGenAlertEvent();
           pGenAlertEvent.setAlertType(status);

           fireLocEvent(pGenAlertEvent);
           Log.d(TAG, "fire GeofenceGenAlertEvent");
       }
    };

    public class AlertDialogManager {
       public void showAlertDialog(final Context context, final String title, final String message,
                final Boolean status) {
            // The system alert window type shows the dialog outside any Activity window and needs
            // the system-alert-window permission. The OK button is added whenever status is
            // non-null, whatever its value.
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);

            if (status != null)
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                }
            });
            // Showing Alert Message
            alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            alertDialog.show();
        }
    }

    protected LocationManager locationManager;
    protected FixCriteria fixCriteria = null;
    /**
     * True from a successful startFix until stopFix or disconnect; gates whether fixes become
     * position events and whether the timeout task reports a timeout.
     */
    protected boolean isWaitingForFix = false;
    /**
     * True only after initService succeeds in connect, and back to false on disconnect.
     */
    protected boolean bConnected = false;

    int batch_id = 1;
    protected Timer fixTimeoutTimer = null;

    ParsedPositionLocEvent convertLocationToParsedPositionLocEvent(Location location) {
        // Fires as SUCCESS with the fix time in milliseconds. Date's month and year are read in
        // the default time zone; getYear counts from 1900, so adding 1900 gives the calendar year,
        // and the month passed is zero-based.
        ParsedPositionLocEvent locEvent = new ParsedPositionLocEvent();

        GregorianCalendar gregCal = new GregorianCalendar(1970, 1, 1);
        locEvent.setType(LocEvent.EVENT_PARSED_POSITION_REPORT);
        locEvent.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_SUCCESS);
        locEvent.setTimestamp_utc(location.getTime());

        Date utcDate = new Date(location.getTime());
        int leapSeconds = (int) GpsDateTime.getLeapSeconds(utcDate.getMonth(), utcDate.getYear() + 1900);
        locEvent.setTimestamp_utc(utcDate.getTime());
        locEvent.setLeap_seconds(((byte) leapSeconds));
        // setTime replaces the calendar's starting date, so the event calendar holds the fix time.
        gregCal.setTime(utcDate);
        locEvent.setTimestamp_gregorian_calendar(gregCal);

        locEvent.setLatitude(location.getLatitude());
        locEvent.setLongitude(location.getLongitude());
        // Optional values are copied only when the Location has them, leaving the event's defaults
        // otherwise.
        if (location.hasAltitude()) {
            locEvent.setAltitude_wrt_ellipsoid((float) location.getAltitude());
        }
        if (location.hasSpeed()) {
            locEvent.setSpeed_horizontal(location.getSpeed());
        }
        if (location.hasBearing()) {
            locEvent.setHeading(location.getBearing());
        }
        if (location.hasAccuracy()) {
            locEvent.setHor_unc_circular(location.getAccuracy());
        }

        if ((location.getExtras() != null) &&
                DLTApplication.getInstance().GetIsRLEnabled()) {
            // The conformity index is read only when RL is enabled, and defaults to 0 when the
            // extra is absent.
            float f = location.getExtras().getFloat("Conformity_index", 0);
            locEvent.setConformityIndex(f);
        }

        // dump out the information in this extras
        Bundle extrasBundle = location.getExtras();
        if (extrasBundle != null) {
            String extraStr = "";
            // Each extra is flattened to "{key: value};" with the value's toString, so a Bundle
            // holding satellites=7 yields "{satellites: 7};".
            for (String key: extrasBundle.keySet()) {
                extraStr += String.format("{%s: %s};",  key, extrasBundle.get(key).toString(), extrasBundle.get(key).getClass().getName());
            }
            if (extraStr.length() > 0) {
                Log.d(TAG, "===Extra: " + extraStr);
                locEvent.setExtra(extraStr);
            }
        }
        return locEvent;
    }

    /**
     * Returns false only when a preferred accuracy is set and the fix has a valid uncertainty
     * that, truncated to int, exceeds it. Example: preferred 50 passes 50.9, which truncates to
     * 50, but fails 51.2; a fix with no uncertainty passes.
     */
    boolean passesFixCriteria(ParsedPositionLocEvent locationEvent) {
        // if user requested this value, check the returned value
        // used to check for partial position fixes.
        if (fixCriteria.isValidPreferred_accuracy()) {
            // check for valid accuracy in the fix
            if (locationEvent.isValidHor_unc_circular()) {
                // check for fix accuracy > preferred criteria
                if (((int) locationEvent.getHor_unc_circular()) > fixCriteria.getPreferred_accuracy()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void addProximityAlert(ProximityAlert proximityAlert) throws Exception {
        // Needs a connected geofence service. The fence always watches both entering and exiting.
        // Confidence 1 maps to LOW, 2 to MEDIUM and any other value to HIGH.
        Log.d(TAG, "addProximityAlert: " + proximityAlert.getName());
        if (locAPILogger != null) locAPILogger.writeTS("addProximityAlert");
        IZatGeofenceService.IzatGeofence geofence = new IZatGeofenceService.IzatGeofence(proximityAlert.getLatitude(), proximityAlert.getLongitude(), proximityAlert.getRadius());
        Log.d(TAG, String.format("add proximity alert = Lat:%.5f Long:%.5f r:%.0f conf:%d resp:%d DwTime:%d DwType:%d",
                proximityAlert.getLatitude(),
                proximityAlert.getLongitude(),
                proximityAlert.getRadius(),
                proximityAlert.getConfidence(),
                proximityAlert.getResponsivenessMs(),
                proximityAlert.getDwellTime(),
                proximityAlert.getDwellType()));
        geofence.setTransitionTypes(IZatGeofenceService.IzatGeofenceTransitionTypes.ENTERED_AND_EXITED);
        geofence.setNotifyResponsiveness((int)proximityAlert.getResponsivenessMs());
        switch (proximityAlert.getConfidence())
        {
        case 1:
            geofence.setConfidence(IZatGeofenceService.IzatGeofenceConfidence.LOW);
            break;
        case 2:
            geofence.setConfidence(IZatGeofenceService.IzatGeofenceConfidence.MEDIUM);
            break;
        default:
            geofence.setConfidence(IZatGeofenceService.IzatGeofenceConfidence.HIGH);
            break;
        }
        // Dwell notification is attached only when both dwell time and dwell type are positive.
        if (proximityAlert.getDwellTime() > 0 && proximityAlert.getDwellType() > 0) {
            IZatGeofenceService.IzatDwellNotify dwellNotify = new IZatGeofenceService.IzatDwellNotify(
                    (int)proximityAlert.getDwellTime(),
                    (int)proximityAlert.getDwellType());
            geofence.setDwellNotify(dwellNotify);
        }
        // The name becomes the handle context that BreachCallback and recovery read back, and the
        // handle is stored on the alert for removeProximityAlert.
        String strReqName = proximityAlert.getName();
        IZatGeofenceService.IZatGeofenceHandle handle = mGeofenceService.addGeofence(strReqName, geofence);
        Log.d(TAG, "Add geofence return handle: " + handle.toString());
        proximityAlert.setHandle(handle);
    }

    @Override
    public void removeProximityAlert(ProximityAlert proximityAlert) throws Exception {
        Log.d(TAG, "removeProximityAlert" + proximityAlert.getName());
        // Only an alert holding a handle is removed; clearing the handle afterwards makes a second
        // call do nothing.
        IZatGeofenceService.IZatGeofenceHandle handle = (IZatGeofenceService.IZatGeofenceHandle) proximityAlert.getHandle();
        if (handle != null) {
            Log.d(TAG, "remove geofence handle:" + handle.toString());
            mGeofenceService.removeGeofence(handle);
            proximityAlert.setHandle(null);
        }
    }

    @Override
    public void recoverGeofencesWithOneReport(ArrayList<ProximityAlert> proximityAlerts, Intent izatSDKIntent) {
        // Appends one rebuilt ProximityAlert per geofence the service still holds to the caller's
        // list without clearing it, then replays the single breach carried by the Intent.
        Log.d(TAG, "recoverGeofencesWithOneReport");
        if (mGeofenceService != null) {
            Map<IZatGeofenceService.IZatGeofenceHandle, IZatGeofenceService.IzatGeofence> geofenceList = mGeofenceService.recoverGeofences();
        for (Map.Entry<IZatGeofenceService.IZatGeofenceHandle, IZatGeofenceService.IzatGeofence> entry : geofenceList.entrySet()) {
            IZatGeofenceService.IZatGeofenceHandle handle = entry.getKey();
            IZatGeofenceService.IzatGeofence geofence = entry.getValue();
            String strReqName = (String) handle.getContext();
            ProximityAlert proximityAlert = new ProximityAlert();
            proximityAlert.setName(strReqName);
            proximityAlert.setLatitude(geofence.getLatitude());
            proximityAlert.setLongitude(geofence.getLongitude());
            proximityAlert.setRadius((float)geofence.getRadius());
            // Values the service doesn't return are set to fixed ones: no expiration,
            // responsiveness 3 and geofence ID -1.
            proximityAlert.setExpiration(-1L);
            proximityAlert.setResponsiveness(3L);
            proximityAlert.setResponsivenessMs(geofence.getNotifyResponsiveness());
            IZatGeofenceService.IzatDwellNotify dwellNotify = geofence.getDwellNotify();
            proximityAlert.setDwellTime(dwellNotify.getDwellTime());
            proximityAlert.setDwellType(dwellNotify.getDwellType());
            // Reverses addProximityAlert's confidence mapping, but any non-LOW, non-MEDIUM value
            // comes back as 3, so an alert added with confidence 0 is recovered with 3.
            int confidence;
            if (geofence.getConfidence() == IZatGeofenceService.IzatGeofenceConfidence.LOW) {
                confidence = 1;
            } else if (geofence.getConfidence() == IZatGeofenceService.IzatGeofenceConfidence.MEDIUM) {
                confidence = 2;
            } else {
                confidence = 3;
            }
            proximityAlert.setConfidence(confidence);
            proximityAlert.setGeofenceID(-1L);
            proximityAlert.setHandle(handle);
            Log.d(TAG, "Recover Geofence:" + proximityAlert.toString());

            proximityAlerts.add(proximityAlert);
        }

        if (izatSDKIntent != null) {
            Log.d(TAG, "IZatSDK Intent Info.");
            Location loc = (Location) izatSDKIntent.getParcelableExtra("transition-location");
            // A missing transition extra reads as 0, which falls to the default branch and fires
            // nothing.
            int transition = izatSDKIntent.getIntExtra("transition-event", 0);
            String strGeofenceReqName = izatSDKIntent.getStringExtra("context-data");
            Log.d(TAG, "transition-location: " + loc);
            Log.d(TAG, "transition-event: " + transition);
            Log.d(TAG, "context-data: " + strGeofenceReqName);

            GeofenceBreachEvent pBreachEvent = new GeofenceBreachEvent();
            int event;
            // 1: entered, 2: exited, 4: uncertain, 8: dwell in, 16: dwell out
            switch (transition) {
            case 1:
                event = GeofenceBreachEvent.BREACH_ENTERING;
                break;
            case 2:
                event = GeofenceBreachEvent.BREACH_LEAVING;
                break;
            case 4:
                Log.d(TAG, "Recive not supported UNCERTAIN event");
                return;
            case 8:
                event = GeofenceBreachEvent.DWELL_IN;
                break;
            case 16:
                event = GeofenceBreachEvent.DWELL_OUT;
                break;
            default:
                Log.e(TAG, "Recive not unknown event event: " + transition);
                return;
            }
            pBreachEvent.setBreachType(event);
            pBreachEvent.setGeofenceName(strGeofenceReqName);
            pBreachEvent.setConfidence(GeofenceBreachEvent.BREACH_CONFIDENCE_INVALID);

            fireLocEvent(pBreachEvent);
            Log.d(TAG, "fire GeofenceBreachEvent from IZatSDK Intent");
        } else {
            // A null Intent fires no event, but the recovered alerts stay in the list.
            Log.e(TAG, "IZatSDK Intent is null.");
        }
        } else {
            Log.e(TAG, "recoverGeofencesWithOneReport failed. mGeofenceService is null");
        }
    }
}
