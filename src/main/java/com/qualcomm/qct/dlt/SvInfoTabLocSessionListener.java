/*
 * Turns satellite report events from a location session into a text table in the GPS info screen's
 * signal-quality view. Each report rebuilds the text, which opens with the satellite count and
 * average C/N0 and is followed by one row per satellite with PRN, C/N0, elevation, azimuth,
 * health, search state, ephemeris and almanac marks, in-use flag and signal type. The last text is
 * kept in svInfoOutputText so updateOnOrientationChange can redraw it without a new event.
 */
package com.qualcomm.qct.dlt;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.SVInfo;
import com.qualcomm.qct.locapi.SatelliteReportEvent;
import com.qualcomm.qct.locsession.LocSessionListener;

public class SvInfoTabLocSessionListener extends LocSessionListener 
{    
    private GPSInfoTabActivity myActivity;
    String svInfoOutputText = "";
    public SvInfoTabLocSessionListener (GPSInfoTabActivity act)
    {
        super(Looper.myLooper());
        myActivity = act;
    }
    public void onSessionStart(){};
    public void onSessionEnd(){};
    public void updateOnOrientationChange()
    {
        TextView satDisplay = (TextView) myActivity.findViewById(R.id.gpsinfo_signal_quality);
        // Marks the text red while the session is paused; the colour is not set back to another
        // value here.
        if (myActivity.isSessionPaused())
        {
            satDisplay.setTextColor(Color.RED);        
        }
        satDisplay.setText(svInfoOutputText);
    }
    public void onLocEvent (LocEvent locEvent) 
    {
        String svInfoText2 = "";
        float avg_snr = (float) 0.0;
        
        // satellite report event
        if (locEvent.getType() == LocEvent.EVENT_SATELLITE_REPORT) 
        { 
            TextView satDisplay = (TextView) myActivity.findViewById(R.id.gpsinfo_signal_quality);  
            satDisplay.setTextSize(DLTApplication.getInstance().getTextSize());
            
            SatelliteReportEvent svEvent = (SatelliteReportEvent) locEvent;
            int svCount = (int) svEvent.getSv_count();
            // With no satellites reported, the view shows only the searching notice and the table
            // and average are skipped.
            if(svCount==0){
                svInfoOutputText = "\n"+
                                    " Searching for SVs..." +
                                    "";
                satDisplay.setText(svInfoOutputText);
                return;
            }                       
            if ( svEvent.isValidSvCount() == false)
            {
                svInfoOutputText = "\nSV Count:     Unknown"; 
            }
            else
            {                
                svInfoOutputText = "\nSV Count:  " + (int) svEvent.getSv_count();
            }
            svInfoText2 += "\n\nPRN\t\tC/N0\t El   \t\t   Az   \t\tHlth\t\tStat\t\tEp\tAl\t\tInUse\tSignal Type\n";             
            SatelliteReportEvent satEvent = (SatelliteReportEvent) locEvent;
            int listedCount = 0;
            for (SVInfo sv: satEvent.getSvList())
            {                
                // Keeps the low 16 bits, so a value of -1 shows as 65535 instead of a negative
                // number.
                int prn = 0x0000FFFF & sv.getPrn();
                // A leading space for single-digit PRNs keeps the column aligned with wider ones.
                if (prn < 10)
                {
                    svInfoText2 += " ";
                }
                svInfoText2 += String.format("%3d\t\t%3.1f\t\t", prn, sv.getSnr());
                // Values under 10 get a leading space and an extra tab so narrower numbers line up
                // with two-digit ones.
                svInfoText2 += (sv.getElevation() >= 10.0) ? String.format("%5.1f\t", sv.getElevation()) :
                                               String.format(" %3.1f\t\t", sv.getElevation());       
                svInfoText2 += (sv.getAzimuth() >= 10.0) ? String.format("%7.1f\t", sv.getAzimuth()) :
                                               String.format("   %5.1f\t", sv.getAzimuth());
                svInfoText2 += String.format("%5d\t\t\t", sv.getHealth_status());
                // Any state other than idle or search is shown as tracking.
                if (sv.getProcess_status() == SVInfo.PROCESS_STATUS_IDLE)
                {
                    svInfoText2 += "IDLE";
                }
                else if (sv.getProcess_status() == SVInfo.PROCESS_STATUS_SEARCH)
                {
                    svInfoText2 += "SRCH";
                }
                else
                {
                    svInfoText2 += "TRCK";
                }                
                svInfoText2 += String.format("\t%2s\t\t%2s", sv.isHas_eph() ? "*" : "", sv.isHas_alm() ? "*" : "");
                svInfoText2 += String.format("\t\t\t\t\t\t%s", sv.isInUse() ? "T" : "F");
                svInfoText2 += String.format("\t\t\t\t\t%s", sv.getSignalType() );
                svInfoText2 += "\n";
                // Sum of C/N0 over the listed satellites, divided below by the number listed
                // rather than the reported count; 30, 40 and 50 give 40.0.
                avg_snr += sv.getSnr();
                listedCount++;
            }       
            // Guards against dividing by zero when the count is non-zero but the list is empty,
            // leaving the average at 0.0.
            if(listedCount>0){
                avg_snr = avg_snr / listedCount;
            }
            
            svInfoOutputText += String.format(",\t\tAvg C/N0: %6.1f", avg_snr);                       
            svInfoOutputText += svInfoText2;
            
            // Display table
            satDisplay.setText(svInfoOutputText);
        }
    }
};
