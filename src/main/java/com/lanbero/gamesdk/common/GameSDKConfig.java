/*
 * Public settings object passed into helpers such as IHttpHelper and StorageHelper; it carries
 * service app IDs, ad slot lists, logging, key and environment fields.
 */
package com.lanbero.gamesdk.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameSDKConfig {

    public String GameID;

    public String GameVersion;

    public String channel;

    public String umengChannel;//  友盟渠道号

    public String sdkVersion;

    public String key;

    public String blackBox;

    public boolean isEnableLog;

    /**
     * Holds one of the App_Env_Type codes; StorageHelper prefixes keys with Test only for 1 and
     * with Prod for every other value.
     */
    public int env;

    public String WeChatAppID;

    public String QQAppID;

    /**
     * IHttpHelper takes this as its request timeout whenever a config is supplied, replacing its
     * own default of 10000.
     */
    public int RequestTimeout;

    public String TTAppName;

    public String TTTrackID;

    public String GoogleAppID;

    public String GDTAppID;

    public String XiaomiAppID;

    public String OppoAppID;

    public String VivoAppID;

    public String googleDeviceId;

    public static final int App_Env_Type_Release = 0;

    public static final int App_Env_Type_Test = 1;

    public static final int App_Env_Type_Development = 2;

    public String a4399AppID;

    public int VideoAdMaxWaitTime;

    public String WxAdAppID;

    // 友盟的AppID
    public String umengAppID;

    public String OneKeyAppId;

    public List<String> PreloadRVSlotIDs;

    public List<String> PreloadFSVSlotIDs;

    public String ApplovinAppID;

    public List<Map<String, Object>> AdsInfo;

}
