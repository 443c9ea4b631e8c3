/*
 * Ad settings: the app's ad id and type, the reward and full-screen slots to preload, and the
 * longest wait for a video ad.
 */
package com.lanbero.gamesdk.common;

import java.util.List;

public class AppSDKAdConfig {
    public List<String> preloadRewardVideoSlotIDs;

    public List<String> preloadFullVideoSlotIDs;

    public String adAppId;

    public int adType;

    public int videoAdMaxWaitTime;
}
