/*
 * A custom Android view that plots horizontal position errors as a bullseye. It draws rings scaled
 * from a high percentile of the absolute errors, axes through the origin, one dot per valid
 * east/north error, and a line of error statistics. setSessionDBMgr must be called before the
 * first draw, because onDraw reads the manager directly. setLocStandardSession registers a
 * listener that invalidates the view on each parsed position report. Each redraw may change
 * maxError through setMaxError, which rebuilds graphRect and the world-to-screen mapping via
 * onLayoutChanged.
 */
package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.HorizError;
import com.qualcomm.qct.dlt.SessionDBMgr;
import com.qualcomm.qct.dlt.utils.graphics.CoordinateMapper;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;

import java.util.ArrayList;

public class BullseyePlotObsolete extends View {
	
	/**
	 * Half-width in meters of the square world area around the origin; it also sets the ring radii
	 * and the clamp limit for plotted points.
	 */
	protected int maxError = 50;// (default) in meters
	protected int minError = 10; // in meters
	/**
	 * Set to -1 until a valid error is seen. It then keeps the last valid absolute error across
	 * redraws, so the text still shows a value when the newest error is invalid.
	 */
	float lastAbsError = -1;
    protected int dotRadius = 3;
    String cepText = "";
    String numFixesText = "";
    /**
     * Rings are drawn at 0.8, 0.6, 0.4 and 0.2 of maxError, from (numEllipses - i) * 0.2.
     */
    static final int numEllipses = 4;
    protected LocStandardSession locStandardSession;
    protected LocSessionListenerImpl locSessionListenerImpl;
    protected CoordinateMapper mapper = new CoordinateMapper();
    protected SessionDBMgr sessionDBMgr;
    protected Paint axesPaint = new Paint();
    protected Paint ellipsePaint = new Paint();

    private RectF graphRect = new RectF();

    // An invisible rectangle in screen coordinates used for rendering the screen.
    protected RectF screenRect = new RectF();

    // An invisible rectangle in world coordinates used for rendering the screen.
    private RectF worldRect = new RectF();

    /**
     * getWidth and getHeight are still zero here, so the mapping built now is replaced once
     * onLayout runs with the real size.
     */
    public BullseyePlotObsolete(Context context, AttributeSet attrs) {
        super(context, attrs);
        axesPaint.setAntiAlias(true);
        ellipsePaint.setAntiAlias(true);
        
        RectF inputRect = new RectF();
        inputRect.left = maxError * -1;
        inputRect.top = maxError;
        inputRect.bottom = maxError * -1;
        inputRect.right = maxError;
        setGraphRect(inputRect);
    }

    public void setMaxError(int inError) {
		//normalize the input to 50m
    	inError = ((inError+50) / 50) * 50;
    	// Skipping an unchanged value avoids rebuilding the mapping on every draw, since onDraw
    	// calls this each time.
    	if ( maxError == inError)
    		return;
    	
    	maxError = inError;
    	// After rounding, this clamp only takes effect for results of zero or below, such as an
    	// input of -60, which rounds to 0.
    	if ( maxError < minError ) maxError = minError;
    	RectF inputRect = new RectF();
        inputRect.left = -maxError;
        inputRect.top = maxError;
        inputRect.bottom = -maxError;
        inputRect.right = maxError;
        setGraphRect(inputRect);
	}

	public void setSessionDBMgr(SessionDBMgr sdbMgr)
    {
    	sessionDBMgr = sdbMgr;
    }
    
    public void setLocStandardSession(LocStandardSession standardsession)
    {
    	locStandardSession = standardsession;
    	// The listener is built with the calling thread's Looper, so this should be called on a
    	// thread that has one.
    	locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
    	locStandardSession.addLocSessionListener(locSessionListenerImpl);
    }
    
    public RectF getGraphRect() {
        return graphRect;
    }

    /**
     * The fields are copied rather than keeping the caller's rectangle, so later edits to that
     * object don't move the plot.
     */
    public void setGraphRect(RectF rect) {
        graphRect.bottom = rect.bottom;
        graphRect.left = rect.left;
        graphRect.right = rect.right;
        graphRect.top = rect.top;
        onLayoutChanged(worldRect, graphRect);
    }
    
