/*
 * Queues HTTP calls onto a single worker thread and turns server replies into success or failure
 * callbacks. Each public get or post method calls one of two private request overloads. These wrap
 * the caller's handler, capture the timeout and submit a task that calls HttpUtils. Because the
 * pool has one thread, tasks run one at a time in submission order. uploadPost shares that thread
 * but hands the caller's handler straight to HttpUtils with no meta check.
 */
package com.lanbero.gamesdk.common;

import com.lanbero.gamesdk.common.utils.HttpHandler;
import com.lanbero.gamesdk.common.utils.HttpUtils;
import com.lanbero.gamesdk.common.utils.SafeMap;
import com.lanbero.gamesdk.common.utils.log.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IHttpHelper {

    private static final String TAG = "HttpHelper";

    /**
     * Default used when no config is given; kept as a Number so it can be passed unchanged to
     * HttpUtils.
     */
    private Number timeout = 10000;

    /**
     * One thread serves every request from this instance, so a slow call delays all later ones.
     */
    private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);

    public IHttpHelper(GameSDKConfig config) {
        // Any non-null config replaces the default, even when its RequestTimeout is 0.
        if(config != null) {
            timeout = config.RequestTimeout;
        }
    }

    public void uploadPost(final String baseUrl, final String sign, final byte[] data, final HttpHandler handler, final int index) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The raw bytes, sign and index go straight through, so handler sees HttpUtils'
                // reply without meta unwrapping.
                HttpUtils.postRequest(baseUrl, sign, data, handler, index);
            }
        };
        fixedThreadPool.execute(task);
    }

    private void request(final Boolean isPOST, final Boolean isJSON, final String baseUrl,final Map<String,Object> paramsMap,final HttpHandler handler) {


        HttpHandler wrapper = new HttpHandler() {
            public void success(Map<String,Object> response) {

                // A null reply becomes a failure with a null errCode.
                if(response == null ) {
                    Map<String,Object> error = HttpUtils.newError("response is null",null);
                    handler.fail(error);
                    return;
                }

                Map meta = SafeMap.transformTo(response,"meta",null,Map.class);
                Map data = SafeMap.transformTo(response,"data",null,Map.class);

                Log.d(TAG,"success " + meta + " data: " + data);

                // A missing meta, or a meta without errCode, counts as success. For example, meta
                // {errCode: 10004, errMsg: "x"} fails with code 10004 and message x, while meta
                // {errCode: 0} passes data on.
                if(meta != null) {
                    Number errCode = SafeMap.transformTo(meta,"errCode",null,Number.class);
                    String errMsg = SafeMap.transformTo(meta,"errMsg",null);

                    if(errCode != null && errCode.intValue() != Consts.META_CODE_SUCCEED) {
                        handler.fail(
                            HttpUtils.newError(errMsg == null ? "something error" : errMsg,errCode)
                        );
                        return;
                    }
                }

                // data is null when the reply has no map under "data", so handlers must accept a
                // null success value.
                handler.success(data);
            }

            public void fail(Map<String,Object> error) {
                // Rebuilds the error through HttpUtils.newError from its errCode and errMsg, using
                // "something is error" when the message is missing.
                Number errCode = SafeMap.transformTo(error, "errCode",null, Number.class);

                String errMsg = SafeMap.transformTo(error, "errMsg", "something is error", String.class);

                Map<String,Object> fError = HttpUtils.newError(errMsg, errCode);

                handler.fail(fError);
            }
        };

        // Copied into a final local so the anonymous task can read it.
        final Number defTimeout = this.timeout;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(isPOST) {
                    HttpUtils.postRequest(baseUrl, paramsMap,isJSON, defTimeout,wrapper);
                }else {
                    HttpUtils.getRequest(baseUrl, paramsMap, isJSON, defTimeout, wrapper);
                }


            }
        };
        fixedThreadPool.execute(task);
    }

    /**
     * Same wrapping and queueing as the map overload, but it hands HttpUtils a prepared string
     * instead of a parameter map.
     */
    private void request(final Boolean isPOST, final Boolean isJSON, final String baseUrl, final String strData,final HttpHandler handler) {


        HttpHandler wrapper = new HttpHandler() {
            public void success(Map<String,Object> response) {

                if(response == null ) {
                    Map<String,Object> error = HttpUtils.newError("response is null",null);
                    handler.fail(error);
                    return;
                }

                Map meta = SafeMap.transformTo(response,"meta",null,Map.class);
                Map data = SafeMap.transformTo(response,"data",null,Map.class);

                Log.d(TAG,"success " + meta + " data: " + data);

                if(meta != null) {
                    Number errCode = SafeMap.transformTo(meta,"errCode",null,Number.class);
                    String errMsg = SafeMap.transformTo(meta,"errMsg",null);

                    if(errCode != null && errCode.intValue() != Consts.META_CODE_SUCCEED) {
                        handler.fail(
                                HttpUtils.newError(errMsg == null ? "something error" : errMsg,errCode)
                        );
                        return;
                    }
                }

                handler.success(data);
            }

            public void fail(Map<String,Object> error) {
                Number errCode = SafeMap.transformTo(error, "errCode",null, Number.class);

                String errMsg = SafeMap.transformTo(error, "errMsg", "something is error", String.class);

                Map<String,Object> fError = HttpUtils.newError(errMsg, errCode);

                handler.fail(fError);
            }
        };

        final Number defTimeout = this.timeout;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                if(isPOST) {
                    HttpUtils.postRequest(baseUrl, strData,isJSON, defTimeout,wrapper);
                }else {
                    HttpUtils.getRequest(baseUrl, strData, isJSON, defTimeout, wrapper);
                }


            }
        };
        fixedThreadPool.execute(task);
    }

    /**
     * The public methods differ only in the isPOST and isJSON flags they pass, and none of them
     * waits for the reply.
     */
    public void postRequest(String baseUrl, Map<String, Object> params, HttpHandler handler) {
        this.request(true,false,baseUrl,params,handler);
    }

    public void postJSON(String baseUrl, Map<String, Object> params, HttpHandler handler) {
        this.request(true,true,baseUrl,params,handler);
    }

    public void postJSON(String baseUrl, String strData, HttpHandler handler) {
        this.request(true,true,baseUrl,strData,handler);
    }

    public void getRequest(String baseUrl,Map<String, Object> params, HttpHandler handler) {
        this.request(false,false,baseUrl,params,handler);
    }

    public void getJSON(String baseUrl, Map<String, Object> params, HttpHandler handler) {
        this.request(false,true,baseUrl,params,handler);
    }

}
