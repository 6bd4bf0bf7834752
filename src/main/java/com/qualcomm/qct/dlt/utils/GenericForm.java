/*
 * Lets code build a simple form and show it in GenericFormActivity: a title or header view, a
 * scrolling column of label/text and label/edit fields (or a body view when no fields exist), and
 * up to two buttons. start stores the form in a static map under a generated id and launches the
 * activity with only that id. The activity finds the form again, calls setHostActivity, onCreate
 * and layoutFields, then shows getRootView. Field lists are made in initDefaultData and field
 * views need context, so fields can be added only after setHostActivity and onCreate have run.
 * Each button finishes the host activity when its hook returns true.
 */
package com.qualcomm.qct.dlt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualcomm.qti.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class GenericForm {

	/**
	 * View id of the button row, so the content area can be anchored above it with
	 * RelativeLayout.ABOVE.
	 */
	protected static final int FOOTER_LAYOUT_ID = 100;
	protected static final String INSTANCE_ID = "generic_form_instance_id";
	/**
	 * Static and shared by all forms; an entry stays until the activity removes it in onDestroy
	 * while finishing, so the form object outlives activity recreation.
	 */
	protected static final HashMap<String, GenericForm> instanceIdToClassMap = new HashMap<String, GenericForm>();

	// System default for font size
	public static final int SYSTEM_DEFAULT = -1;

	protected Activity hostActivity;
	protected Context context;

	protected String instanceId = null;
	protected boolean showAsDialog = false;

	protected int fieldSpacing = 10;
	protected int pageSideMargins = 10;
	protected Typeface labelTypeface = Typeface.SANS_SERIF;
	protected int labelStyle = Typeface.BOLD;
	/**
	 * SYSTEM_DEFAULT (-1) leaves the label size unset; label init applies a size only when it is
	 * greater than -1.
	 */
	protected float labelTextSize = SYSTEM_DEFAULT;
	protected int labelLeftIndent = 10;
	protected int labelBottomPadding = 5;
	protected int buttonWidth = 200;

	protected RelativeLayout rootLayout;
	protected ViewGroup headerLayout;
	protected ViewGroup bodyLayout;
	protected ViewGroup footerLayout;
	protected Field titleField;
	/**
	 * Keeps insertion order for layout; fieldIndex holds the same fields by id. A duplicate id
	 * replaces the index entry, but both fields stay in this list and both are shown.
	 */
	protected ArrayList< Field > fields;
	protected HashMap< String, Field > fieldIndex;
	protected PositiveButtonField positiveButtonField;
	protected NegativeButtonField negativeButtonField;

	protected GenericForm() {
	}

	public ArrayList <Field> getFields() {
		return fields;
	}

	public void show(Context context) {
		start(context);
	}

	public void showDialog(Context context) {
		showAsDialog = true;
		start(context);
	}

	/**
	 * releaseData clears the views, lists and buttons but keeps titleField and context;
	 * initDefaultData then makes empty lists and a new root, ready for new fields and updateForm.
	 */
	public void resetForm(){
		//Clear resources to prepare for update (this does not free the entire parts of this class)
		releaseData();
		//Initiate data to ready values
		initDefaultData();
	}
	
	/**
	 * Needs a non-null hostActivity, so it only works while the activity sits between onResume and
	 * onPause.
	 */
	public void updateForm(){
		//Redraw the GUI with new values
		layoutFields();
		hostActivity.setContentView(getRootView());
	}
	
	protected void start(Context context) {
		// Add this instance to the lookup table
		do {
			// The id is the simple class name plus "_" plus the current millis. The loop builds a
			// new id while the map already holds that one, so two forms started in the same
			// millisecond still get distinct keys.
			instanceId = getClass().getSimpleName() + "_" + Long.toString(System.currentTimeMillis());
		} while (instanceIdToClassMap.get(instanceId) != null);
		instanceIdToClassMap.put(instanceId, this);

		// Create a new intent
		Intent intent = new Intent(context, GenericFormActivity.class);

		// Only the id string travels in the intent; the form object itself is reached through the
		// static map.
		intent.putExtra(INSTANCE_ID, instanceId);

		// Start a new activity
		context.startActivity(intent);
	}

	public void finish() {
		if (hostActivity != null) {
			hostActivity.finish();
		}
	}

	public Context getContext() {
		return context;
	}

	public void setTitle(String title) {
		// TitleField builds its views at once with the current context, so this needs
		// setHostActivity to have run first.
		titleField = new TitleField(title);
	}

	public void setTitle(Field title) {
		titleField = title;
	}

	public void addField(Field field) {
		fields.add(field);
		// Throws a NullPointerException before initDefaultData has made the lists.
		fieldIndex.put(field.getId(), field);
	}

	public Field getField(String id) {
		return fieldIndex.get(id);
	}

	/**
	 * Hook for the positive button: returning true lets the click finish the activity, and
	 * returning false keeps the form open.
	 */
	protected boolean onPositiveResponse() {
		return true;
	}

	protected boolean onNegativeResponse() {
		return true;
	}

	/**
	 * Called from the activity's onDestroy only when it is finishing, before releaseData drops the
	 * views.
	 */
	protected void onFinishing() {
	}

	/**
	 * Overrides that add fields must call this first, since addField uses the lists it creates.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		initDefaultData();
	}

	protected void initDefaultData()
	{
		fields = new ArrayList<Field>();
		fieldIndex = new HashMap<String, Field>();
		// A new root on every call, so layoutFields always fills an empty container.
		rootLayout = new RelativeLayout(context);
	}
	
	protected void onResume() {
	}

	protected void onPause() {
	}

	protected void onStop() {
	}

	/**
	 * -------------------------------- onBackPressed --------------------------------
	 * Description: Activity callback that is invoked when the back button is pressed
	 * @return true if this back button event should cause the activity to finish, false otherwise
	 * -------------------------------------------------------------------------
	 */
	protected boolean onBackPressed() {
		return true;
	}

	public void setHostActivity(Activity hostActivity) {
		// Both references point to the same activity and are set to null by the activity on pause,
		// stop and destroy.
		this.context = hostActivity;
		this.hostActivity = hostActivity;
	}

	/**
	 * Appends new children to rootLayout on each call, so it runs on a fresh root: after onCreate
	 * or resetForm.
	 */
	protected void layoutFields() {
		LinearLayout rootContent = new LinearLayout(context);
		RelativeLayout.LayoutParams relativeLayoutParams = null;
		relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Keeps the scrolling content from extending under the button row, which carries
		// FOOTER_LAYOUT_ID.
		relativeLayoutParams.addRule(RelativeLayout.ABOVE, FOOTER_LAYOUT_ID);
		rootContent.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(rootContent, relativeLayoutParams);

		RelativeLayout titleLayout = null;
		RelativeLayout.LayoutParams titleLayoutParams = null;
		LinearLayout.LayoutParams linearLayoutParams = null;
		// A title takes priority; headerLayout is used only when no title is set.
		if (titleField != null) {
			titleLayout = new RelativeLayout(context);
			titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			View titleView = titleField.getView();
			// An Android view can have only one parent. titleField survives resetForm, so its view
			// may still belong to the previous layout and must be detached first.
			if (titleView.getParent() instanceof ViewGroup) {
				((ViewGroup) titleView.getParent()).removeView(titleView);
			}
			titleLayout.addView(titleView, titleLayoutParams);
			linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rootContent.addView(titleLayout, linearLayoutParams);
		} else if (headerLayout != null) {// Add header layout

			titleLayout = new RelativeLayout(context);
			titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleLayout.addView(headerLayout, titleLayoutParams);

			linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rootContent.addView(titleLayout, linearLayoutParams);

		}

		// The custom bodyLayout is shown only when no fields were added; any field hides it.
		if (fields == null || fields.size() == 0) {
			if (bodyLayout != null) {
				// Make body layout scrollable
				ScrollView scrollViewWrapper = new ScrollView(context);
				scrollViewWrapper.addView(bodyLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				// Add the body layout
				linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				rootContent.addView(scrollViewWrapper, linearLayoutParams);
			}
		} else {
			LinearLayout formLayout = null;
			formLayout = new LinearLayout(context);
			formLayout.setOrientation(LinearLayout.VERTICAL);

			// Make form layout scrollable
			ScrollView scrollViewWrapper = new ScrollView(context);
			scrollViewWrapper.addView(formLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// Add the body layout
			linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rootContent.addView(scrollViewWrapper, linearLayoutParams);

			// Initiate the fields
			for (Field field : fields) {
				View view = field.getView();
				formLayout.addView(view);
			}
		}

		// With no buttons, no footer is added and the content fills the screen from the top.
		if (positiveButtonField != null || negativeButtonField != null) {// Add button row

			//Default paddings for button panel
			int paddingTop = 20;
			int paddingBotton = 20;
			int paddingLeft = 50;
			int paddingRigth = 50;

			RelativeLayout.LayoutParams buttonRelativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			buttonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			RelativeLayout buttonLayout = new RelativeLayout(context);
			// Gives the row the id that the ABOVE rule on the content refers to.
			buttonLayout.setId(FOOTER_LAYOUT_ID);

			rootLayout.addView(buttonLayout, buttonRelativeLayoutParams);
			
			RelativeLayout.LayoutParams buttonLayoutParams = null;
			// Both buttons: positive on the left and negative on the right, inside 50 px side and
			// 20 px vertical padding.
			if (positiveButtonField != null && negativeButtonField != null) {// Both buttons are defined - OK/Cancel pair
				// Apply the default padding for more that one button
				buttonLayout.setPadding(paddingLeft, paddingTop, paddingRigth, paddingBotton);
				// The positive button is placed to the left
				buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				buttonLayout.addView(positiveButtonField.getButton(), buttonLayoutParams);

				// The negative button is placed to the right
				buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				buttonLayout.addView(negativeButtonField.getButton(), buttonLayoutParams);
			} else {// Only positive or negative button is defined
				// A single button: no side padding, with the button centered in the row.
				buttonLayout.setPadding(0, paddingTop, 0, paddingBotton);
				
				buttonLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				if (positiveButtonField != null) {// Positive button - Place in the center of the row
					buttonLayout.addView(positiveButtonField.getButton(), buttonLayoutParams);
				} else {// Negative button - Place in the center of the row
					buttonLayout.addView(negativeButtonField.getButton(), buttonLayoutParams);
				}
			}
		}

	}

	public PositiveButtonField addPositiveButtonField(String label) {
		// Replaces any earlier positive button. It is kept outside fields and fieldIndex, so
		// getField("positiveButton") returns null.
		positiveButtonField = new PositiveButtonField("positiveButton", label);
		return positiveButtonField;
	}

	public NegativeButtonField addNegativeButtonField(String label) {
		negativeButtonField = new NegativeButtonField("negativeButton", label);
		return negativeButtonField;
	}

	/**
	 * Registered through addField, so it needs the lists from initDefaultData; the returned object
	 * gives the caller access to its views.
	 */
	public EditTextField addEditTextField(String id, String label, String defaultText) {
		EditTextField editTextField = new EditTextField(id, label, defaultText);
		addField(editTextField);
		return editTextField;
	}

	public TextField addTextField(String id, String label, String text) {
		TextField textField = new TextField(id, label, text);
		addField(textField);
		return textField;
	}

	View getRootView() {
		return rootLayout;
	}

	/**
	 * -------------------------------- releaseData --------------------------------
	 * Description: Cleanup allocated data resources (views, layouts, etc...)
	 * -------------------------------------------------------------------------
	 */
	protected void releaseData() {
		// removeAllViews detaches the children so the same field or title views can be placed in a
		// new root later; titleField and context are left as they are.
		if (rootLayout != null) {
			rootLayout.removeAllViews();
			rootLayout = null;
		}

		if (headerLayout != null) {
			headerLayout.removeAllViews();
			headerLayout = null;
		}

		if (bodyLayout != null) {
			bodyLayout.removeAllViews();
			bodyLayout = null;
		}

		if (footerLayout != null) {
			footerLayout.removeAllViews();
			footerLayout = null;
		}

		if (fields != null) {
			fields.clear();
			fields = null;
		}

		if (fieldIndex != null) {
			fieldIndex.clear();
			fieldIndex = null;
		}

		positiveButtonField = null;
		negativeButtonField = null;
	}

	public boolean isShowAsDialog() {
		return showAsDialog;
	}

	/**
	 * Used by the activity to get back its form; returns null when the id was never stored or was
	 * already removed.
	 */
	static GenericForm getInstanceFromId(String id) {
		return instanceIdToClassMap.get(id);
	}

	void removeInstanceId() {
		// After this the id can no longer be resolved, so a recreated activity carrying it would
		// fail in onCreate.
		instanceIdToClassMap.remove(instanceId);
	}

	/**
	 * Inner class, so each field reads the form's context and style settings when it is built;
	 * getView returns the one view that layoutFields adds.
	 */
	public abstract class Field {
		protected String id;

		protected Field(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		abstract View getView();
	}

	public class TitleField extends Field {
		protected ViewGroup viewGroup;
		protected TextView title;

		protected int textColor = Color.BLACK;
		protected int backgroundColor = Color.WHITE;
		protected Typeface typeface = Typeface.SANS_SERIF;
		protected int typefaceStyle = Typeface.BOLD;
		protected float textSize = 20;

		protected int verticalPadding = 10;
		/**
		 * Copied from pageSideMargins when the title is created; later changes to the margin do
		 * not affect it.
		 */
		protected int leftIndent = pageSideMargins;

		public TitleField(String titleText) {
			super("pageTitle");
			initTitle(titleText);
			initLayout();
		}

		protected void initTitle(String titleText) {
			title = new TextView(context);
			title.setTypeface(typeface, typefaceStyle);
			// Same rule as labelTextSize: a textSize of -1 or less keeps the system default.
			if (textSize > -1) {
				title.setTextSize(textSize);
			}
			title.setText(titleText);
			title.setTextColor(textColor);
			title.setBackgroundColor(Color.TRANSPARENT);
			title.setPadding(leftIndent, verticalPadding, 0, verticalPadding);
		}

		protected void initLayout() {
			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.addView(title);
			layout.setBackgroundColor(backgroundColor);
			viewGroup = layout;
		}

		View getView() {
			return viewGroup;
		}
	}

	public class ButtonField extends Field implements View.OnClickListener
	{
		protected Button button;

		public Button getButton() {
			return button;
		}

		public ButtonField(String id, String label) {
			super(id);
			initButton(label);
		}

		void initButton(String label ){
			button = new Button(context);
			button.setText(label);
			// buttonWidth is in pixels; wearable devices get a fixed 100 instead.
			button.setWidth(buttonWidth);

			// Adjust the width of the button according to the device type
			if(Utility.IsWearableDevice()){
				button.setWidth(100);
			}
			// The field is its own click listener, so the onClick overrides in the subclasses
			// below handle the clicks.
			button.setOnClickListener(this);
		}

		@Override
		View getView() {
			return button;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * -------------------------------------------------------------------------
	 * Positive button click listener
	 * -------------------------------------------------------------------------
	 */
	public class PositiveButtonField extends ButtonField {
		public PositiveButtonField(String id, String label) {
			super(id, label);
		}

		@Override
		public void onClick(View v) {
			// If onPositiveResponse returns false, the form stays open.
			if (onPositiveResponse()) {
				hostActivity.finish();
			}
		}
	}

	/**
	 * -------------------------------------------------------------------------
	 * Negative button click listener
	 * -------------------------------------------------------------------------
	 */
	public class NegativeButtonField extends ButtonField {
		public NegativeButtonField(String id, String label) {
			super(id, label);
		}

		@Override
		public void onClick(View v) {
			if (onNegativeResponse()) {
				hostActivity.finish();
			}
		}
	}

	public class TextField extends Field {
		protected LinearLayout layout;
		protected TextView label;
		protected TextView text;

		public LinearLayout getLayout() {
			return layout;
		}

		public TextView getLabel() {
			return label;
		}

		public TextView getTextView() {
			return text;
		}

		public TextField(String id, String label, String text) {
			super(id);
			initLayout();
			initLabel(label);
			initTextView(text);
		}

		protected void initLayout() {
			layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setPadding(pageSideMargins, fieldSpacing, pageSideMargins, 0);
			layout.setOrientation(LinearLayout.VERTICAL);
		}

		protected void initLabel(String label) {
			// A null label means no label view is created, and getLabel then returns null.
			if (label == null) {
				return;
			}

			this.label = new TextView(context);
			this.label.setTypeface(labelTypeface, labelStyle);
			if (labelTextSize > -1) {
				this.label.setTextSize(labelTextSize);
			}
			this.label.setText(label);
			this.label.setPadding(labelLeftIndent, 0, 0, labelBottomPadding);
			layout.addView(this.label, new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		protected void initTextView(String textBody) {
			text = new TextView(context);
			if (text != null) {
				text.setText(textBody);
			}
			layout.addView(text, new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		View getView() {
			return layout;
		}
	}

	public class EditTextField extends Field {
		protected LinearLayout layout;

		protected TextView label;
		protected EditText editText;

		public LinearLayout getLayout() {
			return layout;
		}

		public TextView getLabel() {
			return label;
		}

		public EditText getEditText() {
			return editText;
		}

		public String getText() {
			// Returns an empty string when no edit text exists, never null.
			if (editText != null) {
				return editText.getText().toString();
			}
			return "";
		}

		public EditTextField(String id, String label, String defaultText) {
			super(id);
			initLayout();
			initLabel(label);
			initEditText(defaultText);
		}

		protected void initLayout() {
			layout = new LinearLayout(context);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.setPadding(pageSideMargins, fieldSpacing, pageSideMargins, 0);
			layout.setOrientation(LinearLayout.VERTICAL);
		}

		protected void initLabel(String label) {
			this.label = new TextView(context);
			this.label.setTypeface(labelTypeface, labelStyle);
			if (labelTextSize > -1) {
				this.label.setTextSize(labelTextSize);
			}
			this.label.setText(label);
			this.label.setPadding(labelLeftIndent, 0, 0, labelBottomPadding);
			layout.addView(this.label, new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		protected void initEditText(String defaultText) {
			editText = new EditText(context);
			// With a null default the field starts empty.
			if (defaultText != null) {
				editText.setText(defaultText);
			}
			layout.addView(editText, new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		View getView() {
			return layout;
		}
	}
}
