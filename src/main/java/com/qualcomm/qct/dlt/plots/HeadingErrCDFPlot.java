/*
 * Plots a cumulative distribution of heading errors. Each redraw pulls the full error list from
 * the SessionDBMgr, samples it at 100 evenly spaced positions, and draws the samples as connected
 * dots, with error on the x axis and percent (1 to 100) on the y axis. The constructor sets up
 * fixed axes of 0..20 and 0..100 through onInitiateGraph. setSessionDBMgr must be called before
 * the first draw or position event, because both onLoadViewBuffer and the listener dereference
 * sessionDBMgr. A listener bound by setLocStandardSession widens the x range on each parsed
 * position report and requests a redraw, and onDraw reloads the data through updateData.
 */
package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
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
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.dlt.utils.SessionListenerBinding;

import java.util.ArrayList;

public class HeadingErrCDFPlot extends DynamicGraphView {

    protected int startIndex = 1;
    protected int numVisiblePoints = 10;
    protected int maxXValue = 20;

    /**
     * Top of the y axis, a percent scale matching the 100 samples drawn at y = 1 to 100.
     */
    protected int maxYValue = 100;

    /**
     * Lower bound on the x range set by the listener, so a small or empty error list still shows
     * at least 0..10.
     */
    protected int minXRange = 10;

    protected Paint paint;
    protected int dotRadius = 3;
    protected ArrayList<Float> headingErrors = new ArrayList<Float>();
    /**
     * Holds up to 100 samples of headingErrors, one per percent step, and is rebuilt on every
     * load; index i is drawn at y = i + 1.
     */
    protected ArrayList<Float> headingCDFErrors = new ArrayList<Float>();

    protected Point lastPoint = new Point();

