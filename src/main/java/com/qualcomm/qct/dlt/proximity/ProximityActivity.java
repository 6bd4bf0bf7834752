/*
 * Shows the proximity (geofence) service screen and drives the shared ProximityMgr from it.
 * onCreate reuses the manager or creates one, builds the tabs, fills the power summary with zeros
 * and then calls initiate; the manager must exist before loadContentView, which hands it the
 * status plot and reads its alert list. Outside dump mode the screen has map, stat plot and info
 * tabs; in dump mode it shows only a geofence list with add, edit and delete buttons. Loading,
 * deleting and choosing the auto start file all go through FileSelectionActivity under one request
 * code, and the returned "operation" extra picks the action in onActivityResult. Leaving the
 * screen while alerts exist asks for confirmation, then removes every alert and terminates the
 * manager.
 */
package com.qualcomm.qct.dlt.proximity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qct.dlt.AddEditProximityAlertForm;
import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.FileSelectionActivity;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.GenericForm;
import com.qualcomm.qct.dlt.utils.StackTrace;
import com.qualcomm.qct.dlt.utils.ViewContextMenuHandler;
import com.qualcomm.qct.dlt.utils.ViewContextMenuInfo;
import com.qualcomm.qct.locsession.LocSession;
import com.qualcomm.qmapbridge.MapBridgeMapActivity;
import com.qualcomm.qti.utils.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * Activity to provide UI for Proximity service
 */
public class ProximityActivity extends Activity {
  /**
   * Log tag for every Log call in this class.
   */
  private static final String TAG = ProximityActivity.class.getSimpleName();

  /**
   * These strings are the tags given to newTabSpec and also the ids that onTabChanged reports and
   * setCurrentTabByTag selects.
   */
  public static final String TAB_PROXIMITY_MAP = "Proximity Map View";
  public static final String TAB_PROXIMITY_STATUS_PLOT = "Proximity Stat Plot";
  public static final String TAB_PROXIMITY_INFO = "Proximity Info";
  public static final String TAB_PROXIMITY_ALERT_LIST = "Proximity Geofences";

  /**
   * Specs are gathered here, then added to the TabHost in list order, so their order is the tab
   * order. loadContentView clears the list first so a second call does not add tabs twice.
   */
  private ArrayList<TabHost.TabSpec> tabSpecs;
  private TabHost tabHost;
  /**
   * Last selected tab tag. It is kept by the tab listener and by setCurrentTabByTag, and is only
   * used for logging.
   */
  private String currentTabId;
  /**
   * Null until onCreate looks it up after loadContentView. UpdateProximityInfoView dereferences
   * it, so that method must not be called earlier.
   */
  TextView proximityInfoView;

  // map view related
  protected ProximityMapView proximityMapView;

  // stat plot related
  protected ProximityStatusPlot proximityStatusPlot;

  // Geofence List related
  private ListView geofenceListView;
  /**
   * Created only in dump mode, over the list from getProximityAlerts; UpdateGeofenceListTab does
   * nothing while it is null.
   */
  private GeofenceListViewAdapter geofenceListAdapter;

  // file delete and load related
  String fileName;
  /**
   * Always this Activity; the anonymous dialog listeners use it as the context for their error
   * dialogs.
   */
  Activity ctx;
  /**
   * The three operation values travel to FileSelectionActivity in the "operation" extra and come
   * back in its result, where onActivityResult compares them to decide whether to load, set the
   * startup file or delete.
   */
  protected final static String OPERATION_DELETE = "delete";
  protected final static String OPERATION_LOAD = "load";
  protected final static String OPERATION_LOAD_AT_STARTUP = "load at startup";
  /**
   * Holds the chosen path between showing the delete confirmation and the user pressing Yes.
   */
  protected String deleteFileName;
  /**
   * Shared by the load, auto start and delete file pickers; the returned operation extra, not the
   * code, tells them apart.
   */
  protected final static int FILE_SELECTION_REQUEST_CODE = 0;
  protected final static int SAVE_AS_FILENAME_REQUEST_CODE = 1;

  // background task
  protected ProximityMgr proximityMgr;

  /**
   * Starts with no tabs, an empty tab id, no selected file and ctx bound to this instance.
   */
  public ProximityActivity() {
    tabSpecs = new ArrayList<TabHost.TabSpec>();
    currentTabId = "";
    fileName = null;
    ctx = this;
  }

