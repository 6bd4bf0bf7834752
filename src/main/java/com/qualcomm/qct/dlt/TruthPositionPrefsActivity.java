/*
 * Lets the user pick one of three truth-position modes (static, initial position, dynamic), edit
 * the static latitude, longitude and altitude, and load, delete or save truth files. Android
 * default shared preferences hold string copies of these settings, and the application's shared
 * SessionConfigParams holds the typed values the program uses. onCreate and onResume copy config
 * into prefs with SetPrefsFromConfig, and onPause parses prefs back into config with
 * SetConfigFromPrefs. File items launch FileSelectionActivity; onActivityResult then loads a
 * static or dynamic file into config, or confirms a delete. The save form writes the current
 * static coordinates to a text file in the same format loadStaticTruthFile reads.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.GenericForm;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * This class handles the truth position preferences activity.
 */
public class TruthPositionPrefsActivity extends PreferenceActivity 
{
    /**
     * Assigned in onCreate after the screen is built; the save form reads the remembered static
     * truth file name from it, so that form depends on onCreate having run.
     */
    protected SharedPreferences prefs = null;
    /**
     * Used by every file pick: static load, dynamic load and delete. onActivityResult tells them
     * apart by the "operation" extra in the result and by the checkbox states, not by this code.
     */
    protected static final int FILE_SELECTION_REQUEST_CODE = 0;
    protected static final int SAVE_AS_FILENAME_REQUEST_CODE = 1;
    /**
     * Sent in the "operation" extra and compared with the value read back from the result bundle.
     */
    protected static final String OPERATION_LOAD = "load";
    protected static final String OPERATION_DELETE = "delete";
    protected static final String TAG = TruthPositionPrefsActivity.class.getSimpleName();
    /**
     * Kept in a field so the delete confirmation's Yes listener can read the path after
     * onActivityResult has returned; a later delete pick overwrites it.
     */
    protected String deleteFileName;
    
