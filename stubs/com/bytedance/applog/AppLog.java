/*
 * sConfig is static, so the latest init decides the logger. Params print through JSONObject's
 * toString, and activities by simple class name.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the analytics SDK (AppLog, not served), whose events go to the analytics service:
 * here each event is written, with what it got, to the logger of InitConfig, or to
 * android.util.Log (tag AppLog) before init or without a logger.
 */
public class AppLog {
    private static InitConfig sConfig;

    public static void init(Context context, InitConfig config) {
        sConfig = config;
        record("init appId=" + config.appId + " channel=" + config.channel + " autoStart=" + config.autoStart);
    }

    public static void onPause(Activity activity) {
        record("onPause " + activity.getClass().getSimpleName());
    }

    public static void onResume(Activity activity) {
        record("onResume " + activity.getClass().getSimpleName());
    }

    public static void onEventV3(String event, JSONObject params) {
        record("event " + event + " " + params);
    }

    static void record(String msg) {
        if (sConfig != null && sConfig.logger != null) {
            sConfig.logger.log(msg, null);
        } else {
            Log.d("AppLog", msg);
        }
    }
}
