package com.qualcomm.qct.dlt.utils.graph;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.qualcomm.qct.dlt.utils.graphics.CoordinateMapper;

/**
 * Graph. This is generic graph class that provides ability to display 2d chart.
 * Performs, creation, setting and modification of graph display.
 * 
 */
public class Graph
{

	/* Log Tags */
	protected static final String TAG = Graph.class.getSimpleName();

	/* Minimum sizes of rectangle used to displays data */
	private float minGraphRectSizeX = 1.0f;
	/**
	 * Minimum world-unit sizes of graphRect along X and Y. Only scaleGraph, scaleGraphX and
	 * scaleGraphY apply them; setters and scrolling do not.
	 */
	private float minGraphRectSizeY = 1.0f;

	/**
	 * The scale type passed to the coordinate mapper when the world to screen
	 * matrix is set. SCALE_FILL (1) is set as default type
	 */
	private int scaleType = CoordinateMapper.SCALE_FILL;

	/**
	 * variables used to normalize coordinates-points calculation (drawing) for
	 * the graph
	 */
	/* array of calculated coordinates */
	private float coords[] = new float[2];
	/*
	 * beginPoint - is being used to get calculated points for drawing graphs
	 * start from its current location
	 */
	private Point beginPoint = new Point();
	/*
	 * endPoint - is being used to get calculated points for drawing graphs end
	 * at it
	 */
	private Point endPoint = new Point();

	/**
	 * Scratch output for recalcGraphExtent: x receives the low end of the range and y the high
	 * end. It is reused to avoid allocating on every zoom.
	 */
	private PointF newGraphRange = new PointF();

	/**
	 * Mapper rebuilt by every onLayoutChanged. Its final matrix maps worldRect, not graphRect, to
	 * screenRect.
	 */
	protected CoordinateMapper mapper = new CoordinateMapper();
	protected Paint paint = new Paint();
	protected AxisRenderer xAxisRenderer;
	protected AxisRenderer yAxisRenderer;

	/**
	 * Visible window in world units. Y grows upward here, so top is greater than bottom and
	 * heights are computed as top - bottom.
	 */
	private RectF graphRect = new RectF();
	/**
	 * graphRect widened by axis space and paddings converted to world units. It is recomputed by
	 * onLayoutChanged and never set directly.
	 */
	private RectF worldRect = new RectF();
	protected RectF screenRect = new RectF();
	protected Rect paddingRect = new Rect();
	/**
	 * Stays null until setDataExtent is called. While null, scrolling is unclamped, zoomAll and
	 * scrollGraphEndRight do nothing, and the scale methods and isZoomAll must not be called.
	 */
	private RectF graphDataExtent;

	/** Creates new instance of Graph */
	public Graph()
	{
		// This runs an overridable method from the constructor, so a subclass override runs before
		// that subclass's own field initializers.
		onCreateAxisRenderers();
	}

	/**
	 * Returns the live rectangle. Changing it directly does not update the mapping until the next
	 * setter or scroll call.
	 */
	public final RectF getGraphRect()
	{
		return graphRect;
	}

	public final RectF getScreenRect()
	{
		return screenRect;
	}

	public final RectF getGraphDataExtent()
	{
		return graphDataExtent;
	}

	public CoordinateMapper getMapper()
	{
		return mapper;
	}

