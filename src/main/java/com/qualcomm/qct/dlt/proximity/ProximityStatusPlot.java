/*
 * Plots a running timeline of GNSS engine, sensor and Wi-Fi status, plus point events, as four
 * stacked graphs on a DynamicMultiGraphView. Each incoming ProximityDciReport goes through
 * AddProximityStatusReports. That method drives one of three small state machines
 * (UpdateGnssEngineStatus, UpdateWifiStatus, UpdateSensorStatus), which total the time spent in
 * each non-off state. It then passes the resulting status to the report, pushes the running totals
 * to the owner activity and stores a copy for drawing. updateGraphDataRange refits every graph's x
 * extent to the stored timestamps, and onDraw walks the stored copies in order, drawing step lines
 * for status changes and markers for events. ClearProximityStatusReports empties the list and
 * resets all three state machines so the next report starts a new timeline.
 */
package com.qualcomm.qct.dlt.proximity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.qualcomm.qct.dlt.utils.GpsDateTime;
import com.qualcomm.qct.dlt.utils.graph.AutoAxisRenderer;
import com.qualcomm.qct.dlt.utils.graph.DynamicMultiGraphView;
import com.qualcomm.qct.dlt.utils.graph.LayoutGraph;

import java.util.ArrayList;

/**
 * Graph indices 0 to 3 are fixed by the order initProximityStatusPlot adds them, and onDraw draws
 * nothing beyond the base view unless exactly four graphs are present.
 */
public class ProximityStatusPlot  extends DynamicMultiGraphView
{

    protected static final String TAG = ProximityStatusPlot.class.getSimpleName();
    

    /**
     * Fetched from ProximityMgr.getInstance() during construction; if that returns null, the null
     * is only logged and the field stays null.
     */
    protected ProximityMgr proximityMgr;

    /**
     * Receives the elapsed time and on-time totals after every report; while it is null those
     * updates are skipped.
     */
    protected Activity ownerActivity;
    
    /**
     * The activity given here must be a ProximityActivity, because AddProximityStatusReports casts
     * it to that type and the cast throws otherwise; passing null stops the updates.
     */
    public void setOwnerActivity( Activity activtiy )
    {
        ownerActivity = activtiy;
    }
    
    /**
     * GNSS levels double as y values on the Gnss graph, so OFF, IDLE and ON fall on the labels
     * added for 0, 1 and 2; INVALID means no GNSS report has arrived since construction or the
     * last clear.
     */
    private static final int GNSS_ENGINE_STATUS_INVALID = -1;
    private static final int GNSS_ENGINE_STATUS_OFF = 0;
    private static final int GNSS_ENGINE_STATUS_IDLE = 1;
    private static final int GNSS_ENGINE_STATUS_ON = 2;
    
    /**
     * Wi-Fi levels are the y values on the Wifi graph; INVALID means no Wi-Fi report has arrived
     * since construction or the last clear.
     */
    private static final int WIFI_STATUS_INVALID = -1;
    private static final int WIFI_STATUS_OFF = 0;
    private static final int WIFI_STATUS_ON = 1;

    /**
     * Sensor statuses are two-bit masks, bit 0 for detector A and bit 1 for detector C, which lets
     * UpdateSensorStatus combine them with OR and AND; the values 0 to 3 are also the y levels of
     * the Sensor graph.
     */
    private static final int SENSOR_STATUS_INVALID = -1;
    private static final int SENSOR_STATUS_OFF = 0;
    private static final int SENSOR_STATUS_A_ONLY = 1;
    private static final int SENSOR_STATUS_C_ONLY = 2;
    private static final int SENSOR_STATUS_A_C_BOTH = 3;
    

    /**
     * Both constructors build the four graphs right after the base view is set up, so reports can
     * be added as soon as the view exists.
     */
    public ProximityStatusPlot( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        initProximityStatusPlot();
    }

    public ProximityStatusPlot( Context context )
    {
        super( context );

        initProximityStatusPlot();
    }  
    

    /**
     * Scratch objects reused on every onDraw call: drawCoords is the world [x, y] pair handed to
     * worldToScreen, and drawScreenPoint receives its result for the current report.
     */
    protected Paint drawPaint = new Paint(); 
    protected float[] drawCoords = new float[2]; 
    protected Point drawScreenPoint = new Point();
    /**
     * Screen point where each status line currently ends; the next change of that status draws its
     * step from here, and onDraw resets all three to the graph's left edge at level 0 at the start
     * of every pass.
     */
    protected Point drawGnssStatusPrePoint = new Point();
    protected Point drawWifiStatusPrePoint = new Point();
    protected Point drawSensorStatusPrePoint = new Point();
    /**
     * Vertex list and path that DrawBreachMark clears and rebuilds on each call.
     */
    ArrayList<Point> aArrowVertices = new ArrayList<Point>();
    Path drawBreachPath = new Path();
    