    protected SessionDBMgr sessionDBMgr;
    protected LocStandardSession locStandardSession;
    protected LocSessionListenerImpl locSessionListenerImpl;
    private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);

    public HeadingErrCDFPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInitiateGraph();
    }

    /**
     * Moves the right edge of both the data extent and the visible rect to Value, and resets both
     * tops to maxYValue. The caller passes a truncated xMax, so 23.7 becomes 23.
     */
    protected void setMaxXValue(int Value){
        RectF rect = graph.getGraphRect();
        RectF dataExtent = graph.getGraphDataExtent();

        rect.top = maxYValue;
        dataExtent.top = maxYValue;

        maxXValue = Value;
        rect.right = maxXValue;
        dataExtent.right = maxXValue;

        graph.setDataExtent(dataExtent);
        graph.setGraphRect(rect);
    }

    protected void onInitiateGraph() {
        int tickTextSize = 20;
        RectF rect = new RectF();
        RectF dataExtent = new RectF();
        Rect paddingRect = new Rect();

        graph = new Graph();
        paint = new Paint();
        AutoAxisRenderer xRenderer = (AutoAxisRenderer) graph.getxAxisRenderer();
        AutoAxisRenderer yRenderer = (AutoAxisRenderer) graph.getyAxisRenderer();

        // setup the renderers so ticks display properly
        xRenderer.setTextSize(tickTextSize);
        // Ticks fall every 1 unit on the error axis and every 10 on the percent axis, and are
        // printed without decimals.
        xRenderer.setTickIncrementMultiple(1f);
        xRenderer.setMaxTickSignificantDigits(0);
        yRenderer.setTextSize(tickTextSize);
        yRenderer.setTickIncrementMultiple(10f);
        yRenderer.setMaxTickSignificantDigits(0);


        // set the extent of data values to be stored in the graph
        dataExtent.left = 0;
        dataExtent.bottom = 0;
        dataExtent.top = maxYValue;
        dataExtent.right = maxXValue;
        graph.setDataExtent(dataExtent);

        // set the rect of real values to be displayed by the view,
        // initially the same as the dataExtent
        rect.left = 0;
        rect.bottom = 0;
        rect.top = maxYValue;
        rect.right = maxXValue;
        graph.setGraphRect(rect);

        // calculate padding in screen pixels
        // text will not be clipped by extending into the padding area
        paint.setTextSize(tickTextSize);
        // Left padding fits one digit, right padding fits two, and top and bottom fit the font
        // ascent, so edge tick labels stay inside the view.
        paddingRect.left = (int) paint.measureText("0");
        paddingRect.right = (int) paint.measureText("00");
        paddingRect.top = paddingRect.bottom = (int) Math.abs(paint.getFontMetrics().ascent);
        graph.setPaddingRect(paddingRect);
    }

    public void setSessionDBMgr(SessionDBMgr sessionDBMgr) {
        this.sessionDBMgr = sessionDBMgr;
    }

    protected float onGetXCoord(int arrayIndex) {
        return headingCDFErrors.get(arrayIndex);
    }

    /**
     * Each call replaces the previously registered listener with a new one. onLocEvent calls
     * invalidate(), which Android requires on the UI thread.
     */
    public void setLocStandardSession(LocStandardSession locSession) {
        locStandardSession = locSession;
        // The listener is built on the calling thread's Looper, so its events arrive on that
        // thread.
        locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
        sessionListenerBinding.bind(locStandardSession, locSessionListenerImpl);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isShown()) return;
        int arrayIndex = 0, itemCount = 0;
        RectF graphRect = graph.getGraphRect();
        float value[] = new float[2];
        Point deviceCoord = new Point();
        Point lastPoint = new Point();

        // Reloads the samples before the loop is sized, so each draw reflects the current database
        // contents.
        updateData(graphRect);

        itemCount = getViewBufferDataSize();

        // The base view draws before the early return, so an empty list still gets the base
        // drawing.
        super.onDraw(canvas);

        if (itemCount == 0) {
            return;
        }

        for (arrayIndex = 0; arrayIndex < itemCount; arrayIndex++) {
            paint.setColor(0xFF00FF00);
            value[0] = onGetXCoord(arrayIndex);
            value[1] = (arrayIndex + 1);
            // Errors at or past the x maximum are pinned to the right edge and drawn red; for
            // example, 25 with maxXValue 20 plots at 20.
            if (value[0] >= maxXValue) {
                value[0] = maxXValue;
                paint.setColor(0xFFFF0000);
            }
            // Percent values below the visible bottom, as after a zoom, are raised to it and also
            // drawn red.
            if (value[1] < graphRect.bottom) {
                value[1] = graphRect.bottom;
                paint.setColor(0xFFFF0000);
            }
            graph.getMapper().worldToScreen(value, deviceCoord);
            canvas.drawCircle(deviceCoord.x, deviceCoord.y, dotRadius, paint);
            // Segments join consecutive samples, and the first point has no predecessor.
            if(arrayIndex > 0) {
                canvas.drawLine(lastPoint.x, lastPoint.y, deviceCoord.x, deviceCoord.y, paint);
            }
            lastPoint.x = deviceCoord.x;
            lastPoint.y = deviceCoord.y;
        }
    }

    protected void updateData(RectF graphRect) {
        int numEvents;
        // update the data buffer
        onLoadViewBuffer();
        // get current number of data values
        numEvents = getTotalNumDataPoints();
        // get the buffer index of the x axis minimum value, to display event data
        startIndex = (int) Math.ceil(graphRect.left);
        // calculate number of values in view, to the left and right of the edges
        numVisiblePoints = (int) graphRect.right - (startIndex - 1);
        // limit numVisiblePoints to the available data
        if ((startIndex + numVisiblePoints) >= numEvents) {
            numVisiblePoints = (numEvents - (startIndex - 1));
        }
    }

    protected void onLoadViewBuffer() {
        headingErrors = sessionDBMgr.getHeadingErrors();
        float n=headingErrors.size();
        headingCDFErrors.clear();
        // An empty list leaves headingCDFErrors empty, which makes onDraw stop after the base
        // drawing.
        if(n==0) {
            return;
        }
        // sample the error at each percentile from 0 to 99
        for(float point=0;point <100;point++) {
            // Example: with 250 errors, point 50 gives index (int)(250 * 0.5) = 125. Because point
            // is at most 99, the index stays below n.
            int idx = (int)(float)((n*(point*0.01)));
            headingCDFErrors.add(headingErrors.get(idx));
        }

    }

    protected int getViewBufferDataSize() {
        return headingCDFErrors.size();
    }

    protected int getTotalNumDataPoints() {
        // Same as the view buffer size, at most 100, because all samples are loaded at once.
        return headingCDFErrors.size();
    }

    class LocSessionListenerImpl extends LocSessionListener {

        public LocSessionListenerImpl(Looper looper) {
            super(looper);
        }

        @Override
        public void onLocEvent(LocEvent locEvent) {
            // Only parsed position reports change the range; other event types are ignored.
            if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
                RectF graphRect = graph.getGraphRect();
                RectF dataRect = graph.getGraphDataExtent();
                boolean zoomAll = graph.isZoomAll() == true;
                float xMax = 0.0f;
                headingErrors = sessionDBMgr.getHeadingErrors();
                if(headingErrors.size()>0) {
                    // The last stored error plus 1 becomes the x maximum; for example, 7.5 gives
                    // 8.5, which is then raised to minXRange 10.
                    xMax = headingErrors.get(headingErrors.size()-1)+1.0f;
                }
                if(xMax<minXRange) {
                    xMax = minXRange;
                }
                boolean slidingViewWindow = false;

                // adjust the data rect's left-right span, as the data size
                // grows
                dataRect.left = 0;
                dataRect.bottom = 0;
                dataRect.top = maxYValue;
                dataRect.right = xMax;

                // In zoom-all mode the visible rect is snapped to the whole data range.
                if (zoomAll) {
                    graphRect.top = dataRect.top;
                    graphRect.bottom = dataRect.bottom;
                    graphRect.right = dataRect.right;
                    graphRect.left = dataRect.left;
                }

                // set slidingViewWindow true if the view window covers
                // exactly the data range
                slidingViewWindow = (dataRect.right == graphRect.right) &&
                    (dataRect.left == graphRect.left) &&
                    (dataRect.top == graphRect.top) && (dataRect.bottom == graphRect.bottom);

                // keep the x axis maximum in step with the data
                if (slidingViewWindow) {
                    // When the view shows the whole data range, the axis maximum follows xMax,
                    // while a zoomed-in view keeps its own range.
                    setMaxXValue((int)xMax);
                }


                graph.setDataExtent(dataRect);
                if(isShown())
                    invalidate();
            }
        }
    }
}
