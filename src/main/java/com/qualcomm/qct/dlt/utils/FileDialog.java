/*
 * Lets the user browse directories in a list dialog and returns the chosen file's path to the
 * caller. onCreate reads the start path and name filter from the intent extras and shows the
 * dialog. onCreateDialog rebuilds the listing through loadFileList each time. Tapping a folder
 * moves into it and opens a new dialog; tapping a file returns its path under FILE_PATH with
 * RESULT_OK. Cancelling returns an empty path, also with RESULT_OK.
 */
package com.qualcomm.qct.dlt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.qualcomm.qct.dlt.R;

import java.io.File;
import java.io.FilenameFilter;

public class FileDialog extends Activity {

	/**
	 * mFileList holds the displayed names, index-aligned with items; mPath is the current
	 * directory.
	 */
	private String[] mFileList;
	private File mPath;
	private String mChosenFile;
	private static final int DIALOG_LOAD_FILE = 1000;

    public static final String DEFAULT_PATH = "/sdcard";
    public static final String DEFAULT_FILTER = "";
    
    /**
     * START_PATH and FILTER are read in onCreate; FILE_PATH carries the result back.
     */
    public static final String PATH_KEY = "START_PATH";
    public static final String FILTER_KEY = "FILTER";
    public static final String PATH_RESULT_KEY = "FILE_PATH";
	
	private String mFilterType;
	
	/**
	 * Creates the current directory if needed, then lists subdirectories and entries whose names
	 * contain the filter. It sorts them, prepends ".." unless at the root, and builds an icon Item
	 * per name. A mkdirs SecurityException is only logged; if the path still doesn't exist, the
	 * list is empty.
	 */
	private void loadFileList() {
		try {
			mPath.mkdirs();
		}
		catch(SecurityException e) {
			Log.e("TAG", "unable to write on the sd card " + e.toString());
		}
		if(mPath.exists()) {
			FilenameFilter filter = new FilenameFilter() {		
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return filename.contains(mFilterType) || sel.isDirectory();
				}				
			};
			
			String[] fList = mPath.list(filter);
			
			// sort entries: folders first, then by name
			if (fList != null) {
				// Pairwise pass: for each i, every later j is compared. They swap when i is a file
				// and j a folder, or when both are the same kind and i's lower-cased name sorts
				// after j's. Paths are rebuilt on each compare because the array holds only names.
				for (int i=0; i<fList.length; i++) {
					for (int j=i; j<fList.length; j++) {
						String e1 = fList[i];
						String e2 = fList[j];
						File f1;
						File f2;
						if (e1.equals("..")) {
							f1 = mPath.getParentFile();
						}
						else {
							// A name ending in '/' is appended as is; others get a separator
							// first.
							if (e1.charAt(e1.length()-1) == '/') {
								f1 = new File(mPath.toString() + e1);							
							}
							else {
								f1 = new File(mPath.toString() + "/" + e1);
							}
						}
						if (e2.equals("..")) {
							f2 = mPath.getParentFile();
						}
						else {
							if (e2.charAt(e2.length()-1) == '/') {
								f2 = new File(mPath.toString() + e2);							
							}
							else {
								f2 = new File(mPath.toString() + "/" + e2);
							}
						}	
						// folder first
						if (!f1.isDirectory() && f2.isDirectory()) {
							String tmp = fList[j];
							fList[j] = fList[i];
							fList[i] = tmp;
						}
						// compare file names
						else if (f2.isDirectory() || !f1.isDirectory()) {
							if (fList[i].toLowerCase().compareTo(fList[j].toLowerCase()) > 0) {
								String tmp = fList[j];
								fList[j] = fList[i];
								fList[i] = tmp;
							}
						}
					}
				}
			}
			
			// The root has no parent, so no ".." is added there. Elsewhere, a null listing still
			// yields a list holding just "..".
			if(mPath.toString().equals("/")) {
				mFileList = (fList != null ? fList : new String[0]);
			}
			else {
				if (fList != null) {
					mFileList = new String[fList.length+1];
					mFileList[0]=("..");
					for (int i=0; i<fList.length; i++) {
						mFileList[i+1] = fList[i];
					}
				}
				else {
					mFileList = new String[1];
					mFileList[0] = "..";
				}
			}
		}
		else {
			mFileList = new String[0];
		}
		
