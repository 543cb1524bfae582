/*
 * Gathers static helpers used across the app: probing the device for an audio recorder that opens,
 * parsing and formatting dates with the three shared patterns, small number and string
 * conversions, HTML text on views, file copying, package and process queries, and loading one text
 * column from a table through cDB. Many helpers catch their own exceptions, log them and return a
 * neutral value such as "", 0, false or null instead of throwing, so callers must check results
 * rather than wait for an exception. The only shared state is the fixed list of sample rates that
 * FindAudioRecord tries in order.
 */
package com.evnevia.vibratingegg;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Every method is static, and each call builds its own SimpleDateFormat, so no formatter instance
 * is shared between calling threads.
 */
@SuppressLint("SimpleDateFormat")
public class cPblFun {

    /**
     * Many methods build their log tag as TAG plus GetCurrentDateTime(true), so the tag text
     * changes with every call down to the millisecond.
     */
    public static final String TAG = "(Mylog)cPblFun";

    /**
     * The three patterns are used both for parsing and for formatting, so text written by
     * DateToString or DatetimeToString with the same flag parses back with the matching
     * StringtoDate or StringtoDatetime.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATETIME_FORMAT_HH_MM = "yyyy-MM-dd HH:mm";
    public static final String DATETIME_FORMAT_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    // START of --- Public Methods ---
    /**
     * 查找录音机
     *
     * @param intAudioSource
     * @return
     */
    static AudioRecord FindAudioRecord(int intAudioSource) {
        final String strTag = "cPblFun.FindAudioRecord()";
        AudioRecord oRecorder = null;
        try {
            // The nested loops fix the order of trial: each rate in marraySampleRates from the
            // first, then 8-bit before 16-bit, then mono before stereo, so 8-bit mono at the first
            // rate wins over any 16-bit setting if the device accepts it.
            for (final int intRate : marraySampleRates) {
                final short[] arrayAudioFormats = new short[]{AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT};
                for (final short shortAudioFormat : arrayAudioFormats) {
                    final short[] arrayChannelConfigs = new short[]{AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.CHANNEL_IN_STEREO};
                    for (final short shortCHConfig : arrayChannelConfigs) {
                        Log.d(strTag, "Attempting rate " + intRate + "Hz, bits: " + shortAudioFormat + ", channel: "
                                + shortCHConfig);
                        // getMinBufferSize reports ERROR_BAD_VALUE for a combination the device
                        // rejects; otherwise its minimum is used directly as the recorder's buffer
                        // size.
                        final int intBufferSize = AudioRecord.getMinBufferSize(intRate, shortCHConfig, shortAudioFormat);

                        if (intBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            // check if we can instantiate and have a success
                            oRecorder = new AudioRecord(intAudioSource, intRate, shortCHConfig, shortAudioFormat, intBufferSize);

                            // A constructed AudioRecord can still be uninitialized, so only
                            // STATE_INITIALIZED counts as success.
                            if (oRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                                Log.d(strTag, "Initalized rate " + intRate + "Hz, bits: " + shortAudioFormat
                                        + ", channel: " + shortCHConfig);
                                // The caller now owns this recorder and must release it when done.
                                return oRecorder;
                            }
                            // A recorder that failed to open still holds native resources.
                            oRecorder.release();
                        }
                    }
                }
            }
        } catch (final Exception ex) {
            // An exception ends the whole search, so the remaining combinations are not tried and
            // null is returned.
            Log.e(strTag, ex.getMessage());
        }
        return null;
    }

