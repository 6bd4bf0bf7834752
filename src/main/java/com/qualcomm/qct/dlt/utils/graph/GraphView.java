package com.qualcomm.qct.dlt.utils.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * GraphView. This is simple way to create a graph View on any Android View
 * 
 */
public class GraphView extends View
{

	/* Log Tags */
	protected static final String TAG = GraphView.class.getSimpleName();

	/**
	 * Reused across layouts. Graph.setScreenRect copies its values.
	 */
	protected RectF screenRect;

	/**
	 * Null until a subclass assigns it. Layout and drawing do nothing while it is null.
	 */
	protected Graph graph;

	/** Creates new instance of GraphView. */
	public GraphView(Context context)
	{
		super(context);
		initiateGraphView();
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
	public GraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initiateGraphView();
	}

	/** Creates the graph view screen rectangle. */
	protected final void initiateGraphView()
	{
		screenRect = new RectF();
	}

	/**
	 * Called when this view should assign a size and position. Passes the new
	 * view bounds to the graph as its screen rectangle.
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

		// Bounds are converted from parent coordinates to the view's own coordinates.
		screenRect.left = 0;
		screenRect.right = right - left;
		screenRect.top = 0;
		screenRect.bottom = bottom - top;

		if (graph != null)
		{
			// Recomputes the graph mapping on every layout pass, even when changed is false.
			graph.setScreenRect(screenRect);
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
		if (graph != null)
		{
			graph.onDraw(canvas);
		}
	}
}
