/*
 * Handles user account commands for the app SDK. digest routes each asynchronous command by its
 * action string to a handler, which checks input, builds a JSON body from config and device
 * identifiers, and posts it to the user-center host. Successful logins all pass through
 * onUserLogin, which stores the token and user info, raises EventBus events and replies through
 * mProxy; failures pass through onError. register must run first, because it creates the HTTP and
 * storage helpers that every handler uses. The user is cached in mUserInfo and persisted under
 * __app_sdk_UserInfo, and the token under __app_sdk_TokenInfo; syncDigest answers read-only
 * queries at once.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.SystemUtils;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.plugin.appsdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import static com.lanbero.gamesdk.common.Consts.META_CODE_ACCOUNT_NEED_LOGIN;
import static com.lanbero.gamesdk.common.Consts.META_CODE_ACCOUNT_PARAMS_SMSCODE_EMPTY;
import static com.lanbero.gamesdk.common.Consts.META_CODE_ERROR;
import static com.lanbero.gamesdk.common.Consts.META_CODE_LOGIN_ERROR;
import static com.lanbero.gamesdk.common.Consts.META_CODE_PARAMS_ERROR;

public class UserProcessor extends BaseCommandProcessor {
    public UserProcessor(Context context) {
        super(context);
    }

    private static final String TAG = "UserProcessor";

    /**
     * Persists user info and token under two fixed keys; created once in register and null before
     * it.
     */
    private StorageHelper storager;

    /**
     * Posts every request in this class; created in register from the same config.
     */
    private IHttpHelper httpHelper;

    /**
     * In-memory copy of the logged-in user. It is filled by saveUserInfoToStorage or lazily by
     * getUserInfo, and set to null on logout.
     */
    private UserInfo mUserInfo;

    private GameSDKConfig mConfig;

    /**
     * Only the first call takes effect, and later calls keep the first config. Until it runs,
     * mConfig, httpHelper and storager are null, so the handlers need register to have been
     * called.
     */
    @Override
    public void register(GameSDKConfig config) {
        Log.d(TAG, "register");
        if (mIsInited) return;
        mIsInited = true;
        mConfig = config;
        httpHelper = new IHttpHelper(config);
        storager = new StorageHelper(config, mContext);
    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    private boolean mIsInited;

    @Override
    public boolean digest(Command command, ICommandProxy commandCallback) {
        Log.d(TAG, " UserProcessor " + command.action);
        mProxy = commandCallback;
        switch (command.action) {
            case "user-tokenlogin":
                return handleTokenLogin(command.extra, commandCallback);
            case "user-codelogin":
                return handleCodeLogin(command.extra, commandCallback);
            case "user-visitorlogin":
                return handleVisitorLogin(command.extra, commandCallback);
            case "user-account-register":
                return handleAccountRegister(command.extra, commandCallback);
            case "user-account-login":
                return handleAccountLogin(command.extra, commandCallback);
            case "user-account-reset-pwd":
                return handleAccountResetPwd(command.extra, commandCallback);
            case "user-account-retri-pwd":
                return handleAccountRetrievePwd(command.extra, commandCallback);
            case "user-send-verify-code":
                return handleSendVerifyCode(command.extra, commandCallback);
            case "user-mobile-login":
                return handleMobileLogin(command.extra, commandCallback);
            case "on_user_logined":
                return handleOnUserLogin(command.extra, commandCallback);
            case "switch-user":
                return handleSwitchUser(command.extra, commandCallback);
            case "get-devie-info":
                return handelDeviceInfo(command.extra, commandCallback);
            case "user-logout":
                return handleUserLogout(command.extra, commandCallback);
        }
        return false;
    }

    /**
     * Clears the device ID, the memory cache and both stored keys, and sends no reply. Afterwards
     * token login finds no token and fails with -10002, and getUserInfo returns null.
     */
    private boolean handleUserLogout(Map extra, ICommandProxy commandCallback) {
        DeviceUtils.clearDeviceID(mContext);
        mUserInfo = null;
        storager.clearStorage("__app_sdk_UserInfo", mContext);
        storager.clearStorage("__app_sdk_TokenInfo", mContext);
        return true;
    }

    /**
     * Values are put as read, so any identifier that is unavailable arrives as null in the reply
     * map. IMEI and Android ID are read through mContainerAct, the MAC through mContext.
     */
    private boolean handelDeviceInfo(Map extra, ICommandProxy commandCallback) {
        Map<String, String> resMap = new HashMap<>();
        String imei = SystemUtils.getDeviceImei(mContainerAct);
        String oaid = Miit.oaid;
        String vaid = Miit.vaid;
        String aaid = Miit.aaid;
        String androidId = SystemUtils.getAndroidID(mContainerAct);
        String mac = DeviceUtils.getMac(mContext);
        String gameId = mConfig.GameID;
        resMap.put("imei", imei);
        resMap.put("oaid", oaid);
        resMap.put("vaid", vaid);
        resMap.put("aaid", aaid);
        resMap.put("androidId", androidId);
        resMap.put("mac", mac);
        resMap.put("gameId", gameId);
        sendSuccess("get-devie-info", resMap);
        return true;
    }

    /**
     * Answers at once in the returned ProcessorResult, without mProxy. For user-getuserinfo the
     * result is null when neither memory nor storage holds a user; any other action sets handle to
     * false.
     */
    @Override
    public ProcessorResult syncDigest(Command command) {
        ProcessorResult result = new ProcessorResult();
        Log.d(TAG, "syncDigest " + command.action);
        switch (command.action) {
            case "user-getuserinfo":
                Log.d(TAG, "获取用户信息 syncDigest ");
                result.handle = true;
                result.result = getUserInfo();
                return result;
            case "user-getIMEI":
                result.handle = true;
                result.result = SystemUtils.getDeviceImei(mContainerAct);
                return result;
        }
        result.handle = false;
        return result;
    }

    /**
     * The ID can change: token login and switch-user may replace it in onUserLogin, and logout
     * clears it.
     */
    private String getDeviceID() {
        Log.d(TAG, "getDeviceID");
        return DeviceUtils.getDeviceID(mContext);
    }

    private ICommandProxy mProxy;

    /**
     * Logs in again with the stored token map. The map read from storage is extended with channel,
     * hardwareId and the black-box value, then posted as the request body.
     */
    private boolean handleTokenLogin(Map param, ICommandProxy commandCallback) {
        Log.d(TAG, "handleTokenLogin");
        Map cacheToken = getTokenFromStorage();
        Log.d(TAG, "get token: " + (cacheToken != null ? "found" : "null"));
        // With no stored token the request is not sent, and the caller gets -10002 at once.
        if (cacheToken == null) {
            sendError("user-tokenlogin", -10002, "token已经过期");
            return true;
        }

        // Each optional field is added only when present, so an empty channel or IMEI is left out
        // of the body rather than sent empty.
        if (!TextUtils.isEmpty(mConfig.channel)) {
            cacheToken.put("channel", mConfig.channel);
        }
        String imei = SystemUtils.getDeviceImei(mContainerAct);
        if (!TextUtils.isEmpty(imei)){
            cacheToken.put("hardwareId",imei);
        }

        if (mConfig.blackBox != null) {
            cacheToken.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/token";
        httpHelper.postJSON(url, cacheToken, new HttpHandler() {
            @Override
            public void success(Map res) {
                // bindDeviceId is true here, so a deviceId in the returned userInfo replaces the
                // local device ID.
                onUserLogin(res, "user-tokenlogin", true, true);
            }

            @Override
            public void fail(Map err) {
                showErrMessage(err);
                onError(err, "user-tokenlogin", META_CODE_LOGIN_ERROR);
            }
        });
        return true;
    }

    /**
     * Posts the work to the UI thread, since a Toast needs it, and does nothing when there is no
     * container activity. Only errCode 10041 with a non-null errMsg shows a toast. For example,
     * {"errCode":10041,"errMsg":"x"} shows x for a long duration, while
     * {"errCode":500,"errMsg":"x"} shows nothing.
     */
    private void showErrMessage(Map err) {
        Log.d(TAG, "showErrMessage");
       if (mContainerAct!=null){
           Runnable runnable = new Runnable() {
               @Override
               public void run() {
                   Number errCode = (Number) err.get("errCode");
                   String desc = (String) err.get("errMsg");
                   if (desc!=null && errCode!=null){
                       if (errCode.intValue()==10041){
                           Toast.makeText(mContext, desc, Toast.LENGTH_LONG).show();
                       }
                   }

               }
           };
           mContainerAct.runOnUiThread(runnable);
       }

    }

    /**
     * Builds a fresh body tagged "app-visitor" from config and device data only; the command's
     * param is not read.
     */
    private boolean handleVisitorLogin(Map param, ICommandProxy commandCallback) {

        Map<String, Object> postData = new HashMap<>();
        postData.put("gameId", mConfig.GameID);
        postData.put("deviceId", getDeviceID());
        postData.put("tp", "app-visitor");

        if (!TextUtils.isEmpty(mConfig.channel)) {
            postData.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(mContainerAct);
        if (!TextUtils.isEmpty(imei)){
            postData.put("hardwareId",imei);
        }

        String oaId = Miit.oaid;
        String vaId = Miit.vaid;
        String aaId = Miit.aaid;
        String androidId = SystemUtils.getAndroidID(mContainerAct);
        String mac = DeviceUtils.getMac(mContext);
        // String.valueOf turns a null value into the text "null", so these fields are always
        // present. hardwareId, by contrast, is added only when the IMEI is non-empty.
        postData.put("imei", String.valueOf(imei));
        postData.put("sysInfo","{\"system\":\"Android\"}");
        postData.put("oaId", String.valueOf(oaId));
        postData.put("vaId", String.valueOf(vaId));
        postData.put("aaId", String.valueOf(aaId));
        postData.put("androidId", String.valueOf(androidId));
        postData.put("mac",mac);

        if (mConfig.blackBox != null) {
            postData.put("tongdunBlackBox", mConfig.blackBox);
        }
        String urlOrigin = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v2/login";
        // dataStr is a snapshot of the body at this point. A field put after this line would be
        // posted in the body but left out of the string passed to encodeUrl, so new fields belong
        // above it.
        String dataStr = HttpUtils.mapToJSONStr(postData);
        // The request goes to the URL returned by encodeUrl, not to urlOrigin.
        String url = CommonUtil.encodeUrl(urlOrigin,mConfig.sdkVersion,mConfig.GameID,dataStr);
        httpHelper.postJSON(url, postData, new HttpHandler() {
            @Override
            public void success(Map res) {
                onUserLogin(res, "user-visitorlogin", true, false);
            }

            @Override
            public void fail(Map err) {
                showErrMessage(err);
                onError(err, "user-visitorlogin", META_CODE_LOGIN_ERROR);
            }
        });
        return true;
    }

    /**
     * postData is the caller's param map itself, so every field added below also appears in the
     * caller's map. A null param is replaced by an empty map first.
     */
    private boolean handleCodeLogin(Map param, ICommandProxy commandCallback) {
        Log.d(TAG, "微信登录");
        Map postData;
        if (param == null) {
            param = new HashMap();
        }
        boolean forceSwitchUser = false;
        if (param.containsKey("forceSwitchUser")) {
            // The value must be a Boolean, since the cast and unboxing fail on anything else,
            // including a null stored under the key. A missing key leaves the flag false.
            forceSwitchUser = (boolean) param.get("forceSwitchUser");
        }

        postData = param;

        postData.put("gameId", mConfig.GameID);
        postData.put("deviceId", getDeviceID());
        if (!TextUtils.isEmpty(mConfig.channel)) {
            postData.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(mContainerAct);
        if (!TextUtils.isEmpty(imei)){
            postData.put("hardwareId",imei);
        }

        String oaId = Miit.oaid;
        String vaId = Miit.vaid;
        String aaId = Miit.aaid;
        String androidId = SystemUtils.getAndroidID(mContainerAct);
        String mac = DeviceUtils.getMac(mContext);
        postData.put("imei", String.valueOf(imei));
        postData.put("sysInfo","{\"system\":\"Android\"}");
        postData.put("mac",mac);
        postData.put("oaId", String.valueOf(oaId));
        postData.put("vaId", String.valueOf(vaId));
        postData.put("aaId", String.valueOf(aaId));
        postData.put("androidId", String.valueOf(androidId));

        if (mConfig.blackBox != null) {
            postData.put("tongdunBlackBox", mConfig.blackBox);
        }
        String urlOrigin = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v2/login";
        String dataStr = HttpUtils.mapToJSONStr(postData);
        String url = CommonUtil.encodeUrl(urlOrigin,mConfig.sdkVersion,mConfig.GameID,dataStr);
        // The anonymous handler can capture only an effectively final local, and forceSwitchUser
        // is reassigned above, so it is copied here.
        boolean finalForceSwitchUser = forceSwitchUser;
        httpHelper.postJSON(url, postData, new HttpHandler() {
            @Override
            public void success(Map res) {
                Log.d(TAG, "handleCodeLogin 请求成功");
                Map data = SafeMap.transformTo(res, "userInfo", null);
                String userName = SafeMap.transformTo(data, "userName", null);
                Log.d(TAG, userName);
                // The flag becomes covered. When it is false, for example because forceSwitchUser
                // is absent, onUserLogin keeps the response in mTempUserRes for a later
                // switch-user.
                onUserLogin(res, "user-codelogin", finalForceSwitchUser, false);
            }

            @Override
            public void fail(Map res) {
                Log.d(TAG, "handleCodeLogin 请求失败");
                showErrMessage(res);
                onError(res, "user-codelogin", META_CODE_LOGIN_ERROR);
            }
        });
        return true;
    }

    /**
     * Both mobile and smsCode must be non-empty or the request is not sent; param itself must be
     * non-null because it is read directly.
     */
    private boolean handleMobileLogin(Map param, ICommandProxy commandCallback) {
        Log.d(TAG, "handleMobileLogin");
        String mobilePhoneNum = (String) param.get("mobile");
        String smsCode = (String) param.get("smsCode");
        if (TextUtils.isEmpty(mobilePhoneNum) || TextUtils.isEmpty(smsCode)) {
            sendError("user-mobile-login", META_CODE_PARAMS_ERROR, "mobile or smsCode is empty");
            return true;
        }
        Map<String, Object> postData = new HashMap<>();
        postData.put("gameId", mConfig.GameID);
        postData.put("deviceId", getDeviceID());
        postData.put("tp", "app-mobile");
        postData.put("mobile", mobilePhoneNum);
        postData.put("smsCode", smsCode);
        if (!TextUtils.isEmpty(mConfig.channel)) {
            postData.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(mContainerAct);
        if (!TextUtils.isEmpty(imei)){
            postData.put("hardwareId",imei);
        }

        String oaId = Miit.oaid;
        String vaId = Miit.vaid;
        String aaId = Miit.aaid;
        String androidId = SystemUtils.getAndroidID(mContainerAct);
        String mac = DeviceUtils.getMac(mContext);
        // Unlike the visitor and code logins, imei is put as is, so a missing IMEI is sent as null
        // rather than as the text "null".
        postData.put("imei", imei);
        postData.put("sysInfo","{\"system\":\"Android\"}");
        postData.put("mac",mac);
        postData.put("oaId", String.valueOf(oaId));
        postData.put("vaId", String.valueOf(vaId));
        postData.put("aaId", String.valueOf(aaId));
        postData.put("androidId", String.valueOf(androidId));

        if (mConfig.blackBox != null) {
            postData.put("tongdunBlackBox", mConfig.blackBox);
        }

        String urlOrigin = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v2/login";
        String dataStr = HttpUtils.mapToJSONStr(postData);
        String url = CommonUtil.encodeUrl(urlOrigin,mConfig.sdkVersion,mConfig.GameID,dataStr);
        httpHelper.postJSON(url, postData, new HttpHandler() {
            @Override
            public void success(Map res) {
                onUserLogin(res, "user-mobile-login", true, false);
            }

            @Override
            public void fail(Map err) {
                showErrMessage(err);
                onError(err, "user-mobile-login", META_CODE_LOGIN_ERROR);
            }
        });

        return true;
    }

    /**
     * Registration uses the account register endpoint with isAutoLogin set, and its success goes
     * through onUserLogin, so a successful register reply logs the user in.
     */
    private boolean handleAccountRegister(Map param, ICommandProxy commandCallback) {
        Log.d(TAG, "handleAccountRegister");
        String accountPwd = SafeMap.transformTo(param, "accountPwd", null);
        String accountName = SafeMap.transformTo(param, "accountName", null);

        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountPwd)) {
            sendError("user-account-register", META_CODE_PARAMS_ERROR, "account's name or account's password is empty");
            return true;
        }

        String smsCode = SafeMap.transformTo(param, "smsCode", null);
        boolean isMobile = Utils.isMobile(accountName);
        // When Utils.isMobile accepts the account name, an SMS code is required and its absence
        // gets its own error code. Other names may register without one.
        if (isMobile && TextUtils.isEmpty(smsCode)) {
            sendError("user-account-register", META_CODE_ACCOUNT_PARAMS_SMSCODE_EMPTY, "smsCode is empty");
            return true;
        }

        Map<String, Object> postData = new HashMap<>();
        postData.put("gameId", mConfig.GameID);
        postData.put("deviceId", getDeviceID());
        postData.put("accountNum", accountName);
        postData.put("accountPassword", accountPwd);
        postData.put("isAutoLogin", true);

        // For non-mobile names a supplied code is still forwarded as verifyCode.
        if (!TextUtils.isEmpty(smsCode)) {
            postData.put("verifyCode", smsCode);
        }
        if (!TextUtils.isEmpty(mConfig.channel)) {
            postData.put("channel", mConfig.channel);
        }
        String imei = SystemUtils.getDeviceImei(mContainerAct);
        if (!TextUtils.isEmpty(imei)){
            postData.put("hardwareId",imei);
        }

        if (mConfig.blackBox != null) {
            postData.put("tongdunBlackBox", mConfig.blackBox);
        }

        // Posted to the plain URL, without the encodeUrl step used by the v2 login paths.
        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/account/number/register";

        httpHelper.postJSON(url, postData, new HttpHandler() {
            @Override
            public void success(Map res) {
                onUserLogin(res, "user-account-register", true, false);
            }

            @Override
            public void fail(Map err) {
                showErrMessage(err);
                onError(err, "user-account-register", META_CODE_ERROR);
            }
        });

        return true;
    }

    /**
     * Password login tagged "app-pwd". It sends the same device fields as the mobile login and
     * also posts through encodeUrl.
     */
    private boolean handleAccountLogin(Map param, ICommandProxy commandCallback) {
        String accountPwd = SafeMap.transformTo(param, "accountPwd", null);
        String accountName = SafeMap.transformTo(param, "accountName", null);

        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountPwd)) {
            sendError("user-account-login", META_CODE_PARAMS_ERROR, "account's name or account's password is empty");
            return true;
        }

        Map<String, Object> postData = new HashMap<>();
        postData.put("gameId", mConfig.GameID);
        postData.put("deviceId", getDeviceID());
        postData.put("tp", "app-pwd");
        postData.put("accountNum", accountName);
        postData.put("accountPassword", accountPwd);

        if (!TextUtils.isEmpty(mConfig.channel)) {
            postData.put("channel", mConfig.channel);
        }

        String imei = SystemUtils.getDeviceImei(mContainerAct);
        if (!TextUtils.isEmpty(imei)){
            postData.put("hardwareId",imei);
        }

        String oaId = Miit.oaid;
        String vaId = Miit.vaid;
        String aaId = Miit.aaid;
        String androidId = SystemUtils.getAndroidID(mContainerAct);
        String mac = DeviceUtils.getMac(mContext);
        postData.put("imei", imei);
        postData.put("sysInfo","{\"system\":\"Android\"}");
        postData.put("mac",mac);
        postData.put("oaId", String.valueOf(oaId));
        postData.put("vaId", String.valueOf(vaId));
        postData.put("aaId", String.valueOf(aaId));
        postData.put("androidId", String.valueOf(androidId));

        if (mConfig.blackBox != null) {
            postData.put("tongdunBlackBox", mConfig.blackBox);
        }

        String urlOrigin = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v2/login";
        String dataStr = HttpUtils.mapToJSONStr(postData);
        String url = CommonUtil.encodeUrl(urlOrigin,mConfig.sdkVersion,mConfig.GameID,dataStr);

        httpHelper.postJSON(url, postData, new HttpHandler() {
            @Override
            public void success(Map res) {
                onUserLogin(res, "user-account-login", true, false);
            }

            @Override
            public void fail(Map err) {
                showErrMessage(err);
                onError(err, "user-account-login", META_CODE_LOGIN_ERROR);
            }
        });

        return true;
    }

    /**
     * Checks run in order: first a logged-in user with a uniqueId (from memory or storage), then
     * both passwords. So a logged-out caller gets the need-login code even when passwords are
     * missing.
     */
    private boolean handleAccountResetPwd(Map param, ICommandProxy commandCallback) {

        UserInfo user = getUserInfo();

        if (user == null || TextUtils.isEmpty(user.uniqueId)) {
            sendError("user-account-reset-pwd", META_CODE_ACCOUNT_NEED_LOGIN, "uniqueId is empty");
            return true;
        }

        String oldPwd = SafeMap.transformTo(param, "oldPwd", null);
        String newPwd = SafeMap.transformTo(param, "newPwd", null);

        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            sendError("user-account-reset-pwd", META_CODE_PARAMS_ERROR, "old pwd or new pwd is empty");
            return true;
        }

        Map<String, Object> postData = new HashMap<>();
        postData.put("gameId", mConfig.GameID);
        postData.put("deviceId", getDeviceID());
        postData.put("uniqueId", user.uniqueId);
        postData.put("accountOldPassword", oldPwd);
        postData.put("accountNewPassword", newPwd);

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/account/number/resetPass";

        httpHelper.postJSON(url, postData, new HttpHandler() {
            @Override
            public void success(Map res) {
                // A success callback with a null body is still reported as an error; a real
                // success replies with no data.
                if (res == null) {
                    sendError("user-account-reset-pwd", META_CODE_ERROR, "response is null");
                    return;
                }
                sendSuccess("user-account-reset-pwd", null);
            }

            @Override
            public void fail(Map err) {
                onError(err, "user-account-reset-pwd", META_CODE_ERROR);
            }
        });

        return true;
    }

    /**
     * Resets the password from an account name and verification code without a login; verifyCodeTp
     * is fixed to "resetPass". param must be non-null because it is read directly.
     */
    private boolean handleAccountRetrievePwd(Map param, ICommandProxy commandCallback) {
        String accountName = (String) param.get("accountName");
        String verifyCode = (String) param.get("verifyCode");
        String newPwd = (String) param.get("newPwd");
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(newPwd)) {
            sendError("user-account-retri-pwd", META_CODE_PARAMS_ERROR, "account or verifycode or new password is empty");
            return true;
        }

        Map<String, Object> postData = new HashMap<>();
        postData.put("gameId", mConfig.GameID);
        postData.put("deviceId", getDeviceID());
        postData.put("accountNum", accountName);
        postData.put("verifyCode", verifyCode);
        postData.put("verifyCodeTp", "resetPass");
        postData.put("accountPassword", newPwd);

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/account/number/getbackPass";

        httpHelper.postJSON(url, postData, new HttpHandler() {
            @Override
            public void success(Map res) {

                if (res == null) {
                    sendError("user-account-retri-pwd", META_CODE_ERROR, "respons is null");
                    return;
                }

                sendSuccess("user-account-retri-pwd", null);
            }

            @Override
            public void fail(Map err) {
                onError(err, "user-account-retri-pwd", META_CODE_ERROR);
            }
        });

        return true;
    }

    /**
     * The caller chooses the code type, which is forwarded as verifyCodeTp. A null response in the
     * success callback is reported as an error.
     */
    private boolean handleSendVerifyCode(Map param, ICommandProxy commandCallback) {
        String accountName = (String) param.get("account");
        String verifyCodeType = (String) param.get("verifyCodeType");
        if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(verifyCodeType)) {
            sendError("user-send-verify-code", META_CODE_PARAMS_ERROR, "account or verify type is empty");
            return true;
        }

        Map<String, Object> postData = new HashMap<>();
        postData.put("gameId", mConfig.GameID);
        postData.put("deviceId", getDeviceID());
        postData.put("accountNum", accountName);
        postData.put("verifyCodeTp", verifyCodeType);

        if (mConfig.blackBox != null) {
            postData.put("tongdunBlackBox", mConfig.blackBox);
        }

        String url = HostUtils.getUserCenterHost(mConfig) + "/ucenter-app-server/api/v1/login/verify/code";

        httpHelper.postJSON(url, postData, new HttpHandler() {
            @Override
            public void success(Map res) {

                if (res == null) {
                    sendError("user-send-verify-code", META_CODE_ERROR, "respons is null");
                    return;
                }

                sendSuccess("user-send-verify-code", null);
            }

            @Override
            public void fail(Map err) {
                showErrMessage(err);
                onError(err, "user-send-verify-code", META_CODE_ERROR);
            }
        });

        return true;
    }

    /**
     * Stores a token and user info given by the caller rather than by the server. Each is skipped
     * when missing, and no push alias or device ID is set here, unlike onUserLogin. The event
     * carries the whole param map.
     */
    private boolean handleOnUserLogin(Map param, ICommandProxy commandCallback) {
        Log.d(TAG, "处理用户登录信息");
        Map userInfo = SafeMap.transformTo(param, "userInfo", null);
        String token = SafeMap.transformTo(param, "token", null);
        Log.d(TAG, "JS login info" + userInfo);
        saveTokenToStorage(token);
        saveUserInfoToStorage(userInfo);
        EventBus.getInstance().notify("EVENT_USER_LOGINED", param);
        sendSuccess("on_user_logined", null);
        return true;
    }

    /**
     * Holds the latest code login's response, kept for a later switch-user. It is cleared after a
     * successful switch, so each stored response is used once.
     */
    private Map mTempUserRes;

    /**
     * Has three outcomes. If the target uniqueId is already the current user, it succeeds without
     * a request. If it matches the user in mTempUserRes, it completes that stored login.
     * Otherwise, or when nothing is stored, it replies with an error. For example, with current
     * user A and a stored response for B, target B unbinds alias B, after which onUserLogin binds
     * B again.
     */
    private boolean handleSwitchUser(Map param, ICommandProxy commandCallback) {

        String targetUniqueId = SafeMap.transformTo(param, "uniqueId", null);

        //判断一次是不是相同用户
        UserInfo userInfo = getUserInfo();

        if (userInfo != null && userInfo.uniqueId.equals(targetUniqueId)) {
            sendSuccess("switch-user", null);
            return true;
        }

        // 如果用户指定切换用户的话要比较userId
        if (mTempUserRes == null) {
            sendError("switch-user", META_CODE_ERROR, "user is empty");
            return true;
        }

        Map tempUserInfo = SafeMap.transformTo(mTempUserRes, "userInfo", null);
        UserInfo tempUser = UserInfo.transFormToUserInfo(tempUserInfo);

        //判断是不是相同用户
        if (tempUser != null && tempUser.uniqueId.equals(targetUniqueId)) {
            // 切换用户
            if (tempUser != null && tempUser.uniqueId != null) {
                Map data = new HashMap();
                data.put("alias", tempUser.uniqueId);
                EventBus.getInstance().notify("EVENT_UNBIND_PUSH_ALIAS", data);
            }
            // 切换用户时同时绑定设备号
            onUserLogin(mTempUserRes, "switch-user", true, true);
            // Cleared whatever onUserLogin reports; because covered is true, onUserLogin does not
            // store the response again.
            mTempUserRes = null;
            return true;
        }

        // Reached when the stored response has no user or its uniqueId differs from the target.
        sendError("switch-user", META_CODE_ERROR, "user match failed");

        return true;
    }


    /**
     * Updates memory and storage together, so getUserInfo returns the same user either way. A null
     * map is ignored and the previous user stays.
     */
    private void saveUserInfoToStorage(Map userInfo) {
        Log.d(TAG, "保存用户信息开始");
        if (userInfo != null) {
            mUserInfo = UserInfo.transFormToUserInfo(userInfo);
            storager.setStorage("__app_sdk_UserInfo", userInfo);
            Log.d(TAG, "保存用户信息完成");
        }
    }

    /**
     * Reads memory first and storage second, caching what it loads. It returns null only when both
     * are empty.
     */
    private UserInfo getUserInfo() {
        Log.d(TAG, "获取用户信息");
        // 先从内存里拿
        if (mUserInfo != null) {
            Log.d(TAG, "获取用户信息成功");
            return mUserInfo;
        }
        Log.d(TAG, "获取用户信息失败,从磁盘获取");
        Map storedUserInfo = storager.getStorage("__app_sdk_UserInfo");
        if (storedUserInfo != null) {
            mUserInfo = UserInfo.transFormToUserInfo(storedUserInfo);
            Log.d(TAG, "从磁盘获取用户信息成功");
            return mUserInfo;
        }

        return null;
    }

    /**
     * An empty token is skipped, so the previously stored token stays usable. The stored map
     * {"token": token} later becomes the body of the token login.
     */
    private void saveTokenToStorage(String token) {
        Log.d(TAG, "JS set token");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Map tokenInfo = new HashMap();
        tokenInfo.put("token", token);
        storager.setStorage("__app_sdk_TokenInfo", tokenInfo);
    }

    /**
     * Returns the stored map or null; handleTokenLogin adds its fields to this map before posting
     * it.
     */
    private Map getTokenFromStorage() {
        return storager.getStorage("__app_sdk_TokenInfo");
    }

    /**
     * Replies through mProxy, so a digest call must have set it.
     */
    private void sendError(String action, int errCode, String errMsg) {
        Command command = CommandUtil.buildError(action, errCode, errMsg);
        mProxy.sendCommand(command);
    }

    /**
     * A null res sends the action's reply with no data.
     */
    private void sendSuccess(String action, Map res) {
        Command command = CommandUtil.build(action, res);
        mProxy.sendCommand(command);
    }

    /**
     * Completes every login path. It succeeds only when the response is non-null, "needLogin" is
     * absent or false, and "userInfo" converts to a UserInfo; every other case reports -10001. On
     * success the steps run in this order: keep a code login for switch-user, optionally store the
     * device ID, store the token, store the user info, bind the push alias, broadcast
     * EVENT_USER_LOGINED, and finally answer the caller with the userInfo map.
     */
    private void onUserLogin(Map res, String cmd, boolean covered, boolean bindDeviceId) {
        // A null response is an error, even though it came through the HTTP success callback.
        if (res == null) {
            sendError(cmd, META_CODE_LOGIN_ERROR, "response is null");
            return;
        }
        Log.d(TAG, "用户登录成功,保存信息0");
        Map userInfo = SafeMap.transformTo(res, "userInfo", null);
        // needLogin defaults to false when absent, so a response without the flag can succeed.
        Boolean needLogin = SafeMap.transformTo(res, "needLogin", false);
        String newToken = SafeMap.transformTo(res, "token", null);
        UserInfo user = UserInfo.transFormToUserInfo(userInfo);
        Log.d(TAG, "JS login info" + userInfo);
        // For example, {"needLogin":true,"userInfo":{...}} fails with "need login", and so does
        // {"token":"t"} with no userInfo.
        if (!needLogin && userInfo != null && user != null) {
            // A login that is not forced (a code login) is kept for a later switch-user.
            if (!covered) {
                mTempUserRes = res;
            }

            // Only token login and switch-user pass true, letting the server's deviceId replace
            // the local one; an empty value leaves it unchanged.
            if (bindDeviceId) {
                String deviceId = SafeMap.transformTo(userInfo, "deviceId", null);
                if (!TextUtils.isEmpty(deviceId)) {
                    DeviceUtils.setDeviceID(mContext, deviceId);
                }
            }

            // The token is saved before the user info; an empty token keeps the old one.
            saveTokenToStorage(newToken);

            Log.d(TAG, "用户登录成功,保存信息");
            saveUserInfoToStorage(userInfo);

            // 通知推送绑定
            String uniqueId = SafeMap.transformTo(userInfo, "uniqueId", null);
            Log.d(TAG, "uniqueId = " + uniqueId);
            // Without a uniqueId no push alias is bound, but the login still completes.
            if (uniqueId != null) {
                Map data = new HashMap();
                data.put("alias", uniqueId);
                EventBus.getInstance().notify("EVENT_BIND_PUSH_ALIAS", data);
                Log.d(TAG, "EVENT_BIND_PUSH_ALIAS 发送");
            }

            Log.d(TAG, "onUserLogin 调用");
            EventBus.getInstance().notify("EVENT_USER_LOGINED", res);

            // The caller receives only the userInfo map, while the EVENT_USER_LOGINED listeners
            // receive the full response.
            sendSuccess(cmd, userInfo);

        } else {
            sendError(cmd, META_CODE_LOGIN_ERROR, "need login");
        }
    }

    /**
     * Uses the server's errCode when present, otherwise the handler's default. For example,
     * {"errCode":10041,"errMsg":"m"} replies with 10041 and m, while {} replies with the default
     * code and a null message. err must be non-null.
     */
    private void onError(Map err, String cmd, int defaultError) {
        Number errCode = (Number) err.get("errCode");
        String msg = (String) err.get("errMsg");
        sendError(cmd, errCode != null ? errCode.intValue() : defaultError, msg);
    }
}
