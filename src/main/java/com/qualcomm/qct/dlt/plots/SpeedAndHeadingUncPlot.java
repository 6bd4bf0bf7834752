/*
 * A custom Android view that plots speed uncertainty in its top half and heading uncertainty in
 * its bottom half, one point per parsed position report held by a SessionDBMgr. A session listener
 * reacts to each new parsed position report by widening both graphs' data extents to the current
 * report count, then either zooming to all data or following the newest point. Each draw asks the
 * speed graph for its visible X window, fetches exactly those reports from the database into a
 * reused list, and plots them on both graphs with shared X coordinates. Touch input scrolls both
 * graphs together horizontally. Pinch zooms both graphs' X range together, while vertical scroll
 * and vertical zoom apply only to the half under the finger. setSessionDBMgr must be called before
 * the first draw or report, since both dereference the database manager without a check.
 */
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
 * Both graphs always share the same X window, because every scroll, scale and zoom-all call is
 * applied to both. updateData reads only the speed graph's rectangle and its result serves both
 * plots.
 */
public class SpeedAndHeadingUncPlot extends View {
    protected static final String TAG = SpeedAndHeadingUncPlot.class.getSimpleName();
    protected boolean isScaling = false;
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleGestureDetector;
    protected RectF startScaleRect = new RectF();
    protected RectF currScaleRect = new RectF();
    // Fractional scroll distance not yet applied to the graphs.
    protected final ScrollRemainder scrollRemainderX = new ScrollRemainder();
    protected final ScrollRemainder scrollRemainderY = new ScrollRemainder();
    protected PointF scaleCenterPointScreen = new PointF();
    protected PointF scaleCenterPointWorld = new PointF();
    protected PointF scaling = new PointF();
    /**
     * Scratch world/screen coordinate pair reused by drawing and scaling to avoid allocating per
     * point.
     */
    protected float[] coords = new float[2];

    protected Graph speedGraph;
    protected Graph headingGraph;

    /**
     * Holds only the currently visible window of reports, refilled by updateData on every draw,
     * not the whole session.
     */
    protected ArrayList<ParsedPositionLocEvent> parsedEvents;
    protected SessionDBMgr sessionDBMgr;

    protected Paint paint = new Paint();
    protected Point screenPoint = new Point();
    protected Point lastPoint = new Point();

    /**
     * Radius in pixels of each plotted point.
     */
    protected int dotRadius = 3;

