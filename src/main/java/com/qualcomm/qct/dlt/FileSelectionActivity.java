package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * @file FileSelectionActivity.java
 *
 * @brief This widget displays the file system at a designated level
 *        and lets the user select a file as its output.
 ******************************************************************************/

public class FileSelectionActivity extends ListActivity
{
	/**
	 * The operation is returned under the same "operation" key it arrived under, so the caller can
	 * match the result to its request.
	 */
	public static final String OPERATION_PARAM        = "operation";
	public static final String FOLDER_PARAM           = "folder";
	public static final String FILE_RESULT_PARAM      = "file";
	public static final String OPERATION_RESULT_PARAM = "operation";

	/**
	 * These are parallel lists: the entry at index n in itemList is the display text for the path
	 * at index n in pathList.
	 */
	protected List<String> itemList = null;
	protected List<String> pathList = null;

	protected TextView myPath;
	
	protected String root = "/";
	protected String operation = "";
	protected String sessionFolder = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filelist);
		getListView().setBackgroundColor(Color.TRANSPARENT);
		getListView().setCacheColorHint(Color.TRANSPARENT);

		// The caller must pass extras containing FOLDER_PARAM. Without them, the bundle or the
		// folder is null and setup fails.
		Bundle bundle = getIntent().getExtras();
		String folder = bundle.getString(FOLDER_PARAM); 
		sessionFolder = folder;

		operation = bundle.getString(OPERATION_PARAM); 
		
		myPath = (TextView) findViewById(R.id.path);
		getDir(folder); 


	}

	/******************************************************************
	 * @function getDir
	 * 
	 * @brief Reset data model prior to navigating a directory tree node.

	 * @return (none)
	 *
	 ******************************************************************/
	protected void getDir(String dirPath) 
	{
		// The location is shown before the checks, so it stays visible behind an error dialog.
		myPath.setText("Location: " + dirPath);

		// Fresh lists are created on each call, so entries from an earlier directory never remain.
		itemList = new ArrayList<String>();
		pathList = new ArrayList<String>();

		File f = new File(dirPath); 

		if (!f.exists())
		{
			exitWithErrorMsg("Non-existent directory: '" + dirPath + "'");
			return;
		}

		File[] files = f.listFiles();

		// listFiles() yields null for non-directories or unreadable directories
		if (files == null)
		{
			exitWithErrorMsg("Unreadable directory: '" + dirPath + "'");
			return;
		}

		if (!dirPath.equals(root)) 
		{
		}

		// The list keeps whatever order listFiles() returns.
		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];

			pathList.add(file.getPath());

			if (file.isDirectory()) {
				// The surrounding newlines make each row taller. A trailing slash marks a
				// directory.
				itemList.add("\n" + file.getName() + "/\n");
			} else {
				itemList.add("\n" + file.getName() + "\n");
			}
		}

		ArrayAdapter<String> fileList = new ArrayAdapter<String>(this, R.layout.filelistrow, itemList);

		setListAdapter(fileList); 

	}

	/******************************************************************
	 * @function exitWithErrorMsg
	 * 
	 * @brief This function will dismiss the calling activity
	 *        after the user acknowledges an error.
	 * 
	 * @param msg
	 * 
	 * @return (none)
	 *
	 ******************************************************************/
	protected void exitWithErrorMsg(String msg)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error");
		alertDialog.setMessage(msg);
		alertDialog.show();
	
		// On dismissal the activity ends with RESULT_CANCELED and the operation echoed back, and
		// no file is returned.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(DialogInterface dialog)
			{
				Bundle bundle = new Bundle();
				bundle.putString(OPERATION_RESULT_PARAM, operation);
				
				Intent i = new Intent();
				i.putExtras(bundle);
				setResult(Activity.RESULT_CANCELED,i); 
				
				finish();
			}
		});

	}

	/******************************************************************
	 * @function onListItemClick
	 * 
	 * @brief This routine will be called upon clicking an element in
	 *        the file system hierarchy viewer.
	 * 
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 * 
	 * @return (none)
	 *
	 ******************************************************************/
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{

		// The position indexes pathList directly because the adapter was built from itemList in
		// the same order. A directory is returned as the result just like a file.
		File file = new File(pathList.get(position));

		Bundle bundle = new Bundle();

		bundle.putString(FILE_RESULT_PARAM, file.getAbsolutePath());
		bundle.putString(OPERATION_PARAM, operation);

		Intent i = new Intent();
		i.putExtras(bundle);
		setResult(Activity.RESULT_OK,i); 

		finish();
	}
}
