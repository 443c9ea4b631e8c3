package com.bytedance.applog;

import java.util.HashMap;

/**
 * Stand-in for the analytics SDK's ad events (see AppLog): each is recorded with its values.
 */
public class WhalerGameHelper {

    public static void adShow(String adType, String adPositionType, String adPosition, HashMap<String, Object> params) {
        AppLog.record("adShow type=" + adType + " positionType=" + adPositionType + " position=" + adPosition + " " + params);
    }

    public static void adShowEnd(String adType, String adPositionType, String adPosition, String result,
                                 HashMap<String, Object> params) {
        AppLog.record("adShowEnd type=" + adType + " positionType=" + adPositionType + " position=" + adPosition
                + " result=" + result + " " + params);
    }
}
