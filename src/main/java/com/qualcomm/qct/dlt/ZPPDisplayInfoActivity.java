/*
 * Runs a timed loop that reads ZPP information from the location session manager, or builds a
 * canned text block in fake mode, shows each reading on screen and buffers it for a time-stamped
 * log file. onCreate registers the activity with the application, opens the logger, reads the loop
 * count, interval, batch size and fake-mode flag from the intent extras, and starts a repeating
 * timer whose events reach doTheLoop through onTimerEvent. Each tick appends one record to
 * zppRecordList and flushes the list to the logger once per batch. The final iteration, a back
 * press or destruction writes whatever is left, closes the logger and nulls it. The null check on
 * zppInfoLogger keeps these exit paths from writing to or closing a logger that is already closed.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.qualcomm.qct.dlt.utils.FileLogger;
import com.qualcomm.qct.dlt.utils.timer.Timer;
import com.qualcomm.qct.dlt.utils.timer.TimerEventHandler;
import com.qualcomm.qct.locapi.ZPPInfo;
import com.qualcomm.qct.locsession.LocSessionMgr;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ZPPDisplayInfoActivity extends Activity implements TimerEventHandler
{
    protected static final String TAG = ZPPDisplayInfoActivity.class.getSimpleName();
    protected SharedPreferences prefs = null;
    /**
     * Defaults are replaced in onCreate by the intent extras.
     */
    protected int iterations = 100;
    /**
     * Tick period; startTimer logs it as milliseconds.
     */
    protected int interval = 2000;
    /**
     * Batch size: records are written to the file every numRecordsToBuffer iterations.
     */
    protected int numRecordsToBuffer = 1;
    String respStr = "";
    String outStr = "";
    /**
     * One-based count of the current tick; it is compared against iterations and used as the batch
     * position.
     */
    int iteration = 1;
    TextView txtView;
    /**
     * Set to null once terminated; each write path checks for null first.
     */
    FileLogger zppInfoLogger = new FileLogger();    
    LocSessionMgr locSessionMgr;
    /**
     * Formatted records waiting to be written; it is cleared after every flush.
     */
    protected ArrayList<String> zppRecordList;
    protected boolean fakeMode = false;
    /**
     * Null whenever no timer is running; cancelTimer restores that state.
     */
    protected Timer loopTimer;
    /**
     * The four fields below are set by findTag as a side effect alongside its return value.
     */
    protected int startIndex;
    protected int endIndex;
    protected String resultStr;
    protected String tempStr;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zppinfodisplay);
        View rl = findViewById(R.id.zppinfodisplay_layout);        
        rl.setBackgroundColor(0x00000000);  // transparent background
        
        DLTApplication app = DLTApplication.getInstance();
        // Lets the application reach this activity; onBackPressed clears the reference again.
        app.setZppDispInfoAct(this);
       
        zppRecordList = new ArrayList<String>();
        zppRecordList.clear();
        
        // build a time-stamped log file name
        GregorianCalendar currDate = new GregorianCalendar();
        int hour = currDate.get(Calendar.HOUR);
        // Calendar.HOUR runs 0 to 11, so PM hours get 12 added to make a 24-hour value: 3 PM reads
        // 3 and becomes 15, and noon reads 0 and becomes 12.
        if( (currDate.get(Calendar.AM_PM) == Calendar.PM) && (hour < 12) ) { hour += 12; }
        // Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so 15:04:09 on
        // the 7th of March gives "zpp_3_7_<year>_15_4_9".
        String fileName = String.format("zpp_" +
                                        "%d_%d_%d_" +
                                        "%d_%d_%d", 
                                        currDate.get(Calendar.MONTH) + 1,
                                        currDate.get(Calendar.DATE),
                                        currDate.get(Calendar.YEAR),
                                        hour,
                                        currDate.get(Calendar.MINUTE),
                                        currDate.get(Calendar.SECOND));       

		try
		{
	        zppInfoLogger.initiate(app.getAppOnDeviceLoggingNonSessionPath(), fileName + ".zpp", false);     		
		}
		catch(Exception e)
		{
			// A failure only logs; the activity still runs and the loop still calls the logger.
			Log.e(TAG, "Failed to create zpp log file: " + fileName);
		}
        
        // get activity parameters ******************************************
        Bundle bundle = getIntent().getExtras();
        // All four extras must be present as strings; Integer.parseInt throws on a null or
        // non-numeric value, which stops onCreate.
        iterations = Integer.parseInt(bundle.getString("Iterations"));
        interval = Integer.parseInt(bundle.getString("Interval")); 
        numRecordsToBuffer = Integer.parseInt(bundle.getString("NumRecordsToBuffer"));
        // Boolean.parseBoolean yields true only for "true" in any letter case; anything else,
        // including a missing value, gives false.
        fakeMode = Boolean.parseBoolean(bundle.getString("FakeMode")); 
        Log.d(TAG, "ZPP Looping (count/interval): " + iterations + "/" + interval 
                                  + ", FakeMode: " + fakeMode);
        
        txtView = (TextView)findViewById(R.id.zpp_disp_label);
        txtView.setTextSize(14);
        // Started last, after txtView is assigned, because each tick writes to it.
        startTimer(interval);
    }  
    
    @Override
    protected void onDestroy()
    {
        // Stops further ticks before the remaining buffered records are written out.
        cancelTimer();
        if( zppInfoLogger != null )
        {
            // This flush runs only if the logger is still open, meaning neither the last iteration
            // nor a back press has already closed it.
            for(int c = 0; c < zppRecordList.size(); c++)
            {
                zppInfoLogger.writeTS(zppRecordList.get(c));
            }
            zppRecordList.clear();
            zppInfoLogger.terminate();
            zppInfoLogger = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        if( zppInfoLogger != null )
        {
            // Writes every pending record regardless of the batch position, so a back press part
            // way through a batch loses nothing.
            Log.d(TAG, "Writing ZPP records to file = " + zppRecordList.size());
            for(int c = 0; c < zppRecordList.size(); c++)
            {
                zppInfoLogger.writeTS(zppRecordList.get(c));
            }
            zppRecordList.clear();
                
            zppInfoLogger.terminate();
            zppInfoLogger = null;
        }
        
        DLTApplication app = DLTApplication.getInstance();
        // Drops the application's reference to this activity before finishing.
        app.setZppDispInfoAct(null);
        
        cancelTimer();
        finish();        
    }

	/**
	 * Runs one tick. It reads or fakes a reading, shows it, buffers it, flushes on a batch
	 * boundary, and ends the activity once iteration reaches iterations.
	 */
	public void doTheLoop()     // repeating timer event (interval)
	{
	    try 
	    {      
	        // Fetched on every tick rather than cached at creation.
	        locSessionMgr = DLTApplication.getInstance().getLocSessionMgr();
	        ZPPInfo zppInfo = null;
	        if( fakeMode == false ) 
	        {
	            // A null result is shown and logged as "No Position Available" instead of failing.
	            zppInfo = locSessionMgr.getZppInfo();
	        } 
	        else 
	        {
	            fakeZppInfoString = generateCannedString();
	        }

	        String displayString;
	        if (fakeMode == false) {
	            if (zppInfo != null) {
	                displayString = zppInfo.display();
	            } else {
	                displayString = "No Position Available";
	            }
	        } else {
	            displayString = fakeZppInfoString;
	        }

	        // The on-screen text is "Iteration: N", a blank line and the body; the separator line
	        // is appended only to the buffered copy.
	        outStr = "Iteration: " + iteration + "\n\n";
	        outStr += displayString;
	        txtView.setText(outStr);
	        outStr += "\n\n*******************************\n";
	        zppRecordList.add(outStr);
	        Log.d(TAG, "ZPP records in buffer = " + zppRecordList.size());
	        // With numRecordsToBuffer 5, ticks 5, 10, 15 and so on each write five records. A
	        // value of 0 makes the modulo throw ArithmeticException, which lands in the catch
	        // below.
	        if ((iteration % numRecordsToBuffer) == 0) { 
                if ( zppInfoLogger != null )
                {
                    Log.d(TAG, "Writing ZPP records to file = " + zppRecordList.size()); 
                    for (int c = 0; c < zppRecordList.size(); c++) 
                    {
                        zppInfoLogger.writeTS(zppRecordList.get(c));
                    }
                    
                    zppRecordList.clear();
                }
	        }
	        
	        // After the final iteration any partial batch is flushed, the logger is closed and
	        // nulled, the timer stops and the activity finishes.
	        if (iteration >= iterations) {
	            if ( zppInfoLogger != null )
	            {
	                Log.d(TAG, "Writing ZPP records to file = " + zppRecordList.size());
	                for (int c = 0; c < zppRecordList.size(); c++) 
	                {
	                    zppInfoLogger.writeTS(zppRecordList.get(c));
	                }
	                
	                zppRecordList.clear();
	                    
	                zppInfoLogger.terminate();
	                zppInfoLogger = null;
	            }
	    
	            cancelTimer();
	            finish();        
	        }
	        
	    } 
	    catch (Exception ex) 
	    {
	        // Any exception in the try block, whether from the manager, display or logger, becomes
	        // an "Error" record. The whole buffer is then flushed at once, ignoring the batch
	        // size, and the logger stays open.
	        Log.d(TAG, "Exception: " + ex.toString());
	        outStr = "Iteration: " + iteration + "\n\n";
	        outStr += "Error";
	        txtView.setText(outStr);
            outStr += "\n\n*******************************\n";
            zppRecordList.add(outStr);
            
            if ( zppInfoLogger != null )
            {
                Log.d(TAG, "Writing ZPP records to file = " + zppRecordList.size());
                for (int c = 0; c < zppRecordList.size(); c++)
                {
                    zppInfoLogger.writeTS(zppRecordList.get(c));
                }
                
                zppRecordList.clear();
            }
	    }
	    
	    // Second exit check for the case where the catch ran on the last tick. If the try block
	    // already finished, cancelTimer has nulled loopTimer, so this is skipped and the logger is
	    // not closed twice.
	    if (iteration >= iterations && loopTimer != null) {
	        if ( zppInfoLogger != null )
	        {
	            zppInfoLogger.terminate();
	            zppInfoLogger = null;
	        }
	        cancelTimer();
	        finish();
	    }
	    
	    // Incremented after both checks, so with iterations 100 the tick showing "Iteration: 100"
	    // is the one that finishes.
	    iteration += 1;
	}     
        
        /**
         * Returns the text after the first occurrence of tag, up to the next '<', NUL or end of
         * source. For "<lat>37.1</lat>" and "<lat>", startIndex is 5, the scan stops at index 9,
         * and the result is "37.1". If tag is absent, indexOf gives -1 and startIndex becomes
         * tag.length() - 1.
         */
        String findTag(String source, String tag)
        {
            int startTag = 0;
            int endTag = 0;

            startTag = source.indexOf(tag);
            startIndex = startTag + tag.length();

            // scan up to the next tag or the end of the text
            for(endTag = startIndex; endTag < source.length() && source.charAt(endTag) != '<' && source.charAt(endTag) != '\0'; endTag++);

            endIndex = endTag;
            resultStr = source.substring(startIndex, endIndex);

            return resultStr;
        }
        
        /**
         * Finds tag, then looks for tag2 only in the text after it and returns what follows tag2
         * up to the next '<', NUL or end. For "<a><b>x</b></a>" with "<a>" and "<b>", tempStr is
         * "<b>x</b></a>" and the result is "x".
         */
        String findTag(String source, String tag, String tag2)
        {
            int startTag = 0;
            int endTag = 0;
            
            startTag = source.indexOf(tag);
            startIndex = startTag + tag.length();
            
            startTag = startIndex;
            
            // From here on startIndex and endIndex are offsets into tempStr, not into source.
            tempStr = source.substring(startIndex);
            startTag = tempStr.indexOf(tag2);
            startIndex = startTag + tag2.length();

            for(endTag = startIndex; endTag < tempStr.length() && tempStr.charAt(endTag) != '<' && tempStr.charAt(endTag) != '\0'; endTag++);

            endIndex = endTag;
            resultStr = tempStr.substring(startIndex, endIndex);

            return resultStr;
        }
        
        String fakeZppInfoString;
        /**
         * Builds the fixed text shown in fake mode. It uses the same "X Valid:" and indented value
         * layout as a real reading, with every value hard-coded. The result is stored in
         * fakeZppInfoString by doTheLoop.
         */
        public String generateCannedString()
        {
            String s = "";
    
            // status is fixed at 0, so the switch picks "FAKE ZPP INFO" and the detail block below
            // always runs.
            int status = 0;
            String statusString;
    
            switch(status)
            {
                    case 0:
                            statusString = "FAKE ZPP INFO";
                            break;
    
                    default:
                            statusString = "UNKNOWN";
                            break;
            }
    
            //Status
            s += "Status: " + status + " (" + statusString + ")";
            s += "\n\n";

            if(status == 0)
            {
                //Transaction Id
                boolean transactionIdValid = true;
                // Every valid flag in this method is set to true just before its test, so each
                // else branch never runs with these constants.
                if(transactionIdValid)
                {
                    int transactionId = 1;
    
                    s += "Transaction Id Valid: " + transactionIdValid;
                    s += "\n  Transaction Id: " + transactionId;
                    s += "\n\n";
                }
                else
                {
                    s += "Transaction Id Valid: false";
                    s += "\n\n";
                }
    
                //Latitude
                boolean latValid = true;
                if(latValid)
                {
                    // Fixed sample values; each section adds its label, the value with a unit
                    // where one applies, and a blank line.
                    double lat = 37.123;
                    s += "Lat Valid: " + latValid;
                    s += "\n  Lat: " + lat;
                    s += "\n\n";
                }
                else
                {
                    s += "Lat Valid: false";
                    s += "\n\n";
                }
    
                //Longitude
                boolean lonValid = true;
                if(lonValid)
                {
                    double lon = -121.123;
                    s += "Lon Valid: " + lonValid;
                    s += "\n  Lon: " + lon;
                    s += "\n\n";
                }
                else
                {
                    s += "Lon Valid: false";
                    s += "\n\n";
                }
    
                //Horizontal Uncertainty Circular
                boolean horUncCircularValid = true; 
                if(horUncCircularValid)
                {
                    float horUncCircular = (float)5000.0;
                    s += "Hor Unc Circular Valid: " + horUncCircularValid;
                    s += "\n  Hor Unc Circular: " + horUncCircular + " m";
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Unc Circular Valid: false";
                    s += "\n\n";
                }
                
                //Altitude Wrt Ellipsoid
                boolean altitudeWrtEllipsoidValid = true; 
                if(altitudeWrtEllipsoidValid)
                {
                    float altitudeWrtEllipsoid = (float)100.0;
                    s += "Alt Wrt Ellipsoid Valid: " + altitudeWrtEllipsoidValid;
                    s += "\n  Alt Wrt Ellipsoid: " + altitudeWrtEllipsoid + " m";
                    s += "\n\n";
                }
                else
                {
                    s += "Alt Wrt Ellipsoid Valid: false";
                    s += "\n\n";
                }
    
                //Vertical Uncertainty
                boolean vertUncValid = true;
                if(vertUncValid)
                {
                    float vertUnc = (float)200;
                    s += "Vert Unc Valid: " + vertUncValid;
                    s += "\n  Vert Unc: " + vertUnc + " m";
                    s += "\n\n";
                }
                else
                {
                    s += "Vert Unc Valid: false";
                    s += "\n\n";
                }
                
                //UTC Time
                boolean utcTimeValid = true;
                if(utcTimeValid)
                {
                    long utcTime = 123456789;
                    s += "Utc Time Valid: " + utcTimeValid;
                    s += "\n  Utc Time: " + utcTime + " msec";
                    s += "\n";
                    
                    // The time block follows the "msec" line with the fixed lines from
                    // getTimeString.
                    s += getTimeString(utcTime);
    
                    s += "\n\n";
                }
                else
                {
                    s += "Utc Time Valid: false";
                    s += "\n\n";
                }
    
                //Time Uncertainty
                boolean timeUncValid = true;
                if(timeUncValid)
                {
                    float timeUnc = (float)5.5;
                    s += "Time Unc Valid: " + timeUncValid;
                    s += "\n  Time Unc: " + timeUnc + " msec";
                    s += "\n\n";
                }
                else
                {
                    s += "Time Unc Valid: false";
                    s += "\n\n";
                }
                
                //Horizontal Uncertainty Elliptical Minor Semi Axis
                boolean horUncElpsMinValid = true; 
                if(horUncElpsMinValid)
                {
                    int horUncElpsMin = 10;
                    s += "Hor Unc Elps Min Valid: " + horUncElpsMinValid;
                    s += "\n  Hor Unc Elps Min: " + horUncElpsMin + " m";
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Unc Elps Min Valid: false";
                    s += "\n\n";
                }
                
                //Horizontal Uncertainty Elliptical Major Semi Axis
                boolean horUncElpsMajValid = true; 
                if(horUncElpsMajValid)
                {
                    int horUncElpsMaj = 20;
                    s += "Hor Unc Elps Maj Valid: " + horUncElpsMajValid;
                    s += "\n  Hor Unc Elps Maj: " + horUncElpsMaj + " m";
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Unc Elps Maj Valid: false";
                    s += "\n\n";
                }
                
                //Horizontal Uncertainty Elliptical Orientation Azimuth
                boolean horUncElpsOrntAzValid = true; 
                if(horUncElpsOrntAzValid)
                {
                    int horUncElpsOrntAz = 30;
                    s += "Hor Unc Elps Ornt Az Valid: " + horUncElpsOrntAzValid;
                    s += "\n  Hor Unc Elps Ornt Az: " + horUncElpsOrntAz + " m";
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Unc Elps Ornt Az Valid: false";
                    s += "\n\n";
                }
                
                //Horizontal Circular Confidence
                boolean horCirConfValid = true;
                if(horCirConfValid)
                {
                    // These confidence fields are bytes, so any replacement literal must stay
                    // within -128 to 127.
                    byte horCirConf = 40;
                    s += "Hor Cir Conf Valid: " + horCirConfValid;
                    s += "\n  Hor Cir Conf: " + horCirConf;
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Cir Conf Valid: false";
                    s += "\n\n";
                }
    
                //Horizontal Ellipsis Confidence
                boolean horElpsConfValid = true;
                if(horElpsConfValid)
                {
                    byte horElpsConf = 50;
                    s += "Hor Elps Conf Valid: " + horElpsConfValid;
                    s += "\n  Hor Elps Conf: " + horElpsConf;
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Elps Conf Valid: false";
                    s += "\n\n";
                }
    
                //Horizontal Reliable
                boolean horReliabTypeValid = true;
                if(horReliabTypeValid)
                {
                    int horReliabType = 60;
                    s += "Hor Relblty Valid: " + horReliabTypeValid;
                    s += "\n  Hor Relblty: " + horReliabType;
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Relblty Valid: false";
                    s += "\n\n";
                }
                
                //Horizontal Speed
                boolean horSpeedValid = true; 
                if(horSpeedValid)
                {
                    int horSpeed = 10;
                    s += "Hor Speed Valid: " + horSpeedValid;
                    s += "\n  Hor Speed: " + horSpeed + " m/s";
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Speed Valid: false";
                    s += "\n\n";
                }
                
                //Horizontal Speed Uncertainty
                boolean horSpeedUncValid = true; 
                if(horSpeedUncValid)
                {
                    int horSpeedUnc = 10;
                    s += "Hor Speed Unc Valid: " + horSpeedUncValid;
                    s += "\n  Hor Speed Unc: " + horSpeedUnc + " m/s";
                    s += "\n\n";
                }
                else
                {
                    s += "Hor Speed Unc Valid: false";
                    s += "\n\n";
                }
                
                //Altitude MSL
                boolean altMslValid = true; 
                if(altMslValid)
                {
                    int altMsl = 20;
                    s += "Alt MSL Valid: " + altMslValid;
                    s += "\n  Alt MSL: " + altMsl + " m";
                    s += "\n\n";
                }
                else
                {
                    s += "Alt MSL Valid: false";
                    s += "\n\n";
                }
                
                //Vertical Confidence
                boolean vertConfValid = true;
                if(vertConfValid)
                {
                    byte vertConf = 20;
                    s += "Vert Conf Valid: " + vertConfValid;
                    s += "\n  Vert Conf: " + vertConf;
                    s += "\n\n";
                }
                else
                {
                    s += "Vert Conf Valid: false";
                    s += "\n\n";
                }
    
                //Vertical Reliability
                boolean vertReliabTypeValid = true;
                if(vertReliabTypeValid)
                {
                    int vertReliabType = 1;
                    s += "Vert Relblty Valid: " + vertReliabTypeValid;
                    s += "\n  Vert Relblty: " + vertReliabType;
                    s += "\n\n";
                }
                else
                {
                    s += "Vert Relblty Valid: false";
                    s += "\n\n";
                }
                
                //Vertical Speed
                boolean vertSpeedValid = true; 
                if(vertSpeedValid)
                {
                    int vertSpeed = 5;
                    s += "Vert Speed Valid: " + vertSpeedValid;
                    s += "\n  Vert Speed: " + vertSpeed + " m/s";
                    s += "\n\n";
                }
                else
                {
                    s += "Vert Speed Valid: false";
                    s += "\n\n";
                }
                
                //Vertical Speed Uncertainty
                boolean vertSpeedUncValid = true; 
                if(vertSpeedUncValid)
                {
                    int vertSpeedUnc = 2;
                    s += "Vert Speed Unc Valid: " + vertSpeedUncValid;
                    s += "\n  Vert Speed Unc: " + vertSpeedUnc + " m/s";
                    s += "\n\n";
                }
                else
                {
                    s += "Vert Speed Unc Valid: false";
                    s += "\n\n";
                }
                
                //Heading
                boolean headingValid = true; 
                if(headingValid)
                {
                    int heading = 180;
                    s += "Heading Valid: " + headingValid;
                    s += "\n  Heading: " + heading;
                    s += "\n\n";
                }
                else
                {
                    s += "Heading Valid: false";
                    s += "\n\n";
                }
                
                //Heading Uncertainty
                boolean headingUncValid = true; 
                if(headingUncValid)
                {
                    int headingUnc = 2;
                    s += "Heading Unc Valid: " + headingUncValid;
                    s += "\n  Heading Unc: " + headingUnc;
                    s += "\n\n";
                }
                else
                {
                    s += "Heading Unc Valid: false";
                    s += "\n\n";
                }
                
                //Magnetic Deviation
                boolean magDevValid = true; 
                if(magDevValid)
                {
                    int magDev = 5;
                    s += "Mag Dev Valid: " + magDevValid;
                    s += "\n  Mag Dev: " + magDev;
                    s += "\n\n";
                }
                else
                {
                    s += "Mag Dev Valid: false";
                    s += "\n\n";
                }
                
                //Technology Mask
                boolean techMaskValid = true; 
                if(techMaskValid)
                {
                    int techMask = 1;
                    s += "Tech Mask Valid: " + techMaskValid;
                    s += "\n  Tech Mask: " + techMask;
                    s += "\n\n";
                }
                else
                {
                    s += "Tech Mask Valid: false";
                    s += "\n\n";
                }
                
                //DOP
                boolean dopValid = true; 
                if(dopValid)
                {
                    int hDop = 1;
                    int vDop = 1;
                    int pDop = 1;
                    s += "DOP Valid: " + dopValid;
                    s += "\n  HDOP: " + hDop;
                    s += "\n  VDOP: " + vDop;
                    s += "\n  PDOP: " + pDop;
                    s += "\n\n";
                }
                else
                {
                    s += "DOP Valid: false";
                    s += "\n\n";
                }
                
                //GPS Time
                boolean gpsTimeValid = true; 
                if(gpsTimeValid)
                {
                    // The week is a short and the time of week an int in milliseconds, printed as
                    // separate lines.
                    short gpsWeek = 1704;
                    int gpsTimeOfWeekMsec = 100000;
                    s += "GPS Time Valid: " + gpsTimeValid;
                    s += "\n  GPS Week: " + gpsWeek;
                    s += "\n  GPS TOW: " + gpsTimeOfWeekMsec + " msec";
                    s += "\n\n";
                }
                else
                {
                    s += "GPS Time Valid: false";
                    s += "\n\n";
                }
                
                //Time Source
                boolean timeSoureValid = true; 
                if(timeSoureValid)
                {
                    byte timeSrcValid = 2;
                    s += "Time Src Valid: " + timeSoureValid;
                    s += "\n  Time Src: " + timeSrcValid;
                    s += "\n\n";
                }
                else
                {
                    s += "Time Src Valid: false";
                    s += "\n\n";
                }
                
                //Sensor Usage
                boolean sensorUsageValid = true; 
                if(sensorUsageValid)
                {
                    // usageMask is a byte, so 123 is near its upper limit of 127.
                    byte usageMask = 123;
                    int aidingIndicatorMask = 321;
                    s += "Sensor Usage Valid: " + sensorUsageValid;
                    s += "\n  Usage Mask: " + usageMask;
                    s += "\n  Aid Ind Mask: " + aidingIndicatorMask;
                    s += "\n\n";
                }
                else
                {
                    s += "Sensor Usage Valid: false";
                    s += "\n\n";
                }
                
                //SVs Used List
                boolean svsUsedListValid = true; 
                if(svsUsedListValid)
                {
                    int svsUsedLen = 5;
                    // Five entries, each set to 5, are printed one per line and numbered from 1,
                    // e.g. "    1. 5".
                    short[] svsUsedList = new short[5];
                    
                    for(int i = 0; i < svsUsedLen; i++)
                        svsUsedList[i] = 5;
                    
                    s += "SVs Used List Valid: " + svsUsedListValid;
                    s += "\n  SVs Used Len: " + svsUsedLen;
                    for(int i = 0; i < svsUsedLen; i++)
                    {
                        s += "\n    " + (i + 1) + ". " + svsUsedList[i];
                    }
                    s += "\n\n";
                }
                else
                {
                    s += "SVs Used List Valid: false";
                    s += "\n\n";
                }
            }
            
    
            return s;
        }
        
        /**
         * Returns the same fixed lines whatever utcTime is passed: a week line, a seconds line and
         * a fixed date string.
         */
        protected String getTimeString(long utcTime)
        {
            String outString = "";
            
    		short gpsCycles =  1704;
    		int gpsSeconds = 100;
            
            outString += String.format("   GPS Week: %d\n", gpsCycles);
            outString += String.format("   Week Sec: %d\n", gpsSeconds);    
            outString += "1/1/2012, 12:00:00:00 GMT";       
            
            return outString;
        }
        
        // some looping timer stuff ***********************************************************

        void startTimer(int intervalTimeout)
        {
            Log.d(TAG, "start timer " + intervalTimeout + " ms");
            // Cancels any existing timer first so only one repeating timer drives doTheLoop.
            cancelTimer();
                    
            // The name given here is the one onTimerEvent matches before running a tick.
            loopTimer = new Timer("zpploopTimer", this);
            // The period comes from the interval field set in onCreate.
            loopTimer.startRepeat(interval, true);
        }

        void cancelTimer()
        {
            Log.d(TAG, "cancelTimer");
                
            if (loopTimer != null) {
                // Nulling after cancel is what the end-of-loop check in doTheLoop relies on to
                // avoid finishing twice.
                loopTimer.cancel();
                loopTimer = null;
            }
        }
        
        @Override
        public void onTimerEvent(Timer timer)
        {
            // Only the timer named "zpploopTimer" triggers a tick; events from other timers are
            // ignored.
            if ("zpploopTimer".equals(timer.getName())) 
            {
                Log.d(TAG, "onTimerEvent: zpploopTimer");
                doTheLoop();
            }
        }
}
