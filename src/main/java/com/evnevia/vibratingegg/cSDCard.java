/*
 * Wraps Environment's primary external storage for callers: one check for any mounted state, one
 * for writable state, and a path lookup. GetSDCardPath stores whether it found a path in a static
 * flag that GetStatusOfGettingSDPath reads later.
 */
package com.evnevia.vibratingegg;

import android.os.Environment;

import java.io.File;

public class cSDCard {
    public static final String SD_CARD = "sdCard";
    public static final String EXTERNAL_SD_CARD = "externalSdCard";

    /**
     * Stays false until GetSDCardPath or SetStatusOfGettingSDPath sets it.
     */
    private static boolean mblnGetStatusOfGettingDPPath = false;

    // START of --- Public Methods ---
    /**
     * 检测外部储存是否可用。
     * @return
     */
    public static boolean IsAvailableExternalStorage() {
        String state = Environment.getExternalStorageState();

        // Read-only media counts as available here; use IsWritable before writing.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * 是否成功获得SD路径
     * @return
     */
    public static boolean GetStatusOfGettingSDPath() {
        return mblnGetStatusOfGettingDPPath;
    }

    /**
     * 设置是否成功获得SD路径
     * @param blnStatus
     */
    public static void SetStatusOfGettingSDPath(boolean blnStatus) {
        mblnGetStatusOfGettingDPPath = blnStatus;
    }

    /**
     * 返回SDCard路径
     * @return
     */
    public static String GetSDCardPath() {
        String strSDCardPath = "";

        String strPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File oDir = new File(strPath);
        if (oDir.exists()) {
            strSDCardPath = strPath;
        }

        // The flag is true only when the directory exists, so a missing directory gives "" and
        // false.
        SetStatusOfGettingSDPath(strSDCardPath.length() > 0);

        return strSDCardPath;
    }

    /**
     * 可写否
     * @return
     */
    public static boolean IsWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED permits writing; MEDIA_MOUNTED_READ_ONLY gives false.
        if(Environment.MEDIA_MOUNTED.equals(state)){
            return true;
        }else{
            return false;
        }
    }


    // END of --- Public Methods ---

}