  /** Creates the Activity and loads its tab content. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    // get the proximity manager instance
    proximityMgr = ProximityMgr.getInstance();

    // if null, create a new one
    if (null == proximityMgr) {
      // A new manager gets the application context rather than this Activity; an existing instance
      // is reused, so alerts already set survive a new screen.
      proximityMgr = new ProximityMgr(getApplicationContext());
    }

    // load tabe content view
    loadContentView();

    // update the proximity info view
    proximityInfoView = (TextView) findViewById(R.id.proximity_info);
    // All zeros give a zero summary; with deltaTime 0 the average line prints the total, which is
    // also 0. This must follow the findViewById above.
    UpdateProximityInfoView(0, 0, 0, 0, 0, 0, 0);

    // kick off the proximity initiation
    proximityMgr.initiate();
  }

  /**
   * Update proximityInfoView
   */
  public void UpdateProximityInfoView(long deltaTime, long gpsEngineOnTime, long gpsEngineIdleTime,
      long wifiOnTime, long sensorAOnOnlyTime, long sensorCOnOnlyTime, long sensorACOnTime) {
    // Five blank lines come first, ahead of the text. Each time argument is in milliseconds and is
    // divided by 1000.0 to print seconds.
    String strInfo = "\n\n\n\n\n";
    strInfo += String.format("GNSS Engine ON Time(s):        %.3f\n", gpsEngineOnTime / 1000.0);
    strInfo += String.format("GNSS Engine IDLE Time(s):      %.3f\n", gpsEngineIdleTime / 1000.0);
    
    strInfo += "\n\n";
    // From here on the text is built in strInfoWifi, which starts as a copy of the GNSS part.
    String strInfoWifi = strInfo;
    strInfoWifi += String.format("Wifi On Time(s):                %.3f\n", wifiOnTime / 1000.0);
    
    strInfoWifi += "\n\n";
    strInfoWifi += String.format("Sensor AMD RMD PED On Time(s):  %.3f\n", sensorAOnOnlyTime / 1000.0);
    strInfoWifi += String.format("Sensor CMC On Time(s):          %.3f\n", sensorCOnOnlyTime / 1000.0);
    strInfoWifi += String.format("Sensor Both AMD CMC On Time(s): %.3f\n", sensorACOnTime / 1000.0);
    // Battery and per-component usage figures come from the app config on every call, so config
    // changes show on the next update.
    double dBatteryVoltage =
        DLTApplication.getInstance().getAppConfigParams().getPowerConfBatteryVoltage();
    int nBatteryCapacityCurrent =
        DLTApplication.getInstance().getAppConfigParams().getPowerConfBatteryCapacityCurrent();
    DLTApplication.getInstance().getAppConfigParams().getPowerConfBatteryCapacityEngergy();
    int nEngineOnUsage =
        DLTApplication.getInstance().getAppConfigParams().getPowerConfGnssEngineOnUsage();
    int nEngineIdleUsage =
        DLTApplication.getInstance().getAppConfigParams().getPowerConfGnssEngineIdleUsage();
    int nSensorOnUsage =
        DLTApplication.getInstance().getAppConfigParams().getPowerConfSensorOnUsage();

    strInfoWifi += "\n\n-------------------------\n\n";
    // Each usage figure is multiplied by its on time in ms, then divided by 1000 and 3600 to get
    // hours, giving a total labelled mAh. Example: engine usage 100 with 3,600,000 ms on time adds
    // 100 * 3600000 / 1000 / 3600 = 100. All three sensor times share the single sensor usage
    // figure.
    double dPowerCurrent =
        nEngineOnUsage * gpsEngineOnTime / 1000.0 / 3600.0 + nEngineIdleUsage
            * gpsEngineIdleTime / 1000.0 / 3600.0 + nSensorOnUsage
            * (sensorAOnOnlyTime + sensorCOnOnlyTime + sensorACOnTime) / 1000.0 / 3600.0;
    
    double dPercentageCurrent;

    // update percentage
    dPercentageCurrent = 100.0 * dPowerCurrent / nBatteryCapacityCurrent;

    double dPowerEnergy;
    // Energy is mAh times volts divided by 1000: 100 mAh at 3.8 V gives 0.38 Wh.
    dPowerEnergy = dPowerCurrent * dBatteryVoltage / 1000.0;

    // deltaTime is in ms. A zero deltaTime prints the total instead of dividing by zero; otherwise
    // mAh * 3.6e6 / ms gives mA, so 100 mAh over 7,200,000 ms gives 50 mA.
    if (0 == deltaTime) {
      strInfoWifi +=
          String.format("Average Power Usage(mA):        %.8f\n", dPowerCurrent);
    } else {
      strInfoWifi += String.format("Average Power Usage(mA):        %.8f\n", 3.6E06 * dPowerCurrent / deltaTime);
    }
    strInfoWifi += String.format("Total Power Usage(mAh):          %.8f\n", dPowerCurrent);
    strInfoWifi += String.format("Total Power Usage(Wh):            %.8f\n", dPowerEnergy);
    // The doubled percent sign prints a literal % in the label.
    strInfoWifi +=
        String.format("Total Battery Usage(%%):           %.8f\n", dPercentageCurrent);
    proximityInfoView.setText(strInfoWifi);
  }

  @Override
  protected void onStart() {
    super.onStart();

  }

  @Override
  protected void onResume() {
    super.onResume();

    // Refreshes the geofence list when the screen returns, so alerts added or edited in the form
    // show up.
    UpdateGeofenceListTab();
  }

  @Override
  protected void onPause() {
    super.onPause();

  }

