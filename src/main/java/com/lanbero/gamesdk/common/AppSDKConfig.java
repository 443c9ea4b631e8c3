/*
 * Plain settings holder with public fields for game, channel, version, timeout, key, logging and
 * environment, plus three environment codes from 0 to 2.
 */
package com.lanbero.gamesdk.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppSDKConfig {


    public String gameID;

    public String oneKeyAppId;

    public String gameVersion;

    public String channel;

    public String umengChannel;//  友盟渠道号

    public String sdkVersion;

    public int requestTimeout;

    public String key;

    public boolean isEnableLog;

    public int env;


    public static final int AppEnv_Product = 0;

    public static final int AppEnv_Test = 1;

    public static final int AppEnv_Development = 2;

    /**
     * AppEnv has no members and source retention, so it is dropped at compile time and only marks
     * int values for tooling.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AppEnv {}
}
