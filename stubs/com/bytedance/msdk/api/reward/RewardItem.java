package com.bytedance.msdk.api.reward;

/**
 * Stand-in for the ad mediation SDK's reward of a watched ad (see v2.GMMediationAdSdk).
 */
public class RewardItem {
}
