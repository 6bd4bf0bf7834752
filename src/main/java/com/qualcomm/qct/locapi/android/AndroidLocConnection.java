/*
 * Connects the LocConnection interface to Android's LocationManager. Clients set fix criteria,
 * NMEA and assistance options, then connect() starts a LooperThread. After that, startFix and
 * stopFix post messages that the thread's Handler turns into location, NMEA and GNSS status
 * registrations. Location, satellite, NMEA and engine callbacks become LocAPI events passed to
 * fireLocEvent. Session state lives in locationManager, isWaitingForFix and fixTimeoutTimer: a
 * non-null locationManager marks a registered session, and stopTrackingHandler clears it so the
 * next start can register again. connect() must run before any fix, proximity, ZPP or delete call
 * because it supplies the context and the thread, and setFixCriteria must run before startFix or
 * getZppInfo because both read fixCriteria.
 */
package com.qualcomm.qct.locapi.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.locapi.ApplicationIdConfigParams;
import com.qualcomm.qct.locapi.CoarsePositionInfo;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LPPConfigParams;
import com.qualcomm.qct.locapi.LocAPIVersion;
import com.qualcomm.qct.locapi.LocConnection;
import com.qualcomm.qct.locapi.LocConnectionMgr;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.NMEAConfig;
import com.qualcomm.qct.locapi.NMEAReportEvent;
import com.qualcomm.qct.locapi.PEConfigParams;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.PredictedOrbitsDataSource;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locapi.SVInfo;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locapi.StatusLocEvent;
import com.qualcomm.qct.locapi.UTCTime;
import com.qualcomm.qct.locapi.ZPPInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class deals directly with the Android platform and
 * provides methods to perform location reports 
 */

public class AndroidLocConnection extends LocConnection 
{ 
	private static final String TAG = AndroidLocConnection.class.getSimpleName();
	/**
	 * Application context taken from LocConnectionMgr in connect(); it is null until then, and
	 * every LocationManager lookup in this class goes through it.
	 */
	protected Context             	context;

    protected UTCTime               utcTime;
    protected LPPConfigParams       lppParams;
    protected PEConfigParams        epiParams;
    /**
     * Set by startTrackingHandler and reset to null by stopTrackingHandler, so a non-null value
     * means location updates and callbacks are registered; startTrackingHandler does nothing while
     * it is non-null.
     */
    protected LocationManager       locationManager;
    /**
     * Built once in the constructor and registered and unregistered on every start and stop; both
     * calls must get the same instance for the unregister to match.
     */
    protected GnssStatus.Callback gnssStatusCallback;
    /**
     * Null until setFixCriteria is called; startTrackingHandler, getZppInfo and passesFixCriteria
     * all dereference it.
     */
    protected FixCriteria         fixCriteria = null;
    protected LocationListenerImpl  locationListener;
    protected GpsNmeaListener       gpsNmeaListener;
    protected LooperThread          looperThread;
    /**
     * True from a completed start until a fix passes the criteria, a timeout fires or tracking
     * stops; startFix refuses a new request while it is true, and tracking sessions set it again
     * after each passing fix.
     */
    protected boolean               isWaitingForFix = false;
    /**
     * Result of the reflection scan in connect(): true when LocationManager exposes a public
     * method named requestSingleUpdate.
     */
    protected boolean               isGingerBreadSupported = false;
    /**
     * Follows the GNSS engine started and stopped callbacks, and is forced to false when tracking
     * stops.
     */
    protected boolean               gpsEngineOn = false;
    /**
     * Non-null only while a single-fix timeout is pending; stopTrackingHandler cancels it and
     * clears it.
     */
    protected Timer                 fixTimeoutTimer = null;
    protected NMEAConfig            nmeaConfig;
    protected LocAPIVersion         locAPIVersion;