    /**
     * Copies of the reports in arrival order, each holding the converted timestamp, the report
     * type and the status decided on arrival; onDraw relies on this order to draw steps from left
     * to right.
     */
    protected ArrayList<ProximityDciReport> proximityStatusReports = new ArrayList<ProximityDciReport>();    
    /**
     * The range is refitted while the list is empty, which gives the default x extent: 0 to 30
     * becomes -1 to 31 after the rounding in updateGraphDataRange. All three trackers then return
     * to INVALID, and every total and the first-event time go to zero, so the next report starts a
     * fresh timeline.
     */
    void ClearProximityStatusReports()
    {
        proximityStatusReports.clear();
        
        updateGraphDataRange();
        
        nPreviousGnssEngineStatus = GNSS_ENGINE_STATUS_INVALID;
        lPreviousGnssEngineStatusUpdateTSMs = 0L;
        lGnssEngineOnTime = 0L;
        lGnssEngineIdleTime = 0L;

        nPreviousWifiStatus = WIFI_STATUS_INVALID;
        lPreviousWifiStatusUpdateTSMs = 0L;
        lWifiOnTime = 0L;

        nPreviousSensorStatus = SENSOR_STATUS_INVALID;
        lPreviousSensorStatusUpdateTSMs = 0L;
        lSensorAOnOnlyTime = 0L;
        lSensorCOnOnlyTime = 0L;
        lSensorACOnTime = 0L;        
        lFirstEventTime = 0L;        
    }
    /**
     * Steps run in a fixed order: the tracker is updated, its resulting status is read back, the
     * activity is told, and only then is the copy stored and the range refitted, so the stored
     * copy and the reported totals both reflect this report.
     */
    void AddProximityStatusReports( ProximityDciReport inReport )
    {
        long lReportType = inReport.getReportType();
        long lReportTimeTag = (long)inReport.getDiagTsMs();
        
        // Elapsed time since the first report of the current timeline, in raw time-tag units; it
        // stays 0 for the first report. Example: a first tag of 5000 and a later tag of 12500 give
        // 7500.
        long lMiliSecondSinceFirstRecordTimeTag = 0;
        // The list is empty only before the first report after construction or a clear, so this is
        // where the time origin is fixed.
        if( proximityStatusReports.size() == 0 )
        {
            //- The first record time tag is the zero time offset.
            lFirstEventTime = lReportTimeTag; 
        }
        else
        {
            lMiliSecondSinceFirstRecordTimeTag = lReportTimeTag - lFirstEventTime;
        }    
        
        // After each tracker update, the state field holds the status now in force (unchanged if
        // the report repeated the current state), and that value is handed to the report's
        // setCurStatus; types not listed here change no tracker state.
        switch( (int)lReportType )
        {
            case 1:               //- when GNSS is turned on 
                UpdateGnssEngineStatus( GNSS_ENGINE_STATUS_ON,  lReportTimeTag );

                inReport.setCurStatus( nPreviousGnssEngineStatus );
                break;  
                
            case 2:                //- when GNSS is turned off
                UpdateGnssEngineStatus( GNSS_ENGINE_STATUS_OFF, lReportTimeTag );

                inReport.setCurStatus( nPreviousGnssEngineStatus );
                break;  
                
            case 11:       //- when GNSS is in idle state, power saving mode.
                UpdateGnssEngineStatus( GNSS_ENGINE_STATUS_IDLE, lReportTimeTag );

                inReport.setCurStatus( nPreviousGnssEngineStatus );
                break;  
                
            case 12:        //- when GNSS is off from idle state
                UpdateGnssEngineStatus( GNSS_ENGINE_STATUS_OFF, lReportTimeTag );

                inReport.setCurStatus( nPreviousGnssEngineStatus );
                break;  
                
            // Types 13 and 14 drive the Wi-Fi tracker to ON and OFF.
            case 13:
                UpdateWifiStatus( WIFI_STATUS_ON, lReportTimeTag );

                inReport.setCurStatus( nPreviousWifiStatus);
                break;  
                
            case 14:
                UpdateWifiStatus( WIFI_STATUS_OFF, lReportTimeTag );

                inReport.setCurStatus( nPreviousWifiStatus);
                break;  

                
            case 15:
            case 16:
            case 17:
            {
                // The offset of the type from PRIXIMITY_DIAG_EVENT_SENSOR_ON_BASE, kept to its two
                // low bits, becomes the detector mask: an offset of 1 selects A, 2 selects C and 3
                // selects both.
                long sensorMask = (lReportType - ProximityDciReport.PRIXIMITY_DIAG_EVENT_SENSOR_ON_BASE) & 0x03;
                // The value 1 passed here is what UpdateSensorStatus tests to switch detectors on;
                // SENSOR_STATUS_A_ONLY only supplies that number.
                UpdateSensorStatus( SENSOR_STATUS_A_ONLY, sensorMask, lReportTimeTag );
                
                inReport.setCurStatus( nPreviousSensorStatus );
            }    
                break;  
            
            
            case 18:
            case 19:
            case 20:
            {
                long sensorMask = (lReportType - ProximityDciReport.PRIXIMITY_DIAG_EVENT_SENSOR_OFF_BASE) & 0x03;
                // Passing 2 makes UpdateSensorStatus take its off branch and clear the masked bits
                // from the current status.
                UpdateSensorStatus( SENSOR_STATUS_C_ONLY, sensorMask, lReportTimeTag );
                
                inReport.setCurStatus( nPreviousSensorStatus );
            }    
                break;  
                
            default:
                break;
        }
        
        //- Update status times to ProximityActivity
        if( ownerActivity != null )
        {
            // The cast requires the owner to be a ProximityActivity.
            ProximityActivity activity = (ProximityActivity) ownerActivity;
            
            // The totals cover finished spans only; time in the state that is still open is not
            // added until that state ends.
            activity.UpdateProximityInfoView( lMiliSecondSinceFirstRecordTimeTag, 
                                              lGnssEngineOnTime, lGnssEngineIdleTime, 
                                              lWifiOnTime, lSensorAOnOnlyTime, lSensorCOnOnlyTime, lSensorACOnTime );
        }
        
        // Only the timestamp, type and status are carried into the stored copy.
        ProximityDciReport localReport = new ProximityDciReport(); 
        
        // The x coordinate used for drawing and range fitting is whatever
        // GpsDateTime.roundUTCMsToTodaySeconds returns for the raw tag, not the raw tag itself;
        // the elapsed time and totals above use the raw tag.
        localReport.setDiagTsMs( GpsDateTime.roundUTCMsToTodaySeconds( lReportTimeTag )  );  
        localReport.setReportType( lReportType );
        // The status comes from inReport.getCurStatus(), so types outside the switch keep whatever
        // status the caller already set on them.
        localReport.setCurStatus(  inReport.getCurStatus() );
        
        proximityStatusReports.add( localReport );   
        
        updateGraphDataRange();
    }
    
