/*
 * Builds and shows a dialog form that edits a ProximityAlert's fields in place and then hands the
 * alert to ProximityMgr to add or update it. addProximityAlert and editProximityAlert set the
 * addAlert flag and call showForm, which stores the activity and alert in fields read later by an
 * anonymous GenericForm subclass. Its onCreate creates one text field per alert property and
 * disables those the session's configured API type cannot set. Its onPositiveResponse parses the
 * fields, copies them onto the alert and calls the manager. Because addAlert and proxAlert are
 * read when Save is pressed, another show call on this object before that changes what an open
 * dialog saves.
 */
package com.qualcomm.qct.dlt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.qualcomm.qct.dlt.proximity.ProximityAlert;
import com.qualcomm.qct.dlt.proximity.ProximityMgr;
import com.qualcomm.qct.dlt.utils.GenericForm;
import com.qualcomm.qct.locsession.LocSession;

/**
 * Shows a form for editing an existing proximity alert or adding a new one
 */
public class AddEditProximityAlertForm 
{
	/**
	 * Activity the dialog is shown over, assigned by showForm on every call.
	 */
	protected Activity ownerActivity = null;

	// Reference to the proximity alert which is currently being edited
	protected ProximityAlert proxAlert = null;

	//indicates to add/edit the alert
	protected boolean addAlert = false;

	public AddEditProximityAlertForm() { }

	/**
	 * Marks the form as adding, so Save calls ProximityMgr.addProximityAlert instead of
	 * updateProximityAlert; the return value is always true because showForm's is.
	 */
	public boolean addProximityAlert(Activity act, ProximityAlert newAlert)
	{
		addAlert = true;
		return showForm(act, newAlert);
	}

	public boolean editProximityAlert(Activity act,ProximityAlert editingAlert)
	{
		addAlert = false;
		return showForm(act, editingAlert);
	}

	/**
	 * Returns true as soon as the dialog is shown, not after Save, so callers learn the outcome
	 * only through the alert object and the manager.
	 */
	public boolean showForm(Activity act, ProximityAlert editingAlert) {

		ownerActivity = act;
		proxAlert = editingAlert;

		// The text-field members are filled in onCreate so that onPositiveResponse can read the
		// values the user typed.
		GenericForm proxAlertForm = new GenericForm() 
		{
			GenericForm.EditTextField nameField = null;
			GenericForm.EditTextField latField = null;
			GenericForm.EditTextField lonField = null;
			GenericForm.EditTextField radiusField = null;
			GenericForm.EditTextField expirationField = null;
			GenericForm.EditTextField responsivenessField = null;
			GenericForm.EditTextField responsivenessMsField = null;
			GenericForm.EditTextField dwellTimeField = null;
			GenericForm.EditTextField dwellTypeField = null;
			GenericForm.EditTextField confidenceField = null;

			@Override
			protected void onCreate(Bundle savedInstanceState) 
			{
				super.onCreate(savedInstanceState);

				// The title keeps the name the alert had when the form opened, since the alert is
				// not changed until Save.
				setTitle("Proximity Alert: " + proxAlert.getName());

				nameField = addEditTextField("nameField", "Alert Name", proxAlert.getName());
				latField = addEditTextField("latField", "Latitude", Double.toString(proxAlert.getLatitude()));
				lonField = addEditTextField("lonField", "Longitude", Double.toString(proxAlert.getLongitude()));
				radiusField = addEditTextField("radiusField", "Radius", Float.toString(proxAlert.getRadius()));
				expirationField = addEditTextField("expirationField", "Expiration", Long.toString(proxAlert.getExpiration()));
				// Responsiveness can be edited only under LOC_API_QC; for other API types the
				// field still shows the current value but is disabled, and Save writes the default
				// 2 instead.
				responsivenessField = addEditTextField("responsivenessField", "Responsiveness (1-4)", Long.toString(proxAlert.getResponsiveness()));
				if(DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_QC){
					responsivenessField.getLabel().setText("Responsiveness (Not settable )");
				 	responsivenessField.getEditText().setEnabled(false);
				}
				responsivenessMsField = addEditTextField("responsivenessMsField", "ResponsivenessMs", Long.toString(proxAlert.getResponsivenessMs()));
				// ResponsivenessMs can be edited only under LOC_API_GPLS or LOC_API_IZAT, matching
				// the condition Save uses to parse it.
				if(DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_GPLS && DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_IZAT){
					responsivenessMsField.getLabel().setText("Responsiveness Ms(Not settable )");
					responsivenessMsField.getEditText().setEnabled(false);
				}
				dwellTimeField = addEditTextField("dwellTimeField", "DwellTime (s)", Long.toString(proxAlert.getDwellTime()));
				// Dwell time, dwell type and confidence share one rule: they can be edited only
				// under LOC_API_QC or LOC_API_IZAT, otherwise Save writes -1, 0 and 3.
				if(DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_QC && DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_IZAT){
					dwellTimeField.getLabel().setText("DwellTime (s) (Not settable )");
					dwellTimeField.getEditText().setEnabled(false);
				}
				dwellTypeField = addEditTextField("dwellTypeField", "DwellType (0 - 3)", Long.toString(proxAlert.getDwellType()));
				if(DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_QC && DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_IZAT){
					dwellTypeField.getLabel().setText("DwellType (0 - 3) (Not settable )");
					dwellTypeField.getEditText().setEnabled(false);
				}
				confidenceField = addEditTextField("confidenceField", "Confidence(1-3)", Integer.toString(proxAlert.getConfidence()));
				if(DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_QC && DLTApplication.getInstance().getSessionConfigParams().getApiType() != LocSession.LOC_API_IZAT){
					confidenceField.getLabel().setText("Confidence (Not settable )");
					confidenceField.getEditText().setEnabled(false);
				}				

				addPositiveButtonField("Save");
				addNegativeButtonField("Cancel");

			}

			@Override
			protected boolean onPositiveResponse()
			{
				// One dialog serves every error path. Its message is set to the field about to be
				// parsed before each parse, so a NumberFormatException reaches the catch with the
				// right text already in place; for example, latitude "abc" shows "Invalid Value
				// (Latitude)".
				AlertDialog alertDlg = (new AlertDialog.Builder(context)).create();
				alertDlg.setTitle("ERROR");
				try {

					String field = "";
					long expiration = 0l;
					alertDlg.setMessage("Invalid Value (Name)");

					// Trimming first means a name of only spaces counts as empty.
					String name = nameField.getText().trim();
					//Name cannot be empty
					if(name.length() == 0){
						alertDlg.setButton("OK", new DialogInterface.OnClickListener() {

			                public void onClick(DialogInterface dialog, int which) {
			                 }
			              }); 
						alertDlg.show();
					// Rejects the form before anything is parsed, leaving the alert unchanged.
					return false;
					}

					alertDlg.setMessage("Invalid Value (Latitude)");
					field = latField.getText().trim();
					double lat = Double.parseDouble(field);

					alertDlg.setMessage("Invalid Value (Longitude)");
					field = lonField.getText().trim();
					double lon = Double.parseDouble(field);

					alertDlg.setMessage("Invalid Value (Radius)");
					field = radiusField.getText().trim();
					float radius = Float.parseFloat(field);
					
					alertDlg.setMessage("Invalid Value (Expiration)");
					field = expirationField.getText().trim();
					expiration = Long.parseLong(field);
					
					// Defaults for fields the current API type cannot set; they overwrite the
					// alert's values even though the disabled field showed the old ones.
					long responsiveness = 2;
					if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC){
						alertDlg.setMessage("Invalid Value (Responsiveness)");
						field = responsivenessField.getText().trim();
						responsiveness = Long.parseLong(field);
					}
					
					long responsivenessMs = 2;
					if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_GPLS || DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT){
						alertDlg.setMessage("Invalid Value (Responsiveness Ms)");
						field = responsivenessMsField.getText().trim();
						responsivenessMs = Long.parseLong(field);
					}
					
					long dwellTime = -1;
					if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC || DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT){
						alertDlg.setMessage("Invalid Value (Dwell Time)");
						field = dwellTimeField.getText().trim();
						dwellTime = Long.parseLong(field);
					}

					long dwellType = 0;
					if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC || DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT){
						alertDlg.setMessage("Invalid Value (Dwell Type)");
						field = dwellTypeField.getText().trim();
						dwellType = Long.parseLong(field);
					}

