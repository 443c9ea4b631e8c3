/*
 * Drives payment through AppSDK.wxPay and aliPay with a visitor logged in. It checks the order
 * requests GameServers records and the status polling reached through JS order-status messages. An
 * order takes two requests, a basic order and then a pay request carrying the returned order ID,
 * and both are read back from the server's records.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbero.gamesdk.AppSDK;
import com.lanbero.gamesdk.GameSDK;
import com.lanbero.gamesdk.SdkTestBase;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.UserInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

public class OrderProcessorTest extends SdkTestBase {

    /**
     * Recorded request paths: one for each step of creating an order, plus the status check.
     */
    private static final String BASE = "/pay-app-server/api/v1/order/basic";
    private static final String PAY = "/pay-app-server/api/v1/order/pay";
    private static final String STATUS = "/pay-app-server/api/v1/order/status";

    private UserInfo user;

    /**
     * Order requests carry the user's uniqueId, so every test starts with a completed visitor
     * login.
     */
    @Before
    public void setUp() throws Exception {
        startSdk(config("g1"));
        Reply<UserInfo> login = new Reply<>();
        AppSDK.visitorLogin(login);
        user = login.await().value;
    }

    @Test
    public void wxPayCreatesBothOrdersAndStopsAtTheAbsentPayModule() throws Exception {
        AppSDK.PayData payData = new AppSDK.PayData();
        payData.goodsId = "gold100";
        payData.ext = "ext-1";
        Reply<Object> reply = new Reply<>();
        AppSDK.wxPay(payData, reply);
        // Both server requests are made before the reply arrives with no value and -20002.
        assertNull(reply.await().value);
        assertEquals(-20002, reply.meta.errCode);

        Map<String, Object> base = servers.received(BASE).get(0).params;
        assertEquals("gold100", base.get("goodsId"));
        assertEquals("ext-1", base.get("ext"));
        assertEquals("g1", base.get("gameId"));
        assertEquals(user.uniqueId, base.get("uniqueId"));
        Map<String, Object> pay = servers.received(PAY).get(0).params;
        // The server's first order is expected to be order-1, and the pay request must carry it
        // together with the platform name.
        assertEquals("order-1", pay.get("orderId"));
        assertEquals("wxPay", pay.get("platType"));
    }

    @Test
    public void aliPayFromJsonAndItsErrors() throws Exception {
        Reply<Map<String, Object>> reply = new Reply<>();
        AppSDK.aliPay("{\"goodsId\":\"gold100\",\"ext\":\"e\"}", reply);
        assertEquals(-20002, reply.await().meta.errCode);
        assertEquals("aliPay", servers.received(PAY).get(0).params.get("platType"));

        Reply<Map<String, Object>> invalid = new Reply<>();
        // Malformed JSON is answered synchronously, since calls is checked without waiting, with
        // -10000.
        AppSDK.wxPay("{goodsId", invalid);
        assertEquals(1, invalid.calls);
        assertEquals(-10000, invalid.meta.errCode);

        Reply<Map<String, Object>> noGoods = new Reply<>();
        // A missing goodsId gives -30020 without creating a basic order, so the server still holds
        // only the aliPay order.
        AppSDK.wxPay("{\"ext\":\"e\"}", noGoods);
        assertEquals(-30020, noGoods.await().meta.errCode);
        assertEquals(1, servers.received(BASE).size());
    }

    @Test
    public void orderStatusGivesUpAfterFourChecksAndAnswersAPaidOrder() throws Exception {
        AppSDK.aliPay("{\"goodsId\":\"gold100\"}", new Reply<>());
        await(() -> servers.received(PAY).size() == 1);
        String orderId = (String) servers.received(PAY).get(0).params.get("orderId");
        String status = "{\"action\":\"order-status\",\"extra\":{\"orderId\":\"" + orderId + "\",\"payType\":\"aliPay\"}}";

        // An unpaid order is checked four times before the reply comes back with -30003.
        GameSDK.getInstance().onMessage(status);
        assertEquals(-30003, jsReply("order-status").meta.errCode);
        assertEquals(4, servers.received(STATUS).size());

        // Once the server marks the order paid, a new status message answers errCode 0 with the
        // orderId and success true.
        servers.markPaid(orderId);
        GameSDK.getInstance().onMessage(status);
        Command paid = jsReply("order-status");
        assertEquals(0, paid.meta.errCode);
        assertEquals(orderId, paid.extra.get("orderId"));
        assertEquals(true, paid.extra.get("success"));
    }
}