		// To pick icons, mPath is pointed at each entry in turn to test whether it is a directory,
		// then restored from mPathStore so the current directory is unchanged. mChosenFile is left
		// at the last name.
		items = new Item[mFileList.length];
		for (int i=0; i<mFileList.length; i++) {
			File mPathStore = mPath;

			mChosenFile = mFileList[i];

			if (mChosenFile.equals("..")) {
				mPath = mPath.getParentFile();
			}
			else {
				if(mChosenFile.charAt(mChosenFile.length()-1) == '/') {
					mPath = new File(mPath.toString() + mChosenFile);
				}
				else {
					mPath = new File(mPath.toString() + "/" + mChosenFile);
				}
			}
			
			if (mFileList[i].equals("..")) {
				items[i] = new Item(mFileList[i], android.R.drawable.ic_menu_revert);
			}
			else if (mPath.isDirectory()) {
				items[i] = new Item(mFileList[i], R.drawable.folder);
			}
			else {
				items[i] = new Item(mFileList[i], R.drawable.file);
			}
			
			mPath = mPathStore;
		}
	}

	/**
	 * Each call lists the current mPath again, so the title and entries follow navigation.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		loadFileList();
		
		switch(id) {
		case DIALOG_LOAD_FILE:
			builder.setTitle("Choose your file - " + mPath);
			if(mFileList == null) {
				Log.e("TAG", "Showing file picker before loading the file list");
				dialog = builder.create();
				return dialog;
			}
			
			// Uses the platform's select_dialog_item layout and puts each Item's icon to the left
			// of its text, which comes from Item.toString.
			ListAdapter adapter = new ArrayAdapter<Item>(this,
        		android.R.layout.select_dialog_item,android.R.id.text1,items){
        			public View getView(int position, View convertView, ViewGroup parent) {
        				//creates view
        				View view = super.getView(position, convertView, parent);
        				TextView textView = (TextView) view.findViewById(android.R.id.text1);
        				//put the image on the text view
        				textView.setCompoundDrawablesWithIntrinsicBounds(items[position].icon,0,0,0);

        				//add margin between image and text (support various screen densities)
        				int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
        				textView.setCompoundDrawablePadding(dp5);

        				return view;
        			}
        	};
			
		    // Resolves the tapped name against mPath the same way loadFileList does. A directory,
		    // including "..", becomes the new mPath and a fresh dialog is built for it. A file's
		    // full path is returned and the activity finishes.
		    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	mChosenFile = mFileList[which];
		            if (mChosenFile.equals("..")) {
		            	mPath = mPath.getParentFile();
					}
					else {
						if(mChosenFile.charAt(mChosenFile.length()-1) == '/')
							mPath = new File(mPath.toString() + mChosenFile);
						else
							mPath = new File(mPath.toString() + "/" + mChosenFile);
					}
		            
		        	if(mPath.isDirectory()) {
		        		onCreateDialog(DIALOG_LOAD_FILE);
		        	}
		        	else {
		        		Intent resultIntent = new Intent();
		        		resultIntent.putExtra(PATH_RESULT_KEY, mPath.toString());
		        		setResult(RESULT_OK, resultIntent);
		        		finish();
		        	}
		        }
		    });
		    break;
		}
		// show() builds and displays the dialog; the cancel listener is attached to it afterwards.
		dialog = builder.show();
		
		// Back or an outside tap reports RESULT_OK with an empty FILE_PATH, so callers must test
		// the path, not the result code.
		DialogInterface.OnCancelListener ocl = new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                
                Intent resultIntent = new Intent();
                resultIntent.putExtra(PATH_RESULT_KEY, "");
                setResult(RESULT_OK, resultIntent);
                
                finish();
            }
        };
        
        dialog.setOnCancelListener(ocl);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is used without a check, so the launching intent must carry an extras
		// bundle; missing keys fall back to the defaults.
		String specifiedPath = getIntent().getExtras().getString(PATH_KEY);
        specifiedPath = (specifiedPath == null ? DEFAULT_PATH : specifiedPath);
		
        mFilterType = getIntent().getExtras().getString(FILTER_KEY);
        mFilterType = (mFilterType == null ? DEFAULT_FILTER : mFilterType);
		
		mPath = new File(specifiedPath);
		showDialog(DIALOG_LOAD_FILE);
	}
	
	/**
	 * Pairs a name with a drawable resource id; toString returns the name, which ArrayAdapter
	 * displays.
	 */
	private class Item
	{
	   public String file;
	   public int icon;  
	   public Item(String file, Integer icon)
	   {
	    this.file = file;
	    this.icon = icon;
	   }
	   
	   @Override
	   public String toString() {
	    return file;
	   }
	}
	
	/**
	 * Empty until loadFileList fills it. getView indexes it by list position, so it must stay
	 * aligned with mFileList.
	 */
	Item[] items = {};
}
