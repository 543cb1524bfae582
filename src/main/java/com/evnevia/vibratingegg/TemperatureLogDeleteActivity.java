/*
 * Lets the user select saved temperature recording sessions and delete them from the database.
 * Every screen element reads and writes the shared list
 * cVariable.HolderTemperature.arraylstTimepoints, where each entry is a map holding a Byte check
 * flag, an Integer timepoint ID and two display strings. Check-box listeners set the flags, and
 * UpdateUIForTotalChecked recounts them into mintTotalChecked. DeleteLog reads that count before
 * asking for confirmation, and DeleteLogFromDB then removes each flagged session in one
 * transaction. A broadcast receiver is registered in onResume and unregistered in onDestroy so the
 * Bluetooth icon follows GATT updates from the BLE service.
 */
package com.evnevia.vibratingegg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvarex.mysecretlover.R;

//刪除溫度資料(多溫度)
public class TemperatureLogDeleteActivity extends Activity {
	private final static String TAG = "(Mylog) TemperatureLogDeleteActivity ";

	private ImageView mimgBluetooth;

	private ListView moListView = null;
	/**
	 * Created in InitListview. CheckAll and onCreate call notifyDataSetChanged on it, so it must
	 * exist before either one runs.
	 */
	private MyAdapter moMyAdapter;

