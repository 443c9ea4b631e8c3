package com.bytedance.msdk.api.v2.ad.interstitialFull;

import com.bytedance.msdk.api.AdError;

/**
 * Stand-in for the ad mediation SDK's interstitial listener (see GMInterstitialFullAd).
 */
public interface GMInterstitialFullAdListener {
    void onInterstitialFullShow();

    void onInterstitialFullClick();

    void onInterstitialFullClosed();

    void onAdLeftApplication();

    void onAdOpened();

    void onInterstitialFullShowFail(AdError adError);

    void onVideoError();

    void onVideoComplete();

    void onSkippedVideo();
}
