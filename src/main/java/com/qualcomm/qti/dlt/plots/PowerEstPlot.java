/*
 * Plots cumulative estimated GNSS power against session time and keeps a text summary of it. DCI
 * reports arrive through the inner listener. AddDciStatusReports maps each report type to an
 * engine state, and UpdateGnssEngineStatus adds up on and idle milliseconds. CalculatePowerSummary
 * turns those totals, plus the time spent in the current state, into averages. It then appends a
 * plot point and rescales the axes through UpdateGraphDataRange, and onDraw joins the points. open
 * sets the session start time that durations are measured from. close writes a final summary
 * before zeroing the counters.
 */
package com.qualcomm.qti.dlt.plots;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.SessionDBMgr;
import com.qualcomm.qct.dlt.proximity.ProximityDciReport;
import com.qualcomm.qct.dlt.utils.graph.AutoAxisRenderer;
import com.qualcomm.qct.dlt.utils.graph.DynamicMultiGraphView;
import com.qualcomm.qct.dlt.utils.graph.LayoutGraph;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qti.utils.LogFile;

import java.util.ArrayList;

public class PowerEstPlot extends DynamicMultiGraphView {


    /**
     * One plot sample: elapsed session time and cumulative GNSS engine charge at that moment. It
     * is created by InitPlot for the seed point and by CalculatePowerSummary.
     */
    class PlotPoint
    {
        public long     lTime;          //in mSecond
        public float    fPower;         //in mA-S

        public PlotPoint()
        {
            lTime = 0;
            fPower = 0;
        }
    };

    /**
     * Engine states tracked by UpdateGnssEngineStatus. INVALID means no status report has been
     * seen since the last reset, so no time has been accumulated.
     */
    private static final int GNSS_ENGINE_STATUS_INVALID = -1;
    private static final int GNSS_ENGINE_STATUS_OFF = 0;
    private static final int GNSS_ENGINE_STATUS_IDLE = 1;
    private static final int GNSS_ENGINE_STATUS_ON = 2;

    /**
     * Last computed summary with a leading newline, shown after "Summary:" in the TextView. It is
     * empty until the first calculation.
     */
    protected String powerSummaryStr;



    protected static final String TAG = PowerEstPlot.class.getSimpleName();

    protected final float DEFAUT_MIN_X = 0.0f;
    protected final float DEFAUT_MAX_X = 30.0f;
    protected final float DEFAUT_MIN_Y = 0.0f;
    protected final float DEFAUT_MAX_Y = 1000.0f;
    protected final float DOT_RADIUS = 12.0f;   //in pixels
    public String GraphName = "Power(mAs)";

    protected Paint mDrawPaint = new Paint();
    protected float[] mDrawCoords = new float[2];
    protected Point mDrawScreenPoint = new Point();
    protected Point mDrawScreenPoint2 = new Point();

    /**
     * Current axis extent in world units, seconds on X and mAs on Y, rebuilt by
     * UpdateGraphDataRange. DrawStatus also reads the Y range.
     */
    float fMinXRange = 0.0f;
    float fMaxXRange = DEFAUT_MAX_X;
    float fMinYRange = 0.0f;
    float fMaxYRange = DEFAUT_MAX_Y;



    /**
     * Points in time order. CalculatePowerSummary appends one per call and drops the oldest once
     * more than 1000 are held.
     */
    ArrayList<PlotPoint> maPlotPoints = new ArrayList<PlotPoint>();

    protected SessionDBMgr sessionDBMgr = null;

    protected LocStandardSession locStandardSession = null;
    protected PowerEstPlotLocSessionListenerImpl locSessionListenerImpl = null;

    /**
     * Wall-clock milliseconds for the session start and for the latest engine status update. The
     * latter is used to credit the still-running state up to now.
     */
    protected long sessionStartSysTS;
    protected long preAnyEventSysTS;

    TextView mPowerEstSummaryTxt = null;
    protected ArrayList<ProximityDciReport> powerEstDciReports = new ArrayList<ProximityDciReport>();

