/*
 * Receives the WeChat login result: the auth code, which may be null, and an error code.
 */
package com.syromex.game.ParkingLot;

public interface INativeUtilsListener {
    public void onAuthResp(String code,int result);
}
