package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;

import com.qualcomm.qct.dlt.SessionDBMgr;
import com.qualcomm.qct.dlt.utils.graph.AutoAxisRenderer;
import com.qualcomm.qct.dlt.utils.graph.DynamicGraphView;
import com.qualcomm.qct.dlt.utils.graph.Graph;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.dlt.utils.SessionListenerBinding;

/**
 * Base for plots of one value per parsed position: x is the 1-based point number and y comes from
 * onGetYCoord. Subclasses load only the visible slice of points.
 */
public abstract class ParsedPosBasePlot extends DynamicGraphView {
    protected SessionDBMgr sessionDBMgr;
    protected LocStandardSession locStandardSession;
    protected LocSessionListenerImpl locSessionListenerImpl;
    private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);

    protected Paint paint;
    protected int startIndex = 1;
    protected int numVisiblePoints = 10;
    protected int minXRange = 10;
    /**
     * Grows to the ceiling of any larger incoming value and never shrinks.
     */
    protected int maxYValue = 100;
    protected int dotRadius = 3;
    protected float[] coords = new float[2];
    protected Point screenPoint = new Point();
    protected Point lastPoint = new Point();

    /**
     * The constructor of ParsedPosBasePlot.
     * @param context - The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs - The attributes of the XML tag that is inflating the view.
     */
    public ParsedPosBasePlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitiateGraph();
    }

    /**
     * Changes only the top of the visible range and the data extent; x is left as is.
     */
    protected void setMaxYValue(int maxYValue) {
        // get the current GraphRect for updating(setting y range).
        RectF graphRect = graph.getGraphRect();
        RectF graphDataExtent = graph.getGraphDataExtent();
        // set the y range
        graphRect.top = maxYValue;
        graphDataExtent.top = maxYValue;
        this.maxYValue = maxYValue;

        // set the final value for original GraphRect
        graph.setDataExtent(graphDataExtent);
        graph.setGraphRect(graphRect);
    }

    protected void onInitiateGraph() {
        RectF graphRect = new RectF();
        RectF graphDataExtent = new RectF();
        Rect paddingRect = new Rect();
        graph = new Graph();
        paint = new Paint();
        AutoAxisRenderer axisXRendener = (AutoAxisRenderer) graph.getxAxisRenderer();
        AutoAxisRenderer axisYRendener = (AutoAxisRenderer) graph.getyAxisRenderer();

        // Set the axis font size
        axisXRendener.setTextSize(20f);
        axisXRendener.setTickIncrementMultiple(1f);
        axisXRendener.setMaxTickSignificantDigits(0);

        axisYRendener.setTextSize(20f);
        axisYRendener.setTickIncrementMultiple(10f);
        axisYRendener.setMaxTickSignificantDigits(0);

        // the range of x will be changed with the volume of data loaded

        graphRect.left = 1;
        graphRect.bottom = 0;
        graphRect.top = maxYValue;
        graphRect.right = minXRange;
        graph.setGraphRect(graphRect);

        graphDataExtent.left = 1;
        graphDataExtent.bottom = 0;
        graphDataExtent.top = maxYValue;
        graphDataExtent.right = minXRange;
        graph.setDataExtent(graphDataExtent);

        // Measure the space between the axes and the drawn content from the width
        // of the tick label text
        int axisFontSize = 20;
        paint.setTextSize(axisFontSize);
        paddingRect.left = (int)paint.measureText("0");
        paddingRect.right = (int)paint.measureText("00");

        // set the measured value to up and down edge
        paddingRect.bottom = paddingRect.top = (int)Math.abs(paint.getFontMetrics().ascent) ;
        graph.setPaddingRect(paddingRect);
    }

    public void setSessionDBMgr(SessionDBMgr sessionDBMgr) {
        this.sessionDBMgr = sessionDBMgr;
    }

    protected float onGetYCoord(int numArrIndex) {
        return 0;
    }

    public void setLocStandardSession(LocStandardSession locStandardSession) {
        this.locStandardSession = locStandardSession;
        locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
        sessionListenerBinding.bind(locStandardSession, locSessionListenerImpl);
    }

    public void onDraw(Canvas canvas) {
        // update rect has to be called regardless buffer size
        RectF graphRect = graph.getGraphRect();
        updateData(graphRect);

        // get the number of points to be drawn
        int viewBufferSize = getViewBufferDataSize();

        super.onDraw(canvas);

        // we can't draw the data if the number of points is 0 since data extent
        // of graph is still not set
        if(viewBufferSize == 0) return;

        // arrIndex is the x position on the axis, and arr is the index into the loaded buffer.
        int arrIndex = startIndex; // counting integer value for x-axis
        int arr = 0;
        for(int i = 0; i < viewBufferSize; i++) {
            coords[0] = arrIndex; // get the x coordinate
            coords[1] = onGetYCoord(arr);
            /* clamp the value to the visible range before transforming it to screen coordinates */
            if(coords[1] > graphRect.top){
                coords[1] = graphRect.top; // but make sure we don't go outside the graph
                paint.setColor(Color.RED);
            } else if(coords[1] < graphRect.bottom) {
                coords[1] = graphRect.bottom; // but make sure we don't go outside the graph
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.GREEN);
            }

            graph.getMapper().worldToScreen(coords, screenPoint);

            // draw the dot
            canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, paint);
            // The first point has no predecessor, so connecting lines start from the second.
            if(arrIndex > startIndex) {
                // draw a line connecting to the last point
                canvas.drawLine(lastPoint.x, lastPoint.y, screenPoint.x, screenPoint.y, paint);
            }
            // update last point
            lastPoint.x = screenPoint.x;
            lastPoint.y = screenPoint.y;
            arrIndex++;
            arr++;

        }


    }

    protected void updateData(RectF graphRect) {
        int totalNumDataPoints = getTotalNumDataPoints(); // we need this for checking if we dropped
        // data out of visible viewport
        // the startIndex is the left-most index value of the visible viewport
        // NOTE: getGraphRect().left returns a value that is the Graph., ex. 1.5, and 1.5 actually
        // corresponds to the second element in the collection
        startIndex = (int)Math.ceil(graphRect.left); // if left is currently 1.2 we need to round up to
        // an integer value
        // the output ranges from 1 to N
        numVisiblePoints = (int)graphRect.right - (startIndex - 1);
        // With left 3.4, right 12 and 10 points in total, startIndex is 4 and numVisiblePoints is
        // 9. Since 4 + 9 exceeds 10, the count becomes 7, covering points 4 to 10.
        if((startIndex + numVisiblePoints) > totalNumDataPoints) {
            numVisiblePoints = totalNumDataPoints - (startIndex - 1);
        }
    // now load up the data pointer with only the data points we can see - the task here is
        // that we want to present a subset of the whole collection to the user consisting
        // of only those points they can see
        onLoadViewBuffer(startIndex - 1, numVisiblePoints);
    }

    protected abstract void onLoadViewBuffer (int startIndex, int numPoints);

    protected abstract int getViewBufferDataSize();

    protected abstract int getTotalNumDataPoints();

    protected abstract float getYValue(ParsedPositionLocEvent event);

    class LocSessionListenerImpl
            extends LocSessionListener {
        public LocSessionListenerImpl(Looper looper) {
            super(looper);
        }

        @Override
        public void onLocEvent(LocEvent locEvent) {
            // Only type 1 events are cast to ParsedPositionLocEvent; all others are ignored.
            if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
                boolean updateGraph = false;
                boolean zoomAll = false;

                RectF graphRect = graph.getGraphRect();
                RectF graphDataExtent = graph.getGraphDataExtent();

                float newYValue = getYValue((ParsedPositionLocEvent) locEvent);
                if (newYValue > maxYValue) {
                    maxYValue = (int) Math.ceil(newYValue);
                }

                // at the first place, the "graphRect" and "graphDataExtent" have the same
                // initial value
                if (graph.isZoomAll()) {
                    zoomAll = true;
                }
                else if(graphDataExtent.right == graphRect.right) {
                    // automatic scroll
                    updateGraph = true;
                }

                // extend the data extent to cover all data points
                RectF newGraphRect = new RectF();
                int numDataPoints = getTotalNumDataPoints();
                // The x extent covers at least minXRange points, even early in a session.
                if(numDataPoints < minXRange) numDataPoints = minXRange;
                newGraphRect.left = 1;
                newGraphRect.bottom = 0;
                newGraphRect.top = maxYValue;
                newGraphRect.right = numDataPoints;
                graph.setDataExtent(newGraphRect);
                // Reapplied after the extent grows, so a fully zoomed-out view keeps showing every
                // point.
                if (zoomAll) {
                    graph.zoomAll();
                }
                // signal the right hand side to roll
                if (updateGraph == true) {
                    graph.scrollGraphEndRight();
                }
                if (ParsedPosBasePlot.this.isShown()) {
                    // update the physical screen
                    ParsedPosBasePlot.this.invalidate();
                }
            }
        }
    }

}
