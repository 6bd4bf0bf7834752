/*
 * Runs radio test captures on the device by sending fixed diagnostic command buffers through the
 * shared DeviceLogMgr, using a DCI client id that initDCI gets in onCreate and terminateDCI
 * releases. The expected order is GPS start, then one test, then GPS stop. Each button first calls
 * UpdateControlStatus to enable the controls for the next allowed step, then calls RunCommand to
 * build and send the bytes. Delay start parks the chosen test in curBufferCmd and lets
 * wbiqDelayStartTimer replay it through onTimerEvent. Reports arriving at WbiqDciLogListenerImpl
 * end the test, update the status text and stop ODL.
 */
package com.qualcomm.qct.dlt.wbiq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qualcomm.qct.dlt.DLTApplication;
import com.qualcomm.qct.dlt.FileSelectionActivity;
import com.qualcomm.qct.dlt.R;
import com.qualcomm.qct.dlt.utils.timer.Timer;
import com.qualcomm.qct.dlt.utils.timer.TimerEventHandler;
import com.qualcomm.qct.locsession.DeviceLogMgr;

/**
 * Implements TimerEventHandler so both of its Timer instances report expiry to onTimerEvent, which
 * tells them apart by name.
 */
public class WBIQToolActivity extends Activity implements TimerEventHandler{

	private static final String TAG = WBIQToolActivity.class.getSimpleName();
	
	private CheckBox odlChk;
	private CheckBox otfsaChk;
	private CheckBox delayStartChk;
	private CheckBox autoStopChk;
	private EditText delaySecondsTxt;
	private EditText autoStopSecondsTxt;
	private Button gpsStartBtn;
	private Button runGpsWbiqBtn;
	private Spinner setGloFreqSpn;
	private Button runGloWbiqBtn;
	private Button runBdsWbiqBtn;
	private Button runGalWbiqBtn;
	private EditText nbiqDurationTxt;
	private Button runGpsNbiqBtn;
	private Button runGpsOBFftBtn;
	private Spinner setFFTGloFreqSpn;
	private Button runGloOBFftBtn;
	private Button runAdcIqBtn;
	private Button gpsStopBtn;
	private Button runScriptBtn;
	private TextView infoTxt;
	private TextView statusTxt;

	/**
	 * Values for UpdateControlStatus; each one selects a fixed pattern of enabled controls and a
	 * status text.
	 */
	public static final int STATUS_WBIQ_INIT 			= 0;
	public static final int STATUS_WBIQ_STARTED_GPS 	= 1;
	public static final int STATUS_WBIQ_RUN_TESTING		= 2;
	public static final int STATUS_WBIQ_TEST_ENDED 		= 3;
	/**
	 * Counts taps on infoTxt; it is reset to 0 on every fifth tap.
	 */
	private int nToggleCmdBtnCounter;

    /**
     * Replaced by the "file" extra returned from FileSelectionActivity; it keeps "default" until a
     * script has been picked.
     */
    String	scriptFileName = "default";
	
	/**
	 * Keys for the switch in RunCommand and values stored in curBufferCmd; they are never sent to
	 * the device, only the byte buffers they select. CMD_INVALID reaches the default branch, so
	 * nothing is sent for it.
	 */
	public static final int CMD_INVALID 			= 0;	
	public static final int CMD_GPS_START 			= 10;	
	public static final int CMD_ENALBE_OTFSA 		= 15;	
	public static final int CMD_DISALBE_OTFSA 		= 16;		
	public static final int CMD_GPS_WBIQ 			= 20;	
	public static final int CMD_GLO_WBIQ 			= 21;	
	public static final int CMD_GPS_NBIQ 			= 22;	
	public static final int CMD_GPS_OB_FFT 			= 23;	
	public static final int CMD_GLO_OB_FFT	 		= 24;	
	public static final int CMD_ADC_IQ 				= 25;
	public static final int CMD_BDS_WBIQ 			= 26;	
	public static final int CMD_GAL_WBIQ 			= 27;		
	public static final int CMD_GPS_STOP		 	= 30;	
			
	/**
	 * Fetched once in onCreate; every use checks it for null first.
	 */
	private DeviceLogMgr deviceLogMgr = null;
	/**
	 * bAutoODL follows odlChk and decides whether a test run starts ODL; bODLStarted records
	 * whether startODL succeeded, so stopODL switches logging back only once.
	 */
	private boolean bAutoODL = false;
	private boolean	bODLStarted = false;
	/**
	 * These two flags only decide whether the seconds fields are enabled; RunCommand and
	 * onTimerEvent read the checkboxes directly.
	 */
	private boolean bDelayStart = false;
	private boolean bAutoStop = false;
	/**
	 * Read when GPS start is clicked, to decide whether the OTFSA enable command follows the start
	 * command.
	 */
	private boolean bEnableOTFSA = false;
	/**
	 * -1 means no DCI client; RunCommand sends nothing while the id is -1.
	 */
	private int dci_client_id = -1;
	/**
	 * Set by the delay timer so that the replayed RunCommand skips the delay branch instead of
	 * arming the timer again; the test branch clears it once the command is actually built.
	 */
	protected boolean bWbiqDelayTimerExpired = false;
	protected Timer wbiqDelayStartTimer;
	protected Timer wbiqAutoStopTimer;
	/**
	 * Last test requested. The delay timer replays it, and the listener uses it to choose the end
	 * text. STATUS_WBIQ_TEST_ENDED resets it to CMD_INVALID.
	 */
	protected int curBufferCmd  = CMD_INVALID;
	/**
	 * Built while the activity object is constructed, so its Looper.myLooper() call binds it to
	 * the looper of the constructing thread.
	 */
	protected WbiqDciLogListenerImpl wbiqDciLogListenerImpl = new WbiqDciLogListenerImpl();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
	    
