/*
 * Base for the SDK tests. Before each test it resets the process-wide statics kept by the SDK, its
 * plugins and the bundled libraries. It then starts a GameServers instance and points
 * HostUtils.HOST_PROPERTY at it; after each test it stops the servers and clears the property.
 * Subclasses call startSdk after this setup, from the test or from their own @Before. Results are
 * awaited by running the Robolectric main looper, and private fields are reached through the
 * reflection helpers.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.igexin.sdk.PushManager;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.foundation.EventBus;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.log.Log;
import com.lanbero.gamesdk.plugin.htlog.HTLogProcessor;
import com.lanbero.server.GameServers;
import com.syromex.game.ParkingLot.NativeUtils;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Each test gets its own game-servers stand-in and a fresh SDK: the tests share one Robolectric
 * sandbox, so the process-wide singletons of the SDK and the app are reset first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * A new instance per test; tests read its records by request path.
     */
    protected GameServers servers;
    protected Application app;
    /** What the handler of AppSDK.initSDK received, as the JS game gets it. */
    protected final BlockingQueue<String> jsReplies = new LinkedBlockingQueue<>();

    @Before
    public void startSdkWorld() throws Exception {
        // Clearing sInstance makes the next initialize build a new GameSDK, so no test sees the
        // config or processors of an earlier one.
        setStatic(GameSDK.class, "sInstance", null);
        ((Map<?, ?>) getStatic(AppSDK.class, "mHandlerMap")).clear();
        // currentAdType goes back to 0 so the ad network an earlier test chose does not route this
        // test's ad calls.
        setStatic(AppSDK.class, "currentAdType", 0);
        ((Map<?, ?>) field(EventBus.class, "mObservers").get(EventBus.getInstance())).clear();
        ((Map<?, ?>) getStatic(StorageHelper.class, "mTemp")).clear();
        setStatic(NativeUtils.class, "instance", null);
        setStatic(NativeUtils.class, "Channel", "");
        NativeUtils.userId = "";
        NativeUtils._callback = null;
        HTLogProcessor.USER_ACCOUNT_ID = null;
        Miit.oaid = Miit.vaid = Miit.aaid = null;
        // The push singleton's receiver, alias and initialized flag are reset so its setup runs
        // again in this test.
        for (String name : new String[]{"mReceiver", "mAlias"}) {
            field(PushManager.class, name).set(PushManager.getInstance(), null);
        }
        field(PushManager.class, "mInitialized").set(PushManager.getInstance(), false);
        // Logging is switched back on because a test may have turned it off through
        // AppSDK.logEnable.
        Log.setEnable(true);

        servers = GameServers.start();
        // The property is cleared in stopServers, so no later test inherits this address or one a
        // test set itself.
        System.setProperty(HostUtils.HOST_PROPERTY, servers.baseUrl());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServers() {
        servers.stop();
        System.clearProperty(HostUtils.HOST_PROPERTY);
    }

    /**
     * Only gameId varies between tests, and null is allowed so the missing-game error paths can be
     * tested.
     */
    protected static AppSDKConfig config(String gameId) {
        AppSDKConfig config = new AppSDKConfig();
        config.gameID = gameId;
        config.gameVersion = "2.0";
        config.channel = "test-channel";
        config.isEnableLog = true;
        return config;
    }

    /**
     * AppSDK as a game sets it up: initialize, then initSDK with an activity and a handler that
     * sees every reply.
     */
    protected Activity startSdk(AppSDKConfig config) {
        // The handler adds every reply string to jsReplies unfiltered, so jsReply has to skip
        // replies of other actions.
        AppSDK.initialize(app, config);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSDK.initSDK(activity, jsReplies::add);
        return activity;
    }

    /**
     * The next reply with this action that the handler of initSDK got.
     */
    protected Command jsReply(String action) throws Exception {
        // A one-element array lets the lambda store the match, since a captured local must be
        // effectively final.
        Command[] found = new Command[1];
        await(() -> {
            // Polls until a match is found or the queue is empty; replies of other actions taken
            // on the way are dropped, so asking for a later action first discards earlier ones.
            for (String json; found[0] == null && (json = jsReplies.poll()) != null; ) {
                try {
                    Command cmd = new ObjectMapper().readValue(json, Command.class);
                    found[0] = action.equals(cmd.action) ? cmd : null;
                } catch (java.io.IOException e) {
                    // A reply that is not valid Command JSON fails the test at once instead of
                    // being skipped.
                    throw new AssertionError(e);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for the condition while the main looper's clock runs on, as on a device.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 500 rounds, each advancing the main looper by 100 ms and sleeping 20 ms so
        // background threads can progress: about 10 s of real time and 50 s of looper time before
        // giving up.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The condition is checked once more here, so one met during the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Every log that the log server received, in order.
     */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> uploadedLogs() {
        // Each request to the log path carries a logs list, and the batches are flattened in the
        // order the server recorded them.
        List<Map<String, Object>> logs = new ArrayList<>();
        for (GameServers.Request batch : servers.received("/htlog/api/v1/log")) {
            logs.addAll((List<Map<String, Object>>) batch.params.get("logs"));
        }
        return logs;
    }

    /**
     * await returns nothing, so the log is searched for again once it is known to exist.
     */
    protected Map<String, Object> awaitLog(String eventType, String eventName) throws InterruptedException {
        await(() -> findLog(eventType, eventName) != null);
        return findLog(eventType, eventName);
    }

    private Map<String, Object> findLog(String eventType, String eventName) {
        for (Map<String, Object> log : uploadedLogs()) {
            // Both names go through String.valueOf, so a null eventName matches a missing or null
            // field and a number matches its string form.
            if (eventType.equals(log.get("eventType")) && String.valueOf(eventName).equals(String.valueOf(log.get("eventName")))) {
                return log;
            }
        }
        return null;
    }

    /**
     * A CompletionHandler that keeps what it got.
     */
    public static class Reply<T> implements CompletionHandler<T> {
        /**
         * The fields are volatile so the test thread polling in await sees values written by
         * whichever thread calls completed.
         */
        public volatile T value;
        public volatile Command.CommandMeta meta;
        public volatile int calls;

        @Override
        public void completed(T value, Command.CommandMeta meta) {
            this.value = value;
            this.meta = meta;
            // calls counts every completion, which lets tests assert that a handler was answered
            // exactly once.
            calls++;
        }

        /**
         * Returns itself so a test can go on to value or meta; it fails after the await timeout if
         * completed never ran.
         */
        public Reply<T> await() throws InterruptedException {
            SdkTestBase.await(() -> calls > 0);
            return this;
        }
    }

    /**
     * getDeclaredField sees only fields declared on cls itself, so an inherited field needs its
     * declaring class, as with BaseCommandProcessor.
     */
    protected static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * Passes null as the receiver, so name must denote a static field.
     */
    protected static Object getStatic(Class<?> cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }
}
