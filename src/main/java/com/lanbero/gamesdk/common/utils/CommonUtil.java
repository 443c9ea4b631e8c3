/*
 * Appends URL-encoded query parameters for requests sent as GET.
 */
package com.lanbero.gamesdk.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonUtil {

    /**
     * Adds sdkVersion, gameId and the request's JSON body (data) to the URL's query.
     */
    public static String encodeUrl(String url, String sdkVersion, String gameId, String jsonData) {
        try {
            return url + (url.contains("?") ? "&" : "?")
                    + "sdkVersion=" + URLEncoder.encode(String.valueOf(sdkVersion), "utf-8")
                    + "&gameId=" + URLEncoder.encode(String.valueOf(gameId), "utf-8")
                    + "&data=" + URLEncoder.encode(String.valueOf(jsonData), "utf-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }
}
