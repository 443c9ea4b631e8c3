/*
 * Turns SDK commands and EventBus events into HTLog records and hands them to an HTLogReporter.
 * register must run first, because it builds the reporter and subscribes to six events; until
 * then, every path that reports or activates finds a null reporter and drops its work. Commands
 * enter through digest, which claims three actions, and events enter through onEvent. The login,
 * ad and share handlers build "track" records with logType 2, event properties and a device block
 * made of OS, model, SDK version, imei and oaid.
 */
package com.lanbero.gamesdk.plugin.htlog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.SystemUtils;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HTLogProcessor extends BaseCommandProcessor implements EventBus.EventBusObserver<Map> {

    private static final String TAG = "HTLogProcessor";
    /**
     * Guards register, so a second call keeps the first reporter and does not subscribe to the
     * events again.
     */
    private boolean mIsInited;
    private GameSDKConfig config;
    /**
     * Static and public, so one value is shared by every instance; setUserAccountId writes it.
     */
    public static String USER_ACCOUNT_ID;
    private HTLogReporter mReporter;

    public HTLogProcessor(Context context) {
        super(context);
        Log.d(TAG, "HTLogProcessor");
    }

    @Override
    public void register(GameSDKConfig config) {
        // Repeat calls return here, so the first config stays in use.
        if (mIsInited) return;
        this.config = config;
        Log.d(TAG, "register");
        mIsInited = true;
        // The reporter is only created here, which is why every handler below checks mReporter for
        // null.
        mReporter = new HTLogReporter(mContext, config, 3000);
        // onEvent has a case for each of these six events; an event not subscribed here never
        // reaches this processor.
        EventBus.getInstance().on("EVENT_USER_LOGINED", this);
        EventBus.getInstance().on("EVENT_SDK_INIT", this);
        EventBus.getInstance().on("EVENT_AD_SHOW", this);
        EventBus.getInstance().on("EVENT_AD_FINISH", this);
        EventBus.getInstance().on("EVENT_SHARE_START", this);
        EventBus.getInstance().on("EVENT_SHARE_END", this);
    }

    @Override
    public void bindActivity(Activity activity) {
        Log.d(TAG, "bindActivity");
        mContainerAct = activity;
        // If this runs before register, the reporter does not exist yet; onActivate passes the
        // activity again on SDK init.
        if (mReporter != null) {
            mReporter.setActivity(mContainerAct);
        }
    }

    @Override
    public void unbindActivity() {
        Log.d(TAG, "unbindActivity");
        // Only the processor's field is cleared; the reporter keeps whatever activity it was last
        // given, and later imei lookups receive null.
        mContainerAct = null;
    }

    @Override
    public boolean digest(final Command command, final ICommandProxy proxy) {
        Log.d(TAG, "日志消息处理");
        Log.d(TAG, "digest command:" + command.action);
        // Returns true for the three actions handled here and false for any other action.
        switch (command.action) {
            case Consts.REQ_ACTION_HTLOG_REPORT:
                Log.d(TAG, "htlog-report日志消息处理");
                handleReport(command.extra, proxy);
                return true;
            case Consts.REQ_ACTION_SET_USER_ACCOUNT_ID:
                setUserAccountId(command.extra, proxy);
                return true;
            case Consts.REQ_ACTION_REPORT_LOG_POST:
                Log.d(TAG, "处理report_log_post");
                handleReportLog(command.extra, proxy);
                return true;
        }
        return false;
    }

    /**
     * Builds one record from the command's extra, reports it, then sends a command with the same
     * action and no extra through mProxy rather than the proxy argument.
     */
    private void handleReportLog(Map extra, ICommandProxy proxy) {

        HTLog log = new HTLog();
        // String.valueOf turns a missing key into the text "null" rather than a null field.
        log.eventType = String.valueOf(extra.get("eventType"));
        log.eventName = String.valueOf(extra.get("eventName"));

        // The cast unboxes an Integer, so a missing logType throws NullPointerException and a
        // value of another type throws ClassCastException. Zero or negative falls back to 2: for
        // example 0 becomes 2, while 3 stays 3.
        int logType = (int) extra.get("logType");
        if (logType <= 0)
            logType = 2;
        log.logType = logType;

        log.property = SafeMap.transformTo(extra, "property", new LinkedHashMap<String, Object>());
        if (log.property != null) Log.d(TAG, "log.property.size = " + log.property.size());
        log.extra = SafeMap.transformTo(extra, "extra", new HashMap<String, Object>());
        if (log.extra != null) Log.d(TAG, "log.extra.size = " + log.extra.size());
        if (mReporter != null) {
            Log.d(TAG, "单条reporter");
            mReporter.report(log);
        }
        // The reply is sent even when no reporter exists and nothing was reported.
        Command command = CommandUtil.build(Consts.REQ_ACTION_REPORT_LOG_POST, null);
        mProxy.sendCommand(command);
    }

    private void setUserAccountId(Map extra, ICommandProxy proxy) {
        // Null is passed as the default for a missing userAccountId.
        USER_ACCOUNT_ID = SafeMap.transformTo(extra, "userAccountId", null, String.class);
        Log.d(TAG, "获取到AccountID=" + USER_ACCOUNT_ID);
        Command command = CommandUtil.build(Consts.REQ_ACTION_SET_USER_ACCOUNT_ID, null);
        mProxy.sendCommand(command);
    }

    @Override
    public boolean digestRespCmd(Command command, ICommandProxy proxy) {
        Log.d(TAG, "digestRespCmd command:" + command.action);
        return false;
    }

    /**
     * Hands the "logs" list to the reporter as one batch. The list is passed on even when the
     * branch below logs it as null.
     */
    private void handleReport(Map extra, ICommandProxy proxy) {
        Log.d(TAG, "extra.size=" + extra.size());
        List logs = SafeMap.transformTo(extra, "logs", new ArrayList());
        if (logs != null) {
            Log.d(TAG, "Convert Logs = " + logs.size());
        } else {
            Log.d(TAG, "logs = null");
        }
        if (mReporter != null) {
            mReporter.report(logs);
        }
    }

    @Override
    public void onEvent(EventBus.EventWrap<Map> wrap) {
        Log.d(TAG, "onEvent:" + wrap.event);
        // SDK init does two things in order: the init record reaches the reporter before
        // activateNow is called.
        switch (wrap.event) {
            case "EVENT_USER_LOGINED":
                onUserLogin(wrap.payload);
                break;
            case "EVENT_AD_SHOW":
                onAdShow(wrap.payload);
                break;
            case "EVENT_AD_FINISH":
                onAdFinish(wrap.payload);
                break;
            case "EVENT_SDK_INIT":
                onSDKInit(wrap.payload);
                onActivate();
                break;
            case "EVENT_SHARE_START":
                onWxSDKShareStart(wrap.payload);
                break;
            case "EVENT_SHARE_END":
                onWxSDKShareEnd(wrap.payload);
                break;
        }
    }

    /**
     * Unlike share start, this copies only six named keys, each read as a String. A missing key is
     * still put, with a null value, so the property map always has all six names.
     */
    private void onWxSDKShareEnd(Map payload) {
        Log.d(TAG, "结束分享进入");

        if (mReporter == null)
            return;
        Log.d(TAG, "结束分享开始");
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameShare;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();
        //分享内容标题
        String share_content_title = SafeMap.transformTo(payload, "share_content_title", null, String.class);
        //分享图片名称
        String share_content_img = SafeMap.transformTo(payload, "share_content_img", null, String.class);
        //分享类型
        String share_content_type = SafeMap.transformTo(payload, "share_content_type", null, String.class);
        //分享用时
        String share_use_time = SafeMap.transformTo(payload, "share_use_time", null, String.class);
        //具体事件状态
        String event_state = SafeMap.transformTo(payload, "event_state", null, String.class);
        //具体事件步骤
        String event_step = SafeMap.transformTo(payload, "event_step", null, String.class);

        //分享内容
        log.property.put("share_content_title", share_content_title);
        log.property.put("share_content_img", share_content_img);
        log.property.put("share_content_type", share_content_type);
        log.property.put("share_use_time", share_use_time);
        log.property.put("event_state", event_state);
        log.property.put("event_step", event_step);

        Log.d(TAG, "结束分享准备发送");

        //    #os (string) 操作系统类型，如：ios，android

        log.extra = new HashMap<>();
        log.extra.put("#os_version", android.os.Build.VERSION.RELEASE);
        log.extra.put("#os", "android");
        log.extra.put("#device_model", android.os.Build.MODEL);
        log.extra.put("app_sdk_version", String.valueOf(this.config.sdkVersion));
        Log.d(TAG, "os_version:" + android.os.Build.VERSION.RELEASE + " | device_model" + android.os.Build.MODEL);

        // The imei lookup uses the bound activity, which is null after unbindActivity.
        String imei = SystemUtils.getDeviceImei(mContainerAct);
        String oaid = Miit.oaid;
        // String.valueOf stores a null imei or oaid as the text "null" instead of dropping the
        // key.
        log.extra.put("imei", String.valueOf(imei));
        log.extra.put("oaid", String.valueOf(oaid));
        mReporter.report(log);
    }

    /**
     * Copies every payload entry into the properties unchanged, not a fixed set of keys.
     */
    private void onWxSDKShareStart(Map payload) {
        Log.d(TAG, "进入分享");

        if (mReporter == null)
            return;
        // payload.toString runs after the reporter check, so a null payload throws here only when
        // a reporter exists.
        Log.d(TAG, payload.toString());
        Log.d(TAG, "分享开始");
        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameShare;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();
        // putAll keeps the payload's own key names, so the reported property names depend entirely
        // on the event sender.
        log.property.putAll(payload);
        Log.d(TAG, "准备发送分享");

        //    #os (string) 操作系统类型，如：ios，android

        log.extra = new HashMap<>();
        log.extra.put("#os_version", android.os.Build.VERSION.RELEASE);
        log.extra.put("#os", "android");
        log.extra.put("#device_model", android.os.Build.MODEL);
        log.extra.put("app_sdk_version", String.valueOf(this.config.sdkVersion));
        Log.d(TAG, "os_version:" + android.os.Build.VERSION.RELEASE + " | device_model" + android.os.Build.MODEL);

        String imei = SystemUtils.getDeviceImei(mContainerAct);
        String oaid = Miit.oaid;
        log.extra.put("imei", String.valueOf(imei));
        log.extra.put("oaid", String.valueOf(oaid));
        mReporter.report(log);
    }

    private void onUserLogin(Map payload) {
        Log.d(TAG, "onUserLogin");
        if (mReporter == null)
            return;

        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameLogin;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();
        // A missing isNewUser is stored as a null "is_new".
        Boolean isNewUser = SafeMap.transformTo(payload, "isNewUser", null, Boolean.class);
        log.property.put("is_new", isNewUser);
        //channel (string) 渠道，不传入的话，默认为空
        if (!TextUtils.isEmpty(this.config.channel)) {
            log.property.put("channel", this.config.channel);
        } else {
            log.property.put("channel", "");
        }

        //    #os (string) 操作系统类型，如：ios，android

        log.extra = new HashMap<>();
        log.extra.put("#os_version", android.os.Build.VERSION.RELEASE);
        log.extra.put("#os", "android");
        log.extra.put("#device_model", android.os.Build.MODEL);
        // String.valueOf stores sdkVersion as text whatever its declared type.
        log.extra.put("app_sdk_version", String.valueOf(this.config.sdkVersion));
        Log.d(TAG, "os_version:" + android.os.Build.VERSION.RELEASE + " | device_model" + android.os.Build.MODEL);

        String imei = SystemUtils.getDeviceImei(mContainerAct);
        String oaid = Miit.oaid;
        log.extra.put("imei", String.valueOf(imei));
        log.extra.put("oaid", String.valueOf(oaid));
        mReporter.report(log);

    }

    /**
     * Uses the same event name as onAdFinish; the two records differ by the payload's event_step
     * and by the extra properties the finish record adds.
     */
    private void onAdShow(Map payload) {
        Log.d(TAG, "onAdShow");
        if (mReporter == null)
            return;

        String adType = SafeMap.transformTo(payload, "adType", null, String.class);
        String slotID = SafeMap.transformTo(payload, "slotID", null, String.class);
        String eventStep = SafeMap.transformTo(payload, "eventStep", null, String.class);

        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameVideAdShow;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();
        log.property.put("ad_type", adType);
        log.property.put("ad_id", slotID);
        log.property.put("event_step", eventStep);

        Log.d(TAG, "准备report");


        log.extra = new HashMap<>();
        log.extra.put("#os_version", android.os.Build.VERSION.RELEASE);
        log.extra.put("#os", "android");
        log.extra.put("#device_model", android.os.Build.MODEL);
        log.extra.put("app_sdk_version", String.valueOf(this.config.sdkVersion));
        Log.d(TAG, "os_version:" + android.os.Build.VERSION.RELEASE + " | device_model" + android.os.Build.MODEL);
        String imei = SystemUtils.getDeviceImei(mContainerAct);
        String oaid = Miit.oaid;
        log.extra.put("imei", String.valueOf(imei));
        log.extra.put("oaid", String.valueOf(oaid));
        mReporter.report(log);
    }

    private void onAdFinish(Map payload) {
        Log.d(TAG, "onAdFinish");
        if (mReporter == null)
            return;
        String adType = SafeMap.transformTo(payload, "adType", null, String.class);
        String slotID = SafeMap.transformTo(payload, "slotID", null, String.class);
        String eventStep = SafeMap.transformTo(payload, "eventStep", null, String.class);
        String closeType = SafeMap.transformTo(payload, "closeType", null, String.class);
        // The default of 0 makes a missing show time report as 0 rather than null.
        Number showTime = SafeMap.transformTo(payload, "adShowTime", 0, Number.class);
        String eventState = SafeMap.transformTo(payload, "eventState", null, String.class);

        HTLog log = new HTLog();
        log.logType = 2;
        // Same event name as onAdShow; this record adds ad_close_type, ad_show_time and
        // event_state.
        log.eventName = Consts.HTEventNameVideAdShow;
        log.eventType = "track";
        log.property = new LinkedHashMap<>();
        log.property.put("ad_type", adType);
        log.property.put("ad_id", slotID);
        log.property.put("event_step", eventStep);
        log.property.put("ad_close_type", closeType);
        log.property.put("ad_show_time", showTime);
        log.property.put("event_state", eventState);

        log.extra = new HashMap<>();
        log.extra.put("#os_version", android.os.Build.VERSION.RELEASE);
        log.extra.put("#os", "android");
        log.extra.put("#device_model", android.os.Build.MODEL);
        log.extra.put("app_sdk_version", String.valueOf(this.config.sdkVersion));
        Log.d(TAG, "os_version:" + android.os.Build.VERSION.RELEASE + " | device_model" + android.os.Build.MODEL);
        String imei = SystemUtils.getDeviceImei(mContainerAct);
        String oaid = Miit.oaid;
        log.extra.put("imei", String.valueOf(imei));
        log.extra.put("oaid", String.valueOf(oaid));
        mReporter.report(log);
    }

    /**
     * Unlike the other handlers, this sets no property or extra map, so the record carries only
     * type, name and logType.
     */
    private void onSDKInit(Map payload) {
        Log.d(TAG, "onSDKInit");
        if (mReporter == null)
            return;

        HTLog log = new HTLog();
        log.logType = 2;
        log.eventName = Consts.HTEventNameInit;
        log.eventType = "track";

        mReporter.report(log);
    }

    /**
     * Gives the reporter the current activity again before activateNow, because bindActivity may
     * have run before register created the reporter.
     */
    private void onActivate() {
        Log.d(TAG, "onActivate");
        if (mReporter == null) {
            Log.d(TAG, "mReporter 为空,无法使用");
            return;
        }
        mReporter.setActivity(mContainerAct);
        mReporter.activateNow();
    }
}
