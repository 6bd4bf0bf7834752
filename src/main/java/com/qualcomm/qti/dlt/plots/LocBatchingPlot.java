/*
 * Plots location-batching fixes against time and keeps time-between-fixes (TBF) statistics for a
 * session. A listener registered through setLocStandardSession receives position and batch-full
 * events. Each final fix is appended to maFixTBF with its gap from the previous fix. Intermediate
 * fixes only advance an optional progress bar, and a batch-full event starts a new row in an
 * optional grid. After each change UpdateGraphDataRange recomputes the world extent, and onDraw
 * renders entries in seconds since the first moving-status entry. In density mode the Y axis shows
 * status values instead of TBF, and batch-full events become points too.
 */
package com.qualcomm.qti.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.SessionDBMgr;
import com.qualcomm.qct.dlt.utils.graph.AutoAxisRenderer;
import com.qualcomm.qct.dlt.utils.graph.DynamicMultiGraphView;
import com.qualcomm.qct.dlt.utils.graph.LayoutGraph;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qti.locapi.BatchFullInd;

import java.util.ArrayList;

/**
 * onDraw draws nothing beyond the base class unless exactly one graph is registered, and InitPlot
 * registers exactly that one.
 */
public class LocBatchingPlot extends DynamicMultiGraphView
{
	protected static final String TAG = LocBatchingPlot.class.getSimpleName();

	protected LocSessionListenerImpl locSessionListenerImpl;
	protected LocStandardSession locStandardSession;
	protected SessionDBMgr sessionDBMgr;
	
	/**
	 * Initial extent of 0 to 30 on both axes, used by InitPlot before any data arrives;
	 * UpdateGraphDataRange resets to its own literal 30 for the same defaults.
	 */
	protected final float DEFAUT_MIN_X = 0;
	protected final float DEFAUT_MAX_X = 30;
	protected final float DEFAUT_MIN_Y = 0;
	protected final float DEFAUT_MAX_Y = 30;
	/**
	 * Passed straight to drawCircle, so it is in canvas pixels and does not change with zoom.
	 */
	protected final float DOT_RADIUS = 12;
	
	public String GraphName = "";
	/**
	 * Scratch objects reused by the Draw helpers, so drawing allocates nothing per point.
	 */
	protected Paint mDrawPaint = new Paint();
	protected float[] mDrawCoords = new float[2];
	protected Point mDrawScreenPoint = new Point();
	protected Point mDrawScreenPoint2 = new Point();
	protected boolean mbValidPrePoint = false;
	protected float[] mPrePointCoords = new float[2];

	/**
	 * Moving-status changes in arrival order. Entry 0's timestamp is x = 0 for everything drawn,
	 * so the list must stay non-empty; InitPlot seeds it and the listener refills it if empty.
	 */
	ArrayList<MovingStatus> maMovingStatus = new ArrayList<MovingStatus>();	
	/**
	 * One entry per final fix, plus one per batch-full event in density mode. Each holds the
	 * status current at that time and its TBF in seconds, or -1 when there is no gap to show.
	 */
	ArrayList<MovingStatus> maFixTBF = new ArrayList<MovingStatus>();
	/**
	 * While true, the next final fix gets TBF -1 and is left out of the statistics. It is set at
	 * start, by SetDiscardNextFix and on each batch-full event, so a gap spanning a batch boundary
	 * is not counted.
	 */
	boolean mbDiscardNextFixForTBFStats = true;
	int mnItermediateFix = 0;
	
	/**
	 * World extent written by UpdateGraphDataRange; DrawStatus also reads the Y bounds to size its
	 * bars.
	 */
	float fMinXRange = 0, fMaxXRange = 30;
	float fMinYRange = 0, fMaxYRange = 30;
	/**
	 * Read once in InitPlot, where it decides the axis layout, so later config changes do not
	 * affect this view.
	 */
	boolean bDensityPlot = false;
	
	TextView tbfTxt;
	/**
	 * Whole-session TBF statistics, never reset after InitPlot.
	 */
	int nTBFSamples;
	double dMinTBF;
	double dMaxTBF;
	double dSumTBF;
	
	ProgressBar mProgressBar = null;
	
	int mNumBatches = 0;
	/**
	 * Per-batch TBF statistics, reset to zero on every batch-full event.
	 */
	int nTBFSamples_InBatch;
	double dMinTBF_InBatch;
	double dMaxTBF_InBatch;
	double dSumTBF_InBatch;
	
