/*
 * Runs a preference screen where the user picks which kinds of location assistance data to delete
 * and then starts that deletion. Selections live in three places at once: the application's
 * SessionConfigParams, the default SharedPreferences store and the on-screen checkboxes.
 * SetPrefsFromConfig pushes params into the store and the boxes whenever the screen is created or
 * resumed, and SetConfigFromPrefs pulls the store back into params on pause and just before a
 * delete. Three aggregate boxes each have a click listener that ticks and locks the individual
 * boxes in a fixed pattern, or clears and unlocks them when unticked. disableUnsupportedFields
 * runs after those passes so that, for some API types, four boxes stay greyed out.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qct.locsession.standard.LocStandardSession;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.util.Date;

/**
 * Preference screen for selecting which assistance data to delete.
 * The UI is defined in res/xml/assisdatadelmenu.xml and the selections are
 * kept in SessionConfigParams; the "delNow" entry triggers the deletion
 * through the LocSession manager.
 */
public class AssistDataDeletePrefsActivity extends PreferenceActivity
{	
	// Helper function to populate the given SessionConfigParams with all the current values
	// stored by the preferences on this screen
	protected boolean SetConfigFromPrefs(SessionConfigParams sessionConfigParams)
	{
		// The dialog is built before the try so that the catch block can show it. It carries only
		// the "ERROR" title set below and an OK button, with no message text.
		AlertDialog alertDlg = new AlertDialog.Builder(this).create();
		// This reads the app-wide default preferences, the same store SetPrefsFromConfig
		// rewrites. Every key read here must match the key written there and the key in
		// assisdatadelmenu.xml.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Success returns true and the catch returns false. Both callers in this class, onPause
		// and the delNow listener, discard this result.
		try
		{	
			alertDlg.setTitle("ERROR");
			
			// Each read defaults to false, and the setter is always called. A key that is absent
			// from the store therefore clears the matching flag in sessionConfigParams and
			// overwrites whatever value it held before.
			boolean delData = prefs.getBoolean("delAlmanac", false);
	        sessionConfigParams.setDeleteAlmanac(delData);
	        
			// The key and the setter are named differently here ("delGpsAlmanacCorr" against
			// setDeleteAlmanacCorr). This pairing must match the one SetPrefsFromConfig uses with
			// isDeleteAlmanacCorr, or a tick would be saved under one field and shown from
			// another.
			delData = prefs.getBoolean("delGpsAlmanacCorr", false);
	        sessionConfigParams.setDeleteAlmanacCorr(delData);
        
			delData = prefs.getBoolean("delEphemeris", false);
	        sessionConfigParams.setDeleteEphemeris(delData);
        
			delData = prefs.getBoolean("delPosition", false);
	        sessionConfigParams.setDeletePosition(delData);
	        
			delData = prefs.getBoolean("delGpsTime", false);
	        sessionConfigParams.setDeleteGpsTime(delData);
        
			delData = prefs.getBoolean("delIono", false);
	        sessionConfigParams.setDeleteIono(delData);
	        
			delData = prefs.getBoolean("delHealth", false);
	        sessionConfigParams.setDeleteHealth(delData);
        
			delData = prefs.getBoolean("delUtc", false);
	        sessionConfigParams.setDeleteUtc(delData);
        
			delData = prefs.getBoolean("delGloTime", false);
			sessionConfigParams.setDeleteGloTime(delData);
	        
			delData = prefs.getBoolean("delGloAlmCorr", false);
			sessionConfigParams.setDeleteGloAlmCorr(delData);
	        
			// "delGpsSvDir" feeds setDeleteSvDir, and further down "delGpsSvSteer" feeds
			// setDeleteSvSteer. The keys carry the constellation name but these setters do not, so
			// keep this mapping in step with SetPrefsFromConfig.
			delData = prefs.getBoolean("delGpsSvDir", false);
	        sessionConfigParams.setDeleteSvDir(delData);
	        
			delData = prefs.getBoolean("delGloSvDir", false);
			sessionConfigParams.setDeleteGloSvDir(delData);
        
			delData = prefs.getBoolean("delSbasSvDir", false);
	        sessionConfigParams.setDeleteSbasSvDir(delData);
	        
			delData = prefs.getBoolean("delGpsSvSteer", false);
	        sessionConfigParams.setDeleteSvSteer(delData);
        
			delData = prefs.getBoolean("delGloSvSteer", false);
			sessionConfigParams.setDeleteGloSvSteer(delData);

			delData = prefs.getBoolean("delSbasSvSteer", false);
	        sessionConfigParams.setDeleteSbasSvSteer(delData);
	        
			delData = prefs.getBoolean("delTimeEst", false);
	        sessionConfigParams.setDeleteTimeEst(delData);
	        
			delData = prefs.getBoolean("delSaData", false);
	        sessionConfigParams.setDeleteSaData(delData);
        
			delData = prefs.getBoolean("delRti", false);
	        sessionConfigParams.setDeleteRti(delData);
	        
			delData = prefs.getBoolean("delSvNoExist", false);
	        sessionConfigParams.setDeleteSvNoExist(delData);
        
			delData = prefs.getBoolean("delFreqBiasEst", false);
	        sessionConfigParams.setDeleteFreqBiasEst(delData);
        
			delData = prefs.getBoolean("delCellDb", false);
	        sessionConfigParams.setDeleteCellDb(delData);

			delData = prefs.getBoolean("delClockInfo", false);
			sessionConfigParams.setDeleteClockInfo(delData);
        
			delData = prefs.getBoolean("delBdsTime", false);
	        sessionConfigParams.setDeleteBdsTime(delData);
        
			delData = prefs.getBoolean("delBdsAlmCorr", false);
	        sessionConfigParams.setDeleteBdsAlmCorr(delData);

			delData = prefs.getBoolean("delBdsSvDir", false);
	        sessionConfigParams.setDeleteBdsSvDir(delData);
        
			delData = prefs.getBoolean("delBdsSvSteer", false);
	        sessionConfigParams.setDeleteBdsSvSteer(delData);
        
			delData = prefs.getBoolean("delGalTime", false);
	        sessionConfigParams.setDeleteGalTime(delData);

			delData = prefs.getBoolean("delGalAlmCorr", false);
	        sessionConfigParams.setDeleteGalAlmCorr(delData);
        
			delData = prefs.getBoolean("delGalSvDir", false);
	        sessionConfigParams.setDeleteGalSvDir(delData);
	        
			delData = prefs.getBoolean("delGalSvSteer", false);
	        sessionConfigParams.setDeleteGalSvSteer(delData);

			// Keys are case-sensitive strings. "delGnssSVBlacklist" must keep this exact spelling
			// everywhere it is used in this class, even though the setter spells the word
			// differently.
			delData = prefs.getBoolean("delGnssSVBlacklist", false);
			sessionConfigParams.setDeleteGnssSvBlackList(delData);
			
			// The three aggregate flags are copied just like the individual ones. Nothing here
			// stops more than one of them from being true. The individual flags read above already
			// hold whatever pattern an aggregate listener set on screen.
			delData = prefs.getBoolean("delAllButAlm", false);
			sessionConfigParams.setDeleteAllButAlm(delData);
        
			delData = prefs.getBoolean("delAllButXtra", false);
			sessionConfigParams.setDeleteAllButXtra(delData);
        
			delData = prefs.getBoolean("delAll", false);
			sessionConfigParams.setDeleteAll(delData);

			// The delay must be stored as a float, because SharedPreferences.getFloat throws
			// ClassCastException when the key holds a String. The 0.575f default applies only when
			// the key has never been written. SetPrefsFromConfig writes this key on every create
			// and resume, so that case rarely occurs.
			float delay = prefs.getFloat("delayAfterDeleteAssistanceData", 0.575f);
			sessionConfigParams.setDelayAfterDeleteAssistanceData(delay);

			return true;		
		} 
		catch (java.lang.NumberFormatException e)
		{
			// The OK listener does nothing itself. An AlertDialog button dismisses its dialog when
			// pressed, so the user simply closes the error.
			alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{return;}});
			alertDlg.show();
			return false;
		}
	}
	
	// Helper function to populate the preference fields and stored preferences
	// with all the current values from the given SessionConfigParams
	protected boolean SetPrefsFromConfig(SessionConfigParams configParams)
	{
		// Every write in this method goes through one editor and stays pending until the commit at
		// the end, so the store is rewritten in one batch.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor ed = prefs.edit();
		// One local variable is reused for every box. Each findPreference key must name a
		// CheckBoxPreference in the loaded screen; otherwise the cast fails or the next call runs
		// on null.
		CheckBoxPreference cb = null;
		// These three flags record whether any aggregate option is on. They feed the enable rule
		// applied to every individual box below, which is why the aggregates are handled first.
		boolean deleteAllButAlm = false;
		boolean deleteAllButXtra = false;
		boolean deleteAll = false;
		
		cb = (CheckBoxPreference)this.findPreference("delAllButAlm");
		if (configParams.isDeleteAllButAlm())
		{
			ed.putBoolean("delAllButAlm", true);
			// setChecked updates the on-screen box, and the putBoolean on ed is what writes the
			// stored value when ed is committed, so neither call can be dropped.
			cb.setChecked(true);
			deleteAllButAlm = true;
		}
		else
		{
			// The false is written explicitly so that a true left in the store from an earlier
			// visit is overwritten whenever the params say no.
			ed.putBoolean("delAllButAlm", false);
			cb.setChecked(false);
		}
		
		cb = (CheckBoxPreference)this.findPreference("delAllButXtra");
		if (configParams.isDeleteAllButXtra())
		{
			ed.putBoolean("delAllButXtra", true);
			cb.setChecked(true);
			deleteAllButXtra = true;
		}
		else
		{
			ed.putBoolean("delAllButXtra", false);
			cb.setChecked(false);
		}
		
		cb = (CheckBoxPreference)this.findPreference("delAll");
		if (configParams.isDeleteAll())
		{
			ed.putBoolean("delAll", true);
			cb.setChecked(true);
			deleteAll = true;
		}
		else
		{
			ed.putBoolean("delAll", false);
			cb.setChecked(false);
		}
		
		// From here on, every individual data type follows the same three steps: write its flag
		// into the editor, set the box to match, then enable the box only when no aggregate option
		// is on.
		cb = (CheckBoxPreference)this.findPreference("delAlmanac");
		if (configParams.isDeleteAlmanac())
		{
			ed.putBoolean("delAlmanac", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delAlmanac", false);
			cb.setChecked(false);
		}
		// Worked example: if the params have deleteAll true, the expression is !(false || false ||
		// true), which is false, so the box is greyed out but keeps the tick it just received.
		// With all three aggregates false, the box stays clickable.
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		// This key is paired with isDeleteAlmanacCorr, the same pairing SetConfigFromPrefs uses
		// with setDeleteAlmanacCorr.
		cb = (CheckBoxPreference)this.findPreference("delGpsAlmanacCorr");
		if (configParams.isDeleteAlmanacCorr())
		{
			ed.putBoolean("delGpsAlmanacCorr", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGpsAlmanacCorr", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		
		cb = (CheckBoxPreference)this.findPreference("delEphemeris");
		if (configParams.isDeleteEphemeris())
		{
			ed.putBoolean("delEphemeris", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delEphemeris", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delPosition");
		if (configParams.isDeletePosition())
		{
			ed.putBoolean("delPosition", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delPosition", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delGpsTime");
		if (configParams.isDeleteGpsTime())
		{
			ed.putBoolean("delGpsTime", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGpsTime", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delIono");
		if (configParams.isDeleteIono())
		{
			ed.putBoolean("delIono", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delIono", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delHealth");
		if (configParams.isDeleteHealth())
		{
			ed.putBoolean("delHealth", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delHealth", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delUtc");
		if (configParams.isDeleteUtc())
		{
			ed.putBoolean("delUtc", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delUtc", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delGloTime");
		if (configParams.isDeleteGloTime())
		{
			ed.putBoolean("delGloTime", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGloTime", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		cb = (CheckBoxPreference)this.findPreference("delGloAlmCorr");
		if (configParams.isDeleteGloAlmCorr())
		{
			ed.putBoolean("delGloAlmCorr", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGloAlmCorr", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		
		// The getter isDeleteSvDir backs the GPS key "delGpsSvDir", and further down
		// isDeleteSvSteer backs "delGpsSvSteer", matching the setters used when the values are
		// read back.
		cb = (CheckBoxPreference)this.findPreference("delGpsSvDir");
		if (configParams.isDeleteSvDir())
		{
			ed.putBoolean("delGpsSvDir", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGpsSvDir", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delGloSvDir");
		if (configParams.isDeleteGloSvDir())
		{
			ed.putBoolean("delGloSvDir", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGloSvDir", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		// This SBAS box, like those for "delSbasSvSteer", "delSvNoExist" and "delClockInfo", may
		// be enabled here and then greyed out again by disableUnsupportedFields at the end of this
		// method.
		cb = (CheckBoxPreference)this.findPreference("delSbasSvDir");
		if (configParams.isDeleteSbasSvDir())
		{
			ed.putBoolean("delSbasSvDir", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delSbasSvDir", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delGpsSvSteer");
		if (configParams.isDeleteSvSteer())
		{
			ed.putBoolean("delGpsSvSteer", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGpsSvSteer", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delGloSvSteer");
		if (configParams.isDeleteGloSvSteer())
		{
			ed.putBoolean("delGloSvSteer", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGloSvSteer", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delSbasSvSteer");
		if (configParams.isDeleteSbasSvSteer())
		{
			ed.putBoolean("delSbasSvSteer", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delSbasSvSteer", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delTimeEst");
		if (configParams.isDeleteTimeEst())
		{
			ed.putBoolean("delTimeEst", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delTimeEst", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delSaData");
		if (configParams.isDeleteSaData())
		{
			ed.putBoolean("delSaData", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delSaData", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delRti");
		if (configParams.isDeleteRti())
		{
			ed.putBoolean("delRti", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delRti", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delSvNoExist");
		if (configParams.isDeleteSvNoExist())
		{
			ed.putBoolean("delSvNoExist", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delSvNoExist", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delFreqBiasEst");
		if (configParams.isDeleteFreqBiasEst())
		{
			ed.putBoolean("delFreqBiasEst", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delFreqBiasEst", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		cb = (CheckBoxPreference)this.findPreference("delCellDb");
		if (configParams.isDeleteCellDb())
		{
			ed.putBoolean("delCellDb", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delCellDb", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		cb = (CheckBoxPreference)this.findPreference("delClockInfo");
		if (configParams.isDeleteClockInfo())
		{
			ed.putBoolean("delClockInfo", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delClockInfo", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		cb = (CheckBoxPreference)this.findPreference("delBdsTime");
		if (configParams.isDeleteBdsTime() )
		{
			ed.putBoolean("delBdsTime", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delBdsTime", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );


		cb = (CheckBoxPreference)this.findPreference("delBdsAlmCorr");
		if (configParams.isDeleteBdsAlmCorr() )
		{
			ed.putBoolean("delBdsAlmCorr", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delBdsAlmCorr", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		cb = (CheckBoxPreference)this.findPreference("delBdsSvDir");
		if (configParams.isDeleteBdsSvDir() )
		{
			ed.putBoolean("delBdsSvDir", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delBdsSvDir", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		cb = (CheckBoxPreference)this.findPreference("delBdsSvSteer");
		if (configParams.isDeleteBdsSvSteer() )
		{
			ed.putBoolean("delBdsSvSteer", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delBdsSvSteer", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );



		cb = (CheckBoxPreference)this.findPreference("delGalTime");
		if (configParams.isDeleteGalTime() )
		{
			ed.putBoolean("delGalTime", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGalTime", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );


		cb = (CheckBoxPreference)this.findPreference("delGalAlmCorr");
		if (configParams.isDeleteGalAlmCorr() )
		{
			ed.putBoolean("delGalAlmCorr", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGalAlmCorr", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		cb = (CheckBoxPreference)this.findPreference("delGalSvDir");
		if (configParams.isDeleteGalSvDir() )
		{
			ed.putBoolean("delGalSvDir", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGalSvDir", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		cb = (CheckBoxPreference)this.findPreference("delGalSvSteer");
		if (configParams.isDeleteGalSvSteer() )
		{
			ed.putBoolean("delGalSvSteer", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGalSvSteer", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );

		// Like every other individual box, the blacklist box is locked whenever any aggregate is
		// on, even though the three aggregate listeners do not all treat it the same way.
		cb = (CheckBoxPreference)this.findPreference("delGnssSVBlacklist");
		if (configParams.isDeleteGnssSvBlackList() )
		{
			ed.putBoolean("delGnssSVBlacklist", true);
			cb.setChecked(true);
		}
		else
		{
			ed.putBoolean("delGnssSVBlacklist", false);
			cb.setChecked(false);
		}
		cb.setEnabled( !(deleteAllButAlm || deleteAllButXtra || deleteAll) );
		
		// The delay is written as a float, which is the type SetConfigFromPrefs reads and the
		// change listener writes. It has no enable rule tied to the aggregates.
		ed.putFloat("delayAfterDeleteAssistanceData", configParams.getDelayAfterDeleteAssistanceData());

		// This must stay after every setEnabled call above. If it ran first, the aggregate enable
		// rule would switch its four boxes back on for the API types it is meant to cover.
		disableUnsupportedFields();
		
		// commit is synchronous, so the rewritten store is complete before onCreate or
		// onResume continues.
		ed.commit();
		
		// There is no failure path. A missing key shows up as an exception, not as a false return.
		return true;
	}

	/**
	 * Greys out four checkboxes when the application's API type equals one of three LocSession
	 * constants. It only disables: it never re-enables or unticks a box, so a box ticked earlier
	 * keeps its tick and its stored value. It reads the type from the application singleton's
	 * params, not from any params a caller is working on. Every caller runs it after its own
	 * enable pass so that this decision wins.
	 */
	void disableUnsupportedFields()
	{
		boolean isAndroidAPI;

		// API types 2, 3 and 4 cannot delete these data types
		if ((DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_ANDROID) ||
			(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS) ||
			(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT)) {

			// Any one of the three matching types is enough. Every other type leaves all four
			// boxes as the caller set them.
			isAndroidAPI = true;
		} else {
			isAndroidAPI = false;
		}


		if (isAndroidAPI)
		{
			// Each cast assumes the key exists in the loaded screen as a CheckBoxPreference, the
			// same rule the other methods follow.
			CheckBoxPreference cb6 = (CheckBoxPreference) this.findPreference( "delSbasSvDir");
			cb6.setEnabled(false);

			CheckBoxPreference cb7 = (CheckBoxPreference) this.findPreference("delSbasSvSteer");
			cb7.setEnabled(false);

			CheckBoxPreference cb8 = (CheckBoxPreference) this.findPreference("delSvNoExist");
			cb8.setEnabled(false);

			CheckBoxPreference cb9 = (CheckBoxPreference) this.findPreference("delClockInfo");
			cb9.setEnabled(false);
		}

	}
	
	
	// Called when the screen is first created
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The activity base setup runs first. The preference hierarchy is loaded right after it.
		super.onCreate(savedInstanceState);

		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.assisdatadelmenu);
		
		// The cast requires the application object to be a DLTApplication. Any other application
		// class would raise ClassCastException here.
		DLTApplication app = ((DLTApplication) this.getApplication());
		
		// This has to come after addPreferencesFromResource, because findPreference only searches
		// the hierarchy already loaded. onResume calls it again right after onCreate, so on first
		// display the sync runs twice with the same result.
		this.SetPrefsFromConfig(app.getSessionConfigParams());
		
		// A transparent background lets the window background show through the list.
		this.getListView().setBackgroundColor(Color.TRANSPARENT);
		// The cache colour hint is set to transparent as well. Otherwise the list draws a solid
		// colour behind its rows while scrolling, which would cover the transparent background set
		// above.
		this.getListView().setCacheColorHint(Color.TRANSPARENT);
		

        // It is declared final so that the delay click lambda further down can capture it as the
        // fallback source for the delay value.
        final SessionConfigParams sessionConfigParams = app.getSessionConfigParams();

		// When this listener runs, the CheckBoxPreference has already toggled itself, so isChecked
		// reports the new state. Returning true marks the click as handled.
		CheckBoxPreference cbPref = (CheckBoxPreference) this.findPreference("delAll");
		cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference)
            {
            	CheckBoxPreference delAllPref = (CheckBoxPreference)preference;
            	CheckBoxPreference cb = null;
            	
            	// Ticking "delete all" ticks and locks every individual box, so none of them can
            	// be unticked while the aggregate is on.
            	if (delAllPref.isChecked())
        		{
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAlmanac");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delEphemeris");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delPosition");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsTime");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delIono");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delUtc");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delHealth");
            		cb.setChecked(true);  
            		cb.setEnabled(false);


            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsAlmanacCorr");
            		cb.setChecked(true);
            		cb.setEnabled(false);


            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloTime");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloAlmCorr");
            		cb.setChecked(true);
            		cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvDir");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvDir");
            		cb.setChecked(true);
            		cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvSteer");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvSteer");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delTimeEst");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSaData");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delRti");
            		cb.setChecked(true); 
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSvNoExist");
            		cb.setChecked(true); 
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delFreqBiasEst");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delCellDb");
            		cb.setChecked(true);
            		cb.setEnabled(false);


					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delClockInfo");
					cb.setChecked(true);
					cb.setEnabled(false);


					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsTime");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsAlmCorr");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);



					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalTime");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalAlmCorr");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGnssSVBlacklist");
					cb.setChecked(true);
					cb.setEnabled(false);
            		
            		// The other two aggregates are unticked but left clickable. This keeps at most
            		// one aggregate ticked from this screen while still letting the user switch
            		// straight to another one.
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAllButAlm");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAllButXtra");
            		cb.setChecked(false);
            		cb.setEnabled(true);
        		}
        		else
        		{
            		// Unticking clears and unlocks every individual box. The choices made before
            		// the aggregate was ticked are not restored, so the user starts from an empty
            		// selection.
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAlmanac");
            		cb.setChecked(false);   
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delEphemeris");
            		cb.setChecked(false); 
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delPosition");
            		cb.setChecked(false);    
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsTime");
            		cb.setChecked(false);    
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delIono");
            		cb.setChecked(false);    
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delUtc");
            		cb.setChecked(false);    
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delHealth");
            		cb.setChecked(false);    
            		cb.setEnabled(true);

            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsAlmanacCorr");
            		cb.setChecked(false);
            		cb.setEnabled(true);



            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloTime");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloAlmCorr");
            		cb.setChecked(false);
            		cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvDir");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvDir");
            		cb.setChecked(false);
            		cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvSteer");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvSteer");
            		cb.setChecked(false);
            		cb.setEnabled(true); 
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delTimeEst");
            		cb.setChecked(false);
            		cb.setEnabled(true); 
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSaData");
            		cb.setChecked(false);
            		cb.setEnabled(true);  
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delRti");
            		cb.setChecked(false); 
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSvNoExist");
            		cb.setChecked(false); 
            		cb.setEnabled(true);  
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delFreqBiasEst");
            		cb.setChecked(false); 
            		cb.setEnabled(true);  
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delCellDb");
            		cb.setChecked(false); 
            		cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delClockInfo");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsTime");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);



					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalTime");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGnssSVBlacklist");
					cb.setChecked(false);
					cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAllButAlm");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAllButXtra");
            		cb.setChecked(false);
            		cb.setEnabled(true);
        		}
            	// This runs after both branches have enabled boxes. Example: with a matching API
            	// type and "delete all" just unticked, the four boxes come out unticked and
            	// disabled; after ticking they come out ticked and disabled.
            	disableUnsupportedFields();
            	return true;}});			
		
		// The listener reuses the same cbPref variable and follows the same shape as the "delete
		// all" one, with a different pattern in its ticked branch.
		cbPref = (CheckBoxPreference) this.findPreference("delAllButAlm");
		cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference)
            {
            	CheckBoxPreference delAllPref = (CheckBoxPreference)preference;
            	CheckBoxPreference cb = null;
            	
            	// The local name delAllPref is reused from the first listener, but here it refers
            	// to the "all but almanac" box that was clicked.
            	if (delAllPref.isChecked())
        		{
            		// Almanac is the one box left unticked, and it is locked, so the almanac is
            		// kept. Every other individual box below is ticked and locked.
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAlmanac");
            		cb.setChecked(false);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delEphemeris");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delPosition");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsTime");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delIono");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delUtc");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delHealth");
            		cb.setChecked(true);  
            		cb.setEnabled(false);


					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsAlmanacCorr");
					cb.setChecked(true);
					cb.setEnabled(false);

            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloTime");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloAlmCorr");
            		cb.setChecked(true);
            		cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvDir");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvDir");
            		cb.setChecked(true);
            		cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvSteer");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvSteer");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delTimeEst");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSaData");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delRti");
            		cb.setChecked(true); 
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSvNoExist");
            		cb.setChecked(true); 
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delFreqBiasEst");
            		cb.setChecked(true);
            		cb.setEnabled(false);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delCellDb");
            		cb.setChecked(true);
            		cb.setEnabled(false);


					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delClockInfo");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsTime");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsAlmCorr");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);



					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalTime");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalAlmCorr");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGnssSVBlacklist");
					cb.setChecked(true);
					cb.setEnabled(false);
            		
            		// Switching to this aggregate unticks "delete all" and "all but XTRA" but
            		// leaves them enabled. Example: ticking this box after "delete all" leaves
            		// only this aggregate ticked and unticks almanac.
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAll");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAllButXtra");
            		cb.setChecked(false);
            		cb.setEnabled(true);
        		}
        		else
        		{
            		// The unticked branch matches the "delete all" one. It clears and unlocks
            		// everything, and the earlier manual selections are lost.
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAlmanac");
            		cb.setChecked(false);   
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delEphemeris");
            		cb.setChecked(false); 
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delPosition");
            		cb.setChecked(false);    
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsTime");
            		cb.setChecked(false);    
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delIono");
            		cb.setChecked(false);    
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delUtc");
            		cb.setChecked(false);    
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delHealth");
            		cb.setChecked(false);
            		cb.setEnabled(true);


            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsAlmanacCorr");
            		cb.setChecked(false);
            		cb.setEnabled(true);


            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloTime");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloAlmCorr");
            		cb.setChecked(false);
            		cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvDir");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvDir");
            		cb.setChecked(false);
            		cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvSteer");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvSteer");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delTimeEst");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSaData");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delRti");
            		cb.setChecked(false); 
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSvNoExist");
            		cb.setChecked(false); 
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delFreqBiasEst");
            		cb.setChecked(false); 
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delCellDb");
            		cb.setChecked(false); 
            		cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delClockInfo");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsTime");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalTime");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGnssSVBlacklist");
					cb.setChecked(false);
					cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAll");
            		cb.setChecked(false);
            		cb.setEnabled(true);
            		
            		cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAllButXtra");
            		cb.setChecked(false);
            		cb.setEnabled(true);
        		}
            	// It runs after the enable calls for the same reason as in the other listeners.
            	disableUnsupportedFields();
            	return true;}});		

		// Unlike the other two aggregates, this one applies a mixed pattern: some boxes are
		// ticked, others are unticked, and the listed ones are all locked.
		cbPref = (CheckBoxPreference) this.findPreference("delAllButXtra");
		cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference)
			{
				CheckBoxPreference delAllPref = (CheckBoxPreference)preference;
				CheckBoxPreference cb = null;

				if (delAllPref.isChecked())
				{
					// Ticked here: ephemeris, position, iono, the SV direction and steering boxes
					// for each constellation, SA data, RTI and frequency bias estimate. Unticked
					// here: almanac, GPS time, UTC, health, the almanac correction and system-time
					// boxes, time estimate, SV-no-exist, cell DB and clock info.
					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAlmanac");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delEphemeris");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delPosition");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsTime");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delIono");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delUtc");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delHealth");
					cb.setChecked(false);
					cb.setEnabled(false);


					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsAlmanacCorr");
					cb.setChecked(false);
					cb.setEnabled(false);


					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloTime");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delTimeEst");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSaData");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delRti");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSvNoExist");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delFreqBiasEst");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delCellDb");
					cb.setChecked(false);
					cb.setEnabled(false);


					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delClockInfo");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsTime");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);



					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalTime");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvDir");
					cb.setChecked(true);
					cb.setEnabled(false);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvSteer");
					cb.setChecked(true);
					cb.setEnabled(false);

					// The other two aggregates are cleared but remain clickable, so the user can
					// move to either one directly.
					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAll");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAllButAlm");
					cb.setChecked(false);
					cb.setEnabled(true);
				}
				else
				{
					// Unticking resets every individual box, the blacklist box included, to
					// unticked and enabled, exactly as the other aggregates do.
					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAlmanac");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delEphemeris");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delPosition");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsTime");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delIono");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delUtc");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delHealth");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsAlmanacCorr");
					cb.setChecked(false);
					cb.setEnabled(true);



					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloTime");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGpsSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGloSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSbasSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delTimeEst");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSaData");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delRti");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delSvNoExist");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delFreqBiasEst");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delCellDb");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delClockInfo");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsTime");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delBdsSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalTime");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalAlmCorr");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvDir");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGalSvSteer");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delGnssSVBlacklist");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAll");
					cb.setChecked(false);
					cb.setEnabled(true);

					cb = (CheckBoxPreference)AssistDataDeletePrefsActivity.this.findPreference("delAllButAlm");
					cb.setChecked(false);
					cb.setEnabled(true);
				}
				// The call comes last again, so for a matching API type the four boxes are greyed
				// out whichever branch ran.
				disableUnsupportedFields();
				return true;}});


		
		// delNow is a plain preference with a click listener that starts the deletion and holds no
		// value of its own.
		Preference pref = this.findPreference("delNow");
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference)
            {
        		// A fresh dialog is built on every click so that each failure shows its own
        		// dialog. It appears only from the catch block below.
        		AlertDialog alertDlg = new AlertDialog.Builder(AssistDataDeletePrefsActivity.this).create();
        		alertDlg.setTitle("ERROR");
            	try
            	{
            		// Copy the current preference values into SessionConfigParams
            		// so the deletion uses the selected data types
            		SetConfigFromPrefs(DLTApplication.getInstance().getSessionConfigParams());
            		
            		// The session is looked up by a string key in the application's activity
            		// parameter store. The cast requires any object stored under that key to be a
            		// LocStandardSession; any other type throws and is caught below.
            		LocStandardSession locSession = (LocStandardSession)
            			DLTApplication.getInstance().getActivityParam("GPSInfoTabActivity_Session");
            		// With no stored session, a new one is created for this deletion only. It is
            		// named with the current local time and given the application's params. A
            		// stored session is used as it is, without setConfigParams being called on it
            		// here.
            		if (locSession == null)
            		{
            			Date date = new Date();
            			locSession = new LocStandardSession("Test session " + date.toLocaleString());
            			locSession.setConfigParams(DLTApplication.getInstance().getSessionConfigParams());
            		}
            		
            		// The deletion uses the params that were just refreshed from the store, with
            		// the session found or created above.
            		DLTApplication.getInstance().getLocSessionMgr().deleteAssistanceData(locSession);
            		
            		// Returning true marks the click as handled.
            		return true;
            	}
            	catch (Exception e)
            	{
            		// Any exception in the try block lands here: one escaping SetConfigFromPrefs,
            		// a failed cast of the stored session, or one thrown by the deletion itself.
            		// The user sees only this fixed message.
            		alertDlg.setMessage("Exception caught while trying to delete assistance data");
            		alertDlg.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            		{
            			public void onClick(DialogInterface dialog, int which)
            			{return;}});
            		alertDlg.show();
            		// Returning false reports the click as unhandled. No state was rolled back, so
            		// params copied from the store stay copied.
            		return false;
            	}
            }
        });
		
		// The cast requires this key to be an EditTextPreference in the loaded screen. The
		// variable is final so that both listeners below can use it.
		final EditTextPreference delay = (EditTextPreference) this.findPreference("delayAfterDeleteAssistanceData");

		// The fallback for getFloat comes from the captured params object. It is used only when
		// the store has no delay value yet.
		delay.setOnPreferenceClickListener(preference ->
		{
			// This fills the edit box with the stored delay, so the dialog shows the
			// value the next deletion would use.
			delay.getEditText().setText("" + PreferenceManager.getDefaultSharedPreferences(getBaseContext())
				.getFloat("delayAfterDeleteAssistanceData", sessionConfigParams.getDelayAfterDeleteAssistanceData()));
			// This replaces whatever text the preference itself placed in the edit box.
			return true;
		});

		// The listener takes the typed text, stores it itself as a float and then vetoes the
		// preference's own save.
		delay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				float value;
				try
				{
					// Any text Float.parseFloat accepts is kept, with no range check. Examples:
					// "1.5" becomes 1.5f, and "-2" becomes -2.0f. Text such as "abc" throws
					// instead.
					value = Float.parseFloat(newValue.toString());
				}
				catch (NumberFormatException e)
				{
					// Rejecting unparsable text leaves the stored delay as it was.
					return false;
				}
				// The value is stored under the same key as a float, the type SetConfigFromPrefs
				// reads with getFloat. apply writes it asynchronously and does not wait.
				preference.getEditor().putFloat("delayAfterDeleteAssistanceData", value).apply();
				// Returning false stops EditTextPreference from applying and persisting the raw
				// text itself. That would put a String under this key and make every later
				// getFloat on it throw ClassCastException.
				return false;
			}
		});
		
	}
	
	// Called at every entry to this activity
	@Override
	public void onResume()
	{
		// The base class runs first, as the Android lifecycle requires.
		super.onResume();
		
		DLTApplication app = ((DLTApplication) this.getApplication());
		
		// The store and the boxes are overwritten from the params on every return. Example: the
		// user ticks iono and leaves; onPause copies true into the params; on return this writes
		// that true back, so the tick survives. Changes other screens make to the params also show
		// up here.
		this.SetPrefsFromConfig(app.getSessionConfigParams());
	}
	
	// Called at every exit to this activity
	@Override
	public void onPause()
	{
		// The base class's pause handling runs first.
		super.onPause();
		
		DLTApplication app = ((DLTApplication) this.getApplication());
		
		// Every selection and the delay go back into the application's params whenever the screen
		// is left. The result is ignored, so a failed read only shows the error dialog.
		this.SetConfigFromPrefs(app.getSessionConfigParams()); 
	}
}
