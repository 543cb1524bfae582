/*
 * Lists temperature logging sessions from the SQLite database, one row per start timepoint,
 * showing its date-time and how many log records it has. onCreate wires the controls and sets the
 * shared HolderTemperature.NeedToRefreshLog flag. onResume registers the Bluetooth GATT receiver
 * and redraws the connection icon; only while that flag is set does it reload arraylstTimepoints
 * from the database, attach a new adapter and clear the flag. The adapter reads that shared list
 * directly, so list index equals row position. A tap opens the chart screen for that position, and
 * a long-press or the delete button opens the delete screen, the button passing -1.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

import java.util.HashMap;
import java.util.Map;

public class TemperatureLogActivity extends Activity {
	private static final String TAG = "(Mylog) TemperatureLogActivity "; 
	
	private TextView mtxtTotalLog;
	private ListView mlsv = null;
	private MyAdapter moMyAdapter;
	
	/**
	 * Static, so its value is shared by every instance of this activity. It keeps repeated
	 * onResume calls from registering the receiver twice, and it is only reset when onDestroy
	 * unregisters.
	 */
	private static boolean mblnRegisteredBBRGattUpdateReceiver = false;
	
	private ImageView mimgBluetooth;
	
    /**
     * Passes each GATT broadcast to BluetoothCtrl.HandleDataAfterReceiving, tagged with
     * FROM_WHERE_TEMPERATURE_LOG and given the Bluetooth icon; the remaining six arguments are
     * null. Any exception is logged and shown as a toast rather than thrown.
     */
    private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context oContext, Intent oIntent) {		
			try {
				Log.i(TAG, "");
				BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(), 
						oIntent, 
						cConst.FROM_WHERE_TEMPERATURE_LOG, 
						mimgBluetooth, null, null, null, null, null, null);
			} catch (Exception e) {
				String strError = e.getMessage() + TAG + ".BBRGattUpdateReceiver()";
				Log.e(TAG, strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}
		}
    };

	private void RegisterBBRGattUpdateReceiver() {
		try {
			// The intent filter comes from the service, so nothing is registered while
			// gsBLEService is null; because the flag stays false, a later onResume tries again.
			if ((cVariable.gsBLEService != null) && (mblnRegisteredBBRGattUpdateReceiver == false)) {
				registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
				mblnRegisteredBBRGattUpdateReceiver = true;
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), " RegisterBBRGattUpdateReceiver() " + e.getMessage());
			Toast.makeText(getApplicationContext(), " RegisterBBRGattUpdateReceiver() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void UnregisterBBRGattUpdateReceiver() {
		try {
			// Guarded by the flag because unregisterReceiver throws IllegalArgumentException for a
			// receiver that is not registered.
			if (mblnRegisteredBBRGattUpdateReceiver == true) {
				unregisterReceiver(BBRGattUpdateReceiver);
				mblnRegisteredBBRGattUpdateReceiver = false;
			}
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " UnregisterBBRGattUpdateReceiver()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.temperature_log);
			InitCtrls();
			// Makes the first onResume load the list from the database.
			cVariable.HolderTemperature.NeedToRefreshLog = true;
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " onCreate()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {		
		try {
			super.onResume(); 
			RegisterBBRGattUpdateReceiver(); 
			// Runs on every resume, so the icon reflects the connection state even when the list
			// is not reloaded.
			BluetoothCtrl.UpdateUIForConnection(
					getApplicationContext(), mimgBluetooth, false, (byte) 10);
			
			// When the flag is false, the list and adapter from the previous load stay as they are
			// and no query runs.
			if (cVariable.HolderTemperature.NeedToRefreshLog == true) {
				LoadTemperatureTimepointFromDB();
				InitListview();
				cVariable.HolderTemperature.NeedToRefreshLog = false;
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onResume()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "onResume()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		try {			
			UnregisterBBRGattUpdateReceiver();
			
			super.onDestroy();
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " onDestroy()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Rebuilds the shared arraylstTimepoints as maps keyed by the KEY_* constants. It returns true
	 * on success, and false when there is no connection or an exception is caught. The list is
	 * cleared first, so after a failure it may be empty or only partly filled.
	 */
	private boolean LoadTemperatureTimepointFromDB() {
    	String strSql = "";
    	Cursor oCursor = null;
    	boolean blnSuccess = false;
    	try {
			if(cVariable.HolderTemperature.arraylstTimepoints.size() > 0) {
				cVariable.HolderTemperature.arraylstTimepoints.clear();
			}
			if (cDB.GetCnn() == null) {				
	    		Toast.makeText(getApplicationContext(), "cDB.GetCnn() is null", Toast.LENGTH_SHORT).show();
	    		return false;
			}
			
			// The inner join lists only timepoints with at least one TemperatureLog row, and
			// distinct keeps each timepoint once even when it has many log rows. Rows come newest
			// first.
			strSql = "select distinct " +  " TemperatureStartTimepoint.TimePointID" + "," 
						+ " TemperatureStartTimepoint.Datetime" 
						+ " "
						+ " from " + " TemperatureStartTimepoint" 
						+ " inner join " + " TemperatureLog" 
						+ " on " + "TemperatureLog.TimepointID=TemperatureStartTimepoint.TimepointID " 
						+ " order by "+ " TemperatureStartTimepoint.Datetime desc"
						;
			oCursor = cDB.GetCnn().rawQuery(strSql, null);
			oCursor.moveToFirst();		
			
			// This total counts distinct timepoints, not individual log records.
			mtxtTotalLog.setText(getApplicationContext().getString(R.string.temp_total_logs)  + oCursor.getCount());
			if (oCursor.getCount() > 0) {
			
				for(int intI = 0; intI < oCursor.getCount(); intI++) {
					
					int intTimepointID = oCursor.getInt(0); 	
					
					Map<String, Object> oMap = new HashMap<String, Object>();
					oMap.put(cConst.KEY_TIME_POINT_ID, intTimepointID);
					
					// Parses the stored date-time text and formats it again for display.
					String strDatetime = cPblFun.DatetimeToString(cPblFun.StringtoDatetime(oCursor.getString(1), false), true);
					oMap.put(cConst.KEY_DATE_TIME, strDatetime); 
					
					// A second query per timepoint counts its log rows. For example, TimepointID 7
					// with 12 matching rows stores "12". The count is stored as a String because
					// getView casts it to String.
					strSql = "select * from TemperatureLog"
							+ " where " + " TimepointID=" + intTimepointID
							;
					Cursor oCursorLog = cDB.GetCnn().rawQuery(strSql, null);
					int intTotalLog = oCursorLog.getCount();
					oCursorLog.close();
					
					oMap.put(cConst.KEY_TOTAL_LOG, Integer.toString(intTotalLog)); 	
		        					
		        	// Maps are added in query order, so ListView row i is list index i; the click
		        	// handlers rely on this when they pass positions on.
		        	cVariable.HolderTemperature.arraylstTimepoints.add(oMap);			        	
		        	
		        	oCursor.moveToNext();
				}
			} else {				
				Toast.makeText(getApplicationContext(), getApplicationContext().getResources().getString(R.string.temp_no_any_log), Toast.LENGTH_SHORT).show();
			}
			oCursor.close();
			oCursor = null;					
			
			blnSuccess = true;
    	} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " LoadTemperatureTimepointFromDB()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
    	// Closes the cursor only if an exception skipped the normal close; after success oCursor
    	// is already null.
    	if (oCursor != null) {
    		oCursor.close();
    	}
    	return blnSuccess;			
    }
	
	private void InitCtrls() {
		try {
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_temperatue_log);
			oimgGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TemperatureLogActivity.this.finish();		
				}
			});
			
			mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_temperatue_log);
			// Shows the disconnected icon until onResume updates it from the real connection
			// state.
			Drawable oDrawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_button_bluetooth_disconnected);
			mimgBluetooth.setBackground(oDrawable);
			mimgBluetooth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The BLE screen opens only when IsSupportedBLE returns true.
					if (BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true) == true) {						 
						Intent oIntent = new Intent(TemperatureLogActivity.this, BluetoothBLEActivity.class);
						startActivity(oIntent);
					}
				}
			});
						
			Button obtnDelete = (Button) findViewById(R.id.btnDelete_temperature_log);
			obtnDelete.setOnClickListener(new View.OnClickListener() {							
				@Override
				public void onClick(View v) {					
					// Does nothing when the list is empty. Otherwise it passes -1 instead of a row
					// index, unlike the long-press path.
					if (cVariable.HolderTemperature.arraylstTimepoints.size() > 0) {
						GoToDelete(-1);
					}					
				}
			});
			
			mtxtTotalLog = (TextView) findViewById(R.id.txtTotal_temperatue_log);
			
			mlsv = (ListView) findViewById(R.id.lsv_temperatue_log);
			mlsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> oAdapterView, View oView, int intPosition, long lngId) {
					// The position is passed both as an intent extra and through the shared
					// holder.
					Intent oIntent = new Intent(TemperatureLogActivity.this, TemperatureChartActivity.class);										         
            		oIntent.putExtra(cConst.KEY_POSITION, intPosition);            		
            		cVariable.HolderTemperature.PositionOfTimepoints = intPosition;
            		startActivity(oIntent);						
				}            	
            });					
			mlsv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> av, View v, int intPst,
						long id) {
					cVariable.HolderTemperature.PositionOfTimepoints = intPst;
					GoToDelete(intPst);					
					// Returning true consumes the long-press, so the item click listener does not
					// also open the chart.
					return true;
				}
			});
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitCtrls()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void InitListview() {
		try {
			moMyAdapter = new MyAdapter(this);
			mlsv.setAdapter(moMyAdapter);
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitListview()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void GoToDelete(int intPst) {
		try {
			// Sets the media holder's playlist refresh flag to false before the delete screen
			// opens.
			cVariable.HolderMedia.NeedToRefreshPlaylist = false;
			
			Intent oIntent = new Intent(this, TemperatureLogDeleteActivity.class);	
		    // intPst is the list position from a long-press, or -1 from the delete button.
		    oIntent.putExtra(cConst.INTENT_EXTRA_INDEX, intPst);		    
		    startActivity(oIntent);
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " GoToDelete()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}		
	}

	/**
	 * Holds no data of its own; every call reads cVariable.HolderTemperature.arraylstTimepoints.
	 * InitListview installs a new instance after each reload so the ListView picks up the rebuilt
	 * list.
	 */
	private class MyAdapter extends BaseAdapter {
				
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			try {
				this.mInflater = LayoutInflater.from(context);
			} catch (Exception e) {
				String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".MyAdapter()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public int getCount() {
			int intSize = 0;
			try {
				intSize = cVariable.HolderTemperature.arraylstTimepoints.size();	
			} catch (Exception e) {
				String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".getCount()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}
			return intSize;
		}

		/**
		 * The click handlers use only the position, so getItem and getItemId return placeholders.
		 */
		@Override
		public Object getItem(int intPosition) {
			return null;
		}

		@Override
		public long getItemId(int intPosition) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			ViewHolder holder;
			try {
				// Inflates a row only when no recycled view is offered, and caches its two
				// TextViews in a ViewHolder stored as the view's tag so recycled rows skip
				// findViewById.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.temperature_lsv_item, null);					
					
					holder.Datetime = (TextView) convertView.findViewById(R.id.txtTimepoint_temperature_lsv_item);
					holder.TotalLog = (TextView) convertView.findViewById(R.id.txtTotalLog_temperature_lsv_item);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				// Both values are read by key from the map at this position and cast to String,
				// matching how LoadTemperatureTimepointFromDB stored them.
				String strDatetime = (String) cVariable.HolderTemperature.arraylstTimepoints.get(position).get(cConst.KEY_DATE_TIME);				
				holder.Datetime.setText(strDatetime); 
				
				String strTotalLog = (String) cVariable.HolderTemperature.arraylstTimepoints.get(position).get(cConst.KEY_TOTAL_LOG);				
				holder.TotalLog.setText(strTotalLog); 
				
			} catch (Exception e) {
				String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".getView()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}	
		
		class ViewHolder {
			TextView Datetime;
			TextView TotalLog;
		}
	}
}
