/*
 * Covers notices, the device ID and the OAID, reached through AppSDK and through JS-side messages.
 * The tests check both the replies and the requests the local GameServers recorded. The device ID
 * lives in DeviceUtils storage on the Robolectric application, with a copy on the SD card that
 * depends on the WRITE_EXTERNAL_STORAGE permission. For that reason tests prepare storage and
 * permissions before calling startSdk.
 */
package com.lanbero.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.Miit;
import com.lanbero.gamesdk.common.NoticeInfo;
import com.lanbero.gamesdk.common.utils.DeviceUtils;

import org.junit.Test;

import java.util.Map;

public class SDKProcessorTest extends SdkTestBase {

    private static final String NOTICE = "/capi/v1/notice/app";

    @Test
    public void noticeOfTheGameAndTypeWithTypeZeroAskedAsOne() throws Exception {
        startSdk(config("g1"));
        // The notice is published for type 1 while the SDK is asked for type 0, and it is still
        // found because the request carries tp "1".
        servers.publishNotice("g1", 1, "Maintenance", "Tonight from 2 to 4");
        Reply<NoticeInfo> reply = new Reply<>();
        AppSDK.getNoticeInfo(0, "p-one", null, null, reply);
        assertEquals("Maintenance", reply.await().value.title);
        assertEquals("Tonight from 2 to 4", reply.value.content);
        // A null optional parameter is left out of the request, so p2 is absent while p1 carries
        // its value.
        Map<String, Object> asked = servers.received(NOTICE).get(0).params;
        assertEquals("1", asked.get("tp"));
        assertEquals("p-one", asked.get("p1"));
        assertFalse(asked.containsKey("p2"));
    }

    @Test
    public void noticeWithoutAGameIdIsAnErrorWithoutARequest() throws Exception {
        // With a null gameId the SDK must answer -1000000 with no value and send no notice request
        // at all.
        startSdk(config(null));
        Reply<NoticeInfo> reply = new Reply<>();
        AppSDK.getNoticeInfo(1, null, null, null, reply);
        assertNull(reply.await().value);
        assertEquals(-1000000, reply.meta.errCode);
        assertTrue(servers.received(NOTICE).isEmpty());
    }

    @Test
    public void jsSideSetsGetsAndChecksTheDeviceId() throws Exception {
        // The ID is stored before the SDK starts, so game-init reports it and isHaveRecord finds
        // it.
        DeviceUtils.setDeviceID(app, "dev-1");
        startSdk(config("g1"));
        GameSDK.getInstance().onMessage("{\"action\":\"game-init\",\"extra\":{\"gameId\":\"g1\"}}");
        assertEquals("dev-1", jsReply("game-init").extra.get("deviceID"));
        assertTrue(AppSDK.isHaveRecord());
        GameSDK.getInstance().onMessage("{\"action\":\"check_device_records\"}");
        assertEquals(true, jsReply("check_device_records").extra.get("existed"));

        // An empty deviceID is answered with errCode 0 but does not overwrite the stored ID.
        GameSDK.getInstance().onMessage("{\"action\":\"set_deviceid\",\"extra\":{\"deviceID\":\"\"}}");
        assertEquals(0, jsReply("set_deviceid").meta.errCode);
        assertEquals("dev-1", DeviceUtils.getCacheDeviceID(app));
        GameSDK.getInstance().onMessage("{\"action\":\"set_deviceid\",\"extra\":{\"deviceID\":\"dev-2\"}}");
        jsReply("set_deviceid");
        GameSDK.getInstance().onMessage("{\"action\":\"get_deviceid\"}");
        assertEquals("dev-2", jsReply("get_deviceid").extra.get("deviceID"));
        // tryWriteSdcard must keep the cached ID that was set from the JS side.
        AppSDK.tryWriteSdcard();
        assertEquals("dev-2", DeviceUtils.getCacheDeviceID(app));
    }

    @Test
    public void tryWriteSdcardWritesTheIdAndFindsOneLeftOnTheSdCard() throws Exception {
        // The ID is written while the permission is granted, then only the app cache is cleared
        // and the permission denied, so the SDK starts with isHaveRecord false.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceUtils.setDeviceID(app, "left-by-an-old-install");
        DeviceUtils.clearDeviceID(app);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        startSdk(config("g1"));
        assertFalse(AppSDK.isHaveRecord());
        // Even with the write permission denied, tryWriteSdcard must leave a record.
        AppSDK.tryWriteSdcard();
        assertTrue(AppSDK.isHaveRecord());

        GameSDK.getInstance().onMessage("{\"action\":\"get_deviceid\"}");
        String deviceId = (String) jsReply("get_deviceid").extra.get("deviceID");
        // With the cache cleared and the permission granted, tryWriteSdcard must put the same ID
        // back into the cache and onto the SD card.
        DeviceUtils.clearDeviceID(app);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppSDK.tryWriteSdcard();
        assertEquals(deviceId, DeviceUtils.getCacheDeviceID(app));
        assertEquals(deviceId, DeviceUtils.getDeviceIDFromSDCard(app));
    }

    @Test
    public void initOaidAnswersOnceTheIdentifierSdkHas() throws Exception {
        startSdk(config("g1"));
        Reply<Object> reply = new Reply<>();
        // The reply must arrive exactly once, after which all three Miit identifiers are set and
        // get-devie-info reports the oaid.
        AppSDK.initOaid(app, reply);
        assertEquals(1, reply.await().calls);
        assertNotNull(Miit.oaid);
        assertNotNull(Miit.vaid);
        assertNotNull(Miit.aaid);
        GameSDK.getInstance().onMessage("{\"action\":\"get-devie-info\"}");
        Command info = jsReply("get-devie-info");
        assertEquals(Miit.oaid, info.extra.get("oaid"));
    }
}
