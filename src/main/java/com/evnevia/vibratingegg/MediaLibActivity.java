/*
 * Shows a checkable list of video and audio items read from MediaStore and adds the checked ones
 * to the playlist table. LoadMediaFromStorage fills the shared
 * cVariable.HolderMedia.arraylstMediaLib with one map per item, only on the first visit. The list
 * adapter, the check-all box and each row checkbox all read and write the check flag stored in
 * those maps, not any view state. AddToDB inserts the checked items that are not yet in the
 * in-memory playlist, all in one database transaction. A broadcast receiver, registered in
 * onResume and unregistered in onDestroy, keeps the Bluetooth and temperature indicators up to
 * date.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

import java.util.HashMap;
import java.util.Map;

public class MediaLibActivity extends Activity {

	private static final String TAG = "(Mylog)MediaLibActivity";
	private ListView moListView = null;
	/**
	 * Holds no data of its own; it reads the shared media list by position. It must exist before
	 * CheckAll runs, because CheckAll calls notifyDataSetChanged on it.
	 */
	private MyAdapter moMyAdapter;
	private TextView motxtInfo;
	private TextView motxtTotalChecked;
	/**
	 * Number of items whose flag is CHECKED, recomputed only by UpdateUIForTotalChecked. AddToDB
	 * and the add button read it, so it reflects the last recount rather than a live scan.
	 */
	private int mintTotalChecked = 0;

	// Handle Bluetooth Events
	private static boolean mblnRegisteredBBRGattUpdateReceiver = false;
	/**
	 * Passed to BluetoothCtrl, which draws the connection state on it. InitCtrls starts it with
	 * the disconnected drawable.
	 */
	private ImageView mimgBluetooth;

	// Handle temperature
	private TextView mtxtTemperature; // shows temperature
	private TextView mtxtSpaceOfTemp; // space of the link between text
										// of
										// temperature and bitmap of thermometer
	private ImageView mimgTemperature; // thermometer

	/**
	 * Registers only when the BLE service object exists and the static flag says no registration
	 * is active. If gsBLEService is still null, nothing is registered and the flag stays false, so
	 * the next onResume tries again. The intent filter is supplied by the service itself.
	 */
	private void RegisterBBRGattUpdateReceiver() {
		try {
			if (cVariable.gsBLEService != null) {
				if (mblnRegisteredBBRGattUpdateReceiver == false) {
					registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
					mblnRegisteredBBRGattUpdateReceiver = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "RegisterBBRGattUpdateReceiver()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "RegisterBBRGattUpdateReceiver()" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * The flag check means unregisterReceiver is reached only after a successful registration.
	 * Android throws IllegalArgumentException when asked to unregister a receiver that is not
	 * registered. Clearing the flag lets a later RegisterBBRGattUpdateReceiver call register
	 * again.
	 */
	private void UnregisterBBRGattUpdateReceiver() {
		try {
			if (mblnRegisteredBBRGattUpdateReceiver) {
				unregisterReceiver(BBRGattUpdateReceiver);
				mblnRegisteredBBRGattUpdateReceiver = false;
			}
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " UnregisterBBRGattUpdateReceiver()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Forwards every received intent to BluetoothCtrl.HandleDataAfterReceiving, tagged with
	 * FROM_WHERE_MEDIA_LIB. It passes this screen's Bluetooth icon and temperature views, and null
	 * for the four remaining arguments.
	 */
	private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent oIntent) {
			try {
				BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(), oIntent,
						cConst.FROM_WHERE_MEDIA_LIB, mimgBluetooth, mimgTemperature,
						mtxtTemperature, null, null, null, null);
			} catch (Exception e) {
				String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".BBRGattUpdateReceiver()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * The order of the setup steps matters: views first, then data, then the adapter, then the
	 * reset of every check flag.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.media_lib);
			InitCtrls();
			// Must follow InitCtrls, because loading writes the totals into motxtInfo and
			// motxtTotalChecked.
			LoadMediaFromStorage();
			// Must come before CheckAll, which calls notifyDataSetChanged on moMyAdapter.
			// CheckAll(false) also clears checks left in the shared list from an earlier visit,
			// since that list is reused rather than reloaded.
			InitListview();
			CheckAll(false); // initial value is unchecked
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onCreate()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers the receiver and redraws both indicators from the stored state, so changes made
	 * while this screen was paused show up. The temperature comes from
	 * cVariable.HolderTemperature.TemperatureReading.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();

			RegisterBBRGattUpdateReceiver();
			BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), mimgBluetooth, false,
					cConst.FROM_WHERE_MEDIA_LIB);
			BluetoothCtrl.UpdateUIForTemperature(getApplicationContext(),
					cConst.FROM_WHERE_MEDIA_LIB, mimgTemperature, mtxtTemperature, true,
					cVariable.HolderTemperature.TemperatureReading, mtxtSpaceOfTemp);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onResume()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "onResume()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Unregisters before super.onDestroy, while the activity context is still usable for
			// unregisterReceiver.
			UnregisterBBRGattUpdateReceiver();
			super.onDestroy();
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onDestroy()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Looks up the views and wires their listeners. Every field that later methods write to is
	 * assigned here, so this must run before loading or counting.
	 */
	private void InitCtrls() {
		try {
			RelativeLayout orltMain =  (RelativeLayout)findViewById(R.id.relative_media_lib);
			cSysFun.setBackgroundRelativeLayout(this, orltMain);
			
			// Controls of upper layout
			// TextView of Temperature
			mtxtTemperature = (TextView) findViewById(R.id.txtTemp_media_lib);
			// Space between textview of temperature and bitmap
			mtxtSpaceOfTemp = (TextView) findViewById(R.id.txtSpaceOfTemp_media_lib);
			// Bitmap of temperature 
			mimgTemperature = (ImageView) findViewById(R.id.imgTemp_media_lib);
			// Tapping the thermometer opens TemperatureActivity on top of this screen.
			mimgTemperature.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent oIntent = new Intent(MediaLibActivity.this, TemperatureActivity.class);
					startActivity(oIntent);	
				}
			});
			
			// Bitmap of Bluetooth 
			mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_media_lib);
			Context ocontext = getApplicationContext();
			Resources oRes = ocontext.getResources();
			Drawable oDrawable = oRes.getDrawable(R.drawable.ic_button_bluetooth_disconnected);
			// A placeholder until onResume asks BluetoothCtrl for the real connection state.
			mimgBluetooth.setBackground(oDrawable);
			mimgBluetooth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The BLE screen opens only when IsSupportedBLE returns true; otherwise the
					// tap does nothing here.
					if (BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true)) {
						Intent oIntent = new Intent(MediaLibActivity.this, BluetoothBLEActivity.class);
						startActivity(oIntent);
					}
				}
			});
			

			// Controls of below layout -- Info of media lib ( quantity of video and audio ) 
			motxtInfo = (TextView) findViewById(R.id.txtInfo_media_lib);
			motxtTotalChecked = (TextView) findViewById(R.id.txtTotalChecked_media_lib);

			// Controls of below layout -- button of go back
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_media_lib);
			oimgGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves without saving. Checks stay in the shared list, but onCreate resets
					// them on the next visit.
					finish();
				}
			});

			// Controls of below layout -- checkbox of check all
			CheckBox ochkCheckAll = (CheckBox) findViewById(R.id.chkCheckAll_media_lib);
			// Writes the box's new state to every item. Unchecking it therefore also clears checks
			// that were set one by one.
			ochkCheckAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean blnIsCheckAll) {
					CheckAll(blnIsCheckAll);
				}
			});

			// button of Add Selected Media to Playlist (database)
			Button obtnAddToPlaylist = (Button) findViewById(R.id.btnAddSelected_media_lib);
			obtnAddToPlaylist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If AddToDB returns false, the screen stays open; AddToDB shows its own
					// message when the library is empty or nothing is checked. If it returns true,
					// the shared NeedToRefreshPlaylist flag is raised, a confirmation is shown
					// when items were checked, and the activity closes.
					if (AddToDB()) {
						if (mintTotalChecked > 0) {
							cVariable.HolderMedia.NeedToRefreshPlaylist = true;
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.media_added),
									Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				}
			});
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitCtrls()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps the boolean to the cConst CHECKED or UNCHECKED byte and writes it into every item map.
	 * It then tells the adapter to rebind the visible rows from those flags and recounts. On an
	 * empty list the loop is skipped and the count becomes 0.
	 */
	private void CheckAll(boolean blnIsCheckAll) {
		try {
			byte byteFlagOfChecked; 
			if(blnIsCheckAll){
				byteFlagOfChecked =cConst.CHECKED;
			}else {
				byteFlagOfChecked =cConst.UNCHECKED;
			}
			
			for (int intI = 0; intI < cVariable.HolderMedia.arraylstMediaLib.size(); intI++) {
				// The flag is stored as a boxed Byte, and every reader casts it back with (Byte),
				// so it must stay a byte value.
				cVariable.HolderMedia.arraylstMediaLib.get(intI).put(cConst.KEY_FLAG_OF_CHECK, byteFlagOfChecked);
			}
			moMyAdapter.notifyDataSetChanged();
			UpdateUIForTotalChecked();
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".CheckAll()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	private void InitListview() {
		try {
			moListView = (ListView) findViewById(R.id.lsv_media_lib);
			moMyAdapter = new MyAdapter(this);
			moListView.setAdapter(moMyAdapter);
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitListview()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Counts by scanning the whole list instead of tracking increments. For example, flags
	 * CHECKED, UNCHECKED and CHECKED give 2, so mintTotalChecked becomes 2 and the label ends in
	 * "2".
	 */
	private void UpdateUIForTotalChecked() {
		int intTotalCheck = 0;
		try {
			byte byteFlagOfChecked;
			for (int intI = 0; intI < cVariable.HolderMedia.arraylstMediaLib.size(); intI++) {
				// Every map is expected to hold KEY_FLAG_OF_CHECK as a Byte. If a map lacks it,
				// unboxing throws, the catch reports the error, and mintTotalChecked keeps its
				// previous value.
				byteFlagOfChecked = ((Byte) cVariable.HolderMedia.arraylstMediaLib.get(intI)
						.get(cConst.KEY_FLAG_OF_CHECK)).byteValue();
				if (byteFlagOfChecked == cConst.CHECKED) {
					intTotalCheck += 1;
				}
			}
			mintTotalChecked = intTotalCheck;
			motxtTotalChecked.setText(getResources().getString(R.string.already_selected_witch_colon) + intTotalCheck);
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateUIForTotalChecked()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the label as: video title, video count, two TABs, song title, audio count. For 3
	 * videos and 5 songs it reads title + "3" + TAB + TAB + title + "5". Both titles come from
	 * cSysFun and take the count as an argument.
	 */
	private void UpdateUIForTotalMedia() {
		try {
			motxtInfo.setText(cSysFun.getVideoTitle(MediaLibActivity.this, cVariable.HolderMedia.TotalVideoLib)
					+ cVariable.HolderMedia.TotalVideoLib + cConst.TAB + cConst.TAB
					+ cSysFun.getSongTitle(MediaLibActivity.this, cVariable.HolderMedia.TotalAudioLib)
					+ cVariable.HolderMedia.TotalAudioLib);
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateUIForTotalMedia()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	// from InernalStorage and ExternalStorage (SDCARD) to arraylstMediaLib
	private void LoadMediaFromStorage() {
		// Queries MediaStore twice, first for video and then for audio. Each query runs against
		// internal storage, then against external storage when it is available. Each qualifying
		// row becomes a map, and the per-type totals are stored in cVariable.HolderMedia.
		try {
			// If already load from Storage (Internal and External) before ,
			// then not load anymore.

			String[] arrayFieldsVideo = null;
			String[] arrayFieldsAudio = null;
			Cursor oCursor = null;
			int intI;
			int intJ;
			int intDurationMS;
			String strDuration;
			Map<String, Object> oMap = null;
			int intTotalAudio = 0;
			int intTotalVideo = 0;

			// A filled list is reused, so only the info label is refreshed, using the totals saved
			// on the first load. If no item qualified on that first load, the list stays empty and
			// storage is queried again on every visit.
			if (cVariable.HolderMedia.arraylstMediaLib.size() > 0) {
				UpdateUIForTotalMedia();
			} else {

				// --------- Video----------//
				arrayFieldsVideo = new String[] { MediaStore.Video.Media._ID, // Row ID
						MediaStore.Video.Media.TITLE, // Video title (String)
						MediaStore.Video.Media.DURATION, // Duration (ms, int)
						MediaStore.Video.Media.DATA // File path (String)
				};

				// The order of loop: From Internal Storage first, and then
				// external storage.
				for (intJ = 1; intJ <= 2; intJ++) {
					// Pass 1 reads internal storage. Pass 2 reads external storage only when
					// cSDCard reports it available; otherwise break ends the loop. Each query
					// sorts by TITLE, so items are sorted within each storage area, and internal
					// items come before external ones.
					if (intJ == 1) {
						oCursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.INTERNAL_CONTENT_URI,
								arrayFieldsVideo, null, null, MediaStore.Video.Media.TITLE);
					} else {
						if (cSDCard.IsAvailableExternalStorage()) {
							oCursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									arrayFieldsVideo, null, null, MediaStore.Video.Media.TITLE);
						} else {
							break;// break the loop
						}
					}
					// Positions on the first row, then steps getCount times with moveToNext. When
					// the cursor has 0 rows, the loop body never runs.
					oCursor.moveToFirst();
					for (intI = 0; intI < oCursor.getCount(); intI++) {
						intDurationMS = oCursor.getInt(oCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
						strDuration = cPblFun.GetDuration(intDurationMS);
						// only media longer than one minute
						if ((intDurationMS > cConst.MEDIA_MIN_DURATION_MS)
								&& !strDuration.equals("00:00")) {
							// Each map carries id, title, type, path, formatted duration, duration
							// in ms and the check flag. The adapter and AddToDB read these keys
							// back with casts that match the types stored here.
							oMap = new HashMap<String, Object>();
							oMap.put(cConst.KEY_MEDIA_ID, oCursor.getInt(oCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)));
							oMap.put(cConst.KEY_MEDIA_NAME, oCursor.getString(oCursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)));
							oMap.put(cConst.KEY_MEDIA_TYPE, cConst.MEDIA_TYPE_VIDEO);
							oMap.put(cConst.KEY_MEDIA_PATH, oCursor.getString(oCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
							oMap.put(cConst.KEY_MEDIA_DURATION, strDuration);
							oMap.put(cConst.KEY_FLAG_OF_CHECK, cConst.UNCHECKED);// initial value is unchecked
							oMap.put(cConst.KEY_MEDIA_DURATION_MS, intDurationMS);
							// Videos are appended before any audio, so the list runs: internal
							// videos, external videos, internal audio, external audio.
							cVariable.HolderMedia.arraylstMediaLib.add(oMap);
							intTotalVideo++;
						}
						oCursor.moveToNext();
					}
					// Closes each cursor before the next pass reuses the variable for a new query.
					oCursor.close();
				}//for (intJ = 1; intJ <= 2; intJ++ ){
				
				
				// --------- Audio----------//
				arrayFieldsAudio = new String[] { MediaStore.Audio.Media._ID, // Row ID
						MediaStore.Audio.Media.TITLE, // Audio title (String)
						MediaStore.Audio.Media.DURATION, // Duration (ms,int)
						MediaStore.Audio.Media.DATA // File path (String)
				};
				// The order of loop: From Internal Storage first, and then
				// external storage.
				for (intJ = 1; intJ <= 2; intJ++) {
					if (intJ == 1) {
						oCursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
								arrayFieldsAudio, null, null, MediaStore.Audio.Media.TITLE);
					} else {
						if (cSDCard.IsAvailableExternalStorage()) {
							oCursor = getApplicationContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									arrayFieldsAudio, null, null, MediaStore.Audio.Media.TITLE);
						} else {
							break;// break the loop
						}
					}
					oCursor.moveToFirst();
					for (intI = 0; intI < oCursor.getCount(); intI++) {
						intDurationMS = oCursor.getInt(oCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
						strDuration = cPblFun.GetDuration(intDurationMS);
						// only media longer than one minute
						if ((intDurationMS > cConst.MEDIA_MIN_DURATION_MS)
								&& !strDuration.equals("00:00")) {
							// Uses the same keys as the video maps; only KEY_MEDIA_TYPE differs,
							// so both kinds of item are handled alike downstream.
							oMap = new HashMap<String, Object>();
							oMap.put(cConst.KEY_MEDIA_ID, oCursor.getInt(oCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
							oMap.put(cConst.KEY_MEDIA_NAME, oCursor.getString(oCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
							oMap.put(cConst.KEY_MEDIA_TYPE, cConst.MEDIA_TYPE_AUDIO);
							oMap.put(cConst.KEY_MEDIA_DURATION, strDuration);
							oMap.put(cConst.KEY_MEDIA_PATH, oCursor.getString(oCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
							oMap.put(cConst.KEY_FLAG_OF_CHECK, cConst.UNCHECKED);// initial value is unchecked
							oMap.put(cConst.KEY_MEDIA_DURATION_MS, intDurationMS);
							cVariable.HolderMedia.arraylstMediaLib.add(oMap);
							intTotalAudio++;
						}
						oCursor.moveToNext();
					}
					oCursor.close();
				}//for (intJ = 1; intJ <= 2; intJ++ ){
				

				// To update UI for total of available media in the media library
				cVariable.HolderMedia.TotalMediaLib = intTotalAudio + intTotalVideo;
				cVariable.HolderMedia.TotalAudioLib = intTotalAudio;
				cVariable.HolderMedia.TotalVideoLib = intTotalVideo;

				UpdateUIForTotalMedia();
				// Every flag was just set to UNCHECKED, so this shows 0 and sets mintTotalChecked
				// to 0.
				UpdateUIForTotalChecked();

			}// else
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".LoadMediaFromStorage()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds each row straight from cVariable.HolderMedia.arraylstMediaLib by position. getItem
	 * returns null and getItemId returns 0, so rows are identified by position only.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			try {

				mInflater = LayoutInflater.from(context);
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
				// Reads the size live, so notifyDataSetChanged picks up any change to the shared
				// list.
				intSize = cVariable.HolderMedia.arraylstMediaLib.size();
			} catch (Exception e) {
				String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".getCount()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}

			return intSize;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			try {
				Context ocontext = getApplicationContext();
				Resources oRes = ocontext.getResources();

				ViewHolder holder;
				// Inflates a new row and caches its child views in a ViewHolder stored as the
				// row's tag. Recycled rows skip findViewById and reuse the cached views.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.media_lib_lsv_item, null);
					holder.Icon = (ImageView) convertView.findViewById(R.id.imgIcon_media_lib_lsv_item);
					holder.MediaName = (TextView) convertView.findViewById(R.id.txtMediaName_media_lib_lsv_item);
					holder.Duration = (TextView) convertView.findViewById(R.id.txtDuration_media_lib_lsv_item);
					holder.Checker = (CheckBox) convertView.findViewById(R.id.chkmedia_lib_lsv_item);
					convertView.setTag(holder);
				} else {
					// Because or recycle ( which based on layout ), there is
					// no need to set again.
					holder = (ViewHolder) convertView.getTag();
				}

				String strMediaName = (String) cVariable.HolderMedia.arraylstMediaLib.get(position)
						.get(cConst.KEY_MEDIA_NAME);
				holder.MediaName.setText(strMediaName);

				Drawable oDrawable = null;
				// A type equal to MEDIA_TYPE_AUDIO gets the audio icon; any other type gets the
				// video icon.
				if (((Integer) cVariable.HolderMedia.arraylstMediaLib.get(position)
						.get(cConst.KEY_MEDIA_TYPE)).intValue() == cConst.MEDIA_TYPE_AUDIO) {
					oDrawable = oRes.getDrawable(R.drawable.lsv_audio);
				} else {
					oDrawable = oRes.getDrawable(R.drawable.lsv_video);
				}
				holder.Icon.setBackground(oDrawable);

				String strDuration = (String) cVariable.HolderMedia.arraylstMediaLib.get(position)
						.get(cConst.KEY_MEDIA_DURATION);
				holder.Duration.setText(strDuration);

				final int intPosition = position;
				// The listener is replaced on every bind, so a recycled checkbox writes to the
				// current position. It must be set before setChecked below; otherwise the previous
				// position's listener would receive this row's state.
				holder.Checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean blnIsCheckedData) {
						byte byteFlagOfCheck;
						if(blnIsCheckedData){
							byteFlagOfCheck = cConst.CHECKED;
						}else {
							byteFlagOfCheck = cConst.UNCHECKED;
						}
						cVariable.HolderMedia.arraylstMediaLib.get(intPosition).put(cConst.KEY_FLAG_OF_CHECK, byteFlagOfCheck);
						UpdateUIForTotalChecked();
					}
				});// holder.Checker ---END ---//

				boolean blnIsChecked = false;
				// The map flag is the source of truth. The checkbox is changed only when it
				// disagrees with the flag, and the listener just installed then writes that same
				// value back.
				if (((Byte) cVariable.HolderMedia.arraylstMediaLib.get(intPosition).get(cConst.KEY_FLAG_OF_CHECK))
						.byteValue() == cConst.CHECKED) {
					blnIsChecked = true;
				}
				if (holder.Checker.isChecked() != blnIsChecked) {
					holder.Checker.setChecked(blnIsChecked);
				}
				// To count total check when just loaded media, and not yet
				// check every checkbox, and it is just needed to show
				// total of checked
				UpdateUIForTotalChecked();

			}// try
			catch (Exception e) {
				String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".getView()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}// getView----END---//

		/**
		 * Caches the four child views of one row so that rebinding a recycled row needs no view
		 * lookups.
		 */
		class ViewHolder {
			TextView MediaName;
			CheckBox Checker;
			ImageView Icon;
			TextView Duration;
		}

	}// Myadapter--- END -----//

	/**
	 * Scans the in-memory playlist for an entry whose KEY_MEDIA_PATH equals the given path,
	 * stopping at the first match. An empty playlist gives false, and an exception is reported and
	 * returns the value found so far.
	 */
	private boolean ExistedInPlaylist(String strPathInLib) {
		boolean blnExisted = false;
		String strPathInPlaylist = null;
		try {
			for (int intI = 0; intI < cVariable.HolderMedia.arraylstPlaylist.size(); intI++) {
				strPathInPlaylist = (String) cVariable.HolderMedia.arraylstPlaylist.get(intI).get(cConst.KEY_MEDIA_PATH);
				if (strPathInPlaylist.equals(strPathInLib)) {
					blnExisted = true;
					break;// break the loop
				}
			}
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".ExistedInPlaylist()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}

		return blnExisted;
	}

	// Add to database , Playlist.
	private boolean AddToDB() {
		// Inserts every checked library item whose path is not already in arraylstPlaylist into
		// TABLE_PLAY_LIST, within one transaction. It returns true only when every attempted
		// insert succeeded, or when nothing needed inserting.
		boolean blnSuccessForOne;
		byte byteCheck;
		String strPathInLib; // path of every media in library
		ContentValues oContentValues = null;
		int intCounterForAll = 0;
		int intCounterForSuccess = 0;
		boolean blnSuccess = false;

		try {
			// Both guards return before beginTransaction, so these early exits need no
			// endTransaction.
			if(cVariable.HolderMedia.arraylstMediaLib.size()<=0){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.media_no_media_lib),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			if (mintTotalChecked <= 0) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.media_not_yet_checked),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			cDB.GetCnn().beginTransaction();
			for (int intI = 0; intI < cVariable.HolderMedia.arraylstMediaLib.size(); intI++) {
				byteCheck = ((Byte) cVariable.HolderMedia.arraylstMediaLib.get(intI).get(cConst.KEY_FLAG_OF_CHECK))
						.byteValue();
				// if it is checked then add it to the Playlist
				if (byteCheck == cConst.CHECKED) {
					Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()", "found checked media");
					strPathInLib = (String) cVariable.HolderMedia.arraylstMediaLib.get(intI).get(cConst.KEY_MEDIA_PATH);
					// The duplicate check uses the in-memory playlist, not the database table.
					if (ExistedInPlaylist(strPathInLib) == false) {// if not
																	// in
																	// Playlist
																	// yet.
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()", "start to add new data to database");
						// Counts attempted inserts only; checked items that already exist are
						// skipped without being counted.
						intCounterForAll += 1;

						oContentValues = new ContentValues();
						// The casts match the types stored in LoadMediaFromStorage: Integer for
						// id, type and duration in ms, and String for name, duration and path.
						oContentValues.put(cConst.FIELD_MEDIA_ID,
								(Integer) cVariable.HolderMedia.arraylstMediaLib.get(intI).get(cConst.KEY_MEDIA_ID));
						oContentValues.put(cConst.FIELD_MEDIA_NAME,
								(String) cVariable.HolderMedia.arraylstMediaLib.get(intI).get(cConst.KEY_MEDIA_NAME));
						oContentValues.put(cConst.FIELD_MEDIA_TYPE,
								(Integer) cVariable.HolderMedia.arraylstMediaLib.get(intI).get(cConst.KEY_MEDIA_TYPE));
						oContentValues.put(cConst.FIELD_MEDIA_DURATION,
								(String) cVariable.HolderMedia.arraylstMediaLib.get(intI).get(cConst.KEY_MEDIA_DURATION));
						oContentValues.put(cConst.FIELD_MEDIA_PATH,
								(String) cVariable.HolderMedia.arraylstMediaLib.get(intI).get(cConst.KEY_MEDIA_PATH));
						oContentValues.put(cConst.FIELD_MEDIA_DURATION_MS,
								(Integer) cVariable.HolderMedia.arraylstMediaLib.get(intI).get(cConst.KEY_MEDIA_DURATION_MS));

						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()", oContentValues.toString());
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()", "before cDB.InsertData");
						blnSuccessForOne = cDB.InsertData(cConst.TABLE_PLAY_LIST, oContentValues);
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()", "after cDB.InsertData");

						if (blnSuccessForOne) {
							Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()",
									"Successfully insert data (cDB.InsertData(cConst.TABLE_PLAY_LIST,oContentValues))");
							intCounterForSuccess += 1;
						} else {
							Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()",
									"Fail to insert data (cDB.InsertData(cConst.TABLE_PLAY_LIST,oContentValues))");
							// Stops at the first failed insert, so no further items are attempted.
							break;// break the loop
						}
					}//existed
					else{
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()", "existed in playlist");
					}
				}// checked
			}// loop ArrayList

			Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()", "completed loop listview");
			// For example, with 3 checked items of which 1 is already in the playlist: if both new
			// inserts succeed, 2 == 2 gives true; if the second one fails, 2 != 1 gives false.
			blnSuccess = intCounterForAll == intCounterForSuccess;

		}// try

		catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();

		}

		try {
			// The counters count only checked items that were not already in the playlist. A
			// failed insert breaks the loop before intCounterForSuccess is incremented, so the
			// counts differ and the transaction is not marked successful; an exception in the
			// loop leaves blnSuccess false as well. endTransaction then rolls back every insert
			// of this batch and false is returned. If every checked item was already present,
			// both counters are 0 and the empty transaction is committed.
			if (blnSuccess) {
				cDB.GetCnn().setTransactionSuccessful();
			}
			cDB.GetCnn().endTransaction();
		} catch (Exception e) {
			// If ending the transaction throws, the result is reported as a failure even when
			// every insert succeeded.
			blnSuccess = false;
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".AddToDB().GetCnn()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}

		// The add button closes the activity only when this is true.
		return blnSuccess;
	}

}
