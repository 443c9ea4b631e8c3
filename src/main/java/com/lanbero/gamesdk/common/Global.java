/*
 * Eagerly created, process-wide holder; setSDK replaces whatever SDK was stored before.
 */
package com.lanbero.gamesdk.common;

/**
 * Holds the running SDK.
 */
public class Global {
    private static final Global sInstance = new Global();

    private ISDK mSDK;

    public static Global getInstance() {
        return sInstance;
    }

    public void setSDK(ISDK sdk) {
        mSDK = sdk;
    }
}