					int confidence = 3;
					if(DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC || DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_IZAT){
						alertDlg.setMessage("Invalid Value (Confidence)");
						field = confidenceField.getText().trim();
						confidence = Integer.parseInt(field);
					}
					
					// The setters run only after every field has parsed, so a parse error leaves
					// the alert untouched; a manager failure below comes after the alert has
					// already been changed.
					proxAlert.setName(name);
					proxAlert.setLatitude(lat);
					proxAlert.setLongitude(lon);
					proxAlert.setRadius(radius);					
					proxAlert.setExpiration(expiration);
					proxAlert.setResponsiveness(responsiveness);
					proxAlert.setResponsivenessMs(responsivenessMs);
					proxAlert.setDwellTime(dwellTime);
					proxAlert.setDwellType(dwellType);
					proxAlert.setConfidence(confidence);                         
					// A failure from the manager is logged and shown, and the form stays open so
					// the user can correct the values or cancel.
					try
					{
						if(addAlert)
							ProximityMgr.getInstance().addProximityAlert(proxAlert, true);
						else
							ProximityMgr.getInstance().updateProximityAlert(proxAlert);
					}
					catch (Exception x) 
					{
						// Error Message
						if(addAlert)
							Log.e("Proximity Alert", "addProximityAlert() failed with " + x.toString());
						else
							Log.e("Proximity Alert", "updateProximityAlert() failed with " + x.toString());
						// Replaces the last field message, so the dialog shows the manager's
						// exception instead.
						alertDlg.setMessage("Failed to save proximity alert: " + x.toString());
						alertDlg.setButton("OK", new DialogInterface.OnClickListener() {

			                public void onClick(DialogInterface dialog, int which) {
			                 }
			              }); 
						alertDlg.show();
						return false;
					}
				} catch (NumberFormatException x) 
				{
					// The dialog already holds the message of the field whose parse failed, set
					// just before that parse.
					alertDlg.setButton("OK", new DialogInterface.OnClickListener() {

		                public void onClick(DialogInterface dialog, int which) {
		                 }
		              }); 
					alertDlg.show();
					return false;
				}

				return true;
			}
		};

		// The dialog is shown without waiting; Save and Cancel are handled later through the
		// overridden callbacks.
		proxAlertForm.showDialog(ownerActivity);   
		return true;
	}
}
