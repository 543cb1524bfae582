/*
 * Serves as the app's home screen: it opens the local database, checks for Bluetooth LE support,
 * binds the audio-analysis, temperature-detection and BLE services through the application
 * context, and builds one of three home layouts from cVariable.HolderSys.LAYOUT_ID_USING. Service
 * binders and the BLE service object are published into shared cVariable fields, and the GATT
 * broadcast receiver is registered by whichever runs first while the service is bound:
 * onServiceConnected or onResume. Broadcasts from the BLE service refresh the Bluetooth and
 * temperature indicators and, in the original layout, rebuild the icon grid when a new device type
 * arrives. Taps on icons start the feature activities, and onDestroy stops the motor, disconnects
 * and unbinds everything.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The one-shot flags are static, so they outlive a single instance within the process.
 * InitVariables resets them in every onCreate, which lets each new home screen show its prompts
 * once more.
 */
public class MainActivity extends Activity {

    /**
     * Prefix used in log tags and in the error text shown in toasts.
     */
    private final static String TAG = "(Mylog) MainActivity ";
	
    //the variable will be set to true if registered the receiver for BLE
    private static boolean mblnRegisteredBBRGattUpdateReceiver = false; 
    
	//binding only one time for BLE
	private static boolean mblnBindedServiceForBLE = false;
	
	//show bluetooth activity only one time
	private static boolean mblnNeedToShowBluetoothActivity = true; 
	
	//ask to activate temperature detection only one time
    private static boolean mblnNeedToAskToEnableTemperatureDetection = true;
	
	//true until the first onResume has run
	private static boolean mblnFirstTimeRun = true; 
	
