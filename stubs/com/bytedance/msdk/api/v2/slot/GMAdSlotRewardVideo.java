/*
 * Records only reward name, amount, user id and orientation, while the real SDK's request builder
 * takes more options.
 */
package com.bytedance.msdk.api.v2.slot;

/**
 * Stand-in for the ad mediation SDK's reward ad request (see v2.GMMediationAdSdk).
 */
public class GMAdSlotRewardVideo {
    String rewardName;
    int rewardAmount;
    String userId;
    int orientation;

    public static class Builder {
        private final GMAdSlotRewardVideo slot = new GMAdSlotRewardVideo();

        public Builder setRewardName(String rewardName) {
            slot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setUserID(String userId) {
            slot.userId = userId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public GMAdSlotRewardVideo build() {
            return slot;
        }
    }
}
