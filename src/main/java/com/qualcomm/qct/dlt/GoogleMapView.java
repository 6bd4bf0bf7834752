/*
 * Shows a location session's position fixes on a map and lets the user control the session and
 * pick replay bounds through a long-press context menu and taps. Live fixes arrive through an
 * inner session listener. It centers the map on the first valid fix, follows later fixes that
 * leave the view while tracking is on, and keeps the replay stop index at the end of the database
 * until the user picks one. Each map refresh copies the newest stored fixes, up to a fixed cap,
 * into the inherited position list. When fixes are off or the session has ended, taps in a
 * selection mode pick the nearest stored fix and save its index to the database. setSessionDBMgr
 * must be called before refreshes, taps or session events reach the view, because those paths read
 * the database with no null check.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.dlt.utils.ViewContextMenuHandler;
import com.qualcomm.qct.dlt.utils.ViewContextMenuInfo;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qmapbridge.MapBridgeGeoPoint;
import com.qualcomm.qmapbridge.MapBridgeGoogleMapView;
import com.qualcomm.qmapbridge.MapHelper;
import com.qualcomm.qmapbridge.MapViewPosition;
import com.qualcomm.qct.dlt.utils.SessionListenerBinding;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GoogleMapView extends MapBridgeGoogleMapView implements ViewContextMenuHandler {
	
	/**
	 * subclass of map bridge for google maps
	 * 		currently handles gestures
	 */
	
	static final long MSEC_IN_WEEK = 7L*24L*3600000;
	// maximum number of fixes displayed on screen
	static final int MAX_DISPLAY_FIXES = 1000;
	private static final String TAG = GoogleMapView.class.getSimpleName();
	
	protected Activity ownerActivity;
	
	/**
	 * Set by the first event with a valid latitude and longitude, which centers and zooms the map;
	 * every later event goes to the tracking branch instead.
	 */
	protected boolean firstPosReceived = false;
	
	protected SessionDBMgr sessionDBMgr;

	/**
	 * Buffer shared by the nearest-point search and the map refresh; each asks the database to
	 * fill it and then reads from it straight away.
	 */
	protected ArrayList<ParsedPositionLocEvent> eventsArray = new ArrayList<ParsedPositionLocEvent>();
	
	/**
	 * Toggled from the menu; while true, a shown view pans to any fix that falls outside the
	 * current view.
	 */
	protected boolean trackFixPosition = true;
	/**
	 * True while fixes are requested; onSessionEnd clears it, and together with sessionEnded it
	 * decides which menu items show and what a single tap does.
	 */
	protected boolean fixesOn = true;
	/**
	 * Selection mode toggled from the menu; while on and fixes are stopped, a tap sets the replay
	 * start index.
	 */
	protected boolean setReplayStartPoint = false;
	/**
	 * Selection mode toggled from the menu; while on and fixes are stopped, a tap sets the replay
	 * stop index.
	 */
	protected boolean setReplayStopPoint = false;
	/**
	 * Set only by onSessionEnd; it hides the live controls and lets taps pick replay points.
	 */
	protected boolean sessionEnded = false;
	/**
	 * Context used to build the toasts that report a picked replay point.
	 */
	protected Context ctx = null;
	
	/**
	 * Passed to togglePlayback on each playback tap and toggled from the menu.
	 */
	protected boolean playbackSingleStepMode = false;
	
	/// Locations session info
	protected LocStandardSession locStandardSession;
	/**
	 * Created in setLocStandardSession; it receives position reports and the end-of-session call.
	 */
	protected LocSessionListenerImpl locSessionListenerImpl;
	private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);

	
	/// gesture handling
	protected GestureListener gestureListener;
	/**
	 * Fed every touch by onTouchListener; its callbacks go to GestureListener and
	 * OnDoubleTapListenerImpl.
	 */
	protected GestureDetector gestureDetector;
	/**
	 * Built during field initialization, so it exists before initiate attaches it to the detector.
	 */
	protected OnDoubleTapListenerImpl onDoubleTapListenerImpl = new OnDoubleTapListenerImpl();

	/// For converting GPS>UTC
	/**
	 * Milliseconds from 1 February 1970 to 6 February 1980, in UTC (GpsDateTime's value).
	 * Subtracting it from a millisecond count that starts at 1970 gives a count that starts at the
	 * later date.
	 */
	long gpsUtcTimeDiff = 315964800000L;

	/**
	 * Both constructors hand off to initiate once the parent map view is built, so gesture wiring
	 * is the same on either inflation path.
	 */
	public GoogleMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initiate(context);
	}

	public GoogleMapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initiate(context);
	}
	
	/**
	 * The parent's mapInitiate runs first, then the detector is built and the touch listener
	 * attached. The stored context is used later for toasts.
	 */
	protected void initiate(Context context)
	{
		mapInitiate();
		
		gestureListener = new GestureListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setOnDoubleTapListener(onDoubleTapListenerImpl);
		// onTouchListener is a field initializer, which Java runs before the constructor body
		// calls initiate, so it is not null here.
		this.setOnTouchListener(onTouchListener);
		// Applies the inherited satellite flag, so the first drawing matches the menu's toggle
		// state.
		this.setSatellite(satelliteViewOn);
		
		ctx = context;
	}

	
	/**
	 * sets the session for this view, and registers as a locevent listener
	 * @param locStandardSession
	 */
	public void setLocStandardSession(LocStandardSession locStandardSession) {
		this.locStandardSession = locStandardSession;
		// The listener is tied to the looper of the calling thread; Looper.myLooper returns null
		// on a thread that has none.
		locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
		sessionListenerBinding.bind(this.locStandardSession, locSessionListenerImpl);
	}

	/**
	 * sets the database used for this session, which is used as fast access to the
	 * 		data points displayed on the map
	 * @param sessionDBMgr
	 */
	public void setSessionDBMgr(SessionDBMgr sessionDBMgr) {
		this.sessionDBMgr = sessionDBMgr;
	}
	
	/**
	 * sets the activity that owns this display so we can refer back to it to show
	 * 		dialog boxes from this view
	 * @param ownerActivity
	 */
	public void setOwnerActivity(Activity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}
	
	
	/**
	 * Returns the stored fix nearest to a tapped point, together with its index and its time as
	 * GPS week, second of week and UTC milliseconds. An empty database gives index 0 and zero
	 * times.
	 */
	protected ReplayPoint findClosestPointIndex(double lat, double lon)
	{
		ReplayPoint returnPoint = new ReplayPoint();
		// Starting value larger than any squared distance in degrees can reach (at most 180² +
		// 360² = 162000), so the first fix always replaces it.
		double minDist = 9999999999.0;
		int minIndex = 0;
		double dist = 0;
		int numPos = sessionDBMgr.getNumParsedPositionLocEvents();
		
		if (numPos == 0)
		{
			returnPoint.setIndex(0);
			return returnPoint;
		}
		
		// Reads every stored fix, so the search covers fixes hidden by Clear Fixes as well.
		sessionDBMgr.getParsedPositionLocEvents(0, numPos, eventsArray); 
		
		ParsedPositionLocEvent event;
		for(int i = 0; i < numPos; i++)
		{
			event = eventsArray.get(i);
			// Squared distance in plain degrees, with no square root because that keeps the same
			// order. Example: tapping (10, 20) beside fixes (10.1, 20) at 0.01 and (10, 20.05) at
			// 0.0025 picks the second. The strict < keeps the earliest index on a tie.
			dist = (lat - event.getLatitude()) * (lat - event.getLatitude());
			dist += (lon - event.getLongitude()) * (lon - event.getLongitude());
			if (dist < minDist)
			{
				minDist = dist;
				minIndex = i;
			}
		}
		
		event = eventsArray.get(minIndex);
		returnPoint.setIndex(minIndex);
		
		long UTCMsec = event.getTimestamp_utc();
		Date eventDate = new Date(UTCMsec);
		GregorianCalendar eventGregCal = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
		// setTime replaces the calendar's instant with the event's, so getTimeInMillis below
		// returns UTCMsec.
		eventGregCal.setTime(eventDate);
		
		
		// Date.getMonth is zero-based and getYear counts from 1900, so the month and full year of
		// the fix are passed to GpsDateTime.
		int leapSeconds = (int)GpsDateTime.getLeapSeconds(eventDate.getMonth(), eventDate.getYear()+1900);
		long UTCtoGPSLeapMsec = leapSeconds *1000;
		// Shifts the UTC count to the later epoch held in gpsUtcTimeDiff and adds the leap seconds
		// returned above, converted to milliseconds.
		long GPSMsec = (eventGregCal.getTimeInMillis() - gpsUtcTimeDiff + UTCtoGPSLeapMsec);
		// One week is 604,800,000 ms. Example: a GPSMsec of 1,209,605,000 gives week 2 and a 5,000
		// ms remainder, which becomes second 5 of the week below.
		long GPSWeek = GPSMsec / MSEC_IN_WEEK;
		long GPSWeekMsec = GPSMsec % MSEC_IN_WEEK;
		returnPoint.setGpsWeek((int)GPSWeek);
		returnPoint.setGpsWeekSec((int)(GPSWeekMsec / 1000));
		returnPoint.setUtcMsec(UTCMsec);
		
		
		return returnPoint;
	}
	
	
	/**
	 * Fills the inherited position list after the parent's update, with fixes hidden by Clear
	 * Fixes left out.
	 */
	@Override
	protected void UpdateMapPosList()
	{
		super.UpdateMapPosList();
		
		int numPos = sessionDBMgr.getNumParsedPositionLocEvents();
		
		if (numPos == 0)
			return;
		
		// leave hidden fixes out of the number of fixes to show
		int nNumHiddenFix = clearFixesIndex;
		
		// Example: with 1500 stored fixes and clearFixesIndex at 200, 1300 remain, capped to 1000,
		// so startIndex is 500 and the newest 1000 are shown.
		int numToAdd = numPos - nNumHiddenFix;
		if (numToAdd > MAX_DISPLAY_FIXES)
			numToAdd = MAX_DISPLAY_FIXES;
		
		int startIndex = numPos - numToAdd;
		
		// add all the onscreen fixes to display
		sessionDBMgr.getParsedPositionLocEvents(startIndex, numToAdd, eventsArray);
		MapViewPosition mapPos;
		ParsedPositionLocEvent event;
		for(int i = 0; i < numToAdd; i++)
		{
			// A fresh position for each fix; any field whose valid flag is false is left unset.
			mapPos = new MapViewPosition();
			event = eventsArray.get(i);
		
				if (event.isValidTimestamp_utc())
					mapPos.setTimestamp_utc(event.getTimestamp_utc());
				if (event.isValidLatitude())
					mapPos.setLatitude(event.getLatitude());
				if (event.isValidLongitude())
					mapPos.setLongitude(event.getLongitude());
				if (event.isValidSpeed_horizontal())
					mapPos.setSpeed_horizontal(event.getSpeed_horizontal());
				if (event.isValidHeading())
					mapPos.setHeading(event.getHeading());
				if (event.isValidHor_unc_circular())
					mapPos.setHor_unc_circular(event.getHor_unc_circular());
				if (event.isValidUnc_heading())
					mapPos.setHeading_unc(event.getHeading_unc());
				
				// Both sensor masks are copied only when the event marks its sensor data valid.
				if (event.isValidSensor_data())
				{
					mapPos.setSensor_data_usage_mask(event.getSensor_data_usage_mask());
					mapPos.setSensor_data_aiding_ind_mask(event.getSensor_data_aiding_ind_mask());
				}
				
				// Copies the batching flag and colour only for fixes flagged as batching.
				if (event.IsLocBatchingFix())
				{
					// if any are flagged as batching, turn on batching display
					mapPos.setLocBatchingFix(event.IsLocBatchingFix());
					mapPos.setLocbatchingFixColor(event.getLocbatchingFixColor());
				}
				
				posArray.add(mapPos);
		}
		
	}

	
	/**
	 * Handles the session's callbacks on the looper given when setLocStandardSession ran.
	 */
	class LocSessionListenerImpl extends LocSessionListener {
		public LocSessionListenerImpl(Looper looper) {
			super(looper);
		}

		@Override
		public void onLocEvent(LocEvent locEvent) {
			// type 1: parsed position event
			if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
				// Only parsed position reports are handled; events of any other type are ignored.
				ParsedPositionLocEvent event = (ParsedPositionLocEvent)locEvent;
				
				// Skip processing of events that are flagged as invalid
				if (event.getSession_status() != ParsedPositionLocEvent.SESSION_STATUS_SUCCESS)
					return;
				
				// update stop point index to end of current db
				if (!replaySubPointsSetByUser)
				{
					// Unless the user picked a stop point, the stop index follows the last stored
					// fix, or -1 if the database is empty, and is saved to the database.
					replayStopPointIndex = sessionDBMgr.getNumParsedPositionLocEvents() - 1;
					
					sessionDBMgr.setSavePosReportsStopIndex(replayStopPointIndex);
				}
				
				// center map on location at first valid pos update
				if (event.isValidLatitude() && event.isValidLongitude() && firstPosReceived == false) {
					firstPosReceived = true;
					
					// Map points take integer microdegrees, so 37.4219° becomes 37421900; the cast
					// truncates toward zero.
					MapBridgeGeoPoint mapPos = new MapBridgeGeoPoint((int) (1000000 * event.getLatitude()),
	        				(int) (1000000 * event.getLongitude()));
					controller_animateTo(mapPos);
					// Zoom level 20 is applied only on this first centering; later fixes keep the
					// user's zoom.
					controller_setZoom(20);
	        			
	        		invalidate();
				} else if (isShown()) {
	        		// only track position if flag is set
	        		if (trackFixPosition)
	        		{
	        			// Always update map scale to support zoom in/out after auto-centering the map
		        		mapHelper_updateScale();
		        		
		        		// Do not translate the map if the updated position is inside the current view.
		        		if (event.isValidLatitude() && event.isValidLongitude()
		        				&& !mapHelper.isInView(event.getLatitude(), event.getLongitude())) {
		        			
		            		// Pans only when the fix has left the view, so the map stays still
		            		// while fixes stay on screen.
		            		MapBridgeGeoPoint mapPos = new MapBridgeGeoPoint((int) (1000000 * event.getLatitude()),
		            				(int) (1000000 * event.getLongitude()));
		            		
		            		controller_animateTo(mapPos);
	        			}
	        		}
	        		
	        		// Runs whether or not tracking is on, so newly received fixes are redrawn.
	        		invalidate();
				}
				
			}
		}
		
		@Override
		public void onSessionEnd()
		{
			// Clearing fixesOn hides the live controls and makes single taps pick replay points.
			sessionEnded = true;
			fixesOn = false;
			
			if (!replaySubPointsSetByUser)
			{
				replayStopPointIndex = sessionDBMgr.getNumParsedPositionLocEvents() - 1;
				
			}
	
			// Both replay bounds are written at session end, including bounds the user picked
			// earlier.
			sessionDBMgr.setSavePosReportsStartIndex(replayStartPointIndex);
			sessionDBMgr.setSavePosReportsStopIndex(replayStopPointIndex);	
		}
	}	
	
	
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------
	// Context Menu stuff
	// -----------------------------------------------------------------------------------------------------------------------------------------------------------	

	/// Returns a ViewContextMenuInfo object to be passed to @see onCreateContextMenu()
	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Hands this view to onCreateContextMenu so the menu handler can find the view that raised
		// it.
		return new ViewContextMenuInfo(this);
	}

	/// get content from xml
	@Override
	public void onCreateContextMenu(Activity activityContext, ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// Inflates the menu, then sets each item's title from its current flag and shows it only
		// in the states where it applies.
		MenuInflater inflater = activityContext.getMenuInflater();
        inflater.inflate(R.menu.mapview_menu, menu);
		
		// set menu ids
		MenuItem menuItemSatelliteView = menu.findItem(R.id.mapview_toggleSatelliteMapView);
		// Both branches give the same title.
		if (satelliteViewOn) {
			menuItemSatelliteView.setTitle("Toggle Satellite/Map");
		} else {
			menuItemSatelliteView.setTitle("Toggle Satellite/Map");
		}
		// Display toggles are hidden while a replay start or stop is being picked.
		menuItemSatelliteView.setVisible(!setReplayStartPoint && !setReplayStopPoint);

		// track current position
		MenuItem menuItemTrackPos = menu.findItem(R.id.mapview_trackFixes);
		if (trackFixPosition) {
			menuItemTrackPos.setTitle("Tracking Off");
		} else {
			menuItemTrackPos.setTitle("Tracking On");
		}
		// Because onSessionEnd clears fixesOn, this and the other live items disappear once the
		// session has ended.
		menuItemTrackPos.setVisible(!sessionEnded || fixesOn);
		
		// display of velocity vectors
		MenuItem menuItemShowVelVector = menu.findItem(R.id.mapview_showVelocityVectors);
		if (drawVelVector) {
			menuItemShowVelVector.setTitle("Velocity Vectors Off");
		} else {
			menuItemShowVelVector.setTitle("Velocity Vectors On");
		}
		menuItemShowVelVector.setVisible(!setReplayStartPoint && !setReplayStopPoint);
		
		// display of uncertainty history
		MenuItem menuItemShowUncHistory = menu.findItem(R.id.mapview_showUncHistory);
		if (drawUncHistory) {
			menuItemShowUncHistory.setTitle("Uncertainty History Off");
		} else {
			menuItemShowUncHistory.setTitle("Uncertainty History On");
		}
		menuItemShowUncHistory.setVisible(!setReplayStartPoint && !setReplayStopPoint);
		
		// display of current position as map pointer
		MenuItem menuItemShowPosMarker = menu.findItem(R.id.mapview_showPosMarker);
		if (drawHeadingPosMarker) {
			menuItemShowPosMarker.setTitle("Pos Marker Off");
		} else {
			menuItemShowPosMarker.setTitle("Pos Marker On");
		}
				
		menuItemShowPosMarker.setVisible(!setReplayStartPoint && !setReplayStopPoint);
		
		// display of map scale/legend
		MenuItem menuItemShowScale = menu.findItem(R.id.mapview_showScale);
		if (drawScaleAndLegend) {
			menuItemShowScale.setTitle("Scale Off");
		} else {
			menuItemShowScale.setTitle("Scale On");
		}
		menuItemShowScale.setVisible(!sessionEnded || fixesOn);
		

		// fix start/stop
		MenuItem menuItemStartStopFixes = menu.findItem(R.id.mapview_startStopFixes);
		if (fixesOn) {
			menuItemStartStopFixes.setTitle("Stop Fixes");
		} else {
			menuItemStartStopFixes.setTitle("Start Fixes");
		}
		// Start and stop of fixes is offered only for a live session, never during playback.
		menuItemStartStopFixes.setVisible((!sessionEnded || fixesOn) && !DLTApplication.getInstance().isSessionPlaybackMode());
		
		// clear fixes
		MenuItem menuItemClearFixes = menu.findItem(R.id.mapview_clearFixes);
		menuItemClearFixes.setTitle("Clear Fixes");
		menuItemClearFixes.setVisible((!sessionEnded || fixesOn) && !DLTApplication.getInstance().isSessionPlaybackMode());
		
		// set replay start point
		int replayStartPointGui = replayStartPointIndex + 1; /// +1 to display starting @ index 1
		MenuItem menuItemReplayStartPoint = menu.findItem(R.id.mapview_setReplayStartPoint);
		// Indexes are zero-based, so the title shows index + 1; a stop index of -1 shows as 0.
		String StartPointTitle = "Set Replay Start:" + replayStartPointGui;
		if (setReplayStartPoint)
			StartPointTitle = "Set Replay Start:" + replayStartPointGui;
		else
			StartPointTitle = "Select Replay Start:" + replayStartPointGui;
		// Mark points that have been set by user
		if (replaySubPointsSetByUser)
			StartPointTitle += "*";
		menuItemReplayStartPoint.setTitle(StartPointTitle);
		/// Only display this option when stopped, and not setting stop point
		menuItemReplayStartPoint.setVisible((sessionEnded || !fixesOn) && !setReplayStopPoint);
		
		// set replay stop point
		int replayStopPointGui = replayStopPointIndex + 1; /// +1 to display starting @ index 1
		MenuItem menuItemReplayStopPoint = menu.findItem(R.id.mapview_setReplayStopPoint);
		String StopPointTitle = "Set Replay Stop:" + replayStopPointGui;
		if (setReplayStopPoint)
			StopPointTitle = "Set Replay Stop:" + replayStopPointGui;
		else 
			StopPointTitle = "Select Replay Stop:" + replayStopPointGui;
		// Mark points that have been set by user
		if (replaySubPointsSetByUser)
			StopPointTitle += "*";
		menuItemReplayStopPoint.setTitle(StopPointTitle);
		/// Only display this option when stopped, and not setting start point
		menuItemReplayStopPoint.setVisible((sessionEnded || !fixesOn) && !setReplayStartPoint);
		
		
		// allow user to enable step mode
		MenuItem menuItemStepMode = menu.findItem(R.id.mapview_playbackStepMode);
		if (playbackSingleStepMode)
			menuItemStepMode.setTitle("Disable Single Step");
		else
			menuItemStepMode.setTitle("Enable Single Step");
		// Single step applies only to a playback session that has not ended.
		menuItemStepMode.setVisible(!sessionEnded  && DLTApplication.getInstance().isSessionPlaybackMode());
		
		
		
		
		// clear replay start/stop points,  reset to default
		MenuItem menuItemClearStartStopPoints = menu.findItem(R.id.mapview_clearReplayStartStopPoints);
		menuItemClearStartStopPoints.setTitle("Clear Replay Points");
		/// Only display this option when stopped, and not setting start/stop points
		menuItemClearStartStopPoints.setVisible((sessionEnded || !fixesOn) && !setReplayStartPoint && !setReplayStopPoint);
		
		// save replay file
		MenuItem menuItemSaveFile = menu.findItem(R.id.mapview_saveReplayFile);
		menuItemSaveFile.setTitle("Save Replay File");
		/// Only display this option when stopped, and not setting start/stop points
		menuItemSaveFile.setVisible((sessionEnded || !fixesOn) && !setReplayStartPoint && !setReplayStopPoint);
		
	}

	/// context menu item selected
	@Override
	public boolean onContextItemSelected(Activity activityContext, MenuItem item) {		
		// Each case flips or resets one piece of state and returns true; an unknown id returns
		// false so other handlers can take it.
		switch (item.getItemId()) {
	    	case R.id.mapview_toggleSatelliteMapView:
	    		// The satellite flag is applied to the map at once.
	    		satelliteViewOn = !satelliteViewOn;
	    		setSatellite(satelliteViewOn);
	    		return true;
	    		
	    	case R.id.mapview_trackFixes:
	    		// Takes effect on the next fix the listener receives.
	    		trackFixPosition = !trackFixPosition;
	    		return true;
	    		
	    	case R.id.mapview_showVelocityVectors:
	    		drawVelVector = !drawVelVector;	        	        		
	    		invalidate();
	    		return true;
	    		
	    	case R.id.mapview_showUncHistory:
	    		drawUncHistory = !drawUncHistory;
        		invalidate();	
	    		return true;

	    	case R.id.mapview_showPosMarker:
	    		drawHeadingPosMarker = !drawHeadingPosMarker;
	    		invalidate();
	    		return true;
	    		
	    	case R.id.mapview_showScale:
	    		drawScaleAndLegend = !drawScaleAndLegend;
	    		invalidate();
	    		return true;
	
	    	case R.id.mapview_startStopFixes:
	    		// The flag is flipped before the connection call and is restored if that call
	    		// throws.
	    		fixesOn = !fixesOn;
	    		try {
	    			if (!fixesOn)
	    				locStandardSession.getLocConnection().stopFix();
	    			else
	    				locStandardSession.getLocConnection().startFix();
	    		} catch (Exception ex) {
	    			// Restores the flag so it matches the connection state after a failed call.
	    			fixesOn = !fixesOn;
	    			Log.e(TAG, "start/stop fix failed", ex);
	    		}
	    		invalidate();
	    		return true;

	    	case R.id.mapview_clearFixes:
	    		// Hides every fix stored so far. Example: 300 fixes stored, then 50 new ones,
	    		// leaves only the 50 on the map.
	    		clearFixesIndex = sessionDBMgr.getNumParsedPositionLocEvents(); 
	    		invalidate();
	    		return true;
	    		
	    	case R.id.mapview_setReplayStartPoint:
	    		// Pressing again ends the mode; taps only use it once fixes are stopped.
	    		setReplayStartPoint = !setReplayStartPoint;
	    		return true;

	    	case R.id.mapview_setReplayStopPoint:
	    		setReplayStopPoint = !setReplayStopPoint;
	    		return true;	    		
	    		
	    	case R.id.mapview_clearReplayStartStopPoints:
	    		replayStartPointIndex = 0;
	    		// Resets the replay range to the whole database; an empty database gives a stop
	    		// index of -1.
	    		replayStopPointIndex = sessionDBMgr.getNumParsedPositionLocEvents() - 1;
	    		replaySubPointsSetByUser = false;
	    		return true;
	    	
	    	case R.id.mapview_playbackStepMode:
	    		playbackSingleStepMode = !playbackSingleStepMode;
	    		return true;
	    		
	    	case R.id.mapview_saveReplayFile:
	    		// Enforce replay file save
	    		// A live session saves into its own folder, a playback into the played session's folder.
	    		String sessionID = sessionDBMgr.getSessionPath() + "/playback_enforcesave.txt";
	    		// A playback session writes into the played session's folder under a different
	    		// file name.
	    		if (DLTApplication.getInstance().isSessionPlaybackMode())
	    			sessionID = DLTApplication.getInstance().getSessionPlaybackPath() + "/playback2_enforcesave.txt";
	    		// Saves the stored position reports to the chosen file, with the force flag set to
	    		// true.
	    		sessionDBMgr.savePosReportsToFile(true, sessionID);	    		
	    		return true;
	    				
	    	default:
	    		return false;
		}
	}
	
	
	
	/**
	 * Keeps a scrolling parent from taking the gesture while a finger is down, then passes every
	 * event to the gesture detector.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // The parent may intercept again only after ACTION_UP; a cancelled gesture leaves the
	        // block in place.
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            // Disallow ScrollView to intercept touch events.
	            v.getParent().requestDisallowInterceptTouchEvent(true);
	            break;

	        case MotionEvent.ACTION_UP:
	            // Allow ScrollView to intercept touch events.
	            v.getParent().requestDisallowInterceptTouchEvent(false);
	            break;
	        }

	        // Handle View touch events.
	        if (gestureDetector.onTouchEvent(event))
	        	return true;
	        
			// Returning false lets the view's own touch handling, including map panning, run for
			// events the detector did not consume.
			return false;
	    }
	};
	
	
	
	
	/**
	 * gesture detector implementation
	 */

    class GestureListener implements GestureDetector.OnGestureListener
    {

		/**
		 * Returning false leaves the press to the map view's own handling, while the detector
		 * still tracks long presses and taps.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// A long press is the only way the context menu opens.
			GoogleMapView.this.showContextMenu();	
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent) {
			// While fixes run on a live session, a tap does nothing; in playback it pauses or
			// resumes and passes the single-step flag.
			if (!sessionEnded && fixesOn)
			{
				if (DLTApplication.getInstance().isSessionPlaybackMode())
					locStandardSession.togglePlayback(playbackSingleStepMode);
				
				return false;
			}			
			
			// pick the replay start/stop point closest to the tapped location
			if (setReplayStartPoint || setReplayStopPoint)
			{
				// Converts the tap's screen pixels to a map point in microdegrees, then to degrees
				// for the nearest-fix search.
				MapBridgeGeoPoint geoPoint = GoogleMapView.this.projection_fromPixels((int)motionEvent.getX(), (int)motionEvent.getY());
		    	double touchLatitude = MapHelper.microToDegress(geoPoint.getLatitudeE6());
		    	double touchLongitude = MapHelper.microToDegress(geoPoint.getLongitudeE6());
		    	
		    	int oldIndex;
		    	ReplayPoint replayPoint;
		    	Toast print;
		    			
			    if (setReplayStartPoint)
			    {	    	
					oldIndex = replayStartPointIndex;		
					replayPoint = findClosestPointIndex(touchLatitude, touchLongitude);
			    	replayStartPointIndex = replayPoint.getIndex();
			    	
			    	// A start equal to the stop is also rejected; the old index comes back and the
			    	// toast reports the error.
			    	if (replayStartPointIndex >= replayStopPointIndex)
			    	{
			    		print = Toast.makeText(ctx, "Error: Replay stop point must be after start point.", Toast.LENGTH_SHORT);
			    		// reset to original value on error
			    		replayStartPointIndex = oldIndex;
			    	}
			    	else
			    	{
			    		replaySubPointsSetByUser = true;
			    		int display_start = replayStartPointIndex + 1;
				        print = Toast.makeText(ctx, "Replay Start Point = " + display_start +
				        		"\nGPS Week/Sec: " + replayPoint.getGpsWeek() + "/" + replayPoint.getGpsWeekSec() +
				        		"\nUTC msec: " + replayPoint.getUtcMsec(),Toast.LENGTH_SHORT);
			    	}
			    	
			        // The toast shows at the bottom in both the error and the success case.
			        print.setGravity(Gravity.BOTTOM, 0, 0);
			        print.show();	  
			        // Saved even after an error, when the restored old index is written back
			        // unchanged.
			        sessionDBMgr.setSavePosReportsStartIndex(replayStartPointIndex);	
			    	invalidate();
			    }
			    else
			    {
					oldIndex = replayStopPointIndex;
					replayPoint = findClosestPointIndex(touchLatitude, touchLongitude);
			    	replayStopPointIndex = replayPoint.getIndex();
			    	if (replayStartPointIndex >= replayStopPointIndex)
			    	{
			    		print = Toast.makeText(ctx, "Error: Replay stop point must be after start point.", Toast.LENGTH_SHORT);
			    		// reset to original value on error
			    		replayStopPointIndex = oldIndex;
			    	}
			    	else
			    	{
			    		replaySubPointsSetByUser = true;
			    		// The stop toast shows the GPS week and second but not the UTC time.
			    		int display_start = replayStopPointIndex + 1;
				        print = Toast.makeText(ctx, "Replay Stop Point = " + display_start +
			        		"\nGPS Week/Sec: " + replayPoint.getGpsWeek() + "/" + replayPoint.getGpsWeekSec(),Toast.LENGTH_SHORT);
			    	}
			    	
			        print.setGravity(Gravity.BOTTOM, 0, 0);
			        print.show();
			        // Written back as at the start point, so after an error the previous stop
			        // index is stored again.
			        sessionDBMgr.setSavePosReportsStopIndex(replayStopPointIndex);	
					invalidate();			    	
			    }
			}

			// True marks the tap as handled whenever fixes are off or the session has ended, even
			// outside selection mode.
			return true;
		}    	
    }
    
    /**
     * Result of findClosestPointIndex: the fix's index in the database and its time, kept both as
     * GPS week and whole seconds into the week and as UTC milliseconds.
     */
    class ReplayPoint
    {
    	protected int index = 0;
    	protected int gpsWeek = 0;
    	protected int gpsWeekSec = 0;
    	protected long utcMsec = 0;
    	
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public int getGpsWeek() {
			return gpsWeek;
		}
		public void setGpsWeek(int gpsWeek) {
			this.gpsWeek = gpsWeek;
		}
		public int getGpsWeekSec() {
			return gpsWeekSec;
		}
		public void setGpsWeekSec(int gpsWeekMsec) {
			this.gpsWeekSec = gpsWeekMsec;
		}
		public long getUtcMsec() {
			return utcMsec;
		}
		public void setUtcMsec(long utcMsec) {
			this.utcMsec = utcMsec;
		}
    }
    
    

    /**
     * Handles the double tap on its own; the two confirm callbacks leave events unconsumed.
     */
    class OnDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener
    {
		@Override
		public boolean onDoubleTap(MotionEvent e) {			
			// zoom to full extent
    		Log.i(TAG, "onDoubleTap");

			// Zooms the map so all plotted data fits, through the inherited overlay helper.
			overlay_zoomDataExtents();
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}    	
    }

}
