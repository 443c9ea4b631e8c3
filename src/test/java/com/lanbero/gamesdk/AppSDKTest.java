/*
 * Exercises the AppSDK static facade in Robolectric. It checks that JSON and object configuration
 * end up in the GameSDKConfig held by the GameSDK singleton. It checks that calls come back both
 * through a Reply callback and as JSON to the handler given to initSDK. It also checks that
 * activity lifecycle calls fan out to every processor. Each test starts from the singletons
 * SdkTestBase resets, usually through startSdk. Private state such as the processor list is
 * reached by reflection.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanbero.gamesdk.common.AppSDKAdConfig;
import com.lanbero.gamesdk.common.AppSDKTrackConfig;
import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppSDKTest extends SdkTestBase {

    /**
     * Reads the private mProcs field of the current GameSDK instance, so initialize must have
     * created that instance first; the element type stays unknown because callers only iterate it
     * and read each entry's class.
     */
    private static List<?> processors() throws Exception {
        return (List<?>) field(GameSDK.class, "mProcs").get(GameSDK.getInstance());
    }

    /**
     * Each processor is expected to log under its own simple class name as tag; it passes when any
     * of its lines begins with msg, so a matching line left by an earlier step of the same test
     * also satisfies it.
     */
    private static void assertEveryProcessorLogged(String msg) throws Exception {
        for (Object proc : processors()) {
            String tag = proc.getClass().getSimpleName();
            assertTrue(tag + " " + msg, ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(msg)));
        }
    }

    @Test
    public void initializeFromJsonAppliesEachSectionInTurn() throws Exception {
        // Malformed JSON must leave no GameSDK instance behind, so the valid call that follows
        // builds one from scratch.
        AppSDK.initialize(app, "{not json");
        assertNull(GameSDK.getInstance());

        // The assertions below expect env 1 to map to App_Env_Type_Test and adType 1 to fill
        // GDTAppID but not WxAdAppID; tgaConfig.enableLog false must win over
        // appConfig.isEnableLog true, which holds only if the sections are applied one after
        // another.
        AppSDK.initialize(app, "{\"appConfig\":{\"gameId\":\"g-json\",\"gameVersion\":\"3.1\",\"env\":1,"
                + "\"requestTimeout\":5000,\"isEnableLog\":true},\"wechatConfig\":{\"wechatAppId\":\"wx-1\"},"
                + "\"adConfig\":{\"adAppId\":\"gdt-1\",\"adType\":1,\"preloadRewardVideoSlotIds\":[\"r1\",\"r2\"],"
                + "\"videoAdMaxWaitTime\":7000},\"trackConfig\":{\"TtTrackID\":\"t-1\",\"TtAppName\":\"n-1\"},"
                + "\"tgaConfig\":{\"enableLog\":false},\"qqConfig\":{\"appId\":\"qq-1\"},\"umengConfig\":{\"appId\":\"um-1\"}}");
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        assertEquals("g-json", config.GameID);
        assertEquals("3.1", config.GameVersion);
        assertEquals(GameSDKConfig.App_Env_Type_Test, config.env);
        assertEquals(5000, config.RequestTimeout);
        assertEquals("wx-1", config.WeChatAppID);
        assertEquals("gdt-1", config.GDTAppID);
        assertNull(config.WxAdAppID);
        assertEquals(Arrays.asList("r1", "r2"), config.PreloadRVSlotIDs);
        assertEquals(7000, config.VideoAdMaxWaitTime);
        assertEquals("t-1", config.TTTrackID);
        assertEquals("n-1", config.TTAppName);
        assertEquals(false, config.isEnableLog);
        assertEquals("qq-1", config.QQAppID);

        // initSDK needs a fully set-up activity; its handler pushes every reply string into
        // jsReplies, which jsReply later drains.
        AppSDK.initSDK(Robolectric.buildActivity(Activity.class).setup().get(), jsReplies::add);
        AppSDK.showRewardVideoAd("s1", new Reply<>());
        // With adType 1 the reward video call is answered under the gdt-rewardedvideo action, and
        // that reply must carry -20002.
        assertEquals(-20002, jsReply("gdt-rewardedvideo").meta.errCode);
        // JS messages go straight to GameSDK.onMessage as action JSON, and the device info reply
        // must carry the gameId from appConfig.
        GameSDK.getInstance().onMessage("{\"action\":\"get-devie-info\"}");
        assertEquals("g-json", jsReply("get-devie-info").extra.get("gameId"));
    }

    @Test
    public void theInitCallsEditTheConfigAndTheHandlerSeesEveryReply() throws Exception {
        // The init calls below all edit the GameSDKConfig that initialize built, so one read of it
        // afterwards shows every change.
        startSdk(config("g1"));
        AppSDK.initWechat("wx-2");
        AppSDK.initQQ("qq-2");
        AppSDK.initTgaTrack(false);
        AppSDK.initTrack("t-2", "n-2");
        AppSDKAdConfig ad = new AppSDKAdConfig();
        // adType 6 routes adAppId into GoogleAppID, as the assertion further down expects.
        ad.adType = 6;
        ad.adAppId = "admob-1";
        AppSDK.initAd(ad);
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        assertEquals("g1", config.GameID);
        assertEquals("wx-2", config.WeChatAppID);
        assertEquals("qq-2", config.QQAppID);
        assertEquals(false, config.isEnableLog);
        assertEquals("t-2", config.TTTrackID);
        assertEquals("admob-1", config.GoogleAppID);

        // config is not read again, so this assertion relies on initTrack changing the object
        // fetched earlier in place rather than replacing it.
        AppSDKTrackConfig track = new AppSDKTrackConfig();
        track.TTTrackID = "t-3";
        AppSDK.initTrack(track);
        assertEquals("t-3", config.TTTrackID);
        // The valid JSON with adType 7 sets ApplovinAppID, and the malformed JSON right after must
        // leave it unchanged.
        AppSDK.initAd("{\"adType\":7,\"adAppId\":\"al-1\"}");
        AppSDK.initAd("{\"adType\":");
        assertEquals("al-1", config.ApplovinAppID);
        // The reply now comes under applovin-rewardedvideo, so the later adType replaced the
        // earlier one; jsReply fails by timeout if no such reply arrives.
        AppSDK.showRewardVideoAd("s1", new Reply<>());
        jsReply("applovin-rewardedvideo");

        // The Reply receives the UserInfo while the initSDK handler receives the same login as a
        // user-visitorlogin message, and both must name the same uniqueId.
        Reply<UserInfo> login = new Reply<>();
        AppSDK.visitorLogin(login);
        assertEquals(login.await().value.uniqueId, jsReply("user-visitorlogin").extra.get("uniqueId"));
    }

    @Test
    public void convertsObjectsToJsonAndBackAndSwitchesTheLog() {
        UserInfo user = new UserInfo();
        user.uniqueId = "u1";
        user.loginPlatform = "visitor";
        // The JSON round-trips back to the object by class name, and an unknown class name must
        // give null rather than throw.
        String json = AppSDK.convertToJSON(user);
        UserInfo back = (UserInfo) AppSDK.convertToJavaObject(json, UserInfo.class.getName());
        assertEquals("u1", back.uniqueId);
        assertEquals("visitor", back.loginPlatform);
        assertNull(AppSDK.convertToJavaObject(json, "com.example.NoSuchClass"));

        // With logging off the debug line must not be recorded, and after re-enabling the error
        // line must be, so the tag holds exactly one entry.
        AppSDK.logEnable(false);
        AppSDK.d("LogSwitch", "hidden");
        AppSDK.logEnable(true);
        AppSDK.e("LogSwitch", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("LogSwitch").size());
        assertEquals("1.1.24", AppSDK.sdkVersion());
    }

    @Test
    public void callsForModulesThisBuildLacksGetMinus20002() throws Exception {
        // Every call below must complete its Reply with -20002; Reply.await fails the test if any
        // of them never answers.
        Activity activity = startSdk(config("g1"));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's children are counted first so the test can show that none of these
        // calls left a view attached.
        int children = decor.getChildCount();
        Reply<UserInfo> wechat = new Reply<>();
        Reply<UserInfo> qq = new Reply<>();
        Reply<Object> cross = new Reply<>();
        Reply<Object> wall = new Reply<>();
        Reply<Map> record = new Reply<>();
        Reply<Void> umeng = new Reply<>();
        Reply<Map> reward = new Reply<>();
        Reply<Boolean> fullVideo = new Reply<>();
        Reply<Boolean> realName = new Reply<>();
        AppSDK.bindUserRealNameAuth("Zhang San", "110101199003074477", realName);
        AppSDK.wechatLogin(wechat);
        AppSDK.qqLogin(qq);
        AppSDK.createCrossAd("ads-1", 1, "ch", null, cross);
        AppSDK.getWallTasks(wall);
        AppSDK.startRecordPCM(10, record);
        AppSDK.umengEvent("ev", new HashMap<>(), -1, umeng);
        AppSDK.showRewardVideoAd("s1", reward);
        AppSDK.showFullVideoAd("s2", fullVideo);
        for (Reply<?> reply : Arrays.asList(wechat, qq, cross, wall, record, umeng, reward, fullVideo, realName)) {
            assertEquals(-20002, reply.await().meta.errCode);
        }
        // The value passed as the second argument of bindUserRealNameAuth must appear in no log
        // message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains("110101199003074477")));
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void showLoadingCoversTheActivityUntilHideLoading() throws Exception {
        Activity activity = startSdk(config("g1"));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int children = decor.getChildCount();
        // showLoading appends one FrameLayout holding a ProgressBar to the decor view, so with n
        // children before, the overlay sits at index n.
        AppSDK.showLoading();
        assertEquals(0, jsReply("show_loading").meta.errCode);
        FrameLayout overlay = (FrameLayout) decor.getChildAt(children);
        assertTrue(overlay.getChildAt(0) instanceof ProgressBar);
        AppSDK.hideLoading();
        assertEquals(0, jsReply("hide_loading").meta.errCode);
        assertEquals(children, decor.getChildCount());

        // Two shows followed by a single hide must still leave the decor view at its old child
        // count, so repeated shows cannot leave an overlay behind.
        AppSDK.showLoading();
        AppSDK.showLoading();
        AppSDK.hideLoading();
        jsReply("hide_loading");
        assertEquals(children, decor.getChildCount());
        // Whichever of unbindActivity and hideLoading removes the overlay, the hide must still
        // answer with errCode 0 and the decor view must return to its count.
        AppSDK.showLoading();
        AppSDK.unbindActivity();
        AppSDK.hideLoading();
        assertEquals(0, jsReply("hide_loading").meta.errCode);
        assertEquals(children, decor.getChildCount());
    }

    @Test
    public void backKeyIsLetThroughOnceEveryProcessorAnswered() {
        startSdk(config("g1"));
        List<Boolean> answers = new java.util.ArrayList<>();
        // onBackPressed answers through the callback exactly once, and with the processors
        // startSdk builds that answer is true.
        AppSDK.onBackPressed(answers::add);
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void activityCallsReachEveryProcessor() throws Exception {
        // initSDK must store the activity in the mContainerAct field that BaseCommandProcessor
        // declares, in every processor, and unbindActivity must clear it in each.
        Activity activity = startSdk(config("g1"));
        for (Object proc : processors()) {
            assertEquals(activity, field(BaseCommandProcessor.class, "mContainerAct").get(proc));
        }
        AppSDK.pause(activity);
        assertEveryProcessorLogged("onPause");
        AppSDK.resume(activity);
        assertEveryProcessorLogged("onResume");
        AppSDK.onActivityResult(7, Activity.RESULT_OK, null);
        assertEveryProcessorLogged("onActivityResult");
        AppSDK.unbindActivity();
        for (Object proc : processors()) {
            assertNull(field(BaseCommandProcessor.class, "mContainerAct").get(proc));
        }
    }
}
