/*
 * Builds a notice from a parsed server map, falling back to defaults for missing or mistyped
 * fields.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

/**
 * A notice of the game's notice server (get-notice-info).
 */
public class NoticeInfo {
    public int tp;

    public String title;

    public String content;

    /**
     * Returns null for a null map.
     */
    public static NoticeInfo transFormToNoticeInfo(Map<String, Object> map) {
        if (map == null) {
            return null;
        }
        NoticeInfo info = new NoticeInfo();
        // Any JSON number type is accepted and truncated to int, so 3L gives 3. A missing key, or
        // a string such as "3", gives 0.
        info.tp = SafeMap.transformTo(map, "tp", 0, Number.class).intValue();
        info.title = SafeMap.transformTo(map, "title", null, String.class);
        info.content = SafeMap.transformTo(map, "content", null, String.class);
        return info;
    }
}
