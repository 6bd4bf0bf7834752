package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.qualcomm.qct.dlt.SessionDBMgr;
import com.qualcomm.qct.dlt.utils.graph.AutoAxisRenderer;
import com.qualcomm.qct.dlt.utils.graph.Graph;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.dlt.utils.SessionListenerBinding;
import com.qualcomm.qct.dlt.utils.graph.ScrollRemainder;

import java.util.ArrayList;

/**
 * Graph class that displays speed and heading uncertainty graphs one on top of the other
 *
 */
public class HeadingUncDoublePlot extends View {
	protected static final String TAG = HeadingUncDoublePlot.class.getSimpleName();
	
	// A reference to the session database manager
	protected SessionDBMgr sessionDBMgr;

	//A reference to the LocStandardSession
	protected LocStandardSession locStandardSession;

	//A reference to the LocSession listener
	protected LocSessionListenerImpl locSessionListenerImpl;
	private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);

	// Touch event detector to handle zooms and pans
	protected ScaleGestureDetector scaleGestureDetector;
	protected GestureDetector gestureDetector;
	protected boolean isScaling = false;
	protected RectF startScaleRect = new RectF();
	protected RectF currScaleRect = new RectF();
	// Fractional scroll distance not yet applied to the graphs.
	protected final ScrollRemainder scrollRemainderX = new ScrollRemainder();
	protected final ScrollRemainder scrollRemainderY = new ScrollRemainder();
	protected PointF scaleCenterPointScreen = new PointF();
	protected PointF scaleCenterPointWorld = new PointF();
	protected PointF scaling = new PointF();

	//World coordinate point for use with Mapper
	protected float [] coords = new float[2]; 
	protected Paint paint = new Paint();
	protected Point screenPoint = new Point();
	protected Point lastPoint = new Point();
	protected int dotRadius = 3;

	//position and heading event details
	protected ArrayList<ParsedPositionLocEvent> parsedEvents;

	// graph details
	protected Graph speedGraph;
	protected RectF speedScreenRect = new RectF();
	protected Graph headingGraph;
	protected RectF headingScreenRect = new RectF();

	protected int minXRange = 10;
	protected int maxSpeedYValue = 10;
	protected int maxHeadingYValue = 180;

	//Data to be plotted
	int numEvents;
	int numVisiblePoints;
	int startIndex;
	
	/**
	 * Contains listener that handles touch events 
	 * to perform zoom and pan operations
	 */
	class OnTouchListenerImpl implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (gestureDetector == null && scaleGestureDetector == null){
				return false;
			}

			// Both detectors see every event, so a pinch and a scroll can be handled from the same
			// stream.
			if (gestureDetector != null){
				gestureDetector.onTouchEvent(event); 
			}
			if (scaleGestureDetector != null){
				try {
					scaleGestureDetector.onTouchEvent(event);
				}
				catch (Exception e) {
					Log.e(TAG, "Exception in scaleGestureDetector.onTouchEvent() " + e.toString());
				}
			}
			
			// Consuming the event keeps the remaining events of the gesture coming to this view.
			return true;
		}
	}

	/** 
	 * To capture touch events where user is attempting a scroll operation.
	 */
	class OnGestureDetectorListenerImpl implements GestureDetector.OnGestureListener {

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
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {

			if (isScaling) {
				return false;
			}
			float startPointX = e1.getX();
			float startPointY = e1.getY();

			int dx = scrollRemainderX.take(distanceX);
			int dy = scrollRemainderY.take(distanceY);

			speedGraph.scrollGraphRectHorz(dx);
			headingGraph.scrollGraphRectHorz(dx);
			
			if (speedScreenRect.contains(startPointX, startPointY)) {
				// Screen y grows downward, while the graph's larger values sit at the top of its
				// rect.
				speedGraph.scrollGraphRectVert(-dy);
			}
			
			if (headingScreenRect.contains(startPointX, startPointY)) {
				headingGraph.scrollGraphRectVert(-dy);
			}
			
			if (isShown()){
				invalidate();
			}
			return false;
		} 

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * Inner class for capturing double tap event for a GestureDetector
	 * This listener is used for zooming out the graph full screen
	 *
	 */
	class OnDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// A double tap fits both graphs to their full data extents.
			speedGraph.zoomAll();
			headingGraph.zoomAll();

			if (isShown()){
				invalidate();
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
	}

	/**
	 * Inner class for capturing scale gesture event for a ScaleGestureDetector
	 * This listener is used for changing the Graph scale, 
	 * center world point or view of the Graph
	 *
	 */
	class OnScaleGestureListenerImpl implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			float scaleX = detector.getScaleFactor();
			float scaleY = detector.getScaleFactor();

			try {
				coords[0] = scaleCenterPointScreen.x;
				coords[1] = scaleCenterPointScreen.y;

				if (speedScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
					speedGraph.getMapper().screenToWorld(coords, scaleCenterPointWorld);
				}
				else if (headingScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
					headingGraph.getMapper().screenToWorld(coords, scaleCenterPointWorld);
				}

				// A scale factor that is not positive, an infinite one, or a NaN world point would
				// corrupt the graph rect, so that axis is left unscaled.
				if (scaleX > 0 && !Float.isInfinite(scaleX) && !Float.isNaN(scaleCenterPointWorld.x)) {
					// X scaling is applied to both graphs to keep them aligned. Y scaling applies
					// only to the graph under the focus point.
					speedGraph.scaleGraphX(scaleCenterPointWorld.x, detector.getScaleFactor());
					headingGraph.scaleGraphX(scaleCenterPointWorld.x, detector.getScaleFactor());
				}
				
				if (scaleY > 0 && !Float.isInfinite(scaleY) && !Float.isNaN(scaleCenterPointWorld.y)) {
					
					if (speedScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
						speedGraph.scaleGraphY(scaleCenterPointWorld.y, detector.getScaleFactor());
					}
					else if (headingScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
						headingGraph.scaleGraphY(scaleCenterPointWorld.y, detector.getScaleFactor());
					}
				}

				if (isShown()) {
					invalidate();
				}
			}
			catch (Exception e) {
				Log.e(TAG, "exception in onScale() " + e);
			}

			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			isScaling = true;

			scaleCenterPointScreen.x = detector.getFocusX();
			scaleCenterPointScreen.y = detector.getFocusY();

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			isScaling = false;
		}
	}

	/**
	 * Calls the base constructor and initializes the plots.
	 *
	 * @param context Normal view context
	 */	
	public HeadingUncDoublePlot (Context context) {
		super(context);
		initSpeedAndHeadingPlot();
	}

	/**
	 * Calls the base constructor and initializes the plots.
	 *
	 * @param context Normal view context
	 * @param attrs Normal view XML attributes
	 */	
	public HeadingUncDoublePlot (Context context, AttributeSet attrs) {
		super(context, attrs);
		initSpeedAndHeadingPlot();
	}	

	protected void initSpeedAndHeadingPlot() {

		//Setup listeners for gesture support
		setOnTouchListener(new OnTouchListenerImpl());
		gestureDetector = new GestureDetector(getContext(), new OnGestureDetectorListenerImpl(), null, true);
		// With long press disabled, a drag that starts after holding still is still delivered as a
		// scroll.
		gestureDetector.setIsLongpressEnabled(false);
		gestureDetector.setOnDoubleTapListener(new OnDoubleTapListenerImpl());
		scaleGestureDetector = new ScaleGestureDetector(getContext(), new OnScaleGestureListenerImpl());

		//Setup data series to be plotted
		parsedEvents = new ArrayList<ParsedPositionLocEvent>();

		initiateSpeedGraph();
		initiateHeadingGraph();
	}

	protected void initiateSpeedGraph() {
		final int tickTextSize = 20;
		RectF tempRectF = new RectF();
		RectF tempDataExtent = new RectF();
		Rect tempRect = new Rect();

		//Initialize the Graphs
		speedGraph = new Graph();
		AutoAxisRenderer speedXRenderer = (AutoAxisRenderer)speedGraph.getxAxisRenderer();
		AutoAxisRenderer speedYRenderer = (AutoAxisRenderer)speedGraph.getyAxisRenderer();

		// Enable the auto-axis functionality && sets the tick text size
		speedXRenderer.setTextSize(tickTextSize);
		speedXRenderer.setTickIncrementMultiple(1f);
		speedXRenderer.setMaxTickSignificantDigits(0);

		speedYRenderer.setTextSize(tickTextSize);
		speedYRenderer.setTickIncrementMultiple(1f);
		speedYRenderer.setMaxTickSignificantDigits(0);

		//Set the size and location of the graphs drawing area with respect to the data it contains
		tempRectF.left = 1;
		tempRectF.bottom = 0;
		tempRectF.top = maxSpeedYValue;
		tempRectF.right = minXRange;
		speedGraph.setGraphRect(tempRectF);

		//Set the initial limits of the graphs data
		tempDataExtent.left = 1;
		tempDataExtent.bottom = 0;
		tempDataExtent.top = maxSpeedYValue;
		tempDataExtent.right = minXRange;
		speedGraph.setDataExtent(tempDataExtent);

		//Resize the padding rect
		paint.setTextSize(tickTextSize);

		// The side padding leaves room for tick labels. The three ascents at the top leave room
		// for the title above the plot.
		tempRect.left = (int)paint.measureText("00");
		tempRect.right = (int)paint.measureText("00");
		tempRect.bottom = (int)Math.abs(paint.getFontMetrics().ascent);
		tempRect.top = (int)Math.abs(paint.getFontMetrics().ascent * 3);
		speedGraph.setPaddingRect(tempRect);
	}

	protected void initiateHeadingGraph() {
		final int tickTextSize = 20;
		RectF tempRectF = new RectF();
		RectF tempDataExtent = new RectF();
		Rect tempRect = new Rect();

		//Initialize the Graphs
		headingGraph = new Graph();
		AutoAxisRenderer headingXRenderer = (AutoAxisRenderer)headingGraph.getxAxisRenderer();
		AutoAxisRenderer headingYRenderer = (AutoAxisRenderer)headingGraph.getyAxisRenderer();
		
		// Enable the auto-axis functionality && sets the tick text size
		headingXRenderer.setTextSize(tickTextSize);
		headingXRenderer.setTickIncrementMultiple(1f);
		headingXRenderer.setMaxTickSignificantDigits(0);

		headingYRenderer.setTextSize(tickTextSize);
		// Heading ticks step in tens so that the 0 to 180 range does not crowd its axis.
		headingYRenderer.setTickIncrementMultiple(10f);
		headingYRenderer.setMaxTickSignificantDigits(0);
		
		//Set the size and location of the graphs drawing area with respect to the data it contains
		tempRectF.left = 1;
		tempRectF.bottom = 0;
		tempRectF.top = maxHeadingYValue;
		tempRectF.right = minXRange;
		headingGraph.setGraphRect(tempRectF);

		//Set the initial limits of the graphs data
		tempDataExtent.left = 1;
		tempDataExtent.bottom = 0;
		tempDataExtent.top = maxHeadingYValue;
		tempDataExtent.right = minXRange;
		headingGraph.setDataExtent(tempDataExtent);

		//Resize the padding rect
		paint.setTextSize(tickTextSize);

		// The heading graph reserves two ascents at the top instead of three.
		tempRect.left = (int)paint.measureText("0");
		tempRect.right = (int)paint.measureText("00");
		tempRect.bottom = (int)Math.abs(paint.getFontMetrics().ascent);
		tempRect.top = tempRect.top = (int)Math.abs(paint.getFontMetrics().ascent * 2);
		headingGraph.setPaddingRect(tempRect);
	}

	
	/**
	 * Sets the session database manager.  This will be used to retrieve logged events for plotting.
	 * 
	 * @param sessionDBMgr A reference to the initialized session database manager within the container (activity or fragment container)
	 */
	public void setSessionDBMgr (SessionDBMgr sessionDBMgr) {
		this.sessionDBMgr = sessionDBMgr;
	}	

	/**
	 * Set the LocStandardSession to be used for registering for LocSession events
	 * 
	 * @param locStandardSession An instance of LocStandardSession
	 */
	public void setLocStandardSession(LocStandardSession locStandardSession) {
		this.locStandardSession = locStandardSession;
		// The listener is bound to the calling thread's looper, so events arrive on that thread.
		// That thread must have a looper.
		locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
		sessionListenerBinding.bind(locStandardSession, locSessionListenerImpl);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {

		super.onLayout(changed, left, top, right, bottom); 

		// The speed graph takes the upper half of the view and the heading graph the lower half.
		speedScreenRect.left = 0;
		speedScreenRect.right = right - left;
		speedScreenRect.top = 0;
		speedScreenRect.bottom = (bottom - top)/2;

		headingScreenRect.left = 0;
		headingScreenRect.right = right - left;
		headingScreenRect.top = (bottom - top)/2;
		headingScreenRect.bottom = bottom - top;

		if (speedGraph != null) {
			speedGraph.setScreenRect(speedScreenRect);
		}

		if (headingGraph != null) {
			headingGraph.setScreenRect(headingScreenRect);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Nothing is drawn or fetched while the view is hidden.
		if (!isShown()) return;

		// The axes and grids are drawn first so the data points appear on top of them.
		if (speedGraph != null) {
			speedGraph.onDraw(canvas);
		}
		
		if (headingGraph != null) {
			headingGraph.onDraw(canvas);
		}

		//Update the displayed data if required
		updateData();

		//Draw the data accordingly
		onDrawSpeedGraph(canvas);
		onDrawHeadingGraph(canvas);
	}

	protected void onDrawSpeedGraph(Canvas canvas) {
		RectF graphRect = speedGraph.getGraphRect();

		//Draw the plot title
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		// The title sits just above the top of the plot. The ascent is negative, so adding half of
		// it moves the text up.
		coords[0] = 0;
		coords[1] = graphRect.top;
		speedGraph.getMapper().worldToScreen(coords, screenPoint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int yMargin = screenPoint.y + (int)fm.ascent/2;
		canvas.drawText("GNSS Heading Unc (degs)", getWidth()/2, yMargin, paint);

		if (numVisiblePoints == 0) {
			return;
		}
		
		int i = startIndex; // actual loop index
		int j = 0; // zero based loop index 

		while (j < numVisiblePoints) {

			// i is the graph x position, while j indexes parsedEvents, which holds only the
			// fetched window.
			coords[0] = i;
			coords[1] = parsedEvents.get(j).getSpeed_unc();
            
			// A value above the visible range is pinned to the top edge and drawn red.
			if (coords[1] > graphRect.top){
				coords[1] = graphRect.top;
				paint.setColor(Color.RED);
			}
			else if (coords[1] < graphRect.bottom || !parsedEvents.get(j).isValidUnc_speed()){
				coords[1] = graphRect.bottom;
				paint.setColor(Color.RED);
			}
			else {
				paint.setColor(Color.GREEN);
			}

			//Convert to Screen co-ordinates and draw
			speedGraph.getMapper().worldToScreen(coords, screenPoint);
			canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, paint);

			// Each point after the first is joined to the previous one by a line in the same
			// colour.
			if (i > startIndex) {
				canvas.drawLine(lastPoint.x, lastPoint.y, screenPoint.x, screenPoint.y, paint);
			}

			lastPoint.x = screenPoint.x;
			lastPoint.y = screenPoint.y;

			// going to next data point so incrementing both counters
			i++;
			j++;
		}
	}
	
	protected void onDrawHeadingGraph(Canvas canvas) {
		RectF graphRect = headingGraph.getGraphRect();
		
		//Draw the plot title
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		coords[0] = 0;
		coords[1] = graphRect.top;
		headingGraph.getMapper().worldToScreen(coords, screenPoint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int yMargin = screenPoint.y + (int)fm.ascent/2;
		canvas.drawText("Heading Unc (degs)", getWidth()/2, yMargin, paint);

		if (numVisiblePoints == 0) {
			return;
		}

		int i = startIndex; // actual loop index
		int j = 0; // zero based loop index 

		while (j < numVisiblePoints) {

			coords[0] = i;
			coords[1] = parsedEvents.get(j).getHeading_unc();
            
			// The same clamping and colouring apply as in the speed plot, here using the heading
			// uncertainty and its validity flag.
			if (coords[1] > graphRect.top){
				coords[1] = graphRect.top;
				paint.setColor(Color.RED);
			}
			else if (coords[1] < graphRect.bottom || !parsedEvents.get(j).isValidUnc_heading()){
				coords[1] = graphRect.bottom;
				paint.setColor(Color.RED);
			}
			else {
				paint.setColor(Color.GREEN);
			}

			//Convert to Screen co-ordinates and draw
			headingGraph.getMapper().worldToScreen(coords, screenPoint);
			canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, paint);

			if (i > startIndex) {
				canvas.drawLine(lastPoint.x, lastPoint.y, screenPoint.x, screenPoint.y, paint);
			}

			lastPoint.x = screenPoint.x;
			lastPoint.y = screenPoint.y;

			// going to next data point so incrementing both counters
			i++;
			j++;
		}
	}

	/**
	 * Recomputes the visible window from the speed graph's x range on every draw. The heading
	 * graph shares the same x range because every scroll and x-scale is applied to both.
	 * sessionDBMgr is used here without a null check, so it must be set before the view first
	 * draws.
	 */
	protected void updateData() {

		RectF graphRect = speedGraph.getGraphRect();
		
		// Find the start index in DB. Round up the floating point index and cast it to integer
		int numEvents = sessionDBMgr.getNumParsedPositionLocEvents(); 
		startIndex =  (int)Math.ceil(graphRect.left);
		// Graph x positions start at 1. For example, a graph rect with left 3.4 and right 12 gives
		// startIndex 4 and 12 - 3 = 9 points, covering positions 4 through 12.
		numVisiblePoints = (int)graphRect.right - (startIndex - 1);

		//Limit the visible points to the events stored in the database
		if (startIndex - 1 + numVisiblePoints > numEvents) { 
			numVisiblePoints = numEvents - (startIndex - 1);
		}

		//Graph indices start at 1 while the database index is zero based
		sessionDBMgr.getParsedPositionLocEvents(startIndex - 1, numVisiblePoints, parsedEvents);
	}

	
	/**
	 * To monitor the entry of Loc Session Events
	 *
	 */
	class LocSessionListenerImpl extends LocSessionListener {
		/**
		 * Constructor for class
		 * 
		 * @param looper The LocSession looper
		 */
		public LocSessionListenerImpl(Looper looper) {
			super(looper);
		}

		/** 
		 * Monitors for LocEvent to update the plot(s)
		 * */
		@Override
		public void onLocEvent(LocEvent locEvent) {

			// We're really only interested in ParsedPositionLocEvents
			if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
				boolean autoScroll = false;
				boolean zoomAll = false;

				ParsedPositionLocEvent parsedPOS = (ParsedPositionLocEvent)locEvent; 

				RectF graphRect= speedGraph.getGraphRect();

				RectF dataExtent = speedGraph.getGraphDataExtent();

				RectF dataExtent2 = headingGraph.getGraphDataExtent();

				
				// Only the speed graph's y extent grows to fit a larger value. The heading graph
				// keeps the y extent it was initialised with.
				if (parsedPOS.getSpeed_unc() > dataExtent.top){
					dataExtent.top = parsedPOS.getSpeed_unc();
				}

				// Both view modes are decided before dataExtent.right grows. Comparing the old
				// extent with the graph rect tells whether the user was viewing the newest point.
				// If so, the view follows new data.
				if (speedGraph.isZoomAll()) {
					zoomAll = true; // if zoomed all out, stay that way
				}
				else if (dataExtent.right == graphRect.right) {
					autoScroll = true;
				}


				int numDataPoints = sessionDBMgr.getNumParsedPositionLocEvents(); 
				// The x extent is never shorter than minXRange, so a short session still shows a
				// full initial axis.
				if (numDataPoints < minXRange) {
					numDataPoints = minXRange;
				}

				// adjust current view of screen & data extent
				dataExtent.right = numDataPoints;
				dataExtent2.right = numDataPoints;
				
				speedGraph.setDataExtent(dataExtent);
				headingGraph.setDataExtent(dataExtent2);

				// The zoom and scroll run after the new extents are set, so they take in the point
				// just added.
				if (zoomAll){  // if currently zoomed all the way out, we will stay that way
					speedGraph.zoomAll();
					headingGraph.zoomAll();
				}

				if (autoScroll){
					speedGraph.scrollGraphEndRight();
					headingGraph.scrollGraphEndRight();
				}

				// update the graph
				if (isShown()){
					invalidate();
				}
			}
		}
	}

}
