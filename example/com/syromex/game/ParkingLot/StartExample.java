/*
 * Runs the game end to end under Robolectric against local game servers. It points every SDK host
 * at them, launches the manifest's launcher activity, then makes the calls the game's scripts make
 * and prints what comes back. Results arrive on other threads, so each check polls up to 100 times
 * at 100 ms, about 10 s, before printing whatever has arrived. The servers must be up and
 * gamesdk.host set before the activity starts, and the main looper is advanced before the
 * log-server wait.
 */
package com.syromex.game.ParkingLot;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.server.GameServers;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start (README): the game's servers stand-in, then the app launched from its manifest, then
 * what the game's C# scripts do, printing each result as it comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        GameServers servers = GameServers.start();
        // HostUtils reads this property on every host lookup, so from here on the platform,
        // user-center and pay hosts all resolve to this one base URL.
        System.setProperty(HostUtils.HOST_PROPERTY, servers.baseUrl());
        System.out.println("game servers stand-in at " + servers.baseUrl());

        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Takes the launcher class from the manifest's launch intent instead of naming it. The
        // cast on the next line needs that class to be a UnityPlayerActivity, and a manifest
        // without a launcher leaves launch null.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        UnityPlayerActivity activity = (UnityPlayerActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launched " + app.getClass().getSimpleName() + " and " + activity.getClass().getSimpleName());

        // Unity's part: what the game's scripts call.
        NativeUtils.GetInstance().init(activity);
        NativeUtils.setupCallback((reqId, status, params) ->
                System.out.println("ad callback: reqId=" + reqId + " status=" + status + " params=" + params));

        NativeUtils.visitorLogin();
        // The login answers asynchronously; the loop ends as soon as userId is non-empty, or after
        // 100 sleeps of 100 ms.
        for (int i = 0; i < 100 && NativeUtils.userId.isEmpty(); i++) {
            Thread.sleep(100);
        }
        System.out.println("NativeUtils.visitorLogin: userId=" + NativeUtils.userId);

        NativeUtils.reportLog("level_start", "{\"level\":1}");
        NativeUtils.GetInstance().showRewardAd("home_reward", 1);
        NativeUtils.GetInstance().showInterstitialFullAd(2);

        // Cleared so that the wait below sees only the "Main" entries that these two MainActivity
        // calls write.
        ShadowLog.clear();
        MainActivity.visitorLogin();
        MainActivity.reportLog("level_end", "{\"level\":1,\"stars\":3}");
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Main").isEmpty(); i++) {
            Thread.sleep(100);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Main")) {
            System.out.println("MainActivity.visitorLogin:" + item.msg);
        }

        // Past HTLogReporter's 3 s interval: idling the main looper runs the clock on.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The upload runs on another thread after the looper advance, so this polls the server's
        // record of requests to that path.
        for (int i = 0; i < 100 && servers.received("/htlog/api/v1/log").isEmpty(); i++) {
            Thread.sleep(100);
        }
        for (GameServers.Request request : servers.received("/wxlog/api/v1/log/app/promptly")) {
            System.out.println("log server, activation: logType=" + request.params.get("logType"));
        }
        for (GameServers.Request request : servers.received("/htlog/api/v1/log")) {
            // Each upload carries a batch under logs, and every entry is read as a map of HTLog's
            // fields.
            for (Object log : (Iterable<?>) request.params.get("logs")) {
                Map<?, ?> entry = (Map<?, ?>) log;
                System.out.println("log server, log: " + entry.get("eventType") + " " + entry.get("eventName")
                        + " property=" + entry.get("property") + " extra=" + entry.get("extra")
                        + " platformId=" + request.params.get("platformId"));
            }
        }
        servers.stop();
    }
}
