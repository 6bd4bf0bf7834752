/*
 * Shows the entries of a session folder as a list, each with its name and size in kilobytes, and
 * acts on an entry only through a long-press context menu. onCreate reads the start folder and an
 * operation value from the intent extras, then calls getDir. getDir rebuilds two parallel lists in
 * the same order: pathList holds each entry's path and itemList its display text, so a menu
 * position indexes both. onContextItemSelected dispatches on the chosen item's title to delete one
 * entry or all of them, show an entry's config summary or file list, or rename it. Deletes and
 * successful renames call getDir on sessionFolder to refresh the list.
 */
package com.qualcomm.qct.dlt;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qct.dlt.utils.GenericForm;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.locsession.standard.SessionConfigParams;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Extension of the File Selection Activity class is used for the main session manager
 * window.
 *
 */

public class FileSelectionActivityExt extends FileSelectionActivity {

    /**
     * Log tag for every Log.e call in the exception handlers below.
     */
    static final String TAG = FileSelectionActivityExt.class.getSimpleName();
    
    /**
     * Intent extra keys; OPERATION_PARAM and OPERATION_RESULT_PARAM share the same string, and
     * only OPERATION_PARAM and FOLDER_PARAM are read here.
     */
    public static final String OPERATION_PARAM = "operation";
    public static final String FOLDER_PARAM = "folder";
    public static final String FILE_RESULT_PARAM = "file";
    public static final String OPERATION_RESULT_PARAM = "operation";

    @Override
    public void onCreate(Bundle savedInstanceParams)
    {
        super.onCreate(savedInstanceParams);
        // The layout must provide the list view and the R.id.path text view that myPath is bound
        // to below.
        setContentView(R.layout.filelist);

        ListView listView = getListView();
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        
        // The launching intent must carry extras holding the folder path, because b is
        // dereferenced without a null check.
        Bundle b = getIntent().getExtras();
        String folder = b.getString(FOLDER_PARAM);
        operation = b.getString(OPERATION_PARAM);

        myPath = (TextView) findViewById(R.id.path);
        // Long-press opens the session menu; this is the only way to act on an entry, since item
        // clicks are ignored.
        registerForContextMenu(listView);
        // Runs after myPath is assigned, because getDir writes the location text into it first.
        getDir(folder);
    }
    
    /**
     * 
     * Item clicks are ignored; sessions are handled through the context menu.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
    
    /**
     * 
     * The contextual menu to select a session
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    								ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The titles defined in this menu resource must match, character for character, the
        // strings compared in onContextItemSelected, or a selection does nothing.
        inflater.inflate(R.menu.sessionmgmntmenu, menu);
        menu.setHeaderTitle("Delete/View Session...");
    }
    
    /**
     * 
     * Override the current getDir behavior, arrange the appropriate listing of sub-folders and files
     */
    @Override
    protected void getDir(String dirPath)
    {
        // The location label is updated before the checks, so it shows the path even when the
        // directory is rejected below.
        myPath.setText("Location: " + dirPath);
        // Fresh lists on every call, so a refresh replaces the old entries, and the adapter set at
        // the end is bound to these new instances.
        itemList = new ArrayList<String>();
        pathList = new ArrayList<String>();
        File f = new File(dirPath);
        // On a missing directory the lists stay empty and no new adapter is set; exitWithErrorMsg
        // comes from the parent class.
        if(f.exists() == false) {
            exitWithErrorMsg("Non-existent directory: '" + dirPath + "'");
            return;
        }
        // listFiles returns null when the path is not a directory or cannot be read, which the
        // next check reports.
        File[] files = f.listFiles();
        if (files == null) {
            exitWithErrorMsg("Unreadable directory: '" + dirPath + "'");
            return;
        }
        if (!dirPath.equals(root))
        {
        }
        // Entries keep the order listFiles returns, with no sorting; pathList and itemList are
        // appended in step so a list position maps to the same entry in both.
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            pathList.add(file.getPath());
            if (file.isDirectory()) {
            	// Add the folder size....
            	String[] cntr = file.list();

        		long totCfgSize = 0;
            	for (int idx = 0; cntr != null && idx < cntr.length; idx++) {
	        		File fl  = new File(file.getAbsolutePath() + "/" + cntr[idx]);
            		if (fl.isFile() == false)
            			continue;
            		totCfgSize += fl.length();
            	}
            	// For example, files of 1024 and 512 bytes sum to 1536, shown as "run1/" with
            	// "(1.5 Kb)" on the next line.
            	String cfgEntryStr = String.format("\n %s/\n(%.1f Kb)", file.getName(), (float)totCfgSize/1024);
                itemList.add(cfgEntryStr);

            } else {
            	// Plain files show their own length; for example, 2560 bytes becomes "(2.5 Kb)".
            	long fileSize = file.length();
            	String cfgEntryStr = String.format("\n %s\n(%.1f Kb)", file.getName(), (float)fileSize/1024);
                itemList.add(cfgEntryStr);
            }
        }
        
