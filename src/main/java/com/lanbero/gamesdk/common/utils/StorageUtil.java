/*
 * Wraps a private preferences file, separate from the device-id one, for string values the SDK
 * keeps across restarts.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persisted key/value strings.
 */
public class StorageUtil {
    private static final String PREFS_NAME = "__app_sdk_storage";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public static String getStorage(String key, Context ctx) {
        return prefs(ctx).getString(key, null);
    }

    public static void setStorage(String key, String value, Context ctx) {
        // apply writes to disk asynchronously, but a getStorage made right after already sees the
        // new value.
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static void clearStorage(String key, Context ctx) {
        // Removes only this key; other stored values stay.
        prefs(ctx).edit().remove(key).apply();
    }
}
