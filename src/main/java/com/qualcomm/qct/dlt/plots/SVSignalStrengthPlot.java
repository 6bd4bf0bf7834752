package com.qualcomm.qct.dlt.plots;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.SessionDBMgr;
import com.qualcomm.qct.dlt.utils.graphics.CoordinateMapper;
import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;
import com.qualcomm.qct.locapi.SVInfo;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qti.utils.Utility;
import com.qualcomm.qct.dlt.utils.SessionListenerBinding;

import java.util.ArrayList;

/** 
 * Custom view that draws the SVSignalStrengthPlot.
 * Colors of the signal bars:
 * Red - SVs with process status 1
 * Yellow (GNSS) / Orange (other systems) - SVs with process status 2
 * Green (GNSS) / Magenta (L5 band) / Dark green (other systems) - remaining SVs
 * Blue - average SNR
 * Black indicator - GLO, BDS and NavIC SVs (BDS SVs get a second one)
 */
public class SVSignalStrengthPlot extends View {
	
    /**
     * Must stay at most 2 * SVS_PER_ROW - 1. Only rows 1 and 2 get bar bounds, and column 8 of row
     * 2 is kept for the average bar.
     */
    final static int MAX_SVS     = 15;    /** Max SVs per page */ 
    final static int SV_ROW_BOTTOM_AXIS  = 30;    /** Bottom axis of the second row of SV bar chart */
    final static int SV_ROW_TOP_AXIS     = 65;    /** Top Axis of the first row of SV bar chart */
    final static int MAX_BAR_HEIGHT      = 25;    /** Max bar height corresponds to SNR of 50dB */
    final static int MAX_SNR             = 50;
    final static int BAR_WIDTH           = 10;  	/** Bar Chart column width */  
    final static int SVS_PER_ROW         = 8;   /** SVs per row of bar chart */
	
    /** Plot geometry and fix timing */
    protected int width=96, height=100;
    protected int dotRadius=3;
    protected long startFixTimeMsec=0, elapsedFixTimeSec=0;
    protected boolean waitingForSingleFix=false;
    
    /** Satellite report parsing variables */
	int svCount = 0; /** SV count from the latest Satellite Report Event */
	int prn = 0;/** Parse each SV reported and set the PRN value for displaying */
	int svSystem = 0; /** Set svSystem (GPS, Glo, BDS, QZSS, etc) */
	SatelliteReportEvent satReport;
	float snr = 0; 	/** Parse each SV reported and set the SNR value for displaying */
	float elevation = 0; /** Elevation of an SV, not set */
	float azimuth = 0;  /** Azimuth of an SV, not set */
	int status = 0;          /** Process status of the SV being drawn */

	
	/** Generic computation variables */
	int barHeight = 0;           /** Bar heights corresponding to the SNR values */
	int barHeightInPixels = 0;
	int barTextX = 0;            /** X position of all the numbers displayed per SV */
	int snrTextY = 0;            /** Y position of SNR value text */ 
	int prnTextY = 0;            /** Y position of PRN value text */
	int sysTextY = 0;            /** Y position of SYS value text */
	int ephAlmTextY = 0;         /** Y position of EPH/ALM value text */ 
	String snrString = "";       /** SNR string for parsed snr value */
	String prnString = "";       /** PRN string for parsed prn value */
	String ephAlmString = "";    /** E/A Text string for each SV */
    String posInfoString = "";   /** Position Info string */
	float smallTextHeight = 0;   /** Size of small text */
	float largeTextHeight = 0;   /** Size of large text */
	int smallTextSize = 0;       /** Font size of small text */
	int largeTextSize = 0;       /** Font size of large text */
	
	/** Waiting for SVs */
	int numAcqSvDots = 1;
	
	/** Page Number **/
	private int nCurPage = 1;
	
    /**
     * Computation variables for drawLine and fillRect 
     */
	private Point startPoint = new Point();
	private Point endPoint = new Point();
    private Paint textPaint = new Paint();
    private Paint signalPaint = new Paint();
    private Paint signalGloPaint = new Paint();
    private Paint signalBdsPaint = new Paint();
    private RectF signalRect = new RectF();
    private RectF signalGloIndRect = new RectF();
    private RectF signalBdsIndRect = new RectF();
    
    
    /** Session and position data sources */
    protected SessionDBMgr sessionDBMgr;
    protected LocStandardSession locStandardSession;
    protected LocSessionListenerImpl locSessionListenerImpl;
    private final SessionListenerBinding sessionListenerBinding = new SessionListenerBinding(this);
    protected ArrayList<ParsedPositionLocEvent> posInfo = new ArrayList<ParsedPositionLocEvent>();
    int numPositionEvents;
    
    /**
     * Coordinate mapping and drawing variables
     */
    protected CoordinateMapper mapper = new CoordinateMapper();
    protected Paint axesPaint = new Paint();
    protected Paint ellipsePaint = new Paint();
    protected RectF screenRect = new RectF();
    private RectF graphRect = new RectF();
    private RectF worldRect = new RectF();	
    
    /**************************************************************************/
    /** 
     * Constructors
     * 
     */
    /**************************************************************************/
    public SVSignalStrengthPlot(Context context, AttributeSet set) {
        super(context, set);
        
		/** Set the text size */
		SetTextSizes();
			
		// Top is height (100) and bottom is 0, so world y grows upward from the bottom edge of the
		// graph.
		RectF rect = new RectF();
		rect.left = 0;
		rect.top = height;
		rect.bottom = 0;
		rect.right = width;		    	
		setGraphRect(rect);
		// The touch listener hands every event to the gesture detector, which turns flings into
		// page changes.
		setOnTouchListener(new OnTouchListenerImpl());
		setLongClickable(true);
		gestureDetector = new GestureDetector(getContext(),
				new OnGestureDetectorListenerImpl(), null, true);
		gestureDetector.setIsLongpressEnabled(true);
    }
	
