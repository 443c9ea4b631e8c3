/*
 * Launches the app the way the launcher would, then checks the start-up chain. MainActivity must
 * be the launch target, GameSDK must exist with its six processors in a fixed order, and sdk_init
 * must be uploaded with its batch fields. An activation log with logType 1000 must also reach
 * /wxlog/api/v1/log/app/promptly.
 */
package com.syromex.game.ParkingLot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanbero.gamesdk.GameSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.server.GameServers;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AppStartTest extends SdkTestBase {

    @Test
    public void launchBringsTheSdkUpAndReportsInitAndActivation() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so everything MainActivity
        // does at start-up has run before the checks.
        Robolectric.buildActivity(MainActivity.class, launch).setup();

        assertNotNull(GameSDK.getInstance());
        List<String> chain = new ArrayList<>();
        // mProcs is read by reflection, and the test pins its order, from SDKProcessor first to
        // HTLogProcessor last.
        for (Object proc : (List<?>) field(GameSDK.class, "mProcs").get(GameSDK.getInstance())) {
            chain.add(proc.getClass().getSimpleName());
        }
        assertEquals(Arrays.asList("SDKProcessor", "LoadingProcessor", "UserProcessor", "OrderProcessor",
                "PushProcessor", "HTLogProcessor"), chain);

        Map<String, Object> init = awaitLog("track", "sdk_init");
        assertNotNull(init.get("logId"));
        assertTrue(((Number) init.get("timestamp")).longValue() > 0);
        Map<String, Object> batch = servers.received("/htlog/api/v1/log").get(0).params;
        assertEquals("YOUR_GAME_ID", batch.get("gameId"));
        assertEquals("1.0", batch.get("gameVersion"));
        // Before any login, platformId is the empty string; distinctId only has to be present as a
        // key.
        assertEquals("", batch.get("platformId"));
        assertTrue(batch.containsKey("distinctId"));
        assertEquals("Android", ((Map<?, ?>) batch.get("clientInfo")).get("system"));

        GameServers.Request activation = servers.received("/wxlog/api/v1/log/app/promptly").get(0);
        assertEquals(1000, activation.params.get("logType"));
        // The query is passed as the assertion message, so a failure prints the whole query
        // string.
        assertTrue(activation.query, activation.query.contains("gameId=YOUR_GAME_ID"));
        assertTrue(activation.query, activation.query.contains("sdkVersion=" + GameSDK.SDKVERSION));
    }
}
