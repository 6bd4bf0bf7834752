package com.qualcomm.qct.dlt.utils.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.dlt.utils.graphics.CoordinateMapper;

import java.util.ArrayList;

/**
 * Axis renderer that chooses tick spacing from the axis length in pixels and the estimated label
 * size. Labels can be numbers, UTC times of day, or item names.
 */
public class AutoAxisRenderer 
extends AxisRenderer
{
    protected static final String TAG = AutoAxisRenderer.class.getSimpleName();
    
    /**
     * Labels show the tick value as a decimal number.
     */
    public static final int AXIS_TYPE_FORMAT_DIGITS = 1;
    /**
     * Tick values are seconds since 1970, shown as UTC HH:mm:ss.
     */
    public static final int AXIS_TYPE_FORMAT_TIME = 2;
    /**
     * Tick value n shows itemLabels[n]. Positions past the list keep the numeric label.
     */
    public static final int AXIS_TYPE_FORMAT_ITEMS = 3;
    /**
     * Upper bound on the number of tick intervals along one axis.
     */
    public static final int AXIS_MAX_NUM_INCREMENT = 10;
    
    /**
     * Zero means the tick increment is not forced to a multiple.
     */
    protected float tickIncrementMultiple = 0;
    protected int maxTickSignificantDigits = -1; // -1 means undefined
    
    protected float tickTextWidthPix = 0;
    protected float tickTextHeightPix = 0;
    protected int tickTextAscent = 0;
    protected float padding = 0;
    protected float axisLengthPix = 0;
    protected float minValue = 0;
    protected float maxValue = 0;
    protected float tickIncrement = 1;
    protected int typeFormat = 1;
    protected boolean bHideLabel = false;
    protected ArrayList<String> itemLabels = new ArrayList<String>();
    
    public AutoAxisRenderer(Graph graph, int axisDirection)
    {
        super(graph, axisDirection);
        this.axisDirection = axisDirection;
        this.paint = new Paint();
    }
    
    public int getTypeFormat()
    {
		return typeFormat;
	}

	public void setTypeFormat(int typeFormat)
	{
		this.typeFormat = typeFormat;
	}
	
	public boolean getbHideLabel()
    {
		return bHideLabel;
	}

	public void setbHideLabel(boolean bHideLabel)
	{
		this.bHideLabel = bHideLabel;
	}
	
	public void ItemLabelsClear()
	{
		itemLabels.clear();
	}
	
	public void ItemLabelsAdd(String strItem)
	{
		itemLabels.add(strItem);
	}

	public Paint getPaint()
    {
        return this.paint;
    }
    
    public void setPaint(Paint paint)
    {
        this.paint = paint;
    }
    
    public float getTickIncrementMultiple()
    {
        return this.tickIncrementMultiple;
    }
    
    public void setTickIncrementMultiple(float tickIncrementMultiple)
    {
        this.tickIncrementMultiple = tickIncrementMultiple;
    }
    
    public int getMaxTickSignificantDigits()
    {
        return this.maxTickSignificantDigits;
    }
    
    public void setMaxTickSignificantDigits(int maxTickSignificantDigits)
    {
        this.maxTickSignificantDigits = maxTickSignificantDigits;
    }
    
    /**
     * Pixel thickness across the axis. X-axis time and item labels are drawn rotated, so their
     * text width counts. Numeric X labels add only their height. Y labels always add their width.
     */
    @Override
    public int getAxisWidth()
    {
        float width = tickLen + tickMargin;
               

        if (false == bHideLabel)
        {
            if ( AXIS_DIRECTION_X == axisDirection )
            {
            	if (typeFormat == AXIS_TYPE_FORMAT_TIME || typeFormat == AXIS_TYPE_FORMAT_ITEMS)
            	{
                    width += getTickTextWidthPix();
            	}
            	else
            	{
                    width += getTickTextHeigthPix();
            	}
            }
            else
            {
                width += getTickTextWidthPix();
            }
        }

        return (int)width;
    }

    public float getTickTextWidthPix()
    {
        return this.tickTextWidthPix;
    }
    
    public float getTickTextHeigthPix()
    {
        return this.tickTextHeightPix;
    }

    @Override
    public void onDrawAxis(Canvas canvas)
    {
        paint.setColor(this.penColor);
        if ( AXIS_DIRECTION_X == axisDirection )
        {
            onDrawXAxis(canvas);
        }
        else
        {
            onDrawYAxis(canvas);
        }
    }

    protected void onDrawXAxis(Canvas canvas)
    {
        float[] coords = new float[2];
        
        Point startPoint = new Point(); // Allocate objects initially then re-use them.
        Point endPoint = new Point();   // Allocate objects initially then re-use them.
        
        RectF graphRect = graph.getGraphRect();
        RectF graphDataExtent = graph.getGraphDataExtent();
        CoordinateMapper mapper = graph.getMapper();

        // Get location of axis.
        coords[0] = graphRect.left;
        coords[1] = graphRect.bottom;
        mapper.worldToScreen(coords, startPoint);
        coords[0] = graphRect.right;
        coords[1] = graphRect.bottom;
        mapper.worldToScreen(coords, endPoint);

        // Configure pen.
        paint.setColor(this.penColor);
        paint.setTextAlign(Paint.Align.CENTER);

        // Draw tick marks and text for that tick.
        for (double xPosD = this.getStartTickValue(graphDataExtent.left, graphRect.left);
             xPosD <= graphRect.right;
             xPosD += this.tickIncrement)
        {
            float xPos = (float) xPosD;
            // Skip ticks left of the graph.
            if (xPos < graphRect.left)
            {
                continue;
            }

            // Get string text for this tick.
            String label = Float.toString(xPos);
            
            if ( -1 != maxTickSignificantDigits )
            {
                label = truncateToSignificantDigits(label);
            }
            
            if (typeFormat == AXIS_TYPE_FORMAT_TIME)
            {
            	// Format the label as a time from seconds
            	long utcTimeMs = (long) (1000.0f * xPos);
            	label = GpsDateTime.getUTCTimeString(utcTimeMs, false);
            }
            else if (typeFormat == AXIS_TYPE_FORMAT_ITEMS)
            {
            	int xPosItem = (int) xPos;
            	if (xPosItem >= 0 && xPosItem < itemLabels.size())
            	{
            		label = itemLabels.get(xPosItem);
            	}
            }
            
            // Compute pixel coordinates for this data value's tick marker.
            coords[0] = xPos;
            coords[1] = graphRect.bottom;
            mapper.worldToScreen(coords, startPoint);

            // Draw this tick marker.
            endPoint.x = startPoint.x;
            endPoint.y = startPoint.y + this.tickLen;
            paint.setColor(this.penColor);
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);

            // Draw the text for this data tick.
            if (false == this.bHideLabel)
            {
                paint.setTextSize(this.textSize);

                // Places the label baseline below the tick by the text ascent plus the margin, so
                // the tallest glyph clears the tick.
                endPoint.y += this.tickTextAscent + this.tickMargin;

                if (typeFormat == AXIS_TYPE_FORMAT_TIME || typeFormat == AXIS_TYPE_FORMAT_ITEMS)
                {
                    float textSize = this.textSize;

                    paint.setTextSize(textSize -1); 

                    // Rotating 90 degrees runs long labels downward from the tick. save/restore
                    // keeps the rotation and translation from affecting later drawing.
                    canvas.save();

                    canvas.translate(endPoint.x, endPoint.y);

                    canvas.rotate(90.0f);
                    canvas.drawText(label, 12, 5, paint); 

                    canvas.restore();
                    
                    // Restores the text size after the temporary one-point reduction for rotated
                    // labels.
                    paint.setTextSize(this.textSize);
                }
                else
                {
	            	            	
                	canvas.drawText(label, endPoint.x, endPoint.y, paint);
                }
            } 
            
            // Draw the major grid line
            coords[0] = xPos;
            coords[1] = graphRect.top;
            mapper.worldToScreen(coords, endPoint);      
            paint.setColor(this.graphlinePenColor);      	
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);
        }
    }

    protected void onDrawYAxis(Canvas canvas)
    {
        // Compute y vertical adjustment.
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        // The font ascent is negative, so halfTextHeight is negative. Subtracting it below moves
        // the baseline down by half the text height, centring the label on the tick.
        int halfTextHeight = (int)(fontMetrics.ascent / 2.0f);
        
        float[] coords = new float[2];
        
        Point startPoint = new Point(); // Allocate objects initially then re-use them.
        Point endPoint = new Point();   // Allocate objects initially then re-use them.
        
        RectF graphRect = graph.getGraphRect();
        RectF graphDataExtent = graph.getGraphDataExtent();
        CoordinateMapper mapper = graph.getMapper();

        // Get location of axis.
        coords[0] = graphRect.left;
        coords[1] = graphRect.bottom;
        mapper.worldToScreen(coords, startPoint);
        coords[0] = graphRect.left;
        coords[1] = graphRect.top;
        mapper.worldToScreen(coords, endPoint);

        // Configure pen.
        paint.setColor(this.penColor);
        paint.setTextAlign(Paint.Align.RIGHT);

        // Draw tick marks and text for that tick.
        for (float yPos = this.getStartTickValue(graphDataExtent.bottom, graphRect.bottom);
             yPos <= graphRect.top;
             yPos += this.tickIncrement)
        {
            // Get string text for this tick.
            String label = Float.toString(yPos);
            
            if ( -1 != maxTickSignificantDigits )
            {
                label = truncateToSignificantDigits(label);
            }
            
            if (typeFormat == AXIS_TYPE_FORMAT_ITEMS)
            {
            	int yPosItem = (int) yPos;
            	if (yPosItem >= 0 && yPosItem < itemLabels.size())
            	{
            		label = itemLabels.get(yPosItem);
            	}
            }

            // Compute pixel coordinates for this data value's tick marker.
            coords[0] = graphRect.left;
            coords[1] = yPos;
            mapper.worldToScreen(coords, startPoint);

            // Draw this tick marker.
            endPoint.y = startPoint.y;
            endPoint.x = startPoint.x - this.tickLen;
            paint.setColor(this.penColor);
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint);

            // Draw the text for this data tick.
            if (false == this.bHideLabel)
            {
                paint.setTextSize(this.textSize);
                canvas.drawText(label,
                                endPoint.x - this.tickMargin,
                                endPoint.y - halfTextHeight,
                                paint);
            }
            
            // Draw the major grid line
            coords[0] = graphRect.right;
            coords[1] = yPos;
            mapper.worldToScreen(coords, endPoint); 
            paint.setColor(this.graphlinePenColor);
            canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, paint); 
        }
    }
    
    /**
     * Despite the name, this limits digits after the decimal point. Examples with limit 2:
     * "3.14159" becomes "3.14" and "5" becomes "5.00". With limit 0, "2.5" becomes "2".
     */
    String truncateToSignificantDigits(String label)
    {
        // Truncate to number of significant digits.
        int decPos = label.indexOf('.');
        if ( -1 != decPos && 0 == maxTickSignificantDigits )  // Truncate to 0 digits past deciman point means no decimal point.
        {
            label = label.substring(0, decPos);
        }
        else if ( -1 != decPos ) // Don't truncate if no decimal point.
        {
            int digitsAfterDecimal = label.length() - decPos - 1;
            
            if ( digitsAfterDecimal < 1 ) // No digits past decimal point.
            {
                for (int i = 0; i < maxTickSignificantDigits; i++)
                {
                    label += "0";
                }
            }

            if ( digitsAfterDecimal > maxTickSignificantDigits ) // More digits after decimal point than the maximum significant digits.
            {
                label = label.substring(0, decPos + 1 + maxTickSignificantDigits);
            }
        }
        else // Don't have a decimal point.
        {
            label += ".";
            
            for (int i = 0; i < maxTickSignificantDigits; i++)
            {
                label += "0";
            }
        }
        
        return label;
    }
    
    /**
     * Text dimensions must be computed before the tick increment, because calcTickIncrement reads
     * tickTextWidthPix and tickTextHeightPix.
     */
    @Override
    public void onLayoutChanged(RectF graphRect)
    {
        // Convert world axis length to pixels.
        CoordinateMapper mapper = this.graph.getMapper();
        if ( AXIS_DIRECTION_X == this.axisDirection )
        {
            this.axisLengthPix = mapper.getWorldToScreenScaleX() * (graphRect.right - graphRect.left);
            this.minValue = graphRect.left;
            this.maxValue = graphRect.right;
        }
        else
        {
            this.axisLengthPix = mapper.getWorldToScreenScaleY() * (graphRect.top - graphRect.bottom);
            this.minValue = graphRect.bottom;
            this.maxValue = graphRect.top;
        }

        this.calcTickTextDimensionsInPixels();
        this.calcTickIncrement();
    }
    
    /**
     * Also sets tickTextAscent, which onDrawXAxis uses to place label baselines. fontMetrics.top
     * is negative, hence abs().
     */
    protected float calcTickTextPixHeight()
    {
        paint.setTextSize(this.textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        
        // Calculate height of each tick, to determine how many ticks will fit.
        this.tickTextAscent = (int)Math.abs(fontMetrics.top);
        float tickTextHeightPix = Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top);
        
        return tickTextHeightPix;
    }
    
    /**
     * Estimates the widest label by measuring a placeholder of zeros with the expected length.
     * Example: a maximum of -123.45 with 2 digits gives "0000000", the length of "-123.45". For
     * item labels, maxTickSignificantDigits is used as the label length in characters.
     */
    protected void calcTickTextDimensionsInPixels()
    {
        // Compute text height for the ticks
        this.tickTextHeightPix = this.calcTickTextPixHeight();

        // Compute text length for the ticks
        float longestNumber;
        if ( Math.abs(this.minValue) > Math.abs(this.maxValue) )
        {
            longestNumber = this.minValue;
        }
        else
        {
            longestNumber = this.maxValue;
        }

        String text = Float.toString(longestNumber);
        
        // Special case 
        if (typeFormat == AXIS_TYPE_FORMAT_TIME)
        {
        	text = "00:00:00";
        }
        else if (typeFormat == AXIS_TYPE_FORMAT_ITEMS)
        {
        	text = "";
	        for (int i = 0; i < maxTickSignificantDigits; i++)
		    {
	           text += "E";
		    }
        }
        else
        {
	        // Allow for truncation to a number of significant decimal points.
	        int decPos = text.indexOf('.');
	        if ( -1 != decPos && -1 != maxTickSignificantDigits ) // Truncate to 0 digits past deciman point means no decimal point.
	        {
	            text = "";
	            
	            for (int i = 0; i < decPos; i++)
	            {
	                text += "0";
	            }
	
	            if ( 0 != maxTickSignificantDigits )
	            {
	                text += "0";
	            }
	            
	            for (int i = 0; i < maxTickSignificantDigits; i++)
	            {
	                text += "0";
	            }
	        }
	        else // Have full complement of digits and decimal point.
	        {
	            // Replace text with same length string of all 0's
	            int len = text.length();
	            text = "";
	            for (int i = 0; i < len; i++)
	            {
	                text += "0";
	            }
	        }
        }
        
        paint.setTextSize(this.textSize);
        this.tickTextWidthPix = paint.measureText(text);
    }

    /**
     * Derives the tick spacing from how many labels fit along the axis. Example: a 600 px axis
     * with 40 px labels fits 600 / 60 = 10 intervals, so a range of 0-50 gives an increment of 5.
     */
    protected void calcTickIncrement()
    {
        float labelSize;
        
        // Use the text label size instead of the axis tick label size for moving tick labels
        // It provides better selection of how many items we can fit in
        if (!(typeFormat == AXIS_TYPE_FORMAT_TIME || typeFormat == AXIS_TYPE_FORMAT_ITEMS) && (AXIS_DIRECTION_X == this.axisDirection))
        {
            labelSize = this.tickTextWidthPix;
        }
        else
        {
            labelSize = this.tickTextHeightPix;
        }
        
        // The 1.5 factor leaves half a label's size of clear space between neighbouring labels.
        labelSize = (float) (labelSize * 1.5); // Make space to allow for textheight/2 on both sides symmetrically
        
        // Determine maximum number of ticks that will fit.
        float maxTicks = this.axisLengthPix / labelSize;

        maxTicks = ((int) maxTicks < AXIS_MAX_NUM_INCREMENT) ? maxTicks : AXIS_MAX_NUM_INCREMENT; 
        
        this.tickIncrement = (this.maxValue - this.minValue) / maxTicks;
        
        if ( 0 != this.tickIncrementMultiple ) // Only if we want to force it to be a multiple of something.
        {
            // Scales the increment by 1.5, then truncates it to the multiple, with a minimum of
            // one multiple. Example: 7 with multiple 5 gives 10.5, truncated to 10.
            this.tickIncrement += this.tickIncrement/2;
            this.tickIncrement = ((int)(this.tickIncrement / this.tickIncrementMultiple)) * this.tickIncrementMultiple;
            
            if ( 0 == this.tickIncrement )
            {
                this.tickIncrement = this.tickIncrementMultiple;
            }
        }
        
        if ( -1 != maxTickSignificantDigits )
        {
            int multiplier = (int) Math.pow(10, maxTickSignificantDigits);
            
            // Truncates the increment to maxTickSignificantDigits decimal places. Example: 2
            // digits turns 1.2345 into 1.23.
            this.tickIncrement = (float)((int)(tickIncrement * multiplier))/multiplier;
            
            if ( 0 == this.tickIncrement )
            {
                this.tickIncrement = 1.0f / multiplier;
            }
        }
    }
    
    /**
     * Truncates toward zero, first to the forced multiple and then to the allowed decimals.
     * Example: 17.3 with multiple 5 gives 15.
     */
    float roundTickValue(float tickValue)
    {
        if ( 0 != tickIncrementMultiple )
        {
            tickValue = ((int) (tickValue / tickIncrementMultiple)) * tickIncrementMultiple;
        }
        
        if ( -1 != maxTickSignificantDigits )
        {
            int multiplier = (int) Math.pow(10, maxTickSignificantDigits);    
            tickValue = (float)((int)(multiplier * tickValue))/multiplier;
        }
        return tickValue;
    }
    
    /**
     * Returns the first value of the form dataStart + k * tickIncrement that is not below
     * graphStart, so ticks stay aligned to the data origin while panning. Example: dataStart 0,
     * graphStart 7 and increment 5 give 5, which is raised to 10.
     */
    float getStartTickValue(float dataStart, float graphStart)
    {
        float deltaFromOrigin = graphStart - dataStart;
        float startValue = ((int) (deltaFromOrigin / tickIncrement)) * tickIncrement;
        startValue += dataStart;
        
        // Round up if we've rounded down.
        if ((startValue < graphStart)) // Round up tick value if is less than start value.
        {
            startValue += tickIncrement;
        }
        
        return startValue;
    }
}