    /**
     * Returns file name extension.
     *
     * @param strFileNameWithExt
     * @return
     */
    static String GetExtensionName(String strFileNameWithExt) {
        String strExtensionName = "";
        try {
            if (strFileNameWithExt != null) {
                if (strFileNameWithExt.length() > 0) {
                    int intDotPos = strFileNameWithExt.lastIndexOf('.');
                    // The dot must exist and must not be the last character: "a.txt" gives "txt",
                    // "a." and "a" give "", and ".cfg" gives "cfg" because a dot at index 0 passes
                    // the test.
                    if ((intDotPos > -1) && (intDotPos < (strFileNameWithExt.length() - 1))) {
                        strExtensionName = strFileNameWithExt.substring(intDotPos + 1);
                    }
                }
            }
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
        return strExtensionName;
    }

    /**
     * Generate a random value between 0 and intNumLessThan.
     *
     * @param intNumLessThan Set interval border.
     * @return
     */
    static int GetRandom(int intNumLessThan) {
        int intRandon = 0;
        try {
            Random oRandom = new Random();
            // nextInt returns 0 up to intNumLessThan - 1, so 6 gives 0..5; zero or a negative
            // bound throws, and the catch returns 0.
            intRandon = oRandom.nextInt(intNumLessThan);
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
        return intRandon;
    }

    /**
     * Set the volume of current system.
     *
     * @param oAudioManager
     * @param intSetVOL
     */
    static void SetVOL(AudioManager oAudioManager, int intSetVOL) {
        try {
            // The same raw index goes to every stream, and flag 0 asks for no volume panel or
            // sound while changing it.
            oAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, intSetVOL, 0);
            oAudioManager.setStreamVolume(AudioManager.STREAM_RING, intSetVOL, 0);
            oAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, intSetVOL, 0);
            oAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, intSetVOL, 0);
            oAudioManager.setStreamVolume(AudioManager.STREAM_RING, intSetVOL, 0);
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
    }

