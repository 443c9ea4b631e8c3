/*
 * Result callback for an HTTP request with two outcomes, each receiving a parsed map.
 */
package com.lanbero.gamesdk.common.utils;

import java.util.Map;

/**
 * The answer of one HTTP request: success with the body's data, or fail with errCode and errMsg.
 */
public interface HttpHandler {
    void success(Map<String, Object> data);

    void fail(Map<String, Object> error);
}