    /** 
     * onDraw() is called automatically to draw SVSignalStrengthPlot view
     * 
     * invalidate() method is called from onLocEvent() of this class
     * 
     * @param     canvas   Canvas object
     */
    @Override
    public void onDraw(Canvas canvas){
    	
        if (!isShown()) return; /** Don't draw, we're not visible */
        
    	/** Working variables */
        float[] point1=new float[2];
        
    	/** Set Paint properties:  axesPaint set to grey */
    	axesPaint.setColor(Color.GRAY);    	    
    	// Text lines are stacked upward from world y 0. The bottom line sits textOrigin above it,
    	// and each further line is one largeTextHeight higher.
    	final float textOrigin = largeTextHeight / 6;
    	
    	/** SignalPaint is Green in this case. */
    	signalPaint.setColor(Color.GREEN);
    	signalPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    	
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(smallTextSize);
        textPaint.setFakeBoldText(true);

        /** Sum of the SNRs drawn on the current page */
        float avgSnr = 0;
        /** Number of SVs drawn on the current page */
        int nPageSvs = 0;
    	
    	/** Horizontal axis of the first row of the bar chart */
        /** In world coordinates, define the starting point(0,SV_ROW_TOP_AXIS) */
        point1[0] = 0;
        /** Define Y to be at the start of row 1 of bar chart */
        point1[1] = SV_ROW_TOP_AXIS;
        
        /** Convert from world coordinates to screen coordinates */
        mapper.worldToScreen(point1, startPoint); 

    	/** In world coordinates, define the ending point (width,SV_ROW_TOP_AXIS) */
        point1[0] = width;
        /** Define Y to be at the start of row 1 of bar chart */        
        point1[1] = SV_ROW_TOP_AXIS;
        
        /** Convert from world coordinates to screen coordinates */
        mapper.worldToScreen(point1, endPoint);
        
        /** Draw the horizontal axis */
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, axesPaint);

        /** In world coordinates, define the starting point(0,SV_ROW_BOTTOM_AXIS) */
        point1[0] = 0;
        /** Define Y to be at the start of row 2 of bar chart */
        point1[1] = SV_ROW_BOTTOM_AXIS;
        
        /** Convert from world coordinates to screen coordinates */
        mapper.worldToScreen(point1, startPoint); 

    	/** In world coordinates, define the ending point (width,SV_ROW_BOTTOM_AXIS) */
        point1[0] = width;
        /** Define Y to be at the start of row 2 of bar chart */        
        point1[1] = SV_ROW_BOTTOM_AXIS;
        
        /** Convert from world coordinates to screen coordinates */
        mapper.worldToScreen(point1, endPoint);
        
