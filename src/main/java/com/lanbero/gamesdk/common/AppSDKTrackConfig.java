/*
 * Holds the TTTrackID and TTAppName strings for the tracking configuration.
 */
package com.lanbero.gamesdk.common;

public class AppSDKTrackConfig {
    public String TTTrackID;

    public String TTAppName;
}
