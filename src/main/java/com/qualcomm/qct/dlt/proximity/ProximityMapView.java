/*
 * Draws the proximity manager's alerts and location fix reports on a map and lets the user add,
 * edit, drag, resize and remove alerts by touch and context menu. Touch events go first to a scale
 * detector and then to a gesture detector. In screen edit mode the gestures are consumed to move
 * or resize the alert picked by a tap, and leaving that mode pushes every alert back through the
 * manager. A long press records a map point and the alert the manager finds there, then opens a
 * context menu built around that selection and the current toggle states. UpdateMapPosList turns
 * alerts and fix reports into map positions, and manager callbacks pan the map toward new
 * locations or triggered alerts.
 */
package com.qualcomm.qct.dlt.proximity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.qualcomm.qct.dlt.AddEditProximityAlertForm;
import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.ViewContextMenuHandler;
import com.qualcomm.qct.dlt.utils.ViewContextMenuInfo;
import com.qualcomm.qmapbridge.MapBridgeGeoPoint;
import com.qualcomm.qmapbridge.MapBridgeProximateMapView;
import com.qualcomm.qmapbridge.MapHelper;
import com.qualcomm.qmapbridge.MapViewPosition;

import java.util.ArrayList;

/**
 * Implements ViewContextMenuHandler so the hosting activity can route context menu creation and
 * item selection to this view.
 */
