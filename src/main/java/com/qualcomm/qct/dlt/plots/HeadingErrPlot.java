/*
 * Plots heading error per position report over the window handled by ParsedPosBasePlot, with the y
 * axis set to 0..360 in the constructor. onLoadViewBuffer fills headingErrors with count errors
 * starting at startIndex, and onGetYCoord and getViewBufferDataSize read that list. getYValue
 * derives a value directly from a parsed position event.
 */
package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.qualcomm.qct.dlt.PosInfoTabLocSessionListener;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;

import java.util.ArrayList;

public class HeadingErrPlot extends ParsedPosBasePlot {
    protected ArrayList<Float> headingErrors = new ArrayList<Float>();

    public HeadingErrPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxYValue(360);
    }

    protected float onGetYCoord(int arrayIndex) {
        if(headingErrors==null) {
            // With no list, the point is placed at the top of the y axis.
            return maxYValue;
        } else {
            return headingErrors.get(arrayIndex);
        }
    }

    protected int getViewBufferDataSize() {
        return headingErrors.size();
    }

    @Override
    protected void onLoadViewBuffer(int startIndex, int count) {
        sessionDBMgr.getHeadingErrors(startIndex, count, headingErrors);
    }

    protected int getTotalNumDataPoints() {
        return sessionDBMgr.getHeadingErrorCount();
    }

    protected float getYValue(ParsedPositionLocEvent event) {
        // Sessions that did not succeed, or a missing listener instance, yield 0.
        if (event.getSession_status() == ParsedPositionLocEvent.SESSION_STATUS_SUCCESS) {
            if (PosInfoTabLocSessionListener.getInstance() != null) {
                return PosInfoTabLocSessionListener.getInstance().getHeadingError(event);
            }
        }
        return 0.0f;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isShown()) return;
        super.onDraw(canvas);
    }
}
