/*
 * Reply channel to the game, handed to processors through setProxy or digest.
 */
package com.lanbero.gamesdk.common;

/**
 * Sends replies back to the game, as a command or as a JSON string.
 */
public interface ICommandProxy {
    void sendCommand(Command cmd);

    void sendMsg(String str);
}
