/*
 * Gives the SDK a stable device id. getDeviceID returns the id in SharedPreferences, or makes a
 * random UUID and stores it through setDeviceID. setDeviceID also copies the id to a file on
 * external storage when WRITE_EXTERNAL_STORAGE is granted. Only getDeviceIDFromSDCard reads that
 * file back, and clearDeviceID removes only the preferences entry, so after clearing, the file can
 * still return the old id. The class also records the first-start time and reads the Wi-Fi MAC.
 */
package com.lanbero.gamesdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device id of the SDK, kept in SharedPreferences and, where storage may be written, in a file
 * on external storage that outlives the app.
 */
public class DeviceUtils {
    private static final String PREFS_NAME = "__app_sdk_device";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_INSTALL_TIME = "installTime";
    /**
     * The leading dot hides the file from ordinary directory listings of the external storage
     * root.
     */
    private static final String SDCARD_FILE = ".app_sdk_device_id";

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static File sdCardFile() {
        return new File(Environment.getExternalStorageDirectory(), SDCARD_FILE);
    }

    /**
     * Keeps the time of the first start.
     */
    public static void saveInstallTimeStamp(Context ctx) {
        SharedPreferences sp = prefs(ctx);
        // The contains check turns repeat calls into no-ops, across restarts as well.
        if (!sp.contains(KEY_INSTALL_TIME)) {
            sp.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * The stored id, or "" when none is stored.
     */
    public static String getCacheDeviceID(Context ctx) {
        return prefs(ctx).getString(KEY_DEVICE_ID, "");
    }

    /**
     * The stored id; without one, a new id is made and stored.
     */
    public static String getDeviceID(Context ctx) {
        String deviceId = getCacheDeviceID(ctx);
        // A missing entry reads back as "", so it also triggers a new id here.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            setDeviceID(ctx, deviceId);
        }
        return deviceId;
    }

    /**
     * Stores the id, and also writes it to external storage when the app may write there.
     */
    public static void setDeviceID(Context ctx, String deviceId) {
        // The preferences entry is written first and stays even when the file write below is
        // skipped or fails; apply stores it asynchronously.
        prefs(ctx).edit().putString(KEY_DEVICE_ID, deviceId).apply();
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(sdCardFile())) {
            out.write(deviceId.getBytes(Charset.forName("utf-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id written on external storage, or null when there is none.
     */
    public static String getDeviceIDFromSDCard(Context ctx) {
        File file = sdCardFile();
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // Sizes the buffer to the whole file, and the result is trimmed of surrounding
            // whitespace. An empty file reads 0 bytes and yields null.
            byte[] bytes = new byte[(int) file.length()];
            int read = in.read(bytes);
            return read > 0 ? new String(bytes, 0, read, Charset.forName("utf-8")).trim() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void clearDeviceID(Context ctx) {
        prefs(ctx).edit().remove(KEY_DEVICE_ID).apply();
    }

    /**
     * The Wi-Fi MAC address, or null where it can't be read.
     */
    public static String getMac(Context ctx) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                // %02X prints each byte as two uppercase hex digits, with negative bytes shown
                // unsigned; 0x02 followed by 0xAB gives 02:AB.
                mac.append(mac.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return mac.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