    /**
     * Raw time tag of the first report since construction or the last clear; it is the origin for
     * the elapsed time sent to the activity.
     */
    long  lFirstEventTime = 0;

    /**
     * For each tracker there are three kinds of field: the state in force, the raw tag at which it
     * was entered, and running totals per tracked state. A total grows only when its state is
     * left.
     */
    int  nPreviousGnssEngineStatus = GNSS_ENGINE_STATUS_INVALID;
    long lPreviousGnssEngineStatusUpdateTSMs = 0;
    long lGnssEngineOnTime = 0;
    long lGnssEngineIdleTime = 0;
    
    int  nPreviousWifiStatus = WIFI_STATUS_INVALID;
    long lPreviousWifiStatusUpdateTSMs = 0;
    long lWifiOnTime = 0;
    
    int  nPreviousSensorStatus = SENSOR_STATUS_INVALID;
    long lPreviousSensorStatusUpdateTSMs = 0;
    long lSensorAOnOnlyTime = 0;
    long lSensorCOnOnlyTime = 0;
    long lSensorACOnTime = 0;
    
    //-- The graph order here must match the graph indices used in onDraw.
    private void initProximityStatusPlot()
    {
        proximityMgr = ProximityMgr.getInstance();

        // A missing manager is logged, but construction continues and the graphs are still built.
        if (null == proximityMgr)
        {
            Log.e( TAG, "proximityMgr is not created");
        }

        Log.d( TAG, "Create Gnss Status graph" );

        LayoutGraph locStsGraph = new LayoutGraph();

        locStsGraph.strGraphName = "Gnss";

        // All four graphs start with the same x window, 0 to 30 with ticks every 6; each can be
        // scrolled and scaled in x, but not in y.
        locStsGraph.minX = 0F;
        locStsGraph.rangeX = 30F;
        
        // The range 0 to 2.5 holds levels 0, 1 and 2, with half a unit spare above ON.
        locStsGraph.minY = 0F;
        locStsGraph.rangeY = 2.5F;
        
        locStsGraph.xTickIncrementMultiple = 6F;
        locStsGraph.xTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_TIME;
        locStsGraph.xMaxTickSignificantDigits = 0;
        
        locStsGraph.xbHideLabel = true;
        locStsGraph.xbScrollAble = true;
        locStsGraph.xbScaleAble = true;

        
        locStsGraph.yTickIncrementMultiple = 1F;
        locStsGraph.yTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_ITEMS;
        locStsGraph.yMaxTickSignificantDigits = 8;

        locStsGraph.ybScrollAble = false;
        locStsGraph.ybScaleAble = false;
     
        // Labels are added in level order, matching OFF = 0, IDLE = 1 and ON = 2 of the GNSS
        // constants.
        locStsGraph.yItemLabels.add( "OFF" );
        locStsGraph.yItemLabels.add( "IDLE" );
        locStsGraph.yItemLabels.add( "ON" );
        
        // The bands 0–23, 23–52, 52–66 and 66–100 are contiguous, each starting where the previous
        // one stops.
        locStsGraph.layoutStart = 0;
        locStsGraph.layoutStop = 23;
        
        AddGraph( locStsGraph );
        
        
        Log.d( TAG, "Create Sensor Status graph" );
        
       LayoutGraph  sensorStsGraph = new LayoutGraph();
        
        sensorStsGraph.strGraphName = "Sensor";

        sensorStsGraph.minX = 0F;
        sensorStsGraph.rangeX = 30F;

        sensorStsGraph.minY = 0F;
        // The range 0 to 3.5 covers the four sensor mask levels 0 to 3.
        sensorStsGraph.rangeY = 3.5F;

        sensorStsGraph.xTickIncrementMultiple = 6F;
        sensorStsGraph.xTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_TIME;
        sensorStsGraph.xMaxTickSignificantDigits = 0;

        sensorStsGraph.xbHideLabel = true;
        sensorStsGraph.xbScrollAble = true;
        sensorStsGraph.xbScaleAble = true;


        sensorStsGraph.yTickIncrementMultiple = 1F;
        sensorStsGraph.yTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_ITEMS;
        sensorStsGraph.yMaxTickSignificantDigits = 8;

        sensorStsGraph.ybScrollAble = false;
        sensorStsGraph.ybScaleAble = false;

        // Label order follows the mask values: OFF 0, A 1, C 2, both 3.
        sensorStsGraph.yItemLabels.add( "OFF" );
        sensorStsGraph.yItemLabels.add( "A ON" );
        sensorStsGraph.yItemLabels.add( "C ON" );
        sensorStsGraph.yItemLabels.add( "AC ON" );
        
        sensorStsGraph.layoutStart = 23;
        sensorStsGraph.layoutStop = 52;

        AddGraph( sensorStsGraph );
        
        
        
        Log.d( TAG, "Create Wifi Status graph" );
        
        LayoutGraph wifiStsGraph = new LayoutGraph();
         
         wifiStsGraph.strGraphName = "Wifi";

         wifiStsGraph.minX = 0F;
         wifiStsGraph.rangeX = 30F;

         wifiStsGraph.minY = 0F;
         // The range 0 to 1.5 covers OFF at 0 and ON at 1.
         wifiStsGraph.rangeY = 1.5F;

         wifiStsGraph.xTickIncrementMultiple = 6F;
         wifiStsGraph.xTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_TIME;
         wifiStsGraph.xMaxTickSignificantDigits = 0;

         wifiStsGraph.xbHideLabel = true;
         wifiStsGraph.xbScrollAble = true;
         wifiStsGraph.xbScaleAble = true;


         wifiStsGraph.yTickIncrementMultiple = 1F;
         wifiStsGraph.yTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_ITEMS;
         wifiStsGraph.yMaxTickSignificantDigits = 8;

         wifiStsGraph.ybScrollAble = false;
         wifiStsGraph.ybScaleAble = false;

         wifiStsGraph.yItemLabels.add( "OFF" );
         wifiStsGraph.yItemLabels.add( "ON" );
         
         wifiStsGraph.layoutStart = 52;
         wifiStsGraph.layoutStop = 66;

         AddGraph( wifiStsGraph );        
        
         
         
        Log.d( TAG, "Create Event Status graph" );

        LayoutGraph eventGraph = new LayoutGraph();

        eventGraph.strGraphName = "Events";

        eventGraph.minX = 0F;
        eventGraph.rangeX = 30F;

        eventGraph.minY = 0F;
        eventGraph.rangeY = 2.5F;

        eventGraph.xTickIncrementMultiple = 6F;
        eventGraph.xTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_TIME;
        eventGraph.xMaxTickSignificantDigits = 0;

        // Only this bottom graph shows x-axis labels; the three above it hide theirs.
        eventGraph.xbHideLabel = false;
        eventGraph.xbScrollAble = true;
        eventGraph.xbScaleAble = true;


        eventGraph.yTickIncrementMultiple = 1F;
        eventGraph.yTypeFormat = AutoAxisRenderer.AXIS_TYPE_FORMAT_ITEMS;
        eventGraph.yMaxTickSignificantDigits = 8;

        eventGraph.ybScrollAble = false;
        eventGraph.ybScaleAble = false;

        // Labels in y order match where onDraw places events: types 1002 and 1003 at 0, type 0 at
        // 1, and types 1000 and 1001 at 2.
        eventGraph.yItemLabels.add( "Ind" );
        eventGraph.yItemLabels.add( "Fix" );
        eventGraph.yItemLabels.add( "Breach" );

        eventGraph.paddingBottom = 40;
        
        eventGraph.layoutStart = 66;
        eventGraph.layoutStop = 100;

        AddGraph( eventGraph );
    }

