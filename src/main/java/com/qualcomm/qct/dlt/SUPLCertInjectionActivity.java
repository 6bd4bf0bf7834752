/*
 * Shows a preference screen for choosing, deleting and injecting a SUPL certificate file, and
 * keeps the select entry's summary in step with the cert file name held in the application's
 * SessionConfigParams. The select and delete entries both open FileSelectionActivity on the
 * application's cert folder with the same request code, tagging the request with an "operation"
 * extra. onActivityResult reads that tag back from the result to decide between two paths: loading
 * the chosen file through LocSessionMgr, or asking before deleting it. onResume refreshes the
 * summary from the session parameters each time the screen returns, including after a file has
 * been picked or loaded.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locsession.LocSessionMgr;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.File;

public class SUPLCertInjectionActivity extends PreferenceActivity
{
    protected static final String TAG = SUPLCertInjectionActivity.class.getSimpleName();
    protected static final String OPERATION_LOAD = "load";
    protected static final String OPERATION_DELETE = "delete";
    protected static final int SAVE_AS_FILENAME_REQUEST_CODE = 1;
    protected static final int FILE_SELECTION_REQUEST_CODE = 0;
    protected LocSessionMgr locSessionMgr;
    protected String deleteFileName;

    protected SharedPreferences prefs = null;

    protected boolean SetConfigFromPrefs( SessionConfigParams sessionParams )
    {
        return true;
    }

    /**
     * Reads only the cert file name from the session parameters. A null, empty or whitespace-only
     * name such as "  " is shown as "No SUPL cert loaded". Always returns true.
     */
    protected boolean SetPrefsFromConfig( SessionConfigParams sessionParams )
    {
        Preference fileNamePref = (Preference)findPreference("selectSuplCertPref");
        String certFile = sessionParams.getSuplCertFile();
        if (certFile != null && certFile.trim().length() > 0) {
            fileNamePref.setSummary("SUPL cert loaded: " + certFile);
        }
        else {
            fileNamePref.setSummary("No SUPL cert loaded");
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.suplcertinjectionmenu);

        // Transparent list background
        this.getListView().setBackgroundColor(0);
        this.getListView().setCacheColorHint(0);

        // The summary is set from the session parameters before prefs and locSessionMgr are
        // fetched; SetPrefsFromConfig needs only the preference tree loaded just above.
        DLTApplication app = (DLTApplication) getApplication();
        SessionConfigParams sessionParams = app.getSessionConfigParams();
        SetPrefsFromConfig(sessionParams);

        // get the global shared preferences object
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        // loadSuplCertFile uses locSessionMgr, so it must be set here before any picker result can
        // arrive.
        locSessionMgr = DLTApplication.getInstance().getLocSessionMgr();

        // Get handle to the "Select SUPL cert file" Preference for updating its display summary dynamically
        Preference selectSuplCertNamePref =
                          (Preference)findPreference("selectSuplCertPref");
        // Initialize the Select SUPL cert file Preference's summary from saved cert file
        String suplCertFile = sessionParams.getSuplCertFile();
        // onResume runs right after onCreate and calls SetPrefsFromConfig, so the summary actually
        // shown is the text that method writes.
        if (suplCertFile != null && suplCertFile.trim().length() > 0) {
            selectSuplCertNamePref.setSummary("SUPL cert file loaded: " + suplCertFile);
        }
        else {
            selectSuplCertNamePref.setSummary("No SUPL cert loaded");
        }
        selectSuplCertNamePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent intent = new Intent(SUPLCertInjectionActivity.this,
                            FileSelectionActivity.class);

                    Bundle bundle = new Bundle();
                    // The picker gets the folder to list and the operation name. It must return
                    // that same "operation" value, along with the chosen "file", in its result
                    // extras, because onActivityResult chooses its action from those extras rather
                    // than from the request code.
                    String path = app.getAppSuplCertFilePath();
                    bundle.putString("folder", path);
                    bundle.putString("operation", OPERATION_LOAD);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);

                    return true;
                }
            });

        // Get handle to the "Delete SUPL cert file Preference"
        Preference deleteSuplCertFilePref =
                          (Preference)findPreference("deleteSuplCertPref");
        // Same launch as the select entry except for OPERATION_DELETE. Sharing
        // FILE_SELECTION_REQUEST_CODE works only because the operation travels to the picker and
        // back.
        deleteSuplCertFilePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
            {
                public boolean onPreferenceClick(Preference preference)
                {
                    Intent intent = new Intent(SUPLCertInjectionActivity.this,
                            FileSelectionActivity.class);

                    Bundle bundle = new Bundle();
                    String path = app.getAppSuplCertFilePath();
                    bundle.putString("folder", path);
                    bundle.putString("operation", OPERATION_DELETE);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);

                    return true;
                }
            });

        // Get handle to the "Inject SUPL cert file" Preference
        Preference injectSuplCertFilePref =
                          (Preference)findPreference("injectSuplCertPref");
        injectSuplCertFilePref.setOnPreferenceClickListener(new OnPreferenceClickListener()
        {
            public boolean onPreferenceClick(Preference preference)
            {
                return true;
            }
        });

  }

    @Override
    public void onResume()
    {
        super.onResume();

        DLTApplication app = (DLTApplication) getApplication();
        SessionConfigParams sessionParams = app.getSessionConfigParams();
        SetPrefsFromConfig(sessionParams);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        DLTApplication app = (DLTApplication) getApplication();
        SessionConfigParams sessionParams = app.getSessionConfigParams();
        SetConfigFromPrefs(sessionParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results for SAVE_AS_FILENAME_REQUEST_CODE are accepted and ignored. Picker results are
        // acted on only with RESULT_OK, so a cancelled picker changes nothing.
        switch (requestCode)
        {
            case SAVE_AS_FILENAME_REQUEST_CODE:
                break;
            case FILE_SELECTION_REQUEST_CODE:
                if (resultCode == RESULT_OK)  {
                    Bundle bundle = intent.getExtras();
                    final String suplCertFileName = bundle.getString("file");
                    String op = bundle.getString("operation");
                    // The load and delete checks are two independent ifs; an operation that
                    // matches neither does nothing. compareTo returning 0 means an exact string
                    // match.
                    if (op.compareTo(OPERATION_LOAD) == 0)
                    {
                        try {
                            loadSuplCertFile(suplCertFileName);
                            Toast toast = Toast.makeText(this, "SUPL cert file loaded", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        catch (Exception e1) {
                            // If loading fails, the success toast is skipped and this alert names
                            // the file through getNameFromPath. Its OK button only closes the
                            // alert.
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("Error loading SUPL cert file");
                            alertDialog.setMessage("Failed to load  file " +
                                                   getNameFromPath(suplCertFileName));
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                                new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int which) {
                             } });
                             alertDialog.show();
                          }
                    }
                    if (op.compareTo(OPERATION_DELETE) == 0)
                    {
                        // Kept in a field because the Yes handler runs later, after this method
                        // has returned.
                        deleteFileName = bundle.getString("file");

                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Delete SUPL cert file");
                        alertDialog.setMessage("Delete file " + getNameFromPath(deleteFileName) + "?");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    // The file is deleted only after the user confirms with Yes;
                                    // No just closes the dialog.
                                    deleteSuplCertFile(deleteFileName);
                                    Toast toast = Toast.makeText(SUPLCertInjectionActivity.this, "File deleted", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } catch (Exception e) {
                                    // On failure, the dialog shows a short message while the full
                                    // stack trace goes only to the log.
                                    String stackTrace = com.qualcomm.qct.dlt.utils.StackTrace.getStackTrace(e);
                                    AlertDialog alertDialog = new AlertDialog.Builder(SUPLCertInjectionActivity.this).create();
                                    alertDialog.setTitle("Delete File");
                                    alertDialog.setMessage("Failed to delete SUPL cert file.");
                                    alertDialog.show();
                                    Log.e(TAG, "Failed to delete SUPL cert file '" +
                                          deleteFileName + "'  with error: " + e.toString() +
                                          " stack: " + stackTrace);
                                }
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //nothing to do
                            }
                        });

                        alertDialog.show();
                    }
                }
                break;
        }
    }

    /**
     * File.delete reports failure by returning false rather than throwing. This turns false into
     * an Exception, which the confirmation handler catches to show its error dialog.
     */
    protected void deleteSuplCertFile(String fullPath) throws Exception {
        File oldFile = new File(fullPath);
        boolean success = oldFile.delete();
        if (!success) {
            String errMsg = "Failed to delete SUPL cert '" + fullPath + "'";
            Log.e(TAG, errMsg);
            throw new Exception(errMsg);
        }
    }

    /**
     * Returns the last path segment without its final extension. For "/certs/server.pem", start is
     * 7 and end is 13, giving "server". When there is no dot after the last slash, as in
     * "/a.d/cert" (end 2 is below start 5), the whole segment "cert" is returned.
     */
    protected String getNameFromPath(String filePath) {
        int start = filePath.lastIndexOf("/") + 1;
        int end = filePath.lastIndexOf(".");
        if (end > start) {
            return filePath.substring(start, end);
        }
        else {
            return filePath.substring(start);
        }
    }

    /**
     * The injector gets the full path, but the session parameters store only the base name from
     * File.getName; for example, "/certs/server.pem" becomes "server.pem", which the summary later
     * shows. The name is recorded only if injectSUPLCertificateFile returns without throwing, so a
     * failed load leaves the previous name in place.
     */
    protected void loadSuplCertFile(String fullPath) throws Exception {
        SessionConfigParams sessionParams =
            DLTApplication.getInstance().getSessionConfigParams();

        File newFile = new File(fullPath);
        String fileName = newFile.getName();

        locSessionMgr.injectSUPLCertificateFile(fullPath);
        sessionParams.setSuplCertFile(fileName);
    }
}
