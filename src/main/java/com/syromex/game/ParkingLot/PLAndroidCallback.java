/*
 * Delivers ad results to the game by reqId; NativeUtils sends status 0 or 1 with "{}".
 */
package com.syromex.game.ParkingLot;

public interface PLAndroidCallback {
    abstract void callback(int reqId, int status, String params);
}
