/*
 * Turns the user-center map into a user with uniqueId and loginPlatform, and prints both for logs.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.utils.SafeMap;

import java.util.Map;

/**
 * The logged-in user, as the user center answers it under "userInfo".
 */
public class UserInfo {
    public String uniqueId;

    public String loginPlatform;

    /**
     * Returns null for a null map.
     */
    public static UserInfo transFormToUserInfo(Map map) {
        if (map == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        // Only String values are taken. A missing key, or a value of another type such as a
        // number, leaves the field null.
        info.uniqueId = SafeMap.transformTo(map, "uniqueId", null, String.class);
        info.loginPlatform = SafeMap.transformTo(map, "loginPlatform", null, String.class);
        return info;
    }

    @Override
    public String toString() {
        return "UserInfo{uniqueId=" + uniqueId + ", loginPlatform=" + loginPlatform + "}";
    }
}
