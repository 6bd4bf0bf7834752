/*
 * Turns touch input into panning, pinch zooming and a zoomAll reset on a single graph. One touch
 * listener feeds every event to both a GestureDetector and a ScaleGestureDetector. Drags arrive in
 * onScroll and move the graph by whole pixels, pinches run through onScaleBegin, onScale and
 * onScaleEnd, and a double tap calls zoomAll. The isScaling flag, set between onScaleBegin and
 * onScaleEnd, is the shared state that keeps a pinch's finger motion from also scrolling the
 * graph. The zoom center is mapped into world coordinates once per pinch and reused by each
 * onScale call, and each change ends with invalidate so the view redraws.
 */
package com.qualcomm.qct.dlt.utils.graph;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.qualcomm.qct.dlt.utils.graphics.CoordinateMapper;

public class DynamicGraphView extends GraphView {
    protected static final String TAG = GraphView.class.getSimpleName();

    // The Gesture detectors.
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleGestureDetector;

    // Is the user doing a pinch/spread.
    protected boolean isScaling = false;
    protected RectF startScaleRect = new RectF();
    protected RectF currScaleRect = new RectF();

    // Fractional scroll distance not yet applied to the graph.
    protected final ScrollRemainder scrollRemainderX = new ScrollRemainder();
    protected final ScrollRemainder scrollRemainderY = new ScrollRemainder();

    /**
     * World-coordinate point under the pinch focus, written by onScaleBegin and read by every
     * onScale call of the same pinch.
     */
    protected PointF scaleCenterPointModel = new PointF();
    protected PointF scaling = new PointF();
    /**
     * Reusable two-element buffer holding the screen x and y that are handed to the mapper's
     * screenToWorld.
     */
    protected float[] coords = new float[2];

    public DynamicGraphView(Context context) {
        super(context);
        initDynamicGraphView();
    }