		setContentView(R.layout.wbiq);
	    findViewById(R.id.wbiq_layout).setBackgroundColor(Color.TRANSPARENT);
	    
	    
	    // May be null; in that case commands, ODL and DCI calls are skipped, and back press closes
	    // the screen without asking.
	    deviceLogMgr = DLTApplication.getInstance().getDeviceLogMgr();
	    
	    odlChk = (CheckBox) findViewById(R.id.wbiq_chk_odl);        
	    // Checking the box does not start ODL by itself; the next test does that. Unchecking it
	    // stops a running ODL at once.
	    odlChk.setOnClickListener(new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		CheckBox chkBox = (CheckBox)v;
	    		if (chkBox.isChecked()){
	    			Log.d(TAG, "Check ODL");
	    			bAutoODL = true;
	    		}else{
	    			Log.d(TAG, "Uncheck ODL");
	    			bAutoODL = false;
	    			if (bODLStarted){
	    				stopODL();
	    			}
	    		}
	    	}
	    });
	    
	    otfsaChk = (CheckBox) findViewById(R.id.wbiq_chk_otfsa);        
	    otfsaChk.setOnClickListener(new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		CheckBox chkBox = (CheckBox)v;
	    		if (chkBox.isChecked()){
	    			Log.d(TAG, "Check OTFSA");
	    			bEnableOTFSA = true;
	    		}else{
	    			Log.d(TAG, "Uncheck OTFSA");
	    			bEnableOTFSA = false;
	    		}
	    	}
	    });
	    
	    delayStartChk = (CheckBox) findViewById(R.id.wbiq_chk_delaystart);  
	    delaySecondsTxt = (EditText)findViewById(R.id.wbiq_edt_delaystart);     
	    delayStartChk.setOnClickListener(new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		CheckBox chkBox = (CheckBox)v;
	    		if (chkBox.isChecked()){
	    			Log.d(TAG, "Check delay start");
	    			bDelayStart = true;
	    		}else{
	    			Log.d(TAG, "Uncheck delay start");
	    			bDelayStart = false;
	    		}
	    		
	    		// The seconds field is editable only while its checkbox is checked;
	    		// UpdateControlStatus keeps the same rule when it enables the options again.
	    		delaySecondsTxt.setEnabled(bDelayStart);
	    	}
	    });
	    
	    autoStopChk = (CheckBox) findViewById(R.id.wbiq_chk_autostop);  
	    autoStopSecondsTxt = (EditText)findViewById(R.id.wbiq_edt_autostop);     
	    autoStopChk.setOnClickListener(new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		CheckBox chkBox = (CheckBox)v;
	    		if (chkBox.isChecked()){
	    			Log.d(TAG, "Check auto stop");
	    			bAutoStop = true;
	    		}else{
	    			Log.d(TAG, "Uncheck auto stop");
	    			bAutoStop = false;
	    		}
	    		
	    		autoStopSecondsTxt.setEnabled(bAutoStop);
	    	}
	    });
	    
	    gpsStartBtn = (Button) findViewById(R.id.wbiq_gps_start);
	    // The controls switch to the started state before the start command goes out. The OTFSA
	    // enable command is sent after the start command, and only when its box is checked.
	    gpsStartBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click GPS Start Btn");
	    		UpdateControlStatus(STATUS_WBIQ_STARTED_GPS);
	    		
	    		RunCommand(CMD_GPS_START);
	    		if(bEnableOTFSA == true){
	    			RunCommand(CMD_ENALBE_OTFSA);
	    		}
	    	}	    	
	    });
	    
	    runGpsWbiqBtn = (Button) findViewById(R.id.wbiq_run_gps_wbiq);
	    runGpsWbiqBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run GPS Wbiq Test Btn");
	    		UpdateControlStatus(STATUS_WBIQ_RUN_TESTING);
	    		
	    		RunCommand(CMD_GPS_WBIQ);
	    	}	    	
	    });
	    
	    setGloFreqSpn = (Spinner)findViewById(R.id.wbiq_spn_glo_freq);
	    // RunCommand parses the selected item's text with Byte.parseByte, so every entry must be a
	    // numeric string within the byte range.
	    setGloFreqSpn.setSelection(7);
	    
	    runGloWbiqBtn = (Button) findViewById(R.id.wbiq_run_glo_wbiq);
	    runGloWbiqBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run GLO Wbiq Test Btn");
	    		UpdateControlStatus(STATUS_WBIQ_RUN_TESTING);
	    		
	    		RunCommand(CMD_GLO_WBIQ);
	    	}	    	
	    });
	    
	    runBdsWbiqBtn = (Button) findViewById(R.id.wbiq_run_bds_wbiq);
	    runBdsWbiqBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run BDS Wbiq Test Btn");
	    		UpdateControlStatus(STATUS_WBIQ_RUN_TESTING);
	    		
	    		RunCommand(CMD_BDS_WBIQ);
	    	}	    	
	    });
	    
	    runGalWbiqBtn = (Button) findViewById(R.id.wbiq_run_gal_wbiq);
	    runGalWbiqBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run GAL Wbiq Test Btn");
	    		UpdateControlStatus(STATUS_WBIQ_RUN_TESTING);
	    		
	    		RunCommand(CMD_GAL_WBIQ);
	    	}	    	
	    });
	    
	    // Read only when the NBIQ test runs; RunCommand falls back to 60 if the text does not
	    // parse as a short.
	    nbiqDurationTxt = (EditText)findViewById(R.id.wbiq_gps_nbiq_duration); 
	    
	    runGpsNbiqBtn = (Button) findViewById(R.id.wbiq_run_gps_nbiq);
	    runGpsNbiqBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run GPS Nbiq Test Btn");
	    		UpdateControlStatus(STATUS_WBIQ_RUN_TESTING);
	    		
	    		RunCommand(CMD_GPS_NBIQ);
	    	}	    	
	    });
	    
	    runGpsOBFftBtn = (Button) findViewById(R.id.wbiq_run_gps_ob_fft);
	    runGpsOBFftBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run GPS Onboard FFT Btn");
	    		UpdateControlStatus(STATUS_WBIQ_RUN_TESTING);
	    		
	    		RunCommand(CMD_GPS_OB_FFT);
	    	}	    	
	    });
	    
	    setFFTGloFreqSpn = (Spinner)findViewById(R.id.wbiq_spn_glo_freq_fft);
	    setFFTGloFreqSpn.setSelection(7);
	    
	    runGloOBFftBtn = (Button) findViewById(R.id.wbiq_run_glo_ob_fft);
	    runGloOBFftBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run GLO Onboard FFT Btn");
	    		UpdateControlStatus(STATUS_WBIQ_RUN_TESTING);
	    		
	    		RunCommand(CMD_GLO_OB_FFT);
	    	}	    	
	    });
	    
	    runAdcIqBtn = (Button) findViewById(R.id.wbiq_run_adc_iq);
	    runAdcIqBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run ADC IQ Btn");
	    		UpdateControlStatus(STATUS_WBIQ_RUN_TESTING);
	    		
	    		RunCommand(CMD_ADC_IQ);
	    	}	    	
	    });
	    
	    gpsStopBtn = (Button) findViewById(R.id.wbiq_gps_stop);
	    gpsStopBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click GPS Stop Btn");
	    		UpdateControlStatus(STATUS_WBIQ_INIT);
	    		
	    		RunCommand(CMD_GPS_STOP);
	    	}	    	
	    });
	    
	    runScriptBtn = (Button) findViewById(R.id.wbiq_runscriptbtn);
	    // Opens FileSelectionActivity on the WBIQ tool folder in "load" mode with request code 0;
	    // the chosen script is run in onActivityResult.
	    runScriptBtn.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Log.d(TAG, "Click Run Script Button");
				Intent intent = new Intent(WBIQToolActivity.this, FileSelectionActivity.class);
				Bundle bundle = new Bundle();
				String path = DLTApplication.getInstance().getWBIQToolPath();
				bundle.putString("folder", path);
				bundle.putString("operation", "load");
				intent.putExtras(bundle);

				startActivityForResult(intent,0);
	    	}	    	
	    });
	    
	    statusTxt = (TextView) findViewById(R.id.wbiq_txt_status);
	    
	    // Tapping the info text five times toggles the hidden run-script button
	    nToggleCmdBtnCounter = 0;
	    infoTxt = (TextView) findViewById(R.id.wbiq_txt_info);
	    infoTxt.setOnClickListener(new View.OnClickListener() {
	    	
	    	public void onClick(View v) {
	    		nToggleCmdBtnCounter ++;
	    		// Every fifth tap flips the button between VISIBLE and INVISIBLE, and the counter
	    		// resets, so the next flip takes five more taps.
	    		if (nToggleCmdBtnCounter == 5){
	    			nToggleCmdBtnCounter = 0;
	    			
	    			if (runScriptBtn.getVisibility() == View.VISIBLE) {
						runScriptBtn.setVisibility(View.INVISIBLE);
	    			} else {
						runScriptBtn.setVisibility(View.VISIBLE);
	    			}
	    		}
	    	}
	    });
	    
	    // Starts in the idle pattern: only GPS start and the option boxes are usable until RF mode
	    // is started.
	    UpdateControlStatus(STATUS_WBIQ_INIT);
	    	
	    // The client id must exist before any command; RunCommand silently skips sending while it
	    // is -1.
	    initDCI();
	    
	    // onTimerEvent compares these names; renaming a timer here requires the same change there.
	    wbiqDelayStartTimer = new Timer("wbiqDelayStartTimer", this);
	    wbiqAutoStopTimer = new Timer("wbiqAutoStopTimer", this);
	    
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0, the script picker, is handled.
		switch (requestCode) {
			case 0: {
				if (resultCode == RESULT_OK) {
                    
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

                    // The picker must return both "file" and "operation" extras; only the
                    // operation "load" runs a script.
                    Bundle bundle = data.getExtras();
                    scriptFileName = bundle.getString("file");
                    String op = bundle.getString("operation");
                    if(op.compareTo("load") == 0)
                    {
                            Log.d(TAG, "Select " + op + " file: " + scriptFileName);
    						try {
    		    				if (deviceLogMgr != null) {
    		    					// The script runs through the same DCI client as the test
    		    					// commands. The success toast appears only if this call
    		    					// returns, and no toast appears when deviceLogMgr is null.
    		    					deviceLogMgr.diagRunWBIQScript(dci_client_id, scriptFileName);						

    				   				Toast toast = Toast.makeText(this, "Success to run WBIQ script", Toast.LENGTH_LONG);        
    					    	    toast.setGravity(Gravity.CENTER, 0, 0);      
    					    	    toast.show(); 
    		    				}
    						} catch (Exception e) {
    							Log.e(TAG, "Failed to run WBIQ script with error: " + e.toString());
    							Toast toast = Toast.makeText(this, "Failed to run WBIQ script", Toast.LENGTH_LONG);        
    				    	    toast.setGravity(Gravity.CENTER, 0, 0);      
    				    	    toast.show(); 
    							
    							return;
    						}
                    	}
					
					break;
				}				
			}
			default:
				break;
		}
	}
	
	/**
	 * Maps a CMD_ value to a fixed byte buffer, applies the delay-start rule to test commands,
	 * then sends the buffer with diagRunDiagCmd. Test commands start ODL and set the status text
	 * before sending. The start, OTFSA and stop commands skip the delay check.
	 */
	void RunCommand(int cmd){
		byte[] cmdBuff = null;
        int nBufSize = 0;
		
		// In each case nBufSize is set to the length of the array it builds: 7, 14 or 22 bytes.
		switch(cmd){

			case CMD_GPS_START:{
				nBufSize = 7;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x14,(byte)0x01,(byte)0x00};
				Log.d(TAG, "Run cmd: GPS Start");
				}
				break;

			case CMD_ENALBE_OTFSA:{				
				nBufSize = 14;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x2A,(byte)0x02,(byte)0x00,(byte)0x01,(byte)0x03,(byte)0x03,(byte)0x81,(byte)0x01,(byte)0x00,(byte)0x00};
				Log.d(TAG, "Run cmd: Enable OTFSA");
				}
				break;	
				
			case CMD_DISALBE_OTFSA:{				
				nBufSize = 14;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x2A,(byte)0x02,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x00};
				Log.d(TAG, "Run cmd: Disable OTFSA");
				}
				break;																		
	    	
			case CMD_GPS_WBIQ:{
				curBufferCmd = CMD_GPS_WBIQ;
				// Example: with delay checked and "5" typed, the timer starts for 5000 ms, the
				// status shows "Delay 5s" and nothing is sent. When the timer fires, the expired
				// flag takes the else branch and the test is sent. Text that is not an integer
				// makes hasSeconds false, so the test runs at once.
				if (!bWbiqDelayTimerExpired && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt)){
					int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
					wbiqDelayStartTimer.start(expireTime * 1000);
					Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
					statusTxt.setText("Status: " + "Delay " + expireTime + "s");
					return;
				}
				else{
					bWbiqDelayTimerExpired = false; // Reset
				
					// ODL starts just before the test command is sent; the listener stops it on
					// the end report, and GPS stop stops it too.
					if(bAutoODL){
						startODL();
					}
				}
				
				// run GPS WBIQ
				nBufSize = 22;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x16,(byte)0x32,(byte)0x00,(byte)0x09,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x04,(byte)0x01,(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x01,(byte)0x0A,(byte)0xA0,(byte)0x86,(byte)0x01,(byte)0x00};
				Log.d(TAG, "Run cmd: Run GPS WBIQ Test");
				statusTxt.setText("Status: " + "GPS WBIQ Running");
				}				
				break;
	    	
			case CMD_GLO_WBIQ:{
				curBufferCmd = CMD_GLO_WBIQ;
				if (!bWbiqDelayTimerExpired && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt)){
					int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
					wbiqDelayStartTimer.start(expireTime * 1000);
					Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
					statusTxt.setText("Status: " + "Delay " + expireTime + "s");
					return;
				}
				else{
					bWbiqDelayTimerExpired = false; // Reset
				
					if(bAutoODL){
						startODL();
					}
				}
								
				nBufSize = 22;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x16,(byte)0x32,(byte)0x00,(byte)0x09,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x04,(byte)0x03,(byte)0x00,(byte)0x01,(byte)0x80,(byte)0x00,(byte)0x0A,(byte)0xA0,(byte)0x86,(byte)0x01,(byte)0x00};
				// The selected spinner value replaces index 13 of the template; for example an
				// item "5" writes 0x05 there.
				byte nGLOFreq = Byte.parseByte(setGloFreqSpn.getSelectedItem().toString());
				cmdBuff[13] = nGLOFreq;
				
				Log.d(TAG, "Run cmd: Run GLO WBIQ Test. GLO Freq = " + (int)nGLOFreq);
				statusTxt.setText("Status: " + "GLO WBIQ Running");
				}				
				break;
				
			case CMD_BDS_WBIQ:{
				curBufferCmd = CMD_BDS_WBIQ;
				if (!bWbiqDelayTimerExpired && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt)){
					int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
					wbiqDelayStartTimer.start(expireTime * 1000);
					Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
					statusTxt.setText("Status: " + "Delay " + expireTime + "s");
					return;
				}
				else{
					bWbiqDelayTimerExpired = false; // Reset
				
					if(bAutoODL){
						startODL();
					}
				}
								
				nBufSize = 22;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x16,(byte)0x32,(byte)0x00,(byte)0x09,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x04,(byte)0x11,(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x02,(byte)0x0A,(byte)0xA0,(byte)0x86,(byte)0x01,(byte)0x00};
				
				Log.d(TAG, "Run cmd: Run BDS WBIQ Test.");
				statusTxt.setText("Status: " + "BDS WBIQ Running");
				}				
				break;
			case CMD_GAL_WBIQ:{
				curBufferCmd = CMD_GAL_WBIQ;
				if (!bWbiqDelayTimerExpired && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt)){
					int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
					wbiqDelayStartTimer.start(expireTime * 1000);
					Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
					statusTxt.setText("Status: " + "Delay " + expireTime + "s");
					return;
				}
				else{
					bWbiqDelayTimerExpired = false; // Reset
				
					if(bAutoODL){
						startODL();
					}
				}
								
				nBufSize = 22;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x16,(byte)0x32,(byte)0x00,(byte)0x09,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x04,(byte)0x12,(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x02,(byte)0x0A,(byte)0xA0,(byte)0x86,(byte)0x01,(byte)0x00};
				
				Log.d(TAG, "Run cmd: Run GAL WBIQ Test.");
				statusTxt.setText("Status: " + "GAL WBIQ Running");
				}				
				break;
				
			case CMD_GPS_NBIQ:{
				curBufferCmd = CMD_GPS_NBIQ;
				if (!bWbiqDelayTimerExpired && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt)){
					int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
					wbiqDelayStartTimer.start(expireTime * 1000);
					Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
					statusTxt.setText("Status: " + "Delay " + expireTime + "s");
					return;
				}
				else{
					bWbiqDelayTimerExpired = false; // Reset
				
					if(bAutoODL){
						startODL();
					}
				}
				// Bytes 15..16 hold the NBIQ duration (little endian), default 60
				nBufSize = 22;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x16,(byte)0x32,(byte)0x00,(byte)0x09,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x04,(byte)0x05,(byte)0x00,(byte)0x01,(byte)0x3C,(byte)0x00,(byte)0x01,(byte)0xA0,(byte)0x86,(byte)0x01,(byte)0x00};
				// Example: text "300" is 0x012C, so index 15 becomes 0x2C and index 16 becomes
				// 0x01. Text that fails Short.parseShort leaves 60, which gives 0x3C, 0x00, the
				// same as the template.
				short duration = 60;
				try
				{
					duration = Short.parseShort(nbiqDurationTxt.getText().toString());
				}
				catch (Exception e){
					Log.e(TAG, "Number Format Exception Message: " + e.getMessage());
				}
				cmdBuff[15] = (byte)(duration & 0xFF);
				cmdBuff[16] = (byte)((duration >> 8) & 0xFF);
				
				Log.d(TAG, "Run cmd: Run GPS NBIQ Test. Duration = " + duration + "("+Byte.toString(cmdBuff[15])+" "+Byte.toString(cmdBuff[16])+")");
				statusTxt.setText("Status: " + "GPS NBIQ Running");
				}				
				break;
				
			case CMD_GPS_OB_FFT:{
				curBufferCmd = CMD_GPS_OB_FFT;
				if (!bWbiqDelayTimerExpired && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt)){
					int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
					wbiqDelayStartTimer.start(expireTime * 1000);
					Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
					statusTxt.setText("Status: " + "Delay " + expireTime + "s");
					return;
				}
				else{
					bWbiqDelayTimerExpired = false; // Reset

					if(bAutoODL){
						startODL();
					}
				}
				nBufSize = 22;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x16,(byte)0x32,(byte)0x00,(byte)0x1C,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x01,(byte)0x00,(byte)0x00,(byte)0x20,(byte)0x00,(byte)0x0A,(byte)0xA0,(byte)0x86,(byte)0x01,(byte)0x00};
				
				Log.d(TAG, "Run cmd: Run GPS Onboard FFT Test");
				statusTxt.setText("Status: " + "GPS FFT Running");
				}				
				break;
				
			case CMD_GLO_OB_FFT:{
				curBufferCmd = CMD_GLO_OB_FFT;
				if (!bWbiqDelayTimerExpired && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt)){
					int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
					wbiqDelayStartTimer.start(expireTime * 1000);
					Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
					statusTxt.setText("Status: " + "Delay " + expireTime + "s");
					return;
				}
				else{
					bWbiqDelayTimerExpired = false; // Reset
				
					if(bAutoODL){
						startODL();
					}
				}
								
				nBufSize = 22;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x16,(byte)0x32,(byte)0x00,(byte)0x1C,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x03,(byte)0x00,(byte)0x00,(byte)0x20,(byte)0x00,(byte)0x0A,(byte)0xA0,(byte)0x86,(byte)0x01,(byte)0x00};
				
				// Same substitution at index 13 as the GLO WBIQ test, but it takes the value from
				// the FFT spinner.
				byte nGLOFreq = Byte.parseByte(setFFTGloFreqSpn.getSelectedItem().toString());
				cmdBuff[13] = nGLOFreq;
				
				Log.d(TAG, "Run cmd: Run GLO Onboard FFT Test. GLO Freq = " + (int)nGLOFreq);
				statusTxt.setText("Status: " + "GLO FFT Running");
				}				
				break;
				
			case CMD_ADC_IQ:{
				curBufferCmd = CMD_ADC_IQ;
				if (!bWbiqDelayTimerExpired && delayStartChk.isChecked() && hasSeconds(delaySecondsTxt)){
					int expireTime = Integer.valueOf(delaySecondsTxt.getText().toString());
					wbiqDelayStartTimer.start(expireTime * 1000);
					Log.d(TAG, "Delay Start. Set delay start timer:" + expireTime);
					statusTxt.setText("Status: " + "Delay " + expireTime + "s");
					return;
				}
				else{
					bWbiqDelayTimerExpired = false; // Reset
				
					if(bAutoODL){
						startODL();
					}
				}
								
				nBufSize = 22;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x16,(byte)0x32,(byte)0x00,(byte)0x09,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x10,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x01,(byte)0x14,(byte)0xA0,(byte)0x86,(byte)0x01,(byte)0x00};
				
				Log.d(TAG, "Run cmd: Run ADC IQ Test");
				statusTxt.setText("Status: " + "ADC IQ Running");
				}				
				break;
				
			case CMD_GPS_STOP:{
				// Cancelling both timers here keeps a pending delayed test or auto stop from
				// firing after the user has stopped. curBufferCmd is left unchanged.
				if (wbiqDelayStartTimer.isActive()){
					wbiqDelayStartTimer.cancel();
				}
				if (wbiqAutoStopTimer.isActive()){
					wbiqAutoStopTimer.cancel();
				}
				
				nBufSize = 7;
				cmdBuff = new byte[]{(byte)0x4B,(byte)0x0D,(byte)0x65,(byte)0x00,(byte)0x14,(byte)0x01,(byte)0x01};
				Log.d(TAG, "Run cmd: GPS Stop");
				
				// Stops ODL here as well, in case the stop arrives before any end report.
				if(bODLStarted){
					stopODL();
				}
				}				
				break;
				
	    	default:
				Log.d(TAG, "Run cmd: Unsupported command");
	    		break;
		}
		
		// Null for unsupported codes such as CMD_INVALID; delayed tests have already returned
		// before this point.
		if (cmdBuff == null)
			return;
		
		try {			
			if (deviceLogMgr != null) {
				// A command is only sent when a DCI client id was obtained in initDCI.
				if (dci_client_id != -1){
					deviceLogMgr.diagRunDiagCmd(dci_client_id, nBufSize, cmdBuff);
				}
				Log.d(TAG, "diag command has been sent");
			}
			else
				Log.d(TAG, "deviceLogMgr is null");
		} catch (Exception e) {
			Log.e(TAG, "Failed to send diag command with error: " + e.toString());
		}
	}
	
	
	/**
	 * Applies one of four fixed enable patterns. RUN_TESTING leaves only GPS stop usable.
	 * TEST_ENDED matches STARTED_GPS, except that it also clears curBufferCmd and turns the status
	 * text green, keeping the text the listener just set.
	 */
	void UpdateControlStatus(int status){

		switch(status){
			case STATUS_WBIQ_INIT:{
				odlChk.setEnabled(true);
				delayStartChk.setEnabled(true);
				delaySecondsTxt.setEnabled(delayStartChk.isChecked());
				autoStopChk.setEnabled(true);
				autoStopSecondsTxt.setEnabled(autoStopChk.isChecked());
				gpsStartBtn.setEnabled(true);
				runGpsWbiqBtn.setEnabled(false);
				setGloFreqSpn.setEnabled(false);
				runGloWbiqBtn.setEnabled(false);
				runBdsWbiqBtn.setEnabled(false);
				runGalWbiqBtn.setEnabled(false);
				nbiqDurationTxt.setEnabled(false);
				runGpsNbiqBtn.setEnabled(false);
				runGpsOBFftBtn.setEnabled(false);
				setFFTGloFreqSpn.setEnabled(false);
				runGloOBFftBtn.setEnabled(false);
				runAdcIqBtn.setEnabled(false);
				gpsStopBtn.setEnabled(false);
				
				statusTxt.setText("Status: " + "Idle");
				statusTxt.setTextColor(Color.rgb(255, 255, 255));	
				
				// Restores the empty labels that the 0x149e report handler fills in.
				infoTxt.setText("FCount = \n" + "PgaGain = \n" + "Bp1LbwAmplI = \n" + "Bp1LbwAmplQ = ");
			}
				break;
				
			case STATUS_WBIQ_STARTED_GPS:{
				odlChk.setEnabled(true);
				delayStartChk.setEnabled(true);
				delaySecondsTxt.setEnabled(delayStartChk.isChecked());
				autoStopChk.setEnabled(true);
				autoStopSecondsTxt.setEnabled(autoStopChk.isChecked());
				gpsStartBtn.setEnabled(false);
				runGpsWbiqBtn.setEnabled(true);
				setGloFreqSpn.setEnabled(true);
				runGloWbiqBtn.setEnabled(true);
				runBdsWbiqBtn.setEnabled(true);
				runGalWbiqBtn.setEnabled(true);
				nbiqDurationTxt.setEnabled(true);
				runGpsNbiqBtn.setEnabled(true);
				runGpsOBFftBtn.setEnabled(true);
				setFFTGloFreqSpn.setEnabled(true);
				runGloOBFftBtn.setEnabled(true);
				runAdcIqBtn.setEnabled(true);
				gpsStopBtn.setEnabled(true);
				
				statusTxt.setText("Status: " + "RF Mode Started");
				statusTxt.setTextColor(Color.rgb(255, 255, 255));
			}
				break;
				
			case STATUS_WBIQ_RUN_TESTING:{
				odlChk.setEnabled(false);
				delayStartChk.setEnabled(false);
				delaySecondsTxt.setEnabled(false);
				autoStopChk.setEnabled(false);
				autoStopSecondsTxt.setEnabled(false);
				gpsStartBtn.setEnabled(false);
				runGpsWbiqBtn.setEnabled(false);
				setGloFreqSpn.setEnabled(false);
				runGloWbiqBtn.setEnabled(false);
				runBdsWbiqBtn.setEnabled(false);
				runGalWbiqBtn.setEnabled(false);
				nbiqDurationTxt.setEnabled(false);
				runGpsNbiqBtn.setEnabled(false);
				runGpsOBFftBtn.setEnabled(false);
				setFFTGloFreqSpn.setEnabled(false);
				runGloOBFftBtn.setEnabled(false);
				runAdcIqBtn.setEnabled(false);
				gpsStopBtn.setEnabled(true);
				
				statusTxt.setText("Status: " + "Test Started ...");
				statusTxt.setTextColor(Color.rgb(255, 255, 255));
			}
				break;
				
			case STATUS_WBIQ_TEST_ENDED:{
				// Cleared so that a later replay or report does not act on the test that just
				// ended.
				curBufferCmd = CMD_INVALID;
				
				odlChk.setEnabled(true);
				delayStartChk.setEnabled(true);
				delaySecondsTxt.setEnabled(delayStartChk.isChecked());
				autoStopChk.setEnabled(true);
				autoStopSecondsTxt.setEnabled(autoStopChk.isChecked());
				gpsStartBtn.setEnabled(false);
				runGpsWbiqBtn.setEnabled(true);
				setGloFreqSpn.setEnabled(true);
				runGloWbiqBtn.setEnabled(true);
				runBdsWbiqBtn.setEnabled(true);
				runGalWbiqBtn.setEnabled(true);
				nbiqDurationTxt.setEnabled(true);
				runGpsNbiqBtn.setEnabled(true);
				runGpsOBFftBtn.setEnabled(true);
				setFFTGloFreqSpn.setEnabled(true);
				runGloOBFftBtn.setEnabled(true);
				runAdcIqBtn.setEnabled(true);
				gpsStopBtn.setEnabled(true);
				
				statusTxt.setTextColor(Color.rgb(0, 255, 0));
			}
				break;
		}
	}

	/**
	 * Switches logging to memory-device mode in the WBIQ tool folder and loads Diag.cfg from that
	 * same folder. bODLStarted is set only after both calls return, so a failure in either leaves
	 * it false. Repeated calls do nothing, and the method returns the current flag.
	 */
	boolean startODL(){
		try {			

			
			if (deviceLogMgr != null) {
				if (!bODLStarted){
					deviceLogMgr.diagSwitchLogging(DeviceLogMgr.DIAG_MODE_MEMORY_DEVICE_MODE, DLTApplication.getInstance().getWBIQToolPath()); // Start ODL
					
					deviceLogMgr.diagReadMaskFile(DLTApplication.getInstance().getWBIQToolPath() + "/Diag.cfg");
					
					bODLStarted = true;
					Log.d(TAG, "On device logging started");
				}
			}
			else
				Log.d(TAG, "deviceLogMgr is null");
		} catch (Exception e) {
			Log.e(TAG, "Failed to start on-device logging with error: " + e.toString());
		}
		
		return bODLStarted;
	}
	
	/**
	 * Switches logging back to USB mode and clears the flag, so it returns false after a
	 * successful stop. If the switch throws, the flag stays true.
	 */
	boolean stopODL(){
		try {		
	
			if (deviceLogMgr != null) {				
				if (bODLStarted){
					deviceLogMgr.diagSwitchLogging(DeviceLogMgr.DIAG_MODE_USB_MODE, null); // Stop ODL		
				
					bODLStarted = false;
					
					Log.d(TAG, "On device logging stopped");
				}
				else
					Log.d(TAG, "ODL is not started");
			}
			else
				Log.d(TAG, "deviceLogMgr is null");
		} catch (Exception e) {
			Log.e(TAG, "Failed to stop on-device logging with error: " + e.toString());
		}
		
		return bODLStarted;
	}	
	
	/**
	 * Ends any existing client first so that only one id is held, then registers the report
	 * listener. Registration is tried even if diagDCIInitiate threw, in which case the id stays
	 * -1.
	 */
	private void initDCI()
	{
		Log.d(TAG, "initDCI for WBIQ");
		
		if (dci_client_id != -1)
			terminateDCI();
		
		try {
			if (deviceLogMgr != null)
				dci_client_id = deviceLogMgr.diagDCIInitiate(DeviceLogMgr.DCI_CLIENT_TYPE_WBIQ);
		} catch (Exception e) {
			Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
		}
		
		try {
			if (deviceLogMgr != null)
				deviceLogMgr.addWbiqDciLogListener(wbiqDciLogListenerImpl);
		} catch (Exception e) {
			
			Log.e(TAG, "addWbiqDciLogListener() failed with: " + e.toString());
		}
	}
	
	/**
	 * Removes the listener before terminating the client. The id is reset to -1 only after
	 * diagDCITerminate returns, which also makes a second call skip the terminate.
	 */
	private void terminateDCI()
	{
		Log.d(TAG, "terminateDCI for WBIQ");
		
		try {
			if (deviceLogMgr != null)
				deviceLogMgr.removeWbiqDciLogListener(wbiqDciLogListenerImpl);
		} catch (Exception e) {
			Log.e(TAG, "removeWbiqDciLogListener() failed with: " + e.toString());
		}
		
		try {
			if (dci_client_id != -1){
				if (deviceLogMgr != null)
					deviceLogMgr.diagDCITerminate(dci_client_id);
				
				dci_client_id = -1;
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to diagDCITerminate: " + e.toString());
		}
	}
	
	/**
	 * True for any text Integer.valueOf accepts, including "0" and negative numbers. Empty or
	 * non-numeric text gives false and a log entry.
	 */
	private boolean hasSeconds(EditText txt)
	{
		try {
			Integer.valueOf(txt.getText().toString());
			return true;
		} catch (NumberFormatException e) {
			Log.e(TAG, "Number Format Exception Message: " + e.getMessage());
			return false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the DCI client and listener when the activity is destroyed.
		terminateDCI();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed(){
		// Without a DeviceLogMgr there is nothing to shut down, so back leaves at once.
		if(deviceLogMgr == null){
			super.onBackPressed();
			return;
		}
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Quit WBIQ Tool");
		alertDialog.setMessage("Are you sure you want to quit WBIQ Tool?");
		// Setting OK Button
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
			// Cancels pending timers, stops ODL and ends DCI before finish(). The later onDestroy
			// calls terminateDCI again, and the -1 id then skips the second terminate.
			public void onClick(DialogInterface dialog, int which) {
				// Terminate running test
                if (wbiqDelayStartTimer.isActive()){
                	wbiqDelayStartTimer.cancel();
                }
                if (wbiqAutoStopTimer.isActive()){
                	wbiqAutoStopTimer.cancel();
                }
				if (bODLStarted){
					stopODL();
				}
				
				// Terminate DCI
				terminateDCI();
				
				finish();
			}
			});
		// Setting Cancel Button
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
			// No does nothing besides closing the dialog, so the tool keeps running.
			public void onClick(DialogInterface dialog, int which) {
			}
			});

		alertDialog.show();

	}

	/**
	 * The delay timer replays the parked test and may arm auto stop. The auto-stop timer does the
	 * same as the GPS stop button.
	 */
	public void onTimerEvent(Timer timer) {
        if (timer.getName() == "wbiqDelayStartTimer"){
        	Log.d(TAG, "onTimerEvent: wbiqDelayStartTimer");
        	// This must be set before RunCommand so that the replay takes the send path instead of
        	// starting the delay timer again.
        	bWbiqDelayTimerExpired = true;
        	
        	RunCommand(curBufferCmd);
        	
        	// Auto stop is armed only here, after a delayed start. Example: "10" starts the timer
        	// for 10000 ms.
        	if (autoStopChk.isChecked() && hasSeconds(autoStopSecondsTxt)){
        		int autoStopExpireTime = Integer.valueOf(autoStopSecondsTxt.getText().toString());
        		wbiqAutoStopTimer.start(autoStopExpireTime * 1000);
    			Log.d(TAG, "AutoStop. Set auto stop timer: " + autoStopExpireTime);
        	}
		}
        else if (timer.getName() == "wbiqAutoStopTimer"){
        	Log.d(TAG, "onTimerEvent: wbiqAutoStopTimer");
        	// The controls go back to idle first, then the stop command cancels the timers, sends
        	// the stop bytes and stops ODL.
        	UpdateControlStatus(STATUS_WBIQ_INIT);
        	RunCommand(CMD_GPS_STOP);
		}
	}
	