	GridView mTBFGrid;
	/**
	 * Static, so every instance shares one cell list. Cells are five per row, and the first row
	 * holds the titles.
	 */
	private static ArrayList<String> mGridContentList = new ArrayList<String>();
	private static String[] mStrTBFGridTitle = {"Batch", "Mean", "Min", "Max", "AccumDis"};
	/**
	 * Cells of the current batch row: number, mean, min, max and accumulated distance. Indices 0
	 * and 4 are set when a row is added, and 1 to 3 on each counted fix.
	 */
	String[] mStrCurTBFGridLine = {"1", "-", "-", "-", "-"};
	ArrayAdapter<String> mGridAdapter;
	
	public LocBatchingPlot(Context context)
	{
		super(context);
		InitPlot();
	}	

	public LocBatchingPlot(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitPlot();
	}
	
	/**
	 * Appends a status stamped with wall-clock time, stores it in the session config and rescales.
	 * Every later fix copies this status until it changes again.
	 */
	public void setAddMovingStatus(int nCurStatus)
	{
		if (maMovingStatus == null)
		{
			return;
		}
		
		MovingStatus curStatus = new MovingStatus();
		curStatus.utcTs = System.currentTimeMillis();
		curStatus.status = nCurStatus;
		maMovingStatus.add(curStatus);
		
		DLTApplication.getInstance().getSessionConfigParams().setCurLocBatchingMovingStatus(nCurStatus);
		
		UpdateGraphDataRange();
	}
	
	/**
	 * Only recomputes the extent from the current lists; no data or statistics are cleared.
	 */
	public void Reset()
	{
		UpdateGraphDataRange();
	}
	
	/**
	 * Shared by both constructors. The graph must be added before setAddMovingStatus, because that
	 * call rescales every graph in graphList. The seeded static status also gives onDraw and
	 * UpdateGraphDataRange the entry 0 they read.
	 */
	private void InitPlot()
	{
		bDensityPlot = DLTApplication.getInstance().getAppConfigParams().isLocBatchingDensityPlotEnabled();
		
		Log.d(TAG, "Create Loc Batching Plot");
		
		LayoutGraph graphx = new LayoutGraph();
		graphx.strGraphName = GraphName;
		
		graphx.minX = DEFAUT_MIN_X;
		graphx.rangeX = DEFAUT_MAX_X-DEFAUT_MIN_X;
		graphx.xTickIncrementMultiple=1f;
		graphx.xTypeFormat=AutoAxisRenderer.AXIS_TYPE_FORMAT_TIME;
		graphx.xMaxTickSignificantDigits=0;
		graphx.xbHideLabel=false;
		graphx.xbScrollAble=true;
		graphx.xbScaleAble=true;
		
		if (!bDensityPlot)
		{
			graphx.minY = DEFAUT_MIN_Y;
			graphx.rangeY=DEFAUT_MAX_Y-DEFAUT_MIN_Y;
			graphx.yTickIncrementMultiple=1f;
			graphx.yTypeFormat=AutoAxisRenderer.AXIS_TYPE_FORMAT_DIGITS;
			graphx.yMaxTickSignificantDigits=0;
			graphx.ybScrollAble=true;
			graphx.ybScaleAble=true;
		}
		else
		{
			// Density mode: Y axis shows labelled status levels
			graphx.minY = 0;
			// Item slots 0 to 9 match the ten labels below. A fix's status value is used directly
			// as its Y position, and the empty labels pad both ends.
			graphx.rangeY= 9;
			graphx.yTickIncrementMultiple=1f;
			graphx.yTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_ITEMS;
			graphx.yMaxTickSignificantDigits = 5;
			graphx.ybScrollAble=false;
			graphx.ybScaleAble=false;
			
			graphx.yItemLabels.add("");
			graphx.yItemLabels.add("S");
			graphx.yItemLabels.add("PS");
			graphx.yItemLabels.add("W");
			graphx.yItemLabels.add("R");
			
			graphx.yItemLabels.add("D");
			graphx.yItemLabels.add("T");
			graphx.yItemLabels.add("B");
			graphx.yItemLabels.add("Full");
			
			graphx.yItemLabels.add("");
		}		
		graphx.layoutStart=0;
		graphx.layoutStop=99;
		AddGraph(graphx);
		
		maFixTBF.clear();
		maMovingStatus.clear();
		setAddMovingStatus(MovingStatus.MOVING_STATIC);
		
		tbfTxt = null;
		nTBFSamples = 0;
		dMinTBF = 0.0;
		dMaxTBF = 0.0;
		dSumTBF = 0.0;
		mbDiscardNextFixForTBFStats = true;
		
		mProgressBar = null;
		mnItermediateFix = 0;
		
		mTBFGrid = null;
		mGridAdapter = null;
		
		mNumBatches = 0;
		nTBFSamples_InBatch = 0;
		dMinTBF_InBatch = 0.0;
		dMaxTBF_InBatch = 0.0;
		dSumTBF_InBatch = 0.0;
	}
	
