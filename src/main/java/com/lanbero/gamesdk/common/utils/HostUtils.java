/*
 * Resolves the base URL of each SDK server from the configured environment, with a system-property
 * override.
 */
package com.lanbero.gamesdk.common.utils;

import android.text.TextUtils;

import com.lanbero.gamesdk.common.GameSDKConfig;

/**
 * The servers of each environment (config.env). The JVM system property gamesdk.host, one base
 * URL such as http://127.0.0.1:8080, points all of them at that server instead.
 */
public class HostUtils {

    public static final String HOST_PROPERTY = "gamesdk.host";

    public static String getPlatformHost(GameSDKConfig config) {
        return getHost(config, "platform");
    }

    public static String getUserCenterHost(GameSDKConfig config) {
        return getHost(config, "ucenter");
    }

    public static String getPayCenterHost(GameSDKConfig config) {
        return getHost(config, "pay");
    }

    private static String getHost(GameSDKConfig config, String server) {
        // Read on every call, so setting the property at run time redirects later requests; an
        // empty value is ignored.
        String host = System.getProperty(HOST_PROPERTY);
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        switch (config.env) {
            case GameSDKConfig.App_Env_Type_Test:
                return "https://" + server + "-test.YOUR_DOMAIN";
            case GameSDKConfig.App_Env_Type_Development:
                return "https://" + server + "-dev.YOUR_DOMAIN";
            default:
                return "https://" + server + ".YOUR_DOMAIN";
        }
    }
}
