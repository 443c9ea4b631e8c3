/*
 * Exercises MainActivity's static entry points: APK install through the file provider, ad and
 * event reports to the analytics SDK, and visitor login with its register and purchase events. It
 * also checks that pause and resume are forwarded. A freshly set-up activity exists before every
 * test. Analytics output is read back from ShadowLog records under TTAppLog, and processor calls
 * from records under each processor's tag.
 */
package com.syromex.game.ParkingLot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.lanbero.gamesdk.SdkTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends SdkTestBase {

    private ActivityController<MainActivity> controller;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** What the analytics stand-in recorded, through the logger that MainActivity gave it. */
    private static List<String> analytics() {
        List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTAppLog")) {
            records.add(item.msg);
        }
        return records;
    }

    @Test
    public void installApkOffersTheFileThroughTheFileProvider() {
        // A file under external storage becomes a content URI under the provider's external path,
        // not a file URI. A file in getFilesDir() must start no activity at all.
        MainActivity.installApk(new File(Environment.getExternalStorageDirectory(), "update.apk").getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.syromex.game.ParkingLot.fileProvider/external/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Without the read-grant flag, the package installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        MainActivity.installApk(new File(app.getFilesDir(), "elsewhere.apk").getPath());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void adAndEventReportsReachTheAnalyticsSdk() {
        MainActivity.reportTTAdShow("reward", "rit-1", "imp-1");
        MainActivity.reportTTAdShowEnd("reward", "rit-1", "imp-1", "30");
        MainActivity.reportTTEvent("level_up", "{\"level\":4}");
        // The malformed "{level" must leave no analytics record, which the noneMatch check on
        // broken covers.
        MainActivity.reportTTEvent("broken", "{level");
        List<String> records = analytics();
        // Ad reports end in an empty {}, while the event report prints the parsed JSON.
        assertTrue(records.contains("adShow type=reward positionType=rit-1 position=imp-1 {}"));
        assertTrue(records.contains("adShowEnd type=reward positionType=rit-1 position=imp-1 result=30 {}"));
        assertTrue(records.contains("event level_up {\"level\":4}"));
        assertTrue(records.stream().noneMatch(record -> record.contains("broken")));
    }

    @Test
    public void visitorLoginReportsRegisterAndPurchaseAndLogsTheUser() throws Exception {
        // Clearing the log means only this test's analytics records and Main messages are counted.
        ShadowLog.clear();
        MainActivity.visitorLogin();
        MainActivity.visitorLogin();
        // Right after the two calls there is only one register record, with success=false. The
        // success record and the purchase appear only later.
        assertEquals(Arrays.asList("register method=visitor success=false"), analytics());
        // await polls until Main has logged twice; the second message must begin with the
        // login-success text followed by the UserInfo's toString.
        await(() -> ShadowLog.getLogsForTag("Main").size() == 2);
        assertTrue(ShadowLog.getLogsForTag("Main").get(1).msg.startsWith(" login success: UserInfo{uniqueId="));
        assertEquals(Arrays.asList("register method=visitor success=false", "register method=visitor success=true",
                "purchase type=gift name=flower id=008 number=1 channel=wechat currency=¥ success=true amount=1"), analytics());
    }

    @Test
    public void pauseAndResumeReachEveryProcessorAndTheAnalyticsSdk() {
        ShadowLog.clear();
        controller.pause().resume();
        // One pause and one resume must give exactly two analytics records, in that order. Each of
        // the six processor tags must also log exactly twice, once per lifecycle call.
        assertEquals(2, analytics().size());
        assertEquals("onPause MainActivity", analytics().get(0));
        assertEquals("onResume MainActivity", analytics().get(1));
        for (String tag : new String[]{"SDKProcessor", "LoadingProcessor", "UserProcessor", "OrderProcessor",
                "PushProcessor", "HTLogProcessor"}) {
            assertEquals(tag, 2, ShadowLog.getLogsForTag(tag).size());
        }
    }
}
