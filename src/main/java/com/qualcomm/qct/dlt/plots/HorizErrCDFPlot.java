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
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.dlt.utils.SessionListenerBinding;

import java.util.ArrayList;

/**
 * This class is a view that shows a plot of the Horizontal Error CDF
 * Based on the DynamicGraphView class, it first creates a graph, and load data from
 * location events and update the graphical content
 *
 */
public class HorizErrCDFPlot extends DynamicGraphView {
    protected SessionDBMgr sessionDBMgr;
    protected LocStandardSession locStandardSession;
    protected LocSessionListenerImpl locSessionListenerImpl;
    private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);

    protected Paint paint;
    protected int startIndex = 1;
    protected int numVisiblePoints = 10;
    /**
     * Largest error drawn on the x axis; larger errors are drawn at this value in red.
     */
    protected int maxXValue = 20;
    protected int maxYValue = 100;
    /**
     * Lower bound for the x range, so a session with small errors still shows at least 0 to 10.
     */
    protected int minXRange = 10;
    protected int dotRadius = 3;
    protected ArrayList<Float> horizErrors = new ArrayList<Float>();
    /**
     * Holds exactly 100 samples, one per percentile, or none when there are no errors.
     */
    protected ArrayList<Float> horizCDFErrors = new ArrayList<Float>();
    protected Point lastPoint = new Point();

    /**
     * This method inflates the HorizErrCDFPlot by creating Paints for drawing graphs, and instantiates
     * a graph
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     */
    public HorizErrCDFPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so the graph built here is the one later used by setMaxXValue, onDraw
        // and the listener.
        onInitiateGraph();
    }

    /**
     * Sets both the visible range and the data extent to 0..maxXValue on x and 0..maxYValue on y.
     * Keeping them equal lets the listener keep treating the graph as fully shown.
     */
    protected void setMaxXValue(int maxXValue) {
        // get the current GraphRect for updating(setting x range).
        RectF graphRect = graph.getGraphRect();
        RectF graphDataExtent = graph.getGraphDataExtent();

        // y range is move up
        graphRect.top = maxYValue;
        graphDataExtent.top = maxYValue;

        // update the maxXValue instance with the input value
        this.maxXValue = maxXValue;
        // x range is move right
        graphRect.right = this.maxXValue;
        graphDataExtent.right = this.maxXValue;

        // set the GraphRect with new values
        graph.setDataExtent(graphDataExtent);
        graph.setGraphRect(graphRect);
    }

    /**
     * This method creates a graph, gives it a scheme to draw the content by setting the possib
     * range of the x,y values and offsets between axis and the drawn screen content.
     */
    protected void onInitiateGraph() {
        // set up instances for generating a graph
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
        graphDataExtent.left = 0;
        graphDataExtent.bottom = 0;
        // y is the percentile, 1 to 100, so the top stays at maxYValue.
        graphDataExtent.top = maxYValue;
        graphDataExtent.right = maxXValue;
        graph.setDataExtent(graphDataExtent);

        // the range of x will be changed with the volume of data loaded
        graphRect.left = 0;
        graphRect.bottom = 0;
        graphRect.top = maxYValue;
        graphRect.right = maxXValue;
        graph.setGraphRect(graphRect);

        // Measure the space between the axes and the drawn content from the width
        // of the tick label text
        int axisFontSize = 20;
        paint.setTextSize(axisFontSize);
        // The left pad fits one digit and the right pad two, at the same size 20 as the tick
        // labels.
        paddingRect.left = (int)paint.measureText("0");
        paddingRect.right = (int)paint.measureText("00");

        // set the measured value to up and down edge
        paddingRect.bottom = paddingRect.top = (int)Math.abs(paint.getFontMetrics().ascent) ;
        graph.setPaddingRect(paddingRect);


    }

    public void setSessionDBMgr(SessionDBMgr sessionDBMgr) {
        this.sessionDBMgr = sessionDBMgr;
    }

    /**
     * This method returns the X value of a point in the CDF view buffer.
     *
     * @param numArrIndex - the index of updating element
     * @return x coordinate which is a horizontal error in this plot
     */
    protected float onGetXCoord(int numArrIndex) {
        // return the horizontal error at the given percentile of the view buffer
        return horizCDFErrors.get(numArrIndex);
    }
    /**
     * This method registers the DynamicGraphView with the LocStandardSession and listen for loc
     * session events
     *
     * @param locStandardSession The LocStandardSession object with which the DynamicGraphView
     *                           will register with.
     */
    public void setLocStandardSession(LocStandardSession locStandardSession) {
        this.locStandardSession = locStandardSession;
        // The listener is bound to the calling thread's Looper; Looper.myLooper() returns null on
        // a thread without one.
        locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
        sessionListenerBinding.bind(locStandardSession, locSessionListenerImpl);
    }

    @Override
    /**
     * This method load new data, insert new data points on canvas into graph, and erase all
     * old screen contents.
     *
     * @param canvas The canvas on which the background will be drawn
     */
    public void onDraw(Canvas canvas) {
        // make sure we are visible
        if (!isShown()) {
            return;
        }

        // update rect has to be called regardless buffer size
        RectF graphRect = graph.getGraphRect();
        updateData(graphRect);

        // get the number of points to be drawn
        int viewBufferSize = getViewBufferDataSize();

        super.onDraw(canvas);

        // we can't draw the data if the number of points is 0 since data extent
        // of graph is still not set
        if(viewBufferSize == 0) return;

        float[] coordinates = new float[2];
        Point screenPoint = new Point();
        Point lastPoint = new Point(); // we'll keep point to know where we last drew
        for(int i = 0; i < viewBufferSize; i++) {
            // draw the dot
            paint.setColor(Color.GREEN);

            // get the x coordinate
            coordinates[0] = onGetXCoord(i);
            // y is the percentile: buffer index 0 is plotted at 1 and index 99 at 100.
            coordinates[1] = i+1;

            // Errors at or beyond the x limit are pinned to the right edge and drawn red.
            if(coordinates[0] >= maxXValue) {
                coordinates[0] = maxXValue;
                paint.setColor(Color.RED);
            }

            if(coordinates[1] < graphRect.bottom) {
                coordinates[1] = graphRect.bottom; // but make sure we don't go outside the graph
                paint.setColor(Color.RED);
            }

            graph.getMapper().worldToScreen(coordinates, screenPoint);
            canvas.drawCircle(screenPoint.x, screenPoint.y, dotRadius, paint);
            if(i > 0) {
                // draw a line connecting to the last point
                canvas.drawLine(lastPoint.x, lastPoint.y, screenPoint.x, screenPoint.y, paint);
            }

            // update last point
            lastPoint.x = screenPoint.x;
            lastPoint.y = screenPoint.y;
        }
    }

    protected void updateData(RectF graphRect) {
        // first we need to update the view buffer
        onLoadViewBuffer();

        // For left 1.2 and right 20, startIndex is 2 and numVisiblePoints is 19. With 15 points in
        // total, 2 + 19 reaches 15, so the count is cut to 14.
        int totalNumDataPoints = getTotalNumDataPoints(); // we need this for checking if we dropped data out of visible viewport
        // the startIndex is the left-most index value of the visible viewport
        // NOTE: getGraphRect().left returns a value that is the Graph., ex. 1.5, and 1.5 actually corresponds
        // to the second element in the collection
        startIndex = (int)Math.ceil(graphRect.left); // if left is currently 1.2 we need to round up to an integer value
        // the output ranges from 1 to N
        numVisiblePoints = (int)graphRect.right - (startIndex - 1);
        if((startIndex + numVisiblePoints) >= totalNumDataPoints) {
            numVisiblePoints = totalNumDataPoints - (startIndex - 1);
        }
    }

    /**
     * Samples the error list, treated as sorted ascending, at 100 evenly spaced positions. The
     * index is floor(size * i / 100), which is always below size because i stops at 99. With 3
     * errors, percentiles 0 to 33 take index 0, 34 to 66 take index 1, and 67 to 99 take index 2.
     */
    protected void onLoadViewBuffer () {
        // take the error at every percentile from 0 to 99
        horizErrors = sessionDBMgr.getHorizAbsoluteErrors();
        float horizErrorsSize = horizErrors.size();
        horizCDFErrors.clear();
        // With no errors the buffer stays empty, and onDraw draws only the axes.
        if(horizErrorsSize == 0) {
            return;
        }
        for(float i = 0; i < 100; i++) {
            float f_cdf = (float) (horizErrorsSize * (i * 0.01)); // (i/100)
            int index_cdf = (int) f_cdf;
            horizCDFErrors.add(horizErrors.get(index_cdf));
        }
    }

    protected int getViewBufferDataSize () {
        return horizCDFErrors.size();
    }

    protected int getTotalNumDataPoints() {
        return horizCDFErrors.size();
    }


    class LocSessionListenerImpl
            extends LocSessionListener {
        public LocSessionListenerImpl(Looper looper) {
            super(looper);
        }

        @Override
        public void onLocEvent(LocEvent locEvent) {
            // Only type 1 events reshape the graph; all others are ignored.
            if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
                boolean zoomAll = false;

                RectF graphRect = graph.getGraphRect();
                RectF graphDataExtent = graph.getGraphDataExtent();

                // reload the horizontal errors from the session db
                horizErrors = sessionDBMgr.getHorizAbsoluteErrors();

                // we need to first update the X Range of the graph - graph could be
                // different due to incoming data...
                float yMax = 0;
                // Get the X axis NEW range: since the errors are ordered, we take the last element
                if (horizErrors.size() > 0) {
                    // The last element is taken as the largest error. Adding one before the int
                    // cast in setMaxXValue keeps it inside the range: 12.7 gives 13.7 and a limit
                    // of 13.
                    yMax = horizErrors.get(horizErrors.size()-1) + 1; // since it ceils the value...
                }
                // use minXRange if larger..
                if(yMax < minXRange) {
                    yMax = minXRange;
                }

                // at the first place, the "graphRect" and "graphDataExtent" have the same
                // initial value
                if (graph.isZoomAll()) {
                    zoomAll = true;
                }

                // the data extent covers the whole range of errors
                graphDataExtent.left = 0;
                graphDataExtent.bottom = 0;
                graphDataExtent.top = maxYValue;
                graphDataExtent.right = yMax;

                // when fully zoomed out, the visible range follows the new data extent
               if(zoomAll == true) {
                   graphRect.top = graphDataExtent.top;
                   graphRect.bottom = graphDataExtent.bottom;
                   graphRect.right = graphDataExtent.right;
                   graphRect.left = graphDataExtent.left;
               }
                // maxXValue follows the data only while the whole extent is visible. While zoomed
                // in, the user's range is kept and points past maxXValue stay pinned in red.
                if((graphDataExtent.right == graphRect.right)
                        &&(graphDataExtent.left == graphRect.left)
                        &&(graphDataExtent.top == graphRect.top)
                        &&(graphDataExtent.bottom == graphRect.bottom)) {
                    setMaxXValue((int) yMax);
                }
                graph.setDataExtent(graphDataExtent);

                // Hidden views skip invalidate; onDraw reloads the errors on its next run anyway.
                if (HorizErrCDFPlot.this.isShown()) {
                    // update the physical screen
                    HorizErrCDFPlot.this.invalidate();
                }
            }
        }
    }

}
