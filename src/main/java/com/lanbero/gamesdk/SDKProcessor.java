/*
 * Handles SDK commands from a proxy. It routes each action string to a handler that sets up the
 * SDK config, reads, sets or checks the device ID, or fetches notice info over HTTP, and each
 * handler replies through the proxy under the same action name. The game-init handler sets
 * mHavePermissions, mExistDevice and mCurDeviceID, which get_deviceid, check_device_records,
 * syncDigest and tryWriteDevice read later. register must run before get-notice-info, because
 * handleNotice reads mConfig and httpHelper. mProxy holds the latest proxy, and sendError and the
 * HTTP callbacks reply through it.
 */
package com.lanbero.gamesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.SystemUtils;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SDKProcessor extends BaseCommandProcessor implements IDeviceHandler
{

    /**
     * Holds whether storage write permission was granted at the last game-init; tryWriteDevice
     * reads it.
     */
    private boolean mHavePermissions;
    /**
     * Set only by register. handleNotice takes GameID and the platform host from this config, not
     * from the config that handleInit builds and hands to GameSDK.
     */
    private GameSDKConfig   mConfig;
    private IHttpHelper httpHelper;

    /**
     * Holds the device ID that get_deviceid replies with and tryWriteDevice persists. It comes
     * from game-init, the get_deviceid fallback or set_deviceid.
     */
    private String          mCurDeviceID;
    /**
     * Holds the proxy from the most recent digest call, so a later digest changes where sendError
     * and pending notice callbacks reply.
     */
    private ICommandProxy   mProxy;
    /**
     * True if a cached device ID existed at game-init, or if tryWriteDevice found one on the SD
     * card; it stays false until then.
     */
    private boolean         mExistDevice;
    private static final String TAG = "SDKProcessor";


    /**
     * Keeps the config for notice requests and builds the HTTP helper from it; both stay null
     * until this runs.
     */
    @Override
    public void register(GameSDKConfig config) {
        super.register(config);
        this.mConfig = config;
        this.httpHelper =new IHttpHelper(config);

        Log.d(TAG,"register");
    }
    public SDKProcessor(Context context)
    {
        super(context);

        Log.d(TAG,"SDKProcessor");
    }

    /**
     * Stores the proxy before dispatch so that asynchronous replies can reach it. Each matched
     * action returns true, and any other action returns false as not handled.
     */
    @Override
    public boolean digest(Command cmd, ICommandProxy proxy)
    {
        Log.d(TAG,"digest command:" + cmd.action);
        mProxy = proxy;
        switch (cmd.action) {
            case "game-init":
                return handleInit(cmd.extra, proxy);
            case "set_deviceid":
                return handleSetDevice(cmd.extra, proxy);
            case "get_deviceid":
                return handleGetDevice(cmd.extra, proxy);
            case "check_device_records":
                return handleCheckDeviceRecords(proxy);
            case "get-notice-info":
                return handleNotice(cmd.extra,proxy);
            default:
                return false;
        }
    }

    /**
     * Posts EVENT_ACTIVATE with no payload and always reports handled.
     */
    private boolean handleActivate(ICommandProxy proxy) {
        Log.d(TAG, "handleActivate");
        EventBus.getInstance().notify("EVENT_ACTIVATE", null);

        return true;
    }
    /**
     * Answers only check_device_records synchronously, with mExistDevice as the result, which is
     * false until game-init or tryWriteDevice sets it. Any other action returns handle false.
     */
    @Override
    public ProcessorResult syncDigest(Command cmd)
    {
        Log.d(TAG, "syncDigest");
        ProcessorResult result = new ProcessorResult();
        switch (cmd.action) {
            case "check_device_records":
                result.handle = true;
                result.result = mExistDevice;
                break;

            default:
                result.handle = false;
                break;
        }

        return result;
    }

    /**
     * Response commands are not consumed here, so this always returns false.
     */
    @Override
    public boolean digestRespCmd(Command cmd, ICommandProxy proxy)
    {
        Log.d(TAG, "digestRespCmd");
        return false;
    }

    private boolean handleInit(Map extra, ICommandProxy proxy)
    {
        Log.d(TAG, "handleInit");

        try {
            // These checks run even when extra is null, so check_device_records has an answer
            // after an empty init.
            mHavePermissions = checkStoragePermissions();
            mExistDevice = !TextUtils.isEmpty(DeviceUtils.getCacheDeviceID(mContext));
            Log.d("SDK", " mExistDevice="+mExistDevice + " mHavePermissions=" + mHavePermissions);

            // Stays empty when extra is null, so the reply then carries neither deviceID nor
            // deviceInfo.
            Map respExtra = new HashMap();

            if (extra != null) {
                // A non-String value here throws ClassCastException, which the catch turns into a
                // game-init error reply.
                String wechatAppID = (String)extra.get("wechatAppID");
                String qqAppID = (String)extra.get("qqAppID");


                GameSDKConfig config = new GameSDKConfig();

                config.WeChatAppID = wechatAppID;
                config.QQAppID = qqAppID;
                // Missing keys take the given defaults: 10000 for videoAdMaxWaitTime and
                // requestTimeout, false for isEnableLog, and an empty list for adsInfo.
                config.TTTrackID = SafeMap.transformTo(extra, "ttTrackID", null);
                config.TTAppName = SafeMap.transformTo(extra, "ttAppName", null);
                config.AdsInfo = SafeMap.transformTo(extra, "adsInfo", new ArrayList<Map<String, Object>>());
                config.WxAdAppID = SafeMap.transformTo(extra, "wxAdAppID", null);
                config.XiaomiAppID = SafeMap.transformTo(extra, "xiaomiAppID", null);
                config.GDTAppID = SafeMap.transformTo(extra, "gdtAppID", null);
                config.VideoAdMaxWaitTime = SafeMap.transformTo(extra, "videoAdMaxWaitTime", 10000);
                config.PreloadRVSlotIDs = SafeMap.transformTo(extra, "rewardVideosSlotIDs",null);
                config.PreloadFSVSlotIDs = SafeMap.transformTo(extra, "fullVideosSlotIDs",null);
                config.RequestTimeout = SafeMap.transformTo(extra, "requestTimeout", 10000);
                config.GameID = SafeMap.transformTo(extra, "gameId",null);
                config.GameVersion = SafeMap.transformTo(extra, "gameVersion",null);
                config.OneKeyAppId = SafeMap.transformTo(extra, "oneKeyAppId",null);
                // getEnvBy maps the env string case-insensitively to an environment constant.
                config.env = getEnvBy(SafeMap.transformTo(extra, "env",null));
                config.channel = SafeMap.transformTo(extra, "channel",null);
                config.key = SafeMap.transformTo(extra, "key",null);
                config.googleDeviceId = SafeMap.transformTo(extra, "googleDeviceId",null);
                config.umengAppID = SafeMap.transformTo(extra, "umengAppId",null);
                config.umengChannel = SafeMap.transformTo(extra, "umengChannel",null);
                config.isEnableLog = SafeMap.transformTo(extra, "isEnableLog",false);
                config.sdkVersion = GameSDK.SDKVERSION;


                Log.d("TAG","GameSDK.VERSION" +  GameSDK.SDKVERSION);

                Log.d("TAG","config.sdkVersion"+ config.sdkVersion);

                Log.d("GameSDK", String.format("%s, %s", config.WeChatAppID, config.WxAdAppID));
                Log.d("GameSDK", "JS AdsInfo: " + config.AdsInfo.toString());


                // Replaces the config held by GameSDK; this processor's mConfig from register is
                // left as it was.
                GameSDK.getInstance().setConfig(config);

                Map<String, String> deviceInfo = SystemUtils.getDeviceInfo(mContext);
                String deviceID = DeviceUtils.getDeviceID(mContext);
                // Kept so that get_deviceid and tryWriteDevice reuse this ID, until set_deviceid.
                mCurDeviceID = deviceID;

                respExtra.put("deviceID", deviceID);
                respExtra.put("deviceInfo", deviceInfo);

                Log.d("GameSDK", "deviceID=" + deviceID);
            }


            // Fired on every successful path, before the game-init reply is sent.
            EventBus.getInstance().notify("EVENT_SDK_INIT", null);


            proxy.sendCommand(CommandUtil.build("game-init", respExtra));
        } catch (Exception e) {
            e.printStackTrace();
            proxy.sendCommand(CommandUtil.buildError("game-init", Consts.META_CODE_ERROR, e.toString()));
        }

        return true;
    }

    private boolean handleNotice(Map extra, ICommandProxy proxy)
    {
        Log.d(TAG, "handleNotice");
        String gameId = this.mConfig.GameID;
        // Accepts any Number and truncates it, so 2.0 becomes 2.
        int tp = SafeMap.transformTo(extra, "tp", 0, Number.class).intValue();
        // A tp of 0, or none, is sent as 1.
        if(tp == 0){
            tp= 1;
        }
        String p1 = SafeMap.transformTo(extra, "p1", null);
        String p2 = SafeMap.transformTo(extra, "p2", null);
        String p3 = SafeMap.transformTo(extra, "p3", null);

        Map<String,Object> params = new HashMap<>();
        String url;
        // Without a gameId from register no request is made: an error goes out through mProxy and
        // the command still counts as handled.
        if(gameId !=null){
            params.put("gameId",gameId);
            params.put("tp",tp);
            // p1, p2 and p3 are sent only when present, so absent ones are left out of the query.
            if(p1!=null){
                params.put("p1",p1);
            }

            if(p2!=null){
                params.put("p2",p2);
            }

            if(p3!=null){
                params.put("p3",p3);
            }
            url = HostUtils.getPlatformHost(this.mConfig) + "/capi/v1/notice/app";
            Log.d(url);
        }else {
            sendError("get-notice-info", Consts.META_CODE_PARAM_ERROR, "请求参数为空");
            return true;
        }


        // The request is asynchronous, so the reply goes to whatever mProxy holds when the
        // callback runs.
        httpHelper.getRequest(url, params, new HttpHandler() {
            @Override
            public void success(Map<String, Object> data) {
                // A success with null data is reported as a param error instead of an empty
                // notice.
                if(data!=null){
                    Command command = CommandUtil.build("get-notice-info",data);
                    mProxy.sendCommand(command);
                }else{
                    sendError("get-notice-info", Consts.META_CODE_PARAM_ERROR, "数据返回为空");
                }
            }

            @Override
            public void fail(Map<String, Object> data) {
                // Every network failure maps to the same param-error code and message, whatever
                // the data says.
                sendError("get-notice-info", Consts.META_CODE_PARAM_ERROR, "请求网络错误");
            }
        });


        return true;
    }

    /**
     * Replies through mProxy, not a passed-in proxy, so it depends on digest having run first.
     */
    private void sendError(String action, int code, String error) {
        Log.d(TAG,"sendError action:"+action);

        Command command = CommandUtil.buildError(action,code,error);
        this.mProxy.sendCommand(command);
    }

    private boolean handleGetDevice(Map extra, ICommandProxy proxy)
    {
        Log.d(TAG, "handleGetDevice");
        try {
            // Falls back to DeviceUtils and caches the result when neither game-init nor
            // set_deviceid has set an ID.
            if (TextUtils.isEmpty(mCurDeviceID)) {
                mCurDeviceID = DeviceUtils.getDeviceID(mContext);
            }

            Map respExtra = new HashMap();
            respExtra.put("deviceID", mCurDeviceID);

            proxy.sendCommand(CommandUtil.build("get_deviceid", respExtra));
        } catch (Exception e) {
            e.printStackTrace();
            proxy.sendCommand(CommandUtil.buildError("get_deviceid", Consts.META_CODE_ERROR, e.toString()));
        }

        return true;
    }

    private boolean handleSetDevice(Map extra, ICommandProxy proxy)
    {
        Log.d(TAG, "handleSetDevice");
        try {
            // A null extra throws here and the caller gets a set_deviceid error. An empty or
            // missing ID leaves both the stored and current ID unchanged, yet success is still
            // sent.
            String deviceID = (String)extra.get("deviceID");
            if (!TextUtils.isEmpty(deviceID)) {
                DeviceUtils.setDeviceID(mContext, deviceID);
                mCurDeviceID = deviceID;
            }

            proxy.sendCommand(CommandUtil.buildSuccess("set_deviceid"));
        } catch (Exception e) {
            e.printStackTrace();
            proxy.sendCommand(CommandUtil.buildError("set_deviceid", Consts.META_CODE_ERROR, e.toString()));
        }

        return true;
    }

    private boolean handleCheckDeviceRecords(ICommandProxy proxy)
    {
        Log.d(TAG, "handleCheckDeviceRecords");

        try {
            Map respExtra = new HashMap();
            // Reports the flag as it was at game-init, or as tryWriteDevice last updated it.
            respExtra.put("existed", mExistDevice);
            proxy.sendCommand(CommandUtil.build("check_device_records", respExtra));
        } catch (Exception e) {
            proxy.sendCommand(CommandUtil.buildError("check_device_records", Consts.META_CODE_ERROR, e.toString()));
        }

        return true;
    }

    @Override
    public void tryWriteDevice()
    {
        Log.d(TAG, "tryWriteDevice");
        // The SD card is checked only without permission and without a cached record. For example,
        // with no permission, no cache and an ID on the SD card, mExistDevice becomes true.
        if ((!mHavePermissions) && !mExistDevice) {
            String deviceId = DeviceUtils.getDeviceIDFromSDCard(mContext);
            mExistDevice = !TextUtils.isEmpty(deviceId);
            Log.d("SDK", " mExistDevice="+mExistDevice);
        }

        // Persists the current ID whenever one is known, whatever the result of the check above.
        if (!TextUtils.isEmpty(mCurDeviceID)) {
            DeviceUtils.setDeviceID(mContext, mCurDeviceID);
        }
    }

    private boolean checkStoragePermissions() {
        // Compares the runtime WRITE_EXTERNAL_STORAGE grant against PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取当前环境开关
     */
    private int getEnvBy(String env)
    {
        Log.d(TAG, "getEnvBy env:" + env );
        int envValue;
        // Null becomes an empty string, so null and any unknown value such as "prod" give Release,
        // while "DEV" lowercases to the dev case.
        switch (env == null ? "" : env.toLowerCase()){
            case "dev":
                envValue = GameSDKConfig.App_Env_Type_Development;
                break;
            case "test":
                envValue = GameSDKConfig.App_Env_Type_Test;
                break;
            default:
                envValue = GameSDKConfig.App_Env_Type_Release;
                break;
        }

        return envValue;
    }
}
