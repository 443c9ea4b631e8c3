/*
 * Carries no fields; converting any non-null map only yields an empty instance.
 */
package com.lanbero.gamesdk.common.wechat;

import java.util.Map;

/**
 * The share data of the WeChat module, which this build does not hold.
 */
public class WeChatShareData {
    /**
     * Returns null for a null map.
     */
    public static WeChatShareData transFormToWeChatShareData(Map<String, Object> map) {
        return map == null ? null : new WeChatShareData();
    }
}
