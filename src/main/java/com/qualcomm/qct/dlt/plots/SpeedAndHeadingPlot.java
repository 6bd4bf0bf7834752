/*
 * Draws two stacked line plots in one view, with horizontal speed on top and heading below, using
 * each parsed position event's 1-based index as the x value. Incoming location events widen both
 * graphs' data extents and keep a zoomed-all or right-edge view following the newest data. Each
 * draw reads the visible slice of events from the session database and plots it. Touch events feed
 * a gesture detector for panning and double-tap zoom-all and a scale detector for pinch zoom;
 * horizontal changes always hit both graphs, vertical ones only the graph under the finger.
 * setSessionDBMgr must be called before the first draw, because updateData reads from it without a
 * null check.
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

public class SpeedAndHeadingPlot extends View {
    protected static final String TAG = SpeedAndHeadingPlot.class.getSimpleName();
    protected SessionDBMgr sessionDBMgr;
    protected LocStandardSession locStandardSession;
    protected LocSessionListenerImpl locSessionListenerImpl;
    private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleGestureDetector;
    /**
     * Set to true from onScaleBegin until onScaleEnd; onScroll ignores events while it is set, so
     * a two-finger pinch does not also pan the graphs.
     */
    protected boolean isScaling = false;
    protected RectF startScaleRect = new RectF();
    protected RectF currScaleRect = new RectF();
    // Fractional scroll distance not yet applied to the graphs.
    protected final ScrollRemainder scrollRemainderX = new ScrollRemainder();
    protected final ScrollRemainder scrollRemainderY = new ScrollRemainder();
    /**
     * Pinch focus in view pixels, captured once in onScaleBegin, so the whole pinch zooms around
     * where it started rather than following the moving fingers.
     */
    protected PointF scaleCenterPointScreen = new PointF();
    /**
     * World coordinates of the pinch focus, recomputed on each onScale by whichever graph's screen
     * rect contains the focus.
     */
    protected PointF scaleCenterPointWorld = new PointF();
    protected PointF scaling = new PointF();
    /**
     * Shared scratch pair for world/screen mapping, with x in index 0 and y in index 1; the draw
     * methods and onScale overwrite it on every use.
     */
    protected float[] coords = new float[2];
    /**
     * One Paint is shared by padding measurement, titles and points, so the text size of 20 set
     * during init is also the size of the titles.
     */
    protected Paint paint = new Paint();
    protected Point screenPoint = new Point();
    /**
     * Screen position of the previous plotted point, used as the start of each connecting segment.
     */
    protected Point lastPoint = new Point();
    protected int dotRadius = 3;
    protected RectF speedScreenRect = new RectF();
    protected RectF headingScreenRect = new RectF();
    /**
     * First visible x (a 1-based event index), set by updateData from the speed graph's left edge.
     */
    int startIndex;
    /**
     * Number of events from startIndex that updateData loaded into parsedEvents; zero or less
     * means nothing is plotted.
     */
    int numVisiblePoints;
    int numEvents;
    /**
     * Refilled by updateData on each draw; entry j holds the event drawn at x = startIndex + j.
     */
    protected ArrayList<ParsedPositionLocEvent> parsedEvents;

    protected Graph speedGraph;
    protected Graph headingGraph;

    // minimum range for x axis
    protected int minXRange = 10;

    /**
     * Initial top of the speed y range in m/s; onLocEvent raises the speed data extent's top
     * whenever a larger speed arrives. The heading top stays at 360 degrees.
     */
    protected int maxSpeedYValue = 10;
    protected int maxHeadingYValue = 360;

    public SpeedAndHeadingPlot(Context context) {
        super(context);

        initSpeedAndHeadingPlot();
    }

    public SpeedAndHeadingPlot(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSpeedAndHeadingPlot();
    }

    /**
     * Both graphs are created here, before any layout, so their screen rects can be set in
     * onLayout. Long press is turned off, so only scroll, double tap and pinch reach the
     * listeners.
     */
    protected void initSpeedAndHeadingPlot() {
        setOnTouchListener(new OnTouchListenerImpl());
        gestureDetector = new GestureDetector(getContext(), new OnGestureDetectorListenerImpl(), null, true);
        gestureDetector.setIsLongpressEnabled(false);
        gestureDetector.setOnDoubleTapListener(new OnDoubleTapListenerImpl());
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new OnScaleGestureListenerImpl());
        parsedEvents = new ArrayList<ParsedPositionLocEvent>();

        initiateSpeedGraph();
        initiateHeadingGraph();
    }

    /**
     * The visible rect and the data extent both start at x 1..minXRange and y 0..maxSpeedYValue,
     * so the first frame shows events 1 to 10 against 0 to 10 m/s before any data arrives.
     */
    protected void initiateSpeedGraph() {
        final int TICK_TEXT_SIZE = 20;
        RectF graphRect = new RectF();
        RectF dataExtent = new RectF();
        Rect paddingRect = new Rect();

        speedGraph = new Graph();

        AutoAxisRenderer xAxisRenderer = (AutoAxisRenderer) speedGraph.getxAxisRenderer();
        AutoAxisRenderer yAxisRenderer = (AutoAxisRenderer) speedGraph.getyAxisRenderer();
        xAxisRenderer.setTextSize(TICK_TEXT_SIZE);
        xAxisRenderer.setTickIncrementMultiple(1);
        xAxisRenderer.setMaxTickSignificantDigits(0);
        yAxisRenderer.setTextSize(TICK_TEXT_SIZE);
        yAxisRenderer.setTickIncrementMultiple(1);
        yAxisRenderer.setMaxTickSignificantDigits(0);

        // initial region
        graphRect.left = 1;
        graphRect.bottom = 0f;
        graphRect.top = maxSpeedYValue;
        graphRect.right = minXRange;
        speedGraph.setGraphRect(graphRect);
        dataExtent.left = 1;
        dataExtent.bottom = 0;
        dataExtent.top = maxSpeedYValue;
        dataExtent.right = minXRange;
        speedGraph.setDataExtent(dataExtent);

        // padding
        paint.setTextSize(TICK_TEXT_SIZE);
        // Side padding is two digits wide at tick size. The top padding of three text ascents
        // leaves space above the plot for the title that onDrawSpeedGraph draws there.
        paddingRect.left = (int) paint.measureText("00");
        paddingRect.right = (int) paint.measureText("00");
        paddingRect.bottom = (int) Math.abs(paint.getFontMetrics().ascent);
        paddingRect.top = (int) Math.abs(paint.getFontMetrics().ascent * 3);
        speedGraph.setPaddingRect(paddingRect);
    }

    /**
     * Same setup as the speed graph, except the y range is 0..360, y ticks use an increment
     * multiple of 10, and the padding differs.
     */
    protected void initiateHeadingGraph() {
        final int TICK_TEXT_SIZE = 20;
        RectF graphRect = new RectF();
        RectF dataExtent = new RectF();
        Rect paddingRect = new Rect();

        headingGraph = new Graph();

        AutoAxisRenderer xAxisRenderer = (AutoAxisRenderer) headingGraph.getxAxisRenderer();
        AutoAxisRenderer yAxisRenderer = (AutoAxisRenderer) headingGraph.getyAxisRenderer();
        xAxisRenderer.setTextSize(TICK_TEXT_SIZE);
        xAxisRenderer.setTickIncrementMultiple(1);
        xAxisRenderer.setMaxTickSignificantDigits(0);
        yAxisRenderer.setTextSize(TICK_TEXT_SIZE);
        yAxisRenderer.setTickIncrementMultiple(10);
        yAxisRenderer.setMaxTickSignificantDigits(0);

        // initial region
        graphRect.left = 1;
        graphRect.bottom = 0f;
        graphRect.top = maxHeadingYValue;
        graphRect.right = minXRange;
        headingGraph.setGraphRect(graphRect);
        dataExtent.left = 1;
        dataExtent.bottom = 0;
        dataExtent.top = maxHeadingYValue;
        dataExtent.right = minXRange;
        headingGraph.setDataExtent(dataExtent);

        // padding
        paint.setTextSize(TICK_TEXT_SIZE);
        // Left padding is one digit wide here and two for speed, and the top padding is two
        // ascents rather than three.
        paddingRect.left = (int) paint.measureText("0");
        paddingRect.right = (int) paint.measureText("00");
        paddingRect.bottom = (int) Math.abs(paint.getFontMetrics().ascent);
        paddingRect.top = paddingRect.top = (int) Math.abs(paint.getFontMetrics().ascent * 2);
        headingGraph.setPaddingRect(paddingRect);
    }

    public void setSessionDBMgr(SessionDBMgr sessionDBMgr) {
        this.sessionDBMgr = sessionDBMgr;
    }

    /**
     * Each call creates a new listener bound to the calling thread's Looper, which is null on a
     * thread that has none.
     */
    public void setLocStandardSession(LocStandardSession locStandardSession) {
        this.locStandardSession = locStandardSession;

        locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
        sessionListenerBinding.bind(locStandardSession, locSessionListenerImpl);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rects are in view-local pixels starting at 0, because left/top/right/bottom are given in
        // the parent's coordinates and only their differences are used.
        speedScreenRect.left = 0;
        speedScreenRect.right = right - left;
        speedScreenRect.top = 0;
        // The view is split at half its height, in its own coordinates. Example: height 800 puts
        // speed above 400 and heading from 400 to 800. These rects also decide which graph a
        // scroll or pinch acts on.
        speedScreenRect.bottom = (bottom - top) / 2;

        headingScreenRect.left = 0;
        headingScreenRect.right = right - left;
        headingScreenRect.top = (bottom - top) / 2;
        headingScreenRect.bottom = bottom - top;
        if (speedGraph != null) {
            speedGraph.setScreenRect(speedScreenRect);
        }
        if (headingGraph != null) {
            headingGraph.setScreenRect(headingScreenRect);
        }
    }

    /**
     * The order matters. The graphs draw their own frames first, updateData then loads the slice
     * for the current x range, and the points are painted on top. Nothing is read from the
     * database while the view is hidden.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (!isShown()) return;

        if (speedGraph != null) {
            speedGraph.onDraw(canvas);
        }
        if (headingGraph != null) {
            headingGraph.onDraw(canvas);
        }

        updateData();
        onDrawSpeedGraph(canvas);
        onDrawHeadingGraph(canvas);
    }

    /**
     * The title goes at world (0, top) mapped to screen, centred across the view. Points above the
     * visible top are pinned to the top in red. Points below the bottom, or with an invalid speed
     * flag, are pinned to the bottom in red. All others are green. Example: with top 10, a speed
     * of 12 is drawn at 10 in red.
     */
    protected void onDrawSpeedGraph(Canvas canvas) {
        RectF rect = speedGraph.getGraphRect();

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        coords[0] = 0;
        coords[1] = (float) rect.top;
        speedGraph.getMapper().worldToScreen(coords, screenPoint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so this lifts the baseline above the plot top. For example, an
        // ascent of -19 gives -19/2 = -9 (integer division truncates), which moves the text up 9
        // pixels.
        int y = screenPoint.y + (((int) fm.ascent) / 2);

        canvas.drawText("Speed (m/s)", getWidth() / 2, y, paint);

        if (numVisiblePoints == 0) return;

        int j = 0;
        // i is the world x and j indexes parsedEvents; the loop runs numVisiblePoints times.
        for (int i = startIndex; j < numVisiblePoints; i++, j++) {
            coords[0] = i;
            coords[1] = (float) parsedEvents.get(j).getSpeed_horizontal();
            if (coords[1] > rect.top) {
                coords[1] = (float) rect.top;
                paint.setColor(Color.RED);
            } else if (coords[1] < rect.bottom || parsedEvents.get(j).isValidSpeed_horizontal() == false) {
                coords[1] = (float) rect.bottom;
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.GREEN);
            }
            speedGraph.getMapper().worldToScreen(coords, screenPoint);
            canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, paint);
            // The first point gets no segment because lastPoint still holds the last point drawn
            // by the previous pass or the other graph. Each segment takes the colour of its later
            // point.
            if (i > startIndex) {
                canvas.drawLine(lastPoint.x, lastPoint.y, screenPoint.x, screenPoint.y, paint);
            }
            lastPoint.x = screenPoint.x;
            lastPoint.y = screenPoint.y;
        }
    }

    /**
     * Same scheme as the speed plot. An invalid heading is drawn at the bottom of the visible
     * range in red, regardless of its value.
     */
    protected void onDrawHeadingGraph(Canvas canvas) {
        RectF rect = headingGraph.getGraphRect();

        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        coords[0] = 0;
        coords[1] = (float) rect.top;
        headingGraph.getMapper().worldToScreen(coords, screenPoint);
        Paint.FontMetrics fm = paint.getFontMetrics();
        int y = screenPoint.y + (((int) fm.ascent) / 2);

        canvas.drawText("Heading (degs)", getWidth() / 2, y, paint);

        if (numVisiblePoints == 0) return;

        int j = 0;
        for (int i = startIndex; j < numVisiblePoints; i++, j++) {
            coords[0] = i;
            coords[1] = (float) parsedEvents.get(j).getHeading();
            if (coords[1] > rect.top) {
                coords[1] = (float) rect.top;
                paint.setColor(Color.RED);
            } else if (coords[1] < rect.bottom || parsedEvents.get(j).isValidHeading() == false) {
                coords[1] = (float) rect.bottom;
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.GREEN);
            }
            headingGraph.getMapper().worldToScreen(coords, screenPoint);
            canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, paint);
            if (i > startIndex) {
                canvas.drawLine(lastPoint.x, lastPoint.y, screenPoint.x, screenPoint.y, paint);
            }
            lastPoint.x = screenPoint.x;
            lastPoint.y = screenPoint.y;
        }
    }

    /**
     * Uses only the speed graph's x range, which works because panning and pinching change both
     * graphs' x ranges together. Example: left 3.4, right 12.7, 20 events gives startIndex 4,
     * numVisiblePoints 12 - 3 = 9 and DB offset 3 (events 4..12). With 8 events the count is cut
     * to 8 - 3 = 5.
     */
    protected void updateData() {
        RectF rect = speedGraph.getGraphRect();
        int numEvents = sessionDBMgr.getNumParsedPositionLocEvents();

        startIndex = (int) Math.ceil(rect.left);
        // The (int) cast truncates the right edge (12.7 becomes 12), and ceil rounds the left edge
        // up, so only whole indices fully inside the range are drawn.
        numVisiblePoints = (int) rect.right - (startIndex - 1);
        if (startIndex - 1 + numVisiblePoints > numEvents) {
            numVisiblePoints = numEvents - (startIndex - 1);
        }
        sessionDBMgr.getParsedPositionLocEvents(startIndex - 1, numVisiblePoints, parsedEvents);
    }

    /**
     * Every event goes to both detectors. Returning true consumes the gesture so later move and up
     * events keep arriving. A failure inside the scale detector is logged and dropped, so the pan
     * detector still gets the event.
     */
    class OnTouchListenerImpl implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (gestureDetector == null && scaleGestureDetector == null) {
                return false;
            }
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(event);
            }
            if (scaleGestureDetector != null) {
                try {
                    scaleGestureDetector.onTouchEvent(event);
                } catch (Exception e) {
                    Log.e(TAG, "Exception in scaleGestureDetector.onTouchEvent() " + e.toString());
                }
            }

            return true;
        }

    }

    class OnGestureDetectorListenerImpl implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        /**
         * e1 is the gesture's first down event, so the graph that gets vertical panning stays
         * fixed for the whole drag even if the finger crosses the split. The distances are the
         * previous position minus the current one, and dy is negated before use while dx is not.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isScaling) {
                return false;
            }
            float startPointX = e1.getX();
            float startPointY = e1.getY();

            int dx = scrollRemainderX.take(distanceX);
            int dy = scrollRemainderY.take(distanceY);

            // Horizontal scroll moves both graphs so their x ranges stay aligned. Any fractional
            // part is carried over to later events.
            speedGraph.scrollGraphRectHorz(dx);
            headingGraph.scrollGraphRectHorz(dx);

            // y axis, based on where the user placed their finger
            if (speedScreenRect.contains(startPointX, startPointY)) {
                speedGraph.scrollGraphRectVert(-dy);
            }
            if (headingScreenRect.contains(startPointX, startPointY)) {
                headingGraph.scrollGraphRectVert(-dy);
            }

            if (isShown()) {
                invalidate();
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    }

    class OnDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        /**
         * Resets both graphs to their full data extents, which undoes any pan or zoom on either
         * one.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            speedGraph.zoomAll();
            headingGraph.zoomAll();
            if (isShown()) {
                invalidate();
            }
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

    }

    class OnScaleGestureListenerImpl implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * getScaleFactor is the span ratio since the previous event, so zoom compounds over a
         * pinch. For example, factors 1.1 then 1.1 give about 1.21 overall. X scaling hits both
         * graphs around the focus's world x; y scaling hits only the graph containing the focus.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scalingX = detector.getScaleFactor();
            float scalingY = detector.getScaleFactor();
            // zoom out = below 1.0 , zoom in = above 1.0

            try {
                coords[0] = scaleCenterPointScreen.x;
                coords[1] = scaleCenterPointScreen.y;

                if(speedScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
					speedGraph.getMapper().screenToWorld(coords, scaleCenterPointWorld);
				}
				else if(headingScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
					headingGraph.getMapper().screenToWorld(coords, scaleCenterPointWorld);
				}

                // Skips factors that are zero, negative or infinite, and focus points that mapped
                // to NaN, so a degenerate pinch leaves the ranges unchanged.
                if (scalingX > 0 && !Float.isInfinite(scalingX) && !Float.isNaN(scaleCenterPointWorld.x)) {
					speedGraph.scaleGraphX(scaleCenterPointWorld.x, detector.getScaleFactor());
					headingGraph.scaleGraphX(scaleCenterPointWorld.x, detector.getScaleFactor());
				}
				if (scalingY > 0 && !Float.isInfinite(scalingY) && !Float.isNaN(scaleCenterPointWorld.y)) {
					if (speedScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
						speedGraph.scaleGraphY(scaleCenterPointWorld.y, detector.getScaleFactor());
					} else if(headingScreenRect.contains(scaleCenterPointScreen.x, scaleCenterPointScreen.y)) {
						headingGraph.scaleGraphY(scaleCenterPointWorld.y, detector.getScaleFactor());
					}
				}

                if (isShown()) {
                    invalidate();
                }
            }
            catch(Exception e) {
                Log.e(TAG, "exception in onScale() " + e);
            }

            return true;
        }

        /**
         * Returning true accepts the pinch, so onScale and onScaleEnd follow.
         */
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
     * Handles only parsed position reports, and ignores every other event type.
     */
    class LocSessionListenerImpl extends LocSessionListener {
        public LocSessionListenerImpl(Looper looper) {
            super(looper);
        }

        @Override
        public void onLocEvent(LocEvent locEvent) {
            // type 1: parsed position event
            if(locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
                ParsedPositionLocEvent parsedPos = (ParsedPositionLocEvent) locEvent;
                boolean hasBeenZoomedAll = false;
                boolean hasBeenRightScrolled = false;

                // Only the speed graph's view state is checked. The heading graph follows the same
                // decision, which keeps both x ranges aligned.
                RectF speedGraphRect = speedGraph.getGraphRect();
                RectF speedGraphDataExtent = speedGraph.getGraphDataExtent();
                RectF headingGraphDataExtent = headingGraph.getGraphDataExtent();

                // The speed extent's top only grows here, so after a 15 m/s fix zoomAll shows
                // 0..15 even if later speeds are lower.
                if(parsedPos.getSpeed_horizontal() > speedGraphDataExtent.top) {
                    speedGraphDataExtent.top = parsedPos.getSpeed_horizontal();
                }

                // if the current speedGraph is zoomed all, then keep this one zoomed all, otherwise check to see if the user
                // has scrolled all the way to the right
                if(speedGraph.isZoomAll() == true) {
                    hasBeenZoomedAll = true;
                }
                else if(speedGraphDataExtent.right == speedGraphRect.right) {
                    hasBeenRightScrolled = true;
                }

                int numDataPoints = sessionDBMgr.getNumParsedPositionLocEvents();
                // The x extent never shrinks below minXRange. For example, 4 events give a right
                // edge of 10, while 25 events give 25.
                if(numDataPoints < minXRange) {
                    // just reset to initial range value
                    numDataPoints = minXRange;
                }
                speedGraphDataExtent.right = (float) numDataPoints;
                headingGraphDataExtent.right =  (float) numDataPoints;
                speedGraph.setDataExtent(speedGraphDataExtent);
                headingGraph.setDataExtent(headingGraphDataExtent);

                // The view state was captured before the extent changed, so zoomAll or scrolling
                // to the right end now takes in the new point. Any other view stays where the user
                // left it.
                if(hasBeenZoomedAll) {
                    speedGraph.zoomAll();
                    headingGraph.zoomAll();
                }
                if(hasBeenRightScrolled) {
                    speedGraph.scrollGraphEndRight();
                    headingGraph.scrollGraphEndRight();
                }

                if(isShown()) {
                    invalidate();
                }
            }
        }
    }

}
