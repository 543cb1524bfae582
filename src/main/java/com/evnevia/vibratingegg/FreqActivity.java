/*
 * Shows seven frequency buttons and sends the chosen frequency to a Bluetooth LE device through
 * BluetoothCtrl, while status text and icons are refreshed from GATT update broadcasts. onCreate
 * picks a layout by cVariable.HolderSys.COMPANY_ID, then InitCtrls looks up the views and wires
 * the listeners, and InitIcons gives every button its normal icon. A tap goes through HandleFreq,
 * which resets all icons, marks the tapped button as selected and sends the command. When the
 * shared flag cVariable.HolderFreq.EnterMode is false, it sends a fixed motor strength at once and
 * the frequency later through moHandlerDelayedCmd; otherwise it sends the frequency straight away.
 * onResume registers the GATT receiver at most once, and onDestroy drops pending sends, stops the
 * motor and unregisters the receiver.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

/**
 * State kept across calls is the looked-up views, the cached normal icons and the
 * receiver-registered flag; lifecycle callbacks, click listeners and the posted Runnables all run
 * on the main thread.
 */
public class FreqActivity extends Activity
{
	/**
	 * Used as the Log tag and also appended to the error text that the receiver shows in its
	 * toast.
	 */
	private static final String TAG = "(Mylog)FreqActivity";
	private TextView mtxtCurFreq;
	private TextView mtxtCurStrength;
	private TextView mtxtTemperature;
	private TextView mtxtSpaceOfTemp;
	private ImageView mimgBluetooth;
	private ImageView mimgTemperature;
	/**
	 * Cache of the normal (unselected) icons for buttons one to seven; InitIcons loads each one
	 * once and then reapplies the same object on every later tap.
	 */
	private Drawable moDrawable1 = null;
	private Drawable moDrawable2 = null;
	private Drawable moDrawable3 = null;
	private Drawable moDrawable4 = null;
	private Drawable moDrawable5 = null;
	private Drawable moDrawable6 = null;
	private Drawable moDrawable7 = null;
	/**
	 * Buttons one to seven; each listener passes its own number to HandleFreq, and ChangeIcon uses
	 * that same number to choose the button to highlight.
	 */
	private Button mobtnFreq1 = null;
	private Button mobtnFreq2 = null;
	private Button mobtnFreq3 = null;
	private Button mobtnFreq4 = null;
	private Button mobtnFreq5 = null;
	private Button mobtnFreq6 = null;
	private Button mobtnFreq7 = null;
	/**
	 * Pairs registerReceiver with unregisterReceiver so the receiver is registered at most once
	 * and unregistered only if it was registered; unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	private boolean mblnRegisteredBBRGattUpdateReceiver = false;
	/**
	 * Carries the delayed frequency commands, so onDestroy can drop those still pending.
	 */
	private Handler moHandlerDelayedCmd = new Handler();
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {	            	
    	// Any exception during setup is shown as a toast instead of ending the app; the screen
    	// keeps whatever was set up before the failure.
    	try
    	{
	        super.onCreate(savedInstanceState);
    		// COMPANY_ID 3 selects the _elvarex layout; InitCtrls must look up ids from the same
    		// branch, or findViewById returns null.
    		switch (cVariable.HolderSys.COMPANY_ID)
    		{
    			case cConst.COMPANY_ID_ELVAREX: 
    				setContentView(R.layout.freq_elvarex);
    				break;
    		
        		default:
        	        setContentView(R.layout.freq);
    				break;
    		}
	        
	        // Cleared on every creation, so the first tap after opening this screen takes the
	        // motor-then-delayed-frequency path in HandleFreq.
	        cVariable.HolderFreq.EnterMode = false;
        	// InitCtrls must run before InitIcons, because InitIcons calls setBackground on the
        	// buttons that InitCtrls assigns; in the other order the buttons are null and the
        	// exception ends up in the toast below.
        	InitCtrls();
	        InitIcons();
	        // Hands the freshly assigned Bluetooth icon to BluetoothCtrl together with this
	        // screen's FROM_WHERE_FREQ_CTRL tag.
	        BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), 
	        		mimgBluetooth, false, cConst.FROM_WHERE_FREQ_CTRL);
    	}
    	catch (Exception e) 
    	{
    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Puts every button back to its normal icon. A drawable is loaded from resources only while
     * its cache field is null; later calls only reapply the cached icon. One try covers all seven
     * buttons, so a failure on one skips those after it.
     */
    private void InitIcons()
    {
    	try
    	{
	        // For example, on the call from onCreate moDrawable1 is null and is loaded; on each
	        // later call from HandleFreq it is already set and is reused.
	        if (moDrawable1 == null)
	        {    		
	    		switch (cVariable.HolderSys.COMPANY_ID)
	    		{
	    			case cConst.COMPANY_ID_ELVAREX: 
	    				moDrawable1 = getResources().getDrawable(R.drawable.freq1_elvarex);
	    				break;
	    		
	        		default:
	        			moDrawable1 = getResources().getDrawable(R.drawable.freq1_n);
	    				break;
	    		}
	        }
	        mobtnFreq1.setBackground(moDrawable1);

	        if (moDrawable2 == null)
	        {
	    		switch (cVariable.HolderSys.COMPANY_ID)
	    		{
	    			case cConst.COMPANY_ID_ELVAREX: 
	    				moDrawable2 = getResources().getDrawable(R.drawable.freq2_elvarex);
	    				break;
	    		
	        		default:
	    	        	moDrawable2 = getResources().getDrawable(R.drawable.freq2_n);
	    				break;
	    		}
	        }
	        mobtnFreq2.setBackground(moDrawable2);
	        
	        if (moDrawable3 == null)
	        {    		
	    		switch (cVariable.HolderSys.COMPANY_ID)
	    		{
	    			case cConst.COMPANY_ID_ELVAREX: 
	    				moDrawable3 = getResources().getDrawable(R.drawable.freq3_elvarex);
	    				break;
	    		
	        		default:
	        			moDrawable3 = getResources().getDrawable(R.drawable.freq3_n);
	    				break;
	    		}
	        }
	        mobtnFreq3.setBackground(moDrawable3);
	        
	        if (moDrawable4 == null)
	        {    		
	    		switch (cVariable.HolderSys.COMPANY_ID)
	    		{
	    			case cConst.COMPANY_ID_ELVAREX: 
	    				moDrawable4 = getResources().getDrawable(R.drawable.freq4_elvarex);
	    				break;
	    		
	        		default:
	        			moDrawable4 = getResources().getDrawable(R.drawable.freq4_n);
	    				break;
	    		}
	        }
	        mobtnFreq4.setBackground(moDrawable4);
	        
	        if (moDrawable5 == null)
	        {    		
	    		switch (cVariable.HolderSys.COMPANY_ID)
	    		{
	    			case cConst.COMPANY_ID_ELVAREX: 
	    				moDrawable5 = getResources().getDrawable(R.drawable.freq5_elvarex);
	    				break;
	    		
	        		default:
	        			moDrawable5 = getResources().getDrawable(R.drawable.freq5_n);
	    				break;
	    		}
	        }
	        mobtnFreq5.setBackground(moDrawable5);
	        
	        if (moDrawable6 == null)
	        {    		
	    		switch (cVariable.HolderSys.COMPANY_ID)
	    		{
	    			case cConst.COMPANY_ID_ELVAREX: 
	    				moDrawable6 = getResources().getDrawable(R.drawable.freq6_elvarex);
	    				break;
	    		
	        		default:
	        			moDrawable6 = getResources().getDrawable(R.drawable.freq6_n);
	    				break;
	    		}
	        }
	        mobtnFreq6.setBackground(moDrawable6);
	        
	        if (moDrawable7 == null)
	        {    		
	    		switch (cVariable.HolderSys.COMPANY_ID)
	    		{
	    			case cConst.COMPANY_ID_ELVAREX: 
	    				moDrawable7 = getResources().getDrawable(R.drawable.freq7_elvarex);
	    				break;
	    		
	        		default:
	        			moDrawable7 = getResources().getDrawable(R.drawable.freq7_n);
	    				break;
	    		}
	        }
	        mobtnFreq7.setBackground(moDrawable7);
    	}
    	catch (Exception e) 
    	{
    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    }
    
    // Shows the selected icon on the chosen button; the cached normal icons stay untouched
    private void ChangeIcon(final int intI)
    {
    	// Loads the selected drawable fresh on each call and sets it on button intI. HandleFreq
    	// calls InitIcons first, so exactly one button shows as selected: for a tap on 3, all
    	// seven are reset and then only button 3 gets freq3_s.
    	Drawable oDrawable;
    	switch (intI)
    	{
    		case 1:
    			try
    			{    				
    	    		switch (cVariable.HolderSys.COMPANY_ID)
    	    		{
    	    			case cConst.COMPANY_ID_ELVAREX: 
    	    				oDrawable = getResources().getDrawable(R.drawable.freq1_elvarex_s);
    	    				break;
    	    		
    	        		default:
    	        			oDrawable = getResources().getDrawable(R.drawable.freq1_s);
    	    				break;
    	    		}
    				mobtnFreq1.setBackground(oDrawable);
    			}
		    	catch (Exception e) 
		    	{
		    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
    			
    			break;

    		case 2:
    			try
    			{
    	    		switch (cVariable.HolderSys.COMPANY_ID)
    	    		{
    	    			case cConst.COMPANY_ID_ELVAREX: 
    	    				oDrawable = getResources().getDrawable(R.drawable.freq2_elvarex_s);
    	    				break;
    	    		
    	        		default:
    	        			oDrawable = getResources().getDrawable(R.drawable.freq2_s);
    	    				break;
    	    		}
    				mobtnFreq2.setBackground(oDrawable);
    			}
		    	catch (Exception e) 
		    	{
		    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
		    	
    			break;
    			
    		case 3:
    			try
    			{
    	    		switch (cVariable.HolderSys.COMPANY_ID)
    	    		{
    	    			case cConst.COMPANY_ID_ELVAREX: 
    	    				oDrawable = getResources().getDrawable(R.drawable.freq3_elvarex_s);
    	    				break;
    	    		
    	        		default:
    	        			oDrawable = getResources().getDrawable(R.drawable.freq3_s);
    	    				break;
    	    		}
    				mobtnFreq3.setBackground(oDrawable);
    			}
		    	catch (Exception e) 
		    	{
		    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
		    	
    			break;
    			
    		case 4:
    			try
    			{
    	    		switch (cVariable.HolderSys.COMPANY_ID)
    	    		{
    	    			case cConst.COMPANY_ID_ELVAREX: 
    	    				oDrawable = getResources().getDrawable(R.drawable.freq4_elvarex_s);
    	    				break;
    	    		
    	        		default:
    	        			oDrawable = getResources().getDrawable(R.drawable.freq4_s);
    	    				break;
    	    		}
    				mobtnFreq4.setBackground(oDrawable);
    			}
		    	catch (Exception e)
		    	{
		    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
    			
    			break;
    			
    		case 5:
    			try
    			{
    	    		switch (cVariable.HolderSys.COMPANY_ID)
    	    		{
    	    			case cConst.COMPANY_ID_ELVAREX: 
    	    				oDrawable = getResources().getDrawable(R.drawable.freq5_elvarex_s);
    	    				break;
    	    		
    	        		default:
    	        			oDrawable = getResources().getDrawable(R.drawable.freq5_s);
    	    				break;
    	    		}
    				mobtnFreq5.setBackground(oDrawable);
    			}
		    	catch (Exception e)
		    	{
		    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
		    	
    			break;
    			
    		case 6:
    			try
    			{
    	    		switch (cVariable.HolderSys.COMPANY_ID)
    	    		{
    	    			case cConst.COMPANY_ID_ELVAREX: 
    	    				oDrawable = getResources().getDrawable(R.drawable.freq6_elvarex_s);
    	    				break;
    	    		
    	        		default:
    	        			oDrawable = getResources().getDrawable(R.drawable.freq6_s);
    	    				break;
    	    		}
    				mobtnFreq6.setBackground(oDrawable);
    			}
		    	catch (Exception e)
		    	{
		    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
		    	
    			break;
    			
    		case 7:
    			try
    			{
    	    		switch (cVariable.HolderSys.COMPANY_ID)
    	    		{
    	    			case cConst.COMPANY_ID_ELVAREX: 
    	    				oDrawable = getResources().getDrawable(R.drawable.freq7_elvarex_s);
    	    				break;
    	    		
    	        		default:
    	        			oDrawable = getResources().getDrawable(R.drawable.freq7_s);
    	    				break;
    	    		}
    				mobtnFreq7.setBackground(oDrawable);
    			}
		    	catch (Exception e)
		    	{
		    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				}
    			
    			break;
    			
			// Values outside 1 to 7 change nothing and leave every button with its normal icon.
			default: break;
    	}
	}
    
    /**
     * The view ids differ by layout, but both branches fill the same fields, so the code after the
     * switch does not branch again. If any lookup returns null, the next setOnClickListener
     * throws, the exception is shown as a toast, and no listener after that point is set.
     */
    private void InitCtrls()
    {
    	try
    	{
    		ImageView oimgGoback = null;
    		Resources oRes = getApplicationContext().getResources();

    		switch (cVariable.HolderSys.COMPANY_ID)
    		{
    			case cConst.COMPANY_ID_ELVAREX: 
    				mtxtCurFreq = (TextView)findViewById(R.id.txtCurFreqInfo_freq_elvarex);
    		        mtxtCurStrength = (TextView)findViewById(R.id.txtCurStrengthInfo_freq_elvarex);
    		        mtxtTemperature = (TextView)findViewById(R.id.txtTemp_freq_elvarex);
    		        mtxtSpaceOfTemp = (TextView)findViewById(R.id.txtSpaceOfTemp_freq_elvarex);
    		        mimgTemperature = (ImageView)findViewById(R.id.imgTemp_freq_elvarex);
    		        mimgBluetooth = (ImageView)findViewById(R.id.imgBluetooth_freq_elvarex);
    		        mobtnFreq1 = (Button)findViewById(R.id.btnFreq1_freq_elvarex);
    		        mobtnFreq2 = (Button)findViewById(R.id.btnFreq2_freq_elvarex);
    		        mobtnFreq3 = (Button)findViewById(R.id.btnFreq3_freq_elvarex);
    		        mobtnFreq4 = (Button)findViewById(R.id.btnFreq4_freq_elvarex);
    		        mobtnFreq5 = (Button)findViewById(R.id.btnFreq5_freq_elvarex);
    		        mobtnFreq6 = (Button)findViewById(R.id.btnFreq6_freq_elvarex);
    		        mobtnFreq7 = (Button)findViewById(R.id.btnFreq7_freq_elvarex);
    		        oimgGoback = (ImageView)findViewById(R.id.imgGoback_freq_elvarex);
					// Only the _elvarex layout has a logo that opens AboutActivity.
					ImageView oimgLogo = (ImageView)findViewById(R.id.imgLogoTop_freq_elvarex);
					// oimgLogo is local to this branch, because the default layout's ids are not
					// looked up for a logo.
					oimgLogo.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							Intent oIntent = new Intent(FreqActivity.this, AboutActivity.class);
							startActivity(oIntent);
						}
					});
    				break;
    		
        		default:
        			mtxtCurFreq = (TextView)findViewById(R.id.txtCurFreqInfo_freq);
        	        mtxtCurStrength = (TextView)findViewById(R.id.txtCurStrengthInfo_freq);
        	        mtxtTemperature = (TextView)findViewById(R.id.txtTemp_freq);
        	        mtxtSpaceOfTemp = (TextView)findViewById(R.id.txtSpaceOfTemp_freq);
        	        mimgTemperature = (ImageView)findViewById(R.id.imgTemp_freq);
        	        mimgBluetooth = (ImageView)findViewById(R.id.imgBluetooth_freq);
        	        mobtnFreq1 = (Button)findViewById(R.id.btnFreq1_freq);
        	        mobtnFreq2 = (Button)findViewById(R.id.btnFreq2_freq);
        	        mobtnFreq3 = (Button)findViewById(R.id.btnFreq3_freq);
        	        mobtnFreq4 = (Button)findViewById(R.id.btnFreq4_freq);
        	        mobtnFreq5 = (Button)findViewById(R.id.btnFreq5_freq);
        	        mobtnFreq6 = (Button)findViewById(R.id.btnFreq6_freq);
        	        mobtnFreq7 = (Button)findViewById(R.id.btnFreq7_freq);
        	        oimgGoback = (ImageView)findViewById(R.id.imgGoback_freq);
    				break;
    		}
	        
	        // The temperature icon opens TemperatureActivity; this screen stays on the back stack
	        // under it.
	        mimgTemperature.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent oIntent = new Intent(FreqActivity.this, TemperatureActivity.class);
					startActivity(oIntent);
				}
			});
        	        
	        // The icon starts as disconnected; later BluetoothCtrl calls receive mimgBluetooth and
	        // can replace it.
	        Drawable oDrawable = oRes.getDrawable(R.drawable.ic_button_bluetooth_disconnected);
	        mimgBluetooth.setBackground(oDrawable);
	        mimgBluetooth.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// The BLE screen opens only when IsSupportedBLE returns true; otherwise the
					// tap does nothing here.
					boolean blnOk = BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true);
					if (blnOk)
					{
						Intent oIntent = new Intent(FreqActivity.this, BluetoothBLEActivity.class);
						startActivity(oIntent);
					}
				}
			});
	        
	        // Each button listener passes a fixed number from 1 to 7 as a byte, which is both the
	        // frequency sent and the icon index.
	        mobtnFreq1.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					byte byteFreq = 1;
					HandleFreq(byteFreq);
				}
			});
	        
	        mobtnFreq2.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					byte byteFreq = 2;
					HandleFreq(byteFreq);
				}
			});
	        
	        mobtnFreq3.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					byte byteFreq = 3;
					HandleFreq(byteFreq);
				}
			});
	        
	        mobtnFreq4.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					byte byteFreq = 4;
					HandleFreq(byteFreq);
				}
			});
	        
	        mobtnFreq5.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					byte byteFreq = 5;
					HandleFreq(byteFreq);
				}
			});
	        
	        mobtnFreq6.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					byte byteFreq = 6;
					HandleFreq(byteFreq);
				}
			});
	        
	        mobtnFreq7.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					byte byteFreq = 7;
					HandleFreq(byteFreq);
				}
			});
	        
			// The back image finishes the activity, which leads to onDestroy and so to the motor
			// stop there.
			oimgGoback.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					finish();
				}
			});
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Refreshes the icons first and only then sends, so the selection is shown even if sending
     * throws. All seven buttons share this path and differ only in byteFreq.
     */
    private void HandleFreq(final byte byteFreq)
    {
    	try
    	{
    		InitIcons();
    		ChangeIcon(byteFreq);
    		BluetoothCtrl.BluetoothIsOK(getApplicationContext(), true);
    		if (!cVariable.HolderFreq.EnterMode)
    		{
    			// Records the latest tapped number in shared state before the delayed send, so it
    			// already holds the newest choice while a Runnable is still pending.
    			cVariable.HolderFreq.FreqNoGoingToSend = byteFreq;

    			// Send the motor command first, then the frequency after a short delay
    			BluetoothCtrl.MotorStrengthCtrl
    			(getApplicationContext(), cConst.FIXED_STRENGTH_NO_FOR_FREQ_CTRL, false);
				
		        // The Handler, created with the screen on the main thread, runs the Runnable on the
		        // main thread. Each tap posts its own Runnable, so taps within 500 ms send every
		        // chosen frequency in tap order.
		        moHandlerDelayedCmd.postDelayed
		        (
	        		new Runnable()
	        		{
	        			@Override
	        			public void run()
		                {
			        		// byteFreq is captured by this Runnable, so each tap sends its own
			        		// number even if FreqNoGoingToSend has since been overwritten by a
			        		// later tap.
			        		BluetoothCtrl.FreqCtrl(getApplicationContext(), 
			        				byteFreq, true);
		                }
		            }, cConst.DELAY_MS_FOR_BLE_SENDING
		        );    			
    		}
    		else
    		{
        		// In EnterMode the frequency goes out at once, with no motor strength command and
        		// no delay.
        		BluetoothCtrl.FreqCtrl(getApplicationContext(), 
        				byteFreq, true);
    		}
    	}
    	catch (Exception e)
    	{
    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Registration depends on cVariable.gsBLEService being non-null at resume time; if it is null
     * now, a later resume after the service is set will register the receiver. The receiver is not
     * removed on pause, so it stays active until onDestroy.
     */
    @Override
    protected void onResume() 
	{
        try 
        {
            super.onResume();
            if (cVariable.gsBLEService != null)
            {
	            if (!mblnRegisteredBBRGattUpdateReceiver)
	            {
	            	registerReceiver
	            	(
            			BBRGattUpdateReceiver, 
            			cVariable.gsBLEService.GetGattUpdateIntentFilter());
	            	mblnRegisteredBBRGattUpdateReceiver = true;
            	}
            }

    		BluetoothCtrl.BluetoothIsOK(getApplicationContext(), false);
        	
        	// Redraws the temperature views on every resume from the last stored reading, so
        	// values that changed while another screen was in front appear here.
        	BluetoothCtrl.UpdateUIForTemperature(getApplicationContext(), 
        			cConst.FROM_WHERE_FREQ_CTRL, mimgTemperature, mtxtTemperature, true, 
        			cVariable.HolderTemperature.TemperatureReading, mtxtSpaceOfTemp);
        } 
        catch (Exception e) 
        {
    		Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Forwards each GATT update intent, along with this screen's views, to
     * BluetoothCtrl.HandleDataAfterReceiving, and passes null in the two view slots this screen
     * leaves empty.
     */
    private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent oIntent) 
        {
            try 
            {
            	BluetoothCtrl.HandleDataAfterReceiving
            	(
        			getApplicationContext(), oIntent, 
        			cConst.FROM_WHERE_FREQ_CTRL, 
        			mimgBluetooth, mimgTemperature, 
        			mtxtTemperature, null, null, mtxtCurFreq, 
        			mtxtCurStrength
        		);
            } 
            catch (Exception e) 
            {
            	// The method name and TAG are appended so that the log line and the toast show
            	// which receiver failed.
            	String strError = e.getMessage() + TAG + ".BBRGattUpdateReceiver()";
        		Log.e(TAG, strError);
        		Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    @Override
    protected void onDestroy() 
	{
        try 
        {
        	// Drops the pending frequencies and stops the motor when the screen is destroyed.
        	moHandlerDelayedCmd.removeCallbacksAndMessages(null);
        	// Runs after the pending Runnables are dropped, so no queued frequency can reach the
        	// device after the motor stop.
        	BluetoothCtrl.StopMotor(getApplicationContext());

        	// Unregisters only when onResume actually registered the receiver, which may not
        	// happen if the BLE service was null on each resume.
        	if (mblnRegisteredBBRGattUpdateReceiver)
	    	{
	        	unregisterReceiver(BBRGattUpdateReceiver);
	        	mblnRegisteredBBRGattUpdateReceiver = false;
	    	}

        	super.onDestroy();
        } 
        catch (Exception e) 
        {
			Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
