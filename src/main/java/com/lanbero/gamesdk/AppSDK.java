/*
 * Static facade that turns each game-facing call into a named action message for the GameSDK
 * singleton, then routes the asynchronous reply back to the caller. Requests that expect an answer
 * go through callBack, which parks the caller's CompletionHandler in a shared map keyed by action
 * and then sends the action. The handler installed by registerGameHandler parses each JSON reply
 * into a Command, runs the parked handler, drops it from the map, and forwards the raw JSON to any
 * custom GameSDKHandler. The map holds one handler per action name, so a second request under a
 * busy action is answered at once with error code 1001. Setup runs through initialize or initSDK
 * first, and the init* methods then edit the config that call installed. Login, payment and
 * promotion-jump flows chain two or three actions, each step starting from the previous reply.
 */
package com.lanbero.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.AdInteractionOption;
import com.lanbero.gamesdk.common.AppSDKAdConfig;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.AppSDKTrackConfig;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.ICallback;
import com.lanbero.gamesdk.common.IObserver;
import com.lanbero.gamesdk.common.NoticeInfo;
import com.lanbero.gamesdk.common.PurchaseTrackData;
import com.lanbero.gamesdk.common.PushEventListener;
import com.lanbero.gamesdk.common.RealNameAuthListener;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.UserTrackData;
import com.lanbero.gamesdk.common.interf.BackPressedSink;
import com.lanbero.gamesdk.common.utils.JsonHelper;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.common.wechat.WeChatShareData;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because the class passes raw Map and CompletionHandler types between callBack, the
 * handler map and the typed wrappers. Every cast from a raw reply map into a typed result goes
 * unchecked.
 */
@SuppressWarnings("unchecked")
public class AppSDK {


    private static final String TAG = "AppSDK";

    /**
     * These values are sent as the "type" entry by launchMiniProgram. Type 0 is also the fallback
     * envVersion when a promotion or wall-task reply names no version.
     */
    public static final int Mini_Program_Type_Release = 0; //正式版
    public static final int Mini_Program_Type_Test = 1;     //测试版
    public static final int Mini_Program_Type_Preview = 2;  //体验版

    /**
     * 登录注册类型
     */
    public static final String VERIFYCODE_LOGIN_TYPE = "login";
    /**
     * These strings are the values sendVerifyCode puts under "verifyCodeType". Only "login" sits
     * above the Javadoc; the other three follow the same pattern.
     */
    public static final String VERIFYCODE_REGISTER_TYPE = "register";
    public static final String VERIFYCODE_BINDING_TYPE = "binding";//绑定
    public static final String VERIFYCODE_RESETPWD_TYPE = "resetPass";//重置密码

    /**
     * 获取OAID，带上回调
     */
    public static void initOaid(Context context, CompletionHandler completionHandler) {
        // Delegates directly, with no action map involved. The handler is passed through
        // untouched, so it is neither blocked by nor recorded in mHandlerMap.
        GameSDK.initMdid(context, completionHandler);
    }

    /**
     * It has no retention annotation, so Java keeps it in class files without exposing it at
     * runtime. It has no members and only marks sendVerifyCode's parameter; nothing checks the
     * value passed.
     */
    public @interface VerifyCodeType {
    }

    /**
     * Source retention means the compiler discards this marker. It documents launchMiniProgram's
     * int parameter but enforces no range.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MiniProgramType {
    }



    /**
     * 移除Action
     */
    private static void removeAction(String action) {
        // Taking an action's entry out frees that action name, so the next callBack under it is
        // sent instead of being rejected with 1001.
        if (null != mHandlerMap && mHandlerMap.size() > 0) {
            mHandlerMap.remove(action);
        }
    }

    /**
     * 初始化SDK
     */
    public static void initSDK(Activity activity, GameSDKHandler gameSDKHandler) {
        //1.初始化SDK
        GameSDK.Prepare(activity);
        //2.初始化接收JS指令通道
        registerGameHandler();
        //3.绑定Activity
        bindActivity(activity);
        // The order above matters: Prepare creates the singleton before registerGameHandler and
        // bindActivity use getInstance(). The custom handler set here is looked up on every reply
        // by the wrapper that registerGameHandler installed. As a result, it still receives
        // forwarded JSON even though it is attached last. A null handler simply skips this step.
        if (gameSDKHandler != null) {
            //设置自定义接口，用于响应JS指令
            GameSDK.getInstance().setGameSDKHandler(
                    gameSDKHandler
            );
        }
    }

    /**
     * 初始化，通过配置对象设置通用配置
     */
    public static void initialize(Context context, AppSDKConfig appSDKConfig) {
        Log.d(TAG, "AppSDK initialize");
        // Builds a fresh GameSDKConfig holding only the fields copied below, plus the SDK version.
        // Settings made earlier through initWechat, initAd, initQQ or initTrack are not carried
        // into this object. For that reason they belong after this call, which is how the JSON
        // initializer orders its sections.
        GameSDKConfig config = new GameSDKConfig();
        config.GameID = appSDKConfig.gameID;
        config.OneKeyAppId = appSDKConfig.oneKeyAppId;
        config.GameVersion = appSDKConfig.gameVersion;
        config.RequestTimeout = appSDKConfig.requestTimeout;
        config.env = appSDKConfig.env;
        config.channel = appSDKConfig.channel;
        config.key = appSDKConfig.key;
        config.isEnableLog = appSDKConfig.isEnableLog;
        config.sdkVersion = GameSDK.SDKVERSION;
        // Prepare must run before getInstance() is used on the next line. The "game-init" message
        // goes out last, so the config and the reply handler are both in place before the SDK
        // starts its own setup.
        GameSDK.Prepare(context);
        GameSDK.getInstance().setConfig(config);
        registerGameHandler();
        GameSDK.getInstance().onMessage("game-init", null);
    }

    /**
     * 初始化，通过json字符串设置通用、微信、广告、精准广告、TGA、QQ、UMeng配置的信息
     */
    public static void initialize(Context context, String appSDKConfigJson) {
        Log.d(TAG, "AppSDK initialize | json=" + appSDKConfigJson);
        try {
            // The parse of the whole string happens before any section below runs. So malformed
            // JSON applies nothing at all and ends in the catch block.
            AppSDKConfig appSDKConfig = new AppSDKConfig();
            appSDKConfig.sdkVersion = GameSDK.SDKVERSION;

            //解析json
            Map<String, Object> map = JsonHelper.toMap(new JSONObject(appSDKConfigJson));

            //通用配置
            if (map.containsKey("appConfig")) {
                // The appConfig section is handled first because initialize installs a new config.
                // Every later section reads gameConfig() and edits that same object.
                Map<String, Object> appConfigMap = SafeMap.transformTo(map, "appConfig", null);

                String gameId = SafeMap.transformTo(appConfigMap, "gameId", null);
                String gameVersion = SafeMap.transformTo(appConfigMap, "gameVersion", null);
                // Missing keys fall back to the given defaults: 0 for requestTimeout and env, null
                // for strings, and false for isEnableLog. For example,
                // {"appConfig":{"gameId":"g1"}} leaves the timeout at 0.
                int requestTimeout = SafeMap.transformTo(appConfigMap, "requestTimeout", 0);
                int env = SafeMap.transformTo(appConfigMap, "env", 0);
                String key = SafeMap.transformTo(appConfigMap, "key", null);
                String channel = SafeMap.transformTo(appConfigMap, "channel", null);
                boolean isEnableLog = SafeMap.transformTo(appConfigMap, "isEnableLog", false);

                appSDKConfig.gameID = gameId;
                appSDKConfig.channel = channel;
                appSDKConfig.gameVersion = gameVersion;
                appSDKConfig.requestTimeout = requestTimeout;
                appSDKConfig.env = env;
                appSDKConfig.key = key;
                appSDKConfig.isEnableLog = isEnableLog;
                // Only the keys read above reach the config through this path. The gameID, channel
                // and other fields stored on appSDKConfig stay available afterwards, for the UMeng
                // channel fallback.
                initialize(context, appSDKConfig);
            }

            //微信
            if (map.containsKey("wechatConfig")) {
                Map<String, Object> wechatConfigMap = SafeMap.transformTo(map, "wechatConfig", null);
                String wechatAppId = SafeMap.transformTo(wechatConfigMap, "wechatAppId", null);
                // A wechatConfig section without "wechatAppId" is skipped entirely rather than
                // writing null into the config.
                if (wechatAppId != null) {
                    initWechat(wechatAppId);
                }
            }

            //广告
            if (map.containsKey("adConfig")) {
                Map<String, Object> adConfigMap = SafeMap.transformTo(map, "adConfig", null);

                ArrayList<String> preloadRewardVideoSlotIds = SafeMap.transformTo(adConfigMap, "preloadRewardVideoSlotIds", null);
                ArrayList<String> preloadFullVideoSlotIds = SafeMap.transformTo(adConfigMap, "preloadFullVideoSlotIds", null);
                String adAppId = SafeMap.transformTo(adConfigMap, "adAppId", null);
                int adType = SafeMap.transformTo(adConfigMap, "adType", 0);
                // Unlike the other ad fields, a missing wait time defaults to -1, not 0. A missing
                // adType defaults to 0, which selects the tt- prefixed actions.
                int videoAdMaxWaitTime = SafeMap.transformTo(adConfigMap, "videoAdMaxWaitTime", -1);
                AppSDKAdConfig appSDKAdConfig = new AppSDKAdConfig();
                appSDKAdConfig.preloadRewardVideoSlotIDs = preloadRewardVideoSlotIds;
                appSDKAdConfig.preloadFullVideoSlotIDs = preloadFullVideoSlotIds;
                appSDKAdConfig.adAppId = adAppId;
                appSDKAdConfig.adType = adType;
                appSDKAdConfig.videoAdMaxWaitTime = videoAdMaxWaitTime;
                initAd(appSDKAdConfig);
            }

            //精准广告
            if (map.containsKey("trackConfig")) {
                Map<String, Object> trackConfigMap = SafeMap.transformTo(map, "trackConfig", null);

                // The JSON keys are "TtTrackID" and "TtAppName", spelled differently from the
                // config fields they fill.
                String TTTrackID = SafeMap.transformTo(trackConfigMap, "TtTrackID", null);
                String TTAppName = SafeMap.transformTo(trackConfigMap, "TtAppName", null);
                AppSDKTrackConfig appSDKTrackConfig = new AppSDKTrackConfig();
                appSDKTrackConfig.TTTrackID = TTTrackID;
                appSDKTrackConfig.TTAppName = TTAppName;
                initTrack(
                        appSDKTrackConfig
                );
            }

            //TGA 上报
            if (map.containsKey("tgaConfig")) {
                Map<String, Object> tgaConfigMap = SafeMap.transformTo(map, "tgaConfig", null);
                boolean enableLog = SafeMap.transformTo(tgaConfigMap, "enableLog", false);
                // initTgaTrack writes the same isEnableLog field that appConfig set. A tgaConfig
                // section therefore overrides appConfig's flag;
                // {"appConfig":{"isEnableLog":true},"tgaConfig":{}} ends with false.
                initTgaTrack(enableLog);
            }

            //QQ
            if (map.containsKey("qqConfig")) {
                Map<String, Object> qqConfigMap = SafeMap.transformTo(map, "qqConfig", null);
                String qqAppId = SafeMap.transformTo(qqConfigMap, "appId", null);
                // Unlike the WeChat section, a missing appId is passed on as null rather than
                // skipped.
                initQQ(qqAppId);
            }

            //UMeng
            if (map.containsKey("umengConfig")) {
                Map<String, Object> umengConfigMap = SafeMap.transformTo(map, "umengConfig", null);
                String umengAppId = SafeMap.transformTo(umengConfigMap, "appId", null);
                String channel = SafeMap.transformTo(umengConfigMap, "umengChannel", null);

                // An empty or missing "umengChannel" falls back to the appConfig channel. That
                // channel is whatever default AppSDKConfig holds when no appConfig section was
                // given.
                if (TextUtils.isEmpty(channel)) {
                    channel = appSDKConfig.channel;
                }

                initUMeng(umengAppId,channel);
            }

        } catch (JSONException e) {
            // Only parse errors are caught here; any setting applied by a section that already ran
            // stays in effect.
            e.printStackTrace();
        }
    }

