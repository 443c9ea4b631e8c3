/*
 * Single sink through which the game receives every SDK reply serialized as JSON.
 */
package com.lanbero.gamesdk;

/**
 * Receives every reply of the SDK as a JSON string.
 */
public interface GameSDKHandler {
    void sendMsg(String json);
}