    //power calculation
    int nPreviousGnssEngineStatus = GNSS_ENGINE_STATUS_INVALID;
    /**
     * Timestamp of the last accepted status change, in the report's diag timestamp units. The on
     * and idle totals below are sums of differences between such timestamps.
     */
    long lPreviousGnssEngineStatusUpdateTSMs = 0;
    long lGnssEngineOnTime = 0;
    long lGnssEngineIdleTime = 0;



    public PowerEstPlot(Context context) {
        super(context);
        InitPlot();
        InitPowerVariables();
    }

    public PowerEstPlot(Context context, AttributeSet attrs) {
        super(context, attrs);

        InitPlot();
        InitPowerVariables();
    }

    /**
     * Only re-applies the axis extent from the current points. Points and power counters are left
     * as they are.
     */
    public void Reset()
    {
        UpdateGraphDataRange();
    }

    /**
     * Registers a single graph spanning the whole layout (0 to 99) and seeds a point at 0 s, 0
     * mAs. With that seed, the first computed point draws a line from the origin, and
     * UpdateGraphDataRange sees two points after one calculation.
     */
    private void InitPlot(){
        Log.d(TAG, "Create Ranging Scan Result Plot");
        LayoutGraph g1 = new LayoutGraph();

        g1.strGraphName 		= GraphName;
        g1.minX 						= DEFAUT_MIN_X;
        g1.rangeX 				= DEFAUT_MAX_X;
        g1.minY 						= DEFAUT_MIN_Y;
        g1.rangeY 				= DEFAUT_MAX_Y;

        g1.xTickIncrementMultiple		= 1.0f;
        g1.xTypeFormat 					= AutoAxisRenderer.AXIS_TYPE_FORMAT_TIME;
        g1.xMaxTickSignificantDigits	= 0;
        g1.xbHideLabel					= false;
        g1.xbScrollAble 				= true;
        g1.xbScaleAble 					= true;

        g1.yTickIncrementMultiple    	= 100.0f;
        g1.yTypeFormat 					= AutoAxisRenderer.AXIS_TYPE_FORMAT_DIGITS;
        g1.yMaxTickSignificantDigits 	= 0;

        g1.ybScrollAble 				= true;
        g1.ybScaleAble 					= true;


        g1.layoutStart = 0;
        g1.layoutStop = 99;

        AddGraph(g1);

        maPlotPoints.clear();

        PlotPoint initPt = new PlotPoint();
        initPt.lTime = 0;
        initPt.fPower = 0.0f;

        maPlotPoints.add(initPt);
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Maps a world point to screen pixels through the graph's mapper and fills a circle of
     * DOT_RADIUS there. It reuses mDrawCoords and mDrawScreenPoint instead of allocating on each
     * call.
     */
    private void DrawDot(float xPos, float yPos, int color, Canvas canvas, LayoutGraph g) {

        mDrawCoords[0] = xPos;
        mDrawCoords[1] = yPos;
        g.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);

        mDrawPaint.setStyle(Paint.Style.FILL);
        mDrawPaint.setColor(color);
        mDrawPaint.setStrokeWidth(2);
        canvas.drawCircle(mDrawScreenPoint.x, mDrawScreenPoint.y, DOT_RADIUS, mDrawPaint);
    }

