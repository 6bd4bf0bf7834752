/*
 * Builds a text summary of the session configuration and shows it on the config-summary tab of
 * GPSInfoTabActivity. Location events are used only to notice the modem's first report, after
 * which the view is rebuilt so it can include the modem's fix criteria. updateView joins the app
 * config settings, the fix criteria the user set on locSession, the modem's criteria once started,
 * and, for the QC API type, XTRA validity and server data from LocSessionMgr. The result is cached
 * in configSummaryOutputText so updateOnOrientationChange can show it again without querying.
 */
package com.qualcomm.qct.dlt;

import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.qualcomm.qct.locapi.FixCriteria;
import com.qualcomm.qct.locapi.LocEvent;
import com.qualcomm.qct.locapi.PredictedOrbitsDataSource;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.LocSessionListener;
import com.qualcomm.qct.locsession.LocSessionMgr;
import com.qualcomm.qct.locsession.standard.LocStandardSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ConfigSummTabLocSessionListener extends LocSessionListener {

    /**
     * Makes the font size get picked only on the first updateView call.
     */
    private boolean textSizeInitialized = false;
    /**
     * Set by the first satellite or position report and never cleared here, so modem criteria stay
     * in every later summary.
     */
    private boolean modemStarted = false;
    private String configSummaryOutputText = "\n";
    private LocStandardSession locSession;

    private GPSInfoTabActivity myActivity;

    // constructor: save activity context
    public ConfigSummTabLocSessionListener(GPSInfoTabActivity act) {
        // Passes the looper of the thread that builds the listener to LocSessionListener.
        super(Looper.myLooper());

        myActivity = act;
    }

    public void SetLocSession(LocStandardSession sess) {
        locSession = sess;
    }

    @Override
    public void onLocEvent(LocEvent locEvent) {
        // Only the first satellite or parsed-position report triggers a rebuild; every later event
        // is ignored.
        if (!modemStarted) {
            if (locEvent.getType() == LocEvent.EVENT_SATELLITE_REPORT || locEvent.getType() == LocEvent.EVENT_PARSED_POSITION_REPORT) {
                modemStarted = true;
                updateView();
            }
        }
    }
/*
     * Call to update the config summary tab state on orientation change
     */
    public void updateOnOrientationChange(){

        TextView view = (TextView) myActivity.findViewById(R.id.gpsinfo_config_summary);

         // The color is only ever set to red here; when the session is not paused the current
         // color is left unchanged.
         if(myActivity.isSessionPaused()) {
          view.setTextColor(Color.RED);
         }
        view.setText(configSummaryOutputText);
  }

    
    public void updateView() {
        DLTApplication app = (DLTApplication) myActivity.getApplication();
        // Update Config Summary Output
        // -----------
        // Get the area we are going to fill with the text.
        TextView view = (TextView) myActivity.findViewById(R.id.gpsinfo_config_summary);
        LocSessionMgr locSessionMgr;
        // Set font size for different resolutions
        if (false == textSizeInitialized) {
            // A 480x864 screen gets size 18, density 160 gets 12 and density 120 gets 10; any
            // other metrics keep the size from the layout.
            DisplayMetrics dm = myActivity.getDm();
            if (dm.widthPixels == 480 && dm.heightPixels == 864) {
                view.setTextSize(18);
            } else if (dm.density == 160) {
                view.setTextSize(12);
            } else if (dm.density == 120) {
                view.setTextSize(10);
            }
            textSizeInitialized = true;
        }

        // The text is rebuilt from scratch on each call, discarding the previous summary.
        configSummaryOutputText = "\nConfig Summary:\n";        
        configSummaryOutputText += app.getSessionConfigParams().displaySettings();
        configSummaryOutputText += "\n\n";
        
        // Any exception here ends only this section. The text appended so far is kept and the XTRA
        // part still runs; an unset locSession ends it at the first line.
        try {
	        FixCriteria fc = locSession.getConfigParams().getFixCriteria();
        	configSummaryOutputText += "\nUser Set Fix Criteria:\n  ";
	        configSummaryOutputText += fc.toString();
	        
	        // Before the first modem report this part is skipped. After it, a null result prints
	        // "not available" instead of the criteria.
	        if (modemStarted) {
	            fc = locSession.getFixCriteriaFromModem();
	            if (fc != null) {
	            	configSummaryOutputText += "\n\nFix Criteria From Modem:\n  ";
	                configSummaryOutputText += fc.toString();
	            }
	            else {
	            	configSummaryOutputText += "\n\nFix Criteria From Modem not available\n  ";	            	
	            }
	        }
        } catch (Exception e) {
        	//Ignore Error
        }


        // For API type 1, query XTRA information and display it
        if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC)
		{
            // The XTRA part is added only when the app's API type is LOC_API_QC; with any other
            // type the summary ends after the fix criteria.
            locSessionMgr = DLTApplication.getInstance().getLocSessionMgr();
        
            PredictedOrbitsDataValidity xtraValidityInfo = locSessionMgr.getPredictedOrbitsDataValidity();
            configSummaryOutputText += "\n\nXTRA Info:\n";
            if (xtraValidityInfo != null) {
                // The start time is in milliseconds since the epoch. setTime replaces the initial
                // calendar date, and the fields are read in UTC.
                Date date = new Date(xtraValidityInfo.getStart_time_utc());
                GregorianCalendar gregCal = new GregorianCalendar(1970, 1, 1);
                gregCal.setTime(date);
                gregCal.setTimeZone(TimeZone.getTimeZone("UTC"));
                configSummaryOutputText += "   Time of validity:\n";
                configSummaryOutputText += "      " + xtraValidityInfo.getStart_time_utc() + "ms (UTC)\n";
                // MONTH is zero-based, hence the +1. HOUR_OF_DAY is a 24-hour clock and fields are not
                // zero-padded, so 14:05:09 shows as "14:5:9".
                configSummaryOutputText += "      " + (gregCal.get(Calendar.MONTH) + 1) + "/" + gregCal.get(Calendar.DAY_OF_MONTH) + "/" + gregCal.get(Calendar.YEAR);
                configSummaryOutputText += ", " + gregCal.get(Calendar.HOUR_OF_DAY) + ":" + gregCal.get(Calendar.MINUTE) + ":" + gregCal.get(Calendar.SECOND) + ":" + gregCal.get(Calendar.MILLISECOND) + " (GMT)\n\n";
                // The cast truncates, so a duration of 7.9 hours prints as "7 hours".
                configSummaryOutputText += "  Validity Duration: " + (int) xtraValidityInfo.getValid_duration_hrs() + " hours\n";
            } else {
                configSummaryOutputText += "XTRA Validity Information Not Available.\n";
            }

            PredictedOrbitsDataSource xtraDataSourceInfo = locSessionMgr.getPredictedOrbitsDataSource();
            if (xtraDataSourceInfo != null) {
                configSummaryOutputText += "\n";
                configSummaryOutputText += String.format("Max File Size: %d bytes\n", xtraDataSourceInfo.getMax_file_size());
                configSummaryOutputText += String.format("Max Part Size: %d bytes\n", xtraDataSourceInfo.getMax_part_size());
                ArrayList<String> servers = xtraDataSourceInfo.getServers();
                configSummaryOutputText += String.format("Num Servers: %d\n", servers.size());
                // For example, two servers print "Num Servers: 2" followed by two quoted lines.
                for (int serverLoop = 0; serverLoop < servers.size(); serverLoop++) {
                    configSummaryOutputText += String.format("   - '%s'\n", servers.get(serverLoop));
                }
            } else {
                configSummaryOutputText += "XTRA Server Information Not Available.\n";
            }
        }
        // The new text replaces the previous content of the view.
        view.setText(configSummaryOutputText);
    }
}