	@Override
	public void onLayout(boolean bChanged,int ileft,int itop, int iright, int ibottom)
	{
		super.onLayout(bChanged,ileft,itop,iright,ibottom);
	}
	
	/**
	 * Maps world coordinates (seconds against TBF or status) to the screen through the graph's
	 * mapper and fills a circle there.
	 */
	private void DrawDot(float dbX, float dbY, int nColor, Canvas canvas, LayoutGraph graph)
	{
		mDrawCoords[0] = dbX;
		mDrawCoords[1] = dbY;
		
		graph.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
		
		mDrawPaint.setStyle(Paint.Style.FILL);
		mDrawPaint.setColor(nColor);
		mDrawPaint.setStrokeWidth(2);
		canvas.drawCircle(mDrawScreenPoint.x, mDrawScreenPoint.y, DOT_RADIUS, mDrawPaint);
	}
	
	/**
	 * Both endpoints share one scratch point, so the first screen position is copied to locals
	 * before the second mapping overwrites it.
	 */
	private void DrawLine(float dbStartX, float dbStartY, float dbStopX, float dbStopY, int nColor, Canvas canvas, LayoutGraph graph)
	{
		mDrawCoords[0] = dbStartX;
		mDrawCoords[1] = dbStartY;
		graph.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
		float dbStart_XScreen = mDrawScreenPoint.x;
		float dbStart_YScreen = mDrawScreenPoint.y;
		
		mDrawCoords[0] = dbStopX;
		mDrawCoords[1] = dbStopY;
		graph.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
		float dbStop_XScreen = mDrawScreenPoint.x;
		float dbStop_YScreen = mDrawScreenPoint.y;
		
		mDrawPaint.setStrokeWidth(4);
		mDrawPaint.setColor(nColor);
		canvas.drawLine(dbStart_XScreen, dbStart_YScreen, dbStop_XScreen, dbStop_YScreen, mDrawPaint);
	}
	
