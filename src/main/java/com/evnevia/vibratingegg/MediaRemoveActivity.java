/*
 * Shows the shared playlist in cVariable.HolderMedia.arraylstPlaylist as rows with checkboxes and
 * deletes the checked entries from the play-list table in one database transaction. Each row map
 * holds its check state under KEY_FLAG_OF_CHECK. The row checkboxes, the check-all box, the
 * selected-count label and the delete step all read or write that one flag. When the delete
 * commits, the code sets NeedToRefreshPlaylist and closes the screen. A GATT update receiver,
 * registered on resume and removed on destroy, passes BLE broadcasts to BluetoothCtrl, which
 * updates the Bluetooth and temperature indicators.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class MediaRemoveActivity extends Activity
{
	// internal variable value --------------------------------------------------------------------------------------------
	private final static String TAG = "(Mylog) " + "MediaRemoveActivity" + " ";
	/**
	 * Static, so one flag is shared by every instance of this activity in the process. It stops a
	 * second registration on repeated onResume calls, and it stops an unregister when nothing was
	 * registered.
	 */
	private static boolean mblnRegisteredBBRGattUpdateReceiver = false;

	// instantiation ---------------------------------------------------------------------------------
	private ListView moListView = null;
	private MyAdapter moMyAdapter;
	/**
	 * Cached count of checked rows, written only by UpdateUIForTotalChecked.
	 * DeleteCheckedPlaylistFromDB reads it to refuse an empty selection, so it is only as current
	 * as the last recount.
	 */
	private int mintTotalChecked = 0;

	// control instantiation ---------------------------------------------------
	private TextView motxtInfo;
	private TextView motxtTotalChecked;
	private TextView mtxtTemperature;
	private TextView mtxtSpaceOfTemp;
	private ImageView mimgTemperature;
	private ImageView mimgBluetooth;

	// listener ----------------------------------------------------------------------
	// ble connected/disconnected/refresh device data/etc. ------------------------------

	/**
	 * This BBRGattUpdateReceiver is a broadcastReceiver to
	 * receive broadcast messages for GATT updates from the BLE service
	 **/
	private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver()
	{
		/**
		 * When a broadcast message has received,
		 * this method will be called automatically.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Hands the whole intent to BluetoothCtrl together with this screen's Bluetooth and
			// temperature views, tagged with FROM_WHERE_MEDIA_REMOVE. Any exception is caught
			// here, so a bad broadcast only logs and shows a toast.
			try
			{
				// To handle data/status received from BLE services
				BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(), intent, cConst.FROM_WHERE_MEDIA_REMOVE
						, mimgBluetooth
						, mimgTemperature, mtxtTemperature
						, null, null, null, null);
			}
			catch (Exception e)
			{
				// Every catch in this class builds the same kind of message: exception text, tag,
				// timestamp and the method name. It logs that message and shows it as a short
				// toast.
				String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".BBRGattUpdateReceiver()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void RegisterBBRGattUpdateReceiver()
	{
		try
		{
			// Registration happens only once the BLE service object exists. If it is still null,
			// nothing is registered now, and the next onResume tries again.
			if (cVariable.gsBLEService != null && mblnRegisteredBBRGattUpdateReceiver == false)
			{
				registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
				mblnRegisteredBBRGattUpdateReceiver = true;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "RegisterBBRGattUpdateReceiver()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "RegisterBBRGattUpdateReceiver()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void UnregisterBBRGattUpdateReceiver()
	{
		try
		{
			if (mblnRegisteredBBRGattUpdateReceiver == true)
			{
				// unregisterReceiver throws when the receiver is not registered, so the flag guard
				// keeps that case from ever reaching the call.
				unregisterReceiver(BBRGattUpdateReceiver);
				mblnRegisteredBBRGattUpdateReceiver = false;
			}
		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + " UnregisterBBRGattUpdateReceiver()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.media_remove);

			// The position of the item that was current when this screen was opened. It defaults
			// to 0 when the intent carries no such extra.
			int intCurPst = getIntent().getIntExtra(cConst.INTENT_EXTRA_MEDIA_CURRENT_INDEX, 0);

			// Order matters. InitCtrls must fill the text views before the update methods use
			// them, and InitListview must create moMyAdapter before CheckAll calls
			// notifyDataSetChanged on it.
			InitCtrls();
			InitListview();
			UpdateUIForTotalMedia();
			// Clearing every flag also makes sure each row has a KEY_FLAG_OF_CHECK entry before
			// getView, the count or the delete unboxes it.
			CheckAll(false);
			// Only the upper bound is checked. An index equal to or beyond the size, such as 5 in
			// a five-item list, leaves every row unchecked.
			if (intCurPst < cVariable.HolderMedia.arraylstPlaylist.size())
				cVariable.HolderMedia.arraylstPlaylist.get(intCurPst).put(cConst.KEY_FLAG_OF_CHECK, cConst.CHECKED);
			// Redrawing runs getView for each visible row, and each getView call recounts. That is
			// how the pre-checked row reaches the selected-count label and mintTotalChecked.
			moMyAdapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onCreate()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();
			RegisterBBRGattUpdateReceiver();
			// Redraws both indicators from the stored connection state and the temperature
			// reading, so they are current each time the user returns, for example from the
			// Bluetooth or temperature screens.
			BluetoothCtrl.UpdateUIForConnection(getApplicationContext(), mimgBluetooth, false, cConst.FROM_WHERE_MEDIA_REMOVE);
			BluetoothCtrl.UpdateUIForTemperature(getApplicationContext()
					, cConst.FROM_WHERE_MEDIA_REMOVE
					, mimgTemperature, mtxtTemperature
					, true, cVariable.HolderTemperature.TemperatureReading, mtxtSpaceOfTemp);
		}
		catch (Exception e)
		{
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onResume()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "onResume()" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// The receiver is dropped before the base class tears the activity down. It stays
			// registered while the activity is paused or stopped.
			UnregisterBBRGattUpdateReceiver();
			super.onDestroy();
		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".onDestroy()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	private void InitCtrls()
	{
		try
		{
			// set background
			RelativeLayout orltMain = (RelativeLayout) findViewById(R.id.relativeMain_media_remove);
			cSysFun.setBackgroundRelativeLayout(this, orltMain);
			motxtInfo = (TextView) findViewById(R.id.txtInfo_media_remove);
			motxtTotalChecked = (TextView) findViewById(R.id.txtTotalChecked_media_remove);
			mtxtTemperature = (TextView) findViewById(R.id.txtTemp_media_remove);
			mtxtSpaceOfTemp = (TextView) findViewById(R.id.txtSpaceOfTemp_media_remove);
			mimgTemperature = (ImageView) findViewById(R.id.imgTemp_media_remove);
			mimgTemperature.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent oIntent = new Intent(MediaRemoveActivity.this, TemperatureActivity.class);
					startActivity(oIntent);
				}
			});
			mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_media_remove);
			// The icon starts as disconnected, and UpdateUIForConnection in onResume then replaces
			// it with the real state.
			Drawable oDrawable = getApplicationContext().getResources().getDrawable(R.drawable.ic_button_bluetooth_disconnected);
			mimgBluetooth.setBackground(oDrawable);
			mimgBluetooth.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The Bluetooth screen opens only when IsSupportedBLE returns true. Otherwise
					// the tap does nothing here.
					if (BluetoothCtrl.IsSupportedBLE(getApplicationContext(), true) == true)
					{
						Intent oIntent = new Intent(MediaRemoveActivity.this, BluetoothBLEActivity.class);
						startActivity(oIntent);
					}
				}
			});
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_media_remove);
			oimgGoback.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			CheckBox ochkCheckAll = (CheckBox) findViewById(R.id.chkCheckAll_media_remove);
			// Both directions overwrite every row. Unchecking the box clears individual checks
			// made before it, not just the ones it set.
			ochkCheckAll.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					CheckAll(isChecked);
				}
			});

			Button obtnRemoveChecked = (Button) findViewById(R.id.btnRemove_media_remove);
			obtnRemoveChecked.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// flag the playlist for refresh once the checked items have been removed from the DB
					if (DeleteCheckedPlaylistFromDB() == true)
					{
						// Set only after a committed delete, before finish(). If the delete fails,
						// the screen stays open.
						cVariable.HolderMedia.NeedToRefreshPlaylist = true;
						Toast.makeText(getApplicationContext(), R.string.media_removed_selected, Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			});
		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitCtrls()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	private void CheckAll(boolean blnIsCheckAll)
	{
		try
		{
			// A ternary of two byte constants has type byte, so the map stores a Byte and
			// the (Byte) casts in the count, delete and row code stay valid.
			byte byteFlagOfChecked = (blnIsCheckAll == true) ? cConst.CHECKED : cConst.UNCHECKED;
			// With an empty list the loop does nothing, and the recount below sets the label to
			// zero.
			for (int intI = 0; intI < cVariable.HolderMedia.arraylstPlaylist.size(); intI++)
				cVariable.HolderMedia.arraylstPlaylist.get(intI).put(cConst.KEY_FLAG_OF_CHECK, byteFlagOfChecked);
			// The rows are redrawn from the new flags, and then the total is recomputed from the
			// list rather than assumed. For example, checking all of 4 rows shows 4.
			moMyAdapter.notifyDataSetChanged();
			UpdateUIForTotalChecked();
		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".CheckAll()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	private void InitListview()
	{
		try
		{
			moListView = (ListView) findViewById(R.id.lsvPlaylist_media_remove);
			moMyAdapter = new MyAdapter(this);
			moListView.setAdapter(moMyAdapter);

		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".InitListview()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	// refresh total checked items
	private void UpdateUIForTotalChecked()
	{
		int intTotalCheck = 0;

		try
		{
			for (int intI = 0; intI < cVariable.HolderMedia.arraylstPlaylist.size(); intI++)
			{
				// The flag is unboxed from a Byte. A row missing the key, or holding another boxed
				// type, throws, and the catch then leaves both the label and mintTotalChecked
				// unchanged.
				byte byteFlagOfChecked = (Byte) cVariable.HolderMedia.arraylstPlaylist.get(intI).get(cConst.KEY_FLAG_OF_CHECK);
				if (byteFlagOfChecked == cConst.CHECKED)
					intTotalCheck++;
			}

			mintTotalChecked = intTotalCheck;
			// The label is the resource prefix followed by the count, so 3 checked rows shows the
			// prefix and then 3.
			motxtTotalChecked.setText(getResources().getString(R.string.already_selected_witch_colon) + intTotalCheck);
		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateUIForTotalChecked()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	private void UpdateUIForTotalMedia()
	{
		try
		{
			// The label reads: video title and video count, four cConst.SPACE separators, then
			// song title and song count. For example, with 2 videos and 5 songs, the video title
			// is followed by 2 and the song title by 5.
			motxtInfo.setText(cSysFun.getVideoTitle(this,cVariable.HolderMedia.TotalVideoPlaylist) + cVariable.HolderMedia.TotalVideoPlaylist
					+ cConst.SPACE + cConst.SPACE + cConst.SPACE + cConst.SPACE
					+ cSysFun.getSongTitle(this,cVariable.HolderMedia.TotalAudioPlaylist) + cVariable.HolderMedia.TotalAudioPlaylist);
		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".UpdateUIForTotalMedia()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	private boolean DeleteCheckedPlaylistFromDB()
	{
		int intI, intCounterForSuccess = 0, intCounterForAll = 0;
		String strMediaID, strWhereClause;
		boolean blnResultOfDeleteData;
		boolean blnSuccess = false;

		try
		{
			// An empty playlist and an empty selection are both rejected before any transaction
			// starts, with a toast in each case.
			if (cVariable.HolderMedia.arraylstPlaylist.size() <= 0)
			{
				Toast.makeText(getApplicationContext(), R.string.media_no_any_media, Toast.LENGTH_SHORT).show();
				return false;
			}
			if (mintTotalChecked <= 0)
			{
				Toast.makeText(getApplicationContext(), R.string.no_any_selected, Toast.LENGTH_SHORT).show();
				return false;
			}

			// Every deletion below belongs to this one transaction, so they are committed together
			// or not at all.
			cDB.GetCnn().beginTransaction();
			for (intI = 0; intI < cVariable.HolderMedia.arraylstPlaylist.size(); intI++)
			{
				byte byteFlagOfChecked = (Byte) cVariable.HolderMedia.arraylstPlaylist.get(intI).get(cConst.KEY_FLAG_OF_CHECK);
				if (byteFlagOfChecked == cConst.CHECKED)
				{
					intCounterForAll++;
					// The ID is unboxed from an Integer. An ID of 42 gives the where clause
					// MediaID=42, which DeleteData applies to the play-list table.
					int intMediaID = (Integer) cVariable.HolderMedia.arraylstPlaylist.get(intI).get(cConst.KEY_MEDIA_ID);
					strMediaID = Integer.toString(intMediaID);
					strWhereClause = "MediaID" + "=" + strMediaID;
					blnResultOfDeleteData = cDB.DeleteData(cConst.TABLE_PLAY_LIST, strWhereClause);
					if (blnResultOfDeleteData == false)
					{
						Log.e(TAG + cPblFun.GetCurrentDateTime(true) + ".DeleteCheckedPlaylistFromDB()", "Fail to delete data");
						// The loop stops at the first failure. For example, with 3 checked rows
						// where the second delete fails, intCounterForAll is 2 and
						// intCounterForSuccess is 1, so blnSuccess becomes false.
						break;
					}
					else
						intCounterForSuccess++;
				}
			}
			// If an exception skips this line, blnSuccess keeps its initial false and the batch is
			// not committed.
			blnSuccess = intCounterForAll == intCounterForSuccess;
		}
		catch (Exception e)
		{
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".DeleteCheckedPlaylistFromDB()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		// This block runs after the one above whether or not that block threw, so the transaction
		// that was begun is always ended here.
		try
		{
			// commit only if every checked item was deleted and the loop ran to its end
			if (blnSuccess)
				cDB.GetCnn().setTransactionSuccessful();
			// When the transaction ends without the successful mark, every deletion made in the
			// loop is discarded, including the ones that succeeded.
			cDB.GetCnn().endTransaction();
		}
		catch (Exception e)
		{
			// A failure while committing or ending the transaction also reports failure, so the
			// caller keeps the screen open.
			blnSuccess = false;
			String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".DeleteCheckedPlaylistFromDB()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		// False is returned when the playlist is empty, nothing is checked or the batch was not
		// committed; in those cases the screen stays open and the refresh flag is not set.
		return blnSuccess;
	}

	/**
	 * The list is read by position straight from the shared playlist. getItem returns null and
	 * getItemId returns 0, so nothing here depends on item lookups.
	 */
	private class MyAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MyAdapter(Context context)
		{
			try
			{
				mInflater = LayoutInflater.from(context);
			}
			catch (Exception e)
			{
				String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".MyAdapter()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public int getCount()
		{
			int intCount = 0;
			try
			{
				// The count is read live on each call, so it follows any changes to the shared
				// list once notifyDataSetChanged is called.
				intCount = cVariable.HolderMedia.arraylstPlaylist.size();
			}
			catch (Exception e)
			{
				String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".getCount()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
			return intCount;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			try
			{
				Context ocontext = getApplicationContext();
				Resources oRes = ocontext.getResources();

				ViewHolder holder;
				// Recycled rows reuse the holder stored in their tag. A row is inflated and its
				// child views are looked up only when there is no view to reuse.
				if (convertView == null)
				{
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.media_lib_lsv_item, null);
					holder.Icon = (ImageView) convertView.findViewById(R.id.imgIcon_media_lib_lsv_item);
					holder.MediaName = (TextView) convertView.findViewById(R.id.txtMediaName_media_lib_lsv_item);
					holder.Duration = (TextView) convertView.findViewById(R.id.txtDuration_media_lib_lsv_item);
					holder.Checker = (CheckBox) convertView.findViewById(R.id.chkmedia_lib_lsv_item);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				String strMediaName = (String) cVariable.HolderMedia.arraylstPlaylist.get(position).get(cConst.KEY_MEDIA_NAME);
				holder.MediaName.setText(strMediaName);

				// set Icon
				Drawable oDrawable;

				// Only MEDIA_TYPE_AUDIO gets the audio icon, and every other type value gets the
				// video icon.
				if ((Byte) cVariable.HolderMedia.arraylstPlaylist.get(position).get(cConst.KEY_MEDIA_TYPE) == cConst.MEDIA_TYPE_AUDIO)
					oDrawable = oRes.getDrawable(R.drawable.lsv_audio);
				else
					oDrawable = oRes.getDrawable(R.drawable.lsv_video);
				holder.Icon.setBackground(oDrawable);

				// set Duration
				String strDuration = (String) cVariable.HolderMedia.arraylstPlaylist.get(position).get(cConst.KEY_MEDIA_DURATION);
				holder.Duration.setText(strDuration);

				// set checkbox
				final int intPosition = position;
				// The listener is replaced before the checkbox is synced below. That way a
				// recycled checkbox writes to this position, not to the row it showed before.
				holder.Checker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						byte byteFlagOfCheck = (isChecked == true) ? cConst.CHECKED : cConst.UNCHECKED;
						cVariable.HolderMedia.arraylstPlaylist.get(intPosition).put(cConst.KEY_FLAG_OF_CHECK, byteFlagOfCheck);
						UpdateUIForTotalChecked();
					}
				});

				// synchronize flag of checked to UI
				byte byteFlagOfChecked = (Byte) cVariable.HolderMedia.arraylstPlaylist.get(intPosition).get(cConst.KEY_FLAG_OF_CHECK);
				boolean blnIsChecked = (byteFlagOfChecked == cConst.CHECKED) ? true : false;
				// setChecked is called only when the state differs. Any change it causes reaches
				// the new listener, which writes the same flag back and recounts.
				if (holder.Checker.isChecked() != blnIsChecked)
				{
					holder.Checker.setChecked(blnIsChecked);
				}

				// Each drawn row rescans the whole list, which keeps the selected-count label
				// right after redraws such as the one in onCreate.
				UpdateUIForTotalChecked();
			}
			catch (Exception e)
			{
				String message = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true) + ".getView()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), message);
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}

		/**
		 * Holds the four child views found once per inflated row, kept in the row's tag so getView
		 * can reuse them without looking them up again.
		 */
		class ViewHolder
		{
			ImageView Icon;
			TextView MediaName;
			TextView Duration;
			CheckBox Checker;
		}
	}
}
