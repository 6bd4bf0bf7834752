/*
 * Applies the same drag, pinch and double-tap handling to every graph in graphList, with per-graph
 * flags choosing which axes each graph lets move. The touch listener feeds each event to a
 * GestureDetector and a ScaleGestureDetector. onScroll turns a drag into one whole-pixel dx and dy
 * shared by all graphs, onDoubleTap calls zoomAll on each graph, and onScale zooms each graph
 * about the pinch focus. The isScaling flag, set from onScaleBegin to onScaleEnd, blocks scrolling
 * during a pinch. The focus is mapped through each graph's own mapper on every onScale call, with
 * scaleCenterPointModel and coords reused as scratch space for each graph in turn.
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

public class DynamicMultiGraphView extends MultiGraphView {
    protected static final String TAG = DynamicMultiGraphView.class.getSimpleName();

    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleGestureDetector;

    // Is the user doing a pinch/spread.
    protected boolean isScaling = false;
    protected RectF startScaleRect = new RectF();
    protected RectF currScaleRect = new RectF();

    // Fractional scroll distance not yet applied to the graphs.
    protected final ScrollRemainder scrollRemainderX = new ScrollRemainder();
    protected final ScrollRemainder scrollRemainderY = new ScrollRemainder();

    /**
     * Scratch world point, overwritten for each graph inside onScale, so afterwards it holds only
     * the last graph's mapping.
     */
    protected PointF scaleCenterPointModel = new PointF();
    protected PointF scaling = new PointF();
    protected float[] coords = new float[2];

    public DynamicMultiGraphView(Context context) {
        super(context);
        initDynamicMultiGraphView();
    }

    public DynamicMultiGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDynamicMultiGraphView();
    }

    /**
     * Run by both constructors. It installs this view's touch listener and the two detectors, with
     * long press off so that a held finger which then drags still scrolls.
     */
    private void initDynamicMultiGraphView()
    {
        this.setOnTouchListener(new OnTouchListenerImpl());
        this.gestureDetector = new GestureDetector(this.getContext(), new OnGestureDetectorListenerImpl(),
                null, true);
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
        public boolean onTouch(View v, MotionEvent event) {
            if ((DynamicMultiGraphView.this.gestureDetector == null) &&
                    (DynamicMultiGraphView.this.scaleGestureDetector == null)) {
                return false;
            }

            // Every event goes to both detectors. Returning true at the end, even after a logged
            // scale-detector failure, keeps the remaining events of the gesture coming here.
            if (DynamicMultiGraphView.this.gestureDetector != null) {
                DynamicMultiGraphView.this.gestureDetector.onTouchEvent(event);
            }
            if (DynamicMultiGraphView.this.scaleGestureDetector != null) {
                try {
                    DynamicMultiGraphView.this.scaleGestureDetector.onTouchEvent(event);
                }
                catch (Exception exception) {
                    Log.e(TAG, "Exception in scaleGestureDetector.onTouchEvent() " + exception.toString());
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
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (DynamicMultiGraphView.this.isScaling) {
                return false;
            }
            // The remainders are taken once per event, before the loop, so every graph moves by
            // the same whole-pixel amount, and a graph with a flag off stays put on that axis. The
            // vertical scroll uses -dy because distanceY is positive for an upward finger move.
            // With an empty graphList nothing moves, but the view is still invalidated.
            int dx = DynamicMultiGraphView.this.scrollRemainderX.take(distanceX);
            int dy = DynamicMultiGraphView.this.scrollRemainderY.take(distanceY);
            int num_graphs = 0;
            for (LayoutGraph graph : DynamicMultiGraphView.this.graphList) {
                if (graph.xbScrollAble) {
                    graph.scrollGraphRectHorz(dx);
                }
                if (graph.ybScrollAble) {
                    graph.scrollGraphRectVert(-dy);
                }
                num_graphs++;
            }
            invalidate();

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

    class OnDoubleTapListenerImpl implements GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            int num_graphs = 0;
            // Every graph gets zoomAll, whatever its scroll or scale flags.
            for (LayoutGraph graph : DynamicMultiGraphView.this.graphList) {
                graph.zoomAll();
                num_graphs += 1;
            }

            invalidate();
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

    class OnScaleGestureListenerImpl implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float sx = detector.getScaleFactor();
            float sy = detector.getScaleFactor();
            try {
                int num_graphs = 0;
                // The try wraps the whole loop, so an exception in one graph is logged and the
                // graphs after it are not scaled for this event; the next event starts again from
                // the first graph.
                for (LayoutGraph graph : DynamicMultiGraphView.this.graphList) {
                    // Each graph has its own mapper, so the focus is mapped into its world here.
                    coords[0] = detector.getFocusX();
                    coords[1] = detector.getFocusY();
                    // Mapping happens on every event, using the mapper as already changed by
                    // earlier steps of the pinch, so the center follows the fingers as they move.
                    graph.getMapper().screenToWorld(coords, DynamicMultiGraphView.this.scaleCenterPointModel);
                    // In SCALE_FILL each axis is scaled on its own, only when the graph allows
                    // that axis and the factor and center pass the positive, finite and non-NaN
                    // checks. For example, a factor of 1.1 and a center of (5, 10) on a graph with
                    // only xbScaleAble set give just scaleGraphX(5, 1.1).
                    if (graph.getScaleType() == CoordinateMapper.SCALE_FILL) {
                        if ((sx > 0.0) && (!Float.isInfinite(sx)) &&
                                (!Float.isNaN(DynamicMultiGraphView.this.scaleCenterPointModel.x)) && (graph.xbScaleAble)) {
                            graph.scaleGraphX(DynamicMultiGraphView.this.scaleCenterPointModel.x,
                                    detector.getScaleFactor());
                        }
                        if ((sy > 0.0) && (!Float.isInfinite(sy)) &&
                                (!Float.isNaN(DynamicMultiGraphView.this.scaleCenterPointModel.y)) && (graph.ybScaleAble)) {
                            graph.scaleGraphY(DynamicMultiGraphView.this.scaleCenterPointModel.y,
                                    detector.getScaleFactor());
                        }
                        invalidate();
                    }
                    else {
                        // Other scale types scale both axes together, so a graph that allows only
                        // one axis is left unscaled.
                        if (graph.xbScaleAble && graph.ybScaleAble) {
                            graph.scaleGraph(DynamicMultiGraphView.this.scaleCenterPointModel.x,
                                    DynamicMultiGraphView.this.scaleCenterPointModel.y, detector.getScaleFactor());
                            invalidate();
                        }
                    }
                    num_graphs += 1;
                }
            }
            catch (Exception exception) {
                Log.e(TAG, "exception in onScale() " + exception);
            }

            // We handled this scale.
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Sets the flag that makes onScroll return early until onScaleEnd clears it.
            DynamicMultiGraphView.this.isScaling = true;
            // onScale maps the focus into each graph's world itself.
            // Returning true accepts the gesture, so onScale calls follow until onScaleEnd.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Scrolling resumes with the next drag event.
            isScaling = false;
        }
    }

}
