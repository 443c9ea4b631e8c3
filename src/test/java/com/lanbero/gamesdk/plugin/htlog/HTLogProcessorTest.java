/*
 * Checks how the log plugin collects events and uploads them to /htlog/api/v1/log. The cases are a
 * login's sdk_login event, reports from MainActivity, NativeUtils and AppSDK arriving in one
 * batch, malformed JSON being dropped, accountId appearing after setUserAccountId, a JS
 * report_log_post message, and no upload when isEnableLog is false. Tests find an event with
 * awaitLog and the request carrying it with batchOf. Batch-level fields are read from the
 * request's params, and per-event fields from its logs list.
 */
package com.lanbero.gamesdk.plugin.htlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.GameSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.AppSDKConfig;
import com.lanbero.gamesdk.common.HTLog;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.server.GameServers;
import com.syromex.game.ParkingLot.MainActivity;
import com.syromex.game.ParkingLot.NativeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HTLogProcessorTest extends SdkTestBase {

    /**
     * Builds a track event whose extra holds only the key from, so the batch test can recognise
     * the SDK's own reports by the key set [from].
     */
    private static HTLog log(String name) {
        HTLog log = new HTLog();
        log.eventType = "track";
        log.eventName = name;
        log.extra = new HashMap<>();
        log.extra.put("from", "sdk");
        return log;
    }

    /**
     * awaitLog runs before the scan. The scan then walks every request received at the log path
     * and returns the first one whose logs list holds an event of that name. It throws an
     * AssertionError carrying the name when none does.
     */
    private GameServers.Request batchOf(String eventName) throws Exception {
        awaitLog("track", eventName);
        for (GameServers.Request batch : servers.received("/htlog/api/v1/log")) {
            for (Object log : (List<?>) batch.params.get("logs")) {
                if (eventName.equals(((Map<?, ?>) log).get("eventName"))) {
                    return batch;
                }
            }
        }
        throw new AssertionError(eventName);
    }

    @Test
    public void aLoginIsLoggedWithIsNewAndTheChannel() throws Exception {
        startSdk(config("g1"));
        Reply<UserInfo> login = new Reply<>();
        AppSDK.visitorLogin(login);
        // The login event's property map must carry is_new true and the channel test-channel. The
        // batch holding it must carry the login's uniqueId as platformId.
        Map<?, ?> property = (Map<?, ?>) awaitLog("track", "sdk_login").get("property");
        assertEquals(true, property.get("is_new"));
        assertEquals("test-channel", property.get("channel"));
        assertEquals(login.await().value.uniqueId, batchOf("sdk_login").params.get("platformId"));
    }

    @Test
    public void theGamesReportsGoUpInOneBatch() throws Exception {
        startSdk(config("g1"));
        // Four reports go through MainActivity, four through NativeUtils and three through AppSDK.
        // The user_set, user_setOnce and user_add reports have no event name, so their entries
        // show eventName null.
        MainActivity.reportLog("main_event", "{\"level\":3}");
        MainActivity.reportUserSet("{\"name\":\"n\"}");
        MainActivity.reportUserSetOnce("{\"first\":1}");
        MainActivity.reportUserAdd("{\"coins\":5}");
        NativeUtils.reportLog("native_event", "{\"slot\":\"a\"}");
        NativeUtils.reportUserSet("{\"vip\":true}");
        NativeUtils.reportUserSetOnce("{\"born\":2}");
        NativeUtils.reportUserAdd("{\"gems\":1}");
        AppSDK.reportLog(log("sdk_one"));
        AppSDK.reportLogs(Arrays.asList(log("sdk_two"), log("sdk_three")));

        // All eleven must sit in the one batch that holds main_event; that is how the test proves
        // they went up together.
        GameServers.Request batch = batchOf("main_event");
        List<String> sent = new ArrayList<>();
        for (Object item : (List<?>) batch.params.get("logs")) {
            Map<?, ?> log = (Map<?, ?>) item;
            Map<?, ?> extra = (Map<?, ?>) log.get("extra");
            // Each entry has the form eventType:eventName:keys of extra. For example,
            // reportLog("main_event", "{"level":3}") gives track:main_event:[level]. Only the keys
            // are compared, not the values.
            sent.add(log.get("eventType") + ":" + log.get("eventName") + ":" + (extra == null ? "" : extra.keySet()));
        }
        // containsAll rather than equals, so other events in the batch such as sdk_init do not
        // fail the test; the message prints the whole list on failure.
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("track:main_event:[level]", "user_set:null:[name]",
                "user_setOnce:null:[first]", "user_add:null:[coins]", "track:native_event:[slot]", "user_set:null:[vip]",
                "user_setOnce:null:[born]", "user_add:null:[gems]", "track:sdk_one:[from]", "track:sdk_two:[from]",
                "track:sdk_three:[from]")));
        // gameId follows config("g1"), and gameVersion must be 2.0 here, whereas AppStartTest's
        // default launch expects 1.0.
        assertEquals("g1", batch.params.get("gameId"));
        assertEquals("2.0", batch.params.get("gameVersion"));
    }

    @Test
    public void aMalformedReportSendsNothing() throws Exception {
        startSdk(config("g1"));
        // Neither "{level" nor "not json" parses as JSON, so both reports must be dropped
        // entirely, not uploaded with an empty extra.
        MainActivity.reportLog("bad_main", "{level");
        NativeUtils.reportLog("bad_native", "not json");
        // The batch holding sdk_init is awaited first, so the check below runs after at least one
        // upload has arrived.
        batchOf("sdk_init");
        for (Map<String, Object> log : uploadedLogs()) {
            assertEquals("sdk_init", log.get("eventName"));
        }
    }

    @Test
    public void laterBatchesCarryTheAccountId() throws Exception {
        startSdk(config("g1"));
        // The batch sent before any account id is set has no accountId. The id set afterwards
        // appears in the batch that carries the next reported event.
        assertNull(batchOf("sdk_init").params.get("accountId"));
        AppSDK.setUserAccountId("acc-7");
        AppSDK.reportLog(log("after_account"));
        assertEquals("acc-7", batchOf("after_account").params.get("accountId"));
    }

    @Test
    public void jsReportLogPostQueuesOneLogAndAnswers() throws Exception {
        startSdk(config("g1"));
        // The bridge message names the action report_log_post and carries the log in its extra
        // field, with logType 0 and a nested extra {k: v}.
        GameSDK.getInstance().onMessage("{\"action\":\"report_log_post\",\"extra\":{\"eventType\":\"track\","
                + "\"eventName\":\"js_event\",\"logType\":0,\"extra\":{\"k\":\"v\"}}}");
        assertEquals(0, jsReply("report_log_post").meta.errCode);
        Map<String, Object> log = awaitLog("track", "js_event");
        // The queued log has logType 2 although the message sent 0, while the nested extra passes
        // through unchanged.
        assertEquals(2, log.get("logType"));
        assertEquals("v", ((Map<?, ?>) log.get("extra")).get("k"));
    }

    @Test
    public void nothingIsUploadedWithLogsDisabled() throws Exception {
        AppSDKConfig config = config("g1");
        config.isEnableLog = false;
        startSdk(config);
        AppSDK.reportLog(log("quiet"));
        // The main looper's clock is advanced ten seconds to run due tasks, and the thread sleeps
        // half a second for background work, so any upload would have happened before the
        // emptiness check.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertTrue(servers.received("/htlog/api/v1/log").isEmpty());
    }
}