/**
 * Receives report callbacks on the looper it was built with and updates the UI by log ID. Two IDs
 * end the test and stop ODL, and one only refreshes the info text.
 */
class WbiqDciLogListenerImpl extends WbiqDciLogListener {
		WbiqDciLogListenerImpl(){
			super(Looper.myLooper());
		}
		
		@Override		
		public void onWbiqLogReport(WbiqLogReport wbiqLogReport) {
			// A null report is ignored.
			if (wbiqLogReport==null)
				return;
			
			long nLogID = wbiqLogReport.getNLogID();
			Log.d(TAG,"onWbiqLogReport: receive log 0x"+Long.toHexString(nLogID));
			
			// For ID 0x138a, only a report with response type 5 ends the test; any other response
			// type changes nothing.
			if (nLogID == 0x138a){
				if (wbiqLogReport.getRespType() == 5){
					
					// The end text depends on the parked test; the FFT tests fall into the default
					// text here.
					switch (curBufferCmd){
					case CMD_GPS_WBIQ:
						statusTxt.setText("Status: " + "GPS WBIQ Test Ended");					
						break;
					case CMD_GLO_WBIQ:
						statusTxt.setText("Status: " + "GLO WBIQ Test Ended");					
						break;
					case CMD_BDS_WBIQ:
						statusTxt.setText("Status: " + "BDS WBIQ Test Ended");					
						break;
					case CMD_GAL_WBIQ:
						statusTxt.setText("Status: " + "GAL WBIQ Test Ended");					
						break;
					case CMD_GPS_NBIQ:
						statusTxt.setText("Status: " + "GPS NBIQ Test Ended");
						break;
					case CMD_ADC_IQ:
						statusTxt.setText("Status: " + "ADC IQ Test Ended");
						break;
					default:
						statusTxt.setText("Status: " + "Test Ended");		
						break;
					}
						
					UpdateControlStatus(STATUS_WBIQ_TEST_ENDED);												

					if(bODLStarted){
						stopODL();
					}
				}
			}
			else if (nLogID == 0x1487){
				
				switch (curBufferCmd){
					case CMD_GPS_OB_FFT:
						statusTxt.setText("Status: " + "GPS FFT Test Ended." + 
								"\n  CN0 = "+ wbiqLogReport.getCn0() + "; Freq = " + wbiqLogReport.getFreq());
						break;
					case CMD_GLO_OB_FFT:
						statusTxt.setText("Status: " + "GLO FFT Test Ended." + 
								"\n  CN0 = "+ wbiqLogReport.getCn0() + "; Freq = " + wbiqLogReport.getFreq());
						break;
					default:
						statusTxt.setText("Status: " + "Test Ended");	
						break;
				}
				
				UpdateControlStatus(STATUS_WBIQ_TEST_ENDED);												
				
				if(bODLStarted){
					stopODL();
				}
			}
			else if (nLogID == 0x149e){
					infoTxt.setText("FCount = " +  wbiqLogReport.getFCount()+ "\n" +
							"PgaGain = " + wbiqLogReport.getPgaGain() + "\n" +
							"Bp1LbwAmplI = " + wbiqLogReport.getBp1LbwAmplI() + "\n" +
							"Bp1LbwAmplQ = " + wbiqLogReport.getBp1LbwAmplQ());
			}
		}
	};
}