	/**
	 * Draws a vertical bar at the status-change time, from the bottom of the Y range to half its
	 * top, coloured by status. For a range of 0 to 6 it spans Y 0 to 3.
	 */
	private void DrawStatus(float dbX, int nStatus, Canvas canvas, LayoutGraph graph)
	{
		mDrawCoords[0] = dbX;
		mDrawCoords[1] = fMinYRange;
		graph.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
		float dbStart_ScreenX = mDrawScreenPoint.x;
		float dbStart_ScreenY = mDrawScreenPoint.y;
		
		mDrawCoords[0] = dbX;
		mDrawCoords[1] = fMaxYRange/2;
		graph.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
		float dbEnd_ScreenX = mDrawScreenPoint.x;
		float dbEnd_ScreenY = mDrawScreenPoint.y;
		
		mDrawPaint.setStrokeWidth(8);
		mDrawPaint.setColor(MovingStatus.GetStatusColor(nStatus));
		canvas.drawLine(dbStart_ScreenX, dbStart_ScreenY, dbEnd_ScreenX, dbEnd_ScreenY, mDrawPaint);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		// Hidden views skip drawing; UpdateGraphDataRange likewise invalidates only while shown.
		if(!isShown())
		{
			return;
		}
		
		super.onDraw(canvas);
		
		if (graphList.size() != 1)
		{
			return;
		}
		LayoutGraph graph = graphList.get(0);
		
		// Each item's x is (utcTs - nStartTS) / 1000. For example, a fix 45,500 ms after the first
		// status plots at x = 45.5.
		long nStartTS = maMovingStatus.get(0).utcTs;
		
		int nArraySize = maFixTBF.size();
		if (nArraySize > 0)
		{
			for(int i = 0; i < nArraySize; ++i)
			{
				if (!bDensityPlot)
				{
					// In TBF mode, fixes with TBF -1 (the first fix, or the first after a batch
					// boundary) get no dot.
					if (maFixTBF.get(i).tbf != -1.0f)
					{
						DrawDot((float)((maFixTBF.get(i).utcTs - nStartTS) / 1000.0), 
							maFixTBF.get(i).tbf, 
							MovingStatus.GetStatusColor(maFixTBF.get(i).status), 
							canvas, graph);
					}
				}
				else
				{
					// Density mode draws every entry, batch-full markers included, at Y equal to
					// its status.
					DrawDot((float)((maFixTBF.get(i).utcTs - nStartTS) / 1000.0), 
							maFixTBF.get(i).status, 
							MovingStatus.GetStatusColor(maFixTBF.get(i).status), 
							canvas, graph);
				}
				
				// Segments join consecutive fixes only when both have a valid TBF, so each
				// discarded fix breaks the line. A segment takes the later fix's status colour.
				if (!bDensityPlot && i > 0)
				{
					if ((maFixTBF.get(i-1).tbf != -1.0f) && (maFixTBF.get(i).tbf != -1.0f))
					{
						DrawLine((float)((maFixTBF.get(i-1).utcTs - nStartTS) / 1000.0),
							maFixTBF.get(i-1).tbf,
							(float)((maFixTBF.get(i).utcTs - nStartTS) / 1000.0),
							maFixTBF.get(i).tbf,
							MovingStatus.GetStatusColor(maFixTBF.get(i).status),
							canvas, graph);
					}
				}
			}
		}
		
		// Status bars appear only in TBF mode.
		if (!bDensityPlot)
		{
			nArraySize = maMovingStatus.size();
			if (nArraySize > 0)
			{
				for(int i = 0; i < nArraySize; ++i)
				{
					DrawStatus((float)((maMovingStatus.get(i).utcTs - nStartTS) / 1000.0),
						maMovingStatus.get(i).status,
						canvas, graph);
				}
			}
		}
	}
	
	/**
	 * Recomputes the extent from both lists and applies it to every graph with zoomAll, so any
	 * user pan or zoom is reset on each new fix or status.
	 */
	private void UpdateGraphDataRange()
	{
		// Reset X and Y ranges to defaults
		fMinXRange = 0;
		fMaxXRange = 30;
		
		if (!bDensityPlot)
		{
			fMinYRange = 0;
			fMaxYRange = 30;
		}
		else
		{
			fMinYRange = 0;
			fMaxYRange = 9;
		}
		
		if ((maMovingStatus == null) || (maFixTBF == null))
		{
			return;
		}
		
		int nArraySize = maMovingStatus.size();
		// Reads the first and last entries, relying on the list being non-empty.
		long nStartTS = maMovingStatus.get(0).utcTs;
		long nStopTS = maMovingStatus.get(nArraySize - 1).utcTs;
		
		// X grows to cover the latest status change or the latest fix, whichever is later.
		float fMaxXRange_Moving = (float)((nStopTS - nStartTS) / 1000.0);
		
		if (fMaxXRange_Moving > fMaxXRange)
		{
			fMaxXRange = fMaxXRange_Moving;
		}
		
		nArraySize = maFixTBF.size();
		if (nArraySize > 0)
		{
			fMaxXRange_Moving = (float)((maFixTBF.get(nArraySize - 1).utcTs - nStartTS) / 1000.0);
			if (fMaxXRange_Moving > fMaxXRange)
			{
				fMaxXRange = fMaxXRange_Moving;
			}
			
			if (!bDensityPlot)
			{
				// In TBF mode the Y top starts at 2 and rises to the largest TBF; -1 entries never
				// raise it.
				fMaxYRange = 2.0f;
				for (int i = 0; i < nArraySize; ++i)
				{
					if (maFixTBF.get(i).tbf > fMaxYRange)
					{
						fMaxYRange = maFixTBF.get(i).tbf;
					}
				}
			}
		}
		
		// Adjust layout range
		fMaxXRange = (int)(fMaxXRange + 1);
		// Maxima are raised by one and truncated. For example, X 45.5 becomes 46, and a largest
		// TBF of 5.5 gives a Y top of 6. Density mode keeps its fixed 0 to 9.
		if (!bDensityPlot)
		{
			fMaxYRange = (int)(fMaxYRange + 1);
		}
		
		if (fMinYRange > 0)
		{
			fMinYRange = 0;
		}
		
		for(LayoutGraph graph : graphList)
		{
			// The top field gets the larger Y value and bottom the smaller, giving the extent in
			// world units.
			RectF graphDataExtent = new RectF();
			graphDataExtent.bottom = fMinYRange;
			graphDataExtent.top = fMaxYRange;
			graphDataExtent.left = fMinXRange;
			graphDataExtent.right = fMaxXRange;
			graph.setDataExtent(graphDataExtent);
			
			graph.zoomAll();
		}
		
		if(isShown())
		{
			this.invalidate();
		}
	}
	