  @Override
  protected void onStop() {
    super.onStop();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The manager outlives this screen, so the map view's listener is released with it.
    if (proximityMapView != null) {
      ProximityMgr.getInstance().removeListener(proximityMapView.proximityMgrEventListenerImpl);
    }
  }


  /** Loads the tab host and its content view. */
  void loadContentView() {
    // Clears specs from any earlier call before the layout is set again.
    tabSpecs.clear();

    setContentView(R.layout.proximity_tab);
    LinearLayout watchLL = (LinearLayout) findViewById(R.id.watch_contrl_ll);
    // The watch control row, with its load and quit buttons, is shown only on wearable devices.
    if (!Utility.IsWearableDevice()) {
      watchLL.setVisibility(View.GONE);
    } else {
      watchLL.setVisibility(View.VISIBLE);
    }

    Button loadAlertBtn = (Button) findViewById(R.id.prox_watch_load_btn);

    // Opens the file picker in load mode; the choice is handled in onActivityResult.
    loadAlertBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        selectFileToLoad();
      }
    });
    Button quitBtn = (Button) findViewById(R.id.prox_watch_quit_btn);

    quitBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Quit goes through onBackPressed, so it gets the same confirmation and manager shutdown
        // as the back key.
        onBackPressed();
      }
    });
    View v = findViewById(R.id.proximity_tabhost);
    // Colour 0 is fully transparent ARGB, so the layout behind the tabs shows through.
    v.setBackgroundColor(0);
    tabHost = (TabHost) v;


    // A TabHost found with findViewById must be set up before tabs are added.
    tabHost.setup();

    // if not in dump mode, make Proximity page visible
    LinearLayout llProximityContent = (LinearLayout) findViewById(R.id.proximity_content);
    // Map, stat plot and info tabs are built only outside dump mode; in dump mode their content
    // area is hidden instead.
    if (!MapBridgeMapActivity.isDump()) {
      // map view
      TabHost.TabSpec tspec = tabHost.newTabSpec(TAB_PROXIMITY_MAP);

      tspec.setIndicator("    Map    ", getResources().getDrawable(R.drawable.gps_info_tabs_map));
      tspec.setContent(R.id.proximityMapView);
      proximityMapView = (ProximityMapView) findViewById(R.id.proximityMapView);
      proximityMapView.setOwnerActivity(this);
      // Long presses on the map go through onCreateContextMenu, which hands them to the view if it
      // implements ViewContextMenuHandler.
      registerForContextMenu(proximityMapView);
      tabSpecs.add(tspec);

      // stat view
      tspec = tabHost.newTabSpec(TAB_PROXIMITY_STATUS_PLOT);
      tspec.setIndicator("   Stat Plot  ", getResources()
          .getDrawable(R.drawable.gps_info_tabs_config_info));

      tspec.setContent(R.id.proximityStatusPlot);
      proximityStatusPlot = (ProximityStatusPlot) findViewById(R.id.proximityStatusPlot);
      proximityStatusPlot.setOwnerActivity(this);
      tabSpecs.add(tspec);
      // The manager is given this plot instance, so the plot must exist before the manager uses
      // it.
      proximityMgr.setStatusPlot(proximityStatusPlot);

      // Proximity info view
      tspec = tabHost.newTabSpec(TAB_PROXIMITY_INFO);
      tspec.setIndicator("   Prox Info  ", getResources()
          .getDrawable(R.drawable.gps_info_tabs_config_info));
      tspec.setContent(R.id.proximity_info);
      tabSpecs.add(tspec);
    } else {
      // disable content
      llProximityContent.setVisibility(View.INVISIBLE);
    }

    // if in dump mode, make geofence list page visible
    RelativeLayout rlGeofenceList = (RelativeLayout) findViewById(R.id.alertlistRL);
    // Only dump mode gets the geofence list tab and its add, delete and edit buttons; otherwise
    // that layout is hidden.
    if (MapBridgeMapActivity.isDump()) {
      // Geofence list view
      TabHost.TabSpec tspec = tabHost.newTabSpec(TAB_PROXIMITY_ALERT_LIST);
      tspec.setIndicator("   Geofences  ", getResources().getDrawable(
          R.drawable.gps_info_tabs_config_info));
      tspec.setContent(R.id.alertlistRL);
      tabSpecs.add(tspec);

      // Geofence list
      geofenceListView = (ListView) rlGeofenceList.findViewById(R.id.geofenceList);
      geofenceListAdapter =
          new GeofenceListViewAdapter(this, proximityMgr.getProximityAlerts());
      geofenceListView.setAdapter(geofenceListAdapter);

      // add button
      Button addBtn = (Button) rlGeofenceList.findViewById(R.id.addBtn);
      addBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {


          // The default name counts existing alerts plus one, skipping names in use: 2 alerts
          // gives "Alert 3". The radius comes from config. The other arguments are fixed.
          ProximityAlert proximityAlert =
              new ProximityAlert(
                  proximityMgr.nextFreeAlertName(), 37.37,
                  -121.98, (float) DLTApplication.getInstance().getAppConfigParams()
                      .getProximityAlertDefaultRadius(), -1L,
                  3);

          // The form takes the new alert; the list is refreshed when this screen resumes.
          AddEditProximityAlertForm proxAlertForm = new AddEditProximityAlertForm();
          proxAlertForm.addProximityAlert(ProximityActivity.this, proximityAlert);
        }
      });

      // delete button
      Button delBtn = (Button) rlGeofenceList.findViewById(R.id.delBtn);
      delBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // getCheckedItemPosition gives -1 when nothing is checked; the bounds check also skips a
          // stale position past the current alert count.
          int nSelectedIndex = geofenceListView.getCheckedItemPosition();
          int nSize = proximityMgr.getProximityAlertCount();

          if (nSelectedIndex >= 0 && nSelectedIndex < nSize) {
            // The alert is removed by name, found through the selected index, and the list is
            // refreshed at once.
            String strName = proximityMgr.getProximityAlerts().get(nSelectedIndex).getName();
            proximityMgr.removeProximityAlert(strName);
            UpdateGeofenceListTab();
          }
        }
      });

      // edit button
      Button editBtn = (Button) rlGeofenceList.findViewById(R.id.editBtn);
      editBtn.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Same selection check as delete; the selected alert object is passed to the edit form.
          int nSelectedIndex = geofenceListView.getCheckedItemPosition();
          int nSize = proximityMgr.getProximityAlertCount();

          if (nSelectedIndex >= 0 && nSelectedIndex < nSize) {
            AddEditProximityAlertForm proxAlertForm = new AddEditProximityAlertForm();
            proxAlertForm.editProximityAlert(ProximityActivity.this,
                proximityMgr.getProximityAlerts().get(nSelectedIndex));
          }
        }
      });
    }
    else {
      // disable geofence content
      rlGeofenceList.setVisibility(View.INVISIBLE);
    }

    // add tab
    for (int i = 0; i < tabSpecs.size(); i++) {
      // Tabs are added in the order the specs were collected.
      tabHost.addTab(tabSpecs.get(i));
    }

    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
      @Override
      public void onTabChanged(String tabId) {
        // Keeps the selected tag in step with user tab switches.
        currentTabId = tabId;
        Log.d(TAG, "Switch to tab: " + currentTabId);
      }
    });

    // Set the current tab to the map view by default.
    setCurrentTabByTag(TAB_PROXIMITY_MAP);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    // Views that implement ViewContextMenuHandler build their own context menu entries.
    if (view instanceof ViewContextMenuHandler) {
      ((ViewContextMenuHandler) view).onCreateContextMenu(this, menu, view, menuInfo);
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
    // A selection is routed back to the handler held in its menu info; any other item returns
    // false so default handling continues.
    if (menuInfo instanceof ViewContextMenuInfo) {
      return ((ViewContextMenuInfo) menuInfo).getViewContextMenuHandler().onContextItemSelected(
          this, item);
    }
    return false;
  }

  /** Sets the current tab to a particular tab by tag */
  public void setCurrentTabByTag(String tag) {
    // The field is set here as well, since the call above may not trigger the tab change listener
    // when the tab is already current.
    tabHost.setCurrentTabByTag(tag);
    currentTabId = tag;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // The menu is cleared and inflated again on every opening so that titles and visibility follow
    // the current state.
    menu.clear();

    getMenuInflater().inflate(R.menu.proximityactivitymenu, menu);
    // Item positions are remembered during the loop and the items are hidden after it, using -1
    // for not found.
    int nProximityLoggingItemIndex = -1;
    int removeProxserviceRemoveAlertsMenuItem = -1;
    int numItems = menu.size();
    for (int i = 0; i < numItems; ++i) {
      MenuItem item = menu.getItem(i);
      // Title reflects the manager's current logging state.
      if (item.getItemId() == R.id.menu_item_enable_logging) {
        nProximityLoggingItemIndex = i;
        if (ProximityMgr.getInstance().isProximityEventLoggingEnabled()) {
          item.setTitle("Disable Logging");
        } else {
          item.setTitle("Enable Logging");
        }

      } else if (item.getItemId() == R.id.menu_item_auto_start) {
        // Title reflects the saved auto start setting.
        if (DLTApplication.getInstance().getAppConfigParams().isAutoStartProximityAertsOnBoot()) {
          item.setTitle("Disable Auto Start");
        } else {
          item.setTitle("Enable Auto Start");
        }
      } else if (item.getItemId() == R.id.menu_item_proxservice_remove_alerts) {
        // The remove alerts item is marked for hiding when there are no alerts to remove.
        if (ProximityMgr.getInstance().getProximityAlertCount() == 0) {
          removeProxserviceRemoveAlertsMenuItem = i;
        }

      } else if (item.getItemId() == R.id.menu_item_sms_notif_number) {
        // currently disabled
        item.setEnabled(false);
        // The SMS number item is always disabled and hidden, so editSMSNotificationNumber is not
        // reachable from this menu.
        item.setVisible(false);

      }

    }// for

    // disable the proximity logging for API type 1
    if (DLTApplication.getInstance().getSessionConfigParams().getApiType() == LocSession.LOC_API_QC) {
      // For the LOC_API_QC API type the logging item is hidden, if it was found.
      if (nProximityLoggingItemIndex != -1) {
        MenuItem item = menu.getItem(nProximityLoggingItemIndex);
        item.setEnabled(false);
        item.setVisible(false);
      }
    }

    if (removeProxserviceRemoveAlertsMenuItem != -1) {
      MenuItem item = menu.getItem(removeProxserviceRemoveAlertsMenuItem);
      item.setEnabled(false);
      item.setVisible(false);
    }
    // Returning true lets the menu be shown.
    return true;
  }

  /** Handle a menu selection. */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_item_auto_start_file:
        selectAutoStartupFileToLoad();
        break;
      case R.id.menu_item_auto_start:
        // Auto start can be toggled only once a startup file name of at least 3 characters is
        // saved; otherwise a dialog points to the file menu item.
        String autoStartFile =
            DLTApplication.getInstance().getAppConfigParams().getAutoStartProximityAlertsFile();
        // check validity of auto start file name first
        if (autoStartFile != null && autoStartFile.length() >= 3) {
          // Flips the flag, writes the config to its file, then sets the title from the new value.
          DLTApplication
              .getInstance()
              .getAppConfigParams()
              .setAutoStartProximityAertsOnBoot(
                  !DLTApplication.getInstance().getAppConfigParams()
                      .isAutoStartProximityAertsOnBoot());
          DLTApplication.getInstance().getAppConfigParams().WriteToFile();
          if (DLTApplication.getInstance().getAppConfigParams()
              .isAutoStartProximityAertsOnBoot()) {
            item.setTitle("Disable Auto Start");
          } else {
            item.setTitle("Enable Auto Start");
          }
        } else {

          AlertDialog alertDialog = new AlertDialog.Builder(this).create();
          alertDialog.setTitle("Cannot Enable Auto Start");
          alertDialog.setMessage("Please first select an Auto Start File from the menu.");
          alertDialog.show();

        }

        break;
      case R.id.menu_item_enable_logging:
        // Enabling may throw; the failure is only logged. The title is then read back from the
        // manager, so a failed enable still shows Enable Logging.
        if (ProximityMgr.getInstance().isProximityEventLoggingEnabled()) {
          // disable
          ProximityMgr.getInstance().disableProximityEventLogging();
        } else {
          // enable
          try {
            ProximityMgr.getInstance().enableProximityEventLogging();
          } catch (Exception e) {
            Log.e(TAG, "Failed to enable proximity logging");
          }
        }
        if (ProximityMgr.getInstance().isProximityEventLoggingEnabled()) {
          item.setTitle("Disable Logging");
        } else {
          item.setTitle("Enable Logging");
        }
        break;
      case R.id.menu_item_load_proxalerts:
        selectFileToLoad();
        break;
      case R.id.menu_item_save_proxalerts:
        saveAlertsToFile();
        break;
      case R.id.menu_item_delete_proxalerts:
        selectFileToDelete();
        break;
      case R.id.menu_item_sms_notif_number:
        editSMSNotificationNumber();
        break;
      case R.id.menu_item_proxservice_remove_alerts:
        // After every alert is removed, the map is redrawn only if it exists and is on screen, and
        // the list is refreshed.
        ProximityMgr.getInstance().removeAllProximityAlerts();
        if (proximityMapView != null) {
          if (proximityMapView.isShown()) {
            proximityMapView.invalidate();
          }
        }
        UpdateGeofenceListTab();

        break;
      default:
        // Do nothing.
        break;
    }

    // Every item counts as handled, including unknown ones.
    return true;

  }// onOptionsItemSelected

  /** Edit the SMS notification number */
  protected void editSMSNotificationNumber() {
    // Create a generic form to edit the phone number.
    GenericForm editSMSNotificationForm = new GenericForm() {
      // Kept as a field so onPositiveResponse can read the text the user typed.
      EditTextField smsNumberField = null;
      String smsNumber;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("SMS Notification");
        // Prefills the saved number trimmed, or an empty field when none is saved.
        if (null != DLTApplication.getInstance().getAppConfigParams().getProxAlertSmsNotifNumber()) {
          smsNumberField =
              addEditTextField("smsTextField", "Phone Number (enter digits only)",
                  DLTApplication.getInstance().getAppConfigParams().getProxAlertSmsNotifNumber()
                      .trim());
        } else {
          smsNumberField =
              addEditTextField("smsTextField", "Phone Number (enter digits only)", "");
        }
        addPositiveButtonField("Save");
        addNegativeButtonField("Cancel");
      }

      @Override
      protected boolean onPositiveResponse() {
        // Ensure all necessary fields were entered.
        smsNumber = smsNumberField.getText().trim();

        // Non-empty text that fails the digit pattern shows an error and returns false, leaving
        // the form open; an empty string is accepted.
        if (false == smsNumber.matches("^?[0-9]+$") && 0 != smsNumber.compareTo("")) {
          AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
          alertDialog.setTitle("SMS Phone Number");
          alertDialog.setMessage("Error in format.  Please only enter digits.");
          alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          });
          alertDialog.show();

          return (false);
        }

        // The number, possibly empty, is handed to the manager.
        ProximityMgr.getInstance().setSMSNotificationNumber(smsNumber);


        return (true);
      }

    };

    // Show the form.
    editSMSNotificationForm.show(this);
  }

  /** Save the current proximity alerts to a file. */
  protected void saveAlertsToFile() {
    // Obtain the file name to store the proximity alerts in.
    GenericForm savePosFileNameForm = new GenericForm() {
      // The field is read both in onPositiveResponse and later in the overwrite dialog's Yes
      // handler.
      EditTextField fileNameField = null;
      String proxFileName;
      String posFileFullName = null;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Save Proximity Alerts File");
        fileNameField = addEditTextField("fileNameField", "Proximity Alert file name", "");
        addPositiveButtonField("Save");
        addNegativeButtonField("Cancel");
      }

      @Override
      protected boolean onPositiveResponse() {
        proxFileName = fileNameField.getText().trim();

        // An empty name shows a toast and keeps the form open.
        if (proxFileName.length() == 0) {
          // display a toast message asking for file name
          Toast toast = Toast.makeText(getContext(), "No file name provided", Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          return (false);// keep dialog open
        }
        // check if file exists, and notify the user
        posFileFullName = buildFilePath(proxFileName);
        // For an existing file the overwrite dialog decides, so false is returned now and both Yes
        // and No close the form with finish. Yes passes the raw field text, which
        // saveProximityAlertsFile runs through buildFilePath again.
        if (doesFileExist(posFileFullName) == true) {
          // file exists
          AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
          alertDialog.setTitle("Save proximity alerts file");
          alertDialog.setMessage("File already exists, overwrite?");
          alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // Save the file.
                  saveProximityAlertsFile(fileNameField.getText());
                  // exit parent form
                  finish();
                }
              });
          alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  // exit parent form
                  finish();
                }
              });
          alertDialog.show();
          return (false);// keep dialog open
        }
        // New file: save at once and let the form close.
        saveProximityAlertsFile(proxFileName);

        return (true);// exit dialog
      }

    };

    // Show the form.
    savePosFileNameForm.show(this);


  }// saveAlertsToFile

  // does file exist
  protected boolean doesFileExist(String pathName) {
    File file = new File(pathName);
    return file.exists();
  }

  // build file path
  protected String buildFilePath(String name) {
    // Strips any ".txt" and everything after its first occurrence, replaces every character other
    // than letters, digits and space with '_', then adds ".txt". Example: "trip-1.txt.bak" becomes
    // "trip-1", then "trip_1", then "trip_1.txt" in the alerts folder.
    String truthFileDir = DLTApplication.getInstance().getAppProximityAlertsFilePath();
    String truthFileBase = name.trim();
    if (truthFileBase.contains(".txt")) {
      // include extension
      truthFileBase = truthFileBase.substring(0, truthFileBase.indexOf(".txt"));
    }
    truthFileBase = truthFileBase.replaceAll("[^A-Za-z0-9\\x20]", "_");

    truthFileBase = truthFileBase + ".txt";
    String fileName = truthFileDir + "/" + truthFileBase;
    return fileName;
  }

  /** Write the current proximity alerts to a file, one comma separated line per alert. */
  protected void saveProximityAlertsFile(String name) {

    BufferedWriter out = null;
    String pathName = buildFilePath(name);
    // Only used in the success toast. It has the same substitution but no extension handling, so
    // "a.txt" shows as "a_txt".
    String displayName = name.replaceAll("[^A-Za-z0-9\\x20]", "_");

    // remove any existing file first
    File f = new File(pathName);
    // Any old file is removed first; the FileWriter below also opens with append false, so nothing
    // old remains.
    if (f.exists()) {
      f.delete();
    }
    ArrayList<ProximityAlert> proxAlerts = ProximityMgr.getInstance().getProximityAlerts();
    int numProxAlerts = proxAlerts.size();
    try {
      out = new BufferedWriter(new FileWriter(pathName, false));
      String buff = "";
      // One line per alert: name, latitude, longitude, radius, expiration, responsiveness,
      // responsiveness ms, dwell time, dwell type and confidence, separated by commas. Zero alerts
      // leave an empty file.
      for (int i = 0; i < numProxAlerts; ++i) {
        buff = "";
        ProximityAlert alert = proxAlerts.get(i);
        buff += alert.getName();
        buff += ",";
        buff += Double.toString(alert.getLatitude());
        buff += ",";
        buff += Double.toString(alert.getLongitude());
        buff += ",";
        buff += Float.toString(alert.getRadius());
        buff += ",";
        buff += Long.toString(alert.getExpiration());
        buff += ",";
        buff += Long.toString(alert.getResponsiveness());
        buff += ",";
        buff += Long.toString(alert.getResponsivenessMs());
        buff += ",";
        buff += Long.toString(alert.getDwellTime());
        buff += ",";
        buff += Long.toString(alert.getDwellType());
        buff += ",";
        buff += Integer.toString(alert.getConfidence());
        buff += "\n";
        out.write(buff);
      }

    } catch (Exception e) {
      // On failure an error toast replaces the success toast; the finally block still closes the
      // writer before the return.
      Log.e(TAG, "saveProximityAlertsFile() failed with exception: " + e.toString(), e);
      // post-toast
      Toast toast = Toast.makeText(this, "Error saving proximity alerts file", Toast.LENGTH_LONG);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();

      return;
    } finally {
      // Close errors are only logged and do not change the toast shown.
      if (null != out) {
        try {
          out.close();
        } catch (Exception e) {
          Log.e(TAG, "saveProximityAlertsFile() failed with exception on close: " + e.toString(), e);
        }
      }
    }

    // Post-toast.
    String toastString = "proximity alerts file '" + displayName + "' saved";
    Toast toast = Toast.makeText(this, toastString, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  // file selection to load proximity alerts
  void selectFileToLoad() {
    // Tells the picker which folder to list and which operation to hand back with the chosen file.
    Intent intent = new Intent(this, FileSelectionActivity.class);
    Bundle bundle = new Bundle();
    String path = DLTApplication.getInstance().getAppProximityAlertsFilePath();
    bundle.putString("folder", path);
    bundle.putString("operation", OPERATION_LOAD);
    intent.putExtras(bundle);
    startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);

  }

  /**
   * Same picker flow; the returned operation makes onActivityResult store the file as the startup
   * file instead of loading it.
   */
  void selectAutoStartupFileToLoad() {
    Log.d(TAG, "selectAutoStartupFileToLoad");
    Intent intent = new Intent(this, FileSelectionActivity.class);
    Bundle bundle = new Bundle();
    String path = DLTApplication.getInstance().getAppProximityAlertsFilePath();
    bundle.putString("folder", path);
    bundle.putString("operation", OPERATION_LOAD_AT_STARTUP);
    intent.putExtras(bundle);
    startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);

  }

  // on activity result
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    switch (requestCode) {
      case FILE_SELECTION_REQUEST_CODE: {
        // Only RESULT_OK is handled; a cancelled picker does nothing.
        if (resultCode == RESULT_OK) {
          // File was selected, obtain the file name and the requested operation.
          Bundle bundle = intent.getExtras();
          // Kept in a field because the dialog buttons below read it after this method returns.
          fileName = bundle.getString("file");
          final String op = bundle.getString("operation");

          // Load the proximity alerts from the file.
          if (op.compareTo(OPERATION_LOAD) == 0) {
            // With no alerts loaded the file is loaded at once with false, as there is nothing to
            // delete. Otherwise a dialog asks: YES passes true to delete existing alerts first, NO
            // passes false to add to them, CANCEL loads nothing.
            if (proximityMgr.getProximityAlertCount() == 0) {

              try {
                ProximityMgr.getInstance().loadProximityAlertsFile(fileName, false);
              } catch (Exception e) {
                // Load failures show the exception text in a dialog and log it with its stack
                // trace.
                String stackTrace = StackTrace.getStackTrace(e);
                AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
                alertDialog.setTitle("Load File");
                alertDialog.setMessage("Failed to load proximity alerts file: " + e.toString());
                alertDialog.show();
                Log.e(TAG, "Failed to load proximity alerts file '" + fileName + "'  with error: "
                    + e.toString() + " stack: " + stackTrace);
              }
            } else {
              // prompt user whether to delete and load or just add
              AlertDialog alertDialog = new AlertDialog.Builder(this).create();
              alertDialog.setTitle("Load Alerts file");
              alertDialog.setMessage("Delete existing alerts before loading file?");
              alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      // load but delete existing proximity alerts first
                      try {
                        ProximityMgr.getInstance().loadProximityAlertsFile(fileName, true);
                      } catch (Exception e) {
                        String stackTrace = StackTrace.getStackTrace(e);
                        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
                        alertDialog.setTitle("Load File");
                        alertDialog.setMessage("Failed to load proximity alerts file: "
                            + e.toString());
                        alertDialog.show();
                        Log.e(TAG, "Failed to load proximity alerts file '" + fileName
                            + "'  with error: " + e.toString() + " stack: " + stackTrace);
                      }
                    }
                  });
              alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      // Otherwise load but don't delete existing alerts
                      try {
                        ProximityMgr.getInstance().loadProximityAlertsFile(fileName, false);
                      } catch (Exception e) {
                        String stackTrace = StackTrace.getStackTrace(e);
                        AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
                        alertDialog.setTitle("Load File");
                        alertDialog.setMessage("Failed to load proximity alerts file: "
                            + e.toString());
                        alertDialog.show();
                        Log.e(TAG, "Failed to load proximity alerts file '" + fileName
                            + "'  with error: " + e.toString() + " stack: " + stackTrace);
                      }

                    }
                  });
              alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "CANCEL",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                      // don't load
                    }
                  });
              alertDialog.show();

            }
          }
          // The startup file is only recorded and written to config here; nothing is loaded now.
          if (op.compareTo(OPERATION_LOAD_AT_STARTUP) == 0) {
            DLTApplication.getInstance().getAppConfigParams().setAutoStartProximityAlertsFile(fileName);
            DLTApplication.getInstance().getAppConfigParams().WriteToFile();
            Log.i(TAG, "Auto startup proximity alerts file set to: '" + fileName + "'");
          }
          if (op.compareTo(OPERATION_DELETE) == 0) {
            // Deletion waits for confirmation; the shown name drops the folder and extension.
            deleteFileName = bundle.getString("file");
            // Confirm action with the user.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Delete proximity alerts file");
            alertDialog.setMessage("Delete file " + getNameFromPath(deleteFileName) + "?");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    // Delete the file.
                    try {
                      // A failed delete throws, which shows the error dialog instead of the toast.
                      deleteProximityAlertsFile(deleteFileName);
                      // post-toast
                      Toast toast = Toast.makeText(ProximityActivity.this, "File deleted",
                          Toast.LENGTH_LONG);
                      toast.setGravity(Gravity.CENTER, 0, 0);
                      toast.show();
                    } catch (Exception e) {
                      String stackTrace = StackTrace.getStackTrace(e);
                      AlertDialog alertDialog = new AlertDialog.Builder(ProximityActivity.this).create();
                      alertDialog.setTitle("Delete File");
                      alertDialog.setMessage("Failed to delete proximity alerts file.");
                      alertDialog.show();
                      Log.e(TAG, "Failed to delete position file '" + deleteFileName
                          + "' with error: " + e.toString() + " stack: " + stackTrace);
                    }
                  }
                });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                  }
                });
            alertDialog.show();
          }
        }
        break;
      }
      default:
        // Do nothing.
    }// switch
  }

  // get name from path
  protected String getNameFromPath(String path) {
    // Takes the text after the last '/' and before the last '.'. Example: "/a/b/alerts.txt" gives
    // "alerts"; with no slash, lastIndexOf gives -1 and the start becomes 0.
    int startIndex = path.lastIndexOf("/") + 1;
    if (startIndex == -1) {
      startIndex = 0;
    }
    int endIndex = path.lastIndexOf(".");
    if (endIndex == -1) {
      endIndex = path.length();
    }
    String name = path.substring(startIndex, endIndex);
    return name;
  }

  /**
   * Picker in delete mode; the choice is confirmed in onActivityResult.
   */
  void selectFileToDelete() {
    Intent intent = new Intent(this, FileSelectionActivity.class);
    Bundle bundle = new Bundle();
    String path = DLTApplication.getInstance().getAppProximityAlertsFilePath();
    bundle.putString("folder", path);
    bundle.putString("operation", OPERATION_DELETE);
    intent.putExtras(bundle);
    startActivityForResult(intent, FILE_SELECTION_REQUEST_CODE);

  }

  /**
   * File.delete returns false when the file is missing or cannot be removed, and that result is
   * turned into an exception for the caller.
   */
  protected void deleteProximityAlertsFile(String path) throws Exception {
    File file = new File(path);
    if (!file.delete()) {
      String errMsg = "Failed to delete proximity alerts file '" + path + "'";
      Log.e(TAG, errMsg);
      throw new Exception(errMsg);
    }
  }

  @Override
  public void onBackPressed() {
    // if there is no proximity manager, can allow back press
    if (null == proximityMgr) {
      super.onBackPressed();
      return;
    }

    // With no alerts the manager is terminated and the screen closes without asking.
    if (0 == proximityMgr.getProximityAlertCount()) {
      // can get out now, terminate first
      proximityMgr.terminate();
      super.onBackPressed();
      return;
    }
    // if in screen edit mode, do not allow to get out
    if (null != proximityMapView && proximityMapView.IsScreenEditMode()) {
      AlertDialog alertDialog = new AlertDialog.Builder(this).create();
      alertDialog.setTitle("Status Error");
      alertDialog.setMessage("Please exit screen edit mode first");
      alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
          });
      alertDialog.show();
      return;
    }

    // Confirm action with the user.
    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.setTitle("Cancel Proximity");
    alertDialog.setMessage("Are you sure you want to cancel proximity?");
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // remove all proximity alerts
            proximityMgr.removeAllProximityAlerts();
            proximityMgr.terminate();
            finish();
          }
        });
    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          }
        });
    alertDialog.show();
  }


  /**
   * Asks the list adapter to redraw from its alert list; outside dump mode there is no adapter and
   * this does nothing.
   */
  public void UpdateGeofenceListTab() {
    if (null != geofenceListAdapter) {
      Log.d(TAG, "UpdateGeofenceList");
      geofenceListAdapter.notifyDataSetChanged();
    }
  }

}// class ProximityActivity
