/*
 * Message passed both ways between the game and the SDK. extra carries the payload as an untyped
 * map, and meta carries the outcome.
 */
package com.lanbero.gamesdk.common;

import java.util.Map;

/**
 * One message between the game and the SDK. Jackson writes and reads it through the public fields.
 */
public class Command {
    public String action;

    public Map extra;

    public CommandMeta meta;

    /**
     * errCode 0 means success.
     */
    public static class CommandMeta {
        public int errCode;

        public String errMsg;
    }
}
