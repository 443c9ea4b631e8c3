/*
 * Application class that starts the mediation ad SDK in onCreate, before any activity, so
 * NativeUtils.init may find its config already loaded, and installs MultiDex at base-context
 * attach.
 */
package com.syromex.game.ParkingLot;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GMAdConfig.Builder builder = new GMAdConfig.Builder()
                // 必填：请在穿山甲平台的后台拿到
                .setAppId("YOUR_GROMORE_APP_ID")
                // 非必填：可自定义
                .setAppName("我的停车场");
        GMMediationAdSdk.initialize(getApplicationContext(), builder.build());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load.
        MultiDex.install(base);
    }
}
