/*
 * The running SDK as Global stores it: its configuration and its reply handling.
 */
package com.lanbero.gamesdk.common;

public interface ISDK {
    GameSDKConfig config();

    void onRespMessage(Command cmd);
}
