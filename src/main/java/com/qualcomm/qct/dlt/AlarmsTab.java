/*
 * Shows the application's alarm list as text in the gpsinfo_alarms view of the GPSInfoTabActivity.
 * The constructor registers this tab with the shared Alarms object, which calls newAlarmAdded on
 * each new alarm. newAlarmAdded and onTabSelected rebuild outputText from the full list, and
 * updateOnOrientationChange applies it again. init must run before resetTextView is reached, since
 * textView starts out null.
 */
package com.qualcomm.qct.dlt;

import android.graphics.Color;
import android.widget.TextView;

import com.qualcomm.qct.dlt.utils.Alarms;

public class AlarmsTab
{
    protected AlarmsView textView;
    protected GPSInfoTabActivity myActivity;
    protected Alarms.Alarm lastAlarm;
    protected String outputText;    
    /**
     * Lets updateTabView apply the configured text size only once, on its first call.
     */
    protected boolean textSizeInitialized;

	public AlarmsTab(GPSInfoTabActivity act)
	{
	    textSizeInitialized = false;
	    // Holds the text last written by updateTabView so it can be shown again after an
	    // orientation change.
	    outputText = "\n";
		myActivity = act;
        DLTApplication.getInstance().getAlarms().setAlarmsTab(this);	}

	protected void resetTextView()
	{
		textView.setTextColor(Color.GREEN);
		textView.setText(String.format("   Alarms (%d)", DLTApplication.getInstance().getAlarms().getAlarmCount()));
	}

	public void init(AlarmsView view) 
	{
		textView = view;
		resetTextView();
	}

    public void updateOnOrientationChange()
    {
		TextView tv = (TextView)myActivity.findViewById(R.id.gpsinfo_alarms);
		if ( myActivity.isSessionPaused() )
			tv.setTextColor( Color.RED );
		tv.setText( outputText );
	}

	public void onTabSelected() 
	{
		resetTextView();
		updateTabView();
	}	

	/*
	 * This method is called by the Alarms class.
	 * New alarm added to the global list.
	 */
    public void newAlarmAdded()
    {
        DLTApplication myApp = (DLTApplication) myActivity.getApplication();
        lastAlarm = myApp.getAlarms().getLastAlarm();

		// The header count is refreshed only while the Alarms tab is current, but the list text
		// below is rebuilt in every case.
		if ( myActivity.getCurrentTabId().compareTo("Alarms") == 0 )
			resetTextView();

        updateTabView();
    }
	
	/*
	 * Make sure all of the alarms get displayed whether the tab is visible or not.
	 */
  public void updateTabView()
    {
		DLTApplication myApp = (DLTApplication) myActivity.getApplication();
		TextView tv = (TextView)myActivity.findViewById(R.id.gpsinfo_alarms);
		
		//Set the textSize for the TextView AlarmsTab 
		if( !textSizeInitialized )
		{
			tv.setTextSize( DLTApplication.getInstance().getTextSize() );
			textSizeInitialized = true;
		}

		// The text is rebuilt from the whole alarm list each time, not appended to, so every alarm
		// appears exactly once.
		outputText = "\nAlarms:\n\n";
		outputText += myApp.getAlarms().getAlarmStrings();		
		tv.setText(outputText);
    }		
}
