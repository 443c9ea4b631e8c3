/*
 * Collects HTLog entries in a memory queue and uploads them in batches from a dedicated
 * HandlerThread. report fills in a missing logId and timestamp, appends under the object lock and
 * calls startMonitor, which posts mReportTask after mCheckInterval ms only when the status is
 * Idle. The task copies and clears the queue, wraps the copy with user, device and game fields,
 * and posts it. Success and failure both call restartMonitor, so after the first report the check
 * repeats every interval. activateNow works on its own: it posts a single device-identifier record
 * at once and never touches the queue.
 */
package com.lanbero.gamesdk.plugin.htlog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.utils.CommonUtil;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.JsonHelper;
import com.lanbero.gamesdk.common.utils.SystemUtils;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class HTLogReporter {
    private static final String TAG = "HTLogReporter";
    /**
     * Pending logs waiting for the next upload; every read and write happens while holding this
     * object's lock.
     */
    private List<HTLog> mLogQueue;
    private Context mContext;
    /**
     * Running means a report check is scheduled or an upload is in progress; it is only changed
     * under the lock, so the check-then-set in startMonitor stays atomic.
     */
    private volatile ReportStatus mStatus;
    private Handler mHandler;
    private HandlerThread mThread;

    /**
     * Delay in milliseconds, passed to postDelayed, before each queue check.
     */
    private int mCheckInterval;

    private IHttpHelper mHttpHelper;
    private GameSDKConfig mConfig;

    private StorageHelper mStorager;
    /**
     * Read only by activateNow for the IMEI lookup; null until setActivity is called.
     */
    private Activity mActivity;

    HTLogReporter(Context context, GameSDKConfig config, int interval) {
        mLogQueue = new ArrayList<>();
        mStatus = ReportStatus.Idle;

        mContext = context;
        mConfig = config;
        mCheckInterval = interval;
        mHttpHelper = new IHttpHelper(config);
        mStorager = new StorageHelper(config, mContext);

        // The handler is built after start() because getLooper returns null for a thread that was
        // never started; mReportTask then runs on this thread, not the caller's.
        mThread = new HandlerThread("htlog-reporter");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Drops the whole batch when logging is off or the config is missing; ids and timestamps are
     * written into the caller's own HTLog objects before queuing.
     */
    public void report(List<HTLog> logList) {
        if (mConfig == null || !mConfig.isEnableLog || logList == null) {
            return;
        }

        for (HTLog log : logList) {
            if (TextUtils.isEmpty(log.logId)) {
                log.logId = UUID.randomUUID().toString();
            }

            // A timestamp of 0 or below counts as unset, so a log left at the default 0 gets the
            // current time in ms.
            if (log.timestamp <= 0) {
                log.timestamp = System.currentTimeMillis();
            }
        }

        // Adding and scheduling under one lock means a running task can't drain the queue between
        // the add and the status check.
        synchronized (this) {
            mLogQueue.addAll(logList);
            startMonitor();
        }
    }

    public void report(HTLog log) {
        Log.d(TAG, "开始上报日志");
        if (mConfig == null || !mConfig.isEnableLog || log == null) {
            return;
        }
        if (TextUtils.isEmpty(log.logId)) {
            log.logId = UUID.randomUUID().toString();
        }
        if (log.timestamp <= 0) {
            log.timestamp = System.currentTimeMillis();
        }
        Log.d(TAG, "日志内容填充队列");
        synchronized (this) {
            Log.d(TAG, "日志加入队列");
            mLogQueue.add(log);
            startMonitor();
        }
    }

    enum ReportStatus {
        Idle,
        Running
    }

    /**
     * Re-entering the lock is allowed because report already holds it. The Running check keeps at
     * most one mReportTask pending, so a burst of reports becomes one upload after mCheckInterval.
     */
    private void startMonitor() {
        synchronized (this) {
            if (mStatus == ReportStatus.Running) {
                Log.d(TAG, "日志上报状态 运行中");
                return;
            }


            mStatus = ReportStatus.Running;

            mHandler.postDelayed(mReportTask, mCheckInterval);
        }
    }

    /**
     * Called when an upload attempt ends. Status must go back to Idle first, or startMonitor would
     * return without scheduling; removing callbacks first avoids leaving two pending tasks.
     */
    private void restartMonitor() {
        synchronized (this) {
            mHandler.removeCallbacks(mReportTask);
            mStatus = ReportStatus.Idle;
            startMonitor();
        }
    }

    private Runnable mReportTask = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued copy of this task before the upload starts.
            mHandler.removeCallbacks(mReportTask);
            reportToServer();
        }
    };

    /**
     * Posts a one-off device record straight to the promptly endpoint, bypassing the queue and the
     * isEnableLog check.
     */
    public void activateNow() {
        Log.d(TAG, "激活数据,发送给服务器");
        String imei = SystemUtils.getDeviceImei(mActivity);

        String oaid = Miit.oaid;
        String aaid = Miit.aaid;
        String vaid = Miit.vaid;

        String androidID = SystemUtils.getAndroidID(mContext);

        String mac = DeviceUtils.getMac(mContext);

        HashMap<String, Object> map = new HashMap<>();

        map.put("logType", 1000);
        map.put("idfa", "");//ios
        // String.valueOf turns a null identifier into the text "null", while mac goes in as-is and
        // may be null.
        map.put("imei", String.valueOf(imei));
        map.put("sysInfo", "{\"system\":\"Android\"}");
        map.put("vaId", String.valueOf(vaid));
        map.put("aaId", String.valueOf(aaid));
        map.put("androidId", String.valueOf(androidID));
        map.put("mac", mac);
        map.put("#os_version", Build.VERSION.RELEASE);
        map.put("#os", "android");
        map.put("#device_model", Build.MODEL);


        String jsonData = HttpUtils.mapToJSONStr(map);

        // The JSON text is passed to encodeUrl together with the sdk version and game id, while
        // postJSON sends the map itself.
        String encodeUrl = CommonUtil.encodeUrl(HostUtils.getPlatformHost(mConfig) + "/wxlog/api/v1/log/app/promptly", mConfig.sdkVersion, mConfig.GameID, jsonData);


        Log.d(TAG, "encodeUrl=" + encodeUrl);
        Log.d(TAG, "jsonData:" + jsonData);
        mHttpHelper.postJSON(encodeUrl, map, new HttpHandler() {
            @Override
            public void success(Map<String, Object> data) {
                Log.d(TAG, "上报激活成功");
            }

            @Override
            public void fail(Map<String, Object> data) {
                Log.d(TAG, "上报激活错误:" + data.get("errMsg") + " errCode=" + data.get("errCode"));
            }
        });
    }

    private void reportToServer() {
        if (mConfig == null) {
            return;
        }
        List<HTLog> logList;
        // Copy and clear under the lock, so reports arriving during the upload land in the emptied
        // queue for the next round; an empty queue just reschedules.
        synchronized (this) {
            if (mLogQueue.size() <= 0) {
                restartMonitor();
                return;
            }
            logList = new ArrayList<>(mLogQueue);
            mLogQueue.clear();

        }

        if (logList.size() <= 0) {
            restartMonitor();
            return;
        }


        // Shared fields sent once per batch around the logs list. platformId is an empty string
        // when no user is stored; accountId, gameId and gameVersion are left out when unset.
        Map<String, Object> logData = new HashMap<>();
        UserInfo userInfo = getUserInfo();
        logData.put("platformId", (userInfo == null) ? "" : userInfo.uniqueId);
        logData.put("distinctId", DeviceUtils.getCacheDeviceID(mContext));
        logData.put("logSource", "app-sdk");
        logData.put("clientInfo", SystemUtils.getDeviceInfo(mContext));

        if (HTLogProcessor.USER_ACCOUNT_ID != null) {
            logData.put("accountId", HTLogProcessor.USER_ACCOUNT_ID);
        }
        if (!TextUtils.isEmpty(mConfig.GameID)) {
            logData.put("gameId", mConfig.GameID);
        }
        if (!TextUtils.isEmpty(mConfig.GameVersion)) {
            logData.put("gameVersion", mConfig.GameVersion);
        }

        logData.put("logs", logList);

        // 发起上报请求
        String url = HostUtils.getPlatformHost(mConfig) + "/htlog/api/v1/log";
        Log.d("TAG", "TGA Report URL = " + url);
        // A serialization failure here only affects the debug line; the upload still goes ahead.
        try {
            Log.d("TAG", "TGA JsonData = " + JsonHelper.toJSON(logData).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both outcomes reschedule. On failure the batch is not put back in the queue, so those
        // logs are not sent again.
        mHttpHelper.postJSON(url, logData, new HttpHandler() {
            @Override
            public void success(Map<String, Object> map) {
                Log.d("TAG", "report 成功 ");
                restartMonitor();
            }

            @Override
            public void fail(Map<String, Object> map) {
                Log.d("TAG", "失败");
                restartMonitor();
            }
        });
    }

    /**
     * Returns null when there is no storage helper or nothing is saved under the user-info key.
     */
    private UserInfo getUserInfo() {
        if (mStorager == null) {
            return null;
        }
        Map<String, Object> savedValue = mStorager.getStorage("__app_sdk_UserInfo");
        if (savedValue != null) {
            return UserInfo.transFormToUserInfo(savedValue);
        }
        return null;
    }

}
