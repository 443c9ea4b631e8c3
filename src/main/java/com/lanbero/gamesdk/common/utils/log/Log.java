/*
 * Switchable wrapper over android.util.Log for debug and error lines, tagged GameSDK unless a tag
 * is given.
 */
package com.lanbero.gamesdk.common.utils.log;

/**
 * The SDK's log, written to android.util.Log while enabled (AppSDK.logEnable).
 */
public class Log {
    private static final String TAG = "GameSDK";

    /**
     * On by default; setEnable(false) silences both d and e.
     */
    private static boolean sEnable = true;

    public static void setEnable(boolean enable) {
        sEnable = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnable) {
            // String.valueOf turns a null message into "null" instead of passing null on.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (sEnable) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }
}
