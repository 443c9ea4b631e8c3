/*
 * Reads device and app facts: build fields, the IMEI when permitted, and the Android ID.
 */
package com.lanbero.gamesdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

public class SystemUtils {

    /**
     * The device and app facts that go with the logs and the game-init reply.
     */
    public static Map<String, String> getDeviceInfo(Context ctx) {
        Map<String, String> info = new HashMap<>();
        info.put("system", "Android");
        // All values are strings, so sdkInt is the API level as text, for example "30".
        info.put("systemVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("packageName", ctx.getPackageName());
        return info;
    }

    /**
     * Null where the IMEI can't be read: no activity, no READ_PHONE_STATE, or the system refuses.
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceImei(Context ctx) {
        // The permission is checked first, because getDeviceId throws a SecurityException without
        // READ_PHONE_STATE. The catch below also covers a system that refuses even with it.
        if (ctx == null || ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null without a context.
     */
    public static String getAndroidID(Context ctx) {
        if (ctx == null) {
            return null;
        }
        // Read through the context's ContentResolver, so any non-null context works, not only an
        // activity.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