    /**
     * Return week name of strDate.
     *
     * @param strDate Date.
     * @return
     */
    static String GetWeek(String strDate) {
        // Expects "yyyy-MM-dd". Unparsable text or null gives "", not today's weekday.
        String strWeek = "";
        try {
            final SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
            final Calendar ocal = Calendar.getInstance();
            try {
                ocal.setTime(oSimpleDateFormat.parse(strDate));
            } catch (final ParseException ex) {
                ex.printStackTrace();
                return strWeek;
            }
            // Calendar numbers the days from SUNDAY, and each case maps one of them to its Chinese
            // short weekday name.
            int intDayOfWeek = ocal.get(Calendar.DAY_OF_WEEK);
            switch (intDayOfWeek) {
                case Calendar.SUNDAY:
                    strWeek = "周日";
                    break;
                case Calendar.MONDAY:
                    strWeek = "周一";
                    break;
                case Calendar.TUESDAY:
                    strWeek = "周二";
                    break;
                case Calendar.WEDNESDAY:
                    strWeek = "周三";
                    break;
                case Calendar.THURSDAY:
                    strWeek = "周四";
                    break;
                case Calendar.FRIDAY:
                    strWeek = "周五";
                    break;
                case Calendar.SATURDAY:
                    strWeek = "周六";
                    break;
            }
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
        return strWeek;
    }

    /**
     * Set caption text in white with size 18.
     *
     * @param otxt
     * @param strTitle
     */
    public static void SetTitle(TextView otxt, String strTitle) {
        otxt.setText(strTitle);
        otxt.setTextColor(Color.WHITE);
        // The single-argument setTextSize takes scaled pixels, so 18 follows the user's font size
        // setting.
        otxt.setTextSize(18);
    }

    /**
     * Return the year of dateValue.
     *
     * @param dateValue
     * @return
     */
    public static int GetYear(Date dateValue) {
        int intYear = 0;
        try {
            // Date.getYear counts from 1900, hence the offset; a null date throws, is caught and
            // yields 0.
            intYear = dateValue.getYear() + 1900;
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
        return intYear;
    }

    /**
     * Convert String to Date.
     *
     * @param str like as "2010-10-13".
     * @return
     * @throws ParseException
     */
    public static Date StringtoDate(String str) throws ParseException {
        Date dateValue = null;
        try {
            SimpleDateFormat oFormat = new SimpleDateFormat(DATE_FORMAT);
            // SimpleDateFormat is lenient by default and parse(String) stops after the pattern, so
            // a day text followed by a time still parses to midnight of that day, and a month 13
            // rolls into the next year; text that does not match gives null, not the declared
            // ParseException.
            dateValue = oFormat.parse(str);
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
        return dateValue;
    }

    /**
     * Convert String to Date.
     *
     * @param str like as "2010-10-13 10:10".
     * @return
     * @throws ParseException
     */
    public static Date StringtoDatetime(String str, boolean blnWithoutSeconds) throws ParseException {
        Date dateValue = null;
        try {
            String strFormat;
            // The flag must match the text: text with only hours and minutes fails under the
            // seconds pattern, and the method then returns null.
            if (blnWithoutSeconds) {
                strFormat = DATETIME_FORMAT_HH_MM;
            } else {
                strFormat = DATETIME_FORMAT_HH_MM_SS;
            }
            SimpleDateFormat oFormat = new SimpleDateFormat(strFormat);
            dateValue = oFormat.parse(str);
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
        return dateValue;
    }

    /**
     * Convert Date to String.
     *
     * @param dateValue
     * @return
     */
    public static String DateToString(Date dateValue) {
        String str = null;
        try {
            SimpleDateFormat oFormat = new SimpleDateFormat(DATE_FORMAT);
            // A null date throws inside format, is caught, and null is returned.
            str = oFormat.format(dateValue);
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
        return str;
    }

    /**
     * @param dateValue
     * @param blnWithoutSeconds
     * @return
     */
    public static String DatetimeToString(Date dateValue, boolean blnWithoutSeconds) {
        String str = null;
        try {
            String strFormat;
            if (blnWithoutSeconds) {
                strFormat = DATETIME_FORMAT_HH_MM;
            } else {
                strFormat = DATETIME_FORMAT_HH_MM_SS;
            }
            SimpleDateFormat oFormat = new SimpleDateFormat(strFormat);
            str = oFormat.format(dateValue);
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + cPblFun.GetCurrentDateTime(true), strError);
        }
        return str;
    }

    /**
     * Enclose text by single quotes.
     *
     * @param str
     * @return
     */
    public static String SngQuote(String str) {
        // Null is concatenated as the word null, giving "'null'".
        return "'" + str + "'";
    }

    /**
     * Round value to intQTYOfPoint digits after the decimal point.
     *
     * @param flt             Float data.
     * @param intQTYOfPoint 小数点后保留的位数
     * @return Float format
     */
    public static float FormatFloat(float flt, int intQTYOfPoint) {
        // intBase is 10 to the power of the digit count; for 3.14159 and 2 digits, 314.159 rounds
        // to 314 and 314 / 100f gives 3.14.
        int intBase = (int) Math.pow(10, intQTYOfPoint);
        // The rounded int is cast to float before dividing, so the division keeps the fraction
        // instead of truncating.
        return (float) Math.round(flt * intBase) / intBase;
    }

    /**
     * Conver float to int.
     *
     * @param flt
     * @return
     */
    public static int FloatToInt(float flt) {
        // Math.round rounds halves up toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(flt);
    }

    /**
     * Conver float to String.
     *
     * @param flt
     * @return
     */
    public static String FloatToStr(float flt) {
        // The result uses Java float notation, so 1f gives "1.0".
        return String.valueOf(flt);
    }

    /**
     * Calculate month of age;
     *
     * @param dateBirth
     * @return
     */
    public static int getMonthsOfAge(Date dateBirth) {
        Calendar ocalNow = Calendar.getInstance();
        int intYearNow = ocalNow.get(Calendar.YEAR);
        int intMonthNow = ocalNow.get(Calendar.MONTH) + 1;
        int intYearBirth = dateBirth.getYear() + 1900;
        int intMonthBirth = dateBirth.getMonth() + 1;
        // Only years and months count, not days: born in month 11 of year Y and measured in month
        // 2 of year Y + 1 gives 12 + 2 - 11 = 3. A null birth date throws, because nothing here
        // catches it.
        return ((intYearNow - intYearBirth) * 12) + intMonthNow - intMonthBirth;
    }

    /**
     * Display html message in text box.
     *
     * @param otxt
     * @param strHtml
     */
    public static void HtmlOutput(TextView otxt, String strHtml) {
        try {
            CharSequence ocharS = Html.fromHtml(strHtml);
            otxt.setText(ocharS);
            // The movement method makes anchors in the HTML clickable; without it links render but
            // do nothing when tapped.
            otxt.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ex) {
            Log.e("cPblFun.GetCurrentDate()", ex.getMessage());
        }
    }

    /**
     * Display html message on button.
     *
     * @param obtn
     * @param strHtml
     */
    public static void HtmlOutputOnButton(Button obtn, String strHtml) {
        try {
            CharSequence ocharS = Html.fromHtml(strHtml);
            obtn.setText(ocharS);
            obtn.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception ex) {
            Log.e("cPblFun.GetCurrentDate()", ex.getMessage());
        }
    }

    /**
     * Check if DateEnd is after dateStart.
     *
     * @param dateStart
     * @param DateEnd
     * @return 0:ERROR, 1:DateEnd is after dateStart, -1:DateEnd is not after dateStart.
     */
    public static int DateAfter(Date dateStart, Date DateEnd) {
        int intResult = 0;
        try {
            Calendar ocalStart = Calendar.getInstance();
            ocalStart.setTime(dateStart);
            Calendar ocalEnd = Calendar.getInstance();
            ocalEnd.setTime(DateEnd);

            // Calendar.after is strict, so equal instants give -1, the same as an end before the
            // start.
            if (ocalEnd.after(ocalStart)) {
                intResult = 1;
            } else {
                intResult = -1;
            }
        } catch (Exception ex) {
            // A null date makes setTime throw, which is the only way this method returns 0.
            intResult = 0;
        }
        return intResult;
    }

    /**
     * Compare current datetime whether is out of parameter's date.
     *
     * @param dateValue
     * @return
     */
    public static boolean IsOutdate(Date dateValue) {
        boolean blnIOutdate = false;
        try {
            Calendar ocalNow = Calendar.getInstance();
            Calendar ocalAnother = Calendar.getInstance();
            ocalAnother.setTime(dateValue);
            // True only when now is strictly later than dateValue; a null dateValue is caught,
            // logged and yields false.
            if (ocalNow.after(ocalAnother)) {
                blnIOutdate = true;
            }
        } catch (Exception ex) {
            Log.e("cPblFun", ex.getMessage());
        }
        return blnIOutdate;
    }

    /**
     * Get Current Date.
     *
     * @return
     */
    public static Date GetCurrentDate() {
        Date dateCurrent = null;
        try {
            // new Date() already holds the current moment, so only the date fields are set again
            // and the time of day is kept, not cleared to midnight.
            dateCurrent = new Date();

            Calendar ocalNow = Calendar.getInstance();
            int intYearNow = ocalNow.get(Calendar.YEAR);
            int intMonthNow = ocalNow.get(Calendar.MONTH);
            int intDayNow = ocalNow.get(Calendar.DAY_OF_MONTH);

            dateCurrent.setYear(intYearNow - 1900);
            dateCurrent.setMonth(intMonthNow);
            dateCurrent.setDate(intDayNow);
        } catch (Exception ex) {
            Log.e("cPblFun.GetCurrentDate()", ex.getMessage());
        }
        return dateCurrent;
    }

    /**
     * Calculate seconds elapsed from strBeginDatetime until now.
     *
     * @param strBeginDatetime Do not place null data.
     * @return 0 on error.
     */
    public static int TimeIntervalCompareNowInSeconds(String strBeginDatetime) throws ParseException {
        int intSecondsOfTimeDifference = 0;
        try {
            SimpleDateFormat oSimpleDateFormat = new SimpleDateFormat(DATETIME_FORMAT_HH_MM_SS);
            Date dateBeginDatetime = oSimpleDateFormat.parse(strBeginDatetime);
            Date dateNow = new Date();
            // Integer division truncates toward zero, so 1999 ms counts as 1 second; a start in
            // the future gives a negative result.
            long seconds = (dateNow.getTime() - dateBeginDatetime.getTime()) / 1000;
            intSecondsOfTimeDifference = (int) seconds;
        } catch (Exception ex) {
            // A parse failure leaves 0, which callers cannot tell apart from a start less than a
            // second ago.
            Log.e("cPblFun.GetCurrentDate()", ex.getMessage());
        }
        return intSecondsOfTimeDifference;
    }

    /**
     * Get current string of datetime.
     *
     * @param blnWithSeconds include String of seconds.
     * @return
     */
    public static String GetCurrentDateTime(boolean blnWithSeconds) {
        String strCurDateTime = "";
        try {
            Calendar ocalNow = Calendar.getInstance();
            int intYearNow = ocalNow.get(Calendar.YEAR);
            int intMonthNow = ocalNow.get(Calendar.MONTH) + 1;
            int intDayNow = ocalNow.get(Calendar.DAY_OF_MONTH);
            int intHourNow = ocalNow.get(Calendar.HOUR_OF_DAY);
            int intMinNow = ocalNow.get(Calendar.MINUTE);
            int intSecNow = ocalNow.get(Calendar.SECOND);
            int intMSNow = ocalNow.get(Calendar.MILLISECOND);

            String strMonth, strDay, strHour, strMinute, strSecond;
            // Each field below 10 gets a leading zero, so 9 becomes "09" and every part except the
            // milliseconds has a fixed width.
            if (intMonthNow < 10) {
                strMonth = "0" + intMonthNow;
            } else {
                strMonth = Integer.toString(intMonthNow);
            }
            if (intDayNow < 10) {
                strDay = "0" + intDayNow;
            } else {
                strDay = Integer.toString(intDayNow);
            }
            if (intHourNow < 10) {
                strHour = "0" + intHourNow;
            } else {
                strHour = Integer.toString(intHourNow);
            }
            if (intMinNow < 10) {
                strMinute = "0" + intMinNow;
            } else {
                strMinute = Integer.toString(intMinNow);
            }
            if (intSecNow < 10) {
                strSecond = "0" + intSecNow;
            } else {
                strSecond = Integer.toString(intSecNow);
            }
            // With seconds the text reads like "yyyy-MM-dd HH:mm:ss.S", where the milliseconds are
            // appended as a plain number, so 7 ms gives ".7" and 250 ms gives ".250".
            strCurDateTime = intYearNow + "-" + strMonth + "-" + strDay + " " + strHour + ":" + strMinute;
            if (blnWithSeconds) {
                strCurDateTime = strCurDateTime + ":" + strSecond + "." + intMSNow;
            }

        } catch (Exception ex) {
            Log.e("GetCurrentDateTime()", ex.getMessage());
        }
        return strCurDateTime;
    }

    /**
     * Returns work condition of special process.
     *
     * @param oContext       like as CMainActivity
     * @param strPackageName Process name to find.
     * @return Returns work condition of special process.
     */
    public static boolean IsAppRunning(Context oContext, String strPackageName) {
        boolean blnIsAppRunning = false;
        try {
            ActivityManager oActivityManager = (ActivityManager) oContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> oProcessList = oActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo oProcess : oProcessList) {
                // Only an exact, case-sensitive match on the process name counts.
                if (oProcess.processName.equals(strPackageName)) {
                    blnIsAppRunning = true;
                    Log.i(TAG + cPblFun.GetCurrentDateTime(true), oProcess.processName);
                    break;
                }
            }
        } catch (final SecurityException ex) {
            ex.printStackTrace();
        }
        return blnIsAppRunning;
    }

    /**
     * Initialize a DatePicker control. If the parameter of strDate is null then set as current date. If
     * blnEndDate is true, than add 1 month on current day.
     *
     * @param odpk     Active DatePicker instance
     * @param strDate  like as "2012-01-01". If null then set as today.
     * @param blnEndDate if strDate is null, pre-select the same day of next month.
     */
    public static void pblInitDatePicker(DatePicker odpk, String strDate, boolean blnEndDate) {
        try {
            int intYearInit = 0;
            int intMonthInit = 0;
            int intDayInit = 0;

            if (strDate != null) {
                // An unparsable strDate makes StringtoDate return null; the next line then throws,
                // the catch logs it, and the picker is left without init.
                Date dateValue = cPblFun.StringtoDate(strDate);
                intYearInit = dateValue.getYear() + 1900;
                // Date.getMonth and DatePicker both count months from 0, so the value passes
                // through unchanged.
                intMonthInit = dateValue.getMonth();
                intDayInit = dateValue.getDate();
            } else {
                Calendar calNow = Calendar.getInstance();
                intYearInit = calNow.get(Calendar.YEAR);
                intMonthInit = calNow.get(Calendar.MONTH);
                intDayInit = calNow.get(Calendar.DAY_OF_MONTH);

                // The day is kept unchanged when the month index is moved forward; December (11)
                // moves to January (0) of the next year.
                if (blnEndDate == true) {
                    if (intMonthInit < 11) {
                        intMonthInit = intMonthInit + 1;
                    } else {
                        intYearInit = intYearInit + 1;
                        intMonthInit = 0;
                    }
                }
            }

            // The listener is empty, so changes the user makes are not reported through it and
            // must be read from the picker.
            odpk.init(intYearInit, intMonthInit, intDayInit, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int intYearNew, int intMonthNew,
                                          int intDayNew) {

                }

            });

        } catch (Exception ex) {
            Log.e("pblInitDate", ex.getMessage());
        }
    }

    /**
     * Get a ArrayList data.
     *
     * @param strTable
     * @param strFiledNameOfID
     * @param strFieldNameOfNote
     * @param strSelection       Format as "create_time='123456'"
     * @return
     */
    public static ArrayList<String> GetArrayList(String strTable, String strFiledNameOfID,
                                                 String strFieldNameOfNote, String strSelection) {
        ArrayList<String> oarraylstNote = new ArrayList<String>();
        try {
            oarraylstNote.clear();
            String[] arraystrColumns = new String[]{strFiledNameOfID, strFieldNameOfNote};

            String[] arraystrSelectionArgs = null;
            String strOrderBy = strFiledNameOfID;
            String strGroupBy = null;
            String strHaving = null;
            // The query takes SQLiteDatabase arguments in order: table, columns, raw WHERE text,
            // no selection arguments, no grouping, sorted by the id field, no limit.
            Cursor oCursor = cDB.GetCnn().query(strTable, arraystrColumns, strSelection,
                    arraystrSelectionArgs, strGroupBy, strHaving, strOrderBy, null);
            // The cursor starts before the first row, so it is moved there first; each pass then
            // reads one row and advances by one.
            oCursor.moveToFirst();
            if (oCursor.getCount() > 0) {
                for (int i = 0; i < oCursor.getCount(); i++) {
                    // Only the second requested column, the note field, is kept; the id field is
                    // fetched just for sorting.
                    oarraylstNote.add(oCursor.getString(1));
                    oCursor.moveToNext();
                }
            }
            if (oCursor != null) {
                oCursor.close();
            }
        } catch (Exception ex) {
            Log.e("GetArrayList", ex.getMessage());
        }
        // On an error the list holds whatever rows were read before it, and is empty if the query
        // itself failed.
        return oarraylstNote;
    }

    /**
     * Load text data to active Spinner's option.
     *
     * @param oContext           like as CMainActivity
     * @param ospn
     * @param strTable
     * @param strFiledNameOfID
     * @param strFieldNameOfNote Do not display id field.
     */
    public static void pblLoadDataToSpinner(Context oContext, Spinner ospn, String strTable,
                                            String strFiledNameOfID, String strFieldNameOfNote) {
        try {
            ArrayList<String> oarraylstNote = new ArrayList<String>();
            oarraylstNote.clear();
            String[] arraystrColumns = new String[]{strFiledNameOfID, strFieldNameOfNote};
            String strSelection = null;
            String[] arraystrSelectionArgs = null;
            String strOrderBy = strFiledNameOfID;
            String strGroupBy = null;
            String strHaving = null;
            // Unlike GetArrayList, every row of the table is loaded, with no selection.
            Cursor oCursor = cDB.GetCnn().query(strTable, arraystrColumns, strSelection,
                    arraystrSelectionArgs, strGroupBy, strHaving, strOrderBy, null);
            oCursor.moveToFirst();
            if (oCursor.getCount() > 0) {
                for (int i = 0; i < oCursor.getCount(); i++) {
                    oarraylstNote.add(oCursor.getString(1));
                    oCursor.moveToNext();
                }
            }
            if (oCursor != null) {
                oCursor.close();
            }

            // The closed spinner shows plain list items, and the dropdown shows single-choice rows
            // with a check mark.
            ArrayAdapter<String> oarrayADT = new ArrayAdapter<String>(oContext,
                    android.R.layout.simple_list_item_1, oarraylstNote);
            oarrayADT.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            ospn.setAdapter(oarrayADT);

            // Both callbacks are empty, so selection changes are not acted on here; callers read
            // the spinner's selection themselves.
            ospn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int intIndex, long arg3) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

        } catch (Exception ex) {
            Log.e("pblLoadDataToSpinner", ex.getMessage());
        }
    }

