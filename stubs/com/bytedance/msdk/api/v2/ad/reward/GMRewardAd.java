package com.bytedance.msdk.api.v2.ad.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;

/**
 * Stand-in for the ad mediation SDK's reward ad (see GMMediationAdSdk): it loads from a non-empty
 * unit id once the config is loaded; shown, a loaded ad plays to its end, rewards and closes, and
 * is used up; an ad that isn't loaded answers a show failure.
 */
public class GMRewardAd {
    private final String mUnitId;
    private GMRewardedAdListener mListener;
    private boolean mLoaded;

    public GMRewardAd(Activity activity, String unitId) {
        mUnitId = unitId;
    }

    public void loadAd(GMAdSlotRewardVideo slot, GMRewardedAdLoadCallback callback) {
        if (!GMMediationAdSdk.configLoadSuccess()) {
            callback.onRewardVideoLoadFail(new AdError(40001, "config not loaded"));
        } else if (TextUtils.isEmpty(mUnitId)) {
            callback.onRewardVideoLoadFail(new AdError(40002, "empty unit id"));
        } else {
            mLoaded = true;
            callback.onRewardVideoAdLoad();
            callback.onRewardVideoCached();
        }
    }

    public void setRewardAdListener(GMRewardedAdListener listener) {
        mListener = listener;
    }

    public void showRewardAd(Activity activity) {
        if (!mLoaded) {
            mListener.onRewardedAdShowFail(new AdError(40003, "ad not loaded"));
            return;
        }
        mLoaded = false;
        mListener.onRewardedAdShow();
        mListener.onVideoComplete();
        mListener.onRewardVerify(new RewardItem());
        mListener.onRewardedAdClosed();
    }
}
