/*
 * Callback for an order-status check, with success and failure branches that take raw maps.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import java.util.Map;

/**
 * The end of an order-status check: success with the server's answer, or fail with the error.
 */
public interface OrderCallback {
    void success(Map resp);

    void fail(Map error);
}
