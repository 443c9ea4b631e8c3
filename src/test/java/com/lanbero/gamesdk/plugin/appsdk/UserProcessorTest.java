/*
 * Tests the user center flows of AppSDK against GameServers: visitor, account, mobile and code
 * login, registration with verify codes, password reset and retrieval, user switching, and JS-side
 * login and logout messages. The SDK keeps the logged-in user and returns it through getUserInfo,
 * while the server's records show what each call sent. Verify codes are read from the server after
 * sendVerifyCode, so tests use the codes that were actually issued.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.provider.Settings;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.GameSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.utils.DeviceUtils;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.server.GameServers;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UserProcessorTest extends SdkTestBase {

    /**
     * Visitor login path, also used to count how many logins reached the server.
     */
    private static final String LOGIN = "/ucenter-app-server/api/v2/login";
    private static final String MOBILE = "13800138000";

    @Before
    public void setUp() {
        startSdk(config("g1"));
    }

    /**
     * These helpers call AppSDK and block until the Reply completes, returning either the user or
     * the whole Reply so tests can check error codes.
     */
    private static UserInfo visitorLogin() throws Exception {
        Reply<UserInfo> reply = new Reply<>();
        AppSDK.visitorLogin(reply);
        return reply.await().value;
    }

    private static Reply<UserInfo> accountLogin(String name, String pwd) throws Exception {
        Reply<UserInfo> reply = new Reply<>();
        AppSDK.accountLogin(name, pwd, reply);
        return reply.await();
    }

    private static Reply<UserInfo> register(String name, String pwd, String code) throws Exception {
        Reply<UserInfo> reply = new Reply<>();
        AppSDK.accountRegister(name, pwd, code, reply);
        return reply.await();
    }

    /**
     * Sends a code, requires errCode 0, then asks GameServers which code it issued for this
     * account and type.
     */
    private String sendCode(String account, String type) throws Exception {
        Reply<Void> reply = new Reply<>();
        AppSDK.sendVerifyCode(account, type, reply);
        assertEquals(0, reply.await().meta.errCode);
        return servers.verifyCode(account, type);
    }

    @Test
    public void visitorLoginStoresTheDevicesUserAndFindsItAgain() throws Exception {
        UserInfo first = visitorLogin();
        assertEquals("visitor", first.loginPlatform);
        assertEquals(first.uniqueId, AppSDK.getUserInfo().uniqueId);
        // The visitor login must send the cached device ID and the configured channel.
        assertEquals(DeviceUtils.getCacheDeviceID(app), servers.received(LOGIN).get(0).params.get("deviceId"));
        assertEquals("test-channel", servers.received(LOGIN).get(0).params.get("channel"));

        // A second visitor login on the same device must return the same uniqueId.
        assertEquals(first.uniqueId, visitorLogin().uniqueId);
    }

    @Test
    public void tryLoginUsesTheStoredTokenUntilUserDataIsCleared() throws Exception {
        UserInfo user = visitorLogin();
        Reply<UserInfo> again = new Reply<>();
        // tryLogin reuses the stored token and reaches the token path once; that request is the
        // single one counted after the clear.
        AppSDK.tryLogin(again);
        assertEquals(user.uniqueId, again.await().value.uniqueId);

        // clearUserData removes the stored token and the cached device ID, so the next tryLogin
        // answers -10002 with no value and sends no token request.
        AppSDK.clearUserData();
        Reply<UserInfo> cleared = new Reply<>();
        AppSDK.tryLogin(cleared);
        assertNull(cleared.await().value);
        assertEquals(-10002, cleared.meta.errCode);
        assertEquals(1, servers.received("/ucenter-app-server/api/v1/login/token").size());
        assertEquals("", DeviceUtils.getCacheDeviceID(app));
    }

    @Test
    public void registerAMobileNeedsTheCodeSentToIt() throws Exception {
        // Registering a mobile number with no code answers -10101.
        assertEquals(-10101, register(MOBILE, "pw1", null).meta.errCode);
        String code = sendCode(MOBILE, AppSDK.VERIFYCODE_REGISTER_TYPE);
        assertEquals(GameServers.VERIFY_CODE_ERROR, register(MOBILE, "pw1", "wrong").meta.errCode);

        UserInfo user = register(MOBILE, "pw1", code).value;
        assertEquals(user.uniqueId, AppSDK.getUserInfo().uniqueId);
        assertEquals(GameServers.PASSWORD_ERROR, accountLogin(MOBILE, "pw2").meta.errCode);
        // An empty account name is refused with -10000, whatever the password.
        assertEquals(-10000, accountLogin("", "pw1").meta.errCode);
        assertEquals(user.uniqueId, accountLogin(MOBILE, "pw1").value.uniqueId);
    }

    @Test
    public void mobileLoginWithTheCodeSent() throws Exception {
        String code = sendCode(MOBILE, AppSDK.VERIFYCODE_LOGIN_TYPE);
        Reply<UserInfo> reply = new Reply<>();
        AppSDK.mobileLogin(MOBILE, code, reply);
        assertEquals("mobile", reply.await().value.loginPlatform);
    }

    @Test
    public void resetNeedsALoginAndRetrieveNeedsTheCodeSent() throws Exception {
        Reply<Void> noLogin = new Reply<>();
        // Resetting with no logged-in user answers -10102.
        AppSDK.resetAccountPassword("old", "new", noLogin);
        assertEquals(-10102, noLogin.await().meta.errCode);

        // This name registers with a null code and logs the user in, which the reset then relies
        // on.
        register("player1", "old", null);
        Reply<Void> reset = new Reply<>();
        AppSDK.resetAccountPassword("old", "new", reset);
        assertEquals(0, reset.await().meta.errCode);
        assertEquals(GameServers.PASSWORD_ERROR, accountLogin("player1", "old").meta.errCode);
        assertNotNull(accountLogin("player1", "new").value);

        // Retrieval needs no login, only the code sent for the reset type and the new password.
        String code = sendCode("player1", AppSDK.VERIFYCODE_RESETPWD_TYPE);
        Reply<Void> retrieve = new Reply<>();
        AppSDK.retrieveAccountPassword("player1", code, "newer", retrieve);
        assertEquals(0, retrieve.await().meta.errCode);
        assertNotNull(accountLogin("player1", "newer").value);
    }

    @Test
    public void switchUserToTheSameUserOnlyAndWithoutARequest() throws Exception {
        // Switching to the current user answers 0 and switching to an unknown one answers -20001;
        // neither sends another login request.
        UserInfo user = visitorLogin();
        Reply<Void> same = new Reply<>();
        AppSDK.switchUser(user.uniqueId, same);
        assertEquals(0, same.await().meta.errCode);

        Reply<Void> other = new Reply<>();
        AppSDK.switchUser("someone-else", other);
        assertEquals(-20001, other.await().meta.errCode);
        assertEquals(1, servers.received(LOGIN).size());
    }

    @Test
    public void switchUserGoesBackToTheUserOfTheLatestCodeLogin() throws Exception {
        // A code login from the JS side gives a user the SDK remembers, so after a later visitor
        // login switchUser can return to it.
        GameSDK.getInstance().onMessage("{\"action\":\"user-codelogin\",\"extra\":{\"code\":\"c-1\",\"tp\":\"app-we\"}}");
        Object wechatUser = jsReply("user-codelogin").extra.get("uniqueId");
        visitorLogin();
        Reply<Void> back = new Reply<>();
        AppSDK.switchUser((String) wechatUser, back);
        assertEquals(0, back.await().meta.errCode);
        assertEquals(wechatUser, AppSDK.getUserInfo().uniqueId);
    }

    @Test
    public void aCodeLoginAnsweredWithoutAUserNeedsALogin() throws Exception {
        // This server, on a free loopback port, answers every path with errCode 0 and needLogin
        // true but no user; the host property is then pointed at it.
        HttpServer userCenter = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        userCenter.createContext("/", exchange -> {
            byte[] body = "{\"meta\":{\"errCode\":0},\"data\":{\"needLogin\":true}}".getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        userCenter.start();
        System.setProperty(HostUtils.HOST_PROPERTY, "http://" + InetAddress.getLoopbackAddress().getHostAddress()
                + ":" + userCenter.getAddress().getPort());
        GameSDK.getInstance().onMessage("{\"action\":\"user-codelogin\",\"extra\":{\"code\":\"c-2\",\"tp\":\"app-we\"}}");
        // That answer reaches the JS side as -10001; the base class clears the host property after
        // the test.
        assertEquals(-10001, jsReply("user-codelogin").meta.errCode);
        userCenter.stop(0);
    }

    @Test
    public void aSecondCallWhileTheFirstIsPendingIsRefusedAtOnce() throws Exception {
        Reply<UserInfo> first = new Reply<>();
        Reply<UserInfo> second = new Reply<>();
        // The second call is made while the first is still pending and is answered synchronously
        // with 1001, while the first still completes with a user.
        AppSDK.visitorLogin(first);
        AppSDK.visitorLogin(second);
        assertEquals(1, second.calls);
        assertEquals(1001, second.meta.errCode);
        assertNotNull(first.await().value);
    }

    @Test
    public void jsSideStoresAndClearsTheUserAndAnswersDeviceInfo() throws Exception {
        // on_user_logined stores the user sent from JS, and user-logout clears it so getUserInfo
        // returns null.
        GameSDK.getInstance().onMessage("{\"action\":\"on_user_logined\",\"extra\":"
                + "{\"userInfo\":{\"uniqueId\":\"u-js\",\"loginPlatform\":\"h5\"},\"token\":\"t-js\"}}");
        assertEquals(0, jsReply("on_user_logined").meta.errCode);
        assertEquals("u-js", AppSDK.getUserInfo().uniqueId);

        GameSDK.getInstance().onMessage("{\"action\":\"user-logout\"}");
        assertNull(AppSDK.getUserInfo());

        // The Android ID is set in secure settings so that get-devie-info can be checked to report
        // it along with the gameId.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        GameSDK.getInstance().onMessage("{\"action\":\"get-devie-info\"}");
        Command info = jsReply("get-devie-info");
        assertEquals("g1", info.extra.get("gameId"));
        assertEquals("a1b2c3", info.extra.get("androidId"));
    }
}
