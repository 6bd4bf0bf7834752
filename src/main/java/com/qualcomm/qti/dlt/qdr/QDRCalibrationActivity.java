/*
 * Displays QDR calibration progress from diag DCI reports and mirrors the calibration band in a
 * status-bar notification. onCreate builds the views and notification, paints the placeholder
 * text, then opens a DCI client on the application's DeviceLogMgr and registers an inner listener.
 * Each report the listener receives rewrites one of the shared text fields or the percentage and
 * calls UpdateGUI to redraw everything. terminateDCI undoes initDCI and runs from onDestroy and
 * from a confirmed back press. The notification is reposted only when the LOW/MEDIUM/HIGH band
 * changes.
 */
package com.qualcomm.qti.dlt.qdr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.notification.NotificationHelper;
import com.qualcomm.qct.locsession.DeviceLogMgr;
import com.qualcomm.qti.diagservice.DciQdrLogReport;
import com.qualcomm.qti.diagservice.DciReportListener;

public class QDRCalibrationActivity extends Activity {

	private static final String TAG = QDRCalibrationActivity.class.getSimpleName();
	private DeviceLogMgr deviceLogMgr = null;
	/**
	 * -1 means no DCI client is open; initDCI and terminateDCI both test this value before acting.
	 */
	private int dci_client_id = -1;

	protected QDRDciLogListenerImpl qdrDciLogListenerImpl = new QDRDciLogListenerImpl();

	TextView txtDRNavState;
	TextView txtNavReport;
	ProgressBar pbCalibration;

	/**
	 * Placeholder text shown until the first DR nav state report replaces the whole string.
	 */
	String mStrDRNavState = "DR Nav State:\n" +
							"	A6DOF_STATE = \n" +
							"	Calibration = ";

	String mStrNVReport = "Nav Report:\n" + 
			"	Solution Type = -\n" +
			"	GPS Time(wk/s) = -/-\n" +
			"	Location(Lat/Long/Alt) = -/-/- \n" +
			"	SOG = -\n" +
			"	Heading = -\n" +
			"	Num SVs in Fix = -(-,-,-,-)"; 

	/**
	 * Expected to range from 0 to 100 and drives both the progress bar and the notification band.
	 */
	int mnCalibrationPercentage = 0;

	/**
	 * Starts empty so the first UpdateGUI call always differs from the computed band and posts the
	 * initial notification.
	 */
	String mstrNotificationText = "";

	Notification.Builder mBuilder;
	NotificationManager mNotifyManager;

