package com.bytedance.msdk.api.v2;

/**
 * Stand-in for the ad mediation SDK's config callback (see GMMediationAdSdk).
 */
public interface GMSettingConfigCallback {
    void configLoad();
}
