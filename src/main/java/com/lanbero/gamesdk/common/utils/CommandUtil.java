/*
 * Builds Commands whose meta is always set. A success leaves errCode 0 and errMsg null, and an
 * error fills in both.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.Command;

import java.util.Map;

public class CommandUtil {

    /**
     * A command with the given data and a success meta (errCode 0).
     */
    public static Command build(String action, Map data) {
        Command cmd = new Command();
        cmd.action = action;
        cmd.extra = data;
        cmd.meta = new Command.CommandMeta();
        return cmd;
    }

    public static Command buildSuccess(String action) {
        return build(action, null);
    }

    public static Command buildError(String action, int code, String msg) {
        // For example, buildError("setPushTag", code, msg) gives action setPushTag, extra null,
        // and a meta holding code and msg.
        Command cmd = build(action, null);
        cmd.meta.errCode = code;
        cmd.meta.errMsg = msg;
        return cmd;
    }
}