public class ProximityMapView extends MapBridgeProximateMapView implements
		ViewContextMenuHandler {
	private static final String TAG = ProximityMapView.class.getSimpleName();

	public ProximityMapView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initiate(context);
	}

	public ProximityMapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initiate(context);
	}

	/**
	 * Both constructors call this to connect touch handling: the touch listener feeds the scale
	 * and gesture detectors, and the double-tap listener is attached to the same gesture detector.
	 * The listener objects are field initializers, so they are already set when this runs after
	 * the super constructor.
	 */
	protected void initiate(Context context) {
		gestureListener = new GestureListener();
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setOnDoubleTapListener(onDoubleTapListenerImpl);
		this.setOnTouchListener(onTouchListener);
		this.scaleGestureDetector = new ScaleGestureDetector(context,
				new OnScaleGestureListenerImpl());

		proximityMgr = ProximityMgr.getInstance();
		// The manager listener is registered only when isDump() is false; otherwise this view gets
		// no location or alert callbacks. ProximityActivity removes it when it is destroyed.
		if (!this.isDump()) {
			proximityMgr.addListener(this.proximityMgrEventListenerImpl);
		}
		mapInitiate();
	}

	// Activity that hosts the add/edit alert forms
	protected Activity ownerActivity;

	/**
	 * Must be set before the add or edit menu actions run, because the alert forms are opened on
	 * this activity.
	 */
	public void setOwnerActivity(Activity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}

	@Override
	protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Providing an instance of ViewContextMenuInfo lets this view handle
		// onCreateContextMenu (...) as a ViewContextMenuHandler
		return new ViewContextMenuInfo(this);
	}

	/**
	 * Each title names the action that tapping it will take, so with tracking off the item reads
	 * "Track location On". In screen edit mode every listed item except the edit-mode toggle is
	 * removed, which leaves exiting as the only choice among these ids.
	 */
	@Override
	public void onCreateContextMenu(Activity activityContext, ContextMenu menu,
			View v, ContextMenu.ContextMenuInfo menuInfo) {
		activityContext.getMenuInflater().inflate(
				R.menu.proximity_mapview_menu, menu);

		// Set by the last long press; null when the manager found no alert at the pressed point.
		if (this.longPressSelectedProximityAlert != null) {
			String proxName = this.longPressSelectedProximityAlert.getName();

			MenuItem item;
			item = menu.findItem(R.id.prox_mapview_editProximityAlert);
			item.setTitle("Edit alert: " + proxName);

			item = menu.findItem(R.id.prox_mapview_removeProximityAlert);
			item.setTitle("Remove alert: " + proxName);
		} else { // If there is no long press selected alert hide edit and
					// remove
					// menu items
			menu.removeItem(R.id.prox_mapview_editProximityAlert);
			menu.removeItem(R.id.prox_mapview_removeProximityAlert);
		}

		MenuItem item;
		item = menu.findItem(R.id.prox_mapview_toggleSatelliteMapView);
		item.setTitle("Toggle Satellite/Map");

		item = menu.findItem(R.id.prox_mapview_trackLocation);
		item.setTitle(trackLocation == false ? "Track location On"
				: "Track location Off");

		item = menu.findItem(R.id.prox_mapview_showScale);
		item.setTitle(drawScale == false ? "Scale On" : "Scale Off");

		item = menu.findItem(R.id.prox_mapview_toggleFix);
		if (DLTApplication.getInstance().getAppConfigParams()
				.isProximityFixShow() == false) {
			item.setTitle("Show Fix");
		} else {
			item.setTitle("Hide Fix");
		}

		item = menu.findItem(R.id.prox_mapview_toggleFixUncertainty);
		if (DLTApplication.getInstance().getAppConfigParams()
				.isProximityFixShowUnc() == false) {
			item.setTitle("Show Fix Unc");
		} else {
			item.setTitle("Hide Fix Unc");
		}

		item = menu.findItem(R.id.prox_mapview_screenEditMode);
		if (bScreenEditMode) {
			item.setTitle("Exit Screen Edit mode");

			menu.removeItem(R.id.prox_mapview_toggleSatelliteMapView);
			menu.removeItem(R.id.prox_mapview_trackLocation);
			menu.removeItem(R.id.prox_mapview_showScale);
			menu.removeItem(R.id.prox_mapview_addProximityAlert);
			menu.removeItem(R.id.prox_mapview_editProximityAlert);
			menu.removeItem(R.id.prox_mapview_removeProximityAlert);
			menu.removeItem(R.id.prox_mapview_toggleFix);
			menu.removeItem(R.id.prox_mapview_toggleFixUncertainty);

		} else {
			item.setTitle("Enter Screen Edit mode");
		}

	}

	/**
	 * Returns true for the ids handled here and false for any other id, so the caller can pass the
	 * item on.
	 */
	@Override
	public boolean onContextItemSelected(Activity activityContext, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.prox_mapview_addProximityAlert:
			this.onAddProximityAlert();
			return true;
		case R.id.prox_mapview_editProximityAlert:
			this.onEditProximityAlert();
			return true;
		case R.id.prox_mapview_removeProximityAlert:
			this.onRemoveProximityAlert();
			return true;
		case R.id.prox_mapview_screenEditMode:
			bScreenEditMode = !bScreenEditMode;
			// Leaving edit mode commits the dragged and resized alerts through the manager;
			// entering it changes nothing yet.
			if (!bScreenEditMode)
				this.onUpdateAllProximityAlerts();
			return true;
		case R.id.prox_mapview_toggleFix:
			// The new fix setting is stored in the app config and also passed to the manager.
			boolean proximityFixShow = DLTApplication.getInstance()
					.getAppConfigParams().isProximityFixShow();
			proximityFixShow = !proximityFixShow;
			DLTApplication.getInstance().getAppConfigParams()
					.setProximityFixShow(proximityFixShow);
			proximityMgr.ToggleDCI(proximityFixShow);
			return true;
		case R.id.prox_mapview_toggleFixUncertainty:
			// Only the config flag changes; UpdateMapPosList reads it the next time it runs to
			// decide whether fixes get an uncertainty radius.
			proximityFixShow = DLTApplication.getInstance()
					.getAppConfigParams().isProximityFixShowUnc();
			proximityFixShow = !proximityFixShow;
			DLTApplication.getInstance().getAppConfigParams()
					.setProximityFixShowUnc(proximityFixShow);
			return true;
		case R.id.prox_mapview_toggleSatelliteMapView:
			satelliteViewOn = !satelliteViewOn;
			setSatellite(satelliteViewOn);

			return true;
		case R.id.prox_mapview_showScale:
			drawScale = !drawScale;
			invalidate();
			return true;
		case R.id.prox_mapview_trackLocation:
			// Starts or stops location tracking in the manager; onLocationChanged also checks this
			// flag before moving the map.
			trackLocation = !trackLocation;
			if (trackLocation)
				proximityMgr.startTrackingLocation();
			else
				proximityMgr.stopTrackingLocation();
			return true;

		default:
			return false;
		}
	}

	protected boolean firstPosReceived = false;

	/**
	 * Calls the superclass first, then appends one map position per alert to alarmArray and one
	 * per location fix report to dciReportArray.
	 */
	@Override
	protected void UpdateMapPosList() {
		super.UpdateMapPosList();
		final ArrayList<ProximityAlert> alerts = proximityMgr
				.getProximityAlerts();
		double latitude;
		double longitude;
		float radius;

		int numAlerts = alerts.size();
		if (numAlerts > 0) {
			for (int i = 0; i < numAlerts; i++) {

				MapViewPosition mapAlarm = new MapViewPosition();
				ProximityAlert proximityAlert = alerts.get(i);

				latitude = proximityAlert.getLatitude();
				mapAlarm.setLatitude(latitude);

				longitude = proximityAlert.getLongitude();
				mapAlarm.setLongitude(longitude);

				radius = proximityAlert.getRadius();
				mapAlarm.setHor_unc_circular(radius);

				// The heading field carries the alert's confidence, and the sensor mask field
				// carries the in-proximity flag as 1 or 0.
				mapAlarm.setHeading((float) proximityAlert.getConfidence());

				mapAlarm.setSensor_data_usage_mask(proximityAlert
						.isInProximity() ? 1 : 0);

				alarmArray.add(mapAlarm);
			}
		}
		// With fix display off, no reports are added, so only alerts are drawn.
		if (DLTApplication.getInstance().getAppConfigParams()
				.isProximityFixShow() == false) {
			return;
		}
		final ArrayList<ProximityDciReport> reports = proximityMgr
				.getDciReports();
		ProximityDciReport report;
		double hepe;

		int numReports = reports.size();

		if (numReports > 0) {

			for (int i = 0; i < numReports; i++) {
				report = reports.get(i);
				// Only reports of this type are plotted; reports of any other type are skipped.
				if (report.getReportType() == ProximityDciReport.PRIXIMITY_DIAG_LOG_1476)// location
				{
					MapViewPosition mapAlarm = new MapViewPosition();
					latitude = report.getLatitude();
					mapAlarm.setLatitude(latitude);

					longitude = report.getLongitude();
					mapAlarm.setLongitude(longitude);

					mapAlarm.setHeading(0);
					// Uncertainty is shown for every fix when the config flag is on, and otherwise
					// only for a fix the user selected by tapping in onTouch.
					if (DLTApplication.getInstance().getAppConfigParams()
							.isProximityFixShowUnc()) {
						hepe = report.getHepe();// fix radius;
						mapAlarm.setHor_unc_circular((float) hepe);
					} else if (report.getScrSelected()) {
						hepe = report.getHepe();// fix radius;
						mapAlarm.setHor_unc_circular((float) hepe);
					}
					dciReportArray.add(mapAlarm);
				}
			}
		}
	}

	protected boolean satelliteViewOn = false;
	/**
	 * Drag state for screen edit mode: onScroll records the drag start in nScrollingX/Y (-1 when
	 * no drag) and sums scroll distances, and ActionMoveProximity uses and resets them.
	 */
	protected boolean bInScrolling = false;
	protected int nScrollingX = -1;
	protected int nScrollingY = -1;
	protected int nScrollingDisX = 0;
	protected int nScrollingDisY = 0;
	/**
	 * Alert being dragged or resized in screen edit mode, picked by a single tap or by the start
	 * point of a drag.
	 */
	protected ProximityAlert curScreenEditingProximityAlert = null;

	protected ScaleGestureDetector scaleGestureDetector;
	protected GestureDetector gestureDetector;
	protected GestureListener gestureListener;
	protected ProximityMapView.ProximityMgrEventListenerImpl proximityMgrEventListenerImpl = new ProximityMapView.ProximityMgrEventListenerImpl();
	protected ProximityMapView.OnDoubleTapListenerImpl onDoubleTapListenerImpl = new ProximityMapView.OnDoubleTapListenerImpl();
	/**
	 * Alert found at the last long press; the context menu's edit and remove actions work on it.
	 */
	protected ProximityAlert longPressSelectedProximityAlert = null;
	protected ProximityMgr proximityMgr;

	public View.OnTouchListener onTouchListener = new OnTouchListener() {
		// Runs on ACTION_UP after a drag in edit mode. It finds the alert at the drag start point,
		// projects it to pixels, shifts it by the finger's total movement and converts it back to
		// coordinates.
		protected void ActionMoveProximity(MotionEvent event) {
			if (bScreenEditMode && event.getAction() == MotionEvent.ACTION_UP) {
				if (bInScrolling) {
					MapBridgeGeoPoint scrollStartPoint = projection_fromPixels(
							nScrollingX, nScrollingY); // fetch geopoint from
														// mouse pos
					double longPressLat = MapHelper.microToDegress(scrollStartPoint
							.getLatitudeE6());
					double longPressLon = MapHelper.microToDegress(scrollStartPoint
							.getLongitudeE6());
					curScreenEditingProximityAlert = proximityMgr
							.getSeletectedProximityAlert(longPressLat,
									longPressLon);

					Point screenPt = new Point();
					if (curScreenEditingProximityAlert != null) {
						Log.d(TAG,
								"Current Alert in Editing:"
										+ curScreenEditingProximityAlert
												.getName());
						strEditingProximityName = curScreenEditingProximityAlert
								.getName();
						// get sel proxy position
						MapBridgeGeoPoint geoPoint = new MapBridgeGeoPoint(
								(int) (curScreenEditingProximityAlert
										.getLatitude() * 1E6),
								(int) (curScreenEditingProximityAlert
										.getLongitude() * 1E6));
						projection_toPixels(geoPoint, screenPt);

						// back track changes of pos due to scrolling
						screenPt.x -= nScrollingDisX;
						screenPt.y -= nScrollingDisY;
						geoPoint = projection_fromPixels(screenPt.x, screenPt.y); // fetch
																					// geopoint
																					// from
																					// mouse
																					// pos
						double scrolledGeoPointX = MapHelper
								.microToDegress(geoPoint.getLatitudeE6());
						double scrolledGeoPointY = MapHelper
								.microToDegress(geoPoint.getLongitudeE6());
						// move cur proximity to new place
						curScreenEditingProximityAlert
								.setLatitude(scrolledGeoPointX);
						curScreenEditingProximityAlert
								.setLongitude(scrolledGeoPointY);
					} else {
						Log.d(TAG, "No Alert in editing");
						strEditingProximityName = "";
					}

					// Resets the drag state so the next drag starts from zero totals.
					bInScrolling = false;
					nScrollingX = -1;
					nScrollingY = -1;
					nScrollingDisX = 0;
					nScrollingDisY = 0;
				}

			}
		}
		// In edit mode it returns true for every event so the map cannot pan or zoom. Outside edit
		// mode it returns false for scale, multi-touch and plain taps, so the map's own touch
		// handling still runs.
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// algorithm:
			// scaleGestureDetector and gestureDetector are mutually exclusive
			//
			// when touch begins let scale gesture get first shot
			scaleGestureDetector.onTouchEvent(event);

			// don't check gesture detector if scale gesture is in progress
			if (scaleGestureDetector.isInProgress()) {
				// Outside edit mode, returning false lets the map's own pinch zoom take the event.
				if (bScreenEditMode)
					return true;// event detected
				return false;
			}

			// don't expect single touch gestures when there are two pointers
			if (event.getPointerCount() > 1) {
				if (bScreenEditMode)// not care 2 points when scrolling
					return true;// event detected
				return false;
			}

			// see if single touch gesture is begun
			// otherwise handle default tap behavior below
			if (gestureDetector.onTouchEvent(event)) {
				// Drag releases are applied whether or not the gesture detector reported the event
				// as handled.
				if (bScreenEditMode && event.getAction() == MotionEvent.ACTION_UP) {
					this.ActionMoveProximity(event);// for drag a proximity 
				}
				return true;
			} else if (bScreenEditMode) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					this.ActionMoveProximity(event);// for drag a proximity 
				}
				return true;// do not let the map scroll in editing mode
			}

			// default tap behavior: mark the fix reports under the touch as
			// selected
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			final ArrayList<ProximityDciReport> reports = proximityMgr
					.getDciReports();
			int nSize = reports.size();
			if (nSize > 0) {
				Point screenPt = new Point();
				for (int i = 0; i < nSize; i++) {
					ProximityDciReport report = reports.get(i);
					if (report.getReportType() == ProximityDciReport.PRIXIMITY_DIAG_LOG_1476)// location
					{
						double latitude = report.getLatitude();
						double longtitude = report.getLongitude();
						MapBridgeGeoPoint geoPoint = new MapBridgeGeoPoint(
								(int) (latitude * 1E6), (int) (longtitude * 1E6));
						projection_toPixels(geoPoint, screenPt);
						if (x - 25 < screenPt.x && screenPt.x < x + 25
								&& y - 35 < screenPt.y && screenPt.y < y + 35) {
							Log.d(TAG, "****** click point: " + i);
							report.setScrSelected(true);
						} else {
							report.setScrSelected(false);
						}
					}
				}
			}
			// Returning false leaves the tap for the map to handle as well.
			return false;
		}
	};

	/**
	 * Outside edit mode its callbacks return false, leaving gestures to the map. A long press
	 * works in both modes.
	 */
	class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true in edit mode makes the detector treat the gesture as handled from its
			// first touch.
			if (bScreenEditMode)
				return true;
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (bScreenEditMode)
				return true;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent motionEvent) {
			// Stores the pressed point for adding an alert, looks up the alert there for edit and
			// remove, then opens the context menu.
			longPressGeoPoint = projection_fromPixels(
					(int) motionEvent.getX(), (int) motionEvent.getY());
			double longPressLat = MapHelper.microToDegress(longPressGeoPoint
					.getLatitudeE6());
			double longPressLon = MapHelper.microToDegress(longPressGeoPoint
					.getLongitudeE6());
			longPressSelectedProximityAlert = proximityMgr
					.getSeletectedProximityAlert(longPressLat, longPressLon);
			showContextMenu();
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Only records the drag; the alert moves once, on ACTION_UP, in ActionMoveProximity.
			// e1 is the gesture's first down event, so the start point stays fixed during the
			// drag.
			if (bScreenEditMode) {
				bInScrolling = true;
				nScrollingX = (int) e1.getX();
				nScrollingY = (int) e1.getY();
				nScrollingDisX += (int) distanceX;
				nScrollingDisY += (int) distanceY;
				return true;
			}

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (bScreenEditMode)
				;// nothing...
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// In edit mode a tap selects the alert that pinches will resize, or clears the
			// selection when the manager finds none at that point.
			if (bScreenEditMode) {
				int nCurTapX = (int) e.getX();
				int nCurTapY = (int) e.getY();
				MapBridgeGeoPoint curTapPoint = projection_fromPixels(nCurTapX,
						nCurTapY);
				double curTapLat = MapHelper.microToDegress(curTapPoint
						.getLatitudeE6());
				double curTapLon = MapHelper.microToDegress(curTapPoint
						.getLongitudeE6());
				curScreenEditingProximityAlert = proximityMgr
						.getSeletectedProximityAlert(curTapLat, curTapLon);
				if (curScreenEditingProximityAlert == null) {
					Log.d(TAG, "No Alert in editing");
					strEditingProximityName = "";
				} else {
					strEditingProximityName = curScreenEditingProximityAlert
							.getName();
					Log.d(TAG,
							"Current Alert in Editing:"
									+ curScreenEditingProximityAlert.getName());
				}
				return true;
			}
			return false;
		}
	};

	class OnDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Outside edit mode, a double tap zooms to fit the overlay data. It returns false, so
			// the event is not marked as consumed.
			if (!bScreenEditMode) {
				overlay_zoomDataExtents();// zoom to data extents
			}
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
	};

	class OnScaleGestureListenerImpl implements
			ScaleGestureDetector.OnScaleGestureListener {
		/**
		 * Multiplies the selected alert's radius by the detector's factor, which is relative to
		 * the previous scale event, so successive calls compound: 100 x 1.2 = 120, then x 1.1 =
		 * 132. Factors that are zero, negative or infinite are ignored.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (bScreenEditMode) {
				float scaleFactor = detector.getScaleFactor();
				if (curScreenEditingProximityAlert != null) {
					if (scaleFactor > 0 && !Float.isInfinite(scaleFactor))
					{
						curScreenEditingProximityAlert
						.setRadius(curScreenEditingProximityAlert
								.getRadius() * scaleFactor);
					}
				}
				return true;
			}
			// pass to parent
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true in edit mode starts the scale gesture for resizing. Returning false
			// outside edit mode leaves pinch zoom to the map.
			if (bScreenEditMode) {
				if (curScreenEditingProximityAlert != null) {
				}
				return true;
			}
			// use default behavior (pinch zoom) for this view
			return false;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (bScreenEditMode) {
				if (curScreenEditingProximityAlert != null) {
				}

			}
		}
	}


	/**
	 * Does nothing unless a long press has set longPressGeoPoint.
	 */
	void onAddProximityAlert() {
		if (longPressGeoPoint != null) {
			// The name starts from the current count, so with 3 alerts the new one is "Alert 4",
			// skipping names already in use. It
			// is created at the long-press point with the configured default radius.
			ProximityAlert proximityAlert = new ProximityAlert(proximityMgr.nextFreeAlertName(),
					MapHelper.microToDegress(longPressGeoPoint
							.getLatitudeE6()), MapHelper
							.microToDegress(longPressGeoPoint
									.getLongitudeE6()),
					(float) DLTApplication.getInstance().getAppConfigParams()
							.getProximityAlertDefaultRadius(), -1L, 3);
			// The form opened on ownerActivity handles the new alert from here; the view only
			// redraws.
			AddEditProximityAlertForm proxAlertForm = new AddEditProximityAlertForm();
			proxAlertForm.addProximityAlert(ownerActivity, proximityAlert);
			this.invalidate();
		}
	}

	void onEditProximityAlert() {
		if (longPressSelectedProximityAlert == null)
			return;
		AddEditProximityAlertForm proxAlertForm = new AddEditProximityAlertForm();
		proxAlertForm.editProximityAlert(ownerActivity,
				longPressSelectedProximityAlert);
		this.invalidate();
	}

	void onRemoveProximityAlert() {
		if (longPressSelectedProximityAlert == null)
			return;
		// The manager removes the alert by name, so it relies on names telling alerts apart.
		proximityMgr.removeProximityAlert(longPressSelectedProximityAlert
				.getName());
		this.invalidate();
	}

	void onUpdateAllProximityAlerts() {
		Log.d(TAG, "onUpdateAllProximityAlerts");
		// Any failure while pushing the alerts is logged and swallowed, and the view still
		// redraws.
		try {
			proximityMgr.updateAllProximityAlert();
		} catch (Exception e) {
			Log.e(TAG, "updateAllProximityAlert() failed with: " + e.toString());
		}
		this.invalidate();
	}

	// ProximityMapView proximity manager listener callback
	class ProximityMgrEventListenerImpl implements
			ProximityMgr.ProximityMgrEventListener {

		/**
		 * Ignored unless tracking is on. The map pans only when the new location is outside the
		 * current view.
		 */
		@Override
		public void onLocationChanged(Location location) {
			if (trackLocation) {
				mapHelper_updateScale();
				// Degrees become integer micro-degrees by truncation, so a latitude of 37.4219999
				// becomes 37421999.
				currentLocation = new MapBridgeGeoPoint(
						(int) (location.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6));
				if (!mapHelper.isInView(location.getLatitude(),
						location.getLongitude())) {
					controller_animateTo(currentLocation);
				}
				// Redraws only while the view is on screen.
				if (isShown())
					invalidate();
			}
		}

		@Override
		public void onProximityAlert(ProximityAlert alert) {
			// Unlike location updates, a triggered alert pans the map even when tracking is off,
			// as long as the alert is outside the view.
			mapHelper_updateScale();
			if (!mapHelper.isInView(alert.getLatitude(), alert.getLongitude())) {
				MapBridgeGeoPoint currPos = new MapBridgeGeoPoint(
						(int) (alert.getLatitude() * 1E6),
						(int) (alert.getLongitude() * 1E6));
				controller_animateTo(currPos);
			}
			if (isShown())
				invalidate();
		}
	}
}