    @Override
    public void onLayout( boolean changed, int l, int t, int r, int b )   
    {
        super.onLayout( changed, l, t, r, b );
    }
    
    /**
     * Returns at once while the view is hidden; after the base drawing it adds nothing unless the
     * graph list holds exactly the four graphs built in initProximityStatusPlot.
     */
    @Override
    public void onDraw( Canvas canvas )
    {                
        if( !isShown() ) 
        {
            return;
        }

        super.onDraw( canvas );
        
        if( this.graphList.size() != 4  ) 
        {
            return;
        }
        
        
        //- Four graphs: GNSS status, sensor status, Wifi status and events.
        LayoutGraph locStsGraph = this.graphList.get( 0 );    
        LayoutGraph sensorStsGraph = this.graphList.get( 1 );    
        LayoutGraph wifiStsGraph = this.graphList.get( 2 );    
        LayoutGraph eventGraph = this.graphList.get( 3 );    
        
        // Each status line starts at its graph's left edge at level 0 (OFF), which holds unless an
        // earlier report moves it.
        RectF xRange = locStsGraph.getGraphRect();
        //------ setup the previous Gnss status line start point here: left limit of the graph, which is not necessary zero in X axis.
        drawCoords[0] = xRange.left; drawCoords[1] = 0;        
        locStsGraph.getMapper().worldToScreen( drawCoords, drawGnssStatusPrePoint );
        
        xRange = wifiStsGraph.getGraphRect();
        //------ setup the previous Wifi status line start point here: left limit of the graph, which is not necessary zero in X axis.
        drawCoords[0] = xRange.left; drawCoords[1] = 0;
        wifiStsGraph.getMapper().worldToScreen( drawCoords, drawWifiStatusPrePoint );
        
     
        // From here on xRange stays as the Sensor graph's rectangle, and the loop below uses its
        // left edge as the cut-off for every report.
        xRange = sensorStsGraph.getGraphRect();
        //------ setup the previous Sensor status line start point here: left limit of the graph, which is not necessary zero in X axis.
        drawCoords[0] = xRange.left; drawCoords[1] = 0;
        sensorStsGraph.getMapper().worldToScreen( drawCoords, drawSensorStatusPrePoint );

        
        // Marker size in screen pixels: the circle radius, and the half width of the breach
        // diamond.
        int eventCircleR = 12;
        for( ProximityDciReport Report : proximityStatusReports )
        {
            float fTimeStamp = (float)Report.getDiagTsMs();
            long   lReportType = Report.getReportType();
            
            
            // Reports left of the window draw nothing, but each status report moves its line's
            // start point to the left edge at its level. The last such report before the edge
            // wins, so the line entering the window shows the status then in force. Example: GNSS
            // ON at 3 and IDLE at 8, with the window starting at 10, start the GNSS line at level
            // 1.
            if( fTimeStamp < xRange.left )
            {                
                switch( (int)lReportType )
                {
                    case 1:
                    case 2:
                    case 11:
                    case 12:
                        //- Only record the status as the line start point. No drawing needed.
                        drawCoords[0] = xRange.left; 
                        drawCoords[1] = Report.getCurStatus();

                        locStsGraph.getMapper().worldToScreen( drawCoords, drawGnssStatusPrePoint );
                        break;
                        
                    case 13:
                    case 14:
                        //- Only record the status as the line start point. No drawing needed.
                        drawCoords[0] = xRange.left; 
                        drawCoords[1] = Report.getCurStatus();

                        wifiStsGraph.getMapper().worldToScreen( drawCoords, drawWifiStatusPrePoint );

                        break;
                        
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    {                      
                        drawCoords[0] = xRange.left; 
                        drawCoords[1] = Report.getCurStatus();
                        
                        sensorStsGraph.getMapper().worldToScreen( drawCoords, drawSensorStatusPrePoint );
                    }
                    break;
                }
                
                continue;
            }
            // The paint is reset for each report, because the circle and diamond branches leave it
            // in STROKE style with a white colour.
            drawPaint.setAntiAlias( true );
            drawPaint.setStyle( Style.FILL_AND_STROKE );
            drawPaint.setStrokeWidth( 2 );
            switch( (int)lReportType )
            {
                // Type 0 draws a green circle with a white outline on the Fix row, y = 1.
                case 0:
                {
                    drawCoords[0] = fTimeStamp; 
                    drawCoords[1] = 1;
                    
                    eventGraph.getMapper().worldToScreen( drawCoords, drawScreenPoint );
                    
                    drawPaint.setColor( Color.GREEN );
                    canvas.drawCircle( drawScreenPoint.x, drawScreenPoint.y, eventCircleR,  drawPaint    );
                    
                    drawPaint.setStyle( Style.STROKE );
                    drawPaint.setColor( Color.WHITE );
                    drawPaint.setStrokeWidth( 2 );
                    canvas.drawCircle( drawScreenPoint.x, drawScreenPoint.y, eventCircleR,  drawPaint    );
                }
                    break;
                    
                case 1:
                case 2:
                case 11:
                case 12:
                {
                    // A status change draws a step: a horizontal line at the old level up to this
                    // report's x, then a vertical line to the new level. Example: OFF from the
                    // left edge, then ON at t = 12, gives a line along level 0 to x(12) and a rise
                    // to level 2.
                    drawCoords[0] = fTimeStamp; 
                    drawCoords[1] = Report.getCurStatus();
                    
                    locStsGraph.getMapper().worldToScreen( drawCoords, drawScreenPoint );
                    
                    drawPaint.setStrokeWidth( 4 );
                    drawPaint.setColor( Color.GREEN );
                        canvas.drawLine( drawGnssStatusPrePoint.x, drawGnssStatusPrePoint.y, drawScreenPoint.x, drawGnssStatusPrePoint.y, drawPaint);//- draw horizontal line
                        canvas.drawLine( drawScreenPoint.x, drawGnssStatusPrePoint.y, drawScreenPoint.x, drawScreenPoint.y, drawPaint); //- draw vertical line
                        
                    // The new end point becomes the start of the next step on this graph; nothing
                    // extends the line past the last change.
                    drawGnssStatusPrePoint.x = drawScreenPoint.x;
                    drawGnssStatusPrePoint.y = drawScreenPoint.y;
                }    
                    break;
                    
                case 13:
                case 14:
                {
                        // Same step drawing on the Wifi graph, using the Wi-Fi start point.
                        drawCoords[0] = fTimeStamp; 
                        drawCoords[1] = Report.getCurStatus();
                        
                        wifiStsGraph.getMapper().worldToScreen( drawCoords, drawScreenPoint );
                        
                        drawPaint.setStrokeWidth( 4 );
                        drawPaint.setColor( Color.GREEN );
                            canvas.drawLine( drawWifiStatusPrePoint.x, drawWifiStatusPrePoint.y, drawScreenPoint.x, drawWifiStatusPrePoint.y, drawPaint);//- draw horizontal line
                            canvas.drawLine( drawScreenPoint.x, drawWifiStatusPrePoint.y, drawScreenPoint.x, drawScreenPoint.y, drawPaint); //- draw vertical line
                            
                        drawWifiStatusPrePoint.x = drawScreenPoint.x;
                        drawWifiStatusPrePoint.y = drawScreenPoint.y;
                }
                
                break;
                
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            {
                    // Same step drawing on the Sensor graph, for both on and off sensor types.
                    drawCoords[0] = fTimeStamp; 
                    drawCoords[1] = Report.getCurStatus();
                    
                    sensorStsGraph.getMapper().worldToScreen( drawCoords, drawScreenPoint );
                    
                    drawPaint.setStrokeWidth( 4 );
                    drawPaint.setColor( Color.GREEN );
                        canvas.drawLine( drawSensorStatusPrePoint.x, drawSensorStatusPrePoint.y, drawScreenPoint.x, drawSensorStatusPrePoint.y, drawPaint);//- draw horizontal line
                        canvas.drawLine( drawScreenPoint.x, drawSensorStatusPrePoint.y, drawScreenPoint.x, drawScreenPoint.y, drawPaint); //- draw vertical line
                        
                    drawSensorStatusPrePoint.x = drawScreenPoint.x;
                    drawSensorStatusPrePoint.y = drawScreenPoint.y;
            }
            
            break;
                    
                // Types 1000 and 1001 put a diamond on the Breach row, y = 2, red for 1000 and
                // blue for 1001.
                case 1000:
                {
                    drawCoords[0] = fTimeStamp; 
                    drawCoords[1] = 2;
                    
                    eventGraph.getMapper().worldToScreen( drawCoords, drawScreenPoint );
                    drawPaint.setColor( Color.RED );
                    DrawBreachMark( canvas, drawScreenPoint, eventCircleR );                        
                }
                    break;
                    
                case 1001:
                {
                    drawCoords[0] = fTimeStamp; 
                    drawCoords[1] = 2;
                    
                    eventGraph.getMapper().worldToScreen( drawCoords, drawScreenPoint );
                    drawPaint.setColor( Color.BLUE );
                    DrawBreachMark( canvas, drawScreenPoint, eventCircleR );
                    
                }
                    break;
                    
                // Types 1002 and 1003 put a circle on the Ind row, y = 0, cyan or magenta, each
                // outlined in white after the style switches to STROKE.
                case 1002:  
                {
                    drawCoords[0] = fTimeStamp; 
                    drawCoords[1] = 0;
                    
                    eventGraph.getMapper().worldToScreen( drawCoords, drawScreenPoint );
                    
                    drawPaint.setColor( Color.CYAN );
                    canvas.drawCircle( drawScreenPoint.x, drawScreenPoint.y, eventCircleR,  drawPaint    );
                    
                    drawPaint.setStyle( Style.STROKE );
                    drawPaint.setColor( Color.WHITE );
                    drawPaint.setStrokeWidth( 2 );
                    canvas.drawCircle( drawScreenPoint.x, drawScreenPoint.y, eventCircleR,  drawPaint    );
                }
                    break;
                    
                case 1003:
                {
                    drawCoords[0] = fTimeStamp; 
                    drawCoords[1] = 0;
                    
                    eventGraph.getMapper().worldToScreen( drawCoords, drawScreenPoint );
                    drawPaint.setColor( Color.MAGENTA );
                    canvas.drawCircle( drawScreenPoint.x, drawScreenPoint.y, eventCircleR,  drawPaint    );
                    
                    drawPaint.setStyle( Style.STROKE );
                    drawPaint.setColor( Color.WHITE );
                    drawPaint.setStrokeWidth( 2 );
                    canvas.drawCircle( drawScreenPoint.x, drawScreenPoint.y, eventCircleR,  drawPaint    );
                }
                    break;
                    
                default:
                    break;
            }            
        }
    }

        
    /**
     * Builds a diamond centred on orignPoint, 2 × arrowHalfEdge wide and 4 × arrowHalfEdge tall;
     * with 12 that is 24 by 48 pixels. It fills with the colour and style the caller set, then
     * draws a white outline, leaving drawPaint in STROKE style and white for the caller to reset.
     */
    public void DrawBreachMark( Canvas canvas, Point orignPoint, int arrowHalfEdge )
    {
        aArrowVertices.clear();
        
        //- First point: the most right of the diamond
        Point aArrowVertice = new Point();
        aArrowVertice.x = orignPoint.x + arrowHalfEdge ;
        aArrowVertice.y = orignPoint.y ;
        aArrowVertices.add( aArrowVertice );


        //second point: the lowest of the diamond
        aArrowVertice = new Point();
        aArrowVertice.x = orignPoint.x ;
        // Screen y grows downward, so adding to y places this vertex below the centre.
        aArrowVertice.y = orignPoint.y + arrowHalfEdge*2 ;    
        aArrowVertices.add( aArrowVertice );
        
        
        //third point: the most left of the diamond
        aArrowVertice = new Point();
        aArrowVertice.x = orignPoint.x - arrowHalfEdge ;
        aArrowVertice.y = orignPoint.y ;
        aArrowVertices.add( aArrowVertice );

        
        //fourth point: the highest of the diamond
        aArrowVertice = new Point();
        aArrowVertice.x = orignPoint.x ;
        aArrowVertice.y = orignPoint.y - arrowHalfEdge*2 ;    
        aArrowVertices.add( aArrowVertice );
        
        //back to the first point: to close the diamond
        aArrowVertice = new Point();
        aArrowVertice.x = orignPoint.x + arrowHalfEdge ;
        aArrowVertice.y = orignPoint.y ;
        aArrowVertices.add( aArrowVertice );
           
        
        // The path is reset so earlier diamonds are not drawn again; the first vertex starts the
        // subpath and the rest are joined by straight lines.
        drawBreachPath.reset();
        for( int i = 0; i < aArrowVertices.size(); i++ )
        {
            Point  pot = aArrowVertices.get( i );
            
            if( i == 0 ) 
            {
                drawBreachPath.moveTo( (float)pot.x, (float)pot.y );
            }
            else
            {
                drawBreachPath.lineTo( pot.x, pot.y );
            }
        }
        drawBreachPath.close();
        canvas.drawPath( drawBreachPath, drawPaint );
        
        
        drawPaint.setStyle( Style.STROKE );
        drawPaint.setColor( Color.WHITE );
        canvas.drawPath( drawBreachPath, drawPaint );
    }    
    /**
     * Fits every graph's x extent to the span of stored timestamps while keeping each graph's own
     * y extent, then requests a redraw if the view is visible.
     */
    public void updateGraphDataRange()
    {
        float fMin = Float.MAX_VALUE;
        float fMax = Float.MIN_VALUE;
    
        
        // An empty list falls back to the window 0 to 30.
        if( proximityStatusReports.size() == 0 )
        {
            fMin = 0;
            fMax = 30;
        }
        else
        {
            for( ProximityDciReport report : proximityStatusReports )
            {
                 float curTsInSecond = (float)report.getDiagTsMs();
                 if( curTsInSecond < fMin )
                 {
                     fMin = curTsInSecond;
                 }
                 if( curTsInSecond > fMax )
                 {
                     fMax = curTsInSecond;
                 }
            }
        }
        
        
        //- In case Min equal Max when there are only one waypoint
        if( (fMax - fMin) < 1)
        {
            // A span under 1, as with a single report, is widened by one before rounding.
            fMax++;
        }
        
        
        //- Round to avoid data point on the very edge line
        fMax = (int)(fMax + 1);
        // The int cast truncates toward zero. Example: one report at 100.4 gives min = max =
        // 100.4; the span check lifts max to 101.4, and the rounding then gives max 102 and min
        // 99, an extent of 3.
        fMin = (int)(fMin - 1);
                
        int i = 0;
        for ( LayoutGraph graph : graphList)
        {
            RectF currGraphDataExtent = graph.getGraphDataExtent();
            
            // A graph whose current extent is wider keeps that width, anchored at fMax: a width of
            // 30 against a fitted 99 to 102 moves fMin to 72. fMin is not reset between graphs, so
            // a widening made for one graph carries over to the graphs after it.
            if( currGraphDataExtent.width() > (fMax - fMin) )
            {
                fMin = fMax - currGraphDataExtent.width();
            }
            RectF dataExtentReactF = new RectF();                
            dataExtentReactF.bottom = currGraphDataExtent.bottom;
            dataExtentReactF.top = currGraphDataExtent.top;
            dataExtentReactF.left = fMin;
            dataExtentReactF.right = fMax;

            graph.setDataExtent( dataExtentReactF );

            graph.scrollGraphEndRight();

            i++;
        }

        // A redraw is requested only while the view is shown, matching the early return in onDraw.
        if ( this.isShown() )
        {
            invalidate();
        }
    }     
      
       
    /**
     * Adds the elapsed time to the total of the state being left, ON or IDLE; time spent in OFF is
     * not totalled. A report repeating the current state changes nothing, so the entry time stays
     * at the first of the repeats. Example: ON at 1000, IDLE at 4000 and OFF at 6000 add 3000 to
     * the on time and 2000 to the idle time.
     */
    void UpdateGnssEngineStatus( int nNewStatus, long lMs )
    {
        Log.d( TAG, "UpdateGnssEngineStatus. TS =" + lMs + ". Pre Status = " + nPreviousGnssEngineStatus + ", New Status =" + nNewStatus );
        
        switch( nPreviousGnssEngineStatus )
        {
            // The first GNSS report since a clear only records its status and time; time before it
            // is never counted.
            case GNSS_ENGINE_STATUS_INVALID:            
                
                lGnssEngineOnTime = 0;
                lGnssEngineIdleTime = 0;
                
                nPreviousGnssEngineStatus = nNewStatus;
                lPreviousGnssEngineStatusUpdateTSMs = lMs;
                break;

            case GNSS_ENGINE_STATUS_OFF:     
                switch( nNewStatus )
                {
                    case GNSS_ENGINE_STATUS_IDLE:
                    case GNSS_ENGINE_STATUS_ON:
                        
                        nPreviousGnssEngineStatus = nNewStatus;
                        lPreviousGnssEngineStatusUpdateTSMs = lMs;             
                        break;
                        
                    case GNSS_ENGINE_STATUS_OFF:
                        //- No change
                        break;
                }
                break;
            
            case GNSS_ENGINE_STATUS_IDLE: 
                switch( nNewStatus )
                {
                    case GNSS_ENGINE_STATUS_OFF:
                    case GNSS_ENGINE_STATUS_ON:
                        lGnssEngineIdleTime += (lMs - lPreviousGnssEngineStatusUpdateTSMs);
                        nPreviousGnssEngineStatus = nNewStatus;
                        lPreviousGnssEngineStatusUpdateTSMs = lMs;             

                        break;
                    case GNSS_ENGINE_STATUS_IDLE:
                        //- no change in backup/idle state
                        break;
                }
                break;
            
            case GNSS_ENGINE_STATUS_ON:                                 
                switch( nNewStatus )
                {
                    case GNSS_ENGINE_STATUS_OFF:
                    case GNSS_ENGINE_STATUS_IDLE:
                        lGnssEngineOnTime += (lMs - lPreviousGnssEngineStatusUpdateTSMs);
                        nPreviousGnssEngineStatus = nNewStatus;
                        lPreviousGnssEngineStatusUpdateTSMs = lMs;             

                        break;
                    case GNSS_ENGINE_STATUS_ON:
                        //- No change
                        break;
                }
                break;
        }
    }
    
