/*
 * Blocking HTTP helpers built on HttpURLConnection that send a request, read the whole response
 * body as UTF-8 JSON into a Map with Jackson, and report it through an HttpHandler. The Map-based
 * getRequest and postRequest overloads turn their parameters into JSON or a URL-encoded query and
 * hand the result to the String overloads. Those overloads open the connection, pass a 200
 * response body to success and any other status's error body to fail, and turn an exception into
 * fail with a newError map. The handler runs on the calling thread before the method returns, so
 * each call blocks its caller for up to the timeouts.
 */
package com.lanbero.gamesdk.common.utils;

import com.lanbero.gamesdk.common.utils.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

public class HttpUtils {
    private static final String TAG = "Http-helper";
    /**
     * Reads the stream to its end in 1 KB chunks, closes it, decodes the bytes as UTF-8 and parses
     * them as a JSON object. Any failure is swallowed and yields null, so handlers may receive
     * null. This covers a null stream, an empty body and a body that is not a JSON object.
     */
    public static Map streamToMap(InputStream inputStream) {

        try
        {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = inputStream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, readLen);
            }
            // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still
            // returns everything written.
            byteStream.close();
            inputStream.close();
            byte[] bytes = byteStream.toByteArray();
            String jsonContent = new String(bytes, Charset.forName("utf-8"));