	private int QDR_CAL_NOTIFICATION_ID = 99;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qdrcal);

		findViewById(R.id.qdrcal_layout).setBackgroundColor(Color.TRANSPARENT);

		txtDRNavState = (TextView) findViewById(R.id.txtDRNavState);;
		txtNavReport = (TextView) findViewById(R.id.txtNavReport);;
		pbCalibration = (ProgressBar) findViewById(R.id.pbCalibration);;

		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The helper's secondary channel, so the notification shows on Android 8 and later.
		mBuilder = new NotificationHelper(this).createSecondaryNotification("Calibration",
				mstrNotificationText, R.drawable.logging_disabled);

		// Called before initDCI so the views show the placeholders and a LOW notification is
		// posted even if no report ever arrives.
		UpdateGUI();

		deviceLogMgr = DLTApplication.getInstance().getDeviceLogMgr();

		initDCI();

	}

	@Override
	protected void onDestroy() {
		terminateDCI();
		super.onDestroy();
	}


	private void initDCI() {
		Log.d(TAG, "initDCI for QDR");
		// Closes any client left open, so a repeated call does not leak a client id.
		if (dci_client_id != -1) {
			terminateDCI();
		}
		try {
			if(this.deviceLogMgr!=null){
				// If deviceLogMgr is null, the id stays -1 and terminateDCI later skips the
				// terminate call.
				dci_client_id = this.deviceLogMgr.diagDCIInitiate(DeviceLogMgr.DCI_CLIENT_TYPE_QDR);
			}
		}catch (Exception e) {
			Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
		}

		try {
			if(this.deviceLogMgr!=null){
				this.deviceLogMgr.addDciReportListener(this.qdrDciLogListenerImpl);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "addDciReportListener() failed with: " + e.toString());
		}
	}


	private void terminateDCI() {
		Log.d(TAG, "terminateDCI for QDR");
		try {
			if(this.deviceLogMgr!=null){
				this.deviceLogMgr.removeDciReportListener(this.qdrDciLogListenerImpl);
			}
		}
		catch (Exception e) {
			Log.e(TAG, "removeDciReportListener() failed with: " + e.toString());
		}

		try {
			if (dci_client_id != -1) {
				if(this.deviceLogMgr!=null){
					this.deviceLogMgr.diagDCITerminate(dci_client_id);
				}
				// Reset only after a terminate that did not throw; if diagDCITerminate throws, the
				// old id is kept.
				dci_client_id = -1; 
			}
		}catch (Exception e) {
			Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
		}

	}

	
	/**
	 * Handles OnBackPressed event
	 */
	@Override
	public void onBackPressed() {
		// With no log manager there is no DCI session to close, so the back press goes straight to
		// the default handling.
		if(this.deviceLogMgr == null) {
			super.onBackPressed();
			return;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Quit QDR Tool");
		alertDialog.setMessage("Are you sure you want to quit QDR Tool?");
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				QDRCalibrationActivity.this.terminateDCI();
				// Cleared here because finishing the activity does not remove the notification by
				// itself.
				mNotifyManager.cancel(QDR_CAL_NOTIFICATION_ID);
				QDRCalibrationActivity.this.finish();
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				// nothing to do
			}
		});
		alertDialog.show();
	}


	class QDRDciLogListenerImpl extends DciReportListener{

		QDRDciLogListenerImpl() {

			// Binds the listener to the looper of the thread that builds the activity, which is
			// the thread the constructor runs on.
			super(Looper.myLooper());


		}

		@Override
		public void onQdrDCIReport(DciQdrLogReport dciReport) {
			if (dciReport.qdrReportType == DciQdrLogReport.QDR_NAV_REPORT) {
				QDRCalibrationActivity.this.mStrNVReport = "Nav Report:\n" + dciReport.ToDisplayString(); 
				Log.d(TAG, QDRCalibrationActivity.this.mStrNVReport);
			}
			else if (dciReport.qdrReportType == DciQdrLogReport.QDR_DR_NAV_STATE) {
				QDRCalibrationActivity.this.mStrDRNavState = "DR Nav State:\n" + dciReport.ToDisplayString();
				// Only DR nav state reports change the percentage; nav reports leave the bar and
				// the band as they are.
				QDRCalibrationActivity.this.mnCalibrationPercentage = dciReport.GetCalibrationPer();
				Log.d(TAG, QDRCalibrationActivity.this.mStrDRNavState);
			}
			else {
				Log.e(TAG, "Error. Unknow QDR report type");
			}

			UpdateGUI();
		}
	}

	private void UpdateGUI(){
		txtDRNavState.setText(QDRCalibrationActivity.this.mStrDRNavState);
		txtNavReport.setText(QDRCalibrationActivity.this.mStrNVReport);

		pbCalibration.setProgress(QDRCalibrationActivity.this.mnCalibrationPercentage);

		int nDrawableID = 0;
		String strNotificationText = "";

		// Bands: below 50 is LOW, 50 to 79 is MEDIUM, and 80 or more is HIGH. For example, 65
		// fails the first test and passes the second, so it gives MEDIUM with the
		// calibration_medium icon.
		if (mnCalibrationPercentage < 50) {
			strNotificationText = "LOW";
			nDrawableID = R.drawable.logging_disabled;
		}
		else if (mnCalibrationPercentage < 80) {
			strNotificationText = "MEDIUM";
			nDrawableID = R.drawable.calibration_medium;
		}
		else {
			strNotificationText = "HIGH";
			nDrawableID = R.drawable.logging_enabled;
		}

		// Matching ignores case, and a repeated band skips notify, so frequent reports do not
		// repost the same notification.
		if(!strNotificationText.toUpperCase().equals(mstrNotificationText.toUpperCase())) {
			mstrNotificationText = strNotificationText;

			mBuilder.setContentText(mstrNotificationText);
			mBuilder.setSmallIcon(nDrawableID);
			mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),					 
					nDrawableID));
			mNotifyManager.notify(QDR_CAL_NOTIFICATION_ID, mBuilder.build());
		}
	}
}