    /**
     * Both endpoints are mapped through the same scratch point, so each screen coordinate is
     * copied out before the next mapping overwrites it.
     */
    private void DrawLine(float xPos1, float yPos1,
                          float xPos2, float yPos2,
                          int color, Canvas canvas, LayoutGraph g)
    {
        float x1;
        float y1;
        float x2;
        float y2;

        mDrawCoords[0] = xPos1;
        mDrawCoords[1] = yPos1;
        g.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
        x1 = mDrawScreenPoint.x;
        y1 = mDrawScreenPoint.y;

        mDrawCoords[0] = xPos2;
        mDrawCoords[1] = yPos2;
        g.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
        x2 = mDrawScreenPoint.x;
        y2 = mDrawScreenPoint.y;

        mDrawPaint.setStrokeWidth(4);
        mDrawPaint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, mDrawPaint);

    }

    /**
     * Draws a thick vertical bar at xPos from the bottom of the Y range up to half its top,
     * colored by MovingStatus.GetStatusColor.
     */
    private void DrawStatus(float xPos, int status, Canvas canvas, LayoutGraph g) {
        float x1, y1, x2, y2;

        mDrawCoords[0] = xPos;
        mDrawCoords[1] = fMinYRange;
        g.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
        x1 = mDrawScreenPoint.x;
        y1 = mDrawScreenPoint.y;
        mDrawCoords[0] = xPos;
        mDrawCoords[1] = fMaxYRange / 2;
        g.getMapper().worldToScreen(mDrawCoords, mDrawScreenPoint);
        x2 = mDrawScreenPoint.x;
        y2 = mDrawScreenPoint.y;

        mDrawPaint.setStrokeWidth(8);
        mDrawPaint.setColor(MovingStatus.GetStatusColor(status));
        canvas.drawLine(x1, y1, x2, y2, mDrawPaint);
    }

    /**
     * Requires exactly one graph, the one InitPlot adds. Point times are converted from ms to
     * seconds to match the X axis, and each consecutive pair of points is joined in green.
     */
    public void onDraw(Canvas canvas) {
        if (!isShown()) {
            return;
        }

        super.onDraw(canvas);

        if (graphList.size() != 1)
        {
            return;
        }

        LayoutGraph g = (LayoutGraph) graphList.get(0);

        int nArraySize = maPlotPoints.size();

        if (nArraySize > 1) {
            {
                for (int i = 1; i < nArraySize; i++) {

                    DrawLine((float)(maPlotPoints.get(i-1).lTime / 1000.0), maPlotPoints.get(i-1).fPower
                            , (float)(maPlotPoints.get(i).lTime / 1000.0), maPlotPoints.get(i).fPower,
                             0xFF00FF00, canvas, g);
                }

            }
        }


    }

    /**
     * Resets to the default extents. With two or more points, it widens them to the last point
     * only, not the maximum over all points. Example: a last point at 42300 ms and 1250.7 mAs
     * gives X max 43 and Y max 1350. A last point below the defaults gives 31 and 1100.
     */
    private void UpdateGraphDataRange()
    {
        float lastX;
        float lastY;

        fMinXRange = 0;
        fMaxXRange = DEFAUT_MAX_X;
        fMinYRange = 0;
        fMaxYRange = DEFAUT_MAX_Y;


        int nNumPoints = maPlotPoints.size();

        if (nNumPoints < 2)
        {
            return;
        }

        lastX = maPlotPoints.get(nNumPoints -1).lTime / 1000.0f;     //convert time from ms to s
        lastY = maPlotPoints.get(nNumPoints -1).fPower;

        if (lastY > fMaxYRange)
        {
            fMaxYRange = lastY;
        }

        if (lastX > fMaxXRange)
        {
            fMaxXRange = lastX;
        }

        // Adds headroom and truncates to whole numbers: plus 1 s on X and plus 100 mAs on Y.
        fMaxXRange = (float)((int)(fMaxXRange + 1));
        fMaxYRange = (float)((int)(fMaxYRange + 100));


        // Every graph gets the same extent and then zooms to show all of it.
        for (LayoutGraph g : graphList) {

            RectF dataExtent = new RectF();

            dataExtent.bottom 	= fMinYRange;
            dataExtent.top 		= fMaxYRange;
            dataExtent.left 	= fMinXRange;
            dataExtent.right 	= fMaxXRange;

            g.setDataExtent(dataExtent);

            g.zoomAll();
        }

        if (isShown()) {
            invalidate();
        }

    }

    public void setSessionDBMgr(SessionDBMgr mgr) {
        this.sessionDBMgr = mgr;
    }

    /**
     * The listener is bound to the calling thread's Looper, which is null if that thread has none.
     * It is then registered on the given session.
     */
    public void setLocStandardSession(LocStandardSession locSession) {
        this.locStandardSession = locSession;

        this.locSessionListenerImpl = new PowerEstPlotLocSessionListenerImpl(Looper.myLooper());
        locSession.addLocSessionListener(locSessionListenerImpl);
    }

    public void setPowerEstSummaryTxt(TextView powerEstSummaryTxtView) {
        this.mPowerEstSummaryTxt = powerEstSummaryTxtView;
    }


    /**
     * Clears the power counters and engine state, and is called from both constructors. Plot
     * points and the axis range are untouched.
     */
    void InitPowerVariables()
    {
        powerEstDciReports.clear();
        sessionStartSysTS = 0;
        preAnyEventSysTS = 0;
        nPreviousGnssEngineStatus = GNSS_ENGINE_STATUS_INVALID;
        lPreviousGnssEngineStatusUpdateTSMs = 0;
        lGnssEngineOnTime = 0;
        lGnssEngineIdleTime = 0;

        powerSummaryStr = "";
    }

    /**
     * Starts a new "dcievents" log file under the session path when a SessionDBMgr was set, then
     * marks the session start. Durations computed later are measured from this moment.
     */
    public void open() {

        if (sessionDBMgr != null) {

            LogFile.Instance().StartNewFile(sessionDBMgr.getSessionPath(),"dcievents");
        }

        sessionStartSysTS = System.currentTimeMillis();
        preAnyEventSysTS = sessionStartSysTS;
    }

    public void close() throws Exception {
        WritePowerSummary();    //write the summary of power before resetting power variable

        //reset
        sessionStartSysTS = 0;
        preAnyEventSysTS = 0;
        nPreviousGnssEngineStatus = GNSS_ENGINE_STATUS_INVALID;
        lPreviousGnssEngineStatusUpdateTSMs = 0;
        lGnssEngineOnTime = 0;
        lGnssEngineIdleTime = 0;
        powerSummaryStr = "";

        powerEstDciReports.clear();

        // The log file is stopped last, after WritePowerSummary has written into it.
        LogFile.Instance().StopLogFile();
    }


    /**
     * Records and logs the report, then maps its type to an engine state: 1 to ON, 2 and 12 to
     * OFF, 11 to IDLE. Other types are logged but change nothing. After an update, the report is
     * tagged with the state now held.
     */
    void AddDciStatusReports(ProximityDciReport report)
    {
        powerEstDciReports.add(report);

        //write it
        long lMs = (long)report.getDiagTsMs();

        String strLogLine = "TS = "+lMs+", ReportType = "+report.getReportType();

        LogFile.Instance().WriteLog("LocBatchingDciEvents",strLogLine);

        // calculate gps engine power
        long nReportType = report.getReportType();
        long lUtcMs = (long)report.getDiagTsMs();

        switch ((int)nReportType)
        {
            case 1:
                UpdateGnssEngineStatus(GNSS_ENGINE_STATUS_ON, lUtcMs);
                report.setCurStatus(nPreviousGnssEngineStatus);
                break;
            case 2:
                UpdateGnssEngineStatus(GNSS_ENGINE_STATUS_OFF, lUtcMs);
                report.setCurStatus(nPreviousGnssEngineStatus);
                break;
            case 11:
                UpdateGnssEngineStatus(GNSS_ENGINE_STATUS_IDLE, lUtcMs);
                report.setCurStatus(nPreviousGnssEngineStatus);
                break;
            case 12:
                UpdateGnssEngineStatus(GNSS_ENGINE_STATUS_OFF, lUtcMs);
                report.setCurStatus(nPreviousGnssEngineStatus);
                break;
            default:
                break;
        }
    }

    /**
     * Credits the elapsed time to the state being left. Example: ON at 1000 ms, then IDLE at 4000
     * ms, adds 3000 to on time. Leaving OFF adds nothing, and the first report after a reset only
     * records the state and timestamp. An unrecognized new state changes nothing here.
     */
    void UpdateGnssEngineStatus(int nGnssEngineStatus, long lMs)
    {
        Log.d(TAG, "UpdateGnssEngineStatus. TS =" + lMs + ". Pre Status = " + nPreviousGnssEngineStatus +
                ", New Status =" + nGnssEngineStatus
        );

        // Refreshed on every call, even when the new state is ignored below.
        preAnyEventSysTS = System.currentTimeMillis();

        switch(nPreviousGnssEngineStatus)
        {
            case GNSS_ENGINE_STATUS_INVALID:
                lGnssEngineOnTime = 0;
                lGnssEngineIdleTime = 0;
                nPreviousGnssEngineStatus = nGnssEngineStatus;
                lPreviousGnssEngineStatusUpdateTSMs = lMs;
                break;
            case GNSS_ENGINE_STATUS_OFF:
                switch (nGnssEngineStatus)
                {
                    case GNSS_ENGINE_STATUS_OFF:
                    case GNSS_ENGINE_STATUS_ON:
                    case GNSS_ENGINE_STATUS_IDLE:
                        nPreviousGnssEngineStatus = nGnssEngineStatus;
                        lPreviousGnssEngineStatusUpdateTSMs  = lMs;
                        break;
                    default:
                        break;
                }
                break;
            case GNSS_ENGINE_STATUS_IDLE:
                switch (nGnssEngineStatus)
                {
                    case GNSS_ENGINE_STATUS_OFF:
                    case GNSS_ENGINE_STATUS_ON:
                    case GNSS_ENGINE_STATUS_IDLE:
                        lGnssEngineIdleTime += (lMs - lPreviousGnssEngineStatusUpdateTSMs);
                        nPreviousGnssEngineStatus = nGnssEngineStatus;
                        lPreviousGnssEngineStatusUpdateTSMs = lMs;
                        break;
                    default:
                        break;
                }
                break;
            case GNSS_ENGINE_STATUS_ON:
                switch (nGnssEngineStatus)
                {
                    case GNSS_ENGINE_STATUS_OFF:
                    case GNSS_ENGINE_STATUS_ON:
                    case GNSS_ENGINE_STATUS_IDLE:
                        lGnssEngineOnTime += (lMs - lPreviousGnssEngineStatusUpdateTSMs);
                        nPreviousGnssEngineStatus = nGnssEngineStatus;
                        lPreviousGnssEngineStatusUpdateTSMs = lMs;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return;

    }

    /**
     * Builds the summary text and, along the way, appends a plot point and rescales the graph, so
     * each call adds a point. It returns an empty string when no wall-clock time has passed since
     * the start, which also keeps the average from dividing by zero.
     */
    private String CalculatePowerSummary(boolean bWriteLogMode)
    {

        String summaryStr = "";
        String strTmp = "";


        long sessionStopSysTS = System.currentTimeMillis();
        long totalSessionDurationMs = sessionStopSysTS - sessionStartSysTS;


        if (totalSessionDurationMs == 0)
        {
            return "";
        }

        // Time the current state has held since the last status update, in wall-clock ms. It is
        // credited below only when that state is ON or IDLE.
        long preStateHoldingTime = sessionStopSysTS - preAnyEventSysTS;

        strTmp = "Session Start TS: " + sessionStartSysTS;
        summaryStr += strTmp;
        summaryStr += "\n";

        if (bWriteLogMode) {
            strTmp = "Session Stop TS: " + sessionStopSysTS;
        }
        else
        {
            strTmp = "Current TS: " + sessionStopSysTS;
        }
        summaryStr += strTmp;
        summaryStr += "\n";

        strTmp = "Session Duration(s): " + (((double)totalSessionDurationMs) / 1000);
        summaryStr += strTmp;
        summaryStr += "\n";


        //calculate power
        long lTotalGnssEngineOnTimeMs = lGnssEngineOnTime;
        long lTotalGnssEngineIdleTimeMs = lGnssEngineIdleTime;

        switch (nPreviousGnssEngineStatus)
        {
            case GNSS_ENGINE_STATUS_IDLE:
                lTotalGnssEngineIdleTimeMs += preStateHoldingTime;
                break;
            case GNSS_ENGINE_STATUS_ON:
                lTotalGnssEngineOnTimeMs += preStateHoldingTime;
                break;
        }

        strTmp = "Gnss Engine On Time(s): " + (((double)lTotalGnssEngineOnTimeMs) / 1000);
        summaryStr += strTmp;
        summaryStr += "\n";

        strTmp = "Gnss Engine Idle Time(s): " + (((double)lTotalGnssEngineIdleTimeMs) / 1000);
        summaryStr += strTmp;
        summaryStr += "\n";


        final int nGnssPowerOnUsage = DLTApplication.getInstance().getAppConfigParams().getPowerConfGnssEngineOnUsage();
        final int nGnssPowerIdleUsage = DLTApplication.getInstance().getAppConfigParams().getPowerConfGnssEngineIdleUsage();

        // Charge is milliseconds times the configured usage. Example: 3000 ms on at 100 plus 2000
        // ms idle at 10 gives 320000. Over a 10000 ms session that averages 32.0 mA, and the plot
        // point gets 320 mAs.
        double dGnssEnginePowerConsuming = lTotalGnssEngineOnTimeMs * nGnssPowerOnUsage;
        dGnssEnginePowerConsuming += lTotalGnssEngineIdleTimeMs* nGnssPowerIdleUsage;
        double dGnssEnginePowerConsumingAvg = dGnssEnginePowerConsuming / totalSessionDurationMs;

        strTmp = String.format("Gnss Avg Power Consuming(mA): %.4f", dGnssEnginePowerConsumingAvg);
        summaryStr += strTmp;
        summaryStr += "\n";


        // Sensor usage is the configured value itself, added straight to the GNSS average. Its own
        // line is printed only when it is positive.
        final int nSensorPowerOnUsag = DLTApplication.getInstance().getAppConfigParams().getPowerConfSensorOnUsage();
        if (nSensorPowerOnUsag>0)
        {
            strTmp = String.format("Sensor Avg Power Consuming(mA): %d", nSensorPowerOnUsag);
            summaryStr += strTmp;
            summaryStr += "\n";
        }

        double dOverallPowerConsumingAvg = dGnssEnginePowerConsumingAvg + nSensorPowerOnUsag;
        strTmp = String.format("Overall Avg Power Consuming(mA): %.4f", dOverallPowerConsumingAvg);

        summaryStr += strTmp;
        summaryStr += "\n";


        PlotPoint pt = new PlotPoint();
        pt.lTime = totalSessionDurationMs;
        pt.fPower = (float)(dGnssEnginePowerConsuming / 1000);      //in mAs
        maPlotPoints.add(pt);
        if(maPlotPoints.size() > 1000)
        {
            maPlotPoints.remove(0);
        }

        UpdateGraphDataRange();

        return  summaryStr;
    }

    /**
     * Calls with log mode on, so the second line reads "Session Stop TS".
     */
    private void WritePowerSummary()
    {
        String summaryStr = CalculatePowerSummary(true);
        LogFile.Instance().WriteLog("OverallPowerEstimation",summaryStr);
    }


    /**
     * Receives session callbacks and refreshes the summary text. Each refresh goes through
     * CalculatePowerSummary and so also adds a plot point.
     */
    class PowerEstPlotLocSessionListenerImpl extends LocSessionListener {

        public PowerEstPlotLocSessionListenerImpl(Looper looper) {
            super(looper);

        }

        /**
         * Recomputes only on parsed position reports, and only when power estimation is enabled in
         * the app config. When it is disabled, the TextView is set again with the previous
         * summary.
         */
        public void onLocEvent(LocEvent locEvent) {

            if (locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {

                if (DLTApplication.getInstance().getAppConfigParams().isPowerEstimationEnabled()) {
                    powerSummaryStr = "\n" + CalculatePowerSummary(false);
                }

                if (mPowerEstSummaryTxt != null) {
                    final String strPowerEstSum = "Summary:" + powerSummaryStr;
                    mPowerEstSummaryTxt.setText(strPowerEstSum);
                }
            }

        }
        /**
         * DCI reports always update the engine state and recompute the summary, whatever the
         * power-estimation setting.
         */
        public void onPowerEstDciReport(ProximityDciReport powerEstDciReport) {
            AddDciStatusReports(powerEstDciReport);

            powerSummaryStr = "\n" + CalculatePowerSummary(false);

            if (mPowerEstSummaryTxt != null) {
                final String strPowerEstSum = "Summary:" + powerSummaryStr;
                mPowerEstSummaryTxt.setText(strPowerEstSum);
            }

        }
    }


}
