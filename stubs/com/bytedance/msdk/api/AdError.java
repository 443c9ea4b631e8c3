package com.bytedance.msdk.api;

/**
 * Stand-in for the ad mediation SDK's error (see v2.GMMediationAdSdk).
 */
public class AdError {
    public int code;

    public String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