        /** Draw the horizontal axis */
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, axesPaint);
        
		SatelliteReportEvent satEvent;
		satEvent = satReport;
		
		int nTotal = 0;
		int nCurStart = 0;
		
		// No report yet, or an empty SV list: show the acquiring animation, the fix count, and
		// either the last position or the time waited.
		if (satEvent == null	|| satEvent.getSvList().size() == 0) {
			textPaint.setTextSize(largeTextSize);
	        textPaint.setTextAlign(Paint.Align.LEFT);
	        /** Waiting for SVs.. */
	        posInfoString = String.format("Acquiring SVs");
	        
	        // One to five dots are appended in turn on successive draws. After five, the count
	        // wraps back to one.
	        if(numAcqSvDots == 1) {
		        posInfoString = posInfoString + ".";
	        	numAcqSvDots++;
	        }
	        else if(numAcqSvDots == 2) {
	        	posInfoString = posInfoString + "..";
	        	numAcqSvDots++;
	        }
	        else if(numAcqSvDots == 3) {
	        	posInfoString = posInfoString + "...";
	        	numAcqSvDots++;
	        }
	        else if(numAcqSvDots == 4) {
	        	posInfoString = posInfoString + "....";
	        	numAcqSvDots++;
	        }
	        else if(numAcqSvDots == 5) {
	        	posInfoString = posInfoString + ".....";
	        	numAcqSvDots = 1;
	        }
	        
	        point1[0] = 2;
			point1[1] = 0;
			mapper.worldToScreen(point1, startPoint);
	        canvas.drawText(posInfoString, startPoint.x, startPoint.y - (largeTextHeight * 2 + textOrigin), textPaint);
	        
	        /** Num Fixes */
			posInfoString = String.format("Num Fixes:  %d", sessionDBMgr.getNumParsedPositionLocEvents());
			
			point1[0] = 2;
			point1[1] = 0;
			mapper.worldToScreen(point1, startPoint);
	        canvas.drawText(posInfoString, startPoint.x, startPoint.y - (largeTextHeight + textOrigin), textPaint);
	        
	        /** Num SVs */
			posInfoString = String.format("Num SVs:  0");
			
			/** Position Info string on the left side */
			point1[0] = 2;
			point1[1] = 0;
			mapper.worldToScreen(point1, startPoint);
			canvas.drawText(posInfoString, startPoint.x, startPoint.y - (textOrigin), textPaint);
			
			textPaint.setTextSize(largeTextSize);
	        textPaint.setTextAlign(Paint.Align.RIGHT);
			numPositionEvents = sessionDBMgr.getNumParsedPositionLocEvents();
	        if (numPositionEvents > 0 ) {
	        	// Only the newest parsed position, at index count - 1, is read, and its fields are
	        	// taken from posInfo element 0.
	        	sessionDBMgr.getParsedPositionLocEvents(numPositionEvents - 1, 1, posInfo);	                
	                posInfoString = String.format("Lat:  %9.7f", posInfo.get(0).getLatitude());
	                
	    			/** Position Info string on the right side */
	    			point1[0] = width - 2;
	    			point1[1] = 0;
	    			mapper.worldToScreen(point1, startPoint);
	    			canvas.drawText(posInfoString, startPoint.x, startPoint.y - (largeTextHeight * 2 + textOrigin), textPaint);
					
	                posInfoString = String.format("Lon:  %9.7f", posInfo.get(0).getLongitude());
	                
	    			/** Position Info string on the right side */
	    			point1[0] = width - 2;
	    			point1[1] = 0;
	    			mapper.worldToScreen(point1, startPoint);
	                canvas.drawText(posInfoString, startPoint.x, startPoint.y - (largeTextHeight + textOrigin), textPaint);
											
	                posInfoString = String.format("Alt:  %7.2f", posInfo.get(0).getAltitude_wrt_ellipsoid());
	                
	    			/** Position Info string on the right side */
	    			point1[0] = width - 2;
	    			point1[1] = 0;
	    			mapper.worldToScreen(point1, startPoint);
	                canvas.drawText(posInfoString, startPoint.x, startPoint.y - (textOrigin), textPaint);
	                
	        } 
	        else {
	                // A start time later than now shows 0 instead of a negative wait. The integer
	                // division truncates, so 2500 ms shows as 2 sec.
	                if (System.currentTimeMillis() < startFixTimeMsec) {
	                	elapsedFixTimeSec = 0;
	                }
	                else {
	                	elapsedFixTimeSec = System.currentTimeMillis() - startFixTimeMsec;
	                	elapsedFixTimeSec /= 1000;
	                }
	             	posInfoString = "Waiting for fix: " + elapsedFixTimeSec + " sec";
	                
	    			/** Position Info string on the right side */
	    			point1[0] = width - 2;
	    			point1[1] = 0;
	    			mapper.worldToScreen(point1, startPoint);
	                canvas.drawText(posInfoString, startPoint.x, startPoint.y - (textOrigin), textPaint);
	                
			}

		}
		else{
			// Pages hold MAX_SVS SVs by 1-based list position. Page 1 covers entries 1..15, page 2
			// covers 16..30, and nTotal is the last entry of the page.
			nCurStart = (nCurPage-1)*MAX_SVS + 1;
			nTotal = nCurPage * MAX_SVS;
			
			// If the list shrank below the first entry of this page, the page moves back until the
			// list reaches its first entry.
			// For example, page 3 starts at 31, so a 20-SV list is shown as page 2 (16..30).
			while( satEvent.getSvList().size() < nCurStart )
			{
				nCurPage--;
				Log.i("SVSIGNAL","nSVListSize =" +satEvent.getSvList().size() + " < curPageMinSV = " + nCurStart + ". Move back to previous page " + nCurPage);
				nTotal = nCurPage * MAX_SVS;
				nCurStart = nCurStart-MAX_SVS;
			}
			
			int i = 0;
			String strSVListTemp = "";
			
	
			for(SVInfo sv: satEvent.getSvList()) {
				
				++i;  

				/** Only draw the SVs of the current page */
				if( i < nCurStart || i > nTotal )
				{
					continue;
				}
				
				int nIndex = i - nCurStart + 1;
				// Within a page, entries 1..8 fill row 1 and entries 9..15 fill columns 1..7 of
				// row 2. Column 8 of row 2 stays free for the average bar.
				final int nRow = (nIndex-1)/SVS_PER_ROW + 1; 
				 
				/** Column of the SV within its row */
				int column = (nIndex-1)%SVS_PER_ROW + 1;
	    	
		    
		    	svSystem = sv.getSystem();
				// Only the low 16 bits of the PRN are kept, so it prints within 0..65535.
				prn= sv.getPrn() &0xffff;
				snr = sv.getSnr();
				status = sv.getProcess_status();
     	
		    	/** Build a text line per SV */
		    	String tempString = "";
		    	tempString+= "prn: " + prn + ", snr: " + snr + ", status: " + status + "\n";
		    	
		    	strSVListTemp += tempString;
		    	
		    	/** Bar Heights corresponding to the respective SNR values */
		    	barHeight = (int)(snr/2);
		    	if(barHeight > MAX_BAR_HEIGHT) {
		    		barHeight = MAX_BAR_HEIGHT;
		    	}
		    	
		    	
		    	point1[0] = 0;
		    	point1[1] = height - barHeight;

		        /** Convert from world coordinates to screen coordinates */
		        mapper.worldToScreen(point1, startPoint);
		        
		        // Screen y of the point barHeight below the top of the graph. The indicator
		        // stripes and the Al/Ep check below use this value.
		        barHeightInPixels = startPoint.y;
		        avgSnr += snr;
		        nPageSvs++;
		        // Centre of column c in world units. With width 96 each column is 12 wide, so
		        // column 1 centres at 6 and column 8 at 90. The bar spans BAR_WIDTH around the
		        // centre, 1..11 for column 1.
		        barTextX = width/SVS_PER_ROW*column - width/(2*SVS_PER_ROW); /** Bar in the center of the text and between BAR_WIDTH pixels  */
		    	
		    	point1[0] = barTextX - BAR_WIDTH/2;
		    	point1[1] = 0;
				mapper.worldToScreen(point1, startPoint);
		    	signalRect.left = point1[0];

		    	point1[0] = barTextX + BAR_WIDTH/2;
		    	point1[1] = 0;
				mapper.worldToScreen(point1, startPoint);
		    	signalRect.right = point1[0];
		    	
		    	if( nRow == 1 ){		    	
			        point1[0] = 0;
			        point1[1] = SV_ROW_TOP_AXIS + barHeight;
			        snrTextY = (int) point1[1]; /** SNR value right above the bar */
			        ephAlmTextY = snrTextY;
					mapper.worldToScreen(point1, startPoint); 	        
			    	signalRect.top = point1[1];
			    	
	    	    	point1[0] = 0;
	    	    	point1[1] = SV_ROW_TOP_AXIS;
	    	    	prnTextY = (int)point1[1]; /** PRN right below the bar chart */
	    	    	sysTextY = prnTextY;
	    			mapper.worldToScreen(point1, startPoint);
	    	    	signalRect.bottom = point1[1];   
		    	}
		    	else if( nRow == 2 ){	
			        point1[0] = 0;
			        point1[1] = SV_ROW_BOTTOM_AXIS + barHeight;
			        snrTextY = (int) point1[1]; /** SNR value right above the bar */
			        ephAlmTextY = snrTextY;
					mapper.worldToScreen(point1, startPoint); 	        
			    	signalRect.top = point1[1];
			    	
	    	    	point1[0] = 0;
	    	    	point1[1] = SV_ROW_BOTTOM_AXIS;
	    	    	prnTextY = (int)point1[1]; /** PRN right below the bar chart */
	    	    	sysTextY = prnTextY;
	    			mapper.worldToScreen(point1, startPoint);
	    	    	signalRect.bottom = point1[1];   

		    	}

		    	
		    	/** Set the bar color from the process status, system and frequency */
		    	float freq = sv.getCarrierFrequencyHz();
		    	
		    	// Status 1 is red, and status 2 is yellow or orange whatever the frequency. The L5
		    	// magenta applies only to the remaining statuses.
		    	if (sv.getProcess_status() == SVInfo.PROCESS_STATUS_IDLE) {
		    		signalPaint.setColor(Color.RED); 
		    	}
		    	else if (sv.getProcess_status() == SVInfo.PROCESS_STATUS_SEARCH) {
		    		// Systems 1, 2, 5, 6, 7 and 8 (labelled GPS, GAL, GLO, BDS, QZSS and NavIC
		    		// below) form the GNSS group. Any other system, such as SBAS, gets the
		    		// alternate colors. The same group test repeats for the outline and text
		    		// colors.
		    		if(svSystem == SVInfo.SYSTEM_GPS || svSystem == SVInfo.SYSTEM_GLONASS || svSystem == SVInfo.SYSTEM_BDS || svSystem == SVInfo.SYSTEM_GALILEO || svSystem == SVInfo.SYSTEM_QZSS || svSystem == SVInfo.SYSTEM_IRNSS) {
		    			signalPaint.setColor(Color.YELLOW); // GNSS, YELLOW			    			
		    		} 
		    		else {
		    			signalPaint.setColor(Color.rgb(220, 165, 0)); // ORANGE
		    		}
		    	}
		    	else {
		    		if(svSystem == SVInfo.SYSTEM_GPS || svSystem == SVInfo.SYSTEM_GLONASS || svSystem == SVInfo.SYSTEM_BDS || svSystem == SVInfo.SYSTEM_GALILEO || svSystem == SVInfo.SYSTEM_QZSS || svSystem == SVInfo.SYSTEM_IRNSS) {	
		    		
		    			// Exact float equality: only a carrier frequency reported as exactly this
		    			// value counts as L5, and any nearby value falls through to green. The
		    			// system labels below use the same test.
		    			if ((float) SVInfo.L5_CARRIER_FREQUENCY_HZ == freq) { // L5
		    		   		signalPaint.setColor(Color.MAGENTA);
		    			}
		    			else { // other frequencies
		    				signalPaint.setColor(Color.GREEN);		    			
		    			}
		    		}
		    		else {
		    			signalPaint.setColor(Color.rgb(0, 125, 0));
		    		}
		    	}
		    	
		    	signalPaint.setStyle(Paint.Style.FILL);  
		    	
		    	/** Set the FILL and STROKE colors per bar chart */
		        canvas.drawRect(signalRect, signalPaint);
		        
		        
		        // The outline is drawn after the fill: red for the GNSS group, white otherwise.
		        signalPaint.setStyle(Paint.Style.STROKE);
		    	if(svSystem == SVInfo.SYSTEM_GPS || svSystem == SVInfo.SYSTEM_GLONASS || svSystem == SVInfo.SYSTEM_BDS || svSystem == SVInfo.SYSTEM_GALILEO || svSystem == SVInfo.SYSTEM_QZSS || svSystem == SVInfo.SYSTEM_IRNSS) {
		    		signalPaint.setColor(Color.RED);
		    				
		    	}
		    	else {
		    		signalPaint.setColor(Color.WHITE);
		    	}
		    	canvas.drawRect(signalRect, signalPaint);

		    	/** For GLO, BDS and NavIC SVs, draw a black indicator inside the bar */
		    	if(svSystem == SVInfo.SYSTEM_GLONASS || svSystem == SVInfo.SYSTEM_BDS || svSystem == SVInfo.SYSTEM_IRNSS) {
		    		signalGloIndRect.right = signalRect.right;
		    		signalGloIndRect.left = signalRect.left;
		    		signalGloIndRect.top = signalRect.top + barHeightInPixels/2;
		    		signalGloIndRect.bottom = signalGloIndRect.top + 4;	
		    		signalGloPaint.setColor(Color.BLACK);	
			    	signalGloPaint.setStyle(Paint.Style.FILL);
			        canvas.drawRect(signalGloIndRect, signalGloPaint);
		    	}

		    	/** If it's a BDS SV, set the indicator */
		    	if(svSystem == SVInfo.SYSTEM_BDS ) {
		    		signalBdsIndRect.right = signalRect.right;
		    		signalBdsIndRect.left = signalRect.left;
		    		signalBdsIndRect.top = signalRect.top + barHeightInPixels/4 + barHeightInPixels/8;
		    		signalBdsIndRect.bottom = signalBdsIndRect.top + 4;	
		    		signalBdsPaint.setColor(Color.BLACK);	
		    		signalBdsPaint.setStyle(Paint.Style.FILL);
			        canvas.drawRect(signalBdsIndRect, signalBdsPaint);
		    	}
		    	
		    	/** Write the SNR value above the bar */	        	
		    	point1[0] = barTextX;
		    	point1[1] = snrTextY;
	    		
		    	mapper.worldToScreen(point1, startPoint);

				snrString = String.format("%.0f", snr);
				textPaint.setColor(Color.WHITE);
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(snrString, startPoint.x, startPoint.y - (smallTextHeight/4), textPaint);
				
    	    	/** Write the PRN below the bar chart x-Axis */
		    	point1[0] = barTextX;
		    	point1[1] = prnTextY;
				mapper.worldToScreen(point1, startPoint);
				
				prnString = String.format("%d", prn);
				textPaint.setColor(Color.GRAY);
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(prnString, startPoint.x, startPoint.y + (smallTextHeight), textPaint);
				
				point1[0] = barTextX;
		    	point1[1] = ephAlmTextY;
		    	mapper.worldToScreen(point1, startPoint);
				
				ephAlmString = "";
				if(sv.isHas_alm()) {
					ephAlmString += "Al ";
				}
				if(sv.isHas_eph()) {
					ephAlmString += "Ep";
				}
				
				/** Black text for GNSS systems, white otherwise */
		    	if(svSystem == SVInfo.SYSTEM_GPS || svSystem == SVInfo.SYSTEM_GLONASS || svSystem == SVInfo.SYSTEM_BDS|| svSystem == SVInfo.SYSTEM_GALILEO|| svSystem == SVInfo.SYSTEM_QZSS|| svSystem == SVInfo.SYSTEM_IRNSS) {
		    		textPaint.setColor(Color.BLACK);		    				
		    	}
		    	else {
		    		textPaint.setColor(Color.WHITE);
		    	}				
			    textPaint.setTextAlign(Paint.Align.CENTER);
			    
			    /** Draw it only if bar height is higher than text height */
			    if(smallTextHeight < barHeightInPixels) {
			        canvas.drawText(ephAlmString, startPoint.x, startPoint.y + (smallTextHeight), textPaint);		    	
			    }
				
				point1[0] = barTextX;
		    	point1[1] = sysTextY;
		    	mapper.worldToScreen(point1, startPoint);
		    	
				/** Black text for GNSS systems, white otherwise */
		    	if(svSystem == SVInfo.SYSTEM_GPS || svSystem == SVInfo.SYSTEM_GLONASS || svSystem == SVInfo.SYSTEM_BDS|| svSystem == SVInfo.SYSTEM_GALILEO|| svSystem == SVInfo.SYSTEM_QZSS|| svSystem == SVInfo.SYSTEM_IRNSS) {
		    		textPaint.setColor(Color.BLACK);		    				
		    	}
		    	else {
		    		textPaint.setColor(Color.WHITE);
		    	}				
		    	
				/** System label */
				String sysString = "UNK";
				if (svSystem == SVInfo.SYSTEM_GPS ) 
				{									
					if ((float) SVInfo.L5_CARRIER_FREQUENCY_HZ == freq)
						sysString = "GPS-L5";
					else
						sysString = "GPS";
				}
				else if (svSystem == SVInfo.SYSTEM_GALILEO ) 
				{
					if ((float) SVInfo.L5_CARRIER_FREQUENCY_HZ == freq)
						sysString = "GAL-E5a";
					else
						sysString = "GAL";
				}
				else if (svSystem == SVInfo.SYSTEM_SBAS ) 
					sysString = "SBAS";
				else if (svSystem == SVInfo.SYSTEM_GLONASS ) 
					sysString = "GLO";
				else if (svSystem == SVInfo.SYSTEM_BDS) 
				{
					if ((float) SVInfo.L5_CARRIER_FREQUENCY_HZ == freq)
						sysString = "BDS-B2a";
					else
						sysString = "BDS";
				}
				else if (svSystem == SVInfo.SYSTEM_QZSS) 
				{
					if ((float) SVInfo.L5_CARRIER_FREQUENCY_HZ == freq)
						sysString = "QZSS-L5";
					else
						sysString = "QZSS";				
				}
				else if (svSystem == SVInfo.SYSTEM_IRNSS) 
				{
					if ((float) SVInfo.L5_CARRIER_FREQUENCY_HZ == freq)
						sysString = "NavIC-L5";
					else
						sysString = "NavIC";				
				}
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(sysString, startPoint.x, startPoint.y - smallTextHeight/4, textPaint);
			}	// end of for loop
			
	    	// With no SVs drawn the sum is left undivided, which avoids a division by zero.
	    	if( nPageSvs > 0 )
	    		avgSnr = avgSnr/nPageSvs; 
	    		
	    	barHeight = (int)(avgSnr/2);
	    	
	    	if(barHeight > MAX_BAR_HEIGHT) {
	    		barHeight = MAX_BAR_HEIGHT;
	    	}
	    	
	    	/** Average bar in the last column of the second row */
	    	final int column = SVS_PER_ROW;
	    	
	    	barTextX = width/SVS_PER_ROW*column - width/(2*SVS_PER_ROW); /** Bar in the center of the text and between BAR_WIDTH pixels  */
	    	
	    	point1[0] = barTextX - BAR_WIDTH/2;
	    	point1[1] = 0;
			mapper.worldToScreen(point1, startPoint);
	    	signalRect.left = point1[0];

	    	point1[0] = barTextX + BAR_WIDTH/2;
	    	point1[1] = 0;
			mapper.worldToScreen(point1, startPoint);
	    	signalRect.right = point1[0];
	    	
	        point1[0] = 0;
	        point1[1] = SV_ROW_BOTTOM_AXIS + barHeight;
	        snrTextY = (int) point1[1]; /** SNR value right above the bar */
			mapper.worldToScreen(point1, startPoint); 	        
	    	signalRect.top = point1[1];
	    	
	    	point1[0] = 0;
	    	point1[1] = SV_ROW_BOTTOM_AXIS;
			mapper.worldToScreen(point1, startPoint);
	    	signalRect.bottom = point1[1];   

    		signalPaint.setStyle(Paint.Style.FILL);  
    		signalPaint.setColor(Color.BLUE); // avg snr, BLUE

    		/** Set the FILL and STROKE colors per bar chart */
	        canvas.drawRect(signalRect, signalPaint);
	        
	        
	        signalPaint.setStyle(Paint.Style.STROKE);
	    	signalPaint.setColor(Color.GREEN);
	    	canvas.drawRect(signalRect, signalPaint);
	    	
	    	/** Write the SNR value above the bar */	        	
	    	point1[0] = barTextX;
	    	point1[1] = snrTextY;
	    	
	    	mapper.worldToScreen(point1, startPoint);

			snrString = String.format("%.1f", avgSnr);
			textPaint.setColor(Color.WHITE);
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(snrString, startPoint.x, startPoint.y - (smallTextHeight/4), textPaint);
			
	    	/** Write the label below the bar chart x-Axis */
	    	point1[0] = barTextX;
	    	point1[1] = SV_ROW_BOTTOM_AXIS;
			mapper.worldToScreen(point1, startPoint);
			
			prnString = String.format("AVG", prn);
			textPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(prnString, startPoint.x, startPoint.y + (smallTextHeight), textPaint);
			
			numPositionEvents = sessionDBMgr.getNumParsedPositionLocEvents();
	        if (numPositionEvents > 0) {
	            sessionDBMgr.getParsedPositionLocEvents(numPositionEvents - 1, 1, posInfo);
	
	            textPaint.setTextSize(largeTextSize);
	            textPaint.setTextAlign(Paint.Align.RIGHT);
	            
	            // Recurrence type 2 is single fix. While waitingForSingleFix is set the wait is
	            // shown, otherwise the time to that fix. Other types show the time to first fix.
	            // elapsedFixTimeSec here is the value last computed by the listener.
	            if(DLTApplication.getInstance().getSessionConfigParams().getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX) { // Single fix
	            	if(waitingForSingleFix) {
	            		posInfoString = "Waiting for fix: " + elapsedFixTimeSec + " sec";
	            	}
	            	else {
	            		posInfoString = "TTF: " + elapsedFixTimeSec + " sec";
	            	}
	            }
	            else {
	            	posInfoString = "TTFF: " + elapsedFixTimeSec + " sec";
	            }
				
				/** Position Info string on the right side */
				point1[0] = width - 2;
				point1[1] = 0;
				mapper.worldToScreen(point1, startPoint);
	            canvas.drawText(posInfoString, startPoint.x, startPoint.y - (largeTextHeight*3 + textOrigin), textPaint);
	            
	            posInfoString = String.format("Lat:  %9.7f", posInfo.get(0).getLatitude());
	            
				/** Position Info string on the right side */
				point1[0] = width - 2;
				point1[1] = 0;
				mapper.worldToScreen(point1, startPoint);
	            canvas.drawText(posInfoString, startPoint.x, startPoint.y - (largeTextHeight*2 + textOrigin), textPaint);
				
	            posInfoString = String.format("Lon:  %9.7f", posInfo.get(0).getLongitude());
	            
				/** Position Info string on the right side */
				point1[0] = width - 2;
				point1[1] = 0;
				mapper.worldToScreen(point1, startPoint);
	            canvas.drawText(posInfoString, startPoint.x, startPoint.y - (largeTextHeight + textOrigin), textPaint);
	            						
	            posInfoString = String.format("Alt:  %7.2f", posInfo.get(0).getAltitude_wrt_ellipsoid());
	            
				/** Position Info string on the right side */
				point1[0] = width - 2;
				point1[1] = 0;
				mapper.worldToScreen(point1, startPoint);
	            canvas.drawText(posInfoString, startPoint.x, startPoint.y - (textOrigin), textPaint);
	            
	        } else {
	                textPaint.setTextSize(largeTextSize);
	                textPaint.setTextAlign(Paint.Align.RIGHT);
	                elapsedFixTimeSec = System.currentTimeMillis() - startFixTimeMsec;
	                elapsedFixTimeSec /= 1000;
	
	            	posInfoString = "Waiting for fix: " + elapsedFixTimeSec + " sec";
	                
	    			/** Position Info string on the right side */
	    			point1[0] = width - 2;
	    			point1[1] = 0;
	    			mapper.worldToScreen(point1, startPoint);
	                canvas.drawText(posInfoString, startPoint.x, startPoint.y - (textOrigin), textPaint);
	    	}
			
			/** Position Info string on the left of bar chart just below Y axis */
			textPaint.setTextSize(largeTextSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
			posInfoString = String.format("Num Fixes:  %d", sessionDBMgr.getNumParsedPositionLocEvents());
			
			/** Position Info string on the left side */
			point1[0] = 2;
			point1[1] = 0;
			mapper.worldToScreen(point1, startPoint);
	        canvas.drawText(posInfoString, startPoint.x, startPoint.y - (largeTextHeight + textOrigin), textPaint);
	        
	        /** Position Info string on the left of bar chart just below Y axis */
			posInfoString = String.format("Num SVs:  %d", svCount);
			
			/** Position Info string on the left side */
			point1[0] = 2;
			point1[1] = 0;
			mapper.worldToScreen(point1, startPoint);
			canvas.drawText(posInfoString, startPoint.x, startPoint.y - (textOrigin), textPaint);
			
		}
    }
    
    public void setSessionDBMgr(SessionDBMgr sessionDBMgr) {
    	this.sessionDBMgr = sessionDBMgr;
    }
    
    public void setLocStandardSession(LocStandardSession locStandardSession) {
    	this.locStandardSession = locStandardSession;
    	
    	// The listener is built with the calling thread's Looper, and Looper.myLooper() is null on
    	// a thread without one. invalidate() in onLocEvent must run on the UI thread.
    	locSessionListenerImpl = new LocSessionListenerImpl(Looper.myLooper());
    	sessionListenerBinding.bind(locStandardSession, locSessionListenerImpl);
    }
    
    class LocSessionListenerImpl extends LocSessionListener {
		public LocSessionListenerImpl(Looper looper) {
			super(looper);
		}
		
		@Override
		public void onLocEvent(LocEvent locEvent) {
			if(locEvent.getType() == LocEvent.EVENT_SATELLITE_REPORT) { /** Satellite report */
				SatelliteReportEvent svEvent = (SatelliteReportEvent)locEvent;
				// svCount is reset to 0 first and set only when the event marks it valid. An
				// invalid count therefore shows as 0 SVs.
				svCount =  0;
				if(svEvent.isValidSvCount()) {
					svCount = svEvent.getSv_count();	
					Log.i("SVSIGNAL", "SV count = " + svCount);	
				}
				
				// The report is kept by reference and read by onDraw on the next redraw.
				satReport = (SatelliteReportEvent)locEvent;
			}
	        if(isShown()) { /** Invalidate View only if SV Signal Strength Plot is shown on screen */
	        	invalidate();
	        }      
			
	        /** Single fix and waiting for fix */
	        if(DLTApplication.getInstance().getSessionConfigParams().getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX
	        		&& waitingForSingleFix) {
	               	// In single-fix mode the elapsed time is refreshed on every event until
	               	// onFinalFix freezes it.
	               	elapsedFixTimeSec = System.currentTimeMillis() - startFixTimeMsec;
	               	elapsedFixTimeSec /= 1000;
	        }
		}
		
		@Override
		public void onStartFix() {
        	// Starts the clock for the wait and time-to-fix display. In single-fix mode it also
        	// sets the waiting flag, which onFinalFix clears.
        	startFixTimeMsec = System.currentTimeMillis();
        
        	if(DLTApplication.getInstance().getSessionConfigParams().getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX) { /** Single fix */
        		waitingForSingleFix = true;
        	}
		}
		
		@Override
		public void onFinalFix(ParsedPositionLocEvent parsedPositionLocEvent) {
           	if(DLTApplication.getInstance().getSessionConfigParams().getRecurrenceType() == FixCriteria.RECURRENCE_TYPE_SINGLE_FIX) { /** Single fix received */
               	// Freezes the elapsed time at the moment of the single fix. Other recurrence types
               	// leave it unchanged.
               	elapsedFixTimeSec = System.currentTimeMillis() - startFixTimeMsec;
               	elapsedFixTimeSec /= 1000;
               	waitingForSingleFix = false;
           	}
		}
    }
    
    /**
     * Helper to compute the height needed by a text string
     * drawn with the given paint.
     * 
     * @param paint the paint whose text size is used
     * @return the height in pixels from the font's top to bottom metrics
     */
    protected float calcTickTextPixHeight(Paint paint) {
        Paint.FontMetrics fontMetrics=paint.getFontMetrics();
        // FontMetrics.top is negative (above the baseline) and bottom is positive, so the absolute
        // values add up to the full line height. For example, top -14 and bottom 4 give 18.
        return Math.abs(fontMetrics.bottom) + Math.abs(fontMetrics.top);
    }
    
    
    /**
     * Set the rectangular area that specifies the full extent of
     * the overall screen in world/graph coordinates.
     * 
     * @param rect x0, y0 is left, bottom; x1, y1 is right, top
     */
    public void setGraphRect(RectF rect) {
        graphRect.bottom=rect.bottom;
        graphRect.left=rect.left;
        graphRect.right=rect.right;
        graphRect.top=rect.top;
        onLayoutChanged(worldRect, graphRect);        
    }
    
    /**
     * Get the rectangular area that specifies the full extent of
     * the overall screen in world/graph coordinates.
     * 
     * @return x0, y0 is left, bottom; x1, y1 is right, top
     */
    public RectF getGraphRect() {
        return graphRect;
    }
    
    /**
     * Recomputes the screen rect from the view size and updates the
     * world to screen mapping from the graph rect.
     * 
     * @param worldRect the world rect to update
     * @param graphRect the graph rect it is derived from
     */
    protected void onLayoutChanged(RectF worldRect, RectF graphRect) {
        // Both axis margins are 0, so worldRect ends up equal to graphRect and the second mapping
        // matches the first.
        float xAxisPixHeight=0f;
        float yAxisPixWidth=0f;
        
        // getWidth() and getHeight() are 0 before the first layout, so the mapping set from the
        // constructor has a zero-size screen rect until onLayout recomputes it.
        screenRect.left=0f;
        screenRect.top=0f;
        screenRect.right=getWidth();
        screenRect.bottom=getHeight();
                
        mapper.setWorldToScreenMatrix(graphRect, screenRect, 1);
        
        /** Calculate world coordinates taking into account tick text width/height */
        worldRect.left=graphRect.left-mapper.getScreenToWorldScaleX()*yAxisPixWidth;
        worldRect.right=graphRect.right;
        worldRect.bottom=graphRect.bottom-mapper.getScreenToWorldScaleY()*xAxisPixHeight;
        worldRect.top=graphRect.top;
                
        mapper.setWorldToScreenMatrix(worldRect, screenRect, 1);
                
    }
    
    /**
     * Updates the coordinate mapping when the layout changes.
     * 
     * @param changed if true, on changed
     * @param left coordinate
     * @param top coordinate
     * @param right coordinate
     * @param bottom coordinate
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        onLayoutChanged(worldRect, graphRect);
    }   
	
    /**
     * Sizes are fixed on wearables; otherwise they are offset from the application text size, with
     * larger offsets outside landscape. The constructor calls this once, so the sizes follow the
     * orientation at construction.
     */
    protected void SetTextSizes(){
    	if( Utility.IsWearableDevice()) {
			smallTextSize = 12;
			largeTextSize = 14;
			Paint tempPaint = new Paint();

			/** Set a temporary paint to a small font */
			tempPaint.setTextSize(smallTextSize);	
			smallTextHeight = calcTickTextPixHeight(tempPaint);
    		
			/** Set a temporary paint to a larger font */
			tempPaint.setTextSize(largeTextSize);	
			largeTextHeight = calcTickTextPixHeight(tempPaint);
    		
    	}    	
    	else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	smallTextSize = DLTApplication.getInstance().getTextSize() + 2;
	    	largeTextSize = DLTApplication.getInstance().getTextSize() + 4;
			Paint tempPaint = new Paint();

			/** Set a temporary paint to a small font */
			tempPaint.setTextSize(smallTextSize);	
			smallTextHeight = calcTickTextPixHeight(tempPaint);
    		
			/** Set a temporary paint to a larger font */
			tempPaint.setTextSize(largeTextSize);	
			largeTextHeight = calcTickTextPixHeight(tempPaint);
    	}
    	else {
	    	smallTextSize = DLTApplication.getInstance().getTextSize() + 14;
	    	largeTextSize = DLTApplication.getInstance().getTextSize() + 22;
	    	Paint tempPaint = new Paint();

			/** Set a temporary paint to a small font */
			tempPaint.setTextSize(smallTextSize);	
			smallTextHeight = calcTickTextPixHeight(tempPaint);
    		
			/** Set a temporary paint to a larger font */
			tempPaint.setTextSize(largeTextSize);	
			largeTextHeight = calcTickTextPixHeight(tempPaint);
    	}
    }
    
    protected GestureDetector gestureDetector;

    class OnTouchListenerImpl implements OnTouchListener {
    	
		public boolean onTouch(View v, MotionEvent event) {
    		if(gestureDetector == null) {
    			return false;
    		}

    		if(gestureDetector != null) {
    			gestureDetector.onTouchEvent(event);
    		}
    				
    		// Returning true keeps the rest of the gesture, its move and up events, coming to this
    		// view so the detector can see the fling.
    		return true;
		}
    }
    
    class OnGestureDetectorListenerImpl implements GestureDetector.OnGestureListener {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A leftward fling (negative X velocity) goes to the next page and a rightward one to
			// the previous page. Zero velocity changes nothing.
			if(velocityX < 0 ) // Next page
			{
				FlingNextPage();
				Log.d("SVSIGNAL","Fling next page");
			}
			else if(velocityX > 0 )
			{
				FlingPrePage();
				Log.d("SVSIGNAL","Fling previous page");
			}
			return true;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
    }
    
    /**
     * Pages are clamped to 1..8, at most 120 SVs. Neither method redraws; the new page appears on
     * the next onDraw.
     */
    void FlingNextPage(){
		nCurPage++; 
		if( nCurPage > 8 )
			nCurPage = 8; 
    }
    
    void FlingPrePage(){
		nCurPage--; 
		if( nCurPage < 1 )
			nCurPage = 1; 
    }
}