    /**
     *  Constructor
     */
    public AndroidLocConnection()
    {
    	super();
        // The NMEA listener and GNSS status callback are built once here and reused for every
        // tracking session, so the registrations in startTrackingHandler and the removals in
        // stopTrackingHandler refer to the same objects.
        gpsNmeaListener = new GpsNmeaListener();

        gnssStatusCallback = new GnssStatus.Callback() {

            // Engine start: sets gpsEngineOn and tells clients with an ENGINE_STATE_ON status
            // event.
            @Override
            public void onStarted()
            {
                if (locAPILogger != null) {
                    locAPILogger.writeTS("recieved GpsStatus.GPS_EVENT_STARTED");
                }
                // update engine on status
                gpsEngineOn = true;

                // Fire engine on status to clients
                StatusLocEvent engineOnEvent = new StatusLocEvent();
                engineOnEvent.setEngineState(StatusLocEvent.ENGINE_STATE_ON);
                // fire event
                fireLocEvent(engineOnEvent);
            }

            // Engine stop mirrors onStarted, clearing gpsEngineOn and firing ENGINE_STATE_OFF.
            @Override
            public void onStopped()
            {
                if (locAPILogger != null) {
                    locAPILogger.writeTS("recieved GpsStatus.GPS_EVENT_STOPPED");
                }
                // update engine on status
                gpsEngineOn = false;

                // Fire engine off status to clients
                StatusLocEvent engineOffEvent = new StatusLocEvent();
                engineOffEvent.setEngineState(StatusLocEvent.ENGINE_STATE_OFF);
                // fire event
                fireLocEvent(engineOffEvent);
            }

            // Builds a fresh SatelliteReportEvent on each callback, with one SVInfo for each
            // satellite index the platform reports, in the platform's index order.
            @Override
            public void onSatelliteStatusChanged(GnssStatus status)
            {
                SatelliteReportEvent satelliteReportEvent = new SatelliteReportEvent();

                // locationManager is null between sessions, so a status callback that arrives
                // after stopTrackingHandler produces no event.
                if (locationManager == null) {
                    return;
                }

                if (locAPILogger != null) {
                    locAPILogger.writeTS("recieved GpsStatus.GPS_EVENT_SATELLITE_STATUS");
                }

                // get sv info
                int nSatCount;

                nSatCount = status.getSatelliteCount();

                for (int i = 0; i < nSatCount; i++) {
                    SVInfo        svInfo = new SVInfo();

                    svInfo.setAzimuth(status.getAzimuthDegrees(i));
                    svInfo.setElevation(status.getElevationDegrees(i));
                    // The carrier-to-noise density in dB-Hz is stored as the SNR value.
                    svInfo.setSnr(status.getCn0DbHz(i));
                    svInfo.setHas_eph(status.hasEphemerisData(i));
                    svInfo.setHas_alm(status.hasAlmanacData(i));
                    boolean bUsedInFix = status.usedInFix(i);
                    svInfo.setInUse(bUsedInFix);
                    svInfo.setCarrierFrequencyHz(status.getCarrierFrequencyHz(i));

                    // Raw platform SVID; the branches below rewrite it into the PRN range LocAPI
                    // uses for that constellation.
                    int tmpSVID = status.getSvid(i);
                    int nConstellationType = status.getConstellationType(i);

                    // These values feed the debug log line only; isInUse() echoes the flag that
                    // was just stored.
                    Object[] args = new Object[]{
                            nConstellationType,
                            tmpSVID,
                            status.getCarrierFrequencyHz(i),
                            bUsedInFix,
                            svInfo.isInUse()};
                    Log.d(TAG, String.format("nConstellationType = %d SVID = %d status.getCarrierFrequencyHz = %f status.usedInFix = %b isInUse() = %b", args));

                    // map the Android constellation and SVID to the LocAPI system and PRN numbering
                    if (nConstellationType == GnssStatus.CONSTELLATION_GPS) {
                        // GPS and QZSS keep the platform SVID unchanged; only the system code
                        // differs between them.
                        svInfo.setSystem(1);
                    } else if (nConstellationType == GnssStatus.CONSTELLATION_SBAS) {
                        svInfo.setSystem(3);
                        // SBAS subtracts 87 overall, e.g. platform SVID 120 gives PRN 33 and SVID
                        // 138 gives PRN 51.
                        tmpSVID = tmpSVID - 120 + 33;
                    } else if (nConstellationType == GnssStatus.CONSTELLATION_GLONASS) {
                        svInfo.setSystem(5);
                        // GLONASS adds 64, e.g. SVID 1 becomes PRN 65 and SVID 24 becomes PRN 88.
                        tmpSVID += 64;
                    } else if (nConstellationType == GnssStatus.CONSTELLATION_BEIDOU) {
                        svInfo.setSystem(6);
                        // BeiDou adds 200, e.g. SVID 1 becomes PRN 201.
                        tmpSVID += 200;
                    } else if (nConstellationType == GnssStatus.CONSTELLATION_QZSS) {
                        svInfo.setSystem(7);
                    } else if (nConstellationType == GnssStatus.CONSTELLATION_GALILEO) {
                        svInfo.setSystem(2);
                        // Galileo adds 300, e.g. SVID 1 becomes PRN 301.
                        tmpSVID += 300;
                    } else if (nConstellationType == GnssStatus.CONSTELLATION_IRNSS) {
                        svInfo.setSystem(8);
                        // IRNSS adds 400, e.g. SVID 1 becomes PRN 401. A constellation type that
                        // matches none of these branches gets no system set here and keeps its raw
                        // SVID as the PRN.
                        tmpSVID += 400;
                    }

                    svInfo.setPrn((short) (tmpSVID));
                    satelliteReportEvent.getSvList().add(svInfo);
                }

                // The count comes from the list built above, and each loop pass adds exactly one
                // entry, so it equals nSatCount.
                satelliteReportEvent.setSv_count((short) satelliteReportEvent.getSvList().size());
                // fire event
                fireLocEvent(satelliteReportEvent);

            }

            @Override
            public void onFirstFix(int ttffMillis) {
            }

        };

        // Fix criteria stay null until setFixCriteria is called; the NMEA config starts as a
        // default instance.
        fixCriteria = null;
        nmeaConfig = new NMEAConfig();
        locAPIVersion = new LocAPIVersion();
        // getLocAPIVersion reports these values as version 1.0.
        locAPIVersion.setMajor((byte) 1);
        locAPIVersion.setMinor((byte) 0);

    }

    /**
     * Application ID parameters are accepted and ignored.
     */
    @Override
    public void setAppIdParams(ApplicationIdConfigParams appidParams) {
    	

    }
    
    /**
     * Rejects null so that later reads in startTrackingHandler and getZppInfo have an object. The
     * object is kept by reference and read again at each start, so changes made to it by the
     * caller affect the next session.
     */
    @Override
    public void setFixCriteria(FixCriteria fixCriteria) 
        throws Exception
    {
        
        if (fixCriteria == null) {
        	
            throw new Exception("AndroidLocConnection.setFixCriteria() cannot accept a null fix criteria value");
            
        }
        
        this.fixCriteria = fixCriteria;
    	
    }
    
    @Override
    public FixCriteria getFixCriteria()
        throws Exception 
    {
    
        return(this.fixCriteria);
        
    }
    
    @Override
    public NMEAConfig getNMEAConfig()
        throws Exception
    {    
        return(this.nmeaConfig);        
    }
    
    /**
     * Replaces the config that GpsNmeaListener reads for each incoming sentence.
     */
    @Override
    public void setNMEAConfig(NMEAConfig nmeaConfig) 
        throws Exception
    {
    	
    	this.nmeaConfig = nmeaConfig;
    	
    }

	/**
	 * Positioning-engine, LPP and UTC time settings are only stored in fields; no Android call is
	 * made with them.
	 */
	@Override
	public void setPEConfigParams(PEConfigParams params) throws Exception {

		epiParams = params;
		
	}
	
	@Override
	public void setLPPConfigParams(LPPConfigParams params) throws Exception {

		lppParams = params;
		
	}	
	
	@Override
	public void setUTCTime(UTCTime utcTime) throws Exception {
		
        this.utcTime = utcTime;
		
	}

	/**
	 * Returns a new default object on each call; the platform is not queried.
	 */
	@Override
	public PredictedOrbitsDataSource getPredictedOrbitsDataSource() throws Exception {
			
		return new PredictedOrbitsDataSource();
		
	}

	@Override
	public PredictedOrbitsDataValidity getPredictedOrbitsDataValidity() throws Exception {
			
		return new PredictedOrbitsDataValidity();
		
	}
    
