package com.qualcomm.qct.dlt.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Hosts one GenericForm. It reads the form id from the launching intent, fetches the form from
 * GenericForm's static map, applies the dialog theme if one was asked for, then passes lifecycle
 * events on to the form. The host link is set on create and resume and cleared on pause, stop and
 * destroy. When finishing, onDestroy also runs onFinishing and removes the id. Otherwise it
 * releases only the views and keeps the form registered, so a recreated activity with the same
 * intent can find it again.
 */
public class GenericFormActivity extends Activity
{
	private static final String TAG = GenericFormActivity.class.getName();
	public static final String ARG_GENERIC_FORM = "genericForm";
	protected GenericForm genericForm = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		boolean superCreated = false;
		try
		{
			if(genericForm == null)
			{
				// start stores the id with putExtra(String, String); a String is a CharSequence,
				// so it is read back here.
				CharSequence idExtra = getIntent().getCharSequenceExtra(GenericForm.INSTANCE_ID);
				String id = (idExtra == null) ? null : idExtra.toString();
				if(id==null)
				{
					String errorMsg = "Failed to retreive GenericForm instance id from intent extra data in onCreate";
					Log.e(TAG, errorMsg);
					throw new Exception(errorMsg);
				}
				// Determine the class
				genericForm = GenericForm.getInstanceFromId(id);
				if (genericForm == null) {
					String errorMsg = "Failed to retreive GenericForm owner class in onCreate";
					Log.e(TAG, errorMsg);
					throw new Exception(errorMsg);
				}
			}
			// Check if this is a dialog view
			if(genericForm.isShowAsDialog() == true)
			{
				// Apply the dialog theme
				this.setTheme(android.R.style.Theme_Dialog);
			}
				super.onCreate(savedInstanceState);
			// Lets the catch block call super.onCreate only when it has not already run; Android
			// requires super.onCreate before the activity can finish.
			superCreated = true;
			//Associate this activity to the generic form
			genericForm.setHostActivity(this);
			
			genericForm.onCreate(savedInstanceState);

			// The form's onCreate has just rebuilt the lists and root view, so the layout starts
			// from an empty root.
			genericForm.layoutFields();
			setContentView(genericForm.getRootView());
		}
		catch(Exception ex){
			Log.e(TAG, "onCreate() throw exception", ex);
			if (!superCreated) {
				super.onCreate(savedInstanceState);
				finish();
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		try
		{
			if(genericForm != null ) {
				// Associate the genericForm with this activity object.
				genericForm.setHostActivity( this);
				// Installs the same root view again on each resume, after the host link has been
				// restored.
				setContentView(genericForm.getRootView());
				genericForm.onResume();
			}
		}
		catch(Exception ex){
			Log.e(TAG, "onResume() throw exception", ex);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		try {
			if(genericForm != null ) {
				// Cleared while paused, so button clicks or updateForm in this window meet a null
				// hostActivity.
				genericForm.setHostActivity(null);
				genericForm.onPause();
			}
		}
		catch(Exception ex){
			Log.e(TAG, "onPause() throw exception", ex);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try
		{
			if(genericForm != null ) {
				genericForm.onStop();
				genericForm.setHostActivity(null);
			}
		}
		catch(Exception ex){
			Log.e(TAG, "onStop() throw exception", ex);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(genericForm != null ){
			// Not finishing, as when the activity is recreated: the views are dropped but the map
			// entry stays so the new activity can resolve the same id.
			if(!isFinishing()) {
				genericForm.releaseData();
				genericForm.setHostActivity(null);
			}
			else{
				genericForm.onFinishing();
				genericForm.releaseData();
				genericForm.removeInstanceId();
				genericForm.setHostActivity(null);
			}
		}
	}

	@Override
	public void onBackPressed() {
		if(genericForm != null ) {
			// Let the genericForm decide whether to finish the activity or not.
			if (genericForm.onBackPressed() == true) {
				super.onBackPressed();
			}
		}
	}
	}