    /**
     * Get string format of duration.
     *
     * @param intDurationMS As milliseconds.
     * @return A string format as "02:05".
     */
    @SuppressLint("DefaultLocale")
    public static String GetDuration(int intDurationMS) {
        String strDuration = "";
        try {
            // Remainders are dropped: 125000 ms gives 125 s, 2 minutes and 5 seconds, so "02:05".
            // Minutes are not capped at 59, so 3725000 ms gives "62:05".
            int intDurationSeconds = intDurationMS / 1000;
            int intMinutes = intDurationSeconds / 60;
            int intSeconds = intDurationSeconds % 60;
            strDuration = String.format("%02d:%02d", intMinutes, intSeconds);
        } catch (Exception ex) {
            String strError = ex.getMessage() + TAG + GetCurrentDateTime(true) + ".GetDuration()";
            Log.e(TAG + GetCurrentDateTime(true), strError);
        }
        return strDuration;
    }

    /**
     * Convert data to hex format.
     *
     * @param arrayData
     * @return
     */
    public static String CovertToHex(byte arrayData[]) {
        String strHexData = "";
        try {
            final StringBuilder ostrBuilder = new StringBuilder(arrayData.length);

            for (final byte byteChar : arrayData) {
                // Formatter prints a Byte argument as an unsigned value with %X, so bytes 0x0A and
                // 0xFF give "0A FF " with a trailing space; an empty array gives "".
                ostrBuilder.append(String.format("%02X ", byteChar));
            }

            strHexData = ostrBuilder.toString();
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + GetCurrentDateTime(true) + "CovertToHex()", strError);
        }
        return strHexData;
    }

    /**
     * Copy file from source to target.
     *
     * @param strScrPath    Source file path.
     * @param strTargetPath Target file path.
     * @return false when the copy failed.
     */
    public static boolean CopyFile(String strScrPath, String strTargetPath) {
        boolean blnResult = false;
        InputStream oInputStream = null;
        FileOutputStream oFileOutputStream = null;
        try {
            int intCountOfRead = 0;
            File oFileTarget = new File(strTargetPath);
            // Any existing target is removed before copying. Errors are logged, the streams
            // closed and a part-copied target removed, and the caller gets false.
            if (oFileTarget.exists()) {
                oFileTarget.delete();
            }

            oInputStream = new FileInputStream(strScrPath);
            oFileOutputStream = new FileOutputStream(strTargetPath);
            byte[] arrayBuffer = new byte[1444];

            // read returns how many bytes it filled or -1 at the end, so only that count is
            // written and a short last read does not copy stale buffer bytes.
            while ((intCountOfRead = oInputStream.read(arrayBuffer)) != -1) {
                oFileOutputStream.write(arrayBuffer, 0, intCountOfRead);
            }
            oInputStream.close();
            oFileOutputStream.close();
            // True is set only after both streams have closed without error.
            blnResult = true;
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + GetCurrentDateTime(true) + " CopyFile()", strError);
            try {
                if (oInputStream != null) oInputStream.close();
                if (oFileOutputStream != null) oFileOutputStream.close();
            } catch (Exception exClose) {
                Log.e(TAG + GetCurrentDateTime(true) + " CopyFile()", exClose.getMessage());
            }
            new File(strTargetPath).delete();
        }
        return blnResult;
    }

    /**
     * Get application's version name.
     *
     * @param oContext
     * @param strCurPackageName
     * @return
     */
    public static String getVersionName(Context oContext, String strCurPackageName) {
        String strVersion = "";
        try {
            // Flags 0 ask for the basic package record only; an unknown package name throws, is
            // caught, and "" is returned.
            PackageInfo packInfo = oContext.getPackageManager()
                    .getPackageInfo(strCurPackageName, 0);
            strVersion = packInfo.versionName;
        } catch (Exception ex) {
            String strError = ex.getMessage();
            Log.e(TAG + GetCurrentDateTime(true) + " getVersionName()", strError);
        }
        return strVersion;
    }

    // END of --- Public Methods ---

    // START of --- Private Static data ---
    private static int[] marraySampleRates = new int[]{44100, 22050, 11025, 8000};

    // END of --- Private Static data ---
}