	// broadcast receiver event callback from service
	private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
		// Every broadcast matching the BLE service's GATT filter is passed to BluetoothCtrl
		// together with this page's Bluetooth and temperature views, so the indicators follow the
		// connection and the readings. After that the grid may be rebuilt for a newly reported
		// device type.
		@Override
		public void onReceive(Context context, Intent oIntent) {
			try
			{
	            BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(), oIntent, cConst.FROM_WHERE_MAIN_PAGE,
	                    mimgBluetooth, mimgTemperature, mtxtTemperature, null, null, null, null);		
	            
	            // The grid is rebuilt only in the original layout, and only once a positive device
	            // type has arrived that differs from the type the grid was last built for.
	            // Example: the grid was built with gintCurDeviceType 0 and a broadcast reports
	            // type 3. LoadGrid runs and sets gintCurDeviceType to 3, so later broadcasts that
	            // still report 3 leave the grid alone.
	            if ((cVariable.HolderSys.LAYOUT_ID_USING == cConst.LAYOUT_ID_ORIGINAL) && (cVariable.HolderSys.gintRecevedDeviceType > 0))
	            {
	                if (cVariable.HolderSys.gintRecevedDeviceType != cVariable.HolderSys.gintCurDeviceType)
	                {
	                    LoadGrid();
					    // A rebuild can switch on gblnHasTemperatureFun, so this is where the
					    // enable-detection prompt gets its chance once the device is known.
					    CheckIfAskToEnableTemnperatureDetection();
	                }
	            }
			}
			catch (Exception e)
			{
				// Errors are logged and shown briefly. The receiver stays registered, so the next
				// broadcast is still handled.
				String strError = e.getMessage() + TAG + ".BBRGattUpdateReceiver()";
				Log.e(TAG, strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();				
			}
		}
	};	
	
	/**
	 * This field is static, unlike the other views, so it always points at the view of the
	 * instance that most recently ran InitCtrls or a layout method.
	 */
	private static TextView mtxtTemperature; 
	/**
	 * Assigned only in the original layout, so it stays null in the other two. Its visibility is
	 * also read as a flag: VISIBLE means grid cell 5 and BUTTON_ID_TEMP open the temperature
	 * screen instead of the about screen.
	 */
	private Button mbtnAboutBar;
	/**
	 * Temperature icon and the Bluetooth icon below it are handed to BluetoothCtrl, which updates
	 * them. Each layout method must assign both before InitCtrls continues.
	 */
	private ImageView mimgTemperature; 
    private ImageView mimgBluetooth;	

	/**
	 * The image buttons of the alternative layouts; each one forwards its tap to RunActivity with
	 * a button id.
	 */
	private ImageView mimgLogo;
	private ImageView mimgFreqOrMassage;
	private ImageView mimgMedia;
	private ImageView mimgTouchOrGame;
	private ImageView mimgShake;
    private ImageView mimgVoice;

    /**
     * Filled in by InitBluetooth. In this class it is only tested for null, to decide whether BLE
     * counts as supported.
     */
    private BluetoothAdapter mBluetoothAdapter;

    // Audio recording and analysis service callback
    private ServiceConnection moServiceCnnForAudioRecordAnalyze = new ServiceConnection() {
        // Casts the binder to AudioRecordAnalyzeInterface and stores it in the shared cVariable
        // field. If the cast fails, the error is toasted and the field keeps its old value.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try
            {
                cVariable.giAudioRecAnalyze = (AudioRecordAnalyzeInterface)service;
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "moServiceCnnForAudioRecordAnalyze" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // Called when the service process goes away; drops the shared reference so callers that
        // test it for null stop using it.
        @Override
        public void onServiceDisconnected(ComponentName className) 
        {
            try
            {
                if (cVariable.giAudioRecAnalyze != null)
                {
                    cVariable.giAudioRecAnalyze = null;
                }
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "onServiceDisconnected" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }; 
    
    // temperature detection service callback
    private ServiceConnection moServiceCnnForTemperatureDetection = new ServiceConnection() {
        // Publishes the temperature-detection binder. CheckIfAskToEnableTemnperatureDetection will
        // not prompt until this has run, because it needs a non-null giTempDetection.
        @Override
        public void onServiceConnected(ComponentName className, IBinder oIBinder) {
            try
            {
                cVariable.giTempDetection = (TemperatureDetectionInterface)oIBinder;
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), "moServiceCnnForTemperatureDetection" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // Clears the shared reference once the service has gone. EndServiceForTemperatureDetection
        // also clears it when this screen is torn down.
        @Override
        public void onServiceDisconnected(ComponentName className) 
        {
			try 
			{
				if (cVariable.giTempDetection != null) 
				{
	                cVariable.giTempDetection = null;
				}
			}
        	catch (Exception e)
        	{
        		Toast.makeText(getApplicationContext(), "onServiceDisconnected" + e.getMessage(), Toast.LENGTH_SHORT).show();
        	}
        }
    }; 
    
    // UI handler, reads the device type after a short delay
    private Handler moHandlerUpdateUI = new Handler() {
        // Message 1 asks for the device type. The read is delayed by
        // cConst.DELAY_MS_FOR_BLE_SENDING, spacing it from other BLE writes. Any other message
        // code is ignored.
        @Override
        public void handleMessage(Message oMsg) {
            try
            {
                switch (oMsg.what)
                {
                    case 1:
                        {
                            // A plain Handler created here binds to the looper of the thread
                            // handling the message, so the delayed ReadDeviceType runs on that
                            // same thread.
                            Handler oHandler1 = new Handler();
                            oHandler1.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BluetoothCtrl.ReadDeviceType();
                                }
                            }, cConst.DELAY_MS_FOR_BLE_SENDING);
                        }
                        break;
                    default:
                        break;
                }
            }
            catch (Exception e)
            {
                // The error text carries a timestamp from cPblFun and the method name, so logged
                // failures can be told apart.
                String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) +
                                                     ".moHandlerUpdateProgress.handleMessage()";
                Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
                Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    /**
     * Binds through the application context, so the matching unbindService must use that context
     * too, as EndServiceForTemperatureDetection does. BIND_AUTO_CREATE starts the service if
     * needed. The binder arrives later in onServiceConnected, so giTempDetection is still null
     * when this returns.
     */
    private void StartServiceForTemperatureDetection()
    {
    	try
        {
        	Intent oIntent = new Intent(this, TemperatureDetectionService.class);
    		getApplicationContext().bindService(oIntent, moServiceCnnForTemperatureDetection, Context.BIND_AUTO_CREATE);		        	
        }
    	catch (Exception e)
    	{
            Log.e(TAG, e.getMessage());
    		Toast.makeText(getApplicationContext(), TAG + " StartServiceForTemperatureDetection()" + e.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}
    }
    
	/**
	 * Detection is switched off before the reference is dropped, so the service does not keep
	 * detecting after this screen is gone. If the connection was never bound, unbindService throws
	 * IllegalArgumentException; that is caught and shown as a toast.
	 */
	private void EndServiceForTemperatureDetection()
	{
		try
		{		
			if (cVariable.giTempDetection != null) 
			{
				cVariable.giTempDetection.SetTempertureDetectionEnabled(false);
				cVariable.giTempDetection = null;
			}
			getApplicationContext().unbindService(moServiceCnnForTemperatureDetection);	        	
		}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), TAG + " EndServiceForTemperatureDetection()" + e.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}
	}
 
    /**
     * Order matters. InitCtrls sets the layout so the views exist, and InitBluetooth must run
     * before StartServiceForBLE, which binds only when gblnIsSupportedBLE is true. An exception in
     * any step skips all later steps and is only toasted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try
        {
            super.onCreate(savedInstanceState);
                       
		    InitCtrls();
            InitVariables(); 
			InitDatabase();            
            
		    InitBluetooth(); 
		    
		    StartServiceForAudioRecordAnalyze();
		    StartServiceForTemperatureDetection();
		    
			StartServiceForBLE();
  		} 
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "onCreate" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }           
    }
    
    /**
     * Resets the static one-shot flags and shared holder state for a fresh home screen. A device
     * type of 0 means none has been received yet; LoadGrid and onResume treat values of 0 or less
     * that way.
     */
    private void InitVariables() {
        mblnBindedServiceForBLE = false;
        mblnNeedToShowBluetoothActivity = true;
        mblnNeedToAskToEnableTemperatureDetection = true;
        mblnFirstTimeRun = true;

		cVariable.HolderSys.BluetoothBLEActivityIsRunning = false;
		cVariable.HolderTemperature.IsInTemperaturePage = false;
        cVariable.HolderTemperature.TimepointID = cConst.INVALID_ID; 
		cVariable.HolderSys.gblnHasTemperatureFun = false;
        cVariable.HolderSys.gintCurDeviceType = 0;
        cVariable.HolderSys.gintRecevedDeviceType = 0; 
    }
    
    private void InitDatabase()
    {
    	try
    	{
	    	// The database is opened only when the first check reports completion. A failed check
	    	// or open is reported, but startup continues.
	    	boolean blnCompletedDBChecking = cDB.DatabaseFirstChecking(getBaseContext());
	        // A true result from the first check is required before the path is fetched and the
	        // open is attempted.
	        if (blnCompletedDBChecking)
	        {
	        	String strDBPath = cDB.GetDBPath();
	        	         	
	        	//open the database
	        	if (cDB.OpenDatabase(strDBPath) == null)
	        	{
	                Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.can_not_open_database), Toast.LENGTH_SHORT).show();	                	                
	        	}
	        }
	        else
	        {
	        	// The database could not be found or copied, so it cannot be opened either.
	        	Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.can_not_open_database), Toast.LENGTH_SHORT).show();
	        }
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), "InitDatabase" + e.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}
    }
    
    // check BLE support and get the bluetooth adapter
    private void InitBluetooth() 
    {
        // Support is decided in two stages: the package-manager feature first, then a non-null
        // adapter from BluetoothManager. Failing either leaves gblnIsSupportedBLE false, so no BLE
        // service is bound.
        try {
            cVariable.gblnIsSupportedBLE = IsSupportedBLE(true); //check BLE whether supported or not

            //1 First get BluetoothAdapter.
            if (cVariable.gblnIsSupportedBLE) 
            {
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
                // A device can report the BLE feature yet have no adapter. The support flag is
                // cleared here so the later steps treat it as unsupported.
                if (mBluetoothAdapter == null) {
                	cVariable.gblnIsSupportedBLE = false;
                    Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();
                }
            }
		}
		catch (Exception e)
		{
			Toast.makeText(getApplicationContext(), "InitBluetooth" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}    	
    }
    
    @Override
    protected void onResume()
    {
    	// super.onResume sits outside the try, so the framework call happens even if the refresh
    	// below throws.
    	super.onResume();
    	try         
    	{
    		// The receiver needs the service's intent filter, so it can only be registered once
    		// the service is bound. The static flag stops a second registration when
    		// onServiceConnected has already done it.
    		if ((cVariable.gsBLEService != null) && (!mblnRegisteredBBRGattUpdateReceiver))
    		{    	
				registerReceiver(BBRGattUpdateReceiver, 
							     cVariable.gsBLEService.GetGattUpdateIntentFilter());
    			mblnRegisteredBBRGattUpdateReceiver = true;
    		}

		    CheckIfAskToEnableTemnperatureDetection();
		    // Redraws the indicators from the last stored reading and connection state, since they
		    // may have changed while another screen was in front.
		    BluetoothCtrl.UpdateUIForTemperature(getApplicationContext(), cConst.FROM_WHERE_MAIN_PAGE, mimgTemperature, mtxtTemperature,
											            true, cVariable.HolderTemperature.TemperatureReading, null);
            BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), mimgBluetooth, false, cConst.FROM_WHERE_MAIN_PAGE);
            // When Bluetooth is usable and no device type has arrived yet, message 1 is posted so
            // the type is requested after the BLE delay. The answer comes back through the
            // receiver, which then rebuilds the grid.
            if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(), false)){
                if (cVariable.HolderSys.gintRecevedDeviceType <= 0) {
                    Message oMsg = new Message();
                    oMsg.what = 1;
                    moHandlerUpdateUI.sendMessage(oMsg);
                }
            }
		    
		    // Cleared only after CheckIfAskToEnableTemnperatureDetection above has run. The first
		    // resume therefore passes true as the second argument to BluetoothIsOK there, and
		    // every later resume passes false.
		    if (mblnFirstTimeRun) {
		        mblnFirstTimeRun = false;
		    }
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), "onResume." + e.getMessage(), Toast.LENGTH_SHORT).show();
    	}
    }
    
    //check that temperature is available and ask to enable its detection
    private void CheckIfAskToEnableTemnperatureDetection() 
	{
	    // The prompt needs four things at once: the temperature function, the one-shot flag still
	    // set, a bound detection service, and Bluetooth reported OK. The flag is cleared only
	    // after the dialog is shown, so if any condition fails the question is tried again on the
	    // next resume or device-type rebuild.
	    try
	    {
		    //the temperature function is available
		    if (cVariable.HolderSys.gblnHasTemperatureFun)
		    {
			    if (mblnNeedToAskToEnableTemperatureDetection)
			    {
			    	//the temperature service must be bound
			    	if (cVariable.giTempDetection != null)
			    	{
			    		if (BluetoothCtrl.BluetoothIsOK(getApplicationContext(), mblnFirstTimeRun))
			    		{
							DialogAskEnableTemperatureDetection();
						    mblnNeedToAskToEnableTemperatureDetection = false; 		    						    	
			    		}
			    	}
			    }
		    }
	    }
	    catch (Exception e)
	    {
    		Toast.makeText(getApplicationContext(), "CheckIfAskToEnableTemnperatureDetection" + e.getMessage(), Toast.LENGTH_SHORT).show();	    	
	    }
	}  
    
    private void DialogAskEnableTemperatureDetection()
    {
    	try
    	{
	    	// Builds the enable-detection question with two buttons, each of which dismisses the
	    	// dialog and then redraws the temperature indicator.
	    	AlertDialog.Builder oBuilder = new AlertDialog.Builder(this);
	    
	    	oBuilder.setMessage(getApplicationContext().getString(R.string.temp_ask_to_enable_detection));
	    	oBuilder.setTitle(getApplicationContext().getString(R.string.temp_detection)); 
	    	
	    	oBuilder
	    	.setPositiveButton(getApplicationContext().getString(R.string.activate), 
	    			new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Accepting switches detection on and asks the device for a reading
							// right away. The redraw below then shows the stored reading.
							cVariable.giTempDetection.SetTempertureDetectionEnabled(true);
					        BluetoothCtrl.ReadTemperature();
							BluetoothCtrl.UpdateUIForTemperature(getApplicationContext(), cConst.FROM_WHERE_MAIN_PAGE, mimgTemperature, mtxtTemperature,
														            true, cVariable.HolderTemperature.TemperatureReading, null);
						}
					});	    
	    	
	    	oBuilder
	    	.setNegativeButton(getApplicationContext().getString(R.string.not_now), 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Declining switches detection off explicitly. The one-shot flag is
							// already cleared, so this screen instance will not ask again.
							cVariable.giTempDetection.SetTempertureDetectionEnabled(false);
							BluetoothCtrl.UpdateUIForTemperature(getApplicationContext(), cConst.FROM_WHERE_MAIN_PAGE, mimgTemperature, mtxtTemperature,
																        true, cVariable.HolderTemperature.TemperatureReading, null);
						}
					});
	    	
	    	AlertDialog dialog = oBuilder.create();
	    	
			dialog.show();
    	} 
    	catch (Exception e) 
		{
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)+ 
		                                         " DialogAskEnableTemperatureDetection()";
		  	Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError); 
		  	Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}    
    }    
		
    /**
     * Returns true only when the package manager reports FEATURE_BLUETOOTH_LE. A missing feature
     * or an exception both give false; the toast for a missing feature appears only when
     * blnNeedToShowMsg is true.
     */
    private boolean IsSupportedBLE(boolean blnNeedToShowMsg)
    {
    	boolean blnIsSupported = false;

    	try
    	{
    		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
    		{
    			if (blnNeedToShowMsg)
    			{
    				Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_LONG).show();		
    			}		
    		}
    		else
    		{
    			blnIsSupported = true;
    		}
    	}
    	catch (Exception e)
    	{    		
    		Toast.makeText(getApplicationContext(), "IsSupportedBLE" + e.getMessage(), Toast.LENGTH_SHORT).show();
    	}
    	
    	return blnIsSupported;
    }
    
    //load icons grid
	private void LoadGrid()
	{
		// Decides whether the device type has a temperature function, then fills the main grid
		// with six cells. Cells 0 to 4 are fixed; cell 5 is either temperature or about. Clicks
		// are dispatched by position. It runs from InitCtrls and again from the receiver when the
		// device type changes.
		try
		{
			//if the data from card is zero, something maybe is wrong
			if (cVariable.HolderSys.gintRecevedDeviceType <= 0)
			{
				cVariable.HolderSys.gblnHasTemperatureFun = false;
			}
			else
			{
				// The flag comes from the device-type table. A type with no row gives false.
				cVariable.HolderSys.gblnHasTemperatureFun = HasTemperatureFunFromDB(cVariable.HolderSys.gintRecevedDeviceType);
			}

			
			Resources oRes = getResources();
			GridView oGrid = (GridView) findViewById(R.id.grid_main);
			// A transparent selector removes the default highlight drawn behind a pressed cell.
			oGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Each map pairs KEY_ICON with a drawable resource id and KEY_TEXT with a label. The
			// SimpleAdapter below binds the two keys to the icon and text views, in list order.
			ArrayList<HashMap<String, Object> > arraylstImageItems = new ArrayList<HashMap<String, Object> >();
			HashMap<String, Object> oMap;
	  				 
			oMap = new HashMap<String, Object>();
			oMap.put(cConst.KEY_ICON, R.drawable.ic_button_freq); 
			oMap.put(cConst.KEY_TEXT, oRes.getString(R.string.freq));
			arraylstImageItems.add(oMap);	
			
		    oMap = new HashMap<String, Object>();
			oMap.put(cConst.KEY_ICON, R.drawable.ic_button_media);
			oMap.put(cConst.KEY_TEXT, oRes.getString(R.string.media));
			arraylstImageItems.add(oMap);			
			
		    oMap = new HashMap<String, Object>();
			oMap.put(cConst.KEY_ICON, R.drawable.ic_button_touch);	
			oMap.put(cConst.KEY_TEXT, oRes.getString(R.string.touch));
			arraylstImageItems.add(oMap);
			
		    oMap = new HashMap<String, Object>();
			oMap.put(cConst.KEY_ICON, R.drawable.ic_button_shake);	
			oMap.put(cConst.KEY_TEXT, oRes.getString(R.string.shake));
			arraylstImageItems.add(oMap);			
			
		    oMap = new HashMap<String, Object>();
			oMap.put(cConst.KEY_ICON, R.drawable.ic_button_tel);	
			oMap.put(cConst.KEY_TEXT, oRes.getString(R.string.telephone));
			arraylstImageItems.add(oMap);							
			
			//the sixth icon is temperature if available, otherwise about
			if ((cVariable.HolderSys.gblnHasTemperatureFun) && (cVariable.HolderSys.COMPANY_ID != cConst.COMPANY_ID_ELVAREX))
			{				
				mbtnAboutBar.setVisibility(View.VISIBLE);				
				
			    oMap = new HashMap<String, Object>();
				oMap.put(cConst.KEY_ICON, R.drawable.ic_button_temperature);	
				oMap.put(cConst.KEY_TEXT, oRes.getString(R.string.temperature));
				arraylstImageItems.add(oMap);						
			}
			else
			{
				mbtnAboutBar.setVisibility(View.INVISIBLE);
				
			    oMap = new HashMap<String, Object>();
			    String strAbout = null;
			    // The about cell's icon and title follow COMPANY_ID. Any id not listed gets the
			    // final branch.
			    if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_KEY)
			    {
				    oMap.put(cConst.KEY_ICON, R.drawable.ic_button_about_key);		    	
				    strAbout = oRes.getString(R.string.app_name_for_key);
			    }
			    else if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ELVAREX)
			    {
				    oMap.put(cConst.KEY_ICON, R.drawable.ic_button_about_elvarex);		    	
				    strAbout = oRes.getString(R.string.app_name_for_elvarex);			    	
			    }
			    else if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ZINI)
			    {
				    oMap.put(cConst.KEY_ICON, R.drawable.ic_button_about_zini);		    	
				    strAbout = oRes.getString(R.string.app_name_for_zini);			    	
			    }
			    else
			    {
				    oMap.put(cConst.KEY_ICON, R.drawable.ic_button_evnevia);		    						    	
				    strAbout = oRes.getString(R.string.app_name_for_evnevia);			    	
			    }
				
				oMap.put(cConst.KEY_TEXT, strAbout);
				arraylstImageItems.add(oMap);					
			}
			
		    // Integer icon values are set as image resources by SimpleAdapter, and string values
		    // as text.
		    SimpleAdapter saImageItems = new SimpleAdapter(this, arraylstImageItems, R.layout.main_icon_text, 
		    		new String[] {cConst.KEY_ICON,cConst.KEY_TEXT},
		    		new int[] {R.id.imgIcon_MainIconItem, R.id.txtName_MainIconItem});
		    
		    oGrid.setAdapter(saImageItems);
		    
		    oGrid.setOnItemClickListener(
		    		new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
		
			                // Positions match the order the maps were added: 0 freq, 1 media, 2
			                // touch, 3 shake, 4 telephone, then cell 5.
			                switch (position)
			                {
							    case 0:
							    	{
							            Intent oIntent = new Intent(MainActivity.this, FreqActivity.class);
							            startActivity(oIntent);
							    	}
							        break;					
			                    case 1:
			                        {
								        Intent oIntent = new Intent(MainActivity.this, MediaActivity.class);
								        startActivity(oIntent);						
			                        }
			                        break;
							    case 2:
							    	{
				                        Intent oIntent = new Intent(MainActivity.this, TouchActivity.class);
									    startActivity(oIntent);						
							    	}
							        break;
							    case 3:
							    	{
										Intent oIntent = new Intent(MainActivity.this, ShakeActivity.class);
									    startActivity(oIntent);						
							    	}
							        break;
				                case 4:
			                        {	
				                        Intent oIntent = new Intent(MainActivity.this, TelDailActivity.class);
				                        startActivity(oIntent);						
			                        }
			                        break;									
							    case 5:
							    	{					
										// The about bar was made visible exactly when cell 5 was
										// filled with temperature, so its visibility tells which
										// screen that cell opens.
										if (mbtnAboutBar.getVisibility() == View.VISIBLE)
										{
											Intent oIntent = new Intent(MainActivity.this, TemperatureActivity.class);
											startActivity(oIntent);												
										}
										else
										{
					                        Intent oIntent = new Intent(MainActivity.this, AboutActivity.class);
					                        startActivity(oIntent);								
										}
							    	}
							        break;
							    default:
							        break;
							}
						}
		    	}		    			    		    
		    );
		}
		catch (Exception oException)
		{
			Toast.makeText(getApplicationContext(), "LoadGrid" + oException.getMessage(), Toast.LENGTH_SHORT).show();
		}		

		// Runs even if building the grid failed above. Zero is skipped, so an unknown type never
		// becomes the current one. With received type 3, current becomes 3, and the receiver stops
		// rebuilding until a different type arrives.
		if (cVariable.HolderSys.gintRecevedDeviceType != 0)
		{
			cVariable.HolderSys.gintCurDeviceType = cVariable.HolderSys.gintRecevedDeviceType;
		}
	}			
	
	/**
	 * Reads the DeviceType and HasTemperatureFun columns for one device type from the device-type
	 * table, through the connection held by cDB. It returns true only when the first matching row
	 * holds 1 in HasTemperatureFun. No row, any other value, or an exception gives false; an
	 * exception is also logged and toasted.
	 */
	private boolean HasTemperatureFunFromDB(int intDeviceType) 
	{
		Cursor oCursor = null;
	    boolean blnHasTempFun = false;
	    
		try
		{			  			 
			String strTable = cConst.TABLE_DEVICE_TYPE_DEF;
		    String[] arraystrColumns = new String[] {"DeviceType", "HasTemperatureFun"};
			String strSelection = " DeviceType=" + intDeviceType;
			String[] arraystrSelectionArgs = null;
			String strOrderBy = null;
			String strGroupBy = null;
			String strHaving = null;
			
			oCursor = cDB.GetCnn().query(strTable, arraystrColumns,
							             strSelection, arraystrSelectionArgs, 
							             strGroupBy, strHaving, strOrderBy, null);
			// moveToFirst places the cursor on the first row, if there is one. getInt is then
			// reached only when the count shows a row exists.
			oCursor.moveToFirst();
			
			int intCounter = 0;
	        intCounter = oCursor.getCount();
	        
	        if (intCounter > 0) //found it
	        {
	           // Column index 1 is HasTemperatureFun, the second entry in arraystrColumns. A value
	           // of 0 or 2, for example, gives false.
	           if (oCursor.getInt(1) == 1)
	           {
	        	   blnHasTempFun = true;
	           }
	           else
	           {
	        	   blnHasTempFun = false;
	           }
	        }
	        
	        oCursor.close();
	    } 
		catch (Exception oException) 
		{
			String strError = TAG + cPblFun.GetCurrentDateTime(true)+ 
					                " HasTemperatureFunFromDB()" + oException.getMessage();
		  	Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError); 
		  	Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close(); 					
			}     		
		}
		
	    return blnHasTempFun;
	}
	
	/**
	 * Sets the content view for the layout id. The default branch builds the original grid layout;
	 * the two named ids go to their own methods. The shared Bluetooth icon is set up after the
	 * switch, so every branch must assign mimgBluetooth; if one does not, the exception is caught
	 * and the icon is left unset.
	 */
	private void InitCtrls()
	{
	   	try 
	   	{
	   		Resources oRes = getApplicationContext().getResources();     		
	   		
	   		Drawable oDrawable = null;   		

	   		switch (cVariable.HolderSys.LAYOUT_ID_USING) 
	   		{
				default:
					{
				        // The about bar is looked up before LoadGrid, because LoadGrid sets its
				        // visibility.
				        setContentView(R.layout.main);
				        
						mtxtTemperature = (TextView) findViewById(R.id.txtTemp_main);						
						
						mimgTemperature = (ImageView) findViewById(R.id.imgTemp_main);
					    mimgTemperature.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent oIntent = new Intent(MainActivity.this, TemperatureActivity.class);
							    startActivity(oIntent);
							}
						});						
						
				        mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_main);			

						mbtnAboutBar = (Button)findViewById(R.id.btnAboutBar);
	
				        LoadGrid();

				        // The about-bar artwork follows COMPANY_ID. Any id not listed gets the
				        // last drawable.
				        if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_KEY)
	                    {
				            oDrawable = oRes.getDrawable(R.drawable.ic_button_about_key_drawable);				
	                    }
	                    else if (cVariable.HolderSys.COMPANY_ID == cConst.COMPANY_ID_ZINI)
	                    {
	                        oDrawable = oRes.getDrawable(R.drawable.ic_button_about_zini_drawable);
	                    }
	                    else
	                    {
				            oDrawable = oRes.getDrawable(R.drawable.ic_button_about_evnevia_drawable);				
	                    }				        
	                    mbtnAboutBar.setBackgroundDrawable(oDrawable);
	                    mbtnAboutBar.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent oIntent = new Intent(MainActivity.this, AboutActivity.class);
							    startActivity(oIntent);
							}
						});
					}
	                break;
	                
				case cConst.LAYOUT_ID_5IN1:
				{
					LayoutFor5in1();
				        
					break;
				}
				case cConst.LAYOUT_ID_ELVAREX:
               	{
					LayoutForElvarex();				        
					break;
			    }               	
			}
	   		
	   		// The icon starts in the disconnected state. The receiver and onResume update it
	   		// through BluetoothCtrl later.
	   		oDrawable = oRes.getDrawable(R.drawable.ic_button_bluetooth_disconnected); 

	   		mimgBluetooth.setBackground(oDrawable);
	   		mimgBluetooth.setOnClickListener(new View.OnClickListener() {
	   			@Override
	   			public void onClick(View v) {
                    // BluetoothCtrl checks support and shows its own message, so tapping on a
                    // device without BLE does nothing else.
                    if (BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true))
                    {
						Intent oIntent = new Intent(MainActivity.this, BluetoothBLEActivity.class);
						startActivity(oIntent);                    	
                    }
				}
			});           		
		}
		catch (Exception oException)
		{
			Log.e(TAG, oException.getMessage()); 
			Toast.makeText(getApplicationContext(), "InitCtrls" + oException.getMessage(), Toast.LENGTH_SHORT).show();	    		
		}                	    	
	}
	
	/**
	 * Teardown runs in this order: close the database, stop the motor, drop the BLE link,
	 * unregister the receiver, unbind the three services, and empty the shared media lists.
	 * super.onDestroy is the last step inside the try.
	 */
	@Override
    protected void onDestroy() {
		try
    	{
			cDB.CloseDatabase();
			// Sends the stop strength to the motor before the BLE service reference is cleared in
			// EndServiceForBLE.
			BluetoothCtrl.MotorStrengthCtrl(getApplicationContext(), cConst.MOTOR_STRENGTH_NO_FOR_STOPPING, false);

    		if ((cVariable.gsBLEService != null) &&
    		    (cVariable.gsBLEService.GetConnectionState() == BluetoothProfile.STATE_CONNECTED)){
    			cVariable.gsBLEService.disconnect();
    		}

	        // Unregister the Broadcast Receiver for BLE
	        if (mblnRegisteredBBRGattUpdateReceiver){
	            unregisterReceiver(BBRGattUpdateReceiver);
	            mblnRegisteredBBRGattUpdateReceiver = false;
	        }
	        
	        EndServiceForAudioRecordAnalyze();      
	        
	        EndServiceForTemperatureDetection();	        
	        
	        EndServiceForBLE();

			// The shared media library and playlist are emptied, so a later home screen starts
			// with none.
			if ((cVariable.HolderMedia.arraylstMediaLib != null) &&
					(cVariable.HolderMedia.arraylstMediaLib.size() > 0)) {
				cVariable.HolderMedia.arraylstMediaLib.clear();
			}
			if ((cVariable.HolderMedia.arraylstPlaylist != null) &&
					(cVariable.HolderMedia.arraylstPlaylist.size() > 0)) {
				cVariable.HolderMedia.arraylstPlaylist.clear();
			}

	    	super.onDestroy();
    	}
		catch (Exception oException)
		{
            Log.e(TAG + "onDestroy()", oException.getMessage());    		
			Toast.makeText(getApplicationContext(), TAG + "onDestroy()" + oException.getMessage(), Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Binds through the application context with BIND_AUTO_CREATE. The binder reaches
     * cVariable.giAudioRecAnalyze asynchronously in the connection callback.
     */
    private void StartServiceForAudioRecordAnalyze()
    {
    	try
    	{
        	Intent oIntent = new Intent(this, AudioRecordAnalyzeService.class);
    		getApplicationContext().bindService(oIntent, moServiceCnnForAudioRecordAnalyze, Context.BIND_AUTO_CREATE);		        	
    	}
    	catch (Exception e)
    	{
            Log.e(TAG, e.getMessage());
    		Toast.makeText(getApplicationContext(), TAG + "StartServiceForAudioRecordAnalyze()" + e.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}    	
    }

	/**
	 * Recording is set to RECORDSTATE_STOPPED with the media audio source before the reference is
	 * dropped and the service unbound. As with the temperature service, unbinding a connection
	 * that was never bound throws, and the error is caught and toasted.
	 */
	private void EndServiceForAudioRecordAnalyze()
	{
		try
		{
			if (cVariable.giAudioRecAnalyze != null) 
			{
				cVariable.giAudioRecAnalyze.SetAudioRecordState(AudioRecord.RECORDSTATE_STOPPED, cConst.AUDIO_SOURCE_FOR_MEDIA);
				cVariable.giAudioRecAnalyze = null;
			}
			getApplicationContext().unbindService(moServiceCnnForAudioRecordAnalyze);			
		}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), TAG + "EndServiceForAudioRecordAnalyze()" + e.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}
	}

	// start ble service
    private void StartServiceForBLE()
    {
    	// Binds only when InitBluetooth left BLE marked as supported. mblnBindedServiceForBLE
    	// records the binding, so EndServiceForBLE unbinds only what was actually bound.
    	try
    	{
			if (cVariable.gblnIsSupportedBLE){
				Intent gattServiceIntent = new Intent(this, BluetoothBLEService.class);
				getApplicationContext().bindService(gattServiceIntent, moServiceCnnForBLE, BIND_AUTO_CREATE);				
				mblnBindedServiceForBLE = true;
			}
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), TAG + "StartServiceForBLE()" + e.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}    	
    }

	// BLE service call back procedure
	private final ServiceConnection moServiceCnnForBLE = new ServiceConnection() {

		// Takes the service object from its LocalBinder, publishes it, and calls initialize. A
		// failed initialize is only logged and setup continues. The receiver is then registered if
		// onResume has not done it, and on the first connection after InitVariables the Bluetooth
		// screen is opened.
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			try
			{
				cVariable.gsBLEService = ((BluetoothBLEService.LocalBinder) service).getService();
				if (!cVariable.gsBLEService.initialize()) {
					Log.e(TAG, "Unable to initialize Bluetooth");
				}

            	// Whichever comes first, this callback or onResume, registers the receiver. The
            	// static flag keeps the other from registering it twice.
            	if (!mblnRegisteredBBRGattUpdateReceiver)
            	{
    				registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
        			mblnRegisteredBBRGattUpdateReceiver = true;     				
            	}

				// show the bluetooth activity only once
				if (mblnNeedToShowBluetoothActivity)
				{
					Intent oIntent = new Intent(MainActivity.this, BluetoothBLEActivity.class);
					startActivity(oIntent);	
					mblnNeedToShowBluetoothActivity = false;	        						
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
				Toast.makeText(getApplicationContext(), "moServiceCnnForBLE" + e.getMessage(), Toast.LENGTH_SHORT).show();				
			}			
		}

		// Only the shared reference is cleared; the receiver stays registered and the binding flag
		// stays set.
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			cVariable.gsBLEService = null;
		}
	};

    /**
     * Disconnects a connected device before dropping the shared service reference. It then unbinds
     * only if StartServiceForBLE recorded a binding, and resets that flag.
     */
    private void EndServiceForBLE()
    {
    	try
    	{
    		if (cVariable.gsBLEService != null)
    		{
    			// If connected, we need to disconnect BLE device
    			if (cVariable.gsBLEService.GetConnectionState() == BluetoothProfile.STATE_CONNECTED){
    				cVariable.gsBLEService.disconnect();
    			}

    			cVariable.gsBLEService = null;
    		}

    		if (mblnBindedServiceForBLE)
    		{
    			getApplicationContext().unbindService(moServiceCnnForBLE);
    			mblnBindedServiceForBLE = false;
    		}
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), TAG + "EndServiceForBLE()" + e.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}    	    	
    }     
    
    // 5-in-1 layout processing
    private void LayoutFor5in1()
    {
    	// Sets the 5-in-1 layout and assigns the temperature and Bluetooth views that InitCtrls
    	// and BluetoothCtrl rely on. Each image is wired to RunActivity with its button id.
    	// mbtnAboutBar is not assigned here, so RunActivity falls back to the about screen for
    	// BUTTON_ID_TEMP.
    	try
        {
    		setContentView(R.layout.main_5in1);
    		
    		mtxtTemperature = (TextView)findViewById(R.id.txtTemp_main_5in1);
    		mimgTemperature = (ImageView)findViewById(R.id.imgTemp_main_5in1);
    		mimgBluetooth = (ImageView)findViewById(R.id.imgBluetooth_main_5in1);		
    		  		
    		mimgFreqOrMassage = (ImageView)findViewById(R.id.imgFreq_main_5in1);
    		mimgFreqOrMassage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_FREQ);
				}
			});    		
    		
    		mimgMedia = (ImageView)findViewById(R.id.imgMedia_main_5in1);
    		mimgMedia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_MEDIA);
				}
			});    		
    		
    		mimgTouchOrGame = (ImageView)findViewById(R.id.imgTouch_main_5in1);
    		mimgTouchOrGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_TOUCH);
				}
			});    		
    		
    		mimgShake = (ImageView)findViewById(R.id.imgShake_main_5in1);
    		mimgShake.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_SHAKE);
				}
			});
            
            mimgVoice = (ImageView)findViewById(R.id.imgVoice_main_elvarex);
            mimgVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RunActivity(cConst.BUTTON_ID_VOICE);
                }
            });  					    		
    		    		    		
    		mimgLogo = (ImageView)findViewById(R.id.imgLogoTop_main_elvarex);
    		mimgLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_ABOUT);
				}
			});   
        }
    	catch (Exception oException)
    	{
    	    Log.e(TAG, oException.getMessage());    		    	
			Toast.makeText(getApplicationContext(), "LayoutFor5in1" + oException.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}    	
    }
    
    private void LayoutForElvarex()
    {
    	try
        {
    		// Same wiring as LayoutFor5in1, against the main_elvarex layout and its view ids.
    		setContentView(R.layout.main_elvarex);
    		
    		mtxtTemperature = (TextView)findViewById(R.id.txtTemp_main_elvarex);
    		mimgTemperature = (ImageView)findViewById(R.id.imgTemp_main_elvarex);
    		mimgBluetooth = (ImageView)findViewById(R.id.imgBluetooth_main_elvarex);		
    		  		
    		mimgFreqOrMassage = (ImageView)findViewById(R.id.imgFreq_main_elvarex);
    		mimgFreqOrMassage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_FREQ);
				}
			});    		
    		
    		mimgMedia = (ImageView)findViewById(R.id.imgMedia_main_elvarex);
    		mimgMedia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_MEDIA);
				}
			});    		
    		
    		mimgTouchOrGame = (ImageView)findViewById(R.id.imgTouch_main_elvarex);
    		mimgTouchOrGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_TOUCH);
				}
			});    		
    		
    		mimgShake = (ImageView)findViewById(R.id.imgShake_main_elvarex);
    		mimgShake.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_SHAKE);
				}
			});
            
            mimgVoice = (ImageView)findViewById(R.id.imgVoice_main_elvarex);
            mimgVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RunActivity(cConst.BUTTON_ID_VOICE);
                }
            });  					    		
    		    		    		
    		mimgLogo = (ImageView)findViewById(R.id.imgLogoTop_main_elvarex);
    		mimgLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RunActivity(cConst.BUTTON_ID_ABOUT);
				}
			});   
        }
    	catch (Exception oException)
    	{
    	    Log.e(TAG, oException.getMessage());    		    	
			Toast.makeText(getApplicationContext(), "LayoutForElvarex" + oException.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}    	
    }
    
    /**
     * Maps a button id from the alternative layouts to the activity it starts. Ids not listed do
     * nothing.
     */
    private void RunActivity(int intButtonID)
    {
    	try 
    	{
		    switch (intButtonID)
		    {
		        case cConst.BUTTON_ID_FREQ:
		            {
		                Intent oIntent = new Intent(this, FreqActivity.class);
		                startActivity(oIntent);		                
		            }
		            break;	
		            
		        case cConst.BUTTON_ID_MEDIA:
		            {
		            	Intent oIntent = new Intent(this, MediaActivity.class);
					    startActivity(oIntent);		               
		            }
		            break;	            
		            
		        case cConst.BUTTON_ID_TOUCH:
	            {
	            	Intent oIntent = new Intent(this, TouchActivity.class);
				    startActivity(oIntent);		               
	            }
	            break;
	        case cConst.BUTTON_ID_VOICE:
                {
                    Intent oIntent = new Intent(this, VoiceActivity.class);
                    startActivity(oIntent);
                }
                break;

		        case cConst.BUTTON_ID_SHAKE:
                    {
                         Intent oIntent = new Intent(this, ShakeActivity.class);
                         startActivity(oIntent);
                    }
                    break;		            
                    
		        case cConst.BUTTON_ID_TEL:
                    {
                        Intent oIntent = new Intent(this, TelDailActivity.class);
                        startActivity(oIntent);
                    }
                    break;	
		            
		        case cConst.BUTTON_ID_TEMP:
		            {
	                    // Mirrors grid cell 5: a visible about bar means the temperature screen. A
	                    // null bar, which happens in the layouts that never assign it, or a hidden
	                    // one opens the about screen.
	                    if (mbtnAboutBar != null)
	                    {
	                        if (mbtnAboutBar.getVisibility() == View.VISIBLE)
	                        {
	                            Intent oIntent = new Intent(this, TemperatureActivity.class);
	                            startActivity(oIntent);                             
	                        }
	                        else
	                        {
	                            Intent oIntent = new Intent(this, AboutActivity.class);
	                            startActivity(oIntent);                                 
	                        }
	                    }
	                    else
	                    {
	                        Intent oIntent = new Intent(this, AboutActivity.class);
	                        startActivity(oIntent);                                 
	                    }		       
		            }
		            break;
		            
		        case cConst.BUTTON_ID_ABOUT:
		            {
		            	Intent oIntent = new Intent(this, AboutActivity.class);
						startActivity(oIntent);                             
		            }			        	        	    
		            break;

		        default:
		            break;
		    }
    	}
    	catch (Exception oException)
    	{
        	Log.e(TAG, oException.getMessage());   		
			Toast.makeText(getApplicationContext(), "RunActivity" + oException.getMessage(), Toast.LENGTH_SHORT).show();    		
    	}

    }
	
}