    /**
     * Follows the same scheme as the GNSS tracker, with two states: only time spent ON is
     * totalled, and it is added when OFF follows. Example: ON at 2000 and then OFF at 9000 add
     * 7000.
     */
    void UpdateWifiStatus( int nNewStatus, long lMs )
    {
        Log.d( TAG, "UpdateWifiStatus. TS =" + lMs + ". Pre Status = " + nPreviousWifiStatus + ", New Status =" + nNewStatus );
        
        switch( nPreviousWifiStatus )
        {
            case WIFI_STATUS_INVALID:            
                
                lWifiOnTime = 0;
                
                nPreviousWifiStatus = nNewStatus;
                lPreviousWifiStatusUpdateTSMs = lMs;
                break;

            case WIFI_STATUS_OFF:     
                switch( nNewStatus )
                {
                    case WIFI_STATUS_ON:
                        
                        nPreviousWifiStatus = nNewStatus;
                        lPreviousWifiStatusUpdateTSMs = lMs;             
                        break;
                        
                    case WIFI_STATUS_OFF:
                        //- No change
                        break;
                }
                break;
            
            case WIFI_STATUS_ON:                                 
                switch( nNewStatus )
                {
                    case WIFI_STATUS_OFF:
                        lWifiOnTime += (lMs - lPreviousWifiStatusUpdateTSMs);
                        nPreviousWifiStatus = nNewStatus;
                        lPreviousWifiStatusUpdateTSMs = lMs;
                        break;
                    case WIFI_STATUS_ON:
                        //- No change
                        break;
                }
                break;
        }
    }
    
