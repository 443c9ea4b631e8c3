/*
 * Records only size and orientation, while the real SDK's request builder offers more options.
 */
package com.bytedance.msdk.api.v2.slot;

/**
 * Stand-in for the ad mediation SDK's interstitial request (see v2.GMMediationAdSdk).
 */
public class GMAdSlotInterstitialFull {
    int width;
    int height;
    int orientation;

    public static class Builder {
        private final GMAdSlotInterstitialFull slot = new GMAdSlotInterstitialFull();

        public Builder setImageAdSize(int width, int height) {
            slot.width = width;
            slot.height = height;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public GMAdSlotInterstitialFull build() {
            return slot;
        }
    }
}