	/**
	 * Sets graph view screen rectangle in pixels and recalculates the graph
	 * layout.
	 * 
	 * @param screenRect
	 *            RectF representing graph bounds in pixels. To set the method should
	 *            be called with rectangle that represents graph view window
	 *            rectangle
	 */
	public void setScreenRect(RectF screenRect)
	{
		// The values are copied, so the caller may reuse its rectangle (GraphView and
		// MultiGraphView do).
		this.screenRect.bottom = screenRect.bottom;
		this.screenRect.left = screenRect.left;
		this.screenRect.right = screenRect.right;
		this.screenRect.top = screenRect.top;
		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Sets graph graphRect in world coordinates. Sets the graph graphRect to display the
	 * chart, graph data, axis, etc. in native world coordinates.
	 * 
	 * @param graphRect
	 *            RectF representing graph graphRect in world coordinates. It defines what
	 *            part of the global graph will be displayed at one time on the
	 *            screen
	 */
	public void setGraphRect(RectF graphRect)
	{
		this.graphRect.bottom = graphRect.bottom;
		this.graphRect.left = graphRect.left;
		this.graphRect.right = graphRect.right;
		this.graphRect.top = graphRect.top;
		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Gets scaling type of the chart.
	 * 
	 * @return Scaling type of the chart
	 * @see #setScaleType(int)
	 */
	public int getScaleType()
	{
		return scaleType;
	}

	/**
	 * Sets scaling type of the chart. 1 is set as default type
	 * 
	 * @param value
	 *            Scaling type
	 * 
	 * @see #getScaleType()
	 */
	public void setScaleType(int value)
	{
		scaleType = value;
	}

	/**
	 * Sets minimum size of the graphRect along X and Y axis.
	 * Thereby preventing zooming along the axes over the minimum size of the
	 * graphRect.
	 * 
	 * @param value
	 *            minimum width of the graphRect
	 * @param min
	 *            minimum height of the graphRect
	 * 
	 * @see #scaleGraph(float, float, float)
	 * @see #zoomAll()
	 */
	public void setMinGraphRectSize(float value, float min)
	{
		minGraphRectSizeX = value;
		minGraphRectSizeY = min;
	}

	/**
	 * Sets the source data graphRect. Source data graphRect - boundaries that
	 * should not be crossed when the graph is being moved or zoomed.
	 * 
	 * @param rectangle
	 *            RectF bounding rectangle representing source (uses defined in
	 *            the world coordinates) data area.
	 * 
	 * @see #scrollGraphRectHorz(int)
	 * @see #zoomAll()
	 */
	public void setDataExtent(RectF rectangle)
	{
		if (graphDataExtent == null)
		{
			graphDataExtent = new RectF();
		}
		graphDataExtent.bottom = rectangle.bottom;
		graphDataExtent.left = rectangle.left;
		graphDataExtent.right = rectangle.right;
		graphDataExtent.top = rectangle.top;
		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Scrolls graph data in horizontal direction. It displays chart in the
	 * graphRect (minimum and maximum boundaries along the X-axis determine what part
	 * of the source data will be visible at any given time).
	 * 
	 * @param distance
	 *            horizontal offset in graph pixels to scroll graph data. Can be
	 *            positive as well as negative, so it can be used to scroll
	 *            either left or right directions
	 * 
	 * @see #scrollGraphRectVert(int)
	 * @see #setDataExtent(RectF)
	 */
	public void scrollGraphRectHorz(int distance)
	{
		// Converts pixels to world units at the current scale. Example: 50 px at 0.02 units/px
		// scrolls 1.0 unit.
		float graphOffset = distance * mapper.getScreenToWorldScaleX();
		if (graphDataExtent != null)
		{
			if (graphOffset > 0)
			{
				// Clamps so the right edge stops at the data extent. Example: right 18, extent
				// right 20, offset 5 becomes 2.
				if (graphRect.right + graphOffset > graphDataExtent.right)
				{
					graphOffset = graphDataExtent.right - graphRect.right;
				}

			}
			else
			{
				if (graphRect.left + graphOffset < graphDataExtent.left)
				{
					graphOffset = -(graphRect.left - graphDataExtent.left);
				}
			}
		}
		graphRect.left += graphOffset;
		graphRect.right += graphOffset;

		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Scrolls graph data in vertical direction. It displays chart in the
	 * graphRect (minimum and maximum boundaries along the Y-axis determine what part
	 * of the source data will be visible at any given time).
	 * 
	 * @param distance
	 *            vertical offset in graph pixels to scroll graph data. Can be
	 *            positive as well as negative, so it can be used to scroll
	 *            either up or down directions
	 * 
	 * @see #scrollGraphRectHorz(int)
	 * @see #setDataExtent(RectF)
	 */
	public void scrollGraphRectVert(int distance)
	{
		float graphOffset = distance * mapper.getScreenToWorldScaleY();
		if (graphDataExtent != null)
		{
			if (graphOffset > 0)
			{
				if (graphRect.top + graphOffset > graphDataExtent.top)
				{
					graphOffset = graphDataExtent.top - graphRect.top;
				}

			}
			else
			{
				if (graphRect.bottom + graphOffset < graphDataExtent.bottom)
				{
					graphOffset = -(graphRect.bottom - graphDataExtent.bottom);
				}
			}
		}
		// Both edges move by the same amount, so the visible height is unchanged.
		graphRect.top += graphOffset;
		graphRect.bottom += graphOffset;

		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Scrolls graph data to the end right. It displays chart in the graphRect
	 * (minimum and maximum boundaries along the X-axis determine what part of
	 * the source data will be visible at any given time).
	 * 
	 * @see #scrollGraphRectHorz(int)
	 * @see #setDataExtent(RectF)
	 */
	public void scrollGraphEndRight()
	{
		if (graphDataExtent == null)
		{
			return;
		}
		// Keeps the current width and pins the right edge to the extent. Example: width 10, extent
		// right 50 gives 40..50.
		float graphWidth = graphRect.right - graphRect.left;
		graphRect.right = graphDataExtent.right;
		graphRect.left = graphDataExtent.right - graphWidth;

		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Zooms Graph to display the entire source graph in the graphRect.
	 * Rearranges the graph in such the way that the full graph graphRect becomes
	 * equal to data graph graphRect.
	 */
	public void zoomAll()
	{
		if (graphDataExtent == null)
		{
			return;
		}
		graphRect.bottom = graphDataExtent.bottom;
		graphRect.top = graphDataExtent.top;
		graphRect.right = graphDataExtent.right;
		graphRect.left = graphDataExtent.left;

		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Checks if the all over the data is visible and not cropped.
	 * 
	 * @return true if the all over the data takes entire graphic area, otherwise
	 *         false
	 * 
	 * @see #zoomAll()
	 */
	public boolean isZoomAll()
	{
		boolean state = false;

		// Exact float comparison, so this is true only after zoomAll or after edges were clamped
		// to exactly the extent values.
		if ((graphRect.bottom == graphDataExtent.bottom)
			&& (graphRect.top == graphDataExtent.top)
			&& (graphRect.right == graphDataExtent.right)
			&& (graphRect.left == graphDataExtent.left))
		{
			state = true;
		}
		return state;
	}

	/**
	 * Zooms graph along X axis.
	 * 
	 * @param originX
	 *            the point on the X axis in relative to which the chart will be
	 *            expanding (zoomed).
	 * @param scale
	 *            zoom coefficient along X axis. Can be greater then 1, so the
	 *            chart will be expanded (zoomed) otherwise it will be shrinked
	 *            along the X axis
	 * 
	 * @see #scaleGraphY(float, float)
	 * @see #setMinGraphRectSize(float, float)
	 */
	public void scaleGraphX(float originX, float scale)
	{
		// A scale of 1 would leave the window unchanged, so mapping recalculation is skipped.
		if (scale == 1)
		{
			return;
		}
		float newXExtent;

		float graphXExtent = graphRect.right - graphRect.left;
		float dataXDim = graphDataExtent.right - graphDataExtent.left;
		// Scale above 1 narrows the window (zoom in). Example: width 10, scale 2 gives 5.
		newXExtent = graphXExtent / scale;
		if (newXExtent < minGraphRectSizeX)
		{
			newXExtent = minGraphRectSizeX;
		}
		if (newXExtent >= dataXDim)
		{
			graphRect.left = graphDataExtent.left;
			graphRect.right = graphDataExtent.right;
			onLayoutChanged(worldRect, graphRect);
		}

		// Keeps originX at the same relative position. Example: window 0..10, origin 2.5, new
		// width 5 gives 1.25 left of the origin and 3.75 right, so the window becomes 1.25..6.25.
		float tempNewXLeftEnd = (originX - graphRect.left) / (graphRect.right - graphRect.left) * newXExtent;
		float tempNewXRightEnd = newXExtent - tempNewXLeftEnd;
		float newXRightEnd = originX + tempNewXRightEnd;
		float newXLeftEnd = originX - tempNewXLeftEnd;

		// The origin is shifted first right-side then left-side so the whole window slides back
		// inside the extent without changing width.
		if (newXRightEnd > graphDataExtent.right)
		{
			float xMovement = newXRightEnd - graphDataExtent.right;
			originX = originX - xMovement;
		}
		newXLeftEnd = originX - tempNewXLeftEnd;
		if (newXLeftEnd < graphDataExtent.left)
		{
			float xMovement = graphDataExtent.left - newXLeftEnd;
			originX = originX + xMovement;
		}
		newXLeftEnd = originX - tempNewXLeftEnd;
		newXRightEnd = originX + tempNewXRightEnd;
		// If the window is still wider than the data extent after shifting, the ends are cut at
		// the extent.
		if (newXRightEnd > graphDataExtent.right)
		{
			graphRect.right = graphDataExtent.right;
		}
		else
		{
			graphRect.right = newXRightEnd;
		}
		if (newXLeftEnd < graphDataExtent.left)
		{
			graphRect.left = graphDataExtent.left;
		}
		else
		{
			graphRect.left = newXLeftEnd;
		}
		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Zooms graph along Y axis.
	 * 
	 * @param originY
	 *            the point on the Y axis in relative to which the chart will be
	 *            expanding (zoomed).
	 * @param scale
	 *            zoom coefficient along Y axis. Can be greater then 1, so the
	 *            chart will be expanded (zoomed) otherwise it will be shrinked
	 *            along the Y axis
	 * 
	 * @see #scaleGraphX(float, float)
	 * @see #setMinGraphRectSize(float, float)
	 */
	public void scaleGraphY(float originY, float scale)
	{
		if (scale == 1)
		{
			return;
		}
		float newYExtent;

		// top - bottom, because world Y grows upward in graphRect.
		float graphYExtent = graphRect.top - graphRect.bottom;
		float dataYDim = graphDataExtent.top - graphDataExtent.bottom;
		newYExtent = graphYExtent / scale;
		if (newYExtent < minGraphRectSizeY)
		{
			newYExtent = minGraphRectSizeY;
		}
		if (newYExtent >= dataYDim)
		{
			graphRect.bottom = graphDataExtent.bottom;
			graphRect.top = graphDataExtent.top;
			onLayoutChanged(worldRect, graphRect);
		}

		// Same relative-origin rule as scaleGraphX, applied bottom-to-top.
		float tempNewYBottomEnd = (originY - graphRect.bottom) / (graphRect.top - graphRect.bottom) * newYExtent;
		float tempNewYTopEnd = newYExtent - tempNewYBottomEnd;
		float newYTopEnd = originY + tempNewYTopEnd;
		float newYBottomEnd = originY - tempNewYBottomEnd;

		if (newYTopEnd > graphDataExtent.top)
		{
			float xMovement = newYTopEnd - graphDataExtent.top;
			originY = originY - xMovement;
		}
		newYBottomEnd = originY - tempNewYBottomEnd;
		if (newYBottomEnd < graphDataExtent.bottom)
		{
			float xMovement = graphDataExtent.bottom - newYBottomEnd;
			originY = originY + xMovement;
		}
		newYBottomEnd = originY - tempNewYBottomEnd;
		newYTopEnd = originY + tempNewYTopEnd;
		if (newYTopEnd > graphDataExtent.top)
		{
			graphRect.top = graphDataExtent.top;
		}
		else
		{
			graphRect.top = newYTopEnd;
		}
		if (newYBottomEnd < graphDataExtent.bottom)
		{
			graphRect.bottom = graphDataExtent.bottom;
		}
		else
		{
			graphRect.bottom = newYBottomEnd;
		}
		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Scales (by zooming or shrinking) graph along both X and Y axis.
	 * 
	 * @param originX
	 *            the point on the X axis in relative to which the chart will be
	 *            expanding (zoomed).
	 * @param originY
	 *            the point on the Y axis in relative to which the chart will be
	 *            expanding (zoomed).
	 * @param scale
	 *            zoom coefficient along X and Y axis. Can be greater then 1, so
	 *            the chart will be expanded (zoomed) otherwise it will be
	 *            shrinked along both X and Y axes
	 * 
	 * @see #scaleGraphX(float, float)
	 * @see #scaleGraphY(float, float)
	 * @see #setMinGraphRectSize(float, float)
	 */
	public void scaleGraph(float originX, float originY, float scale)
	{
		if (scale == 1)
		{
			return;
		}
		float newXExtent;
		float newYExtent;

		float graphYExtent = graphRect.top - graphRect.bottom;
		newYExtent = graphYExtent / scale;
		float graphXExtent = graphRect.right - graphRect.left;
		newXExtent = graphXExtent / scale;
		float dataXDim = graphDataExtent.right - graphDataExtent.left;
		float dataYDim = graphDataExtent.top - graphDataExtent.bottom;
		if (newYExtent < minGraphRectSizeY)
		{
			newYExtent = minGraphRectSizeY;
		}
		if (newXExtent < minGraphRectSizeX)
		{
			newXExtent = minGraphRectSizeX;
		}
		if (newXExtent > dataXDim)
		{
			newXExtent = dataXDim;
		}
		if (newYExtent > dataYDim)
		{
			newYExtent = dataYDim;
		}
		/* Both axes use the smaller of the two extents */
		if (newYExtent > newXExtent)
		{
			newYExtent = newXExtent;
		}
		else
		{
			newXExtent = newYExtent;
		}
		// The X result is written into graphRect before the Y call reads graphRect.bottom and top;
		// the two axes are independent.
		recalcGraphExtent(originX, newXExtent, graphRect.left, graphRect.right, graphDataExtent.left, graphDataExtent.right, newGraphRange);
		graphRect.left = newGraphRange.x;
		graphRect.right = newGraphRange.y;
		recalcGraphExtent(originY, newYExtent, graphRect.bottom, graphRect.top, graphDataExtent.bottom, graphDataExtent.top, newGraphRange);
		graphRect.bottom = newGraphRange.x;
		graphRect.top = newGraphRange.y;

		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Recalculates graph range - the graph boundaries along specified axis,
	 * keeping the given point at the same relative position and shifting the
	 * range back inside the source data boundaries.
	 * 
	 * @param offset
	 *            position on the specified axis relative to which the range
	 *            is recalculated
	 * @param newGraphExtent
	 *            length of the graph on the specified axis
	 * @param graphRangeLeft
	 *            left end of the graph on the specified axis
	 * @param graphRangeRight
	 *            right end of the graph on the specified axis
	 * @param extentRangeLeft
	 *            left boundary of the source graph area
	 * @param extentRangeRight
	 *            right boundary of the source graph area
	 * @param newGraphRange
	 *            receives the new range (x - left end, y - right end)
	 */
	protected void recalcGraphExtent(float offset, float newGraphExtent, float graphRangeLeft, float graphRangeRight, float extentRangeLeft, float extentRangeRight, PointF newGraphRange)
	{
		// The current range must have nonzero length, since it is the divisor. Example: range
		// 0..10, offset 1, new extent 4 gives 0.4 left and 3.6 right, so the range becomes
		// 0.6..4.6.
		float tempNewLeftEnd = (offset - graphRangeLeft) / (graphRangeRight - graphRangeLeft) * newGraphExtent;
		float tempNewRightEnd = newGraphExtent - tempNewLeftEnd;
		newGraphRange.x = offset - tempNewLeftEnd;
		newGraphRange.y = offset + tempNewRightEnd;
		// Shifts the whole range right to start at the extent. Example: -1..3 with extent left 0
		// becomes 0..4.
		if (newGraphRange.x < extentRangeLeft)
		{
			float move = extentRangeLeft - newGraphRange.x;
			newGraphRange.x = extentRangeLeft;
			newGraphRange.y = newGraphRange.y + move;
		}
		// Shifts left to end at the extent. If the range is longer than the extent, this second
		// shift can push the low end below extentRangeLeft again.
		if (newGraphRange.y > extentRangeRight)
		{
			float move = extentRangeRight - newGraphRange.y;
			newGraphRange.y = extentRangeRight;
			newGraphRange.x = newGraphRange.x + move;
		}
	}

	/**
	 * Sets paddings (the difference between the specified original size and the
	 * graph values drawing area) for the original graph axis area.
	 * 
	 * @param rect
	 *            Rect to specify each side paddings size
	 * 
	 * @see #getxAxisRenderer()
	 * @see #getyAxisRenderer()
	 */
	public void setPaddingRect(Rect rect)
	{
		// Paddings are in screen pixels. onLayoutChanged converts them into world units.
		paddingRect.bottom = rect.bottom;
		paddingRect.left = rect.left;
		paddingRect.right = rect.right;
		paddingRect.top = rect.top;

		onLayoutChanged(worldRect, graphRect);
	}

	/**
	 * Gets graph X axis renderer.
	 * 
	 * @return X axis renderer
	 * 
	 * @see #setxAxisRenderer(AxisRenderer)
	 */
	public AxisRenderer getxAxisRenderer()
	{
		return xAxisRenderer;
	}

	/**
	 * Sets graph X axis renderer. By default during the graph creation - the
	 * Graph class creates default axis (AutoAxisRenderer).
	 * 
	 * @param xAxisRenderer
	 *            Axis renderer to be set/assigned as a graph X axis renderer
	 * 
	 * @see #setyAxisRenderer(AxisRenderer)
	 * @see #onCreateAxisRenderers()
	 */
	public void setxAxisRenderer(AxisRenderer xAxisRenderer)
	{
		this.xAxisRenderer = xAxisRenderer;
	}

	/**
	 * Gets graph Y axis renderer.
	 * 
	 * @return Y axis renderer
	 * 
	 * @see #getxAxisRenderer()
	 * @see #setyAxisRenderer(AxisRenderer)
	 */
	public AxisRenderer getyAxisRenderer()
	{
		return yAxisRenderer;
	}

	/**
	 * Sets graph Y axis renderer. By default during the graph creation - the
	 * Graph class creates default axis (AutoAxisRenderer).
	 * 
	 * @param yAxisRenderer
	 *            Axis renderer to be set/assigned as a graph Y axis renderer
	 * 
	 * @see #getyAxisRenderer()
	 * @see #onCreateAxisRenderers()
	 */
	public void setyAxisRenderer(AxisRenderer yAxisRenderer)
	{
		this.yAxisRenderer = yAxisRenderer;
	}

	/**
	 * Recalculates the world rectangle (graph rectangle extended by the axes
	 * and paddings) and updates the world to screen mapping.
	 */
	protected void onLayoutChanged(RectF worldRect, RectF graphRect)
	{
		// Layout is deferred until both rectangles have area, and any later setter call recomputes
		// it. height() is bottom - top, which is negative for graphRect but only zero is rejected.
		if ((screenRect.width() == 0) || (screenRect.height() == 0) || ((graphRect.width() == 0) || (graphRect.height() == 0)))
		{
			return;
		}

		float xAxisPixHeight = 0;
		float yAxixPixWidth = 0;

		// This first maps graphRect alone, so the screen-to-world scales below convert axis and
		// padding pixels at the graph's own scale.
		mapper.setWorldToScreenMatrix(graphRect, screenRect, scaleType);
		if (xAxisRenderer != null)
		{
			// Renderers must relayout before getAxisWidth so the reported width matches the new
			// range.
			xAxisRenderer.onLayoutChanged(graphRect);
			xAxisPixHeight = xAxisRenderer.getAxisWidth();
		}

		if (yAxisRenderer != null)
		{
			yAxisRenderer.onLayoutChanged(graphRect);
			yAxixPixWidth = yAxisRenderer.getAxisWidth();
		}

		/* Axis lines length is adjusted by the padding screen values */
		worldRect.left = graphRect.left - (mapper.getScreenToWorldScaleX() * yAxixPixWidth) - (paddingRect.left * mapper.getScreenToWorldScaleX());
		worldRect.right = graphRect.right + (paddingRect.right * mapper.getScreenToWorldScaleX());
		worldRect.bottom = graphRect.bottom - (mapper.getScreenToWorldScaleY() * xAxisPixHeight) - (paddingRect.bottom * mapper.getScreenToWorldScaleY());

		worldRect.top = graphRect.top + (paddingRect.top * mapper.getScreenToWorldScaleY());

		// Final mapping from the enlarged worldRect, so graphRect lands inside the screen
		// rectangle past the axes and paddings.
		mapper.setWorldToScreenMatrix(worldRect, screenRect, scaleType);
	}

	/**
	 * Gets paint attribute for chart painting.
	 * 
	 * @return paint object with all chart painting properties(color, style,
	 *         font, etc.)
	 * 
	 * @see #setPaint(Paint)
	 * @see #drawText(Canvas, float, float, float, String)
	 * @see #drawLine(Canvas, float, float, float, float, float)
	 * @see #drawCircle(Canvas, float, float, float)
	 */
	public Paint getPaint()
	{
		return paint;
	}

	/**
	 * Sets paint attribute for chart painting.
	 * 
	 * @param paint
	 *            object containing by itself all chart painting properties
	 *            (color, style, font, etc.)
	 * 
	 * @see #getPaint()
	 * @see #drawText(Canvas, float, float, float, String)
	 * @see #drawLine(Canvas, float, float, float, float, float)
	 * @see #drawCircle(Canvas, float, float, float)
	 */
	public void setPaint(Paint paint)
	{
		this.paint = paint;
	}

	/**
	 * Draws text at a position given in world coordinates, with the text size
	 * given in world units.
	 */
	public void drawText(Canvas canvas, float xPos, float yPos, float textSize, String text)
	{
		// coords and beginPoint are shared scratch fields, so the draw methods must not run
		// concurrently.
		coords[0] = xPos;
		coords[1] = yPos;
		mapper.worldToScreen(coords, beginPoint);
		// Text size is given in world units scaled by the Y factor, so text grows with vertical
		// zoom.
		paint.setTextSize(mapper.getWorldToScreenScaleY() * textSize);
		canvas.drawText(text, beginPoint.x, beginPoint.y, paint);
	}

	/**
	 * Draws a line between two points given in world coordinates, with the
	 * stroke width given in world units.
	 */
	public void drawLine(Canvas canvas, float beginX, float beginY, float endX, float endY, float width)
	{
		coords[0] = beginX;
		coords[1] = beginY;
		mapper.worldToScreen(coords, beginPoint);
		coords[0] = endX;
		coords[1] = endY;
		mapper.worldToScreen(coords, endPoint);
		// Stroke width also scales with the Y world-to-screen factor, not X.
		paint.setStrokeWidth(mapper.getWorldToScreenScaleY() * width);
		canvas.drawLine(beginPoint.x, beginPoint.y, endPoint.x, endPoint.y, paint);
	}

	/**
	 * Draws circle on the chart around defined center.
	 * 
	 * @param canvas
	 *            Canvas view to draw to
	 * @param centerX
	 *            the x-coordinate of the drawn circle's center
	 * @param centerY
	 *            the y-coordinate of the drawn circle's center
	 * @param radius
	 *            the radius of the drawn circle
	 */
	public void drawCircle(Canvas canvas, float centerX, float centerY, float radius)
	{
		coords[0] = centerX;
		coords[1] = centerY;
		mapper.worldToScreen(coords, beginPoint);
		// The radius uses the Y scale, so the circle stays round in pixels even if the X and Y
		// scales differ.
		canvas.drawCircle(beginPoint.x, beginPoint.y, mapper.getWorldToScreenScaleY() * radius, paint);
	}

	/**
	 * Draws the X and Y axes.
	 */
	public void onDraw(Canvas canvas)
	{
		// An exception is logged rather than thrown out of view drawing. If the X axis throws, the
		// Y axis is not drawn that frame.
		try
		{
			if (xAxisRenderer != null)
			{
				xAxisRenderer.onDrawAxis(canvas);
			}
			if (yAxisRenderer != null)
			{
				yAxisRenderer.onDrawAxis(canvas);
			}
		}
		catch (Exception ex)
		{
		    Log.e(TAG, "Exception during onDraw() " + ex.toString());
		}
	}

	/**
	 * Creates X and Y axis renderers - using AutoAxisRenderer by default.
	 * 
	 * @see #setxAxisRenderer(AxisRenderer)
	 * @see #setyAxisRenderer(AxisRenderer)
	 */
	protected void onCreateAxisRenderers()
	{
		// Called from the Graph constructor. An override that returns without assigning leaves the
		// renderers null, and layout and drawing skip them.
		xAxisRenderer = new AutoAxisRenderer(this, AxisRenderer.AXIS_DIRECTION_X);
		yAxisRenderer = new AutoAxisRenderer(this, AxisRenderer.AXIS_DIRECTION_Y);
	}
}