        //- Sensor mask, 01 = A only, 10 = C only, 11= AC. Report type 1 turns detectors on, otherwise off.
    void UpdateSensorStatus( int nReportType, long nDetecotrMask, long lMs )
    {
        nDetecotrMask &= 0x03; //- trim exclude not care bits.
        
        Log.d( TAG, "UpdateSensorStatus. TS =" + lMs + ". ReportType = " + nReportType + ", mask =" + nDetecotrMask );
        
        int nNewStatus = SENSOR_STATUS_OFF;
        // From INVALID, an on report takes the mask as it stands and an off report gives OFF;
        // otherwise an on report sets the mask bits and an off report clears them. Example: C only
        // (2) with an on mask of 1 gives 3, both; both (3) with an off mask of 1 gives 2, C only.
        switch( nPreviousSensorStatus )
        {
            case SENSOR_STATUS_INVALID:
                if( nReportType == 1 )
                {
                    nNewStatus = (int)nDetecotrMask;
                }
                else
                {                    
                    nNewStatus = SENSOR_STATUS_OFF;
                }
                
                break;
                
            case SENSOR_STATUS_OFF:  
            case SENSOR_STATUS_A_ONLY:
            case SENSOR_STATUS_C_ONLY:
            case SENSOR_STATUS_A_C_BOTH:
                
                if( nReportType == 1 )
                {
                    nNewStatus = nPreviousSensorStatus | (int)nDetecotrMask;
                }
                else
                {                    
                    nNewStatus = nPreviousSensorStatus & (int)(~nDetecotrMask);
                }
                
                break;
        }
        
        
        Log.d( TAG, "                    Pre Status = " + nPreviousSensorStatus + ", New Status =" + nNewStatus );
        // Every new status is a two-bit value, so the inner cases cover all outcomes. Leaving A
        // only, C only or both adds the elapsed time to that state's total, while time in OFF is
        // not totalled. Example: A only entered at 1000 and C added at 2500 add 1500 to the A-only
        // time.
        switch( nPreviousSensorStatus )
        {
            // The first sensor report since a clear zeroes the three totals and only records the
            // new mask and its time.
            case SENSOR_STATUS_INVALID:            
                
                lSensorAOnOnlyTime = 0;
                lSensorCOnOnlyTime = 0;
                lSensorACOnTime    = 0;
                
                nPreviousSensorStatus = nNewStatus;
                lPreviousSensorStatusUpdateTSMs = lMs;
                break;

            case SENSOR_STATUS_OFF:     
                switch( nNewStatus )
                {
                    case SENSOR_STATUS_A_ONLY:
                        
                    case SENSOR_STATUS_C_ONLY:
                        
                    case SENSOR_STATUS_A_C_BOTH:
                        nPreviousSensorStatus = nNewStatus;
                        lPreviousSensorStatusUpdateTSMs = lMs;             
                        break;
                        
                    case SENSOR_STATUS_OFF:
                        //- No change
                        break;
                }
                break;
            
            case SENSOR_STATUS_A_ONLY: 
                switch( nNewStatus )
                {
                    case SENSOR_STATUS_OFF:
                        
                    case SENSOR_STATUS_C_ONLY:
                        
                    case SENSOR_STATUS_A_C_BOTH:
                        lSensorAOnOnlyTime += (lMs - lPreviousSensorStatusUpdateTSMs);
                        nPreviousSensorStatus = nNewStatus;
                        lPreviousSensorStatusUpdateTSMs = lMs;             
                        break;
                        
                    case SENSOR_STATUS_A_ONLY:
                        //- No change
                        break;
                }
                break;
            
            case SENSOR_STATUS_C_ONLY:                                 
                switch( nNewStatus )
                {
                    case SENSOR_STATUS_OFF:
                        
                    case SENSOR_STATUS_A_ONLY:
                        
                    case SENSOR_STATUS_A_C_BOTH:
                        lSensorCOnOnlyTime += (lMs - lPreviousSensorStatusUpdateTSMs);
                        nPreviousSensorStatus = nNewStatus;
                        lPreviousSensorStatusUpdateTSMs = lMs;             
                        break;
                        
                    case SENSOR_STATUS_C_ONLY:
                        //- No change
                        break;
                }
                break;

            case SENSOR_STATUS_A_C_BOTH:                                 
                switch( nNewStatus )
                {
                    case SENSOR_STATUS_OFF:
                        
                    case SENSOR_STATUS_A_ONLY:
                        
                    case SENSOR_STATUS_C_ONLY:
                        lSensorACOnTime += (lMs - lPreviousSensorStatusUpdateTSMs);
                        nPreviousSensorStatus = nNewStatus;
                        lPreviousSensorStatusUpdateTSMs = lMs;             
                        break;
                        
                    case SENSOR_STATUS_A_C_BOTH:
                        //- No change
                        break;
                }
                break;
        }
    }
    
}