    /**
     * First maps graphRect to get a scale, then widens worldRect by the pixel room reserved for
     * axes. With both reserves at zero, worldRect ends up equal to graphRect.
     */
    protected void onLayoutChanged(RectF worldRect, RectF graphRect) {
        float yAxisPixWidth = 0, xAxisPixHeight = 0;

        screenRect.left = 0;
        screenRect.top = 0;
        screenRect.right = getWidth();
        screenRect.bottom = getHeight();

        mapper.setWorldToScreenMatrix(graphRect, screenRect, 2);

        // step 1. Calculate where the left axis X is mapped.
        worldRect.left = graphRect.left - mapper.getScreenToWorldScaleX() * yAxisPixWidth;

        //step 2. Calculate right coordinate.
        worldRect.right = graphRect.right;

        // step 3. Calculate bottom coordiante Y.
        worldRect.bottom = graphRect.bottom - (mapper.getScreenToWorldScaleY() * xAxisPixHeight);

        //step 4. Calculate top coordinate.
        worldRect.top = graphRect.top;

        // final step: Calculte new scale.
        mapper.setWorldToScreenMatrix(worldRect, screenRect, 2);
    }
    
    @Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        // The mapping depends on the view size, so it is rebuilt whenever layout runs.
        onLayoutChanged(worldRect, graphRect);
    }

	@Override
	public void onDraw(Canvas canvas) {
	    if (!isShown()) {
	        return;
	    }
	    
		float[] worldCoord = new float[2];
		Point offset = new Point();
		axesPaint.setColor(Color.GRAY);
		
		Paint textPaint = new Paint();
		RectF rect = new RectF();
		textPaint.setColor(Color.WHITE);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(DLTApplication.getInstance().getTextSize() + 4);
		textPaint.setFakeBoldText(true);
		
        ArrayList<Float> absErrors = sessionDBMgr.getHorizAbsoluteErrors();
		int horizAbsErrCount = sessionDBMgr.getHorizAbsoluteErrorCount();
		float cep50 = 0;
		float cep68 = 0;
		float cep95 = 0;

		if(horizAbsErrCount > 0)
		{
	        // Each statistic is the entry at that fraction of the count. With 10 errors, the
	        // indices are 5, 6 and 9; with 1 error, all three are index 0.
	        cep50 = absErrors.get((int)((horizAbsErrCount * 0.5)));
	        cep68 = absErrors.get((int)((horizAbsErrCount * 0.68)));
	        cep95 = absErrors.get((int)((horizAbsErrCount * 0.95)));
	        // Adds a 25% margin before rounding. For example, a cep95 of 30 gives 37, which
	        // setMaxError turns into a 50 m plot.
	        int inNewError = (int)(cep95 * 1.25); // margin
	        setMaxError(inNewError);
		}
		// draw circles	
		ellipsePaint.setStyle(Paint.Style.STROKE);
		ellipsePaint.setStrokeWidth(3);
		Point p = new Point();
		Point textLoc = new Point();
		worldCoord[0] = 0;
		worldCoord[1] = 0;
		// offset is the screen position of the world origin, used as the centre of every ring and
		// axis.
		mapper.worldToScreen(worldCoord, offset);
		for (int i = 0; i < numEllipses; i++) 
		{
			float radius = (float) (maxError*(((numEllipses - i) * 0.2)));
			String circleText = Integer.toString((int) radius) + "m";
			// Rings alternate dark red and gray, starting with the outermost. With maxError 50,
			// the 40 m and 20 m rings are red.
			if (i % 2 == 0) 
			{
				ellipsePaint.setColor(Color.rgb(160, 0, 0));
			} 
			else 
			{
				ellipsePaint.setColor(Color.GRAY);
			}
			// ellipse in question may not be centered at the origin
			worldCoord[0] = -radius;
			worldCoord[1] = 0;
			mapper.worldToScreen(worldCoord, p);
			rect.left = p.x;
			worldCoord[0] = radius;
			worldCoord[1] = 0;
			mapper.worldToScreen(worldCoord, p);
			rect.right = p.x;
			worldCoord[0] = 0;
			worldCoord[1] = -radius;
			mapper.worldToScreen(worldCoord, p);
			rect.bottom = p.y;
			worldCoord[0] = 0;
			worldCoord[1] = radius;
			mapper.worldToScreen(worldCoord, p);
			rect.top = p.y;
			// The circle is centred on offset, and its radius is scaled by the X factor alone.
			canvas.drawCircle(offset.x, offset.y, radius*mapper.getWorldToScreenScaleX(), ellipsePaint);

			worldCoord[0] = 0;
			worldCoord[1] = radius;
			// Each ring's label is placed at the top of that ring.
			mapper.worldToScreen(worldCoord, textLoc);
			canvas.drawText(circleText, textLoc.x, textLoc.y, textPaint);
			
		}

		canvas.drawLine(offset.x - getWidth()/2, offset.y, offset.x+ getWidth()/2, offset.y, axesPaint);
		canvas.drawLine(offset.x, offset.y - getHeight()/2, offset.x,offset.y + getHeight()/2, axesPaint);
		
		ArrayList<HorizError> horizErrors = sessionDBMgr.getHorizErrors();
		// Returning here when there are no absolute errors keeps the later count - 1 indexing from
		// running on empty lists.
		if(sessionDBMgr.getHorizAbsoluteErrorCount() == 0) return;
		
		Point pErrorInScreen = new Point();
		axesPaint.setStyle(Paint.Style.FILL);
		
		for(int i = 0; i < horizErrors.size(); i++)
		{
			boolean overflowed = false;
			if(horizErrors.get(i).isValid() != true) continue;
			
			worldCoord[0] = horizErrors.get(i).getErrEast();
			worldCoord[1] = horizErrors.get(i).getErrNorth();
			// East or north errors beyond +maxError or below -maxError are pinned to the edge and
			// flagged, so they are drawn in red or magenta instead of leaving the plot.
			if(horizErrors.get(i).getErrEast() > maxError)
			{
				worldCoord[0] = maxError;
				overflowed = true;
			}
			else if(horizErrors.get(i).getErrEast() < -maxError)
			{
				worldCoord[0] = -maxError;
				overflowed = true;
			}
			
			if(horizErrors.get(i).getErrNorth() > maxError)
			{
				worldCoord[1] = maxError;
				overflowed = true;
			}
			else if(horizErrors.get(i).getErrNorth() < -maxError)
			{
				worldCoord[1] = -maxError;
				overflowed = true;
			}
			
			mapper.worldToScreen(worldCoord, pErrorInScreen);
			
			// Clamped points show the newest as a 2 px magenta dot and older ones as 3 px red
			// dots.
			if( overflowed )
			{
				if(i == (horizErrors.size() - 1)) // last point (most recent)
				{
					dotRadius = 2;
					axesPaint.setColor(Color.MAGENTA);
				}
				else
				{
					dotRadius = 3;
					axesPaint.setColor(Color.RED);
				}
				canvas.drawCircle(pErrorInScreen.x, pErrorInScreen.y, dotRadius, axesPaint);//draw one at input max error
			}
			else
			{
				// The newest in-range point gets an 8 px white disk with a black outline and a 2
				// px black centre; older ones are 3 px green dots.
				if(i == (horizErrors.size() - 1)) // last point (most recent)
				{
					dotRadius = 2;
					axesPaint.setColor(Color.WHITE);
					canvas.drawCircle(pErrorInScreen.x, pErrorInScreen.y, dotRadius*4, axesPaint);
					axesPaint.setColor(Color.BLACK);
					axesPaint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(pErrorInScreen.x, pErrorInScreen.y, (float)dotRadius*4, axesPaint);
					axesPaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(pErrorInScreen.x, pErrorInScreen.y, dotRadius, axesPaint);
				}
				else
				{
					dotRadius = 3;
					axesPaint.setColor(Color.GREEN);
					canvas.drawCircle(pErrorInScreen.x, pErrorInScreen.y, dotRadius, axesPaint);
				}
			}
		}
		
		
		// draw error text
		cepText = "";
		// getHorizErrorCount() - 1 is used as the index of the newest element of horizErrors.
		HorizError error = horizErrors.get(sessionDBMgr.getHorizErrorCount()-1);
		if(error.isValid())
			lastAbsError = error.getErrAbsolute();
		
		if(lastAbsError == -1) cepText += "HE: N/A";
		else cepText += "HE: " + String.format("%.1f", lastAbsError);
		
		// MAX is the final entry of the absolute error list.
		cepText += ", MAX: " + String.format("%.1f", absErrors.get((horizAbsErrCount - 1)));
		
		cepText += ", CEP: " + String.format("%.1f/%.1f/%.1f", cep50, cep68, cep95); 
	
		// The statistics line sits at the bottom-left corner of the world square, 10 px higher.
		// The count below it sits at the top-left corner, 20 px lower.
		worldCoord[0] = -maxError;
		worldCoord[1] = -maxError;
		mapper.worldToScreen(worldCoord, textLoc);
		textPaint.setTextSize(DLTApplication.getInstance().getTextSize() + 7);
		canvas.drawText(cepText, textLoc.x, textLoc.y-10, textPaint);
		
		numFixesText = "#Errs: " + Integer.toString(horizErrors.size());
		worldCoord[0] = -maxError;
		worldCoord[1] = maxError;
		mapper.worldToScreen(worldCoord, textLoc);
		canvas.drawText(numFixesText, textLoc.x, textLoc.y + 20, textPaint);
	}
	
	class LocSessionListenerImpl extends LocSessionListener {
		
		public LocSessionListenerImpl(Looper looper)
		{
			super(looper);
		}
		
        @Override
        public void onLocEvent(LocEvent event) {
        	// Only parsed position reports cause a redraw, and only while the view is shown;
        	// onDraw also returns early when it isn't.
        	if( event.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT)
        	{
        		if(BullseyePlotObsolete.this.isShown())
        		{
        			BullseyePlotObsolete.this.invalidate();
        		}
        	}
        }
    }
}