	/**
	 * Cached count of flagged rows, written only by UpdateUIForTotalChecked. DeleteLog reads it to
	 * refuse a delete when nothing is selected.
	 */
	private int mintTotalChecked = 0;
	private TextView mtxtTotalChecked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.temperature_log_delete);
			InitCtrls();
			// InitListview must come before CheckAll, because CheckAll calls notifyDataSetChanged
			// on the adapter. CheckAll(false) clears flags left in the shared list by an earlier
			// visit, so only the row chosen below starts checked.
			InitListview();
			CheckAll(false);

			// 預設打鉤
			final Intent oCurIntent = getIntent();
			final int intCurPst = oCurIntent.getIntExtra(cConst.INTENT_EXTRA_INDEX,
					0);
			// An index outside the list is ignored, including the default 0 when the list is
			// empty, and then no row starts checked.
			if (intCurPst >= 0
					&& intCurPst < cVariable.HolderTemperature.arraylstTimepoints
							.size()) {
				cVariable.HolderTemperature.arraylstTimepoints.get(intCurPst)
						.put(cConst.KEY_FLAG_OF_CHECK, cConst.CHECKED);
			}
			// The total label is not updated here directly. It catches up when getView redraws the
			// rows, because getView calls UpdateUIForTotalChecked.
			moMyAdapter.notifyDataSetChanged();
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true) + " onCreate()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The flag is static, so all instances of this activity share it. It prevents a second
	 * registration, and it stops onDestroy from unregistering a receiver that was never
	 * registered, which Android rejects with an exception.
	 */
	private static boolean mblnRegisteredBBRGattUpdateReceiver = false;

	@Override
	protected void onResume() {
		try {
			super.onResume();
			RegisterBBRGattUpdateReceiver();
			// Refreshes the Bluetooth icon each time the screen comes to the front, because the
			// connection may have changed while another screen was showing.
			BluetoothCtrl.UpdateUIForConnection(this.getApplicationContext(),
					mimgBluetooth, false, cConst.FROM_WHERE_TEMPERATURE_LOG_DELETE);
		} catch (Exception ex) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onResume()"
					+ ex.getMessage());
			Toast.makeText(this.getApplicationContext(),
					"onResume()" + ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void RegisterBBRGattUpdateReceiver() {
		try {
			// When the BLE service is null, nothing is registered and the flag stays false, so a
			// later onResume tries again.
			if (cVariable.gsBLEService != null
					&& !mblnRegisteredBBRGattUpdateReceiver) {
				registerReceiver(BBRGattUpdateReceiver,
						cVariable.gsBLEService.GetGattUpdateIntentFilter());
				mblnRegisteredBBRGattUpdateReceiver = true;
			}
		} catch (Exception ex) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					"RegisterBBRGattUpdateReceiver()" + ex.getMessage());
			Toast.makeText(this.getApplicationContext(),
					"RegisterBBRGattUpdateReceiver()" + ex.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			UnregisterBBRGattUpdateReceiver();
			super.onDestroy();
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true) + ".onDestroy()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void UnregisterBBRGattUpdateReceiver() {
		try {
			if (mblnRegisteredBBRGattUpdateReceiver) {
				unregisterReceiver(BBRGattUpdateReceiver);
				mblnRegisteredBBRGattUpdateReceiver = false;
			}
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true)
					+ " UnregisterBBRGattUpdateReceiver()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Wires the header icons, the select-all box and the delete button. The total-logs label is
	 * set once from the list size at creation and is not refreshed afterwards.
	 */
	private void InitCtrls() {
		try {
			mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_log_delete);
			Drawable oDrawable = this.getApplicationContext().getResources()
					.getDrawable(R.drawable.ic_button_bluetooth_disconnected);
			mimgBluetooth.setBackground(oDrawable);
			mimgBluetooth.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent oIntent = new Intent(TemperatureLogDeleteActivity.this,
							BluetoothBLEActivity.class);
					TemperatureLogDeleteActivity.this.startActivity(oIntent);
				}
			});

			TextView otxtTotal = (TextView) findViewById(R.id.txtTotal_temperatue_log_delete);
			otxtTotal.setText(this.getApplicationContext().getString(
					R.string.temp_total_logs)
					+ cVariable.HolderTemperature.arraylstTimepoints.size());

			mtxtTotalChecked = (TextView) findViewById(R.id.txtTotalChecked_temperatue_log_delete);

			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_temperatue_log_delete);
			oimgGoback.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					TemperatureLogDeleteActivity.this.finish();
				}
			});

			CheckBox ochkCheckAll = (CheckBox) findViewById(R.id.chkCheckAll_temperatue_log_delete);
			ochkCheckAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking or unchecking the select-all box overwrites the flag of every row,
					// including rows the user set by hand.
					CheckAll(isChecked);
				}
			});

			Button obtnDeleteChecked = (Button) findViewById(R.id.btnDelete_temperatue_log_delete);
			obtnDeleteChecked.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					DeleteLog();
				}
			});

		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true) + " InitCtrls()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks run in order. An empty list gives the no-log toast even if the count is stale, then a
	 * zero count gives the nothing-selected toast, and only then is the confirmation dialog built.
	 */
	private void DeleteLog() {
		try {
			if (cVariable.HolderTemperature.arraylstTimepoints.size() <= 0) {
				Toast.makeText(this.getApplicationContext(),
						R.string.temp_no_any_log, Toast.LENGTH_SHORT)
						.show();
			} else if (mintTotalChecked <= 0) {
				Toast.makeText(this.getApplicationContext(),
						R.string.no_any_selected, Toast.LENGTH_SHORT).show();
			} else {
				android.app.AlertDialog.Builder oBuilder = new android.app.AlertDialog.Builder(
						this);
				String strMsg = this.getApplicationContext().getString(
						R.string.temp_msg_for_conform_to_delete_log);

				// The count string's cConst.PERCENTAGE placeholder is replaced with the number of
				// checked rows. For example, with 3 rows checked, the count text ends up
				// containing 3, and it is appended to the confirmation message.
				strMsg += this.getApplicationContext().getString(
						R.string.temp_count_of_selected).replace(cConst.PERCENTAGE,
						Integer.toString(mintTotalChecked));
				oBuilder.setMessage(strMsg);
				oBuilder.setTitle(this.getApplicationContext().getString(
						R.string.confirm_delete));
				oBuilder.setPositiveButton(this.getApplicationContext()
						.getString(R.string.confirm),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// The screen closes only when DeleteLogFromDB reports a commit. If
								// it reports failure, the dialog closes but the list and its flags
								// stay as they were.
								if (DeleteLogFromDB()) {
									Toast.makeText(
											TemperatureLogDeleteActivity.this.getApplicationContext(),
											R.string.temp_log_already_deleted_selected,
											Toast.LENGTH_SHORT).show();
									TemperatureLogDeleteActivity.this.finish();
								}
							}
						});
				oBuilder.setNegativeButton(this.getApplicationContext()
						.getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				oBuilder.create().show();
			}
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true) + " DeleteLog()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses the same byte constants that getView and UpdateUIForTotalChecked compare against. Each
	 * value is autoboxed to a Byte when it is put into the map.
	 */
	private void CheckAll(boolean blnIsCheckAll) {
		try {
			byte byteFlagOfChecked = cConst.UNCHECKED;
			if (blnIsCheckAll) {
				byteFlagOfChecked = cConst.CHECKED;
			}
			for (int intI = 0; intI < cVariable.HolderTemperature.arraylstTimepoints
					.size(); intI++) {
				cVariable.HolderTemperature.arraylstTimepoints.get(intI).put(
						cConst.KEY_FLAG_OF_CHECK, byteFlagOfChecked);
			}
			// Notifying the adapter redraws the visible check boxes. UpdateUIForTotalChecked then
			// recounts the flags at once, so mintTotalChecked is correct before any redraw
			// happens.
			moMyAdapter.notifyDataSetChanged();
			UpdateUIForTotalChecked();
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true) + " CheckAll() ";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void InitListview() {
		try {
			moListView = (ListView) findViewById(R.id.lsv_temperatue_log_delete);
			moMyAdapter = new MyAdapter(this);
			moListView.setAdapter(moMyAdapter);
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true) + " InitListview()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Counts every flag again rather than adjusting the total step by step. Because of this, calls
	 * from CheckAll, from the row listeners and from getView all leave the same correct total.
	 * Each flag must be a Byte: a missing flag or a different type throws, the exception is
	 * caught, and the old count is kept.
	 */
	private void UpdateUIForTotalChecked() {
		int intTotalCheck = 0;
		try {
			for (int intI = 0; intI < cVariable.HolderTemperature.arraylstTimepoints
					.size(); intI++) {
				byte byteFlagOfChecked = (Byte) cVariable.HolderTemperature.arraylstTimepoints
						.get(intI).get(cConst.KEY_FLAG_OF_CHECK);
				if (byteFlagOfChecked == cConst.CHECKED) {
					intTotalCheck += 1;
				}
			}

			this.mintTotalChecked = intTotalCheck;
			mtxtTotalChecked.setText(this.getApplicationContext()
					.getResources()
					.getString(R.string.already_selected_witch_colon) + intTotalCheck);
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true)
					+ " UpdateUIForTotalChecked()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Deletes the flagged sessions inside one transaction on the cDB connection. For each checked
	 * row, it first deletes rows with that TimepointID from the log table, then from the
	 * start-timepoint table. The first failed delete stops the loop.
	 */
	private boolean DeleteLogFromDB() {
		int intCounterForSuccess = 0;
		int intCounterForAll = 0;
		int intTimepointID;
		boolean blnDeleted = false;
		try {
			cDB.GetCnn().beginTransaction();
			for (int intI = 0; intI < cVariable.HolderTemperature.arraylstTimepoints
					.size(); intI++) {
				byte byteCheck = (Byte) cVariable.HolderTemperature.arraylstTimepoints
						.get(intI).get(cConst.KEY_FLAG_OF_CHECK);
				if (byteCheck == cConst.CHECKED) {
					// intCounterForAll goes up before the deletes, and intCounterForSuccess goes
					// up only after both deletes succeed. A break or an exception therefore leaves
					// the two counters different.
					intCounterForAll += 1;
					intTimepointID = (Integer) cVariable.HolderTemperature.arraylstTimepoints
							.get(intI).get(cConst.KEY_TIME_POINT_ID);
					String strTimepointID = Integer.toString(intTimepointID);
					String strWhereClause = "TimepointID=" + strTimepointID;
					String strTableName = cConst.TABLE_TEMPERATURE_LOG;
					if (cDB.DeleteData(strTableName, strWhereClause) == false) {
						Log.e(TAG + cPblFun.GetCurrentDateTime(true)
								+ " DeleteLogFromDB() " + strTableName,
								"Fail to delete data");
						break;
					}

					strTableName = cConst.TABLE_TEMPERATURE_START_TIMEPOINT;
					if (cDB.DeleteData(strTableName, strWhereClause) == false) {
						Log.e(TAG + cPblFun.GetCurrentDateTime(true)
								+ ".DeleteLogFromDB()" + strTableName,
								"Fail to delete data");
						break;
					}

					// If the deleted session is the one recorded as current in the shared holder,
					// that ID is reset to INVALID_ID so later code does not point at removed rows.
					if (intTimepointID == cVariable.HolderTemperature.TimepointID) {
						cVariable.HolderTemperature.TimepointID = cConst.INVALID_ID;
					}

					intCounterForSuccess += 1;
				}//if
			}//for
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true) + " DeleteLogFromDB()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}

		try {
			// The transaction is marked successful only when every checked row was fully deleted.
			// For example, with 3 rows checked and the second failing, all is 2 and success is 1.
			// The transaction is then not marked successful, and endTransaction rolls back the
			// first row's deletes too.
			if (intCounterForAll == intCounterForSuccess) {
				cDB.GetCnn().setTransactionSuccessful();
				// Sets the shared holder's refresh flag only on commit, so the log data is marked
				// for reloading only when rows were actually removed.
				cVariable.HolderTemperature.NeedToRefreshLog = true;

				Log.i(TAG + cPblFun.GetCurrentDateTime(true)
						+ " DeleteLogFromDB()",
						"cDB.GetCnn().setTransactionSuccessful() ok");
			}

			// Runs whether or not the transaction was marked successful. It is the call that
			// either commits or rolls back the transaction begun above.
			cDB.GetCnn().endTransaction();
			// True only when the deletions were committed.
			blnDeleted = intCounterForAll == intCounterForSuccess;
			Log.i(TAG + cPblFun.GetCurrentDateTime(true) + " DeleteLogFromDB()",
					"cDB.GetCnn().endTransaction() ok");
		} catch (Exception ex) {
			String strError = ex.getMessage() + TAG
					+ cPblFun.GetCurrentDateTime(true) + ".DeleteLogFromDB()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(this.getApplicationContext(), strError,
					Toast.LENGTH_SHORT).show();
		}
		return blnDeleted;
	}

	/**
	 * Draws one row per entry in the shared list. The shared list is its only data source, so
	 * getCount follows the list's current size.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			try {
				this.mInflater = LayoutInflater.from(context);
			} catch (Exception ex) {
				String strError = ex.getMessage() + TAG
						+ cPblFun.GetCurrentDateTime(true)
						+ " MyAdapter()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(TemperatureLogDeleteActivity.this.getApplicationContext(),
						strError, Toast.LENGTH_SHORT).show();
			}
		}

		public int getCount() {
			int intSize = 0;
			try {
				intSize = cVariable.HolderTemperature.arraylstTimepoints.size();
			} catch (Exception ex) {
				String strError = ex.getMessage() + TAG
						+ cPblFun.GetCurrentDateTime(true)
						+ ".getCount()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(
						TemperatureLogDeleteActivity.this.getApplicationContext(),
						strError, Toast.LENGTH_SHORT).show();
			}
			return intSize;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses row views through the ViewHolder stored as the view's tag, fills the two text
		 * fields, and binds the check box to this position's flag.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = this.mInflater.inflate(
							R.layout.temperature_log_delete_lsv_item, null);

					holder.Datetime = (TextView) convertView
							.findViewById(R.id.txtDatetime_temperature_log_delete_lsv_item);

					holder.TotalLog = (TextView) convertView
							.findViewById(R.id.txtTotalLog_temperature_log_delete_lsv_item);

					holder.Checker = (CheckBox) convertView
							.findViewById(R.id.chk_temperature_log_delete_lsv_item);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				String strDatetime = (String) cVariable.HolderTemperature.arraylstTimepoints
						.get(position).get(cConst.KEY_DATE_TIME);
				holder.Datetime.setText(strDatetime);

				String strTotalLog = (String) cVariable.HolderTemperature.arraylstTimepoints
						.get(position).get(cConst.KEY_TOTAL_LOG);
				holder.TotalLog.setText(strTotalLog);

				final int intPosition = position;
				// The listener is replaced before setChecked runs below. On a recycled row, the
				// old listener would otherwise write the new state into the flag of the row this
				// view showed before.
				holder.Checker
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								byte byteFlagOfCheck;
								if (isChecked) {
									byteFlagOfCheck = cConst.CHECKED;
								} else {
									byteFlagOfCheck = cConst.UNCHECKED;
								}
								cVariable.HolderTemperature.arraylstTimepoints
										.get(intPosition).put(
												cConst.KEY_FLAG_OF_CHECK,
												byteFlagOfCheck);

								UpdateUIForTotalChecked();
							}
						});

				boolean blnIsChecked;
				byte byteFlagOfCheck = (Byte) cVariable.HolderTemperature.arraylstTimepoints
						.get(intPosition).get(cConst.KEY_FLAG_OF_CHECK);
				if (byteFlagOfCheck == cConst.CHECKED) {
					blnIsChecked = true;
				} else {
					blnIsChecked = false;
				}
				// setChecked is called only when the state differs, which avoids a needless
				// listener call. When it is called, the new listener writes back the same flag
				// value, so the stored value does not change.
				if (holder.Checker.isChecked() != blnIsChecked) {
					holder.Checker.setChecked(blnIsChecked);
				}

				// Recounts all flags on every row draw, so the total label stays in step after
				// notifyDataSetChanged even when no check box changes.
				UpdateUIForTotalChecked();
			} catch (Exception ex) {
				String strError = ex.getMessage() + TAG
						+ cPblFun.GetCurrentDateTime(true)
						+ " getView()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(
						TemperatureLogDeleteActivity.this.getApplicationContext(),
						strError, Toast.LENGTH_SHORT).show();
			}
			return convertView;
		}

		class ViewHolder {
			TextView Datetime;
			TextView TotalLog;
			CheckBox Checker;
		}
		
	}

	// Passes GATT updates from the BLE service on to BluetoothCtrl.
	private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent oIntent) {
			try {
				// Passes the intent to BluetoothCtrl along with the Bluetooth icon. The null
				// arguments are for screen elements that this activity does not have.
				BluetoothCtrl.HandleDataAfterReceiving(
						TemperatureLogDeleteActivity.this.getApplicationContext(),
						oIntent,
						cConst.FROM_WHERE_TEMPERATURE_LOG_DELETE,
						mimgBluetooth, null, null, null, null, null, null);
			} catch (Exception ex) {
				String strError = ex.getMessage() + TAG
						+ cPblFun.GetCurrentDateTime(true)
						+ ".BBRGattUpdateReceiver()";
				Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
				Toast.makeText(TemperatureLogDeleteActivity.this.getApplicationContext(),
						strError, Toast.LENGTH_SHORT).show();
			}
		}//onReceive
	};
}
