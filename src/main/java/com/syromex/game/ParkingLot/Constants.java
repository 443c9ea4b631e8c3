/*
 * App id strings that NativeUtils passes to WeChat registration and AppSDK setup.
 */
package com.syromex.game.ParkingLot;

public class Constants {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";  // 填应用AppId
    public static final String HORTOR_APP_ID = "YOUR_HORTOR_APP_ID";

}