	public void setSessionDBMgr(SessionDBMgr sessionDBMgr)
	{
		this.sessionDBMgr = sessionDBMgr;
	}
	
	/**
	 * Creates the listener with the calling thread's Looper and registers it on the given session.
	 */
	public void setLocStandardSession(LocStandardSession locStandardSession)
	{
		this.locStandardSession = locStandardSession;
		locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
		locStandardSession.addLocSessionListener(locSessionListenerImpl);
	}

	public void setTBFTxt(TextView locBatchingTBFTxt)
	{
		tbfTxt = locBatchingTBFTxt;
	}
	
	/**
	 * Folds one TBF sample into both the session and the current-batch statistics, then shows
	 * them. The first sample of each set seeds min, max and sum. For example, samples 5.0, 3.0 and
	 * 7.0 give mean 5.00, min 3.00 and max 7.00.
	 */
	private void UpdateTBFSummaryTxt(double dBCurTBF)
	{
		// For the whole session statistics
		++nTBFSamples;
		// A non-positive count after the increment can only come from int overflow. Restarting at
		// 1 makes this sample reseed the statistics.
		if (nTBFSamples <= 0)
		{
			nTBFSamples = 1;
		}
		
		if (nTBFSamples == 1)
		{
			dMinTBF = dBCurTBF;
			dMaxTBF = dBCurTBF;
			dSumTBF = dBCurTBF;
		}
		else
		{
			dSumTBF += dBCurTBF;
			
			if (dBCurTBF > dMaxTBF)
			{
				dMaxTBF = dBCurTBF;
			}
			else if (dBCurTBF < dMinTBF)
			{
				dMinTBF = dBCurTBF;
			}
		}
		
		if (tbfTxt != null)
		{
			String strTBFSummary = String.format("TBF[Mean, Min, Max] = %.2f, %.2f, %.2f",
					dSumTBF/nTBFSamples, dMinTBF, dMaxTBF);
			tbfTxt.setText(strTBFSummary);
		}
		
		// For the batch updates
		++nTBFSamples_InBatch;
		// Same overflow guard for the batch counter, which batch-full events also reset to 0 so
		// that the next sample reseeds.
		if (nTBFSamples_InBatch <= 0)
		{
			nTBFSamples_InBatch = 1;
		}
		
		if (nTBFSamples_InBatch == 1)
		{
			dMinTBF_InBatch = dBCurTBF;
			dMaxTBF_InBatch = dBCurTBF;
			dSumTBF_InBatch = dBCurTBF;
		}
		else
		{
			dSumTBF_InBatch += dBCurTBF;
			
			if (dBCurTBF > dMaxTBF_InBatch)
			{
				dMaxTBF_InBatch = dBCurTBF;
			}
			else if (dBCurTBF < dMinTBF_InBatch)
			{
				dMinTBF_InBatch = dBCurTBF;
			}
		}
		
		if ((mTBFGrid != null) && (mGridAdapter != null))
		{
			if (mGridAdapter != null)
			{
				mStrCurTBFGridLine[1] = String.format("%.2f", dSumTBF_InBatch/nTBFSamples_InBatch);
				mStrCurTBFGridLine[2] = String.format("%.2f", dMinTBF_InBatch);
				mStrCurTBFGridLine[3] = String.format("%.2f", dMaxTBF_InBatch);
				
				// With the title row and one batch row the list holds 10 cells, so indices 5 to 9
				// are overwritten.
				int nListSize = mGridContentList.size();
				
				// Rows are five cells wide. With only the title row there is no batch row to update.
				if (nListSize <= 5)
				{
					return;
				}
				
				// Overwrite the last grid row with the current batch values
				mGridContentList.set(nListSize-5, mStrCurTBFGridLine[0]);
				mGridContentList.set(nListSize-4, mStrCurTBFGridLine[1]);
				mGridContentList.set(nListSize-3, mStrCurTBFGridLine[2]);
				mGridContentList.set(nListSize-2, mStrCurTBFGridLine[3]);
				mGridContentList.set(nListSize-1, mStrCurTBFGridLine[4]);
				
				mGridAdapter.notifyDataSetChanged();
				mTBFGrid.smoothScrollToPosition(mGridContentList.size() - 1);
			}
		}
	}
	
