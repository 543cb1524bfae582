/*
 * Shows one logged time point's temperatures as a line chart and keeps a Bluetooth status icon
 * current. onCreate binds the views, then HandleChart takes the time point at the position passed
 * in the intent, prints its date and index, loads its rows from the database into the static
 * marraylstLog through LoadTemperatureLogFromDB, and ShowChart plots that list. The Next and Prev
 * buttons step a shared position around the time-point list, wrapping at both ends, and redraw. A
 * GATT broadcast receiver is registered in onResume only when the BLE service exists, and
 * unregistered in onDestroy.
 */
package com.evnevia.vibratingegg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.elvarex.mysecretlover.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemperatureChartActivity extends Activity {
	private final static String TAG = "(Mylog) TemperatureChartActivity ";
	private ImageView mimgBluetooth;
	private TextView mtxtTimepoint;
	private LinearLayout mlinearlayoutChart;

	/**
	 * Static, so it is shared by every instance of this activity; each load empties it first. Each
	 * map holds KEY_TIME_POINT_ID, KEY_MINS_DIFFERENCE, KEY_HOUR_MINUTE, KEY_DATE_TIME and
	 * KEY_DEGREE_C. The x-axis label formatter reads it by index at draw time, so labels always
	 * follow the most recent load.
	 */
	public static List<Map<String, Object>> marraylstLog = new ArrayList<Map<String, Object>>();

	// 蓝牙状态广播监听器
	private boolean mblnRegisteredBBRGattUpdateReceiver = false;
	/**
	 * Passes every broadcast to BluetoothCtrl.HandleDataAfterReceiving, tagged as coming from the
	 * temperature chart. Only the Bluetooth icon is given; the other view slots are null.
	 * Exceptions are logged and toasted, not rethrown.
	 */
	private final BroadcastReceiver BBRGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent oIntent) {
			try {
				Log.i(TAG, "");
				BluetoothCtrl.HandleDataAfterReceiving(getApplicationContext(), oIntent,
						cConst.FROM_WHERE_TEMPERATURE_CHART, mimgBluetooth, null, null, null, null, null, null);
			} catch (Exception e) {
				String strError = e.getMessage() + TAG + ".BBRGattUpdateReceiver()";
				Log.e(TAG, strError);
				Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 注册BBRGattUpdateReceiver
	private void RegisterBBRGattUpdateReceiver() {
		try {
			// Each instance registers its own receiver once. Nothing registers while the BLE
			// service is still null.
			if (cVariable.gsBLEService != null && !mblnRegisteredBBRGattUpdateReceiver) {
				registerReceiver(BBRGattUpdateReceiver, cVariable.gsBLEService.GetGattUpdateIntentFilter());
				mblnRegisteredBBRGattUpdateReceiver = true;
			}
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true),
					" RegisterBBRGattUpdateReceiver() " + e.getMessage());
			Toast.makeText(getApplicationContext(),
					" RegisterBBRGattUpdateReceiver() " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	// 注销BBRGattUpdateReceiver
	private void UnregisterBBRGattUpdateReceiver() {
		try {
			// The flag keeps this from calling unregisterReceiver for a receiver that was never
			// registered, for example when the BLE service was null on resume. Android throws
			// IllegalArgumentException in that case.
			if (mblnRegisteredBBRGattUpdateReceiver) {
				unregisterReceiver(BBRGattUpdateReceiver);
				mblnRegisteredBBRGattUpdateReceiver = false;
			}
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ " UnregisterBBRGattUpdateReceiver()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.temperature_chart);

			InitCtrls();
			// 接收上一页面传过来的时间点序号参数
			int intPst = getIntent().getIntExtra(cConst.KEY_POSITION, 0);
			// The position defaults to 0 when the caller sent no KEY_POSITION extra. The Next and
			// Prev buttons step cVariable.HolderTemperature.PositionOfTimepoints instead, and that
			// value is not set here.
			HandleChart(intPst);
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
			// 注册BBRGattUpdateReceiver
			RegisterBBRGattUpdateReceiver();

			// Runs on every resume, so the icon shows the connection state whenever the page
			// returns to the foreground, including after BluetoothBLEActivity closes.
			BluetoothCtrl.UpdateUIForConnection(
					getApplicationContext(), mimgBluetooth, false,
					cConst.FROM_WHERE_TEMPERATURE_CHART);
		} catch (Exception e) {
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), "onResume()" + e.getMessage());
			Toast.makeText(getApplicationContext(), "onResume()" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver is removed before super.onDestroy, so no broadcast reaches a destroyed
			// activity's icon.
			UnregisterBBRGattUpdateReceiver();
			super.onDestroy();
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ ".onDestroy()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plots marraylstLog with the list index as x and the Celsius value as y. It replaces any
	 * graph already in the container.
	 */
	private void ShowChart() {
		try {
			mlinearlayoutChart.removeAllViews();

			int intSizeOfList = marraylstLog.size();
			float fltDegree;
			double dblX;
			// init example series data
			GraphView.GraphViewData[] arrayGraphViewData = new GraphView.GraphViewData[intSizeOfList];
			for (int intI = 0; intI < intSizeOfList; intI++) {
				// The cast to Float matches LoadTemperatureLogFromDB, which stores the value from
				// Cursor.getFloat under this key.
				fltDegree = (Float) marraylstLog.get(intI).get(cConst.KEY_DEGREE_C);
				dblX = intI;
				arrayGraphViewData[intI] = new GraphView.GraphViewData(dblX, fltDegree);
			}
			GraphViewSeries exampleSeries = new GraphViewSeries(arrayGraphViewData);

			GraphView graphView = new LineGraphView(this, "  ");
			graphView.addSeries(exampleSeries); // data

			// With more than CHART_VIEW_PORT_SIZE points, a window that many units wide is shown
			// from x = 0 and can be scrolled. Otherwise the whole range 0..size-1 is shown. For
			// example, 5 points give a viewport of width 4 covering x 0 to 4.
			int intSizeOfViewport = intSizeOfList > cConst.CHART_VIEW_PORT_SIZE ? cConst.CHART_VIEW_PORT_SIZE : intSizeOfList - 1;
			graphView.setViewPort(0, intSizeOfViewport);// 视口
			graphView.setScrollable(true);

			// Caps the horizontal label count at the number of points, so a short log does not ask
			// for more labels than it has points.
			int intNumOfHourizonTotalLables = intSizeOfList < cConst.CHART_NUM_OF_HOURIZON_TOTAL_LABLES ? intSizeOfList : cConst.CHART_NUM_OF_HOURIZON_TOTAL_LABLES;
			graphView.getGraphViewStyle().setNumHorizontalLabels(
					intNumOfHourizonTotalLables);
			graphView.getGraphViewStyle().setNumVerticalLabels(6);
			graphView.getGraphViewStyle().setHorizontalLabelsColor(Color.GRAY);
			graphView.getGraphViewStyle().setVerticalLabelsColor(Color.GRAY);
			graphView.getGraphViewStyle().setVerticalLabelsWidth(100);

			// For x, the value is truncated to an index. When the index is no greater than the
			// last one, the label is that row's HH:mm text; otherwise it is the number itself. For
			// example, 2.7 becomes index 2, which might read "13:05". For y, the label is
			// cPblFun.FormatFloat with 1 as its second argument, followed by UNIT_OF_TEMPERATURE.
			graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
				@Override
				public String formatLabel(double value, boolean blnIsValueX) {
					String strLabel;
					if (blnIsValueX) {
						int intValue = (int) value;
						strLabel = marraylstLog.size() > 0
								&& intValue <= marraylstLog.size() - 1 ? (String) marraylstLog
								.get(intValue).get(cConst.KEY_HOUR_MINUTE) : Integer.toString(intValue);
					} else {
						float fltValue = (float) value;
						strLabel = cPblFun.FormatFloat(fltValue, 1) + cConst.UNIT_OF_TEMPERATURE;
					}

					return strLabel;
				}
			});

			// 最后一步，添加
			mlinearlayoutChart.addView(graphView);
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ " ShowChart()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads the id and date-time of the time point at intPosition. The header shows the date-time
	 * enlarged, then the 1-based position over the count; for example, position 2 of 7 reads
	 * "3/7". The chart is drawn only when loading succeeds.
	 */
	private void HandleChart(int intPosition) {
		try {
			int intTimepointID = (Integer) cVariable.HolderTemperature.arraylstTimepoints.get(
					intPosition).get(cConst.KEY_TIME_POINT_ID);
			String strDatetime = (String) cVariable.HolderTemperature.arraylstTimepoints.get(
					intPosition).get(cConst.KEY_DATE_TIME);
			String strHtml = "<big>" + strDatetime + "</big>" + "<br>"
					+ (intPosition + 1) + "/"
					+ cVariable.HolderTemperature.arraylstTimepoints.size();
			cPblFun.HtmlOutput(mtxtTimepoint, strHtml);
			// 加载日志，并在表格中展示
			if (LoadTemperatureLogFromDB(intTimepointID)) {
				ShowChart();
			}
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ " HandleChart()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Queries the temperature-log rows of one time point in ascending Datetime order and builds
	 * one map per row in marraylstLog. It returns true after reading every row, including when
	 * there are none. It returns false if any step throws, leaving the list partly filled.
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean LoadTemperatureLogFromDB(int intTimepointID) {
		boolean blnSuccess = false;
		Cursor oCursor = null;
		try {
			// 清空List
			Date oDateFirst = null;
			if (marraylstLog.size() > 0) {
				marraylstLog.clear();
				marraylstLog.removeAll(marraylstLog);
			}

			// Clears the old graph before the query. If loading then fails, no chart is left over
			// from the previous time point.
			mlinearlayoutChart.removeAllViews();
			String strTable = cConst.TABLE_TEMPERATURE_LOG;
			String[] arraystrColumns = new String[] { cConst.FIELD_TEMPERATURE_TIMEPOINTID, cConst.FIELD_TEMPERATURE_DATETIME,
					cConst.FIELD_TEMPERATURE_VALUE_C };

			// The id is an int concatenated into the selection, so no selection arguments are
			// needed.
			String strSelection = " TimepointID=" + intTimepointID;
			String[] arraystrSelectionArgs = null;
			String strOrderBy = "Datetime ASC ";
			String strGroupBy = null;
			String strHaving = null;

			oCursor = cDB.GetCnn().query(strTable, arraystrColumns, strSelection,
					arraystrSelectionArgs, strGroupBy, strHaving, strOrderBy, null);

			oCursor.moveToFirst();
			if (oCursor.getCount() > 0) {
				for (int intI = 0; intI < oCursor.getCount(); intI++) {
					Map<String, Object> oMap = new HashMap<String, Object>();
					oMap.put(cConst.KEY_TIME_POINT_ID, oCursor.getInt(0));
					String strDatetime = oCursor.getString(1);

					// The first row's time is the reference point, so each row's
					// KEY_MINS_DIFFERENCE counts minutes since the first reading. For example, a
					// first row at 10:00:00 and a later row at 10:07:30 give 7, and the first row
					// always gives 0.
					if (intI == 0) {
						SimpleDateFormat oFormat = new SimpleDateFormat(
								cConst.DATETIME_FORMAT_HH_MM_SS);
						oDateFirst = oFormat.parse(strDatetime);
					}

					SimpleDateFormat oFormat = new SimpleDateFormat(cConst.DATETIME_FORMAT_HH_MM_SS);
					Date oDate = oFormat.parse(strDatetime);
					oMap.put(cConst.KEY_MINS_DIFFERENCE, GetMinsDifference(oDate, oDateFirst));

					// Builds the zero-padded HH:mm text from the parsed time. ShowChart uses it as
					// the x-axis label.
					String strHourMinute = String.format("%02d", oDate.getHours()) + cConst.COLON
							+ String.format("%02d", oDate.getMinutes());
					oMap.put(cConst.KEY_HOUR_MINUTE, strHourMinute);

					oMap.put(cConst.KEY_DATE_TIME, strDatetime);
					oMap.put(cConst.KEY_DEGREE_C, oCursor.getFloat(2));

					marraylstLog.add(oMap);
					oCursor.moveToNext();
				}
			}
			oCursor.close();
			blnSuccess = true;
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ " LoadTemperatureLogFromDB()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
		// 出错时游标可能未关闭
		if (oCursor != null)
			oCursor.close();

		return blnSuccess;
	}

	/**
	 * get the difference in minutes between the arrives time and the begins time
	 * 
	 * @param oDateEnd
	 *            结束日期
	 * @param oDateStart
	 *            开始日期
	 * @return 相差分钟数
	 */
	public int GetMinsDifference(Date oDateEnd, Date oDateStart) {
		// Truncates twice, first to whole seconds and then to whole minutes, so 7 min 59 s gives
		// 7. Negative gaps also truncate toward zero. The seconds are cast to int, which limits
		// gaps to about 68 years. On any exception, such as a null date, the error is logged and 0
		// is returned.
		int intDifferenceMins = 0;

		try {
			long lngEnd = oDateEnd.getTime();
			long lngStart = oDateStart.getTime();
			int intDifferenceSeconds = (int) ((lngEnd - lngStart) / 1000);
			intDifferenceMins = intDifferenceSeconds / 60;
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ " GetMinsDifference()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
		return intDifferenceMins;
	}

	/**
	 * Binds the views and their click handlers. The back image finishes the activity. The
	 * Bluetooth icon opens BluetoothBLEActivity only when BluetoothCtrl.IsSupportedBLE returns
	 * true.
	 */
	private void InitCtrls() {
		try {
			ImageView oimgGoback = (ImageView) findViewById(R.id.imgGoback_temperatue_chart);
			oimgGoback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TemperatureChartActivity.this.finish();
				}
			});

			mimgBluetooth = (ImageView) findViewById(R.id.imgBluetooth_temperatue_chart);
			mimgBluetooth.setVisibility(View.VISIBLE);
			mimgBluetooth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BluetoothCtrl
							.IsSupportedBLE(getApplicationContext(), true)) {
						Intent oIntent = new Intent(TemperatureChartActivity.this, BluetoothBLEActivity.class);
						startActivity(oIntent);
					}
				}
			});

			mtxtTimepoint = (TextView) findViewById(R.id.txtTimepoint_temperature_chart);

			Button obtnNextTimepoint = (Button) findViewById(R.id.btnNext_temperature_chart);
			obtnNextTimepoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Does nothing unless there are at least two time points. Next wraps from the
					// last index to 0; for example, with 4 points, position 3 becomes 0. Prev
					// wraps from 0 to the last index.
					if (cVariable.HolderTemperature.arraylstTimepoints.size() > 1) {
						cVariable.HolderTemperature.PositionOfTimepoints++;
						if (cVariable.HolderTemperature.PositionOfTimepoints > cVariable.HolderTemperature.arraylstTimepoints
								.size() - 1)
							cVariable.HolderTemperature.PositionOfTimepoints = 0;
						HandleChart(cVariable.HolderTemperature.PositionOfTimepoints);
					}
				}
			});

			Button obtnPrevTimepoint = (Button) findViewById(R.id.btnPrev_temperature_chart);
			obtnPrevTimepoint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cVariable.HolderTemperature.arraylstTimepoints.size() > 1) {
						cVariable.HolderTemperature.PositionOfTimepoints--;
						if (cVariable.HolderTemperature.PositionOfTimepoints < 0)
							cVariable.HolderTemperature.PositionOfTimepoints = cVariable.HolderTemperature.arraylstTimepoints
									.size() - 1;
						HandleChart(cVariable.HolderTemperature.PositionOfTimepoints);
					}
				}
			});

			// The chart container is looked up last. If any earlier lookup throws, it stays null
			// and later chart calls fail inside their own try blocks.
			mlinearlayoutChart = (LinearLayout) findViewById(R.id.linearChart_temperatue_chart);
		} catch (Exception e) {
			String strError = e.getMessage() + TAG + cPblFun.GetCurrentDateTime(true)
					+ " InitCtrls()";
			Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
			Toast.makeText(getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
		}
	}
}
