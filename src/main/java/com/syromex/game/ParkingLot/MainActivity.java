/*
 * Hosts the Unity player. onCreate initializes the AppSDK with log reporting and then the AppLog
 * analytics SDK, and pause and resume are passed to both. Static methods work without an activity
 * reference: the report methods parse a JSON object string into an HTLog's extra map and hand it
 * to AppSDK.reportLog, and the TT methods forward ad and custom events to AppLog helpers.
 * installApk opens the system installer through the static instance, so onCreate must have run
 * first. New intents are handed to NativeUtils.
 */
package com.syromex.game.ParkingLot;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.WhalerGameHelper;
import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.CompletionHandler;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.UserInfo;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Set in onCreate and read by installApk for the context and package calls; null before the
     * first onCreate.
     */
    public static MainActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // AppSDK is set up with the application context and log reporting on, before AppLog is
        // initialised with this activity.
        AppSDKConfig config = new AppSDKConfig();
        config.gameID = "YOUR_GAME_ID";
        config.gameVersion = "1.0";
        config.env = AppSDKConfig.AppEnv_Product;
        config.channel = "android";
        config.isEnableLog = true;
        AppSDK.initialize(getApplicationContext(), config);
        InitConfig initConfig = new InitConfig("YOUR_APP_ID", "bibi");
        initConfig.setUriConfig(0);
        // AppLog's internal messages and errors go to logcat under a fixed tag.
        initConfig.setLogger((s, throwable) -> {
            Log.d("TTAppLog", s, throwable);
        });
        initConfig.setEnablePlay(true);
        initConfig.setAbEnable(false);
        initConfig.setAutoStart(true);
        AppLog.init(this, initConfig);
        Log.d("OverrideActivity", "onCreate called!");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both SDKs are told after Unity's own pause handling; onResume keeps the same order.
        AppSDK.pause(this);
        AppLog.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSDK.resume(this);
        AppLog.onResume(this);
    }

    /**
     * WXEntryActivity hands WeChat's sign-in answer here (singleTask), in respType, code and errCode.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NativeUtils.GetInstance().onNewIntent(intent);
    }

    public static void visitorLogin() {
        AppSDK.visitorLogin(new CompletionHandler<UserInfo>() {
            @Override
            public void completed(UserInfo result, Command.CommandMeta meta) {
                // The registration is sent with the login's outcome, the purchase only with a login.
                GameReportHelper.onEventRegister("visitor", result != null);
                if (result != null) {
                    GameReportHelper.onEventPurchase("gift", "flower", "008", 1, "wechat", "¥", true, 1);
                    Log.d("Main", " login success: " + result);
                } else {
                    // meta is read only on this path, when result is null, for its error code and
                    // message.
                    Log.d("Main", " login fail: " + meta.errCode + " msg: " + meta.errMsg);

                }
            }
        });
    }

    /**
     * params must be a JSON object string; each top-level key becomes an extra entry with its
     * parsed value, e.g. {"level":3,"mode":"easy"} gives extra {level=3, mode=easy}. A parse error
     * is caught silently and nothing is reported.
     */
    public static void reportLog(String log, String params) {
        HTLog tLog = new HTLog();
        tLog.eventName = log;
        tLog.eventType = "track";
        tLog.logType = 2;

        try {
            org.json.JSONObject json = new org.json.JSONObject(params);
            tLog.extra = new HashMap<>();

            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = json.get(key);//得到每个key多对用的value的值
                tLog.extra.put(key, value);//放入到HashMap集合中
            }

            AppSDK.reportLog(tLog);
        } catch (Exception e) {
        }

    }

    /**
     * Same conversion as reportLog, but with no event name and eventType user_set; bad JSON is
     * dropped silently in the same way.
     */
    public static void reportUserSet(String params) {
        HTLog tLog = new HTLog();
        tLog.eventType = "user_set";
        tLog.logType = 2;

        try {
            org.json.JSONObject json = new org.json.JSONObject(params);
            tLog.extra = new HashMap<>();

            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = json.get(key);//得到每个key多对用的value的值
                tLog.extra.put(key, value);//放入到HashMap集合中
            }

            AppSDK.reportLog(tLog);
        } catch (Exception e) {
        }
    }

    /**
     * Like reportUserSet, differing only in eventType user_setOnce.
     */
    public static void reportUserSetOnce(String params) {
        HTLog tLog = new HTLog();
        tLog.eventType = "user_setOnce";
        tLog.logType = 2;

        try {
            org.json.JSONObject json = new org.json.JSONObject(params);
            tLog.extra = new HashMap<>();

            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = json.get(key);//得到每个key多对用的value的值
                tLog.extra.put(key, value);//放入到HashMap集合中
            }

            AppSDK.reportLog(tLog);
        } catch (Exception e) {
        }
    }

    /**
     * Like reportUserSet, differing only in eventType user_add.
     */
    public static void reportUserAdd(String params) {
        HTLog tLog = new HTLog();
        tLog.eventType = "user_add";
        tLog.logType = 2;

        try {
            org.json.JSONObject json = new org.json.JSONObject(params);
            tLog.extra = new HashMap<>();

            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = json.get(key);//得到每个key多对用的value的值
                tLog.extra.put(key, value);//放入到HashMap集合中
            }

            AppSDK.reportLog(tLog);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards with an empty map of extra parameters; reportTTAdShowEnd does the same and adds the
     * duration string.
     */
    public static void reportTTAdShow(String adType, String rit, String impressionId) {
        WhalerGameHelper.adShow(adType, rit, impressionId, new HashMap<>());
    }

    public static void reportTTAdShowEnd(String adType, String rit, String impressionId, String showDuration) {
        WhalerGameHelper.adShowEnd(adType, rit, impressionId, showDuration, new HashMap<>());
    }

    public static void reportTTEvent(String eventName, String params) {
        try {
            // A params string that isn't a JSON object throws here, so the event is not sent and
            // only a stack trace is printed.
            AppLog.onEventV3(eventName, new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装apk
     * @param apkPath apk路径
     */
    public static void installApk(String apkPath) {
        try {
            // The installer is started in a new task, apart from the game's own.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.v("android", apkPath);
            File apkFile = new File(apkPath);
            //兼容7.0
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String packageName = instance.getApplicationContext().getPackageName();
                String authority = new StringBuilder(packageName).append(".fileProvider").toString();
                Log.v("android", authority);
                apkUri = FileProvider.getUriForFile(instance, authority, apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                // Below 7.0 a plain file URI is still accepted by the installer.
                apkUri = Uri.fromFile(apkFile);
                Log.v("android", apkFile.getAbsolutePath());
            }
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // Every activity that can handle the install intent gets read and write access to the
            // URI, in addition to the read flag set on the intent.
            List<ResolveInfo> resolveLists = instance.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            // 然后全部授权
            for (ResolveInfo resolveInfo : resolveLists) {
                String packageName = resolveInfo.activityInfo.packageName;
                instance.grantUriPermission(packageName, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            instance.startActivity(intent);
        } catch (Exception e) {
            // Any failure, including a null instance or a bad path, is only printed; the caller
            // gets no signal.
            e.printStackTrace();
        }

    }
}