    protected LocSessionListenerImpl locSessionListenerImpl;
    protected LocStandardSession locStandardSession;
    private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);

    //Screen areas of the speed graph (top half) and heading graph (bottom half)
    protected RectF speedScreenRect = new RectF();
    protected RectF headingScreenRect = new RectF();

    //used to help scroll and zooming...
    int numEvents;
    /**
     * X coordinates are 1-based: the point at X = startIndex is the report at database index
     * startIndex - 1.
     */
    int startIndex;
    int numVisiblePoints;

    //minimum X range of the graphs, in number of points
    protected int minXRange = 10;

    /**
     * Starting Y maxima; the speed data extent can grow above this as larger uncertainties arrive,
     * but the heading extent never grows.
     */
    protected int maxSpeedYValue = 10;
    protected int maxHeadingYValue = 180;

    public SpeedAndHeadingUncPlot(Context context) {
        super(context);
        initSpeedAndHeadingPlot();
    }

    public SpeedAndHeadingUncPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpeedAndHeadingPlot();
    }

    /**
     * Touch handling is wired first and both graphs are built last, so speedGraph and headingGraph
     * are non-null before any layout or draw.
     */
    protected void initSpeedAndHeadingPlot() {
        setOnTouchListener(new OnTouchListenerImpl());
        gestureDetector = new GestureDetector(
                getContext(), new OnGestureDetectorListenerImpl(), null, true);
        gestureDetector.setIsLongpressEnabled(false);
        gestureDetector.setOnDoubleTapListener(new OnDoubleTapListenerImpl());
        scaleGestureDetector = new ScaleGestureDetector(
                getContext(), new OnScaleGestureListenerImpl());
        parsedEvents = new ArrayList<>();
        initiateSpeedGraph();
        initiateHeadingGraph();
    }

    protected void initiateSpeedGraph() {
        RectF graphRect = new RectF();
        RectF graphDataExtent = new RectF();
        Rect paddingRect = new Rect();
        int tickTextSize = 20;

        speedGraph = new Graph();
        AutoAxisRenderer xAxisRenderer = (AutoAxisRenderer) speedGraph.getxAxisRenderer();
        AutoAxisRenderer yAxisRenderer = (AutoAxisRenderer) speedGraph.getyAxisRenderer();

        xAxisRenderer.setTextSize(20);
        xAxisRenderer.setTickIncrementMultiple((float) 1);
        xAxisRenderer.setMaxTickSignificantDigits(0);

        yAxisRenderer.setTextSize(20);
        yAxisRenderer.setTickIncrementMultiple((float) 1);
        yAxisRenderer.setMaxTickSignificantDigits(0);

        // Initial view spans X 1..minXRange (1..10) and Y 0..maxSpeedYValue, identical to the data
        // extent so the first frame shows the whole extent.
        graphRect.left = 1;
        graphRect.bottom = 0;
        graphRect.top = maxSpeedYValue;
        graphRect.right = minXRange;
        speedGraph.setGraphRect(graphRect);

        graphDataExtent.left = 1;
        graphDataExtent.bottom = 0;
        graphDataExtent.top = maxSpeedYValue;
        graphDataExtent.right = minXRange;
        speedGraph.setDataExtent(graphDataExtent);

        // The shared paint's text size is set here and stays in force for the titles drawn later.
        // Side padding is the width of two digits so tick labels fit.
        paint.setTextSize(tickTextSize);
        paddingRect.left = (int) paint.measureText("00");
        paddingRect.right = (int) paint.measureText("00");
        paddingRect.bottom = (int) Math.abs(paint.getFontMetrics().ascent);
        // Top padding is three ascents tall, leaving room for the graph title drawn above the plot
        // area.
        paddingRect.top = (int) Math.abs(paint.getFontMetrics().ascent * 3);
        speedGraph.setPaddingRect(paddingRect);
    }

    protected void initiateHeadingGraph() {
        RectF graphRect = new RectF();
        RectF graphDataExtent = new RectF();
        Rect paddingRect = new Rect();
        int tickTextSize = 20;

        headingGraph = new Graph();
        AutoAxisRenderer xAxisRenderer = (AutoAxisRenderer) headingGraph.getxAxisRenderer();
        AutoAxisRenderer yAxisRenderer = (AutoAxisRenderer) headingGraph.getyAxisRenderer();

        xAxisRenderer.setTextSize(20);
        xAxisRenderer.setTickIncrementMultiple((float) 1);
        xAxisRenderer.setMaxTickSignificantDigits(0);

        yAxisRenderer.setTextSize(20);
        yAxisRenderer.setTickIncrementMultiple((float) 10);
        yAxisRenderer.setMaxTickSignificantDigits(0);

        graphRect.left = 1;
        graphRect.bottom = 0;
        graphRect.top = maxHeadingYValue;
        graphRect.right = minXRange;
        headingGraph.setGraphRect(graphRect);

        graphDataExtent.left = 1;
        graphDataExtent.bottom = 0;
        graphDataExtent.top = maxHeadingYValue;
        graphDataExtent.right = minXRange;
        headingGraph.setDataExtent(graphDataExtent);

        paint.setTextSize(tickTextSize);
        paddingRect.left = (int) paint.measureText("0");
        paddingRect.right = (int) paint.measureText("00");
        paddingRect.bottom = (int) Math.abs(paint.getFontMetrics().ascent);
        // The heading graph reserves only two ascents above the plot area for its title.
        paddingRect.top = paddingRect.top = (int) Math.abs(paint.getFontMetrics().ascent * 2);
        headingGraph.setPaddingRect(paddingRect);
    }

    public void setSessionDBMgr(SessionDBMgr sessionDBMgr) {
        this.sessionDBMgr = sessionDBMgr;
    }

    /**
     * The listener is built on the Looper of whichever thread calls this method, so session
     * callbacks are delivered through that thread.
     */
    public void setLocStandardSession(LocStandardSession locStandardSession) {
        this.locStandardSession = locStandardSession;

        locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
        sessionListenerBinding.bind(this.locStandardSession, locSessionListenerImpl);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        //Split the view into the speed and heading graph areas
        speedScreenRect.left = 0;
        speedScreenRect.right = right - left;
        speedScreenRect.top = 0;
        // The split uses half of the view height, so the heading graph takes the lower half of the view.
        speedScreenRect.bottom = (int) ((bottom - top) / 2);

        headingScreenRect.left = 0;
        headingScreenRect.right = right - left;
        // Both halves start at the same truncated midpoint; for a height of 801 the speed area is
        // 0..400 and the heading area 400..801.
        headingScreenRect.top = (int) ((bottom - top) / 2);
        headingScreenRect.bottom = bottom - top;

        if (null != speedGraph) speedGraph.setScreenRect(speedScreenRect);
        if (null != headingGraph) headingGraph.setScreenRect(headingScreenRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn or fetched while the view is not visible.
        if (!isShown()) return;
        if (null != speedGraph) speedGraph.onDraw(canvas);
        if (null != headingGraph) headingGraph.onDraw(canvas);
        // Axes are drawn first, then the visible window is refreshed so both plots draw on top
        // using the same startIndex and numVisiblePoints.
        updateData();
        onDrawSpeedUncGraph(canvas);
        onDrawHeadingUncGraph(canvas);
    }

    protected void onDrawSpeedUncGraph(Canvas canvas) {
        RectF graphRect = speedGraph.getGraphRect();
        int i;

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The title is anchored at the world top edge of the graph. Adding half the ascent, which
        // is negative, lifts the baseline into the top padding.
        coords[0] = 0;
        coords[1] = graphRect.top;
        speedGraph.getMapper().worldToScreen(coords, screenPoint);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int textY = (int) screenPoint.y + (int) fontMetrics.ascent / 2;
        canvas.drawText("Speed Unc (m/s)", (int) (getWidth() / 2), textY, paint);

        // The title is still drawn when there is no data.
        if (numVisiblePoints == 0) return;

        ParsedPositionLocEvent ppEvent;
        i = startIndex;
        for (int k = 0; k < numVisiblePoints; k++) {
            // The list index k starts at 0 while the X coordinate i starts at startIndex, since
            // the list holds only the visible window.
            ppEvent = parsedEvents.get(k);

            coords[0] = i;
            coords[1] = ppEvent.getSpeed_unc();

            // Values above the visible range are pinned to the top edge and values below it, or
            // those flagged invalid, are pinned to the bottom edge. Both are drawn red so they
            // stand out from in-range points.
            if (coords[1] > graphRect.top) {
                coords[1] = graphRect.top;
                paint.setColor(Color.RED);
            } else if (coords[1] < graphRect.bottom || !parsedEvents.get(k).isValidUnc_speed()) {
                coords[1] = graphRect.bottom;
                paint.setColor(Color.RED);
            } else {
                if (ppEvent.isValidSensor_data()) {
                    // Bit value 2 of the aiding mask selects the sensor-aided color for speed;
                    // otherwise the point is dark green.
                    int aiding_ind_mask = ppEvent.getSensor_data_aiding_ind_mask();
                    //sensor aiding indicator bit for speed
                    if ((aiding_ind_mask & 2) != 0) {
                        paint.setColor(0xffff00ff);
                    } else {
                        paint.setColor(0xff00aa00);
                    }
                } else {
                    //Dark green
                    paint.setColor(0xff00aa00);
                }
            }
            speedGraph.getMapper().worldToScreen(coords, screenPoint);
            canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, paint);
            // No connecting line for the first point, since lastPoint still holds coordinates from
            // the previous pass or the title. The line takes the current point's color.
            if (i > startIndex) canvas.drawLine(lastPoint.x, lastPoint.y, screenPoint.x, screenPoint.y, paint);
            lastPoint.x = screenPoint.x;
            lastPoint.y = screenPoint.y;
            i++;
        }

    }

    protected void onDrawHeadingUncGraph(Canvas canvas) {
        RectF graphRect = headingGraph.getGraphRect();
        ParsedPositionLocEvent ppEvent;
        int i;

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        coords[0] = 0;
        coords[1] = graphRect.top;
        headingGraph.getMapper().worldToScreen(coords, screenPoint);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int textY = (int) screenPoint.y + (int) fontMetrics.ascent / 2;
        canvas.drawText("Heading Unc (degs)", (int) (getWidth() / 2), textY, paint);

        if (numVisiblePoints == 0) return;

        i = startIndex;
        // Unlike the speed loop, i advances in the loop header, so no increment appears in the
        // body.
        for (int k = 0; k < numVisiblePoints; k++, i++) {
            ppEvent = parsedEvents.get(k);
            coords[0] = i;
            coords[1] = ppEvent.getHeading_unc();

            if (coords[1] > graphRect.top) {
                coords[1] = graphRect.top;
                paint.setColor(Color.RED);
            } else if (coords[1] < graphRect.bottom || !parsedEvents.get(k).isValidUnc_heading()) {
                coords[1] = graphRect.bottom;
                paint.setColor(Color.RED);
            } else {
                if (ppEvent.isValidSensor_data()) {
                    int aiding_ind_mask = ppEvent.getSensor_data_aiding_ind_mask();
                    //sensor aiding indicator bit for heading
                    if ((aiding_ind_mask & 1) != 0) {
                        paint.setColor(0xffff00ff);
                    } else {
                        paint.setColor(0xff00aa00);
                    }
                } else {
                    //Dark green
                    paint.setColor(0xff00aa00);
                }
            }

            headingGraph.getMapper().worldToScreen(coords, screenPoint);
            canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, paint);
            if (i > startIndex) canvas.drawLine(lastPoint.x, lastPoint.y, screenPoint.x, screenPoint.y, paint);
            lastPoint.x = screenPoint.x;
            lastPoint.y = screenPoint.y;
        }
    }

    /**
     * Turns the speed graph's world X window into a database range. Example: left 2.3 and right
     * 9.7 give startIndex 3 and 9 - 2 = 7 points (X 3..9, database indices 2..8).
     */
    protected void updateData() {
        RectF graphRect = speedGraph.getGraphRect();

        // This local count is used instead of the numEvents field, which is left unchanged.
        int numEvents = sessionDBMgr.getNumParsedPositionLocEvents();
        // Rounding up skips a partially visible point on the left; the cast on right truncates one
        // on the right.
        startIndex = (int) Math.ceil(graphRect.left);
        numVisiblePoints = ((int) graphRect.right) - (startIndex - 1);
        // Trims the window when it runs past the stored reports; with left 1, right 10 and 4
        // reports, 10 points shrink to 4.
        if (startIndex - 1 + numVisiblePoints > numEvents) {
            numVisiblePoints = numEvents - (startIndex - 1);
        }
        sessionDBMgr.getParsedPositionLocEvents(startIndex - 1, numVisiblePoints, parsedEvents);
    }

    /**
     * Runs for every session event but acts only on parsed position reports, and only updates
     * extents and the view window. The plotted data itself comes from the database at draw time.
     */
    class LocSessionListenerImpl extends LocSessionListener {
        public LocSessionListenerImpl(Looper looper) {
            super(looper);
        }

        @Override
        public void onLocEvent(LocEvent locEvent) {
            //only parsed position reports are plotted
            if (locEvent.getType() != LocEvent.EVENT_PARSED_POSITION_REPORT) {
                return;
            }

            ParsedPositionLocEvent parsedPos = (ParsedPositionLocEvent) locEvent;

            boolean autoScrollView = false;
            boolean zoomAll = false;

            RectF speedGraphRect = speedGraph.getGraphRect();
            RectF speedGraphDataExtent = speedGraph.getGraphDataExtent();
            RectF headingGraphDataExtent = headingGraph.getGraphDataExtent();

            // The speed extent top only ever rises, to the largest speed uncertainty seen; heading
            // has no matching step.
            if (parsedPos.getSpeed_unc() > speedGraphDataExtent.top) {
                speedGraphDataExtent.top = parsedPos.getSpeed_unc();
            }
            // The mode is chosen before the extent changes. Auto-scroll happens only when the
            // view's right edge equals the old extent end, i.e. the user was watching the newest
            // point. With extent and view right both at 10, an eleventh report moves both to 11;
            // if the user had scrolled back to 8, the view stays put.
            if (speedGraph.isZoomAll()) {
                zoomAll = true;
            } else if (speedGraphDataExtent.right == speedGraphRect.right) {
                autoScrollView = true;
            }

            int numDataPoints = sessionDBMgr.getNumParsedPositionLocEvents();
            // The extent never becomes narrower than minXRange points, so early data still gets a
            // 10-point-wide axis.
            if (numDataPoints < minXRange) {
                numDataPoints = minXRange;
            }

            speedGraphDataExtent.right = numDataPoints;
            headingGraphDataExtent.right = numDataPoints;

            speedGraph.setDataExtent(speedGraphDataExtent);
            headingGraph.setDataExtent(headingGraphDataExtent);

            // Extents are set before zooming or scrolling so both operations use the new right
            // edge.
            if (zoomAll) {
                speedGraph.zoomAll();
                headingGraph.zoomAll();
            }
            if (autoScrollView) {
                speedGraph.scrollGraphEndRight();
                headingGraph.scrollGraphEndRight();
            }
            if (isShown()) invalidate();
        }
    }

    class OnGestureDetectorListenerImpl implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            //implementation not needed
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            //implementation not needed
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            //implementation not needed
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            // Scroll events are ignored while a pinch is in progress so the two gestures don't
            // fight.
            if (isScaling) {
                return false;
            }
            float x1 = motionEvent.getX();
            float y1 = motionEvent.getY();

            // The remainders turn float scroll distances into whole units and keep the leftover
            // fraction for the next event, so slow drags still add up.
            int dx = scrollRemainderX.take(v);
            int dy = scrollRemainderY.take(v2);

            speedGraph.scrollGraphRectHorz(dx);
            headingGraph.scrollGraphRectHorz(dx);

            // The start of the drag decides which half scrolls vertically, while both halves
            // always scroll horizontally by the same dx.
            if (speedScreenRect.contains(x1, y1)) {
                // The vertical distance is negated before it reaches the graph, because screen Y
                // grows downward.
                speedGraph.scrollGraphRectVert(-dy);
            }
            if (headingScreenRect.contains(x1, y1)) {
                headingGraph.scrollGraphRectVert(-dy);
            }

            if (isShown()) invalidate();
            // Returns false after handling; the touch listener consumes the event regardless.
            return false;

        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            //implementation not needed
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
            //implementation not needed
            return false;
        }
    }

    class OnDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // implementation not needed
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // Double tap resets both graphs to show their full data extents.
            speedGraph.zoomAll();
            headingGraph.zoomAll();
            if (isShown()) invalidate();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            // implementation not needed
            return false;
        }
    }

    class OnScaleGestureListenerImpl implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            // The same uniform factor serves both axes; it is read again for each scale call
            // below.
            float scaleX = scaleGestureDetector.getScaleFactor();
            float scaleY = scaleGestureDetector.getScaleFactor();
            try {
                coords[0] = scaleCenterPointScreen.x;
                coords[1] = scaleCenterPointScreen.y;

                //figure out which graph to zoom using scaleCenterPointScreen
                if (speedScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
                    speedGraph.getMapper().screenToWorld(coords, scaleCenterPointWorld);
                }
                else if (headingScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
                    headingGraph.getMapper().screenToWorld(coords, scaleCenterPointWorld);
                }

                // Non-positive, infinite or NaN inputs are skipped so a degenerate pinch cannot
                // corrupt the graph rectangles. X is scaled on both graphs to keep their windows
                // aligned.
                if (scaleX > 0 && !Float.isInfinite(scaleX) && !Float.isNaN(scaleCenterPointWorld.x)) {
                    speedGraph.scaleGraphX(scaleCenterPointWorld.x, scaleGestureDetector.getScaleFactor());
                    headingGraph.scaleGraphX(scaleCenterPointWorld.x, scaleGestureDetector.getScaleFactor());
                }
                if (scaleY > 0 && !Float.isInfinite(scaleY) && !Float.isNaN(scaleCenterPointWorld.y)) {
                    // Vertical zoom affects only the half under the pinch focus.
                    if (speedScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
                        speedGraph.scaleGraphY(scaleCenterPointWorld.y, scaleGestureDetector.getScaleFactor());
                    } else if (headingScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
                        headingGraph.scaleGraphY(scaleCenterPointWorld.y, scaleGestureDetector.getScaleFactor());
                    }
                }
                if (isShown()) invalidate();
            }
            catch (Exception e) {
                Log.e(TAG, "exception in onScale() " + e);
            }
            // Returning true reports the event as handled, so the next scale factor is measured
            // from this event rather than accumulated.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            isScaling = true;
            // The focus is captured once at the start, so the whole pinch zooms around that
            // initial point even if the fingers drift.
            scaleCenterPointScreen.x = scaleGestureDetector.getFocusX();
            scaleCenterPointScreen.y = scaleGestureDetector.getFocusY();

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            isScaling = false;
        }
    }

    class OnTouchListenerImpl implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Both detectors are created in the constructor, so this early return is reached only
            // if a subclass clears them.
            if (gestureDetector == null && scaleGestureDetector == null) {
                return false;
            }
            if (gestureDetector != null) gestureDetector.onTouchEvent(motionEvent);
            if (scaleGestureDetector != null) {
                try {
                    scaleGestureDetector.onTouchEvent(motionEvent);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in scaleGestureDetector.onTouchEvent() " + e.toString());
                }
            }
            // Every event is consumed, including the initial down, so the view keeps receiving the
            // rest of each gesture.
            return true;
        }
    }
}
