/*
 * Creates payment orders and polls their status against the pay center server, adding the stored
 * user id and the configured game id to each create request. Creating takes two calls in sequence:
 * a base order from a goodsId, then a pay order from an orderId. Status polling runs on a private
 * HandlerThread. Each attempt waits for the next delay from a copied schedule and posts the status
 * request. After a failed or unsuccessful reply it schedules another attempt, until the schedule
 * runs out.
 */
package com.lanbero.gamesdk.plugin.appsdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanbero.gamesdk.common.GameSDKConfig;
import com.lanbero.gamesdk.common.IHttpHelper;
import com.lanbero.gamesdk.common.StorageHelper;
import com.lanbero.gamesdk.common.UserInfo;
import com.lanbero.gamesdk.common.utils.HostUtils;
import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderManager {
    private static final String TAG = "OrderManager";
    private GameSDKConfig mConfig;

    private IHttpHelper httpHelper;

    private StorageHelper storager;

    private HandlerThread mThread;
    private Handler mHandler;

    private UserInfo muserInfo;

    /**
     * Delays in milliseconds before each status check; its length of 4 is the most checks one
     * checkOrderStatus call makes.
     */
    private int[] checkFreq = new int[]{500, 1000, 1000, 2000};

    public OrderManager(final Context context, GameSDKConfig config) {
        Log.d(TAG,"OrderManager");
        mConfig = config;

        httpHelper = new IHttpHelper(config);

        storager = new StorageHelper(config, context);

        // The thread is started before its looper is taken for mHandler, so delayed status checks
        // run off the caller's thread.
        mThread = new HandlerThread("order_thread");
        mThread.start();

        if (mHandler == null) {
            mHandler = new Handler(mThread.getLooper());
        }
    }


    /**
     * Returns the cached user info, loading it from storage on first use. While storage has
     * nothing it returns null and tries storage again on the next call.
     */
    private UserInfo getUserInfo() {
        Log.d(TAG,"getUserInfo");
        if (muserInfo != null)
            return muserInfo;

        Map storage = storager.getStorage(Consts.STORAGE_KEY_USERINFO);
        if (storage != null) {
            muserInfo = UserInfo.transFormToUserInfo(storage);
        }

        return muserInfo;
    }

    /**
     * Copies params so the caller's map is left unchanged, then sets gameId, plus uniqueId when
     * user info exists. Any values the caller passed under those keys are overwritten.
     */
    private Map resetWithDef(Map params) {
        Log.d(TAG,"resetWithDef");
        Map tempMap = new HashMap(params);

        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            tempMap.put("uniqueId", userInfo.uniqueId);
        }

        tempMap.put("gameId", mConfig.GameID);
        Log.d(TAG, "JS resetWithDef " + tempMap);
        return tempMap;
    }

    public void createBaseOrder(Map params, HttpHandler handler) {
        Log.d(TAG,"createBaseOrder");
        String goodsId = (String)SafeMap.transformTo(params, "goodsId", null);

        // TextUtils.isEmpty treats null and "" alike; both fail at once with -30001 and no request
        // is made.
        if (TextUtils.isEmpty(goodsId)) {

            handler.fail(HttpUtils.newError("goodsId 不能为空", -30001));
            return;
        }

        String url = HostUtils.getPayCenterHost(mConfig) +  Consts.PATH_BASE_ORDER;

        Map tempMap = resetWithDef(params);

        httpHelper.postJSON(url, tempMap, handler);

    }

    public void createPayOrder(Map params, String platType, HttpHandler handler) {
        Log.d(TAG,"createPayOrder");
        String orderId = (String)SafeMap.transformTo(params, "orderId", null);

        if (TextUtils.isEmpty(orderId)) {
            handler.fail(HttpUtils.newError("orderId 不能为空", -30002));
            return;
        }

        String url = HostUtils.getPayCenterHost(mConfig) +  Consts.PATH_PAY_ORDER;

        Map tempMap = resetWithDef(params);
        tempMap.put("platType", platType);

        httpHelper.postJSON(url, tempMap, handler);
    }

    public void checkOrderStatus(final String orderId, final String platType, final OrderCallback callback) {
        Log.d(TAG,"checkOrderStatus");
        // The schedule is copied into a fresh list for each call because loopCheck consumes it,
        // which leaves checkFreq intact for later and overlapping polls.
        ArrayList<Integer> arry = new ArrayList<>();
        for (int i : checkFreq) {
            arry.add(i);
        }

        Log.d(TAG, "JS arry " + arry.toString());

        final Map order = new HashMap();
        order.put("orderId", orderId);
        order.put("platType", platType);

        loopCheck(arry, order, callback);
    }


    /**
     * Removes the first delay, waits that long on the order thread and checks the order; each
     * failed or unsuccessful check recurses with the shortened list. With the default schedule,
     * the first check starts after about 500 ms, and the next ones 1000, 1000 and 2000 ms after
     * each previous reply. A fifth call then finds the list empty and fails with -30003.
     */
    private void loopCheck(final ArrayList<Integer> freqs, final Map order, final OrderCallback callback) {
        Log.d(TAG,"loopCheck");
        int size = freqs.size();

        Log.d(TAG, "JS loop checkorder size " + size);

        if (size == 0) {
            callback.fail(HttpUtils.newError("查询订单状态失败！", -30003));
            return;
        }

        Log.d(TAG, "JS loop checkorder " + order);

        final int delay = freqs.get(0);
        freqs.remove(0);

        final HttpHandler onCheckOrder = new HttpHandler() {
            @Override
            public void success(Map resp) {
                Log.d(TAG, "JS checkorder success " + resp);
                // A reply without success true is treated like a failed request and retried after
                // the next delay.
                boolean isSuccess =  (boolean)SafeMap.transformTo(resp, "success", false);

                if (isSuccess)
                    callback.success(resp);
                else
                    loopCheck(freqs, order, callback);
            }

            @Override
            public void fail(Map error) {
                Log.d(TAG, "JS checkorder fail " + error);
                loopCheck(freqs, order, callback);
            }
        };

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkOrder(order, onCheckOrder);
            }
        }, delay);

    }

    private void checkOrder(Map params, HttpHandler handler) {
        Log.d(TAG,"checkOrder");
        String url = HostUtils.getPayCenterHost(mConfig) + Consts.PATH_ORDER_STATUS;

        httpHelper.postJSON(url, params, handler);
    }

}
