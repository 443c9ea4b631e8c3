/*
 * Callback invoked once per call with the typed value and the reply's errCode meta.
 */
package com.lanbero.gamesdk;

import com.lanbero.gamesdk.common.Command;

/**
 * Receives the reply of an AppSDK call: the reply's value, or null on failure, and its meta.
 */
public interface CompletionHandler<T> {
    void completed(T value, Command.CommandMeta meta);
}
