/*
 * Handles the pay and order-status commands from the game by driving OrderManager and sending the
 * outcome back as a command through the proxy. Pay runs two requests in sequence, base order then
 * pay order, and replies once. Status polling replies once, with the first successful status or
 * with an error after all retries. register must run before digest, since it creates the
 * OrderManager that both handlers use.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import android.content.Context;

import com.lanbero.gamesdk.common.BaseCommandProcessor;
import com.lanbero.gamesdk.common.Command;
import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.ICommandProxy;
import com.lanbero.gamesdk.common.utils.CommandUtil;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.Map;

/**
 * 订单相关消息处理
 */
public class OrderProcessor extends BaseCommandProcessor {

    private static final String TAG = "Order";

    private ICommandProxy mProxy;

    private OrderManager orderManager;

    /**
     * Makes register idempotent, so repeated calls keep the first OrderManager and config.
     */
    private boolean mIsInited;

    public OrderProcessor(Context context) {
        super(context);
        Log.d(TAG,"OrderProcessor");
    }

    @Override
    public void register(GameSDKConfig config) {
        Log.d(TAG,"register");
        if (mIsInited) return;

        mIsInited = true;

        orderManager = new OrderManager(mContext,config);
    }

    @Override
    public boolean digest(Command cmd, ICommandProxy proxy) {
        Log.d(TAG, "digest Command:" + cmd.action);

        // Asynchronous replies read this field later, so each reply goes to the proxy from the
        // most recent digest call.
        mProxy = proxy;
        switch(cmd.action) {
            case Consts.REQ_ACTION_APP_PAY: {
                boolean res = handlePay(cmd.extra);
                return res;
            }
            case Consts.REQ_ACTION_ORDER_STATUS: {
                boolean res = handleCheckOrder(cmd.extra);
                return res;
            }
            // Returns false for any other action. true for the two handled actions only means the
            // request was started, not that it succeeded.
            default:
                return false;
        }
    }

    private boolean handlePay(Map info) {
        Log.d(TAG,"handlePay");
        String payType = (String)SafeMap.transformTo(info, "payType", null);

        // A missing payType defaults to wxPay, which is passed on as the order's platType.
        if (payType == null)
            payType = "wxPay";

        final String mpayType = payType;

        final HttpHandler onCreatePayOrder = new HttpHandler() {
            @Override
            public void success(Map data) {
                Log.d(TAG, "JS create pay order " + data);
                sendSuccess(Consts.REQ_ACTION_APP_PAY, data);
            }
            @Override
            public void fail(Map error) {
                sendError(Consts.REQ_ACTION_APP_PAY, -30020, error.toString());
            }
        };

        final HttpHandler onCreateBaseOrder = new HttpHandler() {
            @Override
            public void success(Map data) {
                Log.d(TAG, "JS create base order " + data);
                // The base order's response map becomes the pay-order params, so it must contain
                // orderId. createPayOrder adds the ids and platType to a copy of it.
                orderManager.createPayOrder(data, mpayType, onCreatePayOrder);
            }
            @Override
            public void fail(Map error) {
                sendError(Consts.REQ_ACTION_APP_PAY, -30020, error.toString());
            }
        };

        orderManager.createBaseOrder(info, onCreateBaseOrder);

        return true;
    }

    private boolean handleCheckOrder(Map info) {
        Log.d(TAG,"handleCheckOrder");
        String payType = (String)SafeMap.transformTo(info, "payType", null);
        final String orderId = (String)SafeMap.transformTo(info, "orderId", null);

        if (payType == null)
            payType = "wxPay";


        OrderCallback callback = new OrderCallback() {
            @Override
            public void success(Map resp) {
                // The requested orderId is written into the server reply, so the game receives it
                // even when the status response leaves it out.
                resp.put("orderId", orderId);
                sendSuccess(Consts.REQ_ACTION_ORDER_STATUS, resp);
            }
            @Override
            public void fail(Map error) {
                sendError(Consts.REQ_ACTION_ORDER_STATUS, -30003, error.toString());
            }
        };

        orderManager.checkOrderStatus(orderId, payType, callback);

        return true;
    }

    /*
    发送错误信息给游戏层
     */
    private void sendError(String action, int errCode, String msg) {
        Log.d(TAG, "sendError Action:" + action +" |code : " + errCode + " |msg:" + msg);
        Command cmd = CommandUtil.buildError(action, errCode, msg);
        mProxy.sendCommand(cmd);
    }

    /*
    发送正确信息给游戏层
     */
    private void sendSuccess(String action, Map data) {
        Log.d(TAG, "sendSuccess action:" + action);
        Command cmd = CommandUtil.build(action, data);
        mProxy.sendCommand(cmd);
    }
}
