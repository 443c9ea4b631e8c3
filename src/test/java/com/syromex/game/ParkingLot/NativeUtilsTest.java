/*
 * Tests NativeUtils, the singleton the game calls for ads, visitor login and WeChat sign-in,
 * against a MainActivity built fresh before each test. Ad results come back through the callback
 * set in launch as reqId,status,params strings, where the expectations use 0 for success and 1 for
 * failure. Reward-ad progress is also read from uploaded avshow logs. WeChat sign-in is played out
 * end to end: a WeChat package installed with its certificate, the request intent, and the answer
 * carried back through the open SDK's message channel to WXEntryActivity and then to the main
 * activity.
 */
package com.syromex.game.ParkingLot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.GameSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.syromex.game.ParkingLot.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class NativeUtilsTest extends SdkTestBase {

    /** WeChat's signing certificate, which the WeChat open SDK checks on the installed WeChat. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Each ad callback as reqId,status,params, in arrival order; a new list per test, since JUnit
     * creates a new instance for each test.
     */
    private final List<String> adCallbacks = new ArrayList<>();
    /**
     * Each sign-in answer as code,errCode, in arrival order.
     */
    private final List<String> authAnswers = new ArrayList<>();

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The callback is installed after setup, so only callbacks fired by the test's own calls
        // are collected.
        NativeUtils.setupCallback((reqId, status, params) -> adCallbacks.add(reqId + "," + status + "," + params));
    }

    /**
     * Reads a private ad field of the singleton by reflection; null here means that ad was not
     * created.
     */
    private Object adOf(String name) throws Exception {
        return field(NativeUtils.class, name).get(NativeUtils.GetInstance());
    }

    /**
     * Collects the step values of uploaded avshow logs for one slot, in upload order. The key read
     * is "step:" with its colon, as the logs carry it, and a missing step becomes the text null.
     */
    private List<String> avshowSteps(String slot) {
        List<String> steps = new ArrayList<>();
        for (Map<String, Object> log : uploadedLogs()) {
            Map<?, ?> extra = (Map<?, ?>) log.get("extra");
            if ("avshow".equals(log.get("eventName")) && slot.equals(extra.get("slot"))) {
                steps.add(String.valueOf(extra.get("step:")));
            }
        }
        return steps;
    }

    @Test
    public void initReadsTheChannelAndSetsUpWechatTheSdkAndTheAds() throws Exception {
        NativeUtils.GetInstance().init(activity);
        assertEquals("android", getStatic(NativeUtils.class, "Channel"));
        assertNotNull(NativeUtils.GetInstance().getIwxapi());
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")));
        assertEquals(Constants.HORTOR_APP_ID, GameSDK.getInstance().gameConfig().GameID);
        // Both ads exist right after init because the ad config counts as loaded;
        // adsWaitForTheAdConfigToLoad covers the other case.
        assertNotNull(adOf("mttRewardAd"));
        assertNotNull(adOf("mInterstitialFullAd"));
    }

    @Test
    public void visitorLoginKeepsTheUsersUniqueId() throws Exception {
        NativeUtils.GetInstance().init(activity);
        NativeUtils.visitorLogin();
        // userId is filled only once the login answers, so the test polls until it is non-empty
        // before comparing it with AppSDK's user.
        await(() -> !NativeUtils.userId.isEmpty());
        assertEquals(AppSDK.getUserInfo().uniqueId, NativeUtils.userId);
    }

    @Test
    public void adsWaitForTheAdConfigToLoad() throws Exception {
        // Clearing sConfigLoaded makes init skip creating the ads, so mttRewardAd stays null.
        setStatic(GMMediationAdSdk.class, "sConfigLoaded", false);
        NativeUtils.GetInstance().init(activity);
        assertNull(adOf("mttRewardAd"));
        // Shows requested before the config loads fail at once, giving 1,1 and 2,1. After
        // initialize loads the config, show 3 succeeds without another init, so the ad is created
        // when the config arrives.
        NativeUtils.GetInstance().showRewardAd("slot-early", 1);
        NativeUtils.GetInstance().showInterstitialFullAd(2);
        GMMediationAdSdk.initialize(app, new GMAdConfig.Builder().setAppId("app-1").build());
        NativeUtils.GetInstance().showInterstitialFullAd(3);
        assertEquals(Arrays.asList("1,1,{}", "2,1,{}", "3,0,{}"), adCallbacks);
    }

    @Test
    public void aWatchedRewardAdAnswersOnceAndTheNextOneIsLoaded() throws Exception {
        NativeUtils.GetInstance().init(activity);
        // Each show answers exactly once with status 0. Show 8 succeeds as well, so a fresh reward
        // ad was ready after the first was watched.
        NativeUtils.GetInstance().showRewardAd("slot-a", 7);
        assertEquals(Arrays.asList("7,0,{}"), adCallbacks);
        NativeUtils.GetInstance().showRewardAd("slot-b", 8);
        assertEquals(Arrays.asList("7,0,{}", "8,0,{}"), adCallbacks);

        // The slot-a avshow steps are awaited until all three are uploaded, then checked in order:
        // begin, start, success. An avpull event must also have been logged.
        await(() -> avshowSteps("slot-a").size() == 3);
        assertEquals(Arrays.asList("begin", "start", "success"), avshowSteps("slot-a"));
        assertNotNull(awaitLog("track", "avpull"));
    }

    @Test
    public void aRewardAdThatNeverLoadedFails() throws Exception {
        // With an empty unit id set before init, the reward ad never loads, so the show answers
        // 9,1 and logs avshow_error naming the slot.
        NativeUtils.GetInstance().rewardAdUnitId = "";
        NativeUtils.GetInstance().init(activity);
        NativeUtils.GetInstance().showRewardAd("slot-c", 9);
        assertEquals(Arrays.asList("9,1,{}"), adCallbacks);
        assertEquals("slot-c", ((Map<?, ?>) awaitLog("track", "avshow_error").get("extra")).get("slot"));
    }

    @Test
    public void interstitialAnswersOnCloseAndOnShowFailure() throws Exception {
        NativeUtils.GetInstance().init(activity);
        NativeUtils.GetInstance().showInterstitialFullAd(4);
        NativeUtils.GetInstance().showInterstitialFullAd(5);
        // Clearing the unit id affects only later loads. Show 6 still succeeds with the ad loaded
        // earlier, while show 7, which needs an ad loaded with the empty id, fails.
        NativeUtils.GetInstance().mInterstitialFullUnitId = "";
        NativeUtils.GetInstance().showInterstitialFullAd(6);
        NativeUtils.GetInstance().showInterstitialFullAd(7);
        assertEquals(Arrays.asList("4,0,{}", "5,0,{}", "6,0,{}", "7,1,{}"), adCallbacks);
    }

    /** An interstitial that sends the given events when shown, then closes. */
    private void interstitialThatEnds(Consumer<GMInterstitialFullAdListener> events) throws Exception {
        // Replaces the private field directly, so the next showInterstitialFullAd shows this fake
        // without a load. This works only if NativeUtils sets its listener on the ad before
        // calling showAd. The fake always fires onInterstitialFullClosed after the given events.
        field(NativeUtils.class, "mInterstitialFullAd").set(NativeUtils.GetInstance(), new GMInterstitialFullAd(activity, "u") {
            private GMInterstitialFullAdListener listener;

            @Override
            public void setAdInterstitialFullListener(GMInterstitialFullAdListener l) {
                listener = l;
            }

            @Override
            public void showAd(Activity a) {
                events.accept(listener);
                listener.onInterstitialFullClosed();
            }
        });
    }

    @Test
    public void anInterstitialThatLeavesTheAppOrFailsAnswersOnceAndIsReloadedOnce() throws Exception {
        NativeUtils.GetInstance().init(activity);
        // Leaving the app and then closing must still answer 1,0 only once.
        interstitialThatEnds(GMInterstitialFullAdListener::onAdLeftApplication);
        NativeUtils.GetInstance().showInterstitialFullAd(1);
        Object[] reloaded = new Object[1];
        // The field is read inside the video-error event, before the close, which captures the ad
        // loaded in reaction to the error. The final assertSame shows that the close loaded no
        // second ad.
        interstitialThatEnds(listener -> {
            listener.onVideoError();
            try {
                reloaded[0] = adOf("mInterstitialFullAd");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        NativeUtils.GetInstance().showInterstitialFullAd(2);
        // Show 2 answers failure even though a close follows the error, so each show answers once.
        assertEquals(Arrays.asList("1,0,{}", "2,1,{}"), adCallbacks);
        assertSame(reloaded[0], adOf("mInterstitialFullAd"));
    }

    private void installWechat() {
        // Installing the package with this certificate lets the open SDK's signature check accept
        // it as WeChat.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /**
     * WeChat's part: its answer to WXEntryActivity, sent through the open SDK's message channel.
     */
    private void answerAsWechat(String code, int errCode) {
        // Packs the response into a bundle and sends it through MMessageActV2, as WeChat would.
        // The activity that channel starts must be WXEntryActivity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        assertTrue(MMessageActV2.send(app, args));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The token extra is added before WXEntryActivity is created. The activity it then starts
        // is handed to the main activity through newIntent, where the listener gets the answer.
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        controller.newIntent(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wechatSignInAsksWechatAndHandsItsAnswerToTheListener() throws Exception {
        installWechat();
        NativeUtils.GetInstance().init(activity);
        // The request must target WeChat's package with the send-auth command type and the
        // snsapi_userinfo scope.
        NativeUtils.GetInstance().wechatAuth((code, result) -> authAnswers.add(code + "," + result));
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, request.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", new SendAuth.Req(request.getExtras()).scope);

        answerAsWechat("code-1", BaseResp.ErrCode.ERR_OK);
        // A cancelled sign-in gives a null code with ERR_USER_CANCEL, and both answers reach the
        // listener in order.
        answerAsWechat(null, BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(Arrays.asList("code-1,0", "null," + BaseResp.ErrCode.ERR_USER_CANCEL), authAnswers);
    }

    @Test
    public void wechatSignInWithoutWechatAsksNothingAndAnswersUnsupported() {
        NativeUtils.GetInstance().init(activity);
        // Without WeChat installed, no activity starts and the listener immediately gets null with
        // ERR_UNSUPPORT.
        NativeUtils.GetInstance().wechatAuth((code, result) -> authAnswers.add(code + "," + result));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("null," + BaseResp.ErrCode.ERR_UNSUPPORT), authAnswers);
    }

    @Test
    public void pauseAndResumeReachTheSdksProcessors() {
        NativeUtils.GetInstance().init(activity);
        // The log is cleared after init, so each processor tag must show exactly onPause then
        // onResume.
        ShadowLog.clear();
        NativeUtils.GetInstance().onPause();
        NativeUtils.GetInstance().onResume();
        for (String tag : new String[]{"SDKProcessor", "LoadingProcessor", "UserProcessor", "OrderProcessor",
                "PushProcessor", "HTLogProcessor"}) {
            List<String> calls = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                calls.add(item.msg);
            }
            assertEquals(tag, Arrays.asList("onPause", "onResume"), calls);
        }
    }
}
