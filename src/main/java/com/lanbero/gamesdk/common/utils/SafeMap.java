/*
 * Null-tolerant reads from untyped maps that fall back to a default.
 */
package com.lanbero.gamesdk.common.utils;

import java.util.Map;

public class SafeMap {

    /**
     * The value under key, or def for a null map, a missing key or a null value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map map, String key, T def) {
        Object value = map == null ? null : map.get(key);
        return value == null ? def : (T) value;
    }

    /**
     * As above, and def also for a value that is not of the given class.
     */
    public static <T> T transformTo(Map map, String key, T def, Class<T> clazz) {
        Object value = map == null ? null : map.get(key);
        // isInstance is false for null, so a null value also gives def. With Number.class, a Long
        // under the key is returned, but a String is not.
        return clazz.isInstance(value) ? clazz.cast(value) : def;
    }
}
