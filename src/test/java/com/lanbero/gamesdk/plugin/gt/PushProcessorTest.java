/*
 * Checks the push plugin through AppSDK's public calls. It covers alias binding and tag setting
 * before and after initPush, the alias a visitor login binds, and how messages and clicks
 * delivered through PushManager reach the listeners the game registered. setUp starts the SDK with
 * config("g1") before every test, so each call runs against a started SDK.
 */
package com.lanbero.gamesdk.plugin.gt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.igexin.sdk.PushManager;
import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.Consts;
import com.lanbero.gamesdk.common.UserInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushProcessorTest extends SdkTestBase {

    @Before
    public void setUp() {
        startSdk(config("g1"));
    }

    /**
     * Keeps only the error code from the reply, so each assertion compares it with a Consts code,
     * or with 0 where the call should succeed.
     */
    private static int setTags(String... tags) throws Exception {
        Reply<Void> reply = new Reply<>();
        AppSDK.setPushTags(tags, reply);
        return reply.await().meta.errCode;
    }

    @Test
    public void aliasAndTagsAnswerThePushClientsResult() throws Exception {
        // Before initPush, binding fails and setting tags answers META_CODE_GT_SET_TAG_FAL4, so
        // both calls depend on initPush having run first.
        assertFalse(AppSDK.bindPushAlias("a1"));
        assertEquals(Consts.META_CODE_GT_SET_TAG_FAL4, setTags("vip"));

        assertTrue(AppSDK.initPush());
        assertTrue(AppSDK.bindPushAlias("a1"));
        // Unbinding a2 fails while a1 is bound, so the answer depends on which alias is currently
        // bound.
        assertFalse(AppSDK.unbindPushAlias("a2"));
        assertTrue(AppSDK.unbindPushAlias("a1"));
        assertEquals(0, setTags("vip", "android"));
        // An empty tag list answers FAL6, and an array of 201 null entries answers FAL1; two tags
        // answer 0.
        assertEquals(Consts.META_CODE_GT_SET_TAG_FAL6, setTags());
        assertEquals(Consts.META_CODE_GT_SET_TAG_FAL1, setTags(new String[201]));
    }

    @Test
    public void aLoginBindsTheUsersUniqueIdAsTheAlias() throws Exception {
        AppSDK.initPush();
        Reply<UserInfo> login = new Reply<>();
        AppSDK.visitorLogin(login);
        // The unbind succeeds only if the login already bound its uniqueId, which is how the test
        // observes that binding.
        assertTrue(AppSDK.unbindPushAlias(login.await().value.uniqueId));
    }

    @Test
    public void messagesAndClicksReachTheGame() {
        AppSDK.initPush();
        List<String> messages = new ArrayList<>();
        List<String> clicks = new ArrayList<>();
        AppSDK.registerGtPenetratePush(messages::add);
        AppSDK.addPushListener((title, content) -> clicks.add(title + ":" + content));

        // The message received before unregisterPenetratePush reaches the list and the later one
        // does not, so messages holds only hello. The click still reaches the push listener,
        // formatted as title:content.
        PushManager.getInstance().receive("hello");
        AppSDK.unregisterPenetratePush();
        PushManager.getInstance().receive("not heard");
        PushManager.getInstance().click("Sale", "50% off");
        assertEquals(Arrays.asList("hello"), messages);
        assertEquals(Arrays.asList("Sale:50% off"), clicks);
    }
}
