/*
 * Tracking record of a user: the uniqueId and the method string.
 */
package com.lanbero.gamesdk.common;

public class UserTrackData {
    public String uniqueId;

    public String method;
}