    public DynamicGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDynamicGraphView();
    }

    /**
     * Called by both constructors after the superclass is built, so the listener and detectors
     * exist before any touch can arrive.
     */
    protected void initDynamicGraphView()
    {
        // Set the touch listener.
        this.setOnTouchListener(new OnTouchListenerImpl());

        // Instantiate the gesture detectors.
        this.gestureDetector = new GestureDetector(this.getContext(), new OnGestureDetectorListenerImpl(),
                null, true);
        // With long press off, a finger that is held still and then dragged keeps producing
        // onScroll calls, because no long press interrupts the scroll.
        this.gestureDetector.setIsLongpressEnabled(false);
        this.gestureDetector.setOnDoubleTapListener(new OnDoubleTapListenerImpl());
        this.scaleGestureDetector = new ScaleGestureDetector(this.getContext(), new OnScaleGestureListenerImpl());
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    class OnTouchListenerImpl implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent me) {
            // Any detectors to pass this to?
            if ((DynamicGraphView.this.gestureDetector == null) &&
                    (DynamicGraphView.this.scaleGestureDetector == null)) {
                // Nope.
                return false;
            }

            // Pass to gesture listeners.
            if (DynamicGraphView.this.gestureDetector != null) {
                // Both detectors see every event, so the scale detector tracks a pinch while the
                // gesture detector sees the same fingers; isScaling is what keeps the two from
                // acting at once.
                DynamicGraphView.this.gestureDetector.onTouchEvent(me);
            }
            // Exceptions from the scale detector are logged and swallowed, so the event is still
            // reported as handled and the rest of the gesture's events keep coming to this
            // listener.
            if (DynamicGraphView.this.scaleGestureDetector != null) {
                try {
                    DynamicGraphView.this.scaleGestureDetector.onTouchEvent(me);
                }
                catch (Exception ex) {
                    Log.e(TAG, "Exception in scaleGestureDetector.onTouchEvent() " + ex.toString());
                }
            }

            // Say we handled this.
            return true;
        }

    }

    /**
     * On gesture detector callbacks.
     *
     */
    class OnGestureDetectorListenerImpl implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Not used.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Not used.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Not used.
        }

        /**
         * distanceX and distanceY are the last position minus the current one, in pixels, and any
         * fractional part is carried over to later events.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Nothing scrolls while a pinch is in progress. For example, a finger moving 3.6 px
            // left gives distanceX 3.6, and the remainder returns a whole number of pixels for
            // this event. Because distanceY is positive for an upward move, its sign is flipped
            // for the vertical scroll, while the horizontal scroll uses dx as is.
            if (!DynamicGraphView.this.isScaling) {
                int dx = DynamicGraphView.this.scrollRemainderX.take(distanceX);
                int dy = DynamicGraphView.this.scrollRemainderY.take(distanceY);
                DynamicGraphView.this.graph.scrollGraphRectHorz(dx);
                // Note negative on y!!
                DynamicGraphView.this.graph.scrollGraphRectVert(-dy);
                DynamicGraphView.this.invalidate();
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            // Not used.
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Not used.
            return false;
        }

    }

    /**
     * Double tap listener.
     *
     */
    class OnDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Calls zoomAll on the graph and redraws; the false return does not matter, because
            // the touch listener always reports the event as handled.
            DynamicGraphView.this.graph.zoomAll();
            invalidate();
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            // Not used.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Not used.
            return false;
        }
    }

    class OnScaleGestureListenerImpl implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector) {
            // Set scaling from detector.
            float sx = scaleDetector.getScaleFactor();
            // getScaleFactor is the span ratio since the previous scale event, so spreading the
            // fingers from 200 to 220 px gives 1.1; both axes get this same factor.
            float sy = scaleDetector.getScaleFactor();

            // SCALE_FILL scales each axis alone about its own world coordinate, and only when the
            // factor is positive and finite and the center is not NaN. For example, a center of
            // (5, 10) and a factor of 1.1 give scaleGraphX(5, 1.1) and scaleGraphY(10, 1.1). Any
            // other scale type makes one scaleGraph call with no such checks.
            try {
                // Scale each axis separately?
                if (DynamicGraphView.this.graph.getScaleType() == CoordinateMapper.SCALE_FILL) {
                    // Enforce valid.
                    if ((sx > 0.0) && (!Float.isInfinite(sx)) && (!Float.isNaN(DynamicGraphView.this.scaleCenterPointModel.x))) {
                        DynamicGraphView.this.graph.scaleGraphX(DynamicGraphView.this.scaleCenterPointModel.x,
                                scaleDetector.getScaleFactor());
                    }
                    if ((sy > 0.0) && (!Float.isInfinite(sy)) && (!Float.isNaN(DynamicGraphView.this.scaleCenterPointModel.y))) {
                        DynamicGraphView.this.graph.scaleGraphY(DynamicGraphView.this.scaleCenterPointModel.y,
                                scaleDetector.getScaleFactor());
                    }
                    DynamicGraphView.this.invalidate();
                }
                else {
                    // Both axis scaled.
                    DynamicGraphView.this.graph.scaleGraph(DynamicGraphView.this.scaleCenterPointModel.x,
                            DynamicGraphView.this.scaleCenterPointModel.y, scaleDetector.getScaleFactor());
                    DynamicGraphView.this.invalidate();
                }
            }
            catch (Exception ex) {
                // Returning true, even after a logged failure, tells the detector to take this
                // event as its new baseline, so the next factor is measured from here rather than
                // from the pinch start.
                Log.e(TAG, "exception in onScale() " + ex);
            }

            // We handled this scale.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Set first, so scroll callbacks stop for the length of this pinch.
            DynamicGraphView.this.isScaling = true;
            // Map the focus point into world coordinates.
            coords[0] = detector.getFocusX();
            coords[1] = detector.getFocusY();
            // The focus is mapped only here, so the whole pinch zooms about the world point that
            // was under the fingers when it began, even if the fingers drift.
            DynamicGraphView.this.graph.getMapper().screenToWorld(coords,DynamicGraphView.this.scaleCenterPointModel);

            // We want this event.
            return true;
        }

        /**
         * Clearing the flag lets the next drag scroll again.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Not scaling.
            DynamicGraphView.this.isScaling = false;
        }

    }

}
