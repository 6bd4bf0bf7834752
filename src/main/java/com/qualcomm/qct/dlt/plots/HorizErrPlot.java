package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qualcomm.qct.dlt.HorizError;
import com.qualcomm.qct.dlt.PosInfoTabLocSessionListener;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;

import java.util.ArrayList;

public class HorizErrPlot extends ParsedPosBasePlot {
    protected ArrayList<HorizError> horizErrors = new ArrayList<HorizError>();

    /**
     * The constructor of HorizErrPlot
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     */
    public HorizErrPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, which has already built the graph that setMaxYValue updates.
        setMaxYValue(100);
    }

    @Override
    protected float onGetYCoord(int numArrIndex) {
        // Entries without a valid error are placed at maxYValue, the top of the range, rather than
        // at zero.
        if(horizErrors == null) {
            return maxYValue;
        }
        if(horizErrors.get(numArrIndex).isValid()) {
            return horizErrors.get(numArrIndex).getErrAbsolute();
        } else {
            return maxYValue;
        }
    }

    @Override
    protected int getViewBufferDataSize () {
        return horizErrors.size();
    }

    @Override
    protected void onLoadViewBuffer (int startIndex, int numPoints) {
        sessionDBMgr.getHorizErrors(startIndex, numPoints, horizErrors);
    }

    protected int getTotalNumDataPoints() {
        return sessionDBMgr.getHorizErrorCount();
    }

    @Override
    protected float getYValue(ParsedPositionLocEvent event) {
        // An error is returned only for status 0 events when a listener instance exists. Otherwise
        // 0 is returned, which never raises maxYValue.
        if(event.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS && PosInfoTabLocSessionListener.getInstance() != null) {
            return PosInfoTabLocSessionListener.getInstance().getHorizontalError(event);
        } else {
            return 0;
        }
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
            return;
        }
        super.onDraw(canvas);

    }
}
