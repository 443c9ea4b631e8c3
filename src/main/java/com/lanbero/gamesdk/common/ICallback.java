/*
 * Completion callback carrying a result object and the command that holds its errCode.
 */
package com.lanbero.gamesdk.common;

public interface ICallback {
    void onCompleted(Object result, Command command);
}