    /**
     * 显示穿山甲原生模板广告
     */
    public static void showExpressBannerAd() {
        Log.d(TAG, "showExpressBannerAd");
        // The slot id and the banner size are fixed literals here, and the width and height are
        // sent as strings rather than numbers.
        String slotId = "YOUR_EXPRESS_BANNER_SLOT_ID";
        Map<String, String> map = new HashMap<>();
        map.put("slotId", slotId);
        map.put("bannerWidth", "640");
        map.put("bannerHight", "180");
        // The handler only logs. A busy rejection with code 1001, or a failed show, is therefore
        // silent to callers of this method.
        callBack("tt-ad-showexpressbanner", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map value, Command.CommandMeta meta) {
                Log.d(TAG, "Express Banner AD show ");
            }
        });

    }

    /**
     * 开始录音接口
     *
     * @param recTime  录音时长
     * @param callback 回调
     */
    public static void startRecordPCM(int recTime, CompletionHandler<Map> callback) {
        Map<String, Object> extra = new HashMap<>();
        // The reply handler keeps the "start_recorder" entry after each reply, so this callback
        // can fire more than once. Because the entry stays, a second startRecordPCM before
        // stop_recorder or err_recorder arrives is rejected with 1001.
        extra.put("recTime", recTime);
        callBack("start_recorder", extra, callback);
    }

    /**
     * 停止录音
     */
    public static void stopRecordPCM() {
        // Sent without a handler. When the "stop_recorder" reply comes back, the dispatcher
        // removes the long-lived "start_recorder" entry, which lets recording start again.
        GameSDK.getInstance().onMessage("stop_recorder", null);
    }

    /**
     * 获取同盾 blackBox
     */
    public static void getBlackBox() {
        Log.d(TAG, "getBlackBox");
        callBack("tongdun-blackbox", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map value, Command.CommandMeta meta) {
                // The blackBox value is only logged; nothing is returned to the caller.
                if (value != null && value.containsKey("blackBox")) {
                    String blackBox = (String) value.get("blackBox");
                    Log.d(TAG, blackBox);
                }
            }
        });
    }

    /**
     * 初始化接收JS指令通道
     */
    public static void registerGameHandler() {
        Log.d(TAG, "registerGameHandler");
        // Installs the single dispatcher for all replies. Every CompletionHandler parked by
        // callBack is completed from here, so calling initialize or initSDK first is required for
        // any callback to fire.
        GameSDK.getInstance().registerHandler(new GameSDKHandler() {
            @Override
            public void sendMsg(String jsonString) {
                Log.d(TAG, "JS s sendMsg" + jsonString);
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Jackson maps the reply's JSON into a Command. On an IOException no handler
                    // runs or is removed, but the raw JSON is still forwarded below.
                    Command command = mapper.readValue(jsonString, Command.class);
                    CompletionHandler completionHandler;
                    // The lookup uses the reply's action name, so a reply is matched to whichever
                    // handler is parked under that name, not to a specific request.
                    completionHandler = mHandlerMap.get(command.action);
                    if (null != completionHandler) {
                        try {
                            // The handler runs before its entry is removed. A handler that calls
                            // callBack again with the same action therefore gets the 1001 busy
                            // reply; the chained flows in this class always switch to a different
                            // action for that reason. Any Throwable is caught so that the removal
                            // and the forwarding still happen.
                            completionHandler.completed(command.extra, command.meta);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // 开始、停止录音，添加特殊处理
                    if ("cross-ad-changed".equals(command.action)) {
                        //do nothing
                    } else if ("start_recorder".equals(command.action)) {
                        //do nothing
                    } else if ("stop_recorder".equals(command.action) || "err_recorder".equals(command.action)) {
                        // Both the normal stop and the error case end a recording session. They
                        // clear the long-lived start_recorder entry along with their own.
                        Log.d(TAG, "接收到 REQ_ACTION_STOP_RECORDER 消息");
                        mHandlerMap.remove("start_recorder");
                        mHandlerMap.remove(command.action);
                    } else {
                        // Every other action is one-shot: the entry is dropped after its first
                        // reply. "cross-ad-changed" and "start_recorder" are kept above so they
                        // can deliver repeated events.
                        mHandlerMap.remove(command.action);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The custom handler receives every reply's raw JSON, including ones with no
                // parked handler and ones that failed to parse.
                if (GameSDK.getInstance().getGameSDKHandler() != null) {
                    GameSDK.getInstance().getGameSDKHandler().sendMsg(jsonString);
                }
            }
        });
    }

    /**
     * SDK activity生命周期管理功能使用
     */
    public static void pause(Activity activity) {
        // Lifecycle calls are ignored when the singleton is null, whereas most other methods call
        // getInstance() without this guard.
        if (null != GameSDK.getInstance()) {
            Log.d(TAG, "AppSDK pause");
            GameSDK.getInstance().onPauseActivity(activity);
        }
    }

    public static void resume(Activity activity) {
        if (null != GameSDK.getInstance()) {
            Log.d(TAG, "AppSDK resume");
            GameSDK.getInstance().onResumeActivity(activity);
        }
    }

    /**
     * Binding happens in initSDK as well; calling it again passes the new Activity through to the
     * SDK.
     */
    public static void bindActivity(Activity activity) {
        if (null != GameSDK.getInstance()) {
            Log.d(TAG, "AppSDK bindActivity");
            GameSDK.getInstance().bindActivity(activity);
        }
    }

    public static void unbindActivity() {
        if (null != GameSDK.getInstance()) {
            Log.d(TAG, "AppSDK unbindActivity");
            GameSDK.getInstance().unbindActivity();
        }
    }

    /**
     * 转发Activity返回结果
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "AppSDK onActivityResult | requestCode =" + requestCode + " | resultCode=" + resultCode);
        // Unlike pause and resume, there is no null guard here, so the SDK must be initialized
        // first.
        GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取SDK版本号
     */
    public static String sdkVersion() {
        Log.d(TAG, "AppSDK sdkVersion | sdkVersion =" + GameSDK.SDKVERSION);
        return GameSDK.SDKVERSION;
    }

    /**
     * 判断设备是否已有录制记录
     */
    public static boolean isHaveRecord() {
        // This is a synchronous query. Any result that is not a Boolean, including null, is
        // reported as false.
        Object rs = GameSDK.getInstance().onSyncMessage("check_device_records", null);
        if (rs instanceof Boolean) {
            Log.d(TAG, "AppSDK isHaveRecord | isHaveRecord =" + rs);
            return (boolean) rs;
        }
        Log.d(TAG, "AppSDK isHaveRecord | isHaveRecord =" + false);
        return false;
    }

    /**
     * 获取当前登陆用户信息
     */
    public static UserInfo getUserInfo() {
        Log.d(TAG, "AppSDK getUserInfo");
        // Returns null when no user is logged in or when the synchronous reply is not a UserInfo.
        // Several methods below rely on that null.
        Object rs = GameSDK.getInstance().onSyncMessage("user-getuserinfo", null);
        if (rs instanceof UserInfo) {
            return (UserInfo) rs;
        }
        return null;
    }

    /**
     * 获取IMEI
     */
    public static String getIMEI() {
        Log.d(TAG, "getIMEI");
        // The caller gets an empty string, never null, when the reply is not a String.
        Object rs = GameSDK.getInstance().onSyncMessage("user-getIMEI", null);
        if (rs instanceof String) {
            String imei = (String) rs;
            Log.d(TAG, "AppSDK getIMEI | imei=" + imei);
            return imei;
        }
        Log.d(TAG, "AppSDK getIMEI | imei=null");
        return "";
    }

    /**
     * 获取GM系统的缓存信息
     */
    public static void getNoticeInfo(int tp, String p1, String p2, String p3,
                                     CompletionHandler<NoticeInfo> completionHandler) {
        Log.d(TAG, "getNoticeInfo");
        Map<String, Object> extra = new HashMap<>();
        // "tp" is always sent; p1 to p3 are left out of the map when null, rather than being sent
        // as null values.
        extra.put("tp", tp);
        if (p1 != null) {
            extra.put("p1", p1);
        }
        if (p2 != null) {
            extra.put("p2", p2);
        }
        if (p3 != null) {
            extra.put("p3", p3);
        }
        callBack("get-notice-info", extra, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                // A null reply map, as with a busy rejection or a failure, reaches the caller as a
                // null NoticeInfo together with the meta, which carries the error.
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    NoticeInfo info = NoticeInfo.transFormToNoticeInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 账号id
     */
    public static void setUserAccountId(String accountId) {
        Log.d(TAG, "setUserAccountId:" + accountId);
        Map<String, Object> extra = new HashMap<>();
        extra.put("userAccountId", accountId);
        // The reply is only logged. Callers get no notice of success or of a 1001 rejection.
        callBack("user_account_id", extra, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                if (null == map) return;
                Log.d(TAG, "设置成功");
            }
        });
    }

    /**
     * 获取微信分享的信息
     */
    public static void getWxShareData(CompletionHandler<WeChatShareData> completionHandler) {
        Log.d(TAG, "getWxShareData:");
        callBack("wx-share-get-data", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                // The reply map is converted into a WeChatShareData; null stays null so the caller
                // can read the error from meta.
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    WeChatShareData data = WeChatShareData.transFormToWeChatShareData(map);
                    completionHandler.completed(data, meta);
                }
            }
        });
    }

    /**
     * 登录
     */
    public static void tryLogin(CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "tryLogin");
        // This is a single step: the reply map is converted into UserInfo, or null is passed with
        // the meta on failure.
        callBack("user-tokenlogin", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 游客登录
     */
    public static void visitorLogin(CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "visitorLogin");
        // This follows the same single-step pattern as tryLogin, under its own action name, so the
        // two can be pending at the same time.
        callBack("user-visitorlogin", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 手机号登录，事先需要获取验证码
     */
    public static void mobileLogin(String mobile, String smsCode, CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "mobileLogin");
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("smsCode", smsCode);
        // The mobile number is logged but the SMS code is masked.
        Log.d(TAG, "AppSDK mobileLogin | mobile=" + mobile + " | smsCode=***");
        callBack("user-mobile-login", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    completionHandler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 发送验证码
     */
    public static void sendVerifyCode(String account, @VerifyCodeType String verifyCodeType, CompletionHandler<Void> handler) {
        Log.d(TAG, "sendVerifyCode");
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("verifyCodeType", verifyCodeType);
        Log.d(TAG, "AppSDK mobileLogin | account=" + account + " | verifyCodeType=" + verifyCodeType);
        // The caller's handler is parked directly. It receives whatever the reply carries,
        // typically only the meta, since it is typed Void.
        callBack("user-send-verify-code", map, handler);
    }

    /**
     * 账号密码登录
     */
    public static void accountLogin(String accountName, String accountPwd, CompletionHandler<UserInfo> handler) {
        Log.d(TAG, "accountLogin");
        Map<String, String> map = new HashMap<>();
        map.put("accountName", accountName);
        map.put("accountPwd", accountPwd);
        // The password is masked in the log; the account name is not.
        Log.d(TAG, "AppSDK mobileLogin | accountName=" + accountName + " | accountPwd=***");
        callBack("user-account-login", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                if (null == map) {
                    handler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    handler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 验证码注册
     */
    public static void accountRegister(String accountName, String accountPwd, String smsCode, CompletionHandler<UserInfo> handler) {
        Log.d(TAG, "accountRegister");
        Map<String, String> map = new HashMap<>();
        map.put("accountName", accountName);
        map.put("accountPwd", accountPwd);
        // The registration reply is converted to UserInfo just like a login, so a successful
        // registration also yields the new user.
        map.put("smsCode", smsCode);
        Log.d(TAG, "AppSDK mobileLogin | accountName=" + accountName + " | accountPwd=*** | smsCode=***");
        callBack("user-account-register", map, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                if (null == map) {
                    handler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    handler.completed(info, meta);
                }
            }
        });
    }

    /**
     * 重置密码
     */
    public static void resetAccountPassword(String oldPassword, String newPassword, CompletionHandler<Void> handler) {
        Log.d(TAG, "resetAccountPassword");
        Map<String, String> map = new HashMap<>();
        map.put("oldPwd", oldPassword);
        map.put("newPwd", newPassword);
        Log.d(TAG, "AppSDK mobileLogin | oldPassword=*** | newPassword=***");
        // Both passwords are masked. The handler is parked directly, so a busy rejection reaches
        // it as a null value with code 1001.
        callBack("user-account-reset-pwd", map, handler);
    }

    /**
     * 找回密码
     */
    public static void retrieveAccountPassword(String accountName, String smsCode, String newPassword, CompletionHandler<Void> handler) {
        Log.d(TAG, "retrieveAccountPassword");
        Map<String, String> map = new HashMap<>();
        map.put("accountName", accountName);
        // The caller's smsCode is sent under the key "verifyCode", not "smsCode" as in
        // mobileLogin.
        map.put("verifyCode", smsCode);
        map.put("newPwd", newPassword);
        Log.d(TAG, "AppSDK mobileLogin | accountName=" + accountName + " | verifyCode=*** | newPassword=***");
        callBack("user-account-retri-pwd", map, handler);
    }

    /**
     * SDK 切换用户
     */
    public static void switchUser(String uniqueId, CompletionHandler<Void> completionHandler) {
        Log.d(TAG, "switchUser");
        Map<String, String> map = new HashMap<>();
        map.put("uniqueId", uniqueId);
        Log.d(TAG, "AppSDK mobileLogin | uniqueId=" + uniqueId);
        // Whatever the reply carries, the caller always receives a null value; success or failure
        // can only be read from meta.
        callBack("switch-user", map, new CompletionHandler<Object>() {
            @Override
            public void completed(Object o, Command.CommandMeta meta) {
                completionHandler.completed(null, meta);
            }
        });

    }

    /**
     * 初始化微信
     */
    public static void initWechat(String wxAppID) {
        Log.d(TAG, "initWechat:" + wxAppID);
        // This is a read-modify-write on the config that initialize installed, so calling
        // initialize afterwards would rebuild the config without this id.
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.WeChatAppID = wxAppID;
        GameSDK.getInstance().setConfig(config);
        Log.d(TAG, "AppSDK initWechat | id=" + wxAppID);
    }

    /**
     * 检查是否安装微信
     */
    public static boolean isWxAppInstalled() {
        Log.d(TAG, "isWxAppInstalled");
        // This is a synchronous query. The Boolean reply is returned as is, so a false reply
        // returns false as well; any non-Boolean result also counts as false.
        Object isInstalled = GameSDK.getInstance().onSyncMessage("wx-isinstalled", null);
        if (isInstalled instanceof Boolean) {
            Log.d(TAG, "AppSDK isWxAppInstalled | 安装");
            Log.d(TAG, "微信安装");
            return (boolean) isInstalled;
        }
        Log.d(TAG, "AppSDK isWxAppInstalled | 未安装");
        Log.d(TAG, "微信未安装");
        return false;
    }

    /**
     * 微信登录
     */
    public static void wechatLogin(CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "AppSDK wechatLogin");
        // Login takes two steps: "wx-getcode" obtains an authorization code, then "user-codelogin"
        // exchanges it for a user. A failure in either step reaches the caller as a null user with
        // that step's meta.
        callBack("wx-getcode", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map value, Command.CommandMeta meta) {
                Log.d(TAG, "WechatLogin Completed");
                if (value == null) {
                    Log.d(TAG, "getCode error");
                    Log.d(TAG, "Meta errMsg = " + meta.errMsg + " errCode = " + meta.errCode);
                    completionHandler.completed(null, meta);
                    return;
                }

                String code = (String) value.get("code");
                Map<String, String> map = new HashMap<>();
                map.put("code", code);
                // "tp" tells the shared code-login action which platform issued the code.
                // googleLogin and qqLogin use the same action with other tp values, so only one of
                // these logins can be in flight at a time.
                map.put("tp", "app-we");
                // The nested call uses a different action from the one still being completed. That
                // avoids the busy rejection the dispatcher would give while "wx-getcode" is still
                // parked.
                callBack("user-codelogin", map, new CompletionHandler<Map>() {
                    @Override
                    public void completed(Map map, Command.CommandMeta meta) {
                        Log.d(TAG, "WechatLogin user-codelogin");
                        if (map == null) {
                            Log.d(TAG, "login request error");
                            completionHandler.completed(null, meta);
                            return;
                        }
                        UserInfo info = UserInfo.transFormToUserInfo(map);
                        completionHandler.completed(info, meta);
                    }
                });
            }
        });
    }

    /**
     * 微信小游戏跳转到小程序
     */
    public static void launchMiniProgram(String wechatID, String path, @MiniProgramType int type,
                                         CompletionHandler handler) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("wechatID", wechatID);
        extra.put("path", path);
        // The type is sent as an int. The clickCrossAd and goWallTask flows feed it from the
        // reply's "envVersion", defaulting to 0.
        extra.put("type", type);
        Log.d(TAG, "AppSDK launchMiniProgram | wechatID=" + wechatID + " |path =" + path + " |type=" + type);
        callBack("wx-jump-miniprogram", extra, handler);
    }

    /**
     * 微信文本分享
     */
    public static void wechatTextShare(String text, String from, int scene,
                                       CompletionHandler handler) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("text", text);
        extra.put("scene", scene);
        extra.put("from", from);
        Log.d(TAG, "AppSDK wechatTextShare | text=" + text + " |scene =" + scene);
        // "from" is sent but left out of the log line.
        callBack("wx-share-text", extra, handler);
    }

    /**
     * 微信图片分享
     */
    public static void wechatImgShare(Bitmap bitmap, String from, int scene,
                                      CompletionHandler handler) {
        Map<String, Object> extra = new HashMap<>();
        // The Bitmap object itself goes into the message map, so this action is sent in-process
        // through onMessage rather than as JSON.
        extra.put("bitmap", bitmap);
        extra.put("scene", scene);
        extra.put("from", from);
        callBack("wx-share-img", extra, handler);
    }

    /**
     * 微信传base64的图片分享
     */
    public static void wechatImgShareByBase64(String imgBase64, int scene,
                                              CompletionHandler handler) {
        Map<String, Object> extra = new HashMap<>();
        extra.put("imgBase64", imgBase64);
        extra.put("scene", scene);
        Log.d(TAG, "AppSDK wechatImgShareByBase64 | imgBase64=" + imgBase64 + " |scene =" + scene);
        // This shares the "wx-share-img" action with wechatImgShare but sends "imgBase64" instead
        // of "bitmap". Because of that shared name, only one image share from either method can be
        // pending at a time.
        callBack("wx-share-img", extra, handler);
    }

    /**
     * 微信传本地图片地址的图片分享
     */
    public static void wechatImgPathShare(String imgPath, String from, int scene,
                                          CompletionHandler handler) {
        Map<String, Object> extra = new HashMap<>();
        // The image is given as a file path, under its own action, so it does not compete with the
        // other image shares.
        extra.put("imgPath", imgPath);
        extra.put("scene", scene);
        extra.put("from", from);
        Log.d(TAG, "AppSDK wechatImgPathShare | imgPath=" + imgPath + " |scene =" + scene);
        callBack("wx-share-imgpath", extra, handler);
    }

    /**
     * 微信链接分享
     */
    public static void wechatUrlShare(String url, String from, String title, String desc, Bitmap bitmap, int scene,
                                      CompletionHandler handler) {
        // Both URL-share variants use "wx-share-url", so one pending URL share blocks the other
        // variant too.
        Map<String, Object> extra = new HashMap<>();
        extra.put("url", url);
        extra.put("title", title);
        extra.put("description", desc);
        extra.put("bitmap", bitmap);
        extra.put("scene", scene);
        extra.put("from", from);
        callBack("wx-share-url", extra, handler);
    }

    /**
     * 微信链接分享，只传入base64的图片即可
     */
    public static void wechatUrlShare(String url, String title, String desc, String imgBase64, int scene,
                                      CompletionHandler handler) {
        // This variant sends no "from" entry, unlike the Bitmap variant.
        Map<String, Object> extra = new HashMap<>();
        extra.put("url", url);
        extra.put("title", title);
        extra.put("description", desc);
        extra.put("imgBase64", imgBase64);
        extra.put("scene", scene);
        Log.d(TAG, "AppSDK wechatUrlShare | url=" + url + " |title =" + title +
                " |description=" + desc + " |imgBase64 =" + imgBase64 + " |scene =" + scene);
        callBack("wx-share-url", extra, handler);
    }

    /**
     * 创建订单
     */
    private static void createOrder(Map extra, CompletionHandler handler) {
        // Both wxPay and aliPay create orders through this single "app-pay" action. A second
        // payment of either kind started before the first order reply is rejected with 1001.
        callBack("app-pay", extra, handler);
    }

    /**
     * 微信支付
     */
    public static void wxPay(PayData payData, CompletionHandler completionHandler) {
        // Payment takes three steps: create the order, run the "wx-pay" action with the order's
        // payment block, then query "order-status". The caller's handler is completed only by the
        // last step that runs.
        Map<String, String> extra = new HashMap<>();
        extra.put("goodsId", payData.goodsId);
        extra.put("ext", payData.ext);
        extra.put("payType", "wxPay");
        Log.d(TAG, "AppSDK wxPay | goodsId=" + payData.goodsId + " |ext =" + payData.ext + " |payType=" + "wxPay");
        createOrder(extra, new CompletionHandler<Map>() {
            @Override
            public void completed(Map orderInfo, Command.CommandMeta meta) {
                Log.d(TAG, "payCompletionHandler " + orderInfo + " : " + meta);
                if (null == orderInfo) {
                    completionHandler.completed(null, meta);
                } else {
                    // If the order reply lacks "wxPayInfo", an empty map is sent to "wx-pay"
                    // rather than null.
                    Map wxPayMap = SafeMap.transformTo(orderInfo, "wxPayInfo", new HashMap());
                    callBack("wx-pay", wxPayMap, new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map value, Command.CommandMeta meta) {
                            Log.d(TAG, "checkCompletionHandler " + value + " : " + meta);
                            // The flow goes on to the status check when meta is null, errCode is
                            // 0, or errCode is -20010. For example, a -20010 reply still verifies
                            // the order, while a -2 reply ends the flow with a null value.
                            if (null == meta || meta.errCode == 0 || meta.errCode == -20010) {//验证支付状态
                                // The whole order reply, not just its payment block, is sent as
                                // the status query. The caller's handler is parked directly, so it
                                // receives the status reply map.
                                callBack("order-status", orderInfo, completionHandler);
                            } else {
                                completionHandler.completed(null, meta);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 微信支付，通过json字符串
     */
    public static void wxPay(String payDataJSON,
                             CompletionHandler<Map<String, Object>> handler) {
        Log.d(TAG, "AppSDK wxPay | payDataJSON=" + payDataJSON);
        PayData payData = PayData.transform(payDataJSON);
        // PayData.transform yields null for text that is not valid JSON. The caller then gets a
        // locally built meta with code -10000 and no message is sent.
        if (payData == null) {
            Command.CommandMeta meta = new Command.CommandMeta();
            meta.errCode = -10000;
            meta.errMsg = "payData format invalid";
            handler.completed(null, meta);
        } else {
            wxPay(payData, handler);
        }
    }

    /**
     * 支付宝支付，通过json字符串
     */
    public static void aliPay(String payDataJSON,
                              CompletionHandler<Map<String, Object>> handler) {
        Log.d(TAG, "AppSDK aliPay | payDataJSON=" + payDataJSON);
        // This mirrors the JSON wxPay: an invalid payload is answered locally with -10000;
        // otherwise it goes to the PayData overload below.
        PayData payData = PayData.transform(payDataJSON);
        if (payData == null) {
            Command.CommandMeta meta = new Command.CommandMeta();
            meta.errCode = -10000;
            meta.errMsg = "payData format invalid";
            handler.completed(null, meta);
        } else {
            aliPay(payData, handler);
        }
    }

    /**
     * 支付宝支付
     */
    public static void aliPay(PayData payData, CompletionHandler completionHandler) {
        // This follows the same three-step chain as wxPay, with two differences. The payment step
        // gets only the "aliPayInfo" string, wrapped under "orderInfo". And only errCode 0 or a
        // null meta leads on to "order-status".
        Map<String, String> extra = new HashMap<>();
        extra.put("goodsId", payData.goodsId);
        extra.put("ext", payData.ext);
        extra.put("payType", "aliPay");
        createOrder(extra, new CompletionHandler<Map>() {
            @Override
            public void completed(Map orderMsg, Command.CommandMeta meta) {
                Log.d(TAG, "payCompletionHandler " + orderMsg + " : " + meta);

                if (orderMsg == null) {
                    completionHandler.completed(null, meta);
                } else {
                    String info = "aliPayInfo";
                    // A missing "aliPayInfo" is sent on as a null "orderInfo" value rather than
                    // stopping the flow.
                    String aliPayInfo = SafeMap.transformTo(orderMsg, info, null);
                    Map<String, String> orderInfo = new HashMap<>();
                    orderInfo.put("orderInfo", aliPayInfo);
                    callBack("ali-pay", orderInfo, new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map value, Command.CommandMeta meta) {
                            Log.d(TAG, "checkCompletionHandler " + value + " : " + meta);
                            if (meta == null || meta.errCode == 0) {
                                callBack("order-status", orderMsg, completionHandler);
                            } else {
                                completionHandler.completed(null, meta);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 展示缓冲动画
     */
    public static void showLoading() {
        Log.d(TAG, "AppSDK showLoading");
        // Sent without a handler, so it never takes part in the busy check.
        GameSDK.getInstance().onMessage("show_loading", null);
    }

    /**
     * 隐藏 loading 框
     */
    public static void hideLoading() {
        Log.d(TAG, "AppSDK hideLoading");
        GameSDK.getInstance().onMessage("hide_loading", null);
    }

    /**
     * Activity的返回回调
     */
    public static void onBackPressed(BackPressedSink back) {
        // The sink is handed to the SDK only when the singleton exists; otherwise the back press
        // is ignored here.
        if (null != GameSDK.getInstance()) {
            GameSDK.getInstance().onBackPressed(back);
        }
    }

    /**
     * 初始化广告
     */
    public static void initAd(AppSDKAdConfig adConfig) {
        // This is a read-modify-write on the current config, the same as initWechat. The ad type
        // is also kept in currentAdType for later show and hide calls.
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.PreloadRVSlotIDs = adConfig.preloadRewardVideoSlotIDs;
        config.PreloadFSVSlotIDs = adConfig.preloadFullVideoSlotIDs;
        config.VideoAdMaxWaitTime = adConfig.videoAdMaxWaitTime;
        currentAdType = adConfig.adType;
        // The adType chooses which config field receives adAppId. For example, adType 3 writes
        // VivoAppID. An unknown type such as 9 writes no app id, yet the later show methods still
        // route it to the tt- actions.
        switch (currentAdType) {
            case 0: // 穿山甲
                config.WxAdAppID = adConfig.adAppId;
                break;
            case 1:// 广点通
                config.GDTAppID = adConfig.adAppId;
                break;
            case 2:// 小米
                config.XiaomiAppID = adConfig.adAppId;
                break;
            case 3:// VIVO
                config.VivoAppID = adConfig.adAppId;
                break;
            case 4:
                config.a4399AppID = adConfig.adAppId;
                break;
            case 5:
                config.OppoAppID = adConfig.adAppId;
                break;
            case 6:// AdMob
                config.GoogleAppID = adConfig.adAppId;
                break;
            case 7:// Applovin
                config.ApplovinAppID = adConfig.adAppId;
                break;
            default:
                break;
        }
        GameSDK.getInstance().setConfig(config);
    }

    /**
     * 初始化广告，通过json字符串
     */
    public static void initAd(String adConfigJson) {
        Log.d(TAG, "AppSDK initAd | appSDKConfig=" + adConfigJson);
        AppSDKAdConfig adConfig = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Jackson fills an AppSDKAdConfig from the JSON. Any exception leaves adConfig null,
            // so malformed input changes nothing.
            adConfig = mapper.readValue(adConfigJson, AppSDKAdConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != adConfig) {
            initAd(adConfig);
        }
    }
    /*
     * 广告开始
     * */

    private static int currentAdType;

    /**
     * currentAdType, declared just above, defaults to 0 until initAd runs; this helper and the
     * ones below turn it into action names. Here type 6 gives "google-rewardedvideo", and 0 or any
     * unlisted value gives "tt-ad-rewardedvideo".
     */
    private static String getVideoAdActionByType(int type) {
        Log.d(TAG, "AppSDK getVideoAdActionByType | adType=" + type);
        switch (type) {
            case 1:
                return "gdt-rewardedvideo";
            case 2:
                return "xiaomi-rewardedvideo";
            case 3:
                return "vivo-rewardedvideo";
            case 4:
                return "4399-ad-rewardedvideo";
            case 5:
                return "oppo-rewardedvideo";
            case 6:
                return "google-rewardedvideo";
            case 7:
                return "applovin-rewardedvideo";
            default:
                return "tt-ad-rewardedvideo";
        }
    }

    /**
     * This uses the same type numbering as the reward-video mapping. For example, type 2 gives
     * "xiaomi-showbanner", and any unlisted type falls to "tt-ad-showbanner".
     */
    private static String getShowBannerAdActionByType(int type) {
        Log.d(TAG, "AppSDK getShowBannerAdActionByType | adType=" + type);
        switch (type) {
            case 1:
                return "gdt-showbanner";
            case 2:
                return "xiaomi-showbanner";
            case 3:
                return "vivo-showbanner";
            case 4:
                return "4399-ad-showbanner";
            case 5:
                return "oppo-showbanner";
            case 6:
                return "google-showbanner";
            case 7:
                return "applovin-showbanner";
            default:
                return "tt-ad-showbanner";
        }
    }

    /**
     * Hiding must use the same type as showing, so changing currentAdType between the two calls
     * would send the hide to a different action.
     */
    private static String getHideBannerAdActionByType(int type) {
        Log.d(TAG, "AppSDK getHideBannerAdActionByType | adType=" + type);
        switch (type) {
            case 1:
                return "gdt-hidebanner";
            case 2:
                return "xiaomi-hidebanner";
            case 3:
                return "vivo-hidebanner";
            case 4:
                return "4399-ad-hidebanner";
            case 5:
                return "oppo-hidebanner";
            case 6:
                return "google-hidebanner";
            case 7:
                return "applovin-hidebanner";
            default:
                return "tt-ad-hidebanner";
        }
    }

    /**
     * Types 1 to 3 use "-show-interaction" suffixes, while types 4 to 7 and the default use
     * "-ad-interaction".
     */
    private static String getShowInteractionAdActionByType(int type) {
        Log.d(TAG, "AppSDK getShowInteractionAdActionByType | adType=" + type);
        switch (type) {
            case 1:
                return "gdt-show-interaction";
            case 2:
                return "xiaomi-show-interaction";
            case 3:
                return "vivo-show-interaction";
            case 4:
                return "4399-ad-interaction";
            case 5:
                return "oppo-ad-interaction";
            case 6:
                return "google-ad-interaction";
            case 7:
                return "applovin-ad-interaction";
            default:
                return "tt-ad-interaction";
        }
    }

    /**
     * Only type 1 has its own splash action; every other type, including 2 to 7, uses
     * "tt-ad-splash".
     */
    private static String getShowSplashAdActionByType(int type) {
        Log.d(TAG, "AppSDK getShowSplashAdActionByType | adType=" + type);
        switch (type) {
            case 1:
                return "gdt-splash-ad";
            default:
                return "tt-ad-splash";
        }
    }


    /**
     * 显示广告
     */
    public static void showRewardVideoAd(String slotId, final CompletionHandler<Map> completionHandler) {
        Log.d(TAG, "AppSDK showRewardVideoAd | slotID=" + slotId);
        String actionName = getVideoAdActionByType(currentAdType);

        Map<String, Object> params = new HashMap<>();
        params.put("slotId", slotId);
        // The loading overlay is shown before the request and hidden in the reply. A busy
        // rejection also completes the handler, so the overlay is cleared in that case too.
        showLoading();
        callBack(actionName, params, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                hideLoading();
                completionHandler.completed(map, meta);
            }
        });
    }

    public static void showFullVideoAd(String slotId, final CompletionHandler<Boolean> completionHandler) {
        Log.d(TAG, "AppSDK showFullVideoAd | slotID=" + slotId);
        // The action is fixed and does not follow currentAdType, unlike the reward-video path.
        String actionName = "tt-ad-fullscreenvideo";
        Map<String, String> param = new HashMap<>();
        param.put("slotId", slotId);
        showLoading();
        callBack(actionName, param, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                hideLoading();
                if (null == map) {
                    completionHandler.completed(null, meta);
                } else {
                    // A reply map without "isPlayFinish" reports false, while a null map reports
                    // null. Callers can therefore tell a finished-false reply from a failure.
                    Boolean success = false;
                    if (map.containsKey("isPlayFinish")) {
                        success = (Boolean) map.get("isPlayFinish");
                    }
                    completionHandler.completed(success, meta);
                }
            }
        });
    }


    /**
     * 显示轮播图
     */
    public static void showBannerAd(String slotId, Map<String, Number> style, CompletionHandler handler) {
        Log.d(TAG, "AppSDK showBannerAd | slotID=" + slotId);
        // The action is chosen from currentAdType at call time. A style map of numbers is passed
        // along, and the SDK is sent "adSize" 2 every time.
        String actionName = getShowBannerAdActionByType
                (currentAdType);
        Map<String, Object> map = new HashMap<>();
        map.put("slotId", slotId);
        map.put("style", style);
        // 固定值
        map.put("adSize", 2);
        callBack(actionName, map, handler);
    }

    /**
     * 隐藏轮播图
     */
    public static void hideBannerAd(CompletionHandler handler) {
        Log.d(TAG, "AppSDK hideBannerAd");
        // No parameters are sent; the hide action alone identifies which provider's banner to
        // remove.
        callBack(getHideBannerAdActionByType(currentAdType), null, handler);
    }

    /**
     * 显示插页广告
     *
     * @param slotId                      广告点
     * @param adInteractionOption(静音和自动播放的配置)
     */
    public static void showInteractionAd(String slotId, final AdInteractionOption adInteractionOption,
                                         CompletionHandler handler) {
        Log.d(TAG, "AppSDK showInteractionAd | slotID=" + slotId);
        String action = getShowInteractionAdActionByType(currentAdType);
        Map<String, Object> map = new HashMap<>();
        map.put("slotId", slotId);
        // The mute and auto-play flags are sent only when options are given. Without options the
        // keys are absent rather than false.
        if (adInteractionOption != null) {
            map.put("mute", adInteractionOption.isMute);
            map.put("isAutoPlay", adInteractionOption.isAutoPlay);
        }
        callBack(action, map, handler);
    }

    public static void showInteractionAd(String slotId, CompletionHandler handler) {
        Log.d(TAG, "AppSDK showInteractionAd | slotID=" + slotId);
        // This overload forwards a null option, so no mute or auto-play keys are sent.
        showInteractionAd(slotId, null, handler);
    }


    /**
     * 开屏广告
     */
    public static void showSplashAd(String slotId, CompletionHandler handler) {
        Log.d(TAG, "AppSDK showSplashAd | slotID=" + slotId);
        Map<String, String> map = new HashMap<>();
        map.put("slotId", slotId);
        // The action follows currentAdType through the splash mapping, so only type 1 differs from
        // the default.
        callBack(getShowSplashAdActionByType(currentAdType), map, handler);
    }

    /**
     * 显示自渲染模板广告
     */
    public static void showNativeExpressAd(String slotId, Map<String, Number> style,
                                           CompletionHandler handler) {
        Log.d(TAG, "AppSDK showNativeExpressAd | slotID=" + slotId);
        Map<String, Object> map = new HashMap<>();
        map.put("slotId", slotId);
        map.put("style", style);
        // The native express and unified video ads use fixed "gdt-" actions whatever currentAdType
        // holds.
        callBack("gdt-native-express", map, handler);
    }

    /**
     * 关闭自渲染模板广告
     */
    public static void hideNativeExpressAd() {
        Log.d(TAG, "AppSDK hideNativeExpressAd");
        // A null handler is stored in the map. Since callBack treats a null entry as free, this
        // action never blocks a later call.
        callBack("gdt-native-express-close", null, null);
    }

    /**
     * 显示自渲染视频广告
     */
    public static void showUnifiedVideoAd(String slotId, Map<String, Number> style,
                                          CompletionHandler handler) {
        Log.d(TAG, "AppSDK showUnifiedVideoAd | slotID=" + slotId);
        Map<String, Object> map = new HashMap<>();
        map.put("slotId", slotId);
        map.put("style", style);
        callBack("gdt-native-unified-video", map, handler);
    }

    /**
     * 关闭自渲染视频广告
     */
    public static void hideUnifiedVideoAd() {
        Log.d(TAG, "AppSDK hideUnifiedVideoAd");
        // Like hideNativeExpressAd, this stores a null handler, so repeated close calls are never
        // rejected as busy.
        callBack("gdt-native-unified-close-video", null, null);
    }

    /*
     * 广告结束
     * */


    /**
     * 初始化应用上报
     */
    public static void initTgaTrack(boolean enableLog) {
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        // This writes the same isEnableLog field as initialize. Whichever of the two runs last
        // decides the value.
        config.isEnableLog = enableLog;
        GameSDK.getInstance().setConfig(config);

    }

    /*
     * 精准广告
     * */

    public static void initTrack(AppSDKTrackConfig config) {
        // The track id and app name go into the current config; a later initialize call would
        // rebuild the config without them.
        GameSDKConfig gameConfig = GameSDK.getInstance().gameConfig();
        gameConfig.TTTrackID = config.TTTrackID;
        gameConfig.TTAppName = config.TTAppName;
        GameSDK.getInstance().setConfig(gameConfig);
    }

    /**
     * 初始化精准广告
     */
    public static void initTrack(String trackID, String appName) {
        // This is the field-by-field form of initTrack(AppSDKTrackConfig) and has the same
        // ordering rule.
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.TTTrackID = trackID;
        config.TTAppName = appName;
        GameSDK.getInstance().setConfig(config);
    }

    /**
     * Values from data take precedence and the current user fills the gaps. For example, with
     * data.uniqueId empty, data.method "phone" and a user whose uniqueId is "u1", the result is
     * uniqueId "u1" and method "phone". With no user, blank values become empty strings.
     */
    private static Map getTrackData(UserTrackData data) {
        Map<String, String> param = new HashMap<>();

        String uniqueId;
        String method;
        UserInfo userInfo = AppSDK.getUserInfo();
        String localUniqueId = userInfo != null ? userInfo.uniqueId : "";
        String localPlatform = userInfo != null ? userInfo.loginPlatform : "";
        if (!TextUtils.isEmpty(data.uniqueId)) {
            uniqueId = data.uniqueId;
        } else {
            uniqueId = localUniqueId;
        }
        if (!TextUtils.isEmpty(data.method)) {
            method = data.method;
        } else {
            method = localPlatform;
        }
        param.put("uniqueId", uniqueId);
        param.put("method", method);
        return param;
    }

    //精准广告上报注册
    public static void trackRegister(UserTrackData data) {
        // Registration and login reports share getTrackData and are sent without a handler, so no
        // reply reaches the caller.
        Map param = getTrackData(data);
        GameSDK.getInstance().onMessage("tt-track-register", param);
    }

    //精准广告上报登录
    public static void trackLogin(UserTrackData data) {
        Map param = getTrackData(data);
        GameSDK.getInstance().onMessage("tt-track-login", param);
    }

    //精准广告上报充值
    public static void trackPurchase(PurchaseTrackData data) {
        // The purchase fields are copied as they stand, with no fallback to the current user.
        Map<String, Object> param = new HashMap<>();
        param.put("contentType", data.contentType);
        param.put("contentName", data.contentName);
        param.put("contentID", data.contentID);
        param.put("contentNumber", data.contentNumber);
        param.put("amount", data.amount);
        GameSDK.getInstance().onMessage("tt-track-purchase", param);
    }

    /**
     * 创建横幅广告单元
     */
    public static void createCrossAd(String adsId, int sex, String channel, String origChannel,
                                     CompletionHandler handler) {
        Log.d(TAG, "AppSDK createCrossAd |adsId=" + adsId + "|sex=" + sex
                + "|channel=" + channel + "|origChannel=" + origChannel);
        Map<String, String> param = new HashMap<>();
        param.put("adsId", adsId);
        // The sex value is sent as its decimal string, for example 1 becomes "1". The channel
        // entries are left out when null.
        param.put("sex", String.valueOf(sex));
        if (null != channel) {
            param.put("channel", channel);
        }
        if (null != origChannel) {
            param.put("origChannel", origChannel);
        }

        callBack("cross-create-ads", param, handler);
    }

    /**
     * 销毁横幅广告单元
     */
    public static void destroyCrossAd(String adsId) {
        Log.d(TAG, "AppSDK destroyCrossAd |adsId=" + adsId);
        Map<String, String> param = new HashMap<>();
        param.put("actionUniqueId", adsId);
        // The ad unit id is sent as "actionUniqueId". A null handler is parked, so repeated
        // destroys are never rejected as busy.
        callBack("cross-destroy", param, null);
    }

    /**
     * 绑定监听数据函数
     */
    public static void registerAdChanged(String adsId, IObserver observer) {
        Log.d(TAG, "AppSDK registerAdChanged |adsId=" + adsId);
        Map<String, Object> param = new HashMap<>();
        param.put("actionUniqueId", adsId);
        // The observer object itself travels in the synchronous message map. The SDK keeps it for
        // the unit named by actionUniqueId until unregisterAdChanged is called.
        param.put("observer", observer);
        GameSDK.getInstance().onSyncMessage("cross-ad-changed", param);
    }

    /**
     * 取消绑定监听数据函数
     */
    public static void unregisterAdChanged(String adsId) {
        Log.d(TAG, "AppSDK unregisterAdChanged |adsId=" + adsId);
        Map<String, Object> param = new HashMap<>();
        param.put("actionUniqueId", adsId);
        // This is synchronous and carries only the unit id, so it removes whatever observer was
        // registered for that id.
        GameSDK.getInstance().onSyncMessage("cross-unbind-ad-changed", param);
    }

    /**
     * 重置数据
     */
    public static void resetCrossAd(String adsId) {
        Log.d(TAG, "AppSDK resetCrossAd |adsId=" + adsId);
        Map<String, String> param = new HashMap<>();
        param.put("actionUniqueId", adsId);

        // Sent without a handler; the caller learns nothing about the outcome.
        GameSDK.getInstance().onMessage("cross-reset", param);
    }

    /**
     * 点击广告跳转
     */
    public static void clickCrossAd(final String prID, String adsID, final CompletionHandler completionHandler) {
        Log.d(TAG, "AppSDK clickCrossAd |prId=" + prID + " |adsId=" + adsID);
        Map<String, Object> param = new HashMap<>();
        param.put("prId", prID);
        param.put("actionUniqueId", adsID);
        callBack("cross-jump", param, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                // On success the reply decides the jump. An empty or missing "appUrl" opens a mini
                // program from "wechatId", "path" and "envVersion". Otherwise the whole reply map
                // goes to "cross-app-download".
                if (meta.errCode == 0) {
                    String appUrl = null;
                    if (map.containsKey("appUrl")) {
                        appUrl = (String) map.get("appUrl");
                    }
                    if (TextUtils.isEmpty(appUrl)) {
                        String wechatId = SafeMap.transformTo(map, "wechatId", null);
                        String path = SafeMap.transformTo(map, "path", null);
                        // A reply without "envVersion" opens the release build, value 0.
                        int env_version = SafeMap.transformTo(map, "envVersion", Mini_Program_Type_Release);
                        AppSDK.launchMiniProgram(wechatId, path, env_version, new CompletionHandler() {
                            @Override
                            public void completed(Object value, Command.CommandMeta meta) {
                                Map<String, Object> map = new HashMap<>();
                                // The jump outcome is reported back as "cross-jump-result": result
                                // 1 when errCode is 0, else 0, tagged with the prId. The caller
                                // then gets a null value with the jump's meta.
                                map.put("result", meta.errCode == 0 ? 1 : 0);
                                map.put("prId", prID);
                                GameSDK.getInstance().onMessage("cross-jump-result", map);
                                completionHandler.completed(null, meta);
                            }
                        });
                    } else {
                        // The reply map from "cross-jump" is passed on unchanged as the download
                        // request.
                        callBack("cross-app-download", map, new CompletionHandler<Map>() {
                            @Override
                            public void completed(Map map, Command.CommandMeta meta) {
                                Map<String, Object> jumpResult = new HashMap<>();
                                jumpResult.put("result", meta.errCode == 0 ? 1 : 0);
                                jumpResult.put("prId", prID);
                                GameSDK.getInstance().onMessage("cross-jump-result", jumpResult);
                                completionHandler.completed(null, meta);
                            }
                        });
                    }
                } else {
                    // A failed "cross-jump" skips both the jump and the result report.
                    completionHandler.completed(null, meta);
                }
            }
        });
    }

    /**
     * 开启计时请求轮播图
     */
    public static void startTimerAd(String adsId) {
        Log.d(TAG, "AppSDK startTimerAd |adsId=" + adsId);
        Map<String, String> param = new HashMap<>();
        param.put("actionUniqueId", adsId);

        // Start and stop take only the unit id and are sent without handlers, so timer state is
        // not reported back.
        GameSDK.getInstance().onMessage("cross-start-timer-ad", param);
    }

    /**
     * 关闭计时请求轮播图
     */
    public static void stopTimerAd(String adsId) {
        Log.d(TAG, "AppSDK stopTimerAd |adsId=" + adsId);
        Map<String, String> param = new HashMap<>();
        param.put("actionUniqueId", adsId);

        GameSDK.getInstance().onMessage("cross-stop-timer-ad", param);
    }

    /**
     * 记录显示次数
     */
    public static void logShowDrawerAd(String adsId) {
        Log.d(TAG, "AppSDK logShowDrawerAd |adsId=" + adsId);
        // Any exception from building or sending the log message is swallowed, so logging a
        // display never disturbs the caller.
        try {
            Map<String, String> param = new HashMap<>();
            param.put("actionUniqueId", adsId);

            GameSDK.getInstance().onMessage("cross-log", param);
        } catch (Exception ignored) {

        }
    }

    /**
     * 获取互动墙任务列表
     */
    public static void getWallTasks(final CompletionHandler handler) {
        Log.d(TAG, "AppSDK getWallTasks ");
        callBack("wall-get-tasks", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map value, Command.CommandMeta meta) {
                // The task list reaches the caller only when errCode is 0; any other code yields a
                // null value with the meta.
                if (meta.errCode == 0) {
                    handler.completed(value, meta);
                } else {
                    handler.completed(null, meta);
                }
            }
        });
    }

    public static void setWallLogined(int sex, String gameServerId) {
        Log.d(TAG, "AppSDK setWallLogined |gameServerId=" + gameServerId + " | sex=" + sex);
        Map<String, Object> param = new HashMap<>();
        // The sex value is sent as an int here, whereas createCrossAd stringifies it.
        param.put("sex", sex);
        param.put("gameServerId", gameServerId);
        GameSDK.getInstance().onMessage("wall-logined", param);
    }

    public static void logOpenWallTaskPanel() {
        Log.d(TAG, "AppSDK logOpenWallTaskPanel");
        // Sent without parameters or a handler.
        GameSDK.getInstance().onMessage("wall-open-log", null);
    }

    public static void goWallTask(String taskID, String channel, String origChannel,
                                  final CompletionHandler handler) {
        Log.d(TAG, "AppSDK goWallTask |taskId=" + taskID + " | channel=" + channel + " | origChannel=" + origChannel);
        Map<String, Object> param = new HashMap<>();
        param.put("taskId", taskID);
        param.put("channel", channel);
        param.put("origChannel", origChannel);
        callBack("wall-go-task", param, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                // This follows the same branching as clickCrossAd: a missing or empty "appUrl"
                // opens a mini program, otherwise "wall-app-download" is used. The outcome is
                // reported as "wall-jump-result".
                if (meta.errCode == 0) {
                    String appUrl = null;
                    if (map.containsKey("appUrl")) {
                        appUrl = (String) map.get("appUrl");
                    }
                    if (TextUtils.isEmpty(appUrl)) {
                        String wechatId = SafeMap.transformTo(map, "wechatId", null);
                        String path = SafeMap.transformTo(map, "path", null);
                        int env_version = SafeMap.transformTo(map, "envVersion", Mini_Program_Type_Release);
                        AppSDK.launchMiniProgram(wechatId, path, env_version, new CompletionHandler() {
                            @Override
                            public void completed(Object value, Command.CommandMeta meta) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("result", meta.errCode == 0 ? 1 : 0);
                                // Here the report carries the jump's own reply value under
                                // "go_task", instead of an id as in the cross-promotion flow.
                                map.put("go_task", value);
                                GameSDK.getInstance().onMessage("wall-jump-result", map);
                                handler.completed(null, meta);
                            }
                        });
                    } else {
                        callBack("wall-app-download", map, new CompletionHandler<Map>() {
                            @Override
                            public void completed(Map map, Command.CommandMeta meta) {
                                Map<String, Object> jumpResult = new HashMap<>();
                                jumpResult.put("result", meta.errCode == 0 ? 1 : 0);
                                // The download reply map is passed into the report under
                                // "go_task".
                                jumpResult.put("go_task", map);
                                GameSDK.getInstance().onMessage("wall-jump-result", jumpResult);
                                handler.completed(null, meta);
                            }
                        });
                    }
                } else {
                    handler.completed(null, meta);
                }
            }
        });
    }

    public static void checkWallTaskStatus(final CompletionHandler handler) {
        Log.d(TAG, "AppSDK checkWallTaskStatus");
        // The caller's handler is parked directly and receives the raw reply map.
        callBack("wall-check-task", null, handler);
    }

    public static void getWallAward(String taskID, final CompletionHandler handler) {
        Log.d(TAG, "AppSDK getWallAward | taskId=" + taskID);
        Map<String, Object> param = new HashMap<>();
        param.put("taskId", taskID);
        // The task id is sent as given, and the award reply reaches the handler unchanged.
        callBack("wall-get-award", param, handler);
    }

    /**
     * 谷歌登录
     */
    public static void googleLogin(String signInID, CompletionHandler completionHandler) {
        Log.d(TAG, "AppSDK googleLogin | signInID=" + signInID);
        Map<String, Object> param = new HashMap<>();
        param.put("googleSignInID", signInID);
        callBack("google-login", param, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                // Login takes two steps: "google-login" yields an ID token, and "user-codelogin"
                // with tp "app-google" exchanges it for a user. Only errCode 0 leads on to the
                // exchange.
                if (meta.errCode != 0) {
                    Log.d(TAG, "googleLogin error:" + meta.errMsg);
                    completionHandler.completed(null, meta);
                } else {
                    // The token is read from the reply map without a key check, so a reply lacking
                    // "idToken" sends a null token to the exchange.
                    String idToken = (String) map.get("idToken");
                    Map<String, Object> params = new HashMap<>();
                    params.put("idToken", idToken);
                    params.put("tp", "app-google");
                    callBack("user-codelogin", params, new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map map, Command.CommandMeta meta) {
                            if (map == null) {
                                Log.d(TAG, "login request error");
                                completionHandler.completed(null, meta);
                            } else {
                                UserInfo info = UserInfo.transFormToUserInfo(map);
                                completionHandler.completed(info, meta);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * setRealNameAuthListener用于监听实名接口认证的状态
     */
    public static void setRealNameAuthListener(RealNameAuthListener listener) {
        Log.d(TAG, "AppSDK setRealNameAuthListener ");
        Map<String, Object> param = new HashMap<>();
        param.put("listener", listener);
        // The listener object travels in the synchronous message map, replacing any earlier one at
        // the SDK's discretion.
        GameSDK.getInstance().onSyncMessage("real_set_listener", param);
    }

    /**
     * isNeedRealNameAuth - 是否需要实名认证
     */
    public static boolean isNeedRealNameAuth() {
        Log.d(TAG, "AppSDK isNeedRealNameAuth");
        // This is a synchronous query; any result that is not a Boolean counts as false.
        Object rs = GameSDK.getInstance().onSyncMessage("real_name_is_need", null);
        if (rs instanceof Boolean) {
            return (boolean) rs;
        }
        return false;
    }

    /**
     * checkUserRealNameAuth - 检测当前用户在h5是否已经进行了实名认证，通过回调返回结果
     */
    public static void checkUserRealNameAuth(CompletionHandler<Boolean> completionHandler) {
        Log.d(TAG, "AppSDK checkUserRealNameAuth");

        UserInfo userInfo = AppSDK.getUserInfo();
        if (userInfo != null) {
            Log.d(TAG, "uniqueId = " + userInfo.uniqueId);
        } else {
            Log.d(TAG, "UserInfo is null");
        }
        Map<String, Object> param = new HashMap<>();
        // With no logged-in user an empty uniqueId is sent, whereas the other real-name calls
        // leave the key out.
        param.put("uniqueId", userInfo == null ? "" : userInfo.uniqueId);

        callBack("real_name_check", param, new CompletionHandler<Map>() {
            @Override
            public void completed(Map value, Command.CommandMeta meta) {
                // This reply is read under "isRealName", while showRealNameView and
                // bindUserRealNameAuth read "isRealNameAuthed". A missing key reports false.
                boolean isRealNameAuthed = SafeMap.transformTo(value, "isRealName", false);
                completionHandler.completed(isRealNameAuthed, meta);
            }
        });

    }

    /**
     * showRealNameView - 显示实名认证窗口
     */
    public static void showRealNameView(CompletionHandler<Boolean> completionHandler) {
        Log.d(TAG, "AppSDK showRealNameView");

        Map<String, Object> param = new HashMap<>();
        UserInfo userInfo = AppSDK.getUserInfo();
        // The key is omitted, not sent as null, when no user or uniqueId is available.
        if (userInfo != null && userInfo.uniqueId != null) {
            param.put("uniqueId", userInfo.uniqueId);
        }

        callBack("real_name_show_auth", param, new CompletionHandler<Map>() {
            @Override
            public void completed(Map value, Command.CommandMeta meta) {
                // The caller gets the "isRealNameAuthed" flag from the reply, defaulting to false
                // when absent.
                boolean isRealNameAuth = SafeMap.transformTo(value, "isRealNameAuthed", false);
                completionHandler.completed(isRealNameAuth, meta);
            }
        });

    }

    /**
     * tryStartRealNameAuth - 尝试开始实名认证
     */
    public static void tryStartRealNameAuth() {
        Log.d(TAG, "AppSDK tryStartRealNameAuth");

        Map<String, Object> param = new HashMap<>();
        UserInfo userInfo = AppSDK.getUserInfo();
        if (userInfo != null && userInfo.uniqueId != null) {
            param.put("uniqueId", userInfo.uniqueId);
        }
        // A null handler is parked, so this call reports nothing and never blocks later attempts.
        callBack("real_name_start_auth", param, null);
    }


    /**
     * bindUserRealNameAuth - 绑定实名认证信息
     *
     * @param userName - 姓名
     * @param userID   - 身份证号码
     */
    public static void bindUserRealNameAuth(String userName, String userID, CompletionHandler<Boolean> completionHandler) {
        Log.d(TAG, "AppSDK bindUserRealNameAuth | name=*** | idCard =***");

        Map<String, Object> param = new HashMap<>();
        // The name and ID number travel unmasked in the message map; only the log line masks them.
        param.put("name", userName);
        param.put("idCard", userID);
        UserInfo userInfo = AppSDK.getUserInfo();
        if (userInfo != null && userInfo.uniqueId != null) {
            param.put("uniqueId", userInfo.uniqueId);
        }
        callBack("real_name_save", param, new CompletionHandler<Map>() {
            @Override
            public void completed(Map value, Command.CommandMeta meta) {
                // The flag saved by the SDK comes back under "isRealNameAuthed", defaulting to
                // false.
                boolean isRealNameAuthed = SafeMap.transformTo(value, "isRealNameAuthed", false);
                completionHandler.completed(isRealNameAuthed, meta);
            }
        });

    }

    /**
     * 显示录屏登录界面，使用默认的授权用户列表
     * The default list is the setting gamesdk.recordlogin.users (a JVM system property of
     * "user:password" pairs separated by commas), and empty while that is unset.
     */
    public static void recordLoginShow(int bgId, CompletionHandler handler) {
        Log.d(TAG, "AppSDK recordLoginShow | bgResId=" + bgId);
        String users = System.getProperty("gamesdk.recordlogin.users", "");
        // The split keeps each entry exactly as written, with no trimming. For example, "a:1, b:2"
        // gives "a:1" and " b:2", the second with a leading space.
        String[] authUsers = users.isEmpty() ? new String[0] : users.split(",");
        recordLoginShow(bgId, authUsers, handler);
    }

    public static void recordLoginShow(int bgId, String[] authUsers, final CompletionHandler<UserInfo> handler) {
        Log.d(TAG, "AppSDK recordLoginShow | bgResId=" + bgId);
        Map<String, Object> extra = new HashMap<>();
        extra.put("bgResId", bgId);
        // The array object itself is put in the message map. The reply, when non-null, is
        // converted into the logged-in UserInfo.
        extra.put("authUsers", authUsers);
        callBack("recordlogin-show", extra, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                if (null == map) {
                    handler.completed(null, meta);
                } else {
                    UserInfo info = UserInfo.transFormToUserInfo(map);
                    handler.completed(info, meta);
                }
            }
        });
    }

    public static void tryWriteSdcard() {
        Log.d(TAG, "AppSDK tryWriteSdcard");
        // Delegates directly with no action or callback.
        GameSDK.getInstance().tryWriteSdcard();
    }

    /**
     * 初始化QQ
     */
    public static void initQQ(String qqAppID) {
        Log.d(TAG, "AppSDK initQQ | appId=" + qqAppID);
        // This is a read-modify-write on the current config, so it must follow initialize.
        GameSDKConfig config = GameSDK.getInstance().gameConfig();
        config.QQAppID = qqAppID;
        GameSDK.getInstance().setConfig(config);
    }

    /**
     * QQ登录
     */
    public static void qqLogin(CompletionHandler<UserInfo> completionHandler) {
        Log.d(TAG, "AppSDK qqLogin");
        // Login takes two steps. Every field of the "qq_login" reply is copied into the code-login
        // request, and "tp" is set to "app-qq". That added entry overrides any "tp" the first
        // reply carried.
        callBack("qq_login", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map map, Command.CommandMeta meta) {
                if (null == map) {
                    Log.d(TAG, "qqLogin error");
                    completionHandler.completed(null, meta);
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.putAll(map);
                    params.put("tp", "app-qq");
                    callBack("user-codelogin", params, new CompletionHandler<Map>() {
                        @Override
                        public void completed(Map map, Command.CommandMeta meta) {
                            if (null == map) {
                                Log.d(TAG, "qqlogin request error");
                                completionHandler.completed(null, meta);
                            } else {
                                UserInfo info = UserInfo.transFormToUserInfo(map);
                                completionHandler.completed(info, meta);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 初始化UMeng
     */
    public static void initUMeng(String umAppId, String channel) {
        Log.d(TAG, "AppSDK initUMeng | appId=" + umAppId + " | channel=" + channel);
        Map<String, Object> param = new HashMap<>();
        param.put("appId", umAppId);
        param.put("channel", channel);
        // Sent synchronously, and the result is ignored. A null channel is passed through when
        // neither argument nor fallback supplied one.
        GameSDK.getInstance().onSyncMessage("umeng-init", param);
    }

    /**
     * 获取UMeng设备信息
     */
    public static void getUMengDeviceInfo(CompletionHandler<Map> handler) {
        Log.d(TAG, "AppSDK getUMengDeviceInfo");
        callBack("umeng-get-device", null, handler);
    }

    /**
     * UMeng 事件
     */
    public static void umengEvent(String eventID, Map values, int duration, CompletionHandler<Void> handler) {
        // A negative duration is sent as null, so -1 means no duration, while 0 is sent as 0.
        Map<String, Object> param = new HashMap<>();
        param.put("eventId", eventID);
        param.put("attributes", values);
        param.put("duration", duration < 0 ? null : duration);
        Log.d(TAG, "AppSDK initUMeng | eventID=" + eventID + " | duration=" + duration);
        callBack("umeng-event", param, handler);
    }


    /**
     * This holds one pending handler per action name, shared by every request in the class and
     * cleared by the reply dispatcher. Entries for "start_recorder" and "cross-ad-changed" stay
     * until explicitly removed.
     */
    private static Map<String, CompletionHandler> mHandlerMap = new HashMap<>();

    private static <T> void callBack(String action,
                                     Map param,
                                     CompletionHandler<T> completionHandler) {


        Log.d(TAG, "AppSDK callBack | action=" + action);
        // An action counts as busy only when a non-null handler is stored. Entries parked with a
        // null handler, as by the hide and destroy calls, let the next request through.
        CompletionHandler pendingHandler = mHandlerMap.get(action);
        if (pendingHandler == null) {
            // The handler is parked before the message is sent, so a reply delivered during
            // onMessage already finds it.
            mHandlerMap.put(action, completionHandler);
            if (null == GameSDK.getInstance()) {
                Log.d(TAG, "Instance is null");
            }
            if (null == action) {
                Log.d(TAG, "Action is null");
            }
            if (null == param) {
                Log.d(TAG, "extra is null");
            }
            // The null checks above only log. Sending still goes ahead, and a null singleton fails
            // at this line.
            GameSDK.getInstance().onMessage(action, param);
        } else {
            Log.d(TAG, "上次回调未完成 : " + action);
            Command.CommandMeta meta = new Command.CommandMeta();
            // A busy action is answered at once, on the caller's thread, with code 1001. The first
            // request's handler stays parked and still receives the eventual reply.
            meta.errCode = 1001;
            meta.errMsg = "上次回调未完成！";
            completionHandler.completed(null, meta);
        }
    }


    /**
     * 初始化推送
     */
    public static boolean initPush() {
        Log.d(TAG, "AppSDK initPush ");
        // Delegates directly and returns the SDK's result.
        return GameSDK.getInstance().initPush();
    }


    /**
     * 监听推送回调
     */
    public static void addPushListener(PushEventListener listener) {
        // The listener is handed to the SDK without going through the action map.
        GameSDK.getInstance().addPushCallback(listener);
    }

    /**
     * 注册个推推送的 穿透推送回调
     */
    public static boolean registerGtPenetratePush(IObserver<String> observer) {
        // Both penetrate-push calls return the SDK's boolean result directly.
        return GameSDK.getInstance().registerPenetratePush(observer);
    }

    /**
     * 取消个推推送的 穿透推送回调
     */
    public static boolean unregisterPenetratePush() {
        return GameSDK.getInstance().unregisterPenetratePush();
    }

    /**
     * 设置推送 tags
     */
    public static void setPushTags(String[] tags, CompletionHandler<Void> handler) {
        Log.d(TAG, "AppSDK setPushTags");
        // The SDK's ICallback is adapted to a CompletionHandler. The caller only gets the
        // command's meta with a null value, and a null handler is allowed.
        GameSDK.getInstance().setPushTags(tags, new ICallback() {
            @Override
            public void onCompleted(Object arg0, Command command) {
                if (null != handler) {
                    handler.completed(null, command.meta);
                }
            }
        });

    }

    /**
     * 绑定别名
     */
    public static boolean bindPushAlias(String account) {
        Log.d(TAG, "AppSDK bindPushAlias | alias=" + account);
        // Binding and unbinding return the SDK's boolean result and log the alias in plain text.
        return GameSDK.getInstance().bindPushAlias(account);
    }

    /**
     * 别名解绑
     */
    public static boolean unbindPushAlias(String account) {
        Log.d(TAG, "AppSDK unbindPushAlias | alias=" + account);
        return GameSDK.getInstance().unbindPushAlias(account);
    }

    /**
     * 清空用户数据
     */
    public static void clearUserData() {
        Log.d(TAG, "AppSDK clearUserData ");
        // Delegates directly; nothing in the action map is cleared by this call.
        GameSDK.getInstance().clearUserData();
    }

    /**
     * 上报日志
     */
    public static void reportLog(HTLog log) {
        Log.d(TAG, "AppSDK reportLog");
        // A single log is wrapped in a one-element list so both entry points share the batch
        // message.
        List<HTLog> logs = new ArrayList<>();
        logs.add(log);
        reportLogs(logs);
    }

    /**
     * 批量上报日志
     */
    public static void reportLogs(List<HTLog> logs) {
        Log.d(TAG, "AppSDK reportLog");
        Map<String, Object> param = new HashMap<>();
        // The list object is sent as is in the message map, without a handler.
        param.put("logs", logs);
        GameSDK.getInstance().onMessage("htlog-report", param);
    }

    /**
     * JAVA对象转为JSON字符串
     */
    public static String convertToJSON(Object obj) {
        // A null object gives null, and any Jackson serialization failure also gives null after
        // printing the stack trace.
        if (obj == null) {
            return null;
        }
        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(obj);
            Log.d(TAG, "obj=" + obj.getClass() + " json=" + json);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * json字符串转为JAVA对象
     */
    public static Object convertToJavaObject(String json, String className) {
        try {
            Log.d(TAG, "json=" + json + "  className=" + className);
            // The class is loaded by its fully qualified name and filled by Jackson. An unknown
            // class or bad JSON returns null.
            Class<?> cls = Class.forName(className);
            ObjectMapper mapper = new ObjectMapper();
            return mapper.readValue(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 开始一键登录
     */
    public static void startOneKeyAuth(CompletionHandler<Map> handler) {
        // Only a non-null reply from "start_onekey_auth" leads on to "onekey_login". The caller's
        // handler is parked for that second action alone and receives its reply map.
        callBack("start_onekey_auth", null, new CompletionHandler<Map>() {
            @Override
            public void completed(Map value, Command.CommandMeta meta) {
                if (null != value) {
                    callBack("onekey_login", null, handler);
                }
            }
        });

    }

    /*
     * 内购接口
     * */

    public static class PayData {
        /**
         * These payment fields are read from the JSON "goodsId" and "ext" keys and copied into the
         * order request.
         */
        public String goodsId;
        public String ext;

        /**
         * The whole JSON text is parsed into a map first. Missing keys leave the fields null,
         * while any exception, such as text that is not a JSON object, returns null instead of a
         * PayData.
         */
        public static PayData transform(String jsonStr) {
            try {
                Map<String, Object> map = JsonHelper.toMap(new JSONObject(jsonStr));
                PayData payData = new PayData();
                payData.ext = SafeMap.transformTo(map, "ext", null);
                payData.goodsId = SafeMap.transformTo(map, "goodsId", null);
                return payData;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * 是否开启日志开关
     */
    public static void logEnable(boolean enable) {
        // Switches the shared Log utility that every logging line in this class goes through.
        Log.setEnable(enable);
    }

    /**
     * 调试日志
     */
    public static void d(String message) {
        // These wrappers hand the message straight to the shared Log utility, with or without a
        // tag.
        Log.d(message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * 错误日志
     */
    public static void e(String message) {
        // The error wrappers mirror the debug ones, passing the message to Log.e.
        Log.e(message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
