package com.bytedance.msdk.api.v2.ad.interstitialFull;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;

/**
 * Stand-in for the ad mediation SDK's interstitial (see GMMediationAdSdk): it loads from a
 * non-empty unit id once the config is loaded; shown, a loaded ad plays to its end and closes, and
 * is used up; an ad that isn't loaded answers a show failure.
 */
public class GMInterstitialFullAd {
    private final String mUnitId;
    private GMInterstitialFullAdListener mListener;
    private boolean mLoaded;

    public GMInterstitialFullAd(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    public void loadAd(GMAdSlotInterstitialFull slot, GMInterstitialFullAdLoadCallback callback) {
        if (!GMMediationAdSdk.configLoadSuccess()) {
            callback.onInterstitialFullLoadFail(new AdError(40001, "config not loaded"));
        } else if (TextUtils.isEmpty(mUnitId)) {
            callback.onInterstitialFullLoadFail(new AdError(40002, "empty unit id"));
        } else {
            mLoaded = true;
            callback.onInterstitialFullAdLoad();
            callback.onInterstitialFullCached();
        }
    }

    public void setAdInterstitialFullListener(GMInterstitialFullAdListener listener) {
        mListener = listener;
    }

    public void showAd(Activity activity) {
        if (!mLoaded) {
            mListener.onInterstitialFullShowFail(new AdError(40003, "ad not loaded"));
            return;
        }
        mLoaded = false;
        mListener.onInterstitialFullShow();
        mListener.onVideoComplete();
        mListener.onInterstitialFullClosed();
    }
}