            ObjectMapper objMapper = new ObjectMapper();
            return objMapper.readValue(jsonContent, Map.class);

        }  catch (Exception e) {

            return null;
        }

    }

    //將map轉化成url
    private static String mapToQuery(Map<String, Object> mapParams) {
        // Joins entries in the map's iteration order as key=value pairs separated by &. Only
        // values are URL-encoded as UTF-8; keys go in as they are, and a null value becomes key=
        // with nothing after it. For example {a: "x y", b: null} gives a=x+y&b=. An encoding
        // failure returns an empty string.
        try {
            StringBuilder params = new StringBuilder();
            Iterator<String> keys = mapParams.keySet().iterator();

            int index = 0;

            while (keys.hasNext()) {
                String key = keys.next();

                // index counts the pairs already written, so & goes between pairs and never before
                // the first.
                if (index > 0)
                    params.append("&");

                if (mapParams.get(key) != null)
                    params.append(String.format("%s=%s", key, URLEncoder.encode(mapParams.get(key).toString(), "utf-8")));
                else
                    params.append(String.format("%s=%s", key, ""));

                index++;
            }

            return params.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    //將map轉化成JSON字符串
    public static String mapToJSONStr(Map<String, Object> mapParams) {
        // Serializes the whole map as one JSON object; on an error it prints the stack trace and
        // returns an empty string instead of throwing.
        try {

            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.writeValueAsString(mapParams);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    //重置url 获取请求接口
    private static String resetUrlWithParams(String url, String params) {
        if (params == null)
            return url;

        url += url.contains("?") ? "&" : "?";

        return url + params;
    }
    //获取Content-Type
    private static String getContentType(Boolean isJson) {
        // isJson is unboxed here, so it must not be null.
        if (isJson) {
            return "application/json; charset=utf-8";
        }
        else {
            return "application/x-www-form-urlencoded;charset=utf-8";
        }
    }
    //构造错误信息
    public static Map<String, Object> newError(String errMsg, Number errCode) {
        // errCode defaults to 1001 when no code is given, and errMsg goes through encodeString, so
        // "a b" is stored as "a\ b".
        Map<String, Object> errObject = new HashMap<String, Object>();
        errObject.put("errCode", errCode == null ? 1001 : errCode);
        errObject.put("errMsg", encodeString(errMsg));

        return errObject;
    }

    /**
     * Same as the Number overload but for a primitive code, where 0 rather than null selects 1001.
     * newError("x", 0) stores 1001, while newError("x", -30001) keeps -30001.
     */
    public static Map newError(String errMsg, int errCode) {
        Map errObject = new HashMap();
        errObject.put("errCode", errCode == 0 ? 1001 : errCode);
        errObject.put("errMsg", encodeString(errMsg));
        return errObject;
    }

    //转义特殊字符
    public static String encodeString(String paramString) {
        // Null and empty strings come back unchanged. Otherwise a backslash is put before each \,
        // ^, ", ~, *, ?, /, $ and whitespace character, so "a/b c" becomes "a\/b\ c".
        if ((paramString != null) && (!"".equals(paramString)))
        {
            StringBuilder localStringBuilder = new StringBuilder();
            for (int i = 0; i < paramString.length(); i++)
            {
                char c = paramString.charAt(i);

                if (c == '\\' || c == '^' || c == '"' || c == '~' || c == '*' || c == '?' || c == '/' || c == '$' || Character.isWhitespace(c))
                {
                    localStringBuilder.append('\\');
                }
                localStringBuilder.append(c);
            }
            paramString = localStringBuilder.toString();
        }

        return paramString;
    }

    //get网络请求
    public static void getRequest(String url, String params, Boolean isJson, Number timeout, HttpHandler handler) {

        try {

            Log.d(TAG, "getRequest pararms : " + params);

            String contentType = getContentType(isJson);

            // params is appended to the URL with no further encoding here.
            String tempUrl = resetUrlWithParams(url, params);

            // A null timeout means 5000 ms, and the same value bounds both connecting and each
            // read.
            int reqTimeout = timeout == null ? 5000 : timeout.intValue();

            URL realUrl = new URL(tempUrl);
            HttpURLConnection urlConnection = (HttpURLConnection)realUrl.openConnection();

            urlConnection.setConnectTimeout(reqTimeout);
            urlConnection.setReadTimeout(reqTimeout);
            urlConnection.setUseCaches(true);
            urlConnection.setRequestMethod("GET");

            urlConnection.setRequestProperty("Content-Type", contentType);
            //保持连接
            urlConnection.addRequestProperty("Connection","Keep-Alive");

            urlConnection.connect();

            // Only status 200 counts as success. Any other status, including other 2xx codes, goes
            // to fail with the parsed error body, which is null if that body is missing or not
            // JSON.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Map tempMap = streamToMap(urlConnection.getInputStream());
                Log.d(TAG, "RequestSuccess(GET) " + tempMap);
                handler.success(tempMap);
            }
            else {
                Map tempMap = streamToMap(urlConnection.getErrorStream());
                Log.e(TAG, "RequestFailed(GET) " + tempMap);
                handler.fail(tempMap);
            }

            urlConnection.disconnect();

        } catch (Exception e){
            Log.e(TAG, e.toString());

            // Any exception, such as a malformed URL, a timeout or an unreachable host, becomes
            // fail with errCode 1001.
            handler.fail(newError("网络错误", null));
        }
    }

    /**
     * Encodes params as JSON via mapToJSONStr or as a query via mapToQuery, then sends the result
     * in the URL through the String overload. isJson is unboxed outside any try, so a null isJson
     * throws to the caller instead of reaching handler.fail.
     */
    public static void getRequest(String url, Map<String, Object> params, Boolean isJson, Number timeout, HttpHandler handler) {

        String requestParams;

        if (isJson) {
            requestParams = mapToJSONStr(params);

        }else {
            requestParams = mapToQuery(params);
        }

        getRequest(url, requestParams, isJson, timeout, handler);
    }

    //上傳文件
    public static void postRequest(String url, final String Auth, final byte[] audio_data, final HttpHandler handler, final int index) {

        // Sends raw bytes as application/octet-stream with a fixed Host header and the given
        // Authorization value. Both timeouts are fixed at 30 s; index is used only in the log.
        Log.d(TAG,"上传数据请求开始,索引值="+index);
        try {

            URL realUrl = new URL(url);
            final HttpURLConnection urlConnection = (HttpURLConnection)realUrl.openConnection();

            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);

            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            urlConnection.setUseCaches(false);

            urlConnection.setRequestMethod("POST");
            urlConnection.setInstanceFollowRedirects(true);

            urlConnection.setRequestProperty("Content-Type", "application/octet-stream");
            // Content-Length comes from the array length, so a null audio_data throws here and is
            // reported through fail with code 1001.
            urlConnection.setRequestProperty("Content-Length", String.valueOf(audio_data.length));
            urlConnection.setRequestProperty("Host", "asr.cloud.tencent.com");
            urlConnection.setRequestProperty("Authorization",Auth);

            urlConnection.connect();

            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());

            outputStream.write(audio_data);
            outputStream.flush();
            outputStream.close();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Map tempMap = streamToMap(urlConnection.getInputStream());
                handler.success(tempMap);
            }
            else {
                Map tempMap = streamToMap(urlConnection.getErrorStream());
                Log.e(TAG, "RequestFailed " + tempMap);
                handler.fail(tempMap);
            }

            urlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "http error " + e.toString());

            handler.fail(newError("网络错误", null));

        }

    }
    //获取语音签名
    public static String postVoiceSign(String url, final String inputData)  {
        Log.d(TAG,url);
        // Posts inputData, if given, as a JSON body and returns the string at data.sign from a 200
        // response, using 10 s timeouts. Any other status, a missing data or sign field, a
        // non-string sign or an exception yields null. The result is returned directly rather than
        // through a handler.
        try {
            URL realUrl = new URL(url);
            final HttpURLConnection urlConnection = (HttpURLConnection)realUrl.openConnection();

            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            urlConnection.setUseCaches(false);

            urlConnection.setRequestMethod("POST");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");

            urlConnection.connect();

            if(inputData != null) {
                byte[] bytes = inputData.getBytes();

                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                outputStream.write(bytes);
                outputStream.flush();
                outputStream.close();
            }
            Log.d(TAG,"getResponseCode = "+urlConnection.getResponseCode());
            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                Map tempMap = streamToMap(urlConnection.getInputStream());
                if (tempMap != null)
                {
                    Map data = (Map)tempMap.get("data");
                    if (data != null)
                    {
                        return (String)data.get("sign");
                    }

                }
            }
            urlConnection.disconnect();


        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;

    }
    //post 請求接口
    public static void postRequest(String url, String params, Boolean isJson, Number timeout, HttpHandler handler)  {
        // The URL is used as given, because resetUrlWithParams returns it unchanged for null, and
        // params travels in the body instead. The timeout defaults to 5000 ms as for GET.
        try {
            Log.d(TAG, "postRequest pararms : " + params);

            String contentType = getContentType(isJson);

            String tempUrl = resetUrlWithParams(url, null);

            int reqTimeout = timeout == null ? 5000 : timeout.intValue();

            URL realUrl = new URL(tempUrl);
            HttpURLConnection urlConnection = (HttpURLConnection)realUrl.openConnection();

            urlConnection.setConnectTimeout(reqTimeout);
            urlConnection.setReadTimeout(reqTimeout);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            urlConnection.setUseCaches(false);

            urlConnection.setRequestMethod("POST");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", contentType);

            urlConnection.connect();

            Log.d(TAG, "Request(" + url + ") params: " + params);

            // A null params makes getBytes throw; the exception is caught and becomes fail with
            // code 1001.
            byte[] bytes = params.getBytes();


            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
            outputStream.write(bytes);

            outputStream.flush();
            outputStream.close();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Map tempMap = streamToMap(urlConnection.getInputStream());
                handler.success(tempMap);
            }
            else {
                Map tempMap = streamToMap(urlConnection.getErrorStream());
                Log.e(TAG, "RequestFailed " + tempMap);
                handler.fail(tempMap);
            }

            urlConnection.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "http error " + e.toString());
            handler.fail(newError("网络错误", null));

        }

    }

    /**
     * Encodes params as the GET overload does, but sends the result as the POST body, with the
     * Content-Type chosen from isJson telling the server which form it is. isJson must be non-null
     * here as well.
     */
    public static void postRequest(String url, Map<String, Object> params, Boolean isJson, Number timeout, HttpHandler handler) {

        String requestParams;
        if (isJson) {
            requestParams = mapToJSONStr(params);

        }else {
            requestParams = mapToQuery(params);
        }

        postRequest(url, requestParams, isJson, timeout, handler);
    }
}
