/*
 * Screen of preference entries for managing XTRA files: it shows the predicted-orbit validity that
 * the location session manager reports, lets the user pick a file to inject or delete, and
 * downloads two fixed binary files into the app's XTRA folder. Load and delete both launch
 * FileSelectionActivity with the same request code and the XTRA folder. onActivityResult tells
 * them apart by the "operation" value that comes back with the result. A successful injection
 * stores the file name in the shared session config, and SetPrefsFromConfig, run from onCreate and
 * onResume, turns that name into the inject entry's summary. Downloads run on a background thread
 * and report through toasts posted to the UI thread via the static mySelf reference.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locapi.PredictedOrbitsDataValidity;
import com.qualcomm.qct.locsession.LocSessionMgr;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class XTRAOperationsActivity extends PreferenceActivity
{
	protected static final String TAG = XTRAOperationsActivity.class.getSimpleName();
	
	protected SharedPreferences prefs = null;
	protected static final int FILE_SELECTION_REQUEST_CODE = 0;
    protected static final int SAVE_AS_FILENAME_REQUEST_CODE = 1;
    /**
     * Sent to the file picker as the "operation" extra and compared with the value returned in
     * onActivityResult.
     */
    protected static final String OPERATION_LOAD = "load";
    protected static final String OPERATION_DELETE = "delete";
    
    /**
     * Kept in a field because the delete dialog's Yes listener runs after onActivityResult has
     * returned and must still reach the chosen path.
     */
    protected String deleteFileName;

    /**
     * Last created instance, set in onCreate; the static ToastInfo and the download thread need it
     * as their Context and UI-thread handle.
     */
    public static Activity mySelf;
	
	protected boolean SetConfigFromPrefs(SessionConfigParams sessionConfigParams)
    {
        return true;
    }//SetConfigFromPrefs
	
	/**
	 * A name that is null, empty or only whitespace counts as no injected file. Always returns
	 * true.
	 */
	protected boolean SetPrefsFromConfig (SessionConfigParams sessionConfigParams)
    {
        Preference xtraFileNamePref = (Preference) findPreference("injectXtraFilePref");
        String xtraFile = sessionConfigParams.getXtraFile();
        if ((xtraFile != null) && (xtraFile.trim().length() > 0))
            xtraFileNamePref.setSummary ( "XTRA file injected: " + xtraFile );
        else
            xtraFileNamePref.setSummary ( "No XTRA file injected");
        return true;
    }//SetPrefsFromConfig
    
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
		// Set first, so it is in place before any click can start a download or raise a toast.
		mySelf = this;
        addPreferencesFromResource(R.xml.xtraoperationsmenu);

        // A zero background and a zero cache colour hint keep the list transparent, including
        // while it scrolls.
        getListView().setBackgroundColor(0);  
        getListView().setCacheColorHint(0);
        
        final DLTApplication app = (DLTApplication)getApplication();
		SessionConfigParams sessionConfigParams = app.getSessionConfigParams();
	
		SetPrefsFromConfig( sessionConfigParams );
		
		prefs = PreferenceManager.getDefaultSharedPreferences (getBaseContext());
		//XTRAValidity//
		Preference xtraPref = (Preference) findPreference("xtraInfoPref");
		final LocSessionMgr locSessionMgr = DLTApplication.getInstance().getLocSessionMgr();
		xtraPref.setOnPreferenceClickListener( new OnPreferenceClickListener() 
		{
			@Override
			public boolean onPreferenceClick(Preference pref) 
			{
				String outStr = "";
				PredictedOrbitsDataValidity xtraValidityInfo = locSessionMgr.getPredictedOrbitsDataValidity();
				if (xtraValidityInfo != null)
				{
					// The start time is read as milliseconds since the epoch.
					Date date = new Date(xtraValidityInfo.getStart_time_utc());
				
					// A GMT calendar makes the fields below come out in GMT whatever the device's
					// time zone.
					GregorianCalendar gregCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					gregCal.setTime(date);	
				
					outStr += "   Time of validity:\n";
					outStr += "      " + xtraValidityInfo.getStart_time_utc() + "ms (UTC)\n";
					// Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, so a
					// start time of 0 ms prints as 1/1/1970, 0:0:0:0 (GMT).
					outStr += "      " + (gregCal.get(Calendar.MONTH)+1) + "/" + gregCal.get(Calendar.DAY_OF_MONTH) + "/" + gregCal.get(Calendar.YEAR);
					outStr += ", " + gregCal.get(Calendar.HOUR_OF_DAY) + ":" + gregCal.get(Calendar.MINUTE) + ":" + gregCal.get(Calendar.SECOND) + ":" + gregCal.get(Calendar.MILLISECOND) + " (GMT)\n\n";
					// The (int) cast truncates any fractional part toward zero.
					outStr += "  Validity Duration: " + (int)xtraValidityInfo.getValid_duration_hrs() + " hours\n";
				}
				else
				{
					outStr += "XTRA Validity Information Not Available.\n";					
				}

				AlertDialog summaryDlg = new AlertDialog.Builder(XTRAOperationsActivity.this).create();
				summaryDlg.setTitle("XTRA Information");
				summaryDlg.setMessage(outStr);
				summaryDlg.setButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						
					}//onClick
				});//summaryDlg.setButton
				summaryDlg.show();
				
				
				return true;
			}//onPreferenceClick
		}); //xtraPref.setOnPreferenceClickListener(
        
        Preference xtraFileNamePref = (Preference) findPreference("injectXtraFilePref");
        String xtraFile = sessionConfigParams.getXtraFile();
        if ((xtraFile != null) && (xtraFile.trim().length() > 0))
    			xtraFileNamePref.setSummary ( "XTRA file injected: " + xtraFile ); // Our display string
        else
        	xtraFileNamePref.setSummary ( "No XTRA file injected");
        // Opens the file picker on the XTRA folder. The pick is handled in onActivityResult under
        // FILE_SELECTION_REQUEST_CODE.
        xtraFileNamePref.setOnPreferenceClickListener( new OnPreferenceClickListener() { 
				@Override
				public boolean onPreferenceClick(Preference preference) 
				{
					Intent intent = new Intent( XTRAOperationsActivity.this, FileSelectionActivity.class );
					Bundle bundle = new Bundle();
					// This is the same folder the download handlers write into, so downloaded
					// files appear in the picker's list.
					String path = app.getAppXTRAFilePath();
					bundle.putString("folder", path);
					bundle.putString("operation", OPERATION_LOAD );
					intent.putExtras(bundle );
					startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);
					return true;
				}
        }); //xtraFileNamePref.setOnPreferenceClickListener
        
        Preference deleteXtraFilePref = (Preference) findPreference("deleteXtraFilePref");
        deleteXtraFilePref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{

				Intent intent = new Intent( XTRAOperationsActivity.this, FileSelectionActivity.class );
				Bundle bundle = new Bundle();
				String path = app.getAppXTRAFilePath();
				bundle.putString("folder", path);
				bundle.putString("operation", OPERATION_DELETE );
				intent.putExtras(bundle );
				// Shares the load request code; only the "operation" extra separates the two cases
				// on return.
				startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE );
				return true;

			}
        });
        
        Preference downloadXtra2FilePref = (Preference) findPreference("downloadXtra2Pref");
        downloadXtra2FilePref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
                // Saved under its server file name in the XTRA folder, replacing any earlier copy
                // only once a download completes.
                String strFileName = app.getAppXTRAFilePath();
                strFileName += "/xtra2.bin";

                String strUrl = "http://xtra1.gpsonextra.net/xtra2.bin";
                doDownloadBin(strUrl, strFileName);
				return true;
			}
        });
        
        Preference downloadXtra3FilePref = (Preference) findPreference("downloadXtra3Pref");
        downloadXtra3FilePref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
                String strFileName = app.getAppXTRAFilePath();
                strFileName += "/xtra3grc.bin";

                String strUrl = "http://xtrapath1.izatcloud.net/xtra3grc.bin";
                doDownloadBin(strUrl, strFileName);
				return true;
			}
        });
	}//onCreate

    /**
     * Must run on the UI thread, which is why the download thread goes through runOnUiThread.
     * Depends on onCreate having set mySelf.
     */
    static void ToastInfo(String strInfo)
    {
        Toast toast = Toast.makeText(mySelf, strInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }//ToastInfo
    /**
     * Checks connectivity on the calling UI thread and returns with a toast when offline.
     * Otherwise the transfer runs on a new thread so network I/O never blocks the UI. Bytes go to
     * strFileName plus ".part", and that file is renamed over the target only when the byte count
     * checks out, so a failed or short download leaves the previous file in place.
     */
    private void doDownloadBin(final String serverUrl, final String strFileName)
    {
        Log.d(TAG, "doDownloadBin() from " + serverUrl + " to " + strFileName);

        if( ! isConnected() )
        {
            Log.d(TAG, "No Network Connection");
            ToastInfo("No Network Connection");
            return;
        }

        Thread doDownloadThread = new Thread(new Runnable(){
            public void run()
            {
                try
                {
                    int count;
                    long total = 0;
                    File iClientFile = new File(strFileName);
                    // The download goes to a separate file that replaces the old one only when complete.
                    File partFile = new File(strFileName + ".part");
                    try
                    {
                        URL url = new URL(serverUrl);
                        URLConnection conection = url.openConnection();
                        // A 3000 ms limit for establishing the connection. A
                        // SocketTimeoutException is caught further down with no toast and no log.
                        conection.setConnectTimeout(3000);
                        conection.connect();

                        // -1 when the server sends no length; the check below then accepts any
                        // byte count.
                        int lenghtOfFile = conection.getContentLength();
                        Log.d(TAG, "download file length: " + lenghtOfFile);

                        InputStream input = new BufferedInputStream(url.openStream());
                        FileOutputStream iClientOutputStream;
                        try
                        {
                            // If the .part file can't be opened, the input stream is closed before
                            // rethrowing, and the outer handler only logs the error.
                            iClientOutputStream = new FileOutputStream(partFile);
                        }
                        catch(FileNotFoundException ex3)
                        {
                            input.close();
                            throw ex3;
                        }

                        byte data[] = new byte[1024];
                        try
                        {
                            while((count = input.read(data)) != -1)
                            {
                                total += count;
                                iClientOutputStream.write(data, 0, count);
                            }//end while

                            Log.d(TAG, "Saved file length: " + total);
                            // Example: a reported length of 1000 with 998 bytes received fails
                            // this check, reports Download Failed, and the .part file is deleted
                            // below. With a length of -1, any total passes.
                            if(lenghtOfFile < 0 || total == lenghtOfFile)
                            {
                                iClientOutputStream.close();
                                // A failed rename throws into the catch below, so the user sees
                                // Download Failed and the old file stays.
                                if(!partFile.renameTo(iClientFile))
                                    throw new IOException("Rename failed: " + partFile);
                                Log.d(TAG, "Download Success");
                                // Toasts must be shown from the UI thread, not from this worker
                                // thread.
                                mySelf.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastInfo("Download Success");
                                    }
                                });
                            }
                            else
                            {
                                Log.d(TAG, "Download Failed");
                                mySelf.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastInfo("Download Failed");
                                    }
                                });
                            }
                        }
                        catch(Exception ex2)
                        {
                            Log.d(TAG, "Exception:" + ex2.toString());
                            mySelf.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastInfo("Download Failed");
                                }
                            });
                        }

                        // Runs after both success and failure. After a successful rename the .part
                        // file no longer exists and delete just returns false; otherwise this
                        // removes the partial data.
                        iClientOutputStream.flush();
                        iClientOutputStream.close();
                        input.close();
                        partFile.delete();
                    }
                    catch(SocketTimeoutException timeoutException)
                    {
                        // A timed out download is dropped silently
                    }
                    catch(Exception ex1)
                    {
                        Log.e(TAG, "Exception:" + ex1.toString());
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }

            }//end Run
        });
        doDownloadThread.start();

    }//doDownloadBin

    /**
     * True only when there is an active network and it reports itself connected.
     */
    public boolean isConnected()
    {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if ( networkInfo != null && networkInfo.isConnected() )
            return true;
        else
            return false;
    }//isConnected

	
	public void onResume() 
	{
		super.onResume();
		DLTApplication app = (DLTApplication) getApplication();
		// Also picks up a file name stored by onActivityResult, which runs before onResume when
		// returning from the picker.
		SetPrefsFromConfig( app.getSessionConfigParams() );
	}
	
	public void onPause()
	{
		super.onPause();
		DLTApplication app = (DLTApplication) getApplication();
		SetConfigFromPrefs( app.getSessionConfigParams() );
	}
	
    /**
     * Expects the result extras to carry "file" and "operation". Any result other than RESULT_OK,
     * such as backing out of the picker, changes nothing.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent intent )
    {
        super.onActivityResult(requestCode, resultCode, intent);

        switch( requestCode )
        {
            case FILE_SELECTION_REQUEST_CODE:
                if ( resultCode == RESULT_OK )
                {
                	Bundle bundle = intent.getExtras();
                	String xtraFileName = bundle.getString("file");
                	String op = bundle.getString("operation");
                	if (op.compareTo(OPERATION_LOAD) == 0)
                	{
	                	LocSessionMgr locSessionMgr = DLTApplication.getInstance().getLocSessionMgr();
	                	try
	                	{
	                		// The name is recorded in the session config only after injectXTRAFile
	                		// returns without throwing, so a failed injection leaves the previous
	                		// summary.
	                		locSessionMgr.injectXTRAFile( xtraFileName );
	                		Toast toast = Toast.makeText( this, "XTRA file injected", Toast.LENGTH_LONG );
	                		DLTApplication.getInstance().getSessionConfigParams().setXtraFile(xtraFileName);
	                		toast.setGravity(Gravity.CENTER, 0, 0);
	                		toast.show();
	                	}
	                	catch (Exception e)
	                	{
	                		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	                		alertDialog.setTitle("Error");
	                		alertDialog.setMessage("Failed to inject file " + getNameFromPath(xtraFileName));
	                		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() 
	                		{
	                			@Override
	                			public void onClick(DialogInterface dialog, int which) 
	                			{
	                	
	                			}
	                		});

	                		alertDialog.show();
	                	}
                	}
                	// Asks for confirmation first; nothing is removed unless Yes is pressed.
                	if (op.compareTo(OPERATION_DELETE) == 0)
                	{
                		 deleteFileName = bundle.getString("file");

                		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                		alertDialog.setTitle("Delete XTRA file");
                		alertDialog.setMessage("Delete file " + getNameFromPath(deleteFileName) + "?");
                		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() 
                		{
                			@Override
                			public void onClick(DialogInterface dialog, int which) 
                			{
                				try
                				{
                					//Try delete the file
                					deleteXtraFile(deleteFileName);
                					Toast toast = Toast.makeText(XTRAOperationsActivity.this, "File deleted", Toast.LENGTH_LONG );
                					toast.setGravity(Gravity.CENTER, 0, 0);
                					toast.show();
                				}
                				catch( Exception e )
                				{
                					// The stack trace goes only to the log; the dialog shows a
                					// short message.
                					String stackTrace = StackTrace.getStackTrace(e);
                		    		AlertDialog alertDialog = new AlertDialog.Builder( XTRAOperationsActivity.this ).create();
                		    		alertDialog.setTitle("Delete File");
                		    		alertDialog.setMessage("Failed to delete XTRA file." );
                		    		alertDialog.show();
                		    		Log.e(TAG, "Failed to delete XTRA file '" + deleteFileName + "'  with error: " + e.toString() + " stack: " + stackTrace );
                				}
                			}
                	
                		});
                		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() 
                		{
                			@Override
                			public void onClick(DialogInterface dialog, int which) 
                			{
                	
                			}
                		});

                		alertDialog.show();
                	}
                }//END
                break;
                
            case SAVE_AS_FILENAME_REQUEST_CODE:
            	break;
        }
    }//End OnActivityResult   
    

	/**
	 * Turns a false result from File.delete (file missing or not removable) into an exception,
	 * which the Yes handler reports in a dialog.
	 */
	protected void deleteXtraFile( String path ) throws Exception
	{
		File file = new File( path );
		if ( file.delete() == false )
		{
			String errMsg = "Failed to delete XTRA file '" + path + "'";
			Log.e(TAG, errMsg );
			throw new Exception(errMsg);
		}
	}//deleteXtraFile
	
	/**
	 * Example: "/sdcard/xtra2.bin" gives start 8 and end 13, so "xtra2". For "/a.b/file" the last
	 * dot (2) comes before the start (5), so the end moves to the length and the result is "file".
	 */
	protected String getNameFromPath( String path )
	{
		int startIndex = path.lastIndexOf("/") + 1;
		int endIndex = path.lastIndexOf(".");
		// No extension in the file name: keep the rest of the path
		if (endIndex < startIndex)
			endIndex = path.length();
		return path.substring(startIndex, endIndex);
	}
}