	/**
	 * Makes the next final fix count toward neither the plot line nor the statistics.
	 */
	public void SetDiscardNextFix()
	{
		mbDiscardNextFixForTBFStats = true;
	}

	public void setProgressbar(ProgressBar progressBar)
	{
		mProgressBar = progressBar;
	}
	
	/**
	 * Also reset by each batch-full event; intermediate fixes count up from here.
	 */
	public void clearProgressBar()
	{
		mnItermediateFix = 0;
		if (mProgressBar != null)
		{
			mProgressBar.setProgress(mnItermediateFix);
		}
	}

	private void UpdateProgressBar(int nProgress)
	{
		if (mProgressBar != null)
		{
			mProgressBar.setProgress(nProgress);
		}
	}
	
	/**
	 * Rebuilds the shared cell list with only the title row and binds a new adapter. Batch rows
	 * appear only after the next batch-full event calls AddNewGridLine.
	 */
	public void setTBFGrid(GridView tbfGrid)
	{
		mTBFGrid = tbfGrid;
		
		mGridContentList.clear();
		for(int i = 0; i < 5; ++i)
		{
			mGridContentList.add(mStrTBFGridTitle[i]);
		}
		mGridAdapter = newLightCellAdapter(getContext(), mGridContentList);
		mTBFGrid.setAdapter(mGridAdapter);
	}

