/*
 * Abstract base for drawing one graph axis, holding shared pen colors, tick length, tick-to-text
 * margin and text size. A subclass recomputes layout in onLayoutChanged from the graph rectangle,
 * then getAxisWidth and onDrawAxis use the results; AutoAxisRenderer sets tick spacing there.
 */
package com.qualcomm.qct.dlt.utils.graph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public abstract class AxisRenderer {

	public static final int AXIS_DIRECTION_X = 0;
	public static final int AXIS_DIRECTION_Y = 1;
	
	/**
	 * AutoAxisRenderer compares this only against AXIS_DIRECTION_X, so any other value is drawn as
	 * a vertical axis.
	 */
	protected int axisDirection = AXIS_DIRECTION_X;
	
    protected Graph graph;
	protected Paint paint;

	protected int penColor = Color.WHITE;
	protected int graphlinePenColor = Color.DKGRAY;
	protected int tickLen = 6;
	protected int tickMargin = 2;
	protected float textSize = 20;
	
	public AxisRenderer(Graph graph, int axisDirection)
	{
	    this.axisDirection = axisDirection;
	    this.graph = graph;
	}
	
	public int getPenColor() {
		return penColor;
	}
	public void setPenColor(int penColor) {
		this.penColor = penColor;
	}
	public int getTickLen() {
		return tickLen;
	}
	public void setTickLen(int tickLen) {
		this.tickLen = tickLen;
	}
	public int getTickMargin() {
		return tickMargin;
	}
	public void setTickMargin(int tickMargin) {
		this.tickMargin = tickMargin;
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	abstract public int getAxisWidth();
	
	abstract public void onDrawAxis(Canvas canvas);
	
	abstract public void onLayoutChanged(RectF graphRect);
}