    /*
     * For convenience, put all preferences into the SessionConfigParams corresponding object at exit time. Note that the prefs are just a string
     * mirror replica of the actual config params so this code does type conversion, basic validation, etc.
     */
    protected boolean SetConfigFromPrefs(SessionConfigParams configParams)
    {
        // The dialog is built up front, and its message is replaced before each numeric parse.
        // When a NumberFormatException reaches the catch, the message names the field that failed;
        // for example, a latitude of "abc" shows "Invalid Value (Static Truth Lat)".
        AlertDialog alertDlg = new AlertDialog.Builder(this).create();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        try
        {
            alertDlg.setTitle("ERROR");
            
            // Static truth position boolean flags
            boolean useTruth = prefs.getBoolean("useStaticTruthPref", false);
            // The three mode flags are copied before any parsing, so they reach configParams even
            // if a coordinate fails later. Missing boolean keys default to false.
            configParams.setUseStaticTruth(useTruth);
            useTruth = prefs.getBoolean("useInitPosTruthPref", false);
            configParams.setUseInitPosTruth(useTruth);
            useTruth = prefs.getBoolean("useDynamicTruthPref", false);
            configParams.setUseDynamicTruth(useTruth);
            
            // Static truth latitude
            alertDlg.setMessage("Invalid Value (Static Truth Lat)");
            // A missing key falls back to "1". The text is trimmed before parsing, so " 37.5 "
            // gives 37.5, while an empty string throws and shows the latitude message.
            String lat = prefs.getString("staticTruthLatPref", "1");
            configParams.setStaticTruthLat(Double.parseDouble(lat.toString().trim()));            
            
            // Static truth longitude
            alertDlg.setMessage("Invalid Value (Static Truth Lon)");
            String lon = prefs.getString("staticTruthLonPref", "1");
            configParams.setStaticTruthLon(Double.parseDouble(lon.toString().trim()));

            // Static truth altitude
            alertDlg.setMessage("Invalid Value (Static Truth Alt)");
            String alt = prefs.getString("staticTruthAltPref", "1");
            // Coordinates are stored one by one as they parse, so if longitude fails, the new
            // latitude is already in configParams.
            configParams.setStaticTruthAlt(Double.parseDouble(alt.toString().trim()));            
            
            // Reached only after all three coordinates have parsed and been stored.
            return true;
        }
        catch (NumberFormatException e1)
        {
            // The OK button only dismisses the dialog. The caller gets false, and fields set
            // before the failing one stay changed.
            alertDlg.setButton("OK", 
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                });
            alertDlg.show();
            return false;        	
        }
    }

    /*
     * Build preferences screen using the SessionConfigParams fields
     */
    protected boolean SetPrefsFromConfig(SessionConfigParams configParams)
    {
        String text;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Each flag is written both to the editor and to its visible checkbox, so the stored and
        // displayed states agree. findPreference needs the screen already inflated by
        // addPreferencesFromResource, which is why onCreate inflates before calling this.
        SharedPreferences.Editor ed = prefs.edit();

        // Static truth boolean
        CheckBoxPreference cb = (CheckBoxPreference) findPreference("useStaticTruthPref");
        if (configParams.isUseStaticTruth())
        {
            ed.putBoolean("useStaticTruthPref", true);
            cb.setChecked(true);
        }
        else
        {
            ed.putBoolean("useStaticTruthPref", false);
            cb.setChecked(false);
        }

        // Dynamic truth boolean
        cb = (CheckBoxPreference) findPreference("useDynamicTruthPref");
        if (configParams.isUseDynamicTruth())
        {
            ed.putBoolean("useDynamicTruthPref", true);
            cb.setChecked(true);
        }
        else
        {
            ed.putBoolean("useDynamicTruthPref", false);
            cb.setChecked(false);
        }
        
        // use init pos as truth boolean
        cb = (CheckBoxPreference) findPreference("useInitPosTruthPref");
        if (configParams.isUseInitPosTruth())
        {
            ed.putBoolean("useInitPosTruthPref", true);
            cb.setChecked(true);
        }
        else
        {
            ed.putBoolean("useInitPosTruthPref", false);
            cb.setChecked(false);
        }

        // Static truth position latitude
        text = "";
        // Concatenating with the empty string yields the Double.toString form: 37.5 becomes "37.5"
        // and 0 becomes "0.0", which SetConfigFromPrefs can parse back.
        ed.putString("staticTruthLatPref", (text + configParams.getStaticTruthLat()).toString());

        // Static truth position longitude
        text = "";
        ed.putString("staticTruthLonPref", (text + configParams.getStaticTruthLon()).toString());

         // Static truth position altitude
        text = "";
        ed.putString("staticTruthAltPref", (text + configParams.getStaticTruthAlt()).toString());

        // Static truth position truth file name
        text = "";
        // A null static truth file name is stored as an empty string, so the save form's name
        // field starts blank.
        ed.putString("staticTruthFileNamePref", (text + (configParams.getStaticTruthFile() != null ? configParams.getStaticTruthFile() : "")).toString());
        
        // done, save preference updates
        ed.commit();

        // Summaries are read back from prefs after the commit, so they show the values just
        // written. The dynamic truth file name is never stored in prefs; it only gets a summary
        // below.
        Preference pref;
        
        // Static truth latitude summary
        pref = (Preference) findPreference("staticTruthLatPref");
        String setting = prefs.getString("staticTruthLatPref", "0.0");
        pref.setSummary("Static Truth Latitude (" + setting + " decimal)");

        // Static truth longitude summary
        pref = (Preference) findPreference("staticTruthLonPref");
        setting = prefs.getString("staticTruthLonPref", "0.0");
        pref.setSummary("Static Truth Longitude (" + setting + " decimal)");

        // Static truth altitude summary
        pref = (Preference) findPreference("staticTruthAltPref");
        setting = prefs.getString("staticTruthAltPref", "0.0");
        pref.setSummary("Static Truth Altitude (" + setting + " (meter(s))");
        
        // Static truth position truth file name summary
        Preference truthFileNamePref = findPreference("staticTruthFileNamePref");
        String truthFile = configParams.getStaticTruthFile();
        // A name that is blank or only whitespace counts as no file loaded.
        if (truthFile != null && truthFile.trim().length() > 0)
        {
            truthFileNamePref.setSummary("Truth file loaded: " + truthFile);
        }
        else
        {
            truthFileNamePref.setSummary("No truth file loaded");
        }

        // Dynamic truth position truth file name summary
        truthFileNamePref = findPreference("dynTruthFileNamePref");
        truthFile = configParams.getDynamicTruthFile();
        if ((truthFile != null) && (truthFile.trim().length() > 0))
        {
            truthFileNamePref.setSummary("Truth file loaded: " + truthFile);
        }
        else
        {
            truthFileNamePref.setSummary("No truth file loaded");
        }
        
        return true;
    }
    
    /*
     * Overridden Activity class onCreate() method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		
    	// Load menu layout
        addPreferencesFromResource(R.xml.truthpositionconfigmenu);

        // Transparent list background
        getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);

        // The application object owns the shared SessionConfigParams and the truth folder paths.
        // It is final so the listeners below can capture it.
        final DLTApplication app = (DLTApplication)getApplication();
        SessionConfigParams configParams = app.getSessionConfigParams();
        
        // Transfer current data from SessionConfigParams to preference data, i.e. create menu/pref db.
        SetPrefsFromConfig(configParams);
        
        // Set after SetPrefsFromConfig has committed, so the save form's later reads see the
        // values just pushed.
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        // Static Truth position boolean 
        CheckBoxPreference cbPref = (CheckBoxPreference)findPreference("useStaticTruthPref");
    	// The three mode checkboxes exclude one another: checking one clears the other two, and
    	// unchecking leaves the others alone, so all three may end up cleared. isChecked already
    	// reflects the state toggled by this click.
    	cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
            	CheckBoxPreference staticPref = (CheckBoxPreference) preference;
                CheckBoxPreference dynamicPref = (CheckBoxPreference)findPreference("useDynamicTruthPref");
            	CheckBoxPreference initPosPref = (CheckBoxPreference)findPreference("useInitPosTruthPref");

                if (staticPref.isChecked())
                {
                	dynamicPref.setChecked(false);
                	initPosPref.setChecked(false);
                }
                
                return(true); 
            }
        });

        // Init position truth/truth boolean
        cbPref = (CheckBoxPreference)findPreference("useInitPosTruthPref");
    	// Same exclusion rule, with the init-position box as the one being checked.
    	cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
            	CheckBoxPreference initPosPref = (CheckBoxPreference) preference;
                CheckBoxPreference staticPref = (CheckBoxPreference)findPreference("useStaticTruthPref");
                CheckBoxPreference dynamicPref = (CheckBoxPreference)findPreference("useDynamicTruthPref");

                if (initPosPref.isChecked())
                {
                	staticPref.setChecked(false);
                	dynamicPref.setChecked(false);
                }
                
                return(true); 
            }
        });
        
    	// Dynamic Truth position boolean 
        cbPref = (CheckBoxPreference)findPreference("useDynamicTruthPref");
    	// Same exclusion rule, with the dynamic box as the one being checked.
    	cbPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
            	CheckBoxPreference dynamicPref = (CheckBoxPreference) preference;
                CheckBoxPreference staticPref = (CheckBoxPreference)findPreference("useStaticTruthPref");
                CheckBoxPreference initPosPref = (CheckBoxPreference)findPreference("useInitPosTruthPref");

                if (dynamicPref.isChecked())
                {
                	staticPref.setChecked(false);
                	initPosPref.setChecked(false);
                }
                
                return(true); 
            }
        });
        
        // Static truth latitude preference
    	EditTextPreference textPref = (EditTextPreference)findPreference("staticTruthLatPref");
        // Enable decimal input
    	textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    	// On each click, the stored string is copied into the dialog's edit field. It then shows
    	// the value last written by SetPrefsFromConfig or by a previous edit.
    	textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
    		public boolean onPreferenceClick(Preference preference)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String val = prefs.getString("staticTruthLatPref", "0.0");
                EditTextPreference textPref = (EditTextPreference)findPreference("staticTruthLatPref");
                textPref.getEditText().setText(val);
                return(true); 
            }
        });
        // Returning true lets the typed text be stored as is. No number check happens here, so a
        // bad value only surfaces as the error dialog when SetConfigFromPrefs runs at pause or
        // save.
        textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
        {
            public boolean onPreferenceChange(Preference preference, Object newValue) 
            {
                Preference pref;
                pref = (Preference) findPreference("staticTruthLatPref");
                String setting = (String) newValue;
                pref.setSummary("Static Truth Latitude (" + setting + " decimal)");
                return true;
            }
        });
                
        // Static truth longitude preference
    	textPref = (EditTextPreference)findPreference("staticTruthLonPref");
        // Enable decimal input
    	textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    	// Same refresh-on-click as latitude, for the stored longitude string.
    	textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
    		public boolean onPreferenceClick(Preference preference)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String val = prefs.getString("staticTruthLonPref", "0.0");
                EditTextPreference textPref = (EditTextPreference)findPreference("staticTruthLonPref");
                textPref.getEditText().setText(val);
                return(true); 
            }
        });
        // Longitude text is stored unchecked; parsing is deferred to SetConfigFromPrefs.
        textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
        {
            public boolean onPreferenceChange(Preference preference, Object newValue) 
            {
                Preference pref;
                pref = (Preference) findPreference("staticTruthLonPref");
                String setting = (String) newValue;
                pref.setSummary("Static Truth Longitude (" + setting + " decimal)");
                return true;
            }
        });
        
        // Static truth altitude preference
    	textPref = (EditTextPreference)findPreference("staticTruthAltPref");
        // Enable decimal input
    	textPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    	// Same refresh-on-click pattern, for altitude in meters.
    	textPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
    		public boolean onPreferenceClick(Preference preference)
            {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                String val = prefs.getString("staticTruthAltPref", "0.0");
                EditTextPreference textPref = (EditTextPreference)findPreference("staticTruthAltPref");
                textPref.getEditText().setText(val);
                return(true); 
            }
        });
        // Altitude text is stored unchecked, like latitude and longitude.
        textPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() 
        {
            public boolean onPreferenceChange(Preference preference, Object newValue) 
            {
                Preference pref;
                pref = (Preference) findPreference("staticTruthAltPref");
                String setting = (String) newValue;
                pref.setSummary("Static Truth Altitude (" + setting + " (meter(s))");
                return true;
            }
        });
       
        // Static truth file preference
        Preference truthFileNamePref = findPreference("staticTruthFileNamePref");
        String staticTruthFile = configParams.getStaticTruthFile();
        // Sets the summary once at creation; SetPrefsFromConfig refreshes it again on every
        // resume.
        if ((staticTruthFile != null) && (staticTruthFile.trim().length() > 0))
        {
            // Initialize summary section
        	truthFileNamePref.setSummary("Truth file loaded: " + staticTruthFile);
        }
        else
        {
            truthFileNamePref.setSummary("No truth file loaded");
        }
        // Set on-click behavior to invoke the truth file selection activity dialog
        truthFileNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
                // Static and dynamic loads send the same request code and operation.
                // onActivityResult picks the loader from which mode checkbox is checked when the
                // result arrives, not from which item was clicked. With neither box checked, the
                // pick is ignored. Only the folder differs; this one browses the static truth
                // folder.
                Intent intent = new Intent(TruthPositionPrefsActivity.this, FileSelectionActivity.class);
                Bundle bundle = new Bundle();
                String path = app.getAppStaticTruthFilePath();
                bundle.putString("folder", path);
                bundle.putString("operation", OPERATION_LOAD);
                intent.putExtras(bundle);  
                startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);
                return(true); 
            }
        });
        
        // Dynamic truth file preference
        truthFileNamePref = findPreference("dynTruthFileNamePref");
        String dynTruthFile = configParams.getDynamicTruthFile();
        if (dynTruthFile != null && dynTruthFile.trim().length() > 0)
        {
            // Initialize summary section
        	truthFileNamePref.setSummary("Truth file loaded: " + dynTruthFile);
        }
        else
        {
            truthFileNamePref.setSummary("No truth file loaded");
        }
        // Set on-click behavior to invoke the truth file selection activity dialog
        truthFileNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
                Intent intent = new Intent(TruthPositionPrefsActivity.this, FileSelectionActivity.class);
                Bundle bundle = new Bundle();
                // Browses the dynamic truth folder; the result goes through the same
                // checkbox-based choice as the static load.
                String path = app.getAppDynamicTruthFilePath();
                bundle.putString("folder", path);
                bundle.putString("operation", OPERATION_LOAD);
                intent.putExtras(bundle);  
                startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);
                return(true); 
            }
        });
 
        // Delete static truth file
        Preference deleteFileNamePref = findPreference("deleteStaticTruthFilePref");
        deleteFileNamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
                Intent intent = new Intent(TruthPositionPrefsActivity.this, FileSelectionActivity.class);
                Bundle bundle = new Bundle();
                // Deletion always browses the static truth folder, and OPERATION_DELETE routes the
                // result to the confirmation dialog.
                String path = app.getAppStaticTruthFilePath();
                bundle.putString("folder", path);
                bundle.putString("operation", OPERATION_DELETE);
                intent.putExtras(bundle);
                startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);
                return(true); 
            }
        });
        
        // Save static truth file using the GenericForm/EditTextField input utility
        Preference saveTruthFilePref = findPreference("saveStaticTruthFilePref");
        saveTruthFilePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
            public boolean onPreferenceClick(Preference preference) 
            {
                // The form pulls pending preference edits into config before showing. The
                // coordinates it displays and later writes are therefore the current preference
                // values, not only those applied at the last pause.
                GenericForm saveTruthFileNameForm = new GenericForm()
                {
                    EditTextField fileNameField = null;
                    
                    String truthFileName;
                    
                    String truthFileFullName = null;
                    
                    @Override 
                    protected void onCreate(Bundle savedInstanceState)
                    {
                        super.onCreate(savedInstanceState);
                        
                        SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();

                        // Pull any current changes from prefs
                        SetConfigFromPrefs(configParams);
                        
                        // Builds display text such as "lat: 37.5 long: -122.0 alt: 10.0"; it is
                        // shown read-only in the form.
                        String buff = "lat: " + Double.toString(configParams.getStaticTruthLat());
                        buff += " long: ";
                        buff += Double.toString(configParams.getStaticTruthLon());
                        buff += " alt: ";
                        buff += Double.toString(configParams.getStaticTruthAlt());
                        
                        setTitle("Save Truth File");
                        addTextField("coords", "Coordinates", buff);
                        // Prefilled with the stored static truth file name, which is the
                        // extension-free name of the last loaded or saved static file, or blank.
                        fileNameField = addEditTextField("truthFileNameField", "Truth file name", prefs.getString("staticTruthFileNamePref", ""));
                        addPositiveButtonField("Save");
                        addNegativeButtonField("Cancel");
                    }
                    @Override 
                    protected boolean onPositiveResponse() 
                    {
                        // Surrounding whitespace is ignored, so a name of only spaces counts as
                        // empty: a toast is shown and false is returned.
                        truthFileName = fileNameField.getText().trim();
                        if (truthFileName.length() == 0)
                        {
                            Toast toast = Toast.makeText(TruthPositionPrefsActivity.this, 
                                                    "No truth file name provided", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            return(false);
                        }
                        else
                        {
                            // The existence check uses the sanitized path. For example, "run#2"
                            // checks "<folder>/run_2.txt", so different typed names that sanitize
                            // alike count as the same file.
                            truthFileFullName = buildStaticTruthFilePath(truthFileName);
                            
                            if (doesTruthFileExist(truthFileFullName))
                            {
                                AlertDialog alertDialog = new AlertDialog.Builder(this.getContext()).create();
                                alertDialog.setTitle("Save truth file");
                                alertDialog.setMessage("File already exists, overwrite?");
                                // Yes saves using the raw field text. buildStaticTruthFilePath
                                // trims and sanitizes it the same way, so it writes to the path
                                // that was just checked.
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                                                        new DialogInterface.OnClickListener() 
                                {
                                    public void onClick(DialogInterface dialog, int which) 
                                    {
                                        saveStaticTruthFile(fileNameField.getText());
                                        finish();
                                    }
                                });
                                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                                                        new DialogInterface.OnClickListener() 
                                {
                                    public void onClick(DialogInterface dialog, int which) 
                                    {
                                        finish();
                                    }
                                });
                                alertDialog.show();
                                // Returns false while the overwrite dialog is pending; its Yes and
                                // No buttons decide what happens next.
                                return(false); 
                            }
                            else
                            {
                                // The file does not exist yet, so it is written at once and true
                                // is returned.
                                saveStaticTruthFile(truthFileName);
                                return(true);
                            }                       
                        }
                    }
                };
                saveTruthFileNameForm.show(TruthPositionPrefsActivity.this);

                return(true); 
            }
        });
    }
    
    @Override
    public void onResume() 
    {
        // When returning from FileSelectionActivity, onActivityResult runs before onResume. This
        // push therefore carries any just-loaded truth data and file name into prefs and
        // summaries.
        super.onResume();
        
        final DLTApplication app = (DLTApplication)getApplication();
        SessionConfigParams configParams = app.getSessionConfigParams();

        // Push current config params to prefs on open
        SetPrefsFromConfig(configParams);
    }

    /*
    * Whenever the screen exits, read all configuration fields and put into configParams object.
    */
    @Override
    public void onPause() 
    {
        // Pausing also happens while FileSelectionActivity is open. Edits reach config first, then
        // a load overwrites them, and onResume copies the result back, so loaded file values win
        // over unsaved edits.
        super.onPause();
        
        DLTApplication app = (DLTApplication)getApplication();
        // Push current prefs to config
        SetConfigFromPrefs(app.getSessionConfigParams());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    {
        super.onActivityResult(requestCode, resultCode, intent);
    	Bundle bundle;
    	String truthFileName;
    	String op;
    	
        // Checkbox states are read once on entry; they decide which loader handles a load result.
        CheckBoxPreference staticPref = (CheckBoxPreference) findPreference("useStaticTruthPref");
        CheckBoxPreference dynamicPref = (CheckBoxPreference) findPreference("useDynamicTruthPref");
        boolean useStaticTruth = staticPref.isChecked();
        boolean useDynamicTruth = dynamicPref.isChecked();
    	
        switch (requestCode) 
        {
        	case FILE_SELECTION_REQUEST_CODE:
        		if (resultCode == Activity.RESULT_OK)
        		{
        			// Extract file name and operation
        			bundle = intent.getExtras();
        	        // The result extras carry both the chosen path and the operation that was
        	        // requested.
        	        truthFileName = bundle.getString("file");
        			op = bundle.getString("operation");

        	        // Handle loading truth file
        			if (op.compareTo(OPERATION_LOAD) == 0)
        			{
        			    try
        			    {
                            // If both boxes are checked, the static loader wins; if neither is,
                            // nothing is loaded.
                            if (useStaticTruth)
                            {
                                // Invoke utility to load truth file data into config 
            				    loadStaticTruthFile(truthFileName);
                            }
                            else if (useDynamicTruth)
                            {
                                loadDynamicTruthFile(truthFileName);
                            }
        			    }
        			    catch(Exception e)
        			    {
        			        // Each loader wraps every failure in one generic exception. The user
        			        // sees a fixed dialog, and the log keeps the path and stack trace.
        			        String stackTrace = StackTrace.getStackTrace(e);
                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setTitle("Load File");
                            alertDialog.setMessage("Failed to load truth file.");
                            alertDialog.show();
                            Log.e(TAG, "Failed to load truth file '" + truthFileName + "' " +
                                                                " with error: " + e.toString() +
                                                                " stack: " + stackTrace);
        			    }
        			}

        			// Handle deleting truth file
        			if (op.compareTo(OPERATION_DELETE) == 0)
        			{
        				// Generate confirm dialog for deletion of file
        				deleteFileName = bundle.getString("file");
                        // The confirmation shows the name without folder or extension; for
                        // example, "/truth/site1.txt" appears as "site1".
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Delete truth file");
                        alertDialog.setMessage("Delete file " + getNameFromPath(deleteFileName) + "?");
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                                                    new DialogInterface.OnClickListener() 
                        {
                            public void onClick(DialogInterface dialog, int which) 
                            {
                                try
                                {
                                    // Reads the field at click time, so it deletes whichever path
                                    // the last delete pick stored.
                                    deleteTruthFile(deleteFileName);

                                    // Report deletion
                                    Toast toast = Toast.makeText(TruthPositionPrefsActivity.this, "File deleted", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                                catch(Exception e)
                                {
                                    String stackTrace = StackTrace.getStackTrace(e);
                                    AlertDialog alertDialog = new AlertDialog.Builder(TruthPositionPrefsActivity.this).create();
                                    alertDialog.setTitle("Delete File");
                                    alertDialog.setMessage("Failed to delete truth file.");
                                    alertDialog.show();
                                    Log.e(TAG, "Failed to delete truth file '" + deleteFileName + "'" + " with error: " + e.toString() + " stack: " + stackTrace);
                                }
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                                                    new DialogInterface.OnClickListener() 
                        {
                            // No only dismisses the dialog; the file is left alone.
                            public void onClick(DialogInterface dialog, int which) 
                            {
                            }
                        });
                        alertDialog.show();
        			}
        		}
        		break;
        	
        	default:
        		break;
        }
    }
    
    protected void deleteTruthFile(String path) throws Exception
    {
        File file = new File(path);
        // File.delete reports failure by returning false rather than throwing. It is turned into
        // an exception so the caller's catch shows the error dialog.
        if (!file.delete())
        {
            String errMsg = "Failed to delete truth file '" + path + "'";
            Log.e(TAG, errMsg);
            throw(new Exception(errMsg));
        }
    }
    
    /*
     * Handle loading truth file and updating fields with file data.
     */
	protected void loadStaticTruthFile(String path) throws Exception
	{
		BufferedReader in = null;
		// Writes straight into the application's shared config, so the values take effect without
		// going through prefs; onResume then copies them to the screen.
		SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();
		
       	try 
    	{
    	    in = new BufferedReader(new FileReader(path));
    		String inputLine;
    		String fields[];

    		// Advance past blank lines
    		inputLine = in.readLine();
    		// Leaves inputLine holding the first non-blank line, trimmed, or null if there is
    		// none. Lines after that one are never read.
    		while (inputLine != null)
    		{
    			inputLine = inputLine.trim();
    			if (inputLine.length() > 0)
    			{
    				break;
    			}
    			inputLine = in.readLine();
    		}
    		
    		// Non-blank line found?
    		if (inputLine == null)
			{
    			throw(new Exception("Truth file is empty"));
			}
    		
    		// Parse
	        fields = inputLine.split(" ");
	        // The line is split on single spaces, so "37.42 -122.08 10.5" gives three fields. Two
	        // spaces between values create an empty field, giving four fields, and the line is
	        // rejected.
	        if (fields.length != 3)
	        {
	        	throw(new Exception("Wrong number of fields in file"));
	        }
	        // Fields are stored as they parse, so a bad longitude leaves the new latitude in
	        // config. The file name is recorded only after all three values succeed.
	        configParams.setStaticTruthLat(Double.parseDouble(fields[0]));
	        configParams.setStaticTruthLon(Double.parseDouble(fields[1]));
	        configParams.setStaticTruthAlt(Double.parseDouble(fields[2]));

	        // If everything validates, extract filename and update state
	        File file = new File(path);
	        // Keeps the name without its folder and last extension; for example, "/x/site.v2.txt"
	        // becomes "site.v2".
	        String fileName = file.getName();
	        // Strip off file type extension, if present
	        int periodPos = fileName.lastIndexOf(".");
	        if (periodPos != -1)
	        {
	            fileName = fileName.substring(0, periodPos);
	        }
	        configParams.setStaticTruthFile(fileName);
	    } 
       	catch (Exception e) 
       	{
            // Every failure, including the empty-file and field-count cases, is logged with its
            // cause and replaced by one generic message. onActivityResult shows that message as a
            // dialog.
            Log.e(TAG, "loadTruthFile() failed with exception: " + e.toString(), e);
            throw(new Exception("Bad truth file, check format"));
	    }
		finally
		{
            // The reader is null if opening the file failed, so only a reader that was actually
            // opened gets closed.
            if (in != null)
            {
                in.close();
            }
		}
	}

    protected void loadDynamicTruthFile(String path) throws Exception
    {
        BufferedReader in = null;
        SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();
        
        try 
        {
            in = new BufferedReader(new FileReader(path));
            String inputLine;
            String fields[];

            // Read first line
            inputLine = in.readLine();
            
            configParams.getAutoCpiParams();
            int numEntries = 0;
            // Collects parsed entries; its size always equals numEntries.
            ArrayList<DynamicTruthEntry> entries = new ArrayList<DynamicTruthEntry>();
            
            // Entries are collected first and replace the stored list only after the whole file
            // parses, so after a failure the earlier entries are left in place.
            while (inputLine != null) 
            {
                // Remove spaces before and after line
                inputLine = inputLine.trim();

                // Parse
                fields = inputLine.split(",");
                // Lines are comma separated. Field 2 and field 3 give the time, fields 5 to 7 give
                // lat, lon and alt, fields 11 and 12 give speed, and field 22 gives heading. A
                // line whose fields are absent or fail to parse aborts the whole load. A blank
                // line, including a trailing one, splits into one empty field and is rejected
                // here.
                if (fields.length < 8)
                {
                    throw(new Exception("Wrong number of fields in file"));
                }
                
                DynamicTruthEntry dynTruthEntry = new DynamicTruthEntry();
                // The time is passed as an integer from field 2 and a double from field 3,
                // together in one call.
                dynTruthEntry.setUtcMsec(Integer.parseInt(fields[2]), Double.parseDouble(fields[3]));
                dynTruthEntry.setLat(Double.parseDouble(fields[5]));
                dynTruthEntry.setLon(Double.parseDouble(fields[6]));
                dynTruthEntry.setAlt(Float.parseFloat(fields[7]));
                dynTruthEntry.setSpeed(Float.parseFloat(fields[11]), Float.parseFloat(fields[12]));
                dynTruthEntry.setHeading(Float.parseFloat(fields[22]));
    	        entries.add(dynTruthEntry);
                
                numEntries++;
                
                // Move to next line
                inputLine = in.readLine();
            }
            
            // Any entry found?
            if (numEntries == 0)
            {
                // Reached only for a file with no lines at all, because any blank line already
                // throws above.
                throw(new Exception("Truth file is empty"));
            }

            // Clear old dynamic truth entries
            configParams.clearDynTruthEntries();
            // The stored list is replaced only here, after every line has parsed.
            for (DynamicTruthEntry entry : entries)
            {
                configParams.addDynTruthEntry(entry);
            }

            // If everything validates, extract filename and update state
            File file = new File(path);
            String fileName = file.getName();
            // Strip off file type extension, if present
            int periodPos = fileName.lastIndexOf(".");
            if (periodPos != -1)
            {
                fileName = fileName.substring(0, periodPos);
            }
            // The extension-free name is stored through the AutoCpi params object, stripped the
            // same way as in the static loader.
            configParams.getAutoCpiParams().setDynamicTruthFile(fileName);
        } 
        catch (Exception e) 
        {
            // As in the static loader, the cause is logged and one generic message is thrown to
            // onActivityResult.
            Log.e(TAG, "loadTruthFile() failed with exception: " + e.toString(), e);
            throw(new Exception("Bad truth file, check format"));
        }
        finally
        {
            if (in != null)
            {
                in.close();
            }
        }
    }
    
    // Determine and return full path of static truth file given provided file name (no path)
    protected String buildStaticTruthFilePath(String name)
    {
    	// Turns a typed name into a full path in the static truth folder. For example, " Site
    	// #1.txt " becomes "<folder>/Site _1.txt".
    	String truthFileDir = DLTApplication.getInstance().getAppStaticTruthFilePath();
    	String trimmed = name.trim();
        // Everything from the first ".txt" onward is dropped, so "site.txt" gives "site" and
        // "a.txt.bak" gives "a". Names without ".txt" keep any other dots, which the next step
        // replaces.
        String fileName = trimmed.contains(".txt") ? 
        					trimmed.substring(0, trimmed.indexOf(".txt")) :
        						trimmed;
        // Every character that is not an ASCII letter, digit or space becomes "_", then ".txt" is
        // appended. For example, "north/pt#1" gives "north_pt_1.txt" and "a.b" gives "a_b.txt", so
        // the file always lands directly in the folder.
        fileName = fileName.replaceAll("[^A-Za-z0-9\\x20]", "_") + ".txt";
        String truthFileFullName = truthFileDir + "/" + fileName;
        return(truthFileFullName);
    }
    
    // This function assumes the path is constructed as follows: <folder path>/<name>.<extension>
    // it extracts the name by stripping off the folder path and file extension, if present.
    protected String getNameFromPath(String path)
    {
        // Look for begin/end markers
        int startIndex = path.lastIndexOf("/") + 1;
        // startIndex is 0 when there is no "/", because lastIndexOf returns -1. For example,
        // "/truth/site1.txt" gives "site1".
        int endIndex = path.lastIndexOf(".");
        // No extension in the file name: keep the rest of the path
        if (endIndex < startIndex)
        {
            // Also covers a dot that is only in the folder. For "/a.b/name", the dot is at 2 and
            // the start is at 5, so the result is "name".
            endIndex = path.length();
        }
        return(path.substring(startIndex, endIndex));
    }
    
    // See if the truth file exists
    protected boolean doesTruthFileExist(String pathName)
    {
        File file = new File(pathName);
        return(file.exists());
    }

    protected void saveStaticTruthFile(String name)
    {
        BufferedWriter out = null;
        SessionConfigParams configParams = DLTApplication.getInstance().getSessionConfigParams();
        
        // safeName is the sanitized name without ".txt"; for example, "Site #1" gives path
        // "<folder>/Site _1.txt" and safeName "Site _1".
        String pathName = buildStaticTruthFilePath(name);
        String safeName = getNameFromPath(pathName);
        
    	// FileWriter replaces any existing file of that name, which is why the save form asks
    	// before overwriting.
    	try
    	{
            // Pull any current changes from prefs
            SetConfigFromPrefs(DLTApplication.getInstance().getSessionConfigParams());
    	
    		// Create file
    		out = new BufferedWriter(new FileWriter(pathName));
    	    // Writes one line of three values separated by single spaces, in Double.toString form,
    	    // such as "37.5 -122.0 10.0". This is exactly the format loadStaticTruthFile parses.
    	    String buff = Double.toString(configParams.getStaticTruthLat());
    	    buff += " ";
    	    buff += Double.toString(configParams.getStaticTruthLon());
    	    buff += " ";
    	    buff += Double.toString(configParams.getStaticTruthAlt());
    	    buff += "\n";
    	    // Flushing here lets a failed write reach the catch before the name is recorded.
    	    out.write(buff);
    	    out.flush();
           
    	    // Convenience, keep the file name stored away for future use.
    	    configParams.setStaticTruthFile(safeName);

    	    // Propagate to preferences
            SetPrefsFromConfig(configParams);
        } 
    	catch (Exception e) 
    	{
            // On failure, the name is not recorded, a toast is shown, and the return skips the
            // success toast; finally still closes the writer.
            Log.e(TAG, "saveTruthFile() failed with exception: " + e.toString(), e);
            Toast toast = Toast.makeText(TruthPositionPrefsActivity.this, "Error saving truth file", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
			return;
	    }
		finally
		{
            // Close errors are only logged, so they do not replace the outcome already reported.
            if (out != null)
            {
            	try
            	{
                    out.close();
            	}
            	catch(Exception e)
            	{
                    Log.e(TAG, "saveTruthFile() failed with exception on close: " + e.toString(), e);
            	}
            }
        }
    	
    	// Report filename
	    Toast toast = Toast.makeText(TruthPositionPrefsActivity.this, "truth file " + safeName + " saved", Toast.LENGTH_LONG);
	    // Reached only when the try block completed, so the toast names the file that was written.
	    toast.setGravity(Gravity.CENTER, 0, 0);
	    toast.show();
    }
}
