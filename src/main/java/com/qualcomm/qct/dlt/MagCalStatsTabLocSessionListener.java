/*
 * Shows the PDR mode and GNSS statistics reports in a GPS info activity's views, and appends each
 * statistics report to a log file. The constructor opens the file and writes a header line.
 * onLocEvent formats each report, displays it and passes it to WriteToFile, and onSessionEnd
 * closes the file. gnssStatLogger is the shared state: once stopLogging clears it, reports are
 * still displayed but no longer written, and nothing here reopens the file.
 */
package com.qualcomm.qct.dlt;

import android.icu.text.SimpleDateFormat;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.qualcomm.qct.dlt.utils.FileLogger;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.qc2.QCLocApi2Connection;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qti.locapi.GnssStatisticsReport;

import java.util.Date;

public class MagCalStatsTabLocSessionListener extends LocSessionListener
{
    private static final String TAG = "MagCalStatsTabLocSessionListener";
    	
	protected FileLogger gnssStatLogger;
    
	// Hold a reference to the Activity
    private GPSInfoTabActivity myActivity;
	String statsOutputText = "";

    /**
     * Creates the listener and starts logging the statistics to a file.
     * 
     * @param act activity whose views display the statistics
     */
    public MagCalStatsTabLocSessionListener(GPSInfoTabActivity act)
    {
        // This uses the Looper of the thread that builds the listener; Looper.myLooper() returns
        // null on a thread that has none.
        super(Looper.myLooper());
        myActivity = act;
        FileLogging();
    }

	private void FileLogging()
	{
		// A failure is only logged, so reports still reach the screen; if the FileLogger cannot be
		// built, the field stays null and WriteToFile skips every write.
		try 
    	{
	        gnssStatLogger = new FileLogger();
	        Date date = new Date();
	        SimpleDateFormat dateformatter=new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	        // The name is "stats" plus the local time as year, month, day, hour, minute and second
	        // joined by underscores, then ".log", so sessions started in different seconds get
	        // separate files.
	        String fileName = "stats" + dateformatter.format(date) + ".log";
	        gnssStatLogger.initiate(DLTApplication.getInstance().getStatsPath(),
	                        fileName, false);
	        gnssStatLogger.write("GPSMsec, absValidAge, PowerConsumption, ConsumptionDuration");
    	} 
	   	catch (Exception e)
	   	{
	        Log.e(TAG, "Failed to start logging with error: " + e.toString());
	   	}
	}

	private void stopLogging()
    {
    	try
        {
			if (gnssStatLogger != null) 
			{
				gnssStatLogger.terminate();
				// Clearing the field turns later WriteToFile calls into no-ops, and a second stop
				// only logs.
				gnssStatLogger = null;
				Log.d(TAG, "Logging stopped");
			} 
			else 
			{
				Log.d(TAG, "statLogger is null");
			}
        }
        catch (Exception e)
        {
        	Log.e(TAG, "Failed to stop logging with error: " + e.toString());
        }
    }

    @Override
    public void onStartFix()
    {
		int pdr =  QCLocApi2Connection.isPDREnabled;
		String output;

		TextView view = (TextView)myActivity.findViewById(R.id.pdrMode);
		
		// Maps the static flag: 1 shows fitness mode, 0 shows casual mode, and any other value,
		// such as -1, gives "PDR Mode: Full Power Mode".
		if (pdr == 1)
			output = "PDR Mode: " + "Fitness Mode Enabled ";
		else if(pdr == 0)
			output = "PDR Mode: " + "Casual Mode Enabled ";
		else
			output = "PDR Mode: " + "Full Power Mode";

		view.setText(output);

		
    }

    @Override
    public void onSessionEnd()
    {
		//Stop logging
		stopLogging();
		
    }

    @Override
    public void onLocEvent(LocEvent locEvent)
    {
		// This is reset on every event, so the view and each file write hold only the latest
		// report, not a running history.
		statsOutputText = "";
		String eventText2 = "";
		
		// Event type 0 is the GNSS statistics report
		if (locEvent.getType() == LocEvent.QMI_LOC_GNSS_STATISTICS_REPORT_IND_V02)
		{
		    Log.i(TAG, "onLocEvent: QMI_LOC_GNSS_STATISTICS_REPORT_IND_V02");
		    TextView view = (TextView)myActivity.findViewById(R.id.statisticsReport);
		    int absValidAge;
		    float avgPC;
		    int pcDuration;
		    int gpsMsec;
		    
		    GnssStatisticsReport gsEvent = (GnssStatisticsReport)locEvent;
		    
		    avgPC = gsEvent.averagePowerConsumed;
		    pcDuration = gsEvent.powerConsumptionDuration;
		    absValidAge = gsEvent.absValidAge;
		    gpsMsec = gsEvent.gpsMsec;
		    
		    eventText2 += "\nCurrent GPSMsec " + gpsMsec+ "\n";
		    eventText2 += "\nxtra absValidAge (h): " + absValidAge + "\n";
		    eventText2 += "\nAverage Power Consumption (mW): " + avgPC + "\n";
		    eventText2 += "\nPower Consumption Duration (ms): " + pcDuration + "\n";
		    
		    statsOutputText += eventText2;
		    view.setText(statsOutputText);
		    
		    WriteToFile(statsOutputText);
		}
    }

	private void WriteToFile(String statsOutputText)
	{
	    if (gnssStatLogger != null) 
	    {
	    	gnssStatLogger.write(statsOutputText);
	    } 
	}
}
