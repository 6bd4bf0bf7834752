/*
 * Replays position reports from the session playback file into a LocSession on a thread that the
 * constructor starts. After a 1.5-second delay the thread reads the file line by line, builds a
 * ParsedPositionLocEvent from each comma-separated line that has at least 35 fields, fires it on
 * the session and waits 75 ms. Playback starts paused, so only the first event goes out until
 * togglePause() flips the volatile flag that the loop polls. Once the file has been opened, the
 * finally block closes it and fires a session end, on success and after a parse error alike.
 */
package com.qualcomm.qct.locsession;

import android.util.Log;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.locapi.ParsedPositionLocEvent;

import java.io.BufferedReader;
import java.io.FileReader;

class LocSessionPlayback implements Runnable
{
	/**
	 * Starts true, so the loop stops after the first event until togglePause is called.
	 */
	volatile boolean isPaused = true;
	/**
	 * When true, each resume lets exactly one more event through and then pauses again.
	 */
	boolean isSingleStepMode = false;
	
	/** Session that receives the played back events */
	LocSession locSession;
	
	/** Thread that reads and dispatches the playback file. */
	protected Thread thread;
	
	LocSessionPlayback(LocSession session)
	{
		// Assigned before the thread starts because playback fires events on this session.
		this.locSession = session;
		
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Each call flips the pause state. From paused, togglePause(true) lets one more event through
	 * and pauses again, while togglePause(false) resumes continuous playback.
	 */
	public void togglePause(boolean singleStep)
	{
		isSingleStepMode = singleStep;
		isPaused = !(isPaused);
	}

	protected void loadPlaybackFile() throws Exception
	{
	  final String DELIMITER = ",";

		String sessionPlaybackFile = DLTApplication.getInstance().getSessionPlaybackFile();		
		BufferedReader fileReader = null;
		
		try
		{
			// read it into a buffer
			fileReader = new BufferedReader(new FileReader(sessionPlaybackFile));
			String sessionEntryLine = fileReader.readLine();
			while(sessionEntryLine != null)
			{
				sessionEntryLine = sessionEntryLine.trim();
				if (sessionEntryLine.length() > 0)
				{ // check for blank lines	
					if(sessionEntryLine == null)
					{
						throw(new Exception("Pos report file is empty"));
					}
	
					if(sessionEntryLine.startsWith(("\n")))
					{
						sessionEntryLine = fileReader.readLine();
						continue;
					}
					
					// Field 0 holds the valid mask, which is set last, and fields 1 to 34 feed the
					// setters in order. Extra fields are ignored, and a line with 34 fields throws
					// and ends the whole playback.
					final int NUMBER_FIELDS = 35;
					String[] fields = sessionEntryLine.split(DELIMITER);
					if(fields.length < NUMBER_FIELDS)
					{
						throw(new Exception("Wrong number of fields in entry: " + fields.length));
					}
					
					ParsedPositionLocEvent posEvent = new ParsedPositionLocEvent();
					posEvent.setSession_status(Long.parseLong(fields[1]));
					posEvent.setTimestamp_utc(Long.parseLong(fields[2]));
					posEvent.setLeap_seconds(Byte.parseByte(fields[3]));
					posEvent.setTime_unc(Float.parseFloat(fields[4]));
					posEvent.setLatitude(Double.parseDouble(fields[5]));
					posEvent.setLongitude(Double.parseDouble(fields[6]));
					posEvent.setAltitude_wrt_ellipsoid(Float.parseFloat(fields[7]));					
					posEvent.setAltitude_wrt_mean_sea_level(Float.parseFloat(fields[8]));
					posEvent.setSpeed_horizontal(Float.parseFloat(fields[9]));
					posEvent.setSpeed_vertical(Float.parseFloat(fields[10]));
					posEvent.setHeading(Float.parseFloat(fields[11]));
					posEvent.setHor_unc_circular(Float.parseFloat(fields[12]));					
					posEvent.setHor_unc_ellipse_semi_major(Float.parseFloat(fields[13]));
					posEvent.setHor_unc_ellipse_semi_minor(Float.parseFloat(fields[14]));
					posEvent.setHor_unc_ellipse_orient_azimuth(Float.parseFloat(fields[15]));
					posEvent.setVert_unc(Float.parseFloat(fields[16]));
					posEvent.setSpeed_unc(Float.parseFloat(fields[17]));
					posEvent.setHeading_unc(Float.parseFloat(fields[18]));	
					posEvent.setConfidence_horizontal(Byte.parseByte(fields[19]));
					posEvent.setConfidence_vertical(Byte.parseByte(fields[20]));					
					posEvent.setMagnetic_deviation(Float.parseFloat(fields[21]));
					posEvent.setTechnology_mask(Integer.parseInt(fields[22]));
					posEvent.setHor_reliability(Integer.parseInt(fields[23]));					
					posEvent.setVert_reliability(Integer.parseInt(fields[24]));
					posEvent.setPdop(Float.parseFloat(fields[25]));
					posEvent.setHdop(Float.parseFloat(fields[26]));
					posEvent.setVdop(Float.parseFloat(fields[27]));					
					posEvent.setGps_time_week(Integer.parseInt(fields[28]));
					posEvent.setGps_time_msec_in_week(Integer.parseInt(fields[29]));
					posEvent.setTime_source(Integer.parseInt(fields[30]));
					posEvent.setSensor_data_usage_mask(Integer.parseInt(fields[31]));					
					posEvent.setSensor_data_aiding_ind_mask(Integer.parseInt(fields[32]));
					posEvent.setFix_id(Integer.parseInt(fields[33]));
					posEvent.setExtra(fields[34]);					
					posEvent.setValid_mask(Long.parseLong(fields[0]));
	
					// translate and dispatch the event - position events include various GPS related information in additional calls
					locSession.fireLocEvent(posEvent);					
					
					// Pause between reports to prevent flooding
					Thread.sleep(75);
					
					// Pause or single step if requested
					if(isPaused)
					{
						// Polls every 250 ms, so a resume is noticed within that interval.
						do
						{
							Thread.sleep(250);
						
						}while(isPaused);
						
						if(isSingleStepMode)
						{
							// Pauses again right away, so the next event read is fired and then
							// the loop waits once more.
							isPaused = true;
						}
					}
		
				}
				
				// read next entry
				sessionEntryLine = fileReader.readLine();
			}
		}
		catch(Exception loadError)
		{
			Log.e("SessionPlayback","getSessionPlaybackFile() failed with exception: " + loadError.toString(), loadError);
			// Any parse or I/O error, including a NumberFormatException from a bad number, stops
			// playback and is replaced by a generic format error.
			throw(new Exception("Bad session playback file, check format"));
		}
		finally
		{
			// try to close the file if it was opened
			if (fileReader != null) // was opened
			{
				fileReader.close();

				// fire a session end
				locSession.fireSessionEnd();
			}
		}
	}

  @Override
  public void run()
  {
  	try	{
    		// Delay before the first line is read; any exception from playback is dropped here
    		// after loadPlaybackFile has logged it.
    		Thread.sleep(1500);
  	  	loadPlaybackFile();
			
		}
  	catch (Exception sessionDelay) {}
  }
}
