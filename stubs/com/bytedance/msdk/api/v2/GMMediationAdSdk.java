package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad mediation SDK (GroMore, not served), an ad network that is not rebuilt.
 * initialize marks its config loaded and runs the config callbacks registered before; ads load
 * from any non-empty unit id once the config is loaded, and a shown ad plays through its listener
 * to its end and close, at once.
 */
public class GMMediationAdSdk {
    private static boolean sConfigLoaded;
    private static final List<GMSettingConfigCallback> sCallbacks = new ArrayList<>();

    public static void initialize(Context context, GMAdConfig config) {
        Log.d("GMMediationAdSdk", "initialize appId=" + config.appId + " appName=" + config.appName);
        sConfigLoaded = true;
        List<GMSettingConfigCallback> callbacks = new ArrayList<>(sCallbacks);
        sCallbacks.clear();
        for (GMSettingConfigCallback callback : callbacks) {
            callback.configLoad();
        }
    }

    public static boolean configLoadSuccess() {
        return sConfigLoaded;
    }

    public static void registerConfigCallback(GMSettingConfigCallback callback) {
        sCallbacks.add(callback);
    }
}
