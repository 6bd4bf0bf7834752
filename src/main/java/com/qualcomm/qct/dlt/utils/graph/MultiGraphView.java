package com.qualcomm.qct.dlt.utils.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualcomm.qct.dlt.utils.graphics.CoordinateMapper;

import java.util.ArrayList;

/**
 * MultiGraphView. This is simple way to create a MultiGraph View on any Android View
 * 
 */
public abstract class MultiGraphView extends View
{

	/* Log Tags */
	protected static final String TAG = MultiGraphView.class.getSimpleName();

	/**
	 * Shared scratch rectangle for onLayout. Each graph copies its values.
	 */
	protected RectF screenRect = new RectF();                      //View ScreenRect
	protected ArrayList<LayoutGraph> graphList; //Graphs container list
	protected Paint		   titlePaint = new Paint();              //Title Paint
	/**
	 * ARGB value with full opacity.
	 */
	protected int	  	   titleColor = 0xFFFFFF00;               //title color
	Point			  	   titlePoint = new Point();

	/**
	 * Creates new instance of MultiGraphView.
	 */
	public MultiGraphView(Context context)
	{
		super(context);
		initMultiGraphView();
	}

	/**
	 * Suggested form of the constructor to be used in the XML file to inflate
	 * this view.
	 * 
	 * @param context
	 *            the context this view runs in, through which it can access the
	 *            current theme, resources, etc.
	 * @param attrs
	 *            the attributes of the XML tag that is inflating the view
	 */
	public MultiGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initMultiGraphView();
	}

	/**
	 * Inits MultiGraphView.
	 */
	protected void initMultiGraphView()
	{
		graphList = new ArrayList<LayoutGraph>();
	}

	/**
	 * Gets the graph at the given index, or null if the index is past the end.
	 */
	public LayoutGraph GetGraphAt(int index)
	{
		// Indexes past the end return null. A negative index still throws from ArrayList.get.
		if(index >= graphList.size()) return null;
		return graphList.get(index);
	}

	/**
	 * Add Graph into MultiGraphView and Setting Graph data
	 * @param g  LayoutGraph
	 * @return   Return Graph count
	 */
	public int AddGraph(LayoutGraph g)
	{	
		RectF tmpRect = new RectF();
		RectF tmpExtent = new RectF();
		Rect tmpPaddingRect = new Rect();

		/*Setting X and Y item value*/
		AutoAxisRenderer xAxis = (AutoAxisRenderer)g.getxAxisRenderer();
		// Both renderers must be AutoAxisRenderer instances, which Graph creates by default. Any
		// other renderer type fails this cast.
		AutoAxisRenderer yAxis = (AutoAxisRenderer)g.getyAxisRenderer();
		xAxis.setTextSize(g.tickTextSize);
		xAxis.setTickIncrementMultiple(g.xTickIncrementMultiple);
		xAxis.setTypeFormat(g.xTypeFormat);
		xAxis.setMaxTickSignificantDigits(g.xMaxTickSignificantDigits);
		xAxis.setbHideLabel(g.xbHideLabel);

		yAxis.setTextSize(g.tickTextSize);
		yAxis.setTickIncrementMultiple(g.yTickIncrementMultiple);
		yAxis.setTypeFormat(g.yTypeFormat);
		yAxis.setMaxTickSignificantDigits(g.yMaxTickSignificantDigits);
		if(g.yItemLabels.size()>0)
		{
			yAxis.ItemLabelsClear();
			for(String str : g.yItemLabels)
			{
				yAxis.ItemLabelsAdd(str);
			}
		}

		/*Contains left and bottom boundaries of the Graph area*/
		tmpRect.left   = g.minX;
		tmpRect.right  = g.minX + g.rangeX;
		tmpRect.bottom = g.minY;
		tmpRect.top    = g.minY + g.rangeY;
		// Each of these setters triggers onLayoutChanged, which returns early until the graph has
		// a screen rectangle.
		g.setGraphRect(tmpRect);

		/*Contains left, right, bottom, top, boundaries of the Graph reference to setDataExtent*/
		tmpExtent.left   = g.minX;
		// The data extent is twice the visible X range, which bounds horizontal scrolling. Y is
		// not doubled.
		tmpExtent.right  = g.minX + g.rangeX * 2;
		tmpExtent.bottom = g.minY;
		tmpExtent.top    = g.minY + g.rangeY ;
		g.setDataExtent(tmpExtent);

		/*Setting Graph Padding*/
		tmpPaddingRect.left   = g.paddingLeft;
		tmpPaddingRect.right  = g.paddingRight;
		tmpPaddingRect.bottom = g.paddingBottom;
		tmpPaddingRect.top    = g.paddingTop;	
		g.setPaddingRect(tmpPaddingRect);

		/*Add to graphList*/
		graphList.add(g);

		// The new count, so the added graph's index is this value minus one.
		return graphList.size();
	}	

	/**
	 * Called when this view should assign a size and position. Gives each
	 * graph its part of the view height as its screen rectangle.
	 * 
	 * @param changed
	 *            True, this view has a new layout parameters
	 * @param left
	 *            Current bound coordinate - left
	 * @param top
	 *            Current bound coordinate - top
	 * @param right
	 *            Current bound coordinate - right
	 * @param bottom
	 *            Current bound coordinate - bottom
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{

		super.onLayout(changed, left, top, right, bottom);

		/*MultiGraphView layout changed, so calculate all of the Graph rect*/
		int screenHight = (bottom - top);
		for(LayoutGraph g : graphList)
		{
			/*Setting ScreenRect for each graph*/
			screenRect.left   = 0;
			screenRect.right  = right - left;
			// Multiplying before dividing limits truncation. Example: height 999 at 33% gives
			// 32967 / 100 = 329.
			screenRect.top    = (screenHight * g.layoutStart/100);
			screenRect.bottom = (screenHight * g.layoutStop /100);
			g.setScreenRect(screenRect);
		}
	}

	/**
	 * Implement this to do your drawing.
	 * 
	 * @param canvas
	 *            the canvas on which the background will be drawn
	 * @see View#draw(Canvas)
	 */
	@Override
	public void onDraw(Canvas canvas)
	{	
		for(LayoutGraph g : graphList)
		{
			g.onDraw(canvas);

			/*Draw Title*/
			titlePaint.setTextSize(30);
			Paint.FontMetrics fm = titlePaint.getFontMetrics();
			// ascent is negative, so subtracting it moves the baseline down by the text's ascent
			// below the graph's top edge.
			float textHeight = fm.ascent; 
			float[] coords = new float[2];
			RectF rcGraph = g.getGraphRect();
			CoordinateMapper mapper = g.getMapper();
			// Anchor at the horizontal centre of the graph's top edge in world units, mapped to
			// pixels.
			coords[0] = (rcGraph.left + rcGraph.right)/2;
			coords[1] = rcGraph.top;
			mapper.worldToScreen(coords, titlePoint);

			titlePaint.setTextAlign(Paint.Align.LEFT);
			titlePaint.setColor(titleColor);
			titlePaint.setTextSize(30);
			// Left-aligned text starting 80 px left of the centre point.
			canvas.drawText(g.strGraphName, titlePoint.x -80, titlePoint.y - textHeight,titlePaint);
		}
	}
}
