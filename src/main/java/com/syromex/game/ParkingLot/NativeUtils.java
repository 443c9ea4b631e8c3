/*
 * Bridges the Unity game to native services through one lazily created instance: WeChat login,
 * AppSDK analytics and visitor login, and mediation reward and full-screen interstitial ads. init
 * must run first; it stores the activity, sets up WeChat and AppSDK, and creates the ad objects
 * either at once or when the mediation config finishes loading. Each ad show call sends at most
 * one result through the static _callback, keyed by the caller's reqId, then replaces the shown ad
 * with a new one that starts loading. A WeChat auth result comes in through onNewIntent and goes
 * to the single registered listener.
 */
package com.syromex.game.ParkingLot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAd;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdListener;
import com.bytedance.msdk.api.v2.ad.interstitialFull.GMInterstitialFullAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardAd;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdListener;
import com.bytedance.msdk.api.v2.ad.reward.GMRewardedAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotInterstitialFull;
import com.bytedance.msdk.api.v2.slot.GMAdSlotRewardVideo;
import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.HTLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeUtils {
    /**
     * Set by init from the CHANNEL meta-data entry; stays empty if that lookup throws, and becomes
     * null if the bundle lacks the key.
     */
    private static String Channel = "";
    /**
     * Stored by init; initWechatSDK, initHortorSDK and the AppSDK pause and resume calls all use
     * it, so init must come first.
     */
    private UnityPlayerActivity playerActivity;
    /**
     * Null until initWechatSDK runs; wechatAuth treats null the same as WeChat not being
     * installed.
     */
    private IWXAPI iwxapi;
    /**
     * One slot only: registerListener and wechatAuth each overwrite it, so only the most recent
     * listener hears an auth result.
     */
    private INativeUtilsListener sdkListener;
    /**
     * Created on the first GetInstance call and kept for the life of the process.
     */
    private static NativeUtils instance;
    /**
     * Process-wide result sink for both show methods; they call it directly, so setupCallback must
     * run before any show.
     */
    public static PLAndroidCallback _callback = null;

    // ADSDK
    public String rewardAdUnitId = "947442412";
    /**
     * Null until initAdSDK; each close or show failure swaps in a new instance that starts
     * loading, and the next showRewardAd uses whatever is stored here.
     */
    private GMRewardAd mttRewardAd = null;
    /**
     * Built when the singleton is constructed, with userId as it was at that moment, and built
     * again with the user's id when visitorLogin succeeds. Each load and reload uses it.
     */
    private GMAdSlotRewardVideo rewardAdSlot = new GMAdSlotRewardVideo.Builder().setRewardName("金币")
            .setRewardAmount(1).setUserID(userId).setOrientation(2)
            .build();
    /**
     * Unit id for every interstitial this class creates, at first load and on each reload.
     */
    public String mInterstitialFullUnitId = "947442411";
    /**
     * Null until initAdSDK; replaced by a freshly loading ad after a close, show failure or video
     * error.
     */
    private GMInterstitialFullAd mInterstitialFullAd = null;
    /**
     * One slot object shared by the first load and all reloads, with a 1080 by 1920 image size and
     * the same orientation value as the reward slot.
     */
    private GMAdSlotInterstitialFull adSlotInterstitialFull = new GMAdSlotInterstitialFull.Builder()
            .setImageAdSize(1080, 1920).setOrientation(2).build();

    // HortorSDK
    public static String userId = "";

    /**
     * Lazy singleton accessor; static helpers such as visitorLogin also go through it, so one of
     * them can be the call that creates the instance.
     */
    public static NativeUtils GetInstance() {
        if (instance == null) {
            instance = new NativeUtils();
        }
        return instance;
    }

    /**
     * Call once from the Unity activity before any other instance method. WeChat and Hortor are
     * set up at once, but the ad objects may only appear later; until then both show methods
     * answer 1.
     */
    public void init(UnityPlayerActivity activity) {
        playerActivity = activity;
        // A missing meta-data bundle throws here; the exception is printed and setup continues.
        try {
            Channel = activity.getPackageManager()
                    .getApplicationInfo(playerActivity.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // WeChat and AppSDK start immediately, while the ads must wait until the mediation SDK has
        // its config.
        initWechatSDK();
        initHortorSDK();
        // If the config is already loaded, the ads load now; otherwise the registered callback
        // runs initAdSDK when the config arrives.
        if (GMMediationAdSdk.configLoadSuccess()) {
            initAdSDK();
        } else {
            GMMediationAdSdk.registerConfigCallback(new GMSettingConfigCallback() {
                @Override
                public void configLoad() {
                    initAdSDK();
                }
            });
        }
    }

    /**
     * Creates the WeChat API handle and registers the app id, then listens for WeChat's refresh
     * broadcast and registers the id again each time it arrives. The receiver reads the iwxapi
     * field when it fires, so a handle set later by setIwxapi is the one re-registered.
     */
    public void initWechatSDK() {
        iwxapi = WXAPIFactory.createWXAPI(playerActivity, Constants.WX_APP_ID);
        iwxapi.registerApp(Constants.WX_APP_ID);
        playerActivity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                iwxapi.registerApp(Constants.WX_APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Starts AppSDK in the production environment with logging on; the channel here is the literal
     * android, not the CHANNEL value read by init.
     */
    public void initHortorSDK() {
        AppSDKConfig config = new AppSDKConfig();
        config.gameID = Constants.HORTOR_APP_ID;
        config.gameVersion = "1.0";
        config.env = AppSDKConfig.AppEnv_Product;
        config.channel = "android";
        config.isEnableLog = true;
        AppSDK.initialize(playerActivity.getApplicationContext(), config);
    }

    /**
     * Takes an intent from the activity and acts only on WeChat auth responses; any other
     * respType, including a missing one that reads as 0, is ignored.
     */
    public void onNewIntent(Intent intent) {
        int respType = intent.getIntExtra("respType", 0);
        Log.d("Hello", "onNewIntent respType = " + respType);
        if (respType == ConstantsAPI.COMMAND_SENDAUTH) {
            intent.putExtra("respType", ConstantsAPI.COMMAND_SENDAUTH);
            String code = intent.getStringExtra("code");
            // A missing errCode reads as 0 and is passed on unchanged, as is a null code.
            int result = intent.getIntExtra("errCode", 0);
            Log.d("Hello", "onNewIntent ---> result: " + result);
            onAuthResp(code, result);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Forwards the activity pause to AppSDK; protected, so only this package or subclasses can
     * call it.
     */
    protected void onPause() {
        AppSDK.pause(playerActivity);
    }

    /**
     * Forwards the activity resume to AppSDK, pairing with onPause.
     */
    protected void onResume() {
        AppSDK.resume(playerActivity);
    }

    /**
     * Replaces the handle made by initWechatSDK; wechatAuth and the refresh receiver both use
     * whatever is stored last.
     */
    public void setIwxapi(IWXAPI iwxapi) {
        this.iwxapi = iwxapi;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    public void registerListener(INativeUtilsListener listener) {
        sdkListener = listener;
    }

    /**
     * Called by onNewIntent and by wechatAuth's early failure; with no listener registered the
     * result is only logged.
     */
    public void onAuthResp(String code, int result) {
        Log.d("Hello", "-----> auth resp callback " + result);
        if (sdkListener != null) {
            sdkListener.onAuthResp(code, result);
        }
    }

    /**
     * The listener is stored before the checks, so it replaces the old one even when no request
     * goes out. If WeChat is missing or init has not run, the listener gets a null code and
     * ERR_UNSUPPORT at once.
     */
    public void wechatAuth(INativeUtilsListener listener) {
        Log.d("Hello", "-----> receive auth");
        sdkListener = listener;
        if (iwxapi == null || !iwxapi.isWXAppInstalled()) {
            onAuthResp(null, BaseResp.ErrCode.ERR_UNSUPPORT);
            return;
        }
        try {
            // runOnUiThread only queues the lambda, so the try catches errors while posting, such
            // as a null currentActivity, not errors raised later by sendReq.
            UnityPlayer.currentActivity.runOnUiThread(() -> {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "none";
                iwxapi.sendReq(req);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry point for an AppSDK visitor login. On success it stores the uniqueId in userId
     * and rebuilds the reward slot with it; ads already loaded keep the old slot, so the id takes
     * effect only from the next reward reload, which happens after a show closes or fails. On
     * failure only the error code and message are logged.
     */
    public static void visitorLogin() {
        AppSDK.visitorLogin((info, meta) -> {
            if (info != null) {
                userId = info.uniqueId;
                // Same settings as the field initializer, with only the user id changed; keep the
                // two in step when editing either.
                GetInstance().rewardAdSlot = new GMAdSlotRewardVideo.Builder().setRewardName("金币")
                        .setRewardAmount(1).setUserID(userId).setOrientation(2).build();
                Log.d("Main", " login success: " + info);
            } else {
                Log.d("Main", " login fail: " + meta.errCode + " msg: " + meta.errMsg);
            }
        });
    }

    /**
     * Parses eventStr as a JSON object and copies each top-level key into the log's extra map;
     * nested objects and arrays go in as org.json values. For example, {"slot":"a","n":2} gives
     * extra {slot=a, n=2}. Null or malformed input, or a JSON array, throws; the exception is
     * printed and nothing is sent.
     */
    public static void reportLog(String event_name, String eventStr) {
        HTLog logInfo = new HTLog();
        logInfo.eventName = event_name;
        logInfo.eventType = "track";
        logInfo.logType = 2;
        try {
            JSONObject data = new JSONObject(eventStr);
            logInfo.extra = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                String key = keys.next();
                Object value = data.get(key);
                logInfo.extra.put(key, value);
            }
            AppSDK.reportLog(logInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parse-and-copy as reportLog, with event type user_set and no event name.
     */
    public static void reportUserSet(String dataStr) {
        HTLog logInfo = new HTLog();
        logInfo.eventType = "user_set";
        logInfo.logType = 2;
        try {
            JSONObject data = new JSONObject(dataStr);
            logInfo.extra = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                String key = keys.next();
                Object value = data.get(key);
                logInfo.extra.put(key, value);
            }
            AppSDK.reportLog(logInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As reportUserSet, but with event type user_setOnce.
     */
    public static void reportUserSetOnce(String dataStr) {
        HTLog logInfo = new HTLog();
        logInfo.eventType = "user_setOnce";
        logInfo.logType = 2;
        try {
            JSONObject data = new JSONObject(dataStr);
            logInfo.extra = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                String key = keys.next();
                Object value = data.get(key);
                logInfo.extra.put(key, value);
            }
            AppSDK.reportLog(logInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As reportUserSet, but with event type user_add.
     */
    public static void reportUserAdd(String dataStr) {
        HTLog logInfo = new HTLog();
        logInfo.eventType = "user_add";
        logInfo.logType = 2;
        try {
            JSONObject data = new JSONObject(dataStr);
            logInfo.extra = new HashMap<>();
            for (Iterator<String> keys = data.keys(); keys.hasNext();) {
                String key = keys.next();
                Object value = data.get(key);
                logInfo.extra.put(key, value);
            }
            AppSDK.reportLog(logInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportTTEvent(final String event, final String params) {
        try {
            new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportTTAdShow(final String slotId, final String requestId, final String dataStr) {
    }

    public static void reportTTAdShowEnd(final String slotId, final String requestId, final String dataStr,
            final String showResult) {
    }

    /**
     * Stores one callback for the whole process; listeners read _callback when their events fire,
     * so replacing it also redirects results for shows still on screen.
     */
    public static void setupCallback(PLAndroidCallback callback) {
        _callback = callback;
    }

    /**
     * Needs _callback to be set. Sends one result per call: 0 when the ad closes after reward
     * verify, skip or video completion, and 1 on show failure, video error, closing without any of
     * those, or before initAdSDK has made the ad.
     */
    public void showRewardAd(final String slot, final int reqId) {
        // Before initAdSDK has run there is nothing to show, so status 1 goes out at once.
        if (mttRewardAd == null) {
            NativeUtils._callback.callback(reqId, 1, "{}");
            return;
        }
        // A new listener per call, so fired and complete start false for each reqId; it replaces
        // any listener set by an earlier call on this same ad object.
        mttRewardAd.setRewardAdListener(new GMRewardedAdListener() {
            // Set by whichever event sends the result first; later events still log and reload but
            // send nothing.
            private boolean fired = false;
            // Raised by reward verify, skip or video completion and read only on close, where it
            // picks 0 or 1.
            private boolean complete = false;

            @Override
            public void onRewardedAdShow() {
                // JSONObject.quote escapes slot and adds the quotes, so the text stays valid JSON
                // for reportLog to parse.
                NativeUtils.reportLog("avshow", "{\"step:\":\"start\", \"slot\":" + JSONObject.quote(slot) + "}");
                Log.d("MainActivity", "onRewardedAdShow");
            }

            @Override
            public void onRewardClick() {

                Log.d("MainActivity", "onRewardClick");
            }

            @Override
            public void onRewardedAdShowFail(AdError adError) {

                Log.e("MainActivity", "onRewardedAdShowFail: " + adError.code + adError.message);
                NativeUtils.reportLog("avshow_error",
                        "{\"step:\":\"fail\", \"reason\":" + JSONObject.quote(adError.message)
                                + ", \"slot\":" + JSONObject.quote(slot) + "}");
                // The result is sent before the reload starts.
                if (fired == false) {
                    fired = true;
                    NativeUtils._callback.callback(reqId, 1, "{}");
                }
                // 重新拉取一次广告
                mttRewardAd = new GMRewardAd(MainActivity.instance, rewardAdUnitId);
                // The new ad replaces the failed one in the shared field and starts loading with
                // the current rewardAdSlot; it gets its listener only when the next showRewardAd
                // sets one.
                mttRewardAd.loadAd(rewardAdSlot, new GMRewardedAdLoadCallback() {
                    @Override
                    public void onRewardVideoAdLoad() {
                        Log.d("MainActivity", "onRewardVideoAdLoad");
                        NativeUtils.reportLog("avpull", "{\"step:\":\"success\"}");
                    }

                    @Override
                    public void onRewardVideoCached() {
                        Log.d("MainActivity", "onRewardVideoCached");
                    }

                    @Override
                    public void onRewardVideoLoadFail(AdError adError) {
                        Log.d("MainActivity", "onRewardVideoLoadFail" + adError.code + adError.message);
                        NativeUtils.reportLog("avpull",
                                "{\"step:\":\"fail\", \"reason\":" + JSONObject.quote(adError.message) + "}");
                    }
                });
            }

            @Override
            public void onRewardVerify(RewardItem rewardItem) {
                Log.d("MainActivity", "onRewardVerify");
                complete = true;
            }

            // A skip counts as success just like a verified reward or a finished video.
            @Override
            public void onSkippedVideo() {
                Log.d("MainActivity", "onSkippedVideo");
                complete = true;
            }

            @Override
            public void onVideoComplete() {

                Log.d("MainActivity", "onVideoComplete");
                complete = true;
            }

            @Override
            public void onVideoError() {

                Log.d("MainActivity", "onVideoError");
                // Sends 1 and logs a failed show but does not reload; only the close handler or a
                // show failure replaces the ad.
                if (fired == false) {
                    fired = true;
                    NativeUtils.reportLog("avshow", "{\"step:\":\"fail\", \"slot\":" + JSONObject.quote(slot) + "}");
                    NativeUtils._callback.callback(reqId, 1, "{}");
                }
            }

            @Override
            public void onRewardedAdClosed() {
                Log.d("MainActivity", "onRewardedAdClosed" + complete);
                if (fired == false) {
                    fired = true;
                    // Example: a close after onVideoComplete has complete true, logs success and
                    // sends 0; a close before any of the three success events logs fail and sends
                    // 1.
                    String stepStatus = complete ? "success": "fail";
                    NativeUtils.reportLog("avshow", "{\"step:\":\"" + stepStatus + "\", \"slot\":" + JSONObject.quote(slot) + "}");
                    NativeUtils._callback.callback(reqId, complete ? 0 : 1, "{}");
                }
                // Reloads on every close, even when an earlier event already sent the result.
                mttRewardAd = new GMRewardAd(MainActivity.instance, rewardAdUnitId);
                mttRewardAd.loadAd(rewardAdSlot, new GMRewardedAdLoadCallback() {
                    @Override
                    public void onRewardVideoAdLoad() {
                        Log.d("MainActivity", "onRewardVideoAdLoad");
                        NativeUtils.reportLog("avpull", "{\"step:\":\"success\"}");
                    }

                    @Override
                    public void onRewardVideoCached() {
                        Log.d("MainActivity", "onRewardVideoCached");
                    }

                    @Override
                    public void onRewardVideoLoadFail(AdError adError) {
                        Log.d("MainActivity", "onRewardVideoLoadFail" + adError.code + adError.message);
                        NativeUtils.reportLog("avpull",
                                "{\"step:\":\"fail\", \"reason\":" + JSONObject.quote(adError.message) + "}");
                    }
                });
            }


        });
        // The listener is attached before the show call so events raised during showing reach it.
        NativeUtils.reportLog("avshow", "{\"step:\":\"begin\", \"slot\":" + JSONObject.quote(slot) + "}");
        mttRewardAd.showRewardAd(MainActivity.instance);
    }

    /**
     * Needs _callback to be set. Sends one result per call, from the first of these events: 0 on
     * close or on leaving the app, and 1 on show failure, video error, or before initAdSDK has
     * made the ad. The ad is reloaded once per show.
     */
    public void showInterstitialFullAd(final int reqId) {
        // Same immediate status 1 as showRewardAd when initAdSDK has not run.
        if (mInterstitialFullAd == null) {
            NativeUtils._callback.callback(reqId, 1, "{}");
            return;
        }
        mInterstitialFullAd.setAdInterstitialFullListener(new GMInterstitialFullAdListener(){
            // Guard against a second result or a second reload when more than one terminal event
            // arrives for this show, such as leaving the app or a video error before the close.
            private boolean fired = false;
            private boolean reloaded = false;

            @Override
            public void onInterstitialFullShow() {

            }

            @Override
            public void onInterstitialFullClick() {

            }

            @Override
            public void onInterstitialFullClosed() {
                // The result goes out first, unless an earlier event sent it. Then a fresh ad
                // replaces this one and starts loading so the next call has one.
                if (fired == false) {
                    fired = true;
                    NativeUtils._callback.callback(reqId, 0, "{}");
                }
                // A show failure or video error already started a reload; returning here keeps
                // that newer ad instead of replacing it again.
                if (reloaded) {
                    return;
                }
                reloaded = true;
                // 重新拉取一次广告
                mInterstitialFullAd = new GMInterstitialFullAd(MainActivity.instance, mInterstitialFullUnitId);
                mInterstitialFullAd.loadAd(adSlotInterstitialFull, new GMInterstitialFullAdLoadCallback() {
                    @Override
                    public void onInterstitialFullAdLoad() {

                        Log.d("MainActivity", "onInterstitialFullAdLoad");
                    }

                    @Override
                    public void onInterstitialFullCached() {

                        Log.d("MainActivity", "onInterstitialFullCached");
                    }

                    @Override
                    public void onInterstitialFullLoadFail(AdError adError) {

                        Log.d("MainActivity", "onInterstitialFullLoadFail" + adError.code + adError.message);

                    }
                });
            }

            // Leaving the app counts as success and sends 0 early; the reload still waits for the
            // close.
            @Override
            public void onAdLeftApplication() {
                if (fired == false) {
                    fired = true;
                    NativeUtils._callback.callback(reqId, 0, "{}");
                }
            }

            @Override
            public void onAdOpened() {

            }

            // Sends 1 if nothing was sent yet, then reloads and marks reloaded so a later close
            // keeps this new ad.
            @Override
            public void onInterstitialFullShowFail(AdError adError) {

                if (fired == false) {
                    fired = true;
                    NativeUtils._callback.callback(reqId, 1, "{}");
                }
                reloaded = true;
                // 重新拉取一次广告
                mInterstitialFullAd = new GMInterstitialFullAd(MainActivity.instance, mInterstitialFullUnitId);
                mInterstitialFullAd.loadAd(adSlotInterstitialFull, new GMInterstitialFullAdLoadCallback() {
                    @Override
                    public void onInterstitialFullAdLoad() {

                        Log.d("MainActivity", "onInterstitialFullAdLoad");
                    }

                    @Override
                    public void onInterstitialFullCached() {

                        Log.d("MainActivity", "onInterstitialFullCached");
                    }

                    @Override
                    public void onInterstitialFullLoadFail(AdError adError) {

                        Log.d("MainActivity", "onInterstitialFullLoadFail" + adError.code + adError.message);

                    }
                });
            }

            // Handled like a show failure: status 1 if still pending, then one reload that a later
            // close will not repeat.
            @Override
            public void onVideoError() {
                if (fired == false) {
                    fired = true;
                    NativeUtils._callback.callback(reqId, 1, "{}");
                }
                reloaded = true;
                // 重新拉取一次广告
                mInterstitialFullAd = new GMInterstitialFullAd(MainActivity.instance, mInterstitialFullUnitId);
                mInterstitialFullAd.loadAd(adSlotInterstitialFull, new GMInterstitialFullAdLoadCallback() {
                    @Override
                    public void onInterstitialFullAdLoad() {

                        Log.d("MainActivity", "onInterstitialFullAdLoad");
                    }

                    @Override
                    public void onInterstitialFullCached() {

                        Log.d("MainActivity", "onInterstitialFullCached");
                    }

                    @Override
                    public void onInterstitialFullLoadFail(AdError adError) {

                        Log.d("MainActivity", "onInterstitialFullLoadFail" + adError.code + adError.message);

                    }
                });
            }

            // Completion and skip are ignored here; unlike the reward ad, the status depends only
            // on close, leaving the app or an error.
            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onSkippedVideo() {

            }

        });
        // Shown only after the listener is attached, as in showRewardAd.
        mInterstitialFullAd.showAd(MainActivity.instance);
    }

    /**
     * Creates one reward ad and one interstitial with the shared slots and starts loading both.
     * Load results are only logged, and reward loads also report an avpull event; the show methods
     * check only for null, so a show can run before loading has finished.
     */
    private void initAdSDK() {
        mttRewardAd =  new GMRewardAd(MainActivity.instance, rewardAdUnitId);
        mttRewardAd.loadAd(rewardAdSlot, new GMRewardedAdLoadCallback() {
            @Override
            public void onRewardVideoAdLoad() {

                Log.d("MainActivity", "onRewardVideoAdLoad");
                NativeUtils.reportLog("avpull", "{\"step:\":\"success\"}");
            }

            @Override
            public void onRewardVideoCached() {

                Log.d("MainActivity", "onRewardVideoCached");
            }

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                Log.d("MainActivity", "onRewardVideoLoadFail" + adError.code + adError.message);
                NativeUtils.reportLog("avpull", "{\"step:\":\"fail\", \"reason\":" + JSONObject.quote(adError.message) + "}");
            }
        });

        // Interstitial load failures are only written to the log, with no analytics event, unlike
        // the reward ad above.
        mInterstitialFullAd = new GMInterstitialFullAd(MainActivity.instance, mInterstitialFullUnitId);
        mInterstitialFullAd.loadAd(adSlotInterstitialFull, new GMInterstitialFullAdLoadCallback() {
            @Override
            public void onInterstitialFullAdLoad() {

                Log.d("MainActivity", "onInterstitialFullAdLoad");
            }

            @Override
            public void onInterstitialFullCached() {

                Log.d("MainActivity", "onInterstitialFullCached");
            }

            @Override
            public void onInterstitialFullLoadFail(AdError adError) {

                Log.d("MainActivity", "onInterstitialFullLoadFail" + adError.code + adError.message);

            }
        });
    }

}