        // Each itemList string becomes one row, rendered with the filelistrow layout.
        ArrayAdapter<String> fileList = new ArrayAdapter<String>(this,
               R.layout.filelistrow, itemList);    
        
        setListAdapter(fileList);
    }
    
    /**
     * Recursively delete the directory
     * @param fObj file or directory to delete
     * @return true for success, false for error
     */
    public boolean deleteDirectory(File fObj) {
        // Files are deleted directly; directories are emptied depth-first and then removed. A
        // child that fails to delete leaves the parent non-empty, so the parent's delete, and the
        // result, is false. A path that is neither a file nor a directory, such as a missing one,
        // returns false.
        if (fObj.isFile())
        	return (fObj.delete());
       	else if (fObj.isDirectory()) {
       		File[] children = fObj.listFiles();
       		if (children != null) {
       			for (File f : children)
       				deleteDirectory(f);
       		}
	       	
	       	return fObj.delete();
	    }
       	
       	return false;
    }
    
    /**
     * 
     * Handle the session manager context menu...
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
      // info.position is the long-pressed row, which matches the same index in pathList because
      // getDir filled both lists in step.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
      
      String selection = item.getTitle().toString();
      String sessionPath = pathList.get(info.position);
      
  	  if (selection.compareTo("Delete Session") == 0) {
  		try {
	  		// Declared final so the Yes listener below can use it after this method returns.
	  		final File f  = new File(sessionPath);
	  		if (f.exists()) {
	  	        AlertDialog alertDlg = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
	  	        alertDlg.setTitle("WARNING");
	  	        String message = "Are you sure you want to delete '" + sessionPath + "'?";
	  	        alertDlg.setMessage(message);
	  	        // Not cancelable, so the dialog closes only through the Yes or No buttons.
	  	        alertDlg.setCancelable(false);
	          
	  	        alertDlg.setButton("Yes", new DialogInterface.OnClickListener() {
	  	          public void onClick(DialogInterface dialog, int id) {
	  	  	        // This second dialog is shown only when the delete fails; on success the
	  	  	        // listing is refreshed directly.
	  	  	        AlertDialog alertDlg = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
	  		  	        boolean deletion = false;
	  		  	        if (deleteDirectory(f))
	  		  	        	deletion = true;
	  		  	  
	  			  	    if (!deletion) {
	  			  	      alertDlg.setTitle("ERROR");
		  			  	  String errStr = "Error deleting file!";
	  			  	      alertDlg.setMessage(errStr);
	  		    		  alertDlg.setButton("OK", new DialogInterface.OnClickListener(){
	  				        public void onClick(DialogInterface dialog, int id) {
	  		    			    // The listing is refreshed only after the user dismisses the
	  		    			    // error, so partially deleted content shows up then.
	  		    			    getDir(sessionFolder);
	  				        }
	  			  	      });
	  		  	  
	  		  	          alertDlg.show();
	  			  	    } else {
	  			  	        // Refresh the listing after the delete...
	  			  	        getDir(sessionFolder);
	  			  	    }
	                  }
	  	          });
	  	  
	  	          alertDlg.setButton2("No", new DialogInterface.OnClickListener() {
	  	              public void onClick(DialogInterface dialog, int id) {
	  	                    dialog.cancel();
	  	              }
	  	          });
	  	  
	  	          alertDlg.show();
	  		} else {
	  	          // The selected path no longer exists on disk; the OK button only dismisses this
	  	          // notice.
	  	          AlertDialog alertDlg = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
	  	          alertDlg.setTitle("ERROR");
	  	          String message = "Unable to delete '" + sessionPath + "'?";
	  	          alertDlg.setMessage(message);
	
		          alertDlg.setButton("OK", new DialogInterface.OnClickListener() {
			          public void onClick(DialogInterface dialog, int id) {
		              }
		          });
		  	  
		          alertDlg.show();
	  		}
    	} catch (Exception ex) {
        	// Any exception while building or showing the confirmation is logged with its full
        	// stack trace, and the user sees a generic message.
        	String str = StackTrace.getStackTrace(ex);
        	
            AlertDialog alertDialog = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
            alertDialog.setTitle("Load File");
            alertDialog.setMessage("Failed to delete session.");
            alertDialog.show();
           
            Log.e(TAG, "Failed to delete session with error: " + ex.toString() + " stack: " + str);
    		}
    	}
  	  else if (selection.compareTo("Delete All Sessions") == 0) {
  		try {
	        AlertDialog alertDlg = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
	        alertDlg.setTitle("WARNING");
	        String message = "Are you sure you want to delete ALL SESSIONS?";
	        alertDlg.setMessage(message);
	        alertDlg.setCancelable(false);
        
	        alertDlg.setButton("Yes", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	  	        AlertDialog alertDlg = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
	        	boolean deletion = false;
	        	// Walks every path in the current listing, including plain files, and stops at the
	        	// first entry that fails to delete.
	        	int listSize = pathList.size();
	        	
	        	for (int idx = 0;idx<listSize;idx++) {
	        		final File f  = new File(pathList.get(idx));
			        	
			        deletion = deleteDirectory(f);
				        
			        if (!deletion) {
				        alertDlg.setTitle("ERROR");
		  			  	String errStr = "Error deleting session directory!";
					    alertDlg.setMessage(errStr);
				    	alertDlg.setButton("OK", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
				    		    getDir(sessionFolder);
				            }
				        });
				  	  
				        // The error dialog's OK button refreshes the list again, on top of the
				        // refresh just after the loop.
				        alertDlg.show();
				        break; // Exit loop if there's a failure...
			        }
	        	}
	        	
	        	// Always runs after the loop, so the listing reflects whatever was deleted even if
	        	// the loop broke early.
	        	getDir(sessionFolder);
	          }
	        });
	  	  
	        alertDlg.setButton2("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                  dialog.cancel();
	            }
	        });
	  	    
	        alertDlg.show();
  		} catch (Exception ex) {
        	String str = StackTrace.getStackTrace(ex);
        	
            AlertDialog alertDialog = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
            alertDialog.setTitle("Load File");
            alertDialog.setMessage("Failed to delete session.");
            alertDialog.show();
           
            Log.e(TAG, "Failed to delete session with error: " + ex.toString() + " stack: " + str);
  		}
    	}
  	  else if (selection.compareTo("View Session Info") == 0) {  		
  		try {
  			// Read the directory and find the config setting file....
  			File f  = new File(sessionPath);
  			String str = "";
  			String[] cntr = f.list();
  			if (cntr != null)
  			{
  				for (int idx = 0; idx < cntr.length; idx++) {
  		    		// Takes the first entry whose name contains ".properties" anywhere in it, not
  		    		// only at the end; if there is none, str stays empty and the dialog has no
  		    		// message.
  		    		if (cntr[idx].contains(".properties")) {
  		    			// Loads the session settings from that file using the application
  		    			// instance, and displaySettings supplies the summary text.
  		    			SessionConfigParams cfg = new SessionConfigParams(DLTApplication.getInstance());
  		    			cfg.ReadFromFile(f.getAbsolutePath() + "/" + cntr[idx]);
  		    			str = cfg.displaySettings();
  		    			break;
  		    		}
  				}
  			}
  			
            AlertDialog alertDialog = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
            alertDialog.setTitle("Config Summary");
            alertDialog.setMessage(str);
            alertDialog.show();
  		} catch (Exception ex) {
        	String str = StackTrace.getStackTrace(ex);
        	
            AlertDialog alertDialog = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
            alertDialog.setTitle("View Info");
            alertDialog.setMessage("Error reading directory.");
            alertDialog.show();
           
            Log.e(TAG, "Failed to delete session with error: " + ex.toString() + " stack: " + str);
    		}
    	}
  	  else if (selection.compareTo("View File List") == 0) {
  		try {
  			// List the contents of the session directory
  			File f  = new File(sessionPath);
  			String str = "";
  			String[] cntr = f.list();
  			// A null from list(), for example when the entry is a plain file, leaves the message
  			// empty.
  			if (cntr != null) {
  				for (int idx = 0; idx < cntr.length; idx++) {
  		    		// Each name gets a ">" prefix and a newline; for example, a.txt and b.log give
  		    		// ">a.txt\n>b.log\n".
  		    		str += ">" + cntr[idx] + "\n";
  				}
  			}
  			
            AlertDialog alertDialog = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
            alertDialog.setTitle("File List");
            alertDialog.setMessage(str);
            alertDialog.show();
  		} catch (Exception ex) {
        	String str = StackTrace.getStackTrace(ex);
        	
            AlertDialog alertDialog = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
            alertDialog.setTitle("View Info");
            alertDialog.setMessage("Error reading directory.");
            alertDialog.show();
           
            Log.e(TAG, "Failed to delete session with error: " + ex.toString() + " stack: " + str);
    		}
    	}
  	  else if (selection.compareTo("Rename Session") == 0) {
	        String [] tokens;
	        tokens = sessionPath.split("/");
	        final String sessName;
	        // The session name is the last path component; for example, "/sdcard/sessions/run1"
	        // gives "run1". Java's split drops trailing empty strings, so a trailing slash still
	        // yields "run1".
	        sessName = tokens[tokens.length - 1];
	        // A final copy, so the anonymous form below can read the old path.
	        final String oldSessionPath = sessionPath;
	        
		try {
		    // The anonymous form keeps its state in these fields: onCreate builds the input field,
		    // and onPositiveResponse later reads it.
		    GenericForm renameSessionForm = new GenericForm() {
			final String sessionName = sessName;
			EditTextField sessionNameField = null;
			
			String newSessionName;
			String newFullName = null;
			
			@Override
			protected void onCreate(Bundle savedInstanceState) {
			    super.onCreate(savedInstanceState);
			    setTitle("Rename Session");
			    // The field is pre-filled with the current name, so the user edits it rather than
			    // retyping it.
			    sessionNameField =
				addEditTextField( "sessionNameField",
						  "New Session Name",
						  sessionName );
			    addPositiveButtonField("Rename");
			    addNegativeButtonField("Cancel");
			}
			@Override
			protected boolean onPositiveResponse() {
			    newSessionName = sessionNameField.getText().trim();
                // A name that is blank after trimming is rejected with a toast, and the method
                // returns false without touching the disk.
                if (newSessionName.length() == 0) {
                    Toast noSessname_toast = Toast.makeText(FileSelectionActivityExt.this,
                            "No session name provided", Toast.LENGTH_LONG);
                    noSessname_toast.setGravity(Gravity.CENTER, 0, 0);
                    noSessname_toast.show();
                    return false;
                }
                
			    // For example, "/sdcard/sessions/run1" with "run2" yields "/sdcard/sessions/run2",
			    // so the session stays in the same parent folder.
			    newFullName = FileSelectionActivityExt.this.buildNewSessionPath(oldSessionPath, newSessionName);
			    // If the target name exists, the rename is refused and false is returned, so no
			    // existing session is overwritten.
			    if (FileSelectionActivityExt.this.doesSessionDirExist(newFullName)) {
				AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
				alertDialog.setTitle("Rename Session");
				alertDialog.setMessage("Session name already exists");
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
						      new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					      }
				    });
				alertDialog.show();
				return false;
			    } else {
				boolean rc = FileSelectionActivityExt.this.renameSession(oldSessionPath, newFullName);
				if (rc) {
				    Toast rename_toast = Toast.makeText(FileSelectionActivityExt.this,
							"Session renamed successfully", Toast.LENGTH_LONG);
				    rename_toast.setGravity(Gravity.CENTER, 0, 0);
				    rename_toast.show();
				    // The listing is refreshed only when the rename succeeded.
				    FileSelectionActivityExt.this.getDir(FileSelectionActivityExt.this.sessionFolder);
				} else {
				    Toast rename_toast = Toast.makeText(FileSelectionActivityExt.this,
							"Error renaming session", Toast.LENGTH_LONG);
				    rename_toast.setGravity(Gravity.CENTER, 0, 0);
				    rename_toast.show();
				}
				// Returns true once a rename has been attempted, whether it succeeded or not; the
				// toast reports the outcome.
				return true;
			    }
			}
		    };
		    // The form is shown with this activity as its host.
		    renameSessionForm.show(this);
		} catch (Exception ex) {
		    String str = StackTrace.getStackTrace(ex);
		    
		    AlertDialog alertDialog = new AlertDialog.Builder(FileSelectionActivityExt.this).create();
		    alertDialog.setTitle("Rename Session");
		    alertDialog.setMessage("Error encountered.");
		    alertDialog.show();
		    
		    Log.e(TAG, "Failed to delete session with error: " + ex.toString() + " stack: " + str);
		}
	    }
		
      // Returns true for every selection, so the menu event is reported as handled even when the
      // title matches no branch.
      return true;
    }

    protected boolean renameSession(String oldFullPath, String newFullPath) {
	File oldFile =
	    new File(oldFullPath);
	File newFile =
	    new File(newFullPath);
	// File.renameTo reports failure by returning false rather than throwing, and that value is
	// passed straight to the caller.
	return oldFile.renameTo(newFile);
    }
    
    protected boolean doesSessionDirExist(String pathName) {
	File file = new File(pathName);
	// Any existing file or directory at the path counts, not only session folders.
	return file.exists();
    }

    /**
     * Replaces the last "/"-separated component of path with name and keeps the leading components
     * in order.
     */
    protected String buildNewSessionPath(String path, String name) {
        String [] folders;
        int i;
        String newPath = "";

        // A leading slash produces an empty first token, which the loop turns back into "/"; for
        // example, "/a/b" becomes "", "a", "b" and rebuilds as "/a/" before the name is appended.
        folders = path.split("/");
        for (i = 0; i < folders.length - 1; i++) {
            newPath = newPath + folders[i];
            newPath = newPath + "/";
        }
        // A path with no slash leaves newPath empty after the loop, so the result is just name.
        newPath = newPath + name;
        return newPath;
    }
}