    /**
     * Turns the LocAPI assistance-data bit mask into boolean keys of a Bundle and sends it to the
     * GPS provider as the delete_aiding_data extra command. For example, a mask with only the EPH
     * and POS bits yields ephemeris, ephemeris-GLO, ephemeris-BDS and position set to true.
     */
    @Override
    public void deleteAsstanceData(int mask) 
        throws Exception 
    {

        Log.d(TAG, String.format( "deleteAsstanceData: mask = 0x%x", mask ));

        String[] names = {
	        "ephemeris",
            "almanac",
            "position",
            "time",
            "iono",
            "utc",
            "health",
            "svdir",
            "svsteer",
            "sadata",
            "rti",
            "celldb-info",
            "almanac-corr",
            "freq-bias-est",
            "ephemeris-GLO",
            "almanac-GLO",
            "svdir-GLO",
            "svsteer-GLO",
            "almanac-corr-GLO",
            "time-gps",
            "time-GLO",
            "svdir-BDS",
            "svsteer-BDS",
            "almanac-corr-BDS",
            "time-BDS"
        };


		// doFlush records whether any key was added, so a mask of 0 or one with no known bits
		// sends nothing.
		boolean doFlush = false;
		Bundle extras = new Bundle();

		// The all-data value is tested for equality first, so it sends only the single all key and
		// skips the per-bit branches.
		if (mask == LOC_ASSIST_DATA_TYPE_ALL) {	// delete all
			Log.d( TAG, "Delete all" );
			doFlush = true;
			extras.putBoolean( "all", true );
		}
		else {
	        int tempMask = mask;

	        // The ephemeris bit and the almanac bit each set the GPS, GLONASS and BeiDou variants
	        // together.
	        if( ( tempMask & LOC_ASSIST_DATA_EPH ) != 0 ) {
	        	Log.d(TAG, "Delete eph");
		        doFlush = true;
	        	extras.putBoolean( "ephemeris", true );
				extras.putBoolean( "ephemeris-GLO", true );
				extras.putBoolean( "ephemeris-BDS", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_ALM ) != 0 ) {
		        Log.d(TAG, "Delete alm");
		        doFlush = true;
	        	extras.putBoolean( "almanac", true );
				extras.putBoolean( "almanac-GLO", true );
				extras.putBoolean( "almanac-BDS", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_POS ) != 0 ) {
	        	Log.d(TAG, "Delete pos");
		        doFlush = true;
	        	extras.putBoolean( "position", true );
	        }

	        // The plain TIME bit maps to time-gps; the generic time key comes from TIME_EST at the
	        // end.
	        if( ( tempMask & LOC_ASSIST_DATA_TIME ) != 0 ) {
		        Log.d(TAG, "Delete gps time");
		        doFlush = true;
	        	extras.putBoolean( "time-gps", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_IONO ) != 0 ) {
		        Log.d(TAG, "Delete iono");
		        doFlush = true;
	        	extras.putBoolean( "iono", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_UTC ) != 0 ) {
		        Log.d(TAG, "Delete utc");
		        doFlush = true;
	        	extras.putBoolean( "utc", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_HEALTH ) != 0 ) {
		        Log.d(TAG, "Delete health");
		        doFlush = true;
	        	extras.putBoolean( "health", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_SVDIR ) != 0 ) {
		        Log.d(TAG, "Delete gps sv dir");
		        doFlush = true;
	        	extras.putBoolean( "svdir", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_SVSTEER ) != 0 ) {
		        Log.d(TAG, "Delete gps sv steer");
		        doFlush = true;
	        	extras.putBoolean( "svsteer", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_SADATA ) != 0 ) {
		        Log.d(TAG, "Delete sa data");
		        doFlush = true;
	        	extras.putBoolean( "sadata", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_RTI ) != 0 ) {
		        Log.d(TAG, "Delete rti");
		        doFlush = true;
	        	extras.putBoolean( "rti", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_CELLDB_INFO ) != 0 ) {
		        Log.d(TAG, "Delete cell db");
		        doFlush = true;
	        	extras.putBoolean( "celldb-info", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_ALM_CORR ) != 0 ) {
		        Log.d(TAG, "Delete gps alm corr");
		        doFlush = true;
	        	extras.putBoolean( "almanac-corr", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_FREQ_BIAS_EST ) != 0 ) {
		        Log.d(TAG, "Delete freq bias est");
		        doFlush = true;
	        	extras.putBoolean( "freq-bias-est", true );
	        }

			// GLONASS specific
			if( ( tempMask & LOC_ASSIST_DATA_GLO_SVDIR ) != 0 ) {
		        Log.d(TAG, "Delete glo sv dir");
		        doFlush = true;
	        	extras.putBoolean( "svdir-GLO", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_GLO_SVSTEER ) != 0 ) {
		        Log.d(TAG, "Delete glo sv steer");
		        doFlush = true;
	        	extras.putBoolean( "svsteer-GLO", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_GLO_TIME ) != 0 ) {
				Log.d(TAG, "Delete glo time");
		        doFlush = true;
	        	extras.putBoolean( "time-GLO", true );
	        }

	        if( ( tempMask & LOC_ASSIST_DATA_GLO_ALM_CORR ) != 0 ) {
		        Log.d(TAG, "Delete glo alm corr");
		        doFlush = true;
	        	extras.putBoolean( "almanac-corr-GLO", true );
	        }

			if( ( tempMask & LOC_ASSIST_DATA_BDS_SVDIR ) != 0 ) {
				Log.d(TAG, "Delete bds sv dir");
				doFlush = true;
				extras.putBoolean( "svdir-BDS", true );
			}

			if( ( tempMask & LOC_ASSIST_DATA_BDS_SVSTEER ) != 0 ) {
				Log.d(TAG, "Delete bds sv steer");
				doFlush = true;
				extras.putBoolean( "svsteer-BDS", true );
			}

			if( ( tempMask & LOC_ASSIST_DATA_BDS_ALM_CORR ) != 0 ) {
				Log.d(TAG, "Delete bds alm corr");
				doFlush = true;
				extras.putBoolean( "almanac-corr-BDS", true );
			}

			if( ( tempMask & LOC_ASSIST_DATA_BDS_TIME ) != 0 ) {
				Log.d(TAG, "Delete bds time");
				doFlush = true;
				extras.putBoolean( "time-BDS", true );
			}

			// TIME_EST is the bit that sets the generic time key.
			if( ( tempMask & LOC_ASSIST_DATA_TIME_EST ) != 0 ) {
				Log.d(TAG, "Delete time est");
				doFlush = true;
				extras.putBoolean( "time", true );
			}
		}

		// This local lookup hides the field of the same name, so this call works whether or not a
		// tracking session is running and leaves the session state untouched.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
        if (locAPILogger != null) {
            locAPILogger.writeTS( "Calling - service.sendExtraCommand(LocationManager.GPS_PROVIDER, \"delete_aiding_data\", extras)" );
       }

		// The log line above is written even when nothing is sent.
		if (doFlush) {	// any deleting?
        locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER, "delete_aiding_data", extras);
    }
}

    @Override
    public void injectXTRAFile(String filename) throws Exception
    {

    }

    /**
     * Returns the last known location of the provider chosen by fixCriteria as ZPPInfo. Status is
     * 0 with fields filled when a location exists, status 1 with nothing else set when none does,
     * and the result is null when no LocationManager is available.
     */
    @Override
    public ZPPInfo getZppInfo() throws Exception
    {
        ZPPInfo zppInfo = new ZPPInfo();
        
        Log.d( TAG, "getZppInfo" );
        if (locAPILogger != null) {
            locAPILogger.writeTS( "getZppInfo" );
        }
        
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
        
        if (null == lm) {
        	
        	locAPILogger.writeTS( "getZppInfo failed: can't get Location Manager" );
        	
        	return null;
        	
        }

        String strProvider;
    	// Uses the same provider choice as tracking: GPS, NETWORK, or PASSIVE for any other
    	// preference value.
    	if (fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_GPS) {
    		strProvider = LocationManager.GPS_PROVIDER;
    	}
    	else if (fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_NETWORK) {
    		strProvider = LocationManager.NETWORK_PROVIDER;
    	}
    	else {
    		strProvider = LocationManager.PASSIVE_PROVIDER;
    	}
    	
        Log.d( TAG, "getZppInfo: Call getLastKnownLocation with provider: " + strProvider );
    	
    	Location loc = lm.getLastKnownLocation(strProvider);
    	
    	if (null == loc) {
    		
    		Log.d( TAG, "getZppInfo() failed" );
            if (locAPILogger != null) {
                locAPILogger.writeTS( "getZppInfo() failed without last known location returned" );
            }
            zppInfo.setStatus(1);
            
    	}
    	else {

    		//Location valid
    		zppInfo.setStatus(0);

    		// Latitude, longitude and timestamp are always marked valid for a returned location;
    		// the other fields take their validity from the Location has* flags.
    		zppInfo.setLatValid(true);
    		zppInfo.setLat(loc.getLatitude());

    		zppInfo.setLonValid(true);
    		zppInfo.setLon(loc.getLongitude());

    		zppInfo.setHorUncCircularvalid(loc.hasAccuracy());
    		// Values are copied even when their flag is false, so readers must check the matching
    		// valid flag before using them.
    		zppInfo.setHorUncCircular(loc.getAccuracy());

    		zppInfo.setAltWrtEllipsoidValid(loc.hasAltitude());
    		zppInfo.setAltWrtEllipsoid((float) loc.getAltitude());
    		
            zppInfo.setTimeStampUtcValid(true);
    		zppInfo.setTimeStampUtc(loc.getTime());

    		zppInfo.setHorSpeedValid(loc.hasSpeed());
        	zppInfo.setHorSpeed(loc.getSpeed());
        	
     		zppInfo.setHeadingValid(loc.hasBearing());
     		zppInfo.setHeading(loc.getBearing());
    	}
        
        
        return zppInfo;

    }

    @Override
    public void injectSUPLCertificateFile(String filename) throws Exception 
    {
    	
    }


    /**
     * Passed on to forwardingConnection when one is set; otherwise the data is dropped.
     */
    @Override
    public void injectCoarsePositionInfo( CoarsePositionInfo coarsePositionInfo )
        throws Exception 
    {

        if( forwardingConnection != null ) {

            forwardingConnection.injectCoarsePositionInfo( coarsePositionInfo );

        }
    	
    }

    /**
     * Posts a start message; the real registration happens later on the looper thread. If a start
     * message arrives while a session is still registered, startTrackingHandler returns without
     * doing anything because locationManager is non-null.
     */
    @Override
    public void startFix() 
        throws Exception
    {

    	if (this.isWaitingForFix) {
    		
    		throw new Exception("AndroidLocConnection.startFix failed since a fix request is still active");
    		
    	}
        
        this.looperThread.startTracking();
        
    }

    /**
     * Posts a stop message; listeners are removed and the timeout is cancelled later, on the
     * looper thread.
     */
    @Override
    public void stopFix() 
        throws Exception 
    {

    	looperThread.stopTracking();  
    	
    }

	/**
	 * Forwards latitude, longitude, radius, expiration and the PendingIntent to
	 * LocationManager.addProximityAlert. A missing PendingIntent or LocationManager makes it
	 * return without registering anything.
	 */
	@Override
	public void addProximityAlert(ProximityAlert proximityAlert) throws Exception {
		
        Log.d( TAG, "addProximityAlert" );
        if (locAPILogger != null) {
            locAPILogger.writeTS( "addProximityAlert" );
        }
        
        PendingIntent pendingIntent = proximityAlert.getPendingIntent();
        
        if (null == pendingIntent) {
        	
        	locAPILogger.writeTS( "addProximityAlert failed: empty pending intent" );
        	
        	return ;
        	
        }
        
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
        
        if (null == lm) {
        	
        	locAPILogger.writeTS( "addProximityAlert failed: can't get Location Manager" );
        	
        	return ;
        	
        }        
        
		lm.addProximityAlert(proximityAlert.getLatitude(),
				proximityAlert.getLongitude(), 
				proximityAlert.getRadius(),
				proximityAlert.getExpiration(),
				pendingIntent);
		
	}

	/**
	 * The PendingIntent is the only key used for removal, so it must be the one given to
	 * addProximityAlert.
	 */
	@Override
	public void removeProximityAlert(ProximityAlert proximityAlert) throws Exception {
		
        Log.d( TAG, "removeProximityAlert" );
        if (locAPILogger != null) {
            locAPILogger.writeTS( "removeProximityAlert" );
        }
        
        PendingIntent pendingIntent = proximityAlert.getPendingIntent();
        
        if (null == pendingIntent) {
        	
        	locAPILogger.writeTS( "removeProximityAlert failed: empty pending intent" );
        	
        	return ;
        	
        }
       
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE); 
        
        if (null == lm) {
        	
        	locAPILogger.writeTS( "removeProximityAlert failed: can't get Location Manager" );
        	
        	return ;
        	
        }        
                
		lm.removeProximityAlert(pendingIntent);

	}

    /**
     * Takes the context, creates the location listener and starts the LooperThread. It then sets
     * isGingerBreadSupported by looking for a public method named requestSingleUpdate on the
     * LocationManager class.
     */
    @Override
    public void connect( long bitmapReqMask ) 
        throws Exception 
    {

    	Method[] methods = null;
    	
        // Get the application context.
    	this.context = LocConnectionMgr.getContext();

        // create the location listener
        this.locationListener = new LocationListenerImpl();
        
        // start the looper thread
        this.looperThread = new LooperThread();
        // start() returns before the thread has built its Handler; startTracking and the other
        // senders block in waitForHandler until the Handler exists.
        this.looperThread.start();
        
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);       
        
    	// getMethods lists public methods, inherited ones included; the loop stops at the first
    	// name that matches.
    	methods = lm.getClass().getMethods();
    	
    	isGingerBreadSupported = false;
    	for (int i=0; i<methods.length; i++) {
        	if (methods[i].getName().compareTo("requestSingleUpdate") == 0) {
        		isGingerBreadSupported = true;
        		break;
        	}        	        	        	
    	}

    }

    /**
     * Posts the stop-thread message, which also stops tracking, then drops the reference so that a
     * later FixTimeoutTask finds null and posts nothing. Does nothing if connect() never ran or
     * disconnect already ran.
     */
    @Override
    public void disconnect() {
      
        if (null != this.looperThread) {
        	
        	// stop thread engine
        	this.looperThread.stopThread();
        	
        	// nullify
        	this.looperThread = null;
        	
        }
        
    }
    
    /**
     * Owns a Looper and a Handler. Every start, stop, timeout and shutdown request becomes a
     * Message, so registration and teardown run one at a time on this thread in the order they
     * were posted.
     */
    protected class LooperThread extends Thread {
    	
    	/**
    	 * Written once in run() and read by other threads; volatile together with the lock below
    	 * makes the new Handler visible to threads waiting for it.
    	 */
    	protected volatile Handler handler;
    	private final Object handlerLock = new Object();

    	/**
    	 * Blocks the caller until run() has published the Handler. An interrupt during the wait is
    	 * remembered and set again afterwards instead of ending the wait, so the caller's message
    	 * is still sent.
    	 */
    	private Handler waitForHandler() {
    		boolean interrupted = false;
    		synchronized (handlerLock) {
    			while (handler == null) {
    				try {
    					handlerLock.wait();
    				} catch (InterruptedException e) {
    					interrupted = true;
    				}
    			}
    		}
    		if (interrupted) {
    			Thread.currentThread().interrupt();
    		}
    		return handler;
    	}

    	/**
    	 * Message kinds are carried in arg1, not in what; handleMessage ignores any other value.
    	 */
    	private static final int MSG_START_TRACKING = 1;
    	private static final int MSG_STOP_TRACKING 	= 2;
    	private static final int MSG_FIX_TIMEDOUT 	= 3;
    	private static final int MSG_STOP_THREAD 	= 4;
    	
    	
    	/**
    	 * Shutdown request: the handler stops tracking and then quits the Looper, which ends
    	 * run().
    	 */
    	void stopThread() {
    		
    		Message message;

    		message = Message.obtain();
    		message.arg1 = MSG_STOP_THREAD;
            waitForHandler().sendMessage(message);
        	
    	}
    	
    	void startTracking() {
    		
    		Message message;

    		message = Message.obtain();
            message.arg1 = MSG_START_TRACKING;
            waitForHandler().sendMessage(message);
    		
    	}
    	
    	void stopTracking() {
    		
    		Message message;

    		message = Message.obtain();
    		message.arg1 = MSG_STOP_TRACKING;
            waitForHandler().sendMessage(message);
    		
    	}
    	
    	/**
    	 * Called from the Timer thread through FixTimeoutTask; it moves the timeout handling onto
    	 * the looper thread.
    	 */
    	void fixTimedOut() {
    		
    		Message message;

    		message = Message.obtain();
    		message.arg1 = MSG_FIX_TIMEDOUT;
            waitForHandler().sendMessage(message);    		
    		
    	}
    	
    	@Override
    	public void run() {

    		// The Looper must exist before the Handler is built, because the no-argument Handler
    		// constructor binds to the current thread's Looper.
    		Looper.prepare();

			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					
					// process incoming messages here
					if (msg.arg1 == MSG_START_TRACKING) {
						startTrackingHandler();
					}
					else if (msg.arg1 == MSG_STOP_TRACKING) {
						stopTrackingHandler();
					}
					else if (msg.arg1 == MSG_FIX_TIMEDOUT) {
						fixTimedOutHandler();
					}
					else if (msg.arg1 == MSG_STOP_THREAD) {
						// Tracking is torn down before the quit, so listeners are removed while
						// the looper still runs.
						stopTrackingHandler();
						handler.getLooper().quit();
					}
				}
			};
			
			// Wakes every thread parked in waitForHandler once handler is set.
			synchronized (handlerLock) {
				handlerLock.notifyAll();
			}
			
			// start endless loop
			Looper.loop();
    		
    	}
     
        /**
         * Registers for location updates according to fixCriteria, adds the NMEA listener and GNSS
         * status callback, marks the session as waiting and fires SESSION_STATE_BEGIN. For a
         * single fix with a valid preferred response time it also arms the timeout. With criteria
         * params the platform picks the provider from a Criteria; otherwise getLocProvider selects
         * GPS, NETWORK or PASSIVE.
         */
        private void startTrackingHandler() {
        	
        	Log.d( TAG, "in Android startTrackingHandler()" );
        	
            // An existing locationManager means a session is already registered, so a repeated
            // start does nothing.
            if (null == locationManager) {
                
            	// get location manager
                locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

                // check to see if we have a set of parameters or single shot
                if (fixCriteria.isUseCriteriaParams()) {

                    Log.d( TAG, "startTrackingHandler: using criteria params");

                    // set criteria
                    Criteria criteria = new Criteria();
                    criteria.setAltitudeRequired( fixCriteria.isCriteriaAltRequired() );
                    criteria.setBearingAccuracy( fixCriteria.getCriteriaBearingAccuracy() );
                    criteria.setBearingRequired( fixCriteria.isCriteriaBearingRequired() );
                    criteria.setCostAllowed( fixCriteria.isCriteriaCostAllowed() );
                    criteria.setHorizontalAccuracy( fixCriteria.getCriteriaHorizontalAccuracy() );
                    criteria.setPowerRequirement( fixCriteria.getCriteriaPowerRequirement() );
					criteria.setSpeedAccuracy( fixCriteria.getCriteriaSpeedAccuracy() );
                    criteria.setSpeedRequired( fixCriteria.isCriteriaSpeedRequired() );
                    criteria.setVerticalAccuracy( fixCriteria.getCriteriaVerticalAccuracy() );
                	
                    // do a single shot or start tracking?
                    if( fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX ) {
                    	
                        if (locAPILogger != null) {
                            locAPILogger.writeTS("calling - locationManager.requestSingleUpdate(criteria, locationListener, handler.getLooper())");
                        }

                        Log.d( TAG, "startTrackingHandler: single shot" );
                        // The single-shot request delivers its one update to locationListener on
                        // this thread's Looper.
                        locationManager.requestSingleUpdate(
                        		criteria, 
                        		locationListener,
                        		handler.getLooper()
                        );

                    }
                    else {
                    	
                    	// start tracking
                        if (locAPILogger != null) {
                            locAPILogger.writeTS("calling - locationManager.requestLocationUpdates(fixCriteria.getMin_interval(), fixCriteria.getMin_distance(),    criteria, locationListener, handler.getLooper())");
                        }

                        Log.d( TAG, "startTrackingHandler: apptrack" );
                        // Seconds to milliseconds with truncation: a minimum interval of 1.5 gives
                        // 1500 ms, and 0.0004 gives 0.
                        long Intrvl = (long) (fixCriteria.getMin_interval() * 1000.0F);
                        Log.d( TAG, "startTrackingHandler: Intrvl = " + Intrvl );
                        locationManager.requestLocationUpdates(
                        		(long) (fixCriteria.getMin_interval() * 1000.0F), 
                        		fixCriteria.getMin_distance(), 
                        		criteria, 
                        		locationListener, 
                        		handler.getLooper()
                        );

                    }
                	
                }
                else {

                    // See what provider to use
                    if( fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX ) {
                    	
                        // Without criteria params, the same single or recurring split applies, but
                        // with a named provider.
                        if( fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_GPS ) {
                        	
                            if (locAPILogger != null) {
                                locAPILogger.writeTS("calling -locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, handler.getLooper())");
                            }

                            Log.d( TAG, "startTrackingHandler: single shot GPS_PROVIDER" );
                            locationManager.requestSingleUpdate(
                            		LocationManager.GPS_PROVIDER, 
                                    locationListener,
                                    handler.getLooper()
                            );
                            
                        }
                        else {
                        	
                        	if( fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_NETWORK ){

                                if (locAPILogger != null) {
                                    locAPILogger.writeTS("calling -locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, locationListener, handler.getLooper())");
                                }

                        		Log.d( TAG, "startTrackingHandler: single shot NETWORK_PROVIDER" );
                        		locationManager.requestSingleUpdate(
                        				LocationManager.NETWORK_PROVIDER, 
                        				locationListener,
                        				handler.getLooper()
                        		);
                        	}
                        	else {

                                if (locAPILogger != null) {
                                    locAPILogger.writeTS("calling -locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, locationListener, handler.getLooper())");
                                }

                        		Log.d( TAG, "startTrackingHandler: single shot PASSIVE_PROVIDER" );
                                // If the passive provider is disabled, the method returns here,
                                // before the NMEA listener, status callback and session-begin
                                // event below are set up.
                                if(!locationManager.isProviderEnabled( LocationManager.PASSIVE_PROVIDER )){
                                    Log.e(TAG, "Passive provider is unavailable");
                                    return;
                                }
                        		locationManager.requestSingleUpdate(
            	                        LocationManager.PASSIVE_PROVIDER, 
            	                        locationListener,
            	                        handler.getLooper()
            	                );
                        	}
                        	
                        }
                    	
                    }
                    else {
                    	
                    	// start tracking
                        if( fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_GPS ) {

                            if (locAPILogger != null) {
                                locAPILogger.writeTS("calling - locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, fixCriteria.getMin_interval(),    fixCriteria.getMin_distance(), locationListener)");
                            }

                        	Log.d( TAG, "startTrackingHandler: apptrack GPS_PROVIDER" );
                            // The recurring provider requests pass no Looper, so the platform uses
                            // the calling thread's Looper, which here is this looper thread.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
                            									   (long) (fixCriteria.getMin_interval() * 1000.0F),
                            									   fixCriteria.getMin_distance(), 
                            									   locationListener
                            );

                        }
                        else {
                        	
                			if( fixCriteria.getLocProvider() == FixCriteria.PREFERRED_PROVIDER_NETWORK ){

                                if (locAPILogger != null) {
                                    locAPILogger.writeTS("calling - locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDE, fixCriteria.getMin_interval(),    fixCriteria.getMin_distance(), locationListener)");
                                }

                                Log.d( TAG, "startTrackingHandler: apptrack NETWORK_PROVIDER" );
                            	locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
                                        							   (long) (fixCriteria.getMin_interval() * 1000.0F),
                                        							   fixCriteria.getMin_distance(), 
                                        							   locationListener
                            	);
                			}
                			else {

                                if (locAPILogger != null) {
                                    locAPILogger.writeTS("calling - locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, fixCriteria.getMin_interval(),    fixCriteria.getMin_distance(), locationListener)");
                                }

                                Log.d( TAG, "startTrackingHandler: apptrack PASSIVE_PROVIDER" );
                                if(!locationManager.isProviderEnabled( LocationManager.PASSIVE_PROVIDER )){
                                    Log.e(TAG, "Passive provider is unavailable");
                                    return;
                                }
        						locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 
                                        							   (long) (fixCriteria.getMin_interval() * 1000.0F),
                                        							   fixCriteria.getMin_distance(), 
                                        							   locationListener
                        			);
                			}
                        	
                        }
                    	
                    }

                }

				// A false result is only logged; tracking goes on without NMEA events.
				boolean result = locationManager.addNmeaListener(gpsNmeaListener);

				if(result == false){
					Log.e(TAG, "Failed to initialize Nmea listener");
				}

				locationManager.registerGnssStatusCallback(gnssStatusCallback);
				if (locAPILogger != null) {
					locAPILogger.writeTS("locationManager.registerGnssStatusCallback()");
				}

				// update status
                isWaitingForFix = true;
                
                // start the session 
                StatusLocEvent sessionBeginEvent = new StatusLocEvent();
                sessionBeginEvent.setSessionState(StatusLocEvent.SESSION_STATE_BEGIN);
                // fire event
                fireLocEvent(sessionBeginEvent);
                
                // check for timeout
                if( fixCriteria.isValidRecurrence_type() && 
                	fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX && 
                	fixCriteria.isValidPreferred_response_time() ) {
                	
                	// Only single-fix sessions with a valid preferred response time get a timeout.
                	// That value times 1000 is the delay in ms, e.g. 30 gives 30000 ms. The Timer
                	// runs FixTimeoutTask on its own thread.
                	fixTimeoutTimer = new Timer();
                	fixTimeoutTimer.schedule(new FixTimeoutTask(),
                            (fixCriteria.getPreferred_response_time() * 1000));
                	
                }
                
            }
          
        }
        
        /**
         * Clears the waiting flag first. Then, only if a session is registered, it removes updates
         * and both callbacks, nulls locationManager so the next start can register, and fires
         * ENGINE_STATE_OFF. A pending timeout is cancelled in either case, so with no session the
         * call only resets the flag and timer.
         */
        private void stopTrackingHandler() {
        	
        	Log.d( TAG, "in Android stopTrackingHandler()" );

            // update status
            isWaitingForFix = false;
        	
            if (null != locationManager) {

                if (locAPILogger != null) {
                    locAPILogger.writeTS("calling - locationManager.removeUpdates( locationListener )");
                }

                locationManager.removeUpdates(locationListener);
                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
                if (locAPILogger != null) {
                    locAPILogger.writeTS("locationManager.unregisterGnssStatusCallback()");
                }
                locationManager.unregisterGnssMeasurementsCallback(mGnssMeasurementsListener);
                locationManager = null;
                if (locAPILogger != null) {
                 locAPILogger.writeTS("locationManager.removeUpdates()");
                }

                // update engine on status
                gpsEngineOn = false;

                // fire gps engine off status notification to clients
                StatusLocEvent engineOffEvent = new StatusLocEvent();
                engineOffEvent.setEngineState(StatusLocEvent.ENGINE_STATE_OFF);
                fireLocEvent(engineOffEvent);
                
            }
            
            if( fixTimeoutTimer != null) {
            	
            	// cancel ends the Timer thread and any scheduled task; purge removes cancelled
            	// tasks from its queue.
            	fixTimeoutTimer.cancel();
            	fixTimeoutTimer.purge();
                fixTimeoutTimer = null;
                
            }
       
        }
        
        /**
         * A timeout while still waiting reports SESSION_STATUS_TIMEOUT and then SESSION_STATE_END.
         * If a fix already cleared the flag, only the teardown runs; tracking is stopped either
         * way.
         */
        private void fixTimedOutHandler() {
        	
        	if (isWaitingForFix) {
        		
                if (locAPILogger != null) {
                    locAPILogger.writeTS("timed out waiting for fix");
                }
                
                ParsedPositionLocEvent position = new ParsedPositionLocEvent();
               	position.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_TIMEOUT); // session timed out
           		fireLocEvent(position);

                // mark end of session
                StatusLocEvent sessionEndEvent = new StatusLocEvent();
                sessionEndEvent.setSessionState(StatusLocEvent.SESSION_STATE_END);
                // fire event
                fireLocEvent(sessionEndEvent);
        		
        	}
        	
        	stopTrackingHandler();
        	
        }
        
    }
    

    /**
     * Receives platform location updates, turns each into a ParsedPositionLocEvent, and sets the
     * session status by checking the fix against fixCriteria.
     */
    protected class LocationListenerImpl implements LocationListener  {
    	
        @Override
        public void onLocationChanged(android.location.Location location) {

			if (location != null) {

				Log.d( TAG, "===Position measurement: " + location.toString());

				if (locAPILogger != null) {
					locAPILogger.writeTS("recieved location report");
				}

				ParsedPositionLocEvent event = convertLocationToParsedPositionLocEvent(location);

				Log.d( TAG, "===Waiting for fix = " + isWaitingForFix);

				// Updates that arrive while not waiting for a fix are converted and then dropped
				// without any event.
				if (isWaitingForFix && passesFixCriteria(event)) {

					Log.d( TAG, "===Passed fix criteria");

					// we got what we needed
					isWaitingForFix = false;

					// set the event status
					event.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_SUCCESS);

					Log.d( TAG, "===Firing successful fix event");

					// send the event to clients
					fireLocEvent(event);

					Log.d( TAG, "===Fired successful fix event");

					// mark end of session
					StatusLocEvent sessionEndEvent = new StatusLocEvent();
					sessionEndEvent.setSessionState(StatusLocEvent.SESSION_STATE_END);

					Log.d( TAG, "===Firing session end event");

					// fire event
					fireLocEvent(sessionEndEvent);

					Log.d( TAG, "===Fired session end event");

					// if we are tracking then start looking for fix again
					if (null != fixCriteria) {

						// A single fix ends the session here and tracking is torn down. Any other
						// recurrence sets isWaitingForFix again and opens a new session, so each
						// passing fix in tracking mode yields success, end and begin events in
						// that order.
						if ((fixCriteria.isValidRecurrence_type())
								&& (fixCriteria.getRecurrence_type() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX)
								&& (event.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS))  { 

							Log.d( TAG, "===calling stopTrackingHandler");
							
							// Called directly rather than posted, so the teardown runs at once on
							// the thread that delivered this callback.
							looperThread.stopTrackingHandler();

						}
						else {

							Log.d( TAG, "===firing session state begin");

							// set waiting for fix
							isWaitingForFix = true;

							// change status msg
							StatusLocEvent sessionBeginEvent = new StatusLocEvent();
							sessionBeginEvent.setSessionState(StatusLocEvent.SESSION_STATE_BEGIN);

							// fire event
							fireLocEvent(sessionBeginEvent);

							Log.d( TAG, "===fired session state begin");
						}
					}
					else {
						Log.d( TAG, "===Null fix criteria");
					}
				}
				else if (isWaitingForFix) {

					// Fixes worse than the preferred accuracy are still reported, with IN_PROGRESS
					// status, and the session stays open.
					Log.d( TAG, "===Did not pass fix criteria");

					// send event
					event.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS);
					Log.d( TAG, "===firing session in progress");
					fireLocEvent(event);
					Log.d( TAG, "===fired session in progress");

				}

			}

        }

        /**
         * Fails only when both the preferred accuracy and the fix's horizontal uncertainty are
         * valid and the truncated uncertainty exceeds the preferred value. With a preference of
         * 25, an uncertainty of 25.9 truncates to 25 and passes, while 26.0 fails. If either value
         * is missing, the fix passes.
         */
        boolean passesFixCriteria( ParsedPositionLocEvent event ) {

            boolean result = true;

            if (fixCriteria.isValidPreferred_accuracy()) {
                
            	if (event.isValidHor_unc_circular()) {
            	
                    if ((int) event.getHor_unc_circular() > fixCriteria.getPreferred_accuracy()) {
                    	
                        result = false;
                        
                    }
                    
            	}

            }

            return result;

        }

        /**
         * Ends an active wait with a stop message and a SESSION_STATUS_PHONE_OFFLINE event; when
         * not waiting it only logs.
         */
        @Override
        public void onProviderDisabled(String s) { 
        	
            Log.d( TAG, "Position provider disabled" );
           
            if (isWaitingForFix) {
               
            	looperThread.stopTracking();
            	
                ParsedPositionLocEvent position = new ParsedPositionLocEvent();
               	position.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_PHONE_OFFLINE);
           		fireLocEvent(position);
                
            }
            
        }
        
        @Override
        public void onProviderEnabled(String s) { 
            Log.d( TAG, "Position provider enabled" );
        }
        
        @Override
        public void onStatusChanged( String s, int status, Bundle bundle ) { 
            Log.d( TAG, "Position provider status change notification" );
        }        
        
        /**
         * Copies time, position and the optional altitude, speed, heading and accuracy into a new
         * event marked SUCCESS, which callers overwrite as needed. It adds the leap-second count
         * for the fix's month and year and flattens the Location extras into a string.
         */
        ParsedPositionLocEvent convertLocationToParsedPositionLocEvent( android.location.Location loc ) {

        	ParsedPositionLocEvent event = new ParsedPositionLocEvent();

        	// set type of event
            event.setType(LocEvent.EVENT_PARSED_POSITION_REPORT);

            // ok since we are here we know what our status is..
            event.setSession_status(ParsedPositionLocEvent.SESSION_STATUS_SUCCESS);
            event.setTimestamp_utc(loc.getTime());

			// look up the leap seconds for the fix date
			GregorianCalendar stposCal = new GregorianCalendar(1970,1,1);

			// The date given to the constructor is replaced here by the fix time, so month and
			// year come from the fix. Calendar.MONTH is zero-based, so a fix in March 2017 passes
			// month 2 and year 2017.
			Date now = new Date( loc.getTime() );
			stposCal.setTime(now);

			int leapdate_month = stposCal.get(Calendar.MONTH);
			int leapdate_year  = stposCal.get(Calendar.YEAR);
			int leapsecs = 0;
			leapsecs = (int)GpsDateTime.getLeapSeconds(leapdate_month, leapdate_year);

			Date complDate = new Date();
			complDate.setTime(loc.getTime());

			// This is the same millisecond value as set above: Location.getTime, in ms since the
			// Unix epoch.
			event.setTimestamp_utc(complDate.getTime());
			// This is taken from current leap seconds
			event.setLeap_seconds((byte)leapsecs);

			// The calendar is built fresh on each call, so events never share one instance.
			event.setTimestamp_gregorian_calendar(stposCal);

            // set lat and long
            event.setLatitude(loc.getLatitude());
            event.setLongitude(loc.getLongitude());
            
            // check and set altitude
            if (loc.hasAltitude()) {

                // Altitude, speed, heading and accuracy are set only when the Location has them;
                // otherwise the event keeps its own defaults.
                event.setAltitude_wrt_ellipsoid((float) loc.getAltitude());

            }
            
            // check and set horizontal speed
            if (loc.hasSpeed()) {

                Log.d( TAG, "Speed " + loc.getSpeed());
                event.setSpeed_horizontal(loc.getSpeed());
                
            }
            
            // check and set heading
            if (loc.hasBearing()) {

                Log.d( TAG, "Heading " + loc.getBearing());
                event.setHeading((float) loc.getBearing());
                
            }

            // set accuracy
            if (loc.hasAccuracy()) {

                event.setHor_unc_circular((float) loc.getAccuracy());
                
            }
            
            // check for extras
            Bundle extras = loc.getExtras();
            if (extras != null) {

                String extraString = "";

                // get each piece of information
                for (String key : extras.keySet()) {

                    Object value = extras.get(key);
                    // Each key appends one {key: value}; piece built from the value's toString,
                    // e.g. {satellites: 9};.
                    extraString += String.format("{%s: %s};", key, value.toString(), value.getClass().getName());
                    
                }

                // An empty extras bundle leaves the event's extra unset.
                if (extraString.length() > 0) {

                    Log.d(TAG, "===Extra: " + extraString );
                    event.setExtra(extraString);
                    
                }
                
            }        
            
            return(event);
            
        }
        
    }

    /**
     * Runs on the Timer thread. It copies looperThread into a local so that a disconnect setting
     * the field to null cannot cause a null dereference between the check and the call.
     */
    class FixTimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
        	LooperThread thread = looperThread;
        	if (thread != null) {
        		thread.fixTimedOut();
        	}
        }

    }
    
    /**
     * Wraps each NMEA sentence from the platform that is at least six characters long in an
     * NMEAReportEvent.
     */
    class GpsNmeaListener implements OnNmeaMessageListener {
    	
        @Override
        public void onNmeaMessage( String nmea, long timestamp ) {
            
            // Shorter sentences are dropped, because the ID substring below reads up to index 6.
            if( nmea.length() < 6 )
                return;

            // Characters 1 to 5 are the talker and sentence ID, e.g. $GPGGA,... gives GPGGA.
            String msg = nmea.substring( 1, 6 );
            // An empty NMEAConfig from the constructor until setNMEAConfig replaces it.
            int mask = nmeaConfig.getOptionsMask();
            if (locAPILogger != null) {
                locAPILogger.writeTS( "recieved Nmea report" );
            }

            // the options mask check has no effect; every sentence is forwarded
            if( (msg.compareTo( "GPGGA" ) != 0 && msg.compareTo( "GNGGA" ) != 0 && msg.compareTo( "GLGGA" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GGA) == 0)
                    && (msg.compareTo( "GPRMC" ) != 0 && msg.compareTo( "GNRMC" ) != 0 || (mask & NMEAConfig.NMEA_MASK_RMC) == 0)
                    && (msg.compareTo( "GPGSV" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GSV) == 0)
                    && (msg.compareTo( "GPGSA" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GSA) == 0)
                    && (msg.compareTo( "GPVTG" ) != 0 || (mask & NMEAConfig.NMEA_MASK_VTG) == 0)
                    && (msg.compareTo( "GLGSV" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GLGSV) == 0)
                    && (msg.compareTo( "GNGSA" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GNGSA) == 0)
                    && (msg.compareTo( "GNGNS" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GNGNS) == 0)
                    && (msg.compareTo( "GARMC" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GARMC) == 0)
                    && (msg.compareTo( "GAGSV" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GAGSV) == 0)
                    && (msg.compareTo( "GAGSA" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GAGSA) == 0)
                    && (msg.compareTo( "GAVTG" ) != 0 || (mask & NMEAConfig.NMEA_MASK_GAVTG) == 0)
                    && msg.compareTo( "GAGGA" ) == 0 && (mask & NMEAConfig.NMEA_MASK_GAGGA) != 0 ) {
            }

            // The whole raw sentence, leading character included, goes into the event; the
            // timestamp argument is not passed on.
            boolean send = true;

            if( send ) {
                NMEAReportEvent NMEAEvent = new NMEAReportEvent();
                NMEAEvent.setSentences( nmea );
                fireLocEvent(NMEAEvent);
            }
            
        }
        
    }

    // Measurement Callback to log measurement
    private GnssMeasurementsEvent.Callback mGnssMeasurementsListener
            = new GnssMeasurementsEvent.Callback() {
        // Measurement batches and status changes go to the debug log only; no LocEvent is fired
        // for them.
        @Override
        public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
            Log.d(TAG, "GnssMeasurementsEvent.Callback.onGnssMeasurementsReceived() - "
                    + event.toString());
        }

        @Override
        public void onStatusChanged(int status) {
            Log.d(TAG, "GnssMeasurementsEvent.Callback.onStatusChanged() - " + status);
        }
    };

	@Override
	public LocAPIVersion getLocAPIVersion () throws Exception
	{
		return locAPIVersion;
	}

	/**
	 * Accepts the alerts and the intent and does nothing with them.
	 */
	@Override
	public void recoverGeofencesWithOneReport(ArrayList<ProximityAlert> proximityAlerts, Intent izatSDKIntent)
			throws Exception {
	}

}