	/**
	 * A grid adapter whose cells are white on the session's dark content area, as the other
	 * session tabs. The APDR stats grid uses it too.
	 */
	static ArrayAdapter<String> newLightCellAdapter(Context context, ArrayList<String> cells)
	{
		// Recolours the TextView that simple_list_item_1 produces. The colour is set on every
		// call, so recycled views stay white as well.
		return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, cells) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = (TextView) super.getView(position, convertView, parent);
				cell.setTextColor(Color.WHITE);
				return cell;
			}
		};
	}
	
	/**
	 * Appends five cells for a new batch. Mean, min and max still hold the previous row's values
	 * until the next counted fix overwrites them. The distance shows as "-" unless positive.
	 */
	private void AddNewGridLine(int nBatch, long lAccumDis)
	{
		if ((mTBFGrid != null) && (mGridAdapter != null))
		{
			mStrCurTBFGridLine[0] = Integer.toString(nBatch);
			if (lAccumDis > 0)
			{
				mStrCurTBFGridLine[4] = String.format("%d", lAccumDis);
			}
			else
			{
				mStrCurTBFGridLine[4] = String.format("-");
			}
			
			for(int i = 0; i < 5; ++i)
			{
				mGridContentList.add(mStrCurTBFGridLine[i]);
			}
			mGridAdapter.notifyDataSetChanged();
		}
	}
	
	class LocSessionListenerImpl extends LocSessionListener
	{
		public LocSessionListenerImpl(Looper looper)
		{
			super(looper);
		}

		/**
		 * Handles position reports and batch-full reports; any other event type is ignored.
		 */
		@Override
		public void onLocEvent(LocEvent locEvent)
		{
			// 1: parsed position report
			if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT)
			{
				Log.d("LocBatchingPlot", "LocEvent.EVENT_PARSED_POSITION_REPORT");
				
				ParsedPositionLocEvent parsedPositionLocEvent = (ParsedPositionLocEvent) locEvent;
				
				// Session status 1 marks an intermediate fix
				if (parsedPositionLocEvent.getSession_status() != ParsedPositionLocEvent.SESSION_STATUS_IN_PROGRESS)
				{
					// For a final fix, the status is copied from the latest moving-status entry,
					// and TBF is the gap in seconds to the previous fix. For example, 1,045,500 ms
					// after 1,040,000 ms gives 5.5.
					long fixUTC = parsedPositionLocEvent.getTimestamp_utc();
					
					// Restores a non-empty list keyed at this fix's time, so later reads of entry
					// 0 and the last entry succeed.
					if (maMovingStatus == null)
					{
						Log.e(TAG, "Impossible! Moving status array is null");
						maMovingStatus = new ArrayList<MovingStatus>();
					}
					if (maMovingStatus.size() == 0)
					{
						Log.e(TAG, "Impossible! Moving status array is empty");
						
						MovingStatus curStatus = new MovingStatus();
						curStatus.status = MovingStatus.MOVING_STATIC;
						curStatus.utcTs = fixUTC;
						maMovingStatus.add(curStatus);
					}
					
					MovingStatus curStatus = new MovingStatus();
					curStatus.status = maMovingStatus.get(maMovingStatus.size() - 1).status;
					curStatus.utcTs = fixUTC;
					
					int nFixArraySize = maFixTBF.size();
					if (nFixArraySize == 0)
					{
						curStatus.tbf = -1.0f;
					}
					else
					{
						curStatus.tbf = (float) ((fixUTC - maFixTBF.get(nFixArraySize - 1).utcTs) / 1000.0);
					}
					
					// A discarded fix is still appended, so the next gap is measured from it.
					if (mbDiscardNextFixForTBFStats)
					{
						mbDiscardNextFixForTBFStats = false;
						Log.d("LocBatchingPlot", "Ignore first tbf in buffer: " + curStatus.tbf);
						curStatus.tbf = -1.0f;
					}
					else
					{
						UpdateTBFSummaryTxt(curStatus.tbf);
					}
					Log.d("LocBatchingPlot", "Fix[" + maFixTBF.size() + "]: TS = " + fixUTC + ", TBF = " + curStatus.tbf);
					maFixTBF.add(curStatus);

					UpdateGraphDataRange();
				}
				else
				{
					// Intermediate fixes only drive the progress bar; the count restarts on each
					// batch-full event.
					Log.d("LocBatchingPlot", "Receive intermediate fix: " + mnItermediateFix);
					++mnItermediateFix;
					UpdateProgressBar(mnItermediateFix);
				}			
			}
			// EVENT_BATCH_FULL_REPORT (524288): batch full report
			else if (locEvent.getType() == LocEvent.EVENT_BATCH_FULL_REPORT)
			{
				Log.d("LocBatchingPlot", "LocEvent.EVENT_BATCH_FULL_REPORT");
				
				// update the new batch line
				long lAccumDis = -1L;
				
				BatchFullInd batchFullInd = (BatchFullInd)locEvent;
				if (batchFullInd.IsAccumDisValid())
				{
					lAccumDis = (batchFullInd.GetAccumDis());
				}
				
				// At a batch boundary the next fix's TBF is not counted, progress restarts, and
				// per-batch statistics reset before the new row is appended. The row number
				// therefore equals the count of batch-full events.
				mbDiscardNextFixForTBFStats = true;
				mnItermediateFix = 0;
				UpdateProgressBar(mnItermediateFix);
				
				++mNumBatches;
				nTBFSamples_InBatch = 0;
				dMinTBF_InBatch = 0.0;
				dMaxTBF_InBatch = 0.0;
				dSumTBF_InBatch = 0.0;
				AddNewGridLine(mNumBatches, lAccumDis);
				
				long curTime = System.currentTimeMillis();
				// In density mode the marker becomes the last fix entry, so the next real fix
				// measures its gap from it. That TBF is discarded anyway, because the flag was set
				// above.
				if (bDensityPlot)
				{					
					if (maMovingStatus == null)
					{
						Log.e(TAG, "Impossible! Moving status array is null");
						maMovingStatus = new ArrayList<MovingStatus>();
					}
					if (maMovingStatus.size() == 0)
					{
						Log.e(TAG, "Impossible! Moving status array is empty");
						
						MovingStatus curStatus = new MovingStatus();
						curStatus.status = MovingStatus.MOVING_STATIC;
						curStatus.utcTs = curTime;
						maMovingStatus.add(curStatus);
					}
					
					MovingStatus curStatus = new MovingStatus();
					curStatus.status = MovingStatus.BATCH_FULL_IND;
					curStatus.utcTs = curTime;
					curStatus.tbf = -1.0f;
					
					Log.d("LocBatchingPlot", "Add Batch Full as fix in Density mode: TS = " + curTime);
					maFixTBF.add(curStatus);
					UpdateGraphDataRange();
				}
			}
		}
	}
}
