package com.qualcomm.qct.dlt.utils.graph;

import java.util.ArrayList;

/**
 * LayoutGraph. Graph holding the settings used to place and configure it
 * inside a MultiGraphView.
 * 
 */
public class LayoutGraph extends Graph
{

	/* Log Tags */
	protected static final String TAG = LayoutGraph.class.getSimpleName();

	/**
	 * These fields are read once by MultiGraphView.AddGraph. Changing them afterwards does not
	 * affect the graph.
	 */
	public String	  strGraphName			   = "";      //Graph Name

	/**
	 * The tick text size of the chart, 20 is set as default
	 */
	public int		  tickTextSize			   = 20;      // Tick text size

	/**
	 * minX and rangeX set the initial visible X window. AddGraph makes the X data extent twice
	 * rangeX, so with minX 0 and rangeX 10 the view shows 0..10 and can scroll up to 20.
	 */
	public float	  minX					   = 0.0f;    //Min X data
	public float	  rangeX				   = 10.0f;   //X data range

	public float	  minY					   = 0.0f;    //Min Y data
	public float	  rangeY				   = 100.0f;  //Y data range

	public float	  xTickIncrementMultiple   = 1.0f;    // Minimum increment between X major ticks

	public int		  xTypeFormat			   = AutoAxisRenderer.AXIS_TYPE_FORMAT_DIGITS;       // Format used to display numbers on X axis

	public int		  xMaxTickSignificantDigits= 0;                           // Max number of displayed tick significant digits

	public boolean  xbHideLabel			   = false;   // if enable Hide lable

	public boolean    xbScrollAble		       = true;    // if enable Scroll on X
	public boolean    xbScaleAble		       = true;    // if enable Scale on X

	public float	  yTickIncrementMultiple   = 1.0f;    //Minimum increment between  Y major ticks

	public int		  yTypeFormat			   = AutoAxisRenderer.AXIS_TYPE_FORMAT_DIGITS;       //Format used to display numbers on Y axis

	public int		  yMaxTickSignificantDigits= 0;                           //Max number of displayed tick significant digits

	public boolean    ybScrollAble		       = true;    // if enable Scroll on Y
	public boolean    ybScaleAble		       = true;    // if enable Scale on Y

	/**
	 * When non-empty, these replace the Y axis item labels. When empty, the axis labels are left
	 * unchanged.
	 */
	public ArrayList<String> yItemLabels	   = new ArrayList<String>();

	/**
	 * Paddings are in screen pixels, passed to setPaddingRect.
	 */
	public int		  paddingLeft			   = 11;      //Padding Left
	public int		  paddingRight			   = 22;      //Padding Right
	public int		  paddingBottom			   = 18;      //Padding Bottom
	public int		  paddingTop			   = 55;      //Padding Top

	/**
	 * The vertical part of the view used by the chart, in percent of the view
	 * height. 0 - 100 is set as default
	 */
	public int		  layoutStart			   = 0;       // Start percent of layout
	/**
	 * Percentages of the view height, applied with integer division. Example: height 1000 with
	 * 25..75 gives rows 250..750 below the view top.
	 */
	public int		  layoutStop			   = 100;     // Stop percent of layout

	/** Creates new instance of LayoutGraph */
	public LayoutGraph()
	{
		super();
	}
}
