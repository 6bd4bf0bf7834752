package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qualcomm.qct.locapi.ParsedPositionLocEvent;

import java.util.ArrayList;

/** The Horizontal Uncertainty Graph is responsible for displaying
 * the circular horizontal uncertainty of each parsed position. This class is a child class
 * of ParsedPosBasePlot class and overrides and implements various graph-specific
 * methods.
 */

public class HorizontalUncPlot extends ParsedPosBasePlot {
    protected ArrayList<ParsedPositionLocEvent> parsedEvents = new ArrayList<ParsedPositionLocEvent>();

    /**
     * The constructor of HorizontalUncPlot.
     * @param context - The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs - The attributes of the XML tag that is inflating the view.
     */
    public HorizontalUncPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float onGetYCoord(int numArrIndex) {
        ParsedPositionLocEvent event = parsedEvents.get(numArrIndex);
        // An invalid uncertainty is plotted at maxYValue, so it shows at the top edge instead of
        // as zero.
        if(!event.isValidHor_unc_circular())
            return maxYValue;
        else
            return event.getHor_unc_circular();
    }

    @Override
    protected int getViewBufferDataSize () {
        return parsedEvents.size();
    }

    @Override
    protected void onLoadViewBuffer (int startIndex, int numPoints) {
        sessionDBMgr.getParsedPositionLocEvents(startIndex, numPoints, parsedEvents);
    }

    protected int getTotalNumDataPoints() {
        return sessionDBMgr.getNumParsedPositionLocEvents();
    }

    @Override
    protected float getYValue(ParsedPositionLocEvent event) {
        float retVal = 0;
        // Returns 0 unless the session status is 0 and the uncertainty is valid, so such events
        // never raise maxYValue.
        if (event.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS && event.isValidHor_unc_circular()) {
            retVal = event.getHor_unc_circular();
        }
        return retVal;
    }

    /**
     * This method load new data, insert new data points on canvas into graph, and erase all
     * old screen contents.
     *
     * @param canvas The canvas on which the background will be drawn
     */
    public void onDraw(Canvas canvas) {

        // make sure we are visible
        if (!isShown()) {
            // Hidden views skip the base draw, which would otherwise reload points from
            // sessionDBMgr.
            return;
        }
        super.onDraw(canvas);
    }
}
